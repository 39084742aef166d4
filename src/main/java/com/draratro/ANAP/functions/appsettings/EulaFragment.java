/*
 * Shows a localized EULA page in a WebView. Building the view sets the title, wires the back
 * button and starts a background task. The task picks an HTML asset from the first entry of the
 * default locale list, and onPostExecute loads it on the main thread. onDestroy cancels the task
 * if it is still running, and going back hides the WebView before the base class navigates.
 */
package com.draratro.ANAP.functions.appsettings;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.functions.LauncherActivity;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.Locale;

import jp.co.draratro.lfx.anap.entity.Common;

public class EulaFragment extends FunctionFragment {

    private WebView mEulaWebView = null;

    private ImageView mBackButton = null;

    /**
     * Kept so onDestroy can cancel it, and cleared there.
     */
    private ShowEulaTask mTask = null;

    @Override
    protected void onInitialCreateView(View v, Bundle savedInstanceState) {
        super.onInitialCreateView(v, savedInstanceState);
        initView(v);
        if (getActivity() instanceof LauncherActivity) {
            ((LauncherActivity) getActivity()).setCurrentFragment(this);
        }
    }

    private void initView(View v) {
        ((TextView) v.findViewById(R.id.title))
                .setText(R.string.MBAPID_APPSTGEULA_TITLE2);

        mBackButton = (ImageView) v.findViewById(R.id.backButton);
        if (mBackButton != null) {
            mBackButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        mEulaWebView = (WebView) v.findViewById(R.id.eulaWebView);
        mEulaWebView.getSettings().setBuiltInZoomControls(true);

        mTask = new ShowEulaTask();
        // Started on each initial view creation. mEulaWebView is looked up first because
        // onPostExecute uses it.
        mTask.execute((Void) null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            mTask.cancel(true);
        }
        mTask = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_eula_fragment;
    }

    @Override
    public boolean onBackPressed() {
        if (mEulaWebView != null) {
            // Hidden before delegating, so the page is not shown while the base class handles the
            // back press.
            mEulaWebView.setVisibility(WebView.GONE);
        }

        return super.onBackPressed();
    }

    /**
     * @file path
     * @Async handling
     */
    private class ShowEulaTask extends AsyncTask<Void, Void, Void> {

        String filePath = "";

        @Override
        protected Void doInBackground(Void... arg0) {
            // Setting the id of the display for the country

            Locale currentLocale = LocaleList.getDefault().get(0);
            // Checks run in order, and Locale.equals is exact. Spanish is chosen by the country
            // "ES" here, so es_ES gets the Spanish page and es_MX gets the generic one. fr_CA
            // matches CANADA_FRENCH and gets the Canadian page, while en_GB falls through to the
            // generic page.
            if (currentLocale.equals(Locale.JAPAN)
                    || currentLocale.equals(Locale.JAPANESE)) {
                // Japanese
                filePath = "file:///android_asset/eula/eula-JP.html";
            } else if (currentLocale.equals(Locale.GERMAN)
                    || currentLocale.equals(Locale.GERMANY)) {
                // German
                filePath = "file:///android_asset/eula/eula-DE.html";
            } else if (currentLocale.getCountry().equals("ES")) {
                // Spanish
                filePath = "file:///android_asset/eula/eula-ES.html";
            } else if (currentLocale.equals(Locale.FRANCE)
                    || currentLocale.equals(Locale.FRENCH)) {
                // French
                filePath = "file:///android_asset/eula/eula-FR.html";
            } else if (currentLocale.equals(Locale.CANADA)
                    || currentLocale.equals(Locale.CANADA_FRENCH)) {
                // Canada
                filePath = "file:///android_asset/eula/eula-en_CA.html";
            } else if (currentLocale.equals(Locale.US)) {
                // US
                filePath = "file:///android_asset/eula/eula-US.html";
            } else if (currentLocale.toString().contains(Locale.CHINA.toString())) {
                // Chinese
                filePath = "file:///android_asset/eula/eula-zh-rCN.html";
            } else {
                filePath = "file:///android_asset/eula/eula-EN.html";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Common.exclusiveFunction();
            // Runs on the main thread after doInBackground, and is skipped if the task was
            // cancelled.
            mEulaWebView.loadUrl(filePath);

        }
    }
}
