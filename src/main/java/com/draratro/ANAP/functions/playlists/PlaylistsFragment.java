/*
 * Shows the playlists, opens a playlist's tracks on tap, and offers long-press menus to play,
 * enqueue, delete, edit, rename or NFC-send a playlist. It also creates new playlists, deletes
 * several at once in a checkbox mode, and changes the sort order. load() cancels any running
 * SetDataTask and starts a new one, which reads filter conditions and playlists off the UI thread
 * and then swaps them into mPlayListArray, the list the adapter shares. The delete and rename
 * tasks call CommonControl, resync the local database and start a fresh SetDataTask on success. In
 * normal mode the ListView carries one header row (position 0, "new playlist"), so every list
 * position is turned into an array index by subtracting getHeaderViewsCount(). mPosition,
 * mPlayListArray and the filter conditions are shared with the dialog fragments, which reach this
 * fragment through getTargetFragment().
 */
package com.draratro.ANAP.functions.playlists;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.ConfirmationDialog;
import com.draratro.ANAP.framework.functions.FileTypeItem;
import com.draratro.ANAP.framework.functions.FileTypeListener;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.functions.LauncherActivity;
import com.draratro.ANAP.framework.functions.NeedUpdateDialog;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.common.ContextAdapter;
import com.draratro.ANAP.functions.common.EditDialogBuilder;
import com.draratro.ANAP.functions.common.SimpleAdapter;
import com.draratro.ANAP.functions.common.WaitTask;
import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.ANAP.functions.tracks.TracksFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.dao.PlayListDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonScrollPosition;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.CommonStartPlay;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;
import jp.co.draratro.lfx.anap.entity.PlayingAudioInfo;
import jp.co.draratro.lfx.anap.view.MarqueeView;

public class PlaylistsFragment extends FunctionFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, FileTypeListener {
    public static final String PLAYLIST = "PLAYLIST";

    /**
     * Positions from this view include any header row, so callers subtract getHeaderViewsCount()
     * before indexing mPlayListArray.
     */
    private ListView mListView = null;

    /**
     * Created with the fragment, so it posts to the thread that built the fragment; it is also
     * handed to the marquee and play-queue helpers.
     */
    private Handler mHandler = new Handler();

    /**
     * Stays null in normal mode; initView fills it only in picker mode, and onItemClick prefixes
     * it to the next screen's breadcrumb.
     */
    private String mBreadCrumb = null;

    /**
     * The same instance is passed to PlayListAdapter, so it is only ever cleared and refilled in
     * place, never reassigned.
     */
    private ArrayList<PlaylistInfo> mPlayListArray = new ArrayList<PlaylistInfo>();

    /**
     * List position, header included, of the row last long-pressed; -1 until then.
     * ContextDialogFragment reads it to find the playlist it acts on.
     */
    private int mPosition = -1;

    /**
     * Computed in SetDataTask.doInBackground and then reused by every DAO query here; empty until
     * the first load has run.
     */
    private String mExternalCondition = "";

    /**
     * Codec filter set next to mExternalCondition by the same task; empty before the first load.
     */
    private String mCodecCondition = "";

    private PlayListAdapter mAdapter;

    /**
     * Current load task, or null after stopTask(); onPause cancels it through stopTask().
     */
    private SetDataTask mTask = null;

    /**
     * Saved in onPause and reload, restored in SetDataTask.onPostExecute, and cleared when the
     * sort order changes.
     */
    private CommonScrollPosition mScrollPosition = new CommonScrollPosition();

    /**
     * Last name dialog built; its TextWatcher reads this field to toggle the OK button.
     */
    private AlertDialog mNameInputDialog;

    private Context mContext;

    private View mView;

    private ImageView mBackButton;

    private TextView mTitle;

    /**
     * Header bar shown only while delete mode is on.
     */
    private View mCommonHeader;

    /**
     * Action button; deletePlaylistMode swaps its label and click handler, and updateRemoveButton
     * controls whether it is enabled.
     */
    private TextView mButton;

    /**
     * Select-all box; row checkbox handlers detach its listener while setting it, so the change
     * does not cascade to every row.
     */
    private CheckBox mAllCheck;

    /**
     * True while the checkbox delete screen is shown; it is set at the end of deletePlaylistMode,
     * after the list has been refilled.
     */
    private boolean mIsDeletePlaylistMode;

    private CommonFragmentActivity mActivity = null;

    /**
     * True when built through the two-argument constructor to pick a playlist. In that mode there
     * is no header row and no long-press menu, and the button completes the edit.
     */
    private boolean mIsUsePlaylist;

    private View mHeaderView;

    /**
     * Null when built with the no-argument constructor; when set, its listeners are attached to
     * each row.
     */
    private EditPlaylistsFragment mEditPlaylistFragment;

    /**
     * Deletes the given ids in order, then resyncs the local database on the background thread;
     * deleteSuccess holds the outcome of the last id attempted.
     */
    private class DeletePlaylistTask extends WaitTask {
        private ArrayList<Integer> playlistIds;

        private boolean deleteSuccess;

        public DeletePlaylistTask(ArrayList<Integer> array) {
            super(mContext, getFragmentManager(), R.string.MBAPID_DELETING_MSG, 0);
            this.playlistIds = array;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Stays -1 when the id list is null, so onPostExecute does not reload.
            int result = -1;
            if (playlistIds != null) {

                for (int i = 0; i < playlistIds.size(); i++) {
                    int playlistId = playlistIds.get(i);

                    // Overwritten for each id, so after the loop it reflects only the last
                    // attempt. With an empty list it stays false and the error toast is shown.
                    deleteSuccess = CommonControl.deletePlaylist(mContext, playlistId);

                    //失敗した場合
                    if (!deleteSuccess) {
                        //DB更新
                        CommonControl.updateLocalDatabase(mContext, mActivity.getHandler());
                        // Stops at the first failed id, so later ids are not attempted. Example:
                        // for ids [5, 8] where 8 fails, 5 is deleted, the loop breaks, no reload
                        // happens and the toast appears.
                        break;
                    }
                }
                //プレイリストを削除完了したので、自動的にオーディオをスキャンし、
                //プレール名及び内容の変更を自動的にDBに更新する。
                result = CommonControl.updateLocalDatabase(mContext, mActivity.getHandler());
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Reloads only when every delete succeeded and the resync returned 0. If the deletes
            // succeed but the resync returns anything else, there is neither a reload nor a toast.
            if (deleteSuccess && result == 0) {
            	//削除処理が終わったので編集が終わる
            	deletePlaylistMode(false);

                //再度プレイリストの内容をセットしなおす。
                mTask = new SetDataTask();
                // Kept in mTask so onPause's stopTask can cancel it; its own onPostExecute
                // refreshes the adapter again once data arrives.
                mTask.execute((Void) null);
                //リスト更新
                mAdapter.notifyDataSetChanged();
            }

            //サーバエラーが発生した場合はメッセージを表示。
            if (!deleteSuccess) {
                // Shown for any failed delete, including an empty or null id list.
                ToastUtil.showToast(mContext, R.string.MBAPID_NETWORKERR_MSG, Toast.LENGTH_SHORT);
            }

        }
    }

    /**
     * Renames one playlist on the server and then resyncs the local database; a result of 0
     * triggers a reload.
     */
    private class RenamePlaylistTask extends WaitTask {
        /**
         * List position as passed in, header row included.
         */
        private int position = -1;

        private String name;

        private boolean renameSuccess;

        public RenamePlaylistTask(int position, String name) {
            super(mContext, getFragmentManager(), R.string.MBAPID_SAVING_MSG, 0);
            this.position = position;
            this.name = name;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int result = -1;
            // Position to index: with one header, position 3 maps to mPlayListArray index 2.
            PlaylistInfo info = mPlayListArray.get(position - mListView.getHeaderViewsCount());
            // Sends the id and stored version together with the new name; the database sync below
            // runs only when this returns true.
            renameSuccess = CommonControl
                    .updatePlaylistName(mContext, info.getId(), info.getVersion(), name);

            if (renameSuccess) {
                //プレイリストを変更完了したので、自動的にオーディオをスキャンし、
                //プレール名及び内容の変更を自動的にDBに更新する。
                synchronized (CommonDao.mSyncObj) {
                    // Runs while holding CommonDao.mSyncObj, so it cannot interleave with other
                    // code that synchronizes on that object.
                    result = CommonControl.updateLocalDatabase(mContext, mActivity.getHandler());
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // result stays -1 when the rename fails, so only a successful rename followed by a
            // successful sync reloads the list.
            if (result == 0) {

                //再度プレイリストの内容をセットしなおす。
                mTask = new SetDataTask();
                mTask.execute((Void) null);
                //リスト更新
                mAdapter.notifyDataSetChanged();
            }

            //サーバエラーが発生した場合はメッセージを表示。
            if (!renameSuccess) {
                ToastUtil.showToast(mContext, R.string.MBAPID_NETWORKERR_MSG, Toast.LENGTH_SHORT);
            }
        }

    }

    //コンテクストメニュー用ダイアログ
    public static class ContextDialogFragment extends DialogFragment {
        /**
         * Long-press menu for one playlist. Its title and string-array id travel in the arguments
         * Bundle, so the no-argument constructor can rebuild it after recreation.
         */
        private int mMenuId;

        private String mTitle;

        private ArrayList<String> mData = new ArrayList<String>();

        private Context mContext;

        private CommonFragmentActivity mActivity;

        /**
         * Lets the framework recreate the dialog; the values come back from getArguments().
         */
        public ContextDialogFragment() {
        }

        //引数ありのコンストラクタ
        public ContextDialogFragment(String title, int id) {
            // Stored as arguments rather than fields, so onCreateDialog can read them again after
            // the dialog is recreated.
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putInt("menuId", id);
            setArguments(args);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The host must be a CommonFragmentActivity, or the cast fails.
            mActivity = (CommonFragmentActivity) getActivity();
            mContext = mActivity;
            mTitle = getArguments().getString("title");
            mMenuId = getArguments().getInt("menuId");
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            LayoutInflater factory = mActivity.getLayoutInflater();
            View view = factory.inflate(R.layout.context_title, null);

            MarqueeView marqueeTitle = (MarqueeView) view.findViewById(R.id.menu_title);
            ViewFlipper flipper = (ViewFlipper) view.findViewById(R.id.flipperTitle);
            // The custom title scrolls the playlist name through MarqueeView and ViewFlipper,
            // driven by the activity's handler.
            Common.startMarquee(mContext, mActivity.getHandler(), marqueeTitle, mTitle, flipper);
            builder.setCustomTitle(view);

            // The entries come from the array resource chosen in onItemLongClick: the smart or the
            // custom playlist menu.
            String[] menu = getResources().getStringArray(mMenuId);
            for (int i = 0; i < menu.length; i++) {
                // The NFC entry is left out on devices where Common.isNfcSupported is false, so
                // mData can be shorter than the resource array.
                if ((getString(R.string.MBAPID_CTMPLLISTCONTXT_MENU7).equals(menu[i]))
                        && (!Common.isNfcSupported(mContext))) {
                    continue;
                }
                mData.add(menu[i]);
            }

            // The adapter also receives the resource ids of the two enqueue labels.
            ContextAdapter adapter = new ContextAdapter(mContext, mData,
                    R.string.MBAPID_SMTPLLISTCONTXT_MENU2, R.string.MBAPID_SMTPLLISTCONTXT_MENU3);

            factory = mActivity.getLayoutInflater();
            view = factory.inflate(R.layout.context_list, null);
            ListView listView = (ListView) view.findViewById(R.id.list);
            listView.setAdapter(adapter);
            // Taps are handled by mListener; the dialog has no buttons of its own.
            listView.setOnItemClickListener(mListener);
            builder.setView(view);

            Dialog dialog = builder.create();
            // A touch outside simply closes the menu with no action.
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }

        /**
         * Dispatches on the tapped label text, so each branch matches only if the array strings
         * equal these string resources exactly.
         */
        private AdapterView.OnItemClickListener mListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set by onItemLongClick through setTargetFragment; the fragment's position and
                // lists are read from here.
                PlaylistsFragment fragment = (PlaylistsFragment) getTargetFragment();

                // In demo mode every entry just closes the menu.
                if (CommonPreference.getInstance().isDemoMode(mContext)) {

                    dismiss();
                    return;
                }

                // mData is already filtered, so position indexes the shown labels rather than the
                // resource array.
                String name = mData.get(position);
                //codecフィルターがリセットされているとき、codecフィルター機能が無効の場合のメッセージ
                if ((name.equals(getString(R.string.MBAPID_CTMPLLISTCONTXT_MENU4)) //ユーザープレイリスト削除
                || name.equals(getString(R.string.MBAPID_CTMPLLISTCONTXT_MENU5)))//ユーザープレイリスト編集
                && (!CommonPreference.getInstance().isCodecShowAll(mContext))) {
                    //設定からCodecフィルター機能をONにして下さいのフレーズ
                    Common.showResetCodecFilterError(mContext);
                    dismiss();
                    return;
                }

                // mPosition was stored by the long-press that opened this menu; subtracting the
                // header count gives the array index.
                PlaylistInfo info = fragment.mPlayListArray.get(fragment.mPosition - fragment.mListView.getHeaderViewsCount());

                //1.スマートプレイリスト時の処理
                if (name.equals(getString(R.string.MBAPID_SMTPLLISTCONTXT_MENU1))) {
                    //プレイリスト再生

                    CommonStartPlay startPlay = new CommonStartPlay(mContext, mActivity,
                            fragment, fragment.mPosition, getFragmentManager());
                    // Playback starts from the fragment and its saved list position.
                    startPlay.startPlay();

                } else if (name.equals(getString(R.string.MBAPID_SMTPLLISTCONTXT_MENU2))
                || name.equals(getString(R.string.MBAPID_SMTPLLISTCONTXT_MENU3))) {
                    //キューに追加
                    int addType = -1;

                    // The outer condition guarantees one of these matches, so addType is 3 or 4
                    // and never stays -1.
                    if (name.equals(getString(R.string.MBAPID_SMTPLLISTCONTXT_MENU2))) {
                        addType = 3;
                    } else if (name.equals(getString(R.string.MBAPID_SMTPLLISTCONTXT_MENU3))) {
                        addType = 4;
                    }

                    // Filled with the playlist's songs under the same storage and codec conditions
                    // as the visible list.
                    ArrayList<ListAreaAudio> infoArray = new ArrayList<ListAreaAudio>();
                    // Nothing is queued when the query returns false.
                    if (PlayListDao.selectPlaylistObjects(mContext, info.getId(), infoArray,
                            fragment.mExternalCondition, fragment.mCodecCondition)) {

                        // Current playing info is passed so the queue helper can add relative to
                        // it.
                        PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
                        //dislikeと再生できない曲を除く
                        Common.removeDislikeOrUnPlayableAndInitial(infoArray);
                        // Disliked and unplayable songs are removed before queueing, so the queued
                        // count can be lower than the playlist's shown count.
                        Common.addPlayQueue(mContext, fragment.mHandler, infoArray, audioInfo, addType, 7);
                    }

                    //2.ユーザープレイリスト時の処理
                } else if (name.equals(getString(R.string.MBAPID_CTMPLLISTCONTXT_MENU4))) {
                    //ユーザープレイリストを削除

                    DeleteConfirmatinDialog dialog = fragment.new DeleteConfirmatinDialog(mActivity, info);

                    // mTitle comes from the arguments and may be null; the generic playlists title
                    // is used in the message instead.
                    String playListName = mTitle;
                    if (mTitle == null) {
                        playListName = getString(R.string.MBAPID_PLAYLISTS_TITLE);
                    }
                    // The confirmation names the playlist; confirming runs DeletePlaylistTask with
                    // just this id.
                    String confMsg = getResources().getString(R.string.MBAPID_PLLISTDELCONF_MSG,
                            playListName);
                    dialog.setMessage(confMsg);
                    dialog.show();

                } else if (name.equals(getString(R.string.MBAPID_CTMPLLISTCONTXT_MENU5))) {
                    //ユーザープレイリストを編集
                    if (CommonControl.isNeedUpdateDeviceVersion(mContext)) {
                        //Model Updateが必要な機種の場合に表示するUpdate画面
                        NeedUpdateDialog updateDiag = new NeedUpdateDialog(mContext);
                        // Returns without dismiss(), so the menu stays open under the update
                        // dialog.
                        updateDiag.show();

                        // Returns right after the update dialog, so the database status is never
                        // checked.
                        return;
                    }

                    int dbStatus = CommonSoundInfo.getInstance().getDBStatus();
                    // Any non-zero status counts as unsynced and blocks editing.
                    if (dbStatus != 0) {

                        //DB同期エラーです。一度オーディオDBとの同期をしてからお試しください。
                        Common.showMessageDialog(mContext, R.string.MBAPID_ADDTOPLAYLIST_SYNCERR_MSG,
                                R.string.MBAPID_ADDTOPLAYLIST_SYNCERR_BTN, null);
                        dismiss();
                        return;
                    }

                    // Opens the editor for this playlist, passing the list fragment so the editor
                    // can refer back to it.
                    showNextFragment(new EditPlaylistsFragment(mTitle, info, fragment));

                } else if (name.equals(getString(R.string.MBAPID_CTMPLLISTCONTXT_MENU6))) {
                    //プレイリストの名前を変更

                    fragment.showNameInputDialog(mTitle, true, fragment.mPosition);

                } else if (name.equals(getString(R.string.MBAPID_CTMPLLISTCONTXT_MENU7))) {
                    //NFC転送
                    Common.showNfcDialog(mContext, mActivity.getHandler(),
                            "pl", String.valueOf(info.getId()), mTitle);
                }

                // Every handled entry ends by closing the menu.
                dismiss();
            }

        };

        /**
         * Same navigation as the outer fragment's method: the container is chosen by device type
         * and the step is pushed on the back stack.
         */
        protected void showNextFragment(FunctionFragment fragment) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Common.setFragmentAnimation(ft);

            int id = R.id.current_fragment;
            // Phones use the function frame; other devices use the current-fragment container.
            if (Common.isSmartPhone(mContext)) {
                id = R.id.function_fragment_frame;
            }

            ft.replace(id, fragment);
            ft.addToBackStack(null);
            // commitAllowingStateLoss avoids an exception after state is saved, but such a step
            // can be lost if the activity is restored.
            ft.commitAllowingStateLoss();
        }

    }

    /**
     * An inner, non-static class so positiveEvent can start DeletePlaylistTask on the owning
     * fragment; it deletes exactly one playlist.
     */
    public class DeleteConfirmatinDialog extends ConfirmationDialog {
        private PlaylistInfo mInfo;

        public DeleteConfirmatinDialog(Context context, PlaylistInfo info) {
            super(context, R.string.MBAPID_PLLISTDELCONF_BTN2, -1);
            this.mInfo = info;
        }

        @Override
        public void positiveEvent() {
            // A one-element list lets the multi-delete task handle a single deletion.
            ArrayList<Integer> array = new ArrayList<Integer>();
            array.add(mInfo.getId());

            //ユーザープレイリスト削除処理
            DeletePlaylistTask task = new DeletePlaylistTask(array);
            task.execute((Void) null);
        }

        /**
         * Declining does nothing; the list is left unchanged.
         */
        @Override
        public void negativeEvent() {
        }
    }

    /**
     * Binds PlaylistInfo rows from the fragment's shared list, adds checkboxes in delete mode, and
     * in picker mode wires the editor's add and remove buttons per row.
     */
    private class PlayListAdapter extends ArrayAdapter<PlaylistInfo> {

        private LayoutInflater mInflater;
        /**
         * Separate from the fragment's flag of the same name; setDeletePlaylistMode keeps it in
         * step, and getView reads only this one.
         */
        private boolean mIsDeletePlaylistMode;
        /**
         * When null, the per-row add and remove controls are left untouched.
         */
        private EditPlaylistsFragment mEditPlaylistFragment;

        public PlayListAdapter(Context context, EditPlaylistsFragment fragment,
                int textViewResourceId, ArrayList<PlaylistInfo> objects) {
            super(context, textViewResourceId, objects);
            mInflater = LayoutInflater.from(context);
            mEditPlaylistFragment = fragment;
        }

        @Override
        public int getCount() {
            // Counts the fragment's list directly; it is the same instance passed to the
            // superclass, so getItem agrees with it.
            return mPlayListArray.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Views are recycled through the ViewHolder tag, so every per-row state below must be
            // reset on each bind.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_playlist, null);

                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.name);
                holder.count = (TextView) convertView.findViewById(R.id.count);
                holder.check = (CheckBox) convertView.findViewById(R.id.check);
                holder.llEditPlaylist = (View) convertView.findViewById(R.id.llEditPlaylist);
                holder.imgAddToPlaylist = (ImageView) convertView
                        .findViewById(R.id.imgAddPlaylist);
                holder.imgRemoveToPlaylist = (ImageView) convertView
                        .findViewById(R.id.imgRemovePlaylist);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final PlaylistInfo info = getItem(position);
            // setText is skipped when the name is unchanged, so a recycled view showing the same
            // name is not reset.
            if (!info.getListName().equals(holder.text.getText().toString())) {
                holder.text.setText(info.getListName());
            }

            // The count comes from selectPlaylistInfo, run during getPlaylistData.
            holder.count.setText(String.valueOf(info.getListObjNum()));

            // All of the editor controls must exist in the layout and a picker fragment must be
            // present before any editing UI is shown.
            if (holder.llEditPlaylist != null && holder.imgAddToPlaylist != null
                    && holder.imgRemoveToPlaylist != null && mEditPlaylistFragment != null) {
                holder.llEditPlaylist.setVisibility(View.VISIBLE);

                // Empty playlists hide only the add icon; the remove icon keeps whatever
                // visibility it had before.
                if (info.getListObjNum() <= 0) {
                    holder.imgAddToPlaylist.setVisibility(View.INVISIBLE);
                } else {
                    // The songs are queried each time the row is bound, on the UI thread. The
                    // query uses the storage condition but an empty codec condition, unlike the
                    // list load.
                    ArrayList<ListAreaAudio> arrAddSongs = new ArrayList<ListAreaAudio>();
                    String externalCondition = CommonControl
                            .getExternalStorageConditions(PlaylistsFragment.this.mContext);
                    PlayListDao.selectPlaylistObjects(PlaylistsFragment.this.mContext,
                            info.getId(), arrAddSongs,
                            externalCondition, "");
                    // Unplayable songs are dropped; the same list is handed to both the add and
                    // the remove listener.
                    Common.removeUnPlayableAndInitial(arrAddSongs);

                    holder.imgAddToPlaylist.setVisibility(View.VISIBLE);
                    holder.imgAddToPlaylist.setOnClickListener(mEditPlaylistFragment.new AddToPlaylistListener(arrAddSongs));
                    holder.imgRemoveToPlaylist.setOnClickListener(mEditPlaylistFragment.new RemoveToPlaylistListener(arrAddSongs));
                }
            }

            // Checkboxes appear only when the adapter's own delete flag is set.
            if (holder.check != null && mIsDeletePlaylistMode) {

                holder.check.setVisibility(View.VISIBLE);
                // The listener is replaced before setChecked, so the setChecked call below updates
                // this row's info and not the one a recycled view showed earlier.
                holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        info.setCheck(isChecked);

                        //削除チェックボックスの状態を監視
                        if (isChecked) {
                            // Guarded because rebinding after select-all fires this handler again
                            // for ids already present.
                            if (!mCheckArray.contains(info.getId())) {
                                mCheckArray.add(info.getId());
                            }
                        } else {
                            if (mCheckArray.size() > 0) {
                                // The cast selects remove(Object), removing the id value; a plain
                                // int would remove by index.
                                mCheckArray.remove((Integer) info.getId());
                            }
                        }

                        // Three select-all states. Example: with 5 playlists, 5 checked gives a
                        // plain checked box, 2 checked gives the mixed drawable, and 0 checked
                        // gives an unchecked box.
                        if (mPlayListArray.size() == mCheckArray.size()) {
                            mAllCheck.setButtonDrawable(R.drawable.check_box);
                            // Detached so setChecked does not run mAllCheckedChangeListener, which
                            // would check or uncheck every playlist.
                            mAllCheck.setOnCheckedChangeListener(null);
                            mAllCheck.setChecked(true);

                        } else if (mCheckArray.size() > 0) {
                            mAllCheck.setButtonDrawable(R.drawable.check_box_mix);
                            mAllCheck.setOnCheckedChangeListener(null);
                            mAllCheck.setChecked(true);

                        } else {
                            mAllCheck.setButtonDrawable(R.drawable.check_box);
                            mAllCheck.setOnCheckedChangeListener(null);
                            mAllCheck.setChecked(false);
                        }
                        // Restored so that a user tap on select-all works again.
                        mAllCheck.setOnCheckedChangeListener(mAllCheckedChangeListener);
                    }
                });

                // Fires the new listener only if the state actually changes.
                holder.check.setChecked(info.isCheck());
            } else {
                holder.check.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Only stores the flag; the caller must call notifyDataSetChanged for it to show.
         */
        public void setDeletePlaylistMode(boolean isDeletePlaylistMode) {
            mIsDeletePlaylistMode = isDeletePlaylistMode;
        }

        private class ViewHolder {
            private TextView text;

            private TextView count;

            private CheckBox check;

            private View llEditPlaylist;

            private ImageView imgAddToPlaylist;

            private ImageView imgRemoveToPlaylist;
        }
    }

    /**
     * Single-choice sort picker. The row chosen is kept in mPosition and applied only on OK, which
     * saves a value from 0 to 5 and reloads the target fragment.
     */
    public static class SortValueDialog extends DialogFragment {
        private String[] mArray;

        private Context mContext;

        /**
         * First holds the stored sort value, then the matching row in mArray, then the last row
         * tapped; it is reset to -1 on cancel.
         */
        private int mPosition = -1;

        public SortValueDialog() {
        }

        //引数ありのコンストラクタ
        public SortValueDialog(Context con, String[] array) {
            // The context is kept only in this instance; after recreation onCreateDialog falls
            // back to getActivity().
            mContext = con;
            Bundle args = new Bundle();
            args.putStringArray("array", array);
            setArguments(args);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Set by showSortValueDialog; used for the handler, the scroll reset and load().
            final PlaylistsFragment fragment = (PlaylistsFragment) getTargetFragment();
            if (null == mContext) {
                mContext = getActivity();
            }
            mArray = getArguments().getStringArray("array");
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            LayoutInflater factory = getActivity().getLayoutInflater();
            View view = factory.inflate(R.layout.context_title, null);

            // The stored value is an index into R.array.menu_playlists_sort; it is mapped to a row
            // of mArray further down.
            mPosition = CommonPreference.getInstance().getSortPlaylist(mContext);
            String title = getString(R.string.MBAPID_OPTPLAYLISTSORT_TITLE);

            MarqueeView marqueeTitle = (MarqueeView) view.findViewById(R.id.menu_title);
            ViewFlipper flipper = (ViewFlipper) view.findViewById(R.id.flipperTitle);
            Common.startMarquee(mContext, fragment.mHandler, marqueeTitle, title, flipper);
            builder.setCustomTitle(view);

            builder.setPositiveButton(R.string.MBAPID_OPTPLAYLISTSORT_BTN2,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK ignores an out-of-range selection.
                            if (mPosition >= 0 && mArray.length > mPosition) {
                                //選択されたソート値の処理
                                int value = -1;

                                // The value is chosen by label, not by row, so it stays correct
                                // even if mArray's order differs from the resource array.
                                String selectName = mArray[mPosition];

                                // Example: a row labelled MENU5 stores 4, and getPlaylistData then
                                // sorts by track count with the most tracks first.
                                if (getString(R.string.MBAPID_OPTPLAYLISTSORT_MENU1)
                                        .equals(selectName)) {
                                    value = 0;
                                } else if (getString(R.string.MBAPID_OPTPLAYLISTSORT_MENU2)
                                        .equals(selectName)) {
                                    value = 1;
                                } else if (getString(R.string.MBAPID_OPTPLAYLISTSORT_MENU3)
                                        .equals(selectName)) {
                                    value = 2;
                                } else if (getString(R.string.MBAPID_OPTPLAYLISTSORT_MENU4)
                                        .equals(selectName)) {
                                    value = 3;
                                } else if (getString(R.string.MBAPID_OPTPLAYLISTSORT_MENU5)
                                        .equals(selectName)) {
                                    value = 4;
                                } else if (getString(R.string.MBAPID_OPTPLAYLISTSORT_MENU6)
                                        .equals(selectName)) {
                                    value = 5;
                                }

                                // An unknown label stores nothing and does not reload.
                                if (value != -1) {
                                    CommonPreference.getInstance().setSortPlaylist(mContext, value);
                                    //ソートを変更すると、ソート位置もリセットされる
                                    fragment.mScrollPosition.clearScrollPosition();
                                    //ソートして表示
                                    fragment.load();
                                }
                                // Dismissed after a valid selection, whether or not a value
                                // matched.
                                dismiss();
                            }
                        }
                    });

            builder.setNegativeButton(R.string.MBAPID_OPTPLAYLISTSORT_BTN1_1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismiss();
                            // Reset so a later OK on this instance does not reuse the old choice.
                            mPosition = -1;
                        }
                    });

            factory = getActivity().getLayoutInflater();
            view = factory.inflate(R.layout.context_list, null);
            ListView listView = (ListView) view.findViewById(R.id.list);
            // Rows show the labels exactly as passed in.
            SimpleAdapter adapter = new SimpleAdapter(mContext, mArray);

            listView.setAdapter(adapter);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            // Resource labels indexed by the stored sort value.
            String[] menu = getResources().getStringArray(R.array.menu_playlists_sort);
            for (int i = 0, size = mArray.length; i < size; i++) {
                // Looks up the stored value's label in mArray. Example: stored 2 means label
                // menu[2], so mPosition becomes the index where that label appears in mArray.
                if (menu[mPosition].equals(mArray[i])) {
                    mPosition = i;
                    break;
                }
            }
            // Pre-checks the current sort row.
            listView.setItemChecked(mPosition, true);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Only records the row; nothing is saved until OK.
                    mPosition = position;
                }
            });
            builder.setView(view);

            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setTitle(title);
            return dialog;
        }

    }

    /**
     * Used when the framework recreates the fragment: normal mode, with no picker editor.
     */
    public PlaylistsFragment() {
    }

    /**
     * Select-all handler. It rebuilds mCheckArray from scratch, where mCheckArray holds the ids of
     * the checked playlists. Those ids also restore check flags after each reload in
     * getPlaylistData.
     */
    private CompoundButton.OnCheckedChangeListener mAllCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // 現在選択されているプレイリストのidを保持
            mCheckArray.clear();

            // Sets every PlaylistInfo's flag, so the rows pick up the state on the next bind.
            for (int i = 0; i < mPlayListArray.size(); i++) {
                mPlayListArray.get(i).setCheck(isChecked);

                if (isChecked) {
                    mCheckArray.add(mPlayListArray.get(i).getId());
                }
            }

            // The action button is enabled exactly when select-all is checked.
            updateRemoveButton(isChecked);

            // The rebind calls setChecked on each row, which fires the row handlers; their
            // duplicate guard keeps mCheckArray free of repeats.
            mAdapter.notifyDataSetChanged();
        }
    };

    // 現在選択されているプレイリストのidを保持
    private ArrayList<Integer> mCheckArray = new ArrayList<Integer>();

    /**
     * Picker-mode constructor. These values are not saved in arguments, so a recreated fragment
     * falls back to the defaults.
     */
    public PlaylistsFragment(boolean isUsePlaylist, EditPlaylistsFragment fragment) {
        mIsUsePlaylist = isUsePlaylist;
        mEditPlaylistFragment = fragment;
    }

    /**
     * Read by screens opened from here to know they are in picker mode.
     */
    public boolean isUsePlaylist() {
        return mIsUsePlaylist;
    }

    public boolean isDeletePlaylistMode() {
        return mIsDeletePlaylistMode;
    }

    /**
     * Layout that supplies the list, title, breadcrumb, header, button, select-all box and
     * progress view looked up in initView.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.common_list_fragment;
    }

    /**
     * Falls back to a fixed id only when the superclass has none.
     */
    @Override
    public String getFunctionId() {

        //画面に関する情報
        String functionId = super.getFunctionId();
        if (functionId == null) {
            functionId = "service:sony.com:ANAP:playlists";
        }

        return functionId;
    }

    /**
     * initView runs before mActivity is assigned, so nothing it calls may use mActivity.
     */
    @Override
    protected void onInitialCreateView(View view, Bundle savedInstanceState) {
        super.onInitialCreateView(view, savedInstanceState);

        initView(view);

        // The host must be a CommonFragmentActivity.
        mActivity = (CommonFragmentActivity) getActivity();
        mActivity.setCurrentFragment(this);
    }

    /**
     * In picker mode the editor reloads first. The list then loads if it is empty and no task is
     * running, or reloads if a database sync flagged playlists as changed.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the picker editor each time this screen resumes.
        if (mIsUsePlaylist && mEditPlaylistFragment != null) {
            mEditPlaylistFragment.reload();
        }

        //初回起動時の処理
        //リストデータがない場合DBが同期された場合。
        if ((mAdapter.getCount() <= 0) && (!isRunning())
                ) {
            // A task that is still PENDING counts as not running, so load() cancels it and starts
            // a new one.
            load();
        } else if (Common.getInstance().isUpdatePlaylist()) {
            //DB同期されたのでリストを更新
            reload();
        }
    }

    /**
     * Stops loading and records the scroll offset for when the fragment comes back.
     */
    @Override
    public void onPause() {
        super.onPause();
        //タスクの中断処理
        stopTask();

        // Saved after the task is cancelled; reload and onPostExecute use it.
        mScrollPosition.setScrollPosition(mListView);
    }

    /**
     * True only in the RUNNING state; PENDING and FINISHED tasks report false.
     */
    private boolean isRunning() {
        boolean result = false;

        if (mTask != null) {
            if (mTask.getStatus() == AsyncTask.Status.RUNNING) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Builds the title, breadcrumb, list, header, adapter and back button, leaves delete mode,
     * then loads unless a playlist update is pending.
     */
    private void initView(View view) {
        // The context is fixed here and used by the adapter, the tasks and the dialogs.
        mContext = getActivity();
        mView = view;

        //タイトル表示
        mTitle = (TextView) mView.findViewById(R.id.title);
        mTitle.setText(R.string.MBAPID_PLAYLISTS_TITLE);

        //パンくず表示
        TextView breadCrumb = (TextView) mView.findViewById(R.id.breadCrumb);
        // In picker mode an empty breadcrumb defaults to the add-to-playlist title.
        if (TextUtils.isEmpty(mBreadCrumb) && mIsUsePlaylist) {
            mBreadCrumb = getString(R.string.MBAPID_ADDTOPLAYLISTTOP_TITLE);
        }
        // The breadcrumb stays hidden when there is no text.
        if (!TextUtils.isEmpty(mBreadCrumb)) {
            breadCrumb.setVisibility(View.VISIBLE);
            breadCrumb.setText(mBreadCrumb);
        }

        //全選択
        mListView = (ListView) view.findViewById(R.id.list);

        // Select-all starts with its listener attached; row handlers detach and reattach it.
        mAllCheck = (CheckBox) view.findViewById(R.id.allcheck);
        mAllCheck.setOnCheckedChangeListener(mAllCheckedChangeListener);

        //ボタン
        mButton = (TextView) mView.findViewById(R.id.completionButton);

        // A new view starts with no checked ids.
        mCheckArray.clear();

        mCommonHeader = view.findViewById(R.id.header);

        // Sets the list's row divider drawable.
        mListView.setDivider(getResources().getDrawable(R.drawable.list_line_40));

        if (!mIsUsePlaylist) {
            // Added only in normal mode, so position 0 is this "new playlist" header.
            mHeaderView = getLayoutInflater(null).inflate(R.layout.item_playlist_header, null);
            TextView allPlaylisNametText = (TextView) mHeaderView.findViewById(R.id.allName);
            allPlaylisNametText.setText(getString(R.string.MBAPID_PLAYLISTS_LIST1));
            // Added before setAdapter is called below.
            mListView.addHeaderView(mHeaderView);
        }

        // Created once and kept across view recreation, still bound to the same mPlayListArray.
        if (mAdapter == null) {
            mAdapter = new PlayListAdapter(mContext, mEditPlaylistFragment,
                    R.layout.context_playlist_item, mPlayListArray);
        }
        // The fragment receives both tap and long-press events on the list.
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        // Hidden unless running on a phone or in picker mode.
        int visible = View.GONE;

        // On a phone or in picker mode the back button is visible.
        if (Common.isSmartPhone(mContext) || mIsUsePlaylist) {
            visible = View.VISIBLE;
        }

        //Backボタン
        mBackButton = (ImageView) view.findViewById(R.id.backButton);
        // The layout may lack a back button, so it is null-checked.
        if (mBackButton != null) {
            mBackButton.setVisibility(visible);
            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back arrow behaves like the hardware back key.
                    onBackPressed();
                }
            });
        }

        //初期表示
        deletePlaylistMode(false);

        // When an update is pending, the load is left to onResume, which either loads an empty
        // list or reloads.
        if (!Common.getInstance().isUpdatePlaylist()) {
            load();
        }

    }

    /**
     * Long-press menu entry point; it always returns true so the press is consumed even when no
     * menu is shown.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        //オフラインモードの場合
        if (CommonPreference.getInstance().isOfflineMode(mContext)) {
            // Offline mode swallows long presses with no menu.
            return true;
        }

        // The menu appears only in normal, non-delete mode and never for position 0, the header
        // row.
        if (!mIsUsePlaylist && !mIsDeletePlaylistMode && position != 0) {
            mPosition = position;

            //ユーザープレイリストの場合
            int id2 = R.array.menu_custom_playlist;

            //スマートプレイリストの場合
            PlaylistInfo info = mPlayListArray.get(position - mListView.getHeaderViewsCount());
            // Smart playlists get their own menu array; all others get the custom-playlist menu.
            if (info.isSmartList()) {
                id2 = R.array.menu_smart_playlist;
            }

            // The title is read from the row's name view.
            ContextDialogFragment dialog = new ContextDialogFragment(
                    ((TextView) view.findViewById(R.id.name)).getText().toString(), id2);
            // Lets the dialog reach this fragment's state through getTargetFragment().
            dialog.setTargetFragment(this, 0);
            dialog.show(getFragmentManager(), ContextDialogFragment.class.getSimpleName());
        }
        // Returning true also prevents a click from following the long press.
        return true;
    }

    /**
     * In delete mode a tap toggles the row checkbox. In normal mode position 0 creates a playlist.
     * Any other tap opens that playlist's tracks.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header was removed on entering delete mode, so here position 0 is the first
        // playlist.
        if (mIsDeletePlaylistMode) {
            // Toggling the checkbox fires the row listener, which updates the info's check flag
            // and mCheckArray.
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);
            //現在の状態を反転
            boolean isChecked = checkBox.isChecked();
            // Inverts the current checkbox state.
            if (isChecked) {
                isChecked = false;
            } else {
                isChecked = true;
            }
            checkBox.setChecked(isChecked);

            // Enabled if any playlist is checked; the scan stops at the first one found.
            boolean enable = false;
            PlaylistInfo info;
            for (int i = 0; i < mPlayListArray.size(); i++) {
                info = mPlayListArray.get(i);
                if (info.isCheck()) {
                    enable = true;
                    break;
                }
            }

            // Refreshes the list only when the first row is tapped.
            if (position == 0) {
                mAdapter.notifyDataSetChanged();
            }

            // Applies the button state found by the scan above.
            updateRemoveButton(enable);

        } else if (position == 0 && !mIsUsePlaylist) {
            //新規プレイリスト作成

            //デモモード
            if (CommonPreference.getInstance().isDemoMode(mContext)) {
                // Demo mode cannot create playlists.
                return;
            }

            // A non-zero database status shows the sync error instead of the name dialog.
            int dbStatus = CommonSoundInfo.getInstance().getDBStatus();
            if (dbStatus != 0) {

                //DB同期エラーです。一度オーディオDBとの同期をしてからお試しください。
                int msgResId = R.string.MBAPID_ADDTOPLAYLIST_SYNCERR_MSG;
                int btnResId = R.string.MBAPID_ADDTOPLAYLIST_SYNCERR_BTN;
                Common.showMessageDialog(mContext, msgResId, btnResId, null);
                return;
            }

            // The playlist count is checked first; if Common.isCreatePlaylist refuses, the limit
            // toast is shown instead.
            if (Common.isCreatePlaylist(mPlayListArray)) {
                String name = getString(R.string.MBAPID_NEWPLAYLIST_TEXTBOX);
                // A new playlist uses the default name; the position argument has no effect unless
                // the dialog is renaming.
                showNameInputDialog(name, false, position);
            } else {
                ToastUtil.showToast(mContext, mContext.getString(R.string.MBAPID_PLYLISTLIMITERR_MSG), Toast.LENGTH_SHORT);
            }
        } else {

            // Reads the title from the tapped row.
            TextView textView;
            textView = (TextView) view.findViewById(R.id.name);
            // Falls back to the allName view for a row without a name view.
            if (textView == null) {
                textView = (TextView) view.findViewById(R.id.allName);
            }

            String title = textView.getText().toString();

            // Example: with mBreadCrumb "A", the next screen shows "A / " followed by the
            // playlists title; without it, just the playlists title.
            String breadCrumb = getString(R.string.MBAPID_PLAYLISTS_TITLE);
            if (mBreadCrumb != null) {
                breadCrumb = mBreadCrumb + " / " + breadCrumb;
            }
            // Opens TracksFragment for the chosen playlist, passing picker mode and the editor
            // along.
            showNextFragment(new TracksFragment(title, breadCrumb, 4,
                    mPlayListArray.get(position - mListView.getHeaderViewsCount()), mIsUsePlaylist, mEditPlaylistFragment));
        }
    }

    //決定ボタンの有効無効設定
    private void updateRemoveButton(boolean isEnable) {

        // The button changes only when its state differs; an enabled button gets white text and a
        // disabled one gets white_30 text.
        if (isEnable) {
            if (!mButton.isEnabled()) {
                //画像の変更
                mButton.setEnabled(true);
                mButton.setTextColor(Common.getColor(mContext, R.color.white));
            }
        } else if (!isEnable) {
            if (mButton.isEnabled()) {
                //画像の変更
                mButton.setEnabled(false);
                mButton.setTextColor(Common.getColor(mContext, R.color.white_30));
            }
        }
    }

    /**
     * Back handling: delete mode is closed first; at the top level with a hidden back button the
     * activity finishes; otherwise the superclass decides.
     */
    @Override

    public boolean onBackPressed() {

        //プレイリスト削除
        if (mIsDeletePlaylistMode) {
            //ヘッダーとボタンのレイアウトを元に戻す。
            deletePlaylistMode(false);
            // Consumes back, so leaving delete mode never navigates away.
            return true;
        } else if (!mIsUsePlaylist && mBackButton != null && mBackButton.getVisibility() != View.VISIBLE) {
            // A normal top-level screen whose back button is not visible ends the activity.
            mActivity.finish();
            return false;
        } else {
            //プレイリストまたはオートブックマークから戻った場合は、RestoreActionbarを呼ぶ
            if (mActivity != null && Common.isSmartPhone(mContext) && mActivity instanceof LauncherActivity) {
                ((LauncherActivity) mActivity).setActionBarButton();
            }

            // On a phone under LauncherActivity the action bar buttons are restored before the
            // superclass handles back.
            return super.onBackPressed();
        }
    }

    /**
     * プレイリストの名前入力する。
     */

    public void showNameInputDialog(String name, final boolean isRename, final int position) {

        // Builds the name dialog for a rename (isRename true, position used) or for a new playlist
        // (opens the editor).
        String title;
        if (isRename) {
            title = getString(R.string.MBAPID_RENAMEPLAYLIST_TITLE);
        } else {
            title = getString(R.string.MBAPID_NEWPLAYLIST_TITLE);
        }

        // The builder receives the starting name, the title, the handler and two more settings
        // passed through unchanged.
        EditDialogBuilder builder = new EditDialogBuilder(mContext, name, title, 1,
                true, mActivity.getHandler());

        // The field is read both by the watcher and by the OK handler.
        final EditText edit = builder.getEditText();
        // Keeps OK disabled while the text is empty.
        edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The field is set only after builder.create(), so early text events are ignored.
                if (mNameInputDialog != null) {
                    Button btn = mNameInputDialog.getButton(DialogInterface.BUTTON_POSITIVE);

                    // An empty field disables OK and any text enables it.
                    if (edit.getEditableText().length() == 0) {
                        btn.setEnabled(false);
                    } else {
                        btn.setEnabled(true);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        // OKボタンを表示して、ボタン押下時の処理を設定する
        builder.setPositiveButton(getString(R.string.MBAPID_RENAMEPLAYLIST_BTN2),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is sent as typed; it is not trimmed.
                        String name = edit.getText().toString();

                        // A second empty check for when OK is reached without the watcher having
                        // run.
                        if (!name.isEmpty()) {

                            // A rename runs RenamePlaylistTask with the position the menu was
                            // opened for.
                            if (isRename) {
                                //ユーザープレイリスト名変更、サーバー処理
                                RenamePlaylistTask task = new RenamePlaylistTask(position, name);
                                task.execute((Void) null);
                            } else {
                                // A new name starts the editor with an empty PlaylistInfo; nothing
                                // is saved until the editor completes.
                                showNextFragment(new EditPlaylistsFragment(name, new PlaylistInfo(), PlaylistsFragment.this));
                            }
                        }
                    }
                });

        // キャンセルボタンを表示して、ボタン押下時の処理を設定する
        builder.setNegativeButton(getString(R.string.MBAPID_RENAMEPLAYLIST_BTN1), null);

        // Created before its window is changed and before its buttons can be read.
        mNameInputDialog = builder.create();
        //キーボードを自動び表示する
        mNameInputDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // A tap outside closes the dialog without changing anything.
        mNameInputDialog.setCanceledOnTouchOutside(true);
        // Must come before getButton below, since an AlertDialog's buttons do not exist until it
        // is shown.
        mNameInputDialog.show();

        //入力されていないとOKボタンを押下出来ないようにする
        Button btn = mNameInputDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Sets OK's initial state, because the watcher only fires on later edits.
        if (edit.getEditableText().length() == 0) {
            btn.setEnabled(false);
        } else {
            btn.setEnabled(true);
        }
    }

    //次の階層へ進む
    @Override
    public void showNextFragment(FunctionFragment fragment) {
        // Replaces the visible screen with the given fragment and pushes it on the back stack, so
        // back returns here.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Common.setFragmentAnimation(ft);

        int id = R.id.current_fragment;
        if (Common.isSmartPhone(mContext)) {
            id = R.id.function_fragment_frame;
        }

        ft.replace(id, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * When this function is selected again, delete mode is left, and this fragment is restored
     * into the current container if another screen is showing.
     */
    @Override
    public void onFunctionReselected() {

        // Only R.id.current_fragment is checked, even on phones.
        Fragment current = getFragmentManager().findFragmentById(
                R.id.current_fragment);

        //戻るメニューらしきものがある場合はツリーのルート階層まで戻る。
        if (current == this) {
            // Already showing: just leave delete mode.
            deletePlaylistMode(false);
        } else {
            //プレイリスト削除モード解除
            deletePlaylistMode(false);

            // Replaces whatever is showing with this fragment, with no back-stack entry.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Common.setFragmentAnimation(ft);
            ft.replace(R.id.current_fragment, this);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Plays the playlist at a list position, header included, after Common.checkPlaylist rules it
     * playable.
     */
    @Override
    public void startPlayback(int position) {
        // The position is converted to an array index by subtracting the header count.
        PlaylistInfo info = mPlayListArray.get(position - mListView.getHeaderViewsCount());

        // Checked under the same storage and codec conditions as the list.
        int dbStatus = Common.checkPlaylist(mContext, info.getId(), mExternalCondition,
                mCodecCondition);

        // A status of 2 aborts silently.
        if (dbStatus == 2) {
            return;
        }

        // A status of 1 means some files cannot be played; a toast is shown and nothing starts.
        if (dbStatus == 1) {
            // Posting through mHandler shows the toast on the handler's thread even when this
            // method is called from another one.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    //再生できないファイルが含まれているため再生できません。
                    ToastUtil.showToast(mContext, R.string.MBAPID_UNPLAYABLEERR_MSG, Toast.LENGTH_SHORT);
                }

            });
            return;
        }

        // An empty playlist starts nothing.
        if (info.getListObjNum() > 0) {
            Intent intent = new Intent(mContext, PlaybackActivity.class);
            // The extras carry the playback type, array index, playlist id, play-all flag and base
            // type; the index excludes the header.
            intent.putExtra("key_playback_type", 3);
            intent.putExtra("key_position", position - mListView.getHeaderViewsCount());
            intent.putExtra("key_playback_id", info.getId());
            intent.putExtra("key_all_play", true);
            intent.putExtra("key_base_type", 0);
            // Started for a result with request code 0, followed by a transition override when the
            // activity is known.
            startActivityForResult(intent, 0);
            if (mActivity != null) {
                Common.overridePendingTransition(mActivity, 1);
            }
        }
    }

    /**
     * プレイリストデータを取得する。
     */
    private void getPlaylistData(ArrayList<PlaylistInfo> array, boolean sensVdbPlayListIncludeU) {

        //現在のsort設定取得
        int sort = CommonPreference.getInstance().getSortPlaylist(mContext);
        // Reads the playlists in the stored sort order; the flag is passed as
        // !mIsDeletePlaylistMode from SetDataTask, true when leaving delete mode and false when
        // entering it.
        PlayListDao.selectPlaylist(array, sensVdbPlayListIncludeU, sort);

        // Runs on SetDataTask's background thread and also on the UI thread from
        // deletePlaylistMode.
        for (int i = 0; i < array.size(); i++) {
            PlaylistInfo info = array.get(i);

            // Ids still in mCheckArray get their check flag back, so selections survive a reload.
            if (mCheckArray.contains(info.getId())) {
                info.setCheck(true);
            }
            // Each playlist's details are filled under the current filters; the track-count sort
            // below uses these counts.
            PlayListDao.selectPlaylistInfo(mContext, info.getId(), info, mExternalCondition,
                    mCodecCondition);
        }

        //曲数でソートする場合
        if (sort == 4
                || sort == 5) {
            // Sort values 4 and 5 are ordered here in memory by track count.
            ComparatorTracksCount filter = new ComparatorTracksCount(sort);
            // Reorders the list in place, keeping smart playlists ahead of user playlists.
            Collections.sort(array, filter);
        }
    }

    /**
     * Orders by track count: sort 4 descending, 5 ascending.
     */
    public class ComparatorTracksCount implements Comparator<PlaylistInfo> {
        /**
         * Only the value 5 is treated as ascending; any other value sorts descending.
         */
        private int mSortType;

        public ComparatorTracksCount(int sort) {
            mSortType = sort;
        }

        @Override
        public int compare(PlaylistInfo filterA, PlaylistInfo filterB) {
            // Two smart playlists compare equal, so the stable sort keeps their loaded order.
            int ret = 0;

            // Smart playlists are never ranked by count. They are placed ahead of user playlists
            // and keep their loaded order among themselves.
            if (filterA.isSmartList() != filterB.isSmartList()) {
                ret = filterA.isSmartList() ? -1 : 1;
            } else if (!filterA.isSmartList()) {

                // Only user playlists reach this comparison.
                int nTrackCountA = filterA.getListObjNum();
                int nTrackCountB = filterB.getListObjNum();

                // Example: A has 10 tracks and B has 3. Sort 4 returns -1 (A first); sort 5
                // returns 1 (B first).
                if (nTrackCountA > nTrackCountB) {//Ａ＞Ｂ
                    if (mSortType == 5) {
                        ret = 1;
                    } else {
                        ret = -1;
                    }

                } else if (nTrackCountA < nTrackCountB) {//Ａ＜Ｂ
                    if (mSortType == 5) {
                        ret = -1;
                    } else {
                        ret = 1;
                    }

                } else {//Ａ＝Ｂ
                    ret = 0;
                }
            }

            return ret;
        }

    }

    /**
     * Keeps the current scroll offset so the reloaded list reopens at the same place.
     */
    @Override
    public void reload() {
        //位置保存
        mScrollPosition.setScrollPosition(mListView);
        load();
    }

    /**
     * Cancels any unfinished load and starts a fresh SetDataTask; only the newest task's result
     * reaches the list.
     */
    private void load() {
        // Leaves mTask null before the new task is created.
        stopTask();

        // AsyncTaskが既に実行されている場合のみキャンセル実行
        if (mTask != null) {
            if (mTask.getStatus() != AsyncTask.Status.FINISHED) {
                mTask.cancel(true);
                mTask = null;
            }
        }

        // Must run on the UI thread, since AsyncTask.execute and onPreExecute touch views.
        mTask = new SetDataTask();
        mTask.execute((Void) null);
    }

    // DBの非同期処理を終了させる
    private void stopTask() {
        // cancel(true) may interrupt the background work; a cancelled task runs onCancelled
        // instead of onPostExecute, so it never swaps in stale data.
        if (mTask != null) {
            if (mTask.getStatus() != AsyncTask.Status.FINISHED) {
                mTask.cancel(true);
            }
        }
        // Cleared whatever the task's state, so isRunning then reports false.
        mTask = null;
    }

    /**
     * Load pipeline: the progress view is shown, the playlists are read off the UI thread, then
     * the list contents, scroll offset and button are updated on the UI thread.
     */
    private class SetDataTask extends AsyncTask<Void, Void, ArrayList<PlaylistInfo>> {
        /**
         * Hides the list and disables the button until the data is ready.
         */
        @Override
        protected void onPreExecute() {
            //rescan表示
            mView.findViewById(R.id.progressRescan).setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            updateRemoveButton(false);
        }

        /**
         * Reads the filter conditions, builds a new list and clears the pending-update flag.
         */
        @Override
        protected ArrayList<PlaylistInfo> doInBackground(Void... params) {
            // These fields are written here, off the UI thread, and read by later DAO calls in
            // this class.
            mExternalCondition = CommonControl.getExternalStorageConditions(mContext);
            mCodecCondition = CommonControl.getCodecCondition(mContext, CommonDao.AUDIO_TBL_S);

            ArrayList<PlaylistInfo> array = new ArrayList<PlaylistInfo>();
            // Built into a separate list so the adapter never sees a half-filled mPlayListArray.
            getPlaylistData(array, !mIsDeletePlaylistMode);

            // Cleared here, so onResume will not reload again for the same update.
            Common.getInstance().setUpdatePlaylist(false);

            return array;
        }

        @Override
        protected void onPostExecute(ArrayList<PlaylistInfo> result) {

            // Cleared and refilled rather than replaced, because the adapter holds this same
            // instance.
            mPlayListArray.clear();
            mPlayListArray.addAll(result);

            //rescan非表示
            mView.findViewById(R.id.progressRescan).setVisibility(View.GONE);

            // Skipped when no adapter exists.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

            //位置補正
            int[] position = mScrollPosition.getScrollPosition();
            // Reapplies the saved first row and offset, which are zero after clearScrollPosition.
            mListView.setSelectionFromTop(position[0], position[1]);
            mListView.setVisibility(View.VISIBLE);

            // Picker mode is always enabled and normal mode needs a user playlist. In delete mode
            // the button is enabled only if select-all is checked; otherwise it stays disabled
            // from onPreExecute.
            if (!mIsDeletePlaylistMode) {
                boolean enable;
                if (mIsUsePlaylist) {
                    enable = true;
                } else {
                    enable = isExistUserPlaylist();
                }
                updateRemoveButton(enable);
            } else {
                if (mAllCheck.isChecked()) {
                    updateRemoveButton(true);
                }
            }
        }

    }

    /**
     * 現在絞り込みされていない状態でユーザープレイリストがすくなくとも１つ存在するかど
     * うかチェックする
     * 
     * @return ユーザープレイリストが存在する場合はtrue
     */
    public boolean isExistUserPlaylist() {
        // Returns false for an empty list; any non-smart entry returns true.
        if (mPlayListArray != null && mPlayListArray.size() > 0) {
            for (int k = 0; k < mPlayListArray.size(); k++) {
                if (!mPlayListArray.get(k).isSmartList()) {
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * The next load then starts from the top.
     */
    @Override
    public void clearScrollPosition() {
        mScrollPosition.clearScrollPosition();
    }

    /**
     * Changing the file-type filter reloads with the scroll offset saved.
     */
    @Override
    public void onFileTypeSelected(ArrayList<FileTypeItem> data) {
        //絞込み選択
        reload();
    }

    //プレイリストの編集
    public void deletePlaylistMode(boolean isDeletePlaylistMode) {
        // Configures the button for the current screen, then enters or leaves delete mode, refills
        // the list synchronously, and finally updates both mode flags.
        mView.findViewById(R.id.editPlaylistTracks).setVisibility(View.VISIBLE);
        // Picker mode: the button completes the editor's work.
        if (mIsUsePlaylist) {
            mBackButton.setVisibility(View.VISIBLE);

            // Ignored when no editor was given.
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mEditPlaylistFragment != null) {
                        mEditPlaylistFragment.setEditComplition();
                    }
                }
            });
            // Picker mode keeps the button enabled.
            updateRemoveButton(true);
        } else {
            // Normal mode: the button enters delete mode.
            mButton.setText(R.string.MBAPID_PLAYLISTS_BTN2);
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //デモモード
                    if (CommonPreference.getInstance().isDemoMode(mContext)) {
                        return;
                    }

                    //プレイリスト編集
                    deletePlaylistMode(true);
                }
            });
            // Enabled only when at least one user playlist is listed.
            boolean enable = false;
            if (isExistUserPlaylist()) {
                enable = true;
            }
            updateRemoveButton(enable);
        }

        // Entering delete mode.
        if (isDeletePlaylistMode) {

            // A non-zero database status blocks the mode; the early return leaves both flags
            // unchanged, though the button has already been reset above.
            int dbStatus = CommonSoundInfo.getInstance().getDBStatus();
            if (dbStatus != 0) {

                //DB同期エラー
                Common.showMessageDialog(mContext, R.string.MBAPID_EDITSENSME_SYNCERR_MSG,
                        R.string.MBAPID_EDITSENSME_SYNCERR_BTN);

                return;
            }

            // Shows the header with the select-all box.
            mCommonHeader.setVisibility(View.VISIBLE);

            //パンくずを表示
            mView.findViewById(R.id.breadCrumb).setVisibility(View.VISIBLE);
            ((TextView) mView.findViewById(R.id.breadCrumb))
                    .setText(R.string.MBAPID_PLAYLISTS_TITLE);

            // Shows the delete title and breadcrumb, and makes back visible so the mode can be
            // left.
            mTitle.setText(R.string.MBAPID_REMOVEPLAYLISTS_TITLE);
            mBackButton.setVisibility(View.VISIBLE);

            //ヘッダーを消す
            if (mHeaderView != null) {
                // With the header gone, list positions match array indexes directly.
                mListView.removeHeaderView(mHeaderView);
            }

            // The button now deletes the checked playlists.
            mButton.setText(R.string.MBAPID_REMOVEPLAYLISTS_BTN2);
            // Ids are collected when the button is pressed, and the confirmation dialog deletes
            // exactly those.
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Takes every playlist whose check flag is set.
                    final ArrayList<Integer> array = new ArrayList<Integer>();

                    for (int i = 0; i < mPlayListArray.size(); i++) {
                        if (mPlayListArray.get(i).isCheck()) {
                            array.add(mPlayListArray.get(i).getId());
                        }
                    }

                    // Confirming starts DeletePlaylistTask; declining does nothing.
                    ConfirmationDialog dialog = new ConfirmationDialog(mContext,
                        R.string.MBAPID_SELECTPLLISTDELCONF_BTN2, R.string.MBAPID_SELECTPLLISTDELCONF_BTN1) {
                        @Override
                        public void positiveEvent() {
                            //ユーザープレイリスト削除サーバー処理
                            DeletePlaylistTask task = new DeletePlaylistTask(array);
                            task.execute((Void) null);
                        }

                        @Override
                        public void negativeEvent() {
                        }
                    };

                    //選択したプレイリストを本当に削除しますか？
                    dialog.setMessage(getString(R.string.MBAPID_SELECTPLLISTDELCONF_MSG));
                    // Shows the confirmation prompt for the checked playlists.
                    dialog.show();
                }
            });

            //チェック状態をリセット
            mCheckArray.clear();
            // The listener is still attached, so if select-all was checked this also clears every
            // playlist's flag.
            mAllCheck.setChecked(false);

            // Nothing is selected yet.
            updateRemoveButton(false);
            // Refilled on the UI thread with the flag false.
            getPlaylistData(mPlayListArray, false);
        } else {
            // Leaving delete mode, or the initial setup from initView.
            mCommonHeader.setVisibility(View.GONE);

            //パンくずを非表示
            if (!mIsUsePlaylist) {
                // In normal mode the breadcrumb is hidden and emptied; on tablets the back button
                // is hidden as well.
                mView.findViewById(R.id.breadCrumb).setVisibility(View.GONE);
                ((TextView) mView.findViewById(R.id.breadCrumb)).setText("");

                //スマートフォン以外の場合
                if (!Common.isSmartPhone(mContext)) {
                    // Back stays visible on phones.
                    mBackButton.setVisibility(View.GONE);
                }
            }

            // Restores the normal title.
            mTitle.setText(R.string.MBAPID_PLAYLISTS_TITLE);

            // mHeaderView is null in picker mode, so no header is restored there.
            if (mHeaderView != null) {
                // The adapter is detached and reattached around addHeaderView, because older
                // Android versions allow header views to be added only before an adapter is set.
                mListView.setAdapter(null);
                // The header is re-inflated only when it was removed, so it is never added twice.
                if (mListView.getHeaderViewsCount() == 0) {
                    mHeaderView = getLayoutInflater(null).inflate(
                            R.layout.item_playlist_header, null);

                    TextView allPlaylisNametText = (TextView) mHeaderView
                            .findViewById(R.id.allName);
                    allPlaylisNametText.setText(getString(R.string.MBAPID_PLAYLISTS_LIST1));
                    mListView.addHeaderView(mHeaderView);

                }
                // Reattaching puts the header back at position 0.
                mListView.setAdapter(mAdapter);

            }

            // Refilled on the UI thread with the flag true.
            getPlaylistData(mPlayListArray, true);
        }
        // Set after the refill, so the data is read under the previous mode.
        mIsDeletePlaylistMode = isDeletePlaylistMode;

        //チェックボックスの表示と非表示のため。
        mAdapter.setDeletePlaylistMode(isDeletePlaylistMode);
        // Rebinds the rows, showing or hiding the checkboxes.
        mAdapter.notifyDataSetChanged();

    }

    /**
     * ソートタイプをダイアログ表示して選択する。
     */
    public void showSortValueDialog() {
        // The dialog receives the same labels it later maps back to values 0 to 5.
        String[] array = getResources().getStringArray(R.array.menu_playlists_sort);

        // The context is passed directly; after recreation the dialog uses its activity instead.
        SortValueDialog dialog = new SortValueDialog(mContext, array);
        // Lets the dialog clear this fragment's scroll position and call load().
        dialog.setTargetFragment(this, 0);

        dialog.show(getFragmentManager(), SortValueDialog.class.getSimpleName());
    }

}
