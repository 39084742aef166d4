package com.draratro.ANAP.functions.fullbrowse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FileTypeListener;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.functions.common.ListAreaAudioAdapter;
import com.draratro.ANAP.functions.common.ListConditionBrowseAdapter;
import com.draratro.ANAP.functions.playlists.AddToPlaylistsFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.entity.AdInfo;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonBoost;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;
import jp.co.draratro.lfx.anap.entity.PlayingAudioInfo;
import jp.co.draratro.lfx.anap.view.MarqueeView;

@SuppressLint("ClickableViewAccessibility")
public class FullBrowserActivity extends CommonFragmentActivity implements View.OnTouchListener, FileTypeListener {

    private ListAreaAudioAdapter areaAudioAdapter;
    private ListConditionBrowseAdapter conAlbumAdapter;
    private ListConditionBrowseAdapter conArtistAdapter;
    private ArrayList<ListAreaAudio> lstAreaAudioArray = new ArrayList<ListAreaAudio>();

    private int mCheckedGenreId = -1;
    private int mCheckedArtistId = -1;
    private int mCheckedAlbumId = -1;
    private Context mContext;
    private View mllAddPlayList;
    private FrameLayout mSearchResult;

    private ListView lvArea;

    private boolean mIsDemoMode = false;

    //Mini player.
    private MarqueeView mMiniTrackTitle;
    private MarqueeView mMiniArtistName;
    private MarqueeView mMiniAlbumName;
    private MarqueeView mMiniRadioTitle;
    private ImageView mMiniJacket;
    private ImageView mRadioJacket;
    private ImageView mPlayPq;

    private ImageView mPrevButton;
    private ImageView mNextButton;
    private ImageView mPlayButton;
    private ImageView mShuffleButton;
    private ImageView mRepeatButton;
    private TextView mNowTime;
    private SeekBar mPlaySeek;
    private LinearLayout mBackground;
    private ViewFlipper mFlipper1;
    private ViewFlipper mFlipper2;
    private ViewFlipper mFlipper3;
    private ViewFlipper mFlipper4;
    private FunctionFragment mCurrentFragment;
    private CommonFragmentActivity mActivity;
    private ImageView mFilterButton;

    private Handler mHandler;

    private boolean mIsPlayLongClick = false;

    /**
     * Re-sorts the track list while keeping the checked row checked. Rows are matched by item id
     * rather than position, because sorting moves items to new positions.
     */
    private void trackSort(int sortType) {
        // A negative position means no row is checked. In that case checkId stays -1 and no row is
        // re-checked afterwards.
        int position = lvArea.getCheckedItemPosition();
        int checkId = -1;
        if (position >= 0) {
            checkId = areaAudioAdapter.getItem(position).getId();
        }

        // The sort type is both persisted and set on the in-memory state, so that later screens
        // and later launches agree on the order.
        CommonPreference.getInstance().setSortFullBrowseTrack(mContext, sortType);
        Common.getInstance().setSortTypeFullBrowse(sortType);

        ArrayList<ListAreaAudio> lstAreaAudioForUI = CommonBoost.getInstance().getListAreaAudio();
        // Clears the initials on the shared list before sorting, so they can be rebuilt for the
        // new order.
        Common.clearInitialForListAreaAudio(lstAreaAudioForUI);
        // Track sorting also depends on the saved album sort type, so both values go to trackSort.
        int albumSortType = CommonPreference.getInstance().getSortFullBrowseAlbum(mContext);
        CommonBoost.getInstance().trackSort(sortType, albumSortType, lstAreaAudioForUI);
        // Copies the sorted result into the list the adapter reads from. This must happen before
        // notifyDataSetChanged, or the adapter would redraw the old order.
        CommonBoost.getInstance().getAreaAudioForUI(lstAreaAudioArray);

        // Choices are cleared first because the old checked position now points at a different
        // item.
        lvArea.clearChoices();
        areaAudioAdapter.notifyDataSetChanged();
        // The search is linear and stops at the first match. If the item no longer appears in the
        // list, nothing ends up checked.
        if (checkId != -1) {
            for (int pos = 0; pos < areaAudioAdapter.getCount(); pos++) {
                int id = areaAudioAdapter.getItem(pos).getId();
                if (id == checkId) {
                    lvArea.setItemChecked(pos, true);
                    break;
                }
            }
        }
        // Scrolls back to the top after sorting, even when the checked row is further down.
        lvArea.setSelection(0);
    }

    private void showSortValueDialog(Context con, int id, String[] array) {
        SortValueDialog dialog = new SortValueDialog(mContext, id, array);
        dialog.show(getSupportFragmentManager(), SortValueDialog.class.getSimpleName());
    }

    /**
     * Thumbnail mode applies only to the album list when turning it on. Turning it off clears it
     * on both the album and artist lists.
     */
    private void changeLayoutThumbnail(boolean isVisible) {
        if (isVisible) {
            conAlbumAdapter.setIsThumbnail(true);
        } else {
            conAlbumAdapter.setIsThumbnail(false);
            conArtistAdapter.setIsThumbnail(false);
        }
        conAlbumAdapter.notifyDataSetChanged();
        conArtistAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClickMenuOption(View view) {
        super.onClickMenuOption(view);
        // The sort menu is offered only while the add-to-playlist view is showing without search
        // results. Every other state gets the track display settings instead.
        if (mllAddPlayList.getVisibility() == View.VISIBLE && mSearchResult.getVisibility() != View.VISIBLE) {
            setVisibleSort(View.VISIBLE);
        } else {
            super.setVisibleTracksDisplaySetting(View.VISIBLE);
        }
    }

    @Override
    protected void setMenuValueSort() {
        super.setMenuValueSort();
        if (mllAddPlayList.getVisibility() == View.VISIBLE) {
            // The cast relies on mCurrentFragment being an AddToPlaylistsFragment whenever
            // mllAddPlayList is visible.
            AddToPlaylistsFragment fragment = (AddToPlaylistsFragment) mCurrentFragment;
            fragment.showSortValueDialog();
        }
    }

    /**
     * Returns to whichever of genre, artist or album has rank 0, checking in that order. It then
     * drops every filter selection and resets the checked ids to -1.
     */
    public void onClickMenuRefresh(View view) {
        if (CommonDao.getInstance().getGenreRank() == 0) {
            onClickConGenre(view);
        } else if (CommonDao.getInstance().getArtistRank() == 0) {
            onClickConArtist(view);
        } else if (CommonDao.getInstance().getAlbumRank() == 0) {
            onClickConAlbum(view);
        }
        setFilterEnabled(false);
        mCheckedGenreId = -1;
        mCheckedArtistId = -1;
        mCheckedAlbumId = -1;
    }


    /**
     * Both clickable and enabled are set, so the button neither reacts to taps nor looks active. A
     * missing button is ignored.
     */
    private void setFilterEnabled(boolean enable) {
        if (mFilterButton != null) {
            mFilterButton.setClickable(enable);
            mFilterButton.setEnabled(enable);
        }
    }

    public void setFilterVisibility(int visibility) {
        if (mFilterButton != null) {
            mFilterButton.setVisibility(visibility);
        }
    }

    /**
     * Wires the mini player controls and loads their initial state. Shuffle, repeat and playPq are
     * null-checked because a layout may leave them out.
     */
    private void initMiniPlayer() {
        mPlayButton = (ImageView) findViewById(R.id.controlPlay);
        mPlayButton.setOnClickListener(mPlayButtonListener);

        mPrevButton = (ImageView) findViewById(R.id.controlPrev);
        mPrevButton.setOnClickListener(mPlayButtonListener);
        // Prev and next need a long-press listener to start a repeated seek. They also need a
        // touch listener so the seek stops when the finger lifts.
        mPrevButton.setOnLongClickListener(mPlayLongPressListener);
        mPrevButton.setOnTouchListener(mPlayTouchListener);
        mNextButton = (ImageView) findViewById(R.id.controlNext);
        mNextButton.setOnClickListener(mPlayButtonListener);
        mNextButton.setOnLongClickListener(mPlayLongPressListener);
        mNextButton.setOnTouchListener(mPlayTouchListener);

        mShuffleButton = (ImageView) findViewById(R.id.controlShuffle);
        if (mShuffleButton != null) {
            mShuffleButton.setOnClickListener(mPlayButtonListener);
        }
        mRepeatButton = (ImageView) findViewById(R.id.controlRepeat);
        if (mRepeatButton != null) {
            mRepeatButton.setOnClickListener(mPlayButtonListener);
        }

        mPlayPq = (ImageView) findViewById(R.id.playPq);
        if (mPlayPq != null) {
            mPlayPq.setOnClickListener(mPlayButtonListener);
        }

        mMiniJacket = (ImageView) findViewById(R.id.miniJacket);
        mMiniJacket.setOnClickListener(mPlayButtonListener);
        mRadioJacket = (ImageView) findViewById(R.id.radioLogo);
        mRadioJacket.setOnClickListener(mPlayButtonListener);
        mMiniTrackTitle = (MarqueeView) findViewById(R.id.miniTrackTitle);
        mMiniArtistName = (MarqueeView) findViewById(R.id.miniArtistName);
        mMiniAlbumName = (MarqueeView) findViewById(R.id.miniAlbumName);
        mBackground = (LinearLayout) findViewById(R.id.background);
        mMiniRadioTitle = (MarqueeView) findViewById(R.id.radioStationName);

        mPlaySeek = (SeekBar) findViewById(R.id.playSeek);
        mPlaySeek.setOnSeekBarChangeListener(mSeekBarListner);
        mPlaySeek.setProgress(0);

        PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
        final String type;
        // In demo mode, the playback type and the shuffle and repeat state come from saved
        // preferences instead of the player.
        if (mIsDemoMode == true) {
            type = CommonPreference.getInstance().getDemoPlayingType(mContext);
        } else {
            type = audioInfo.getPlaybackType();
        }

        if ("track".equals(type) || "folder".equals(type)) {
            // These calls are not null-checked, unlike the earlier setup. So for the track and
            // folder types, the layout must contain the shuffle and repeat buttons.
            mRepeatButton.setOnClickListener(mPlayButtonListener);
            mShuffleButton.setOnClickListener(mPlayButtonListener);

            if (mIsDemoMode == true) {
                mNowTime.setText("00:00");
            }

            if (mIsDemoMode == true) {
                setShuffleButton(CommonPreference.getInstance().getDemoPlayShuffle(mContext));
                setRepeatButton(CommonPreference.getInstance().getDemoPlayRepeat(mContext));
            } else {
                // Shuffle and repeat types are fetched through CommonControl on a worker thread,
                // which keeps that call off the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int setType = CommonControl.getShuffleType(mContext);
                        setShuffleButton(setType);
                        setType = CommonControl.getRepeatType(mContext);
                        setRepeatButton(setType);
                    }
                }).start();
            }
        }

        setMiniPlayerVisibility();

        mFlipper1 = (ViewFlipper) findViewById(R.id.flipper1);
        mFlipper2 = (ViewFlipper) findViewById(R.id.flipper2);
        mFlipper3 = (ViewFlipper) findViewById(R.id.flipper3);
        mFlipper4 = (ViewFlipper) findViewById(R.id.flipper4);

        // Each marquee starts with empty text. The real titles arrive later through the
        // playing-info listener.
        Common.startMarquee(mContext, mActivity.getHandler(), mMiniTrackTitle, "", mFlipper1);
        Common.startMarquee(mContext, mActivity.getHandler(), mMiniArtistName, "", mFlipper2);
        Common.startMarquee(mContext, mActivity.getHandler(), mMiniAlbumName, "", mFlipper3);
        Common.startMarquee(mContext, mActivity.getHandler(), mMiniRadioTitle, "", mFlipper4);
    }

    /**
     * Returns false so the click and long-click listeners still receive the event.
     */
    private View.OnTouchListener mPlayTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Releasing the button ends the repeated seek started by a long press
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mIsPlayLongClick = false;
            }

            return false;
        }
    };

    /**
     * Calls execPrev about once per second until mIsPlayLongClick is cleared by ACTION_UP. Each
     * press starts its own thread, and every running loop ends on the same flag.
     */
    private void execLongClickPrev() {
        mIsPlayLongClick = true;
        Runnable runPrev = new Runnable() {
            @Override
            public void run() {
                // Interrupts are swallowed, so the loop ends only when the flag is cleared.
                while (mIsPlayLongClick) {
                    execPrev();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        };
        Thread th = new Thread(runPrev);
        th.start();
    }

    private void execPrev() {

        // The speed change is posted to mHandler rather than run on the polling thread.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // A negative speed steps backward, while execNext uses +1 to step forward.
                CommonControl.setPlaySpeed(mContext, -1);
            }
        });
    }

    /**
     * The same as execLongClickPrev, but it steps forward through execNext.
     */
    private void execLongClickNext() {
        mIsPlayLongClick = true;
        Runnable runNext = new Runnable() {
            @Override
            public void run() {
                while (mIsPlayLongClick) {
                    execNext();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        };
        Thread th = new Thread(runNext);
        th.start();
    }

    private void execNext() {

        mHandler.post(new Runnable() {

            @Override
            public void run() {
                CommonControl.setPlaySpeed(mContext, 1);
            }
        });
    }

    /**
     * isChangeSeek skips exactly one time update after the user sets a position, so a stale time
     * doesn't jump the bar back. isTouchSeek blocks all updates while the user is dragging.
     */
    private boolean isChangeSeek = false;
    private Boolean isTouchSeek = false;


    /**
     * Demo mode has no live player, so no listener is registered.
     */
    private void setPlayingInfoListener() {

        if (mIsDemoMode == true) {
            return;
        }

        // Callbacks may arrive off the UI thread, which is why most view updates are posted to
        // mHandler.
        CommonSoundInfo.getInstance().setOnPlayingInfoListener(new CommonSoundInfo.OnPlayingInfoListener() {
            @Override
            public void notifyChangeID(int id) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        setPlayingView();
                        if (mSearchResult.getVisibility() == View.VISIBLE) {
                            updateSearchFragment();
                        }
                    }
                });
            }

            @Override
            public void notifyChangeState(int state) {
                updatePlayPauseView();
                setMiniPlayerVisibility();
            }

            @Override
            public void notifyChangeNowTime(long time) {
                // A time at or above Integer.MAX_VALUE is not drawn as progress. It only triggers
                // a refresh of the mini player's visibility.
                if (time >= Integer.MAX_VALUE) {
                    setMiniPlayerVisibility();
                } else {
                    // The duration is read from the current audio info each time, so the time text
                    // and the seek bar both use the same total.
                    if (isTouchSeek == false) {
                        if (isChangeSeek) {
                            isChangeSeek = false;
                        } else {
                            setNowTime(time, CommonSoundInfo.getInstance().getAudioInfo().getDurationTime());
                            setPlaySeekBar(time, CommonSoundInfo.getInstance().getAudioInfo().getDurationTime());
                        }
                    }
                }
            }

            @Override
            public void notifyChangeRatingType(int rating) {
                // DO NOTHING
            }

            @Override
            public void notifyChangeRepeatType(int repeat) {
                setRepeatButton(repeat);
            }

            @Override
            public void notifyChangeShuffleType(int shuffle) {
                setShuffleButton(shuffle);
            }

            @Override
            public void notifyChangeListID(int id) {
                // DO NOTHING
            }

            @Override
            public void notifyChangeListVersion(int version) {
                // DO NOTHING
            }

            @Override
            public void notifyChangeListIndex(int id) {
                // DO NOTHING
            }

            @Override
            public void notifyChangeTrackName(final String trackName) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The track name is shown in both the track and radio title views, so
                        // whichever one is visible stays current.
                        mMiniTrackTitle.setText(trackName);
                        mMiniTrackTitle.startSyncMarquee();
                        mMiniRadioTitle.setText(trackName);
                        mMiniRadioTitle.startSyncMarquee();
                    }
                });
            }

            @Override
            public void notifyChangeAlbumName(final String name) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mMiniAlbumName.setText(name);
                        mMiniAlbumName.startSyncMarquee();
                    }
                });
            }

            @Override
            public void notifyChangeFileName(String file) {
                // DO NOTHING
            }

            @Override
            public void notifyChangeArtist(final String name) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mMiniArtistName.setText(name);
                        mMiniArtistName.startSyncMarquee();
                    }
                });
            }

            @Override
            public void notifyChangeCover(final Drawable cover) {

                ImageView imageJacket;
                final Drawable bg;
                // The radio logo view is used while radio is playing, and the track jacket
                // otherwise. Only radiko playback gets a background drawable. In every other case
                // the background is set to null.
                if (isRadio()) {
                    imageJacket = mRadioJacket;
                    if (isRadikoPlaying()) {
                        bg = getResources().getDrawable(ImgID.BROWSE_RADIKO_BG);
                    } else {
                        bg = null;
                    }
                } else {
                    imageJacket = mMiniJacket;
                    bg = null;
                }

                // Copied to a final local variable so the posted Runnable can capture it.
                final ImageView view = imageJacket;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Common.setCoverArt(mContext, view, cover);
                        Common.setBackgroundDrawable(view, bg);
                    }
                });
            }

            @Override
            public void notifyChangePlaybackType(final String type) {
                setMiniPlayerVisibility();
            }

            @Override
            public void notifyChangeCodec(String codec) {
                // DO NOTHING
            }

            @Override
            public void notifyChangeDesc(String desc) {
                // DO NOTHING
            }

            @Override
            public void notifyChangeStreamInfo(String streamInfo) {
                // DO NOTHING
            }

            @Override
            public void notifyChangeFormat(String format) {
                // DO NOTHING
            }

            @Override
            public void notifyChangeBackGroundColor() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
                        // State 102 and offline mode both choose the alternate background variant,
                        // passed as the true argument.
                        if ((audioInfo.getState() == 102)
                                || (CommonPreference.getInstance().isOfflineMode(mContext))) {
                            Common.setBackgroundColor(mBackground, true);
                        } else {
                            Common.setBackgroundColor(mBackground);
                        }
                    }
                });
            }

            @Override
            public void notifyChangeErrorType(final String errorType) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Common.showStationPlayingError(mContext, errorType);
                    }
                });
            }

            @Override
            public void notifyChangeProgramTitle(String programTitle) {
                // DO NOTHING
            }

            @Override
            public void notifyChangePerformer(String performer) {
                // DO NOTHING
            }

            @Override
            public void notifyChangeStartDateTime(String startDateTime) {
                // DO NOTHING
            }

            @Override
            public void notifyChangeInputType(int inputType) {
                // DO NOTHING
            }

            @Override
            public void notifyChangeAdInfo(ArrayList<AdInfo> adInfo) {
                // DO NOTHING
            }

            @Override
            public void notifyChangeStopType() {
                // DO NOTHING
            }

            @Override
            public void notifyChangePlaylistName(String playlistName) {
                // do nothing
            }

            @Override
            public void notifyChangePlaylistId(String playlistId) {
                // do nothing
            }

            @Override
            public void notifyChangeSensMeIndex(int index) {
                // DO NOTHING
            }

            @Override
            public void notifyChangeDisAllowInfo() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateDisAllowView();
                    }
                });
            }

        });

    }

}
