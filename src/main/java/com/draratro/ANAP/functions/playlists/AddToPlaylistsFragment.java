/*
 * Shows the stored playlists so the items passed in at construction can be added to one of them,
 * or to a new playlist named in a dialog. Loading runs in SetDataTask: it builds storage and codec
 * query conditions and reads playlists in the saved sort order on a background thread. It then
 * swaps them into mPlayList, which PlayListAdapter reads, and restores the saved scroll position.
 * The header row at position 0 opens the name dialog; other rows start AddPlaylistTask, which
 * calls CommonControl to create or update the playlist, refreshes the local database under
 * CommonDao.mSyncObj and, on status 0, sets the playlist update flags and closes the screen
 * through removeFragment. removeFragment undoes what onInitialCreateView changed on the host
 * activity and pops the back stack, and SortValueDialog stores a new sort value and calls load
 * again.
 */
package com.draratro.ANAP.functions.playlists;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FileTypeItem;
import com.draratro.ANAP.framework.functions.FileTypeListener;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.common.EditDialogBuilder;
import com.draratro.ANAP.functions.common.SimpleAdapter;
import com.draratro.ANAP.functions.common.WaitTask;
import com.draratro.ANAP.functions.fullbrowse.FullBrowserActivity;
import com.draratro.ANAP.functions.playback.PlayQueueFragment;
import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.ANAP.functions.tracks.TracksFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.dao.PlayListDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonScrollPosition;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;
import jp.co.draratro.lfx.anap.view.MarqueeView;

/**
 * Implements the row click listener for its own list, and FileTypeListener so that a file type
 * selection reloads the list.
 */
public class AddToPlaylistsFragment extends FunctionFragment implements
        AdapterView.OnItemClickListener, FileTypeListener {

    /**
     * TAG
     */
    private static final String LOG_TAG = AddToPlaylistsFragment.class.getSimpleName();

    /**
     * Handler
     */
    private Handler mHandler = new Handler();

    /**
     * Activity
     */
    private CommonFragmentActivity mActivity = null;

    /**
     * リスト表示
     */
    private PlayListAdapter mAdapter;

    /**
     * Playlistデータ
     */
    private ArrayList<PlaylistInfo> mPlayList = new ArrayList<PlaylistInfo>();

    /**
     * listView
     */
    private ListView mListView;

    /**
     * context
     */
    private Context mContext;

    /**
     * Backボタン
     */
    private ImageView mBackButton;

    /**
     * リスト表示
     */
    private View mView;

    /**
     * Storage condition rebuilt by every SetDataTask run and passed to
     * PlayListDao.selectPlaylistInfo for each playlist; it stays empty until the first run.
     */
    private String mExternalCondition = "";

    /**
     * Codec condition built from the audio table on each load and used together with
     * mExternalCondition when each playlist's details are read.
     */
    private String mCodecCondition = "";

    /**
     * The one list-loading task. load and stopTask cancel an unfinished task before another
     * starts, and onResume asks isRunning about it.
     */
    private SetDataTask mTask = null;

    /**
     * boot finished check
     */
    private boolean mIsBootFinished = false;

    /**
     * 旧OptionMenuID
     */
    private int mBeforeOptionMenuId = R.layout.launcher_option_menu;

    /**
     * 旧OpRadionMenuID
     */
    private int mBeforeOptionMenuRadioId = R.layout.launcher_radio_option_menu;

    /**
     * 登録項目
     */
    private ArrayList<ListAreaAudio> mTrackIds;

    /**
     * 登録項目数
     */
    private String mTitle;

    /**
     * 現在位置
     */
    private CommonScrollPosition mScrollPosition = new CommonScrollPosition();

    /**
     * 呼び出し元Fragment
     */
    private FunctionFragment mFromFragment;

    /**
     * パンくずリスト
     */
    private String mBreadCrumb;

    /**
     * Playlist名入力ダイアログ
     */
    private AlertDialog mNameInputDialog;

    /**
     * コンストラクタ
     */
    public AddToPlaylistsFragment() {
        // The field has no initializer, so it is null here and gets an empty list; with the
        // no-argument constructor AddPlaylistTask works on that empty list.
        if (null == mTrackIds) {
            mTrackIds = new ArrayList<>();
        }
    }

    /**
     * コンストラクタ
     */
    public AddToPlaylistsFragment(ArrayList<ListAreaAudio> targetIds, String numMsg,
                                  FunctionFragment fromFragment) {
        if (null == mTrackIds) {
            mTrackIds = new ArrayList<>();
        }
        // The items are copied into this fragment's own list, so later changes to the caller's
        // list do not change what is saved.
        mTrackIds.addAll(targetIds);
        // mTitle is the count text placed into the success message when adding to an existing
        // playlist; the screen title itself comes from a string resource in initView.
        mTitle = numMsg;
        mFromFragment = fromFragment;
    }

    /**
     * コンストラクタ
     */
    public AddToPlaylistsFragment(ArrayList<ListAreaAudio> targetIds, String numMsg,
                                  String breadCrumb, FunctionFragment fromFragment) {
        if (null == mTrackIds) {
            mTrackIds = new ArrayList<>();
        }

        mTrackIds.addAll(targetIds);
        mTitle = numMsg;
        // The breadcrumb is shown under the title. When it equals the playlist-tracks subtitle
        // string, it also limits a new playlist to the first 1000 items in AddPlaylistTask.
        mBreadCrumb = breadCrumb;
        mFromFragment = fromFragment;
    }

    @Override
    protected int getLayoutId() {
        // initView looks up title, breadCrumb, list and backButton in this layout, and load looks
        // up progressRescan.
        return R.layout.common_list_fragment;
    }

    @Override
    public String getFunctionId() {
        // Falls back to a fixed playlists function id when the base class returns none.
        String funcId = super.getFunctionId();
        if (funcId == null) {
            funcId = "service:sony.com:ANAP:playlists";
        }

        return funcId;
    }

    /**
     * Returns the fragment given at construction, which removeFragment makes current again when
     * this screen closes.
     */
    public FunctionFragment getFromFragment() {
        return mFromFragment;
    }

    @Override
    protected void onInitialCreateView(View view, Bundle savedInstanceState) {
        super.onInitialCreateView(view, savedInstanceState);

        DevLog.l(LOG_TAG);
        // 画面View初期化
        initView(view);

        // The host is cast without a check, so this fragment must be attached to a
        // CommonFragmentActivity.
        mActivity = (CommonFragmentActivity) getActivity();

        mActivity.setCurrentFragment(this);

        // In the playback screen the host's option menu ids are saved, then replaced with the
        // launcher menus; removeFragment puts the saved ids back. In the full browser only the
        // filter is hidden.
        if (mActivity instanceof PlaybackActivity) {
            ((PlaybackActivity) mActivity).setAddPlayListShowing(true);

            // optionMenu
            if (!mIsBootFinished) {
                // save
                mBeforeOptionMenuId = mActivity.getOptionMenuId();
                // Saving happens on the first view creation only, because on a later pass the host
                // already holds the launcher ids and saving them would lose the originals.
                mBeforeOptionMenuRadioId = mActivity.getOptionMenuRadioId();

                mActivity.setOptionMenuId(R.layout.launcher_option_menu);
                mActivity.setOptionMenuRadioId(R.layout.launcher_radio_option_menu);
            }
        } else if (mActivity instanceof FullBrowserActivity) {
            ((FullBrowserActivity) mActivity).setFilterVisibility(View.GONE);
        }

        // Set after the first pass so that recreating the view skips the save above.
        mIsBootFinished = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // db更新フラグがtrue または リスト件数が0件の場合再ロード
        if (0 < mAdapter.getCount() || isRunning()) {
            if (Common.getInstance().isUpdatePlaylist()) {
                reload();
            }
        } else {
            load();
        }
    }

    /**
     * 画面View初期化
     *
     * @param view view
     */
    private void initView(View view) {
        // The activity is kept as mContext for the adapter, the dialogs and the DAO and control
        // calls made later from the background tasks.
        mContext = getActivity();
        mView = view;

        // 共通部初期化
        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(R.string.MBAPID_SELECTPLAYLIST_TITLE);

        // The breadcrumb view keeps its layout default unless a non-empty breadcrumb was passed
        // in.
        if (null != mBreadCrumb && !mBreadCrumb.isEmpty()) {
            TextView breadCrumbView = (TextView) view.findViewById(R.id.breadCrumb);
            breadCrumbView.setText(mBreadCrumb);
            breadCrumbView.setVisibility(View.VISIBLE);
        }

        // List
        mListView = (ListView) view.findViewById(R.id.list);
        mListView.setDivider(getResources().getDrawable(R.drawable.list_line_40));
        // The header row takes list position 0. onItemClick treats that position as the
        // new-playlist action and subtracts getHeaderViewsCount to index mPlayList.
        View listHeader = getLayoutInflater(null).inflate(
                R.layout.item_playlist_header, null);
        TextView listHeaderText = (TextView) listHeader.findViewById(R.id.allName);
        listHeaderText.setText(getString(R.string.MBAPID_SELECTPLAYLISTPB_LIST1));
        mListView.addHeaderView(listHeader);

        // The adapter survives view recreation and keeps reading the same mPlayList.
        if (null == mAdapter) {
            mAdapter = new PlayListAdapter(mContext);
        }
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        Common.startAnimation(mContext, mListView);

        // backButton
        mBackButton = (ImageView) view
                .findViewById(R.id.backButton);
        // The back button is optional in the layout; when it is present, it closes the screen the
        // same way onBackPressed does.
        if (null != mBackButton) {
            mBackButton.setVisibility(View.VISIBLE);
            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeFragment();
                }
            });
        }

        // When the update flag is set, loading is left to onResume, which then calls load or
        // reload, so the list is not loaded twice on first display.
        if (!Common.getInstance().isUpdatePlaylist()) {
            load();
        }
    }

    /**
     * リスト表示
     */
    private void load() {
        stopTask();

        // プログレス表示開始
        mView.findViewById(R.id.progressRescan).setVisibility(View.VISIBLE);
        // The list stays hidden behind the progress view until SetDataTask.onPostExecute has
        // filled it and restored the scroll position.
        mListView.setVisibility(View.GONE);

        if (mTask != null) {
            if (mTask.getStatus() != AsyncTask.Status.FINISHED) {
                mTask.cancel(true);
                mTask = null;
            }
        }

        // cancel(true) only asks an old task to stop. A cancelled AsyncTask does not run
        // onPostExecute, so only the newest task writes into mPlayList.
        mTask = new SetDataTask();
        mTask.execute((Void) null);
    }

    /**
     * Only the RUNNING status counts; a pending or finished task, or no task at all, gives false.
     */
    private boolean isRunning() {
        boolean isRunning = false;
        if (null != mTask) {
            if (mTask.getStatus() == AsyncTask.Status.RUNNING) {
                isRunning = true;
            }
        }

        return isRunning;
    }

    /**
     * タスクを停止する
     */
    private void stopTask() {
        // An unfinished task is cancelled and the reference is dropped in every case, so a
        // finished task is released too.
        if (null != mTask) {
            if (mTask.getStatus() != AsyncTask.Status.FINISHED) {
                mTask.cancel(true);
            }
            mTask = null;
        }
    }

    /**
     * Playlist情報取得
     *
     * @param audio リスト
     */
    private void getPlaylistData(ArrayList<PlaylistInfo> audio) {

        // ソートデータ取得
        int sortType = CommonPreference.getInstance().getSortPlaylist(mContext);
        // DBデータ取得
        PlayListDao.selectPlaylist(audio, false, sortType);

        // DBデータ格納
        for (int i = 0; i < audio.size(); i++) {
            PlaylistInfo info = audio.get(i);
            // Fills the list in place. selectPlaylist adds the playlists in the stored sort order,
            // then each entry's details are read with the two conditions, so SetDataTask must
            // build the conditions before calling this.
            PlayListDao.selectPlaylistInfo(mContext, info.getId(), info, mExternalCondition, mCodecCondition);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> view, View v, int i, long id) {
        // Position 0 is the header row added in initView.
        if (0 == i) {
            int dbStatus = CommonSoundInfo.getInstance().getDBStatus();

            // Any nonzero database status blocks creating a playlist and shows a message dialog
            // instead.
            if (0 != dbStatus) {
                int messageTextId = R.string.MBAPID_ADDTOPLAYLIST_SYNCERR_MSG; // 同期エラー
                int positiveButtonTextId = R.string.MBAPID_ADDTOPLAYLIST_SYNCERR_BTN; // 確認
                Common.showMessageDialog(mContext, messageTextId, positiveButtonTextId, null);
            } else {
                // Common.isCreatePlaylist decides from the loaded playlists whether another one
                // may be created; if not, the limit toast is shown and no dialog opens.
                if (Common.isCreatePlaylist(mPlayList)) {
                    // Playlist登録数チェック
                    String initialTxt = getString(R.string.MBAPID_NEWPLAYLIST_TEXTBOX);

                    // ダイアログ表示
                    showNameInputDialog(initialTxt);
                } else {
                    // Playlistが登録数限界のため保存できないメッセージ表示
                    ToastUtil.showToast(mContext,
                            mContext.getString(R.string.MBAPID_PLYLISTLIMITERR_MSG), Toast.LENGTH_SHORT);
                }
            }
        } else {
            // Row positions are shifted by the header count. With one header, position 3 maps to
            // mPlayList index 2.
            PlaylistInfo info = mPlayList.get(i - mListView.getHeaderViewsCount());
            // The playlist name for the success message is read from the row's ViewHolder, which
            // the adapter stored as the view tag.
            PlayListAdapter.ViewHolder holder = (PlayListAdapter.ViewHolder) v.getTag();

            // Playlistにアイテム追加
            String message = getString(R.string.MBAPID_ADDEDTOPLLIST_MSG2, mTitle,
                    holder.text.getText().toString());
            // For an existing playlist, its id and version go to the update call; the empty name
            // and create=false select the update path in doInBackground.
            AddPlaylistTask task = new AddPlaylistTask(info.getId(), info.getVersion(), message, "",
                        false);
            task.execute((Void) null);
        }
    }

    /**
     * 名前入力ダイアログ表示
     *
     * @param initName 初期値
     */
    private void showNameInputDialog(String initName) {
        final EditDialogBuilder builder = new EditDialogBuilder(mContext, initName,
                getString(R.string.MBAPID_NEWPLAYLIST_TITLE),
                1, true, mActivity.getHandler());

        final EditText edit = builder.getEditText();

        // The OK button is enabled only while the text is non-empty. mNameInputDialog is null
        // until create runs below, so text changes before that are ignored.
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // OKボタン制御
                if (null != mNameInputDialog) {
                    Button dialogPositiveButton = mNameInputDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    if (edit.getEditableText().length() == 0) {
                        dialogPositiveButton.setEnabled(false);
                    } else {
                        dialogPositiveButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        builder.setPositiveButton(getString(R.string.MBAPID_NEWPLAYLIST_BTN2),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Soft keyboard非表示
                        mActivity.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                        String newName = edit.getText().toString();
                        // An empty name starts no task. The ids of -1 are replaced in
                        // doInBackground by the id and version that createPlaylist returns.
                        if (!newName.isEmpty()) {
                            // 新規にPlaylist作成して追加
                            AddPlaylistTask task = new AddPlaylistTask(
                                    -1, -1, getString(R.string.MBAPID_PLAYLISTSAVE_MSG),
                                    newName, true);
                            task.execute((Void) null);
                        }
                    }
                });

        // Cancel has no listener, so dismissing the dialog changes nothing.
        builder.setNegativeButton(getString(R.string.MBAPID_NEWPLAYLIST_BTN1), null);

        mNameInputDialog = builder.create();

        // The soft keyboard is requested visible for the name field; the positive button's handler
        // hides it again.
        mNameInputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // 画面外タッチ時、ダイアログ閉じる
        mNameInputDialog.setCanceledOnTouchOutside(true);

        // Buttons exist only once the dialog is shown, so the initial OK state below must be set
        // after show. It is decided by the initial text from the resource.
        mNameInputDialog.show();

        // ボタンセット
        Button dialogPositiveButton = mNameInputDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (edit.getEditableText().length() == 0) {
            dialogPositiveButton.setEnabled(false);
        } else {
            dialogPositiveButton.setEnabled(true);
        }
    }

    /**
     * Fragment削除
     */
    private void removeFragment() {
        // Undoes the host changes from onInitialCreateView. For playback it makes mFromFragment
        // current again, clears the add-playlist flag, shows the views and restores the saved
        // option menu ids. For the full browser it shows the filter again and hides the view.
        if (mActivity instanceof PlaybackActivity) {
            // Only on smartphones is the playback screen's current fragment reset with a reload.
            if (Common.isSmartPhone(mContext)) {
                ((PlaybackActivity) mActivity).setCurrentFragmentWithReload(null);
            }

            mActivity.setCurrentFragment(mFromFragment);

            ((PlaybackActivity) mActivity).setAddPlayListShowing(false);
            ((PlaybackActivity) mActivity).setViewVisibility(true);

            // optionMenuを元に戻す
            mActivity.setOptionMenuId(mBeforeOptionMenuId);
            mActivity.setOptionMenuRadioId(mBeforeOptionMenuRadioId);
        } else if (mActivity instanceof FullBrowserActivity) {
            ((FullBrowserActivity) mActivity).setFilterVisibility(View.VISIBLE);
            ((FullBrowserActivity) mActivity).setViewVisibility(false);

            // Only on tablets is the full browser's current fragment reset with a reload.
            if (Common.isTablet(mContext)) {
                ((FullBrowserActivity) mActivity).setCurrentFragmentWithReload(null);
            }
        }

        // Fragment削除
        if (mActivity instanceof PlaybackActivity && null != mFromFragment) {
            if (null != getFragmentManager()) {
                // With the play queue as origin, entries above the PLAYQUEUE back stack entry are
                // popped and that entry stays on top, since flag 0 keeps the named entry; any
                // other origin pops one entry.
                if (mFromFragment instanceof PlayQueueFragment) {
                    getFragmentManager().popBackStack("PLAYQUEUE", 0);
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        } else if (!(mActivity instanceof PlaybackActivity)) {
            // Outside the playback screen one entry is popped; in the playback screen with no
            // origin fragment the back stack is left as is.
            if (null != getFragmentManager()) {
                getFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        removeFragment();

        // Reports the back press as handled once the screen has closed itself.
        return true;
    }

    /**
     * 表示更新
     */
    @Override
    public void reload() {
        // スクロール位置保存
        mScrollPosition.setScrollPosition(mListView);

        // 表示更新
        load();
    }

    /**
     * ソートダイアログ表示
     */
    public void showSortValueDialog() {
        // The same string array resource is compared against in onCreateDialog, and the target
        // fragment lets the dialog call load here after a new sort is chosen.
        String[] menu = getResources().getStringArray(R.array.menu_playlists_sort);
        SortValueDialog dialog = new SortValueDialog(mContext, menu);
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), SortValueDialog.class.getSimpleName());
    }

    /**
     * Playlistにアイテムを追加
     */
    private class AddPlaylistTask extends WaitTask {

        private int playlistId;
        private int playlistVer;
        private String message;
        private String name;
        /**
         * Status code from the create or update call, which onPostExecute uses to pick the
         * outcome; its initial 1 falls under the network error case.
         */
        private int mHttpResult = 1;
        private boolean isCreate;

        /**
         * Constructor
         *
         * @param id      プレイリストID
         * @param ver     プレイリストVersion
         * @param msg1    確認メッセージ
         * @param listName プレイリスト名
         * @param create  プレイリスト生成
         */
        public AddPlaylistTask(int id, int ver, String msg1, String listName,
                               boolean create) {
            // The fragment manager is read here at construction, so the task must be built while
            // this fragment is attached.
            super(AddToPlaylistsFragment.this.mContext, AddToPlaylistsFragment.this.getFragmentManager(),
                    R.string.MBAPID_SAVING_MSG, 0);

            playlistId = id;
            playlistVer = ver;
            message = msg1;
            name = listName;
            isCreate = create;
        }

        /**
         * DB更新結果を返す
         */
        @Override
        protected Integer doInBackground(
                Void... voids) {

            // DB更新結果
            int addDbLock = -1;

            // trackIds either shares mTrackIds or holds a trimmed copy; neither path changes
            // mTrackIds.
            ArrayList<ListAreaAudio> trackIds = new ArrayList<>();

            if (isCreate) {
                // プレイリスト新規
                // プレイリスト収録リストからの呼び出しの場合は、収録1000件分を保存する
                if (null != mBreadCrumb && mBreadCrumb.equals(getString(R.string.MBAPID_SELECTPLAYLISTPB_SUBTITLE))
                        && 1000 < mTrackIds.size()) {
                    // When the screen was opened with the playlist-tracks subtitle as breadcrumb
                    // and there are more than 1000 items, only the first 1000 are sent, so 1500
                    // items send indices 0 to 999. In every other case all items are sent.
                    for (int i = 0; i < 1000; i++) {
                        trackIds.add(mTrackIds.get(i));
                    }
                } else {
                    trackIds = mTrackIds;
                }
                int[] result = CommonControl.createPlaylist(mContext,
                        trackIds, name);
                mHttpResult = result[0];

                // result[0] is the status, and result[1] and result[2] become the new playlist's
                // id and version; the local database is refreshed only when the status is 0 and
                // neither value is -1.
                if (result[0] == 0 && result[1] != -1 && result[2] != -1) {
                    playlistId = result[1];
                    playlistVer = result[2];
                    // DBアクセス排他制御
                    synchronized (CommonDao.mSyncObj) {
                        // The refresh runs under CommonDao.mSyncObj so it does not overlap other
                        // database work that locks the same object.
                        addDbLock = CommonControl.updateLocalDatabase(mContext, mActivity.getHandler());
                    }
                }

            } else {
                // プレイリストへの追加
                trackIds = mTrackIds;
                // On the update path all of mTrackIds go to the chosen playlist's id and version.
                int[] result = CommonControl.updatePlaylist(mContext,
                        playlistId, playlistVer, 4, trackIds);

                mHttpResult = result[0];

                // On success, a TracksFragment origin gets the new id and version from result[1]
                // and result[2] and reloads before the local database refresh.
                if (mHttpResult == 0 && result[1] != -1 && result[2] != -1) {
                    // 呼び出し元のPlaylist情報を更新
                    if (mFromFragment instanceof TracksFragment) {
                        ((TracksFragment) mFromFragment).setPlaylistInfo(result[1], result[2]);
                        ((TracksFragment) mFromFragment).reload();
                    }

                    // DBアクセス排他制御
                    synchronized (CommonDao.mSyncObj) {
                        // データベース更新
                        addDbLock = CommonControl.updateLocalDatabase(mContext, mActivity.getHandler());
                    }
                }
            }

            // Holds the refresh result, or -1 when no refresh ran; onPostExecute decides by
            // mHttpResult, not by this value.
            return addDbLock;
        }

        @Override
        protected void onPostExecute(Integer result) {

            // WaitTask's own post step runs before the outcome is handled.
            super.onPostExecute(result);

            switch (mHttpResult) {
                // Status 0 sets both update flags, so screens that check them reload; onResume
                // here checks isUpdatePlaylist. Then it shows the message and closes this screen.
                case 0:
                    // Playlist 更新 ON
                    Common.getInstance().setUpdatePlaylist(true);
                    Common.getInstance().setUpdatePlaylistTrack(true);

                    // メッセージを表示
                    ToastUtil.showToast(mContext, message, Toast.LENGTH_SHORT);

                    // Playlist追加画面終了
                    removeFragment();
                    break;

                // Statuses 1 and 2 share the network error toast, and the screen stays open for
                // another try.
                case 1:
                case 2:
                    // 通信エラーです。ネットワークの接続状態を確認してください。（MBAPID_NETWORKERR_MSG）
                    ToastUtil.showToast(mContext, R.string.MBAPID_NETWORKERR_MSG, Toast.LENGTH_SHORT);
                    break;

                case 7:
                    // 共通_56.音楽ファイルの保存に必要な空き領域がありません。プレイリストは保存されませんでした。（MBAPID_SAVINGERR_MSG）
                    ToastUtil.showToast(mContext, R.string.MBAPID_SAVINGERR_MSG, Toast.LENGTH_SHORT);
                    break;

                case 41035:
                    // プレイリストが新規であればプレイリスト作成エラーメッセージ表示
                    // プレイリストが存在していればプレイリスト更新エラーメッセージ表示
                    if (isCreate) {

                        int msgId = R.string.MBAPID_PLYLISTLIMITERR_MSG;

                        // The count is taken from mTrackIds before any trimming, so choosing 1500
                        // items shows the full message even though only 1000 may have been sent.
                        if (1000 < mTrackIds.size()) {
                            // 登録項目が1000件を超える場合は保存上限メッセージ
                            msgId = R.string.MBAPID_PLYLISTFULLERR_MSG;
                        }

                        // Playlistが最大登録数編集・保存不能
                        ToastUtil.showToast(mContext, mContext.getString(msgId), Toast.LENGTH_SHORT);
                    } else {
                        // 共通_72.選曲したプレイリストは保存上限数に達しているため選曲できません。（MBAPID_PLYLISTFULLERR_MSG）
                        ToastUtil.showToast(mContext, R.string.MBAPID_PLYLISTFULLERR_MSG, Toast.LENGTH_SHORT);
                    }

                    break;

                // Any other status shows nothing and leaves the screen open.
                default:
                    break;
            }
        }
    }

    /**
     * リスト表示Adapter
     */
    private class PlayListAdapter extends BaseAdapter {

        /**
         * Adapter
         */
        private LayoutInflater mInflater;

        /**
         * コンストラクタ
         */
        public PlayListAdapter(Context context) {
            // The inflater comes from the context given at construction and is used for every new
            // row.
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The count comes straight from mPlayList, so rows change only when
            // SetDataTask.onPostExecute replaces its contents and calls notifyDataSetChanged.
            return mPlayList.size();
        }

        @Override
        public Object getItem(int pos) {
            // Rows are looked up in mPlayList by position in onItemClick, not through getItem or
            // getItemId.
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // Row views are recycled. The ViewHolder kept as the tag avoids repeated findViewById
            // calls and gives onItemClick the shown name.
            if (null == view) {
                view = mInflater.inflate(R.layout.item_playlist, null);
                holder = new ViewHolder();
                holder.text = (TextView) view
                        .findViewById(R.id.name);
                holder.count = (TextView) view
                        .findViewById(R.id.count);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // This position excludes the header, because the ListView wraps this adapter and
            // shifts positions by the header count.
            PlaylistInfo info = mPlayList.get(position);

            DevLog.i("getView pos: " + position + ", getView id : " + mPlayList.get(position).getId());
            // Name and count come from the data SetDataTask loaded with its built conditions.

            if (!info.getListName().equals(holder.text.getText().toString())) {
                // The text is set only when the shown name differs; the count below is set on
                // every call.
                holder.text.setText(info.getListName());
            }
            holder.count.setText(String
                    .valueOf(info.getListObjNum()));

            return view;
        }

        /**
         * ViewHolder
         */
        private class ViewHolder {
            private TextView text;
            private TextView count;
        }
    }

    /**
     * 表示設定Task
     */
    private class SetDataTask extends AsyncTask<Void, Void, ArrayList<PlaylistInfo>> {

        /**
         * Task
         *
         * @param voids void
         */
        @Override
        protected ArrayList<PlaylistInfo> doInBackground(Void... voids) {

            // 外部ストレージの参照条件作成
            mExternalCondition = CommonControl.getExternalStorageConditions(mContext);

            // 再生対象外データの参照条件作成
            mCodecCondition = CommonControl.getCodecCondition(mContext, CommonDao.AUDIO_TBL_S);

            // Results go into a fresh list, and mPlayList is left alone until onPostExecute, so
            // the adapter never reads a half-filled list while this thread runs.
            ArrayList<PlaylistInfo> playlist = new ArrayList<>();
            // Playlist取得
            getPlaylistData(playlist);

            // The flag is cleared once the data is read, so onResume reloads again only after
            // another change sets it.
            Common.getInstance().setUpdatePlaylist(false);

            return playlist;
        }

        /**
         * AsynchThread onPostExecute
         *
         * @param newData newData
         */
        @Override
        protected void onPostExecute(ArrayList<PlaylistInfo> newData) {

            mPlayList.clear();
            // The contents are replaced in place because the adapter reads this same list object.
            mPlayList.addAll(newData);

            // プログレス表示停止
            mView.findViewById(R.id.progressRescan).setVisibility(View.GONE);

            // リスト表示を更新
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

            // List表示位置設定
            int[] scrollPosition = mScrollPosition.getScrollPosition();

            // Restores the position saved by reload, or the top after a sort cleared it; element 0
            // is the row and element 1 its top offset.
            mListView.setSelectionFromTop(scrollPosition[0], scrollPosition[1]);

            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ソート画面
     */
    public static class SortValueDialog extends DialogFragment {

        /**
         * ポジション
         */
        private int mPosition = -1;

        /**
         * コンテキスト
         */
        private Context mContext;

        /**
         * 表示ソートメニューデータ
         */
        private String[] mArray;

        /**
         * コンストラクタ
         */
        public SortValueDialog() {
        }

        /**
         * コンストラクタ
         */
        public SortValueDialog(Context con, String[] array) {
            // The context is held only by this instance. After recreation the no-argument
            // constructor runs and onCreateDialog falls back to the activity, while the array
            // survives in the arguments.
            mContext = con;
            Bundle args = new Bundle();
            args.putStringArray("array", array);
            setArguments(args);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The target fragment set by showSortValueDialog; the cast and the later calls on it
            // need the dialog to be opened from that method.
            final AddToPlaylistsFragment fragment = (AddToPlaylistsFragment) getTargetFragment();
            if (null == mContext) {
                mContext = getActivity();
            }
            mArray = getArguments().getStringArray("array");
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

            // タイトルViewを生成する
            View view = getActivity().getLayoutInflater().inflate(R.layout.context_title, null);

            // ソート情報取得
            mPosition = CommonPreference.getInstance().getSortPlaylist(mContext);

            String dialogTitle = getString(R.string.MBAPID_OPTPLAYLISTSORT_TITLE);
            // ViewFlipper,MarqueeView
            ViewFlipper flipper = (ViewFlipper) view.findViewById(R.id.flipperTitle);
            // The title marquee runs on the target fragment's handler.
            MarqueeView mView = (MarqueeView) view.findViewById(R.id.menu_title);
            // Dialogタイトルスクロール
            Common.startMarquee(mContext, fragment.mHandler, mView, dialogTitle, flipper);
            builder.setCustomTitle(view);

            builder.setPositiveButton(R.string.MBAPID_OPTPLAYLISTSORT_BTN2,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog,
                                int which) {

                            // インデックス範囲内
                            if (0 <= mPosition && mArray.length > mPosition) {
                                // Here mPosition is a row index into mArray. The chosen text is
                                // matched against the six menu strings to get the stored sort
                                // value 0 to 5, so the MENU3 text stores 2. Text that matches none
                                // leaves -1, and nothing is saved.
                                String value = mArray[mPosition];

                                int sortValue = -1;

                                // 昇順タイトル
                                if (getString(R.string.MBAPID_OPTPLAYLISTSORT_MENU1).equals(value)) {
                                    sortValue = 0;
                                }
                                // 降順タイトル
                                else if (getString(R.string.MBAPID_OPTPLAYLISTSORT_MENU2).equals(value)) {
                                    sortValue = 1;
                                }
                                // 昇順更新日時
                                else if (getString(R.string.MBAPID_OPTPLAYLISTSORT_MENU3).equals(value)) {
                                    sortValue = 2;
                                }
                                // 降順更新日時
                                else if (getString(R.string.MBAPID_OPTPLAYLISTSORT_MENU4).equals(value)) {
                                    sortValue = 3;
                                }
                                // 昇順作成日時
                                else if (getString(R.string.MBAPID_OPTPLAYLISTSORT_MENU5).equals(value)) {
                                    sortValue = 4;
                                }
                                // 降順作成日時
                                else if (getString(R.string.MBAPID_OPTPLAYLISTSORT_MENU6).equals(value)) {
                                    sortValue = 5;
                                }

                                // ソート種別指定の場合、ソート更新を行う
                                if (sortValue != -1) {

                                    // ソート情報更新
                                    CommonPreference.getInstance().setSortPlaylist(mContext,
                                            sortValue);

                                    // ソートしたので先頭に戻す
                                    fragment.mScrollPosition.clearScrollPosition();

                                    // リスト表示更新
                                    fragment.load();
                                }

                                // Dismisses after an in-range choice, whether or not the sort
                                // changed.
                                dismiss();
                            }
                        }
                    });

            builder.setNegativeButton(R.string.MBAPID_OPTPLAYLISTSORT_BTN1_1,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {

                            dismiss();
                            // Resetting to -1 puts mPosition outside the range the positive button
                            // checks.
                            mPosition = -1;
                        }
                    });

            View mainView = getActivity().getLayoutInflater().inflate(
                    R.layout.context_list,
                    null);
            ListView mDialogListView = (ListView) mainView
                    .findViewById(R.id.list);
            SimpleAdapter mDialogAdapter = new SimpleAdapter(mContext, mArray);
            mDialogListView.setAdapter(mDialogAdapter);
            // Single choice mode lets setItemChecked below mark the current sort.
            mDialogListView
                    .setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            // メニュー配列
            final String[] menuArray = getResources().getStringArray(R.array.menu_playlists_sort);
            int menuLength = mArray.length;
            for (int i = 0; i < menuLength; i++) {
                // When the loop starts, mPosition holds the stored sort value and indexes the
                // resource menu; the row in mArray with the same text replaces it. Example: stored
                // 3, menuArray[3] found at i=3, mPosition stays 3. If no row matches, the stored
                // value is kept.
                if (menuArray[mPosition].equals(mArray[i])) {
                    mPosition = i;
                    break;
                }
            }

            mDialogListView.setItemChecked(mPosition, true);

            // リスナセット
            mDialogListView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View itemView,
                                                int position, long id) {
                            // A tap only records the row; the sort is applied when the positive
                            // button is pressed.
                            mPosition = position;
                        }
                    });

            builder.setView(mainView);

            Dialog popupDialog = builder.create();
            // Touching outside closes the dialog without applying a tapped row.
            popupDialog.setCanceledOnTouchOutside(true);
            popupDialog.setTitle(dialogTitle);

            return popupDialog;
        }
    }

    /**
     * A file type change reloads the list and keeps the scroll position through reload.
     */
    @Override
    public void onFileTypeSelected(ArrayList<FileTypeItem> items) {
        // 更新
        reload();
    }
}
