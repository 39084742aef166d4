package com.draratro.ANAP.functions.playback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FileTypeListener;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.functions.internetradio.radiko.AdvertisementDialogFragment;
import com.draratro.ANAP.functions.internetradio.spotify.SpotifyFragment;
import com.draratro.ANAP.functions.sensme.SensMeIds;

import java.util.ArrayList;
import jp.co.draratro.lfx.anap.entity.AdInfo;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;
import jp.co.draratro.lfx.anap.entity.PlayingAudioInfo;
import jp.co.draratro.lfx.anap.view.MarqueeView;

@SuppressLint("ClickableViewAccessibility")
public class PlaybackActivity extends CommonFragmentActivity implements FileTypeListener{

    private FunctionFragment mCurrentFragment = null;
    private Context mContext = null;

    private MarqueeView mInternetRadioStationName = null;

    private long mSeekMax = 100L;
    private int mRepeatType = 0;
    private int mShuffleType = 0;
    private int mPlaybackType = 0;
    private int mBeforePlaybackType = 0;
    private boolean mIsDemoMode = false;

    private TextView mTitle = null;
    private ImageView mInternetRadioFavoriteButton = null;
    private View mInternetRadioSeekErea = null;

    private MarqueeView mTrackTitle = null;
    private MarqueeView mArtistName = null;
    private MarqueeView mAlbumName = null;
    private MarqueeView mFileName = null;
    private MarqueeView mFormat = null;

    private TextView mInternetRadioCodec = null;

    private ImageView mRepeatButton = null;
    private Handler mHandler = new Handler();
    private boolean mFromRadioJacket = false;
    private ArrayList<ListAreaAudio> mLstJukeAudioArray = new ArrayList<ListAreaAudio>();
    private AdvertisementDialogFragment mAdvertisementDialog = null;

    private View mBackground = null;

    private TextView mInternetRadioProgramTitle = null;
    private TextView mInternetRadioPerformer = null;
    private TextView mInternetRadioTime = null;

    private PlayQueueFragment mPlayQueueFragment = null;
    private ProgressBar mInternetRadioSeek = null;

    private String mRadioService = "";
    private String mRadioTitle = null;
    private String mRadioBreadCrumb = null;
    private String mInternetRadioPath = null;
    private String mSearchWord = "";

    private ImageView mRadikoCM1 = null;
    private boolean mIsPlayQueueShowing = false;

    private int mSearchVisibility = View.GONE;
    private Boolean mIsTouchSeek = false;
    private boolean mIsChangeSeek = false;

    /**
     * Maps the repeat type to its button image: 1 shows repeat-one, 2 shows repeat-all, and 0 or
     * any unknown value falls back to repeat-off. The type is stored before the image changes.
     */
    private void setRepeatButton(int setType){
        mRepeatType = setType;
        int id;
        switch(mRepeatType){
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

        // In demo mode this stores the current shuffle type, not the repeat type passed in.
        if( mIsDemoMode ){
            CommonPreference.getInstance().setDemoPlayShuffle(mContext, mShuffleType );
        }

        final int i1 = id;
        // The image is set in a posted Runnable so this method can be called from listener
        // callbacks off the UI thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mRepeatButton.setImageResource(i1);
            }
        });
    }

    /**
     * Refreshes every playback field from the current PlayingAudioInfo snapshot. It touches views
     * directly, so callers run it on the UI thread, as notifyChangeID does through mHandler.
     */
    private void setPlayingView(){
        CommonSoundInfo soundInfo = CommonSoundInfo.getInstance();
        PlayingAudioInfo audioInfo = soundInfo.getAudioInfo();

        mTrackTitle.setText(audioInfo.getTrackName());
        mArtistName.setText(audioInfo.getArtist());
        mAlbumName.setText(audioInfo.getAlbumName());

        // The station name reuses the track name, so radio and local layouts stay in step without
        // a separate field.
        mInternetRadioStationName.setText(audioInfo.getTrackName());
        mInternetRadioProgramTitle.setText(audioInfo.getProgramTitle());
        mInternetRadioPerformer.setText(audioInfo.getPerformer());
        String timeDate = Common.getDateTime(audioInfo.getStartDateTime(), audioInfo.getDurationTime());
        mInternetRadioTime.setText(timeDate);
        mInternetRadioCodec.setText(audioInfo.getCodec());

        mFormat.setText(getPlayingTrackSpecification(audioInfo));
        // For Spotify the file-name row shows the playlist name instead, matching
        // notifyChangeFileName, which ignores updates while Spotify or radio is playing.
        if(isSpotifyPlaying()) {
            mFileName.setText(audioInfo.getPlaylistName());
        } else {
            mFileName.setText(audioInfo.getFileName());
        }
        // The SensMe title is skipped in demo mode and while the play queue is shown, because both
        // use mTitle.
        if( ! CommonPreference.getInstance().isDemoMode(mContext)) {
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
                // mPlaybackType of 0 means no type change has arrived yet, so the type is derived
                // from the audio info string.
                int type = mPlaybackType;
                if( mPlaybackType == 0 ){
                    type = getPlaybackType(audioInfo.getPlaybackType());
                }
                // seek area only for type 18 with a known duration
                if(type == 18){
                    // A duration of 0 or less means a live stream, so the seek area stays hidden.
                    // For other TuneIn types the seek area keeps whatever visibility it had.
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
        // Marquee runs on the track rows for local playback and on the station row for radio, so
        // only the visible rows scroll.
        marqueeControl(mTrackTitle, !isRadio());
        marqueeControl(mArtistName, !isRadio());
        marqueeControl(mAlbumName, !isRadio());
        marqueeControl(mFormat, !isRadio());
        marqueeControl(mFileName, !isRadio());
        marqueeControl(mInternetRadioStationName, isRadio());

        startNotification();
    }

    /**
     * Registers the single playback listener. When isEdit is true, every callback except
     * notifyChangeBackGroundColor is ignored so an open edit is not disturbed. In demo mode no
     * listener is registered at all.
     */
    private void setPlayingInfoListener(final boolean isEdit){
        if( mIsDemoMode )
            return;

        CommonSoundInfo soundInfo = CommonSoundInfo.getInstance();
        soundInfo.setOnPlayingInfoListener(new CommonSoundInfo.OnPlayingInfoListener() {
            @Override
            public void notifyChangeState(int state) {
                if( ! isEdit ) {
                    // State 102 closes the screen only if isPlaybackFinish agrees. Any other state
                    // dismisses the progress dialog. Both paths then refresh play and pause.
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
                    // While the user drags the seek bar, server time updates are dropped so the
                    // thumb does not jump.
                    if(mIsTouchSeek){
                        return;
                    }
                    // The first time update after a seek change is swallowed once, because it may
                    // still carry the position from before the seek.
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
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setPlayingView();
                            if(null != mPlayQueueFragment){
                                mPlayQueueFragment.cancelDrag();
                            }

                            // On tablets the side fragment lists radio items, so it is refreshed
                            // to mark the new station.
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
                    if( !isRadio() ){
                        updateFavoriteStateAtRating(rating);
                    }
                    setRatingState(rating);
                }
            }

            // Copies the new rating into every cached play-queue entry with the playing track id;
            // duplicates of the same id all get it.
            public void updateFavoriteStateAtRating(int rating) {
                PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
                int trackId = audioInfo.getTrackId();
                int listCount = mLstJukeAudioArray.size();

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
                    // -1 is passed as the list version when only the list id changed.
                    setPlayQueueData(listID, -1);
                }
            }
            @Override
            public void notifyChangeListVersion(int listVer) {
                if( ! isEdit ) {
                    setPlayQueueData(CommonSoundInfo.getInstance().getAudioInfo().getPlayingListId(), listVer);
                }
            }
            @Override
            public void notifyChangeListIndex(int listIndex){
                if( ! isEdit ) {
                    // Dereferences mPlayQueueFragment without a null check, unlike notifyChangeID;
                    // this callback therefore assumes the queue fragment exists.
                    mPlayQueueFragment.changeListIndex(listIndex);
                }
            }
            @Override
            public void notifyChangeTrackName(final String trackName){
                if( ! isEdit ) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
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
                            // Spotify and radio use this row for the playlist or nothing, so file
                            // names are ignored for them.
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
                    // The previous type is kept in mBeforePlaybackType before the new one is
                    // parsed.
                    mFromRadioJacket = false;
                    mBeforePlaybackType = mPlaybackType;
                    mPlaybackType = getPlaybackType(playbackType);
                    // Any type other than sensMe, track or folder, and any radio type, clears the
                    // saved search strings and closes an open search view.
                    boolean isFinishFragment = isRadio();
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
                    // Switching to another radio service resets the saved browse path, breadcrumb,
                    // title and search word so the old service's location is not reused.
                    // mRadioService itself is not updated here.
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
                            // Restarts the synced marquee so the new format text scrolls from the
                            // start.
                            mFormat.startSyncMarquee();
                        }
                    });
                }
            }

            @Override
            public void notifyChangeBackGroundColor() {
                // Background colour changes are applied even during editing, since this callback
                // has no isEdit check.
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
                            // The duration comes from CommonSoundInfo at run time, not when the
                            // callback fired.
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
                            // The ad dialog is refreshed only while it is actually showing;
                            // otherwise only the banner changes.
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
                    // On stop the radio seek bar is filled to mSeekMax, 100 by default. It is set
                    // directly instead of through mHandler.
                    if (null == mInternetRadioSeek) return;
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
                    // Only a SpotifyFragment reacts to a playlist id change.
                    if(mCurrentFragment instanceof SpotifyFragment){
                        ((SpotifyFragment)mCurrentFragment).notifyChanged();
                    }
                }
            }

            @Override
            public void notifyChangeSensMeIndex(final int sensMeIndex) {
                if( ! isEdit ){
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

    /**
     * An index outside SENSME_STR_IDS, including negative values, gives an empty title instead of
     * an exception. The first column of the matching row holds the string resource.
     */
    private void setSensMeTitle(final int sensMeIndex) {
        String str;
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
}
