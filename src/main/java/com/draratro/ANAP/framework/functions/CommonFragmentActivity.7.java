package com.draratro.ANAP.framework.functions;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.common.CustomSeekBar;
import com.draratro.ANAP.functions.common.DeleteContentTask;
import com.draratro.ANAP.functions.common.EqualizerLinearLayout;
import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.HAP.HDDAudioRemote.R;
import java.util.ArrayList;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.DeleteContentDao;
import jp.co.draratro.lfx.anap.dao.FolderViewDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.PlayingAudioInfo;

@SuppressLint({"ClickableViewAccessibility", "HandlerLeak"})
public class CommonFragmentActivity extends SherlockFragmentActivity implements FileTypeListener{
	private Handler mHandler = new Handler();
    // ミニプレイヤーボタン表示用
	private LinearLayout mMiniplayer;
	private LinearLayout mMiniplayerControl;
	private LinearLayout mMiniPlayerSeek;	// For Common Play Back UI
    private LinearLayout mMiniVtuner;		// For vtuner
    private ImageView mMiniShuffleButton;

    private ImageView mMiniRepeatButton;
	// Seek Bar
	private static final int SEEK_OFFSET = (int)(10.0f * 1.0f);
	private TextView mBassText;
	private TextView mTrebleText;
	private CustomSeekBar mBassSeekBar;
	private CustomSeekBar mTrebleSeekBar;
	private ArrayList<Integer> mBufferTimeArray = new ArrayList<Integer>();
	private EqualizerLinearLayout mEqualizerMap;

	private ArrayList <Integer> mDeleteIds;
	private int mPlayingId;
	private CommonFragmentActivity mContext;

    protected void showGetMusicInfo() {
        // オーバーライド用
    }

    protected void showEditMusicInfo() {
        // オーバーライド用
    }

    /**
     * トラック情報ダイアログを表示する。
     * @param isDelete true=削除する
     */
    protected void showTrackInfoDialog(final boolean isDelete) {
    	// Deletion is not offered in demo mode, so no dialog appears at all.
    	if (CommonPreference.getInstance().isDemoMode(mContext) && isDelete) {
    		return;
    	}
    	ConfirmationDialog infoDialog = new ConfirmationDialog(mContext, R.string.MBAPID_DELTRFICONTXT_BTN2, (isDelete) ? R.string.MBAPID_DELTRFICONTXT_BTN1 : R.string.MBAPID_TRACKINFO_BTN) {

			@Override
			public void positiveEvent() {
				// mPlayingId is read when the button is pressed, so it is the track id fetched
				// below when the dialog was built.
				if (isDelete) {
                	mDeleteIds = new ArrayList<Integer>();
                	mDeleteIds.add(mPlayingId);
    				DeletePlayingTrackTask task = new DeletePlayingTrackTask(mDeleteIds);
    				task.execute(new Void[] { null } );
				}
			}

			@Override
			public void negativeEvent() {
			}
    	};

    	String sql = DeleteContentDao.SELECT_TRACK;
    	DeleteContentDao deleteDao = new DeleteContentDao();
    	// 1. 再生中のトラックID取得
    	if (CommonPreference.getInstance().isDemoMode(mContext)) {
    		// The track id comes from stored demo data in demo mode, and from the live playback
    		// info otherwise.
    		mPlayingId = CommonPreference.getInstance().getDemoPlayingTrackId(mContext);
    	} else {
    		mPlayingId = CommonSoundInfo.getInstance().getAudioInfo().getTrackId();
    	}

    	// 2. 該当トラックの情報取得
    	ArrayList<DeleteContentDao.DeleteTrackInfoItem> mDBInfoList = deleteDao.getDeleteTrackInfo(mPlayingId, sql);
    	int size = mDBInfoList.size();
    	// The dialog is shown only when exactly one row matches the id. With zero rows or several
    	// rows nothing is displayed.
    	if (size == 1) {
    		View view = getLayoutInflater().inflate(R.layout.delete_track, null);

			DeleteContentDao.DeleteTrackInfoItem item = mDBInfoList.get(0);
			TextView trackName = (TextView)view.findViewById(R.id.trackName);
			trackName.setText(item.getTrackName());
			TextView artistName = (TextView)view.findViewById(R.id.artistName);
			String artist = item.getArtistName();
			if(artist == null || artist.isEmpty()) {
				artist = getString(R.string.MBAPID_ARTISTS_LIST3);
			}
			artistName.setText(artist);
			TextView albumName = (TextView)view.findViewById(R.id.albumName);
			String album = item.getAlbumName();
			if(album == null || album.isEmpty()) {
				album = getString(R.string.MBAPID_ALBUMS_LIST3);
			}
			albumName.setText(album);
			TextView formatView = (TextView)view.findViewById(R.id.format);
			String format = Common.getFormat(item.getFormat(), item.getSampleRate(), item.getBitWidth(), item.getBitRate());
			formatView.setText(format);
			FolderViewDao dao = new FolderViewDao();
			// obj[0] is read as a String and obj[1] as an Integer to build the folder path.
			Object[] obj = dao.getFolderIdPathOfTrack(mPlayingId);
			String path =  deleteDao.getFolderPath(mContext, (String)obj[0], (Integer)obj[1]);
			TextView folderPath = (TextView)view.findViewById(R.id.folderPath);
			folderPath.setText(path);
			TextView filePath = (TextView)view.findViewById(R.id.filePath);
			filePath.setText(item.getFilePath());

			String title = null;
			if (!isDelete) {
				title = mContext.getString(R.string.MBAPID_TRACKINFO_TITLE);
				// In info mode there is nothing to confirm, so the positive button is disabled.
				// Instead, each label jumps to its own list: 0 genre, 1 artist, 2 album, 3 folder.
				infoDialog.setEnablePositiveButton(false);
				// クリック処理を追加する
				albumName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Common.jumpTargetList(2, mPlayingId, CommonFragmentActivity.this);
					}
        		});
				setTextUnderline(albumName);
				artistName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Common.jumpTargetList(1, mPlayingId, CommonFragmentActivity.this);
					}
        		});
				setTextUnderline(artistName);
				TextView genreName = (TextView)view.findViewById(R.id.genre);
				String genre = item.getGenreName();
				if(genre == null || genre.isEmpty()) {
					genre = getString(R.string.MBAPID_GENRES_LIST3);
				}
				genreName.setText(genre);
				genreName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Common.jumpTargetList(0, mPlayingId, CommonFragmentActivity.this);
					}
				});
				setTextUnderline(genreName);
				view.findViewById(R.id.genres).setVisibility(View.VISIBLE);
				folderPath.setVisibility(View.VISIBLE);
				folderPath.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Common.jumpTargetList(3, mPlayingId, CommonFragmentActivity.this);
					}
				});
				setTextUnderline(folderPath);
			} else {
				title = mContext.getString(R.string.MBAPID_DELTRFICONTXT_TITLE);
				// The delete title is a format string that takes the track name.
				title = String.format(title, item.getTrackName());
			}

			infoDialog.setTitle(title);
			infoDialog.setTouchOutside(true);
			infoDialog.setView(view);
			infoDialog.show();
    	}
    }

	private void setMenuClickBufferTime(int actionMode) {
		// StreamingBufferTime
		int value = CommonPreference.getInstance().getBufferTime(mContext);
		int size = mBufferTimeArray.size();
		String[] menu = new String[size];
		// If the stored buffer time is not in the list, the first entry is preselected. If the
		// value appears more than once, the last match wins.
		int check = 0;
		for (int i = 0; i < size; i++) {
			int candidate = mBufferTimeArray.get(i);
			if (value == candidate) {
				check = i;
			}
			menu[i] = String.valueOf(candidate) + getString(R.string.MBAPID_OPTBUFFER_MENU);
		}
		showSelectDialog(mContext, actionMode, menu, check);
	}


	/**
	 * フォントサイズ設定変更を通知する。
	 * 各画面個別でフォントサイズ設定を変更する場合に処理する。
	 * @param fontsize
	 */
	protected void onFontSizeChange(float fontsize) {
	}

	/**
	 * バス設定表示更新。
	 * @param seekPoint
	 */
	private void updateBassPoint(int seekPoint) {
		// -999 marks an unknown bass value. It shows "---" and draws the curve flat, and the seek
		// bar thumb is left where it is.
		if (seekPoint == -999) {
			mBassText.setText("---");
			mEqualizerMap.setBass(0);
		} else {
			mBassSeekBar.setProgressAndThumb(seekPoint + SEEK_OFFSET);
			mBassText.setText(toNumString(toNumRound(seekPoint)));
			mEqualizerMap.setBass(toNumRound(seekPoint));
		}
	}

	/**
	 * トレブル設定表示更新。
	 * @param seekPoint
	 */
	private void updateTreblePoint(int seekPoint) {
		// -999 marks an unknown treble value, handled the same way as bass.
		if (seekPoint == -999) {
			mTrebleText.setText("---");
			mEqualizerMap.setTreble(0);
		} else {
			mTrebleSeekBar.setProgressAndThumb(seekPoint + SEEK_OFFSET);
			mTrebleText.setText(toNumString(toNumRound(seekPoint)));
			mEqualizerMap.setTreble(toNumRound(seekPoint));
		}
	}


	private SeekBar.OnSeekBarChangeListener getToneSeekAction() {
		return new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
				// Posting defers the redraw to the handler's queue instead of running it inside
				// the SeekBar callback.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						int id = seekBar.getId();
						setToneSeekProgress(id, seekBar);
					}
				});
			}

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						int id = seekBar.getId();
						setToneSeekProgress(id, seekBar);

						// Converts progress back to a tone value, e.g. progress 13 gives +3.
						int value = seekBar.getProgress() - SEEK_OFFSET;
						switch (id) {
						case R.id.equalizerBassSeekBar:
							// In demo mode the value is only stored locally. Otherwise it is sent
							// to the device first.
							if (CommonPreference.getInstance().isDemoMode(mContext)) {
								CommonPreference.getInstance().setToneControlBass(mContext, value);
							} else {
								setToneControl("toneControlBass", value);
							}
							
							break;
						case R.id.equalizerTrebleSeekBar:
							if (CommonPreference.getInstance().isDemoMode(mContext)) {
								CommonPreference.getInstance().setToneControlTreble(mContext, value);
							} else {
								setToneControl("toneControlTreble", value);
							}
							
							break;
						default:
							break;
						}
					}
					// Runs on a worker thread because setSoundSettings talks to the device. The
					// preference is updated only when the device accepts the value, so a failed
					// send leaves the stored value unchanged.
					private void setToneControl(final String type, final int value) {
						Thread thread = new Thread(new Runnable(){
							@Override
							public void run() {
								boolean ret = CommonControl.setSoundSettings(mContext, type, String.valueOf(value));
								if (ret) {
									if (type.equals("toneControlBass")) {
										CommonPreference.getInstance().setToneControlBass(mContext, value);
									} else if (type.equals("toneControlTreble")) {
										CommonPreference.getInstance().setToneControlTreble(mContext, value);
									}
								}
							}});
						thread.start();
					}
				});
			}

			// Updates the label, the curve and the thumb for the bar that moved. The tone passed
			// to invalidate is 1 for bass, 3 for treble and 0 for any other bar.
			private void setToneSeekProgress(int id, SeekBar seekBar) {
				int tone = 0;
				switch (id) {
				case R.id.equalizerBassSeekBar:
					int bass = seekBar.getProgress() - SEEK_OFFSET;
					mBassText.setText(toNumString(toNumRound(bass)));
					mEqualizerMap.setBass(toNumRound(bass));
					updateBassPoint(bass);
					tone = 1;

					break;
				case R.id.equalizerTrebleSeekBar:
					int treble = seekBar.getProgress() - SEEK_OFFSET;
					mTrebleText.setText(toNumString(toNumRound(treble)));
					mEqualizerMap.setTreble(toNumRound(treble));
					updateTreblePoint(treble);
					tone = 3;
					break;
				default:
					break;
				}

				mEqualizerMap.invalidate(tone);
			}
		};
	}

	private View.OnTouchListener getToneSeekTouchAction() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_UP is never consumed, so the SeekBar still receives the end of a drag and
				// fires onStopTrackingTouch.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.clearFocus();
					return false;
				} else if ( ((SeekBar)v).getMax() - (int)(event.getY() * ((SeekBar)v).getMax() / ((SeekBar)v).getHeight()) < ((SeekBar)v).getProgress() + 30 &&
						((SeekBar)v).getMax() - (int)(event.getY() * ((SeekBar)v).getMax() / ((SeekBar)v).getHeight()) > ((SeekBar)v).getProgress() - 30) {
					// つまみ付近のタッチのみシークバーで処理する
					return false;
				}
				return true;
			}};
	}

	/**
	 * "+", "-"のついた文字列にして返す。
	 * @param number
	 * @return String
	 */
	private String toNumString(int number) {
		String text = String.valueOf(number);
		if (number == 0) {
			// Zero gets a leading space so its width matches "+n" and "-n". Negative numbers
			// already carry their own minus sign.
			text = " " + text;
		} else if (number > 0) {
			text =  "+" + text;
		}

		return text;
	}

	/**
	 * 数値を0.5刻みにする。
	 * @param number
	 * @return newnumber
	 */
	private int toNumRound(int number) {
		int newnumber;
		// Because number is an int, number * 10 is always a multiple of 10, so the remainder is
		// always 0 and the lower branch runs. The result therefore equals the input, e.g. 3 gives
		// (30 - 0) / 10 = 3 and -4 gives 4, then -4 after the sign is restored.
		if ((Math.abs(number * 10) % 5) > 2) {
			//">.5"
			newnumber = (Math.abs(number * 10)
					+ 5
					- (Math.abs(number * 10) % 5)) / 10;
		} else {
			//"<.5"
			newnumber = (Math.abs(number * 10)
					- (Math.abs(number * 10) % 5)) / 10;
		}

		newnumber = Math.round(newnumber);

		// The rounding works on the absolute value, so the sign of a negative input is put back
		// here.
		if (number < 0) {
			if (newnumber != 0) {
				newnumber = newnumber * (-1);
			}
		}

		return newnumber;
	}

	/**
	 * 再生中トラックのフォーマット情報を取得する。
	 * @param audioInfo
	 * @return String
	 */
	public static String getPlayingTrackSpecification(PlayingAudioInfo audioInfo) {
		String audioCodec = audioInfo.getAudioCodec();
		String bitRate = "";
		// With no codec, an empty string is returned.
		if (audioCodec == null) {
			return bitRate;
		} else if (audioCodec.equals("lpcm")) {
			// Linear PCM
			String format = audioInfo.getFormat();
			// The LPCM label depends on the container, then the frequency and bit depth are added,
			// e.g. "WAV" + frequency + "/24bit".
			if (format.equals("wav")) {
				bitRate = "WAV";
			} else if (format.equals("aiff")) {
				bitRate = "AIFF";
			} else {
				bitRate = "";
			}
			bitRate += audioInfo.getFrequencyForDisp();
			bitRate += "/" + String.valueOf(audioInfo.getBandwidth()) + "bit";
		} else {
			bitRate = Common.getPlayingCodecString(audioCodec);

			if (audioCodec.equals("dsd")) {
				// DSD
				if (!audioInfo.getBandwidth().isEmpty()) {
					// The DSD rate is shown in MHz to one decimal place, e.g. 2822400 Hz gives
					// "2.8MHz". It is added only when the bandwidth is not empty.
					bitRate += " " + String.format("%.1fMHz", audioInfo.getFrequency()/1000000f);
				}
			} else if (audioCodec.equals("flac") ||
			           audioCodec.equals("alac") ||
			           audioCodec.equals("atraclossless") ||
			           audioCodec.equals("wmalossless")) {
				// Lossless
				bitRate += audioInfo.getFrequencyForDisp();
				bitRate += "/" + String.valueOf(audioInfo.getBandwidth()) + "bit";
			} else if (audioCodec.equals("mp3") ||
					audioCodec.equals("aac") ||
					audioCodec.equals("atrac") ||
					audioCodec.equals("wma") ||
					audioCodec.equals("wmapro")) {
				// Lossy
				bitRate += audioInfo.getBitrateForDisp();
			} else {
				// Others
				bitRate = audioCodec;
			}
		}

		return bitRate;
	}

	/**
	 * ミニプレイヤーの各表示状態を更新する。
	 */
	protected void setMiniPlayerVisibility() {
		// The checks run in priority order, and the first match sets the visibilities. Stopped
		// state 102, the listed power states, radio, inactive Spotify and offline mode each hide
		// the player or its controls. In demo mode every check is skipped and everything stays
		// visible.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				int miniPlayerVisibility = View.VISIBLE;
				int miniPlayerControlVisibility = View.VISIBLE;
				int miniPlayerSeekVisibility = View.VISIBLE;	// For Common Play Back UI
				int miniPlayerVtunerVisibility = View.GONE;

				PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
				if (!CommonPreference.getInstance().isDemoMode(mContext)) {
					// 再生するサウンドが無い時はミニプレイヤーを表示しない。
					int powerStatus = CommonSoundInfo.getInstance().getPowerStatus();
					if (audioInfo != null && audioInfo.getState() == 102) {
						// ミニプレイヤーの表示をやめる
						miniPlayerVisibility = View.GONE;
						miniPlayerControlVisibility = View.INVISIBLE;
						miniPlayerSeekVisibility = View.INVISIBLE;
					} else if (powerStatus <= -3 || powerStatus == 0 || powerStatus == -2) {
						miniPlayerVisibility = View.GONE;
						miniPlayerControlVisibility = View.INVISIBLE;
						miniPlayerSeekVisibility = View.INVISIBLE;
					} else if (isRadio()) {
						// vTuner
						miniPlayerVisibility = View.GONE;
						miniPlayerControlVisibility = View.INVISIBLE;
						miniPlayerSeekVisibility = View.INVISIBLE;
						miniPlayerVtunerVisibility = View.VISIBLE;
					} else if (isSpotifyPlaying() && "inactive".equals(audioInfo.getPlaybackType())) {
						miniPlayerControlVisibility = View.INVISIBLE;
						miniPlayerSeekVisibility = View.INVISIBLE;
					} else if (CommonPreference.getInstance().isOfflineMode(mContext)) {
						miniPlayerVisibility = View.GONE;
						miniPlayerControlVisibility = View.INVISIBLE;
						miniPlayerSeekVisibility = View.INVISIBLE;
					}
				}

				// Each view is null-checked because a screen may not contain every mini player
				// part.
				if (mMiniVtuner != null) {
					mMiniVtuner.setVisibility(miniPlayerVtunerVisibility);
				}
				if (mMiniplayer != null) {
					mMiniplayer.setVisibility(miniPlayerVisibility);
				}
				if (mMiniplayerControl != null) {
					mMiniplayerControl.setVisibility(miniPlayerControlVisibility);
				}
				if (mMiniPlayerSeek != null) {
					mMiniPlayerSeek.setVisibility(miniPlayerSeekVisibility);
				}

				String type = null;
				if (CommonPreference.getInstance().isDemoMode(mContext)) {
					type = CommonPreference.getInstance().getDemoPlayingType(mContext);
				} else {
					// Outside demo mode this reads audioInfo, which the checks above also allow to
					// be null.
					type = audioInfo.getPlaybackType();
				}
				if ("sensMe".equals(type)) {
					if (mMiniShuffleButton != null) {
						mMiniShuffleButton.setVisibility(View.GONE);
					}
					if (mMiniRepeatButton != null) {
						mMiniRepeatButton.setVisibility(View.GONE);
					}
				} else if (isSpotifyPlaying() && "inactive".equals(type)) {
					//Spotify
					if (!(CommonFragmentActivity.this instanceof PlaybackActivity)) {
						if (mMiniShuffleButton != null) {
							mMiniShuffleButton.setVisibility(View.GONE);
						}
						if (mMiniRepeatButton != null) {
							mMiniRepeatButton.setVisibility(View.GONE);
						}
					}
				} else {
					if (mMiniShuffleButton != null) {
						mMiniShuffleButton.setVisibility(View.VISIBLE);
					}
					if (mMiniRepeatButton != null) {
						mMiniRepeatButton.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// This runs straight away, before the posted visibility update has executed.
		startNotification();
	}


	/**
	 * 再生を開始する。サブクラスでオーバーライドする。
	 * @param id
	 */
	public void startPlayback(int id) {
	}

	public void showSettingConnection() {
	}

    /**
     * 対象トラックを削除するタスク。
     */
    private class DeletePlayingTrackTask extends DeleteContentTask {
        /**
         * コンストラクタ。
         * @param ids 削除するコンテンツID
         */
        public DeletePlayingTrackTask(ArrayList<Integer> ids) {
            super(mContext, getHandler(), getSupportFragmentManager(), 0, ids);
        }

        @Override
        public void onPreExcute() {
            onPreDeleteContent();
        }

        @Override
        public void onFinish(int httpResult, int updateDbResult) {
            // The id list is released before the result is checked, so it is cleared on both
            // success and failure.
            mDeleteIds.clear();
            mDeleteIds = null;
            // Any non-zero HTTP result shows an error toast and skips onFinishDeleteContent.
            if (httpResult != 0) {
                ToastUtil.showToast(mContext, R.string.MBAPID_DELETINGERR_MSG, Toast.LENGTH_SHORT);
            } else {
            	onFinishDeleteContent(httpResult, updateDbResult);
            }
        }

    }    

    /**
     * 本体の更新が必要な場合、更新ダイアログを表示する。
     */
    protected boolean ifNeedShowUpdateDeviceDialog() {
    	// Returns true only when the update dialog has been shown, so callers can stop their own
    	// flow.
    	boolean needUpdate = false;
    	if (CommonControl.isNeedUpdateDeviceVersion(mContext)) {
            NeedUpdateDialog niDialog = new NeedUpdateDialog(mContext);
            niDialog.show();
            needUpdate = true;
    	}
		return needUpdate;
    }
}
