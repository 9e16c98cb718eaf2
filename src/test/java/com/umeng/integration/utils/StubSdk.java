package com.umeng.integration.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Puts a copy of stubs/ beside SDKHelper.getJarPath() (target/classes) for a test class, and
 * makes the small Android projects the tests integrate.
 */
public final class StubSdk {
	private static final String[] FOLDERS = { "main", "platforms", "components" };

	public static void install() throws IOException {
		for (String folder : FOLDERS) {
			FileUtils.copyFolder(new File("stubs", folder), new File(SDKHelper.getJarPath(), folder));
		}
	}

	public static void remove() throws IOException {
		for (String folder : FOLDERS) {
			try (Stream<Path> paths = Files.walk(new File(SDKHelper.getJarPath(), folder).toPath())) {
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}

	/** A project in root whose manifest has the package and holds manifestBody. */
	public static File project(File root, String appPackage, String manifestBody) throws IOException {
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
