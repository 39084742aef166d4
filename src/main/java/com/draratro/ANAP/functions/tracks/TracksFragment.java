/*
 * Shows a list of audio tracks with a header row for the total count. For playback type 4 the rows
 * come from a playlist; for other types they come from the shared CommonBoost track selection.
 * From the list the user can start playback, open a context menu or edit a playlist. The
 * constructors only store settings, and onInitialCreateView then calls initView, which builds the
 * list, adapter, header and title bar and may start a load. load empties the list and runs
 * SetDataTask: its background part calls getData and setAdapterData, and its onPostExecute fills
 * mLstAreaArray, sets the count and restores scrolling. onResume starts or repeats loads, and
 * onPause cancels a running task.
 */
package com.draratro.ANAP.functions.tracks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FileTypeItem;
import com.draratro.ANAP.framework.functions.FileTypeListener;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.functions.FunctionListFragment;
import com.draratro.ANAP.framework.functions.LauncherActivity;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.common.CommonListView;
import com.draratro.ANAP.functions.common.DemoModeContent;
import com.draratro.ANAP.functions.common.ListAreaAudioAdapter;
import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.ANAP.functions.playlists.EditPlaylistsFragment;
import com.draratro.ANAP.functions.playlists.PlaylistInfo;
import com.draratro.ANAP.functions.search.MusicSearchFragment;
import com.draratro.ANAP.functions.sensme.SensMeIds;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.dao.ListAreaDao;
import jp.co.draratro.lfx.anap.dao.ListConditionDao;
import jp.co.draratro.lfx.anap.dao.PlayListDao;
import jp.co.draratro.lfx.anap.dao.UnplayableDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonBoost;
import jp.co.draratro.lfx.anap.entity.CommonDispInfo;
import jp.co.draratro.lfx.anap.entity.CommonScrollPosition;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.CommonStartPlay;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;

/**
 * Tracks
 *
 */
public class TracksFragment extends FunctionFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, FileTypeListener {
	
	/**
	 * Base type passed to the adapter, to the CommonBoost selection calls and to the playback
	 * intent; every one of these gets 0.
	 */
	private static final int BASE_TYPE = 0;
	
	private Context mContext;
	private CommonFragmentActivity mActivity = null;
	private View mView;
	private View mHeaderView;
	private CommonListView mListView;
	private ListAreaAudioAdapter mTracksAdapter;
	private ArrayList<ListAreaAudio> mLstAreaArray;
	private ImageView mBackButton;
	private TextView mAllCount;
	private ImageView mJacket;
	/**
	 * An empty title is replaced in setTitleBar by the default tracks title unless the playback
	 * type is 4.
	 */
	private String mTitle = "";				// タイトルバー表示用文字列
	/**
	 * Null means the screen was opened from the top menu: getData then clears mCommonDispInfo, and
	 * removeFragment resets the action bar. A non-empty value shows the breadcrumb row and the
	 * back button.
	 */
	private String mBreadCrumb = null;
	private TracksContextDialogFragment mContextDialog;
	/**
	 * Set in onInitialCreateView from the launcher's current fragment if not already set, and
	 * handed back to the activity as its current fragment by removeFragment.
	 */
	private FunctionFragment mFromFragment;		// Fragmentが閉じられるときに戻り先のFragment
	
	/**
	 * Chooses the data source: 4 reads playlist tracks and any other value reads the shared track
	 * selection. Only 1 and 4 consult a DB update flag in initView and onResume.
	 */
	private int mPlaybackType = 1;
	/**
	 * Playlist id given to the adapter and to PlayListDao; it stays -100 unless the playlist
	 * constructor sets it from PlaylistInfo. Ids -1 to -4 get the limited long-click menu.
	 */
	private int mPlayListId = -100;
	/**
	 * Stays -1 unless setAlbumId is called, and -1 hides the jacket image in setTitleBar.
	 */
	private int mAlbumId = -1;		// アルバムID

	/**
	 * Adapter index, header excluded, of the last long-clicked row; DismissListener reads it when
	 * the context dialog closes.
	 */
	private int mLongClickPosition = -1;
	
	private boolean mIsShowThumbnail = false;	// サムネイル表示の有無
	
	/**
	 * At most one task is live: load cancels any unfinished task before starting a new one, and
	 * onPause cancels it and clears this field.
	 */
	private SetDataTask mTask = null;
	/**
	 * Once sort sets this, it stays set, so every later getData takes the last selectTrack branch,
	 * which passes 0.
	 */
	private boolean mIsSort = false;

	/**
	 * True only for the two album constructors. It picks the selectTrack overload in getData and,
	 * together with mIsShowThumbnail false, hides the All row.
	 */
	private boolean mFromAlbumFragment = false;
	/**
	 * Audio id to scroll to after the next load. A value of 0 or below falls back to the saved
	 * scroll position, and the id is reset to 0 once its row is found.
	 */
	private int mFirstVisibleAudioId;

	/**
	 * Saved by onPause, reload and long click, and applied in onPostExecute when no first-visible
	 * id is pending.
	 */
	private CommonScrollPosition mScrollPosition = new CommonScrollPosition();
	
	/**
	 * Set through setSensMePlay. When true, startPlayback sends mSelectSensMeId with playback type
	 * 2 and clears this flag after the id check.
	 */
	private boolean mIsSensMePlay = false;	
	/**
	 * SensMeIds.UNREGISTEREDID makes startPlayback return without starting anything.
	 */
	private int mSelectSensMeId = -1;

	private PlaylistInfo mPlaylistInfo;
	/**
	 * True means add-to-playlist mode: item clicks and long clicks do nothing, the back button is
	 * always shown, and onResume asks mEditPlaylistFragment to reload.
	 */
	private boolean mIsUsePlaylist;
	private EditPlaylistsFragment mEditPlaylistFragment;
	/**
	 * Created empty in initView when no constructor supplied one. getData, removeFragment and
	 * onItemLongClick read or clear the previous ids it stores.
	 */
	private CommonDispInfo mCommonDispInfo;

	/**
	 * Constructor
	 */
	public TracksFragment() {
		// No-argument form, the one the fragment framework uses to re-create fragments: plain
		// tracks with thumbnails and no playlist, title or breadcrumb.
		mPlaybackType = 1;
		mIsShowThumbnail = true;
	}
	

    /**
     * Playlist constructor. playlistInfo must not be null, because its id is read at once into
     * mPlayListId, which the adapter and PlayListDao use.
     */
    public TracksFragment(String title, String breadCrumb, int playbackType, PlaylistInfo playlistInfo, boolean isUsePlaylist, EditPlaylistsFragment fragment) {
		mTitle = title;
		mBreadCrumb = breadCrumb;
		mPlaybackType = playbackType;
		mPlaylistInfo = playlistInfo;
		mPlayListId = mPlaylistInfo.getId();
		mIsUsePlaylist = isUsePlaylist;
		mEditPlaylistFragment = fragment;
	}
	
	/**
	 * Constructor for albums
	 * @param title
	 */
	public TracksFragment(String title, String breadCrumb, int playbackType, boolean isShowThumbnail, CommonDispInfo commonDispInfo) {
		mTitle = title;
		mBreadCrumb = breadCrumb;
		mPlaybackType = playbackType;
		mIsShowThumbnail = isShowThumbnail;
		// Marks the album path: getData may use the selectTrack overload without the extra 0, and
		// isHideAllTracks depends on this flag.
		mFromAlbumFragment = true;
		mCommonDispInfo = commonDispInfo;
		
	}
	
	/**
	 * Constructor for Add to Playlist sub function
	 * @param title
	 */
	public TracksFragment(String title, String breadCrumb, int playbackType, boolean isShowThumbnail, CommonDispInfo commonDispInfo,	boolean isUsePlaylist, EditPlaylistsFragment fragment) {
		mTitle = title;
		mBreadCrumb = breadCrumb;
		mPlaybackType = playbackType;
		mIsShowThumbnail = isShowThumbnail;
		mFromAlbumFragment = true;
		mCommonDispInfo = commonDispInfo;
		mIsUsePlaylist = isUsePlaylist;
		mEditPlaylistFragment = fragment;
	}

	
	/**
	 * Constructor for Add to Playlist top function
	 */
	public TracksFragment(boolean isUsePlaylist, EditPlaylistsFragment fragment) {
		// No title or breadcrumb is given, so setTitleBar fills the breadcrumb with the
		// add-to-playlist title.
		mIsUsePlaylist = isUsePlaylist;
		mEditPlaylistFragment = fragment;
		mIsShowThumbnail = true;
	}
		
	@Override
	protected int getLayoutId() {
		return R.layout.common_list_fragment;
	}
	
	@Override
	public String getFunctionId() {
		// Falls back to a fixed id string only when the base class returns null.
		String functionId = super.getFunctionId();
		if(functionId == null) {
			functionId = "service:sony.com:ANAP:tracks";
		}
		return functionId;
	}

	@Override
	protected void onInitialCreateView(View view, Bundle savedInstanceState) {
		super.onInitialCreateView(view, savedInstanceState);
		
		initView(view);
		mActivity = (CommonFragmentActivity)getActivity();

		// Remembers the screen this one was opened from, only the first time, so that
		// removeFragment can make it current again on back.
		if(mFromFragment == null && mActivity instanceof LauncherActivity) {
			mFromFragment = ((LauncherActivity)mActivity).getCurrentFragment();
		}
		
		// Save as current Fragment
		mActivity.setCurrentFragment(this);
	}

	@Override
	public void onResume() {	
		super.onResume();
		
		// In add-to-playlist mode, the editing fragment reloads its playlist each time this screen
		// resumes.
		if ((mIsUsePlaylist) && (mEditPlaylistFragment != null)) {
			mEditPlaylistFragment.reload();	// プレイリスト再読み込み
		}
		
		// Stays false for types other than 1 and 4, so those types never reload here because of a
		// DB update.
		boolean update = false;
		
		if(mPlaybackType == 1) {
			update = Common.getInstance().isUpdateAudio();
		} else if(mPlaybackType == 4) {
			update = Common.getInstance().isUpdatePlaylistTrack();
		}
		
		// 初回読み込み時
		if(mTracksAdapter.getCount() <= 0 && !isRunning()) {
			load();
		// DB更新されている場合のデータ読み込み
		} else if(update) {
			reload();
		} else if ((mPlaybackType == 1)) {
			notifyChanged();
		// Playlist画面でのお気に入りマークOFFの時
		} else if(mPlaybackType == 4 && Common.getInstance().isFavoriteChanged()) {
			// When the search function is the current screen
			boolean isSkipSetFavorite = false;
			if(mActivity.getCurrentFragment() instanceof MusicSearchFragment) {
				isSkipSetFavorite = true;
			}
			
			if(!isSkipSetFavorite) {
				Common.getInstance().setFavoriteChanged(false);
			}
			
			reload();
		}
	}

	/**
	 * Stop asynchronous processing
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		// Cancel asynchronous processing
		if(mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
			mTask.cancel(true);
	        ListAreaDao.setAudioForBoostCancelled(true);
	   }
		
		mTask = null;


		// Saved so that onPostExecute of the next load can restore this scroll position.
		mScrollPosition.setScrollPosition(mListView);
	}
	
	/**
	 * Is asynchronous processing running
	 * @return true is processing, otherwise false
	 */
	private boolean isRunning() {
		boolean ret = false;
		
		// Whether or not running
		if(mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			ret =  true;
		}
		
		return ret;
	}
	
	/**
	 * Back processing
	 */
	@Override
	public boolean onBackPressed() {
		boolean ret = true;
		
		// Top menu
		if((!mIsUsePlaylist) && (mBackButton != null && mBackButton.getVisibility() != View.VISIBLE)) {
			// Terminate application
			mActivity.finish();
			ret = false;
			
		// Second screen
		} else {
			// Restore information when Displayed previous screen
			removeFragment();
			
			ret = super.onBackPressed();
		}
		return ret;
	}

	/**
	 * Notify that the data of the list is updated
	 */
	@Override
	public void notifyChanged() {
		// The adapter is null until initView runs, so calls made before that are ignored.
		if(mTracksAdapter != null) {
			mTracksAdapter.notifyDataSetChanged();
		}
	}

	
	/**
	 * Initialize view
	 * @param view
	 */
	private void initView(View view) {
		mContext = getActivity();
		mView = view;

		// Keeps a CommonDispInfo passed by a constructor and only creates an empty one when none
		// was given.
		if(mCommonDispInfo == null){
			mCommonDispInfo = new CommonDispInfo();
		}
		
		// List
        mListView = (CommonListView)view.findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        
        // Set adapter
        mLstAreaArray = new ArrayList<ListAreaAudio>();
		// mLstAreaArray is what the click handlers index by list position minus the header count.
		// load clears it, and onPostExecute fills it before calling notifyChanged.
		mTracksAdapter = new ListAreaAudioAdapter(mContext, mEditPlaylistFragment, R.layout.item_track, BASE_TYPE, mLstAreaArray, mPlayListId, mIsShowThumbnail, 0);

		// Playlist rows call setIsUsePlay(false) and show album art.
		if(mPlaybackType == 4) {
			mTracksAdapter.setIsUsePlay(false);
			mTracksAdapter.setIsShowAlbumArt(true);
		}
		
		// Display header
        mHeaderView = this.makeHeaderView();
        
        // Set the header height to 1 so that the All tracks row does not appear
        if(isHideAllTracks()) {

            // The header stays in the list even when hidden, so item positions still carry the
            // header offset taken from getHeaderViewsCount.
            mHeaderView.setVisibility(View.GONE);
            
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, 1);
            mHeaderView.setLayoutParams(params);
        }
        
		// Headers are added before setAdapter, the order that ListView required on older platform
		// versions.
		mListView.addHeaderView(mHeaderView);
        mListView.setAdapter(mTracksAdapter);

        // Title bar
        setTitleBar();
            
        // Defaults to true so that other playback types skip loading here; onResume loads them
        // instead because their adapter is still empty.
        boolean isDbUpdated = true;
        
        if(mPlaybackType == 1) {
        	isDbUpdated = Common.getInstance().isUpdateAudio();
        } else if(mPlaybackType == 4) {
        	isDbUpdated = Common.getInstance().isUpdatePlaylistTrack();
        }
        
		// Load if the DB is not updated
		if(!isDbUpdated) {
			load();
		}
	}

	/**
	 * Get data
	 */
	private void getData() {
		
		// Runs on the background thread from doInBackground. Type 4 does nothing here, and its
		// rows come only from setAdapterData.
		if(mPlaybackType != 4) {
			boolean isDbUpdated = Common.getInstance().isUpdateAudio();
		    
			// After a DB update, the shared track count is re-initialised before selecting.
			if(isDbUpdated) {
				Common.getInstance().initTracksCount(mContext);
		    }
	    
			// Clear from top menu
			if(mBreadCrumb == null) {
				mCommonDispInfo.clearAll();
			}
		    
	        // Select the tracks according to the DB state, sort request and calling screen
	        if(!isDbUpdated && !mIsSort) {
	        	if(mBreadCrumb != null && (!mIsUsePlaylist || mFromAlbumFragment)) {
	        		CommonBoost.getInstance().selectTrack(mContext, CommonDao.getInstance().getMinRank(), BASE_TYPE, mCommonDispInfo);
	        	} else {
	            	CommonBoost.getInstance().selectTrack(mContext, CommonDao.getInstance().getMinRank(), BASE_TYPE, 0, mCommonDispInfo);
	        	}
	        } else if(!mIsSort && mFromAlbumFragment && (!mIsUsePlaylist || mFromAlbumFragment)) {
				CommonBoost.getInstance().selectTrack(mContext, CommonDao.getInstance().getMinRank(), BASE_TYPE, mCommonDispInfo);
	        } else {
	        	CommonBoost.getInstance().selectTrack(mContext, CommonDao.getInstance().getMinRank(), BASE_TYPE, 0, mCommonDispInfo);
	        }
		}
	}
	
	/**
	 * Gets the data necessary for the list
	 * @param array
	 */
	private void setAdapterData(ArrayList<ListAreaAudio> array) {
		// Fills the given list on the background thread. Type 4 reads the playlist from
		// PlayListDao, filtered by storage and codec conditions. Other types take the CommonBoost
		// selection made by getData.
		switch(mPlaybackType) {
		case 4:
			String condition = CommonControl.getExternalStorageConditions(mContext);
			String codecCondition = CommonControl.getCodecCondition(mContext, CommonDao.AUDIO_TBL_S);
			PlayListDao.selectPlaylistObjects(mContext, mPlayListId, array, condition, codecCondition);
			// Records the playlist's modify number as its version and clears the playlist-track
			// update flag. Type 4 therefore needs mPlaylistInfo, which only the playlist
			// constructor sets.
			mPlaylistInfo.setVersion(PlayListDao.getModifyNoOfPlaylistId(mPlayListId));
			Common.getInstance().setUpdatePlaylistTrack(false);
			break;
		default:
			CommonBoost.getInstance().getAreaAudioForUI(array);
			break;
		}
	}
	
	/**
	 * Title bar settings
	 */
	protected void setTitleBar() {
        // Back button
        mBackButton = (ImageView)mView.findViewById(R.id.backButton);
        
        // Show on smartphone, with a breadcrumb or when adding to a playlist
        if(Common.isSmartPhone(mContext) || !TextUtils.isEmpty(mBreadCrumb) || mIsUsePlaylist) {
	        mBackButton.setVisibility(View.VISIBLE);
	        mBackButton.setOnClickListener(this);
        }
        
        // Breadcrumb
        TextView breadCrumb = (TextView)mView.findViewById(R.id.breadCrumb);
        
        // When adding to a playlist without a breadcrumb, set the bread crumb
        if(TextUtils.isEmpty(mBreadCrumb) && mIsUsePlaylist) {
        	mBreadCrumb = this.getString(R.string.MBAPID_ADDTOPLAYLISTTOP_TITLE);
        }
        
        if(!TextUtils.isEmpty(mBreadCrumb)) {
        	breadCrumb.setVisibility(View.VISIBLE);
			breadCrumb.setText(mBreadCrumb);
	        	
	        // The jacket shows only when setAlbumId gave an id. Because setTitleBar runs inside
	        // initView, setAlbumId must be called before the view is created.
	        int visibility = (mAlbumId == -1) ? View.GONE : View.VISIBLE;
	        	
	    	mJacket = (ImageView)mView.findViewById(R.id.ivJacket);  
	    	mJacket.setVisibility(visibility);
	
	        // The jacket is set again after loading has finished
	        if(visibility == View.VISIBLE) {
		       	setJacketImage();
	        }
        }
        
        // Playlists keep the title the playlist constructor gave, even if it is empty.
        if(TextUtils.isEmpty(mTitle) && mPlaybackType != 4) {
        	mTitle = getString(R.string.MBAPID_TRACKS_TITLE);
        }
        TextView title = (TextView)mView.findViewById(R.id.title);
        title.setText(mTitle);
        
    	// Add-to-playlist mode takes priority over type 4: here the completion button ends editing
    	// in mEditPlaylistFragment.
    	if(mIsUsePlaylist)
    	{
	        mView.findViewById(R.id.editPlaylistTracks).setVisibility(View.VISIBLE);
	        ((TextView)mView.findViewById(R.id.completionButton)).setText(R.string.MBAPID_ADDTOPLAYLISTTOP_BTN2);
	        mView.findViewById(R.id.completionButton).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mEditPlaylistFragment != null) {
						mEditPlaylistFragment.setEditComplition();
					}
					
				}
			});
        } else if(mPlaybackType == 4) {
        	mView.findViewById(R.id.editPlaylistTracks).setVisibility(View.VISIBLE);
        	
        	// Smart List can not access Editing playlist
        	if(!isSmartPlaylist()) {
	    		((TextView)mView.findViewById(R.id.completionButton)).setText(R.string.MBAPID_PLAYLISTS_BTN2);
		        mView.findViewById(R.id.completionButton).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						editPlaylist();
					}
				});
	        } else {
	        	((TextView)mView.findViewById(R.id.completionButton)).setVisibility(View.GONE);
	        }
        }
	}
	
	/**
	 * Needs mView, so it works only after the view has been created.
	 */
	public void setTitle(String title) {
		mTitle = title;
		TextView titleview = (TextView)mView.findViewById(R.id.title);
		titleview.setText(mTitle);
	}
	
	/**
	 * Process of click event
	 */
	@Override
	public void onClick(View v) {
		// Only the back button is handled, and setTitleBar registers this listener on that button
		// alone.
		int id = v.getId();
		
		switch (id) {
		// Back
		case R.id.backButton:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Create a header view
	 */
	private View makeHeaderView() {
        // Inflated without a parent. The count view kept in mAllCount is what startPlayback later
        // parses.
        View header = getLayoutInflater(null).inflate(R.layout.item_header, null);
        
        TextView allName = (TextView)header.findViewById(R.id.allName);
        allName.setText(getResources().getString(R.string.MBAPID_TRACKS_LIST1));
        
        mAllCount = (TextView)header.findViewById(R.id.allCount);
        
        return header;
	}
	
	/**
	 * Get the total number of data
	 */
	private int getAllCount(ArrayList<ListAreaAudio> array) { 
		int ret = 0;
		
		switch(mPlaybackType) {
		case 4:
			ret = array.size();
			break;
		default:
			ret = CommonBoost.getInstance().getCountAreaAudioForUI();
			break;
		}
		
		return ret; 
	}
	
	/**
	 * Display the total number of data
	 */
	private void setAllCount(int allCount) {
		TextView allNameView = (TextView)mHeaderView.findViewById(R.id.allName);
		// Zero shows the no-track text in the header, hides the count area and separator and
		// disables the list. A header that is normally hidden is then made visible with height 0.
		// A nonzero count restores the All row and, for hidden headers, the 1-pixel gone state.
		if(allCount == 0) {
			// Overwrite track name
			allNameView.setText(Common.getNoTrackString(mContext));
			allNameView.setVisibility(View.VISIBLE);
			
			// Hide All
			mHeaderView.findViewById(R.id.allCountArea).setVisibility(View.GONE);
			mHeaderView.findViewById(R.id.separate).setVisibility(View.GONE);
			
			// Not selectable
			mListView.setEnabled(false);
			
			if(isHideAllTracks()) {
				mHeaderView.setVisibility(View.VISIBLE);
	            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, 0);
	            mHeaderView.setLayoutParams(params);
			}
		} else {
			allNameView.setText(R.string.MBAPID_FAVORITE_LIST1);
			
			// Show All
			mHeaderView.findViewById(R.id.allCountArea).setVisibility(View.VISIBLE);
			mHeaderView.findViewById(R.id.separate).setVisibility(View.VISIBLE);
			
			// Selectable
			mListView.setEnabled(true);
	        
	        if(isHideAllTracks()) {
	            mHeaderView.setVisibility(View.GONE);
	            
	            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, 1);
	            mHeaderView.setLayoutParams(params);
	        }
		}
		
		// startPlayback reads this number back. load blanks it, so playback does nothing until a
		// load finishes.
		mAllCount.setText(String.valueOf(allCount));
	}

	/**
	 * Restore the information when the display screen
	 */
	protected void removeFragment() {
		
		// Clears the previous ids stored under 261 only when there are any.
		if((mCommonDispInfo.getBeforeIdsSize(261)) != 0) {
			mCommonDispInfo.clearBeforeIds(261);
		}
		
	    	// Set Action Bar
		if(Common.isSmartPhone(mContext)) {	
			// On smartphones the action bar button is reset only when leaving a top-level screen
			// or when returning to a FunctionListFragment.
			if(mBreadCrumb == null || mFromFragment instanceof FunctionListFragment) {
				mActivity.setActionBarButton();
			}
		}
		
		// Save as current Fragment
    	mActivity.setCurrentFragment(mFromFragment);
	}
	
	@Override
	public void onFunctionReselected() {
		
        // When another fragment fills the container, the display info is cleared and this fragment
        // replaces that fragment. commitAllowingStateLoss lets the commit run even after the
        // activity state was saved.
        int id = R.id.current_fragment;
		
		Fragment currentFragment = getFragmentManager().findFragmentById(id);
		
		if(currentFragment != this) {
			mCommonDispInfo.clearAll();
			FragmentTransaction fr = getFragmentManager().beginTransaction();
			Common.setFragmentAnimation(fr);
	        fr.replace(id, this);
	        fr.commitAllowingStateLoss();
		}
	}
	
	/**
	 * Start playback process
	 * @param position Playback position
	 */
	@Override
	public void startPlayback(int position) {
		// The count is parsed from the header text. Empty or non-numeric text, as during a load,
		// leaves -1, and nothing is started.
		int allCount = -1;
		
		try {
			allCount = Integer.parseInt(mAllCount.getText().toString());
		} catch(NumberFormatException e) {
		}
		
		// confirm existence of tracks
		if(allCount > 0) {
			boolean allPlay = false;
			// Position 0 is the header row and means play all. It returns early when
			// isAllDislikeOrUnPlayable reports the whole list.
			if(position == 0) {
				allPlay = true;
				
				// Prohibit altogether playing when All Dislike
				if(Common.isAllDislikeOrUnPlayable(mContext, mLstAreaArray, mActivity.getHandler())) {
					return;
				}
			}
	
			Intent intent = new Intent(mContext, PlaybackActivity.class);
		    intent.putExtra("key_position", position);
		    intent.putExtra("key_playback_type", mPlaybackType);
		    intent.putExtra("key_all_play", allPlay);
		    intent.putExtra("key_base_type", BASE_TYPE);
		    
		    if (CommonPreference.getInstance().isDemoMode(mContext)) {
		    	int id;
		    	
		    	// When select the track, Set the audio ID, otherwise Set the audio ID of track header
		    	if(position > 0) {
		    		int listPosition = position - mListView.getHeaderViewsCount();
		    		id = mTracksAdapter.getItem(listPosition).getId();
		    	} else {
		    		id = 101;
		    	}
		    	
				CommonPreference.getInstance().setDemoPlayingTrackId(mContext, id);
				CommonPreference.getInstance().setDemoPlayingType(mContext, "track");
				CommonPreference.getInstance().setDemoPlayingState(mContext, 101);

			    intent.putExtra("key_audio_id", id);
		     } else if (mIsSensMePlay) {
		    	// An unregistered id returns without opening playback and leaves mIsSensMePlay
		    	// set.
		    	if (mSelectSensMeId == SensMeIds.UNREGISTEREDID) {
		    		return;		    		
		    	}
		    	 
		    	mIsSensMePlay = false;
			    
				String condition = CommonControl.getExternalStorageConditions(mContext);
			    String codecCondition = CommonControl.getCodecCondition(mContext, CommonDao.AUDIO_TBL_S);
		    	int checkPlaylistEmpty = Common.checkSensMe(mContext, mSelectSensMeId, condition, codecCondition);
		    	
		    	// A checkSensMe result of 2 shows a no-tracks dialog, and 1 posts an unplayable
		    	// toast on the activity handler. Both return before playback, with the flag
		    	// already cleared.
		    	switch (checkPlaylistEmpty) {
		    	case 2:
					Common.showMessageDialog(mContext, R.string.MBAPID_NOTRACKSERR_MSG, R.string.MBAPID_NOTRACKSERR_BTN);
		    		return;					    	
		    	case 1:
		        	mActivity.getHandler().post(new Runnable() {

		        		@Override
		        		public void run() {
							ToastUtil.showToast(mContext, R.string.MBAPID_UNPLAYABLEERR_MSG, Toast.LENGTH_SHORT);		        			
		        		}
		        	});
		    		return;					    	
				default:
					break;
				}
			    
				// These extras overwrite the type and all-play values put earlier, so playback
				// type 2 is sent with the selected id.
				intent.putExtra("key_playback_type", 2);
			    intent.putExtra("key_position", position);
			    intent.putExtra("key_playback_id", mSelectSensMeId);				    			    
	    	  	intent.putExtra("key_all_play", true);
	    	} else {
		        // Only playlists add a playback id, taken from mPlayListId.
		        switch(mPlaybackType) {
				case 4:
			        intent.putExtra("key_playback_id", mPlayListId);
			        break;
		        }
		    }
		   
		    startActivityForResult(intent, 0);
		    
		    // Animation
		    if(mActivity != null) {
		    	Common.overridePendingTransition(mActivity, 1);
		    }
		}
	}
	
	/**
	 *  List click event
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Does nothing in add-to-playlist mode. The header at position 0 always goes to
		// CommonStartPlay, and a row whose playable value is 0 shows an UnplayableDao message
		// instead of playing.
		if(!mIsUsePlaylist)
		{
			// Display the error message if this track is unplayable
			if(position > 0 && mLstAreaArray.get(position - mListView.getHeaderViewsCount()).getPlayable() == 0) {
				UnplayableDao dao = new UnplayableDao();
				String errorMessage = dao.getUnplayableErrorMessage(mContext, mLstAreaArray.get(position - mListView.getHeaderViewsCount()).getId());
				ToastUtil.showToast(mContext, errorMessage, Toast.LENGTH_SHORT);
			} else {
				// Otherwise, start playback
				CommonStartPlay commonStartPlay = new CommonStartPlay(mContext, mActivity, this, position, getFragmentManager());
				commonStartPlay.startPlay();
			}
		}
	}
	
	/**
	 * List long click event
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Prohibit operation in offline mode
		// Add to playlist Top function prohibited operation
		if((!CommonPreference.getInstance().isOfflineMode(mContext)) && (!mIsUsePlaylist))
		{
			// Show the context menu
			TextView txtListAreaName = (TextView)view.findViewById(R.id.txtListAreaName);
			
			// Executed when clicking the name
			if(txtListAreaName != null) {			
				int selected = position - mListView.getHeaderViewsCount();
				ListAreaAudio audio = mTracksAdapter.getItem(selected);
				int favorite = audio.getRatingType();
				int audioId = audio.getId();
				String audioName = txtListAreaName.getText().toString();
				
				mContextDialog = null;
				
				// When select the unplayable
				if(mLstAreaArray.get(position - mListView.getHeaderViewsCount()).getPlayable() == 0)
				{
	        		// Unplayable rows get the unplayable menu whatever the playlist id.
	        		mContextDialog = new TracksContextDialogFragment(audioName, audioId, selected, favorite, R.array.menu_unplayable_contents, new DismissListener(), this);
					
				} else {
					// Playlist ids -1 to -4 get the limited menu; any other id chooses the menu by
					// playback type.
					switch(mPlayListId) {
					case -4:
					case -3:
					case -2:
					case -1:
			        	// Limited menu for these playlists
		        		mContextDialog = new TracksContextDialogFragment(audioName, audioId, selected, favorite, R.array.menu_limited_tracks, new DismissListener(), this);
						break;
						
					default:
						// Split the context menu to display for each type
						if(mPlaybackType != 4) {
							// Tracks
			        		mContextDialog = new TracksContextDialogFragment(audioName, audioId, selected, favorite, R.array.menu_tracks, new DismissListener(), this);
			        		
						} else {
							// Playlist tracks
				        	String condition = CommonControl.getExternalStorageConditions(mContext);
				            String codecCondition = CommonControl.getCodecCondition(mContext, CommonDao.AUDIO_TBL_S);
				            // A fresh PlaylistInfo is read for the dialog instead of reusing
				            // mPlaylistInfo, and the row's position within the playlist is passed
				            // too.
				            PlaylistInfo playlistInfo = new PlaylistInfo();
				            PlayListDao.selectPlaylistInfo(mContext, mPlayListId, playlistInfo, condition, codecCondition);
				            
			        		mContextDialog = new TracksContextDialogFragment(audioName, audioId, selected, favorite, R.array.menu_custom_playlist_tracks, new DismissListener(), playlistInfo, this, audio.getPosOfPlaylist() );
						}
						break;
					}
				}
	
				// Save the scroll position
				mScrollPosition.setScrollPosition(mListView);
				
				// Flag is judging the necessity of the Jump Album of menu
				int artistId = mCommonDispInfo.getBeforeIdsSize(2);
				int genreId = mCommonDispInfo.getBeforeIdsSize(1);
				int albumId = mCommonDispInfo.getBeforeIdsSize(261);
				
				// Reached without going through the Artists and Genres
				if(genreId == 0 && artistId == 0 && albumId != 0) {
					mContextDialog.setAlbumJump(true);
				}
				
				mContextDialog.show(getFragmentManager(), TracksContextDialogFragment.class.getSimpleName());
				// Kept so that DismissListener can refresh this row's favorite when the dialog
				// closes.
				mLongClickPosition = selected;
			}
		}
 
		return true;
	}

	/**
	 * Set methods when browsing from album fragment
	 * @param albumId Album ID to browse
	 */
	public void setAlbumId(int albumId) {
		// Must be set before the view is created for setTitleBar to show the jacket.
		mAlbumId = albumId;
	}

	/**
	 * Set the first visible audio data ID  
	 * @param firstVisibleAudioId Audio data ID
	 */
	public void setFirstVisibleAudioId(int firstVisibleAudioId) {
		mFirstVisibleAudioId = firstVisibleAudioId;		
	}
	
	/**
	 * Reload the data
	 */
	@Override
	public void reload() {
		// The position is saved before load re-attaches the adapter, so onPostExecute can return
		// to it.
		mScrollPosition.setScrollPosition(mListView);
		load();
	}
	
	/**
	 * Asynchronous reading process
	 */
	private void load() {
		// The progress view shows and the list hides until onPostExecute. Re-attaching the emptied
		// adapter resets the list's scroll, which onPostExecute then restores.
		mView.findViewById(R.id.progressRescan).setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		
		mLstAreaArray.clear();
		mTracksAdapter.clear();
		mListView.setAdapter(mTracksAdapter);
		mAllCount.setText("");
		
		// Set to FALSE for retrieve allowed
        ListAreaDao.setAudioForBoostCancelled(false);
        
        // Cancel asynchronous processing
		if(mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
			mTask.cancel(true);
			mTask = null;
		}

		mTask = new SetDataTask();
		mTask.execute((Void)null);
	}

	
	/**
	 * Set when sort by a variety of criteria
	 */
	public void sort() {
		// Clears the saved scroll before loading, and sets mIsSort so that getData takes its sort
		// branch.
		clearScrollPosition();
		mIsSort = true;
		load();
	}
	
	/**
	 * Whether the All tracks row is hidden
	 * @return true to hide the All tracks row
	 */
	private boolean isHideAllTracks() {
		// True for playlists and for album screens without thumbnails; for example, the album
		// constructor with isShowThumbnail false gives true.
		return (mFromAlbumFragment && !mIsShowThumbnail) || mPlaybackType == 4;
	}
		
	/**
	 * Class for the asynchronous processing
	 *
	 */
	private class SetDataTask extends AsyncTask<Void, Void, ArrayList<ListAreaAudio>> {
		
		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs only after the
		 * background work returns.
		 */
		private int count;
		
		/**
		 * 非同期処理
		 */
		@Override
		protected ArrayList<ListAreaAudio> doInBackground(Void... params) {
			
			// Get the data of audio
			getData();

			ArrayList<ListAreaAudio> array = null;
			// When asynchronous processing is canceled, return null
	        if(isCancelled()) {
	        	
	        } else {
				array =  new ArrayList<ListAreaAudio>();
				
				// Get the data necessary for the list
				setAdapterData(array);
				
				// When asynchronous processing is canceled, return null
		        if(isCancelled()) {
		        	array = null;
		        } else {
		        	// Get the number of data
					count = getAllCount(array);
		        }
			}
			
			return array;
		}
		
		/**
		 * Processing after completion of the asynchronous
		 */
		@Override
		protected void onPostExecute(ArrayList<ListAreaAudio> array) {
			// Called only for a task that was not cancelled, and such a task always returns the
			// list it built.
			mLstAreaArray.addAll(array);
			
			mView.findViewById(R.id.progressRescan).setVisibility(View.GONE);
			
			// Display the number of data
			setAllCount(count);

			notifyChanged();
			
			// Scroll the focused position
			if(mFirstVisibleAudioId > 0 && mLstAreaArray.size() > 0) {

				for(int i=0; i<mLstAreaArray.size(); i++) {
					int audioId = mLstAreaArray.get(i).getId();

					if(audioId == mFirstVisibleAudioId) {
						mListView.setSelection(i+1);
						mFirstVisibleAudioId = 0;
						break;
					}
				}
			// Restore the scroll position
			} else {
				// The saved array holds the adapter index first and the top offset in pixels
				// second.
				int[] scrollPosition = mScrollPosition.getScrollPosition();
				int index = scrollPosition[0];
				int top = scrollPosition[1];
				mListView.setSelectionFromTop(index, top);
			}
			
			mListView.setVisibility(View.VISIBLE);
			
			// The jacket is set again after loading, but only when setTitleBar made it visible.
			if(mJacket != null && mJacket.getVisibility() == View.VISIBLE) {
				setJacketImage();
			}
		}
	}

	/**
	 *  Clear the scroll position
	 */
	@Override
	public void clearScrollPosition() {
		mScrollPosition.clearScrollPosition();
	}
	
	public int getPlaybackType() {
		return mPlaybackType;
	}
	
	/**
	 * Update the favorite information by the information from search function
	 * @param audioIdArray
	 */
	@Override
	public void updateFavoriteFromAudioSearch(ArrayList<Integer> audioIdArray) {
		
		// Skipped on smartphones. Each id is updated in the rows, and the list is redrawn once at
		// the end.
		if(audioIdArray != null && mTracksAdapter != null && !Common.isSmartPhone(mContext)) {
			for(int i=0, size=audioIdArray.size(); i<size; i++) {
				int audioId = audioIdArray.get(i);
				
				// Update the favorite information
				updateFavorite(audioId);
			}
			
			notifyChanged();
		}
	}

	/**
	 * Update the favorite information
	 * @param audioId Audio ID
	 */
	private void updateFavorite(int audioId) {
		CommonDao dao = CommonDao.getInstance();
        int count = mTracksAdapter.getCount();
      
        // Reads the current rating from CommonDao for each matching row. Non-playlist lists stop
        // at the first match, while playlists update every matching row.
        for(int j=0; j<count; j++) {
        	ListAreaAudio audio = mTracksAdapter.getItem(j);
      
        	// Add favorite property to the list
      		if(audioId == audio.getId()) {
      			int favoriteType = dao.getRatingType(mContext, audioId);
      			audio.setRatingType(favoriteType);
      			
      			if(mPlaybackType != 4) {
      				break;
      			}
      		}
       	}
	}

	/**
	 * Set the jacket image
	 */
	private void setJacketImage() {
	
	    // Set the image to ImageView
		if (CommonPreference.getInstance().isDemoMode(mContext)) {
			// Demo mode takes the jacket from DemoModeContent resources. Otherwise a null
			// thumbnail leaves the current image unchanged.
			int resId = DemoModeContent.getInstance().getDemoAlbumJacketThumbOfAlbumId(mAlbumId);
			mJacket.setImageResource(resId);
		} else {
	    	Bitmap bm = ListConditionDao.selectThumbnailToBitmap(mAlbumId);
	    	if(bm != null) {
	    		mJacket.setImageBitmap(bm);
	    	}
		}
	}

	@Override
	public void onFileTypeSelected(ArrayList<FileTypeItem> array) {
		// Any file type selection reloads the list; the array itself is not read here.
		reload();
	}
	
	// Open the playlist edit screen
	public void editPlaylist() {
		// Does nothing in demo mode. A nonzero DB status shows a sync error dialog instead of
		// opening the editor.
		if(!CommonPreference.getInstance().isDemoMode(mContext)) {
			int dbStatus = CommonSoundInfo.getInstance().getDBStatus();
			if(dbStatus != 0) {
				int messageId = R.string.MBAPID_ADDTOPLAYLIST_SYNCERR_MSG;
				int okBtnId = R.string.MBAPID_ADDTOPLAYLIST_SYNCERR_BTN;
				Common.showMessageDialog(mContext, messageId, okBtnId, null);
			} else {
				// The editor receives this fragment and mPlaylistInfo, so it can report a new id
				// and version back through setPlaylistInfo.
				showNextFragment(new EditPlaylistsFragment(mTitle,mPlaylistInfo,this));
			}
		}
	}
	
	/**
	 * False when no playlist info was given, as with every constructor except the playlist one.
	 */
	public boolean isSmartPlaylist() {
		boolean ret = false;
		
		if(mPlaylistInfo != null) {
			ret = mPlaylistInfo.isSmartList();
		}
		return ret;
	}
	
	/**
	 * Ignored when there is no playlist info; mPlayListId itself is not changed here.
	 */
	public void setPlaylistInfo(int playlistId, int version) {
		if(mPlaylistInfo != null) {
			mPlaylistInfo.setId(playlistId);
			mPlaylistInfo.setVersion(version);
		}
	}

	/**
	 * Read only by startPlayback, which clears the flag once the id passes the unregistered check.
	 */
	public void setSensMePlay(boolean isSensMePlay, int sensMeId) {
		mIsSensMePlay = isSensMePlay;
		mSelectSensMeId = sensMeId;
	}
	
	/**
	 * Class to control the operation after the dialog is closed
	 *
	 */
	private class DismissListener implements DialogInterface.OnDismissListener {

		/**
		 * Refreshes the long-clicked row's favorite. The bound check skips it when the adapter now
		 * has fewer rows than that index, for example after a load emptied it.
		 */
		@Override
		public void onDismiss(DialogInterface dialog) {
			
			// Update the favorite information of the long-clicked track
			if(mLongClickPosition < mTracksAdapter.getCount()) {
				ListAreaAudio audio = mTracksAdapter.getItem(mLongClickPosition);
				int audioId = audio.getId();
		        
		        updateFavorite(audioId);
	        
				notifyChanged();
			}
		}
		
	}
}
