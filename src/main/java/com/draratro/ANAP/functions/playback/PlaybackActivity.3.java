package com.draratro.ANAP.functions.playback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FileTypeListener;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.functions.internetradio.InternetRadioServiceFragment;
import com.draratro.ANAP.functions.playlists.AddToPlaylistsFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;
import jp.co.draratro.lfx.anap.entity.PlayingAudioInfo;
import jp.co.draratro.lfx.anap.view.MarqueeView;

@SuppressLint("ClickableViewAccessibility")
public class PlaybackActivity extends CommonFragmentActivity implements FileTypeListener {
    private Context mContext;

    private LinearLayout mInternetRadioArea;

    private ImageView mJacketImage;
    private ImageView mInternetRadioJacketImage;

    private MarqueeView mTrackTitle;
    private MarqueeView mArtistName;
    private MarqueeView mAlbumName;
    private MarqueeView mFormat;
    private MarqueeView mFileName;

    private ViewFlipper mTrackTitleFlipper;
    private ViewFlipper mArtistNameFlipper;
    private ViewFlipper mAlbumNameFlipper;
    private ViewFlipper mFormatFlipper;
    private ViewFlipper mFileNameFlipper;

    private TextView mTotalTime;
    private TextView mNowTime;
    private ImageView mPlayPq;

    private ImageView mPlayButton;
    private ImageView mPlayFavoriteButton;
    private ImageView mPlayUnfavoriteButton;
    private ImageView mRepeatButton;
    private ImageView mShuffleButton;
    private ImageView mPrevButton;
    private ImageView mNextButton;

    private SeekBar mPlaySeek;

    private static View mPlayArea;

    private PlayQueueFragment mPlayQueueFragment;

    private int mPlaybackType = 0;
    private boolean mIsDemoMode = false;

    private Handler mHandler = new Handler();

    /** Jukebox PlayQueueListAreaに設定するリスト用のデータ(ListAreaAudio)を格納する */
    private ArrayList<ListAreaAudio> mLstJukeAudioArray = new ArrayList<ListAreaAudio>();

    /** Dialogかどうか判断用 */
    private int mSearchVisibility = View.GONE;

    /** 検索用タイプ */
    private int mSearchTarget = -1;

    /* バナー: タグのURLを開く */
    private ImageView mRadikoCM1;
    private View.OnClickListener mBannerListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The banner URL is taken from the view tag; if the tag is null, getTag().toString()
            // throws when the banner is clicked.
            String url = v.getTag().toString();
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            Common.startActivity(mContext, intent);
        }
    };

    private View.OnClickListener mTrackInfoListner = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!isSpotifyPlaying()) {
                showTrackInfoDialog(false);
            }
        }
    };

    /** 指を離したら長押し状態を解除する */
    private View.OnTouchListener mPlayTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_UP clears the long-press flag, and returning false lets the click and
            // long-click listeners still get the event.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mIsPlayLongClick = false;
            }
            return false;
        }
    };

    private View mJacketHeader;
    private TextView mInternetRadioStreamInfo;
    private TextView mTuneInStreamInfo;
    private MarqueeView mInternetRadioStationName;
    private TextView mInternetRadioProgramTitle;
    private TextView mInternetRadioPerformer;
    private TextView mInternetRadioTime;
    private TextView mInternetRadioCodec;
    private TextView mInternetRadioDescription;
    private View mInternetRadioSeparate;
    private View mInternetRadioSeekErea;
    private ProgressBar mInternetRadioSeek;
    private TextView mInternetRadioNowTime;
    private TextView mInternetRadioTotalTime;
    private ViewFlipper mInternetRadioStationNameFlipper;
    private ImageView mInternetRadioFavoriteButton;
    private ImageView mInternetRadioJacketImageBg;
    private View mServiceLogo;

    private FunctionFragment mCurrentFragment;

    private void initPlayerView() {
        final PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();

        // The jacket view is created and added to jacketPager only once; without this check,
        // calling initPlayerView again would add a second ImageView to the layout.
        if (mJacketImage == null) {
            mJacketImage = new ImageView(mContext) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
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
                        // Under UNSPECIFIED or AT_MOST the size is scaled by screen density as if
                        // it were in dp; with density 2.0 and an AT_MOST size of 300 the width
                        // becomes 600 before the square is chosen.
                        width = (int) (wsize * density);
                    }

                    int height;
                    if (hmode == MeasureSpec.EXACTLY) {
                        height = hsize;
                    } else {
                        height = (int) (hsize * density);
                    }

                    // The cover art is always measured as a square whose side is the smaller of
                    // the two sides; a width of 400 and a height of 600 give 400 by 400.
                    if (width < height) {
                        setMeasuredDimension(width, width); // 設定された幅を返す
                    } else {
                        setMeasuredDimension(height, height); // 設定された幅を返す
                    }

                }
            };
            mJacketImage.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT));
            NinePatchDrawable sdw = (NinePatchDrawable) getResources().getDrawable(ImgID.PLAY_COVERART_NOW_SDW);
            Common.setBackgroundDrawable(mJacketImage, sdw);
            int padding = (int) (getResources().getDimension(R.dimen.playback_coverart_shadow_padding));
            mJacketImage.setPadding(padding, padding, padding, padding);
            LinearLayout ll = (LinearLayout) findViewById(R.id.jacketPager);
            ll.addView(mJacketImage);
        }
        // The click listener is set on every call, even when the view already existed, so the
        // action always follows whether Spotify is playing at the moment of the click.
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
                        // The highlight is applied and cleared only while Spotify is playing, so
                        // the logo has no touch feedback for other sources.
                        ivSpotifyLogo.setBackgroundColor(getResources().getColor(R.color.white_30));
                    }
                    break;

                default:
                    // Any action other than DOWN or MOVE, including UP and CANCEL, removes the
                    // highlight.
                    if (isSpotifyPlaying()) {
                        ivSpotifyLogo.setBackgroundColor(Color.TRANSPARENT);
                    }
                    break;
                }

                // Returning false keeps the touch from being consumed, so the click listener set
                // above still fires.
                return false;
            }
        });

        mJacketHeader = (View) findViewById(R.id.lljacketHeader);
        // A new PlayQueueFragment is made on every call and shares mLstJukeAudioArray, so updates
        // to that list show up in the fragment.
        mPlayQueueFragment = new PlayQueueFragment(mLstJukeAudioArray);

        mInternetRadioJacketImage = (ImageView) findViewById(R.id.internetradio_play_station_logo);
        mInternetRadioJacketImageBg = (ImageView) findViewById(R.id.internetradio_play_station_logo_bg);
        mPlayArea = findViewById(R.id.play_area);

        mInternetRadioArea = (LinearLayout) findViewById(R.id.internetradio_area);
        mTrackTitle = (MarqueeView) findViewById(R.id.trackTitle);
        mArtistName = (MarqueeView) findViewById(R.id.artistName);

        // The artist name only opens the music list and shows touch feedback when the feature is
        // supported; otherwise it stays inert.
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
                        // When the touch ends, the text goes back to the browse_title color so
                        // that the pressed white_50 color does not stay.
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

        findViewById(R.id.trac_info_area).setOnClickListener(mTrackInfoListner);
        findViewById(R.id.trac_info_area).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // The highlight is only set when Spotify is not playing, which matches
                    // mTrackInfoListner, where the dialog also opens only in that case.
                    if (!isSpotifyPlaying()) {
                        findViewById(R.id.trac_info_area).setBackgroundColor(getResources().getColor(R.color.white_30));
                    }
                    break;

                default:
                    // The highlight is cleared whether or not Spotify is playing, so a highlight
                    // set before playback switched over is still removed.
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
        // The seek bar starts at 0 until playing info arrives.
        mPlaySeek.setProgress(0);
        mRepeatButton.setOnClickListener(mPlayButtonListener);
        mShuffleButton.setOnClickListener(mPlayButtonListener);
        mPrevButton.setOnClickListener(mPlayButtonListener);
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
        // The radio progress bar only shows progress; it is disabled and not focusable so the user
        // cannot seek.
        mInternetRadioSeek.setFocusableInTouchMode(false);
        mInternetRadioSeek.setEnabled(false);
        mInternetRadioNowTime = (TextView) findViewById(R.id.internetradio_play_now_time);
        mInternetRadioTotalTime = (TextView) findViewById(R.id.internetradio_play_total_time);

        // Shuffle and repeat are only set up when the playback type is not 2; in demo mode the
        // values come from the saved demo preferences instead of CommonControl.
        if (mPlaybackType != 2) {
            if (mIsDemoMode) {
                setDemoMode();
                mNowTime.setText("0:00");

                // シャッフル、リピートの設定
                setShuffleButton(CommonPreference.getInstance().getDemoPlayShuffle(mContext));
                setRepeatButton(CommonPreference.getInstance().getDemoPlayRepeat(mContext));
            } else {
                // Shuffle and repeat types are read off the UI thread, and setShuffleButton and
                // setRepeatButton are called from that worker thread, so they must not touch views
                // directly unless they post to the UI thread themselves.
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

        mRadikoCM1 = (ImageView) ((FrameLayout) findViewById(R.id.radiko_play_statiion_cm1)).findViewById(R.id.radiko_cm);

        mRadikoCM1.setOnClickListener(mBannerListener);

        // Rating and cover art are only set when audio info exists, and rating is skipped in demo
        // mode.
        if (audioInfo != null) {
            if (!mIsDemoMode) {
                setRatingState(audioInfo.getRating());
            }

            setCoverArt(audioInfo.getCoverArt());
        }

        // In demo mode the flippers are never looked up and no marquee is started, so those fields
        // stay null or keep an older value.
        if (!mIsDemoMode) {
            mTrackTitleFlipper = ((ViewFlipper) findViewById(R.id.flipper1));
            mArtistNameFlipper = ((ViewFlipper) findViewById(R.id.flipper2));
            mAlbumNameFlipper = ((ViewFlipper) findViewById(R.id.flipper3));
            mFormatFlipper = (ViewFlipper) findViewById(R.id.flipper4);
            mInternetRadioStationNameFlipper = (ViewFlipper) findViewById(R.id.internetradio_play_station_name_flipper);
            mFileNameFlipper = ((ViewFlipper) findViewById(R.id.flipper6));

            // Each marquee starts with an empty string; setPlayingView fills in the real text
            // afterwards.
            Common.startMarquee(mContext, mHandler, mTrackTitle, "", mTrackTitleFlipper);
            Common.startMarquee(mContext, mHandler, mArtistName, "", mArtistNameFlipper);
            Common.startMarquee(mContext, mHandler, mAlbumName, "", mAlbumNameFlipper);
            Common.startMarquee(mContext, mHandler, mFormat, "", mFormatFlipper);
            Common.startMarquee(mContext, mHandler, mFileName, "", mFileNameFlipper);
            Common.startMarquee(mContext, mHandler, mInternetRadioStationName, "", mInternetRadioStationNameFlipper);

            setPlayingView();
            setPlayingInfoListener(false);
            updatePlayPauseView();

            // The now-playing list version is reset to 0 before the queue is loaded, so the next
            // version check always sees a change and refreshes the list.
            CommonSoundInfo.getInstance().setNowPlayingListVer(0);
            // The play queue is only loaded for playback type 0, and getAudioInfo() must not
            // return null here because getPlayingListId() is called on it without a check.
            if (mPlaybackType == 0) {
                setPlayQueueData(CommonSoundInfo.getInstance().getAudioInfo().getPlayingListId(), -1);
            }
        }
    }

    /**
     * The codec filter button is forced on in two cases: a visible search whose target is 0, and
     * the add-to-playlists screen. In every other case the caller's value is used.
     */
    @Override
    public void setEnableCodecFilterButton(boolean enable) {
        // While the search is visible and the target is not 0, the button state is left as it is
        // and the argument is ignored.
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
}
