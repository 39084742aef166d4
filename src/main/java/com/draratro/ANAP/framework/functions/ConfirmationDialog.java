/*
 * Abstract two-button confirmation dialog; subclasses implement positiveEvent and negativeEvent,
 * which run when the matching button is tapped. Callers set the title, message, custom view,
 * button labels, which buttons appear and whether outside touches cancel, then call show(). show()
 * builds a fresh AlertDialog from those settings through createBuilder and keeps it for getDialog
 * and dismiss. Settings changed after show() only affect the next show().
 */
package com.draratro.ANAP.framework.functions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewFlipper;

import com.draratro.HAP.HDDAudioRemote.R;

import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.view.MarqueeView;

public abstract class ConfirmationDialog {
	public interface OnConfirmationDialogListener {
		public void onCancel();
		public void onAccept();
		public void onDismiss();
	}

	private Context mContext;
	/**
	 * Default labels; the three-argument constructor replaces either one only when given a
	 * positive resource id.
	 */
	private int mPositiveMsgId = R.string.MBAPID_DBSYNCCONF_BTN2;
	private int mNegativeMsgId = R.string.MBAPID_DBSYNCCONF_BTN1;
	protected boolean mIsEnableNegativeButton = true;
	protected boolean mIsEnablePositiveButton = true;
	private boolean mIsTouchOutside = false;
	private String mTitle;
	private String mMessage;
	private View mView;
	private AlertDialog mDialog;

	public ConfirmationDialog(Context context) {
		mContext = context;
	}

	public ConfirmationDialog(Context context, int positiveMsgId, int negativeMsgId) {
		mContext = context;
		// Zero or a negative id keeps the default label.
		if (positiveMsgId > 0)
			mPositiveMsgId = positiveMsgId;
		if (negativeMsgId > 0)
			mNegativeMsgId = negativeMsgId;
	}
	
	public void setOnConfimationListner(OnConfirmationDialogListener listner) {
		
	}
	
	public void setMessage(String message) {
		mMessage = message;
	}

	public void setMessageId(int resId) {
		mMessage = mContext.getString(resId);
	}
	
	public void setPositiveMessage(int positiveMessage) {
		mPositiveMsgId = positiveMessage;
	}

	public void setView(View view) {
		mView = view;
	}

	public void setEnablePositiveButton(boolean isEnable) {
		mIsEnablePositiveButton = isEnable; 
	}

	public void setEnableNegativeButton(boolean isEnable) {
		mIsEnableNegativeButton = isEnable; 
	}

	public void setTouchOutside(boolean isTouchOutside) {
		mIsTouchOutside = isTouchOutside;
	}

	public void show() {
		AlertDialog.Builder builder = createBuilder();
		mDialog = builder.create();
		mDialog.setCanceledOnTouchOutside(mIsTouchOutside);
		// When outside touches do not cancel, the back key is consumed too, so only a button or
		// dismiss() closes the dialog; with both buttons disabled only dismiss() can.
		if (! mIsTouchOutside) {
			mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});
		}
		// Gravity is set before show so the window opens centered.
		mDialog.getWindow().setGravity(Gravity.CENTER);
		mDialog.show();
	}

	/**
	 * Null until show() has run; after a repeated show() it is the latest dialog.
	 */
	public Dialog getDialog() {
		return mDialog;
	}

	
	/**
	 * Does nothing if show() never ran or the dialog is already hidden.
	 */
	public void dismiss() {
		if(mDialog != null &&  mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	
	public abstract void positiveEvent();
	public abstract void negativeEvent();

	/**
	 * Public so subclasses can add to the builder. Each part is added only when it has been set,
	 * so with nothing set the builder has no title, message or view.
	 */
	public AlertDialog.Builder createBuilder() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		if (mIsEnablePositiveButton) {
			builder.setPositiveButton(mPositiveMsgId, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					positiveEvent();
				}
			});
		}
		if (mIsEnableNegativeButton) {
			builder.setNegativeButton(mNegativeMsgId, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					negativeEvent();
				}
			});
		}
		if (mTitle != null) {
			// The title goes into an inflated custom header whose marquee view scrolls the text
			// via Common.startMarquee; the new Handler is bound to the calling thread's looper.
			View customTitle = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.context_title, null);
			ViewFlipper flipper = (ViewFlipper)customTitle.findViewById(R.id.flipperTitle);
			MarqueeView dialogTitle    = (MarqueeView) customTitle.findViewById(R.id.menu_title);
			Common.startMarquee(mContext, new Handler(), dialogTitle, mTitle, flipper);
			builder.setCustomTitle(customTitle);
		}
		if (mMessage != null) {
			builder.setMessage(mMessage);
		}
		if (mView != null) {
			builder.setView(mView);
		}
		return builder;
	}
	
	public void setTitle(String title) {
		mTitle = title;
	}

}
