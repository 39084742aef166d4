package com.draratro.ANAP.framework.functions;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.widget.SearchView;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.ANAP.functions.search.MusicSearchFragment;
import com.draratro.ANAP.functions.search.StationSearchFragment;
import com.draratro.HAP.HDDAudioRemote.HDDAudioRemote;
import com.draratro.HAP.HDDAudioRemote.R;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.PlayingAudioInfo;
import jp.co.draratro.lfx.anap.entity.SoundSettingsInfo;
import jp.co.draratro.lfx.anap.network.CommonHTTP;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ClickableViewAccessibility", "HandlerLeak"})
public class CommonFragmentActivity 
	extends SherlockFragmentActivity
	implements FileTypeListener {
	
	protected static final String TAG = CommonFragmentActivity.class.getSimpleName();

	private CommonFragmentActivity mContext;

	private Handler mHandler = new Handler();

	/**ポップアップウィンドウ*/
	private PopupWindow mPopupWindow;
	/** ポップアップに紐づくViewクラス */
	private View mPopupView;
	/** コーデックフィルタボタン */
	private ImageView mMenuCodecFilterButton;

	/** エラーダイアログ */
	private AlertDialog mErrorDialog;

	private MusicSearchFragment mMusicSearchFragment = null;
	private StationSearchFragment mStationSearchFragment = null;

	private HashMap<String, ArrayList<FileTypeItem>> mLatestCodecs = new HashMap<String, ArrayList<FileTypeItem>>();

	
	public FunctionFragment getCurrentFragment() {
		return null;
	}
	public void setCurrentFragment(FunctionFragment function) {
	}
	public void setCurrentFragmentWithReload(FunctionFragment function) {
	}
	public void setActionBarButton() {
	}
	public void setSearchVisibility(boolean visibility) {
	}
	public void setSearchVisibility(boolean visibility, FunctionFragment reset) {
	}
	public void setDefaultSearchText(SearchView searchView) {
	}
	public boolean isRadioSearch() {
		return false;
	}

	public Handler getHandler(){
		return mHandler;
	}
	
	public boolean isRadio(){
		// Demo and offline modes never count as radio, whatever the last playing info says.
		if (CommonPreference.getInstance().isDemoMode(mContext) || CommonPreference.getInstance().isOfflineMode(mContext)) {
			return false;
		} else {
			PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
			// A "download" playback counts as radio only when its service is tunein; the other
			// three playback types count for any service.
			return (("station".equals(audioInfo.getPlaybackType()))
					|| ("stationHistory".equals(audioInfo.getPlaybackType()))
					|| ("stationFavorite".equals(audioInfo.getPlaybackType()))
					|| ("download".equals(audioInfo.getPlaybackType())
							&& CommonSoundInfo.getInstance().getAudioInfo().getServiceName().equals("tunein")));
		}
	}
	public boolean isVTunerPlaying(){
		return isRadio() && "vTuner".equals(CommonSoundInfo.getInstance().getServiceName());
	}
	public boolean isTuneInPlaying(){
		return isRadio() && "tunein".equals(CommonSoundInfo.getInstance().getServiceName());
	} 
	public boolean isRadikoPlaying(){
		return isRadio() && "radiko".equals(CommonSoundInfo.getInstance().getServiceName());
	}

	/**
	 * Spotifyの再生・停止中であるかチェックします。
	 * @return true : spotify
	 */
	public boolean isSpotifyPlaying(){
		if (CommonPreference.getInstance().isDemoMode(mContext)) {
			return false;
		}
		
		// Unlike the radio checks, this looks only at the service name, so it stays true while
		// Spotify Connect is stopped as well as playing; only demo mode forces false.
		return "spotify_connect".equals(CommonSoundInfo.getInstance().getServiceName());
	}

	public void showAdvertisement() {
		
	}
	
	public void showChooseStream() {
		
	}
	
	public void setPresetSpotify(boolean value) {
		
	}
	
	public void onLocaleChanged() {
		restartHddAudioRemote();
	}
	
	public void restartHddAudioRemote() {
		DevLog.e("restart HddAudioRemote");
		CommonFragmentActivity activity = CommonFragmentActivity.this;
		// The activity is finished first and the application restart is requested after, with this
		// activity passed as the context.
		activity.finish();
		((HDDAudioRemote) activity.getApplication()).restartApplication(mContext);
	}
	
	private void closeSearchFragment() {
		if (mMusicSearchFragment != null) {
			mMusicSearchFragment.onBackPressed();
		}
		if (mStationSearchFragment != null) {
			mStationSearchFragment.onBackPressed();
		}
		// Both search fragments get their back-press handling before the search view closes, so
		// each can undo its own state first.
		this.closeSearchView(0);
	}

	//-------------------- Thread --------------------
	/**
	 * Thread用オブジェクト：Sound Settings
	 */
	private Thread mGetSoundSettingsThread = null;
	/**
	 * Thread Mode
	 * <p>
	 * <0> =  停止<br>
	 * <1> =  取得開始<br>
	 * <2> =  取得停止
	 */
	private Integer threadMode = 0;
	
	/**
	 * Soundメニューの設定値
	 */
	private SoundSettingsInfo soundSettingsInfo;
	
	/**
	 * Activityから取り出す為の、soundSettingsInfoの読み取り用
	 * @return soundSettingsInfo
	 */
	public final SoundSettingsInfo getSoundSettingsInfo() {
		return soundSettingsInfo;
	}
	
	/**
	 * Thread生成済みフラグ
	 */
	private Boolean isCreateThread = false;
	
	/**
	 * Threadの生成、起動
	 */
	public void createThread(final Context context) {
		// isCreateThread makes this call idempotent; a second call while the thread exists does
		// nothing, and destroyThread must run before a new thread can be made.
		synchronized (isCreateThread) {
			if (!isCreateThread) {
				isCreateThread = true;
				
				mGetSoundSettingsThread = new Thread(new Runnable() {
					
					/**
					 * プログレス表示させるView用ID一覧
					 */
					private int ids[] = {
						R.id.menu_dsee_hx_processing,
						R.id.menu_dsee_processing,
						R.id.menu_gapless_playback_processing,
						R.id.menu_tone_conrol_bypass_processing,
						R.id.menu_volume_normalization_processing,
						R.id.menu_dsd_remastering_processing,
						R.id.menu_oversampling_processing,
					};
					
					/**
					 * プログレス表示の表示/非表示を切り替えます
					 * @param flg 表示する場合、true（false）
					 */
					private void settingProgress(boolean flg) {
						// The progress views are found on this thread but their visibility is
						// changed through the handler, since views may only be touched on the
						// thread that owns the handler.
						if (mPopupView != null) {
							int visibility = flg ? View.VISIBLE : View.GONE;
							for (int i = 0; i < ids.length; i++) {
								final View view = mPopupView.findViewById(ids[i]);
								if (view != null) {
									final int finalVisibility = visibility;
									mHandler.post(new Runnable() {
										public void run() {
											view.setVisibility(finalVisibility);
										}
									});
								}
							}
						}
					}
					
					@Override
					public void run() {
						boolean isRunning = false;
						String getDseeHx = "";
						String getDsee = "";
						String getGaplessPlayback = "";
						String getVolumeNormalization = "";
						String getToneControlBypass = "";
						int getToneControlBass = 0;
						int getToneControlTreble = 0;
						String getDsdRemastering = "";
						String getOversampling = "";
						int sleepTime = 5000;
						final String postStr = CommonControl.createMsgForGetSoundSettings("");
						
						while (true) {
							
							// threadMode 0 ends the loop and the thread for good; 1 polls the
							// device; 2 keeps the thread alive but idle, clearing the cached
							// settings and hiding the progress views each pass.
							synchronized (threadMode) {
								if (threadMode == 0) {
									return;
								}
								switch (threadMode) {
									case 1:
										isRunning = true;
										break;
									case 2:
										isRunning = false;
										break;
								}
							}
							
							int powerStatusRes = CommonSoundInfo.getInstance().getPowerStatus();
							
							// Polling goes ahead only when the power status is 1, so a device in
							// any other power state is treated like mode 2 even while the popup
							// wants values.
							switch (powerStatusRes) {
								case 1:
									isRunning &= true;
									break;
								default:
									isRunning = false;
							}
							
							if (isRunning) {
								
								int type = CommonPreference.getInstance().getANAPSystemModelType(mContext);
								final String URL = CommonPreference.getInstance().getHttpHost(context) + "audio";
								// One request per pass returns every sound setting; the 5000 ms
								// timeout matches the 5000 ms wait between passes, so a slow
								// device gives at most about 10 s per cycle.
								JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(context, URL, postStr, "", "", 5000);
								JSONArray array = CommonControl.getResultArray(retVal);
								
								// A null result array means the request or its parsing failed; the
								// loop waits sleepTime and retries without touching
								// soundSettingsInfo, so the menu keeps its last known values.
								if (array != null) {
									JSONObject resultObj = null;
									// Targets not listed here are ignored, and an entry that
									// throws JSONException is skipped without stopping the other
									// entries; a setting missing from the reply keeps its value
									// from the previous pass.
									for (int i = 0; i < array.length(); i++) {
										try {
											resultObj = array.getJSONObject(i);
											String target = Common.getString(resultObj, "target");
											if (target.equals("dseeHX")) {
												getDseeHx = Common.getString(resultObj, "currentValue");
											} else if (target.equals("dsee")) {
												getDsee = Common.getString(resultObj, "currentValue");
											} else if (target.equals("gaplessPlayback")) {
												getGaplessPlayback = Common.getString(resultObj, "currentValue");
											} else if (target.equals("dsdRemastering")) {
												getDsdRemastering = Common.getString(resultObj, "currentValue");
											} else if (target.equals("oversampling")) {
												getOversampling = Common.getString(resultObj, "currentValue");
											} else if (target.equals("toneControlBypass")) {
												getToneControlBypass = Common.getString(resultObj, "currentValue");
											} else if (target.equals("toneControlBass")) {
												getToneControlBass = Common.getInt(resultObj, "currentValue");
											} else if (target.equals("toneControlTreble")) {
												getToneControlTreble = Common.getInt(resultObj, "currentValue");
											} else if (target.equals("volumeNormalization")) {
												getVolumeNormalization = Common.getString(resultObj, "currentValue");
											}
										} catch (JSONException e) {
										}
									}
									
									// Model type 2 shows DSD remastering and oversampling instead
									// of DSEE HX and tone control, so each setting is compared and
									// pushed only for the models that show it.
									if (type != 2) {
										if (!getDseeHx.equals(soundSettingsInfo.getDseeHx())) {
											DevLog.i(TAG, "getDseeHx = " + getDseeHx);
											final String setDseeHx = getDseeHx;
											// The menu view and soundSettingsInfo are updated
											// together on the handler's thread; the new value is
											// copied into a final local because the loop variable
											// changes on the next pass.
											mHandler.post(new Runnable() {
												public void run() {
													setMenuValueDseeHx(setDseeHx);
													soundSettingsInfo.setDseeHx(setDseeHx);
												}
											});
										}
									}
									if (!getDsee.equals(soundSettingsInfo.getDsee())) {
										DevLog.i(TAG, "getDsee = " + getDsee);
										final String setDsee = getDsee;
										mHandler.post(new Runnable() {
											public void run() {
												setMenuValueDsee(setDsee);
												soundSettingsInfo.setDsee(setDsee);
											}
										});
									}
									if (!getGaplessPlayback.equals(soundSettingsInfo.getGaplessPlayback())) {
										DevLog.i(TAG, "getGaplessPlayback = " + getGaplessPlayback);
										final String setGaplessPlayback = getGaplessPlayback;
										mHandler.post(new Runnable() {
											public void run() {
												setMenuValueGaplessPlayback(setGaplessPlayback);
												soundSettingsInfo.setGaplessPlayback(setGaplessPlayback);
											}
										});
									}
									if (!getVolumeNormalization.equals(soundSettingsInfo.getVolumeNormalization())) {
										DevLog.i(TAG, "getVolumeNormalization = " + getVolumeNormalization);
										final String setVolumeNormalization = getVolumeNormalization;
										mHandler.post(new Runnable() {
											public void run() {
												setMenuValueVolumeNormalization(setVolumeNormalization);
												soundSettingsInfo.setVolumeNormalization(setVolumeNormalization);
											}
										});
									}
									if (type != 2) {
										if (!getToneControlBypass.equals(soundSettingsInfo.getToneControlBypass())) {
											DevLog.i(TAG, "getToneControlBypass = " + getToneControlBypass);
											final String setToneControlBypass = getToneControlBypass;
											mHandler.post(new Runnable() {
												public void run() {
													setMenuValueToneControlBypass(setToneControlBypass);
													soundSettingsInfo.setToneControlBypass(setToneControlBypass);
												}
											});
										}
										// Bass and treble are stored without a menu refresh or a
										// handler post, so they change on this worker thread and
										// no view is redrawn for them.
										if (getToneControlBass != soundSettingsInfo.getToneControlBass()) {
											soundSettingsInfo.setToneControlBass(getToneControlBass);
										}
										if (getToneControlTreble != soundSettingsInfo.getToneControlTreble()) {
											soundSettingsInfo.setToneControlTreble(getToneControlTreble);
										}
									}
									if (type == 2) {
										if (!getDsdRemastering.equals(soundSettingsInfo.getDsdRemastering())) {
											DevLog.i(TAG, "getDsdRemastering = " + getDsdRemastering);
											final String setDsdRemastering = getDsdRemastering;
											mHandler.post(new Runnable() {
												public void run() {
													setMenuValueDsdRemastering(setDsdRemastering);
													soundSettingsInfo.setDsdRemastering(setDsdRemastering);
												}
											});
										}
									}
									if (type == 2) {
										if (!getOversampling.equals(soundSettingsInfo.getOversampling())) {
										DevLog.i(TAG, "getOversampling = " + getOversampling);
										final String setOversampling = getOversampling;
										mHandler.post(new Runnable() {
											public void run() {
												setMenuValueOversampling(setOversampling);
												soundSettingsInfo.setOversampling(setOversampling);
											}
										});
										}
									}
								} else {
									DevLog.e(TAG,"get Error !!!");
									synchronized (mGetSoundSettingsThread) {
										try {
											mGetSoundSettingsThread.wait(sleepTime);
										} catch (InterruptedException e) { }
									}
									continue;
								}
							} else {
								// With no polling, the cache is cleared so that every value counts
								// as changed and is pushed to the menu again once polling resumes.
								soundSettingsInfo.clear();
								settingProgress(false);
							}
							// The wait on the thread object is the sleep between passes;
							// startThread, stopThread and destroyThread call notify on the same
							// object to cut it short, so a mode change takes effect at once
							// instead of after up to 5 s.
							synchronized (mGetSoundSettingsThread) {
								try {
									mGetSoundSettingsThread.wait(sleepTime);
								} catch (InterruptedException e) { }
							}
						}
					}
				});
				
				// The first mode follows the popup: polling starts at once only if the popup
				// already exists, otherwise the thread starts idle until startThread.
				if (mPopupWindow != null) {
					threadMode = 1;
				} else {
					threadMode = 2;
				}
				mGetSoundSettingsThread.start();
			}
		}
	}
	
	/**
	 * Thread：起動
	 */
	public void startThread() {
		// While CommonControl reports busy, the request is dropped and the mode stays as it was; a
		// caller must call again later to start polling.
		if (!CommonControl.isBusy()) {
			synchronized (threadMode) {
				threadMode = 1;
			}
			if (mGetSoundSettingsThread != null) {
				synchronized (mGetSoundSettingsThread) {
					mGetSoundSettingsThread.notify();
				}
			}
		}
	}
	
	/**
	 * Thread：停止
	 */
	public void stopThread() {
		synchronized (threadMode) {
			threadMode = 2;
		}
		if (mGetSoundSettingsThread != null) {
			synchronized (mGetSoundSettingsThread) {
				mGetSoundSettingsThread.notify();
			}
		}
	}
	
	/**
	 * Threadの解放<br>
	 */
	public void destroyThread() {
		synchronized (isCreateThread) {
			if (isCreateThread) {
				isCreateThread = false;
				// Mode 0 followed by notify wakes the worker so it returns on its next check; join
				// then blocks the caller until that happens, which can take up to one in-flight
				// 5000 ms request.
				threadMode = 0;
				if (mGetSoundSettingsThread != null) {
					synchronized (mGetSoundSettingsThread) {
						mGetSoundSettingsThread.notify();
					}
				}
				
				try {
					mGetSoundSettingsThread.join();
				} catch (InterruptedException e) { }
				mGetSoundSettingsThread = null;
			}
		}
	}
	//------------------------------------------------

	
	/**
	 * 最新の状態にコーデックの選択状態を保存します。
	 * @param obj
	 */
	public void updateCodec(Object obj) {
		// Codec snapshots are keyed by the class name of the caller, so all instances of one class
		// share a snapshot; a null caller uses the empty-string key.
		String key = obj == null ? "" : obj.getClass().getName();
		ArrayList<FileTypeItem> list = CommonPreference.getInstance().getCodec(mContext);
		mLatestCodecs.put(key, list);
	}

	/**
	 * コーデックフィルタボタンの表示状態を更新します。
	 */
	private void updateCodecFilterButton()
	{
		boolean isShowAll = CommonPreference.getInstance().isCodecShowAll(mContext);
		if (isShowAll) {
			mMenuCodecFilterButton.setImageResource(R.drawable.hdr_codecfilter_off);
		}
		else {
			mMenuCodecFilterButton.setImageResource(R.drawable.hdr_codecfilter_on);
		}
	}
	/**
	 * コーデックフィルタの選択状態が変更されたかを確認します。
	 * @param obj
	 * @return
	 */
	protected boolean isCodecUpdated(Object obj){

		String key = obj == null ? "" : obj.getClass().getName();
		// No snapshot, or a different list length, counts as changed; otherwise items are compared
		// by position on name and checked state, so a reordered list also counts as changed.
		ArrayList<FileTypeItem> latest = mLatestCodecs.get(key);
		if (latest != null) {
			ArrayList<FileTypeItem> saved = CommonPreference.getInstance().getCodec(mContext);
			if (latest.size() == saved.size()) {
				int size = saved.size();
				for (int i = 0; i < size; ++i) {
					FileTypeItem latestItem = latest.get(i);
					FileTypeItem savedItem = saved.get(i);
					if (!latestItem.getName().equals(savedItem.getName()) || latestItem.isChecked() != savedItem.isChecked()) {
						return true;
					}
				}
				return false;
			}
		}
		return true;
	}
	
	public void setCodecFilterButton(ImageView button){
		mMenuCodecFilterButton = button;
		if (!Common.isUnsupportedFeature()) {
			mMenuCodecFilterButton.setVisibility(View.VISIBLE);
		} else {
			mMenuCodecFilterButton.setVisibility(View.GONE);
		}
	}

	/**
	 * "Add preset Spotify"メニューを更新します。<br>
	 * 有効時は白色・クリック可能に、無効時は白色（半透明）・クリック不可能にします。
	 * @param enabled true = 有効, false = 無効
	 */
	protected void updateAddPresetSpotifyMenu(boolean enabled) {
		TextView txtMenu = (TextView) mPopupView
				.findViewById(R.id.txt_menu_item_add_preset_spotify);
		View menuItem = mPopupView.findViewById(R.id.menu_item_add_preset_spotify);
		if (txtMenu != null || menuItem != null) {
			int color;
			if (enabled) {
				color = getResources().getColor(R.color.white);
				menuItem.setClickable(true);
			} else {
				color = getResources().getColor(R.color.white_10);
				menuItem.setClickable(false);
			}
			txtMenu.setTextColor(color);
		}
	}

	/**
	 * TuneInのエラーダイアログを表示します<br>
	 * @param resCode
	 */
	public void showTuneInErrorDialog(final int resCode) {
		// All dialog and toast work is posted to the handler, so this method can be called from
		// any thread.
		mHandler.post(new Runnable() {
			public void run() {
				// Any error dialog still showing is dismissed first, so only one error dialog is
				// shown at a time.
				if (mErrorDialog != null && mErrorDialog.isShowing()) {
					mErrorDialog.dismiss();
				}
				// -100 is reported as an unexpected error and 1 or 2 as network errors, each as a
				// short toast with no dialog.
				if(resCode==-100){
					// 予期せぬエラー
					ToastUtil.showToast(mContext, R.string.MBAPID_UNEXPECTEDERR_MSG, Toast.LENGTH_SHORT);
				}
				else if(resCode==1 || resCode==2){
					// ネットワークエラー
					ToastUtil.showToast(mContext, R.string.MBAPID_NETWORKERR_MSG, Toast.LENGTH_SHORT);
				}else{
					int msgId = 0;
					int btnId = 0;
					switch (resCode) {
					case 41035:	//Favorite Stationsが満杯
						msgId = R.string.MBAPID_FAVOSTNFULLERR_MSG;
						btnId = R.string.MBAPID_FAVOSTNFULLERR_BTN;
						break;
					case 41045:	//TuneIn Radioのアカウントのお気に入りが最大数に達している。
						msgId = R.string.MBAPID_TUNEIN_ADDFAVORITESERR_MSG;
						btnId = R.string.MBAPID_TUNEIN_ADDFAVORITESERR_BTN;
						break;
					case 41047:	//「お気に入りの追加・削除」がユーザー側のTuneIn Radioアカウントで無効化されている。
						ToastUtil.showToast(mContext, R.string.MBAPID_TUNEIN_FAVORITEDISABLEDERR_MSG, Toast.LENGTH_SHORT);
						return;
					case 41046:	//TuneIn Radioのアカウントが制限されている。
						ToastUtil.showToast(mContext, R.string.MBAPID_ACCOUNTRESTRICTEDERR_MSG, Toast.LENGTH_SHORT);
						return;
					// Code 0 shows nothing; msgId stays 0, so only the playback progress dialog is
					// closed below.
					case 0:
						//ダイアログは表示せず、プログレスのみ閉じる
						break;
					// Codes not listed fall through to the content-list error dialog, which closes
					// the progress itself here and returns early.
					default:
						showGetContentListErrorDialog(resCode);
						if(CommonFragmentActivity.this instanceof PlaybackActivity){
							((PlaybackActivity)CommonFragmentActivity.this).setProgressDialog(false);
						}
						return;
					}

					if(msgId != 0){
						mErrorDialog = Common.showMessageDialog(mContext, msgId, btnId, null);
					}

					if (CommonFragmentActivity.this instanceof PlaybackActivity) {
						((PlaybackActivity) CommonFragmentActivity.this).setProgressDialog(false);
					}
				}
			}
		});
	}

}
