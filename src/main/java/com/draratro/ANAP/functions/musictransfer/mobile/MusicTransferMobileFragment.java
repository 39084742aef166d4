/*
 * Lets the user browse device storage one folder at a time and check folders and files for
 * transfer, with files filtered by a list of enabled extensions. Each navigation step updates
 * mPath, the title and the breadcrumb, then load() cancels running work and starts a
 * ShowStorageTask that lists the folder in the background and fills mArray on the UI thread.
 * Folders are then queued and handed to at most five CalcTask workers, and the checked items'
 * sizes and counts are pushed to the hosting MusicTransferActivity. Before an item is checked, its
 * paths are joined to the remote destination and tested for over-long length, and offending paths
 * are gathered into one shared dialog. getPathArray turns the checked items into source and
 * renamed destination pairs.
 */
package com.draratro.ANAP.functions.musictransfer.mobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.ANAP.framework.functions.ConfirmationDialog;
import com.draratro.ANAP.framework.functions.FileTypeDialog;
import com.draratro.ANAP.framework.functions.FileTypeItem;
import com.draratro.ANAP.framework.functions.FileTypeListener;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.functions.common.SimpleAdapter;
import com.draratro.ANAP.functions.musictransfer.MusicTransferActivity;
import com.draratro.ANAP.functions.musictransfer.Paths;
import com.draratro.HAP.HDDAudioRemote.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.regex.Pattern;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonScrollPosition;
import jp.co.draratro.lfx.anap.network.CommonSamba;
import jp.co.draratro.lfx.anap.view.MarqueeView;

@SuppressLint({ "ClickableViewAccessibility", "DefaultLocale" })
public class MusicTransferMobileFragment extends FunctionFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    // Root of the file system; also the path used when a breadcrumb has no folders left.
    private static final String ROOTPATH = File.separator;
    private static final String MNT = "mnt";
    // Fallback start folder before Android N, used only if it exists as a directory.
    private static final String MNTPATH = ROOTPATH + MNT;
    private ShowStorageTask mTask;
    // Extension names of supported file types, filled once from Common or, if that is empty, from
    // CommonControl inside ShowStorageTask.
    private ArrayList<String> mSupportedArray = new ArrayList<String>();
    // One entry per supported extension with its persisted enabled flag; isTargetFile only accepts
    // files matching an enabled entry.
    private ArrayList<FileTypeItem> mFileTypeArray= new ArrayList<FileTypeItem>();

    // Rows shown by the adapter for the current folder: folders first, then files, or a single
    // type 2 placeholder when the folder is empty.
    private ArrayList<MusicTransferMobileItem> mArray = new ArrayList<MusicTransferMobileItem>();
    // Sorted folder and file lists from the last scan, kept so SortValueDialog can re-sort and
    // rebuild mArray without rescanning.
    private ArrayList<MusicTransferMobileItem> mFoldersArray = new ArrayList<MusicTransferMobileItem>();
    private ArrayList<MusicTransferMobileItem> mFilesArray = new ArrayList<MusicTransferMobileItem>();
    // Folders still waiting for a CalcTask; stopTask empties it when the folder changes.
    private LinkedList<MusicTransferMobileItem> mCalcQueue = new LinkedList<MusicTransferMobileItem>();
    // Every CalcTask started for the current folder, so stopTask can cancel the unfinished ones.
    private ArrayList<CalcTask> mTaskArray = new ArrayList<CalcTask>();
    private MusicTransferMobileAdapter mAdapter;
    // Upper bound on CalcTasks started at once when a folder finishes loading.
    private static final int MAX_TASK_COUNT = 5;
    private Context mContext;

    private CheckBox mAllCheck;
    private ListView mListView;

    private ImageView mBackButton;
    private String mPath = "";
    private String mTitle = "";
    private String mBreadCrumb = "";
    private TextView mTitleTxt = null;
    private TextView mBreadCrumbTxt = null;
    private View mView;

    private MusicTransferActivity mActivity;
    private AlertDialog mOverPathDialog;
    private ArrayAdapter<String> mPathAdapter;
    // Scroll position per folder path, saved on entering a subfolder and read back when the folder
    // is shown again.
    private HashMap<String, CommonScrollPosition> mPositions = new HashMap<String, CommonScrollPosition>();
    // Check state by item name, filled only during a reload so checks survive a rescan of the same
    // folder.
    private HashMap<String, Boolean> mCheckes = new HashMap<String, Boolean>();
    // Set around programmatic setChecked calls on the all-check box so AllCheckedChangeListener
    // ignores them.
    private boolean mIsAllChanging = false;
    // Re-entrancy guard: the listener's own setChecked calls would otherwise fire it again while
    // it is still walking mArray.
    private boolean mIsAllChecking;
    // True while the all-check box shows the mixed drawable, meaning some but not all rows are
    // checked.
    private boolean mIsCheckMix;
    // Backing list of the over-path dialog; paths from later checks are appended while the dialog
    // is open and cleared when it is dismissed.
    private ArrayList<String> mPaths = new ArrayList<String>();

    // Android recreates fragments through a public no-argument constructor, so this one must stay.
    public MusicTransferMobileFragment() {
    }

    // initView later replaces all three values with the stored last path and the title and
    // breadcrumb derived from it.
    public MusicTransferMobileFragment(String title, String breadCrumb, String path) {
        mTitle = title;
        mBreadCrumb = breadCrumb;
        mPath = path;
    }

    @Override
    protected void onInitialCreateView(View v, Bundle savedInstanceState) {
        super.onInitialCreateView(v, savedInstanceState);
        // The cast requires this fragment to be hosted only by MusicTransferActivity, whose
        // callbacks are used throughout.
        mActivity = (MusicTransferActivity) getActivity();
        initView(v);
    }

    private void initView(View v) {
        mView = v;
        mContext = getActivity();

        // The supported list is copied only while empty, so it is filled at most once per
        // fragment.
        if (0 >= mSupportedArray.size()) {
            ArrayList<String> supporetdArray = Common.getInstance().getSupportedArray();
            if (null != supporetdArray && 0 < supporetdArray.size()) {
                mSupportedArray.addAll(supporetdArray);
                setFileTypeArray();
            }
        }

        // Resumes in the folder saved by onDestroy.
        mPath = CommonPreference.getInstance().getLastPath(mContext);
        if (null != mPath && !mPath.isEmpty()) {
            // Before Android N a missing saved folder is walked upward until an existing ancestor
            // is found, e.g. /mnt/sdcard/Music/Old becomes /mnt/sdcard/Music when Old is gone; the
            // loop runs at most once per path segment and stops at the root.
            if (Build.VERSION_CODES.N > Build.VERSION.SDK_INT) {
                String[] folder = mPath.split(File.separator);
                int length = folder.length;
                for (int i=0; i<length; i++) {
                    File f = new File(mPath);
                    if (f.exists()) {
                        break;
                    }
                    mPath = f.getParent();
                    if (ROOTPATH.equals(mPath)) {
                        break;
                    }
                }
            } else {
                // From Android N on, a saved path outside external storage is discarded and the
                // preference cleared, so only external storage is browsed.
                if (!mPath.contains(Environment.getExternalStorageDirectory().getPath())) {
                    CommonPreference.getInstance().setLastPath(mContext, "");
                    mPath = "";
                }
            }
        }

        if (null == mPath || mPath.isEmpty()) {
            if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
                mPath = Environment.getExternalStorageDirectory().getPath();
            } else {
                File root = new File(MNTPATH);
                if (null != root && root.isDirectory()) {
                    mPath = MNTPATH;
                } else {
                    mPath = ROOTPATH;
                }
            }
        }

        mTitleTxt = (TextView) mView.findViewById(R.id.title);
        mBreadCrumbTxt = (TextView) mView.findViewById(R.id.breadCrumb);
        // Splitting on the separator rebuilds mPath, title and breadcrumb from the path alone, so
        // the breadcrumb always mirrors the folder chain.
        setTitleAndBreadCrumb(mPath, File.separator);

        setText();

        mAllCheck = (CheckBox) mView.findViewById(R.id.musictransfer_mobile_fragment_all_check_box);
        mAllCheck.setOnCheckedChangeListener(new AllCheckedChangeListener());
        mListView = (ListView) mView.findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        mAdapter = new MusicTransferMobileAdapter(mContext, 0, mArray, this);
        mListView.setAdapter(mAdapter);
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on the list are passed to the activity, which decides whether to consume
                // them.
                return mActivity.onFileListTouch(v, event);
            }
        });

        // load(false) resets the activity's selection total to zero before listing.
        load(false);

        mBackButton = (ImageView) v.findViewById(R.id.backButton);
        mBackButton.setOnClickListener(this);

        // The back button is hidden at the top folder: external storage from Android N on,
        // otherwise the root title with an empty breadcrumb.
        if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
            if (mPath.equals(Environment.getExternalStorageDirectory().getPath())) {
                mBackButton.setVisibility(View.GONE);
            }
        } else {
            if (getRoot().equals(mTitle) && mBreadCrumb.isEmpty()) {
                mBackButton.setVisibility(View.GONE);
            }
        }
    }

    private String getRoot() {
        return getString(R.string.MBAPID_MUSICTRANSFER_SUBTITLE1);
    }

    @Override
    public void onClick(View v) {
        // The all-check box stays checked, possibly with the mixed drawable, whenever any row is
        // checked, so its state means the selection is not empty.
        int id = v.getId();
        switch (id) {
        case R.id.backButton:
            if (mAllCheck.isChecked()) {
                ConfirmationDialog dialog = new ConfirmationDialog(mContext,
                        R.string.MBAPID_MUSICTRANSFER_OPENFOLDER_BTN2,
                        R.string.MBAPID_MUSICTRANSFER_OPENFOLDER_BTN1
                        ){
                    @Override
                    public void positiveEvent() {
                        // The listener is detached while the box is cleared so the rows are not
                        // unchecked one by one; back() then reloads without keeping checks.
                        mAllCheck.setOnCheckedChangeListener(null);
                        mAllCheck.setChecked(false);
                        mAllCheck.setOnCheckedChangeListener(new AllCheckedChangeListener());
                        mIsCheckMix = false;
                        back();
                    }

                    @Override
                    public void negativeEvent() {
                    }
                };
                dialog.setTitle(getString(R.string.MBAPID_MUSICTRANSFER_OPENFOLDER_TITLE));
                dialog.setMessage(getString(R.string.MBAPID_MUSICTRANSFER_OPENFOLDER_MSG));
                dialog.show();
            } else {
                back();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header views shift list positions, so they are subtracted to index mArray; a tap on a
        // header gives a negative index and is ignored.
        int arrayPos = position - mListView.getHeaderViewsCount();
        if(0 <= arrayPos) {
            MusicTransferMobileItem item = mArray.get(arrayPos);
            // Only folders (type 0) open; taps on files and on the empty-folder placeholder do
            // nothing.
            if (item.getType() == 0) {
                // Opening a folder drops the current selection, so the user is asked first when
                // anything is checked.
                if (mAllCheck.isChecked()) {
                    ConfirmationDialog dialog = new ConfirmationDialog(mContext,
                            R.string.MBAPID_MUSICTRANSFER_OPENFOLDER_BTN2,
                            R.string.MBAPID_MUSICTRANSFER_OPENFOLDER_BTN1
                            ){
                        @Override
                        public void positiveEvent() {
                            mAllCheck.setOnCheckedChangeListener(null);
                            mAllCheck.setChecked(false);
                            mAllCheck.setOnCheckedChangeListener(new AllCheckedChangeListener());
                            mIsCheckMix = false;
                            forward(item);
                        }

                        @Override
                        public void negativeEvent() {
                        }
                    };
                    dialog.setTitle(getString(R.string.MBAPID_MUSICTRANSFER_OPENFOLDER_TITLE));
                    dialog.setMessage(getString(R.string.MBAPID_MUSICTRANSFER_OPENFOLDER_MSG));
                    dialog.show();
                } else {
                    forward(item);
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.musictransfer_mobile_fragment;
    }

    @Override
    public String getFunctionId() {
        // A fixed function id is used when the framework supplies none.
        String id = super.getFunctionId();
        if(null == id) {
            id = "service:sony.com:ANAP:musictransfer";
        }
        return id;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTask();
        mPositions.clear();
        mCheckes.clear();
        // The current folder is saved so initView can reopen it next time.
        CommonPreference.getInstance().setLastPath(mContext, mPath);
    }

    private void forward(MusicTransferMobileItem item) {
        // Saves the parent's scroll position under the current mPath before mPath changes, so
        // returning to the parent restores it.
        saveScrollPosition();

        // At the root mPath is the bare separator, so the name is appended without another one:
        // "/" plus "mnt" gives "/mnt"; elsewhere "/mnt" plus "sdcard" gives "/mnt/sdcard".
        if (getRoot().equals(mTitle) && mBreadCrumb.isEmpty()) {
            mBreadCrumb = mTitle;
            mPath += item.getName();
            mBackButton.setVisibility(View.VISIBLE);
        } else {
            mBreadCrumb += " / " + mTitle;
            mPath += File.separator + item.getName();
        }

        if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
            mBackButton.setVisibility(View.VISIBLE);
        }

        // Clears any stored position for the new folder, so a freshly entered folder opens at the
        // top.
        initScrollPosition();
        mTitle = item.getName();
        setText();
        load(false);
    }

    private void back() {
        // The breadcrumb is split on " / " to rebuild the parent: "Root / storage / emulated" with
        // title "0" gives title "emulated", breadcrumb "Root / storage" and mPath
        // "/storage/emulated", since the first segment is the root label and is not added to the
        // path.
        setTitleAndBreadCrumb(mBreadCrumb, " / ");
        setText();
        load(false);

        if (getRoot().equals(mTitle) && mBreadCrumb.isEmpty()) {
            mBackButton.setVisibility(View.GONE);
        }

        // From Android N on, external storage is the top, so the back button disappears there even
        // though the breadcrumb still holds segments.
        if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
            if (mPath.equals(Environment.getExternalStorageDirectory().getPath())) {
                mBackButton.setVisibility(View.GONE);
            }
        }
    }

    public class AllCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Runs only when the user toggles the box: mIsAllChanging marks calls from setAllCheck
            // and mIsAllChecking marks this method's own calls.
            if (null != mAdapter && !mIsAllChanging && !mIsAllChecking) {
                mIsAllChecking = true;
                // While the over-path dialog is open a new all-check is not applied; the else
                // branch puts the box back as it was.
                if (null == mOverPathDialog || !mOverPathDialog.isShowing()) {
                    boolean over = false;
                    for (MusicTransferMobileItem item : mArray) {
                        // Checking all tests every row; rows with over-long paths are left
                        // unchecked and added to the dialog, the rest are checked.
                        if (isChecked) {
                            ArrayList<String> paths = chkOverPath(item);
                            if (null == paths || paths.size() > 0) {
                                showOverPathDialog(paths);
                                over = true;
                                item.setChecked(false);
                            } else {
                                item.setChecked(true);
                            }
                        } else {
                            item.setChecked(false);
                        }
                    }

                    // If every row was rejected, the box is turned off again so it does not claim
                    // a selection that does not exist.
                    if (over) {
                        boolean all = true;
                        for (MusicTransferMobileItem item : mArray) {
                            if (item.isChecked()) {
                                all = false;
                                break;
                            }
                        }
                        if (all) {
                            buttonView.setChecked(false);
                            isChecked = false;
                        }
                    }

                    mAdapter.notifyDataSetChanged();
                    // setAllCheck picks the plain or mixed drawable from the actual row states.
                    setAllCheck(isChecked);
                    uploadSizeAndCount();
                    mIsAllChecking = false;
                } else {
                    // restore the previous state while the over-path dialog is shown
                    if (mIsCheckMix) {
                        mAllCheck.setButtonDrawable(R.drawable.check_box_mix);
                        mAllCheck.setChecked(true);
                    } else {
                        mAllCheck.setChecked(false);
                        mAllCheck.setButtonDrawable(R.drawable.check_box);
                    }
                    mIsAllChecking = false;
                }
            }
        }
    }

    // Listener for one row's checkbox, bound to that row's index in mArray.
    public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        private int mPosition = -1;
        public CheckedChangeListener(int position) {
            mPosition = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            MusicTransferMobileItem item = mArray.get(mPosition);
            ArrayList<String> paths = null;
            // Only checking needs the path test; unchecking always goes through.
            if (isChecked) {
                paths = chkOverPath(item);
            }

            if (null != paths && paths.size() > 0) {
                showOverPathDialog(paths);
                // Turning the box off fires this listener again with false, which stores the
                // unchecked state and refreshes the totals.
                buttonView.setChecked(false);
            } else {
                item.setChecked(isChecked);
                setAllCheck(isChecked);
                uploadSizeAndCount();
            }
        }
    }

    // Builds a row from a file; type 0 is a folder and type 1 a file, and only files get their
    // size and a count of one here, since folder totals are left to CalcTask.
    private MusicTransferMobileItem getMusicTransferMobileItem(int type, File file) {
        MusicTransferMobileItem item = new MusicTransferMobileItem();
        item.setType(type);
        String name = file.getName();
        item.setName(name);
        item.setPath(file.getPath());
        if (type == 1) {
            long size = file.length();
            item.setSize(size);
            item.setCount(1);
        }

        long date = file.lastModified();
        item.setDate(date);

        // Restores the check saved by name during a reload; any other name starts unchecked.
        Boolean checked = mCheckes.get(name);
        if (null != checked && checked) {
            item.setChecked(true);
        } else {
            item.setChecked(false);
        }
        return item;
    }

    // Matches by extension only: the name is lowercased and compared with "." plus each enabled
    // extension as stored, so "Song.FLAC" matches an enabled "flac" entry.
    public boolean isTargetFile(File file) {
        boolean validFlg = false;
        if (null != file &&
                null != file.getName() && !file.getName().isEmpty()) {
            String fileName = file.getName().toLowerCase();
            for (int i=0; i<mFileTypeArray.size(); i++) {
                FileTypeItem item = mFileTypeArray.get(i);
                if (null != item && item.isChecked()) {
                    String ext = item.getName();
                    if (null != ext && !ext.isEmpty()) {
                        ext = "." + ext;
                        if (fileName.endsWith(ext)) {
                            validFlg = true;
                            break;
                        }
                    }
                }
            }
        }

        return validFlg;
    }

    // Splits a path or breadcrumb into segments: the first becomes the root label, middle ones are
    // appended to the breadcrumb, the last becomes the title, and all but the first are rebuilt
    // into mPath. For "/storage/emulated/0" the segments are "", "storage", "emulated" and "0".
    // With one segment or fewer the state falls back to the root.
    private void setTitleAndBreadCrumb(String path, String reg) {

        String[] folders = path.split(reg);
        mBreadCrumb = "";
        mPath = "";
        int length = folders.length;
        if (1 < length) {
            for (int i=0; i<length; i++) {
                String folder = folders[i];
                if (0 == i) {
                    mBreadCrumb = getRoot();
                } else {
                    if (i < length-1) {
                        mBreadCrumb += " / " + folder;
                    }
                    if (i == length-1) {
                        mTitle = folder;
                    }
                    mPath += File.separator + folder;
                }
            }
        } else {
            mBreadCrumb = "";
            mTitle = getRoot();
            mPath = ROOTPATH;
        }
    }

    private void setText() {
        mTitleTxt.setText(mTitle);
        mBreadCrumbTxt.setText(mBreadCrumb);
        // The breadcrumb line is hidden when empty, i.e. at the root.
        if (null != mBreadCrumb && !mBreadCrumb.isEmpty()) {
            mBreadCrumbTxt.setVisibility(View.VISIBLE);
        } else {
            mBreadCrumbTxt.setVisibility(View.GONE);
        }
    }

    public void load(boolean reload) {
        // A reload keeps the current check states by name; a fresh load resets the activity's
        // total to zero size and count.
        mCheckes.clear();
        if (reload) {
            for (MusicTransferMobileItem item : mArray) {
                mCheckes.put(item.getName(), item.isChecked());
            }
        } else {
            mActivity.setSelectedFiles(new Object[]{(long)0, 0});
        }
        // The list and all-check controls stay hidden until onPostExecute shows them again.
        mView.findViewById(R.id.progressRescan).setVisibility(View.VISIBLE);
        mAllCheck.setVisibility(View.GONE);
        mView.findViewById(R.id.musictransfer_mobile_fragment_all_txt).setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mArray.clear();

        // Any earlier scan and its size calculations are cancelled before mArray is refilled, so
        // their results are not mixed with the new folder.
        stopTask();

        mAdapter.clear();
        mTask = new ShowStorageTask();
        mTask.execute((Void)null);
    }

    private void saveScrollPosition() {
        CommonScrollPosition position = new CommonScrollPosition();
        position.setScrollPosition(mListView);
        mPositions.put(mPath, position);
    }

    private void initScrollPosition() {
        mPositions.put(mPath, null);
    }

    // Rebuilds the filter from mSupportedArray, reading each extension's enabled flag from
    // preferences.
    public void setFileTypeArray () {
        int size = mSupportedArray.size();
        mFileTypeArray.clear();
        CommonPreference prefs = CommonPreference.getInstance();
        for (int i=0; i<size; i++) {
            String key = mSupportedArray.get(i);
            FileTypeItem item = new FileTypeItem();
            item.setName(key);
            item.setChecked(prefs.getFileTypeChecked(mContext, key));
            mFileTypeArray.add(item);
        }
    }

    private class ShowStorageTask extends AsyncTask<Void, Void, ArrayList<MusicTransferMobileItem>> {

        @Override
        protected ArrayList<MusicTransferMobileItem> doInBackground(Void... params) {
            // Fetches supported types when initView found none cached, and stores them in Common
            // for later fragments.
            if (0 >= mSupportedArray.size()) {
                ArrayList<String> supporetdArray = CommonControl.getSupportedFileType(mContext);
                mSupportedArray.addAll(supporetdArray);
                Common.getInstance().setSupportedArray(supporetdArray);
                setFileTypeArray();
            }

            ArrayList<MusicTransferMobileItem> array = new ArrayList<MusicTransferMobileItem>();
            // These fields are reused for the new scan and later re-read by SortValueDialog.
            mFoldersArray.clear();
            mFilesArray.clear();

            File dir = new File(mPath);
            if (null != dir) {
                File[] files = dir.listFiles();
                if (null != files) {
                    int length = files.length;
                    for (int i=0; i<length; i++) {
                        File file = files[i];
                        if (null != file) {
                            // A file whose readability check throws SecurityException is treated
                            // as readable.
                            boolean canRead = true;
                            try {
                                canRead = file.canRead();
                            } catch (SecurityException e) {
                                ;
                            }
                            if (canRead) {
                                if (file.isDirectory()) {
                                    mFoldersArray.add(getMusicTransferMobileItem(0, file));
                                } else if (file.isFile()) {
                                    if (isTargetFile(file)) {
                                        mFilesArray.add(getMusicTransferMobileItem(1, file));
                                    }
                                }
                                // Cancellation is checked per readable entry; the partial array
                                // returned is not delivered to onPostExecute.
                                if (isCancelled()) {
                                    return array;
                                }
                            }
                        }
                    }
                }
            }

            Comparator<MusicTransferMobileItem> comparator = null;
            // Sort preference 0 orders by name and 1 by date; any other value keeps the listing
            // order.
            int sort = CommonPreference.getInstance().getSortMusicTransfer(mContext);
            if (sort == 0) {
                comparator = new MusicTransferMobileComparator.ComparatorName();
            } else if (sort == 1){
                comparator = new MusicTransferMobileComparator.ComparatorDate();
            }
            if (null != comparator) {
                Collections.sort(mFoldersArray, comparator);
                Collections.sort(mFilesArray, comparator);
            }

            // Only folders are queued, since file rows already know their size and count.
            for (MusicTransferMobileItem item : mFoldersArray) {
                mCalcQueue.offer(item);
            }

            array.addAll(mFoldersArray);
            array.addAll(mFilesArray);

            // An empty folder shows one type 2 row carrying the empty-list message; it has no
            // checkbox role and is skipped by the all-check logic.
            if (array.size() <= 0) {
                MusicTransferMobileItem item = new MusicTransferMobileItem();
                item.setName(getString(R.string.MBAPID_MUSICTRANSFER_LIST1));
                item.setType(2);
                array.add(item);
            }
            return array;
        }

        @Override
        protected void onPostExecute(ArrayList<MusicTransferMobileItem> array) {
            mArray.addAll(array);

            mView.findViewById(R.id.progressRescan).setVisibility(View.GONE);
            mListView.setAdapter(mAdapter);
            if (null != mAdapter) {
                mAdapter.notifyDataSetChanged();
            }
            // Uses the position saved for this path, or row 0 at offset 0 when none is stored or
            // it was reset by forward().
            CommonScrollPosition position = mPositions.get(mPath);
            int[] positions;
            if (null != position) {
                positions = position.getScrollPosition();
            } else {
                positions = new int[2];
            }
            mListView.setSelectionFromTop(positions[0], positions[1]);
            mListView.setVisibility(View.VISIBLE);

            // The all-check controls are shown only for real rows, not for the empty-folder
            // placeholder.
            if (null != array
                    && 	1 <= array.size()
                    && 	array.get(0).getType() != 2) {
                mAllCheck.setVisibility(View.VISIBLE);
                mView.findViewById(R.id.musictransfer_mobile_fragment_all_txt).setVisibility(View.VISIBLE);
                setAllCheck(array.get(0).isChecked());
            }

            // mCheckes is filled only on reload, so restored checks are totalled and the map is
            // cleared afterwards.
            if (mCheckes.size() > 0) {
                uploadSizeAndCount();
                mCheckes.clear();
            }

            // Starts at most MAX_TASK_COUNT workers; e.g. with 12 queued folders 5 start now and 7
            // stay queued for later startCalc calls.
            int size = mCalcQueue.size();
            if (MAX_TASK_COUNT < size) {
                size = MAX_TASK_COUNT;
            }
            for(int i=0; i<size; i++) {
                startCalc();
            }
            mActivity.updateDestinationPath(mPath);
        }
    }

    // Takes the next queued folder and runs a CalcTask for it, tracking the task in mTaskArray for
    // cancellation.
    public void startCalc() {
        if (null != mCalcQueue && mCalcQueue.size() > 0) {
            MusicTransferMobileItem item = mCalcQueue.poll();
            if (null != item) {
                CalcTask task = new CalcTask(mContext, item, this, mAdapter);
                task.execute((Void)null);
                mTaskArray.add(task);
            }
        }
    }

    // Cancels the folder scan if still running and every unfinished CalcTask, then drops the queue
    // so no further calculations start.
    public void stopTask() {
        if (null != mTask && mTask.getStatus() == AsyncTask.Status.RUNNING ) {
            mTask.cancel(true);
        }
        mTask = null;
        for (CalcTask task : mTaskArray) {
            if (null != task && task.getStatus() != AsyncTask.Status.FINISHED) {
                task.cancel(true);
            }
        }
        mTaskArray.clear();
        mCalcQueue.clear();
    }

    public void setSelectionTop() {
        mListView.setSelection(0);
    }

    public void uploadSizeAndCount() {
        mActivity.setSelectedFiles(getSizeAndCount());
    }

    // A size of -1 on any row counts as a calculation still in progress.
    public boolean isAllCalculationFinished() {
        boolean finished = true;
        for (MusicTransferMobileItem item : mArray) {
            if (item.getSize() == -1) {
                finished = false;
                break;
            }
        }
        return finished;
    }

    // Sums size and count over checked rows; e.g. sizes 100 and 200 give {300, 2}. If a checked
    // row holds -1 or -2 in either value, that row's own values are returned at once instead of a
    // total.
    private Object[] getSizeAndCount() {
        long  size  = 0;
        int  count  = 0;
        for (MusicTransferMobileItem item : mArray) {
            if (item.isChecked() == false) {
                continue;
            }
            long s = item.getSize();
            int c = item.getCount();
            if (s == -1 || s == -2 || c == -1 || c == -2) {
                size = s;
                count = c;
                break;
            }
            size += s;
            count += c;
        }
        return new Object[]{size, count};
    }

    // Keeps the all-check box in step with the rows: checked with the plain drawable when all rows
    // are checked, checked with the mixed drawable when only some are, unchecked only when none
    // are. mIsAllChanging stops these calls from re-entering AllCheckedChangeListener.
    private void setAllCheck(boolean isChecked) {
        if (isChecked) {
            if (isAllChecked()) {
                mAllCheck.setButtonDrawable(R.drawable.check_box);
                mIsCheckMix = false;
            } else {
                mAllCheck.setButtonDrawable(R.drawable.check_box_mix);
                mIsCheckMix = true;
            }
            mIsAllChanging = true;
            mAllCheck.setChecked(true);
            mIsAllChanging = false;
        } else {
            // Unchecking one row leaves the box checked as mixed while any other row is still
            // checked.
            if (isTargetExist()) {
                mAllCheck.setButtonDrawable(R.drawable.check_box_mix);
                isChecked = true;
                mIsCheckMix = true;
            } else {
                mAllCheck.setButtonDrawable(R.drawable.check_box);
                isChecked = false;
                mIsCheckMix = false;
            }
            mIsAllChanging = true;
            mAllCheck.setChecked(isChecked);
            mIsAllChanging = false;
        }
    }

    // True when no row is unchecked; an empty mArray counts as all checked.
    private boolean isAllChecked() {
        boolean all = true;
        int size = mArray.size();
        for (int i=0; i<size; i++) {
            MusicTransferMobileItem item = mArray.get(i);
            if (!item.isChecked()) {
                all = false;
            }
        }
        return all;
    }

    private boolean isTargetExist() {
        boolean exist = false;
        int size = mArray.size();
        for (int i=0; i<size; i++) {
            MusicTransferMobileItem item = mArray.get(i);
            if (item.isChecked()) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    // Shows, or updates if already open, one dialog listing every path found too long, so several
    // rejections share one list and its count.
    private void showOverPathDialog(ArrayList<String> paths) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.musictransfer_long_path_dialog, null);

        // Paths are appended to the shared list, so rejections made while the dialog is open add
        // to it instead of replacing it.
        mPaths.addAll(paths);

        if (null == mPathAdapter) {
            mPathAdapter = new ArrayAdapter<String>(mContext, R.layout.list_text_path, mPaths);
        }
        mPathAdapter.notifyDataSetChanged();

        // The first call builds and shows the dialog; later calls only refresh the count shown in
        // the existing one.
        if (null == mOverPathDialog) {

            TextView fileCount = (TextView) view.findViewById(R.id.musictransfer_long_path_count);
            fileCount.setText(String.valueOf(mPathAdapter.getCount()));

            ListView list = (ListView) view.findViewById(R.id.musictransfer_long_path_dialog_path);
            list.setAdapter(mPathAdapter);

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setPositiveButton(R.string.MBAPID_MUSICTRANSFER_LONGPATH_BTN, null);
            builder.setView(view);

            mOverPathDialog = builder.create();
            mOverPathDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Dismissal resets the dialog and clears the adapter, which also empties
                    // mPaths, so the next rejection starts a new list.
                    mOverPathDialog = null;
                    mPathAdapter.clear();
                    mPathAdapter = null;
                }
            });
            // Outside touches and the back key are both blocked, so the dialog closes only through
            // its button.
            mOverPathDialog.setCanceledOnTouchOutside(false);
            mOverPathDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
            mOverPathDialog.show();
        } else {
            View decorView = mOverPathDialog.getWindow().getDecorView();

            TextView fileCount = (TextView) decorView.findViewById(R.id.musictransfer_long_path_count);
            fileCount.setText(String.valueOf(mPathAdapter.getCount()));

            if(!mOverPathDialog.isShowing()) {
                mOverPathDialog.show();
            }
        }
    }

    // Returns the source paths that Common.isOverPath flags once joined to the destination "//"
    // plus the stored address plus the destination folder; a folder tests every path in its path
    // array, a file only its own path, and a placeholder yields an empty list.
    private ArrayList<String> chkOverPath(MusicTransferMobileItem item){

        ArrayList<String> paths = new ArrayList<String>();

        String distination = "//" + CommonPreference.getInstance().getAnapIp(mContext)
                + File.separator + CommonSamba.getInstance().getDestinationFilePath(mContext);

        // A trailing separator is removed because each source path begins with one, avoiding a
        // doubled separator in the joined string.
        if (null != distination && distination.endsWith(File.separator)) {
            distination = distination.substring(0, distination.length() - 1);
        }

        if (item.getType() == 0) {
            ArrayList<String> array = item.getPathArray();
            for (String path : array) {
                if (Common.isOverPath(distination + path)) {
                    paths.add(path);
                }
            }
        } else if (item.getType() == 1) {
            if (Common.isOverPath(distination + item.getPath())) {
                paths.add(item.getPath());
            }
        }
        return paths;
    }

    // Builds the transfer list from checked rows: each folder expands into every path in its path
    // array, each file gives one entry, and each entry pairs the source with its renamed form.
    public ArrayList<Paths> getPathArray() {

        ArrayList<Paths> paths = new ArrayList<Paths>();

        for (MusicTransferMobileItem item : mArray) {
            if (item.isChecked()) {
                if (item.getType() == 0) {
                    ArrayList<String> array = item.getPathArray();
                    for (String path : array) {
                        Paths p = new Paths();
                        String rename = rename(path);
                        p.setPath(path);
                        p.setRenamePath(rename);
                        paths.add(p);
                    }
                } else {
                    Paths p = new Paths();
                    String rename = rename(item.getPath());
                    p.setPath(item.getPath());
                    p.setRenamePath(rename);
                    paths.add(p);
                }
            }
        }
        return paths;
    }

    // Replaces characters in the set : * ? \ < > | with '_' and, in every segment but the last, a
    // trailing '.' with '_'. The first segment, empty for a path that starts with the separator,
    // is dropped. For example "/sd/My:dir./x.mp3" becomes "/sd/My_dir_/x.mp3".
    private String rename (String path) {
        String rename = path;
        if (null != rename) {
            Pattern pt = Pattern.compile("[:*?\\\\<>|]");
            rename = pt.matcher(rename).replaceAll("_");

            String temp = "";
            String[] folders = rename.split(File.separator);
            int length = folders.length;
            for (int i=0; i<length; i++) {
                String folder = folders[i];
                if (i < length-1) {
                    if (folder.endsWith(".")) { // samba end '_'
                        folder = folder.substring(0, folder.length()-1);
                        folder += "_";
                    }
                }
                if (i > 0) {
                    temp += File.separator + folder;
                }
            }
            rename = temp;
        }
        return rename;
    }

    // Public entry for re-running the path check on one row; if any path is too long the row is
    // unchecked, added to the dialog and the all-check box is updated.
    public void chkOverPathFromCalc(MusicTransferMobileItem item) {
        ArrayList<String> paths = chkOverPath(item);
        if (null != paths && 0 < paths.size()) {
            showOverPathDialog(paths);
            item.setChecked(false);
            setAllCheck(false);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void showSortDialog() {
        SortValueDialog sortDialog = new SortValueDialog(mContext);
        sortDialog.setTargetFragment(this, 0);
        sortDialog.show(mActivity.getSupportFragmentManager(), SortValueDialog.class.getSimpleName());
    }

    // The selected types are saved to preferences, the filter is rebuilt from them, and the folder
    // is rescanned with reload so existing checks are kept.
    public void showFileTypeDialog() {
        FileTypeDialog fileDialog = new FileTypeDialog(mContext, mFileTypeArray, new FileTypeListener() {
            @Override
            public void onFileTypeSelected(ArrayList<FileTypeItem> array) {
                int size = array.size();
                CommonPreference prefs = CommonPreference.getInstance();
                for (int i=0; i<size; i++) {
                    FileTypeItem item = array.get(i);
                    String key = item.getName();
                    boolean checked = item.isChecked();
                    prefs.setFileTypeChecked(mContext, key, checked);
                }
                setFileTypeArray();
                load(true);
            }
        });
        fileDialog.show();
    }

    // Dialog for choosing name or date order; choosing it saves the preference and re-sorts the
    // target fragment's cached lists without rescanning.
    public static class SortValueDialog extends DialogFragment {
        private int position = -1;
        private Context context;
        private LayoutInflater inflater;

        /**
         * Used when the framework recreates the dialog; onCreateDialog then takes its context from
         * the activity.
         */
        public SortValueDialog() {}

        public SortValueDialog(Context con) {
            super();
            this.context = con;
            LayoutInflater inflater = (LayoutInflater)con.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            this.inflater = inflater;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog dialog = null;
            if (null == context) {
                context = getActivity();
                inflater = LayoutInflater.from(context);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            // Title

            View customTitle = inflater.inflate(R.layout.context_title, null);

            final String[] array = getResources().getStringArray(R.array.menu_music_transfer_sort);

            // Starts from the stored sort preference, then is changed to the tapped row index.
            position = CommonPreference.getInstance().getSortMusicTransfer(context);

            String title = getString(R.string.MBAPID_MUSICTRANSFER_SORT_TITLE);

            MarqueeView textTitle = ((MarqueeView)customTitle.findViewById(R.id.menu_title));
            textTitle.setText(title);

            builder.setCustomTitle(customTitle);


            builder.setPositiveButton(R.string.MBAPID_MUSICTRANSFER_SORT_BTN2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The chosen label is matched against the two menu strings to store 0 for name
                    // or 1 for date; any other label leaves the comparator null and nothing is
                    // re-sorted.
                    if (0 <= position && null != array && array.length > position) {
                        Comparator<MusicTransferMobileItem> comparator = null;
                        String value = array[position];
                        if (getString(R.string.MBAPID_MUSICTRANSFER_SORT_MENU1).equals(value)) {
                            CommonPreference.getInstance().setSortMusicTransfer(context, 0);
                            comparator = new MusicTransferMobileComparator.ComparatorName();
                        } else if (getString(R.string.MBAPID_MUSICTRANSFER_SORT_MENU2).equals(value)) {
                            CommonPreference.getInstance().setSortMusicTransfer(context, 1);
                            comparator = new MusicTransferMobileComparator.ComparatorDate();
                        }

                        MusicTransferMobileFragment f = (MusicTransferMobileFragment) getTargetFragment();
                        int size = null != f ? f.mArray.size() : 0;
                        // Re-sorting is skipped when the fragment shows only the empty-folder
                        // placeholder or has no rows.
                        if (1 > size || f.mArray.get(0).getType() != 2) {
                            if (size > 0 && null != comparator) {
                                f.mAdapter.clear();
                                f.mArray.clear();
                                Collections.sort(f.mFoldersArray, comparator);
                                Collections.sort(f.mFilesArray, comparator);
                                f.mArray.addAll(f.mFoldersArray);
                                f.mArray.addAll(f.mFilesArray);
                                f.mAdapter.notifyDataSetChanged();
                                f.mListView.setSelection(0);
                            }
                        }
                    }
                }
            });
            builder.setNegativeButton(R.string.MBAPID_MUSICTRANSFER_SORT_BTN1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling clears the chosen index so nothing is applied.
                    position = -1;
                }
            });

            // List view.

            View view = inflater.inflate(R.layout.context_list, null);

            ListView list = (ListView) view.findViewById(R.id.list);
            SimpleAdapter adapter = new SimpleAdapter(context, array);

            list.setAdapter(adapter);
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            // The stored preference indexes the menu_sort labels, and the loop finds the row of
            // the same label in this dialog's list to pre-check.
            String[] menu = getResources().getStringArray(R.array.menu_sort);
            int length = array.length;
            for(int i=0; i<length; i++) {
                if (menu[position].equals(array[i])) {
                    position = i;
                    break;
                }
            }
            list.setItemChecked(position, true);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the index is recorded here; the sort is applied when the positive
                    // button is pressed.
                    SortValueDialog.this.position = position;
                }
            });

            builder.setView(view);

            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setTitle(title);

            return dialog;
        }
    }
}
