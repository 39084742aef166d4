/*
 * Shows candidate music metadata fetched from a remote service for one track, an album or a
 * folder, and saves the candidate the user chooses. A background thread polls
 * CommonControl.getRichMetaInfo one index at a time and adds each acquired MusicInfo to a list
 * through a Handler. A ListView adapter built over that same list shows the entries, and a footer
 * view shows progress or a no-data note. Tapping an entry opens its details, inline on larger
 * screens or in a nested fragment on phones, where a select button starts a SaveTask that writes
 * the edit and refreshes the local database. Leaving the screen stops polling and restores the
 * activity's action bar and current-fragment state.
 */
package com.draratro.ANAP.functions.playback;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.common.WaitTask;
import com.draratro.ANAP.functions.search.MusicSearchFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.dao.GetMusicInfoDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.MusicInfo;

/**
 * A playback-screen fragment whose shared fields are read and written by the polling thread,
 * Handler posts, the save task and the nested detail fragment, so they act as one state for the
 * whole screen.
 */
public class GetMusicInfoFragment extends FunctionFragment implements View.OnClickListener
{
    // Number of acquired entries that must be exceeded before results count as found
    private int                         FILE_INFO_NUM = 0;

    // Message Type
    private static final int            FINISH                      = 0;
    private static final int            ERROR                       = 1;

    private Context                     mContext;
    private PlaybackActivity            mActivity;
    private View                        mView;
    private ListView                    mListView;
    private LayoutInflater              mInflater;

    /**
     * Only the value 0 is tested, in removeFragment and finish, to decide whether to restore the
     * host activity or close it and whether a second back step is needed.
     */
    private int                         mLauncherType               = 1;
    /**
     * Loop flag for the polling thread: set true before the thread starts and cleared by
     * stopThread or when all entries are acquired, so the loop ends at its next check.
     */
    private boolean                     mIsRoop;
    private Thread                      mGetMusicInfoThread;

    // Annotation status values
    private static final String STATUS_ALL_ACQUIRED = "allAcquired";
    private static final String STATUS_NO_DATA = "noData";
    private static final String STATUS_ACQUIRE_ERROR = "acquireError";
    private static final String STATUS_ACQUIRED = "acquired";
    private static final String STATUS_ACQUIRING = "acquiring";

    private GetMusicInfoAdapter         mAdapter;
    /**
     * Sent with the chosen candidate when saving, and used as the single track id to poll in track
     * scope.
     */
    private int                         mAudioId                    = -1;
    /**
     * The adapter is built over this same list instance, so entries added here appear after
     * notifyDataSetChanged; it is only changed inside Handler posts.
     */
    private ArrayList< MusicInfo >      mMusicInfoList              = new ArrayList< MusicInfo >();
    private ArrayList< String >         mTrackIdArray;
    private SaveTask                    mSaveTask;
    /**
     * Background code posts every list and view change through this handler, so those changes run
     * on the handler's thread rather than on the polling thread.
     */
    private Handler                     mHandler                    = new Handler();
    /**
     * Index of the next entry to request; reset to 0 before and after polling and set to -1 by
     * cancelGetMusicInfo.
     */
    private int                         mIndex                      = 0;
    private FunctionFragment            mFromFragment               = null;
    private GetMusicInfoDetailFragment  mDetailInfoFragment         = null;

    /**
     * Result of the last save request: 0 is success, and any other value is passed to showError as
     * the error code.
     */
    private int                         mEditResult                 = 1;
    /**
     * Outcome of a save that was cancelled while the fragment was not resumed: -1 means none, 0
     * success, 1 failure; resume() acts on it later.
     */
    private int                         mSaveState                  = -1;

    private int                         mFolderId;
    private int                         mAlbumId;
    private String                      mScope                      = "track";
    /**
     * Cleared in onPause and set in onResume, so errors reported while the screen is paused are
     * dropped instead of opening a dialog or toast.
     */
    private boolean                     mIsShowError                = true;

    /**
     * List footer that holds both a spinner and a no-data text; the poll outcome either removes it
     * or switches it to the text.
     */
    private View                        mProgressView;

    /**
     * The scope string picks the poll mode ("track", "album" or "folder"), and the ids are kept
     * for requests; the search fragment argument is not stored.
     */
    public GetMusicInfoFragment(final String scope, final int audioId, final int albumId,
        final int folderId, final int launcherType, final MusicSearchFragment mMusicSearchFragment)
    {
        mScope = scope;
        mAudioId = audioId;
        mAlbumId = albumId;
        mFolderId = folderId;
        mLauncherType = launcherType;
    }

    public GetMusicInfoFragment()
    {
    }

    /**
     * Exposes the image id used as the default cover art for list entries.
     */
    public static int getCoverArtId()
    {
        return ImgID.GETMUSICINFO_COVERART;
    }

    /**
     * Phones get the layout variant with the "_p" suffix; other devices get the default layout.
     */
    @Override
    protected int getLayoutId()
    {
        int layout_id = R.layout.get_music_info_fragment;
        if (Common.isSmartPhone(getActivity()))
        {
            layout_id = R.layout.get_music_info_fragment_p;
        }
        return layout_id;
    }

    /**
     * Sets up the action bar, list, adapter and footer, then starts polling only when the list is
     * still empty, so a recreated view keeps entries already fetched.
     */
    @Override
    protected void onInitialCreateView(View view, Bundle savedInstanceState)
    {
        super.onInitialCreateView(view, savedInstanceState);    
        
        mContext = getActivity();

        mView = view;
        mActivity = (PlaybackActivity) getActivity();
        mActivity.getSupportActionBar().setDisplayShowCustomEnabled(true);
        mActivity.getSupportActionBar().setDisplayOptions(16);
        mActivity.getSupportActionBar().setCustomView(
            R.layout.get_music_info_action_bar);

        // The fragment that was current is remembered so removeFragment can make it current again
        // when this screen closes.
        mFromFragment = mActivity.getCurrentFragment();
        mActivity.setCurrentFragment(this);

        mListView = (ListView) view.findViewById(R.id.list);
        mListView.setOnItemClickListener(mOnItemClickListner);

        mAdapter = new GetMusicInfoAdapter(mContext, R.layout.item_music_info,
            0, mMusicInfoList, mScope);

        // In track scope the threshold is 1, so more than one acquired entry is needed before
        // results count as found.
        if (mScope.equals("track"))
        {
            FILE_INFO_NUM = 1;
        }

        // XOR toggles the adjust-pan bit, clearing it if it was set, and OR adds adjust-resize;
        // removeFragment reverses both bits on exit.
        int mode = mActivity.getWindow().getAttributes().softInputMode;
        mode ^= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        mode |= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        mActivity.getWindow().setSoftInputMode(mode);

        // initView sets mInflater, so it has to run before the footer is inflated on the next
        // line.
        initView(view);

        mProgressView = mInflater.inflate(R.layout.item_progress, null, false);
        // The footer is added before setAdapter, which ListView requires on older platform
        // versions; it is added with isSelectable false so it cannot be clicked.
        mListView.addFooterView(mProgressView, null, false);

        mListView.setAdapter(mAdapter);

        // A non-empty list means the fragment instance was kept while its view was rebuilt, so no
        // new poll is started.
        if (mMusicInfoList.isEmpty())
        {
            mIsRoop = true;

            mGetMusicInfoThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // The initial one-second wait runs before any request; an interrupt from
                        // stopThread ends the wait early and the loop then finds mIsRoop cleared.
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                      
                    }

                    // Album scope fetches every track id of the album up front, folder scope
                    // fetches folder items that are passed straight to the folder overload, and
                    // track scope polls the single audio id.
                    mTrackIdArray = new ArrayList< String >();
                    ArrayList< GetMusicInfoDao.MusicInfoFolderItem > folderTrackIds = null;
                    GetMusicInfoDao getMusicInfoDao = new GetMusicInfoDao();

                    if (mScope.equals("album"))
                    {
                        ArrayList< Integer > trackIds = getMusicInfoDao.getAudioIdsOfAlbum(mContext, mAlbumId);
                        for (int i = 0; i < trackIds.size(); i++)
                        {
                            int id = trackIds.get(i);
                            mTrackIdArray.add(String.valueOf(id));
                        }
                    }
                    else
                    {
                        if (mScope.equals("folder"))
                        {
                            folderTrackIds = getMusicInfoDao.getAudioIdsOfFolder(mContext, mFolderId);
                        }
                        else
                        {
                            mTrackIdArray.add(String.valueOf(mAudioId));
                        }
                    }

                    mIndex = 0;
                    // Each pass requests the entry at mIndex; only an acquired entry advances the
                    // index, and an acquiring or unrecognised status retries the same index.
                    while (mIsRoop)
                    {
                        MusicInfo musicInfo = new MusicInfo();
                        int result = 0;
                        if (mScope.equals("folder"))
                        {
                            result = CommonControl.getRichMetaInfo(mContext, mScope,
                                folderTrackIds, mIndex, musicInfo);
                        }
                        else
                        {
                            result = CommonControl.getRichMetaInfo(mContext, mScope,
                                mAlbumId, mTrackIdArray, mIndex, musicInfo);
                        }
                        // A non-zero return is a request failure: the footer is removed, an error
                        // is shown if errors are allowed, and polling stops.
                        if (result != 0)
                        {
                            removeProgressView();
                            if (mIsShowError)
                            {
                                showError(result);
                            }
                            break;
                        }

                        String status = musicInfo.getAnnotation();
                        final MusicInfo temp = musicInfo;
                        // The add and the later notify are both posted through the same handler in
                        // that order, so the adapter is notified after the entry is in the list.
                        if (status.equals(STATUS_ACQUIRED))
                        {
                            mHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    mMusicInfoList.add(temp);
                                }
                            });
                            mIndex++;
                            updateInfoList(result);
                            continue;
                        }
                        else if (status.equals(STATUS_ACQUIRING))
                        {
                            // While the service is still working on this entry, the thread waits
                            // three seconds and then asks for the same index again.
                            try
                            {
                                /* Processing status wait
                                 * Post a get request after the following waiting time
                                 */
                                Thread.sleep(3000);
                            }
                            catch (InterruptedException e)
                            {
                              
                            }
                            continue;
                        }
                        else if (status.equals(STATUS_ALL_ACQUIRED))
                        {
                            // Example: in track scope with one entry acquired, mIndex is 1 and
                            // FILE_INFO_NUM is 1, so 1 > 1 fails and the no-data footer is shown;
                            // with two entries the footer is removed. In album scope a single
                            // entry is enough, because 1 > 0.
                            mIsRoop = false;
                            if (mIndex > FILE_INFO_NUM)
                            {
                                removeProgressView();
                            }
                            else
                            {
                                showEmptyView();
                            }
                            break;
                        }
                        else if (status.equals(STATUS_NO_DATA))
                        {
                            // No data keeps the footer but switches it from the spinner to the
                            // no-data text.
                            showEmptyView();
                            break;
                        }
                        else if (status.equals(STATUS_ACQUIRE_ERROR))
                        {
                            // The error code from the MusicInfo replaces the zero request result
                            // so the message shows the service's code.
                            removeProgressView();
                            result = musicInfo.getAcquireErrorCode();
                            if (mIsShowError)
                            {
                                showError(result);
                            }
                            break;
                        }
                        else
                        {
                            // Unknown status: poll again
                            continue;
                        }
                    }
                    // mIndex is reset after every exit path, whether an error, no data or
                    // completion.
                    mIndex = 0;
                }

                // Keeps the footer in the list but hides its spinner and shows the no-data text;
                // it does nothing if the list or footer is not set.
                private void showEmptyView()
                {
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (mListView != null && mProgressView != null)
                            {
                                mProgressView.findViewById(R.id.progressRescan)
                                    .setVisibility(View.GONE);
                                mProgressView.findViewById(R.id.txtNoData)
                                    .setVisibility(View.VISIBLE);
                            }
                         
                        }
                    });
                 
                }

                // Runs on the handler so the adapter refresh happens after the queued list add; it
                // shows an error first if a non-zero result was passed.
                private void updateInfoList(final int result)
                {
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            if (result != 0 && mIsShowError)
                            {
                                showError(result);
                            }

                            if (mMusicInfoList.size() >= 0)
                            {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
            mGetMusicInfoThread.start();
        }
        else
        {
            // With a kept list, the footer is removed unless the earlier polling thread is still
            // running and will handle it.
            if (mGetMusicInfoThread == null || !mGetMusicInfoThread.isAlive())
            {
                removeProgressView();
            }
        }
    }

    /**
     * Request and poll failures use the server-error message unless a known code selects a more
     * specific one.
     */
    private void showError(final int result)
    {
        showError(result, R.string.MBAPID_GETMUSICINFO_SERVERERR_MSG);
    }

    /**
     * Builds the message on the handler's thread. Code 7 and 41042 show a toast and close the
     * screen; 41001, 41040 and 41041 show a dialog with a specific message; any other code shows a
     * dialog with the default text plus "(code)".
     */
    private void showError(final int result, final int defaultId)
    {
        if (mIsShowError)
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // ERROR
                    int stringId = defaultId;
                    String errCode = "";
                    boolean isDialog = true;
                    switch (result)
                    {
                        case 7:
                            stringId = R.string.MBAPID_GETMUSICINFO_TEMPERR_MSG;
                            isDialog = false;
                            break;
                        case 41001:
                        case 41040:
                            stringId = R.string.MBAPID_GETMUSICINFO_SYNCERR_MSG;
                            break;
                        case 41041:
                            stringId = R.string.MBAPID_GETMUSICINFO_DBERR_MSG;
                            break;
                        case 41042:
                            stringId = R.string.MBAPID_GETMUSICINFO_DUPICATEERR_MSG;
                            isDialog = false;
                            break;
                        default:
                            errCode = "(" + String.valueOf(result) + ")";
                            break;
                    }
                    if (isDialog)
                    {
                        final String msg = mContext.getString(stringId) + errCode;
                        Common.showMessageDialog(mActivity, msg,
                            R.string.MBAPID_GETMUSICINFO_DBERR_BTN,
                            new DialogInterface.OnClickListener()
                            {

                                @Override
                                public void onClick(DialogInterface dialog,
                                    int which)
                                {
                                    // The dialog closes the screen only if nothing was fetched, so
                                    // partial results stay visible after an error.
                                    if (mMusicInfoList.size() == 0)
                                    {
                                        finish();
                                    }
                                }
                            });
                    }
                    else
                    {
                        // The toast path always leaves the screen, even if some entries were
                        // already listed.
                        ToastUtil.showToast(mContext,
                            mContext.getString(stringId), Toast.LENGTH_SHORT);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Posts the footer removal so it runs on the handler's thread and does nothing if the list or
     * footer is not set.
     */
    private void removeProgressView()
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mListView != null && mProgressView != null)
                {
                    mListView.removeFooterView(mProgressView);
                }
            }
        });
    }

    /**
     * Stops polling first so no more entries are added while saving, then builds the save request
     * from the chosen entry's candidate index and tracks.
     */
    private void onSelectTrackInfo(final int position)
    {
        stopThread();

        MusicInfo info = mMusicInfoList.get(position);

        String postStr = CommonControl.createMsgForSetEditMusicInfo(mContext,
            mScope, mAudioId, info.getCandidateIndex(), info.getTrackInfo());
        // A null request string means nothing is saved and the screen stays open.
        if (postStr != null)
        {
            mSaveTask = new SaveTask(postStr);
            mSaveTask.execute( (Void) null);
        }
    }

    /**
     * Fills the albumDetailInfo container with one album view and one view per track; it does
     * nothing when the current layout lacks that container.
     */
    private void showDetailInfo(final int position)
    {
        MusicInfo musicInfo = mMusicInfoList.get(position);
        LinearLayout infoView = (LinearLayout) mView
            .findViewById(R.id.albumDetailInfo);

        if (infoView != null)
        {
            infoView.removeAllViews();
            int layout_id = R.layout.item_music_album_info;
            if (Common.isSmartPhone(mContext))
            {
                layout_id = R.layout.item_music_album_info_p;
            }
            View albumView = mInflater.inflate(layout_id, null);
            ImageView coverart = null;
            if (!Common.isSmartPhone(mContext))
            {
                coverart = (ImageView) albumView
                    .findViewById(R.id.ivCoverartDetail);
            }
            else
            {
                // On phones a new ImageView is created that always measures square, using the
                // smaller of its width and height.
                coverart = new ImageView(mContext)
                {
                    @Override
                    protected void onMeasure(int widthMeasureSpec,
                        int heightMeasureSpec)
                    {
                        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                        float density = getResources().getDisplayMetrics().density;
                        int hmode = MeasureSpec.getMode(heightMeasureSpec);
                        int wmode = MeasureSpec.getMode(widthMeasureSpec);

                        int wsize = MeasureSpec.getSize(widthMeasureSpec);
                        int hsize = MeasureSpec.getSize(heightMeasureSpec);
                        int width;
                        int height;

                        // Example: width EXACTLY 720, height AT_MOST 400 at density 2 gives a
                        // height of 800, and since 720 < 800 the view measures 720 x 720. Sizes
                        // that are not EXACTLY are scaled by density first.
                        if (wmode == MeasureSpec.EXACTLY)
                        {
                            width = wsize;
                        }
                        else
                        {
                            width = (int) (wsize * density);
                        }
                        if (hmode == MeasureSpec.EXACTLY)
                        {
                            height = hsize;
                        }
                        else
                        {
                            height = (int) (hsize * density);
                        }
                        if (width < height)
                        {
                            setMeasuredDimension(width, width);
                        }
                        else
                        {
                            setMeasuredDimension(height, height);
                        }
                    }
                };
            }
            // Falls back to the detail placeholder image when the entry has no cover art.
            Drawable drawable = musicInfo.getCoverArtDrawable();
            if (drawable == null)
            {
                drawable = mContext.getResources().getDrawable(
                    ImgID.GETMUSICINFO_COVERART_DETAIL);
            }
            coverart.setImageDrawable(drawable);
            // On phones the square image is added to the jacketPager layout; on other devices the
            // image already sits inside the inflated album view.
            if (Common.isSmartPhone(mContext))
            {
                coverart.setLayoutParams(new WindowManager.LayoutParams(
                    android.view.WindowManager.LayoutParams.MATCH_PARENT,
                    android.view.WindowManager.LayoutParams.WRAP_CONTENT));
                LinearLayout ll = (LinearLayout) albumView
                    .findViewById(R.id.jacketPager);
                ll.addView(coverart);
            }

            Common.startAnimation(mContext, coverart);
            TextView albumName = (TextView) albumView
                .findViewById(R.id.txtListAlbum);
            TextView albumArtistName = (TextView) albumView
                .findViewById(R.id.txtListAlbumArtist);
            TextView albumYear = (TextView) albumView
                .findViewById(R.id.txtListAlbumYear);

            albumName.setText(musicInfo.getAlbumTitle());
            albumArtistName.setText(musicInfo.getAlbumArtist());

            albumYear.setText(musicInfo.getAlbumReleaseYear());
            TextView useButton = (TextView) albumView
                .findViewById(R.id.buttonSelect);
            useButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The select button saves the entry at the position this detail view was built
                    // for.
                    onSelectTrackInfo(position);
                }
            });
            if (!Common.isSmartPhone(mContext))
            {
                Common.startAnimation(mContext, albumName,
                    R.anim.slide_in_right);
                Common.startAnimation(mContext, albumArtistName,
                    R.anim.slide_in_right);
                Common.startAnimation(mContext, albumYear,
                    R.anim.slide_in_right);
            }

            infoView.addView(albumView);

            int trackLayout_id = R.layout.item_music_tracks_info;
            if (Common.isSmartPhone(mContext))
            {
                trackLayout_id = R.layout.item_music_tracks_info_p;
            }
            ArrayList< MusicInfo.TrackInfo > tracksInfo = musicInfo.getTrackInfo();
            // Once any track in non-track scope is flagged, isUpdatable stays true for the rest of
            // the loop and shows the errorMessage view after the loop.
            boolean isUpdatable = false;
            for (int i = 0, count = tracksInfo.size(); i < count; i++)
            {
                View trackView = mInflater.inflate(trackLayout_id, null);
                TextView trackNo = (TextView) trackView
                    .findViewById(R.id.txtListTrackNo);
                TextView trackTitle = (TextView) trackView
                    .findViewById(R.id.txtListTitle);
                TextView artistName = (TextView) trackView
                    .findViewById(R.id.txtListArtist);
                TextView fileName = (TextView) trackView
                    .findViewById(R.id.txtListFileName);
                TextView year = (TextView) trackView
                    .findViewById(R.id.txtListYear);
                TextView genreName = (TextView) trackView
                    .findViewById(R.id.txtListGenre);

                MusicInfo.TrackInfo track = tracksInfo.get(i);

                // A track number of zero or less leaves the number field as the layout defines it.
                if (track.getNumber() > 0)
                {
                    trackNo.setText(String.valueOf(track.getNumber()));
                }
                trackTitle.setText(track.getTitle());
                artistName.setText(track.getArtist());
                year.setText(String.valueOf(track.getReleaseYear()));
                genreName.setText(track.getGenre());
                year.setText(String.valueOf(track.getReleaseYear()));
                genreName.setText(track.getGenre());
                fileName.setText(track.getFileName());

                // Track scope never marks tracks as flagged; other scopes colour and flag each
                // track by its update type.
                if (mScope.equals("track"))
                {
                    isUpdatable = false;
                }
                else
                {
                    int color = getResources().getColor(R.color.white);
                    ImageView imgUpdateType = (ImageView) trackView
                        .findViewById(R.id.imgUpdateType);
                    String updateType = track.getUpdateType();
                    // Type "update" hides the icon and keeps white text; any other type shows the
                    // icon, dims the text to white_50 and flags the track.
                    if (updateType.equals("update"))
                    {
                        imgUpdateType.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        imgUpdateType.setVisibility(View.VISIBLE);
                        color = getResources().getColor(R.color.white_50);
                        isUpdatable = true;
                    }
                    trackNo.setTextColor(color);
                    trackTitle.setTextColor(color);
                    artistName.setTextColor(color);
                    year.setTextColor(color);
                    genreName.setTextColor(color);

                    trackView.findViewById(R.id.genreYearErea).setVisibility(
                        View.GONE);
                }

                // Slide-in animations run on larger screens always, and on phones only in track
                // scope.
                if (!Common.isSmartPhone(mContext)
                    || mScope.equals("track"))
                {
                    Common.startAnimation(mContext, trackTitle,
                        R.anim.slide_in_right);
                    Common.startAnimation(mContext, artistName,
                        R.anim.slide_in_right);
                    Common
                        .startAnimation(mContext, year, R.anim.slide_in_right);
                    Common.startAnimation(mContext, genreName,
                        R.anim.slide_in_right);
                    Common.startAnimation(mContext, fileName,
                        R.anim.slide_in_right);
                }

                infoView.addView(trackView);
            }

            // The errorMessage view is looked up inside the filled container, so it has to come
            // from one of the inflated album or track layouts.
            View errorView = infoView.findViewById(R.id.errorMessage);
            if (!isUpdatable)
            {
                errorView.setVisibility(View.GONE);
            }
            else
            {
                errorView.setVisibility(View.VISIBLE);
            }

            infoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the tapped position, then opens a detail fragment on phones or fills the inline
     * detail area on other devices.
     */
    private AdapterView.OnItemClickListener mOnItemClickListner = new AdapterView.OnItemClickListener()
    {
        private int mSelectedPosition;

        @Override
        public void onItemClick(AdapterView< ? > parent, final View view,
            final int position, long id)
        {
            mSelectedPosition = position;
            if (Common.isSmartPhone(mContext))
            {
                showDetailFragment();
            }
            else
            {
                showDetailInfo(mSelectedPosition);
            }
        }

        // Replaces the fragment container with a new detail fragment and adds it to the back
        // stack, so back returns to this list; state loss on commit is allowed.
        private void showDetailFragment()
        {
            FragmentTransaction fr = getFragmentManager().beginTransaction();
            mDetailInfoFragment = new GetMusicInfoDetailFragment(
                mSelectedPosition);
            fr.replace(R.id.fragment, mDetailInfoFragment);
            fr.addToBackStack(null);
            fr.commitAllowingStateLoss();
        }
    };

    /**
     * Sets the inflater used by the footer and detail views, and wires the cancel button found in
     * the activity's custom action bar to onClick.
     */
    private void initView(View view)
    {
        mView = view;
        mInflater = (LayoutInflater) mActivity
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mActivity.findViewById(R.id.get_music_info_cancel_btn)
            .setOnClickListener(this);

    }

    /**
     * Errors are allowed again and any save outcome recorded while paused is applied.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        mIsShowError = true;
        resume();
    }

    /**
     * Errors are suppressed and a running save task is cancelled when the screen leaves the
     * foreground.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        mIsShowError = false;
        pause();
    }

    /**
     * Cancel hides the keyboard and closes the screen; the back button runs the same path as the
     * system back key.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.get_music_info_cancel_btn:
                Common.hideKeyBoard(mContext, v);
                finish();
                break;
            case R.id.backButton:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Stops fetching and restores the host screen before the default back handling runs.
     */
    @Override
    public boolean onBackPressed()
    {
        removeFragment();
        return super.onBackPressed();
    }

    /**
     * Always cancels fetching. With launcher type 0, a state other than 102 and online mode, it
     * restores the activity's own action bar, views and soft-input mode; otherwise it finishes the
     * whole activity.
     */
    protected void removeFragment()
    {
        cancelGetMusicInfo();

        if (mLauncherType == 0
            && CommonSoundInfo.getInstance().getState() != 102
            && !CommonPreference.getInstance().isOfflineMode(mContext))
        {
            if (Common.isTablet(mContext))
            {
                mActivity.getSupportActionBar().setCustomView(
                    R.layout.launcher_action_bar);
            }
            else if (Common.isSmartPhone(mContext))
            {
                mActivity.getSupportActionBar().setCustomView(
                    R.layout.phone_playback_action_bar);
                mActivity.findViewById(R.id.pqArea).setVisibility(View.VISIBLE);
                mActivity.findViewById(R.id.vtunerPqArea).setVisibility(
                    View.VISIBLE);
            }
            mActivity.setActionBar();
            mActivity.setViewVisibility(true);
            mActivity.setSearchVisibility(mActivity.getSearchVisibility() == 0);

            // OR sets the adjust-pan bit and XOR toggles adjust-resize, reversing the change made
            // when this screen was created.
            int mode = mActivity.getWindow().getAttributes().softInputMode;
            mode |= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
            mode ^= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            mActivity.getWindow().setSoftInputMode(mode);

            mActivity.setCurrentFragment(mFromFragment);
        }
        else
        {
            mActivity.finish();
        }
    }

    /**
     * After stopping the poll loop, it sends a request with index -1 from a new thread so the
     * network call stays off the caller's thread.
     */
    private void cancelGetMusicInfo()
    {
        stopThread();

        Thread th = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                mIndex = -1;
                CommonControl.getRichMetaInfo(mContext, mScope, mAlbumId,
                    mTrackIdArray, mIndex, new MusicInfo());
            }
        });
        th.start();
    }

    /**
     * Does nothing once polling has ended; otherwise it interrupts the thread's sleep and clears
     * the flag so the loop exits at its next check.
     */
    private void stopThread()
    {
        if (mIsRoop)
        {
            if (mGetMusicInfoThread != null)
            {
                mGetMusicInfoThread.interrupt();
            }
            mIsRoop = false;
            mGetMusicInfoThread = null;
        }
    }

    /**
     * Applies a save result that arrived while paused: success re-enables input, closes the screen
     * and marks the cover art as changed; failure re-enables input and shows the saving error.
     */
    private void resume()
    {
        if (mSaveState == 0)
        {
            Common.setThreadState(true);
            finish();
            CommonSoundInfo.getInstance().setChangeCoverArtState(true);
        }
        else if (mSaveState == 1)
        {
            Common.setThreadState(true);
            showError(mEditResult, R.string.MBAPID_SAVINGERR_MSG);
        }
    }

    /**
     * Cancels the save task only while it is running and always drops the reference, so a later
     * resume acts only on mSaveState.
     */
    private void pause()
    {
        if (mSaveTask != null && mSaveTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            mSaveTask.cancel(true);
        }
        mSaveTask = null;
    }

    /**
     * Closes this screen; on phones with launcher type 0, once a detail fragment has been created,
     * it also runs a second back step.
     */
    private void finish()
    {
        onBackPressed();
        if (Common.isSmartPhone(mContext)
            && mLauncherType == 0
            && mDetailInfoFragment != null)
        {
            onBackPressed();
        }
    }

    /**
     * Phone detail screen for one list entry; as an inner class it reads and writes the outer
     * fragment's list, scope, activity and error flag.
     */
    private class GetMusicInfoDetailFragment extends FunctionFragment
    {
        public GetMusicInfoDetailFragment()
        {
        }

        /**
         * Remembers the fragment that was current so its own back handling can make it current
         * again.
         */
        public GetMusicInfoDetailFragment(final int selectedPosition)
        {
            mSelectedPosition = selectedPosition;
            mFromFragment = mActivity.getCurrentFragment();
        }

        private FunctionFragment mFromFragment;

        private int              mSelectedPosition;

        @Override
        protected void onInitialCreateView(View view, Bundle savedInstanceState)
        {
            super.onInitialCreateView(view, savedInstanceState);
            // Becomes the activity's current fragment, so back presses routed by the activity
            // reach this detail view first.
            mActivity.setCurrentFragment(this);
            mView = view;
            mView.findViewById(R.id.detail_title_frame).setVisibility(
                View.VISIBLE);
            TextView titleTextView = (TextView) mView.findViewById(R.id.title);
            // The file-info icon is shown only for the first entry, in track scope, on phones.
            if (Common.isSmartPhone(mContext)
                && mScope.equals("track")
                && mSelectedPosition == 0)
            {
                ImageView fileInfo = (ImageView) mView
                    .findViewById(R.id.ivFileInfo);
                fileInfo.setImageResource(ImgID.FILE_INFO);
                fileInfo.setVisibility(View.VISIBLE);
            }
            titleTextView.setText(mMusicInfoList.get(mSelectedPosition)
                .getAlbumTitle());

            ImageView backButton = (ImageView) view
                .findViewById(R.id.backButton);
            if (backButton != null)
            {
                backButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onBackPressed();
                    }
                });
            }

            // Reuses the outer showDetailInfo to fill this view's albumDetailInfo container.
            showDetailInfo(mSelectedPosition);
        }

        @Override
        protected int getLayoutId()
        {
            return R.layout.get_music_info_detail_fragment;
        }

        /**
         * Shares the outer fragment's error flag and saved-state handling, so a save finished
         * while this detail screen was paused is applied here.
         */
        @Override
        public void onResume()
        {
            super.onResume();
            mIsShowError = true;
            resume();
        }

        @Override
        public void onPause()
        {
            super.onPause();
            mIsShowError = false;
            pause();
        }

        /**
         * Restores the previous current fragment and pops the back stack immediately; returns
         * false only when no fragment manager is attached.
         */
        @Override
        public boolean onBackPressed()
        {
            boolean isBackKey = true;
            mActivity.setCurrentFragment(mFromFragment);
            FragmentManager fm = getFragmentManager();
            if (fm == null)
            {
                isBackKey = false;
            }
            else
            {
                if (!fm.popBackStackImmediate())
                {

                }
            }
            return isBackKey;
        }
    }

    /**
     * Saves the chosen candidate on a background thread while a wait dialog with the saving
     * message is shown, then closes the screen or reports the error.
     */
    private class SaveTask extends WaitTask
    {
        private String mPostStr          = "";
        private int mUpdateDbResult = -1;

        public SaveTask(final String postStr)
        {
            super(mContext, getFragmentManager(),
                R.string.MBAPID_SAVING_MSG, 0);
            mPostStr = postStr;
        }

        /**
         * The result returned is the database update result, but onPostExecute and onCancelled
         * decide success by mEditResult.
         */
        @Override
        protected Integer doInBackground(Void... params)
        {
            // Block key input during library update
            Common.setThreadState(false);
            int updateDbResult = -1;
            if (mPostStr != null)
            {
                // Writes the edit first; the local database is refreshed only when the edit
                // returns 0.
                mEditResult = CommonControl.setEditMusicInfo(mContext,
                    mPostStr);
                if (mEditResult == 0)
                {
                    // The database update runs while holding CommonDao.mSyncObj, so other code
                    // that locks the same object waits for it.
                    synchronized (CommonDao.mSyncObj)
                    {
                        updateDbResult = CommonControl.updateLocalDatabase(mContext, mActivity.getHandler());
                        if (updateDbResult == 0)
                        {
                            Common.getInstance().setUpdateLocalDB();
                        }
                    }
                }
            }
            mUpdateDbResult = updateDbResult;
            return updateDbResult;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);

            // Enable key input after library update
            Common.setThreadState(true);
            // Success closes the screen and marks the cover art as changed; any other edit result
            // shows the saving error with its code.
            if (mEditResult == 0)
            {
                finish();
                CommonSoundInfo.getInstance().setChangeCoverArtState(true);
            }
            else
            {
                showError(mEditResult, R.string.MBAPID_SAVINGERR_MSG);
            }
        }

        /**
         * When cancelled, the task either finishes normally now or records the outcome in
         * mSaveState for resume() to apply.
         */
        @Override
        protected void onCancelled()
        {
            // If isResumed() reports true, the normal completion path runs at once.
            if (isResumed())
            {
                onPostExecute(mUpdateDbResult);
            }
            else
            {
                // Only the base completion runs here, and the outcome waits in mSaveState, so the
                // screen is not closed and no error is shown while paused.
                super.onPostExecute(mUpdateDbResult);
                if (mEditResult == 0)
                {
                    mSaveState = 0;
                }
                else
                {
                    mSaveState = 1;
                }
            }
        }
    }
}
