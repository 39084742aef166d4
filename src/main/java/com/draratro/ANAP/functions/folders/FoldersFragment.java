/*
 * Shows the top level of a folder browser, with one row for the internal storage and rows for
 * external storages, and opens a storage's root folder when its row is tapped. ShowStorageTask
 * builds the rows on a worker thread, and its onPostExecute appends them to mArray, which
 * FolderViewAdapter renders. Every reload clears mArray before starting a new task, because rows
 * are appended rather than replaced. When built with the playlist flag, it acts as a picker for an
 * EditPlaylistsFragment. In that mode it passes the fragment down to child screens, shows a
 * completion button and suppresses the long-press menu.
 */
package com.draratro.ANAP.functions.folders;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FileTypeItem;
import com.draratro.ANAP.framework.functions.FileTypeListener;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.functions.LauncherActivity;
import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.functions.playlists.EditPlaylistsFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.dao.FolderViewDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.ListFolderView;

public class FoldersFragment extends FunctionFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, FileTypeListener {

	private View mView;
	private Context mContext;
	/**
	 * Label shown above the list. Null unless playlist mode sets it in initView. When set, it is
	 * prefixed to the breadcrumb handed to child screens.
	 */
	private String mBreadCrumb = null;
	private ListView mListView;
	/**
	 * Backing list shared with the adapter and changed only on the main thread. Positions from
	 * click callbacks and from startPlayback index directly into it.
	 */
	private ArrayList<ListFolderView> mArray = new ArrayList<ListFolderView>();
	private FolderViewAdapter mAdapter;
	/**
	 * Current load task: replaced by onFileTypeSelected and cancelled in onDestroy if still
	 * running.
	 */
	private ShowStorageTask mTask;

	private AlphaAnimation mAlpha;
	private ImageView mBackButton;
	private CommonFragmentActivity mActivity;
	/**
	 * The most recent dialog opened by a long press. startPlayback delegates to it, so playback
	 * does nothing until a long press has created one.
	 */
	private FoldersContextDialogFragment mContextDialogFragment;

	private boolean mIsUsePlaylist;

	private EditPlaylistsFragment mEditPlaylistFragment;

	/**
	 * No-argument form leaves playlist mode off and the edit fragment null.
	 */
	public FoldersFragment() {
	}

	public FoldersFragment(boolean isUsePlaylist, EditPlaylistsFragment fragment) {
		this.mIsUsePlaylist = isUsePlaylist;
		this.mEditPlaylistFragment = fragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.common_list_fragment;
	}

	@Override
	protected void onInitialCreateView(View v, Bundle savedInstanceState) {
		super.onInitialCreateView(v, savedInstanceState);
		initView(v);
		mActivity = (CommonFragmentActivity) getActivity();
		mActivity.setCurrentFragment(this);
	}

	@Override
	public String getFunctionId() {
		// Falls back to a fixed folders id only when the superclass supplies none.
		String functionId = super.getFunctionId();
		if (functionId == null) {
			functionId = "service:sony.com:ANAP:folders";
		}
		return functionId;
	}

	private void initView(View view) {
		mView = view;
		mContext = getActivity();
		mListView = (ListView) mView.findViewById(R.id.list);
		// Kept hidden while the progress indicator shows, until onPostExecute has filled mArray.
		mListView.setVisibility(View.GONE);
		mAdapter = new FolderViewAdapter(mContext, 0, mArray, this.mEditPlaylistFragment);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);

		TextView title = (TextView) mView.findViewById(R.id.title);
		title.setText(R.string.MBAPID_FOLDERS_TITLE);

		TextView breadCrumb = (TextView) mView.findViewById(R.id.breadCrumb);
		if (TextUtils.isEmpty(mBreadCrumb) && this.mIsUsePlaylist) {
			mBreadCrumb = this.getString(R.string.MBAPID_ADDTOPLAYLISTTOP_TITLE);
		}
		if (!TextUtils.isEmpty(mBreadCrumb)) {
			breadCrumb.setVisibility(View.VISIBLE);
			breadCrumb.setText(mBreadCrumb);
		}

		// A zero-duration fade to half opacity with fillAfter, so the icon of an unavailable row
		// stays dimmed.
		mAlpha = new AlphaAnimation(1.0f, 0.5f);
		mAlpha.setDuration(0);
		mAlpha.setFillAfter(true);

		// Cleared first because onPostExecute appends with addAll. Stale rows would otherwise be
		// duplicated.
		mArray.clear();
		mTask = new ShowStorageTask();
		mTask.execute((Void) null);

		mBackButton = (ImageView) view.findViewById(R.id.backButton);
		boolean isSmartPhone = Common.isSmartPhone(mContext);
		// The back button is shown on phones or in playlist mode. onBackPressed later reads its
		// visibility to choose between finishing the activity and normal back handling.
		if (isSmartPhone || mIsUsePlaylist) {
			if (mBackButton != null) {
				mBackButton.setVisibility(View.VISIBLE);
				mBackButton.setOnClickListener(this);
			}
		}
		if(mIsUsePlaylist){
			View editPlaylistTracks = mView.findViewById(R.id.editPlaylistTracks);
			 editPlaylistTracks.setVisibility(View.VISIBLE);
			 mView.findViewById(R.id.completionButton).setOnClickListener(new View.OnClickListener() {

				 @Override
				 public void onClick(View v) {
					if(mEditPlaylistFragment != null){
						mEditPlaylistFragment.setEditComplition();
					}
				 }
			 });
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		FolderViewContentsFragment fragment = null;
		ListFolderView item = mArray.get(position);
		// type 4: storage not available
		if (item.getType() != 4) {
			// In playlist mode this yields "<add-to-playlist title> / <folders title>". Otherwise
			// the child gets only the folders title.
			String breadCrumb = getString(R.string.MBAPID_FOLDERS_TITLE);
			if (mBreadCrumb != null) {
				breadCrumb = mBreadCrumb + " / " + breadCrumb;
			}
			fragment = new FolderViewContentsFragment(item.getName(), breadCrumb, item.getFolderId(), item.getStorageId(), this.mIsUsePlaylist, this.mEditPlaylistFragment);
			showNextFragment(fragment);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		boolean isOffline = CommonPreference.getInstance().isOfflineMode(mContext);
		// Returning true consumes the long press even when no dialog is shown, so it is not also
		// treated as a tap.
		if (isOffline) {
			return true;
		}

		if(this.mIsUsePlaylist){
			return true;
		}

		ListFolderView item = mArray.get(position);
		String name = item.getName();
		int count = item.getFileCount();
		// Only storages with files get a menu. The unavailable placeholder row has a count of 0,
		// so it is skipped here as well.
		if (count != 0) {
			mContextDialogFragment = new FoldersContextDialogFragment(mContext, mActivity, this, name, position, item.getType(),item.getStorageId(), item.getFolderId(), item.getFolderIdPath(), item.getFileCount(), R.array.menu_folder_root);
			mContextDialogFragment.show(getFragmentManager(), FoldersContextDialogFragment.class.getSimpleName());
		}

		return true;
	}

	private class FolderViewAdapter extends ArrayAdapter<ListFolderView> {

		private LayoutInflater mInflater;
		private EditPlaylistsFragment mEditPlaylistFragment;
		 
		/**
		 * Caches the three child views in the recycled row's tag so findViewById runs only when a
		 * row is first inflated.
		 */
		private class StorageHolder {
			private TextView name;
			private ImageView image;
			private TextView count;
		}

		public FolderViewAdapter(Context context, int textViewResourceId, List<ListFolderView> objects) {
			super(context, textViewResourceId, objects);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public FolderViewAdapter(Context context, int textViewResourceId,
				List<ListFolderView> array, EditPlaylistsFragment fragment) {
			super(context, textViewResourceId, array);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mEditPlaylistFragment = fragment;
		}

		@Override
		public boolean isEnabled(int position) {
			boolean enabled = true;
			ListFolderView item = getItem(position);
			if (item.getType() == 4) {
				enabled = false;
			}
			return enabled;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			StorageHolder holder;

			ListFolderView item = getItem(position);

			if (v == null) {

				v = mInflater.inflate(R.layout.item_folder_view_folder, null);
				holder = new StorageHolder();
				holder.name = (TextView) v.findViewById(R.id.item_folder_view_folder_name);
				holder.count = (TextView) v.findViewById(R.id.item_folder_view_folder_count);
				holder.image = (ImageView) v.findViewById(R.id.item_folder_view_folder_image);
				v.setTag(holder);
			} else {
				holder = (StorageHolder) v.getTag();
			}
			int type = item.getType();
			if (holder.name != null) {
				holder.name.setText(item.getName());
				// The colour is set on every bind because rows are recycled. Without the reset, a
				// reused row could keep the dimmed colour.
				int colorId = R.color.white;

				if (type == 4) {
					colorId = R.color.white_50;
				}
				holder.name.setTextColor(Common.getColor(getContext(), colorId));
			}
			if (holder.count != null) {
				holder.count.setText(String.valueOf(item.getFileCount()));
			}
			if (holder.image != null) {
				holder.image.setImageResource(item.getIconRes());
				if (type == 4) {
					holder.image.startAnimation(mAlpha);
				}
			}

			return v;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the playlist editor each time this screen returns to the foreground in picker
		// mode.
		if (this.mIsUsePlaylist && this.mEditPlaylistFragment!=null) {
		    this.mEditPlaylistFragment.reload();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// A cancelled AsyncTask does not deliver onPostExecute, so no rows are appended to a
		// destroyed view.
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTask.cancel(true);
		}

		mTask = null;
	}

	@Override
	public boolean onBackPressed() {
		// Outside playlist mode with the back button not visible, the activity finishes and false
		// is returned. This also happens when the button is absent from the layout. In all other
		// cases phones refresh the action bar buttons through LauncherActivity, then the
		// superclass handles back.
		if (!this.mIsUsePlaylist && mBackButton != null && mBackButton.getVisibility() != View.VISIBLE) {
			mActivity.finish();
			return false;
		} else {
			boolean isSmartPhone = Common.isSmartPhone(mContext);
			if(isSmartPhone) {
				if(mActivity instanceof LauncherActivity) {
					((LauncherActivity)mActivity).setActionBarButton();
				}
			}
			return super.onBackPressed();
		}
	}

	private class ShowStorageTask extends AsyncTask<Void, Void, ArrayList<ListFolderView>> {
		@Override
		protected ArrayList<ListFolderView> doInBackground(Void... params) {
			// Builds a fresh list and never touches mArray, leaving the shared list to
			// onPostExecute on the main thread.
			ArrayList<ListFolderView> array = new ArrayList<ListFolderView>();
			FolderViewDao dao = new FolderViewDao();

			// Filter condition passed to every file-count query below, so counts reflect only
			// matching audio.
			String codec = CommonControl.getCodecCondition(mContext, CommonDao.AUDIO_TBL_S);
			ListFolderView folderItem;
			int modeType;

			// Internal HDD
			folderItem = new ListFolderView();
			folderItem.setName(getString(R.string.MBAPID_FOLDERS_LIST3));
			folderItem.setFileCount(dao.getFileCountOfStorage(0, codec));
			folderItem.setStorageId(0);
			folderItem.setFolderId(dao.getFolderIdOfStorage(0));
			folderItem.setType(0);

			modeType = CommonPreference.getInstance().getANAPSystemModelType(mContext);
			if (modeType == 2) {
				folderItem.setIconRes(ImgID.INTERNALHDD_Z1ES);
			} else if (modeType == 1) {
				folderItem.setIconRes(ImgID.INTERNALHDD_S1);
			}
			array.add(folderItem);

			// External HDD
			final String name = getString(R.string.MBAPID_FOLDERS_LIST4);
			final int count = CommonPreference.getInstance().getExternalStorageCount(mContext);

			// External rows appear only when at least one storage is recorded and demo mode is
			// off. Ids of 0 are skipped, so if every recorded id is 0 no external row appears at
			// all.
			if (count > 0 && !CommonPreference.getInstance().isDemoMode(mContext)) {
				for (int i = 0; i < count; i++) {
					int type = CommonPreference.getInstance().getExternalStorageId(mContext, i);
					if (type != 0) {
						folderItem = new ListFolderView();
						folderItem.setName(name);
						folderItem.setFileCount(dao.getFileCountOfStorage(type, codec));
						folderItem.setStorageId(type);
						folderItem.setFolderId(dao.getFolderIdOfStorage(type));
						folderItem.setType(0);
						folderItem.setIconRes(ImgID.EXTERNALHDD);
						array.add(folderItem);
					}
				}
			} else {
				// Placeholder for a missing or hidden external storage: type 4, zero files and no
				// storage or folder id. It is rendered dimmed and cannot be tapped.
				folderItem = new ListFolderView();
				folderItem.setName(name);
				folderItem.setFileCount(0);
				folderItem.setType(4);
				folderItem.setIconRes(ImgID.EXTERNALHDD);
				array.add(folderItem);
			}

			return array;
		}

		@Override
		protected void onPostExecute(ArrayList<ListFolderView> result) {
			// Runs on the main thread. The rows are appended, the progress indicator is hidden,
			// and the adapter is told to redraw before the list is revealed.
			mArray.addAll(result);
			View progressBar = mView.findViewById(R.id.progressRescan);
			progressBar.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
			mListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void startPlayback(int position) {
		// Acts only on available storage rows, and only after a long press has created the dialog
		// that performs playback.
		ListFolderView item = mArray.get(position);
		int type = item.getType();
		if (type == 0 && mContextDialogFragment != null) {
			mContextDialogFragment.startPlayback(mContext, mActivity, position);
		}
	}

	@Override
	public void onFileTypeSelected(ArrayList<FileTypeItem> viewFiletypeItems) {
		// A file type change reruns the whole load, so counts are recomputed with the current
		// codec condition. Any load still running is cancelled first so its results are not
		// appended alongside the new ones.
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTask.cancel(true);
		}
		mArray.clear();
		mTask = null;
		mTask = new ShowStorageTask();
		mTask.execute((Void) null);
	}

}
