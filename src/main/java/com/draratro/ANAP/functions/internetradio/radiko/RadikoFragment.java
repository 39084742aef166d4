/*
 * Shows the radiko station list fetched through CommonControl and refreshes it every five seconds
 * while the fragment is resumed. onResume starts ShowBrowseTask, which fills a temporary list off
 * the UI thread, copies it into mArray, restores the scroll position and schedules a one-shot
 * Timer. When the timer fires, StationTimerTask posts back to the UI thread to fetch again, so the
 * refresh loop runs until onPause cancels the task and timer. RadikoAdapter reads mArray directly.
 * A station click stores playback parameters that startPlayback later hands to
 * Common.startRadioPlay.
 */
package com.draratro.ANAP.functions.internetradio.radiko;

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
import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.functions.internetradio.DownloadTask;
import com.draratro.ANAP.functions.internetradio.InternetRadioBrowseFragment;
import com.draratro.ANAP.functions.internetradio.LogoCache;
import com.draratro.HAP.HDDAudioRemote.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.RejectedExecutionException;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonScrollPosition;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.CommonStartPlay;
import jp.co.draratro.lfx.anap.entity.ListRadioInfo;
import jp.co.draratro.lfx.anap.entity.PlayingAudioInfo;

/**
 * Browsing fragment for radiko
 */
public class RadikoFragment extends InternetRadioBrowseFragment {

    /** Arrayed information of radiko */
    ArrayList<ListRadioInfo> mArray = new ArrayList<ListRadioInfo>();
    /**
     * Set in initView and used by the task, the timer and playback, so they stay null until
     * initView has run.
     */
    private CommonFragmentActivity mActivity;
    private Context mContext;
    private RadikoAdapter mAdapter;
    /**
     * Holds the one current fetch; stopTask cancels it and clears the reference before a new one
     * is created.
     */
    private ShowBrowseTask mTask;

    /** Interval to update station information */
    private static final int STATION_UPDATE_TIME  = 5000; // msec 5sec

    /** Timer interfaces instance */
    private Timer     mStationTimer;

    /**
     * Passed to playback; the adapter's play-icon check compares against its own "radiko" literal
     * instead.
     */
    private final String SERVICE_NAME = "radiko";

    /**
     * This and the next two fields are written by onItemClick and read by startPlayback.
     */
    private int mPlaybackType = 7;
    private String mPlaybackTypeForWebApi = "station";
    private String mStationId = "";

    /**
     * 1 when a click happens during playback (mOnPlayback), otherwise 0.
     */
    private int mPlayKind = 0;

    /** Save/Restore Scroll position */
    private CommonScrollPosition mScrollPosition = new CommonScrollPosition();

    public RadikoFragment() {
        super();
    }

    public RadikoFragment(String breadcrumb, String itemName, boolean startPlayback) {
        super(breadcrumb, itemName, startPlayback);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.internet_radio_service_fragment;
    }

    @Override
    protected void initView(View v) {
        super.initView(v);

        mActivity = (CommonFragmentActivity) getActivity();
        mContext = getActivity();

        // Kept hidden until a fetch returns at least one entry.
        getListView().setVisibility(View.GONE);

        // The adapter is built on mArray itself, so refilling mArray later is what changes the
        // rows.
        mArray.clear();
        mAdapter = new RadikoAdapter(mContext, 0, mArray);
        getListView().setAdapter(mAdapter);

        setLogoImage(ImgID.RADIKO_LOGO);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes mArray directly, because the adapter's count is mArray.size().
        ListRadioInfo con = mArray.get(position);

        // During playback only the web API type is reset and mPlaybackType keeps its last value;
        // otherwise mPlaybackType returns to 7 and the web API string is left as it was.
        if (mOnPlayback) {
            mPlayKind             = 1;
            mPlaybackTypeForWebApi = "station";
            mStationId            = con.getStationId();
        } else {
            mPlayKind             = 0;
            mPlaybackType         = 7;
            mStationId            = con.getStationId();
        }

        CommonStartPlay commonStartPlay = new CommonStartPlay(mContext, mActivity, this, position, getFragmentManager());
        commonStartPlay.startPlay();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes long clicks, so they do nothing.
        return true;
    }

    @Override
    public void startPlayback(int position) {
        // Do playback
        Common.startRadioPlay(mContext, mActivity, mPlayKind, SERVICE_NAME, mStationId, mPlaybackType, mPlaybackTypeForWebApi, mTitle, "", mBreadCrumb, "", 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts a new fetch, which also restarts the refresh timer chain.
        showStationList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any fetch and the pending refresh, and saves the scroll position so the next fetch
        // can restore it.
        stopTask();
        mScrollPosition.setScrollPosition(getListView());
        if (mStationTimer != null) {
            mStationTimer.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTask();
    }

    @Override
    public  void notifyChanged() {
        // Null before initView has run.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Get lists from WEB API
     */
    private void showStationList() {
        // Cancelling first keeps a single refresh chain, since each successful fetch creates a new
        // Timer.
        if (mStationTimer != null) {
            mStationTimer.cancel();
        }

        stopTask();

        mTask = new ShowBrowseTask();
        mTask.execute((Void) null);
    }

    /**
     * Stop task (ShowBrowseTask)
     */
    private void stopTask() {
        // cancel(true) interrupts the background work, and AsyncTask then skips onPostExecute for
        // that task.
        if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            mTask.cancel(true);
        }
        mTask = null;
    }

    /**
     * Adapter for ListView Sub class to use the ListView only
     *
     */
    private class RadikoAdapter extends ArrayAdapter<ListRadioInfo> {

        /** Inflater for the layout */
        private LayoutInflater mInflater = null;

        /**
         * Resource 0 is passed because getView inflates its own row layout.
         */
        public RadikoAdapter(Context context, int resource, List<ListRadioInfo> objects) {
            super(context, resource, objects);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mArray.size();
        }

        @Override
        public boolean isEnabled(int position) {
            // Unplayable rows are disabled, so their clicks never reach onItemClick.
            boolean ret = false;
            ListRadioInfo con = mArray.get(position);
            if (con.getIsPlayable()) {
                ret = true;
            }
            return ret;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // This fresh holder is used only for a newly inflated row; a recycled row swaps in the
            // holder from its tag.
            RadikoAdapter.LayerHolder holder = new RadikoAdapter.LayerHolder();
            ListRadioInfo con = mArray.get(position);
            String type = con.getType();

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_internet_radio_radiko_browse, null);

                // Find view from this
                holder.title = (TextView) convertView.findViewById(R.id.item_internet_radio_radiko_browse_name);
                holder.programTitle = (TextView) convertView.findViewById(R.id.item_internet_radio_radiko_browse_program_title);
                holder.playIcon = (TextView) convertView.findViewById(R.id.item_internet_radio_radiko_browse_play_icon);
                holder.time = (TextView) convertView.findViewById(R.id.item_internet_radio_radiko_browse_time);
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.item_internet_radio_radiko_browse_station_logo);

                convertView.setTag(holder);
            } else {
                // Get a holder if the view has displayed
                holder = (RadikoAdapter.LayerHolder) convertView.getTag();
            }

            if (holder.title != null) {
                holder.title.setText(con.getTitle());
            }

            if (holder.programTitle != null) {
                holder.programTitle.setText(con.getProgramTitle());
            }

            // The icon shows only when the current audio is radiko "station" playback with this
            // row's station id; for example, a playing station matching the row's id shows it,
            // while a null row id or any other service hides it.
            if (holder.playIcon != null) {
                String stationId = con.getStationId();
                PlayingAudioInfo info = CommonSoundInfo.getInstance().getAudioInfo();
                String playbackType = info.getPlaybackType();
                boolean flag = false;
                if ("station".equals(playbackType)) {
                    if ("radiko".equals(info.getServiceName())) {
                        flag = true;
                    }
                }

                if (flag && stationId != null && stationId.equals(info.getStationId())) {
                    holder.playIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.playIcon.setVisibility(View.GONE);
                }
            }

            if (holder.thumbnail != null) {

                LogoCache cache = LogoCache.getInstance();
                String serviceName = con.getServiceName();
                String stationId = con.getStationId();
                Bitmap bm = cache.getLogo(serviceName, stationId);
                // On a cache miss the ImageView and row are handed to DownloadTask; if the
                // executor rejects the task, the exception is swallowed and the row is drawn
                // without a download.
                if (bm == null) {
                    try {
                        new DownloadTask(mContext, holder.thumbnail, con).execute((Void) null);
                    } catch (RejectedExecutionException e) {
                        // Ignore exception
                    }
                } else {
                    holder.thumbnail.setImageBitmap(bm);
                }
            }

            // The time text is set only for a non-empty start time; otherwise a recycled row keeps
            // its earlier text.
            String startDateTime = con.getStartDateTime();
            if (holder.time != null && startDateTime != null && startDateTime.isEmpty() == false) {
                // Builds the displayed time from the start time and duration in seconds.
                String time = Common.getDateTime(startDateTime, con.getDurationSec());
                holder.time.setText(time);
            }

            // Only station rows are recoloured: half-white for unplayable and white for playable,
            // matching isEnabled.
            if ("station".equals(type)) {
                if (holder.title != null && holder.programTitle != null) {
                    boolean isPlayable = con.getIsPlayable();
                    if (isPlayable == false) {
                        // Not available
                        holder.title.setTextColor(getResources().getColor(R.color.white_50));
                    } else {
                        // Enable
                        holder.title.setTextColor(getResources().getColor(R.color.white));
                    }
                }
            }

            return convertView;
        }

        /**
         * Holder class
         */
        class LayerHolder {
            /**
             * Any of these may be null if the row layout lacks the id, so every use is
             * null-checked.
             */
            TextView title;
            TextView programTitle;
            TextView playIcon;
            TextView time;
            ImageView thumbnail;
        }

    }

    /**
     * This task is for update list of radiko
     *
     */
    private class ShowBrowseTask extends AsyncTask<Void, Void, ArrayList<ListRadioInfo>> {
        /** Result */
        int mResult = 1;

        @Override
        protected ArrayList<ListRadioInfo> doInBackground(Void... params) {
            ArrayList<ListRadioInfo> tmpArray = new ArrayList<ListRadioInfo>();
            // getContentList fills tmpArray in place and returns the status code, which
            // onPostExecute reads from mResult.
            mResult = CommonControl.getContentList(mContext, tmpArray, "radiko", File.separator, Integer.valueOf(-1));

            return tmpArray;
        }

        @Override
        protected void onPostExecute(ArrayList<ListRadioInfo> result) {

            // The progress bar is hidden on both success and error.
            getProgressBar().setVisibility(View.GONE);

            // No timer is scheduled on error, so refreshing stops until the next onResume.
            if (mResult != 0) {
                // Show a error message
                mActivity.showGetContentListErrorDialog(mResult);
            } else {
                mArray.clear();
                mArray.addAll(result);
                // Records the position shown before the new rows are drawn, then restores it after
                // notifyChanged, so the user's place survives each five-second refresh.
                mScrollPosition.setScrollPosition(getListView());

                notifyChanged();

                // An empty result leaves the list hidden.
                if (mArray.size() > 0) {
                    getListView().setVisibility(View.VISIBLE);
                }

                int[] loc = mScrollPosition.getScrollPosition();
                getListView().setSelectionFromTop(loc[0], loc[1]);

                // Each timer fires once after 5000 ms; the loop continues only because every
                // successful fetch schedules the next one.
                StationTimerTask timer = new StationTimerTask();
                mStationTimer = new Timer();
                // Refresh the station list after the update interval
                mStationTimer.schedule(timer, STATION_UPDATE_TIME);

            }
        }
    }

    /**
     * Calling thread to update stations, convert processing to UI thread
     */
    private class StationTimerTask extends TimerTask {
        /**
         * Runs on the Timer's thread, so the refresh is posted to the activity's handler to touch
         * views on the UI thread.
         */
        public void run () {
            mActivity.getHandler().post(new Runnable() {
                    public void run() {
                        showStationList();
                    }
                });
        }
    }

}
