/*
 * Shows the play queue as a list, keeps its count label and current-track selection in step with
 * the playback state, and lets the user start a track, open a track context menu or add the whole
 * queue to a playlist. The queue is held in mArray and handed to a PlayQueueListAdapter when the
 * view is created. Later changes arrive through update, changeListIndex, updateCount,
 * notifyDataSetChanged and updateFavoriteFromAudioSearch, which post their work to mHandler and
 * lock on the adapter before touching it. In demo mode the playing track comes from stored
 * preferences instead of CommonSoundInfo, and a tap only records demo state instead of starting
 * playback.
 */
package com.draratro.ANAP.functions.playback;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.tracks.TracksContextDialogFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.CommonStartPlay;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;

/**
 * The fragment is its own listener for item taps and long-presses on the queue list.
 */
public class PlayQueueFragment extends FunctionFragment  implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
    private CommonFragmentActivity mActivity;
    private PlayQueueListAdapter mPlayQueueAdapter;
    private PlayQueueListView mListView;
    private TextView mPlayqueueCount;
    private ImageView mAddPlaylistButton;
    /**
     * Static, so one reference is shared by every instance; setProgressVisibility finds the
     * progress view through it, so it points at whichever view initView saw last.
     */
    private static View mView = null;
    private Context mContext;
    /**
     * Position of the last long-pressed row, read back by DismissListener after the context dialog
     * closes; -1 until a long-press has opened a dialog.
     */
    private int mLongClickPosition = -1;
    /**
     * Both constructors create it again; a Handler made with no arguments is bound to the
     * constructing thread's Looper, so every posted update below runs on that thread.
     */
    private Handler mHandler = new Handler();
    private ArrayList<ListAreaAudio> mArray;

    public PlayQueueFragment() {
        mHandler = new Handler();
        // The no-argument constructor starts with an empty queue, so the list stays hidden until
        // update supplies items.
        mArray=new ArrayList<ListAreaAudio>();
    }

    public PlayQueueFragment(ArrayList<ListAreaAudio> array) {
        // Keeps the caller's list object itself, so later changes the caller makes to it are seen
        // here and by the adapter.
        mArray=array;
        mHandler = new Handler();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.playqueue_fragment;
    }

    /**
     * Returns the live queue list, not a copy.
     */
    public ArrayList<ListAreaAudio> getListArray(){
        return mArray;
    }

    @Override
    protected void onInitialCreateView(View view, Bundle savedInstanceState) {
        super.onInitialCreateView(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        int nowPlayingListIndex;
        // Read here, not in a constructor, because getActivity only returns the host once the
        // fragment is attached; every listener below uses it.
        mContext=getActivity();

        mView = view;
        // On phones the title is made INVISIBLE, which keeps its space in the layout, unlike GONE.
        if(Common.isSmartPhone(mContext)){
            view.findViewById(R.id.title).setVisibility(View.INVISIBLE);
        }

        mActivity = (CommonFragmentActivity)getActivity();
        mActivity.setCurrentFragment(this);
        //リスト領域
        mListView = (PlayQueueListView)view.findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        // The list starts hidden and is made visible only when the queue has at least one item,
        // here or in update.
        mListView.setVisibility(View.GONE);
        //PlayQueueアイテム数表示領域
        mPlayqueueCount = (TextView)view.findViewById(R.id.count);
        mPlayqueueCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays 0 when demo mode reports an id outside 101..115, so a tap on the count
                // then scrolls to the top row.
                int listIndex = 0;
                if(mListView != null && mArray != null){
                    if(CommonPreference.getInstance().isDemoMode(mContext)){
                        int trackId = CommonPreference.getInstance().getDemoPlayingTrackId(mContext);
                        // demo track ids 101..115 map to list positions 0..14
                        if(101 <= trackId && trackId <= 115){
                            listIndex = trackId - 101;
                        }
                    }else{
                        listIndex = CommonSoundInfo.getInstance().getListIndex();
                    }
                    // Ignores a stale index from the playback state, e.g. index 5 with a 3-item
                    // queue.
                    if(listIndex >= 0 && listIndex < mArray.size()){
                        mListView.setSelection(listIndex);
                    }
                }
            }
        });
        //プレイリスト追加ボタン
        mAddPlaylistButton = (ImageView)view.findViewById(R.id.add);
        mAddPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonPreference.getInstance().isDemoMode(mContext)) {
                    //デモモードではない場合のみ処理を行う
                    if ((mActivity != null) && (mActivity instanceof PlaybackActivity)) {
                        // An empty or null queue only logs an error; otherwise the whole queue,
                        // with the select-playlist title and subtitle, goes to
                        // PlaybackActivity.addPlaylist together with this fragment.
                        if (mArray != null && mArray.size() > 0) {
                            int count = mArray.size();
                        	String title = getString(R.string.MBAPID_SELECTPLAYLISTPB_TITLE);
                        	String breadCrumb = getString(R.string.MBAPID_SELECTPLAYLISTPB_SUBTITLE);
                            ((PlaybackActivity)mActivity).addPlaylist(mArray, title, breadCrumb, PlayQueueFragment.this);
                        } else {
                            //PlayQueueにTrackが存在しない場合は何もしない
                            DevLog.e("No PlayQueue Track");
                        }
                    }
                }
            }
        });
        //Adapterの生成と設定
        mPlayQueueAdapter = new PlayQueueListAdapter(mContext, R.layout.item_playqueue, 0, mArray,0);
        // The adapter gets the same list object as mArray, and setPlayQueue(true) is set before it
        // is attached to the list view.
        if(mPlayQueueAdapter != null){
            // The adapter doubles as the lock shared with the update methods and DismissListener,
            // so list changes and their notifies don't interleave.
            synchronized (mPlayQueueAdapter){
                mPlayQueueAdapter.setPlayQueue(true);
                mListView.setAdapter(mPlayQueueAdapter);

                if (mArray != null && mArray.size() > 0) {
                    mListView.setVisibility(View.VISIBLE);
                    int count = mArray.size();
                    //アイテム数表示
                    String countStr = String.valueOf(count);
                    String strCount = mContext.getString(R.string.MBAPID_PLAYQUEUE_SUBTITLE);
                    mPlayqueueCount.setText(strCount + countStr);
                    setProgressVisibility(false);
                }

                // 位置取得
                DevLog.i("call");
                mPlayQueueAdapter.notifyDataSetChanged();
                // Picks the row to scroll to: a demo track id of 103 gives row 2, an id outside
                // 101..115 gives row 0, and outside demo mode the index comes from
                // CommonSoundInfo.
                if (CommonPreference.getInstance().isDemoMode(mContext)) {
                    int trackId = CommonPreference.getInstance().getDemoPlayingTrackId(mContext);
                    if(101 <= trackId && trackId <= 115){
                        nowPlayingListIndex = trackId - 101;
                    }else{
                        nowPlayingListIndex = 0;
                    }
                } else {
                    nowPlayingListIndex = CommonSoundInfo.getInstance().getListIndex();
                }
                // Scrolls only when the index fits the queue; with an empty queue nothing is
                // selected.
                if(nowPlayingListIndex >= 0 && nowPlayingListIndex < mArray.size()){
                    mListView.setSelection(nowPlayingListIndex);
                }
            }
        }

        // Under PlaybackActivity the progress indicator is hidden here even for an empty queue
        // unless the queue data is still updating, in which case a later non-empty update hides
        // it.
        if(mActivity instanceof PlaybackActivity){
            boolean isUpdating = ((PlaybackActivity)mActivity).isUpdatingPlayQueueData();
            if(isUpdating == false){
                setProgressVisibility(false);
            }
        }
    }

    // リストアイテムクリック
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In demo mode a tap stores playing state 101 and the tapped track id, refreshes the play
        // view, and moves the adapter's current-row marker to the tapped position.
        if(CommonPreference.getInstance().isDemoMode(mContext)){
            int trackId = mPlayQueueAdapter.getItem(position).getId();
            CommonPreference.getInstance().setDemoPlayingState(mContext, 101);
            CommonPreference.getInstance().setDemoPlayingTrackId(mContext, trackId);
            ((PlaybackActivity) getActivity()).setPlayViewForDemo(trackId, false);

            if(mPlayQueueAdapter != null){
                synchronized (mPlayQueueAdapter){
                    mPlayQueueAdapter.setListIndex(position);
                    DevLog.i("call");
                    mPlayQueueAdapter.notifyDataSetChanged();
                }
            }
        }else{
            //再生開始処理
            CommonStartPlay startPlay = new CommonStartPlay(mContext, mActivity, this, position, getFragmentManager());
            startPlay.startPlay();
        }
    }

    @Override
    public void startPlayback(int listIndex) {
        // On failure the error toast is posted through the activity's handler instead of shown
        // directly, so it runs on that handler's thread.
        boolean result = CommonControl.setPlayContent(mContext, listIndex);
        if (!result) {
            mActivity.getHandler().post(new Runnable(){
                @Override
                public void run() {
                    String strErr = getString(R.string.MBAPID_UNEXPECTEDERR_MSG);
                    ToastUtil.showToast(mContext, strErr, Toast.LENGTH_LONG);
                }
            });
        }
    }

    // 長押しでのイベント
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean select;

        // Rows without a txtListAreaName view return false, leaving the long-press unconsumed.
        TextView title = (TextView)view.findViewById(R.id.txtListAreaName);
        if(title == null){
            select = false;
        }else{
            //ダイアログ表示
            if(mPlayQueueAdapter != null){
                int favorite;
                int trackId;

                // Rating and id are read together under the adapter lock so both come from the
                // same item.
                synchronized (mPlayQueueAdapter){
                    favorite = mPlayQueueAdapter.getItem(position).getRatingType();
                    trackId = mPlayQueueAdapter.getItem(position).getId();
                }
                String strTitle = title.getText().toString();
                TracksContextDialogFragment dialog = new TracksContextDialogFragment(strTitle, trackId, position, favorite,R.array.menu_queued_tracks, new DismissListener(), this);
                dialog.show(getFragmentManager(), TracksContextDialogFragment.class.getSimpleName());
                // Saved for DismissListener, which uses it to find whose rating to refresh.
                mLongClickPosition = position;
            }
            // Returns true whenever a title view exists, even if the adapter is null and no dialog
            // opened.
            select = true;
        }
        return select;
    }

    // Head部キープレス
    @Override
    public boolean onBackPressed() {
        if(mActivity != null){
            if(mActivity instanceof PlaybackActivity){
                ((PlaybackActivity)mActivity).onClickPlayQueue();
            }
        }
        // Always consumes the back press; under PlaybackActivity it is passed on to
        // onClickPlayQueue.
        return true;
    }

//====================================================================================================================
// inner class
//--------------------------------------------------------------------------------------------------------------------
    private class DismissListener implements DialogInterface.OnDismissListener{
        /**
         * The queue may have changed while the dialog was open: an empty queue finishes the
         * activity, a saved position past the end (long-pressed row 4 of a queue now 3 long) is
         * skipped, otherwise the pressed track's rating is reloaded.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            if(mPlayQueueAdapter != null){
                synchronized (mPlayQueueAdapter){
                    if(mPlayQueueAdapter.getCount() <= 0){
                        //PlayQueueが無くなった場合DataSetInvalidateしてActivityを終了
                        mPlayQueueAdapter.notifyDataSetInvalidated();
                        mActivity.finish();
                        return;
                    }else if(mPlayQueueAdapter.getCount() <= mLongClickPosition){
                        //PlayQueueです要素よりPosisionが多い場合取得できないのでなにもせずに終了
                        return;
                    }
                    // Refreshes by track id, so every copy of that track in the queue gets the new
                    // rating.
                    int trackId = mPlayQueueAdapter.getItem(mLongClickPosition).getId();
                    updateFavorite(trackId);
                }

                // The notify is posted, so it runs later on mHandler's thread rather than inside
                // this dismiss callback.
                mHandler.post(new Runnable(){
                    @Override
                    public void run() {
                        if(mPlayQueueAdapter != null){
                            synchronized (mPlayQueueAdapter){
                                DevLog.i("call");
                                mPlayQueueAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Swaps in the new list and notifies under the lock; visibility, count label and progress
     * change only for a non-empty list, so an empty update leaves them as they were.
     */
    public void update(final ArrayList<ListAreaAudio> array){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mPlayQueueAdapter != null){
                    synchronized (mPlayQueueAdapter){
                        mArray = array;
                        DevLog.i("call");
                        mPlayQueueAdapter.notifyDataSetChanged();
                    }

                    if(mArray != null && mArray.size() > 0
                            && mListView != null
                            && mAddPlaylistButton != null && mPlayqueueCount != null
                            && mPlayqueueCount != null){
                        mListView.setVisibility(View.VISIBLE);
                        String countStr = String.valueOf(mArray.size());
                        String strCount = mContext.getString(R.string.MBAPID_PLAYQUEUE_SUBTITLE);
                        mPlayqueueCount.setText(strCount + countStr);
                        setProgressVisibility(false);
                    }
                }
            }
        });
    }

    /**
     * Moves the adapter's current-row marker and redraws, both on mHandler's thread.
     */
    public void changeListIndex(final int listIndex) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlayQueueAdapter != null) {
                    synchronized (mPlayQueueAdapter) {
                        mPlayQueueAdapter.setListIndex(listIndex);
                        DevLog.i("call");
                        mPlayQueueAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    public void stopDrag() {
        if(mListView != null)
            mListView.stopDrag(null);
    }

    public void cancelDrag() {
        if(mListView != null)
            mListView.cancelDrag();
    }

    /**
     * Playing list id captured at the last non-demo touch-down, or -1 before the list view exists.
     */
    public int getPlayingListId() {
        return mListView != null ? mListView.getPlayingListId() : -1;
    }

    /**
     * Unlike changeListIndex this sets the marker at once on the caller's thread and does not
     * notify, so rows redraw only at the next notify.
     */
    public void setListIndexForAdapter(int pos) {
        if(mPlayQueueAdapter != null) {
            synchronized (mPlayQueueAdapter) {
                mPlayQueueAdapter.setListIndex(pos);
            }
        }
    }

    /**
     * Reloads the rating of each listed track id and notifies once after the loop; a null list
     * does nothing.
     */
    @Override
    public void updateFavoriteFromAudioSearch(final ArrayList<Integer> list) {
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                if(mPlayQueueAdapter != null){
                    synchronized (mPlayQueueAdapter){
                        if(list != null){
                            int size = list.size();
                            for(int i = 0; i < size; i++){
                                int trackId = list.get(i);
                                updateFavorite(trackId);
                            }
                            mPlayQueueAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    /**
     * invalidateViews follows the notify so rows already on screen are redrawn too.
     */
    public void notifyDataSetChanged(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mPlayQueueAdapter != null) {
                    synchronized (mPlayQueueAdapter) {
                        mPlayQueueAdapter.notifyDataSetChanged();
                        mListView.invalidateViews();
                    }
                }
            }
        });
    }

    /**
     * Every caller here holds the adapter lock; the whole queue is scanned and CommonDao is
     * queried once per matching item, so a track queued twice is queried twice.
     */
    private void updateFavorite(int id){
        CommonDao dao = CommonDao.getInstance();

        int count = mPlayQueueAdapter.getCount();
        for(int arrayIndex = 0; arrayIndex < count; arrayIndex++){
            ListAreaAudio item = mPlayQueueAdapter.getItem(arrayIndex);

            if(id == item.getId()){
                int type = dao.getRatingType(mContext, id);
                item.setRatingType(type);
            }
        }
    }

    /**
     * Only changes the label text; it does nothing while mContext is still null, that is, before
     * initView.
     */
    public void updateCount(final int size){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mContext != null){
                    String countStr = String.valueOf(size);
                    String strCount = mContext.getString(R.string.MBAPID_PLAYQUEUE_SUBTITLE);
                    mPlayqueueCount.setText(strCount + countStr);
                }
            }
        });
    }

    /**
     * Works on the static mView, so it does nothing before initView or when the layout has no
     * progress view.
     */
    public void setProgressVisibility(boolean isProgress){
        if(mView != null){
            View progress = (View)mView.findViewById(R.id.progress);
            if(progress != null){
                progress.setVisibility(isProgress ? View.VISIBLE : View.GONE);
            }
        }
    }
}
