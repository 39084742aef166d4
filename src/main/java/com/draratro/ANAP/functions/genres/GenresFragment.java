/*
 * Shows the genre list under a header row that stands for all genres and shows their count. load
 * hides the list and starts SetDataTask. Its doInBackground calls getData, which refreshes caches
 * when update flags are set and returns the genre conditions. onPostExecute fills mArray, shows
 * the count, restores the scroll position and selects mId. A tap opens ArtistsFragment. A long
 * press opens GenresContextDialogFragment, whose startPlayback is reached through this fragment.
 * In playlist-editing mode, a breadcrumb and a completion button are shown and the context menu is
 * suppressed.
 */
package com.draratro.ANAP.functions.genres;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import com.draratro.ANAP.functions.artists.ArtistsFragment;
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
import jp.co.draratro.lfx.anap.entity.ListCondition;

public class GenresFragment extends FunctionFragment implements
View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, FileTypeListener {
	private Context mContext;
	private View mView;
	private ListView mListView;
	/**
	 * This is static, so every instance shares the activity set by the latest onInitialCreateView.
	 */
	static private CommonFragmentActivity mActivity = null;
	private ArrayList<ListCondition> mArray;
	private SetDataTask mTask = null;
	private ImageView mBackButton;
	private CommonDispInfo mCommonDispInfo;
	private GenresContextDialogFragment mContextDialogFragment;
	private CommonScrollPosition mScrollPosition = new CommonScrollPosition();
	/**
	 * This holds the genre id to select after the next load finishes. It is reset to -1 once used.
	 */
	private int mId = -1;
	private TextView mAllCount;
	private boolean mIsUsePlaylist;
	private EditPlaylistsFragment mEditPlaylistFragment;
	private GenresAdapter mGenresAdapter;

	public GenresFragment(){}
	public GenresFragment(boolean isUsePlaylist,EditPlaylistsFragment editPlaylistFragment){
		mIsUsePlaylist = isUsePlaylist;
		mEditPlaylistFragment = editPlaylistFragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.common_list_fragment;
	}

	@Override
	public String getFunctionId() {
		String functionId = super.getFunctionId();
		if (functionId == null) {
			// This default function id is used only when the base class returns null.
			functionId = "service:sony.com:ANAP:genres";
		}
		return functionId;
	}

	@Override
	protected void onInitialCreateView(View rootView, Bundle savedInstanceState) {
		super.onInitialCreateView(rootView, savedInstanceState);
		// initView runs before mActivity is assigned. It takes its context from getActivity and
		// may already start a load.
		initView(rootView);
		mActivity = (CommonFragmentActivity) getActivity();
		mActivity.setCurrentFragment(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		if(mIsUsePlaylist && mEditPlaylistFragment != null)
			mEditPlaylistFragment.reload();

		boolean isUpdateAudio = Common.getInstance().isUpdateAudio();
		boolean isUpdateGenre = Common.getInstance().isUpdateGenre();
		// An empty adapter with no running task means nothing has loaded yet. This covers the case
		// where initView skipped load because an update flag was set. Otherwise a reload happens
		// only when an update flag is set.
		if((mGenresAdapter.getCount() <= 0) && (!isRunning())){
			load();
		}
		else if(isUpdateAudio || isUpdateGenre){
			reload();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		//非同期処理を終了
		if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
			mTask.cancel(true);
			ListAreaDao.setAudioForBoostCancelled(true);
		}
		mTask = null;
		//スクロール位置の保持
		mScrollPosition.setScrollPosition(mListView);
	}

	private boolean isRunning() {
		boolean ret = false;
		// Only RUNNING counts, so a task that is still PENDING does not block onResume from
		// starting another load.
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			ret = true;
		}
		return ret;
	}

	@Override
	public boolean onBackPressed() {
		boolean ret;
		// Outside playlist mode, a hidden back button or a tablet finishes the activity and
		// returns false. Otherwise the base back handling runs.
		if ((!mIsUsePlaylist) && ((mBackButton != null && mBackButton.getVisibility() != View.VISIBLE) || Common.isTablet(mActivity))) {
			mActivity.finish();
			ret = false;
		} else {
			if (Common.isSmartPhone(mContext)) {
				//全画面OtherMenuのBack下矢印に戻す
				mActivity.setActionBarButton();
			}
			ret = super.onBackPressed();
		}
		return ret;
	}

	/**
	 * リスト画面の初期化
	 * @param rootView
	 */
	private void initView(View rootView) {
		mContext = getActivity();
		mView = rootView;
		if (mCommonDispInfo == null) {
			mCommonDispInfo = new CommonDispInfo();
		}

		//タイトル
		((TextView) mView.findViewById(R.id.title)).setText(R.string.MBAPID_GENRES_TITLE);
		if(mIsUsePlaylist){
			((TextView) mView.findViewById(R.id.breadCrumb)).setText(getString(R.string.MBAPID_ADDTOPLAYLISTTOP_TITLE));
			(mView.findViewById(R.id.breadCrumb)).setVisibility(View.VISIBLE);
		}

		//リストビューの初期化
		mListView = (ListView) rootView.findViewById(R.id.list);
		//ヘッダーの追加
		mListView.addHeaderView(makeHeaderView());

		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);

		mArray = new ArrayList<ListCondition>();
		mGenresAdapter = new GenresAdapter(mContext,mEditPlaylistFragment,R.layout.lv_browse_condition,0, mArray,
				1);
		mListView.setAdapter(mGenresAdapter);
		mListView.setRecyclerListener(mGenresAdapter);
		mListView.setSaveEnabled(true);
		mListView.setItemsCanFocus(true);
		mListView.setTextFilterEnabled(true);

		//戻るボタンの初期化
		mBackButton = (ImageView) mView.findViewById(R.id.backButton);
		// The back button is shown only on phones or in playlist mode, and only when the layout
		// has one.
		if ( (Common.isSmartPhone(mContext) || mIsUsePlaylist) && mBackButton != null ){
			mBackButton.setVisibility(View.VISIBLE);
			mBackButton.setOnClickListener(this);
		}

		if(mIsUsePlaylist){
			mView.findViewById(R.id.editPlaylistTracks).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.completionButton).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(mEditPlaylistFragment != null)
						mEditPlaylistFragment.setEditComplition();
				}});
		}

		//データの読み込み
		boolean isUpdateAudio = Common.getInstance().isUpdateAudio();
		boolean isUpdateGenre= Common.getInstance().isUpdateGenre();
		// When an update flag is set, loading is left to onResume. The adapter is still empty
		// then, so onResume takes the load branch.
		if(!isUpdateAudio && !isUpdateGenre)
			load();
	}

	/**
	 * データ取得
	 *
	 * @return ジャンルリスト
	 */
	private ArrayList<ListCondition> getData() {
		ArrayList<ListCondition> array = new ArrayList<ListCondition>();

		// This runs on the background thread. The genre flag is cleared here, but the audio flag
		// is only acted on.
		boolean isUpdateAudio = Common.getInstance().isUpdateAudio();
		boolean isUpdateGenre= Common.getInstance().isUpdateGenre();
		//再スキャンフラグ、初回情報の取得
		if(isUpdateAudio){
			Common.getInstance().initTracksCount(mContext);
		}
		//ジャンルの更新
		if(isUpdateGenre){
			CommonControl.updateBoostGenre();
			Common.getInstance().setUpdateGenre(false);
		}

		//表示用にレコード情報を抜き取る
		mCommonDispInfo.clearAll();
		CommonBoost.getInstance().selectTrack(mContext, CommonDao.getInstance().getMinRank(),0, mCommonDispInfo);
		CommonBoost.getInstance().selectCategory(mContext, CommonDao.getInstance().getMinRank(),0, mCommonDispInfo);

		//--------------------------------------------
		// ListRowの要求構造体を解析して表示に変換
		//--------------------------------------------
		CommonBoost.getInstance().getGenreForUI(array);
		CommonBoost.getInstance().getNoInitialAreaGenreForUI(array);

		return array;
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
	 * ヘッダービューの作成
	 *
	 * @return ヘッダービュー
	 */
	private View makeHeaderView() {
		View view = getLayoutInflater(null).inflate(R.layout.item_header, null);

		//ヘッダー１行目
		TextView allName =  (TextView) view.findViewById(R.id.allName);
		allName.setText(getResources().getString(R.string.MBAPID_GENRES_LIST1));

		//ジャンル数
		mAllCount = (TextView)view.findViewById(R.id.allCount);

		return view;
	}

	/**
	 * This counts the rows whose isUseInitial is false. For example, 5 rows with 2 using an
	 * initial give 3.
	 */
	private int getAllCount(ArrayList<ListCondition> array) {
		int all = 0;

		if (array != null) {
			final int size = array.size();
			for (int i = 0; i < size; i++) {
				ListCondition lstCon = array.get(i);
				boolean isUseInitial = lstCon.isUseInitial();
				if (!isUseInitial)
					all++;
			}

		}

		return all;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		boolean isAll = false;
		TextView name = (TextView) view.findViewById(R.id.txtName);
		// The header row has no txtName, so allName supplies the title and no genre condition is
		// recorded.
		if (name == null) {
			name = (TextView) view.findViewById(R.id.allName);
			isAll = true;
		}
		String strTitle = name.getText().toString();
		String breadCrumb = getString(R.string.MBAPID_GENRES_TITLE);
		if(mIsUsePlaylist){
			breadCrumb = getString(R.string.MBAPID_ADDTOPLAYLISTTOP_TITLE)
					+ " / " + breadCrumb;
		}

		ArrayList<ListCondition> array = new ArrayList<ListCondition>();
		if (isAll == false ) {
			// The header offset is subtracted. For example, position 3 with one header reads
			// mArray index 2.
			ListCondition con = new ListCondition(mArray.get(position - mListView.getHeaderViewsCount()));
			array.add(con);

			mCommonDispInfo.setBeforeIds(1, array);
		}
		FunctionFragment fragment = new ArtistsFragment(strTitle,
				breadCrumb, mCommonDispInfo,mIsUsePlaylist,mEditPlaylistFragment);
		showNextFragment(fragment);
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The menu opens only when not offline and not editing a playlist. Returning true in every
		// case consumes the long press so no click follows.
		if((!CommonPreference.getInstance().isOfflineMode(mContext))
				&& (!mIsUsePlaylist)){

			int menuId = R.array.menu_songs;
			TextView name = (TextView) view.findViewById(R.id.txtName);
			if (name == null) {
				name = (TextView) view.findViewById(R.id.allName);
				menuId = R.array.menu_all_genres;
			}
			ListCondition con = null;
			// Position 0 is the header, so the condition stays null there.
			if(position > 0)
				con = mArray.get(position - mListView.getHeaderViewsCount());

			// The dialog is kept so startPlayback can forward to it.
			mContextDialogFragment = new GenresContextDialogFragment(mContext, mActivity,this,
					name.getText().toString(), position ,menuId, con,mCommonDispInfo);
			mContextDialogFragment.show(getFragmentManager(), GenresContextDialogFragment.class.getSimpleName());
		}
		return true;
	}

	@Override
	public void onFunctionReselected() {
		FragmentManager fm = getFragmentManager();
		final int frameLayoutId = R.id.current_fragment;
		Fragment curFragment = fm.findFragmentById(frameLayoutId);
		// If another fragment occupies the frame, the data is cleared before this fragment is
		// swapped back in. onResume then finds the adapter empty and loads again.
		if (curFragment != this) {
			if (mArray != null) {
				mArray.clear();
				mCommonDispInfo.clearAll();
				// The array is left empty here; the genre list is rebuilt on the next load.
				mGenresAdapter.notifyDataSetChanged();
			}
			FragmentTransaction fr = fm.beginTransaction();
			Common.setFragmentAnimation(fr);
			fr.replace(frameLayoutId, this);
			fr.commitAllowingStateLoss();
		}
	}

	@Override
	public void startPlayback(int type) {
		if(mContextDialogFragment != null){
			mContextDialogFragment.startPlayback(mContext, mActivity);
		}
	}

	public void setId(int id) {
		mId = id;
	}

	@Override
	public void clearScrollPosition() {
		mScrollPosition.clearScrollPosition();
	}

	@Override
	public void reload() {
		//スクロール位置の保持
		mScrollPosition.setScrollPosition(mListView);
		load();
	}

	public void load() {
		//プログレス
		mView.findViewById(R.id.progressRescan).setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);

		//アダプタの初期化
		mArray.clear();
		mGenresAdapter.clear();
		mAllCount.setText("");

		// This clears the cancel flag that onPause may have set, so the new query is not cut
		// short.
		ListAreaDao.setAudioForBoostCancelled(false);

		//非同期処理の終了
		if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
			mTask.cancel(true);
			mTask = null;
		}
		//リスト画の生成
		mTask = new SetDataTask();
		mTask.execute((Void) null);
	}

	private class SetDataTask extends AsyncTask<Void, Void, ArrayList<ListCondition>> {
		private int count;

		//バックグラウンドで処理
		@Override
		protected ArrayList<ListCondition> doInBackground(Void... params) {
			ArrayList<ListCondition> array = getData();
			// A cancelled task returns null. AsyncTask then calls onCancelled instead of
			// onPostExecute, so addAll never receives it.
			if (isCancelled()) {
				array = null;
			}			else{
			// The count is computed on the background thread and read back in onPostExecute.
			count = getAllCount(array);//ジャンル数の取得
			}
			return array;
		}

		//画面の更新
		@Override
		protected void onPostExecute(ArrayList<ListCondition> result) {

			mArray.addAll(result);

			//タイトルヘッダーの更新
			mView.findViewById(R.id.progressRescan).setVisibility(View.GONE);
			mAllCount.setText(String.valueOf(count));

			if (mGenresAdapter != null) {
				mGenresAdapter.notifyDataSetChanged();
			}

			//スクロール位置の指定
			int[] position = mScrollPosition.getScrollPosition();
			mListView.setSelectionFromTop(position[0], position[1]);
			//i3IDの選択
			if (mId >= 0) {
				int selectPosition = 0;
				// The header offset is added. A match at index 4 selects list position 5, and no
				// match selects the header at 0.
				for (int i = 0; i < mArray.size(); i++) {
					if (mArray.get(i).getId() == mId) {
						selectPosition = i + 1;
						break;
					}
				}
				mListView.setSelection(selectPosition);
				mId = -1;
			}

			mListView.setVisibility(View.VISIBLE);

			if (Common.isTablet(mContext)) {
				Common.startAnimation(mContext, mListView);
			}

		}

	}

	//ファイルタイプ選択時のリロード処理
	@Override
	public void onFileTypeSelected(ArrayList<FileTypeItem> array) {
		// Changing the file type reloads the list and keeps the current scroll position.
		reload();
	}
}
