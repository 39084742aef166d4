package com.draratro.ANAP.functions.playback;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FileTypeListener;
import com.draratro.ANAP.framework.functions.LauncherActivity;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.playback.combine.AlbumCombineFragment;
import com.draratro.ANAP.functions.playback.edit.EditMusicInfoFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.PlayingAudioInfo;
import jp.co.draratro.lfx.anap.view.MarqueeView;

@SuppressLint("ClickableViewAccessibility")
public class PlaybackActivity extends CommonFragmentActivity implements FileTypeListener {

    private android.os.Handler mHandler = new android.os.Handler();

    private Context mContext;

    private int mLauncherType = 0;

    private TextView mNowTime;
    private TextView mTotalTime;
    private ProgressBar mInternetRadioSeek;
    private SeekBar mPlaySeek;
    private TextView mInternetRadioNowTime;
    private TextView mInternetRadioTotalTime;
    private View mInternetRadioSeekErea;
    private MarqueeView mInternetRadioStationName;

    private MarqueeView mFileName;
    private MarqueeView mFormat;

    private long mSeekMax = 100L;
    private boolean mIsDemoMode = false;
    private boolean mIsGetInfo;
    private String mRadioStationId = "";

    private int mSearchVisibility = View.GONE;
    private int mSearchTarget = -1;

    private PopupWindow mPopupWindow = null;

    private SetPlayQueueDataTask mSetPlayQueueDataTask;
    private boolean mIsPlayLongClick = false;
    private boolean mIsPlaybackFinish = true;
    private boolean mIsTuneInSearched = false;

    private MarqueeView mArtistName;

    private MarqueeView mTrackTitle;
    
    /**
     * 再生中アクティビティがフォアグラウンドかどうか
     */
    private boolean mIsForeground = true;
    

    /**
     * メニュー項目の情報を保有するクラス
     */
    private class MenuItem {
        /** メニューの文字列のリソースID */
        int mStringId;
        /** メニューのリスナ */
        View.OnClickListener mListener;
        public MenuItem(int stringId, View.OnClickListener l) {
            super();
            mStringId = stringId;
            mListener = l;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        setProgressDialog(false);

        // While in the background, mIsForeground stays false. The station id is cleared so the
        // next resume treats the station as new.
        mIsForeground = false;
        mRadioStationId = "";
    }

    @Override
    protected void onDestroy() {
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
        // The stored search strings are cleared so the next playback screen starts with an empty
        // search.
        Common.getInstance().setSearchStrForPlaybackAudio(null);
        Common.getInstance().setSearchStrForPlaybackStation(null);

        if(mSetPlayQueueDataTask != null) {
            // Cancel with interrupt only if the task has not finished; cancelling a finished task
            // has no effect.
            if (mSetPlayQueueDataTask.getStatus() != AsyncTask.Status.FINISHED) {
                mSetPlayQueueDataTask.cancel(true);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The launcher DB refresh is requested only when a search happened while TuneIn was
        // playing.
        if (mIsTuneInSearched) {
            LauncherActivity.setDbUpdate(true);
        }
        // Applied after super.finish() so the custom exit transition replaces the default one.
        Common.overridePendingTransition(this);
    }

    /**
     * 音楽情報の編集Fragmentを表示
     */
    @Override
    protected void showEditMusicInfo() {
        if (!mIsDemoMode) {
            // ＤＢの同期化をチェックし、処理不能な場合は処理を行わない
            if (CommonSoundInfo.getInstance().getDBStatus() != 0) {
                // Errorダイアログの表示
                Common.showMessageDialog(mContext,
                        R.string.MBAPID_EDITMUSICINFO_SYNCERR_MSG,
                        R.string.MBAPID_EDITMUSICINFO_SYNCERR_BTN, null);
            } else {
                int layout = R.id.fragment;
                FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
                int id = getIntent().getIntExtra("key_id", -1);

                EditMusicInfoFragment fragment = new EditMusicInfoFragment(mLauncherType, id, null);
                fr.replace(layout, fragment);
                fr.addToBackStack(null);
                // commitAllowingStateLoss lets the transaction go through even after state is
                // saved; the back-stack entry lets Back return to the playback screen.
                fr.commitAllowingStateLoss();

                setViewVisibility(false);
                
                // Cleared whenever a child fragment covers playback, so other code can tell that
                // Back should return here rather than end the screen.
                mIsPlaybackFinish = false;
            }
        }
    }

    private void showEditAlbum(int type) {
        int layout = R.id.fragment;
        FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
        int folderId = getIntent().getIntExtra("key_folder_id", -1);
        int albumId = getIntent().getIntExtra("key_album_id", -1);

        // The second argument, 1, is passed as given to AlbumCombineFragment; the folder and album
        // ids default to -1 when the intent lacks them.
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
            if (CommonSoundInfo.getInstance().getDBStatus() != 0) {
                // Errorダイアログの表示
                Common.showMessageDialog(mContext,
                        R.string.MBAPID_GETMUSICINFO_SYNCERR_MSG,
                        R.string.MBAPID_GETMUSICINFO_SYNCERR_BTN, null);
            } else {
                int audioId = getIntent().getIntExtra("key_audio_id", -1);
                PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
                String format = audioInfo.getAudioCodec();
                // The codec string stays empty until the device has reported the current track.
                // Unless this is the get-info flow (mIsGetInfo), show a toast and open nothing
                // rather than build the fragment from incomplete data.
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
                    // With no audio id passed in the intent, fall back to the track currently
                    // playing.
                    if (audioId == -1) {
                        audioId = audioInfo.getTrackId();
                    }
                    String scope = getIntent().getStringExtra("key_get_music_info_scope");

                    // A missing or empty scope defaults to "track".
                    if (scope == null || scope.isEmpty()) {
                        scope = "track";
                    }
                    int type = 0;
                    // type 1 marks the get-info flow, 0 the normal one, as passed to
                    // GetMusicInfoFragment.
                    if (mIsGetInfo) {
                        type = 1;
                    }
                    int folderId = getIntent().getIntExtra("key_folder_id", -1);
                    int albumId = getIntent().getIntExtra("key_album_id", -1);
                    // With no album id in the intent, look it up from the track; this runs a DAO
                    // query on the calling thread.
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
                    mIsPlaybackFinish = false;
                }
            }
        }
    }

    private void setNowTime(final long nowTime, final long totalTime) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
                // Downloaded TuneIn content shows its times in the internet-radio area, which is
                // hidden entirely when no total is known. The normal area keeps its views and just
                // clears the text.
                if (isTuneInPlaying() && audioInfo.getPlaybackType().equals("download")) {
                    if (0 < totalTime) {
                        // 経過時間と合計時間を設定
                        mInternetRadioSeekErea.setVisibility(View.VISIBLE);
                        mInternetRadioNowTime.setText(Common.getTimeForDisp(nowTime));
                        // The total is prefixed with " / " so the two labels read as, for example,
                        // "1:05 / 3:20", with the exact digits depending on Common.getTimeForDisp.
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

        // A total of zero or less leaves both bars untouched, so a stream with no known length
        // keeps its last max and progress.
        if (0 < totalTime) {
            // 経過時間と合計時間を設定
            PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
            // setMax is called only when the total changes, so repeated progress updates do not
            // reset the bar's range. The long is narrowed to int; totals above Integer.MAX_VALUE
            // would wrap.
            if (mSeekMax != totalTime) {
                mSeekMax = totalTime;
                // Downloaded TuneIn content uses the internet-radio bar, everything else the
                // normal seek bar. The same test is repeated below, so both must agree on which
                // bar is driven.
                if (isTuneInPlaying() && audioInfo.getPlaybackType().equals("download")) {
                    mInternetRadioSeek.setMax((int)mSeekMax);
                } else {
                    mPlaySeek.setMax((int)mSeekMax);
                }
            }
            final int setValue = (int)nowTime;
            if (isTuneInPlaying() && audioInfo.getPlaybackType().equals("download")) {
                // getProgress is read on the calling thread while setProgress is posted to the UI
                // thread, so the comparison may see a stale value; the check only skips redundant
                // posts.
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
        int layout = R.id.fragment;
        int searchTarget = 0;
        // Search target 0 means audio and 1 means radio; searchPlace 1 is passed as given. The
        // target and visibility are kept in fields so the search state can be restored.
        if (isRadio()) {
            searchTarget = 1;
        }
        int searchPlace = 1;

        setViewVisibility(false);
        mSearchVisibility = View.VISIBLE;
        mSearchTarget = searchTarget;
        
        // Remembered so finish() asks the launcher to refresh its database after a search made
        // during TuneIn playback.
        if (isTuneInPlaying()) {
            mIsTuneInSearched = true;
        }
        super.showSearchFragment(searchString, searchEvent, layout, searchTarget, searchPlace);
    }


    /**
     * 横断検索PopupWindowを閉じる
     */
    private void closeCrossServiceSearchWindow() {
        // Dismiss and null out only when the popup is showing; the dismiss listener also nulls the
        // field, so any path that closes the popup leaves it null.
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
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);

        mPopupWindow.setIgnoreCheekPress();

        ColorDrawable color = new ColorDrawable();
        mPopupWindow.setBackgroundDrawable(color);

        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                switch (event.getAction()) {
                // A touch outside the popup closes it and consumes the event so the touch does not
                // reach the views underneath.
                case MotionEvent.ACTION_OUTSIDE:
                    closeCrossServiceSearchWindow();
                    result = true;
                    break;
                }

                return result;
            }
        });

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPopupWindow = null;
            }
        });
        
        // The action bar height is used as the horizontal offset from the anchor.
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
        
        ApplicationInfo tmpappinfo = null;
        // Any failure, including the package not being installed, leaves applicationInfo null, and
        // the YouTube items then fall back to a web URL.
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
            public void onClick(View view) {
                if (!mIsDemoMode) {
                    String baseUrl = getString(R.string.MBAPID_SELAUNCHER_URL1);
                    // The artist name is appended to the URL as is, with no encoding.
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
                
                    if (applicationInfo != null && applicationInfo.enabled) {
                        Intent intent = null;
                        // Artist and track both empty give exactly " ", meaning nothing is
                        // playing, so the YouTube app is just launched without a query.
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
                        // The fallback URL template is chosen by device type; the keyword fills
                        // its format placeholder without encoding.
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
                    String keyword = CommonSoundInfo.getInstance().getArtistName() + " "
                            + CommonSoundInfo.getInstance().getTrackName() + " "
                            + getString(R.string.MBAPID_SELAUNCHER_KEYWORD2);
                    // Unlike the plain YouTube item, this always searches, because the added
                    // keyword keeps the query from ever being empty.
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
        // The flag must be set before the thread starts, or the loop below would see false and
        // exit without sending anything. The loop runs until another part of the activity clears
        // mIsPlayLongClick; nothing here clears it.
        mIsPlayLongClick = true;
        Runnable runVolume = new Runnable() {
        @Override
        public void run() {
            // Sends one step per second while the button is held. Each pass starts a new execPrev
            // thread, so a slow device can have several requests in flight at once. An interrupt
            // is swallowed and only shortens that one wait.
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
                // Runs on its own thread so the device round-trip never blocks the UI; -1 asks the
                // device to step backward. Result codes are handled here, off the main thread, so
                // the dialog helpers are called from a worker thread.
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
        
        // Set before starting the thread for the same reason as execLongClickPrev; the loop stops
        // only when mIsPlayLongClick is cleared elsewhere.
        mIsPlayLongClick = true;
        Runnable runVolume = new Runnable() {
        @Override
        public void run() {
            // One execNext per second while held; interrupts only cut the current sleep short.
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
                // Same call as execPrev with +1, so the device steps forward; result handling
                // mirrors execPrev and must stay in the same order.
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
}
