package com.draratro.ANAP.functions.playback;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FileTypeListener;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.ui.ConnectingProgressFragment;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.internetradio.radiko.AdvertisementDialogFragment;
import com.draratro.ANAP.functions.internetradio.radiko.RadikoFragment;
import com.draratro.ANAP.functions.internetradio.spotify.SpotifyFragment;
import com.draratro.ANAP.functions.internetradio.tunein.TuneInFragment;
import com.draratro.ANAP.functions.internetradio.vtuner.VTunerFragment;
import com.draratro.ANAP.functions.sensme.SensMeIds;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;
import jp.co.draratro.lfx.anap.view.MarqueeView;

@SuppressLint("ClickableViewAccessibility")
public class PlaybackActivity
        extends CommonFragmentActivity
        implements FileTypeListener
{
    public static final String PLAYQUEUE = "PLAYQUEUE";

    /**
     * Upper bound on the stream info text length.
     */
    private static final int STREAM_INFO_MAX_LENGTH = 512;

    // SensMe用
    private int[] mSensMeIds;
    private int mSensMeAudioId;
    private String mSensMeTrackName;

    private LinearLayout mMainView;

    // シークバー関係
    private TextView mTitle;
    private ImageView mPlayPq;
    private SeekBar mPlaySeek;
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

    private int mRepeatType = 0;
    private int mShuffleType = 0;
    private int mPlaybackType = 0;
    private int mBeforePlaybackType = 0;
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
     * Static, so this view outlives a single activity instance and is shared between instances.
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
    private FunctionFragment mCurrentFragment;
    private Dialog mDialog;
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
    private Handler mHandler = new Handler();

    private boolean mFromRadioJacket = false;

    private PopupWindow mPopupWindow = null;
    private ArrayList<ListAreaAudio> mLstJukeAudioArray = new ArrayList<>();
    private AdvertisementDialogFragment mAdvertisementDialog = null;
    private String mRadioService = "";
    private String mRadioStationId = "";
    private String mPlaylistName = "";
    private String mRadioTitle = null;
    private String mRadioBreadCrumb = null;
    private String mInternetRadioPath = null;

    private String mHistoryObjectId = null;
    private int mHistoryLayer = 0;

    private int mDemoTotalTime = 0;
    private boolean mIsDemoMode = false;
    private String mContentScope = "";

    private String mSearchWord = "";

    private int mSearchVisibility = View.GONE;
    private int mSearchTarget = -1;

    private ConnectingProgressFragment mConnectingProgressFragmentDialog;
    private Thread mShowProgressThread;

    // 接続中ダイアログを遅延表示し、30秒経過で画面を閉じる
    private Runnable mProgressRunnable = new Runnable()
    {
        private int delay = 1000;

        // Runs off the UI thread, since it sleeps; interrupting the thread is the only way to stop
        // it early, and the catch dismisses any dialog already shown.
        public void run()
        {
            try
            {
                if (mPlaybackType != 0)
                {
                    // Inside this branch mPlaybackType is already non-zero, so the dialog delay
                    // depends only on mIsChangePlaybackType: a playback type change keeps the 1000
                    // ms delay, anything else shortens it to 500 ms.
                    boolean isNeedDialog = mPlaybackType != 0 && mIsChangePlaybackType;

                    if (!isNeedDialog)
                    {
                        // Writes the runnable's own field, so the shorter delay sticks for every
                        // later run of this same instance.
                        delay = 500;
                    }
                    Thread.sleep(delay);

                    mConnectingProgressFragmentDialog = new ConnectingProgressFragment(PlaybackActivity.this);
                    mConnectingProgressFragmentDialog.setOnBackKey(new ConnectingProgressFragment.OnBackKeyListener() {
                        @Override
                        public void onBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Back on the connecting dialog leaves the playback screen instead of
                            // only hiding the dialog.
                            finish();
                        }
                    });
                    mConnectingProgressFragmentDialog.setVisibleText(false);
                    mConnectingProgressFragmentDialog.show(getSupportFragmentManager(), ConnectingProgressFragment.class.getSimpleName());

                    // Once the dialog is up, the screen closes itself after 30 s unless the thread
                    // is interrupted first.
                    Thread.sleep(30*1000);
                    finish();
                }
            }
            catch (InterruptedException e)
            {
                // Null while interrupted during the first sleep, before the dialog exists; cleared
                // so a later run starts from a fresh dialog.
                if (mConnectingProgressFragmentDialog != null)
                {
                    mConnectingProgressFragmentDialog.dismiss();
                    mConnectingProgressFragmentDialog = null;
                }
            }
        }
    };

    private boolean mIsAddPlayListShowing = false;
    private boolean mIsPlayQueueShowing = false;

    /**
     * Boxed so it can serve as a lock object, but reassigning it swaps the lock.
     */
    private Boolean mIsTouchSeek = false;
    private boolean mIsChangeSeek = false;
    private boolean mIsUpdatingPlayQueueData;
    private SetPlayQueueDataTask mSetPlayQueueDataTask;
    private boolean mIsPlayLongClick = false;
    private SetFavoriteTask mTask;

    private int mIsAlbumEditType = -1;
    /**
     * Starts true until playback info says otherwise.
     */
    private boolean mIsPlaybackFinish = true;
    private boolean mIsGetInfo;

    private boolean mIsTuneInSearched = false;
    private boolean mIsForeground = true;

    // リモコン処理(再生操作)
    private View.OnLongClickListener mPlayLongListener = new View.OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View v)
        {
            // Long-press still reports handled in demo mode, so no click fires after it.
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

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_UP:
                    // Lifting the finger ends the long-press state; returning false lets the click
                    // and long-click listeners still see the event.
                    mIsPlayLongClick = false;
                    break;
            }
            // Not consuming the touch keeps normal click handling working.
            return false;
        }
    };


    private View.OnClickListener mPlayWebListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch(v.getId()) {
                case R.id.playWeb :
                    // The same button toggles the cross-service search popup; a null mPopupWindow
                    // means it is closed.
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
            // The banner view's tag carries the URL to open, so each banner needs its tag set
            // before it can be clicked.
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

            // When the station was reached from a search, back returns to that search and clears
            // the string so the next back finishes the screen.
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
            // Track info is not shown while Spotify is playing.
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
            switch (v.getId())
            {
                case R.id.controlPlay:
                    onClickPlay(v);
                    break;
                case R.id.controlPrev:
                    // Prev, next and favorite buttons do nothing in demo mode; play, shuffle and
                    // repeat still work.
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
                        // The player favorite button may use the jacket path except during
                        // Spotify; the radio favorite icon always passes false.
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
                        // With Spotify, the queue button toggles the Spotify list: it opens the
                        // list unless the Spotify fragment is already current.
                        boolean isShowPlayList = !(mCurrentFragment instanceof SpotifyFragment);
                        onShowSpotifyList(isShowPlayList);
                    }else {
                        onClickPlayQueue();
                    }
                    break;
                case R.id.internetradio_play_favorite_icon:
                    if (!mIsDemoMode)
                    {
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
                switch (seekBar.getId())
                {
                    case R.id.playSeek:
                        // mIsTouchSeek is a Boolean that gets reassigned, so later blocks may lock
                        // a different object than this one; the lock only covers the moment the
                        // thread is started.
                        synchronized (mIsTouchSeek)
                        {
                            Thread thread = new Thread(new Runnable() {

                                @Override
                                public void run()
                                {
                                    // Seek progress is passed as the position in the same units as
                                    // the bar; mSeekMax starts at 100.
                                    double time = (double) seekBar.getProgress();
                                    int resCode = CommonControl.setPlaySeek(mContext, time);

                                    // 41046 gets its own inactive-device dialog; other non-zero
                                    // codes show an error dialog only while Spotify is playing, so
                                    // other sources fail silently.
                                    if(resCode == 41046)
                                    {
                                        showSpotifyInactiveDialog();
                                    }
                                    else if(isSpotifyPlaying() && resCode != 0)
                                    {
                                        showSpotifyErrorDialog(resCode);
                                    }

                                    // Cleared only after the seek request returns, so the time
                                    // label keeps following the thumb until the device has
                                    // answered.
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
            switch (seekBar.getId())
            {
                case R.id.playSeek:
                    synchronized (mIsTouchSeek)
                    {
                        // The time label follows the thumb only during a user drag; programmatic
                        // progress updates leave it alone.
                        if (mIsTouchSeek == true)
                        {
                            long nowTime = (long)progress;
                            long totalTime =0;
                            if(mIsDemoMode == false)
                            {
                                 // In demo mode the total comes from mDemoTotalTime instead of the
                                 // shared sound info.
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
            // Positions map one-to-one onto mSensMeIds, so the list and the array must stay the
            // same length and order.
            int sensMeId = mSensMeIds[position];
            // An unregistered slot opens the SensMe editor for the current track instead of
            // starting playback.
            if(sensMeId == SensMeIds.UNREGISTEREDID){
                int type = 0;
                Common.showEditSensMe(mContext, mHandler, type, mSensMeTrackName, mSensMeAudioId,null,getSupportFragmentManager());
            }else {

                String externalStorageStatus = CommonControl.getExternalStorageConditions(PlaybackActivity.this);
                String codecCondition = CommonControl.getCodecCondition(mContext, CommonDao.AUDIO_TBL_S);
                int checkResult = Common.checkSensMe(mContext, sensMeId, externalStorageStatus, codecCondition);

                // Result 1 shows an unplayable toast, 2 shows a no-tracks message; both close the
                // dialog and skip playback.
                switch (checkResult)
                {
                    case 1:
                        // The toast is posted through the handler so it runs on the UI thread.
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

                // Starts playback of the chosen SensMe channel using the storage state read above.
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
            // The dialog closes on every path; the early returns above dismiss it themselves.
            mDialog.dismiss();
        }
    };

}
