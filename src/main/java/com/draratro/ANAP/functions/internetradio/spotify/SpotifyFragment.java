/*
 * Lists Spotify Connect content for the "favorite" scope and lets the user play items, open a
 * context dialog on them, or reset every playlist. On each resume, ShowBrowseTask fetches the
 * items on a background thread into a fresh list. On the UI thread it then copies them into the
 * shared mArray, which the adapter reads directly for counts and rows. Playback happens in two
 * steps: play stores the chosen item in mPlayInfo and hands this fragment to CommonStartPlay, and
 * startPlayback reads that stored item. The scroll position is saved on pause and reapplied after
 * each successful load, and ResetPresetTask reloads the list through showBrowse when its request
 * succeeds.
 */
package com.draratro.ANAP.functions.internetradio.spotify;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.functions.internetradio.InternetRadioBrowseFragment;
import com.draratro.ANAP.functions.internetradio.RadioContextDialogFragment;
import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonScrollPosition;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.CommonStartPlay;
import jp.co.draratro.lfx.anap.entity.ListRadioInfo;
import jp.co.draratro.lfx.anap.entity.PlayingAudioInfo;
import jp.co.draratro.lfx.anap.network.CommonHTTP;

import org.json.JSONObject;

/**
 * The list view, empty view, progress bar, back handling and the third constructor flag all come
 * from InternetRadioBrowseFragment. This class fills that list with Spotify rows.
 */
public class SpotifyFragment extends InternetRadioBrowseFragment {
    //***********************************************
    // object
    //***********************************************
    private CommonFragmentActivity mActivity = null;
    /**
     * Shared backing list: getCount, isEnabled, getView and the click handlers all index into it,
     * and only the UI-thread callbacks and clear change its contents.
     */
    ArrayList<ListRadioInfo> mArray = new ArrayList<>();
    private SpotifyAdapter mAdapter;
    private Context mContext;
    private ShowBrowseTask mTask;
    /**
     * startPlayback dereferences this field, so it must already have been set by play.
     */
    private ListRadioInfo mPlayInfo; // item chosen for playback
    /**
     * Passed as the scope argument of every content request; nothing in this class reassigns it.
     */
    private String mScope = "favorite";
    private int mTotalCount = 0;       // all contents count
    private ResetPresetTask mResetTask;
    private View mProgress;
    /**
     * Saved in onPause, then reapplied with setSelectionFromTop once a load succeeds. Both
     * constructors create it because those paths use it without a null check.
     */
    private CommonScrollPosition mScrollPosition;

    //***********************************************
    //Parameters
    //***********************************************
    private final String SERVICE_NAME = "spotify_connect";

    //***********************************************
    // Constructor
    //***********************************************
    public SpotifyFragment() {
        mScrollPosition = new CommonScrollPosition();
    }

    public SpotifyFragment(String breadCrumb, String title) {
        super(breadCrumb, title, false);
        mScrollPosition = new CommonScrollPosition();
    }

    //***********************************************
    //getter setter
    //***********************************************
    @Override
    protected int getLayoutId() {
        return R.layout.internet_radio_service_fragment;
    }

    //***********************************************
    // embedded
    //***********************************************
    private class SpotifyAdapter extends ArrayAdapter<ListRadioInfo> {
        private LayoutInflater mInflater;

        /**
         * ArrayAdapter never uses resourceId here, because getView inflates its own row layouts;
         * initView passes 0.
         */
        public SpotifyAdapter(final Context inContext, final int resourceId, final List<ListRadioInfo> objects) {
            super(inContext, resourceId, objects);
            mInflater = (LayoutInflater) inContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Counts mArray rather than the adapter's own list. initView hands the same list
            // object to the constructor, so the two sizes agree.
            return mArray.size();
        }

        @Override
        public boolean isEnabled(int position) {
            boolean isEnabled = false;
            // A "station" row is clickable only when it is playable, and every other type is
            // enabled, including null. For example, a "station" with isPlayable false is disabled.
            // A non-playable "download" stays enabled, but onItemClick ignores it.
            ListRadioInfo item = mArray.get(position);

            if (item.getType() != null && "station".equals(item.getType())) {
                if (item.getIsPlayable()) {
                    isEnabled = true;
                }
            } else {
                isEnabled = true;
            }

            return isEnabled;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View view = convertView;
            LayerHolder holder = null;
            int layout = 0;

            // Without an attached activity, the row is not bound; the else branch only makes sure
            // some view is returned.
            if (getActivity() != null) {

                holder = new LayerHolder();

                final ListRadioInfo listRadioInfo = mArray.get(position);

                // set content data
                String type = listRadioInfo.getType();
                boolean isPlayable = listRadioInfo.getIsPlayable();

                // Playable "download" items get the browse row, which has a play icon. Its codec
                // info, description, duration and thumbnail are hidden straight away, so only the
                // title and play icon can show.
                if ((view == null && "download".equals(type) && isPlayable)
                        || (view != null && "download".equals(type) && isPlayable && view.getId() != R.layout.item_internet_radio_browse)) {
                    layout = R.layout.item_internet_radio_browse;

                    view = mInflater.inflate(layout, null);

                    holder.playIcon = (TextView) view.findViewById(R.id.item_internet_radio_play_icon);
                    holder.title = (TextView) view.findViewById(R.id.item_internet_radio_name);
                    holder.favoriteIcon = (ImageView) view.findViewById(R.id.item_internet_radio_favorite_icon);
                    holder.codecInfo = (View) view.findViewById(R.id.item_internet_radio_codec_info);
                    holder.codecInfo.setVisibility(View.GONE);
                    holder.description = (TextView) view.findViewById(R.id.item_internet_radio_description);
                    holder.description.setVisibility(View.GONE);
                    holder.duration = (TextView) view.findViewById(R.id.item_internet_radio_duration);
                    holder.duration.setVisibility(View.GONE);
                    holder.thumbnail = (ImageView) view.findViewById(R.id.item_internet_radio_station_logo);
                    holder.thumbnail.setVisibility(View.GONE);
                    view.setTag(holder);

                } else if ((view == null && "message".equals(type))
                        || (view != null && "message".equals(type) && view.getId() != R.layout.item_internet_radio_message)) {
                    layout = R.layout.item_internet_radio_service;

                    view = mInflater.inflate(layout, null);

                    holder.title = (TextView) view.findViewById(R.id.item_internet_radio_name);

                    view.setTag(holder);
                } else {
                    // A recycled view keeps the holder it was tagged with; with no view at all,
                    // the service layout is inflated with only its title bound.
                    if (view != null) {
                        holder = (LayerHolder) view.getTag();
                    } else {
                        view = mInflater.inflate(R.layout.item_internet_radio_service, null);
                        holder.title = (TextView) view.findViewById(R.id.item_internet_radio_name);
                        view.setTag(holder);
                    }
                }


                //Set Contents
                if (holder.title != null) {
                    holder.title.setText(listRadioInfo.getTitle());
                }

                if (holder.favoriteIcon != null) {
                    // The favorite icon is hidden on every row that has one, whatever the item's
                    // rating.
                    holder.favoriteIcon.setVisibility(View.GONE);
                }

                if (holder.playIcon != null) {
                    String playlistId = listRadioInfo.getPlaylistId();
                    PlayingAudioInfo info = CommonSoundInfo.getInstance().getAudioInfo();

                    String info_type = info.getPlaybackType();
                    boolean isPlaying = false;
                    // The row counts as playing when the current playback type is "inactive", or
                    // "download" while this row is playable, and the service name equals
                    // SERVICE_NAME. Example: type "download", service "spotify_connect", row
                    // playlist "p1" and current playlist "p1" shows the icon. A current playlist
                    // of "p2" hides it.
                    if (("inactive".equals(info_type) || ("download".equals(info_type) && isPlayable))
                            && SERVICE_NAME.equals(info.getServiceName())) {
                        isPlaying = true;
                    }

                    // If the item has no playlist id, the play icon is always hidden, even while
                    // this service is playing.
                    if (isPlaying && (playlistId != null && playlistId.equals(info.getPlaylistId()))) {
                        holder.playIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.playIcon.setVisibility(View.GONE);
                    }
                }
            } else {
                view = view == null ? mInflater.inflate(R.layout.item_internet_radio_service, null) : view;
            }
            return view;
        }

        /**
         * Plain view cache stored as the row's tag; fields that a layout does not bind stay null.
         */
        class LayerHolder {
            TextView playIcon;
            TextView title;
            TextView description;
            ImageView favoriteIcon;
            ImageView thumbnail;
            View codecInfo;
            TextView duration;
        }
    }

    //***********************************************
    // method
    //***********************************************
    @Override
    protected void initView(View inView) {
        super.initView(inView);
        // The cast requires the hosting activity to be a CommonFragmentActivity. mActivity is used
        // later for error dialogs, the handler and the remove-all control.
        mActivity = (CommonFragmentActivity) getActivity();
        mContext = getActivity();

        //progress bar
        mProgress = inView.findViewById(R.id.progress);

        // create adapter
        mAdapter = new SpotifyAdapter(mContext, 0, mArray);
        // The adapter is wrapped around mArray itself, so later clear/addAll calls plus
        // notifyDataSetChanged are enough to refresh rows.
        getListView().setAdapter(mAdapter);

        //EmptyText
        getEmptyView().setText(R.string.MBAPID_SPOTIFYFAVORITES_MSG1);

        //Hide some views
        if (mActivity instanceof PlaybackActivity) {
            View toHide;
            if (Common.isTablet(mContext)) {
                toHide = inView.findViewById(R.id.backButton);
            } else {
                toHide = inView.findViewById(R.id.header);
            }
            toHide.setVisibility(View.GONE);
            ((View) inView.findViewById(R.id.ivSpotifyLogo)).setVisibility(View.INVISIBLE);
        } else {
            ((View) inView.findViewById(R.id.ivSpotifyLogo)).setVisibility(View.VISIBLE);
        }

        inView.findViewById(R.id.titleMargin).setVisibility(View.GONE);
        inView.findViewById(R.id.titleInfo).setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // Only playable "download" items start playback; taps on other enabled rows do nothing
        // here.
        ListRadioInfo listRadioInfo = mArray.get(position);
        boolean isPlayable = listRadioInfo.getIsPlayable();
        if ("download".equals(listRadioInfo.getType()) && isPlayable) {
            play(listRadioInfo);
        }
    }

    private void play(ListRadioInfo inInfo) {
        // A second guard, so callers other than onItemClick cannot start playback of a null or
        // non-playable item.
        if (inInfo == null || !inInfo.getIsPlayable()) {
            return;
        }
        final ListRadioInfo info = inInfo;

        // Stored before CommonStartPlay runs, because startPlayback reads the item back from this
        // field.
        mPlayInfo = info;

        CommonStartPlay commonStartPlay = new CommonStartPlay(mContext, mActivity, this, 0, getFragmentManager());
        commonStartPlay.startPlay();
    }

    @Override
    public void startPlayback(int retCode) {
        // Playback uses the item's station id and title, while the long-press dialog is given the
        // playlist id.
        Common.startSpotifyPlay(mContext, mActivity, SERVICE_NAME, mPlayInfo.getStationId(), mPlayInfo.getTitle());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so no dialog opens in offline mode and no click
        // follows.
        if (CommonPreference.getInstance().isOfflineMode(mContext)) {
            return true;
        }
        // Continues only when the pressed row contains the title view.
        TextView title = (TextView) view.findViewById(R.id.item_internet_radio_name);
        if (title == null) {
            return true;
        }

        ListRadioInfo listRadioInfo = mArray.get(position);
        String type = listRadioInfo.getType();
        boolean isPlayable = listRadioInfo.getIsPlayable();

        // Only playable items get the context dialog. The row's playlist id is passed where the
        // dialog expects a station id.
        if (isPlayable) {
            int favoriteType = listRadioInfo.getRatingType();
            String name = listRadioInfo.getTitle();
            String serviceName = listRadioInfo.getServiceName();
            String stationId = listRadioInfo.getPlaylistId();
            RadioContextDialogFragment contextDialog = new RadioContextDialogFragment(name, stationId, favoriteType, type, listRadioInfo.getIsPlayable(), serviceName);
            contextDialog.show(getFragmentManager(), RadioContextDialogFragment.class
                    .getSimpleName());
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is re-fetched on every resume, not only the first time.
        showBrowse();
    }

    public int getListCount() {
        return mTotalCount;
    }

    public void showBrowse() {
        DevLog.i("show Spotify content List");
        // Any load that is still running is cancelled first, so an older result cannot overwrite
        // mArray after a newer request.
        stopTask(mTask);
        mTask = new ShowBrowseTask();
        mTask.execute();
        // Redraws the current contents at once; the fresh data is drawn again by onPostExecute.
        notifyChanged();
    }

    private class ShowBrowseTask extends AsyncTask<Void, Void, ArrayList<ListRadioInfo>> {
        /**
         * Status code from getContentList, where 0 means success. It shadows the onPostExecute
         * parameter, hence the this.result reads there.
         */
        int result = 0;

        @Override
        protected void onPreExecute() {

            // The list stays hidden until the load ends, whether it succeeds or fails.
            getListView().setVisibility(View.GONE);

            // PlaybackActivity uses this fragment's own progress view and hides the inherited one.
            if (mActivity instanceof PlaybackActivity) {
                mProgress.setVisibility(View.VISIBLE);
                getProgressBar().setVisibility(View.GONE);
            } else {
                getProgressBar().setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected ArrayList<ListRadioInfo> doInBackground(Void... params) {
            // Items are collected into a new list off the UI thread; mArray is touched only in
            // onPostExecute.
            ArrayList<ListRadioInfo> array = new ArrayList<ListRadioInfo>();

            DevLog.i("getContentList scope = " + mScope);
            result = CommonControl.getContentList(mContext, array, SERVICE_NAME, mScope);

            return array;
        }

        @Override
        protected void onPostExecute(ArrayList<ListRadioInfo> result) {


            if (mActivity instanceof PlaybackActivity) {
                mProgress.setVisibility(View.GONE);
            } else {
                getProgressBar().setVisibility(View.GONE);
            }

            // On failure, an error dialog appears and the list is shown again with its previous
            // contents, since mArray is left as it was.
            if (this.result != 0) {
                mActivity.showSpotifyErrorDialog(this.result);
                getListView().setVisibility(View.VISIBLE);
            } else {
                mArray.clear();
                mArray.addAll(result);

                mTotalCount = mArray.size();
                // With items present, the stored position is first overwritten with the list's
                // current one. With an empty result, the position saved in onPause is kept. Either
                // way it is then reapplied below as index 0 and index 1 of the array, the list
                // position and the top offset.
                if (mTotalCount > 0) {
                    mScrollPosition.setScrollPosition(getListView());
                }

                notifyChanged();

                if (mArray.size() > 0) {
                    getEmptyView().setVisibility(View.GONE);
                    getListView().setVisibility(View.VISIBLE);
                    // The remove-all control is offered only when there is at least one playlist.
                    mActivity.setVisibleRemoveAllPlaylists(View.VISIBLE);
                } else {
                    getEmptyView().setVisibility(View.VISIBLE);
                    getListView().setVisibility(View.GONE);
                    mActivity.setVisibleRemoveAllPlaylists(View.GONE);
                }
                int[] scrollPos = mScrollPosition.getScrollPosition();
                getListView().setSelectionFromTop(scrollPos[0], scrollPos[1]);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the load on pause and forgets it, so onResume always starts a new one.
        stopTask(mTask);
        mTask = null;
        // scroll position saved
        mScrollPosition.setScrollPosition(getListView());
    }

    @Override
    public void notifyChanged() {
        // No-op before initView creates the adapter. Otherwise the refresh is posted through the
        // activity's handler instead of running inline.
        if (mAdapter != null) {
            mActivity.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void clearScrollPosition() {
        mScrollPosition.clearScrollPosition();
    }

    @Override
    public void updateFavoriteFromStationSearch(ArrayList<String> inId) {
        if (inId == null
                || mAdapter == null
                || !Common.isSmartPhone(mContext)) {
            return;
        }
    }

    private void stopTask(AsyncTask<?, ?, ?> inTask) {
        // Only a task in RUNNING state is cancelled; pending, finished or null tasks are left as
        // they are. cancel(true) also allows the worker thread to be interrupted.
        if (inTask != null && inTask.getStatus() == AsyncTask.Status.RUNNING) {
            inTask.cancel(true);
        }
    }

    /**
     * Bring up dialog to confirm to remove all playlists
     */
    public void removeAllPlaylists() {
        // Only the first button starts the reset task; the second has no listener, so it just
        // closes the dialog.
        Common.showConfirmDialog(mContext,
                R.string.MBAPID_REMOVEALLPLAYLISTS_TITLE,
                R.string.MBAPID_REMOVEALLPLAYLISTS_MSG,
                R.string.MBAPID_REMOVEALLPLAYLISTS_BTN1,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mResetTask = new ResetPresetTask();
                        mResetTask.execute();
                    }
                }, R.string.MBAPID_REMOVEALLPLAYLISTS_BTN2, null);
    }

    /**
     * Reset all playlists from this user
     *
     */
    private class ResetPresetTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            getListView().setVisibility(View.GONE);
            getProgressBar().setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(Void... params) {

            // The request goes to the configured host plus "avContent", with a body built by
            // createMsgForResetPlaylist. Its JSON reply is reduced to a status code, where 0 means
            // success.
            String URL = CommonPreference.getInstance().getHttpHost(mContext) + "avContent";
            String postStr = CommonControl.createMsgForResetPlaylist(mContext);
            JSONObject jsonObj = CommonHTTP.getInstance().execHttpRequest(mContext, URL, postStr, "", "");
            int result = CommonControl.getResultCode(jsonObj);

            return Integer.valueOf(result);
        }

        @Override
        protected void onPostExecute(Integer result) {

            getProgressBar().setVisibility(View.GONE);
            // On success, showBrowse reloads the list, which hides the list again while the new
            // contents are fetched.
            if (result.intValue() != 0) {
                mActivity.showSpotifyErrorDialog(result.intValue());
                getListView().setVisibility(View.VISIBLE);
            } else {
                showBrowse();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Inside PlaybackActivity, back closes the Spotify list and the press is consumed.
        // Elsewhere the superclass decides.
        if (mActivity instanceof PlaybackActivity) {
            ((PlaybackActivity) mActivity).onShowSpotifyList(false);
            return true;
        }
        return super.onBackPressed();
    }

    public void clear() {
        // mAdapter is assigned in initView, so this must not run before that.
        mArray.clear();
        mAdapter.notifyDataSetChanged();
    }
}
