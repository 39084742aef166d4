/*
 * Keeps one shared copy of a networked audio device's state and polls it over HTTP on four
 * background threads that fill it in. createThread builds the threads for volume and mute, playing
 * content, power status and database sync status, and leaves them idle. startThread, stopThread
 * and destroyThread change the shared threadMode and wake each thread, which reads the mode at the
 * top of every loop. The playing and volume threads poll only while the power thread has last
 * reported status 1, and the database thread stops polling once the database status is 1. Each
 * thread compares the reply with the stored value and calls the registered listener only for
 * fields that changed, on its own thread.
 */
package jp.co.draratro.lfx.anap.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.BitmapUtil;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.framework.util.HeapUtil;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;
import java.util.EventListener;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.TableInfoDao;
import jp.co.draratro.lfx.anap.network.CommonHTTP;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built eagerly as one instance reached through getInstance, so every screen reads and registers
 * listeners on the same state and the same four threads.
 */
public final class CommonSoundInfo {

	/**
	 * When false, the heap message in the playing thread's loop is passed to DevLog with logging
	 * turned off.
	 */
	private static boolean LOG_ENABLED = false;

	/**
	 * Values of threadMode. DESTOROY makes each thread's run method return, ACTIVE lets it poll,
	 * and DISACTIVE keeps it looping and waiting without sending requests.
	 */
	public static final int THREAD_MODE_DESTOROY = 0;
	public static final int THREAD_MODE_ACTIVE = 1;
	public static final int THREAD_MODE_DISACTIVE = 2;

	/**
	 * Multiplier from seconds to the milliseconds taken by Object.wait, so SLEEP_5SEC is 5 * 1000
	 * = 5000 ms.
	 */
	private static final int SEC = 1000;						// Delay coefficient

	// Thread sleep time
	private static final int SLEEP_1SEC = 1 * SEC;
	private static final int SLEEP_5SEC = 5 * SEC;
	private static final int SLEEP_10SEC = 10 * SEC;

	// Type of Stop
	private static final String STOPTYPE_END_OF_STREAM = "endOfStream";

	/**
	 * Created when the class is loaded. The constructor only writes memory info to the log, so no
	 * threads exist until createThread is called.
	 */
	private static final CommonSoundInfo instance = new CommonSoundInfo();

	// threadMode
	private static Integer threadMode = THREAD_MODE_DESTOROY;	// Thread mode
	/**
	 * True from createThread until destroyThread, and read and written only while holding
	 * createThreadLock. This stops a second set of threads from being built over the first.
	 */
	private static Boolean isCreateThread = false;				// Thread's creating status
	/**
	 * Each thread takes this lock to read threadMode once per loop. startThread and stopThread
	 * take it to write the mode.
	 */
	private static final Object threadModeLock = new Object();	// Guards threadMode
	private static final Object createThreadLock = new Object();	// Guards isCreateThread
	/**
	 * Each of the four thread objects is also the monitor its own loop waits on. The
	 * callNotifyFor...Thread methods notify that monitor to cut a wait short.
	 */
	private static Thread thGetVolumeInfo = null;
	private static Thread thGetPlayingInfo = null;
	private static Thread thGetPowerStatus = null;
	private static Thread thGetDBStatus = null;

	/**
	 * Set when the playback type or service changes, or through setChangeCoverArtState. The next
	 * playing poll then reloads the cover even if its path is unchanged.
	 */
	private static boolean mChangeCoverArtState = false;

	/**
	 * Last volume and mute state pushed to the volume listener. The volume thread compares each
	 * reply with these values, so a listener call happens only when the device reports something
	 * new.
	 */
	int mVolume = 0;
	String mMuteStatus = "off";
	/**
	 * -1 means the range is not yet known. On every poll where the field still holds -1, the
	 * volume thread passes the device's reported bound to the range listener.
	 */
	int mMaxVolume = -1;
	int mMinVolume = -1;
	/**
	 * A single mutable object that the playing thread updates in place and that the getters below
	 * read from.
	 */
	private PlayingAudioInfo audioInfo = new PlayingAudioInfo();
	/**
	 * Only read and written through its getter and setter. No poll thread uses it.
	 */
	private int mNowPlayingListVer = -1;
	/**
	 * Power status from CommonControl.getPowerStatus, or -1 after a failed request. The starting
	 * value -3 is not 1, so the volume and playing threads send nothing until the power thread
	 * first reports 1.
	 */
	private Integer mPowerStatus = -3;
	/**
	 * -1 means no status yet. Once it becomes 1 the database thread stops sending requests until
	 * something else sets a different value.
	 */
	private Integer mDBStatus = -1;
	private final Object mPowerStatusLock = new Object();
	private final Object mDBStatusLock = new Object();

	/**
	 * One listener per kind of event, each replaced by its setter. Every call on one comes from a
	 * poll thread, or from whichever thread calls updateDBStatus.
	 */
	private OnChangeVolumeInfoListener mChangeVolumeInfoListener = null;
	private OnSetVolumeInfoListener mSetVolumeInfoListener = null;
	private OnPlayingInfoListener mPlayingInfoListener = null;
	private OnPowerStatusListener mPowerStatusListener = null;
	private OnDBStatusListener mDBStatusListener = null;

	private CommonSoundInfo() {
		DevLog.writeMemoryInfo();
	}

    /**
     * Interface of notifying changes of playing information
     */
    public interface OnPlayingInfoListener extends EventListener {

    	/**
    	 * Action of changing Playing audio status
    	 * @param audioState
    	 */
    	void notifyChangeState(int audioState);

    	/**
    	 * Action of changing AdInfo
    	 * @param adInfoArray
    	 */
    	void notifyChangeAdInfo(ArrayList<AdInfo> adInfoArray);

    	/**
    	 * Action of changing Track ID
    	 * @param trackID
    	 */
    	void notifyChangeID(int trackID);

    	/**
    	 * Action of changing Track's Name
    	 * @param trackName
    	 */
    	void notifyChangeTrackName(String trackName);

    	/**
    	 * Action of changing Artist's Name
    	 * @param artistName
    	 */
    	void notifyChangeArtist(String artistName);

    	/**
    	 * Action of changing Album's Name
    	 * @param albumName
    	 */
    	void notifyChangeAlbumName(String albumName);

    	/**
    	 * Action of changing Description
    	 * @param desc
    	 */
    	void notifyChangeDesc(String desc);

    	/**
    	 * Action of changing StreamInfo
    	 * @param streamInfo
    	 */
    	void notifyChangeStreamInfo(String streamInfo);

    	/**
    	 * Action of changing ErrorType
    	 * @param errorType
    	 */
    	void notifyChangeErrorType(String errorType);

    	/**
    	 * Action of changing ProgramTitle
    	 * @param programTitle
    	 */
    	void notifyChangeProgramTitle(String programTitle);

    	/**
    	 * Action of changing Performer
    	 * @param performer
    	 */
    	void notifyChangePerformer(String performer);

    	/**
    	 * Action of changing StartDateTime
    	 * @param startDateTime
    	 */
    	void notifyChangeStartDateTime(String startDateTime);

    	/**
    	 * Action of changing Format
    	 * @param format
    	 */
    	void notifyChangeFormat(String format);

    	/**
    	 * Action of changing Codec
    	 * @param codec
    	 */
    	void notifyChangeCodec(String codec);

    	/**
    	 * Action of changing FileName
    	 * @param fileName
    	 */
    	void notifyChangeFileName(String fileName);

    	/**
    	 * Action of changing Shuffle type
    	 * @param shuffleType
    	 */
    	void notifyChangeShuffleType(int shuffleType);

    	/**
    	 * Action of changing Repeat type
    	 * @param repeatType
    	 */
    	void notifyChangeRepeatType(int repeatType);

    	/**
    	 * Action of changing Rating type
    	 * @param ratingType
    	 */
    	void notifyChangeRatingType(int ratingType);

    	/**
    	 * Action of changing CoverArt
    	 * @param coverart
    	 */
    	void notifyChangeCover(Drawable coverart);

    	/**
    	 * Action of changing Now time
    	 * @param nowTime
    	 */
    	void notifyChangeNowTime(long nowTime);

    	/**
    	 * Action of changing PlayQueue ID
    	 * @param ListID
    	 */
    	void notifyChangeListID(int ListID);

    	/**
    	 * Action of changing PlayQueue Index
    	 * @param ListIndex
    	 */
    	void notifyChangeListIndex(int ListIndex);

    	/**
    	 * Action of changing PlayQueue Version
    	 * @param listVersion
    	 */
    	void notifyChangeListVersion(int listVersion);

    	/**
    	 * Action of changing Background Color
    	 */
    	void notifyChangeBackGroundColor();

    	/**
    	 * Action of changing Input type
    	 * @param inputType
    	 */
    	void notifyChangeInputType(int inputType);

    	/**
    	 * Action of changing Stop type
    	 */
    	void notifyChangeStopType();

    	/**
    	 * Action of changing playbackType
    	 * @param playbackType
    	 */
    	void notifyChangePlaybackType(String playbackType);

    	/**
    	 * Action of changing disallowInfo
    	 */
    	void notifyChangeDisAllowInfo();

    	/**
    	 * Action of changing sensMeIndex
    	 * @param sensMeIndex
    	 */
    	void notifyChangeSensMeIndex(int sensMeIndex);

    	/**
    	 * Action of changing Playlist name
    	 * @param playlistName
    	 */
    	void notifyChangePlaylistName(String playlistName);

    	/**
    	 * Action of changing Playlist id
    	 * @param playlistId
    	 */
    	void notifyChangePlaylistId(String playlistId);
    }

    /**
     * Interface of notifying changes of Volume
     */
    public interface OnChangeVolumeInfoListener extends EventListener {
    	/**
    	 * Action of changing Volume
    	 * @param volume
    	 */
    	void notifyChangeVolume(int volume);

    	/**
    	 * Action of changing Mute
    	 * @param muteStatus
    	 */
    	void notifyChangeMute(String muteStatus);
    }

    /**
     * Interface of setting Volume range
     */
    public interface OnSetVolumeInfoListener extends EventListener {
    	/**
    	 * Action of setting MinVolume
    	 * @param minVolume
    	 */
    	void notifySetMinVolume(int minVolume);

    	/**
    	 * Action of setting MaxVolume
    	 * @param maxVolume
    	 */
    	void notifySetMaxVolume(int maxVolume);
    }

    /**
     * Called by the power thread, while it holds mPowerStatusLock, each time the polled status
     * differs from the stored one, including -1 after a failed request.
     */
    public interface OnPowerStatusListener extends EventListener {
    	void notifyChangePowerStatus(int powerStatus);
    }

    /**
     * Called from updateDBStatus, while it holds mDBStatusLock, only for a status other than -1
     * that differs from the stored one.
     */
    public interface OnDBStatusListener extends EventListener {
    	void notifyChangeDBStatus(int DBStatus);
    }

	/**
	 * Get Sound Information
	 * @return
	 */
	public static CommonSoundInfo getInstance() {
		// Returns the same object on every call. It is safe to call before createThread because
		// the constructor starts nothing.
		return instance;
	}

	/**
	 * Returns the live object, not a copy, so its fields can change under the caller while the
	 * playing thread runs.
	 */
	public final PlayingAudioInfo getAudioInfo() {
		return audioInfo;
	}

	/**
	 * These getters delegate to audioInfo and return whatever the playing thread stored last.
	 * Nothing here locks, so a read can happen in the middle of a poll update.
	 */
	public int getState() {
		return audioInfo.getState();
	}

	public int getTrackId() {
		return audioInfo.getTrackId();
	}

	public int getAlbumId() {
		return audioInfo.getAlbumId();
	}

	public String getTrackName() {
		return audioInfo.getTrackName();
	}

	public String getArtistName() {
		return audioInfo.getArtist();
	}

	public String getServiceName() {
		return audioInfo.getServiceName();
	}

	public Drawable getCoverArt() {
		return audioInfo.getCoverArt();
	}

	public int getShuffleType() {
		return audioInfo.getShuffle();
	}

	public int getRepeatType() {
		return audioInfo.getRepeat();
	}

	public int getNowPlayingListVer(){
		return this.mNowPlayingListVer;
	}

	public void setNowPlayingListVer(int nowPlayingListVer){
		this.mNowPlayingListVer = nowPlayingListVer;
	}

	/**
	 * Get listIndex
	 */
	public int getListIndex() {
		return audioInfo.getListIndex();
	}

	/**
	 * Get station ID
	 */
	public String getStationId() {
		return audioInfo.getStationId();
	}

	/**
	 * Get duration time
	 */
	public long getDurationTime() {
		return audioInfo.getDurationTime();
	}

	/**
	 * Get startDateTime
	 */
	public String getStartDateTime() {
		return audioInfo.getStartDateTime();
	}

	/**
	 * Reads under mDBStatusLock so the database thread and updateDBStatus never see a
	 * half-finished change.
	 */
	public int getDBStatus() {
		synchronized (mDBStatusLock){
			return this.mDBStatus;
		}
	}

	/**
	 * Sets the status with no listener call. Setting a value other than 1 lets the database thread
	 * poll again after it stopped at 1.
	 */
	public void setDBStatus(int dbStatus) {
		synchronized (mDBStatusLock){
			this.mDBStatus = dbStatus;
		}
	}

	/**
	 * Ignores -1, the database thread's value for a failed or empty reply. It also does nothing
	 * while no listener is registered, so without a listener mDBStatus never changes here.
	 * Example: stored -1, reply 1 → the listener gets 1 and 1 is stored, so the database thread
	 * idles.
	 */
	public void updateDBStatus(int dbStatus) {
		synchronized (mDBStatusLock){
			if( this.mDBStatusListener != null ){
				// The listener is called before the new value is stored. While it runs,
				// getDBStatus from another thread blocks on the same lock.
				if( dbStatus != -1 ){
					if( this.mDBStatus != dbStatus ){
						this.mDBStatusListener.notifyChangeDBStatus(dbStatus);
						this.mDBStatus = dbStatus;
					}
				}
			}
		}
	}

	/** Set Listener */
	public void setOnChangeVolumeInfoListener(OnChangeVolumeInfoListener listener) {
		// The listeners below are plain fields and are not locked. A thread that has already
		// passed its null check may still call the old listener once after it is replaced.
		this.mChangeVolumeInfoListener = listener;
	}

	/** Set Listener */
	public void setOnSetVolumeInfoListener(OnSetVolumeInfoListener listener) {
		this.mSetVolumeInfoListener = listener;
	}

	/** Set Listener */
	public void setOnPlayingInfoListener(OnPlayingInfoListener listener) {
		this.mPlayingInfoListener = listener;
	}

	public void setOnPowerStatusListener(OnPowerStatusListener listener) {
		this.mPowerStatusListener = listener;
	}

	public void setOnDBStatusListener(OnDBStatusListener listener) {
		this.mDBStatusListener = listener;
	}

	/**
	 * Start Thread
	 */
	public void startThread() {
		// Does nothing while CommonControl.isBusy() is true, so threads that were stopped stay
		// stopped in that case.
		DevLog.i("=== startThread ===");
		if (!CommonControl.isBusy()) {
			synchronized (threadModeLock) {
				threadMode = THREAD_MODE_ACTIVE;
			}
			// Wakes all four threads so the new mode is read at once rather than after the current
			// 5 or 10 second wait.
			callNotifyForThread();
		}
	}

	/**
	 * Stop Thread
	 */
	public void stopThread() {
		// Sets the mode to DISACTIVE and wakes the threads. They keep looping and waiting but send
		// no requests until startThread sets ACTIVE again.
		DevLog.i("=== stopThread ===");
		synchronized (threadModeLock) {
			threadMode = THREAD_MODE_DISACTIVE;
		}
		callNotifyForThread();
	}

	/**
	 * Destroy Thread
	 */
	public void destroyThread() {

		// Runs only if createThread has run and no destroy has followed. A second call, or a call
		// before createThread, returns without effect.
		synchronized (createThreadLock) {
			if (isCreateThread) {
				DevLog.e("=== destroyThread ===");
				isCreateThread = false;
				// The mode change and the notify must come before the joins. Otherwise a thread in
				// its timed wait would not see DESTOROY until the wait ran out, and the join would
				// block that long.
				threadMode = THREAD_MODE_DESTOROY;
				callNotifyForThread();

				// Block until the thread destroyed
				try {
					// Joins in order, so this call blocks until the slowest thread finishes its
					// current HTTP request and returns. An interrupt skips the remaining joins,
					// but the references are still cleared below.
					thGetVolumeInfo.join();
					thGetPlayingInfo.join();
					thGetPowerStatus.join();
					thGetDBStatus.join();
				} catch (InterruptedException e) {
					/* Empty(don't do operation when interrupted) */
				}

				// Cleaning
				thGetVolumeInfo = null;
				// Clearing the references makes isDestroyedThread true and turns the notify
				// methods into no-ops until createThread builds new threads.
				thGetPlayingInfo = null;
				thGetPowerStatus = null;
				thGetDBStatus = null;
			}
		}
	}

	/**
	 * True if any one of the four references is null, which holds before the first createThread
	 * and after destroyThread.
	 */
	public boolean isDestroyedThread() {
		return (thGetVolumeInfo == null ||
				thGetPlayingInfo == null ||
				thGetPowerStatus == null ||
				thGetDBStatus == null);
	}

	/**
	 * Use to Notice Thread to Activate
	 */
	private void callNotifyForThread() {
		// Wakes the volume, playing, power and database threads in that order. A null thread is
		// skipped, so this is harmless before createThread.
		callNotifyForGetVolumeInfoThread();					// Notify to Get Volume Info
		callNotifyForGetPlayingInfoThread();				// Notify to Get Playing Info
		callNotifyForGetPowerStatusThread();				// Notify to Get System Status
		callNotifyForGetDBStatusThread();
	}

	/**
	 * Notify to Get Volume Info
	 */
	public void callNotifyForGetVolumeInfoThread() {
		// Checks the field for null, then locks on it, because notify needs the monitor of the
		// object being waited on. This only cuts short a timed wait, so a notify sent while the
		// thread is busy is lost, and the thread reads the mode on its next loop anyway.
		if (thGetVolumeInfo != null) {
			synchronized (thGetVolumeInfo){
				thGetVolumeInfo.notify();
			}
		}
	}

	/**
	 * Notify to Get Playing Info
	 */
	public void callNotifyForGetPlayingInfoThread() {
		if (thGetPlayingInfo != null) {
			synchronized (thGetPlayingInfo){
				thGetPlayingInfo.notify();
			}
		}
	}

	/**
	 * Notify to Get System Status
	 */
	public void callNotifyForGetPowerStatusThread() {
		if (thGetPowerStatus != null) {
			synchronized (thGetPowerStatus){
				thGetPowerStatus.notify();
			}
		}
	}

	public void callNotifyForGetDBStatusThread() {
		if (thGetDBStatus != null) {
			synchronized (thGetDBStatus){
				thGetDBStatus.notify();
			}
		}
	}

	/**
	 * Use to Get Mute Status Info
	 * @return Mute Status Info
	 */
	public String getMuteStatus() {
		return mMuteStatus;
	}

	/**
	 * Use to Get Volume Info
	 * @return volume
	 */
	public int getVolume() {
		return mVolume;
	}

	/**
	 * Use to Get mMaxVolume Info
	 * @return mMaxVolume
	 */
	public int getMaxVolume() {
		return mMaxVolume;
	}

	/**
	 * Use to Get mMinVolume Info
	 * @return mMinVolume
	 */
	public int getMinVolume() {
		return mMinVolume;
	}

	public int getPowerStatus() {
		return mPowerStatus;
	}

	/**
	 * Sends the current playback type to the playing listener on the caller's thread, without
	 * changing state.
	 */
	public void notifyChangePlaybackType() {
		if( this.mPlayingInfoListener != null ){
			this.mPlayingInfoListener.notifyChangePlaybackType( this.audioInfo.getPlaybackType() );
		}
	}

	/**
	 * Builds the four threads, sets the mode to DISACTIVE and starts them, all under
	 * createThreadLock. If isCreateThread is already true, nothing is built. The threads send
	 * requests only after startThread, and destroyThread must run before this can build a new set.
	 */
	public void createThread( final Context con ) {

		synchronized (createThreadLock) {
			if (!isCreateThread) {
				DevLog.e("=== createThread ===");
				isCreateThread = true;

			// Thread to get Volume
			thGetVolumeInfo = new Thread(new Runnable() {

				public void run() {

					// Kept across loop passes. If a reply lacks fields, the last known mute value
					// stays here and is compared again on the next pass.
					String muteStatus = "off";
					boolean bPlayStatus = false;
					int thTime = SLEEP_5SEC;
					int getMaxVolume = 0;
					int getMinVolume = 0;

					// The request body is built once and sent unchanged on every poll.
					String postStr = CommonControl.createMsgForGetVolumeInformation();

					// Each pass takes the mode under the lock. DESTOROY ends the thread. The pass
					// then clears the flag unless the power status is 1, a connection is
					// configured and the model type is 1, and polls only if the flag is still set.
					while (true) {
						synchronized (threadModeLock) {
							if (threadMode == THREAD_MODE_DESTOROY) {
								return;
							}

							// Switch to control to play by thread mode
							switch (threadMode) {
							case THREAD_MODE_ACTIVE: // Thread to get Volume Activating
								bPlayStatus = true;
								break;

							case THREAD_MODE_DISACTIVE: // Thread to get Volume Deactivating
								bPlayStatus = false;
								break;

							default:
								break;
							}

						}

						// Switch to control to play by power status
						synchronized (mPowerStatusLock) {
							// Only power status 1 keeps polling. Every other value, including the
							// starting -3 and -1 after a failed power request, stops it for this
							// pass.
							switch (mPowerStatus) {
							case 1:
								bPlayStatus &= true;
								break;

							default:
								bPlayStatus = false;
								break;
							}
						}

						bPlayStatus = bPlayStatus && (CommonPreference.getInstance().isExistConnectInfo(con));

						// The volume endpoint is polled only for system model type 1.
						bPlayStatus = bPlayStatus && (CommonPreference.getInstance().getANAPSystemModelType(con) == 1);

						if (bPlayStatus) {
							int getVolume = -1;
							// The host from preferences has "audio" appended. The request timeout
							// argument is 5000.
							String URL = CommonPreference.getInstance().getHttpHost(con) + "audio";

							JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "", 5000);
							JSONObject get = CommonControl.getResultObject(retVal);

							if (get != null) {
								getVolume = Common.getInt(get, "volume");
								muteStatus = Common.getString(get, "mute");

								// Forwarded on every poll while mMinVolume still holds -1, because
								// this thread never assigns mMinVolume itself.
								if (mMinVolume == -1) {
									getMinVolume = Common.getInt(get,"minVolume");
									if (mSetVolumeInfoListener != null) {
										mSetVolumeInfoListener.notifySetMinVolume(getMinVolume);
									}
								}

								if (mMaxVolume == -1) {
									getMaxVolume = Common.getInt(get,"maxVolume");
									if (mSetVolumeInfoListener != null) {
										mSetVolumeInfoListener.notifySetMaxVolume( getMaxVolume );
									}
								}

								// -1 counts as no value, so it never overwrites the stored volume.
								// Example: stored 10, reply 12 → mVolume becomes 12 and the
								// listener gets 12; a reply of 12 again sends nothing.
								if (getVolume != -1 && getVolume != mVolume) {
									mVolume = getVolume;
									if (mChangeVolumeInfoListener != null) {
										mChangeVolumeInfoListener.notifyChangeVolume(getVolume);
									}
								}

							}

							// getVolume is still -1 when the request failed, so a failed request
							// never changes the mute state. The mute string kept from the last
							// pass is not reported again.
							if (getVolume != -1 && !muteStatus.equals(mMuteStatus)) {
								mMuteStatus = muteStatus;
								if (mChangeVolumeInfoListener != null) {
									mChangeVolumeInfoListener.notifyChangeMute( muteStatus );
								}
							}

							// Both branches use 5 seconds. A notify from startThread or stopThread
							// wakes the thread sooner.
							thTime = SLEEP_5SEC;

						} else {
							DevLog.e("thGetVolumeInfo param is null");
							thTime = SLEEP_5SEC;
						}

						// Wait for number of seconds
						synchronized (thGetVolumeInfo) {
							try {
								// A timed wait on this thread's own monitor, not Thread.sleep. The
								// notify methods use it to make the loop act on a mode change at
								// once. An interrupt just starts the next pass.
								thGetVolumeInfo.wait(thTime);
							} catch (InterruptedException e) {
							}
						}

					}

				}
			});

			// Thread to get Track's ID information
			thGetPlayingInfo = new Thread(new Runnable() {

				public void run() {
				// Kept across passes. When a request fails, the flags from the last good reply
				// still choose the wait at the end of the pass.
				boolean isDownloadMode = false;
				boolean isDownload = false;
				boolean bPlayStatus = false;
					int sleepTime = SLEEP_5SEC;

					while (true) {
						synchronized (threadModeLock) {
							if (threadMode == THREAD_MODE_DESTOROY) {
								return;
							}

							// Switch to control to play by thread mode
							switch (threadMode) {
							case THREAD_MODE_ACTIVE: // Thread to get Playing Info Activating
								bPlayStatus = true;
								break;

							case THREAD_MODE_DISACTIVE: // Thread to get Playing Info Deactivating
								bPlayStatus = false;
								break;

							default:
								break;
							}
						}

						// Switch to control to play by power status
						synchronized (mPowerStatusLock) {
							// Like the volume thread, this one polls only while the power status
							// is 1. It does not check the model type.
							switch (mPowerStatus) {
							case 1:
								bPlayStatus &= true;
								break;

							default:
								bPlayStatus = false;
								break;
							}
						}

						bPlayStatus = bPlayStatus && (CommonPreference.getInstance().isExistConnectInfo(con));

						if (bPlayStatus) {

							// Written only when LOG_ENABLED allows it, so by default this heap
							// line is not logged.
							DevLog.i( LOG_ENABLED, "[Heap] " + HeapUtil.getHeapMessage() );

							// Get URL
							String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";

							// Create Message
							String postStr = CommonControl.createMsgForGetPlayingContentInfo();

							// Get Result
							JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "", 5000);

							// Get JSON Object
							JSONObject get = CommonControl.getResultObject(retVal);

							// When succeed
							if (get != null) {

								// The service name and content id are read from query values in
								// the content uri, not from separate JSON fields.
								String uri = Common.getString(get, "uri");
								String serviceName = CommonControl.GetStringFromUri(uri, "serviceName");
								String playbackType = Common.getString(get, "playbackControlMode");

								// A new playback type or a new service name resets the rating to
								// -2 and marks the cover for reload. Only the playback type is
								// sent to the listener.
								if (playbackType != null) {
									if (!playbackType.equals(audioInfo.getPlaybackType()) || (serviceName != null && !serviceName.equals(audioInfo.getServiceName()))) {
										audioInfo.setPlaybackType(playbackType);
										audioInfo.setServiceName(serviceName);
										audioInfo.setRating(-2);
										if (mPlayingInfoListener != null) {
											mPlayingInfoListener.notifyChangePlaybackType(playbackType);
										}
										CommonSoundInfo.getInstance().setChangeCoverArtState(true);
									}
								}

								// The tunein service selects the download-mode wait below: 1
								// second while the playback type is "download", otherwise 5
								// seconds.
								if (serviceName.equals("tunein")) {
									String contentId = CommonControl.GetStringFromUri(uri, "id");
									audioInfo.setContentId(contentId);

									isDownloadMode = true;
									if (playbackType != null && playbackType.equals("download")) {
										isDownload = true;
									} else {
										isDownload = false;
									}
								} else {
									audioInfo.setContentId(null);
									isDownloadMode = false;
									isDownload = false;
								}

								String storageUri = Common.getString(get,
										"storageUri");
								// An empty storageUri means the input type comes from the content
								// uri. A non-empty one forces input type 0, but only if the stored
								// type is above 0.
								if (storageUri != null) {
									if (storageUri.isEmpty()) {
										int type = CommonControl
												.getAudioInput(uri);

										if (type != audioInfo.getInputType()) {
											audioInfo.setInputType(type);
											if (mPlayingInfoListener != null) {
												mPlayingInfoListener
														.notifyChangeInputType(type);
											}
										}
									} else {
										if ( audioInfo.getInputType() > 0 ) {
											final int type = 0;
											audioInfo.setInputType(type);
											if (mPlayingInfoListener != null) {
												mPlayingInfoListener.notifyChangeInputType(type);
											}
										}
									}
								}

								// Get ID
								int getId = CommonControl.GetIntFromUri(uri,"id");

								// All fields are read before any listener is called, so every
								// update below in this pass uses one reply.
								int getSensMeIndex = CommonControl.GetIntFromUri(uri, "sensMeIndex");
								int getAlbumID = CommonControl.GetIntFromUri(
										Common.getString(get, "albumID"), "id");
								String getStationId = CommonControl.GetStringFromUri(uri, "id");

								// Get Play Status
								int getState = CommonControl
										.getPlayStatus(Common.getString(get,
												"state"));

								// Get Shuffle Type
								int getShuffleType = CommonControl
										.getShuffleType(Common.getString(get,
												"shuffleType"));

								// Get Repeat Type
								int getRepeatType = CommonControl.getRepeatType(
										Common.getString(get, "repeatType"));

								// Get Position
								long getPosition = Common
										.getLong(get, "positionSec");

								// Get Rating Type
								int getRatingType = CommonControl
										.getRatingType(Common.getString(get,
												"favoriteType"));

								// Get listIndex
								int getListIndex = Common
										.getInt(get, "listIndex");

								// Get CoverArt Path
								String coverArtPath = Common.getString(get,
										"coverArtUrl");

								// Get Track name
								String getTrackName = Common.getString(get,
										"title");

								// Get Artist name
								String getArtistName = Common.getString(get,
										"artist");

								// Get Album name
								String getAlbumName = Common.getString(get,
										"albumName");

								// Get Genre name
								String getGenre = Common.getString(get, "genre");

								// Get Language name
								String getLanguage = Common.getString(get,
										"language");

								// Get Location
								String getLocation = Common.getString(get,
										"location");

								// Get Codec Txt
								String getAudioCodec = "";
								// Only the first array entry is used; a non-string entry is used
								// as its text.
								JSONArray audioCodecArray = Common.getJSONArray(
										get, "audioCodec");
								// Only the first array entry is used. Its toString() becomes the
								// codec text, so a number entry such as 3 gives "3". A missing
								// array or an empty one leaves "".
								if (audioCodecArray != null
										&& audioCodecArray.length() > 0) {
									try {
										getAudioCodec = audioCodecArray
												.get(0).toString();
									} catch (JSONException e) {
										getAudioCodec = "";
									}
								}

								// Get Format Type
								String getFormat = Common.getString(get,
										"format");

								// Get Bandwidth
								String getBandwidth = Common.getString(get,
										"bandwidth");

								// Get Desc
								String getDesc = Common.getString(get, "desc");

								// Get ErrorType
								String getErrorType = Common.getString(get,
										"errorType");
								String getErrorCode = Common.getString(get,
										"errorCode");

								// Get StreamInfo
								String getStreamInfo = Common.getString(get,
										"streamInfo");

								// Get FileName
								String getFileName = Common.getString(get,
										"fileName");

								int getColorPickedA = Common.getInt(get,"backgroundColorA");
								int getColorPickedR = Common.getInt(get,
										"backgroundColorR");
								int getColorPickedG = Common.getInt(get,
										"backgroundColorG");
								int getColorPickedB = Common.getInt(get,
										"backgroundColorB");
								int getFrequency = 0;

								// Example: the first entry "44100" gives 44100. "44.1" fails
								// Integer.valueOf and gives 0, which still counts as a change if
								// the stored frequency was not 0.
								JSONArray frequencyArray = Common.getJSONArray(get, "audioFrequency");

								// Only the first frequency entry is parsed; an entry that is not
								// an integer gives 0.
								if (frequencyArray != null && frequencyArray.length() > 0) {
									try {
										String frequency = frequencyArray.get(0).toString();
										getFrequency = Integer.valueOf(frequency);
									} catch (JSONException e) {
										getFrequency = 0;
									} catch (NumberFormatException e) {
										getFrequency = 0;
									}
								}

								int getBitrate = Common.getInt(get, "bitrate");

								// Get ProgramTitle
								String getProgramTitle = Common.getString(get,
										"programTitle");

								// Get Performer
								String getPerformer = Common.getString(get,
										"performer");

								// Get StartDateTime
								String getStartDateTime = Common.getString(get,
										"startDateTime");

								// Get AdInfo
								JSONArray adInfo = Common.getJSONArray(get, "adInfo"); // null value may return.

								// Get StopType
								String getStopType = Common.getString(get,"stopType");

								// Get Duration time
								long getDuration = Common.getLong(get,"durationSec");

								// Stored on every good poll without a change check or a listener
								// call.
								audioInfo.setDurationTime(getDuration);

								// Get Playlist ID
								int getPlaylistId = CommonControl .GetIntFromUri(Common.getString(get,"playlistUri"), "id");

								// update PlayQueue
								int getListVersion = Common.getInt(get,"playlistModifiedVersion");
								// The list index, list id and list version are compared only when
								// checkNotUpdatePlayQueue returns true for this list id and
								// version. Each one that differs is stored and sent on its own.
								if( true == audioInfo.checkNotUpdatePlayQueue( getPlaylistId, getListVersion ) ){
									if (getListIndex != audioInfo.getListIndex()) {
										audioInfo.setListIndex(getListIndex);
										if (mPlayingInfoListener != null) {
											mPlayingInfoListener.notifyChangeListIndex(getListIndex);
										}
									}
									if (getPlaylistId != audioInfo.getPlayingListId()) {
										audioInfo.setPlayingListId(getPlaylistId);
										if (mPlayingInfoListener != null) {
											mPlayingInfoListener.notifyChangeListID(getPlaylistId);
										}
									}
									if (getListVersion != audioInfo.getPlayingListVersion()) {
										audioInfo.setPlayingListVersion(getListVersion);
										if (mPlayingInfoListener != null) {
											mPlayingInfoListener.notifyChangeListVersion(getListVersion);
										}
									}
								}

								// update ID
								if (getId != audioInfo.getTrackId()
										|| (getStationId != null && !getStationId.equals(audioInfo.getStationId()))) {
									// A change to the numeric id or to a non-null station id
									// stores both and sends only the numeric id. The station id
									// matters for stations whose numeric id stays the same.
									audioInfo.setTrackId(getId);
									audioInfo.setStationId(getStationId);
									if (mPlayingInfoListener != null) {
										mPlayingInfoListener.notifyChangeID(getId);
									}
								}
								
								if ( getSensMeIndex != audioInfo.getSensMeIndex() ) {
									audioInfo.setSensMeIndex(getSensMeIndex);
									if (mPlayingInfoListener != null) {
										mPlayingInfoListener.notifyChangeSensMeIndex(getSensMeIndex);
									}
								}

								// The album id is stored without a listener call.
								if (getAlbumID != audioInfo.getAlbumId()) {
									audioInfo.setAlbumId(getAlbumID);
								}

								// Update Play Status Info
								if (getState != audioInfo.getState()) {
									audioInfo.setState(getState);
									if (mPlayingInfoListener != null) {
										mPlayingInfoListener.notifyChangeState(getState);
									}
								}

								// Update BackGround Color Info
								if (getColorPickedA != audioInfo
										.getColorPickedA()
										|| getColorPickedR != audioInfo
												.getColorPickedR()
										|| getColorPickedG != audioInfo
												.getColorPickedG()
										|| getColorPickedB != audioInfo
												.getColorPickedB()) {

									// The current color is saved before the four channels are
									// overwritten. The listener is then told only that the color
									// changed, not the new values.
									audioInfo.setBeforeColorPicked();

									audioInfo.setColorPickedA(getColorPickedA);
									audioInfo.setColorPickedR(getColorPickedR);
									audioInfo.setColorPickedG(getColorPickedG);
									audioInfo.setColorPickedB(getColorPickedB);

									if (mPlayingInfoListener != null) {
										mPlayingInfoListener
												.notifyChangeBackGroundColor();
									}
								}

								// Update Shuffle Type info
								if (getShuffleType != audioInfo.getShuffle()) {
									audioInfo.setShuffle(getShuffleType);
									if (mPlayingInfoListener != null) {
										mPlayingInfoListener
												.notifyChangeShuffleType(getShuffleType);
									}
								}

								// Update Repeat Type info
								if (getRepeatType != audioInfo.getRepeat()) {
									audioInfo.setRepeat(getRepeatType);
									if (mPlayingInfoListener != null) {
										mPlayingInfoListener
												.notifyChangeRepeatType(getRepeatType);
									}
								}

								// Update Rating Type info
								if (getRatingType != audioInfo.getRating()) {
									audioInfo.setRating(getRatingType);
									if (mPlayingInfoListener != null) {
										mPlayingInfoListener.notifyChangeRatingType(getRatingType);
									}
								}

								// Update CoverArt info
								if ( !coverArtPath.equals(audioInfo.getCoverArtPath())
										|| mChangeCoverArtState
										) {

									// Cleared before loading so that a flag set during the load is
									// kept for the next pass. The cover path is stored even if the
									// download below fails.
									mChangeCoverArtState = false;

									Drawable cover_drawable = null;
									audioInfo.setCoverArtPath(coverArtPath);
									// Downloads the image on this poll thread, so a slow server
									// lengthens the pass and delays the state updates after it.
									Bitmap bm_getTrackCover = BitmapUtil
											.getImageUrl(coverArtPath,400);

									if (bm_getTrackCover != null) {
										cover_drawable = new BitmapDrawable(
												con.getResources(),
												bm_getTrackCover);
										audioInfo.setCoverArt(cover_drawable);
									} else {
										// If no bitmap came back, a bundled image is chosen: the
										// now-playing cover for local types, a null or empty type,
										// or the spotify_connect service; the TuneIn logo for
										// tunein; and the vTuner logo otherwise. An
										// OutOfMemoryError leaves cover_drawable null, so no cover
										// is sent.
										try {
											if ("track".equals(playbackType)
													|| "sensMe".equals(playbackType)
													|| "folder".equals(playbackType)
													|| serviceName.equals("spotify_connect")
													|| playbackType == null
													|| playbackType.isEmpty()) {
												// Local music list
												cover_drawable = con
														.getResources()
														.getDrawable(
																ImgID.PLAY_COVERART_NOW);
												audioInfo.setCoverArt(cover_drawable);
											} else {
												// Radio list
												if (serviceName
														.equals("tunein")) {
													cover_drawable = con.getResources().getDrawable(
																	ImgID.PLAY_TUNEIN_LOGO);
												} else {
													cover_drawable = con.getResources()
															.getDrawable(
																	ImgID.VTUNER_LOGO);
												}
												audioInfo.setCoverArt(cover_drawable);
											}
										} catch (OutOfMemoryError e) {
										}

									}

									if( mPlayingInfoListener != null && cover_drawable != null){
										mPlayingInfoListener.notifyChangeCover( cover_drawable );
									}

								}

								// Update NowTime info
								if (getPosition != audioInfo.getPlayingTime()) {
									// Sent every second or so during playback, because the
									// position changes between 1 second polls.
									audioInfo.setPlayingTime(getPosition);
									if (mPlayingInfoListener != null) {
										mPlayingInfoListener.notifyChangeNowTime(getPosition);
									}
								}

								// Update StopType Info
								if (getStopType != null && getStopType.equals(STOPTYPE_END_OF_STREAM)) {
									// No stop type is stored, so this fires on every poll for as
									// long as the device reports endOfStream.
									if (mPlayingInfoListener != null) {
										mPlayingInfoListener.notifyChangeStopType();
									}
								}

								// Update TrackName info
								if (getTrackName != null && !getTrackName.equals(audioInfo.getTrackName())) {
									audioInfo.setTrackName(getTrackName);
									if (mPlayingInfoListener != null) {
										mPlayingInfoListener.notifyChangeTrackName(getTrackName);
									}
								}

								// Update ArtistName info
								if (getArtistName != null && !getArtistName.equals(audioInfo.getArtist())) {
									audioInfo.setArtist(getArtistName);
									if (mPlayingInfoListener != null) {
										mPlayingInfoListener.notifyChangeArtist(getArtistName);
									}
								}

								// Update AlbumName info
								if (getAlbumName != null && !getAlbumName.equals(audioInfo.getAlbumName())) {
									audioInfo.setAlbumName(getAlbumName);
									if (mPlayingInfoListener != null) {
										mPlayingInfoListener.notifyChangeAlbumName(getAlbumName);
									}
								}

								// Update FileName
								if (getFileName != null	&& !getFileName.equals(audioInfo.getFileName())) {
									audioInfo.setFileName(getFileName);
									if (mPlayingInfoListener != null) {
										mPlayingInfoListener.notifyChangeFileName(getFileName);
									}
								}

								// The codec text is rebuilt only when genre, language, codec,
								// format, frequency, bitrate, bandwidth or location differs from
								// the stored value. All of them are then stored together.
								String codecTxt = "";

								// Update Format and Codec Info
								if ((getGenre != null && !getGenre .equals(audioInfo.getGenre()))
										|| (getLanguage != null && !getLanguage.equals(audioInfo.getLanguage()))
										|| (getAudioCodec != null && !getAudioCodec.equals(audioInfo.getAudioCodec()))
										|| (getFormat != null && !getFormat.equals(audioInfo.getFormat()))
										|| getFrequency != audioInfo.getFrequency()
										|| getBitrate != audioInfo.getBitrate()
										|| (getBandwidth != null && !getBandwidth.equals(audioInfo.getBandwidth()))
										|| (getLocation != null	&& !getLocation .equals(audioInfo.getLocation()) ))
								{

									audioInfo.setGenre(getGenre);
									audioInfo.setLanguage(getLanguage);
									audioInfo.setAudioCodec(getAudioCodec);
									audioInfo.setFormat(getFormat);
									audioInfo.setBitrate(getBitrate);
									audioInfo.setFrequency(getFrequency);
									audioInfo.setBandwidth(getBandwidth);
									audioInfo.setLocation(getLocation);

									// && binds tighter than ||, so "download" counts only together
									// with spotify_connect. The format is sent for track, sensMe
									// or folder playback, for download on spotify_connect, and for
									// an empty type.
									if ("track".equals(playbackType)
											|| "sensMe".equals(playbackType)
											|| "folder".equals(playbackType)
											|| "download".equals(playbackType)	&& serviceName.equals("spotify_connect")
											|| playbackType.isEmpty()) {
										// Update FormatInfo by playbackType is track
										if (mPlayingInfoListener != null) {
											mPlayingInfoListener.notifyChangeFormat(getFormat);
										}
									}

									// Non-empty parts are joined with " / ". Example: genre
									// "Jazz", language "", location "Tokyo", codec "mp3" outside
									// tunein gives "Jazz / Tokyo / " followed by
									// Common.getPlayingCodecString("mp3").
									if (!getGenre.isEmpty()) {
										codecTxt += getGenre;
									}

									if (!getLanguage.isEmpty()) {
										if (!codecTxt.isEmpty()) {
											codecTxt += " / ";
										}
										codecTxt += getLanguage;
									}

									if (!getLocation.isEmpty()) {
										if (!codecTxt.isEmpty()) {
											codecTxt += " / ";
										}
										codecTxt += getLocation;
									}

									if (!getAudioCodec.isEmpty()) {
										if (!codecTxt.isEmpty()) {
											codecTxt += " / ";
										}

										if (serviceName .equals("tunein")) {
											codecTxt += getAudioCodec;
										} else {
											codecTxt += Common.getPlayingCodecString( getAudioCodec );
										}
									}

									if (!getBandwidth.isEmpty()) {
										if (!codecTxt.isEmpty()) {
											codecTxt += " ";
										}

										// Bandwidth and bitrate follow with a single space, not "
										// / ", each followed by the same string resource.
										codecTxt += getBandwidth + " "
												+ con.getResources().getString( R.string.MBAPID_VTUNERHSTR_LIST5);
									}

									if (getBitrate > 0) {
										if (!codecTxt.isEmpty()) {
											codecTxt += " ";
										}
										// Integer division: a bitrate of 128000 gives "128" and
										// then the unit string. A bitrate from 1 to 999 gives "0".
										codecTxt += getBitrate / 1000 + " "	+ con.getResources().getString( R.string.MBAPID_VTUNERHSTR_LIST5);
									}

									// codecTxt is never null here. The codec listener is called
									// only when the joined text differs from the stored one, even
									// if a field behind it changed.
									if (codecTxt != null
											&& !codecTxt.equals(audioInfo
													.getCodec())) {
										audioInfo.setCodec(codecTxt);
										if (mPlayingInfoListener != null) {
											mPlayingInfoListener
													.notifyChangeCodec(codecTxt);
										}
									}

								}

								// Update Playlist name
								String playlistName = Common.getString(get, "playlistName");
								// The playlist name and the playlist id text are tracked only for
								// spotify_connect. For other services the stored values are left
								// as they were.
								if (playlistName != null && !playlistName.equals(audioInfo.getPlaylistName()) &&
										serviceName.equals("spotify_connect")) {
									audioInfo.setPlaylistName(playlistName);
									if (mPlayingInfoListener != null) {
										mPlayingInfoListener.notifyChangePlaylistName(playlistName);
									}
								}

								if (serviceName.equals("spotify_connect")) {
									String getPlaylistUri = Common.getString(get,"playlistUri");
									String getPlaylistIdStr = CommonControl.GetStringFromUri(getPlaylistUri, "id");
									if (getPlaylistIdStr != null
											&& !getPlaylistIdStr.equals(audioInfo.getPlaylistId())) {
										audioInfo.setPlaylistId(getPlaylistIdStr);
										if (mPlayingInfoListener != null) {
											mPlayingInfoListener.notifyChangePlaylistId( getPlaylistIdStr );
										}
									}
								}

								// Update disallow info for Spotify
								if (serviceName.equals("spotify_connect")) {

									// Every action starts as allowed. Each entry of disallowInfo
									// that matches one of the eight names turns one action off,
									// and other names are ignored. Example: ["seek","shuffle"]
									// turns off seek and shuffle only.
									boolean bIsPlayAvailable = true;
									boolean bIsPauseAvailable = true;
									boolean bIsSeekAvailable = true;
									boolean bIsNextAvailable = true;
									boolean bIsPrevAvailable = true;
									boolean bIsRepeatAllAvailable = true;
									boolean bIsRepeatTrackAvailable = true;
									boolean bIsShuffleAvailable = true;
									String strDisallow = "";

									JSONArray disallowInfo = Common.getJSONArray(get, "disallowInfo");
									if (disallowInfo != null && disallowInfo.length() > 0) {
										for(int iDis = 0; iDis < disallowInfo.length(); iDis++) {
											try {
												strDisallow = disallowInfo.get(iDis).toString();
											} catch (JSONException e) {
												strDisallow = "";
											}

											if ("play".equals(strDisallow)) {
												bIsPlayAvailable = false;
											}
											if ("pause".equals(strDisallow)) {
												bIsPauseAvailable = false;
											}
											if ("seek".equals(strDisallow)) {
												bIsSeekAvailable = false;
											}
											if ("prev".equals(strDisallow)) {
												bIsPrevAvailable = false;
											}
											if ("next".equals(strDisallow)) {
												bIsNextAvailable = false;
											}
											if ("repeatAll".equals(strDisallow)) {
												bIsRepeatAllAvailable = false;
											}
											if ("repeatTrack".equals(strDisallow)) {
												bIsRepeatTrackAvailable = false;
											}
											if ("shuffle".equals(strDisallow)) {
												bIsShuffleAvailable = false;
											}
										}
									}
									// All eight flags are compared first, and the listener is
									// called at most once per poll, however many flags changed.
									boolean bNotifyDisallowInfo = false;


									if (audioInfo.isPlayAvailable() != bIsPlayAvailable) {
										audioInfo.setPlayAvailable(bIsPlayAvailable);
										bNotifyDisallowInfo = true;
									}

									if (audioInfo.isPauseAvailable() != bIsPauseAvailable) {
										audioInfo.setPauseAvailable(bIsPauseAvailable);
										bNotifyDisallowInfo = true;
									}
									if (audioInfo.isSeekAvailable() != bIsSeekAvailable) {
										audioInfo.setSeekAvailable(bIsSeekAvailable);
										bNotifyDisallowInfo = true;
									}
									if (audioInfo.isNextAvailable() != bIsNextAvailable) {
										audioInfo.setNextAvailable(bIsNextAvailable);
										bNotifyDisallowInfo = true;
									}
									if (audioInfo.isPrevAvailable() != bIsPrevAvailable) {
										audioInfo.setPrevAvailable(bIsPrevAvailable);
										bNotifyDisallowInfo = true;
									}
									if (audioInfo.isRepeatAllAvailable() != bIsRepeatAllAvailable) {
										audioInfo.setRepeatAllAvailable(bIsRepeatAllAvailable);
										bNotifyDisallowInfo = true;
									}
									if (audioInfo.isRepeatTrackAvailable() != bIsRepeatTrackAvailable) {
										audioInfo.setRepeatTrackAvailable(bIsRepeatTrackAvailable);
										bNotifyDisallowInfo = true;
									}
									if (audioInfo.isShuffleAvailable() != bIsShuffleAvailable) {
										audioInfo.setShuffleAvailable(bIsShuffleAvailable);
										bNotifyDisallowInfo = true;
									}

									if (bNotifyDisallowInfo) {
										if (mPlayingInfoListener != null) {
											mPlayingInfoListener.notifyChangeDisAllowInfo();
										}
									}
								} else {
									// Outside spotify_connect every action is allowed again. The
									// listener is called once if any flag had been off.
									boolean bNotifyDisallowInfo = false;
									if (!audioInfo.isPlayAvailable()){
										audioInfo.setPlayAvailable(true);
										bNotifyDisallowInfo = true;
									}
									if (!audioInfo.isPauseAvailable()){
										audioInfo.setPauseAvailable(true);
										bNotifyDisallowInfo = true;
									}
									if (!audioInfo.isSeekAvailable()){
										audioInfo.setSeekAvailable(true);
										bNotifyDisallowInfo = true;
									}
									if (!audioInfo.isNextAvailable()){
										audioInfo.setNextAvailable(true);
										bNotifyDisallowInfo = true;
									}
									if (!audioInfo.isPrevAvailable()){
										audioInfo.setPrevAvailable(true);
										bNotifyDisallowInfo = true;
									}
									if (!audioInfo.isShuffleAvailable()){
										audioInfo.setShuffleAvailable(true);
										bNotifyDisallowInfo = true;
									}
									if (!audioInfo.isRepeatAllAvailable()){
										audioInfo.setRepeatAllAvailable(true);
										bNotifyDisallowInfo = true;
									}
									if (!audioInfo.isRepeatTrackAvailable()){
										audioInfo.setRepeatTrackAvailable(true);
										bNotifyDisallowInfo = true;
									}
									if (bNotifyDisallowInfo) {
										if (mPlayingInfoListener != null) {
											mPlayingInfoListener.notifyChangeDisAllowInfo();
										}
									}
								}

								// Update Desc info
								if (getDesc != null	&& !getDesc.equals( audioInfo.getDesc() ) ) {
									audioInfo.setDesc( getDesc );
									if (mPlayingInfoListener != null) {
										mPlayingInfoListener.notifyChangeDesc( getDesc );
									}
								}

								// Update StreamInfo info
								if (getStreamInfo != null && !getStreamInfo.equals(audioInfo .getStreamInfo())) {
									audioInfo.setStreamInfo(getStreamInfo);
									if (mPlayingInfoListener != null) {
										mPlayingInfoListener.notifyChangeStreamInfo( getStreamInfo );
									}
								}

								// Update ErrorType info
								if (getErrorType != null && !getErrorType.equals(audioInfo .getErrorType())) {
									audioInfo.setErrorType( getErrorType );
									// When an errorCode is present, it replaces the error type
									// just stored, while the listener still gets the errorType
									// text. This runs only when errorType itself changed.
									if (getErrorCode != null) {
										audioInfo.setErrorType( getErrorCode );
									}
									if (mPlayingInfoListener != null) {
										mPlayingInfoListener.notifyChangeErrorType( getErrorType );
									}
								}

								// Update ProgramTitle info
								if (getProgramTitle != null && !getProgramTitle.equals(audioInfo .getProgramTitle())) {
									audioInfo.setProgramTitle( getProgramTitle );
									if (mPlayingInfoListener != null) {
										mPlayingInfoListener.notifyChangeProgramTitle( getProgramTitle );
									}
								}

								// Update Perfomer info
								if (getPerformer != null && !getPerformer.equals( audioInfo.getPerformer())) {
									audioInfo.setPerformer( getPerformer );
									if (mPlayingInfoListener != null) {
										mPlayingInfoListener.notifyChangePerformer( getPerformer );
									}
								}

								// Update StartDateTime info
								if (getStartDateTime != null
										&& !getStartDateTime.equals( audioInfo.getStartDateTime() )) {
									audioInfo.setStartDateTime( getStartDateTime );
									if (mPlayingInfoListener != null) {
										mPlayingInfoListener.notifyChangeStartDateTime( getStartDateTime );
									}
								}

								// Update AdInfo info
								if( adInfo != null ){
									// Each adInfo entry becomes an AdInfo with icon and link URLs.
									// A missing adInfo array leaves the stored list as it was,
									// while an empty array is compared like any other list.
									int npNumAdInfo = adInfo.length();
									ArrayList<AdInfo> newAdArray = new ArrayList<AdInfo>();

									for( int eachI = 0 ; eachI < npNumAdInfo ; eachI++ ){
										JSONObject adObj = Common.getJSONObject( adInfo, eachI );
										String iconUrl = Common.getString(adObj, "iconUrl");
										String linkUrl = Common.getString(adObj, "linkUrl");

										AdInfo addInfo = new AdInfo();
										addInfo.setIconUrl(iconUrl);
										addInfo.setLinkUrl(linkUrl);
										newAdArray.add(addInfo);
									}

									ArrayList<AdInfo> nowAdArray = audioInfo.getAdInfoArray();

									boolean bUpdate = false;
									// A difference in size replaces the list. With equal sizes,
									// entries are compared in order by icon URL only, so a changed
									// link URL alone never updates the list. Example: two ads
									// where only the second icon changed → the loop stops at index
									// 1 and the list is replaced.
									if( newAdArray.size() != nowAdArray.size() ){
										bUpdate = true;
									}else{
										// Check each Ad Info
										AdInfo newAdInfo;
										AdInfo nowAdInfo;
										int now_adInfoNum = newAdArray.size();
										bUpdate = false;
										for( int nowI = 0 ; nowI < now_adInfoNum ; nowI++ ){
											newAdInfo = newAdArray.get( nowI );
											nowAdInfo = nowAdArray.get( nowI );
											bUpdate = false;
											if( !(newAdInfo.getIconUrl().equals( nowAdInfo.getIconUrl() ))) bUpdate = true;
											if( bUpdate ) break;
										}
									}
									if( bUpdate ){
										audioInfo.setAdInfoArray(newAdArray );
										if (mPlayingInfoListener != null) {
											mPlayingInfoListener.notifyChangeAdInfo( newAdArray );
										}
									}
								}
							}

							// Sets the wait for the next poll. Example: playing an album with
							// state other than 102 and a non-station type gives 1 second. Station,
							// stationHistory or stationFavorite playback, or state 102, gives 5
							// seconds.
							if (isDownloadMode) {
								if (isDownload) {
									sleepTime = SLEEP_1SEC;
								} else {
									sleepTime = SLEEP_5SEC;
								}
							} else {
								if (audioInfo.getState() != 102 && (!"station".equals(audioInfo.getPlaybackType()))
										&& (!"stationHistory".equals(audioInfo.getPlaybackType()))
										&& (!"stationFavorite".equals(audioInfo.getPlaybackType()))	) {
									sleepTime = SLEEP_1SEC;
								} else {
									sleepTime = SLEEP_5SEC;
								}
							}

						} else {
							// While stopped or powered off, the thread checks every 5 seconds
							// whether to start polling again.
							sleepTime = SLEEP_5SEC;
						}

						// Wait for number of seconds
							synchronized (thGetPlayingInfo) {
								try {
									thGetPlayingInfo.wait( sleepTime );
								} catch (InterruptedException e) {
								}
							}

					}
				}
			});

			// Thread to get System status
			thGetPowerStatus = new Thread(new Runnable() {

				// Unlike the other two pollers, this thread runs whatever the power status is,
				// because it is the one that sets it.
				public void run() {
					boolean bPlayStatus = false;
					final int sleepTime = SLEEP_5SEC;
					final String postStr = CommonControl.createMsgForGetPowerStatus();

					while (true) {
						synchronized (threadModeLock) {
							if (threadMode == THREAD_MODE_DESTOROY) {
								return;
							}

							// Switch to control to play by thread mode
							switch (threadMode) {
							case THREAD_MODE_ACTIVE: // Thread to get System status Activating
								bPlayStatus = true;
								break;

							case THREAD_MODE_DISACTIVE: // Thread to get System status Deactivating
								bPlayStatus = false;
								break;

							default:
								break;
							}
						}

						// Requires only ACTIVE mode and saved connection info.
						bPlayStatus = bPlayStatus && (CommonPreference.getInstance().isExistConnectInfo(con));

						if (bPlayStatus) {
							String URL = CommonPreference.getInstance().getHttpHost(con) + "system";
							JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "", 5000);
							JSONObject get = CommonControl.getResultObject(retVal);
							// Stays -1 when the request fails, so a lost connection counts as a
							// status change and is sent to the listener as -1. That in turn stops
							// the volume and playing threads.
							int status = -1;

							if (get != null) {
								String powerStatus = Common.getString(get, "status");
								String standbyDetail = Common.getString(get,"standbyDetail");

								status = CommonControl.getPowerStatus( powerStatus, standbyDetail );

							}

							// Held across the store and the listener call. The other two threads
							// block on it at their power check until the listener returns.
							synchronized (mPowerStatusLock) {
								if (status != mPowerStatus.intValue()) {
									mPowerStatus = status;

									// Status 0 clears the playing state, so the next reply after
									// power returns is compared against cleared fields.
									if (mPowerStatus == 0) {
										if( audioInfo != null ){
											audioInfo.clear() ;
										}
									}

									if (mPowerStatusListener != null) {
										mPowerStatusListener.notifyChangePowerStatus(status);
									}
								}
							}

						}

						// Wait for number of seconds
							synchronized (thGetPowerStatus) {
								try {
									thGetPowerStatus.wait(sleepTime);
								} catch (InterruptedException e) {
								}
							}

					}

				}
			});

			// Thread to get DB status
			thGetDBStatus = new Thread(new Runnable() {

				// Polls every 10 seconds, which is twice the 5 second wait of the other threads.
				public void run() {
					boolean bPlayStatus = false;
					int sleepTime = SLEEP_10SEC;

					while (true) {
						synchronized (threadModeLock) {
							if (threadMode == THREAD_MODE_DESTOROY) {
								return;
							}

							// Switch to control to play by thread mode
							switch (threadMode) {
							case THREAD_MODE_ACTIVE: // Thread to get DB status Activating
								bPlayStatus = true;
								break;

							case THREAD_MODE_DISACTIVE: // Thread to get DB status Deactivating
								bPlayStatus = false;
								break;

							default:
								break;
							}
						}

						synchronized (mDBStatusLock) {
							// Status 1 stops polling, and every other value leaves the flag
							// unchanged. The thread does not reset the status itself, so polling
							// stays stopped until setDBStatus or updateDBStatus stores another
							// value.
							switch (mDBStatus) {
							case 1:
								bPlayStatus = false;
								break;

							default:
								bPlayStatus &= true;
								break;
							}
						}

						bPlayStatus = bPlayStatus && (CommonPreference.getInstance().isExistConnectInfo(con));

						if (bPlayStatus) {
							// The local change number and serial from TableInfoDao go into the
							// request, so the device compares them with its own database.
							final int localDbNo = TableInfoDao.getModifyNo();
							final String localDbSerial = TableInfoDao.getDBSerial();

							String postStr = CommonControl
									.createMsgForCheckSameDatabase(CommonPreference.getInstance().getUuId(con), "hdd", localDbSerial, localDbNo);
							DevLog.i("uuid = " + CommonPreference.getInstance().getUuId(con) );
							String URL = CommonPreference.getInstance().getHttpHost(con) + "database";
							// This request passes no timeout argument, unlike the 5000 used by the
							// other three threads.
							JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");
							JSONObject get = CommonControl.getResultObject(retVal);
							int getStatus = -1;

							if (get != null) {
								final boolean isSameVersion = Common.getBoolean(get,"isSameVersion");
								final boolean isSameName = Common.getBoolean(get, "isSameName");
								DevLog.i("isSameVersion = " + isSameVersion + " isSameName = " + isSameName );
								String type = Common.getString( get, "type" );
								getStatus = CommonControl.getDatabaseStatus( con, isSameVersion, isSameName, type );
							}

							DevLog.i("localDbNo = " + localDbNo + " localDbSerial = " + localDbSerial + " getStatus = " + getStatus);
							// -1 from a failed request is dropped by updateDBStatus, so failures
							// never change the stored status or call the listener.
							updateDBStatus( getStatus );
						}

						// Wait for number of seconds
							synchronized (thGetDBStatus) {
								try {
									thGetDBStatus.wait(sleepTime);
								} catch (InterruptedException e) {
								}
							}

					}

				}
			});

			// Starts the threads in DISACTIVE mode. They loop and wait without requests until
			// startThread sets ACTIVE.
			threadMode = THREAD_MODE_DISACTIVE;

			// Run
			thGetPlayingInfo.start();
			thGetVolumeInfo.start();
			thGetPowerStatus.start();
			thGetDBStatus.start();
		}
		}
	}

	public int getThreadMode() {
		return threadMode;
	}

	/**
	 * Makes the next playing poll reload the cover even when coverArtPath is unchanged. The poll
	 * clears the flag when it starts the load.
	 */
	public void setChangeCoverArtState( boolean state ){
		mChangeCoverArtState = state;
	}
}
