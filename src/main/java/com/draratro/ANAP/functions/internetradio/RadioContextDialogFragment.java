/*
 * Shows a context menu for a radio station or playlist entry, with its rows read from a
 * string-array resource that the constructor picks by service. The favorite rows either open a
 * second picker dialog or start SetFavoriteTask directly. The task sends the change through
 * CommonControl off the UI thread. On success it updates the icon on the tapped menu row and can
 * refresh a SpotifyFragment shown by the host activity. All settings are kept in fields that are
 * saved to and restored from the instance-state bundle. mIsChangeFavorite, set by the task,
 * decides whether the optional dismiss listener is told when the menu closes.
 */
package com.draratro.ANAP.functions.internetradio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.LauncherActivity;
import com.draratro.ANAP.framework.functions.NeedUpdateDialog;
import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.common.ContextAdapter;
import com.draratro.ANAP.functions.common.WaitTask;
import com.draratro.ANAP.functions.internetradio.spotify.SpotifyFragment;
import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.view.MarqueeView;

/**
 * The host activity must be a CommonFragmentActivity, because onCreateDialog casts getActivity()
 * to that type.
 */
public class RadioContextDialogFragment extends DialogFragment {

    private CommonFragmentActivity mActivity;
    private Context mContext;
    private Dialog mDialog;
    /**
     * String-array resource whose entries become the menu rows. The no-argument constructor leaves
     * it at menu_tracks unless saved state replaces it.
     */
    private int mMenuId= R.array.menu_tracks;
    private String mTitle = "";
    private String mStationId = "";
    private String mPlaylistName = "";
    /**
     * Current state of the entry as passed in. By the mapping in SetFavoriteTask, 1 is favorite,
     * -1 is dislike and 0 is normal.
     */
    private int mFavoriteType;
    /**
     * State to send next. It starts equal to mFavoriteType, is changed by clicks in the favorite
     * picker, and is forced to 0 by the MENU2 row.
     */
    private int mSelectFavoriteType;
    private String mServiceName = "";
    private String mPlaybackType = "";
    /**
     * Called from onDismiss only when mIsChangeFavorite is true.
     */
    private DialogInterface.OnDismissListener mDismissListener = null;
    private boolean mIsPlayable;
    /**
     * Labels of the shown rows, in list order, so a click position indexes straight into this
     * list.
     */
    private ArrayList<String> mData = new ArrayList<String>();
    /**
     * Set to true only after a favorite change succeeds; for "vTuner" the local database update
     * must succeed as well.
     */
    private boolean mIsChangeFavorite =false;

    /**
     * Used by the system when the fragment is re-created; the state comes from the saved bundle.
     */
    public RadioContextDialogFragment() {
    }

    /**
     * Radiko entry: service and playback type are fixed, and mFavoriteType keeps its default of 0.
     */
    public RadioContextDialogFragment(String title, String stationId) {
        mTitle = title;
        mStationId = stationId;
        mServiceName = "radiko";
        mPlaybackType = "station";
        mMenuId = R.array.menu_radiko;
    }

    /**
     * Tunein entry: mPlaybackType stays empty, so the download toast in onPostExecute never shows
     * for this form.
     */
    public RadioContextDialogFragment(String title, String stationId, int favoriteType) {
        mTitle = title;
        mStationId = stationId;
        mFavoriteType = favoriteType;
        mSelectFavoriteType  = favoriteType;
        mServiceName = "tunein";
        mMenuId = R.array.menu_tunein;
    }

    /**
     * Only this form sets mPlaylistName, which is later sent to CommonControl.setFavorite. The
     * menu is menu_spotify for "spotify_connect" and menu_tunein for any other service name.
     */
    public RadioContextDialogFragment(String title, String stationId, int favoriteType, String type, boolean isPlayable, String serviceName){
        mTitle = title;
        mPlaylistName = title;
        mStationId = stationId;
        mFavoriteType = favoriteType;
        mSelectFavoriteType  = favoriteType;
        mServiceName = serviceName;
        if(mServiceName.equals("spotify_connect")){
            mMenuId = R.array.menu_spotify;
        }else{
            mMenuId = R.array.menu_tunein;
        }
        mPlaybackType = type;
        mIsPlayable = isPlayable;
    }

    /**
     * Uses menu_vtuner whatever serviceName is. It is the only constructor that stores a dismiss
     * listener, and it leaves mPlaylistName empty.
     */
    public RadioContextDialogFragment(String title, String stationId, int favoriteType, String playbackType, boolean isPlayable, String serviceName, DialogInterface.OnDismissListener dismissListener) {
        mTitle = title;
        mStationId = stationId;
        mFavoriteType = favoriteType;
        mSelectFavoriteType  = favoriteType;
        mPlaybackType = playbackType;
        mIsPlayable = isPlayable;
        mDismissListener = dismissListener;
        mMenuId = R.array.menu_vtuner;
        mServiceName = serviceName;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Keys must match onSaveInstanceState. menuId falls back to the constructor's value,
        // missing ints read as 0 and missing booleans as false.
        if (savedInstanceState != null) {
            mMenuId = savedInstanceState.getInt("menuId", mMenuId);
            mTitle = savedInstanceState.getString("title", "");
            mStationId = savedInstanceState.getString("stationId", "");
            mPlaylistName = savedInstanceState.getString("playlistName", "");
            mFavoriteType = savedInstanceState.getInt("favoriteType");
            mSelectFavoriteType = savedInstanceState.getInt("selectFavoriteType");
            mServiceName = savedInstanceState.getString("serviceName", "");
            mPlaybackType = savedInstanceState.getString("playbackType", "");
            mIsPlayable = savedInstanceState.getBoolean("isPlayable");
            mIsChangeFavorite = savedInstanceState.getBoolean("isChangeFavorite");
        }
        mContext = getActivity();
        mActivity = (CommonFragmentActivity)getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        // title
        View customTitle = mActivity.getLayoutInflater().inflate(R.layout.context_title, null);
        ViewFlipper flipper = (ViewFlipper) customTitle.findViewById(R.id.flipperTitle);
        MarqueeView dialogTitle = (MarqueeView) customTitle.findViewById(R.id.menu_title);
        // The marquee is given the title string as it is now, so later changes through setTitle do
        // not reach this dialog.
        Common.startMarquee(mContext, mActivity.getHandler(), dialogTitle, mTitle, flipper);
        builder.setCustomTitle(customTitle);

        // list data
        View view = mActivity.getLayoutInflater().inflate(R.layout.context_list, null);
        ListView list = (ListView) view.findViewById(R.id.list);
        list.setOnItemClickListener(mListner);

        // Entries equal to the MENU99 string are left out of mData; every other entry is kept in
        // array order.
        String str[] = getResources().getStringArray(mMenuId);
        for (int i = 0; i < str.length; i++) {
            if (getString(R.string.MBAPID_STATIONSCONTXT_MENU99).equals(str[i])){
                if(Common.isNfcSupported(mContext)){
                }
            }else{
                mData.add(str[i]);
            }
        }

        // The adapter gets mFavoriteType and mServiceName as well as the labels.
        ContextAdapter adapter = new ContextAdapter(mContext, mData, mFavoriteType, mServiceName);
        list.setAdapter(adapter);

        builder.setView(view);
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(true);
        return mDialog;
    }

    /**
     * Uses the same keys that onCreateDialog reads back; mData is not saved because onCreateDialog
     * rebuilds it from mMenuId.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("menuId", mMenuId);
        outState.putString("title", mTitle);
        outState.putString("stationId", mStationId);
        outState.putString("playlistName", mPlaylistName);
        outState.putInt("favoriteType", mFavoriteType);
        outState.putInt("selectFavoriteType", mSelectFavoriteType);
        outState.putString("serviceName", mServiceName);
        outState.putString("playbackType", mPlaybackType);
        outState.putBoolean("isPlayable", mIsPlayable);
        outState.putBoolean("isChangeFavorite", mIsChangeFavorite);
    }

    /**
     * The outer listener hears about the dismiss only when a favorite change actually succeeded,
     * so callers can skip refreshing after a cancelled menu.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(mDismissListener != null && mIsChangeFavorite){
            mDismissListener.onDismiss(dialog);
        }
    }

    /**
     * Chooses the action by comparing the clicked row's text with resource strings. Reordering the
     * array does not change behaviour, but renaming a string does.
     */
    private AdapterView.OnItemClickListener mListner = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String item = mData.get(position);

            // In demo mode every row except MENU1 just closes the menu. MENU1 still opens the
            // picker, whose positive button then does nothing in demo mode.
            if (CommonPreference.getInstance().isDemoMode(mContext) && !item.equals(getString(R.string.MBAPID_TRACKSCONTXT_MENU1))) {
                dismiss();
            } else{
                if (item.equals(getString(R.string.MBAPID_TRACKSCONTXT_MENU1)) ||
                        item.equals(getString(R.string.MBAPID_STATIONSCONTXT_MENU))) {
                    // Passes the clicked row view on so the task can change that row's icon after
                    // success.
                    setFavorite(view);
                } else if (item.equals(getString(R.string.MBAPID_STATIONSCONTXT_MENU2))) {
                    // MENU2 sends "normal" at once, without the picker dialog.
                    mSelectFavoriteType=0;
                    new SetFavoriteTask(view,R.string.MBAPID_PROCESSING_MSG).execute((Void) null);
                } else if(item.equals(getString(R.string.MBAPID_STATIONSCONTXT_MENU99))){
                    Common.showNfcDialog(mContext, mActivity.getHandler(), String.valueOf(mStationId), mTitle, mServiceName, mPlaybackType);
                    RadioContextDialogFragment.this.dismiss();
                }
            }
        }


    };

    /**
     * Background favorite update. onPreExecute turns mSelectFavoriteType into a type string and an
     * icon, doInBackground makes the call, and onPostExecute updates the UI and closes the menu.
     */
    private class SetFavoriteTask extends WaitTask {
        private View view;
        private int imageId = ImgID.MENU_NONE;
        /**
         * Starts at 1, so anything but a 0 from CommonControl.setFavorite counts as failure in
         * onPostExecute.
         */
        private int mHttpResult = 1;
        String mSetFavoriteType = "";

        public SetFavoriteTask(View v,int msgId) {
            super(mContext, getFragmentManager(), msgId, 1);
            view = v;
        }

        /**
         * Example mapping: 1 gives "favorite" and MENU_FAVORITE, -1 gives "dislike" and
         * MENU_UNFAVORITE, 0 gives "normal" and MENU_NONE. Any other value, such as -2 from the
         * picker, leaves "" and MENU_NONE. The value is read once here, so picker clicks made
         * while the task runs do not change it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(mSelectFavoriteType == 1){
                mSetFavoriteType = "favorite";
                imageId = ImgID.MENU_FAVORITE;
            }else if(mSelectFavoriteType == -1){
                mSetFavoriteType = "dislike";
                imageId = ImgID.MENU_UNFAVORITE;
            }else if(mSelectFavoriteType == 0){
                mSetFavoriteType = "normal";
                imageId = ImgID.MENU_NONE;
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int updateDbResult = -1;

            mHttpResult = CommonControl.setFavorite(mContext, mStationId, mPlaylistName, mSetFavoriteType, false, mServiceName);

            if (mHttpResult == 0) {
                // For "vTuner" a successful HTTP result is not enough. The local radio database
                // must also update with result 0 before the station id is recorded in Common and
                // the change flag is set. Other services set the flag on the HTTP result alone.
                if (mServiceName.equals("vTuner")) {
                    int result = CommonControl.updateLocalRadioDatabase(mContext, mActivity.getHandler());
                    if (result == 0) {
                        Common.getInstance().addChangeFavoriteStationIdArray(mStationId);
                        mIsChangeFavorite = true;
                    }
                } else {
                    mIsChangeFavorite = true;
                }
            }

            return updateDbResult;
        }

        @Override
        protected void onPostExecute(Integer updateDbResult) {
            super.onPostExecute(updateDbResult);
            DevLog.e("HttpResult = " + mHttpResult);
            if (mHttpResult == 0) {
                // view is the row from the first menu, not the picker, so the menu's icon reflects
                // the new state.
                ImageView image = (ImageView) view.findViewById(R.id.menu_favorite);
                image.setImageResource(imageId);
                // The toast appears only for a playable tunein "download" entry. "favorite"
                // selects the add message; "normal" or "dislike" keep the remove message.
                if (mServiceName.equals("tunein") && mPlaybackType.equals("download") && mIsPlayable) {
                    int msgId = R.string.MBAPID_TOPICREMOVEFAVORITES_MSG;
                    if (mSetFavoriteType.equals("favorite")){
                        msgId = R.string.MBAPID_TOPICADDFAVORITES_MSG;
                    }
                    ToastUtil.showToast(mContext, msgId, 0);
                }
                // Whichever of the two host activities is showing a SpotifyFragment has it call
                // showBrowse after a successful change.
                if(mActivity instanceof PlaybackActivity){
                    PlaybackActivity activity = (PlaybackActivity)mActivity;
                    if(activity.getCurrentFragment() != null && activity.getCurrentFragment() instanceof SpotifyFragment){
                        SpotifyFragment fragment = (SpotifyFragment)activity.getCurrentFragment();
                        fragment.showBrowse();
                    }
                }else if(mActivity instanceof LauncherActivity){
                    LauncherActivity activity = (LauncherActivity)mActivity;
                    if(activity.getCurrentFragment() != null && activity.getCurrentFragment() instanceof SpotifyFragment){
                        SpotifyFragment fragment = (SpotifyFragment)activity.getCurrentFragment();
                        fragment.showBrowse();
                    }
                }
            } else {
                // On failure, tunein gets its own error dialog. Every other service, including
                // vTuner and radiko, gets showSpotifyErrorDialog with the returned code.
                if (mServiceName.equals("tunein")) {
                    mActivity.showTuneInErrorDialog(mHttpResult);
                }else if (mHttpResult != 0) {
                    mActivity.showSpotifyErrorDialog(mHttpResult);
                }
            }

            // Closes the menu after success or failure. That runs onDismiss, which calls the outer
            // listener if the change flag was set.
            mDialog.dismiss();
        }
    }

    /**
     * Caches the row's views in the row's tag so getView does not call findViewById again.
     */
    private class FavoriteHolder {
        private ImageView image;
        private TextView name;
    }

    /**
     * Rows of the favorite picker. Row 0 always shows MENU_FAVORITE and every other row MENU_NONE,
     * whatever the current state; the current choice shows only through the list's checked item.
     */
    private class FavoriteAdapter extends ArrayAdapter<String> {
        private LayoutInflater mInflater;

        public FavoriteAdapter(Context context, int resource, String[] data) {
            super(context, resource, data);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FavoriteHolder holder;

            // A new row is inflated only when the list has none to reuse; recycled rows get their
            // holder back from the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.context_list_item, null);
                holder = new FavoriteHolder();
                holder.name  = (TextView) convertView.findViewById(R.id.menu_title);
                holder.image = (ImageView) convertView.findViewById(R.id.menu_favorite);

                holder.image.setVisibility(View.VISIBLE);

                convertView.setBackgroundResource(R.drawable.bg_list_item);
                convertView.setTag(holder);
            } else {
                holder = (FavoriteHolder) convertView.getTag();
            }

            if (holder.name != null) {
                holder.name.setText(getItem(position));
            }

           if (holder.image != null) {
               if(position == 0){
                   holder.image.setImageResource(ImgID.MENU_FAVORITE);
               }else if(position == 1){
                   holder.image.setImageResource(ImgID.MENU_NONE);
               }else{
                   holder.image.setImageResource(ImgID.MENU_NONE);
               }
            }

            return convertView;
        }
    }

    private void setFavorite(final View v) {
        // If CommonControl reports that the device version needs an update, the user gets
        // NeedUpdateDialog and no picker.
        if (CommonControl.isNeedUpdateDeviceVersion(mContext)) {
            //Update device
            NeedUpdateDialog dialog = new NeedUpdateDialog(mContext);
            dialog.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

            // custom title
            View customTitle = mActivity.getLayoutInflater().inflate(R.layout.context_title, null);
            ViewFlipper flipper = (ViewFlipper) customTitle.findViewById(R.id.flipperTitle);
            MarqueeView dialogTitle = (MarqueeView) customTitle.findViewById(R.id.menu_title);
            Common.startMarquee(mContext, mActivity.getHandler(), dialogTitle, getString(R.string.MBAPID_CONTXTFAVORITE_TITLE), flipper);
            builder.setCustomTitle(customTitle);

            // list data
            View view = mActivity.getLayoutInflater().inflate(R.layout.context_list, null);
            ListView list = (ListView) view.findViewById(R.id.list);

            String str[] = getResources().getStringArray(R.array.menu_station_favorite);
            FavoriteAdapter adapter = new FavoriteAdapter(mContext, R.layout.context_list_item, str);
            list.setAdapter(adapter);
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            // Maps the current state to the checked row: 1 checks row 0, and any other value (-1,
            // 0 or unexpected) checks row 1. mSelectFavoriteType is reset so that confirming
            // without a click resends the current state.
            int checkPosition = 1;
            if(mFavoriteType == 1){
                checkPosition = 0;
            }else if(mFavoriteType == -1){
                checkPosition = 1;
            }else if(mFavoriteType == 0){
                checkPosition = 1;
            }
            mSelectFavoriteType = mFavoriteType;
            list.setItemChecked(checkPosition,true);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Row 0 picks favorite (1) and row 1 picks normal (0). Any further row would
                    // leave -2, which onPreExecute maps to no type string.
                    int type = -2;

                    if(position == 0){
                        type = 1;
                    }else if(position == 1){
                        type = 0;
                    }
                    mSelectFavoriteType = type;
                }
            });

            // Demo mode makes this button do nothing. DBSYNCING is the wait message except for
            // tunein and spotify_connect, which use PROCESSING. v is the row from the first menu.
            builder.setPositiveButton(getString(R.string.MBAPID_CONTXTFAVORITE_BTN2), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (!CommonPreference.getInstance().isDemoMode(mContext)) {
                        int msgId = R.string.MBAPID_DBSYNCING_MSG;
                        if (mServiceName.equals("tunein") || mServiceName.equals("spotify_connect")) {
                            msgId = R.string.MBAPID_PROCESSING_MSG;
                        }
                        new SetFavoriteTask(v,msgId).execute((Void) null);
                    }
                }
            });

            // Cancel only closes the picker. A clicked choice stays in mSelectFavoriteType until
            // setFavorite resets it on the next open.
            builder.setNegativeButton(getString(R.string.MBAPID_CONTXTFAVORITE_BTN1), null);
            builder.setView(view);
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * Changes only the field, which is shown when onCreateDialog runs and is saved with the state.
     * Call it before the dialog is created for the new title to appear.
     */
    public void setTitle(String title){
        mTitle = title;
    }
}
