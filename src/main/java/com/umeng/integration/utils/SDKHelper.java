/*
 * Integrates an SDK into an Android project on disk by editing the project's AndroidManifest.xml
 * and copying libraries, resources and callback sources from folders beside the tool. All state is
 * static and shared: the project root, the parsed manifest and its application node, the app
 * package and key, and two maps of platform and component entries whose selection flags a UI can
 * set. getPlatforms and getComponents must fill the maps, and mProjRootDir must be set and
 * initXMLDocument run, before quickIntegration. quickIntegration edits the document in memory,
 * backs up and rewrites the manifest, then copies files for each selected entry. Progress goes to
 * the console and to MainFrame's log area.
 */
package com.umeng.integration.utils;

import com.umeng.integration.Component;
import com.umeng.integration.MainFrame;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Every member is static, so the fields below are shared by all callers and persist between
 * integrations in one process.
 */
public final class SDKHelper {

	private static final String MANIFEST_FILE_NAME = "AndroidManifest.xml";
	/**
	 * A backup is written only when none exists yet, so on later runs it still holds the manifest
	 * as it was before the first rewrite.
	 */
	private static final String MANIFEST_BACKUP_FILE_NAME = "AndroidManifest_backup.xml";
	/**
	 * Every element the helpers add is created from this document, because DOM refuses to insert a
	 * node owned by another document. This is why entry elements are rebuilt after each load.
	 */
	private static Document mXMLDoc;

	/**
	 * Must be set before initXMLDocument and quickIntegration; the manifest, libs, res and src
	 * paths are all built by appending to it.
	 */
	public static String mProjRootDir; // 工程的路径
	/**
	 * Empty until modifyManifestXML reads the manifest's package attribute; the src copy and
	 * replacePackage read it only after that.
	 */
	private static String mAppPackage = "";
	/**
	 * Loaded from an existing UMENG_APPKEY meta-data when the manifest is parsed, and written back
	 * as that meta-data's value on integration, so a value set in between is what lands in the
	 * file.
	 */
	public static String mUmengAppKey = ""; // 友盟的AppKey
	/**
	 * The manifest root's application child; while null, no meta-data and no activity is added.
	 */
	private static Node mApplicationNode;

	/**
	 * Starts relative to the working directory, e.g. "./main/" with a slash separator; the static
	 * block replaces it on Linux.
	 */
	private static String mMainDir = new StringBuilder(".").append(
			File.separator).append("main").append(File.separator).toString(); // 核心资源目录，不同的操作系统结果不同
	private static String mPlatformBaseDir = new StringBuilder(".").append(
			File.separator).append("platforms").append(File.separator)
			.toString();
	private static String mComponentBaseDir = new StringBuilder(".").append(
			File.separator).append("components").append(File.separator)
			.toString();
	/**
	 * Keyed by display name, so calling getPlatforms again replaces each entry with a fresh object
	 * and drops its selection. HashMap values come back in no fixed order.
	 */
	static Map<String, Component> allPlatforms = new HashMap<String, Component>(); // 所有的第三方平台
	static Map<String, Component> allComponents = new HashMap<String, Component>(); // 所有的组件
	private static boolean isLinuxOS = false;
	static {
		// An os.name containing Linux or Ubuntu switches all three base dirs to the folder holding
		// the jar; elsewhere they stay relative to the working directory.
		final String os = System.getProperties().getProperty("os.name");
		if (os.contains("Linux") || os.contains("Ubuntu")) { // Linux下资源目录相对于jar所在目录
			isLinuxOS = true;
			// getJarPath returns an absolute path with no trailing separator, so one is appended
			// before the folder name.
			mMainDir = new StringBuilder(getJarPath()).append(File.separator)
					.append("main").append(File.separator).toString();
			mPlatformBaseDir = new StringBuilder(getJarPath()).append(
					File.separator).append("platforms").append(File.separator)
					.toString();
			mComponentBaseDir = new StringBuilder(getJarPath()).append(
					File.separator).append("components")
					.append(File.separator).toString();
			printLog("核心资源目录 : " + mMainDir);
		}
	}

	/**
	 * mProjRootDir must be set before this call. A missing manifest leaves mXMLDoc null, which
	 * modifyManifestXML reports.
	 */
	public static void initXMLDocument() {
		mXMLDoc = getAndroidManifestDoc();
		if (mXMLDoc != null) {
			// Also copies an existing UMENG_APPKEY value from the file into mUmengAppKey.
			initApplicationNode();
		}
	}

	public static Collection<Component> getPlatforms() {
		// Builds the same path as mPlatformBaseDir, "./platforms/" or the jar folder plus
		// "platforms/", then probes a subfolder named after each keyword.
		String sdkBaseDir = new StringBuilder(".").append(File.separator)
				.append("platforms").append(File.separator).toString();
		if (isLinuxOS)
			sdkBaseDir = new StringBuilder(getJarPath()).append(File.separator)
					.append("platforms").append(File.separator).toString();

		// isCheckable only records whether the keyword's folder exists; mSrc names the subfolder
		// that copyComponentRes copies into the project's src.
		Component sina = Component.newComponent("新浪微博SSO", "sina");
		sina.mSrc = "src";
		sina.isCheckable = isComponentExist(new StringBuilder(sdkBaseDir)
				.append(sina.mKeyword).toString());
		allPlatforms.put(sina.mName, sina);

		Component renren = Component.newComponent("人人网SSO", "renren");
		renren.isCheckable = isComponentExist(new StringBuilder(sdkBaseDir)
				.append(renren.mKeyword).toString());
		allPlatforms.put(renren.mName, renren);

		Component weixin = Component.newComponent("微信和朋友圈", "weixin");
		weixin.mSrc = "wxapi";
		// weixin and qq start out selected; every other entry relies on the UI to select it.
		weixin.isSelected = true;
		weixin.isCheckable = isComponentExist(new StringBuilder(sdkBaseDir)
				.append(weixin.mKeyword).toString());
		allPlatforms.put(weixin.mName, weixin);

		// The folder and keyword are qq_qzone; addComponentsXMLNode builds this entry's manifest
		// elements only if that folder exists.
		Component qq = Component.newComponent("QQ和QQ空间", "qq_qzone");
		qq.isSelected = true;
		qq.isCheckable = isComponentExist(new StringBuilder(sdkBaseDir).append(
				qq.mKeyword).toString());
		allPlatforms.put(qq.mName, qq);

		Component tencentwb = Component.newComponent("腾讯微博SSO", "tencentweibo");
		tencentwb.isCheckable = isComponentExist(new StringBuilder(sdkBaseDir)
				.append(tencentwb.mKeyword).toString());
		allPlatforms.put(tencentwb.mName, tencentwb);

		Component yixin = Component.newComponent("易信和朋友圈", "yixin");
		yixin.mSrc = "yxapi";
		yixin.isCheckable = isComponentExist(new StringBuilder(sdkBaseDir)
				.append(yixin.mKeyword).toString());
		allPlatforms.put(yixin.mName, yixin);

		Component laiwang = Component.newComponent("来往和来往动态", "laiwang");
		laiwang.isCheckable = isComponentExist(new StringBuilder(sdkBaseDir)
				.append(laiwang.mKeyword).toString());
		allPlatforms.put(laiwang.mName, laiwang);

		Component facebook = Component.newComponent("Facebook", "facebook");
		facebook.isCheckable = isComponentExist(new StringBuilder(sdkBaseDir)
				.append(facebook.mKeyword).toString());
		allPlatforms.put(facebook.mName, facebook);

		Component sms = Component.newComponent("短信", "sms");
		sms.isCheckable = isComponentExist(new StringBuilder(sdkBaseDir).append(
				sms.mKeyword).toString());
		allPlatforms.put(sms.mName, sms);

		Component email = Component.newComponent("邮件", "email");
		email.isCheckable = isComponentExist(new StringBuilder(sdkBaseDir)
				.append(email.mKeyword).toString());
		allPlatforms.put(email.mName, email);

		Component instagram = Component.newComponent("Instagram", "instagram");
		instagram.isCheckable = isComponentExist(new StringBuilder(sdkBaseDir)
				.append(instagram.mKeyword).toString());
		allPlatforms.put(instagram.mName, instagram);

		// A live view of the map: selection changes made on these objects are what the manifest
		// and copy steps later see.
		return allPlatforms.values();
	}

	/**
	 * Builds the QQ auth activity, with a VIEW intent filter in the DEFAULT and BROWSABLE
	 * categories, and an assist activity. Both are stored on the component, and nothing is
	 * inserted into the document here.
	 */
	private static void addTencentManifest(Component component) {
		Element qqActNode = mXMLDoc.createElement("activity");
		qqActNode.setAttribute("android:name",
				"com.tencent.tauth.AuthActivity");
		qqActNode
				.setAttribute("android:configChanges", "orientation|keyboard");
		qqActNode.setAttribute("android:launchMode", "singleTask");
		qqActNode.setAttribute("android:noHistory", "true");

		Element qqIntentFilter = mXMLDoc.createElement("intent-filter");
		Element qqAction = mXMLDoc.createElement("action");
		qqAction.setAttribute("android:name", "android.intent.action.VIEW");
		qqIntentFilter.appendChild(qqAction);

		Element qqDefaultCategory = mXMLDoc.createElement("category");
		qqDefaultCategory.setAttribute("android:name",
				"android.intent.category.DEFAULT");
		qqIntentFilter.appendChild(qqDefaultCategory);

		Element qqBrowsableCategory = mXMLDoc.createElement("category");
		qqBrowsableCategory.setAttribute("android:name",
				"android.intent.category.BROWSABLE");
		qqIntentFilter.appendChild(qqBrowsableCategory);

		Element qqAppId = mXMLDoc.createElement("data");
		// The scheme is written as this literal text; nothing in this class fills it in.
		qqAppId.setAttribute("android:scheme", "tencent添加你的App Id");
		qqIntentFilter.appendChild(qqAppId);

		qqActNode.appendChild(qqIntentFilter);
		component.mManifestElements.add(qqActNode);

		Element qqAssistActivityNode = mXMLDoc.createElement("activity");
		qqAssistActivityNode.setAttribute("android:name",
				"com.tencent.connect.common.AssistActivity");
		qqAssistActivityNode.setAttribute("android:theme",
				"@android:style/Theme.Translucent.NoTitleBar");
		qqAssistActivityNode.setAttribute("android:screenOrientation",
				"portrait");
		// appendChild moves a node. When addCompActivityNode appends this list in order, the
		// assist activity is moved out of AuthActivity and ends up as its sibling under
		// application.
		qqActNode.appendChild(qqAssistActivityNode);
		component.mManifestElements.add(qqAssistActivityNode);
	}

	/**
	 * Example: a code source of "/opt/my%20tool/integrator.jar" decodes to "/opt/my
	 * tool/integrator.jar", is cut to "/opt/my tool/", and is returned as "/opt/my tool".
	 */
	public static String getJarPath() { // 得到当前jar文件所在目录路径字符串
		String filePath = null;
		URL url = MainFrame.class.getProtectionDomain().getCodeSource()
				.getLocation();
		try {
			// The URL path escapes characters such as spaces as %20; decoding turns it back into a
			// usable file path.
			filePath = URLDecoder.decode(url.getPath(), "utf-8"); // 转换处理utf8编码
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When the classes are run from a folder rather than a jar, the location already is that
		// folder and is kept whole.
		if (filePath.endsWith(".jar")) { // 可执行jar包运行的结果里包含“.jar"
			filePath = filePath.substring(0, filePath
					.lastIndexOf(File.separator) + 1);
		}

		File file = new File(filePath);
		filePath = file.getAbsolutePath(); // 得到当前jar文件所在目录路径字符串

		return filePath;
	}

	/**
	 * Works like getPlatforms but probes the components base dir; no entry starts selected.
	 */
	public static Collection<Component> getComponents() {

		String compBaseDir = new StringBuilder(".").append(File.separator)
				.append("components").append(File.separator).toString();
		if (isLinuxOS)
			compBaseDir = new StringBuilder(getJarPath()).append(File.separator)
					.append("components").append(File.separator).toString();
		printLog("操作系统 : " + System.getProperties().getProperty("os.name"));
		printLog(getJarPath());
		// Keywords double as folder names under components, e.g. "./components/shake".
		Component shake = Component.newComponent("摇一摇分享", "shake");
		shake.isCheckable = isComponentExist(new StringBuilder(compBaseDir)
				.append(shake.mKeyword).toString());
		allComponents.put(shake.mName, shake);

		Component comment = Component.newComponent("评论模块", "comment");
		comment.isCheckable = isComponentExist(new StringBuilder(compBaseDir)
				.append(comment.mKeyword).toString());
		allComponents.put(comment.mName, comment);

		Component like = Component.newComponent("赞组件", "like");
		like.isCheckable = isComponentExist(new StringBuilder(compBaseDir)
				.append(like.mKeyword).toString());
		allComponents.put(like.mName, like);

		Component userCenter = Component.newComponent("用户中心", "user_center");
		userCenter.isCheckable = isComponentExist(new StringBuilder(compBaseDir)
				.append(userCenter.mKeyword).toString());
		allComponents.put(userCenter.mName, userCenter);

		Component actionBar = Component.newComponent("操作栏", "actionbarview");
		actionBar
				.isCheckable = isComponentExist(new StringBuilder(compBaseDir)
				.append(actionBar.mKeyword).toString());
		allComponents.put(actionBar.mName, actionBar);

		Component at = Component.newComponent("@好友", "at_friends");
		at.isCheckable = isComponentExist(new StringBuilder(compBaseDir)
				.append(at.mKeyword).toString());
		allComponents.put(at.mName, at);

		return allComponents.values();
	}

	/**
	 * Builds each component's manifest elements afresh from mXMLDoc, dropping those built from a
	 * document loaded before, whether or not it is selected. Selection is applied later, when
	 * elements are appended. The qq elements are built only if its folder exists. The loop over
	 * components stops at the first "comment" entry, since that is the only one with elements.
	 */
	private static void addComponentsXMLNode() {
		Collection<Component> platforms = allPlatforms.values();
		Iterator<Component> iter = platforms.iterator();
		while (iter.hasNext()) {
			Component item = iter.next();
			item.mManifestElements.clear();

			// Renren permissions go straight into the document, and only if the entry is selected
			// at this moment, whereas the other entries' elements are filtered by selection later.
			if (item.mKeyword.equals("renren")) {
				addRenrenPermission(item);
				addRenrenActivity(item);
			} else if (item.mKeyword.equals("weixin")) {
				addWeiXinCallback(item);
			} else if (item.mKeyword.equals("yixin")) {
				addYiXinCallback(item);
			} else if (item.mKeyword.equals("facebook")) {
				addFacebookLoginActivity(item);
			} else if (item.mKeyword.equals("qq_qzone") && item.isCheckable) {
				addTencentManifest(item);
			}

		}

		Collection<Component> components = allComponents.values();
		Iterator<Component> compIter = components.iterator();
		while (compIter.hasNext()) {
			Component item = compIter.next();
			if (item.mKeyword.equals("comment")) {
				item.mManifestElements.clear();
				addCommentXMLNode(item);
				break;
			}
		}
	}

	private static void addRenrenPermission(Component renren) {
		if (renren.isSelected) {
			Element rootElement = mXMLDoc.getDocumentElement();
			addPermission(rootElement, "android.permission.GET_TASKS");
			addPermission(rootElement, "android.permission.SET_DEBUG_APP");
			addPermission(rootElement,
					"android.permission.SYSTEM_ALERT_WINDOW");
			addPermission(rootElement, "android.permission.GET_ACCOUNTS");
			addPermission(rootElement, "android.permission.USE_CREDENTIALS");
			addPermission(rootElement, "android.permission.MANAGE_ACCOUNTS");
		}
	}

	/**
	 * Builds Renren's OAuth activity; it is stored on the entry and is inserted only if the entry
	 * is selected.
	 */
	private static void addRenrenActivity(Component comp) {
		Element renrenActNode = mXMLDoc.createElement("activity");
		renrenActNode.setAttribute("android:name",
				"com.renn.rennsdk.oauth.OAuthActivity");
		renrenActNode
				.setAttribute("android:configChanges",
						"orientation|navigation|keyboardHidden");
		comp.mManifestElements.add(renrenActNode);
	}

	/**
	 * The name starts with a dot, so Android resolves it against the manifest package;
	 * copyComponentRes places the class in the package's wxapi folder to match.
	 */
	private static void addWeiXinCallback(Component weixin) {
		Element weixinCallbackNode = mXMLDoc.createElement("activity");
		weixinCallbackNode.setAttribute("android:name",
				".wxapi.WXEntryActivity");
		weixinCallbackNode.setAttribute("android:configChanges",
				"keyboardHidden|orientation|screenSize");
		weixinCallbackNode.setAttribute("android:exported", "true");
		weixinCallbackNode.setAttribute("android:screenOrientation",
				"portrait");
		weixinCallbackNode.setAttribute("android:theme",
				"@android:style/Theme.Translucent.NoTitleBar");
		weixin.mManifestElements.add(weixinCallbackNode);
	}

	/**
	 * Same as the weixin callback, but for the yxapi folder and YXEntryActivity.
	 */
	private static void addYiXinCallback(Component yixin) {
		Element yixinCallbackNode = mXMLDoc.createElement("activity");
		if (yixinCallbackNode == null) {
			System.out.println("易信相关的注册出现异常，请重新集成!");
			return;
		}

		yixinCallbackNode.setAttribute("android:name",
				".yxapi.YXEntryActivity");
		yixinCallbackNode.setAttribute("android:configChanges",
				"keyboardHidden|orientation|screenSize");
		yixinCallbackNode.setAttribute("android:exported", "true");
		yixinCallbackNode.setAttribute("android:screenOrientation",
				"portrait");
		yixinCallbackNode.setAttribute("android:theme",
				"@android:style/Theme.Translucent.NoTitleBar");
		yixin.mManifestElements.add(yixinCallbackNode);
	}

	private static void addFacebookLoginActivity(Component facebook) {
		Element facebookAuthAct = mXMLDoc.createElement("activity");
		facebookAuthAct
				.setAttribute("android:name", "com.facebook.LoginActivity");
		facebookAuthAct.setAttribute("android:label", "@string/app_name");
		facebookAuthAct.setAttribute("android:theme",
				"@android:style/Theme.Translucent.NoTitleBar");
		facebook.mManifestElements.add(facebookAuthAct);
	}

	/**
	 * Builds three activity elements for the comment entry, all sharing the Theme.UMDefault style,
	 * two of them with noHistory.
	 */
	private static void addCommentXMLNode(Component comment) {
		Element CommentActivityNode = mXMLDoc.createElement("activity");
		CommentActivityNode.setAttribute("android:name",
				"com.umeng.socialize.view.CommentActivity");
		CommentActivityNode.setAttribute("android:configChanges",
				"orientation|keyboard");
		CommentActivityNode.setAttribute("android:theme",
				"@style/Theme.UMDefault");
		comment.mManifestElements.add(CommentActivityNode);

		Element CommentDetailNode = mXMLDoc.createElement("activity");
		CommentDetailNode.setAttribute("android:name",
				"com.umeng.socialize.view.CommentDetail");
		CommentDetailNode.setAttribute("android:configChanges",
				"orientation|keyboard");
		CommentDetailNode.setAttribute("android:theme",
				"@style/Theme.UMDefault");
		CommentDetailNode.setAttribute("android:noHistory", "true");
		comment.mManifestElements.add(CommentDetailNode);

		Element CommentDetailNoMapNode = mXMLDoc.createElement("activity");
		CommentDetailNoMapNode.setAttribute("android:name",
				"com.umeng.socialize.view.CommentDetailNoMap");
		CommentDetailNoMapNode.setAttribute("android:configChanges",
				"orientation|keyboard");
		CommentDetailNoMapNode.setAttribute("android:theme",
				"@style/Theme.UMDefault");
		CommentDetailNoMapNode.setAttribute("android:noHistory", "true");
		comment.mManifestElements.add(CommentDetailNoMapNode);
	}

	/**
	 * Logs the absolute path of every probe, so a missing folder shows where the tool looked.
	 */
	private static boolean isComponentExist(String dir) {
		File compFile = new File(dir);
		System.out.println("组件路径 : " + compFile.getAbsolutePath());
		return compFile.exists();
	}

	/**
	 * Each permission passes through addPermission, so running the integration twice adds no
	 * duplicates.
	 */
	private static void addSDKPermission(Element rootElement) {
		final String ACCESS_NETWORK_STATE = "android.permission.ACCESS_NETWORK_STATE";
		addPermission(rootElement, ACCESS_NETWORK_STATE);
		final String ACCESS_WIFI_STATE = "android.permission.ACCESS_WIFI_STATE";
		addPermission(rootElement, ACCESS_WIFI_STATE);
		final String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
		addPermission(rootElement, READ_PHONE_STATE);
		final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
		addPermission(rootElement, WRITE_EXTERNAL_STORAGE);

		final String INTERNET = "android.permission.INTERNET";
		addPermission(rootElement, INTERNET);

		final String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
		addPermission(rootElement, ACCESS_FINE_LOCATION);
		final String ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
		addPermission(rootElement, ACCESS_COARSE_LOCATION);
	}

	/**
	 * New permissions are appended as the last children of the manifest root; an existing one with
	 * the same android:name is only reported.
	 */
	private static void addPermission(Element rootElement, String name) {
		if (!hasXMLAttr("uses-permission", name)) {
			Element newNode = mXMLDoc.createElement("uses-permission");
			newNode.setAttribute("android:name", name);
			rootElement.appendChild(newNode);
		} else {
			System.out.println("已经含有" + name + " 权限");
		}
	}

	/**
	 * Despite its name, this both keeps a backup and writes mXMLDoc, indented, over
	 * AndroidManifest.xml.
	 */
	private static void backupAndroidManifest() {
		TransformerFactory transFactory = TransformerFactory.newInstance();
		try {
			Transformer transFormer = transFactory.newTransformer();
			transFormer.setOutputProperty(OutputKeys.INDENT, "yes");
			DOMSource domSource = new DOMSource(mXMLDoc);

			File file = new File(mProjRootDir + File.separator
					+ MANIFEST_FILE_NAME);
			if (file.exists()) {
				File backupFile = new File(mProjRootDir + File.separator
						+ MANIFEST_BACKUP_FILE_NAME);
				if (!backupFile.exists()) {
					// The original is renamed to the backup only when no backup exists; otherwise
					// the existing backup is kept and the current file is simply replaced.
					file.renameTo(backupFile);
				}
				// After a successful rename there is nothing left to delete; the call matters when
				// a backup already existed.
				file.delete();
			}
			file.createNewFile();

			// try-with-resources closes the stream even if the transform throws; the outer catch
			// then prints the error.
			try (FileOutputStream out = new FileOutputStream(file)) {
				StreamResult xmlResult = new StreamResult(out);
				transFormer.transform(domSource, xmlResult);
			}

			System.out.println(file.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds in order: the UMENG_APPKEY meta-data, the share activity, then the stored elements of
	 * each selected platform, then of each selected component. All of it goes under application.
	 */
	private static void addActivityToXML(Element rootElement) {
		if (mApplicationNode != null) {
			// An existing key entry is updated in place rather than duplicated, so repeated runs
			// keep one UMENG_APPKEY meta-data.
			if (!hasApplicationAttr("meta-data", "UMENG_APPKEY")) {
				Element umAppKeyNode = mXMLDoc.createElement("meta-data");
				umAppKeyNode.setAttribute("android:name", "UMENG_APPKEY");
				umAppKeyNode.setAttribute("android:value", mUmengAppKey);
				mApplicationNode.appendChild(umAppKeyNode);
			} else {
				modifyUmengAppKey();
			}

			// ShareActivity is added once; if an activity with that name is already present, its
			// attributes are left as they are.
			if (!hasApplicationAttr("activity",
					"com.umeng.socialize.view.ShareActivity")) {
				Element shareActNode = mXMLDoc.createElement("activity");
				shareActNode.setAttribute("android:name",
						"com.umeng.socialize.view.ShareActivity");
				shareActNode.setAttribute("android:configChanges",
						"orientation|keyboard");
				shareActNode.setAttribute("android:launchMode", "singleTask");
				shareActNode.setAttribute("android:noHistory", "true");
				shareActNode.setAttribute("android:theme",
						"@style/Theme.UMDialog");
				shareActNode.setAttribute("android:windowSoftInputMode",
						"stateVisible|adjustResize");
				mApplicationNode.appendChild(shareActNode);

			}
		}

		// 添加所有平台的所有Activity
		Collection<Component> platforms = allPlatforms.values();
		// Only selected entries are added; elements built for unselected ones stay unattached to
		// the document.
		for (Component compItem : platforms) {
			if (compItem.isSelected) {
				addCompActivityNode(compItem);
			}
		}

		// 添加所有组件的所有Activity
		Collection<Component> components = allComponents.values();
		for (Component compItem : components) {
			if (compItem.isSelected) {
				addCompActivityNode(compItem);
			}
		}

	}

	/**
	 * Every stored element must carry android:name, since it is read without a null check. An
	 * element is skipped when there is no application node, or when an activity with the same name
	 * already exists under application.
	 */
	private static void addCompActivityNode(Component compItem) {
		for (Element actNode : compItem.mManifestElements) {
			String actName = actNode.getAttributes()
					.getNamedItem("android:name").getNodeValue();
			System.out.println("Activity Name : " + actName);
			if (mApplicationNode != null && !hasApplicationAttr("activity", actName)) {
				mApplicationNode.appendChild(actNode);
			}
		}
	}

	/**
	 * Checks only the root's direct children. Each child with the given tag must carry
	 * android:name, because getNamedItem's result is dereferenced without a check.
	 */
	private static boolean hasXMLAttr(String tagName, String value) {
		Element rootElement = mXMLDoc.getDocumentElement();
		NodeList nodeList = rootElement.getChildNodes();
		int count = nodeList.getLength();
		Node item = null;
		for (int i = 0; i < count; i++) {
			item = nodeList.item(i);
			String nodeName = item.getNodeName();
			// Text and comment nodes between elements are skipped, since their names never match a
			// tag.
			if (nodeName.equals(tagName) && (item instanceof Element)) {
				Element curItem = (Element) item;
				String curNodeValue = curItem.getAttributes()
						.getNamedItem("android:name").getNodeValue();
				if (curNodeValue.equals(value)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns false for a null node or arguments. Callers guard on mApplicationNode before they
	 * append.
	 */
	private static boolean hasApplicationAttr(String tagName, String value) {
		if ((mApplicationNode == null) || (tagName == null) || (value == null)) {
			return false;
		}

		// Only direct children of application are checked, so an activity nested deeper is not
		// found.
		NodeList nodeList = mApplicationNode.getChildNodes();
		int nodeCount = nodeList.getLength();
		Node item = null;
		for (int i = 0; i < nodeCount; i++) {
			item = nodeList.item(i);
			// Whitespace text nodes in the child list are skipped by this test.
			if (item instanceof Element) {
				Element element = (Element) item;
				System.out.println("hasApplicationAttr, nodeName : "
						+ element.getNodeName() + ", nodeValue : "
						+ element.getNodeValue() + ", android:name : "
						+ element.getAttribute("android:name") + "     \n\n");
				if (element.getNodeName().equals(tagName)) {
					// getAttribute returns an empty string when the attribute is missing, so such
					// elements never match a non-empty name and cause no error.
					if (element.getAttribute("android:name").equals(value)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Reset first, so reloading a manifest without an application node does not keep the previous
	 * document's node.
	 */
	private static void initApplicationNode() {
		mApplicationNode = null;
		NodeList manifestNodeList = mXMLDoc.getDocumentElement()
				.getChildNodes();
		Node item = null;
		for (int i = 0; i < manifestNodeList.getLength(); i++) {
			item = manifestNodeList.item(i);
			// If more than one application child exists, the last one wins, and the key is re-read
			// for each.
			if (item.getNodeName().equals("application")) {
				System.out.println("xml的application节点解析成功.");
				mApplicationNode = item;

				parseUmengAppKey();
			}
		}
	}

	/**
	 * Leaves mUmengAppKey unchanged when no UMENG_APPKEY meta-data exists; if there are several,
	 * the last one wins.
	 */
	private static void parseUmengAppKey() {
		NodeList nodeList = mApplicationNode.getChildNodes();
		int nodeCount = nodeList.getLength();
		Node item = null;
		for (int i = 0; i < nodeCount; i++) {
			item = nodeList.item(i);
			if (item instanceof Element) {
				Element element = (Element) item;
				System.out.println("hasApplicationAttr, nodeName : "
						+ element.getNodeName() + ", nodeValue : "
						+ element.getNodeValue() + ", android:name : "
						+ element.getAttribute("android:name") + "     \n\n");
				if (element.getNodeName().equals("meta-data")) {
					if (element.getAttribute("android:name").equals(
							"UMENG_APPKEY")) {
						mUmengAppKey = element.getAttribute("android:value");
						System.out.println("友盟AppKey : " + mUmengAppKey);
					}
				}
			}
		}
	}

	/**
	 * Writes mUmengAppKey into every UMENG_APPKEY meta-data under application, not just the first.
	 */
	private static void modifyUmengAppKey() {
		NodeList nodeList = mApplicationNode.getChildNodes();
		int nodeCount = nodeList.getLength();
		Node item = null;
		for (int i = 0; i < nodeCount; i++) {
			item = nodeList.item(i);
			if (item instanceof Element) {
				Element element = (Element) item;
				System.out.println("hasApplicationAttr, nodeName : "
						+ element.getNodeName() + ", nodeValue : "
						+ element.getNodeValue() + ", android:name : "
						+ element.getAttribute("android:name") + "     \n\n");
				if (element.getNodeName().equals("meta-data")) {
					if (element.getAttribute("android:name").equals(
							"UMENG_APPKEY")) {
						element.setAttribute("android:value", mUmengAppKey);
						System.out.println("友盟AppKey : " + mUmengAppKey);
					}
				}
			}
		}
	}

	/**
	 * Returns null when the file is missing or cannot be parsed; the caller treats null as having
	 * no manifest.
	 */
	private static Document getAndroidManifestDoc() {
		Document doc = null;
		DocumentBuilderFactory docFactory = DocumentBuilderFactory
				.newInstance();

		try {
			// 不解析外部实体
			docFactory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			docFactory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			File manifestFile = new File(mProjRootDir + File.separator
					+ MANIFEST_FILE_NAME);
			String manifestPath = manifestFile.getAbsolutePath();
			System.out.println("manifest 位置 : " + manifestPath);

			// A missing read or write permission is only logged and parsing still goes ahead; a
			// read failure ends in the catch and returns null.
			if (manifestFile.exists()) {
				if (!manifestFile.canRead()) {
					printLog(manifestPath + " 不可读!!");
				}
				if (!manifestFile.canWrite()) {
					printLog(manifestPath + " 不可写!!");
				}
			} else {
				printLog(manifestPath + " 不存在!!!");
				return null;
			}

			try (InputStream manifestStream = new FileInputStream(manifestFile)) {
				doc = docBuilder.parse(manifestStream);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return doc;
	}

	/**
	 * Order matters. Permissions and activities are added to the in-memory document first, and
	 * only then is the file backed up and rewritten. Returning false leaves the file on disk
	 * untouched.
	 */
	private static boolean modifyManifestXML() {
		// -- 修改 Manifest
		if (mXMLDoc == null) {
			printLog("没有找到工程的"
					+ MANIFEST_FILE_NAME
					+ "文件， 请确定工程根目录是否选择正确!!");
			return false;
		}
		Element rootElement = mXMLDoc.getDocumentElement();
		if (rootElement == null) {
			printLog(MANIFEST_FILE_NAME + " 出错!!!");
			return false;
		}
		// getAttribute gives an empty string when the attribute is absent; getPackageSrcDir then
		// yields just a separator.
		mAppPackage = rootElement.getAttribute("package");
		System.out.println("应用程序包名 : " + mAppPackage);
		printLog("应用程序包名 : " + mAppPackage);

		// -- build the entries' elements from this document, then add sdk permission
		addComponentsXMLNode();
		addSDKPermission(rootElement);
		// -- add activity;
		addActivityToXML(rootElement);

		// 备份原来的AndroidManifest
		backupAndroidManifest();
		return true;
	}

	/**
	 * Appends to MainFrame's log area; messages meant only for the console use System.out instead.
	 */
	private static void printLog(String msg) {
		MainFrame.mLogTextArea.append(msg + " \n");
	}

	/**
	 * Copies the tool's main/libs and main/res into the project's libs and res.
	 */
	private static void copyCoreResource() {
		File mainLibsFile = new File(mMainDir + "libs");
		File projLibsFile = new File(mProjRootDir + File.separator + "libs");

		File mainResFile = new File(mMainDir + "res");
		File projResFile = new File(mProjRootDir + File.separator + "res");

		// -- copy libs ans res between main and project
		try {
			// Both copies share one try, so if the libs copy throws, the res copy is skipped and
			// the error is only printed.
			FileUtils.copyFolder(mainLibsFile, projLibsFile);
			FileUtils.copyFolder(mainResFile, projResFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Filters on isSelected alone; a selected entry whose folder is missing copies nothing,
	 * because copyComponentRes checks each source exists.
	 */
	private static void copyComponentsResources() {
		// 拷贝平台资源
		Collection<Component> platforms = allPlatforms.values();
		Iterator<Component> iter = platforms.iterator();
		while (iter.hasNext()) {
			Component item = iter.next();
			if (item.isSelected) {
				copyComponentRes(item, mPlatformBaseDir);
			}
		}

		// 拷贝组件资源
		Collection<Component> components = allComponents.values();
		Iterator<Component> compIter = components.iterator();
		while (compIter.hasNext()) {
			Component item = compIter.next();
			if (item.isSelected) {
				copyComponentRes(item, mComponentBaseDir);
			}
		}
	}

	/**
	 * Example: "com.example.app" becomes "/com/example/app" with a slash separator. The dots are
	 * swapped for ';' first because split takes a regex, and "." would match every character and
	 * leave nothing.
	 */
	private static String getPackageSrcDir() {
		String[] projPackageDir = mAppPackage.replace(".", ";").split(";");
		StringBuilder packageRoot = new StringBuilder();
		for (String dir : projPackageDir) {
			packageRoot.append(File.separator).append(dir);
		}

		return packageRoot.toString();
	}

	/**
	 * Example: baseDir "./platforms/" and keyword "weixin" read from "./platforms/weixin/" plus
	 * the entry's libs, res and src subfolder names.
	 */
	private static void copyComponentRes(Component component, String baseDir) {
		try {
			// -- copy libs
			File jarsFile = new File(baseDir + component.mKeyword
					+ File.separator + component.mLibs);
			File projLibsDir = new File(mProjRootDir + File.separator + "libs");
			if (jarsFile.exists()) {
				FileUtils.copyFolder(jarsFile, projLibsDir);
			}
			printLog("组件libs目录 : " + jarsFile.getAbsolutePath());

			// -- copy res
			File resFile = new File(baseDir + component.mKeyword
					+ File.separator + component.mRes);
			File projResDir = new File(mProjRootDir + File.separator + "res");
			if (resFile.exists()) {
				FileUtils.copyFolder(resFile, projResDir);
			}

			// -- copy "wxapi" or "yxapi" folder inside "src"
			if (!component.mSrc.isEmpty()) {
				String srcDir = mProjRootDir + File.separator + "src";
				boolean hasCallback = component.mKeyword.equals("weixin")
						|| component.mKeyword.equals("yixin");
				if (hasCallback) {
					String projSrcRoot = getPackageSrcDir();
					System.out.println("源码根目录 : " + projSrcRoot);

					String apiName = component.mKeyword.equals("yixin") ? "yxapi"
							: "wxapi";
					// Example: root "/p" with package "com.example.app" gives
					// "/p/src/com/example/app/wxapi".
					srcDir = mProjRootDir + File.separator + "src"
							+ projSrcRoot + File.separator + apiName;
				}

				// 拷贝组件的源码
				File srcFile = new File(baseDir + component.mKeyword
						+ File.separator + component.mSrc);
				File projSrcDir = new File(srcDir);
				if (srcFile.exists()) {
					FileUtils.copyFolder(srcFile, projSrcDir);
				}

				// 替换回调类的包名
				if (hasCallback) {
					// Runs after the folder copy so the rewritten Java file is written over the
					// copied one.
					replacePackage(component, baseDir, srcDir);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the template Java file in the tool's component folder and writes it, rewritten, over
	 * its copy in descDir. On lines mentioning the api folder name, the sample package is replaced
	 * with the app's package. The template itself is left as shipped.
	 */
	private static void replacePackage(Component component, String baseDir,
			String descDir) {
		// Only yixin and weixin reach this method, so any keyword other than yixin is treated as
		// weixin.
		String javaFileName = component.mKeyword.equals("yixin") ? "YXEntryActivity.java"
				: "WXEntryActivity.java";
		String apiName = component.mKeyword.equals("yixin") ? "yxapi" : "wxapi";

		BufferedReader fileReader = null;
		BufferedWriter bufferedWriter = null;
		try {
			File javaFile = new File(baseDir + component.mKeyword
					+ File.separator + component.mSrc + File.separator
					+ javaFileName);
			fileReader = new BufferedReader(new FileReader(javaFile));
			String line = null;
			StringBuilder javaContent = new StringBuilder();
			while ((line = fileReader.readLine()) != null) {
				if (line.contains(apiName)) {
					// Example with app package "com.example.app": "package
					// com.umeng.soexample.wxapi;" becomes "package com.example.app.wxapi;".
					line = line.replace("com.umeng.soexample", mAppPackage);
					System.out.println("替换精确回调的新路径 : " + mAppPackage + "." + apiName);

					// 替换Package Name
					int index = line.indexOf(";");
					String javaPackage = line.substring(0, index);

					// The text before the first ';' is replaced by a package declaration for the
					// app's callback folder.
					line = line.replace(javaPackage,
							"package " + mAppPackage + "." + apiName);
					printLog("origin Java package : " + javaPackage
							+ ",  bew Package : " + "package " + mAppPackage
							+ "." + apiName);
				}
				// Lines are rejoined with the platform's line separator, so the output's line
				// endings follow the OS the tool runs on.
				javaContent.append(line
						+ System.getProperty("line.separator"));
			}

			// The file is written into descDir, the project's api folder, replacing the copy that
			// was just made there.
			bufferedWriter = new BufferedWriter(new FileWriter(new File(descDir, javaFileName)));
			bufferedWriter.write(javaContent.toString());
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The reader is closed before the writer is flushed and closed; a failure while
			// closing is ignored.
			try {
				if (fileReader != null) {
					fileReader.close();
				}
				if (bufferedWriter != null) {
					bufferedWriter.close();
				}
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * modifyManifestXML must run before the copy steps, because it sets the package they use; with
	 * no manifest loaded nothing is copied.
	 */
	public static void quickIntegration() {
		if (!modifyManifestXML()) {
			return;
		}
		// Core libs and res are copied first; each selected entry's files go into the same project
		// folders afterwards.
		copyCoreResource();
		copyComponentsResources();

		printLog("资源拷贝、AndroidManifest.xml修改完毕!");
		printLog("请刷新您的Android工程后检查Manifest.xml是否有误!!!");
	}

}
