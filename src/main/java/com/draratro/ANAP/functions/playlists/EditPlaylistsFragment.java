/*
 * Lets the user edit one playlist's tracks and name, then saves the result remotely and resyncs
 * the local database. Creating the view starts SetDataTask, which loads the playlist's tracks into
 * mArray, appends any tracks handed back through the static Common.addList, marks which rows are
 * playable and fills the adapter; tapping a row toggles its check and the header shows the checked
 * count. Tapping the header opens the add screens with a fresh mNewAddAudioArray, which
 * AddToPlaylistListener and RemoveToPlaylistListener change, and setEditComplition passes it back
 * through Common.addList before popping to this screen. Save runs EditPlaylistTask, creating the
 * playlist first when its id is 0, and tapping the title opens a rename dialog that runs
 * RenamePlaylistTask for a stored playlist. onPause cancels an unfinished load and onResume starts
 * it again.
 */
package com.draratro.ANAP.functions.playlists;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.functions.LauncherActivity;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.common.EditDialogBuilder;
import com.draratro.ANAP.functions.common.WaitTask;
import com.draratro.ANAP.functions.tracks.TracksFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.control.EditListInfo;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.dao.ListAreaDao;
import jp.co.draratro.lfx.anap.dao.PlayListDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;

/**
 * Also serves as the row click listener, so a header tap opens the add flow and a track tap
 * toggles that track's check.
 */
public class EditPlaylistsFragment extends FunctionFragment implements AdapterView.OnItemClickListener{

    private EditPlayListView mListView;
    private EditPlayListAdapter mAdapter;
    /**
     * Rows shown in the list; this same object is passed to the adapter in initView, and every
     * addAll on it is followed by notifyDataSetChanged. SetDataTask queries the playlist only
     * while this list is empty.
     */
    private ArrayList<ListAreaAudio> mArray;
    private View mView;
    private Context mContext;
    private TextView mEditPlaylistTitle;
    private TextView mCount;
    /**
     * Tracks picked on the add screens during one add session; replaced by a new list on each
     * header tap and handed over through Common.addList by setEditComplition.
     */
    private ArrayList<ListAreaAudio> mNewAddAudioArray;
    private String mTitle;
    private TextView mSaveButton;
    private ImageView mBackButton;
    private AlertDialog mNameInputDialog;
    private CommonFragmentActivity mActivity;
    private SetDataTask mTask = null;
    /**
     * Set by stopTask when a load was still running, so onResume knows to start a new SetDataTask.
     */
    private boolean mIsLoadCancelled = false;
    /**
     * Id and version (modify number) of the playlist being edited; id 0 marks a playlist not yet
     * created, and the version is refreshed after each successful save or rename.
     */
    private PlaylistInfo mPlaylistInfo;
    /**
     * When this is a TracksFragment it receives the new title and, for a new playlist, the created
     * id and version, and back navigation pops one entry instead of returning to the PLAYLIST
     * entry.
     */
    private FunctionFragment mFromFragmnet;
    private ArrayList<EditListInfo> mEditArray;

    /**
     * Back stack name given to the first add screen, so setEditComplition can pop every add screen
     * in one call.
     */
    public static final String EDIT_PLAYLIST = "EDIT_PLAYLIST";

    public EditPlaylistsFragment() {
    }

    public EditPlaylistsFragment(String title, PlaylistInfo info, FunctionFragment fromFragment) {
        mTitle = title;
        mPlaylistInfo = info;
        mFromFragmnet = fromFragment;
        // Clearing the hand-over list here keeps tracks left over from an earlier edit session out
        // of this one.
        Common.addList = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.playlists_edit_fragment;
    }
    
    @Override
    public String getFunctionId() {
        // Falls back to a fixed playlists function id when the base class supplies none.
        String id = super.getFunctionId();
        if (id == null) {
            id = "service:sony.com:ANAP:playlists";
        }
        return id;
    }
    
    @Override
    protected void onInitialCreateView(View view, Bundle savedInstanceState) {
        super.onInitialCreateView(view, savedInstanceState);
        initView(view);
        // The host must be a CommonFragmentActivity for this cast; its handler is used later by
        // the rename dialog and both database syncs.
        mActivity = (CommonFragmentActivity) getActivity();
        mActivity.setCurrentFragment(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // When the shared playlist state is flagged as updated, reload checks whether this
        // playlist changed elsewhere.
        if (Common.getInstance().isUpdatePlaylist()) {
            reload();
        }
        // A load cancelled by onPause is started again.
        if (mIsLoadCancelled) {
            mIsLoadCancelled = false;
            mTask = new SetDataTask();
            mTask.execute((Void) null);
        }
    }
    
    @Override
    public void reload() {
        int version = PlayListDao.getModifyNoOfPlaylistId(mPlaylistInfo.getId());
        // A modify number different from the one held in mPlaylistInfo means the playlist changed
        // outside this screen, so the edit is abandoned by popping back to the PLAYLIST entry,
        // which stays on the stack because the flag is 0.
        if (version != mPlaylistInfo.getVersion()) {
            getFragmentManager().popBackStack("PLAYLIST", 0);
        }
    }
    
    private void stopTask(){
        // Only an unfinished task is cancelled and flagged; a finished one has already filled
        // mArray, so it is not run again.
        if ((mTask != null) && (mTask.getStatus() != AsyncTask.Status.FINISHED)) {
            mTask.cancel(true);
            mIsLoadCancelled = true;
        }
        mTask = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled AsyncTask does not reach onPostExecute, so the partial load is dropped and
        // onResume starts it again.
        stopTask();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unchecks every row and drops any pending hand-over list.
        clearCheck();
        Common.addList = null;
    }
    
    private void initView(View view) {
        mContext = getActivity();
        mView = view;
        mListView = (EditPlayListView) view.findViewById(R.id.list);
        // The header sits at list position 0; onItemClick treats that position as the add-tracks
        // entry, and its count view shows the checked total.
        View header = getLayoutInflater(null).inflate(R.layout.item_playlist_header, null);
        ((TextView)header.findViewById(R.id.allName)).setText(getString(R.string.MBAPID_EDITPLAYLIST_LIST1));
        header.findViewById(R.id.llCount).setVisibility(View.VISIBLE);
        mCount = (TextView)header.findViewById(R.id.count);
        header.findViewById(R.id.separate).setVisibility(View.VISIBLE);
        mListView.addHeaderView(header);
        mListView.setOnItemClickListener(this);
        // Kept when it already exists, so rows loaded earlier are not discarded.
        if (mArray == null) {
            mArray = new ArrayList<ListAreaAudio>();
        }
        mAdapter = new EditPlayListAdapter(mContext, R.layout.item_playlists_edit_tracks, 0, mArray);
        mListView.setAdapter(mAdapter);
        mBackButton = (ImageView)view.findViewById(R.id.backButton);
        if (mBackButton != null) {
            mBackButton.setVisibility(View.VISIBLE);
            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        
        mSaveButton = (TextView)view.findViewById(R.id.saveButton);
        if (mSaveButton != null) {
            mSaveButton.setVisibility(View.VISIBLE);
            mSaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap starts a new save task; its onPreExecute disables the button until
                    // its onPostExecute enables it again.
                    new EditPlaylistTask().execute((Void) null);
                }
            });
        }
        mEditPlaylistTitle = (TextView) view.findViewById(R.id.title);
        // Only a screen given a title gets the text box look and opens the rename dialog on tap.
        if (mTitle != null) {
            mEditPlaylistTitle.setText(mTitle);
            Drawable d = mContext.getResources().getDrawable(R.drawable.edi_txtbox);
            Common.setBackgroundDrawable(mEditPlaylistTitle, d);
            mEditPlaylistTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNameInputDialog();
                }
            });
        }
        // The save button stays hidden while the spinner shows, until SetDataTask's onPostExecute,
        // so a save cannot run on a partly loaded list.
        mView.findViewById(R.id.progressRescan).setVisibility(View.VISIBLE);
        mSaveButton.setVisibility(View.GONE);
        mTask = new SetDataTask();
        mTask.execute((Void) null);
    }
//==========================================================================================================
//List Name
//==========================================================================================================
    public void showNameInputDialog() {
        // Opens a text dialog prefilled with the current title; OK is enabled only while the field
        // is non-empty, checked once after show and again on every text change.
        String title = getString(R.string.MBAPID_RENAMEPLAYLIST_TITLE);
        final EditDialogBuilder builder 
            = new EditDialogBuilder(mContext, mEditPlaylistTitle.getText()
                                        .toString(), title, InputType.TYPE_CLASS_TEXT, true,
                                        mActivity.getHandler());
        final EditText edit = builder.getEditText();
        edit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
                // mNameInputDialog is assigned only after create; before that there is no button
                // to update.
                if (mNameInputDialog != null) {
                    Button positiveButton = mNameInputDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    Editable editable = edit.getEditableText();
                    if (editable.length() == 0)
                        positiveButton.setEnabled(false);
                    else
                        positiveButton.setEnabled(true);
                }

            }

            public void afterTextChanged(Editable s) {
            }

        });
        builder.setPositiveButton(getString(R.string.MBAPID_RENAMEPLAYLIST_BTN2),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String name = edit.getText().toString();
                            if (!name.isEmpty()) {
                                // A stored playlist is renamed on the server; a new one (id 0)
                                // only changes the local title, which EditPlaylistTask later
                                // passes to createPlaylist.
                                if (mPlaylistInfo.getId() != 0) {
                                    new RenamePlaylistTask(name).execute((Void) null);
                                } else {
                                    mTitle = name;
                                    mPlaylistInfo.setListName(mTitle);
                                    mEditPlaylistTitle.setText(mTitle);
                                }
                            }
                        }
                    });
        builder.setNegativeButton(getString(R.string.MBAPID_RENAMEPLAYLIST_BTN1), null);

        mNameInputDialog = builder.create();
        mNameInputDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mNameInputDialog.setCanceledOnTouchOutside(true);
        mNameInputDialog.show();
        // An AlertDialog's buttons are only available after show, so the initial enable state is
        // set here.
        Button positiveButton = mNameInputDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Editable editable = edit.getEditableText();
        if (editable.length() == 0)
            positiveButton.setEnabled(false);
        else
            positiveButton.setEnabled(true);
    }
    
    /**
     * Renames the playlist on the server using its id and current version, and resyncs the local
     * database when that succeeds.
     */
    public class RenamePlaylistTask extends WaitTask {
        
        private boolean renameSuccess;
        private String mName;
        
        public RenamePlaylistTask(String name) {
            super(mContext, getFragmentManager(), R.string.MBAPID_SAVING_MSG, 0);
            mName = name;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Stays -1 when the rename fails, so onPostExecute checks renameSuccess before reading
            // this result.
            int updateDbResult = -1;
            renameSuccess = CommonControl.updatePlaylistName(mContext, mPlaylistInfo.getId(), 
                    mPlaylistInfo.getVersion(), mName);
            if (renameSuccess) {
                // Database sync is serialized with other users of CommonDao.mSyncObj.
                synchronized (CommonDao.mSyncObj) {
                    updateDbResult = CommonControl.updateLocalDatabase(mContext, mActivity.getHandler());
                }
            }
            return updateDbResult;
        }
        
        @Override
        protected void onPostExecute(Integer updateDbResult) {
            super.onPostExecute(updateDbResult);
            if (renameSuccess) {
                if (updateDbResult == 0) {
                    // The new modify number is read from the synced database so later saves and
                    // reload compare against the renamed version; -1 leaves title and version
                    // unchanged.
                    int modifyNo = PlayListDao.getModifyNoOfPlaylistId(mPlaylistInfo.getId());
                    if (modifyNo != -1) {
                        mTitle = mName;
                        mPlaylistInfo.setListName(mTitle);
                        mPlaylistInfo.setVersion(modifyNo);
                        mEditPlaylistTitle.setText(mTitle);
                        if (mFromFragmnet instanceof TracksFragment) {
                            String title = mEditPlaylistTitle.getText().toString();
                            ((TracksFragment)mFromFragmnet).setTitle(title);
                        }
                    }
                } else {
                    // The rename went through but the local sync returned nonzero, so a sync error
                    // dialog is shown and the title is left as it was.
                    Common.showMessageDialog(mContext, R.string.MBAPID_EDITSENSME_SYNCERR_MSG, 
                            R.string.MBAPID_EDITSENSME_SYNCERR_BTN);
                }
            } else {
                // The server rename call failed; only a network error toast is shown.
                ToastUtil.showToast(mContext, R.string.MBAPID_NETWORKERR_MSG, Toast.LENGTH_SHORT);
            }
        }
    }
//==========================================================================================================
//Tracks List
//==========================================================================================================
    private class SetDataTask extends AsyncTask<Void, Void, ArrayList<ListAreaAudio>> {
        
        @Override
        protected ArrayList<ListAreaAudio> doInBackground(Void... params) {
            // Restricts the query to audio rows whose import type is zero or more, combined with
            // the codec filter from CommonControl.
            String externalCondition = " AND ( " + CommonDao.AUDIO_TBL_S + "." + CommonDao.IMPORTTYPE_FLD_S + " >= 0 )";
            String codecCondition = CommonControl.getCodecCondition(mContext, CommonDao.AUDIO_TBL_S);
            ArrayList<ListAreaAudio> array = new ArrayList<ListAreaAudio>();
            // The playlist itself is queried only on the first load; a later run with rows present
            // only appends handed-over tracks.
            if (mArray.size() == 0) {
                PlayListDao.selectPlaylistObjects(mContext,
                                                  mPlaylistInfo.getId(),
                                              array,
                                              externalCondition,
                                              codecCondition);
                int arraySize = array.size();
                for (int i = 0; i < arraySize; i++) {
                    // Stored tracks are set checked only when no hand-over list is pending;
                    // otherwise their check state is left as selectPlaylistObjects set it.
                    if (Common.addList == null) {
                        ListAreaAudio audio = array.get(i);
                        audio.setCheck(true);
                    }
                }
            }
            // Tracks picked on the add screens are handed over through the static Common.addList;
            // once they are shown (onPostExecute), it is cleared and set to null so a later reload
            // does not add them again, while a cancelled load leaves them for the next one.
            if (Common.addList != null) {
                int size = Common.addList.size();
                ArrayList<ListAreaAudio> tempList = new ArrayList<ListAreaAudio>();
                for (int i = 0; i < size; i++) {
                    ListAreaAudio audio = Common.addList.get(i);
                    audio.setCheck(true);
                    // Each handed-over track is marked checked and given its display name looked
                    // up by id, then appended after the stored tracks.
                    String name = ListAreaDao.selectAudioName(audio.getId());
                    audio.setName(name);
                    tempList.add(audio);
                }
                array.addAll(tempList);
            }
            //Enable Setting
            int[] externalIds = CommonControl.getStorageInformation(mContext);
            for (int i = 0; i < array.size(); i++) {
                if (array.get(i).getImportType() == 0) {
                    array.get(i).setEnable(true);
                } else {
                    if (externalIds !=  null) {
                        for (int j = 0; j < externalIds.length; j++) {
                            if (externalIds[j] == array.get(i).getImportType()) {
                                if (externalIds[j] > 0) {
                                    array.get(i).setEnable(true);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            return array;
        }
        
        @Override
        protected void onPostExecute(ArrayList<ListAreaAudio> array) {
            // Appends rather than replaces, matching doInBackground, which skips the query when
            // rows already exist.
            mArray.addAll(array);
            if (Common.addList != null) {
                Common.addList.clear();
                Common.addList = null;
            }
            mView.findViewById(R.id.progressRescan).setVisibility(View.GONE);
            mSaveButton.setVisibility(View.VISIBLE);
            // The header count covers every checked row, appended tracks included.
            int count = getCheckCount();
            mCount.setText(String.valueOf(count));
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Used on the add screens: adds the given tracks to mNewAddAudioArray unless the total would
     * exceed 1000.
     */
    public class AddToPlaylistListener implements View.OnClickListener {
        private ArrayList<ListAreaAudio> mAddAudioArray = new ArrayList<ListAreaAudio>();

        public AddToPlaylistListener(ArrayList<ListAreaAudio> get) {
            mAddAudioArray = get;
        }

        public void onClick(View v) {
            if ((mAddAudioArray != null) && (mAddAudioArray.size() > 0)) {
                // The limit counts pending additions, the tracks being added and every listed row,
                // checked or not. Example: 990 rows, 5 pending and 6 new give 1001, so the full
                // error is shown and nothing is added.
                int playlistTrackCount = mNewAddAudioArray.size() + mAddAudioArray.size() + mArray.size();
                if (1000 >= playlistTrackCount) {
                    ArrayList<ListAreaAudio> tmp = new ArrayList<ListAreaAudio>();
                    for (int i = 0; i < mAddAudioArray.size(); i++) {
                        // Each track is added as a new ListAreaAudio built from the picked one.
                        ListAreaAudio add = new ListAreaAudio(mAddAudioArray.get(i));
                        tmp.add(add);
                    }
                    mNewAddAudioArray.addAll(tmp);
                    String addMsg = mContext.getString(R.string.MBAPID_TRACKSADDED_MSG2);
                    // The singular message is used when exactly one track is pending, the plural
                    // one otherwise; both are formatted with the total pending count, not the
                    // number just added.
                    if (1 < mNewAddAudioArray.size()) {
                        addMsg = mContext.getString(R.string.MBAPID_TRACKSADDED_MSG);
                    }
                    ToastUtil.showToast(mContext, String.format(addMsg,
                            mNewAddAudioArray.size()), Toast.LENGTH_SHORT);
                    // The activity's current screen is notified so it can redraw with the new
                    // pending list.
                    if (mActivity instanceof LauncherActivity) {
                        LauncherActivity activity = ((LauncherActivity) mActivity);
                        FunctionFragment fragment = activity.getCurrentFragment();
                        fragment.notifyChanged();
                    }
                } else {
                    ToastUtil.showToast(mContext, mContext.getString(R.string.MBAPID_PLYLISTFULLERR_MSG),
                            Toast.LENGTH_SHORT);
                }
            } else {
                // An empty or null selection adds nothing and shows the no-playable-content
                // message.
                ToastUtil.showToast(mContext, mContext.getString(R.string.MBAPID_NOPLAYABLECONTENTERR_MSG),
                        Toast.LENGTH_SHORT);
            }
        }
    }
//==========================================================================================================
//Common Action
//==========================================================================================================
    @Override
    public void showNextFragment(FunctionFragment fragment) {
        // Phones use a different container than larger screens; the entry is named EDIT_PLAYLIST
        // so setEditComplition can return here in one pop, and commitAllowingStateLoss lets the
        // commit go through even after state is saved.
        FragmentTransaction fr = getFragmentManager().beginTransaction();
        Common.setFragmentAnimation(fr);
        int frameLayoutId = R.id.current_fragment;
        if (Common.isSmartPhone(mContext)) {
            frameLayoutId = R.id.function_fragment_frame;
        }
        fr.replace(frameLayoutId, fragment);
        fr.addToBackStack(EDIT_PLAYLIST);
        fr.commitAllowingStateLoss();
    }
    
    @Override
    public void onFunctionReselected() {
        // If another fragment occupies the main container, this one is put back without a back
        // stack entry.
        Fragment currentFragment = getFragmentManager().findFragmentById(R.id.current_fragment);
        if (currentFragment != this) {
            FragmentTransaction fr = getFragmentManager().beginTransaction();
            Common.setFragmentAnimation(fr);
            fr.replace(R.id.current_fragment, this);
            fr.commitAllowingStateLoss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header row added in initView.
        if (position == 0) {
            //Tracks
            mNewAddAudioArray = new ArrayList<ListAreaAudio>();
            showNextFragment(new SelectGenresFragment(this));
        } else {
            // List positions count the header, so with one header position 3 maps to mArray index
            // 2.
            ListAreaAudio audio = mArray.get(position - mListView.getHeaderViewsCount());
            // Rows that SetDataTask did not enable ignore taps.
            if (audio.isEnable()) {
                CheckBox check = (CheckBox) view.findViewById(R.id.check);
                boolean t = true;
                if (check.isChecked()) {
                    t = false;
                }
                // The listener is set before setChecked, so the change refreshes the adapter and
                // rows redraw from the model.
                check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        mAdapter.notifyDataSetChanged();
                    }
                });
                // The view and the model get the same toggled state, and the header count is then
                // recomputed from the model.
                check.setChecked(t);
                audio.setCheck(t);
                int count = getCheckCount();
                mCount.setText(String.valueOf(count));
            }
        }
    }
    
    /**
     * Counts checked rows; returns 0 when mArray is null.
     */
    private int getCheckCount() {
        int count = 0;
        if (mArray != null) {
            for (int i = 0; i < mArray.size(); i++) {
                if (mArray.get(i).getCheck()) {
                    count++;
                }
            }
        }
        return count;
    }
    
    private void clearCheck() {
        if (mArray != null) {
            int size = mArray.size();
            for (int i = 0; i < size; i++) {
                mArray.get(i).setCheck(false);
            }
        }
    }
    
    /**
     * Called when the add flow finishes: publishes the pending tracks in Common.addList, refilling
     * an existing list object if there is one, and pops every add screen, the one pushed under
     * EDIT_PLAYLIST included, back to this fragment.
     */
    public void setEditComplition() {
        if (Common.addList == null) {
            Common.addList = mNewAddAudioArray;
        } else {
            Common.addList.clear();
            Common.addList.addAll(mNewAddAudioArray);
        }
        getFragmentManager().popBackStack(EDIT_PLAYLIST, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
    
    @Override
    public boolean onBackPressed() {
        // Back closes the edit screen and reports the press as handled.
        removeFragment();
        return true;
    }
    
    private void removeFragment() {
        removeFragment(false);
    }
    
    /**
     * isEdit is true only after a successful save, so only then is the caller's title updated.
     */
    private void removeFragment(boolean isEdit) {
        if (mFromFragmnet instanceof TracksFragment) {
            if (isEdit) {
                String title = mEditPlaylistTitle.getText().toString();
                ((TracksFragment)mFromFragmnet).setTitle(title);
            }
            // Opened from a track list, only this entry is popped; otherwise the stack returns to
            // the PLAYLIST entry, which stays.
            getFragmentManager().popBackStack();
        } else {
            getFragmentManager().popBackStack("PLAYLIST", 0);
        }
    }
    
    /**
     * True when any id in array is also a pending addition; the labelled break stops both loops at
     * the first match, and a null list on either side gives false.
     */
    public boolean isExistNewAddAudio(ArrayList<ListAreaAudio> array) {
        boolean ret = false;
        if ((array != null) && (mNewAddAudioArray != null)) {
            OUT_LOOP: for (int i = 0; i < array.size(); i++) {
                int checkId = array.get(i).getId();
                for (int j = 0; j < mNewAddAudioArray.size(); j++) {
                    int addId = mNewAddAudioArray.get(j).getId();
                    if (checkId == addId) {
                        ret = true;
                        break OUT_LOOP;
                    }
                }
            }
        }
        return ret;
    }
    
    /**
     * Number of pending additions; 0 before the first add session.
     */
    public int getAddCount() {
        int count = 0;
        if (mNewAddAudioArray != null) {
            count = mNewAddAudioArray.size();
        }
        return count;
    }
    
    /**
     * Removes from mNewAddAudioArray the last pending entry whose id appears in the given list;
     * the labelled break ends both loops after one removal.
     */
    public class RemoveToPlaylistListener implements View.OnClickListener {
        private ArrayList<ListAreaAudio> mRemoveAudioArray = new ArrayList<ListAreaAudio>();

        public RemoveToPlaylistListener(ArrayList<ListAreaAudio> get) {
            mRemoveAudioArray = get;
        }

        @Override
        public void onClick(View v) {
            // Walking from the end means the index removed is the one just read, and the loop
            // stops right after.
            OUT_LOOP: for (int i = mNewAddAudioArray.size() - 1; 0 <= i; i--) {
                int addId = mNewAddAudioArray.get(i).getId();
                for (int j = 0; j < mRemoveAudioArray.size(); j++) {
                    ListAreaAudio removeAudio = mRemoveAudioArray.get(j);
                    int removeId = removeAudio.getId();
                    if (addId == removeId) {
                        mNewAddAudioArray.remove(i);
                        break OUT_LOOP;
                    }
                }
            }
            if (mActivity instanceof LauncherActivity) {
                LauncherActivity activity = ((LauncherActivity) mActivity);
                FunctionFragment fragment = activity.getCurrentFragment();
                fragment.notifyChanged();
            }
        }
    }
    /**
     * Saves the edited playlist: builds the edit commands, creates the playlist first when needed,
     * uploads the commands, then resyncs the local database.
     */
    private class EditPlaylistTask extends WaitTask {
        
        /**
         * Status read in onPostExecute; it starts at 1, which shows the network error if no call
         * sets it.
         */
        private int mHttpResult = 1;
        
        public EditPlaylistTask() {
            super(mContext, getFragmentManager(), R.string.MBAPID_SAVING_MSG, 0);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSaveButton.setEnabled(false);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int updateDbResult = -1;
            mEditArray = new ArrayList<EditListInfo>();
            // The list starts with a fixed first command, then one entry per checked row with
            // consecutive positions. Example: rows A checked, B unchecked, C checked give entries
            // for A at 0 and C at 1.
            mEditArray.add(new EditListInfo(2, -1, -1));
            int pos = 0;
            for (int i = 0; i < mArray.size(); i++) {
                ListAreaAudio audio = mArray.get(i);
                if (audio.getCheck()) {
                    mEditArray.add(new EditListInfo(0, audio.getId(), pos));
                    pos++;
                }
            }
            String playlistTitle = mEditPlaylistTitle.getText().toString();
            // Id 0 means the playlist does not exist yet: createPlaylist returns a status, the new
            // id and its version, and all three must be valid before the tracks are uploaded.
            if (mPlaylistInfo.getId() == 0) {
                int[] createResult = CommonControl.createPlaylist(mContext, null, playlistTitle);
                if ((createResult[0] == 0) 
                        && (createResult[1] != -1) && (createResult[2] != -1)) {
                    mPlaylistInfo.setId(createResult[1]);
                    mPlaylistInfo.setVersion(createResult[2]);
                    if (mFromFragmnet instanceof TracksFragment) {
                        ((TracksFragment)mFromFragmnet).setPlaylistInfo(createResult[1], createResult[2]);
                    }
                } else {
                    // A failed create returns early with its status, so updatePlaylist is not
                    // called.
                    mHttpResult = createResult[0];
                    return updateDbResult;
                }
                mHttpResult = createResult[0];
            }
            
            // The update sends the current version; on success the returned id and version replace
            // the stored ones.
            int[] result = CommonControl.updatePlaylist(mContext, 
                    mPlaylistInfo.getId(), mPlaylistInfo.getVersion(), mEditArray);
            mHttpResult = result[0];
            
            if ((mHttpResult == 0)
                    && (result[1] != -1) && (result[2] != -1)) {
                mPlaylistInfo.setId(result[1]);
                mPlaylistInfo.setVersion(result[2]);
                // Local sync runs under the shared lock, as in RenamePlaylistTask.
                synchronized (CommonDao.mSyncObj) {
                    updateDbResult = CommonControl.updateLocalDatabase(mContext, mActivity.getHandler());
                }
            }
            return updateDbResult;
        }
        
        @Override
        protected void onPostExecute(Integer updateDbResult) {
            super.onPostExecute(updateDbResult);
            // Status 0 confirms the save and closes the screen; 1 and 2 show the network error, 7
            // the saving error, and 41035 one of two playlist limit messages depending on whether
            // the id is still 0. Any other status shows no message.
            switch (mHttpResult) {
                case 0:
                    ToastUtil.showToast(mContext, getString(R.string.MBAPID_PLAYLISTSAVE_MSG), Toast.LENGTH_SHORT);
                    Common.addList = null;
                    removeFragment(true);
                    break;
                case 1:
                case 2:
                    ToastUtil.showToast(mContext, R.string.MBAPID_NETWORKERR_MSG, Toast.LENGTH_SHORT);
                    break;
                case 7:
                    ToastUtil.showToast(mContext, R.string.MBAPID_SAVINGERR_MSG, Toast.LENGTH_SHORT);
                    break;
                case 41035:
                    if (mPlaylistInfo.getId() == 0) {
                        ToastUtil.showToast(mContext, mContext.getString(R.string.MBAPID_PLYLISTLIMITERR_MSG), Toast.LENGTH_SHORT);
                    } else {
                        ToastUtil.showToast(mContext, getString(R.string.MBAPID_PLYLISTFULLERR_MSG), Toast.LENGTH_SHORT);
                    }
                    break;
            }
            // Re-enabled for every status, so a failed save can be retried.
            mSaveButton.setEnabled(true);
        }
    }
}
