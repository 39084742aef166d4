/*
 * Shows a scrollable list of artists under a header row that offers an "all" entry and a count,
 * and opens an AlbumsFragment when a row is tapped. initView builds the list, adapter and title
 * bar. load clears the shared list and starts a SetDataTask, whose background step calls getData
 * against the CommonBoost singleton using the filter in mCommonDispInfo; onPostExecute then fills
 * the list and restores scroll. The Common update flags decide whether onResume or initView
 * triggers a load. In playlist mode the back button, breadcrumb and completion button change, and
 * long-press menus are turned off.
 */
package com.draratro.ANAP.functions.artists;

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
import com.draratro.ANAP.functions.albums.AlbumsFragment;
import com.draratro.ANAP.functions.genres.GenresAdapter;
import com.draratro.ANAP.functions.playlists.EditPlaylistsFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.dao.ListAreaDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonBoost;
import jp.co.draratro.lfx.anap.entity.CommonDispInfo;
import jp.co.draratro.lfx.anap.entity.CommonScrollPosition;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;
import jp.co.draratro.lfx.anap.entity.ListCondition;

public class ArtistsFragment extends FunctionFragment implements View.OnClickListener,
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, FileTypeListener {

	private CommonFragmentActivity mActivity = null;

	private static final int BASE_TYPE = 0;

	private View mView;
	private Context mContext;
	private TextView mAllCount;
	/**
	 * Same list instance the adapter wraps, so filling it and calling notifyDataSetChanged updates
	 * the rows; a list position minus the header count indexes into it.
	 */
	private ArrayList<ListCondition> mArray;
	private GenresAdapter mArtistsAdapter;
	private String mTitle = "";
	private String mBreadCrumb = null;
	private SetDataTask mTask = null;
	private CommonScrollPosition mScrollPosition = new CommonScrollPosition();
	private ArtistsContextDialogFragment mContextDialogFragment;
	private ListView mListView;
	/**
	 * Id of an artist row to jump to after the next load finishes; -1 means none, and it is reset
	 * to -1 once used.
	 */
	private int mId = -1;
	private ImageView mBackButton;
	/**
	 * Filter and selection state received from the previous screen and passed on to
	 * AlbumsFragment; initView creates an empty one if none was given.
	 */
	private CommonDispInfo mCommonDispInfo;
	private boolean mIsUsePlaylist;
	private EditPlaylistsFragment mEditPlaylistFragment;

	public ArtistsFragment() {
		super();
	}

	public ArtistsFragment(boolean isUsePlaylist, EditPlaylistsFragment fragment) {
		mIsUsePlaylist = isUsePlaylist;
		mEditPlaylistFragment = fragment;
	}

	/**
	 * An empty title falls back to the artists title in setTitleBar; a null breadCrumb marks this
	 * as a top-level screen in getData and removeFragment.
	 */
	public ArtistsFragment(String title, String breadCrumb, CommonDispInfo commonDispInfo, boolean isUsePlaylist,
			EditPlaylistsFragment fragment) {
		mTitle = title;
		mBreadCrumb = breadCrumb;
		mCommonDispInfo = commonDispInfo;
		mIsUsePlaylist = isUsePlaylist;
		mEditPlaylistFragment = fragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.common_list_fragment;
	}

	@Override
	public String getFunctionId() {
		// Uses a fixed id only when the superclass returns null.
		String str = super.getFunctionId();
		if (str == null) {
			str = "service:sony.com:ANAP:artists";
		}
		return str;
	}

	@Override
	protected void onInitialCreateView(View view, Bundle savedInstanceState) {
		super.onInitialCreateView(view, savedInstanceState);
		initView(view);

		// The activity is kept in an instance field, so each instance of this fragment uses its
		// own host.
		mActivity = (CommonFragmentActivity) getActivity();

		mActivity.setCurrentFragment(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// In playlist mode the edit fragment is reloaded on every resume, before this list is
		// checked.
		if (mIsUsePlaylist) {
			if (mEditPlaylistFragment != null) {
				mEditPlaylistFragment.reload();
			}
		}
		boolean updateAudio = Common.getInstance().isUpdateAudio();
		boolean updateArtist = Common.getInstance().isUpdateArtist();

		// An empty adapter with no running task means nothing was loaded or the task was cancelled
		// in onPause, so a fresh load runs; otherwise the list is rebuilt only when a global
		// update flag is set.
		if (mArtistsAdapter.getCount() <= 0 && (!isRunning())) {
			load();

		} else if (updateAudio || updateArtist) {
			reload();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancelling alone does not stop the DAO query, so its cancel flag is also raised; load
		// lowers it again before starting the next task.
		if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
			mTask.cancel(true);
			ListAreaDao.setAudioForBoostCancelled(true);
		}
		mTask = null;

		// Saved here so onPostExecute can restore the same scroll after returning.
		mScrollPosition.setScrollPosition(mListView);
	}

	private boolean isRunning() {
		boolean running = false;
		// A task that is still PENDING counts as not running, so onResume may start another load,
		// which cancels the pending one.
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			running = true;
		}

		return running;
	}

	@Override
	public boolean onBackPressed() {
		boolean isFinish = false;
		// The activity is finished only on a tablet top-level screen with no breadcrumb and no
		// playlist mode, since the back button stays hidden there; every other case clears state
		// and defers to the superclass.
		if (mIsUsePlaylist || mBackButton == null || mBackButton.getVisibility() == View.VISIBLE) {
			removeFragment();
			isFinish = super.onBackPressed();
		} else {
			isFinish = false;
			mActivity.finish();
		}

		return isFinish;
	}

	private void initView(View view) {
		mContext = getActivity();
		mView = view;

		if (mCommonDispInfo == null) {
			mCommonDispInfo = new CommonDispInfo();
		}

		mListView = (ListView) view.findViewById(R.id.list);
		// The header occupies position 0, so every artist row's position is offset by
		// getHeaderViewsCount().
		mListView.addHeaderView(makeHeaderView());
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);

		mArray = new ArrayList<ListCondition>();
		mArtistsAdapter = new GenresAdapter(mContext, mEditPlaylistFragment, R.layout.lv_browse_condition, BASE_TYPE,
				mArray, 2);
		mListView.setAdapter(mArtistsAdapter);

		setTitleBar();

		boolean updateAudio = Common.getInstance().isUpdateAudio();
		boolean updateArtist = Common.getInstance().isUpdateArtist();

		// With an update flag set, no load starts here; onResume finds the adapter empty and
		// starts it.
		if (!updateAudio && !updateArtist) {
			load();
		}
	}

	/**
	 * Runs on the background thread. A pending artist update rebuilds the boost artist data and
	 * clears only the artist flag; a top-level screen first clears the display filter. The
	 * category rank is narrowed to the genre rank only when drilling in with no pending update.
	 */
	private ArrayList<ListCondition> getData() {
		ArrayList<ListCondition> array = new ArrayList<ListCondition>();

		boolean updateAudio = Common.getInstance().isUpdateAudio();
		boolean updateArtist = Common.getInstance().isUpdateArtist();

		if (updateAudio) {
			Common.getInstance().initTracksCount(mContext);
		}

		if (updateArtist) {
			CommonControl.updateBoostArtist();
			Common.getInstance().setUpdateArtist(false);
		}

		if (mBreadCrumb == null)
			mCommonDispInfo.clearAll();

		if (!updateAudio && !updateArtist && mBreadCrumb != null) {
			CommonBoost.getInstance().selectTrack(mContext, CommonDao.getInstance().getMinRank(), 0, mCommonDispInfo);
			CommonBoost.getInstance().selectCategory(mContext, CommonDao.getInstance().getGenreRank(), 0,
					mCommonDispInfo);
		} else {
			CommonBoost.getInstance().selectTrack(mContext, CommonDao.getInstance().getMinRank(), 0, mCommonDispInfo);
			CommonBoost.getInstance().selectCategory(mContext, CommonDao.getInstance().getMinRank(), 0, mCommonDispInfo);
		}

		CommonBoost.getInstance().getArtistForUI(array);

		ArrayList<ListAreaAudio> audioArray = new ArrayList<ListAreaAudio>();
		CommonBoost.getInstance().getAreaAudioForUI(audioArray);
		// If no audio matches the current filter, the artists are dropped so an empty list is
		// shown.
		if (audioArray.size() <= 0)
			array.clear();

		return array;
	}

	protected void setTitleBar() {
		mBackButton = (ImageView) mView.findViewById(R.id.backButton);
		// When none of these holds, the button keeps its layout visibility and no click listener.
		if (Common.isSmartPhone(mContext) || !TextUtils.isEmpty(mBreadCrumb) || mIsUsePlaylist) {
			mBackButton.setVisibility(View.VISIBLE);
			mBackButton.setOnClickListener(this);
		}

		TextView breadCrumb = (TextView) mView.findViewById(R.id.breadCrumb);
		// Runs before the first load, so in playlist mode getData and onItemClick then see a
		// non-null breadcrumb.
		if (TextUtils.isEmpty(mBreadCrumb) && mIsUsePlaylist) {
			mBreadCrumb = getString(R.string.MBAPID_ADDTOPLAYLISTTOP_TITLE);
		}

		if (!TextUtils.isEmpty(mBreadCrumb)) {
			breadCrumb.setVisibility(View.VISIBLE);
			breadCrumb.setText(mBreadCrumb);
		}

		if (TextUtils.isEmpty(mTitle)) {
			mTitle = getString(R.string.MBAPID_ARTISTS_TITLE);
		}

		TextView title = (TextView) mView.findViewById(R.id.title);
		title.setText(mTitle);

		if (mIsUsePlaylist) {
			mView.findViewById(R.id.editPlaylistTracks).setVisibility(View.VISIBLE);

			mView.findViewById(R.id.completionButton).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mEditPlaylistFragment != null) {
						// The completion button hands control back to the playlist editor.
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

	/**
	 * Main一覧のヘッダービューを設定
	 */
	private View makeHeaderView() {

		View view = getLayoutInflater(null).inflate(R.layout.item_header, null);
		TextView allName = (TextView) view.findViewById(R.id.allName);
		allName.setText(getResources().getString(R.string.MBAPID_ARTISTS_LIST1));

		// Kept so load and onPostExecute can clear it and then set the artist count.
		mAllCount = ((TextView) view.findViewById(R.id.allCount));

		return view;
	}

	/**
	 * カテゴリー数取得
	 */
	private int getAllCount(ArrayList<ListCondition> array) {

		// Counts entries whose isUseInitial() is false; a null array gives 0. For example, 5
		// entries with 2 returning true give 3.
		int count = 0;
		if (array != null) {
			for (int i = 0, size = array.size(); i < size; i++) {
				if (!array.get(i).isUseInitial()) {
					count++;
				}
			}
		}
		return count;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// After detaching, getData and removeFragment treat this fragment as top level.
		mBreadCrumb = null;
	}

	protected void removeFragment() {
		// Clears the level-1 entries stored in the shared display info.
		if (mCommonDispInfo.getBeforeIdsSize(1) != 0) {
			mCommonDispInfo.clearBeforeIds(1);
		}

		if (Common.isSmartPhone(mContext) && mBreadCrumb == null) {
			mActivity.setActionBarButton();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		boolean isAll = false;
		TextView name = (TextView) view.findViewById(R.id.txtName);
		// Only the header row lacks txtName, so this branch marks the "all" entry, which records
		// no artist condition.
		if (name == null) {
			name = (TextView) view.findViewById(R.id.allName);
			isAll = true;
		}
		String title = name.getText().toString();

		String breadCrumb;
		if (TextUtils.isEmpty(mBreadCrumb)) {
			// Example: breadcrumb "Genres" and title "Artists" give "Genres / Artists" for the
			// next screen.
			breadCrumb = mTitle;
		} else {
			breadCrumb = mBreadCrumb + " / " + mTitle;
		}

		ArrayList<ListCondition> array = new ArrayList<ListCondition>();
		if (!isAll) {
			// Copied so that later edits to the next screen's condition leave mArray untouched;
			// with one header, position 3 maps to mArray index 2.
			ListCondition con = new ListCondition(mArray.get(position - mListView.getHeaderViewsCount()));
			array.add(con);
			mCommonDispInfo.setBeforeIds(2, array);
		}

		FunctionFragment fragment = new AlbumsFragment(title, breadCrumb, mCommonDispInfo, mIsUsePlaylist,
				mEditPlaylistFragment);
		showNextFragment(fragment);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// No context menu in offline mode or playlist mode; the long press is still consumed by
		// returning true, so no item click follows it.
		if (!CommonPreference.getInstance().isOfflineMode(mContext) && !mIsUsePlaylist) {
			int menuId = R.array.menu_songs;
			TextView name = (TextView) view.findViewById(R.id.txtName);
			if (name == null) {
				name = (TextView) view.findViewById(R.id.allName);
				menuId = R.array.menu_all_artists;
			}

			ListCondition con = null;
			// Position 0 is the header, which passes a null condition with the all-artists menu.
			if (position > 0) {
				con = mArray.get(position - mListView.getHeaderViewsCount());
			}
			mContextDialogFragment = new ArtistsContextDialogFragment(mContext, mActivity, this, name.getText()
					.toString(), position, menuId, con, mCommonDispInfo);

			mContextDialogFragment.show(getFragmentManager(), ArtistsContextDialogFragment.class.getSimpleName());
		}

		return true;
	}

	@Override
	public void onFunctionReselected() {
		// On tablets, puts this fragment back into the content frame if another fragment occupies
		// it; commitAllowingStateLoss lets this run even after state was saved.
		if (!Common.isSmartPhone(mContext)) {
			int frameLayoutId = R.id.current_fragment;

			Fragment currentFragment = getFragmentManager().findFragmentById(frameLayoutId);

			if (currentFragment != this) {
				FragmentTransaction fr = getFragmentManager().beginTransaction();
				Common.setFragmentAnimation(fr);
				fr.replace(frameLayoutId, this);
				fr.commitAllowingStateLoss();
			}
		}
	}

	@Override
	public void startPlayback(int position) {
		// Delegates to the most recently opened context dialog; nothing happens if none was
		// opened.
		if (mContextDialogFragment != null) {
			mContextDialogFragment.startPlayback(mContext, mActivity);
		}
	}

	public void setId(int id) {
		// Takes effect at the end of the next load.
		mId = id;
	}

	@Override
	public void clearScrollPosition() {
		mScrollPosition.clearScrollPosition();
	}

	/**
	 * データの更新
	 */
	@Override
	public void reload() {
		// Saves the current scroll first so the rebuilt list returns to the same spot.
		mScrollPosition.setScrollPosition(mListView);

		load();
	}

	private void load() {
		// The progress indicator replaces the list until onPostExecute swaps them back.
		mView.findViewById(R.id.progressRescan).setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);

		mArray.clear();
		mArtistsAdapter.clear();
		mAllCount.setText("");

		ListAreaDao.setAudioForBoostCancelled(false);
		// A task cancelled here still returns from doInBackground, but AsyncTask skips
		// onPostExecute for it, so its results never reach mArray.
		if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
			mTask.cancel(true);
			mTask = null;
		}
		mTask = new SetDataTask();
		mTask.execute((Void) null);
	}

	/**
	 * Main一覧用データセットタスク
	 *
	 */
	private class SetDataTask extends AsyncTask<Void, Void, ArrayList<ListCondition>> {

		/**
		 * Written in the background step and read in onPostExecute.
		 */
		private int count;

		@Override
		protected ArrayList<ListCondition> doInBackground(Void... params) {
			ArrayList<ListCondition> array = getData();

			if (isCancelled()) {
				// A null return is only produced for a cancelled task, for which onPostExecute is
				// not called.
				array = null;
			} else {
				count = getAllCount(array);
			}
			return array;
		}

		@Override
		protected void onPostExecute(ArrayList<ListCondition> array) {

			mArray.addAll(array);
			mView.findViewById(R.id.progressRescan).setVisibility(View.GONE);
			mAllCount.setText(String.valueOf(count));

			if (mArtistsAdapter != null) {
				mArtistsAdapter.notifyDataSetChanged();
			}

			int[] position = mScrollPosition.getScrollPosition();
			// Restores the position saved by onPause or reload; after clearScrollPosition the
			// saved position has been reset.
			mListView.setSelectionFromTop(position[0], position[1]);
			mListView.setVisibility(View.VISIBLE);

			if (mId >= 0) {

				int pos = 0;
				for (int i = 0; i < mArray.size(); i++) {
					if (mArray.get(i).getId() == mId) {
						// The +1 skips the header row; a match at index 4 selects row 5, and no
						// match leaves row 0, the header.
						pos = i + 1;
						break;
					}
				}

				mListView.setSelection(pos);

				mId = -1;
			}
		}
	}

	@Override
	public void onFileTypeSelected(ArrayList<FileTypeItem> array) {
		// A change of file type filter rebuilds the list and keeps the current scroll.
		reload();
	}

}
