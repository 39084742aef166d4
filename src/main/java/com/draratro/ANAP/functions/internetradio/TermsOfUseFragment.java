/*
 * Shows a service's terms of use inside a fragment, choosing the content by the service name
 * string given to the constructor. initView, run from onInitialCreateView, fills in the title,
 * breadcrumb and logo. For "spotify_connect" it then shows a static panel with two tap targets;
 * otherwise it hides the WebView and starts ShowTermsOfUseTask. That task downloads the text from
 * mUrl off the main thread for "radiko", or reads a locale-specific HTML asset for "tunein" back
 * on the main thread, and reveals the WebView when done. mView, mWebView and mContext are shared
 * between view setup and the task, so the task may only start after initView has assigned them.
 */
package com.draratro.ANAP.functions.internetradio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.functions.LauncherActivity;
import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.HAP.HDDAudioRemote.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Locale;

import jp.co.draratro.lfx.anap.entity.Common;

/**
 * Fragment to show Terms of use
 * 
 */
public class TermsOfUseFragment extends FunctionFragment {

    /** Spotify Connect information page */
    private static String   SPOTIFY_CONNECT_URL = "https://spotify.com/connect";

    /**
     * Used only to open the bundled HTML assets and to launch the app through
     * InternetRadioServiceFragment.openSpotifyApp; it is null when the fragment is built through
     * the no-argument constructor.
     */
    private Context         mContext;

    /** Webview object to display agreement message */
    private WebView         mWebView;
    /**
     * Root view kept by initView so the background task can toggle the progress indicator from
     * onPreExecute and onPostExecute.
     */
    private View            mView;

    /** Show Terms of use task processed in background */
    private ShowTermsOfUseTask mTask;

    /** Title */
    private String          mTitle    = "";

    /** Breadcrumb */
    private String          mBreadCrumb = "";

    /** Current InternetRadioServiceFragment Service name */
    private String          mServiceName = "";

    /** Server address for downloading the agreement message */
    private String          mUrl = "";

    /** ShowTermsOfUseTask class */
    private class ShowTermsOfUseTask extends AsyncTask<Void, Void, Void> {
        /**
         * Filled by doInBackground only for the radiko service and read in onPostExecute; it stays
         * empty if the download fails or yields no stream, which leads to the network-error toast.
         */
        String agreement = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the download starts; onPostExecute hides the same
            // indicator.
            mView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Only radiko text is fetched off the main thread; the tunein text comes from local
            // assets in onPostExecute, and other service names load nothing.
            if ("radiko".equals(mServiceName)) {
                StringBuilder sb = new StringBuilder();
                try {
                    URL url = new URL(mUrl);
                    // getContent returns whatever object the URL's content handler produces; only
                    // an InputStream result is read, and any other type leaves the text empty.
                    Object o = url.getContent();

                    if (o instanceof InputStream) {
                        InputStream is = (InputStream)o;
                        BufferedReader bf;
                        // Decodes as UTF-8 to match the encoding later passed to
                        // loadDataWithBaseURL.
                        bf = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                        String line;
                        while ((line = bf.readLine()) != null) {
                            sb.append(line);
                            // readLine strips line terminators, so a <br> is appended after each
                            // line to keep the breaks when the text is rendered as HTML; lines "A"
                            // and "B" become "A<br>B<br>".
                            sb.append("<br>");
                        }
                    }
                } catch (Exception e) {
                    // Any failure, such as a malformed URL or an I/O error, is only logged; lines
                    // read before the failure are still used as the agreement.
                    DevLog.e(e.toString());
                } 
                agreement = sb.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mView.findViewById(R.id.progress).setVisibility(View.GONE);

            Common.exclusiveFunction();

            // The user's first preferred locale decides which tunein asset is loaded.
            Locale locale = LocaleList.getDefault().get(0);

            if ("radiko".equals(mServiceName)) {
                // An empty result covers both a failed download and an empty page; the WebView is
                // still made visible below, just without content.
                if (agreement != null && agreement.length() > 0) {
                    // A null base URL loads the text as in-memory HTML, decoded as UTF-8.
                    mWebView.loadDataWithBaseURL(null, agreement, "text/html", "UTF-8", null);
                } else {
                    ToastUtil.showToast(getActivity(),
                            getString(R.string.MBAPID_NETWORKERR_MSG), Toast.LENGTH_SHORT);
                }
            } else if ("tunein".equals(mServiceName)) {
                // English is the fallback when no branch below matches. Japanese, German and
                // French match exact locales, so de_AT keeps the English file, while Spanish is
                // matched by country only: ca_ES picks the ES file and es_MX stays English.
                String filePath = "tunein_eula-EN.html";
                if (locale.equals(Locale.JAPAN)
                    || locale.equals(Locale.JAPANESE)) {
                    filePath = "tunein_eula-JP.html";
                }
                else if (locale.equals(Locale.GERMAN)
                    || locale.equals(Locale.GERMANY)) {
                    filePath = "tunein_eula-DE.html";
                }
                else if (locale.getCountry().equals("ES")) {
                    filePath = "tunein_eula-ES.html";
                }
                else if (locale.equals(Locale.FRANCE)
                    || locale.equals(Locale.FRENCH)
                    || locale.equals(Locale.CANADA_FRENCH)) {
                    filePath = "tunein_eula-FR.html";
                }
                else if (locale.toString().contains(Locale.CHINA.toString())) {
                    filePath = "tunein_eula-zh-rCN.html";
                }
                try {
                    InputStream is = mContext.getAssets().open("tunein/" + filePath);
                    // available() is taken as the whole asset length, and the bytes are decoded
                    // with the platform default charset.
                    int length = is.available();
                    byte[] buffer = new byte[length];
                    is.read(buffer);
                    String str = new String(buffer);
                    DevLog.i("filePath = " + filePath + " str = " + str);
                    // Passing Base64 text together with the "base64" encoding lets loadData take
                    // the HTML unchanged, so characters such as # or % in the asset are not read
                    // as URL syntax.
                    String webdata  = Base64.encodeToString(str.getBytes(), Base64.NO_PADDING);
                    mWebView.loadData(webdata, "text/html", "base64");

                } catch (IOException e) {
                }
            }
            // Reached on every service path, so the WebView hidden in initView becomes visible
            // even when nothing was loaded.
            mWebView.setVisibility(View.VISIBLE);
        }
    };


    /**
     * Constructor
     */
    public TermsOfUseFragment() {
        // With this constructor the service name, title, breadcrumb and URL stay empty and
        // mContext stays null, so initView shows no logo and the task loads nothing.
        super();
    }

    /**
     * Constructor
     * @param context   Context
     * @param breadcrumb    breadcrumb text
     * @param title     title
     * @param serviceName   service name
     * @param url       url
     */
    public TermsOfUseFragment(Context context, String breadcrumb, String title, String serviceName, String url) {
        // None of these values go into the fragment arguments; they exist only on this instance.
        super();
        mContext = context;
        mBreadCrumb = breadcrumb;
        mTitle = title;
        mServiceName = serviceName;
        mUrl = url;
    }

    /**
     * @return service name
     */
    public String getServiceName() {
        return mServiceName;
    }

    @Override
    protected void onInitialCreateView(View view, Bundle savedInstanceState) {
        super.onInitialCreateView(view, savedInstanceState);
        
        // Must run first: it assigns mView and mWebView and then starts the task that uses them.
        initView(view);

        // Registers this fragment as current only when hosted by LauncherActivity; any other host
        // is left untouched.
        if (getActivity() instanceof LauncherActivity) {
            ((LauncherActivity)getActivity()).setCurrentFragment(this);
        }
    }

    /** Back button */
    private ImageView mBackButton;

    /**
     * Initialize view objects
     * 
     * @param view
     *            View object
     */
    private void initView(View view) {
        // Stored first because ShowTermsOfUseTask, started at the end of this method, reads it.
        mView = view;

        TextView textView = (TextView) view.findViewById(R.id.title);
        textView.setText(mTitle);

        textView = (TextView) view.findViewById(R.id.breadCrumb);
        textView.setText(mBreadCrumb);

        // back button
        mBackButton = (ImageView) view.findViewById(R.id.backButton);
        // The listener is attached only when the layout actually contains a back button.
        if (mBackButton != null) {
            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through this fragment's onBackPressed, which hides the WebView before
                    // delegating.
                    onBackPressed();
                }
            });
        }

        ImageView thumbnail = (ImageView) view.findViewById(R.id.ivThumbnail);
        // Only radiko and tunein show a logo in the thumbnail; spotify_connect uses its own logo
        // view and hides the title extras, and any other name hides the thumbnail.
        if ("radiko".equals(mServiceName)) {
            thumbnail.setVisibility(View.VISIBLE);
            thumbnail.setImageResource(ImgID.RADIKO_LOGO);

        } else if ("tunein".equals(mServiceName)) {
            thumbnail.setVisibility(View.VISIBLE);
            thumbnail.setImageResource(ImgID.TUNEIN_LOGO);

        } else if ("spotify_connect".equals(mServiceName)) {
            thumbnail.setVisibility(View.GONE);
            view.findViewById(R.id.ivSpotifyLogo).setVisibility(View.VISIBLE);
            view.findViewById(R.id.titleMargin).setVisibility(View.GONE);
            view.findViewById(R.id.titleInfo).setVisibility(View.GONE);

        } else {
            thumbnail.setVisibility(View.GONE);

        }

        // WebView for the agreement message
        mWebView = (WebView) view.findViewById(R.id.webView);
        // spotify_connect shows a static scrollable panel instead of the WebView and never starts
        // the task, so mTask stays null for it.
        if ("spotify_connect".equals(mServiceName)) {
            mWebView.setVisibility(View.GONE);
            view.findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
            View txt = view.findViewById(R.id.txtOpenSpotifyApp);
            txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InternetRadioServiceFragment.openSpotifyApp(mContext);
               }
            });

            final TextView txtLearnMore = (TextView) view.findViewById(R.id.txtLearnMore);
            // OR-ing keeps the existing paint flags and only adds the underline.
            txtLearnMore.setPaintFlags(txtLearnMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            txtLearnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(SPOTIFY_CONNECT_URL);
                    Intent intent_spotify = new Intent(Intent.ACTION_VIEW, uri);
                    // Opens the info URL in whatever app handles ACTION_VIEW for it.
                    startActivity(intent_spotify);
                }
            });
            txtLearnMore.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Down and move show the pressed colour; up, cancel and every other action
                    // restore the normal colour.
                    switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        txtLearnMore.setTextColor(getResources().getColor(R.color.spotify_green_pressed));
                        break;
                    default:
                        txtLearnMore.setTextColor(getResources().getColor(R.color.spotify_green));
                        break;
                    }
                    // Returning false leaves the event unconsumed, so the click listener above
                    // still fires.
                    return false;
                }
            });
        } else {
            // Hidden until onPostExecute has loaded the content, so no empty page shows while the
            // progress indicator runs.
            mWebView.setVisibility(View.GONE);

            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.setVerticalScrollbarOverlay(true);

            if ("radiko".equals(mServiceName)) {
                // Returning false makes links in the downloaded text load inside this WebView
                // instead of being handed to another app.
                mWebView.setWebViewClient(new WebViewClient() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return false;
                    }
                });
            }
            // load Terms of use in background
            mTask = new ShowTermsOfUseTask();
            // Started last, after mView and mWebView are assigned, because its callbacks use both.
            mTask.execute((Void) null);
        }
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only a task in RUNNING state is cancelled; cancel(true) may interrupt the download, and
        // a cancelled AsyncTask skips onPostExecute.
        if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            mTask.cancel(true);
        }
        mTask = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.internet_radio_terms_of_use;
    }

    @Override
    public boolean onBackPressed() {
        // mWebView is null if the view was never created.
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
        }
        return super.onBackPressed();
    }
}
