/*
 * Shows a connecting-progress dialog with a message taken either from the connecting string,
 * filled with the name stored in preferences, or from a given string resource. The message is
 * saved in the instance state and read back when the fragment is recreated.
 */
package com.draratro.ANAP.functions.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.draratro.ANAP.framework.ui.ConnectingProgressFragment;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.HAP.HDDAudioRemote.R;

public class WaitDialog extends ConnectingProgressFragment {
	private String mMsg;
	
	public WaitDialog() {
	}
	
	public WaitDialog(Context context) {
		mMsg = String.format(context.getString(R.string.MBAPID_CONNECTING_MSG), CommonPreference.getInstance().getAnapName(context));
	}
	
	public WaitDialog(Context context, int msgId) {
		mMsg = context.getString(msgId);
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// After recreation by the framework, the no-argument constructor leaves the message null,
    	// so it is read back from the value saved in onSaveInstanceState.
    	if (mMsg == null && savedInstanceState != null) {
    		mMsg = savedInstanceState.getString("WaitDialog.msg");
    	}
    	setMessage(mMsg);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("WaitDialog.msg", mMsg);
    }
}
