/*
 * Shows the unregistered SensMe tracks in a list under a header row that shows the track count and
 * also acts as a "play all" entry. Loading runs on a background SetDataTask that fills a fresh
 * list through CommonBoost. Its UI-thread completion appends that list into mArray, which was
 * passed to the adapter's constructor, then updates the header and restores the saved scroll
 * position. onResume chooses between a full load, a reload and a plain redraw from update flags
 * held in Common. Taps start playback or show a toast for unplayable tracks, and dismissing the
 * long-press dialog refreshes that row's rating.
 */
package com.draratro.ANAP.functions.sensme;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FileTypeItem;
import com.draratro.ANAP.framework.functions.FileTypeListener;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.common.CommonListView;
import com.draratro.ANAP.functions.common.ListAreaAudioAdapter;
import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.ANAP.functions.tracks.TracksContextDialogFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.dao.ListAreaDao;
import jp.co.draratro.lfx.anap.dao.UnplayableDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonBoost;
import jp.co.draratro.lfx.anap.entity.CommonScrollPosition;
import jp.co.draratro.lfx.anap.entity.CommonStartPlay;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;

public class UnregisteredSensMeFragment extends FunctionFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, FileTypeListener {

    private Context mContext;
    private View mView;
    private CommonListView mListView;

    private ListAreaAudioAdapter mAdapter;
    /**
     * Passed to the adapter and sent to playback as the "key_base_type" extra.
     */
    private static final int BASE_TYPE = 0;

    private View mHeaderView;
    private TextView mAllCount;
    /**
     * Adapter index of the last long-pressed row, with the header already subtracted, so
     * DismissListener can look the row up directly; -1 before any long press.
     */
    private int mLongClickPosition = -1;
    private TracksContextDialogFragment mContextDialog;

    /**
     * Set on each initial view creation.
     */
    private CommonFragmentActivity mActivity = null;
    /**
     * At most one load task is kept: load cancels an unfinished one before starting another, and
     * onPause cancels it and drops the reference.
     */
    private SetDataTask mTask = null;
    /**
     * Holds the list position saved before a reload, a pause or the context dialog, and
     * onPostExecute restores it; sort clears it before loading.
     */
    private CommonScrollPosition mScrollPosition = new CommonScrollPosition();
    private ArrayList<ListAreaAudio> mArray;

    @Override
    protected int getLayoutId() {
        return R.layout.common_list_fragment;
    }

    @Override
    protected void onInitialCreateView(View view, Bundle savedInstanceState) {
        super.onInitialCreateView(view, savedInstanceState);
        initView(view);
        mActivity = (CommonFragmentActivity)getActivity();
        mActivity.setCurrentFragment(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // An empty adapter with no running task means nothing has been shown yet, so a full load
        // runs; isRunning ignores a task that is still PENDING.
        if (mAdapter.getCount() <= 0 && isRunning() == false) {
            load();
        } else if (Common.getInstance().isUpdateUnregisteredSensme() == true ||
                Common.getInstance().isUpdateAudio() == true) {
            // getData clears the unregistered flag; the favorite flag is cleared here before
            // reloading so the next resume only redraws.
            reload();
        } else if (Common.getInstance().isFavoriteChanged() == true) {
            Common.getInstance().setFavoriteChanged(false);
            reload();
        } else {
            notifyChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Also sets the DAO cancellation flag so the boost query can stop early; load sets it back
        // to false before it starts a new task.
        if ((mTask != null) && (mTask.getStatus() != AsyncTask.Status.FINISHED)) {
            mTask.cancel(true);
            ListAreaDao.setAudioForBoostCancelled(true);
        }
        mTask = null;
        // Saved so the next completed load can return the list to where the user left it.
        mScrollPosition.setScrollPosition(mListView);
    }

    private boolean isRunning() {

        boolean ret = false;
        if ((mTask != null) && (mTask.getStatus() == AsyncTask.Status.RUNNING)) {
            ret = true;
        }

        return ret;
    }

    @Override
    public void notifyChanged(){
        // The adapter exists only after initView, so calls made before that do nothing.
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }
    private void initView(View view) {
        mContext = getActivity();
        mView = view;
        mListView = (CommonListView)view.findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mArray = new ArrayList<ListAreaAudio>();
        mAdapter = new ListAreaAudioAdapter(
                mContext, null, R.layout.item_track, BASE_TYPE, mArray, -100, true, 0);

        mHeaderView = makeHeaderView();
        mListView.addHeaderView(mHeaderView);
        mListView.setAdapter(mAdapter);

        setTitleBar();
        // When the flag is set, no load starts here; onResume then finds the adapter empty and
        // loads, so only one load begins.
        if (!Common.getInstance().isUpdateUnregisteredSensme()) {
            load();
        }
    }

    /**
     * Runs on the worker thread from doInBackground, filling the passed list and returning the
     * track count. It clears the unregistered-update flag but leaves the audio-update flag set.
     */
    private int getData(ArrayList<ListAreaAudio> array) {
        if (Common.getInstance().isUpdateAudio()) {
            Common.getInstance().initTracksCount(mContext);
        }
        int count = CommonBoost.getInstance().selectUnregisteredTrack(mContext);
        CommonBoost.getInstance().getAreaAudioForUI(array);
        Common.getInstance().setUpdateUnregisteredSensme(false);
        return count;
    }

    protected void setTitleBar() {
        TextView bread = (TextView) mView.findViewById(R.id.breadCrumb);
        bread.setText(R.string.MBAPID_SENSME_TITLE);
        bread.setVisibility(View.VISIBLE);

        ImageView backButton = (ImageView) mView.findViewById(R.id.backButton);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        TextView title = (TextView) mView.findViewById(R.id.title);
        title.setText(R.string.MBAPID_UNREGISTEREDTRACKS_TITLE);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.backButton: {
                onBackPressed();
                break;
            }
        }
    }

    private View makeHeaderView() {

        View headerView = this.getLayoutInflater(null).inflate(R.layout.item_header, null);

        TextView allName = (TextView) headerView.findViewById(R.id.allName);
        allName.setText(getResources().getString(R.string.MBAPID_TRACKS_LIST1));

        mAllCount = (TextView)headerView.findViewById(R.id.allCount);
        return headerView;
    }

    private void setAllCount(int count) {

        // The header text and layout change with the count, so an empty result is shown as a
        // message instead of a zero count.
        TextView name = (TextView)mHeaderView.findViewById(R.id.allName);

        int id = R.string.MBAPID_FAVORITE_LIST1;
        int visible = View.VISIBLE;
        boolean enable = true;
        // A count of 0 shows the no-track string, hides the count area and separator, and disables
        // the list.
        if (count == 0) {
            id = Common.getNoTrackString(mContext);
            visible = View.GONE;
            enable = false;
        }
        name.setText(id);
        mHeaderView.findViewById(R.id.allCountArea).setVisibility(visible);
        mHeaderView.findViewById(R.id.separate).setVisibility(visible);
        mListView.setEnabled(enable);
        mAllCount.setText(String.valueOf(count));
    }

    @Override
    public void startPlayback(int position) {
        // The count is read back from the header text. While a load is in progress load has set it
        // to "", so parsing fails, tracksCount stays -1 and nothing plays.
        int tracksCount = -1;

        try {
            tracksCount = Integer.parseInt(mAllCount.getText().toString());
        } catch (NumberFormatException e) {
            tracksCount = -1;
        }

        if (tracksCount > 0) {

            boolean allPlay = false;
            int playbackId = -1;
            // position 0 is the header row, which plays all tracks
            if (position == 0) {
                allPlay = true;
                // Playing everything stops here when Common reports that every track in mArray is
                // disliked or unplayable.
                if( Common.isAllDislikeOrUnPlayable(mContext, mArray, mActivity.getHandler())){
                    return;
                }
            } else {
                // List positions include the header rows, so with one header, position 3 maps to
                // mArray index 2.
                playbackId = mArray.get(position - mListView.getHeaderViewsCount()).getId();
            }

            Intent intent = new Intent(mContext, PlaybackActivity.class);
            intent.putExtra("key_position", position);
            intent.putExtra("key_playback_type", 17);
            intent.putExtra("key_all_play", allPlay);
            intent.putExtra("key_playback_id", playbackId);
            intent.putExtra("key_base_type", BASE_TYPE);

            // The transition is applied only when the activity reference was stored in
            // onInitialCreateView.
            startActivityForResult(intent, 0);
            if(mActivity != null) Common.overridePendingTransition(mActivity, 1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header, so only track rows are checked; a track whose playable value
        // is 0 gets the DAO's error message as a toast instead of starting playback.
        if( position > 0 &&
                mArray.get(position - mListView.getHeaderViewsCount()).getPlayable() == 0){
            UnplayableDao dao = new UnplayableDao();
            String msg =dao.getUnplayableErrorMessage(mContext, mArray.get(position - mListView.getHeaderViewsCount()).getId());
            ToastUtil.showToast(mContext,msg, Toast.LENGTH_SHORT);
        }else {
            CommonStartPlay commonStartPlay = new CommonStartPlay(mContext, mActivity, this, position, getFragmentManager());
            commonStartPlay.startPlay();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // In offline mode a long press opens no dialog, but it still returns true and so consumes
        // the event.
        if (CommonPreference.getInstance().isOfflineMode(mContext) == false) {
            TextView name = (TextView) view.findViewById(R.id.txtListAreaName);
            // Rows whose view has no txtListAreaName are ignored.
            if (name != null) {

                // Converted to an adapter index before reading the item; the same index is stored
                // in mLongClickPosition.
                position -= mListView.getHeaderViewsCount();
                int ratingType = mAdapter.getItem(position).getRatingType();
                int playbackId = mAdapter.getItem(position).getId();
                String trackName = name.getText().toString();
                mContextDialog = null;
                int menuId = R.array.menu_tracks_unregisterd_sensme;
                // Unplayable tracks get a different menu from playable ones.
                if(mArray.get(position).getPlayable() == 0){
                    menuId = R.array.menu_unplayable_contents;
                }

                mContextDialog = new TracksContextDialogFragment(
                        trackName,
                        playbackId,
                        position,
                        ratingType,
                        menuId,
                        new DismissListener(),
                        this);

                // Saved so that a reload triggered from the dialog keeps the list position.
                mScrollPosition.setScrollPosition(mListView);
                mContextDialog.show(getFragmentManager(), TracksContextDialogFragment.class.getSimpleName());
                mLongClickPosition = position;
            }
        }

        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    @Override
    public void reload() {
        // load does not touch the saved scroll position, so the reloaded list returns to the
        // current spot.
        mScrollPosition.setScrollPosition(mListView);
        load();
    }

    private void load() {
        // Shows the progress view, hides the list and empties both the data and the count before
        // the task refills them.
        mView.findViewById(R.id.progressRescan).setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mArray.clear();
        mAdapter.clear();
        mAllCount.setText("");
        ListAreaDao.setAudioForBoostCancelled(false);

        // Any earlier unfinished task is cancelled so an older result cannot be appended on top of
        // the new one.
        if ((mTask != null) && (mTask.getStatus() != AsyncTask.Status.FINISHED)) {
            mTask.cancel(true);
            mTask = null;
        }

        mTask = new SetDataTask();
        mTask.execute((Void) null);
    }

    private class SetDataTask extends AsyncTask<Void, Void, ArrayList<ListAreaAudio> > {
        /**
         * Written on the worker thread in doInBackground and read in onPostExecute; AsyncTask
         * makes the value visible on the UI thread.
         */
        private int count;

        @Override
        protected ArrayList<ListAreaAudio> doInBackground(Void... params) {
            ArrayList<ListAreaAudio> array = new ArrayList<ListAreaAudio>();
            count = getData(array);
            return array;
        }

        @Override
        protected void onPostExecute(ArrayList<ListAreaAudio> array) {
            // The appended rows become visible to the list only after notifyChanged.
            mArray.addAll(array);
            setAllCount(count);
            mView.findViewById(R.id.progressRescan).setVisibility(View.GONE);
            notifyChanged();
            // The first element is the row index and the second is its top offset in pixels, as
            // setSelectionFromTop expects.
            int[] position = mScrollPosition.getScrollPosition();
            mListView.setSelectionFromTop(position[0], position[1]);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    public void sort() {

        // Unlike reload, the saved position is cleared first, so the newly loaded list does not
        // return to the old scroll position.
        clearScrollPosition();
        load();
    }

    @Override
    public void clearScrollPosition() {
        mScrollPosition.clearScrollPosition();
    }

    private class DismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Guards against the adapter having fewer rows than the stored index, for example
            // after a reload emptied it.
            if (mLongClickPosition < mAdapter.getCount()) {
                ListAreaAudio audio = mAdapter.getItem(mLongClickPosition);
                int trackId = audio.getId();
                updateFavorite(trackId);
                notifyChanged();
            }
        }
    }

    @Override
    public void updateFavoriteFromAudioSearch(ArrayList<Integer> array) {

        if (array != null && mAdapter != null) {
            // Only takes effect when the device is not a smartphone; each id is updated through a
            // linear scan of the adapter.
            if (Common.isSmartPhone(mContext) == false) {
                int size = array.size();
                for (int i = 0; i < size; i++) {
                    int trackId = array.get(i);
                    updateFavorite(trackId);
                }
                notifyChanged();
            }
        }
    }

    /**
     * Scans the adapter rows in order and updates only the first row with a matching id, using the
     * rating from CommonDao.
     */
    private void updateFavorite(int trackId) {
        CommonDao dao = CommonDao.getInstance();
        int count = mAdapter.getCount();
        for (int j = 0; j < count; j++) {
            ListAreaAudio audio = mAdapter.getItem(j);
            if (trackId == audio.getId()) {
                int favorite = dao.getRatingType(mContext, trackId);
                audio.setRatingType(favorite);
                break;
            }
        }
    }

    @Override
    public void onFileTypeSelected(ArrayList<FileTypeItem> array) {

        // Setting the audio flag makes getData reinitialise the track counts during the reload.
        Common.getInstance().setUpdateAudio(true);
        reload();
    }

}
