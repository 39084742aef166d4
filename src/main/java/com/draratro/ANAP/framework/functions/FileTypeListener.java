/*
 * Receives the edited file type list when the dialog's positive button is tapped.
 */
package com.draratro.ANAP.framework.functions;

import java.util.ArrayList;

public interface FileTypeListener {
	public void onFileTypeSelected(ArrayList<FileTypeItem> array);
}
