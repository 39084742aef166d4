/*
 * Pairs a source path with a rename path, both mutable strings that start empty rather than null.
 */
package com.draratro.ANAP.functions.musictransfer;

public class Paths {
	private String mPath = "";
	private String mRenamePath = "";

	public void setPath(String path) {
		mPath = path;
	}

	public String getPath() {
		return mPath;
	}

	public void setRenamePath(String rename_path) {
		mRenamePath = rename_path;
	}

	public String getRenamePath() {
		return mRenamePath;
	}
}
