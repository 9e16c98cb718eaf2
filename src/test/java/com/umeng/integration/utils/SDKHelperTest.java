/*
 * Runs SDKHelper's integration on small stub projects: each test sets the static project folder,
 * loads the manifest, sets a key and calls quickIntegration. SDKHelper and the log keep static
 * state between tests, so freshEntries clears the log and resets every entry's selection before
 * each one. The tests cover several cases: a repeated run adds nothing twice, the backup keeps the
 * first manifest, and only files of selected entries are copied. They also check that the callback
 * template gets each project's package and that a folder without a manifest is left untouched.
 */
package com.umeng.integration.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.umeng.integration.Component;
import com.umeng.integration.MainFrame;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

public class SDKHelperTest {
	@ClassRule
	public static StubSdk sdk = new StubSdk();

	@Before
	public void freshEntries() {
		MainFrame.mLogTextArea.setText("");
		// Only these three entries are selected, which is why weixin, renren and comment files are
		// expected below and facebook or Yixin ones are not.
		tick(SDKHelper.getPlatforms(), "微信和朋友圈", "人人网SSO");
		tick(SDKHelper.getComponents(), "评论模块");
	}

	private static void tick(Collection<Component> entries, String... names) {
		for (Component entry : entries) {
			// Assigns true or false to every entry, so ticks left by an earlier test cannot leak
			// in.
			entry.isSelected = Arrays.asList(names).contains(entry.mName);
		}
	}

	/**
	 * The key is set after initXMLDocument, because loading a manifest overwrites mUmengAppKey
	 * with the key found there.
	 */
	private static File integrate(File proj) {
		SDKHelper.mProjRootDir = proj.getPath();
		SDKHelper.initXMLDocument();
		SDKHelper.mUmengAppKey = "newkey";
		SDKHelper.quickIntegration();
		return proj;
	}

	private static File newProject(String appPackage) throws IOException {
		return sdk.project(appPackage, "<application/>");
	}

	@Test
	public void integratesManifestAndFilesOnce() throws IOException {
		File proj = sdk.project("com.example.app",
				"<uses-permission android:name=\"android.permission.INTERNET\"/><application>"
						+ "<meta-data android:name=\"UMENG_APPKEY\" android:value=\"oldkey\"/></application>");
		String original = StubSdk.read(proj, "AndroidManifest.xml");
		integrate(proj);
		// A second run on the same project must add no duplicates.
		SDKHelper.quickIntegration();

		String manifest = StubSdk.read(proj, "AndroidManifest.xml");
		for (String name : new String[] { "INTERNET", "ACCESS_NETWORK_STATE", "ACCESS_WIFI_STATE",
				"READ_PHONE_STATE", "WRITE_EXTERNAL_STORAGE", "ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION",
				"GET_TASKS", "SET_DEBUG_APP", "SYSTEM_ALERT_WINDOW", "GET_ACCOUNTS", "USE_CREDENTIALS",
				"MANAGE_ACCOUNTS", "UMENG_APPKEY", "view.ShareActivity", ".wxapi.WXEntryActivity",
				"oauth.OAuthActivity", "view.CommentActivity", "view.CommentDetail", "view.CommentDetailNoMap" }) {
			// Counts matches: split with limit -1 keeps trailing empty pieces, so n matches give
			// n+1 pieces. Appending the quote stops "view.CommentDetail" from also matching
			// "view.CommentDetailNoMap".
			assertEquals(name, 1, manifest.split(Pattern.quote(name + "\""), -1).length - 1);
		}
		assertTrue(manifest.contains("android:value=\"newkey\""));
		assertFalse(manifest.contains("YXEntryActivity"));
		// Even after two runs, the backup still holds the manifest as it was before the first run.
		assertEquals(original, StubSdk.read(proj, "AndroidManifest_backup.xml"));

		for (String path : new String[] { "libs/social_sdk_core.txt", "res/values/social_strings.xml",
				"libs/weixin_sdk.txt", "libs/renren_sdk.txt", "res/values/comment_strings.xml" }) {
			assertTrue(path, new File(proj, path).isFile());
		}
		assertFalse(new File(proj, "libs/facebook_sdk.txt").exists());
		assertTrue(StubSdk.read(proj, "src/com/example/app/wxapi/WXEntryActivity.java")
				.contains("package com.example.app.wxapi;"));
	}

	@Test
	public void loadingManifestShowsItsAppKey() throws IOException {
		SDKHelper.mProjRootDir = sdk.project("com.example.app",
				"<application><meta-data android:name=\"UMENG_APPKEY\" android:value=\"oldkey\"/></application>")
				.getPath();
		SDKHelper.initXMLDocument();
		assertEquals("oldkey", SDKHelper.mUmengAppKey);
	}

	@Test
	public void folderWithoutManifestIsLoggedAndLeftAlone() throws IOException {
		File folder = sdk.newFolder();
		// Without a manifest, both missing-file messages are logged, no completion message
		// appears, and nothing is written into the folder.
		integrate(folder);

		String log = MainFrame.mLogTextArea.getText();
		assertTrue(log.contains("AndroidManifest.xml 不存在!!!"));
		assertTrue(log.contains("没有找到工程的AndroidManifest.xml文件"));
		assertFalse(log.contains("修改完毕"));
		assertEquals(0, folder.list().length);
	}

	@Test
	public void eachProjectGetsItsOwnCallbackPackage() throws IOException {
		integrate(newProject("com.example.app"));
		freshEntries(); // only the package line is under test
		File other = integrate(newProject("org.other"));
		assertTrue(StubSdk.read(other, "src/org/other/wxapi/WXEntryActivity.java")
				.contains("package org.other.wxapi;"));
		// The SDK's template keeps its own package after two runs, so each project's rewrite
		// starts from the template, not from the previous project.
		assertTrue(StubSdk.read(new File(SDKHelper.getJarPath()), "platforms/weixin/wxapi/WXEntryActivity.java")
				.contains("package com.umeng.soexample.wxapi;"));
	}

	@Test
	public void secondProjectInSessionGetsItsActivities() throws IOException {
		integrate(newProject("com.example.app"));
		// State left by the first project must not stop the second from getting its activity entry
		// and its own backup.
		File other = integrate(newProject("org.other"));
		assertTrue(StubSdk.read(other, "AndroidManifest.xml").contains(".wxapi.WXEntryActivity"));
		assertTrue(new File(other, "AndroidManifest_backup.xml").isFile());
	}
}
