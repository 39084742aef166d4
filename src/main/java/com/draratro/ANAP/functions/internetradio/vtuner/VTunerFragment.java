/*
 * Shows vTuner internet radio entries in a list in one of three modes chosen by mSelectionMethod:
 * remote browse or search, history, and favorites. Browse pages come from CommonControl 100 at a
 * time, while history and favorites come from the local RadioDao tables, and history drills down
 * from a root layer through a grouping layer to stations. onResume either reuses data that is
 * already loaded (for plain browse, restored from VTunerDataCache by path) and starts
 * UpdateFavoriteTask, or starts ShowBrowseTask, which chains page loads until the total is reached
 * and then starts the same favorite refresh. Clicks push a child VTunerFragment for directories,
 * or record the playback fields that startPlayback forwards, and hand over to CommonStartPlay.
 * mArray is the shared list behind the adapter, and the tasks and the dialog-dismiss listener all
 * change it in place.
 */
package com.draratro.ANAP.functions.internetradio.vtuner;

import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.internetradio.DownloadTask;
import com.draratro.ANAP.functions.internetradio.InternetRadioBrowseFragment;
import com.draratro.ANAP.functions.internetradio.LogoCache;
import com.draratro.ANAP.functions.internetradio.RadioComparator;
import com.draratro.ANAP.functions.internetradio.RadioContextDialogFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.dao.RadioDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonScrollPosition;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.CommonStartPlay;
import jp.co.draratro.lfx.anap.entity.ListRadioInfo;
import jp.co.draratro.lfx.anap.entity.PlayingAudioInfo;

public class VTunerFragment extends InternetRadioBrowseFragment {

    /**
     * Set to 1 when a station is clicked while mOnPlayback is true, and 0 otherwise; startPlayback
     * passes it to Common.startRadioPlay.
     */
    private int mPlayKind;

    /**
     * Holds "station", "stationHistory" or "stationFavorite". It is assigned only in the
     * mOnPlayback branches of onItemClick, so otherwise it keeps its last value.
     */
    private String mPlaybackTypeForWebApi;
    /**
     * Set to 7, 8 or 9 for a station clicked in browse, history or favorite mode, and only when
     * not on playback.
     */
    private int mPlaybackType;
    private String mStationId;

    private CommonFragmentActivity mActivity = null;
    private Context mContext;
    private VTunerAdapter mAdapter;

    /**
     * The same list instance backs VTunerAdapter. Every change made here only becomes visible
     * after notifyChanged.
     */
    ArrayList<ListRadioInfo> mArray = new ArrayList<ListRadioInfo>();

    private String mScope = "";
    private String mSearchWord = "";
    private int mSelectionMethod = -1; // 0: browse/search 1: history, 2: favorite
    /**
     * In history mode this picks the grouping: 0 uses the genre table, 1 the location table, 2 the
     * bandwidth detail. In browse mode onItemClick passes the clicked row position here instead.
     */
    private int mLayerMethod = -1;
    private int mLayer = 0; // 0: actual content, 1: root, 2: middle(only using history)
    /**
     * For browse this is the remote path; ShowBrowseTask turns an empty path into File.separator.
     * A null path on playback makes the list load from the local DB and reports the playback type
     * as "stationHistory".
     */
    private String mPath = "";

    private ShowBrowseTask mTask;

    /**
     * Set once ShowBrowseTask enters doInBackground. Until then UpdateFavoriteTask cancels itself
     * in onPreExecute.
     */
    private boolean mTaskExecuted = false;

    private String mObjectId = "";
    /**
     * Taken from the first loaded row. Zero means not yet known, and onResume also treats zero as
     * nothing loaded.
     */
    private int mTotalCount = 0;
    /**
     * Start index for the next remote page, advanced by 100 per page. With a total of 250, pages
     * start at 0, 100 and 200, leaving 300, which stops the chain because 300 is not below 250.
     */
    private int mStIdx = 0;

    /**
     * Row position of the last long press. DismissListener uses it to find the row after the
     * context dialog closes.
     */
    private int mLongClickPosition = -1;

    private boolean mFromMiniPlayer = false;

    private final String SERVICE_NAME = "vTuner";


	//for change favoritestation
    private UpdateFavoriteTask mFavoriteTask;

    /**
     * Shared singleton keyed by mPath. It keeps list, total and next index between fragment
     * instances for plain browse only.
     */
    private VTunerDataCache mDataCache = VTunerDataCache.getInstance();
    /**
     * Saved in onPause and before each page refresh, and reapplied after every ShowBrowseTask
     * result so the list keeps its place.
     */
    private CommonScrollPosition mScrollPosition = new CommonScrollPosition();


    /**
     * Constructor for browse top
     */
    public VTunerFragment() {
        // All navigation fields keep their defaults: selection method -1, layer 0, empty path.
        super();
    }

    /**
     * Constructor for browse
     */
    public VTunerFragment(String breadCrumb, String title, int selectionMethod, int layerMethod, int layer, String path, String objectId) {
        // Passes false for onPlayback, so a child created here opens in the normal browse
        // container.
        super(breadCrumb, title, false);
        mSelectionMethod = selectionMethod;
        mLayerMethod = layerMethod;
        mLayer = layer;
        mPath = path;
        mObjectId = objectId;
    }

    /**
     * Constructor for play
     */
    public VTunerFragment(String breadCrumb, String title, int selectionMethod, int layerMethod, int layer, String path, String objectId,
    		boolean onPlayback, boolean startPoint) {
        // Same fields as the browse constructor, plus the playback and start-point flags passed to
        // the base class.
        super(breadCrumb, title, onPlayback, startPoint);
        mSelectionMethod = selectionMethod;
        mLayerMethod = layerMethod;
        mLayer = layer;
        mPath = path;
        mObjectId = objectId;
    }

    /**
     * Constructor for play
     */
    public VTunerFragment(String breadCrumb, String title, int selectionMethod, boolean onPlayback, String path, boolean startPoint, boolean fromMiniPlayer, String objectId,int layerMethod, String searchWord) {
        // mLayer stays 0, so this instance always shows the content layer. mFromMiniPlayer makes
        // ShowBrowseTask refresh the local radio DB before reading it.
        super(breadCrumb, title, onPlayback, startPoint);
        mSelectionMethod = selectionMethod;
        mPath = path;
        mFromMiniPlayer = fromMiniPlayer;
        mObjectId = objectId;
        mLayerMethod = layerMethod;
        mSearchWord = searchWord;
    }

    /**
     * Constructor for search
     */
    public VTunerFragment(String breadCrumb, String title, boolean onPlayback, String scope, String path, boolean startPoint, String objectId, String searchWord) {
        // Forces browse/search mode 0. A non-empty mSearchWord then sends ShowBrowseTask down the
        // search call, using mScope.
        super(breadCrumb, title, onPlayback, startPoint);
        mSelectionMethod = 0;
        mScope = scope;
        mPath = path;
        mSearchWord = searchWord;
    }

    @Override
    protected int getLayoutId() {
        // Every mode shares the same internet radio service layout.
        return R.layout.internet_radio_service_fragment;
    }

    /**
     * Initialize the views
     */
    protected void initView(View v) {
    	// The adapter is built on mArray itself rather than a copy, so the tasks fill the list by
    	// mutating mArray.
    	super.initView(v);
        mActivity = (CommonFragmentActivity)getActivity();
        mContext = getActivity();
        mAdapter = new VTunerAdapter(mContext, 0, mArray);
        getListView().setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Each child's breadcrumb is the current breadcrumb plus this fragment's title, so the
        // trail grows one level per push.
        String breadCrumb = mBreadCrumb + " / " + mTitle;

        ListRadioInfo con = mArray.get(position);
        boolean isPlayable = con.getIsPlayable();
        // In browse mode a directory row opens a child at layer 0. The clicked position becomes
        // its layer method, and the row's station id becomes its object id.
        if(0 == mSelectionMethod) {
            String type = con.getType();

            if("directory".equals(type)) {
                // While on playback, the child is placed in the playback container instead of the
                // default one.
                if (mOnPlayback) {
                    showNextFragment(new VTunerFragment(breadCrumb, con.getTitle(), mSelectionMethod, position, 0,
                                con.getPath(), con.getStationId(), true, false), R.id.internetradio_play_fragment);
                } else {
                    showNextFragment(new VTunerFragment(breadCrumb, con.getTitle(), mSelectionMethod, position, 0,
                                con.getPath(), con.getStationId()));
                }
            } else if("station".equals(type)) {
                // Rows that cannot be played are ignored here. The adapter also disables them
                // through isEnabled.
                if(isPlayable) {
                    if(mOnPlayback){
                        mPlayKind = 1;
                        mPlaybackTypeForWebApi = "station";
                        // A null path means the rows came from the local DB branch of
                        // ShowBrowseTask, so playback is reported as history.
                        if(mPath == null) {
                        	mPlaybackTypeForWebApi = "stationHistory";
                        }

                    mStationId = con.getStationId();
                    } else{
                        mPlayKind = 0;
                        mPlaybackType = 7;

                        mStationId = con.getStationId();
                    }

                // The playback fields above must be set before this call, because startPlayback
                // reads them from the fragment rather than from the row.
                CommonStartPlay  commonStartPlay = new CommonStartPlay(mContext, mActivity, this, position, getFragmentManager());
                commonStartPlay.startPlay();
                    }
                }
        } else if(1 == mSelectionMethod) {
             // The root history layer maps the row title, by matching string resources, to layer
             // method 0, 1 or 2. Any other title returns without navigating. The child opens at
             // layer 2 with the row id as its object id.
             if(mLayer == 1) {
                 //from root(history)
                 String title = con.getTitle();
                 int layoutMethod;
                 if(getString(R.string.MBAPID_VTUNERHSTR_LIST2).equals(title)) {
                     layoutMethod = 0;
                 } else if(getString(R.string.MBAPID_VTUNERHSTR_LIST3).equals(title)) {
                     layoutMethod = 1;
                 } else if(getString(R.string.MBAPID_VTUNERHSTR_LIST4).equals(title)) {
                     layoutMethod = 2;
                 } else {
                     return;
                 }
                 String objectId = String.valueOf(con.getId());
                 showNextFragment(new VTunerFragment(breadCrumb, con.getTitle(), mSelectionMethod, layoutMethod, 2,con.getPath(), objectId));
             }else if(mLayer == 2) {
                 String objectId = String.valueOf(con.getId());
                 showNextFragment(new VTunerFragment(breadCrumb, con.getTitle(), mSelectionMethod, mLayerMethod, 0, con.getPath(), objectId));
             }else if(mLayer == 0) {
                // Only the station layer of history can start playback. Layers 1 and 2 just
                // navigate.
                if(isPlayable) {
                        if(mOnPlayback){
                            mPlayKind = 1;
                            mPlaybackTypeForWebApi = "stationHistory";
                        mStationId = con.getStationId();
                        } else{
                        mPlayKind = 0;
                        mPlaybackType = 8;
                    	mStationId = con.getStationId();
                	}
                new CommonStartPlay(mContext, mActivity, this, position, getFragmentManager()).startPlay();

                }
             }
        } else if(2 == mSelectionMethod) {
            // Favorites have no directory layers, so any playable row starts playback directly.
            if(isPlayable) {
                if(mOnPlayback){
                    mPlayKind = 1;
                    mPlaybackTypeForWebApi = "stationFavorite";
                mStationId = con.getStationId();
                } else{
                mPlayKind = 0;
                mPlaybackType = 9;
                mStationId = con.getStationId();
            }
            new CommonStartPlay(mContext, mActivity, this, position, getFragmentManager()).startPlay();
            }
         }
    }

    /**
     * Forwards the fields recorded by the last onItemClick together with this fragment's
     * navigation context. The only per-row value used is mStationId.
     */
    public void startPlayback(int position) {
        Common.startRadioPlay(mContext, mActivity, mPlayKind, new String(SERVICE_NAME), mStationId, mPlaybackType,
                                mPlaybackTypeForWebApi, mTitle, mPath, mScope, mSearchWord, mBreadCrumb, mObjectId, mLayerMethod);

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

        // The long-press menu is offered only when not in offline mode. The method returns true in
        // every case, consuming the press even when no dialog is shown.
        if(!CommonPreference.getInstance().isOfflineMode(mContext)){
            TextView textView = (TextView)view.findViewById(R.id.item_internet_radio_name);
            if(null != textView) {
                ListRadioInfo con = mArray.get(position);
                String type = con.getType();


                if("station".equals(type)){
                    boolean isPlayable = con.getIsPlayable();
                    if(isPlayable) {
                        String playbackType = "";
                        // Picks the playback type the same way onItemClick does: browse reports
                        // "station", or "stationHistory" for a null path, and the other modes
                        // report their own fixed type.
                        if(mSelectionMethod == 0) {
                            playbackType = "station";
                            if(mPath == null) {
                                playbackType = "stationHistory";
                            }
                        } else if(mSelectionMethod == 1) {
                            playbackType = "stationHistory";
                        } else if(mSelectionMethod == 2) {
                            playbackType = "stationFavorite";
                        }

                        int favoriteType = con.getRatingType();
                        String stationId = con.getStationId();
                        String title = textView.getText().toString();

                        // The dialog title is read from the row's visible TextView.
                        // DismissListener applies the rating change once the dialog closes.
                        RadioContextDialogFragment dialog = new RadioContextDialogFragment(title,stationId, favoriteType, playbackType, con.getIsPlayable(),SERVICE_NAME, new DismissListener());

                        dialog.show(getFragmentManager(), RadioContextDialogFragment.class.getSimpleName());
                        // Recorded so that DismissListener can find this row when the dialog
                        // closes.
                        mLongClickPosition = position;
                     }
                  }
            }
        }
        return true;
    }

    /**
     * When the application is restored etc, re-acquire data and view.
     */
    @Override
    public void onResume() {
        super.onResume();

        // For plain browse, not search, the cached page replaces mArray, but only when the cached
        // total and next index are both non-zero, meaning at least one page had loaded.
        if(0 == mSelectionMethod &&
                mSearchWord != null && mSearchWord.isEmpty()){
            VTunerData tempData = mDataCache.getData(mPath);
            if(tempData != null && tempData.getArray() != null && tempData.getTotalCount() != 0 && tempData.getIndex() != 0) {
                mArray.clear();
                mArray.addAll(tempData.getArray());
                mTotalCount = tempData.getTotalCount();
                mStIdx = tempData.getIndex();
            }
        }


        // Reads as (browse with all pages loaded) OR (history or favorites with rows present).
        // With a total of 250 and a next index of 300 no reload happens; only favorite markers are
        // refreshed from the pending changed-station list.
        if (0 == mSelectionMethod &&
                mTotalCount > 0 && mTotalCount <= mStIdx
                || (1 == mSelectionMethod || 2 == mSelectionMethod) && mArray.size() > 0) {
            stopTask(mFavoriteTask);
            mFavoriteTask = new UpdateFavoriteTask(Common.getInstance().getChangeFavoriteStationIdArray());
            mFavoriteTask.execute();

            getProgressBar().setVisibility(View.GONE);


        } else {
            if(0 == mArray.size()) {
                // Since this time may take time to display blank progress is displayed  in order not to display misleading screen.
                getListView().setVisibility(View.GONE);

            }
            // Resumes paging at mStIdx, so a browse that was paused halfway continues from the
            // next page rather than from the start.
            stopTask(mTask);
            mTask = new ShowBrowseTask();
            mTask.execute(mStIdx);
        }

        notifyChanged();
    }

    @Override
    public void onPause() {
        // Cancels both tasks so they do not update views after pause, and drops the references so
        // onResume creates fresh ones.
        super.onPause();
        stopTask(mTask);
        mTask = null;
        stopTask(mFavoriteTask);
        mFavoriteTask = null;
        mScrollPosition.setScrollPosition(getListView());

        // Search results are never cached. Browse state is stored under the current path for the
        // next instance opened on that path.
        if(0 == mSelectionMethod &&
                mSearchWord != null && mSearchWord.isEmpty()) {
            VTunerData tempData = new VTunerData(mArray, mTotalCount, mStIdx);
            mDataCache.setData(mPath, tempData);
        }
    }

    @Override
    public void notifyChanged() {
        // The adapter is created only in initView, so calls made before then are skipped.
        if(null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
    }


    // Update State of StationID
    public void updateFavoriteStateAtRating(int ratingType) {
        // Uses the station that is playing now, not a list row. The rating is passed directly, so
        // updateFavorite does not read it from the DB.
        PlayingAudioInfo info = CommonSoundInfo.getInstance().getAudioInfo();
        String stationId = info.getStationId();
        stopTask(mFavoriteTask);
        mFavoriteTask = new UpdateFavoriteTask(stationId, ratingType);
        mFavoriteTask.execute();


    }

    // clear scroll position
    @Override
    public void clearScrollPosition(){
        mScrollPosition.clearScrollPosition();
    }

    //Update FavoriteStateFromStationSearch
	@Override
	public void updateFavoriteFromStationSearch(ArrayList<String> stationIdArray) {
		// Skipped on smartphones and before the adapter exists. Each call restarts the favorite
		// task with the given ids.
		if(null != stationIdArray && null != mAdapter
				&& !(Common.isSmartPhone(mContext))){
			stopTask(mFavoriteTask);
			mFavoriteTask = new UpdateFavoriteTask(stationIdArray);
			mFavoriteTask.execute();
		}
	}

    /** Abort Task */
    private void stopTask(AsyncTask<?, ?, ?> task) {
        // Only a RUNNING task is cancelled. A PENDING or FINISHED task is left as it is.
        if(null != task && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
    }


    /**
     * Loads one batch of rows off the main thread and merges it into mArray. In browse mode it
     * schedules the next page itself.
     */
    private class ShowBrowseTask extends AsyncTask<Integer, Void, ArrayList<ListRadioInfo>> {
        /**
         * Result code of the remote CommonControl call. It stays 0 for every local DB branch, so
         * those never show the error messages.
         */
        int ret = 0;


        @Override
        protected ArrayList<ListRadioInfo> doInBackground(Integer... idx) {
            mTaskExecuted = true;

            ArrayList<ListRadioInfo> arrayTemp = new ArrayList<ListRadioInfo>();
            RadioDao radioDao = RadioDao.getInstance(mContext);

            if(0 == mSelectionMethod) {

                // An empty path is turned into File.separator before the remote call. A null path
                // is kept, because it selects the local DB branch below.
                if(mPath != null && mPath.isEmpty()) {
                    mPath = File.separator;
                }
                // Search pages use mStIdx, while plain browse uses the index passed to execute.
                // onResume and the chaining code both pass mStIdx.
                if(mSearchWord != null && !mSearchWord.isEmpty()) {
                    //search
                    ret = CommonControl.getContentList(mContext, arrayTemp, SERVICE_NAME, mPath, mStIdx, mSearchWord, mScope);
                } else if(mOnPlayback && mPath == null) {

                    // When opened from the mini player, the local radio DB is refreshed before it
                    // is read.
                    if(mFromMiniPlayer) {
                        CommonControl.updateLocalRadioDatabase(mContext, mActivity.getHandler());
                    }
                    radioDao.selectBrowse(arrayTemp, "", mSelectionMethod);

                } else if(idx != null && idx.length > 0) {
                    //browse
                    ret = CommonControl.getContentList(mContext, arrayTemp, SERVICE_NAME, mPath, idx[0]);
                }

            } else if(1 == mSelectionMethod) {
                // The root layer builds one synthetic directory row for each matching title, in
                // the order of the history titles array resource. Every row gets the same total
                // from getHistoryOrFavoriteCount(false). Titles that match none of the three
                // strings are skipped.
                if(mLayer == 1) {
                    //root
                    int totalcount = radioDao.getHistoryOrFavoriteCount(false);
                    String[] typeArray =  mContext.getResources().getStringArray(R.array.internet_radio_vtuner_history_titles);

                    if(typeArray != null){
                        int arraySize = typeArray.length;

                        for( int i = 0; i < arraySize;i++){
                            String title = typeArray[i];
                            if( getString(R.string.MBAPID_VTUNERHSTR_LIST2).equals(title)) {
                                ListRadioInfo HistoryData1 = new ListRadioInfo();
                                HistoryData1.setTitle(getString(R.string.MBAPID_VTUNERHSTR_LIST2));
                                HistoryData1.setCountText(mContext, totalcount);
                                HistoryData1.setTotalCount(totalcount);
                                HistoryData1.setType("directory");
                                arrayTemp.add(HistoryData1);
                            } else if(getString(R.string.MBAPID_VTUNERHSTR_LIST3).equals(title)) {
                                ListRadioInfo HistoryData2 = new ListRadioInfo();
                                HistoryData2.setTitle(getString(R.string.MBAPID_VTUNERHSTR_LIST3));
                                HistoryData2.setCountText(mContext, totalcount);
                                HistoryData2.setTotalCount(totalcount);
                                HistoryData2.setType("directory");
                                arrayTemp.add(HistoryData2);
                            } else if( getString(R.string.MBAPID_VTUNERHSTR_LIST4).equals(title)) {
                                ListRadioInfo HistoryData3 = new ListRadioInfo();
                                HistoryData3.setTitle(getString(R.string.MBAPID_VTUNERHSTR_LIST4));
                                HistoryData3.setCountText(mContext, totalcount);
                                HistoryData3.setTotalCount(totalcount);
                                HistoryData3.setType("directory");
                                arrayTemp.add(HistoryData3);
                            }
                        }
                    }

                } else if(mLayer == 2) {
                    //middle
                    if(mLayerMethod == 0) {
                        // Genre grouping rows.
                        radioDao.selectHistoryDetail(mContext, arrayTemp, CommonDao.INTERNETRADIO_GENRE_TBL_S, CommonDao.GENRE_FLD_S);


                    } else if(mLayerMethod == 1) {
                        // Location grouping rows.
                        radioDao.selectHistoryDetail(mContext, arrayTemp, CommonDao.INTERNETRADIO_LOCATION_TBL_S, CommonDao.LOCATION_FLD_S);


                    } else if(mLayerMethod == 2) {
                        // Bandwidth grouping rows come from a dedicated DAO query.
                        radioDao.selectBandwidthDetail(mContext, arrayTemp);


                    }

                } else if(mLayer == 0){
                    //content
                    String where = "";

                    // An empty object id leaves the WHERE clause empty, so every history station
                    // is listed. Otherwise the rows are filtered on the column of the chosen
                    // grouping.
                    if(mLayerMethod == 0){
                        if(mObjectId != null && !mObjectId.isEmpty()) {
                            where = " WHERE " + CommonDao.GENRE_FLD_S + " = " + mObjectId;
                        }
                    } else if(mLayerMethod == 1){
                        if(mObjectId != null && !mObjectId.isEmpty()) {
                            where = " WHERE " + CommonDao.LOCATION_FLD_S + " = " + mObjectId;
                        }
                    } else if(mLayerMethod == 2) {
                        if(mObjectId != null && !mObjectId.isEmpty()) {
                            where = " WHERE " + CommonDao.BANDWIDTH_FLD_S + " = " + mObjectId;
                        }
                    }


                    if(mFromMiniPlayer) {
                        CommonControl.updateLocalRadioDatabase(mContext, mActivity.getHandler());
                    }
                    radioDao.selectBrowse(arrayTemp, where, mSelectionMethod);



                }
            } else if(2 == mSelectionMethod && 0 == mLayer) {
                // Favorites load only at layer 0, with a filter on rating value 1.
                if(mFromMiniPlayer) {
                    CommonControl.updateLocalRadioDatabase(mContext, mActivity.getHandler());
                }
                String favoriteWhere = " WHERE " + CommonDao.RATINGVALUE_FLD_S + " = 1 ";
                radioDao.selectBrowse(arrayTemp, favoriteWhere, mSelectionMethod);
            }

            return arrayTemp;
        }

        @Override
        protected void onPostExecute(ArrayList<ListRadioInfo> arrayTemp) {
            // Each error code shows its message, hides the progress bar and leaves mArray and
            // mStIdx unchanged.
            if(ret == -100) {
                // Internal error
                ToastUtil.showToast(mContext, R.string.MBAPID_UNEXPECTEDERR_MSG, Toast.LENGTH_SHORT);
                getProgressBar().setVisibility(View.GONE);
                return;
            }

            if(ret == 1 || ret == 2) {
                // Network error
                ToastUtil.showToast(mContext, R.string.MBAPID_NETWORKERR_MSG, Toast.LENGTH_SHORT);
                getProgressBar().setVisibility(View.GONE);
                return;
            }



            // Each of these three codes shows a message dialog with its own text and button
            // resources, then stops without touching the list.
            if(ret == 41034) {
                Common.showMessageDialog(mContext, R.string.MBAPID_UPDATEFORSRVERR_MSG,R.string.MBAPID_UPDATEFORSRVERR_BTN, null);
                getProgressBar().setVisibility(View.GONE);
                return;
            }
            else if(ret == 41032) {
                Common.showMessageDialog(mContext, R.string.MBAPID_SERVICENGERR_MSG,R.string.MBAPID_EDITPLAYLIST_BTN2_2, null);
                getProgressBar().setVisibility(View.GONE);
                return;
            }
            else if(ret == 41033) {
                Common.showMessageDialog(mContext, R.string.MBAPID_SRVCOMSOONERR_MSG,R.string.MBAPID_EDITPLAYLIST_BTN2_2, null);
                getProgressBar().setVisibility(View.GONE);
                return;
            }


            // The first page replaces the list and later pages are appended. The index advances by
            // 100 whatever the batch size, and the merged list is re-sorted by index.
            if(0 == mStIdx) {
                mArray.clear();
            }
            mStIdx += 100;
            mArray.addAll(arrayTemp);
            Collections.sort(mArray, new RadioComparator.ComparatorIndex());
            // Once the total is known (a later page), the current scroll is captured before the
            // refresh so the restore below keeps the user's place.
            if(mTotalCount > 0) {
                mScrollPosition.setScrollPosition(getListView());
            }
            notifyChanged();

            if(0 < mArray.size()) {
                getListView().setVisibility(View.VISIBLE);
            }

            // Reapplies either the position just captured or the one saved in onPause.
            int[] position = mScrollPosition.getScrollPosition();
            getListView().setSelectionFromTop(position[0], position[1]);

            //next
            if(0 == mSelectionMethod) {
                // The service reports the total on each row, so the first row sets it once, after
                // the first page.
                if(0 == mTotalCount && mArray.size() > 0) {
                    ListRadioInfo con = mArray.get(0);
                    mTotalCount = con.getTotalCount();
                }

                // Chains the next page while rows remain. After the last page the favorite markers
                // are refreshed and the progress bar is hidden.
                if(mStIdx < mTotalCount) {
                    mTask = null;

                    mTask = new ShowBrowseTask();
                    mTask.execute(mStIdx);
                } else {

                    stopTask(mFavoriteTask);

                    mFavoriteTask = new UpdateFavoriteTask(Common.getInstance().getChangeFavoriteStationIdArray());
                    mFavoriteTask.execute();


                    getProgressBar().setVisibility(View.GONE);
                }
            } else {
                // History and favorites load in one pass, so there is nothing to chain.
                getProgressBar().setVisibility(View.GONE);

            }
        }

    }



    /**
     * Finds the rating changes for a set of station ids in the background. Rows to add and remove
     * are collected in addArray and delArray, and mArray is resized only in onPostExecute.
     */
    private class UpdateFavoriteTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<String> idsArray = new ArrayList<String>();
        /**
         * -2 means the rating of each station is looked up in the DB rather than given by the
         * caller.
         */
        private int favoriteType = -2;

        private ArrayList<ListRadioInfo> addArray = new ArrayList<ListRadioInfo>();
        private ArrayList<ListRadioInfo> delArray = new ArrayList<ListRadioInfo>();



        public UpdateFavoriteTask(String stationId, int type) {

            // A null station id gives an empty id list, so the background loop does nothing.
            idsArray.clear();
            if(null != stationId) {
                idsArray.add(stationId);
            }
            favoriteType = type;
        }

        //This time for StationSearch
        public UpdateFavoriteTask(ArrayList<String> array) {
            // Starts from the pending list of changed station ids. The type stays -2, so each
            // rating is read from the DB.
            idsArray.clear();
            if(null != array) {
                idsArray.addAll(array);
            }
            favoriteType = -2;
        }


        @Override
        protected void onPreExecute() {

            // Cancels itself when a browse load is running and an explicit rating was given, or
            // when no browse load has run yet. Because it is cancelled, AsyncTask calls
            // onCancelled instead of onPostExecute.
            if(null != mTask && mTask.getStatus() == AsyncTask.Status.RUNNING && -2 != favoriteType) {
                cancel(true);
            } else if(!mTaskExecuted) {
                cancel(true);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Each id is handled on its own. Rating changes to rows already in the list are
            // applied to them during the loop.
            int size = idsArray.size();
            for(int i = 0; i < size; i++) {
                String stationId = idsArray.get(i);
                updateFavorite(stationId,favoriteType);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Removals are applied before additions. Additions trigger a sort by name, unlike the
            // index ordering ShowBrowseTask uses.
            if(delArray.size()>0){
                mArray.removeAll(delArray);
            }
            if(addArray.size()>0){
                mArray.addAll(addArray);
                Collections.sort(mArray, new RadioComparator.ComparatorName());
            }


            notifyChanged();

            if(0 < mArray.size()) {
                getListView().setVisibility(View.VISIBLE);
            }
            getProgressBar().setVisibility(View.GONE);
        }

        /**
         * Finds the first row whose station id matches. A null id matches no row.
         */
        private void updateFavorite(String stationId,int updateType) {

            ListRadioInfo favoriteData = null;
            int size = mArray.size();
            for(int i = 0; i < size; i++) {
                ListRadioInfo con = mArray.get(i);
                if(stationId != null && stationId.equals(con.getStationId())) {
                    favoriteData = con;
                    break;
                }
            }

            RadioDao dao = RadioDao.getInstance(mContext);
            // -2 is replaced by the stored rating for the station.
            if(-2 == updateType) {
                updateType = dao.getRatingType(stationId);

            }

            // For a station not in the list: in favorites mode with rating 1, that single favorite
            // row is fetched, with the station id escaped as an SQL literal. It is queued for
            // adding only if exactly one row comes back.
            if(null == favoriteData) {
                if(2 == mSelectionMethod && 1 == updateType) {
                    ArrayList<ListRadioInfo> arrayTemp = new ArrayList<ListRadioInfo>();
                    RadioDao radioDao = RadioDao.getInstance(mContext);
                    String favoriteWhere = " WHERE " + CommonDao.RATINGVALUE_FLD_S + " = 1 "+ " AND " + CommonDao.STATCION_FLD_S + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(stationId));
                    radioDao.selectBrowse(arrayTemp, favoriteWhere, mSelectionMethod);
                    if(arrayTemp.size()==1){
                        addArray.add(arrayTemp.get(0));
                    }
                }
            }

            else{
                // For a station in the list: in favorites mode a rating of 0 queues the row for
                // removal; otherwise its rating is updated in place.
                if(2 == mSelectionMethod && 0 == updateType) {
                    delArray.add(favoriteData);
                }else{
                    favoriteData.setRatingType(updateType);
                }
            }

        }

    }

    /**
     * Binds each ListRadioInfo row to one of two item layouts according to its type, and caches
     * the child views in a LayerHolder tag.
     */
    private class VTunerAdapter extends ArrayAdapter<ListRadioInfo> {

        private LayoutInflater mInflater;

        public VTunerAdapter(Context context, int resId, List<ListRadioInfo> list) {
            super(context, resId, list);

            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Counts mArray directly, so the size always reflects the fragment's list even between
            // notifications.
            return mArray.size();
        }

        @Override
        public boolean isEnabled(int position) {
            // Only station rows that cannot be played are disabled. Directories, messages and rows
            // with a null type stay clickable.
            ListRadioInfo con = mArray.get(position);
            boolean isEnabled = false;

            if(null != con.getType() && "station".equals(con.getType())) {
                if(con.getIsPlayable()) {
                    isEnabled = true;
                } else {
                    isEnabled = false;
                }
            } else {
                isEnabled = true;
            }
            return isEnabled;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// Without an attached activity, getString and getResources cannot be used, so a bare
        	// row is returned without binding.
        	if(null == getActivity()) {
        		if( null == convertView){
                    convertView = mInflater.inflate(R.layout.item_internet_radio_service, null);
        		}
        	} else {
        		LayerHolder layerHolder = new LayerHolder();
            	ListRadioInfo con = mArray.get(position);
                String type = con.getType();

                // A view is re-inflated when there is none, or when the recycled view's id differs
                // from the layout resource id for that type. Directories get title and count,
                // stations get the full set of fields, and messages get a title only.
                if(null == convertView && "directory".equals(type) ||
                    null != convertView && "directory".equals(type) && R.layout.item_internet_radio_service != convertView.getId()) {
                    convertView = mInflater.inflate(R.layout.item_internet_radio_service, null);
                    layerHolder.title = (TextView)convertView.findViewById(R.id.item_internet_radio_name);
                    layerHolder.count = (TextView)convertView.findViewById(R.id.item_internet_radio_count);
                    convertView.setTag(layerHolder);
                } else if(null == convertView && "station".equals(type) ||
                        null != convertView && "station".equals(type) && R.layout.item_internet_radio_browse != convertView.getId()) {
                    convertView = mInflater.inflate(R.layout.item_internet_radio_browse, null);
                    layerHolder.title = (TextView)convertView.findViewById(R.id.item_internet_radio_name);
                    layerHolder.description = (TextView)convertView.findViewById(R.id.item_internet_radio_description);
                    layerHolder.playIcon = (TextView)convertView.findViewById(R.id.item_internet_radio_play_icon);
                    layerHolder.favoriteIcon = (ImageView)convertView.findViewById(R.id.item_internet_radio_favorite_icon);
                    layerHolder.bandWidth = (TextView)convertView.findViewById(R.id.item_internet_radio_band_width);
                    layerHolder.mimeType = (TextView)convertView.findViewById(R.id.item_internet_radio_mime_type);
                    layerHolder.useCount = (TextView)convertView.findViewById(R.id.item_internet_radio_use_count);
                    layerHolder.thumbnail = (ImageView)convertView.findViewById(R.id.item_internet_radio_station_logo);
                    convertView.setTag(layerHolder);
                } else if(null == convertView && "message".equals(type) ||
                    null != convertView && "message".equals(type) && R.layout.item_internet_radio_message != convertView.getId()) {
                    convertView = mInflater.inflate(R.layout.item_internet_radio_service, null);
                    layerHolder.title = (TextView)convertView.findViewById(R.id.item_internet_radio_name);
                    convertView.setTag(layerHolder);
                } else if(null != convertView) {
                    // already exists
                    layerHolder = (LayerHolder)convertView.getTag();
                } else {
                    // Any other type with no view to recycle gets the service layout with a title
                    // only.
                    convertView = mInflater.inflate(R.layout.item_internet_radio_service, null);
                    layerHolder.title = (TextView)convertView.findViewById(R.id.item_internet_radio_name);
                    convertView.setTag(layerHolder);
                }



                // Each field is bound only if the holder has that view, so rows built from the
                // service layout skip the station fields.
                if(null != layerHolder.title) layerHolder.title.setText(con.getTitle());
                if(null != layerHolder.description) {
                    if("station".equals(type) || "download".equals(type)) {
                        // In favorites mode on a non-tablet, descriptions are hidden to save
                        // space.
                        if(2== mSelectionMethod && !Common.isTablet(mContext)){
                            layerHolder.description.setVisibility(View.GONE);
                        }else{
                            String description = con.getDesc();
                            layerHolder.description.setText(description);
                            layerHolder.description.setText(description);
                            layerHolder.description.setVisibility(View.VISIBLE);
                        }
                    } else {
                        layerHolder.description.setVisibility(View.GONE);
                    }
                }
                // Browse rows never show the count text; history root and grouping rows do.
                if(null != layerHolder.count && 0 != mSelectionMethod ) {
                    layerHolder.count.setText(con.getCountText());
                }
                if(null != layerHolder.bandWidth) {
                    // Bandwidth value followed by a unit string resource.
                    String bandWidthStr = con.getBandWidth() + getString(R.string.MBAPID_VTUNERHSTR_LIST5);
                    layerHolder.bandWidth.setText(bandWidthStr);
                }
                if(null != layerHolder.mimeType) {
                    layerHolder.mimeType.setText(con.getFormat());
                }

                if(null != layerHolder.useCount) {
                    // Use counts appear only in favorites. A count of 0 or 1 gets the LIST2
                    // suffix; a count of 3 gets LIST1.
                    if(2==mSelectionMethod){
                        int useCount = con.getUseCount();
                        String useCountStr = "";
                        if(useCount <= 1) {
                            useCountStr = String.valueOf(useCount) + getString(R.string.MBAPID_VTUNERFVSTN_LIST2);

                        } else {
                            useCountStr = String.valueOf(useCount) + getString(R.string.MBAPID_VTUNERFVSTN_LIST1);

                        }
                        layerHolder.useCount.setText(useCountStr);
                        layerHolder.useCount.setVisibility(View.VISIBLE);
                    }else{
                        layerHolder.useCount.setVisibility(View.GONE);
                    }
                }

                if(null != layerHolder.playIcon) {
                    // The play icon shows only when the playing audio is a station-type playback
                    // from this service and its station id matches the row.
                    String stationId = con.getStationId();
                    PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
                    boolean isPlaying = false;
                    String playbackType = audioInfo.getPlaybackType();
                    if("station".equals(playbackType)
                        || "stationHistory".equals(playbackType)
                        || "stationFavorite".equals(playbackType)) {
                        if(SERVICE_NAME.equals(audioInfo.getServiceName())){
                            isPlaying = true;
                        }
                    }
                    if(isPlaying && null != stationId && stationId.equals(audioInfo.getStationId())) {
                        layerHolder.playIcon.setVisibility(View.VISIBLE);
                    } else {
                        layerHolder.playIcon.setVisibility(View.GONE);
                    }
                }

                if(null != layerHolder.favoriteIcon) {
                    int ratingType = con.getRatingType();



                    // Rating -1 shows the unfavorite image and 1 the favorite image. Any other
                    // value clears the image with resource 0.
                    if(ratingType == -1){
                        layerHolder.favoriteIcon.setImageResource(ImgID.BROWSE_TRACK_UNFAVORITE);
                    }
                    else if(ratingType == 1){
                        layerHolder.favoriteIcon.setImageResource(ImgID.BROWSE_TRACK_FAVORITE);
                    }
                    else {
                        layerHolder.favoriteIcon.setImageResource(0);
                    }



                }

                if(null != layerHolder.thumbnail) {
                    Bitmap bmp = null;
                    // Remote browse rows get their logo from LogoCache, or start a DownloadTask
                    // that fills the view. Rows from the local DB decode the logo blob stored with
                    // the row.
                    if(0 == mSelectionMethod && (null != mPath || !mOnPlayback)) {
                        LogoCache cache = LogoCache.getInstance();
                        String serviceName = con.getServiceName();
                        String stationID = con.getStationId(); // station_id
                        bmp = cache.getLogo(serviceName, stationID);
                        if(null == bmp) {

                            // If the executor rejects the download, the thumbnail is left as it
                            // was for this bind.
                            try{
                                    DownloadTask task = new DownloadTask(mContext, layerHolder.thumbnail, con);
                                    task.execute(null);
                            }catch(RejectedExecutionException e) {
                                    // bitmapTaskの領域エラーを握りつぶし。。。
                            }

                        } else {
                            layerHolder.thumbnail.setImageBitmap(bmp);
                        }

                    } else {
                        byte[] byteArray = con.getLogoBlob();
                        if(byteArray != null && byteArray.length != 0) {
                            bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                        }
                    }
                    if(null != bmp) {
                        layerHolder.thumbnail.setImageBitmap(bmp);
                    }
                }

                // Non-playable station titles are dimmed, and playable ones are set back to white,
                // because recycled views keep the colour from their last bind.
                if("station".equals(type) && null != layerHolder.title){
                	boolean isPlayable = con.getIsPlayable();
                	if(!isPlayable){
                		layerHolder.title.setTextColor(getResources().getColor(R.color.white_50));
                	}else{
                		layerHolder.title.setTextColor(getResources().getColor(R.color.white));
                	}
                }
        	}
            return convertView;
        }

        /**
         * Caches the child views of a row. Fields the inflated layout lacks stay null, and getView
         * skips them.
         */
        class LayerHolder {
            TextView title;
            TextView count;
            TextView description;
            TextView playIcon;
            ImageView favoriteIcon;
            TextView bandWidth;
            TextView mimeType;
            ImageView thumbnail;

            TextView useCount;
        }

    }


    /**
     * Rereads the rating of the long-pressed station from the DB after the context dialog closes.
     */
    private class DismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            RadioDao dao = RadioDao.getInstance(mContext);
            // Relies on mLongClickPosition still pointing at the same row as when the dialog
            // opened.
            ListRadioInfo con = mArray.get(mLongClickPosition);
            String stationId = con.getStationId();
            int updateType = dao.getRatingType(stationId);

            // For the favorite view, it is necessary to delete when dismiss dialog.
            if(2==mSelectionMethod && 0 == updateType) {
                // In favorites, a rating of 0 removes the row at once; in other modes only the
                // marker changes.
                mArray.remove(mLongClickPosition);
            }else{
                con.setRatingType(updateType);
            }

            notifyChanged();
        }

    }


}
