/*
 * Shows internet radio station search results for one search word, loading them in pages of 100
 * through a background task that starts the next page from its own onPostExecute until the start
 * index reaches the total count taken from the first item. A tap starts playback or, for tunein,
 * opens a category, and what happens next depends on the search place (0, 1 or 2). onPause cancels
 * a running task and onResume restarts the search, while a rising instance id per task lets
 * callbacks from superseded tasks be ignored. On finish, the host activity gets back the fragment
 * and option menus it had before, and the previous fragment receives the ids of stations whose
 * rating changed.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.functions.LauncherActivity;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.fullbrowse.FullBrowserActivity;
import com.draratro.ANAP.functions.internetradio.RadioComparator;
import com.draratro.ANAP.functions.internetradio.RadioContextDialogFragment;
import com.draratro.ANAP.functions.internetradio.tunein.TuneInFragment;
import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.HAP.HDDAudioRemote.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.RadioDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonScrollPosition;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.CommonStartPlay;
import jp.co.draratro.lfx.anap.entity.ListRadioInfo;

/**
 * Registers itself in initView as both the click and long-click listener of its own ListView.
 */
public class StationSearchFragment extends FunctionFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private View mView;
    private ListView mListView;
    private ShowBrowseTask mTask;
    private StationSearchAdapter mSearchAdapter;
    private ArrayList<ListRadioInfo> mArray;

    /**
     * Set to true only as the last step of onInitialCreateView and reported by isBootFinished.
     */
    private boolean mIsBootFinished = false;
    private CommonFragmentActivity mActivity = null;
    private ImageView mBackButton;
    /**
     * Read once from getTotalCount of the first list item after the first applied page, and reset
     * to 0 by resume.
     */
    private int mTotalCount = 0;
    /**
     * Start index of the next page to request, advanced by 100 each time a task is started. For
     * example, a total of 250 gives tasks at 0, 100 and 200.
     */
    private int mStIdx = 0;
    private String mSearchStr = "";
    /**
     * Stays -1 unless a constructor sets it; only 0, 1 and 2 match the branches in startPlayback,
     * showNextFragment and finishSearchFragment.
     */
    private int mSearchPlace = -1;
    private Context mContext;

    /** selected item of context dialog. */
    private int mLongClickPosition = -1;

    /** scroll position of ListView. */
    private CommonScrollPosition mScrollPosition = new CommonScrollPosition();

    /**
     * Set in initView or by setServiceName, and compared with "tunein" to choose titles,
     * breadcrumbs and category browsing.
     */
    private String mServiceName;

    /** referenced FunctionFragment. */
    private FunctionFragment mFromFragment = null;
    /** option menu ids restored when this fragment finishes. */
    private int mBeforeOptionMenuId = R.layout.launcher_radio_option_menu;
    private int mBeforeOptionMenuRadioId = R.layout.launcher_radio_option_menu;

    /**
     * Ids of stations whose rating was read again after a context dialog closed, each stored once;
     * handed to mFromFragment in finish.
     */
    private ArrayList<String> mStationIdArray = new ArrayList<String>();

    /** flag of start playback. */
    private boolean mIsStartPlay = false;

    /**
     * When true, initView skips the first search once and clears the flag.
     */
    private boolean mIsNoSearchAtFirst = false;

    /**
     * Id given to the next ShowBrowseTask; each new task takes it and increments it.
     */
    private long mTaskInstanceId = 0;
    /**
     * Id of the last task whose result or cancellation was applied. A task acts only when its id
     * is larger, and -1 lets the first task (id 0) through.
     */
    private long mBrowseInstanceId = -1;

    /**
     * Set in onPause when a running search was cancelled, so that onResume starts it again.
     */
    private boolean mIsSearchCancelledAtPause = false;

    /**
     * constructor.
     */
    public StationSearchFragment() {
    }

    /**
     * constructor.
     * @param searchStr search word
     * @param place search place
     */
    public StationSearchFragment(final String searchStr, final int place) {
        mSearchStr = searchStr;
        mSearchPlace = place;
    }

    /**
     * constructor.
     * @param searchStr search word
     * @param place search place
     * @param noSearchAtFirst if false, search at first
     */
    public StationSearchFragment(final String searchStr, final int place, final boolean noSearchAtFirst) {
        mSearchStr = searchStr;
        mSearchPlace = place;
        mIsNoSearchAtFirst = noSearchAtFirst;
    }

    @Override
    protected void onInitialCreateView(final View view, final Bundle savedInstanceState) {
        super.onInitialCreateView(view, savedInstanceState);
        // The host must be a CommonFragmentActivity, or this cast throws; initView below already
        // reads mActivity.
        mActivity = (CommonFragmentActivity) getActivity();
        initView(view);

        // from the fragment
        if (mFromFragment == null) {
            // The activity's current fragment is read before setCurrentFragment(this) replaces it,
            // so that finish can restore it.
            if (mActivity instanceof LauncherActivity) {
                mFromFragment = ((LauncherActivity) mActivity).getCurrentFragment();
            }
        }
        if (mFromFragment == null) {
            if (mActivity instanceof PlaybackActivity) {
                mFromFragment = ((PlaybackActivity) mActivity).getCurrentFragment();
            }
        }

        mActivity.setCurrentFragment(this);
        // Saves the activity's option menu ids so that finish can restore them.
        if ((mActivity instanceof FullBrowserActivity) || (mActivity instanceof PlaybackActivity)) {
            mBeforeOptionMenuId = mActivity.getOptionMenuId();
            mBeforeOptionMenuRadioId = mActivity.getOptionMenuRadioId();
            mActivity.setOptionMenuId(R.layout.launcher_option_menu);
            mActivity.setOptionMenuRadioId(R.layout.launcher_radio_option_menu);
        }
        // The filter stays hidden while the results are shown; finish makes it visible again.
        if (mActivity instanceof FullBrowserActivity) {
            ((FullBrowserActivity) mActivity).setFilterVisibility(View.GONE);
        }
        mIsBootFinished = true;
    }

    /**
     * initialize each screen.
     * @param view View
     */
    private void initView(final View view) {
        mContext = getActivity();
        mView = view;

        // Inside PlaybackActivity the service comes from the playing audio info, and tablets get
        // extra top padding; elsewhere it comes from preferences.
        if (mActivity instanceof PlaybackActivity) {
            if (Common.isTablet(mContext)) {
                int padding = getResources().getDimensionPixelSize(R.dimen.browse_tablet_fragment_padding);
                mView.setPadding(view.getPaddingLeft(), padding, view.getPaddingRight(), view.getPaddingBottom());
            }

            mServiceName = (CommonSoundInfo.getInstance()).getAudioInfo().getServiceName();
        } else {
            mServiceName = CommonPreference.getInstance().getRadioServiceName(mContext);
        }
        int searchResulTitleId = R.string.MBAPID_STNSEARCHRESULT_TITLE4;
        if (mServiceName.equals("tunein")) {
            searchResulTitleId = R.string.MBAPID_STNSEARCHRESULT_TITLE5;
        }
        ((TextView) mView.findViewById(R.id.title)).setText(searchResulTitleId);

        // set up list view
        mListView = (ListView) view.findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        // The list stays hidden until onPostExecute applies a page, or onCancelled shows a
        // placeholder; the progress view is shown meanwhile.
        mListView.setVisibility(View.GONE);

        // initialize array list for ListView
        if (mArray == null) {
            mArray = new ArrayList<ListRadioInfo>();
        }
        // set up adapter
        mSearchAdapter = new StationSearchAdapter(mContext, 0, mArray);
        // set up ListView
        mListView.setAdapter(mSearchAdapter);

        // set up label for bread crumb
        TextView breadCrumb = (TextView) mView.findViewById(R.id.breadCrumb);
        breadCrumb.setVisibility(View.VISIBLE);
        int searchResultId = R.string.MBAPID_STNSEARCHRESULT_TITLE2;
        if (mServiceName.equals("tunein")) {
            searchResultId = R.string.MBAPID_STNSEARCHRESULT_TITLE6;
        }
        breadCrumb.setText(getString(searchResultId));

        mBackButton = (ImageView) view.findViewById(R.id.backButton);
        if (mBackButton != null) {
            mBackButton.setVisibility(View.VISIBLE);
            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    onBackPressed();
                }
            });
        }

        view.findViewById(R.id.progressRescan).setVisibility(View.VISIBLE);
        // Even when the first search is skipped, mStIdx is still advanced to 100 below; resume
        // resets it to 0.
        if (mIsNoSearchAtFirst) {
            mIsNoSearchAtFirst = false;
        } else {
            mTask = new ShowBrowseTask();
            mTask.execute(mStIdx);
        }

        // Advanced after starting the task, so mStIdx always names the next page: the first task
        // fetches from 0 and mStIdx becomes 100.
        mStIdx += 100;
    }

    @Override
    public void notifyChanged() {
        // Does nothing until initView has created the adapter.
        if (mSearchAdapter != null) {
            mSearchAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A search cancelled at pause is started again. Late callbacks from the cancelled task are
        // ignored by the instance-id check.
        if (mIsSearchCancelledAtPause) {
            mIsSearchCancelledAtPause = false;
            // The browse id is set to the id of the newest task. Example: if task 3 was cancelled
            // and mTaskInstanceId is 4, the browse id becomes 3, so task 3 is ignored and the task
            // resume creates (id 4) is applied.
            mBrowseInstanceId = mTaskInstanceId - 1;
            // resume clears the adapter and restarts paging from index 0.
            resume(mSearchStr);
        }
        // For each non-empty station id reported as changed, the rating is read again from
        // RadioDao and set on the first list item with that id.
        ArrayList<String> favoriteUpdateArray = Common.getInstance().getChangeFavoriteStationIdArray();
        if (favoriteUpdateArray != null) {
            RadioDao radioDao = RadioDao.getInstance(mContext);
            for (String contentId : favoriteUpdateArray) {
                if (!TextUtils.isEmpty(contentId)) {
                    int ratingType = radioDao.getRatingType(contentId);
                    for (ListRadioInfo listRadioConstruction : mArray) {
                        if (contentId.equals(listRadioConstruction.getStationId())) {
                            listRadioConstruction.setRatingType(ratingType);
                            break;
                        }
                    }
                }
            }
        }
        notifyChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only an unfinished task is cancelled: the loaded items are kept (eraseResults false) and
        // the progress view is hidden (eraseProgress true).
        if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
            mTask.cancelSearch(false, true);
            mIsSearchCancelledAtPause = true;
        }
        // Cleared so that resume starts a fresh task.
        mTask = null;

        // save scroll position
        mScrollPosition.setScrollPosition(mListView);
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
        // The search view is closed and the previous state restored before the superclass handles
        // back.
        removeFragment();
        return super.onBackPressed();
    }

    /**
     * remove fragment.
     */
    public void removeFragment() {
        mActivity.closeSearchView(3);
        mActivity.setSearchVisibility(false, mFromFragment);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_list_fragment;
    }

    @Override
    public void startPlayback(final int position) {
        ListRadioInfo listRadioConstruction = mArray.get(position);
        String upperBreadCrumb = getString(R.string.MBAPID_STNSEARCHRESULT_TITLE2);
        if (mServiceName.equals("tunein")) {
            upperBreadCrumb = getString(R.string.MBAPID_STNSEARCHRESULT_TITLE6);
        }
        // Places 0 and 2 open a new PlaybackActivity for the item. Place 1 plays in the current
        // activity, which must then be a PlaybackActivity. Any other place does nothing.
        if ((0 == mSearchPlace) || (2 == mSearchPlace)) {
            Intent playbackIntent = new Intent(getActivity(), PlaybackActivity.class);
            playbackIntent.putExtra("key_service", mServiceName);
            playbackIntent.putExtra("key_station_id", listRadioConstruction.getStationId());
            int playType = 7;
            if (listRadioConstruction.getType().equals("download")) {
                playType = 18;
            }
            playbackIntent.putExtra("key_playback_type", playType);
            playbackIntent.putExtra("key_content_scope", listRadioConstruction.getScope());
            playbackIntent.putExtra("key_path", File.separator);
            playbackIntent.putExtra("key_search_word", mSearchStr);
            playbackIntent.putExtra("key_title", getString(R.string.MBAPID_STNSEARCHRESULT_TITLE5));
            playbackIntent.putExtra("key_breadcrumb", upperBreadCrumb);
            playbackIntent.putExtra("key_all_play", false);
            playbackIntent.putExtra("key_base_type", 0);
            // The playback screen is started for a result with request code 0.
            startActivityForResult(playbackIntent, 0);

            if (mActivity != null) {
                Common.overridePendingTransition(mActivity, 1);
            }
        } else if (1 == mSearchPlace) {
            ((PlaybackActivity) mActivity).setProgressDialog(true);
            int result = CommonControl.createPlayingListAndQuickPlayForRadio(mContext, listRadioConstruction.getStationId(),
                           listRadioConstruction.getType(), mServiceName);
            // A negative result removes the progress dialog and posts an error toast on the
            // activity handler; otherwise the playback type is set from the item and listeners are
            // notified. The search fragment is closed in both cases.
            if (result < 0) {
                ((PlaybackActivity) mActivity).setProgressDialog(false);
                mActivity.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        String alertMessage = mContext.getString(R.string.MBAPID_UNEXPECTEDERR_MSG);
                        ToastUtil.showToast(mContext, alertMessage, Toast.LENGTH_LONG);
                    }
                });
            } else {
                (CommonSoundInfo.getInstance()).getAudioInfo().setPlaybackType(listRadioConstruction.getType());
                (CommonSoundInfo.getInstance()).notifyChangePlaybackType();
            }

            finishSearchFragment();
            // On tablets the playback activity is given the search word and item scope so it can
            // show the search results.
            if (Common.isTablet(mContext)) {
                ((PlaybackActivity) mActivity).setInternetSearchFragment(
                        upperBreadCrumb, mServiceName, getString(R.string.MBAPID_STNSEARCHRESULT_TITLE5),
                        listRadioConstruction.getScope(), File.separator, mSearchStr);
            }

            // Stores the search word globally for the station being played.
            Common.getInstance().setSearchStrForPlaybackStation(mSearchStr);
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The search word is saved before any branch, whatever the item type.
        mActivity.saveSearchWord();

        // The adapter is read from the clicked list, and it replaces the mSearchAdapter field.
        mSearchAdapter = (StationSearchAdapter) parent.getAdapter();
        ListRadioInfo listRadioConstruction = mSearchAdapter.getItem(position);
        String type = listRadioConstruction.getType();
        // "station" items and playable "download" items start playback, and mIsStartPlay keeps
        // finish from closing PlaybackActivity. Other items open a category only for tunein; for
        // other services the tap does nothing more.
        if (type.equals("station")
         || (type.equals("download") && listRadioConstruction.getIsPlayable())) {
            mIsStartPlay = true;
            CommonStartPlay commonQuickPlay = new CommonStartPlay(mContext, mActivity, this, position,
                    getFragmentManager());
            commonQuickPlay.startPlay();
            return;
        }

        // show next fragment
        if (mServiceName.equals("tunein")) {
            String nextBreadCrumb = new StringBuilder().append(
                    getString(R.string.MBAPID_STNSEARCHRESULT_TITLE6)).append(" / ")
                    .append(getString(R.string.MBAPID_STNSEARCHRESULT_TITLE5)).toString();
            // The new results fragment is made with noSearchAtFirst true, so it shows without
            // searching again, and it uses place 0. The TuneInFragment opens the tapped item's
            // scope and path.
            StationSearchFragment stSearchFragment = new StationSearchFragment(mSearchStr,
                    0, true);
            stSearchFragment.setServiceName(mServiceName);
            TuneInFragment tuneInFragment = new TuneInFragment(nextBreadCrumb, listRadioConstruction.getTitle(),
                    listRadioConstruction.getScope(), listRadioConstruction.getPath(), mSearchStr);
            showNextFragment(stSearchFragment, tuneInFragment);
        }
    }

    /**
     * Move to the next fragment.
     * @param stSearchFragment search result fragment
     * @param childFragment search category fragment
     */
    private void showNextFragment(final StationSearchFragment stSearchFragment, final FunctionFragment childFragment) {
        // Place 0 closes this fragment and shows both fragments on a LauncherActivity, results
        // first and category second. Places 1 and 2 store them in Common and finish the host
        // activity with RESULT_OK, passing key_push_home_button as true on tablets.
        if (mSearchPlace == 0) {
            finishSearchFragment();
            mActivity.setActionBarButton();
            if (mActivity instanceof LauncherActivity) {
                LauncherActivity launcherActivity = ((LauncherActivity) mActivity);
                launcherActivity.showSearchResultFragment(stSearchFragment);
                launcherActivity.showSearchResultFragment(childFragment);
            }
        } else if ((1 == mSearchPlace)
                || (2 == mSearchPlace)) {
            Common.getInstance().setSearchResultFragment(stSearchFragment);
            Common.getInstance().setSearchCategoryFragment(childFragment);
            Intent returnData = new Intent();
            boolean isTablet = false;
            if (Common.isTablet(mContext)) {
                isTablet = true;
            }
            returnData.putExtra("key_push_home_button", isTablet);
            mActivity.setResult(Activity.RESULT_OK, returnData);
            mActivity.finish();
        }
    }

    /**
     * get service name of TuneIn.
     * @return service name
     */
    public String getServiceName() {
        return mServiceName;
    }

    /**
     * set service name of TuneIn.
     * @param serviceName service name
     */
    public void setServiceName(final String serviceName) {
        mServiceName = serviceName;
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // offline
        if (CommonPreference.getInstance().isOfflineMode(mContext)) {
            return true;
        }

        ListRadioInfo con = mArray.get(position);
        TextView contTitle = (TextView) view.findViewById(R.id.item_internet_radio_name);
        // A dialog opens only when the row has a name view. "station" items must be playable,
        // "download" items always qualify, and any other type is consumed without a dialog.
        if (contTitle != null) {
            String conType = con.getType();
            if ("station".equals(conType)) {
                boolean isPlayable = con.getIsPlayable();
                if (!isPlayable) {
                    return true;
                }
            } else if (!"download".equals(conType)) {
                return true;
            }
            int ratingType = con.getRatingType();
            String stationId = con.getStationId();
            String listRadioTitle = contTitle.getText().toString();
            RadioContextDialogFragment dialog = new RadioContextDialogFragment(listRadioTitle, stationId, ratingType,
                    conType, con.getIsPlayable(), con.getServiceName(), new DismissListener());
            dialog.show(getFragmentManager(), RadioContextDialogFragment.class.getSimpleName());
            // Remembered so that DismissListener can refresh this row's rating.
            mLongClickPosition = position;
        }
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    /**
     * resume the fragment.
     * @param searchWord search word.
     */
    public void resume(final String searchWord) {
        // The saved scroll position is kept only when the same word is searched again.
        if (!mSearchStr.equals(searchWord)) {
            mScrollPosition.clearScrollPosition();
        }
        mSearchStr = searchWord;
        mView.findViewById(R.id.progressRescan).setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mSearchAdapter.clear();
        // A running task is cancelled with eraseResults true and eraseProgress false: if it is
        // still the newest applied, its onCancelled clears mArray, and the progress view stays up
        // for the new task.
        if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
            mTask.cancelSearch(true, false);
            mTask = null;
        }

        // Resetting both counters makes the new chain start at index 0 and read the total again.
        mTotalCount = 0;
        mStIdx = 0;
        mTask = new ShowBrowseTask();
        mTask.execute(mStIdx);
        mStIdx += 100;
    }

    /**
     * listener for when dialog is dismissed.
     */
    private class DismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(final DialogInterface dialog) {
            // The stored position is checked against the adapter count, since the list may have
            // been reloaded while the dialog was open. The rating is then read again from
            // RadioDao.
            if (mLongClickPosition < mSearchAdapter.getCount()) {
                RadioDao radioDao = RadioDao.getInstance(mContext);
                ListRadioInfo con = mSearchAdapter.getItem(mLongClickPosition);
                String stationId = con.getStationId();
                int changedType = radioDao.getRatingType(stationId);
                con.setRatingType(changedType);
                if (!mStationIdArray.contains(stationId)) {
                    mStationIdArray.add(stationId);
                }
            }
            mSearchAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Fetches one page of search results starting at the given index. Each instance takes the next
     * instance id when it is created.
     */
    private class ShowBrowseTask extends AsyncTask<Integer, Void, ArrayList<ListRadioInfo>> {
        int mResult = 0;
        long mInstanceId;
        boolean mEraseResultsAtCancel;
        boolean mEraseProgressAtCancel;

        private ShowBrowseTask() {
            // Ids rise by one per task: the first task gets 0 and the next gets 1.
            mInstanceId = mTaskInstanceId++;
            mEraseResultsAtCancel = false;
            mEraseProgressAtCancel = false;
        }

        @Override
        protected ArrayList<ListRadioInfo> doInBackground(final Integer... startIndex) {
            ArrayList<ListRadioInfo> array = new ArrayList<ListRadioInfo>();
            // With an empty search word no request is made, and the empty array becomes a single
            // "message" item below.
            if (!mSearchStr.isEmpty()) {
                // Waits 700 ms and checks for cancellation before and after the request. A
                // cancelled task returns null, and AsyncTask then calls onCancelled instead of
                // onPostExecute.
                SystemClock.sleep(700);
                if (isCancelled()) {
                    return null;
                }
                DevLog.i("search execute stationSearch service = " + mServiceName
                        + " str = " + mSearchStr);
                // Appends the page to array and keeps the status code in mResult for
                // onPostExecute.
                mResult = CommonControl.getContentList(mContext, array, mServiceName,
                        File.separator, startIndex[0],
                        mSearchStr, "search");
                if (isCancelled()) {
                    return null;
                }
            }

            // An empty page, or one holding only a "message" item, is replaced by a single
            // placeholder.
            if ((array.size() == 0) ||
                ((array.size() == 1) && "message".equals(array.get(0).getType()))) {
                addNoDataInfo(array);
            }

            return array;
        }

        /**
         * Builds a non-playable, non-browsable "message" item. For tunein it takes the title of
         * the first item already in the array, which is read before the array is cleared and left
         * with only the placeholder.
         */
        private void addNoDataInfo(final ArrayList<ListRadioInfo> array) {
            ListRadioInfo index = new ListRadioInfo();
            index.setType("message");
            if (mServiceName.equals("tunein") && array.size() > 0) {
                index.setTitle(array.get(0).getTitle());
            }
            index.setServiceName(mServiceName);
            index.setIsPlayable(false);
            index.setIsBrowsable(false);
            array.clear();
            array.add(index);
        }

        @Override
        protected void onPostExecute(final ArrayList<ListRadioInfo> array) {
            // A task that is no longer newer than the last applied one changes nothing. Status
            // -100, 1 or 2, and 41046 each show their own toast and hide the progress view,
            // leaving the list and the browse id untouched.
            if (!isNecessaryRefresh()) {
                DevLog.w("Search result is already refreshed to latest result");
            } else if (mResult == -100) {
                ToastUtil.showToast(getActivity(), R.string.MBAPID_UNEXPECTEDERR_MSG, Toast.LENGTH_SHORT);
                mView.findViewById(R.id.progressRescan).setVisibility(View.GONE);
            } else if ((mResult == 1) || (mResult == 2)) {
                ToastUtil.showToast(getActivity(), R.string.MBAPID_NETWORKERR_MSG, Toast.LENGTH_SHORT);
                mView.findViewById(R.id.progressRescan).setVisibility(View.GONE);
            } else if (mResult == 41046) {
                ToastUtil.showToast(mContext, R.string.MBAPID_ACCOUNTRESTRICTEDERR_MSG, Toast.LENGTH_SHORT);
                mView.findViewById(R.id.progressRescan).setVisibility(View.GONE);
            } else {
                // Each page is appended and the whole list sorted again with ComparatorIndex, so
                // the order does not depend on the order in which pages arrive.
                mArray.addAll(array);
                Collections.sort(mArray, new RadioComparator.ComparatorIndex());
                mSearchAdapter.notifyDataSetChanged();
                // Applies the saved scroll position again after each page.
                int[] position = mScrollPosition.getScrollPosition();
                mListView.setSelectionFromTop(position[0], position[1]);
                mListView.setVisibility(View.VISIBLE);
                Common.startAnimation(mContext, mListView);
                // get total count
                if ((mTotalCount == 0) && (mArray.size() > 0)) {
                    ListRadioInfo con = mArray.get(0);
                    mTotalCount = con.getTotalCount();
                }
                // Starts the next page while mStIdx is below the total. Example: with a total of
                // 250, pages at 0, 100 and 200 are fetched; after the third, mStIdx is 300, so the
                // progress view is hidden.
                if (mStIdx < mTotalCount) {
                    mTask = null;
                    mTask = new ShowBrowseTask();
                    mTask.execute(mStIdx);
                    mStIdx += 100;
                } else {
                    mView.findViewById(R.id.progressRescan).setVisibility(View.GONE);
                }
                // Marks this task as applied. A task just started above already has a larger id,
                // so its result still counts.
                mBrowseInstanceId = mInstanceId;
            }
        }

        @Override
        protected void onCancelled() {
            // When still relevant, a cancellation either clears the results (eraseResults) or, if
            // nothing was loaded, shows the placeholder item, and it records this task as applied.
            if (!isNecessaryRefresh()) {
                DevLog.w("Search result is already refreshed to latest result");
            } else {
                if (mEraseResultsAtCancel) {
                    mArray.clear();
                } else if (mArray.size() == 0) {
                    addNoDataInfo(mArray);
                    mSearchAdapter.notifyDataSetChanged();
                    mListView.setVisibility(View.VISIBLE);
                }
                if (mEraseProgressAtCancel) {
                    mView.findViewById(R.id.progressRescan).setVisibility(View.GONE);
                }
                mBrowseInstanceId = mInstanceId;
            }
        }

        /**
         * The flags are stored before cancel(true), so that onCancelled sees them.
         */
        public void cancelSearch(final boolean eraseResults, final boolean eraseProgress) {
            mEraseResultsAtCancel = eraseResults;
            mEraseProgressAtCancel = eraseProgress;
            cancel(true);
        }

        private boolean isNecessaryRefresh() {
            // Only a task created after the last applied one may update the list or the progress
            // view.
            return (mInstanceId > mBrowseInstanceId);
        }
    }

    /**
     * finish searchFragment.
     */
    public void finishSearchFragment() {
        // Places 0, 1 and 2 hide the search first; then the search view is closed, the previous
        // state restored, and the back stack popped.
        if ((mSearchPlace == 0)
         || (1 == mSearchPlace)
         || (2 == mSearchPlace)) {
            mActivity.setSearchVisibility(false);
        }
        mActivity.closeSearchView(3);
        finish();
        // The pop is skipped when the fragment manager is unavailable.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.popBackStack();
        }
    }

    @Override
    public void clearScrollPosition() {
        mScrollPosition.clearScrollPosition();
    }

    /**
     * finish Fragment.
     */
    private void finish() {
        // In PlaybackActivity, the whole activity finishes when no playback was started and the
        // sound state is 102, or when offline mode is on. In that case the previous fragment and
        // option menus are not restored.
        if (mActivity instanceof PlaybackActivity) {
            if ((!mIsStartPlay && ((CommonSoundInfo.getInstance()).getState() == 102))
                    || CommonPreference.getInstance().isOfflineMode(mContext)) {
                mActivity.finish();
                return;
            }
        }

        // Restores the fragment and option menus saved in onInitialCreateView.
        mActivity.setCurrentFragment(mFromFragment);
        if ((mActivity instanceof FullBrowserActivity) || (mActivity instanceof PlaybackActivity)) {
            mActivity.setOptionMenuId(mBeforeOptionMenuId);
            mActivity.setOptionMenuRadioId(mBeforeOptionMenuRadioId);
        }
        if (mActivity instanceof FullBrowserActivity) {
            ((FullBrowserActivity) mActivity).setFilterVisibility(View.VISIBLE);
        }
        // Changed station ids are passed back only when at least one rating was read again.
        if ((mFromFragment != null) && (mStationIdArray.size() > 0)) {
            mFromFragment.updateFavoriteFromStationSearch(mStationIdArray);
        }
        // For tunein in a LauncherActivity, the launcher's tunein search is also cleared.
        if (mServiceName.equals("tunein")) {
            if (mActivity instanceof LauncherActivity) {
                LauncherActivity launcherActivity = (LauncherActivity) mActivity;
                launcherActivity.clearTuneInSearch();
            }
        }
    }

    /**
     * return flag, if the Fragment started up.
     * @return true : StationSearchFragment started up
     */
    public boolean isBootFinished() {
        return mIsBootFinished;
    }
}
