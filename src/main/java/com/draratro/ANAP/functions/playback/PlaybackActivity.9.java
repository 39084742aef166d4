package com.draratro.ANAP.functions.playback;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.ConfirmationDialog;
import com.draratro.ANAP.framework.functions.FileTypeListener;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.common.WaitTask;
import com.draratro.ANAP.functions.playlists.AddToPlaylistsFragment;
import com.draratro.ANAP.functions.sensme.SensMeIds;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.entity.AudioInfo;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.PlayingAudioInfo;
import jp.co.draratro.lfx.anap.network.CommonHTTP;
import jp.co.draratro.lfx.anap.view.MarqueeView;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility")
public class PlaybackActivity extends CommonFragmentActivity implements FileTypeListener {

    private LinearLayout   mMainView;
    private ImageView  mJacketImage;
    private LinearLayout   mFragment;
    private FrameLayout     mPlayFragment;
    private PlayQueueFragment mPlayQueueFragment;
    private ImageView          mPlayPq;
    private FunctionFragment     mCurrentFragment;
    private TextView           mTitle;

    private LayoutInflater  mInflater;
    private Context mContext;
    private Dialog mDialog;

    private int mSearchVisibility = View.GONE;
    private Handler mHandler = new Handler();

    private int mPlaybackType = 0;
    private int mBeforePlaybackType = 0;

    private int[] mSensMeIds;

    private String mSensMeTrackName;
    private int mSensMeAudioId;

    private PlaybackActivity.SelectDialogFragment  mChooseStreamDialog;

    private boolean mIsPlayQueueShowing = false;
    private boolean mIsPlaybackFinish = true;
    private boolean mIsForeground = true;

    @Override
    public void showChooseStream() {
        // The stream query uses the playing item as it is at this moment, so a track change while
        // the task runs does not change what is requested.
        PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
        GetStreamInfoTask task = new GetStreamInfoTask(audioInfo.getServiceName(),
                audioInfo.getStationId(), audioInfo.getPlaybackType(), audioInfo.getContentId());
        task.execute(new Void[]{null});
    }

    @Override
    public void setPresetSpotify(boolean favoriteStatus) {
        if(favoriteStatus){
            PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
            setPlayFavoriteType(audioInfo, 1, false);
        }else{
            onClickUnfavorite();
        }
    }

    private boolean isSelectToHistory() {
        // True only on a change from playback type 7 to type 8.
        return mBeforePlaybackType == 7 && mPlaybackType == 8;
    }

    private boolean isHistoryToSelect() {
        // True only on a change from playback type 8 to type 7.
        return mBeforePlaybackType == 8 && mPlaybackType == 7;
    }

    public int getSearchVisibility() {
        return mSearchVisibility;
    }

    @Override
    public FunctionFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    public void hidePlayqueue() {
        // Posted to the handler so the view and fragment changes run on the main thread, after any
        // work already queued there.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction fr = null;
                if(Common.isTablet(mContext)){
                    // On a tablet the jacket image and the play queue area take turns. A visible
                    // jacket means the queue is already hidden, so nothing is removed.
                    if(mJacketImage.getVisibility() != View.VISIBLE) {
                        if(mCurrentFragment instanceof AddToPlaylistsFragment){
                            fr = getSupportFragmentManager().beginTransaction();
                            fr.remove(mCurrentFragment);
                        }
                        if(mPlayQueueFragment != null) {
                            fr = getSupportFragmentManager().beginTransaction();
                            fr.remove(mPlayQueueFragment);
                        }
                        mJacketImage.setVisibility(View.VISIBLE);
                        mPlayFragment.setVisibility(View.GONE);
                        mCurrentFragment = null;
                    }
                }else if(Common.isSmartPhone(mContext)){
                    // On a phone the main view and the fragment area take turns. A visible main
                    // view means the queue is already hidden.
                    if(mMainView.getVisibility() != View.VISIBLE) {
                        if(mCurrentFragment instanceof AddToPlaylistsFragment){
                            fr = getSupportFragmentManager().beginTransaction();
                            fr.remove(mCurrentFragment);
                        }
                        if(mPlayQueueFragment != null) {
                            // The add-to-playlists fragment and the play queue are removed in one
                            // transaction, so both disappear with a single animation.
                            if (fr == null) {
                                fr = getSupportFragmentManager().beginTransaction();
                            }
                            fr.remove(mPlayQueueFragment);
                        }
                        mCurrentFragment = null;
                        mPlayFragment.setVisibility(View.GONE);
                        mMainView.setVisibility(View.VISIBLE);
                        mFragment.setVisibility(View.GONE);
                        mTitle.setText("");
                    }
                }
                // The button icon and the flag are reset on every call, even when the queue was
                // already hidden.
                mPlayPq.setImageResource(ImgID.PLAY_PQ_OPEN);
                mIsPlayQueueShowing = false;
                if(fr != null){
                    Common.setFragmentAnimation(fr);
                    // Allowing state loss lets the removal go through even when it runs after the
                    // activity state has been saved.
                    fr.commitAllowingStateLoss();
                }
            }
        });
    }

    public void setFragmentPadding(int padding) {
        if(mFragment != null){
            // Only the left and right padding are taken from the argument. The top padding always
            // comes from the phone dimension resource, and the bottom is 0.
            int top = getResources().getDimensionPixelSize(R.dimen.playback_phone_padding_top);
            mFragment.setPadding(padding, top, padding, 0);
        }
    }

    @Override
    public void onPreDeleteContent() {
        super.onPreDeleteContent();
        // Cleared while a delete is in progress and set again when it finishes.
        mIsPlaybackFinish = false;
    }

    @Override
    public void onFinishDeleteContent(int httpResult, int updateDbResult) {
        super.onFinishDeleteContent(httpResult, updateDbResult);
        mIsPlaybackFinish = true;
        int status = CommonSoundInfo.getInstance().getPowerStatus();
        // After a delete the screen closes when the power status is 0 or -3 or below, or when the
        // playback state is 102.
        if( status <= -3 || status == 0) {
            finish();
        }
        else if(CommonSoundInfo.getInstance().getState() == 102){
            finish();
        }
    }

    @Override
    public void onClickMenuOption(View view) {
        super.onClickMenuOption(view);
        if(mCurrentFragment instanceof AddToPlaylistsFragment){
            setVisibleSort(View.VISIBLE);
        }else if(isSpotifyPlaying()) {
            PlayingAudioInfo playInfo = CommonSoundInfo.getInstance().getAudioInfo();
            boolean visible = true;
            // A rating of 1 means the Spotify item is already preset, so the add-preset menu entry
            // is hidden.
            if (playInfo.getRating() == 1){
                visible = false;
            }
            updateAddPresetSpotifyMenu(visible);
        }
    }

    @Override
    protected void setMenuValueSort() {
        super.setMenuValueSort();
        if(mCurrentFragment instanceof AddToPlaylistsFragment) {
            ((AddToPlaylistsFragment)mCurrentFragment).showSortValueDialog();
        }
    }

    @Override
    public void showSpotifyInactiveDialog() {
        // The Spotify inactive dialog is shown only while this screen is in the foreground.
        if(mIsForeground) super.showSpotifyInactiveDialog();
    }


    @Override
    protected void showPlaySensMeDialog() {

        int status = CommonSoundInfo.getInstance().getDBStatus();
        // SensMe channels are read from the local database only when its status is 0. Any other
        // status shows the sync error instead.
        if(status == 0) {
            mSensMeTrackName = CommonSoundInfo.getInstance().getAudioInfo().getTrackName();
            mSensMeAudioId   = CommonSoundInfo.getInstance().getAudioInfo().getTrackId();
            mSensMeIds = CommonDao.getInstance().getSensMe(mContext, mSensMeAudioId);


            boolean isUnregisterdId = true;

            // The message array has three slots, so the channel list from the database is expected
            // to hold at most three IDs.
            String[] msg = new String[3];
            SensMeIds sensMeIds = new SensMeIds();
            for(int i = 0; i < mSensMeIds.length; i++ ){
                // An unregistered slot is still listed, under a placeholder label. The dialog is
                // skipped only when every slot is unregistered.
                if(mSensMeIds[i] != SensMeIds.UNREGISTEREDID) {

                    int sensMeId = mSensMeIds[i];
                    msg[i] = getString(sensMeIds.getSensMeChannelNameStrId(sensMeId));
                    isUnregisterdId = false;
                }else {
                    msg[i] = getString(R.string.MBAPID_SENSMETRACKCONTXT_CHOICE14);
                }
            }

            // With no channel registered, the user is offered the SensMe editor for this track
            // instead of a channel list.
            if(isUnregisterdId) {
                ConfirmationDialog dialog = new ConfirmationDialog(mContext) {
                    @Override
                    public void positiveEvent() {

                        // Mode 0 is passed to the editor together with the track name and ID
                        // captured above.
                        int mode = 0;
                        Common.showEditSensMe(PlaybackActivity.this.mContext, PlaybackActivity.this.mHandler, mode, mSensMeTrackName, mSensMeAudioId, null, getSupportFragmentManager());
                        dismiss();

                    }

                    @Override
                    public void negativeEvent() {
                    }
                };
                dialog.setMessage(getString(R.string.MBAPID_NOREGSENSME_MSG));
                dialog.setPositiveMessage(R.string.MBAPID_NOREGSENSME_BTN2);
                dialog.show();

            }else {

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                View customTitle = getLayoutInflater().inflate(R.layout.context_title, null);
                ViewFlipper flipper = (ViewFlipper) customTitle.findViewById(R.id.flipperTitle);
                MarqueeView dialogTitle = (MarqueeView) customTitle.findViewById(R.id.menu_title);
                Common.startMarquee(mContext, getHandler(), dialogTitle, getString(R.string.MBAPID_PLAYSENSME_TITLE), flipper);
                builder.setCustomTitle(customTitle);

                Common.SensMeAdapter adapter = new Common.SensMeAdapter(mContext, msg);

                LayoutInflater inflater = getLayoutInflater();
                View view = inflater.inflate(R.layout.context_list, null);
                ListView list = (ListView) view.findViewById(R.id.list);
                list.setAdapter(adapter);
                list.setOnItemClickListener(mListener);

                builder.setView(view);

                mDialog = builder.create();
                // A touch outside the list closes the channel dialog without a choice.
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.show();
            }
        }else{
            Common.showMessageDialog(mContext, R.string.MBAPID_EDITSENSME_SYNCERR_MSG, R.string.MBAPID_EDITSENSME_SYNCERR_BTN);
        }
    }

    private class CrossServiseSearchAdapter extends ArrayAdapter<MenuItem> {
        private int mResId;

        public CrossServiseSearchAdapter(Context context, int resId) {
            super(context, resId);
            mResId = resId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row keeps its inflated layout and its holder, so the text view is looked
            // up only once per row view.
            if(convertView == null) {
                convertView = mInflater.inflate(mResId, null);
            }

            ViewHolder holder;
            if(convertView.getTag() == null) {

                holder = new ViewHolder();
                holder.txtMenu = (TextView)convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            MenuItem item = getItem(position);
            holder.txtMenu.setText(PlaybackActivity.this.getString(item.mStringId));
            // The click listener is set on the text view rather than the row, so each item runs
            // its own action.
            holder.txtMenu.setOnClickListener(item.mListener);

            // The menu animation runs every time a row is bound, including when a recycled row is
            // reused.
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.item_menu_motion);
            convertView.startAnimation(anim);

            return convertView;
        }

        class ViewHolder {
            TextView txtMenu;
        }
    }

    private class MenuItem {
        int mStringId;
        View.OnClickListener mListener;

        public MenuItem(int stringId, View.OnClickListener listener) {
            this.mStringId = stringId;
            this.mListener = listener;
        }
    }

    /**
     * Fetches the other streams available for the playing content behind a wait dialog, then
     * offers them in a selection dialog.
     */
    private class GetStreamInfoTask extends WaitTask {

        private String mServiceName;
        private String mStationId;
        private String mPlaybackType;
        private String mContentId;
        private ArrayList<AudioInfo> mStreamInfos;

        public GetStreamInfoTask(String serviceName, String stationId, String playbackType, String contentId) {
            super(PlaybackActivity.this.mContext, PlaybackActivity.this.getSupportFragmentManager(), R.string.MBAPID_PROCESSING_MSG, 0);
            this.mServiceName = serviceName;
            this.mStationId = stationId;
            this.mPlaybackType = playbackType;
            this.mContentId = contentId;
            mStreamInfos = new ArrayList<AudioInfo>();
        }

        @Override
        protected Integer doInBackground(Void... params) {

            int ret;

            // Without a content ID no request is made, and -1 makes onPostExecute show the generic
            // network error toast.
            if (mContentId == null) {
                DevLog.w("Content ID is not specified. (null)");
                ret = -1;
            } else {
                String URL = CommonPreference.getInstance().getHttpHost(PlaybackActivity.this.mContext) + "avContent";
                String msg = CommonControl.createMsgForGetPlayingContentInfoOtherStream(mContentId);
                // The request waits at most 5000 milliseconds; a failed or empty reply leaves a
                // result code other than 0 or a null result object, which takes the error branch
                // below.
                JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(PlaybackActivity.this.mContext, URL, msg, "", "", 5000);

                int resCode = CommonControl.getResultCode(retVal);
                JSONObject get = CommonControl.getResultObject(retVal);
                // Only a zero result code with a result object counts as success. A success with
                // no "audioInfo" array still returns 0, so the dialog opens with an empty list.
                if (get != null && resCode == 0) {

                    ArrayList <AudioInfo> infos = new ArrayList<AudioInfo>();
                    JSONArray audioInfoArray = Common.getJSONArray(get, "audioInfo");
                    if(audioInfoArray != null) {
                        int length = audioInfoArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject obj = Common.getJSONObject(audioInfoArray, i);

                              AudioInfo info = new AudioInfo();
                              info.setCodec(Common.getString(obj, "codec"));
                              info.setFrequency(Common.getString(obj, "frequency"));

                              // The bitrate arrives as a string in bits per second and is shown in
                              // whole kilobits, truncated by integer division: "320000" becomes
                              // "320" and "999" becomes "0".
                              int bitrate = Integer.valueOf(Common.getString(obj, "bitrate"));
                              String bitrateStr = "" + (bitrate/1000);

                              info.setBitRate(bitrateStr);
                              info.setBandWidth(Common.getString(obj, "bandwidth"));
                              info.setDesc(Common.getString(obj, "desc"));

                              infos.add(info);
                        }
                    }

                    mStreamInfos = infos;
                    ret = 0;
                } else {
                    DevLog.w("Failed to get other stream informations: resCode="+ resCode);
                    ret = resCode;
                }
            }
            return Integer.valueOf(ret);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(null);
            // 41046 is reported as an account restriction with a short toast. Any other non-zero
            // code, including the local -1, gets the generic network error.
            if(result == 41046) {
                ToastUtil.showToast(PlaybackActivity.this.mContext, R.string.MBAPID_ACCOUNTRESTRICTEDERR_MSG, Toast.LENGTH_SHORT);
            } else if(result != 0) {
                String msg = PlaybackActivity.this.mContext.getString(R.string.MBAPID_NETWORKERR_MSG);
                ToastUtil.showToast(PlaybackActivity.this.mContext, msg, Toast.LENGTH_LONG);
            } else {
                // The dialog is built only on success, from the list gathered in the background.
                // The station, playback type and service name are passed through as they were
                // captured when the task was created.
                mChooseStreamDialog = new SelectDialogFragment(PlaybackActivity.this.mContext, mStreamInfos, mStationId, mPlaybackType, mServiceName);
                mChooseStreamDialog.show(getSupportFragmentManager(), SelectDialogFragment.class.getSimpleName());
            }
        }
    }

}
