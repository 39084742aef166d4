/*
 * Shows the long-press context menu for a folder in a music list and carries out the chosen entry.
 * onCreateDialog builds the menu from the string array mMenuId, dropping entries that cannot
 * apply, and onItemClick dispatches on the clicked label: play, add to queue, add to playlist,
 * edit info, NFC, get music info, the edit call, or delete. Every action except play first gathers
 * the folder's files through setPlayTargetFile, which picks the DAO query by mType. Deletion goes
 * through a confirmation dialog and then DeleteFolderTask, whose onFinish reloads the owning
 * fragment. All handlers read the folder state that the constructors store in the fields.
 */
package com.draratro.ANAP.functions.folders;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.ConfirmationDialog;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.common.ContextAdapter;
import com.draratro.ANAP.functions.common.DeleteContentTask;
import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.ANAP.functions.playback.edit.EditMusicInfoFragment;
import com.draratro.ANAP.functions.search.MusicSearchFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.DeleteContentDao;
import jp.co.draratro.lfx.anap.dao.EditMusicInfoDao;
import jp.co.draratro.lfx.anap.dao.FolderViewDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.CommonStartPlay;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;
import jp.co.draratro.lfx.anap.entity.PlayingAudioInfo;
import jp.co.draratro.lfx.anap.view.MarqueeView;

/**
 * Holds the folder's ids and counts in fields so that the menu, the delete dialog, the task
 * callback and startPlayback all work on the same folder.
 */
public class FoldersContextDialogFragment extends DialogFragment {
    private Context mContext;
    private CommonFragmentActivity mActivity;
    private FunctionFragment mFragment;
    /**
     * Created with the fragment; it is the Handler passed to addPlayQueue,
     * isAllDislikeOrUnPlayable and showEditSensMe, while the marquee, NFC dialog and delete task
     * use the activity's own handler instead.
     */
    private Handler mHandler = new Handler();
    private String mTitle;
    /**
     * Used only by CommonStartPlay for the play entry; startPlayback takes its position as a
     * parameter instead.
     */
    private int mPosition;
    /** Folder type (0: root, 1: nest) */
    private int mType = 0;
    /**
     * Passed to the file query for both folder types.
     */
    private int mStorageId = 0;
    private int mFolderId = 0;
    /**
     * Needed for nest folders (mType 1) in setPlayTargetFile, and for the path and sub-folder
     * count in the delete dialog.
     */
    private String mFolderIdPath = "";
    /**
     * Shown as-is in the delete dialog; unlike the sub-folder count it is not queried again.
     */
    private int mFileCount = 0;
    /**
     * Root menu by default; both full constructors replace it with their menuId argument.
     */
    private int mMenuId = R.array.menu_folder_root;
    /** Delete folder id array*/
    private ArrayList<Integer> mDeleteIds;
    /** Fragment of search music */
    private MusicSearchFragment mMusicSearchFragment = null;
    /** Search place（-1:FolderView,0:MusicSearch,1:NowPlayingView,2:AutoPlay） */
    private int mSearchPlace = -1;
    /**
     * Labels actually shown, in adapter order; onItemClick reads the clicked label by list
     * position, so this list and the adapter must stay in the same order.
     */
    private ArrayList<String> mData = new ArrayList<String>();

    /**
     * Empty constructor for the framework; a fragment rebuilt this way keeps a null fragment and
     * the default root menu, and onCreateDialog takes the context and activity from its host.
     */
    public FoldersContextDialogFragment(){

    }

    /**
     * Constructor of dialog（When a folder is selected）
     * @param context
     * @param activity
     * @param fragment
     * @param title Title of dialog
     * @param position Position of list
     * @param type Type of folder
     * @param storageId Storage id(Folder of root)
     * @param folderId Folder id
     * @param folderIdPath Folder id path
     * @param fileCount Number of file to folder
     * @param menuId Menu of context
     */
    public FoldersContextDialogFragment(Context context,
            CommonFragmentActivity activity, FunctionFragment fragment,
            String title, int position,
            int type, int storageId, int folderId,
            String folderIdPath, int fileCount, int menuId) {

        mContext = context;
        mActivity = activity;
        mFragment = fragment;
        mTitle = title;
        mPosition = position;
        mType = type;
        mStorageId = storageId;
        mFolderId = folderId;
        mFolderIdPath = folderIdPath;
        mFileCount = fileCount;
        mMenuId = menuId;
    }

    /**
     * Constructor of dialog（When a folder is selected）
     * @param context
     * @param activity
     * @param fragment
     * @param title Title of dialog
     * @param position Position of list
     * @param type Type of folder
     * @param storageId Storage id(Folder of root)
     * @param folderId Folder id
     * @param folderIdPath Folder id path
     * @param fileCount Number of file to folder
     * @param menuId Menu of context
     * @param place Search place（-1:FolderView,0:MusicSearch,1:NowPlayingView,2:AutoPlay）
     */
    public FoldersContextDialogFragment(Context context,
            CommonFragmentActivity activity, FunctionFragment fragment,
            String title, int position,
            int type, int storageId, int folderId,
            String folderIdPath, int fileCount, int menuId, int place) {

        mContext = context;
        mActivity = activity;
        mFragment = fragment;
        mTitle = title;
        mPosition = position;
        mType = type;
        mStorageId = storageId;
        mFolderId = folderId;
        mFolderIdPath = folderIdPath;
        mFileCount = fileCount;
        mMenuId = menuId;
        // The cast requires the fragment to be a MusicSearchFragment or null, otherwise this
        // constructor throws ClassCastException.
        mMusicSearchFragment = (MusicSearchFragment) fragment;
        mSearchPlace = place;
    }

    /**
     * Show confirmation dialog for deleting the folder
     */
    private void showDeleteDialog(){
        // Only the positive button acts; the negative button closes without deleting.
        ConfirmationDialog dialog = new ConfirmationDialog(mContext,
                R.string.MBAPID_DELTRFICONTXT_BTN2,
                R.string.MBAPID_DELTRFICONTXT_BTN1){

            @Override
            public void positiveEvent() {
                // Kept in a field rather than a local so DeleteFolderTask.onFinish can clear and
                // release it.
                mDeleteIds = new ArrayList<Integer>();
                mDeleteIds.add(mFolderId);
                DeleteFolderTask task = new DeleteFolderTask(mDeleteIds);
                // The delete runs in the task; its outcome is handled in onFinish.
                task.execute((Void) null);
            }

            @Override
            public void negativeEvent() {
            }
        };

        View delView = mActivity.getLayoutInflater().inflate(
                R.layout.delete_folder, null);
        ImageView folder = (ImageView)delView.findViewById(R.id.imgFolder);
        folder.setImageResource(ImgID.FOLDER_S);
        String title = mContext.getString(R.string.MBAPID_DELTRFICONTXT_TITLE);
        // The title resource is a format string into which the folder name is placed.
        dialog.setTitle(String.format(title, mTitle));
        TextView txtFolderName = (TextView) delView.findViewById(R.id.folderName);
        txtFolderName.setText(mTitle);
        TextView txtFolderPath = (TextView) delView.findViewById(R.id.folderPath);
        DeleteContentDao dao = new DeleteContentDao();
        // The readable path is resolved from the id path, since the fragment only holds ids.
        String path = dao.getFolderPath(mContext, mFolderIdPath);
        txtFolderPath.setText(path);
        TextView txtCount = (TextView) delView.findViewById(R.id.fileCount);
        txtCount.setText(String.valueOf(mFileCount));
        TextView txtSubCount = (TextView) delView.findViewById(R.id.subFolderCount);
        // Sub-folders are counted from the id path now, while the file count comes from the
        // constructor.
        int subCount = dao.getSubFolderCount(mFolderIdPath);
        txtSubCount.setText(String.valueOf(subCount));

        dialog.setTouchOutside(true);
        dialog.setView(delView);
        dialog.show();
    }

    /*
     * (非 Javadoc)
     * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fragment rebuilt through the empty constructor has no activity yet, so it takes its
        // host, which must be a CommonFragmentActivity for the cast to succeed.
        if (mActivity == null) {
            mActivity = (CommonFragmentActivity) getActivity();
            mContext = mActivity;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        View customTitle = mActivity.getLayoutInflater()
            .inflate(R.layout.context_title, null);

        /* Start marquee */
        ViewFlipper flipper =
            (ViewFlipper)customTitle.findViewById(R.id.flipperTitle);
        MarqueeView dialogTitle =
            (MarqueeView)customTitle.findViewById(R.id.menu_title);
        // The title scrolls using the activity's handler, so the full folder name can be read even
        // when it is longer than the title area.
        Common.startMarquee(mContext,
                            mActivity.getHandler(), 
                            dialogTitle, mTitle, flipper);

        builder.setCustomTitle(customTitle);
        View view = mActivity.getLayoutInflater().
            inflate(R.layout.context_list, null);
        ListView list = (ListView)view.findViewById(R.id.list);
        list.setOnItemClickListener(mListner);

        // The menu array chosen by the constructor; items are matched by their label text, not by
        // index.
        String[] str = getResources().getStringArray(mMenuId);
        //check contents or not
        EditMusicInfoDao dao = new EditMusicInfoDao();
        // Counts the folder's contents under the external storage conditions; this count decides
        // whether MENU5 and MENU7 are offered.
        String externalCondition = CommonControl.getExternalStorageConditions
            (mContext, false, "A");
        String sql = String.format(EditMusicInfoDao.SELECT_FOLDER,
                                   externalCondition);
        //get contents count
        int count = dao.getCount(mContext, mFolderId, sql);

        // Example: array [MENU1, MENU5, MENU10] with count 0 on a device without NFC keeps only
        // MENU1, because MENU5 is dropped for the empty folder and MENU10 for missing NFC.
        for(int i = 0; i < str.length; i++){
            if(count == 0 && (getString(R.string.MBAPID_ALBUMSCONTXT_MENU5).equals(str[i])
                    || getString(R.string.MBAPID_ALBUMSCONTXT_MENU7).equals(str[i]))) {
                continue;
            }
            else if(getString(R.string.MBAPID_ALBUMSCONTXT_MENU10).equals(str[i]) &&
                    ! Common.isNfcSupported(mContext)) {
                continue;
            }
            else {
                mData.add(str[i]);
            }
        }

        ContextAdapter adapter = new ContextAdapter(mContext,
                mData,
                R.string.MBAPID_ALBUMSCONTXT_MENU2,
                R.string.MBAPID_ALBUMSCONTXT_MENU3);
        list.setAdapter(adapter);
        builder.setView(view);

        Dialog dialog = builder.create();
        // Touching outside closes the menu, the same as the delete confirmation dialog.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    /**
     * Click event of list
     */
    private AdapterView.OnItemClickListener mListner
        = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            // In demo mode every entry just closes the menu without acting.
            if (CommonPreference.getInstance().isDemoMode(mContext)) {
                dismiss();
                return;
            }

            // Position indexes mData, the filtered list, not the raw resource array.
            String item = mData.get(position);
            //when not support codec it appear toast and finish dialog
            if((item.equals(getString(R.string.MBAPID_ALBUMSCONTXT_MENU5))
                || item.equals(getString(R.string.MBAPID_ALBUMSCONTXT_MENU6))
                || item.equals(getString(R.string.MBAPID_ALBUMSCONTXT_MENU7))
                || item.equals(getString(R.string.MBAPID_ALBUMSCONTXT_MENU9)))
                && !CommonPreference.getInstance().isCodecShowAll(mContext)){
                // Edit, delete, get info and the MENU9 edit need every codec shown; with a codec
                // filter active, an error is shown and nothing runs.
                Common.showResetCodecFilterError(mContext);
                dismiss();
                return;
            }

            // Play hands the list position to CommonStartPlay and needs no file list.
            if(item.equals(getString(R.string.MBAPID_ALBUMSCONTXT_MENU1))){

                CommonStartPlay commonStartPlay = new CommonStartPlay(
                        mContext,
                        mActivity,
                        mFragment,
                        mPosition,
                        getFragmentManager());

                commonStartPlay.startPlay();

            } else {

                // The file list is built before the branch, so it is filled for every remaining
                // entry, including those that do not read it.
                ArrayList<ListAreaAudio> list = new ArrayList<ListAreaAudio>();
                // get condition to retrieve file
                String codecCondition = CommonControl.getCodecCondition(
                        mContext, "B");
    
                setPlayTargetFile(list, codecCondition);
                if(item.equals(getString(R.string.MBAPID_ALBUMSCONTXT_MENU2))
                        || item.equals(getString(R.string.MBAPID_ALBUMSCONTXT_MENU3))){
                    // The enclosing condition guarantees one of the two matches, so addType ends
                    // as 3 for MENU2 or 4 for MENU3, never -1.
                    int addType = -1;
                    if(item.equals(getString(R.string.MBAPID_ALBUMSCONTXT_MENU2))){
                        addType = 3;
                    }else if(item.equals(getString(R.string.MBAPID_ALBUMSCONTXT_MENU3))){
                        addType = 4;
                    }

                    // Disliked or unplayable tracks are removed before queueing, so the queue only
                    // receives playable files.
                    Common.removeDislikeOrUnPlayableAndInitial(list);

                    PlayingAudioInfo audio
                        = CommonSoundInfo.getInstance().getAudioInfo();
                    Common.addPlayQueue(mContext, mHandler,
                            list, audio, addType, 5);
                } else if (item.equals(getString(R.string.MBAPID_ALBUMSCONTXT_MENU4))) {
                    Common.addToPlaylist(mContext,mTitle,list,mActivity, mMusicSearchFragment, mSearchPlace);
                } else if (item.equals(getString(R.string.MBAPID_ALBUMSCONTXT_MENU5))) {
                    // Editing is refused until the database status is
                    // DATABASE_STATUS_NOT_NEED_UPDATE.
                    if(CommonSoundInfo.getInstance().getDBStatus()!=Common.DATABASE_STATUS_NOT_NEED_UPDATE){
                        Common.showMessageDialog(mContext, R.string.MBAPID_EDITMUSICINFO_SYNCERR_MSG, R.string.MBAPID_EDITMUSICINFO_SYNCERR_BTN);
                        dismiss();
                        return;
                    }
                    EditMusicInfoDao dao = new EditMusicInfoDao();
                    String externalCondition = CommonControl.getExternalStorageConditions
                        (mContext, false, "A");
                    String sql = String.format(EditMusicInfoDao.SELECT_FOLDER_ALBUM,
                                               externalCondition);
                    // Same query style as the menu filter, but counting with SELECT_FOLDER_ALBUM.
                    int count = dao.getCount(mContext, mFolderId, sql);
                    // At most 99 counts are allowed: a count of 100 shows the limit message and
                    // stops, a count of 99 continues.
                    if(99 < count){
                        Common.showMessageDialog(mContext, R.string.MBAPID_EDITALBUMLIMIT_MSG, R.string.MBAPID_EDITALBUMLIMIT_BTN);
                        dismiss();
                        return;
                    }
                    // From the folder view, search or auto play (-1, 0, 2) editing opens
                    // PlaybackActivity; from the now playing view (1) the edit fragment replaces
                    // the current one in place.
                    if(mSearchPlace == 0 || mSearchPlace == -1 
                            || mSearchPlace == 2){
                        Intent i = new Intent(mContext, PlaybackActivity.class);
                        i.putExtra("key_edit_music_info", 5);
                        i.putExtra("key_id", mFolderId);
                        i.putExtra("key_all_play", false);
                        // internal view transition
                        startActivityForResult(i, 1);
                        if( mActivity != null ){
                            Common.overridePendingTransition( mActivity, 1 );
                        }
                    }else if(mSearchPlace == 1){
                        // commitAllowingStateLoss lets the replace go through even after the
                        // activity has saved its state.
                        FragmentTransaction fr = getFragmentManager().beginTransaction();
                        EditMusicInfoFragment fragment
                            = new EditMusicInfoFragment(6,mFolderId,mMusicSearchFragment);
                        Common.setFragmentAnimation(fr);
                        fr.replace(R.id.fragment, fragment);
                        fr.addToBackStack(null);
                        fr.commitAllowingStateLoss();
                        ((PlaybackActivity)mActivity).setViewVisibility(false);
                    }
                }else if(item.equals(getString(R.string.MBAPID_ALBUMSCONTXT_MENU10))) {
                    // The folder is identified to the NFC dialog by the "fld" tag and its id as a
                    // string.
                    Common.showNfcDialog(mContext, 
                                         mActivity.getHandler(),
                                         "fld", 
                                         String.valueOf(mFolderId),
                                         mTitle);
                }else if(item.equals(getString(R.string.MBAPID_ALBUMSCONTXT_MENU7))){
                    // If the check fails, nothing is shown and the menu just closes.
                    if(Common.checkGetMusicInfo(mContext,"folder",mFolderId)){
                        Common.showGetMusicInfo(mContext,
                                                mActivity,
                                                getFragmentManager().beginTransaction(),
                                                "folder",
                                                0,
                                                0,
                                                mFolderId, mSearchPlace, mMusicSearchFragment);
                    }
                }else if(item.equals(getString(R.string.MBAPID_ALBUMSCONTXT_MENU9))){
                    Common.showEditSensMe(mContext,
                                          mHandler, 
                                          3,
                                          mTitle,
                                          mFolderId,
                                          mFragment, mActivity.getSupportFragmentManager());
                }else if (item.equals(getString(R.string.MBAPID_ALBUMSCONTXT_MENU6))) {

                    // The confirmation is a separate dialog built from mContext, shown before this
                    // menu is dismissed below.
                    showDeleteDialog();
                }
            }

            // Every branch that did not return early ends by closing the menu.
            dismiss();
        }
    };

    /**
     * Get/set array of file
     * @param list Array of files
     * @param codecCondition Codec condition
     */
    private void setPlayTargetFile(ArrayList<ListAreaAudio> list, String codecCondition) {

        // get files contains sub folders
        FolderViewDao dao = new FolderViewDao();
        // Root folders (0) are queried by storage id alone, nest folders (1) also by id path; any
        // other type leaves the list empty.
        if (mType == 0) {
            dao.getFileContainsSubFolder(list,
                    mStorageId, codecCondition);
        } else if(mType == 1) {
            dao.getFileContainsSubFolder(list,
                    mStorageId, mFolderIdPath, codecCondition);
        }
    }

    /**
     * Start playback
     * @param context
     * @param activity
     * @param position Position of list
     */
    public void startPlayback(Context context, 
                              Activity activity, int position) {

        // Public entry point used outside the menu; it reruns the same file query and codec
        // condition as the menu actions.
        ArrayList<ListAreaAudio> list = new ArrayList<ListAreaAudio>();
        // get condition to retrieve file
        String codecCondition = CommonControl.getCodecCondition(
                context, "B");
        setPlayTargetFile(list, codecCondition);
        // stop if every file is disliked or unplayable
        boolean msgShown = Common.isAllDislikeOrUnPlayable(
                mContext, list, mHandler);
        // When every file is disliked or unplayable a message has already been shown, so playback
        // is not started.
        if (msgShown) {
            return;
        }

        // Inside PlaybackActivity, playback is started in place with type 13 and the folder id;
        // elsewhere PlaybackActivity is launched with the same type in its extras.
        if(activity instanceof PlaybackActivity){
            String externalCondition = CommonControl.getExternalStorageConditions(context);
            Common.getInstance().initPlayback(context, 0
                    , 13, 0, 0, externalCondition, 0, "", false, "", "", true, mFolderId,mActivity);
            // From search, the search fragment is closed and its search string is carried over to
            // the playback audio.
            if(mMusicSearchFragment != null){
                mMusicSearchFragment.finishSearchFragment();
                Common.getInstance().setSearchStrForPlaybackAudio(mMusicSearchFragment.getSearchStr());
            }
        }else {
            Intent intent = new Intent(mContext, PlaybackActivity.class);
            intent.putExtra("key_position", position);
            intent.putExtra("key_playback_type", 13);
            intent.putExtra("key_all_play", true);
            intent.putExtra("key_folder_id", mFolderId);

            // With a null activity no intent is sent and nothing happens.
            if(activity != null){
                activity.startActivityForResult(intent,0);
                // internal view transition
                Common.overridePendingTransition( activity, 1 );
            }
        }
    }

    /**
     * Deletion task of folder
     * 
     */
    private class DeleteFolderTask extends DeleteContentTask {

        /**
         * Constructor
         * @param deleteIds Delete folder id array
         */
        public DeleteFolderTask(ArrayList<Integer> deleteIds){
            // Takes the context, handler and fragment manager from the enclosing fragment, so the
            // outer activity must already be set when the task is created.
            super(mContext
                  , mActivity.getHandler()
                  , mActivity.getSupportFragmentManager()
                  , 1
                  , deleteIds);
        }

        @Override
        public void onPreExcute() {
        }

        @Override
        public void onFinish(int httpResult, int updateDbResult) {

            // The id list is cleared and released once the delete has finished.
            mDeleteIds.clear();
            mDeleteIds = null;

            // A non-zero HTTP result counts as a failed delete and only shows a toast; the list is
            // not reloaded.
            if (httpResult != 0) {
                ToastUtil.showToast(
                        mContext,
                        R.string.MBAPID_DELETINGERR_MSG,
                        0);
            } else {
                // The list is reloaded only when the database update returned 0 and the owner is a
                // folder contents or search fragment; other owners are left as they are.
                if(updateDbResult == 0
                        && (mFragment instanceof FolderViewContentsFragment
                        || mFragment instanceof MusicSearchFragment)){
                    mFragment.reload();
                    if(mMusicSearchFragment != null){
                        // Tells the search fragment that a delete took place, in addition to the
                        // reload above.
                        mMusicSearchFragment.setIsDeleteFile(true);
                    }
                }
            }
        }
    }
}
