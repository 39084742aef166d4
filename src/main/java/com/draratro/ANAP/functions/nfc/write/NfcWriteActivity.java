/*
 * Waits for an NFC tag while a progress dialog is shown, then writes the string passed in
 * "key_nfc_tag" to it. The activity closes at once when NFC is unsupported, in demo mode, or when
 * no tag string was given. Tags arrive through onNewIntent, and either a write attempt or the
 * 10-second timeout ends in endProcess, which shows a result message and finishes.
 */
package com.draratro.ANAP.functions.nfc.write;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.functions.common.HorizontalDialog;
import com.draratro.ANAP.functions.nfc.NfcConstants;
import com.draratro.HAP.HDDAudioRemote.R;

import jp.co.draratro.lfx.anap.entity.Common;

public class NfcWriteActivity extends SherlockFragmentActivity {
	/**
	 * Milliseconds before mFinishTask ends the wait with the writer's error message.
	 */
	private static final int TIME_OUT = 10000;

	private NfcWriter mNfcWriter;
	private String mNfcTag;
	private Context mContext;
	private Handler mHandler = new Handler();
	private HorizontalDialog mDialog;
	private boolean mSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Sherlock_Nfc);
		super.onCreate(savedInstanceState);
		mContext = this;

		// NFC使用不可の場合は画面を落とす
		if (!Common.isNfcSupported(this)) {
			finish();
		} else {
			// デモモードの場合は画面を落とす
			if (CommonPreference.getInstance().isDemoMode(mContext)) {
				finish();
			} else {
				mHandler.postDelayed(mFinishTask, TIME_OUT);
				mNfcWriter = new NfcWriter(mContext);
				mNfcTag = getIntent().getStringExtra("key_nfc_tag");
				if (mNfcTag != null && !mNfcTag.isEmpty()) {
					mDialog = new HorizontalDialog(mContext, R.string.MBAPID_WAITINGNFCTAGTOUCH_MSG);
					mDialog.show(getSupportFragmentManager(), HorizontalDialog.class.getSimpleName());
				} else {
					finish();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		PendingIntent pendingIntent = createPendingIntent();
		mNfcWriter.enable(this, pendingIntent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mNfcWriter.disable(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A tag found while this activity is resumed arrives here, because the pending intent
		// targets this activity with SINGLE_TOP, so the running instance receives the intent
		// instead of a new one.
		if (mNfcWriter.write(mContext, intent, mNfcTag)) {
			mSuccess = true;
		}
		endProcess();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mNfcWriter = null;
		mNfcTag = null;
		mHandler = null;
	}

	private PendingIntent createPendingIntent() {
		Intent intent = new Intent(this, NfcWriteActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		// The pending intent is mutable so the system can add the discovered tag's data to the
		// delivered intent.
		return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);
	}

	private void endProcess() {
		// The progress dialog is dismissed only while it is still visible; isShowing also covers a
		// null dialog or fragment.
		if (isShowing()) {
			mDialog.onDismiss(mDialog.getDialog());
			mDialog = null;
		}
		int msgId, msgType;
		if (mSuccess) {
			msgId = R.string.MBAPID_WRITENFCCMP_MSG;
			msgType = 0;
			// Closes the settings dialog that NfcSettingDialog stored in Common, so success ends
			// the whole flow; on failure that dialog stays open for another attempt.
			Common.getInstance().dismissNfcDialog();
		} else {
			msgId = mNfcWriter.getErrMsgId();
			msgType = 1;
		}
		NfcConstants.showMessage(mContext, msgType, msgId, mNfcTag);
		finish();
	}

	private boolean isShowing() {
		boolean isShowing = false;
		if (mDialog != null) {
			if (mDialog.getDialog() != null) {
				if (mDialog.getDialog().isShowing()) {
					isShowing = true;
				}
			}
		}
		return isShowing;
	}

	private Runnable mFinishTask = new Runnable() {
		@Override
		public void run() {
			// Runs after TIME_OUT: if no tag has arrived, the wait dialog is still up and the wait
			// ends as a failure, while an activity that is already finishing is left alone.
			if (!isFinishing()) {
				if (isShowing()) {
					endProcess();
				}
			}
		}
	};
}
