package com.draratro.ANAP.functions.fullbrowse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FileTypeListener;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.functions.LauncherActivity;
import com.draratro.ANAP.functions.albums.AlbumsContextDialogFragment;
import com.draratro.ANAP.functions.artists.ArtistsContextDialogFragment;
import com.draratro.ANAP.functions.common.ListAreaAudioAdapter;
import com.draratro.ANAP.functions.genres.GenresContextDialogFragment;
import com.draratro.ANAP.functions.sensme.SensMeIds;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonDispInfo;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;
import jp.co.draratro.lfx.anap.entity.ListCondition;

@SuppressLint("ClickableViewAccessibility")
public class FullBrowserActivity extends CommonFragmentActivity implements View.OnTouchListener, FileTypeListener {

	/** 現在のフレームレイアウトに組み込まれているFragment */
	private FunctionFragment mCurrentFragment;

	private TextView mTextSelectGenre;
	private TextView mTextSelectArtist;
	private TextView mTextSelectAlbum;
	private TextView mTextSelectTrack;

	private FadeInTask mFadeInTask;
	private Timer mTimer;
	private View mFooterBar;
	private Handler mHandler;
	private SeekBar mPlaySeek;

	/** 外部ストレージ条件 */
	private String mExternalCondition = "";

	/** コーデック条件 */
	private String mCodecCondition = "";

	/** 現在のコンテキスト */
	private Context mContext;
	private CommonFragmentActivity mActivity;

	private UpdateTask mUpdateTask = null;

	/** 楽曲タイトル一覧用ListView */
	private ListView lvArea;

	/** ジャンル一覧用ListView */
	private ListView lvConGenre;

	/** アーティスト一覧用ListView */
	private ListView lvConArtist;

	/** アルバム一覧用ListView */
	private ListView lvConAlbum;

	/** 楽曲タイトル一覧用アダプタ */
	private ListAreaAudioAdapter areaAudioAdapter;

	/** 楽曲タイトル一覧データ */
	private ArrayList<ListAreaAudio> lstAreaAudioArray = new ArrayList<ListAreaAudio>();

	/** アーティスト一覧データ */
	private ArrayList<ListCondition> lstConArtistArray = new ArrayList<ListCondition>();

	/** ジャンル一覧データ */
	private ArrayList<ListCondition> lstConGenreArray = new ArrayList<ListCondition>();

	/** アルバム一覧データ */
	private ArrayList<ListCondition> lstConAlbumArray = new ArrayList<ListCondition>();

	/** フォントサイズ */
	private float mFontSize;

	/** 再生区分 */
	private int mPlayKind;

	/** ロングクリックされたポジション */
	private int mLongClickPosition = -1;

	/** 曲ジャンプで移動した場合の楽曲ID */
	private int mJumpTrackId = -1;

	/** チェックされたジャンルID */
	private int mCheckedGenreId = -1;

	/** チェックされたアーティストID */
	private int mCheckedArtistId = -1;

	/** チェックされたアルバムID */
	private int mCheckedAlbumId = -1;

	/** CommonDispInfoクラスインスタンス */
	private CommonDispInfo mCommonDispInfo = new CommonDispInfo();

	private long mSeekMax = 100;

	/**
	 * Does nothing when totalTime is zero or negative, so an unknown duration leaves the bar
	 * untouched. The max is reset only when the total changes, and the progress update is posted
	 * to mHandler rather than applied directly.
	 */
	private void setPlaySeekBar(long nowTime, long totalTime) {
		if (totalTime > 0) {
			if (mSeekMax != totalTime) {
				mSeekMax = totalTime;
				mPlaySeek.setMax((int)mSeekMax);
			}
			// Narrowing to int truncates values above Integer.MAX_VALUE; the same cast is applied
			// to the max.
			int setValue = (int) nowTime;
			if (mPlaySeek.getProgress() != setValue) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mPlaySeek.setProgress(setValue);
					}
				});
			}
		}

	}

	/**
	 * Posted through mHandler because FadeInTask calls this from the Timer thread, and views may
	 * only be changed on the thread that owns mHandler.
	 */
	private void fadeInFooterBar() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mFooterBar != null){
					// Only a hidden bar is animated; a bar that is already visible returns early
					// so a repeated call does not restart the fade.
					if (mFooterBar.getVisibility() != View.VISIBLE) mFooterBar.setVisibility(View.VISIBLE);
					else return;
					mFooterBar.setAnimation(null);
					AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
					fadeIn.setDuration(500);
					fadeIn.setFillEnabled(true);
					mFooterBar.startAnimation(fadeIn);
				}
			}
		});
	}

	private void fadeOutFooterBar() {
		if (mFooterBar == null || mFooterBar.getVisibility() == View.GONE) return;

		mFooterBar.setAnimation(null);
		AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setDuration(500);
		mFooterBar.startAnimation(fadeOut);
		// Visibility is set to GONE right after the fade starts, which also lets fadeInFooterBar
		// treat the bar as hidden straight away.
		mFooterBar.setVisibility(View.GONE);
	}

	private class FadeInTask extends TimerTask {
		@Override
		public void run() {
			fadeInFooterBar();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// タッチ開始
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
				mFadeInTask = null;
			}
			break;

		case MotionEvent.ACTION_OUTSIDE:
			// 画面外でのアクションイベント
			fadeInFooterBar();
			break;

		case MotionEvent.ACTION_MOVE:
			// タッチ移動
			fadeOutFooterBar();
			break;

		case MotionEvent.ACTION_UP:
			// タッチ終了
			if (mTimer == null) {
				mFadeInTask = new FadeInTask();
				mTimer = new Timer(true);
				mTimer.schedule(mFadeInTask,5000);
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the touched view still scrolls and
		// handles clicks.
		return false;
	}

	@Override
	protected void onFontSizeChange(float size) {
		super.onFontSizeChange(size);
		mFontSize = size;
		setFontSize(size);
	}

	/**
	 * Maps the current hour to a SensMe slot: 5-9, 10-15, 16-18, 19-23 and 0-4 use indexes 0 to 4
	 * in that order. For example, 17:30 gives SENSMEIDS[2]. Every hour from 0 to 23 matches one
	 * branch, so the default 0 is not returned.
	 */
	private int getTimeZoneOfSensMe() {
		final Calendar cal = Calendar.getInstance();
		final int hour = cal.get(Calendar.HOUR_OF_DAY);
		int timezone = 0;
		if (5 <= hour && hour <= 9) {
			timezone = SensMeIds.SENSMEIDS[0];
		} else if (10 <= hour && hour <= 15) {
			timezone = SensMeIds.SENSMEIDS[1];
		} else if (16 <= hour && hour <= 18) {
			timezone = SensMeIds.SENSMEIDS[2];
		} else if (19 <= hour && hour <= 23) {
			timezone = SensMeIds.SENSMEIDS[3];
		} else if (0 <= hour && hour <= 4) {
			timezone = SensMeIds.SENSMEIDS[4];
		}
		return timezone;
	}

	private void clearTextSelect() {
		// A label is cleared only when its list has no checked item, so labels for active
		// selections stay as they are.
		boolean genreChecked = (-1 != lvConGenre.getCheckedItemPosition()) ? true : false;
		if (!genreChecked) mTextSelectGenre.setText("");
		boolean artistChecked = (-1 != lvConArtist.getCheckedItemPosition()) ? true : false;
		if (!artistChecked) mTextSelectArtist.setText("");
		boolean albumChecked = (-1 != lvConAlbum.getCheckedItemPosition()) ? true : false;
		if (!albumChecked) mTextSelectAlbum.setText("");
	}

	@Override
	protected void notifyChangeUpdateDB() {
		// The update flag is set and the storage conditions are refreshed before updateData runs,
		// so the new task loads with the current conditions.
		LauncherActivity.setDbUpdate(true);
		mExternalCondition = CommonControl.getExternalStorageConditions(mContext);
		// 楽曲データアップデート
		updateData();
	}

	@Override
	public FunctionFragment getCurrentFragment() {
		return mCurrentFragment;
	}

	@Override
	public void setCurrentFragment(FunctionFragment functionFragment) {
		mCurrentFragment = functionFragment;
	}

	@Override
	public void setCurrentFragmentWithReload(FunctionFragment functionFragment) {
		mCurrentFragment = functionFragment;
	    reloadIfCodecUpdated();
	}

	@Override
	public void showSearchFragment(final String searchWord, final int autoSearch) {
		int backstackCnt = 0;
		int mode = 2;

		setSearchVisibility(true);	// 親ビューを隠すのは内部で
		super.showSearchFragment(searchWord, autoSearch, R.id.flSearch, backstackCnt,mode);
	}

	@Override
	public void setDefaultSearchText(SearchView searchView) {
		if (searchView != null) {
			// プレースホルダに文字列を設定
			searchView.setQueryHint(this.getString(R.string.MBAPID_DBSEARCH_TEXTBOX));
			// 文字数制限
			final int MAX_LENGTH = 64;
			setLengthFilterForSearchBox(searchView, MAX_LENGTH);
		}
	}

	@Override
	public void showSettingConnection() {
		Common.getInstance().setShowConnection(true);
		this.finish();
	}

	/**
	 * Handlerを取得
	 *
	 * @return Handlerクラスインスタンス
	 */
	@Override
	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * 実行中の更新タスクを取り消し、楽曲データを非同期で再取得
	 */
	public void updateData() {

		// A task still pending or running is cancelled first, so only the newest UpdateTask
		// delivers results; a finished one is simply replaced.
		if (mUpdateTask != null && mUpdateTask.getStatus() != AsyncTask.Status.FINISHED) {
			mUpdateTask.cancel(true);
			mUpdateTask = null;
		}
		mUpdateTask = new UpdateTask();
		mUpdateTask.execute((Void) null);
	}

	private class ListConditionLocalTask extends AsyncTask<Void, Void, Void> {

		private ArrayList<ListCondition> genreArray = new ArrayList<ListCondition>();
		private ArrayList<ListCondition> artistArray = new ArrayList<ListCondition>();
		private ArrayList<ListCondition> albumArray = new ArrayList<ListCondition>();
		private ArrayList<ListAreaAudio> audioArray = new ArrayList<ListAreaAudio>();

		private int rank = 1;

		private ListConditionLocalTask(int rank) {
			this.rank = rank;
		}

		@Override
		protected void onPreExecute() {
			// All lists stay hidden while loading and are shown again only after the new data is
			// in place.
			lvArea.setVisibility(View.GONE);
			lvConGenre.setVisibility(View.GONE);
			lvConArtist.setVisibility(View.GONE);
			lvConAlbum.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a worker thread; results go into this task's own lists and are copied to the
			// shared lists only in onPostExecute, so the adapters never see a list that is half
			// filled.
			loadConditionPriority();
			setData(rank, genreArray, artistArray, albumArray, audioArray);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			lstConGenreArray.clear();
			lstConGenreArray.addAll(genreArray);
			lstConArtistArray.clear();
			lstConArtistArray.addAll(artistArray);
			lstConAlbumArray.clear();
			lstConAlbumArray.addAll(albumArray);
			lstAreaAudioArray.clear();
			lstAreaAudioArray.addAll(audioArray);
			// Condition-priority saving is re-enabled only after the fresh data has been copied
			// in.
			setSaveConditionPriorityAvailable(true);
			notifyChangeData();
			lvArea.setVisibility(View.VISIBLE);
			lvConGenre.setVisibility(View.VISIBLE);
			lvConArtist.setVisibility(View.VISIBLE);
			lvConAlbum.setVisibility(View.VISIBLE);
			// 2秒後に高速スクロールの常時表示を解除
			Thread th = new Thread(new Runnable(){
				@Override
				public void run() {
					try { Thread.sleep(2000); } catch (InterruptedException e) { }

					if (lvConGenre != null) lvConGenre.setFastScrollAlwaysVisible(false);
					if (lvConArtist != null) lvConArtist.setFastScrollAlwaysVisible(false);
					if (lvConAlbum != null) lvConAlbum.setFastScrollAlwaysVisible(false);
				}
			});
			th.start();
		}
	}

	private class DismissListener implements DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			// mLongClickPosition must still point to the row that was long-pressed when the dialog
			// closes; the rating of that one row is read back and the list is refreshed.
			ListAreaAudio contentAudio = areaAudioAdapter.getItem(mLongClickPosition);
			int trackId = contentAudio.getId();

			int newRatingType = CommonDao.getInstance().getRatingType(mContext, trackId);
			contentAudio.setRatingType(newRatingType);
			areaAudioAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 再生対象のカテゴリIDを設定
	 */
	private void prePlay(int rank, int pos) {

		// Each ID defaults to the condition already stored in CommonDao; only the category chosen
		// by rank is replaced with the item at pos. Ranks 1, 2 and 261 stand for genre, artist and
		// album.
		CommonDao cd = CommonDao.getInstance();
		int newRank = cd.getGenreRank();
		String genreId = CommonDao.getInstance().getConGenre();
		String artistId = CommonDao.getInstance().getConArtist();
		String albumId = CommonDao.getInstance().getConAlbum();
		ListCondition con;

		switch (rank) {

			case 1:
				// ジャンルのランクを使用
				newRank = cd.getGenreRank();
				con  = (ListCondition)lvConGenre.getAdapter().getItem(pos);
				genreId = String.valueOf(con.getId());
				break;

			case 2:
				// アーティストのランクを使用
				newRank = cd.getArtistRank();
				con  = (ListCondition)lvConArtist.getAdapter().getItem(pos);
				artistId = String.valueOf(con.getId());
				break;

			case 261:
				// アルバムのランクを使用
				newRank = cd.getAlbumRank();
				con  = (ListCondition)lvConAlbum.getAdapter().getItem(pos);
				albumId = String.valueOf(con.getId());
				break;

			default:
				break;

		}

		// Clears any category whose rank is higher than the chosen one, so choosing a genre drops
		// the artist and album filters when their ranks are greater, and selections below the
		// chosen level never narrow playback.
		if (newRank < CommonDao.getInstance().getGenreRank()) genreId = "";
		if (newRank < CommonDao.getInstance().getArtistRank()) artistId = "";
		if (newRank < CommonDao.getInstance().getAlbumRank()) albumId = "";

		Common.getInstance().setIdCategoryPlay(1, 1, genreId);
		Common.getInstance().setIdCategoryPlay(2, 1, artistId);
		Common.getInstance().setIdCategoryPlay(261, 1, albumId);
	}


	/**
	 * 楽曲タイトル一覧のお気に入り変化を反映 From検索画面
	 */
	public void updateFavoriteFromAudioSearch(ArrayList<Integer> audiosId){
		if ((audiosId == null) || (areaAudioAdapter == null))
			return;

		CommonDao cd = CommonDao.getInstance();
		int audiosIdSize = audiosId.size();
		// For each changed ID, the adapter is scanned until the first row with that ID is found;
		// IDs that are not in the list are skipped. The list is redrawn once at the end.
		for(int i = 0; i < audiosIdSize; i++) {
			int targetId = audiosId.get(i).intValue();
			int listSize = areaAudioAdapter.getCount();
			for(int j = 0; j < listSize; j++) {
				ListAreaAudio listAreaAudio = areaAudioAdapter.getItem(j);
				if(targetId == listAreaAudio.getId()) {
					int ratingType = cd.getRatingType(mContext, targetId);
					listAreaAudio.setRatingType(ratingType);
					break;
				}
			}
		}

		areaAudioAdapter.notifyDataSetChanged();
	}

	private void showGenreContext(int genreId, String name, int mPosition, boolean blockNext) {
		mPlayKind = 1;

		// With blockNext set, only the given category is used for playback and the other two are
		// cleared; otherwise prePlay builds the IDs from the current list selections.
		if (blockNext) {
			Common.getInstance().setIdCategoryPlay(1, 1, String.valueOf(genreId));
			Common.getInstance().setIdCategoryPlay(2, 1, "");
			Common.getInstance().setIdCategoryPlay(261, 1, "");
		} else {
			prePlay(1,mPosition);
		}

		ListCondition item = new ListCondition();
		item.setId(genreId);
		GenresContextDialogFragment daialog = new GenresContextDialogFragment(mContext, mActivity, name, item);
		daialog.show(getSupportFragmentManager(), GenresContextDialogFragment.class.getSimpleName());
	}

	private void showArtistContext(int artistId, String name, int mPosition, boolean blockNext) {
		mPlayKind = 1;

		if (blockNext) {
			Common.getInstance().setIdCategoryPlay(1, 1, "");
			Common.getInstance().setIdCategoryPlay(2, 1, String.valueOf(artistId));
			Common.getInstance().setIdCategoryPlay(261, 1, "");
		} else {
			prePlay(2,mPosition);
		}

		ListCondition item = new ListCondition();
		item.setId(artistId);
		ArtistsContextDialogFragment daialog = new ArtistsContextDialogFragment(mContext, mActivity, name, item);
		daialog.show(getSupportFragmentManager(), ArtistsContextDialogFragment.class.getSimpleName());
	}

	private void showAlbumContext(int albumId, String name, int mPosition, boolean blockNext) {
		mPlayKind = 1;

		if (blockNext) {
			Common.getInstance().setIdCategoryPlay(1, 1, "");
			Common.getInstance().setIdCategoryPlay(2, 1, "");
			Common.getInstance().setIdCategoryPlay(261, 1, String.valueOf(albumId));
		} else {
			prePlay(261,mPosition);
		}

		ListCondition item = new ListCondition();
		item.setId(albumId);
		AlbumsContextDialogFragment daialog = new AlbumsContextDialogFragment(mContext, mActivity, name, item);
		daialog.show(getSupportFragmentManager(), AlbumsContextDialogFragment.class.getSimpleName());
	}

	@Override
	public void reload() {

		// The codec condition is read again, and all selections, labels and display info are reset
		// before the reload, so the new data starts unfiltered.
		mCodecCondition = CommonControl.getCodecCondition(mContext, CommonDao.AUDIO_TBL_S);

		mCheckedGenreId = -1;
		mCheckedArtistId = -1;
		mCheckedAlbumId = -1;

		clearRelatedStatus();
		setFilterEnabled(false);

		mTextSelectGenre.setText("");
		mTextSelectArtist.setText("");
		mTextSelectAlbum.setText("");
		mTextSelectTrack.setText("");

		lvArea.clearChoices();
		lvConGenre.clearChoices();
		lvConArtist.clearChoices();
		lvConAlbum.clearChoices();

		mCommonDispInfo.clearAll();
		updateData();
	}

    public void jumpAlbumTrackList(int trackId) {
        int albumId = CommonDao.getInstance().getAlbumIdOfTrackId(trackId);
        if (albumId >= 0) {
        	// Any genre or artist selection is cleared first, so the album list is not filtered
        	// and can contain the target album.
        	if (mCheckedGenreId >= 0 || mCheckedArtistId >= 0) {
	    		initConSelect();

	    		mCheckedGenreId = -1;
	    		mCheckedArtistId = -1;
        	}

    		// If no album row matches, selectIdx stays at 0 and the first row is selected.
    		int selectIdx = 0;
        	for (int i=0;i < lstConAlbumArray.size(); i++) {
        		ListCondition item = lstConAlbumArray.get(i);
        		if (item.getType() == 261) {
        			if (item.getId() == albumId) {
        				selectIdx = i;
        				break;
        			}
        		}
        	}
			lvConAlbum.setItemChecked(selectIdx, true);
			// The track ID is stored before selectAlbum runs, so the album's track list can be
			// positioned on that track.
			mJumpTrackId = trackId;
			selectAlbum(selectIdx);
        }
    }
}
