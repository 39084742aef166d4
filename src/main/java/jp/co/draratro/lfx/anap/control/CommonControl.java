/*
 * Static client for a networked audio device and for local SQLite copies of its databases. Most
 * public methods build a request (method, params array, id, version) with a createMsgFor builder,
 * post it via CommonHTTP to the preference host plus a service path such as avContent, and read
 * the first elements of the reply's error and result arrays. Sync methods call downLoadByDiff,
 * then either download a whole database file and swap it in, or replay SQL recorded in a
 * downloaded history database. Other helpers map device strings to integer codes, parse URI query
 * values and build SQL filter fragments.
 */
package jp.co.draratro.lfx.anap.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.widget.Toast;
import com.draratro.ANAP.framework.functions.FileTypeItem;
import com.draratro.ANAP.framework.util.BitmapUtil;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.internetradio.RadioComparator;
import com.draratro.ANAP.functions.internetradio.vtuner.VTunerDataCache;
import com.draratro.ANAP.functions.playback.combine.AlbumCombineItem;
import com.draratro.ANAP.functions.playback.edit.EditMusicInfoItem;
import com.draratro.ANAP.functions.sensme.SensMeIds;
import com.draratro.HAP.HDDAudioRemote.R;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Scanner;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.dao.GetMusicInfoDao;
import jp.co.draratro.lfx.anap.dao.HistoryDao;
import jp.co.draratro.lfx.anap.dao.ListAreaDao;
import jp.co.draratro.lfx.anap.dao.ListConditionDao;
import jp.co.draratro.lfx.anap.dao.RadioDao;
import jp.co.draratro.lfx.anap.dao.TableInfoDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonBoost;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;
import jp.co.draratro.lfx.anap.entity.ListCondition;
import jp.co.draratro.lfx.anap.entity.ListHistory;
import jp.co.draratro.lfx.anap.entity.ListRadioInfo;
import jp.co.draratro.lfx.anap.entity.MusicInfo;
import jp.co.draratro.lfx.anap.entity.PlayingAudioInfo;
import jp.co.draratro.lfx.anap.entity.RegisterDeviceInfo;
import jp.co.draratro.lfx.anap.network.CommonHTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The DefaultLocale lint suppression covers the String.format and toLowerCase calls below that run
 * without an explicit Locale, such as the extension lowercasing in getSupportedFileType.
 */
@SuppressLint("DefaultLocale")
public class CommonControl {

	// API Keys
	public static final String API_METHOD = "method";
	/**
	 * Top-level request keys; every createMsgFor builder writes these same spellings for the
	 * method name, the params array, the request id and the protocol version.
	 */
	public static final String API_PARAMS = "params";
	public static final String API_ID = "id";
	public static final String API_VERSION = "version";

	/**
	 * Request ids the builders send: 0 for clearLastFunction, 1 for most calls, 2 for playlist
	 * create, update, rename and delete, 3 for getPlayingContentInfo and 11 for
	 * getSupportedFileType.
	 */
	public static final int API_ID_0 = 0;
	public static final int API_ID_1 = 1;
	public static final int API_ID_2 = 2;
	public static final int API_ID_3 = 3;
	public static final int API_ID_11 = 11;

	// API Version
	public static final String API_VERSION_1_0 = "1.0";
	/**
	 * Protocol versions sent per method: most requests use 1.0, setPlayContent, seek,
	 * getVolumeInformation, setAudioMute and the sound settings send 1.1, getSystemInformation and
	 * getPlayingContentInfo send 1.2, and every getContentList request sends 1.3.
	 */
	public static final String API_VERSION_1_1 = "1.1";
	public static final String API_VERSION_1_2 = "1.2";
	public static final String API_VERSION_1_3 = "1.3";

	// API System class methods
	private static final String METHOD_GET_POWER_STATUS = "getPowerStatus";
	/**
	 * Method names of the requests posted to the system service path, such as power status, sleep
	 * timer and storage information.
	 */
	private static final String METHOD_SET_POWER_STATUS = "setPowerStatus";
	private static final String METHOD_GET_SYSTEM_INFORMATION = "getSystemInformation";
	private static final String METHOD_GET_SLEEP_TIMER = "getSleepTimer";
	private static final String METHOD_SET_SLEEP_TIMER = "setSleepTimer";
	private static final String METHOD_GET_STORAGE_INFORMATION = "getStorageInformation";

	// API Audio class methods
	private static final String METHOD_GET_VOLUME_INFORMATION = "getVolumeInformation";
	/**
	 * Method names of the volume, mute and sound-setting requests posted to the audio path;
	 * setAudioInput itself is posted to the avContent path by setAudioInput.
	 */
	private static final String METHOD_SET_AUDIO_VOLUME = "setAudioVolume";
	private static final String METHOD_SET_AUDIO_MUTE = "setAudioMute";
	private static final String METHOD_GET_SOUND_SETTINGS = "getSoundSettings";
	private static final String METHOD_SET_SOUND_SETTINGS = "setSoundSettings";
	private static final String METHOD_SET_AUDIO_INPUT = "setAudioInput";

	// setAudioInput parameters
	private static final String AUDIO_INPUT_COAXIAL = "coaxial";
	/**
	 * Pieces of the input URIs built by createMsgForSetAudioInput and parsed by getAudioInput,
	 * e.g. extInput:line?port=2 for the second line port.
	 */
	private static final String AUDIO_INPUT_EXT_INPUT = "extInput";
	private static final String AUDIO_INPUT_HDD = "hdd";
	private static final String AUDIO_INPUT_LINE = "line";
	private static final String AUDIO_INPUT_OPTICAL = "optical";
	private static final String AUDIO_INPUT_PORT = "port";
	private static final int AUDIO_INPUT_PORT_1 = 1;
	private static final int AUDIO_INPUT_PORT_2 = 2;
	private static final String AUDIO_INPUT_STATION = "station";

	// setAudioVolume step values
	private static final String AUDIO_VOLUME_MINUS = "-1";
	/**
	 * Relative steps that createMsgForSetAudioVolume sends instead of an absolute level when the
	 * model type is 2: +1 when the requested volume is 1, -1 otherwise.
	 */
	private static final String AUDIO_VOLUME_PLUS = "+1";

	// API Database class methods
	private static final String METHOD_GET_SUPPORTED_FILE_TYPE = "getSupportedFileType";

	// API AVContent class methods
	private static final String METHOD_SET_PLAY_CONTENT = "setPlayContent";
	/**
	 * Method names of content, playback and playlist requests; each is posted to the host plus
	 * avContent.
	 */
	private static final String METHOD_GET_CONTENT_LIST = "getContentList";
	private static final String METHOD_DELETE_CONTENT = "deleteContent";

	private static final String METHOD_SET_BUFFER_TIME = "setBufferTime";
	private static final String METHOD_SET_PLAY_NEXT_CONTENT = "setPlayNextContent";
	private static final String METHOD_SET_PLAY_PREVIOUS_CONTENT = "setPlayPreviousContent";
	private static final String METHOD_SET_PLAY_SPEED = "scanPlayingContent";
	private static final String METHOD_SET_REPEAT_TYPE = "setRepeatType";
	private static final String METHOD_GET_REPEAT_TYPE = "getRepeatType";
	private static final String METHOD_SET_SHUFFLE_TYPE = "setShuffleType";
	private static final String METHOD_GET_SHUFFLE_TYPE = "getShuffleType";
	private static final String METHOD_GET_RICH_META_INFO = "getRichMetaInfo";
	private static final String METHOD_GET_BUFFER_TIME = "getBufferTime";
	private static final String METHOD_GET_CONTENT_INFO = "getContentInfo";
	private static final String METHOD_DELETE_PLAYLIST = "deletePlaylist";
	private static final String METHOD_EDIT_CONTENT_INFO = "editContentInfo";
	private static final String METHOD_CREATE_PLAYLIST = "createPlaylist";
	private static final String METHOD_UPDATE_PLAYLIST = "updatePlaylist";
	private static final String METHOD_CLEAR_LAST_FUNCTION = "clearLastFunction";
	private static final String METHOD_PAUSE_PLAYING_CONTENT = "pausePlayingContent";
	private static final String METHOD_GET_PLAYING_CONTENT_INFO = "getPlayingContentInfo";
	private static final String METHOD_GET_PLAYLIST_INFO = "getPlaylistInfo";
	private static final String METHOD_CREATE_PLAYING_LIST_AND_QUICK_PLAY = "createPlayingListAndQuickPlay";

	// API AVContent class methods
	private static final String METHOD_DOWNLOAD_BY_DIFF = "downloadByDiff";
	/**
	 * downLoadByDiff posts downloadByDiff to the database path, and createMsgForCheckSameDatabase
	 * builds a checkSameDatabase request with the same URI shape.
	 */
	private static final String METHOD_REGISTER_DEVICE = "registerDevice";
	private static final String METHOD_CHECK_SAME_DATABASE = "checkSameDatabase";

	// API services
	public static final String API_SERVICES_SYSTEM = "system";
	/**
	 * Path segments appended to CommonPreference.getHttpHost to form each request URL, e.g. host
	 * plus avContent for playback calls and host plus database for downloadByDiff.
	 */
	public static final String API_SERVICES_AUDIO = "audio";
	public static final String API_SERVICES_DATABASE = "database";
	public static final String API_SERVICES_AV_CONTENT = "avContent";

	public static final int NEW_PLAYLIST_VERSION = -1;

	// API JsonTag
	private static final String JSON_TAG_RESULT = "result";
	/**
	 * Reply keys: getResultCode reads the first element of error, while getResultObject and
	 * getResultArray read the first element of result.
	 */
	private static final String JSON_TAG_ERROR = "error";

	/**
	 * Sync kinds and URI parts of downloadByDiff: type all means one whole database file to
	 * download, diff and diffAuto mean a history database to replay; radio and hdd are the dbType
	 * values of the two sync paths.
	 */
	private static final String BY_DIFF_ALL						= "all";
	private static final String BY_DIFF_DIFF					= "diff";
	private static final String BY_DIFF_DIFF_AUTO				= "diffAuto";
	private static final String BY_DIFF_ORIGINAL_VERSION		= "originalVersion";
	private static final String BY_DIFF_RADIO					= "radio";
	private static final String BY_DIFF_HDD						= "hdd";
	private static final String BY_DIFF_DATABASE				= "database";
	private static final String BY_DIFF_DB_TYPE					= "dbType";
	private static final String BY_DIFF_DB_SERIAL				= "dbSerial";

	public static final String PARAMS_CHECK_SAME_DATABASE_IS_SAME_NAME = "isSameName";
	public static final String PARAMS_CHECK_SAME_DATABASE_IS_SAME_VERSION = "isSameVersion";
	private static final String PARAMS_CHECK_SAME_DATABASE_URI = "uri";
	public static final String PARAMS_CHECK_SAME_DATABASE_TYPE = "type";

	/**
	 * Entry type and favorite values in getContentList replies; execGetContentList compares an
	 * entry's type against station, directory, download, message and service with these spellings.
	 */
	public static final String CONTENT_LIST_CONNECTED = "connected";
	public static final String CONTENT_LIST_UNCONNECTED = "unconnected";
	public static final String CONTENT_LIST_UNCONFIRMED	= "unconfirmed";
	public static final String CONTENT_LIST_DOWNLOAD = "download";
	public static final String CONTENT_LIST_SCOPE_FAVORITE = "favorite";
	public static final String CONTENT_LIST_SCOPE_SEARCH = "search";
	public static final String CONTENT_LIST_FAVORITE_TYPE_FAVORITE = "favorite";
	public static final String CONTENT_LIST_FAVORITE_TYPE_DISLIKE = "dislike";
	public static final String CONTENT_LIST_FAVORITE_TYPE_NORMAL = "normal";
	public static final String CONTENT_LIST_SERVEICE = "service";
	public static final String CONTENT_LIST_DIRECTORY = "directory";
	public static final String CONTENT_LIST_STATION = "station";
	public static final String CONTENT_LIST_STREAMS = "streams";
	public static final String CONTENT_LIST_MESSAGE = "message";
	private static final String CONTENT_LIST_ID = "id";
	private static final String CONTENT_LIST_PATH = "path";
	private static final String CONTENT_LIST_SERVICE_ID = "serviceId";
	private static final String CONTENT_LIST_NET_SERVICE = "netService";
	private static final String CONTENT_LIST_SERVICE_NAME = "serviceName";
	private static final String CONTENT_LIST_NET_AUDIO = "audio";
	private static final String CONTENT_LIST_WORD = "word";

	// defined content remove parameter
	private static final String DELETE_CONTENT_ID = "id";
	private static final String DELETE_CONTENT_TRACK = "track";
	private static final String DELETE_CONTENT_FOLDER = "folder";
	private static final String DELETE_CONTENT_AUDIO = "audio";

	// Parameters
	private static final String PARAMS_GET_CONTENT_LIST_URI							= "uri";
	/**
	 * getContentList parameter and reply field names; createMsgForGetContentList sends uri, scope,
	 * stIdx, cnt, finish and search, and execGetContentList reads most of the remaining fields
	 * from each entry.
	 */
	private static final String PARAMS_GET_CONTENT_LIST_ST_IDX						= "stIdx";
	private static final String PARAMS_GET_CONTENT_LIST_CNT							= "cnt";
	private static final String PARAMS_GET_CONTENT_LIST_SCOPE						= "scope";
	private static final String PARAMS_GET_CONTENT_LIST_TYPE						= "type";
	private static final String PARAMS_GET_CONTENT_LIST_SEARCH						= "search";
	private static final String PARAMS_GET_CONTENT_LIST_PATH						= "path";
	private static final String PARAMS_GET_CONTENT_LIST_TITLE						= "title";
	private static final String PARAMS_GET_CONTENT_LIST_LOCATION					= "location";
	private static final String PARAMS_GET_CONTENT_LIST_GENRE						= "genre";
	private static final String PARAMS_GET_CONTENT_LIST_STATION_URL					= "stationUrl";
	private static final String PARAMS_GET_CONTENT_LIST_INDEX						= "index";
	private static final String PARAMS_GET_CONTENT_LIST_TOTAL_COUNT					= "totalCount";
	private static final String PARAMS_GET_CONTENT_LIST_APP_INFO_URL				= "appInfoUrl";
	private static final String PARAMS_GET_CONTENT_LIST_NETWORK_CONFIRMATION_STATUS	= "networkConfirmationStatus";
	private static final String PARAMS_GET_CONTENT_LIST_FAVORITE_TYPE				= "favoriteType";
	private static final String PARAMS_GET_CONTENT_LIST_IS_PLAYABLE					= "isPlayable";
	private static final String PARAMS_GET_CONTENT_LIST_IS_BROWSABLE				= "isBrowsable";
	private static final String PARAMS_GET_CONTENT_LIST_FINISH						= "finish";
	private static final String PARAMS_GET_CONTENT_LIST_BAND_WIDTH					= "bandWidth";
	private static final String PARAMS_GET_CONTENT_LIST_LANGUAGE					= "language";
	private static final String PARAMS_GET_CONTENT_LIST_DESC						= "desc";
	private static final String PARAMS_GET_CONTENT_LIST_LOGOURL						= "logoUrl";
	private static final String PARAMS_GET_CONTENT_LIST_PROGRAM_TITLE				= "programTitle";
	private static final String PARAMS_GET_CONTENT_LIST_DURATION_SEC				= "durationSec";
	private static final String PARAMS_GET_CONTENT_LIST_START_DATE_TIME				= "startDateTime";
	private static final String PARAMS_GET_CONTENT_LIST_STATION_ID					= "stationID";
	private static final String PARAMS_GET_CONTENT_LIST_FORMAT						= "format";

	private static final String PARAMS_EDIT_CONTENT_INFO_TARGET								= "target";
	private static final String PARAMS_EDIT_CONTENT_INFO_SCOPE								= "scope";
	private static final String PARAMS_EDIT_CONTENT_INFO_METHOD								= "method";

	/**
	 * Public field names of a getPlayingContentInfo reply; the builders in this class only send
	 * that request and do not parse its reply.
	 */
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_AUDIO_FREQUENCY				= "audioFrequency";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_BITRATE						= "bitrate";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_AUDIO_CODEC					= "audioCodec";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_DURATION_TIME_SEC			= "durationSec";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_PLAYING_POSITION_SEC			= "positionSec";

	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_PLAY							= "play";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_NEXT							= "next";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_PREV							= "prev";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_PAUSE						= "pause";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_LOCATION						= "location";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_CODEC						= "codec";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_FORMAT						= "format";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_PROGRAM_TITLE				= "programTitle";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_FREQUENCY					= "frequency";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_BAND_WIDTH					= "bandwidth";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_LANGUAGE						= "language";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_DESC							= "desc";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_GENRE						= "genre";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_ARTIST						= "artist";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_DISALLOW_INFO				= "disallowInfo";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_AD_INFO						= "adInfo";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_FILE_NAME					= "fileName";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_AUDIO_INFO					= "audioInfo";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_COVER_ART_LOCATION			= "coverArtUrl";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_PLAYLIST_MODIFIED_VERSION 	= "playlistModifiedVersion";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_PLAYBACK_TYPE				= "playbackControlMode";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_LIST_INDEX           		= "listIndex";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_CONTENT_ID           		= "contentId";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_PLAYLIST_URI					= "playlistUri";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_ERROR_TYPE           		= "errorType";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_ERROR_CODE           		= "errorCode";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_ALBUM_NAME           		= "albumName";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_ALBUM_ID						= "albumID";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_REPEAT_ALL					= "repeatAll";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_REPEAT_TRACK					= "repeatTrack";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_COLOR_PICK_R					= "backgroundColorR";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_COLOR_PICK_G					= "backgroundColorG";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_COLOR_PICK_B					= "backgroundColorB";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_COLOR_PICK_A					= "backgroundColorA";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_FAVORITE_TYPE				= "favoriteType";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_PERFORMER					= "performer";

	private static final String PARAMS_GET_CONTENT_INFO_URI = "uri";

	// API getBufferTime parameters
	private static final String PARAMS_GET_BUFFER_TIME_CANDIDATE = "candidate";
	private static final String PARAMS_GET_BUFFER_TIME_BUFFER_TIME_SEC = "bufferTimeSec";

	private static final String PARAMS_CREATE_PLAYLIST_URI = "uri";
	private static final String PARAMS_CREATE_PLAYLIST_NAME = "name";
	private static final String PARAMS_CREATE_PLAYLIST_DATA = "data";

	private static final String PARAMS_CREATE_PLAYING_LIST_AND_QUICK_PLAY_LIST_INDEX = "listIndex";
	private static final String PARAMS_CREATE_PLAYING_LIST_AND_QUICK_PLAY_PLAYBACK_TYPE = "playbackControlMode";
	private static final String PARAMS_CREATE_PLAYING_LIST_AND_QUICK_PLAY_URI = "uri";
	private static final String PARAMS_CREATE_PLAYING_LIST_AND_QUICK_PLAY_LIST_COUNT = "listCount";

	private static final String PARAMS_DELETE_CONTENT_URI = "uri";

	private static final String PARAMS_DELETE_PLAYLIST_URI = "uri";

	private static final String PARAMS_DOWNLOAD_BY_DIFF_URI = "uri";
	private static final String PARAMS_DOWNLOAD_BY_DIFF_TYPE = "type";
	private static final String PARAMS_DOWNLOAD_BY_DIFF_LOCATION = "location";

	// defined content playback parameter
	private static final String CONTENT_INFO_NONE = "none";
	/**
	 * Values and tag names used inside editContentInfo requests, e.g. tagUri meta:favorite with a
	 * value, or the value reset written for each channel tag by setEditSensMeRestore.
	 */
	private static final String CONTENT_INFO_RESET = "reset";
	private static final String CONTENT_INFO_AUDIO = "audio";
	private static final String CONTENT_INFO_FOLDER = "folder";
	private static final String CONTENT_INFO_ALBUM = "album";
	private static final String CONTENT_INFO_ARTIST = "artist";
	private static final String CONTENT_INFO_TRACK = "track";
	private static final String CONTENT_INFO_FAVORITE = "favorite";
	private static final String CONTENT_INFO_LOUNGE = "lounge";
	private static final String CONTENT_INFO_NET_SERVICE = "netService";
	private static final String CONTENT_INFO_SERVICE_NAME = "serviceName";
	private static final String CONTENT_INFO_ID = "id";
	private static final String CONTENT_INFO_TAG_URI = "tagUri";
	private static final String CONTENT_INFO_VALUE = "value";
	private static final String CONTENT_INFO_CONTENT_URI = "contentUri";
	private static final String CONTENT_INFO_RESET_SENS_ME = "resetSensMe";

	private static final String CONTENT_INFO_SENSME_BASIC = "sensMe_basic";
	private static final String CONTENT_INFO_SENSME_STYLE1 = "sensMe_style1";
	private static final String CONTENT_INFO_SENSME_STYLE2 = "sensMe_style2";
	private static final String CONTENT_INFO_EMOTIONAL = "emotional";
	private static final String CONTENT_INFO_EXTREME = "extreme";
	private static final String CONTENT_INFO_RELAX = "relax";
	private static final String CONTENT_INFO_UPBEAT = "upbeat";
	private static final String CONTENT_INFO_MIDNIGHT = "midnight";
	private static final String CONTENT_INFO_DANCE = "dance";
	private static final String CONTENT_INFO_MELLOW = "mellow";
	private static final String CONTENT_INFO_DISC_NUMBER = "disc_number";
	private static final String CONTENT_INFO_TRACK_NUMBER = "track_number";
	private static final String CONTENT_INFO_ALBUM_YEAR = "album_year";
	private static final String CONTENT_INFO_TRACK_YEAR = "track_year";
	private static final String CONTENT_INFO_TRACK_SORT = "track_sort";
	private static final String CONTENT_INFO_ALBUM_SORT = "album_sort";
	private static final String CONTENT_INFO_ALBUM_ARTIST = "album_artist";
	private static final String CONTENT_INFO_ARTIST_SORT = "artist_sort";
	private static final String CONTENT_INFO_COVER_ART_LOCATION = "coverArtUrl";
	private static final String CONTENT_INFO_RESET_PRESET_INFO = "resetPresetInfo";
	private static final String CONTENT_INFO_ALBUM_ID = "albumID";
	private static final String CONTENT_INFO_PLAYLISTNAME = "playlistName";
	private static final String CONTENT_INFO_CANDIDATE_INDEX = "candidateIndex";
	private static final String CONTENT_INFO_EDIT_INFO = "editInfo";
	private static final String CONTENT_INFO_META = "meta";
	private static final String CONTENT_INFO_EDIT_SENS_ME = "editSensMe";
	private static final String CONTENT_INFO_EDIT_TRACK_INFO = "editTrackInfo";
	private static final String CONTENT_INFO_EDIT_PRESET_INFO = "editPresetInfo";
	private static final String CONTENT_INFO_DAYTIME = "daytime";
	private static final String CONTENT_INFO_MORNING = "morning";
	private static final String CONTENT_INFO_NIGHT = "night";
	private static final String CONTENT_INFO_TWILIGHT = "twilight";
	private static final String CONTENT_INFO_GENRE = "genre";
	private static final String CONTENT_INFO_ACTIVE = "active";
	private static final String CONTENT_INFO_DELET_SENS_ME = "deleteSensMe";

	/**
	 * Switch passed as the first argument to the DevLog calls that take one; it is false and is
	 * not reassigned in this class.
	 */
	private static boolean LOG_ENABLED = false;
    /**
     * Value strings in fixed order: getSensMeValue maps ids 0 to 12 onto them and
     * setEditSensMeRestore writes a reset for each one as a meta tag, so reordering changes which
     * value every id sends.
     */
    private static final String[] CONTENT_INFO_SENSME_VALUES={
            "morning",
            "daytime",
            "twilight",
            "night",
            "midnight",
            "active",
            "relax",
            "mellow",
            "upbeat",
            "emotional",
            "lounge",
            "dance",
            "extreme"
    };
	/**
	 * Busy flag read through isBusy and written by setBusy and by deleteContent, which holds it
	 * true only while its delete request runs.
	 */
	private static boolean mIsBusy = false;

	/**
	 * RadioDatabase更新を行う.
	 * 
	 * @param con
	 *            コンテキスト.
	 * @param handler
	 *            失敗時のトースト表示用ハンドラ.
	 * @return 正常終了した場合:0 異常終了した場合:1 全件データ以外の場合:2 中断された場合:3
	 */
	public static int updateLocalRadioDatabase(final Context con, Handler handler) {
		int statusCode = 1;
		// The bound of 1 gives a single call to the private overload; the break on any code other
		// than 1 would stop further attempts if the bound were larger.
		for (int i = 0; i < 1; i++) {
			statusCode = updateLocalRadioDatabase(con);
			if (statusCode != 1) {
				break;
			}
		}

		// The toast is posted to the handler rather than shown here, so it runs on the handler's
		// thread; with a null handler a failure is reported only through the return code.
		if ((statusCode == 1) && (handler != null)) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					ToastUtil.showToast(con, R.string.MBAPID_DBSYNCNGERR_MSG, Toast.LENGTH_LONG);

				}
			});
		}

		return statusCode;

	}

	/**
	 * Makes up to two download attempts and returns 0 on success, 1 on failure, 2 when the device
	 * offers anything but a full copy, and 3 when the transfer is interrupted, which includes read
	 * timeouts because SocketTimeoutException is an InterruptedIOException.
	 */
	private static int updateLocalRadioDatabase(final Context con) {
		final RadioDao dao = RadioDao.getInstance(con);

		try {
			int statusCode = 1;
			try {
				// Each pass re-checks the stored connection info, so losing it between attempts
				// ends the loop with status 1.
				for (int i = 0; i < 2; i++) {
					// 接続情報がない場合は終了
					if (!CommonPreference.getInstance().isExistConnectInfo(con)) {
						break;
					}

					// DBダウンロード
					final JSONObject jsonObj = downLoadByDiff(con, "radio", "", -1);
					// A null reply covers HTTP failure, a non-success error code or an empty
					// result array; the loop then tries once more from the start.
					if (jsonObj == null) {
						continue;
					}

					// 「Diffの種類 -> 素直にall（all以外は対応してない）」を確認
					final String diffType = Common.getString(jsonObj, "type");
					// A diff reply is not retried: the method reports 2 straight away.
					if (!"all".equals(diffType)) {
						statusCode = 2;
						break;
					}
					final String downloadURL = Common.getString(jsonObj, "location");

					BufferedInputStream binput = null;
					HttpURLConnection conn = null;
					try {
						URL url = new URL(downloadURL);

						// getConnection returns null for any status other than 200; continue still
						// runs the finally block that closes binput.
						conn = getConnection(url);
						if (conn == null) {
							// 空の場合は、次のDB取得処理へ
							continue;
						}

						// The download is read through a buffered stream that the outer finally
						// closes on every path out of this pass.
						binput = new BufferedInputStream(conn.getInputStream());

						// ストリームをファイルへ保存
						File srcFile = dao.initializeLocalDatabase();
						if (srcFile == null) {
							// ファイルの保存に失敗した場合は、次のDB取得処理へ
							DevLog.d(LOG_ENABLED, "srcFile == null");
							continue;
						}

						OutputStream output = null;
						try {
							// setOutputStream copies the whole stream into srcFile and closes its
							// own file stream before returning, so the file is complete before the
							// helper is touched.
							setOutputStream(output, srcFile, binput);

							// The helper is dropped and recreated only after the copy finished; if
							// the copy throws, the catch below removes the download and the
							// existing helper is left as it was.
							dao.deleteDBHelper();

							dao.createDBHelper();

							DevLog.i(LOG_ENABLED,
									"Db exsist? = " + String.valueOf(dao.isExistLocalDatabase()));

							// ラジオDBのコピーに成功
							statusCode = 0;

							// The false-flag delete and the rename run only after success; the
							// failure path calls deleteLocalDatabase(true) instead, and the
							// isChangeSet note of updateLocalDatabase ties the false flag to the
							// current database.
							dao.deleteLocalDatabase(false);

							dao.renameLocalDatabase();

							break;
						} catch (Exception e) {
							DevLog.e(LOG_ENABLED, e.toString());

							dao.deleteLocalDatabase(true);

							// An interrupted or timed-out copy reports 3; any other copy failure
							// keeps 1, and both end the loop without a second attempt.
							if (e instanceof InterruptedIOException) {
								statusCode = 3;
							}
							break;
						} finally {
							Common.close(output);
						}
					} catch (Exception e) {
						// This catch covers URL parsing, connecting and opening the stream; apart
						// from interruption it falls through to the next pass, which starts again
						// with a fresh downLoadByDiff request.
						if (e instanceof InterruptedIOException) {
							statusCode = 3;
							break;
						}
					} finally {
						Common.close(binput);
					}
				}
			} catch (Exception e) {
				// Exceptions thrown outside the inner handlers, for example from downLoadByDiff
				// when the stored uuid is shorter than five characters, end all attempts with the
				// status reached so far.
				DevLog.e(LOG_ENABLED, "err: " + e.getMessage());
			}

			// 接続情報があり、更新に失敗した場合はcreateする
			boolean isExistConnectInfo = false;
			// This also covers a pass in which deleteDBHelper ran and createDBHelper then threw,
			// leaving the DAO without a helper.
			isExistConnectInfo = CommonPreference.getInstance().isExistConnectInfo(con);
			if (isExistConnectInfo && statusCode != 0) {
				dao.createDBHelper();
			}

			return statusCode;
		} catch (Exception e) {
			// Exceptions from this block are rethrown unchecked rather than turned into a status
			// code.
			throw new RuntimeException(e);
		}
		
	}

	/**
	 * LocalDatabase更新を行う.
	 * 
	 * @param con
	 *            コンテキスト.
	 * @param handler
	 *            失敗時のトースト表示用ハンドラ.
	 * @return 正常終了した場合:0 異常終了した場合:1
	 */
	public static int updateLocalDatabase(final Context con, Handler handler) {
		// Defaults isChangeSet to false, so a failed full download does not also delete the
		// current database.
		return updateLocalDatabase(con, handler, false);
	}

	/**
	 * LocalDatabase更新を行う. デモモードではアセットのSQLからデモ用DBを作成する.
	 * 
	 * @param isChangeSet
	 *            接続先変更時:true（全件取得の失敗時に現在のDBも削除する）
	 */
	public static int updateLocalDatabase(final Context con, Handler handler, boolean isChangeSet) {
		// Any status of 1 raises the toast, including replies whose type is none of all, diff or
		// diffAuto, which leave the private overload at 1.
		int statusCode = updateLocalDatabase(con, isChangeSet);

		if ((statusCode == 1) && (handler != null)) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					ToastUtil.showToast(con, R.string.MBAPID_DBSYNCNGERR_MSG, Toast.LENGTH_LONG);

				}
			});
		}

		return statusCode;
	}

	private static int updateLocalDatabase(final Context con, boolean isChangeSet) {
		// Demo mode never contacts the device: the result is whatever createDemoDatabase returns.
		if (CommonPreference.getInstance().isDemoMode(con)) {
			return createDemoDatabase(con);
		}

		int statusCode = 1;
		try {
			// The local modify number and serial are sent as originalVersion and dbSerial, and the
			// reply's type selects the path below; the same number also selects the history rows
			// that diffDbSync replays.
			final int localDbNo = TableInfoDao.getModifyNo();
			final JSONObject jsonObj = downLoadByDiff(con, BY_DIFF_HDD, TableInfoDao.getDBSerial(), localDbNo);
			if (jsonObj == null) {
				return statusCode;
			}
			// all:DBファイル全体 diff/diffAuto:履歴DBを再実行
			final String diffType = Common.getString(jsonObj, "type");
			// all replaces the whole database file through updateLocalDatabaseAll; diff and
			// diffAuto replay recorded statements through diffDbSync. Both return 0 or 1.
			if (BY_DIFF_ALL.equals(diffType)) {
				statusCode = updateLocalDatabaseAll(jsonObj, isChangeSet);
			} else if (BY_DIFF_DIFF.equals(diffType) || BY_DIFF_DIFF_AUTO.equals(diffType)) {
				statusCode = diffDbSync(con, jsonObj, localDbNo);
			}
		} catch (Exception e) {
			// An exception escaping the chosen path leaves statusCode at 1, which the public
			// overload reports with the toast.
			DevLog.e(LOG_ENABLED, "err: " + e.getMessage());
		}
		return statusCode;
	}

	/**
	 * デモ用DB(demo_browse.db)をアセットのSQL(";"区切り)から作成する.
	 */
	private static int createDemoDatabase(final Context con) {
		// Rebuilds the demo browse database from scratch and returns 0, or 1 on any failure. The
		// CommonDao helper is dropped and the old file deleted first, so the statements run
		// against an empty database instead of on top of earlier tables.
		CommonDao.getInstance().setContext(con);
		CommonDao.getInstance().deleteDBHelper();
		con.deleteDatabase(Common.DEMO_BROWSE_DB_NAME);

		SQLiteDatabase db = null;
		Scanner scanner = null;
		try {
			db = con.openOrCreateDatabase(Common.DEMO_BROWSE_DB_NAME, Context.MODE_PRIVATE, null);
			// Statements are split on every semicolon and trimmed, so the asset must not contain a
			// semicolon inside a statement or string literal; blank pieces, such as the text after
			// the final semicolon, are skipped.
			scanner = new Scanner(con.getAssets().open("demo_browse.sql"), "UTF-8").useDelimiter(";");
			while (scanner.hasNext()) {
				final String sql = scanner.next().trim();
				if (!sql.isEmpty()) {
					db.execSQL(sql);
				}
			}
			return 0;
		} catch (Exception e) {
			DevLog.e(LOG_ENABLED, e.toString());
			return 1;
		} finally {
			// The scanner and database are closed on every path; a failure part-way leaves the
			// statements already executed in the database file.
			Common.close(scanner);
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * BOOSTデータ（楽曲・ジャンル・アーティスト・アルバム・お気に入り）をDBから読み込む.
	 */
	public static void updateBoostData(Context con) {
		// Sets the exists flag last, after the track count and the genre, artist, album and
		// favorite lists have been reloaded in this call; album and favorite reads take the
		// context, genre and artist reads do not.
		Common.getInstance().initTracksCount(con);
		updateBoostGenre();
		updateBoostArtist();
		ArrayList<ListCondition> album = new ArrayList<ListCondition>();
		ListConditionDao.selectAlbum(con, album);
		CommonBoost.getInstance().setAlbum(album);
		updateBoostFavorite(con);
		CommonBoost.getInstance().setExistBoostData(true);
	}

	/**
	 * Each updateBoost method builds a new list per call from its DAO query and passes it to
	 * CommonBoost.
	 */
	public static void updateBoostFavorite(Context con) {
		ArrayList<ListAreaAudio> favorite = new ArrayList<ListAreaAudio>();
		ListAreaDao.selectFavoriteForBoost(con, favorite);
		CommonBoost.getInstance().setFavorite(favorite);
	}

	public static void updateBoostArtist() {
		ArrayList<ListCondition> artist = new ArrayList<ListCondition>();
		ListConditionDao.selectArtist(artist);
		CommonBoost.getInstance().setArtist(artist);
	}

	public static void updateBoostGenre() {
		ArrayList<ListCondition> genre = new ArrayList<ListCondition>();
		ListConditionDao.selectGenre(genre);
		CommonBoost.getInstance().setGenre(genre);
	}

	/**
	 * 電源ステータス取得
	 * 
	 * @param con
	 *            コンテキスト
	 * @return 電源ステータス（取得できない場合:-3）
	 */
	public static int getPowerStatus(final Context con) {

		// Returns the two-string getPowerStatus mapping, or -3 when the reply has no result object
		// or lacks status or standbyDetail; e.g. status active without a standbyDetail key still
		// yields -3, because getString throws before the mapping runs.
		final String URL = CommonPreference.getInstance().getHttpHost(con) + "system";
		final String postStr = createMsgForGetPowerStatus();

		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		int powerSt = -3;
		JSONObject result = getResultObject(retVal);
		if (result != null) {
			try {
				powerSt = getPowerStatus(result.getString("status"),
						result.getString("standbyDetail"));
			} catch (JSONException e) {
				// 無処理
			}
		}

		return powerSt;
	}

	/**
	 * 電源ステータス変更
	 * 
	 * @param con
	 *            コンテキスト
	 * @param status
	 *            電源ステータス
	 * @return 正常終了した場合、True:異常終了した場合、False
	 */
	public static boolean setPowerStatus(final Context con, final int status) {

		// Sends the status code through createMsgForSetPowerStatus and reports only whether the
		// reply's error code equals the success constant.
		final String URL = CommonPreference.getInstance().getHttpHost(con) + "system";
		final String postStr = createMsgForSetPowerStatus(status);

		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		boolean isSuccess = false;
		int resCode = getResultCode(retVal);
		if (resCode == Common.HTTP_RESULT_CODE_SUCCESS) {
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * スリープタイマー設定ありの値取得
	 * 
	 * @param con
	 *            コンテキスト
	 * @return スリープタイマー（例外時0）
	 */
	public static int getSleepTimer(final Context con) {

		// Returns remainTimerSec from the reply, or 0 when the request fails or the field is
		// missing or not an int.
		final String URL = CommonPreference.getInstance().getHttpHost(con) + "system";
		final String postStr = createMsgForGetSleepTimer();

		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		int timer = 0;
		JSONObject result = getResultObject(retVal);
		if (result != null) {
			try {
				timer = result.getInt("remainTimerSec");
			} catch (JSONException e) {
				// 無処理
			}
		}

		return timer;
	}

	/**
	 * スリープタイマー候補情報取得
	 * 
	 * @param con
	 *            コンテキスト
	 * @param array
	 *            スリープタイマー候補情報
	 * @return 結果
	 */
	public static int getSupportedSleepTimer(final Context con, ArrayList<Integer> array) {

		// Sends the same getSleepTimer request as getSleepTimer but reads candidateSec. The list
		// is cleared and seeded with -1 before candidates are appended, so it starts with -1 even
		// on failure; e.g. candidateSec [600, 1800] gives [-1, 600, 1800]. Unreadable entries are
		// added as -1.
		if (array == null) {
			array = new ArrayList<Integer>();
		}
		array.clear();
		array.add(-1);

		final String URL = CommonPreference.getInstance().getHttpHost(con) + "system";
		final String postStr = createMsgForGetSleepTimer();

		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		int resCode = getResultCode(retVal);
		if (resCode == Common.HTTP_RESULT_CODE_SUCCESS) {
			JSONObject result = getResultObject(retVal);
			if (result != null) {
				JSONArray ary = Common.getJSONArray(result, "candidateSec");
				if (ary != null) {
					int length = ary.length();
					for (int i = 0; i < length; i++) {
						int sleepTimer = -1;
						try {
							sleepTimer = ary.getInt(i);
						} catch (JSONException e) {
							// 無処理
						}
						array.add(sleepTimer);
					}
				}
			}
		}

		return resCode;
	}

	/**
	 * スリープタイマー設定
	 * 
	 * @param con
	 *            コンテキスト
	 * @param value
	 *            スリープタイマー値
	 * @return 正常終了した場合、True:異常終了した場合、False
	 */
	public static boolean setSleepTimer(final Context con, final int value) {

		// createMsgForSetSleepTimer sends status on for a positive value and off for 0 or below,
		// with sleepTimerSec carrying the value either way.
		final String URL = CommonPreference.getInstance().getHttpHost(con) + "system";
		final String postStr = createMsgForSetSleepTimer(value);

		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		boolean isSuccess = false;
		int resCode = getResultCode(retVal);
		if (resCode == Common.HTTP_RESULT_CODE_SUCCESS) {
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * クイック再生
	 * 
	 * @param con
	 *            コンテキスト
	 * @param id
	 *            ID
	 * @param pos
	 *            再生位置
	 * @param count
	 *            全楽曲数
	 * @param contentType
	 *            再生種別
	 * @param sensMeId
	 *            SensMeId
	 * @return リストID
	 */
	public static int createPlayingListAndQuickPlay(final Context con, final int id, final int pos,
			final int count, final String contentType, final int sensMeId) {

		// Posts one createPlayingListAndQuickPlay request for a track id and returns the id query
		// value of the reply's uri, e.g. audio:list?id=12 gives 12; -1 when none is obtained.
		final String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		int listId = -1;

		// The loop body runs once: an error code breaks out at once, while a success reply without
		// a usable uri waits one second before -1 is returned.
		for (int i = 0; i < 1; i++) {
			JSONObject retVal;
			final String postStr;
			int resCode;

			// contentType must be non-null, because the builder compares it with equals to decide
			// whether an index parameter is appended to the track URI.
			postStr = createMsgForCreatePlayingListAndQuickPlay(id, pos, count, contentType, sensMeId);

			retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

			resCode = getResultCode(retVal);
			if (resCode == Common.HTTP_RESULT_CODE_SUCCESS) {
				JSONObject result = getResultObject(retVal);
				if (result != null) {
					try {
						listId = GetIntFromUri(result.getString("uri"), "id");
						return listId;
					} catch (JSONException e) {
						// 無処理
					}
				}
			} else {
				break;
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// 無処理
			}
		}

		return listId;
	}

	/**
	 * クイック再生
	 * 
	 * @param con
	 *            コンテキスト
	 * @param refid
	 *            ステーションID
	 * @param index
	 *            再生種別
	 * @param stationName
	 *            サービス名
	 * @return リストID
	 */
	public static int createPlayingListAndQuickPlayForRadio(final Context con, String refid,
			String index, final String stationName) {

		// tunein以外の場合はplayingを指定
		String program = null;
		// stationName must be non-null. Every service name except the one compared here gets
		// type=playing in the URI; for that one the type parameter is left out.
		if (!stationName.equals("tunein")) {
			program = "playing";
		}

		return createPlayingListAndQuickPlayForRadio(con, refid, index, stationName, program, 0);
	}

	/**
	 * クイック再生
	 * 
	 * @param con
	 *            コンテキスト.
	 * @param refid
	 *            ステーションID.
	 * @param index
	 *            再生種別.
	 * @param stationName
	 *            サービス名.
	 * @param programFormat
	 *            種別.
	 * @param limit
	 *            リストインデックス.
	 * @return リストID.
	 */
	public static int createPlayingListAndQuickPlayForRadio(Context con, String refid,
			String index, String stationName, String programFormat, int limit) {

		// Unlike the track variant, this does not check the error code: any result object whose
		// uri carries an id is accepted. listCount is always 1, index becomes playbackControlMode
		// and limit becomes listIndex.
		final String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		int listId = -1;

		for (int i = 0; i < 1; i++) {

			JSONObject retVal;
			final String postStr = createMsgForCreatePlayingListAndQuickPlayForRadio(refid, index,
					stationName, programFormat, limit);

			retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

			JSONObject result = getResultObject(retVal);
			if (result != null) {
				try {
					listId = GetIntFromUri(result.getString("uri"), "id");
					return listId;
				} catch (JSONException e) {
					// 無処理
				}
			}

			// A miss waits one second before -1 is returned, as in the track variant.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// 無処理
			}
		}
 
		return listId;
	}


	/**
	 * プレイスリストの作成.
	 * 
	 * @param con
	 *            コンテキスト
	 * @param array
	 *            リスト
	 * @param lastIndex
	 *            リストID
	 * @return 結果コード
	 */
	public static int createPlayinglist(final Context con, final ArrayList<ListAreaAudio> array,
			int lastIndex) {

		// Returns the raw error code. The builder puts the tracks in a top-level data field, e.g.
		// listId 4 and tracks 10, 20, 30 give playingListId=4&trackIds=10,20,30&positions=0,1,2,
		// while params stays an empty array.
		final String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";

		final String postStr = createMsgForCreatePlaylist(array, lastIndex);

		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		return getResultCode(retVal);
	}

	/**
	 * プレイスリストの更新.
	 * 
	 * @param con
	 *            コンテキスト
	 * @param protectionKey
	 *            取得したプレイリストのID
	 * @param oldVersion
	 *            取得したプレイリストのバージョン
	 * @param array
	 *            変更したリスト
	 * @return return[0]に実行結果が入ります。
	 */
	public static int[] updatePlayinglist(final Context con, final int protectionKey,
			final int oldVersion, final ArrayList<EditListInfo> array) {

		// Sends updatePlaylist against audio:list?id=key&originalVersion=version with the edits in
		// data. On success the first result's uri is parsed, e.g.
		// audio:list?id=5&originalVersion=8 gives {0, 5, 8}; slots 1 and 2 stay -1 when parsing
		// fails.
		final String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		final String postStr = createMsgForUpdatePlaylist("audio", protectionKey,
				oldVersion, array);

		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		int[] ret = new int[3];
		ret[1] = -1;
		ret[2] = -1;

		ret[0] = getResultCode(retVal);
		// A uri missing either tag yields an empty string, which parseInt rejects; the
		// NumberFormatException is caught, so ret[1] can be filled while ret[2] stays -1.
		if (ret[0] == 0) {
			try {
				JSONArray ary1 = (JSONArray) retVal.get("result");
				if (ary1 != null) {
					String uri = Common.getString((JSONObject) ary1.get(0), "uri");
					ret[1] = Integer.parseInt(GetStringFromUri(uri, "id"));
					ret[2] = Integer.parseInt(GetStringFromUri(uri,
							"originalVersion"));
				}
			} catch (JSONException e) {
				DevLog.e(LOG_ENABLED, e.toString());
			} catch (NumberFormatException e) {
				DevLog.e(LOG_ENABLED, e.toString());
			}
		}
		return ret;
	}

	/**
	 * プレイリスト更新
	 * @param con
	 *            コンテキスト.
	 * @param protectionKey
	 *            ID.
	 * @param oldVersion
	 *            バージョン.
	 * @param option
	 *            オプション.
	 * @param array
	 *            リスト.
	 * @return 正常終了した場合、True:異常終了した場合、False */

	public static boolean updatePlayinglist(final Context con, final int protectionKey,
			final int oldVersion, final int option, final ArrayList<ListAreaAudio> array) {

		// Sends option as the single types value plus only the entries not flagged isUseInitial;
		// the builder keeps each kept entry's original list index as its position.
		final String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";

		final String postStr = createMsgForUpdatePlaylist("audio", protectionKey,
				oldVersion, option, array);

		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		boolean isSuccess = false;
		int resCode = getResultCode(retVal);
		if (resCode == Common.HTTP_RESULT_CODE_SUCCESS) {
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 再生キューへの追加.
	 * 
	 * @param addType
	 *            3:次に再生 4:最後に追加
	 * @return 正常終了した場合:0 異常終了した場合:1
	 */
	public static int addPlayQueue(Context con, ArrayList<ListAreaAudio> array, PlayingAudioInfo audio,
			int addType, int function) {
		// Uses the now-playing list's id and version as key and expected version, and turns the
		// boolean into the success or error constant.
		if (updatePlayinglist(con, audio.getPlayingListId(), audio.getPlayingListVersion(), addType, array)) {
			return Common.HTTP_RESULT_CODE_SUCCESS;
		}
		return Common.HTTP_RESULT_CODE_ERROR;
	}

	/**
	 * プレイリストの新規作成
	 * 
	 * @param con
	 *            コンテキスト
	 * @param array
	 *            リスト
	 * @param value
	 *            プレイリスト名
	 * @return return[0]に実行結果が入ります。
	 * 
	 */
	public static int[] createPlaylist(final Context con, final ArrayList<ListAreaAudio> array,
			String value) {

		// Creates a named list; with a null or empty array only the name is sent and no data
		// field. The result slots are parsed as in updatePlayinglist.
		final String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		final String postStr = createMsgForCreatePlaylist(array, value);

		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		int[] ret = new int[3];
		ret[1] = -1;
		ret[2] = -1;

		ret[0] = getResultCode(retVal);
		if (ret[0] == 0) {
			try {
				JSONArray ary1 = (JSONArray) retVal.get("result");
				if (ary1 != null) {
					String uri = Common.getString((JSONObject) ary1.get(0), "uri");
					ret[1] = Integer.parseInt(GetStringFromUri(uri, "id"));
					ret[2] = Integer.parseInt(GetStringFromUri(uri,
							"originalVersion"));
				}
			} catch (JSONException e) {
				DevLog.e(LOG_ENABLED, e.toString());
			} catch (NumberFormatException e) {
				DevLog.e(LOG_ENABLED, e.toString());
			}
		}

		return ret;
	}

	/**
	 * プレイリストの更新.
	 * 
	 * @param con
	 *            コンテキスト
	 * @param protectionKey
	 *            ID
	 * @param oldVersion
	 *            バージョン
	 * @param array
	 *            リスト
	 * @return return[0]に実行結果が入ります
	 */
	public static int[] updatePlaylist(final Context con, final int protectionKey,
			final int oldVersion, final ArrayList<EditListInfo> array) {

		// Same request and result parsing as the EditListInfo overload of updatePlayinglist,
		// except that the list URI uses the database scheme instead of audio.
		final String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";

		final String postStr = createMsgForUpdatePlaylist(
				"database", protectionKey,
				oldVersion, array);

		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		int[] ret = new int[3];
		ret[1] = -1;
		ret[2] = -1;

		ret[0] = getResultCode(retVal);
		if (ret[0] == 0) {
			try {
				JSONArray ary1 = (JSONArray) retVal.get("result");
				if (ary1 != null) {
					String uri = Common.getString((JSONObject) ary1.get(0), "uri");
					ret[1] = Integer.parseInt(GetStringFromUri(uri, "id"));
					ret[2] = Integer.parseInt(GetStringFromUri(uri,
							"originalVersion"));
				}
			} catch (JSONException e) {
				DevLog.e(LOG_ENABLED, e.toString());
			} catch (NumberFormatException e) {
				DevLog.e(LOG_ENABLED, e.toString());
			}
		}

		return ret;
	}

	/**
	 * プレイリストの更新.
	 * 
	 * @param con
	 *            コンテキスト
	 * @param protectionKey
	 *            ID
	 * @param oldVersion
	 *            バージョン
	 * @param option
	 *            オプション
	 * @param array
	 *            変更リスト
	 * @return return[0]に実行結果が入ります
	 */
	public static int[] updatePlaylist(final Context con, final int protectionKey,
			final int oldVersion, final int option, final ArrayList<ListAreaAudio> array) {

		// Database-scheme counterpart of the option overload of updatePlayinglist, returning the
		// parsed {code, id, version} array instead of a boolean.
		final String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";

		final String postStr = createMsgForUpdatePlaylist(
				"database", protectionKey,
				oldVersion, option, array);

		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		int[] ret = new int[3];
		ret[1] = -1;
		ret[2] = -1;

		ret[0] = getResultCode(retVal);
		if (ret[0] == 0) {
			try {
				JSONArray ary1 = (JSONArray) retVal.get("result");
				if (ary1 != null) {
					String uri = Common.getString((JSONObject) ary1.get(0), "uri");
					ret[1] = Integer.parseInt(GetStringFromUri(uri, "id"));
					ret[2] = Integer.parseInt(GetStringFromUri(uri,
							"originalVersion"));
				}
			} catch (JSONException e) {
				DevLog.e(LOG_ENABLED, e.toString());
			} catch (NumberFormatException e) {
				DevLog.e(LOG_ENABLED, e.toString());
			}
		}

		return ret;
	}

	/**
	 * プレイリストを削除する
	 * 
	 * @param con
	 *            コンテキスト
	 * @param protectionKey
	 *            ID
	 * @return 正常終了した場合、True:異常終了した場合、False
	 */
	public static boolean deletePlaylist(final Context con, final int protectionKey) {

		// Deletes database:list?id=key; no version is sent, unlike the update and rename requests.
		final String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		final String postStr = createMsgForDeletePlaylist(protectionKey);

		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		boolean isSuccess = false;
		int resCode = getResultCode(retVal);
		if (resCode == Common.HTTP_RESULT_CODE_SUCCESS) {
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * PlaylistNameの変更
	 * 
	 * @param con
	 *            コンテキスト
	 * @param protectionKey
	 *            ID
	 * @param oldVersion
	 *            バージョン
	 * @param option
	 *            文字列値
	 * @return 正常終了した場合、True:異常終了した場合、False
	 */
	public static boolean updatePlaylistName(final Context con, final int protectionKey,
			final int oldVersion, final String option) {

		final String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		// Reuses the updatePlaylist method but sends only the URI with the expected version plus
		// the new name, with no data field.
		final String postStr = createMsgForUpdatePlaylistName(protectionKey, oldVersion, option);

		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		boolean isSuccess = false;
		int resCode = getResultCode(retVal);
		if (resCode == Common.HTTP_RESULT_CODE_SUCCESS) {
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 再生の一時停止
	 * 
	 * @param con
	 *            コンテキスト
	 * @return 正常終了した場合、True:異常終了した場合、False
	 */
	public static boolean pausePlayingContent(final Context con) {

		final String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		final String postStr = createMsgForPausePlayingContent();

		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		boolean isSuccess = false;
		int resCode = getResultCode(retVal);
		if (resCode == Common.HTTP_RESULT_CODE_SUCCESS) {
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 再生曲を次の曲へ進めます。
	 * 
	 * @param con
	 *            コンテキスト
	 * @return statusCode
	 */
	public static int setPlayNextContent(final Context con) {

		// Returns the raw error code, which is Common.HTTP_RESULT_CODE_ERROR when no reply object
		// came back.
		final String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		final String postStr = createMsgForSetPlayNextContent();

		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		return getResultCode(retVal);
	}

	/**
	 * 再生曲を前の曲へ戻します。
	 * 
	 * @param con
	 *            コンテキスト
	 * @return statusCode
	 */
	public static int setPlayPreviousContent(final Context con) {

		final String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		final String postStr = createMsgForSetPlayPreviousContent();

		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		return getResultCode(retVal);
	}

	/**
	 * 再生速度変更
	 * 
	 * @param con
	 *            コンテキスト
	 * @param value
	 *            再生数値
	 * @return statusCode
	 */
	public static int setPlaySpeed(final Context con, final int value) {

		// Sends scanPlayingContent with a direction: -1 scans backward and every other value,
		// including 0, scans forward.
		DevLog.writeStartLog();

		final String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		final String postStr = createMsgForSetPlaySpeed(value);

		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		return getResultCode(retVal);
	}

	/**
	 * シークする。
	 * 
	 * @param con
	 *            コンテキスト
	 * @param value
	 *            数値
	 * @return statusCode
	 */
	public static int setPlaySeek(final Context con, final double value) {

		DevLog.writeStartLog();

		final String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		// The builder sends setPlayContent with positionSec set to value plus 0.01, e.g. 30.0 is
		// sent as 30.01.
		final String postStr = createMsgForSetPlaySeek(value);

		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		return getResultCode(retVal);
	}

	/**
	 * 指定楽曲を再生
	 * 
	 * @param con
	 *            コンテキスト
	 * @param index
	 *            インデックス
	 * @return 正常終了した場合、True:異常終了した場合、False
	 */
	public static boolean setPlayContent(final Context con, final int index) {

		DevLog.writeStartLog();

		final String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		// Sends setPlayContent with only a listIndex parameter, version 1.1.
		final String postStr = createMsgForSetPlayContent(index);

		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		boolean isSuccess = false;
		int resCode = getResultCode(retVal);
		if (resCode == Common.HTTP_RESULT_CODE_SUCCESS) {
			isSuccess = true;
		}
		return isSuccess;
	}
	
	/**
	 * get supported file type
	 * @param con
	 * @return ArrayList
	 */
		public static ArrayList<String> getSupportedFileType(Context con) {

		ArrayList<String> array = new ArrayList<String>();
		
		// Returns an empty list without any request in offline mode, in demo mode, or unless
		// CommonSoundInfo holds power status 1.
		if(CommonPreference.getInstance().isOfflineMode(con)) return array;
		if(CommonPreference.getInstance().isDemoMode(con)) return array;
		if(CommonSoundInfo.getInstance().getPowerStatus() != 1) return array;
		
		String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		String postStr = createMsgForGetSupportedFileType();
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");
		
		int ret = getResultCode(retVal);
		if (ret == 0) {
			try {
				JSONArray ary1 = retVal.getJSONArray("result");
				if (ary1 != null && 1 <= ary1.length()) {
					JSONArray ary2 = (JSONArray)ary1.get(0);
					if (ary2 != null) {
						for (int i = 0, length = ary2.length(); i < length; i++) {
							// Each entry is split on dots and its last piece lowercased, e.g.
							// *.FLAC gives flac and a bare wav stays wav; a JSON error stops the
							// loop and keeps what was already added.
							String[] exts = ary2.getString(i).split("\\.");
							array.add(exts[exts.length-1].toLowerCase());
						}
					}
				}
				
			} catch (JSONException ex) {
				
			}
		}
		
		return array;
	}

	
	/**
	 * @param context
	 * @param array
	 * @return
	 */
	public static int getContentList(final Context context, ArrayList<ListRadioInfo> array) {
		// Overload resolution boxes the 0 and picks the Integer stIdx overload, so this asks with
		// an empty service name and path from index 0.
		return getContentList(context, array, "", "", 0);
	}
	
	/**
	 * @param context
	 * @param array
	 * @param serviceName
	 * @param scope
	 * @return
	 */

	public static int getContentList(final Context context, ArrayList<ListRadioInfo> array, String serviceName, String scope) {
		// Marks the service with setNeedLogout before the request, as the Integer stIdx overloads
		// also do; the seven-argument overload does not.
		Common.getInstance().setNeedLogout(serviceName, true);
		String postStr = createMsgForGetContentList(serviceName, scope);
		return execGetContentList(context, array, postStr);
	}
	/**
	 * @param context
	 * @param array
	 * @param serviceName
	 * @return
	 */

	public static int getContentList(final Context context, ArrayList<ListRadioInfo> array, String serviceName, String path, Integer stIdx) {
		Common.getInstance().setNeedLogout(serviceName, true);
		// stIdx is unboxed here, so a null stIdx throws NullPointerException; search and scope are
		// sent empty.
		return getContentList(context, array, serviceName, path, stIdx, "", "");
	}
	
	
	/**
	 * @param context
	 * @param array
	 * @param serviceName
	 * @param scope
	 * @param path
	 * @return
	 */

	public static int getContentList(final Context context, ArrayList<ListRadioInfo> array, String serviceName, String scope, String path, Integer stIdx) {
		Common.getInstance().setNeedLogout(serviceName, true);
		// Parameter order differs from the called overload: scope moves from third place to last.
		return getContentList(context, array, serviceName, path, stIdx, "", scope);
	}
	
	
	public static int getContentList(final Context context, ArrayList<ListRadioInfo> array, String serviceName, String path, int stIdx, String searchStr, String scope) {
		// The builder always sends finish=false, adds stIdx with cnt 100 when stIdx is 0 or more,
		// and adds a search object only for a non-empty search string.
		String postStr = createMsgForGetContentList(serviceName, path, stIdx, searchStr, scope);
		return execGetContentList(context, array, postStr);
	}
	
	/**
	 * Posts the prepared getContentList request and appends one ListRadioInfo per accepted entry
	 * of result[0] to array, then sorts the whole list by index with
	 * RadioComparator.ComparatorIndex, so entries already in the list are sorted with the new
	 * ones. Returns the raw error code; entries are only added on success.
	 */
	private static int execGetContentList(final Context context, ArrayList<ListRadioInfo> array, String postStr) {
		if (array == null) array = new ArrayList<ListRadioInfo>();
		
		String URL = CommonPreference.getInstance().getHttpHost(context) + "avContent";
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(context, URL, postStr, "", "");
		int resCode = getResultCode(retVal);
		if (resCode == Common.HTTP_RESULT_CODE_SUCCESS) {
			RadioDao dao = RadioDao.getInstance(context);
			try {
				JSONArray ary1 = (JSONArray)retVal.get("result");
				if (ary1 != null) {
					JSONArray ary2 = ary1.getJSONArray(0);
					for (int i = 0, length = ary2.length(); i < length; i++) {
						JSONObject obj = (JSONObject)ary2.get(i);
						ListRadioInfo info = new ListRadioInfo();
						info.setIndex(Common.getString(obj, "index"));
						info.setDesc(Common.getString(obj, "desc"));
						info.setIsPlayable(Common.getBoolean(obj, "isPlayable"));
						info.setLocation(Common.getString(obj, "location"));
						info.setLogoUrl(Common.getString(obj, "logoUrl"));
						info.setIsBrowsable(Common.getBoolean(obj, "isBrowsable"));
						info.setStationUrl(Common.getString(obj, "stationUrl"));
						info.setStationId(Common.getString(obj, "stationID"));
						info.setFormat(Common.getString(obj, "format"));
						
						String type = Common.getString(obj, "type");
						// Entries without a type are skipped before anything else is recorded for
						// them.
						if (type == null || type.isEmpty()) continue;
						info.setType(type);

						// serviceName, id and serviceId come from the entry's uri query, e.g.
						// netService:audio?serviceName=x&id=7&serviceId=3; GetStringFromUri
						// returns an empty string for a missing tag, so name is never null.
						String uri = Common.getString(obj, "uri");
						info.setUri(uri);
						String name = CommonControl.GetStringFromUri(uri, "serviceName");
						info.setServiceName(name);
						String playlistId = CommonControl.GetStringFromUri(uri, "id");
						info.setPlaylistId(playlistId);
						String serviceId = CommonControl.GetStringFromUri(uri, "serviceId");
						// A non-numeric serviceId is ignored, leaving the object's default.
						if (serviceId != null && !serviceId.isEmpty()) {
							try {
								int sId = Integer.valueOf(serviceId);
								info.setServiceId(sId);
							} catch (NumberFormatException e) { ; }
						}

						String title = Common.getString(obj, "title");
						// An entry without a title is dropped, except for the one service name
						// compared here, which gets a title from a string resource.
						if (title == null || title.isEmpty()) {
							if (name.equals("spotify_connect")) {
								title = context.getString(R.string.MBAPID_SPOTIFYFAVORITES_LIST1);
							} else {
								continue;
							}
						}
						info.setTitle(title);

						Integer totalCount = Common.getInt(obj, "totalCount");
						info.setTotalCount(totalCount);
						// A totalCount of -1 leaves the count text unset.
						if (totalCount != -1) {
							info.setCountText(context, totalCount);
						}
						
						info.setPath(Common.getString(obj, "path"));
						info.setScope(Common.getString(obj, "scope"));
						info.setLanguage(Common.getString(obj, "language"));
						info.setBandWidth(Common.getString(obj, "bandWidth"));
						info.setGenres( Common.getJSONArray(obj, "genre") );
						
						// Rating source depends on the service: station entries of the first
						// service read a stored rating from RadioDao by station id, while the two
						// services in the next branch map favoriteType favorite to 1 and anything
						// else to 0.
						if ("vTuner".equals(name) && "station".equals(type)) {
							info.setRatingType(dao.getRatingType(info.getStationId()));
						}
						else if (
								"tunein".equals(name) ||
								"spotify_connect".equals(name)
								) {
							String favoriteType = Common.getString(obj, "favoriteType");
							int rating = favoriteType.equals("favorite")? 1 : 0;
							info.setRatingType(rating);
						}
						
						info.setNetworkConfirmationStatus(Common.getString(obj, "networkConfirmationStatus"));

						// DAB info
						info.setProgramTitle(Common.getString(obj, "programTitle"));
						info.setStartDateTime(Common.getString(obj, "startDateTime"));
						info.setDurationSec(Common.getDouble(obj, "durationSec"));

						// App menu URL
						info.setAppInfoUrl(Common.getString(obj, "appInfoUrl"));

						// For the one service compared here, non-service entries are filtered:
						// stations only when playable, directories only when browsable, download
						// and message always, and anything else is logged and skipped. Entries of
						// other services are added unconditionally.
						if (!info.getType().equals("service") && "tunein".equals(name) ) {
							if (info.getType().equals("station") && info.getIsPlayable()) {
								array.add(info);
							} else if (info.getType().equals("directory") && info.getIsBrowsable()) {
								array.add(info);
							} else if (info.getType().equals("download")) {
								array.add(info);
							} else if (info.getType().equals("message")) {
								array.add(info);
							} else {
								DevLog.e("Not add Radio Info("+i+") uri = " + info.getUri());
								continue;
							}
						} else {
							array.add(info);
						}

						DevLog.i("add Radio Info("+i+") = {\n" +
								"  index = " + info.getIndex() +
								" isPlayable = " + info.getIsPlayable() +
								" isBrowsable = " + info.getIsBrowsable() + "\n" +
								"  ServiceName = " + info.getServiceName() + " / ServiceId = " + info.getServiceId() + "\n" +
								"  type = " +  info.getType() + "\n" +
								"  stationId = " + info.getStationId() + "\n" +
								"  title = " + info.getTitle() + "\n" +
								"  dsec = " + info.getDesc() + "\n" +
								"  uri = " + info.getUri() + "\n" +
								"  path = " + info.getPath() + "\n" +
								"  scope = " + info.getScope() + "\n" +
								"  location = " + info.getLocation() + "\n" +
								"  logoUrl = " + info.getLogoUrl() + "\n" +
								"  stationUrl = " + info.getStationUrl() + "\n" +
								"  rating = " + info.getRatingType() + "\n" +
								"  genre = " + info.getGenres() + "\n" +
								"  lang = " + info.getLanguage() + "\n" +
								"  format = " + info.getFormat() + "\n" +
								"  bandwidth = " + info.getBandWidth() + "\n" +
								"  totalCount = " + info.getTotalCount() + "\n" +
								"  status = " + info.getNetworkConfirmationStatus() + "\n" +
								"  programTitle = " + info.getProgramTitle() + "\n" +
								"  startTime = " + info.getStartDateTime() + "\n" +
								"  duration = " + info.getDurationSec() + "\n" +
								"  appInfoUrl = " + info.getAppInfoUrl() + "\n" +
								"}");
					}
					
					// sort by index
					Collections.sort(array, new RadioComparator.ComparatorIndex());
				}
			} catch (JSONException e) {
				// A JSON error mid-list keeps the entries added so far but skips the sort.
				DevLog.e(LOG_ENABLED, e.toString());
			}
		}
		return resCode;
	}
	
	/**
	 * @param context
	 * @param serviceName
	 * @return
	 */
	public static int getContentListSendFinish(final Context context, String serviceName) {
		
		// For the service name compared here, the station data cache and the list of changed
		// favorite station ids are cleared before the finish request is sent.
		if ("vTuner".equals(serviceName)) {
			VTunerDataCache.getInstance().clear();
			Common.getInstance().clearChangeFavoriteStationIdArray();
		}
	
		String URL = CommonPreference.getInstance().getHttpHost(context) + "avContent";
		// The finish message carries finish=true and includes the uri only for a non-empty service
		// name.
		String postStr = createMsgForGetContentListFinish(serviceName);
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(context, URL, postStr, "", "");
		return getResultCode(retVal);
	}
	
	/**
	 * @param serviceName
	 * @param stationId
	 * @return
	 */
	private static String createMsgForSetPlayContent(String serviceName, String stationId, String playlistName) {
		
		// String.format turns a null service name or station id into the text null inside the URI.
		String postMsg = "";
		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();
		JSONObject paramsObjs = new JSONObject();
		try {
			String contentUri =  String.format("netService:audio?serviceName=%s&id=%s", serviceName, stationId);
			
			paramsObjs.put("uri", contentUri);
			paramsObjs.put("playlistName", playlistName);
			params.put(paramsObjs);
			obj.put("method", "setPlayContent");
			obj.put("params", params);
			obj.put("id", 1);
			obj.put("version", "1.1");
			postMsg = obj.toString();
		} catch (JSONException ex) { ; }
		return postMsg;
	}
	
	/**
	 * @param con
	 * @param serviceName
	 * @param stationId
	 * @param playlistName
	 * @return
	 */
	public static int setPlayContent(Context con, String serviceName, String stationId, String playlistName) {
		// Returns the raw error code; setPlayContent(Context, int) plays by list index and returns
		// a boolean instead.
		String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		String postStr = createMsgForSetPlayContent(serviceName, stationId, playlistName);
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");
		int resCode = getResultCode(retVal);
		return resCode;
	}
	
	/**
	 * @param index
	 * @return
	 */
	private static String createMsgForSetPlayContent(int index) {
		
		String postMsg = "";
		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();
		JSONObject paramsObjs = new JSONObject();
		try {
			paramsObjs.put("listIndex", index);
			params.put(paramsObjs);
			obj.put("method", "setPlayContent");
			obj.put("params", params);
			obj.put("id", 1);
			obj.put("version", "1.1");
			postMsg = obj.toString();
		} catch (JSONException ex) { ; }
		return postMsg;
	}
	
	/**
	 * @param con
	 * @param volume
	 * @return
	 */
	public static boolean setAudioVolume(Context con, int volume) {
		DevLog.writeStartLog();
		boolean isSuccess = false;
		
		String URL = CommonPreference.getInstance().getHttpHost(con) + "audio";
		// The builder depends on the model type from CommonPreference: type 1 sends the level as a
		// number string, type 2 sends +1 when volume is 1 and -1 otherwise, and any other type
		// sends an empty volume. Success also wakes the volume-information thread.
		String postStr = createMsgForSetAudioVolume(con, volume);
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");
		int resCode = getResultCode(retVal);
		
		if (resCode == Common.HTTP_RESULT_CODE_SUCCESS) {
			// notify the volume info thread
			CommonSoundInfo.getInstance().callNotifyForGetVolumeInfoThread();
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * @param con
	 * @param muteStatus
	 * @return
	 */
	public static boolean setAudioMute(Context con, String muteStatus) {
		DevLog.writeStartLog();
		boolean isSuccess = false;
		
		String URL = CommonPreference.getInstance().getHttpHost(con) + "audio";
		// For model type 2 the builder replaces muteStatus with toggle, so the passed value only
		// matters for other models.
		String postStr = createMsgForSetAudioMute(con, muteStatus);
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");
		int resCode = getResultCode(retVal);
		
		if (resCode == Common.HTTP_RESULT_CODE_SUCCESS) {
			// notify the volume info thread
			CommonSoundInfo.getInstance().callNotifyForGetVolumeInfoThread();
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * @param con
	 * @return
	 */
	public static String getAudioMute(Context con) {
		DevLog.writeStartLog();
		String getMuteStatus = "";
		
		String URL = CommonPreference.getInstance().getHttpHost(con) + "audio";
		String postStr = createMsgForGetVolumeInformation();
		// Reads mute from a getVolumeInformation reply, passing 5000 as the extra execHttpRequest
		// argument; returns an empty string unless a successful result arrives.
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "", 5000);
		JSONObject get = getResultObject(retVal);
		int resCode = getResultCode(retVal);
		
		if (resCode == Common.HTTP_RESULT_CODE_SUCCESS && get != null) {
			getMuteStatus = Common.getString(get, "mute");
		}
		return getMuteStatus;
	}
	
	/**
	 * @param con
	 * @return
	 */
	public static int getRepeatType(Context con) {
		String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		String postStr = createMsgForGetRepeatType(con);
		int repeat = -1;
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");
		JSONObject get = getResultObject(retVal);
		if (get != null) {
			try {
				// A missing result or type leaves -1, but an unknown type string maps to 0 through
				// getRepeatType(String), the same as off.
				repeat = getRepeatType(get.getString("type"));
			} catch (JSONException e) { ; }
		}
		return repeat;
	}
	
	/**
	 * @param con
	 * @param repeat
	 * @return
	 */
	public static int setRepeatType(Context con, int repeat) {
		String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		// Repeat codes 0, 1 and 2 map to off, one and all; any other code is sent as off.
		String postStr = createMsgForSetRepeatType(repeat);
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");
		int resCode = getResultCode(retVal);
		return resCode;
	}

	/**
	 * @param con
	 * @return
	 */
	public static int getShuffleType(Context con) {
		// An empty target means the request carries no target key at all.
		return getShuffleType(con, "");
	}

	/**
	 * @param con
	 * @return
	 */
	public static int getTrackShuffleType(Context con) {
		return getShuffleType(con, "track");
	}

	/**
	 * @param con
	 * @param target
	 * @return
	 */
	public static int getShuffleType(Context con, String target) {
		String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		String postStr = createMsgForGetShuffleType(con, target);
		int shuffle = -1;
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");
		JSONObject get = getResultObject(retVal);
		if (get != null) {
			try {
				// Shuffle strings off, track, album and folder map to 0 to 3 and any unknown
				// string to 0; -1 comes back only when there is no result or no type.
				shuffle = getShuffleType(get.getString("type"));
			} catch (JSONException e) { ; }
		}
		return shuffle;
	}

	/**
	 * @param con
	 * @param shuffle
	 * @return
	 */
	public static int setShuffleType(Context con, int shuffle) {
		String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		// Codes 0 to 3 map back to off, track, album and folder; any other code sends off.
		String postStr = createMsgForSetShuffleType(shuffle);
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");
		int resCode = getResultCode(retVal);
		return resCode;
	}

	/**
	 * @param con
	 * @param target
	 * @param value
	 * @return
	 */
	public static boolean setSoundSettings(Context con, String target, String value) {
		boolean isSuccess = false;
		
		String URL = CommonPreference.getInstance().getHttpHost(con) + "audio";
		// The builder wraps the pair as params [{settings: [{target, value}]}], one setting per
		// request.
		String postStr = createMsgForSetSoundSettings(target, value);
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");
		int resCode = getResultCode(retVal);
		if (resCode == Common.HTTP_RESULT_CODE_SUCCESS) {
			isSuccess = true;
		}
		return isSuccess;
	}
	
	/**
	 * @param con
	 * @param array
	 * @return
	 */
	public static int[] getBufferTime(Context con, ArrayList<Integer> array) {
		// Returns {error code, bufferTimeSec}, with -1 as the second element unless a result
		// object is present; candidates go into the cleared list, unreadable entries as -1.
		if (array == null) array = new ArrayList<Integer>();
		array.clear();
		
		String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		String postStr = createMsgForGetBufferTime(con);
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");
		int resCode = getResultCode(retVal);
		int value = -1;
		if (resCode == Common.HTTP_RESULT_CODE_SUCCESS) {
			JSONObject get = getResultObject(retVal);
			if (get != null) {
				value = Common.getInt(get, "bufferTimeSec");
				JSONArray ary = Common.getJSONArray(get, "candidate");
				if (ary != null) {
					for (int i = 0, length = ary.length(); i < length; i++) {
						int candidate = -1;
						try {
							candidate = ary.getInt(i);
						} catch (JSONException e) { ; }
						array.add(candidate);
					}
				}
			}
		}
		return new int[] {resCode, value};
	}

	/**
	 * @param con
	 * @param value
	 * @return
	 */
	public static boolean setBufferTime(Context con, int value) {

		boolean isSuccess = false;
		
		String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		String postStr = createMsgForSetBufferTime(value);
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");
		int resCode = getResultCode(retVal);
		if (resCode == Common.HTTP_RESULT_CODE_SUCCESS) {
			isSuccess = true;
		}
		return isSuccess;
	}
	
	/**
	 * @param con
	 * @param id
	 * @param value
	 * @return
	 */
	public static int setFavorite(Context con, String id, String value) {
		// Defaults to an audio track target: empty playlist name, isAudio true and no service
		// name, which the audio branch of the builder does not read.
		return setFavorite(con, id,"", value, true, null);
	}
	
	/**
	 * @param con
	 * @param id
	 * @param playlistName
	 * @param value
	 * @param isAudio
	 * @param serviceName
	 * @return
	 */
	public static int setFavorite(Context con, String id, String playlistName, String value, boolean isAudio, String serviceName) {
		String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		// Sends editContentInfo with two edits, meta:favorite set to value and meta:playlistName
		// set to playlistName, against audio:track?id=id, or a netService URI when isAudio is
		// false; serviceName must then be non-null.
		String postStr = createMsgForSetFavorite(con, id, playlistName, value, isAudio, serviceName);
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		return getResultCode(retVal);
	}
	
	/**
	 * @param con
	 * @param postStr
	 * @return
	 */
	public static int setEditMusicInfo(Context con, String postStr) {		
		String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		// postStr is sent as given, for example a string from createMsgForSetEditMusicInfo or
		// createMsgForAlbumCombine; 0 is passed as the extra execHttpRequest argument.
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "", 0);

		return getResultCode(retVal);
	}

	/**
	 * @param con
	 * @param editType
	 * @param methodType
	 * @param id
	 * @param ids
	 * @return
	 */
	public static int setEditSensMe(Context con, int editType, int methodType, int id, SensMeIds ids) {
		String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		// Builds the request from editType and methodType as createMsgForEditSensMe describes and
		// returns the raw error code.
		String postStr = createMsgForEditSensMe(con, editType, methodType, id, ids);
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		return getResultCode(retVal);
	}

	/**
	 * @param con
	 * @return
	 */
	public static int[] getStorageInformation(Context con) {
		int[] externalIds = null;
		
		String URL = CommonPreference.getInstance().getHttpHost(con) + "system";
		String postStr = createMsgForGetStorageInformation();
		// Returns the parsed storage ids only on success and null otherwise, including when
		// getExternalIds cannot find the expected arrays.
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");
		
		int resCode =  getResultCode(retVal);
		if(resCode == Common.HTTP_RESULT_CODE_SUCCESS) {
			externalIds = getExternalIds(retVal);
		}
		
		return externalIds;
	}

	/**
	 * URIから入力端子を取得する
	 * @param url コンテンツのURI
	 * @return 入力端子の番号(該当しない場合は0)
	 */
	public static int getAudioInput(String url) {
		// Parses the scheme-specific part as a second URI and maps its path to the numbers
		// createMsgForSetAudioInput takes: hdd and station 0, optical 1, coaxial 2, line ports 1
		// and 2 give 3 and 4, anything else 0; e.g. extInput:line?port=2 has path line and query
		// port=2, giving 4.
		int audioInput;
		audioInput = 0;
		try {
			URI urlData = new URI(url);
			URI contentInfo = new URI(urlData.getSchemeSpecificPart());
			String path = contentInfo.getPath();
			String query = contentInfo.getQuery();
			if ("hdd".equals(path) || "station".equals(path)) {
				audioInput = 0;
			} else if ("optical".equals(path)) {
				audioInput = 1;
			} else if ("coaxial".equals(path)) {
				audioInput = 2;
			} else if ("line".equals(path)) {
				// For line inputs the port is the value of the first query pair, so such a URI
				// needs a query starting with a numeric pair; only URISyntaxException is caught.
				// Ports other than 1 and 2 leave 0.
				int nPort = Integer.valueOf(query.split("&")[0].split("=")[1]);
				switch (nPort) {
				case 1:
					audioInput = 3;
					break;
				case 2:
					audioInput = 4;
					break;
				}
			}
		} catch (URISyntaxException e) {
		}
		return audioInput;
	}

	/**
	 * 入力端子を変更する
	 * @param input
	 * @return
	 */
	public static boolean setAudioInput(Context con, int input) {
		boolean res = false;
		String url = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		// Inputs 1 to 4 map to optical, coaxial and line ports 1 and 2, the numbering
		// getAudioInput returns; any other value sends an empty uri. Success means an error code
		// of 0.
		String postStr = createMsgForSetAudioInput(input);
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, url, postStr, "", "");

		// 結果コード取得
		int resultCode = getResultCode(retVal);

		if (resultCode == 0) {
			res = true;
		} else {
			res = false;
		}

		return res;
	}

	/**
	 * CoverArt画像を取得
	 * @param con
	 * @param audioId 取得対象のAudioID
	 * @return
	 */
	public static Bitmap getContentCoverArt(Context con, int audioId) {
		// Defaults the maximum size passed to BitmapUtil.getImageUrl to 400.
		return getContentCoverArt(con, audioId, 400);
	}

	/**
	 * CoverArt画像を取得
	 * @param con
	 * @param audioId 取得対象のAudioID
	 * @param maxSize 最大サイズ
	 * @return
	 */
	public static Bitmap getContentCoverArt(Context con, int audioId, int maxSize) {
		Bitmap res = null;
		String url = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		// Asks getContentInfo for audio:track?id=audioId, then loads the result's coverArtUrl
		// through BitmapUtil; null when there is no result, no URL, or the key is missing.
		String postStr = createMsgForGetContentInfo(audioId);

		if (postStr == null) {
			res = null;
		} else {
			JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, url, postStr, "", "");
			JSONObject get = getResultObject(retVal);

			if (get != null) {
				try {
					String coverArtPath = get.getString("coverArtUrl");
					if (coverArtPath != null && !coverArtPath.isEmpty()) {
						res = BitmapUtil.getImageUrl(coverArtPath, maxSize);
					}
				} catch (JSONException e) {
					// nop
				}
			}
		}

		return res;
	}

	/**
	* リリース先判定
	* @param con Context
	* @return 常にfalse
	*/
	public static boolean isNeedUpdateDeviceVersion(Context con) {
		if (CommonPreference.getInstance().isDemoMode(con)) {

		}
		return false;
	};

	/**
	 * 推奨するデバイスのバージョン
	 * @return
	 */
	public static String getRecommendDeviceVesion(Context con) {
		String res = con.getResources().getString(R.string.RECOMMEND_DEVICE_VERSION);
		return res;
	}

	/**
	 * ホストの世代情報を取得する
	 * @param con
	 * @return [ホストの世代, 製品型番]を返す。
	 */
	public static String[] getSystemGeneration(Context con) {
		String url = CommonPreference.getInstance().getHttpHost(con) + "system";
		String postStr = createMsgForGetSystemInformation();
		// Passes 10000 as the extra execHttpRequest argument. The result is an array of two nulls
		// when no result object arrives, and null itself when either generation or model is
		// missing.
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, url, postStr, "", "",
				10000);

		JSONObject get = getResultObject(retVal);

		String[] res = new String[2];
		if (get != null) {
			try {
				res[0] = get.getString("generation");
				res[1] = get.getString("model");
			} catch (JSONException e) {
				res = null;
			}
		}

		return res;
	}

	/**
	 * 最後に使用した機能の情報をクリアする
	 * @param con
	 * @return
	 */
	public static boolean clearLastFunction(Context con) {
		boolean res = false;
		String url = CommonPreference.getInstance().getHttpHost(con) + "system";
		// Sent to the system path with request id 0 and an empty params array; success means an
		// error code of 0.
		String postStr = createMsgForClearLastFunction();
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, url, postStr, "", "");

		// 結果コード取得
		int resultCode = getResultCode(retVal);
		if (resultCode == 0) {
			res = true;
		} else {
			res = false;
		}

		return res;
	}

	/**
	 * getSystemGeneration reads generation and model from the reply. Like the other builders here,
	 * this returns an empty string if building the JSON throws.
	 */
	public static String createMsgForGetSystemInformation() {
		String postMsg = "";

		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();

		JSONObject paramsObjs = new JSONObject();
		try {
			params.put(paramsObjs);
			obj.put("method", "getSystemInformation");
			obj.put("params", params);
			obj.put("id", 1);
			obj.put("version", "1.2");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}

		return postMsg;
	}

	/**
	 * Unlike most builders, params is an empty array with no inner object.
	 */
	public static String createMsgForClearLastFunction() {
		String postMsg = "";

		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();

		try {
			obj.put("method", "clearLastFunction");
			obj.put("params", params);
			obj.put("id", 0);
			obj.put("version", "1.0");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}

		return postMsg;
	}

	/**
	 * 電源ステータス取得用のメッセージを生成する
	 * @return
	 */
	public static String createMsgForGetPowerStatus() {
		// Produces method getPowerStatus, params [{}], id 1 and version 1.1; getPowerStatus reads
		// status and standbyDetail from the reply.
		String postMsg = "";

		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();
		JSONObject paramsObjs = new JSONObject();

		try {
			params.put(paramsObjs);
			obj.put("method", "getPowerStatus");
			obj.put("params", params);
			obj.put("id", 1);
			obj.put("version", "1.1");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}

		return postMsg;
	}

	/**
	 * 電源ステータスを設定する
	 * @param value
	 * @return
	 */
	private static String createMsgForSetPowerStatus(int value) {
		String postMsg = "";
		// Setコマンドメッセージを生成する
		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();
		JSONObject paramsObjs = new JSONObject();

		try {
			// 0 sends off with an empty standbyDetail, 1 active, 2 play, and -2 standby with
			// databaseReady, mirroring getPowerStatus(String, String) for active and
			// databaseReady; any other value sends an empty params object.
			switch (value) {
			case 0:
				paramsObjs.put("status", "off");
				paramsObjs.put("standbyDetail", "");
				break;
			case 1:
				paramsObjs.put("status", "active");
				break;
			case 2:
				paramsObjs.put("status", "play");
				break;
			case -2:
				paramsObjs.put("status", "standby");
				paramsObjs.put("standbyDetail", "databaseReady");
				break;
			}

			params.put(paramsObjs);
			obj.put("method", "setPowerStatus");
			obj.put("params", params);
			obj.put("id", 1);
			obj.put("version", "1.1");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}

		return postMsg;
	}

	/**
	 * スリープタイマー取得用のメッセージを生成する
	 * @return
	 */
	private static String createMsgForGetSleepTimer() {
		String postMsg = "";

		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();
		JSONObject paramsObjs = new JSONObject();

		try {
			params.put(paramsObjs);
			obj.put("method", "getSleepTimer");
			obj.put("params", params);
			obj.put("id", 1);
			obj.put("version", "1.0");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}

		return postMsg;
	}

	public static String createMsgForGetSupportedFileType() {
		String postMsg = "";

		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();
		JSONObject paramsObjs = new JSONObject();

		try {
			params.put(paramsObjs);
			obj.put("method", "getSupportedFileType");
			obj.put("params", params);
			// Sent with request id 11 rather than the id 1 most builders use.
			obj.put("id", 11);
			obj.put("version", "1.0");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}

		return postMsg;
	}

	/**
	 * スリープタイマーを設定する
	 * @param value スリープタイマーの秒数(0以下でOFF)
	 * @return
	 */
	private static String createMsgForSetSleepTimer(int value) {
		String postMsg = "";

		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();
		JSONObject paramsObjs = new JSONObject();

		try {
			if (value > 0) {
				paramsObjs.put("status", "on");
			} else {
				paramsObjs.put("status", "off");
			}
			paramsObjs.put("sleepTimerSec", value);

			params.put(paramsObjs);
			obj.put("method", "setSleepTimer");
			obj.put("params", params);
			obj.put("id", 1);
			obj.put("version", "1.0");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}

		return postMsg;
	}

	public static String createMsgForCheckSameDatabase(String uuId, String dbName, String dbSerial, int modifyNo) {
		String postMsg = "";

		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();
		JSONObject paramsObjs = new JSONObject();

		try {
			// The URI drops the first five characters of uuId, so uuId needs at least five
			// characters or substring throws; e.g. dbType hdd, serial S and version 7 give
			// database:<rest of uuId>?dbType=hdd&dbSerial=S&originalVersion=7.
			paramsObjs.put("uri", "database:" + uuId.substring(5) + "?dbType=" + dbName + "&dbSerial=" + dbSerial
					+ "&originalVersion=" + modifyNo);

			params.put(paramsObjs);
			obj.put("method", "checkSameDatabase");
			obj.put("params", params);
			obj.put("id", 1);
			obj.put("version", "1.0");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}
		return postMsg;
	}

	private static String createMsgForDownloadByDiff(String uuId, String dbName, String dbSerial, int modifyNo) {
		String postMsg = "";

		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();
		JSONObject paramsObjs = new JSONObject();

		try {
			// Same URI shape as createMsgForCheckSameDatabase; the radio sync calls it with dbType
			// radio, an empty serial and version -1.
			paramsObjs.put("uri", "database:" + uuId.substring(5) + "?dbType=" + dbName + "&dbSerial=" + dbSerial
					+ "&originalVersion=" + modifyNo);

			params.put(paramsObjs);
			obj.put("method", "downloadByDiff");
			obj.put("params", params);
			obj.put("id", 1);
			obj.put("version", "1.0");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}
		return postMsg;
	}

	private static String createMsgForCreatePlayingListAndQuickPlay(int id, int playPos, int allCount,
			String playbackType, int sensMeId) {
		String postMsg = "";

		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();
		JSONObject paramsObjs = new JSONObject();

		try {

			// For the one playback type compared here an index pair is appended; for others the
			// URI is just audio:track?id= plus the id, e.g. audio:track?id=42.
			String val = "audio:track" + "?" + "id" + "=" + id;
			if (playbackType.equals("sensMe")) {
				val += "&" + "sensMeIndex" + "=" + sensMeId;
			}
			paramsObjs.put("uri", val);
			paramsObjs.put("listIndex", playPos);
			paramsObjs.put("listCount", allCount);
			paramsObjs.put("playbackControlMode", playbackType);

			params.put(paramsObjs);
			obj.put("method", "createPlayingListAndQuickPlay");
			obj.put("params", params);
			obj.put("id", 1);
			obj.put("version", "1.0");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}

		return postMsg;
	}

	private static String createMsgForCreatePlayingListAndQuickPlayForRadio(String stationId, String playbackType,
			String serviceName, String type, int listIndex) {
		String postMsg = "";

		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();
		JSONObject paramsObjs = new JSONObject();

		try {

			// type is appended only when non-null, e.g. service s, station 9 and type playing give
			// netService:audio?serviceName=s&id=9&type=playing.
			String val = "netService:audio" + "?" + "serviceName" + "=" + serviceName
					+ "&" + "id" + "=" + stationId;
			if (type != null) {
				val += "&" + "type" + "=" + type;
			}

			DevLog.i("playbackType = " + playbackType + " stationId = " + stationId);
			paramsObjs.put("uri", val);
			paramsObjs.put("listIndex", listIndex);
			paramsObjs.put("listCount", 1);
			paramsObjs.put("playbackControlMode", playbackType);

			params.put(paramsObjs);
			obj.put("method", "createPlayingListAndQuickPlay");
			obj.put("params", params);
			obj.put("id", 1);
			obj.put("version", "1.0");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}

		return postMsg;
	}

	private static String createMsgForCreatePlaylist(ArrayList<ListAreaAudio> array, int listId) {
		String postMsg = "";

		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();

		// array must be non-null; positions are the indices 0 to count-1 in list order.
		int count = array.size();
		StringBuilder sbIds = new StringBuilder(count * 10);
		StringBuilder sbPos = new StringBuilder(count * 10);
		String data = "";

		for (int i = 0; i < count; i++) {
			if (i != 0) {
				sbIds.append(",");
			}
			if (i != 0) {
				sbPos.append(",");
			}
			sbIds.append(array.get(i).getId());
			sbPos.append(i);
		}

		try {
			data = "playingListId" + "=" + listId + "&" + "trackIds" + "="
					+ sbIds.toString() + "&" + "positions" + "=" + sbPos.toString();

			obj.put("data", data);
			obj.put("method", "createPlaylist");
			obj.put("params", params);
			obj.put("id", 2);
			obj.put("version", "1.0");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}

		return postMsg;
	}

	/**
	 * Each item contributes its own type, id and position, joined with commas into three parallel
	 * lists inside data.
	 */
	private static String createMsgForUpdatePlaylist(String scheme, int id, int version, ArrayList<EditListInfo> array) {
		String postMsg = "";

		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();

		JSONObject paramsObjs = new JSONObject();

		int count = array.size();
		StringBuilder sbTypes = new StringBuilder(count * 10);
		StringBuilder sbIds = new StringBuilder(count * 10);
		StringBuilder sbPos = new StringBuilder(count * 10);
		String data = "";

		for (int i = 0; i < count; i++) {
			if (i != 0) {
				sbTypes.append(",");
			}
			if (i != 0) {
				sbIds.append(",");
			}
			if (i != 0) {
				sbPos.append(",");
			}
			sbTypes.append(array.get(i).getType());
			sbIds.append(array.get(i).getId());
			sbPos.append(array.get(i).getPos());
		}

		try {

			paramsObjs.put("uri", new StringBuilder(String.valueOf(scheme)).append(":").append("list")
					.append("?").append("id").append("=").append(id).append("&")
					.append("originalVersion").append("=").append(version).toString());

			params.put(paramsObjs);

			data = "types" + "=" + sbTypes.toString() + "&" + "trackIds" + "="
					+ sbIds.toString() + "&" + "positions" + "=" + sbPos.toString();

			obj.put("data", data);

			obj.put("method", "updatePlaylist");
			obj.put("params", params);
			obj.put("id", 2);
			obj.put("version", "1.0");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}

		return postMsg;
	}

	private static String createMsgForUpdatePlaylist(String scheme, int id, int version, int type,
			ArrayList<ListAreaAudio> array) {
		String postMsg = "";

		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();

		JSONObject paramsObjs = new JSONObject();

		int count = array.size();
		StringBuilder sbIds = new StringBuilder(count * 10);
		StringBuilder sbPos = new StringBuilder(count * 10);
		String data = "";

		for (int i = 0; i < count; i++) {
			// Items flagged isUseInitial are skipped, but kept items report their original index,
			// e.g. [A initial, B, C] gives trackIds=B,C and positions=1,2; the separators test for
			// an empty builder because the first kept item need not be index 0.
			if (!array.get(i).isUseInitial()) {
				if (!sbIds.toString().isEmpty()) {
					sbIds.append(",");
				}
				if (!sbPos.toString().isEmpty()) {
					sbPos.append(",");
				}
				sbIds.append(array.get(i).getId());
				sbPos.append(i);
			}
		}

		try {

			paramsObjs.put("uri", new StringBuilder(String.valueOf(scheme)).append(":").append("list")
					.append("?").append("id").append("=").append(id).append("&")
					.append("originalVersion").append("=").append(version).toString());

			params.put(paramsObjs);

			// One type value covers the whole batch, e.g. types=3 when addPlayQueue passes add
			// type 3.
			data = "types" + "=" + type + "&" + "trackIds" + "=" + sbIds.toString()
					+ "&" + "positions" + "=" + sbPos.toString();

			obj.put("data", data);

			obj.put("method", "updatePlaylist");
			obj.put("params", params);
			obj.put("id", 2);
			obj.put("version", "1.0");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}

		return postMsg;
	}

	private static String createMsgForCreatePlaylist(ArrayList<ListAreaAudio> array, String name) {
		String postMsg = "";

		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();

		JSONObject paramsObjs = new JSONObject();

		int count = 0;
		// A null array counts as empty, and data is only written when there is at least one track,
		// so a list can be created with just a name.
		if (array != null) {
			count = array.size();
		}

		StringBuilder sbIds = new StringBuilder(count * 10);
		StringBuilder sbPos = new StringBuilder(count * 10);
		String data = "";

		for (int i = 0; i < count; i++) {
			if (i != 0) {
				sbIds.append(",");
			}
			if (i != 0) {
				sbPos.append(",");
			}
			sbIds.append(array.get(i).getId());
			sbPos.append(i);
		}

		try {
			paramsObjs.put("name", name);

			params.put(paramsObjs);

			if (count != 0) {
				data = "trackIds" + "=" + sbIds.toString() + "&" + "positions" + "="
						+ sbPos.toString();

				obj.put("data", data);
			}

			obj.put("method", "createPlaylist");
			obj.put("params", params);
			obj.put("id", 2);
			obj.put("version", "1.0");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}

		return postMsg;
	}

	private static String createMsgForDeletePlaylist(int id) {
		String postMsg = "";

		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();

		JSONObject paramsObjs = new JSONObject();

		try {
			paramsObjs.put("uri", "database:list" + "?" + "id" + "=" + id);

			params.put(paramsObjs);

			obj.put("method", "deletePlaylist");
			obj.put("params", params);
			obj.put("id", 2);
			obj.put("version", "1.0");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}

		return postMsg;
	}

	private static String createMsgForUpdatePlaylistName(int id, int version, String name) {
		String postMsg = "";

		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();

		JSONObject paramsObjs = new JSONObject();

		try {
			// The rename carries the expected version in the URI but no data field.
			paramsObjs.put("uri", "database:list" + "?" + "id" + "=" + id
					+ "&" + "originalVersion" + "=" + version);
			paramsObjs.put("name", name);

			params.put(paramsObjs);

			obj.put("method", "updatePlaylist");
			obj.put("params", params);
			obj.put("id", 2);
			obj.put("version", "1.0");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}

		return postMsg;
	}

	/**
	 * 次の音楽へスキップする
	 * @return
	 */
	private static String createMsgForSetPlayNextContent() {
		String postMsg = "";
		// Setコマンドメッセージを生成する
		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();
		JSONObject paramsObjs = new JSONObject();

		try {
			params.put(paramsObjs);
			obj.put("method", "setPlayNextContent");
			obj.put("params", params);
			obj.put("id", 1);
			obj.put("version", "1.0");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}

		return postMsg;
	}

	/**
	 * 前の音楽へスキップする
	 * @return
	 */
	private static String createMsgForSetPlayPreviousContent() {
		String postMsg = "";
		// Setコマンドメッセージを生成する
		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();
		JSONObject paramsObjs = new JSONObject();

		try {
			params.put(paramsObjs);
			obj.put("method", "setPlayPreviousContent");
			obj.put("params", params);
			obj.put("id", 1);
			obj.put("version", "1.0");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}

		return postMsg;
	}

	/**
	 * 再生を一時停止する
	 * @return
	 */
	private static String createMsgForPausePlayingContent() {
		String postMsg = "";
		// Setコマンドメッセージを生成する
		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();
		JSONObject paramsObjs = new JSONObject();

		try {
			params.put(paramsObjs);
			obj.put("method", "pausePlayingContent");
			obj.put("params", params);
			obj.put("id", 1);
			obj.put("version", "1.0");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}

		return postMsg;
	}

	/**
	 * AudioVolumeを設定する setAudioVolume
	 * @param con
	 * @param volume
	 * @return
	 */
	private static String createMsgForSetAudioVolume(Context con, int volume) {
		String postMsg = "";
		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();
		JSONObject paramsObjs = new JSONObject();

		String setVolume = "";
		switch (CommonPreference.getInstance().getANAPSystemModelType(con, false)) {
		case 1:
			setVolume = String.valueOf(volume);
			break;
		case 2:
			// 1なら1段階上げ、それ以外は1段階下げる
			if (volume == 1) {
				setVolume = "+1";
			} else {
				setVolume = "-1";
			}
			break;
		}

		try {
			paramsObjs.put("target", "");
			paramsObjs.put("volume", setVolume);
			params.put(paramsObjs);

			obj.put("method", "setAudioVolume");
			obj.put("params", params);
			obj.put("id", 1);
			obj.put("version", "1.0");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}

		return postMsg;
	}

    private static String createMsgForSetAudioMute(final Context con , String muteStatus) {
        String postMsg = "";
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();
        switch(CommonPreference.getInstance().getANAPSystemModelType(con, false)) {
            case 2:
                // this model type only accepts a toggle instead of an explicit mute state
                muteStatus = "toggle";
                break;
            default:
                break;
        }
        try {
            paramsObjs.put("mute", muteStatus);
            params.put(paramsObjs);
            obj.put("method", "setAudioMute");
            obj.put("params", params);
            obj.put("id", 1);
            obj.put("version", "1.1");
            postMsg = obj.toString();
        } catch (JSONException e) {
            // nop
        }
        return postMsg;
    }

    private static String createMsgForSetPlaySpeed(final int speed) {
        String postMsg = "";
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();
        try {
            String direction = "fwd";
            // Only -1 changes the direction; 0, 1 and every other value send fwd.
            switch(speed) {
                case -1:
                    direction = "bwd";
                    break;
                case 1:
                    direction = "fwd";
                    break;
                default:
                    break;
            }
            paramsObjs.put("direction", direction);
            params.put(paramsObjs);
            obj.put("method", "scanPlayingContent");
            obj.put("params", params);
            obj.put("id", 1);
            obj.put("version", "1.0");
            postMsg = obj.toString();
        } catch (JSONException e) {
            // nop
        }
        return postMsg;
    }

    private static String createMsgForSetPlaySeek(final double time) {
        String postMsg = "";
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();
        // 0.01 is added to the requested position before it is sent.
        double d = time + 0.01d;
        try {
            paramsObjs.put("positionSec", d);
            params.put(paramsObjs);
            obj.put("method", "setPlayContent");
            obj.put("params", params);
            obj.put("id", 1);
            obj.put("version", "1.1");
            postMsg = obj.toString();
        } catch (JSONException e) {
            // nop
        }
        return postMsg;
    }

    private static String createMsgForSetRepeatType(final int repeat) {
        String postMsg = "";
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();
        String type = "off";
        switch(repeat) {
            case 0:
                type = "off";
                break;
            case 1:
                type = "one";
                break;
            case 2:
                type = "all";
                break;
            default:
                break;
        }
        try {
            paramsObjs.put("type", type);
            params.put(paramsObjs);
            obj.put("method", "setRepeatType");
            obj.put("params", params);
            obj.put("id", 1);
            obj.put("version", "1.0");
            postMsg = obj.toString();
        } catch (JSONException e) {
            // nop
        }
        return postMsg;
    }

    private static String createMsgForGetRepeatType(final Context con) {
        String postMsg = "";
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();
        try {
            params.put(paramsObjs);
            obj.put("method", "getRepeatType");
            obj.put("params", params);
            obj.put("id", 1);
            obj.put("version", "1.0");
            postMsg = obj.toString();
        } catch (JSONException e) {
            // nop
        }
        return postMsg;
    }

    public static String createMsgForGetVolumeInformation() {
        String postMsg = "";
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();
        try {
            params.put(paramsObjs);
            obj.put("method", "getVolumeInformation");
            obj.put("params", params);
            obj.put("id", 1);
            obj.put("version", "1.1");
            postMsg = obj.toString();
        } catch (JSONException e) {
            // nop
        }
        return postMsg;
    }

    private static String createMsgForSetShuffleType(final int shuffle) {
        String postMsg = "";
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();
        String type = "off";
        switch(shuffle) {
            case 0:
                type = "off";
                break;
            case 1:
                type = "track";
                break;
            case 2:
                type = "album";
                break;
            case 3:
                type = "folder";
                break;
            default:
                break;
        }
        try {
            paramsObjs.put("type", type);
            params.put(paramsObjs);
            obj.put("method", "setShuffleType");
            obj.put("params", params);
            obj.put("id", 1);
            obj.put("version", "1.0");
            postMsg = obj.toString();
        } catch (JSONException e) {
            // nop
        }
        return postMsg;
    }

    private static String createMsgForGetShuffleType(final Context con , final String target) {
        String postMsg = "";
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();
        try {
            // target is included only when non-empty, so getShuffleType(con) and
            // getTrackShuffleType differ only in this key.
            if(!(target == null || target.isEmpty())) {
                paramsObjs.put("target", target);
            }
            params.put(paramsObjs);
            obj.put("method", "getShuffleType");
            obj.put("params", params);
            obj.put("id", 1);
            obj.put("version", "1.0");
            postMsg = obj.toString();
        } catch (JSONException e) {
            // nop
        }
        return postMsg;
    }

    private static String createMsgForSetSoundSettings(final String target , final String value) {
        String postMsg = "";
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();
        JSONArray settings = new JSONArray();
        JSONObject settingsObjs = new JSONObject();
        try {
            settingsObjs.put("target", target);
            settingsObjs.put("value", value);
            settings.put(settingsObjs);
            paramsObjs.put("settings", settings);
            params.put(paramsObjs);
            obj.put("method", "setSoundSettings");
            obj.put("params", params);
            obj.put("id", 1);
            obj.put("version", "1.1");
            postMsg = obj.toString();
        } catch (JSONException e) {
            // nop
        }
        return postMsg;
    }

    private static String createMsgForSetBufferTime(final int bufferTime) {
        String postMsg = "";
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();
        try {
            paramsObjs.put("bufferTimeSec", bufferTime);
            params.put(paramsObjs);
            obj.put("method", "setBufferTime");
            obj.put("params", params);
            obj.put("id", 1);
            obj.put("version", "1.0");
            postMsg = obj.toString();
        } catch (JSONException e) {
            // nop
        }
        return postMsg;
    }

    private static String createMsgForGetBufferTime(final Context con) {
        String postMsg = "";
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();
        try {
            params.put(paramsObjs);
            obj.put("method", "getBufferTime");
            obj.put("params", params);
            obj.put("id", 1);
            obj.put("version", "1.0");
            postMsg = obj.toString();
        } catch (JSONException e) {
            // nop
        }
        return postMsg;
    }

    /**
     * Asks for the current playing content with an empty params array, request id 3 and version
     * 1.2.
     */
    public static String createMsgForGetPlayingContentInfo() {
        String postMsg = "";
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        try {
            obj.put("method", "getPlayingContentInfo");
            obj.put("params", params);
            obj.put("id", 3);
            obj.put("version", "1.2");
            postMsg = obj.toString();
        } catch (JSONException e) {
            // nop
        }
        return postMsg;
    }

    public static String createMsgForGetPlayingContentInfoOtherStream(final String targetContentId) {
        String postMsg = "";
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();
        try {
            // Asks about one content id instead of the current one, using type otherStream under
            // the fixed service name in the URI.
            String uri = "netService:audio?type=otherStream&id=" + targetContentId + "&serviceName=tunein";
            paramsObjs.put("uri", uri);
            params.put(paramsObjs);
            obj.put("method", "getPlayingContentInfo");
            obj.put("params", params);
            obj.put("id", 3);
            obj.put("version", "1.2");
            postMsg = obj.toString();
        } catch (JSONException e) {
            // nop
        }
        return postMsg;
    }


    private static String createMsgForSetFavorite(final Context con , final String id , final String playlistName , final String value , final boolean isAudio , final String serviceName) {
        String postMsg = "";
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();
        JSONArray targets = new JSONArray();
        JSONArray editInfos;
        JSONObject targetObjs;
        editInfos = new JSONArray();
        targetObjs = new JSONObject();
        try {
            // Favorites are written through editTrackInfo unless the target is a netService entry
            // of the one service compared below, which uses editPresetInfo.
            String method = "editTrackInfo";
            JSONObject favObj = new JSONObject();
            favObj.put("tagUri", "meta:favorite");
            favObj.put("value", value);
            editInfos.put(favObj);
            JSONObject playlistNameObjs = new JSONObject();
            playlistNameObjs.put("tagUri", "meta:playlistName");
            playlistNameObjs.put("value", playlistName);
            editInfos.put(playlistNameObjs);


            String contentUri;
            if (isAudio) {
                contentUri = String.format("audio:track?id=%s", id);
            }
            else {
                contentUri = String.format("netService:audio?serviceName=%s&id=%s", serviceName, id);
                if (serviceName.equals("spotify_connect")) {
                    method = "editPresetInfo";
                }
            }
            targetObjs.put("contentUri", contentUri);
            targetObjs.put("editInfo", editInfos);
            targets.put(targetObjs);
            paramsObjs.put("target", targets);

            paramsObjs.put("method", method);
            params.put(paramsObjs);
            obj.put("method", "editContentInfo");
            obj.put("params", params);
            obj.put("id", 1);
            obj.put("version", "1.0");
            postMsg = obj.toString();
        } catch ( JSONException e ) {
            // nop
        }
        return postMsg;
    }


    /**
     * Sends resetPresetInfo for the fixed service URI, with no id and no editInfo list.
     */
    public static String createMsgForResetPlaylist(final Context con) {
        String postMsg = "";
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();
        JSONArray targets = new JSONArray();
        JSONObject targetObjs = new JSONObject();
        try {
            String contentUri = "netService:audio?serviceName=spotify_connect";
            targetObjs.put("contentUri", contentUri);
            targets.put(targetObjs);
            paramsObjs.put("target", targets);

            String method = "resetPresetInfo";

            paramsObjs.put("method", method);
            params.put(paramsObjs);
            obj.put("method", "editContentInfo");
            obj.put("params", params);
            obj.put("id", 1);
            obj.put("version", "1.0");
            postMsg = obj.toString();
        } catch ( JSONException e ) {
            // nop
        }
        return postMsg;
    }


    public static String createMsgForSetEditMusicInfo( final Context context , final String scope , final int audioId , final int candidateIndex , final ArrayList<MusicInfo.TrackInfo> array ) {
        String postMsg = "";
        // The album id is looked up in CommonDao for audioId before building; only the list's size
        // is read, producing that many targets that all carry the same album id, candidateIndex
        // and track URI.
        int albumId = CommonDao.getInstance().getAlbumIdOfTrackId(audioId);
        int size = array.size();
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();
        JSONArray targets = new JSONArray();
        JSONObject[] targetObjs = new JSONObject[size];
        try{
            for( int i=0 ; i<size ; i++ ) {
                targetObjs[i] = new JSONObject();
                targetObjs[i].put( "albumID" , String.valueOf( albumId ) );
                targetObjs[i].put( "candidateIndex", candidateIndex );
                String contentUri = String.format( "audio:track?id=%d", audioId) ;
                targetObjs[i].put( "contentUri" , contentUri );
                targets.put( targetObjs[i]) ;
            }
            paramsObjs.put( "target" , targets);

            paramsObjs.put( "method" , "editTrackInfo");
            paramsObjs.put( "scope" , scope);
            params.put(paramsObjs);
            obj.put( "method" , "editContentInfo");
            obj.put( "params" , params);
            obj.put( "id" , 1);
            obj.put( "version" , "1.0");
            postMsg = obj.toString();
        } catch (JSONException e ) {
            // nop
        }
        return postMsg;
    }


    /**
     * Builds an editContentInfo request with scope combineAlbumInFolder from the given items, one
     * target per run of adjacent items sharing an album id, each listing its tracks as tagUri
     * entries with empty values.
     */
    public static String createMsgForAlbumCombine( final Context context , final ArrayList< AlbumCombineItem > array ) {
        String postMsg = "";
        int size = array.size();
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();
        JSONArray targets = new JSONArray();
        JSONObject[] targetObjs = new JSONObject[size];
        int albumId = -1;
        try {
            JSONObject childAlbum;
            int j=0;
            JSONArray editInfos =new JSONArray();
            for( int i=0 ; i<size ; i++ ) {
                // Items with track id 0 are skipped. A new target starts whenever the album id
                // differs from the previous kept item, so only adjacent items share a target, e.g.
                // albums 5, 5, 7, 5 give three targets.
                if(array.get( i ).getTrackId() != 0 ) {
                    if( albumId == -1 ) {
                        targetObjs[j] = new JSONObject();
                        albumId = array.get( i ).getAlbumId();
                    } else if( albumId != array.get( i ).getAlbumId() ) {
                        if( editInfos.length() > 0 ) {
                            targetObjs[j].put( "editInfo" , editInfos );
                            targetObjs[j].put( "albumID" , String.valueOf(albumId));
                            targetObjs[j].put( "contentUri" , "" );
                            targets.put( targetObjs[j] );
                        }
                        albumId = array.get( i ).getAlbumId();
                        j++;
                        targetObjs[j] = new JSONObject();
                        editInfos =new JSONArray();
                    }
                    childAlbum = new JSONObject();
                    String tagUri = String.format( "audio:track?id=%d" , array.get( i ).getTrackId() ) ;
                    childAlbum.put( "tagUri" , tagUri );
                    childAlbum.put( "value" , "" );
                    editInfos.put( childAlbum );
                }
            }
            // Flushes the last group; with no kept items the target list is sent empty.
            if( editInfos.length() > 0 ) {
                targetObjs[j].put( "editInfo" , editInfos );
                targetObjs[j].put( "albumID" , String.valueOf(albumId ));
                targetObjs[j].put( "contentUri" , "" );
                targets.put( targetObjs[j] );
            }
            paramsObjs.put( "target" , targets);

            paramsObjs.put( "method" , "editTrackInfo");
            paramsObjs.put( "scope" , "combineAlbumInFolder");
            params.put(paramsObjs);
            obj.put( "method" , "editContentInfo");
            obj.put( "params" , params);
            obj.put( "id" , 1);
            obj.put( "version" , "1.0");
            postMsg = obj.toString();
        } catch (JSONException e ) {
            // nop
        }
        return postMsg;
    }


    public static String createMsgForSetEditMusicInfo(final Context context , final ArrayList<EditMusicInfoItem> array) {
        String postMsg = "";
        int size = array.size();
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();
        JSONArray targets = new JSONArray();
        JSONArray editInfos;
        JSONObject[] targetObjs = new JSONObject[size];
        try {
            for (int i = 0; i < size; i++) {
                final EditMusicInfoItem item = array.get(i);
                // Only checked, non-null items with at least one changed field become targets.
                if( item != null && item.isChecked() ) {
                    editInfos =createChildForSetEditMusicInfo( context , item );
                    if( editInfos.length() > 0 ) {
                        String contentUri = String.format("audio:track?id=%d", item.getAudioId());
                        targetObjs[i] = new JSONObject();
                        targetObjs[i].put("editInfo", editInfos);
                        targetObjs[i].put("contentUri", contentUri);
                        targets.put(targetObjs[i]);
                    }
                }
            }
            // Returns null rather than an empty string when nothing changed, so callers must check
            // before posting.
            if( targets.length() > 0 ) {
                paramsObjs.put("target", targets);

                paramsObjs.put("method", "editTrackInfo");
                params.put(paramsObjs);
                obj.put("method", "editContentInfo");
                obj.put("params", params);
                obj.put("id", 1);
                obj.put("version", "1.0");
                postMsg = obj.toString();
            }
            else {
                postMsg = null;
            }
        } catch (JSONException e) {
            // nop
        }
        return postMsg;
    }


    private static String createMsgForEditSensMe(final Context context , final int editType , final int methodType , final int id , final SensMeIds ids) {
        String postMsg = "";
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();
        JSONArray targets = new JSONArray();
        JSONObject targetObj = new JSONObject();
        try {
            // methodType 0 attaches the three channel edits only for editType 0 or 1; for album
            // and folder targets it sends editTrackInfo without an editInfo list.
            if( methodType == 0 ) {
                if( editType == 0
                        || editType == 1) {
                    setEditSensMeAdd( targetObj , ids );
                }
            }
            String contentUri = "";
            // methodType 3 resets every value in CONTENT_INFO_SENSME_VALUES and sends an empty
            // contentUri; other types address audio:album for editType 2, audio:folder for 3 and
            // audio:track otherwise, followed by ?id= and the id.
            if( methodType == 3 ) {
                setEditSensMeRestore( targetObj );
            }
            else {
                String audio = "track";
                if (editType == 2) {
                    audio = "album";
                } else if (editType == 3) {
                    audio = "folder";
                }
                contentUri = String.format( "audio:" + audio + "?id=%d", id );
            }
            targetObj.put( "contentUri" , contentUri );
            targets.put( targetObj );
            paramsObjs.put( "target" , targets);
            String method = "";
            // Method names by methodType: 0 editTrackInfo, then 1, 2 and 3 the delete, reset and
            // edit methods below; any other value sends an empty method.
            if( methodType == 0 ){
                method = "editTrackInfo";
            }
            else if( methodType == 1 ){
                method = "deleteSensMe";
            }
            else if( methodType == 2 ){
                method = "resetSensMe";
            }
            else if( methodType == 3 ){
                method = "editSensMe";
            }
            paramsObjs.put( "method" , method);
            params.put(paramsObjs);
            obj.put( "method" , "editContentInfo");
            obj.put( "params" , params);
            obj.put( "id" , 1);
            obj.put( "version" , "1.0");

            postMsg = obj.toString();
        } catch (JSONException e ) {
            // nop
        }
        return postMsg;
    }

    private static void setEditSensMeAdd( final JSONObject targetObj , final SensMeIds ids ) {
        try {
            JSONArray editInfos =  new JSONArray();
            JSONObject basic = new JSONObject();
            basic.put("tagUri", "meta:sensMe_basic");
            // Channels 1 to 3 fill the basic, style1 and style2 tags, each converted to its value
            // string by getSensMeValue.
            basic.put("value", getSensMeValue(ids.getChannel1()));
            editInfos.put(basic);
            JSONObject style1 = new JSONObject();
            style1.put("tagUri", "meta:sensMe_style1");
            style1.put("value", getSensMeValue(ids.getChannel2()));
            editInfos.put(style1);
            JSONObject style2 = new JSONObject();
            style2.put("tagUri", "meta:sensMe_style2");
            style2.put("value", getSensMeValue(ids.getChannel3()));
            editInfos.put(style2);

            targetObj.put("editInfo", editInfos);
        } catch (JSONException e) {
            // nop
        }
    }

    private static void setEditSensMeRestore( final JSONObject targetObj ) {
        try {
            JSONArray editInfos =  new JSONArray();
            // Writes one reset edit per entry of CONTENT_INFO_SENSME_VALUES, thirteen in all.
            int length= CONTENT_INFO_SENSME_VALUES.length;
            for(int i=0; i<length; i++) {
                String meta = CONTENT_INFO_SENSME_VALUES[i];
                JSONObject basic = new JSONObject();
                basic.put("tagUri", "meta:" + meta);
                basic.put("value", "reset");
                editInfos.put(basic);
            }
            targetObj.put( "editInfo" , editInfos );
        } catch ( JSONException e ) {
            // nop
        }
    }

    private static String getSensMeValue( final int id) {
        String value = "";
        // UNREGISTEREDID maps to none, ids 0 to 12 index CONTENT_INFO_SENSME_VALUES (e.g. 6 gives
        // relax), and ids of 13 or more give an empty string; other negative ids are outside the
        // accepted range.
        if( id == SensMeIds.UNREGISTEREDID ) {
            value = "none";
        }
        else if( id < CONTENT_INFO_SENSME_VALUES.length) {
            value = CONTENT_INFO_SENSME_VALUES[id];
        }
        return value;
    }

    private static JSONArray createChildForSetEditMusicInfo(Context con, EditMusicInfoItem initItem) {
        JSONArray childs = new JSONArray();
        try {
            // Album and album artist are sent as a pair: a change to either adds both edits.
            if (!initItem.getInitialAlbum().equals(initItem.getAlbum())
                    || !initItem.getInitialAlbumArtist().equals(initItem.getAlbumArtist())) {
                JSONObject childAlbum = new JSONObject();
                childAlbum.put("tagUri",    "meta:album");
                childAlbum.put("value",     initItem.getAlbum());
                childs.put(childAlbum);
            }
            // Each remaining field adds one edit only when it differs from its initial value; the
            // initial getters must return non-null because equals is called on them.
            if (!initItem.getInitialAlbumYomi().equals(initItem.getAlbumYomi())) {
                JSONObject childAlbumYomi = new JSONObject();
                childAlbumYomi.put("tagUri",    "meta:album_sort");
                childAlbumYomi.put("value",     initItem.getAlbumYomi());
                childs.put(childAlbumYomi);
            }
            if (!initItem.getInitialAlbumArtist().equals(initItem.getAlbumArtist())
                    || !initItem.getInitialAlbum().equals(initItem.getAlbum())) {
                JSONObject childAlbumArtist = new JSONObject();
                childAlbumArtist.put("tagUri",    "meta:album_artist");
                childAlbumArtist.put("value",     initItem.getAlbumArtist());
                childs.put(childAlbumArtist);
            }
            if (!initItem.getInitialAlbumYear().equals(initItem.getAlbumYear())) {
                JSONObject childAlbumYear = new JSONObject();
                childAlbumYear.put("tagUri",    "meta:album_year");
                childAlbumYear.put("value",     initItem.getAlbumYear());
                childs.put(childAlbumYear);
            }
            if (!initItem.getInitialTitle().equals(initItem.getTitle())) {
                JSONObject childTitle = new JSONObject();
                childTitle.put("tagUri",    "meta:track");
                childTitle.put("value",     initItem.getTitle());
                childs.put(childTitle);
            }
            if (!initItem.getInitialTitleYomi().equals(initItem.getTitleYomi())) {
                JSONObject childTitleYomi = new JSONObject();
                childTitleYomi.put("tagUri",    "meta:track_sort");
                childTitleYomi.put("value",     initItem.getTitleYomi());
                childs.put(childTitleYomi);
            }
            if (!initItem.getInitialArtist().equals(initItem.getArtist())) {
                JSONObject childArtist = new JSONObject();
                childArtist.put("tagUri",    "meta:artist");
                childArtist.put("value",     initItem.getArtist());
                childs.put(childArtist);
            }
            if (!initItem.getInitialArtistYomi().equals(initItem.getArtistYomi())) {
                JSONObject childArtistYomi = new JSONObject();
                childArtistYomi.put("tagUri",    "meta:artist_sort");
                childArtistYomi.put("value",     initItem.getArtistYomi());
                childs.put(childArtistYomi);
            }
            if (!initItem.getInitialTrackNo().equals(initItem.getTrackNo())) {
                JSONObject childTrackNo = new JSONObject();
                childTrackNo.put("tagUri",    "meta:track_number");
                childTrackNo.put("value",     initItem.getTrackNo());
                childs.put(childTrackNo);
            }
            if (!initItem.getInitialYear().equals(initItem.getYear())) {
                JSONObject childYear = new JSONObject();
                childYear.put("tagUri",    "meta:track_year");
                childYear.put("value",     initItem.getYear());
                childs.put(childYear);
            }
            if (!initItem.getInitialGenre().equals(initItem.getGenre())) {
                // A genre equal to the MBAPID_GENRES_LIST3 string is sent as empty, and the item
                // itself is changed to the empty genre.
                if (con.getResources().getString(R.string.MBAPID_GENRES_LIST3).equals(initItem.getGenre())) {
                    initItem.setGenre("");
                }
                JSONObject childGenre = new JSONObject();
                childGenre.put("tagUri",    "meta:genre");
                childGenre.put("value",     initItem.getGenre());
                childs.put(childGenre);
            }
            if (!initItem.getInitialDiscNo().equals(initItem.getDiscNo())) {
                // An emptied disc number is sent as 0 and written back into the item.
                if ((initItem.getDiscNo() == null) || (initItem.getDiscNo().isEmpty())) {
                    initItem.setDiscNo("0");
                }
                JSONObject childDiscNo = new JSONObject();
                childDiscNo.put("tagUri",    "meta:disc_number");
                childDiscNo.put("value",     initItem.getDiscNo());
                childs.put(childDiscNo);
            }
        } catch (JSONException e) {
            // do nothing
        }
        return childs;
    }

    private static String createMsgForSetAudioInput(int input){

        String str="";

        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();

        try {

            String setUri="";

            switch(input){
                case 1:
                    setUri = "extInput:optical";
                    break;
                case 2:
                    setUri = "extInput:coaxial";
                    break;
                case 3:
                    setUri = "extInput:line?port=1";
                    break;
                case 4:
                    setUri = "extInput:line?port=2";
                    break;
                default:
                    break;
            }
            paramsObjs.put("uri",        setUri);
            params.put(paramsObjs);

            obj.put("method",       "setAudioInput");
            obj.put("params",       params);
            obj.put("id",           1);
            obj.put("version",      "1.0");

            str = obj.toString();

        } catch (JSONException e) {
            // do nothing
        }
        return str;
    }

    private static String createMsgForGetStorageInformation(){

        String str="";

        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();

        try {
            params.put(paramsObjs);

            obj.put("method",       "getStorageInformation");
            obj.put("params",       params);
            obj.put("id",           1);
            obj.put("version",      "1.0");

            str = obj.toString();

        } catch (JSONException e) {
            // do nothing
        }
        return str;
    }

    /**
     * Requests audio:track?id=audioId with version 1.1; getContentCoverArt reads coverArtUrl from
     * the reply.
     */
    private static String createMsgForGetContentInfo(int audioId){

        String str="";

        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();

        try {
            String uri = "audio:track";
            uri += "?id=" + audioId;
            paramsObjs.put("uri", uri);
            params.put(paramsObjs);

            obj.put("method",       "getContentInfo");
            obj.put("params",       params);
            obj.put("id",           1);
            obj.put("version",      "1.1");

            str = obj.toString();

        } catch (JSONException e) {
            // do nothing
        }
        return str;
    }

    private static String createMsgForGetContentList(String serviceName, String scope){

        String str="";

        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();

        try {
            String uri = "netService:audio";
            // Without a service name the URI is plain netService:audio; this variant sends scope
            // but no paging or finish flag.
            if (null != serviceName && !serviceName.isEmpty()) {
                uri += "?" + "serviceName" + "=" + serviceName;
            }
            paramsObjs.put("uri", uri);
            paramsObjs.put("scope", scope);
            params.put(paramsObjs);

            obj.put("method",       "getContentList");
            obj.put("params",       params);
            obj.put("id",           1);
            obj.put("version",      "1.3");

            str = obj.toString();

        } catch (JSONException e) {
            // do nothing
        }
        return str;
    }

    private static String createMsgForGetContentList(String serviceName, String path, int stIdx, String searchStr, String scope){

        String str="";

        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();

        try {
            String uri = "netService:audio";
            if (null != serviceName && !serviceName.isEmpty()) {
                uri += "?" + "serviceName" + "=" + serviceName;
            }
            // path is appended as a further query pair after serviceName; cnt is fixed at 100
            // entries per page.
            if(null != path && !path.isEmpty()) {
                uri += "&" + "path" + "=" + path;
            }
            paramsObjs.put("uri",   uri);
            paramsObjs.put("scope", scope);
            if (stIdx >= 0) {
                paramsObjs.put("stIdx", stIdx);
                paramsObjs.put("cnt",   100);
            }

            paramsObjs.put("finish", false);

            if(null != searchStr && !searchStr.isEmpty()){
                JSONObject searchObj = new JSONObject();
                searchObj.put("word", searchStr);
                paramsObjs.put("search", searchObj);
            }
            params.put(paramsObjs);

            obj.put("method",       "getContentList");
            obj.put("params",       params);
            obj.put("id",           1);
            obj.put("version",      "1.3");

            str = obj.toString();
        } catch (JSONException e) {
            // do nothing
        }
        return str;
    }

    /**
     * Lists the streams of one content id under a fixed service name, e.g. id 9 gives a URI ending
     * in &id=9&type=streams.
     */
    private static String createMsgForGetContentList(String targetContentsId) {

        String str = "";
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();

        try {
            String      uri = "netService:audio";
            uri             += "?" + "serviceName"  + "=" + "tunein";
            uri             += "&" + "id"           + "=" + targetContentsId;
            uri             += "&" + "type"         + "=" + "streams";

            paramsObjs.put("uri",      uri);
            paramsObjs.put("finish",   false);
            params.put(paramsObjs);

            obj.put("method",       "getContentList");
            obj.put("params",       params);
            obj.put("id",           1);
            obj.put("version",      "1.3");

            str = obj.toString();

        } catch (JSONException e) {
            // do nothing
        }
        return str;
    }

    private static String createMsgForGetContentListFinish(String serviceName){

        String str="";

        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();

        try {

            if (null != serviceName && !serviceName.isEmpty()) {
                String uri = "netService:audio?" + "serviceName" + "=" + serviceName;
                paramsObjs.put("uri", uri);
            }
            paramsObjs.put("finish", true);
            params.put(paramsObjs);

            obj.put("method",       "getContentList");
            obj.put("params",       params);
            obj.put("id",           1);
            obj.put("version",      "1.3");

            str = obj.toString();
        } catch (JSONException e) {
            // do nothing
        }
        return str;
    }

    /**
     * Reads one query value from a nested URI: the scheme-specific part is parsed again so its
     * query can be read, e.g. tag id in netService:audio?serviceName=x&id=42 gives 42. The first
     * matching pair wins, getQuery decodes percent escapes, and a null or empty uri, a parse error
     * or a missing tag give an empty string, never null.
     */
    public static String GetStringFromUri( String uri, String tag ) {

        String str = "";

        if (uri != null && !uri.isEmpty()) {

            try {
                URI next_SU = new URI(uri);
                URI schemeSpecific = new URI(next_SU
                        .getSchemeSpecificPart());

                // A URI without a query makes getQuery return null; the resulting exception is
                // caught and the empty string returned. Pairs must split into exactly two parts,
                // so a=b=c or a= never match.
                String[] queries = schemeSpecific.getQuery().split("&");

                for (int i = 0; i < queries.length; i++) {
                    String[] bufs = queries[i].split("=");
                    if (bufs.length == 2 && bufs[0].equals(tag)) {

                        str = bufs[1];
                        break;
                    }
                }
            } catch (Exception e) {
                DevLog.e(LOG_ENABLED, e.toString());
            }
        }
        return str;
    }

    /**
     * Returns -1 when the tag is missing or its value is not a decimal int.
     */
    public static int GetIntFromUri( String uri, String tag ) {

        int id = -1;

        try {
            id = Integer.valueOf(GetStringFromUri(uri,tag));
        } catch (NumberFormatException e) {
            // do nothing
        }
        return id;
    }

    /**
     * PLAYING, STOPPED and PAUSED map to 101, 102 and 103; any other string, including null, also
     * gives 102.
     */
    public static int getPlayStatus(String str) {
        int    status     = 102;

        if ("PLAYING".equals(str)) {
            status = 101;
        } else if ("STOPPED".equals(str)) {
            status = 102;
        } else if ("PAUSED".equals(str)) {
            status = 103;
        }

        return status;
    }

    /**
     * active gives 1; standby gives -2 with databaseReady, 0 with networkReady and -1 otherwise;
     * every other status, such as off, gives -1.
     */
    public static int getPowerStatus(String str, String str2) {
        int    powerSt     = -1;

        if ("active".equals(str)) {
            powerSt = 1;
        } else if ("standby".equals(str)) {
            if ("databaseReady".equals(str2)) {
                powerSt = -2;
            } else if ("networkReady".equals(str2)) {
                powerSt = 0;
            } else {
                powerSt = -1;
            }
        }

        return powerSt;
    }

    /**
     * Returns 0 while Common reports a database update, or when ver and name are both true, and 1
     * when either is false. For diffAuto it first asks downloadByDiff: a diffAuto reply is
     * replayed at once with diffDbSync (0 on success, else 1), all or diff gives 1, and a null
     * reply or other type leaves -1.
     */
    public static int getDatabaseStatus(Context con, boolean ver, boolean name, String str) {
        int    dbSt     = -1;

        if (Common.getInstance().isDbUpdating() ) {
            dbSt = 0;
        } else if ("diffAuto".equals(str)){
            int localDbNo = TableInfoDao.getModifyNo();
            String localDbSerial = TableInfoDao.getDBSerial();
            // This branch replays history into the local database as a side effect before the
            // status is known.
            JSONObject get = downLoadByDiff(con, "hdd", localDbSerial, localDbNo);
            if (null != get) {
                String syncType = Common.getString(get, "type");
                if ("diffAuto".equals(syncType)) {
                    int result = diffDbSync(con, get, localDbNo);
                    if (result == 0) {
                        dbSt = 0;
                    } else {
                        dbSt = 1;
                    }
                } else if ("all".equals(syncType) || "diff".equals(syncType)) {
                    dbSt = 1;
                }
            }
        } else {
            if (ver && name) {
                dbSt = 0;
            } else {
                dbSt = 1;
            }
        }

        return dbSt;
    }

    public static int getShuffleType(String type) {

        int shuffle = 0;

        if ("off".equals(type)) {
            shuffle = 0;
        } else if ("track".equals(type)) {
            shuffle = 1;
        } else if ("album".equals(type)) {
            shuffle = 2;
        } else if ("folder".equals(type)) {
            shuffle = 3;
        }
        return shuffle;
    }

    public static int getRepeatType(String type) {

        int repeat = 0;

        if ("off".equals(type)) {
            repeat = 0;
        } else if ("one".equals(type)) {
            repeat = 1;
        } else if ("all".equals(type)) {
            repeat = 2;
        }
        return repeat;
    }

    public static int getRatingType(String type) {

        int rating = 0;

        if ("normal".equals(type)) {
            rating = 0;
        } else if ("favorite".equals(type)) {
            rating = 1;
        } else if ("dislike".equals(type)) {
            rating = -1;
        }
        return rating;
    }

    /**
     * Returns the first element of result as an object when the error code equals the success
     * constant, else null; null also for a null reply.
     */
    public static JSONObject getResultObject(JSONObject retVal) {

        JSONObject obj = null;

        if (retVal != null) {

            int resCode = 0;

            try {
                // A missing error array leaves resCode at 0, which is then compared with the
                // success constant.
                resCode = retVal.getJSONArray("error").getInt(0);
            } catch (JSONException e) {
                // do nothing
            }

            try {
                if (resCode == Common.HTTP_RESULT_CODE_SUCCESS) {
                    DevLog.d(LOG_ENABLED, "取得成功");
                    // An empty result array returns null, as does a first element that is not an
                    // object.
                    if (retVal.getJSONArray("result").length() != 0) {
                        obj = retVal.getJSONArray("result").getJSONObject(0);
                    } else {
                        DevLog.w(LOG_ENABLED, "取得データ無し");
                    }
                }
            } catch (JSONException e) {
                // do nothing
            }
        }
        return obj;
    }

    /**
     * Same checks as getResultObject, but the first result element must itself be an array, the
     * shape execGetContentList also reads.
     */
    public static JSONArray getResultArray(JSONObject retVal) {

        JSONArray obj = null;

        if (retVal != null) {

            int resCode = 0;

            try {
                resCode = retVal.getJSONArray("error").getInt(0);
                DevLog.i(LOG_ENABLED, "取得データ: res code = " + resCode);

            } catch (JSONException e) {
                DevLog.e(LOG_ENABLED, "Error: = " + e.getMessage());
            }
            if (resCode == Common.HTTP_RESULT_CODE_SUCCESS) {

                try {
                    DevLog.i(LOG_ENABLED, "取得成功");
                    if (retVal.getJSONArray("result").length() != 0) {
                        obj = retVal.getJSONArray("result").getJSONArray(0);
                    } else {
                        DevLog.i(LOG_ENABLED, "取得データ無し");
                    }
                } catch (JSONException e) {
                    DevLog.e(LOG_ENABLED, "Error: = " + e.getMessage());
                }
            }
        }
        return obj;
    }

    public static int getResultCode(JSONObject retVal) {

        // Returns the error constant for a null reply, 0 for a reply without an error array, and
        // otherwise the first element of error.
        int resCode = Common.HTTP_RESULT_CODE_ERROR;

        if (retVal != null) {
            resCode = 0;
            try {
                resCode = retVal.getJSONArray("error").getInt(0);
            } catch (JSONException e) {
                // do nothing
            }
        }

        return resCode;
    }

    private static int[] getExternalIds(JSONObject obj){

        // Each storageInformation entry is turned into a string, split on = and its second piece
        // parsed, e.g. x=3 gives 3 and a=3=4 also gives 3; entries that do not parse leave 0 in
        // their slot. Missing result or storageInformation arrays return null.
        int[] externalIds = null;
        try {
            JSONArray result1       = obj.getJSONArray("result");
            JSONObject storageInfo  = (JSONObject)result1.get(0);
            JSONArray storageInformation = storageInfo.getJSONArray("storageInformation");

            int externalCount = storageInformation.length();
            externalIds = new int[externalCount];
            for (int i = 0; i < externalCount; i++) {
                String[] split = storageInformation.get(i).toString().split("=");
                if (null != split && split.length >= 2) {
                    try {
                        externalIds[i] = Integer.parseInt(split[1]);
                    } catch (NumberFormatException e) {
                        /* do nothing */
                    }
                }
            }
        } catch (Exception e) {
            /* do nothing */
        }
        return externalIds;
    }

    public static String getExternalStorageConditions(Context con, boolean where, String alias) {
        String externalCondtion = getExternalStorageConditions(con, where);
        // replaceAll reads AUDIO_TBL_S as a regular expression and alias as a replacement string,
        // so regex characters or $ in either take their special meaning.
        return externalCondtion.replaceAll(CommonDao.AUDIO_TBL_S, alias);
    }

    /**
     * getExternalStorageConditions
     * SQL Where/AND句を返す
     */
    public static String getExternalStorageConditions(Context con, boolean where) {
        // Returns the stored condition prefixed with WHERE or AND, e.g. condition c with where
        // false gives " AND c"; an empty or missing condition gives an empty string, so the result
        // can be appended to any query.
        String externalCondition = CommonPreference.getInstance().getExternalCondition(con);
        if (null != externalCondition && !externalCondition.isEmpty()) {
            if (where) {
                externalCondition = " WHERE " + externalCondition;
            } else {
                externalCondition = " AND " + externalCondition;
            }
        } else {
            externalCondition = "";
        }
        return externalCondition;
    }

    public static String getExternalStorageConditions(Context con) {
        return getExternalStorageConditions(con, false);
    }

    public static String getExternalStorageConditionsFromWebApi(Context con) {
        // Demo mode returns an empty string and never queries the device.
        if(CommonPreference.getInstance().isDemoMode(con)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        String column = new StringBuilder(CommonDao.AUDIO_TBL_S).append(".").append(CommonDao.IMPORTTYPE_FLD_S).append(" = ").toString();
        sb.append(" ( ");
        sb.append(column);
        sb.append("0");
        sb.append(" ");
        // The clause always admits import type 0 and adds one OR term per device storage id, e.g.
        // ids [3, 5] give ( T.F = 0  OR T.F = 3  OR T.F = 5 ). The ids and their count are saved
        // to preferences as a side effect; when the device gives none, only type 0 remains and the
        // saved values are left unchanged.
        int[] ids = getStorageInformation(con);
        if (null != ids) {
            int len = ids.length;
            for (int i = 0; i < len; i++) {
                sb.append(" OR ");
                sb.append(column);
                sb.append(ids[i]);
                sb.append(" ");
                CommonPreference.getInstance().setExternalStorageId(con, i, ids[i]);
            }
            CommonPreference.getInstance().setExternalStorageCount(con, ids.length);
        }
        sb.append(") ");
        String apiQuery = sb.toString();
        return apiQuery;
    }

    public static String getCodecCondition(Context con, String audioTblAlias) {
        StringBuilder sb = new StringBuilder();
        ArrayList<FileTypeItem> codecArray = CommonPreference.getInstance().getCodec(con);
        HashSet<Integer> codecSet = new HashSet<Integer>();
        int unmatchedCount = 0;
        for (FileTypeItem item : codecArray) {
            // Unchecked types are only counted; checked ones are collected as format ints, with
            // duplicates merged by the set.
            if (item.isChecked() == false) {
                unmatchedCount++;
                continue;
            }
            codecSet.add(Common.getFormatInt(item.getName()));
        }
        // A filter is added only when some types are checked and some are not; with all or none
        // checked the result is empty, so nothing is filtered. The mask 240 is applied to the
        // codec column before the IN test, and the set's iteration order decides the list order.
        if (codecSet.size() > 0 && unmatchedCount > 0) {
            sb.append(" AND ");
            sb.append(audioTblAlias);
            sb.append(".");
            sb.append(CommonDao.AUDIOCODECS_FLD_S);
            sb.append(" & ").append(240).append(" IN (");
            boolean first = true;
            for (int codec : codecSet) {
                sb.append(first ? "" : "," );
                sb.append(codec);
                first = false;
            }
            sb.append(")");
        }
        return sb.toString();
    }

    private static HttpURLConnection getConnection(URL url) throws IOException {
        // Opens a direct connection that bypasses any proxy, with 20000 ms to connect and 120000
        // ms per read; any status other than 200 returns null.
        HttpURLConnection conn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(120000);
        conn.connect();

        if(conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            conn = null;
        }

        return conn;
    }

    private static int setOutputStream(OutputStream output, File srcFile, BufferedInputStream input) throws IOException {
        int totalLen = 0;
        // Opens and closes its own FileOutputStream on srcFile, copying 4096 bytes at a time, and
        // returns the number of bytes written.
        output = new FileOutputStream(srcFile);

        byte[] buf = new byte[4096];
        int len = 0;

        try {
            while ((len = input.read(buf)) != -1) {
                output.write(buf, 0, len);
                totalLen += len;
            }
        } finally {
            output.close();
        }
        return totalLen;
    }

	/**
	 * Full-copy path for the hdd database: downloads the file from location into the CommonDao
	 * database file, recreates the helper, then removes the old database and renames the new one,
	 * returning 0; every failure returns 1.
	 */
	private static int updateLocalDatabaseAll(JSONObject get, boolean isChagneSet) throws Exception
	{
		int rtn = 1;
		String location =  Common.getString(get, "location");
		BufferedInputStream input = null;
		try
		{
			URL url = new URL(location);
			HttpURLConnection conn = getConnection(url);

			if (conn == null) {
				return rtn;
			}
			input = new BufferedInputStream(conn.getInputStream());
			File srcFile = CommonDao.getInstance().initializeLocalDatabase();
			if (srcFile == null) {
				DevLog.d(LOG_ENABLED, "srcFile == null");
				return rtn;
			}

			OutputStream output = null;
			try
			{
				setOutputStream(output, srcFile, input);
				CommonDao.getInstance().deleteDBHelper();
				CommonDao.getInstance().createDBHelper();
				DevLog.i(LOG_ENABLED, "Db exsist? = " + CommonDao.getInstance().isExistLocalDatabase());

				rtn = 0;
				CommonDao.getInstance().deleteLocalDatabase(false);
				CommonDao.getInstance().renameLocalDatabase();
			}
			catch (Exception e)
			{
				DevLog.e(LOG_ENABLED, e.toString());
				CommonDao.getInstance().deleteLocalDatabase(true);
				// On a failed copy the download is removed, and with isChangeSet the false-flag
				// delete runs too; rtn stays 1.
				if (isChagneSet)
				{
					CommonDao.getInstance().deleteLocalDatabase(false);
				}
			}
			finally
			{
				Common.close(output);
			}
		}
		catch (Exception e) {
		}
		finally
		{
			Common.close(input);
		}
		// Any exception before the copy, such as a bad location or a failed connection, is
		// swallowed and returns 1.
		return rtn;
	}

	private static JSONObject downLoadByDiff(Context con, String dbName, String localDbSerial, int localDbNo)
	{
		// Returns the first result object of the downloadByDiff reply, or null on any failure;
		// 10000 is passed as the extra execHttpRequest argument.
		String URL = CommonPreference.getInstance().getHttpHost(con) + "database";
		String postStr = createMsgForDownloadByDiff(CommonPreference.getInstance().getUuId(con), dbName, localDbSerial, localDbNo);
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "", 10000);
		return getResultObject(retVal);
	}

	/**
	 * Downloads the history database named by location and replays its recorded SQL on CommonDao's
	 * database, returning 0 after the replay or 1 when the download cannot start or any later step
	 * throws.
	 */
	@SuppressWarnings("resource")
	private static int diffDbSync(Context context, JSONObject get, int dbVersion)
	{
		int rtn = 1;
		String location =  Common.getString(get, "location");
		HistoryDao historyDao = HistoryDao.getInstance(context);
		BufferedInputStream input = null;
		try
		{
			URL url = new URL(location);
			// A failed connection returns 1 before any local file is touched.
			HttpURLConnection conn = getConnection(url);
			if (conn == null) {
				return rtn;
			}
			input = new BufferedInputStream(conn.getInputStream());
		} catch (Exception ex) {
			Common.close(input);
			return rtn;
		}

		try
		{
			File srcFile = historyDao.initializeLocalDatabase();
			if (srcFile == null) {
				return rtn;
			}

			OutputStream output = null;
			try
			{
				// A failed copy is only logged; the replay still runs against whatever the history
				// database then holds.
				setOutputStream(output, srcFile, input);
				historyDao.deleteDBHelper();
				historyDao.createDBHelper();
			}
			catch (Exception ex)
			{
				DevLog.e(LOG_ENABLED, ex.toString());
			} finally {
				Common.close(output);
			}
			// Replay each recorded SQL statement with its parameters on the local database
			ArrayList<ListHistory> historyArray = new ArrayList<ListHistory>();
			// History rows are selected for the given local version; each row's parameters are
			// then fetched separately by its history id.
			historyDao.selectHistory(context, historyArray, dbVersion);
			int size = historyArray.size();
			for (int i= 0; i < size; i++) {
				ListHistory history = historyArray.get(i);
				ArrayList<ListHistory> paramArray = new ArrayList<ListHistory>();
				historyDao.selectParameter(context, paramArray, history.getHistoryId());

				int paramSize = paramArray.size();
				Object[] params = new Object[paramSize];
				for (int j = 0; j < paramSize; j++)
				{
					ListHistory param = paramArray.get(j);
					byte[] blob = param.getBlolbParam();

					// A non-empty blob wins over text; a parameter with neither stays null in the
					// array and binds as SQL NULL.
					if (blob != null && blob.length > 0)
					{
						params[j] = blob;
					}
					else
					{
						String text = param.getTextParam();
						if (text != null)
						{
							params[j] = text;
						}
					}
				}
				// Each statement takes the CommonDao.mSyncObj lock on its own and no transaction
				// is opened in this method, so an exception part-way leaves earlier statements
				// applied and returns 1.
				synchronized (CommonDao.mSyncObj) {
					if (paramSize <= 0)
					{
						CommonDao.getInstance().getDb().execSQL(history.getSqlState());
					}
					else
					{
						CommonDao.getInstance().getDb().execSQL(history.getSqlState(), params);
					}
				}
			}
			// The stored version becomes the last row's id, which is the highest only if
			// selectHistory returns rows in ascending id order; with no rows the version is left
			// as it was.
			if (size > 0) {
				int maxHistoryId = historyArray.get(size-1).getHistoryId();
				historyDao.updateDbVersion(maxHistoryId);
			}
			return 0;
		} catch (Exception ex) {
		}
		finally
		{
			Common.close(input);
		}
		return rtn;
	}

	public static int getRichMetaInfo(Context con, String scope, ArrayList<GetMusicInfoDao.MusicInfoFolderItem> folderTrackIds, int candidateIndex, MusicInfo info)
	{
		int rtn = 0;
		String postStr = "";
		// Both overloads differ only in how the request targets are built; execGetRichMetaInfo
		// posts the request, fills info and returns the code.
		postStr = createMsgForGetRichMetaInfo(scope, folderTrackIds, candidateIndex);
		rtn = execGetRichMetaInfo(con, postStr, candidateIndex, info);
		return rtn;
	}
	public static int getRichMetaInfo(Context con, String scope, int albumId, ArrayList<String> trackIdArray, int candidateIndex, MusicInfo info)
	{
		int rtn = 0;
		String postStr = "";
		postStr = createMsgForGetRichMetaInfo(scope, albumId, trackIdArray, candidateIndex);
		rtn = execGetRichMetaInfo(con, postStr, candidateIndex, info);
		return rtn;
	}

	private static int execGetRichMetaInfo(Context con, String postStr, int candidateIndex, MusicInfo info)
	{
		// setThreadState(false) at entry is paired with setThreadState(true) just before the
		// single return.
		Common.setThreadState(false);
		int rtn = 0;
		int code;
		String URL = "";
		URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		// Passes 90000 as the extra execHttpRequest argument, the largest value used in this
		// class.
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "", 90000);
		JSONObject get = getResultObject(retVal);
		if (get != null)
		{
			Bitmap baseImage = null;
			int size = 0;
			info.setCandidateIndex(candidateIndex);
			info.setCoverArtUrl(Common.getString(get, "coverArtUrl"));
			// The cover art URL is fetched twice, once per dimension resource, so one reply costs
			// two image downloads.
			size = con.getResources().getDimensionPixelSize(R.dimen.get_music_info_list_coverart_size);
			baseImage = BitmapUtil.getImageUrl(info.getCoverArtUrl(), size);
			BitmapDrawable coverartThumbDrawable = null;
			if (baseImage != null) {
				coverartThumbDrawable = new BitmapDrawable(con.getResources(), baseImage);
			}
			info.setCoverArtThumbDrawable(coverartThumbDrawable);
			size = con.getResources().getDimensionPixelSize(R.dimen.get_music_info_select_coverart_size);
			baseImage = BitmapUtil.getImageUrl(info.getCoverArtUrl(), size);
			// Falls back to the thumbnail when the larger image is not available
			BitmapDrawable coverartDrawable = coverartThumbDrawable;
			if (baseImage != null) {
				coverartDrawable = new BitmapDrawable(con.getResources(), baseImage);
			}
			info.setCoverArtDrawable(coverartDrawable);
			info.setAlbumTitle(Common.getString(get, "albumTitle"));
			info.setAlbumGenre(Common.getString(get, "albumGenre"));
			info.setAlbumReleaseYear(Common.getString(get, "albumReleaseYear"));
			info.setAlbumArtist(Common.getString(get, "albumArtist"));
			info.setAlbumTrackCount(Common.getString(get, "albumTrackCount"));
			info.setAnnotation(Common.getString(get, "annotation"));
			info.setAcquireErrorCode(Common.getInt(get, "acquireErrorCode"));
			JSONArray trackInfoArray = Common.getJSONArray(get, "trackInfo");
			if (trackInfoArray != null) {
				JSONObject object = null;
				int length = trackInfoArray.length();
				// A non-object element ends the loop, keeping tracks already added; a track number
				// of 0 is left unset on the track.
				for (int i = 0; i < length; i++) {
					try {
						object = trackInfoArray.getJSONObject(i);
					} catch (JSONException e) {
						break;
					}
					MusicInfo.TrackInfo trackInfo = info.new TrackInfo();
					int num = Common.getInt(object, "number");
					if (num != 0) {
						trackInfo.setNumber(num);
					}
					trackInfo.setTitle(Common.getString(object, "title"));
					trackInfo.setArtist(Common.getString(object, "artist"));
					trackInfo.setGenre(Common.getString(object, "genre"));
					trackInfo.setReleaseYear(Common.getString(object, "releaseYear"));
					trackInfo.setFileName(Common.getString(object, "fileName"));
					trackInfo.setUpdateType(Common.getString(object, "updateType"));
					if (trackInfo != null) {
						info.addTrackInfo(trackInfo);
					}
				}
			}
		} else {
			// Without a result object the error code is returned, but a code of 0 still returns 0
			// with info untouched.
			code = getResultCode(retVal);
			if (code != 0){
				rtn = code;
			}
		}
		Common.setThreadState(true);
		return rtn;
	}

	public static int getRichMetaInfo(Context con, ArrayList<AlbumCombineItem> array)
	{
		int rtn = 0;
		String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		String postStr = "";
		postStr = createMsgForGetRichMetaInfo(array);
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");
		// Only the error code is returned; the reply body is not read.
		rtn = getResultCode(retVal);
		return rtn;
	}

	private static String createMsgForGetRichMetaInfo(
			String scope, ArrayList<GetMusicInfoDao.MusicInfoFolderItem> folderIdArray, int candidateIndex)
	{
		String postMsg = "";
		JSONObject obj = new JSONObject();

		JSONArray params = new JSONArray();

		JSONObject paramsObjs = new JSONObject();

		JSONArray targets = new JSONArray();
		JSONArray trackIds = new JSONArray();

		JSONObject targetObjs = new JSONObject();

		try
		{
			int albumId = 0;
			int nextAlbumId = 0;
			int size = folderIdArray.size();
			// Consecutive items of the same album are grouped into one target
			for (int i = 0; i < folderIdArray.size(); i++) {
				albumId = folderIdArray.get(i).getAlbumId();
				trackIds.put(String.valueOf(folderIdArray.get(i).getTrackId()));
				// A target is closed at the last item or where the next item's album differs, e.g.
				// albums 5, 5, 7 with tracks 1, 2, 3 give [{albumID "5", trackID ["1","2"]},
				// {albumID "7", trackID ["3"]}].
				if (i+1 == size) {
					targetObjs = new JSONObject();
				} else {
					nextAlbumId = folderIdArray.get(i+1).getAlbumId();
					if (albumId != nextAlbumId) {
						targetObjs = new JSONObject();
					} else {
						continue;
					}
				}
				try
				{
					targetObjs.put("albumID", String.valueOf(albumId));
					targetObjs.put("trackID", trackIds);
					targets.put(targetObjs);
					trackIds = new JSONArray();
				}
				catch (JSONException e)
				{
					return postMsg;
				}
			}
			paramsObjs.put("target", targets);
			paramsObjs.put("scope", scope);
			paramsObjs.put("candidateIndex", candidateIndex);
			params.put(paramsObjs);
			obj.put("method", "getRichMetaInfo");
			obj.put("params", params);
			obj.put("id",1);
			obj.put("version", "1.0");
			postMsg = obj.toString();
		}
		catch (JSONException e)
		{
			return postMsg;
		}
		return postMsg;
	}

	private static String createMsgForGetRichMetaInfo(String scope, int albumId, ArrayList<String> trackIdArray, int candidateIndex)
	{
		String postMsg = "";
		JSONObject obj = new JSONObject();

		JSONArray params = new JSONArray();

		JSONObject paramsObjs = new JSONObject();

		JSONArray targets = new JSONArray();
		JSONArray trackIds = new JSONArray();

		JSONObject targetObjs = new JSONObject();
		int size = 0;
		if (trackIdArray != null)
		{
			size = trackIdArray.size();
		}

		for (int i = 0; i < size; i++)
		{
			trackIds.put(trackIdArray.get(i));
		}

		try
		{
			// The album id and track ids appear both inside the single target and directly in
			// params, one JSONArray instance serving both places.
			targetObjs.put("albumID", String.valueOf(albumId));
			targetObjs.put("trackID", trackIds);
			targets.put(targetObjs);
			paramsObjs.put("target", targets);
			paramsObjs.put("scope", scope);
			paramsObjs.put("albumID", String.valueOf(albumId));
			paramsObjs.put("trackID", trackIds);
			paramsObjs.put("candidateIndex", candidateIndex);
			params.put(paramsObjs);
			obj.put("method", "getRichMetaInfo");
			obj.put("params", params);
			obj.put("id",1);
			obj.put("version", "1.0");
			postMsg = obj.toString();
		}
		catch (JSONException e)
		{
			return postMsg;
		}
		return postMsg;
	}

	private static String createMsgForGetRichMetaInfo(ArrayList<AlbumCombineItem> array)
	{
		String postMsg = "";
		JSONObject obj = new JSONObject();

		JSONArray params = new JSONArray();

		JSONObject paramsObjs = new JSONObject();

		JSONArray targets = new JSONArray();
		JSONArray trackIds = new JSONArray();

		JSONObject targetObjs = new JSONObject();

		try
		{
			int albumId = 0;
			int nextAlbumId = 0;
			int size = array.size();
			// Consecutive items of the same album are grouped into one target
			for (int i = 0; i < size; i++)
			{
				albumId = array.get(i).getAlbumId();
				trackIds.put(String.valueOf(array.get(i).getTrackId()));
				// Groups adjacent items like the folder variant but keeps items with any track id,
				// including 0, and fixes scope combineAlbumInFolder and candidateIndex 0.
				if (i+1 == size) {
					targetObjs = new JSONObject();
				} else {
					nextAlbumId = array.get(i+1).getAlbumId();
					if (albumId != nextAlbumId) {
						targetObjs = new JSONObject();
					} else {
						continue;
					}
				}
				try
				{
					targetObjs.put("trackID", trackIds);
					targetObjs.put("albumID", String.valueOf(albumId));
					targets.put(targetObjs);
					trackIds = new JSONArray();
				}
				catch (JSONException e)
				{
					return postMsg;
				}
			}
			paramsObjs.put("target", targets);
			paramsObjs.put("scope", "combineAlbumInFolder");
			paramsObjs.put("candidateIndex", 0);
			params.put(paramsObjs);
			obj.put("method", "getRichMetaInfo");
			obj.put("params", params);
			obj.put("id",1);
			obj.put("version", "1.0");
			postMsg = obj.toString();
		}
		catch (JSONException e)
		{
			return postMsg;
		}
		return postMsg;
	}

	public static boolean isBusy()
	{
		return mIsBusy;
	}
	public static void setBusy(boolean isBusy)
	{
		mIsBusy = isBusy;
	}


	public static int deleteContent(Context con, int type, ArrayList<Integer> idArray)
	{
		int rtn = 0;
		String URL = "";
		String postStr = "";
		// The busy flag is set and the sound-info thread stopped for the duration of the delete,
		// then both are restored; 0 is passed as the extra execHttpRequest argument. Returns 0 or
		// the non-zero error code.
		mIsBusy = true;
		CommonSoundInfo.getInstance().stopThread();
		URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		postStr = createMsgForDeleteContent(type, idArray);
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "", 0);
		int code = getResultCode(retVal);
		if (code != 0) {
			rtn = code;
		}
		mIsBusy = false;
		CommonSoundInfo.getInstance().startThread();
		return rtn;
	}


	private static String createMsgForDeleteContent(int type, ArrayList<Integer> idArray)
	{
		String postMsg = "";
		JSONObject obj = new JSONObject();

		JSONArray params = new JSONArray();

		JSONObject paramsObjs = new JSONObject();

		String stringType = "track";
		// type 1 deletes folders and any other value tracks, e.g. type 0 with ids [3, 9] sends uri
		// [audio:track?id=3, audio:track?id=9].
		if (type == 1)
		{
			stringType = "folder";
		}
		JSONArray trackIds = new JSONArray();
		int size = idArray.size();
		for (int pos = 0; pos < size; pos++)
		{
			String st = "audio:" + stringType + "?id=" + String.valueOf(idArray.get(pos));
			trackIds.put(st);
		}
		try
		{
			paramsObjs.put("uri", trackIds);
			params.put(paramsObjs);
			obj.put("method", "deleteContent");
			obj.put("params", params);
			obj.put("id",1);
			obj.put("version", "1.1");
			postMsg = obj.toString();
		}
		catch (JSONException e)
		{
		}
		return postMsg;
	}

	public static String getPlaylistInfo(Context context, int listId, int listVer)
	{
		String URL = "";
		String postStr = "";
		URL = CommonPreference.getInstance().getHttpHost(context) + "avContent";
		postStr = createMsgForGetPlaylistInfo(listId, listVer);
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(context, URL, postStr, "", "");
		JSONObject get = getResultObject(retVal);

		String fileData = "";
		if (get != null)
		{
			String type = "";
			String path = "";
			try
			{
				// A type of none returns an empty string before location is read; a missing type
				// or location also yields an empty string.
				type = get.getString("type");
				if ("none".equals(type))
				{
					return fileData;
				}
				path = get.getString("location");
			}
			catch (JSONException e)
			{
				path = "";
			}
			if (!path.isEmpty())
			{
				// The playlist data returned is the text CommonHTTP.getFile gives for that
				// location.
				fileData = CommonHTTP.getInstance().getFile(path, false);
				if (!fileData.isEmpty())
				{

				}
			}
		}
		return fileData;
	}

	private static String createMsgForGetPlaylistInfo(int listId, int modifyVersion)
	{
		String postMsg = "";
		JSONObject obj = new JSONObject();

		JSONArray params = new JSONArray();

		JSONObject paramsObjs = new JSONObject();

		try
		{
			// Uses the audio scheme with the list id and its expected version.
			paramsObjs.put("uri", "audio:list?id=" + listId + "&originalVersion=" + modifyVersion);
			params.put(paramsObjs);
			obj.put("method", "getPlaylistInfo");
			obj.put("params", params);
			obj.put("id",1);
			obj.put("version", "1.0");
			postMsg = obj.toString();
		}
		catch (JSONException e)
		{
		}
		return postMsg;
	}
	public static String createMsgForGetSoundSettings(String target)
    {
        String postMsg = "";
        JSONObject obj = new JSONObject();

        JSONArray params = new JSONArray();

        JSONObject paramsObjs = new JSONObject();

        try
        {
            // Asks for one target's setting with version 1.1, the same version setSoundSettings
            // sends.
            paramsObjs.put("target", target);
            params.put(paramsObjs);
            obj.put("method", "getSoundSettings");
            obj.put("params", params);
            obj.put("id",1);
            obj.put("version", "1.1");
            postMsg = obj.toString();
        }
        catch (JSONException e)
        {
        }
        return postMsg;
    }

	public static RegisterDeviceInfo registerDevice(Context context, String method) {
		RegisterDeviceInfo info = null;

		String postStr = createMsgForRegisterDevice(method);
        String URL = CommonPreference.getInstance().getHttpHost(context) + "avContent";
        JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(context, URL, postStr, "", "");
        JSONObject get = getResultObject(retVal);
        // A RegisterDeviceInfo is always returned; on a non-zero code only the result is set.
        // check reads isRegistered, getPin sets registered true and reads pinCode, unregister sets
        // registered false, and other method strings are logged; method must be non-null.
        info = new RegisterDeviceInfo();
        info.setResult((getResultCode(retVal)));
        if(info.getResult() == 0) {
            if(method.equals("check")) {
                info.setIsRegistered(Common.getBoolean(get, "isRegistered"));
                info.setPinCode("");
            } else if(method.equals("getPin")) {
                info.setIsRegistered(true);
                info.setPinCode(Common.getString(get, "pinCode"));
            } else if(method.equals("unregister")) {
                info.setIsRegistered(false);
                info.setPinCode("");
            } else {
                DevLog.w("registerDevice: Detected unknown method -> " + method);
            }
		}
        return info;
	}

	private static String createMsgForRegisterDevice(String method) {
		String postMsg = "";
		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();
		JSONObject paramsObjs = new JSONObject();

		try {
			String uri = "netService:audio?serviceName=tunein";
			// The inner params carry their own method key holding the sub-command, separate from
			// the top-level registerDevice method.
			paramsObjs.put("uri", uri);
			paramsObjs.put("method", method);
			params.put(paramsObjs);
			obj.put("method", "registerDevice");
			obj.put("params", params);
			obj.put("id",1);
			obj.put("version", "1.0");
			postMsg = obj.toString();
		} catch (JSONException e) {

		}
		return postMsg;
	}
}
