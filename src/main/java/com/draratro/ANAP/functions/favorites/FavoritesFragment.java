/*
 * Shows the favorite tracks as a list under a header row that holds the total count, and starts
 * playback from it. load() clears the list, shows a progress view and starts SetDataTask, which in
 * the background refreshes favorites when the shared Common flag asks for it, fills a fresh list
 * from CommonBoost and reads the count; onPostExecute appends the rows, updates the header and
 * restores the saved scroll position. onResume picks between a full load, a reload or a plain
 * redraw from the adapter's emptiness and two Common flags. Item taps go to CommonStartPlay with
 * this fragment, and startPlayback builds the PlaybackActivity intent, either for SensMe play or
 * for favorites play. In playlist-edit mode taps and long presses are ignored and a completion
 * button is shown instead.
 */
package com.draratro.ANAP.functions.favorites;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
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
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.common.ListAreaAudioAdapter;
import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.ANAP.functions.playlists.EditPlaylistsFragment;
import com.draratro.ANAP.functions.sensme.SensMeIds;
import com.draratro.ANAP.functions.tracks.TracksContextDialogFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonBoost;
import jp.co.draratro.lfx.anap.entity.CommonScrollPosition;
import jp.co.draratro.lfx.anap.entity.CommonStartPlay;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;

/**
 * Form of Favorites.
 *
 */
public class FavoritesFragment extends FunctionFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, FileTypeListener {

    private Context mContext;

    private View mView;
    private String mBreadCrumb = null;
    private View mHeaderView;

    private TextView mAllCount;

    private ListView mListView;

    /**
     * Backing list shared with mFavoritesAdapter: load() clears it, onPostExecute appends to it,
     * and setAdapterData(mLstAreaArray) refills it in place, so the adapter sees changes after
     * notifyDataSetChanged.
     */
    private ArrayList<ListAreaAudio> mLstAreaArray;

    /**
     * Belongs to this instance. initView creates it bound to this instance's list.
     */
    private ListAreaAudioAdapter mFavoritesAdapter;

    private ImageView mBackButton;

    /**
     * Adapter index of the last long-pressed row, with header rows already subtracted;
     * DismissListener reads it. It stays -1 until the first long press.
     */
    private int mLongClickPosition = -1;

    private CommonFragmentActivity mActivity = null;

    /**
     * At most one loading task is tracked; load() cancels an unfinished one before replacing it,
     * and onPause cancels and drops it.
     */
    private SetDataTask mTask = null;

    /**
     * Saved in onPause and reload() before the list is cleared, and reapplied in onPostExecute
     * once the new rows are in.
     */
    private CommonScrollPosition mScrollPosition = new CommonScrollPosition();

    /**
     * SensMe mode and id are set from outside through setSensMePlay and change what the next
     * startPlayback launches.
     */
    private boolean mIsSensMePlay = false;
    private int mSelectSensMeId = -1;

    /*
     * playlist
     */
    private boolean mIsUsePlaylist;
    private EditPlaylistsFragment mEditPlaylistFragment;

    public FavoritesFragment() {
        super();
    }

    /**
     * Playlist-edit constructor: taps do not play, the back and completion buttons are shown, and
     * the edit fragment is reloaded on every resume.
     */
    public FavoritesFragment(boolean useTarget, EditPlaylistsFragment fragment) {
        super();
        mIsUsePlaylist = useTarget;
        mEditPlaylistFragment = fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_list_fragment;
    }

    @Override
    public String getFunctionId(){
        // Falls back to the fixed favorites id only when the base class returns null.
        String functionId = super.getFunctionId();
        if (functionId == null) {
            functionId = "service:sony.com:ANAP:favorites";
        }
        return functionId;
    }

    @Override
    protected void onInitialCreateView(View rootView, Bundle savedInstanceState) {
        super.onInitialCreateView(rootView, savedInstanceState);
        initView(rootView);
        // The cast fails if the host activity is not a CommonFragmentActivity; initView runs first
        // and does not need mActivity.
        mActivity = (CommonFragmentActivity) getActivity();
        mActivity.setCurrentFragment(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mIsUsePlaylist && mEditPlaylistFragment != null) {
            mEditPlaylistFragment.reload();
        }

        // An empty adapter with no running task means the first load has not happened, so load()
        // runs. Otherwise the update flag forces a reload (getData clears it in the background),
        // the changed flag is cleared here before reloading, and with neither flag only a redraw
        // is done.
        if (mFavoritesAdapter.getCount() <= 0 && !isRunning()) {
            load();
        } else if (Common.getInstance().isUpdateFavorite()) {
            reload();
        } else if (Common.getInstance().isFavoriteChanged()) {
            Common.getInstance().setFavoriteChanged(false);
            reload();
        } else {
            notifyChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancelling stops onPostExecute from filling the list of a paused fragment; cancel(true)
        // may also interrupt the background thread.
        if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
            mTask.cancel(true);
            mTask = null;
        }
        mTask = null;
        mScrollPosition.setScrollPosition(mListView);
    }

    /**
     * Only RUNNING counts, so a task still PENDING reports false.
     */
    private boolean isRunning() {
        boolean result = false;
        if (mTask != null) {
            if (mTask.getStatus() == AsyncTask.Status.RUNNING) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean onBackPressed() {
        boolean result;
        // Outside playlist mode a hidden back button (not on a phone) means this is the top
        // screen, so the activity is finished and false is returned; otherwise phones get their
        // action bar button restored and the base class decides.
        if (!mIsUsePlaylist && mBackButton != null && mBackButton.getVisibility() != View.VISIBLE) {
            mActivity.finish();
            result = false;
        } else {
            removeFragment();
            result = super.onBackPressed();
        }
        return result;
    }

    @Override
    public void notifyChanged() {
        if (mFavoritesAdapter != null) {
            mFavoritesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * initView
     */
    private void initView(View rootView) {
        mContext = getActivity();
        mView = rootView;
        mListView = (ListView) rootView.findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        mLstAreaArray = new ArrayList<ListAreaAudio>();
        // The adapter wraps mLstAreaArray directly; the header is added before setAdapter, which
        // older ListView versions require.
        mFavoritesAdapter = new ListAreaAudioAdapter(mContext, mEditPlaylistFragment, R.layout.item_track, 0, mLstAreaArray, -100, false, 0);
        mFavoritesAdapter.setIsShowAlbumArt(true);

        mHeaderView = makeHeaderView();
        mListView.addHeaderView(mHeaderView);
        mListView.setAdapter(mFavoritesAdapter);

        setTitleBar();
        // When either Common flag is set the load is skipped here; onResume then finds the adapter
        // empty and starts it.
        if (!Common.getInstance().isUpdateFavorite()
                && !Common.getInstance().isFavoriteChanged()) {
            load();
        }
    }

    private void getData() {
        // Runs on the background thread and clears the flag before refreshing, so one update
        // request triggers one refresh.
        if (Common.getInstance().isUpdateFavorite()) {
            Common.getInstance().setUpdateFavorite(false);
            CommonControl.updateBoostFavorite(mContext);
        }
    }

    private int getAllCount() {
        return CommonBoost.getInstance().getCountAreaFavoriteForUI();
    }

    /**
     * A count of 0 replaces the title with the no-track text, hides the count area and separator,
     * and disables the list; a non-zero count restores them. mAllCount always gets the number,
     * which startPlayback later parses.
     */
    private void setAllCount(int allCount) {
        TextView view = (TextView) mHeaderView.findViewById(R.id.allName);
        if (allCount == 0) {
            view.setText(Common.getNoTrackString(mContext));
            view.setVisibility(View.VISIBLE);
            mHeaderView.findViewById(R.id.allCountArea).setVisibility(View.GONE);
            mHeaderView.findViewById(R.id.separate).setVisibility(View.GONE);
            mListView.setEnabled(false);
        } else {
            view.setText(R.string.MBAPID_FAVORITE_LIST1);
            mHeaderView.findViewById(R.id.allCountArea).setVisibility(View.VISIBLE);
            mHeaderView.findViewById(R.id.separate).setVisibility(View.VISIBLE);
            mListView.setEnabled(true);
        }
        mAllCount.setText(String.valueOf(allCount));
    }

    private void setAdapterData(ArrayList<ListAreaAudio> lstAreaArray) {
        // CommonBoost fills the given list: a new list on the background thread, or mLstAreaArray
        // on the UI thread.
        CommonBoost.getInstance().getFavoriteForUI(lstAreaArray);
    }

    /**
     * TitleBar
     */
    protected void setTitleBar() {
        TextView titleView = (TextView) mView.findViewById(R.id.title);
        titleView.setText(R.string.MBAPID_FAVORITE_TITLE);

        TextView breadCrumbView = (TextView) mView.findViewById(R.id.breadCrumb);

        // The add-to-playlist breadcrumb is only a default in playlist mode and does not replace
        // one already set.
        if (TextUtils.isEmpty(mBreadCrumb) && mIsUsePlaylist) {
            mBreadCrumb = getString(R.string.MBAPID_ADDTOPLAYLISTTOP_TITLE);
        }
        if (!TextUtils.isEmpty(mBreadCrumb)) {
            breadCrumbView.setVisibility(View.VISIBLE);
            breadCrumbView.setText(mBreadCrumb);
        }

        mBackButton = (ImageView) mView.findViewById(R.id.backButton);
        // The back button is shown on phones or in playlist mode; otherwise it keeps the layout's
        // visibility, which onBackPressed checks.
        if (Common.isSmartPhone(mContext) || mIsUsePlaylist) {
            mBackButton.setVisibility(View.VISIBLE);
            mBackButton.setOnClickListener(this);
        }

        if (mIsUsePlaylist) {
            View completion = mView.findViewById(R.id.editPlaylistTracks);
            completion.setVisibility(View.VISIBLE);
            View complationButton = mView.findViewById(R.id.completionButton);
            // The completion button hands control to the edit fragment, if one was given.
            complationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mEditPlaylistFragment != null) {
                        mEditPlaylistFragment.setEditComplition();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.backButton:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private View makeHeaderView() {
        // mAllCount comes from this header, so it must be built before load(), which writes to it.
        View headerView = getLayoutInflater(null).inflate(R.layout.item_header, null);
        TextView text;
        text = (TextView)headerView.findViewById(R.id.allName);
        text.setText(getResources().getString(R.string.MBAPID_FAVORITE_LIST1));
        mAllCount = (TextView)headerView.findViewById(R.id.allCount);
        return headerView;
    }

    protected void removeFragment() {
        // Restores the activity's action bar button on phones only.
        if (Common.isSmartPhone(mContext)) {
            mActivity.setActionBarButton();
        }
    }

    @Override
    public void onFunctionReselected() {
        int id = R.id.current_fragment;
        Fragment curFragment = getFragmentManager().findFragmentById(id);
        // Replaces only when another fragment is current; commitAllowingStateLoss avoids an
        // exception if state was already saved.
        if (curFragment != this) {
            FragmentTransaction fr = getFragmentManager().beginTransaction();
            Common.setFragmentAnimation(fr);

            fr.replace(id, this);
            fr.commitAllowingStateLoss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include the header row, so 0 is the header.
        if (!mIsUsePlaylist) {
            CommonStartPlay commonStartPlay = new CommonStartPlay(mContext, mActivity, this, position, getFragmentManager());
            commonStartPlay.startPlay();
        }
    }

    @Override
    public void startPlayback(final int position) {
        int size = -1;
        try {
            // The count is read back from the header text; while loading that text is empty,
            // parsing fails and size stays -1, so nothing plays until the count is known and above
            // 0.
            size = Integer.parseInt(mAllCount.getText().toString());
        } catch (NumberFormatException e) {}

        if (size > 0) {
            Intent intent = new Intent(mContext, PlaybackActivity.class);

            // An unregistered id returns without clearing SensMe mode; otherwise the mode is
            // cleared before the checks, so a failed check still ends it.
            if (mIsSensMePlay) {
                if (mSelectSensMeId == SensMeIds.UNREGISTEREDID) {
                    return;
                }
                mIsSensMePlay = false;

                String externalStorageConditions = CommonControl.getExternalStorageConditions(mContext);
                String codecConditions = CommonControl.getCodecCondition(mContext, CommonDao.AUDIO_TBL_S);

                final int resultCheck = Common.checkSensMe(mContext, mSelectSensMeId, externalStorageConditions, codecConditions);
                // Result 1 posts an unplayable toast through the activity handler, 2 shows a
                // no-tracks dialog, and any other value goes on to playback.
                switch (resultCheck) {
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

                intent.putExtra("key_playback_type", 2);
                intent.putExtra("key_position", position);
                intent.putExtra("key_playback_id", mSelectSensMeId);
                intent.putExtra("key_all_play", true);
            } else {
                boolean allPlay = false;
                // A tap on the header row (position 0) plays everything.
                if (position == 0) {
                    allPlay = true;
                }
                intent.putExtra("key_position", position);
                intent.putExtra("key_playback_type", 6);
                intent.putExtra("key_all_play", allPlay);
                intent.putExtra("key_base_type", 0);
                if(CommonPreference.getInstance().isDemoMode(mContext)) {
                    // In demo mode the header uses track id 101; a row maps to its adapter item by
                    // subtracting the header count, so position 3 with one header reads item 2.
                    int nTrackId = 101;
                    if (position > 0) {
                        nTrackId = mFavoritesAdapter.getItem(position - mListView.getHeaderViewsCount()).getId();
                    }

                    CommonPreference.getInstance().setDemoPlayingTrackId(mContext, nTrackId);
                    CommonPreference.getInstance().setDemoPlayingType(mContext, "track");
                    CommonPreference.getInstance().setDemoPlayingState(mContext, 101);
                    intent.putExtra("key_audio_id", nTrackId);
                }
            }
            // The transition is applied after the activity start, and only when the host activity
            // is known.
            startActivityForResult(intent, 0);
            if (mActivity != null) {
                Common.overridePendingTransition(mActivity, 1);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long presses open the menu only when online and outside playlist mode; rows without the
        // name view, such as the header, are ignored. Returning true always consumes the press, so
        // no click follows.
        if (!CommonPreference.getInstance().isOfflineMode(mContext) && !mIsUsePlaylist) {
            TextView text = (TextView) view.findViewById(R.id.txtListAreaName);

            if (text != null) {
                // Converted to an adapter index before reading the item; the same index is stored
                // for DismissListener.
                position -= mListView.getHeaderViewsCount();

                int rateType = mFavoritesAdapter.getItem(position).getRatingType();
                int targetId = mFavoritesAdapter.getItem(position).getId();
                String targetTitle = text.getText().toString();

                TracksContextDialogFragment contextDialog = new TracksContextDialogFragment(targetTitle, targetId, position, rateType, R.array.menu_favorites, new DismissListener(), this);
                contextDialog.show(getFragmentManager(), TracksContextDialogFragment.class.getSimpleName());
                mLongClickPosition = position;
            }
        }
        return true;
    }

    @Override
    public void reload() {
        // The scroll position is saved before load() clears and hides the list.
        mScrollPosition.setScrollPosition(mListView);
        load();
    }
    private void load() {
        // The global sort type is reset to 0, and both the list and the adapter are cleared so no
        // stale rows show during loading.
        Common.getInstance().setSortType(0);
        mView.findViewById(R.id.progressRescan).setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mLstAreaArray.clear();
        mFavoritesAdapter.clear();
        mAllCount.setText("");

        if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
            mTask.cancel(true);
        }
        mTask = new SetDataTask();
        mTask.execute(new Void[]{null});
    }

    @Override
    public void clearScrollPosition() {
        mScrollPosition.clearScrollPosition();
    }

    private class SetDataTask extends AsyncTask<Void, Void, ArrayList<ListAreaAudio>> {
        /**
         * Computed in the background and read in onPostExecute on the UI thread.
         */
        private int count;

        @Override
        protected ArrayList<ListAreaAudio> doInBackground(Void... params) {
            getData();

            // A cancelled task returns early; AsyncTask then skips onPostExecute, so the null
            // result is never appended.
            if (isCancelled()) {
                return null;
            }

            ArrayList<ListAreaAudio> data = new ArrayList<ListAreaAudio>();
            setAdapterData(data);

            if (isCancelled()) {
                return null;
            }

            count = getAllCount();
            return data;
        }

        @Override
        protected void onPostExecute(ArrayList<ListAreaAudio> result) {
            mLstAreaArray.addAll(result);
            setAllCount(count);
            mView.findViewById(R.id.progressRescan).setVisibility(View.GONE);
            mAllCount.setText(String.valueOf(count));
            notifyChanged();

            // The saved position is applied before the list is shown again.
            int[] scroll = mScrollPosition.getScrollPosition();
            mListView.setSelectionFromTop(scroll[0], scroll[1]);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    private class DismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Rereads the rating of the long-pressed item from CommonDao, since the dialog may
            // have changed it, then recomputes the count and refills the list.
            ListAreaAudio item = mFavoritesAdapter.getItem(mLongClickPosition);
            int areaId = item.getId();
            int rateType = CommonDao.getInstance().getRatingType(mContext, areaId);
            item.setRatingType(rateType);
            setAllCount(getAllCount());
            setAdapterData(mLstAreaArray);
            notifyChanged();
        }
    }

    @Override
    public void updateFavoriteFromAudioSearch(ArrayList<Integer> list) {
        // Only off phones is the list refreshed in place here.
        if (!Common.isSmartPhone(mContext)) {
            setAllCount(getAllCount());
            setAdapterData(mLstAreaArray);
            notifyChanged();
        }
    }

    @Override
    public void onFileTypeSelected(ArrayList<FileTypeItem> list) {
        // Any file type selection triggers a full reload that keeps the scroll position.
        reload();
    }

    /**
     * set SensMeplay
     */
    public void setSensMePlay(boolean sensMe, int sensMeId) {
        // Takes effect on the next startPlayback.
        mIsSensMePlay = sensMe;
        mSelectSensMeId = sensMeId;
    }
}
