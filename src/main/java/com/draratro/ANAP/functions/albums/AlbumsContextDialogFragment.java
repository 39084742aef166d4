/*
 * Shows the long-press context menu for an album and carries out the chosen action: play, queue,
 * add to playlist, edit info, get info, combine, divide, the editor behind the ninth menu item, or
 * delete. One of three constructors records the caller's state, and the no-argument constructor
 * leaves the defaults. onCreateDialog fills mData from the menu array resource, and mListner reads
 * mData by the click position, so the dialog must be built before any click. Most actions first
 * collect the album's tracks and store the row id in mAlbumId, which showAlbumCombine,
 * showAlbumDivide and the delete dialog then read. The delete path spans a background thread, a
 * confirmation dialog and DeleteAlbumTask, which share mDeleteIds.
 */
package com.draratro.ANAP.functions.albums;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.ConfirmationDialog;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.common.ContextAdapter;
import com.draratro.ANAP.functions.common.DeleteContentTask;
import com.draratro.ANAP.functions.fullbrowse.FullBrowserActivity;
import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.ANAP.functions.playback.combine.AlbumCombineFragment;
import com.draratro.ANAP.functions.playback.edit.EditMusicInfoFragment;
import com.draratro.ANAP.functions.search.MusicSearchFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.dao.AlbumCombineDao;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.dao.DeleteContentDao;
import jp.co.draratro.lfx.anap.dao.EditMusicInfoDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonBoost;
import jp.co.draratro.lfx.anap.entity.CommonDispInfo;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.CommonStartPlay;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;
import jp.co.draratro.lfx.anap.entity.ListCondition;
import jp.co.draratro.lfx.anap.entity.PlayingAudioInfo;
import jp.co.draratro.lfx.anap.view.MarqueeView;

/**
 * State comes from constructor arguments, not a Bundle, so a fragment rebuilt through the
 * no-argument constructor keeps default fields; onCreateDialog then takes the activity from
 * getActivity().
 */
public class AlbumsContextDialogFragment extends DialogFragment {

    /** メニュータイトル */
    private String mTitle;
    /**
     * Opening fragment, passed to play and edit calls and checked by type after a delete; it stays
     * null when the full-view constructor is used.
     */
    private FunctionFragment mFragment = null;

    /** 全て再生判定 */
    private boolean mIsAll = false;
    /**
     * Condition of the tapped row; it is wrapped in a new ListCondition before its id is read.
     */
    private ListCondition mLstCon;

    /** アルバムID */
    private int mAlbumId;

    /** Context */
    private Context mContext;

    /**
     * Audio ids of the album being deleted; set by the confirmation dialog's positive event, then
     * cleared and set to null in DeleteAlbumTask.onFinish.
     */
    private ArrayList<Integer> mDeleteIds;

    /** Handler */
    private Handler mHandler = new Handler();

    /**
     * Host activity; it may be null until onCreateDialog assigns it from getActivity().
     */
    private CommonFragmentActivity mActivity;
    /**
     * Row position, -1 unless a constructor sets it; a value of 0 with the all-albums play item
     * selects the play-all path.
     */
    private int mPosition = -1;
    /** メニュー項目の配列リソースID */
    private int mMenuId = R.array.menu_albums;

    /** MusicSearchFragment変数 */
    private MusicSearchFragment mMusicSearchFragment = null;

    /** 検索の呼び出し元 */
    private int mSearchPlace = -1;

    /**
     * The framework needs this constructor to recreate the fragment; all fields keep their
     * defaults, so the menu falls back to R.array.menu_albums.
     */
    public AlbumsContextDialogFragment() {
    }

    /**
     * アルバム一覧から呼び出される際に使用します。
     *
     * @param context Context
     * @param activity activity
     * @param f f
     * @param title title
     * @param position position
     * @param menuId menuId
     * @param con con
     */
    public AlbumsContextDialogFragment(Context context, CommonFragmentActivity activity, FunctionFragment f,
            String title, int position, int menuId, ListCondition con, CommonDispInfo dispInfo) {
        // mIsAll becomes true only when the all-albums play row is chosen in the listener.
        mIsAll = false;

        mContext = context;
        mActivity = activity;
        mFragment = f;
        mTitle = title;
        mPosition = position;
        mMenuId = menuId;
        mLstCon = con;
        // With mIsFull false and no search, the listener collects tracks through CommonBoost using
        // mLstCon.
        mIsFull = false;
        mCommonDispInfo = dispInfo;
    }

    /**
     * 検索から呼び出される際に使用します。
     *
     * @param context Context
     * @param activity activity
     * @param f f
     * @param title title
     * @param position position
     * @param menuId menuId
     * @param con con
     */
    public AlbumsContextDialogFragment(Context context, CommonFragmentActivity activity, FunctionFragment f,
            String title, int position, int menuId, ListCondition con, int searchPlace, CommonDispInfo dispInfo) {
        mIsAll = false;

        mContext = context;
        mActivity = activity;
        mFragment = f;
        mTitle = title;
        mPosition = position;
        mMenuId = menuId;
        mLstCon = con;
        // MusicSearchFragment変数
        mMusicSearchFragment = (MusicSearchFragment)f;
        // mIsSearch routes the track lookup through CommonDao with the search flag and turns off
        // the play-all shortcut at position 0.
        mIsSearch = true;

        // mSearchPlace is later compared with -1, 0, 2 and 1 to choose between an in-place
        // fragment and a new PlaybackActivity.
        mSearchPlace = searchPlace;
        mCommonDispInfo = dispInfo;
    }

    /**
     * アルバム情報全部利用の表示。
     *
     * @param context context
     * @param activity activity
     * @param title title
     * @param con con
     */
    public AlbumsContextDialogFragment(Context context, CommonFragmentActivity activity, String title,
            ListCondition con) {
        // Full-view constructor: no fragment, the position stays -1 and the default menu array is
        // used.
        mIsAll = false;

        mContext = context;
        mActivity = activity;

        mTitle = title;
        mLstCon = con;
        // mIsFull makes the listener build the track list from Common.getIdCategoryPlay results
        // instead of mLstCon.
        mIsFull = true;
    }

    /**
     * メニュー項目
     */
    private ArrayList<String> mData = new ArrayList<String>();

    /** 検索から呼び出されたか */
    private boolean mIsSearch = false;

    /** ALBUMS全部情報 */
    private boolean mIsFull = false;

    /** コンテキストメニューリスナー */
    private AdapterView.OnItemClickListener mListner = new AdapterView.OnItemClickListener() {

        // Chooses the action by comparing the tapped item's text with string resources, not by its
        // index; each early return calls dismiss() first, and every other path ends at the
        // dismiss() at the bottom.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // check if it's under demo mode
            if (CommonPreference.getInstance().isDemoMode(mContext)) {
                // In demo mode the menu closes without doing anything.
                dismiss();
                return;
            }
            // check error
            String item = mData.get(position);

            // These six items are blocked while the codec filter does not show all; choosing one
            // then shows the reset-filter error and closes the menu.
            boolean actionStopFlag = getString(R.string.MBAPID_ALBUMSCONTXT_MENU5).equals(item)
                    || getString(R.string.MBAPID_ALBUMSCONTXT_MENU6).equals(item)
                    || getString(R.string.MBAPID_ALBUMSCONTXT_MENU7).equals(item)
                    || getString(R.string.MBAPID_ALBUMSCONTXT_MENU8).equals(item)
                    || getString(R.string.MBAPID_ALBUMSCONTXT_MENU11).equals(item)
                    || getString(R.string.MBAPID_ALBUMSCONTXT_MENU9).equals(item);
            if (actionStopFlag) {
                if (!CommonPreference.getInstance().isCodecShowAll(mContext)) {
                    Common.showResetCodecFilterError(mContext);
                    dismiss();
                    return;
                }
            }

            // start set audio info
            if (getString(R.string.MBAPID_ALLALBUMSCONTXT_MENU1).equals(item) && mPosition == 0 && !mIsSearch) {
                mIsAll = true;
                CommonStartPlay commonStartPlay = new CommonStartPlay(mContext, mActivity, mFragment, mPosition,
                        getFragmentManager());
                // AlbumsClick
                commonStartPlay.startPlay();
            } else if (getString(R.string.MBAPID_ALBUMSCONTXT_MENU1).equals(item)) {
                mIsAll = false;
                CommonStartPlay commonStartPlay = new CommonStartPlay(mContext, mActivity, mFragment, mPosition,
                        getFragmentManager());
                // AlbumsClick
                commonStartPlay.startPlay();
            } else {
                // 再生対象のAudioリストを作成する
                ArrayList<ListAreaAudio> get = new ArrayList<ListAreaAudio>();

                ListCondition con = new ListCondition(mLstCon);
                // mAlbumId is stored before the item-specific branches, because the edit, info,
                // combine, divide and delete paths read the field rather than con.
                mAlbumId = con.getId();

                // Tracks come from one of three sources: search queries CommonDao with the row id
                // as the album filter; full view passes ids from Common.getIdCategoryPlay;
                // otherwise CommonBoost reads them from the condition.
                if (mIsSearch) {
                    CommonDao.getInstance()
                            .getTrackIdOfCategory(mContext, 0, "", "", String.valueOf(con.getId()), get, false, true,
                                    mIsSearch);
                } else if (mIsFull) {
                    // 全情報の場合。
                    String genreId = Common.getInstance().getIdCategoryPlay(1, 1);
                    String artistId = Common.getInstance().getIdCategoryPlay(2, 1);
                    String albumId = Common.getInstance().getIdCategoryPlay(261, 1);
                    CommonDao.getInstance()
                            .getTrackIdOfCategory(mContext, 1, genreId, artistId, albumId, get, false, true, false);
                } else {
                    CommonBoost.getInstance().getAudioInCategory(con, get);
                }
                // The currently playing audio is passed to addPlayQueue along with the new tracks.
                PlayingAudioInfo audio = CommonSoundInfo.getInstance().getAudioInfo();

                // it is a record which is a target that you have elected
                if (getString(R.string.MBAPID_ALBUMSCONTXT_MENU2).equals(item)
                        || getString(R.string.MBAPID_ALBUMSCONTXT_MENU3).equals(item)) {

                    // MENU2 gives add type 3 and MENU3 gives 4; -1 cannot reach addPlayQueue,
                    // because the enclosing condition guarantees that one of the two matches.
                    int addType = -1;
                    if (getString(R.string.MBAPID_ALBUMSCONTXT_MENU2).equals(item)) {
                        addType = 3;
                    } else if (getString(R.string.MBAPID_ALBUMSCONTXT_MENU3).equals(item)) {
                        addType = 4;
                    }

                    // queueに保存
                    Common.removeDislikeOrUnPlayableAndInitial(get);
                    Common.addPlayQueue(mContext, mHandler, get, audio, addType, 3);

                } else if (getString(R.string.MBAPID_ALBUMSCONTXT_MENU4).equals(item)) {

                    // Outside search, mMusicSearchFragment is null and mSearchPlace is -1 when
                    // these are passed to addToPlaylist.
                    Common.addToPlaylist(mContext, mTitle, get, mActivity, mMusicSearchFragment, mSearchPlace);

                } else if (getString(R.string.MBAPID_ALBUMSCONTXT_MENU5).equals(item)) {
                    // DB同期エラーが発生した場合
                    if (CommonSoundInfo.getInstance().getDBStatus() != Common.DATABASE_STATUS_NOT_NEED_UPDATE) {
                        Common.showMessageDialog(mContext, R.string.MBAPID_EDITMUSICINFO_SYNCERR_MSG,
                                R.string.MBAPID_EDITMUSICINFO_SYNCERR_BTN);
                        dismiss();
                        return;
                    }
                    // 検索からか判断
                    if (mSearchPlace != -1 && mSearchPlace != 0
                            && mSearchPlace != 2) {
                        if (mSearchPlace == 1) {
                            int frameLayoutId = R.id.fragment;
                            // The edit fragment is added to the back stack, so Back returns to the
                            // search screen; commitAllowingStateLoss lets the commit go through
                            // after state has been saved.
                            FragmentTransaction fr = getFragmentManager().beginTransaction();
                            EditMusicInfoFragment fragment = new EditMusicInfoFragment(4,
                                    mAlbumId, mMusicSearchFragment);
                            Common.setFragmentAnimation(fr);
                            // The cast to PlaybackActivity below relies on the host being a
                            // PlaybackActivity whenever mSearchPlace is 1.
                            fr.replace(frameLayoutId, fragment);
                            fr.addToBackStack(null);
                            fr.commitAllowingStateLoss();
                            ((PlaybackActivity)mActivity).setViewVisibility(false);
                        }
                    } else {
                        // Extras ask PlaybackActivity for edit mode 2 on this album id, without
                        // play-all; the activity is started for result with request code 1.
                        Intent intent = new Intent(mContext, PlaybackActivity.class);
                        intent.putExtra("key_edit_music_info", 2);
                        intent.putExtra("key_id", mAlbumId);
                        intent.putExtra("key_all_play", false);
                        startActivityForResult(intent, 1);
                        if (mActivity != null) {
                            // The transition animation is applied only when the host activity is
                            // known.
                            Common.overridePendingTransition(mActivity, 1);
                        }
                    }

                } else if (getString(R.string.MBAPID_ALBUMSCONTXT_MENU7).equals(item)) {
                    // get music info submenu
                    if (Common.checkGetMusicInfo(mContext, "album", mAlbumId)) {
                        Common.showGetMusicInfo(mContext, mActivity, getFragmentManager().beginTransaction(),
                                "album", 0, mAlbumId, 0,
                                mSearchPlace, mMusicSearchFragment);
                    }
                } else if (getString(R.string.MBAPID_ALBUMSCONTXT_MENU8).equals(item)) {
                    // Combine has the same database-status gate as editing but shows the merge
                    // sync message; divide below reuses the same check and message.
                    if (CommonSoundInfo.getInstance().getDBStatus() != Common.DATABASE_STATUS_NOT_NEED_UPDATE) {
                        Common.showMessageDialog(mContext, R.string.MBAPID_MERGEALBUMS_SYNCERR_MSG,
                                R.string.MBAPID_MERGEALBUMS_SYNCERR_BTN);
                        dismiss();
                        return;
                    }
                    // showAlbumCombine shows its own toast or navigation; the menu is then closed
                    // here and again at the end of the listener.
                    showAlbumCombine();
                    dismiss();
                } else if (getString(R.string.MBAPID_ALBUMSCONTXT_MENU11).equals(item)) {
                    if (CommonSoundInfo.getInstance().getDBStatus() != Common.DATABASE_STATUS_NOT_NEED_UPDATE) {
                        Common.showMessageDialog(mContext, R.string.MBAPID_MERGEALBUMS_SYNCERR_MSG,
                                R.string.MBAPID_MERGEALBUMS_SYNCERR_BTN);
                        dismiss();
                        return;
                    }
                    showAlbumDivide();
                    dismiss();
                } else if (getString(R.string.MBAPID_ALBUMSCONTXT_MENU9).equals(item)) {
                    // This path calls mActivity.getSupportFragmentManager(), so mActivity must be
                    // non-null here.
                    Common.showEditSensMe(mContext, mHandler, 2, mTitle, mAlbumId,
                            mFragment, mActivity.getSupportFragmentManager());
                } else if (getString(R.string.MBAPID_ALBUMSCONTXT_MENU6).equals(item)) {

                    // Header and list views are inflated on the click thread; the background
                    // thread below fills the header and the list.
                    final View delView = mActivity.getLayoutInflater().inflate(R.layout.delete_album_header, null);
                    final View listView = mActivity.getLayoutInflater().inflate(R.layout.delete_album, null);

                    // background thread
                    new Thread(new Runnable() {

                        @Override
                        public void run() {

                            // Confirmation dialog: the positive button loads the album's audio ids
                            // and starts DeleteAlbumTask, and the negative button does nothing.
                            final ConfirmationDialog dialog = new ConfirmationDialog(mContext,
                                    R.string.MBAPID_DELALFOCONTXT_BTN2, R.string.MBAPID_DELALFOCONTXT_BTN1) {

                                @Override
                                public void positiveEvent() {
                                    EditMusicInfoDao dao = new EditMusicInfoDao();
                                    mDeleteIds = new ArrayList<Integer>();
                                    // The ids from getAudioIdsOfAlbum replace the empty list
                                    // created on the line before.
                                    mDeleteIds = dao.getAudioIdsOfAlbum(mContext, mAlbumId);

                                    // The task runs with a one-element Void array holding null;
                                    // its result arrives in DeleteAlbumTask.onFinish.
                                    DeleteAlbumTask task = new DeleteAlbumTask(mDeleteIds);
                                    task.execute(new Void[]{
                                        null
                                    });
                                }

                                @Override
                                public void negativeEvent() {
                                }
                            };

                            // get content info
                            String sql = DeleteContentDao.SELECT_ALBUM;
                            DeleteContentDao deleteDao = new DeleteContentDao();
                            ArrayList<DeleteContentDao.DeleteAlbumInfoItem> mDBInfoList = deleteDao.getDeleteAlbumInfo(
                                    mContext, mAlbumId, sql);

                            // get content count
                            int size = mDBInfoList.size();

                            // The dialog is built only when the query returns exactly one album
                            // row; zero or several rows show nothing.
                            if (size == 1) {
                                // get album info
                                DeleteContentDao.DeleteAlbumInfoItem albumInfo = mDBInfoList.get(0);

                                // get thumbnail
                                ImageView thumb = (ImageView)delView.findViewById(R.id.albumJacket);
                                Bitmap bm = albumInfo.getThumbnail();
                                // Without a stored thumbnail, the default cover art image is used.
                                if (bm != null) {
                                    thumb.setImageBitmap(bm);
                                } else {
                                    thumb.setImageResource(ImgID.FTR_PLAYER_COVERART);
                                }

                                // get album name
                                TextView txtAlbumName = (TextView)delView.findViewById(R.id.albumName);
                                String albumName = albumInfo.getAlbumName();
                                // An empty album name is replaced by a placeholder string, which
                                // is used both in the header and in the dialog title.
                                if (albumName.isEmpty()) {
                                    albumName = mContext.getString(R.string.MBAPID_ARTISTS2_LIST3);
                                }
                                txtAlbumName.setText(albumName);

                                String title = mContext.getString(R.string.MBAPID_DELALFOCONTXT_TITLE);
                                // The title is the format resource filled with the album name.
                                dialog.setTitle(String.format(title, albumName));

                                // get album artist name
                                TextView txtAlbumArtistName = (TextView)delView.findViewById(R.id.txtAlbumArtistName);
                                String albumArtistName = albumInfo.getAlbumArtistName();
                                txtAlbumArtistName.setText(albumArtistName);

                                // get track count
                                int count = albumInfo.getAlbumTrackCount();
                                TextView trackCount = (TextView)delView.findViewById(R.id.albumTrackCount);
                                trackCount.setText(String.valueOf(count));

                                // check if list is NULL
                                if (albumInfo.getAlbumTrackArray() != null) {

                                    // check if list count if valid
                                    if (albumInfo.getAlbumTrackArray().size() > 0) {
                                        ListView list = (ListView)listView.findViewById(R.id.list);
                                        DeleteContentAdapter adapter
                                                = new DeleteContentAdapter(mContext, 0, albumInfo.getAlbumTrackArray());
                                        list.addHeaderView(delView);
                                        list.setAdapter(adapter);
                                    }

                                    // main thread
                                    mHandler.post(new Runnable() {

                                        @Override
                                        public void run() {

                                            // define delete album dialog
                                            dialog.setTouchOutside(true);
                                            dialog.setView(listView);
                                            dialog.show();
                                        }
                                    });
                                }
                            }
                        }
                    }).start();

                }
            }
            // Closes the menu for every path that did not return early.
            dismiss();
        }
    };

    /** パラメータ */
    private CommonDispInfo mCommonDispInfo = new CommonDispInfo();

    /**
     * アルバム分割処理
     */
    private void showAlbumDivide() {
        // Track count decides the result: 0 or 1 shows a single-track toast, 100 or more shows the
        // limit dialog, and 2 to 99 go on to the divide screen.
        ArrayList<Integer> trackIds = CommonDao.getInstance().getTrackIdOfAlbumId(mAlbumId);
        if (trackIds.size() <= 1) {
            ToastUtil.showToast(mContext, R.string.MBAPID_DIVIDEALBUM_SINGLEERR_MSG, Toast.LENGTH_SHORT);
        } else {
            if (99 < trackIds.size()) {
                Common.showMessageDialog(mContext, R.string.MBAPID_DIVIDEALBUM_LIMITERR_MSG,
                        R.string.MBAPID_DIVIDEALBUM_LIMITERR_BTN);
            } else {
                // 検索からか判断
                if (mSearchPlace != -1 && mSearchPlace != 0
                        && mSearchPlace != 2) {
                    if (mSearchPlace == 1) {
                        int frameLayoutId = R.id.fragment;
                        FragmentTransaction fr = getFragmentManager().beginTransaction();
                        AlbumCombineFragment fragment = new AlbumCombineFragment(2, 0, -1,
                                mAlbumId, mMusicSearchFragment);
                        Common.setFragmentAnimation(fr);
                        fr.replace(frameLayoutId, fragment);
                        fr.addToBackStack(null);
                        fr.commitAllowingStateLoss();
                        ((PlaybackActivity)mActivity).setViewVisibility(false);
                    }
                } else {
                    Intent intent = new Intent(mContext, PlaybackActivity.class);
                    // Extras ask for album edit mode 2 with the album id; nothing starts when
                    // mActivity is null.
                    intent.putExtra("key_edit_album_info", 2);
                    intent.putExtra("key_album_id", mAlbumId);
                    if (mActivity != null) {
                        mActivity.startActivity(intent);
                        Common.overridePendingTransition(mActivity, 1);
                    }
                }
            }
        }
    }

    /**
     * アルバム同梱処理
     */
    private void showAlbumCombine() {
        // Combining needs four checks to pass in order: the album lies in exactly one folder, that
        // folder holds 2 to 99 albums, all those albums map back to exactly one folder, and the
        // folder has at most 999 tracks.
        AlbumCombineDao dao = new AlbumCombineDao();
        // SELECT_FOLDERS is formatted with an equality clause on the album id, for example " =
        // 42".
        String sql = String.format(AlbumCombineDao.SELECT_FOLDERS, " = " + String.valueOf(mAlbumId));
        ArrayList<Integer> folderIds = dao.getFolderIds(sql);

        if (folderIds.size() != 1) {
            ToastUtil.showToast(mContext, R.string.MBAPID_MERGEALBUMS_SEPARATEDERR_MSG, Toast.LENGTH_SHORT);
        } else {
            int folderId = folderIds.get(0);

            ArrayList<Integer> albumIds = dao.getAlbumIds(folderId);
            int albumSize = albumIds.size();

            // A folder holding only this album shows the single-album toast.
            if (albumSize == 1) {
                ToastUtil.showToast(mContext, R.string.MBAPID_MERGEALBUMS_SINGLEALERR_MSG, Toast.LENGTH_SHORT);
            } else {
                // A folder with 100 or more albums falls through to the too-much toast at the end.
                if (99 >= albumSize) {
                    // Builds a comma-separated id list; album ids 5, 7 and 9 give "5,7,9" and the
                    // clause " IN(5,7,9) ".
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < albumSize; i++) {
                        if (i != 0) {
                            sb.append(",");
                        }
                        sb.append(String.valueOf(albumIds.get(i)));
                    }

                    sql = String.format(AlbumCombineDao.SELECT_FOLDERS, " IN(" + sb.toString() + ") ");
                    // Re-queries folders for all the albums; if they spread over two or more
                    // folders, the separated error is shown.
                    folderIds = dao.getFolderIds(sql);

                    if (folderIds.size() != 1) {
                        ToastUtil.showToast(mContext, R.string.MBAPID_MERGEALBUMS_SEPARATEDERR_MSG,
                                Toast.LENGTH_SHORT);
                        return;
                    }

                    // A folder with 1000 or more tracks is rejected with the too-much toast.
                    if (999 < dao.getTracks(folderId).size()) {
                        ToastUtil.showToast(mContext, R.string.MBAPID_MERGEALBUMS_TOOMUCHERR_MSG, Toast.LENGTH_SHORT);
                        return;
                    }

                    // 検索からか判断
                    if (mSearchPlace != -1 && mSearchPlace != 0
                            && mSearchPlace != 2) {

                        if (mSearchPlace == 1) {
                            int frameLayoutId = R.id.fragment;
                            FragmentTransaction fr = getFragmentManager().beginTransaction();
                            // Search place 1 opens AlbumCombineFragment mode 1 for the folder
                            // inside the current activity and adds it to the back stack.
                            AlbumCombineFragment fragment = new AlbumCombineFragment(1, 0,
                                    folderId, mMusicSearchFragment);
                            Common.setFragmentAnimation(fr);
                            fr.replace(frameLayoutId, fragment);
                            fr.addToBackStack(null);
                            fr.commitAllowingStateLoss();
                            ((PlaybackActivity)mActivity).setViewVisibility(false);
                        }
                    } else {
                        Intent intent = new Intent(mContext, PlaybackActivity.class);
                        // Extras ask PlaybackActivity for album edit mode 1 with the folder id.
                        intent.putExtra("key_edit_album_info", 1);
                        intent.putExtra("key_folder_id", folderId);

                        if (mActivity != null) {
                            mActivity.startActivity(intent);
                            Common.overridePendingTransition(mActivity, 1);
                        }
                    }
                } else {
                    // Reached when the folder holds more than 99 albums.
                    ToastUtil.showToast(mContext, R.string.MBAPID_MERGEALBUMS_TOOMUCHERR_MSG, Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Builds the menu dialog; when the fragment was created without arguments, the activity
     * becomes both the host and the context.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (mActivity == null) {
            mActivity = (CommonFragmentActivity)getActivity();
            mContext = mActivity;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View customTitle = mActivity.getLayoutInflater().inflate(R.layout.context_title, null);

        ViewFlipper flipper = (ViewFlipper)customTitle.findViewById(R.id.flipperTitle);
        MarqueeView dialogTitle = (MarqueeView)customTitle.findViewById(R.id.menu_title);

        // The title scrolls as a marquee, driven by the activity's handler and the flipper in the
        // custom title.
        Common.startMarquee(mContext, mActivity.getHandler(), dialogTitle, mTitle, flipper);

        builder.setCustomTitle(customTitle);
        View view = mActivity.getLayoutInflater().inflate(R.layout.context_list, null);

        ListView list = (ListView)view.findViewById(R.id.list);
        list.setOnItemClickListener(mListner);

        // Menu items are read from mMenuId and appended to mData, which the click listener reads
        // by position.
        String[] str = getResources().getStringArray(mMenuId);

        for (int i = 0; i < str.length; i++) {
            mData.add(str[i]);
        }

        // The adapter receives the two queue item string ids along with the menu texts.
        ContextAdapter adapter = new ContextAdapter(mContext, mData, R.string.MBAPID_ALBUMSCONTXT_MENU2,
                R.string.MBAPID_ALBUMSCONTXT_MENU3);
        list.setAdapter(adapter);

        builder.setView(view);

        Dialog dialog = builder.create();
        // Touching outside the dialog cancels it.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * アルバム全体再生
     *
     * @param context context
     */
    public void startPlayback(Context context, Activity activity) {
        // id stays -1 for play-all; otherwise it is the row id taken from mLstCon.
        int id = -1;
        if (!mIsAll) {
            ListCondition listCondition = new ListCondition(mLstCon);
            id = listCondition.getId();
        }
        // categoryPlay receives a fixed category code, the id, the display info and the search
        // flag, and returns whether PlaybackActivity was started.
        boolean isStartPlaybackActivity = Common.getInstance()
                .categoryPlay(context, activity, mHandler, 261, id, mCommonDispInfo,
                        mIsSearch);

        // 呼び出し元がPlaybackActivityの場合のみ、これらの処理をします。
        if (isStartPlaybackActivity && mMusicSearchFragment != null && activity instanceof PlaybackActivity) {
            mMusicSearchFragment.finishSearchFragment();
            Common.getInstance().setSearchStrForPlaybackAudio(mMusicSearchFragment.getSearchStr());
        }
    }

    /**
     * アルバム削除
     */
    private class DeleteAlbumTask extends DeleteContentTask {

        /**
         * コンストラクタ
         */
        public DeleteAlbumTask(ArrayList<Integer> idArray) {

            // The constructor calls mActivity.getHandler() and getSupportFragmentManager(), so
            // mActivity must be set by the time the user confirms.
            super(mContext, mActivity.getHandler(), mActivity.getSupportFragmentManager(), 0,
                    idArray);
        }

        /**
         * No work before execution.
         */
        @Override
        public void onPreExcute() {
        }

        @Override
        public void onFinish(int httpResult, int updateDbResult) {

            // Releases the id list; this relies on the positive event having set mDeleteIds before
            // the task ran.
            mDeleteIds.clear();
            mDeleteIds = null;

            // A non-zero HTTP result shows the delete error; otherwise only a database result of 0
            // refreshes the caller, and any other value does nothing.
            if (httpResult != 0) {
                ToastUtil.showToast(mContext, R.string.MBAPID_DELETINGERR_MSG, Toast.LENGTH_SHORT);

            } else if (updateDbResult == 0) {

                // Album list and search fragments reload themselves; a FullBrowserActivity host
                // updates its data instead.
                if ((mFragment instanceof AlbumsFragment) || (mFragment instanceof MusicSearchFragment)) {
                    mFragment.reload();
                    // ok, item is deleted
                    if (mMusicSearchFragment != null) {
                        // Tells the search fragment that an item was deleted.
                        mMusicSearchFragment.setIsDeleteFile(true);
                    }

                } else if (mActivity instanceof FullBrowserActivity) {
                    ((FullBrowserActivity)mActivity).updateData();
                }
            }
        }
    }
}
