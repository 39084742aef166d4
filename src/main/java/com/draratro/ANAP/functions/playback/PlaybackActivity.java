/*
 * Drives the now-playing screen of a remote audio player. It renders the state held in the
 * CommonSoundInfo singleton and sends transport, seek, shuffle, repeat and favorite commands
 * through CommonControl on worker threads. It also swaps overlay fragments (play queue, radio
 * browsers, Spotify list, search, edit and playlist screens) into its containers. onCreate reads
 * the launch extras, picks a layout by device class, then either opens an edit screen or builds
 * the player through initPlayerView, setPlayingAreaLayout and Common.initPlayback. After that, the
 * listener registered in setPlayingInfoListener pushes each device change back into the views,
 * posting most UI work to mHandler, while SetPlayQueueDataTask keeps mLstJukeAudioArray in step
 * with the device's play queue.
 */
package com.draratro.ANAP.functions.playback;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.actionbarsherlock.widget.SearchView;
import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.ConfirmationDialog;
import com.draratro.ANAP.framework.functions.FileTypeListener;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.functions.LauncherActivity;
import com.draratro.ANAP.framework.functions.NeedUpdateDialog;
import com.draratro.ANAP.framework.ui.ConnectingProgressFragment;
import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.common.DemoModeContent;
import com.draratro.ANAP.functions.common.WaitTask;
import com.draratro.ANAP.functions.internetradio.InternetRadioServiceFragment;
import com.draratro.ANAP.functions.internetradio.radiko.AdvertisementDialogFragment;
import com.draratro.ANAP.functions.internetradio.radiko.RadikoCmCache;
import com.draratro.ANAP.functions.internetradio.radiko.RadikoCmTask;
import com.draratro.ANAP.functions.internetradio.radiko.RadikoFragment;
import com.draratro.ANAP.functions.internetradio.spotify.SpotifyFragment;
import com.draratro.ANAP.functions.internetradio.tunein.TuneInFragment;
import com.draratro.ANAP.functions.internetradio.vtuner.VTunerFragment;
import com.draratro.ANAP.functions.playback.combine.AlbumCombineFragment;
import com.draratro.ANAP.functions.playback.edit.EditMusicInfoFragment;
import com.draratro.ANAP.functions.playlists.AddToPlaylistsFragment;
import com.draratro.ANAP.functions.search.MusicSearchFragment;
import com.draratro.ANAP.functions.search.StationSearchFragment;
import com.draratro.ANAP.functions.sensme.SensMeIds;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.dao.DemoDao;
import jp.co.draratro.lfx.anap.dao.ListAreaDao;
import jp.co.draratro.lfx.anap.dao.SensMeDao;
import jp.co.draratro.lfx.anap.entity.AdInfo;
import jp.co.draratro.lfx.anap.entity.AudioInfo;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;
import jp.co.draratro.lfx.anap.entity.PlayingAudioInfo;
import jp.co.draratro.lfx.anap.network.CommonHTTP;
import jp.co.draratro.lfx.anap.view.MarqueeView;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The nested tasks, dialogs and listeners below read and write this activity's fields directly, so
 * every piece of screen state lives here and is shared between the main thread and the worker
 * threads started by the click handlers.
 */
@SuppressLint("ClickableViewAccessibility")
public class PlaybackActivity
        extends CommonFragmentActivity
        implements FileTypeListener
{
    /**
     * Same text as the back-stack name that onClickPlayQueue passes to addToBackStack when it
     * shows the play queue.
     */
    public static final String PLAYQUEUE = "PLAYQUEUE";

    /**
     * Equal to the cut length that setStreamInfo applies to long stream descriptions.
     */
    private static final int STREAM_INFO_MAX_LENGTH = 512;

    // SensMe用
    private int[] mSensMeIds;
    /**
     * Track id and name of the track whose SensMe channels are being chosen; showPlaySensMeDialog
     * fills these and mListener reads them when the user picks an entry.
     */
    private int mSensMeAudioId;
    private String mSensMeTrackName;

    /**
     * Root of the player controls; hidden while an overlay fragment or an edit screen owns the
     * display, and while a playback-type change is still connecting.
     */
    private LinearLayout mMainView;

    // シークバー関係
    private TextView mTitle;
    private ImageView mPlayPq;
    private SeekBar mPlaySeek;
    /**
     * Last duration applied as the seek bar maximum. setPlaySeekBar calls setMax only when the
     * duration differs from this value, and notifyChangeStopType fills the radio progress bar up
     * to it.
     */
    private long mSeekMax = 100;

    // 再生制御関係
    private ImageView mRepeatButton;
    private ImageView mShuffleButton;
    private ImageView mPlayButton;
    private ImageView mNextButton;
    private ImageView mPrevButton;

    // ヘッダ関係
    private View mBackground;

    private MarqueeView mTrackTitle;
    private MarqueeView mArtistName;
    private MarqueeView mAlbumName;
    private MarqueeView mFileName;
    private MarqueeView mFormat;
    private TextView mNowTime;
    private TextView mTotalTime;

    private ViewFlipper mTrackTitleFlipper;
    private ViewFlipper mArtistNameFlipper;
    private ViewFlipper mAlbumNameFlipper;
    private ViewFlipper mFileNameFlipper;
    private ViewFlipper mFormatFlipper;

    /**
     * Current repeat mode as drawn by setRepeatButton: 0 shows the off icon, 1 the one-track icon,
     * 2 the all icon.
     */
    private int mRepeatType = 0;
    /**
     * Current shuffle mode as drawn by setShuffleButton: 0 off, 1 tracks (or the plain on icon for
     * Spotify), 2 albums, 3 folders.
     */
    private int mShuffleType = 0;
    /**
     * Numeric playback kind, mapped from the device's text type by getPlaybackType or taken from
     * the launch extras; 0 means no kind was requested, which setInternetRadioFragment treats as
     * an entry from the mini player.
     */
    private int mPlaybackType = 0;
    /**
     * Value of mPlaybackType before the most recent notifyChangePlaybackType; isSelectToHistory
     * and isHistoryToSelect compare the two to detect moves between radio list kinds.
     */
    private int mBeforePlaybackType = 0;
    /**
     * Set in onCreate when the requested playback kind differs from what the device is playing;
     * while true the main view stays hidden and the connecting dialog uses the longer delay, until
     * setProgressDialog(false) shows the view and clears it.
     */
    private boolean mIsChangePlaybackType;

    // 起動タイプ
    private int mLauncherType = 0;

    private ProgressBar mInternetRadioSeek;
    private TextView mInternetRadioTime;
    private TextView mInternetRadioTotalTime;
    private TextView mInternetRadioNowTime;

    private ImageView mPlayFavoriteButton;
    private ImageView mPlayUnfavoriteButton;

    private LayoutInflater mInflater;
    private LinearLayout mFragment;
    private FrameLayout mPlayFragment;

    /**
     * Container of the local-playback controls; visibilityControl shows it exactly when
     * mInternetRadioArea is hidden.
     */
    private static View mPlayArea;

    private View mServiceLogo;
    private ImageView mHomeButton;

    private View mJacketHeader;
    private ImageView mJacketImage;
    private ImageView mInternetRadioJacketImage;
    private PlayQueueFragment mPlayQueueFragment;
    private SpotifyFragment mSpotifyFragment;
    private RadikoFragment mRadikoFragment;
    private TuneInFragment mTuneInFragment;
    private VTunerFragment mVTunerFragment;
    /**
     * The overlay fragment the activity treats as frontmost. Back presses are routed to it and
     * many branches test its class, so every code path that adds or removes an overlay must update
     * it, or set it to null when the jacket or main view returns.
     */
    private FunctionFragment mCurrentFragment;
    private Dialog mDialog;
    /**
     * Open stream-choice dialog; both of its dismiss paths reset this field to null.
     */
    private PlaybackActivity.SelectDialogFragment mChooseStreamDialog;

    private TextView mInternetRadioStreamInfo;
    private ImageView mInternetRadioFavoriteButton;
    private View mInternetRadioSeekErea;

    private LinearLayout mInternetRadioArea;
    private TextView mInternetRadioProgramTitle;
    private TextView mInternetRadioDescription;
    private TextView mInternetRadioPerformer;
    private ImageView mRadikoCM1;

    private MarqueeView mInternetRadioStationName;
    private TextView mInternetRadioCodec;
    private ImageView mInternetRadioJacketImageBg;
    private TextView mTuneInStreamInfo;
    private View mInternetRadioSeparate;
    private ViewFlipper mInternetRadioStationNameFlipper;

    private Context mContext;
    /**
     * Created while the activity is constructed, so it posts to the main thread; worker threads
     * and device callbacks use it for every view change.
     */
    private Handler mHandler = new Handler();

    /**
     * Taken from the key_from_radio extra and reset whenever the device reports a new playback
     * type.
     */
    private boolean mFromRadioJacket = false;

    /**
     * Non-null only while the cross-service search popup is open; the playWeb button opens or
     * closes it based on this.
     */
    private PopupWindow mPopupWindow = null;
    /**
     * Play queue rows shown by PlayQueueFragment. Updates replace its contents with clear and
     * addAll instead of assigning a new list, so every holder of this reference sees the new rows.
     */
    private ArrayList<ListAreaAudio> mLstJukeAudioArray = new ArrayList<>();
    private AdvertisementDialogFragment mAdvertisementDialog = null;
    private String mRadioService = "";
    private String mRadioStationId = "";
    private String mPlaylistName = "";
    /**
     * Title, breadcrumb and browse path used to rebuild radio browse fragments; onCreate turns a
     * null title or breadcrumb into an empty string, and a change of service in
     * notifyChangePlaybackType empties them.
     */
    private String mRadioTitle = null;
    private String mRadioBreadCrumb = null;
    private String mInternetRadioPath = null;

    /**
     * Object id and layer from the launch extras used to reopen a vTuner history list at the same
     * place; setPlayingAreaLayout nulls the id once it has been used for a select-to-history
     * switch.
     */
    private String mHistoryObjectId = null;
    private int mHistoryLayer = 0;

    /**
     * Duration of the current demo track; the seek listener uses it as the total time while
     * dragging in demo mode.
     */
    private int mDemoTotalTime = 0;
    private boolean mIsDemoMode = false;
    private String mContentScope = "";

    private String mSearchWord = "";

    /**
     * VISIBLE while a search screen is shown; setEnableCodecFilterButton and notifyChangeID check
     * it to keep the filter button and search results correct.
     */
    private int mSearchVisibility = View.GONE;
    /**
     * Search kind recorded by showSearchFragment: 0 for music, 1 for radio, -1 before any search.
     */
    private int mSearchTarget = -1;

    private ConnectingProgressFragment mConnectingProgressFragmentDialog;
    /**
     * Worker that delays and then shows the connecting dialog; setProgressDialog interrupts it to
     * cancel a pending or visible dialog.
     */
    private Thread mShowProgressThread;

    // 接続中ダイアログを遅延表示し、30秒経過で画面を閉じる
    private Runnable mProgressRunnable = new Runnable()
    {
        // Wait before the dialog appears: 1000 ms when the playback kind is changing, otherwise
        // 500 ms, so short commands finish without a dialog flashing up.
        private int delay = 1000;

        public void run()
        {
            try
            {
                // Nothing is shown when no playback kind was requested, so entries from the mini
                // player never get the connecting dialog.
                if (mPlaybackType != 0)
                {
                    boolean isNeedDialog = mPlaybackType != 0 && mIsChangePlaybackType;

                    if (!isNeedDialog)
                    {
                        delay = 500;
                    }
                    // An interrupt during this sleep skips straight to the catch block, so the
                    // dialog is never created.
                    Thread.sleep(delay);

                    // The dialog fragment is created and shown on the main thread because fragment
                    // transactions must run there.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mConnectingProgressFragmentDialog = new ConnectingProgressFragment(PlaybackActivity.this);
                            mConnectingProgressFragmentDialog.setOnBackKey(new ConnectingProgressFragment.OnBackKeyListener() {
                                @Override
                                public void onBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    // A back press on the dialog closes the whole playback screen
                                    // rather than only the dialog.
                                    finish();
                                }
                            });
                            mConnectingProgressFragmentDialog.setVisibleText(false);
                            mConnectingProgressFragmentDialog.show(getSupportFragmentManager(), ConnectingProgressFragment.class.getSimpleName());
                        }
                    });

                    // If no update interrupts this thread within 30 seconds of the dialog
                    // appearing, the screen closes; setProgressDialog(false) is the normal way to
                    // stop it.
                    Thread.sleep(30*1000);
                    finish();
                }
            }
            catch (InterruptedException e)
            {
                // Interrupted either before or after the dialog appeared; the dismissal is posted
                // so it runs on the main thread, and the null check covers the case where the
                // dialog was never shown.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mConnectingProgressFragmentDialog != null)
                        {
                            mConnectingProgressFragmentDialog.dismiss();
                            mConnectingProgressFragmentDialog = null;
                        }
                    }
                });
            }
        }
    };

    private boolean mIsAddPlayListShowing = false;
    private boolean mIsPlayQueueShowing = false;

    /**
     * True while the user drags the seek bar; notifyChangeNowTime drops device time updates while
     * it is set so the thumb is not pulled back under the finger.
     */
    private Boolean mIsTouchSeek = false;
    /**
     * Set after a seek command returns so the next device time update is dropped once, keeping the
     * bar from jumping back to the time before the seek.
     */
    private boolean mIsChangeSeek = false;
    /**
     * True while the play queue is being loaded; stays true after the last retry of
     * SetPlayQueueDataTask fails.
     */
    private boolean mIsUpdatingPlayQueueData;
    private SetPlayQueueDataTask mSetPlayQueueDataTask;
    /**
     * Loop condition of the repeating previous and next threads; mPlayTouchListener clears it when
     * the finger lifts.
     */
    private boolean mIsPlayLongClick = false;
    /**
     * Non-null while a favorite change runs; setPlayFavoriteType starts no second task until
     * onPostExecute clears it.
     */
    private SetFavoriteTask mTask;

    /**
     * From the key_edit_album_info extra; a value above 0 makes onCreate open the album-combine
     * screen with that type.
     */
    private int mIsAlbumEditType = -1;
    /**
     * When false, a stop notification or a power change does not close the screen; edit, get-info
     * and delete flows clear it, and setViewVisibility(true) and onFinishDeleteContent set it
     * again.
     */
    private boolean mIsPlaybackFinish = true;
    private boolean mIsGetInfo;

    /**
     * Set when a search is opened during TuneIn playback so that finish asks the launcher to
     * refresh its database.
     */
    private boolean mIsTuneInSearched = false;
    /**
     * Cleared in onPause; showSpotifyInactiveDialog shows nothing while the screen is in the
     * background.
     */
    private boolean mIsForeground = true;

    // リモコン処理(再生操作)
    private View.OnLongClickListener mPlayLongListener = new View.OnLongClickListener()
    {
        // Holding previous or next starts a loop that repeats the skip once a second; returning
        // true consumes the long press so the normal click handler does not also fire. Demo mode
        // ignores the hold.
        @Override
        public boolean onLongClick(View v)
        {
            if (mIsDemoMode == false)
            {
                switch (v.getId())
                {
                    case R.id.controlPrev:
                        execLongClickPrev();
                        break;
                    case R.id.controlNext:
                        execLongClickNext();
                        break;
                    default:
                        break;
                }
            }
            return true;
        }
    };

    private View.OnTouchListener mPlayTouchListener = new View.OnTouchListener()
    {

        // Ends the long-press repeat loop when the finger lifts or the gesture is cancelled;
        // returning false lets the click and long-click handling continue.
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mIsPlayLongClick = false;
                    break;
            }
            return false;
        }
    };


    private View.OnClickListener mPlayWebListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch(v.getId()) {
                case R.id.playWeb :
                    // The same button opens the popup when none is showing and closes it
                    // otherwise.
                    if(mPopupWindow == null)
                        showCrossServiceSearch(v);
                    else
                        closeCrossServiceSearchWindow();

                    break;
            }
        }
    };


    // Banner用リスナ
    private View.OnClickListener mBannerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the link URL that setBanner stored on the banner image; the same
            // listener is handed to AdvertisementDialogFragment for its entries.
            String bannerUrl = v.getTag().toString();
            Uri uri = Uri.parse(bannerUrl);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            Common.startActivity(mContext,i);
        }
    };

    private View.OnClickListener mRadioBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String searchStr = Common.getInstance().getSearchStrForPlaybackStation();

            // When a station search was pending, back returns to that search and clears the
            // string, so a second back press closes the screen.
            if (searchStr != null && !searchStr.isEmpty()) {
                showSearchFragment(searchStr, 1);

                Common.getInstance().setSearchStrForPlaybackStation(null);
            } else {
                finish();
            }
        }
    };

    // 曲情報ダイアログの表示
    private View.OnClickListener mTrackInfoListner = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // The track info dialog is not offered while Spotify is playing.
            if(!isSpotifyPlaying()){

                showTrackInfoDialog(false);

            }
        }
    };

    //ボタン処理(再生操作)
    private View.OnClickListener mPlayButtonListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // Previous, next and both favorite buttons do nothing in demo mode, while play,
            // shuffle and repeat have demo handling in their own methods.
            switch (v.getId())
            {
                case R.id.controlPlay:
                    onClickPlay(v);
                    break;
                case R.id.controlPrev:
                    if(!mIsDemoMode)
                    {
                        onClickPrev();
                    }
                    break;
                case R.id.controlNext:
                    if(!mIsDemoMode)
                    {
                        onClickNext();
                    }
                    break;
                case R.id.controlShuffle:
                    onClickShuffle(v);
                    break;
                case R.id.controlRepeat:
                    onClickRepeat(v);
                    break;
                case R.id.playFavorite:
                    if (!mIsDemoMode)
                    {
                        // The player's favorite button sends the change as a track favorite except
                        // during Spotify playback, where it is sent for the playlist.
                        onClickFavorite(!isSpotifyPlaying());
                    }
                    break;
                case R.id.playUnfavorite:
                    if (!mIsDemoMode)
                    {
                        onClickUnfavorite();
                    }
                    break;
                case R.id.playPq:
                    if(isSpotifyPlaying()){
                        // During Spotify playback the queue button toggles the Spotify list
                        // instead: it shows the list unless the list is already the current
                        // fragment.
                        boolean isShowPlayList = !(mCurrentFragment instanceof SpotifyFragment);
                        onShowSpotifyList(isShowPlayList);
                    }else {
                        onClickPlayQueue();
                    }
                    break;
                case R.id.internetradio_play_favorite_icon:
                    if (!mIsDemoMode)
                    {
                        // The radio favorite button always sends a station favorite, never a track
                        // favorite.
                        onClickFavorite(false);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // シークバー操作
    private SeekBar.OnSeekBarChangeListener mSeekBarListner = new SeekBar.OnSeekBarChangeListener()
    {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            if (mIsDemoMode == false)
            {
                // Release of the seek thumb sends the new position on a worker thread, keeping the
                // device call off the main thread.
                switch (seekBar.getId())
                {
                    case R.id.playSeek:
                        synchronized (mIsTouchSeek)
                        {
                            Thread thread = new Thread(new Runnable() {

                                @Override
                                public void run()
                                {
                                    double time = (double) seekBar.getProgress();
                                    int resCode = CommonControl.setPlaySeek(mContext, time);

                                    // Result 41046 opens the inactive dialog; any other non-zero
                                    // result opens the Spotify error dialog, but only during
                                    // Spotify playback.
                                    if(resCode == 41046)
                                    {
                                        showSpotifyInactiveDialog();
                                    }
                                    else if(isSpotifyPlaying() && resCode != 0)
                                    {
                                        showSpotifyErrorDialog(resCode);
                                    }

                                    // These flags change only after the seek command returns, so
                                    // the first time update after it is dropped once. Example:
                                    // release at 90, the command returns, the next
                                    // notifyChangeNowTime only clears mIsChangeSeek, and the one
                                    // after it redraws the time from the device.
                                    mIsTouchSeek = false;
                                    mIsChangeSeek = true;
                                }
                            });
                            thread.start();
                        }
                        break;
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            switch (seekBar.getId())
            {
                case R.id.playSeek:
                    synchronized (mIsTouchSeek)
                    {
                        mIsTouchSeek = true;
                    }
                    break;
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // While the user drags, only the time labels are updated to preview the target
            // position; the device is not told until the thumb is released.
            switch (seekBar.getId())
            {
                case R.id.playSeek:
                    synchronized (mIsTouchSeek)
                    {
                        if (mIsTouchSeek == true)
                        {
                            long nowTime = (long)progress;
                            long totalTime =0;
                            if(mIsDemoMode == false)
                            {
                                 // Total time comes from the device's duration outside demo mode
                                 // and from the stored demo duration in demo mode, so the preview
                                 // labels match the bar's scale.
                                 totalTime = CommonSoundInfo.getInstance()
                                         .getAudioInfo()
                                         .getDurationTime();
                            }
                            else
                            {
                                totalTime = (long)mDemoTotalTime;
                            }
                            setNowTime(nowTime, totalTime);
                        }
                    }
                    break;
            }
        }

    };

    // SensMe
    private AdapterView.OnItemClickListener mListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The position in the dialog list indexes mSensMeIds, which showPlaySensMeDialog
            // filled in the same order as the labels.
            int sensMeId = mSensMeIds[position];
            // An unregistered slot opens the SensMe editor for the track instead of starting
            // playback.
            if(sensMeId == SensMeIds.UNREGISTEREDID){
                int type = 0;
                Common.showEditSensMe(mContext, mHandler, type, mSensMeTrackName, mSensMeAudioId,null,getSupportFragmentManager());
            }else {

                String externalStorageStatus = CommonControl.getExternalStorageConditions(PlaybackActivity.this);
                String codecCondition = CommonControl.getCodecCondition(mContext, CommonDao.AUDIO_TBL_S);
                // Result 1 shows the unplayable toast and result 2 the no-tracks dialog; both
                // close the dialog and return without starting playback, any other result falls
                // through to initPlayback.
                int checkResult = Common.checkSensMe(mContext, sensMeId, externalStorageStatus, codecCondition);

                switch (checkResult)
                {
                    case 1:
                        getHandler().post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                int resID = R.string.MBAPID_UNPLAYABLEERR_MSG;
                                ToastUtil.showToast(mContext, resID, Toast.LENGTH_SHORT);
                            }
                        });

                        mDialog.dismiss();
                        return;
                    case 2:
                        Common.showMessageDialog(mContext, R.string.MBAPID_NOTRACKSERR_MSG, R.string.MBAPID_NOTRACKSERR_BTN);
                        mDialog.dismiss();
                        return;
                    default:
                        break;
                }

                // Starts SensMe playback of the chosen channel; the second argument 2 is the same
                // number getPlaybackType gives to "sensMe".
                Common.getInstance().initPlayback(mContext,
                        0,
                        2,
                        0,
                        0,
                        externalStorageStatus,
                        sensMeId,
                        "",
                        false,
                        "",
                        "",
                        true,
                        0,
                        PlaybackActivity.this);
            }
            // Reached after either the editor or playback path, so the dialog closes on every
            // path.
            mDialog.dismiss();
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before content is set, so this precedes super.onCreate
		// and setContentView.
		requestWindowFeature(9L);

		// The theme is applied before super.onCreate so the window is created with it.
		setTheme(R.style.Theme_Sherlock_Transparent);

		super.onCreate(savedInstanceState);

		mContext = this;

		mInflater = this.getLayoutInflater();

		mIsDemoMode = CommonPreference.getInstance().isDemoMode(mContext);

		// Intentからバンドルを取出す
		Bundle extras = getIntent().getExtras();

		// All launch parameters come from the intent; without extras the fields keep their
		// defaults and the player opens for whatever the device is already playing.
		if (extras != null) {
			mLauncherType = extras.getInt("key_edit_music_info", 0);

			// 渡されてきたBundle内のデータを設定
			mPlaybackType = extras.getInt("key_playback_type");
			mContentScope = extras.getString("key_content_scope");
			mSearchWord = extras.getString("key_search_word");
			mIsGetInfo = extras.getBoolean("key_get_music_info", false);
			mIsAlbumEditType = extras.getInt("key_edit_album_info", -1);

			mRadioService = extras.getString("key_service");
			mRadioTitle = extras.getString("key_title");
			mRadioBreadCrumb = extras.getString("key_breadcrumb");
			mInternetRadioPath = extras.getString("key_path");
			mRadioStationId = extras.getString("key_station_id");
			mPlaylistName = extras.getString("key_playlist_name");
			mFromRadioJacket = extras.getBoolean("key_from_radio", false);

			mHistoryObjectId = extras.getString("key_object_id_for_station_history");
			mHistoryLayer = extras.getInt("key_layer_method_for_station_history");
		}

		// Later code calls equals and isEmpty on these three without checking for null, so a
		// missing extra becomes an empty string here.
		if (mRadioService == null) {
			mRadioService = "";
		}
		if (mRadioTitle == null) {
			mRadioTitle = "";
		}
		if (mRadioBreadCrumb == null) {
			mRadioBreadCrumb = "";
		}

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayOptions(16);

		// Tablets and phones use different layouts; only the phone layout has the custom action
		// bar with its own back buttons for music and radio.
		if (Common.isTablet(mContext)) {
			setContentView(R.layout.playback);
		} else if (Common.isSmartPhone(mContext)) {
			setContentView(R.layout.phone_playback);

			getSupportActionBar().setCustomView(
					R.layout.phone_playback_action_bar);

			View backButton = findViewById(R.id.backButton);

			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A pending audio search string sends the user back to that search, and
					// clearing it makes the next back press close the screen.
					String searchStrForPlaybackAudio =
							Common.getInstance().getSearchStrForPlaybackAudio();

					if (searchStrForPlaybackAudio == null || searchStrForPlaybackAudio.isEmpty()) {
						finish();
					} else {
						showSearchFragment(searchStrForPlaybackAudio, 1);
						Common.getInstance().setSearchStrForPlaybackAudio(null);
					}
				}
			});

			View radioBackButton = findViewById(R.id.internetradioBackButton);
			radioBackButton.setOnClickListener(mRadioBackListener);
		}

		mTitle = (TextView) findViewById(R.id.title);

		mMainView = (LinearLayout) findViewById(R.id.main);
		mFragment = (LinearLayout) findViewById(R.id.fragment);
		mPlayFragment = (FrameLayout) findViewById(R.id.play_fragment);
		mBackground = findViewById(R.id.play_frame);

		mHomeButton = (ImageView) findViewById(R.id.homeIcon);

		PlayingAudioInfo playingAudioInfo =
				CommonSoundInfo.getInstance().getAudioInfo();

		// The background uses the colour picked from the playing track unless the device reports
		// state 102 or the app is in offline mode, in which case the default colour is used.
		if (playingAudioInfo.getState() != 102
				&& !CommonPreference.getInstance()
						.isOfflineMode(mContext)) {
			mBackground.setBackgroundColor(
					playingAudioInfo.getColorPicked());
		} else {
			mBackground.setBackgroundColor(
					getResources().getColor(R.color.default_background));
		}

		ImageView codecButton = (ImageView)getSupportActionBar().getCustomView()
				.findViewById(R.id.menu_item_action_codecfilter);
		// The codec filter button lives in the custom action bar view; the base class enables and
		// disables it through setEnableCodecFilterButton.
		super.setCodecFilterButton(codecButton);

		// The first matching request wins: get-info, then album edit, then music-info edit; only
		// when none applies is the player built.
		boolean isEdit = true;

		if (mIsGetInfo) {
			showGetMusicInfo();
		} else if (mIsAlbumEditType > 0) {
			showEditAlbum(mIsAlbumEditType);
		} else if ((1 == mLauncherType)
				|| (2 == mLauncherType)
				|| (5 == mLauncherType)) {
			showEditMusicInfo();
		} else {
			isEdit = false;
		}

		if (isEdit) {
			// Edit screens still register the device listener but with isEdit true, so its
			// callbacks ignore everything except the background colour change.
			setPlayingInfoListener(true);
		} else {

			// ActionBarをセットする
			setActionBar();

			setOptionMenuId(R.layout.playback_option_menu);
			setOptionMenuRadioId(R.layout.playback_option_menu_radio);

			initPlayerView();

			// mPlaybackType here is the requested kind, so the layout reflects the request before
			// the device reports anything.
			setPlayingAreaLayout(mPlaybackType);

			if (extras != null) {
				int position = extras.getInt("key_position");
				int id = extras.getInt("key_playback_id");
				// Reads the same extra as id but falls back to UNREGISTEREDID when absent, so a
				// missing SensMe selection is told apart from channel 0.
				int selId = extras.getInt("key_playback_id", SensMeIds.UNREGISTEREDID);
				boolean isAllPlay = extras.getBoolean("key_all_play");

				// フォルダ再生時のフォルダID
				int folderId = extras.getInt("key_folder_id");

				// Demo mode never contacts the device: it picks a demo track, stores it in the
				// preferences and fills the views and queue from local demo data.
				if (mIsDemoMode) {
					int trackId;

					// For a SensMe demo the first track of that channel is used; 101 is the
					// fallback, which is also the first id setPlayQueueDemoData places in the demo
					// queue.
					if (mPlaybackType == 2) {
						ArrayList<ListAreaAudio> audioList = new ArrayList<ListAreaAudio>();

						SensMeDao dao = new SensMeDao();

						dao.selectTracks(mContext, selId, audioList, "",
								CommonControl.getCodecCondition(mContext, CommonDao.AUDIO_TBL_S));

						if (audioList.size() > 0) {
							trackId = audioList.get(0).getId();
						} else {
							trackId = 101;
						}
					} else {
						trackId = extras.getInt("key_audio_id");
					}

					int sensMeIndex;

					// A negative selection id falls back to the SensMe index saved in the demo
					// preferences.
					if (selId >= 0) {
						sensMeIndex = selId;
					} else {
						sensMeIndex = CommonPreference.getInstance().getDemoPlayingSensMeIndex(mContext);
					}
					setSensMeTitle(sensMeIndex);

					CommonPreference.getInstance().setDemoPlayingTrackId(mContext, trackId);
					setPlayViewForDemo(trackId, false);
					setPlayQueueDemoData();
				} else {
					String playingAudioType = playingAudioInfo.getPlaybackType();

					// With no requested kind only an inactive Spotify session needs handling, and
					// nothing is hidden.
					if (mPlaybackType == 0) {
						if ("inactive".equals(playingAudioType)) {
							showSpotifyInactiveDialog();
						}
					} else {

						// Decides whether the request changes the kind of playback: an empty
						// current type, radio requested while a track, folder, SensMe, Spotify
						// download or inactive session plays, or local requested while a station
						// is playing. Such a switch hides the main view until the first update
						// arrives.
						if (playingAudioType.isEmpty()) {
							mIsChangePlaybackType = true;
						} else if (isRadio()) {
							if ("track".equals(playingAudioType)
									|| "folder".equals(playingAudioType)
									|| "sensMe".equals(playingAudioType)
									|| ("download".equals(playingAudioType)
											&& mRadioService.equals("spotify_connect"))
									|| ("inactive".equals(playingAudioType))) {
								mIsChangePlaybackType = true;
							}
						} else {
							if ("station".equals(playingAudioType)
									|| "stationHistory".equals(playingAudioType)
									|| "stationFavorite".equals(playingAudioType)
									|| ("download".equals(playingAudioType)
											&& mRadioService.equals("tunein"))) {
								mIsChangePlaybackType = true;
							}
						}

						if (mIsChangePlaybackType) {
							mMainView.setVisibility(View.INVISIBLE);
						}
					}

					String condition =
							CommonControl.getExternalStorageConditions(this);

					// The flag passed after the station id is true only for the vTuner, radiko and
					// tunein services.
					Common.getInstance().initPlayback(mContext,
							position, mPlaybackType, 0, id,
							condition,
							selId,
							mRadioStationId, mRadioService.equals("vTuner") || mRadioService.equals("radiko")
								|| mRadioService.equals("tunein"),
							mRadioService, mPlaylistName, isAllPlay,
							folderId, this);
				}
			}
		}
	}

	/**
	 * Called when a playback request fails; the screen closes rather than showing a stale player.
	 */
	public void playResultError() {
		finish();
	}

	/** コンテンツ読み込み時のプログレスダイアログ表示/非表示 */
	public void setProgressDialog(boolean status) {
		// Demo mode and the case where Common.isWifiEnabled reports false never show the
		// connecting dialog.
		if (!mIsDemoMode) {
			if (!Common.isWifiEnabled(mContext)) {
				return;
			}

			// Any earlier delay thread is interrupted first; its catch block dismisses its dialog,
			// so at most one is pending.
			if (mShowProgressThread != null && mShowProgressThread.isAlive()) {
				mShowProgressThread.interrupt();
				mShowProgressThread = null;
			}

			// プログレスの表示
			if (status) {
				String stationId = CommonSoundInfo.getInstance().getStationId();

				// Re-selecting the station that is already playing, or arriving with no station
				// id, needs no dialog. onPause empties mRadioStationId, so returning to the screen
				// during radio playback skips it too.
				if (isRadio() && stationId != null && mRadioStationId != null) {

					if (stationId.equals(mRadioStationId) || mRadioStationId.isEmpty()) {
						return;
					}
				}

				String playbackType = CommonSoundInfo.getInstance().
						getAudioInfo().getPlaybackType();
				// An inactive Spotify session would never answer, so the 30-second close would
				// fire; no dialog is started.
				if (playbackType.equals("inactive")) {
					return;
				}

				mShowProgressThread = new Thread(mProgressRunnable);
				mShowProgressThread.start();
			} else {
				// Dismisses a dialog that has already appeared; a thread that has not reached the
				// dialog yet was interrupted above.
				if (mShowProgressThread != null && mConnectingProgressFragmentDialog != null && mConnectingProgressFragmentDialog.getDialog() != null) {
					mConnectingProgressFragmentDialog.onDismiss(mConnectingProgressFragmentDialog.getDialog());
					mConnectingProgressFragmentDialog = null;
				}
				mHandler.post(new Runnable() {
					public void run() {
						// The main view hidden in onCreate for a change of playback kind is shown
						// again on the first update.
						if (mIsChangePlaybackType) {
							setViewVisibility(true);
							mIsChangePlaybackType = false;
						}
					}
				});
			}
		}
	}

    /**
     * Builds the player views once per activity: it wires every control to the shared listeners,
     * reads initial shuffle, repeat, rating and cover state, and outside demo mode fills the views
     * from the device and registers the device listener.
     */
    private void initPlayerView() {
        final PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();

        // The jacket view is created only once, so calling this again does not add a second view
        // to jacketPager.
        if (mJacketImage == null) {
            mJacketImage = new ImageView(mContext) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // Makes the view square using the smaller side. Sizes not given exactly are
                    // multiplied by the screen density. Example: width EXACTLY 600, height AT_MOST
                    // 400 at density 2 gives height 800, so the view measures 600 by 600.
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    float density = getResources().getDisplayMetrics().density;
                    int hmode = MeasureSpec.getMode(heightMeasureSpec);
                    int wmode = MeasureSpec.getMode(widthMeasureSpec);

                    int wsize = MeasureSpec.getSize(widthMeasureSpec);
                    int hsize = MeasureSpec.getSize(heightMeasureSpec);

                    int width;
                    if (wmode == MeasureSpec.EXACTLY) {
                        width = wsize;
                    } else {
                        width = (int) (wsize * density);
                    }

                    int height;
                    if (hmode == MeasureSpec.EXACTLY) {
                        height = hsize;
                    } else {
                        height = (int) (hsize * density);
                    }

                    if (width < height) {
                        setMeasuredDimension(width, width); // 設定された幅を返す
                    } else {
                        setMeasuredDimension(height, height); // 設定された幅を返す
                    }

                }
            };
            mJacketImage.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT));
            // The nine-patch shadow is set as background and the padding keeps the cover inside
            // the shadow edge.
            NinePatchDrawable sdw = (NinePatchDrawable) getResources().getDrawable(ImgID.PLAY_COVERART_NOW_SDW);
            Common.setBackgroundDrawable(mJacketImage, sdw);
            int padding = (int) (getResources().getDimension(R.dimen.playback_coverart_shadow_padding));
            mJacketImage.setPadding(padding, padding, padding, padding);
            LinearLayout ll = (LinearLayout) findViewById(R.id.jacketPager);
            ll.addView(mJacketImage);
        }
        // Tapping the jacket toggles the Spotify list during Spotify playback and the play queue
        // otherwise.
        mJacketImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSpotifyPlaying()) {
                    onShowSpotifyList(true);
                } else {
                    onClickPlayQueue();
                }
            }
        });
        final ImageView ivSpotifyLogo = (ImageView) findViewById(R.id.ivThumbnail);
        mServiceLogo = (View) findViewById(R.id.llThumbnail);

        // The logo opens the Spotify app only during Spotify playback; the touch listener below
        // draws the pressed highlight, returning false so the click still fires.
        ivSpotifyLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSpotifyPlaying()) {
                    InternetRadioServiceFragment.openSpotifyApp(mContext);
                }
            }
        });

        ivSpotifyLogo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    if (isSpotifyPlaying()) {
                        ivSpotifyLogo.setBackgroundColor(getResources().getColor(R.color.white_30));
                    }
                    break;

                default:
                    if (isSpotifyPlaying()) {
                        ivSpotifyLogo.setBackgroundColor(Color.TRANSPARENT);
                    }
                    break;
                }

                return false;
            }
        });

        mJacketHeader = (View) findViewById(R.id.lljacketHeader);
        // The play queue fragment receives mLstJukeAudioArray, which later queue updates modify in
        // place.
        mPlayQueueFragment = new PlayQueueFragment(mLstJukeAudioArray);

        mInternetRadioJacketImage = (ImageView) findViewById(R.id.internetradio_play_station_logo);
        mInternetRadioJacketImageBg = (ImageView) findViewById(R.id.internetradio_play_station_logo_bg);
        mPlayArea = findViewById(R.id.play_area);

        mInternetRadioArea = (LinearLayout) findViewById(R.id.internetradio_area);
        mTrackTitle = (MarqueeView) findViewById(R.id.trackTitle);
        mArtistName = (MarqueeView) findViewById(R.id.artistName);

        // The artist name acts as a link to the music list for the current track only when
        // Common.isUnsupportedFeature reports false.
        if (!Common.isUnsupportedFeature()) {
            mArtistName.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // ミュージックに持ってく
                    Common.jumpTargetList(1,
                            CommonSoundInfo.getInstance().getAudioInfo().getTrackId(), PlaybackActivity.this);
                }
            });
            mArtistName.setOnTouchListener(new View.OnTouchListener() {

                @SuppressWarnings("deprecation")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        mArtistName.setTextColor(getResources().getColor(R.color.white_50));
                        break;

                    default:
                        mArtistName.setTextColor(getResources().getColor(R.color.browse_title));
                        break;
                    }

                    return false;
                }
            });
        }
        mAlbumName = (MarqueeView) findViewById(R.id.albumName);
        mFormat = (MarqueeView) findViewById(R.id.fileFormat);
        mFileName = (MarqueeView) findViewById(R.id.fileName);
        mTotalTime = ((TextView) findViewById(R.id.totalTime));
        mNowTime = ((TextView) findViewById(R.id.nowTime));
        mPlayPq = (ImageView) findViewById(R.id.playPq);
        mPlayPq.setOnClickListener(mPlayButtonListener);

        // Tapping anywhere in the track info area opens the info dialog; the highlight is skipped
        // during Spotify playback, matching the click handler that ignores it.
        findViewById(R.id.trac_info_area).setOnClickListener(mTrackInfoListner);
        findViewById(R.id.trac_info_area).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    if (!isSpotifyPlaying()) {
                        findViewById(R.id.trac_info_area).setBackgroundColor(getResources().getColor(R.color.white_30));
                    }
                    break;

                default:
                    findViewById(R.id.trac_info_area).setBackgroundColor(Color.TRANSPARENT);
                    break;
                }

                return false;
            }
        });

        mPlayButton = (ImageView) findViewById(R.id.controlPlay);
        mPlayButton.setOnClickListener(mPlayButtonListener);
        mPlayFavoriteButton = (ImageView) findViewById(R.id.playFavorite);
        mPlayFavoriteButton.setOnClickListener(mPlayButtonListener);
        mPlayUnfavoriteButton = (ImageView) findViewById(R.id.playUnfavorite);
        mPlayUnfavoriteButton.setOnClickListener(mPlayButtonListener);
        mRepeatButton = (ImageView) findViewById(R.id.controlRepeat);
        mShuffleButton = (ImageView) findViewById(R.id.controlShuffle);
        mNextButton = (ImageView) findViewById(R.id.controlNext);
        mPrevButton = (ImageView) findViewById(R.id.controlPrev);

        mPlaySeek = (SeekBar) findViewById(R.id.playSeek);

        mPlaySeek.setOnSeekBarChangeListener(mSeekBarListner);
        mPlaySeek.setProgress(0);
        mRepeatButton.setOnClickListener(mPlayButtonListener);
        mShuffleButton.setOnClickListener(mPlayButtonListener);
        mPrevButton.setOnClickListener(mPlayButtonListener);
        // Both skip buttons get the click, long-press and touch listeners; the touch listener is
        // what stops the long-press loop.
        mPrevButton.setOnLongClickListener(mPlayLongListener);
        mPrevButton.setOnTouchListener(mPlayTouchListener);

        mNextButton.setOnClickListener(mPlayButtonListener);
        mNextButton.setOnLongClickListener(mPlayLongListener);
        mNextButton.setOnTouchListener(mPlayTouchListener);
        findViewById(R.id.playWeb).setOnClickListener(mPlayWebListener);
        findViewById(R.id.trackInfo).setOnClickListener(mTrackInfoListner);

        mInternetRadioStationName = (MarqueeView) findViewById(R.id.internetradio_play_station_name);
        mInternetRadioProgramTitle = (TextView) findViewById(R.id.internetradio_play_station_program_title);
        mInternetRadioPerformer = (TextView) findViewById(R.id.internetradio_play_station_performer);
        mInternetRadioFavoriteButton = (ImageView) findViewById(R.id.internetradio_play_favorite_icon);
        mInternetRadioFavoriteButton.setOnClickListener(mPlayButtonListener);

        mInternetRadioTime = (TextView) findViewById(R.id.internetradio_play_station_time);
        mInternetRadioCodec = (TextView) findViewById(R.id.internetradio_play_station_codec);
        mInternetRadioDescription = (TextView) findViewById(R.id.internetradio_play_description);
        mInternetRadioSeparate = findViewById(R.id.internetradio_play_separate);
        mInternetRadioStreamInfo = (TextView) findViewById(R.id.internetradio_play_streaminfo);
        mTuneInStreamInfo = (TextView) findViewById(R.id.tunein_play_streaminfo);
        mInternetRadioSeekErea = findViewById(R.id.internetradio_play_seek_erea);
        mInternetRadioSeek = (ProgressBar) findViewById(R.id.internetradio_play_seek);
        // The radio progress bar only displays progress and takes no input.
        mInternetRadioSeek.setFocusableInTouchMode(false);
        mInternetRadioSeek.setEnabled(false);
        mInternetRadioNowTime = (TextView) findViewById(R.id.internetradio_play_now_time);
        mInternetRadioTotalTime = (TextView) findViewById(R.id.internetradio_play_total_time);

        // SensMe playback has no shuffle or repeat, so their state is not read when SensMe was
        // requested.
        if (mPlaybackType != 2) {
            if (mIsDemoMode) {
                setDemoMode();
                mNowTime.setText("0:00");

                // シャッフル、リピートの設定
                setShuffleButton(CommonPreference.getInstance().getDemoPlayShuffle(mContext));
                setRepeatButton(CommonPreference.getInstance().getDemoPlayRepeat(mContext));
            } else {
                // The current modes are queried from the device on a worker thread;
                // setShuffleButton and setRepeatButton post their image changes to mHandler, so
                // calling them from here is allowed.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        int setType;
                        setType = CommonControl.getShuffleType(mContext);
                        setShuffleButton(setType);
                        setType = CommonControl.getRepeatType(mContext);
                        setRepeatButton(setType);
                    }
                }).start();
            }
        }

        // The radiko commercial banner; setBanner stores the link URL in its tag and
        // mBannerListener opens it.
        mRadikoCM1 = (ImageView) ((FrameLayout) findViewById(R.id.radiko_play_statiion_cm1)).findViewById(R.id.radiko_cm);

        mRadikoCM1.setOnClickListener(mBannerListener);

        if (audioInfo != null) {
            // The rating is not read in demo mode; setPlayViewForDemo sets the favorite icons
            // itself.
            if (!mIsDemoMode) {
                setRatingState(audioInfo.getRating());
            }

            setCoverArt(audioInfo.getCoverArt());
        }

        if (!mIsDemoMode) {
            mTrackTitleFlipper = ((ViewFlipper) findViewById(R.id.flipper1));
            mArtistNameFlipper = ((ViewFlipper) findViewById(R.id.flipper2));
            mAlbumNameFlipper = ((ViewFlipper) findViewById(R.id.flipper3));
            mFormatFlipper = (ViewFlipper) findViewById(R.id.flipper4);
            mInternetRadioStationNameFlipper = (ViewFlipper) findViewById(R.id.internetradio_play_station_name_flipper);
            mFileNameFlipper = ((ViewFlipper) findViewById(R.id.flipper6));

            // Each marquee starts empty; setPlayingView fills the text right after.
            Common.startMarquee(mContext, mHandler, mTrackTitle, "", mTrackTitleFlipper);
            Common.startMarquee(mContext, mHandler, mArtistName, "", mArtistNameFlipper);
            Common.startMarquee(mContext, mHandler, mAlbumName, "", mAlbumNameFlipper);
            Common.startMarquee(mContext, mHandler, mFormat, "", mFormatFlipper);
            Common.startMarquee(mContext, mHandler, mFileName, "", mFileNameFlipper);
            Common.startMarquee(mContext, mHandler, mInternetRadioStationName, "", mInternetRadioStationNameFlipper);

            setPlayingView();
            setPlayingInfoListener(false);
            updatePlayPauseView();

            // Resetting the stored list version makes the next SetPlayQueueDataTask see a version
            // mismatch and fetch the full list.
            CommonSoundInfo.getInstance().setNowPlayingListVer(0);
            // The queue is loaded here only when no playback kind was requested; otherwise a list
            // id change reported by the device triggers the load.
            if (mPlaybackType == 0) {
                setPlayQueueData(CommonSoundInfo.getInstance().getAudioInfo().getPlayingListId(), -1);
            }
        }
    }

    @Override
    public void setEnableCodecFilterButton(boolean enable) {
        // While a music search is visible the filter button is forced on; during a radio search
        // this call changes nothing, and the add-to-playlist screen also forces it on.
        if (mSearchVisibility == View.VISIBLE) {
            if (mSearchTarget == 0) {
                super.setEnableCodecFilterButton(true);
            }
        } else if (mCurrentFragment instanceof AddToPlaylistsFragment) {
            super.setEnableCodecFilterButton(true);
        } else {
            super.setEnableCodecFilterButton(enable);
        }
    }

    /** 再生エリアのレイアウトを設定する. */
    private void setPlayingAreaLayout(final int beforePlaybackType) {
        // デモモードなら何もしない
        if (mIsDemoMode) {
            // Demo mode keeps the layout built by initPlayerView.
            return;
        }

        // Posted because the device listener calls this from notifyChangePlaybackType; the
        // branches below set the controls, search button and radio browse fragment for the current
        // service.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Exactly one of the local and radio areas is visible.
                visibilityControl(mPlayArea, !isRadio());

                visibilityControl(mInternetRadioArea, isRadio());
                setShuffleButton(CommonSoundInfo.getInstance().getAudioInfo().getShuffle());
                setRepeatButton(CommonSoundInfo.getInstance().getAudioInfo().getRepeat());
                // The service logo is hidden first; only the Spotify branch shows it again.
                mServiceLogo.setVisibility(View.GONE);
                findViewById(R.id.ivThumbnail).setVisibility(View.GONE);

                String playbackType;

                if (isRadikoPlaying()) {
                    setInternetRadioFragment(beforePlaybackType);
                    setEnableCodecFilterButton(false);
                    setSearchButton(false);
                } else if (isVTunerPlaying()) {
                    // VTuner Path復元時
                    if ((isSelectToHistory() && (null != mInternetRadioPath))
                            || (isHistoryToSelect() && (null != mHistoryObjectId))
                            || (!isSelectToHistory() && !isHistoryToSelect())) {
                        // vTuner browse fragment is rebuilt on a move between station list and
                        // history only when the saved path or history object id is there, and
                        // always when no such move happened; once used, the saved path and id are
                        // dropped.
                        setInternetRadioFragment(beforePlaybackType);
                        if (isSelectToHistory() || isHistoryToSelect()) {
                            mInternetRadioPath = null;
                            mHistoryObjectId = null;
                        }
                    }
                    setEnableCodecFilterButton(false);
                    setSearchButton(true);
                } else if (isTuneInPlaying()) {
                    setInternetRadioFragment(beforePlaybackType);
                    // TuneIn shows its seek area only for type 18, the number getPlaybackType
                    // gives to "download".
                    if (getPlaybackType(CommonSoundInfo.getInstance().getAudioInfo()
                                    .getPlaybackType()) != 18) {
                        mInternetRadioSeekErea.setVisibility(View.GONE);
                    }
                    setEnableCodecFilterButton(false);
                    setSearchButton(true);
                } else if (isSpotifyPlaying()) {
                    // Spotify playback hides search, web search, both favorite buttons and the
                    // screen title, and shows the service logo instead.
                    setSearchButton(false);
                    findViewById(R.id.playWeb).setVisibility(View.GONE);
                    mPlayFavoriteButton.setVisibility(View.GONE);
                    mPlayUnfavoriteButton.setVisibility(View.GONE);
                    mServiceLogo.setVisibility(View.VISIBLE);
                    findViewById(R.id.ivThumbnail).setVisibility(View.VISIBLE);
                    mTitle.setVisibility(View.GONE);
                    if (findViewById(R.id.titleMargin) != null) {
                        findViewById(R.id.titleMargin).setVisibility(View.GONE);
                    }

                    // The SensMe title is cleared unless the Spotify list currently holds the
                    // screen.
                    if (!(mCurrentFragment instanceof SpotifyFragment)) {
                        setSensMeTitle(SensMeIds.UNREGISTEREDID);
                    }
                } else { // ローカル再生時
                    // Local playback: a Spotify list left over from earlier playback is closed
                    // first.
                    if (mCurrentFragment instanceof SpotifyFragment) {
                        onShowSpotifyList(false);
                    }
                    mServiceLogo.setVisibility(View.GONE);
                    mTitle.setVisibility(View.VISIBLE);
                    setEnableCodecFilterButton(true);
                    setSearchButton(true);
                    findViewById(R.id.playWeb).setVisibility(View.VISIBLE);
                    if (findViewById(R.id.titleMargin) != null) {
                        findViewById(R.id.titleMargin).setVisibility(View.VISIBLE);
                    }

                    if (mIsDemoMode) {
                        playbackType = CommonPreference.getInstance().getDemoPlayingType(mContext);
                    } else {
                        playbackType = CommonSoundInfo.getInstance().getAudioInfo().getPlaybackType();
                    }

                    // SensMe playback, requested as kind 2 or reported as "sensMe", hides repeat
                    // and shuffle; INVISIBLE keeps their space in the layout.
                    if ((beforePlaybackType == 2)
                            || ("sensMe".equals(playbackType))) {
                        mRepeatButton.setVisibility(View.INVISIBLE);
                        mShuffleButton.setVisibility(View.INVISIBLE);
                    } else {
                        mRepeatButton.setVisibility(View.VISIBLE);
                        mShuffleButton.setVisibility(View.VISIBLE);
                    }

                    mPlayFavoriteButton.setVisibility(View.VISIBLE);
                    mPlayUnfavoriteButton.setVisibility(View.VISIBLE);
                }

                // The notification is refreshed after every layout change so it reflects the new
                // service.
                startNotification();
            }
        });
    }

    public void setInternetRadioPath(String path) {
        mInternetRadioPath = path;
    }

    /**
     * Opens a radio search result inside the radio browse container and pushes it on the back
     * stack so back returns to the earlier list.
     */
    public void setInternetSearchFragment(String crumb, String service, String screenTitle, String bundleArgs, String path, String search) {
        DevLog.i("searchFragment, radioService = " + mRadioService + " breadCrumb = " + crumb + " mInternetRadioPath = " + mInternetRadioPath + " search = " + search);
        String objectId = "";
        // An empty title is replaced by the default list title; a null title stays null.
        if (null != screenTitle && screenTitle.isEmpty()) {
            screenTitle = getString(R.string.MBAPID_TUNEIN_LIST1);
        }
        mRadioTitle = screenTitle;
        mContentScope = bundleArgs;
        mInternetRadioPath = path;
        mSearchWord = search;
        mRadioBreadCrumb = crumb;
        // Only tunein and vTuner build a new fragment; for any other service the previous
        // mCurrentFragment is placed again.
        if (service.equals("tunein")) {
            mTuneInFragment = new TuneInFragment(mRadioBreadCrumb, mRadioTitle, true, mContentScope, mInternetRadioPath, true, objectId, mSearchWord);
            mCurrentFragment = mTuneInFragment;
        }else if (service.equals("vTuner")) {
            int selectionMethod = 0;
            mVTunerFragment = new VTunerFragment(mRadioBreadCrumb, mRadioTitle, selectionMethod, true, mInternetRadioPath, true, false, objectId, -1, mSearchWord);
            mCurrentFragment = mVTunerFragment;
        }
        FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
        Common.setFragmentAnimation(fr);
        fr.replace(R.id.internetradio_play_fragment, mCurrentFragment);
        fr.addToBackStack(null);
        // commitAllowingStateLoss lets this run after the activity state has been saved without
        // the transaction throwing.
        fr.commitAllowingStateLoss();
    }

    private void setInternetRadioFragment(int beforePlaybackType) {
        // Radio browse fragments exist only in the tablet layout; phones skip this entirely.
        if (Common.isTablet(mContext)) {
            FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
            PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
            int playbackType = beforePlaybackType;
            boolean fromMiniPlayer = false;
            // Kind 0 means the screen was opened from the mini player, so the kind is taken from
            // what the device is playing and the fragment is told so.
            if (playbackType == 0) {
                // 再生種別の指定がない場合はミニプレーヤーからの遷移として現在の再生種別を取得する
                playbackType = getPlaybackType(audioInfo.getPlaybackType());
                fromMiniPlayer = true;
            }

            String title;
            DevLog.i("radioService = " + mRadioService + " playbackType = " + playbackType + " mInternetRadioPath = " + mInternetRadioPath + " mRadioBreadCrumb = " + mRadioBreadCrumb + " search = " + mSearchWord);

            if (isVTunerPlaying()) {
                String service = audioInfo.getServiceName();
                String breadCrumb = getString(R.string.MBAPID_VTUNER_TITLE1);
                Resources res = getResources();
                String objectId = "";
                int layerMethod = 0;

                // Breadcrumb is the vTuner title plus the service from the launch extras, or else
                // the service name reported by the device.
                if (null != mRadioService && !mRadioService.isEmpty()) {
                    breadCrumb += " / " + mRadioService;
                } else if (null != service && !service.isEmpty()) {
                    breadCrumb += " / " + service;
                }

                title = "";
                String path = "";
                int selectionMethod = 0;
                // Types 7, 8 and 9 match "station", "stationHistory" and "stationFavorite" in
                // getPlaybackType and pick selection method 0, 1 and 2. Example: type 8 with a
                // saved history id reopens that history entry at mHistoryLayer.
                switch (playbackType) {
                case 7:
                    if (null != mInternetRadioPath && !mInternetRadioPath.isEmpty()) {
                        breadCrumb = mRadioBreadCrumb;
                        title = mRadioTitle;
                        path = mInternetRadioPath; // VTunerPathの復元用
                    } else {
                        title = res.getString(R.string.MBAPID_VTUNER_LIST2);
                        selectionMethod = 0;
                        path = null;
                    }
                    break;
                case 8:
                    if (null != mHistoryObjectId && !mHistoryObjectId.isEmpty()) {
                        breadCrumb = mRadioBreadCrumb;
                        title = mRadioTitle;
                        selectionMethod = 1;
                        objectId = mHistoryObjectId; // ヒストリーのObjectID
                        layerMethod = mHistoryLayer;
                        path = null;
                    } else {
                        title = res.getString(R.string.MBAPID_VTUNER_LIST2);
                        selectionMethod = 1;
                        path = null;
                    }
                    break;
                case 9:
                    title = res.getString(R.string.MBAPID_VTUNER_LIST3);
                    selectionMethod = 2;
                    path = null;
                    break;
                default:
                    break;
                }
                mVTunerFragment = new VTunerFragment(breadCrumb, title, selectionMethod, true, path, true, fromMiniPlayer, objectId, layerMethod, mSearchWord);
                mCurrentFragment = mVTunerFragment;

            } else if (isTuneInPlaying()) {
                // An existing TuneIn fragment is kept when playback arrived from type 7, 18 or 0
                // and the kind changed, so the user's browse position is not reset.
                if (mCurrentFragment instanceof TuneInFragment && mBeforePlaybackType != mPlaybackType && (mBeforePlaybackType == 7 || mBeforePlaybackType == 18 || mBeforePlaybackType == 0)) {
                    return;
                }

                String breadCrumb = mRadioBreadCrumb;
                // Empty breadcrumb and title fall back to the default TuneIn strings; null values
                // pass through unchanged.
                if (breadCrumb != null && breadCrumb.isEmpty()) {
                    breadCrumb = getString(R.string.MBAPID_INTERNETRADIO_TITLE) + " / " + getString(R.string.MBAPID_TUNEINPLAYING_TITLE2);
                }
                String objectId = "";

                title = mRadioTitle;
                if (title != null && title.isEmpty()) {
                    title = getString(R.string.MBAPID_TUNEIN_LIST1);
                }

                String scope = mContentScope;
                String path = "";
                if (null != mInternetRadioPath) {
                    path = mInternetRadioPath;
                }
                mTuneInFragment = new TuneInFragment(breadCrumb, title, true, scope, path, true, objectId, mSearchWord);
                mCurrentFragment = mTuneInFragment;
            } else if (isRadikoPlaying()) {
                title = getString(R.string.MBAPID_RADIKO_LIST1);
                String breadCrumb = getString(R.string.MBAPID_INTERNETRADIO_TITLE) + " / " + getString(R.string.MBAPID_RADIKO_TITLE2);
                mRadikoFragment = new RadikoFragment(breadCrumb, title, true);
                mCurrentFragment = mRadikoFragment;
            } else {
                // No radio service matched, so the current fragment is left as it is.
                return;
            }

            Common.setFragmentAnimation(fr);
            fr.replace(R.id.internetradio_play_fragment, mCurrentFragment);
            fr.addToBackStack(null);
            fr.commitAllowingStateLoss();
        }
    }

    public void addPlayQueueToPlaylist() {
        // An empty queue is only logged; no playlist screen opens.
        if (mLstJukeAudioArray != null && mLstJukeAudioArray.size() > 0) {
            String trackName = getString(R.string.MBAPID_PLAYQUEUE_TITLE);
            String breadCrumb = getString(R.string.MBAPID_SELECTPLAYLISTPB_SUBTITLE);
            addPlaylist(mLstJukeAudioArray, trackName, breadCrumb, mCurrentFragment);
        } else {
            DevLog.e("No PlayQueue Track");
        }
    }

    @Override
    public void addPlaylist(ArrayList<ListAreaAudio> array, String trackName, String parentBreadCrumb, FunctionFragment fromFragment) {

        // 同期中ではないかチェック
        int dbStatus = CommonSoundInfo.getInstance().getDBStatus();
        // Playlists cannot be edited while the database status is non-zero, so a message dialog
        // explains and nothing else happens.
        if (dbStatus != 0) {
            int msg = R.string.MBAPID_ADDTOPLAYLIST_SYNCERR_MSG;
            int btn = R.string.MBAPID_ADDTOPLAYLIST_SYNCERR_BTN;
            Common.showMessageDialog(mContext, msg, btn, null);
            return;
        }

        // ViewのVisibility変更
        int layout = R.id.play_fragment;
        // Phones show the playlist screen in the full-screen container; tablets show it in the
        // player-side container in place of the jacket.
        if (Common.isSmartPhone(mContext)) {
            layout = R.id.fragment;
            mFragment.setVisibility(View.VISIBLE);
            mPlayFragment.setVisibility(View.GONE);
        } else {
            mPlayFragment.setVisibility(View.VISIBLE);
            mJacketImage.setVisibility(View.GONE);
            mJacketHeader.setVisibility(View.GONE);
            mPlayPq.setImageResource(ImgID.PLAY_PQ_CLOSE);
        }

        // Records whether the request came from the play queue so setViewVisibility(true) returns
        // to the queue rather than the jacket.
        if (fromFragment instanceof PlayQueueFragment) {
            mIsPlayQueueShowing = true;
        } else {
            mIsPlayQueueShowing = false;
        }

        mCurrentFragment = showAddPlaylist(layout, array, trackName, parentBreadCrumb, fromFragment);


    }

    /** メインView/フラグメントViewの表示を切り替える. */
    public void setViewVisibility(final boolean isMainVisible) {
        // Posted so callers on any thread can switch between the player and the overlay container.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isMainVisible) {
                    mMainView.setVisibility(View.VISIBLE);
                    mFragment.setVisibility(View.GONE);
                    if (Common.isSmartPhone(mContext)) {
                        // When the queue was open, returning to the player shows the queue again;
                        // on phones that means hiding the main view once more.
                        if (mIsPlayQueueShowing) {
                            mPlayFragment.setVisibility(View.VISIBLE);
                            mMainView.setVisibility(View.GONE);
                            if (mPlayQueueFragment != null) {
                                mPlayQueueFragment.notifyDataSetChanged();
                            }
                        }
                    } else {
                        if (mIsPlayQueueShowing) {
                            mPlayFragment.setVisibility(View.VISIBLE);
                            if (mJacketImage != null) {
                                mJacketImage.setVisibility(View.GONE);
                            }
                            if (mJacketHeader != null) {
                                mJacketHeader.setVisibility(View.GONE);
                            }
                            if (mPlayQueueFragment != null) {
                                mPlayQueueFragment.notifyDataSetChanged();
                            }
                        } else {
                            if (mJacketImage != null) {

                                mJacketImage.setVisibility(View.VISIBLE);
                            }
                            if (mJacketHeader != null) {
                                mJacketHeader.setVisibility(View.VISIBLE);
                            }

                            mPlayFragment.setVisibility(View.GONE);
                            mPlayPq.setImageResource(ImgID.PLAY_PQ_OPEN);
                        }
                    }
                    visibilityControl(mPlayArea, !isRadio());
                    visibilityControl(mInternetRadioArea, isRadio());
                    // Returning to the player allows stop and power events to close the screen
                    // again and restores the player option menus.
                    mIsPlaybackFinish = true;
                    setOptionMenuId(R.layout.playback_option_menu);
                    setOptionMenuRadioId(R.layout.playback_option_menu_radio);
                } else {
                    mMainView.setVisibility(View.GONE);
                    mFragment.setVisibility(View.VISIBLE);
                    if (Common.isSmartPhone(mContext)) {
                        findViewById(R.id.pqArea).setVisibility(View.GONE);
                        findViewById(R.id.vtunerPqArea).setVisibility(View.GONE);
                    } else {
                        if (mJacketImage != null) {
                            mJacketImage.setVisibility(View.GONE);
                        }
                        if (mJacketHeader != null) {
                            mJacketHeader.setVisibility(View.GONE);
                        }
                    }
                }

                // The codec filter applies only to local music, so it is disabled during radio
                // playback.
                if (isRadio()) {
                    setEnableCodecFilterButton(false);
                } else {
                    setEnableCodecFilterButton(true);
                }

            }
        });
    }

    /** 再生画面から離れても良いかチェック. */
    private boolean isPlaybackFinish() {
        return mIsPlaybackFinish;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mIsDemoMode) {
            // Tries to show the connecting dialog on each resume; setProgressDialog itself returns
            // early when none is needed.
            setProgressDialog(true);
        }
        mIsForeground = true;
    }

    /**
     * パーミッション許可ダイアログの結果処理.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The image picker in the editor is shown whether or not storage access was granted.
        if (requestCode == Common.REQUEST_CODE_PERMISSION_STORAGE_EDIT_MUSIC_INFO) {
            // 音楽情報編集
            if (mCurrentFragment instanceof EditMusicInfoFragment) {
                // ストレージ読み取り許可(ok/ng関わらず、画像選択を表示する)
                ((EditMusicInfoFragment) mCurrentFragment).showLocalImage();
            }
        }
    }

    @Override
    protected void onChangePowerStatus(int target) {
        // For a power status of 0 or -3 and below the screen closes, but only when no edit or
        // delete flow is running; other values go to the base class.
        if ((target <= -3) || (target == 0)) {
            if (isPlaybackFinish()) {
                finish();
            }
        } else {
            super.onChangePowerStatus(target);
        }
    }
    

    /**
     * メニュー項目の情報を保有するクラス
     */
    private class MenuItem {
        /** メニューの文字列のリソースID */
        int mStringId;
        /** メニューのリスナ */
        View.OnClickListener mListener;
        /**
         * Pairs a menu label resource with the click handler that CrossServiseSearchAdapter
         * attaches to the row text.
         */
        public MenuItem(int stringId, View.OnClickListener l) {
            super();
            mStringId = stringId;
            mListener = l;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any pending connecting dialog so it neither appears nor closes the screen while
        // the activity is paused.
        setProgressDialog(false);

        mIsForeground = false;
        // An empty station id makes the next onResume skip the connecting dialog during radio
        // playback.
        mRadioStationId = "";
    }

    @Override
    protected void onDestroy() {
        // Stops the playback and queue-building tasks, ends the marquees and clears both pending
        // search strings so a later playback screen does not reopen an old search.
        super.onDestroy();
        
        // 再生タスクの停止
        Common.getInstance().stopPlayTask();
        // 再生リスト作成タスクの終了
        Common.getInstance().stopCreatePlayQueueTask();
        
        if (mTrackTitle != null) {
            mTrackTitle.clearMarquee();
        }
        if (mArtistName != null) {
            mArtistName.clearMarquee();
        }
        if (mFormat != null) {
            mFormat.clearMarquee();
        }
        if (mFileName != null) {
            mFileName.clearMarquee();
        }
        if (mInternetRadioStationName != null) {
            mInternetRadioStationName.clearMarquee();
        }
        Common.getInstance().setSearchStrForPlaybackAudio(null);
        Common.getInstance().setSearchStrForPlaybackStation(null);

        // A queue task still running would otherwise write into this activity's fields after it is
        // destroyed.
        if(mSetPlayQueueDataTask != null) {
            if (mSetPlayQueueDataTask.getStatus() != AsyncTask.Status.FINISHED) {
                mSetPlayQueueDataTask.cancel(true);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // A search made during TuneIn playback marks the launcher database as needing an update.
        if (mIsTuneInSearched) {
            LauncherActivity.setDbUpdate(true);
        }
        // The transition animation is overridden right after finishing, which is when the platform
        // applies it.
        Common.overridePendingTransition(this);
    }

    /**
     * 音楽情報の編集Fragmentを表示
     */
    @Override
    protected void showEditMusicInfo() {
        // Demo mode opens no editor; outside demo the database must not need an update, otherwise
        // an error dialog is shown.
        if (!mIsDemoMode) {
            // ＤＢの同期化をチェックし、処理不能な場合は処理を行わない
            if (CommonSoundInfo.getInstance().getDBStatus() != Common.DATABASE_STATUS_NOT_NEED_UPDATE) {
                // Errorダイアログの表示
                Common.showMessageDialog(mContext,
                        R.string.MBAPID_EDITMUSICINFO_SYNCERR_MSG,
                        R.string.MBAPID_EDITMUSICINFO_SYNCERR_BTN, null);
            } else {
                int layout = R.id.fragment;
                FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
                // The track to edit comes from the key_id extra, -1 when missing.
                int id = getIntent().getIntExtra("key_id", -1);

                EditMusicInfoFragment fragment = new EditMusicInfoFragment(mLauncherType, id, null);
                fr.replace(layout, fragment);
                fr.addToBackStack(null);
                fr.commitAllowingStateLoss();

                setViewVisibility(false);
                
                // While the editor is open, stop and power events must not close the screen.
                mIsPlaybackFinish = false;
            }
        }
    }

    /**
     * Opens the album-combine screen for the folder and album ids from the intent; unlike the
     * other edit screens it checks neither demo mode nor database status.
     */
    private void showEditAlbum(int type) {
        int layout = R.id.fragment;
        FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
        int folderId = getIntent().getIntExtra("key_folder_id", -1);
        int albumId = getIntent().getIntExtra("key_album_id", -1);

        AlbumCombineFragment fragment = 
                new AlbumCombineFragment(type, 1, folderId, albumId, null);
        Common.setFragmentAnimation(fr);
        fr.replace(layout, fragment);
        fr.addToBackStack(null);
        fr.commitAllowingStateLoss();
        setViewVisibility(false);

        mIsPlaybackFinish = false;
    }

    /**
     * 音楽情報の取得Fragmentを表示
     */
    @Override
    protected void showGetMusicInfo() {
        if (!mIsDemoMode) {
            // ＤＢの同期化をチェックし、処理不能な場合は処理を行わない
            if (CommonSoundInfo.getInstance().getDBStatus() != Common.DATABASE_STATUS_NOT_NEED_UPDATE) {
                // Errorダイアログの表示
                Common.showMessageDialog(mContext,
                        R.string.MBAPID_GETMUSICINFO_SYNCERR_MSG,
                        R.string.MBAPID_GETMUSICINFO_SYNCERR_BTN, null);
            } else {
                int audioId = getIntent().getIntExtra("key_audio_id", -1);
                PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
                String format = audioInfo.getAudioCodec();
                // Outside the get-info launch, an empty codec means the device has not sent track
                // details yet, so only a toast is shown.
                if (!mIsGetInfo && format.equals("")) {
                    // HAPから情報が通知されるまで待ってください
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String msg = getString(R.string.MBAPID_GETMUSICINFO_CONTENTERR_MSG);
    
                            ToastUtil.showToast(mContext, msg, Toast.LENGTH_SHORT);
                        }
                    });
                } else {
                    // Missing ids fall back to the playing track, its album from the database, and
                    // the "track" scope; type 1 marks a launch through the get-info extra.
                    if (audioId == -1) {
                        audioId = audioInfo.getTrackId();
                    }
                    String scope = getIntent().getStringExtra("key_get_music_info_scope");

                    if (scope == null || scope.isEmpty()) {
                        scope = "track";
                    }
                    int type = 0;
                    if (mIsGetInfo) {
                        type = 1;
                    }
                    int folderId = getIntent().getIntExtra("key_folder_id", -1);
                    int albumId = getIntent().getIntExtra("key_album_id", -1);
                    if (albumId == -1) {
                        albumId = CommonDao.getInstance().getAlbumIdOfTrackId(audioId);
                    }
                
                    GetMusicInfoFragment fragment = 
                            new GetMusicInfoFragment(scope, audioId, albumId, folderId, type, null);
                    int layout = R.id.fragment;
                    FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
                    fr.replace(layout, fragment);
                    fr.addToBackStack(null);
                    fr.commitAllowingStateLoss();
                    setViewVisibility(false);
                    // Like the editor, the get-info screen blocks closing by stop and power
                    // events.
                    mIsPlaybackFinish = false;
                }
            }
        }
    }

    private void setNowTime(final long nowTime, final long totalTime) {
        // Posted so device callbacks on other threads can update the labels; a total of zero or
        // less blanks both labels.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
                // TuneIn download playback writes to the radio area's labels, everything else to
                // the player's labels.
                if (isTuneInPlaying() && audioInfo.getPlaybackType().equals("download")) {
                    if (0 < totalTime) {
                        // 経過時間と合計時間を設定
                        mInternetRadioSeekErea.setVisibility(View.VISIBLE);
                        mInternetRadioNowTime.setText(Common.getTimeForDisp(nowTime));
                        mInternetRadioTotalTime.setText(" / " + Common.getTimeForDisp(totalTime));
                    } else {
                        // 経過時間と合計時間を未設定
                        mInternetRadioSeekErea.setVisibility(View.GONE);
                        mInternetRadioNowTime.setText("");
                        mInternetRadioTotalTime.setText("");
                    }
                } else {
                    if (0 < totalTime) {
                        // 経過時間と合計時間を設定
                        mNowTime.setText(Common.getTimeForDisp(nowTime));
                        mTotalTime.setText(" / " + Common.getTimeForDisp(totalTime));
                    } else {
                        // 経過時間と合計時間を未設定
                        mNowTime.setText("");
                        mTotalTime.setText("");
                    }
                }
            }
        });
    }

    private void setPlaySeekBar(final long nowTime, final long totalTime) {

        // A duration of zero or less leaves the bars untouched.
        if (0 < totalTime) {
            // 経過時間と合計時間を設定
            PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
            // setMax runs only when the duration changes; the long values are cast to int for the
            // widgets.
            if (mSeekMax != totalTime) {
                mSeekMax = totalTime;
                if (isTuneInPlaying() && audioInfo.getPlaybackType().equals("download")) {
                    mInternetRadioSeek.setMax((int)mSeekMax);
                } else {
                    mPlaySeek.setMax((int)mSeekMax);
                }
            }
            final int setValue = (int)nowTime;
            if (isTuneInPlaying() && audioInfo.getPlaybackType().equals("download")) {
                // Progress is posted only when it differs from the bar's value, avoiding a redraw
                // on every equal update.
                if (mInternetRadioSeek.getProgress() != setValue) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mInternetRadioSeek.setProgress(setValue);
                        }
                    });
               }
            } else {
               if (mPlaySeek.getProgress() != setValue) {
                   mHandler.post(new Runnable() {
                       @Override
                       public void run() {
                           mPlaySeek.setProgress(setValue);
                       }
                   });
               }
            }
        }
    }

    /**
     * 横断検索結果を表示する。
     * 
     * {@inheritDoc}
     */
    @Override
    public void showSearchFragment(String searchString, int searchEvent) {
        // Search results open in the full-screen container; target 1 searches stations during
        // radio playback and 0 searches music otherwise.
        int layout = R.id.fragment;
        int searchTarget = 0;
        if (isRadio()) {
            searchTarget = 1;
        }
        int searchPlace = 1;

        setViewVisibility(false);
        mSearchVisibility = View.VISIBLE;
        mSearchTarget = searchTarget;
        
        // Remembered so finish can mark the launcher database for refresh.
        if (isTuneInPlaying()) {
            mIsTuneInSearched = true;
        }
        super.showSearchFragment(searchString, searchEvent, layout, searchTarget, searchPlace);
    }


    /**
     * 横断検索PopupWindowを閉じる
     */
    private void closeCrossServiceSearchWindow() {
        // Safe to call when no popup exists; the dismiss listener also clears the field.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }
    
    /**
     * 横断検索を行うためのメニューをPopupWindowで表示します。
     * ・メニューの一覧を作成する<br>
     * ・anchorの位置にメニューを表示
     * 
     * @param anchor メニューを表示する基準のView
     */
    private void showCrossServiceSearch(View anchor) {

        // Builds and shows the popup: fills the list, closes on a background tap or an outside
        // touch, and anchors under the button shifted right by the action bar height.
        View contentView = getLayoutInflater().inflate(R.layout.websearch_menu, null);
        ListView listview = (ListView)contentView.findViewById(R.id.list);

        CrossServiseSearchAdapter adapter = createCrossServiceAdapter();
        if (adapter != null) {
            listview.setAdapter(adapter);
        }
        
        // 背景エリアをTouchされたとき、PopupWindowを閉じる
        View v = contentView.findViewById(R.id.websearch_background);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeCrossServiceSearchWindow();
                }
            });
        }
        
        // WindowManager.LayoutParams.WRAP_CONTENT
        mPopupWindow = new PopupWindow(contentView);
        mPopupWindow.setAnimationStyle(R.style.WindowAnimation);
        mPopupWindow.setWidth(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable so touches outside reach the interceptor below, which
        // closes the popup.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);

        mPopupWindow.setIgnoreCheekPress();

        ColorDrawable color = new ColorDrawable();
        mPopupWindow.setBackgroundDrawable(color);

        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                switch (event.getAction()) {
                case MotionEvent.ACTION_OUTSIDE:
                    closeCrossServiceSearchWindow();
                    result = true;
                    break;
                }

                return result;
            }
        });

        // Clearing the field on any dismissal lets the playWeb button open a new popup on the next
        // tap.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPopupWindow = null;
            }
        });
        
        int softKeyHitMargin = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        mPopupWindow.showAsDropDown(anchor, softKeyHitMargin, 0);
    }
    
    
    /**
     * 横断検索METHOD<br>
     * ・横断検索一覧のメニュー情報を作成する<br>
     * 
     * @return 横断検索メニューのAdapter
     */
    private CrossServiseSearchAdapter createCrossServiceAdapter(){
        CrossServiseSearchAdapter adapter_cross = new CrossServiseSearchAdapter(mContext, R.layout.list_menu_text);
        
        // Checks whether the video app is installed; a lookup failure leaves the info null, which
        // makes the video entries fall back to web URLs.
        ApplicationInfo tmpappinfo = null;
        try {
            PackageManager pm = getPackageManager();
            tmpappinfo = pm.getApplicationInfo(getString(R.string.PACKAGENAME_YOUTUBE),
                    PackageManager.GET_META_DATA);
        } catch(Exception e) {
            tmpappinfo = null;
        }
        
        final ApplicationInfo applicationInfo = tmpappinfo;
        
        // Artistで検索
        adapter_cross.add(new MenuItem(R.string.MBAPID_SELAUNCHER_MENU2, new View.OnClickListener() {
            // Each menu handler does nothing in demo mode except close the popup.
            public void onClick(View view) {
                if (!mIsDemoMode) {
                    // The artist name is appended to the configured base URL as it is, with no
                    // encoding.
                    String baseUrl = getString(R.string.MBAPID_SELAUNCHER_URL1);
                    String url = baseUrl + CommonSoundInfo.getInstance().getArtistName();
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    Common.startActivity(mContext, intent);
                }
                closeCrossServiceSearchWindow();
            }
        }));

        // Web検索
        adapter_cross.add(new MenuItem(R.string.MBAPID_SELAUNCHER_MENU3, new View.OnClickListener() {
            public void onClick(View view) {
                if (!mIsDemoMode) {
                    // Web search for artist, track and a fixed keyword through the platform search
                    // intent.
                    Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                    // 検索キーワード
                    String keyword = CommonSoundInfo.getInstance().getArtistName()
                            + " " + CommonSoundInfo.getInstance().getTrackName()
                            + " " + getString(R.string.MBAPID_SELAUNCHER_KEYWORD1);

                    intent.putExtra(SearchManager.QUERY, keyword);
                    Common.startActivity(mContext, intent);
                }
                closeCrossServiceSearchWindow();
            }
        }));
        
        // イメージ検索
        adapter_cross.add(new MenuItem(R.string.MBAPID_SELAUNCHER_MENU5, new View.OnClickListener() {
            public void onClick(View view) {
                if (!mIsDemoMode) {
                    // Image search URL built from the album and artist of the playing track.
                    String url = Common.getImageSearchUrl(CommonSoundInfo.getInstance().getAudioInfo().getAlbumName(),
                            CommonSoundInfo.getInstance().getAudioInfo().getArtist());
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    Common.startActivity(mContext, intent);
               }
               closeCrossServiceSearchWindow();
            }
        }));

        // YouTube検索
        adapter_cross.add(new MenuItem(R.string.MBAPID_SELAUNCHER_MENU1, new View.OnClickListener() {
            public void onClick(View view) {
                if (!mIsDemoMode) {
                    String keyword = CommonSoundInfo.getInstance().getArtistName() + " "
                            + CommonSoundInfo.getInstance().getTrackName();
                
                    // The installed and enabled video app gets a search intent; without it a web
                    // URL is opened.
                    if (applicationInfo != null && applicationInfo.enabled) {
                        Intent intent = null;
                        // The keyword is a single space when both artist and track are empty; the
                        // app is then just launched with no query.
                        if (!keyword.equals(" ")) {
                            intent = new Intent(Intent.ACTION_SEARCH);
                            intent.setPackage(getString(R.string.PACKAGENAME_YOUTUBE));
                            intent.putExtra(SearchManager.QUERY, keyword); 
                        } else {
                            // 再生していない場合は、アプリを起動
                            PackageManager packageManager = mContext.getPackageManager();
                            intent = packageManager.getLaunchIntentForPackage(
                                    getString(R.string.PACKAGENAME_YOUTUBE));
                        }
                        Common.startActivity(mContext, intent);
                    } else {
                        // YouTubeアプリなし
                        String url = null;
                        // Phones use the mobile URL format and other devices the desktop one, each
                        // filled with the keyword.
                        if (Common.isSmartPhone(mContext)) {
                            // 携帯用
                            url = String.format(getString(R.string.MBAPID_SELAUNCHER_YOUTUBE_MOBILE_URL),
                                    keyword);
                        } else { 
                            // PC用
                            url = String.format(getString(R.string.MBAPID_SELAUNCHER_YOUTUBE_URL),
                                    keyword);
                        }
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        Common.startActivity(mContext, intent);
                    }
                }
                closeCrossServiceSearchWindow();
            }
        }));

        // キーワード付きでYouTube検索
        adapter_cross.add(new MenuItem(R.string.MBAPID_SELAUNCHER_MENU4, new View.OnClickListener() {
            public void onClick(View view) {
                if (!mIsDemoMode) {
                    // Same as the entry above but adds a fixed keyword and never falls back to
                    // launching the app without a query.
                    String keyword = CommonSoundInfo.getInstance().getArtistName() + " "
                            + CommonSoundInfo.getInstance().getTrackName() + " "
                            + getString(R.string.MBAPID_SELAUNCHER_KEYWORD2);
                    if (applicationInfo != null && applicationInfo.enabled) {
                        Intent intent = new Intent(Intent.ACTION_SEARCH);
                        intent.setPackage(getString(R.string.PACKAGENAME_YOUTUBE));
                        intent.putExtra(SearchManager.QUERY, keyword);
                        Common.startActivity(mContext, intent);
                    } else {
                        // YouTubeアプリなし
                        String url = null;
                        if (Common.isSmartPhone(mContext)) {
                            // 携帯用
                            url = String.format(getString(R.string.MBAPID_SELAUNCHER_YOUTUBE_MOBILE_URL),
                                    keyword);
                        } else { 
                            // PC用
                            url = String.format(getString(R.string.MBAPID_SELAUNCHER_YOUTUBE_URL),
                                    keyword);
                        }
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        Common.startActivity(mContext, intent);
                    }
                }
                closeCrossServiceSearchWindow();
            }
        }));

        return adapter_cross;
    }

    /**
     * 長押し中、前を繰り返し実行する。
     */
    private void execLongClickPrev() {
        // The flag is set before the loop thread starts so the loop runs at least once.
        mIsPlayLongClick = true;
        Runnable runVolume = new Runnable() {
        @Override
        public void run() {
            // One skip per second until the touch listener clears the flag. Example: released 3.5
            // s after the long press, this sends four skips, at 0, 1, 2 and 3 s.
            while (mIsPlayLongClick) {
                execPrev();
                try {
                    Thread.sleep(1000L);
                } catch(InterruptedException e) {

                }
            }
         }
        };

        Thread th = new Thread(runVolume);
        th.start();    
    }
    
    
    
    /**
     * 前を実行する。
     */
    private void execPrev() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // -1 asks the device to step back; each step runs on its own thread so a slow
                // reply does not delay the loop.
                int resCode = CommonControl.setPlaySpeed(mContext, -1);
                // Spotifyが非アクティブ
                if (resCode == 41046) {
                    showSpotifyInactiveDialog();
                } else if (isSpotifyPlaying() && resCode != 0) {
                    showSpotifyErrorDialog(resCode);
                }                
            }
        });

        thread.start();
    }
    
    /**
     * 長押し中、次を繰り返し実行する。
     */
    private void execLongClickNext() {
        
        mIsPlayLongClick = true;
        Runnable runVolume = new Runnable() {
        @Override
        public void run() {
            while (mIsPlayLongClick) {
                execNext();
                try {
                    Thread.sleep(1000L);
                } catch(InterruptedException e) {

                }
            }
         }
        };

        Thread th = new Thread(runVolume);
        th.start();    
    }

    /**
     * 次を実行する。
     */
    private void execNext() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Forward counterpart of execPrev, sending 1 to setPlaySpeed.
                int resCode = CommonControl.setPlaySpeed(mContext, 1);
                // Spotifyが非アクティブ
                if (resCode == 41046) {
                    showSpotifyInactiveDialog();
                } else if (isSpotifyPlaying() && resCode != 0) {
                    showSpotifyErrorDialog(resCode);
                }
            }
        });

        thread.start();
    }

	/**
	 * Toggles the play queue: on tablets it takes the jacket's place, on phones the main view's.
	 * Hiding removes both the queue and any add-to-playlist screen in one transaction, and the
	 * button image, the showing flag and the list selection are refreshed at the end.
	 */
	public void onClickPlayQueue() {
		PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance()
				.getAudioInfo();

		FragmentTransaction fr = null;
		int frameLayoutId = R.id.play_fragment;
		if (Common.isTablet(mContext)) {
			// The jacket being visible means the queue is closed, so this tap opens it.
			if (mJacketImage.getVisibility() == View.VISIBLE) {
				// jacket icon ==> Playlist
				mCurrentFragment = mPlayQueueFragment;
				fr = getSupportFragmentManager().beginTransaction();
				fr.replace(frameLayoutId, mPlayQueueFragment);
				// The back-stack name matches the PLAYQUEUE constant.
				fr.addToBackStack("PLAYQUEUE");

				mJacketImage.setVisibility(View.GONE);
				mJacketHeader.setVisibility(View.GONE);

				mPlayFragment.setVisibility(View.VISIBLE);
			} else {
				// Playlist ==> Jacket icon
				// Playlistを消す(Addto Playlist画面表示中の場合も含む)
				if (mCurrentFragment instanceof AddToPlaylistsFragment) {
					fr = getSupportFragmentManager().beginTransaction();
					fr.remove(mCurrentFragment);
				}

				// The queue is removed with the same transaction that removes the add-to-playlist
				// screen, so both disappear together.
				if (mPlayQueueFragment != null) {
					if (fr == null) {
						fr = getSupportFragmentManager().beginTransaction();
					}
					fr.remove(mPlayQueueFragment);
				}

				mCurrentFragment = null;
				mJacketImage.setVisibility(View.VISIBLE);
				mJacketHeader.setVisibility(View.VISIBLE);

				mPlayFragment.setVisibility(View.GONE);
			}

			// The SensMe title is restored after the queue closes, from the demo preferences in
			// demo mode.
			int sensMeID = audioInfo.getSensMeIndex();
			if (CommonPreference.getInstance().isDemoMode(mContext)) {
				sensMeID = CommonPreference.getInstance()
						.getDemoPlayingSensMeIndex(mContext);
			}
			setSensMeTitle(sensMeID);

		} else if (Common.isSmartPhone(mContext)) {
			// On phones the main view's visibility decides the direction; opening shows the queue
			// full-screen with its own title.
			if (mMainView.getVisibility() == View.VISIBLE) {
				mCurrentFragment = mPlayQueueFragment;
				fr = getSupportFragmentManager().beginTransaction();
				fr.replace(frameLayoutId, mPlayQueueFragment);
				fr.addToBackStack("PLAYQUEUE");
				mPlayFragment.setVisibility(View.VISIBLE);
				mMainView.setVisibility(View.GONE);
				mFragment.setVisibility(View.GONE);
				// タイトル変更
				mTitle.setText(getString(R.string.MBAPID_PLAYQUEUE_TITLE));

			} else {
				// Playlistを消す(Addto Playlist画面表示中の場合も含む)
				if (mCurrentFragment instanceof AddToPlaylistsFragment) {
					fr = getSupportFragmentManager().beginTransaction();
					fr.remove(mCurrentFragment);
				}

				if (mPlayQueueFragment != null) {
					if (fr == null) {
						fr = getSupportFragmentManager().beginTransaction();
					}
					fr.remove(mPlayQueueFragment);
				}
				mCurrentFragment = null;
				mPlayFragment.setVisibility(View.GONE);
				mMainView.setVisibility(View.VISIBLE);
				mFragment.setVisibility(View.GONE);
				
				int sensMeID = audioInfo.getSensMeIndex();
				if (CommonPreference.getInstance().isDemoMode(mContext)) {
					sensMeID = CommonPreference.getInstance()
							.getDemoPlayingSensMeIndex(mContext);
				}
				setSensMeTitle(sensMeID);
			}
		}

		// A transaction exists only when a fragment was added or removed.
		if (fr != null) {
			Common.setFragmentAnimation(fr);
			fr.commitAllowingStateLoss();
		}

		// The icon and showing flag follow the container's final visibility rather than the branch
		// taken.
		if (mPlayFragment.getVisibility() == View.VISIBLE) {
			mPlayPq.setImageResource(ImgID.PLAY_PQ_CLOSE);
			mIsPlayQueueShowing = true;
		} else {
			mPlayPq.setImageResource(ImgID.PLAY_PQ_OPEN);
			mIsPlayQueueShowing = false;
			setOptionMenuId(R.layout.playback_option_menu);
			setOptionMenuRadioId(R.layout.playback_option_menu_radio);
		}

		int index = 0;
		if (!mIsDemoMode) {
			index = audioInfo.getListIndex();
		}
		// In demo mode index 0 is selected.
		mPlayQueueFragment.changeListIndex(index);
	}

	/**
	 * Spotifyリストに画面を設定する
	 */
	public void onShowSpotifyList(boolean isShow) {

		// Shows or hides the Spotify list in the same container the play queue uses, then sets the
		// queue button image and showing flag from the container's visibility.
		FragmentTransaction fr = null;
		int frameLayoutId = R.id.play_fragment;
		if (Common.isTablet(mContext)) {
			if (isShow) {
				String breadCrumb = getString(R.string.MBAPID_SPOTIFY_TITLE1)
						+ " / " + getString(R.string.MBAPID_SPOTIFY_TITLE2);
				String title = getString(R.string.MBAPID_SPOTIFYPLAYING_TITLE1);
				// A new list fragment is created on each show; it replaces the container contents
				// without being added to the back stack.
				mSpotifyFragment = new SpotifyFragment(breadCrumb, title);		
				mCurrentFragment = mSpotifyFragment;
				fr = getSupportFragmentManager().beginTransaction();
				fr.replace(frameLayoutId, mCurrentFragment);

				mJacketImage.setVisibility(View.GONE);
				mPlayFragment.setVisibility(View.VISIBLE);
			} else {

				if (mCurrentFragment instanceof SpotifyFragment) {
					// Hiding pops the back stack and clears the fragment, but only when the
					// Spotify list is the current fragment.
					getSupportFragmentManager().popBackStack();
					if (mSpotifyFragment != null) {
						mSpotifyFragment.clear();	
						mSpotifyFragment = null;
					}	
				}
				
				mJacketImage.setVisibility(View.VISIBLE);
				mPlayFragment.setVisibility(View.GONE);
				mCurrentFragment = null;
			}

		} else if (Common.isSmartPhone(mContext)) {
			if (isShow) {
				mSpotifyFragment = new SpotifyFragment();
				mCurrentFragment = mSpotifyFragment;
				fr = getSupportFragmentManager().beginTransaction();
				fr.replace(frameLayoutId, mCurrentFragment);
				mPlayFragment.setVisibility(View.VISIBLE);
				mMainView.setVisibility(View.GONE);
				mFragment.setVisibility(View.GONE);
			} else {
				if (mCurrentFragment instanceof SpotifyFragment) {
					getSupportFragmentManager().popBackStack();
					if (mSpotifyFragment != null) {
						mSpotifyFragment.clear();
						mSpotifyFragment = null;
					}		
				}
				
				mPlayFragment.setVisibility(View.GONE);
				mMainView.setVisibility(View.VISIBLE);
				mFragment.setVisibility(View.GONE);
				mCurrentFragment = null;
			}
		}

		if (fr != null) {
			Common.setFragmentAnimation(fr);
			fr.commitAllowingStateLoss();
		}

		if (mPlayFragment.getVisibility() == View.VISIBLE) {
			mPlayPq.setImageResource(ImgID.PLAY_PQ_CLOSE);
			mIsPlayQueueShowing = true;
		} else {
			mPlayPq.setImageResource(ImgID.PLAY_PQ_OPEN);
			mIsPlayQueueShowing = false;
			setOptionMenuId(R.layout.playback_option_menu);
			setOptionMenuRadioId(R.layout.playback_option_menu_radio);
		}			
	}

	/** Previousを押した時に呼ばれる。 */
	private void onClickPrev() {
		// The connecting dialog is requested before the command so a slow track change shows it.
		setProgressDialog(true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The device call runs on a worker thread; 41046 opens the inactive dialog and
				// other failures show the Spotify error dialog only during Spotify playback.
				final int resCode = CommonControl.setPlayPreviousContent(mContext);
				if (resCode == 41046) {
					showSpotifyInactiveDialog();
				} else if (isSpotifyPlaying() && resCode != 0) {
					showSpotifyErrorDialog(resCode);
				}
			}
		}).start();
	}

	/** Nextを押した時に呼ばれる */
	private void onClickNext() {
		setProgressDialog(true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				final int resCode = CommonControl.setPlayNextContent(mContext);
				if (resCode == 41046) {
					showSpotifyInactiveDialog();
				} else if (isSpotifyPlaying() && resCode != 0) {
					showSpotifyErrorDialog(resCode);
				}
			}
		}).start();
	}

	/** Play or Pauseボタンを押した時に呼ばれる */
	private void onClickPlay(View view) {
		// Demo mode only flips the stored demo state between 101 and 103. Example: stored 101
		// becomes 103 and the play icon is shown.
		if (mIsDemoMode) {
			int res = ImgID.PLAY_PAUSE;
			if (CommonPreference.getInstance().getDemoPlayingState(mContext) == 101) {
				CommonPreference.getInstance().setDemoPlayingState(mContext,
						103);
				res = ImgID.PLAY_PLAY;
			} else {
				CommonPreference.getInstance().setDemoPlayingState(mContext,
						101);
			}
			mPlayButton.setImageResource(res);
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The icon is refreshed only when the device call reports success, and that
					// refresh is posted to the main thread.
					if (CommonControl.pausePlayingContent(mContext)) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								updatePlayPauseView();
							}
						});
					}
				}
			}).start();
		}
	}

	private void updatePlayPauseView() {
		// State 101 shows the pause icon and states 102 and 103 the play icon; other states leave
		// the icon as it is.
		switch (CommonSoundInfo.getInstance().getState()) {
		case 101:

			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mPlayButton.setImageResource(ImgID.PLAY_PAUSE);
				}
			});
			break;
		case 102:
		case 103:
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mPlayButton.setImageResource(ImgID.PLAY_PLAY);
				}
			});
			break;
		default:
			break;
		}

		// Button availability and the notification are refreshed together with the icon.
		updateDisAllowView();

		startNotification();
	}

	/**
	 * 各ボタンの有効制御
	 */
	@Override
	public void updateDisAllowView() {
		// Demo mode keeps every control enabled.
		if (!mIsDemoMode) {
			boolean isPlay = CommonSoundInfo.getInstance().getAudioInfo()
					.isPlayAvailable();
			boolean isPause = CommonSoundInfo.getInstance().getAudioInfo()
					.isPauseAvailable();
			int state = CommonSoundInfo.getInstance().getState();

			// With both play and pause allowed the button is enabled; with only one allowed it is
			// enabled only in the state where that action applies. Example: play allowed, pause
			// not, state 103 enables it, state 101 disables it.
			if (isPlay && isPause) {
				setEnableView(mPlayButton, true);
			} else if (isPlay && !isPause) {
				if (state == 103) {
					setEnableView(mPlayButton, true);
				} else {
					setEnableView(mPlayButton, false);
				}
			} else if (!isPlay && isPause) {
				if (state == 101) {
					setEnableView(mPlayButton, true);
				} else {
					setEnableView(mPlayButton, false);
				}
			} else if (!isPlay && !isPause) {

				setEnableView(mPlayButton, false);
			}

			boolean isSeek = CommonSoundInfo.getInstance().getAudioInfo()
					.isSeekAvailable();
			setEnableView(mPlaySeek, isSeek);

			boolean isPrev = CommonSoundInfo.getInstance().getAudioInfo()
					.isPrevAvailable();

			// Previous stays enabled when seeking is allowed even if previous itself is not.
			if (isPrev == false && isSeek == true) {
				setEnableView(mPrevButton, true);
			} else {
				setEnableView(mPrevButton, isPrev);
			}

			boolean isNext = CommonSoundInfo.getInstance().getAudioInfo()
					.isNextAvailable();
			setEnableView(mNextButton, isNext);

			boolean isShuffle = CommonSoundInfo.getInstance().getAudioInfo()
					.isShuffleAvailable();
			setEnableView(mShuffleButton, isShuffle);

			boolean isRepeatAll = CommonSoundInfo.getInstance().getAudioInfo()
					.isRepeatAllAvailable();
			boolean isRepeatTrack = CommonSoundInfo.getInstance()
					.getAudioInfo().isRepeatTrackAvailable();

			// Repeat is enabled when either repeat mode is available.
			if (isRepeatAll == false && isRepeatTrack == false) {
				setEnableView(mRepeatButton, false);
			} else {
				setEnableView(mRepeatButton, true);
			}

			super.updateDisAllowView();
		}
	}

	private void onClickShuffle(View view) {
		int setType = 0;
		// Shuffle cycles 0, 1, then a mode-specific value, then back to 0. Example: folder
		// playback goes 0, 1, 3, 0; other local playback 0, 1, 2, 0; Spotify 0, 1, 0.
		switch (mShuffleType) {
		case 0:
			setType = 1;
			break;
		case 1:
			String playbackType = "";
			String serviceName = "";
			if (mIsDemoMode) {
				playbackType = CommonPreference.getInstance().getDemoPlayingType(mContext);
			} else {
				PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
				playbackType = audioInfo.getPlaybackType();
				serviceName = audioInfo.getServiceName();
			}

			if ("folder".equals(playbackType)) {
				setType = 3;
			} else {
				if (serviceName.equals("spotify_connect")) {
					setType = 0;
				} else {
					setType = 2;
				}
			}
			break;
		case 2:
			setType = 0;
			break;
		case 3:
			setType = 0;
			break;
		default:
			break;
		}
		// Demo mode stores and draws the new mode at once; otherwise the device must accept it
		// first.
		if (mIsDemoMode) {
			mShuffleType = setType;
			CommonPreference.getInstance().setDemoPlayShuffle(this,
					mShuffleType);
			setShuffleButton(setType);
		} else {
			setShuffleType(setType);
		}
	}

	/**
	 * スレッドでフラグ設定を行う。
	 * 
	 * @param setType
	 */
	private void setShuffleType(final int setType) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				int resCode = CommonControl.setShuffleType(mContext, setType);
				// The icon changes only on success, so a refused request leaves the old mode
				// drawn.
				if (resCode == 0) {
					setShuffleButton(setType);
				} else if (resCode == 41046) {
					showSpotifyInactiveDialog();
				} else if (isSpotifyPlaying() && resCode != 0) {
					showSpotifyErrorDialog(resCode);
				}
			}
		}).start();
	}

	/**
	 * シャッフルのアイコンの表示を切り替える。
	 * 
	 * @param setType
	 */
	private void setShuffleButton(int setType) {
		// The stored mode is updated before the icon so later clicks cycle from the new value.
		mShuffleType = setType;
		int id = ImgID.PLAY_SHUF_OFF;
		switch (setType) {
		case 0:
			id = ImgID.PLAY_SHUF_OFF;
			break;
		case 1:
			// During Spotify playback mode 1 uses the plain on icon instead of the tracks icon.
			if (isSpotifyPlaying()) {
				id = ImgID.PLAY_SHUF_ON;
				break;
			}
			id = ImgID.PLAY_SHUF_TRACKS;
			break;
		case 2:
			id = ImgID.PLAY_SHUF_ALBUMS;
			break;
		case 3:
			id = ImgID.PLAY_SHUF_FOLDERS;
			break;
		// Unknown values keep the off icon.
		default:
			break;
		}
		if (mIsDemoMode) {
			CommonPreference.getInstance().setDemoPlayShuffle(mContext,
					mShuffleType);
		}
		final int imageId = id;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mShuffleButton.setImageResource(imageId);
			}
		});
	}

	/** お気に入りボタン押した時に呼ばれる */
	private void onClickFavorite(boolean isAudio) {
		// Old device firmware gets the update dialog instead of a favorite change.
		if (CommonControl.isNeedUpdateDeviceVersion(mContext)) {
			// 更新の必要あり
			NeedUpdateDialog dialog = new NeedUpdateDialog(mContext);
			dialog.show();
		} else {

			int type = 0;
			PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance()
					.getAudioInfo();
			// Rating 1 requests clearing (type 0) and -1, 0 or -2 request favorite (type 1); any
			// other rating sends type 0.
			switch (audioInfo.getRating()) {
			case 1: // お気に入り解除
				type = 0;

				break;
			case -1: // お気に入り登録
			case 0:
			case -2:
				type = 1;
				break;
			default:
				break;
			}

			setPlayFavoriteType(audioInfo, type, isAudio);
		}
	}

	/** お気に入り・お気に入り解除状態を設定する。 */
	private void setPlayFavoriteType(PlayingAudioInfo audioInfo, int type,
			boolean isAudio) {
		// 既に実行中の場合は生成しない
		if (mTask == null) {
			// The wait message shown during the task is the database-sync text, except for tunein
			// and spotify_connect, which get the general processing text.
			int id = R.string.MBAPID_DBSYNCING_MSG;
			if (audioInfo.getServiceName().equals("tunein") || audioInfo.getServiceName().equals("spotify_connect")) {
				id = R.string.MBAPID_PROCESSING_MSG;
			}

			mTask = new SetFavoriteTask(audioInfo, isAudio, id, type);
			mTask.execute((Void) null);
		}
	}

	/** お気に入り解除ボタンを押した時に呼ばれる */
	private void onClickUnfavorite() {
		if (CommonControl.isNeedUpdateDeviceVersion(mContext)) {
			// 更新の必要あり
			NeedUpdateDialog dialog = new NeedUpdateDialog(mContext);
			dialog.show();
		} else {
			int type = 0;
			PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance()
					.getAudioInfo();
			// Rating -1 requests clearing (type 0); 0, -2 and 1 request dislike (type -1). The
			// change is always sent as a track change.
			switch (audioInfo.getRating()) {
			case -1: // お気に入り解除
				type = 0;

				break;
			case 0:
			case -2:
			case 1:
				type = -1;
				break;
			default:
				break;
			}

			setPlayFavoriteType(audioInfo, type, true);
		}
	}

	/**
	 * お気に入りの状態を設定する
	 * 
	 * @param rating
	 *            現在の状態
	 */
	private void setRatingState(final int rating) {
		// Posted because rating changes come from device callbacks; radiko playback shows no
		// rating.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (!isRadikoPlaying()) {
					int favorite = ImgID.PLAY_FAVORITE_OFF;
					int unfavorite = ImgID.PLAY_UNFAVORITE_OFF;
					// Rating 1 lights the favorite icon and -1 the unfavorite icon; all other
					// values show both off.
					switch (rating) {
					case 1:
						favorite = ImgID.PLAY_FAVORITE_ON;
						break;
					case -1:
						unfavorite = ImgID.PLAY_UNFAVORITE_ON;
						break;
					default:
						break;
					}

					// Radio shows only the favorite icon, and the vTuner list is told so its rows
					// match; local playback redraws the queue so its rating marks change too.
					if (isRadio()) {
						// お気に入りが表示されているパターン
						mInternetRadioFavoriteButton.setImageResource(favorite);
						if (isVTunerPlaying() && mVTunerFragment != null) {
							mVTunerFragment.updateFavoriteStateAtRating(rating);
						}
					} else {
						mPlayFavoriteButton.setImageResource(favorite);
						mPlayUnfavoriteButton.setImageResource(unfavorite);
						// お気に入り変更によるリスト更新
						mPlayQueueFragment.notifyDataSetChanged();
					}

				}
			}
		});

	}

	/** リピートボタン押した時に呼ばれる */
	private void onClickRepeat(View view) {
		int setType = 0;
		// Spotify cycles only through the modes the device offers. Example: with track repeat
		// unavailable and all-repeat available, 0 goes to 2 and 2 back to 0. With neither offered
		// the click does nothing.
		if (isSpotifyPlaying()) {
			// Spotifiのみ
			switch (mRepeatType) {
				case 0:
					if (CommonSoundInfo.getInstance().getAudioInfo()
							.isRepeatTrackAvailable()) {
						setType = 1;
						break;
					} else if (CommonSoundInfo.getInstance().getAudioInfo()
							.isRepeatAllAvailable()) {
						setType = 2;
						break;
					} else {
						return;
					}
				case 1:
					if (CommonSoundInfo.getInstance().getAudioInfo()
							.isRepeatAllAvailable()) {
						setType = 2;
						break;
					} else {
						setType = 0;
						break;
					}
				case 2:
					setType = 0;
					break;
				default:
					break;
			}
		} else {
			// Spotify以外
			switch (mRepeatType) {
				// Other playback cycles 0, 1, 2, 0 without checking availability.
				case 0:
					setType = 1;
					break;
				case 1:
					setType = 2;
					break;
				case 2:
					setType = 0;
					break;
				default:
					break;
			}
		}

		if (mIsDemoMode) {
			mRepeatType = setType;
			CommonPreference.getInstance().setDemoPlayRepeat(this, mRepeatType);
			setRepeatButton(setType);
		} else {
			setRepeatType(setType);
		}
	}

	/**
	 * スレッドでフラグ設定を行う。
	 * 
	 * @param setType
	 */
	private void setRepeatType(final int setType) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// As with shuffle, the icon changes only when the device accepts the mode.
				final int resCode = CommonControl.setRepeatType(mContext, setType);
				if (resCode == 0) {
					setRepeatButton(setType);
				} else if (resCode == 41046) {
					showSpotifyInactiveDialog();
				} else if (isSpotifyPlaying() && resCode != 0) {
					showSpotifyErrorDialog(resCode);
				}
			}
		}).start();
	}

    private void setRepeatButton(int setType){
        mRepeatType = setType;
        int id;
        switch(mRepeatType){
        // Any value outside 1 and 2 draws the off icon.
        default:
        case 0:
            id = ImgID.PLAY_REP_OFF;
            break;
        case 1:
            id = ImgID.PLAY_REP_ONE;
            break;
        case 2:
            id = ImgID.PLAY_REP_ALL;
            break;
        }

        if( mIsDemoMode ){
            CommonPreference.getInstance().setDemoPlayShuffle(mContext, mShuffleType );
        }

        final int i1 = id;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mRepeatButton.setImageResource(i1);
            }
        });
    }

    private void setPlayingView(){
        // Fills both the local and radio views from the device state in one pass; it sets text
        // directly, so it must run on the main thread, as it does from initPlayerView and from the
        // post in notifyChangeID.
        CommonSoundInfo soundInfo = CommonSoundInfo.getInstance();
        PlayingAudioInfo audioInfo = soundInfo.getAudioInfo();

        mTrackTitle.setText(audioInfo.getTrackName());
        mArtistName.setText(audioInfo.getArtist());
        mAlbumName.setText(audioInfo.getAlbumName());

        // The radio station name shows the track name field.
        mInternetRadioStationName.setText(audioInfo.getTrackName());
        mInternetRadioProgramTitle.setText(audioInfo.getProgramTitle());
        mInternetRadioPerformer.setText(audioInfo.getPerformer());
        String timeDate = Common.getDateTime(audioInfo.getStartDateTime(), audioInfo.getDurationTime());
        mInternetRadioTime.setText(timeDate);
        mInternetRadioCodec.setText(audioInfo.getCodec());

        mFormat.setText(getPlayingTrackSpecification(audioInfo));
        // Spotify shows the playlist name where local playback shows the file name.
        if(isSpotifyPlaying()) {
            mFileName.setText(audioInfo.getPlaylistName());
        } else {
            mFileName.setText(audioInfo.getFileName());
        }
        if( ! CommonPreference.getInstance().isDemoMode(mContext)) {
            // While the queue is open the title belongs to the queue, so the SensMe title is not
            // written over it.
            if(!mIsPlayQueueShowing) {
                setSensMeTitle(audioInfo.getSensMeIndex());
            }
        }

        setDescription(audioInfo.getDesc());
        setStreamInfo(audioInfo.getStreamInfo());
        setBanner(audioInfo.getAdInfoArray());

        setNowTime(audioInfo.getPlayingTime(), audioInfo.getDurationTime());
        setPlaySeekBar(audioInfo.getPlayingTime(), audioInfo.getDurationTime());

        updateDisAllowView();

        // for radiko
        if(isRadikoPlaying()){
            // radiko shows program, performer and broadcast time with the banner and hides
            // favorite, codec and seek; the other services show the reverse.
            mRadikoCM1.setVisibility(View.VISIBLE);
            mInternetRadioFavoriteButton.setVisibility(View.GONE);
            mInternetRadioProgramTitle.setVisibility(View.VISIBLE);
            mInternetRadioPerformer.setVisibility(View.VISIBLE);
            mInternetRadioTime.setVisibility(View.VISIBLE);
            mInternetRadioCodec.setVisibility(View.GONE);
            mInternetRadioSeekErea.setVisibility(View.GONE);
        }else{
            mRadikoCM1.setVisibility(View.GONE);
            mInternetRadioFavoriteButton.setVisibility(View.VISIBLE);
            mInternetRadioProgramTitle.setVisibility(View.GONE);
            mInternetRadioPerformer.setVisibility(View.GONE);
            mInternetRadioTime.setVisibility(View.GONE);
            mInternetRadioCodec.setVisibility(View.VISIBLE);
            if(isTuneInPlaying()){
                int type = mPlaybackType;
                // With no requested kind, the kind reported by the device decides whether the
                // TuneIn seek area applies.
                if( mPlaybackType == 0 ){
                    type = getPlaybackType(audioInfo.getPlaybackType());
                }
                // seek area only for type 18 with a known duration
                if(type == 18){
                    if(0L < audioInfo.getDurationTime()){
                        mInternetRadioSeekErea.setVisibility(View.VISIBLE);
                    }else{
                        mInternetRadioSeekErea.setVisibility(View.GONE);
                    }
                }
            }else{
                mInternetRadioSeekErea.setVisibility(View.GONE);
            }
        }
        // Only the visible set of labels scrolls; the hidden set has its marquee stopped.
        marqueeControl(mTrackTitle, !isRadio());
        marqueeControl(mArtistName, !isRadio());
        marqueeControl(mAlbumName, !isRadio());
        marqueeControl(mFormat, !isRadio());
        marqueeControl(mFileName, !isRadio());
        marqueeControl(mInternetRadioStationName, isRadio());

        startNotification();
    }

    private void setPlayingInfoListener(final boolean isEdit){
        // Demo mode has no device, so no listener is registered.
        if( mIsDemoMode )
            return;

        CommonSoundInfo soundInfo = CommonSoundInfo.getInstance();
        soundInfo.setOnPlayingInfoListener(new CommonSoundInfo.OnPlayingInfoListener() {
            // Most callbacks below only post view work to mHandler, and every one but the
            // background colour change does nothing when an edit screen registered this listener.
            @Override
            public void notifyChangeState(int state) {
                if( ! isEdit ) {
                    // State 102 closes the screen unless an edit or delete flow is running; any
                    // other state ends the connecting dialog.
                    if (state == 102) {
                        if(isPlaybackFinish()) {
                            finish();
                        }
                    } else {
                        setProgressDialog(false);
                    }
                    updatePlayPauseView();
                }
            }
            @Override
            public void notifyChangeNowTime(long time) {
                if( ! isEdit ) {
                    setProgressDialog(false);
                    // Device time updates are dropped while the user drags and once right after a
                    // seek, so the bar does not jump back.
                    if(mIsTouchSeek){
                        return;
                    }
                    if(mIsChangeSeek){
                        mIsChangeSeek = false;
                        return;
                    }
                    setNowTime(time,CommonSoundInfo.getInstance().getAudioInfo().getDurationTime());
                    setPlaySeekBar(time,CommonSoundInfo.getInstance().getAudioInfo().getDurationTime());
                }
            }
            @Override
            public void notifyChangeID(int id) {
                if( ! isEdit ) {
                    setProgressDialog(false);
                    // A new track refreshes every view, cancels a queue drag in progress,
                    // refreshes the tablet radio list and any visible search results.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setPlayingView();
                            if(null != mPlayQueueFragment){
                                mPlayQueueFragment.cancelDrag();
                            }

                            if(Common.isTablet(mContext) && mCurrentFragment != null && isRadio()){
                                mCurrentFragment.notifyChanged();
                            }
                            if(mSearchVisibility == View.VISIBLE){
                                updateSearchFragment();
                            }
                            startNotification();
                        }
                    });
                }
            }
            @Override
            public void notifyChangeRatingType(int rating) {
                if( ! isEdit ) {
                    // Local ratings are also written into the matching queue rows so the queue
                    // redraw shows them.
                    if( !isRadio() ){
                        updateFavoriteStateAtRating(rating);
                    }
                    setRatingState(rating);
                }
            }

            public void updateFavoriteStateAtRating(int rating) {
                PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
                int trackId = audioInfo.getTrackId();
                int listCount = mLstJukeAudioArray.size();

                // Every row with the playing track id is updated, so a track queued more than once
                // changes in all places.
                for (int i = 0; i < listCount; i++) {
                    ListAreaAudio audio = mLstJukeAudioArray.get(i);
                    if (audio.getId() == trackId) {
                        audio.setRatingType(rating);
                    }
                }
            }

            @Override
            public void notifyChangeRepeatType(int repeat) {
                if( ! isEdit ) {
                    setRepeatButton(repeat);
                }
            }

            @Override
            public void notifyChangeShuffleType(int shuffle) {
                if( ! isEdit ) {
                    setShuffleButton(shuffle);
                }
            }
            @Override
            public void notifyChangeInputType(int input) {
            }
            @Override
            public void notifyChangeListID(int listID){
                if( ! isEdit ) {
                    // A new list id reloads the whole queue, as -1 requests full data.
                    setPlayQueueData(listID, -1);
                }
            }
            @Override
            public void notifyChangeListVersion(int listVer) {
                if( ! isEdit ) {
                    // A new list version requests only the changes since the stored version.
                    setPlayQueueData(CommonSoundInfo.getInstance().getAudioInfo().getPlayingListId(), listVer);
                }
            }
            @Override
            public void notifyChangeListIndex(int listIndex){
                if( ! isEdit ) {
                    mPlayQueueFragment.changeListIndex(listIndex);
                }
            }
            @Override
            public void notifyChangeTrackName(final String trackName){
                if( ! isEdit ) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The same name feeds the track title and the radio station name; only
                            // the one matching the playback kind scrolls.
                            marqueeControl(mTrackTitle, !isRadio());
                            mTrackTitle.setText(trackName);
                            marqueeControl(mInternetRadioStationName, isRadio());
                            mInternetRadioStationName.setText(trackName);
                            startNotification();
                        }
                    });
                }
            }

            @Override
            public void notifyChangeAlbumName(final String albumName) {
                if( ! isEdit ) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAlbumName.setText(albumName);
                            marqueeControl(mAlbumName, !isRadio());
                        }
                    });
                }
            }

            @Override
            public void notifyChangeFileName(final String fileName) {
                if( ! isEdit ) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // During Spotify or radio playback this field shows something else, so
                            // file name updates are ignored.
                            if (isSpotifyPlaying() || isRadio()) {
                                return;
                            }
                            mFileName.setText(fileName);
                            marqueeControl(mFileName, !isRadio());
                        }
                    });
                }
            }

            @Override
            public void notifyChangeArtist(final String artist) {
                if( ! isEdit ) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mArtistName.setText(artist);
                            marqueeControl(mArtistName, !isRadio());
                        }
                    });
                }
            }
            @Override
            public void notifyChangeCover(final Drawable cover) {
                if( ! isEdit ) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setCoverArt(cover);
                        }
                    });
                }
            }
            @Override
            public void notifyChangePlaybackType(final String playbackType) {
                if( ! isEdit ) {
                    mFromRadioJacket = false;
                    // The previous kind is kept so setPlayingAreaLayout can tell station-list and
                    // history moves apart.
                    mBeforePlaybackType = mPlaybackType;
                    mPlaybackType = getPlaybackType(playbackType);
                    boolean isFinishFragment = isRadio();
                    // Any playback other than SensMe, track or folder clears the pending search
                    // strings and closes an open search view.
                    if( !"sensMe".equals(playbackType)
                            && !"track".equals(playbackType)
                            && !"folder".equals(playbackType))isFinishFragment=true;
                    if(isFinishFragment){
                        Common.getInstance().setSearchStrForPlaybackAudio(null);
                        Common.getInstance().setSearchStrForPlaybackStation(null);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(isSearchViewVisible()){
                                    closeSearchView(0);
                                }
                            }
                        });
                    }

                    PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
                    // A different service invalidates the saved radio path, breadcrumb, title and
                    // search word.
                    if( !mRadioService.equals(audioInfo.getServiceName()) ){
                        mInternetRadioPath = "";
                        mRadioBreadCrumb = "";
                        mRadioTitle = "";
                        mSearchWord = "";
                    }
                    setPlayingAreaLayout(mPlaybackType);
                }
            }

            @Override
            public void notifyChangeCodec(final String codec) {
                if( ! isEdit ) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mInternetRadioCodec.setText(codec);
                        }
                    });
                }
            }

            @Override
            public void notifyChangeDesc(final String desc) {
                if( ! isEdit ) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setDescription(desc);
                        }
                    });
                }
            }

            @Override
            public void notifyChangeStreamInfo(final String streamInfo) {
                if( ! isEdit ) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setStreamInfo(streamInfo);
                        }
                    });
                }
            }

            @Override
            public void notifyChangeFormat(final String format) {
                if( ! isEdit ) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
                            mFormat.setText(getPlayingTrackSpecification(audioInfo));
                            mFormat.startSyncMarquee();
                        }
                    });
                }
            }

            @Override
            public void notifyChangeBackGroundColor() {
                // Runs even for edit screens, so the background colour follows the track in every
                // mode.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Common.setBackgroundColor(mBackground);
                    }
                });
            }

            @Override
            public void notifyChangeErrorType(final String errorType) {
                if( ! isEdit ) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Common.showStationPlayingError(mContext, errorType);
                        }
                    });
                }
            }
            @Override
            public void notifyChangeProgramTitle(final String programTitle) {
                if( ! isEdit ) {
                    // Program information counts as the first update of a station, so it ends the
                    // connecting dialog.
                    setProgressDialog(false);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mInternetRadioProgramTitle.setText(programTitle);
                        }
                    });
                }
            }

            @Override
            public void notifyChangePerformer(final String performer) {
                if( ! isEdit ) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mInternetRadioPerformer.setText(performer);
                        }
                    });
                }
            }

            @Override
            public void notifyChangeStartDateTime(final String startDateTime) {
                if( ! isEdit ) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The duration is read when the post runs, so the shown broadcast time
                            // pairs the new start time with the latest duration.
                            long duration = CommonSoundInfo.getInstance().getDurationTime();
                            String time = Common.getDateTime(startDateTime, duration);
                            mInternetRadioTime.setText(time);
                        }
                    });
                }
            }

            @Override
            public void notifyChangeAdInfo(final ArrayList<AdInfo> adInfoArray) {
                if( ! isEdit )
                {
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setBanner(adInfoArray);
                            // An open advertisement dialog is refreshed with every ad except the
                            // first, which the banner shows.
                            if( ( mAdvertisementDialog !=  null )
                                    && ( mAdvertisementDialog.getDialog() != null )
                                    && ( mAdvertisementDialog.getDialog().isShowing()) )
                            {
                                mAdvertisementDialog.update(getSubAdInfoList(adInfoArray));
                            }

                        }
                    });

                }
            }

            @Override
            public void notifyChangeStopType() {
                if( ! isEdit ){
                    if (null == mInternetRadioSeek) return;
                    // When playback stops the radio progress bar is filled to its maximum.
                    mInternetRadioSeek.setProgress((int) mSeekMax);
                }
            }

            @Override
            public void notifyChangePlaylistName(final String playlistName) {
                if( ! isEdit ){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mFileName.setText(playlistName);
                        }
                    });
                }
            }

            @Override
            public void notifyChangePlaylistId(final String playlistId) {
                if( ! isEdit ) {
                    if(mCurrentFragment instanceof SpotifyFragment){
                        ((SpotifyFragment)mCurrentFragment).notifyChanged();
                    }
                }
            }

            @Override
            public void notifyChangeSensMeIndex(final int sensMeIndex) {
                if( ! isEdit ){
                    // The queue title is kept while the queue is open.
                    if(!mIsPlayQueueShowing) {
                        setSensMeTitle(sensMeIndex);
                    }
                }
            }

            @Override
            public void notifyChangeDisAllowInfo() {
                if( ! isEdit )
                {
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            updateDisAllowView();
                        }
                    });
                }
            }
        });
    }

    private void setSensMeTitle(final int sensMeIndex) {
        String str;
        // Indexes outside SensMeIds.SENSME_STR_IDS give an empty title; the first column of the
        // chosen row holds the name resource.
        if (sensMeIndex >= 0 && sensMeIndex < SensMeIds.SENSME_STR_IDS.length) {
            str = getString(SensMeIds.SENSME_STR_IDS[sensMeIndex][0]);
        } else {
            str = "";
        }
        final String sensMeTitle = str;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mTitle.setText(sensMeTitle);
            }
        });
    }

    private void setPlayQueueDemoData() {
        // Demo queue is 15 rows with ids 101 to 115, filled from the demo data by
        // ListAreaDao.selectAudio.
        mLstJukeAudioArray.clear();
        // Demo data
        for (int i = 0; i < 15; i++) {
                ListAreaAudio listAreaAudio = new ListAreaAudio();
                listAreaAudio.setId(i + 101);
                ListAreaDao.selectAudio(listAreaAudio);
                mLstJukeAudioArray.add(listAreaAudio);
        }
        mPlayQueueFragment.update(mLstJukeAudioArray);
    }

    private void setPlayQueueData(final int listId, final int listVer) {
        // Radio and demo playback have no device queue to load.
        if (mIsDemoMode || isRadio()) {
            // Nothing to do
            return;
        }
        // An unfinished earlier load is cancelled so only the newest request updates the queue.
        if (mSetPlayQueueDataTask != null) {
            if (mSetPlayQueueDataTask.getStatus() != AsyncTask.Status.FINISHED) {
                mSetPlayQueueDataTask.cancel(true);
            }
        }
        mSetPlayQueueDataTask = new SetPlayQueueDataTask(listId, listVer);
        mSetPlayQueueDataTask.execute((Void) null);
    }

    /**
     * 
     * @param data      Updated Data
     * @param callBack  callBack AsyncTask
     * @return          Updated play queue, or null if the data could not be applied
     */
    private ArrayList<ListAreaAudio> getJukeAudioList(String data, SetPlayQueueDataTask callBack) {
        // Applies the change list returned by the device to a copy of the current queue and
        // returns the copy, or null when the data does not have the expected shape.
        if (mIsDemoMode || isRadio()) {
            return null;
        }

        DevLog.writeStartLog();

        // Characters are separated by a "&". (= ListVer & Command & Id & Position)
        String[] db = data.split("&");
        // Exactly four fields are required. Example: "listVer=5&command=0,1&id=12,0&position=0,3"
        // stores version 5, inserts track 12 at index 0, then removes index 3 of the updated list.
        if (4 != db.length) {
            return null;
        }

        String[] listVer = db[0].split("=");
        String[] command = db[1].split("=");
        String[] idList = db[2].split("=");
        String[] position = db[3].split("=");

        // The version is stored before the command lists are checked, so it changes even when null
        // is returned below.
        CommonSoundInfo.getInstance().setNowPlayingListVer(Integer.valueOf(listVer[1]));

        String[] updatedCommand     = command[1].split(",");
        String[] updatedPosition    = position[1].split(",");
        String[] updatedIdList      = idList[1].split(",");

        ListAreaAudio updateAudio = new ListAreaAudio();

        int commandListSize = updatedCommand.length;
        // The command, id and position lists must have equal lengths because they are read by the
        // same index.
        if ((commandListSize != updatedIdList.length) || 
            (commandListSize != updatedPosition.length)) {
            return null;
        }

        ArrayList<ListAreaAudio> updateList = new ArrayList<ListAreaAudio>();
        // Working on a copy keeps mLstJukeAudioArray unchanged until onPostExecute swaps in the
        // result on the main thread.
        updateList.addAll(mLstJukeAudioArray);

        for (int i = 0; i < commandListSize; i++) {
            switch (Integer.valueOf(updatedCommand[i])) {
            case 0: // Add
                // One holder is reused for every lookup and a new ListAreaAudio built from it is
                // inserted, so the holder itself never enters the list.
                updateAudio.setId(Integer.valueOf(updatedIdList[i]));
                ListAreaDao.selectAudio(updateAudio);
                updateList.add(Integer.valueOf(updatedPosition[i]).intValue(),
                               new ListAreaAudio(updateAudio));
                break;
            case 1: // Delete
                // Positions refer to the list as already changed by the earlier commands in this
                // batch.
                updateList.remove(Integer.valueOf(updatedPosition[i]).intValue());
                break;
            case 2: // Clear
                updateList.clear();
                break;
            default:
                break;
            }

            // Checked after each command so a cancelled task stops early; the partly updated copy
            // is still returned, but a cancelled task never reaches onPostExecute.
            if ((callBack != null) && callBack.isCancelled()) {
                // Task was canceled. Stop applying the remaining commands.
                break;
            }
        }

        DevLog.writeEndLog();

        return updateList;
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: close the search view, close the screen from a phone queue or
        // Spotify list, let the current fragment consume it, reopen a pending audio or station
        // search, and finally close the screen.
        if (this.isSearchViewVisible()) {
            closeSearchView(0);
        } else {
            if (mCurrentFragment != null) {
                // On phones the queue and Spotify list fill the screen, so back closes the
                // activity instead of returning to the player.
                if (Common.isSmartPhone(mContext) && 
                        (mCurrentFragment instanceof PlayQueueFragment || mCurrentFragment instanceof SpotifyFragment)) {
                    finish();
                    return;
                }
                
                if (mCurrentFragment instanceof FunctionFragment) {
                    // A fragment returning true has handled back itself, such as stepping up
                    // inside its own list.
                    if (mCurrentFragment.onBackPressed()) {
                        return;
                    }
                }
            }
            String searchStr = Common.getInstance().getSearchStrForPlaybackAudio();
            if ((searchStr != null) && !searchStr.isEmpty()) {
                this.showSearchFragment(searchStr, 1);
                Common.getInstance().setSearchStrForPlaybackAudio(null);
            }else {
                searchStr = Common.getInstance().getSearchStrForPlaybackStation();
                if ((searchStr != null) && !searchStr.isEmpty()) {
                    this.showSearchFragment(searchStr, 1);
                    Common.getInstance().setSearchStrForPlaybackStation(null);
                } else {
                    // Close Search button
                    mSearchVisibility = View.GONE;
                    this.finish();
                }
            }
        }
    }
    
    /**
     * Fills the player from the DemoDao row for the given track instead of the device: names,
     * duration, jacket, background colour, favorite and play icons, and the stored shuffle and
     * repeat modes.
     */
    public void setPlayViewForDemo(int audioId, boolean isNeedUpdateQueue) {
        DemoDao dao = new DemoDao();
        DemoDao.ListAreaDemo demo = dao.selectDemoInfo(mContext, audioId);
        int totalTime = demo.getDuration();

        mTrackTitle.setText(demo.getName());
        mTrackTitle.startSyncMarquee();

        mArtistName.setText(demo.getArtistName());
        mArtistName.startSyncMarquee();

        mAlbumName.setText(demo.getAlbumName());
        mAlbumName.startSyncMarquee();
        mFormat.setText(demo.getCodec());
        mFormat.startSyncMarquee();
        mFileName.setText(demo.getFileName());
        mFileName.startSyncMarquee();
        mTotalTime.setText(" / " + Common.getTimeForDisp(totalTime));
        // Kept for the seek preview, because demo mode has no device duration to read.
        mDemoTotalTime = totalTime;
        mNowTime.setText("00:00");
        // same max and progress
        mPlaySeek.setMax(totalTime);
        // Max is the demo duration and progress starts at 0, matching the "00:00" label.
        mPlaySeek.setProgress(0);

        int positionBitmap = DemoModeContent.getInstance().getDemoAlbumJacket(audioId);
        Common.setImageBitmap(mContext, mJacketImage, positionBitmap);
        mBackground.setBackgroundColor(DemoModeContent.getInstance().getColorPicked(audioId));

        if (demo.getRatingType() == 1) {
            mPlayFavoriteButton.setImageResource(ImgID.PLAY_FAVORITE_ON);
        } else {
            mPlayFavoriteButton.setImageResource(ImgID.PLAY_FAVORITE_OFF);
        }
        mPlayUnfavoriteButton.setImageResource(ImgID.PLAY_UNFAVORITE_OFF);
        // The play icon follows the stored demo state: 101 shows pause, anything else shows play.
        int playStatus = CommonPreference.getInstance().getDemoPlayingState(mContext);
        if (playStatus == 101) {
            mPlayButton.setImageResource(ImgID.PLAY_PAUSE);
        } else {
            mPlayButton.setImageResource(ImgID.PLAY_PLAY);
        }

        int shuffle = CommonPreference.getInstance().getDemoPlayShuffle(mContext);
        setShuffleButton(shuffle);

        int repeat = CommonPreference.getInstance().getDemoPlayRepeat(mContext);
        setRepeatButton(repeat);

        LinearLayout connectionDevice = (LinearLayout) findViewById(R.id.connectionDevice);
        // The connection icons and the shuffle fixes below run only when the layout has a
        // connection device view.
        if (connectionDevice != null) {
            View connectionIcon = connectionDevice.findViewById(R.id.deviceState);
            connectionIcon.setVisibility(View.INVISIBLE);

            if (CommonPreference.getInstance().getLayoutMode(mContext) == 1) {
                View icon = connectionDevice.findViewById(R.id.deviceProcessing);
                icon.setVisibility(View.INVISIBLE);
            } else {
                View icon = connectionDevice.findViewById(R.id.deviceProcessing);
                icon.setVisibility(View.GONE);
            }

            String playingType = CommonPreference.getInstance().getDemoPlayingType(mContext);
            if (mShuffleButton != null) {
                if ("sensMe".equals(playingType)) {
                    // sensMe
                } else {
                    mShuffleButton.setVisibility(View.VISIBLE);
                }
            }
            if (mRepeatButton != null) {
                if ("sensMe".equals(playingType)) {
                    // sensMe
                } else {
                    mRepeatButton.setVisibility(View.VISIBLE);
                }
            }
            // Folder shuffle makes no sense for track playback and album shuffle none for folder
            // playback, so the mode is swapped. Example: mode 3 with "track" becomes 2 and is
            // saved.
            if ((3 == mShuffleType)
                    && "track".equals(playingType)) {
                mShuffleType = 2;
                CommonPreference.getInstance().setDemoPlayShuffle(mContext, mShuffleType);
                setShuffleButton(mShuffleType);
            } else if ((2 == mShuffleType)
                    && "folder".equals(playingType)) {
                mShuffleType = 3;
                CommonPreference.getInstance().setDemoPlayShuffle(mContext, mShuffleType);
                setShuffleButton(mShuffleType);
            }

            if ((isNeedUpdateQueue) && (mPlayQueueFragment != null)) {
                mPlayQueueFragment.update(mLstJukeAudioArray);
            }
        }
    }

    private int getPlaybackType(String type) {
        // Maps the device's text type to the numbers used throughout this class; unknown or null
        // text gives -1. Example: "download" gives 18, "stationHistory" gives 8.
        int playbackType = -1;
        if ("station".equals(type)) {
            playbackType = 7;
        } else if ("download".equals(type)) {
            playbackType = 18;
        } else if ("inactive".equals(type)) {
            playbackType = 19;
        } else if ("stationHistory".equals(type)) {
            playbackType = 8;
        } else if ("stationFavorite".equals(type)) {
            playbackType = 9;
        } else if ("sensMe".equals(type)) {
            playbackType = 2;
        } else if ("track".equals(type)) {
            playbackType = 1;
        } else if ("folder".equals(type)) {
            playbackType = 12;
        }
        return playbackType;
    }

    @Override
    public void setCurrentFragment(FunctionFragment fragment) {
        mCurrentFragment =  fragment;
    }

    @Override
    public void setCurrentFragmentWithReload(FunctionFragment fragment) {
        mCurrentFragment =  fragment;

        // Also reloads when the codec filter changed while the fragment was away.
        reloadIfCodecUpdated();
    }

    public void setAddPlayListShowing(boolean isShow) {
        mIsAddPlayListShowing = isShow;
    }

    public void setActionBar() {
        // The home icon finishes with a result that carries the back-to-launcher action, so the
        // caller can return to its home screen.
        View homeIcon = (View) this.findViewById(R.id.homeIcon);
        if (homeIcon != null) {
            homeIcon.setVisibility(View.VISIBLE);
            homeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction("action_back_to_launcher");
                    intent.putExtra("key_push_home_button", true);

                    setResult(RESULT_OK, intent);

                    finish();
                }
            });
        }
        // Applies the current database status to the action bar.
        setDatabaseDismiss(CommonSoundInfo.getInstance().getDBStatus());
    }

    /**
     * @return the mIsUpdatingPlayQueueData
     */
    public boolean isUpdatingPlayQueueData() {
        return mIsUpdatingPlayQueueData;
    }

    @Override
    protected void notifyChangeUpdateDB() {
        LauncherActivity.setDbUpdate(true);
    }

    @Override
    public void setSearchVisibility(boolean visible) {
        // Passes no fragment to the two-argument form.
        this.setSearchVisibility(visible, null);
    }

    @Override
    public void setSearchVisibility(boolean visible, FunctionFragment fragment) {
        if (visible) {
            mSearchVisibility = View.VISIBLE;
        } else {
            mSearchVisibility = View.GONE;
            // On phones the queue areas are shown again after the search closes; the post lets the
            // closing sequence finish first.
            if (Common.isSmartPhone(mContext)) {
                // To switch to after the completion of the open sequence, and forced visible.
                mHandler.post(new Runnable() {
                    public void run() {
                        View pqArea = PlaybackActivity.this.findViewById(R.id.pqArea);
                        pqArea.setVisibility(View.VISIBLE);

                        View vtunerPqArea = PlaybackActivity.this.findViewById(R.id.vtunerPqArea);
                        vtunerPqArea.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
        // The player view is shown exactly when the search is hidden.
        setViewVisibility((!visible) ? true : false);
    }

    @Override
    public void setDefaultSearchText(SearchView sv) {
        if (sv != null) {
            // The search box hint and the stored radio service name follow the playing service,
            // and input is limited to 64 characters.
            if (isVTunerPlaying()) {
                CommonPreference.getInstance().setRadioServiceName(mContext, "vTuner");
                sv.setQueryHint(getString(R.string.MBAPID_STNSEARCH_TEXTBOX));

            } else if (isTuneInPlaying()) {
                CommonPreference.getInstance().setRadioServiceName(mContext, "tunein");
                sv.setQueryHint(getString(R.string.MBAPID_STNSEARCH_TEXTBOX2));

            } else {
                sv.setQueryHint(getString(R.string.MBAPID_DBSEARCH_TEXTBOX));
            }

            this.setLengthFilterForSearchBox(sv, 64);
        }
    }

    @Override
    public boolean isRadioSearch() {
        // Radio search is used whenever radio is playing.
        return isRadio();
    }

    @Override
    public void showSettingConnection() {
        // Sets the flag that asks for the connection settings to be shown, then closes this
        // screen.
        Common.getInstance().setShowConnection(true);

        finish();
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    private void setDescription(String description) {
        // radiko always hides the description and shows the separator.
        if (this.isRadikoPlaying()) {
            mInternetRadioSeparate.setVisibility(View.VISIBLE);
            mInternetRadioDescription.setVisibility(View.GONE);
        } else if ((description == null) || description.isEmpty()) {
            // An empty or null description hides both the separator and the text.
            mInternetRadioSeparate.setVisibility(View.GONE);
            mInternetRadioDescription.setVisibility(View.GONE);
            mInternetRadioDescription.setText("");
        } else {
            mInternetRadioSeparate.setVisibility(View.VISIBLE);
            mInternetRadioDescription.setVisibility(View.VISIBLE);
            mInternetRadioDescription.setText(description);
        }
    }

    private void setStreamInfo(String streamInfo) {
        // Empty stream info hides both stream views; otherwise only the view for the current
        // service is shown.
        if ((streamInfo == null) || streamInfo.isEmpty()) {
            mInternetRadioStreamInfo.setVisibility(View.GONE);
            mInternetRadioStreamInfo.setText("");

            mTuneInStreamInfo.setVisibility(View.GONE);
            mTuneInStreamInfo.setText("");

        } else {
            // Long stream info is cut and followed by an ellipsis
            int substringLength = 512;
            // Longer text is cut with an ellipsis. Example: 600 characters become the first 512
            // followed by the ELLIPSIS string.
            if (substringLength < streamInfo.length()) {
                streamInfo = streamInfo.substring(0, substringLength) + getString(R.string.ELLIPSIS);
            }

            if (this.isTuneInPlaying()) {
                mInternetRadioStreamInfo.setVisibility(View.GONE);

                mTuneInStreamInfo.setVisibility(View.VISIBLE);
                mTuneInStreamInfo.setText(streamInfo);
            } else {
                mTuneInStreamInfo.setVisibility(View.GONE);

                mInternetRadioStreamInfo.setVisibility(View.VISIBLE);
                mInternetRadioStreamInfo.setText(streamInfo);
            }
        }
    }

    private void setCoverArt(Drawable drawableCoverArt) {
        Drawable drawable = drawableCoverArt;
        // With no cover from the device a fallback is used: the TuneIn logo, the vTuner logo for
        // other radio, or the default cover art.
        if (drawableCoverArt == null) {
            if (this.isTuneInPlaying()) {
                drawable = getResources().getDrawable(ImgID.PLAY_TUNEIN_LOGO);

            } else if (isRadio()) {
                drawable = getResources().getDrawable(ImgID.VTUNER_LOGO);
            } else {
                drawable = getResources().getDrawable(ImgID.PLAY_COVERART_NOW);
            }
        }
        ImageView albumCover = mJacketImage;
        // Radio playback draws the cover in the radio area; the background image behind it is
        // shown only for radiko.
        if (this.isRadio()) {
            albumCover = mInternetRadioJacketImage;

            if (this.isRadikoPlaying()) {
                mInternetRadioJacketImageBg.setVisibility(View.VISIBLE);
            } else {
                mInternetRadioJacketImageBg.setVisibility(View.GONE);
            }
        }

        // Demo mode leaves the jacket to setPlayViewForDemo.
        if (!mIsDemoMode) {
            Common.setCoverArt(mContext, albumCover, drawable);
        }

        // A switch to Spotify closes search, add-to-playlist and queue screens; a switch away from
        // Spotify closes the Spotify list.
        if (isSpotifyPlaying()) {
            if (mCurrentFragment instanceof MusicSearchFragment) {
                ((MusicSearchFragment) mCurrentFragment).onBackPressed();
            }
            if (mCurrentFragment instanceof StationSearchFragment) {
                ((StationSearchFragment) mCurrentFragment).onBackPressed();
            }
            if (mCurrentFragment instanceof AddToPlaylistsFragment) {
                ((AddToPlaylistsFragment) mCurrentFragment).onBackPressed();
            }
            if (mCurrentFragment instanceof PlayQueueFragment) {
                this.onClickPlayQueue();
            }
            if (!mIsPlayQueueShowing && Common.isTablet(mContext)) {
                mServiceLogo.setVisibility(View.VISIBLE);
            }
            setSearchButton(false);
        } else {
            if (mCurrentFragment instanceof SpotifyFragment) {
                onShowSpotifyList(false);
            }
        }

        // Shuffle and repeat icons are redrawn from the device on every cover change, since the
        // service may have changed with it.
        if (!mIsDemoMode) {
            setShuffleButton(CommonSoundInfo.getInstance().getAudioInfo().getShuffle());
            setRepeatButton(CommonSoundInfo.getInstance().getAudioInfo().getRepeat());
        }
        this.startNotification();
    }

    private void setBanner(ArrayList<AdInfo> list) {
        // Only the first ad becomes the banner; a null or empty list leaves the banner as it was.
        if ((list != null) && (0 < list.size())) {
            final AdInfo adInfo = list.get(0);
            String imageUrl = adInfo.getIconUrl();

            RadikoCmCache radikoCmCache = RadikoCmCache.getInstance();
            Bitmap bitmap = radikoCmCache.getCmLogo(imageUrl);

            FrameLayout fl = (FrameLayout) mRadikoCM1.getParent();
            ProgressBar pg = (ProgressBar) fl.findViewById(R.id.progressRescan);
            pg.setVisibility(View.VISIBLE);
            // A cached logo is shown at once; otherwise RadikoCmTask loads it into the banner
            // while the spinner shows, and a rejected task leaves the spinner as is.
            if (bitmap == null) {
                try {
                    RadikoCmTask convertTask = new RadikoCmTask(mContext, mRadikoCM1, imageUrl, pg);
                    convertTask.execute((Void) null);
                } catch (RejectedExecutionException e) {
                    // nothing
                }
            } else {
                mRadikoCM1.setImageBitmap(bitmap);
                pg.setVisibility(View.GONE);
            }
            // The link is stored even while the image loads, so mBannerListener can open it at
            // once.
            mRadikoCM1.setTag(adInfo.getLinkUrl());
        }

    }
    
    /**
     * Null-tolerant helper that starts or stops a marquee.
     */
    private void marqueeControl(MarqueeView view, boolean isMarquee) {
        if (view != null) {
            if (isMarquee) {
                view.startSyncMarquee();
            } else {
                view.clearMarquee();
            }
        }
    }
    
    /**
     * Null-tolerant helper that uses GONE rather than INVISIBLE, so hidden views take no space.
     */
    private void visibilityControl(View view, boolean isVisible) {
        if (view != null) {
            if (isVisible) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showAdvertisement() {
        ArrayList<AdInfo> adInfoList = CommonSoundInfo.getInstance().getAudioInfo().getAdInfoArray();
        // The dialog opens only with three or more ads and lists all but the first. Example: 3 ads
        // give a dialog of 2.
        if (adInfoList != null && 2 < adInfoList.size()) {
            adInfoList = this.getSubAdInfoList(adInfoList);
            mAdvertisementDialog = new AdvertisementDialogFragment(mContext, mHandler, adInfoList, mBannerListener);
            mAdvertisementDialog.show(this.getSupportFragmentManager(), AdvertisementDialogFragment.class.getSimpleName());
        }
    }

    private ArrayList<AdInfo> getSubAdInfoList(ArrayList<AdInfo> adInfoList) {
        ArrayList<AdInfo> subList = new ArrayList<AdInfo>();
        if ((adInfoList != null) && (2 <= adInfoList.size())) {
            // Copies every ad after index 0; fewer than two ads give an empty list.
            for (int i = 1, size = adInfoList.size(); i < size; i++) {
                subList.add(adInfoList.get(i));
            }
        }
        return subList;
    }

    @Override
    public void showChooseStream() {
        // Loads the other streams of the playing station on a WaitTask and shows the choice dialog
        // when the load succeeds.
        PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
        GetStreamInfoTask task = new GetStreamInfoTask(audioInfo.getServiceName(),
                audioInfo.getStationId(), audioInfo.getPlaybackType(), audioInfo.getContentId());
        task.execute(new Void[]{null});
    }

    @Override
    public void setPresetSpotify(boolean favoriteStatus) {
        // Adding sends a non-track favorite of type 1; removing goes through onClickUnfavorite,
        // which sends a track change.
        if(favoriteStatus){
            PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
            setPlayFavoriteType(audioInfo, 1, false);
        }else{
            onClickUnfavorite();
        }
    }

    private boolean isSelectToHistory() {
        // True only for a move from kind 7 to kind 8, which getPlaybackType assigns to "station"
        // and "stationHistory".
        return mBeforePlaybackType == 7 && mPlaybackType == 8;
    }

    private boolean isHistoryToSelect() {
        return mBeforePlaybackType == 8 && mPlaybackType == 7;
    }

    public int getSearchVisibility() {
        return mSearchVisibility;
    }

    @Override
    public FunctionFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    public void hidePlayqueue() {
        // Posted so it can be called from any thread; it closes the queue and any add-to-playlist
        // screen and always resets the queue button and showing flag.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction fr = null;
                if(Common.isTablet(mContext)){
                    // On tablets a hidden jacket means an overlay is open.
                    if(mJacketImage.getVisibility() != View.VISIBLE) {
                        if(mCurrentFragment instanceof AddToPlaylistsFragment){
                            fr = getSupportFragmentManager().beginTransaction();
                            fr.remove(mCurrentFragment);
                        }
                        if(mPlayQueueFragment != null) {
                            fr = getSupportFragmentManager().beginTransaction();
                            fr.remove(mPlayQueueFragment);
                        }
                        mJacketImage.setVisibility(View.VISIBLE);
                        mPlayFragment.setVisibility(View.GONE);
                        mCurrentFragment = null;
                    }
                }else if(Common.isSmartPhone(mContext)){
                    // On phones a hidden main view means an overlay is open; the title is cleared
                    // with it.
                    if(mMainView.getVisibility() != View.VISIBLE) {
                        if(mCurrentFragment instanceof AddToPlaylistsFragment){
                            fr = getSupportFragmentManager().beginTransaction();
                            fr.remove(mCurrentFragment);
                        }
                        if(mPlayQueueFragment != null) {
                            if (fr == null) {
                                fr = getSupportFragmentManager().beginTransaction();
                            }
                            fr.remove(mPlayQueueFragment);
                        }
                        mCurrentFragment = null;
                        mPlayFragment.setVisibility(View.GONE);
                        mMainView.setVisibility(View.VISIBLE);
                        mFragment.setVisibility(View.GONE);
                        mTitle.setText("");
                    }
                }
                mPlayPq.setImageResource(ImgID.PLAY_PQ_OPEN);
                mIsPlayQueueShowing = false;
                if(fr != null){
                    Common.setFragmentAnimation(fr);
                    fr.commitAllowingStateLoss();
                }
            }
        });
    }

    public void setFragmentPadding(int padding) {
        if(mFragment != null){
            // Horizontal padding comes from the caller, top from the phone padding dimension,
            // bottom is always 0.
            int top = getResources().getDimensionPixelSize(R.dimen.playback_phone_padding_top);
            mFragment.setPadding(padding, top, padding, 0);
        }
    }

    @Override
    public void onPreDeleteContent() {
        super.onPreDeleteContent();
        // Deletion must not be cut short by the screen closing on a stop or power event.
        mIsPlaybackFinish = false;
    }

    @Override
    public void onFinishDeleteContent(int httpResult, int updateDbResult) {
        super.onFinishDeleteContent(httpResult, updateDbResult);
        mIsPlaybackFinish = true;
        int status = CommonSoundInfo.getInstance().getPowerStatus();
        // After deletion the screen closes if the power status is 0 or -3 and below, or if the
        // device reports state 102.
        if( status <= -3 || status == 0) {
            finish();
        }
        else if(CommonSoundInfo.getInstance().getState() == 102){
            finish();
        }
    }

    @Override
    public void onClickMenuOption(View view) {
        super.onClickMenuOption(view);
        // The add-to-playlist screen shows the sort option; during Spotify playback the preset
        // menu entry is offered unless the rating is already 1.
        if(mCurrentFragment instanceof AddToPlaylistsFragment){
            setVisibleSort(View.VISIBLE);
        }else if(isSpotifyPlaying()) {
            PlayingAudioInfo playInfo = CommonSoundInfo.getInstance().getAudioInfo();
            boolean visible = true;
            if (playInfo.getRating() == 1){
                visible = false;
            }
            updateAddPresetSpotifyMenu(visible);
        }
    }

    @Override
    protected void setMenuValueSort() {
        super.setMenuValueSort();
        if(mCurrentFragment instanceof AddToPlaylistsFragment) {
            ((AddToPlaylistsFragment)mCurrentFragment).showSortValueDialog();
        }
    }

    @Override
    public void showSpotifyInactiveDialog() {
        // The inactive dialog is suppressed while the screen is paused.
        if(mIsForeground) super.showSpotifyInactiveDialog();
    }


    @Override
    protected void showPlaySensMeDialog() {

        // The channel choice needs a database status of 0; otherwise an error dialog is shown.
        int status = CommonSoundInfo.getInstance().getDBStatus();
        if(status == 0) {
            mSensMeTrackName = CommonSoundInfo.getInstance().getAudioInfo().getTrackName();
            mSensMeAudioId   = CommonSoundInfo.getInstance().getAudioInfo().getTrackId();
            mSensMeIds = CommonDao.getInstance().getSensMe(mContext, mSensMeAudioId);


            boolean isUnregisterdId = true;

            // The label array has room for three entries, filled by position from mSensMeIds;
            // unregistered slots get the choice text instead of a channel name.
            String[] msg = new String[3];
            SensMeIds sensMeIds = new SensMeIds();
            for(int i = 0; i < mSensMeIds.length; i++ ){
                if(mSensMeIds[i] != SensMeIds.UNREGISTEREDID) {

                    int sensMeId = mSensMeIds[i];
                    msg[i] = getString(sensMeIds.getSensMeChannelNameStrId(sensMeId));
                    isUnregisterdId = false;
                }else {
                    msg[i] = getString(R.string.MBAPID_SENSMETRACKCONTXT_CHOICE14);
                }
            }

            // With no channel registered the user is offered the SensMe editor instead of a choice
            // list.
            if(isUnregisterdId) {
                ConfirmationDialog dialog = new ConfirmationDialog(mContext) {
                    @Override
                    public void positiveEvent() {

                        int mode = 0;
                        Common.showEditSensMe(PlaybackActivity.this.mContext, PlaybackActivity.this.mHandler, mode, mSensMeTrackName, mSensMeAudioId, null, getSupportFragmentManager());
                        dismiss();

                    }

                    @Override
                    public void negativeEvent() {
                    }
                };
                dialog.setMessage(getString(R.string.MBAPID_NOREGSENSME_MSG));
                dialog.setPositiveMessage(R.string.MBAPID_NOREGSENSME_BTN2);
                dialog.show();

            }else {

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                View customTitle = getLayoutInflater().inflate(R.layout.context_title, null);
                ViewFlipper flipper = (ViewFlipper) customTitle.findViewById(R.id.flipperTitle);
                MarqueeView dialogTitle = (MarqueeView) customTitle.findViewById(R.id.menu_title);
                Common.startMarquee(mContext, getHandler(), dialogTitle, getString(R.string.MBAPID_PLAYSENSME_TITLE), flipper);
                builder.setCustomTitle(customTitle);

                Common.SensMeAdapter adapter = new Common.SensMeAdapter(mContext, msg);

                LayoutInflater inflater = getLayoutInflater();
                View view = inflater.inflate(R.layout.context_list, null);
                ListView list = (ListView) view.findViewById(R.id.list);
                list.setAdapter(adapter);
                // mListener handles the choice and dismisses mDialog, which is why the dialog is
                // kept in a field.
                list.setOnItemClickListener(mListener);

                builder.setView(view);

                mDialog = builder.create();
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.show();
            }
        }else{
            Common.showMessageDialog(mContext, R.string.MBAPID_EDITSENSME_SYNCERR_MSG, R.string.MBAPID_EDITSENSME_SYNCERR_BTN);
        }
    }

    /**
     * Draws the cross-service menu rows; the click handler is attached to the row text, not the
     * list, and each row plays the menu animation when drawn.
     */
    private class CrossServiseSearchAdapter extends ArrayAdapter<MenuItem> {
        private int mResId;

        public CrossServiseSearchAdapter(Context context, int resId) {
            super(context, resId);
            mResId = resId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if(convertView == null) {
                convertView = mInflater.inflate(mResId, null);
            }

            ViewHolder holder;
            // A recycled row keeps its holder in the tag, so the text view lookup runs once per
            // row view.
            if(convertView.getTag() == null) {

                holder = new ViewHolder();
                holder.txtMenu = (TextView)convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            MenuItem item = getItem(position);
            holder.txtMenu.setText(PlaybackActivity.this.getString(item.mStringId));
            holder.txtMenu.setOnClickListener(item.mListener);

            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.item_menu_motion);
            convertView.startAnimation(anim);

            return convertView;
        }

        class ViewHolder {
            TextView txtMenu;
        }
    }

    /**
     * Fetches the other streams of the playing content while a wait dialog shows, then opens the
     * choice dialog or a toast for the result.
     */
    private class GetStreamInfoTask extends WaitTask {

        private String mServiceName;
        private String mStationId;
        private String mPlaybackType;
        private String mContentId;
        private ArrayList<AudioInfo> mStreamInfos;

        public GetStreamInfoTask(String serviceName, String stationId, String playbackType, String contentId) {
            super(PlaybackActivity.this.mContext, PlaybackActivity.this.getSupportFragmentManager(), R.string.MBAPID_PROCESSING_MSG, 0);
            this.mServiceName = serviceName;
            this.mStationId = stationId;
            this.mPlaybackType = playbackType;
            this.mContentId = contentId;
            mStreamInfos = new ArrayList<AudioInfo>();
        }

        @Override
        protected Integer doInBackground(Void... params) {

            int ret;

            // Without a content id no request is made and the result is -1, which ends as the
            // network error toast.
            if (mContentId == null) {
                DevLog.w("Content ID is not specified. (null)");
                ret = -1;
            } else {
                // Posts the request to the device host's avContent endpoint with a timeout
                // argument of 5000.
                String URL = CommonPreference.getInstance().getHttpHost(PlaybackActivity.this.mContext) + "avContent";
                String msg = CommonControl.createMsgForGetPlayingContentInfoOtherStream(mContentId);
                JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(PlaybackActivity.this.mContext, URL, msg, "", "", 5000);

                int resCode = CommonControl.getResultCode(retVal);
                JSONObject get = CommonControl.getResultObject(retVal);
                // Only a zero result with a result object counts as success; a missing audioInfo
                // array still succeeds with an empty list.
                if (get != null && resCode == 0) {

                    ArrayList <AudioInfo> infos = new ArrayList<AudioInfo>();
                    JSONArray audioInfoArray = Common.getJSONArray(get, "audioInfo");
                    if(audioInfoArray != null) {
                        int length = audioInfoArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject obj = Common.getJSONObject(audioInfoArray, i);

                              AudioInfo info = new AudioInfo();
                              info.setCodec(Common.getString(obj, "codec"));
                              info.setFrequency(Common.getString(obj, "frequency"));

                              String bitrateStr = "";
                              try {
                                  // Bitrate text is divided by 1000 with integer division.
                                  // Example: "320000" becomes "320"; unparsable text leaves an
                                  // empty string.
                                  int bitrate = Integer.valueOf(Common.getString(obj, "bitrate"));
                                  bitrateStr = "" + (bitrate/1000);
                              } catch (NumberFormatException e) {
                                  DevLog.w("Invalid bitrate: " + e.getMessage());
                              }

                              info.setBitRate(bitrateStr);
                              info.setBandWidth(Common.getString(obj, "bandwidth"));
                              info.setDesc(Common.getString(obj, "desc"));

                              infos.add(info);
                        }
                    }

                    mStreamInfos = infos;
                    ret = 0;
                } else {
                    DevLog.w("Failed to get other stream informations: resCode="+ resCode);
                    ret = resCode;
                }
            }
            return Integer.valueOf(ret);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The result is not passed to the base class, which only receives null.
            super.onPostExecute(null);
            // 41046 gives the account-restriction toast and any other non-zero result the network
            // toast.
            if(result == 41046) {
                ToastUtil.showToast(PlaybackActivity.this.mContext, R.string.MBAPID_ACCOUNTRESTRICTEDERR_MSG, Toast.LENGTH_SHORT);
            } else if(result != 0) {
                String msg = PlaybackActivity.this.mContext.getString(R.string.MBAPID_NETWORKERR_MSG);
                ToastUtil.showToast(PlaybackActivity.this.mContext, msg, Toast.LENGTH_LONG);
            } else {
                mChooseStreamDialog = new SelectDialogFragment(PlaybackActivity.this.mContext, mStreamInfos, mStationId, mPlaybackType, mServiceName);
                mChooseStreamDialog.show(getSupportFragmentManager(), SelectDialogFragment.class.getSimpleName());
            }
        }
    }

  // ストリーム選択ダイアログ
  public static class SelectDialogFragment extends DialogFragment {
    /**
     * Labels shown in the list, built from mArray when the dialog is created.
     */
    private ArrayList<String> mDescArray = new ArrayList<String>();
    private ArrayList<AudioInfo> mArray;
    private SelectListAdapter mAdapter;
    private Context mContext;
    private PlaybackActivity mActivity;

    private String mChooseStationId;
    private String mChoosePlaybackType;
    private String mChooseServiceName;

    /**
     * The no-argument constructor lets the platform recreate the fragment; onCreateDialog then
     * restores the fields from the saved state.
     */
    public SelectDialogFragment() {
      super();
    }

    public SelectDialogFragment(Context con, ArrayList<AudioInfo> array, String stationId, String playbackType, String serviceName) {
      mContext = con;
      mArray = array;
      mChooseStationId = stationId;
      mChoosePlaybackType = playbackType;
      mChooseServiceName = serviceName;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      if (savedInstanceState != null) {
        mArray = (ArrayList<AudioInfo>) savedInstanceState.getSerializable("array");
        mChooseStationId = savedInstanceState.getString("stationId");
        mChoosePlaybackType = savedInstanceState.getString("playbackType");
        mChooseServiceName = savedInstanceState.getString("serviceName");
      }
      // Context and activity are taken from the attached activity, which must be a
      // PlaybackActivity.
      mContext = getActivity();
      mActivity = (PlaybackActivity) getActivity();
      // カスタムレイアウトのタイトル
      AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
      View customTitle = mActivity.mInflater.inflate(R.layout.context_title, null);
      String title = getString(R.string.MBAPID_OPTCHOOSESTREAM_TITLE);
      final ViewFlipper flipper = (ViewFlipper)customTitle.findViewById(R.id.flipperTitle);
      final MarqueeView dialogTitle = (MarqueeView)customTitle.findViewById(R.id.menu_title);
      Common.startMarquee(mContext, mActivity.mHandler, dialogTitle, title, flipper);

      builder.setCustomTitle(customTitle);
      // The button has no handler of its own and only closes the dialog.
      builder.setPositiveButton(R.string.MBAPID_OPTCHOOSESTREAM_BTN1_1, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
      });

      View view = mActivity.mInflater.inflate(R.layout.context_list, null);
      ListView list = (ListView) view.findViewById(R.id.list);

      for (int i = 0; i < mArray.size(); i++) {
        String codec = "--";
        String bitrate = "--";
        // Empty codec or bitrate show "--". Example: codec "aac" with an empty bitrate gives
        // "aac/--kbps".
        if (!mArray.get(i).getCodec().isEmpty()) {
          codec = mArray.get(i).getCodec();
        }
        if (!mArray.get(i).getBitRate().isEmpty()) {
          bitrate = mArray.get(i).getBitRate();
        }
        String desc = codec + "/" + bitrate + "kbps";
        mDescArray.add(desc);
      }
      mAdapter = mActivity.new SelectListAdapter(mContext, mDescArray);
      list.setAdapter(mAdapter);

      list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
          // The row position is sent as the stream index to start; a result of -1 shows the
          // unexpected error toast on the main thread.
          if (position < mArray.size()) {
            Thread t = new Thread(new Runnable() {
              @Override
              public void run() {
                if (CommonControl.createPlayingListAndQuickPlayForRadio(mContext, mChooseStationId, mChoosePlaybackType, mChooseServiceName, "otherStream", position) == -1) {
                  mActivity.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                      // 予期せぬエラーのトースト
                      String message = mContext.getString(R.string.MBAPID_UNEXPECTEDERR_MSG);
                      ToastUtil.showToast(mContext, message, Toast.LENGTH_LONG);
                    }
                  });
                }
              }
            });
            t.start();
          }
          // The dialog closes at once; the stream switch continues on its thread.
          dismiss();
        }
      });

      builder.setView(view);

      // ダイアログ
      Dialog dialog = builder.create();
      dialog.setCanceledOnTouchOutside(true);
      dialog.setTitle(title);
      return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // Saves the streams and the ids needed to restart playback so a recreated dialog works.
      outState.putSerializable("array", mArray);
      outState.putString("stationId", mChooseStationId);
      outState.putString("playbackType", mChoosePlaybackType);
      outState.putString("serviceName", mChooseServiceName);
    }

    /**
     * Rebuilds the labels from each stream's desc text and redraws the list.
     */
    public void updateList(ArrayList<AudioInfo>[] array) {
      mDescArray.clear();
      for (int i = 0; i < mArray.size(); i++) {
        mDescArray.add(mArray.get(i).getDesc());
      }
      mAdapter.notifyDataSetChanged();
    }

    @Override
    public void dismiss() {
      super.dismiss();
      // Both dismiss paths clear the activity's reference to this dialog.
      mActivity.mChooseStreamDialog = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
      super.onDismiss(dialog);
      mActivity.mChooseStreamDialog = null;
    }

  }

  /**
   * Inner class, so it is created through an activity instance; rows use the list_text layout with
   * white text.
   */
  private class SelectListAdapter extends ArrayAdapter<String> {

    private class Holder {
      TextView text;
    }

    private LayoutInflater inflater;

    public SelectListAdapter(Context context, ArrayList<String> mDescArray) {
      super(context, 0, mDescArray);
      inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A recycled row reuses its saved holder instead of the new one made on this line.
      Holder holder = new Holder();
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.list_text, parent, false);
        holder.text = (TextView) convertView.findViewById(android.R.id.text1);
        convertView.setTag(holder);
      } else {
        holder = (Holder) convertView.getTag();
      }
      holder.text.setText(getItem(position));
      holder.text.setTextColor(getResources().getColor(R.color.white));
      return convertView;
    }
  }

  /**
   * Sends a favorite, dislike or normal rating for the playing track or station while a wait
   * dialog shows, then updates the local database and reports the result.
   */
  private class SetFavoriteTask extends WaitTask {
    private PlayingAudioInfo audioInfo;
    private boolean isAudio = false;
    /**
     * Stays 1 until the device call returns; onPostExecute reads it rather than the task result.
     */
    private int mHttpResult = 1;
    private int type;

    public SetFavoriteTask(PlayingAudioInfo audioInfo, boolean isAudio, int msgId, int type) {
      super(mContext, getSupportFragmentManager(), msgId, 1);
      this.audioInfo = audioInfo;
      this.isAudio = isAudio;
      this.type = type;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();

      // The favorite buttons stop responding while the task runs and are enabled again in
      // onPostExecute.
      mPlayFavoriteButton.setClickable(false);
      mPlayUnfavoriteButton.setClickable(false);
      mInternetRadioFavoriteButton.setClickable(false);
    }

    @Override
    protected Integer doInBackground(Void...params) {
      // Type 1 sends "favorite", -1 sends "dislike" and any other type sends "normal".
      String action = "normal";
      if (type == 1) {
        action = "favorite";
      } else if (type == -1) {
        action = "dislike";
      }
      int trackId = audioInfo.getTrackId();
      String serviceName = audioInfo.getServiceName();
      String stationId = audioInfo.getStationId();

      // For Spotify the playlist id is sent in place of the station id.
      if (serviceName.equals("spotify_connect")) {
        stationId = audioInfo.getPlaylistId();
      }

      String playlistName = audioInfo.getPlaylistName();
      if (isAudio) {
        mHttpResult = CommonControl.setFavorite(mContext, String.valueOf(trackId), action);
      } else {
        mHttpResult = CommonControl.setFavorite(mContext, stationId, playlistName, action, isAudio, serviceName);
      }
      int result = -1;
      if (mHttpResult == 0) {
        if (isAudio) {
          // The track database update runs under CommonDao.mSyncObj, and the favorite is stored
          // locally only when that update returns 0.
          synchronized (CommonDao.mSyncObj) {
            // HDD楽曲情報DBをアップデートする
            result = CommonControl.updateLocalDatabase(mContext, mHandler);
            if (result == 0) {
              // AudioInfoのFavoriteを格納しておく
              Common.setFavorite(mContext, trackId, type);
            }
          }
        } else {
          // For vTuner stations the radio database is updated and the station id recorded as
          // changed.
          if (audioInfo.getServiceName().equals("vTuner")) {
            // ラジオ情報DBをアップデートする
            int radioResult = CommonControl.updateLocalRadioDatabase(mContext, mHandler);
            if (radioResult == 0) {
              Common.getInstance().addChangeFavoriteStationIdArray(stationId);
            }
          }
        }
      }
      // Stays -1 unless a track database update ran.
      return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
      super.onPostExecute(result);

      // -100 gives the unexpected error toast and 1 or 2 the network toast; other failures show
      // the TuneIn or Spotify error dialog for those services.
      if (mHttpResult == -100) {
        // 予期せぬエラーのトースト
        ToastUtil.showToast(mContext, R.string.MBAPID_UNEXPECTEDERR_MSG, Toast.LENGTH_SHORT);
      } else if (mHttpResult == 1 || mHttpResult == 2) {
        // 通信失敗のトースト
        ToastUtil.showToast(mContext, R.string.MBAPID_NETWORKERR_MSG, Toast.LENGTH_SHORT);
      } else if (isTuneInPlaying() && mHttpResult != 0) {
        showTuneInErrorDialog(mHttpResult);
      } else if (isSpotifyPlaying() && mHttpResult != 0) {
        showSpotifyErrorDialog(mHttpResult);
      } else if (mHttpResult == 0) {
        // After success on TuneIn download playback a toast confirms the add or remove; during
        // Spotify playback an open Spotify list returns to its browse view.
        if (isTuneInPlaying() && audioInfo.getPlaybackType().equals("download")) {
          int msgId = R.string.MBAPID_TOPICREMOVEFAVORITES_MSG;
          if (type == 1) {
            msgId = R.string.MBAPID_TOPICADDFAVORITES_MSG;
          }
          ToastUtil.showToast(mContext, msgId, Toast.LENGTH_SHORT);
        } else if (isSpotifyPlaying() && mCurrentFragment instanceof SpotifyFragment) {
          ((SpotifyFragment)mCurrentFragment).showBrowse();
        }
      }
      mPlayFavoriteButton.setClickable(true);
      mPlayUnfavoriteButton.setClickable(true);
      mInternetRadioFavoriteButton.setClickable(true);
      // Clearing the field allows the next favorite change to start.
      mTask = null;
    }
  }

  /**
   * JUKE_LISTを更新するタスク
   *
   */
  private class SetPlayQueueDataTask extends AsyncTask<Void, Void, ArrayList<ListAreaAudio>> {
    private int listId;
    private int listVer;
    private String fileData = "";
    /**
     * Retries left after this attempt; only the first attempt starts with 3.
     */
    private int retry = 3;

    public SetPlayQueueDataTask(int listId, int listVer) {
      this.listId = listId;
      this.listVer = listVer;
    }

    /**
     * Used for retries; a retry count below 3 makes doInBackground request the full list.
     */
    public SetPlayQueueDataTask(int listId, int listVer, int retry) {
      this.listId = listId;
      this.listVer = listVer;
      this.retry = retry;
    }

    @Override
    protected void onPreExecute() {
      // 更新中アイコン表示
      if (mPlayQueueFragment != null) {
        // The flag and the add-to-playlist view change before the load so the queue shows it is
        // updating.
        mIsUpdatingPlayQueueData = true;
        setAddPlayQueueToPlaylistView();

        mHandler.post(new Runnable() {
          @Override
          public void run() {
            // A full reload empties the visible list first so old rows are not shown with the new
            // list id.
            if (listVer == -1) {
              if (mPlayQueueFragment.getListArray() != null) {
                mPlayQueueFragment.getListArray().clear();
                mPlayQueueFragment.notifyDataSetChanged();
              }
            }
            mPlayQueueFragment.setProgressVisibility(true);
          }
        });
      }
      super.onPreExecute();
    }

    @Override
    protected ArrayList<ListAreaAudio> doInBackground(Void...params) {
      ArrayList<ListAreaAudio> array = null;
      // リトライ時はFullDataでリクエストするため
      if (retry < 3) {
        // Retries request the full list, since the data they missed may not apply as changes.
        listVer = -1;
      }

      // The device is asked only when the list id or version differs from what is stored; a match
      // leaves fileData empty, which onPostExecute treats like a failure and retries with a full
      // request.
      if (CommonSoundInfo.getInstance().getAudioInfo().getPlayingListId() != listId ||
          CommonSoundInfo.getInstance().getNowPlayingListVer() != listVer) {

        // リスト更新をJukeに投げる。
        if (listVer == -1) {
          fileData = CommonControl.getPlaylistInfo(mContext, listId, listVer);
        } else {
          fileData = CommonControl.getPlaylistInfo(mContext, listId, CommonSoundInfo.getInstance().getNowPlayingListVer());
        }

        // An empty reply skips parsing and leaves the result null.
        if (!fileData.isEmpty()) {
          array = getJukeAudioList(fileData, this);
        }
      }
      return array;
    }

    /**
     * Runs only for tasks that were not cancelled, so a load replaced by a newer one neither
     * changes the list nor retries.
     */
    @Override
    protected void onPostExecute(ArrayList<ListAreaAudio> array) {
      // mLstJukeAudioArrayが更新あるかもしれないので更新しておく
      if (array != null) {
        // Contents are replaced in place so the list object passed to PlayQueueFragment stays the
        // same.
        mLstJukeAudioArray.clear();
        mLstJukeAudioArray.addAll(array);
      }
      if (mPlayQueueFragment == null) {
        mPlayQueueFragment = new PlayQueueFragment(mLstJukeAudioArray);
      }
      // ファイルが空じゃない時
      if (!fileData.isEmpty()) {
        // Any non-empty reply counts as success, even when parsing returned null and the list was
        // left as it was.
        mPlayQueueFragment.update(mLstJukeAudioArray);
        mIsUpdatingPlayQueueData = false;
      } else {
        // 規定回数リトライ
        if (retry-- > 0) {
          // もう一回リトライする
          mSetPlayQueueDataTask = null;
          // Up to three retries follow the first attempt. Example: retry 3 schedules a task with
          // 2, then 1, then 0; the task with 0 stops and hides the progress indicator.
          mSetPlayQueueDataTask = new SetPlayQueueDataTask(listId, listVer, retry);
          mSetPlayQueueDataTask.execute((Void) null);
        } else {
          mPlayQueueFragment.setProgressVisibility(false);
          // エラーで更新中止。
          mIsUpdatingPlayQueueData = true;
        }
      }
      // The add-to-playlist view is refreshed after every outcome, including the start of a retry.
      setAddPlayQueueToPlaylistView();
    }
  }

}
