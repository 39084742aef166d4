package com.draratro.ANAP.framework.functions;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.widget.SearchView;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.functions.common.CustomSeekBar;
import com.draratro.ANAP.functions.common.EqualizerLinearLayout;
import com.draratro.ANAP.functions.search.MusicSearchFragment;
import com.draratro.ANAP.functions.search.StationSearchFragment;
import com.draratro.HAP.HDDAudioRemote.HDDAudioRemote;
import com.draratro.HAP.HDDAudioRemote.R;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.SoundSettingsInfo;

@SuppressLint({ "ClickableViewAccessibility", "HandlerLeak" })
public class CommonFragmentActivity extends SherlockFragmentActivity implements FileTypeListener {
    protected static final String TAG = CommonFragmentActivity.class.getSimpleName();

    private static final String OVERSAMPLING_NORMAL = "normal";
    private static final String OVERSAMPLING_PRECISION = "precision";
    private static final long STATUS_NETWORK_ERORR_TIME = 20000L;
    public static final int THREAD_MODE_DESTOROY = 0;
    public static final int THREAD_MODE_ACTIVE = 1;
    public static final int THREAD_MODE_DISACTIVE = 2;

    /** select view scaling */
    private static final int SEEK_ERROR = -999;
    private static final int SEEK_SCALE = 1;
    // With SEEK_SCALE 1, the offset is |-10| × 1 = 10 and SEEK_MAX is 10 + 10 = 20, so a value
    // from -10 to +10 maps to a position from 0 to 20.
    private static final int SEEK_OFFSET = (int)((Math.abs(-10.0F)) * SEEK_SCALE);
    private static final int SEEK_MAX = (int)(10.0F + SEEK_OFFSET);
    private static int HISTORY_MAX = 10;
    private CommonFragmentActivity mContext;
    private LayoutInflater mInflater;
    private boolean mIsOnCreate;

    private int mVolumeValue = 0;
    private Handler mHandler = new Handler();

    private int mImgFtrMuting = R.drawable.ftr_muting;
    private int mImgFtrVolume = R.drawable.ftr_vol;

    /** Action bar and menus */
    private ImageView mHomeButton;
    private ImageView mMenuCodecFilterButton;
    private View mMenuErea;
    private HorizontalScrollView mMenuHorizontalScrollView;
    private View mMenuItemToneControlView;
    private View mOptionMenuView;
    private View mSortView;
    private View mReconstructionView;
    private View mRemoveAllPlaylistsView;
    private View mTracksDisplaySettingView;
    private View mFileTypeView;
    private View mPopupView;
    private PopupWindow mPopupWindow;
    private int mOptionMenuId = R.layout.launcher_option_menu;
    private int mOptionMenuRadioId = R.layout.launcher_radio_option_menu;

    /** Device connection */
    private LinearLayout mDeviceInfoView;
    // Locale check: if the current system locale differs from the stored one, the saved state is
    // dropped so fragments are rebuilt instead of restored with text in the old language.
    private View mDeviceStateView;
    private ProgressBar mProgressDevice;
    private TextView mTextDeviceName;
    private TextView mTextDeviceState;
    private AlertDialog mErrorDialog;
    private Dialog mTurnOnWifiDialog;

    /** Mini player */
    private LinearLayout mMiniplayer;
    private LinearLayout mMiniplayerControl;
    private LinearLayout mMiniPlayerSeek;
    private LinearLayout mMiniVtuner;
    private ImageView mMiniShuffleButton;
    private ImageView mMiniRepeatButton;

    /** Volume */
    private LinearLayout mVolumeAllegro;
    private AlertDialog mVolumeAllegroDialog;
    private LinearLayout mVolumeSpiritoso;
    private AlertDialog mVolumeSpiritosoDialog;
    private ImageView mVolumeButton;
    private SeekBar mVolumeSeek;
    private Runnable mVolumeUpRun;
    private String mMuteStatus;
    private boolean mDemoMuteState = false;
    private Thread mVolumeUpThread = null;
    private Thread mVolumeDownThread = null;
    private Thread mSetVolumeThread = null;
    private boolean mIgnoreVolumeOnClick = false;
    private boolean mIsVolumeLongClick = false;

    /** Search */
    private MusicSearchFragment mMusicSearchFragment = null;
    private StationSearchFragment mStationSearchFragment = null;
    private String mSearchStr = "";
    private SearchView mSearchView;
    private SuggestionsAdapter mSuggestionsAdapter;
    private ListView mHistoryListView;
    private View mPopupHistoryView;
    private PopupWindow mPopupHistoryWindow;
    private ArrayList<Integer> mDeleteIds;
    private ArrayList<SearchHistoryInfo> mSearchHistoryInfoList = new ArrayList<SearchHistoryInfo>();

    /** Sound settings */
    private Thread mGetSoundSettingsThread = null;
    private SoundSettingsInfo soundSettingsInfo;
    private int mPlayingId;
    private ToneControlDialogFragment mToneControlDialog;
    private CustomSeekBar mBassSeekBar;
    private TextView mBassText;
    private CustomSeekBar mTrebleSeekBar;
    private TextView mTrebleText;
    private EqualizerLinearLayout mEqualizerMap;
    private LinearLayout mEqualizerSeek;
    private Integer threadMode = 0;
    private Boolean isCreateThread = false;

    /** Power ON/OFF */
    private boolean mIsUnavailablePowerStatus = false;
    private PowerControlDialogFragment mPowerControlDialog;
    private boolean mIsShowingPowerControlDialog = false;
    private ArrayList<Integer> mBufferTimeArray = new ArrayList<Integer>();
    private ArrayList<Integer> mSupportedSleepTime = new ArrayList<Integer>();

    /** Codec Filter */
    private HashMap<String, ArrayList<FileTypeItem>> mLatestCodecs = new HashMap<String, ArrayList<FileTypeItem>>();

    private boolean mIsDeleteingWord = false;

    // Stores one search history entry: its id, the searched word and its date string.
    private class SearchHistoryInfo {
        private String date;
        private int id;
        private String word;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getWord() {
            return word;
        }

        public void setWord(String history) {
            word = history;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }

    // A click is acted on only when the power status is 1 or demo mode is on.
    private View.OnClickListener mVolumeButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mIgnoreVolumeOnClick) {
                // Click that follows a long press is ignored once.
                mIgnoreVolumeOnClick = false;
            } else if (CommonSoundInfo.getInstance().getPowerStatus() == 1
                    || CommonPreference.getInstance().isDemoMode(mContext)) {
                int id = v.getId();
                if (id == R.id.volumeDown) {
                    execVolDown();
                } else if (id == R.id.volumeUp) {
                    execVolUp();
                } else if (id == R.id.volume) {
                    // The mute state is read and toggled on a worker thread because getAudioMute
                    // talks to the device.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String muteStatus = CommonControl.getAudioMute(mContext);
                            // In demo mode the new state comes from mDemoMuteState, and the device
                            // reply is ignored.
                            if (CommonPreference.getInstance().isDemoMode(mContext)) {
                                if (mDemoMuteState) {
                                    muteStatus = "on";
                                } else {
                                    muteStatus = "off";
                                }
                            } else if ("on".equals(muteStatus)) {
                                muteStatus = "off";
                            } else if ("off".equals(muteStatus)) {
                                muteStatus = "on";
                            } else if ("toggle".equals(muteStatus)) {
                                muteStatus = "";
                            } else {
                                muteStatus = "";
                            }
                            setMuteStatus(muteStatus);
                        }
                    });
                    thread.start();
                }
            }
        }
    };

    private View.OnLongClickListener mVolumeLongPressListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (CommonSoundInfo.getInstance().getPowerStatus() == 1
                    || CommonPreference.getInstance().isDemoMode(mContext)) {
                int id = v.getId();
                if (id == R.id.volumeDown) {
                    execLongClickVolDown();
                } else if (id == R.id.volumeUp) {
                    execLongClickVolUp();
                }
            }
            // Returning false lets the click and touch handling continue after the long press.
            // That is why the touch listener sets mIgnoreVolumeOnClick to suppress the click after
            // release.
            return false;
        }
    };

    private View.OnTouchListener mVolumeTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // On release, any repeating up/down thread and pending set-volume thread is
            // interrupted and cleared. The flag to ignore the next click is set only if a repeat
            // thread was still running.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Stop the repeating volume change when the button is released.
                mIsVolumeLongClick = false;
                if (mVolumeUpThread != null && mVolumeUpThread.isAlive()) {
                    mIgnoreVolumeOnClick = true;
                    mVolumeUpThread.interrupt();
                    mVolumeUpThread = null;
                }
                if (mVolumeDownThread != null && mVolumeDownThread.isAlive()) {
                    mIgnoreVolumeOnClick = true;
                    mVolumeDownThread.interrupt();
                    mVolumeDownThread = null;
                }
                if (mSetVolumeThread != null && mSetVolumeThread.isAlive()) {
                    mSetVolumeThread.interrupt();
                    mSetVolumeThread = null;
                }
            }
            return false;
        }
    };

    @Override
    public void requestWindowFeature(long featureId) {
        super.requestWindowFeature(featureId);
    }


    public int getLayoutMode() {
        return CommonPreference.getInstance().getLayoutMode(mContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mIsOnCreate = true;
        mContext = this;
        CommonDao.getInstance().setContext(mContext);

        // A stored layout mode of 0 means automatic: tablets get 1, anything else gets 2. The
        // result is always 1 or 2.
        int mode = getLayoutMode();
        if(mode == 0){
            if(Common.isTablet(mContext)){
                mode = 1;
            }else{
                mode = 2;
            }
        }


        // Mode 2 is the portrait phone layout: it uses the "_p" action bar, locks portrait and
        // switches the footer icons to the phone drawables. Mode 1 uses the standard bar and
        // follows the sensor in landscape.
        if(mode == 2){
            if (getSupportActionBar()!=null){
                getSupportActionBar().setCustomView(R.layout.launcher_action_bar_p);
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mImgFtrMuting = R.drawable.phone_muting;
            mImgFtrVolume = R.drawable.phone_vol;
        }else if(mode == 1){
            if (getSupportActionBar()!=null) {
                getSupportActionBar().setCustomView(R.layout.launcher_action_bar);
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }


        String currentLocale = LocaleList.getDefault().get(0).toString();
        String prefLocale = CommonPreference.getInstance().getLocale(mContext);
        if (!currentLocale.equals(prefLocale)) {
            savedInstanceState = null;
        }

        // In demo mode, or while the sound-info thread is still alive, the saved state is kept;
        // otherwise it is discarded because the restored fragments would depend on a thread that
        // no longer runs. The codec cache is refreshed either way.
        if(CommonPreference.getInstance().isDemoMode(mContext) || !CommonSoundInfo.getInstance().isDestroyedThread()){
            updateCodec(null);
        }else{
            savedInstanceState = null;
            updateCodec(null);
        }


        // The parent onCreate must run only after savedInstanceState may have been set to null
        // above, so that cleared state is never restored.
        super.onCreate(savedInstanceState);

        mInflater = this.getLayoutInflater();


        // This needs the custom action bar view set above. The action bar is dereferenced without
        // a null check here, although the earlier calls check it.
        ImageView codecFilterButton = (ImageView)getSupportActionBar().getCustomView().findViewById(R.id.menu_item_action_codecfilter);
        setCodecFilterButton(codecFilterButton);
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so earlier versions skip
        // the request.
        if(33 <= Build.VERSION.SDK_INT &&
                PackageManager.PERMISSION_GRANTED != mContext.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)) {
            requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS},
                    Common.REQUEST_CODE_PERMISSION_POST_NOTIFICATION);
        }

    }

    // Views are looked up or inflated only once, while both references are still null. Tablets
    // find the controls in the activity layout; other devices inflate separate layouts.
    private void initVolumeView(){
        if(mVolumeAllegro != null && mVolumeSpiritoso != null) {
            return;
        }
        if(Common.isTablet(mContext)){
            mVolumeAllegro = (LinearLayout) findViewById(R.id.volumeControl);
            mVolumeSpiritoso = (LinearLayout) findViewById(R.id.volumeSpiritoso);
        }else{
            mVolumeAllegro = (LinearLayout) mInflater.inflate(R.layout.volume_control, null);
            mVolumeSpiritoso = (LinearLayout) mInflater.inflate(R.layout.volume_spiritoso, null);
        }

        ////////////////////////
        // Volume Control
        ////////////////////////

        if (mVolumeAllegro != null) {
            mVolumeAllegro.findViewById(R.id.volumeDown).setOnClickListener(mVolumeButtonListener);
            mVolumeAllegro.findViewById(R.id.volumeDown).setOnLongClickListener(mVolumeLongPressListener);
            mVolumeAllegro.findViewById(R.id.volumeDown).setOnTouchListener(mVolumeTouchListener);

            mVolumeAllegro.findViewById(R.id.volumeUp).setOnClickListener(mVolumeButtonListener);
            mVolumeAllegro.findViewById(R.id.volumeUp).setOnLongClickListener(mVolumeLongPressListener);
            mVolumeAllegro.findViewById(R.id.volumeUp).setOnTouchListener(mVolumeTouchListener);

            mVolumeButton = (ImageView) mVolumeAllegro.findViewById(R.id.volume);
            mVolumeButton.setOnClickListener(mVolumeButtonListener);

            mVolumeSeek = (SeekBar) mVolumeAllegro.findViewById(R.id.volumeSeek);
            mVolumeSeek.setOnSeekBarChangeListener(mSeekBarListner);
            // The volume seek bar range is 0 to 74.
            mVolumeSeek.setMax(74);
        }


        ////////////////////////
        // Volume Spiritoso
        ////////////////////////
        if (mVolumeSpiritoso != null) {


            mVolumeSpiritoso.findViewById(R.id.volumeDown).setOnClickListener(mVolumeButtonListener);
            mVolumeSpiritoso.findViewById(R.id.volumeDown).setOnLongClickListener(mVolumeLongPressListener);
            mVolumeSpiritoso.findViewById(R.id.volumeDown).setOnTouchListener(mVolumeTouchListener);

            mVolumeSpiritoso.findViewById(R.id.volumeUp).setOnClickListener(mVolumeButtonListener);
            mVolumeSpiritoso.findViewById(R.id.volumeUp).setOnLongClickListener(mVolumeLongPressListener);
            mVolumeSpiritoso.findViewById(R.id.volumeUp).setOnTouchListener(mVolumeTouchListener);

            mVolumeSpiritoso.findViewById(R.id.volume).setOnClickListener(mVolumeButtonListener);
        }
    }

    // Every progress change, including changes from the user, resets the bar to mVolumeValue, so
    // the bar can only display the volume, not set it.
    private SeekBar.OnSeekBarChangeListener mSeekBarListner = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The seek bar only shows the volume; keep it at the current value.
            mVolumeSeek.setProgress(mVolumeValue);
        }
    };

    ////////////////////////
    // Re-check the power status of the device.
    ////////////////////////
    private Handler mPowerStatusHandler = new Handler(){
        // Polls the power status again only after it was marked unavailable and the device info
        // view exists. The result is applied on the UI thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(mIsUnavailablePowerStatus && mDeviceInfoView != null){
                new Thread(new Runnable(){
                    @Override
                    public void run() {
                        final int status = CommonControl.getPowerStatus(mContext);
                        mHandler.post(new Runnable(){
                            @Override
                            public void run() {
                                // -2, 0 and 1 count as reachable and leave offline mode. Any other
                                // status reports -4 and switches to offline mode.
                                switch(status){
                                    case -2:
                                    case 0:
                                    case 1:
                                        CommonPreference.getInstance().setOfflineMode(mContext, false);
                                        setConnectionInfo(status);
                                        break;
                                    default:
                                        onChangePowerStatus(-4);
                                        CommonPreference.getInstance().setOfflineMode(mContext, true);
                                        setOfflineMode();
                                        break;
                                }

                            }
                        });
                    }
                }).start();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if(!CommonPreference.getInstance().isDemoMode(mContext)){
            String currentLocale = LocaleList.getDefault().get(0).toString();
            String prefLocale = CommonPreference.getInstance().getLocale(mContext);
            // An empty stored locale means none has been saved yet. In that case the locale is
            // recorded and the normal setup continues. A real change calls onLocaleChanged and
            // skips the rest of onResume.
            if (!prefLocale.equals(currentLocale)) {
                CommonPreference.getInstance().setLocale(mContext, currentLocale);
                if (!prefLocale.isEmpty()) {
                    // Update view as the locale was changed
                    onLocaleChanged();
                    return;
                }
            }
        }
        mHomeButton = (ImageView) findViewById(R.id.homeIcon);


        hideSearchBox();

        initMiniPlayer();

        initDeviceConnection();

        initVolumeView();



        updateCodecFilterButton();

        // Demo mode never starts the device threads or the Wi-Fi prompt.
        if (CommonPreference.getInstance().isDemoMode(mContext)) {
            setDemoMode();
        } else {
            CommonSoundInfo.getInstance().createThread(mContext);
            CommonSoundInfo.getInstance().startThread();

            soundSettingsInfo = new SoundSettingsInfo();
            createThread(mContext);

            // The Wi-Fi dialog is offered only when not in offline mode and the main activity
            // exists. While it is shown, the generation check is not started.
            if (!Common.isWifiEnabled(mContext)
                    && !CommonPreference.getInstance().isOfflineMode(mContext) 
                    && ((HDDAudioRemote) getApplication()).isMainExisting()) {
                // The dialog is built once and reused on later resumes.
                if (mTurnOnWifiDialog == null) {
                    mTurnOnWifiDialog = turnOnWifiDialog();
                }
                mTurnOnWifiDialog.show();
            } else {
                checkGenerationThread();
            }
            
        }
    }

    // Runs off the UI thread because the power and generation checks talk to the device. The
    // resulting dialog and setInitialSetting are posted back to the UI thread.
    private void checkGenerationThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int check = 0;
                // The first resume after onCreate always skips the generation check (result 0) and
                // clears the flag, so only later resumes perform it. A device that fails the power
                // check also gives 0.
                if(mIsOnCreate){
                    check = 0;
                    mIsOnCreate = false;
                }else if(!checkPowerStatus()){
                    check = 0;
                }else{
                    check = Common.checkGenerationAndDatabaseRefresh(mContext);
                }
                final int i = check;

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Results 1 and 2 show a message only. Result 3 leads to the Google Play
                        // exit and result 4 finishes the application when the button is pressed.
                        // Any other value shows nothing. setInitialSetting runs in every case.
                        switch(i) {
                            case 1:
                                ////////////////////////////////////////
                                // wrong version
                                ////////////////////////////////////////
                                Common.showMessageDialog(mContext, R.string.MBAPID_VERSIONERR_MSG, R.string.MBAPID_VERSIONERR_BTN);
                                break;
                            case 2:
                                ////////////////////////////////////////
                                // wrong version
                                ////////////////////////////////////////
                                Common.showMessageDialog(mContext, R.string.MBAPID_ANAPVERSIONERR_MSG, R.string.MBAPID_ANAPVERSIONERR_BTN);
                                break;
                            case 3: {
                                Common.showMessageDialog(mContext, R.string.MBAPID_VERSIONERR_MSG, R.string.MBAPID_VERSIONERR_BTN, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        ((HDDAudioRemote) getApplication()).finishApplicationToGooglePlay(mContext);
                                    }
                                });
                                break;
                            }
                            case 4: {
                                Common.showMessageDialog(mContext, R.string.MBAPID_ANAPVERSIONERR_MSG, R.string.MBAPID_ANAPVERSIONERR_BTN, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        ((HDDAudioRemote) getApplication()).finishApplication(mContext);
                                    }
                                });
                                break;
                            }
                            default:
                                break;
                        }

                        setInitialSetting();

                    }
                });
            }
        }).start();
    }

    private void initMiniPlayer(){
        ////////////////////////
        // Mini player.
        ////////////////////////
        mMiniplayer = (LinearLayout) findViewById(R.id.miniplayer);
        mMiniplayerControl = (LinearLayout) findViewById(R.id.miniplayerControl);
        mMiniPlayerSeek = (LinearLayout) findViewById(R.id.miniplayerSeek);
        mMiniVtuner = (LinearLayout) findViewById(R.id.radio);

        mMiniShuffleButton = (ImageView) findViewById(R.id.controlShuffle);
        mMiniRepeatButton = (ImageView) findViewById(R.id.controlRepeat);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The bundle is given a dummy entry when it would otherwise be empty, so a non-empty state
        // is always saved.
        if (outState.isEmpty()) {
            // Keep the saved state from being empty.
            outState.putBoolean("WORKAROUND_FOR_BUG_19917_KEY", true);
        }
    }

}
