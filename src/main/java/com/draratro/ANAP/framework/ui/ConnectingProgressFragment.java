/*
 * Shows a full-screen, untitled, transparent modal dialog built from the connecting_processing
 * layout, with an optional text line. By default that text is the connecting string resource
 * filled in with the name held by CommonPreference. onCreateDialog reads the message and its
 * visibility once, so callers set them before the dialog is created. Back key events are consumed
 * and passed to an optional listener, and touches outside are ignored, so the dialog stays up
 * until code dismisses it.
 */
package com.draratro.ANAP.framework.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.HAP.HDDAudioRemote.R;

public class ConnectingProgressFragment extends DialogFragment {
    private Context mContext;
    private Dialog mDialog;
    private String mMessage;
    /**
     * Defaults to true; only the two-argument constructor and setVisibleText change it.
     */
    private boolean mIsVisibleMessage = true;

    private OnBackKeyListener mListener;

    /**
     * Leaves mMessage null, so a text line is shown only if setMessage supplies one.
     */
    public ConnectingProgressFragment() {
        if (getActivity() != null) {
            mContext = getActivity();
        }
    }

    public ConnectingProgressFragment(Context context) {
        mContext = context;
        // String.format inserts the stored name into the placeholder of the resource string.
        mMessage = String.format(context.getString(R.string.MBAPID_CONNECTING_MSG),
                CommonPreference.getInstance().getAnapName(mContext));
    }

    public ConnectingProgressFragment(Context context, boolean isVisibleMessage) {
        mContext = context;
        mIsVisibleMessage = isVisibleMessage;
        mMessage = String.format(context.getString(R.string.MBAPID_CONNECTING_MSG), CommonPreference
                .getInstance().getAnapName(mContext));
    }

    /**
     * Read only in onCreateDialog, so a call after the dialog exists does not change the view
     * already shown.
     */
    public void setVisibleText(boolean isVisible) {
        mIsVisibleMessage = isVisible;
    }

    /**
     * Same timing as setVisibleText: it must come before onCreateDialog to take effect.
     */
    public void setMessage(String msg) {
        mMessage = msg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new Dialog(getActivity(), R.style.Theme_FadeDialog);
        // The platform requires requestFeature before setContentView, so this call must stay above
        // the layout call.
        mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        mDialog.setContentView(R.layout.connecting_processing);

        // The TextView is hidden with GONE rather than INVISIBLE, so the layout reclaims its space
        // when there is no message.
        TextView text = (TextView) mDialog.findViewById(R.id.connecting_deveice_name);
        if (mIsVisibleMessage) {
            text.setVisibility(View.VISIBLE);
            text.setText(mMessage);
        } else {
            text.setVisibility(View.GONE);
        }
        // The transparent background and MATCH_PARENT size let the layout cover the whole activity
        // with no frame of its own.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean returnValue = false;

                // onKey is called for both the down and the up event, so one Back press reaches
                // the listener twice; returning true stops the default cancel.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (mListener != null) {
                            mListener.onBackKey(dialog, keyCode, event);
                        }
                        returnValue = true;
                        break;
                }

                return returnValue;
            }
        });

        return mDialog;
    }

    public interface OnBackKeyListener {
        void onBackKey(DialogInterface dialog, int keyCode, KeyEvent event);
    }

    public void setOnBackKey(OnBackKeyListener mLstener) {
        this.mListener = mLstener;
    }

    /**
     * Returns the instance made by onCreateDialog, or null before that method has run.
     */
    @Override
    public Dialog getDialog() {
        return mDialog;
    }
}
