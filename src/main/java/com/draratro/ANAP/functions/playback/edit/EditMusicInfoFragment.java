/*
 * Implements an editor for the album-level and per-track information of a set of tracks, with an
 * optional new album art image. DbAccessTask loads the tracks into mEditInfoArray off the UI
 * thread and then builds the header editors and the list adapter. Edits arrive through text
 * watchers and dialogs; each one writes into the tracks and records a "group:index" key in
 * mEditColumnList, which isSaveBtnEnabled scans to decide whether the save button is live.
 * SaveTask posts the edits, uploads any chosen art through saveAlbumArt and refreshes the local
 * database. Art comes from a WebView image search or from a grid of device images filled by
 * LoadImageTask, and in folder mode a pager steps through the albums of one folder.
 */
package com.draratro.ANAP.functions.playback.edit;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.BitmapCache;
import com.draratro.ANAP.framework.util.BitmapUtil;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.common.CommonListView;
import com.draratro.ANAP.functions.common.EditDialogBuilder;
import com.draratro.ANAP.functions.common.WaitTask;
import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.ANAP.functions.search.MusicSearchFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.dao.EditMusicInfoDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.PlayingAudioInfo;
import jp.co.draratro.lfx.anap.view.MarqueeView;

import org.json.JSONObject;

/**
 * Acts as its own click, long-click and page-change listener, so onClick and onLongClick switch on
 * view ids, and the pager callbacks share the folder-mode state held below.
 */
public class EditMusicInfoFragment extends FunctionFragment implements View.OnClickListener, View.OnLongClickListener, ViewPager.OnPageChangeListener {
    /**
     * FINISH matches the 0 result code that the save path treats as success; ERROR is the starting
     * value of mEditResult, so no save has counted as a success until one returns 0.
     */
    private static final int FINISH = 0;
    private static final int ERROR = 1;

    /**
     * Separator inside mEditColumnList keys. The album editor records "-100:-1" and a track field
     * records, for example, "3:6"; isSaveBtnEnabled splits each key on this and skips any that
     * does not give exactly two parts.
     */
    private static final String BINDER = ":";
    /**
     * Fixed gate on the warning that onPageScrollStateChanged shows when a drag starts with
     * unsaved edits.
     */
    private static final boolean FOCUS = true;

    // グループポジション
    public static final int ALBUM_POSITION = -100;
    /**
     * With ALBUM_POSITION, these pseudo group positions tag the album-level editors. Being
     * negative, they cannot clash with a real index into mEditInfoArray, so onClick,
     * updateEditValue and isSaveBtnEnabled test them first and only then fall back to a per-track
     * lookup.
     */
    public static final int ALBUM_YOMI_POSITION = -101;
    public static final int ALBUM_ARTIST_POSITION = -102;
    public static final int ALBUM_YEAR_POSITION = -103;
    public static final int ALBUM_GENRE_POSITION = -104;

    /**
     * Passed to AlbumAnyEditTextWatcher to choose which bulk-apply button its text enables or
     * greys out.
     */
    public static final int TEXT_CHANGE_IDENTIFIER_ALBUM_ARTIST = 0;
    public static final int TEXT_CHANGE_IDENTIFIER_ALBUM_GENRE = 1;

    /**
     * mActivity and mContext are set to the same activity in onInitialCreateView; nearly every
     * method here needs them, so the fragment must be attached first.
     */
    private PlaybackActivity mActivity = null;
    private Context mContext = null;

    private View mView = null; // フラグメントをインフレートしたView

    private LayoutInflater mInflater = null;

    /**
     * LoadImageTask.notifyChangeAdapter posts adapter refreshes through this handler from its
     * background thread.
     */
    private Handler mHandler = new Handler();
    private DbAccessTask mTask = null;                           // データ取得タスク
    /**
     * Set by onPause only when it cancels a running DbAccessTask, so onResume can start a fresh
     * load.
     */
    private boolean mIsLoadCancelled = false;
    /**
     * The tracks currently shown and edited. In folder mode it is refilled in place from
     * mEditInfoManageArray for the current album; otherwise DbAccessTask replaces it with the list
     * its query returns.
     */
    private ArrayList<EditMusicInfoItem> mEditInfoArray = new ArrayList<EditMusicInfoItem>(); // 編集内容
    /**
     * One track list per album of the folder, in the same order as mEditAlbumInfoArray, so both
     * are indexed by mAlbumPosition.
     */
    private ArrayList<ArrayList<EditMusicInfoItem>> mEditInfoManageArray = new ArrayList<ArrayList<EditMusicInfoItem>>(); // 編集内容(フォルダ以下のアルバムのトラック)
    /**
     * One item per album of the folder; setAlbumInfo writes header edits back into the current
     * item so that they reappear when the pager returns to that album.
     */
    private ArrayList<EditMusicInfoItem> mEditAlbumInfoArray = new ArrayList<EditMusicInfoItem>();    // 編集内容(フォルダ以下のアルバム)

    /**
     * The artist button copies the album artist text into every track; AlbumAnyEditTextWatcher
     * enables it only while that text is non-empty.
     */
    private TextView mAlbumArtistBtn = null; // アルバムアーティスト以下の場合のみ使用
    private TextView mAlbumGenreBtn = null; // アルバムジャンル以下の場合のみ使用
    /**
     * Header check box that checks or unchecks every track; setAlbumTrackCheck swaps its drawable
     * between check_box when all tracks are checked and check_box_mix when only some are.
     */
    private CheckBox mAlbumTrackCheck = null;
    private TextView mAlbumTrackTitle = null;
    private ImageView mAlbumArt = null;  // ジャケット
    private EditText mAlbumEdit = null; // 編集画面
    private EditText mAlbumYomiEdit = null; // 編集画面
    private EditText mAlbumArtistEdit = null; // 編集画面
    private EditText mAlbumYearEdit = null; // 編集画面
    private EditText mAlbumGenreEdit = null; // 編集画面
    private CommonListView mEditField = null;
    private EditMusicInfoAdapter mAdapter = null; // リストビューのアダプタ
    /**
     * Stays null until GenreInfoTask fills it; the genre icon then opens the dialog straight away,
     * and initOfFolder sets it back to null so that the next tap reloads the genres.
     */
    private ArrayList<EditMusicInfoItem> mGenresList = null;
    private GenreInfoTask mGenreInfoTask = null;
    private ScrollView mAlbumEditField = null;

    /**
     * Chooses the query in DbAccessTask and the exit path in removeFragment; values 5 and 6 switch
     * on folder mode.
     */
    private int mLauncherType = 0; // どの画面から起動されたか
    /**
     * Its meaning follows mLauncherType: type 0 overwrites it with the playing album id, types 1
     * and 3 treat it as a track id, and folder mode passes it as the folder id.
     */
    private int mId = -1; // 起動元から引き継いだ ID
    /**
     * Track whose row DbAccessTask opens for launcher types 0, 1 and 3, and whose art the download
     * task fetches; when still -1 after loading it takes the first track's id.
     */
    private int mAudioId = -1; // 起動元から引き継いだaudio ID
    /**
     * The initial values below are what isSaveBtnEnabled compares the header editors against;
     * setAlbumInfoFromFolder reloads them per album, and initOfFolder takes them from the saved
     * track.
     */
    private String mInitialAlbum; // 編集前のアルバム
    private String mInitialAlbumYomi; // 編集前のアルバム読み
    private String mInitialAlbumArtist; // 編集前のアルバムアーティスト
    private String mInitialAlbumYear; // 編集前のアルバム年

    /**
     * Written by SaveTask's background work and read on the UI thread by finish, showError and
     * onCancelled.
     */
    private int mEditResult = ERROR; // 編集結果

    private MusicSearchFragment mMusicSearchFragment = null;
    /**
     * True while no art image is present; the save check refuses a new image when album and album
     * artist are both empty.
     */
    private boolean mIsDefaultAlbumArt = true;
    /**
     * Raised only while the genre button copies the header genre into every track, so that
     * albumGenreCommonProcess leaves the header text alone during that loop.
     */
    private boolean mIsAlbumGenreChanging = false;
    /**
     * Raised around the setChecked calls in setAlbumTrackCheck so that the header check box
     * listener does not treat them as a user toggle and re-apply the state to every track.
     */
    private boolean mIsSavedTrackChanging = false;

    /**
     * Set by setEnable whenever the save button is asked to turn on and by isSaveBtnEnabled;
     * isChanged ORs it with the button's enabled state.
     */
    private boolean mIsChanged = false; // 別画面にいった時に編集されているかフラグ

    private WebView mAlbumWebView;

    /**
     * Restored as the activity's current fragment in removeFragment, undoing the swap made in
     * onInitialCreateView.
     */
    private FunctionFragment mFromFragment = null; // 編集画面へ遷移してくる前の画面
    private LinearLayout mSelectAlbum;
    private View mProgress;
    private View mAlbumArtBackButton;
    private WebViewController mWebViewController;

    /**
     * Each key is added once by addEditColumn; the list is cleared whenever folder mode switches
     * albums, so keys always refer to the tracks now in mEditInfoArray.
     */
    private ArrayList<String> mEditColumnList = new ArrayList<String>(); // 変更のあった column:index を入れる

    private SaveTask mSaveTask;
    /**
     * -1 means nothing pending. SaveTask.onCancelled stores FINISH or ERROR here when it ends
     * while the fragment is not resumed, and onResume then runs finish or showError.
     */
    private int mSaveState = -1; // アクティビティが一時停止した際のタスク終了状態

    // フォルダモード用の変数
    private boolean mFromFolder = false;
    /**
     * Index of the album shown in folder mode, into both mEditAlbumInfoArray and
     * mEditInfoManageArray.
     */
    private int mAlbumPosition = 0;
    /**
     * One flag per album, all true after loading; isForceOpen reports it to the adapter, and it is
     * cleared when the user closes a row or when an album with several tracks is shown.
     */
    private ArrayList<Boolean> mForceOpenArray = new ArrayList<Boolean>();

    private TextView mCurrentAlbumText = null;
    private ImageView mPrevBtn = null;
    private ImageView mNextBtn = null;
    private EditMusicInfoPagerAdapter mPagerAdapter;
    private EditMusicInfoPager mPager;
    private TextView mSaveBtn;
    private View mFolderHeader = null;

    /**
     * Audio id of the first checked track at the last folder-mode save; DbAccessTask uses it to
     * reopen the album that contains that track, and -1 means start at the current position.
     */
    private int mSavedTrackId = -1;

    /**
     * Shared by the loader thread, which puts decoded thumbnails, and by BitmapAdapter, which
     * attaches its cells to cached items by key.
     */
    private BitmapCache mThumbCache = new BitmapCache();

    // BitmapAdapter
    private ArrayAdapter<LocalImage> mImageAdapter;
    private List<String> mDirectoryPathList;
    private ArrayAdapter<String> mDirectoryPathAdapter;
    /**
     * Chosen art waiting for upload: non-null makes isSaveBtnEnabled return true and makes
     * saveAlbumArt send it; it is cleared on every album switch in folder mode.
     */
    private Bitmap mBitmap;
    private LoadImageTask mLoadImageTask;
    private View mAlbumLocalView;
    private View mAlbumGridEmpty;
    private GridView mAlbumGridView;
    private AlertDialog mSelectDirectoryDialog;
    private TextView mLocalFilePath;
    private AlbumArtUpdate mAlbumArtUpdateThread;
    /**
     * Only tablets record a grid pick here, so a second tap on the same cell is ignored; each
     * LoadImageTask start resets it to -1.
     */
    private int mAlbumGridSelectedPosition = -1;

    private LoadImageTrigger mLoadImageTrigger;
    /**
     * Set to true when GenreInfoTask or SaveTask stops a running image load, so that their
     * onPostExecute starts the load again.
     */
    private boolean mIsCancelLoadImageTask;

    private NumberPicker mPicker = null;
    private int mNewValue;

    public EditMusicInfoFragment() {
        // Required empty public constructor
    }

    public EditMusicInfoFragment(int launcherType, int id, MusicSearchFragment musicSearchFragment) {
        mLauncherType = launcherType;
        mId = id;
        mMusicSearchFragment = musicSearchFragment;
        // Folder mode is fixed at construction from the launcher type; the no-argument constructor
        // leaves every one of these at its default.
        mFromFolder = (mLauncherType == 5 || mLauncherType == 6) ? true : false;
    }

    @Override
    protected int getLayoutId() {
        // Phones get their own layout, whose header is added to the list instead of living in the
        // fragment's root view.
        int layoutId = R.layout.edit_music_info_fragment;
        if (Common.isSmartPhone(getActivity())) {
            layoutId = R.layout.edit_music_info_fragment_phone;
        }
        return layoutId;
    }

    @Override
    protected void onInitialCreateView(View view, Bundle savedInstanceState) {
        super.onInitialCreateView(view, savedInstanceState);

        mContext = getActivity();
        mActivity = (PlaybackActivity) getActivity();
        // The custom action bar holds the save and cancel buttons, and initView looks them up
        // through the activity, so this has to come first.
        mActivity.getSupportActionBar().setDisplayShowCustomEnabled(true);
        mActivity.getSupportActionBar().setDisplayOptions(16);
        mActivity.getSupportActionBar().setCustomView(R.layout.edit_music_info_action_bar);

        // Swaps pan for resize while the editor is shown. With a mode that carries only pan, the
        // XOR clears pan and the OR sets resize; removeFragment's OR then XOR turns that resize
        // mode back into pan.
        int mode = mActivity.getWindow().getAttributes().softInputMode;
        mode ^= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        mActivity.getWindow().setSoftInputMode(mode | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Remembers the fragment that was current, then registers this one, so that
        // SelectDialogFragment finds this editor through getCurrentFragment.
        mFromFragment = mActivity.getCurrentFragment();
        mActivity.setCurrentFragment(this);

        initView(view);
    }

    private void initView(View view) {
        mView = view;

        mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (Common.isSmartPhone(mContext)) {
            mActivity.setFragmentPadding(0);
        }

        // Starting the load before the picker views are found is fine: onPostExecute runs later on
        // the UI thread, after initView has returned and set every field it uses.
        mTask = new DbAccessTask();
        mTask.execute(new Void[]{null});

        mSelectAlbum = (LinearLayout) view.findViewById(R.id.edit_music_info_select_album_art);
        mProgress = mSelectAlbum.findViewById(R.id.progressView);
        mAlbumArtBackButton = mSelectAlbum.findViewById(R.id.select_album_art_back_btn);
        mAlbumArtBackButton.setOnClickListener(this);

        mAlbumWebView = (WebView) mSelectAlbum.findViewById(R.id.select_album_art_web_view);
        mAlbumWebView.setOnLongClickListener(this);
        mAlbumWebView.getSettings().setBuiltInZoomControls(true);

        mWebViewController = new WebViewController(mAlbumWebView);

        mAlbumLocalView = mSelectAlbum.findViewById(R.id.select_album_art_local_view);
        mLocalFilePath = (TextView) mSelectAlbum.findViewById(R.id.select_album_art_filepath);

        ImageView directoryImage = (ImageView) mSelectAlbum.findViewById(R.id.select_album_art_directory_image);
        directoryImage.setImageResource(ImgID.FOLDER_S);

        // Directory chooser listing mDirectoryPathList, which the first query of LoadImageTask
        // fills. Picking the stored directory only closes the dialog; any other choice is saved in
        // preferences and reloads the grid, since the new task reads the directory from there.
        mSelectAlbum.findViewById(R.id.select_album_art_directory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                View view = mInflater.inflate(R.layout.common_list, null);
                ListView list = (ListView) view.findViewById(R.id.list);
                list.setAdapter(mDirectoryPathAdapter);
                list.setDivider(getResources().getDrawable(R.drawable.list_line_40));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        String dirPath = mDirectoryPathList.get(position);
                        if (dirPath.equals(CommonPreference.getInstance().getLocalPictureDirectory(mContext))) {
                            mSelectDirectoryDialog.dismiss();
                            mSelectDirectoryDialog = null;
                        } else {
                            CommonPreference.getInstance().setLocalPictureDirectory(mContext, dirPath);
                            mSelectDirectoryDialog.dismiss();
                            mSelectDirectoryDialog = null;
                            // The blocking stop makes the old task leave its loop before the new
                            // task replaces the image list and adapter.
                            cancelLoadImageTask(false);
                            executeLoadImageTask();
                        }
                    }
                });
                builder.setView(view);
                builder.setNegativeButton(getString(R.string.MBAPID_EDITINFOPICTFOLDER_BTN1), null);

                mSelectDirectoryDialog = builder.create();
                mSelectDirectoryDialog.setTitle(getString(R.string.MBAPID_EDITINFOPICTFOLDER_TITLE));
                mSelectDirectoryDialog.setCanceledOnTouchOutside(true);
                mSelectDirectoryDialog.show();
            }
        });

        // The grid is filled by LoadImageTask; mAlbumGridEmpty replaces it when the chosen
        // directory exists but holds no images.
        mAlbumGridView = (GridView) mSelectAlbum.findViewById(R.id.select_album_art_grid_view);
        mAlbumGridEmpty = mSelectAlbum.findViewById(R.id.emptyView);

        mAlbumGridView.setNumColumns(GridView.AUTO_FIT);
        // A long press and a tap both route to selectAlbumArt; this handler returns false, so it
        // does not consume the long press.
        mAlbumGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                selectAlbumArt(view, position);
                return false;
            }
        });
        mAlbumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                selectAlbumArt(view, position);
            }
        });

        // Queues thumbnail decodes for the cells on screen whenever the visible range changes.
        mLoadImageTrigger = new LoadImageTrigger();
        mAlbumGridView.setOnScrollListener(mLoadImageTrigger);

        // These buttons belong to the custom action bar set in onInitialCreateView, not to the
        // fragment's layout.
        mActivity.findViewById(R.id.edit_music_info_cancel_btn).setOnClickListener(this);
        mSaveBtn = (TextView)mActivity.findViewById(R.id.edit_music_info_save_btn);
        mSaveBtn.setOnClickListener(this);
    }

    /**
     * Decodes the picked file twice with the same bounds in options: at 1000 for the upload kept
     * in mBitmap, and at 100 for the header preview. Phones then close the picker by clicking its
     * back button; tablets keep the grid open and remember the position.
     */
    private void selectAlbumArt(View view, final int position) {
        if (mAlbumGridSelectedPosition == position) {
            DevLog.e("already Selected = " + mAlbumGridSelectedPosition);
        } else {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                String path = mImageAdapter.getItem(position).getPath();
                BitmapUtil.getBitmapInfo(path, options);
                Bitmap img;
                // Same target size as the web image path in AlbumArtUpdate, so uploads from either
                // source are decoded at one size.
                final int reqSize = 1000;
                img = BitmapUtil.getImageFile(mContext, path, reqSize, options);
                if (img != null) {
                    mBitmap = img;
                    mIsDefaultAlbumArt = false;
                    // Only a small image is needed for the header, so the preview is decoded
                    // separately instead of showing the large bitmap.
                    Bitmap image = BitmapUtil.getImageFile(mContext, path, 100, options);
                    mAlbumArt.setImageBitmap(image);
                    setEnable(mSaveBtn, true);
                    // If the first decode returns null, nothing here changes and the previous art
                    // and save state stay as they were.
                    if (!Common.isTablet(mContext)) {
                        mAlbumArtBackButton.performClick();
                    } else {
                        mAlbumGridSelectedPosition = position;
                    }
                }
            } catch (OutOfMemoryError oom) {
                // NOP
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 画面復帰時のチェック
        if (mSaveState == FINISH) {
            // A SaveTask cancelled while paused parked its outcome in mSaveState; it is replayed
            // here, and setThreadState(true) matches what SaveTask.onPostExecute would have done.
            Common.setThreadState(true);
            finish(); // ファイル変更成功
        } else if (mSaveState == ERROR) {
            Common.setThreadState(true);
            showError(); // エラー表示を出す
        } else if (mIsLoadCancelled) {
            // A load cancelled by onPause is started again.
            mIsLoadCancelled = false;
            mTask = new DbAccessTask();
            mTask.execute(new Void[]{null});
        }
    }

    /**
     * Stops the loader, the save and the art download when the fragment leaves the screen; a
     * running load is marked so that onResume restarts it.
     */
    @Override
    public void onPause() {
        super.onPause();
        // 画面を閉じる時はタスクを終了させる
        if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            // cancel(true) also interrupts the background thread; the task's results are then
            // dropped, since onPostExecute is not called for a cancelled AsyncTask.
            mTask.cancel(true);
            mIsLoadCancelled = true;
        }
        mTask = null;

        // Cancelling the save leads to SaveTask.onCancelled once its background work ends, which
        // either finishes normally or records mSaveState for onResume.
        if (mSaveTask != null && mSaveTask.getStatus() == AsyncTask.Status.RUNNING) {
            mSaveTask.cancel(true);
        }
        mSaveTask = null;

        // The thread reference is dropped so that the next long press on the web view starts a new
        // download thread.
        if (mAlbumArtUpdateThread != null && mAlbumArtUpdateThread.isAlive()) {
            mAlbumArtUpdateThread.interrupt();
            mAlbumArtUpdateThread = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Blocking stop of the image loader before its bitmaps and the thumbnail cache are
        // released.
        cancelLoadImageTask(false);
        mBitmap = null;
        if (mThumbCache != null) {
            mThumbCache.clear();
        }
    }

    @Override
    public void onClick(View v) {
        // Every view that registered this fragment as listener comes through here; the edit fields
        // carry their group position, field index and title as view tags set when the headers are
        // built.
        switch(v.getId()) {
            case R.id.edit_music_info_cancel_btn:
                Common.hideKeyBoard(mContext, v);
                onBackPressed();
                break;
            case R.id.edit_music_info_save_btn:
                Common.hideKeyBoard(mContext, v);
                // Counts only checked tracks; 100 checked tracks show the limit dialog, while 99
                // go on to be saved.
                int saveTrackCount = getSaveTrackCount();
                if (99 < saveTrackCount) {
                    Common.showMessageDialog(mContext, R.string.MBAPID_SAVINGLIMITERR_MSG, R.string.MBAPID_SAVINGLIMITERR_BTN, null);
                    break;
                }

                String album = mAlbumEdit.getText().toString();
                if (album == null) {
                    album = "";
                }
                String albumArtist = mAlbumArtistEdit.getText().toString();
                if (albumArtist == null) {
                    albumArtist = "";
                }
                // A partial save needs a changed album or album artist. With 10 tracks and 4
                // checked while both fields are unchanged, the dialog is shown; changing either
                // field lets the same 4 tracks be saved.
                if (mEditInfoArray.size() != saveTrackCount && (album.equals(mInitialAlbum) && albumArtist.equals(mInitialAlbumArtist))) {
                    Common.showMessageDialog(mContext, R.string.MBAPID__PARTIALSAVINGERR_MSG, R.string.MBAPID__PARTIALSAVINGERR_BTN, null);
                    break;
                }
                // A new image cannot be saved when album and album artist are both empty.
                if (!mIsDefaultAlbumArt && album.isEmpty() && albumArtist.isEmpty()) {
                    Common.showMessageDialog(mContext, R.string.MBAPID_ALBUMARTSAVEERR_MSG, R.string.MBAPID_ALBUMARTSAVEERR_BTN, null);
                    break;
                }
                // The header values are copied into every track, checked or not, before the whole
                // list is turned into the request message.
                int size = mEditInfoArray.size();
                for(int idx = 0; idx < size; idx++) {
                    mEditInfoArray.get(idx).setAlbum(album);
                    mEditInfoArray.get(idx).setAlbumYomi(mAlbumYomiEdit.getText().toString());
                    mEditInfoArray.get(idx).setAlbumArtist(albumArtist);
                    mEditInfoArray.get(idx).setAlbumYear(mAlbumYearEdit.getText().toString());
                }
                // A null message with no image means there is nothing to send and no task starts;
                // a null message with an image makes SaveTask skip the info update and only upload
                // the art.
                final String postStr = CommonControl.createMsgForSetEditMusicInfo(mContext, mEditInfoArray);
                if (postStr == null && mBitmap == null) {
                    break;
                }

                // A new SaveTask is created for each press, since an AsyncTask can be executed
                // only once.
                mSaveTask = new SaveTask(postStr);
                mSaveTask.execute(new Void[]{null});
                break;
            case R.id.edit_music_info_group:
                {
                    // The tag is the row's index in mEditInfoArray, set by the adapter;
                    // openEditField toggles whether that row is open.
                    int groupPosition = (Integer) v.getTag(R.string.EDIT_MUSIC_INFO_GROUP_KEY);
                    openEditField(v, groupPosition);
                }
                break;
            case R.id.edit_music_info_edit:
                {
                    // Album-level editors carry a negative pseudo group position and index -1;
                    // track fields carry their row and field index.
                    int groupPosition = (Integer) v.getTag(R.string.EDIT_MUSIC_INFO_GROUP_KEY);
                    int index = (Integer) v.getTag(R.string.EDIT_MUSIC_INFO_INDEX_KEY);
                    String title = (String) v.getTag(R.string.EDIT_MUSIC_INFO_TITLE_KEY);
                    String text = "";
                    // Album-level text comes from the header EditText, so the dialog starts from
                    // what is on screen, including edits not yet saved.
                    if (groupPosition == ALBUM_POSITION) {
                        text = mAlbumEdit.getText().toString();
                    } else if (groupPosition == ALBUM_YOMI_POSITION) {
                        text = mAlbumYomiEdit.getText().toString();
                    } else if (groupPosition == ALBUM_ARTIST_POSITION) {
                        text = mAlbumArtistEdit.getText().toString();
                    } else if (groupPosition == ALBUM_YEAR_POSITION) {
                        text = mAlbumYearEdit.getText().toString();
                    } else {
                        text = mEditInfoArray.get(groupPosition).getValueOfIndex(index);
                    }
                    showEditDialog(title, text, groupPosition, index);
                }
                break;
            // フォルダモードの場合のみ有効
            case R.id.edit_music_info_folder_info_prev_btn:
                // Paging is refused while isChanged reports unsaved edits; otherwise
                // setCurrentItem ends in onPageSelected, which loads the new album.
                if (isChanged()) {
                    Common.showMessageDialog(mContext, R.string.MBAPID_EDITCHNAGEALBUM_MSG, R.string.MBAPID_EDITCHNAGEALBUM_BTN, null);
                } else {
                    mPager.setCurrentItem(mPager.getCurrentItem() - 1);
                }
                break;
            // フォルダモードの場合のみ有効
            case R.id.edit_music_info_folder_info_next_btn:
                // Same rule as the previous-album button, one page forward.
                if (isChanged()) {
                    Common.showMessageDialog(mContext, R.string.MBAPID_EDITCHNAGEALBUM_MSG, R.string.MBAPID_EDITCHNAGEALBUM_BTN, null);
                } else {
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                }
                break;
            case R.id.edit_music_info_album_art:
                // From API 15 a chooser offers web search or local images; older systems go
                // straight to the web search.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    showSelectDialog(mContext);
                } else {
                    showWebImage();
                }
                break;
            case R.id.edit_music_info_album_artist_btn:
                // ここでボタンをタップした際にTrack以下すべてのアーティストを変更
                if (mAdapter != null) {
                    // Copies the header album artist into every track, records an index 2 key per
                    // row, then rechecks whether anything differs from its initial value.
                    int groupSize = mEditInfoArray.size();
                    for(int idx = 0; idx < groupSize; idx++) {
                        EditMusicInfoItem item = mEditInfoArray.get(idx);
                        item.setArtist(mAlbumArtistEdit.getText().toString());
                        addEditColumn(idx, 2);
                    }
                    setEnable(mSaveBtn, isSaveBtnEnabled());
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.edit_music_info_album_genre_btn:
                // ここでボタンをタップした際にTrack以下すべてのジャンルを変更
                if (mAdapter != null) {
                    // Copies the header genre into every track and records an index 6 key per row;
                    // the flag keeps albumGenreCommonProcess from rewriting the header text while
                    // this runs.
                    mIsAlbumGenreChanging = true;
                    int groupSize = mEditInfoArray.size();
                    for(int idx = 0; idx < groupSize; idx++) {
                        EditMusicInfoItem item = mEditInfoArray.get(idx);
                        item.setGenre(mAlbumGenreEdit.getText().toString());
                        addEditColumn(idx, 6);
                    }
                    setEnable(mSaveBtn, isSaveBtnEnabled());
                    mAdapter.notifyDataSetChanged();
                    mIsAlbumGenreChanging = false;
                }
                break;
            case R.id.edit_music_info_edit_genre:
                {
                    int groupPosition = (Integer) v.getTag(R.string.EDIT_MUSIC_INFO_GROUP_KEY);
                    int index = (Integer) v.getTag(R.string.EDIT_MUSIC_INFO_INDEX_KEY);
                    String title = (String) v.getTag(R.string.EDIT_MUSIC_INFO_TITLE_KEY);
                    String text = "";
                    // Genre editors hold index 6; the album genre has its own pseudo position
                    // because only one header genre field exists.
                    if (groupPosition == ALBUM_GENRE_POSITION) {
                        text = mAlbumGenreEdit.getText().toString();
                        // When the header shows the mixed-genres text that getAlbumGenreString
                        // returns for differing genres, the dialog opens empty instead of showing
                        // that label.
                        if(getString(R.string.MBAPID_EDITINFO_BTN5).equals(text)) {
                            text = "";
                        }                        
                    } else {
                        text = mEditInfoArray.get(groupPosition).getValueOfIndex(index);
                    }
                    showEditDialog(title, text, groupPosition, index);
                }
                break;
            case R.id.select_album_art_back_btn:
                // Inside a web search, back steps through its history first; only when no step is
                // left does the picker close and the search page get cleared.
                if (mWebViewController.isSearchingImage() && mWebViewController.canGoBack()) {
                    mWebViewController.goBack();
                } else {
                    mEditField.setVisibility(View.VISIBLE);
                    mSelectAlbum.setVisibility(View.GONE);
                    mWebViewController.finishSearchImage();
                }
                // Any running image loader is stopped as well, with no restart requested.
                cancelLoadImageTask(false);
                break;
            default :
                break;
        }
    }

    /**
     * Stops any running loader and drops the old adapter, then starts a fresh scan of the stored
     * picture directory.
     */
    public void showLocalImage() {
        if (mLoadImageTask != null) {
            mLoadImageTask.stop();
            mLoadImageTask = null;
        }
        if (mImageAdapter != null) {
            mImageAdapter.clear();
            mImageAdapter = null;
        }
        executeLoadImageTask();
    }

    /**
     * Needs an active, connected network; the search uses the album and album artist text now in
     * the header, and the local grid is hidden.
     */
    private void showWebImage() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Without a connection only a toast appears and the edit list stays visible.
        if (networkInfo != null && networkInfo.isConnected()) {
            mEditField.setVisibility(View.GONE);
            mSelectAlbum.setVisibility(View.VISIBLE);
            mAlbumLocalView.setVisibility(View.GONE);
            String album = mAlbumEdit.getText().toString();
            String albumArtist = mAlbumArtistEdit.getText().toString();
            // startSearchImage also marks the controller as searching, which the picker's back
            // button checks.
            mWebViewController.startSearchImage(album, albumArtist);
        } else {
            ToastUtil.showToast(mContext, R.string.MBAPID_NETWORKERR_MSG, 0);
        }
    }

    /**
     * Stops the loader and waits for its loop to end. The flag is written only when a task
     * existed, so GenreInfoTask and SaveTask, which pass true, ask for a restart only when they
     * actually stopped a load.
     */
    private void cancelLoadImageTask(boolean isResumed) {
        if (mLoadImageTask != null) {
            mLoadImageTask.stop();
            mLoadImageTask = null;
            mIsCancelLoadImageTask = isResumed;
        }
    }

    /**
     * Each call creates a new task, since an AsyncTask runs once.
     */
    private void executeLoadImageTask() {
        // Resetting the trigger's last range makes the first scroll callback on the new grid queue
        // its visible cells, even if that range equals the previous grid's.
        mLoadImageTrigger.initialize();
        mLoadImageTask = new LoadImageTask();
        mLoadImageTask.execute();
    }

    /**
     * Static so that the system can re-create it; it reaches the editor through the activity's
     * current fragment instead of keeping a reference to it.
     */
    public static class SelectDialogFragment extends DialogFragment {
        // 選択ボタン(AlertDialog)
        private String[] mArray = new String[2];
        private Context mContext;

        public SelectDialogFragment() {}

        public SelectDialogFragment(Context context) {
            mContext = context;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Takes the attached activity, replacing the context given to the constructor, since
            // only the activity is valid after re-creation.
            mContext = getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            String title = getString(R.string.MBAPID_ALBUMARTSELECT_TITLE);
            builder.setTitle(title);
            View view = LayoutInflater.from(mContext).inflate(R.layout.context_list, null);
            ListView list = (ListView) view.findViewById(R.id.list);

            // Position 0 starts the web search and position 1 opens local images; the click
            // handler's switch relies on this order.
            mArray[0] = getString(R.string.MBAPID_ALBUMARTSELECT_MENU1);
            mArray[1] = getString(R.string.MBAPID_ALBUMARTSELECT_MENU2);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.menu_item, mArray);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)  {
                    // The editor on screen: after a restore the activity has opened a new one.
                    EditMusicInfoFragment f = (EditMusicInfoFragment) ((PlaybackActivity) mContext).getCurrentFragment();
                    // Any other position only closes the dialog.
                    switch (position) {
                        case 0:
                            f.showWebImage();
                            break;
                        case 1:
                            // READ_EXTERNAL_STORAGE confirm
                            if (Build.VERSION_CODES.TIRAMISU <= Build.VERSION.SDK_INT) {
                                // From Android 13 reading images needs READ_MEDIA_IMAGES; when
                                // missing, the request goes to the activity with this screen's
                                // request code and the grid is not opened.
                                if (mContext.checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                                    f.mActivity.requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, Common.REQUEST_CODE_PERMISSION_STORAGE_EDIT_MUSIC_INFO);
                                    dismiss();
                                    return;
                                }
                            } else if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
                                // From Android 6 to 12 READ_EXTERNAL_STORAGE is checked the same
                                // way; earlier versions grant it at install, so the grid opens
                                // directly.
                                if (mContext.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    f.mActivity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, Common.REQUEST_CODE_PERMISSION_STORAGE_EDIT_MUSIC_INFO);
                                    dismiss();
                                    return;
                                }
                            }
                            // Reached only when the permission is already granted.
                            f.showLocalImage();
                            break;
                    }
                    dismiss();
                }
            });
            builder.setView(view);
            builder.setNegativeButton(R.string.MBAPID_ALBUMARTSELECT_BTN1, null);
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setTitle(title);
            return dialog;
        }
    }

    /**
     * The context parameter is not used; the dialog takes the activity in onCreateDialog.
     */
    private void showSelectDialog(Context context) {
        SelectDialogFragment dialog = new SelectDialogFragment(mContext);
        dialog.show(getFragmentManager(), EditMusicInfoFragment.SelectDialogFragment.class.getSimpleName());
    }

    /**
     * AlbumArt 用
     * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
     */
    @Override
    public boolean onLongClick(View v) {
        // Only a long press on the search web view acts; the header editors also register this
        // listener, and every long press is reported as consumed by returning true.
        int id = v.getId();
        switch (id) {
            case R.id.select_album_art_web_view:
                setAlbumArt();
                break;
        }
        return true;
    }

    /**
     * ページャのスクロール状態が変わった時に呼ばれる
     * @param state
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        // Warns as soon as a drag starts with unsaved edits, when the folder has more than one
        // album; onPageSelected then puts the pager back.
        if (state == ViewPager.SCROLL_STATE_DRAGGING && isChanged()) {
            if (FOCUS && 1 < mEditAlbumInfoArray.size()) {
                Common.showMessageDialog(mContext, R.string.MBAPID_EDITCHNAGEALBUM_MSG, R.string.MBAPID_EDITCHNAGEALBUM_BTN, null);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * ページが選択された時に呼ばれる
     * @param position
     */
    @Override
    public void onPageSelected(int position) {
        // With unsaved edits the pager is sent back to mAlbumPosition, so edits for one album
        // cannot be carried onto another.
        if (isChanged()) {
            mPager.setCurrentItem(mAlbumPosition);
        } else {
            setAlbumInfoFromFolder(position);
        }
    }

    /**
     * フォルダモードの１ページを設定する
     *
     * @param position ページ位置
     */
    private void setAlbumInfoFromFolder(int position) {
        // Out-of-range positions are ignored, which also covers an empty folder.
        int albumCount = mEditAlbumInfoArray.size();
        if (position < 0 || albumCount <= position) {
            return;
        }

        // Position must be set before the pager adapter and album item are read below.
        mAlbumPosition = position;

        // Refilled in place with clear and addAll rather than replaced, and the edit keys are
        // dropped because they belonged to the previous album's rows.
        mEditInfoArray.clear();
        mEditInfoArray.addAll(mEditInfoManageArray.get(position));
        mEditColumnList.clear();

        // アダプタに現在のポジションを設定
        mPagerAdapter.setAlbumPosition(mAlbumPosition);
        // The pager adapter may own an art view for this page; when it has none, the previous
        // mAlbumArt is kept.
        ImageView artImage = mPagerAdapter.getAlbumArt(mAlbumPosition);
        // アダプタにアートのオブジェクトが存在する場合、保持しておく
        if (artImage != null) {
            mAlbumArt = artImage;
        }
        // Page counter; position 1 of 5 albums gives "2/5".
        String current = String.valueOf(mAlbumPosition + 1) + File.separator + String.valueOf(mEditAlbumInfoArray.size());
        mCurrentAlbumText.setText(current);

        // アルバム情報
        EditMusicInfoItem albumItem = mEditAlbumInfoArray.get(mAlbumPosition);
        mInitialAlbum = albumItem.getInitialAlbum();
        mInitialAlbumYomi = albumItem.getInitialAlbumYomi();
        mInitialAlbumArtist = albumItem.getInitialAlbumArtist();
        mInitialAlbumYear = albumItem.getInitialAlbumYear();

        mAlbumEdit.setText(albumItem.getAlbum());
        mAlbumYomiEdit.setText(albumItem.getAlbumYomi());
        mAlbumArtistEdit.setText(albumItem.getAlbumArtist());
        mAlbumYearEdit.setText(albumItem.getAlbumYear());

        // The default flag follows whether the album item has art, and any image picked for the
        // previous album is dropped so that it is not uploaded for this one.
        if (albumItem.getAlbumArt() == null) {
            mIsDefaultAlbumArt = true;
        } else {
            mIsDefaultAlbumArt = false;
        }
        mBitmap = null;

        // The header check box takes its state from the first track; an empty album leaves it
        // checked.
        boolean checked = true;
        if(mEditInfoArray.size() > 0) {
            Boolean flg = mEditInfoArray.get(0).isChecked();
            checked = flg.booleanValue();
        }
        setAlbumTrackCheck(checked);

        // With one track the bulk check is pointless and hidden; with several, force-open is
        // cleared so that rows open and close one at a time.
        if (mEditInfoArray.size() == 1) {
            mAlbumTrackTitle.setVisibility(View.INVISIBLE);
            mAlbumTrackCheck.setVisibility(View.INVISIBLE);
        } else {
            mAlbumTrackTitle.setVisibility(View.VISIBLE);
            mAlbumTrackCheck.setVisibility(View.VISIBLE);
            // すべて開くを押した場合のみ、Trackの情報を全て完全開放する
            mForceOpenArray.set(mAlbumPosition, false);
        }
        // Index 6 makes albumGenreCommonProcess recompute the header genre from this album's
        // tracks.
        albumGenreCommonProcess(6);

        setEnable(mSaveBtn, isSaveBtnEnabled());

        // タブレットは画像選択状態で始まるので画像選択状態を解除する
        if (Common.isTablet(mContext)) {
            // Tablets keep the picker open after a pick, so a page change closes it and clears the
            // search page.
            mEditField.setVisibility(View.VISIBLE);
            mSelectAlbum.setVisibility(View.GONE);
            mWebViewController.finishSearchImage();
        }

        // ボタンの有効無効
        if (mAlbumPosition == 0 || albumCount == 1) {
            // Previous is hidden on the first page and next on the last; with 3 albums at position
            // 2, previous shows and next is hidden.
            mPrevBtn.setVisibility(View.INVISIBLE);
        } else {
            mPrevBtn.setVisibility(View.VISIBLE);
        }
        if (mAlbumPosition == albumCount -1 || albumCount == 1) {
            mNextBtn.setVisibility(View.INVISIBLE);
        } else {
            mNextBtn.setVisibility(View.VISIBLE);
        }

        // Scrolls back to the top before the adapter redraws the new album's tracks.
        mEditField.setSelection(0);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 展開されているものを閉じたり、閉じているものを展開したりする
     *
     * @param view ビュー
     * @param groupPosition グループ位置
     */
    private void openEditField(View view, int groupPosition) {
        // Toggles one row open or closed. A closed row opens only when force-open is off; in
        // folder mode with force-open on, any tap takes the close branch, which closes that row
        // and clears force-open for the album.
        if (mAdapter != null) {
            // The row index comes from the view tag and must be a valid index into mEditInfoArray.
            if (mEditInfoArray.get(groupPosition).isOpen() ==  false && (!mFromFolder || mForceOpenArray.get(mAlbumPosition) == false)) {
                view.setBackgroundColor(mContext.getResources().getColor(R.color.white_20));
                view.findViewById(R.id.edit_music_info_tack_outline_separate).setVisibility(View.INVISIBLE);
                mEditInfoArray.get(groupPosition).setOpen(true);
            } else {
                // A colour of 0 clears the highlight that the open branch set.
                view.setBackgroundColor(0);
                view.findViewById(R.id.edit_music_info_tack_outline_separate).setVisibility(View.VISIBLE);
                mEditInfoArray.get(groupPosition).setOpen(false);
                if (mFromFolder) {
                    mForceOpenArray.set(mAlbumPosition, false);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * アルバムアートを保存する
     *
     * @return 結果
     */
    private int saveAlbumArt() {
        // Uploads mBitmap as a multipart POST for one track and returns the server's result code.
        // Returning 0 without an image, or with no checked track, lets SaveTask carry on as if the
        // upload succeeded.
        int ret = 0;
        // No new image means there is nothing to upload and the result is success.
        if (mBitmap == null) {
            return ret;
        }
        // JPEG at quality 100 into memory, so the whole body is known before the connection opens.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] byteAry = baos.toByteArray();
        JSONObject result = null;
        BufferedReader reader = null;
        HttpURLConnection http = null;
        InputStream is = null;
        String jsonStr = "";
        OutputStream os = null;
        try {
            String urlStr = CommonPreference.getInstance().getHttpHost(mContext);
            // The first checked track supplies the id the upload targets.
            int size = mEditInfoArray.size();
            int audioId = -1;
            for(int idx = 0; idx < size; idx++) {
                EditMusicInfoItem item = mEditInfoArray.get(idx);
                if (item != null) {
                    if (item.isChecked()) {
                        audioId = item.getAudioId();
                        break;
                    }
                }
            }
            // With no track checked nothing is sent and 0 is returned.
            if (audioId == -1) {
                return ret;
            }

            // The track id is appended to the query, so id 42 ends the URL with "id=42".
            urlStr += "upload?method=editContentInfoWithUpload&type=setCoverArt&uri=audio:track?id=";
            urlStr += String.valueOf(audioId);

            URL url = new URL(urlStr);

            // Proxy.NO_PROXY connects directly, ignoring any system proxy settings.
            http = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);

            // The boundary is a run of ten dashes followed by 22 random characters, and must match
            // the Content-Type header and the closing delimiter.
            String boundary = "----------" + getBoundary();

            http.setRequestMethod("POST");
            http.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            http.setRequestProperty("Accept-Encoding", "*");
            http.setRequestProperty("x-hap-device-id", CommonPreference.getInstance().getXHapDeviceId(mContext));
            http.setDoInput(true);
            http.setDoOutput(true);
            http.setUseCaches(false);
            // A read timeout of 0 waits for the response without limit; only the connect step is
            // bounded, at 20 seconds.
            http.setReadTimeout(0);
            http.setConnectTimeout(20000);
            http.connect();

            os = new BufferedOutputStream(http.getOutputStream());
            StringBuilder leader = new StringBuilder();

            String contentType = "Content-Type: image/jpeg";
            // The file name comes from the first track's album, not necessarily the checked one:
            // album "Blue" gives "Blue.jpg", and an empty album gives "test.jpg".
            String fileName = mEditInfoArray.get(0).getAlbum();
            if (fileName == null || fileName.isEmpty()) {
                fileName = "test";
            }
            fileName = fileName + ".jpg";

            // Part header: boundary line, Content-Disposition with the field name and file name,
            // the content type, then a blank line before the image bytes.
            leader.append("--").append(boundary).append('\n');
            leader.append("Content-Disposition: form-data; name=\"upload\"; filename=\"").append(fileName).append("\"").append('\n').append(contentType).append('\n').append('\n');
            os.write(leader.toString().getBytes());
            os.write(byteAry);

            // Closing delimiter: the boundary followed by two dashes ends the multipart body.
            String replay = "\r\n--" + boundary + "--\r\n";
            os.write(replay.getBytes());

            // Flushing before getInputStream sends the buffered body before the response is read.
            os.flush();

            is = new BufferedInputStream(http.getInputStream());
            // The response lines are joined without their line breaks and parsed as one JSON
            // object; an empty body leaves the result null.
            reader = new BufferedReader(new InputStreamReader(is));

            String str;
            while ((str = reader.readLine()) != null) {
                jsonStr += str;
            }
            if (!jsonStr.isEmpty()) {
                result = new JSONObject(jsonStr);
            }
        } catch (Exception e) {
            // Any failure is only logged and the result stays null; the finally block closes every
            // stream and disconnects in every case.
            DevLog.e(e.toString());
        } finally {
            close(reader);
            close(is);
            close(os);
            close(baos);
            if (http != null) {
                http.disconnect();
            }
        }
        // getResultCode turns the parsed JSON, or null after a failure, into the code SaveTask
        // checks against 0.
        ret = CommonControl.getResultCode(result);
        if (ret == 0) {
            // アルバムアートが変更された時だけフラグをtrueにする
            CommonSoundInfo.getInstance().setChangeCoverArtState(true);
        } else {
            CommonSoundInfo.getInstance().setChangeCoverArtState(false);
        }
        return ret;
    }

    /**
     * Close that skips null and ignores IOException, so cleanup in a finally block cannot throw
     * from here.
     */
    private void close(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignore) {}
    }

    private String getBoundary() {
        // 62 letters and digits; getRandom is called with the table length and its result indexes
        // the table, once for each of the 22 characters.
        String table = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        int length = 22;
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < length; i++) {
            int random = Common.getRandom(table.length());
            sb.append(table.charAt(random));
        }
        return sb.toString();
    }

    /**
     * WebView で長押しされた画像をアルバムアートとして取り込む
     */
    private void setAlbumArt() {
        // Any download still running for an earlier long press is interrupted and dropped before
        // the new one starts.
        if (mAlbumArtUpdateThread != null && mAlbumArtUpdateThread.isAlive()) {
            mAlbumArtUpdateThread.interrupt();
            mAlbumArtUpdateThread = null;
        }
        // The hit test reports what lay under the long press: for images the extra holds the image
        // source, handed over for the thread to fetch.
        WebView.HitTestResult hitResult = mAlbumWebView.getHitTestResult();
        String extra = hitResult.getExtra();
        int type = hitResult.getType();
        // Downloading happens on its own thread; the UI is only touched through the handler post
        // in run.
        mAlbumArtUpdateThread = new AlbumArtUpdate(extra, type);
        mAlbumArtUpdateThread.start();
    }

    /**
     * アルバムアート操作スレッド
     *
     */
    private class AlbumArtUpdate extends Thread {
        /**
         * Defaults to empty so that startsWith and contains in run work when the hit test gave no
         * extra.
         */
        private String extra = "";
        private int type;

        /**
         * コンストラクタ
         *
         * @param extra
         * @param type
         */
        public AlbumArtUpdate(String extra, int type) {
            // A null extra keeps the empty default.
            if (extra != null) {
                this.extra = extra;
            }
            this.type = type;
        }

        /*
         * (非 Javadoc)
         *
         * @see java.lang.Thread#run()
         */
        @Override
        public void run() {
            // Only image and image-link hits are fetched; every other hit type does nothing.
            switch (type) {
                case WebView.HitTestResult.IMAGE_TYPE:
                case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                    // The previous bitmap is not recycled before being replaced, because the
                    // header view may still draw it until the new one is shown.
                    // Data URIs (base64 without an http scheme) are decoded locally. Other values
                    // are fetched as URLs.
                    if (!extra.startsWith("http") && extra.contains("base64")) {
                        // Both paths aim at 1000 pixels, the same target the local picker uses.
                        mBitmap = BitmapUtil.getImageFromBase64(extra, 1000);
                    } else {
                        mBitmap = BitmapUtil.getImageUrl(extra, 1000, true);
                    }
                    // Posting to the activity's handler moves the view updates onto the UI thread.
                    // Folder mode also stores the image on the current album item and refreshes
                    // the pager so its page shows it.
                    mActivity.getHandler().post( new Runnable() {
                        @Override
                        public void run() {
                            if (mBitmap != null) {
                                mAlbumArt.setImageBitmap(mBitmap);
                                mIsDefaultAlbumArt = false;
                                setEnable(mSaveBtn, true);
                                // Storing it on the album item keeps the art with that album while
                                // the pager is used.
                                if (mFromFolder) {
                                    mEditAlbumInfoArray.get(mAlbumPosition).setAlbumArt(mBitmap);
                                    mEditAlbumInfoArray.get(mAlbumPosition).setAlbumArtExist(true);
                                    mPagerAdapter.notifyDataSetChanged();
                                }
                                // Phones return to the edit list after a pick; tablets keep the
                                // search page open.
                                if (!Common.isTablet(mContext)) {
                                    mEditField.setVisibility(View.VISIBLE);
                                    mSelectAlbum.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                    break;
            }
        }
    }

    protected void removeFragment() {
        // For launcher types 1, 2 and 5, player state 102 or offline mode, the whole activity
        // finishes; otherwise the playback screen this editor replaced is restored.
        if ((1 == mLauncherType) || (2 == mLauncherType)
                || (5 == mLauncherType) || (CommonSoundInfo.getInstance().getState() == 102)
                || CommonPreference.getInstance().isOfflineMode(mContext)) {
            mActivity.finish();
        } else {
            // Each device class gets back its own action bar, and phones also regain the areas and
            // padding hidden while editing.
            if (Common.isTablet(mContext)) {
                mActivity.getSupportActionBar().setCustomView(R.layout.launcher_action_bar);
            } else if (Common.isSmartPhone(mContext)) {
                mActivity.getSupportActionBar().setCustomView(R.layout.phone_playback_action_bar);
                mActivity.findViewById(R.id.pqArea).setVisibility(View.VISIBLE);
                mActivity.findViewById(R.id.vtunerPqArea).setVisibility(View.VISIBLE);
                mActivity.setFragmentPadding(getResources().getDimensionPixelSize(R.dimen.playback_phone_padding));
            }
            // Restores the activity's action bar and views and keeps the search area as it was.
            mActivity.setActionBar();
            mActivity.setViewVisibility(true);
            mActivity.setSearchVisibility(mActivity.getSearchVisibility() == View.VISIBLE ? true : false);
            // Reverses the soft-input swap made in onInitialCreateView.
            int mode = mActivity.getWindow().getAttributes().softInputMode;
            mode |= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
            mActivity.getWindow().setSoftInputMode(mode ^ WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            // Hands the current-fragment slot back to the screen that opened the editor.
            mActivity.setCurrentFragment(mFromFragment);

            // フォルダモードの場合は検索画面を再読み込みする
            if (mFromFolder && mMusicSearchFragment != null) {
                // Folder-mode edits change what the search screen lists, so it reloads.
                mMusicSearchFragment.reload();
            }
        }
    }

    /**
     * doInBackground fills the track arrays from the database; onPostExecute builds the header
     * editors, the list and, in folder mode, the pager. The string fields carry the header values
     * from one to the other.
     */
    private class DbAccessTask extends AsyncTask<Void, Void, Void> {
        /**
         * Header values gathered in the background and set into the editors on the UI thread.
         */
        String album;
        String albumYomi;
        String albumArtist;
        String albumYear;
        String folderName;
        String fileCount;

        @Override
        protected Void doInBackground(Void... params) {
            // A load started again after a cancel does not add to what the cancelled one filled.
            mEditInfoManageArray.clear();
            // Refilled below with one flag per album.
            mForceOpenArray.clear();
            PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
            String sql = "";

            // external_firstまたはAll storageの設定読み込み
            String externalCondition = CommonControl.getExternalStorageConditions(mContext, false, "A");
            // The external-storage condition is put into each SQL template with String.format
            // before querying.
            EditMusicInfoDao editDao =new EditMusicInfoDao();

            // 1.ジャケット、トラック、アルバム、フォルダ以外より起動 (プレイヤー)
            if (mLauncherType == 0) {
                // Launched from the player: the playing track's album is loaded and that track is
                // the one to open.
                mAudioId = audioInfo.getTrackId();  // Track ID
                mId = audioInfo.getAlbumId(); // Album ID
                sql = EditMusicInfoDao.SELECT_ALBUM;
            } else if (mLauncherType == 2 || mLauncherType == 4) {
                // Types 2 and 4 load the album whose id was passed in.
                sql = EditMusicInfoDao.SELECT_ALBUM;
            } else if (mLauncherType == 1 || mLauncherType == 3) {
                // Types 1 and 3 pass a track id, which is also the row to open.
                mAudioId = mId;
                sql = EditMusicInfoDao.SELECT_TRACK;
            } else if (mFromFolder) {
                // Folder mode: every album in the folder, then, for each album, its tracks within
                // this folder, kept in the same order.
                mEditAlbumInfoArray  = editDao.getAlbumInfoOfFolder(mContext, mId, externalCondition);
                int albumSize = mEditAlbumInfoArray.size();
                String folderSql = String.format(EditMusicInfoDao.SELECT_FOLDERALBUM, externalCondition);
                for (int i = 0; i < albumSize; i++) {
                    EditMusicInfoItem albumItem = mEditAlbumInfoArray.get(i);
                    // Tracks of one album restricted to the folder, so the pager shows only what
                    // the folder holds.
                    ArrayList<EditMusicInfoItem> albumArray = editDao.getEditMusicInfo(mContext, folderSql, albumItem.getAlbumId(), mId);
                    mEditInfoManageArray.add(albumArray);
                }
                // Folder name and file count are only shown in the folder header.
                folderName = editDao.getFolderName(mId);
                String fileCnt = String.format(EditMusicInfoDao.SELECT_FOLDER, externalCondition);
                // The count is turned into a string here because the header shows it as text.
                fileCount = String.valueOf(editDao.getCount(mContext, mId, fileCnt));
            }

            // Chooses which album opens: after a folder-mode save, the album containing the saved
            // track; otherwise the one at mAlbumPosition.
            if (mFromFolder) {
                // 保存したトラックがある場合は、そのトラックを含むアルバムを表示する
                if (mSavedTrackId != -1) {
                    // Stops at the first album holding the saved track id.
                    int manageSize = mEditInfoManageArray.size();
                    for (int i = 0; i < manageSize; i++) {
                        ArrayList<EditMusicInfoItem> trackArray = mEditInfoManageArray.get(i);
                        int trackSize = trackArray.size();
                        for (int j = 0; j < trackSize; j++) {
                            EditMusicInfoItem trackItem = trackArray.get(j);
                            int activityTrackId = trackItem.getAudioId();
                            if (mSavedTrackId == activityTrackId) {
                                // Copies that album's tracks into the shown list and records the
                                // album's position.
                                mEditInfoArray.addAll(trackArray);
                                mAlbumPosition = i;
                                break;
                            }
                        }
                        if (mEditInfoArray.size() > 0) {
                            break;
                        }
                    }
                    // ありえないが、上のループで見つからなかったら 0 目を入れておく
                    if (mEditInfoArray.size() == 0) {
                        // Falls back to whatever mAlbumPosition holds, which initOfFolder has
                        // reset to 0.
                        mEditInfoArray.addAll(mEditInfoManageArray.get(mAlbumPosition));
                    }
                } else {
                    // On a first load mAlbumPosition is 0, so the first album opens.
                    mEditInfoArray.addAll(mEditInfoManageArray.get(mAlbumPosition));
                }
            } else {
                // The non-folder templates take the storage condition the same way, and the result
                // replaces mEditInfoArray.
                sql = String.format(sql, externalCondition);
                mEditInfoArray = editDao.getEditMusicInfo(mContext, sql, mId);
            }

            // 情報取得
            album = audioInfo.getAlbumName();
            // Defaults come from the playing audio and are overridden by the first loaded track.
            albumYomi = "";
            albumArtist = audioInfo.getArtist();
            albumYear = "";
            // With no tracks the player's album name and artist remain and the reading and year
            // stay empty.
            int size = mEditInfoArray.size();
            if(size > 0) {
                EditMusicInfoItem item = mEditInfoArray.get(0);
                album = item.getAlbum();
                albumYomi = item.getAlbumYomi();
                albumArtist = item.getAlbumArtist();
                albumYear = item.getAlbumYear();
                // If no track was chosen yet, the first one becomes the row to open and the art to
                // download.
                if(mAudioId == -1) {
                    mAudioId = item.getAudioId();
                }
            }
            // Nulls become empty strings so that the editors and the initial-value comparisons in
            // isDiff see the same text.
            if (album == null) {
                album = "";
            }
            if (albumYomi == null) {
                albumYomi = "";
            }
            if (albumArtist == null) {
                albumArtist = "";
            }
            if (albumYear == null) {
                albumYear = "";
            }
            // Every album starts force-opened.
            if (mFromFolder) {
                int albumSize = mEditAlbumInfoArray.size();
                for (int i = 0; i < albumSize; i++) {
                    mForceOpenArray.add(true);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            int size = mEditInfoArray.size();

            // Folders with more than 99 albums leave the editor at once, for example 100 albums;
            // nothing has been edited yet, so no discard prompt appears.
            if (mFromFolder && (99 < mEditAlbumInfoArray.size())) {
                onBackPressed();
                return;
            }

            // ヘッダー
            View header = mInflater.inflate(R.layout.edit_music_info_fragment_header, null);
            // Phones put the header editors in their own view added to the list; tablets keep them
            // in the fragment's root view.
            View subHeader = null;

            // スマートフォンはPqAreaとTabのviewを分けるため、ヘッダーViewを作ってそれに各ヘッダーを追加
            if (Common.isSmartPhone(mContext)) {
                // On phones that whole view is the list header, so it is also the one initOfFolder
                // removes later.
                subHeader = mInflater.inflate(R.layout.edit_music_info_fragment_phone_header, null);
                if (mFromFolder) {
                    mFolderHeader = subHeader;
                }
            } else {
                // On tablets the list header is the inflated header, which holds the track check
                // row.
                subHeader = mView;
                if (mFromFolder) {
                    mFolderHeader = header;
                }
            }

            // Folder mode shows the pager instead of the single art frame.
            if (mFromFolder) {
                ((TextView) subHeader.findViewById(R.id.edit_music_info_folder_info_folder_txt)).setText(folderName);
                ((TextView) subHeader.findViewById(R.id.edit_music_info_folder_info_count)).setText(fileCount);
                // Counter text updated by setAlbumInfoFromFolder on every page change.
                mCurrentAlbumText = (TextView) subHeader.findViewById(R.id.edit_music_info_folder_info_current_txt);
                mPrevBtn = (ImageView) subHeader.findViewById(R.id.edit_music_info_folder_info_prev_btn);
                mPrevBtn.setOnClickListener(EditMusicInfoFragment.this);
                mNextBtn = (ImageView) subHeader.findViewById(R.id.edit_music_info_folder_info_next_btn);
                mNextBtn.setOnClickListener(EditMusicInfoFragment.this);

                // The pager adapter gets this fragment and the album list, one page per album.
                mPagerAdapter = new EditMusicInfoPagerAdapter(mContext, EditMusicInfoFragment.this, mEditAlbumInfoArray, ImgID.FTR_PLAYER_COVERART);
                mPager = (EditMusicInfoPager) subHeader.findViewById(R.id.edit_music_info_folder_info_pager);
                mPager.setAdapter(mPagerAdapter);
                mPager.setOnPageChangeListener(EditMusicInfoFragment.this);
                // The pager shows each album's art, so the single art frame is hidden.
                subHeader.findViewById(R.id.edit_music_info_album_art_frame).setVisibility(View.GONE);
            } else {
                // Tapping the art opens the art source choice in onClick.
                mAlbumArt = (ImageView) subHeader.findViewById(R.id.edit_music_info_album_art);
                mAlbumArt.setOnClickListener(EditMusicInfoFragment.this);
                PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();

                // The player already holds the playing cover, so launcher type 0 needs no
                // download; without one the default image is shown and the flag stays true.
                if (mLauncherType == 0) {
                    Drawable drawable = audioInfo.getCoverArt();
                    if (drawable != null) {
                        mAlbumArt.setImageDrawable(drawable);
                        mIsDefaultAlbumArt = false;
                    } else {
                        Drawable drawableDefault = getResources().getDrawable(ImgID.FTR_PLAYER_COVERART);
                        mAlbumArt.setImageDrawable(drawableDefault);
                    }
                    subHeader.findViewById(R.id.edit_music_info_progress).setVisibility(View.GONE);
                } else {
                    // Other launch types hand the art view and mAudioId to a download task.
                    DownloadTask downloadTask = new DownloadTask(mContext, mAlbumArt, EditMusicInfoFragment.this, mAudioId);
                    downloadTask.execute(new Void[]{null});
                }
                // Outside folder mode the folder information row is hidden.
                subHeader.findViewById(R.id.edit_music_info_fragment_folder_info).setVisibility(View.GONE);
            }

            // Each album-level editor is set up the same way: title, initial text, watchers, click
            // to open the edit dialog, and tags carrying its pseudo position and index -1.
            LinearLayout albumLayout = (LinearLayout) subHeader.findViewById(R.id.edit_music_info_album);
            ((TextView)albumLayout.findViewById(R.id.edit_music_info_edit_title)).setText(R.string.MBAPID_EDITINFO_SUBTITLE3);
            mAlbumEdit = (EditText) albumLayout.findViewById(R.id.edit_music_info_edit);
            // The text is set before the watcher is added, so loading the value does not count as
            // an edit.
            mAlbumEdit.setText(album);
            // The change watcher records the album key and rechecks the save button on every
            // keystroke or dialog update.
            mAlbumEdit.addTextChangedListener(new TextChangeWatcher(ALBUM_POSITION, -1));
            mAlbumEdit.setOnClickListener(EditMusicInfoFragment.this);
            // Long presses land in onLongClick, which ignores this id and consumes them.
            mAlbumEdit.setOnLongClickListener(EditMusicInfoFragment.this);
            mAlbumEdit.setTag(R.string.EDIT_MUSIC_INFO_GROUP_KEY, ALBUM_POSITION);
            mAlbumEdit.setTag(R.string.EDIT_MUSIC_INFO_INDEX_KEY, -1);
            mAlbumEdit.setTag(R.string.EDIT_MUSIC_INFO_TITLE_KEY, getString(R.string.MBAPID_EDITINFO_SUBTITLE3));
            // The baseline isSaveBtnEnabled compares the album text against.
            mInitialAlbum = album;

            LinearLayout albumYomiLayout = (LinearLayout) subHeader.findViewById(R.id.edit_music_info_album_sort);
            ((TextView)albumYomiLayout.findViewById(R.id.edit_music_info_edit_title)).setText(R.string.MBAPID_EDITINFO_SUBTITLE4);
            mAlbumYomiEdit = (EditText) albumYomiLayout.findViewById(R.id.edit_music_info_edit);
            mAlbumYomiEdit.setText(albumYomi);
            mAlbumYomiEdit.addTextChangedListener(new TextChangeWatcher(ALBUM_YOMI_POSITION, -1));
            mAlbumYomiEdit.setOnClickListener(EditMusicInfoFragment.this);
            mAlbumYomiEdit.setOnLongClickListener(EditMusicInfoFragment.this);
            mAlbumYomiEdit.setTag(R.string.EDIT_MUSIC_INFO_GROUP_KEY, ALBUM_YOMI_POSITION);
            mAlbumYomiEdit.setTag(R.string.EDIT_MUSIC_INFO_INDEX_KEY, -1);
            mAlbumYomiEdit.setTag(R.string.EDIT_MUSIC_INFO_TITLE_KEY, getString(R.string.MBAPID_EDITINFO_SUBTITLE4));
            mInitialAlbumYomi = albumYomi;

            LinearLayout albumArtistLayout = (LinearLayout) subHeader.findViewById(R.id.edit_music_info_album_artist);
            ((TextView)albumArtistLayout.findViewById(R.id.edit_music_info_edit_title)).setText(R.string.MBAPID_EDITINFO_SUBTITLE10);
            mAlbumArtistEdit = (EditText) albumArtistLayout.findViewById(R.id.edit_music_info_edit);
            mAlbumArtistEdit.setText(albumArtist);
            // The album artist has two watchers: one enables the bulk artist button, the other
            // records the edit.
            mAlbumArtistEdit.addTextChangedListener(new AlbumAnyEditTextWatcher(TEXT_CHANGE_IDENTIFIER_ALBUM_ARTIST));
            mAlbumArtistEdit.addTextChangedListener(new TextChangeWatcher(ALBUM_ARTIST_POSITION, -1));
            mAlbumArtistEdit.setOnClickListener(EditMusicInfoFragment.this);
            mAlbumArtistEdit.setOnLongClickListener(EditMusicInfoFragment.this);
            mAlbumArtistEdit.setTag(R.string.EDIT_MUSIC_INFO_GROUP_KEY, ALBUM_ARTIST_POSITION);
            mAlbumArtistEdit.setTag(R.string.EDIT_MUSIC_INFO_INDEX_KEY, -1);
            mAlbumArtistEdit.setTag(R.string.EDIT_MUSIC_INFO_TITLE_KEY, getString(R.string.MBAPID_EDITINFO_SUBTITLE10));
            mInitialAlbumArtist = albumArtist;

            mAlbumArtistBtn = (TextView) subHeader.findViewById(R.id.edit_music_info_album_artist_btn);
            // The button starts disabled for an empty artist; afterwards AlbumAnyEditTextWatcher
            // keeps it in step with the text.
            if (albumArtist.isEmpty()) {
                mAlbumArtistBtn.setEnabled(false);
                mAlbumArtistBtn.setTextColor(getResources().getColor(R.color.white_20));
            }
            mAlbumArtistBtn.setOnClickListener(EditMusicInfoFragment.this);

            LinearLayout albumYearLayout = (LinearLayout) subHeader.findViewById(R.id.edit_music_info_album_year);
            ((TextView)albumYearLayout.findViewById(R.id.edit_music_info_edit_title)).setText(R.string.MBAPID_EDITINFO_SUBTITLE14);
            mAlbumYearEdit = (EditText) albumYearLayout.findViewById(R.id.edit_music_info_edit);
            mAlbumYearEdit.setText(albumYear);
            mAlbumYearEdit.addTextChangedListener(new TextChangeWatcher(ALBUM_YEAR_POSITION, -1));
            mAlbumYearEdit.setOnClickListener(EditMusicInfoFragment.this);
            mAlbumYearEdit.setOnLongClickListener(EditMusicInfoFragment.this);
            mAlbumYearEdit.setTag(R.string.EDIT_MUSIC_INFO_GROUP_KEY, ALBUM_YEAR_POSITION);
            mAlbumYearEdit.setTag(R.string.EDIT_MUSIC_INFO_INDEX_KEY, -1);
            mAlbumYearEdit.setTag(R.string.EDIT_MUSIC_INFO_TITLE_KEY, getString(R.string.MBAPID_EDITINFO_SUBTITLE14));
            // Year input is capped at 4 characters, the same limit showEditDialog applies.
            Common.setMaxLength(mAlbumYearEdit, 4);
            mInitialAlbumYear = albumYear;

            LinearLayout albumGenreLayout = (LinearLayout) subHeader.findViewById(R.id.edit_music_info_album_genre);
            ((TextView)albumGenreLayout.findViewById(R.id.edit_music_info_edit_genre_title)).setText(getString(R.string.MBAPID_EDITINFO_SUBTITLE12));
            mAlbumGenreEdit = (EditText) albumGenreLayout.findViewById(R.id.edit_music_info_edit_genre);
            // The genre field only gets the button watcher, so changing it records no key; the
            // genre reaches the tracks through the bulk genre button.
            mAlbumGenreEdit.addTextChangedListener(new AlbumAnyEditTextWatcher(TEXT_CHANGE_IDENTIFIER_ALBUM_GENRE));
            mAlbumGenreEdit.setOnClickListener(EditMusicInfoFragment.this);
            mAlbumGenreEdit.setOnLongClickListener(EditMusicInfoFragment.this);
            mAlbumGenreEdit.setTag(R.string.EDIT_MUSIC_INFO_GROUP_KEY, ALBUM_GENRE_POSITION);
            mAlbumGenreEdit.setTag(R.string.EDIT_MUSIC_INFO_INDEX_KEY, -1);
            mAlbumGenreEdit.setTag(R.string.EDIT_MUSIC_INFO_TITLE_KEY, getString(R.string.MBAPID_EDITINFO_SUBTITLE12));

            // Built from the loaded genres: one shared genre, the mixed-genres label, or the
            // no-genre label.
            String albumGenreStr = getAlbumGenreString(true);
            mAlbumGenreEdit.setText(albumGenreStr);

            mAlbumGenreBtn = (TextView) subHeader.findViewById(R.id.edit_music_info_album_genre_btn);
            // The bulk button starts disabled when the text is a placeholder label or empty, since
            // there is no single genre to copy.
            if(getString(R.string.MBAPID_EDITINFO_BTN5).equals(albumGenreStr) || getString(R.string.MBAPID_GENRES_LIST3).equals(albumGenreStr) || albumGenreStr.isEmpty()) {
                mAlbumGenreBtn.setEnabled(false);
                mAlbumGenreBtn.setTextColor(getResources().getColor(R.color.white_20));
            }
            mAlbumGenreBtn.setOnClickListener(EditMusicInfoFragment.this);

            // Position -1 and isAlbum true tell the genre dialog to read and write the header
            // field.
            showGenreSettingDialog(albumGenreLayout, -1,  mAlbumGenreEdit, true);

            LinearLayout albumTrackLayout = null;
            // The track check row sits in the phone header or in the tablet list header.
            if (Common.isSmartPhone(mContext)) {
                albumTrackLayout = (LinearLayout) subHeader.findViewById(R.id.edit_music_info_album_track);
            } else {
                albumTrackLayout = (LinearLayout) header.findViewById(R.id.edit_music_info_album_track);
            }
            mAlbumTrackCheck = (CheckBox) albumTrackLayout.findViewById(R.id.edit_music_info_track_saved_track_check_box);
            mAlbumTrackTitle = (TextView) albumTrackLayout.findViewById(R.id.edit_music_info_track_saved_track_check_box_title_text);
            // With one track, checking all is pointless, so the box and its title are hidden.
            if (size == 1) {
                mAlbumTrackCheck.setVisibility(View.INVISIBLE);
                mAlbumTrackTitle.setVisibility(View.INVISIBLE);
            }
            // Every track starts checked, so the box starts checked.
            mAlbumTrackCheck.setChecked(true);
            // A user toggle checks or unchecks every track and refreshes the list; calls made by
            // setAlbumTrackCheck are filtered out by mIsSavedTrackChanging.
            mAlbumTrackCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                                                            @Override
                                                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                                // mAdapter is null until the list is built just
                                                                // below.
                                                                if(mAdapter != null && !mIsSavedTrackChanging) {
                                                                    int size = mEditInfoArray.size();
                                                                    for(int idx = 0; idx < size; idx++) {
                                                                        EditMusicInfoItem item = mEditInfoArray.get(idx);
                                                                        item.setChecked(isChecked);
                                                                    }
                                                                    mAdapter.notifyDataSetChanged();
                                                                    // Recomputes the drawable and the save button for
                                                                    // the new state.
                                                                    setAlbumTrackCheck(isChecked);
                                                                }
                                                            }
                                                        }

            );

            // The list lives in the root view, and the header is added before setAdapter.
            mEditField = (CommonListView) mView.findViewById(R.id.edit_music_info_list);
            if (Common.isSmartPhone(mContext)) {
                mEditField.addHeaderView(subHeader);
            } else {
                mEditField.addHeaderView(header);
                // Tablets scroll the header editors in their own scroll view, which the pager is
                // linked to below.
                mAlbumEditField = (ScrollView) mView.findViewById(R.id.edit_music_info_scroll_view);
            }

            // The adapter gets this fragment for callbacks and the folder flag for force-open
            // handling.
            mAdapter = new EditMusicInfoAdapter(mContext , EditMusicInfoFragment.this, 0, mEditInfoArray, mFromFolder);
            mEditField.setAdapter(mAdapter);
            mEditField.setVisibility(View.VISIBLE);
            mView.findViewById(R.id.edit_music_info_frame).setVisibility(View.VISIBLE);

            // Launches tied to one track open that track's row; any other launch opens the row
            // only when a single track is loaded.
            if (mLauncherType == 1 || mLauncherType == 0 || mLauncherType == 3) {
                // 展開させる
                for(int idx = 0; idx < size; idx++) {
                    // Stops at the first row whose audio id matches mAudioId.
                    int id = mEditInfoArray.get(idx).getAudioId();
                    if (mAudioId == id) {
                        mEditInfoArray.get(idx).setOpen(true);
                        break;
                    }
                }
            } else if (size == 1) {
                // A single track has no other row, so it starts open.
                mEditInfoArray.get(0).setOpen(true);
            }

            // Position 0 is loaded directly because the pager already sits on item 0 and
            // setCurrentItem to the current item reports no page change; other positions go
            // through onPageSelected.
            if (mFromFolder) {
                // Non-zero only when reopening after a folder-mode save.
                if (mAlbumPosition == 0) {
                    setAlbumInfoFromFolder(mAlbumPosition);
                } else {
                    mPager.setCurrentItem(mAlbumPosition);
                }
                // Links the pager to whichever view scrolls the header on this device.
                if (Common.isSmartPhone(mContext)) {
                    mPager.setListView(mEditField);
                } else {
                    mPager.setScrollView(mAlbumEditField);
                }
            }

            // Hides the loading indicator once the header and list are ready.
            mView.findViewById(R.id.progress).setVisibility(View.GONE);
        }
    }

    /**
     * ジャンル画像クリック時のダイアログを表示する
     *
     * @param trackLayout トラックレイアウト
     * @param groupPosition グループ位置
     * @param editField 編集フィールド
     * @param isAlbum アルバムジャンルか
     */
    public void showGenreSettingDialog(LinearLayout trackLayout, final int groupPosition, final EditText editField, final boolean isAlbum) {
        // Binds the genre icon inside the given layout; the first tap loads genres through
        // GenreInfoTask, and later taps reuse mGenresList.
        View genreView = trackLayout.findViewById(R.id.edit_music_info_edit_image);
        genreView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Null means genres were never loaded or initOfFolder reset them.
                if (mGenresList == null) {
                    // An earlier load still in progress is cancelled so that only one dialog
                    // results.
                    if (mGenreInfoTask != null) {
                        mGenreInfoTask.cancel(false);
                        mGenreInfoTask = null;
                    }
                    mGenreInfoTask = new GenreInfoTask(groupPosition, editField, isAlbum);
                    mGenreInfoTask.execute(new Void[]{null});
                } else {
                    GenresSelectDialog dialog = new GenresSelectDialog(mContext, groupPosition, editField, isAlbum);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Shows a wait message, refreshes the local database and reads the genre list, then opens the
     * genre dialog. The image loader is stopped first and started again afterwards if it was
     * running.
     */
    private class GenreInfoTask extends WaitTask {
        private int groupPosition;
        private EditText editField;
        private boolean isAlbum;
        public GenreInfoTask(int groupPosition, EditText editField, boolean isAlbum) {
            // The wait message is the database sync text, since the update runs before genres are
            // read.
            super(mContext, getFragmentManager(), R.string.MBAPID_DBSYNCING_MSG, 1);
            this.groupPosition = groupPosition;
            this.editField = editField;
            this.isAlbum = isAlbum;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Passing true makes onPostExecute restart the image load when one was actually
            // stopped.
            cancelLoadImageTask(true);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int updateDbResult;
            // Holding the shared DAO lock keeps the database update and the genre query from
            // running alongside another update, such as the one in SaveTask.
            synchronized (CommonDao.mSyncObj) {
                updateDbResult = CommonControl.updateLocalDatabase(mContext, mActivity.getHandler());
                EditMusicInfoDao editDao = new EditMusicInfoDao();
                String externalCondition = CommonControl.getExternalStorageConditions(mContext, true);
                mGenresList = editDao.getGenres(mContext, externalCondition);
            }
            return updateDbResult;
        }

        @Override
        protected void onPostExecute(Integer updateDbResult) {
            super.onPostExecute(updateDbResult);
            // Restarts the image load stopped in onPreExecute, then clears the flag.
            if (mIsCancelLoadImageTask) {
                executeLoadImageTask();
            }
            mIsCancelLoadImageTask = false;
            // The dialog opens even if the database update failed, using whatever genres were
            // read.
            GenresSelectDialog dialog = new GenresSelectDialog(mContext, groupPosition, editField, isAlbum);
            dialog.show();
        }
    }

    /**
     * Single-choice genre list for a track or the album header. The current genre is preselected;
     * OK writes the picked genre into the given field and, for a track, into that track.
     */
    public class GenresSelectDialog {
        private EditText mView;
        private LayoutInflater mInflater;
        private Context mContext;
        private int mPosition = 0;
        private int mGroupPosition = 0;
        private boolean mIsAlbumGenre = false;

        /**
         * Heights in dp for the title, button row and each list row, used to estimate the dialog
         * height.
         */
        private static final int DIALOG_TITLE_HEIGHT = 55;
        private static final int DIALOG_BUTTON_HEIGHT = 48;
        private static final int DIALOG_LIST_ITEM_HEIGHT = 48;

        /**
         * コンストラクタ
         *
         * @param context コンテキスト
         * @param groupPosition 編集位置
         * @param view ビュー
         * @param isAlbum アルバムジャンルか
         */
        public GenresSelectDialog(Context context, int groupPosition, EditText view, boolean isAlbum) {
            // mView is the EditText that receives the chosen genre.
            mContext = context;
            mGroupPosition = groupPosition;
            mView = view;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mIsAlbumGenre = isAlbum;
        }

        /**
         * ダイアログを表示
         */
        public void show() {
            // Built fresh on each show, so the list reflects the current mGenresList.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

            View customTitle = mInflater.inflate(R.layout.context_title, null);
            ViewFlipper flipper = (ViewFlipper)customTitle.findViewById(R.id.flipperTitle);
            MarqueeView dialogTitle = (MarqueeView) customTitle.findViewById(R.id.menu_title);
            // The title scrolls in a marquee driven by the activity's handler.
            Common.startMarquee(mContext, mActivity.getHandler(), dialogTitle, getString(R.string.MBAPID_EDITINFOGENRE_TITLE), flipper);
            builder.setCustomTitle(customTitle);

            View view = mInflater.inflate(R.layout.context_list, null);
            ListView list = (ListView) view.findViewById(R.id.list);
            // With no genres the list shows one no-genre entry; mGenresList is then empty, so OK
            // with that entry selected changes nothing.
            int size = mGenresList.size();
            ArrayList<String> folderGenreList = new ArrayList<String>();

            // Only the display list gets the placeholder; mGenresList keeps its size.
            if(size == 0) {
                String genre = getString(R.string.MBAPID_GENRES_LIST3);
                folderGenreList.add(genre);
            } else {
                for(int idx = 0; idx < size; idx++) {
                    String genre = mGenresList.get(idx).getGenre();
                    folderGenreList.add(genre);
                }
            }

            final GenreListAdapter adapter = new GenreListAdapter(mContext, folderGenreList);
            list.setAdapter(adapter);

            // Preselects the row matching the current genre: a track's stored genre, or the header
            // text for the album; -1 leaves nothing selected.
            String ediGenreStr = "";
            mPosition = -1;
            int audioSize = folderGenreList.size();
            for (int i = 0; i < audioSize; i++) {
                String arrayGenreStr = folderGenreList.get(i);

                // A track compares its stored genre; the album compares what the header shows,
                // which may be a placeholder label that matches no row.
                if (mGroupPosition != -1) {
                    ediGenreStr = mEditInfoArray.get(mGroupPosition).getGenre();
                } else {
                    ediGenreStr = mAlbumGenreEdit.getText().toString();
                }

                if (arrayGenreStr == null) {
                    arrayGenreStr = "";
                }
                if (ediGenreStr == null) {
                    ediGenreStr = "";
                }

                // Null genres on either side count as empty, so an empty current genre can match
                // an empty entry.
                if (ediGenreStr.equals(arrayGenreStr)) {
                    mPosition = i;
                    adapter.setPosition(mPosition);
                    break;
                }
            }

            // Taps only move the highlight; nothing is written until OK.
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mPosition = position;
                    adapter.setPosition(mPosition);
                    adapter.notifyDataSetChanged();
                }
            });

            builder.setView(view);

            builder.setPositiveButton(R.string.MBAPID_OPTDSEE_BTN2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The bounds check against mGenresList skips the placeholder row shown for an
                    // empty list, as well as no selection.
                    if (mPosition != -1 && mPosition < mGenresList.size()) {
                        EditMusicInfoItem genreInfoItem = mGenresList.get(mPosition);
                        String genre = genreInfoItem.getGenre();
                        String before = mView.getText().toString();
                        // For a track, a different genre turns the save button on; the album
                        // header instead waits for the bulk genre button.
                        if (!genre.equals(before) && !mIsAlbumGenre) {
                            setEnable(mSaveBtn, true);
                        }
                        mView.setText(genre);
                        // A track also gets the genre stored on its item, not only in the field.
                        if (mGroupPosition != -1) {
                            mEditInfoArray.get(mGroupPosition).setGenre(genre);
                        }
                    }
                }
            });

            builder.setNegativeButton(R.string.MBAPID_OPTDSEE_BTN1_1, null);

            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The dialog is capped at 80% of the screen height.
            int maxHeight = (int)(metrics.heightPixels * 0.8);
            int titleHeight = DIALOG_TITLE_HEIGHT + DIALOG_BUTTON_HEIGHT;
            float scale = getResources().getDisplayMetrics().density;
            // Estimated height in pixels. With 20 genres at density 2, (20*48 + 103)*2 + 0.5 gives
            // 2126, above the 1536 cap of a 1920-pixel screen, so the window height is set to
            // 1536.
            int dialogHeight = (int) ((folderGenreList.size() * DIALOG_LIST_ITEM_HEIGHT + titleHeight) * scale + 0.5f);
            // Only a list that would reach the cap is shortened; shorter ones keep their natural
            // height.
            if (maxHeight <= dialogHeight) {
                WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
                attr.height = maxHeight;
                dialog.getWindow().setAttributes(attr);
            }
        }
    }

    /**
     * DBから取得した編集情報の中からジャンルが同じものを取得する
     */
    private String getAlbumGenreString(boolean isInitial) {
        // Returns the genre shared by the tracks, the mixed-genres label when two differ, or the
        // no-genre label when none is set; isInitial chooses loaded or current genres.
        String ret = "";
        // An empty list returns the empty string rather than the no-genre label.
        if (mEditInfoArray != null) {
            int size = mEditInfoArray.size();
            String genre = "";
            for (int i = 0; i < size; i++) {
                EditMusicInfoItem item = mEditInfoArray.get(i);
                if (isInitial) {
                    genre = item.getInitialGenre();
                } else {
                    genre = item.getGenre();
                }
                // An empty result takes the next genre, so empty genres before the first named one
                // are skipped: ["", "Rock"] gives "Rock", while ["Rock", ""] gives the mixed
                // label.
                if (ret.isEmpty()) {
                    ret = genre;
                } else {
                    // The first difference settles the mixed label, so the loop stops.
                    if (!ret.equals(genre)) {
                       ret = getString(R.string.MBAPID_EDITINFO_BTN5);
                       break;
                    }
                }
            }
            // No named genre at all gives the no-genre label.
            if (ret.isEmpty()) {
               ret = getString(R.string.MBAPID_GENRES_LIST3);
            }
        }
        return ret;
    }

    /**
     * Enables or greys out the album artist or album genre bulk button as the matching header text
     * changes.
     */
    public class  AlbumAnyEditTextWatcher implements TextWatcher {
        private int mIdentifier = 0;

        public AlbumAnyEditTextWatcher(int identifier) {
            mIdentifier = identifier;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The artist button needs any non-empty text.
            if (mIdentifier == TEXT_CHANGE_IDENTIFIER_ALBUM_ARTIST) {
                if (mAlbumArtistBtn != null) {
                    if (s == null || s.toString().isEmpty()) {
                        mAlbumArtistBtn.setEnabled(false);
                        mAlbumArtistBtn.setTextColor(getResources().getColor(R.color.white_20));
                    } else {
                        mAlbumArtistBtn.setEnabled(true);
                        mAlbumArtistBtn.setTextColor(getResources().getColor(R.color.white));
                    }
                }
            } else if (mIdentifier == TEXT_CHANGE_IDENTIFIER_ALBUM_GENRE) {
                if (mAlbumGenreBtn != null) {
                    // The genre button also stays off for the mixed-genres and no-genre labels,
                    // which are not real genres to copy.
                    if (s == null || s.toString().isEmpty() || getString(R.string.MBAPID_EDITINFO_BTN5).equals(s.toString()) || getString(R.string.MBAPID_GENRES_LIST3).equals(s.toString())) {
                        mAlbumGenreBtn.setEnabled(false);
                        mAlbumGenreBtn.setTextColor(getResources().getColor(R.color.white_20));
                    } else {
                        mAlbumGenreBtn.setEnabled(true);
                        mAlbumGenreBtn.setTextColor(getResources().getColor(R.color.white));
                    }
                }
            }
        }
    }

    /**
     * Stores one track's checked flag, then lets setAlbumTrackCheck update the header box and the
     * save button.
     */
    public class AlbumTrackCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        private int mGroupPosition = -1;

        public AlbumTrackCheckedChangeListener(int groupPosition) {
            mGroupPosition = groupPosition;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // mGroupPosition must index into mEditInfoArray.
            mEditInfoArray.get(mGroupPosition).setChecked(isChecked);
            setAlbumTrackCheck(isChecked);
        }
    }

    /**
     * Writes a track field's text into the item at the stored index on every change, then
     * refreshes the header genre when the index is 6.
     */
    public class AlbumTrackEditTextWatcher implements TextWatcher {
        private int mGroupPosition = -1;
        private int mIndex = -1;

        public AlbumTrackEditTextWatcher(int groupPosition, int index) {
            mGroupPosition = groupPosition;
            mIndex = index;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // albumGenreCommonProcess acts only for index 6.
            mEditInfoArray.get(mGroupPosition).setValueOfIndex(mIndex, s.toString());
            albumGenreCommonProcess(mIndex);
        }
    }

    /**
     * Attached to the header editors: every text change records the editor's key and rechecks the
     * save button.
     */
    public class TextChangeWatcher implements TextWatcher {
        private int mGroupPosition = -1;
        private int mIndex = -1;

        /**
         * コンストラクタ
         * @param groupPosition
         * @param index
         */
        public TextChangeWatcher(int groupPosition, int index) {
            mGroupPosition = groupPosition;
            mIndex = index;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Adding the key alone is not enough; isSaveBtnEnabled still compares values, so
            // typing back the original text turns the button off again.
            addEditColumn(mGroupPosition, mIndex);
            setEnable(mSaveBtn, isSaveBtnEnabled());
        }
    }

    /**
     * Lists picture directories in the chooser dialog with white text, reusing row views through a
     * holder.
     */
    public class DirectoryPathAdapter extends ArrayAdapter<String> {
        private int mTextViewId;
        public DirectoryPathAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
            mTextViewId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reused rows take their holder from the tag set when the row was first inflated.
            Holder holder = new Holder();
            if (convertView == null) {
                convertView = mInflater.inflate(mTextViewId, parent, false);
                holder.text = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.text.setText(getItem(position));
            holder.text.setTextColor(getResources().getColor(R.color.white));
            return convertView;
        }

        private class Holder {
            TextView text;
        }
    }

    /**
     * Runs two MediaStore queries, one listing every directory that holds images and one listing
     * images of the chosen directory, then stays in a loop decoding thumbnails asked for through
     * pushLoadRequest until cancelled. stop() pairs with the started and stopped flags to wait for
     * that loop to end.
     */
    private class LoadImageTask extends AsyncTask<Void, Integer, Boolean> {

        private ArrayList<LocalImage> mImageList;
        private File mPictureDirectory;

        /**
         * Codes sent through publishProgress; added and loaded each refresh the grid.
         */
        private static final int PROGRESS_ADDED_ITEM = 0;
        private static final int PROGRESS_LIST_COMPLETED = 1;
        private static final int PROGRESS_LOADED_IMAGE = 2;

        /**
         * Requests beyond 10000 are dropped by offer; the 50 ms poll lets the loop check for
         * cancellation at least that often.
         */
        private static final int QUEUE_CAPACITY = 10000;
        private static final int QUEUE_POLL_WAIT = 50;

        /**
         * mStarted is set under the task's lock once doInBackground begins; mStopped is set on
         * every exit so that stop() can stop waiting.
         */
        private boolean mStopped = false;
        private boolean mStarted = false;
        /**
         * Filled by LoadImageTrigger with the visible cell positions and drained by
         * loadImagesInBackground.
         */
        private ArrayBlockingQueue<Integer> mRequestQueue = new ArrayBlockingQueue<Integer>(QUEUE_CAPACITY);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each scan starts with no grid pick remembered.
            mAlbumGridSelectedPosition = -1;
            mEditField.setVisibility(View.GONE);
            mSelectAlbum.setVisibility(View.VISIBLE);
            // Synchronized because the background query appends to it while the dialog adapter may
            // read it.
            mDirectoryPathList = Collections.synchronizedList(new ArrayList<String>());
            String path = CommonPreference.getInstance().getLocalPictureDirectory(mContext);
            // The directory comes from preferences; a missing one shows its path with an added
            // note, and onPostExecute then keeps the grid rather than the empty view.
            mPictureDirectory = new File(path);
            if(mPictureDirectory == null || !mPictureDirectory.exists()) {
                mLocalFilePath.setText(mPictureDirectory.getPath() + " " + getString(R.string.MBAPID_EDITINFOALBUMART_SUBTITLE1));
            } else {
                mLocalFilePath.setText(mPictureDirectory.getPath());
            }
            if(mDirectoryPathAdapter != null) {
                mDirectoryPathAdapter.clear();
                mDirectoryPathAdapter = null;
            }
            // A new dialog adapter over the new list, since the old adapter referred to the
            // previous scan's list.
            mDirectoryPathAdapter = new DirectoryPathAdapter(mContext, R.layout.list_text, mDirectoryPathList);
            mWebViewController.finishSearchImage();
            mAlbumLocalView.setVisibility(View.VISIBLE);
            mAlbumGridEmpty.setVisibility(View.GONE);
            mAlbumGridView.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.VISIBLE);

            // A new image list and adapter per run; the old adapter is cleared before being
            // replaced.
            mImageList = new ArrayList<LocalImage>();
            if(mImageAdapter != null) {
                mImageAdapter.clear();
                mImageAdapter = null;
            }
            // The background thread adds to mImageList, and the adapter sees it once
            // notifyChangeAdapter runs.
            mImageAdapter = new BitmapAdapter(mContext,mImageList);
            mAlbumGridView.setAdapter(mImageAdapter);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Shares a lock with stop(): either the cancel is seen here and the task ends without
            // starting, or the started flag is set and stop() waits for the loop.
            synchronized (this) {
                if (isCancelled()) {
                    mStopped = true;
                    return false;
                }
                mStarted = true;
            }
            // A null resolver skips both queries and leaves the image list empty.
            ContentResolver cr = mContext.getContentResolver();

            Cursor cursor = null;
            if (cr != null) {
                try {
                    // get all folders containing images
                    final String[] projection = new String[] {MediaStore.Images.Media.DATA};
                    // Every image on external storage, ordered by path, only to collect the
                    // directories that contain them.
                    final String filter = MediaStore.Images.Media.MIME_TYPE + " LIKE ?";
                    final String[] args = new String[] {"image/%"};
                    final String order = MediaStore.Images.Media.DATA;
                    // Each parent directory is added once, for example "/sdcard/DCIM/Camera" for
                    // "/sdcard/DCIM/Camera/a.jpg".
                    cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, filter, args, order);
                    if (cursor != null && cursor.moveToFirst()) {
                        while (true) {
                            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            // Cancellation closes the cursor and leaves the loop early.
                            if (isCancelled()) {
                                if (cursor != null) {
                                    Common.close(cursor);
                                    cursor = null;
                                }
                                break;
                            }

                            final String parent = getParentPath(path);
                            // contains keeps each directory once in the list.
                            if (mDirectoryPathList.size() == 0 || !mDirectoryPathList.contains(parent)) {
                                mDirectoryPathList.add(parent);
                            }

                            // moveToNext returning false ends the scan after the last row.
                            if (!cursor.moveToNext()) {
                                break;
                            }
                        }
                        // Refreshes the directory dialog on the UI thread once all directories are
                        // known.
                        notifyChangeAdapter(mDirectoryPathAdapter);
                    }
                    if (cursor != null) {
                        Common.close(cursor);
                        cursor = null;
                    }

                    // Throwing jumps past the second query to the cleanup; the list is then empty
                    // and the task ends with false.
                    if (isCancelled()) {
                        throw new Exception();
                    }

                    // The stored directory, read again here because the chooser may just have
                    // changed it.
                    String selectedDirPath = CommonPreference.getInstance().getLocalPictureDirectory(mContext);
                    // get all images of selected folder
                    final String[] projection2 = new String[] {
                            MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.DISPLAY_NAME,
                            MediaStore.Images.Media.MIME_TYPE,
                            MediaStore.Images.Media.SIZE
                    };
                    // LIKE with "dir/%" also matches files in subfolders; the parent check below
                    // keeps only files directly in the directory.
                    final String filter2 = MediaStore.Images.Media.MIME_TYPE + " LIKE ? "
                            + " AND " + MediaStore.Images.Media.DATA + " LIKE ?";
                    // Argument for the directory LIKE, for example "/sdcard/Pictures/%".
                    final String[] args2 = new String[] {"image/%", selectedDirPath + "/%"};
                    final String order2 = MediaStore.Images.Media.DISPLAY_NAME;
                    cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection2, filter2, args2, order2);
                    if (cursor != null && cursor.moveToFirst()) {
                        while (true) {
                            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            String parent = getParentPath(path);
                            // "/sdcard/Pictures/sub/x.jpg" matches the LIKE but has parent
                            // "/sdcard/Pictures/sub", so it is skipped.
                            if (parent.equals(selectedDirPath)) {
                                LocalImage image = new LocalImage();
                                image.setId(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
                                image.setPath(path);
                                image.setSize(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)));
                                image.setName(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));

                                if (isCancelled()) {
                                    if (cursor != null) {
                                        Common.close(cursor);
                                        cursor = null;
                                    }
                                    break;
                                }

                                // add to list
                                mImageList.add(image);
                                // Each added row refreshes the grid, so cells appear while the
                                // query runs, showing spinners until their thumbnails load.
                                publishProgress(PROGRESS_ADDED_ITEM);
                            }
                            if (!cursor.moveToNext()) {
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // nop
                } finally {
                    if (cursor != null) {
                        Common.close(cursor);
                    }
                }

                // No images means there is nothing to decode: the task ends with false, and
                // onPostExecute shows the empty view if the directory exists.
                if (mImageList.size() == 0) {
                    mStopped = true;
                    return false;
                }
                // Refreshes the directory list once more before switching to thumbnail loading.
                notifyChangeAdapter(mDirectoryPathAdapter);

                // notify list completed
                publishProgress(PROGRESS_LIST_COMPLETED);
                // load all images of selected folder on background
                loadImagesInBackground();
            }
            mStopped = true;
            return true;
        }

        /**
         * Takes positions from the request queue one at a time, decoding a thumbnail into the
         * cache when the cache has none, and announces each one so the grid redraws. Cancelling
         * ends the loop and clears the list and cache attachments.
         */
        private void loadImagesInBackground() {
            // Only cancellation ends this loop; stop() relies on that.
            while (!isCancelled()) {
                // is there image that should be loaded?
                Integer index = null;
                try {
                    // An interrupt just leaves index null and goes round again.
                    index = mRequestQueue.poll(QUEUE_POLL_WAIT, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    // do nothing
                }

                if (index != null) {
                    // load image
                    final LocalImage image = mImageList.get(index);
                    // Cached under "id_size", so a cell reuses a thumbnail already decoded for the
                    // same file.
                    final String cacheKey = image.getCacheKey();
                    Bitmap bmp = null;
                    // A cached item whose bitmap is gone is decoded again.
                    BitmapCache.Item cacheItem = mThumbCache.getBitmap(cacheKey);
                    if (cacheItem != null) {
                        bmp = cacheItem.getBitmap();
                    }
                    if (bmp == null) {
                        final String filePath = image.getPath();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        BitmapUtil.getBitmapInfo(filePath, options);
                        // Width and height read from the bounds pass feed the resolution text
                        // shown under the thumbnail.
                        image.setWidth(options.outWidth);
                        image.setHeight(options.outHeight);
                        final int reqSize = 100;
                        try {
                            // Decoded at 100 pixels, enough for a grid cell; OutOfMemoryError and
                            // other errors leave the image undrawn.
                            bmp = BitmapUtil.getImageFile(mContext, filePath, reqSize, options);
                            if (bmp != null) {
                                // put bitmap to cache
                                mThumbCache.putBitmap(cacheKey, bmp, image);
                            } else {
                                BitmapFactory.decodeResource(getResources(), ImgID.FTR_PLAYER_COVERART);
                            }
                        } catch (OutOfMemoryError oom) {
                            // nop
                        } catch (Exception e) {
                            // nop
                        }
                    }

                    // No refresh is posted once the task is cancelled.
                    if (!isCancelled()) {
                        publishProgress(PROGRESS_LOADED_IMAGE);
                    }
                }
            }
            // clean up
            synchronized (mImageAdapter) {
                // The adapter is the monitor that getView takes, so clearing the list and
                // detaching bitmaps cannot happen in the middle of a cell bind.
                mImageList.clear();
                mThumbCache.detachAllBitmaps();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Adding rows and finishing a thumbnail both redraw the grid; the list-completed
            // signal needs no UI work.
            switch (values[0]) {
                case PROGRESS_ADDED_ITEM:
                    notifyChangeAdapter(mImageAdapter);
                    break;
                case PROGRESS_LIST_COMPLETED:
                    break;
                case PROGRESS_LOADED_IMAGE:
                    notifyChangeAdapter(mImageAdapter);
                    break;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Shows the empty view only when the scan found nothing in an existing directory; a
            // missing directory keeps the grid, with the path text already noting the problem.
            if (!result && mPictureDirectory.exists()) {
                mAlbumGridEmpty.setVisibility(View.VISIBLE);
                mAlbumGridView.setVisibility(View.GONE);
            } else {
                mAlbumGridEmpty.setVisibility(View.GONE);
                mAlbumGridView.setVisibility(View.VISIBLE);
            }

            // Not called for a cancelled task, so a stopped scan leaves its views untouched.
            if (mProgress.getVisibility() == View.VISIBLE) {
                mProgress.setVisibility(View.GONE);
            }
            // Final refresh of both adapters after the last rows were added.
            mImageAdapter.notifyDataSetChanged();
            mDirectoryPathAdapter.notifyDataSetChanged();
        }

        /**
         * Text before the last separator: "/a/b/c.jpg" gives "/a/b", and a path with no separator
         * gives ".".
         */
        private String getParentPath(String path) {
            int lastSep = path.lastIndexOf(File.separatorChar);
            return (lastSep == -1) ? "." : path.substring(0, lastSep);
        }

        /**
         * Refreshes the adapter on the UI thread through mHandler and hides the spinner once the
         * first results arrive; a null adapter posts nothing.
         */
        private void notifyChangeAdapter(final ArrayAdapter<?> adapter) {
            if (adapter != null) {
                // notifyDataSetChanged must run on the UI thread, so background callers post it.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        if (mProgress.getVisibility() == View.VISIBLE) {
                            mProgress.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }

        /**
         * The range is inclusive: first item 6 with 12 visible queues 6 to 17.
         */
        public void pushLoadRequest(int indexFrom, int indexTo) {
            for (int i = indexFrom; i <= indexTo; i++) {
                // 10000 個以上は無視する
                mRequestQueue.offer(i);
            }
        }

        /**
         * Drops pending requests, so scrolling replaces the queued range instead of adding to it.
         */
        public void clearAllLoadRequests() {
            // 未処理の requestをclearする
            mRequestQueue.clear();
        }

        /**
         * Clears pending requests and asks for cancellation, then, if doInBackground has started,
         * blocks the calling thread until the background loop sets mStopped. Every exit path of
         * doInBackground sets that flag.
         * Calling this from the UI thread therefore waits for the current poll of up to 50 ms, or
         * for the current image decode, to finish.
         */
        public void stop() {
            // Clearing first lets the loop reach its next poll without decoding queued images.
            clearAllLoadRequests();
            // キャンセル
            boolean started;
            synchronized (this) {
                // Cancel and the read of mStarted share doInBackground's lock, so the two sides
                // agree on whether the loop started.
                cancel(false);
                started = mStarted;
            }

            // Polls every 1 ms rather than joining, because an AsyncTask gives no handle to wait
            // on. The loop ends once doInBackground has returned, or is skipped if it never started.
            while (started && !mStopped) {
                // 停止するまで 1ms ずつ待つ
                SystemClock.sleep(1);
            }
        }
    }

    /**
     * One image row from MediaStore: path, display name, size text, dimensions from decoding, and
     * row id.
     */
    public class LocalImage {
        private String mPath;
        private String mName;
        private String mSize;
        private int mWidth;
        private int mHeight;
        private long mId;

        public String getPath() {
            return mPath;
        }

        public void setPath(String path) {
            mPath = path;
        }

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            mName = name;
        }

        public void setWidth(int w) {
            mWidth = w;
        }

        public void setHeight(int h) {
            mHeight = h;
        }

        /**
         * For example "640x480"; "0x0" until the loader has read the bounds.
         */
        public String getResolution() {
            return String.valueOf(mWidth) + "x" + String.valueOf(mHeight);
        }

        public void setSize(String size) {
            mSize = size;
        }

        public String getSize() {
            return mSize;
        }

        public long getId() {
            return mId;
        }

        public void setId(long id) {
            mId = id;
        }

        /**
         * Id joined with size, for example "15_20480", so a file that keeps its id but changes
         * size gets a new cache entry.
         */
        public final String getCacheKey() {
            return String.valueOf(getId()) + "_" + getSize();
        }
    }

    /**
     * Grid adapter drawing cached thumbnails. Each cell's holder is the cache callback for the
     * item it shows, so an eviction blanks that cell.
     */
    private class BitmapAdapter extends ArrayAdapter<LocalImage> {
        /**
         * Holds one cell's views and the image it shows, so onEvicted can tell whether an evicted
         * key belongs to this cell.
         */
        public class ViewHolder implements BitmapCache.Callback {
            private TextView name;
            private TextView resolution;
            private ImageView image;
            private ProgressBar progress;
            private LocalImage using;
            @Override
            public void onEvicted(BitmapCache.Item item) {
                // Only the cell still showing the evicted key is cleared; cells already rebound to
                // another image keep theirs.
                if ((using != null) && using.getCacheKey().equals(item.getKey())) {
                    using = null;
                    setImage(this, null);
                }
            }
        }
        /**
         * Every cell uses the same item layout.
         */
        private static final int resourceId = R.layout.item_albumart;
        public BitmapAdapter(Context context, List<LocalImage> objects) {
            super(context, resourceId, objects);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Synchronized on the adapter, the same monitor the loader's cleanup takes, so binding
            // and clearing do not interleave.
            ViewHolder holder = null;
            // New cells inflate the layout and store the holder in the tag; reused cells read it
            // back.
            synchronized(this) {
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = mInflater.inflate(resourceId, parent, false);
                    holder.name = (TextView) convertView.findViewById(R.id.name);
                    holder.resolution = (TextView) convertView.findViewById(R.id.resolution);
                    holder.image = (ImageView) convertView.findViewById(R.id.image);
                    holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);                    
                    holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
                    holder.using = null;
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // A position at or past the current count shows the spinner and drops the image
                // reference.
                if (position >= getCount()) {
                    holder.using = null; // remove reference to evicted bitmap from LRU cache
                    setImage(holder, null);
                } else {
                    final LocalImage image = getItem(position);
                    final String cacheKey = image.getCacheKey();
                    BitmapCache.Item cacheItem = null;
                    // A cell rebound to the key it already shows just reads the cache; a different
                    // key attaches this holder as that item's callback.
                    if ((holder.using != null) && cacheKey.equals(holder.using.getCacheKey())) {
                        cacheItem = mThumbCache.getBitmap(cacheKey);
                    } else {
                        // The holder is handed to the cache here, tying this cell to the item for
                        // eviction callbacks.
                        cacheItem = mThumbCache.attachBitmap(cacheKey, holder);
                    }
                    // No cached thumbnail yet: the cell shows a spinner until the loader publishes
                    // and the grid redraws.
                    if (cacheItem == null) {
                        holder.using = null; // remove reference to evicted bitmap from LRU cache
                        setImage(holder, null);
                    } else {
                        // Name and resolution come from the cache item's user data, so they match
                        // the bitmap shown.
                        holder.using = (LocalImage) cacheItem.getUserData();
                        holder.name.setText(holder.using.getName());
                        holder.resolution.setText(holder.using.getResolution());
                        setImage(holder, cacheItem.getBitmap());
                    }
                }
                return convertView;
            }
        }
        /**
         * A null bitmap puts the cell into its loading state: spinner shown, resolution hidden,
         * image cleared.
         */
        private void setImage(ViewHolder holder, Bitmap bmp) {
            if (bmp != null) {
                holder.progress.setVisibility(View.GONE);
                holder.resolution.setVisibility(View.VISIBLE);
                holder.image.setImageBitmap(bmp);
            } else {
                holder.progress.setVisibility(View.VISIBLE);
                holder.resolution.setVisibility(View.GONE);
                holder.image.setImageBitmap(null);
            }
        }
    }

    /**
     * On each scroll that changes the visible range while the loader runs, replaces the queued
     * requests with the cells now on screen, so cells scrolled past are not decoded.
     */
    private class LoadImageTrigger implements AbsListView.OnScrollListener {
        private int mLastFirstVisibleItem;
        private int mLastVisibleItemCount;
        public LoadImageTrigger() {
            initialize();
        }
        /**
         * -1 matches no real range, so the next callback with visible cells always queues.
         */
        public void initialize() {
            mLastFirstVisibleItem = -1;
            mLastVisibleItemCount = -1;
        }
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // nop
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Needs visible cells, a changed range and a running loader; a finished loader has
            // left its loop and would take no requests.
            if ((visibleItemCount > 0) && (firstVisibleItem != mLastFirstVisibleItem || visibleItemCount != mLastVisibleItemCount)
                    && (mLoadImageTask != null && mLoadImageTask.getStatus() == AsyncTask.Status.RUNNING)) {
                // Clearing first drops requests for cells no longer on screen.
                mLoadImageTask.clearAllLoadRequests();
                mLoadImageTask.pushLoadRequest(firstVisibleItem, firstVisibleItem + visibleItemCount - 1);
                mLastFirstVisibleItem = firstVisibleItem;
                mLastVisibleItemCount = visibleItemCount;
            }
        }
    }

    /**
     * Wraps the search WebView and its back navigation. Above API 19 it keeps its own stack of
     * visited URLs; otherwise it uses the WebView's own history, with about:blank as the floor.
     */
    private class WebViewController {
        private abstract class Impl {
            public abstract boolean canGoBack();
            public abstract void goBack();
            public abstract void startSearchImage(String album, String albumArtist);
            public abstract void finishSearchImage();
            public abstract void updateVisitedHistory(String url);
        }
        /**
         * Uses the WebView's back list and loads about:blank before each search, so going back
         * stops at the search page.
         */
        private class OldImpl extends Impl {
            @Override
            public boolean canGoBack() {
                // Back is allowed only when there is an entry behind the current one and it is not
                // about:blank.
                final WebBackForwardList histories = mWebView.copyBackForwardList();
                final int currentIndex = histories.getCurrentIndex();
                // Index 0 is the blank page loaded by startSearchImage, so the first search page
                // cannot go back.
                return ((currentIndex > 0) && (!histories.getItemAtIndex(currentIndex - 1).getUrl().equals(ABOUT_BLANK)));
            }
            @Override
            public void goBack() {
                mWebView.goBack();
            }
            @Override
            public void startSearchImage(String album, String albumArtist) {
                // Clearing history and loading about:blank first puts the blank page under the
                // search results.
                mWebView.clearHistory();
                mWebView.loadUrl(ABOUT_BLANK);
                mWebView.loadUrl(Common.getImageSearchUrl(album, albumArtist));
                mWebView.setVisibility(View.VISIBLE);
            }
            @Override
            public void finishSearchImage() {
                mWebView.clearHistory();
                mWebView.loadUrl(ABOUT_BLANK);
                mWebView.setVisibility(View.GONE);
            }
            @Override
            public void updateVisitedHistory(String url) {
                // nop
            }
        };
        /**
         * Keeps its own URL stack filled from doUpdateVisitedHistory; goBack pops it and loads the
         * new top.
         */
        private class NewImpl extends Impl {
            /**
             * URLs are no longer pushed once the stack holds 100.
             */
            private static final int MAX_HISTORY_COUNT = 100;
            private Stack<String> mHistories = new Stack<String>();
            /**
             * Set before a load this class starts itself, so the visit it reports is not pushed.
             * With [search, page1], goBack pops page1 and loads search, and skipping that report
             * leaves [search].
             */
            private boolean mIgnoreNextUrl = false;
            @Override
            public boolean canGoBack() {
                // The top entry is the current page, so going back needs at least two.
                return (mHistories.size() > 1);
            }
            @Override
            public void goBack() {
                if (canGoBack()) {
                    // Pops the current page and loads the one below, which becomes current.
                    mHistories.pop();
                    mIgnoreNextUrl = true;
                    mWebView.clearHistory();
                    mWebView.loadUrl(mHistories.peek());
                }
            }
            @Override
            public void startSearchImage(String album, String albumArtist) {
                // The history is cleared so that the WebView's own back list does not take part.
                mWebView.clearHistory();
                mWebView.loadUrl(Common.getImageSearchUrl(album, albumArtist));
                mWebView.setVisibility(View.VISIBLE);
                // Clearing after starting the load is fine: the search page is reported later,
                // when it commits, and becomes the stack's first entry.
                mHistories.clear();
            }
            @Override
            public void finishSearchImage() {
                // The blank page's report is skipped so that it does not land in the fresh stack.
                mIgnoreNextUrl = true;
                mWebView.clearHistory();
                mWebView.loadUrl(ABOUT_BLANK);
                mWebView.setVisibility(View.GONE);
                mHistories.clear();
            }
            @Override
            public void updateVisitedHistory(String url) {
                // Each report is either the one skipped visit or pushed while under the limit.
                if (mIgnoreNextUrl) {
                    mIgnoreNextUrl = false;
                } else if (mHistories.size() < MAX_HISTORY_COUNT) {
                    mHistories.push(url);
                }
            }
        }
        /**
         * Chosen once in the constructor by API level.
         */
        private Impl mImpl;
        private WebView mWebView;
        /**
         * True between startSearchImage and finishSearchImage; the picker's back button reads it.
         */
        private boolean mIsSearching;
        private static final String ABOUT_BLANK = "about:blank";
        public WebViewController(WebView target) {
            // API levels above 19 use the stack-based version.
            if (Build.VERSION.SDK_INT > 19) {
                mImpl = new NewImpl();
            } else {
                mImpl = new OldImpl();
            }
            mIsSearching = false;
            mWebView = target;
            // JavaScript is turned on so the search pages can run their scripts.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false keeps every link inside this WebView instead of handing it
                    // to another app.
                    return false;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // The shared progress view shows during page loads and hides when they finish
                    // or fail.
                    mProgress.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    DevLog.i("PageFinished"+ "  url = " + url);
                    mProgress.setVisibility(View.GONE);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    DevLog.e("Page Recieved errCode = " + errorCode + " description = " + description + " url = " + failingUrl );
                    mProgress.setVisibility(View.GONE);
                }

                @Override
                public void doUpdateVisitedHistory(WebView view, final String url, final boolean isReload) {
                    super.doUpdateVisitedHistory(view, url, isReload);
                    // Every committed navigation reaches the chosen version.
                    mImpl.updateVisitedHistory(url);
                }
            });
        }
        /**
         * Delegates back navigation to whichever version was chosen in the constructor.
         */
        public boolean canGoBack() {
            return mImpl.canGoBack();
        }
        public void goBack() {
            mImpl.goBack();
        }
        public void startSearchImage(String album, String albumArtist) {
            mIsSearching = true;
            mImpl.startSearchImage(album, albumArtist);
        }
        public void finishSearchImage() {
            mIsSearching = false;
            mImpl.finishSearchImage();
        }
        public boolean isSearchingImage() {
            return mIsSearching;
        }
    }

    /**
     * 未保存のチェック
     * @return
     */
    private boolean isChanged() {
        // Unsaved edits exist when the save button is on, or when mIsChanged was set, which also
        // covers edits while every track is unchecked and the button stays off.
        return (mSaveBtn.isEnabled() || mIsChanged);
    }

    /**
     * 保存する前に保存実施後の状態を確認する
     *
     * @return 設定が必要か
     */
    public boolean isSaveBtnEnabled() {
        // Returns whether any recorded edit differs from its initial value, or an image is
        // waiting; the result also becomes mIsChanged.
        boolean ret = true;

        // A chosen image counts as a change by itself.
        if (mBitmap != null) {
            return ret;
        }
        ret = false;
        // 変更のあったリストのみをなめる
        int size = mEditColumnList.size();
        // Scans only the recorded keys and stops at the first field that differs; an edited field
        // whose text was put back counts as unchanged.
        for (int i = 0; i < size; i++) {
            String str = mEditColumnList.get(i);
            // "-100:-1" splits into "-100" and "-1"; the leading minus is not the separator.
            String[] values = str.split(BINDER);

            if (values == null || values.length != 2) {
                continue;
            }

            int groupPosition = -1;
            int index = -1;
            try {
                groupPosition = Integer.valueOf(values[0]);
                index = Integer.valueOf(values[1]);
            } catch (NumberFormatException e) {
                // do nothing
            }

            // A key where both parts parsed to -1 is skipped.
            if (groupPosition == -1 && index == -1) {
                continue;
            }

            // Header fields compare the current text against the stored initial value.
            if (groupPosition == ALBUM_POSITION) {
                ret = isDiff(mAlbumEdit.getText().toString(), mInitialAlbum);
            } else if (groupPosition == ALBUM_YOMI_POSITION) {
                ret = isDiff(mAlbumYomiEdit.getText().toString(), mInitialAlbumYomi);
            } else if (groupPosition == ALBUM_ARTIST_POSITION) {
                ret = isDiff(mAlbumArtistEdit.getText().toString(), mInitialAlbumArtist);
            } else if (groupPosition == ALBUM_YEAR_POSITION) {
                ret = isDiff(mAlbumYearEdit.getText().toString(), mInitialAlbumYear);
            } else {
                if (mEditInfoArray != null) {
                    String initialString = mEditInfoArray.get(groupPosition).getInitialValueOfIndex(index);
                    String editString = mEditInfoArray.get(groupPosition).getValueOfIndex(index);
                    // Track fields compare the item's initial value against its current value at
                    // that index.
                    ret = isDiff(initialString, editString);
                }
            }

            if (ret) {
                break;
            }
        }
        // Kept so that isChanged still reports edits when setEnable leaves the button off.
        mIsChanged = ret;
        return ret;
    }

    /**
     * Only the first argument turns null into empty: isDiff(null, "") is false, while isDiff("",
     * null) is true.
     */
    private boolean isDiff(String str1, String str2) {
        boolean isDiff = false;
        if (str1 == null) {
            str1 = "";
        }
        if (!str1.equals(str2)) {
            isDiff = true;
        }
        return isDiff;
    }

    private void addEditColumn(int groupPosition, int idx) {
        // Key is position, separator and index, for example "5:2"; an existing key is not added
        // again.
        String key = String.valueOf(groupPosition) + BINDER + String.valueOf(idx);
        if (!mEditColumnList.contains(key)) {
            mEditColumnList.add(key);
        }
    }

    public boolean isEnableNumberPicker() {
        // ナンバーピッカーを有効にするか
        return false;
    }

    /**
     * 編集ダイアログを開く
     */
    private void showEditDialog(String tag, String str, final int groupPosition, final int idx) {

        // Indexes 4, 5 and 7 and the album year use a numeric, single-line keyboard; everything
        // else takes free text over several lines.
        int type = InputType.TYPE_CLASS_TEXT;
        boolean isSingleLine = false;
        if (idx == 4 || idx == 5 ||
                idx == 7 || groupPosition == ALBUM_YEAR_POSITION) {
            type = InputType.TYPE_CLASS_NUMBER;
            isSingleLine = true;
        }
        // The builder supplies the EditText, prefilled with the current value and titled with the
        // tag.
        EditDialogBuilder builder = new EditDialogBuilder(mContext, str, tag, type, isSingleLine, mActivity.getHandler());
        final EditText edit = builder.getEditText();

        if (!isEnableNumberPicker()) {
            // Length limits: index 4 up to 3 digits, index 5 and the year up to 4, index 7 up to
            // 2.
            if (idx == 4) {
                Common.setMaxLength(edit, 3);
            } else if (idx == 5 || groupPosition == ALBUM_YEAR_POSITION) {
                Common.setMaxLength(edit, 4);
            } else if (idx == 7) {
                Common.setMaxLength(edit, 2);

                // 0と入力されたら消す
                edit.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // A lone "0" in an index 7 field is cleared, so typing 0 first leaves it
                        // empty while "10" stays.
                        String itemStr = s.toString();
                        if ("0".equals(itemStr)) {
                            edit.setText("");
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        } else {
            mPicker = null;
            if (idx == 4) {
                mPicker = new NumberPicker(mContext);
                mPicker.setMinValue(0);
                mPicker.setMaxValue(999);
            } else if (idx == 5 || groupPosition == ALBUM_YEAR_POSITION) {
                mPicker = new NumberPicker(mContext);
                mPicker.setMinValue(1900);
                mPicker.setMaxValue(2100);
            } else if (idx == 7) {
                mPicker = new NumberPicker(mContext);
                mPicker.setMinValue(1);
                mPicker.setMaxValue(99);
            }
            if (mPicker != null) {
                mPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        mNewValue = newVal;
                    }
                });
                mPicker.setWrapSelectorWheel(false);
                mPicker.setValue(Integer.valueOf(str));
                builder.setView(mPicker);
            }
        }

        // OK applies the entered value through updateEditValue; cancel closes the dialog without
        // changes.
        builder.setPositiveButton(getString(R.string.MBAPID_RENAMEPLAYLIST_BTN2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isEnableNumberPicker() &&
                        (idx == 4 ||
                        idx == 5 ||
                        groupPosition == ALBUM_YEAR_POSITION ||
                        idx == 7)) {
                    mPicker.clearFocus();
                    updateEditValue(groupPosition, String.valueOf(mNewValue), idx);
                } else {
                    // Reads the text when OK is pressed, not when the dialog was built.
                    updateEditValue(groupPosition, edit, idx);
                }
            }
        });

        builder.setNegativeButton(getString(R.string.MBAPID_RENAMEPLAYLIST_BTN1), null);
        Dialog dialog = builder.create();
        // Raises the keyboard when the dialog opens.
        if (mPicker == null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 更新ボタン押下前に入力されたものを編集する
     *
     * @param edit 入力したエディタ
     * @param idx インデックス
     */
    private void updateEditValue(int groupPosition, EditText edit, int idx) {
        // The EditText form reads the text and passes it on.
        String value = edit.getText().toString();
        updateEditValue(groupPosition, value, idx);
    }

    /**
     * Album-level positions go through setAlbumInfo, whose setText fires the editor's watchers to
     * record the key; a track field changes only when the value differs, and then records its own
     * key.
     */
    private void updateEditValue(int groupPosition, String value, int idx) {
        boolean isDiff = false;
        // The numbers 8 to 11 are the album item indexes that setAlbumInfo writes in folder mode;
        // the genre passes -1, which skips that write.
        if (groupPosition == ALBUM_POSITION) {
            isDiff = setAlbumInfo(mAlbumEdit, 8, value);
        } else if (groupPosition == ALBUM_YOMI_POSITION) {
            isDiff = setAlbumInfo(mAlbumYomiEdit, 9, value);
        } else if (groupPosition == ALBUM_ARTIST_POSITION) {
            isDiff = setAlbumInfo(mAlbumArtistEdit, 10, value);
        } else if (groupPosition == ALBUM_YEAR_POSITION) {
            isDiff = setAlbumInfo(mAlbumYearEdit, 11, value);
        } else if (groupPosition == ALBUM_GENRE_POSITION) {
            isDiff = setAlbumInfo(mAlbumGenreEdit, -1, value);
        } else {
            // An unchanged value leaves the track and the list untouched.
            isDiff = isDiff(mEditInfoArray.get(groupPosition).getValueOfIndex(idx), value);
            if (isDiff) {
                mEditInfoArray.get(groupPosition).setValueOfIndex(idx, value);
                albumGenreCommonProcess(idx);
                addEditColumn(groupPosition, idx);
                setEnable(mSaveBtn, isSaveBtnEnabled());
            }
        }
        // The list redraws only when something changed.
        if (isDiff) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * アルバム関連の情報をセットする
     *
     * @param edit アルバム情報編集エディタ
     * @param index 対象のインデックス(アルバムジャンルの場合は -1)
     * @param value 編集入力値
     * @return 書き換えをしたか
     */
    private boolean setAlbumInfo(EditText edit, int index, String value) {
        // Sets the editor only when the text differs, so watchers fire only for real changes. In
        // folder mode the value is also stored on the current album item, to reappear when the
        // pager comes back.
        boolean isDiff = isDiff(edit.getText().toString(), value);
        if (isDiff) {
            edit.setText(value);
            // Index -1, the album genre, has no album item index to write.
            if (mFromFolder && index != -1) {
                mEditAlbumInfoArray.get(mAlbumPosition).setValueOfIndex(index, value);
            }
        }
        return isDiff;
    }

    private void albumGenreCommonProcess(int idx) {
        // Only the genre index recomputes the header genre; the bulk genre button blocks this
        // while it runs.
        if (idx == 6) {
            // アルバムジャンル
            String albumGenre = getAlbumGenreString(false);
            // Setting the text only when it differs keeps the genre watcher from firing
            // needlessly.
            if (!albumGenre.equals(mAlbumGenreEdit.getText().toString()) && !mIsAlbumGenreChanging) {
                mAlbumGenreEdit.setText(albumGenre);
            }
        }
    }

    /**
     * Turning the save button on also sets mIsChanged, but the button only turns on when some
     * track is checked; turning it off always goes through.
     */
    private void setEnable(View view, boolean enable) {
        if (view == mSaveBtn && enable) {
            mIsChanged = true;
            if (!isSaveTargetExist()) {
                return;
            }
        }
        // Common.setEnable does the actual enabling and look of the view.
        Common.setEnable(mContext, view, enable);
    }

    /**
     * 保存ボタンをタップする前に保存対象が存在するかを確認する
     *
     * @return 結果
     */
    private boolean isSaveTargetExist() {
        // True as soon as one track is checked; an empty list gives false.
        boolean isSaveTargetExist = false;
        int groupSize = mEditInfoArray.size();
        for(int idx = 0; idx < groupSize; idx++) {
            EditMusicInfoItem item = mEditInfoArray.get(idx);
            if (item.isChecked()) {
                isSaveTargetExist = true;
                break;
            }
        }
        return isSaveTargetExist;
    }

    private void setAlbumTrackCheck(boolean isChecked) {
        // Updates the header box after a bulk or single-track toggle, with mIsSavedTrackChanging
        // raised around its own setChecked calls so that the box's listener ignores them.
        boolean result = true;
        if (isChecked) {
            // Pending edits turn the save button back on once a track is checked again.
            if (mIsChanged) {
                setEnable(mSaveBtn, true);
            }
            // All checked shows the plain box; some checked shows the mixed box.
            if (isAllChecked()) {
                mAlbumTrackCheck.setButtonDrawable(R.drawable.check_box);
            } else {
                mAlbumTrackCheck.setButtonDrawable(R.drawable.check_box_mix);
            }
            mIsSavedTrackChanging = true;
            mAlbumTrackCheck.setChecked(true);
            mIsSavedTrackChanging = false;
        } else {
            // After an uncheck, if others are still checked, the box stays checked with the mixed
            // drawable. Unchecking 1 of 3 tracks gives that; unchecking the last one turns save
            // off and clears the box.
            if (isSaveTargetExist()) {
                mAlbumTrackCheck.setButtonDrawable(R.drawable.check_box_mix);
                result = true;
            } else {
                result = false;
                // No checked track means nothing to save, so the button is turned off.
                setEnable(mSaveBtn, false);
                mAlbumTrackCheck.setButtonDrawable(R.drawable.check_box);
            }
            mIsSavedTrackChanging = true;
            mAlbumTrackCheck.setChecked(result);
            mIsSavedTrackChanging = false;
        }
    }

    private int getSaveTrackCount() {
        // Counted only on the save path, for the 99-track limit and the partial-save check.
        int checkedCount = 0;
        int groupSize = mEditInfoArray.size();
        for(int idx = 0; idx < groupSize; idx++) {
            EditMusicInfoItem item = mEditInfoArray.get(idx);
            if (item.isChecked()) {
                checkedCount++;
            }
        }
        return checkedCount;
    }

    private boolean isAllChecked(){
        // An empty list counts as all checked.
        boolean isAllCheckd = true;

        int groupSize = mEditInfoArray.size();
        for(int idx = 0; idx < groupSize; idx++) {
            EditMusicInfoItem item = mEditInfoArray.get(idx);
            if (!item.isChecked()) {
                isAllCheckd = false;
            }
        }
        return isAllCheckd;
    }

    /**
     * すべて開くを通った時の開くかどうかのフラグ
     *
     * @return 開くか開かないか
     */
    public boolean isForceOpen() {
        // Outside folder mode nothing is force-opened.
        boolean value = false;
        if (mFromFolder) {
            value = mForceOpenArray.get(mAlbumPosition);
        }
        return value;
    }

    public void setAlbumArt(ImageView imageView) {
        mAlbumArt = imageView;
    }

    public void setIsDefaultAlbumArt(boolean isDefaultAlbumArt) {
        mIsDefaultAlbumArt = isDefaultAlbumArt;
    }

    private void finish() {
        // Clears the pending-edit state after a successful save, then reloads in folder mode or
        // leaves the editor.
        setEnable(mSaveBtn, false);
        mIsChanged = false;
        // フォルダモードは保存完了後も画面が終了しないので情報をリセットする
        if (mFromFolder) {
            // Folder mode stays on screen and reloads so the saved values become the new baseline.
            initOfFolder();
        } else {
            // mIsChanged has just been cleared, so isChanged depends only on the save button state
            // when onBackPressed checks it.
            onBackPressed();
        }
    }

    /**
     * 戻るを押した時の処理
     * @return 処理をしたか
     */
    @Override
    public boolean onBackPressed() {
        // Returns true whenever a discard prompt is shown, so the back press counts as handled.
        boolean ret = true;
        // With unsaved edits, leaving needs confirmation; the positive button removes the editor
        // and the negative one does nothing.
        if (isChanged()) {
            Common.showConfirmDialog(mContext, R.string.MBAPID_DISCARDCONF_MSG, R.string.MBAPID_DISCARDCONF_BTN2, new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeFragment();
                    // Qualified super call, since a plain super inside the listener would mean the
                    // listener's own parent class.
                    EditMusicInfoFragment.super.onBackPressed();
                }
            }, R.string.MBAPID_DISCARDCONF_BTN1, new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

        } else {
            // Without edits the editor is removed at once.
            removeFragment();
            ret = super.onBackPressed();
        }
        return ret;
    }

    /**
     * Shows a saving message and sends, in order, the info update, the art upload and the local
     * database refresh, each step only if the previous one returned 0. It then finishes or reports
     * the error.
     */
    private class SaveTask extends WaitTask {
        private String mPostStr = "";
        private int mUpdateDbResult = -1;

        public SaveTask(String postStr) {
            // The waiting text is the saving message.
            super(mContext, getFragmentManager(), R.string.MBAPID_SAVING_MSG, 0);
            mPostStr = postStr;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stops image loading during the save, with a restart requested if one was running.
            cancelLoadImageTask(true);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // タスク実行中のフラグ
            Common.setThreadState(false);
            // 送信する情報がある場合
            if (mPostStr != null) {
                // A null message means only an image is waiting, so the info step counts as
                // success.
                mEditResult = CommonControl.setEditMusicInfo(mContext, mPostStr);
            } else {
                mEditResult = 0;
            }

            // アルバムアートが変更されている場合にファイル更新をする
            if (mEditResult == 0) {
                // The image upload runs only after the info update succeeded, and its result
                // replaces mEditResult.
                mEditResult = saveAlbumArt();
            }

            int updateDbResult = -1;
            // 両方正常であれば、ローカルデータベースを更新し、ローカルDB更新フラグをtrueに
            if (mEditResult == 0) {
                // Same DAO lock as GenreInfoTask, so the two database updates do not overlap.
                synchronized (CommonDao.mSyncObj) {
                    updateDbResult = CommonControl.updateLocalDatabase(mContext, mActivity.getHandler());
                    if (updateDbResult == 0) {
                        // Marks the search screen's local database as changed only when the
                        // refresh returned 0.
                        Common.getInstance().setUpdateLocalDB(); // 曲検索画面のローカルDB更新フラグ
                    }
                }
            }
            // キャンセルされた時のために
            mUpdateDbResult = updateDbResult;
            return updateDbResult;
        }

        @Override
        protected void onPostExecute(Integer updateDbResult) {
            super.onPostExecute(updateDbResult);
            Common.setThreadState(true);
            // Success closes or reloads the editor; a failure shows the error and restarts any
            // image load that was stopped.
            if (mEditResult == 0) {
                finish(); // ファイル変更成功
            } else {
                showError();
                // After success no restart is needed: finish either leaves the screen or reloads
                // it.
                if (mIsCancelLoadImageTask) {
                    executeLoadImageTask();
                }
            }
            mIsCancelLoadImageTask = false;
            // 検索画面を再読み込みする
            if (updateDbResult != null && updateDbResult == 0) {
                // A refreshed database means the search screen should reload.
                if (mMusicSearchFragment != null) {
                    mMusicSearchFragment.reload();
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Runs after doInBackground ends, so mEditResult is final. A resumed fragment handles
            // it as a normal finish; otherwise only the base class cleanup runs, and the outcome
            // goes into mSaveState for onResume.
            if (isResumed()) {
                onPostExecute(mUpdateDbResult);
            } else {
                // Calls only WaitTask's onPostExecute, skipping this class's UI updates while the
                // fragment is not resumed.
                super.onPostExecute(mUpdateDbResult);
                if (mEditResult == 0) {
                    mSaveState = FINISH;
                } else {
                    mSaveState = ERROR;
                }
            }
        }
    }

    private void showError() {
        // Result codes 7 and 41041 get their own messages, any other non-zero code a generic save
        // error, and 0 nothing.
        if (mEditResult == 7) {
            ToastUtil.showToast(mContext, R.string.MBAPID_EDITSENSME_TEMPERR_MSG, 0);
        } else if (mEditResult == 41041) {
            Common.showMessageDialog(mContext, R.string.MBAPID_EDITSENSME_DBERR_MSG, R.string.MBAPID_EDITSENSME_DBERR_BTN, null);
        } else if (mEditResult != 0) {
            ToastUtil.showToast(mContext, R.string.MBAPID_SAVINGERR_MSG, 0);
        }
    }

    /**
     * Prepares folder mode for a reload after a save: the first checked track becomes the one to
     * reopen and its values the new baseline; then every list and flag is cleared and DbAccessTask
     * runs again.
     */
    private void initOfFolder() {
        // The values are read from the item after the save copied the header values into it.
        int size = mEditInfoArray.size();
        for(int idx = 0; idx < size; idx++) {
            EditMusicInfoItem item = mEditInfoArray.get(idx);
            if (item != null && item.isChecked()) {
                mSavedTrackId = item.getAudioId();
                mInitialAlbum = item.getAlbum();
                mInitialAlbumYomi = item.getAlbumYomi();
                mInitialAlbumArtist = item.getAlbumArtist();
                mInitialAlbumYear = item.getAlbumYear();
                break;
            }
        }

        // 画面を白くする
        mEditField.removeHeaderView(mFolderHeader);
        // The header is removed first because DbAccessTask.onPostExecute inflates and adds a new
        // one on every run.
        mEditAlbumInfoArray.clear();
        mEditInfoManageArray.clear();
        mEditInfoArray.clear();
        mEditColumnList.clear();
        mForceOpenArray.clear();
        mBitmap = null;
        // Nulling the genres and the task makes the next genre tap load a fresh list.
        mGenresList = null;
        mGenreInfoTask = null;
        mIsDefaultAlbumArt = true;

        mAlbumPosition = 0;

        // Hides the editor and shows the progress view until the new load finishes.
        mView.findViewById(R.id.edit_music_info_frame).setVisibility(View.GONE);
        mEditField.setVisibility(View.GONE);
        mEditField.setAdapter(null);
        mSelectAlbum.setVisibility(View.GONE);
        mView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        mEditField.setSelection(0);
        if (mAlbumEditField != null) {
            mAlbumEditField.scrollTo(0, 0);
        }

        // Clears any pending resume outcome before loading again.
        mSaveState = -1;

        // データを再取得する
        mTask = new DbAccessTask();
        // The new task reopens the album containing mSavedTrackId.
        mTask.execute(new Void[]{null});
    }
}
