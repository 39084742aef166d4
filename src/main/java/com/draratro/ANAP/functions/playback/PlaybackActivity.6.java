package com.draratro.ANAP.functions.playback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FileTypeListener;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.functions.NeedUpdateDialog;
import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.functions.internetradio.spotify.SpotifyFragment;
import com.draratro.ANAP.functions.internetradio.vtuner.VTunerFragment;
import com.draratro.ANAP.functions.playlists.AddToPlaylistsFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.PlayingAudioInfo;

/**
 * Playback Activity<br>
 * （ジャケット画像／ＵＩコンポーネント画像は、プレイバックフレーム領域に表示する）
 */
@SuppressLint("ClickableViewAccessibility")
public class PlaybackActivity extends CommonFragmentActivity
		implements FileTypeListener {

	private LinearLayout mMainView;
	private LinearLayout mFragment;
	private FrameLayout mPlayFragment;

	private ImageView mPrevButton;
	private ImageView mPlayButton;
	private ImageView mNextButton;
	private ImageView mShuffleButton;
	private ImageView mRepeatButton;
	private ImageView mPlayPq;
	private ImageView mPlayFavoriteButton;
	private ImageView mPlayUnfavoriteButton;

	private ImageView mInternetRadioFavoriteButton;

	private ImageView mJacketImage;
	private View mJacketHeader;

	private TextView mTitle;

	private SeekBar mPlaySeek;
	private PlayQueueFragment mPlayQueueFragment;
	private SpotifyFragment mSpotifyFragment;
	private VTunerFragment mVTunerFragment;
	private FunctionFragment mCurrentFragment;

	private Handler mHandler;

	private SetFavoriteTask mTask;

	private boolean mIsPlayQueueShowing;

	private Context mContext;

	private int mRepeatType;
	private int mShuffleType;

	private boolean mIsDemoMode;

	// 前回の再生、リピート設定情報
	// デフォルトはＯＦＦ
	{
		mRepeatType = 0;
		mShuffleType = 0;
		mIsDemoMode = false;
		mHandler = new Handler();
		mIsPlayQueueShowing = false;
	}

	public void onClickPlayQueue() {
		PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance()
				.getAudioInfo();

		FragmentTransaction fr = null;
		int frameLayoutId = R.id.play_fragment;
		if (Common.isTablet(mContext)) {
			if (mJacketImage.getVisibility() == View.VISIBLE) {
				// jacket icon ==> Playlist
				mCurrentFragment = mPlayQueueFragment;
				fr = getSupportFragmentManager().beginTransaction();
				fr.replace(frameLayoutId, mPlayQueueFragment);
				fr.addToBackStack("PLAYQUEUE");

				mJacketImage.setVisibility(View.GONE);
				mJacketHeader.setVisibility(View.GONE);

				mPlayFragment.setVisibility(View.VISIBLE);
			} else {
				// Playlist ==> Jacket icon
				// Playlistを消す(Addto Playlist画面表示中の場合も含む)
				if (mCurrentFragment instanceof AddToPlaylistsFragment) {
					fr = getSupportFragmentManager().beginTransaction();
					fr.remove(mCurrentFragment);
				}

				if (mPlayQueueFragment != null) {
					if (fr == null) {
						fr = getSupportFragmentManager().beginTransaction();
					}
					fr.remove(mPlayQueueFragment);
				}

				mCurrentFragment = null;
				mJacketImage.setVisibility(View.VISIBLE);
				mJacketHeader.setVisibility(View.VISIBLE);

				mPlayFragment.setVisibility(View.GONE);
			}

			// In demo mode the SensMe index comes from preferences instead of the live audio info,
			// so the title matches the demo content.
			int sensMeID = audioInfo.getSensMeIndex();
			if (CommonPreference.getInstance().isDemoMode(mContext)) {
				sensMeID = CommonPreference.getInstance()
						.getDemoPlayingSensMeIndex(mContext);
			}
			setSensMeTitle(sensMeID);

		} else if (Common.isSmartPhone(mContext)) {
			if (mMainView.getVisibility() == View.VISIBLE) {
				mCurrentFragment = mPlayQueueFragment;
				fr = getSupportFragmentManager().beginTransaction();
				fr.replace(frameLayoutId, mPlayQueueFragment);
				fr.addToBackStack("PLAYQUEUE");
				mPlayFragment.setVisibility(View.VISIBLE);
				mMainView.setVisibility(View.GONE);
				mFragment.setVisibility(View.GONE);
				// タイトル変更
				mTitle.setText(getString(R.string.MBAPID_PLAYQUEUE_TITLE));

			} else {
				// Playlistを消す(Addto Playlist画面表示中の場合も含む)
				if (mCurrentFragment instanceof AddToPlaylistsFragment) {
					fr = getSupportFragmentManager().beginTransaction();
					fr.remove(mCurrentFragment);
				}

				if (mPlayQueueFragment != null) {
					if (fr == null) {
						fr = getSupportFragmentManager().beginTransaction();
					}
					fr.remove(mPlayQueueFragment);
				}
				mCurrentFragment = null;
				mPlayFragment.setVisibility(View.GONE);
				mMainView.setVisibility(View.VISIBLE);
				mFragment.setVisibility(View.GONE);
				
				int sensMeID = audioInfo.getSensMeIndex();
				if (CommonPreference.getInstance().isDemoMode(mContext)) {
					sensMeID = CommonPreference.getInstance()
							.getDemoPlayingSensMeIndex(mContext);
				}
				setSensMeTitle(sensMeID);
			}
		}

		// fr stays null when nothing was replaced or removed, for example closing while
		// mPlayQueueFragment is null and no AddToPlaylistsFragment is current; then no transaction
		// is committed.
		if (fr != null) {
			Common.setFragmentAnimation(fr);
			// Committing with state loss lets the toggle run after the activity state is saved, at
			// the cost of the change being lost if the activity is restored.
			fr.commitAllowingStateLoss();
		}

		// Visibility of the play frame, not which branch ran, decides the queue icon and
		// mIsPlayQueueShowing, so both stay in step with what is on screen after any of the paths
		// above.
		if (mPlayFragment.getVisibility() == View.VISIBLE) {
			mPlayPq.setImageResource(ImgID.PLAY_PQ_CLOSE);
			mIsPlayQueueShowing = true;
		} else {
			mPlayPq.setImageResource(ImgID.PLAY_PQ_OPEN);
			mIsPlayQueueShowing = false;
			setOptionMenuId(R.layout.playback_option_menu);
			setOptionMenuRadioId(R.layout.playback_option_menu_radio);
		}

		// Demo mode always resets the queue to index 0, because the live list index belongs to
		// real playback.
		int index = 0;
		if (!mIsDemoMode) {
			index = audioInfo.getListIndex();
		}
		mPlayQueueFragment.changeListIndex(index);
	}

	/**
	 * Spotifyリストに画面を設定する
	 */
	public void onShowSpotifyList(boolean isShow) {

		FragmentTransaction fr = null;
		int frameLayoutId = R.id.play_fragment;
		if (Common.isTablet(mContext)) {
			if (isShow) {
				String breadCrumb = getString(R.string.MBAPID_SPOTIFY_TITLE1)
						+ " / " + getString(R.string.MBAPID_SPOTIFY_TITLE2);
				String title = getString(R.string.MBAPID_SPOTIFYPLAYING_TITLE1);
				// A new SpotifyFragment is created on each show; the previous one is cleared and
				// dropped only on hide.
				mSpotifyFragment = new SpotifyFragment(breadCrumb, title);		
				mCurrentFragment = mSpotifyFragment;
				fr = getSupportFragmentManager().beginTransaction();
				fr.replace(frameLayoutId, mCurrentFragment);

				mJacketImage.setVisibility(View.GONE);
				mPlayFragment.setVisibility(View.VISIBLE);
			} else {

				// Only a Spotify fragment is popped; with any other current fragment the views are
				// still reset but the back stack is left as it is.
				if (mCurrentFragment instanceof SpotifyFragment) {
					getSupportFragmentManager().popBackStack();
					if (mSpotifyFragment != null) {
						mSpotifyFragment.clear();	
						mSpotifyFragment = null;
					}	
				}
				
				mJacketImage.setVisibility(View.VISIBLE);
				mPlayFragment.setVisibility(View.GONE);
				mCurrentFragment = null;
			}

		} else if (Common.isSmartPhone(mContext)) {
			if (isShow) {
				mSpotifyFragment = new SpotifyFragment();
				mCurrentFragment = mSpotifyFragment;
				fr = getSupportFragmentManager().beginTransaction();
				fr.replace(frameLayoutId, mCurrentFragment);
				mPlayFragment.setVisibility(View.VISIBLE);
				mMainView.setVisibility(View.GONE);
				mFragment.setVisibility(View.GONE);
			} else {
				if (mCurrentFragment instanceof SpotifyFragment) {
					getSupportFragmentManager().popBackStack();
					if (mSpotifyFragment != null) {
						mSpotifyFragment.clear();
						mSpotifyFragment = null;
					}		
				}
				
				mPlayFragment.setVisibility(View.GONE);
				mMainView.setVisibility(View.VISIBLE);
				mFragment.setVisibility(View.GONE);
				mCurrentFragment = null;
			}
		}

		if (fr != null) {
			Common.setFragmentAnimation(fr);
			fr.commitAllowingStateLoss();
		}

		if (mPlayFragment.getVisibility() == View.VISIBLE) {
			mPlayPq.setImageResource(ImgID.PLAY_PQ_CLOSE);
			mIsPlayQueueShowing = true;
		} else {
			mPlayPq.setImageResource(ImgID.PLAY_PQ_OPEN);
			mIsPlayQueueShowing = false;
			setOptionMenuId(R.layout.playback_option_menu);
			setOptionMenuRadioId(R.layout.playback_option_menu_radio);
		}			
	}

	/** Previousを押した時に呼ばれる。 */
	private void onClickPrev() {
		// The control call blocks, so it runs off the UI thread; the progress dialog is raised
		// first so it is visible while the call runs.
		setProgressDialog(true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				final int resCode = CommonControl.setPlayPreviousContent(mContext);
				// 41046 is handled before the Spotify check, so the inactive dialog shows whatever
				// is playing; other non-zero codes show a dialog only while Spotify plays.
				if (resCode == 41046) {
					showSpotifyInactiveDialog();
				} else if (isSpotifyPlaying() && resCode != 0) {
					showSpotifyErrorDialog(resCode);
				}
			}
		}).start();
	}

	/** Nextを押した時に呼ばれる */
	private void onClickNext() {
		setProgressDialog(true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				final int resCode = CommonControl.setPlayNextContent(mContext);
				if (resCode == 41046) {
					showSpotifyInactiveDialog();
				} else if (isSpotifyPlaying() && resCode != 0) {
					showSpotifyErrorDialog(resCode);
				}
			}
		}).start();
	}

	/** Play or Pauseボタンを押した時に呼ばれる */
	private void onClickPlay(View view) {
		// Demo mode only flips the saved state between 101 and 103 and shows the matching icon;
		// nothing is sent to the device.
		if (mIsDemoMode) {
			int res = ImgID.PLAY_PAUSE;
			if (CommonPreference.getInstance().getDemoPlayingState(mContext) == 101) {
				CommonPreference.getInstance().setDemoPlayingState(mContext,
						103);
				res = ImgID.PLAY_PLAY;
			} else {
				CommonPreference.getInstance().setDemoPlayingState(mContext,
						101);
			}
			mPlayButton.setImageResource(res);
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The view is refreshed only when the pause call reports success; on failure
					// the button keeps its old icon.
					if (CommonControl.pausePlayingContent(mContext)) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								updatePlayPauseView();
							}
						});
					}
				}
			}).start();
		}
	}

	private void updatePlayPauseView() {
		// This method is reached from a worker thread, so icon changes are posted to the handler;
		// 101 shows the pause icon and 102 or 103 show play.
		switch (CommonSoundInfo.getInstance().getState()) {
		case 101:

			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mPlayButton.setImageResource(ImgID.PLAY_PAUSE);
				}
			});
			break;
		case 102:
		case 103:
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mPlayButton.setImageResource(ImgID.PLAY_PLAY);
				}
			});
			break;
		default:
			break;
		}

		updateDisAllowView();

		startNotification();
	}

	/**
	 * 各ボタンの有効制御
	 */
	@Override
	public void updateDisAllowView() {
		if (!mIsDemoMode) {
			boolean isPlay = CommonSoundInfo.getInstance().getAudioInfo()
					.isPlayAvailable();
			boolean isPause = CommonSoundInfo.getInstance().getAudioInfo()
					.isPauseAvailable();
			int state = CommonSoundInfo.getInstance().getState();

			// The button toggles, so it is enabled only if the action it would take now is
			// allowed: with only play allowed it needs state 103, with only pause allowed it needs
			// state 101.
			if (isPlay && isPause) {
				setEnableView(mPlayButton, true);
			} else if (isPlay && !isPause) {
				if (state == 103) {
					setEnableView(mPlayButton, true);
				} else {
					setEnableView(mPlayButton, false);
				}
			} else if (!isPlay && isPause) {
				if (state == 101) {
					setEnableView(mPlayButton, true);
				} else {
					setEnableView(mPlayButton, false);
				}
			} else if (!isPlay && !isPause) {

				setEnableView(mPlayButton, false);
			}

			boolean isSeek = CommonSoundInfo.getInstance().getAudioInfo()
					.isSeekAvailable();
			setEnableView(mPlaySeek, isSeek);

			boolean isPrev = CommonSoundInfo.getInstance().getAudioInfo()
					.isPrevAvailable();

			// Previous stays enabled when seeking is allowed even though previous is not.
			if (isPrev == false && isSeek == true) {
				setEnableView(mPrevButton, true);
			} else {
				setEnableView(mPrevButton, isPrev);
			}

			boolean isNext = CommonSoundInfo.getInstance().getAudioInfo()
					.isNextAvailable();
			setEnableView(mNextButton, isNext);

			boolean isShuffle = CommonSoundInfo.getInstance().getAudioInfo()
					.isShuffleAvailable();
			setEnableView(mShuffleButton, isShuffle);

			boolean isRepeatAll = CommonSoundInfo.getInstance().getAudioInfo()
					.isRepeatAllAvailable();
			boolean isRepeatTrack = CommonSoundInfo.getInstance()
					.getAudioInfo().isRepeatTrackAvailable();

			if (isRepeatAll == false && isRepeatTrack == false) {
				setEnableView(mRepeatButton, false);
			} else {
				setEnableView(mRepeatButton, true);
			}

			// The base update runs only outside demo mode; in demo mode no button is changed here.
			super.updateDisAllowView();
		}
	}

	private void onClickShuffle(View view) {
		int setType = 0;
		// Cycle 0 -> 1 -> 3 for folder playback or 2 otherwise -> 0; spotify_connect skips the
		// second step and goes back to 0.
		switch (mShuffleType) {
		case 0:
			setType = 1;
			break;
		case 1:
			// In demo mode serviceName stays empty, so only the folder test can change the result.
			String playbackType = "";
			String serviceName = "";
			if (mIsDemoMode) {
				playbackType = CommonPreference.getInstance().getDemoPlayingType(mContext);
			} else {
				PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
				playbackType = audioInfo.getPlaybackType();
				serviceName = audioInfo.getServiceName();
			}

			if ("folder".equals(playbackType)) {
				setType = 3;
			} else {
				if (serviceName.equals("spotify_connect")) {
					setType = 0;
				} else {
					setType = 2;
				}
			}
			break;
		case 2:
			setType = 0;
			break;
		case 3:
			setType = 0;
			break;
		default:
			break;
		}
		if (mIsDemoMode) {
			mShuffleType = setType;
			CommonPreference.getInstance().setDemoPlayShuffle(this,
					mShuffleType);
			setShuffleButton(setType);
		} else {
			setShuffleType(setType);
		}
	}

	/**
	 * スレッドでフラグ設定を行う。
	 * 
	 * @param setType
	 */
	private void setShuffleType(final int setType) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				int resCode = CommonControl.setShuffleType(mContext, setType);
				// The icon changes only after the device accepts the new type; on failure
				// mShuffleType keeps the old value.
				if (resCode == 0) {
					setShuffleButton(setType);
				} else if (resCode == 41046) {
					showSpotifyInactiveDialog();
				} else if (isSpotifyPlaying() && resCode != 0) {
					showSpotifyErrorDialog(resCode);
				}
			}
		}).start();
	}

	/**
	 * シャッフルのアイコンの表示を切り替える。
	 * 
	 * @param setType
	 */
	private void setShuffleButton(int setType) {
		// mShuffleType is updated here, possibly on a worker thread, while only the image change
		// is posted to the UI thread.
		mShuffleType = setType;
		int id = ImgID.PLAY_SHUF_OFF;
		switch (setType) {
		case 0:
			id = ImgID.PLAY_SHUF_OFF;
			break;
		case 1:
			// Type 1 shows the plain "on" icon for Spotify and the tracks icon otherwise.
			if (isSpotifyPlaying()) {
				id = ImgID.PLAY_SHUF_ON;
				break;
			}
			id = ImgID.PLAY_SHUF_TRACKS;
			break;
		case 2:
			id = ImgID.PLAY_SHUF_ALBUMS;
			break;
		case 3:
			id = ImgID.PLAY_SHUF_FOLDERS;
			break;
		default:
			break;
		}
		if (mIsDemoMode) {
			CommonPreference.getInstance().setDemoPlayShuffle(mContext,
					mShuffleType);
		}
		final int imageId = id;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mShuffleButton.setImageResource(imageId);
			}
		});
	}

	/** お気に入りボタン押した時に呼ばれる */
	private void onClickFavorite(boolean isAudio) {
		if (CommonControl.isNeedUpdateDeviceVersion(mContext)) {
			// 更新の必要あり
			NeedUpdateDialog dialog = new NeedUpdateDialog(mContext);
			dialog.show();
		} else {

			int type = 0;
			PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance()
					.getAudioInfo();
			// Rating 1 means favourite, so pressing again clears it to 0; -1, 0 and -2 set it to
			// 1. Other ratings fall through with type 0.
			switch (audioInfo.getRating()) {
			case 1: // お気に入り解除
				type = 0;

				break;
			case -1: // お気に入り登録
			case 0:
			case -2:
				type = 1;
				break;
			default:
				break;
			}

			setPlayFavoriteType(audioInfo, type, isAudio);
		}
	}

	/** お気に入り・お気に入り解除状態を設定する。 */
	private void setPlayFavoriteType(PlayingAudioInfo audioInfo, int type,
			boolean isAudio) {
		// 既に実行中の場合は生成しない
		if (mTask == null) {
			int id = R.string.MBAPID_DBSYNCING_MSG;
			// tunein and spotify_connect show a generic processing message instead of the database
			// sync message.
			if (audioInfo.getServiceName().equals("tunein") || audioInfo.getServiceName().equals("spotify_connect")) {
				id = R.string.MBAPID_PROCESSING_MSG;
			}

			mTask = new SetFavoriteTask(audioInfo, isAudio, id, type);
			mTask.execute((Void) null);
		}
	}

	/** お気に入り解除ボタンを押した時に呼ばれる */
	private void onClickUnfavorite() {
		if (CommonControl.isNeedUpdateDeviceVersion(mContext)) {
			// 更新の必要あり
			NeedUpdateDialog dialog = new NeedUpdateDialog(mContext);
			dialog.show();
		} else {
			int type = 0;
			PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance()
					.getAudioInfo();
			// Rating -1 clears to 0; 0, -2 and 1 set -1, so unfavouriting replaces a favourite.
			switch (audioInfo.getRating()) {
			case -1: // お気に入り解除
				type = 0;

				break;
			case 0:
			case -2:
			case 1:
				type = -1;
				break;
			default:
				break;
			}

			setPlayFavoriteType(audioInfo, type, true);
		}
	}

	/**
	 * お気に入りの状態を設定する
	 * 
	 * @param rating
	 *            現在の状態
	 */
	private void setRatingState(final int rating) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// Nothing is updated while radiko plays. Ratings other than 1 and -1 leave both
				// icons off.
				if (!isRadikoPlaying()) {
					int favorite = ImgID.PLAY_FAVORITE_OFF;
					int unfavorite = ImgID.PLAY_UNFAVORITE_OFF;
					switch (rating) {
					case 1:
						favorite = ImgID.PLAY_FAVORITE_ON;
						break;
					case -1:
						unfavorite = ImgID.PLAY_UNFAVORITE_ON;
						break;
					default:
						break;
					}

					// Radio uses only the single favourite button; the unfavourite icon is never
					// set there.
					if (isRadio()) {
						// お気に入りが表示されているパターン
						mInternetRadioFavoriteButton.setImageResource(favorite);
						if (isVTunerPlaying() && mVTunerFragment != null) {
							mVTunerFragment.updateFavoriteStateAtRating(rating);
						}
					} else {
						mPlayFavoriteButton.setImageResource(favorite);
						mPlayUnfavoriteButton.setImageResource(unfavorite);
						// お気に入り変更によるリスト更新
						mPlayQueueFragment.notifyDataSetChanged();
					}

				}
			}
		});

	}

	/** リピートボタン押した時に呼ばれる */
	private void onClickRepeat(View view) {
		int setType = 0;
		// For Spotify the cycle skips a repeat mode the source does not offer; with neither
		// offered the press does nothing.
		if (isSpotifyPlaying()) {
			// Spotifiのみ
			switch (mRepeatType) {
				case 0:
					if (CommonSoundInfo.getInstance().getAudioInfo()
							.isRepeatTrackAvailable()) {
						setType = 1;
						break;
					} else if (CommonSoundInfo.getInstance().getAudioInfo()
							.isRepeatAllAvailable()) {
						setType = 2;
						break;
					} else {
						return;
					}
				case 1:
					if (CommonSoundInfo.getInstance().getAudioInfo()
							.isRepeatAllAvailable()) {
						setType = 2;
						break;
					} else {
						setType = 0;
						break;
					}
				case 2:
					setType = 0;
					break;
				default:
					break;
			}
		} else {
			// Spotify以外
			switch (mRepeatType) {
				case 0:
					setType = 1;
					break;
				case 1:
					setType = 2;
					break;
				case 2:
					setType = 0;
					break;
				default:
					break;
			}
		}

		if (mIsDemoMode) {
			mRepeatType = setType;
			CommonPreference.getInstance().setDemoPlayRepeat(this, mRepeatType);
			setRepeatButton(setType);
		} else {
			setRepeatType(setType);
		}
	}

	/**
	 * スレッドでフラグ設定を行う。
	 * 
	 * @param setType
	 */
	private void setRepeatType(final int setType) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final int resCode = CommonControl.setRepeatType(mContext, setType);
				// The repeat icon changes only after the device accepts the type; errors follow
				// the same dialog rules as previous and next.
				if (resCode == 0) {
					setRepeatButton(setType);
				} else if (resCode == 41046) {
					showSpotifyInactiveDialog();
				} else if (isSpotifyPlaying() && resCode != 0) {
					showSpotifyErrorDialog(resCode);
				}
			}
		}).start();
	}

}
