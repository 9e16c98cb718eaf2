/*
 * Tests the platform checkbox panel and the main window against the stub SDK that the class rule
 * copies in. The first test builds a CompPanel from SDKHelper's platforms and keys its boxes by
 * label. It then checks which boxes are enabled or preselected, and that a click updates the
 * matching component. The second test points SDKHelper at a fresh project, types a key, and clicks
 * OK to write that key into the manifest.
 */
package com.umeng.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.umeng.integration.utils.SDKHelper;
import com.umeng.integration.utils.StubSdk;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;

import org.junit.ClassRule;
import org.junit.Test;

public class MainFrameTest {
	/**
	 * The stub SDK is copied once before the first test and deleted after the last, so both tests
	 * share it.
	 */
	@ClassRule
	public static StubSdk sdk = new StubSdk();

	@Test
	public void entriesShowTheirFolderAndClicksSelectThem() {
		CompPanel panel = new CompPanel(SDKHelper.getPlatforms(), 4);
		Map<String, JCheckBox> boxes = new HashMap<String, JCheckBox>();
		// If two boxes had the same label, only the last one would stay in the map.
		for (JCheckBox box : panel.mCheckBoxs) {
			boxes.put(box.getText(), box);
		}
		// The label with the appended suffix is the one the panel shows for this entry, and its
		// box cannot be ticked.
		assertFalse(boxes.get("短信 组件未下载!").isEnabled());
		assertTrue(boxes.get("微信和朋友圈").isSelected() && boxes.get("QQ和QQ空间").isSelected());
		JCheckBox sina = boxes.get("新浪微博SSO");
		assertTrue(sina.isEnabled());
		// doClick fires the box's listeners as a real click would, which is what updates the
		// component's isSelected.
		sina.doClick();
		assertTrue(panel.mComponentMap.get("新浪微博SSO").isSelected);
		// A one-entry list yields exactly one box.
		assertEquals(1, new CompPanel(Arrays.asList(Component.newComponent("短信", "sms")), 4).mCheckBoxs.length);
	}

	@Test
	public void typedKeyEnablesIntegrationOfChosenProject() throws IOException {
		MainFrame frame = new MainFrame();
		// The window is built before any project is chosen; initXMLDocument must come after
		// mProjRootDir is set, because it reads the manifest from there.
		File proj = sdk.project("com.example.app", "<application/>");
		SDKHelper.mProjRootDir = proj.getPath();
		SDKHelper.initXMLDocument();

		assertFalse(frame.okButton.isEnabled());
		// replaceSelection edits the field's document the way typing does, so the listener that
		// enables OK runs.
		frame.umengAppKeyTextField.replaceSelection("k");
		assertTrue(frame.okButton.isEnabled());
		frame.okButton.doClick();
		assertTrue(StubSdk.read(proj, "AndroidManifest.xml").contains("android:value=\"k\""));
		frame.dispose();
	}
}
