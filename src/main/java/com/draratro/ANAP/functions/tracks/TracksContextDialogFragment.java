/*
 * Shows a per-track context menu as an AlertDialog and runs the action whose row text was tapped.
 * The rows come from a string-array resource, minus the NFC row on devices without NFC and the
 * album-jump row when the album-jump flag is set. The constructors store the track's title, id,
 * position, favorite type and host fragment, and register the host as target fragment;
 * onSaveInstanceState and onCreateDialog carry the scalar state through a Bundle across
 * recreation. Some actions run at once, some open a second dialog (favorite picker, SensMe
 * channels, delete confirmation), and some run background tasks that call CommonControl, refresh
 * the local database under CommonDao.mSyncObj and then reload the host. A successful favorite
 * change sets a flag that makes onDismiss call the dismiss listener.
 */
package com.draratro.ANAP.functions.tracks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.ConfirmationDialog;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.functions.NeedUpdateDialog;
import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.common.ContextAdapter;
import com.draratro.ANAP.functions.common.DeleteContentTask;
import com.draratro.ANAP.functions.common.WaitTask;
import com.draratro.ANAP.functions.favorites.FavoritesFragment;
import com.draratro.ANAP.functions.folders.FolderViewContentsFragment;
import com.draratro.ANAP.functions.fullbrowse.FullBrowserActivity;
import com.draratro.ANAP.functions.playback.GetMusicInfoFragment;
import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.ANAP.functions.playback.edit.EditMusicInfoFragment;
import com.draratro.ANAP.functions.playlists.PlaylistInfo;
import com.draratro.ANAP.functions.search.MusicSearchFragment;
import com.draratro.ANAP.functions.sensme.SensMeIds;
import com.draratro.ANAP.functions.sensme.UnregisteredSensMeFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.control.EditListInfo;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.dao.DeleteContentDao;
import jp.co.draratro.lfx.anap.dao.FolderViewDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.CommonStartPlay;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;
import jp.co.draratro.lfx.anap.entity.PlayingAudioInfo;
import jp.co.draratro.lfx.anap.view.MarqueeView;

/**
 * Displays the context menu of the track list.
 */
public class TracksContextDialogFragment extends DialogFragment {
    /**
     * Host activity, assigned in onCreateDialog and also settable through setActivity. Used to
     * inflate views, obtain its Handler, start activities and reach its fragment manager.
     */
    private CommonFragmentActivity mActivity;
    /**
     * The same activity seen as a Context, assigned in onCreateDialog. The click listeners and
     * tasks read it, so they only work after the dialog has been created.
     */
    private Context mContext;
    /**
     * Handler bound to the thread that constructed the fragment. It is passed to
     * Common.addPlayQueue and Common.showEditSensMe.
     */
    private Handler mHandler = new Handler();
    /**
     * The dialog most recently built here. It starts as the context menu and is replaced by the
     * SensMe channel dialog in showPlaySensMeDialog, so SetFavoriteTask and mListener dismiss
     * whichever was assigned last.
     */
    private Dialog mDialog;
    /**
     * String-array resource listing the menu rows. Comparing it with R.array.menu_files selects
     * the file variant: queue function 6 instead of 4, and SensMe edit type 1 instead of 0.
     */
    private int mMenuId = R.array.menu_tracks;
    /**
     * When true, the MENU10 row is left out of the menu. It is saved and restored with the other
     * state.
     */
    private boolean mIsAlbumJump;
    private String mTitle;
    private int mAudioId;
    /**
     * Row position of the track. It is used by EditListInfo for queue removal and by
     * CommonStartPlay when starting SensMe playback.
     */
    private int mPos;
    /**
     * Current favorite state: 1 favorite, -1 dislike, 0 normal, following the mapping in
     * setFavorite and SetFavoriteTask.
     */
    private int mFavoriteType;
    /**
     * Called from onDismiss only when a favorite change succeeded. It stays null when the
     * no-argument constructor was used.
     */
    private OnDismissListener mDismissListener = null;
    /**
     * Starts as an empty instance so that onSaveInstanceState can read its id and version even
     * when no playlist was supplied. The playlist constructor replaces it.
     */
    private PlaylistInfo mPlayListInfo = new PlaylistInfo();
    private FunctionFragment mFragment;
    /**
     * SensMe channel ids loaded in showPlaySensMeDialog. Their indexes match the rows of the
     * channel list, which mListener reads by position.
     */
    private int[] mSensMeIds;
    /**
     * Position of the track inside the playlist, sent to the server when the track is removed from
     * that playlist.
     */
    private int mPlaylistPos;
    /**
     * Set only when the host is a MusicSearchFragment. It is passed on to addToPlaylist,
     * EditMusicInfoFragment and GetMusicInfoFragment, and flagged after a delete.
     */
    private MusicSearchFragment mMusicSearchFragment = null;
    // 0:UserMusicFragment 1:MusicSearchFragment 2:LinkedInfoFragment
    private int mSearchPlace = -1;
    /**
     * The rows actually shown, after filtering. onItemClick maps a tapped position back to its
     * text through this list, so it must keep the same order as the adapter.
     */
    private ArrayList<String> mData = new ArrayList<String>();
    /**
     * Set to true on the background thread in SetFavoriteTask, and only after both the server call
     * and the local database refresh return 0. onDismiss reads it to decide whether to notify and
     * reload.
     */
    private boolean mIsChangeFavorite = false;
    /**
     * Favorite type picked in the favorite list and sent by SetFavoriteTask. setFavorite resets it
     * to mFavoriteType each time the picker opens.
     */
    private int mSelectFavoriteType;
    /**
     * Ids handed to DeleteTrackTask. The list is created when the delete is confirmed, then
     * cleared and set to null in onFinish.
     */
    private ArrayList<Integer> mDeleteIds;

    /**
     * Creates a context menu dialog for the track list.
     * 
     * @param title name of the track
     * @param id ID of the track
     * @param pos position of the track
     * @param favoriteType current favorite type
     * @param menuId the resource ID of the string array that defines the context menu
     * @param dismissListener listener class which activates after the context menu is dismissed
     * @param fragment the fragment which displays the context menu
     */
    public TracksContextDialogFragment(String title, int id, int pos, int favoriteType,
            int menuId, OnDismissListener dismissListener, FunctionFragment fragment) {
        mTitle = title;
        mAudioId = id;
        mPos = pos;
        mFavoriteType = favoriteType;
        mSelectFavoriteType = favoriteType;
        mMenuId = menuId;
        mDismissListener = dismissListener;
        mFragment = fragment;
        // The host is registered as target fragment so that, after recreation, onCreateDialog can
        // recover it with getTargetFragment.
        setTargetFragment(fragment, 0);
    }

    /**
     * Creates a context menu dialog for the track list.
     * 
     * @param title name of the track
     * @param id ID of the track
     * @param pos position of the track
     * @param favoriteType current favorite type
     * @param menuId the resource ID of the string array that defines the context menu
     * @param dismissListener listener class which activates after the context menu is dismissed
     * @param playlistInfo the information of play list which the track belongs
     * @param fragment the fragment which displays the context menu
     * @param playlistPos position of track in play list
     */
    public TracksContextDialogFragment(String title, int id, int pos, int favoriteType,
            int menuId, OnDismissListener dismissListener, PlaylistInfo playlistInfo,
            FunctionFragment fragment, int playlistPos) {
        mTitle = title;
        mAudioId = id;
        mPos = pos;
        mFavoriteType = favoriteType;
        mSelectFavoriteType = favoriteType;
        mMenuId = menuId;
        mDismissListener = dismissListener;
        // The playlist's id and version are what DeleteFromPlaylistTask sends when it removes the
        // track from the playlist.
        mPlayListInfo = playlistInfo;
        mFragment = fragment;
        setTargetFragment(fragment, 0);
        mPlaylistPos = playlistPos;
    }

    /**
     * Variant for search-related hosts: it stores the host both as the generic fragment and as the
     * search fragment, and records place, which decides how the edit and music-info screens open.
     */
    public TracksContextDialogFragment(String title, int id, int pos, int favoriteType,
            int menuId, OnDismissListener dismissListener, MusicSearchFragment fragment, int place) {
        mTitle = title;
        mAudioId = id;
        mPos = pos;
        mFavoriteType = favoriteType;
        mSelectFavoriteType = favoriteType;
        mMenuId = menuId;
        mDismissListener = dismissListener;
        mMusicSearchFragment = fragment;
        // Keeping both references lets the generic code paths use mFragment while the search-only
        // branches use mMusicSearchFragment.
        mFragment = fragment;
        setTargetFragment(fragment, 0);
        mSearchPlace = place;
    }

    /**
     * Used by the system when the fragment is re-created; the state comes from the saved bundle
     * and the host fragment from getTargetFragment(). The dismiss listener is not restored.
     */
    public TracksContextDialogFragment() {
    }

    /**
     * Creates the context menu dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // On recreation, the values written by onSaveInstanceState are read back under the same
        // keys. mSelectFavoriteType is not restored here, but setFavorite resets it before it is
        // used.
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("title");
            mAudioId = savedInstanceState.getInt("audioId");
            mPos = savedInstanceState.getInt("pos");
            mFavoriteType = savedInstanceState.getInt("favoriteType");
            mMenuId = savedInstanceState.getInt("menuId");
            mIsAlbumJump = savedInstanceState.getBoolean("isAlbumJump");
            mPlayListInfo.setId(savedInstanceState.getInt("playlistId"));
            mPlayListInfo.setVersion(savedInstanceState.getInt("playlistVersion"));
            mPlaylistPos = savedInstanceState.getInt("playlistPos");
            mSearchPlace = savedInstanceState.getInt("searchPlace");
            // The host comes back as the target fragment and must be a FunctionFragment for this
            // cast to succeed.
            mFragment = (FunctionFragment)getTargetFragment();
            // The search reference is rebuilt so that search-only branches behave as they did
            // before recreation.
            if (mFragment instanceof MusicSearchFragment) {
                mMusicSearchFragment = (MusicSearchFragment)mFragment;
            }
        }
        mContext = getActivity();
        // The activity must be a CommonFragmentActivity, or this cast throws ClassCastException.
        mActivity = (CommonFragmentActivity)getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View customTitle = mActivity.getLayoutInflater().inflate(R.layout.context_title, null);
        ViewFlipper flipper = (ViewFlipper)customTitle.findViewById(R.id.flipperTitle);
        MarqueeView dialogTitle = (MarqueeView)customTitle.findViewById(R.id.menu_title);
        // The track title scrolls in the custom title through Common.startMarquee, driven by the
        // activity's handler.
        Common.startMarquee(mContext, mActivity.getHandler(), dialogTitle, mTitle, flipper);
        builder.setCustomTitle(customTitle);
        View view = mActivity.getLayoutInflater().inflate(R.layout.context_list, null);
        ListView list = (ListView)view.findViewById(R.id.list);
        list.setOnItemClickListener(mListner);
        // Example: if the array holds ten rows, including MENU9, and the device lacks NFC, mData
        // ends up with nine rows. Every later position shifts by one, which is why the click
        // handler reads mData rather than this array.
        String[] str = getResources().getStringArray(mMenuId);
        for (int i = 0; i < str.length; i++) {
            // The NFC row is dropped when Common.isNfcSupported reports the device lacks NFC.
            if (getString(R.string.MBAPID_TRACKSCONTXT_MENU9).equals(str[i]) && !Common.isNfcSupported(mContext)) {
                continue;
            }
            // The album-jump row is hidden when the flag set through setAlbumJump is true. That
            // flag only takes effect if it is set before this method runs.
            if (getString(R.string.MBAPID_TRACKSCONTXT_MENU10).equals(str[i]) && mIsAlbumJump) {
                continue;
            }
            mData.add(str[i]);
        }
        ContextAdapter adapter = new ContextAdapter(mContext, mData,
                R.string.MBAPID_TRACKSCONTXT_MENU1, R.string.MBAPID_TRACKSCONTXT_MENU2,
                R.string.MBAPID_TRACKSCONTXT_MENU3, mFavoriteType);
        list.setAdapter(adapter);
        builder.setView(view);
        mDialog = builder.create();
        // A tap outside the menu cancels it, which still ends in onDismiss.
        mDialog.setCanceledOnTouchOutside(true);
        return mDialog;
    }

    /**
     * Writes the scalar state that onCreateDialog reads back; the keys must match on both sides.
     * Only the playlist's id and version are kept, not the whole PlaylistInfo.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", mTitle);
        outState.putInt("audioId", mAudioId);
        outState.putInt("pos", mPos);
        outState.putInt("favoriteType", mFavoriteType);
        outState.putInt("menuId", mMenuId);
        outState.putBoolean("isAlbumJump", mIsAlbumJump);
        outState.putInt("playlistId", mPlayListInfo.getId());
        outState.putInt("playlistVersion", mPlayListInfo.getVersion());
        outState.putInt("playlistPos", mPlaylistPos);
        outState.putInt("searchPlace", mSearchPlace);
    }

    /**
     * The listener is called only after a successful favorite change; closing the menu for any
     * other reason notifies nobody. The activity and its current fragment are also reloaded when
     * the tracks display type is not 0.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mDismissListener != null && mIsChangeFavorite) {
            mDismissListener.onDismiss(dialog);
            // mActivity can still be null if the dialog is dismissed before onCreateDialog
            // assigned it, hence the check.
            if (Common.getTracksDisplayType() != 0 && mActivity != null) {
                mActivity.reload();
                if (mActivity.getCurrentFragment() != null) {
                    mActivity.getCurrentFragment().reload();
                }
            }
        }
    }

    /**
     * Handles clicks on the context menu items.
     */
    private OnItemClickListener mListner = new OnItemClickListener() {
        // Dispatches on the tapped row's text rather than its position, because filtering can
        // remove rows and shift positions.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String item = mData.get(position);
            // In demo mode every row except favorite (MENU1) and album jump (MENU10) just closes
            // the menu. The favorite picker still opens, but its OK button skips SetFavoriteTask.
            if (CommonPreference.getInstance().isDemoMode(mContext) &&
                    !item.equals(getString(R.string.MBAPID_TRACKSCONTXT_MENU1)) &&
                    !item.equals(getString(R.string.MBAPID_TRACKSCONTXT_MENU10))) {
                dismiss();
            } else if (item.equals(getString(R.string.MBAPID_TRACKSCONTXT_MENU1))) {
                setFavorite(view);
            } else if (item.equals(getString(R.string.MBAPID_TRACKSCONTXT_MENU2)) ||
                    item.equals(getString(R.string.MBAPID_TRACKSCONTXT_MENU3))) {
                // addType becomes 3 for MENU2 and 4 for MENU3. The initial -1 is always
                // overwritten, because this branch is entered only for those two rows.
                int addType = -1;
                if (item.equals(getString(R.string.MBAPID_TRACKSCONTXT_MENU2))) {
                    addType = 3;
                } else if (item.equals(getString(R.string.MBAPID_TRACKSCONTXT_MENU3))) {
                    addType = 4;
                }
                ArrayList<ListAreaAudio> get = new ArrayList<ListAreaAudio>();
                get.add(new ListAreaAudio(mAudioId, false));
                PlayingAudioInfo audio = CommonSoundInfo.getInstance().getAudioInfo();
                // Queue function 4 is used for track menus and 6 when the menu array is
                // menu_files.
                int function = 4;
                if (mMenuId == R.array.menu_files) {
                    function = 6;
                }
                Common.addPlayQueue(mContext, mHandler, get, audio, addType,
                        function);
                dismiss();
            } else if (item.equals(getString(R.string.MBAPID_TRACKSCONTXT_MENU4))) {
                ArrayList<ListAreaAudio> get = new ArrayList<ListAreaAudio>();
                get.add(new ListAreaAudio(mAudioId, false));
                // The search context (fragment and place) is passed along so the playlist picker
                // can go back to the right screen.
                Common.addToPlaylist(mContext, mTitle, get, mActivity, mMusicSearchFragment,
                        mSearchPlace, mFragment);
                dismiss();
            } else if (item.equals(getString(R.string.MBAPID_TRACKSCONTXT_MENU5))) {
                // Editing music info requires DB status 0. Any other status shows the sync error
                // dialog and closes the menu.
                int status = CommonSoundInfo.getInstance().getDBStatus();
                if (status == 0) {
                    // Places -1, 0 and 2 open PlaybackActivity with the edit extras. Place 1
                    // instead replaces R.id.fragment inside the current activity, which is then
                    // cast to PlaybackActivity.
                    if (mSearchPlace == -1
                            || mSearchPlace == 0
                            || mSearchPlace == 2) {
                        Intent intent = new Intent(mContext, PlaybackActivity.class);
                        intent.putExtra("key_edit_music_info", 1);
                        intent.putExtra("key_id", mAudioId);
                        intent.putExtra("key_all_play", false);
                        intent.putExtra("key_base_type", 0);
                        if (mActivity != null) {
                            mActivity.startActivity(intent);
                            Common.overridePendingTransition(mActivity, 1);
                        }
                    } else if (mSearchPlace == 1) {
                        FragmentTransaction fr = getFragmentManager().beginTransaction();
                        EditMusicInfoFragment fragment = new EditMusicInfoFragment(3, mAudioId, mMusicSearchFragment);
                        Common.setFragmentAnimation(fr);
                        fr.replace(R.id.fragment, fragment);
                        fr.addToBackStack(null);
                        // commitAllowingStateLoss lets the transaction go ahead even after the
                        // activity has saved its state, at the cost of losing it if the activity
                        // is recreated.
                        fr.commitAllowingStateLoss();
                        ((PlaybackActivity)mActivity).setViewVisibility(false);
                    }
                    dismiss();
                } else {
                    Common.showMessageDialog(mContext, R.string.MBAPID_EDITMUSICINFO_SYNCERR_MSG,
                            R.string.MBAPID_EDITMUSICINFO_SYNCERR_BTN);
                    dismiss();
                }
            } else if (item.equals(getString(R.string.MBAPID_QUEUEDTRCONTXT_MENU2))) {
                // Removes the track from the now-playing list by sending EditListInfo(1, id,
                // position) with that list's current id and version. The call runs on a new thread
                // so the network request stays off the UI thread. The menu closes without waiting,
                // and the result is not reported.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<EditListInfo> array = new ArrayList<EditListInfo>();
                        array.add(new EditListInfo(1, mAudioId, mPos));
                        CommonControl.updatePlayinglist(mContext, CommonSoundInfo.getInstance()
                                .getAudioInfo().getPlayingListId(), CommonSoundInfo.getInstance()
                                .getNowPlayingListVer(), array);
                    }
                }).start();
                dismiss();
            } else if (item.equals(getString(R.string.MBAPID_PLLISTTRCONTXT_MENU6))) {
                // Removal from the playlist runs in DeleteFromPlaylistTask, which shows a waiting
                // message and reloads the host afterwards.
                new DeleteFromPlaylistTask().execute((Void)null);
                dismiss();
            } else if (item.equals(getString(R.string.MBAPID_TRACKSCONTXT_MENU7))) {
                // The Get Music Info screen opens only when Common.checkGetMusicInfo approves the
                // track.
                if (Common.checkGetMusicInfo(mContext, "track", mAudioId) ) {
                    showGetMusicInfo();
                }
                dismiss();
            } else if (item.equals(getString(R.string.MBAPID_TRACKSCONTXT_MENU8))) {
                // SensMe edit type 0 is used for track menus and 1 for menu_files.
                int type = 0;
                if (mMenuId == R.array.menu_files) {
                    type = 1;
                }
                Common.showEditSensMe(mContext, mHandler, type, mTitle, mAudioId, mFragment,
                        mActivity.getSupportFragmentManager());
                dismiss();
            } else if (item.equals(getString(R.string.MBAPID_TRACKSCONTXT_MENU6))) {
                // The confirmation is a separate dialog, so dismissing the menu right after does
                // not close it.
                showDeleteDialog();
                dismiss();
            } else if (item.equals(getString(R.string.MBAPID_TRACKSCONTXT_MENU10))) {
                // A FullBrowserActivity whose search view is hidden jumps to the album list
                // itself. Every other host goes through Common.jumpTargetList with type 2.
                if (mActivity instanceof FullBrowserActivity
                        && !((FullBrowserActivity)mActivity).isVisibleSearch()) {
                    ((FullBrowserActivity)mActivity).jumpAlbumTrackList(mAudioId);
                } else {
                    Common.jumpTargetList(2, mAudioId, mActivity, mFragment);
                }
                dismiss();
            } else if (item.equals(getString(R.string.MBAPID_TRACKSCONTXT_MENU9))) {
                // The NFC dialog receives the "fav" tag, the track id as a string and the title.
                Common.showNfcDialog(mContext, mActivity.getHandler(), "fav",
                        String.valueOf(mAudioId), mTitle);
                dismiss();
            } else if (item.equals(getString(R.string.MBAPID_TRACKSCONTXT_MENU12))) {
                // The channel dialog is opened before this menu is dismissed, and it then becomes
                // the dialog held in mDialog.
                showPlaySensMeDialog();
                dismiss();
            }
        }

        /**
         * Opens the Get Music Info screen for the track.
         */
        private void showGetMusicInfo() {
            // The album id is looked up first because both the PlaybackActivity extras and
            // GetMusicInfoFragment need it.
            int albumId = CommonDao.getInstance().getAlbumIdOfTrackId(mAudioId);
            // Uses the same place split as the edit action: activity launch for -1, 0 and 2,
            // fragment replacement for 1.
            if (mSearchPlace == -1
                    || mSearchPlace == 0
                    || mSearchPlace == 2) {
                Intent intent = new Intent(mContext, PlaybackActivity.class);
                intent.putExtra("key_get_music_info", true);
                intent.putExtra("key_audio_id", mAudioId);
                intent.putExtra("key_album_id", albumId);
                if (mActivity != null) {
                    mActivity.startActivity(intent);
                    Common.overridePendingTransition(mActivity, 1);
                }
            } else if (mSearchPlace == 1) {
                FragmentTransaction fr = getFragmentManager().beginTransaction();
                GetMusicInfoFragment fragment = new GetMusicInfoFragment(
                        "track", mAudioId, albumId, 0,
                        0, mMusicSearchFragment);
                Common.setFragmentAnimation(fr);
                fr.replace(R.id.fragment, fragment);
                fr.addToBackStack(null);
                fr.commitAllowingStateLoss();
                ((PlaybackActivity)mActivity).setViewVisibility(false);
            }
        }

        /**
         * Asks for confirmation and deletes the selected track from the storage.
         */
        private void showDeleteDialog() {
            // The confirmation is built first. Its positive button wraps the track id in a
            // one-element list and starts DeleteTrackTask; its negative button does nothing.
            ConfirmationDialog dialog =
                    new ConfirmationDialog(mContext, R.string.MBAPID_DELTRFICONTXT_BTN2, R.string.MBAPID_DELTRFICONTXT_BTN1) {
                        @Override
                        public void positiveEvent() {
                            mDeleteIds = new ArrayList<Integer>();
                            mDeleteIds.add(mAudioId);
                            DeleteTrackTask task = new DeleteTrackTask(mDeleteIds);
                            task.execute((Void)null);
                        }

                        @Override
                        public void negativeEvent() {
                        }
                    };
            // The details for the track are read from the database. The dialog is shown only when
            // exactly one row comes back; with zero or several rows nothing appears and nothing is
            // deleted.
            String sql = DeleteContentDao.SELECT_TRACK;
            DeleteContentDao deleteDao = new DeleteContentDao();
            ArrayList<DeleteContentDao.DeleteTrackInfoItem> mDBInfoList = deleteDao.getDeleteTrackInfo(mAudioId, sql);
            int size = mDBInfoList.size();
            if (size == 1) {
                LayoutInflater inflate = mActivity.getLayoutInflater();
                View delView = inflate.inflate(R.layout.delete_track, null);
                DeleteContentDao.DeleteTrackInfoItem trackInfo = mDBInfoList.get(0);
                String title = mContext.getString(R.string.MBAPID_DELTRFICONTXT_TITLE);
                // The title string is a format pattern filled with the track name.
                dialog.setTitle(String.format(title, trackInfo.getTrackName()));
                TextView trackName = (TextView) delView.findViewById(R.id.trackName);
                trackName.setText(trackInfo.getTrackName());
                TextView artistName = (TextView) delView.findViewById(R.id.artistName);
                artistName.setText(trackInfo.getArtistName());
                TextView albumName = (TextView) delView.findViewById(R.id.albumName);
                albumName.setText(trackInfo.getAlbumName());
                TextView formatView = (TextView) delView.findViewById(R.id.format);
                // The format line is built from format, sample rate, bit width and bit rate
                // through Common.getFormat.
                String format = Common.getFormat(trackInfo.getFormat(), trackInfo.getSampleRate(), trackInfo.getBitWidth(), trackInfo.getBitRate());
                formatView.setText(format);
                FolderViewDao dao = new FolderViewDao();
                // The first element of the returned array is cast to String and turned into the
                // folder path displayed in the dialog.
                Object[] obj = dao.getFolderIdPathOfTrack(mAudioId);
                String path = deleteDao.getFolderPath(mContext, (String) obj[0]);
                TextView folderPath = (TextView) delView.findViewById(R.id.folderPath);
                folderPath.setText(path);
                TextView filePath = (TextView) delView.findViewById(R.id.filePath);
                filePath.setText(trackInfo.getFilePath());
                dialog.setTouchOutside(true);
                dialog.setView(delView);
                dialog.show();
            }
        }
    };

    /**
     * Changes the favorite type of the track.
     * 
     * @param v the view of the clicked menu item
     */
    private void setFavorite(View v) {
        // When the device needs an update, an update notice is shown instead of the favorite
        // picker.
        if (CommonControl.isNeedUpdateDeviceVersion(mContext)) {
            NeedUpdateDialog dialog = new NeedUpdateDialog(mContext);
            dialog.show();
        } else {     // When there is no update message to app or device
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            View customTitle = mActivity.getLayoutInflater().inflate(R.layout.context_title, null);
            ViewFlipper flipper = (ViewFlipper)customTitle.findViewById(R.id.flipperTitle);
            MarqueeView dialogTitle = (MarqueeView)customTitle.findViewById(R.id.menu_title);
            Common.startMarquee(mContext, mActivity.getHandler(), dialogTitle, getString(R.string.MBAPID_CONTXTFAVORITE_TITLE), flipper);
            builder.setCustomTitle(customTitle);
            View view = mActivity.getLayoutInflater().inflate(R.layout.context_list, null);
            ListView list = (ListView)view.findViewById(R.id.list);
            String[] str = getResources().getStringArray(R.array.menu_favorite);
            FavoriteAdapter adapter = new FavoriteAdapter(mContext, R.layout.context_list_item, str);
            list.setAdapter(adapter);
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // Maps the current type to a row: 1 to row 0, -1 to row 1, 0 to row 2. Any other value
            // falls back to row 2.
            int checkPosition = 2;
            if (mFavoriteType == 1) {
                checkPosition = 0;
            } else if (mFavoriteType == -1) {
                checkPosition = 1;
            } else if (mFavoriteType == 0) {
                checkPosition = 2;
            }
            // Resetting the selection keeps a choice from an earlier, cancelled picker from being
            // sent.
            mSelectFavoriteType = mFavoriteType;
            list.setItemChecked(checkPosition, true);
            // A tap only records the choice (row 0 to 1, row 1 to -1, row 2 to 0, otherwise -2).
            // Nothing is sent until the positive button is pressed.
            list.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    int type = -2;
                    if (position == 0) {
                        type = 1;
                    } else if (position == 1) {
                        type = -1;
                    } else if (position == 2) {
                        type = 0;
                    }
                    mSelectFavoriteType = type;
                }
            });
            builder.setPositiveButton(getString(R.string.MBAPID_CONTXTFAVORITE_BTN2), new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (!CommonPreference.getInstance().isDemoMode(mContext)) {
                        // v is the favorite row of the context menu; the task changes its icon
                        // once the server accepts the change.
                        new SetFavoriteTask(v).execute((Void)null);
                    }
                }
            });
            // Cancel closes only the picker; the context menu stays open.
            builder.setNegativeButton(getString(R.string.MBAPID_CONTXTFAVORITE_BTN1), null);
            builder.setView(view);
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * Change the favorite type of the track.
     */
    private class SetFavoriteTask extends WaitTask {
        /**
         * Menu row whose favorite icon is updated after a successful change.
         */
        private View view;
        /**
         * Server result, assigned in doInBackground and read on the UI thread in onPostExecute.
         */
        private int mHttpResult = 1;
        private int imageId = ImgID.MENU_NONE;

        public SetFavoriteTask(View v) {
            // Shows the DB syncing message while the task runs.
            super(mContext, getFragmentManager(), R.string.MBAPID_DBSYNCING_MSG, 1);
            view = v;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int updateDbResult = -1;

            // Maps the selection to the server's keyword and the matching icon. Any value other
            // than 1, -1 or 0 sends an empty string and keeps the "none" icon.
            String favoriteType = "";
            if (mSelectFavoriteType == 1) {
                favoriteType = "favorite";
                imageId = ImgID.MENU_FAVORITE;
            } else if (mSelectFavoriteType == -1) {
                favoriteType = "dislike";
                imageId = ImgID.MENU_UNFAVORITE;
            } else if (mSelectFavoriteType == 0) {
                favoriteType = "normal";
                imageId = ImgID.MENU_NONE;
            }

            // Result 0 means the server accepted the change; only then is the local database
            // refreshed.
            mHttpResult = CommonControl.setFavorite(mContext, String.valueOf(mAudioId), favoriteType);

            if (mHttpResult == 0) {
                // synchronized to prevent bugs at the same time to update the database.
                synchronized (CommonDao.mSyncObj) {
                    // The local favorite value and the change flag are updated only when the
                    // refresh also returns 0.
                    updateDbResult = CommonControl.updateLocalDatabase(mContext, mActivity.getHandler());
                    if (updateDbResult == 0) {
                        Common.setFavorite(mContext, mAudioId, mSelectFavoriteType);
                        mIsChangeFavorite = true;
                    }
                }
            }
            // Returns -1 when the server call failed, so the refresh never ran.
            return updateDbResult;
        }

        @Override
        protected void onPostExecute(Integer updateDbResult) {
            super.onPostExecute(updateDbResult);
            // The icon follows the server result alone, so it changes even if the local refresh
            // failed. Results 1 and 2 show a network error toast; other non-zero codes show
            // nothing.
            if (mHttpResult == 0) {
                ImageView image = (ImageView)view.findViewById(R.id.menu_favorite);
                image.setImageResource(imageId);
            } else if (mHttpResult == 1 || mHttpResult == 2) {
                ToastUtil.showToast(mContext, R.string.MBAPID_NETWORKERR_MSG, Toast.LENGTH_SHORT);
            }
            // Dismissing mDialog ends in this fragment's onDismiss, where mIsChangeFavorite
            // decides whether the listener runs.
            mDialog.dismiss();
        }
    }

    /**
     * Adapter for the favorite type list.
     */
    private class FavoriteAdapter extends ArrayAdapter<String> {
        /**
         * Obtained from the context's layout inflater service in the constructor.
         */
        private LayoutInflater mInflater;

        public FavoriteAdapter(Context context, int resource, String[] data) {
            super(context, resource, data);
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FavoriteHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.context_list_item, null);
                holder = new FavoriteHolder();
                holder.name = (TextView)convertView.findViewById(R.id.menu_title);
                holder.image = (ImageView)convertView.findViewById(R.id.menu_favorite);
                // The icon view is made visible on every newly inflated row.
                holder.image.setVisibility(View.VISIBLE);
                convertView.setBackgroundResource(R.drawable.bg_list_item);
                convertView.setTag(holder);
            } else {
                holder = (FavoriteHolder)convertView.getTag();
            }
            // The null checks keep a row working even when a view is absent from the inflated
            // layout.
            if (holder.name != null) {
                holder.name.setText(getItem(position));
            }
            if (holder.image != null) {
                if (position == 0) {
                    holder.image.setImageResource(ImgID.MENU_FAVORITE);
                } else if (position == 1) {
                    holder.image.setImageResource(ImgID.MENU_UNFAVORITE);
                } else {
                    holder.image.setImageResource(ImgID.MENU_NONE);
                }
            }
            return convertView;
        }

        /**
         * Holds the views of a row in the favorite type list.
         */
        private class FavoriteHolder {
            /**
             * Label view for the row text.
             */
            private TextView name;
            /**
             * Icon view showing the favorite state.
             */
            private ImageView image;
        }
    }

    /**
     * Displays the SensMe list.
     */
    private void showPlaySensMeDialog() {
        // SensMe channels are read only when DB status is 0; otherwise a sync error dialog is
        // shown.
        int status = CommonSoundInfo.getInstance().getDBStatus();
        if (status == 0) {
            mSensMeIds = CommonDao.getInstance().getSensMe(mContext, mAudioId);
            boolean isUnregisterdId = true;
            // One label per id slot, with three slots.
            String[] msg = new String[3];
            SensMeIds sensMeIds = new SensMeIds();
            // Example: ids {5, UNREGISTEREDID, UNREGISTEREDID} give the channel name of 5 plus two
            // CHOICE14 labels, and the flag turns false, so the channel list opens. When all ids
            // are unregistered, a confirmation offers to open the SensMe editor instead.
            for (int i = 0; i < mSensMeIds.length; i++) {
                if (mSensMeIds[i] != SensMeIds.UNREGISTEREDID) {
                    int sensMeId = mSensMeIds[i];
                    msg[i] = getString(sensMeIds.getSensMeChannelNameStrId(sensMeId));
                    isUnregisterdId = false;
                } else {
                    msg[i] = getString(R.string.MBAPID_SENSMETRACKCONTXT_CHOICE14);
                }
            }
            if (isUnregisterdId) {
                ConfirmationDialog dialog = new ConfirmationDialog(mContext) {
                    @Override
                    public void positiveEvent() {
                        int type = 0;
                        if (mMenuId == R.array.menu_files) {
                            type = 1;
                        }
                        dismiss();
                        Common.showEditSensMe(mContext, mHandler, type, mTitle, mAudioId, mFragment, mActivity.getSupportFragmentManager());
                    }

                    @Override
                    public void negativeEvent() {
                    }
                };
                dialog.setMessage(getString(R.string.MBAPID_NOREGSENSME_MSG));
                dialog.setPositiveMessage(R.string.MBAPID_NOREGSENSME_BTN2);
                dialog.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                View customTitle = mActivity.getLayoutInflater().inflate(R.layout.context_title, null);
                ViewFlipper flipper = (ViewFlipper)customTitle.findViewById(R.id.flipperTitle);
                MarqueeView dialogTitle = (MarqueeView)customTitle.findViewById(R.id.menu_title);
                Common.startMarquee(mContext, mActivity.getHandler(), dialogTitle, getString(R.string.MBAPID_PLAYSENSME_TITLE), flipper);
                builder.setCustomTitle(customTitle);
                // The channel list uses mListener, not mListner, so its taps index into
                // mSensMeIds.
                Common.SensMeAdapter adapter = new Common.SensMeAdapter(mContext, msg);
                LayoutInflater inflater = mActivity.getLayoutInflater();
                View view = inflater.inflate(R.layout.context_list, null);
                ListView list = (ListView) view.findViewById(R.id.list);
                list.setAdapter(adapter);
                list.setOnItemClickListener(mListener);
                builder.setView(view);
                // mDialog is replaced by the channel dialog, so later dismissals through mDialog
                // close this list.
                mDialog = builder.create();
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.show();
            }
        } else {
            Common.showMessageDialog(mContext, R.string.MBAPID_EDITSENSME_SYNCERR_MSG,
                    R.string.MBAPID_EDITSENSME_SYNCERR_BTN);
        }

    }

    /**
     * Handles clicks on the SensMe channel list.
     */
    private OnItemClickListener mListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions match the order of mSensMeIds, since the labels were built in that order.
            int sensMeId = mSensMeIds[position];
            // An unregistered slot opens the SensMe editor, with type 1 for file menus and 0
            // otherwise.
            if (sensMeId == SensMeIds.UNREGISTEREDID) {
                int type = 0;
                if (mMenuId == R.array.menu_files) {
                    type = 1;
                }
                Common.showEditSensMe(mContext, mHandler, type, mTitle, mAudioId, mFragment, mActivity.getSupportFragmentManager());
            } else {
                // Tells the host which channel to play, checking fragment types first and
                // FullBrowserActivity last. Playback then starts from the track's row position.
                if (mFragment instanceof TracksFragment) {
                    ((TracksFragment) mFragment).setSensMePlay(true, sensMeId);
                } else if (mFragment instanceof FolderViewContentsFragment) {
                    ((FolderViewContentsFragment) mFragment).setSensMePlay(true, sensMeId);
                } else if (mFragment instanceof FavoritesFragment) {
                    ((FavoritesFragment) mFragment).setSensMePlay(true, sensMeId);
                } else if (mFragment instanceof MusicSearchFragment) {
                    ((MusicSearchFragment) mFragment).setSensMePlay(true, sensMeId);
                } else if (mActivity instanceof FullBrowserActivity) {
                    ((FullBrowserActivity) mActivity).setSensMePlay(true, sensMeId);
                }
                CommonStartPlay commonStartPlay = new CommonStartPlay(mContext, mActivity, mFragment, mPos,
                        mActivity.getSupportFragmentManager());
                commonStartPlay.startPlay();
            }
            // Closes both this fragment and the channel dialog held in mDialog.
            dismiss();
            mDialog.dismiss();
        }
    };

    /**
     * Removes the track from the selected playlist.
     */
    private class DeleteFromPlaylistTask extends WaitTask {
        /**
         * Server result, read in onPostExecute to choose the feedback.
         */
        private int mHttpResult = 1;

        public DeleteFromPlaylistTask() {
            // Shows the deleting message while the task runs.
            super(mContext, getFragmentManager(), R.string.MBAPID_DELETING_MSG, 0);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int updateDbResult = -1;

            ArrayList<EditListInfo> array = new ArrayList<EditListInfo>();
            // Sends one removal entry (code 1, track id, playlist position) against the playlist's
            // id and version. The first element of the returned array is the server result.
            array.add(new EditListInfo(1, mAudioId, mPlaylistPos));
            mHttpResult = CommonControl.updatePlaylist(mContext, mPlayListInfo.getId(), mPlayListInfo.getVersion(), array)[0];

            if (mHttpResult == 0) {
                // synchronized to prevent bugs at the same time to update the database.
                synchronized (CommonDao.mSyncObj) {
                    updateDbResult = CommonControl.updateLocalDatabase(mContext, mActivity.getHandler());
                }
            }
            return updateDbResult;
        }

        @Override
        protected void onPostExecute(Integer updateDbResult) {
            super.onPostExecute(updateDbResult);

            // Only a TracksFragment host is reloaded after success. Results 1 and 2 show a network
            // error toast.
            if (mHttpResult == 0) {
                if (mFragment instanceof TracksFragment) {
                    mFragment.reload();
                }
            } else if (mHttpResult == 1 || mHttpResult == 2) {
                ToastUtil.showToast(mContext, R.string.MBAPID_NETWORKERR_MSG, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Deletes the selected track from the storage.
     */
    private class DeleteTrackTask extends DeleteContentTask {
        /**
         * The base task performs the delete with type 0 for the given ids, using the activity's
         * handler and fragment manager.
         */
        public DeleteTrackTask(ArrayList<Integer> idArray) {
            super(mContext, mActivity.getHandler(), mActivity.getSupportFragmentManager(), 0, idArray);
        }

        /**
         * Left empty, so nothing runs before the delete starts.
         */
        @Override
        public void onPreExcute() {
        }

        @Override
        public void onFinish(int httpResult, int updateDbResult) {
            // The id list is released here, after the base task has finished with it.
            mDeleteIds.clear();
            mDeleteIds = null;
            // A non-zero server result shows the deletion error toast. When the server succeeds
            // but the database result is non-zero, nothing is shown.
            if (httpResult != 0) {
                ToastUtil.showToast(mContext, R.string.MBAPID_DELETINGERR_MSG, Toast.LENGTH_SHORT);
            } else if (updateDbResult == 0) {
                // Hosts of these four types reload themselves, and a search host is also marked as
                // having deleted a file. Otherwise a FullBrowserActivity refreshes its data.
                if (mFragment instanceof TracksFragment ||
                        mFragment instanceof FolderViewContentsFragment ||
                        mFragment instanceof MusicSearchFragment ||
                        mFragment instanceof UnregisteredSensMeFragment) {
                    mFragment.reload();
                    if (mMusicSearchFragment != null) {
                        mMusicSearchFragment.setIsDeleteFile(true);
                    }
                } else if (mActivity instanceof FullBrowserActivity) {
                    ((FullBrowserActivity)mActivity).updateData();
                }
            }
        }
    }

    /**
     * Replaces the stored title. It must be called before the dialog is created to affect the
     * marquee title.
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Must be called before onCreateDialog to hide the album-jump row.
     */
    public void setAlbumJump(boolean isAlbumJump) {
        mIsAlbumJump = isAlbumJump;
    }

    /**
     * onCreateDialog overwrites this value with getActivity(), so it only matters until the dialog
     * is created.
     */
    public void setActivity(CommonFragmentActivity activity) {
        mActivity = activity;
    }
}
