/*
 * Startup screen that shows a splash panel, asks for EULA acceptance on first boot, then decides
 * between initial settings, a Wi-Fi prompt, or connecting to the device before opening the
 * launcher. Control runs onResume → startSplash → mSplashTask → onSplashFinished → EULA or
 * mProgressHandler → startInitialSetup → LaunhcerTask. The task's power-status result then picks
 * the launcher, the not-found dialog or the standby dialog, and the standby dialog can start
 * WaitTask. Background work posts UI steps back through mHandler. mIsOnSaveInstance is true
 * between onPause and onResume and blocks every dialog-fragment show and dismiss in that window,
 * and an application-wide flag keeps a second instance from doing any work.
 */
package com.draratro.ANAP.framework;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.draratro.ANAP.framework.functions.LauncherActivity;
import com.draratro.ANAP.framework.ui.ConnectingProgressFragment;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.appsettings.InitialSettingsActivity;
import com.draratro.ANAP.functions.common.ContextAdapter;
import com.draratro.ANAP.functions.common.WaitDialog;
import com.draratro.HAP.HDDAudioRemote.HDDAudioRemote;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.view.MarqueeView;

public class MainActivity extends FragmentActivity {
    private static final String LOG_TAG = MainActivity.class.getSimpleName();

    /**
     * Created while the activity is built on the main thread, so it runs posted Runnables on that
     * thread; worker threads and tasks use it for toasts and dialogs.
     */
    private Handler mHandler = new Handler();

    /**
    *  AlertDialog in DialogFragment
    */
    public class AnapNotFoundDialogFragment extends DialogFragment {

        /**
         * Kept so the overridden getDialog and isShowing report this AlertDialog rather than
         * whatever the fragment base class stores.
         */
        private AlertDialog mDialog;
        /**
         * Decides by the clicked row's text, not its index. The first button string opens initial
         * settings with the skip flag true, the second reruns the power-status task, and any other
         * row forces offline mode with demo off and opens the launcher. Every branch ends by
         * dismissing the dialog.
         */
        private AdapterView.OnItemClickListener mListner = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

                // Reads the same string array that filled the adapter, so position indexes the row
                // text the user saw.
                String[] menu = getResources().getStringArray(mMenuId);

                String item = menu[position];
                if (item.equals(getString(R.string.MBAPID_NOTFOUNDERR_BTN1))) {

                    startInitialSettingsActivity(true);

                } else if (item.equals(getString(R.string.MBAPID_NOTFOUNDERR_BTN2))) {

                    startLauncherTask();

                } else {

                    CommonPreference.getInstance().setOfflineMode(mContext, true);
                    CommonPreference.getInstance().setDemoMode(mContext, false);
                    showLauncherActivity();

                }

                AnapNotFoundDialogFragment.this.dismiss();

            }

        };

        /**
         * Field initializers read mContext, so this fragment can only be built after onCreate has
         * set it.
         */
        private String mTitle = mContext.getString(R.string.MBAPID_NOTFOUNDERR_MSG);
        private int mMenuId = R.array.anap_not_found_dialog_titles;

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The title is a custom view whose marquee text scrolls, instead of the plain
            // AlertDialog title.
            View customTitle = inflater.inflate(R.layout.context_title, null);
            ViewFlipper flipper = (ViewFlipper) customTitle
                    .findViewById(R.id.flipperTitle);
            MarqueeView dialogTitle = (MarqueeView) customTitle
                    .findViewById(R.id.menu_title);
            Common.startMarquee(mContext, mHandler, dialogTitle, mTitle, flipper);
            builder.setCustomTitle(customTitle);

            View view = inflater.inflate(R.layout.context_list, null);
            ListView list = (ListView) view.findViewById(R.id.list);
            list.setOnItemClickListener(mListner);

            // The resource array is copied into an ArrayList because ContextAdapter is built from
            // a list.
            String[] str = getResources().getStringArray(mMenuId);

            ArrayList<String> data = new ArrayList<String>();
            for (int i = 0; i < str.length; i++) {
                data.add(str[i]);
            }

            ContextAdapter adapter = new ContextAdapter(mContext, data);
            list.setAdapter(adapter);
            builder.setView(view);

            mDialog = builder.create();
            // Together with the key listener below, this leaves no way out except picking a row:
            // outside taps and Back are both ignored.
            mDialog.setCanceledOnTouchOutside(false);

            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                    // Returning true consumes Back, so it never reaches the dialog's default
                    // cancel.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }

                    return false;
                }
            });

            return mDialog;
        }

        /**
         * Callers check getDialog() before showing to avoid stacking a second copy, so this
         * returns the dialog built in onCreateDialog.
         */
        @Override
        public Dialog getDialog() {
            return mDialog;
        }

        public boolean isShowing() {
            return (mDialog != null) && mDialog.isShowing();
        }

        @Override
        public void show(final FragmentManager manager, final String tag) {
            // Showing commits a fragment transaction, which would throw once state has been saved;
            // the call is dropped instead.
            if (!mIsOnSaveInstance) {
                super.show(manager, tag);
            }
        }
    };
    private AnapNotFoundDialogFragment mAnapNotFoundDialog;

    /**
     * Shown when the device reports power status 0 or -2. The positive button asks the device to
     * power on, and the negative one clears offline and demo modes and goes straight to the
     * launcher.
     */
    private class NetworkStandbyErrorDialog extends DialogFragment {

        public NetworkStandbyErrorDialog() {
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(R.string.MBAPID_NWSTBYERR2_MSG);
            builder.setPositiveButton(R.string.MBAPID_NWSTBYERR2_BTN2,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // The wait task polls the power status while setPowerStatus
                            // runs on the thread below; if the power-on request itself fails,
                            // the wait task is cancelled so it cannot also report a
                            // result.
                            mWaitTask = new WaitTask();
                            mWaitTask.execute((Void) null);
                            // Captured locally so the worker thread cancels and clears exactly the
                            // task it started, even if mWaitTask is replaced meanwhile.
                            final WaitTask waitTask = mWaitTask;
                            Thread pThread = new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    // The power-on request runs on its own thread, so the dialog
                                    // click does not block the main thread.
                                    boolean isSuccess = CommonControl.setPowerStatus(mContext, Common.POWER_STATUS_POWERON);
                                    if (isSuccess) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtil.showToast(mContext,
                                                        R.string.MBAPID_POWERON_MSG,
                                                        Toast.LENGTH_SHORT);
                                            }
                                        });

                                    } else {
                                        // A failed request stops the polling task; a cancelled
                                        // AsyncTask skips onPostExecute, so only failPowerOn
                                        // reports the failure.
                                        waitTask.cancel(true);
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The field is cleared only if it still refers to
                                                // this task; a newer task started in between is left
                                                // alone.
                                                if (mWaitTask == waitTask) {
                                                    mWaitTask = null;
                                                }
                                            }
                                        });

                                        // Fail Power ON
                                        failPowerOn();
                                    }

                                }
                            });
                            pThread.start();
                        }
                    });

                    builder.setNegativeButton(R.string.MBAPID_NWSTBYERR2_BTN1,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            CommonPreference.getInstance().setOfflineMode(getApplicationContext(), false);
                            CommonPreference.getInstance().setDemoMode(getApplicationContext(), false);
                            showLauncherActivity();
                        }
                    });

                    Dialog dialog = builder.create();
                    // Same lock-down as the not-found dialog: no outside-tap or Back dismissal, so
                    // one of the two buttons must be chosen.
                    dialog.setCanceledOnTouchOutside(false);

                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                return true;
                            }

                            return false;
                        }
                    });

                    return dialog;
        }

        @Override
        public void show(FragmentManager manager, String tag) {
            // Guarded like the other fragments, because show after onSaveInstanceState would
            // throw.
            if (!mIsOnSaveInstance) {
                super.show(manager, tag);
            }
        }
    };
    private NetworkStandbyErrorDialog mNetworkStandbyErrorDialog;

    /**
     * Checks the device's power status in the background while a connecting dialog is shown, then
     * routes on the result in onPostExecute.
     */
    private class LaunhcerTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Number of status readings before giving up, with a five-second pause after each unusable
         * reading.
         */
        private static final int CHECK_COUNT = 3;

        @Override
        protected void onPreExecute() {
            // The connecting dialog is skipped after state save, but the background check still
            // runs.
            if (!mIsOnSaveInstance) {
                showConnectingDialog();
            }
        }

        @Override
        protected Integer doInBackground(final Void... parms) {
            int power;

            // -3 returns at once; -2, 0 and 1 clear offline mode and return. Any other value waits
            // 5 s and tries again. Three such readings in a row, for example -1, -1, -1, take
            // about 15 s and end in -3.
            for (int i = 0; i < CHECK_COUNT; i++) {
                // Check ANAP (Network Standby)
                power = CommonControl.getPowerStatus(mContext);

                switch (power) {
                case -3:
                    return power;
                case -2:
                case 0:
                case 1:
                    CommonPreference.getInstance().setOfflineMode(mContext, false);
                    return power;
                default:
                    try {
                        // cancel(true) interrupts this sleep; the interrupt is swallowed and the
                        // loop goes on, but a cancelled task never reaches onPostExecute.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                    }
                    break;
                }
            }

            return -3;
        }

        @Override
        protected void onPostExecute(final Integer result) {
            // doInBackground only returns 1, 0, -2 or -3. So 1 opens the launcher, 0 and -2 show
            // the standby dialog, and the middle branch is reached only by -3.
            if (!mIsOnSaveInstance) {
                closeDialogFragment(mConnectingProgressDialog);
                if (result == 1) {
                    // AV ON ANAP
                    if (!mIsConnected) {
                        // Demo mode is cleared only when initial settings did not already finish
                        // in demo mode.
                        CommonPreference.getInstance().setDemoMode(mContext, false);
                    }
                    CommonPreference.getInstance().setOfflineMode(mContext, false);
                    showLauncherActivity();

                } else if (result != 0 && result != -2) {
                    // AV ON ANAP dosen't respond
                    showAnapNotFoundDialog();

                } else {
                    // AV OFF ANAP
                    showNetworkStandbyErrorDialog();

                }
            }
        }

        /**
         * Reuses one fragment instance and shows it only when its dialog is absent or hidden, so
         * repeated results do not stack dialogs.
         */
        private void showNetworkStandbyErrorDialog() {
            if (!mIsOnSaveInstance) {
                if (mNetworkStandbyErrorDialog == null) {
                    mNetworkStandbyErrorDialog = new NetworkStandbyErrorDialog();
                }

                if (mNetworkStandbyErrorDialog.getDialog() == null
                        || !mNetworkStandbyErrorDialog.getDialog().isShowing()) {
                    mNetworkStandbyErrorDialog.show(getSupportFragmentManager(), "");
                }
            }
        }

    };
    private LaunhcerTask mLauncherTask;
    private WaitTask mWaitTask;
    private ConnectingProgressFragment mConnectingProgressDialog;
    private SplashPanel mSplashPanel;
    private Context mContext;
    private AlertDialog mGenerationDialog;
    /**
     * Identifies the InitialSettingsActivity result in onActivityResult.
     */
    private final int mRequestCode = 1;
    private EulaDialog mEulaDialog;
    /**
     * Set when the launcher start comes from the normal startup path, passed on as
     * LAUNCH_FROM_SPLASH, and reset in onPause.
     */
    private boolean mIsStartLauncherFromSplash = false;
    /**
     * Does no background work; it only defers onSplashFinished until after the current main-thread
     * work. An AsyncTask instance can execute once only, and startSplash sends resumes after a
     * pause down another path.
     */
    private AsyncTask<Void, Void, Void> mSplashTask = new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... arg0) {
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);

            onSplashFinished();
        }
    };
    /**
     * Set in onPause; on the next resume startSplash skips the splash and re-routes directly.
     */
    private boolean mIsInterrupted;
    /**
     * Becomes true only when initial settings return in demo mode, and then blocks
     * startInitialSetup and the extra-driven launcher start.
     */
    private boolean mIsConnected = false;
    /**
     * When true, showLauncherActivity skips generationCheck. It is set after initial settings and
     * when the user accepts a generation warning.
     */
    private boolean mIsSkipGeneration = false;
    private boolean mIsOnSaveInstance = false;
    /**
     * Marks an instance that finished in onCreate because another was already alive, so onDestroy
     * leaves the shared flag to that instance.
     */
    private boolean mIsNoWorkActivity = false;
    /**
     * The first message moves mProgress from 0 to 1 and re-sends itself after 1 s. Any message
     * seen at 1 or more does the routing: connect info plus Wi-Fi starts setup, connect info
     * without Wi-Fi shows the prompt, and no connect info opens initial settings. mProgress never
     * resets, so later messages route at once.
     */
    private Handler mProgressHandler = new Handler() {
        private int mProgress = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (isFinishing()) {
                // A finishing activity stops the chain here instead of opening more screens.
                mProgressHandler = null;
            } else if (mProgress >= 1) {
                CommonPreference.getInstance().setDemoMode(mContext, false);
                if (CommonPreference.getInstance().isExistConnectInfo(mContext)) {
                    if (Common.isWifiEnabled(mContext)) {
                        CommonPreference.getInstance().setOfflineMode(mContext, false);
                        startInitialSetup();
                    } else {
                        showTurnOnWifiDialog();
                    }
                } else {
                    startInitialSettingsActivity(false);
                }
            } else {
                this.mProgress++;
                mProgressHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };
    private Dialog mTurnOnWifiDialog;
    private ConnectedReceiver mReceiver;

    /**
     * Intent extra keys read in onNewIntent and onResume, and LAUNCH_FROM_SPLASH is written to the
     * launcher intent.
     */
    public static final String EXTRA_KILL_APP = "kill_app";
    public static final String EXTRA_START_LAUNCHER = "start_launcher";
    public static final String EXTRA_KILL_APP_AND_SHOW_ERROR = "kill_app_and_show_error";
    public static final String EXTRA_KILL_TO_PLAY_APP = "kill_to_play_app";
    public static final String LAUNCH_FROM_SPLASH = "launch_from_splash";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        DevLog.l(LOG_TAG, "Main onCreate");
        mContext = this;

        // super.onCreate must still run before finish, or the framework rejects the activity; the
        // duplicate then does nothing else.
        if (((HDDAudioRemote) getApplication()).isMainExisting()) {
            mIsNoWorkActivity = true;
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        if (Common.isTablet(mContext)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The theme is set before super.onCreate so the window is built with it.
        setTheme(com.actionbarsherlock.R.style.Theme_Sherlock);
        super.onCreate(savedInstanceState);
        // Activityの生死フラグを起動
        ((HDDAudioRemote) getApplication()).setMainExistence(true);
        // Remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Comes after requestWindowFeature, because window features cannot be requested once
        // content is set.
        setContentView(R.layout.main);

        mSplashPanel = (SplashPanel) findViewById(R.id.splash_panel);
        mSplashPanel.initialize(this);

        // The EULA dialog's accept and decline handlers are the PositiveListener and
        // NegativeListener classes near the end of the file.
        mEulaDialog = new EulaDialog(this, new PositiveListener(), new NegativeListener());
    }

    private void showTurnOnWifiDialog() {
        // Built lazily and reused, so repeated calls show the same dialog instead of creating new
        // ones.
        if (mTurnOnWifiDialog == null) {
            mTurnOnWifiDialog = turnOnWifiDialog();
        }

        if (mTurnOnWifiDialog == null || !mTurnOnWifiDialog.isShowing()) {
            mTurnOnWifiDialog.show();
        }
    }

    private Dialog turnOnWifiDialog() {
        final WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        AlertDialog.Builder builder  = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.MBAPID_WIFIOFFERR_MSG);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.MBAPID_WIFIOFFERR_BTN1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Turning Wi-Fi on is asynchronous, so a receiver watches Wi-Fi state
                        // changes and restarts the routing once the radio is enabled; onPause
                        // unregisters it.
                        wifi.setWifiEnabled(true);
                        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
                        mReceiver = new ConnectedReceiver();
                        mContext.registerReceiver(mReceiver, filter);
                    }
                }
            );

        builder.setNegativeButton(R.string.MBAPID_WIFIOFFERR_BTN2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Declining Wi-Fi continues in offline mode with demo mode off, straight to the
                // launcher.
                CommonPreference.getInstance().setOfflineMode(getApplicationContext(), true);
                CommonPreference.getInstance().setDemoMode(getApplicationContext(), false);
                showLauncherActivity();
            }
        });

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        // Back is not consumed here, but setCancelable(false) above already stops Back from
        // cancelling this dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });

        return dialog;
    }

    @Override
    public void onNewIntent(Intent intent) {
        DevLog.l(LOG_TAG, "onNewIntent");

        final Bundle extras = intent.getExtras();
        if (extras != null) {
            DevLog.d(LOG_TAG, "argument exists");

            // Sends the user to the store page and closes; mIsInterrupted is cleared so a later
            // resume is not treated as a return from pause.
            if (extras.getBoolean(EXTRA_KILL_TO_PLAY_APP)) {
                mIsInterrupted = false;
                DevLog.d(LOG_TAG, "finish application");
                Common.goToGooglePlay(mContext);
                finish();
                return;
            }
        }
        ((HDDAudioRemote) getApplication()).setMainExistence(true);
        super.onNewIntent(intent);
        // Replaces the intent returned by getIntent, so onResume acts on these extras rather than
        // the ones from the first launch.
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        DevLog.l(LOG_TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        DevLog.l(LOG_TAG, "onResume");
        super.onResume();

        // Fragment shows and dismisses are allowed again from here until the next onPause.
        mIsOnSaveInstance = false;

        final Intent intent = getIntent();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            // If launched by recent task, extras need be ignored
            // 最近使ったアプリで起動された場合はExtraは無視する
            intent.replaceExtras((Bundle) null);
        }
        final Bundle extras = intent.getExtras();

        if (extras != null) {
            DevLog.d(LOG_TAG, "argument exists");

            // The extras are checked in a fixed order: kill, kill with error, start launcher. Only
            // one acts per resume, and with none set the splash path runs.
            if (extras.getBoolean(EXTRA_KILL_APP)) {
                DevLog.d(LOG_TAG, "finish application");
                mIsInterrupted = false;
                finish();
                return;
            }

            if (extras.getBoolean(EXTRA_KILL_APP_AND_SHOW_ERROR)) {
                DevLog.d(LOG_TAG, "finish application show error");
                mIsInterrupted = false;
                String msg = getString(R.string.MBAPID_UNEXPECTEDERR_MSG)
                        + " (" + String.valueOf(263) + ")";
                ToastUtil.showToast(mContext, msg, Toast.LENGTH_LONG);
                finish();
                return;
            }

            if (extras.getBoolean(EXTRA_START_LAUNCHER)) {
                mIsInterrupted = false;
                // Extras are cleared so a later resume with this intent does not start the
                // launcher a second time.
                intent.replaceExtras((Bundle) null);
                if (!mIsConnected) {
                    startLauncherActivity();
                }
                return;
            }
        }
        // Display splash image when starting
        // アプリ起動時スプラッシュ画像を表示する
        startSplash();
    }

    @Override
    public void onPause() {
        DevLog.l(LOG_TAG, "onPause");
        super.onPause();

        // Marks that the activity left the foreground, so the next startSplash skips the splash
        // and re-routes directly.
        mIsInterrupted = true;

        // Cancelling before the task finishes means onPostExecute and onSplashFinished never run.
        if (mSplashTask != null) {
            mSplashTask.cancel(true);
        }

        if (mWaitTask != null) {
            mWaitTask.cancel(true);
            mWaitTask = null;
        }

        if (mLauncherTask != null) {
            mLauncherTask.cancel(true);
            mLauncherTask = null;
        }
        // Dialogs are closed before mIsOnSaveInstance is set at the end, because both close
        // helpers do nothing once it is true.
        closeDialog(mGenerationDialog);
        closeDialogFragment(mConnectingProgressDialog);
        closeDialogFragment(mAnapNotFoundDialog);
        closeDialogFragment(mNetworkStandbyErrorDialog);
        closeDialog(mTurnOnWifiDialog);

        if (mReceiver != null) {
            // Wrapped because unregistering a receiver that is no longer registered throws, for
            // example on a second pause.
            try {
                mContext.unregisterReceiver(mReceiver);
            } catch (Exception e) {
            }
        }
        mIsStartLauncherFromSplash = false;
        mIsOnSaveInstance = true;
    }

    private void closeDialogFragment(DialogFragment dialogFragment) {
        // Dismissing requires a showing dialog and is skipped after state save, when the
        // transaction would throw.
        if (!mIsOnSaveInstance && dialogFragment != null && dialogFragment.getDialog() != null
                && dialogFragment.getDialog().isShowing()) {
            dialogFragment.dismiss();
        }
    }
    
    /**
     * Same rule as closeDialogFragment, applied to plain dialogs: it does nothing after state
     * save, when nothing is showing, or when the dialog is null.
     */
    private void closeDialog(Dialog dialog) {
        if (!mIsOnSaveInstance && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        DevLog.l(LOG_TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        DevLog.l(LOG_TAG, "onDestroy");
        // Only the instance that set the application-wide existence flag clears it; a duplicate
        // finished in onCreate must not.
        super.onDestroy();
        // 解放
        if (!mIsNoWorkActivity) ((HDDAudioRemote) getApplication()).setMainExistence(false);
    }

    /**
     * Start splash image
     * スプラッシュ画像を開始
     */
    private void startSplash() {

        // The unsupported-feature setting is copied from preferences into Common on every resume,
        // before either branch runs.
        boolean isUnsupportedFeature = CommonPreference.getInstance().isUnsupportedFeature(mContext);
        Common.setUnSupportedFeature(mContext, isUnsupportedFeature);

        // After a pause, the splash and EULA are skipped. If the EULA was accepted, the same
        // routing as mProgressHandler runs unless already connected. If it is still pending, the
        // flag stays set and nothing happens.
        if (mIsInterrupted) {

            if (!CommonPreference.getInstance().getEulaIsFistBoot(this)) {

                DevLog.d(LOG_TAG, "main activity is paused");

                if (!mIsConnected) {
                    if (CommonPreference.getInstance().isExistConnectInfo(mContext)) {
                        if (Common.isWifiEnabled(mContext)) {
                            CommonPreference.getInstance().setOfflineMode(mContext, false);
                            startInitialSetup();
                        } else {
                            showTurnOnWifiDialog();
                        }
                    } else {
                        // Go to initial settings
                        startInitialSettingsActivity(false);
                    }
                }

                mIsInterrupted = false;
            }
            return;
        }

        // The default AsyncTask executor runs the empty work and then onSplashFinished on the main
        // thread.
        mSplashTask.execute();
    }

    private void onSplashFinished() {
        DevLog.d(LOG_TAG, "splash screen finished");

        // On first boot the EULA decides what follows; otherwise the message starts the 1 s
        // handler chain.
        if (CommonPreference.getInstance().getEulaIsFistBoot(this)) {
            mEulaDialog.getDialog(this).show();
        } else {
            mProgressHandler.sendEmptyMessage(0);
        }

    }

    /**
     * isSkipUsage is true only when coming from the not-found dialog; the first-run paths pass
     * false.
     */
    private void startInitialSettingsActivity(final boolean isSkipUsage) {
        Intent initialSettings = new Intent(this, InitialSettingsActivity.class);
        initialSettings.putExtra("key_from_main_activity", isSkipUsage);
        startActivityForResult(initialSettings, mRequestCode);
        Common.overridePendingTransition(this);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelling initial settings closes the app. In demo mode the launcher opens directly;
        // otherwise setup continues with the generation check skipped.
        if (requestCode == mRequestCode) {
            if (resultCode == RESULT_CANCELED) {
                finish();
            } else {
                if (CommonPreference.getInstance().isDemoMode(mContext)) {
                    mIsConnected = true;
                    showLauncherActivity();
                } else {
                    mIsSkipGeneration = true;
                    startInitialSetup();
                }
            }
        }

    }

    private void startInitialSetup() {
        // Does nothing after initial settings finished in demo mode, since that path already
        // opened the launcher.
        if (!mIsConnected) {
            mIsStartLauncherFromSplash = true;
            startLauncherActivity();
        }
    }

    /**
     * Remove the splash panel and start the launcher task
     */
    private void startLauncherActivity() {
        // Removes the splash panel once; with mSplashPanel null, later calls go straight to the
        // task.
        DevLog.d(LOG_TAG, "startLauncherActivity");

        if (mSplashPanel != null) {
            FrameLayout mainLayout = (FrameLayout) findViewById(R.id.main_layout);
            mainLayout.removeView(mSplashPanel);
            mSplashPanel.setVisibility(View.GONE);
            mSplashPanel = null;
        }

        startLauncherTask();
    }

    private void startLauncherTask() {
        // An AsyncTask cannot be run twice, so any running check is cancelled and a new instance
        // is started.
        if (mLauncherTask != null) {
            mLauncherTask.cancel(true);
            mLauncherTask = null;
        }
        mLauncherTask = new LaunhcerTask();
        mLauncherTask.execute(new Void[] {
            null
        });
    }

    private void showLauncherActivity() {
        // Runs on a worker thread because generationCheck and the package lookup may block.
        // Because of short-circuit order, generationCheck runs only when the skip flag, offline
        // mode and demo mode are all off. When it returns false, its own dialogs decide the next
        // step and no launcher starts here.
        Thread pThread = new Thread(new Runnable() {

            @Override
            public void run() {
                if (mIsSkipGeneration
                        || CommonPreference.getInstance().isOfflineMode(mContext)
                        || CommonPreference.getInstance().isDemoMode(mContext) || generationCheck()) {

                    //  HTTP HEADER (X-HAP-DeviceId) create
                    String fixId = CommonPreference.getInstance().getXHapFixId(mContext);
                    // The generated ID is stored, so it is created once and reused on later
                    // launches; an empty result from createId is tried again next time.
                    if (fixId.isEmpty()) {
                        // If there isnt stored fixed ID, then create a new one
                        fixId = createId();
                        CommonPreference.getInstance().setXHapFixId(mContext, fixId);
                    }

                    try {
                        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
                        // Joins the OS release, app versionName and fixed ID with colons: release
                        // R, version V and ID F give "Android:R:V:F".
                        String hapId = "Android:" + Build.VERSION.RELEASE + ":" + packageInfo.versionName + ":" + fixId;
                        CommonPreference.getInstance().setXHapDeviceId(mContext, hapId);

                        Intent launcher = createLauncherIntent();
                        launcher.putExtra(MainActivity.LAUNCH_FROM_SPLASH, mIsStartLauncherFromSplash);
                        // CLEAR_TOP reuses an existing launcher by clearing activities above it
                        // instead of stacking another.
                        launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(launcher);
                    } catch (PackageManager.NameNotFoundException e) {
                        // Toasts must be shown from the main thread, so the error is posted while
                        // finish is called directly from this worker thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                String msg = getString(R.string.MBAPID_UNEXPECTEDERR_MSG)
                                        + " (" + String.valueOf(267) + ")";
                                ToastUtil.showToast(mContext, msg, Toast.LENGTH_LONG);
                            }
                        });
                        finish();
                    }

                    Common.overridePendingTransition(MainActivity.this);
                }
            }
        });
        pThread.start();
    }

    /**
     * Builds a fixed device ID from the current local time and the Wi-Fi MAC address; with no MAC
     * it returns an empty string.
     */
    private String createId() {

        // DATE time
        Calendar c = Calendar.getInstance();
        int yy = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so +1 below turns month index 0 into "01".
        int MM = c.get(Calendar.MONTH);
        int dd = c.get(Calendar.DATE);
        int hh = c.get(Calendar.HOUR_OF_DAY);
        int mm = c.get(Calendar.MINUTE);
        int ss = c.get(Calendar.SECOND);

        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        String macAdddress = wifiInfo.getMacAddress();

        String id;
        if (macAdddress == null) {
            id = "";
        } else {
            macAdddress = macAdddress.replaceAll(":", ""); // colon exclude
            // The result has the form yyyyMMddHHmmss, a hyphen, then the MAC with its colons
            // removed; each field is zero-padded to a fixed width.
            id = String.format("%04d", yy)
                    + String.format("%02d", MM + 1)
                    + String.format("%02d", dd)
                    + String.format("%02d", hh)
                    + String.format("%02d", mm)
                    + String.format("%02d", ss)
                    + "-"
                    + macAdddress;
        }

        return id;
    }

    /**
     * Protected so a subclass can choose another launcher activity while keeping the extras and
     * flags set in showLauncherActivity.
     */
    protected Intent createLauncherIntent() {
        return new Intent(this, LauncherActivity.class);
    }

    /**
     * Returns true only for the default case. Results 1 and 2 show a warning whose button skips
     * the check and reruns the status task. Result 3 opens the store and finishes, 4 finishes, and
     * -1 shows an error and finishes. Every UI step is posted, because this runs on
     * showLauncherActivity's worker thread.
     */
    private boolean generationCheck() {
        boolean result = false;

        int check = Common.checkGenerationAndDatabaseRefresh(mContext);
        switch (check) {
        case 1:
            showGenerationDialog(R.string.MBAPID_VERSIONERR_MSG, R.string.MBAPID_VERSIONERR_BTN,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int whichButton) {
                            // With the skip flag set, the rerun task's launcher step bypasses this
                            // check, so the warning is not shown again.
                            mIsSkipGeneration = true;
                            startLauncherTask();
                        }
                    });
            break;

        case 2:
            showGenerationDialog(R.string.MBAPID_ANAPVERSIONERR_MSG,
                    R.string.MBAPID_ANAPVERSIONERR_BTN,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int whichButton) {
                            mIsSkipGeneration = true;
                            startLauncherTask();
                        }
                    });
            break;

        case 3:
            showGenerationDialog(R.string.MBAPID_VERSIONERR_MSG, R.string.MBAPID_VERSIONERR_BTN,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int whichButton) {
                            mIsSkipGeneration = true;
                            Common.goToGooglePlay(mContext);
                            finish();
                        }
                    });
            break;

        case 4:
            showGenerationDialog(R.string.MBAPID_ANAPVERSIONERR_MSG, R.string.MBAPID_ANAPVERSIONERR_BTN,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int whichButton) {
                            finish();
                        }
                    });
            break;

        case -1:
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String msg = getString(R.string.MBAPID_UNEXPECTEDERR_MSG)
                            + " (" + String.valueOf(263) + ")";
                    ToastUtil.showToast(mContext, msg, Toast.LENGTH_LONG);
                    finish();
                }
            });
            break;

        default:
            result = true;
            break;
        }

        return result;
    }

    /**
     * Posts to the main thread, since generationCheck calls this from a worker thread.
     */
    private void showGenerationDialog(final int msgId, final int positiveMsgId, final DialogInterface.OnClickListener positiveListener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Common.showMessageDialog(mContext, msgId, positiveMsgId, positiveListener);
            }
        });
    }

    private void showConnectingDialog() {
        // One progress fragment is reused and shown only when not already visible; LaunhcerTask
        // closes it in onPostExecute.
        if (mConnectingProgressDialog == null) {
            mConnectingProgressDialog = new ConnectingProgressFragment(mContext);
        }

        if (mConnectingProgressDialog.getDialog() == null
                || !mConnectingProgressDialog.getDialog().isShowing()) {
            mConnectingProgressDialog.show(getSupportFragmentManager(), ConnectingProgressFragment.class.getSimpleName());
        }
    }

    /**
     * Called from the power-on thread and from WaitTask, so all of its UI work is posted to the
     * main thread.
     */
    private void failPowerOn() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                closeDialogFragment(mConnectingProgressDialog);
                showAnapNotFoundDialog();
                ToastUtil.showToast(mContext, R.string.MBAPID_CNNTPOWONERR_MSG, Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Add a dummy entry to keep the saved state from being empty.
        if (outState.isEmpty()) {
            outState.putBoolean("WORKAROUND_FOR_BUG_19917_KEY", true);
        }
    }

    private void showAnapNotFoundDialog() {
        // Like the standby dialog: does nothing after state save, creates one instance, and shows
        // it only when not already visible.
        if (!mIsOnSaveInstance) {
            if (mAnapNotFoundDialog == null) {
                mAnapNotFoundDialog = new AnapNotFoundDialogFragment();
            }

            if (mAnapNotFoundDialog.getDialog() == null
                    || !mAnapNotFoundDialog.getDialog().isShowing()) {
                mAnapNotFoundDialog.show(getSupportFragmentManager(), AnapNotFoundDialogFragment.class.getSimpleName());
            }
        }
    }

    private class PositiveListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // Recording acceptance first means a later resume no longer shows the EULA or stops at
            // the pending-EULA check in startSplash.
            CommonPreference.getInstance().setEulaFirstBoot(mContext, false);

            mProgressHandler.sendEmptyMessage(0);
        }

    }

    private class NegativeListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // Declining the EULA only allows leaving: the message's single button finishes the
            // activity.
            Common.showMessageDialog(mContext,
                    R.string.MBAPID_EULADISAGREEERR_MSG,
                    R.string.MBAPID_EULADISAGREEERR_BTN, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            finish();
                        }

                    });

        }

    }

    /**
     * Polls until the device reports powered on, with a wait dialog shown; a powered-on result
     * opens the launcher, and otherwise the power-on failure path runs.
     */
    private class WaitTask extends AsyncTask<Void, Void, Boolean> {
        private WaitDialog mWaitDialog;

        @Override
        protected void onPreExecute() {
            mWaitDialog = new WaitDialog(mContext);
            mWaitDialog.show(getSupportFragmentManager(), WaitDialog.class.getSimpleName());
        }

        @Override
        protected void onCancelled() {
            // Closing the dialog itself removes the fragment allowing state loss, as this runs
            // after onPause has set the save flag.
            if (mWaitDialog != null && mWaitDialog.getDialog() != null) {
                mWaitDialog.getDialog().dismiss();
            }
            super.onCancelled();
        }

        @Override
        protected Boolean doInBackground(final Void... parms) {
            int count = 0;

            boolean result = false;
            // count++ compares its old value, so readings with count 0, 1 and 2 each sleep 2 s. A
            // fourth reading that is still not 1 returns false, which means at most four readings
            // and about 6 s of waiting.
            while (true) {
                int power = CommonControl.getPowerStatus(mContext);
                if (power == 1) {
                    result = true;
                    break;
                } else if (3 <= count++) {
                    result = false;
                    break;
                }
                sleep(2000);
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // Uses the guarded close helper, so the wait dialog is left as is if state was already
            // saved.
            closeDialogFragment(mWaitDialog);

            if (result) {
                showLauncherActivity();
            } else {
                failPowerOn();
            }
        }

        /**
         * An interrupt from cancel(true) only ends the current sleep; the loop keeps going, and
         * the cancelled task skips onPostExecute.
         */
        private void sleep(final long time) {
            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {
                // nth to do
            }
        }

    }

    /**
     * Only the enabled Wi-Fi state acts; it re-sends the routing message after 8 s, presumably to
     * let a connection form. Because this Wi-Fi broadcast is sticky, registering while Wi-Fi is
     * already on delivers it at once.
     */
    public class ConnectedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_UNKNOWN);
            switch (wifiState) {
                case WifiManager.WIFI_STATE_ENABLED:
                    mProgressHandler.sendEmptyMessageDelayed(0, 8000);
                    break;
            }
        }
    }
}
