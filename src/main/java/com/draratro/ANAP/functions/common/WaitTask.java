package com.draratro.ANAP.functions.common;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;

/**
 * Shows a progress dialog and marks the database as updating while the task runs. Subclasses
 * override doInBackground; a result of 0 means success.
 */
public abstract class WaitTask extends AsyncTask<Void, Void, Integer> {
	/**
	 * Art des Dialogs (type of dialog)
	 */
	public static final int KIND_WAIT = 0;
	public static final int KIND_HORIZONTAL = 1;
	
	// FragmentManager
	private FragmentManager mFragmentManager;
	
	// Kontext
	private Context mContext;
	
	// Dialog
	private DialogFragment mDialogFragment;
	
	// message Id
	private int mMsgId = -1;
	
	// Dialogtyp
	private int mKind = KIND_WAIT;
	
	public WaitTask() {
		
	}
	
	public WaitTask(Context context, FragmentManager fm, int msgId, int kind) {
		mContext = context;
		mFragmentManager = fm;
		mMsgId = msgId;
		mKind = kind;
	}

	@Override
	protected void onPreExecute() {
		// Kind values other than these two show no dialog, but the updating flag is still set.
		if (mKind == KIND_WAIT) {
			mDialogFragment = new WaitDialog(mContext, mMsgId);
			mDialogFragment.show(mFragmentManager, WaitDialog.class.getSimpleName());
		} else if (mKind == KIND_HORIZONTAL) {
			mDialogFragment = new HorizontalDialog(mContext, mMsgId);
			mDialogFragment.show(mFragmentManager, HorizontalDialog.class.getSimpleName());
		}
		// Setzt Statusmeldung, um DB aktualisieren (Sets status message to update db)
		Common.getInstance().setDbUpdating(true);
		
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// The default result of 1 means onPostExecute leaves the database status untouched.
		return 1;
	}

	@Override
	protected void onPostExecute(Integer result) {
		CommonSoundInfo info = CommonSoundInfo.getInstance();
		// Only a result of 0 while the database status is 1 resets the status to 0 and requests a
		// local database update.
		if (result != null && result.intValue() == 0 && info.getDBStatus() == 1) {
			info.updateDBStatus(0);
			Common.getInstance().setUpdateLocalDB();
		}
		// Dialog schließen (close dialog)
		if (mDialogFragment != null && mDialogFragment.getDialog() != null) {
			// If the dialog was never shown or was already closed, nothing is dismissed.
			mDialogFragment.onDismiss(mDialogFragment.getDialog());
			mDialogFragment = null;
		}
		// Setzt Statusmeldung, um DB zu aktualisieren (Sets status message to update db)
		Common.getInstance().setDbUpdating(false);
	}
}
