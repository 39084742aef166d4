package com.draratro.ANAP.framework.functions;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.widget.SearchView;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.ANAP.functions.search.MusicSearchFragment;
import com.draratro.ANAP.functions.search.StationSearchFragment;
import com.draratro.HAP.HDDAudioRemote.DBSearchHistory;
import com.draratro.HAP.HDDAudioRemote.R;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.entity.Common;

@SuppressLint({"ClickableViewAccessibility", "HandlerLeak"})
public class CommonFragmentActivity extends SherlockFragmentActivity implements FileTypeListener {

	// Search History Definition
	private static int HISTORY_MAX = 10;

	private CommonFragmentActivity mContext;

	private View mOptionMenuView;
	private SearchView mSearchView;
	private PopupWindow mPopupWindow;
	private PopupWindow mPopupHistoryWindow;
	private ImageView mHomeButton;
	private ListView mHistoryListView;
	private Handler mHandler = new Handler();

	private MusicSearchFragment mMusicSearchFragment = null;
	private StationSearchFragment mStationSearchFragment = null;
	private String mSearchStr = "";

	private View mPopupView;
	private View mPopupHistoryView;
	private View mSortView;
	private View mReconstructionView;
	private View mRemoveAllPlaylistsView;
	private View mTracksDisplaySettingView;
	private View mMenuItemToneControlView;
	private View mFileTypeView;
	private int mOptionMenuId = R.layout.launcher_option_menu;
	private int mOptionMenuRadioId = R.layout.launcher_radio_option_menu;
	private ArrayList<Integer> mBufferTimeArray = new ArrayList<Integer>();

	// For Search History
	private SuggestionsAdapter mSuggestionsAdapter;
	private ArrayList<SearchHistoryInfo> mSearchHistoryInfoList = new ArrayList<CommonFragmentActivity.SearchHistoryInfo>();

	private class SearchHistoryInfo {
		private int id;
		private String word;
		private String date;
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getWord() {
			return word;
		}
		public void setWord(String history) {
			word = history;
		}
		public String getDate() {
			return date;
		}
		public void setDate(String date) {
			this.date = date;
		}
	}

	private void showSearchHistory() {
		if(isSearchViewVisible())
		{
			LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			mPopupHistoryView = inflater.inflate(R.layout.launcher_search_history, null);
			mHistoryListView = (ListView)mPopupHistoryView.findViewById(R.id.list);
			mHistoryListView.setFastScrollEnabled(false);

			// The "delete all" footer reuses the history row layout with its delete icon hidden.
			// Tapping it removes every history row from the provider.
			View footerView = inflater.inflate(R.layout.item_search_history, null);
			footerView.findViewById(R.id.ivDelete).setVisibility(View.GONE);
			TextView txtAllDeleteView = (TextView)footerView.findViewById(R.id.txtName);
			txtAllDeleteView.setText(R.string.MBAPID_SEARCHHISTORY_MENU1);
			txtAllDeleteView.setGravity(Gravity.CENTER);
			footerView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Uri uri = DBSearchHistory.HistoryColumns.CONTENT_URI;
					getContentResolver().delete(uri, null, null);
					closeSearchHistory();
					ToastUtil.showToast(mContext, R.string.MBAPID_ALLSRCHHSTRYREMOVED_MSG, Toast.LENGTH_SHORT);
				}
			});
			mHistoryListView.addFooterView(footerView);

			// History is read from the content provider off the UI thread; the adapter binding and
			// popup work are posted back through mHandler, since views may only be touched on the
			// UI thread.
			Runnable showThread = new Runnable() {
				public void run() {
					try {
						mSearchHistoryInfoList.clear();
						int count = readSearchHistory();
						// The adapter is built only when rows exist; the posted check on the list
						// size keeps the popup from opening with a stale or null adapter.
						if(count != 0) {
							mSuggestionsAdapter = new SuggestionsAdapter(mContext, R.layout.item_search_history, mSearchHistoryInfoList);
						}
					} catch (Exception e) {

					}
					mHandler.post(new Runnable() {
						public void run() {
							if(mSearchHistoryInfoList.size() > 0) {
								mHistoryListView.setAdapter(mSuggestionsAdapter);
								// The popup is reused while it stays open. Its dismiss listener
								// sets it back to null, so the next call builds a fresh one around
								// the newly inflated view.
								if(mPopupHistoryWindow == null) {
									mPopupHistoryWindow = new PopupWindow(mPopupHistoryView);
									// It is not focusable, so the search box keeps focus and the
									// soft keyboard stays usable while suggestions are shown.
									mPopupHistoryWindow.setFocusable(false);
									mPopupHistoryWindow.setAnimationStyle(R.style.WindowAnimationUpDown);
									mPopupHistoryWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
									mPopupHistoryWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
									mPopupHistoryWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
									mPopupHistoryWindow.setOutsideTouchable(true);
									mPopupHistoryWindow.setTouchInterceptor(new OnTouchListener() {
										public boolean onTouch(View v, MotionEvent event) {
											switch (event.getAction()) {
											case MotionEvent.ACTION_OUTSIDE:
												closeSearchHistory();
												// Unlike the option menu, an outside touch is not
												// consumed here, so it still reaches the views
												// underneath after the history closes.
												return false;
											}
											return false;
										}
									});
									mPopupHistoryWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
										public void onDismiss() {
											mPopupHistoryWindow = null;
										}
									});

									// A background drawable is set so the outside-touch and
									// dismiss handling of the PopupWindow takes effect.
									ColorDrawable color = new ColorDrawable();
									mPopupHistoryWindow.setBackgroundDrawable(color);
								}
								mPopupHistoryWindow.showAsDropDown(mSearchView, 0, 0);
							}
						}
					});
				}
			};
			Thread imeShowThread = new Thread(showThread);
			imeShowThread.start();
		}
	}

	public void saveSearchWord() {
	}

	private void writeSearchWord(String title) throws Exception {
		ContentValues values = new ContentValues();
		Cursor c = getContentResolver().query(DBSearchHistory.HistoryColumns.CONTENT_URI,
				null, "word=?", new String[]{title}, null);

		// Only an exact single match for the word is updated in place; zero matches or duplicates
		// fall through to an insert, so existing duplicate rows are kept and one more is added.
		if(c != null && c.getCount() == 1 && c.moveToFirst()) { // only one check
			int id = c.getInt(c.getColumnIndex("_id"));
			values.put("date", getCurrentDate());
			// The match keeps its row and only gets a new date, which moves it to the top of the
			// "date DESC" ordering used when reading history.
			getContentResolver().update(DBSearchHistory.HistoryColumns.CONTENT_URI, values,
					"_id=" + id, null);
		} else {
			values.put("word", title);
			values.put("date", getCurrentDate());
			getContentResolver().insert(DBSearchHistory.HistoryColumns.CONTENT_URI, values);
		}
		// Only the update branch ensures c is non-null; if the query returns null, the insert
		// still runs and then this close throws, which callers see through the declared Exception.
		c.close();
	}

	private String getCurrentDate() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		return format.format(date);
	}

	// Loads at most HISTORY_MAX entries, newest first, into mSearchHistoryInfoList and deletes
	// every older row from the provider. Returns the total row count before trimming, so 13 rows
	// give 13 while the list holds 10 and 3 rows are deleted.
	private int readSearchHistory() throws Exception {
		// The list is cleared here as well as by the caller, so repeated calls never stack
		// entries.
		mSearchHistoryInfoList.clear();
		ArrayList<Integer> delIds = new ArrayList<Integer>();
		Cursor c = getContentResolver().query(DBSearchHistory.HistoryColumns.CONTENT_URI,
				null, null, null, "date DESC");

		// A null cursor is reported as an exception, which showSearchHistory swallows; the list
		// stays empty and no popup is shown.
		if(c == null) {
			throw new Exception();
		}

		int count = c.getCount();

		if(count != 0) {
			while(c.moveToNext()) {
				int id = c.getInt(c.getColumnIndex("_id"));
				// Rows arrive sorted by date DESC, so the first HISTORY_MAX rows are kept and
				// every later one is marked for deletion.
				if(mSearchHistoryInfoList.size() < HISTORY_MAX ) {
					String str = c.getString(c.getColumnIndex("word"));
					String date = c.getString(c.getColumnIndex("date"));

					SearchHistoryInfo info = new SearchHistoryInfo();
					info.setId(id);
					info.setWord(str);
					info.setDate(date);
					mSearchHistoryInfoList.add(info);
				} else {
					delIds.add(id);
				}
			}
			// Remove entries beyond the history limit
			if(delIds.size() > 0) {
				// Rows are deleted one id per call, after the cursor walk ends, so the cursor is
				// never read while its rows are being removed.
				for(int i = 0; i < delIds.size(); i++) {
					String selection = "_id=" + String.valueOf(delIds.get(i));
					getContentResolver().delete(DBSearchHistory.HistoryColumns.CONTENT_URI, selection, null);
				}
			}
		}
		c.close();

		return count;
	}

	public void closeSearchView(int closeFrom) {
		hideSearchBox();
		if(mSearchView != null) {
			mSearchView.setQuery("", true);
		}
		// A closeFrom of 2 keeps the existing search fragments, so a later showSearchFragment
		// reloads them instead of creating new ones. Any other value drops them.
		if(closeFrom != 2) {
			mMusicSearchFragment = null;
			mStationSearchFragment = null;
		}
	}

	public boolean isSearchViewVisible(){
		boolean ret = false;
		if(mSearchView != null) {
			ret = (mSearchView.getVisibility() == View.VISIBLE)?true:false;
		}
		return ret;
	}

	public void showSearchFragment(String searchStr, int from) {
		// to be overriding
	}

	// Creates the search fragment on first use. If it already exists, it is refreshed only when
	// from is 1, or when from is 2 and the query text has changed. It is also skipped until the
	// fragment reports boot finished, and mSearchStr then keeps the old text so a later call
	// retries.
	protected void showSearchFragment(String searchStr, int from, int layout, int searchTarget, int task_phase_resume) {
		// searchTarget: 0 = music, 1 = station
		if(searchTarget == 0) {
			FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
			if(mMusicSearchFragment == null) {
				mMusicSearchFragment = new MusicSearchFragment(searchStr, task_phase_resume, true);
				fr.replace(layout, mMusicSearchFragment);
				fr.addToBackStack(null);
				// commitAllowingStateLoss lets the transaction go through even after the activity
				// state has been saved, at the cost of losing it if the state is restored.
				fr.commitAllowingStateLoss();
				mSearchStr = searchStr;
			} else if(from == 1 || (from == 2 && !mSearchStr.equals(searchStr))) {
				if(mMusicSearchFragment.isBootFinished()) {
					mMusicSearchFragment.load(searchStr);
					mSearchStr = searchStr;
				}
			}
		} else if(1 == searchTarget) {
			FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
			if(mStationSearchFragment == null) {
				mStationSearchFragment = new StationSearchFragment(searchStr, task_phase_resume);
				fr.replace(layout, mStationSearchFragment);
				fr.addToBackStack(null);
				fr.commitAllowingStateLoss();
				mSearchStr = searchStr;
			} else if(from == 1 || (from == 2 && !mSearchStr.equals(searchStr))) {
				if(mStationSearchFragment.isBootFinished()) {
					mStationSearchFragment.resume(searchStr);
					mSearchStr = searchStr;
				}
			}
		}
		if(mHomeButton != null && Common.isTablet(mContext)) {
			mHomeButton.setVisibility(View.GONE);
		}
	}

	public void updateSearchFragment() {
		if(mMusicSearchFragment != null) {
			mMusicSearchFragment.notifyChanged();
		} else if (mStationSearchFragment != null) {
			mStationSearchFragment.notifyChanged();
		}
	}

	// Each call rebuilds the menu from scratch: any open menu and its worker thread are stopped
	// first, then the layout is chosen by playback source.
	public void onClickMenuOption(View view) {
		mOptionMenuView = view;
		closeOptionMenu(true);

		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		if (isRadio() || isSpotifyPlaying()) {
			mPopupView = inflater.inflate(mOptionMenuRadioId, null);
		} else {
			mPopupView = inflater.inflate(mOptionMenuId, null);
		}
		mSortView = mPopupView.findViewById(R.id.menu_item_sort);
		mReconstructionView = mPopupView.findViewById(R.id.menu_item_reconstruction);
		mRemoveAllPlaylistsView = mPopupView.findViewById(R.id.menu_item_remove_all_playlists);
		mTracksDisplaySettingView = mPopupView.findViewById(R.id.menu_item_tracks_display_setting);
		mFileTypeView = mPopupView.findViewById(R.id.menu_item_file_type);
		View topView = mPopupView.findViewById(R.id.top_margin);
		if(topView != null) {
			topView.setOnClickListener(new OnClickListener() {
				public void onClick(View v){
					closeOptionMenu(true);
				}
			});
		}
		// Optional items start hidden; subclasses show the ones they support through the
		// setVisible methods after the popup is built.
		setVisibleSort(View.GONE);
		setVisibleReconstruction(View.GONE);
		setVisibleRemoveAllPlaylists(View.GONE);
		setVisibleTracksDisplaySetting(View.GONE);
		setVisibleFileType(View.GONE);
		setMenuBufferTime(mPopupView);
		setMenuAdvertisment(mPopupView);
		setMenuChooseStream(mPopupView);
		setMenuAddPresetSpotify(mPopupView);
		// In demo mode the sound-setting values are set to empty strings and no worker thread is
		// started.
		if(CommonPreference.getInstance().isDemoMode(mContext)){
			setMenuValueDseeHx("");
			setMenuValueDsee("");
			setMenuValueGaplessPlayback("");
			setMenuValueVolumeNormalization("");
			setMenuValueToneControlBypass("");
			setMenuValueDsdRemastering("");
			setMenuValueOversampling("");
		}
		else
		{
			mMenuItemToneControlView = mPopupView.findViewById(R.id.menu_item_tone_control);
			TextView txtTone = (TextView)mPopupView.findViewById(R.id.txt_menu_item_tone_control);
			txtTone.setTextColor(getResources().getColor(R.color.white_10));
			mMenuItemToneControlView.setClickable(false);

			setAddPlayQueueToPlaylistView();

			// Model type 2 hides tone control, tone-control bypass and DSEE HX; every other model
			// hides DSD remastering and oversampling instead.
			if(CommonPreference.getInstance().getANAPSystemModelType(mContext) == 2) {
				mMenuItemToneControlView.setVisibility(View.GONE);
				mPopupView.findViewById(R.id.menu_item_tone_control_bypass).setVisibility(View.GONE);
				mPopupView.findViewById(R.id.menu_item_dsee_hx).setVisibility(View.GONE);
			} else {
				mPopupView.findViewById(R.id.menu_item_dsd_remastering).setVisibility(View.GONE);
				mPopupView.findViewById(R.id.menu_item_oversampling).setVisibility(View.GONE);
			}
			startThread();
		}
		mPopupWindow = new PopupWindow(mPopupView);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.WindowAnimationUpDown);
		mPopupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setTouchInterceptor(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_OUTSIDE:
					closeOptionMenu(true);
					// The outside touch is consumed after closing, unlike the history popup.
					return true;
				}
				return false;
			}
		});
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				mPopupWindow = null;
			}
		});
		ColorDrawable color = new ColorDrawable();
		mPopupWindow.setBackgroundDrawable(color);

		int margin = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
		// The negative offset of one action bar height places the menu over the bar instead of
		// below its anchor.
		mPopupWindow.showAsDropDown(mOptionMenuView, 0, -margin);
	}

	public void setAddPlayQueueToPlaylistView() {
		// Runs only for PlaybackActivity and only after a menu view has been inflated. The item is
		// greyed out and disabled while the play queue is being updated.
		if( this instanceof PlaybackActivity && mPopupView != null) {
			mHandler.post(new Runnable() {
				public void run() {

					View menuView = mPopupView.findViewById(R.id.menu_item_add_playqueue_to_playlist);
					TextView txtAddPlayQueue = (TextView)mPopupView.findViewById(R.id.txt_menu_item_add_playqueue_to_playlist);

					if(txtAddPlayQueue != null) {
						if(((PlaybackActivity)CommonFragmentActivity.this).isUpdatingPlayQueueData()) {
							txtAddPlayQueue.setTextColor(getResources().getColor(R.color.white_10));
							menuView.setClickable(false);
						} else {
							txtAddPlayQueue.setTextColor(getResources().getColor(R.color.white));
							menuView.setClickable(true);
						}
					}

				}
			});
		}
	}

	/**
	 * Get the option menu display information
	 *
	 * @return true：show the option menu
	 */
	public boolean isOptionMenuShowing()
	{
		boolean ret = false;

		if(mPopupWindow != null){
			ret = mPopupWindow.isShowing();
		}

		return ret;
	}

	/**
	 * The options menu is closed
	 *
	 * @param doStopThread：Whether to stop the thread start in the option menu
	 */
	protected void closeOptionMenu(boolean doStopThread) {
		if (doStopThread) {
			stopThread();
		}

		if(isOptionMenuShowing()){
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}

	/**
	 * Set the Sort menu of visible or invisible
	 *
	 * @param visibility：View the information of the visible/invisible（View.VISIBLE/GONE）
	 */
	protected void setVisibleSort(int visibility) {
		if(mSortView != null) {
			mSortView.setVisibility(visibility);
		}
	}

	/**
	 * Set the playlist of rearrangement menu is visible or invisible
	 *
	 * @param visibility：View the information of the visible/invisible（View.VISIBLE/GONE）
	 */
	protected void setVisibleReconstruction(int visibility) {
		if(mReconstructionView != null) {
			mReconstructionView.setVisibility(visibility);
		}
	}

	/**
	 * Set the all playlists of remove menu is visible or invisible
	 *
	 * @param visibility:View the information of the visible/invisible（View.VISIBLE/GONE）
	 */
	public void setVisibleRemoveAllPlaylists(int visibility) {
		if(mRemoveAllPlaylistsView != null) {
			mRemoveAllPlaylistsView.setVisibility(visibility);
		}
	}

	/**
	 * Set the tracks display setting of settingMenu is visible or invisible
	 *
	 * @param visibility:View the information of the visible/invisible（View.VISIBLE/GONE）
	 */
	public void setVisibleTracksDisplaySetting(int visibility) {
		if(mTracksDisplaySettingView != null) {
			// Hiding always applies, but showing is ignored when Common.isUnsupportedFeature() is
			// true.
			if(visibility != View.VISIBLE ||
					(visibility == View.VISIBLE && !Common.isUnsupportedFeature())) {
				mTracksDisplaySettingView.setVisibility(visibility);
			}
		}
	}

	/**
	 * Set the songtype of Menu is visible or invisible
	 *
	 * @param visibility:View the information of the visible/invisible（View.VISIBLE/GONE）
	 */
	protected void setVisibleFileType(int visibility) {
		if(mFileTypeView != null) {
			mFileTypeView.setVisibility(visibility);
		}
	}

	// findViewById runs on a worker thread, but every visibility change is posted to the UI
	// thread. A nonzero first element from getBufferTime hides only the value text and leaves the
	// item visible.
	private void setMenuBufferTime(final View view) {

		Thread thread = new Thread( new Runnable() {
			public void run() {
				final View menu = view.findViewById(R.id.menu_item_buffer_time);
				if(menu != null) {

					int ret = 1;
					if( !isRadikoPlaying()) {
						mHandler.post(new Runnable() {
							public void run() {
								menu.setVisibility(View.GONE);
							}
						});
					} else {
						int[] result = CommonControl.getBufferTime(mContext, mBufferTimeArray);
						ret = result[0];
						if( ret != 0 ) {
							mHandler.post(new Runnable() {
								public void run() {
									menu.findViewById(R.id.menu_buffer_time_value).setVisibility(View.GONE);
								}
							});

						} else {
							mHandler.post(new Runnable() {
								public void run() {
									menu.findViewById(R.id.menu_buffer_time_value).setVisibility(View.VISIBLE);
								}
							});
							// This is called from the worker thread rather than posted, so
							// setMenuValueBufferTime has to handle its own thread switch.
							setMenuValueBufferTime(result[1]);

						}
					}
				}
			}
		});
		thread.start();
	}

	private void setMenuAdvertisment(final View view) {

		Thread thread = new Thread( new Runnable() {
			public void run() {
				final View menu = view.findViewById(R.id.menu_item_advertisement);
				if(menu != null) {

					if( !isRadikoPlaying()) {
						mHandler.post(new Runnable() {
							public void run() {
								menu.setVisibility(View.GONE);
							}
						});
					}
				}
			}
		});
		thread.start();
	}

	private void setMenuChooseStream(final View view) {
			final View menu = view.findViewById(R.id.menu_item_choose_stream);
			if(menu != null) {
				if(!isTuneInPlaying()) {
					menu.setVisibility(View.GONE);
				}
			}
	}

	private void setMenuAddPresetSpotify(final View view) {
		final View menu = view.findViewById(R.id.menu_item_add_preset_spotify);
		if(menu != null) {
			if(!isSpotifyPlaying()) {
				menu.setVisibility(View.GONE);
			}
		}
	}

	// Any value other than "off" is stored as 1. Demo mode updates only the local preference;
	// otherwise the preference changes only after the device accepts the setting, and a failure
	// shows a toast with the menu value left as it was.
	private void updateDseeHx(final String valueStr){
		// Update soundsettings (0: off, 1: on)
		final int setValue = valueStr.equals("off")?0:1;

		if(CommonPreference.getInstance().isDemoMode(mContext)) {
			CommonPreference.getInstance().setDseeHx(mContext, setValue);
			setMenuValueDseeHx(valueStr);
		} else {
			Thread dseeHxThread = new Thread(new Runnable() {
				public void run() {

					boolean result = CommonControl.setSoundSettings(mContext, "dseeHX", valueStr);
					if(result) {
						CommonPreference.getInstance().setDseeHx(mContext, setValue);
						mHandler.post(new Runnable() {
							public void run() {
								setMenuValueDseeHx(valueStr);
							}
						});
					} else {
						mHandler.post(new Runnable() {
							public void run() {
								ToastUtil.showToast(mContext,  R.string.MBAPID_DSEEHX_TEMPERR_MSG,  Toast.LENGTH_LONG);
							}
						});
					}
				}
			});
			dseeHxThread.start();
		}
	}
}
