package com.draratro.ANAP.functions.playback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FileTypeListener;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.functions.internetradio.radiko.RadikoFragment;
import com.draratro.ANAP.functions.internetradio.spotify.SpotifyFragment;
import com.draratro.ANAP.functions.internetradio.tunein.TuneInFragment;
import com.draratro.ANAP.functions.internetradio.vtuner.VTunerFragment;
import com.draratro.ANAP.functions.playback.edit.EditMusicInfoFragment;
import com.draratro.ANAP.functions.sensme.SensMeIds;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;
import jp.co.draratro.lfx.anap.entity.PlayingAudioInfo;

@SuppressLint("ClickableViewAccessibility")
public class PlaybackActivity extends CommonFragmentActivity implements FileTypeListener {

    private int mPlaybackType = 0;                                      // 再生種別
    private int mBeforePlaybackType = 0;                                // 再生種別
    private boolean mIsDemoMode = false;                                // デモモードか
    private LinearLayout mMainView;                                     // メインビュー
    private LinearLayout mFragment;                                     // フラグメントビュー
    private FrameLayout mPlayFragment;                                  // 再生フラグメントビュー
    private LinearLayout mInternetRadioArea;                            // インターネットラジオ再生エリア
    private static View mPlayArea;                                      // ローカル曲再生エリア

    private TextView mTitle;                                            // タイトル

    private ImageView mRepeatButton;                                    // リピートボタン
    private ImageView mShuffleButton;                                   // シャッフルボタン


    private ImageView mPlayFavoriteButton;                              // お気に入りボタン(通常)
    private ImageView mPlayUnfavoriteButton;                            // お気に入りボタン(解除)


    private View mServiceLogo;                                          // サービスロゴ
    private View mInternetRadioSeekErea;                                // インターネットラジオシークエリア
    private View mJacketHeader;                                         // ジャケット領域ヘッダー
    private ImageView mPlayPq;                                          // PQ表示エリア
    private ImageView mJacketImage;                                     // Jacket画像表示
    private Handler mHandler = new Handler();                           // Handler
    private PlayQueueFragment mPlayQueueFragment;                       // PQフラグメント
    private Context mContext;                                           // コンテキスト

    private TuneInFragment mTuneInFragment;
    private VTunerFragment mVTunerFragment;
    private RadikoFragment mRadikoFragment;

    private ArrayList<ListAreaAudio> mLstJukeAudioArray = new ArrayList<ListAreaAudio> ();
    private String mRadioService = "";
    private String mRadioTitle = null;
    private String mRadioBreadCrumb = null;
    private String mInternetRadioPath = null;
    private String mHistoryObjectId = null;
    private int mHistoryLayer = 0;
    private String mContentScope = "";// TuneInのbundle用

    private String mSearchWord = "";
    private FunctionFragment mCurrentFragment;
    private boolean mIsPlayQueueShowing = false;
    private boolean mIsPlaybackFinish = true;
    private boolean mIsForeground = true;

    /** 再生エリアのレイアウトを設定する. */
    private void setPlayingAreaLayout(final int beforePlaybackType) {
        // デモモードなら何もしない
        if (mIsDemoMode) {
            return;
        }

        // Every layout change below runs as one posted Runnable, so it happens on the Handler's
        // thread after the caller returns; the demo-mode check above runs first and is never
        // repeated inside for the early exit.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                visibilityControl(mPlayArea, !isRadio());

                visibilityControl(mInternetRadioArea, isRadio());
                setShuffleButton(CommonSoundInfo.getInstance().getAudioInfo().getShuffle());
                setRepeatButton(CommonSoundInfo.getInstance().getAudioInfo().getRepeat());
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
                        // The VTuner fragment is rebuilt only when the transition direction has
                        // the state it needs to restore (a saved path when going from selection to
                        // history, a history object id going the other way), or when neither
                        // transition applies.
                        setInternetRadioFragment(beforePlaybackType);
                        if (isSelectToHistory() || isHistoryToSelect()) {
                            // Both restore values are cleared after one use, so a later layout
                            // pass does not restore the same path or history entry again.
                            mInternetRadioPath = null;
                            mHistoryObjectId = null;
                        }
                    }
                    setEnableCodecFilterButton(false);
                    setSearchButton(true);
                } else if (isTuneInPlaying()) {
                    setInternetRadioFragment(beforePlaybackType);
                    // For TuneIn, the seek area stays visible only while the current playback type
                    // maps to 18; every other TuneIn type hides it.
                    if (getPlaybackType(CommonSoundInfo.getInstance().getAudioInfo()
                                    .getPlaybackType()) != 18) {
                        mInternetRadioSeekErea.setVisibility(View.GONE);
                    }
                    setEnableCodecFilterButton(false);
                    setSearchButton(true);
                } else if (isSpotifyPlaying()) {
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

                    // The SensMe title is reset only when the Spotify list is not the current
                    // fragment, so an open Spotify list keeps its own title.
                    if (!(mCurrentFragment instanceof SpotifyFragment)) {
                        setSensMeTitle(SensMeIds.UNREGISTEREDID);
                    }
                } else { // ローカル再生時
                    // Leaving Spotify playback while its list is still the current fragment closes
                    // that list before the local layout is shown.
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

                    // This branch sits inside a Runnable that is posted only when demo mode is
                    // off, so the demo preference is read here only if mIsDemoMode changes between
                    // posting and running.
                    if (mIsDemoMode) {
                        playbackType = CommonPreference.getInstance().getDemoPlayingType(mContext);
                    } else {
                        playbackType = CommonSoundInfo.getInstance().getAudioInfo().getPlaybackType();
                    }

                    // Repeat and shuffle are hidden, but keep their space, when the previous
                    // playback type was 2 or the current type string is "sensMe".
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

                // The notification is refreshed after every branch, including the radio branches
                // that return early from setInternetRadioFragment.
                startNotification();
            }
        });
    }

    public void setInternetRadioPath(String path) {
        mInternetRadioPath = path;
    }

    public void setInternetSearchFragment(String crumb, String service, String screenTitle, String bundleArgs, String path, String search) {
        DevLog.i("searchFragment, radioService = " + mRadioService + " breadCrumb = " + crumb + " mInternetRadioPath = " + mInternetRadioPath + " search = " + search);
        String objectId = "";
        // Only an empty title is replaced with the default TuneIn title; a null title stays null.
        if (null != screenTitle && screenTitle.isEmpty()) {
            screenTitle = getString(R.string.MBAPID_TUNEIN_LIST1);
        }
        mRadioTitle = screenTitle;
        mContentScope = bundleArgs;
        mInternetRadioPath = path;
        mSearchWord = search;
        mRadioBreadCrumb = crumb;
        // service must not be null. Any value other than "tunein" or "vTuner" leaves
        // mCurrentFragment as it was, and the replace below shows that fragment again.
        if (service.equals("tunein")) {
            mTuneInFragment = new TuneInFragment(mRadioBreadCrumb, mRadioTitle, true, mContentScope, mInternetRadioPath, true, objectId, mSearchWord);
            mCurrentFragment = mTuneInFragment;
        }else if (service.equals("vTuner")) {
            // Selection method 0 and layer -1 start the vTuner search at its default position.
            int selectionMethod = 0;
            mVTunerFragment = new VTunerFragment(mRadioBreadCrumb, mRadioTitle, selectionMethod, true, mInternetRadioPath, true, false, objectId, -1, mSearchWord);
            mCurrentFragment = mVTunerFragment;
        }
        FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
        Common.setFragmentAnimation(fr);
        fr.replace(R.id.internetradio_play_fragment, mCurrentFragment);
        fr.addToBackStack(null);
        // State loss is allowed because this commit can run after the activity has saved its
        // state.
        fr.commitAllowingStateLoss();
    }

    private void setInternetRadioFragment(int beforePlaybackType) {
        // The internet radio fragment is placed in its own container only on tablets; on other
        // devices this method does nothing.
        if (Common.isTablet(mContext)) {
            FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
            PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
            int playbackType = beforePlaybackType;
            boolean fromMiniPlayer = false;
            // A before-type of 0 means the screen was opened from the mini player, so the current
            // playback type is used and the fragment is told it came from there.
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

                // A service name set on this activity takes priority over the one reported by the
                // playing audio when building the breadcrumb.
                if (null != mRadioService && !mRadioService.isEmpty()) {
                    breadCrumb += " / " + mRadioService;
                } else if (null != service && !service.isEmpty()) {
                    breadCrumb += " / " + service;
                }

                title = "";
                String path = "";
                int selectionMethod = 0;
                switch (playbackType) {
                case 7:
                    // Type 7 restores the saved vTuner path together with its breadcrumb and
                    // title; if there is no path, the default list title is used with selection
                    // method 0.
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
                    // Type 8 reopens a saved history entry at its layer with selection method 1,
                    // or shows the default list if no history id is stored.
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
                // Any other type keeps an empty title and path with selection method 0.
                default:
                    break;
                }
                mVTunerFragment = new VTunerFragment(breadCrumb, title, selectionMethod, true, path, true, fromMiniPlayer, objectId, layerMethod, mSearchWord);
                mCurrentFragment = mVTunerFragment;

            } else if (isTuneInPlaying()) {
                // A TuneIn fragment that is already showing is kept when the playback type changed
                // from 7, 18 or 0, so that moving into TuneIn does not push a second copy.
                if (mCurrentFragment instanceof TuneInFragment && mBeforePlaybackType != mPlaybackType && (mBeforePlaybackType == 7 || mBeforePlaybackType == 18 || mBeforePlaybackType == 0)) {
                    return;
                }

                String breadCrumb = mRadioBreadCrumb;
                // An empty breadcrumb or title gets the TuneIn default, but a null one is passed
                // on unchanged.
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
                // A null path is passed to TuneIn as an empty string; vTuner, in contrast, can
                // receive null.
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
                // For types that are not radio, the transaction is dropped without being
                // committed.
                return;
            }

            Common.setFragmentAnimation(fr);
            fr.replace(R.id.internetradio_play_fragment, mCurrentFragment);
            fr.addToBackStack(null);
            fr.commitAllowingStateLoss();
        }
    }

    public void addPlayQueueToPlaylist() {
        // Only a non-empty play queue is offered for adding to a playlist; an empty queue is just
        // logged.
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
        // Any DB status other than 0 is treated as a sync in progress, and the add is refused with
        // a dialog.
        if (dbStatus != 0) {
            int msg = R.string.MBAPID_ADDTOPLAYLIST_SYNCERR_MSG;
            int btn = R.string.MBAPID_ADDTOPLAYLIST_SYNCERR_BTN;
            Common.showMessageDialog(mContext, msg, btn, null);
            return;
        }

        // ViewのVisibility変更
        int layout = R.id.play_fragment;
        // On phones the picker covers the whole fragment area; on tablets it replaces the
        // play-queue pane and the jacket is hidden.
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

        // Whether the picker was opened from the play queue is remembered so that
        // setViewVisibility can show the queue again afterward.
        if (fromFragment instanceof PlayQueueFragment) {
            mIsPlayQueueShowing = true;
        } else {
            mIsPlayQueueShowing = false;
        }

        mCurrentFragment = showAddPlaylist(layout, array, trackName, parentBreadCrumb, fromFragment);


    }

    /** メインView/フラグメントViewの表示を切り替える. */
    public void setViewVisibility(final boolean isMainVisible) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Returning to the main view reopens the play queue if the playlist picker was
                // started from it, and refreshes the queue list.
                if (isMainVisible) {
                    mMainView.setVisibility(View.VISIBLE);
                    mFragment.setVisibility(View.GONE);
                    if (Common.isSmartPhone(mContext)) {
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
                    // Finishing is allowed again only once the main view is back, which
                    // onChangePowerStatus checks before closing.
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

                // Codec filtering is available only for local playback, never for radio.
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
        // The progress dialog is skipped in demo mode because no device status is expected then.
        if (!mIsDemoMode) {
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
        // The image chooser is shown whether or not the storage permission was granted, but only
        // when the edit fragment is current.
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
        // A target of 0 or of -3 and below closes this screen when finishing is allowed; if it is
        // not, the change is ignored and the superclass is not called. Other targets go to the
        // superclass.
        if ((target <= -3) || (target == 0)) {
            if (isPlaybackFinish()) {
                finish();
            }
        } else {
            super.onChangePowerStatus(target);
        }
    }
}
