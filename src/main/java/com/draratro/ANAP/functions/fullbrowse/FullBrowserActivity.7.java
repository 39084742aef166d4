package com.draratro.ANAP.functions.fullbrowse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FileTypeListener;
import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.common.DemoModeContent;
import com.draratro.ANAP.functions.common.ListAreaAudioAdapter;
import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.ANAP.functions.sensme.SensMeIds;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.dao.DemoDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonBoost;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;
import jp.co.draratro.lfx.anap.entity.PlayingAudioInfo;
import jp.co.draratro.lfx.anap.view.MarqueeView;

@SuppressLint("ClickableViewAccessibility")
public class FullBrowserActivity extends CommonFragmentActivity
	implements View.OnTouchListener, FileTypeListener {

	private Handler mHandler;
	private Context mContext;

	//--------------------------------------------------------------------------------------
	// Variable to control play-back
	//--------------------------------------------------------------------------------------
	private int mPlayKind;
	private int mPosition;

	//--------------------------------------------------------------------------------------
	// Variable to control play-back
	//--------------------------------------------------------------------------------------
	// PlayKind
	//	0:	Open the play-back screen.
	//	1:	Play the selected item.
	//	2:	Play the item, or play all when no position is selected.
	//	3: 	Play SensMe.
	//--------------------------------------------------------------------------------------
	private int mPlayId;
	private String mExternalCondition = "";
	private int mSensMeId;

	private ListAreaAudioAdapter areaAudioAdapter;

	//for  SeekBar
	private int mDemoTotalTime = 0;

	// for UI
	private SeekBar mPlaySeek;
	private LinearLayout mBackground;
	private MarqueeView mMiniTrackTitle;
	private MarqueeView mMiniRadioTitle;
	private MarqueeView mMiniArtistName;
	private MarqueeView mMiniAlbumName;
	private ImageView mMiniJacket;
	private TextView mNowTime;
	private TextView mTotalTime;

	//activityを保持する変数
	private CommonFragmentActivity mActivity;

	//リピート種別を保持する変数
	private int mRepeatType = 0;
	//シャッフル種別を保持する変数
	private int mShuffleType = 0;

	//デモモードフラグ
	private boolean mIsDemoMode = false;

	//リピート
	private ImageView mRepeatButton;
	//シャッフル
	private ImageView mShuffleButton;
	//プレイ・ストップ
	private ImageView mPlayButton;
	//next
	private ImageView mNextButton;
	//prev
	private ImageView mPrevButton;

	//--------------------------------------------------------------------------------------
	// Private variable
	//--------------------------------------------------------------------------------------
	private ImageView mRadioJacket;

	@Override
	public void updateDisAllowView() {
		if (!CommonPreference.getInstance().isDemoMode(mContext)) {
			boolean isPlayAvailable = CommonSoundInfo.getInstance().getAudioInfo().isPlayAvailable();
			boolean isPauseAvailable = CommonSoundInfo.getInstance().getAudioInfo().isPauseAvailable();
			int status = CommonSoundInfo.getInstance().getState();

			// The play button stays enabled when both play and pause are offered; when only one is
			// offered it is enabled only in the state where that action applies (103 for play, 101
			// for pause), and disabled when neither is offered.
			if (isPlayAvailable && isPauseAvailable) {
				//当ボタンのactiveを維持する
				setEnableView(mPlayButton,true);
			} else if (isPlayAvailable && !isPauseAvailable) {
				if (status == 103) {
					setEnableView(mPlayButton,true);
				} else {
					//other
					setEnableView(mPlayButton,false);
				}
			} else if (!isPlayAvailable && isPauseAvailable) {
				if (status == 101) {
					setEnableView(mPlayButton,true);
				} else {
					//other
					setEnableView(mPlayButton,false);
				}
			} else if (!isPlayAvailable && !isPauseAvailable) {
				setEnableView(mPlayButton,false);
			}

			boolean isSeekAvailable = CommonSoundInfo.getInstance().getAudioInfo().isSeekAvailable();
			boolean isPrevAvailable = CommonSoundInfo.getInstance().getAudioInfo().isPrevAvailable();
			// Prev stays enabled when seeking is offered even though prev itself is not.
			if (!isPrevAvailable && isSeekAvailable) {
				setEnableView(mPrevButton,true);
			} else {
				setEnableView(mPrevButton,isPrevAvailable);
			}
			boolean isNextAvailable = CommonSoundInfo.getInstance().getAudioInfo().isNextAvailable();
			setEnableView(mNextButton,isNextAvailable);
			// シーク
			setEnableView(mPlaySeek,isSeekAvailable);

			// シャッフル
			setEnableView(mShuffleButton,CommonSoundInfo.getInstance().getAudioInfo().isShuffleAvailable());

			// リピート押下可否　トラックorAll　のどれか一つが有効ならリピートボタン有効
			if (CommonSoundInfo.getInstance().getAudioInfo().isRepeatAllAvailable()
					|| CommonSoundInfo.getInstance().getAudioInfo().isRepeatTrackAvailable()) {
				setEnableView(mRepeatButton,true);
			} else {
				setEnableView(mRepeatButton,false);
			}


			// The parent update runs only outside demo mode; in demo mode the buttons are left as
			// the demo setup enabled them.
			super.updateDisAllowView();
		}

	}

	@Override
	protected void setMiniPlayerVisibility() {
		// Shuffle and repeat are read from the demo preference in demo mode and from the player
		// otherwise, then both buttons and the enabled state are refreshed.
		super.setMiniPlayerVisibility();
		if (mIsDemoMode) {
			mShuffleType = CommonPreference.getInstance().getDemoPlayShuffle(mContext);
			mRepeatType = CommonPreference.getInstance().getDemoPlayRepeat(mContext);

		} else {
			mShuffleType = CommonSoundInfo.getInstance().getAudioInfo().getShuffle();
			mRepeatType = CommonSoundInfo.getInstance().getAudioInfo().getRepeat();
		}
		setShuffleButton(mShuffleType);
		setRepeatButton(mRepeatType);
		updateDisAllowView();
	}

	@Override
	protected void setDemoMode() {
		super.setDemoMode();
		setDemoMiniPlayer();
	}

	/**
	 * 画面にデモ再生状態を設定
	 */
	private void setDemoMiniPlayer() {
		//----------------------------------------------------------------
		// Get Play Audio Info
		//----------------------------------------------------------------
		int id = CommonPreference.getInstance().getDemoPlayingTrackId(mContext);
		DemoDao demoDao = new DemoDao();
		DemoDao.ListAreaDemo demo = demoDao.selectDemoInfo(mContext,id);

		//----------------------------------------------------------------
		// Get Album jacket
		//----------------------------------------------------------------
		int jacketId = DemoModeContent.getInstance().getDemoAlbumJacket(id);

		Common.setImageBitmap(mContext, mMiniJacket, jacketId);
		String trackTitle = demo.getName();
		mMiniTrackTitle.setText(trackTitle);
		mMiniTrackTitle.startSyncMarquee();
		String albumName = demo.getAlbumName();
		mMiniAlbumName.setText(albumName);
		mMiniAlbumName.startSyncMarquee();
		String artistName = demo.getArtistName();
		mMiniArtistName.setText(artistName);
		mMiniArtistName.startSyncMarquee();
		// The seek bar maximum is the demo duration and progress starts at 0; the total is kept in
		// mDemoTotalTime for later progress updates.
		int totalTime = demo.getDuration();
		mTotalTime.setText(Common.getTimeForDisp(totalTime));
		mPlaySeek.setMax(totalTime);
		mPlaySeek.setProgress(0);
		mDemoTotalTime = totalTime;

		//背景色
		int color = DemoModeContent.getInstance().getColorPicked(id);
		mBackground.setBackgroundColor(color);

		String type = CommonPreference.getInstance().getDemoPlayingType(mContext);


		// In demo mode a folder-only shuffle value (3) is not kept for a track demo and an album
		// value (2) is not kept for a folder demo; each is swapped for the other and written back
		// to the preference before the button is drawn, so the stored and shown shuffle stay in
		// step with the demo playing type.
		if (3 == mShuffleType && "track".equals(type)) {
			mShuffleType = 2;
			CommonPreference.getInstance().setDemoPlayShuffle(mContext,mShuffleType);
			setShuffleButton(mShuffleType);

		} else if (2 == mShuffleType
				&& "folder".equals(type)) {

			mShuffleType = 3;
			CommonPreference.getInstance().setDemoPlayShuffle(mContext,mShuffleType);
			setShuffleButton(mShuffleType);
		}

		int state = CommonPreference.getInstance().getDemoPlayingState(mContext);
		if (state == 101) {
			mPlayButton.setImageResource(ImgID.FTR_PLAYER_PAUSE);
		} else {
			mPlayButton.setImageResource(ImgID.FTR_PLAYER_PLAY);
		}

		// The shuffle and repeat buttons are redrawn from the preference rather than from the
		// fields, so they show whatever the swap above stored.
		int shuffleType = CommonPreference.getInstance().getDemoPlayShuffle(mContext);
		setShuffleButton(shuffleType);

		int repeatType = CommonPreference.getInstance().getDemoPlayRepeat(mContext);
		setRepeatButton(repeatType);

		setEnableView(mPlayButton,true);

		setEnableView(mPrevButton,true);
		setEnableView(mNextButton,true);
		// シーク
		setEnableView(mPlaySeek,true);
		// リピート
		setEnableView(mRepeatButton,true);
		// シャッフル
		setEnableView(mShuffleButton,true);

	}

	/**
	 * 再生情報を画面に表示する
	 */
	private void setPlayingView() {
		//----------------------------------------------------------------
		// Get Play Audio Info
		//----------------------------------------------------------------
		PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
		mMiniTrackTitle.setText(audioInfo.getTrackName());
		mMiniTrackTitle.startSyncMarquee();

		mMiniArtistName.setText(audioInfo.getArtist());
		mMiniArtistName.startSyncMarquee();

		mMiniRadioTitle.setText(audioInfo.getTrackName());
		mMiniRadioTitle.startSyncMarquee();

		// The album name view is null-checked here, while the other title views are not.
		if (mMiniAlbumName != null) {
			mMiniAlbumName.setText(audioInfo.getAlbumName());
			mMiniAlbumName.startSyncMarquee();
		}
		// In demo mode the time and seek bar are driven by the demo setup, not by player info.
		if (!mIsDemoMode) {
			setNowTime(audioInfo.getPlayingTime(), audioInfo.getDurationTime());
			setPlaySeekBar(audioInfo.getPlayingTime(), audioInfo.getDurationTime());
		}

		//---------------------------------------------------------------
		// get jacket
		//---------------------------------------------------------------

		Drawable drawable = CommonSoundInfo.getInstance().getCoverArt();
		Drawable coverArvDrawable;
		Drawable radioDrawable;
		Drawable radikoIcon;

		// With no cover art, default artwork is shown and the radio logo is TuneIn or vTuner
		// depending on the source. With cover art, both jackets use it, and a radiko background is
		// added only while radiko plays; otherwise the background is cleared with null.
		if (drawable == null) {
			// ミニアルバムアートワーク
			coverArvDrawable = this.getResources().getDrawable(ImgID.FTR_PLAYER_COVERART);
			radikoIcon = null;
			// ラジオ ロゴ
			if(isTuneInPlaying()){
				radioDrawable = this.getResources().getDrawable(ImgID.PLAY_TUNEIN_LOGO);
			} else {
				radioDrawable = this.getResources().getDrawable(ImgID.VTUNER_LOGO);
			}

		} else {
			// ミニアルバムアートワーク
			coverArvDrawable = drawable;
			radioDrawable = drawable;
			// radiko BG
			radikoIcon = null;
			if(isRadikoPlaying()){
				radikoIcon = this.getResources().getDrawable(ImgID.BROWSE_RADIKO_BG);
			}

		}
		mMiniJacket.setImageDrawable(coverArvDrawable);
		mRadioJacket.setImageDrawable(radioDrawable);
		Common.setBackgroundDrawable(mRadioJacket,radikoIcon);


		// Runs after the labels and art are set so shuffle, repeat and the enabled state match the
		// same player snapshot.
		setMiniPlayerVisibility();

		//再生中のオーディオを取得するようにする
		areaAudioAdapter.notifyDataSetChanged();
	}

	@Override
	public void startPlayback(int id) {
		//----------------------------------------------------------------
		// PlayKind
		//	PlayKind - 0		... Open Playback screen
		//	PlayKind - 1		... Play Selected Item
		//	PlayKind - 2		... Play Selected Item or Play All
		//	PlayKind - 3	 	... SensMe
		//----------------------------------------------------------------
		if (mPlayKind == 1) {
			//----------------------------------------------------------------
			// New Export Format
			//----------------------------------------------------------------
			Common.getInstance().initPlayback(mContext, mPosition,
					11,
					1,
					mPlayId, mExternalCondition, mSensMeId, "", false, "", "",
					true, 0, mActivity);
		} else if (mPlayKind == 0) {
			Intent intent = new Intent(mContext, PlaybackActivity.class);

			//----------------------------------------------------------------
			// clear value of key_position
			//----------------------------------------------------------------
			int pos = -1;
			// -1 clears any earlier position, so the playback screen opens on what is already
			// playing.
			intent.putExtra("key_position", pos);
			intent.putExtra("key_playback_type",
					0);

			boolean isAllPlay = false;
			intent.putExtra("key_all_play", isAllPlay);

			int value = 1;
			intent.putExtra("key_base_type", value);
			if (id == R.id.radioLogo) {
				intent.putExtra("key_from_radio", true);
			}

			// In demo mode the playback screen is given the demo track id, because there is no
			// player state to read it from.
			if (mIsDemoMode) {
				int trackId = CommonPreference.getInstance().getDemoPlayingTrackId(mContext);
				intent.putExtra("key_audio_id",
						trackId);
			}

			// Request code 0 is used here, so returning from playback sends the user home through
			// onActivityResult.
			startActivityForResult(intent, 0);
			Common.overridePendingTransition(mActivity, 1);

		} else if (mPlayKind == 2) {
			//----------------------------------------------------------------
			// New Export Format
			//----------------------------------------------------------------
			boolean isAllPlay = false;
			// A position of -1 means play all. If every track in the list is disliked or
			// unplayable, playback is not started at all.
			if (mPosition == -1) {
				isAllPlay = true;
				ArrayList<ListAreaAudio> list = new ArrayList<ListAreaAudio>();
				CommonBoost.getInstance().getAreaAudioForUI(list);
				if(Common.isAllDislikeOrUnPlayable(mContext, list, mHandler)){
					return;
				}
			}

			Common.getInstance().initPlayback(mContext, mPosition,
					5,
					1,
					mPlayId, mExternalCondition, mSensMeId, "", false, "", "",
					isAllPlay, 0, mActivity);

		} else if (mPlayKind == 3) {
			// An unregistered SensMe id does nothing. Error type 1 shows a toast on the activity
			// handler, type 2 shows a dialog, and any other value opens playback from position 0
			// with play all set.
			if(mSensMeId != SensMeIds.UNREGISTEREDID) {
				//----------------------------------------------------------------
				// SensME category
				//----------------------------------------------------------------
				String currentExternalCond = CommonControl
						.getExternalStorageConditions(mContext);
				String codecCond = CommonControl.getCodecCondition(mContext,
						CommonDao.AUDIO_TBL_S);
				int errorType = Common.checkSensMe(mContext, mSensMeId,
						currentExternalCond, codecCond);

				switch (errorType) {
					case 1:
						mActivity.getHandler().post(new Runnable() {
							@Override
							public void run() {
								ToastUtil.showToast(mContext,
										R.string.MBAPID_UNPLAYABLEERR_MSG,
										Toast.LENGTH_SHORT);
							}
						});
						break;
					case 2:
						Common.showMessageDialog(mContext,
								R.string.MBAPID_NOTRACKSERR_MSG,
								R.string.MBAPID_NOTRACKSERR_BTN);
						break;
					default:
						Intent intent = new Intent(mContext, PlaybackActivity.class);
						intent.putExtra("key_playback_type", 2);
						int pos = 0;
						intent.putExtra("key_position", pos);
						intent.putExtra("key_playback_id",
								mSensMeId);
						boolean isAllPlay = true;
						intent.putExtra("key_all_play", isAllPlay);
						startActivityForResult(intent, 0);
						Common.overridePendingTransition(mActivity, 1);
						break;
				}
			}
		}
	}

	/**
	 * SensME PlayIDを設定する。
	 */
	public void setSensMePlay(boolean isSensMePlay, int sensMeId) {
		//SensME Play
		mSensMeId = sensMeId;
		//For SensME Play
		mPlayKind = 3;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	     // A null result intent does nothing, even for request code 0.
	     if (data != null) {
		      String action = data.getAction();

		      if (action != null && action.equals("action_back_to_launcher")) {
		    	  // ランチャー画面へ戻す
		    	  onClickHome(null);

		      } else {
		    	  switch (requestCode) {
		    	  case 0:
		    		  onClickHome(null);
		    		  break;
		    	  default:
		    		  break;
		    	  }
		      }
	     }
	}

	//----------------------------------------------------------------
	// Private Method
	//----------------------------------------------------------------
	//プレイ・ポーズボタンタップ
	private void onClickPlay(View view) {
		if (mIsDemoMode) {
			// デモ用
			int res = ImgID.FTR_PLAYER_PAUSE;
			int state = CommonPreference.getInstance().getDemoPlayingState(mContext);
			// Demo play and pause only flip the stored state between 101 and 103 and swap the
			// icon; no player is contacted.
			if (state  == 101) {
				//停止状態へ変更
				res = ImgID.FTR_PLAYER_PLAY;
				CommonPreference.getInstance().setDemoPlayingState(mContext,103);
			} else {
				//再生
				CommonPreference.getInstance().setDemoPlayingState(mContext,101);
			}

			mPlayButton.setImageResource(res);
		} else {
			// Pausing or resuming talks to the player, so it runs off the UI thread; the icon is
			// refreshed only when the call reports success.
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

	//再生・ポーズの切り替え時にアイコンを変更する
	private void updatePlayPauseView() {
		// Maps the player state to the icon for the next tap: 101 shows pause, 102 and 103 show
		// play, and any other state leaves the icon as it is.
		switch (CommonSoundInfo.getInstance().getState()) {
		case 101:
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mPlayButton.setImageResource(ImgID.FTR_PLAYER_PAUSE);
				}
			});
			break;
		case 102:
		case 103:
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mPlayButton.setImageResource(ImgID.FTR_PLAYER_PLAY);
				}
			});
			break;
		default:
			break;
		}

		//Enableの処理追加。
		updateDisAllowView();
	}

	/**
	 * リピートボタンタップ
	 * @param view
	 */
	private void onClickRepeat(View view) {
		int setType = 0;
		if (isSpotifyPlaying()) {
			// For a Spotify source the repeat cycle skips modes the source does not offer: from
			// off it goes to track, else all, and returns without change when neither is offered;
			// from track it goes to all only when offered, otherwise back to off.
			switch (mRepeatType) {
			case 0: // OFF
				if (CommonSoundInfo.getInstance().getAudioInfo().isRepeatTrackAvailable()) {
					setType = 1;
				} else if (CommonSoundInfo.getInstance().getAudioInfo().isRepeatAllAvailable()) {
					setType = 2;
				} else {
					return;
				}
				break;
			case 1:
				if (CommonSoundInfo.getInstance().getAudioInfo().isRepeatAllAvailable()) {
					setType = 2;
				} else {
					setType = 0;
				}
				break;
			case 2:
				setType = 0;
				break;
			}

		} else {
			// Other sources cycle off, track, all, off without checking what the source offers.
			switch (mRepeatType) {
			case 0: // OFF
				setType = 1;
				break;
			case 1:
				setType = 2;
				break;
			case 2:
				setType = 0;
				break;
			}
		}

		// Demo mode keeps repeat only in the preference; otherwise the change goes to the player
		// on a worker thread and the button changes only after the player accepts it.
		if (mIsDemoMode) {
			mRepeatType = setType;
			CommonPreference.getInstance().setDemoPlayRepeat(this, mRepeatType);
			setRepeatButton(setType);

		} else {
			setRepeatType(setType);
		}

	}

	/**
	 * リピートを設定する。
	 * @param setType リピートタイプ
	 */
	private void setRepeatType(final int setType) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				int resCode = CommonControl.setRepeatType(mContext, setType);
				// The button is redrawn only on a zero result; result 41046 shows the inactive
				// Spotify dialog and any other result leaves the old icon and mRepeatType as they
				// were.
				if (resCode == 0) {
					setRepeatButton(setType);
				}else if(resCode == 41046) {
					showSpotifyInactiveDialog();
				}
			}
		}).start();
	}

	/**
	 * Can be called from worker threads, so the field and preference are set at once and only the
	 * image change is posted to the handler.
	 */
	private void setRepeatButton(int setType) {
		mRepeatType = setType;
		int id = ImgID.FTR_REP_OFF;
		switch (setType) {
		case 0: // OFF
			id = ImgID.FTR_REP_OFF;
			break;
		case 1:
			id = ImgID.FTR_REP_ONE;
			break;
		case 2:
			id = ImgID.FTR_REP_ALL;
			break;
		}
		if (mIsDemoMode) {
			CommonPreference.getInstance().setDemoPlayRepeat(mContext, mRepeatType);

		}
		final int imageRes = id;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mRepeatButton.setImageResource(imageRes);
			}
		});


	}

    //シャッフルタップ
    private void onClickShuffle(View view) {
		int setType = 0;
		// From track shuffle (1) the next mode depends on the playing type: folder playback goes
		// to folder shuffle (3), Spotify goes back to off because it has no album mode, and
		// everything else goes to album shuffle (2). Modes 2 and 3 both return to off.
		switch (mShuffleType) {
		case 0: // OFF
			setType = 1;
			break;
		case 1:
			String playType = null;
			//デモ再生
			if (mIsDemoMode) {
				playType = CommonPreference.getInstance().getDemoPlayingType(mContext);
			} else {
				PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
				playType = audioInfo.getPlaybackType();
			}
			if ("folder".equals(playType)) {
				setType = 3;
			} else if (isSpotifyPlaying()) {
				setType = 0;
			} else {
				setType = 2;
			}
			break;
		case 2:
			setType = 0;
			break;
		case 3:
			setType = 0;
			break;
		}
		if (mIsDemoMode) {
			mShuffleType = setType;
			CommonPreference.getInstance().setDemoPlayShuffle(this, mShuffleType);
			setShuffleButton(setType);

		} else {
			setShuffleType(setType);
		}

	}

	/**
	 * シャッフルを設定する
	 * @param setType シャッフルタイプ
	 */
	private void setShuffleType(final int setType) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				int resCode = CommonControl.setShuffleType(mContext, setType);
				// As with repeat, only a zero result updates the field and icon; 41046 shows the
				// inactive Spotify dialog.
				if (resCode == 0) {
					setShuffleButton(setType);
				} else if (resCode == 41046) {
					showSpotifyInactiveDialog();
				}
			}
		}).start();
	}
	private void setShuffleButton(int setType) {
		mShuffleType = setType;
    	int id = ImgID.FTR_SHUF_OFF;
		switch (setType) {
		case 0: // OFF
			id = ImgID.FTR_SHUF_OFF;
			break;
		case 1:
			// Shuffle mode 1 has two icons: a plain on icon when the service name is
			// spotify_connect and a tracks icon for other services. A null service name would
			// throw here.
			String connectType = CommonSoundInfo.getInstance().getAudioInfo().getServiceName();

			if (connectType.equals("spotify_connect")) {
				id = ImgID.FTR_SHUF_ON;
			} else {
				id = ImgID.FTR_SHUF_TRACKS;
			}
			break;
		case 2:
			id = ImgID.FTR_SHUF_ALBUMS;
			break;
		case 3:
			id = ImgID.FTR_SHUF_FOLDERS;
			break;
		}
		if (mIsDemoMode) {
			CommonPreference.getInstance().setDemoPlayShuffle(mContext,mShuffleType);
		}
		final int imageRes = id;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mShuffleButton.setImageResource(imageRes);

			}
		});


	}
    /**
     * Both time labels and the seek bar are touched only on the handler thread. A total of zero or
     * less is treated as unknown length: both labels are blanked and the seek bar is hidden.
     */
    private void setNowTime(final long nowTime, final long totalTime) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (totalTime <= 0) {
					mNowTime.setText("");
					mTotalTime.setText("");
					// Visibility is checked before it is set, so repeated updates do not set the
					// same value again.
					if (mPlaySeek.getVisibility() != View.GONE) {
						mPlaySeek.setVisibility(View.GONE);
					}
				} else {
					mNowTime.setText(Common.getTimeForDisp(nowTime));
					mTotalTime.setText(Common.getTimeForDisp(totalTime));
					if (mPlaySeek.getVisibility() != View.VISIBLE) {
						mPlaySeek.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}
}
