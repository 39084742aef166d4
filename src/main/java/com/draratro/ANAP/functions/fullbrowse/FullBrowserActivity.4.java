package com.draratro.ANAP.functions.fullbrowse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FileTypeListener;
import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.functions.common.ListAreaAudioAdapter;
import com.draratro.ANAP.functions.common.ListConditionBrowseAdapter;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonBoost;
import jp.co.draratro.lfx.anap.entity.CommonDispInfo;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;
import jp.co.draratro.lfx.anap.entity.ListCondition;
import jp.co.draratro.lfx.anap.entity.PlayingAudioInfo;
import jp.co.draratro.lfx.anap.view.MarqueeView;

@SuppressLint("ClickableViewAccessibility")
public class FullBrowserActivity extends CommonFragmentActivity implements View.OnTouchListener, FileTypeListener{

	private ArrayList<ListAreaAudio> lstAreaAudioArray = new ArrayList<ListAreaAudio>();
	private ArrayList<ListCondition> lstConArtistArray = new ArrayList<ListCondition>();
	private ArrayList<ListCondition> lstConGenreArray = new ArrayList<ListCondition>();
	private ArrayList<ListCondition> lstConAlbumArray = new ArrayList<ListCondition>();
	private ListAreaAudioAdapter areaAudioAdapter;
	private ListConditionBrowseAdapter conArtistAdapter;
	private ListConditionBrowseAdapter conGenreAdapter;
	private ListConditionBrowseAdapter conAlbumAdapter;
	private ListView lvArea;
	private ListView lvConArtist;
	private ListView lvConGenre;
	private ListView lvConAlbum;
	private LinearLayout llCondition;

	private LinearLayout llGenreRelatedRecent;
	private LinearLayout llGenreRelatedSensMe;
	private LinearLayout llArtistRelatedRecent;
	private LinearLayout llArtistRelatedSensMe;
	private LinearLayout llAlbumRelatedRecent;
	private LinearLayout llAlbumRelatedSensMe;

	private ListConditionLocalTask mListConditionLocalTask = null;
	private RelatedInfoTask mRelatedInfoTask = null;

	private CommonFragmentActivity mActivity;
	private Context mContext;

	private int topPosition = -1;
	private int topPositionY = -1;

	private int posConGenre = -1;
	private int posConArtist = -1;
	private int posConAlbum = -1;

	private ArrayList<Integer> lstGenreRelatedRecent = new ArrayList<Integer>();
	private ArrayList<Integer> lstArtistRelatedRecent = new ArrayList<Integer>();
	private ArrayList<Integer> lstAlbumRelatedRecent = new ArrayList<Integer>();

	private CommonDispInfo mCommonDispInfo = new CommonDispInfo();
	private boolean mIsDemoMode = false;
	private boolean mIsOnSaveInstance = false;

	private MarqueeView mMiniTrackTitle;
	private MarqueeView mMiniArtistName;
	private MarqueeView mMiniAlbumName;
	private MarqueeView mMiniRadioTitle;
	private ImageView mPlayButton;
	private ImageView mRadioJacket;
	private Handler mHandler;
	private LinearLayout mBackground;
	private Timer mRelatedSensMeTimer;

	// Periodically refreshes the related info unless a related item has been clicked
	private class SensMeTimerTask extends TimerTask {
		@Override
		public void run() {
			FullBrowserActivity.this.mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Skips the refresh once a related item has been clicked. The timer thread
					// only posts work; setRelatedInfo always runs on the handler's thread.
					if (!FullBrowserActivity.this.mRelatedClicked) {
						FullBrowserActivity.this.setRelatedInfo();
					}
				}
			});
		}
	}

	/**
	 * The size is saved to preferences first, then applied to every adapter and related row so
	 * that reopened lists match.
	 */
	private void setFontSize(float size) {
		CommonPreference.getInstance().setFullBrowseFontSize(mContext, size);
		conGenreAdapter.changeFontSize(size);
		conGenreAdapter.notifyDataSetChanged();
		conAlbumAdapter.changeFontSize(size);
		conAlbumAdapter.notifyDataSetChanged();
		conArtistAdapter.changeFontSize(size);
		conArtistAdapter.notifyDataSetChanged();
		areaAudioAdapter.changeFontSize(size);
		areaAudioAdapter.notifyDataSetChanged();
		setFontSizeForRelated(size, llGenreRelatedRecent);
		setFontSizeForRelated(size, llGenreRelatedSensMe);
		setFontSizeForRelated(size, llArtistRelatedRecent);
		setFontSizeForRelated(size, llArtistRelatedSensMe);
		setFontSizeForRelated(size, llAlbumRelatedRecent);
		setFontSizeForRelated(size, llAlbumRelatedSensMe);
	}

	private void setFontSizeForRelated(float size, LinearLayout relatedList) {
		int count = relatedList.getChildCount();
		for (int i = 0; i < count; i++) {
			// Assumes every child row is a LinearLayout that contains a txtName TextView.
			TextView text = (TextView) ((LinearLayout) relatedList.getChildAt(i)).findViewById(R.id.txtName);
			text.setTextSize(size);
		}
	}

	@Override
	protected void onStart() {
		DevLog.writeStartLog();
		super.onStart();
		DevLog.writeEndLog();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		DevLog.i("onSaveInstanceState");
		mIsOnSaveInstance = true;
	}

	@Override
	protected void onResume() {
		DevLog.writeStartLog();
		mIsOnSaveInstance = false;
		super.onResume();
		if (Common.isSmartPhone(mContext)) {
			restartHddAudioRemote();
		} else {
			if (!mIsDemoMode) {
				CommonSoundInfo.getInstance().startThread();
			}
			PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
			// State 102 or offline mode falls back to the default background instead of the colour
			// picked from the playing item.
			if (audioInfo.getState() != 102 && !CommonPreference.getInstance().isOfflineMode(mContext)) {
				mBackground.setBackgroundColor(audioInfo.getColorPicked());
			} else {
				mBackground.setBackgroundColor(getResources().getColor(R.color.default_background));
			}
			setPlayingView();
			setPlayingInfoListener();
			if (mIsDemoMode) {
				setDemoMode();
			} else {
				if (CommonSoundInfo.getInstance().getState() == 101) {
					mPlayButton.setImageResource(ImgID.FTR_PLAYER_PAUSE);
				} else {
					mPlayButton.setImageResource(ImgID.FTR_PLAYER_PLAY);
				}
				updatePlayPauseView();
			}
			setRunnableAndThreadInfo(true);
			// Delay the first related refresh when the data is reloaded here
			int sensMeTimerFirstDelay = 0;
			if (reloadIfCodecUpdated()) {
				// The codec reload has just refreshed the data, so the first related refresh waits
				// one full period (600000 ms, ten minutes), the same as the repeat interval.
				sensMeTimerFirstDelay = 600000;
			} else if (Common.getInstance().isUpdateAudio() || Common.getInstance().isUpdateGenre()
					|| Common.getInstance().isUpdateArtist() || Common.getInstance().isUpdateAlbum()) {
				// Pending genre, artist, album or audio updates are applied now, so the immediate
				// related refresh is skipped for one period.
				sensMeTimerFirstDelay = 600000;
				updateData();
			}
			DevLog.writeEndLog();
			SensMeTimerTask timerTask = new SensMeTimerTask();
			mRelatedSensMeTimer = new Timer();
			// A new Timer is created on every resume; onPause cancels it, so at most one is active
			// while the activity is in the foreground.
			mRelatedSensMeTimer.schedule(timerTask, sensMeTimerFirstDelay, 600000L);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		setRunnableAndThreadInfo(false);
		CommonSoundInfo.getInstance().stopThread();
		if (mRelatedSensMeTimer != null) {
			mRelatedSensMeTimer.cancel();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Runs before the recent lists are saved and the marquees cleared; it only clears the
		// browse lists and adapters, so the related recent lists are still intact here.
		finalizeActivity();
		int size = lstGenreRelatedRecent.size();
		int i;
		// Each entry is stored under its own indexed key, for example
		// "KeyFullbrowserRelatedRecentGenres0", "...1", and so on. The key count follows the
		// current list size.
		for (i = 0; i < size; i++) {
			CommonPreference.getInstance().setBrowserRelated(mContext, "KeyFullbrowserRelatedRecentGenres" + i,
					lstGenreRelatedRecent.get(i).intValue());
		}
		size = lstArtistRelatedRecent.size();
		for (i = 0; i < size; i++) {
			CommonPreference.getInstance().setBrowserRelated(mContext, "KeyFullbrowserRelatedRecentArtists" + i,
					lstArtistRelatedRecent.get(i).intValue());
		}
		size = lstAlbumRelatedRecent.size();
		for (i = 0; i < size; i++) {
			CommonPreference.getInstance().setBrowserRelated(mContext, "KeyFullbrowserRelatedRecentAlbums" + i,
					lstAlbumRelatedRecent.get(i).intValue());
		}
		mMiniTrackTitle.clearMarquee();
		mMiniArtistName.clearMarquee();
		mMiniAlbumName.clearMarquee();
		mMiniRadioTitle.clearMarquee();
		// Running tasks are cancelled so they cannot deliver results to this activity after it is
		// destroyed.
		if (mListConditionLocalTask != null && mListConditionLocalTask.getStatus() != AsyncTask.Status.FINISHED) {
			mListConditionLocalTask.cancel(true);
		}
		mListConditionLocalTask = null;
		if (mRelatedInfoTask != null && mRelatedInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
			mRelatedInfoTask.cancel(true);
		}
		mRelatedInfoTask = null;
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		Common.overridePendingTransition(mActivity);
		// Releases this screen's use of the rank; the rank is reset only when no other user still
		// holds it.
		CommonDao.getInstance().endUseRank();
		if (!CommonDao.getInstance().isUsingRank()) {
			CommonDao.getInstance().initRank();
		}
	}

	@Override
	protected void onChangePowerStatus(int status) {
		super.onChangePowerStatus(status);
		PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
		// Status -1 leaves the background unchanged. Zero, or anything at or below -3, restores
		// the default colour.
		if (status != -1) {
			if (status > -3 && status != 0 && audioInfo.getState() != 102) {
				mBackground.setBackgroundColor(audioInfo.getColorPicked());
				if (isRadikoPlaying()) {
					Drawable radikoBg = getResources().getDrawable(ImgID.BROWSE_RADIKO_BG);
					Common.setBackgroundDrawable(mRadioJacket, radikoBg);
				}
			} else {
				mBackground.setBackgroundColor(getResources().getColor(R.color.default_background));
			}
		}
	}

	@Override
	public void onClickHome(View view) {
		finish();
	}

	private void finalizeActivity() {
		setListViewInfo(false);
		lstAreaAudioArray.clear();
		lstConArtistArray.clear();
		lstConGenreArray.clear();
		lstConAlbumArray.clear();
		areaAudioAdapter = null;
		conArtistAdapter = null;
		conGenreAdapter = null;
		conAlbumAdapter = null;
		lstAreaAudioArray = null;
		lstConArtistArray = null;
		lstConGenreArray = null;
		lstConAlbumArray = null;
		lvArea = null;
		lvConArtist = null;
		lvConGenre = null;
		lvConAlbum = null;
		llCondition = null;
	}

	private void execConditionClick(ArrayList<ListCondition> lstCon, ListView lvCon, Thread th, Runnable run,
			int position, ListConditionBrowseAdapter adpt, ArrayList<ListCondition> beforeIds) {
		ListCondition lst = lstCon.get(position);
		setFilterEnabled(true);
		// A second tap on an already checked item widens the selection: every list ranked below
		// this one is reset to "all", this list keeps its previous checks, and the area list is
		// refreshed by a posted click with position -1.
		if (lst.isChk()) {
			// Tapping an already selected item selects all items below its rank
			DevLog.i("List second Tap type = " + lvCon.getId());
			int rank = -1;
			switch (lvCon.getId()) {
				case R.id.lvConGenre:
					rank = CommonDao.getInstance().getGenreRank();
					break;
				case R.id.lvConArtist:
					rank = CommonDao.getInstance().getArtistRank();
					break;
				case R.id.lvConAlbum:
					rank = CommonDao.getInstance().getAlbumRank();
					break;
				default:
					break;
			}
			topPosition = lvCon.getFirstVisiblePosition();
			// Reads the first visible child, so this assumes the list has at least one row on
			// screen when it is tapped a second time.
			topPositionY = lvCon.getChildAt(0).getTop();
			selectAllCategoryUnderRank(rank);
			setConditionBeforeChecks(lvCon, lstCon, adpt, beforeIds);
			lvCon.setSelectionFromTop(topPosition, topPositionY);
			// Posted so the area refresh runs after the list state above has been applied on the
			// UI thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					FullBrowserActivity.this.lvArea.getOnItemClickListener().onItemClick(null, null, -1, 0L);
				}
			});
		} else {
			DevLog.i("List first Tap type = " + lvCon.getId());
			switch (lvCon.getId()) {
				case R.id.lvConGenre:
					CommonDao.getInstance().clearSelectGenre();
					CommonDao.getInstance().addSelectGenre(lst);
					break;
				case R.id.lvConArtist:
					CommonDao.getInstance().clearSelectArtist();
					CommonDao.getInstance().addSelectArtist(lst);
					break;
				case R.id.lvConAlbum:
					CommonDao.getInstance().clearSelectAlbum();
					CommonDao.getInstance().addSelectAlbum(lst);
					break;
				default:
					break;
			}
			// First tap: the selection is replaced by this single item, and the supplied runnable
			// does the rest off the UI thread. The th parameter is not used.
			Thread th1 = new Thread(run);
			th1.start();
		}
	}

	/**
	 * A category is reset to "all" only when its rank is strictly greater than the given rank, so
	 * the tapped list itself is never included. A rank of -1 resets all three.
	 */
	private void selectAllCategoryUnderRank(int rank) {
		if (rank < CommonDao.getInstance().getGenreRank()) {
			setListConditionAndListArea(conGenreAdapter, lvConGenre, 0, true);
		}
		if (rank < CommonDao.getInstance().getArtistRank()) {
			setListConditionAndListArea(conArtistAdapter, lvConArtist, 0, true);
		}
		if (rank < CommonDao.getInstance().getAlbumRank()) {
			setListConditionAndListArea(conAlbumAdapter, lvConAlbum, 0, true);
		}
	}

	private void setListConditionAndListArea(ListConditionBrowseAdapter adpt, ListView lv, int position, boolean isAll) {
		setListConditionAndListArea(adpt, lv, position, isAll, -1, -1);
	}

	/**
	 * The condition for this list is cleared first, then rebuilt from the checked rows unless
	 * isAll is set. An id of -1 means no fallback id, and a sortPlace of -1 is passed through
	 * unchanged.
	 */
	private void setListConditionAndListArea(ListConditionBrowseAdapter adpt, ListView lv, int position, boolean isAll,
			int id, int sortPlace) {
		// Category types: 1 = genre, 2 = artist, 261 = album
		switch (lv.getId()) {
			case R.id.lvConGenre:
				CommonDao.getInstance().setConGenre("");
				mCommonDispInfo.clearBeforeIds(1);
				break;
			case R.id.lvConArtist:
				CommonDao.getInstance().setConArtist("");
				mCommonDispInfo.clearBeforeIds(2);
				break;
			case R.id.lvConAlbum:
				CommonDao.getInstance().setConAlbum("");
				mCommonDispInfo.clearBeforeIds(261);
				break;
			default:
				break;
		}
		String postStr = "";
		SparseBooleanArray chks = lv.getCheckedItemPositions();
		DevLog.v("getCheckedItemPosition : " + lv.getCheckedItemPosition());
		DevLog.v("getCheckedItemIds      : " + lv.getCheckedItemIds().length);
		if (!isAll) {
			// Build a comma separated list of the checked ids
			ArrayList<ListCondition> array = new ArrayList<ListCondition>();
			// Checked rows produce ids joined in key order, for example rows with ids 5 and 9 give
			// "5,9". With nothing checked the string stays empty.
			for (int i = 0; i < chks.size(); i++) {
				if (chks.valueAt(i)) {
					int pos = chks.keyAt(i);
					ListCondition item = adpt.getItem(pos);
					if (!postStr.isEmpty()) {
						postStr += ",";
					}
					postStr += item.getId();
					array.add(item);
				}
			}
			// When no row is checked, the given id is used instead, but only if the adapter still
			// contains an item with that id.
			if (array.size() <= 0 && id != -1) {
				ListCondition con = getListConditionFromId(id, adpt);
				if (con != null) {
					postStr = String.valueOf(id);
					array.add(con);
				}
			}
			switch (lv.getId()) {
				case R.id.lvConGenre:
					CommonDao.getInstance().setConGenre(postStr);
					mCommonDispInfo.setBeforeIds(1, array);
					break;
				case R.id.lvConArtist:
					CommonDao.getInstance().setConArtist(postStr);
					mCommonDispInfo.setBeforeIds(2, array);
					break;
				case R.id.lvConAlbum:
					CommonDao.getInstance().setConAlbum(postStr);
					mCommonDispInfo.setBeforeIds(261, array);
					break;
				default:
					break;
			}
		} else {
			int count;
			// The checked rows are unchecked only when the list reports a checked position, which
			// in single choice mode means a row is selected.
			if (-1 != lv.getCheckedItemPosition()) {
				count = 1;
			} else {
				count = 0;
			}
			if (count != 0) {
				for (int i = 0; i < chks.size(); i++) {
					if (chks.valueAt(i)) {
						int pos = chks.keyAt(i);
						lv.setItemChecked(pos, false);
					}
				}
			}
		}
		ArrayList<ListAreaAudio> tempArray = new ArrayList<ListAreaAudio>();
		CommonBoost.getInstance().getAreaAudio(tempArray);
		// The rebuild starts from the lowest rank held by the DAO, so every dependent list is
		// recomputed.
		setListConditionLocal(CommonDao.getInstance().getMinRank(), tempArray, sortPlace);
		int genreType = CommonDao.getInstance().getRank(1);
		int artistType = CommonDao.getInstance().getRank(2);
		int albumType = CommonDao.getInstance().getRank(261);
		// Reset the lists ranked below the changed one to the top
		switch (lv.getId()) {
			case R.id.lvConGenre:
				lvConGenre.setSelection(posConGenre);
				if (genreType < artistType) {
					lvConArtist.setSelection(0);
				}
				if (genreType < albumType) {
					lvConAlbum.setSelection(0);
				}
				break;
			case R.id.lvConArtist:
				lvConArtist.setSelection(posConArtist);
				if (artistType < genreType) {
					lvConGenre.setSelection(0);
				}
				if (artistType < albumType) {
					lvConAlbum.setSelection(0);
				}
				break;
			case R.id.lvConAlbum:
				lvConAlbum.setSelection(posConAlbum);
				if (albumType < artistType) {
					lvConArtist.setSelection(0);
				}
				if (albumType < genreType) {
					lvConGenre.setSelection(0);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Linear search through the adapter. Returns null when no item has the id.
	 */
	private ListCondition getListConditionFromId(int id, ListConditionBrowseAdapter adpt) {
		int count = adpt.getCount();
		ListCondition con;
		for (int i = 0; i < count; i++) {
			con = adpt.getItem(i);
			if (con.getId() == id) {
				return con;
			}
		}
		return null;
	}

	private void setConditionStyle() {
		// Choice mode 1 is ListView.CHOICE_MODE_SINGLE.
		lvConArtist.setChoiceMode(1);
		lvConGenre.setChoiceMode(1);
		lvConAlbum.setChoiceMode(1);
	}

	private void initCondition() {
		lstAreaAudioArray.clear();
		lstConArtistArray.clear();
		lstConGenreArray.clear();
		lstConAlbumArray.clear();
		CommonDao.getInstance().clearFilterCondition();
		// Clears the stored ids for all three category types (2 artist, 1 genre, 261 album) along
		// with the DAO filters and selections.
		mCommonDispInfo.clearBeforeIds(2);
		mCommonDispInfo.clearBeforeIds(1);
		mCommonDispInfo.clearBeforeIds(261);
		CommonDao.getInstance().clearSelectGenre();
		CommonDao.getInstance().clearSelectArtist();
		CommonDao.getInstance().clearSelectAlbum();
	}

	private void setListConditionLocal(int rank, boolean background) {
		// Any unfinished background load is cancelled before a new one starts, so only the latest
		// rank's results are applied.
		if (background) {
			if (mListConditionLocalTask != null && mListConditionLocalTask.getStatus() != AsyncTask.Status.FINISHED) {
				mListConditionLocalTask.cancel(true);
				mListConditionLocalTask = null;
			}
			mListConditionLocalTask = new ListConditionLocalTask(rank);
			mListConditionLocalTask.execute(new Void[]{null});
		} else {
			// Synchronous path: the UI-bound lists are filled in place and the adapters are
			// notified straight away.
			setData(rank, lstConGenreArray, lstConArtistArray, lstConAlbumArray, lstAreaAudioArray);
			notifyChangeData();
		}
	}

	private void setData(int rank, ArrayList<ListCondition> genreArray, ArrayList<ListCondition> artistArray,
			ArrayList<ListCondition> albumArray, ArrayList<ListAreaAudio> audioArray) {
		// Boost data is built on first use before any selection runs.
		if (!CommonBoost.getInstance().isExistBoostData()) {
			CommonControl.updateBoostData(mContext);
		}
		// Tracks are selected before categories, and the arrays are filled only after both
		// selections finish. Genres receive the normal entries first, then the entries without an
		// initial.
		CommonBoost.getInstance().selectTrack(mContext, rank, 1, 0, mCommonDispInfo);
		CommonBoost.getInstance().selectCategory(mContext, rank, 1, mCommonDispInfo);
		CommonBoost.getInstance().getGenreForUI(genreArray);
		CommonBoost.getInstance().getNoInitialAreaGenreForUI(genreArray);
		CommonBoost.getInstance().getArtistForUI(artistArray);
		CommonBoost.getInstance().getAlbumForUI(albumArray);
		CommonBoost.getInstance().getAreaAudioForUI(audioArray);
	}
}
