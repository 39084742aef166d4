/*
 * Lists albums below an "all" header row that shows their count, and opens a track list for the
 * tapped album or for all tracks. Loading runs on a background task: getData refreshes and reads
 * shared singleton caches, and onPostExecute fills mArray, which the adapter also holds, then
 * restores the saved scroll position. Pausing cancels the task and saves the scroll position;
 * resuming loads again when the list is empty or the update flags are set. In playlist mode the
 * screen is tied to an EditPlaylistsFragment that it reloads, forwards to and passes on to the
 * next screen, and long-press menus are off.
 */
package com.draratro.ANAP.functions.albums;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FileTypeItem;
import com.draratro.ANAP.framework.functions.FileTypeListener;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.functions.playlists.EditPlaylistsFragment;
import com.draratro.ANAP.functions.tracks.TracksFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.dao.ListAreaDao;
import jp.co.draratro.lfx.anap.dao.ListConditionDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonBoost;
import jp.co.draratro.lfx.anap.entity.CommonDispInfo;
import jp.co.draratro.lfx.anap.entity.CommonScrollPosition;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;
import jp.co.draratro.lfx.anap.entity.ListCondition;

public class AlbumsFragment extends FunctionFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, FileTypeListener {

	@Override
	protected int getLayoutId() {
		return R.layout.common_list_fragment;
	}

	/*------------------------------------------------------------------------
	 | constant
	 ------------------------------------------------------------------------*/
	private static final int BASE_TYPE = 0;
	
	/*------------------------------------------------------------------------
	 | member
	 ------------------------------------------------------------------------*/
	private CommonFragmentActivity mActivity = null;

	private View mView;
	private Context mContext;
	private String mTitle = "";
	private ImageView mBackButton;
	private ArrayList<ListCondition> mArray;
	private AlbumsAdapter mAlbumsAdapter;
	private ListView mListView;
	private String mBreadCrumb = null;
	/**
	 * At most one task is kept: load cancels an unfinished one before starting another, and
	 * onPause cancels and drops it.
	 */
	private SetDataTask mTask = null;
	private TextView mAllCount;
	/**
	 * Set only by sort(); once true, every later getData reapplies the saved album sort order to
	 * the adapter.
	 */
	private boolean mIsSort = false;
	private AlbumsContextDialogFragment mContextDialogFragment;
    /**
     * Saved on pause and before reload, restored after each load completes, and cleared by sort().
     */
    private CommonScrollPosition mScrollPosition = new CommonScrollPosition();
    /**
     * Album id to scroll to after the next load; -1 means none, and it is reset to -1 once used.
     */
    private int mId = -1;
	private CommonDispInfo mCommonDispInfo;
	private boolean mIsUsePlaylist;
	private EditPlaylistsFragment mEditPlaylistFragment; 
	
	/*------------------------------------------------------------------------
	 | override
	 ------------------------------------------------------------------------*/
	public AlbumsFragment() {}

	 public AlbumsFragment(String title, String breadCrumb, CommonDispInfo info) {
		 mTitle = title;
		 mBreadCrumb = breadCrumb;
		 mCommonDispInfo = info;
	 }
	 
	 /**
	  * Setting the target fragment lets onCreate get the playlist fragment back through
	  * getTargetFragment when the fragment is recreated.
	  */
	 public AlbumsFragment(String title, String breadCrumb, CommonDispInfo info, boolean isUsePlaylist, EditPlaylistsFragment fragment) {
		 mTitle = title;
		 mBreadCrumb = breadCrumb;
		 mCommonDispInfo = info;
		 mIsUsePlaylist = isUsePlaylist;
		 mEditPlaylistFragment = fragment;
		 setTargetFragment(fragment, 0);
	 }
	 
	 public AlbumsFragment(boolean isUsePlaylist, EditPlaylistsFragment fragment) {
		 mIsUsePlaylist = isUsePlaylist;
		 mEditPlaylistFragment = fragment;
		 setTargetFragment(fragment, 0);
	 }
	 
	/**
	 * Only title, breadcrumb and playlist mode are restored; mCommonDispInfo is not saved, so
	 * initView replaces a null value with a new instance.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mTitle = savedInstanceState.getString("title");
			mBreadCrumb = savedInstanceState.getString("breadCrumb");
			mIsUsePlaylist = savedInstanceState.getBoolean("isUsePlaylist");
			mEditPlaylistFragment = (EditPlaylistsFragment)getTargetFragment();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("title", mTitle);
		outState.putString("breadCrumb", mBreadCrumb);
		outState.putBoolean("isUsePlaylist", mIsUsePlaylist);
	}

	 @Override
	 public String getFunctionId() {
	 	// Falls back to a fixed id only when the base class has none.
	 	String id = super.getFunctionId();
	 	if (id == null) {
	 		id = "service:sony.com:ANAP:albums";
	 	}
	 	return id;
	 }
	
	@Override
	protected void onInitialCreateView(View view, Bundle savedInstanceState) {
		super.onInitialCreateView(view, savedInstanceState);
		
		initView(view);
		
		// mActivity is set after initView, so code reached from initView must not use it.
		mActivity = (CommonFragmentActivity)getActivity();
		mActivity.setCurrentFragment(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// In playlist mode the edit fragment is refreshed each time this screen returns.
		if (mIsUsePlaylist && mEditPlaylistFragment != null) {
			mEditPlaylistFragment.reload();
		}
		
		boolean updateAudio = Common.getInstance().isUpdateAudio();
		boolean updateAlbum = Common.getInstance().isUpdateAlbum();

        // An empty adapter with no running task is loaded from scratch, for example when initView
        // skipped its load because an update flag was set; otherwise a pending update triggers a
        // reload that keeps the scroll position.
        if (mAlbumsAdapter.getCount() <= 0 && !isRunning()) {
            load();
		} else if(updateAudio || updateAlbum) {
            reload();
		} 
	}

    @Override
    public void onPause() {
        super.onPause();
        // The DAO cancel flag is set along with the task cancel; load clears it again before its
        // next task.
        if(mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED){
            mTask.cancel(true);
            ListAreaDao.setAudioForBoostCancelled(true);
        }
        mTask = null;
        mScrollPosition.setScrollPosition(mListView);
    }
    
    private boolean isRunning() {
    	return (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING);
    }
    
	@Override
	public boolean onBackPressed() {
		
		// With no visible back button and not in playlist mode this is the top screen, so the
		// activity is finished; otherwise the shared display state is cleaned up before the
		// default handling.
		if (!mIsUsePlaylist && mBackButton != null && mBackButton.getVisibility() != View.VISIBLE) {
			mActivity.finish();
			return false;
		} else {
			removeFragment();
			return super.onBackPressed();
		}
	}
	
    public void setId(int id) {
        mId = id;
    }

	/*------------------------------------------------------------------------
	 | private
	 ------------------------------------------------------------------------*/
	private void initView(View v) {
		mContext = getActivity();
		mView = v;
		
		if (mCommonDispInfo == null) {
			mCommonDispInfo = new CommonDispInfo();
		}
		
		mListView = (ListView)mView.findViewById(R.id.list);
		// The header takes list position 0, so every data row sits one position past its index in
		// mArray.
		mListView.addHeaderView(makeHeaderView());
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);

		mArray = new ArrayList<ListCondition>();
		// The adapter shares mArray, so the task fills mArray and then only needs
		// notifyDataSetChanged. The 261 passed here is the same value used with setBeforeIds and
		// matched in onPostExecute.
		mAlbumsAdapter = new AlbumsAdapter(mContext, mEditPlaylistFragment, R.layout.item_album, BASE_TYPE, mArray, 261);
		mAlbumsAdapter.setSortType(CommonPreference.getInstance().getSortAlbum(mContext));
		mListView.setAdapter(mAlbumsAdapter);
		
		setTitleBar();

		boolean updateAudio = Common.getInstance().isUpdateAudio();
		boolean updateAlbum = Common.getInstance().isUpdateAlbum();
		// リスト更新無しの場合
		if(!updateAudio && !updateAlbum){
			// When an update flag is set no load starts here; onResume then finds the adapter
			// empty and starts it.
			load();
		}
	}
	
	/**
	 * Runs on the background thread. It refreshes the shared caches when the update flags ask for
	 * it, then selects tracks and categories for the current display state and copies the albums
	 * out. An empty list is returned when no audio entries remain.
	 */
	private ArrayList<ListCondition> getData() {
		
		ArrayList<ListCondition> array = new ArrayList<ListCondition>();
		boolean updateAudio = Common.getInstance().isUpdateAudio();
		boolean updateAlbum = Common.getInstance().isUpdateAlbum();
        if(updateAudio){
        	Common.getInstance().initTracksCount(mContext);
        }
		// Only the album flag is cleared here; the audio flag stays as it is.
		if(updateAlbum){
			ArrayList<ListCondition> con = new ArrayList<ListCondition>();
			ListConditionDao.selectAlbum(mContext, con);
			CommonBoost.getInstance().setAlbum(con);
			Common.getInstance().setUpdateAlbum(false);
		}

		// A null breadcrumb marks the top level, so earlier selections are discarded.
		if(mBreadCrumb == null){
			mCommonDispInfo.clearAll();
		}
		
        // The artist rank is used for categories only when nothing was updated and this screen was
        // reached through a breadcrumb; every other case uses the minimum rank.
        if ((!updateAudio && !updateAlbum && mBreadCrumb != null)) {
			CommonBoost.getInstance().selectTrack(mContext, CommonDao.getInstance().getMinRank(), BASE_TYPE, mCommonDispInfo);
			CommonBoost.getInstance().selectCategory(mContext, CommonDao.getInstance().getArtistRank(), BASE_TYPE, mCommonDispInfo);			
		} else {
			CommonBoost.getInstance().selectTrack(mContext, CommonDao.getInstance().getMinRank(), BASE_TYPE, mCommonDispInfo);
			CommonBoost.getInstance().selectCategory(mContext, CommonDao.getInstance().getMinRank(), BASE_TYPE, mCommonDispInfo);	
		}
        if(mIsSort) {
        	mAlbumsAdapter.setSortType(CommonPreference.getInstance().getSortAlbum(mContext));
        }
		CommonBoost.getInstance().getAlbumForUI(array);
		ArrayList<ListAreaAudio> audioArray = new ArrayList<ListAreaAudio>();
		CommonBoost.getInstance().getAreaAudioForUI(audioArray);
		// With no audio entries, albums are hidden even if some were found.
		if (audioArray.size() <= 0) {
			array.clear();
		}
		return array;
	}	
	
	protected void setTitleBar() {
		mBackButton = (ImageView)mView.findViewById(R.id.backButton);
		// The back button is shown on phones, below a breadcrumb, or in playlist mode, and left as
		// the layout sets it otherwise.
		if(Common.isSmartPhone(mContext) || !TextUtils.isEmpty(mBreadCrumb) || mIsUsePlaylist){
			mBackButton.setVisibility(View.VISIBLE);
			mBackButton.setOnClickListener(this);
		}
		
		TextView breadCrumbView = (TextView)mView.findViewById(R.id.breadCrumb);
		// In playlist mode an empty breadcrumb is replaced with the add-to-playlist title, so the
		// breadcrumb row always shows.
		if(TextUtils.isEmpty(mBreadCrumb) && mIsUsePlaylist){
			mBreadCrumb = getString(R.string.MBAPID_ADDTOPLAYLISTTOP_TITLE);
		}
		if(!TextUtils.isEmpty(mBreadCrumb)){
			breadCrumbView.setVisibility(View.VISIBLE);
			breadCrumbView.setText(mBreadCrumb);			
		}

		if(TextUtils.isEmpty(mTitle)){
			mTitle = getString(R.string.MBAPID_ALBUMS_TITLE);
		}

		TextView title = (TextView)mView.findViewById(R.id.title);
		title.setText(mTitle);
		
		if(mIsUsePlaylist) {
			mView.findViewById(R.id.editPlaylistTracks).setVisibility(View.VISIBLE);
			// The completion button tells the playlist fragment that editing is done; without that
			// fragment nothing happens.
			mView.findViewById(R.id.completionButton).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mEditPlaylistFragment != null) {
						mEditPlaylistFragment.setEditComplition();
					}
				}
			});
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// タイトルバー
		case R.id.backButton:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	private View makeHeaderView(){
		// The header row has no txtName view, which is how the click handlers tell it from album
		// rows; its count is filled in after each load.
		View v = getLayoutInflater(null).inflate(R.layout.item_header , null);

		// 一覧用レイアウト
		TextView name = (TextView)v.findViewById(R.id.allName);
		name.setText(getResources().getString(R.string.MBAPID_ALBUMS_LIST1));
		mAllCount = (TextView)v.findViewById(R.id.allCount);

		return v;
	}

	/**
	 * Counts entries whose isUseInitial() is false; for 5 entries with 2 returning true the result
	 * is 3, and a null list gives 0.
	 */
	private int getAllCount(ArrayList<ListCondition> array){
		int count = 0;
		if(array != null){
			int size = array.size();
			
			for(int i=0; i<size; i++){
				if(!array.get(i).isUseInitial()){
					count ++;
				}
			}
		}
		return count;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		mBreadCrumb = null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mBreadCrumb = null;
	}

	protected void removeFragment(){
		
		if(mCommonDispInfo.getBeforeIdsSize(2) != 0){
			mCommonDispInfo.clearBeforeIds(2);
		}
		
		// On phones at the top level (no breadcrumb) the activity's action bar buttons are set
		// again.
		if(Common.isSmartPhone(mContext) && mBreadCrumb == null){
			mActivity.setActionBarButton();
		}
	}

	@Override
	public void onFunctionReselected() {
		
		// On tablets, choosing this function again puts this fragment back in the main frame if
		// another one is showing there.
		if(!Common.isSmartPhone(mContext)){
			final int FRAME_ID = R.id.current_fragment;
			Fragment fragment = getFragmentManager().findFragmentById(FRAME_ID);
			if(fragment != this){
				FragmentTransaction fr = getFragmentManager().beginTransaction();
				Common.setFragmentAnimation(fr);
				fr.replace(FRAME_ID , this);
				// commitAllowingStateLoss avoids the exception a plain commit throws once the
				// activity state has been saved.
				fr.commitAllowingStateLoss();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// A row without txtName is the header, meaning all albums. The new breadcrumb appends the
		// title, so "Music" and "Albums" give "Music / Albums".
		boolean isAll = false;
		TextView tv = (TextView)v.findViewById(R.id.txtName);
		if(tv == null){
			isAll = true;
			tv = (TextView)v.findViewById(R.id.allName);
		}

		String name = tv.getText().toString();
		String breadCrumb = "";
		if(TextUtils.isEmpty(mBreadCrumb)){
			breadCrumb = mTitle;
		} else {
			breadCrumb = mBreadCrumb + " / " + mTitle;
		}
		
		int albumId = -1;
		// Albums
		if (!isAll) {
			ArrayList<ListCondition> array = new ArrayList<ListCondition>();
			// The header count is subtracted: position 3 with one header reads mArray index 2. The
			// entry is copied before it is stored in the display state.
			ListCondition con = new ListCondition(mArray.get(position - mListView.getHeaderViewsCount()));
			array.add(con);
			albumId = con.getId();
			mCommonDispInfo.setBeforeIds(261, array);
		}
		
		final TracksFragment fr = new TracksFragment(name, breadCrumb, 1, isAll, mCommonDispInfo, mIsUsePlaylist, mEditPlaylistFragment);
		if (albumId != -1) {
			fr.setAlbumId(albumId);
		}
		showNextFragment(fr);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
			long id) {
        // Returning true consumes the long press, so offline mode and playlist mode open no menu.
        if(CommonPreference.getInstance().isOfflineMode(mContext) || mIsUsePlaylist) {
        	return true;
        }
		
		int menu = R.array.menu_albums;
		TextView tv = (TextView)v.findViewById(R.id.txtName);
		if(tv == null){
			tv = (TextView)v.findViewById(R.id.allName);
			menu = R.array.menu_all_albums;
		}
		ListCondition cond = null;
		//--- set ListCondition ---//
		if(position > 0){
			cond = mArray.get(position - mListView.getHeaderViewsCount());			
		}
		mContextDialogFragment = 
			new AlbumsContextDialogFragment(mContext, mActivity, this, tv.getText().toString(), position, menu, cond, mCommonDispInfo);
		mContextDialogFragment.show(getFragmentManager(), AlbumsContextDialogFragment.class.getSimpleName());
		return true;
	}
	
    @Override
    public void startPlayback(int type) {
        // Playback is handed to the most recently opened context dialog, and is skipped if no
        // dialog has been opened.
        if(mContextDialogFragment != null) {
			mContextDialogFragment.startPlayback(mContext, mActivity);
        }
    }

	/*------------------------------------------------------------------------
	 | reload
	 ------------------------------------------------------------------------*/
	@Override
	public void reload() {
        // The scroll position is saved first because load empties the list.
        mScrollPosition.setScrollPosition(mListView);
        load();
	}
	
	private void load() {
		// The progress view stays up and the list stays hidden until onPostExecute swaps them
		// back.
		mView.findViewById(R.id.progressRescan).setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);

		mArray.clear();
		mAlbumsAdapter.clear();
		mAllCount.setText("");
		
		// The cancel flag is cleared before the new task so one left set by onPause does not carry
		// over.
		ListAreaDao.setAudioForBoostCancelled(false);
		if(mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED){
			mTask.cancel(true);
			mTask = null;
		}
		mTask = new SetDataTask();
		mTask.execute(new Void[]{null});
	}

	private class SetDataTask extends AsyncTask<Void, Void, ArrayList<ListCondition>>{
		private int cnt;
	
		@Override
		protected ArrayList<ListCondition> doInBackground(Void... arg) {
			ArrayList<ListCondition> array = getData();
			// A cancelled task returns null, and AsyncTask then calls onCancelled instead of
			// onPostExecute, so the null list is never added.
			if (isCancelled()) {
				array = null;
			} else {
				// cnt is computed here, off the UI thread, and read later by onPostExecute.
				cnt = getAllCount(array);
			}
			return array;
		}
		
		@Override
		protected void onPostExecute(ArrayList<ListCondition> array){
			mArray.addAll(array);
			mView.findViewById(R.id.progressRescan).setVisibility(View.GONE);
			mAllCount.setText(String.valueOf(cnt));
			
			if(mAlbumsAdapter != null){
				mAlbumsAdapter.notifyDataSetChanged();			
			}
			
			// The saved position is restored before the list is shown again.
			int[] pos = mScrollPosition.getScrollPosition();
			mListView.setSelectionFromTop(pos[0], pos[1]);
			mListView.setVisibility(View.VISIBLE);
		    // The matching album's list position is index plus one for the header, so a match at
		    // index 4 selects position 5. If nothing matches, position 0, the header, is selected.
		    if (mId >= 0) {
		        int albumPos = 0;
		        for (int i = 0; i < mArray.size(); i++) {
		            if (mArray.get(i).getId() == mId && mArray.get(i).getType() == 261) {
		                albumPos = i + 1;
		                break;
		            }
		        }

		        mListView.setSelection(albumPos);
		        mId = -1;
		    }		
		}
	}

	public void sort() {
		clearScrollPosition();
		// The old scroll position is dropped because the row order changes, and mIsSort makes
		// getData apply the current sort preference.
		mIsSort = true;
		load();
	}

	@Override
	public void clearScrollPosition() {
        mScrollPosition.clearScrollPosition();
	}

	@Override
	public void onFileTypeSelected(ArrayList<FileTypeItem> Items) {
		reload();
	}

}
