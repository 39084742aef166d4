/*
 * Shows the SensMe channel list with a track count per channel, and starts playback or opens the
 * unregistered-tracks list when a row is tapped. Loading always goes through load(): it clears
 * mArray, hides the list, and starts a SetDataTask. That task queries a count per channel under
 * the current storage and codec conditions, then appends the rows to mArray, which the adapter
 * reads directly. The conditions the task computes are kept in fields and reused by startPlayback.
 * initView must run before onResume, because onResume reads mAdapter and load() needs mView and
 * mListView.
 */
package com.draratro.ANAP.functions.sensme;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FileTypeItem;
import com.draratro.ANAP.framework.functions.FileTypeListener;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.dao.SensMeDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonScrollPosition;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.CommonStartPlay;
import jp.co.draratro.lfx.anap.entity.PlayingAudioInfo;

/**
 * Registers itself as the list's click and long-click listener, and as a file-type listener so
 * that a file-type change re-queries the counts.
 */
public class SensMeFragment extends FunctionFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, FileTypeListener {

    private CommonFragmentActivity mActivity = null;

    private Context mContext;
    private View mView;

    private ListView mListView;
    private ImageView mBackButton;

    private SensMeAdapter mAdapter;

    /**
     * The only row storage: SetDataTask fills it on the main thread, the adapter renders it, and
     * click handlers index it by list position.
     */
    private ArrayList<SensMeItem> mArray = new ArrayList<>();

    /**
     * The current load, if any; at most one runs at a time because load() and onPause cancel the
     * previous one.
     */
    private SetDataTask mTask;

    /**
     * Saved in onPause and reload, restored in onPostExecute, so the list keeps its place across a
     * reload.
     */
    private CommonScrollPosition mScrollPosition = new CommonScrollPosition();

    // playable extra condition
    private String mExternalCondition = "";
    // playable codec condition
    private String mCodecCondition = "";

    /**
     * initView runs before mActivity is set; this is fine because the load it may start does not
     * touch mActivity, but notifyChanged and startPlayback need mActivity set.
     */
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
        // An empty list with no running task means nothing was loaded, or the load was cancelled
        // in onPause (load had already cleared mArray), so it loads again. Otherwise it reloads
        // only when the update flag says the SensMe data changed.
        if (mAdapter.getCount() <= 0 && !isRunning()) {
            load();
        } else {
            if (Common.getInstance().isUpdateSensme()) {
                reload();
            }
        }
        notifyChanged();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancelling here means onPostExecute will not run on a paused view. mArray stays empty,
        // so the next onResume reloads.
        if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
            mTask.cancel(true);
        }
        mTask = null;

        // Save scroll position.
        mScrollPosition.setScrollPosition(mListView);
    }

    /**
     * Only RUNNING counts; a PENDING or FINISHED task is treated as idle.
     */
    private boolean isRunning() {
        return mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    private void initView(View view) {
        mContext = getActivity();

        mView = view;

        final TextView title = (TextView)mView.findViewById(R.id.title);
        title.setText(R.string.MBAPID_SENSME_TITLE);

        mListView = (ListView)view.findViewById(R.id.list);
        mListView.setDivider(getResources().getDrawable(R.drawable.list_line_40));
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        // Set up the adapter.
        mAdapter = new SensMeAdapter(mContext, mArray);
        mListView.setAdapter(mAdapter);

        // The back button shows only on smartphones; onBackPressed uses its visibility to decide
        // whether to close the whole activity.
        int backBtnVisible = View.GONE;
        if (Common.isSmartPhone(mContext)) {
            backBtnVisible = View.VISIBLE;
        }
        mBackButton = (ImageView) view.findViewById(R.id.backButton);
        if (mBackButton != null) {
            mBackButton.setVisibility(backBtnVisible);
            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // When the update flag is set, the load is left to onResume. For example, with the flag
        // true, mAdapter.getCount() is 0 there, so onResume calls load() once instead of twice.
        if (!Common.getInstance().isUpdateSensme()) {
            load();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_list_fragment;
    }

    @Override
    public String getFunctionId() {
        // Falls back to a fixed function id string when the base class supplies none.
        String functionId = super.getFunctionId();
        if(functionId == null) {
            functionId = "service:sony.com:ANAP:sensme";
        }
        return functionId;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SensMeItem content = mArray.get(position);

        // The unregistered entry opens a sub-list instead of playing.
        if (content.getId() == SensMeIds.UNREGISTEREDID) {
            // Show Unregistered folder
            UnregisteredSensMeFragment fragment = new UnregisteredSensMeFragment();
            showNextFragment(fragment);
        } else {
            int count = content.getCount();
            // The count comes from the last load, so a channel that showed zero tracks shows the
            // error dialog without attempting playback.
            if (count <= 0) {
                // Show no tracks error dialog
                Common.showMessageDialog(mContext, R.string.MBAPID_NOTRACKSERR_MSG, R.string.MBAPID_NOTRACKSERR_BTN);
            } else {
                CommonStartPlay play = new CommonStartPlay(mContext, mActivity, this, position, getFragmentManager());
                play.startPlay();
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns true on every path, so a long press never also fires onItemClick. The context
        // dialog appears only online, for a real channel, on a device with NFC. Its message is the
        // row's displayed name.
        if(!CommonPreference.getInstance().isOfflineMode(mContext)) {
            final SensMeItem content = mArray.get(position);
            final int sensMeId = content.getId();

            if ((sensMeId != SensMeIds.UNREGISTEREDID) && Common.isNfcSupported(mContext)) {
                TextView text = (TextView)view.findViewById(R.id.name);
                String message = text.getText().toString();
                SensMeContextDialogFragment dialog  = new SensMeContextDialogFragment(mContext, mActivity, message, sensMeId);
                dialog.show(getFragmentManager(), SensMeContextDialogFragment.class.getSimpleName());
            }
            return true;
        }
        return true;
    }

    @Override
    public void startPlayback(int position) {
        final SensMeItem content = mArray.get(position);
        final int sensMeId = content.getId();
        if (sensMeId != SensMeIds.UNREGISTEREDID) {
            int result = Common.checkSensMe(mContext, sensMeId, mExternalCondition, mCodecCondition);
            // Result 1 shows an unplayable toast, 2 shows the no-tracks dialog, and any other
            // value opens PlaybackActivity.
            switch (result) {
                case 1:
                    // Posted through the activity handler so that the toast is shown from that
                    // handler's thread.
                    mActivity.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            int strId = R.string.MBAPID_UNPLAYABLEERR_MSG;
                            ToastUtil.showToast(mContext, strId, Toast.LENGTH_SHORT);
                        }
                    });
                    break;
                case 2:
                    // Show no tracks error dialog
                    Common.showMessageDialog(mContext, R.string.MBAPID_NOTRACKSERR_MSG, R.string.MBAPID_NOTRACKSERR_BTN);
                    break;
                default:
                    // In demo mode the chosen channel is persisted, and getView then uses it for
                    // the now-playing mark instead of the live audio info.
                    if(CommonPreference.getInstance().isDemoMode(mContext)){
                        //DEMOモードの場合、保存する
                        CommonPreference.getInstance().setDemoPlayingType(mContext, "sensMe");
                        CommonPreference.getInstance().setDemoPlayingSensMeIndex(mContext, sensMeId);
                        CommonPreference.getInstance().setDemoPlayingState(mContext, 101);
                    }
                    // The extras carry the list position and the channel id; the remaining values
                    // are fixed for this screen.
                    Intent intent = new Intent(mContext, PlaybackActivity.class);
                    intent.putExtra("key_playback_type", 2);
                    intent.putExtra("key_position", position);
                    intent.putExtra("key_playback_id", sensMeId);
                    intent.putExtra("key_all_play", true);
                    intent.putExtra("key_base_type", 0);
                    startActivityForResult(intent, 0);
                    if (mActivity != null) {
                        Common.overridePendingTransition(mActivity, 1);
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // A hidden back button means a non-smartphone layout, where back finishes the activity and
        // returns false instead of popping a fragment.
        if(mBackButton!=null && mBackButton.getVisibility() != View.VISIBLE) {
            mActivity.finish();
            return false;
        }

        if(mActivity!=null && Common.isSmartPhone(mContext)) mActivity.setActionBarButton();

        return super.onBackPressed();
    }

    @Override
    public void reload() {
        // Saving first lets onPostExecute restore the same scroll offset after the rows are
        // rebuilt.
        mScrollPosition.setScrollPosition(mListView);
        load();
    }

    private void load() {
        // The list stays hidden behind the progress view until onPostExecute refills mArray, so
        // the emptied list is never shown.
        mView.findViewById(R.id.progressRescan).setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mArray.clear();

        // Cancelling keeps a stale task from appending a second copy of the rows to mArray.
        if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
            mTask.cancel(true);
            mTask = null;
        }
        mTask = new SetDataTask();
        mTask.execute((Void) null);
    }

    @Override
    public void notifyChanged() {
        super.notifyChanged();
        if(mAdapter!=null) {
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
    public void onFileTypeSelected(ArrayList<FileTypeItem> array) {
        reload();
    }


    /**
     * Builds the full row list off the main thread; only onPostExecute touches mArray and the
     * views.
     */
    private class SetDataTask extends AsyncTask<Void, Void, ArrayList<SensMeItem>> {
        @Override
        protected ArrayList<SensMeItem> doInBackground(Void... params) {
            // Written from the background thread and read later by startPlayback.
            mExternalCondition = CommonControl.getExternalStorageConditions(mContext);
            // get playable codec condition
            mCodecCondition = CommonControl.getCodecCondition(mContext, CommonDao.AUDIO_TBL_S);

            ArrayList<SensMeItem> array = new ArrayList<>();
            SensMeDao dao = new SensMeDao();
            int length = SensMeIds.SENSMEIDS.length;
            // The unregistered entry keeps the image of the previous entry.
            int resId = -1;
            // The three SensMeIds arrays are parallel, so index i selects the id, the strings and
            // the image of the same row.
            for (int i = 0; i < length ; i++) {
                int count;
                int sensMeId = SensMeIds.SENSMEIDS[i];
                SensMeItem item = new SensMeItem();

                if (sensMeId == SensMeIds.UNREGISTEREDID) {
                    count = dao.selectUnregisteredTracksCount(mContext, mExternalCondition, mCodecCondition);
                } else {
                    count = dao.selectTracksCount(mContext, sensMeId, mExternalCondition, mCodecCondition);
                    resId = SensMeIds.SENSME_IMG_IDS[i];
                }

                item.setId(sensMeId);
                String title = getString(SensMeIds.SENSME_STR_IDS[i][0]);
                item.setTitle(title);
                // A second slot equal to UNREGISTEREDID marks a row with no description.
                if (SensMeIds.SENSME_STR_IDS[i][1] != SensMeIds.UNREGISTEREDID){
                    String descriptionTxt = getString(SensMeIds.SENSME_STR_IDS[i][1]);
                    item.setDescription(descriptionTxt);
                }
                item.setImgRes(resId);
                item.setCount(count);

                array.add(item);

                // Returning null on cancel is harmless, since AsyncTask calls onCancelled instead
                // of onPostExecute for a cancelled task.
                if (isCancelled()) {
                    array = null;
                    return array;
                }
            }

            // Cleared only after a complete pass, so a cancelled load leaves the update flag set
            // for the next onResume.
            Common.getInstance().setUpdateSensme(false);

            return array;
        }

        @Override
        protected void onPostExecute(ArrayList<SensMeItem> array) {
            // Appends to the list that load() emptied.
            mArray.addAll(array);

            mView.findViewById(R.id.progressRescan).setVisibility(View.GONE);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            // The first element is the row index and the second the pixel offset from the top.
            int pos[] = mScrollPosition.getScrollPosition();
            mListView.setSelectionFromTop(pos[0], pos[1]);
            mListView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Renders mArray rows, reusing row views through a ViewHolder stored in each view's tag.
     */
    private class SensMeAdapter extends ArrayAdapter<SensMeItem> {

        private class ViewHolder {
            private TextView title;
            private TextView description;
            private ImageView icon;
            private TextView count;
            private View playIcon;
        }
        /**
         * Fixed pixel height given to the title of the unregistered row, which has no icon; other
         * titles wrap their content.
         */
        private int mHeight;

        private LayoutInflater mInflater;


        /**
         * コンストラクタ
         */
        public SensMeAdapter(Context context, List<SensMeItem> array) {
            super(context, 0, array);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            this.mHeight = getResources().getDimensionPixelSize(R.dimen.list_item_jacket_height);
        }

        @Override
        public int getCount() {
            return mArray.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SensMeItem sensMeItem = mArray.get(position);
            ViewHolder holder;
            // When the cell for the first time
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_sensme, null);

                // Holding the view object
                holder = new ViewHolder();
                holder.title = (TextView)convertView.findViewById(R.id.name);
                holder.description = (TextView)convertView.findViewById(R.id.txtDescription);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.count = (TextView)convertView.findViewById(R.id.count);
                holder.playIcon = (TextView)convertView.findViewById(R.id.txtNowPlayIcon);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            int sensMeId = sensMeItem.getId();
            int visible;
            int height;
            // The unregistered row hides its icon and play mark and gets the fixed title height.
            if (sensMeId == SensMeIds.UNREGISTEREDID) {
                visible = View.GONE;
                height = this.mHeight;
                holder.playIcon.setVisibility(View.GONE);
            } else {
                visible = View.VISIBLE;
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.icon.setImageResource(sensMeItem.getImgRes());

                // highlights the now playing channel
                PlayingAudioInfo mAudioInfo = CommonSoundInfo.getInstance().getAudioInfo();
                int sensMeIdCurrent = mAudioInfo.getSensMeIndex();
                if(CommonPreference.getInstance().isDemoMode(mContext)){
                    sensMeIdCurrent = CommonPreference.getInstance().getDemoPlayingSensMeIndex(mContext);
                }
                if (sensMeId == sensMeIdCurrent){
                    holder.playIcon.setVisibility(View.VISIBLE);
                }else{
                    holder.playIcon.setVisibility(View.GONE);
                }
            }

            holder.title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

            holder.title.setText(sensMeItem.getTitle());
            holder.count.setText(String.valueOf(sensMeItem.getCount()));
            holder.icon.setVisibility(visible);
            // Rows with an empty description hide that field, so that recycled views do not show
            // stale text.
            if (!sensMeItem.getDescription().isEmpty()){
                holder.description.setVisibility(View.VISIBLE);
                holder.description.setText(sensMeItem.getDescription());
            } else {
                holder.description.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
