package com.draratro.ANAP.functions.playback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FileTypeListener;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.functions.LauncherActivity;
import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.functions.common.DemoModeContent;
import com.draratro.ANAP.functions.internetradio.radiko.AdvertisementDialogFragment;
import com.draratro.ANAP.functions.internetradio.radiko.RadikoCmCache;
import com.draratro.ANAP.functions.internetradio.radiko.RadikoCmTask;
import com.draratro.ANAP.functions.internetradio.spotify.SpotifyFragment;
import com.draratro.ANAP.functions.playlists.AddToPlaylistsFragment;
import com.draratro.ANAP.functions.search.MusicSearchFragment;
import com.draratro.ANAP.functions.search.StationSearchFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;
import jp.co.draratro.lfx.anap.dao.DemoDao;
import jp.co.draratro.lfx.anap.dao.ListAreaDao;
import jp.co.draratro.lfx.anap.entity.AdInfo;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;
import jp.co.draratro.lfx.anap.view.MarqueeView;

@SuppressLint({ "ClickableViewAccessibility" })
public class PlaybackActivity extends CommonFragmentActivity implements FileTypeListener {
    private int mShuffleType = 0;
    private int mDemoTotalTime = 0;
    private Context mContext;
    private boolean mIsDemoMode = false;
    private boolean mIsUpdatingPlayQueueData;
    private Handler mHandler = new Handler();
    private ArrayList<ListAreaAudio> mLstJukeAudioArray = new ArrayList<ListAreaAudio>();
    private SetPlayQueueDataTask mSetPlayQueueDataTask;
    private FunctionFragment mCurrentFragment;
    private AdvertisementDialogFragment mAdvertisementDialog = null;
    private boolean mIsAddPlayListShowing = false;
    private boolean mIsPlayQueueShowing = false;

    private PlayQueueFragment mPlayQueueFragment;

    private int mSearchVisibility = View.GONE;

    private View mBackground;

    private TextView mTotalTime;
    private TextView mNowTime;

    private SeekBar mPlaySeek;
    private ImageView mPlayButton;

    private ImageView mShuffleButton;
    private ImageView mRepeatButton;

    private MarqueeView mTrackTitle;
    private MarqueeView mArtistName;
    private MarqueeView mAlbumName;
    private MarqueeView mFileName;
    private MarqueeView mFormat;
    private View mServiceLogo;
    private ImageView mJacketImage;

    private TextView mInternetRadioDescription;
    private View mInternetRadioSeparate;
    private TextView mInternetRadioStreamInfo;
    private TextView mTuneInStreamInfo;
    private ImageView mInternetRadioJacketImage;
    private ImageView mInternetRadioJacketImageBg;
    private ImageView mRadikoCM1;

    private ImageView mPlayFavoriteButton;
    private ImageView mPlayUnfavoriteButton;

    private View.OnClickListener mBannerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = v.getTag().toString();
            Uri uri = Uri.parse(url);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            Common.startActivity(mContext, intent);
        }
    };

    // Fills the queue with 15 demo tracks whose ids run from 101 to 115, replacing whatever was
    // queued before.
    private void setPlayQueueDemoData() {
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

    // Loads the play queue asynchronously. Demo mode and radio have no play queue, so nothing runs
    // for them.
    private void setPlayQueueData(final int listId, final int listVer) {
        if (mIsDemoMode || isRadio()) {
            // Nothing to do
            return;
        }
        // Only one load runs at a time: an unfinished earlier task is cancelled before the new one
        // starts, so an older list version cannot win.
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
        if (mIsDemoMode || isRadio()) {
            return null;
        }

        DevLog.writeStartLog();

        // Characters are separated by a "&". (= ListVer & Command & Id & Position)
        String[] db = data.split("&");
        if (4 != db.length) {
            return null;
        }

        String[] listVer = db[0].split("=");
        String[] command = db[1].split("=");
        String[] idList = db[2].split("=");
        String[] position = db[3].split("=");

        // The list version is recorded before the command lists are checked, so it is updated even
        // when the lengths below disagree and null is returned.
        CommonSoundInfo.getInstance().setNowPlayingListVer(Integer.valueOf(listVer[1]));

        // Command, Id and Position are parallel comma-separated lists: entry i of each describes
        // one edit, so "0,1" / "205,0" / "3,0" means insert audio 205 at index 3, then remove
        // index 0.
        String[] updatedCommand     = command[1].split(",");
        String[] updatedPosition    = position[1].split(",");
        String[] updatedIdList      = idList[1].split(",");

        ListAreaAudio updateAudio = new ListAreaAudio();

        int commandListSize = updatedCommand.length;
        // Mismatched list lengths would pair commands with the wrong ids or positions, so the
        // whole update is rejected rather than partly applied.
        if ((commandListSize != updatedIdList.length) || 
            (commandListSize != updatedPosition.length)) {
            return null;
        }

        // Edits are applied to a copy, so mLstJukeAudioArray is left unchanged if the task is
        // cancelled or an edit throws partway.
        ArrayList<ListAreaAudio> updateList = new ArrayList<ListAreaAudio>();
        updateList.addAll(mLstJukeAudioArray);

        // Order matters: each position is an index into the list as already changed by the earlier
        // commands in this batch.
        for (int i = 0; i < commandListSize; i++) {
            switch (Integer.valueOf(updatedCommand[i])) {
            case 0: // Add
                // The one updateAudio instance is reused for every Add; the copy made when
                // inserting keeps later lookups from changing entries already added.
                updateAudio.setId(Integer.valueOf(updatedIdList[i]));
                ListAreaDao.selectAudio(updateAudio);
                // The position must lie between 0 and the current list size, otherwise add throws
                // IndexOutOfBoundsException.
                updateList.add(Integer.valueOf(updatedPosition[i]).intValue(),
                               new ListAreaAudio(updateAudio));
                break;
            case 1: // Delete
                // The position must refer to an existing entry, otherwise remove throws
                // IndexOutOfBoundsException.
                updateList.remove(Integer.valueOf(updatedPosition[i]).intValue());
                break;
            case 2: // Clear
                updateList.clear();
                break;
            // Unknown command codes are skipped without error.
            default:
                break;
            }

            // Cancellation is checked only after each command, so the command in progress always
            // completes; the partly applied list is still returned.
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
        if (this.isSearchViewVisible()) {
            closeSearchView(0);
        } else {
            if (mCurrentFragment != null) {
                // On a smartphone the play queue and Spotify screens fill the activity, so back
                // closes it instead of passing the key to the fragment.
                if (Common.isSmartPhone(mContext) && 
                        (mCurrentFragment instanceof PlayQueueFragment || mCurrentFragment instanceof SpotifyFragment)) {
                    finish();
                    return;
                }
                
                // A fragment that returns true has handled back itself and the activity stays
                // open.
                if (mCurrentFragment instanceof FunctionFragment) {
                    if (mCurrentFragment.onBackPressed()) {
                        return;
                    }
                }
            }
            // If a search led here, back returns to that search once; the stored string is cleared
            // so the next back closes the activity.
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
    
    // Fills the player screen from the demo database for one track; progress starts at 0 with the
    // bar's maximum set to the track duration.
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
        mDemoTotalTime = totalTime;
        mNowTime.setText("00:00");
        // same max and progress
        mPlaySeek.setMax(totalTime);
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
        int playStatus = CommonPreference.getInstance().getDemoPlayingState(mContext);
        // In demo mode a stored playing state of 101 shows the pause icon; any other value shows
        // play.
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
        // The device-state and mode adjustments below run only when the layout has a
        // connectionDevice view.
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
            // Shuffle type 3 is kept only for folder playback and 2 only for track playback; a
            // mismatched type is switched, saved and shown again.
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

    // Maps a playing-type name to its numeric code; unknown or null names give -1.
    private int getPlaybackType(String type) {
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

        // Reloads only when the codec has changed, after the new fragment is recorded.
        reloadIfCodecUpdated();
    }

    public void setAddPlayListShowing(boolean isShow) {
        mIsAddPlayListShowing = isShow;
    }

    public void setActionBar() {
        View homeIcon = (View) this.findViewById(R.id.homeIcon);
        if (homeIcon != null) {
            homeIcon.setVisibility(View.VISIBLE);
            homeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction("action_back_to_launcher");
                    intent.putExtra("key_push_home_button", true);

                    // The result tells the launcher that the home button, not back, closed this
                    // screen.
                    setResult(RESULT_OK, intent);

                    finish();
                }
            });
        }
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
        this.setSearchVisibility(visible, null);
    }

    @Override
    public void setSearchVisibility(boolean visible, FunctionFragment fragment) {
        if (visible) {
            mSearchVisibility = View.VISIBLE;
        } else {
            mSearchVisibility = View.GONE;
            // The post runs after the current open sequence finishes, so the queue areas are
            // forced visible after anything that hid them.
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
        // The main views are shown exactly when search is hidden.
        setViewVisibility((!visible) ? true : false);
    }

    @Override
    public void setDefaultSearchText(SearchView sv) {
        if (sv != null) {
            if (isVTunerPlaying()) {
                CommonPreference.getInstance().setRadioServiceName(mContext, "vTuner");
                sv.setQueryHint(getString(R.string.MBAPID_STNSEARCH_TEXTBOX));

            } else if (isTuneInPlaying()) {
                CommonPreference.getInstance().setRadioServiceName(mContext, "tunein");
                sv.setQueryHint(getString(R.string.MBAPID_STNSEARCH_TEXTBOX2));

            } else {
                sv.setQueryHint(getString(R.string.MBAPID_DBSEARCH_TEXTBOX));
            }

            // Search input is limited to 64 characters.
            this.setLengthFilterForSearchBox(sv, 64);
        }
    }

    @Override
    public boolean isRadioSearch() {
        return isRadio();
    }

    @Override
    public void showSettingConnection() {
        Common.getInstance().setShowConnection(true);

        finish();
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    // Radiko always shows the separator but never the description; for other sources both are
    // hidden when the description is null or empty.
    private void setDescription(String description) {
        if (this.isRadikoPlaying()) {
            mInternetRadioSeparate.setVisibility(View.VISIBLE);
            mInternetRadioDescription.setVisibility(View.GONE);
        } else if ((description == null) || description.isEmpty()) {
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
        if ((streamInfo == null) || streamInfo.isEmpty()) {
            mInternetRadioStreamInfo.setVisibility(View.GONE);
            mInternetRadioStreamInfo.setText("");

            mTuneInStreamInfo.setVisibility(View.GONE);
            mTuneInStreamInfo.setText("");

        } else {
            // Long stream info is cut and followed by an ellipsis
            int substringLength = 512;
            if (substringLength < streamInfo.length()) {
                streamInfo = streamInfo.substring(0, substringLength) + getString(R.string.ELLIPSIS);
            }

            // Only one of the two stream info views is visible at a time: the TuneIn one while
            // TuneIn plays, the general one otherwise.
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
        // A null cover falls back to the logo of the playing service, or to the default cover art
        // for local playback.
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
        if (this.isRadio()) {
            albumCover = mInternetRadioJacketImage;

            if (this.isRadikoPlaying()) {
                mInternetRadioJacketImageBg.setVisibility(View.VISIBLE);
            } else {
                mInternetRadioJacketImageBg.setVisibility(View.GONE);
            }
        }

        // Demo mode sets its jacket itself, so cover art is not applied here.
        if (!mIsDemoMode) {
            Common.setCoverArt(mContext, albumCover, drawable);
        }

        // Spotify playback closes search, playlist and play queue screens, which do not apply to
        // it; leaving Spotify closes the Spotify list.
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

        if (!mIsDemoMode) {
            setShuffleButton(CommonSoundInfo.getInstance().getAudioInfo().getShuffle());
            setRepeatButton(CommonSoundInfo.getInstance().getAudioInfo().getRepeat());
        }
        this.startNotification();
    }

    private void setBanner(ArrayList<AdInfo> list) {
        // Only the first ad is used as the banner; a null or empty list leaves the banner
        // unchanged.
        if ((list != null) && (0 < list.size())) {
            final AdInfo adInfo = list.get(0);
            String imageUrl = adInfo.getIconUrl();

            RadikoCmCache radikoCmCache = RadikoCmCache.getInstance();
            Bitmap bitmap = radikoCmCache.getCmLogo(imageUrl);

            FrameLayout fl = (FrameLayout) mRadikoCM1.getParent();
            ProgressBar pg = (ProgressBar) fl.findViewById(R.id.progressRescan);
            pg.setVisibility(View.VISIBLE);
            // A logo missing from the cache is loaded in the background; if the executor rejects
            // the task, the progress bar stays visible.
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
            // The tag holds the link that mBannerListener opens on click.
            mRadikoCM1.setTag(adInfo.getLinkUrl());
        }

    }
    
    private void marqueeControl(MarqueeView view, boolean isMarquee) {
        if (view != null) {
            if (isMarquee) {
                view.startSyncMarquee();
            } else {
                view.clearMarquee();
            }
        }
    }
    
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
        // The dialog needs more than two ads; the first is left out because it is already shown as
        // the banner.
        if (adInfoList != null && 2 < adInfoList.size()) {
            adInfoList = this.getSubAdInfoList(adInfoList);
            mAdvertisementDialog = new AdvertisementDialogFragment(mContext, mHandler, adInfoList, mBannerListener);
            mAdvertisementDialog.show(this.getSupportFragmentManager(), AdvertisementDialogFragment.class.getSimpleName());
        }
    }

    // Returns every ad after the first; a null list or one with fewer than two entries gives an
    // empty list.
    private ArrayList<AdInfo> getSubAdInfoList(ArrayList<AdInfo> adInfoList) {
        ArrayList<AdInfo> subList = new ArrayList<AdInfo>();
        if ((adInfoList != null) && (2 <= adInfoList.size())) {
            for (int i = 1, size = adInfoList.size(); i < size; i++) {
                subList.add(adInfoList.get(i));
            }
        }
        return subList;
    }
}
