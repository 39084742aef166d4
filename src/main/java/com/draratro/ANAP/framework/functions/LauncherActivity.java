/*
 * Hosts the launcher screen: a list of functions, a content frame for the chosen function's
 * fragment, a search frame and a mini player that mirrors the shared playback state. At startup a
 * FunctionFactory builds the FunctionList, and each item gets a FragmentFunctionListener whose
 * fragment is registered in mFragmentMap under the item's id. Selecting an item runs that
 * listener, which either starts another activity or calls selectFragment and showFragment to swap
 * the fragment in. Once connected, LauncherTask refreshes the local database and service data on a
 * background thread and then returns to the home view. Playback changes arrive through the
 * CommonSoundInfo listener and are posted to mHandler so that views are only touched on the main
 * thread.
 */
package com.draratro.ANAP.framework.functions;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.actionbarsherlock.widget.SearchView;
import com.draratro.ANAP.framework.ui.ConnectingProgressFragment;
import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.framework.util.HeapUtil;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.albums.AlbumsFragment;
import com.draratro.ANAP.functions.appsettings.AppSettingsFragment;
import com.draratro.ANAP.functions.appsettings.SettingConnectionFragment;
import com.draratro.ANAP.functions.artists.ArtistsFragment;
import com.draratro.ANAP.functions.common.DemoModeContent;
import com.draratro.ANAP.functions.common.SimpleAdapter;
import com.draratro.ANAP.functions.favorites.FavoritesFragment;
import com.draratro.ANAP.functions.folders.FoldersFragment;
import com.draratro.ANAP.functions.fullbrowse.FullBrowserActivity;
import com.draratro.ANAP.functions.genres.GenresFragment;
import com.draratro.ANAP.functions.input.InputFragment;
import com.draratro.ANAP.functions.internetradio.InternetRadioFragment;
import com.draratro.ANAP.functions.internetradio.InternetRadioServiceFragment;
import com.draratro.ANAP.functions.internetradio.TermsOfUseFragment;
import com.draratro.ANAP.functions.internetradio.radiko.RadikoFragment;
import com.draratro.ANAP.functions.internetradio.spotify.SpotifyFragment;
import com.draratro.ANAP.functions.internetradio.tunein.TuneInFragment;
import com.draratro.ANAP.functions.internetradio.vtuner.VTunerFragment;
import com.draratro.ANAP.functions.musictransfer.MusicTransferActivity;
import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.ANAP.functions.playlists.AddToPlaylistsFragment;
import com.draratro.ANAP.functions.playlists.AddTracksFragment;
import com.draratro.ANAP.functions.playlists.EditPlaylistsFragment;
import com.draratro.ANAP.functions.playlists.PlaylistsFragment;
import com.draratro.ANAP.functions.search.MusicSearchFragment;
import com.draratro.ANAP.functions.search.StationSearchFragment;
import com.draratro.ANAP.functions.sensme.SensMeFragment;
import com.draratro.ANAP.functions.sensme.UnregisteredSensMeFragment;
import com.draratro.ANAP.functions.tracks.TracksFragment;
import com.draratro.HAP.HDDAudioRemote.HDDAudioRemote;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.dao.DemoDao;
import jp.co.draratro.lfx.anap.entity.AdInfo;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonBoost;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.ListRadioInfo;
import jp.co.draratro.lfx.anap.entity.PlayingAudioInfo;
import jp.co.draratro.lfx.anap.view.MarqueeView;

/**
 * ランチャーアクティビティ
 *
 */
public class LauncherActivity extends CommonFragmentActivity implements FunctionListFragment.FunctionListChangedListener {

	private static final String LOG_TAG = LauncherActivity.class.getSimpleName();

	/**
	 * Static so the static nested FragmentFunctionListener can reach the activity context; it is
	 * set in onCreate before initialize() runs, because initialize() and initMiniPlayer() already
	 * pass it to preferences and marquees.
	 */
	private static Context mContext = null;
	/** フルブラウズからResume()された */
	private static boolean mIsFullBrowseResume = false;
	private static final String FRAGMENT = "FRAGMENT";
	private static final String HOME = "HOME";
	/**
	 * Static flag set through setDbUpdate(); the next onResume reads it once, calls showHome() and
	 * clears it.
	 */
	private static boolean mDbUpdate = false;

	private FunctionFactory mFunctionFactory;
	private FunctionList mFunctionList;
	private FunctionFragment mCurrentFragment;
	private FrameLayout mLauncherFrame;
	private FunctionListFragment mFunctionListFragment;

	/**
	 * Maps each function id to the fragment created for it in createFunctionListener, so a
	 * function reuses the same fragment instance when it is picked again. The heap release and
	 * onDestroy walk the whole map.
	 */
	private HashMap<String, FunctionFragment> mFragmentMap = new HashMap<String, FunctionFragment>();

	/** startActivityの二重起動防止用 */
	private Boolean mIsActivityStarted = false;

	/**
	 * Percent of used heap at or above which releaseFunctionViewIfInsufficientHeap tears down the
	 * views of the fragments that are not about to be shown.
	 */
	private static final float FORCE_RELEASE_FUNCTIONS_VIEW_HEAP_THRESHOLD_NOMAL = 90.0f;
	private LinearLayout mBackground;
	private View mSearchFrame;
	private Handler mHandler = new Handler();
	/**
	 * Logged and set to null in onFunctionListChanged; nothing else in this class reads it.
	 */
	private String mInitialFunction = null;

	private MarqueeView mMiniTrackTitle;
	private MarqueeView mMiniArtistName;
	private MarqueeView mMiniRadioTitle;
	private ImageView mMiniJacket;
	private ImageView mRadioJacket;
	private ViewFlipper mFlipper1;
	private ViewFlipper mFlipper2;
	private ViewFlipper mFlipper3;
	private ImageView mPrevButton;
	private ImageView mPlayButton;
	private ImageView mNextButton;

	/**
	 * Set from the result of the activity started by startActivity (request code 0); on the next
	 * onResume it triggers onClickHome() once and is then cleared.
	 */
	private boolean mIsHomeButtonResume = false;
	private boolean mIsCloseSearch = false;
	/**
	 * Shared between the UI thread, which clears it when a finger is lifted, and the repeat
	 * threads started by a long press, which loop while it is true; volatile so each loop sees the
	 * change.
	 */
	private volatile boolean mIsPlayLongClick = false;

	/**
	 * 仮Fragment
	 *
	 */
	private class TempFragment extends FunctionFragment {

		/**
		 * Stands in for the functions whose selection starts an activity or opens a view intent;
		 * the zero layout id is never inflated by those paths because onFunctionSelected handles
		 * them before selectFragment.
		 */
		@Override
		protected int getLayoutId() {
			return 0;
		}

	}

	/**
	 * Maps a function item's id to a new listener that owns a fresh fragment for that function. An
	 * empty id or an id not listed here leaves the result null, so the item gets no listener and
	 * no fragment is registered for it.
	 */
	protected FunctionListener createFunctionListenerImple(FunctionItem item) {
		FragmentFunctionListener fragmentFunctionListener = null;
		String id = item.getId();
		if (!TextUtils.isEmpty(id)) {
			if (id.equals("service:sony.com:ANAP:genres")) {
				fragmentFunctionListener = new FragmentFunctionListener(this, new GenresFragment(), item.getTitle());
			} else if (id.equals("service:sony.com:ANAP:artists")) {
				fragmentFunctionListener = new FragmentFunctionListener(this, new ArtistsFragment(), item.getTitle());
			} else if (id.equals("service:sony.com:ANAP:albums")) {
				fragmentFunctionListener = new FragmentFunctionListener(this, new AlbumsFragment(), item.getTitle());
			} else if (id.equals("service:sony.com:ANAP:tracks")) {
				fragmentFunctionListener = new FragmentFunctionListener(this, new TracksFragment(), item.getTitle());
			} else if (id.equals("service:sony.com:ANAP:folders")) {
				fragmentFunctionListener = new FragmentFunctionListener(this, new FoldersFragment(), item.getTitle());
			} else if (id.equals("service:sony.com:ANAP:sensme")) {
				fragmentFunctionListener = new FragmentFunctionListener(this, new SensMeFragment(), item.getTitle());
			} else if (id.equals("service:sony.com:ANAP:playlists")) {
				fragmentFunctionListener = new FragmentFunctionListener(this, new PlaylistsFragment(), item.getTitle());
			} else if (id.equals("service:sony.com:ANAP:internetradio")) {
				fragmentFunctionListener = new FragmentFunctionListener(this, new InternetRadioFragment(), item.getTitle());
			} else if (id.equals("service:sony.com:ANAP:favorites")) {
				fragmentFunctionListener = new FragmentFunctionListener(this, new FavoritesFragment(), item.getTitle());
			} else if (id.equals("service:sony.com:ANAP:fullbrowse") || id.equals("service:sony.com:ANAP:musictransfer") || id.equals("service:sony.com:ANAP:help")) {
				// These three ids share TempFragment only so the listener has a fragment and an
				// id; FragmentFunctionListener starts an activity or intent for them instead of
				// showing it.
				fragmentFunctionListener = new FragmentFunctionListener(this, new TempFragment(), item.getTitle());
			} else if (id.equals("service:sony.com:ANAP:input")) {
				fragmentFunctionListener = new FragmentFunctionListener(this, new InputFragment(), item.getTitle());
			} else if (id.equals("service:sony.com:ANAP:appsettings")) {
				fragmentFunctionListener = new FragmentFunctionListener(this, new AppSettingsFragment(), item.getTitle());
			}
		}
		return fragmentFunctionListener;
	}

	/**
	 * Hides the search frame, pops the top back-stack entry and shows the connection settings
	 * fragment without animation; also used as the accept action of the offline-mode dialog.
	 */
	@Override
	public void showSettingConnection() {
		setSearchVisibility(false);
		getSupportFragmentManager().popBackStack();
		SettingConnectionFragment newFragment = new SettingConnectionFragment(false);
		showFragment(newFragment, false);
	}

	/**
	 * One click handler shared by the jacket, radio logo and three control buttons; it branches on
	 * the view id.
	 */
	private View.OnClickListener mPlayButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// ミニプレイヤー内のタップ箇所分岐
			final int id = v.getId();
			switch (id) {
				// The jacket case falls through to the radio logo case on purpose, so both open
				// the same playback screen and differ only in the key_from_radio extra.
				case R.id.miniJacket:
					// ミニプレイヤー
				case R.id.radioLogo:
					// ラジオロゴのミニプレイヤー

					// オフラインモード
					if (CommonPreference.getInstance().isOfflineMode(mContext)) {
						// In offline mode the player screen is not opened; the dialog's accept
						// action leads to the connection settings instead.
						OfflineModeDialog dialog = new OfflineModeDialog(mContext, new ConfirmationDialog.OnConfirmationDialogListener() {
							@Override
							public void onDismiss() {
								// nop
							}

							@Override
							public void onCancel() {
								// nop
							}

							@Override
							public void onAccept() {
								showSettingConnection();
							}
						});
						dialog.show();
					} else {
						// Goes through this class's startActivity override, so a second tap before
						// onResume is ignored and the request code 0 lets onActivityResult read
						// key_push_home_button and key_close_search from the player's result.
						Intent intent = new Intent(mContext, PlaybackActivity.class);
						intent.putExtra("key_position", -1);
						intent.putExtra("key_all_play", false);
						intent.putExtra("key_base_type", 0);
						if (id == R.id.radioLogo) {
							// ラジオロゴのミニプレイヤー
							intent.putExtra("key_from_radio", true);
						}
						// Only in demo mode does the intent carry the track id, read from the
						// stored demo playing track.
						if (CommonPreference.getInstance().isDemoMode(mContext)) {
							int trackId = CommonPreference.getInstance().getDemoPlayingTrackId(mContext);
							intent.putExtra("key_audio_id", trackId);
						}
						intent.putExtra("key_playback_type", 0);
						startActivity(intent);
						Common.overridePendingTransition(LauncherActivity.this, 1);
					}
					break;

				case R.id.controlPlay:
					// 再生/一時停止ボタン
					onClickPlay(v);
					break;

				case R.id.controlPrev:
					// 前のトラックへボタン
					if (!CommonPreference.getInstance().isDemoMode(mContext)) {
						// The device call runs on a new thread because it blocks; when it returns
						// the value 41046, the inactive-service dialog is shown.
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (CommonControl.setPlayPreviousContent(mContext) == 41046) {
									showSpotifyInactiveDialog();
								}
							}
						}).start();
					}
					break;

				case R.id.controlNext:
					// 次のトラックへボタン
					if (!CommonPreference.getInstance().isDemoMode(mContext)) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (CommonControl.setPlayNextContent(mContext) == 41046) {
									showSpotifyInactiveDialog();
								}
							}
						}).start();
					}
					break;

				default:
					break;
			}
		}
	};

	/**
	 * In demo mode no device call is made and only the stored demo state is toggled. Otherwise
	 * pausePlayingContent runs on a background thread, and the button is refreshed only when that
	 * call returns true.
	 */
	private void onClickPlay(View v) {
		if (CommonPreference.getInstance().isDemoMode(mContext)) {
			// デモモード時
			updateDemoPlayPauseView();
		} else {
			// 再生/一時停止ボタン
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (CommonControl.pausePlayingContent(mContext)) {
						updatePlayPauseView();
					}
				}
			}).start();
		}
	}

	/**
	 * Toggles the stored demo state: a stored 101 shows the play image and stores 103, and any
	 * other value shows the pause image and stores 101. Both steps are posted so they run on the
	 * main thread.
	 */
	private void updateDemoPlayPauseView() {
		if (CommonPreference.getInstance().getDemoPlayingState(mContext) == 101) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mPlayButton.setImageResource(ImgID.FTR_PLAYER_PLAY);
					CommonPreference.getInstance().setDemoPlayingState(mContext, 103);
				}
			});
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mPlayButton.setImageResource(ImgID.FTR_PLAYER_PAUSE);
					CommonPreference.getInstance().setDemoPlayingState(mContext, 101);
				}
			});
		}
	}

	/**
	 * 再生/一時停止ボタンのビュー更新
	 *
	 * 非同期処理で呼ぶ場合はこのメソッドを呼ぶ
	 */
	private void updatePlayPauseView() {
		// Safe to call from any thread because the work is posted. State 101 shows the pause
		// image, 102 and 103 show the play image, and any other state leaves the image unchanged
		// before the enable state is refreshed.
		mHandler.post(new Runnable() {
			@Override
			public void run() {

				switch (CommonSoundInfo.getInstance().getState()) {
					case 101:
						mPlayButton.setImageResource(ImgID.FTR_PLAYER_PAUSE);
						break;
					case 102:
					case 103:
						mPlayButton.setImageResource(ImgID.FTR_PLAYER_PLAY);
						break;

					default:
						break;
				}

				updateDisAllowView();
			}
		});
	}

	/**
	 * Masking with 0xffff keeps the low 16 bits, where the support FragmentActivity keeps the
	 * caller's request code, so the 0 used by startActivity still matches. A null result intent
	 * leaves both flags as they were.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			switch (requestCode & 0xffff) {
				case 0:
					mIsHomeButtonResume = data.getBooleanExtra("key_push_home_button", false);
					mIsCloseSearch = data.getBooleanExtra("key_close_search", false);
					break;

				default:
					break;
			}
		}
	}

	/**
	 * The theme and window feature are set before super.onCreate because window features must be
	 * requested before content is added; initialize() then picks the layout and builds the
	 * function list.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		DevLog.l(LOG_TAG, "onCreate");
		setTheme(R.style.Theme_Sherlock_Transparent);
		requestWindowFeature(9L);
		super.onCreate(savedInstanceState);
		mContext = this;
		// カスタムビューを使うための設定
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		// Called after the custom view was enabled; the int given to setDisplayOptions replaces
		// the whole set of display flags.
		getSupportActionBar().setDisplayOptions(16);
		initialize();

		// The DAO gets boost mode, a reset rank and this context before the connection starts, so
		// later database work in LauncherTask uses them.
		CommonDao.getInstance().setBoostMode(true);
		// Rank初期化
		CommonDao.getInstance().initRank();
		CommonDao.getInstance().setContext(mContext);

		setANAPConnected();
	}

	/**
	 * 初期化処理
	 */
	private void initialize() {

		// 画面モード判定
		int layoutType = getLayoutMode();
		// Layout mode 0 means none has been stored yet: a device check picks the tablet layout
		// (stored as 1) or the phone layout (stored as 2), and later launches reuse the stored
		// value without checking again.
		if (layoutType == 0) {
			if (!Common.isTablet(this)) {
				// スマフォ
				setContentView(R.layout.launcher_phone);
				layoutType = 2;
			} else {
				// タブレット
				setContentView(R.layout.launcher);
				layoutType = 1;
			}
			CommonPreference.getInstance().setLayoutMode(mContext, layoutType);
		} else if (layoutType == 1) {
			// タブレット
			setContentView(R.layout.launcher);
		} else if (layoutType == 2) {
			// スマートフォン
			setContentView(R.layout.launcher_phone);
		}

		// Found only after setContentView, since both frames come from the layout just inflated.
		mLauncherFrame = (FrameLayout) findViewById(R.id.launcher_frame);
		mSearchFrame = findViewById(R.id.search_frame);

		initMiniPlayer();

		// 新GUIパーツ(新GUI)
		initFunctions();
	}

	/**
	 * ミニプレイヤー関連処理を行う
	 */
	private void initMiniPlayer() {
		// The views must exist before the listeners and marquees are attached, so this runs after
		// setContentView in initialize().
		mPlayButton = (ImageView) findViewById(R.id.controlPlay);
		mPlayButton.setOnClickListener(mPlayButtonListener);
		mPrevButton = (ImageView) findViewById(R.id.controlPrev);
		mPrevButton.setOnClickListener(mPlayButtonListener);
		// Prev and next get all three listeners: a click skips a track, a long press starts
		// repeated speed steps, and the touch listener ends those steps when the finger lifts.
		mPrevButton.setOnLongClickListener(mPlayLongPressListener);
		mPrevButton.setOnTouchListener(mPlayTouchListener);
		mNextButton = (ImageView) findViewById(R.id.controlNext);
		mNextButton.setOnClickListener(mPlayButtonListener);
		mNextButton.setOnLongClickListener(mPlayLongPressListener);
		mNextButton.setOnTouchListener(mPlayTouchListener);

		mMiniJacket = (ImageView) findViewById(R.id.miniJacket);
		mMiniJacket.setOnClickListener(mPlayButtonListener);
		mRadioJacket = (ImageView) findViewById(R.id.radioLogo);
		mRadioJacket.setOnClickListener(mPlayButtonListener);
		mMiniTrackTitle = (MarqueeView) findViewById(R.id.miniTrackTitle);
		mMiniArtistName = (MarqueeView) findViewById(R.id.miniArtistName);
		mMiniRadioTitle = (MarqueeView) findViewById(R.id.radioStationName);
		mBackground = (LinearLayout) findViewById(R.id.background);
		mFlipper1 = (ViewFlipper) findViewById(R.id.flipper1);
		mFlipper2 = (ViewFlipper) findViewById(R.id.flipper2);
		mFlipper3 = (ViewFlipper) findViewById(R.id.flipper3);

		// マルキー
		Common.startMarquee(mContext, mHandler, mMiniTrackTitle, "", mFlipper1);
		// Each marquee starts with empty text; setPlayingInfoListner and initialPlayingInfo fill
		// in the titles later.
		Common.startMarquee(mContext, mHandler, mMiniArtistName, "", mFlipper2);
		Common.startMarquee(mContext, mHandler, mMiniRadioTitle, "", mFlipper3);
	}

	/**
	 * 新GUI用 関数
	 */
	private void initFunctions() {
		// Each call builds a new FunctionList from a new factory; items are given listeners first
		// and sorted by priority after, then wrapped in a new FunctionListFragment that is shown
		// at once.
		mFunctionFactory = new FunctionFactory(this);
		mFunctionList = mFunctionFactory.create();
		for (FunctionItem item : mFunctionList) {
			item.setListener(createFunctionListener(item));
		}
		mFunctionList.sortByPriority();

		mFunctionListFragment = new FunctionListFragment(mFunctionList, this);

		// ファンクション一覧画面を表示
		showFunctionList(false);
	}

	/* 接続完了時にLauncherTaskを実行 */
	protected void onConnected() {

		// After the base class handles the connection, LauncherTask starts on a background thread,
		// the function list is rebuilt, and the mini player is filled from the current playing
		// info.
		super.onConnected();
		launch();
		initFunctions();
		// 再生情報
		initialPlayingInfo();
	}

	public void launch() {
		LauncherTask task = new LauncherTask();
		// AsyncTask.execute runs onPreExecute and onPostExecute on the main thread and
		// doInBackground on a worker.
		task.execute(new Void[]{null});
	}

	/**
	 * ホーム画面にもどる
	 */
	private void showHome() {
		// Used after database work (LauncherTask, notifyChangeUpdateDB, mDbUpdate) to bring the
		// screen back to a base view.
		DevLog.d(LOG_TAG, "=== showHome ===");
		final int layoutMode = getLayoutMode();
		// On the phone layout (mode 2) a music search fragment is closed even if it is not full
		// screen.
		finishSearchFragment(layoutMode == 2);

		// On the tablet layout an open Genres fragment is reloaded in place; otherwise the first
		// item in the sorted function list is selected. Any other mode shows the function list.
		if (layoutMode == 1) {
			if ((mCurrentFragment != null) && (mCurrentFragment instanceof GenresFragment)) {
				((GenresFragment) mCurrentFragment).load();
			} else if (mFunctionList != null) {
				selectFunction(mFunctionList.get(0).getId());
			}
		} else {
			// リスト
			showFunctionList(false);
			setActionBarButton();
		}
	}

	/**
	 * 初期設定処理
	 */
	protected void setInitialSetting() {

		// サーチView
		super.setInitialSetting();

		// ミニプレイヤー
		setMiniPlayerInfo();
	}

	/**
	 * デモモードに設定する
	 */
	public void setDemoMode() {

		// Stops the playback info thread, then fills the mini player from the demo data for the
		// stored track id: jacket, title, artist and background color.
		super.setDemoMode();

		CommonSoundInfo.getInstance().stopThread();
		int id = CommonPreference.getInstance().getDemoPlayingTrackId(mContext);
		DemoDao dao = new DemoDao();
		DemoDao.ListAreaDemo track = dao.selectDemoInfo(mContext, id);
		// ジャケット画像
		int jacket = DemoModeContent.getInstance().getDemoAlbumJacket(id);
		Common.setImageBitmap(mContext, mMiniJacket, jacket);
		// タイトルのテキスト
		mMiniTrackTitle.setText(track.getName());
		mMiniTrackTitle.startSyncMarquee();
		// アーティスト名
		mMiniArtistName.setText(track.getArtistName());
		mMiniArtistName.startSyncMarquee();
		// 背景色
		mBackground.setBackgroundColor(DemoModeContent.getInstance().getColorPicked(id));
		// 再生/一時停止ボタン
		if (CommonPreference.getInstance().getDemoPlayingState(mContext) == 101) {
			// Stored demo state 101 gets the pause image; any other value gets the play image, the
			// same mapping as updateDemoPlayPauseView.
			mPlayButton.setImageResource(ImgID.FTR_PLAYER_PAUSE);
		} else {
			mPlayButton.setImageResource(ImgID.FTR_PLAYER_PLAY);
		}
		// ミニプレイヤーの各ボタンを活性化
		setEnableView(mPlayButton, true);
		// All three buttons are enabled because updateDisAllowView, which limits them, returns at
		// once in demo mode.
		setEnableView(mPrevButton, true);
		setEnableView(mNextButton, true);
	}

	/**
	 * 「前へ」ボタンロングタップ
	 */
	private void execLongClickPrev() {
		// Set before the loop thread starts, so its first check is true; only mPlayTouchListener
		// clears it.
		mIsPlayLongClick = true;

		Runnable runPrev = new Runnable() {
			@Override
			public void run() {
				// ボタンリリースまでループ
				while (mIsPlayLongClick) {
					// The first speed step is sent at once and then every 1000 ms. A press held
					// for about 3.5 s after the long press fires sends roughly four steps before
					// the lift clears the flag.
					execPrev();
					// 1秒スリープ
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// ignored sleep error
					}
				}
			}
		};
		Thread th = new Thread(runPrev);
		th.start();
	}

	/**
	 * Each step starts its own thread, so the one-second loop does not wait for the device call.
	 */
	private void execPrev() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				CommonControl.setPlaySpeed(mContext, -1);
			}
		}).start();
	}

	/**
	 * 「次へ」ボタンロングタップ
	 */
	private void execLongClickNext() {

		// Same as execLongClickPrev but sends speed +1 through execNext.
		mIsPlayLongClick = true;

		Runnable runNext = new Runnable() {
			@Override
			public void run() {
				// ボタンリリースまでループ
				while (mIsPlayLongClick) {
					execNext();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// ignored sleep error
					}
				}
			}
		};
		Thread th = new Thread(runNext);
		th.start();
	}

	/**
	 * 「次へ」ボタンクリック
	 */
	private void execNext() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				CommonControl.setPlaySpeed(mContext, 1);
			}
		}).start();
	}

	/**
	 * Returning true consumes the long press, so the click listener does not also skip a track
	 * when the finger lifts. In demo mode the press is consumed and nothing is sent.
	 */
	private View.OnLongClickListener mPlayLongPressListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {

			// デモモードは除外
			if (!CommonPreference.getInstance().isDemoMode(mContext)) {

				int resourceId = v.getId();
				if (resourceId == R.id.controlPrev) {
					// 前のトラックへ
					execLongClickPrev();
				} else if (resourceId == R.id.controlNext) {
					// 次のトラックへ
					execLongClickNext();
				}
			}

			return true;
		}
	};

	private View.OnTouchListener mPlayTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Both UP and CANCEL end the repeat, so a finger that slides off the button also stops
			// the loop.
			if (event.getAction() == android.view.MotionEvent.ACTION_UP || event.getAction() == android.view.MotionEvent.ACTION_CANCEL) {
				mIsPlayLongClick = false;
			}
			// Returning false lets the view go on to handle its click and long-click listeners.
			return false;
		}
	};

	/**
	 * 再生中の情報を保持する
	 *
	 * リスナーをセットする
	 *
	 */
	private void setPlayingInfoListner() {

		// Replaces any listener set before. The callbacks that touch views post their work to
		// mHandler; the fragment callbacks below call the fragment directly.
		CommonSoundInfo.getInstance().setOnPlayingInfoListener(new CommonSoundInfo.OnPlayingInfoListener() {
			@Override
			public void notifyChangeTrackName(String name) {
				// The new name goes to both the track title and the radio title, so either
				// mini-player layout shows it.
				mHandler.post(new Runnable() {
					@Override
					public void run() {

						mMiniTrackTitle.setText(name);
						mMiniTrackTitle.startSyncMarquee();
						// ラジオ
						mMiniRadioTitle.setText(name);
						mMiniRadioTitle.startSyncMarquee();
					}
				});
			}

			@Override
			public void notifyChangeAlbumName(String name) {
			}

			@Override
			public void notifyChangeFileName(String name) {
			}

			@Override
			public void notifyChangeArtist(String name) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {

						mMiniArtistName.setText(name);
						mMiniArtistName.startSyncMarquee();
					}
				});
			}

			@Override
			public void notifyChangeCover(Drawable cover) {
				// Cover changes are ignored while the state is 102. The target view and optional
				// service background are picked here and applied in the posted runnable.
				PlayingAudioInfo info = CommonSoundInfo.getInstance().getAudioInfo();
				if (info.getState() != 102) {
					final ImageView view;
					Drawable radikobg = null;
					if (isRadio()) {
						view = mRadioJacket;
						if (isRadikoPlaying()) {
							radikobg = getResources().getDrawable(ImgID.BROWSE_RADIKO_BG);
						}
					} else {
						view = mMiniJacket;
					}
					// Copied into a final local so the anonymous runnable can capture it.
					final Drawable radikoBackground = radikobg;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Common.setCoverArt(mContext, view, cover);
							Common.setBackgroundDrawable(view, radikoBackground);
						}
					});
				}
			}

			@Override
			public void notifyChangeCodec(String name) {
			}

			@Override
			public void notifyChangeDesc(String desc) {
			}

			@Override
			public void notifyChangeStreamInfo(String bitrate) {
			}

			@Override
			public void notifyChangePlaybackType(String playbackType) {
				// A playback type change reloads the whole mini player, since the cover and logo
				// choice depend on the playing service.
				setMiniPlayerInfo();
			}

			@Override
			public void notifyChangeFormat(String format) {
			}

			@Override
			public void notifyChangeState(int type) {
				// 再生/停止ボタンのビュー変更
				updatePlayPauseView();
				// State 102 resets the background to the default, and any other state uses the
				// color picked from the current audio info.
				setMiniPlayerVisibility();
				if (type == 102) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Common.setBackgroundColor(mBackground, true);
						}
					});
				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							PlayingAudioInfo info = CommonSoundInfo.getInstance().getAudioInfo();
							mBackground.setBackgroundColor(info.getColorPicked());
						}
					});
				}
			}

			@Override
			public void notifyChangeRepeatType(int type) {
			}

			@Override
			public void notifyChangeShuffleType(int type) {
			}

			@Override
			public void notifyChangeBackGroundColor() {
				// The state is read inside the runnable so the color matches the state when the
				// post runs.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						PlayingAudioInfo info = CommonSoundInfo.getInstance().getAudioInfo();
						if (info.getState() != 102) {
							Common.setBackgroundColor(mBackground);
						} else {
							Common.setBackgroundColor(mBackground, true);
						}
					}
				});
			}

			@Override
			public void notifyChangeErrorType(final String errorType) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Common.showStationPlayingError(mContext, errorType);
					}
				});
			}

			@Override
			public void notifyChangeID(int id) {
				// Redraws the shown list and search results so their now-playing marks follow the new track.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mCurrentFragment != null) {
							mCurrentFragment.notifyChanged();
						}
						updateSearchFragment();
					}
				});
			}

			@Override
			public void notifyChangeListID(int listId) {
			}

			@Override
			public void notifyChangeListVersion(int listVersion) {
			}

			@Override
			public void notifyChangeListIndex(int listIndex) {
			}

			@Override
			public void notifyChangeNowTime(long time) {
				// A time at or above Integer.MAX_VALUE, marked infinite in the code, refreshes the
				// mini player visibility.
				if (time >= 0x7fffffff) {
					// 無限大
					setMiniPlayerVisibility();
				}
			}

			@Override
			public void notifyChangeProgramTitle(String name) {
			}

			@Override
			public void notifyChangePerformer(String name) {
			}

			@Override
			public void notifyChangeStartDateTime(String date) {
			}

			@Override
			public void notifyChangeAdInfo(ArrayList<AdInfo> adList) {
			}

			@Override
			public void notifyChangeRatingType(int moodListener) {
			}

			@Override
			public void notifyChangeInputType(int mode) {

				// The input fragment reloads its data when the input type changes.
				if (mCurrentFragment instanceof InputFragment) {
					((InputFragment) mCurrentFragment).setData();
				}
			}

			@Override
			public void notifyChangeStopType() {
			}

			@Override
			public void notifyChangePlaylistName(String playlistName) {
			}

			@Override
			public void notifyChangePlaylistId(String playlistId) {
				if (mCurrentFragment instanceof SpotifyFragment) {
					((SpotifyFragment) mCurrentFragment).notifyChanged();
				}
			}

			@Override
			public void notifyChangeSensMeIndex(int index) {
				// SensMe/取得情報集計完了
				if (mCurrentFragment instanceof SensMeFragment) {
					((SensMeFragment) mCurrentFragment).notifyChanged();
				}
			}

			@Override
			public void notifyChangeDisAllowInfo() {
				// ディス禁情報更新
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						updateDisAllowView();
					}
				});
			}

		});
	}

	/**
	 * Does nothing in demo mode. For the play button, play and pause both available enables it;
	 * only play available enables it in state 103; only pause available enables it in state 101;
	 * neither disables it.
	 */
	@Override
	public void updateDisAllowView() {

		// デモモードは除外
		if (!CommonPreference.getInstance().isDemoMode(mContext)) {

			boolean play = CommonSoundInfo.getInstance().getAudioInfo().isPlayAvailable();
			boolean pause = CommonSoundInfo.getInstance().getAudioInfo().isPauseAvailable();
			int state = CommonSoundInfo.getInstance().getState();
			if (play && pause) {
				// 再生状態に応じて活性/非活性
				setEnableView(mPlayButton, true);
			} else if (play && !pause) {
				if (state == 103) {
					setEnableView(mPlayButton, true);
				} else {
					setEnableView(mPlayButton, false);
				}
			} else if (!play && pause) {
				if (state == 101) {
					setEnableView(mPlayButton, true);
				} else {
					setEnableView(mPlayButton, false);
				}
			} else if (!play && !pause) {
				setEnableView(mPlayButton, false);
			}

			boolean seek = CommonSoundInfo.getInstance().getAudioInfo().isSeekAvailable();
			boolean prev = CommonSoundInfo.getInstance().getAudioInfo().isPrevAvailable();
			// The prev button is enabled when previous or seek is available, so with prev false
			// and seek true it stays usable for the long-press speed steps.
			if(!prev && seek){
				setEnableView(mPrevButton, true);
			} else {
				setEnableView(mPrevButton, prev);
			}
			setEnableView(mNextButton, CommonSoundInfo.getInstance().getAudioInfo().isNextAvailable());

			// The base class update runs only outside demo mode, like the rest of this method.
			super.updateDisAllowView();
		}
	}

	/**
	 * アイドル状態からアクティビティに戻るときに呼ばれる
	 *
	 * プロセスが消えていないときはonCreate()を呼ばず、
	 * onNewIntent()とonResume()を呼ぶ
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		DevLog.l(LOG_TAG, "onNewIntent");
		super.onNewIntent(intent);
		// Stores the new intent so that later getIntent() calls return it rather than the one that
		// first created the activity.
		setIntent(intent);
	}

	@Override
	public void onResume() {
		DevLog.l(LOG_TAG, "onResume");
		super.onResume();
		// Clears the duplicate-start guard so a later startActivity goes through again.
		synchronized (mIsActivityStarted) {
			mIsActivityStarted = false;
		}

		// Each pending flag is handled in this order and then cleared, so it acts only once per
		// resume.
		if (mDbUpdate) {
			showHome();
			mDbUpdate = false;
		}

		if (mIsHomeButtonResume) {
			onClickHome();
			mIsHomeButtonResume = false;
		}

		if (mIsCloseSearch) {
			finishSearchFragment(getLayoutMode() == 2);
			setSearchVisibility(false);
			mIsCloseSearch = false;
		}

		// Keeps whether a codec change already caused a reload, so the full-browse branch below
		// does not reload the same fragment twice.
		boolean reloaded = reloadIfCodecUpdated();

		// After returning from full browse, only the listed list fragments reload, and Tracks only
		// when its playback type is 1. Other returns show the browse view of one radio-service
		// fragment type.
		if (mIsFullBrowseResume) {
			// フルブラウズからの操作で更新された可能性
			if (((mCurrentFragment instanceof GenresFragment) ||	// ジャンル
					(mCurrentFragment instanceof ArtistsFragment) ||	// アーティスト
					(mCurrentFragment instanceof AlbumsFragment) ||	// アルバム
					((mCurrentFragment instanceof TracksFragment) && (((TracksFragment) mCurrentFragment).getPlaybackType() == 1)) ||	// トラック
					(mCurrentFragment instanceof UnregisteredSensMeFragment) ||	// 未登録SensME
					(mCurrentFragment instanceof EditPlaylistsFragment))	// プレイリスト編集
					&& !reloaded) {
				mCurrentFragment.reload();
			}
			mIsFullBrowseResume = false;
		} else {
			if (mCurrentFragment instanceof TuneInFragment) {
				((TuneInFragment) mCurrentFragment).showBrowse();
			}
		}

		// 検索画面からの遷移
		FunctionFragment fragment = Common.getInstance().getSearchCategoryFragment();
		// A search screen can leave a category fragment and a result fragment in Common. The
		// result is pushed first and the category on top of it, so back returns from the category
		// to the result; both are cleared so this runs only once.
		if (fragment != null) {
			FunctionFragment searchResultFragment = Common.getInstance().getSearchResultFragment();
			// A jump fragment left on top is popped first so the search fragments do not stack on
			// it; this reads mCurrentFragment, which assumes a fragment is already shown.
			if ((searchResultFragment != null) || mCurrentFragment.isJumpFragmnet()) {
				removeJumpFragment();
			}
			showSearchResultFragment(searchResultFragment);
			showSearchResultFragment(fragment);
			Common.getInstance().clearSearchCategoryFragment();
			Common.getInstance().clearSearchResultFragment();
		}

		// One-shot request stored in Common to open the connection settings on resume.
		if (Common.getInstance().getShowConnection()) {
			// 接続情報画面へ遷移
			showSettingConnection();
			Common.getInstance().setShowConnection(false);
		}

		// Runs on every resume to re-register the playing info listener, which the full browse and
		// transfer paths clear before leaving.
		initialPlayingInfo();

	} // End of onResume()

	/**
	 * Pops one back-stack entry only when the current fragment reports being a jump fragment.
	 */
	public void removeJumpFragment() {
		if (mCurrentFragment.isJumpFragmnet()) {
			getSupportFragmentManager().popBackStack();
		}
	}

	private void initialPlayingInfo() {
		CommonSoundInfo info = CommonSoundInfo.getInstance();

		// In demo mode the playback thread is stopped and the mini player is left to setDemoMode.
		if (CommonPreference.getInstance().isDemoMode(mContext)) {
			info.stopThread();
		} else {
			// リスナー
			setPlayingInfoListner();

			// トラックのタイトル
			mMiniTrackTitle.setText(info.getTrackName());
			mMiniTrackTitle.startSyncMarquee();
			// アーティスト名
			mMiniArtistName.setText(info.getArtistName());
			mMiniArtistName.startSyncMarquee();
			// ラジオ
			mMiniRadioTitle.setText(info.getTrackName());
			mMiniRadioTitle.startSyncMarquee();
			// ジャケット
			Drawable coverA;
			Drawable coverB;
			Drawable coverArt = info.getCoverArt();
			Drawable backgroundJacket = null;
			// With no cover art, the jacket gets a default cover and the radio logo gets a service
			// logo; with cover art both use it, and one radio service also gets a background
			// drawable behind the logo.
			if (coverArt == null) {
				coverA = getResources().getDrawable(ImgID.FTR_PLAYER_COVERART);
				if (isTuneInPlaying()) {
					coverB = getResources().getDrawable(ImgID.PLAY_TUNEIN_LOGO);
				} else {
					coverB = getResources().getDrawable(ImgID.VTUNER_LOGO);
				}
			} else {
				coverA = coverArt;
				coverB = coverArt;
				if (isRadikoPlaying()) {
					backgroundJacket = getResources().getDrawable(ImgID.BROWSE_RADIKO_BG);
				}
			}

			mMiniJacket.setImageDrawable(coverA);
			mRadioJacket.setImageDrawable(coverB);
			Common.setBackgroundDrawable(mRadioJacket, backgroundJacket);

			PlayingAudioInfo playingInfo = info.getAudioInfo();
			// State 102 or offline mode gives the default background; otherwise the color picked
			// from the playing audio is used.
			if (playingInfo.getState() == 102 || CommonPreference.getInstance().isOfflineMode(mContext)) {
				mBackground.setBackgroundColor(getResources().getColor(R.color.default_background));
			} else {
				mBackground.setBackgroundColor(playingInfo.getColorPicked());
			}

			// 再生/一時停止ボタンのビュー
			updatePlayPauseView();

			// ミニプレイヤー表示
			setMiniPlayerVisibility();
		}
	}

	/**
	 * ホーム操作
	 */
	@Override
	public void onClickHome(View view) {
		// The view overload runs the base handling first and then the same home logic as the
		// no-argument version.
		super.onClickHome(view);
		onClickHome();
	}

	public void onClickHome() {
		// On a phone, the back stack is popped down to the entry named HOME, which is kept, and
		// the function list is shown again. On a tablet the list is always visible, so only the
		// search is closed and the home button updated.
		if (Common.isSmartPhone(mContext)) {
			// 検索画面からの遷移
			finishSearchFragment(true);
			getSupportFragmentManager().popBackStack(HOME, 0);
			// ファンクション一覧画面
			if (showFragment(mFunctionListFragment, false)) {
				// Runs only when showFragment returned true, so the current fragment becomes the
				// list only after it was actually shown.
				setActionBarButton();
				setCurrentFragment(mFunctionListFragment);
			}
		} else if (Common.isTablet(mContext)) {
			// 検索画面からの遷移
			finishSearchFragment(false);
			setHomeButtonVisibility();
		}
	}

	/**
	 * A music search is closed only when it fills the screen or the caller asks for the search
	 * frame to close; a station search is always closed.
	 */
	private void finishSearchFragment(boolean isSearchFrame) {
		if (mCurrentFragment instanceof MusicSearchFragment) {
			MusicSearchFragment frag = (MusicSearchFragment) mCurrentFragment;
			if (frag.isFullScreen() || isSearchFrame) {
				frag.finishSearchFragment();
			}
		}
		if (mCurrentFragment instanceof StationSearchFragment) {
			StationSearchFragment fragment = (StationSearchFragment) mCurrentFragment;
			fragment.finishSearchFragment();
		}
	}

	/**
	 * Returns early unless the current fragment belongs to the radio service whose name is
	 * compared below, either through InternetRadioServiceFragment or its own fragment type.
	 */
	public void clearTuneInSearch() {
		DevLog.d(LOG_TAG, "clearTuneInSearch : mCurerentFragmnet : " + mCurrentFragment);
		if (mCurrentFragment instanceof InternetRadioServiceFragment) {
			InternetRadioServiceFragment fragment = (InternetRadioServiceFragment) mCurrentFragment;
			if (!fragment.getServiceName().equals("tunein")) {
				return;
			}
		} else if (!(mCurrentFragment instanceof TuneInFragment)) {
			return;
		}

		// Looks for the back-stack entry named BACKSTACK_INTERNETRADIO_FRAGMENT. If one exists,
		// entries above it are popped and it stays because the flag is 0.
		FragmentManager fm = getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		int backNum = -1;
		for (int i = 0; i < count; i++) {
			FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(i);
			if ((entry.getName() != null) && entry.getName().equals("BACKSTACK_INTERNETRADIO_FRAGMENT")) {
				// 以降のback stackを削除
				backNum = i;
				break;
			}
		}
		if (backNum != -1) {
			fm.popBackStack("BACKSTACK_INTERNETRADIO_FRAGMENT", 0);
		} else {
			// With no such entry, the stack is popped to HOME and a new InternetRadioFragment is
			// put in the content frame, or in the list frame on a phone.
			int layout = R.id.current_fragment;
			if (Common.isSmartPhone(mContext)) {
				layout = R.id.function_fragment_frame;
			}
			fm.popBackStack(HOME, 0);
			FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
			fr.replace(layout, new InternetRadioFragment());
			fr.addToBackStack(null);
			fr.commitAllowingStateLoss();
			// A second, separate transaction puts another new InternetRadioFragment in the same
			// frame and also adds it to the back stack.
			fr = getSupportFragmentManager().beginTransaction();
			fr.replace(layout, new InternetRadioFragment());
			fr.addToBackStack(null);
			fr.commitAllowingStateLoss();
		}
		fm.getBackStackEntryCount();
	}

	/**
	 * A null fragment is ignored. The fragment goes into the content frame on tablets, or the list
	 * frame on phones, and is added to the back stack so back leaves it.
	 */
	public void showSearchResultFragment(FunctionFragment fragment) {
		if (fragment != null) {
			int layout = R.id.current_fragment;
			if (Common.isSmartPhone(mContext)) {
				layout = R.id.function_fragment_frame;
				setActionBarButton();
			}

			// For a station search on the service named by the string compared here, the stack is
			// first cut back to the internet radio entry so the result is shown above it.
			if ((fragment instanceof StationSearchFragment) && ((StationSearchFragment) fragment).getServiceName().equals("tunein")) {
				getSupportFragmentManager().popBackStack("BACKSTACK_INTERNETRADIO_FRAGMENT", 0);
			}

			FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
			Common.setFragmentAnimation(fr);
			fr.replace(layout, fragment);
			fr.addToBackStack(null);
			fr.commitAllowingStateLoss();
		}
	}

	/**
	 * 再生中のトラックの情報をミニプレイヤーにセットする
	 */
	private void setMiniPlayerInfo() {
		// Read on the calling thread, which may be a playback worker, and applied to the views in
		// the posted runnable.
		final PlayingAudioInfo music = CommonSoundInfo.getInstance().getAudioInfo();

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// トラックのタイトル
				mMiniTrackTitle.setText(music.getTrackName());
				// アーティスト名
				mMiniArtistName.setText(music.getArtist());

				// ラジオ
				mMiniRadioTitle.setText(music.getTrackName());
				Drawable coverA;
				Drawable coverB;
				Drawable jacket = music.getCoverArt();
				Drawable backgroundJacket = null;
				// Same cover and logo choice as initialPlayingInfo.
				if (jacket == null) {
					coverA = getResources().getDrawable(ImgID.FTR_PLAYER_COVERART);
					if (isTuneInPlaying()) {
						coverB = getResources().getDrawable(ImgID.PLAY_TUNEIN_LOGO);
					} else {
						coverB = getResources().getDrawable(ImgID.VTUNER_LOGO);
					}
				} else {
					coverA = jacket;
					coverB = jacket;
					if (isRadikoPlaying()) {
						backgroundJacket = getResources().getDrawable(ImgID.BROWSE_RADIKO_BG);
					}
				}
				mMiniJacket.setImageDrawable(coverA);
				mRadioJacket.setImageDrawable(coverB);
				Common.setBackgroundDrawable(mRadioJacket, backgroundJacket);

				// ミニプレイヤー表示
				setMiniPlayerVisibility();

				// Refreshes the button enable states after the info changes, since they depend on
				// the new audio info.
				updateDisAllowView();
			}
		});

	}

	/**
	 * アクションバーボタン表示切替処理 フラグメント遷移時に呼ばれる
	 */
	public void setActionBarButton() {

		// Only phones change these views; tablet layouts leave them as they are.
		if (!Common.isTablet(mContext)) {
			// ホームボタン
			setHomeButtonVisibility();
			// ユーザー名とデバイス名
			setDeviceViewVisibility();
		}
	}

	@Override
	public void closeSearchView(int searchTarget) {
		super.closeSearchView(searchTarget);
		// アクションバーボタン表示切替
		if (searchTarget == 0) {
			setActionBarButton();
		}

		// Runs for every search target, so the codec filter button follows the current fragment
		// after the search closes.
		Common.setEnableCodecFilterButton(this,mCurrentFragment);
	}

	/**
	 * 停止処理
	 */
	public void onPause() {
		DevLog.l(LOG_TAG, "onPause");
		super.onPause();
		// Pending toasts are cancelled so they do not show over another screen.
		ToastUtil.cancelToast();
	}

	/**
	 * 破棄処理
	 */
	public void onDestroy() {
		DevLog.l(LOG_TAG, "onDestroy");
		super.onDestroy();

		// Ends the playback info thread, which LauncherTask starts again through createThread on
		// the next launch.
		CommonSoundInfo.getInstance().destroyThread();

		// Every registered fragment and the function list fragment get onFinalDestroyView before
		// the maps and list are dropped.
		for (FunctionFragment f : mFragmentMap.values()) {
			f.onFinalDestroyView(null);
		}
		if (mFragmentMap != null) {
			mFragmentMap.clear();
			mFragmentMap = null;
		}
		if (mFunctionList != null) {
			mFunctionList.clear();
			mFunctionList = null;
		}
		mFunctionFactory = null;
		mCurrentFragment = null;
		// ファンクション一覧
		if (mFunctionListFragment != null) {
			mFunctionListFragment.onFinalDestroyView(null);
			mFunctionListFragment = null;
		}
		// The list frame is removed from the launcher frame, and all decor views are removed after
		// it.
		FrameLayout root = (FrameLayout) findViewById(R.id.function_fragment_frame);
		if (root != null) {
			// 新GUIルートレイアウト
			Common.setBackgroundDrawable(root, null);
			mLauncherFrame.removeView(root);
		}
		mLauncherFrame = null;
		((ViewGroup) getWindow().getDecorView()).removeAllViews();

		((HDDAudioRemote) getApplication()).setLauncherExistence(false);

		// マルキー
		mMiniTrackTitle.clearMarquee();
		// Marquees are cleared after the views are detached; the fields still point at the
		// MarqueeViews.
		mMiniArtistName.clearMarquee();
		mMiniRadioTitle.clearMarquee();

		// Demo mode is switched off when the launcher ends, so the next start does not begin in
		// demo mode.
		if (CommonPreference.getInstance().isDemoMode(mContext)) {
			CommonPreference.getInstance().setDemoMode(mContext, false);
		}
	}

	/**
	 * finish()でアクティビティを終了するタイミングで
	 * オーバライドされたアニメーションが再生される。
	 */
	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish() so the closing animation is replaced.
		Common.overridePendingTransition(this);
	}

	@Override
	protected void onChangePowerStatus(int status) {
		super.onChangePowerStatus(status);
		// The current fragment gets every status, including -1 and demo mode, before this method
		// returns early.
		if (mCurrentFragment != null) {
			mCurrentFragment.onChangePowerStatus(status);
		}

		// デモモードは除外
		if (!CommonPreference.getInstance().isDemoMode(mContext)) {

			PlayingAudioInfo info = CommonSoundInfo.getInstance().getAudioInfo();

			// -1 changes nothing here. A status of 0, -3 or below, or playback state 102 resets
			// the background and input type 0; any other status shows the picked color and may set
			// the service background behind the radio logo.
			if (status == -1) {
				return;
			} else if ((status <= -3) || (status == 0) || (info.getState() == 102)) {
				// パワーステータスがオフ、または再生状態102なら初期背景へ
				mBackground.setBackgroundColor(getResources().getColor(R.color.default_background));
				// 入力ソース切替
				info.setInputType(0);
				if (mCurrentFragment instanceof InputFragment) {
					((InputFragment) mCurrentFragment).setData();
				}
			} else {
				// 再生中なら背景を変更
				mBackground.setBackgroundColor(info.getColorPicked());
				// The logo background is set again because the default-background branch may have
				// run before.
				if (isRadikoPlaying()) {
					Drawable backgroundJacket = null;
					backgroundJacket = getResources().getDrawable(ImgID.BROWSE_RADIKO_BG);
					ImageView view = mRadioJacket;
					Common.setBackgroundDrawable(view, backgroundJacket);
				}
			}
		}
	}

	public void onBackPressed() {
		DevLog.d(LOG_TAG, "onBackPressed mCurrentFragmnet = " + mCurrentFragment);

		// Back closes an open search view first, then lets the current fragment handle it; only
		// when the fragment returns false does the application finish.
		if (isSearchViewVisible()) {
			closeSearchView(0);
		} else if (mCurrentFragment != null && mCurrentFragment instanceof FunctionFragment && mCurrentFragment.onBackPressed()) {
			// Logged at error level though this is the normal fragment-handled path.
			DevLog.e(LOG_TAG, "Fragment Back!");
			setHomeButtonVisibility();
		} else {
			// アプリ終了
			((HDDAudioRemote) getApplication()).finishApplication(this);
		}
	}

	/**
	 * Every start from this activity, including the listener's full browse, transfer and help
	 * intents, passes through this guard. While a start is pending, more calls are dropped until
	 * onResume clears the flag.
	 */
	@Override
	public void startActivity(Intent intent) {
		DevLog.d(LOG_TAG, "startActivity");
		// The check and the set are in one synchronized block, so two quick taps cannot both pass.
		synchronized (mIsActivityStarted) {
			if (mIsActivityStarted) {
				DevLog.d(LOG_TAG, "Activity has been started");
				return;
			} else {
				mIsActivityStarted = true;
			}
		}
		// Heap is released before leaving, keeping only the current fragment's view.
		releaseFunctionViewIfInsufficientHeap(mCurrentFragment);
		// 結果を受け取るためSuperを直接呼ぶ
		super.startActivityForResult(intent, 0);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		DevLog.v(LOG_TAG, "dispatchKeyEvent" + event.getKeyCode());

		// The current fragment sees key events first; the activity's default handling runs only
		// when the fragment returns false.
		if ((mCurrentFragment != null) && (mCurrentFragment instanceof FunctionFragment)) {
			if (mCurrentFragment.dispatchKeyEvent(event)) {
				// ListFragmentでのボタン
				return true;
			}
		}
		return super.dispatchKeyEvent(event);

	}

	/**
	 * Returns null for an id that was never registered through createFunctionListener.
	 */
	public FunctionFragment findFragmentById(String id) {
		return mFragmentMap.get(id);
	}

	/**
	 * An id missing from the list or without a listener does nothing. Otherwise the listener runs
	 * with null arguments, and the grid row is checked only when the grid exists and the position
	 * is not -1.
	 */
	public void selectFunction(String id) {
		if ((mFunctionList != null) && (mFunctionList.findItemById(id) != null) && (mFunctionList.findItemById(id).getListener() != null)) {
			mFunctionList.findItemById(id).getListener().onFunctionSelected(null);
			GridView gridView = mFunctionListFragment.getGridView();
			int position = mFunctionList.getFunctionPosition(id);
			if ((gridView != null) && (position != -1)) {
				gridView.setItemChecked(position, true);
			}
		}
	}

	/**
	 * The list fragment goes through selectFragment, so it becomes mCurrentFragment when shown.
	 */
	public void showFunctionList(boolean animate) {

		selectFragment(mFunctionListFragment, animate);
	}

	@Override
	public FunctionFragment getCurrentFragment() {
		return mCurrentFragment;
	}

	/**
	 * Used by callers that already swapped the fragment themselves; on phones it also refreshes
	 * the home button and device view.
	 */
	@Override
	public void setCurrentFragment(FunctionFragment fragment) {
		DevLog.i("CurrentFragment = " + fragment);
		mCurrentFragment = fragment;
		// Tablet:ホームボタン非表示, Phone:ホームボタン表示
		if (!Common.isTablet(mContext)) {
			// ホームボタン
			setHomeButtonVisibility();
			// ユーザー名とデバイス名
			setDeviceViewVisibility();
		}
	}

	/**
	 * Sets the current fragment without touching the action bar, then reloads it if the codec data
	 * changed.
	 */
	@Override
	public void setCurrentFragmentWithReload(FunctionFragment fragment) {
		mCurrentFragment = fragment;

		reloadIfCodecUpdated();
	}

	/**
	 * メニューオプションクリック
	 */
	@Override
	public void onClickMenuOption(View view) {
		// Shows the sort, track display, rebuild or remove-all items depending on the current
		// fragment type. Only the last branch hides items; the others only make items visible.
		super.onClickMenuOption(view);
		// SortとEdit menu visibility
		if (mCurrentFragment instanceof AlbumsFragment) {
			// Albums fragment
			super.setVisibleSort(View.VISIBLE);
			super.setVisibleTracksDisplaySetting(View.VISIBLE);

		} else if (mCurrentFragment instanceof TracksFragment) {
			TracksFragment fragment = (TracksFragment) mCurrentFragment;
			// Tracks with playback type 4 get no extra items here.
			if (fragment.getPlaybackType() != 4) {
				// Tracks fragment
				super.setVisibleSort(View.VISIBLE);
				super.setVisibleTracksDisplaySetting(View.VISIBLE);
			}
		} else if ((mCurrentFragment instanceof UnregisteredSensMeFragment) || (mCurrentFragment instanceof AddTracksFragment)) {
			// 未登録SensME(未登録楽曲一覧)または未登録一覧の追加ボタンからのトラック一覧
			super.setVisibleSort(View.VISIBLE);
			super.setVisibleTracksDisplaySetting(View.VISIBLE);
		} else if (mCurrentFragment instanceof SensMeFragment) {
			// SensME Fragment
			super.setVisibleReconstruction(View.VISIBLE);
		} else if (mCurrentFragment instanceof SpotifyFragment) {
			// Spotify
			int size = ((SpotifyFragment) mCurrentFragment).getListCount();
			if (size > 0) {
				super.setVisibleRemoveAllPlaylists(View.VISIBLE);
			}
		} else if ((mCurrentFragment instanceof PlaylistsFragment) || (mCurrentFragment instanceof AddToPlaylistsFragment)) {
			super.setVisibleSort(View.VISIBLE);
		} else if (mCurrentFragment instanceof ArtistsFragment) {
			// Artists fragment
			super.setVisibleTracksDisplaySetting(View.VISIBLE);
		} else if (mCurrentFragment instanceof GenresFragment) {
			// Genres
			super.setVisibleTracksDisplaySetting(View.VISIBLE);
		} else {
			// その他
			super.setVisibleSort(View.GONE);
			super.setVisibleReconstruction(View.GONE);
			super.setVisibleTracksDisplaySetting(View.GONE);
		}
	}

	/**
	 * ソート
	 */
	protected void setMenuValueSort() {
		// Albums and track-like lists use this activity's dialog with their string arrays;
		// playlist fragments show their own dialog; other fragments get nothing.
		super.setMenuValueSort();
		String[] menu = null;

		// Albums:アルバム
		if (mCurrentFragment instanceof AlbumsFragment) {
			menu = getResources().getStringArray(R.array.menu_albums_sort);
		} else if ((mCurrentFragment instanceof TracksFragment) || (mCurrentFragment instanceof UnregisteredSensMeFragment) || (mCurrentFragment instanceof AddTracksFragment)) {
			// Tracks
			menu = getResources().getStringArray(R.array.menu_tracks_sort);
		} else if (mCurrentFragment instanceof PlaylistsFragment) {
			((PlaylistsFragment) mCurrentFragment).showSortValueDialog();
			return;
		} else if (mCurrentFragment instanceof AddToPlaylistsFragment) {
			((AddToPlaylistsFragment) mCurrentFragment).showSortValueDialog();
			return;
		} else {
			return;
		}

		showSortValueDialog(mContext, menu);
	}

	/**
	 * ソート
	 *
	 * @param sortType
	 */
	private void sort(int sortType) {

		// Stores the chosen type in the preference for that list and then asks the fragment to
		// sort. Unregistered SensMe shares the track sort key, while add-tracks has its own.
		if (mCurrentFragment instanceof AlbumsFragment) {
			CommonPreference.getInstance().setSortAlbum(mContext, sortType);
			((AlbumsFragment) mCurrentFragment).sort();
		} else if (mCurrentFragment instanceof TracksFragment) {
			CommonPreference.getInstance().setSortTrack(mContext, sortType);
			((TracksFragment) mCurrentFragment).sort();
		} else if (mCurrentFragment instanceof UnregisteredSensMeFragment) {
			CommonPreference.getInstance().setSortTrack(mContext, sortType);
			((UnregisteredSensMeFragment) mCurrentFragment).sort();
		} else if (mCurrentFragment instanceof AddTracksFragment) {
			CommonPreference.getInstance().setSortAddTracks(mContext, sortType);
			((AddTracksFragment) mCurrentFragment).sort();
		}

	}

	/**
	 * ソートダイアログを表示する
	 *
	 * @param con
	 * @param array
	 */
	private void showSortValueDialog(Context con, String[] array) {
		// The con argument is not used; the dialog gets the activity's mContext.
		SortValueDialog dialog = new SortValueDialog(mContext, array);
		dialog.show(getSupportFragmentManager(), SortValueDialog.class.getSimpleName());
	}

	/**
	 * SortValueDialog
	 * 表示ダイアログ
	 */
	public static class SortValueDialog extends DialogFragment {

		/**
		 * Null after the system recreates the dialog with the empty constructor; onCreateDialog
		 * then fills it from the activity.
		 */
		private Context mContext;
		/**
		 * Holds a stored sort type at first, is turned into a row index in mArray, and then
		 * follows the row the user taps.
		 */
		private int mPosition = -1;
		/**
		 * The positional constructor stores the context in a field and the item array in the
		 * arguments. A DialogFragment recreated by the system uses the empty constructor, so
		 * mContext is then taken from the activity, and mArray is read from the arguments, which
		 * the system keeps.
		 */
		private String[] mArray;

		/**
		 * Needed so the framework can recreate the DialogFragment after a configuration change.
		 */
		public SortValueDialog() {
		}

		/**
		 * The array is kept in the arguments Bundle, which survives recreation, while the context
		 * only lives in the field.
		 */
		public SortValueDialog(Context con, String[] array) {
			mContext = con;
			Bundle args = new Bundle();
			args.putStringArray("array", array);
			setArguments(args);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final LauncherActivity activity = (LauncherActivity) getActivity();
			// After recreation mContext is null, so the activity is used instead.
			if (null == mContext) {
				mContext = activity;
			}
			mArray = getArguments().getStringArray("array");

			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

			// 上部
			View custumTitle = activity.getLayoutInflater().inflate(R.layout.context_title, null);
			// Reads the current sort type for the fragment type; for any other fragment mPosition
			// stays -1.
			if (activity.mCurrentFragment instanceof AlbumsFragment) {
				mPosition = CommonPreference.getInstance().getSortAlbum(mContext);
			} else if ((activity.mCurrentFragment instanceof TracksFragment) || (activity.mCurrentFragment instanceof UnregisteredSensMeFragment)) {
				mPosition = Common.getInstance().getSortType();
			} else if (activity.mCurrentFragment instanceof AddTracksFragment) {
				mPosition = Common.getInstance().getSortTypeAddTracks();
			}

			// タイトル
			String title = getString(R.string.MBAPID_OPTALBUMSORT_TITLE);
			ViewFlipper titleFlipper = (ViewFlipper) custumTitle.findViewById(R.id.flipperTitle);
			MarqueeView customTextView = (MarqueeView) custumTitle.findViewById(R.id.menu_title);

			// The title marquee runs on the activity's handler, like the mini-player marquees.
			Common.startMarquee(mContext, activity.mHandler, customTextView, title, titleFlipper);

			builder.setCustomTitle(custumTitle);

			/// Set up the buttons
			builder.setPositiveButton(R.string.MBAPID_OPTALBUMSORT_BTN2, new DialogInterface.OnClickListener() {

				// Turns the label of the selected row back into a sort type by comparing it with
				// each option string. For example, a row whose label equals MENU6_VALUE2 gives 1,
				// and activity.sort(1) stores and applies it.
				public void onClick(DialogInterface dialog, int which) {
					// OKボタン

					if (mPosition >= 0 && mArray.length > mPosition) {

						String value = mArray[mPosition];
						// Stays -1 when the label matches none of the strings; sort is then
						// skipped, but the dialog still closes.
						int result = -1;
						if (getString(R.string.MBAPID_BRWSOPTION_MENU6_VALUE1).equals(value)) {
							result = 0;
						} else if (getString(R.string.MBAPID_BRWSOPTION_MENU6_VALUE6).equals(value)) {
							result = 5;
						} else if (getString(R.string.MBAPID_BRWSOPTION_MENU6_VALUE2).equals(value)) {
							result = 1;
						} else if (getString(R.string.MBAPID_BRWSOPTION_MENU6_VALUE7).equals(value)) {
							result = 6;
						} else if (getString(R.string.MBAPID_BRWSOPTION_MENU6_VALUE3).equals(value)) {
							result = 2;
						} else if (getString(R.string.MBAPID_BRWSOPTION_MENU6_VALUE8).equals(value)) {
							result = 7;
						} else if (getString(R.string.MBAPID_BRWSOPTION_MENU6_VALUE4).equals(value)) {
							result = 3;
						} else if (getString(R.string.MBAPID_BRWSOPTION_MENU6_VALUE5).equals(value)) {
							result = 4;
						} else if (getString(R.string.MBAPID_OPTTRACKSORT_MENU9).equals(value)) {
							result = 8;
						} else if (getString(R.string.MBAPID_OPTTRACKSORT_MENU10).equals(value)) {
							result = 9;
						}

						if (result != -1) {
							activity.sort(result);

						}
						// Only dismissed when mPosition is a valid row; otherwise OK leaves the
						// dialog open.
						SortValueDialog.this.dismiss();
					}
				}
			});

			/// Set up the buttons
			builder.setNegativeButton(R.string.MBAPID_OPTALBUMSORT_BTN1_1, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// Cancelボタン
					SortValueDialog.this.dismiss();
					// Reset after dismiss so a stale row index is not kept.
					mPosition = -1;
				}
			});

			// ソート項目リスト
			View view = activity.getLayoutInflater().inflate(R.layout.context_list, null);
			ListView listView = (ListView) view.findViewById(R.id.list);
			// The rows are the labels in mArray, in their given order.
			SimpleAdapter adapter = new SimpleAdapter(mContext, mArray);
			listView.setAdapter(adapter);

			// 選択されているものの状態を変更
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			// 選択されているものを保持する

			String[] menu = getResources().getStringArray(R.array.menu_sort);
			// Turns the stored sort type, used as an index into R.array.menu_sort, into the row in
			// mArray with the same label. If the stored type is 2 and that label is the second
			// row, mPosition becomes 1.
			int len = mArray.length;
			for (int i = 0; i < len; i++) {
				if (menu[mPosition].equals(mArray[i])) {
					mPosition = i;
					break;
				}
			}

			// Marks the current sort in single-choice mode; if no label matched, the raw stored
			// value is used as the row.
			listView.setItemChecked(mPosition, true);

			// クリックされたものを保持しておく
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				// Tapping a row only records it; the sort is applied when OK is pressed.
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					mPosition = position;
				}
			});

			builder.setView(view);

			// Create the AlertDialog object and return it
			AlertDialog d = builder.create();
			// Touching outside cancels the dialog without sorting.
			d.setCanceledOnTouchOutside(true);
			d.setTitle(title);

			return d;
		}
	}

	/**
	 * SensMeの編集モード表示
	 *
	 */
	@Override
	protected void showEditSensMe() {
		// Passes the handler, fragment and fragment manager to the shared helper.
		Common.showEditSensMe(mContext, mHandler, mCurrentFragment, getSupportFragmentManager());
	}

	/**
	 * プレイリスト編集モード削除アイコンタップ
	 */
	@Override
	protected void deletePlaylist() {
		// デモモードは除外
		if (!CommonPreference.getInstance().isDemoMode(mContext)) {

			// 削除ボタンモード
			if (mCurrentFragment instanceof PlaylistsFragment) {
				((PlaylistsFragment) mCurrentFragment).deletePlaylistMode(true);
			}

			// ダイアログゲットして表示
			super.deletePlaylist();
		}
	}

	/**
	 * プレイリスト編集モード
	 */
	@Override
	protected void editPlaylist() {
		// デモモードは除外
		super.editPlaylist();
		// The base edit step runs even in demo mode; the playlist edit mode starts only outside
		// demo mode, for playback type 4 lists that are not smart playlists.
		if (!CommonPreference.getInstance().isDemoMode(mContext)) {
			if (mCurrentFragment instanceof TracksFragment) {
				TracksFragment fragment = (TracksFragment) mCurrentFragment;
				// プレイリストの編集モード
				if ((fragment.getPlaybackType() == 4) && !fragment.isSmartPlaylist()) {
					((TracksFragment) mCurrentFragment).editPlaylist();
				}
			}
		}
	}

	/**
	 * Spotifyの全プレイリスト削除
	 */
	@Override
	protected void removeAllPlaylists() {
		// The base step runs in every mode; the playlists are removed only outside demo mode and
		// only from that service's fragment.
		super.removeAllPlaylists();
		// デモモードは除外
		if (!CommonPreference.getInstance().isDemoMode(mContext)) {
			if (mCurrentFragment instanceof SpotifyFragment) {
				SpotifyFragment fragment = (SpotifyFragment) mCurrentFragment;
				fragment.removeAllPlaylists();
			}
		}

	}

	/**
	 * Keeps the new list and gives items without a listener a new one. On tablets with
	 * showFunction, the connection settings open when no connection info is stored and demo mode
	 * is off.
	 */
	@Override
	public void onFunctionListChanged(FunctionList functionList, boolean showFunction) {
		DevLog.d(LOG_TAG, "onFunctionListChanged()");

		mFunctionList = functionList;
		for (FunctionItem item : mFunctionList) {
			item.setListener(createFunctionListener(item));
		}

		DevLog.d(LOG_TAG, "mInitialFunction=" + mInitialFunction + ",currentFragment=" + mCurrentFragment);

		if (showFunction && Common.isTablet(mContext)) {
			// 接続情報画面表示
			if (!CommonPreference.getInstance().isExistConnectInfo(mContext) &&
					!CommonPreference.getInstance().isDemoMode(mContext)) {
				showSettingConnection();
			}
			mInitialFunction = null;
		}

	}

	/**
	 * An existing listener is kept, so its fragment and map entry stay. A new fragment is
	 * registered only when a FragmentFunctionListener is created.
	 */
	private FunctionListener createFunctionListener(FunctionItem item) {
		FunctionListener functionListener;

		if (item.getListener() != null) {
			functionListener = item.getListener();
		} else {
			functionListener = createFunctionListenerImple(item);
			if (functionListener != null) {
				if (functionListener instanceof FragmentFunctionListener) {
					registerFragment(item.getId(), ((FragmentFunctionListener) functionListener).getFragment());
				}
			}
		}

		return functionListener;
	}

	private FunctionFragment registerFragment(String id, FunctionFragment fragment) {

		// The fragment learns its function id here, which FragmentFunctionListener later reads to
		// choose its action.
		fragment.setFunctionId(id);
		mFragmentMap.put(id, fragment);

		return fragment;
	}

	/**
	 * In demo mode the internet radio fragment is never shown and false is returned; otherwise the
	 * result follows showFragment.
	 */
	private boolean selectFragment(FunctionFragment fragment, boolean animate) {
		boolean result = false;
		DevLog.d(LOG_TAG, "select fragment = " + fragment);
		if (CommonPreference.getInstance().isDemoMode(mContext) && (fragment instanceof InternetRadioFragment)) {
		} else if (showFragment(fragment, animate)) {
			// The current fragment changes only after showFragment has queued the transaction.
			mCurrentFragment = fragment;
			boolean isRadioFragment = (mCurrentFragment instanceof InternetRadioFragment)
					|| (mCurrentFragment instanceof InternetRadioServiceFragment)
					|| (mCurrentFragment instanceof VTunerFragment)
					|| (mCurrentFragment instanceof StationSearchFragment)
					|| (mCurrentFragment instanceof RadikoFragment)
					|| (mCurrentFragment instanceof TermsOfUseFragment);

			boolean isCurrentRadio = isRadioSearch();
			// When the two radio checks disagree, the search view is closed with target 0.
			if (isCurrentRadio != isRadioFragment) {
				closeSearchView(0);
			}
			result = true;
		}

		return result;
	}

	/**
	 * Returns false for a null fragment or when phone navigation sends the user home instead;
	 * otherwise the replace is queued and true is returned.
	 */
	private boolean showFragment(FunctionFragment fragment, boolean animate) {
		DevLog.d(LOG_TAG, "showFragment = " + fragment);
		if (fragment != null) {
			// On a phone, picking a function that is already added or already current does not
			// show it again: an added fragment is removed and the home list shown instead.
			if (Common.isSmartPhone(mContext) && !(fragment instanceof FunctionListFragment)) {
				if (fragment.isAdded()) {
					DevLog.d(LOG_TAG, "showFragment: fragment already added");
					FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
					Common.setFragmentAnimation(ft2);
					ft2.remove(fragment);
					ft2.commit();
					onClickHome();
					return false;
				} else if (fragment.equals(mCurrentFragment)) {
					onClickHome();
					return false;
				}
			}

			// Heap release runs before the new fragment's view is built, keeping only the incoming
			// fragment's view.
			releaseFunctionViewIfInsufficientHeap(fragment);

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if (animate) {
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			}
			// The list fragment always uses the list frame. Other fragments use the list frame on
			// phones, where both share one area, and the content frame on tablets.
			int frameLayout = R.id.current_fragment;
			if (fragment instanceof FunctionListFragment) {
				// リスト画面表示
				frameLayout = R.id.function_fragment_frame;
			} else if (Common.isSmartPhone(mContext)) {
				frameLayout = R.id.function_fragment_frame;
			}

			hideSearchBox();

			// When the layout lacks the frame, no transaction is committed, yet true is still
			// returned below.
			if (findViewById(frameLayout) != null) {

				// animation
				Common.setFragmentAnimation(ft);
				ft.replace(frameLayout, fragment);

				// Nothing is pushed for the very first fragment, when mCurrentFragment is still
				// null, so back from it leaves the activity instead of showing an empty frame.
				// Later entries are named HOME, PLAYLIST or FRAGMENT so onClickHome can pop to
				// HOME.
				if (mCurrentFragment != null) {
					if (fragment instanceof FunctionListFragment) {
						ft.addToBackStack(HOME);
					} else if (fragment instanceof PlaylistsFragment) {
						ft.addToBackStack("PLAYLIST");
					} else {
						ft.addToBackStack(FRAGMENT);
					}
					// アクションバーボタン表示切替
					setActionBarButton();
				}

				// Allows the commit after onSaveInstanceState, which callbacks from background
				// work can hit.
				ft.commitAllowingStateLoss();
			}

			// mCurrentFragment is still the outgoing fragment here, since selectFragment sets the
			// new one after this returns.
			if (mCurrentFragment instanceof FunctionFragment) {
				mCurrentFragment.onRemoveFragment();
			}

			return true;
		}

		return false;
	}

	/**
	 * Animation is used when the list fragment exists and either the target or the current
	 * fragment has the list fragment's view id.
	 */
	private boolean needsFragmentAnimation(Fragment fragment) {
		return (mFunctionListFragment != null) && ((mFunctionListFragment.getId() == fragment.getId()) || (mFunctionListFragment.getId() == mCurrentFragment.getId()));
	}

	private void releaseFunctionViewIfInsufficientHeap(Fragment nextFragment) {
		DevLog.d(LOG_TAG, HeapUtil.getHeapMessage());
		// The used-heap ratio is turned into a percent, so 0.93 becomes 93.0, which is not below
		// 90, and views are released.
		float ratio = HeapUtil.getusedHeapRatio() * 100.0f;
		if ((ratio < FORCE_RELEASE_FUNCTIONS_VIEW_HEAP_THRESHOLD_NOMAL)) {
			// ヒープ使用率が閾値未満なら何もしない
			return;
		} else {
			DevLog.d(LOG_TAG, "force release functions view due to insufficient heap memory");
			// At or above the threshold, every registered fragment except nextFragment gets
			// onFinalDestroyView.
			for (FunctionFragment f : mFragmentMap.values()) {
				if (!f.equals(nextFragment) && !f.equals(mFunctionListFragment.getId())) {
					DevLog.d(LOG_TAG, "onFinalDestroyView:" + f.getFunctionId());
					f.onFinalDestroyView(null);
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only the transfer permission request is handled here; the transfer screen then starts as
		// if selected directly.
		if (requestCode == Common.REQUEST_CODE_PERMISSION_STORAGE_MUSICTRANSFER) {
			// The playing info listener is removed before leaving, and onResume sets it again
			// through initialPlayingInfo.
			CommonSoundInfo.getInstance().setOnPlayingInfoListener(null);

			Intent i = new Intent(this, MusicTransferActivity.class);
			i.putExtra("key_playback_type", 0);
			startActivity(i);
			Common.overridePendingTransition(this);
		}
	}

	/**
	 * Binds a function item to one fragment for the life of the activity. Selection may start
	 * another activity, request permissions, open a view intent, or show the fragment through the
	 * outer activity.
	 */
	public static class FragmentFunctionListener implements FunctionListener {
		private final FunctionFragment mFragment;
		private LauncherActivity mActivity;

		/**
		 * The title argument is taken but not stored.
		 */
		public FragmentFunctionListener(LauncherActivity activity, FunctionFragment fragment, CharSequence title) {
			super();
			mActivity = activity;
			mFragment = fragment;
		}

		@Override
		public void onFunctionSelected(Bundle args) {
			mFragment.clearScrollPosition();

			// The id was set by registerFragment; each branch below compares this id with fixed
			// service strings.
			String id = mFragment.getFunctionId();
			// For the music and browse functions, the database is refreshed from external storage
			// first.
			if ("service:sony.com:ANAP:genres".equals(id) || "service:sony.com:ANAP:artists".equals(id) ||
					"service:sony.com:ANAP:albums".equals(id) || "service:sony.com:ANAP:tracks".equals(id) ||
					"service:sony.com:ANAP:folders".equals(id) || "service:sony.com:ANAP:sensme".equals(id) ||
					"service:sony.com:ANAP:playlists".equals(id) || "service:sony.com:ANAP:favorites".equals(id) ||
					"service:sony.com:ANAP:fullbrowse".equals(id) || "service:sony.com:ANAP:musictransfer".equals(id)) {
				// ミュージック、フルブラウズに遷移した場合データベースを更新する
				Common.getInstance().updateByExternalStorage(mContext);
			}

			// ラジオカテゴリー以外でラジオからログアウトする
			if (!"service:sony.com:ANAP:internetradio".equals(id)) {
				// Any function other than internet radio logs out of the radio service.
				Common.getInstance().radioLogout(mContext);
			}

			if ("service:sony.com:ANAP:fullbrowse".equals(id)) {
				// Static flag that onResume reads after returning, to reload the list fragments
				// the full browser may have changed.
				mIsFullBrowseResume = true;
				CommonSoundInfo.getInstance().setOnPlayingInfoListener(null);
				Intent i = new Intent(mActivity, FullBrowserActivity.class);
				i.putExtra("key_playback_type", 0);
				mActivity.startActivity(i);
				Common.overridePendingTransition(mActivity);
			} else if ("service:sony.com:ANAP:musictransfer".equals(id)) {

				// In demo mode the transfer screen is never opened.
				boolean isTransdemo = CommonPreference.getInstance().isDemoMode(mContext);

				// デモモードは除外
				if (!isTransdemo) {

					// From API 33 the media audio permission is checked, and from API 23 the
					// storage permission. When it is missing, permissions are requested and the
					// method returns; onRequestPermissionsResult continues the flow.
					if (Build.VERSION_CODES.TIRAMISU <= Build.VERSION.SDK_INT) {    // SDK33
						// メディア読み込みパーミッション
						if (mContext.checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) {
							mActivity.requestPermissions(new String[]{Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO}, Common.REQUEST_CODE_PERMISSION_STORAGE_MUSICTRANSFER);
							return;
						}
					} else if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
						// ストレージ読み込みパーミッション
						if (mContext.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							mActivity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, Common.REQUEST_CODE_PERMISSION_STORAGE_MUSICTRANSFER);
							return;
						}

					}
					// Reached when permission is already granted or the API level needs no runtime
					// check.
					CommonSoundInfo.getInstance().setOnPlayingInfoListener(null);
					Intent i = new Intent(mActivity, MusicTransferActivity.class);
					i.putExtra("key_playback_type", 0);
					mActivity.startActivity(i);
					Common.overridePendingTransition(mActivity);
				}
			} else if ("service:sony.com:ANAP:help".equals(id)) {
				// Opens a fixed help page with an ACTION_VIEW intent.
				Uri uri = Uri.parse("https://support.example/help/ha/hap1/");
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				mActivity.startActivity(i);
			} else {
				// On a tablet, picking the function already shown calls the fragment's reselect
				// hook instead of showing it again.
				if (Common.isTablet(mContext) && (mFragment.equals(mActivity.getCurrentFragment()))) {
					onFunctionReselected();
				} else {
					// updateCodec runs only when selectFragment actually showed the fragment.
					boolean animate = mActivity.needsFragmentAnimation(mFragment);
					if (mActivity.selectFragment(mFragment, animate)) {
						mActivity.updateCodec(mFragment);
					}
				}
			}
		}

		protected void onFunctionReselected() {
			mFragment.onFunctionReselected();
		}

		protected FunctionFragment getFragment() {
			return mFragment;
		}

		/**
		 * Drops the activity reference; nothing in this class calls it.
		 */
		protected void release() {
			mActivity = null;
		}
	}

	/**
	 * タスク
	 * DBの更新とラジオ情報の取得を行う
	 *
	 */
	private class LauncherTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Stays null in demo mode, so onPostExecute has nothing to close.
		 */
		private ConnectingProgressFragment mConnectingProgressFragmentDialog = null;

		@Override
		protected void onPreExecute() {
			// デモモードは除外
			if (!CommonPreference.getInstance().isDemoMode(mContext)) {
				// The progress dialog is shown on the main thread before the background work; in
				// offline mode its text is hidden.
				mConnectingProgressFragmentDialog = new ConnectingProgressFragment(LauncherActivity.this);

				/* オフラインモード */
				if (CommonPreference.getInstance().isOfflineMode(mContext)) {
					mConnectingProgressFragmentDialog.setVisibleText(false);
				}
				mConnectingProgressFragmentDialog.show(getSupportFragmentManager(), ConnectingProgressFragment.class.getSimpleName());
			}

		}

		/**
		 * Offline mode with stored connection info rebuilds the database helper and boost data.
		 * Demo mode updates the local database. Otherwise the database, playback thread, radio
		 * services, supported codecs and sleep timer values are all refreshed.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			/* オフラインモード */
			if (CommonPreference.getInstance().isOfflineMode(mContext)) {
				if (CommonPreference.getInstance().isExistConnectInfo(mContext)) {
					//接続情報あり
					CommonDao.getInstance().deleteDBHelper();
					CommonDao.getInstance().createDBHelper();
					CommonControl.updateBoostData(mContext);
					Common.getInstance().clearUpdateLocalDB();
				}
			} else {
				// デモモードのデータベースのチェック
				if (CommonPreference.getInstance().isDemoMode(mContext)) {
					// Updates run under CommonDao.mSyncObj so they do not overlap other database
					// users of that lock.
					synchronized (CommonDao.mSyncObj) {
						// Boost data and the update flag change only when the local update returns
						// 0.
						if (CommonControl.updateLocalDatabase(mContext, mHandler) == 0) {
							CommonControl.updateBoostData(mContext);
							Common.getInstance().clearUpdateLocalDB();
							CommonSoundInfo.getInstance().setDBStatus(0);
						}
					}
				} else {

					boolean isStorageChanged = Common.getInstance().updateByExternalStorage(mContext);

					// System世代チェック
					String[] system = CommonControl.getSystemGeneration(mContext);
					// Only the first element of the system generation array is stored.
					CommonPreference.getInstance().setANAPSystem(mContext, system[0], "KeyANAPSysGeneration");
					boolean isConnect = CommonPreference.getInstance().isExistConnectInfo(mContext);
					if (isConnect) {
						synchronized (CommonDao.mSyncObj) {
							// Boost data is rebuilt when the local update returns 0, when no boost
							// data exists yet, or when external storage changed, even if the local
							// update failed.
							if ((CommonControl.updateLocalDatabase(mContext, mHandler) == 0) || !CommonBoost.getInstance().isExistBoostData() || isStorageChanged) {
								CommonControl.updateBoostData(mContext);
								Common.getInstance().clearUpdateLocalDB();
								CommonSoundInfo.getInstance().setDBStatus(0);
							}
						}
					}

					// ワーカースレッド開始
					if (CommonSoundInfo.getInstance().isDestroyedThread()) {
						// The worker thread is created again after onDestroy's destroyThread, and
						// started unless its mode is already 1.
						CommonSoundInfo.getInstance().createThread(mContext);
					}
					if (CommonSoundInfo.getInstance().getThreadMode() != 1) {
						CommonSoundInfo.getInstance().startThread();
					}

					ArrayList<ListRadioInfo> array = new ArrayList<ListRadioInfo>();
					int result = CommonControl.getContentList(mContext, array);
					int size = array.size();
					// Only a result of 0 with at least one service stores the list; missing logos
					// are fetched and cached first. Any other case stores null.
					if ((result == 0) && (array.size() > 0)) {
						for (int i = 0; i < size; i++) {
							ListRadioInfo info = array.get(i);
							Bitmap bm = Common.getInstance().getRadioLogo(info);
							if (bm == null) {
								Common.getInstance().setRadioLogo(info, info.getLogo(mContext));
							}
						}
						Common.getInstance().setRadioServiceList(array);
					} else {
						Common.getInstance().setRadioServiceList(null);
					}

					// An empty supported type list is stored as null.
					ArrayList<String> arrayCodec = new ArrayList<String>();
					arrayCodec.addAll(CommonControl.getSupportedFileType(mContext));
					if ((arrayCodec != null) && arrayCodec.size() > 0) {
						Common.getInstance().setSupportedArray(arrayCodec);
					} else {
						Common.getInstance().setSupportedArray(null);
					}

					// タイマーのentry情報を取得
					if (Common.isNfcSupported(mContext)) {
						ArrayList<Integer> arrayTimer = new ArrayList<Integer>();
						CommonControl.getSupportedSleepTimer(mContext, arrayTimer);
						// A timer list with one entry or none is stored as null, so a single value
						// never counts as a choice.
						if (arrayTimer.size() <= 1) {
							Common.getInstance().setSupportedSleepArray(null);
						} else {
							Common.getInstance().setSupportedSleepArray(arrayTimer);
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The dialog is closed only when it was shown and still has its Dialog.
			if (mConnectingProgressFragmentDialog != null && mConnectingProgressFragmentDialog.getDialog() != null) {
				mConnectingProgressFragmentDialog.onDismiss(mConnectingProgressFragmentDialog.getDialog());
				mConnectingProgressFragmentDialog = null;
			}

			// Runs on the main thread after the work, so the home view shows the refreshed data.
			showHome();

			// The mismatch notice is hidden only when the status says no update is needed.
			if (CommonSoundInfo.getInstance().getDBStatus() == Common.DATABASE_STATUS_NOT_NEED_UPDATE) {
				hideDbmismatch();
			}
		}
	}

	/**
	 * A database update notice returns the screen to home, which reloads or reselects the first
	 * function.
	 */
	@Override
	protected void notifyChangeUpdateDB() {
		showHome();
	}

	/**
	 * Static so code without a reference to the activity can ask for a home refresh on the next
	 * resume.
	 */
	public static void setDbUpdate(boolean dbUpdate) {
		mDbUpdate = dbUpdate;
	}

	/**
	 * The search always goes into the search frame, with the target taken from the current
	 * fragment and style 0.
	 */
	@Override
	public void showSearchFragment(String searchText, int searchTarget) {
		int frameId = R.id.search_frame;
		int type = getSearchTarget();
		int style = 0;
		// The frame is shown before the base class adds the search fragment to it.
		setSearchVisibility(true);
		super.showSearchFragment(searchText, searchTarget, frameId, type, style);
	}

	@Override
	public void setSearchVisibility(boolean isVisible) {
		setSearchVisibility(isVisible, null);
	}

	/**
	 * On tablets the main frame and search frame are swapped so only one is visible; the
	 * tempFragment argument is not used here.
	 */
	@Override
	public void setSearchVisibility(boolean isVisible, FunctionFragment tempFragment) {
		if (isVisible) {
			mSearchFrame.setVisibility(View.VISIBLE);
			if (Common.isTablet(mContext)) {
				findViewById(R.id.main_frame).setVisibility(View.GONE);
			}
		} else {
			mSearchFrame.setVisibility(View.GONE);
			if (Common.isTablet(mContext)) {
				findViewById(R.id.main_frame).setVisibility(View.VISIBLE);
			}
		}
		setDeviceViewVisibility();
		// ホームボタン
		setHomeButtonVisibility();
		DevLog.e("setSearchVisibility = " + mSearchFrame.getVisibility());
	}

	/**
	 * True only when the search frame is VISIBLE; GONE and INVISIBLE both give false.
	 */
	public boolean isSearchFrameVisibility() {

		return mSearchFrame.getVisibility() == View.VISIBLE;
	}

	/**
	 * 検索対象を取得する
	 *
	 * @return 検索対象
	 */
	private int getSearchTarget() {
		// 1 for the radio-related fragment types listed, 0 for everything else, including a null
		// current fragment.
		int target = 0;
		if ((mCurrentFragment instanceof InternetRadioFragment)
				|| (mCurrentFragment instanceof InternetRadioServiceFragment)
				|| (mCurrentFragment instanceof VTunerFragment)
				|| (mCurrentFragment instanceof TuneInFragment)
				|| (mCurrentFragment instanceof StationSearchFragment)
				|| (mCurrentFragment instanceof TermsOfUseFragment)) {

			target = 1;
		}
		return target;
	}

	@Override
	public void setDefaultSearchText(SearchView searchView) {
		if (searchView != null) {
			// Music search gets the database hint. Radio search picks the hint by service and also
			// stores the service name, which the station search later reads.
			int target = getSearchTarget();

			if (target == 0) {
				searchView.setQueryHint(getString(R.string.MBAPID_DBSEARCH_TEXTBOX));
			} else if (target == 1) {
				if (mCurrentFragment instanceof InternetRadioServiceFragment) {
					InternetRadioServiceFragment fragment = (InternetRadioServiceFragment) mCurrentFragment;
					if (fragment.getServiceName().equals("tunein")) {
						CommonPreference.getInstance().setRadioServiceName(mContext, "tunein");
						searchView.setQueryHint(getString(R.string.MBAPID_STNSEARCH_TEXTBOX2));
					} else {
						CommonPreference.getInstance().setRadioServiceName(mContext, "vTuner");
						searchView.setQueryHint(getString(R.string.MBAPID_STNSEARCH_TEXTBOX));
					}
				} else if ((mCurrentFragment instanceof TuneInFragment) || (mCurrentFragment instanceof TermsOfUseFragment)) {
					// TuneIn
					CommonPreference.getInstance().setRadioServiceName(mContext, "tunein");
					searchView.setQueryHint(getString(R.string.MBAPID_STNSEARCH_TEXTBOX2));
				} else if (mCurrentFragment instanceof VTunerFragment) {
					// vTuner
					CommonPreference.getInstance().setRadioServiceName(mContext, "vTuner");
					searchView.setQueryHint(getString(R.string.MBAPID_STNSEARCH_TEXTBOX));
				}
			}

			// Search text is limited to 64 characters for both targets.
			setLengthFilterForSearchBox(searchView, 64);
		}
	}

	/**
	 * True exactly when getSearchTarget returns 1.
	 */
	@Override
	public boolean isRadioSearch() {
		boolean result = false;
		if (getSearchTarget() == 1) {
			result = true;
		}

		return result;
	}

	/**
	 * Exposes the main-thread handler that this class uses for all posted view updates.
	 */
	@Override
	public  Handler getHandler() {
		return mHandler;
	}
}
