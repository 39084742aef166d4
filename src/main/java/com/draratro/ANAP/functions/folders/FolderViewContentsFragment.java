/*
 * Shows the contents of one storage folder as a list of subfolders and tracks, loaded on a
 * background AsyncTask through FolderViewDao into mArray, which is the same list the adapter
 * displays. A tap on a folder entry pushes a new instance of this fragment with a longer
 * breadcrumb, and a tap on a playable track hands off to CommonStartPlay. startPlayback builds the
 * PlaybackActivity intent for tracks, or defers to the folder context dialog for folders. Long
 * presses open a folder or track context dialog, and the track dialog's dismiss listener refreshes
 * that row's rating. Back either goes to the base class or, when a folder-id path was given,
 * climbs one level inside this same fragment and reloads; flags shared in Common decide on resume
 * whether to reload or only redraw.
 */
package com.draratro.ANAP.functions.folders;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.ANAP.functions.playlists.EditPlaylistsFragment;
import com.draratro.ANAP.functions.sensme.SensMeIds;
import com.draratro.ANAP.functions.tracks.TracksContextDialogFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.dao.DeleteContentDao;
import jp.co.draratro.lfx.anap.dao.FolderViewDao;
import jp.co.draratro.lfx.anap.dao.ListAreaDao;
import jp.co.draratro.lfx.anap.dao.UnplayableDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonScrollPosition;
import jp.co.draratro.lfx.anap.entity.CommonStartPlay;
import jp.co.draratro.lfx.anap.entity.ListFolderView;

public class FolderViewContentsFragment extends FunctionFragment
    implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, FileTypeListener {

    /**
     * Folder-id path from an upper folder down to the current one, as strings. With more than one
     * element, onBackPressed climbs in place by dropping the last element instead of leaving the
     * fragment; an empty parent element means the parent is the storage's root folder.
     */
    private String[] mFolderIds;
    private String mTitle = "";
    private String mBreadCrumb = "";
    private int mFolderId = 0;
    private int mStorageId = 0;

    /**
     * Row of the last long press, kept so FileContextDismissListener knows which adapter row to
     * refresh; -1 until the first long press.
     */
    private int mLongClickPosition = -1;

    private Context mContext;
    private ListView mListView;
    private View mView;
    private ImageView mBackButton;
    /**
     * The same instance is handed to the adapter in initView, so load clears it and onPostExecute
     * refills it before notifying the adapter.
     */
    private ArrayList<ListFolderView> mArray = new ArrayList<ListFolderView>();
    private FolderViewContentsAdapter mAdapter;
    /**
     * Captured in onPause and reload, and reapplied to the list in onPostExecute after the next
     * load.
     */
    private CommonScrollPosition mScrollPosition = new CommonScrollPosition();
    private ShowDataTask mTask;
    /**
     * Track id to select after the next load; onPostExecute resets it to -1 once it has been used.
     */
    private int mId = -1;
    /**
     * Folder id to select after the next load; onBackPressed sets it to the folder being left so
     * the parent list lands on that folder.
     */
    private int mChildId = -1;
    private CommonFragmentActivity mActivity;
    private FoldersContextDialogFragment mContextDialogFragment;
    /**
     * True while browsing to add tracks to a playlist being edited: the edit bar is shown, long
     * presses open no menu and taps on tracks do not start playback.
     */
    private boolean mIsUsePlaylist;
    private EditPlaylistsFragment mEditPlaylistFragment;
    /**
     * Set together with mSelectSensMeId through setSensMePlay; startPlayback consumes the flag
     * once it gets past the unregistered-id check.
     */
    private boolean mIsSensMePlay = false;
    private int mSelectSensMeId = -1;

    public FolderViewContentsFragment() {
        // Default constructor for FragmentManager
    }

    /**
     * Used for drill-down and playlist editing; no folder-id path is stored, so back from such an
     * instance goes to the base class.
     */
    public FolderViewContentsFragment(String title, String breadCrumb, int folderId,
                                      int storageId, boolean isUsePlaylist, EditPlaylistsFragment fragment) {
        super();
        mTitle = title;
        mBreadCrumb = breadCrumb;
        mFolderId = folderId;
        mStorageId = storageId;
        mIsUsePlaylist = isUsePlaylist;
        mEditPlaylistFragment = fragment;
    }

    /**
     * Carries a folder-id path, which enables the in-place climb in onBackPressed.
     */
    public FolderViewContentsFragment(String title, String breadCrumb, String[] folderIds,
                                       int folderId, int storageId) {
        super();
        mTitle = title;
        mBreadCrumb = breadCrumb;
        mFolderIds = folderIds;
        mFolderId = folderId;
        mStorageId = storageId;
    }

    @Override
    protected void onInitialCreateView(View view, Bundle savedInstanceState) {
        super.onInitialCreateView(view, savedInstanceState);
        initView(view);
        // initView runs first and may already start a load; the activity is cast here and told
        // this fragment is current.
        mActivity = (CommonFragmentActivity) getActivity();
        mActivity.setCurrentFragment(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // 編集中のプレイリストをリロードする
        if (mIsUsePlaylist && mEditPlaylistFragment != null) {
            mEditPlaylistFragment.reload();
        }

        // An empty adapter with no running task means no data yet, so load. Otherwise the
        // update-folder flag forces a reload (ShowDataTask clears that flag), the favorite-changed
        // flag is cleared here before reloading, and with neither flag the rows are only redrawn.
        if (mAdapter.getCount() <= 0 && !isRunning()) {
            load();
        } else {
            if (Common.getInstance().isUpdateFolder()) {
                reload();
            } else if (Common.getInstance().isFavoriteChanged()) {
                Common.getInstance().setFavoriteChanged(false);
                reload();
            } else {
                notifyChanged();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling an unfinished task also sets ListAreaDao's cancelled flag. mTask is cleared
        // afterwards so isRunning is false on resume and a fresh load can start.
        if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
            mTask.cancel(true);
            ListAreaDao.setAudioForBoostCancelled(true);
        }
        mTask = null;
        mScrollPosition.setScrollPosition(mListView);
    }

    /**
     * Only RUNNING counts; a task that is still PENDING reports false.
     */
    private boolean isRunning() {
        boolean result = false;

        if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            result = true;
        }

        return result;
    }

    @Override
    public void notifyChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initView(View view) {
        mView = view;
        mContext = getActivity();

        // ヘッダー
        TextView t = (TextView) mView.findViewById(R.id.title);
        t.setText(mTitle);

        TextView breadcrumb = (TextView) mView.findViewById(R.id.breadCrumb);
        breadcrumb.setText(mBreadCrumb);
        breadcrumb.setVisibility(View.VISIBLE);

        // 本体
        mListView = (ListView) mView.findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        // The adapter shares mArray and receives the playlist fragment being edited, which may be
        // null.
        mAdapter = new FolderViewContentsAdapter(mContext, 0, mArray, mEditPlaylistFragment);
        mListView.setAdapter(mAdapter);

        // Backボタン
        mBackButton = (ImageView) view.findViewById(R.id.backButton);
        mBackButton.setVisibility(View.VISIBLE);
        mBackButton.setOnClickListener(this);

        // The edit bar and its completion button are wired only in playlist mode, and the button
        // forwards to the playlist fragment when one is set.
        if (mIsUsePlaylist) {
            mView.findViewById(R.id.editPlaylistTracks).setVisibility(
                    View.VISIBLE);
            mView.findViewById(R.id.completionButton).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (mEditPlaylistFragment != null) {
                                mEditPlaylistFragment.setEditComplition();
                            }
                        }
                    });
        }

        // While the update-folder flag is set the load is skipped here; onResume then finds the
        // adapter empty and loads.
        if (!Common.getInstance().isUpdateFolder()) {
            load();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
        case R.id.backButton:
            onBackPressed();
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> a, View v, int position, long arg3) {
        ListFolderView item = mArray.get(position);
        int type = item.getType();
        // Type 1 entries carry a folder id and open as a subfolder; type 2 entries carry a track
        // id and a playable flag; any other type, such as the empty-list placeholder, does
        // nothing.
        if (type == 1) {
            // Example: breadcrumb "Folders" and title "Music" give the child the breadcrumb
            // "Folders / Music" and the tapped entry's name as its title.
            String breadcrumb = mBreadCrumb + " / " + mTitle;
            FolderViewContentsFragment f = new FolderViewContentsFragment(
                    item.getName(), breadcrumb, item.getFolderId(), mStorageId,
                    mIsUsePlaylist, mEditPlaylistFragment);
            showNextFragment(f);
        } else if (type == 2) {
            if (mIsUsePlaylist) {
                return;
            }
            // A playable value of 0 shows the DAO's error message for that track instead of
            // playing it.
            if (item.getPlayable() == 0) {
                // エラーメッセージを表示する
                UnplayableDao dao = new UnplayableDao();
                String errMsg = dao.getUnplayableErrorMessage(mContext, item.getTrackId());
                ToastUtil.showToast(mContext, errMsg, Toast.LENGTH_SHORT);
                return;
            } else {
                // 再生処理をおこなう
                CommonStartPlay cmnStartPlay = new CommonStartPlay(mContext, mActivity, this,
                        position, getFragmentManager());
                cmnStartPlay.startPlay();
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> a, View v, int position, long arg3) {
        // Returning true consumes the long press even when no menu is shown, as in offline or
        // playlist mode.
        if (CommonPreference.getInstance().isOfflineMode(mContext) || mIsUsePlaylist) {
            return true;
        }

        // コンテキストメニュー表示
        ListFolderView item = mArray.get(position);
        int type = item.getType();
        String titleStr = item.getName();
        if (type == 1) {
            int fileCount = item.getFileCount();
            // Folders with a file count of 0 get the empty-folder menu.
            int menuId =
                    fileCount == 0 ? R.array.menu_folder_empty : R.array.menu_folder;
            mContextDialogFragment =
                new FoldersContextDialogFragment(mContext, mActivity, this,
                    titleStr, position, item.getType(),
                    item.getStorageId(), item.getFolderId(),
                    item.getFolderIdPath(), fileCount, menuId);
            mContextDialogFragment.show(getFragmentManager(),
                FoldersContextDialogFragment.class.getSimpleName());
        } else if (type == 2) {
            int playId = item.getTrackId();
            int favoriteType = item.getRatingType();
            int menuId = item.getPlayable() == 0 ? R.array.menu_unplayable_contents : R.array.menu_files;
            TracksContextDialogFragment cf = new TracksContextDialogFragment(titleStr, playId,
                    position, favoriteType, menuId, new FileContextDismissListener(), this);

            cf.show(getFragmentManager(), TracksContextDialogFragment.class.getSimpleName());
        }

        // Recorded after the dialog is shown; the dismiss listener reads it later to find the row.
        mLongClickPosition = position;

        return true;
    }

    @Override
    public void startPlayback(int position) {
        ListFolderView item = mArray.get(position);
        int type = item.getType();

        // Type 2 launches PlaybackActivity; type 1 works only if a folder context dialog was
        // created by an earlier long press.
        if (type == 2) {
            // 再生画面表示
            Intent intent = new Intent(mContext, PlaybackActivity.class);

            if(mIsSensMePlay){
                // An unregistered id returns without clearing mIsSensMePlay; any other id clears
                // the flag before the check, so a failed check also leaves the next call on the
                // folder path.
                if (mSelectSensMeId == SensMeIds.UNREGISTEREDID) {
                    return;
                }

                mIsSensMePlay = false;

                String strStorageCondition = CommonControl
                        .getExternalStorageConditions(mContext);
                String strCodecCondition = CommonControl
                        .getCodecCondition(mContext, CommonDao.AUDIO_TBL_S);

                // Result 1 posts a toast through the activity's handler, result 2 shows a dialog,
                // and both stop here; any other result goes on to playback.
                int ret = Common.checkSensMe(mContext, mSelectSensMeId,
                        strStorageCondition, strCodecCondition);
                switch (ret) {
                case 1:
                    // アプリ基準で再生不可
                    mActivity.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(mContext,
                                    R.string.MBAPID_UNPLAYABLEERR_MSG, Toast.LENGTH_SHORT);
                        }
                    });

                    return;
                case 2:
                    // 再生対象ファイルなし
                    Common.showMessageDialog(mContext,
                            R.string.MBAPID_NOTRACKSERR_MSG,
                            R.string.MBAPID_NOTRACKSERR_BTN);

                    return;
                default:
                    break;
                }

                // Playback type 2 carries the selected id and plays all items.
                intent.putExtra("key_playback_type", 2);
                intent.putExtra("key_position", position);
                intent.putExtra("key_playback_id", mSelectSensMeId);
                intent.putExtra("key_all_play", true);
            } else {
                // Folder playback uses type 12 with the tapped track id and the current folder id,
                // and does not play all.
                intent.putExtra("key_position", position);
                intent.putExtra("key_playback_type", 12);
                intent.putExtra("key_all_play", false);
                intent.putExtra("key_playback_id", item.getTrackId());
                intent.putExtra("key_folder_id", mFolderId);

                CommonPreference pref = CommonPreference.getInstance();
                // In demo mode the track id, the type "folder" and state 101 are stored in
                // preferences, and the track id is also passed as the audio id extra.
                if (pref.isDemoMode(mContext)) {
                    int trackId = item.getTrackId();
                    pref.setDemoPlayingTrackId(mContext, trackId);
                    pref.setDemoPlayingType(mContext, "folder");
                    pref.setDemoPlayingState(mContext, 101);
                    intent.putExtra("key_audio_id", trackId);
                }
            }

            // Request code 0; the transition is applied only while the activity reference is set.
            startActivityForResult(intent, 0);
            if (mActivity != null) {
                Common.overridePendingTransition(mActivity, 1);
            }
        } else if (type == 1) {
            // コンテキストメニューの再生をinvoke
            if (mContextDialogFragment != null) {
                mContextDialogFragment.startPlayback(mContext, mActivity,
                        position);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_list_fragment;
    }

    @Override
    public String getFunctionId() {
        // The base class id wins; the fixed id string is used only when it returns null.
        String functionId = super.getFunctionId();
        if (functionId == null) {
            functionId = "service:sony.com:ANAP:folders";
        }
        return functionId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unlike onPause, only a RUNNING task is cancelled and ListAreaDao's flag is not touched.
        if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            mTask.cancel(true);
        }
        mTask = null;
    }

    @Override
    public boolean onBackPressed() {
        boolean ret = false;

        // Three cases: a hidden back button outside playlist mode finishes the activity; no path
        // or a single-element path defers to the base class; otherwise the fragment climbs one
        // level in place.
        if (!mIsUsePlaylist && mBackButton != null
                && mBackButton.getVisibility() != View.VISIBLE) {
            mActivity.finish();
        } else if (mFolderIds == null || mFolderIds.length <= 1) {
            ret = super.onBackPressed();
        } else {
            setChildId(mFolderId);
            FolderViewDao dao = new FolderViewDao();
            // Example: path {"3","7","12"} with mFolderId 12 sets mChildId to 12, mFolderId to 7
            // and the path to {"3","7"}. A path {"","5"} instead moves to the storage root folder
            // and drops the path, so the next back goes to the base class.
            String up = mFolderIds[mFolderIds.length - 2];
            if (!up.isEmpty()) {
                mFolderId = Integer.valueOf(up);
                List<String> list = new ArrayList<String>(
                        Arrays.asList(mFolderIds));
                list.remove(list.size() - 1);
                mFolderIds = list.toArray(new String[list.size()]);
            } else {
                mFolderId = dao.getFolderIdOfStorage(mStorageId);
                mFolderIds = null;
            }

            // breadCrumbの更新
            // 親のフォルダIDパスを取得する
            Object[] obj = dao.getFolderIdPath(mFolderId);
            // The DAO returns an Object array whose first element is the id path string of the new
            // current folder.
            String folderIdsPath = (String) obj[0];

            // 親のフォルダIDパスからフォルダ名パスを取得する
            DeleteContentDao deletedao = new DeleteContentDao();
            String folderPath = deletedao.getFolderPath(mActivity, folderIdsPath, mStorageId);
            // The last name segment becomes the title and earlier ones are appended to the
            // localized root title; "A/B/C" gives breadcrumb "root / A / B" and title "C".
            String[] folders = folderPath.split("/");

            if (folders != null && 0 < folders.length) {
                mBreadCrumb = getString(R.string.MBAPID_FOLDERS_TITLE);
                for (int index = 0 ; index < folders.length ; index ++) {
                    if (index == folders.length - 1) {
                        mTitle = folders[index];
                    } else {
                        mBreadCrumb += " / " + folders[index];
                    }
                }
            }

            ((TextView) mView.findViewById(R.id.title)).setText(mTitle);
            ((TextView) mView.findViewById(R.id.breadCrumb))
            .setText(mBreadCrumb);

            // The list for the new folder loads into this fragment, and true tells the caller the
            // back press was handled.
            load();
            ret = true;
        }

        return ret;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        mId = id;
    }

    /**
     * @param childId the id to set
     */
    public void setChildId(int childId) {
        mChildId = childId;
    }

    @Override
    public void reload() {
        // Saving the scroll offsets first lets onPostExecute restore them after the refill.
        mScrollPosition.setScrollPosition(mListView);
        load();
    }

    private void load() {
        // Progress is shown and the list hidden until onPostExecute makes the list visible again.
        mView.findViewById(R.id.progressRescan).setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mArray.clear();
        mAdapter.clear();

        // An unfinished task is cancelled so only the newest task fills mArray; a cancelled
        // AsyncTask does not reach onPostExecute.
        if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
            mTask.cancel(true);
            mTask = null;
        }

        mTask = new ShowDataTask();
        mTask.execute(new Void[] { null });
    }

    // タスク
    private class ShowDataTask extends AsyncTask<Void, Void, ArrayList<ListFolderView>> {

        @Override
        protected ArrayList<ListFolderView> doInBackground(Void... arg) {
            // Runs off the UI thread; both DAO calls fill the same local array, which reaches
            // mArray only in onPostExecute.
            ArrayList<ListFolderView> array = new ArrayList<ListFolderView>();
            FolderViewDao dao = new FolderViewDao();

            // トラックのcodec制限を取得
            // トラック(再生可能/不可能を含む)の場合のSQL
            String strCodecAuctionTbl = CommonControl
                    .getCodecCondition(mContext, CommonDao.AUDIO_TBL_S);

            // トラック(再生可能/不可能を含む)を取得
            dao.getFile(array, mFolderId, strCodecAuctionTbl);

            // フォルダのcodec制限を取得
            String strCodecFavouriteBaseTbl = CommonControl
                    .getCodecCondition(mContext, "B");

            // フォルダを取得
            dao.getFolder(array, mFolderId, strCodecFavouriteBaseTbl);

            // With no tracks or folders, one type 3 entry holding a localized message is added, so
            // the adapter is never empty after a load and onResume will not load again just for
            // being empty.
            if (array.size() <= 0) {
                ListFolderView item = new ListFolderView();
                item.setName(getString(R.string.MBAPID_FOLDERS2_LIST1));
                item.setType(3);
                array.add(item);
            }

            // Clears the shared flag that made onResume and initView reload.
            Common.getInstance().setUpdateFolder(false);

            return array;
        }

        @Override
        protected void onPostExecute(ArrayList<ListFolderView> array) {
            mArray.addAll(array);
            mView.findViewById(R.id.progressRescan).setVisibility(View.GONE);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
                mAdapter.setIndex();
            }

            // スクロール位置の回復
            int[] pos = mScrollPosition.getScrollPosition();
            // The saved scroll is restored first; a matching track or folder below then overrides
            // it with a selection.
            mListView.setSelectionFromTop(pos[0], pos[1]);

            int position = -1;
            // A pending track id is searched for; when none matches, position stays -1 and the
            // folder id is tried next.
            if (mId > 0) {
                for (int i = 0; i < mArray.size(); i++) {
                    if (mArray.get(i).getTrackId() == mId) {
                        position = i;
                        break;
                    }
                }
                mListView.setSelection(position);
                mId = -1;
            }

            // The child folder is looked for only when no track matched, and mChildId is reset
            // either way.
            if (position < 0 && mChildId > 0) {
                for (int i = 0; i < mArray.size(); i++) {
                    if (mArray.get(i).getFolderId() == mChildId) {
                        position = i;
                        break;
                    }
                }
                mChildId = -1;
            }

            if (position >= 0) {
                mListView.setSelection(position);
            }
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void clearScrollPosition() {
        mScrollPosition.clearScrollPosition();
    }

    // Audioテーブルのfavourite値を UPDATEした場合の処理
    @Override
    public void updateFavoriteFromAudioSearch(ArrayList<Integer> trackIdListforUpdate) {
        // nullチェック
        if (trackIdListforUpdate == null || mAdapter == null || Common.isSmartPhone(mContext)) {
            return;
        }

        CommonDao commonDao = CommonDao.getInstance();

        // 画面に表示されているリストのうち、UPDATEを実施したIDと一致するIDの行を更新する
        int sizeOfTrackIdListFromAudioSearch = trackIdListforUpdate.size();
        // For each updated id, the adapter rows are scanned and only the first matching row has
        // its rating reloaded; the cost grows with ids times rows.
        for (int idCountInIdListFromAudioSearch = 0; idCountInIdListFromAudioSearch < sizeOfTrackIdListFromAudioSearch; idCountInIdListFromAudioSearch++) {
            int trackId = trackIdListforUpdate.get(idCountInIdListFromAudioSearch);

            int sizeOfTracks = mAdapter.getCount();
            for (int i = 0; i < sizeOfTracks; i++) {
                ListFolderView audio = mAdapter.getItem(i);

                if (trackId == audio.getTrackId()) {
                    // お気に入りステイタスを取得する
                    int ratingType = commonDao.getRatingType(mContext, trackId);

                    audio.setRatingType(ratingType);

                    break;
                }

            }
        }

        // 表示の更新
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFileTypeSelected(ArrayList<FileTypeItem> array) {
        // Fragment再生成ではなく再描画とする
        reload();
    }

    /**
     * @param isSensMePlay
     * センスミーかの判定のフラグをセットする
     */
    public void setSensMePlay(boolean isSensMePlay, int id) {
        mIsSensMePlay = isSensMePlay;
        mSelectSensMeId = id;
    }


    // コンテキストメニューからのコールバック
    private class FileContextDismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {

            // The row is refreshed only while the saved position is below the adapter count; the
            // list is redrawn in every case.
            if (mLongClickPosition < mAdapter.getCount()) {
                ListFolderView item = mAdapter.getItem(mLongClickPosition);
                int trackId = item.getTrackId();

                // お気に入りステイタスを取得する
                CommonDao commonDao = CommonDao.getInstance();
                int ratingType = commonDao.getRatingType(mContext, trackId);

                item.setRatingType(ratingType);
            }

            mAdapter.notifyDataSetChanged();
        }
    }
}
