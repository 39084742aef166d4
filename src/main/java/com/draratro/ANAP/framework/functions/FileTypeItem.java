/*
 * Holds one file type's display name and checked state; the name starts empty and the box
 * unchecked.
 */
package com.draratro.ANAP.framework.functions;

public class FileTypeItem {
	private String  mName    = "";
	private boolean mChecked = false;

	public void setName(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}
	
	public void setChecked(boolean checked) {
		mChecked = checked;
	}
	
	public boolean isChecked() {
		return mChecked;
	}

}
