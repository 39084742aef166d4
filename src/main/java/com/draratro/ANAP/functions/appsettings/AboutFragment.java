/*
 * Shows a localized About page in a WebView. Building the view sets the title, wires the back
 * button and starts a background task. The task picks an HTML asset from the first entry of the
 * default locale list, and onPostExecute loads that asset on the main thread. While Common reports
 * the unsupported-feature mode, repeated taps on the title count down by toast, and the tenth tap
 * asks the hosting activity to turn that mode off. onDestroy cancels the task if it is still
 * running, and going back hides the WebView before the base class handles navigation.
 */
package com.draratro.ANAP.functions.appsettings;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.functions.LauncherActivity;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.Locale;

import jp.co.draratro.lfx.anap.entity.Common;

public class AboutFragment extends FunctionFragment {

    private WebView mAboutWebView = null;

    private ImageView mBackButton = null;

    private ShowAboutTask mTask = null;

    String mDataEn = "     <html lang=\"es\"><head>";

    /**
     * Counts taps on the title for this fragment instance, so a new About screen starts again at
     * zero.
     */
    private int mReleaseUnsupportedCount = 0;

    private static int RELEASE_UNSUPPORTED_COUNT = 10;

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
                .setText(R.string.MBAPID_APPSTGABOUT_TITLE2);

        ((TextView) v.findViewById(R.id.title))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (Common.isUnsupportedFeature()) {
                            mReleaseUnsupportedCount++;
                            // With a threshold of 10 this holds from the seventh tap on, so taps
                            // 7, 8, 9 and 10 show "3", "2", "1" and "0".
                            if (RELEASE_UNSUPPORTED_COUNT - 4 < mReleaseUnsupportedCount) {
                                String msg = String.valueOf(RELEASE_UNSUPPORTED_COUNT
                                        - mReleaseUnsupportedCount);
                                ToastUtil.showToast(getActivity(), msg, Toast.LENGTH_LONG);
                            }
                            // Only the tap that reaches the threshold exactly sends the release
                            // message and the request to the activity.
                            if (RELEASE_UNSUPPORTED_COUNT == mReleaseUnsupportedCount) {
                                ToastUtil.showToast(getActivity(),
                                        R.string.MBAPID_RELEASE_UNSUPPORTED_FEATURE,
                                        Toast.LENGTH_LONG);
                                // A host that is not a CommonFragmentActivity only gets the toast,
                                // and the mode stays as it is.
                                if (getActivity() instanceof CommonFragmentActivity) {
                                    ((CommonFragmentActivity) getActivity())
                                            .setUnsupportedFeature(false);
                                }
                            }
                        }
                    }
                });

        mBackButton = (ImageView) v.findViewById(R.id.backButton);
        if (mBackButton != null) {
            mBackButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        mAboutWebView = (WebView) v.findViewById(R.id.aboutWebView);
        mAboutWebView.getSettings().setBuiltInZoomControls(true);

        // The task starts on each initial view creation and uses mAboutWebView in onPostExecute,
        // so the WebView must be looked up first.
        mTask = new ShowAboutTask();
        mTask.execute((Void) null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onPostExecute from touching the WebView after the fragment is gone,
        // because AsyncTask calls onCancelled instead for a cancelled task.
        if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            mTask.cancel(true);
        }
        mTask = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_about_fragment;
    }

    @Override
    public boolean onBackPressed() {
        if (mAboutWebView != null) {
            // The page is hidden before the base class handles the back press, so it does not stay
            // on screen during navigation.
            mAboutWebView.setVisibility(WebView.GONE);
        }

        return super.onBackPressed();
    }

    /**
     * @file path
     * @Async handling
     */
    private class ShowAboutTask extends AsyncTask<Void, Void, Void> {

        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background step finishes.
         */
        String filePath = "";

        @Override
        protected Void doInBackground(Void... arg0) {
            // Setting the id of the display for the country

            Locale currentLocale = LocaleList.getDefault().get(0);
            // Checks run in order, and Locale.equals compares language, country and variant
            // exactly. So ja_JP and plain ja both match here, es_MX gets Spanish through the
            // language test, fr_BE matches none of the French constants and falls to English, and
            // zh_CN_#Hans contains "zh_CN" and gets Chinese.
            if (currentLocale.equals(Locale.JAPAN)
                    || currentLocale.equals(Locale.JAPANESE)) {
                // Japanese
                filePath = "file:///android_asset/about/about-JP.html";
            } else if (currentLocale.equals(Locale.GERMAN)
                    || currentLocale.equals(Locale.GERMANY)) {
                // German
                filePath = "file:///android_asset/about/about-DE.html";
            } else if (currentLocale.getLanguage().equals("es")) {
                // Spanish
                filePath = "file:///android_asset/about/about-ES.html";
            } else if (currentLocale.equals(Locale.FRANCE)
                    || currentLocale.equals(Locale.FRENCH)
                    || currentLocale.equals(Locale.CANADA_FRENCH)) {
                // French
                filePath = "file:///android_asset/about/about-FR.html";
            } else if (currentLocale.toString().contains(Locale.CHINA.toString())) {
                // Chinese
                filePath = "file:///android_asset/about/about-zh-rCN.html";
            } else {
                // Every locale not matched above, English ones included, uses the English page.
                filePath = "file:///android_asset/about/about-EN.html";
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Common.exclusiveFunction();
            // Runs on the main thread, where WebView calls have to be made.
            mAboutWebView.loadUrl(filePath);
        }

    }
}
