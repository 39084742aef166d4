/*
 * Lets the user move tracks between albums and save the change: with edit type 1 it regroups the
 * albums of one folder, and with edit type 2 it moves tracks of one album into a new, renamed
 * album. GetDataTask fills the shared list mMoveInfoArray in the background, with album rows each
 * followed by their track rows, and then builds the header and adapter. The save button turns
 * every track whose album id differs from its initial one into a request string, which SaveTask
 * posts before it refreshes the local database. onPause cancels both tasks, and mSaveState carries
 * a save result that arrived while paused over to onResume.
 */
package com.draratro.ANAP.functions.playback.combine;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.common.WaitTask;
import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.ANAP.functions.playback.edit.EditMusicInfoItem;
import com.draratro.ANAP.functions.search.MusicSearchFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.AlbumCombineDao;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.dao.FolderViewDao;
import jp.co.draratro.lfx.anap.dao.GetMusicInfoDao;
import jp.co.draratro.lfx.anap.dao.ListAreaDao;
import jp.co.draratro.lfx.anap.dao.ListConditionDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;
import jp.co.draratro.lfx.anap.entity.MusicInfo;

public class AlbumCombineFragment extends FunctionFragment implements View.OnClickListener{
	private Context mContext;
	private LayoutInflater mInflater;


	private PlaybackActivity mActivity;
	private GetDataTask mTask;
	private View mView;
	private AlbumCombineListView mAlbumField;

	private AlbumCombineAdapter mAdapter;

	/**
	 * Used by removeFragment: only 0 restores the playback screen, and any other value finishes
	 * the activity.
	 */
	private int mLauncherType = 1;
	/**
	 * Rows shown by the adapter, where dispType 0 or 2 marks an album row and 1 marks a track row;
	 * written by GetDataTask and read by the save, back and enable checks.
	 */
	private ArrayList<AlbumCombineItem> mMoveInfoArray = new ArrayList<AlbumCombineItem>();

	private FunctionFragment mFromFragment = null;

	public static final int ALBUM_SAVING_LIMIT = 99;
	public static final int TRACK_SAVING_LIMIT = 999;
	/**
	 * DIALOG and TOAST choose how showError reports. ERROR and FINISH are values of mSaveState.
	 * DIALOG equals ERROR, so showError's default ERROR shows a dialog.
	 */
	private static final int DIALOG = 1;
	private static final int ERROR = 1;
	private static final int TOAST = 0;
	private static final int FINISH = 0;
	/**
	 * Starts non-zero so it counts as a failure until setEditMusicInfo returns 0.
	 */
	private int mEditResult = 1;

	private TextView mSaveBtn;
	private String mOriginalAlbumName;
	private MusicSearchFragment mMusicSearchFragment = null;

	
    private SaveTask mSaveTask;
    private int mFolderId = -1;
	private int mAlbumId = -1;
    private int mEditType;


	public AlbumCombineFragment(){
		
	}
	
	
	/**
	 * Used for edit type 1, which works on one folder; mAlbumId stays -1.
	 */
	public AlbumCombineFragment(int editType,int launcherType,int folderId,MusicSearchFragment fragment){
		mEditType = editType;
		mLauncherType = launcherType;
		mFolderId = folderId;
		mMusicSearchFragment = fragment;
	}

	/**
	 * Used for edit type 2, which splits the album mAlbumId.
	 */
	public AlbumCombineFragment(int editType,int launcherType,int folderId,int albumId,MusicSearchFragment fragment){
		mEditType = editType;
		mLauncherType = launcherType;
		mFolderId = folderId;
		mAlbumId = albumId;
		mMusicSearchFragment = fragment;
	}



	@Override
	protected int getLayoutId() {
		return R.layout.album_combine_fragment;
	}

    @Override
    protected void onInitialCreateView(View view, Bundle savedInstanceState) {
        super.onInitialCreateView(view, savedInstanceState);

		mContext = this.getActivity();
		mActivity = (PlaybackActivity) this.getActivity();

		
		mActivity.getSupportActionBar().setDisplayShowCustomEnabled(true);
		mActivity.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActivity.getSupportActionBar().setCustomView(R.layout.edit_music_info_action_bar);
		// XOR flips the pan bit, which clears it when the window had pan set, and then resize is
		// added; removeFragment reverses both bits.
		int mode = mActivity.getWindow().getAttributes().softInputMode;
		mode ^= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
		mActivity.getWindow().setSoftInputMode(mode | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Kept so removeFragment can give the activity back its previous current fragment.
		mFromFragment = mActivity.getCurrentFragment();
		mActivity.setCurrentFragment(this);

		initView(view);

    }

	private void initView(View view) {
		mView = view;
		mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The load runs off the UI thread; the list and progress view change only in
		// onPostExecute.
		mTask = new GetDataTask();
		mTask.execute((Void) null);

		mActivity.findViewById(R.id.edit_music_info_cancel_btn).setOnClickListener(this);
		mSaveBtn = (TextView) mActivity.findViewById(R.id.edit_music_info_save_btn);
		mSaveBtn.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		// mSaveState is set only by SaveTask.onCancelled while paused, so a save that ended during
		// the pause is finished or reported here.
		if(mSaveState == FINISH){
			Common.setThreadState(true);
			finish();
		} else if(mSaveState == ERROR){
			Common.setThreadState(true);
			showError(mEditResult,R.string.MBAPID_SAVINGERR_MSG);

		} else if (mTask == null && mAdapter == null && mView != null) {
			// A load cancelled by onPause before the list was shown is started again.
			mTask = new GetDataTask();
			mTask.execute((Void) null);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancelling lets SaveTask.onCancelled record its outcome in mSaveState when the fragment
		// is not resumed.
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTask.cancel(true);
		}
		mTask = null;

		if (mSaveTask != null && mSaveTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSaveTask.cancel(true);
		}
		mSaveTask = null;
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id) {
		case R.id.edit_music_info_save_btn:
			String postStr = null;
			// Collects each track row whose album id was changed and sorts them by album, then
			// track, before building the request. For example, moved tracks (album 5, track 9),
			// (3, 4) and (5, 2) are sent as (3,4), (5,2), (5,9).
			if(mEditType == 1){
				ArrayList<AlbumCombineItem> saveList = new ArrayList<AlbumCombineItem>();
				int size = mMoveInfoArray.size();

				for(int i=0; i<size; i++){
					AlbumCombineItem item = mMoveInfoArray.get(i);
					if(item.getDispType() == 1){
						int orgAlbumId = item.getInitialAlbumId();
						int editAlbumId = item.getAlbumId();
						if(orgAlbumId != editAlbumId){
							saveList.add(item);
						}
					}
				}
				Collections.sort(saveList, new ComparatorAlbum());
				postStr = CommonControl.createMsgForAlbumCombine(mContext,saveList);
			} else if(mEditType == 2){
				int size = mMoveInfoArray.size();
				// Row 0 is the new album row that GetDataTask builds for edit type 2, so its name
				// is the target name for every moved track.
				if(size > 0){
					String newAlbumName = mMoveInfoArray.get(0).getAlbum();
					// An empty name, the placeholder album label, or the original name (ignoring
					// case) is rejected. The dialog's button reopens the name editor, and nothing
					// is saved.
					if( newAlbumName.isEmpty() ||
							newAlbumName.equals(mContext.getString(R.string.MBAPID_ALBUMS_LIST3)) ||
							Common.equalsIgnoreCase(newAlbumName, mOriginalAlbumName)){
						Common.showMessageDialog(mContext, R.string.MBAPID_DIVIDEALBUM_NAMEERR_MSG, R.string.MBAPID_MERGEALBUMS_DBERR_BTN, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mAdapter.showEditDialog();

							}
						});
						return;
					}
					ArrayList<EditMusicInfoItem> editList = new ArrayList<EditMusicInfoItem>();
					for(int i=0; i<size; i++){
						AlbumCombineItem item = mMoveInfoArray.get(i);
						// Only moved tracks are sent, each under the new album name with its own
						// album artist and audio id.
						if(item.getDispType() == 1 &&
								item.getAlbumId() != item.getInitialAlbumId()){
							EditMusicInfoItem editItem = new EditMusicInfoItem();
							editItem.setAlbum(newAlbumName);
							editItem.setAlbumArtist(item.getAlbumArtist());
							editItem.setAudioId(item.getTrackId());
							editList.add(editItem);
						}
					}
					postStr = CommonControl.createMsgForSetEditMusicInfo(mContext,editList);
				} else {
					return;
				}
			}
			// If mEditType is neither 1 nor 2, postStr stays null; SaveTask then skips the request
			// and reports an error.
			mSaveTask = new SaveTask(postStr);
			mSaveTask.execute((Void) null);

			break;
		
		case R.id.edit_music_info_cancel_btn:

			onBackPressed();

			break;

		}
	}

	@Override
	public boolean onBackPressed() {
		// A disabled save button means nothing is pending (finish disables it on purpose), so the
		// fragment is left with no discard prompt.
		if (mSaveBtn.isEnabled()) {
			if(mEditType == 2){
				boolean isEdited = false;
				int size = mMoveInfoArray.size();
				if(size > 0){
					String newAlbumName = mMoveInfoArray.get(0).getAlbum();
					// In edit type 2, leaving without a prompt is allowed when the name is
					// unchanged (ignoring case) and no track has moved.
					if(Common.equalsIgnoreCase(newAlbumName, mOriginalAlbumName)){
						for(int i=0; i<size; i++){
							AlbumCombineItem item = mMoveInfoArray.get(i);
							if(item.getDispType() == 1 &&
								item.getAlbumId() != item.getInitialAlbumId()){
								isEdited = true;
								break;
							}
						}
						if(!isEdited){
							removeFragment();
							return super.onBackPressed();
						}
					}
				}
			}
			
			// Returning true consumes the back press; the fragment is left only from the confirm
			// button's callback.
			Common.showConfirmDialog(mContext, R.string.MBAPID_DISCARDCONF_MSG, R.string.MBAPID_DISCARDCONF_BTN2, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					removeFragment();
					AlbumCombineFragment.super.onBackPressed();

				}
			}, R.string.MBAPID_DISCARDCONF_BTN1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					return;
				}
			});

			return true;
		}

		removeFragment();
		return super.onBackPressed();

	}

	protected void removeFragment() {
		// The playback action bar, the tablet or phone areas and pan input mode are restored only
		// in this case; otherwise the whole activity is closed.
		if (mLauncherType == 0
				&& CommonSoundInfo.getInstance().getState() != 102
				&& ! CommonPreference.getInstance().isOfflineMode(mContext)) {
			if (Common.isTablet(mContext)) {
				mActivity.getSupportActionBar().setCustomView(R.layout.launcher_action_bar);
			} else if (Common.isSmartPhone(mContext)) {
				mActivity.getSupportActionBar().setCustomView(R.layout.phone_playback_action_bar);
				mActivity.findViewById(R.id.pqArea).setVisibility(View.VISIBLE);
				mActivity.findViewById(R.id.vtunerPqArea).setVisibility(View.VISIBLE);
			}
			mActivity.setActionBar();

			mActivity.setViewVisibility(true);
			mActivity.setSearchVisibility(mActivity.getSearchVisibility() == View.VISIBLE ? true : false);

			int mode = mActivity.getWindow().getAttributes().softInputMode;
			mode |= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
			mode ^= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
			mActivity.getWindow().setSoftInputMode(mode);
			mActivity.setCurrentFragment(mFromFragment);
		} else {
			mActivity.finish();
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		int mResult = 0;
	    int mCount = 0;

		@Override
		protected Void doInBackground(Void... params) {
			// Cleared first so that a reload after onPause starts from an empty list.
			mMoveInfoArray.clear();

			AlbumCombineDao dao = new AlbumCombineDao();
			if(mEditType == 1 ){

				
				ArrayList<AlbumCombineItem> array = dao.getTracks(mFolderId);
				
				// A non-zero result stops loading; onPostExecute then shows it through showError
				// and builds no list.
				mResult = CommonControl.getRichMetaInfo(mContext, array);
				if(mResult != 0){
				    return null;
				}
				// Total track count of the folder, shown in the header by onPostExecute.
				mCount = array.size();

				ArrayList<AlbumCombineItem> tempArray = dao.getAlbumInfoOfFolder(mContext, mFolderId);
				if(tempArray == null){
				    return null;
				}
				int size = tempArray.size();

				for(int i=0; i<size; i++){

					AlbumCombineItem album = tempArray.get(i);
					int albumId = album.getAlbumId();
					//track

					AlbumCombineDao.TracksDetail detail = dao.getTracksDetail(mContext,mFolderId,albumId);
					ArrayList<AlbumCombineItem> trackList = detail.items;
					// The codec is set before the null check, but an album with no track list adds
					// no row.
					album.setCodec(detail.albumCodec);

					if( trackList == null) {
						continue;
					}

					int trackSize = trackList.size();

					// Each album row holds its track count and is followed at once by its track
					// rows, e.g. [album(count 2), track, track, next album, ...].
					album.setCount(trackSize);

					mMoveInfoArray.add(album);

					for(int j=0;j<trackSize; j++){
						AlbumCombineItem track = trackList.get(j);
						mMoveInfoArray.add(track);
					}
				}
			} else if(mEditType == 2){
				int dispType;
				GetMusicInfoDao.AlbumInfoItem info = dao.getAlbumInfo(mContext, mAlbumId, GetMusicInfoDao.SELECT_ALBUM);
				if(info == null){
					return null;
				}
				
				// The target album row has album id -1 and initial id mAlbumId, with dispType 2.
				// It always sits at index 0, which onClick and onBackPressed rely on.
				AlbumCombineItem newAlbum = new AlbumCombineItem();
				mOriginalAlbumName = info.getAlbumName();
				newAlbum.setAlbum(mContext, mOriginalAlbumName, "");
				newAlbum.setAlbumArtist(info.getAlbumArtistName());
				newAlbum.setAlbumId(-1);
				newAlbum.setInitialAlbumId(mAlbumId);
				dispType = 2;
				newAlbum.setDispType(dispType);
				newAlbum.setCodec("");
				mMoveInfoArray.add(newAlbum);
				
				// The current album row (dispType 0) is added only when a track list exists, so
				// then row 1 is this album and rows 2 onward are its tracks.
				AlbumCombineItem album = new AlbumCombineItem();
				album.setAlbum(mContext, mOriginalAlbumName, "");
				album.setAlbumArtist(info.getAlbumArtistName());
				album.setAlbumId(mAlbumId);
				album.setInitialAlbumId(mAlbumId);
				dispType = 0;
				album.setDispType(dispType);
				// The album codec is gathered in three steps: init before the loop, one put per
				// track, then finish after the loop to give the album row its codec.
				Common.getInstance().initAlbumCodec();

				ArrayList<MusicInfo.TrackInfo> trackList = info.getAlbumTrackArray();
				if( trackList != null) {
					int trackSize = trackList.size();
					album.setCount(trackSize);
					mMoveInfoArray.add(album);
					for(int i=0; i<trackSize; i++){
						int trackId = trackList.get(i).getAudioId();
						AlbumCombineItem trackItem = new AlbumCombineItem();
						trackItem.setAlbum(mContext, mOriginalAlbumName, "");
						trackItem.setAlbumArtist(info.getAlbumArtistName());
						// Album id and initial id start equal, so a track counts as moved only
						// after the adapter changes its album id.
						trackItem.setAlbumId(mAlbumId);
						trackItem.setInitialAlbumId(mAlbumId);
						dispType = 1;
						trackItem.setDispType(dispType);
						//trackList add
						ListAreaAudio trackInfo = new ListAreaAudio();
						trackInfo.setId(trackId);
						ListAreaDao.selectAudio(trackInfo);
						trackItem.setTrackName(trackInfo.getName());
						trackItem.setTrackId(trackId);
						String artist = ListConditionDao.getArtistName(trackId);
						trackItem.setArtist(mContext, artist);
						trackItem.setTrackNo(String.valueOf(trackInfo.getTrackNo()));
						String codec = Common.getFormat(trackInfo.getFormat(),trackInfo.getSampleRate(),trackInfo.getBitWidth(),trackInfo.getBitRate());
						trackItem.setCodec(codec);
						trackItem.setDuration(trackInfo.getDuration());
						Common.getInstance().putAlbumCodec(codec);

						mMoveInfoArray.add(trackItem);
					}
				}
				album.setCodec(Common.getInstance().finishAlbumCodec());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		    // A load error ends the screen through showError, which always calls finish in the
		    // end.
		    if(mResult != 0){
		        showError(mResult);
		        return;
		    }

		    mAlbumField = (AlbumCombineListView) mView.findViewById(R.id.album_combine_fragment_album_list);

			View header = null;
			if(mEditType == 1){
				header = mInflater.inflate(R.layout.album_combine_fragment_header, null);

				AlbumCombineDao dao = new AlbumCombineDao();
				String folderName = dao.getFolderName(mFolderId);

				// If the folder has no name, a root or empty id path falls back to the storage
				// name and a storage icon. The internal-drive name picks an icon by the system
				// model type; any other model value keeps the external icon.
				if(folderName == null || folderName.isEmpty()){
					FolderViewDao folderDao = new FolderViewDao();
					Object[] obj = folderDao.getFolderIdPath(mFolderId);

					String folderIdPath = (String)obj[0];
					int storageId = (Integer) obj[1];

					if(folderIdPath == null || folderIdPath.equals("/") || folderIdPath.isEmpty()){
						folderName = Common.getStorageName(mContext,storageId);
						int imgId = ImgID.EXTERNALHDD;
						if(folderName.equals(getString(R.string.MBAPID_FOLDERS_LIST3))){
							int model = CommonPreference.getInstance().getANAPSystemModelType(mContext);
							if(model == 2){
								imgId = ImgID.INTERNALHDD_Z1ES;
							} else if(model == 1){
								imgId = ImgID.INTERNALHDD_S1;
							}
						}
						((ImageView)header.findViewById(R.id.album_combine_fragment_header_folder_img)).setImageResource(imgId);
					}
				}

				((TextView)header.findViewById(R.id.album_combine_fragment_header_folder_txt)).setText(folderName);
				((TextView)header.findViewById(R.id.album_combine_fragment_header_count)).setText(String.valueOf(mCount));
			} else if(mEditType == 2){
				header = mInflater.inflate(R.layout.album_edit_fragment_divide_header, null);
			}
			if(header != null){
				mAlbumField.addHeaderView(header);
			}
			// The adapter gets the header view count along with the shared row list and this
			// fragment.
			mAdapter = new AlbumCombineAdapter(mContext,mEditType,mMoveInfoArray,AlbumCombineFragment.this,mAlbumField.getHeaderViewsCount());
			mAlbumField.setAdapter(mAdapter);

			mAlbumField.setVisibility(View.VISIBLE);
			mView.findViewById(R.id.album_combine_fragment_progress).setVisibility(View.GONE);
		}

	}

	public static class ComparatorAlbum implements Comparator<AlbumCombineItem> {

		@Override
		public int compare(AlbumCombineItem item1, AlbumCombineItem item2) {
			// Orders by album id, then by track id, using differences: album 3 versus 5 gives -2,
			// so album 3 comes first.
			int id1 = item1.getAlbumId();
			int id2 = item2.getAlbumId();
			int order = id1 - id2;
			if(order == 0){
				id1 = item1.getTrackId();
				id2 = item2.getTrackId();
				order = id1 - id2;
			}

			return order;
		}

	}



	/**
	 * Posts the edit and then refreshes the local database, behind a wait dialog. Common thread
	 * state is set to false while it runs and back to true when it ends.
	 */
	private class SaveTask extends WaitTask {
	    private String mPostStr = "";
		/**
		 * Stored so onCancelled can pass the database result on to onPostExecute.
		 */
		private int mUpdateDbResult = -1;
		
	    public SaveTask(String postStr) {
	        super(AlbumCombineFragment.this.mContext, AlbumCombineFragment.this.getFragmentManager(), R.string.MBAPID_SAVING_MSG, 0);
	        mPostStr = postStr;
	    }

		@Override
		protected Integer doInBackground(Void... params) {
            Common.setThreadState(false);
			// Stays -1 unless the edit succeeded and the database update ran; only 0 triggers a
			// reload of the search list.
			int updateDbResult = -1;
				if(mPostStr != null){
					mEditResult = CommonControl.setEditMusicInfo(AlbumCombineFragment.this.mContext, mPostStr);
					if(mEditResult == 0){
						// The local database update runs while holding the shared DAO lock.
						synchronized (CommonDao.mSyncObj) {
							updateDbResult = CommonControl.updateLocalDatabase(AlbumCombineFragment.this.mContext,mActivity.getHandler());
							if(updateDbResult == 0){
								Common.getInstance().setUpdateLocalDB();
							}
						}
					}
				}
			mUpdateDbResult = updateDbResult;
			return updateDbResult;
		}

		@Override
		protected void onPostExecute(Integer updateDbResult) {
			super.onPostExecute(updateDbResult);
            Common.setThreadState(true);
			// Success or failure comes from the edit request alone; the database result only
			// decides the search reload.
			if(mEditResult == 0){
				finish();
			} else {
				showError(mEditResult,R.string.MBAPID_SAVINGERR_MSG);
				
			}
			if(updateDbResult != null && updateDbResult == 0){
				if(mMusicSearchFragment != null){
					mMusicSearchFragment.reload();
				}
			}
		}
		
		@Override
		protected void onCancelled() {
			// When resumed, the normal completion runs. Otherwise only the base class's
			// post-execute step runs, and the outcome is stored for onResume.
			if (isResumed()) {
				onPostExecute(mUpdateDbResult);
			} else {
				super.onPostExecute(mUpdateDbResult);
				if(mEditResult == 0){
					mSaveState = FINISH;
				} else {
					mSaveState = ERROR;
				}
			}
		}
		
	}

	
	/**
	 * Load errors use the merge temporary-error message by default.
	 */
	private void showError(int result){
		showError(result,R.string.MBAPID_MERGEALBUMS_TEMPERR_MSG);
	}

	private int mSaveState = -1;
	private void showError(int result,int msgId){
		// Codes 7, 41001, 41040 and 41041 get type-specific messages. Only 7 is shown as a toast;
		// every other code gets a dialog with the given message, and every path finishes the
		// screen.
		int errorType = ERROR;
		int errorMsgId = msgId;
		int btnMsgId = R.string.MBAPID_MERGEALBUMS_DBERR_BTN;
		if(mEditType == 2){
		    btnMsgId = R.string.MBAPID_DIVIDEALBUM_DBERR_BTN;
		}
		switch(result){
		case 7:
			if(mEditType == 2){
				errorMsgId = R.string.MBAPID_DIVIDEALBUM_TEMPERR_MSG;
			} else {
				errorMsgId = R.string.MBAPID_MERGEALBUMS_TEMPERR_MSG;
			}
			errorType = TOAST;
			break;

		case 41001:
		case 41040:
			if(mEditType == 2){
			    errorMsgId = R.string.MBAPID_DIVIDEALBUM_SYNCERR_MSG;
			    btnMsgId = R.string.MBAPID_DIVIDEALBUM_SYNCERR_BTN;
			} else {
			    errorMsgId = R.string.MBAPID_MERGEALBUMS_SYNCERR_MSG;
			    btnMsgId = R.string.MBAPID_MERGEALBUMS_SYNCERR_BTN;
			}
			break;
		case 41041:
			if(mEditType == 2){
				errorMsgId = R.string.MBAPID_DIVIDEALBUM_DBERR_MSG;
			} else {
				errorMsgId = R.string.MBAPID_MERGEALBUMS_DBERR_MSG;
			}
			break;
		}
		if (errorType == DIALOG) {
		    Common.showMessageDialog(mContext, errorMsgId, btnMsgId, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
						finish();
                    }
            });
		} else if (errorType == TOAST) {
		    ToastUtil.showToast(mContext, errorMsgId, Toast.LENGTH_SHORT);
		    finish();
		} else {
		    finish();
		}
	}
	
	/**
	 * True as soon as one track row has an album id that differs from its initial one; false for
	 * an empty list or when no track has moved.
	 */
	private boolean isSaveBtnEnabled() {
		int size = mMoveInfoArray.size();
		boolean isEnable = false;

		for(int i=0; i<size; i++){
			AlbumCombineItem item = mMoveInfoArray.get(i);
			if(item.getDispType() == 1){
				int id1, id2;
				id1 = item.getInitialAlbumId();
				id2 = item.getAlbumId();
				if ( id1 != id2) {
					isEnable = true;
				} else {
					isEnable = false;
				}
				if (isEnable) {
					break;
				}
			}
		}
		return isEnable;
	}

	public void setSaveBtnEnable() {
		Common.setEnable(mContext, mSaveBtn, isSaveBtnEnabled());
	}
	

	/**
	 * Disabling save first makes onBackPressed skip the discard prompt and leave at once.
	 */
	private void finish(){
	     Common.setEnable(mContext, mSaveBtn, false);
	     onBackPressed();
	}
}
