/*
 * Builds the confirmation dialog that collects what to write to an NFC tag. It embeds an
 * NfcSettingView for the power, volume and sleep choices and, on the positive button, joins them
 * into an ampersand-separated key=value string. That string goes to NfcWriteActivity in the extra
 * "key_nfc_tag", and the dialog itself is stored in Common so the activity can close it after a
 * successful write. The constructor picks the mode: power control uses dialog type 1 with tag type
 * "pow", the others use type 0, and "radio" adds a service name and a playback type. show() must
 * run before write(), because write() reads from the view that show() creates.
 */
package com.draratro.ANAP.functions.nfc.write;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.draratro.HAP.HDDAudioRemote.R;

import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.view.MarqueeView;

public class NfcSettingDialog {
	private Context mContext;
	private LayoutInflater mInflater;
	private Handler mHandler;

	private NfcSettingView mNfcSettingView;
	private Dialog mDialog;

	/**
	 * 0 selects the content layout (type and id) and 1 selects the power layout (type and on/off
	 * value); both the view and write() branch on it.
	 */
	private int mDialogType = 0;
	private String mTagType = "";
	private String mId = "";
	private String mTitle = "";
	private String mServiceName = "";
	private String mPlaybackType = "";

	public NfcSettingDialog() {
	}

	/**
	 * NfcSettingDialog PowerCtrl用
	 * @param ctx
	 * @param handler
	 */
	public NfcSettingDialog(Context ctx, Handler handler) {
		mContext = ctx;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHandler = handler;
		mTagType = "pow";
		mDialogType = 1;
		mTitle = ctx.getString(R.string.MBAPID_POWERCTRL_TITLE);
	}

	/**
	 * NfcSettingDialog その他用
	 * @param ctx
	 * @param handler
	 * @param tagType タグ種別
	 * @param id
	 * @param title
	 */
	public NfcSettingDialog(Context ctx, Handler handler, String tagType, String id, String title) {
		mContext = ctx;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHandler = handler;
		mTagType = tagType;
		mId = id;
		mDialogType = 0;
		mTitle = title;
	}

	/**
	 * NfcSettingDialog Radio用
	 * @param ctx
	 * @param handler
	 * @param id
	 * @param title
	 * @param serviceName
	 * @param playbackType
	 */
	public NfcSettingDialog(Context ctx, Handler handler, String id, String title, String serviceName, String playbackType) {
		mContext = ctx;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHandler = handler;
		mTagType = "radio";
		mId = id;
		mDialogType = 0;
		mTitle = title;
		mServiceName = serviceName;
		mPlaybackType = playbackType;
	}

	public void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View customTitle = mInflater.inflate(R.layout.context_title, null);
		String title = mContext.getString(R.string.MBAPID_WRITENFCPLAYCONTXT_TITLE);
		ViewFlipper flipper = (ViewFlipper) customTitle.findViewById(R.id.flipperTitle);
		MarqueeView dialogTitle = (MarqueeView) customTitle.findViewById(R.id.menu_title);
		Common.startMarquee(mContext, mHandler, dialogTitle, title, flipper);
		builder.setCustomTitle(customTitle);

		// Both buttons get null listeners here; the positive one is rewired after show().
		builder.setPositiveButton(R.string.MBAPID_WRITENFCPLAYCONTXT_BTN2, null);
		builder.setNegativeButton(R.string.MBAPID_WRITENFCPLAYCONTXT_BTN1, null);

		new View(mContext);
		mNfcSettingView = new NfcSettingView(mContext, mHandler, mTitle, mDialogType);
		View view = mNfcSettingView.getView();
		builder.setView(view);

		mDialog = builder.create();
		mDialog.setCanceledOnTouchOutside(false);
		//ユーザによるダイアログの削除を無効化
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aEvent) {
				if (aKeyCode == KeyEvent.KEYCODE_BACK) {
				    return true;
				}
				return false;
			}
		});
		mDialog.show();

		// However the dialog closes, the view's long-press volume thread and its sleep lookup task
		// are stopped.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (mNfcSettingView != null) {
					mNfcSettingView.stop();
				}
			}
		});

		// The button only exists once the dialog is shown, and a listener set directly on it
		// replaces the builder's, so tapping it does not dismiss the dialog; the dialog stays open
		// until a successful write closes it.
		Button button = (Button)mDialog.findViewById(android.R.id.button1);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				write();
			}
		});
	}

	private void write() {
		// When NFC is off nothing is written, and the user is offered the system NFC settings
		// instead.
		boolean isNfcEnable = Common.isNfcState(mContext);
		if (! isNfcEnable) {
			showNfcDialog();
		} else {
			String tag = "";
			if (mDialogType == 0) {
				tag = "type" + "=" + mTagType;
				// Values are percent-encoded, so an '&' or '=' in them does not split the tag.
				tag = tag+"&"+ "id"+"="+Uri.encode(mId);

				if ("radio".equals(mTagType)) {
					tag = tag+"&"+ "serviceName"+"="+Uri.encode(mServiceName);
					tag = tag+"&"+ "playbackType"+"="+Uri.encode(mPlaybackType);
				}
				tag = setVolumeAndSleep(tag);
			} else if (mDialogType == 1) {
				// Example: power on with sleep 30 and volume 20 gives
				// "type=pow&val=1&sleep=30&vol=20", while power off gives just "type=pow&val=0",
				// since volume and sleep only follow an on value.
				int power = mNfcSettingView.getPowerValue();
				tag = "type" + "=" + mTagType + "&" + "val" + "=" + power;
				if (power == 1) {
					tag = setVolumeAndSleep(tag);
				}
			}
			// The tag stays empty only when mDialogType is neither 0 nor 1, and then no activity
			// is started.
			if (! tag.isEmpty() ) {
				Intent intent = new Intent(mContext, NfcWriteActivity.class);
				intent.putExtra("key_nfc_tag", tag);
				mContext.startActivity(intent);
				Common.getInstance().setNfcDialog(mDialog);
			}
		}
	}

	private String setVolumeAndSleep(String tag) {
		// Sleep設定
		int sleep = mNfcSettingView.getSleepValue();
		// -2 is what the view returns when the sleep box is unchecked or no sleep list was loaded.
		if (sleep != -2) {	// チェックボックスのチェックが入っていない場合は何もしない
			tag = tag+"&"+ "sleep"+"="+sleep;
		}
		// Volume設定
		int volume = mNfcSettingView.getVolumeValue();
		// The view returns -1 when the volume box is unchecked, so only a checked value in the
		// seek bar's 0–74 range is appended.
		if (0 <= volume && volume <= 74) {
			tag = tag+"&"+ "vol" +"="+volume;
		}
		return tag;
	}

	private void showNfcDialog() {
		// The positive button opens the NFC settings screen; the other button only closes the
		// prompt.
		Common.showConfirmDialog(mContext, R.string.MBAPID_NFCENABLECONF_MSG, R.string.MBAPID_NFCENABLECONF_BTN2, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Common.showNfcSettingApp(mContext);
			}
		}, R.string.MBAPID_NFCENABLECONF_BTN1, null);
	}
}
