/*
 * Base activity for the app's screens. It builds the shared chrome (custom action bar with search,
 * codec filter and option popup, a device connection panel, a mini player and volume panels) and
 * keeps it in step with a networked audio device through CommonSoundInfo listeners and
 * CommonControl requests. Device calls run on short-lived worker threads, and their view changes
 * are posted back to the UI thread through mHandler. onCreate picks layout and orientation;
 * onResume wires the views and either applies demo mode or starts the CommonSoundInfo thread plus
 * a sound-settings polling thread, which onPause stops again. Option popup choices go through
 * SelectDialogFragment to the update methods, which send the value, store it in CommonPreference
 * and redraw through the matching setMenuValue method. Subclasses fill in the empty hooks such as
 * getCurrentFragment, reload and showSearchFragment.
 */
package com.draratro.ANAP.framework.functions;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.widget.SearchView;
import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.framework.widget.HddAudioRemoteNotificationWidget;
import com.draratro.ANAP.framework.widget.HddAudioRemoteWidget;
import com.draratro.ANAP.framework.widget.HddAudioRemoteWidgetSimple;
import com.draratro.ANAP.functions.common.CustomSeekBar;
import com.draratro.ANAP.functions.common.DeleteContentTask;
import com.draratro.ANAP.functions.common.EqualizerLinearLayout;
import com.draratro.ANAP.functions.common.SimpleAdapter;
import com.draratro.ANAP.functions.common.WaitTask;
import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.ANAP.functions.playlists.AddToPlaylistsFragment;
import com.draratro.ANAP.functions.search.MusicSearchFragment;
import com.draratro.ANAP.functions.search.StationSearchFragment;
import com.draratro.HAP.HDDAudioRemote.DBSearchHistory;
import com.draratro.HAP.HDDAudioRemote.HDDAudioRemote;
import com.draratro.HAP.HDDAudioRemote.R;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.dao.DeleteContentDao;
import jp.co.draratro.lfx.anap.dao.FolderViewDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;
import jp.co.draratro.lfx.anap.entity.PlayingAudioInfo;
import jp.co.draratro.lfx.anap.entity.SoundSettingsInfo;
import jp.co.draratro.lfx.anap.network.CommonHTTP;
import jp.co.draratro.lfx.anap.view.MarqueeView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements FileTypeListener so that the codec filter dialog opened by onClickMenuCodecFilter
 * reports its choice back through onFileTypeSelected. The suppressed lint checks cover the touch
 * listeners that return false without calling performClick, and the anonymous Handler subclass
 * used for mPowerStatusHandler.
 */
@SuppressLint({ "ClickableViewAccessibility", "HandlerLeak" })
public class CommonFragmentActivity extends SherlockFragmentActivity implements FileTypeListener {
    // Log tag passed to DevLog. Because it is static and built from this class, it reads
    // "CommonFragmentActivity" even when a subclass logs with it.
    protected static final String TAG = CommonFragmentActivity.class.getSimpleName();

    // Device strings for the oversampling setting. updateOversampling and setMenuValueOversampling
    // use the same two strings as literals, with 0 mapped to "normal" and 1 to "precision".
    private static final String OVERSAMPLING_NORMAL = "normal";
    private static final String OVERSAMPLING_PRECISION = "precision";
    // Twenty seconds, the same delay that setConnectionInfo uses as a literal when it schedules
    // mPowerStatusHandler to check the power status again.
    private static final long STATUS_NETWORK_ERORR_TIME = 20000L;
    // Values for threadMode, which the sound-settings polling thread reads under threadModeLock on
    // each pass: 0 makes the thread return, 1 lets it poll the device, and 2 keeps it idle while
    // it clears the cached settings.
    public static final int THREAD_MODE_DESTOROY = 0;
    public static final int THREAD_MODE_ACTIVE = 1;
    public static final int THREAD_MODE_DISACTIVE = 2;

    /** select view scaling */
    private static final int SEEK_ERROR = -999;
    // With a scale of 1 the offset works out to 10 and the maximum to 10 + 10 = 20. Tone seek bar
    // progress 0..20 therefore maps to tone values -10..+10, so progress 7 means -3 and progress
    // 20 means +10.
    private static final int SEEK_SCALE = 1;
    private static final int SEEK_OFFSET = (int)((Math.abs(-10.0F)) * SEEK_SCALE);
    private static final int SEEK_MAX = (int)(10.0F + SEEK_OFFSET);
    // Most search history rows kept. readSearchHistory reads rows newest first and deletes every
    // row past this count, so the oldest ones go.
    private static int HISTORY_MAX = 10;
    // This activity itself, set at the start of onCreate. The nested static dialog fragments keep
    // their own reference to the host and reach its private fields through it.
    private CommonFragmentActivity mContext;
    // Activity inflater, set in onCreate and also used by the nested dialogs and
    // SuggestionsAdapter to build their views.
    private LayoutInflater mInflater;
    // True from onCreate until the first checkGenerationThread run. That run skips the version and
    // database check once and clears the flag, so the check starts only from the second run on.
    private boolean mIsOnCreate;

    // Last known device volume, kept in 0..74 for model type 1. The volume listener writes it from
    // the CommonSoundInfo thread, the step methods add or subtract one from it, and
    // startNotification passes it on.
    private int mVolumeValue = 0;
    // Handler created with the activity on the UI thread. Worker threads post every view change
    // through it, and the nested dialogs reuse it through their host reference.
    private Handler mHandler = new Handler();

    // Icons for the volume button in the muted and unmuted state. onCreate swaps both for phone
    // icons in layout mode 2, so every later image change follows the layout.
    private int mImgFtrMuting = R.drawable.ftr_muting;
    private int mImgFtrVolume = R.drawable.ftr_vol;

    /** Action bar and menus */
    private ImageView mHomeButton;
    // Codec filter button in the custom action bar, set in onCreate through setCodecFilterButton.
    // updateCodecFilterButton and setEnableCodecFilterButton act on whatever this holds.
    private ImageView mMenuCodecFilterButton;
    // Menu area of the action bar, found on the first onClickMenuSearch. showSearchBox hides it
    // and hideSearchBox shows it again; until search first opens it is null and both skip it.
    private View mMenuErea;
    // Horizontal scroller for the action bar menu; setDatabaseDismiss scrolls it to make room for
    // the mismatch button when it is set.
    private HorizontalScrollView mMenuHorizontalScrollView;
    private View mMenuItemToneControlView;
    // View the option popup is anchored to; onClickMenuOption stores the clicked view here before
    // showing the popup below it.
    private View mOptionMenuView;
    // Items inside the current option popup, looked up on each onClickMenuOption. The setVisible
    // methods act on them and skip any that the inflated layout lacks.
    private View mSortView;
    private View mReconstructionView;
    private View mRemoveAllPlaylistsView;
    private View mTracksDisplaySettingView;
    private View mFileTypeView;
    // Inflated option popup content; null until the first onClickMenuOption, which is why each
    // setMenuValue method returns early on null. closeOptionMenu leaves this field set, so updates
    // that arrive after the popup closes write into the detached view.
    private View mPopupView;
    // Window that shows mPopupView. Its dismiss listener sets it back to null, and createThread
    // reads it to choose whether the polling thread starts active or idle.
    private PopupWindow mPopupWindow;
    // Layouts for the option popup. The radio layout is used when isRadio or isSpotifyPlaying is
    // true, and subclasses replace either one with the setters further down.
    private int mOptionMenuId = R.layout.launcher_option_menu;
    private int mOptionMenuRadioId = R.layout.launcher_radio_option_menu;

    /** Device connection */
    private LinearLayout mDeviceInfoView;
    // Parts of the connection panel, looked up in initDeviceConnection only when the panel exists.
    // setConnectionInfo and setOfflineMode write to them.
    private View mDeviceStateView;
    private ProgressBar mProgressDevice;
    private TextView mTextDeviceName;
    private TextView mTextDeviceState;
    // Last error dialog shown by the error helpers near the end of the class. They dismiss or
    // check it so that a new error does not stack on an old dialog.
    private AlertDialog mErrorDialog;
    // Wi-Fi prompt built in onResume when Wi-Fi is off. onPause dismisses it and clears the field,
    // so each resume builds a new one.
    private Dialog mTurnOnWifiDialog;

    /** Mini player */
    private LinearLayout mMiniplayer;
    // Mini player parts found in initMiniPlayer. setMiniPlayerVisibility sets their visibility and
    // skips any of them that the current layout lacks.
    private LinearLayout mMiniplayerControl;
    private LinearLayout mMiniPlayerSeek;
    private LinearLayout mMiniVtuner;
    private ImageView mMiniShuffleButton;
    private ImageView mMiniRepeatButton;

    /** Volume */
    private LinearLayout mVolumeAllegro;
    // Dialog that holds the Allegro volume panel, built on the first onClickMenuVolume for model
    // type 1 and reused afterwards; onDestroy drops it.
    private AlertDialog mVolumeAllegroDialog;
    // Volume panel with buttons only, shown instead of mVolumeAllegro when the model type is not
    // 1. On phones it is inflated in initVolumeView and later placed in mVolumeSpiritosoDialog.
    private LinearLayout mVolumeSpiritoso;
    private AlertDialog mVolumeSpiritosoDialog;
    // Mute toggle in the Allegro panel. Only this copy's image is swapped between mImgFtrMuting
    // and mImgFtrVolume.
    private ImageView mVolumeButton;
    // Volume bar in the Allegro panel with a maximum of 74. It only displays the level:
    // mSeekBarListner puts it back to mVolumeValue on every change.
    private SeekBar mVolumeSeek;
    // Repeat task of the current volume-up hold; onPause drops it along with the thread.
    private Runnable mVolumeUpRun;
    // Last mute state as a string, "on" or "off" when the device reports one of those.
    // updateVolumeView and the mute thread update it, and startNotification passes it to the
    // notification.
    private String mMuteStatus = "off";
    // Demo-mode mute flag. True means the button shows the volume icon, so the next click mutes;
    // false means it shows the muting icon, so the next click unmutes.
    private boolean mDemoMuteState = false;
    // Worker thread of a volume-up hold. mVolumeTouchListener and onPause interrupt it and clear
    // the reference when the hold ends.
    private Thread mVolumeUpThread = null;
    private Thread mVolumeDownThread = null;
    // Thread of the last set-volume request; each setVolume call replaces it, and a released hold
    // or onPause interrupts it.
    private Thread mSetVolumeThread = null;
    // Set when a hold ends, so the click that the platform fires on release is consumed once
    // instead of stepping the volume again.
    private boolean mIgnoreVolumeOnClick = false;
    // Loop flag of the volume repeat threads. It is volatile because the UI thread clears it while
    // the worker threads read it.
    private volatile boolean mIsVolumeLongClick = false;

    /** Search */
    private MusicSearchFragment mMusicSearchFragment = null;
    // Search result fragments. Null means the next showSearchFragment call creates the fragment
    // and adds it to the back stack; non-null means it reloads the existing one instead.
    private StationSearchFragment mStationSearchFragment = null;
    // Query last passed to a search fragment. A submit with the same text is not sent again.
    private String mSearchStr = "";
    // Search box from the custom action bar, found on the first onClickMenuSearch. While it is
    // null, isSearchViewVisible returns false.
    private SearchView mSearchView;
    // Adapter for the history popup list, rebuilt on each showSearchHistory that reads at least
    // one row.
    private SuggestionsAdapter mSuggestionsAdapter;
    private ListView mHistoryListView;
    // Content view and window of the search history popup. closeSearchHistory dismisses the window
    // and clears both.
    private View mPopupHistoryView;
    private PopupWindow mPopupHistoryWindow;
    // Ids handed to DeletePlayingTrackTask. Its onFinish clears the list and sets the field back
    // to null.
    private ArrayList<Integer> mDeleteIds;
    // Rows shown in the history popup and the backing list of mSuggestionsAdapter. A worker thread
    // refills it through readSearchHistory, and single-row deletes remove entries by position.
    private ArrayList<SearchHistoryInfo> mSearchHistoryInfoList = new ArrayList<SearchHistoryInfo>();

    /** Sound settings */
    private Thread mGetSoundSettingsThread = null;
    // Cache of the sound settings from the last poll. The polling thread compares each new value
    // with it so the popup is redrawn only when a value changes; a new instance is made on every
    // non-demo resume, so the first poll redraws everything.
    private SoundSettingsInfo soundSettingsInfo;
    // Track id shown or deleted by showTrackInfoDialog. The dialog's link listeners and the delete
    // task read it after the dialog opens.
    private int mPlayingId;
    // Tone control dialog opened from the option popup.
    private ToneControlDialogFragment mToneControlDialog;
    // Tone control views, assigned by ToneControlDialogFragment.onCreateDialog each time the
    // dialog is built. updateBassPoint, updateTreblePoint and setEqualizerMap use them, so those
    // methods assume the dialog has been built.
    private CustomSeekBar mBassSeekBar;
    private TextView mBassText;
    private CustomSeekBar mTrebleSeekBar;
    private TextView mTrebleText;
    private EqualizerLinearLayout mEqualizerMap;
    private LinearLayout mEqualizerSeek;
    // Polling thread state, one of the THREAD_MODE values. startThread and stopThread set it under
    // threadModeLock; createThread and destroyThread set it under createThreadLock.
    private Integer threadMode = 0;
    // True while a polling thread exists; it keeps createThread from starting a second one until
    // destroyThread has cleared it.
    private Boolean isCreateThread = false;
    // threadModeLock guards reads and writes of threadMode by the polling loop, startThread and
    // stopThread. createThreadLock makes createThread and destroyThread run one at a time.
    private final Object threadModeLock = new Object();
    private final Object createThreadLock = new Object();

    /** Power ON/OFF */
    private boolean mIsUnavailablePowerStatus = false;
    // Power dialog currently shown. Its onCreateDialog sets this field, so its worker thread can
    // check through it whether the dialog is still open.
    private PowerControlDialogFragment mPowerControlDialog;
    // True while a power dialog is open; it stops the connection panel from opening a second one
    // until the fragment's onDismiss clears it.
    private boolean mIsShowingPowerControlDialog = false;
    // Buffer time choices filled by CommonControl.getBufferTime in setMenuBufferTime.
    // setMenuClickBufferTime lists them, and SelectDialogFragment picks the chosen value from them
    // by position.
    private ArrayList<Integer> mBufferTimeArray = new ArrayList<Integer>();
    // Sleep timer choices in minutes, filled by the power dialog's worker thread. The sleep timer
    // dialog lists them and sends the entry at the tapped index.
    private ArrayList<Integer> mSupportedSleepTime = new ArrayList<Integer>();

    /** Codec Filter */
    private HashMap<String, ArrayList<FileTypeItem>> mLatestCodecs = new HashMap<String, ArrayList<FileTypeItem>>();

    // True while one history row is being deleted and animated. It blocks a second delete and
    // makes SuggestionsAdapter.getView return rows unchanged; closeSearchHistory resets it.
    private boolean mIsDeleteingWord = false;
	
	// One row of the search history table: its database id, the search word, and the date text
	// stored with it.
	private class SearchHistoryInfo{
		private int id;
		private String word;
		private String date;
		
		/**
		 * @return id
		 */
		public int getId() {
			return id;
		}

		/**
		 * @param id セットする id
		 */
		public void setId(int id) {
			this.id = id;
		}

		/**
		 * @return history
		 */
		public String getWord() {
			return word;
		}

		/**
		 * @param history セットする history
		 */
		public void setWord(String history) {
			this.word = history;
		}

		/**
		 * @return date
		 */
		public String getDate() {
			return date;
		}

		/**
		 * @param date セットする date
		 */
		public void setDate(String date) {
			this.date = date;
		}
	}

    // Shared click handler for volume down, volume up and the mute icon. It acts only when the
    // power status is 1 or demo mode is on. The mute icon reads the device state on a worker
    // thread and sends the opposite value: "on" becomes "off" and "off" becomes "on"; "toggle" or
    // any other reply sends an empty string.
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
                    // The mute toggle runs on a new thread because CommonControl.getAudioMute
                    // waits for the device's reply.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String muteStatus = CommonControl.getAudioMute(mContext);
                            // In demo mode the device reply is ignored: mDemoMuteState true sends
                            // "on", and false sends "off".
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

    // Starts a repeat thread for a held up or down button. It returns false, so the platform still
    // fires a click when the button is released; mIgnoreVolumeOnClick then consumes that click.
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
            return false;
        }
    };

    // Ends a hold on release or cancel. It always returns false, so click and long-click handling
    // on the same button still run.
    private View.OnTouchListener mVolumeTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Stop the repeating volume change when the button is released.
                mIsVolumeLongClick = false;
                // mIgnoreVolumeOnClick is set only when a repeat thread was running, so a plain
                // tap still steps the volume once.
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
                // A pending set-volume request is also interrupted, so releasing a hold stops
                // sending even when no repeat thread is running.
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


    // Stored layout mode. onCreate turns 0 into 1 on tablets and 2 elsewhere; 1 uses the landscape
    // action bar and 2 the portrait one.
    public int getLayoutMode() {
        return CommonPreference.getInstance().getLayoutMode(mContext);
    }

    // Chooses the action bar layout and orientation, decides whether to drop the saved state,
    // snapshots the codec filter, then calls super and sets up the codec filter button and the
    // notification permission.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The first checkGenerationThread after this skips its check because of this flag.
        mIsOnCreate = true;
        mContext = this;
        // CommonDao needs a context before any data access in this class or its subclasses.
        CommonDao.getInstance().setContext(mContext);

        // Mode 0 means automatic: tablets get mode 1 and everything else mode 2.
        int mode = getLayoutMode();
        if(mode == 0){
            if(Common.isTablet(mContext)){
                mode = 1;
            }else{
                mode = 2;
            }
        }


        // Mode 2 locks portrait and switches the volume icons to their phone versions; mode 1
        // allows either landscape direction.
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


        // If the system locale differs from the one stored at the last resume, the saved state is
        // dropped so super.onCreate restores no fragments built in the old language. onResume then
        // stores the new locale or restarts.
        String currentLocale = LocaleList.getDefault().get(0).toString();
        String prefLocale = CommonPreference.getInstance().getLocale(mContext);
        if (!currentLocale.equals(prefLocale)) {
            savedInstanceState = null;
        }

        // The saved state is also dropped when the CommonSoundInfo thread is reported destroyed
        // outside demo mode. Both branches snapshot the codec filter under the "" key that
        // isCodecUpdated uses for a null fragment.
        if(CommonPreference.getInstance().isDemoMode(mContext) || !CommonSoundInfo.getInstance().isDestroyedThread()){
            updateCodec(null);
        }else{
            savedInstanceState = null;
            updateCodec(null);
        }


        // super.onCreate runs only after the layout and saved-state decisions, because it restores
        // fragments from whatever state is passed to it.
        super.onCreate(savedInstanceState);

        mInflater = this.getLayoutInflater();


        // The codec filter button lives in the custom view set above; setCodecFilterButton stores
        // it and shows or hides it.
        ImageView codecFilterButton = (ImageView)getSupportActionBar().getCustomView().findViewById(R.id.menu_item_action_codecfilter);
        setCodecFilterButton(codecFilterButton);
        // From API 33 notifications need the POST_NOTIFICATIONS runtime permission. The request is
        // made once here, and onRequestPermissionsResult only logs the result.
        if(33 <= Build.VERSION.SDK_INT &&
                PackageManager.PERMISSION_GRANTED != mContext.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)) {
            requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS},
                    Common.REQUEST_CODE_PERMISSION_POST_NOTIFICATION);
        }

    }

    // Finds or inflates both volume panels and wires their buttons. It returns at once when both
    // panels already exist, so the repeated calls from onResume and setInitialSetting do the
    // wiring only once. On phones the panels are detached views that onClickMenuVolume later
    // places in dialogs.
    private void initVolumeView(){
        if(mVolumeAllegro != null && mVolumeSpiritoso != null) {
            return;
        }
        // On tablets the panels are part of the activity layout; on phones they are inflated
        // without a parent.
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
            // Each step button gets a click handler for single steps, a long-click handler to
            // start repeating, and a touch handler to stop repeating on release.
            mVolumeAllegro.findViewById(R.id.volumeDown).setOnClickListener(mVolumeButtonListener);
            mVolumeAllegro.findViewById(R.id.volumeDown).setOnLongClickListener(mVolumeLongPressListener);
            mVolumeAllegro.findViewById(R.id.volumeDown).setOnTouchListener(mVolumeTouchListener);

            mVolumeAllegro.findViewById(R.id.volumeUp).setOnClickListener(mVolumeButtonListener);
            mVolumeAllegro.findViewById(R.id.volumeUp).setOnLongClickListener(mVolumeLongPressListener);
            mVolumeAllegro.findViewById(R.id.volumeUp).setOnTouchListener(mVolumeTouchListener);

            // Only the Allegro panel's mute icon is kept in a field, so only its image is swapped
            // by the mute code.
            mVolumeButton = (ImageView) mVolumeAllegro.findViewById(R.id.volume);
            mVolumeButton.setOnClickListener(mVolumeButtonListener);

            mVolumeSeek = (SeekBar) mVolumeAllegro.findViewById(R.id.volumeSeek);
            mVolumeSeek.setOnSeekBarChangeListener(mSeekBarListner);
            // 74 is the volume ceiling used throughout: getVolume and setVolume reject higher
            // values, and the level text shows MAX at 74.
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

            // The Spiritoso panel has no seek bar or level text, only the two step buttons and the
            // mute icon.
            mVolumeSpiritoso.findViewById(R.id.volume).setOnClickListener(mVolumeButtonListener);
        }
    }

    // Listener of the display-only volume bar; only onProgressChanged does anything.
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
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Fires twenty seconds after setConnectionInfo sees a status it does not show as a
            // state. If the status is still flagged unavailable and the panel exists, it asks the
            // device once more: -2, 0 and 1 clear offline mode and redraw the panel, and any other
            // value switches to offline mode.
            if(mIsUnavailablePowerStatus && mDeviceInfoView != null){
                new Thread(new Runnable(){
                    @Override
                    public void run() {
                        // getPowerStatus waits for the device, so it runs on a worker thread, and
                        // the result is handled on the UI thread through mHandler.
                        final int status = CommonControl.getPowerStatus(mContext);
                        mHandler.post(new Runnable(){
                            @Override
                            public void run() {
                                switch(status){
                                    case -2:
                                    case 0:
                                    case 1:
                                        CommonPreference.getInstance().setOfflineMode(mContext, false);
                                        setConnectionInfo(status);
                                        break;
                                    default:
                                        // onChangePowerStatus(-4) runs before the offline flag is
                                        // set, the same order as the offline button of the Wi-Fi
                                        // dialog.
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

    // After a locale change outside demo mode, the app is restarted instead of resumed. Otherwise
    // the views are looked up and either demo mode is applied, or the CommonSoundInfo thread and
    // the polling thread are started and the Wi-Fi state and versions are checked.
    @Override
    protected void onResume() {
        super.onResume();
        if(!CommonPreference.getInstance().isDemoMode(mContext)){
            String currentLocale = LocaleList.getDefault().get(0).toString();
            String prefLocale = CommonPreference.getInstance().getLocale(mContext);
            // An empty stored locale means none was saved yet: the current one is stored and
            // resuming continues without a restart.
            if (!prefLocale.equals(currentLocale)) {
                CommonPreference.getInstance().setLocale(mContext, currentLocale);
                if (!prefLocale.isEmpty()) {
                    // Update view as the locale was changed
                    onLocaleChanged();
                    return;
                }
            }
        }
        // The home icon is looked up again on each resume because the layout may have been
        // rebuilt.
        mHomeButton = (ImageView) findViewById(R.id.homeIcon);


        // hideSearchBox also recomputes home and device panel visibility for the current fragment.
        hideSearchBox();

        initMiniPlayer();

        initDeviceConnection();

        initVolumeView();



        // Brings the codec filter image in line with the stored filter, which another screen may
        // have changed.
        updateCodecFilterButton();

        if (CommonPreference.getInstance().isDemoMode(mContext)) {
            setDemoMode();
        } else {
            // The CommonSoundInfo thread is created and started on every resume and stopped in
            // onPause.
            CommonSoundInfo.getInstance().createThread(mContext);
            CommonSoundInfo.getInstance().startThread();

            // A fresh cache makes the first poll see every setting as changed and redraw them all.
            soundSettingsInfo = new SoundSettingsInfo();
            createThread(mContext);

            // The Wi-Fi prompt shows only when Wi-Fi is off, offline mode is not chosen and the
            // application reports its main activity exists; otherwise the version check runs, and
            // it ends with setInitialSetting.
            if (!Common.isWifiEnabled(mContext)
                    && !CommonPreference.getInstance().isOfflineMode(mContext) 
                    && ((HDDAudioRemote) getApplication()).isMainExisting()) {
                if (mTurnOnWifiDialog == null) {
                    mTurnOnWifiDialog = turnOnWifiDialog();
                }
                mTurnOnWifiDialog.show();
            } else {
                checkGenerationThread();
            }
            
        }
    }

    // Runs the version and database check on a worker thread, then on the UI thread shows the
    // message that matches the result and always calls setInitialSetting afterwards. Results 1 and
    // 2 only inform the user; the buttons for results 3 and 4 end the application.
    private void checkGenerationThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int check = 0;
                // The first call after onCreate skips the check, and so does any call while
                // checkPowerStatus is false; both give result 0 and go straight to
                // setInitialSetting.
                if(mIsOnCreate){
                    check = 0;
                    mIsOnCreate = false;
                }else if(!checkPowerStatus()){
                    check = 0;
                }else{
                    check = Common.checkGenerationAndDatabaseRefresh(mContext);
                }
                // Copied into a final local so the posted Runnable can read it.
                final int i = check;

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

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

                        // Runs whatever the result, so the volume panels and listeners are set up
                        // even after a version message.
                        setInitialSetting();

                    }
                });
            }
        }).start();
    }

    // Looks up the mini player views on every resume; any of them may be null on layouts that lack
    // them.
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
        if (outState.isEmpty()) {
            // Keep the saved state from being empty.
            outState.putBoolean("WORKAROUND_FOR_BUG_19917_KEY", true);
        }
    }

	// Stops the CommonSoundInfo thread, ends the polling thread and clears its cache outside demo
	// mode, stops any volume hold or pending volume request, and closes the Wi-Fi prompt so the
	// next resume decides again.
	@Override
	protected void onPause() {
		super.onPause();

		CommonSoundInfo.getInstance().stopThread();
		if (!CommonPreference.getInstance().isDemoMode(mContext)) {
			// destroyThread waits for the polling thread to end, so onPause can block until that
			// thread finishes its current request and sees threadMode 0.
			destroyThread();
			if (soundSettingsInfo != null) {
				soundSettingsInfo.clear();
			}
		}

		// 音量操作スレッドの停止
		{
			// 長押しフラグの解除
			mIsVolumeLongClick = false;

			// Volume Upのスレッドを終了
			if (mVolumeUpThread != null && mVolumeUpThread.isAlive()) {
				mIgnoreVolumeOnClick = true;
				mVolumeUpThread.interrupt();
				mVolumeUpThread = null;
				mVolumeUpRun = null;
			}

			// Volume Downのスレッドを終了
			if (mVolumeDownThread != null && mVolumeDownThread.isAlive()) {
				mIgnoreVolumeOnClick = true;
				mVolumeDownThread.interrupt();
				mVolumeDownThread = null;
			}

			// Set Volumeのスレッドを終了
			if (mSetVolumeThread != null && mSetVolumeThread.isAlive()) {
				mSetVolumeThread.interrupt();
				mSetVolumeThread = null;
			}
		}

		// Wi-Fi ONのダイアログを閉じる
		if (mTurnOnWifiDialog != null && mTurnOnWifiDialog.isShowing()) {
			mTurnOnWifiDialog.dismiss();
			mTurnOnWifiDialog = null;
		}
	}

	// The volume dialogs are dropped so that the next onClickMenuVolume builds new ones.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mVolumeAllegroDialog = null;
		mVolumeSpiritosoDialog = null;
	}
	
	/** Wi-Fiオフ */
	private Dialog turnOnWifiDialog() {
		// The Wi-Fi manager is taken from the activity context when the dialog is built and used
		// by the positive button.
		WifiManager wifi = (WifiManager) mContext
				.getSystemService(WIFI_SERVICE);

		// The dialog cannot be cancelled: outside touches are ignored and the back key is
		// consumed, so the user must choose between turning Wi-Fi on and going offline.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(R.string.MBAPID_WIFIOFFERR_MSG);
		builder.setCancelable(false);

		/* ON */
		builder.setPositiveButton(R.string.MBAPID_WIFIOFFERR_BTN1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Turning Wi-Fi on does not run checkGenerationThread by itself.
						wifi.setWifiEnabled(true);
					}
				});

		/* OFFLINE (イベント分岐して画面をオフライン用にする) */
		builder.setNegativeButton(R.string.MBAPID_WIFIOFFERR_BTN2,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
				        onChangePowerStatus(-4);//まずPowerがらみの処理をする。その後offlineModeの処理する。
						CommonPreference.getInstance().setOfflineMode(
								getApplicationContext(), true);
						// Choosing offline also leaves demo mode before the offline display is
						// applied.
						CommonPreference.getInstance().setDemoMode(
								getApplicationContext(), false);

						setOfflineMode();
					}
				});

		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning true for the back key consumes it, so the dialog stays open; all other
				// keys are passed on.
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				else
					return false;
			}
		});

		return dialog;
	}
	
	/** Volumeのリスナーを設定します。 */
	private void setVolumeInfoListener() {
		// Registers with CommonSoundInfo so that volume and mute reports update the fields at once
		// and redraw the panel on the UI thread. setInitialSetting calls this each time it runs.
		CommonSoundInfo.getInstance().setOnChangeVolumeInfoListener(
				new CommonSoundInfo.OnChangeVolumeInfoListener() {
					@Override
					public void notifyChangeVolume(final int volume) {
						// The field is written on the reporting thread before the redraw is
						// posted, so a step method that runs in between already starts from the
						// new level.
						mVolumeValue = volume;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								updateVolumeView();
							}
						});
					}

					@Override
					public void notifyChangeMute(final String muteStatus) {
						mMuteStatus = muteStatus;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								updateVolumeView();
							}
						});
					}

				});
		
	}

	/**
	 * Set Database mismatch Button.
	 * @param status [DATABASE_FITTING :0 | DATABASE_MISMATCH :1]
	 */
	public void setDatabaseDismiss(final int status) {		
		// 「DB Mismatch」ボタンを取得
		final View v = findViewById(R.id.menu_item_action_database_mismatch);

		// Layouts without the mismatch button skip all of this, including the menu scroll.
		if (v == null) {
			return;
		}

		// Posted because CommonSoundInfo reports database status from its own thread. Status 1
		// shows the button and scrolls the menu to 0 so it is in view; status 0 hides it and
		// scrolls to 400; any other status keeps the visibility and scrolls to 400.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				int horizontalScroll = 400;// DEF:400 MISMATCH:0
				switch (status) {
				case 1:
					if (v.getVisibility() != View.VISIBLE){
						v.setVisibility(View.VISIBLE);
					}
					horizontalScroll = 0;
					break;
				case 0:
					if (v.getVisibility() == View.VISIBLE) {
						v.setVisibility(View.GONE);
					}
					horizontalScroll = 400;
				default:
					break;
				}
				if (mMenuHorizontalScrollView != null) {
					mMenuHorizontalScrollView.scrollTo(horizontalScroll, 0);
				}
			}
		});
	}

	/**
	 * Set Databaselistener.
	 */
	private void setDatabaseListener() {
		// Forwards every database status report from CommonSoundInfo to setDatabaseDismiss.
		CommonSoundInfo.getInstance().setOnDBStatusListener(
				new CommonSoundInfo.OnDBStatusListener() {
					@Override
					public void notifyChangeDBStatus(final int status) {
						setDatabaseDismiss(status);
					}
				});
	}

	// Does something only for model type 1. It rereads volume and mute from CommonSoundInfo, shows
	// MIN at 0, MAX at 74 and the number otherwise (for example 35), swaps the mute icon and
	// refreshes the notification. Callers invoke it on the UI thread.
	private void updateVolumeView() {

		// mVolumeValue
		if (CommonPreference.getInstance().getANAPSystemModelType(mContext) == 1) {
			// getVolume falls back to the current mVolumeValue when the cached value is outside
			// 0..74, so a bad report leaves the display unchanged.
			mVolumeValue = getVolume();
			mVolumeSeek.setProgress(mVolumeValue);
			TextView volumeValue = (TextView) mVolumeAllegro
					.findViewById(R.id.volumeValue);
			if (mVolumeValue == 0) {
				volumeValue.setText("MIN");
			} else if (mVolumeValue == 74) {
				volumeValue.setText("MAX");
			} else {
				volumeValue.setText(String.valueOf(mVolumeValue));
			}

			// mMuteStatus
			mMuteStatus = getMuteStatus();
			// A mute string other than "on" or "off" leaves the icon as it is.
			if ("on".equals(mMuteStatus)) {
				mVolumeButton.setImageResource(mImgFtrMuting);

			} else if ("off".equals(mMuteStatus)) {
				mVolumeButton.setImageResource(mImgFtrVolume);
			}
			
			// ミニプレイヤーの更新
			startNotification();
		}

	}
	/** ANAPへの接続が成功したら呼び出されます。 */
	public void setANAPConnected() {

		// The subclass hook runs first, then either the demo values or the volume and listener
		// setup, and finally the connection panel is refreshed.
		onConnected();

		if (CommonPreference.getInstance().isDemoMode(mContext)) {
			setDemoMode();
		} else {
			setInitialSetting();
		}
		initDeviceConnection();
	}

	/** ANAPへの接続が成功したら呼び出されます。 */
	protected void onConnected() {

	}


	/** ボリューム等の初期設定を行います。 */
	protected void setInitialSetting() {
		// Shows the volume panel that fits the model type, reads volume and mute for type 1
		// outside demo mode, registers the volume, power and database listeners, and applies the
		// current database status once.
		initVolumeView();

		int modelType = CommonPreference.getInstance().getANAPSystemModelType(
				mContext);

		// Both panels are dereferenced here, so initVolumeView must have found or inflated them.
		if (modelType == 1) {
			mVolumeAllegro.setVisibility(View.VISIBLE);
			mVolumeSpiritoso.setVisibility(View.GONE);

			if (!CommonPreference.getInstance().isDemoMode(mContext)) {
				updateVolumeView();
			}
		} else {
			mVolumeAllegro.setVisibility(View.GONE);
			mVolumeSpiritoso.setVisibility(View.VISIBLE);
		}

		setVolumeInfoListener();
		setPowerStatusListener();
		DevLog.e(TAG, "now power status: "
				+ CommonSoundInfo.getInstance().getPowerStatus());
		setDatabaseListener();
		// Applies the status already known to CommonSoundInfo, so the mismatch button is right
		// without waiting for the next change report.
		setDatabaseDismiss(CommonSoundInfo.getInstance().getDBStatus());
	}

	/**
	 * デモモードをセットします。
	 * 
	 */
	protected void setDemoMode() {

		// ビューが未初期化の場合はスキップ
		if (mTextDeviceName == null || mDeviceStateView == null)
			return;

		// Shows the demo device name, hides the state line and the mismatch button, shows the
		// Allegro panel at volume 10 unmuted, and resets the stored sound options to fixed demo
		// values that the option popup later reads.
		mTextDeviceName.setText(getString(R.string.MBAPID_HOME_BTN1_3));
		mTextDeviceName.setTextColor(getResources().getColor(R.color.white));
		mDeviceStateView.setVisibility(View.INVISIBLE);
		hideDbmismatch();

		if (mVolumeAllegro != null) {
			mVolumeAllegro.setVisibility(View.VISIBLE);
		}

		if (mVolumeSpiritoso != null) {
			mVolumeSpiritoso.setVisibility(View.GONE);
		}

		// In demo mode setVolume only updates the field and the panel; nothing is sent.
		setVolume(10);
		setMuteStatus("off");	

		CommonPreference.getInstance().setDseeHx(mContext, 1);		
		CommonPreference.getInstance().setDsee(mContext, 0);		
		CommonPreference.getInstance().setGaplessPlayback(mContext, 1);		
		CommonPreference.getInstance().setToneControlBypass(mContext, 0);		
		CommonPreference.getInstance().setVolumeNormalization(mContext, 1);
		
		// ミニプレイヤーの更新
		setMiniPlayerVisibility();
		
	}

	// Hides the mismatch button without touching the menu scroll position.
	protected void hideDbmismatch() {
		View db = findViewById(R.id.menu_item_action_database_mismatch);
		if (db != null) {
			db.setVisibility(View.GONE);
		}
	}

	/** 検索ボタンを表示します。 */
	public void setSearchButton(boolean visible) {		

		// 「検索」ボタンを取得
		final View search = findViewById(R.id.menu_item_action_search);

		if (search == null) {
			return;
		}

		if (visible) {
			search.setVisibility(View.VISIBLE);
		} else {
			search.setVisibility(View.GONE);
		}
	}

	/** コーデックボタンを非表示にします。 */
	protected void hideCodecFilterButton() {
		if (mMenuCodecFilterButton != null) {
			mMenuCodecFilterButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * コーデックボタンの状態を変更します。
	 * 
	 * @param enabled
	 *            true:有効化／false:無効化
	 */
	public void setEnableCodecFilterButton(boolean enabled) {
		// The image is refreshed as well, so it matches the stored filter after the state change.
		if (mMenuCodecFilterButton != null) {
			mMenuCodecFilterButton.setEnabled(enabled);
			updateCodecFilterButton();
		}
	}

	/** 検索ボックスを非表示にします。 */
	public void hideSearchBox() {
		// Restores the normal action bar: hides the search box and its history, shows the option
		// button and menu area, then recomputes home and device panel visibility. In
		// LauncherActivity on tablets it returns before those last two calls, leaving them
		// unchanged.
		if (mSearchView != null) {
			mSearchView.setVisibility(View.GONE);
		}

		closeSearchHistory();

		View optionButton = findViewById(R.id.menu_item_action_option);
		if (optionButton != null) {
			optionButton.setVisibility(View.VISIBLE);
		}

		if (mMenuErea != null) {
			mMenuErea.setVisibility(View.VISIBLE);
			// The early return happens only when the menu area was already found, that is after
			// search has been opened once.
			if ((this instanceof LauncherActivity) && Common.isTablet(mContext)) {
				return;
			}
		}
		setHomeButtonVisibility();
		setDeviceViewVisibility();
	}

	/** 検索ボックスを表示します。 */
	protected void showSearchBox() {
		// Swaps the menu area and option button for the search box and updates the home icon,
		// which isSearchViewVisible now reports as hidden.
		if (mSearchView != null) {
			mSearchView.setVisibility(View.VISIBLE);
		}
		if (mMenuErea != null) {
			mMenuErea.setVisibility(View.GONE);
		}

		View optionButton = findViewById(R.id.menu_item_action_option);
		if (optionButton != null) {
			optionButton.setVisibility(View.GONE);
		}

		setHomeButtonVisibility();

	}

	/**
	 * 検索ボックスのキャラクター制限を設定します。
	 * 
	 * @param view
	 *            SearchView
	 * @param length
	 *            変更するキャラクター制限数。無制限にする場合は0をセット。
	 */
	protected void setLengthFilterForSearchBox(SearchView view, int length) {
		// Sets input filters on the SearchView's private mQueryTextView field through reflection,
		// restoring the field's accessible flag afterwards. Length 0 gives an empty filter array,
		// so there is no limit; length 20 allows 20 characters. Any failure, such as the field
		// missing, is logged and leaves the box as it was.
		try {
			InputFilter[] filters;
			if (length == 0) {
				// 無制限とする
				filters = new InputFilter[] {};
			} else {
				filters = new InputFilter[] { new InputFilter.LengthFilter(
						length) };
			}

			Field field = SearchView.class.getDeclaredField("mQueryTextView");
			boolean oldAccessible = field.isAccessible();
			field.setAccessible(true);

			EditText textArea = (EditText) field.get(view);
			textArea.setFilters(filters);

			field.setAccessible(oldAccessible);
		} catch (Exception e) {
			DevLog.e("Couldn't customize search view text: " + e.toString());
		}
	}

	/**
	 * 現在のVolumeを取得します。
	 * 
	 * @return Volumeの値
	 */
	private int getVolume() {
		// Falls back to the current mVolumeValue when the cached volume is outside 0..74, for
		// example -1 or 80.
		int ret = CommonSoundInfo.getInstance().getVolume();
		if (ret < 0 || 74 < ret) {
			ret = mVolumeValue;
		}
		return ret;

	}

	/**
	 * Volumeをセットします。
	 * 
	 * @param value
	 *            Volumeの値
	 */
	private void setVolume(final int value) {
		
		
		// Posted to the UI thread. Demo mode only updates the field and the Allegro panel.
		// Otherwise, for model type 1, values outside 0..74 are dropped; the value is sent on a
		// new thread, and for type 1 the volume is read back and shown as the device reports it
		// rather than as requested. For other types the raw value is sent, such as 1 or -1 from
		// the step methods, with no read-back.
		mHandler.post(new Runnable() {
			@Override
			public void run() {

				if (CommonPreference.getInstance().isDemoMode(mContext)) {

					mVolumeValue = value;
					mVolumeSeek.setProgress(mVolumeValue);
					TextView volumeValue = (TextView) mVolumeAllegro
							.findViewById(R.id.volumeValue);
					if (mVolumeValue == 0) {
						volumeValue.setText("MIN");
					} else if (mVolumeValue == 74) {
						volumeValue.setText("MAX");
					} else {
						volumeValue.setText(String.valueOf(mVolumeValue));
					}

				} else {
					final int type = CommonPreference.getInstance()
							.getANAPSystemModelType(mContext);
					if ((value < 0 || 74 < value) && type == 1) {
						return;
					}

					// The thread is kept in mSetVolumeThread so that releasing a held button can
					// interrupt it; each call replaces the reference with its own thread.
					mSetVolumeThread = new Thread(new Runnable() {
						@Override
						public void run() {
							boolean ret = CommonControl.setAudioVolume(mContext,
									value);
							if (ret && type == 1) {
								// 設定後の音量を再取得して表示に反映

								String postVolStr = CommonControl
										.createMsgForGetVolumeInformation();
								String URL_AUDIO = CommonPreference
										.getInstance().getHttpHost(mContext)
										+ "audio";

								// Read-back request to the device's "audio" path with a
								// five-second timeout, built from the host stored in preferences.
								JSONObject retVolVal = CommonHTTP.getInstance()
										.execHttpRequest(
												mContext,
												URL_AUDIO,
												postVolStr,
												"",
												"",
												5000);

								JSONObject getVol = CommonControl
										.getResultObject(retVolVal);
								// A failed or empty reply leaves the display at its previous
								// value.
								if (getVol != null) {
									final int setValue = Common.getInt(getVol,
											"volume");
									@SuppressWarnings("unused")
									final int maxVol = Common.getInt(getVol,
											"maxVolume");
									mHandler.post(new Runnable() {
										@Override
										public void run() {

											mVolumeValue = setValue;
											mVolumeSeek.setProgress(mVolumeValue);
											TextView volumeValue = (TextView) mVolumeAllegro
													.findViewById(R.id.volumeValue);
											if (mVolumeValue == 0) {
												volumeValue.setText("MIN");
											} else if (mVolumeValue == 74) {
												volumeValue.setText("MAX");
											} else {
												volumeValue
														.setText(String
																.valueOf(mVolumeValue));
											}

										}
									});
								}
							}
						}
					});
					mSetVolumeThread.start();
				}
			}
		});

	}

	/**
	 * 現在のMute状態を取得します。
	 * 
	 * @return Muteの値
	 */
	private String getMuteStatus() {

		// Also refreshes mMuteStatus from the CommonSoundInfo cache as a side effect.
		mMuteStatus = CommonSoundInfo.getInstance().getMuteStatus();
		return mMuteStatus;
	}

	/**
	 * Mute状態をセットします。
	 * 
	 * @param muteStatus
	 *            Muteの値
	 */
	private void setMuteStatus(final String muteStatus) {

		// Demo mode swaps the icon and mDemoMuteState on the UI thread and returns early if the
		// mute icon was never found. Otherwise the state is sent on a new thread, and only when
		// the device accepts it are the field and the icon updated.
		if (CommonPreference.getInstance().isDemoMode(mContext)) { // DemoMode
			if (mVolumeButton == null)
				return;
			mHandler.post(new Runnable() {
				@Override
				public void run() {

					// Any demo value other than "on" counts as unmuted.
					if (muteStatus.equals("on")) {

						mVolumeButton.setImageResource(mImgFtrMuting);
						mDemoMuteState = false;

					} else {

						mVolumeButton.setImageResource(mImgFtrVolume);
						mDemoMuteState = true;

					}

				}
			});

		} else { // Not DemoMode

			final Thread SetMute = new Thread(new Runnable() {
				@Override
				public void run() {

					boolean ret = CommonControl.setAudioMute(mContext,
							muteStatus);
					if (ret) {
						mMuteStatus = muteStatus;
						mHandler.post(new Runnable() {
							@Override
							public void run() {

								if ("on".equals(muteStatus)) {

									mVolumeButton.setImageResource(mImgFtrMuting);

								} else if ("off".equals(muteStatus)) {

									mVolumeButton.setImageResource(mImgFtrVolume);

								}
							}
						});
					}
				}
			});
			SetMute.start();
		}
	}

	/** Volume Upを長押しします。 */
	private void execLongClickVolUp() {
		// While the button is held, a worker thread sleeps 200 ms and then posts one volume-up
		// step, so a one-second hold gives about five steps. The loop ends when release clears the
		// flag, when checkPowerStatus fails, or when the power status is flagged unavailable. An
		// interrupt during the sleep is caught, one more step is posted, and then the loop
		// rechecks the flag.
		mIsVolumeLongClick = true;
		mVolumeUpRun = new Runnable() {
			@Override
			public void run() {
				while (mIsVolumeLongClick) {
					try {
						Thread.sleep(200);

						if (checkPowerStatus() == false) {
							mIsVolumeLongClick = false;
							break;
						}

						/* 電源状態が利用不可なら長押しを終了する。 */
						if (mIsUnavailablePowerStatus) {
							mIsVolumeLongClick = false;
							break;
						}
					} catch (InterruptedException e) {
					}

					// 連続音量UP
					execVolUp();
				}
			}
		};
		mVolumeUpThread = new Thread(mVolumeUpRun);
		mVolumeUpThread.start();
	}

	/** 音量＋を押します。 */
	private void execVolUp() {

		// Posted so mVolumeValue is read and changed on the UI thread. In demo mode a step also
		// unmutes the icon. With power available, model type 1 adds one up to 74 and resends 74 at
		// the top, type 2 sends 1, and other types do nothing.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				
				if (CommonPreference.getInstance()
						.isDemoMode(mContext)) { // DemoMode

					if (mDemoMuteState == false) {
					    	     	
						mVolumeButton.setImageResource(mImgFtrVolume);
						mDemoMuteState = true;
					}
				}

				// checkPowerStatus is always true in demo mode unless offline mode is set, so demo
				// steps go through setVolume's demo branch.
				if (checkPowerStatus()) {
					switch (CommonPreference.getInstance()
							.getANAPSystemModelType(mContext)) {
					case 1:
						if (mVolumeValue < 74) {
							setVolume(mVolumeValue + 1);
						} else if (mVolumeValue == 74) {
							setVolume(mVolumeValue);
						}
						break;
					case 2:
						setVolume(1);
						break;
					default:
						break;
					}
				}
			}
		});
	}

	/** Volume Downを長押しします。 */
	private void execLongClickVolDown() {
		// Mirror of execLongClickVolUp for volume down, with the same 200 ms repeat and the same
		// stop conditions.
		mIsVolumeLongClick = true;
		Runnable runVolume = new Runnable() {
			@Override
			public void run() {
				while (mIsVolumeLongClick) {
					try {
						Thread.sleep(200);
						if (checkPowerStatus() == false) {
							mIsVolumeLongClick = false;
							break;
						}

						/* 電源状態が利用不可なら長押しを終了する。 */
						if (mIsUnavailablePowerStatus) {
							mIsVolumeLongClick = false;
							break;
						}
					} catch (InterruptedException e) {
					}

					// 連続音量DOWN
					execVolDown();
				}
			}
		};
		mVolumeDownThread = new Thread(runVolume);
		mVolumeDownThread.start();
	}

	/** 音量−を押します。 */
	private void execVolDown() {
		// With power available, model type 1 subtracts one and does nothing at 0, type 2 sends -1,
		// and other types do nothing.
		mHandler.post(new Runnable() {
			@Override
			public void run() {

				if (checkPowerStatus()) {
					switch (CommonPreference.getInstance()
							.getANAPSystemModelType(mContext)) {
					case 1:
						if (mVolumeValue > 0) {
							setVolume(mVolumeValue - 1);
						}
						break;
					case 2:
						setVolume(-1);
						break;
					default:
						break;
					}
				}
			}
		});
	}

	/**
	 * 対象viewの状態・透明度を変更します。
	 * 
	 * @param view
	 * @param enable
	 */
	public void setEnableView(final View view, final boolean enable) {
		// Posted, so it can be called from worker threads. Disabled views are drawn at 40 percent
		// opacity and enabled ones fully opaque.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				view.setEnabled(enable);
				if (enable) {
					view.setAlpha(1.0f);
				} else {
					view.setAlpha(0.4f);
				}
			}
		});
	}


	public void setOptionMenuId(int optionMenuId) {
		mOptionMenuId = optionMenuId;
	}

	public int getOptionMenuId() {
		return mOptionMenuId;
	}

	public void setOptionMenuRadioId(int optionMenuRadioId) {
		mOptionMenuRadioId = optionMenuRadioId;
	}

	public int getOptionMenuRadioId() {
		return mOptionMenuRadioId;
	}

	// Routes every power status report from CommonSoundInfo to onChangePowerStatus on the UI
	// thread.
	private void setPowerStatusListener() {
		CommonSoundInfo.getInstance().setOnPowerStatusListener(new CommonSoundInfo.OnPowerStatusListener(){
			@Override
			public void notifyChangePowerStatus(final int status) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onChangePowerStatus(status);
					}
				});
			}
		});
	}

	private void initDeviceConnection(){
		// Layouts without the connection panel skip this setup, and the other panel methods check
		// for that.
		mDeviceInfoView = (LinearLayout)findViewById(R.id.connectionDevice);
		if(mDeviceInfoView!=null){
			mTextDeviceName = (TextView)mDeviceInfoView.findViewById(R.id.txtDeviceName);
	    	mDeviceStateView = (View)mDeviceInfoView.findViewById(R.id.deviceState);
	    	mProgressDevice = (ProgressBar)mDeviceInfoView.findViewById(R.id.deviceProcessing);
	    	mTextDeviceState = (TextView)mDeviceInfoView.findViewById(R.id.txtDeviceState);

			// Demo mode shows the demo name with no state or progress; offline mode greys the
			// panel; otherwise the panel follows the cached power status.
			if(CommonPreference.getInstance().isDemoMode(mContext)){
				mTextDeviceName.setText(getString(R.string.MBAPID_HOME_BTN1_3));
				mTextDeviceState.setText("");
	    	   mDeviceStateView.setVisibility(View.INVISIBLE);
	    	   mProgressDevice.setVisibility(View.INVISIBLE);
			}else if(CommonPreference.getInstance().isOfflineMode(mContext)){
	    		setOfflineMode();
	    	}else{
	    		setConnectionInfo(CommonSoundInfo.getInstance().getPowerStatus());
	    	}

	    	// Opens the power dialog. Outside demo mode, clicks are ignored in offline mode or
	    	// with status -1 or -3 and below; in every mode a second click is ignored while a
	    	// dialog is already open.
	    	mDeviceInfoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(CommonPreference.getInstance().isDemoMode(mContext)==false){
						if(CommonPreference.getInstance().isOfflineMode(mContext)==true){
							return;
						}
					}
					if(CommonPreference.getInstance().isDemoMode(mContext)==false){
						if(CommonSoundInfo.getInstance().getPowerStatus()==-1 ||
								CommonSoundInfo.getInstance().getPowerStatus()<=-3){
							return;
						}
					}
					if(mIsShowingPowerControlDialog==true){
						return;
					}else{
						mIsShowingPowerControlDialog = true;
					}
					mPowerControlDialog=new PowerControlDialogFragment();
					mPowerControlDialog.show(getSupportFragmentManager(), PowerControlDialogFragment.class.getSimpleName());
				}
			});
		}
	}

	protected void setDeviceViewVisibility(){
		// Phones only. The panel shows only in LauncherActivity on FunctionListFragment while
		// search is hidden, and is gone everywhere else. execid only tags the log line.
		if(Common.isTablet(mContext)){ return; }

		int execid = 0;
		int visible = View.GONE;

		if(this instanceof LauncherActivity){
			LauncherActivity act = (LauncherActivity)this;
			if(act.getCurrentFragment() instanceof FunctionListFragment){
				visible = View.VISIBLE;
			}
		}

		if(mDeviceInfoView !=null){
			if(isSearchViewVisible() == false){
				execid = 2;
				mDeviceInfoView.setVisibility(visible);
			}else{
				execid = 3;
				mDeviceInfoView.setVisibility(View.GONE);
			}
			DevLog.i("setDeviceViewVisibility("+execid+") = "+mDeviceInfoView.getVisibility());
		}
	}

	protected void setHomeButtonVisibility(){
		// Home icon rule: hidden in LauncherActivity on tablets and on FunctionListFragment on
		// phones, shown elsewhere, and always hidden while the search box is visible.
		int execid = 0;
		int visible = View.VISIBLE;

		if(this instanceof LauncherActivity){
			if(Common.isTablet(mContext)){
				visible = View.GONE;
			}else{
				LauncherActivity act = (LauncherActivity)this;
				if(act.getCurrentFragment() instanceof FunctionListFragment){
					visible = View.GONE;
				}
			}
		}

		mHomeButton = (ImageView)this.findViewById(R.id.homeIcon);
		if(mHomeButton == null){ return; }

		if(isSearchViewVisible() == false){
			execid = 2;
			mHomeButton.setVisibility(visible);
		}else{
			execid = 3;
			mHomeButton.setVisibility(View.GONE);
		}
		DevLog.e("setHomeButtonVisibility("+execid+") = "+mHomeButton.getVisibility());
	}

	private void setOfflineMode(){
		// Posted. Greys the stored device name, hides the state and the spinner, flags the power
		// status as unavailable so volume holds end, and updates the mini player.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mTextDeviceName.setText(CommonPreference.getInstance().getAnapName(mContext));
				mTextDeviceName.setTextColor(getResources().getColor(R.color.white_20));
				mDeviceStateView.setVisibility(View.GONE);
		    	mProgressDevice.setVisibility(View.GONE);
		    	mIsUnavailablePowerStatus = true;
				setMiniPlayerVisibility();
			}
		});
	}

	private void setConnectionInfo(int pwStatus){
		// Maps a power status onto the connection panel. -4 switches to offline; 1 and 0/-2 show a
		// state label and clear offline mode; any other status shows a spinner (or, with no device
		// name stored, rechecks the panel's visibility) and, the first time, schedules a recheck
		// after 20 seconds.
		if(mDeviceInfoView==null){
			return;
		}
		if(pwStatus == -4){
			setOfflineMode();
			return;
		}
   	   	mDeviceStateView.setVisibility(View.VISIBLE);
   	   	mProgressDevice.setVisibility(View.GONE);
   	   	mTextDeviceName.setText(CommonPreference.getInstance().getAnapName(mContext));
		mTextDeviceName.setTextColor(getResources().getColor(R.color.white));
   	   	switch(pwStatus){
   	   		case 1:
   	   			mIsUnavailablePowerStatus = false;
   	   			mProgressDevice.setVisibility(View.GONE);
   	   			mTextDeviceState.setText(getString(R.string.MBAPID_HOME_BTN1_1));
				CommonPreference.getInstance().setOfflineMode(mContext, false);
   	   			// A panel left invisible is brought back through the normal visibility rule once
   	   			// the status is known again.
   	   			if(mDeviceInfoView.getVisibility() == View.INVISIBLE){
					setDeviceViewVisibility();
				}
   	   			mDeviceStateView.setVisibility(View.VISIBLE);
   	   			break;
   	   		case 0:
   	   		case -2:
   	   			mIsUnavailablePowerStatus = false;
   	   			mProgressDevice.setVisibility(View.GONE);
   	   			mTextDeviceState.setText(getString(R.string.MBAPID_HOME_BTN1_2));
				CommonPreference.getInstance().setOfflineMode(mContext, false);
   	   			if(mDeviceInfoView.getVisibility() == View.INVISIBLE){
					setDeviceViewVisibility();
				}
   	   			mDeviceStateView.setVisibility(View.VISIBLE);
   	   			break;
   	   		default:
   	   			if(CommonPreference.getInstance().getAnapName(mContext).isEmpty()){
	   	   			if(mDeviceInfoView.getVisibility() == View.VISIBLE){
						setDeviceViewVisibility();
					}
   	   			}else{
   	   	   			mDeviceStateView.setVisibility(View.GONE);
   	   				mProgressDevice.setVisibility(View.VISIBLE);
   	   			}
   	   		    // The unavailable flag allows only one pending recheck, and setting it also ends
   	   		    // running volume holds.
   	   		    if (mIsUnavailablePowerStatus == false){
			   		mPowerStatusHandler.sendEmptyMessageDelayed(0, 20000);
	   	   			mIsUnavailablePowerStatus = true;
   	   		    }
   	   	   	 	break;
   	   	}
	}

	protected void onChangePowerStatus(int status){
		// Demo mode ignores device power changes. Otherwise the panel is updated, the mini player
		// is updated for any status but -1, the version check runs again when the status becomes
		// 1, and the notification is refreshed.
		if(CommonPreference.getInstance().isDemoMode(mContext)) { return; }
		setConnectionInfo(status);
		if(status != -1){
			setMiniPlayerVisibility();
		}
		if(status==1){ checkGenerationThread(); }
		startNotification();
	}

    public void onClickMenuDismiss(View view) {
    	// Mismatch button handler: offers to sync the database, and the dialog's positive button
    	// runs UpdataLocalDBTask. It does nothing offline or in demo mode.
    	if(CommonPreference.getInstance().isOfflineMode(mContext) == true){ return; }
    	if(CommonPreference.getInstance().isDemoMode(mContext) == true){ return; }
		final DataSyncConfirmationDialog dialog = new DataSyncConfirmationDialog(mContext);
		dialog.setMessage(getResources().getString(R.string.MBAPID_DBSYNCCONF_MSG));

    	dialog.show();
	}

	/**
	 * Show codec filter dialog
	 */
	public void onClickMenuCodecFilter(View view){
		// The dialog gets the stored codec list and this activity as its listener, so the choice
		// arrives in onFileTypeSelected.
		FileTypeDialog dialog = new FileTypeDialog(this, CommonPreference.getInstance().getCodec(this), this);
		dialog.setDialogMessage(R.string.MBAPID_CODECFILTER_TITLE, R.string.MBAPID_CODECFILTER_MENU, R.string.MBAPID_CODECFILTER_BTN2, R.string.MBAPID_CODECFILTER_BTN1);
		dialog.show();
	}

	/**
	 * Called when codec filter is selected.
	 * This method is implementation of {@link FileTypeListener}.
	 */
	@Override
	public void onFileTypeSelected(ArrayList<FileTypeItem> items) {
		// Stores the new filter, marks the local database for an update, refreshes the button
		// image and reloads the current fragment if the filter really changed.
		CommonPreference.getInstance().setCodec(mContext, items);
		// ファイルタイプ変更時、LocalDBをアップデートする
		Common.getInstance().setUpdateLocalDB();
		this.updateCodecFilterButton(); // コーデックフィルタの更新
		reloadIfCodecUpdated();
	}

	/**
	 * Reload the current fragment if codec is updated.
	 * @return Codec updated or not.
	 */
	public boolean reloadIfCodecUpdated(){
		// Compares the stored codecs with the snapshot for the current fragment's class. On a
		// change it takes a new snapshot, then passes the codecs to a fragment that implements
		// FileTypeListener, reloads any other fragment, or calls this activity's reload when there
		// is no fragment.
		FunctionFragment fragment = getCurrentFragment();
		boolean updated = isCodecUpdated(fragment);
		if(updated){
			updateCodec(fragment);
			if(fragment != null){ // current fragment is not null
				if(fragment instanceof FileTypeListener){ // current fragment implements FileTypeListener
					((FileTypeListener)fragment).onFileTypeSelected(CommonPreference.getInstance().getCodec(mContext));
				}else{
					fragment.reload();
				}
			}else{ // current fragment is null
				reload();
			}
		}
		return updated;
	}

	// Hook for subclasses; reloadIfCodecUpdated calls it when there is no current fragment.
	public void reload(){
		;//Do nothing
	}

	// Hook for subclasses, called after a successful database sync.
	protected void notifyChangeUpdateDB(){
		;//Do nothing
	}

	// Forgets both search fragments, so the next search creates new ones.
	public void onClickHome(View view){
		mMusicSearchFragment = null;
		mStationSearchFragment = null;
	}

    public void onClickMenuVolume(View view){
    	// Posted. Shows the panel for the model type in a top-aligned dialog, built once and
    	// reused, placed with the volumebar_margin offset. While the dialog has focus, the
    	// hardware volume keys step the device volume. dispatchKeyEvent calls this with a null
    	// view on phones.
    	mHandler.post(new Runnable(){
    		@Override
    		public void run() {
    	    	int modelType = CommonPreference.getInstance().getANAPSystemModelType(mContext);
    	    	if(modelType==1){
    	    		if(mVolumeAllegroDialog==null){
	    	    		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	    		    	mVolumeAllegroDialog = builder.create();
	    		    	mVolumeAllegroDialog.setCanceledOnTouchOutside(true);
	    		    	WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
	    		    	wmlp.y = getResources().getDimensionPixelSize(R.dimen.volumebar_margin);
	    		    	mVolumeAllegroDialog.getWindow().setAttributes(wmlp);
	    		    	mVolumeAllegroDialog.getWindow().setGravity(Gravity.TOP);
	    		    	LinearLayout linearLayout = new LinearLayout(mContext);
	    		    	linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
	    		    	int properSize = getResources().getDimensionPixelSize(R.dimen.list_item_padding);
	    		    	linearLayout.setPadding(properSize, properSize, properSize, properSize);
	    		    	// Adding the panel to a new container requires it to have no parent; on
	    		    	// phones initVolumeView inflates it without one.
	    		    	linearLayout.addView(mVolumeAllegro);
	    		    	mVolumeAllegroDialog.setView(linearLayout);

	    		    	mVolumeAllegroDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	    					@Override
	    					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	    						boolean ret = false;
	    						if (event.getAction() == KeyEvent.ACTION_DOWN) {
	    							switch (event.getKeyCode()) {
	    							case KeyEvent.KEYCODE_VOLUME_UP:
	    								execVolUp();
	    								ret = true;
	    								break;

	    							case KeyEvent.KEYCODE_VOLUME_DOWN:
	    								execVolDown();
	    								ret = true;
	    								break;

	    							default:
	    								break;
	    							}
	    						}
	    						return ret;
	    					}
	    				});
    	    		}

	    	    	// The slide animation is set again on every show, because the dialog is
	    	    	// reused.
	    	    	mVolumeAllegroDialog.getWindow().setWindowAnimations(R.style.WindowAnimationUpDown);
	    	    	mVolumeAllegroDialog.show();
    	    	}else{
	    	    	if(mVolumeSpiritosoDialog==null){
	    	    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	    	    	mVolumeSpiritosoDialog = builder.create();
	    	    	mVolumeSpiritosoDialog.setCanceledOnTouchOutside(true);
	    	    	WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
	    	    	wmlp.y = getResources().getDimensionPixelSize(R.dimen.volumebar_margin);
	    	    	mVolumeSpiritosoDialog.getWindow().setAttributes(wmlp);
	    	    	mVolumeSpiritosoDialog.getWindow().setGravity(Gravity.TOP);
	    	    	LinearLayout linearLayout=new LinearLayout(mContext);
	    	    	linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
	    	    	int properSize = getResources().getDimensionPixelSize(R.dimen.list_item_padding);
	    	    	linearLayout.setPadding(properSize, properSize, properSize, properSize);
	    	    	linearLayout.addView(mVolumeSpiritoso);
	    	    	mVolumeSpiritosoDialog.setView(linearLayout);

	    	    	mVolumeSpiritosoDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	    				@Override
	    				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	    					boolean ret = false;
	    					if (event.getAction() == KeyEvent.ACTION_DOWN) {
	    						switch (event.getKeyCode()) {
	    						case KeyEvent.KEYCODE_VOLUME_UP:
	    							execVolUp();
	    							ret = true;
	    							break;

	    						case KeyEvent.KEYCODE_VOLUME_DOWN:
	    							execVolDown();
	    							ret = true;
	    							break;

	    						default:
	    							break;
	    						}
	    					}
	    					return ret;
	    				}
	    			});
	    	    	}

	    	    	mVolumeSpiritosoDialog.getWindow().setWindowAnimations(R.style.WindowAnimationUpDown);
		    		mVolumeSpiritosoDialog.show();
    	    	}
    		}});
    }

	public void onClickMenuSearch(View view){
		// Opens the search box and its history, focuses it (with the soft keyboard forced on API
		// 28 and later), and wires the close, outside-touch and query listeners. Creating result
		// fragments is left to the showSearchFragment override.
		mSearchView = (SearchView)getSupportActionBar().getCustomView().findViewById(R.id.searchView);
		mMenuErea = getSupportActionBar().getCustomView().findViewById(R.id.menu_erea);
		if(mSearchView!=null){
		}
		showSearchBox();
		showSearchHistory();
		setDeviceViewVisibility();
		setHomeButtonVisibility();
    	mSearchView.setIconified(false);

    	// From API 28 the box is made focusable, its focus cleared and requested again, and the
    	// keyboard toggled explicitly.
    	if(android.os.Build.VERSION_CODES.P <= android.os.Build.VERSION.SDK_INT){
        	mSearchView.setFocusable(true);
        	mSearchView.setFocusableInTouchMode(true);
        	mSearchView.clearFocus();
			mSearchView.requestFocus();
        	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imm != null){
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

    	// Closing the box back-presses any search fragments and forgets them.
    	mSearchView.setOnCloseListener(new SearchView.OnCloseListener(){
			@Override
			public boolean onClose() {
				closeSearchFragment();
				return false;
			}});

    	mSearchView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
					case MotionEvent.ACTION_OUTSIDE:
						hideSearchBox();
						break;
				}
				return false;
			}});

		// Listeners are set again on every open, replacing those of the last open.
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// closeSearchView(2) keeps the search fragments, so the submitted query reloads
				// the one already shown rather than creating another.
				closeSearchView(2);
				closeSearchHistory();
				showSearchFragment(query, 2);
				setActionBarButton();
				// A failed history write is ignored, so it never blocks the search.
				try{ writeSearchWord(query); } catch(Exception e){}
				return false;
			}
			@Override
			public boolean onQueryTextChange(String newText) {
				if(newText!=null){
					boolean showResults = false;
					boolean showHistory = false;

					/////////////////////////////////////////////////////////////////// 検索処理
					if(3<=newText.length()){		showResults = true; }
					// Three or more characters start a live search, for example "abc". An empty
					// box while it is visible reloads an existing result fragment with the empty
					// text and shows the history. One or two characters change nothing.
					if(newText.isEmpty()==true && mSearchView.getVisibility()==View.VISIBLE){	showHistory = true; }

					if(showResults == true){
						showSearchFragment(newText, 1);
					}else{
						if(showHistory == true){
							if(mMusicSearchFragment!=null||mStationSearchFragment!=null){
								showSearchFragment(newText, 1);
							}
							showSearchHistory();
						}
					}
				}
				return false;
			}});

    	// Hook for subclasses to put default text in the box.
    	setDefaultSearchText(mSearchView);
	}

	private void closeSearchHistory(){
		// Dismisses the history popup and resets the delete lock; the popup's own dismiss listener
		// also clears the window field.
		if(mPopupHistoryWindow!=null){
			mPopupHistoryWindow.dismiss();
			mPopupHistoryWindow = null;
			mPopupHistoryView = null;
			mIsDeleteingWord = false;
		}
	}

    /**
     * Confirmation dialog
     */
    public class DataSyncConfirmationDialog extends ConfirmationDialog {

        /**
         * Constructor.
         * @param context Context
         */
        public DataSyncConfirmationDialog(Context context) {
            super(context);
        }

        @Override
        public void positiveEvent() {
            // Demo mode has no device database, so confirming does nothing.
            if (!CommonPreference.getInstance().isDemoMode(mContext)) {
                new UpdataLocalDBTask().execute((Void) null);
            }
        }

        @Override
        public void negativeEvent() {
            // NOP
        }
    }

	private void showSearchHistory() {
		// Builds a fresh list view with a delete-all footer, reads history rows on a worker
		// thread, and shows the popup under the search box only when at least one row was read. An
		// existing window is shown again rather than rebuilt.
		if(isSearchViewVisible())
		{
			LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			mPopupHistoryView = inflater.inflate(R.layout.launcher_search_history, null);
			mHistoryListView = (ListView)mPopupHistoryView.findViewById(R.id.list);
			mHistoryListView.setFastScrollEnabled(false);

			View footerView = inflater.inflate(R.layout.item_search_history, null);
			footerView.findViewById(R.id.ivDelete).setVisibility(View.GONE);
			TextView txtAllDeleteView = (TextView)footerView.findViewById(R.id.txtName);
			txtAllDeleteView.setText(R.string.MBAPID_SEARCHHISTORY_MENU1);
			txtAllDeleteView.setGravity(Gravity.CENTER);
			footerView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Uri uri = DBSearchHistory.HistoryColumns.CONTENT_URI;
					// Delete-all removes every row through the content provider and closes the
					// popup.
					getContentResolver().delete(uri, null, null);
					closeSearchHistory();
					ToastUtil.showToast(mContext, R.string.MBAPID_ALLSRCHHSTRYREMOVED_MSG, Toast.LENGTH_SHORT);
				}
			});
			mHistoryListView.addFooterView(footerView);

			Runnable showThread = new Runnable() {
				public void run() {
					try {
						// A new list object is assigned before reading, so the adapter built below
						// wraps this list.
						mSearchHistoryInfoList = new ArrayList<SearchHistoryInfo>();
						// readSearchHistory throws when the query returns no cursor; the exception
						// is swallowed and the list stays empty, so no popup shows.
						int count = readSearchHistory();
						if(count != 0) {
							mSuggestionsAdapter = new SuggestionsAdapter(mContext, R.layout.item_search_history, mSearchHistoryInfoList);
						}
					} catch (Exception e) {

					}
					mHandler.post(new Runnable() {
						public void run() {
							if(mSearchHistoryInfoList.size() > 0) {
								mHistoryListView.setAdapter(mSuggestionsAdapter);
								if(mPopupHistoryWindow == null) {
									mPopupHistoryWindow = new PopupWindow(mPopupHistoryView);
									// Not focusable and not needing the input method, so typing
									// stays in the search box; an outside touch closes the popup.
									mPopupHistoryWindow.setFocusable(false);
									mPopupHistoryWindow.setAnimationStyle(R.style.WindowAnimationUpDown);
									mPopupHistoryWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
									mPopupHistoryWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
									mPopupHistoryWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
									mPopupHistoryWindow.setOutsideTouchable(true);
									mPopupHistoryWindow.setTouchInterceptor(new OnTouchListener() {
										public boolean onTouch(View v, MotionEvent event) {
											switch (event.getAction()) {
											case MotionEvent.ACTION_OUTSIDE:
												closeSearchHistory();
												return false;
											}
											return false;
										}
									});
									mPopupHistoryWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
										public void onDismiss() {
											mPopupHistoryWindow = null;
										}
									});

									ColorDrawable color = new ColorDrawable();
									mPopupHistoryWindow.setBackgroundDrawable(color);
								}
								mPopupHistoryWindow.showAsDropDown(mSearchView, 0, 0);
							}
						}
					});
				}
			};
			Thread imeShowThread = new Thread(showThread);
			imeShowThread.start();
		}
	}

	public void saveSearchWord() {
	}

	private void writeSearchWord(String title) throws Exception {
		ContentValues values = new ContentValues();
		// Searches for an existing row with the same word, passed as a selection argument.
		Cursor c = getContentResolver().query(DBSearchHistory.HistoryColumns.CONTENT_URI,
				null, "word=?", new String[]{title}, null);

		// Exactly one match only refreshes that row's date, so the word moves to the top of the
		// date-ordered list. No match, or the same word stored more than once, inserts a new row.
		if(c != null && c.getCount() == 1 && c.moveToFirst()) { // only one check
			int id = c.getInt(c.getColumnIndex("_id"));
			values.put("date", getCurrentDate());
			getContentResolver().update(DBSearchHistory.HistoryColumns.CONTENT_URI, values,
					"_id=" + id, null);
		} else {
			values.put("word", title);
			values.put("date", getCurrentDate());
			getContentResolver().insert(DBSearchHistory.HistoryColumns.CONTENT_URI, values);
		}
		c.close();
	}

	private String getCurrentDate() {
		// Fixed-width text ordered from year to second, so the string sort by date used in
		// readSearchHistory follows time order.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		return format.format(date);
	}

	private int readSearchHistory() throws Exception {
		// The list is cleared here, so repeated calls never stack
		// entries.
		mSearchHistoryInfoList.clear();
		// Ids of rows past the limit, deleted after the read.
		ArrayList<Integer> delIds = new ArrayList<Integer>();
		Cursor c = getContentResolver().query(DBSearchHistory.HistoryColumns.CONTENT_URI,
				null, null, null, "date DESC");

		if(c == null) {
			throw new Exception();
		}

		// The total counted before trimming is returned; for example 13 rows keep the newest 10,
		// delete the other 3, and return 13.
		int count = c.getCount();

		if(count != 0) {
			while(c.moveToNext()) {
				int id = c.getInt(c.getColumnIndex("_id"));
				if(mSearchHistoryInfoList.size() < HISTORY_MAX ) {
					String str = c.getString(c.getColumnIndex("word"));
					String date = c.getString(c.getColumnIndex("date"));

					SearchHistoryInfo info = new SearchHistoryInfo();
					info.setId(id);
					info.setWord(str);
					info.setDate(date);
					mSearchHistoryInfoList.add(info);
				} else {
					delIds.add(id);
				}
			}
			// Remove entries beyond the history limit
			if(delIds.size() > 0) {
				for(int i = 0; i < delIds.size(); i++) {
					String selection = "_id=" + String.valueOf(delIds.get(i));
					getContentResolver().delete(DBSearchHistory.HistoryColumns.CONTENT_URI, selection, null);
				}
			}
		}
		c.close();

		return count;
	}

	public void closeSearchView(int closeFrom) {
		// Hides the box and clears its text. Any closeFrom other than 2 also forgets the search
		// fragments so the next search starts new ones.
		hideSearchBox();
		if(mSearchView != null) {
			mSearchView.setQuery("", true);
		}
		if(closeFrom != 2) {
			mMusicSearchFragment = null;
			mStationSearchFragment = null;
		}
	}

	public boolean isSearchViewVisible(){
		boolean ret = false;
		if(mSearchView != null) {
			ret = (mSearchView.getVisibility() == View.VISIBLE)?true:false;
		}
		return ret;
	}

	// Hook for subclasses; from is 1 while typing and 2 on submit, as onClickMenuSearch passes
	// them.
	public void showSearchFragment(String searchStr, int from) {
		// to be overriding
	}

	// The first call creates the fragment and adds it with a back stack entry, committing even
	// after state is saved. Later calls reload it while typing (from 1) or on a submit with new
	// text (from 2), but only once the fragment reports it finished booting; the query is recorded
	// only when it is sent.
	protected void showSearchFragment(String searchStr, int from, int layout, int searchTarget, int task_phase_resume) {
		// searchTarget: 0 = music, 1 = station
		if(searchTarget == 0) {
			FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
			if(mMusicSearchFragment == null) {
				mMusicSearchFragment = new MusicSearchFragment(searchStr, task_phase_resume, true);
				fr.replace(layout, mMusicSearchFragment);
				fr.addToBackStack(null);
				fr.commitAllowingStateLoss();
				mSearchStr = searchStr;
			} else if(from == 1 || (from == 2 && !mSearchStr.equals(searchStr))) {
				if(mMusicSearchFragment.isBootFinished()) {
					mMusicSearchFragment.load(searchStr);
					mSearchStr = searchStr;
				}
			}
		} else if(1 == searchTarget) {
			FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
			if(mStationSearchFragment == null) {
				mStationSearchFragment = new StationSearchFragment(searchStr, task_phase_resume);
				fr.replace(layout, mStationSearchFragment);
				fr.addToBackStack(null);
				fr.commitAllowingStateLoss();
				mSearchStr = searchStr;
			} else if(from == 1 || (from == 2 && !mSearchStr.equals(searchStr))) {
				if(mStationSearchFragment.isBootFinished()) {
					mStationSearchFragment.resume(searchStr);
					mSearchStr = searchStr;
				}
			}
		}
		// On tablets the home icon stays hidden while results show.
		if(mHomeButton != null && Common.isTablet(mContext)) {
			mHomeButton.setVisibility(View.GONE);
		}
	}

	public void updateSearchFragment() {
		// Notifies the music results if they exist, otherwise the station results.
		if(mMusicSearchFragment != null) {
			mMusicSearchFragment.notifyChanged();
		} else if (mStationSearchFragment != null) {
			mStationSearchFragment.notifyChanged();
		}
	}

	public void onClickMenuOption(View view) {
		// Rebuilds the popup on every open: closes any open one, inflates the radio or normal
		// layout, hides the items subclasses control, starts the per-service item checks, then
		// either fills demo values or greys tone control and starts polling. The popup is dropped
		// below the anchor and raised by the action bar height.
		mOptionMenuView = view;
		closeOptionMenu(true);

		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		if (isRadio() || isSpotifyPlaying()) {
			mPopupView = inflater.inflate(mOptionMenuRadioId, null);
		} else {
			mPopupView = inflater.inflate(mOptionMenuId, null);
		}
		mSortView = mPopupView.findViewById(R.id.menu_item_sort);
		mReconstructionView = mPopupView.findViewById(R.id.menu_item_reconstruction);
		mRemoveAllPlaylistsView = mPopupView.findViewById(R.id.menu_item_remove_all_playlists);
		mTracksDisplaySettingView = mPopupView.findViewById(R.id.menu_item_tracks_display_setting);
		mFileTypeView = mPopupView.findViewById(R.id.menu_item_file_type);
		View topView = mPopupView.findViewById(R.id.top_margin);
		if(topView != null) {
			topView.setOnClickListener(new OnClickListener() {
				public void onClick(View v){
					closeOptionMenu(true);
				}
			});
		}
		// Subclasses show the items they support after this call, for example through
		// setVisibleSort.
		setVisibleSort(View.GONE);
		setVisibleReconstruction(View.GONE);
		setVisibleRemoveAllPlaylists(View.GONE);
		setVisibleTracksDisplaySetting(View.GONE);
		setVisibleFileType(View.GONE);
		// These start worker threads or hide items according to the current stream, before the
		// popup is shown.
		setMenuBufferTime(mPopupView);
		setMenuAdvertisment(mPopupView);
		setMenuChooseStream(mPopupView);
		setMenuAddPresetSpotify(mPopupView);
		if(CommonPreference.getInstance().isDemoMode(mContext)){
			// Demo mode passes empty strings; the setMenuValue methods then read the demo values
			// from preferences.
			setMenuValueDseeHx("");
			setMenuValueDsee("");
			setMenuValueGaplessPlayback("");
			setMenuValueVolumeNormalization("");
			setMenuValueToneControlBypass("");
			setMenuValueDsdRemastering("");
			setMenuValueOversampling("");
		}
		else
		{
			mMenuItemToneControlView = mPopupView.findViewById(R.id.menu_item_tone_control);
			TextView txtTone = (TextView)mPopupView.findViewById(R.id.txt_menu_item_tone_control);
			// Tone control starts greyed and unclickable; it is enabled only after the polled
			// bypass value turns out to be off.
			txtTone.setTextColor(getResources().getColor(R.color.white_10));
			mMenuItemToneControlView.setClickable(false);

			setAddPlayQueueToPlaylistView();

			// Model type 2 hides tone control, tone control bypass and DSEE HX; other types hide
			// DSD remastering and oversampling.
			if(CommonPreference.getInstance().getANAPSystemModelType(mContext) == 2) {
				mMenuItemToneControlView.setVisibility(View.GONE);
				mPopupView.findViewById(R.id.menu_item_tone_control_bypass).setVisibility(View.GONE);
				mPopupView.findViewById(R.id.menu_item_dsee_hx).setVisibility(View.GONE);
			} else {
				mPopupView.findViewById(R.id.menu_item_dsd_remastering).setVisibility(View.GONE);
				mPopupView.findViewById(R.id.menu_item_oversampling).setVisibility(View.GONE);
			}
			// startThread sets threadMode 1 and wakes the polling thread, which fills the popup's
			// values.
			startThread();
		}
		mPopupWindow = new PopupWindow(mPopupView);
		// Focusable popup; an outside touch closes it and stops polling through closeOptionMenu.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.WindowAnimationUpDown);
		mPopupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setTouchInterceptor(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_OUTSIDE:
					closeOptionMenu(true);
					return true;
				}
				return false;
			}
		});
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				mPopupWindow = null;
			}
		});
		ColorDrawable color = new ColorDrawable();
		mPopupWindow.setBackgroundDrawable(color);

		int margin = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
		mPopupWindow.showAsDropDown(mOptionMenuView, 0, -margin);
	}

	public void setAddPlayQueueToPlaylistView() {
		// Only PlaybackActivity has this item. While it updates its play queue data the item is
		// greyed and unclickable, otherwise white and clickable.
		if( this instanceof PlaybackActivity && mPopupView != null) {
			mHandler.post(new Runnable() {
				public void run() {

					View menuView = mPopupView.findViewById(R.id.menu_item_add_playqueue_to_playlist);
					TextView txtAddPlayQueue = (TextView)mPopupView.findViewById(R.id.txt_menu_item_add_playqueue_to_playlist);

					if(txtAddPlayQueue != null) {
						if(((PlaybackActivity)CommonFragmentActivity.this).isUpdatingPlayQueueData()) {
							txtAddPlayQueue.setTextColor(getResources().getColor(R.color.white_10));
							menuView.setClickable(false);
						} else {
							txtAddPlayQueue.setTextColor(getResources().getColor(R.color.white));
							menuView.setClickable(true);
						}
					}

				}
			});
		}
	}

	/**
	 * Get the option menu display information
	 *
	 * @return true：show the option menu
	 */
	public boolean isOptionMenuShowing()
	{
		// False before the first popup and after its dismiss listener has cleared the window.
		boolean ret = false;

		if(mPopupWindow != null){
			ret = mPopupWindow.isShowing();
		}

		return ret;
	}

	/**
	 * The options menu is closed
	 *
	 * @param doStopThread：Whether to stop the thread start in the option menu
	 */
	protected void closeOptionMenu(boolean doStopThread) {
		// Stopping the thread only sets the idle mode; the thread itself keeps running until
		// destroyThread.
		if (doStopThread) {
			stopThread();
		}

		if(isOptionMenuShowing()){
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}

	/**
	 * Set the Sort menu of visible or invisible
	 *
	 * @param visibility：View the information of the visible/invisible（View.VISIBLE/GONE）
	 */
	protected void setVisibleSort(int visibility) {
		if(mSortView != null) {
			mSortView.setVisibility(visibility);
		}
	}

	/**
	 * Set the playlist of rearrangement menu is visible or invisible
	 *
	 * @param visibility：View the information of the visible/invisible（View.VISIBLE/GONE）
	 */
	protected void setVisibleReconstruction(int visibility) {
		if(mReconstructionView != null) {
			mReconstructionView.setVisibility(visibility);
		}
	}

	/**
	 * Set the all playlists of remove menu is visible or invisible
	 *
	 * @param visibility:View the information of the visible/invisible（View.VISIBLE/GONE）
	 */
	public void setVisibleRemoveAllPlaylists(int visibility) {
		if(mRemoveAllPlaylistsView != null) {
			mRemoveAllPlaylistsView.setVisibility(visibility);
		}
	}

	/**
	 * Set the tracks display setting of settingMenu is visible or invisible
	 *
	 * @param visibility:View the information of the visible/invisible（View.VISIBLE/GONE）
	 */
	public void setVisibleTracksDisplaySetting(int visibility) {
		if(mTracksDisplaySettingView != null) {
			// Showing is skipped while unsupported features are set; hiding always applies.
			if(visibility != View.VISIBLE ||
					(visibility == View.VISIBLE && !Common.isUnsupportedFeature())) {
				mTracksDisplaySettingView.setVisibility(visibility);
			}
		}
	}

	/**
	 * Set the songtype of Menu is visible or invisible
	 *
	 * @param visibility:View the information of the visible/invisible（View.VISIBLE/GONE）
	 */
	protected void setVisibleFileType(int visibility) {
		if(mFileTypeView != null) {
			mFileTypeView.setVisibility(visibility);
		}
	}

	private void setMenuBufferTime(final View view) {

		// Runs on a worker thread. The item is hidden unless isRadikoPlaying is true. Otherwise
		// the choices are fetched into mBufferTimeArray along with the current value: a nonzero
		// result hides the value text, zero shows it and fills it through setMenuValueBufferTime.
		Thread thread = new Thread( new Runnable() {
			public void run() {
				final View menu = view.findViewById(R.id.menu_item_buffer_time);
				if(menu != null) {

					int ret = 1;
					if( !isRadikoPlaying()) {
						mHandler.post(new Runnable() {
							public void run() {
								menu.setVisibility(View.GONE);
							}
						});
					} else {
						// result[0] is the request result, 0 for success, and result[1] the
						// current buffer time.
						int[] result = CommonControl.getBufferTime(mContext, mBufferTimeArray);
						ret = result[0];
						if( ret != 0 ) {
							mHandler.post(new Runnable() {
								public void run() {
									menu.findViewById(R.id.menu_buffer_time_value).setVisibility(View.GONE);
								}
							});

						} else {
							mHandler.post(new Runnable() {
								public void run() {
									menu.findViewById(R.id.menu_buffer_time_value).setVisibility(View.VISIBLE);
								}
							});
							setMenuValueBufferTime(result[1]);

						}
					}
				}
			}
		});
		thread.start();
	}

	private void setMenuAdvertisment(final View view) {

		// Same check as the buffer item, for the advertisement item; it is hidden unless
		// isRadikoPlaying is true.
		Thread thread = new Thread( new Runnable() {
			public void run() {
				final View menu = view.findViewById(R.id.menu_item_advertisement);
				if(menu != null) {

					if( !isRadikoPlaying()) {
						mHandler.post(new Runnable() {
							public void run() {
								menu.setVisibility(View.GONE);
							}
						});
					}
				}
			}
		});
		thread.start();
	}

	private void setMenuChooseStream(final View view) {
			// Runs on the UI thread; the stream choice item stays only while isTuneInPlaying is
			// true.
			final View menu = view.findViewById(R.id.menu_item_choose_stream);
			if(menu != null) {
				if(!isTuneInPlaying()) {
					menu.setVisibility(View.GONE);
				}
			}
	}

	private void setMenuAddPresetSpotify(final View view) {
		// The preset item stays only while isSpotifyPlaying is true.
		final View menu = view.findViewById(R.id.menu_item_add_preset_spotify);
		if(menu != null) {
			if(!isSpotifyPlaying()) {
				menu.setVisibility(View.GONE);
			}
		}
	}

	private void updateDseeHx(final String valueStr){
		// Update soundsettings (0: off, 1: on)
		final int setValue = valueStr.equals("off")?0:1;

		// "off" maps to 0 and any other value to 1. Demo mode stores it and redraws at once;
		// otherwise it is sent on a worker thread and stored and redrawn only when accepted, and a
		// refusal shows the DSEE HX error toast.
		if(CommonPreference.getInstance().isDemoMode(mContext)) {
			CommonPreference.getInstance().setDseeHx(mContext, setValue);
			setMenuValueDseeHx(valueStr);
		} else {
			Thread dseeHxThread = new Thread(new Runnable() {
				public void run() {

					boolean result = CommonControl.setSoundSettings(mContext, "dseeHX", valueStr);
					if(result) {
						CommonPreference.getInstance().setDseeHx(mContext, setValue);
						mHandler.post(new Runnable() {
							public void run() {
								setMenuValueDseeHx(valueStr);
							}
						});
					} else {
						mHandler.post(new Runnable() {
							public void run() {
								ToastUtil.showToast(mContext,  R.string.MBAPID_DSEEHX_TEMPERR_MSG,  Toast.LENGTH_LONG);
							}
						});
					}
				}
			});
			dseeHxThread.start();
		}
	}

    // Set display value for Dsee HX: private method
    private void setMenuValueDseeHx(String valueStr) {
        // The popup may not exist yet, e.g. in an activity rebuilt with the choice dialog open.
        if (mPopupView == null) {
            return;
        }
        // Model type 2 hides the item; the removal is posted, so this method may also run off the
        // UI thread.
        if (CommonPreference.getInstance().getANAPSystemModelType(mContext) == 2) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPopupView.findViewById(R.id.menu_item_dsee_hx).setVisibility(View.GONE);
                }
            });
        } else {
            final TextView txtValue = (TextView) mPopupView.findViewById(R.id.menu_dsee_hx_value);
            final ProgressBar progress = (ProgressBar) mPopupView.findViewById(R.id.menu_dsee_hx_processing);
            if (txtValue == null || progress == null) {
                return;
            }
            txtValue.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);

            int value;
            String visibleValue;
            final String label2;
            value = -1;
            new String();
            // Demo mode takes the value from preferences; otherwise the device string decides.
            if (CommonPreference.getInstance().isDemoMode(mContext)) {
                value = CommonPreference.getInstance().getDseeHx(mContext);

            } else {
                // Determine value stored from valueStr
                if (valueStr.equals("auto")) {
                    value = 1;
                } else if (valueStr.equals("off")) {
                    value = 0;
                }

                // Only "auto" and "off" are recognised. Any other value, including the empty
                // string sent from demo-mode calls when demo mode is off, hides the spinner and
                // leaves the value text hidden.
                if (value == -1) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progress.setVisibility(View.GONE);
                        }
                    });
                    return;
                }

                // The device value is stored so that the select dialog preselects the right row
                // the next time.
                CommonPreference.getInstance().setDseeHx(mContext, value);
            }
            if (value == 0) {
                label2 = getString(R.string.MBAPID_OPTDSEEHX_MENU2);
            } else {
                label2 = getString(R.string.MBAPID_OPTDSEEHX_MENU1);
            }
            visibleValue = label2;

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    txtValue.setText(label2);
                    txtValue.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);

                    // In demo mode, turning DSEE HX on also turns DSEE off and updates its label,
                    // mirroring setMenuValueDsee; the label text tells which way the choice went.
                    if (CommonPreference.getInstance().isDemoMode(mContext)) {
                        // Update value on the Dsee menu
                        int value = 0;
                        String label = "";
                        View popupView = mPopupView;
                        TextView txtDsee = (TextView) popupView.findViewById(R.id.menu_dsee_value);
                        if (visibleValue.equals(getString(R.string.MBAPID_OPTDSEEHX_MENU1))) {
                            // DSEE HX is on, so DSEE is turned off
                            value = 0;
                            label = getString(R.string.MBAPID_OPTDSEE_MENU2);

                            CommonPreference.getInstance().setDsee(mContext, value);
                            txtDsee.setText(label);
                        }
                    }
                }
            });
        }
    }

    /**
     * Update DSEE display item value
     *
     * @param valueStr
     *            setting value; "off" turns it off
     */
    private void updateDsee(final String valueStr) {
        // Same flow as updateDseeHx for the DSEE setting, with the same error toast when the
        // device refuses it.
        int value = 1;
        if (valueStr.equals("off")) {
            value = 0;
        }

        if (CommonPreference.getInstance().isDemoMode(mContext)) {
            CommonPreference.getInstance().setDsee(mContext, value);
            setMenuValueDsee(valueStr);
        } else {
            final int setValue = value;

            // Send
            new Thread(new Runnable() {

                @Override
                public void run() {
                    boolean ret = false;
                    ret = CommonControl.setSoundSettings(mContext, "dsee", valueStr);

                    if (ret == true) {

                        CommonPreference.getInstance().setDsee(mContext, setValue);

                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {

                                setMenuValueDsee(valueStr);
                            }
                        });
                    } else {

                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // Display error
                                ToastUtil.showToast(mContext, R.string.MBAPID_DSEEHX_TEMPERR_MSG, Toast.LENGTH_LONG);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    // Set display value for Dsee: private method
    private void setMenuValueDsee(String valueStr) {
        // The popup may not exist yet, e.g. in an activity rebuilt with the choice dialog open.
        if (mPopupView == null) {
            return;
        }
        // Spinner first, label after; both views come from the current popup.
        final TextView txtValue = (TextView) mPopupView.findViewById(R.id.menu_dsee_value);
        final ProgressBar progress = (ProgressBar) mPopupView.findViewById(R.id.menu_dsee_processing);
        if (txtValue == null || progress == null) {
            return;
        }
        txtValue.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);

        int value;
        String visibleValue;
        final String label2;
        value = -1;
        new String();
        if (CommonPreference.getInstance().isDemoMode(mContext)) {
            value = CommonPreference.getInstance().getDsee(mContext);

        } else {
            // Determine value stored from valueStr
            if (valueStr.equals("auto")) {
                value = 1;
            } else if (valueStr.equals("off")) {
                value = 0;
            }

            // Only "auto" and "off" are recognised; anything else hides the spinner and leaves the
            // label hidden.
            if (value == -1) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                    }
                });
                return;
            }

            CommonPreference.getInstance().setDsee(mContext, value);
        }
        if (value == 0) {
            label2 = getString(R.string.MBAPID_OPTDSEE_MENU2);
        } else {
            label2 = getString(R.string.MBAPID_OPTDSEE_MENU1);
        }
        visibleValue = label2;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                txtValue.setText(label2);
                txtValue.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);

                // In demo mode, turning DSEE on turns DSEE HX off, the reverse of the rule in
                // setMenuValueDseeHx.
                if (CommonPreference.getInstance().isDemoMode(mContext)) {
                    // Update value on the DseeHx menu
                    int value = 0;
                    String label = "";
                    View popupView = mPopupView;
                    TextView txtDseeHx = (TextView) popupView.findViewById(R.id.menu_dsee_hx_value);
                    if (visibleValue.equals(getString(R.string.MBAPID_OPTDSEE_MENU1))) {
                        // DSEE is on, so DSEE HX is turned off
                        value = 0;
                        label = getString(R.string.MBAPID_OPTDSEEHX_MENU2);

                        CommonPreference.getInstance().setDseeHx(mContext, value);
                        txtDseeHx.setText(label);
                    }
                }
            }
        });
    }

    /**
     * Update gapless playback display item value
     *
     * @param valueStr
     *            setting value; "off" turns it off
     */
    private void updateGaplessPlayback(final String valueStr) {
        // Unlike updateDseeHx, a refusal is silent, and demo mode stores the value without
        // redrawing the popup.
        int value = 1;
        if (valueStr.equals("off")) {
            value = 0;
        }

        if (CommonPreference.getInstance().isDemoMode(mContext)) {
            CommonPreference.getInstance().setGaplessPlayback(mContext, value);
        } else {
            final int setValue = value;

            // Send
            new Thread(new Runnable() {

                @Override
                public void run() {
                    boolean ret = CommonControl.setSoundSettings(mContext, "gaplessPlayback", valueStr);

                    if (ret == true) {

                        CommonPreference.getInstance().setGaplessPlayback(mContext, setValue);

                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                setMenuValueGaplessPlayback(valueStr);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    // Set display value for Gapless playback: private method
    private void setMenuValueGaplessPlayback(String valueStr) {
        // The popup may not exist yet, e.g. in an activity rebuilt with the choice dialog open.
        if (mPopupView == null) {
            return;
        }
        final TextView txtValue = (TextView) mPopupView.findViewById(R.id.menu_gapless_playback_value);
        final ProgressBar progress = (ProgressBar) mPopupView.findViewById(R.id.menu_gapless_playback_processing);
        if (txtValue == null || progress == null) {
            return;
        }
        txtValue.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);

        // The label is worked out on a worker thread and posted back; the mapping is the same as
        // for DSEE, "auto" to 1 and "off" to 0.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                int value;
                final String label2;
                value = -1;
                new String();
                if (CommonPreference.getInstance().isDemoMode(mContext)) {
                    value = CommonPreference.getInstance().getGaplessPlayback(mContext);

                } else {
                    // Determine value stored from valueStr
                    if (valueStr.equals("auto")) {
                        value = 1;
                    } else if (valueStr.equals("off")) {
                        value = 0;
                    }

                    // An unrecognised string hides the spinner and leaves the label hidden.
                    if (value == -1) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progress.setVisibility(View.GONE);
                            }
                        });
                        return;
                    }

                    CommonPreference.getInstance().setGaplessPlayback(mContext, value);
                }
                if (value == 0) {
                    label2 = getString(R.string.MBAPID_OPTGAPLESS_MENU2);
                } else {
                    label2 = getString(R.string.MBAPID_OPTGAPLESS_MENU1);
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        txtValue.setText(label2);
                        txtValue.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Update Tone Control Bypass value
     *
     * @param value
     *            0:"off" otherwise:"on"
     */
    private void updateToneControlBypass(final int value) {

        // Takes 0 or 1: 0 sends "off" and anything else "on". Demo mode stores the value and
        // redraws the tone control item at once; otherwise the value is stored and redrawn only
        // after the device accepts it, and a refusal is silent.
        if (CommonPreference.getInstance().isDemoMode(mContext)) {
            CommonPreference.getInstance().setToneControlBypass(mContext, value);
            updateToneControlMenu(value);
        } else {
            // Send
            new Thread(new Runnable() {

                @Override
                public void run() {
                    String valueStr;
                    if (value == 0) {
                        valueStr = "off";
                    } else {
                        valueStr = "on";
                    }

                    boolean ret = false;
                    ret = CommonControl.setSoundSettings(mContext, "toneControlBypass", valueStr);

                    if (ret == true) {

                        CommonPreference.getInstance().setToneControlBypass(mContext, value);

                        final String soundValue = valueStr;
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {

                                setMenuValueToneControlBypass(soundValue);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    // Set display value for Tone bypass: private method
    private void setMenuValueToneControlBypass(String valueStr) {
        // Model type 2 hides both tone items. Otherwise tone control is greyed and unclickable
        // until the value resolves, then updateToneControlMenu enables it when bypass is off.
        if (mPopupView == null) {
            return;
        }
        mMenuItemToneControlView = mPopupView.findViewById(R.id.menu_item_tone_control);

        if (CommonPreference.getInstance().getANAPSystemModelType(mContext) == 2) {
            mMenuItemToneControlView.setVisibility(View.GONE);
            mPopupView.findViewById(R.id.menu_item_tone_control_bypass).setVisibility(View.GONE);
        } else {
            final TextView txtValue = (TextView) mPopupView.findViewById(R.id.menu_tone_conrol_bypass_value);
            final ProgressBar progress = (ProgressBar) mPopupView
                    .findViewById(R.id.menu_tone_conrol_bypass_processing);
            if (txtValue == null || progress == null) {
                return;
            }
            TextView txtTone = (TextView) mPopupView.findViewById(R.id.txt_menu_item_tone_control);
            // Greyed here so tone control cannot be opened while its bypass state is unknown.
            txtTone.setTextColor(this.getResources().getColor(R.color.white_10));
            mMenuItemToneControlView.setClickable(false);
            txtValue.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);

            if (txtValue != null) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int value;
                        value = -1;
                        if (CommonPreference.getInstance().isDemoMode(mContext)) {
                            value = CommonPreference.getInstance().getToneControlBypass(mContext);
                        } else {
                            // Determine value stored from valueStr
                            if (valueStr.equals("on")) {
                                value = 1;
                            } else if (valueStr.equals("off")) {
                                value = 0;
                            }

                            // Only "on" and "off" are recognised; anything else hides the spinner,
                            // leaving tone control greyed.
                            if (value == -1) {

                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        progress.setVisibility(View.GONE);
                                    }
                                });
                                return;
                            }
                            CommonPreference.getInstance().setToneControlBypass(mContext, value);
                        }

                        final int runValue = value;

                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                updateToneControlMenu(runValue);
                            }
                        });
                    }

                });
                thread.start();
            }
        }
    }

    // Bypass 0 shows the off label and makes tone control clickable in white; any other value
    // shows the on label and greys tone control. It uses mMenuItemToneControlView, which
    // onClickMenuOption or setMenuValueToneControlBypass set.
    private void updateToneControlMenu(int value) {
        // Tone Control Bypass
        TextView txtTone = (TextView) mPopupView.findViewById(R.id.txt_menu_item_tone_control);
        final TextView txtValue = (TextView) mPopupView.findViewById(R.id.menu_tone_conrol_bypass_value);
        final ProgressBar progress = (ProgressBar) mPopupView.findViewById(R.id.menu_tone_conrol_bypass_processing);

        int color;
        String text;
        if (value == 0) {
            text = getString(R.string.MBAPID_BRWSOPTION_MENU3_VALUE2);
            color = getResources().getColor(R.color.white);
            mMenuItemToneControlView.setClickable(true);
        } else {
            text = getString(R.string.MBAPID_BRWSOPTION_MENU3_VALUE1);
            color = getResources().getColor(R.color.white_10);
            mMenuItemToneControlView.setClickable(false);
        }
        txtTone.setTextColor(color);
        txtValue.setText(text);
        txtValue.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
    }

    /**
     * Update Volume Normalization display item value
     *
     * @param valueStr
     *            setting value; "off" turns it off
     */
    private void updateVolumeNormalization(final String valueStr) {
        // Same flow as updateGaplessPlayback: the value is sent, then stored and redrawn on
        // success; failures are silent, and demo mode only stores it.
        int value = 1;
        if (valueStr.equals("off")) {
            value = 0;
        }

        if (CommonPreference.getInstance().isDemoMode(mContext)) {
            CommonPreference.getInstance().setVolumeNormalization(mContext, value);
        } else {
            final int setValue = value;

            // Send
            new Thread(new Runnable() {

                @Override
                public void run() {
                    boolean ret = CommonControl.setSoundSettings(mContext, "volumeNormalization", valueStr);

                    if (ret == true) {

                        CommonPreference.getInstance().setVolumeNormalization(mContext, setValue);

                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {

                                setMenuValueVolumeNormalization(valueStr);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    // Set display value for Volume normalization: private method
    private void setMenuValueVolumeNormalization(String valueStr) {
        // The popup may not exist yet, e.g. in an activity rebuilt with the choice dialog open.
        if (mPopupView == null) {
            return;
        }
        final TextView txtValue = (TextView) mPopupView.findViewById(R.id.menu_volume_normalization_value);
        final ProgressBar progress = (ProgressBar) mPopupView.findViewById(R.id.menu_volume_normalization_processing);
        if (txtValue == null || progress == null) {
            return;
        }
        txtValue.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);

        // The label is worked out on a worker thread and posted back to the UI thread.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                int value;
                final String label2;
                value = -1;
                new String();
                if (CommonPreference.getInstance().isDemoMode(mContext)) {
                    value = CommonPreference.getInstance().getVolumeNormalization(mContext);

                } else {
                    // Determine value stored from valueStr
                    if (valueStr.equals("off")) {
                        value = 0;
                    } else if (valueStr.equals("auto")) {
                        value = 1;
                    }

                    // Only "off" and "auto" are recognised; anything else hides the spinner and
                    // leaves the label hidden.
                    if (value == -1) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progress.setVisibility(View.GONE);
                            }
                        });
                        return;
                    }

                    CommonPreference.getInstance().setVolumeNormalization(mContext, value);
                }
                if (value == 0) {
                    label2 = getString(R.string.MBAPID_OPTVOLNORM_MENU2);
                } else {
                    label2 = getString(R.string.MBAPID_OPTVOLNORM_MENU1);
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        txtValue.setText(label2);
                        txtValue.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Update DSD Remastering display item value
     *
     * @param value
     *            0:"off" otherwise:"on"
     */
    private void updateDsdRemastering(final int value) {

        // Takes 0 or 1: 0 sends "off", anything else "on". Demo mode only stores it; otherwise the
        // value is stored and redrawn after the device accepts it.
        if (CommonPreference.getInstance().isDemoMode(mContext)) {
            CommonPreference.getInstance().setDsdRemastering(mContext, value);
        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    String valueStr;
                    if (value == 0) {
                        valueStr = "off";
                    } else {
                        valueStr = "on";
                    }

                    boolean ret = false;
                    ret = CommonControl.setSoundSettings(mContext, "dsdRemastering", valueStr);

                    if (ret == true) {

                        CommonPreference.getInstance().setDsdRemastering(mContext, value);

                        final String soundValue = valueStr;
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {

                                setMenuValueDsdRemastering(soundValue);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    // Set display value for DSD remastering: private method
    private void setMenuValueDsdRemastering(String valueStr) {
        if (mPopupView == null) {
            return;
        }

        // Hidden for every model type except 2.
        if (CommonPreference.getInstance().getANAPSystemModelType(mContext) != 2) {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPopupView.findViewById(R.id.menu_item_dsd_remastering).setVisibility(View.GONE);
                }
            });

        } else {
            final TextView txtValue = (TextView) mPopupView.findViewById(R.id.menu_dsd_remastering_value);
            final ProgressBar progress = (ProgressBar) mPopupView.findViewById(R.id.menu_dsd_remastering_processing);
            if (txtValue == null || progress == null) {
                return;
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    txtValue.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                }
            });

            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Any string other than "on" counts as 0, including the empty string, so an
                    // unknown value shows the off label instead of leaving the spinner.
                    int value = 0; // default
                    new String();
                    if (CommonPreference.getInstance().isDemoMode(mContext)) {
                        value = CommonPreference.getInstance().getDsdRemastering(mContext);

                    } else {
                        // Determine value stored from valueStr
                        if (valueStr.equals("off")) {
                            value = 0;
                        } else if (valueStr.equals("on")) {
                            value = 1;
                        }
                        CommonPreference.getInstance().setDsdRemastering(mContext, value);
                    }

                    final String label2;
                    if (value == 0) {
                        label2 = getString(R.string.MBAPID_PLAYOPTION_MENU8_VALUE2);
                    } else {
                        label2 = getString(R.string.MBAPID_PLAYOPTION_MENU8_VALUE1);
                    }

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            txtValue.setText(label2);
                            txtValue.setVisibility(View.VISIBLE);
                            progress.setVisibility(View.GONE);
                        }
                    });
                }
            });
            thread.start();
        }
    }

    /**
     * Update Oversampling display item value
     *
     * @param value
     *            0:"normal" otherwise:"precision"
     */
    private void updateOversampling(final int value) {

        // Takes a row index: 0 sends "normal" and anything else "precision". Demo mode only stores
        // it; otherwise it is stored and redrawn after the device accepts it.
        if (CommonPreference.getInstance().isDemoMode(mContext)) {
            CommonPreference.getInstance().setOversampling(mContext, value);
        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    String valueStr;
                    if (value == 0) {
                        valueStr = "normal";
                    } else {
                        valueStr = "precision";
                    }
                    boolean ret = false;
                    ret = CommonControl.setSoundSettings(mContext, "oversampling", valueStr);

                    if (ret == true) {

                        CommonPreference.getInstance().setOversampling(mContext, value);

                        final String soundValue = valueStr;
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {

                                setMenuValueOversampling(soundValue);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    // Hooks for subclasses; each one does nothing here and is reached from onClickMenuItem or the
    // delete task.
    protected void setMenuValueSort() {
        // do nothing
    }

    protected void setMenuValueFileType() {
        // do nothing
    }

    protected void showEditSensMe() {
        // do nothing
    }

    protected void showPlaySensMeDialog() {
        // do nothing
    }

    protected void deletePlaylist() {
        // do nothing
    }

    protected void editPlaylist() {
        // do nothing
    }

    protected void removeAllPlaylists() {
        // do nothing
    }

    public void onPreDeleteContent() {
        // do nothing
    }

    public void onFinishDeleteContent(int httpResult, int updateDbResult) {
        // do nothing
    }

    // Returns false when offline mode is on, or when demo mode is off and the power status is not
    // 1; && binds before ||. For example offline false, demo false and status 0 gives false; demo
    // true and offline false gives true whatever the status.
    private boolean checkPowerStatus() {
        if (CommonPreference.getInstance().isOfflineMode(mContext)
                || !CommonPreference.getInstance().isDemoMode(mContext)
                && CommonSoundInfo.getInstance().getPowerStatus() != 1) {
            return false;
        }
        return true;
    }

    public void onClickMenuItem(View view) {
        // メニューを閉じる際にスレッドを停止するかどうか
        boolean isCloseStopThread = true;
        // Dispatches an option popup item by view id, then closes the popup. Items that talk to
        // the device require checkPowerStatus and are ignored while their spinner shows. Tone
        // control keeps polling after the popup closes so its dialog sees live values, and the
        // bypass and DSD items return early, leaving the popup open.
        switch (view.getId()) {
            /* DSEEHX */
            case R.id.menu_item_dsee_hx:
                if(checkPowerStatus()) {
                    ProgressBar dseePro = (ProgressBar) view.findViewById(R.id.menu_dsee_hx_processing);
                    if(dseePro.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    String[] menuDigital = getResources().getStringArray(R.array.menu_settings1);
                    int index = CommonPreference.getInstance().getDseeHx(mContext);
                    // The on/off arrays list "on" first: a stored 1 preselects row 0, and anything
                    // else row 1.
                    showSelectDialog(mContext, view.getId(), menuDigital, ((index == 1)?0:1));
                }
                break;
            /* DSEE */
            case R.id.menu_item_dsee:
                if(checkPowerStatus()) {
                    ProgressBar dseePro = (ProgressBar) view.findViewById(R.id.menu_dsee_processing);
                    if(dseePro.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    String[] menuDigital = getResources().getStringArray(R.array.menu_settings1);
                    int index = CommonPreference.getInstance().getDsee(mContext);
                    showSelectDialog(mContext, view.getId(), menuDigital, ((index == 1)?0:1));
                }
                break;
            /* ギャップレス再生 */
            case R.id.menu_item_gapless_playback:
                if(checkPowerStatus()) {
                    ProgressBar gaplessProgress = (ProgressBar) view.findViewById(R.id.menu_gapless_playback_processing);
                    if(gaplessProgress.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    String[] menuDigital = getResources().getStringArray(R.array.menu_settings1);
                    int index = CommonPreference.getInstance().getGaplessPlayback(mContext);
                    showSelectDialog(mContext, view.getId(), menuDigital, ((index == 1)?0:1));
                }
                break;
            /* ﾄｰﾝｺﾝﾄﾛｰﾙﾊﾞｲﾊﾟｽ */
            case R.id.menu_item_tone_control_bypass:
                if(checkPowerStatus()) {
                    ProgressBar toneBypassProgress = (ProgressBar) view.findViewById(R.id.menu_tone_conrol_bypass_processing);
                    if(toneBypassProgress.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    int index = CommonPreference.getInstance().getToneControlBypass(mContext);
                    // Toggles the bypass: a stored 1 sends 0, anything else sends 1. The return
                    // keeps the popup open so the new value shows.
                    updateToneControlBypass((index == 1)?0:1);
                    return;
                }
                break;
            /* ﾄｰﾝｺﾝﾄﾛｰﾙ */
            case R.id.menu_item_tone_control:
                if(checkPowerStatus()) {
                    mToneControlDialog = new ToneControlDialogFragment();
                    mToneControlDialog.show(getSupportFragmentManager(), ToneControlDialogFragment.class.getSimpleName());
                    // Polling keeps running after the popup closes.
                    isCloseStopThread = false;
                }
                break;
            /* ボリュームノーマライゼーション */
            case R.id.menu_item_volume_normalization:
                if(checkPowerStatus()) {
                    ProgressBar volumeProgress = (ProgressBar) view.findViewById(R.id.menu_volume_normalization_processing);
                    if(volumeProgress.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    String[] menuDigital = getResources().getStringArray(R.array.menu_settings1);
                    int index = CommonPreference.getInstance().getVolumeNormalization(mContext);
                    showSelectDialog(mContext, view.getId(), menuDigital, ((index == 1)?0:1));
                }
                break;
            /* DSDﾘﾏｽﾀﾘﾝｸﾞ */
            case R.id.menu_item_dsd_remastering:
                if(checkPowerStatus()) {
                    ProgressBar dsdProgress = (ProgressBar) view.findViewById(R.id.menu_dsd_remastering_processing);
                    if(dsdProgress.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    int index = CommonPreference.getInstance().getDsdRemastering(mContext);
                    updateDsdRemastering((index == 1)?0:1 );
                    return;
                }
                break;
            /* オーバーサンプリング(Digital)Value */
            case R.id.menu_item_oversampling:
                if(checkPowerStatus()) {
                    ProgressBar oversamplingPro = (ProgressBar) view.findViewById(R.id.menu_oversampling_processing);
                    if(oversamplingPro.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    CommonPreference.getInstance().getOversampling(mContext);
                    String[] menuDigital = getResources().getStringArray(R.array.menu_oversampling);
                    int index = CommonPreference.getInstance().getOversampling(mContext);
                    // Oversampling rows follow the stored value: 0 is row 0, anything else row 1.
                    showSelectDialog(mContext, view.getId(), menuDigital, ((index == 0)?0:1));
                }
                break;
            /* 全文字サイズValue */
            case R.id.menu_item_font_size:
                String[] menu = { "30 " + getResources().getString(R.string.MBAPID_FLBROPTION_MENU6_VALUE) , "24 " + getResources().getString(R.string.MBAPID_FLBROPTION_MENU6_VALUE),
                        "21 " + getResources().getString(R.string.MBAPID_FLBROPTION_MENU6_VALUE), "18 " + getResources().getString(R.string.MBAPID_FLBROPTION_MENU6_VALUE),
                "15 " + getResources().getString(R.string.MBAPID_FLBROPTION_MENU6_VALUE) };
                float size = CommonPreference.getInstance().getFullBrowseFontSize(mContext);
                // Stored sizes 30, 24, 21, 18 and 15 preselect rows 0 to 4; any other size
                // preselects row 3, the 18 entry.
                int ret = 3;
                if(size == 30) {
                    ret = 0;
                } else if(size == 24) {
                    ret = 1;
                } else if(size == 21) {
                    ret = 2;
                } else if(size == 18) {
                    ret = 3;
                } else if(size == 15) {
                    ret = 4;
                }

                showSelectDialog(mContext, view.getId(), menu, ret);

                break;
            /* ﾌｧｲﾙﾀｲﾌﾟValue */
            case R.id.menu_item_file_type:
                setMenuValueFileType();
                break;
            case R.id.menu_item_tracks_display_setting:
                menu = new String[]{
                        getResources().getString(R.string.MBAPID_BRWSOPTION_MENU99_VALUE_ALL),
                        getResources().getString(R.string.MBAPID_BRWSOPTION_MENU99_VALUE_ONLY_FAVORITE),
                        getResources().getString(R.string.MBAPID_BRWSOPTION_MENU99_VALUE_ONLY_DISLIKE),
                        getResources().getString(R.string.MBAPID_BRWSOPTION_MENU99_VALUE_EXCLUDE_DISLIKE)};
                // Four display choices, preselected from the current tracks display type.
                showSelectDialog(mContext, view.getId(), menu, Common.getTracksDisplayType());
                break;
            /* ｿｰﾄValue */
            case R.id.menu_item_sort:
                setMenuValueSort();
                break;
            /* SensMeﾃﾞｰﾀを再構築 */
            case R.id.menu_item_reconstruction:
                if(checkPowerStatus()) {
                    showEditSensMe();
                }
                break;
            /* プレイリストをすべて削除 */
            case R.id.menu_item_remove_all_playlists:
                if(checkPowerStatus()) {
                    removeAllPlaylists();
                }
                break;
            /* プレイリストに追加 */
            case R.id.menu_item_add_playlist:
                if (!CommonPreference.getInstance().isDemoMode(mContext)) {
                    // Builds a one-track list from the playing track; the source fragment is known
                    // only in PlaybackActivity.
                    PlayingAudioInfo info = CommonSoundInfo.getInstance().getAudioInfo();
                    ArrayList<ListAreaAudio> ids = new ArrayList<ListAreaAudio>();
                    ids.add(new ListAreaAudio(info.getTrackId(), false));
                    FunctionFragment fromFragment = null;
                    if (this instanceof PlaybackActivity) {
                        fromFragment = ((PlaybackActivity)this).getCurrentFragment();
                    }
                    addPlaylist(ids, info.getTrackName(), null, fromFragment);
                }
                break;
            /* プレイキューをプレイリストへ追加 */
            case R.id.menu_item_add_playqueue_to_playlist:
                if (!CommonPreference.getInstance().isDemoMode(mContext)
                        && this instanceof PlaybackActivity) {
                    ((PlaybackActivity) this).addPlayQueueToPlaylist();
                }
                break;
            /* 楽曲情報を編集 */
            case R.id.menu_item_edit_musicinfo:
                if (!CommonPreference.getInstance().isDemoMode(mContext)) {
                    // Editing track info requires the codec filter to show all types; otherwise an
                    // error explains that the filter must be reset.
                    if (CommonPreference.getInstance().isCodecShowAll(mContext)) {
                        showEditMusicInfo();
                    } else {
                        Common.showResetCodecFilterError(mContext);
                    }
                }
                break;
            /* 楽曲情報を取得 */
            case R.id.menu_item_get_musicinfo:
                if (!CommonPreference.getInstance().isDemoMode(mContext)) {
                    showGetMusicInfo();
                }
                break;
            /* SensMe */
            case R.id.menu_item_play_sensme:
                if (!CommonPreference.getInstance().isDemoMode(mContext)) {
                    showPlaySensMeDialog();
                }
                break;
            /* 編集 */
            case R.id.menu_item_edit_sensme:
                if (!CommonPreference.getInstance().isDemoMode(mContext)) {
                    // Mode 0 with the current track's name and id; the fragment manager hosts
                    // whatever dialog Common opens.
                    Common.showEditSensMe(mContext, mHandler, 0, CommonSoundInfo.getInstance().getTrackName(),
                            CommonSoundInfo.getInstance().getTrackId(), null, getSupportFragmentManager());
                }
                break;
            /* 削除 */
            case R.id.menu_item_delete:
                // showTrackInfoDialog itself ignores delete requests in demo mode.
                showTrackInfoDialog(true);
                break;
            /* バッファ時間 */
            case R.id.menu_item_buffer_time:
                if(checkPowerStatus()) {
                    ProgressBar bufferProgress = (ProgressBar) view.findViewById(R.id.menu_buffer_time_processing);
                    if(bufferProgress.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    setMenuClickBufferTime(view.getId());
                }
                break;
            /* 広告表示 */
            case R.id.menu_item_advertisement:
                showAdvertisement();
                break;
            /* ストリームを選択 */
            case R.id.menu_item_choose_stream:
                showChooseStream();
                break;
            /* プリセットSpotifyをお気に入りに登録 */
            case R.id.menu_item_add_preset_spotify:
                setPresetSpotify(true);
                break;
            default:
                break;
        }
        // Closing here also stops polling unless tone control opened its dialog.
        closeOptionMenu(isCloseStopThread);
    }

    private void setMenuValueOversampling(final String valueStr) {
        // Model type 2 only; for other types the item is hidden. The label is worked out on a
        // worker thread: "normal" gives 0 and "precision" 1, and any other string keeps 0.
        if (mPopupView == null) {
            return;
        }

        if (CommonPreference.getInstance().getANAPSystemModelType(mContext) != 2) { // モデルタイプ2以外ではオーバーサンプリング非表示
            mHandler.post(new Runnable() {
                public void run() {
                    mPopupView.findViewById(R.id.menu_item_oversampling).setVisibility(View.GONE);
                }
            });
            return;
        }

        final TextView txtValue = (TextView) mPopupView.findViewById(R.id.menu_oversampling_value);
        final ProgressBar progress = (ProgressBar) mPopupView.findViewById(R.id.menu_oversampling_processing);
        if (txtValue == null || progress == null) {
            return;
        }

        mHandler.post(new Runnable() {
            public void run() {
                txtValue.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            }
        });

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String oversampling = new String();
                int value = 0;
                // Demo mode reads the stored value; otherwise the device string is stored so the
                // select dialog preselects the right row.
                if (CommonPreference.getInstance().isDemoMode(mContext)) {
                    value = CommonPreference.getInstance().getOversampling(mContext);
                } else {
                    if (valueStr.equals("normal")) {
                        value = 0;
                    } else if (valueStr.equals("precision")) {
                        value = 1;
                    }
                    CommonPreference.getInstance().setOversampling(mContext, value);
                }

                if (value == 0) {
                    oversampling = getString(R.string.MBAPID_PLAYOPTION_MENU12_VALUE1);
                } else {
                    oversampling = getString(R.string.MBAPID_PLAYOPTION_MENU12_VALUE2);
                }
                final String valueStr1 = oversampling;

                mHandler.post(new Runnable() {
                    public void run() {
                        txtValue.setText(valueStr1);
                        txtValue.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                    }
                });
            }
        });
        thread.start();
    }

    private void updateBufferTime(final int value) {
        // Runs on a worker thread. Demo mode stores the value without the device; otherwise it is
        // stored only when the device accepts it. Only a stored value redraws the item, so a
        // failure is silent.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ret = false;
                if (CommonPreference.getInstance().isDemoMode(mContext)) {
                    // デモモード時は接続無しでもバッファセット
                    CommonPreference.getInstance().setBufferTime(mContext, value);
                    ret = true;
                } else {
                    if (CommonControl.setBufferTime(mContext, value)) {
                        CommonPreference.getInstance().setBufferTime(mContext, value);
                        ret = true;
                    }
                }
                if (ret) {
                    setMenuValueBufferTime(value);
                }
            }
        });
        thread.start();
    }

    private void setMenuValueBufferTime(final int valueBufferTime) {
        // The popup may not exist yet, e.g. in an activity rebuilt with the choice dialog open.
        if (mPopupView == null) {
            return;
        }
        // Shows the value followed by the unit string, for example 5 and the unit. Demo mode shows
        // the stored value instead of the argument; otherwise the argument is stored as the
        // current one.
        final TextView txtValue = (TextView) mPopupView.findViewById(R.id.menu_buffer_time_value);
        final ProgressBar progress = (ProgressBar) mPopupView.findViewById(R.id.menu_buffer_time_processing);
        if(txtValue == null || progress == null) {
            return;
        }
        mHandler.post(new Runnable() {
            public void run() {
                txtValue.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            }
        });

        Thread thread = new Thread(new Runnable() {
            public void run() {
                int value = valueBufferTime;
                if (CommonPreference.getInstance().isDemoMode(mContext)) {
                    value = CommonPreference.getInstance().getBufferTime(mContext);
                } else {
                    CommonPreference.getInstance().setBufferTime(mContext, value);
                }

                final String valueStr = String.valueOf(value).concat(getString(R.string.MBAPID_OPTBUFFER_MENU));
                mHandler.post(new Runnable() {
                    public void run() {
                        txtValue.setText(valueStr);
                        txtValue.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                    }
                });
            }
        });
        thread.start();
    }

    public void addPlaylist(ArrayList<ListAreaAudio> ids, String title, String breadCrumb, FunctionFragment fromFragment) {
        // Requires a non-empty id list and database status 0. A nonzero status shows the sync
        // error dialog; an empty or null list shows the no-playable-content toast.
        if(ids != null && ids.size() > 0) {
            int dbStatus = CommonSoundInfo.getInstance().getDBStatus();

            if(dbStatus != 0) {
                int msgId = R.string.MBAPID_ADDTOPLAYLIST_SYNCERR_MSG;
                int btnId = R.string.MBAPID_ADDTOPLAYLIST_SYNCERR_BTN;
                Common.showMessageDialog(mContext, msgId, btnId, null);
            } else {
                int frameId = R.id.current_fragment;
                // Phones host the fragment in the function frame, other devices in
                // current_fragment.
                if(Common.isSmartPhone(mContext)) {
                    frameId = R.id.function_fragment_frame;
                }
                showAddPlaylist(frameId, ids, title, breadCrumb, fromFragment);
            }
        } else {
            ToastUtil.showToast(mContext, getString(R.string.MBAPID_NOPLAYABLECONTENTERR_MSG), Toast.LENGTH_SHORT);
        }
    }

    protected FunctionFragment showAddPlaylist(int frameId, ArrayList<ListAreaAudio> ids, String title, String breadCrumb, FunctionFragment fromFragmnet) {
        // Replaces the fragment in the given frame and adds a back stack entry, committing even
        // after state has been saved; the new fragment is returned to the caller.
        FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
        FunctionFragment fragment = new AddToPlaylistsFragment(ids, title, breadCrumb, fromFragmnet);
        fr.replace(frameId, fragment);
        fr.addToBackStack(null);
        fr.commitAllowingStateLoss();

        return fragment;
    }

    private void showSelectDialog(Context con, int target, String[] select, int index) {
        // The dialog is built with mContext as host, the item id as target, the labels and the
        // preselected row.
        SelectDialogFragment dialog = new SelectDialogFragment(mContext, target, select, index);
        dialog.show(getSupportFragmentManager(), SelectDialogFragment.class.getSimpleName());
    }

    private void setTextUnderline(TextView textView) {
        // Link styling: link colour and underline, with the pressed colour while touched. The
        // listener returns false, so the click listener still runs.
        textView.setTextColor(getResources().getColor(R.color.link));
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        textView.setTextColor(getResources().getColor(R.color.link_pressed));
                        break;
                    default:
                        textView.setTextColor(getResources().getColor(R.color.link));
                        break;
                }
                return false;
            }
        });
    }

    private void setEqualizerMap() {
        // Sizes the equalizer views to the background image and places the curve. For example a
        // 200 by 160 background with a 40-pixel handle gives a 20-pixel seek padding, a 160 by 144
        // curve, x offset 100 + 13 * 2 = 126 and y offset 200 / 8 = 25.
        Drawable dr = getResources().getDrawable(ImgID.TC_BG);
        int bgWidth = dr.getMinimumWidth();
        int bgHeight = dr.getMinimumHeight();

        Drawable drHandle = getResources().getDrawable(ImgID.TC_HANDLE);
        int handleWidth = drHandle.getMinimumWidth();

        int seekAddPadding = handleWidth/2;
        // On API 10 and below the padding shrinks by a third of the handle, from 20 to 7 in the
        // example above.
        if (Build.VERSION.SDK_INT <= 10) {
            // API 10以下ではシークバーのパディングを小さくする
            seekAddPadding = seekAddPadding - (handleWidth/3);
        }

        // リソースサイズに合わせて親ViewGroup、子ViewGroupのサイズを設定
        ViewGroup.LayoutParams params = mEqualizerMap.getLayoutParams();
        params.width = bgWidth;
        params.height = bgHeight;
        mEqualizerMap.setLayoutParams(params);
        
        params = mEqualizerSeek.getLayoutParams();
        params.width = bgWidth;
        params.height = bgHeight;
        mEqualizerSeek.setLayoutParams(params);

        mBassSeekBar.setPadding(seekAddPadding, 0, seekAddPadding, 0);
        mTrebleSeekBar.setPadding(seekAddPadding, 0, seekAddPadding, 0);
        
        // イコライザーの表示サイズと描画位置を設定
        int eqWidth = (int)(bgWidth*0.8);
        int eqHeight = (int)(bgHeight*0.9);
        int offsetX = (bgWidth/2) + (handleWidth/3)*2;
        int offsetY = bgWidth/8;
        mEqualizerMap.setEqualizerDisplaySize(eqWidth, eqHeight);
        mEqualizerMap.setEqualizerOffsetPoint(offsetX, offsetY);
    }

    protected void showGetMusicInfo() {
        // オーバーライド用
    }

    protected void showEditMusicInfo() {
        // オーバーライド用
    }

    /**
     * トラック情報ダイアログを表示する。
     * @param isDelete true=削除する
     */
    protected void showTrackInfoDialog(final boolean isDelete) {
    	// Demo mode never deletes. The playing track's id and its database row are read, and
    	// nothing is shown unless exactly one row is found. Info mode hides the positive button
    	// and makes album, artist, genre and folder tappable links; delete mode puts the track
    	// name in the title and runs DeletePlayingTrackTask on confirm.
    	if (CommonPreference.getInstance().isDemoMode(mContext) && isDelete) {
    		return;
    	}
    	ConfirmationDialog infoDialog = new ConfirmationDialog(mContext, R.string.MBAPID_DELTRFICONTXT_BTN2, (isDelete) ? R.string.MBAPID_DELTRFICONTXT_BTN1 : R.string.MBAPID_TRACKINFO_BTN) {

			@Override
			public void positiveEvent() {
				if (isDelete) {
                	mDeleteIds = new ArrayList<Integer>();
                	mDeleteIds.add(mPlayingId);
    				DeletePlayingTrackTask task = new DeletePlayingTrackTask(mDeleteIds);
    				task.execute(new Void[] { null } );
				}
			}

			@Override
			public void negativeEvent() {
			}
    	};

    	String sql = DeleteContentDao.SELECT_TRACK;
    	DeleteContentDao deleteDao = new DeleteContentDao();
    	// 1. 再生中のトラックID取得
    	if (CommonPreference.getInstance().isDemoMode(mContext)) {
    		// Demo mode uses the stored demo track id instead of the device's playing track.
    		mPlayingId = CommonPreference.getInstance().getDemoPlayingTrackId(mContext);
    	} else {
    		mPlayingId = CommonSoundInfo.getInstance().getAudioInfo().getTrackId();
    	}

    	// 2. 該当トラックの情報取得
    	ArrayList<DeleteContentDao.DeleteTrackInfoItem> mDBInfoList = deleteDao.getDeleteTrackInfo(mPlayingId, sql);
    	int size = mDBInfoList.size();
    	if (size == 1) {
    		View view = getLayoutInflater().inflate(R.layout.delete_track, null);

			DeleteContentDao.DeleteTrackInfoItem item = mDBInfoList.get(0);
			TextView trackName = (TextView)view.findViewById(R.id.trackName);
			trackName.setText(item.getTrackName());
			TextView artistName = (TextView)view.findViewById(R.id.artistName);
			String artist = item.getArtistName();
			// Empty or missing artist, album and genre names fall back to the unknown labels from
			// resources.
			if(artist == null || artist.isEmpty()) {
				artist = getString(R.string.MBAPID_ARTISTS_LIST3);
			}
			artistName.setText(artist);
			TextView albumName = (TextView)view.findViewById(R.id.albumName);
			String album = item.getAlbumName();
			if(album == null || album.isEmpty()) {
				album = getString(R.string.MBAPID_ALBUMS_LIST3);
			}
			albumName.setText(album);
			TextView formatView = (TextView)view.findViewById(R.id.format);
			String format = Common.getFormat(item.getFormat(), item.getSampleRate(), item.getBitWidth(), item.getBitRate());
			formatView.setText(format);
			FolderViewDao dao = new FolderViewDao();
			// obj holds the folder id text and an Integer, which getFolderPath turns into the
			// folder path shown.
			Object[] obj = dao.getFolderIdPathOfTrack(mPlayingId);
			String path =  deleteDao.getFolderPath(mContext, (String)obj[0], (Integer)obj[1]);
			TextView folderPath = (TextView)view.findViewById(R.id.folderPath);
			folderPath.setText(path);
			TextView filePath = (TextView)view.findViewById(R.id.filePath);
			filePath.setText(item.getFilePath());

			String title = null;
			if (!isDelete) {
				title = mContext.getString(R.string.MBAPID_TRACKINFO_TITLE);
				infoDialog.setEnablePositiveButton(false);
				// クリック処理を追加する
				albumName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// jumpTargetList receives 2 for album, 1 for artist, 0 for genre and 3 for
						// folder, each with the playing track id.
						Common.jumpTargetList(2, mPlayingId, CommonFragmentActivity.this);
					}
        		});
				setTextUnderline(albumName);
				artistName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Common.jumpTargetList(1, mPlayingId, CommonFragmentActivity.this);
					}
        		});
				setTextUnderline(artistName);
				TextView genreName = (TextView)view.findViewById(R.id.genre);
				String genre = item.getGenreName();
				if(genre == null || genre.isEmpty()) {
					genre = getString(R.string.MBAPID_GENRES_LIST3);
				}
				genreName.setText(genre);
				genreName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Common.jumpTargetList(0, mPlayingId, CommonFragmentActivity.this);
					}
				});
				setTextUnderline(genreName);
				view.findViewById(R.id.genres).setVisibility(View.VISIBLE);
				folderPath.setVisibility(View.VISIBLE);
				folderPath.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Common.jumpTargetList(3, mPlayingId, CommonFragmentActivity.this);
					}
				});
				setTextUnderline(folderPath);
			} else {
				title = mContext.getString(R.string.MBAPID_DELTRFICONTXT_TITLE);
				title = String.format(title, item.getTrackName());
			}

			infoDialog.setTitle(title);
			// Outside touches close the dialog.
			infoDialog.setTouchOutside(true);
			infoDialog.setView(view);
			infoDialog.show();
    	}
    }

	private void setMenuClickBufferTime(int actionMode) {
		// StreamingBufferTime
		int value = CommonPreference.getInstance().getBufferTime(mContext);
		// Labels each choice with its value and unit and preselects the stored one; with no match
		// row 0 is checked. For example choices 2, 5 and 10 with 5 stored check row 1.
		int size = mBufferTimeArray.size();
		String[] menu = new String[size];
		int check = 0;
		for (int i = 0; i < size; i++) {
			int candidate = mBufferTimeArray.get(i);
			if (value == candidate) {
				check = i;
			}
			menu[i] = String.valueOf(candidate) + getString(R.string.MBAPID_OPTBUFFER_MENU);
		}
		showSelectDialog(mContext, actionMode, menu, check);
	}


	/**
	 * フォントサイズ設定変更を通知する。
	 * 各画面個別でフォントサイズ設定を変更する場合に処理する。
	 * @param fontsize
	 */
	protected void onFontSizeChange(float fontsize) {
	}

	/**
	 * バス設定表示更新。
	 * @param seekPoint
	 */
	private void updateBassPoint(int seekPoint) {
		// -999 (SEEK_ERROR) shows "---" and a flat bass curve. Otherwise the thumb moves to the
		// value plus 10, so -3 goes to progress 7, and the label shows "-3".
		if (seekPoint == -999) {
			mBassText.setText("---");
			mEqualizerMap.setBass(0);
		} else {
			mBassSeekBar.setProgressAndThumb(seekPoint + SEEK_OFFSET);
			mBassText.setText(toNumString(toNumRound(seekPoint)));
			mEqualizerMap.setBass(toNumRound(seekPoint));
		}
	}

	/**
	 * トレブル設定表示更新。
	 * @param seekPoint
	 */
	private void updateTreblePoint(int seekPoint) {
		// Same as updateBassPoint for treble: -999 shows "---" and a flat curve, any other value
		// places the thumb at value plus 10.
		if (seekPoint == -999) {
			mTrebleText.setText("---");
			mEqualizerMap.setTreble(0);
		} else {
			mTrebleSeekBar.setProgressAndThumb(seekPoint + SEEK_OFFSET);
			mTrebleText.setText(toNumString(toNumRound(seekPoint)));
			mEqualizerMap.setTreble(toNumRound(seekPoint));
		}
	}


	private SeekBar.OnSeekBarChangeListener getToneSeekAction() {
		// Each listener redraws the labels and curve while dragging; on release it also sends the
		// value to the device, or stores it in preferences in demo mode.
		return new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
				// Posted rather than run directly, so the redraw happens after the seek bar
				// finishes its own update.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						int id = seekBar.getId();
						setToneSeekProgress(id, seekBar);
					}
				});
			}

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						int id = seekBar.getId();
						setToneSeekProgress(id, seekBar);

						// Progress is converted back to a tone value; for example progress 13
						// gives +3.
						int value = seekBar.getProgress() - SEEK_OFFSET;
						switch (id) {
						case R.id.equalizerBassSeekBar:
							if (CommonPreference.getInstance().isDemoMode(mContext)) {
								CommonPreference.getInstance().setToneControlBass(mContext, value);
							} else {
								setToneControl("toneControlBass", value);
							}
							
							break;
						case R.id.equalizerTrebleSeekBar:
							if (CommonPreference.getInstance().isDemoMode(mContext)) {
								CommonPreference.getInstance().setToneControlTreble(mContext, value);
							} else {
								setToneControl("toneControlTreble", value);
							}
							
							break;
						default:
							break;
						}
					}
					// The device write runs on a worker thread, and the preference is stored only
					// when the device accepts it; a refusal is silent.
					private void setToneControl(final String type, final int value) {
						Thread thread = new Thread(new Runnable(){
							@Override
							public void run() {
								boolean ret = CommonControl.setSoundSettings(mContext, type, String.valueOf(value));
								if (ret) {
									if (type.equals("toneControlBass")) {
										CommonPreference.getInstance().setToneControlBass(mContext, value);
									} else if (type.equals("toneControlTreble")) {
										CommonPreference.getInstance().setToneControlTreble(mContext, value);
									}
								}
							}});
						thread.start();
					}
				});
			}

			// Redraws the label and curve for the bar that moved; the tone code passed to
			// invalidate is 1 for bass and 3 for treble.
			private void setToneSeekProgress(int id, SeekBar seekBar) {
				int tone = 0;
				switch (id) {
				case R.id.equalizerBassSeekBar:
					int bass = seekBar.getProgress() - SEEK_OFFSET;
					mBassText.setText(toNumString(toNumRound(bass)));
					mEqualizerMap.setBass(toNumRound(bass));
					updateBassPoint(bass);
					tone = 1;

					break;
				case R.id.equalizerTrebleSeekBar:
					int treble = seekBar.getProgress() - SEEK_OFFSET;
					mTrebleText.setText(toNumString(toNumRound(treble)));
					mEqualizerMap.setTreble(toNumRound(treble));
					updateTreblePoint(treble);
					tone = 3;
					break;
				default:
					break;
				}

				mEqualizerMap.invalidate(tone);
			}
		};
	}

	private View.OnTouchListener getToneSeekTouchAction() {
		// Only touches near the thumb reach the seek bar. The touch height is converted to a
		// progress value, max minus y times max over height, and accepted when it lies within 30
		// of the current progress. For example height 200, max 20 and y 50 give 20 - 5 = 15; with
		// progress 10, 15 is between -20 and 40, so the seek bar handles it. Release clears the
		// focus and is passed on.
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.clearFocus();
					return false;
				} else if ( ((SeekBar)v).getMax() - (int)(event.getY() * ((SeekBar)v).getMax() / ((SeekBar)v).getHeight()) < ((SeekBar)v).getProgress() + 30 &&
						((SeekBar)v).getMax() - (int)(event.getY() * ((SeekBar)v).getMax() / ((SeekBar)v).getHeight()) > ((SeekBar)v).getProgress() - 30) {
					// つまみ付近のタッチのみシークバーで処理する
					return false;
				}
				return true;
			}};
	}

	/**
	 * "+", "-"のついた文字列にして返す。
	 * @param number
	 * @return String
	 */
	private String toNumString(int number) {
		// Zero gets a leading space so it lines up with signed values: 0 gives " 0", 4 gives "+4",
		// and -4 stays "-4".
		String text = String.valueOf(number);
		if (number == 0) {
			text = " " + text;
		} else if (number > 0) {
			text =  "+" + text;
		}

		return text;
	}

	/**
	 * 数値を0.5刻みにする。
	 * @param number
	 * @return newnumber
	 */
	private int toNumRound(int number) {
		int newnumber;
		// Rounds to the nearest half step on a value scaled by ten. For integer input the
		// remainder of number * 10 by 5 is 0, so the magnitude comes back unchanged: 3 gives (30 -
		// 0) / 10 = 3, and -4 gives 4 with the sign put back, -4.
		if ((Math.abs(number * 10) % 5) > 2) {
			//">.5"
			newnumber = (Math.abs(number * 10)
					+ 5
					- (Math.abs(number * 10) % 5)) / 10;
		} else {
			//"<.5"
			newnumber = (Math.abs(number * 10)
					- (Math.abs(number * 10) % 5)) / 10;
		}

		newnumber = Math.round(newnumber);

		if (number < 0) {
			if (newnumber != 0) {
				newnumber = newnumber * (-1);
			}
		}

		return newnumber;
	}

	/**
	 * 再生中トラックのフォーマット情報を取得する。
	 * @param audioInfo
	 * @return String
	 */
	public static String getPlayingTrackSpecification(PlayingAudioInfo audioInfo) {
		// Builds a format line from the codec. lpcm gives WAV or AIFF plus frequency and bits; dsd
		// gives the codec name plus MHz when a bandwidth is known; the four lossless codecs give
		// name, frequency and bits; the five lossy codecs give name and bitrate; any other codec
		// gives the raw codec string. A null codec returns an empty string.
		String audioCodec = audioInfo.getAudioCodec();
		String bitRate = "";
		if (audioCodec == null) {
			return bitRate;
		} else if (audioCodec.equals("lpcm")) {
			// Linear PCM
			String format = audioInfo.getFormat();
			if (format.equals("wav")) {
				bitRate = "WAV";
			} else if (format.equals("aiff")) {
				bitRate = "AIFF";
			} else {
				bitRate = "";
			}
			bitRate += audioInfo.getFrequencyForDisp();
			bitRate += "/" + String.valueOf(audioInfo.getBandwidth()) + "bit";
		} else {
			bitRate = Common.getPlayingCodecString(audioCodec);

			if (audioCodec.equals("dsd")) {
				// DSD
				if (!audioInfo.getBandwidth().isEmpty()) {
					// Frequency divided by a million with one decimal, so 5644800 gives "5.6MHz".
					bitRate += " " + String.format("%.1fMHz", audioInfo.getFrequency()/1000000f);
				}
			} else if (audioCodec.equals("flac") ||
			           audioCodec.equals("alac") ||
			           audioCodec.equals("atraclossless") ||
			           audioCodec.equals("wmalossless")) {
				// Lossless
				bitRate += audioInfo.getFrequencyForDisp();
				bitRate += "/" + String.valueOf(audioInfo.getBandwidth()) + "bit";
			} else if (audioCodec.equals("mp3") ||
					audioCodec.equals("aac") ||
					audioCodec.equals("atrac") ||
					audioCodec.equals("wma") ||
					audioCodec.equals("wmapro")) {
				// Lossy
				bitRate += audioInfo.getBitrateForDisp();
			} else {
				// Others
				bitRate = audioCodec;
			}
		}

		return bitRate;
	}

	/**
	 * ミニプレイヤーの各表示状態を更新する。
	 */
	protected void setMiniPlayerVisibility() {
		// Posted. Outside demo mode the first matching rule wins: state 102, status -3 or below, 0
		// or -2, a radio stream (which shows the radio strip instead), an inactive
		// isSpotifyPlaying stream (controls hidden, player kept), then offline mode. Shuffle and
		// repeat are hidden for "sensMe" playback and, outside PlaybackActivity, for the inactive
		// stream case.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				int miniPlayerVisibility = View.VISIBLE;
				int miniPlayerControlVisibility = View.VISIBLE;
				int miniPlayerSeekVisibility = View.VISIBLE;	// For Common Play Back UI
				int miniPlayerVtunerVisibility = View.GONE;

				PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
				if (!CommonPreference.getInstance().isDemoMode(mContext)) {
					// 再生するサウンドが無い時はミニプレイヤーを表示しない。
					int powerStatus = CommonSoundInfo.getInstance().getPowerStatus();
					if (audioInfo != null && audioInfo.getState() == 102) {
						// ミニプレイヤーの表示をやめる
						miniPlayerVisibility = View.GONE;
						miniPlayerControlVisibility = View.INVISIBLE;
						miniPlayerSeekVisibility = View.INVISIBLE;
					} else if (powerStatus <= -3 || powerStatus == 0 || powerStatus == -2) {
						miniPlayerVisibility = View.GONE;
						miniPlayerControlVisibility = View.INVISIBLE;
						miniPlayerSeekVisibility = View.INVISIBLE;
					} else if (isRadio()) {
						// vTuner
						miniPlayerVisibility = View.GONE;
						miniPlayerControlVisibility = View.INVISIBLE;
						miniPlayerSeekVisibility = View.INVISIBLE;
						miniPlayerVtunerVisibility = View.VISIBLE;
					} else if (isSpotifyPlaying() && "inactive".equals(audioInfo.getPlaybackType())) {
						miniPlayerControlVisibility = View.INVISIBLE;
						miniPlayerSeekVisibility = View.INVISIBLE;
					} else if (CommonPreference.getInstance().isOfflineMode(mContext)) {
						miniPlayerVisibility = View.GONE;
						miniPlayerControlVisibility = View.INVISIBLE;
						miniPlayerSeekVisibility = View.INVISIBLE;
					}
				}

				if (mMiniVtuner != null) {
					mMiniVtuner.setVisibility(miniPlayerVtunerVisibility);
				}
				if (mMiniplayer != null) {
					mMiniplayer.setVisibility(miniPlayerVisibility);
				}
				if (mMiniplayerControl != null) {
					mMiniplayerControl.setVisibility(miniPlayerControlVisibility);
				}
				if (mMiniPlayerSeek != null) {
					mMiniPlayerSeek.setVisibility(miniPlayerSeekVisibility);
				}

				String type = null;
				if (CommonPreference.getInstance().isDemoMode(mContext)) {
					type = CommonPreference.getInstance().getDemoPlayingType(mContext);
				} else {
					type = audioInfo.getPlaybackType();
				}
				if ("sensMe".equals(type)) {
					if (mMiniShuffleButton != null) {
						mMiniShuffleButton.setVisibility(View.GONE);
					}
					if (mMiniRepeatButton != null) {
						mMiniRepeatButton.setVisibility(View.GONE);
					}
				} else if (isSpotifyPlaying() && "inactive".equals(type)) {
					//Spotify
					if (!(CommonFragmentActivity.this instanceof PlaybackActivity)) {
						if (mMiniShuffleButton != null) {
							mMiniShuffleButton.setVisibility(View.GONE);
						}
						if (mMiniRepeatButton != null) {
							mMiniRepeatButton.setVisibility(View.GONE);
						}
					}
				} else {
					if (mMiniShuffleButton != null) {
						mMiniShuffleButton.setVisibility(View.VISIBLE);
					}
					if (mMiniRepeatButton != null) {
						mMiniRepeatButton.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// The notification refresh is requested right away; its worker thread waits a second
		// before pushing.
		startNotification();
	}


	/**
	 * 再生を開始する。サブクラスでオーバーライドする。
	 * @param id
	 */
	public void startPlayback(int id) {
	}

	// Hook for subclasses; does nothing here.
	public void showSettingConnection() {
	}

    /**
     * 対象トラックを削除するタスク。
     */
    private class DeletePlayingTrackTask extends DeleteContentTask {
        /**
         * コンストラクタ。
         * @param ids 削除するコンテンツID
         */
        public DeletePlayingTrackTask(ArrayList<Integer> ids) {
            // Hands mode 0 and the ids to DeleteContentTask together with this activity's handler
            // and fragment manager.
            super(mContext, getHandler(), getSupportFragmentManager(), 0, ids);
        }

        @Override
        public void onPreExcute() {
            // Lets the subclass prepare its views before the delete starts.
            onPreDeleteContent();
        }

        @Override
        public void onFinish(int httpResult, int updateDbResult) {
            // The id list is cleared and dropped before the result is handled. A nonzero HTTP
            // result shows an error toast and skips the subclass hook.
            mDeleteIds.clear();
            mDeleteIds = null;
            if (httpResult != 0) {
                ToastUtil.showToast(mContext, R.string.MBAPID_DELETINGERR_MSG, Toast.LENGTH_SHORT);
            } else {
            	onFinishDeleteContent(httpResult, updateDbResult);
            }
        }

    }    

    /**
     * 本体の更新が必要な場合、更新ダイアログを表示する。
     */
    protected boolean ifNeedShowUpdateDeviceDialog() {
    	// Runs CommonControl.isNeedUpdateDeviceVersion on the calling thread and returns true when
    	// it showed the update dialog.
    	boolean needUpdate = false;
    	if (CommonControl.isNeedUpdateDeviceVersion(mContext)) {
            NeedUpdateDialog niDialog = new NeedUpdateDialog(mContext);
            niDialog.show();
            needUpdate = true;
    	}
		return needUpdate;
    }

	
	// Hooks for subclasses. The base has no current fragment, so reloadIfCodecUpdated falls back
	// to reload.
	public FunctionFragment getCurrentFragment() {
		return null;
	}
	public void setCurrentFragment(FunctionFragment function) {
	}
	public void setCurrentFragmentWithReload(FunctionFragment function) {
	}
	public void setActionBarButton() {
	}
	public void setSearchVisibility(boolean visibility) {
	}
	public void setSearchVisibility(boolean visibility, FunctionFragment reset) {
	}
	public void setDefaultSearchText(SearchView searchView) {
	}
	// False here; subclasses that search stations can override it.
	public boolean isRadioSearch() {
		return false;
	}

	// Exposes the UI-thread handler to tasks such as DeletePlayingTrackTask.
	public Handler getHandler(){
		return mHandler;
	}
	
	public boolean isRadio(){
		// Never radio in demo or offline mode. Otherwise the playback type is "station",
		// "stationHistory" or "stationFavorite", or "download" with the service name "tunein".
		if (CommonPreference.getInstance().isDemoMode(mContext) || CommonPreference.getInstance().isOfflineMode(mContext)) {
			return false;
		} else {
			PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
			return (("station".equals(audioInfo.getPlaybackType()))
					|| ("stationHistory".equals(audioInfo.getPlaybackType()))
					|| ("stationFavorite".equals(audioInfo.getPlaybackType()))
					|| ("download".equals(audioInfo.getPlaybackType())
							&& CommonSoundInfo.getInstance().getAudioInfo().getServiceName().equals("tunein")));
		}
	}
	// Each check narrows isRadio by the service name stored in CommonSoundInfo.
	public boolean isVTunerPlaying(){
		return isRadio() && "vTuner".equals(CommonSoundInfo.getInstance().getServiceName());
	}
	public boolean isTuneInPlaying(){
		return isRadio() && "tunein".equals(CommonSoundInfo.getInstance().getServiceName());
	} 
	public boolean isRadikoPlaying(){
		return isRadio() && "radiko".equals(CommonSoundInfo.getInstance().getServiceName());
	}

	/**
	 * Spotifyの再生・停止中であるかチェックします。
	 * @return true : spotify
	 */
	public boolean isSpotifyPlaying(){
		// Demo mode never reports this service; otherwise it compares the service name with
		// "spotify_connect".
		if (CommonPreference.getInstance().isDemoMode(mContext)) {
			return false;
		}
		
		return "spotify_connect".equals(CommonSoundInfo.getInstance().getServiceName());
	}

	// Hooks for the advertisement, stream choice and preset items of the option popup; they do
	// nothing here.
	public void showAdvertisement() {
		
	}
	
	public void showChooseStream() {
		
	}
	
	public void setPresetSpotify(boolean value) {
		
	}
	
	// By default a locale change restarts the app; subclasses can override it.
	public void onLocaleChanged() {
		restartHddAudioRemote();
	}
	
	public void restartHddAudioRemote() {
		DevLog.e("restart HddAudioRemote");
		// Finishes this activity first, then asks the application to restart.
		CommonFragmentActivity activity = CommonFragmentActivity.this;
		activity.finish();
		((HDDAudioRemote) activity.getApplication()).restartApplication(mContext);
	}
	
	private void closeSearchFragment() {
		// Back-presses any search fragments, then closeSearchView(0) hides the box and forgets
		// them.
		if (mMusicSearchFragment != null) {
			mMusicSearchFragment.onBackPressed();
		}
		if (mStationSearchFragment != null) {
			mStationSearchFragment.onBackPressed();
		}
		this.closeSearchView(0);
	}
	
	/**
	 * Activityから取り出す為の、soundSettingsInfoの読み取り用
	 * @return soundSettingsInfo
	 */
	public final SoundSettingsInfo getSoundSettingsInfo() {
		// Read by ToneControlDialogFragment and by subclasses; replaced on each non-demo resume.
		return soundSettingsInfo;
	}
	
	/**
	 * Threadの生成、起動
	 */
	public void createThread(final Context context) {
		// Creates and starts the polling thread once; later calls do nothing until destroyThread
		// clears isCreateThread. The thread keeps polling while threadMode is 1 and the power
		// status is 1, and redraws only the settings that changed.
		synchronized (createThreadLock) {
			if (!isCreateThread) {
				isCreateThread = true;
				
				mGetSoundSettingsThread = new Thread(new Runnable() {
					
					/**
					 * プログレス表示させるView用ID一覧
					 */
					private int ids[] = {
						R.id.menu_dsee_hx_processing,
						R.id.menu_dsee_processing,
						R.id.menu_gapless_playback_processing,
						R.id.menu_tone_conrol_bypass_processing,
						R.id.menu_volume_normalization_processing,
						R.id.menu_dsd_remastering_processing,
						R.id.menu_oversampling_processing,
					};
					
					/**
					 * プログレス表示の表示/非表示を切り替えます
					 * @param flg 表示する場合、true（false）
					 */
					private void settingProgress(boolean flg) {
						// Posts visibility changes for every settings spinner found in the current
						// popup; it does nothing when there is no popup.
						if (mPopupView != null) {
							int visibility = flg ? View.VISIBLE : View.GONE;
							for (int i = 0; i < ids.length; i++) {
								final View view = mPopupView.findViewById(ids[i]);
								if (view != null) {
									final int finalVisibility = visibility;
									mHandler.post(new Runnable() {
										public void run() {
											view.setVisibility(finalVisibility);
										}
									});
								}
							}
						}
					}
					
					@Override
					public void run() {
						boolean isRunning = false;
						String getDseeHx = "";
						String getDsee = "";
						String getGaplessPlayback = "";
						String getVolumeNormalization = "";
						String getToneControlBypass = "";
						int getToneControlBass = 0;
						int getToneControlTreble = 0;
						String getDsdRemastering = "";
						String getOversampling = "";
						// Polls every five seconds; startThread, stopThread and destroyThread call
						// notify on the thread object to wake it early.
						int sleepTime = 5000;
						// The request body is built once and reused for every poll.
						final String postStr = CommonControl.createMsgForGetSoundSettings("");
						
						while (true) {
							
							synchronized (threadModeLock) {
								// threadMode 0 ends the thread; this is how destroyThread stops
								// it.
								if (threadMode == 0) {
									return;
								}
								switch (threadMode) {
									case 1:
										isRunning = true;
										break;
									case 2:
										isRunning = false;
										break;
								}
							}
							
							// Polling also pauses unless the power status is 1, even in active
							// mode.
							int powerStatusRes = CommonSoundInfo.getInstance().getPowerStatus();
							
							switch (powerStatusRes) {
								case 1:
									isRunning &= true;
									break;
								default:
									isRunning = false;
							}
							
							if (isRunning) {
								
								int type = CommonPreference.getInstance().getANAPSystemModelType(mContext);
								final String URL = CommonPreference.getInstance().getHttpHost(context) + "audio";
								// Request with a five-second timeout. A null result array, meaning
								// failure, waits one period and retries without clearing the
								// cache.
								JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(context, URL, postStr, "", "", 5000);
								JSONArray array = CommonControl.getResultArray(retVal);
								
								if (array != null) {
									JSONObject resultObj = null;
									for (int i = 0; i < array.length(); i++) {
										try {
											resultObj = array.getJSONObject(i);
											String target = Common.getString(resultObj, "target");
											// Unknown targets are skipped, and an entry that fails
											// to parse is skipped by the empty catch.
											if (target.equals("dseeHX")) {
												getDseeHx = Common.getString(resultObj, "currentValue");
											} else if (target.equals("dsee")) {
												getDsee = Common.getString(resultObj, "currentValue");
											} else if (target.equals("gaplessPlayback")) {
												getGaplessPlayback = Common.getString(resultObj, "currentValue");
											} else if (target.equals("dsdRemastering")) {
												getDsdRemastering = Common.getString(resultObj, "currentValue");
											} else if (target.equals("oversampling")) {
												getOversampling = Common.getString(resultObj, "currentValue");
											} else if (target.equals("toneControlBypass")) {
												getToneControlBypass = Common.getString(resultObj, "currentValue");
											} else if (target.equals("toneControlBass")) {
												getToneControlBass = Common.getInt(resultObj, "currentValue");
											} else if (target.equals("toneControlTreble")) {
												getToneControlTreble = Common.getInt(resultObj, "currentValue");
											} else if (target.equals("volumeNormalization")) {
												getVolumeNormalization = Common.getString(resultObj, "currentValue");
											}
										} catch (JSONException e) {
										}
									}
									
									// Model type 2 skips DSEE HX, tone bypass and tone values;
									// other types skip DSD remastering and oversampling.
									if (type != 2) {
										if (!getDseeHx.equals(soundSettingsInfo.getDseeHx())) {
											DevLog.i(TAG, "getDseeHx = " + getDseeHx);
											final String setDseeHx = getDseeHx;
											// Only changed values are posted, so an unchanged
											// popup is not redrawn every five seconds. The cache
											// is updated in the same posted task as the redraw.
											mHandler.post(new Runnable() {
												public void run() {
													setMenuValueDseeHx(setDseeHx);
													soundSettingsInfo.setDseeHx(setDseeHx);
												}
											});
										}
									}
									if (!getDsee.equals(soundSettingsInfo.getDsee())) {
										DevLog.i(TAG, "getDsee = " + getDsee);
										final String setDsee = getDsee;
										mHandler.post(new Runnable() {
											public void run() {
												setMenuValueDsee(setDsee);
												soundSettingsInfo.setDsee(setDsee);
											}
										});
									}
									if (!getGaplessPlayback.equals(soundSettingsInfo.getGaplessPlayback())) {
										DevLog.i(TAG, "getGaplessPlayback = " + getGaplessPlayback);
										final String setGaplessPlayback = getGaplessPlayback;
										mHandler.post(new Runnable() {
											public void run() {
												setMenuValueGaplessPlayback(setGaplessPlayback);
												soundSettingsInfo.setGaplessPlayback(setGaplessPlayback);
											}
										});
									}
									if (!getVolumeNormalization.equals(soundSettingsInfo.getVolumeNormalization())) {
										DevLog.i(TAG, "getVolumeNormalization = " + getVolumeNormalization);
										final String setVolumeNormalization = getVolumeNormalization;
										mHandler.post(new Runnable() {
											public void run() {
												setMenuValueVolumeNormalization(setVolumeNormalization);
												soundSettingsInfo.setVolumeNormalization(setVolumeNormalization);
											}
										});
									}
									if (type != 2) {
										if (!getToneControlBypass.equals(soundSettingsInfo.getToneControlBypass())) {
											DevLog.i(TAG, "getToneControlBypass = " + getToneControlBypass);
											final String setToneControlBypass = getToneControlBypass;
											mHandler.post(new Runnable() {
												public void run() {
													setMenuValueToneControlBypass(setToneControlBypass);
													soundSettingsInfo.setToneControlBypass(setToneControlBypass);
												}
											});
										}
										// Tone values are only cached, for
										// ToneControlDialogFragment to read when it opens.
										if (getToneControlBass != soundSettingsInfo.getToneControlBass()) {
											soundSettingsInfo.setToneControlBass(getToneControlBass);
										}
										if (getToneControlTreble != soundSettingsInfo.getToneControlTreble()) {
											soundSettingsInfo.setToneControlTreble(getToneControlTreble);
										}
									}
									if (type == 2) {
										if (!getDsdRemastering.equals(soundSettingsInfo.getDsdRemastering())) {
											DevLog.i(TAG, "getDsdRemastering = " + getDsdRemastering);
											final String setDsdRemastering = getDsdRemastering;
											mHandler.post(new Runnable() {
												public void run() {
													setMenuValueDsdRemastering(setDsdRemastering);
													soundSettingsInfo.setDsdRemastering(setDsdRemastering);
												}
											});
										}
									}
									if (type == 2) {
										if (!getOversampling.equals(soundSettingsInfo.getOversampling())) {
										DevLog.i(TAG, "getOversampling = " + getOversampling);
										final String setOversampling = getOversampling;
										mHandler.post(new Runnable() {
											public void run() {
												setMenuValueOversampling(setOversampling);
												soundSettingsInfo.setOversampling(setOversampling);
											}
										});
										}
									}
								} else {
									DevLog.e(TAG,"get Error !!!");
									synchronized (mGetSoundSettingsThread) {
										try {
											mGetSoundSettingsThread.wait(sleepTime);
										} catch (InterruptedException e) { }
									}
									continue;
								}
							} else {
								// While idle the cache is cleared, so the next active poll redraws
								// every value, and the popup spinners are hidden.
								soundSettingsInfo.clear();
								settingProgress(false);
							}
							synchronized (mGetSoundSettingsThread) {
								try {
									mGetSoundSettingsThread.wait(sleepTime);
								} catch (InterruptedException e) { }
							}
						}
					}
				});
				
				// Starts active if an option popup exists, idle otherwise.
				if (mPopupWindow != null) {
					threadMode = 1;
				} else {
					threadMode = 2;
				}
				mGetSoundSettingsThread.start();
			}
		}
	}
	
	/**
	 * Thread：起動
	 */
	public void startThread() {
		// Skipped while CommonControl reports busy; otherwise the mode becomes 1 and the thread is
		// woken.
		if (!CommonControl.isBusy()) {
			synchronized (threadModeLock) {
				threadMode = 1;
			}
			if (mGetSoundSettingsThread != null) {
				synchronized (mGetSoundSettingsThread) {
					mGetSoundSettingsThread.notify();
				}
			}
		}
	}
	
	/**
	 * Thread：停止
	 */
	public void stopThread() {
		// The mode becomes 2 and the thread is woken, so it clears its cache and hides the
		// spinners on its next pass.
		synchronized (threadModeLock) {
			threadMode = 2;
		}
		if (mGetSoundSettingsThread != null) {
			synchronized (mGetSoundSettingsThread) {
				mGetSoundSettingsThread.notify();
			}
		}
	}
	
	/**
	 * Threadの解放<br>
	 */
	public void destroyThread() {
		// Sets mode 0, wakes the thread and waits for it to end, so a later createThread starts a
		// new one.
		synchronized (createThreadLock) {
			if (isCreateThread) {
				isCreateThread = false;
				threadMode = 0;
				if (mGetSoundSettingsThread != null) {
					synchronized (mGetSoundSettingsThread) {
						mGetSoundSettingsThread.notify();
					}
				}
				
				try {
					mGetSoundSettingsThread.join();
				} catch (InterruptedException e) { }
				mGetSoundSettingsThread = null;
			}
		}
	}
	//------------------------------------------------

	
	/**
	 * 最新の状態にコーデックの選択状態を保存します。
	 * @param obj
	 */
	public void updateCodec(Object obj) {
		// Snapshots the stored codec list under the object's class name, or "" for null, for later
		// isCodecUpdated checks.
		String key = obj == null ? "" : obj.getClass().getName();
		ArrayList<FileTypeItem> list = CommonPreference.getInstance().getCodec(mContext);
		mLatestCodecs.put(key, list);
	}

	/**
	 * コーデックフィルタボタンの表示状態を更新します。
	 */
	private void updateCodecFilterButton()
	{
		// Show-all gives the "off" image; any active filter gives the "on" image.
		boolean isShowAll = CommonPreference.getInstance().isCodecShowAll(mContext);
		if (isShowAll) {
			mMenuCodecFilterButton.setImageResource(R.drawable.hdr_codecfilter_off);
		}
		else {
			mMenuCodecFilterButton.setImageResource(R.drawable.hdr_codecfilter_on);
		}
	}
	/**
	 * コーデックフィルタの選択状態が変更されたかを確認します。
	 * @param obj
	 * @return
	 */
	protected boolean isCodecUpdated(Object obj){

		// Returns true when no snapshot exists for the class, when the sizes differ, or when any
		// item at the same index differs in name or checked state. For example a snapshot [A on, B
		// off] against stored [A on, B on] returns true.
		String key = obj == null ? "" : obj.getClass().getName();
		ArrayList<FileTypeItem> latest = mLatestCodecs.get(key);
		if (latest != null) {
			ArrayList<FileTypeItem> saved = CommonPreference.getInstance().getCodec(mContext);
			if (latest.size() == saved.size()) {
				int size = saved.size();
				for (int i = 0; i < size; ++i) {
					FileTypeItem latestItem = latest.get(i);
					FileTypeItem savedItem = saved.get(i);
					if (!latestItem.getName().equals(savedItem.getName()) || latestItem.isChecked() != savedItem.isChecked()) {
						return true;
					}
				}
				return false;
			}
		}
		return true;
	}
	
	public void setCodecFilterButton(ImageView button){
		// Stores the button and shows it unless unsupported features are set.
		mMenuCodecFilterButton = button;
		if (!Common.isUnsupportedFeature()) {
			mMenuCodecFilterButton.setVisibility(View.VISIBLE);
		} else {
			mMenuCodecFilterButton.setVisibility(View.GONE);
		}
	}

	/**
	 * "Add preset Spotify"メニューを更新します。<br>
	 * 有効時は白色・クリック可能に、無効時は白色（半透明）・クリック不可能にします。
	 * @param enabled true = 有効, false = 無効
	 */
	protected void updateAddPresetSpotifyMenu(boolean enabled) {
		// Enabled draws the item white and clickable; disabled draws it in the dimmed colour and
		// unclickable.
		TextView txtMenu = (TextView) mPopupView
				.findViewById(R.id.txt_menu_item_add_preset_spotify);
		View menuItem = mPopupView.findViewById(R.id.menu_item_add_preset_spotify);
		if (txtMenu != null || menuItem != null) {
			int color;
			if (enabled) {
				color = getResources().getColor(R.color.white);
				menuItem.setClickable(true);
			} else {
				color = getResources().getColor(R.color.white_10);
				menuItem.setClickable(false);
			}
			txtMenu.setTextColor(color);
		}
	}

	/**
	 * TuneInのエラーダイアログを表示します<br>
	 * @param resCode
	 */
	public void showTuneInErrorDialog(final int resCode) {
		// Posted. Closes any open error dialog, then -100 and 1/2 show toasts, the listed codes
		// show a dialog or toast, 0 only ends the progress, and any other code goes to
		// showGetContentListErrorDialog.
		mHandler.post(new Runnable() {
			public void run() {
				if (mErrorDialog != null && mErrorDialog.isShowing()) {
					mErrorDialog.dismiss();
				}
				if(resCode==-100){
					// 予期せぬエラー
					ToastUtil.showToast(mContext, R.string.MBAPID_UNEXPECTEDERR_MSG, Toast.LENGTH_SHORT);
				}
				else if(resCode==1 || resCode==2){
					// ネットワークエラー
					ToastUtil.showToast(mContext, R.string.MBAPID_NETWORKERR_MSG, Toast.LENGTH_SHORT);
				}else{
					int msgId = 0;
					int btnId = 0;
					switch (resCode) {
					case 41035:	//Favorite Stationsが満杯
						msgId = R.string.MBAPID_FAVOSTNFULLERR_MSG;
						btnId = R.string.MBAPID_FAVOSTNFULLERR_BTN;
						break;
					case 41045:	//TuneIn Radioのアカウントのお気に入りが最大数に達している。
						msgId = R.string.MBAPID_TUNEIN_ADDFAVORITESERR_MSG;
						btnId = R.string.MBAPID_TUNEIN_ADDFAVORITESERR_BTN;
						break;
					case 41047:	//「お気に入りの追加・削除」がユーザー側のTuneIn Radioアカウントで無効化されている。
						ToastUtil.showToast(mContext, R.string.MBAPID_TUNEIN_FAVORITEDISABLEDERR_MSG, Toast.LENGTH_SHORT);
						return;
					case 41046:	//TuneIn Radioのアカウントが制限されている。
						ToastUtil.showToast(mContext, R.string.MBAPID_ACCOUNTRESTRICTEDERR_MSG, Toast.LENGTH_SHORT);
						return;
					// Code 0 shows no message; the progress is still closed below.
					case 0:
						//ダイアログは表示せず、プログレスのみ閉じる
						break;
					default:
						showGetContentListErrorDialog(resCode);
						if(CommonFragmentActivity.this instanceof PlaybackActivity){
							((PlaybackActivity)CommonFragmentActivity.this).setProgressDialog(false);
						}
						return;
					}

					if(msgId != 0){
						mErrorDialog = Common.showMessageDialog(mContext, msgId, btnId, null);
					}

					if (CommonFragmentActivity.this instanceof PlaybackActivity) {
						((PlaybackActivity) CommonFragmentActivity.this).setProgressDialog(false);
					}
				}
			}
		});
	}

    /**
     * Show error dialog telling that Spotify is inactive
     */
    public void showSpotifyInactiveDialog() {
        // Shows only when no error dialog is already showing, then closes PlaybackActivity's
        // progress.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int id_msg = R.string.MBAPID_SPOTIFY_INACTIVEERR_MSG;
                int id_btn = R.string.MBAPID_SPOTIFY_INACTIVEERR_BTN;

                if (mErrorDialog == null || !mErrorDialog.isShowing()) {
                    mErrorDialog = Common.showMessageDialog(mContext, id_msg, id_btn, null);

                    if (CommonFragmentActivity.this instanceof PlaybackActivity) {
                        ((PlaybackActivity) CommonFragmentActivity.this).setProgressDialog(false);
                    }
                }
            }
        });
    }

    /**
     * Show error dialog related to Spotify
     *
     * @param resCode Error code
     */
    public void showSpotifyErrorDialog(int resCode) {
        // Same as the two-argument form with no play-finish step.
        showSpotifyErrorDialog(resCode, false);
    }

    /**
     * Show error dialog related to Spotify
     *
     * @param resCode Error code
     * @param isPlayFinish Whether playing has finished
     */
    public void showSpotifyErrorDialog(int resCode, boolean isPlayFinish) {

        // Posted. Closes any open error dialog. Codes -100 and 3, 1 and 2, and 15 show toasts and
        // finish play at once; 41035, 41045, 41048 and 41047 show dialogs whose button finishes
        // play; 41046 shows the inactive dialog; other nonzero codes show the unknown error
        // dialog; 0 shows nothing.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                DevLog.e("showSpotifyErrorDialog resCode = " + resCode);
                if (mErrorDialog != null && mErrorDialog.isShowing()) {
                    mErrorDialog.dismiss();
                }

                int id_msg = 0;
                int id_btn = 0;

                if (resCode == -100
                        || resCode == 3) {
                    // Unexpected error message
                    ToastUtil.showToast(mContext,
                            R.string.MBAPID_UNEXPECTEDERR_MSG, Toast.LENGTH_SHORT);
                    finishPlayResultError(isPlayFinish);
                } else if (resCode == 1
                        || resCode == 2) {
                    // Network error message
                    ToastUtil.showToast(mContext, R.string.MBAPID_NETWORKERR_MSG, Toast.LENGTH_SHORT);
                    finishPlayResultError(isPlayFinish);
                } else if (resCode == 15) {
                    // Temperature error message
                    ToastUtil.showToast(mContext,
                            R.string.MBAPID_DSEEHX_TEMPERR_MSG, Toast.LENGTH_SHORT);
                    finishPlayResultError(isPlayFinish);

                } else {

                    if (resCode == 41035) {
                        // Adding to favorite failed error message
                        id_msg = R.string.MBAPID_SPOTIFY_FAVORITEERR_MSG;
                        id_btn = R.string.MBAPID_SPOTIFY_FAVORITEERR_BTN;
                    } else
                    if (resCode == 41045) {
                        // Presets error message
                        id_msg = R.string.MBAPID_SPOTIFY_PRESETSERR_MSG;
                        id_btn = R.string.MBAPID_SPOTIFY_PRESETSERR_BTN;
                    } else
                    if (resCode == 41048) {
                        // Login error message
                        id_msg = R.string.MBAPID_SPOTIFY_LOGINERR_MSG;
                        id_btn = R.string.MBAPID_SPOTIFY_LOGINERR_BTN;
                    } else
                    if (resCode == 41047) {
                        // Unsupported error message
                        id_msg = R.string.MBAPID_SPOTIFY_UNSUPPORTEDERR_MSG;
                        id_btn = R.string.MBAPID_SPOTIFY_UNSUPPORTEDERR_BTN;
                    } else
                    if (resCode == 41046) {
                        // Spotify inactive error message
                        showSpotifyInactiveDialog();
                        if (CommonFragmentActivity.this instanceof PlaybackActivity) {
                            ((PlaybackActivity) CommonFragmentActivity.this).setProgressDialog(false);
                        }
                        return;
                    } else if (resCode != 0) {
                        // Unknown error message
                        id_msg = R.string.MBAPID_SPOTIFY_UNKNOWNERR_MSG;
                        id_btn = R.string.MBAPID_SPOTIFY_UNKNOWNERR_BTN;
                    }

                    if (id_msg != 0) {
                        mErrorDialog = Common.showMessageDialog(mContext, id_msg, id_btn, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishPlayResultError(isPlayFinish);
                            }

                        });
                    }

                    if (CommonFragmentActivity.this instanceof PlaybackActivity) {
                        ((PlaybackActivity) CommonFragmentActivity.this).setProgressDialog(false);
                    }
                }
            }

        });
    }
    /**
     * Show error dialog related to retrieving content list
     *
     * @param resCode Error code
     */
    public void showGetContentListErrorDialog(int resCode) {
        // Same as the two-argument form with no play-finish step.
        showGetContentListErrorDialog(resCode, false);
    }

    /**
     * Show resultant error message related to retrieving content list and if playing has been finished
     *
     * @param resCode Error code
     * @param isPlayFinish Whether playing has finished
     */
    public void showGetContentListErrorDialog(int resCode, boolean isPlayFinish) {

        // Posted. Each listed code shows a toast or a dialog and ends playback through
        // finishPlayResultError, the dialogs only when their button is pressed. -100, 1 and 2 only
        // show a toast, and codes without a branch, such as 0, show nothing.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                if (resCode == -100) {
                    // Unexpected error message
                    ToastUtil.showToast(mContext,
                            R.string.MBAPID_UNEXPECTEDERR_MSG, Toast.LENGTH_SHORT);
                } else if (resCode == 1
                        || resCode == 2) {
                        // Network error message
                    ToastUtil.showToast(mContext,
                            R.string.MBAPID_NETWORKERR_MSG, Toast.LENGTH_SHORT);
                } else if (resCode == 41030) {
                    Common.showMessageDialog(mContext,
                            R.string.MBAPID_BIVLACQERR2_MSG, R.string.MBAPID_BIVLACQERR2_BTN,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishPlayResultError(isPlayFinish);
                                }

                            });
                } else if (resCode == 41031) {
                    Common.showMessageDialog(mContext,
                            R.string.MBAPID_BIVLACQERR1_MSG, R.string.MBAPID_BIVLACQERR1_BTN,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishPlayResultError(isPlayFinish);
                                }

                            });
                } else if (resCode == 41032){
                    // Service error message
                    ToastUtil.showToast(mContext,
                            R.string.MBAPID_SERVICENGERR_MSG, Toast.LENGTH_SHORT);
                    finishPlayResultError(isPlayFinish);
                } else if (resCode == 41033){
                    // Service coming soon error message
                    ToastUtil.showToast(mContext,
                            R.string.MBAPID_SRVCOMSOONERR_MSG, Toast.LENGTH_SHORT);
                    finishPlayResultError(isPlayFinish);
                } else if (resCode == 41034){
                    // Update required error message
                    Common.showMessageDialog(mContext,
                            R.string.MBAPID_UPDATEFORSRVERR_MSG, R.string.MBAPID_UPDATEFORSRVERR_BTN,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishPlayResultError(isPlayFinish);
                                }

                            });
                } else if (resCode == 41036){
                    ToastUtil.showToast(mContext,
                            R.string.MBAPID_INTERNETRADIO_LIST2, Toast.LENGTH_SHORT);
                    finishPlayResultError(isPlayFinish);
                } else if (resCode == 41046) {
                    // Account restriction error
                    ToastUtil.showToast(mContext,
                            R.string.MBAPID_ACCOUNTRESTRICTEDERR_MSG, Toast.LENGTH_SHORT);
                    finishPlayResultError(isPlayFinish);
                } else if ( resCode == 3) {
                    // Unexpected error message
                    ToastUtil.showToast(mContext,
                            R.string.MBAPID_UNEXPECTEDERR_MSG, Toast.LENGTH_SHORT);
                    finishPlayResultError(isPlayFinish);

                }
            }
        });
    }

    // Ends playback only when asked to and only in PlaybackActivity.
    private void finishPlayResultError(boolean isPlayFinish) {
        if (isPlayFinish && (this instanceof PlaybackActivity)) {
            ((PlaybackActivity) this).playResultError();
        }
    }
    /**
     * Set whether unsupported features are enabled
     *
     * @param isUnSupported Whether unsupported
     */
    public void setUnsupportedFeature(boolean isUnSupported) {
        // Stores the flag and reapplies it to the codec button. Enabling it also resets the codec
        // filter, flags a local database update, hides use counts, resets the tracks display type
        // to 0 with a boost data update, and reloads the current fragment.
        Common.setUnSupportedFeature(mContext, isUnSupported);
        // Update codec filter button
        ImageView btn = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.menu_item_action_codecfilter);
        setCodecFilterButton(btn);

        // Reset settings and reload when unsupported features are enabled
        if (isUnSupported) {
            CommonPreference.getInstance().initializeCodec(mContext);
            Common.getInstance().setUpdateLocalDB();
            Common.setTrackUseCountVisible(!isUnSupported);

            if (Common.getTracksDisplayType() != 0) {
                Common.setTracksDisplayType(0);
                CommonControl.updateBoostData(mContext);
            }
            FunctionFragment currentFragment = getCurrentFragment();
            currentFragment.reload();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Volume keys step the device volume instead of the phone's, and on phones also open the
        // volume dialog. Key-up events and all other keys go to super.
        boolean result = false;

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                execVolUp();
                result = true;
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                execVolDown();
                result = true;
                break;

            default:
                break;
            }
        }

        if (result) {
            // Show the volume control on smartphones
            if (Common.isSmartPhone(mContext)) {
                onClickMenuVolume(null);
            }
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;

    }
    /**
     * Refresh the notification and widgets
     */
    public void updateDisAllowView() {

        startNotification();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if ( requestCode == Common.REQUEST_CODE_PERMISSION_POST_NOTIFICATION ) {
            DevLog.i(TAG, "onRequestPermissionsResult POST_NOTIFICATION = " + mContext.checkSelfPermission(
                    android.Manifest.permission.POST_NOTIFICATIONS));
        }
    }

    /**
     * Start displaying the notification and update the widgets
     */
    public void startNotification() {
        // Skip updating in demo mode
        if (mContext == null) {
            // Returns at once when there is no context or in demo mode. Otherwise, after a
            // one-second wait on a new thread, it pushes the playing info, power status, volume
            // and mute state to the notification and asks both widget providers to update.
            return;
        }
        if (CommonPreference.getInstance().isDemoMode(mContext)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                HddAudioRemoteNotificationWidget
                        .getInstance()
                        .startNotification(
                                mContext,
                                CommonSoundInfo.getInstance().getAudioInfo(),
                                CommonSoundInfo.getInstance().getPowerStatus(),
                                mVolumeValue, mMuteStatus);

                Intent i2 = new Intent( mContext,
                        HddAudioRemoteWidget.class);
                i2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                // Widget id 0 is sent with each update broadcast.
                i2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
                mContext.sendBroadcast(i2);

                Intent i3 = new Intent( mContext,
                        HddAudioRemoteWidgetSimple.class);
                i3.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                i3.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
                mContext.sendBroadcast(i3);
            }
        }).start();
    }
    /**
     * Item of a context list
     */
    private static class ContextListItem {
        /**
         * Label shown on the left of a power dialog row.
         */
        String itemName;

        /**
         * Value shown on the right; an empty value hides the text and, with isProgressEnable,
         * shows a spinner instead.
         */
        String value;

        boolean isProgressEnable;
    }

    /**
     * Animates the height of a view
     *
     */
    private class HeightAnimation extends Animation {
        /**
         * Collapses or expands a view by changing its layout height on each frame.
         */
        int targetHeight;
        int startHeight;
        View view;

        public HeightAnimation(View view, int startHeight, int targetHeight) {
            this.view = view;
            this.targetHeight = targetHeight;
            this.startHeight = startHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime,
                Transformation t) {
            // Linear interpolation; for example from 80 to 0 at time 0.25 gives 80 - 20 = 60.
            int newHeight = (int) (startHeight + (targetHeight - startHeight)
                    * interpolatedTime);
            view.getLayoutParams().height = newHeight;
            view.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth,
                int parentHeight) {
            // Uses the parent's current width instead of the given parentWidth.
            super.initialize(width, height, ((View) view.getParent()).getWidth(),
                    parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * Dialog shown when data sync failed
     */
    public class DataSyncFailedDialog extends ConfirmationDialog {

        /**
         * Constructor.
         *
         * @param context
         * Context
         */
        public DataSyncFailedDialog(Context context) {
            // The positive button retries the database sync.
            super(context, R.string.MBAPID_DBSYNCNGERR_BTN2, R.string.MBAPID_DBSYNCNGERR_BTN1);
        }

        @Override
        public void positiveEvent() {
            new UpdataLocalDBTask().execute((Void) null);
        }

        @Override
        public void negativeEvent() {
            // NOP
        }
   }

    /**
     * Confirmation dialog for offline mode
     *
     */
    public static class OfflineModeDialog extends ConfirmationDialog {
        /**
         * Receives both button choices of the offline dialog.
         */
        private ConfirmationDialog.OnConfirmationDialogListener mListener;

        /**
         * Constructor.
         *
         * @param context   Context
         * @param listener  Listener
         */
        public OfflineModeDialog(Context context, ConfirmationDialog.OnConfirmationDialogListener listener) {
            super(context, R.string.MBAPID_OFFLINEERR_BTN2, R.string.MBAPID_OFFLINEERR_BTN1);
            setEnableNegativeButton(true);
            setMessage(context.getResources().getString(R.string.MBAPID_OFFLINEERR_MSG));

            mListener = listener;
        }

        @Override
        public void positiveEvent() {
            mListener.onAccept();
        }

        @Override
        public void negativeEvent() {
            mListener.onCancel();
        }
    }

	// 電源ON、OFF操作・タイマー操作
	@SuppressLint("DefaultLocale")
	public static class PowerControlDialogFragment extends DialogFragment {
		/**
		 * Host activity, set in onCreateDialog; the fragment reads and writes its private fields
		 * directly.
		 */
		private CommonFragmentActivity mContext;
		private	ItemAdapter mAdapter;
		private	ListView		mListView;
		private Dialog			mDialog;

		/**
		 * Row labels in list order, kept next to mArray.
		 */
		private ArrayList<String>	mData	=	new ArrayList<String>();
		private ArrayList<ContextListItem> mArray;

		/**
		 * Sleep time formats: minutes alone, or hours then minutes, each followed by a unit label.
		 */
		private static final	String SLEEP_TIME_MINUTE	= "%1$d %2$s";
		private static final	String SLEEP_TIME_HOUR		= "%1$d %2$s %3$d %4$s";

		@Override
		public void onDismiss(DialogInterface dialog) {
		    super.onDismiss(dialog);
			// Lets the connection panel open a new power dialog.
			mContext.mIsShowingPowerControlDialog = false;
		}

		/**
		 * 電源メニュー選択時の処理
		 */
		private AdapterView.OnItemClickListener mListner  = new AdapterView.OnItemClickListener() {
			// Sleep timer choice dialog, closed after a pick.
			private	Dialog mSleepSettingDialog = null;
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Demo mode closes the dialog without acting on any row.
				if (CommonPreference.getInstance().isDemoMode(mContext)) {
					dismiss();
				} else {
					ContextListItem item = mAdapter.getItem(position);
					if (item == null) {
						// アイテムがNULLだったら以降処理しない
						dismiss();
					} else if (item.itemName.equals(getString(R.string.MBAPID_POWERCTRL_MENU1))) {
						// 電源ON/OFF切替
						changePowerStatus();

					} else if (item.itemName.equals(getString(R.string.MBAPID_POWERCTRL_MENU2))) {
						// スリープタイマ
						// 値がブランクだったら以降処理しない
						if (!item.value.isEmpty()) {
							showSetSleepDialog();
						}
					} else if (item.itemName.equals(getString(R.string.MBAPID_POWERCTRL_MENU3))) {
						// NFCダイアログ表示処理
						if (CommonPreference.getInstance().isOfflineMode(mContext)) {
							dismiss();
						} else {
							// NFCダイアログ表示
							Common.showNfcDialog(mContext, mContext.mHandler);
						}
					}
				}
			}

			// Status 1 sends 0 with the power-off messages; 0 or -2 sends 1 with the power-on
			// messages; any other status shows a network error and closes. The command runs on a
			// worker thread, and the result toast and dismiss are posted.
			private void changePowerStatus() {
				// 現在の電源状態と逆の状態でCommand発行
				int powerCtl;
				int msgSuccessId;
				int msgFailedId;
				int targetPowerStatus;

				targetPowerStatus = CommonSoundInfo.getInstance().getPowerStatus();

				if (targetPowerStatus == 1) {
					powerCtl = 0;
					msgSuccessId = R.string.MBAPID_POWEROFF_MSG;
					msgFailedId = R.string.MBAPID_CNNTPOWOFFERR_MSG;
				} else if ((targetPowerStatus == 0)
						|| (targetPowerStatus == -2)) {

					powerCtl = 1;
					msgSuccessId = R.string.MBAPID_POWERON_MSG;
					msgFailedId = R.string.MBAPID_CNNTPOWONERR_MSG;
				} else {
					ToastUtil.showToast(mContext, R.string.MBAPID_NETWORKERR_MSG, Toast.LENGTH_SHORT);
					dismiss();
					return;
				}

				final int i_powerCtl = powerCtl;
				final int i1 = msgSuccessId;
				final int i2 = msgFailedId;
				Thread th = new Thread(new Runnable() {
					@Override
					public void run() {
						final	boolean result = CommonControl.setPowerStatus(getActivity(),i_powerCtl);
						mContext.mHandler.post(new Runnable() {
							@Override
							public void run() {
								int msgId;
								if(result) {
									msgId = i1;
								} else {
									msgId = i2;
								}
								ToastUtil.showToast(mContext, msgId, Toast.LENGTH_SHORT);
								dismiss();
							}
						});
					}
				});
				th.start();
			}

			/**
			 * スリープタイマ設定用画面を表示する。
			 */
			private void showSetSleepDialog() {
				// AlertDialogを生成
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				//TitleBar
				builder.setTitle(R.string.MBAPID_SLEEP_TITLE);
				// An empty list means the choices were not fetched; a toast shows and no dialog
				// opens.
				if (mContext.mSupportedSleepTime != null && mContext.mSupportedSleepTime.size() > 0) {

					final String[] items = new String[mContext.mSupportedSleepTime.size()];
					for (int i = 0; i < mContext.mSupportedSleepTime.size(); i++) {
						int minute = mContext.mSupportedSleepTime.get(i);
						items[i] = Common.getSupportedTimeForDisp(mContext, minute);
					}

					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, final int which) {
							// Picks are ignored while checkPowerStatus is false.
							if (!mContext.checkPowerStatus()) {
								return;
							}
							// Progress
							final ContextListItem item = ((ItemAdapter)mListView.getAdapter()).getItem(1);
							item.value = ""; // Progressバー表示
							updateValue();
							Thread th = new Thread(new Runnable() {
								public void run() {
									int minute = mContext.mSupportedSleepTime.get(which);
									boolean ret = CommonControl.setSleepTimer(mContext, minute);
									if (ret) {
										// The row value is written on the worker thread, and
										// updateValue posts the list refresh.
										item.value = getSleepTime();
										updateValue();
									} else {
										mContext.mHandler.post(new Runnable(){
											public void run() {
												ToastUtil.showToast(mContext, R.string.MBAPID_NETWORKERR_MSG, Toast.LENGTH_SHORT);
											}
										});
									}
								}
							});
							th.start();
					        mSleepSettingDialog.dismiss();
						}
					});
				} else {
					// スリープタイマ情報取得に失敗
					ToastUtil.showToast(mContext, R.string.MBAPID_NETWORKERR_MSG, Toast.LENGTH_SHORT);
					return;
				}
				mSleepSettingDialog = Common.createDialog(builder, true);
				mSleepSettingDialog.show();
			}
		};

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			mContext = (CommonFragmentActivity) getActivity();
			// A dialog rebuilt after a restore links itself to its new host, as the show site does.
			mContext.mPowerControlDialog = this;
			// Marks a dialog as open for the connection panel's click check, including for a
			// rebuilt dialog.
			mContext.mIsShowingPowerControlDialog = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			// TitleBar
			View titlelayout = mContext.mInflater.inflate(R.layout.context_title, null);
			final String title = getString(R.string.MBAPID_POWERCTRL_TITLE);
			((MarqueeView)titlelayout.findViewById(R.id.menu_title)).setText(title);

			final ViewFlipper	flipper = (ViewFlipper)titlelayout.findViewById(R.id.flipperTitle);
			final MarqueeView dialogTitle = (MarqueeView)titlelayout.findViewById(R.id.menu_title);
			// Marquee title built with the host's handler.
			Common.startMarquee(mContext, mContext.mHandler, dialogTitle, title, flipper);
			builder.setCustomTitle(titlelayout);

			// Button
			builder.setNegativeButton(R.string.MBAPID_POWERCTRL_BTN1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dismiss();
				}
			});
			ContextListItem con   = null;

			// Rows: power state, sleep timer (spinner until it is read), and NFC when supported.
			View v = mContext.mInflater.inflate(R.layout.context_list, null);
			mListView = (ListView) v.findViewById(R.id.list);
			mListView.setOnItemClickListener(mListner);

			// Listの作成
			mArray = new ArrayList<ContextListItem>();

			// ContextListItem生成
			con = new ContextListItem();
			con.itemName = getString(R.string.MBAPID_POWERCTRL_MENU1);
			// Demo mode treats the power status as 1, so the on value is shown.
			int powerStatus = 1;
			// 電源ON/OFF状態取得
			if (!CommonPreference.getInstance().isDemoMode(mContext)) {
				powerStatus = CommonSoundInfo.getInstance().getPowerStatus();
			}

			if (powerStatus == 1) {
				con.value = getString(R.string.MBAPID_POWERCTRL_MENU1_VALUE1);
			} else {
				con.value = getString(R.string.MBAPID_POWERCTRL_MENU1_VALUE2);
			}
			con.isProgressEnable = false;

			mArray.add(con);
			mData.add(con.itemName);

			// ContextListItem生成
			con = new ContextListItem();
			con.itemName = getString(R.string.MBAPID_POWERCTRL_MENU2);
			con.value = ""; // 設定値が空のためProgressを出す
			con.isProgressEnable = true;

			mArray.add(con);
			mData.add(con.itemName);

			// NFC
			// NFC対応チェック
			if (Common.isNfcSupported(mContext) ) {
				// ContextListItem生成
				con = new ContextListItem();
				con.itemName = getString(R.string.MBAPID_POWERCTRL_MENU3);
				con.value = "" ;
				con.isProgressEnable = false;

				mArray.add(con);
				mData.add(con.itemName);
			}

			mAdapter = new ItemAdapter(getActivity(), 0, mArray);
			mListView.setAdapter(mAdapter);

			builder.setView(v);

			// スリープ設定
			// 電源チェック
			Thread th = null;
			// Power off or demo mode shows the off label at once; otherwise a worker thread
			// fetches the choices and the current timer.
			if (!mContext.checkPowerStatus() || CommonPreference.getInstance().isDemoMode(mContext)) {
				// 電源OFFまたはデモモード
				mArray.get(1).value = getString(R.string.MBAPID_SLEEP_MENU1);
				updateValue();
			} else {
				// Progress
				th = new Thread(new Runnable() {
					// Runs off the UI thread once the dialog below is built. The dialog check
					// skips the write if it was dismissed while the timer list was fetched;
					// notifyDataSetChanged is posted by updateValue.
					public void run() {
						mContext.mSupportedSleepTime.clear();
						CommonControl.getSupportedSleepTimer(mContext, mContext.mSupportedSleepTime);
						if (mContext.mPowerControlDialog != null && mContext.mPowerControlDialog.getDialog() != null) {
							mArray.get(1).value = getSleepTime();
							updateValue();
						}
					}
				});
			}

			mDialog = Common.createDialog(builder, true);
			// mDialog is cleared on dismiss, which getDialog reports to the worker thread's check.
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					mDialog = null;
				}
			});
			if (th != null) {
				th.start();
			}
	        return mDialog;
		}

		/**
		 * Returns this fragment's own dialog field, null after dismiss, so the worker thread can
		 * tell whether it is still open.
		 */
		@Override
		public Dialog getDialog() {
			return mDialog;
		}

		/**
		 * リストの表示をUIスレッドで更新する
		 */
		public void updateValue() {
			// Posted because worker threads change row values and call this.
			mContext.mHandler.post(new Runnable() {
				public void run() {
					mAdapter.notifyDataSetChanged();
				}
			});
		}

		/**
		 * Converts the timer in seconds to text. -1, or under one minute, shows off. 1800 gives
		 * hour 0 and minute 30, the minute format; 5400 gives hour 1 and minute 30, the hour
		 * format with the single-hour label; 9000 gives hour 2 and minute 30 with the plural
		 * label.
		 */
		private String getSleepTime() {
			int second = CommonControl.getSleepTimer(mContext);
			int hour = second/60/60;
			int min = (second/60)%60;
			Resources r = mContext.getResources();

			String sleepTime = new String();
			if (second == -1 || (hour == 0 && min == 0)) {
				// オフの場合
				sleepTime = r.getString(R.string.MBAPID_SLEEP_MENU1);
			} else {
				if (hour < 1) {
					sleepTime = String.format(SLEEP_TIME_MINUTE
									, min
									, r.getString(R.string.MBAPID_POWERCTRL_MENU2_VALUE1));
				} else if (hour == 1) {
					sleepTime = String.format(SLEEP_TIME_HOUR
									, hour
									, r.getString(R.string.MBAPID_POWERCTRL_MENU2_VALUE2)
									, min
									, r.getString(R.string.MBAPID_POWERCTRL_MENU2_VALUE1));
				} else {
					sleepTime = String.format(SLEEP_TIME_HOUR
									, hour
									, r.getString(R.string.MBAPID_POWERCTRL_MENU2_VALUE3)
									, min
									, r.getString(R.string.MBAPID_POWERCTRL_MENU2_VALUE1));
				}

			}
			return sleepTime;
		}

		//ItemAdapter
		public class ItemAdapter extends ArrayAdapter<ContextListItem> {
			private LayoutInflater mInflater;
			/**
			 * Builds rows from the context_item layout and reuses them through a holder tag.
			 */
			public ItemAdapter(Context context, int layout,
					List<ContextListItem> listDataSet) {
				super(context, layout, listDataSet);
				mInflater = (LayoutInflater) context.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ContextHolder holder = null;
				// First use of a row inflates it and caches its three views in the tag.
				if (null == convertView) {
					convertView = mInflater.inflate(R.layout.context_item, null);
					holder = new ContextHolder();
					holder.name = (TextView) convertView.findViewById(R.id.menu_title);
					holder.value = (TextView) convertView.findViewById(R.id.menu_value);
					holder.progress = (ProgressBar) convertView.findViewById(R.id.menu_value_progress);
					convertView.setBackgroundResource(R.drawable.bg_list_item);
					convertView.setTag(holder);
				} else {
					holder = (ContextHolder) convertView.getTag();
				}
				if (holder.name != null) {
					holder.name.setText(getItem(position).itemName);
				}
				//  値(設定値ブランクの場合、隠す)
				if (holder.value != null && !getItem(position).value.isEmpty()) {
					holder.value.setText(getItem(position).value);
					holder.value.setVisibility(View.VISIBLE);
					holder.progress.setVisibility(View.GONE);
				} else {
					holder.value.setText("");
					holder.value.setVisibility(View.GONE);
					// A blank value shows the spinner only for rows that allow it.
					if (getItem(position).isProgressEnable == true) {
						holder.progress.setVisibility(View.VISIBLE);
					}
				}
				return convertView;
			} 
	
			private class ContextHolder {
				TextView name;
				TextView value;
				ProgressBar	progress;
			};

			@Override
			public ContextListItem getItem(int position) {
				return super.getItem(position);
			}
		}
	}
	
	private class SuggestionsAdapter extends ArrayAdapter<SearchHistoryInfo>{
		
		/**
		 * Adapter over mSearchHistoryInfoList. Each row shows its word, fills the box when tapped,
		 * and deletes itself with a collapse animation.
		 */
		public SuggestionsAdapter(Context context, int resource,
				List<SearchHistoryInfo> objects) {
			super(context, resource, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflating with the new FrameLayout as root returns the FrameLayout, which becomes
			// the row view.
			if (convertView == null) {
				FrameLayout fl = new FrameLayout(getContext());
				convertView = mInflater.inflate(R.layout.item_search_history, fl);
			}

			// While a delete runs, rows are returned as they are, so positions do not shift during
			// the animation.
			if (!mIsDeleteingWord) {
				ViewHolder holder;
				if (convertView.getTag() == null) {
					holder = new ViewHolder();
					holder.llHistory = (View)convertView.findViewById(R.id.llHistoryItem);
					holder.txtHistory = (TextView)convertView.findViewById(R.id.txtName);
					holder.ivDelete = (ImageView)convertView.findViewById(R.id.ivDelete);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder)convertView.getTag();
				}
				
				convertView.setVisibility(View.VISIBLE);

				if(mSearchHistoryInfoList.size() >= position){
					final SearchHistoryInfo info = getItem(position);
					if (holder.txtHistory != null) {
						holder.txtHistory.setText(info.getWord());
						holder.txtHistory.setVisibility(View.VISIBLE);
					}
					if (holder.llHistory != null) {
						holder.llHistory.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								// Fills the box without submitting; the text listener then starts
								// a live search for three or more characters.
								mSearchView.setQuery(info.getWord(), false);
								closeSearchHistory();
						}});
						final View itemView = convertView;
						holder.ivDelete.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								deleteWord(itemView, position);
							}
							
							// Deletes the history row in the background, then collapses the item view
							private void deleteWord(final View v, final int position){
								// One delete at a time: the database row is removed on a worker
								// thread, then the row collapses over 100 ms before the list entry
								// is removed.
								if(!mIsDeleteingWord){
									mIsDeleteingWord = true;
									new Thread(new Runnable() {

										@Override
										public void run() {
											String selection = "_id=" + info.getId();
											getContentResolver().delete(
													DBSearchHistory.HistoryColumns.CONTENT_URI, 
													selection, 
													null);
											mHandler.post(new Runnable(){
												@Override
												public void run(){
													// The original height is restored after the
													// collapse, because the row view is reused for other
													// rows.
													final int originalHeight = v.getLayoutParams().height;
													HeightAnimation anim = new HeightAnimation
													(
														v, 
														v.getMeasuredHeight(), 
														0
													);
													Animation.AnimationListener al = new Animation.AnimationListener() {
														
														@Override
														public void onAnimationStart(Animation animation) {
														}
														
														@Override
														public void onAnimationRepeat(Animation animation) {
														}
														
														@Override
														public void onAnimationEnd(Animation arg0) {
															mIsDeleteingWord = false;
															v.getLayoutParams().height = originalHeight;
															v.requestLayout();
															// Removes by the position captured when the row was
															// bound; an empty list closes the popup.
															mSearchHistoryInfoList.remove(position);
															if(mSearchHistoryInfoList.size() > 0){
																mSuggestionsAdapter.notifyDataSetChanged();
															}else{
																closeSearchHistory();
															}
														}
													};
													if(al != null){
														anim.setAnimationListener(al);
													}
													anim.setDuration(100);
													v.startAnimation(anim);
												}
											});
										}
									}).start();
								}
							}
						});
					}
				}
			}
			return convertView;
		}
		
	}
	
	// Cached views of one history row.
	private class ViewHolder{
		View llHistory;
		TextView txtHistory;
		ImageView ivDelete;
	}
	
	public static class SelectDialogFragment extends DialogFragment {

		/**
		 * Labels shown in the list; restored from the saved state when the dialog is rebuilt.
		 */
		private String[] mArray;
		private int mId = 0;
		private int mCheck;
		private CommonFragmentActivity mContext;
		/**
		 * Row tapped in the list; -1 until a tap, so OK without a tap changes nothing.
		 */
		private int mPosition = -1;
		
		/**
		 * Fragments need a no-argument constructor for recreation. An instance built this way
		 * takes its context from the host and its array from the saved state in onCreateDialog.
		 */
		public SelectDialogFragment(){
			super();
		}
		
		/**
		 * Used by showSelectDialog; id is the option item's view id, which picks the title and the
		 * action of OK.
		 */
		public SelectDialogFragment(Context con, int id, String[] array, int checkPos){
			super();
			mContext = (CommonFragmentActivity) con;
			mArray = array;
			mId = id;
			mCheck = checkPos;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// A rebuilt dialog restores its labels, target, preselection and tapped row from the
			// saved state.
			if (savedInstanceState != null) {
				mArray = savedInstanceState.getStringArray("array");
				mId = savedInstanceState.getInt("id");
				mCheck = savedInstanceState.getInt("check");
				mPosition = savedInstanceState.getInt("position");
			}
			mContext = (CommonFragmentActivity) getActivity();
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			View customTitle = mContext.mInflater.inflate(R.layout.context_title, null);
			String title = getString(R.string.MBAPID_APPSTG_TITLE);
			// The title follows the target item; other targets keep the general settings title.
			if(mId == R.id.menu_item_dsee_hx){
				title = getString(R.string.MBAPID_OPTDSEEHX_TITLE);
			}else if(mId == R.id.menu_item_dsee){
                title = getString(R.string.MBAPID_OPTDSEE_TITLE);
            }else if(mId == R.id.menu_item_gapless_playback){
                 title = getString(R.string.MBAPID_OPTGAPLESS_TITLE);
            }else if(mId == R.id.menu_item_volume_normalization){
                title = getString(R.string.MBAPID_OPTVOLNORM_TITLE);
           }else if(mId == R.id.menu_item_oversampling){
               title = getString(R.string.MBAPID_OPTOVERSAMPLING_TITLE);
           }else if(mId == R.id.menu_item_font_size){
        	   title = getString(R.string.MBAPID_OPTFONTSIZE_TITLE);
           }else if(mId == R.id.menu_item_buffer_time){
               title = getString(R.string.MBAPID_OPTBUFFER_TITLE);
           }else if(mId == R.id.menu_item_tracks_display_setting){
               title = getString(R.string.MBAPID_TRACKS_DISPLAY_SETTING_TITLE);
           }
			ViewFlipper flipper = (ViewFlipper)customTitle.findViewById(R.id.flipperTitle);
			MarqueeView dialogTitle = (MarqueeView)customTitle.findViewById(R.id.menu_title);
			Common.startMarquee(mContext, mContext.mHandler, dialogTitle, title, flipper);
			builder.setCustomTitle(customTitle);
			builder.setPositiveButton(R.string.MBAPID_OPTDSEE_BTN2, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(mPosition >= 0){
					    String select = mArray[mPosition];
                        String valueStr = mArray[mPosition];
						// The second label means "off"; any other label sends "auto".
						if(mId == R.id.menu_item_dsee_hx){
							valueStr = "auto";
							if(select.equals(getString(R.string.MBAPID_OPTDSEEHX_MENU2))){
								valueStr = "off";
							}
							mContext.updateDseeHx(valueStr);
						}else if(mId == R.id.menu_item_dsee){
                             valueStr = "auto";
                            if(select.equals(getString(R.string.MBAPID_OPTDSEE_MENU2))){
                                valueStr = "off";
                            }
                            mContext.updateDsee(valueStr);
                            }else if(mId == R.id.menu_item_gapless_playback){
                            		valueStr = "auto";
                                 if(select.equals(getString(R.string.MBAPID_OPTGAPLESS_MENU2))){
                                    valueStr = "off";
                                 }
                                 mContext.updateGaplessPlayback(valueStr);
                         }else if(mId == R.id.menu_item_volume_normalization){
                        	valueStr = "auto";
                             if(select.equals(getString(R.string.MBAPID_OPTVOLNORM_MENU2))){
                               valueStr = "off";
                             }
                             mContext.updateVolumeNormalization(valueStr);
                        }else if(mId == R.id.menu_item_oversampling){
							// Oversampling and font size use the row index; buffer time looks its
							// value up in the host's mBufferTimeArray.
							mContext.updateOversampling(mPosition);
					   }else if(mId == R.id.menu_item_font_size){
						   float size = getFontSizePotision(mPosition);
						   mContext.onFontSizeChange(size);
						   CommonPreference.getInstance().setFullBrowseFontSize(mContext, size);
					   }else if(mId == R.id.menu_item_buffer_time){
						   int value = mContext.mBufferTimeArray.get(mPosition);
						   mContext.updateBufferTime(value);
					   }else if(mId == R.id.menu_item_tracks_display_setting){
						   // A tracks display change refreshes storage data, flags a local
						   // database update, and reloads the current fragment or the activity.
						   Common.setTracksDisplayType(mPosition);
						   Common.getInstance().updateByExternalStorage(mContext);
                           Common.getInstance().setUpdateLocalDB();
						   if(mContext.getCurrentFragment() != null){
							   mContext.getCurrentFragment().reload();
						   }else{
							   mContext.reload();
						   }
					   }
						dismiss();
						mPosition = -1;
					}
				}
			});
			builder.setNegativeButton(R.string.MBAPID_OPTDSEE_BTN1_1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancelling font size passes the stored size to onFontSizeChange again.
					if(mId == R.id.menu_item_font_size){
						float size = CommonPreference.getInstance().getFullBrowseFontSize(mContext);
						mContext.onFontSizeChange(size);
					}
					dismiss();
					mPosition = -1;
				}
			});
			View view = mContext.mInflater.inflate(R.layout.context_list, null);
			ListView list = (ListView) view.findViewById(R.id.list);
			SimpleAdapter adapter = new SimpleAdapter(mContext,mArray);
			list.setAdapter(adapter);
			list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			// Single choice with the preselected row checked.
			list.setItemChecked(mCheck, true);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					mPosition = position;
				}

			});
			builder.setView(view);
			final Dialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.setTitle(title);
			return dialog;
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// Saved so a rebuilt dialog keeps its labels and the row the user tapped.
			outState.putStringArray("array", mArray);
			outState.putInt("id", mId);
			outState.putInt("check", mCheck);
			outState.putInt("position", mPosition);
		}
		
		/**
		 * Row 0 is the largest size (size5) down to row 4 (size1); any other row returns the
		 * stored size. The size returned is in pixels from the dimension resource.
		 */
		private float getFontSizePotision(int position){
			int id = 0;
			switch(position){
			case 0:
				id = R.dimen.fullbrowse_text_size5;
				break;
			case 1:
				id = R.dimen.fullbrowse_text_size4;
				break;
			case 2:
				id = R.dimen.fullbrowse_text_size3;
				break;
			case 3:
				id = R.dimen.fullbrowse_text_size2;
				break;
			case 4:
				id = R.dimen.fullbrowse_text_size1;
				break;
			default:
				return CommonPreference.getInstance().getFullBrowseFontSize(mContext);
			}
			int size = getResources().getDimensionPixelSize(id);
			return size;
		}
	}
	
	public static class ToneControlDialogFragment extends DialogFragment{
		private CommonFragmentActivity mContext;
		private boolean mIsShowing;
		/**
		 * Tone values the dialog was built with, saved for recreation.
		 */
		private int mBass;
		private int mTreble;
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			mContext = (CommonFragmentActivity) getActivity();
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			View customTitle = mContext.mInflater.inflate(R.layout.context_title, null);
			ViewFlipper flipper = (ViewFlipper)customTitle.findViewById(R.id.flipperTitle);
			MarqueeView dialogTitle = (MarqueeView)customTitle.findViewById(R.id.menu_title);
			Common.startMarquee(mContext, mContext.mHandler, dialogTitle, getString(R.string.MBAPID_TONECTRL_TITLE), flipper);
			builder.setCustomTitle(customTitle);
			// Only a close button; values are sent while dragging and on release.
			builder.setNegativeButton(R.string.MBAPID_TONECTRL_BTN1, null);
			int bass;
			int treble;
			// In demo mode the tone values come from preferences instead of the device's sound
			// settings. A dialog rebuilt after a restore takes the values it was built with, as its
			// new host reads the sound settings only once it resumes; the seek bars then restore
			// any drag.
			if(savedInstanceState != null){
				bass = savedInstanceState.getInt("bass");
				treble = savedInstanceState.getInt("treble");
			}else if(CommonPreference.getInstance().isDemoMode(mContext)){
				bass = CommonPreference.getInstance().getToneControlBass(mContext);
				treble = CommonPreference.getInstance().getToneControlTreble(mContext);
			}else{
				bass = mContext.soundSettingsInfo.getToneControlBass();
				treble = mContext.soundSettingsInfo.getToneControlTreble();
			}
			mBass = bass;
			mTreble = treble;
			View toneControl = mContext.mInflater.inflate(R.layout.tone_control_equalizer, null);
			
			LinearLayout equalizer = (LinearLayout)toneControl.findViewById(R.id.equalizerLinear);
			// The dialog's views are stored on the host, so the host's tone helpers can update
			// them.
			mContext.mEqualizerMap = (EqualizerLinearLayout)equalizer.findViewById(R.id.equalizerMap);
			mContext.mEqualizerSeek = (LinearLayout)toneControl.findViewById(R.id.equalizerSeek);
			mContext.mBassSeekBar = (CustomSeekBar)toneControl.findViewById(R.id.equalizerBassSeekBar);
			mContext.mBassSeekBar.setOnSeekBarChangeListener(mContext.getToneSeekAction());
			mContext.mBassSeekBar.setOnTouchListener(mContext.getToneSeekTouchAction());
			// SEEK_MAX is 20, so progress covers tone values -10..+10.
			mContext.mBassSeekBar.setMax(SEEK_MAX);
			mContext.mBassText = (TextView)toneControl.findViewById(R.id.equalizerBassText);
			mContext.mTrebleSeekBar = (CustomSeekBar)toneControl.findViewById(R.id.equalizerTrebleSeekBar);
			mContext.mTrebleSeekBar.setOnSeekBarChangeListener(mContext.getToneSeekAction());
			mContext.mTrebleSeekBar.setOnTouchListener(mContext.getToneSeekTouchAction());
			mContext.mTrebleSeekBar.setMax(SEEK_MAX);
			mContext.mTrebleText = (TextView)toneControl.findViewById(R.id.equalizerTrebleText);
			
			// -999 marks a tone value that is not available; its seek bar is hidden
			if(bass == -999){
				mContext.mBassSeekBar.setVisibility(View.GONE);
			}
			if(treble == -999){
				mContext.mTrebleSeekBar.setVisibility(View.GONE);
			}
			
			// Sizes the equalizer and then places both thumbs and labels.
			this.setValue(bass, treble);
			
			builder.setView(toneControl);
			// Tracks whether the dialog is open; onDismiss clears it.
			mIsShowing = true;
			return Common.createDialog(builder, true);
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putInt("bass", mBass);
			outState.putInt("treble", mTreble);
		}
		
		public void setValue(int bass, int treble){
			// setEqualizerMap must run before the points are placed, since it sizes the views they
			// draw in.
			mContext.setEqualizerMap();
			mContext.updateBassPoint(bass);
			mContext.updateTreblePoint(treble);
		}
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			mIsShowing = false;
		}
		
		public boolean isShowing(){
			return mIsShowing;
		}
	}
	
	// Syncs the local database with a wait dialog. On result 0 it also updates boost data, clears
	// the pending update and sets database status 0. Result 1 offers a retry; any other result
	// counts as success in onPostExecute.
	private class UpdataLocalDBTask extends WaitTask{
	    public UpdataLocalDBTask() {
            super(mContext, getSupportFragmentManager(), R.string.MBAPID_DBSYNCING_MSG, 1);
        }

        @Override
	    protected Integer doInBackground(Void... params){
	        Common.getInstance().updateByExternalStorage(mContext);
	        
	        int result = 0;
	        // Holds CommonDao.mSyncObj, so other database work that locks the same object waits
	        // for the sync.
	        synchronized (CommonDao.mSyncObj){
                result = CommonControl.updateLocalDatabase(mContext, null);
                if(result == 0){
                    CommonControl.updateBoostData(mContext);
                    Common.getInstance().clearUpdateLocalDB();
                    CommonSoundInfo.getInstance().setDBStatus(0);
                    CommonSoundInfo.getInstance().setChangeCoverArtState(true);
                }
            }
            return result;
	    }
	    
	    @Override
	    protected void onPostExecute(Integer result) {
	        super.onPostExecute(result);
	        // Only result 1 counts as failure.
	        if(result == 1){
                DataSyncFailedDialog dialog = new DataSyncFailedDialog(mContext);
                dialog.setMessage(getResources().getString(R.string.MBAPID_DBSYNCNGERR_MSG));
                dialog.show();
	        }else{
	            ToastUtil.showToast(mContext, R.string.MBAPID_DBSYNCOK_MSG, Toast.LENGTH_SHORT);
                // After a sync, search results are closed, subclasses are notified, and the
                // mismatch button is hidden.
                closeSearchFragment();
                notifyChangeUpdateDB();
                setDatabaseDismiss(0);
                CommonSoundInfo.getInstance().setDBStatus(0);
	        }
	    }
	}

}
