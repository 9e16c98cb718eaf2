/*
 * Describes one selectable SDK part: its name, res, libs and source paths, a list of manifest
 * elements and a lookup keyword, plus the selected and checkable flags that the selection panel
 * reads and writes.
 */
package com.umeng.integration;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class Component {
	public String mName;

	public String mRes = "res";
	public String mLibs = "libs";
	public String mSrc = "";
	public boolean isSelected = false;
	public boolean isCheckable = false;

	public List<Element> mManifestElements = new ArrayList<Element>();
	public String mKeyword;

	protected Component(String name) {
		this(name, false);
	}

	/**
	 * Built through the name-only constructor, so the result starts unselected and not checkable.
	 */
	public static Component newComponent(String name, String keyword) {
		Component comp = new Component(name);
		comp.mKeyword = keyword;
		return comp;
	}
	public Component(String name, boolean checked) {
		this.mName = name;
		this.isSelected = checked;
	}

	@Override
	public String toString() {
		return "Component [mName=" + mName + ", mRes=" + mRes
				+ ", mLibs=" + mLibs + ", mSrc=" + mSrc + ", isChecked="
				+ isSelected + "]";
	}

}
