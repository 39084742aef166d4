/*
 * Confirmation dialog with the negative button disabled that shows a fixed string resource; both
 * button events do nothing here.
 */
package com.draratro.ANAP.framework.functions;

import android.content.Context;

import com.draratro.HAP.HDDAudioRemote.R;

/**
 * 更新が必要なことを知らせるダイアログ
 * 
 */
public class NeedUpdateDialog extends ConfirmationDialog {

	public NeedUpdateDialog(final Context context) {
		super(context);
		setEnableNegativeButton(false);
		setMessage(context.getResources().getString(R.string.MBAPID_FORGM1ERR_MSG));
	}

	@Override
	public void positiveEvent() {		
	}

	@Override
	public void negativeEvent() {	
	}

}
