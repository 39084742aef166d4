/*
 * Browses a radio service's content tree and starts playback of chosen items. onResume starts a
 * ShowBrowseTask, which fetches the list for the current scope and path (or search word) through
 * CommonControl.getContentList off the UI thread and copies it into mArray, the list that
 * TuneInAdapter renders. Taps route by item type: directories and browsable download entries push
 * a new TuneInFragment carrying the item's scope and path, while playable entries go through
 * play(). play() stores the playback kind, type and station id in fields before handing this
 * fragment to CommonStartPlay, and startPlayback reads the same fields, so they must be set first.
 * onPause cancels the load and saves the scroll position that the next load restores.
 */
package com.draratro.ANAP.functions.internetradio.tunein;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.LauncherActivity;
import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.functions.internetradio.DownloadTask;
import com.draratro.ANAP.functions.internetradio.InternetRadioBrowseFragment;
import com.draratro.ANAP.functions.internetradio.LogoCache;
import com.draratro.ANAP.functions.internetradio.RadioContextDialogFragment;
import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.HAP.HDDAudioRemote.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonScrollPosition;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.CommonStartPlay;
import jp.co.draratro.lfx.anap.entity.ListRadioInfo;
import jp.co.draratro.lfx.anap.entity.PlayingAudioInfo;

public class TuneInFragment extends InternetRadioBrowseFragment {
    /**
     * Set in initView by casting the host activity; null before that.
     */
    private CommonFragmentActivity mActivity = null;
    private Context mContext;
    private TuneInAdapter mAdapter;
    private ShowBrowseTask mTask;
    /**
     * Backing list shared by the adapter, onItemClick and onItemLongClick; its contents are
     * replaced wholesale after each successful load, so positions refer to the latest result.
     */
    ArrayList<ListRadioInfo> mArray = new ArrayList<ListRadioInfo>();
    private String mScope = "";
    /**
     * An empty value is turned into File.separator by ShowBrowseTask before the request is made.
     */
    private String mPath = "";
    private String mSearchWord = "";
    private int mTotalCount = 0;
    /**
     * Service key passed to CommonControl and Common.startRadioPlay; the adapter's play marker
     * compares against the same literal separately.
     */
    private final String SERVICE_NAME = "tunein";
    /**
     * Playback parameters written by play() and read by startPlayback; each branch of play() sets
     * only some of them, so the rest keep their previous values.
     */
    private int mPlaybackType;
    private String mPlaybackTypeForWebApi;
    private String mStationId;
    private int mPlayKind;
    /**
     * Saved in onPause and applied with setSelectionFromTop after each successful load.
     */
    private CommonScrollPosition mScrollPosition = new CommonScrollPosition();

    /**
     * The no-argument constructor lets the framework recreate the fragment; scope, path and search
     * word then stay empty, so the load uses path File.separator.
     */
    public TuneInFragment() {
        super();
    }

    /**
     * Used by onItemClick when the list is not shown on the playback screen.
     */
    public TuneInFragment(String breadcrumb, String title, String scope, String path, String keyword) {
        super(breadcrumb, title, false);
        mScope = scope;
        mPath = path;
        mSearchWord = keyword;
    }

    /**
     * Used by onItemClick on the playback screen, with isOnPlayback true and startPoint false.
     */
    public TuneInFragment(String breadcrumb, String title, String scope, String path, String objectId, boolean isOnPlayback, boolean startPoint, String keyword) {
        super(breadcrumb, title, isOnPlayback, startPoint);
        mScope = scope;
        mPath = path;
        mSearchWord = keyword;
    }
    /**
     * Same fields as the constructor above, with the parameters in a different order.
     */
    public TuneInFragment(String breadcrumb, String title, boolean isOnPlayback, String scope, String path, boolean startPoint, String objectId, String keyword) {
        super(breadcrumb, title, isOnPlayback, startPoint);
        mScope = scope;
        mPath = path;
        mSearchWord = keyword;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.internet_radio_service_fragment;
    }

    /**
     * Binds the adapter to mArray itself, so later changes to mArray appear once notifyChanged
     * runs. The cast fails if the host is not a CommonFragmentActivity.
     */
    @Override
    protected void initView(View view) {
        super.initView(view);
        mActivity = (CommonFragmentActivity) getActivity();
        mContext = getActivity();
        if (mActivity instanceof PlaybackActivity) {
            ((PlaybackActivity)mActivity).setInternetRadioPath(mPath);
        }

        mAdapter = new TuneInAdapter(mContext, 0, mArray);
        getListView().setAdapter(mAdapter);
        setLogoImage(ImgID.TUNEIN_LOGO);
    }




    /**
     * The child breadcrumb appends this list's title to the current trail: mBreadCrumb "Music" and
     * mTitle "Jazz" give "Music / Jazz", and an empty or null trail gives just "Jazz". Other item
     * types, and download items that are neither browsable nor playable, do nothing.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        String breadcrumb = "";
        if (mBreadCrumb != null && !mBreadCrumb.isEmpty()) {
            breadcrumb = mBreadCrumb + " / " + mTitle;
        } else {
            breadcrumb = mTitle;
        }

        ListRadioInfo con = mArray.get(position);

        boolean isPlayable = con.getIsPlayable();
        boolean isBrowsable = con.getIsBrowsable();
        String type = con.getType();
        if ("directory".equals(type)) {
            String scope = con.getScope();
            String path = con.getPath();
            DevLog.i("Directory : select path = " + path + " scope = " + scope);
            // On the playback screen the child is shown in the internetradio_play_fragment
            // container; elsewhere the default container is used.
            if (mOnPlayback) {
                showNextFragment(new TuneInFragment(breadcrumb, con.getTitle(), scope, path,"", true, false, mSearchWord), R.id.internetradio_play_fragment);
            } else {
                showNextFragment(new TuneInFragment(breadcrumb, con.getTitle(), scope, path, mSearchWord));
            }
        } else if ("download".equals(type)) {
            if(isBrowsable) {
                String scope = con.getScope();
                String path = con.getPath();
                DevLog.i("Show : select path = " + path + " scope = " + scope);
                if (mOnPlayback) {
                    showNextFragment(new TuneInFragment(breadcrumb, con.getTitle(), scope, path, "", true, false, mSearchWord), R.id.internetradio_play_fragment);
                } else {
                    showNextFragment(new TuneInFragment(breadcrumb, con.getTitle(), scope, path, mSearchWord));
                }
            } else if (isPlayable) {
                play(con, position, "download");
            }
        } else if ("station".equals(type)){
            play(con, position, "station");
        }
    }

    /**
     * Null or non-playable items are ignored.
     */
    private void play(ListRadioInfo con, int position, String station_type) {
        if(con == null)
            return;
        boolean isPlayable = con.getIsPlayable();
        if (isPlayable) {
            // On the playback screen the kind is 1 and the type string is kept for startPlayback.
            // Elsewhere the kind is 0, and the numeric type is 18 for "download" and 7 for any
            // other type.
            if (mOnPlayback) {
                mPlayKind = 1;
                mPlaybackTypeForWebApi = station_type;
                mStationId = con.getStationId();
            } else {
                mPlayKind = 0;
                if (station_type.equals("download")) {
                    mPlaybackType = 18;
                }
                else {
                    mPlaybackType = 7;
                }
                mStationId = con.getStationId();
            }
            // CommonStartPlay receives this fragment and the row position, and startPlayback takes
            // the same position argument.
            CommonStartPlay commonStartPlay = new CommonStartPlay(mContext, mActivity, this, position, getFragmentManager());
            commonStartPlay.startPlay();
        }
    }
    /**
     * The position argument is not used; every value comes from the fields set in play() plus the
     * current title, path, scope, search word and breadcrumb.
     */
    @Override
    public void startPlayback(int position) {
        Common.startRadioPlay(mContext, mActivity, mPlayKind, SERVICE_NAME, mStationId, mPlaybackType, mPlaybackTypeForWebApi, mTitle, mPath, mScope, mSearchWord, mBreadCrumb,"",-1);
    }
    /**
     * Always returns true, so the long press is consumed and no click follows it. The dialog opens
     * only outside offline mode, for playable stations and for any download entry; the item name
     * comes from the row's title view, not from the list entry.
     */
    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (!CommonPreference.getInstance().isOfflineMode(mContext)) {
            TextView titleView = (TextView) view.findViewById(R.id.item_internet_radio_name);
            if (titleView != null) {
                ListRadioInfo con = mArray.get(position);
                String type = con.getType();
                if ("station".equals(type)) {
                    boolean isPlayable = con.getIsPlayable();
                    if(!isPlayable) {
                        return true;
                    }
                } else if ("download".equals(type)) {
                } else {
                    return true;
                }
                int favoriteType = con.getRatingType();
                String stationId = con.getStationId();
                String itemName = titleView.getText().toString();
                String tuneInService = con.getServiceName();

                DevLog.e("type = " + type + " isPlaybable = " + con.getIsPlayable());
                RadioContextDialogFragment contextDialog = new RadioContextDialogFragment(itemName, stationId, favoriteType, type, con.getIsPlayable(), tuneInService);
                contextDialog.show(getFragmentManager(), RadioContextDialogFragment.class.getSimpleName());
            }
        }
        return true;
    }

    /**
     * Reads mArray directly instead of the list given to super; initView passes mArray as that
     * list, so both refer to the same data.
     */
    private class TuneInAdapter extends ArrayAdapter<ListRadioInfo> {
        private LayoutInflater    mInflater;
        public TuneInAdapter(Context context, int textViewResourceId, List<ListRadioInfo> objects) {
            super(context, textViewResourceId, objects);
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return mArray.size();
        }

        /**
         * Each layout branch fills only the fields its layout has; the rest stay null, and getView
         * binds only non-null fields.
         */
        class LayerHolder {
            TextView                    title;
            ImageView                   favoriteIcon;
            TextView                    description;
            TextView                    bandWidth;
            TextView                    mimeType;
            TextView                    duration;
            ImageView                   thumbnail;
            View                        codecInfo;
            TextView                    playIcon;
        }
        /**
         * Stations are enabled only when playable; every other type, including a null type, is
         * enabled. Disabled rows receive no clicks.
         */
        @Override
        public boolean isEnabled(int position) {
            boolean ret = false;
            ListRadioInfo con = mArray.get(position);
            if(con.getType() != null && "station".equals(con.getType())) {
                if(con.getIsPlayable()) {
                    ret = true;
                }
            }
            else {
                ret = true;
            }
            return ret;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // When the fragment is detached, a plain row is returned without binding, because
            // getString and getResources need an attached fragment.
            if (getActivity() == null) {
                if(convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_internet_radio_service, null);
                }
                return convertView;
            }
            // A fresh holder is used unless the recycle branch below takes the one stored in the
            // row's tag.
            LayerHolder holder = new LayerHolder();
            ListRadioInfo con = mArray.get(position);
            String type = con.getType();
            boolean isBrowsable = con.getIsBrowsable();
            boolean isPlayable = con.getIsPlayable();
            // The layout is chosen by type: browsable downloads and directories use the service
            // layout, playable downloads and stations use the browse layout, and messages get a
            // title-only service row.
            if ((convertView == null && "download".equals(type) && isBrowsable) || (convertView != null && "download".equals(type) && isBrowsable && convertView.getId() != R.layout.item_internet_radio_service)) {
                convertView = mInflater.inflate(R.layout.item_internet_radio_service, null);
                holder.title = (TextView) convertView.findViewById(R.id.item_internet_radio_name);
                holder.description = (TextView) convertView.findViewById(R.id.item_internet_radio_description);
                holder.favoriteIcon = (ImageView) convertView.findViewById(R.id.item_internet_radio_favorite_icon);
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.item_internet_radio_station_logo);
                // Default logo shown until a cached or downloaded logo replaces it below.
                holder.thumbnail.setImageResource(R.drawable.browse_tunein);
                convertView.setTag(holder);
            } else if((convertView == null && "download".equals(type) && isPlayable) || (convertView != null && "download".equals(type) && isPlayable && convertView.getId() != R.layout.item_internet_radio_browse)) {
                convertView = mInflater.inflate(R.layout.item_internet_radio_browse, null);
                holder.playIcon = (TextView) convertView.findViewById(R.id.item_internet_radio_play_icon);
                holder.title = (TextView) convertView.findViewById(R.id.item_internet_radio_name);
                holder.favoriteIcon = (ImageView) convertView.findViewById(R.id.item_internet_radio_favorite_icon);

                holder.codecInfo = convertView.findViewById(R.id.item_internet_radio_codec_info);
                holder.description = (TextView) convertView.findViewById(R.id.item_internet_radio_description);
                holder.duration = (TextView) convertView.findViewById(R.id.item_internet_radio_duration);
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.item_internet_radio_station_logo);
                holder.thumbnail.setImageResource(R.drawable.browse_tunein);
                convertView.setTag(holder);
            } else if ((convertView == null && "station".equals(type)) || (convertView != null && "station".equals(type) && convertView.getId() != R.layout.item_internet_radio_browse)) {
                convertView = mInflater.inflate(R.layout.item_internet_radio_browse, null);
                holder.playIcon = (TextView) convertView.findViewById(R.id.item_internet_radio_play_icon);
                holder.title = (TextView) convertView.findViewById(R.id.item_internet_radio_name);
                holder.favoriteIcon = (ImageView) convertView.findViewById(R.id.item_internet_radio_favorite_icon);
                holder.codecInfo = convertView.findViewById(R.id.item_internet_radio_codec_info);
                holder.bandWidth = (TextView) convertView.findViewById(R.id.item_internet_radio_band_width);
                holder.mimeType = (TextView) convertView.findViewById(R.id.item_internet_radio_mime_type);
                holder.description = (TextView) convertView.findViewById(R.id.item_internet_radio_description);
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.item_internet_radio_station_logo);
                holder.thumbnail.setImageResource(R.drawable.browse_tunein);
                convertView.setTag(holder);
            } else if ((convertView == null && "directory".equals(type) && isBrowsable) || (convertView != null && "directory".equals(type) && isBrowsable && convertView.getId() != R.layout.item_internet_radio_service)) {
                convertView = mInflater.inflate(R.layout.item_internet_radio_service, null);
                holder.title = (TextView) convertView.findViewById(R.id.item_internet_radio_name);
                holder.description = (TextView) convertView.findViewById(R.id.item_internet_radio_description);
                convertView.setTag(holder);
            } else if ((convertView == null && "message".equals(type)) || (convertView != null && "message".equals(type) && convertView.getId() != R.layout.item_internet_radio_message)) {
                convertView = mInflater.inflate(R.layout.item_internet_radio_service, null);
                holder.title = (TextView) convertView.findViewById(R.id.item_internet_radio_name);
                convertView.setTag(holder);
            } else if(convertView != null) {
                holder = (LayerHolder) convertView.getTag();
            } else {
                convertView = mInflater.inflate(R.layout.item_internet_radio_service, null);
                holder.title = (TextView) convertView.findViewById(R.id.item_internet_radio_name);
                convertView.setTag(holder);
            }
            if(holder.title != null) {
                holder.title.setText(con.getTitle());
            }
            // Playable downloads hide the icon. Otherwise a rating of -1 shows the unfavorite
            // image, 1 the favorite image, and any other value clears the image while keeping the
            // view visible.
            if(holder.favoriteIcon != null) {
                if ("download".equals(type) && isPlayable) {
                    holder.favoriteIcon.setVisibility(View.GONE);
                } else {
                    int favoriteType = con.getRatingType();
                    if(favoriteType == -1) {
                        holder.favoriteIcon.setImageResource(ImgID.BROWSE_TRACK_UNFAVORITE);
                    } else if(favoriteType == 1) {
                        holder.favoriteIcon.setImageResource(ImgID.BROWSE_TRACK_FAVORITE);
                    } else {
                        holder.favoriteIcon.setImageResource(0);
                    }
                    holder.favoriteIcon.setVisibility(View.VISIBLE);
                }
            }
            // The codec block is visible only for playable stations. An empty bandwidth shows "--"
            // followed by the unit string, and "128" shows "128" followed by it; an empty format
            // shows "--".
            if (holder.codecInfo != null) {
                if ("station".equals(type) && isPlayable) {
                    holder.codecInfo.setVisibility(View.VISIBLE);
                } else {
                    holder.codecInfo.setVisibility(View.GONE);
                }
                if (holder.bandWidth != null) {
                    String bandwidth = con.getBandWidth();
                    if (bandwidth.isEmpty()) {
                        bandwidth = "--";
                    }
                    bandwidth += getString(R.string.MBAPID_VTUNERHSTR_LIST5);
                    holder.bandWidth.setText(bandwidth);
                }
                if (holder.mimeType != null) {
                    String format = con.getFormat();
                    if (format.isEmpty()) {
                        format = "--";
                    }
                    holder.mimeType.setText(format);
                }
            }
            // Shown only for playable downloads. The seconds are truncated to a long before
            // formatting, so 125.7 becomes 125; zero or a negative value shows empty text.
            if (holder.duration != null) {
                if ("download".equals(type) && isPlayable) {
                    double time = con.getDurationSec();
                    if(0.0 < time) {
                        String duration = Common.getTimeForDisp((long)time);
                        holder.duration.setText(duration);
                    }
                    else {
                        holder.duration.setText("");
                    }
                    holder.duration.setVisibility(View.VISIBLE);
                } else {
                    holder.duration.setVisibility(View.GONE);
                }
            }
            // Only station and download rows show a description.
            if(holder.description != null) {
                if(!"station".equals(type) && !"download".equals(type)) {
                    holder.description.setVisibility(View.GONE);
                }
                else {
                    String descriptionText = con.getDesc();
                    holder.description.setText(descriptionText);
                    holder.description.setText(descriptionText);
                    holder.description.setVisibility(View.VISIBLE);
                }
            }
            // Logos are looked up by service name and station id. On a miss, a DownloadTask is
            // started for this ImageView; if the executor rejects it, the row keeps the default
            // logo.
            if(holder.thumbnail != null) {
                if(!"station".equals(type) && !"download".equals(type)) {
                    holder.thumbnail.setVisibility(View.GONE);
                }
                else {
                    LogoCache logoCache = LogoCache.getInstance();
                    String tuneInServiceName = con.getServiceName();
                    String stationId = con.getStationId();
                    Bitmap bm = logoCache.getLogo(tuneInServiceName, stationId);
                    if(bm == null) {
                        try {
                            new DownloadTask(mContext, holder.thumbnail, con).execute(null);
                        } catch (RejectedExecutionException ignore) {
                        }
                    }
                    else {
                        holder.thumbnail.setImageBitmap(bm);
                    }
                    holder.thumbnail.setVisibility(View.VISIBLE);
                }
            }
            // The play marker shows when the current audio comes from "tunein" with playback type
            // "station", or "download" while this row is playable, and its station id matches this
            // row's.
            if (holder.playIcon != null) {
                String stationId = con.getStationId();
                PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
                boolean isChecked = false;
                String playingType = audioInfo.getPlaybackType();
                if ("station".equals(playingType) || ("download".equals(playingType) && isPlayable)) {
                    if ("tunein".equals(audioInfo.getServiceName())) {
                        isChecked = true;
                    }
                }
                if (isChecked && stationId != null && stationId.equals(audioInfo.getStationId())) {
                    holder.playIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.playIcon.setVisibility(View.GONE);
                }
            }
            // Non-playable stations get a dimmed title; playable ones get a white title, which
            // also resets the color on recycled rows.
            if("station".equals(type) && holder.title != null) {
                if (!isPlayable) {
                    holder.title.setTextColor(getResources().getColor(R.color.white_50));
                } else {
                    holder.title.setTextColor(getResources().getColor(R.color.white));
                }
            }
            return convertView;
        }
    }
    /**
     * Reloads on every resume, so the list is refetched when returning from a child fragment or
     * another screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        showBrowse();
    }

    /**
     * Cancels any running load before starting a new one. notifyChanged redraws the current
     * contents, while the task's onPreExecute hides the list until the result arrives.
     */
    public void showBrowse() {
        DevLog.i("show TuneIn content List");
        stopTask(mTask);
        mTask = new ShowBrowseTask();
        mTask.execute();
        notifyChanged();
    }

    /**
     * The task is cancelled and dropped so that its result is not applied after pausing; the
     * scroll position saved here is restored after the next load.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopTask(mTask);
        mTask = null;
        mScrollPosition.setScrollPosition(getListView());
    }

    @Override
    public void notifyChanged() {
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void clearScrollPosition() {
        mScrollPosition.clearScrollPosition();
    }

    @Override
    public void updateFavoriteFromStationSearch(ArrayList<String> searchResultIdList) {
        if(searchResultIdList != null && mAdapter != null && Common.isSmartPhone(mContext)) {
        }
    }

    /*
     * Loads the TuneIn content list for the current scope and path
     * (or the search results when the scope is "search").
     */
    private class ShowBrowseTask extends AsyncTask<Void, Void, ArrayList<ListRadioInfo>> {
        /**
         * A non-zero value is treated as an error code and passed to showTuneInErrorDialog.
         */
        int mResult = 0;
        @Override
        protected void onPreExecute() {
            // The list stays hidden and the progress bar visible until onPostExecute runs.
            getListView().setVisibility(View.GONE);
            getProgressBar().setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<ListRadioInfo> doInBackground(Void... params) {
            ArrayList<ListRadioInfo> array = new ArrayList<ListRadioInfo>();

            // A null path is left as is; only an empty path becomes the root separator.
            if(mPath != null && mPath.isEmpty()) {
                mPath = File.separator;
            }
            DevLog.i("getContentList scope = " + mScope + " path = " + mPath + " search = " + mSearchWord);
            // A "search" scope sends the path and search word with the type "search"; any other
            // scope, including null, sends the scope and path.
            if(mScope != null && mScope.equals("search")) {
                mResult = CommonControl.getContentList(mContext, array, SERVICE_NAME, mPath, 0, mSearchWord, "search");
            } else {
                mResult = CommonControl.getContentList(mContext, array, SERVICE_NAME, mScope, mPath, 0);
            }
            return array;
        }

        /**
         * On error, the dialog is skipped when a LauncherActivity is showing its search frame; in
         * both error cases the list stays hidden and mArray keeps its old contents. On success,
         * the rows are replaced, either the list or the empty view is shown, and the saved scroll
         * position is reapplied.
         */
        @Override
        protected void onPostExecute(ArrayList<ListRadioInfo> result) {
            getProgressBar().setVisibility(View.GONE);
            if(mResult != 0) {
                if (mActivity instanceof LauncherActivity) {
                    boolean ret = ((LauncherActivity) mActivity).isSearchFrameVisibility();
                    if (ret) {
                        return;
                    }
                }

                mActivity.showTuneInErrorDialog(mResult);
            } else {
                mArray.clear();
                mArray.addAll(result);
                if (mTotalCount > 0) {
                    mScrollPosition.setScrollPosition(getListView());
                }
                notifyChanged();
                if(mArray.size() > 0) {
                    getEmptyView().setVisibility(View.GONE);
                    getListView().setVisibility(View.VISIBLE);
                } else {
                    getEmptyView().setVisibility(View.VISIBLE);
                    getListView().setVisibility(View.GONE);
                }
                // Element 0 is the row index and element 1 the top offset, matching
                // setSelectionFromTop's arguments.
                int [] position = mScrollPosition.getScrollPosition();
                getListView().setSelectionFromTop(position[0], position[1]);
                getProgressBar().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only a RUNNING task is cancelled, with interruption; a null, pending or finished task is
     * left alone. A cancelled AsyncTask calls onCancelled instead of onPostExecute, so its result
     * is never applied.
     */
    private void stopTask(AsyncTask<?, ?, ?> task) {
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
    }
}
