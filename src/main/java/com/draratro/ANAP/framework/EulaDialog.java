/*
 * Builds a modal EULA alert dialog whose body is a WebView showing a bundled HTML page, chosen by
 * the user's first preferred locale. The constructor only stores the accept and decline click
 * listeners. Each getDialog call builds a new AlertDialog with those listeners on its two buttons,
 * and the caller must show it. Outside touches and the back key are both disabled, so the dialog
 * closes only through a button.
 */
package com.draratro.ANAP.framework;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.LocaleList;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.draratro.HAP.HDDAudioRemote.R;

import java.util.Locale;

public class EulaDialog extends Dialog {
	private DialogInterface.OnClickListener mPositiveListener;
	private DialogInterface.OnClickListener mNegativeListener;

    public EulaDialog(Context context, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        super(context);
        mPositiveListener = positiveListener;
        mNegativeListener = negativeListener;
    }

    public AlertDialog getDialog(Context context) {
        return createAlertDialog(context);
    }

    private AlertDialog createAlertDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        WebView webView = new WebView(context);
        webView.getSettings().setBuiltInZoomControls(true);
        // Get the locale
        Locale locale = LocaleList.getDefault().get(0);
        builder.setTitle(R.string.MBAPID_EULA_TITLE);
        // Load the EULA file depending on the locale
        if (locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE)) {
            webView.loadUrl("file:///android_asset/eula/eula-JP.html");
        } else if (locale.equals(Locale.GERMAN) || locale.equals(Locale.GERMANY)) {
            webView.loadUrl("file:///android_asset/eula/eula-DE.html");
        } else if (locale.getCountry().equals("ES")) {
            webView.loadUrl("file:///android_asset/eula/eula-ES.html");
        } else if (locale.equals(Locale.FRANCE) || locale.equals(Locale.FRENCH)) {
            webView.loadUrl("file:///android_asset/eula/eula-FR.html");
        } else if(locale.equals(Locale.CANADA) || locale.equals(Locale.CANADA_FRENCH)) {
            webView.loadUrl("file:///android_asset/eula/eula-en_CA.html");
        } else if(locale.equals(Locale.US)) {
            webView.loadUrl("file:///android_asset/eula/eula-US.html");
        } else if(locale.toString().contains(Locale.CHINA.toString())) {
            webView.loadUrl("file:///android_asset/eula/eula-zh-rCN.html");
        } else {
            webView.loadUrl("file:///android_asset/eula/eula-EN.html");
        }
        builder.setView(webView);
        builder.setPositiveButton(R.string.MBAPID_EULA_BTN1, mPositiveListener);
        builder.setNegativeButton(R.string.MBAPID_EULA_BTN2, mNegativeListener);
        AlertDialog dialog = builder.create();
        // Together with the key listener below, this leaves the two buttons as the only way to
        // close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the event so the dialog is not cancelled; every other
                // key returns false and gets default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK){
                    // Block back key
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }
}
