/*
 * Shows the results of a text search over the music library as one list and routes taps, long
 * presses and playback requests from its rows. load starts a SetDataTask, which runs SearchDao
 * queries off the main thread and then swaps the rows into mArray, the list the adapter also
 * displays. A tap opens a drill-down fragment or starts playback, and a long press opens a context
 * dialog that may later call back into startPlayback. onInitialCreateView records the host
 * activity's current fragment and option menus, and finish restores them. mSearchPlace decides
 * whether results are shown in place, inside the playback screen, or handed back to the launcher.
 */
package com.draratro.ANAP.functions.search;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FileTypeItem;
import com.draratro.ANAP.framework.functions.FileTypeListener;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.functions.LauncherActivity;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.albums.AlbumsContextDialogFragment;
import com.draratro.ANAP.functions.albums.AlbumsFragment;
import com.draratro.ANAP.functions.artists.ArtistsContextDialogFragment;
import com.draratro.ANAP.functions.folders.FolderViewContentsFragment;
import com.draratro.ANAP.functions.folders.FoldersContextDialogFragment;
import com.draratro.ANAP.functions.fullbrowse.FullBrowserActivity;
import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.ANAP.functions.playlists.AddToPlaylistsFragment;
import com.draratro.ANAP.functions.playlists.EditPlaylistsFragment;
import com.draratro.ANAP.functions.sensme.SensMeFragment;
import com.draratro.ANAP.functions.sensme.SensMeIds;
import com.draratro.ANAP.functions.sensme.UnregisteredSensMeFragment;
import com.draratro.ANAP.functions.tracks.TracksContextDialogFragment;
import com.draratro.ANAP.functions.tracks.TracksFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.dao.SearchDao;
import jp.co.draratro.lfx.anap.dao.UnplayableDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonDispInfo;
import jp.co.draratro.lfx.anap.entity.CommonScrollPosition;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.CommonStartPlay;
import jp.co.draratro.lfx.anap.entity.ListCondition;
import jp.co.draratro.lfx.anap.entity.ListSearchInfo;

/**
 * Handles row taps and long presses itself, and as a FileTypeListener it re-runs the current
 * search whenever the file type selection changes.
 */
public class MusicSearchFragment extends FunctionFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, FileTypeListener {

    /**
     * Assigned in onInitialCreateView by a cast, so the host activity must be a
     * CommonFragmentActivity or creation fails.
     */
    private CommonFragmentActivity mActivity = null;
    private View mView;
    private Context mContext;
    private ListView mListView;
    private MusicSearchAdapter mSearchAdapter;
    private ImageView mBackButton;
    /**
     * The adapter is built over this same list, so rows are refreshed by changing its contents in
     * place; initView keeps an existing list so the rows survive view recreation.
     */
    private ArrayList<ListSearchInfo> mArray;
    /**
     * At most one load is tracked; load and onPause cancel any unfinished task before replacing or
     * dropping it.
     */
    private SetDataTask mTask = null;
    /**
     * load compares this with equals, so it must be non-null by the time load runs.
     */
    private String mSearchStr = "";
    /**
     * Stays -1 with the no-argument constructor. None of the place branches (0, 1 or 2) in
     * startPlayback, finishSearchFragment or showNextFragment then match.
     */
    private int mSearchPlace = -1;
    /**
     * Set only when a track or file row opens its dialog; DismissListener reads it to find which
     * row's rating to refresh.
     */
    private int mLongClickPosition = -1;
    private CommonDispInfo mCommonDispInfo = new CommonDispInfo();
    /**
     * Saved on pause and reload, restored after each load completes, and cleared when the search
     * string changes.
     */
    private CommonScrollPosition mScrollPosition = new CommonScrollPosition();
    private ArtistsContextDialogFragment mArtistsContextDialogFragment;
    private AlbumsContextDialogFragment mAlbumsContextDialogFragment;
    private FoldersContextDialogFragment mFoldersContextDialogFragment;
    /**
     * The fragment that was current when this one opened; it becomes current again on back and is
     * told about deletions and rating changes in finish.
     */
    private FunctionFragment mFromFragment = null;
    /**
     * These two ids hold the host's menus while search swaps in the launcher menus; they default
     * to the launcher layouts, so hosts that are not swapped restore those.
     */
    private int mBeforeOptionMenuId = R.layout.launcher_option_menu;
    private int mBeforeOptionMenuRadioId = R.layout.launcher_radio_option_menu;
    private boolean mFullScreen = false;
    /**
     * Set at the end of the first onInitialCreateView, so the menu ids are captured only once.
     * Capturing them again would save the launcher menus as the ones to restore.
     */
    private boolean mIsBootFinished = false;
    /**
     * Track ids whose rating may have changed through a track dialog, each recorded once; finish
     * passes them on so other screens can update favorites.
     */
    private ArrayList<Integer> mTrackIdArray = new ArrayList<Integer>();
    /**
     * Set when a tap starts playback; finish uses it to decide whether a PlaybackActivity host
     * should close entirely.
     */
    private boolean mIsStartPlay = false;
    private boolean mIsDeleteFile = false;
    private boolean mIsChangeSensMe = false;
    private boolean mIsUpdate = false;
    /**
     * Set through setSensMePlay and cleared by the next track or file playback that takes the
     * SensMe route.
     */
    private boolean mIsSensMePlay = false;
    private int mSelectSensMeId = -1;
    private boolean mIsUsePlaylist;
    private EditPlaylistsFragment mEditPlaylistFragment;

    public MusicSearchFragment() {
    }

    /**
     * The string is searched on the first load; place selects the navigation and playback branches
     * used later.
     */
    public MusicSearchFragment(String str, int place, boolean isFullScreen) {
        mSearchStr = str;
        mSearchPlace = place;
        mFullScreen = isFullScreen;
    }

    /**
     * With isUsePlaylist true, taps on track or file rows start nothing, long presses open no
     * dialog, and the playlist editor buttons are hidden while loading.
     */
    public MusicSearchFragment(String str, int place, boolean isFullScreen, boolean isUsePlaylist, EditPlaylistsFragment fragment) {
        mSearchStr = str;
        mSearchPlace = place;
        mFullScreen = isFullScreen;
        mIsUsePlaylist = isUsePlaylist;
        mEditPlaylistFragment = fragment;
    }

    @Override
    protected void onInitialCreateView(View view, Bundle savedInstanceState) {
        // initView runs before the previous fragment is read from the host, and it may already
        // start the first load.
        super.onInitialCreateView(view, savedInstanceState);
        mActivity = (CommonFragmentActivity) getActivity();

        initView(view);

        // Each check runs only while nothing has been found, so the first matching host supplies
        // the fragment, and a fragment kept from an earlier view creation is never overwritten.
        if (mFromFragment == null && mActivity instanceof LauncherActivity) {
            mFromFragment = ((LauncherActivity) mActivity).getCurrentFragment();
        }
        if (mFromFragment == null && mActivity instanceof PlaybackActivity) {
            mFromFragment = ((PlaybackActivity) mActivity).getCurrentFragment();
        }
        if (mFromFragment == null && mActivity instanceof FullBrowserActivity) {
            mFromFragment = ((FullBrowserActivity) mActivity).getCurrentFragment();
        }
        // This must follow the lookups above; otherwise getCurrentFragment would return this
        // fragment instead of the one to go back to.
        mActivity.setCurrentFragment(this);

        // Only full-browser and playback hosts have their menus swapped, and only on the first
        // creation, so finish can restore exactly what they had before.
        if ((mActivity instanceof FullBrowserActivity || mActivity instanceof PlaybackActivity) && !mIsBootFinished) {
            mBeforeOptionMenuId = mActivity.getOptionMenuId();
            mBeforeOptionMenuRadioId = mActivity.getOptionMenuRadioId();
            mActivity.setOptionMenuId(R.layout.launcher_option_menu);
            mActivity.setOptionMenuRadioId(R.layout.launcher_radio_option_menu);
        }
        if (mActivity instanceof FullBrowserActivity) {
            ((FullBrowserActivity) mActivity).setFilterVisibility(View.GONE);
        }
        mIsBootFinished = true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_list_fragment;
    }

    private void initView(View view) {
        // The context is taken from the host activity, so adapter and database calls use the
        // activity context.
        mContext = this.getActivity();
        mView = view;

        // On tablet playback screens the top padding is raised to the browse dimension; the other
        // sides keep the layout's values.
        if (mActivity instanceof PlaybackActivity && Common.isTablet(mContext)) {

            int top = getResources().getDimensionPixelSize(R.dimen.browse_tablet_fragment_padding);
            mView.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
        }

        TextView titleView = (TextView) mView.findViewById(R.id.title);
        titleView.setText(R.string.MBAPID_DBSEARCHRESULT_TITLE8);

        mListView = (ListView) view.findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        // A list kept from an earlier view creation is reused, so results already loaded reappear
        // without a new query.
        if (mArray == null) {
            mArray = new ArrayList<ListSearchInfo>();
        }
        mSearchAdapter = new MusicSearchAdapter(mContext, mEditPlaylistFragment, 0, mArray);
        mListView.setAdapter(mSearchAdapter);

        TextView breadCrumbView = (TextView) mView.findViewById(R.id.breadCrumb);
        breadCrumbView.setVisibility(View.VISIBLE);
        String breadCrumb = getString(R.string.MBAPID_DBSEARCHRESULT_TITLE9);
        // In playlist mode the breadcrumb gains the add-to-playlist title as a prefix, e.g.
        // "<playlist title> / <search title>".
        if (mIsUsePlaylist) {
            breadCrumb = getString(R.string.MBAPID_ADDTOPLAYLISTTOP_TITLE) + " / " + breadCrumb;
        }
        breadCrumbView.setText(breadCrumb);

        mBackButton = (ImageView) view.findViewById(R.id.backButton);
        if (null != mBackButton) {
            mBackButton.setVisibility(View.VISIBLE);
            mBackButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // Both playlist buttons start hidden; onPostExecute shows them again once results are in.
        if (mIsUsePlaylist) {
            mView.findViewById(R.id.editPlaylistTracks).setVisibility(View.GONE);
            mView.findViewById(R.id.completionButton).setVisibility(View.GONE);
            mView.findViewById(R.id.completionButton).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mEditPlaylistFragment != null) {
                        mEditPlaylistFragment.setEditComplition();
                    }
                }
            });
        }

        // When a search refresh is pending, the first load is left to onResume.
        if (!Common.getInstance().isUpdateSearch()) {
            load(mSearchStr);
        }
    }

    @Override
    public void notifyChanged() {
        if (mSearchAdapter != null) {
            mSearchAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        // The branches are checked in order. An idle, empty list is always loaded first, even if a
        // refresh or favorites flag is set. The "no results" row keeps the count at one or more
        // after a finished load, so an empty result does not trigger another query.
        super.onResume();

        if (mIsUsePlaylist && mEditPlaylistFragment != null) {
            mEditPlaylistFragment.reload();
        }
        if ((mSearchAdapter.getCount() <= 0) && !isRunning()) {
            load(mSearchStr);
        } else if (Common.getInstance().isUpdateSearch()) {
            // mIsUpdate makes the task clear the shared refresh flag once it has queried.
            mIsUpdate = true;
            reload();
        } else if (Common.getInstance().isFavoriteChanged()) {
            // The flag is cleared before reloading, so the next resume does not reload again.
            Common.getInstance().setFavoriteChanged(false);
            reload();
        } else {
            notifyChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
            mTask.cancel(true);
        }
        mTask = null;
        mScrollPosition.setScrollPosition(mListView);
    }

    /**
     * Only a RUNNING task counts; a task that has not started yet or has finished reports false.
     */
    private boolean isRunning() {
        boolean isRunning = false;
        if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            isRunning = true;
        }
        return isRunning;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mActivity != null) {
            mActivity.closeSearchView(3);
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean result = false;

        AddToPlaylistsFragment addToPlaylistsFragment = null;
        if (mFromFragment instanceof AddToPlaylistsFragment && mActivity instanceof PlaybackActivity) {
            addToPlaylistsFragment = (AddToPlaylistsFragment) mFromFragment;
            mFromFragment = addToPlaylistsFragment.getFromFragment();
        }

        if (mActivity instanceof LauncherActivity) {
            mActivity.setCurrentFragment(mFromFragment);
        }
        mActivity.closeSearchView(3);
        mActivity.setSearchVisibility(false, mFromFragment);
        finish();
        if (mActivity instanceof PlaybackActivity) {
            if (addToPlaylistsFragment != null) {
                addToPlaylistsFragment.onBackPressed();
            }
            // In a playback host the press is always consumed; other hosts get the result of the
            // base class handling.
            result = true;
        } else {
            result = super.onBackPressed();
        }
        return result;
    }

    /**
     * Queries run in a fixed order, each appending to the same list, and cancellation is checked
     * after every step. A cancelled task returns null, but AsyncTask then calls onCancelled
     * instead of onPostExecute, so a null list never reaches the UI.
     */
    private class SetDataTask extends AsyncTask<Void, Void, ArrayList<ListSearchInfo>> {

        @Override
        protected ArrayList<ListSearchInfo> doInBackground(Void... params) {
            ArrayList<ListSearchInfo> array = new ArrayList<ListSearchInfo>();
            // An empty or null search string skips every query and falls through to the
            // placeholder row.
            if (mSearchStr != null && !mSearchStr.isEmpty()) {
                String storageCondition = CommonControl.getExternalStorageConditions(mContext, false, "B");
                String codec = CommonControl.getCodecCondition(mContext, "B");
                SearchDao searchDao = new SearchDao(mSearchStr);

                // Because load cancels an unfinished task, a load replaced within this half second
                // ends at the next check without querying.
                SystemClock.sleep(500);

                if (isCancelled()) {
                    return null;
                }
                searchDao.getArtist(array, storageCondition, codec);
                if (isCancelled()) {
                    return null;
                }
                searchDao.getAlbum(array, storageCondition, codec);
                if (isCancelled()) {
                    return null;
                }
                searchDao.getTrack(array, storageCondition, codec);
                if (isCancelled()) {
                    return null;
                }
                // This runs after tracks and before folders and files, so it sees only the first
                // three result groups.
                Common.setSearchResultDisplay(array);
                searchDao.getFolder(array, storageCondition, codec);
                if (isCancelled()) {
                    return null;
                }
                searchDao.getFile(array, storageCondition, codec);
                if (isCancelled()) {
                    return null;
                }
            }
            // With no matches, a single unplayable row of type 0 is added. An empty search
            // therefore shows one row rather than an empty list.
            if (0 == array.size()) {
                ListSearchInfo info = new ListSearchInfo();
                info.setType(0);
                info.setPlayable(0);
                info.setIsIndex(true);
                array.add(info);
            }

            // The shared refresh flag is cleared only for loads started by onResume's refresh
            // branch.
            if (mIsUpdate) {
                Common.getInstance().setUpdateSearch(false);
                mIsUpdate = false;
            }
            return array;
        }

        @Override
        protected void onPostExecute(ArrayList<ListSearchInfo> array) {
            // Hides the progress indicator shown by load and brings back the playlist buttons
            // hidden there.
            mView.findViewById(R.id.progressRescan).setVisibility(View.GONE);
            if (mIsUsePlaylist) {
                mView.findViewById(R.id.editPlaylistTracks).setVisibility(View.VISIBLE);
                mView.findViewById(R.id.completionButton).setVisibility(View.VISIBLE);
            }
            // The contents are replaced in place because the adapter holds this same list object.
            mArray.clear();
            mArray.addAll(array);
            if (mSearchAdapter != null) {
                mSearchAdapter.notifyDataSetChanged();
            }

            // The saved position pairs a row index with a pixel offset from the top; after a
            // cleared position the list should open at the top.
            int[] position = mScrollPosition.getScrollPosition();
            mListView.setSelectionFromTop(position[0], position[1]);
            mListView.setVisibility(View.VISIBLE);

            Common.startAnimation(mContext, mListView);
        }

    }

    /**
     * Dispatches on the row type. Types 2 and 261 hand off to the dialog made by the last long
     * press on such a row, and do nothing if none exists. Types 264 and 275 start playback here.
     * Type 274 hands off to the folder dialog together with the row position.
     */
    @Override
    public void startPlayback(int position) {
        ListSearchInfo info = mArray.get(position);
        int type = info.getType();
        if (2 == type) {
            if (null != mArtistsContextDialogFragment) {
                mArtistsContextDialogFragment.startPlayback(mContext, mActivity);
            }
        } else if (261 == type) {
            if (null != mAlbumsContextDialogFragment) {
                mAlbumsContextDialogFragment.startPlayback(mContext, mActivity);
            }
        } else if (264 == type || 275 == type) {
            // Track rows use playback type 10 and the label "track"; type 275 rows switch to 14
            // and "folder" for both the intent and demo mode.
            int pBackType = 10;
            String type2 = "track";
            if (275 == type) {
                pBackType = 14;
                type2 = "folder";
            }
            // Places 0 and 2 open a separate PlaybackActivity; place 1 drives the PlaybackActivity
            // that is already hosting this fragment.
            if (mSearchPlace == 0 || 2 == mSearchPlace) {
                Intent intent = new Intent(mContext, PlaybackActivity.class);
                intent.putExtra("key_playback_type", pBackType);
                // start demo play or audio
                if (CommonPreference.getInstance().isDemoMode(mContext)) {
                    // Demo mode records the track and a demo state and passes the track id as both
                    // audio and playback id, without touching the real player.
                    int trackId = mArray.get(position).getTrackId();
                    CommonPreference.getInstance().setDemoPlayingTrackId(mContext, trackId);
                    CommonPreference.getInstance().setDemoPlayingType(mContext, type2);
                    CommonPreference.getInstance().setDemoPlayingState(mContext, 101);
                    intent.putExtra("key_audio_id", trackId);
                    intent.putExtra("key_playback_id", trackId);
                } else if (mIsSensMePlay) {
                    // This early return leaves mIsSensMePlay set, so the next playback takes the
                    // SensMe route again.
                    if (mSelectSensMeId == SensMeIds.UNREGISTEREDID) {
                        return;
                    }
                    mIsSensMePlay = false;
                    String storageCondition = CommonControl.getExternalStorageConditions(mContext);
                    String codec = CommonControl.getCodecCondition(mContext, CommonDao.AUDIO_TBL_S);
                    // checkSensMe result 1 shows a short toast through the activity handler and 2
                    // shows a dialog; both stop playback. Any other value continues.
                    int check = Common.checkSensMe(mContext, mSelectSensMeId, storageCondition, codec);
                    switch (check) {
                    case 1:
                        mActivity.getHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                ToastUtil.showToast(mContext, R.string.MBAPID_UNPLAYABLEERR_MSG, Toast.LENGTH_SHORT);
                            }
                        });
                        return;

                    case 2:
                        Common.showMessageDialog(mContext, R.string.MBAPID_NOTRACKSERR_MSG, R.string.MBAPID_NOTRACKSERR_BTN);
                        return;

                    default:
                        break;
                    }
                    // SensMe playback overrides the earlier playback type with 2 and plays
                    // everything, with the SensMe id as the playback id.
                    intent.putExtra("key_playback_type", 2);
                    intent.putExtra("key_position", position);
                    intent.putExtra("key_playback_id", mSelectSensMeId);
                    intent.putExtra("key_all_play", true);
                } else {
                    // set playback id
                    intent.putExtra("key_playback_id", mArray.get(position).getTrackId());
                }
                // Request code 0 is used for every search-started playback; the transition call is
                // skipped if the activity is gone.
                startActivityForResult(intent, 0);
                if (mActivity != null) {
                    Common.overridePendingTransition(mActivity, 1);
                }
            } else if (1 == mSearchPlace) {
                if (CommonPreference.getInstance().isDemoMode(mContext)) {
                    int trackId = mArray.get(position).getTrackId();
                    CommonPreference.getInstance().setDemoPlayingTrackId(mContext, trackId);
                    CommonPreference.getInstance().setDemoPlayingType(mContext, type2);
                    CommonPreference.getInstance().setDemoPlayingState(mContext, 101);
                    ((PlaybackActivity) mActivity).setPlayViewForDemo(trackId, true);
                } else {
                    ((PlaybackActivity) mActivity).setProgressDialog(true);

                    String storageCondition = CommonControl.getExternalStorageConditions(mContext);

                    boolean isAllPlay = false;
                    int playbackNo = pBackType;
                    int playbackId = 0;

                    // start SensMe playback
                    if (mIsSensMePlay) {
                        // The flag is cleared before the check, so a failed check still ends
                        // SensMe mode here.
                        mIsSensMePlay = false;
                        isAllPlay = true;
                        playbackNo = 2;
                        playbackId = mSelectSensMeId;

                        String codec = CommonControl.getCodecCondition(mContext, CommonDao.AUDIO_TBL_S);
                        int check = Common.checkSensMe(mContext, mSelectSensMeId, storageCondition, codec);
                        switch (check) {
                        case 1:
                            mActivity.getHandler().post(new Runnable() {

                                @Override
                                public void run() {
                                    ToastUtil.showToast(mContext, R.string.MBAPID_UNPLAYABLEERR_MSG, Toast.LENGTH_SHORT);
                                }
                            });
                            ((PlaybackActivity) mActivity).setProgressDialog(false);
                            return;

                        case 2:
                            ((PlaybackActivity) mActivity).setProgressDialog(false);
                            Common.showMessageDialog(mContext, R.string.MBAPID_NOTRACKSERR_MSG, R.string.MBAPID_NOTRACKSERR_BTN);
                            return;

                        default:
                            break;
                        }
                    }

                    int trackId = mArray.get(position).getTrackId();

                    // The row's track id is passed even for SensMe, where the SensMe id and
                    // all-play mode define what is played.
                    Common.getInstance().initPlayback(mContext, 0, playbackNo, 0, trackId, storageCondition, playbackId, "", false, "", "", isAllPlay, 0, mActivity);
                }
                // The search string is stored after the fragment closes, so the playback screen
                // can read it later.
                finishSearchFragment();
                Common.getInstance().setSearchStrForPlaybackAudio(mSearchStr);
            }
        } else if (274 == type) {
            if (null != mFoldersContextDialogFragment) {
                mFoldersContextDialogFragment.startPlayback(mContext, mActivity, position);
            }
        }
        // The early returns above skip this, leaving the play queue as it was.
        if (mActivity instanceof PlaybackActivity) {
            ((PlaybackActivity) mActivity).hidePlayqueue();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The word is saved before any navigation, so it is kept even when the tap only shows an
        // error toast.
        mActivity.saveSearchWord();
        ListSearchInfo info = mArray.get(position);
        int type = info.getType();
        if (2 == type) {
            // A single condition carrying the row's artist id is stored in the shared display
            // info, cleared first so old conditions cannot leak into the albums list.
            ArrayList<ListCondition> array = new ArrayList<ListCondition>();
            ListCondition con = new ListCondition();
            con.setId(info.getArtistId());
            con.setType(2);
            array.add(con);

            mCommonDispInfo.clearAll();
            mCommonDispInfo.setBeforeIds(2, array);

            TextView name = (TextView) view.findViewById(R.id.txtName);
            String title = name.getText().toString();
            String breadCrumb = getString(R.string.MBAPID_DBSEARCHRESULT_TITLE9) + " / " + getString(R.string.MBAPID_DBSEARCHRESULT_TITLE8);
            // Outside playlist mode a new place-0 search fragment with the same string is shown
            // beneath the target, so going back returns to the results; playlist mode reuses this
            // instance.
            MusicSearchFragment searchFragment = this;
            if (!mIsUsePlaylist) {
                searchFragment = new MusicSearchFragment(mSearchStr, 0, false);
            } else {
                breadCrumb = getString(R.string.MBAPID_ADDTOPLAYLISTTOP_TITLE) + " / " + breadCrumb;
            }
            AlbumsFragment fragment = new AlbumsFragment(title, breadCrumb, mCommonDispInfo, mIsUsePlaylist, mEditPlaylistFragment);

            showNextFragment(searchFragment, fragment);
        } else if (261 == type) {
            ArrayList<ListCondition> array = new ArrayList<ListCondition>();
            ListCondition con = new ListCondition();
            con.setId(info.getAlbumId());
            con.setType(261);
            array.add(con);

            mCommonDispInfo.clearAll();
            mCommonDispInfo.setBeforeIds(261, array);

            TextView name = (TextView) view.findViewById(R.id.txtName);
            String title = name.getText().toString();
            String breadCrumb = getString(R.string.MBAPID_DBSEARCHRESULT_TITLE9) + " / " + getString(R.string.MBAPID_DBSEARCHRESULT_TITLE8);
            MusicSearchFragment searchFragment = this;
            if (!mIsUsePlaylist) {
                searchFragment = new MusicSearchFragment(mSearchStr, 0, false);
            } else {
                breadCrumb = getString(R.string.MBAPID_ADDTOPLAYLISTTOP_TITLE) + " / " + breadCrumb;
            }
            // The albums row opens a tracks list filtered by the stored condition, and the album
            // id is also set on the fragment.
            TracksFragment fragment = new TracksFragment(title, breadCrumb, 1, false, mCommonDispInfo, mIsUsePlaylist, mEditPlaylistFragment);
            fragment.setAlbumId(info.getAlbumId());

            showNextFragment(searchFragment, fragment);
        } else if (264 == type || 275 == type) {
            // In playlist mode tapping a track or file does nothing here.
            if (!mIsUsePlaylist) {
                // A playable value of 0 shows the reason from UnplayableDao instead of starting
                // playback.
                if (0 == info.getPlayable()) {
                    UnplayableDao dao = new UnplayableDao();
                    String msg = dao.getUnplayableErrorMessage(mContext, info.getTrackId());
                    ToastUtil.showToast(mContext, msg, Toast.LENGTH_SHORT);
                } else {
                    mIsStartPlay = true;
                    // mIsStartPlay is set before playback starts, so finish sees it even if this
                    // fragment closes as part of starting.
                    new CommonStartPlay(mContext, mActivity, this, position, getFragmentManager()).startPlay();
                }
            }
        } else if (274 == type) {
            SearchDao dao = new SearchDao(mSearchStr);
            String storageName = Common.getStorageName(mContext, info.getStorageId());
            String folderPath = dao.getFolderPath(info.getFolderIdPath());
            // The separator is added only for a non-empty path. Storage "S" with path "a/b" ends
            // the breadcrumb in "S / a/b"; with an empty path it ends in "S".
            if (!folderPath.isEmpty()) {
                folderPath = " / " + folderPath;
            }

            String breadCrumb = getString(R.string.MBAPID_DBSEARCHRESULT_TITLE9) + " / " + getString(R.string.MBAPID_DBSEARCHRESULT_TITLE8) + " / " + storageName + folderPath;
            MusicSearchFragment searchFragment = this;
            if (!mIsUsePlaylist) {
                searchFragment = new MusicSearchFragment(mSearchStr, 0, false);
            } else {
                breadCrumb = getString(R.string.MBAPID_ADDTOPLAYLISTTOP_TITLE) + " / " + breadCrumb;
            }

            FolderViewContentsFragment fragment = new FolderViewContentsFragment(info.getFolderName(), breadCrumb, info.getFolderId(), info.getStorageId(), mIsUsePlaylist, mEditPlaylistFragment);
            showNextFragment(searchFragment, fragment);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so no tap follows and no dialog opens in offline
        // or playlist mode.
        if (CommonPreference.getInstance().isOfflineMode(mContext) || mIsUsePlaylist) {
            return true;
        }

        ListSearchInfo info = mArray.get(position);
        int type = info.getType();
        if (2 == type) {
            String title;
            TextView name;
            int menuId = R.array.menu_songs;
            name = (TextView) view.findViewById(R.id.txtName);
            // Rows without txtName are the aggregate rows; they use allName for the title and the
            // "all" variant of the menu.
            if (null == name) {
                menuId = R.array.menu_all_artists;
                name = (TextView) view.findViewById(R.id.allName);
            }
            title = name.getText().toString();
            ListCondition con = new ListCondition();
            con.setId(info.getArtistId());
            con.setType(2);
            // The shared display info is cleared so the dialog starts without conditions left over
            // from an earlier tap.
            mCommonDispInfo.clearAll();

            mArtistsContextDialogFragment = new ArtistsContextDialogFragment(mContext, mActivity, this, title, position, menuId, con, mSearchPlace, mCommonDispInfo);
            mArtistsContextDialogFragment.show(this.getFragmentManager(), ArtistsContextDialogFragment.class.getSimpleName());
        } else if (261 == type) {
            String title;
            TextView name;
            int menuId = R.array.menu_albums;
            name = (TextView) view.findViewById(R.id.txtName);
            if (null == name) {
                menuId = R.array.menu_all_albums;
                name = (TextView) view.findViewById(R.id.allName);
            }
            title = name.getText().toString();
            ListCondition con = new ListCondition();
            con.setId(info.getAlbumId());
            con.setType(261);
            mCommonDispInfo.clearAll();

            mAlbumsContextDialogFragment = new AlbumsContextDialogFragment(mContext, mActivity, this, title, position, menuId, con, mSearchPlace, mCommonDispInfo);
            mAlbumsContextDialogFragment.show(this.getFragmentManager(), AlbumsContextDialogFragment.class.getSimpleName());
        } else if (264 == type || 275 == type) {
            int favoriteType = info.getRatingType();
            int trackId = info.getTrackId();
            String title = "";
            int menu = R.array.menu_tracks;
            if (264 == type) {
                title = info.getTrackName();
            } else if (275 == type) {
                title = info.getFileName();
                menu = R.array.menu_files;
            }
            // A playable value of 0 replaces either the track or the file menu with the
            // unplayable-contents menu.
            if (0 == info.getPlayable()) {
                menu = R.array.menu_unplayable_contents;
            }
            TracksContextDialogFragment dialog = new TracksContextDialogFragment(title, trackId, position, favoriteType, menu, new DismissListener(), this, mSearchPlace);
            dialog.show(this.getFragmentManager(), TracksContextDialogFragment.class.getSimpleName());

            // Recorded so DismissListener can refresh this row's rating when the dialog closes.
            mLongClickPosition = position;
        } else if (274 == type) {
            int count = info.getCount();
            int menu = R.array.menu_folder;
            // A folder count of zero or less switches to the empty-folder menu.
            if (count <= 0) {
                menu = R.array.menu_folder_empty;
            }
            mFoldersContextDialogFragment = new FoldersContextDialogFragment(mContext, mActivity, this, info.getFolderName(), position, 1, info.getStorageId(), info.getFolderId(), info.getFolderIdPath(), info.getCount(), menu, mSearchPlace);
            mFoldersContextDialogFragment.show(this.getFragmentManager(), FoldersContextDialogFragment.class.getSimpleName());
        }

        // Every handled or unhandled type still consumes the long press.
        return true;
    }

    /**
     * When a track dialog closes, it reads the stored rating for the long-pressed row's track and
     * copies it onto every row with the same track id. It then records that id once for finish.
     * The bounds check skips the update if a reload shrank the list in the meantime, but the
     * adapter is redrawn in either case.
     */
    private class DismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            int size = mArray.size();
            if (mLongClickPosition < size) {
                ListSearchInfo info = mArray.get(mLongClickPosition);
                int id = info.getTrackId();
                int type = CommonDao.getInstance().getRatingType(mContext, id);
                for (int i = 0; i < size; i++) {
                    ListSearchInfo item = mArray.get(i);
                    int checkId = item.getTrackId();
                    if (id == checkId) {
                        item.setRatingType(type);
                    }
                }
                if (!mTrackIdArray.contains(id)) {
                    mTrackIdArray.add(id);
                }
            }
            mSearchAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Read in finish: a deletion makes the full browser and, on tablets, the previous fragment
     * reload.
     */
    public void setIsDeleteFile(boolean is) {
        mIsDeleteFile = is;
    }

    /**
     * Read in finish: on tablets, a SensMe change reloads the previous fragment when it is a
     * SensMe screen.
     */
    public void setIsChangeSensMe(boolean is) {
        mIsChangeSensMe = is;
    }

    @Override
    public void reload() {
        mScrollPosition.setScrollPosition(mListView);
        load(mSearchStr);
    }

    public void load(String searchStr) {
        // A different string clears the scroll position. Going from "ab" to "abc" starts at the
        // top, while reloading "ab" keeps the place.
        if (!mSearchStr.equals(searchStr)) {
            mScrollPosition.clearScrollPosition();
        }
        mSearchStr = searchStr;
        mView.findViewById(R.id.progressRescan).setVisibility(View.VISIBLE);
        if (mIsUsePlaylist) {
            mView.findViewById(R.id.editPlaylistTracks).setVisibility(View.GONE);
            mView.findViewById(R.id.completionButton).setVisibility(View.GONE);
        }
        mListView.setVisibility(View.GONE);
        // The adapter is emptied and the list hidden while the progress indicator runs, so stale
        // rows never show beside the new query's rows.
        mSearchAdapter.clear();
        // An unfinished earlier task is cancelled, so only the latest query's rows are ever
        // applied.
        if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
            mTask.cancel(true);
            mTask = null;
        }
        mTask = new SetDataTask();
        mTask.execute((Void) null);
    }

    /**
     * Places 0 to 2 hide the search UI; a place of -1 skips that. Launcher hosts get the previous
     * fragment back as current. Hosts other than the playback screen also pop the back stack.
     */
    public void finishSearchFragment() {
        if (mSearchPlace == 0 || 1 == mSearchPlace || 2 == mSearchPlace) {
            mActivity.setSearchVisibility(false);
        }

        if (mActivity instanceof LauncherActivity) {
            mActivity.setCurrentFragment(mFromFragment);
        }
        mActivity.closeSearchView(3);
        finish();
        if (mActivity instanceof PlaybackActivity) {
        } else {
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                fm.popBackStack();
            }
        }
    }

    @Override
    public void clearScrollPosition() {
        mScrollPosition.clearScrollPosition();
    }

    public String getSearchStr() {
        return mSearchStr;
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }

    private void showNextFragment(MusicSearchFragment searchFragment, FunctionFragment fragment) {
        // Place 0 closes this fragment and then pushes the search fragment and the target in that
        // order, so back from the target returns to results. Places 1 and 2 hand both fragments to
        // the Common singleton and finish the host with an intent asking the launcher to show
        // them.
        if (mSearchPlace == 0) {
            finishSearchFragment();
            mActivity.setActionBarButton();
            if (mActivity instanceof LauncherActivity) {
                LauncherActivity launcherActivity = (LauncherActivity) mActivity;
                launcherActivity.showSearchResultFragment(searchFragment);
                launcherActivity.showSearchResultFragment(fragment);
            }
        } else if (mSearchPlace == 1 || mSearchPlace == 2) {

            Common.getInstance().setSearchResultFragment(searchFragment);
            Common.getInstance().setSearchCategoryFragment(fragment);

            Intent data = new Intent();
            // Tablets get a push-home-button extra and phones a close-search extra; both use the
            // back-to-launcher action.
            if (Common.isTablet(mContext)) {
                data.putExtra("key_push_home_button", true);
            } else {
                data.putExtra("key_close_search", true);
            }
            data.setAction("action_back_to_launcher");
            mActivity.setResult(Activity.RESULT_OK, data);
            mActivity.finish();
        }
    }

    private void finish() {
        if (mActivity instanceof PlaybackActivity) {
            // && binds tighter than ||, so offline mode alone closes the playback activity.
            // Otherwise it closes only when nothing was started and the sound state is 102. In
            // both cases the remaining restore steps are skipped.
            if (!mIsStartPlay && CommonSoundInfo.getInstance().getState() == 102 || CommonPreference.getInstance().isOfflineMode(mContext)) {
                mActivity.finish();
                return;
            } else {
                ((PlaybackActivity) mActivity).setCurrentFragmentWithReload(mFromFragment);
            }
        }
        // Restores the menus saved in onInitialCreateView.
        if (mActivity instanceof FullBrowserActivity || mActivity instanceof PlaybackActivity) {
            mActivity.setOptionMenuId(mBeforeOptionMenuId);
            mActivity.setOptionMenuRadioId(mBeforeOptionMenuRadioId);
        }
        if (mActivity instanceof FullBrowserActivity) {
            ((FullBrowserActivity) mActivity).setFilterVisibility(View.VISIBLE);
            // A deletion makes the full browser refresh everything; otherwise it only updates
            // favorites for the tracks recorded by DismissListener.
            if (mIsDeleteFile) {
                ((FullBrowserActivity) mActivity).updateData();
            } else if (mTrackIdArray.size() > 0) {
                ((FullBrowserActivity) mActivity).updateFavoriteFromAudioSearch(mTrackIdArray);
            }
        }
        if (mFromFragment != null) {
            // On a phone a deletion or SensMe change does nothing here, and the favorites branch
            // is not reached either, because the else applies only when neither condition holds.
            if (mIsDeleteFile || (mIsChangeSensMe && ((mFromFragment instanceof SensMeFragment) || (mFromFragment instanceof UnregisteredSensMeFragment)))) {
                if (Common.isTablet(mContext)) {
                    mFromFragment.reload();
                }
            } else if (mTrackIdArray.size() > 0) {
                mFromFragment.updateFavoriteFromAudioSearch(mTrackIdArray);
            }
        }
    }

    public boolean isBootFinished() {
        return mIsBootFinished;
    }

    @Override
    public void onFileTypeSelected(ArrayList<FileTypeItem> array) {
        reload();
    }

    /**
     * Applies only to the next track or file playback started through startPlayback; the
     * unregistered SensMe id stops that playback.
     */
    public void setSensMePlay(boolean isSensMePlay, int selectId) {
        mIsSensMePlay = isSensMePlay;
        mSelectSensMeId = selectId;
    }
}
