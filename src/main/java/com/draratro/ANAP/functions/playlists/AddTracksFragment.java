/*
 * Screen that loads audio tracks in a background task into a checkable list, lets the user tick
 * rows, and on save either creates a new playlist on the server with the ticked tracks or appends
 * them to Common.addList and pops back to the previous screen. SetDataTask fills mArray, the same
 * list object passed to mTracksAdapter, so adding to it and calling notifyDataSetChanged updates
 * the rows. onPause cancels a running load and sets mIsLoadCancelled, and onResume then calls
 * reload. AddPlaylistTask creates the playlist, adds the tracks, refreshes the local database and
 * shows a toast chosen by the server result code.
 */
package com.draratro.ANAP.functions.playlists;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FileTypeItem;
import com.draratro.ANAP.framework.functions.FileTypeListener;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.common.CommonListView;
import com.draratro.ANAP.functions.common.ListPlaylistAddAudioAdapter;
import com.draratro.ANAP.functions.common.WaitTask;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.dao.ListAreaDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonBoost;
import jp.co.draratro.lfx.anap.entity.CommonDispInfo;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;

public class AddTracksFragment
	extends FunctionFragment
	implements AdapterView.OnItemClickListener, FileTypeListener {

	private static final String LOG_TAG = AddTracksFragment.class.getSimpleName();

	private CommonFragmentActivity mActivity;

	private TextView mSaveButton;

	private Context mContext;

	/**
	 * Filled from the adapter's checked rows when Save is pressed; onDestroy sets it to null.
	 */
	private ArrayList<ListAreaAudio> mAddList = new ArrayList<ListAreaAudio>();

	/**
	 * Holds the check flags: onItemClick writes to these entries, clearCheck resets them, and the
	 * adapter reads the same list.
	 */
	private ArrayList<ListAreaAudio> mArray;

	private EditPlayListAdapter mTracksAdapter;

	private CommonListView mListView;

	/**
	 * The load task currently running; onPause sets it to null, so reload starts a new one.
	 */
	private SetDataTask mTask = null;

	private int mBaseType;

	private String mTitle;

	private View mView;

	private ImageView mBackButton;

	/**
	 * Chooses the save path: true creates a playlist on the server, false hands the ticked rows
	 * back through Common.addList.
	 */
	private boolean mIsNewPlayList = false;

	/**
	 * Set when Save is pressed, so onDestroyView keeps the check flags instead of clearing them.
	 */
	private boolean mIsSaved = false;

	/**
	 * One-shot flag set by sort so that the next load keeps the user's check flags; onPostExecute
	 * resets it.
	 */
	private boolean mIsNotClearCheck = false;

	private boolean mIsLoadCancelled = false;

	/**
	 * With this constructor mTitle stays null, so the title view keeps its layout text, and
	 * mBaseType stays 0 for selectTrack.
	 */
	public AddTracksFragment() {
		super();
	}

	public AddTracksFragment(String title, int baseType) {
		super();

		mTitle = title;
		mBaseType = baseType;
	}

	public AddTracksFragment(String title, int baseType, boolean isNewPlaylist) {
		mTitle = title;
		mBaseType = baseType;
		mIsNewPlayList = isNewPlaylist;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.playlists_add_tracks_fragment;
	}

	@Override
	protected void onInitialCreateView(View view, Bundle savedInstanceState) {
		super.onInitialCreateView(view, savedInstanceState);

		DevLog.l(LOG_TAG);

		initView(view);

		// The host must be a CommonFragmentActivity or this cast throws; AddPlaylistTask later
		// uses mActivity for its handler.
		mActivity = (CommonFragmentActivity) getActivity();
		mActivity.setCurrentFragment(this);
	}

	@Override
	public void onResume() {

		super.onResume();

		// The codec filter button is switched off only when adding to an existing playlist.
		if (!mIsNewPlayList) {
			if (getActivity() instanceof CommonFragmentActivity) {
				((CommonFragmentActivity) getActivity()).setEnableCodecFilterButton(false);
			}
		}

		if (mIsLoadCancelled) {
			mIsLoadCancelled = false;
			reload();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// A running load is cancelled on pause, so onPostExecute will not touch views that may be
		// torn down; onResume starts it again.
		if (mTask != null) {
			if (mTask.getStatus() != AsyncTask.Status.FINISHED) {
				mTask.cancel(true);
				mIsLoadCancelled = true;
			}
		}

		// Cleared even when the task had already finished, so reload always starts a fresh task.
		mTask = null;
	}

	public boolean isNewPlaylist() {
		return mIsNewPlayList;
	}

	/**
	 * setTitleBar must run before mSaveButton is used, because that is where mSaveButton is
	 * assigned.
	 */
	private void initView(View v) {
		mContext = getActivity();
		mView = v;
		mListView = (CommonListView) v.findViewById(R.id.list);
		mArray = new ArrayList<ListAreaAudio>();
		mTracksAdapter = new EditPlayListAdapter(mContext, R.layout.playlists_add_tracks_item, 0,
			mArray);

		mTracksAdapter.setApplySort(true);
		mListView.setItemsCanFocus(false);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mTracksAdapter);

		setTitleBar(v);

		mView.findViewById(R.id.progressRescan).setVisibility(View.VISIBLE);
		mSaveButton.setVisibility(View.GONE);

		mArray.clear();
		mTracksAdapter.clear();
		mTask = new SetDataTask();
		// The initial load starts as soon as the view is built; its results arrive in
		// SetDataTask.onPostExecute.
		mTask.execute(new Void[]{null});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Flips the row's check box and stores the new state in the entry at the same position,
		// e.g. an unchecked row becomes checked and mArray.get(position).isCheck becomes true.
		CheckBox check = (CheckBox) view.findViewById(R.id.check);
		boolean ckTicked = (check.isChecked()) ? false : true;

		check.setChecked(ckTicked);
		mArray.get(position).setCheck(ckTicked);
	}

	protected void setTitleBar(View v) {
		if (v != null) {
			TextView breadCrumbView = (TextView) v.findViewById(R.id.breadCrumb);
			breadCrumbView.setText(getString(R.string.MBAPID_ADDTOPLAYLIST_TITLE));
			breadCrumbView.setVisibility(View.VISIBLE);

			mBackButton = (ImageView) v.findViewById(R.id.backButton);
			if (mBackButton != null) {
				mBackButton.setVisibility(View.VISIBLE);
				mBackButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
			}

			mSaveButton = (TextView) v.findViewById(R.id.saveButton);
			if (mSaveButton != null) {
				mSaveButton.setVisibility(View.VISIBLE);
				mSaveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// In offline mode Save does nothing: no flag is set and the screen stays
						// open.
						if (CommonPreference.getInstance().isOfflineMode(mContext)) {
							return;
						}

						mIsSaved = true;

						ListPlaylistAddAudioAdapter adapter =
							(ListPlaylistAddAudioAdapter) mListView.getAdapter();
						mAddList = adapter.getCheckdList();

						if (mIsNewPlayList) {

							AddPlaylistTask task = new AddPlaylistTask(
								getString(R.string.MBAPID_PLAYLISTSAVE_MSG));
							task.execute(new Void[]{null});

						} else {
							// The first save stores this list object itself; later saves append to
							// it, so rows collect across visits until Common.addList is reset.
							if (Common.addList == null) {
								Common.addList = mAddList;
							} else {
								Common.addList.addAll(mAddList);
							}

							// Only the existing-playlist path leaves the screen here; the
							// new-playlist path leaves only after AddPlaylistTask reports result
							// 0.
							getFragmentManager().popBackStack();

						}
					}
				});
			}

			TextView title = (TextView) v.findViewById(R.id.title);
			if (mTitle != null) {
				title.setText(mTitle);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		DevLog.l(LOG_TAG);

		if (mTracksAdapter != null) {
			mTracksAdapter.clear();
		}
		mTracksAdapter = null;
		mListView = null;
		mAddList = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		DevLog.l(LOG_TAG);
		// Unless Save was pressed, leaving the view resets every entry's check flag.
		if (!mIsSaved) {
			clearCheck();
		}
	}

	protected void removeFragment() {
		getFragmentManager().popBackStack();
	}

	@Override
	public void reload() {

		// Clears the adapter and sets it again, resets the cancel flag on ListAreaDao, cancels any
		// unfinished load and starts a new SetDataTask.
		mTracksAdapter.clear();
		mListView.setAdapter(mTracksAdapter);

		ListAreaDao.setAudioForBoostCancelled(false);

		if (mTask != null) {
			if (mTask.getStatus() != AsyncTask.Status.FINISHED) {
				mTask.cancel(true);
				mTask = null;
			}
		}

		mTask = new SetDataTask();
		mTask.execute(new Void[]{null});
	}

	@Override
	public void onFileTypeSelected(ArrayList<FileTypeItem> codecItems) {

		// Only new-playlist mode reacts to a codec choice; the update flag makes the next load
		// call initTracksCount before selecting tracks.
		if (mIsNewPlayList) {
			// set update flag for Audio list category
			Common.getInstance().setUpdateAudio(true);
			reload();
		}
	}

	/**
	 * Resets the scroll position and reloads while keeping the current check flags.
	 */
	public void sort() {
		clearScrollPosition();
		mIsNotClearCheck = true;
		reload();
	}

	private class SetDataTask extends AsyncTask<Void, Void, ArrayList<ListAreaAudio>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mView.findViewById(R.id.progressRescan).setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			mSaveButton.setVisibility(View.GONE);
		}

		@Override
		protected ArrayList<ListAreaAudio> doInBackground(Void... arg0) {

			// The tracks count is rebuilt only when the audio update flag is set.
			boolean updComm = Common.getInstance().isUpdateAudio();
			if (updComm) {
				// Get Tracks Count
				Common.getInstance().initTracksCount(mContext);
			}

			ArrayList<ListAreaAudio> array = new ArrayList<ListAreaAudio>();

			// get area audio list
			CommonDispInfo dispInfo = new CommonDispInfo();
			dispInfo.clearAll();

			// Selects tracks from the lowest rank for mBaseType into the boost layer;
			// getAreaAudioForUI then copies the result into the new list returned to
			// onPostExecute.
			CommonBoost
				.getInstance()
				.selectTrack(mContext, CommonDao.getInstance().getMinRank(), mBaseType,
					1, dispInfo);
			CommonBoost.getInstance().getAreaAudioForUI(array);

			return array;
		}

		@Override
		protected void onPostExecute(ArrayList<ListAreaAudio> array) {

			mArray.addAll(array);

			// A load started by sort keeps the checks once; any other load clears every check
			// flag, including those on newly added rows.
			if (mIsNotClearCheck) {
				mIsNotClearCheck = false;
			} else {
				clearCheck();
			}

			mView.findViewById(R.id.progressRescan).setVisibility(View.GONE);
			mSaveButton.setVisibility(View.VISIBLE);

			if (mTracksAdapter != null) {
				mTracksAdapter.notifyDataSetChanged();
			}
			if (mListView.getVisibility() != View.VISIBLE) {
				mListView.setVisibility(View.VISIBLE);
			}
			mSaveButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the check flag of every entry in mArray to false; an empty list leaves nothing to do.
	 */
	private void clearCheck() {
		int size = mArray.size();
		DevLog.e("clear check add Tracks num = " + size);
		for (int i = 0; i < size; i++) {
			mArray.get(i).setCheck(false);
		}
	}

	private class AddPlaylistTask extends WaitTask {

		/**
		 * Stays -1 unless creation succeeds; onPostExecute uses it to choose between the two
		 * messages for result 41035.
		 */
		private int playlistId = -1;

		private int playlistVer;

		/**
		 * Overwritten in both branches of doInBackground; onPostExecute branches on this value,
		 * not on the returned database state.
		 */
		private int mHttpResult = 1;

		private String message;

		public AddPlaylistTask(String msg) {
			super(
				mContext,
				getFragmentManager(),
				R.string.MBAPID_SAVING_MSG,
				0);
			message = msg;
		}

		@Override
		protected Integer doInBackground(Void... pram) {

			// Stays -1 when creation fails; otherwise it becomes the result of
			// updateLocalDatabase.
			int intResult = -1;

			// Create Playlist
			int[] intErrCode = CommonControl.createPlaylist(mContext, null, mTitle);
			// Creation counts as done only if code 0 comes back with both id and version set, e.g.
			// {0, 12, 3} gives playlist 12 at version 3.
			if ((intErrCode[0] == 0) && (intErrCode[1] != -1) && (intErrCode[2] != -1)) {

				playlistId = intErrCode[1];
				playlistVer = intErrCode[2];
				mHttpResult = intErrCode[0];

				// With nothing ticked the update call is skipped, so the creation code 0 stays the
				// result.
				if (mAddList.size() != 0) {
					// update playlist infomation
					int[] intErrCodeUP =
						CommonControl.updatePlaylist(
							mContext, playlistId, playlistVer,
							4, mAddList);
					// The update's code replaces the creation code, so a failed update is reported
					// even though the playlist exists.
					mHttpResult = intErrCodeUP[0];
				}

				// The local database refresh runs under CommonDao.mSyncObj after any successful
				// creation, whether or not the track update succeeded.
				synchronized (CommonDao.mSyncObj) {

					// Update local database
					int updateState =
						CommonControl.updateLocalDatabase(mContext, mActivity.getHandler());

					intResult = updateState;
				}
			} else {
				mHttpResult = intErrCode[0]; // http error
			}

			return intResult;
		}

		@Override
		protected void onPostExecute(Integer updateState) {

			super.onPostExecute(updateState);

			switch (mHttpResult) {

				// Only full success shows the caller's message and closes the screen; every other
				// code keeps the screen open.
				case 0:
					ToastUtil.showToast(mContext, message, Toast.LENGTH_SHORT);
					removeFragment();
					break;

				case 1:
				case 2:
					ToastUtil.showToast(mContext, R.string.MBAPID_NETWORKERR_MSG,
						Toast.LENGTH_SHORT);
					break;

				case 7:
					ToastUtil.showToast(mContext, R.string.MBAPID_SAVINGERR_MSG, Toast.LENGTH_SHORT);
					break;

				case 41035:
					// playlistId of 0 or less means creation itself failed and shows the limit
					// message; a created playlist shows the full message instead.
					if (playlistId <= 0) {
						ToastUtil.showToast(mContext,
							mContext.getString(R.string.MBAPID_PLYLISTLIMITERR_MSG),
							Toast.LENGTH_SHORT);
					} else {
						ToastUtil.showToast(mContext,
							getString(R.string.MBAPID_PLYLISTFULLERR_MSG),
							Toast.LENGTH_SHORT);
					}
					break;

				default:
					break;
			}
		}
	}
}
