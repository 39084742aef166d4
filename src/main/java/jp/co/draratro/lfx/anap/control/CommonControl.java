package jp.co.draratro.lfx.anap.control;

import android.annotation.SuppressLint;

/**
 * Suppresses the lint warning about locale-dependent formatting and case conversion for the whole
 * class, so such calls added here will not be flagged.
 */
@SuppressLint("DefaultLocale")
public class CommonControl {

	// API Keys
	public static final String API_METHOD = "method";
	public static final String API_PARAMS = "params";
	public static final String API_ID = "id";
	public static final String API_VERSION = "version";

	/**
	 * Request id values. Responses are matched back to requests by id, so two calls in flight at
	 * once should not share one.
	 */
	public static final int API_ID_0 = 0;
	public static final int API_ID_1 = 1;
	public static final int API_ID_2 = 2;
	public static final int API_ID_3 = 3;
	public static final int API_ID_11 = 11;

	// API Version
	public static final String API_VERSION_1_0 = "1.0";
	public static final String API_VERSION_1_1 = "1.1";
	public static final String API_VERSION_1_2 = "1.2";
	public static final String API_VERSION_1_3 = "1.3";

	// API System class methods
	private static final String METHOD_GET_POWER_STATUS = "getPowerStatus";
	private static final String METHOD_SET_POWER_STATUS = "setPowerStatus";
	private static final String METHOD_GET_SYSTEM_INFORMATION = "getSystemInformation";
	private static final String METHOD_GET_SLEEP_TIMER = "getSleepTimer";
	private static final String METHOD_SET_SLEEP_TIMER = "setSleepTimer";
	private static final String METHOD_GET_STORAGE_INFORMATION = "getStorageInformation";

	// API Audio class methods
	private static final String METHOD_GET_VOLUME_INFORMATION = "getVolumeInformation";
	/**
	 * Volume is adjusted in relative steps with AUDIO_VOLUME_MINUS and AUDIO_VOLUME_PLUS.
	 */
	private static final String METHOD_SET_AUDIO_VOLUME = "setAudioVolume";
	private static final String METHOD_SET_AUDIO_MUTE = "setAudioMute";
	private static final String METHOD_GET_SOUND_SETTINGS = "getSoundSettings";
	private static final String METHOD_SET_SOUND_SETTINGS = "setSoundSettings";
	private static final String METHOD_SET_AUDIO_INPUT = "setAudioInput";

	// setAudioInput parameters
	private static final String AUDIO_INPUT_COAXIAL = "coaxial";
	private static final String AUDIO_INPUT_EXT_INPUT = "extInput";
	private static final String AUDIO_INPUT_HDD = "hdd";
	private static final String AUDIO_INPUT_LINE = "line";
	private static final String AUDIO_INPUT_OPTICAL = "optical";
	/**
	 * The int port constants AUDIO_INPUT_PORT_1 and AUDIO_INPUT_PORT_2 belong with the "port"
	 * input kind.
	 */
	private static final String AUDIO_INPUT_PORT = "port";
	private static final int AUDIO_INPUT_PORT_1 = 1;
	private static final int AUDIO_INPUT_PORT_2 = 2;
	private static final String AUDIO_INPUT_STATION = "station";

	// setAudioVolume step values
	private static final String AUDIO_VOLUME_MINUS = "-1";
	private static final String AUDIO_VOLUME_PLUS = "+1";

	// API Database class methods
	private static final String METHOD_GET_SUPPORTED_FILE_TYPE = "getSupportedFileType";

	// API AVContent class methods
	private static final String METHOD_SET_PLAY_CONTENT = "setPlayContent";
	private static final String METHOD_GET_CONTENT_LIST = "getContentList";
	private static final String METHOD_DELETE_CONTENT = "deleteContent";

	private static final String METHOD_SET_BUFFER_TIME = "setBufferTime";
	private static final String METHOD_SET_PLAY_NEXT_CONTENT = "setPlayNextContent";
	private static final String METHOD_SET_PLAY_PREVIOUS_CONTENT = "setPlayPreviousContent";
	/**
	 * The constant name says speed, but the method sent on the wire is "scanPlayingContent". Calls
	 * are matched on the string value, not the Java name.
	 */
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
	private static final String METHOD_REGISTER_DEVICE = "registerDevice";
	private static final String METHOD_CHECK_SAME_DATABASE = "checkSameDatabase";

	// API services
	public static final String API_SERVICES_SYSTEM = "system";
	public static final String API_SERVICES_AUDIO = "audio";
	public static final String API_SERVICES_DATABASE = "database";
	public static final String API_SERVICES_AV_CONTENT = "avContent";

	/**
	 * A fixed public value of -1, kept apart from any version the device reports.
	 */
	public static final int NEW_PLAYLIST_VERSION = -1;

	// API JsonTag
	private static final String JSON_TAG_RESULT = "result";
	private static final String JSON_TAG_ERROR = "error";

	/**
	 * Several strings here repeat elsewhere, such as "hdd" and "database" here and "hdd" in the
	 * audio inputs. Each constant stands alone, so editing one never changes the others.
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

	/**
	 * These four keys are all prefixed CHECK_SAME_DATABASE, but only the uri key is private.
	 */
	public static final String PARAMS_CHECK_SAME_DATABASE_IS_SAME_NAME = "isSameName";
	public static final String PARAMS_CHECK_SAME_DATABASE_IS_SAME_VERSION = "isSameVersion";
	private static final String PARAMS_CHECK_SAME_DATABASE_URI = "uri";
	public static final String PARAMS_CHECK_SAME_DATABASE_TYPE = "type";

	public static final String CONTENT_LIST_CONNECTED = "connected";
	public static final String CONTENT_LIST_UNCONNECTED = "unconnected";
	public static final String CONTENT_LIST_UNCONFIRMED	= "unconfirmed";
	public static final String CONTENT_LIST_DOWNLOAD = "download";
	/**
	 * Both SCOPE_FAVORITE and FAVORITE_TYPE_FAVORITE are "favorite". They belong to different
	 * fields, scope and favoriteType, so keep them as separate constants even though the text
	 * matches.
	 */
	public static final String CONTENT_LIST_SCOPE_FAVORITE = "favorite";
	public static final String CONTENT_LIST_SCOPE_SEARCH = "search";
	public static final String CONTENT_LIST_FAVORITE_TYPE_FAVORITE = "favorite";
	public static final String CONTENT_LIST_FAVORITE_TYPE_DISLIKE = "dislike";
	public static final String CONTENT_LIST_FAVORITE_TYPE_NORMAL = "normal";
	/**
	 * The name is spelled SERVEICE, but the value is "service". Callers refer to the name as it
	 * stands.
	 */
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
	/**
	 * NET_AUDIO is "audio", the same text as DELETE_CONTENT_AUDIO and CONTENT_INFO_AUDIO. Each is
	 * used in its own context.
	 */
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
	 * These are the paging fields for getContentList: stIdx is the start index and cnt is the
	 * count.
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
	/**
	 * The content-list key is "bandWidth" with a capital W. The playing-content key further down
	 * is "bandwidth". JSON keys are case-sensitive, so the two cannot be merged.
	 */
	private static final String PARAMS_GET_CONTENT_LIST_BAND_WIDTH					= "bandWidth";
	private static final String PARAMS_GET_CONTENT_LIST_LANGUAGE					= "language";
	private static final String PARAMS_GET_CONTENT_LIST_DESC						= "desc";
	private static final String PARAMS_GET_CONTENT_LIST_LOGOURL						= "logoUrl";
	private static final String PARAMS_GET_CONTENT_LIST_PROGRAM_TITLE				= "programTitle";
	private static final String PARAMS_GET_CONTENT_LIST_DURATION_SEC				= "durationSec";
	private static final String PARAMS_GET_CONTENT_LIST_START_DATE_TIME				= "startDateTime";
	/**
	 * The value uses a capital D, "stationID". The album id keys "albumID" follow the same casing.
	 */
	private static final String PARAMS_GET_CONTENT_LIST_STATION_ID					= "stationID";
	private static final String PARAMS_GET_CONTENT_LIST_FORMAT						= "format";

	private static final String PARAMS_EDIT_CONTENT_INFO_TARGET								= "target";
	private static final String PARAMS_EDIT_CONTENT_INFO_SCOPE								= "scope";
	private static final String PARAMS_EDIT_CONTENT_INFO_METHOD								= "method";

	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_AUDIO_FREQUENCY				= "audioFrequency";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_BITRATE						= "bitrate";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_AUDIO_CODEC					= "audioCodec";
	/**
	 * Both DURATION_TIME_SEC here and the content-list duration key use "durationSec", but
	 * position is "positionSec". Both are in seconds, going by the key names.
	 */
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
	/**
	 * The value "bandwidth" is all lowercase. The content-list key is "bandWidth", as noted above.
	 */
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_BAND_WIDTH					= "bandwidth";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_LANGUAGE						= "language";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_DESC							= "desc";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_GENRE						= "genre";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_ARTIST						= "artist";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_DISALLOW_INFO				= "disallowInfo";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_AD_INFO						= "adInfo";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_FILE_NAME					= "fileName";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_AUDIO_INFO					= "audioInfo";
	/**
	 * The constant is named COVER_ART_LOCATION, but the key is "coverArtUrl".
	 * CONTENT_INFO_COVER_ART_LOCATION uses the same text.
	 */
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_COVER_ART_LOCATION			= "coverArtUrl";
	public static final String PARAMS_GET_PLAYING_CONTENT_INFO_PLAYLIST_MODIFIED_VERSION 	= "playlistModifiedVersion";
	/**
	 * Both PLAYBACK_TYPE constants send "playbackControlMode". The constant name differs from the
	 * key.
	 */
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
	/**
	 * The background colour arrives as four separate channel fields, R, G, B and A, not as one
	 * packed value. All four are needed to rebuild the colour.
	 */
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

	/**
	 * Many parameter groups use "uri" as their target key. The constants are kept separate per
	 * method, so that changing one method's key never affects another method.
	 */
	private static final String PARAMS_CREATE_PLAYLIST_URI = "uri";
	private static final String PARAMS_CREATE_PLAYLIST_NAME = "name";
	private static final String PARAMS_CREATE_PLAYLIST_DATA = "data";

	private static final String PARAMS_CREATE_PLAYING_LIST_AND_QUICK_PLAY_LIST_INDEX = "listIndex";
	private static final String PARAMS_CREATE_PLAYING_LIST_AND_QUICK_PLAY_PLAYBACK_TYPE = "playbackControlMode";
	private static final String PARAMS_CREATE_PLAYING_LIST_AND_QUICK_PLAY_URI = "uri";
	/**
	 * The key "listIndex" is shared between this request and the getPlayingContentInfo reply.
	 */
	private static final String PARAMS_CREATE_PLAYING_LIST_AND_QUICK_PLAY_LIST_COUNT = "listCount";

	private static final String PARAMS_DELETE_CONTENT_URI = "uri";

	private static final String PARAMS_DELETE_PLAYLIST_URI = "uri";

	private static final String PARAMS_DOWNLOAD_BY_DIFF_URI = "uri";
	private static final String PARAMS_DOWNLOAD_BY_DIFF_TYPE = "type";
	private static final String PARAMS_DOWNLOAD_BY_DIFF_LOCATION = "location";

	// defined content playback parameter
	private static final String CONTENT_INFO_NONE = "none";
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

	/**
	 * These values contain underscores, as in "sensMe_basic". Keep them verbatim, because they are
	 * matched as exact strings.
	 */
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
	/**
	 * Metadata field names in this group are snake_case, such as "disc_number", unlike the
	 * camelCase keys used elsewhere. Do not normalise them.
	 */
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
	/**
	 * The constant name is spelled DELET, but the value is "deleteSensMe".
	 */
	private static final String CONTENT_INFO_DELET_SENS_ME = "deleteSensMe";
}
