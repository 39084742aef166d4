/*
 * Integer codes for the folder list's row types, which the contents adapter compares against to
 * pick layouts, plus two further constants.
 */
package com.draratro.ANAP.functions.folders;

public class FolderViewConstant {
	public static final int TYPE_STORAGE = 0;
	public static final int TYPE_FOLDER = 1;
	public static final int TYPE_FILE = 2;
	public static final int TYPE_MESSAGE = 3;
	public static final int TYPE_DISABLE = 4;
	public static final int INTERNAL_STORAGE_ID = 0;
	public static final int RATED_VALUE = 0x10000000;
}
