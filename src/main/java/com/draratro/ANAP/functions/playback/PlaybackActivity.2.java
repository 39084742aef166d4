package com.draratro.ANAP.functions.playback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FileTypeListener;
import com.draratro.ANAP.framework.ui.ConnectingProgressFragment;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.functions.sensme.SensMeIds;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.dao.SensMeDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;
import jp.co.draratro.lfx.anap.entity.PlayingAudioInfo;

@SuppressLint("ClickableViewAccessibility")
public class PlaybackActivity extends CommonFragmentActivity implements FileTypeListener
{
	// コンテキスト 
	private Context mContext;

	private TextView mTitle;

	private LayoutInflater mInflater;
	private LinearLayout mMainView;

	private FrameLayout mPlayFragment;

	private View mBackground;

	private ImageView mHomeButton;

	// 接続処理待ちダイアログ
	private ConnectingProgressFragment mConnectingProgressFragmentDialog;

	private int mPlaybackType = 0;
	private boolean mIsDemoMode = false;

	private Handler mHandler = new Handler();
	private Thread mShowProgressThread;
	private boolean mIsChangePlaybackType = false;

	private int mLauncherType = 0;


	private String mRadioService = "";
	private String mRadioStationId = "";
	private boolean mFromRadioJacket = false;
	private String mPlaylistName = "";
	private String mRadioTitle = null;
	private String mRadioBreadCrumb = null;
	private String mInternetRadioPath = null;
	private boolean mIsGetInfo;

	private String mHistoryObjectId = null;
	private int mHistoryLayer = 0;

	private String mContentScope = "";
	private String mSearchWord = "";
	private LinearLayout mFragment;
	private int mIsAlbumEditType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(9L);

		setTheme(R.style.Theme_Sherlock_Transparent);

		super.onCreate(savedInstanceState);

		mContext = this;

		mInflater = this.getLayoutInflater();

		mIsDemoMode = CommonPreference.getInstance().isDemoMode(mContext);

		// Intentからバンドルを取出す
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			mLauncherType = extras.getInt("key_edit_music_info", 0);

			// 渡されてきたBundle内のデータを設定
			mPlaybackType = extras.getInt("key_playback_type");
			mContentScope = extras.getString("key_content_scope");
			mSearchWord = extras.getString("key_search_word");
			mIsGetInfo = extras.getBoolean("key_get_music_info", false);
			mIsAlbumEditType = extras.getInt("key_edit_album_info", -1);

			mRadioService = extras.getString("key_service");
			mRadioTitle = extras.getString("key_title");
			mRadioBreadCrumb = extras.getString("key_breadcrumb");
			mInternetRadioPath = extras.getString("key_path");
			mRadioStationId = extras.getString("key_station_id");
			mPlaylistName = extras.getString("key_playlist_name");
			mFromRadioJacket = extras.getBoolean("key_from_radio", false);

			mHistoryObjectId = extras.getString("key_object_id_for_station_history");
			mHistoryLayer = extras.getInt("key_layer_method_for_station_history");
		}

		// These extras may be absent or null; they are replaced by empty strings so later equals()
		// calls and titles cannot fail on null.
		if (mRadioService == null) {
			mRadioService = "";
		}
		if (mRadioTitle == null) {
			mRadioTitle = "";
		}
		if (mRadioBreadCrumb == null) {
			mRadioBreadCrumb = "";
		}

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayOptions(16);

		if (Common.isTablet(mContext)) {
			setContentView(R.layout.playback);
		} else if (Common.isSmartPhone(mContext)) {
			setContentView(R.layout.phone_playback);

			getSupportActionBar().setCustomView(
					R.layout.phone_playback_action_bar);

			View backButton = findViewById(R.id.backButton);

			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String searchStrForPlaybackAudio =
							Common.getInstance().getSearchStrForPlaybackAudio();

					// With no saved search string the back button closes the activity; otherwise
					// it returns to the search results and clears the string so the next press
					// closes.
					if (searchStrForPlaybackAudio == null || searchStrForPlaybackAudio.isEmpty()) {
						finish();
					} else {
						showSearchFragment(searchStrForPlaybackAudio, 1);
						Common.getInstance().setSearchStrForPlaybackAudio(null);
					}
				}
			});

			View radioBackButton = findViewById(R.id.internetradioBackButton);
			radioBackButton.setOnClickListener(mRadioBackListener);
		}

		mTitle = (TextView) findViewById(R.id.title);

		mMainView = (LinearLayout) findViewById(R.id.main);
		mFragment = (LinearLayout) findViewById(R.id.fragment);
		mPlayFragment = (FrameLayout) findViewById(R.id.play_fragment);
		mBackground = findViewById(R.id.play_frame);

		mHomeButton = (ImageView) findViewById(R.id.homeIcon);

		PlayingAudioInfo playingAudioInfo =
				CommonSoundInfo.getInstance().getAudioInfo();

		// The picked jacket color is used only when the playing state is not 102 and the app is
		// online; otherwise the default background is used.
		if (playingAudioInfo.getState() != 102
				&& !CommonPreference.getInstance()
						.isOfflineMode(mContext)) {
			mBackground.setBackgroundColor(
					playingAudioInfo.getColorPicked());
		} else {
			mBackground.setBackgroundColor(
					getResources().getColor(R.color.default_background));
		}

		ImageView codecButton = (ImageView)getSupportActionBar().getCustomView()
				.findViewById(R.id.menu_item_action_codecfilter);
		super.setCodecFilterButton(codecButton);

		boolean isEdit = true;

		// Only one edit screen opens, checked in this order: music info fetch, album edit, then
		// music info edit for launcher types 1, 2 or 5.
		if (mIsGetInfo) {
			showGetMusicInfo();
		} else if (mIsAlbumEditType > 0) {
			showEditAlbum(mIsAlbumEditType);
		} else if ((1 == mLauncherType)
				|| (2 == mLauncherType)
				|| (5 == mLauncherType)) {
			showEditMusicInfo();
		} else {
			isEdit = false;
		}

		// Edit screens only register the playing-info listener and skip the player setup and
		// playback start below.
		if (isEdit) {
			setPlayingInfoListener(true);
		} else {

			// ActionBarをセットする
			setActionBar();

			setOptionMenuId(R.layout.playback_option_menu);
			setOptionMenuRadioId(R.layout.playback_option_menu_radio);

			initPlayerView();

			setPlayingAreaLayout(mPlaybackType);

			if (extras != null) {
				int position = extras.getInt("key_position");
				int id = extras.getInt("key_playback_id");
				// Unlike the line above, this falls back to SensMeIds.UNREGISTEREDID when the
				// extra is absent, so a negative value selects the stored demo index below.
				int selId = extras.getInt("key_playback_id", SensMeIds.UNREGISTEREDID);
				boolean isAllPlay = extras.getBoolean("key_all_play");

				// フォルダ再生時のフォルダID
				int folderId = extras.getInt("key_folder_id");

				if (mIsDemoMode) {
					int trackId;

					if (mPlaybackType == 2) {
						ArrayList<ListAreaAudio> audioList = new ArrayList<ListAreaAudio>();

						SensMeDao dao = new SensMeDao();

						dao.selectTracks(mContext, selId, audioList, "",
								CommonControl.getCodecCondition(mContext, CommonDao.AUDIO_TBL_S));

						if (audioList.size() > 0) {
							trackId = audioList.get(0).getId();
						} else {
							// With no matching SensMe tracks, demo mode falls back to track id
							// 101.
							trackId = 101;
						}
					} else {
						trackId = extras.getInt("key_audio_id");
					}

					int sensMeIndex;

					// A non-negative id picks the SensMe channel directly; otherwise the last demo
					// channel from preferences is reused.
					if (selId >= 0) {
						sensMeIndex = selId;
					} else {
						sensMeIndex = CommonPreference.getInstance().getDemoPlayingSensMeIndex(mContext);
					}
					setSensMeTitle(sensMeIndex);

					// The demo track id is stored before the view is built from it.
					CommonPreference.getInstance().setDemoPlayingTrackId(mContext, trackId);
					setPlayViewForDemo(trackId, false);
					setPlayQueueDemoData();
				} else {
					String playingAudioType = playingAudioInfo.getPlaybackType();

					if (mPlaybackType == 0) {
						if ("inactive".equals(playingAudioType)) {
							showSpotifyInactiveDialog();
						}
					} else {

						// An empty playback type from the current audio info means nothing is
						// loaded yet, so the view must be rebuilt for the requested type.
						if (playingAudioType.isEmpty()) {
							mIsChangePlaybackType = true;
						} else if (isRadio()) {
							// Starting a radio screen while local, SensMe, inactive or Spotify
							// Connect audio is playing needs the layout switched.
							if ("track".equals(playingAudioType)
									|| "folder".equals(playingAudioType)
									|| "sensMe".equals(playingAudioType)
									|| ("download".equals(playingAudioType)
											&& mRadioService.equals("spotify_connect"))
									|| ("inactive".equals(playingAudioType))) {
								mIsChangePlaybackType = true;
							}
						} else {
							// Starting a non-radio screen while a station or TuneIn download is
							// playing needs the layout switched the other way.
							if ("station".equals(playingAudioType)
									|| "stationHistory".equals(playingAudioType)
									|| "stationFavorite".equals(playingAudioType)
									|| ("download".equals(playingAudioType)
											&& mRadioService.equals("tunein"))) {
								mIsChangePlaybackType = true;
							}
						}

						// The main view stays hidden until setProgressDialog(false) posts
						// setViewVisibility(true), so the old layout is not shown under the new
						// playback type.
						if (mIsChangePlaybackType) {
							mMainView.setVisibility(View.INVISIBLE);
						}
					}

					String condition =
							CommonControl.getExternalStorageConditions(this);

					// Only radiko and TuneIn services are passed as station playback.
					Common.getInstance().initPlayback(mContext,
							position, mPlaybackType, 0, id,
							condition,
							selId,
							mRadioStationId, mRadioService.equals("radiko")
								|| mRadioService.equals("tunein"),
							mRadioService, mPlaylistName, isAllPlay,
							folderId, this);
				}
			}
		}
	}

	public void playResultError() {
		finish();
	}

	/** コンテンツ読み込み時のプログレスダイアログ表示/非表示 */
	public void setProgressDialog(boolean status) {
		// Demo mode never shows the progress dialog, and without Wi-Fi nothing is shown or
		// dismissed.
		if (!mIsDemoMode) {
			if (!Common.isWifiEnabled(mContext)) {
				return;
			}

			// Any running progress thread is interrupted first so two threads never show the
			// dialog at once.
			if (mShowProgressThread != null && mShowProgressThread.isAlive()) {
				mShowProgressThread.interrupt();
				mShowProgressThread = null;
			}

			// プログレスの表示
			if (status) {
				String stationId = CommonSoundInfo.getInstance().getStationId();

				// No progress is shown when the requested station is already playing or no station
				// id was given.
				if (isRadio() && stationId != null && mRadioStationId != null) {

					if (stationId.equals(mRadioStationId) || mRadioStationId.isEmpty()) {
						return;
					}
				}

				String playbackType = CommonSoundInfo.getInstance().
						getAudioInfo().getPlaybackType();
				// An inactive playback shows the inactive dialog instead of progress.
				if (playbackType.equals("inactive")) {
					return;
				}

				mShowProgressThread = new Thread(mProgressRunnable);
				mShowProgressThread.start();
			} else {
				// The dialog is dismissed only if a progress thread was started and its dialog
				// exists.
				if (mShowProgressThread != null && mConnectingProgressFragmentDialog != null && mConnectingProgressFragmentDialog.getDialog() != null) {
					mConnectingProgressFragmentDialog.onDismiss(mConnectingProgressFragmentDialog.getDialog());
					mConnectingProgressFragmentDialog = null;
				}
				// Restoring visibility is posted to the handler so it runs on the UI thread after
				// any pending view work.
				mHandler.post(new Runnable() {
					public void run() {
						if (mIsChangePlaybackType) {
							setViewVisibility(true);
							mIsChangePlaybackType = false;
						}
					}
				});
			}
		}
	}

}
