/*
 * Builds an AlertDialog whose body is a single EditText and whose title is a custom marquee view.
 * The constructor applies the input type, single-line mode and the optional initial text. The
 * caller adds the buttons and, once the dialog is shown, reads the entered text through
 * getEditText.
 */
package com.draratro.ANAP.functions.common;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.draratro.HAP.HDDAudioRemote.R;

import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.view.MarqueeView;

/**
 * Custom edit-text dialog builder
 */
public class EditDialogBuilder extends AlertDialog.Builder {
    /**
     * The editor inflated in the constructor; getEditText returns it.
     */
    private EditText mEdit;

    /**
     * Constructor
     * @param context
     * @param initialData
     * @param title
     * @param inputType
     * @param isSingleLine
     * @param scrollHandler
     */
    public EditDialogBuilder(Context context, String initialData, String title,
            int inputType, boolean isSingleLine, Handler scrollHandler) {
        super(context);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // edit
        View v = inflater.inflate(R.layout.context_edit, null);
        mEdit = (EditText)v.findViewById(R.id.edit);
        mEdit.requestFocus();
        mEdit.setInputType(inputType);
        mEdit.setSingleLine(isSingleLine);

        if (initialData != null) {
            mEdit.setText(initialData);
            // Puts the cursor after the preset text, at 4 for "Rock", so typing adds to the end
            // rather than at the start.
            mEdit.setSelection(initialData.length());
        }

        // title
        View viewTitle = inflater.inflate(R.layout.context_title, null);
        ViewFlipper flipper = (ViewFlipper) viewTitle.findViewById(R.id.flipperTitle);
        MarqueeView tv = (MarqueeView) viewTitle.findViewById(R.id.menu_title);
        // The title text is not set directly but handed to Common.startMarquee, along with the
        // handler and the flipper from the title layout.
        Common.startMarquee(context, scrollHandler, tv, title, flipper);
        setCustomTitle(viewTitle);
        setView(v);
    }

    public EditText getEditText() {
        return mEdit;
    }

}
