/*
 * Keeps the app's settings and device details in one private shared-preferences file named "pref",
 * through a single lazily created instance of CommonPreference. Each public setter hands its key
 * and value to one of four private setPreference overloads, and each getter reads the value back
 * through a typed helper that supplies a default when the key is missing. A few accessors derive
 * or change values on the way: the model name also sets a model type, demo mode forces that type,
 * and an old long value under a browser-related key is rewritten as an int. Codec filter flags are
 * cached in memory as FileTypeItem objects built from a fixed codec list. Each flag is also stored
 * under its own prefixed key.
 */
package com.draratro.ANAP.framework.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.draratro.ANAP.framework.functions.FileTypeItem;
import com.draratro.ANAP.functions.sensme.SensMeIds;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.draratro.lfx.anap.entity.Common;

/**
 * Callers reach the stored settings only through getInstance(), because the constructor is
 * private; the instance holds no settings itself apart from the codec cache, and every other value
 * is read from the preferences file on each call.
 */
public class CommonPreference {
	/**
	 * Layout modes stored by setLayoutMode; getLayoutMode returns 0 (MODE_NONE) when nothing has
	 * been stored, because the default int read is 0.
	 */
	public static final int MODE_NONE = 0;
	public static final int MODE_TABLET = 1;
	public static final int MODE_SMARTPHONE = 2;

	public static final int SETTINGS_UNDEF = -1;

	/**
	 * The audio setting constants below are stored as plain ints, and the matching getters read
	 * with a default of 0. An unset option therefore reads as its OFF or NORMAL value, for example
	 * getDsee returns DSEE_OFF and getOversampling returns OVERSAMPLING_NORMAL.
	 */
	public static final int VOLUME_NORMALIZAION_OFF = 0;
	public static final int VOLUME_NORMALIZAION_ON = 1;

	public static final int CALL_OFF = 0;
	public static final int CALL_MUTING = 1;
	public static final int CALL_DECREASE = 2;

	public static final int GAPLESS_PLAYBACK_OFF = 0;
	public static final int GAPLESS_PLAYBACK_AUTO = 1;

	public static final int DSEE_OFF = 0;
	public static final int DSEE_AUTO = 1;

	public static final int DSEEHX_OFF = 0;
	public static final int DSEEHX_AUTO = 1;

	public static final int TONE_CONTROL_BYPASS_OFF = 0;
	public static final int TONE_CONTROL_BYPASS_ON = 1;

	public static final int OVERSAMPLING_NORMAL = 0;
	public static final int OVERSAMPLING_PRECISION = 1;

	public static final int DSD_REMASTERING_OFF = 0;
	public static final int DSD_REMASTERING_ON = 1;

	/**
	 * getDemoPlayRepeat falls back to REPEAT_NONE and getDemoPlayShuffle to SHUFFLE_NONE, so the
	 * -1 UNDEF values are returned only if a caller stores them.
	 */
	public static final int REPEAT_UNDEF = -1;
	public static final int REPEAT_NONE = 0;
	public static final int REPEAT_ONE = 1;
	public static final int REPEAT_ALL = 2;

	public static final int SHUFFLE_UNDEF = -1;
	public static final int SHUFFLE_NONE = 0;
	public static final int SHUFFLE_TRACKS = 1;
	public static final int SHUFFLE_ALBUMS = 2;
	public static final int SHUFFLE_FOLDERS = 3;

	/**
	 * Model types are derived from the stored model name in setANAPSystemModel; a name that
	 * matches neither model-name constant maps to MODEL_TYPE_NONE.
	 */
	public static final int MODEL_TYPE_NONE = 0;
	public static final int MODEL_TYPE_ALLEGRO = 1;
	public static final int MODEL_TYPE_SPIRITOSO = 2;

	/**
	 * getTransferDestination reads with a default of 0, so an unset destination reads as
	 * TRANSFER_DESTINATION_INTERNAL.
	 */
	public static final int TRANSFER_DESTINATION_INTERNAL = 0;
	public static final int TRANSFER_DESTINATION_EXTERNAL = 1;

	// Key
	public static final String KEY_ANAP_SYS_MACADDRESS = "KeyANAPSysMacaddress";
	/**
	 * The public system keys are passed by callers to setANAPSystem and getANAPSystem, which store
	 * and read any string under the key they are given; a missing key reads as an empty string.
	 */
	public static final String KEY_ANAP_SYS_PRODUCT = "KeyANAPSysProduct";
	public static final String KEY_ANAP_SYS_MODEL = "KeyANAPSysModel";
	private static final String KEY_ANAP_SYS_MODEL_TYPE = "KeyANAPSysModelType";
	public static final String KEY_ANAP_SYS_GENERATION = "KeyANAPSysGeneration";
	public static final String KEY_ANAP_SYS_REGION = "KeyANAPSysRegion";
	public static final String KEY_ANAP_SYS_CID = "KeyANAPSysCid";
	public static final String KEY_ANAP_SYS_AREA = "KeyANAPSysArea";
	public static final String KEY_ANAP_SYS_SERIAL = "KeyANAPSysSerial";
	public static final String KEY_ANAP_SYS_LANGUAGE = "KeyANAPSysLanguage";
	public static final String KEY_ANAP_SYS_NAME = "KeyANAPSysName";
	private static final String KEY_APP_VERSION = "KeyAppVersion";

	private static final String KEY_ANAP_IP = "KeyAnapIp";
	private static final String KEY_ANAP_NAME = "KeyAnapName";
	private static final String KEY_ANAP_VERSION = "KeyAnapVersion";
	private static final String KEY_UUID = "KeyUuId";
	private static final String KEY_TURN_ON_URL = "KeyTurnOnUrl";
	private static final String KEY_TURN_ON_REPLAY_URL = "KeyTurnOnReplayUrl";
	private static final String KEY_TURN_ON_INTELLIGENCE_URL = "KeyTurnOnIntelligenceUrl";

	private static final String KEY_TURN_OFF_URL = "KeyTurnOffUrl";
	private static final String KEY_X_HAP_DEVICE_ID = "KeyXHapDeviceId";
	private static final String KEY_X_HAP_FIX_ID = "KeyXHapFixId";
	private static final String KEY_SET_GAPLESS_PLAYBACK = "KeySetGaplessPlayback";
	private static final String KEY_SET_DSEE = "KeySetDsee";
	private static final String KEY_SET_DSEEHX = "KeySetDseeHx";
	private static final String KEY_SET_TONE_CONTROL_BYPASS = "KeySetToneControlBypass";
	private static final String KEY_SET_TONE_CONTROL_BASS = "KeySetToneControlBass";
	private static final String KEY_SET_TONE_CONTROL_TREBLE = "KeySetToneControlTreble";
	private static final String KEY_SET_VOLUME_NORMALIZATION = "KeySetVolumeNormalization";
	private static final String KEY_SET_DSD_REMASTERING = "KeySetDsdRemastering";
	private static final String KEY_SET_OVERSAMPLING = "KeySetOversampling";
	private static final String KEY_SET_BUFFER_TIME = "KeySetBufferTime";
	private static final String KEY_SET_DEMO_PLAY_REPEAT = "KeySetDemoPlayRepeat";
	private static final String KEY_SET_DEMO_PLAY_SHUFFLE = "KeySetDemoPlayShuffle";
	private static final String KEY_SET_LAYOUT_MODE = "KeySetLayoutMode";
	private static final String KEY_SET_SILENCE_DURLING_CALL = "KeySetSilenceDurlingCall";
	private static final String KEY_SET_FULLBROWSE_FONT_SIZE = "KeySetFullBrowseFontSize";
	private static final String KEY_SET_DEMO_MODE = "KeySetDemoMode";
	private static final String KEY_SET_DEMO_PLAYING_TRACK_ID = "KeySetDemoPlayingTrackId";
	private static final String KEY_SET_DEMO_PLAYING_TYPE = "KeySetDemoPlayingType";
	private static final String KEY_SET_DEMO_PLAYING_STATE = "KeySetDemoPlayingState";
	private static final String KEY_SET_DEMO_PLAYING_SENSME_INDEX = "KeySetDemoPlayingSensMeIndex";
	private static final String KEY_SET_OFFLINE_MODE = "KeySetOfflineMode";
	private static final String KEY_SET_EXTERNAL_CONDITION = "KeySetExternalCondition";
	/**
	 * Base key for the indexed storage ids; the index is appended as text, so index 2 is stored
	 * under "KeySetExternalStorageId2".
	 */
	private static final String KEY_SET_EXTERNAL_STORAGE_ID = "KeySetExternalStorageId";
	private static final String KEY_SET_EXTERNAL_STORAGE_COUNT = "KeySetExternalStorageCount";
	private static final String KEY_SET_RADIO_SERVICE_NAME = "KeySetRadioServiceName";
	private static final String KEY_SET_LOCALE = "KeySetLocale";
	private static final String KEY_LAST_PATH = "KeyLastPath";
	/**
	 * The first-boot keys are public and read with a default of true, so each reports a first boot
	 * until its setter stores false.
	 */
	public static final String KEY_EULA_IS_FIRST_BOOT = "KeyEulaIsFirstBoot";
	public static final String KEY_RADIKO_IS_FIRST_BOOT = "KeyRadikoIsFirstBoot";
	public static final String KEY_TUNEIN_IS_FIRST_BOOT = "KeyTuneInIsFirstBoot";
	private static final String KEY_SORT_ALBUM = "KeySortAlbum";
	private static final String KEY_SORT_TRACK = "KeySortTrack";
	private static final String KEY_SORT_FULLBROWSE_ALBUM = "KeyFullbrowseSortAlbum";
	private static final String KEY_SORT_FULLBROWSE_TRACK = "KeyFullbrowseSortTrack";
	private static final String KEY_SORT_PLAYLIST = "KeySortPlaylist";
	private static final String KEY_SORT_MUSIC_TRANSFER = "KeySortMusicTransfer";
	private static final String KEY_SORT_ADD_TRACKS = "KeySortAddTracks";
	/**
	 * Prefix for the per-codec flags: the codec name is appended, so the flag for "FLAC" lives
	 * under "KeyCodecFLAC".
	 */
	private static final String KEY_CODEC_CHECKED = "KeyCodec";
	/**
	 * Every key in this class shares this one file, so key strings must stay distinct and
	 * unchanged; changing a string leaves the old value unread, and the getter falls back to its
	 * default.
	 */
	private static final String PREFERENCE_FILE_NAME = "pref";
	private static final String KEY_HTTP_HOST = "KeyHttpHost";
	/**
	 * Read with a default of true, so isUnsupportedFeature reports true until false is stored.
	 */
	private static final String KEY_UNSUPPORTED_FEATURE = "UnsupportedFeature";
	/**
	 * Keys the callers pass to setBrowserRelated and getBrowserRelated; these values are stored as
	 * ints, and getBrowserRelated converts a long found under one of these keys.
	 */
	public static final String KEY_FULLBORWSER_RELATED_RECENT_ALBUMS = "KeyFullbrowserRelatedRecentAlbums";
	public static final String KEY_FULLBORWSER_RELATED_RECENT_ARTISTS = "KeyFullbrowserRelatedRecentArtists";
	public static final String KEY_FULLBORWSER_RELATED_RECENT_GENRES = "KeyFullbrowserRelatedRecentGenres";

	/**
	 * An empty or missing value under this key makes getLocalPictureDirectory fall back to the
	 * public pictures directory.
	 */
	private String KEY_SET_LOCAL_PICTURE_DIRECTORY = "KeyLocalPictureDirectory";
	private static final String KEY_TOP_TYPE = "KeyTopType";
	private static final String KEY_TRANSFER_DESTINATION = "KeyTransferDestination";

	/**
	 * Compared by exact, case-sensitive equality in setANAPSystemModel to choose the model type
	 * stored next to the name.
	 */
	public static final String MODEL_NAME_ALLEGRO = "HAP-S1";
	public static final String MODEL_NAME_SPIRITOSO = "HAP-Z1ES";

	/**
	 * Created on the first call to getInstance and kept for the life of the process.
	 */
	private static CommonPreference mInstance = null;

	/**
	 * Sets the order and contents of the codec cache whenever it is built from scratch; each name
	 * also forms a flag key with KEY_CODEC_CHECKED.
	 */
	private static final String[] CODEC_LIST = { "AAC", "AIFF", "ALAC", "ATRAC", "DSD", "FLAC", "MP3", "WAV", "WMA" };
	/**
	 * In-memory codec flags; null until the first codec call builds the list, and replaced or
	 * reset by setCodec and initializeCodec.
	 */
	private ArrayList<FileTypeItem> mCodecArray = null;

	public static CommonPreference getInstance() {
		// The instance is created only when none exists yet, so later calls return the same object
		// and the same codec cache.
		if (mInstance == null) {
			mInstance = new CommonPreference();
		}

		return mInstance;
	}

	private CommonPreference() {

	}

	//Setter and Getter

	public void setUnsupportedFeature(Context con, boolean value) {
		setPreference(KEY_UNSUPPORTED_FEATURE, con, value);
	}

	public void setDseeHx(Context con, int value) {
		setPreference(KEY_SET_DSEEHX, con, value);
	}

	public void setDsee(Context con, int value) {
		setPreference(KEY_SET_DSEE, con, value);
	}

	// Check if the host IP Address is effective.
	public boolean isExistConnectInfo(Context con) {
		// getPreferenceString returns an empty string for a missing key, so the empty check is
		// what marks a host as never set.
		String hostIpAddress = getHttpHost(con);
		if (hostIpAddress != null && !hostIpAddress.isEmpty()) {
			return true;
		}

		return false;
	}

	public void setGaplessPlayback(Context con, int value) {
		setPreference(KEY_SET_GAPLESS_PLAYBACK, con, value);
	}

	public void setToneControlBypass(Context con, int value) {
		setPreference(KEY_SET_TONE_CONTROL_BYPASS, con, value);
	}

	public void setToneControlBass(Context con, int value) {
		setPreference(KEY_SET_TONE_CONTROL_BASS, con, value);
	}

	public void setToneControlTreble(Context con, int value) {
		setPreference(KEY_SET_TONE_CONTROL_TREBLE, con, value);
	}

	public void setVolumeNormalization(Context con, int value) {
		setPreference(KEY_SET_VOLUME_NORMALIZATION, con, value);
	}

	public void setDsdRemastering(Context con, int value) {
		setPreference(KEY_SET_DSD_REMASTERING, con, value);
	}

	public void setOversampling(Context con, int value) {
		setPreference(KEY_SET_OVERSAMPLING, con, value);
	}

	public void setBufferTime(Context con, int value) {
		setPreference(KEY_SET_BUFFER_TIME, con, value);
	}

	public void setDemoPlayRepeat(Context con, int value) {
		setPreference(KEY_SET_DEMO_PLAY_REPEAT, con, value);
	}

	public void setDemoPlayShuffle(Context con, int value) {
		setPreference(KEY_SET_DEMO_PLAY_SHUFFLE, con, value);
	}

	public void setLayoutMode(Context con, int value) {
		setPreference(KEY_SET_LAYOUT_MODE, con, value);
	}

	public void setSilenceDurlingCall(Context con, int value) {
		setPreference(KEY_SET_SILENCE_DURLING_CALL, con, value);
	}

	public void setFullBrowseFontSize(Context con, float size) {
		setPreference(KEY_SET_FULLBROWSE_FONT_SIZE, con, size);
	}

	public void setDemoMode(Context con, boolean isDemo) {
		setPreference(KEY_SET_DEMO_MODE, con, isDemo);
	}

	public void setDemoPlayingTrackId(Context con, int id) {
		setPreference(KEY_SET_DEMO_PLAYING_TRACK_ID, con, id);
	}

	public void setDemoPlayingType(Context con, String type) {
		// type must not be null, since equals is called on it. Any type other than "sensMe" first
		// resets the stored sensMe index to SensMeIds.UNREGISTEREDID, so a stale index is not left
		// behind.
		if (!type.equals("sensMe")) {
			getInstance().setDemoPlayingSensMeIndex(con, SensMeIds.UNREGISTEREDID);
		}
		// The type is stored after the index reset, so both values are updated before this method
		// returns.
		setPreference(KEY_SET_DEMO_PLAYING_TYPE, con, type);
	}

	public void setDemoPlayingState(Context con, int state) {
		setPreference(KEY_SET_DEMO_PLAYING_STATE, con, state);
	}

	public void setDemoPlayingSensMeIndex(Context con, int sensMeIndex) {
		setPreference(KEY_SET_DEMO_PLAYING_SENSME_INDEX, con, sensMeIndex);
	}

	public void setOfflineMode(Context con, boolean isOffline) {
		setPreference(KEY_SET_OFFLINE_MODE, con, isOffline);
	}

	public void setExternalCondition(Context con, String condition) {
		setPreference(KEY_SET_EXTERNAL_CONDITION, con, condition);
	}

	public void setExternalStorageId(Context con, int index, int id) {
		// Each index gets its own key; getExternalStorageId must be called with the same index to
		// read the value back.
		setPreference(KEY_SET_EXTERNAL_STORAGE_ID + String.valueOf(index), con, id);
	}

	public void setExternalStorageCount(Context con, int count) {
		setPreference(KEY_SET_EXTERNAL_STORAGE_COUNT, con, count);
	}

	public void setRadioServiceName(Context con, String serviceName) {
		setPreference(KEY_SET_RADIO_SERVICE_NAME, con, serviceName);

	}

	public void setLocale(Context con, String locale) {
		setPreference(KEY_SET_LOCALE, con, locale);
	}

	public void setLastPath(Context con, String path) {
		// The path check runs only on API level N and later; on older levels the path is stored as
		// given.
		if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
			// path must not be null. A path that does not contain the external storage root is
			// stored as an empty string, and getLastPath then returns "".
			if (!path.contains(Environment.getExternalStorageDirectory().getPath())) {
				setPreference(KEY_LAST_PATH, con, "");
			} else {
				setPreference(KEY_LAST_PATH, con, path);
			}
		} else {
			setPreference(KEY_LAST_PATH, con, path);
		}
	}

	public void setEulaFirstBoot(Context con, boolean value) {
		setPreference(KEY_EULA_IS_FIRST_BOOT, con, value);
	}

	public void setRadikoFirstBoot(Context con, boolean value) {
		setPreference(KEY_RADIKO_IS_FIRST_BOOT, con, value);
	}

	public void setTuneInFirstBoot(Context con, boolean value) {
		setPreference(KEY_TUNEIN_IS_FIRST_BOOT, con, value);
	}

	public void setSortAlbum(Context con, int value) {
		setPreference(KEY_SORT_ALBUM, con, value);
	}

	public void setSortTrack(Context con, int value) {
		setPreference(KEY_SORT_TRACK, con, value);
	}

	public void setSortFullBrowseAlbum(Context con, int value) {
		setPreference(KEY_SORT_FULLBROWSE_ALBUM, con, value);
	}

	public void setSortFullBrowseTrack(Context con, int value) {
		setPreference(KEY_SORT_FULLBROWSE_TRACK, con, value);
	}

	public void setSortPlaylist(Context con, int value) {
		setPreference(KEY_SORT_PLAYLIST, con, value);
	}

	public void setSortMusicTransfer(Context con, int value) {
		setPreference(KEY_SORT_MUSIC_TRANSFER, con, value);
	}

	public void setSortAddTracks(Context con, int value) {
		setPreference(KEY_SORT_ADD_TRACKS, con, value);
	}

	public void setFileTypeChecked(Context con, String key, boolean value) {
		// The key is used exactly as given, with no prefix, unlike setCodecChecked;
		// getFileTypeChecked reads it back with a default of true.
		setPreference(key, con, value);
	}

	public void setHttpHost(Context con, String value) {
		setPreference(KEY_HTTP_HOST, con, value);
	}

	public void setAnapIp(Context con, String value) {
		setPreference(KEY_ANAP_IP, con, value);
	}

	public void setAnapName(Context con, String value) {
		setPreference(KEY_ANAP_NAME, con, value);
	}

	public void setAnapVersion(Context con, String value) {
		setPreference(KEY_ANAP_VERSION, con, value);
	}

	public void setTurnOnUrl(Context con, String value) {
		setPreference(KEY_TURN_ON_URL, con, value);
	}

	public void setTurnOnReplayUrl(Context con, String value) {
		setPreference(KEY_TURN_ON_REPLAY_URL, con, value);
	}

	public void setTurnOnIntelligenceUrl(Context con, String value) {
		setPreference(KEY_TURN_ON_INTELLIGENCE_URL, con, value);
	}

	public void setTurnOff(Context con, String value) {
		setPreference(KEY_TURN_OFF_URL, con, value);
	}

	public void setUuId(Context con, String value) {
		setPreference(KEY_UUID, con, value);
	}

	public void setBrowserRelated(Context con, String key, int value) {
		// The value is written as an int. getBrowserRelated relies on this when it rewrites a long
		// value it finds under the same key.
		setPreference(key, con, value);
	}

	public void setXHapDeviceId(Context con, String id) {
		setPreference(KEY_X_HAP_DEVICE_ID, con, id);
	}

	public void setXHapFixId(Context con, String id) {
		setPreference(KEY_X_HAP_FIX_ID, con, id);
	}

	public void setANAPSystemModel(Context con, String value) {
		// The raw name is stored first, then a type derived from it, so later reads of the type do
		// not need to compare names again.
		setPreference(KEY_ANAP_SYS_MODEL, con, value);

		// Example: a value equal to MODEL_NAME_SPIRITOSO stores type 2, and a null or unknown name
		// stores type 0 (MODEL_TYPE_NONE).
		if (MODEL_NAME_ALLEGRO.equals(value)) {
			setPreference(KEY_ANAP_SYS_MODEL_TYPE, con, MODEL_TYPE_ALLEGRO);
		} else if (MODEL_NAME_SPIRITOSO.equals(value)) {
			setPreference(KEY_ANAP_SYS_MODEL_TYPE, con, MODEL_TYPE_SPIRITOSO);
		} else {
			setPreference(KEY_ANAP_SYS_MODEL_TYPE, con, MODEL_TYPE_NONE);
		}
	}

	public void setANAPSystem(Context con, String value, String key) {
		// Stores a string under whatever key the caller passes, normally one of the public
		// KEY_ANAP_SYS_ constants.
		setPreference(key, con, value);
	}

	public void setANAPSystemModelType(Context con, int value) {
		// Overwrites the stored type directly, without checking it against the stored model name.
		setPreference(KEY_ANAP_SYS_MODEL_TYPE, con, value);

	}

	public void setTransferDestination(Context con, int value) {
		setPreference(KEY_TRANSFER_DESTINATION, con, value);
	}

	public void setCodecChecked(Context con, String key, boolean value) {
		// Adds the prefix, so setCodecChecked(con, "MP3", false) writes false under "KeyCodecMP3".
		setPreference(KEY_CODEC_CHECKED + key, con, value);
	}

	public void setCodec(Context con, ArrayList<FileTypeItem> value) {
		// Builds the cache first if needed, so the clear below always has a list to work on.
		initializeCodecIfNotInitialized(con);

		// The cache is replaced by the caller's items, so its order and membership follow the list
		// that was passed in.
		mCodecArray.clear();
		mCodecArray.addAll(value);

		// Each item's flag is written under the codec prefix plus its name. An item whose name is
		// not in CODEC_LIST is still written and kept in the cache until the cache is rebuilt.
		Iterator<FileTypeItem> iterator = mCodecArray.iterator();
		while (iterator.hasNext()) {
			FileTypeItem item = iterator.next();
			setCodecChecked(con, item.getName(), item.isChecked());
		}
	}

	public void setTopType(Context con, int type) {
		setPreference(KEY_TOP_TYPE, con, type);
	}

	public int getTransferDestination(Context con) {
		return getPreferenceInt(KEY_TRANSFER_DESTINATION, con);
	}

	public void setAppVersion(Context con, String value) {
		setPreference(KEY_APP_VERSION, con, value);
	}

	public String getAppVersion(Context con) {
		return getPreferenceString(KEY_APP_VERSION, con);
	}

	public int getANAPSystemModelType(Context con) {
		// Uses the demo-mode check, so callers in demo mode always see MODEL_TYPE_ALLEGRO.
		return getANAPSystemModelType(con, true);
	}

	public int getANAPSystemModelType(Context con, boolean isCheckDemoMode) {

		// While demo mode is on, the stored type is ignored and MODEL_TYPE_ALLEGRO is returned;
		// pass false to read the value actually stored.
		if (isCheckDemoMode) {
			if (getInstance().isDemoMode(con)) {
				return MODEL_TYPE_ALLEGRO;
			}
		}

		// Reads with a default of 0, so MODEL_TYPE_NONE is returned when no model has been stored.
		return getPreferenceInt(KEY_ANAP_SYS_MODEL_TYPE, con);
	}

	public String getANAPSystem(Context con, String key) {
		return getPreferenceString(key, con);
	}

	public boolean isUnsupportedFeature(Context con) {
		// Defaults to true when the flag has never been stored.
		return getPreferenceBool(KEY_UNSUPPORTED_FEATURE, con, true);
	}

	public int getDseeHx(Context con) {
		return getPreferenceInt(KEY_SET_DSEEHX, con);
	}

	public int getDsee(Context con) {
		return getPreferenceInt(KEY_SET_DSEE, con);
	}

	public int getGaplessPlayback(Context con) {
		return getPreferenceInt(KEY_SET_GAPLESS_PLAYBACK, con);
	}

	public int getToneControlBass(Context con) {
		return getPreferenceInt(KEY_SET_TONE_CONTROL_BASS, con);
	}

	public int getToneControlTreble(Context con) {
		return getPreferenceInt(KEY_SET_TONE_CONTROL_TREBLE, con);
	}

	public int getToneControlBypass(Context con) {
		return getPreferenceInt(KEY_SET_TONE_CONTROL_BYPASS, con);
	}

	public int getVolumeNormalization(Context con) {
		return getPreferenceInt(KEY_SET_VOLUME_NORMALIZATION, con);
	}

	public int getDsdRemastering(Context con) {
		return getPreferenceInt(KEY_SET_DSD_REMASTERING, con);
	}

	public int getOversampling(Context con) {
		return getPreferenceInt(KEY_SET_OVERSAMPLING, con);
	}

	public int getBufferTime(Context con) {
		return getPreferenceInt(KEY_SET_BUFFER_TIME, con);
	}

	public int getDemoPlayRepeat(Context con) {
		// An unset repeat setting reads as REPEAT_NONE, not as REPEAT_UNDEF.
		return getPreferenceInt(KEY_SET_DEMO_PLAY_REPEAT, con, REPEAT_NONE);
	}

	public int getDemoPlayShuffle(Context con) {
		return getPreferenceInt(KEY_SET_DEMO_PLAY_SHUFFLE, con, SHUFFLE_NONE);
	}

	public int getLayoutMode(Context con) {
		return getPreferenceInt(KEY_SET_LAYOUT_MODE, con);
	}

	public int getSilenceDurlingCall(Context con) {
		return getPreferenceInt(KEY_SET_SILENCE_DURLING_CALL, con);
	}

	public float getFullBrowseFontSize(Context con) {
		return getPreferenceFloat(KEY_SET_FULLBROWSE_FONT_SIZE, con);
	}

	public boolean isDemoMode(Context con) {
		return getPreferenceBool(KEY_SET_DEMO_MODE, con);
	}

	public int getDemoPlayingTrackId(Context con) {
		int trackId = getPreferenceInt(KEY_SET_DEMO_PLAYING_TRACK_ID, con);
		// Zero, which is also what a missing key reads as, and any negative id fall back to 101; a
		// stored 7 is returned as 7.
		return trackId > 0 ? trackId : 101;
	}

	public String getDemoPlayingType(Context con) {
		String type = getPreferenceString(KEY_SET_DEMO_PLAYING_TYPE, con);
		// A missing or empty type reads as "track".
		return type != null && !type.isEmpty() ? type : "track";
	}

	public int getDemoPlayingState(Context con) {
		// A missing state reads as 101.
		return getPreferenceInt(KEY_SET_DEMO_PLAYING_STATE, con, 101);
	}

	public int getDemoPlayingSensMeIndex(Context con) {
		// A missing index reads as SensMeIds.UNREGISTEREDID, the same value that
		// setDemoPlayingType stores for types other than "sensMe".
		return getPreferenceInt(KEY_SET_DEMO_PLAYING_SENSME_INDEX, con, SensMeIds.UNREGISTEREDID);
	}

	public boolean isOfflineMode(Context con) {
		return getPreferenceBool(KEY_SET_OFFLINE_MODE, con);
	}

	public String getExternalCondition(Context con) {
		return getPreferenceString(KEY_SET_EXTERNAL_CONDITION, con);
	}

	public int getExternalStorageId(Context con, int index) {
		// Reads the key built with the same index suffix as setExternalStorageId, and returns 0
		// when that index was never stored.
		return getPreferenceInt(KEY_SET_EXTERNAL_STORAGE_ID + String.valueOf(index), con);
	}

	public int getExternalStorageCount(Context con) {
		return getPreferenceInt(KEY_SET_EXTERNAL_STORAGE_COUNT, con);
	}

	public String getRadioServiceName(Context con) {
		// An empty string, which is also what a missing key reads as, counts as unset.
		String serviceName = getPreferenceString(KEY_SET_RADIO_SERVICE_NAME, con);

		if (serviceName != null && !serviceName.isEmpty()) {
			return serviceName;
		}

		// Fixed service name returned when none has been stored.
		return "vTuner";

	}

	public String getLocale(Context con) {
		String locale = getPreferenceString(KEY_SET_LOCALE, con);
		// getPreferenceString already returns "" for a missing key; this guard still ensures the
		// caller never gets null.
		return locale != null ? locale : "";
	}

	public String getLastPath(Context con) {
		String path = getPreferenceString(KEY_LAST_PATH, con);
		return path != null ? path : "";
	}

	public boolean getEulaIsFistBoot(Context con) {
		// Returns true until setEulaFirstBoot stores false; the radiko and TuneIn getters below
		// follow the same rule for their own keys.
		return getPreferenceBool(KEY_EULA_IS_FIRST_BOOT, con, true);
	}

	public boolean getRadikoIsFistBoot(Context con) {
		return getPreferenceBool(KEY_RADIKO_IS_FIRST_BOOT, con, true);
	}

	public boolean getTuneInIsFistBoot(Context con) {
		return getPreferenceBool(KEY_TUNEIN_IS_FIRST_BOOT, con, true);
	}

	public int getSortAlbum(Context con) {
		// Each sort getter reads with a default of 0, so an unset sort order reads as 0.
		return getPreferenceInt(KEY_SORT_ALBUM, con, 0);
	}

	public int getSortTrack(Context con) {
		return getPreferenceInt(KEY_SORT_TRACK, con, 0);
	}

	public int getSortFullBrowseAlbum(Context con) {
		return getPreferenceInt(KEY_SORT_FULLBROWSE_ALBUM, con, 0);
	}

	public int getSortFullBrowseTrack(Context con) {
		return getPreferenceInt(KEY_SORT_FULLBROWSE_TRACK, con, 0);
	}

	public int getSortPlaylist(Context con) {
		return getPreferenceInt(KEY_SORT_PLAYLIST, con, 0);
	}

	public int getSortMusicTransfer(Context con) {
		return getPreferenceInt(KEY_SORT_MUSIC_TRANSFER, con, 0);
	}

	public int getSortAddTracks(Context con) {
		return getPreferenceInt(KEY_SORT_ADD_TRACKS, con, 0);
	}

	public boolean getFileTypeChecked(Context con, String key) {
		// Defaults to true, so a file type counts as checked until false is stored under its key.
		return getPreferenceBool(key, con, true);
	}

	public int getBrowserRelated(Context con, String key) {
		int result;
		try {
			// Reading an int fails with ClassCastException when the key holds a value of another
			// type, such as a long.
			result = getPreferenceInt(key, con, -1);
		} catch (java.lang.ClassCastException e) {
			// The long is narrowed to int; a value outside the int range wraps, so for example
			// 4294967297L becomes 1.
			long resultLong = getPreferenceLong(key, con, -1L);
			result = (int) resultLong;
			// Remove the conflict column.
			con.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).edit().remove(key).commit();
			// Rewrite column as int value
			setBrowserRelated(con, key, result);
		}

		// After a migration, later calls read the rewritten int directly, and the catch branch is
		// not taken again for that key.
		return result;
	}

	public String getLocalPictureDirectory(Context con) {
		String localPictureDirectory = getPreferenceString(KEY_SET_LOCAL_PICTURE_DIRECTORY, con);
		// A missing or empty directory falls back to the device's public pictures directory; the
		// fallback is returned but not stored.
		if (localPictureDirectory == null || localPictureDirectory.isEmpty())
			localPictureDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
					.getPath();
		return localPictureDirectory;
	}

	public void setLocalPictureDirectory(Context con, String value) {
		setPreference(KEY_SET_LOCAL_PICTURE_DIRECTORY, con, value);
	}

	public String getHttpHost(Context con) {
		// Returns an empty string when no host has been stored; isExistConnectInfo depends on
		// that.
		return getPreferenceString(KEY_HTTP_HOST, con);
	}

	public String getAnapIp(Context con) {
		return getPreferenceString(KEY_ANAP_IP, con);
	}

	public String getAnapName(Context con) {
		return getPreferenceString(KEY_ANAP_NAME, con);
	}

	public String getAnapVersion(Context con) {
		return getPreferenceString(KEY_ANAP_VERSION, con);
	}

	public String getTurnOnUrl(Context con) {
		return getPreferenceString(KEY_TURN_ON_URL, con);
	}

	public String getTurnOnReplayUrl(Context con) {
		return getPreferenceString(KEY_TURN_ON_REPLAY_URL, con);
	}

	public String getTurnOnIntelligenceUrl(Context con) {
		return getPreferenceString(KEY_TURN_ON_INTELLIGENCE_URL, con);
	}

	public String getTurnOff(Context con) {
		return getPreferenceString(KEY_TURN_OFF_URL, con);
	}

	public String getUuId(Context con) {
		return getPreferenceString(KEY_UUID, con);
	}

	public String getXHapDeviceId(Context con) {
		return getPreferenceString(KEY_X_HAP_DEVICE_ID, con);
	}

	public String getXHapFixId(Context con) {
		return getPreferenceString(KEY_X_HAP_FIX_ID, con);
	}

	public boolean getCodecChecked(Context con, String key) {
		// Defaults to true, so a codec with no stored flag counts as checked.
		return getPreferenceBool(KEY_CODEC_CHECKED + key, con, true);
	}

	public ArrayList<FileTypeItem> getCodec(Context con) {
		// The cache is built lazily, reading the stored flags on first use.
		initializeCodecIfNotInitialized(con);

		// A new list is returned, so callers may add or remove entries without changing the cache.
		// The FileTypeItem objects themselves are shared, though, so changing an item changes the
		// cached one.
		ArrayList<FileTypeItem> array = new ArrayList<FileTypeItem>();
		array.addAll(mCodecArray);

		return array;
	}

	public boolean isCodecShowAll(Context con) {
		// When Common.isUnsupportedFeature() returns true, the per-codec flags are not read and
		// every codec counts as shown.
		if (Common.isUnsupportedFeature()) {
			return true;
		}

		ArrayList<FileTypeItem> codecs = getCodec(con);
		Iterator<FileTypeItem> iterator = codecs.iterator();
		// Returns false at the first unchecked item. An empty list, which setCodec with an empty
		// argument can produce, returns true.
		while (iterator.hasNext()) {
			FileTypeItem item = iterator.next();
			if (!item.isChecked()) {
				return false;
			}
		}

		return true;
	}

	public int getTopType(Context con) {
		// A missing top type reads as 1.
		return getPreferenceInt(KEY_TOP_TYPE, con, 1);
	}

	//private method
	private void setPreference(String key, Context con, boolean value) {
		// commit() writes each value synchronously before returning, and its success result is
		// discarded; the other three setPreference overloads work the same way for their types.
		con.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	private void setPreference(String key, Context con, int value) {
		con.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}

	private void setPreference(String key, Context con, float value) {
		con.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).edit().putFloat(key, value).commit();
	}

	private void setPreference(String key, Context con, String value) {
		con.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	private boolean getPreferenceBool(String key, Context con) {
		// This overload uses false as its default; callers that need true use the three-argument
		// overload.
		return con.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
	}

	private boolean getPreferenceBool(String key, Context con, boolean def) {
		return con.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).getBoolean(key, def);
	}

	private int getPreferenceInt(String key, Context con) {
		// Missing int keys read as 0 here, which is why the plain int getters return the OFF or
		// NONE constants.
		return con.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).getInt(key, 0);
	}

	private int getPreferenceInt(String key, Context con, int def) {
		return con.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).getInt(key, def);
	}

	private long getPreferenceLong(String key, Context con, long defaultValue) {
		// Called only by the migration path in getBrowserRelated.
		return con.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).getLong(key, -1);
	}

	private float getPreferenceFloat(String key, Context con) {
		return con.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).getFloat(key, 0.0f);
	}

	private String getPreferenceString(String key, Context con) {
		// Missing string keys read as an empty string here, so the null checks in the callers are
		// a further guard on top of this default.
		return con.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public String getDbName(Context context) {
		// Demo mode switches to a database name taken from the app's string resources; otherwise
		// the fixed file name is returned.
		if (isDemoMode(context)) {
			return context.getString(R.string.DEMO_DB_NAME);
		}

		return "hdd_browse.db";
	}

	private void initializeCodecIfNotInitialized(Context con) {
		initializeCodecIfNotInitialized(con, false);
	}

	private void initializeCodecIfNotInitialized(Context con, boolean isForce) {

		// A forced rebuild drops the current cache, so the code below always builds a fresh list
		// from CODEC_LIST.
		if (isForce) {
			if (mCodecArray != null) {
				mCodecArray.clear();
			}
			mCodecArray = null;
		}

		// An existing cache is left as it is, which keeps any items set through setCodec.
		if (mCodecArray == null) {
			mCodecArray = new ArrayList<FileTypeItem>();
		} else {
			return;
		}

		int length = CODEC_LIST.length;
		for (int i = 0; i < length; i++) {
			FileTypeItem item = new FileTypeItem();
			item.setName(CODEC_LIST[i]);

			// A forced rebuild marks every codec as checked in memory only; the stored flags stay
			// unchanged until setCodec writes them.
			if (isForce) {
				item.setChecked(true);
			} else {
				// A normal build takes each flag from the preferences file, with true for codecs
				// that have never been stored.
				item.setChecked(getCodecChecked(con, item.getName()));
			}

			mCodecArray.add(item);
		}
	}

	public ArrayList<FileTypeItem> initializeCodec(Context con) {
		initializeCodecIfNotInitialized(con, true);
		// Returns a copy of the freshly reset cache, with all nine codecs in CODEC_LIST order and
		// each one checked.
		return getCodec(con);
	}
}
