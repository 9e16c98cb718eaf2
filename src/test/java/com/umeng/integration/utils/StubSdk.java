package com.umeng.integration.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.rules.TemporaryFolder;

/**
 * A test class's temporary folder that also puts a copy of stubs/ beside SDKHelper.getJarPath()
 * (target/classes) while the class runs, and makes the small Android projects the tests integrate.
 */
public final class StubSdk extends TemporaryFolder {
	private static final String[] FOLDERS = { "main", "platforms", "components" };

	@Override
	protected void before() throws Throwable {
		super.before();
		for (String folder : FOLDERS) {
			// The SDK folders are copied fresh for each test class beside getJarPath, where
			// SDKHelper reads them; after() removes them.
			FileUtils.copyFolder(new File("stubs", folder), new File(SDKHelper.getJarPath(), folder));
		}
	}

	@Override
	protected void after() {
		for (String folder : FOLDERS) {
			// These are removed before the temporary root, so later classes do not find leftover
			// SDK folders.
			delete(new File(SDKHelper.getJarPath(), folder));
		}
		super.after();
	}

	/**
	 * File.delete fails on a non-empty directory, so children go first. listFiles is null for
	 * plain files, which ends the recursion; delete failures are ignored.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** A new project whose manifest has the package and holds manifestBody. */
	public File project(String appPackage, String manifestBody) throws IOException {
		File root = newFolder();
		// The source folder follows the package, e.g. com.example.app gives src/com/example/app,
		// where callbacks are placed.
		new File(root, "src" + File.separator + appPackage.replace(".", File.separator)).mkdirs();
		String manifest = "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
				+ appPackage + "\">" + manifestBody + "</manifest>";
		Files.write(new File(root, "AndroidManifest.xml").toPath(), manifest.getBytes(StandardCharsets.UTF_8));
		return root;
	}

	public static String read(File root, String path) throws IOException {
		return new String(Files.readAllBytes(new File(root, path).toPath()), StandardCharsets.UTF_8);
	}
}
