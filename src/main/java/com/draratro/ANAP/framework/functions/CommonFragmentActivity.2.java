package com.draratro.ANAP.framework.functions;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.widget.SearchView;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.HAP.HDDAudioRemote.R;

import java.lang.reflect.Field;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.SoundSettingsInfo;
import jp.co.draratro.lfx.anap.network.CommonHTTP;
import org.json.JSONObject;

@SuppressLint({ "ClickableViewAccessibility", "HandlerLeak" })
public class CommonFragmentActivity extends SherlockFragmentActivity implements
		FileTypeListener {
	protected static final String TAG = CommonFragmentActivity.class
			.getSimpleName();

	/** Context */
	private CommonFragmentActivity mContext;

	/* Volume */
	private ImageView mVolumeButton;
	private SeekBar mVolumeSeek;
	private LinearLayout mVolumeAllegro;
	private LinearLayout mVolumeSpiritoso;
	private AlertDialog mVolumeAllegroDialog;
	private AlertDialog mVolumeSpiritosoDialog;
	private int mVolumeValue = 0;
	private String mMuteStatus;
	private Handler mHandler = new Handler();
	private int mImgFtrMuting = R.drawable.ftr_muting;
	private int mImgFtrVolume = R.drawable.ftr_vol;
	private boolean mDemoMuteState = false;

	/* Volume threads */
	private Thread mVolumeUpThread = null;
	private Thread mVolumeDownThread = null;
	private Thread mSetVolumeThread = null;
	private boolean mIgnoreVolumeOnClick = false;
	private boolean mIsVolumeLongClick = false;
	private Runnable mVolumeUpRun;
	private SoundSettingsInfo soundSettingsInfo;

	/* Option menu */
	private int mOptionMenuId = R.layout.launcher_option_menu;
	private int mOptionMenuRadioId = R.layout.launcher_radio_option_menu;

	/* Device */
	private View mDeviceStateView;
	/* Menu */
	private View mMenuErea;
	private TextView mTextDeviceName;

	/* SearchView */
	private SearchView mSearchView;

	/* MenuAction */
	private ImageView mMenuCodecFilterButton;
	
	/* Horizontal Scroll View */
	private HorizontalScrollView mMenuHorizontalScrollView;

	/* Power Status */
	private boolean mIsUnavailablePowerStatus = false;

	/* WiFi Off Dialog */
	private Dialog mTurnOnWifiDialog;

	@Override
	protected void onPause() {
		super.onPause();

		// Sound-info polling is stopped on every pause; in demo mode the device threads and sound
		// settings are left as they are.
		CommonSoundInfo.getInstance().stopThread();
		if (!CommonPreference.getInstance().isDemoMode(mContext)) {
			destroyThread();
			if (soundSettingsInfo != null) {
				soundSettingsInfo.clear();
			}
		}

		// 音量操作スレッドの停止
		{
			// 長押しフラグの解除
			mIsVolumeLongClick = false;

			// Volume Upのスレッドを終了
			if (mVolumeUpThread != null && mVolumeUpThread.isAlive()) {
				// Set so that the click that follows the long-press release does not send an extra
				// single step.
				mIgnoreVolumeOnClick = true;
				mVolumeUpThread.interrupt();
				mVolumeUpThread = null;
				mVolumeUpRun = null;
			}

			// Volume Downのスレッドを終了
			if (mVolumeDownThread != null && mVolumeDownThread.isAlive()) {
				mIgnoreVolumeOnClick = true;
				mVolumeDownThread.interrupt();
				mVolumeDownThread = null;
			}

			// Set Volumeのスレッドを終了
			if (mSetVolumeThread != null && mSetVolumeThread.isAlive()) {
				mSetVolumeThread.interrupt();
				mSetVolumeThread = null;
			}
		}

		// Wi-Fi ONのダイアログを閉じる
		if (mTurnOnWifiDialog != null && mTurnOnWifiDialog.isShowing()) {
			mTurnOnWifiDialog.dismiss();
			mTurnOnWifiDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mVolumeAllegroDialog = null;
		mVolumeSpiritosoDialog = null;
	}
	
	/** Wi-Fiオフ */
	private Dialog turnOnWifiDialog() {
		WifiManager wifi = (WifiManager) mContext
				.getSystemService(WIFI_SERVICE);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(R.string.MBAPID_WIFIOFFERR_MSG);
		builder.setCancelable(false);

		/* ON */
		builder.setPositiveButton(R.string.MBAPID_WIFIOFFERR_BTN1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						wifi.setWifiEnabled(true);
					}
				});

		/* OFFLINE (イベント分岐して画面をオフライン用にする) */
		builder.setNegativeButton(R.string.MBAPID_WIFIOFFERR_BTN2,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
				        // Power handling has to run before offline mode is set, as the inline note
				        // says; the order of these calls should be kept.
				        onChangePowerStatus(-4);//まずPowerがらみの処理をする。その後offlineModeの処理する。
						CommonPreference.getInstance().setOfflineMode(
								getApplicationContext(), true);
						// Offline mode and demo mode are kept exclusive, so demo mode is turned
						// off here.
						CommonPreference.getInstance().setDemoMode(
								getApplicationContext(), false);

						setOfflineMode();
					}
				});

		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back is consumed so the dialog can only be closed through one of its two
				// buttons.
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				else
					return false;
			}
		});

		return dialog;
	}
	
	/** Volumeのリスナーを設定します。 */
	private void setVolumeInfoListener() {
		CommonSoundInfo.getInstance().setOnChangeVolumeInfoListener(
				new CommonSoundInfo.OnChangeVolumeInfoListener() {
					@Override
					public void notifyChangeVolume(final int volume) {
						mVolumeValue = volume;
						// Listener callbacks may come from a worker thread, so view updates are
						// posted to the UI handler.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								updateVolumeView();
							}
						});
					}

					@Override
					public void notifyChangeMute(final String muteStatus) {
						mMuteStatus = muteStatus;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								updateVolumeView();
							}
						});
					}

				});
		
	}

	/**
	 * Set Database mismatch Button.
	 * @param status [DATABASE_FITTING :0 | DATABASE_MISMATCH :1]
	 */
	public void setDatabaseDismiss(final int status) {		
		// 「DB Mismatch」ボタンを取得
		final View v = findViewById(R.id.menu_item_action_database_mismatch);

		if (v == null) {
			return;
		}

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The switch scrolls the menu strip to x=400 normally and to 0 while the mismatch
				// button is shown, so it stays in view; any status other than 0 or 1 keeps the
				// default 400.
				int horizontalScroll = 400;// DEF:400 MISMATCH:0
				switch (status) {
				case 1:
					if (v.getVisibility() != View.VISIBLE){
						v.setVisibility(View.VISIBLE);
					}
					horizontalScroll = 0;
					break;
				// Case 0 falls through into default, which only breaks, so the missing break
				// changes nothing.
				case 0:
					if (v.getVisibility() == View.VISIBLE) {
						v.setVisibility(View.GONE);
					}
					horizontalScroll = 400;
				default:
					break;
				}
				if (mMenuHorizontalScrollView != null) {
					mMenuHorizontalScrollView.scrollTo(horizontalScroll, 0);
				}
			}
		});
	}

	/**
	 * Set Databaselistener.
	 */
	private void setDatabaseListener() {
		CommonSoundInfo.getInstance().setOnDBStatusListener(
				new CommonSoundInfo.OnDBStatusListener() {
					@Override
					public void notifyChangeDBStatus(final int status) {
						setDatabaseDismiss(status);
					}
				});
	}

	private void updateVolumeView() {

		// mVolumeValue
		if (CommonPreference.getInstance().getANAPSystemModelType(mContext) == 1) {
			mVolumeValue = getVolume();
			mVolumeSeek.setProgress(mVolumeValue);
			TextView volumeValue = (TextView) mVolumeAllegro
					.findViewById(R.id.volumeValue);
			// 0 and 74 are shown as MIN and MAX; every value in between is shown as its number.
			if (mVolumeValue == 0) {
				volumeValue.setText("MIN");
			} else if (mVolumeValue == 74) {
				volumeValue.setText("MAX");
			} else {
				volumeValue.setText(String.valueOf(mVolumeValue));
			}

			// mMuteStatus
			mMuteStatus = getMuteStatus();
			if ("on".equals(mMuteStatus)) {
				mVolumeButton.setImageResource(mImgFtrMuting);

			} else if ("off".equals(mMuteStatus)) {
				mVolumeButton.setImageResource(mImgFtrVolume);
			}
			
			// ミニプレイヤーの更新
			startNotification();
		}

	}
	/** ANAPへの接続が成功したら呼び出されます。 */
	public void setANAPConnected() {

		// onConnected runs first so subclasses act before the demo or device setup below.
		onConnected();

		if (CommonPreference.getInstance().isDemoMode(mContext)) {
			setDemoMode();
		} else {
			setInitialSetting();
		}
		initDeviceConnection();
	}

	/** ANAPへの接続が成功したら呼び出されます。 */
	protected void onConnected() {

	}


	/** ボリューム等の初期設定を行います。 */
	protected void setInitialSetting() {
		initVolumeView();

		int modelType = CommonPreference.getInstance().getANAPSystemModelType(
				mContext);

		// Model type 1 shows the Allegro volume view and others the Spiritoso view; in demo mode
		// the device is not queried for volume.
		if (modelType == 1) {
			mVolumeAllegro.setVisibility(View.VISIBLE);
			mVolumeSpiritoso.setVisibility(View.GONE);

			if (!CommonPreference.getInstance().isDemoMode(mContext)) {
				updateVolumeView();
			}
		} else {
			mVolumeAllegro.setVisibility(View.GONE);
			mVolumeSpiritoso.setVisibility(View.VISIBLE);
		}

		setVolumeInfoListener();
		setPowerStatusListener();
		DevLog.e(TAG, "now power status: "
				+ CommonSoundInfo.getInstance().getPowerStatus());
		setDatabaseListener();
		// Applies the current database status right away, since the listener only reports later
		// changes.
		setDatabaseDismiss(CommonSoundInfo.getInstance().getDBStatus());
	}

	/**
	 * デモモードをセットします。
	 * 
	 */
	protected void setDemoMode() {

		// ビューが未初期化の場合はスキップ
		if (mTextDeviceName == null || mDeviceStateView == null)
			return;

		mTextDeviceName.setText(getString(R.string.MBAPID_HOME_BTN1_3));
		mTextDeviceName.setTextColor(getResources().getColor(R.color.white));
		mDeviceStateView.setVisibility(View.INVISIBLE);
		hideDbmismatch();

		if (mVolumeAllegro != null) {
			mVolumeAllegro.setVisibility(View.VISIBLE);
		}

		if (mVolumeSpiritoso != null) {
			mVolumeSpiritoso.setVisibility(View.GONE);
		}

		// Demo mode shows a fixed volume of 10, unmuted, and writes fixed sound preferences.
		setVolume(10);
		setMuteStatus("off");	

		CommonPreference.getInstance().setDseeHx(mContext, 1);		
		CommonPreference.getInstance().setDsee(mContext, 0);		
		CommonPreference.getInstance().setGaplessPlayback(mContext, 1);		
		CommonPreference.getInstance().setToneControlBypass(mContext, 0);		
		CommonPreference.getInstance().setVolumeNormalization(mContext, 1);
		
		// ミニプレイヤーの更新
		setMiniPlayerVisibility();
		
	}

	protected void hideDbmismatch() {
		View db = findViewById(R.id.menu_item_action_database_mismatch);
		if (db != null) {
			db.setVisibility(View.GONE);
		}
	}

	/** 検索ボタンを表示します。 */
	public void setSearchButton(boolean visible) {		

		// 「検索」ボタンを取得
		final View search = findViewById(R.id.menu_item_action_search);

		if (search == null) {
			return;
		}

		if (visible) {
			search.setVisibility(View.VISIBLE);
		} else {
			search.setVisibility(View.GONE);
		}
	}

	/** コーデックボタンを非表示にします。 */
	protected void hideCodecFilterButton() {
		if (mMenuCodecFilterButton != null) {
			mMenuCodecFilterButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * コーデックボタンの状態を変更します。
	 * 
	 * @param enabled
	 *            true:有効化／false:無効化
	 */
	public void setEnableCodecFilterButton(boolean enabled) {
		if (mMenuCodecFilterButton != null) {
			mMenuCodecFilterButton.setEnabled(enabled);
			updateCodecFilterButton();
		}
	}

	/** 検索ボックスを非表示にします。 */
	public void hideSearchBox() {
		if (mSearchView != null) {
			mSearchView.setVisibility(View.GONE);
		}

		closeSearchHistory();

		View optionButton = findViewById(R.id.menu_item_action_option);
		if (optionButton != null) {
			optionButton.setVisibility(View.VISIBLE);
		}

		if (mMenuErea != null) {
			mMenuErea.setVisibility(View.VISIBLE);
			// On a tablet launcher the home and device views are left as they are.
			if ((this instanceof LauncherActivity) && Common.isTablet(mContext)) {
				return;
			}
		}
		setHomeButtonVisibility();
		setDeviceViewVisibility();
	}

	/** 検索ボックスを表示します。 */
	protected void showSearchBox() {
		if (mSearchView != null) {
			mSearchView.setVisibility(View.VISIBLE);
		}
		if (mMenuErea != null) {
			mMenuErea.setVisibility(View.GONE);
		}

		View optionButton = findViewById(R.id.menu_item_action_option);
		if (optionButton != null) {
			optionButton.setVisibility(View.GONE);
		}

		setHomeButtonVisibility();

	}

	/**
	 * 検索ボックスのキャラクター制限を設定します。
	 * 
	 * @param view
	 *            SearchView
	 * @param length
	 *            変更するキャラクター制限数。無制限にする場合は0をセット。
	 */
	protected void setLengthFilterForSearchBox(SearchView view, int length) {
		try {
			InputFilter[] filters;
			// A length of 0 means no limit, so an empty filter array replaces any earlier filter.
			if (length == 0) {
				// 無制限とする
				filters = new InputFilter[] {};
			} else {
				filters = new InputFilter[] { new InputFilter.LengthFilter(
						length) };
			}

			// The query text field is private in SearchView, so it is reached by reflection; any
			// failure is logged and the box keeps its current filters.
			Field field = SearchView.class.getDeclaredField("mQueryTextView");
			boolean oldAccessible = field.isAccessible();
			field.setAccessible(true);

			EditText textArea = (EditText) field.get(view);
			textArea.setFilters(filters);

			// Restores the field's previous accessibility once the filters are set.
			field.setAccessible(oldAccessible);
		} catch (Exception e) {
			DevLog.e("Couldn't customize search view text: " + e.toString());
		}
	}

	/**
	 * 現在のVolumeを取得します。
	 * 
	 * @return Volumeの値
	 */
	private int getVolume() {
		int ret = CommonSoundInfo.getInstance().getVolume();
		// The device reports volume in 0..74; a value outside that range is treated as unknown and
		// the last shown value is kept, so the seek bar never gets an out-of-range progress.
		if (ret < 0 || 74 < ret) {
			ret = mVolumeValue;
		}
		return ret;

	}

	/**
	 * Volumeをセットします。
	 * 
	 * @param value
	 *            Volumeの値
	 */
	private void setVolume(final int value) {
		
		
		mHandler.post(new Runnable() {
			@Override
			public void run() {

				if (CommonPreference.getInstance().isDemoMode(mContext)) {

					mVolumeValue = value;
					mVolumeSeek.setProgress(mVolumeValue);
					TextView volumeValue = (TextView) mVolumeAllegro
							.findViewById(R.id.volumeValue);
					if (mVolumeValue == 0) {
						volumeValue.setText("MIN");
					} else if (mVolumeValue == 74) {
						volumeValue.setText("MAX");
					} else {
						volumeValue.setText(String.valueOf(mVolumeValue));
					}

				} else {
					final int type = CommonPreference.getInstance()
							.getANAPSystemModelType(mContext);
					// Model type 1 uses absolute volume 0..74, so out-of-range values are dropped;
					// other model types pass relative steps such as +1 or -1 and skip this check.
					if ((value < 0 || 74 < value) && type == 1) {
						return;
					}

					// The network call runs off the main thread; the handler post above only reads
					// state on the UI thread, and the result is posted back to it before views are
					// touched.
					mSetVolumeThread = new Thread(new Runnable() {
						@Override
						public void run() {
							boolean ret = CommonControl.setAudioVolume(mContext,
									value);
							// After a successful set on model type 1 the volume is read back from
							// the device, so the display shows what the device accepted rather
							// than the requested value.
							if (ret && type == 1) {
								// 設定後の音量を再取得して表示に反映

								String postVolStr = CommonControl
										.createMsgForGetVolumeInformation();
								String URL_AUDIO = CommonPreference
										.getInstance().getHttpHost(mContext)
										+ "audio";

								// Read-back request with a 5000 ms timeout; a null or failed
								// result leaves the display unchanged.
								JSONObject retVolVal = CommonHTTP.getInstance()
										.execHttpRequest(
												mContext,
												URL_AUDIO,
												postVolStr,
												"",
												"",
												5000);

								JSONObject getVol = CommonControl
										.getResultObject(retVolVal);
								if (getVol != null) {
									final int setValue = Common.getInt(getVol,
											"volume");
									@SuppressWarnings("unused")
									final int maxVol = Common.getInt(getVol,
											"maxVolume");
									mHandler.post(new Runnable() {
										@Override
										public void run() {

											mVolumeValue = setValue;
											mVolumeSeek.setProgress(mVolumeValue);
											TextView volumeValue = (TextView) mVolumeAllegro
													.findViewById(R.id.volumeValue);
											if (mVolumeValue == 0) {
												volumeValue.setText("MIN");
											} else if (mVolumeValue == 74) {
												volumeValue.setText("MAX");
											} else {
												volumeValue
														.setText(String
																.valueOf(mVolumeValue));
											}

										}
									});
								}
							}
						}
					});
					mSetVolumeThread.start();
				}
			}
		});

	}

	/**
	 * 現在のMute状態を取得します。
	 * 
	 * @return Muteの値
	 */
	private String getMuteStatus() {

		mMuteStatus = CommonSoundInfo.getInstance().getMuteStatus();
		return mMuteStatus;
	}

	/**
	 * Mute状態をセットします。
	 * 
	 * @param muteStatus
	 *            Muteの値
	 */
	private void setMuteStatus(final String muteStatus) {

		if (CommonPreference.getInstance().isDemoMode(mContext)) { // DemoMode
			if (mVolumeButton == null)
				return;
			mHandler.post(new Runnable() {
				@Override
				public void run() {

					// In demo mode nothing is sent to the device; only the icon and mDemoMuteState
					// change, with true meaning unmuted.
					if (muteStatus.equals("on")) {

						mVolumeButton.setImageResource(mImgFtrMuting);
						mDemoMuteState = false;

					} else {

						mVolumeButton.setImageResource(mImgFtrVolume);
						mDemoMuteState = true;

					}

				}
			});

		} else { // Not DemoMode

			final Thread SetMute = new Thread(new Runnable() {
				@Override
				public void run() {

					boolean ret = CommonControl.setAudioMute(mContext,
							muteStatus);
					// The mute state and icon change only when the device accepted the request, so
					// a failed call leaves the display as it was.
					if (ret) {
						mMuteStatus = muteStatus;
						mHandler.post(new Runnable() {
							@Override
							public void run() {

								if ("on".equals(muteStatus)) {

									mVolumeButton.setImageResource(mImgFtrMuting);

								} else if ("off".equals(muteStatus)) {

									mVolumeButton.setImageResource(mImgFtrVolume);

								}
							}
						});
					}
				}
			});
			SetMute.start();
		}
	}

	/** Volume Upを長押しします。 */
	private void execLongClickVolUp() {
		mIsVolumeLongClick = true;
		mVolumeUpRun = new Runnable() {
			@Override
			public void run() {
				// Repeats one volume step every 200 ms until the flag is cleared by release,
				// onPause, or a power check failing; an interrupt only cuts the current sleep
				// short, after which one more step may be sent before the flag is seen.
				while (mIsVolumeLongClick) {
					try {
						Thread.sleep(200);

						if (checkPowerStatus() == false) {
							mIsVolumeLongClick = false;
							break;
						}

						/* 電源状態が利用不可なら長押しを終了する。 */
						if (mIsUnavailablePowerStatus) {
							mIsVolumeLongClick = false;
							break;
						}
					} catch (InterruptedException e) {
					}

					// 連続音量UP
					execVolUp();
				}
			}
		};
		mVolumeUpThread = new Thread(mVolumeUpRun);
		mVolumeUpThread.start();
	}

	/** 音量＋を押します。 */
	private void execVolUp() {

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				
				if (CommonPreference.getInstance()
						.isDemoMode(mContext)) { // DemoMode

					// In demo mode pressing volume up clears the shown mute icon; mDemoMuteState
					// true here means the volume icon is shown, not that audio is muted.
					if (mDemoMuteState == false) {
					    	     	
						mVolumeButton.setImageResource(mImgFtrVolume);
						mDemoMuteState = true;
					}
				}

				if (checkPowerStatus()) {
					switch (CommonPreference.getInstance()
							.getANAPSystemModelType(mContext)) {
					case 1:
						// At 74 the current value is sent again, which still refreshes the display
						// from the device without going past the maximum.
						if (mVolumeValue < 74) {
							setVolume(mVolumeValue + 1);
						} else if (mVolumeValue == 74) {
							setVolume(mVolumeValue);
						}
						break;
					// Model type 2 takes a relative step: 1 means one step up and -1 one step
					// down, so no local range check applies.
					case 2:
						setVolume(1);
						break;
					default:
						break;
					}
				}
			}
		});
	}

	/** Volume Downを長押しします。 */
	private void execLongClickVolDown() {
		mIsVolumeLongClick = true;
		Runnable runVolume = new Runnable() {
			@Override
			public void run() {
				// Same 200 ms repeat loop as volume up; it ends only when mIsVolumeLongClick
				// becomes false.
				while (mIsVolumeLongClick) {
					try {
						Thread.sleep(200);
						if (checkPowerStatus() == false) {
							mIsVolumeLongClick = false;
							break;
						}

						/* 電源状態が利用不可なら長押しを終了する。 */
						if (mIsUnavailablePowerStatus) {
							mIsVolumeLongClick = false;
							break;
						}
					} catch (InterruptedException e) {
					}

					// 連続音量DOWN
					execVolDown();
				}
			}
		};
		mVolumeDownThread = new Thread(runVolume);
		mVolumeDownThread.start();
	}

	/** 音量−を押します。 */
	private void execVolDown() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {

				if (checkPowerStatus()) {
					switch (CommonPreference.getInstance()
							.getANAPSystemModelType(mContext)) {
					case 1:
						// At 0 nothing is sent, so volume never goes below the minimum on model
						// type 1.
						if (mVolumeValue > 0) {
							setVolume(mVolumeValue - 1);
						}
						break;
					case 2:
						setVolume(-1);
						break;
					default:
						break;
					}
				}
			}
		});
	}

	/**
	 * 対象viewの状態・透明度を変更します。
	 * 
	 * @param view
	 * @param enable
	 */
	public void setEnableView(final View view, final boolean enable) {
		// Posted so callers on any thread can change the view; disabled views are shown at 40%
		// opacity.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				view.setEnabled(enable);
				if (enable) {
					view.setAlpha(1.0f);
				} else {
					view.setAlpha(0.4f);
				}
			}
		});
	}


	public void setOptionMenuId(int optionMenuId) {
		mOptionMenuId = optionMenuId;
	}

	public int getOptionMenuId() {
		return mOptionMenuId;
	}

	public void setOptionMenuRadioId(int optionMenuRadioId) {
		mOptionMenuRadioId = optionMenuRadioId;
	}

	public int getOptionMenuRadioId() {
		return mOptionMenuRadioId;
	}

}
