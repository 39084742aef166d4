/*
 * Shows a dialog built from the progressbar_horizontal layout, with an optional message string
 * resource, that cannot be dismissed by touching outside or pressing back. The two-argument
 * constructor supplies the context and message up front. With the empty constructor,
 * onCreateDialog takes the context from the hosting activity and shows no message.
 */
package com.draratro.ANAP.functions.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.draratro.HAP.HDDAudioRemote.R;

public class HorizontalDialog extends DialogFragment {
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    /**
     * -1 means no message is set and the layout's own text stays.
     */
    private int mMsgId = -1;

    /**
     * This empty constructor leaves mContext and mInflater null. onCreateDialog then takes
     * them from the hosting activity.
     */
    public HorizontalDialog() {
        ;
    }

    public HorizontalDialog(Context context, int msgId) {
        mContext = context;
        mMsgId = msgId;
        // The context must be non-null here, since it is used straight away.
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // プログレスダイアログを生成して返す
        if (mContext == null) {
            mContext = getActivity();
            mInflater = LayoutInflater.from(mContext);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Inflated with no parent, so the builder's setView attaches it.
        View view = mInflater.inflate(R.layout.progressbar_horizontal, null);
        if (mMsgId != -1) {
            TextView tv = (TextView)view.findViewById(R.id.message);
            tv.setText(mMsgId);
        }

        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returns true for every event with the back key code, so back presses are
                // consumed and never close the dialog; other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        return dialog;
    }
}
