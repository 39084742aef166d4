/*
 * Holds the application's shared constants and one lazily created singleton whose fields carry
 * browse, search, playback and local-database refresh state. It also offers static helpers for
 * dialogs, display formatting, lenient JSON reads, animations and screen-size checks. Playback
 * starts through initPlayback or playFromNfc, which run a PlayTask in the background. That task
 * builds the track list from CommonBoost or a DAO, drops disliked and unplayable entries, picks
 * the start track and position from the shuffle mode, and asks CommonControl for a playing list.
 * On success it chains a CreatePlayQueueTask that pushes the list with retries. categoryPlay must
 * store its category IDs before playback starts, because PlayTask reads them back, and the stored
 * search fragments pass screens from a finishing activity to the launcher.
 */
package jp.co.draratro.lfx.anap.entity;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.functions.LauncherActivity;
import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.albums.AlbumsFragment;
import com.draratro.ANAP.functions.appsettings.AboutFragment;
import com.draratro.ANAP.functions.appsettings.AppSettingsFragment;
import com.draratro.ANAP.functions.appsettings.EulaFragment;
import com.draratro.ANAP.functions.appsettings.SettingConnectionFragment;
import com.draratro.ANAP.functions.appsettings.UsageSelectFragment;
import com.draratro.ANAP.functions.artists.ArtistsFragment;
import com.draratro.ANAP.functions.folders.FolderViewContentsFragment;
import com.draratro.ANAP.functions.folders.FoldersFragment;
import com.draratro.ANAP.functions.fullbrowse.FullBrowserActivity;
import com.draratro.ANAP.functions.genres.GenresFragment;
import com.draratro.ANAP.functions.input.InputFragment;
import com.draratro.ANAP.functions.internetradio.InternetRadioConstant;
import com.draratro.ANAP.functions.internetradio.InternetRadioFragment;
import com.draratro.ANAP.functions.internetradio.InternetRadioServiceFragment;
import com.draratro.ANAP.functions.internetradio.LogoCache;
import com.draratro.ANAP.functions.internetradio.TermsOfUseFragment;
import com.draratro.ANAP.functions.internetradio.radiko.RadikoFragment;
import com.draratro.ANAP.functions.internetradio.spotify.SpotifyFragment;
import com.draratro.ANAP.functions.internetradio.tunein.TuneInFragment;
import com.draratro.ANAP.functions.internetradio.vtuner.VTunerFragment;
import com.draratro.ANAP.functions.musictransfer.mobile.MusicTransferMobileFragment;
import com.draratro.ANAP.functions.nfc.NfcConstants;
import com.draratro.ANAP.functions.nfc.write.NfcSettingDialog;
import com.draratro.ANAP.functions.playback.GetMusicInfoFragment;
import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.ANAP.functions.playlists.AddToPlaylistsFragment;
import com.draratro.ANAP.functions.playlists.AddTracksFragment;
import com.draratro.ANAP.functions.playlists.EditPlaylistsFragment;
import com.draratro.ANAP.functions.playlists.PlaylistInfo;
import com.draratro.ANAP.functions.search.MusicSearchFragment;
import com.draratro.ANAP.functions.search.StationSearchFragment;
import com.draratro.ANAP.functions.sensme.EditSensMeDialog;
import com.draratro.ANAP.functions.tracks.TracksFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.dao.DeleteContentDao;
import jp.co.draratro.lfx.anap.dao.FolderViewDao;
import jp.co.draratro.lfx.anap.dao.GetMusicInfoDao;
import jp.co.draratro.lfx.anap.dao.ListAreaDao;
import jp.co.draratro.lfx.anap.dao.ListConditionDao;
import jp.co.draratro.lfx.anap.dao.PlayListDao;
import jp.co.draratro.lfx.anap.dao.SensMeDao;
import jp.co.draratro.lfx.anap.view.MarqueeView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * the singleton object for all common use
 * 
 */
@SuppressLint({"DefaultLocale", "SimpleDateFormat"})
public final class Common {

    // Public and static, so any caller can read or write it without getInstance. It starts true,
    // which makes setSearchResultDisplay leave lists untouched until setUnSupportedFeature turns
    // it off.
    public static boolean mIsUnsupportedFeature = true;
    private static boolean mIsTrackUseCountVisible = false;
    // Holds one of the TRACKS_DISPLAY_* values. setSearchResultDisplay reads it to decide which
    // ratings stay in a search result.
    private static int mTracksDisplayType = Common.TRACKS_DISPLAY_ALL;

    public static boolean isUnsupportedFeature() {
        return mIsUnsupportedFeature;
    }

    // Stores the flag in memory and through CommonPreference, so the setting persists. Enabling
    // also forces the use-count display off, since !enable is false there. Disabling leaves that
    // visibility as it was, so callers that want counts shown must call setTrackUseCountVisible
    // themselves.
    public static void setUnSupportedFeature(Context con, boolean enable) {
        mIsUnsupportedFeature = enable;
        CommonPreference.getInstance().setUnsupportedFeature(con, mIsUnsupportedFeature);
        if (enable) {
            mIsTrackUseCountVisible = !enable;
        }
    }

    // Stored without any check, so a later setUnSupportedFeature(con, true) still overrides it to
    // false.
    public static void setTrackUseCountVisible(boolean isVisible) {
        mIsTrackUseCountVisible = isVisible;
    }

    public static boolean isTrackUseCountVisible() {
        return mIsTrackUseCountVisible;
    }

    public static void setTracksDisplayType(int type) {
        mTracksDisplayType = type;
    }

    public static int getTracksDisplayType() {
        return mTracksDisplayType;
    }

    // Filters the list in place by rating. Nothing is removed while the unsupported-feature flag
    // is on or the display type is TRACKS_DISPLAY_ALL. An unknown type also removes nothing,
    // because no branch matches it.
    public static void setSearchResultDisplay(ArrayList<ListSearchInfo> array) {
        if (!Common.isUnsupportedFeature()) {
            int type = Common.getTracksDisplayType();
            if (type != Common.TRACKS_DISPLAY_ALL) {
                // Runs from the end so that a removal never shifts an element not yet checked.
                // Example with ONLY_FAVORITE and ratings [1, 0, -1, 1]: index 2 and then index 1
                // are removed, and the two favorites stay in their original order.
                for (int i = array.size() - 1; i >= 0; i--) {
                    if (type == Common.TRACKS_DISPLAY_EXCLUDE_DISLIKE) {
                        if (array.get(i).getRatingType() == Common.RATING_TYPE_DISLIKE) {
                            array.remove(i);
                        }
                    } else if (type == Common.TRACKS_DISPLAY_ONLY_FAVORITE) {
                        if (array.get(i).getRatingType() != Common.RATING_TYPE_FAVORITE) {
                            array.remove(i);
                        }
                    } else if (type == Common.TRACKS_DISPLAY_ONLY_DISLIKE) {
                        if (array.get(i).getRatingType() != Common.RATING_TYPE_DISLIKE) {
                            array.remove(i);
                        }
                    }
                }
            }
        }
    }

    // //////////////////////////////////////////////////////////
    // Constant Error
    // //////////////////////////////////////////////////////////
    public static final int ERROR_NONE = 0;
    public static final int ERROR_MODEL = 257;
    public static final int ERROR_PRODUCT = 258;
    public static final int ERROR_MACADDR = 259;
    public static final int ERROR_NAME = 260;
    public static final int ERROR_LANG = 261;
    public static final int ERROR_AREA = 262;
    public static final int ERROR_GENERATION = 263;
    public static final int ERROR_REGION = 264;
    public static final int ERROR_CID = 265;
    public static final int ERROR_SERIAL = 266;
    public static final int ERROR_CREATE_HAPID = 267;

    // //////////////////////////////////////////////////////////
    // Constant Animation
    // //////////////////////////////////////////////////////////
    public static final int ANIMATION_FADE = 0;
    public static final int ANIMATION_PUSH = 1;

    // //////////////////////////////////////////////////////////
    // variable for static instance
    // //////////////////////////////////////////////////////////
    public static int SORT_PLACE_NONE = -2;
    public static final int SORT_PLACE_EXCEPT = -1;
    public static final int SORT_PLACE_TRACKS = 0;
    public static final int SORT_PLACE_ADDTRACKS = 1;

    // Distinct request codes for runtime permission prompts, so one result callback can tell the
    // storage and notification requests apart.
    public static int REQUEST_CODE_PERMISSION_STORAGE_MUSICTRANSFER = 1;
    public static int REQUEST_CODE_PERMISSION_STORAGE_EDIT_MUSIC_INFO = 2;
    public static int REQUEST_CODE_PERMISSION_POST_NOTIFICATION = 3;

    // //////////////////////////////////////////////////////////
    // Constant Animation
    // //////////////////////////////////////////////////////////
    public static final int ACTIVITY_PUSHUP_IN_ANIMATION = R.anim.fade_in;
    // All six transition constants resolve to the same fade_in and fade_out pair.
    // overridePendingTransition therefore looks the same for ANIMATION_PUSH and ANIMATION_FADE.
    public static final int ACTIVITY_PUSHUP_OUT_ANIMATION = R.anim.fade_out;
    public static final int ACTIVITY_PUSHDOWN_IN_ANIMATION = R.anim.fade_in;
    public static final int ACTIVITY_PUSHDOWN_OUT_ANIMATION = R.anim.fade_out;
    public static final int ACTIVITY_FADE_IN_ANIMATION = R.anim.fade_in;
    public static final int ACTIVITY_FADE_OUT_ANIMATION = R.anim.fade_out;
    private static final boolean FRAGMENT_ANIMATION = true;

    // //////////////////////////////////////////////////////////
    // Activity type
    // //////////////////////////////////////////////////////////
    public static final int ACTIVITY_TYPE_PLAYBACK = 0;
    public static final int ACTIVITY_TYPE_FULLBROWSE = 1;

    // //////////////////////////////////////////////////////////
    // Constant Music Transfer
    // //////////////////////////////////////////////////////////
    public static final int MUSIC_TRANSFER_SORT_TYPE_NAME = 0;
    public static final int MUSIC_TRANSFER_SORT_TYPE_DATE = 1;

    // //////////////////////////////////////////////////////////
    // Constant Storage Mode
    // //////////////////////////////////////////////////////////
    /** delete Track */
    public static final int DELETE_TYPE_TRACK = 0;
    /** delete Folder */
    public static final int DELETE_TYPE_FOLDER = 1;

    // //////////////////////////////////////////////////////////
    // Constant Browse Mode
    // //////////////////////////////////////////////////////////
    public static final int BASE_TYPE_BROWSE = 0;
    public static final int BASE_TYPE_FULLBROWSE = 1;

    // //////////////////////////////////////////////////////////
    // Constant Sort
    // //////////////////////////////////////////////////////////
    /** sort type: name */
    public static final int SORT_TYPE_NAME = 0;
    /** sort type: year */
    public static final int SORT_TYPE_YEAR = 1;
    /** sort type: track number of album */
    public static final int SORT_TYPE_TRACKNO_OF_ALBUM = 2;
    /** sort type: newly */
    public static final int SORT_TYPE_NEWLY = 3;
    /** sort type: early */
    public static final int SORT_TYPE_EARLY = 4;
    /** sort type: name (descending) */
    public static final int SORT_TYPE_NAME_DESC = 5;
    /** sort type: year (descending) */
    public static final int SORT_TYPE_YEAR_DESC = 6;
    /** sort type: track number of album (descending) */
    public static final int SORT_TYPE_TRACKNO_OF_ALBUM_DESC = 7;
    /** sort type: most played */
    public static final int SORT_TYPE_MOST_PLAY = 8;
    /** sort type: least played */
    public static final int SORT_TYPE_LEAST_PLAY = 9;
    /** sort type: none */
    public static final int SORT_TYPE_NONE = -1;

    public static final int SORT_PLAYLIST_TYPE_NAME = 0;
    public static final int SORT_PLAYLIST_TYPE_NAME_DESC = 1;
    public static final int SORT_PLAYLIST_TYPE_ID_DESC = 2;
    public static final int SORT_PLAYLIST_TYPE_ID = 3;
    public static final int SORT_PLAYLIST_TYPE_TRACKNUM_DESC = 4;
    public static final int SORT_PLAYLIST_TYPE_TRACKNUM = 5;

    // //////////////////////////////////////////////////////////
    // Constant Jump
    // //////////////////////////////////////////////////////////
    /** jump to Genre */
    public static final int JUMP_GENRE = 0;
    /** jump to Artist */
    public static final int JUMP_ARTIST = 1;
    /** jump to Album */
    public static final int JUMP_ALBUM = 2;
    /** jump to Folder */
    public static final int JUMP_FOLDER = 3;

    // //////////////////////////////////////////////////////////
    // Constant Request
    // //////////////////////////////////////////////////////////
    /** request : play */
    public static final int REQUEST_PLAY = 0;
    /** request : edit */
    public static final int REQUEST_EDIT = 1;

    // //////////////////////////////////////////////////////////
    // Constant Database
    // //////////////////////////////////////////////////////////
    public static final String HDD_BROWSE_DB_NAME = "hdd_browse.db";
    public static final String DEMO_BROWSE_DB_NAME = "demo_browse.db";

    // //////////////////////////////////////////////////////////
    // Constant extra key
    // //////////////////////////////////////////////////////////
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_PATH = "key_path";
    public static final String KEY_POSITION = "key_position";

    public static final String KEY_PLAYBACK_TYPE = "key_playback_type";
    public static final String KEY_ALL_PLAY = "key_all_play";
    public static final String KEY_BASE_TYPE = "key_base_type";
    public static final String KEY_NFC_MESSAGE = "key_nfc_message";
    public static final String KEY_NFC_MESSAGE_TYPE = "key_nfc_message_type";
    public static final String KEY_NFC_TAG = "key_nfc_tag";
    public static final String KEY_PLAYBACK_ID = "key_playback_id";

    public static final String KEY_SERVICE = "key_service";
    public static final String KEY_STATION_ID = "key_station_id";
    public static final String KEY_LIST_CON_RADIO_ARRAY = "key_list_con_radio_array";
    public static final String KEY_GET_MUSIC_INFO = "key_get_music_info";
    public static final String KEY_GET_MUSIC_INFO_SCOPE = "key_get_music_info_scope";
    public static final String KEY_EDIT_MUSIC_INFO = "key_edit_music_info";
    public static final String KEY_EDIT_ALBUM_INFO = "key_edit_album_info";
    public static final String KEY_AUDIO_ID = "key_audio_id";
    public static final String KEY_ALBUM_ID = "key_album_id";
    public static final String KEY_FOLDER_ID = "key_folder_id";
    public static final String KEY_ID = "key_id";
    public static final String KEY_CONTENT_SCOPE = "key_content_scope";
    public static final String KEY_BREADCRUMB = "key_breadcrumb";
    public static final String KEY_SEARCH_WORD = "key_search_word";
    public static final String KEY_CLOSE_SEARCH = "key_close_search";
    public static final String KEY_FROM_RADIO = "key_from_radio";
    public static final String KEY_FROM_MAIN_ACTIVITY = "key_from_main_activity";
    public static final String KEY_PLAYLIST_NAME = "key_playlist_name";
    public static final String KEY_OBJECT_ID_FOR_STATION_HISTORY = "key_object_id_for_station_history";
    public static final String KEY_LAYER_METHOD_FOR_STATION_HISTORY = "key_layer_method_for_station_history";
    public static final String KEY_PUSH_HOME_BUTTON = "key_push_home_button";
    // Scope values sent under KEY_CONTENT_SCOPE and KEY_GET_MUSIC_INFO_SCOPE. checkGetMusicInfo
    // compares against SCOPE_FOLDER and SCOPE_ALBUM to choose how it collects track IDs, and
    // treats anything else as a single track.
    public static final String SCOPE_FOLDER = "folder";
    public static final String SCOPE_ALBUM = "album";
    public static final String SCOPE_TRACK = "track";
    public static final String SCOPE_COMBINE = "combineAlbumInFolder";

    // //////////////////////////////////////////////////////////
    // Intent Action name
    // //////////////////////////////////////////////////////////
    public static final String ACTION_BACK_TO_LAUNCHER = "action_back_to_launcher";

    // //////////////////////////////////////////////////////////
    // Content type
    // //////////////////////////////////////////////////////////
    public static final int NONE_TYPE = 0;
    // GENRE_TYPE, ARTIST_TYPE and ALBUM_TYPE also select the category-play slot in
    // setIdCategoryPlay and getIdCategoryPlay. They also select which ListCondition list
    // getCategoryId reads and which category jumpTargetList preselects.
    public static final int GENRE_TYPE = 1;
    public static final int ARTIST_TYPE = 2;
    public static final int ALBUM_TYPE = 261;
    public static final int FAVORITE_TYPE = 265;
    public static final int TRACK_TYPE = 264;
    public static final int FOLDER_TYPE = 274;
    public static final int FILE_TYPE = 275;
    public static final int SENSME_TYPE = 272;
    public static final int STATION_TYPE = 273;

    // //////////////////////////////////////////////////////////
    // Playback type
    // //////////////////////////////////////////////////////////
    public static final int PLAYBACK_TYPE_TRACKS = 1;
    // PlayTask.doInBackground switches on these values to decide where the track list comes from,
    // which list type string it sends, and how it turns the position into a start index. Only
    // equality matters there, never numeric order.
    public static final int PLAYBACK_TYPE_SENSMES = 2;
    public static final int PLAYBACK_TYPE_PLAYLISTS = 3;
    public static final int PLAYBACK_TYPE_PLAYLISTS_TRACKS = 4;
    public static final int PLAYBACK_TYPE_FULL_BROWSER = 5;
    public static final int PLAYBACK_TYPE_FAVORITE = 6;
    public static final int PLAYBACK_TYPE_INTERNET_RADIO_SELECT = 7;
    public static final int PLAYBACK_TYPE_INTERNET_RADIO_HISTORY = 8;
    public static final int PLAYBACK_TYPE_INTERNET_RADIO_FAVORITE = 9;
    public static final int PLAYBACK_TYPE_SEARCH_TRACKS = 10;
    public static final int PLAYBACK_TYPE_CATEGORY_ALL_PLAY = 11;
    public static final int PLAYBACK_TYPE_FOLDER_FILES = 12;
    public static final int PLAYBACK_TYPE_FOLDER_ALL_PLAY = 13;
    public static final int PLAYBACK_TYPE_SEARCH_FILES = 14;
    public static final int PLAYBACK_TYPE_SEARCH_CATEGORY_ALL_PLAY = 15;
    public static final int PLAYBACK_TYPE_FAVORITE_NFC = 16;
    public static final int PLAYBACK_TYPE_UNREGISTERED_SENSMES = 17;
    public static final int PLAYBACK_TYPE_INTERNET_RADIO_DOWNLOAD = 18;
    public static final int PLAYBACK_TYPE_INACTIVE = 19;
    // initPlayback returns at once for PLAYBACK_TYPE_HOMES, so no PlayTask is ever created for it.
    public static final int PLAYBACK_TYPE_HOMES = 0;

    // //////////////////////////////////////////////////////////
    // Search status
    // //////////////////////////////////////////////////////////
    public static final int SEARCH_PLACE_LAUNCHER = 0;
    public static final int SEARCH_PLACE_PLAYBACK = 1;
    public static final int SEARCH_PLACE_FULLBROWSER = 2;
    // showGetMusicInfo branches on these. NONE, LAUNCHER and FULLBROWSER launch a new
    // PlaybackActivity, while PLAYBACK replaces the fragment inside the running one. addToPlaylist
    // uses LAUNCHER, FULLBROWSER and PLAYBACK to decide how its fragments are shown.
    public static final int SEARCH_PLACE_NONE = -1;

    public static final int SEARCH_EVENT_CLOSE = 0;
    public static final int SEARCH_EVENT_CHANGE = 1;
    public static final int SEARCH_EVENT_SUBMIT = 2;
    public static final int SEARCH_EVENT_SEARCHFRAGMENT = 3;

    public static final int SEARCH_START_COUNT = 3;

    public static final int SEARCH_TARGET_MUSIC = 0;
    public static final int SEARCH_TARGET_STATION = 1;

    // //////////////////////////////////////////////////////////
    // Launch type
    // //////////////////////////////////////////////////////////
    /** start from playback activity */
    public static final int LAUNCH_TYPE_PLAYBACK = 0;
    /** start from full browser activity */
    public static final int LAUNCH_TYPE_BROWSE = 1;

    // //////////////////////////////////////////////////////////
    // Play mode
    // //////////////////////////////////////////////////////////
    public static final int POWER_STATUS_NONE = -1;
    public static final int POWER_STATUS_POWEROFF = 0;
    // updateByExternalStorage only queries the storage condition while CommonSoundInfo reports
    // POWER_STATUS_POWERON.
    public static final int POWER_STATUS_POWERON = 1;
    public static final int POWER_STATUS_PLAY = 2;
    public static final int POWER_STATUS_DATABASE_READY = -2;
    public static final int POWER_STATUS_UNDEFINED = -3;
    public static final int POWER_STATUS_OFFLINE = -4;

    public static final int PLAYER_STATUS_OK = 0;
    public static final int PLAYER_STATUS_NG = 1;
    public static final int PLAYER_STATUS_PLAY = 101;
    public static final int PLAYER_STATUS_STOP = 102;
    public static final int PLAYER_STATUS_PAUSE = 103;

    // //////////////////////////////////////////////////////////
    // File type
    // //////////////////////////////////////////////////////////
    /** File Type to Unknown */
    private static final int FILE_FORMAT_UNKNOWN = 0;
    /** File Type to WAV PCM */
    private static final int FILE_FORMAT_WAVPCM = 0x10;
    /** File Type to AIFF PCM */
    private static final int FILE_FORMAT_AIFFPCM = 0x20;
    /** File Type to FLAC */
    private static final int FILE_FORMAT_FLAC = 0x30;
    /** File Type to ALAC */
    private static final int FILE_FORMAT_ALAC = 0x40;
    /** File Type to MP3 */
    private static final int FILE_FORMAT_MP3 = 0x50;
    /** File Type to AAC */
    private static final int FILE_FORMAT_AAC = 0x60;
    /** File Type to ATRAC */
    private static final int FILE_FORMAT_ATRAC = 0x70;
    // Family codes sit in the high nibble and variants in the low one. getFormatString and
    // getFormat mask with 0xF0, so 0x73 & 0xF0 = 0x70 and this code still reads as ATRAC.
    // getFormat then checks the full value to show rate and depth instead of a bitrate.
    private static final int FILE_FORMAT_ATRAC_DB_LOSLESS = 0x73;
    /** File Type to WMA */
    private static final int FILE_FORMAT_WMA = 0x80;
    /** File Type to WMA DB LOSSLESS*/
    private static final int FILE_FORMAT_WMA_DB_LOSLESS = 0x83;
    /** File Type to DSD */
    private static final int FILE_FORMAT_DSD = 0x90;
    /** File Type to VORBIS */
    private static final int FILE_FORMAT_VORBIS = 0xA0;

    // //////////////////////////////////////////////////////////
    // Playing Codec
    // //////////////////////////////////////////////////////////
    public static final String PLAYING_FILE_FORMAT_LPCM = "lpcm";
    // Lowercase codec names as reported for a playing track. getPlayingCodecString folds the
    // lossless and pro variants into their family label and turns "lpcm", null or any unlisted
    // name into an empty label.
    public static final String PLAYING_FILE_FORMAT_WAVPCM = "wav";
    public static final String PLAYING_FILE_FORMAT_AIFFPCM = "aiff";
    public static final String PLAYING_FILE_FORMAT_FLAC = "flac";
    public static final String PLAYING_FILE_FORMAT_ALAC = "alac";
    public static final String PLAYING_FILE_FORMAT_MP3 = "mp3";
    public static final String PLAYING_FILE_FORMAT_AAC = "aac";
    public static final String PLAYING_FILE_FORMAT_ATRAC = "atrac";
    public static final String PLAYING_FILE_FORMAT_ATRAC_LOSSLESS = "atraclossless";
    public static final String PLAYING_FILE_FORMAT_WMA = "wma";
    public static final String PLAYING_FILE_FORMAT_WMA_PRO = "wmapro";
    public static final String PLAYING_FILE_FORMAT_WMA_LOSSLESS = "wmalossless";
    public static final String PLAYING_FILE_FORMAT_DSD = "dsd";
    public static final String PLAYING_FILE_FORMAT_VORBIS = "vorbis";
    public static final String PLAYING_FILE_FORMAT_UNKNOWN = "";

    // Unit suffixes getFormat appends right after the number, with no space, as in "96.0kHz".
    public static final String KHZ = "kHz";
    public static final String BIT = "bit";
    public static final String KBPS = "kbps";

    // //////////////////////////////////////////////////////////
    // Input type
    // //////////////////////////////////////////////////////////
    public static final int INPUT_TYPE_HDD = 0;
    public static final int INPUT_TYPE_OPTICAL_1 = 1;
    public static final int INPUT_TYPE_COAXIAL_1 = 2;
    public static final int INPUT_TYPE_LINE_1 = 3;
    public static final int INPUT_TYPE_LINE_2 = 4;

    // //////////////////////////////////////////////////////////
    // Result code
    // //////////////////////////////////////////////////////////
    public static final int HTTP_RESULT_CODE_SUCCESS = 0;
    public static final int HTTP_RESULT_CODE_UNEXPECTEDERR = -100;
    public static final int HTTP_RESULT_CODE_ERROR = 1;
    public static final int HTTP_RESULT_CODE_TIMEOUT = 2;
    public static final int HTTP_RESULT_CODE_ILLEGAL_ARGUMENT = 3;
    public static final int HTTP_RESULT_CODE_ILLEGAL_STATE = 7;
    public static final int HTTP_RESULT_CODE_UNSUPPORTED_OPERATION = 15;
    public static final int HTTP_RESULT_CODE_NODATA = 41001;
    public static final int HTTP_RESULT_CODE_41030 = 41030;
    public static final int HTTP_RESULT_CODE_41031 = 41031;
    public static final int HTTP_RESULT_CODE_41032 = 41032;
    public static final int HTTP_RESULT_CODE_41033 = 41033;
    public static final int HTTP_RESULT_CODE_41034 = 41034;
    public static final int HTTP_RESULT_CODE_41036 = 41036;
    public static final int HTTP_RESULT_CODE_OVER_MAXIMUM = 41035;
    public static final int HTTP_RESULT_CODE_DB_ERROR = 41040;
    public static final int HTTP_RESULT_CODE_INPROGRESS = 41041;
    public static final int HTTP_RESULT_CODE_DB_TRACK_DUPLICATION = 41042;
    public static final int HTTP_RESULT_CODE_TUNEIN_OBTAINREGCODEERR = 41043;
    public static final int HTTP_RESULT_CODE_TUNEIN_REMOVEREGERR = 41044;
    public static final int HTTP_RESULT_CODE_ADDFAVORITES_ERROR = 41045;
    public static final int HTTP_RESULT_CODE_SPOTIFY_RESTRICTED = 41046;
    public static final int HTTP_RESULT_CODE_TUNEIN_ACCOUNTRESTRICTEDERR = 41046;
    public static final int HTTP_RESULT_CODE_ERR_OPERATON_NOT_SUPPORTED = 41047;
    public static final int HTTP_RESULT_CODE_SPOTIFY_FAILED_SERVICE_LOGIN = 41048;

    // //////////////////////////////////////////////////////////
    // DB update result code
    // //////////////////////////////////////////////////////////
    public static final int DB_UPDATE_SUCCESS = 0;
    public static final int DB_UPDATE_FAILED = 1;
    public static final int DB_UPDATE_NONE = 2;
    public static final int DB_UPDATE_CANCEL = 3;

    // //////////////////////////////////////////////////////////
    // Maximum processing
    // //////////////////////////////////////////////////////////
    public static final int SAVING_LIMIT = 99;
    // SAVING_LIMIT caps the tracks checkGetMusicInfo accepts at 99. PLAYLIST_SAVING_LIMIT is the
    // bound in isCreatePlaylist, which allows a new playlist only while fewer than 100 non-smart
    // playlists exist.
    public static final int PLAYLIST_SAVING_LIMIT = 100;
    public static final int PLAYLIST_TRACKS_SAVING_LIMIT = 1000;
    // Measured in UTF-8 bytes, not characters, by isOverPath.
    public static final int PATH_MAX_LENGTH = 1000;
    public static final int DISCNO_MAX_LENGTH = 2;
    public static final int TRACKNO_MAX_LENGTH = 3;
    public static final int YEAR_MAX_LENGTH = 4;
    public static final int SEARCH_MAX_LENGTH = 64;

    // //////////////////////////////////////////////////////////
    // Etc.
    // //////////////////////////////////////////////////////////
    public static final int CONTENTS_NORMAL = 0;
    // Results of checkContents and the check* wrappers. NONE means an empty list, UNPLAYABLE means
    // tracks exist but none can play, and NORMAL means at least one can.
    public static final int CONTENTS_UNPLAYABLE = 1;
    public static final int CONTENTS_NONE = 2;

    // Compared with ListAreaAudio.getPlayable() in the filtering helpers and in PlayTask, where
    // only PLAYABLE tracks count as startable.
    public static final int PLAYABLE = 1;
    public static final int UNPLAYABLE = 0;

    public static final String SELECT_STATION = "station";

    public static final int IMAGE_SIZE_HAP_ICON = 48;
    public static final int IMAGE_SIZE_VTUNER_ICON = 78;
    public static final int IMAGE_SIZE_ALBUM_ART_THUMBNAIL = 100;
    public static final int IMAGE_SIZE_RADIKO_CM_ICON = 303;
    public static final int IMAGE_SIZE_STANDARD_ALBUM_ART = 400;

    public static final int IMAGE_SIZE_SAVE_ALBUM_ART = 1000;

    // Results of checkGenerationAndDatabaseRefresh, ordered from no action through recommended
    // updates to required updates.
    public static final int GENERATION_ERROR = -1;
    public static final int GENERATION_NONE = 0;
    public static final int GENERATION_RECOMMEND_UPDATE_MOBILE = 1;
    public static final int GENERATION_RECOMMEND_UPDATE_ANAP = 2;
    public static final int GENERATION_NEED_UPDATE_MOBILE = 3;
    public static final int GENERATION_NEED_UPDATE_ANAP = 4;

    // SPACE_STR holds no characters. It is this class's default for missing strings and
    // getFormatString's result for an unknown family.
    public static final String SPACE_STR = "";
    public static final String NONE = "";
    public static final String BREADCRUMB_SEPARATE = " / ";

    // Error type strings recognised by showStationPlayingError, each mapped to one message
    // resource.
    private static final String STATION_PLAYING_ERROR_TYPE_CONNECTION = "connection";
    private static final String STATION_PLAYING_ERROR_TYPE_DATA = "data";
    private static final String STATION_PLAYING_ERROR_TYPE_LOGIN = "login";
    private static final String STATION_PLAYING_ERROR_TYPE_CONTROL = "control";

    public static final String BACKSTACK_INTERNETRADIO_FRAGMENT = "BACKSTACK_INTERNETRADIO_FRAGMENT";

    // //////////////////////////////////////////////////////////
    // Favorite
    // //////////////////////////////////////////////////////////
    public static final String FAVORITE = "favorite";
    public static final String DISLIKE = "dislike";
    // Several of these strings, with TRACK, SENSME, FOLDER and SELECT_STATION, are the list types
    // PlayTask passes to CommonControl when it creates a playing list.
    public static final String STATION_FAVORITE = "stationFavorite";
    public static final String STATION_HISTORY = "stationHistory";
    public static final String DOWNLOAD = "download";
    public static final String SENSME = "sensMe";
    public static final String TRACK = "track";
    public static final String FOLDER = "folder";
    public static final String INACTIVE = "inactive";

    public static final String AUTO = "auto";
    public static final String ON = "on";
    public static final String OFF = "off";
    public static final String TOGGLE = "toggle";

    // Rating values used across the class. Disliked tracks are dropped from playback lists, except
    // the one the user picked. Favorites get an icon, and NOMAL or UNDEF get resource 0 from
    // getRatingResource.
    public static final int RATING_TYPE_NOMAL = 0;
    public static final int RATING_TYPE_DISLIKE = -1;
    public static final int RATING_TYPE_FAVORITE = 1;
    public static final int RATING_TYPE_UNDEF = -2;

    // //////////////////////////////////////////////////////////
    // Filter for browse
    // //////////////////////////////////////////////////////////
    public static final int TRACKS_DISPLAY_ALL = 0;
    // Values for setTracksDisplayType. setSearchResultDisplay keeps favorites only, dislikes only,
    // everything but dislikes, or everything.
    public static final int TRACKS_DISPLAY_ONLY_FAVORITE = 1;
    public static final int TRACKS_DISPLAY_ONLY_DISLIKE = 2;
    public static final int TRACKS_DISPLAY_EXCLUDE_DISLIKE = 3;

    // checkGetMusicInfo, showEditSensMe and addToPlaylist proceed only when CommonSoundInfo
    // reports NOT_NEED_UPDATE. Otherwise they show a sync error dialog.
    public static final int DATABASE_STATUS_NOT_NEED_UPDATE = 0;
    public static final int DATABASE_STATUS_NEED_UPDATE = 1;
    public static final int DATABASE_STATUS_ERROR = -1;

    public static final String NORMAL = "normal";

    // Edit SensMe
    public static final int EDITSENSME_TYPE_TRACK = 0;
    public static final int EDITSENSME_TYPE_FILE = 1;
    public static final int EDITSENSME_TYPE_ALBUM = 2;
    public static final int EDITSENSME_TYPE_FOLDER = 3;

    public static final int EDITSENSME_METHOD_ADD = 0;
    public static final int EDITSENSME_METHOD_DELETE = 1;
    public static final int EDITSENSME_METHOD_RESET = 2;
    public static final int EDITSENSME_METHOD_RESTORE = 3;

    public static final int EDIT_MUSIC_INFO_TYPE_PLAYBACK = 0;
    public static final int EDIT_MUSIC_INFO_TYPE_TRACK = 1;
    public static final int EDIT_MUSIC_INFO_TYPE_ALBUM = 2;
    public static final int EDIT_MUSIC_INFO_TYPE_SEARCH_TRACK = 3;
    public static final int EDIT_MUSIC_INFO_TYPE_SEARCH_ALBUM = 4;
    public static final int EDIT_MUSIC_INFO_TYPE_FOLDER = 5;
    public static final int EDIT_MUSIC_INFO_TYPE_SEARCH_FOLDER = 6;

    public static final int EDIT_ALBUM_COMBINE = 1;
    public static final int EDIT_ALBUM_DIVIDE = 2;

    public static final String MUSIC_INFO_UPDATE = "update";
    public static final String MUSIC_INFO_NO_UPDATE = "noUpdate";

    /** volume minimum */
    public static final int MIN_VOLUME = 0;
    /** volume maximum */
    public static final int MAX_VOLUME = 74;

    public static final int MAX_USECOUNT = 9999;

    public static final String HELP_URL = "https://help.example/help/ha/hap1/";
    // Master switch read by isNfcExec. While false, isNfcSupported returns false on every device.
    public static final boolean NFC = true;
    public static final boolean NFC_RADIO = false;

    public static final int SLEEP_NONE = -2;
    public static final int SLEEP_OFF = -1;

    // The pattern has no zone field, so getDateTime parses the text in the device's default time
    // zone.
    private static final String ISO8601 = "yyyy-MM-dd'T'HH:mm:ss";
    // Zero-padded two-digit fields. getTimeForDisp uses them for minutes:seconds or
    // hours:minutes:seconds, and getDateTime uses them for hours:minutes.
    private static final String PLAY_TIME = "%02d:%02d";
    private static final String PLAY_TIME_LONG = "%02d:%02d:%02d";

    /**
     * Sony Tablet S model name
     */
    private static final String SONY_TABLET_NAME = "Sony Tablet S";

    /**
     * display size for determining tablet or not
     * tablet if display size is more than 6.4-inch.
     */
    private static final double DETERMINATION_DISPLAY_SIZE = 6.4;

    /**
     * Common instance
     */
    private static Common mInstance = null;

    /**
     * CreatePlayQueueTask instance
     */
    private CreatePlayQueueTask mCreatePlayQueueTask;

    /**
     * PlayTask instance
     */
    private PlayTask mPlayTask;

    /**
     * sort Type
     */
    private int mSortType = SORT_TYPE_TRACKNO_OF_ALBUM;

    // Sort choices for the full browser and the add-tracks screen. They use the
    // SORT_PLAYLIST_TYPE_* values, not SORT_TYPE_*.
    private int mSortTypeFullBrowse = SORT_PLAYLIST_TYPE_NAME;

    private int mSortTypeAddTracks = SORT_PLAYLIST_TYPE_NAME;

    public static ArrayList<ListAreaAudio> addList;

    /**
     * update local DB(Audio) flag
     */
    private boolean mUpdateAudio = false;
    /**
     * update local DB(Album) flag
     */
    private boolean mUpdateAlbum = false;
    /**
     * update local DB(Artist) flag
     */
    private boolean mUpdateArtist = false;
    /**
     * update local DB(Genre) flag
     */
    private boolean mUpdateGenre = false;
    /**
     * update local DB(Favorite) flag
     */
    private boolean mUpdateFavorite = false;
    /**
     * update local DB(Playlist) flag
     */
    private boolean mUpdatePlaylist = false;

    // One of the eleven dirty flags that setUpdateLocalDB raises together and clearUpdateLocalDB
    // lowers together.
    private boolean mUpdatePlaylistTrack = false;

    /**
     * update local DB(Folder) flag
     */
    private boolean mUpdateFolder = false;
    /**
     * update local DB(Search) flag
     */
    private boolean mUpdateSearch = false;

    /**
     * update local DB(SensMe) flag
     */
    private boolean mUpdateSensme = false;

    /**
     * update local DB(UnregisteredSensMe) flag
     */
    private boolean mUpdateUnregisteredSensme = false;

    /**
     * Favorite changed flag
     */
    private boolean mFavoriteChanged = false;

    /**
     * store using RadioServiceArray
     */
    private ArrayList<ListRadioInfo> mRadioServiceArray = null;

    /**
     * DB updating flag
     */
    private boolean mDbUpdating = false;

    /**
     * Flag to logout per radio service
     */
    private HashMap<String, Boolean> mNeedLogoutMap = new HashMap<String, Boolean>();

    // Handoff slots. jumpTargetList and addToPlaylist fill them before finishing an activity so
    // the launcher can show the two fragments afterwards. The clear methods empty them once they
    // are consumed.
    private FunctionFragment mSearchResultFragment = null;
    private FunctionFragment mSearchCategoryFragment = null;

    // Search words kept separately for track search and station search on the playback screen, so
    // switching target does not lose the other word.
    private String mSearchStrForPlaybackAudio = "";
    private String mSearchStrForPlaybackStation = "";

    /**
     * Check toast for connection setting
     */
    private boolean mShowConnection = false;

    /**
     * RadioLogo Cache
     */
    private SparseArray<Bitmap> mRadioLogoMap = new SparseArray<Bitmap>();

    /**
     * Favorite changed IDs
     */
    private ArrayList<String> mChangeFavoriteStationIdArray = new ArrayList<String>();

    // Category-play slots, three for the browse screen and three for the full browser.
    // categoryPlay writes the browse trio, and PlayTask reads the trio that matches its activity
    // type. An empty string is stored when no single category was selected.
    private String mGenreIdForCategoryPlay = "";
    private String mArtistIdForCategoryPlay = "";
    private String mAlbumIdForCategoryPlay = "";
    private String mFullBrowseGenreIdForCategoryPlay = "";
    private String mFullBrowseArtistIdForCategoryPlay = "";
    private String mFullBrowseAlbumIdForCategoryPlay = "";

    // The setters replace the list object itself, and the getters return that same object, so
    // callers share one list with this singleton.
    private ArrayList<String> mSupportedArray = new ArrayList<String>();

    private ArrayList<Integer> mSupportedSleepArray = new ArrayList<Integer>();

    // Set by NFC code through setNfcDialog so dismissNfcDialog can close it later from elsewhere.
    private Dialog mNfcDialog = null;

    // Accumulator for putAlbumCodec. null means no codec has been seen yet, and an empty string
    // means at least two different codecs were seen.
    private String mAlbumCodec = null;

    // Once true, putAlbumCodec ignores further values until initAlbumCodec or finishAlbumCodec
    // resets it.
    private boolean mAlbumCodecUnmatched = false;


    // //////////////////////////////////////////////////////////
    // Check Tablet or Smartphone
    // //////////////////////////////////////////////////////////
    public static boolean isHoneycomb() {
        // API 11 is the level setBackgroundColor needs for ValueAnimator and ArgbEvaluator. Below
        // it, the color is set without animation.
        return Build.VERSION.SDK_INT >= 11;
    }

    /**
     * return whether machine is tablet or not by device screen information
     * @return true when the screen is xlarge or the display size is more than DETERMINATION_DISPLAY_SIZE
     */
    private static boolean isDisplayInfoTablet(Context context) {
        // Starts as tablet, so an xlarge screen layout is accepted without measuring the display.
        boolean isTablet = true;
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            DisplayMetrics disp = context.getResources().getDisplayMetrics();

            // Diagonal in inches from pixel size divided by dots per inch on each axis. Example:
            // 1080 x 1920 px at 440 dpi gives 2.45 in and 4.36 in, a diagonal of about 5.0 in,
            // which is not above 6.4, so the device counts as a phone.
            double dispSize = Math.sqrt(Math.pow(getWidth(context) / disp.xdpi, 2)
                    + Math.pow(getHeight(context) / disp.ydpi, 2));
            // if more than DETERMINATION_DISPLAY_SIZE, tablet.

            DevLog.i("=== Display Size : " + dispSize + " ===");
            isTablet = dispSize > DETERMINATION_DISPLAY_SIZE;
        }

        return isTablet;
    }

    /**
     * return whether machine is smart phone or not by device layout mode
     * @return in manual layout mode, whether the mode is smart phone;
     *         in automatic layout mode, whether the device screen is not tablet size
     */
    public static boolean isSmartPhone(Context context) {
        boolean isSmartPhone = false;
        // Layout mode 0 means decide from the screen. Otherwise only mode 2 makes this method
        // true, and only mode 1 makes isTablet true, so each method tests just its own value.
        int mode = CommonPreference.getInstance().getLayoutMode(context);
        if (mode != 0) {// when layout mode is smartphone/tablet
            isSmartPhone = mode == 2;
        } else {// when layout mode is auto
            isSmartPhone = !isDisplayInfoTablet(context);
        }
        return isSmartPhone;
    }

    /**
     * Check to layout
     * 
     * @return in manual layout mode, whether the mode is tablet;
     *         in automatic layout mode, whether the device screen is tablet size
     */
    public static boolean isTablet(Context context) {
        boolean isTablet = true;
        int mode = CommonPreference.getInstance().getLayoutMode(context);

        // A manual mode of 1 forces tablet layout regardless of the screen.
        if (mode != 0) {// when layout mode is smartphone/tablet
            isTablet = mode == 1;

        } else {// when layout mode is auto
            isTablet = isDisplayInfoTablet(context);
        }
        return isTablet;
    }

    /**
     * constructor
     */
    private Common() {
        // Logs memory information once, when getInstance first builds the singleton.
        DevLog.writeMemoryInfo();
    }

    /**
     * return the instance of Common
     * 
     * @return Common instance
     */
    public static Common getInstance() {
        // Created on the first call and reused for the rest of the process. All instance state in
        // this class lives in this one object.
        if (mInstance == null) {
            mInstance = new Common();
        }
        return mInstance;
    }

    /**
     * return String corresponds to CodecID
     * 
     * @param format input CodecID
     * @return format of input CodecID
     * @retval "WAV" FILE_FORMAT_WAVPCM
     * @retval "AIFF" FILE_FORMAT_AIFFPCM
     * @retval "FLAC" FILE_FORMAT_FLAC
     * @retval "ALAC" FILE_FORMAT_ALAC
     * @retval "MP3" FILE_FORMAT_MP3
     * @retval "AAC" FILE_FORMAT_AAC
     * @retval "ATRAC" FILE_FORMAT_ATRAC
     * @retval "WMA" FILE_FORMAT_WMA
     * @retval "DSD" FILE_FORMAT_DSD
     * @retval "VORBIS" FILE_FORMAT_VORBIS
     * @retval "" FILE_FORMAT_UNKNOWN
     */
    public static String getFormatString(int format) {
        String retStr;
        // Only the high nibble selects the family, so 0x73 gives "ATRAC" and 0x83 gives "WMA". A
        // value whose high nibble matches no family, including 0, returns an empty string.
        switch (format & 0xF0) {
            case FILE_FORMAT_WAVPCM:
                retStr = "WAV";
                break;
            case FILE_FORMAT_AIFFPCM:
                retStr = "AIFF";
                break;
            case FILE_FORMAT_FLAC:
                retStr = "FLAC";
                break;
            case FILE_FORMAT_ALAC:
                retStr = "ALAC";
                break;
            case FILE_FORMAT_MP3:
                retStr = "MP3";
                break;
            case FILE_FORMAT_AAC:
                retStr = "AAC";
                break;
            case FILE_FORMAT_ATRAC:
                retStr = "ATRAC";
                break;
            case FILE_FORMAT_WMA:
                retStr = "WMA";
                break;
            case FILE_FORMAT_DSD:
                retStr = "DSD";
                break;
            case FILE_FORMAT_VORBIS:
                retStr = "VORBIS";
                break;
            default:
                retStr = SPACE_STR;
                break;
        }
        return retStr;
    }

    /**
     * return CodecID corresponds to String
     * 
     * @param codec input Codec String
     * @return format of input Codec String
     * @retval FILE_FORMAT_WAVPCM "WAV"
     * @retval FILE_FORMAT_AIFFPCM "AIFF"
     * @retval FILE_FORMAT_FLAC "FLAC"
     * @retval FILE_FORMAT_ALAC "ALAC"
     * @retval FILE_FORMAT_MP3 "MP3"
     * @retval FILE_FORMAT_AAC "AAC"
     * @retval FILE_FORMAT_ATRAC "ATRAC"
     * @retval FILE_FORMAT_WMA "WMA"
     * @retval FILE_FORMAT_DSD "DSD"
     * @retval FILE_FORMAT_VORBIS "VORBIS"
     * @retval FILE_FORMAT_UNKNOWN else
     */
    public static int getFormatInt(String codec) {
        int retFormat;
        // Exact, case-sensitive match on the labels getFormatString produces, returning the family
        // code with a zero low nibble. Any other text, such as "flac", yields FILE_FORMAT_UNKNOWN.
        retFormat = codec.equals("WAV") ? FILE_FORMAT_WAVPCM
                : codec.equals("AIFF") ? FILE_FORMAT_AIFFPCM
                : codec.equals("FLAC") ? FILE_FORMAT_FLAC
                : codec.equals("ALAC") ? FILE_FORMAT_ALAC
                : codec.equals("MP3") ? FILE_FORMAT_MP3
                : codec.equals("AAC") ? FILE_FORMAT_AAC
                : codec.equals("ATRAC") ? FILE_FORMAT_ATRAC
                : codec.equals("WMA") ? FILE_FORMAT_WMA
                : codec.equals("DSD") ? FILE_FORMAT_DSD
                : codec.equals("VORBIS") ? FILE_FORMAT_VORBIS
                : FILE_FORMAT_UNKNOWN;
        return retFormat;
    }

    /**
     * return String of play codec corresponds to App table's codec
     * 
     * @param codec input codec
     * @return format of input codec
     * @retval "WAV" PLAYING_FILE_FORMAT_WAVPCM
     * @retval "AIFF" PLAYING_FILE_FORMAT_AIFFPCM
     * @retval "FLAC" PLAYING_FILE_FORMAT_FLAC
     * @retval "ALAC" PLAYING_FILE_FORMAT_ALAC
     * @retval "MP3" PLAYING_FILE_FORMAT_MP3
     * @retval "AAC" PLAYING_FILE_FORMAT_AAC
     * @retval "ATRAC" PLAYING_FILE_FORMAT_ATRAC PLAYING_FILE_FORMAT_ATRAC_LOSSLESS
     * @retval "WMA" PLAYING_FILE_FORMAT_WMA PLAYING_FILE_FORMAT_WMA_PRO PLAYING_FILE_FORMAT_WMA_LOSSLESS
     * @retval "DSD" PLAYING_FILE_FORMAT_DSD
     * @retval "VORBIS" PLAYING_FILE_FORMAT_VORBIS
     * @retval PLAYING_FILE_FORMAT_UNKNOWN else
     */
    public static String getPlayingCodecString(String codec) {
        String retStr = PLAYING_FILE_FORMAT_UNKNOWN;
        // null and "lpcm" both give the empty label. An unlisted codec also ends up empty, because
        // retStr keeps its initial value.
        if (codec == null || codec.equals(PLAYING_FILE_FORMAT_LPCM)) {
            retStr = PLAYING_FILE_FORMAT_UNKNOWN;
        } else if (codec.equals(PLAYING_FILE_FORMAT_WAVPCM)) {
            retStr = "WAV";
        } else if (codec.equals(PLAYING_FILE_FORMAT_AIFFPCM)) {
            retStr = "AIFF";
        } else if (codec.equals(PLAYING_FILE_FORMAT_FLAC)) {
            retStr = "FLAC";
        } else if (codec.equals(PLAYING_FILE_FORMAT_ALAC)) {
            retStr = "ALAC";
        } else if (codec.equals(PLAYING_FILE_FORMAT_MP3)) {
            retStr = "MP3";
        } else if (codec.equals(PLAYING_FILE_FORMAT_AAC)) {
            retStr = "AAC";
        } else if (codec.equals(PLAYING_FILE_FORMAT_ATRAC) || codec.equals(PLAYING_FILE_FORMAT_ATRAC_LOSSLESS)) {
            retStr = "ATRAC";
        } else if (codec.equals(PLAYING_FILE_FORMAT_WMA) || codec.equals(PLAYING_FILE_FORMAT_WMA_PRO)
                || codec.equals(PLAYING_FILE_FORMAT_WMA_LOSSLESS)) {
            retStr = "WMA";
        } else if (codec.equals(PLAYING_FILE_FORMAT_DSD)) {
            retStr = "DSD";
        } else if (codec.equals(PLAYING_FILE_FORMAT_VORBIS)) {
            retStr = "VORBIS";
        }
        return retStr;
    }

    // The context is not consulted; every caller gets the same string resource.
    public static int getNoTrackString(Context context) {
        return R.string.MBAPID_FAVORITE_LIST3;
    }

    public static String getString(Context context, int id) {
        return context.getResources().getString(id);
    }

    public static int getColor(Context context, int id) {
        return context.getResources().getColor(id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getResources().getDrawable(id);
    }

    /**
     * <p>
     * Returns a pseudo-random <code>int</code> value. Each result is produced according to the formula:
     * <code>random.nextInt(int)</code>
     * </p>
     *
     * @param max upper bound (exclusive)
     * @return a pseudo-random <code>int</code> value
     */
    public static int getRandom(int max) {
        // Builds a new Random on each call. max must be positive, because Random.nextInt throws
        // IllegalArgumentException otherwise. Example: getRandom(3) returns 0, 1 or 2.
        return new Random().nextInt(max);
    }

    // Returns true when the caller should reload lists. It asks the device for its current
    // external storage condition, but only when the app is neither offline nor in demo mode and
    // the device is powered on.
    public boolean updateByExternalStorage(Context context) {
        boolean reload = false;
        if (!CommonPreference.getInstance().isOfflineMode(context) && !CommonPreference.getInstance().isDemoMode(context)) {
            if (CommonSoundInfo.getInstance().getPowerStatus() == Common.POWER_STATUS_POWERON) {
                String externalCondition = CommonControl.getExternalStorageConditionsFromWebApi(context);
                // A change from the stored condition marks every local table stale and stores the
                // new condition. The next call then returns false until the condition changes
                // again.
                if (!CommonPreference.getInstance().getExternalCondition(context).equals(externalCondition)) {
                    Common.getInstance().setUpdateLocalDB();
                    CommonPreference.getInstance().setExternalCondition(context, externalCondition);
                    reload = true;
                }
            }
        }
        return reload;
    }

    /**
     * Init. reset tracks cnt
     */
    public void initTracksCount(Context context) {
        // Loads the audio table through ListAreaDao and hands it to CommonBoost. The audio dirty
        // flag is cleared only on success, so a failed read leaves it set for the next attempt.
        ArrayList<ListAreaAudio> area = new ArrayList<ListAreaAudio>();
        boolean success = ListAreaDao.selectAudioForBoost(context, area);
        if (success) {
            Common.getInstance().setUpdateAudio(false);
            CommonBoost.getInstance().setAreaAudio(context, area);
        }
    }

    /**
     * return String from JSONObject by key
     * 
     * @return String
     */
    public static String getString(JSONObject obj, String key) {
        // Like the other JSON readers below, it swallows JSONException and returns a default: ""
        // here, 0, 0.0, false or null in the others. Callers cannot tell a missing key from a
        // stored default value.
        String str = "";
        try {
            str = obj.getString(key);
        } catch (JSONException e) {
            // Do nothing
        }
        return str;
    }

    /**
     * return int from JSONObject by key
     * 
     * @return int
     */
    public static int getInt(JSONObject obj, String key) {
        int num = 0;
        try {
            num = obj.getInt(key);
        } catch (JSONException e) {
            // Do nothing
        }
        return num;
    }

    /**
     * return long from JSONObject by key
     * 
     * @return long
     */
    public static long getLong(JSONObject obj, String key) {
        long num = 0;
        try {
            num = obj.getLong(key);
        } catch (JSONException e) {
            // Do nothing
        }
        return num;
    }

    /**
     * return boolean from JSONObject by key
     * 
     * @return boolean
     */
    public static boolean getBoolean(JSONObject obj, String key) {
        boolean value = false;
        try {
            value = obj.getBoolean(key);
        } catch (JSONException e) {
            // Do nothing
        }
        return value;
    }

    /**
     * return JSONArray from JSONObject by key
     * 
     * @return JSONArray
     */
    public static JSONArray getJSONArray(JSONObject obj, String key) {
        // null means the key was absent or not an array, so callers must check before iterating.
        JSONArray ary = null;
        try {
            ary = obj.getJSONArray(key);
        } catch (JSONException e) {
            // Do nothing
        }
        return ary;
    }

    /**
     * return JSONObject from JSONArray by key
     * 
     * @return JSONObject
     */
    public static JSONObject getJSONObject(JSONArray ary, int key) {
        // key is an array index here. An index outside the array or an element that is not an
        // object yields null.
        JSONObject obj = null;
        try {
            obj = ary.getJSONObject(key);
        } catch (JSONException e) {
            // Do nothing
        }
        return obj;
    }

    /**
     * return double from JSONObject by key
     * 
     * @return double
     */
    public static double getDouble(JSONObject obj, String key) {
        double num = 0;
        try {
            num = obj.getDouble(key);
        } catch (JSONException e) {
            // Do nothing
        }
        return num;
    }

    /**
     * set background color to view
     */
    @SuppressLint("NewApi")
    public static void setBackgroundColor(final View view) {
        setBackgroundColor(view, false);
    }

    /**
     * set default background color to view
     */
    @SuppressLint("NewApi")
    public static void setBackgroundColor(final View view, boolean isDefault) {
        // Animates from the previously picked color to the current picked color, or to the default
        // background color when isDefault is set. Each animation frame writes the interpolated
        // color into the view.
        PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
        Integer colorTo = audioInfo.getColorPicked();
        if (isDefault) {
            colorTo = view.getContext().getResources().getColor(R.color.default_background);
        }

        // Below API 11 the target color is applied at once, with no animation.
        if (Common.isHoneycomb()) {
            Integer colorFrom = audioInfo.getBeforeColorPicked();

            ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            colorAnim.addUpdateListener(new AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    view.setBackgroundColor((Integer)animation.getAnimatedValue());
                }
            });
            colorAnim.start();
        } else {
            view.setBackgroundColor(colorTo);
        }
    }

    public static AlertDialog showMessageDialog(Context context, int msgId, int positiveMsgId) {
        // An empty title makes the full overload skip setTitle, so the dialog shows only the
        // message and one button.
        return showMessageDialog(context, "", context.getString(msgId), positiveMsgId, null);
    }

    public static AlertDialog showMessageDialog(Context context, int titleId, int msgId, int positiveMsgId,
            OnClickListener positiveListener) {
        return showMessageDialog(context, context.getString(titleId), context.getString(msgId), positiveMsgId, positiveListener);
    }

    public static AlertDialog showMessageDialog(Context context, int titleId, String msg, int positiveMsgId,
            OnClickListener positiveListener) {
        return showMessageDialog(context, context.getString(titleId), msg, positiveMsgId, positiveListener);
    }

    public static AlertDialog showMessageDialog(Context context, int msgId, int positiveMsgId, OnClickListener positiveListener) {
        return showMessageDialog(context, "", context.getString(msgId), positiveMsgId, positiveListener);
    }

    public static AlertDialog showMessageDialog(Context context, String msg, int positiveMsgId, OnClickListener positiveListener) {
        return showMessageDialog(context, "", msg, positiveMsgId, positiveListener);
    }

    // Every showMessageDialog overload ends here. The dialog is shown at once and returned so the
    // caller can dismiss it.
    public static AlertDialog showMessageDialog(Context context, String title, String msg, int positiveMsgId,
            OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // null and empty titles both leave the dialog without a title.
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }

        builder.setMessage(msg);
        builder.setPositiveButton(positiveMsgId, positiveListener);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Returning true for KEYCODE_BACK consumes the key, so back does not cancel the dialog.
        // Together with the outside-touch setting above, the button or the caller must close it.
        dialog.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface d1, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        return true;
                }
                return false;
            };

        });
        dialog.show();
        return dialog;
    }

    public static AlertDialog showConfirmDialog(Context context, int msgId, int positiveMsgId,
            OnClickListener positiveListener, int negativeMsgId, OnClickListener negativeListener) {
        // A title ID of -1 makes the next overload keep an empty title, which suppresses the title
        // line.
        return showConfirmDialog(context, -1, msgId, positiveMsgId, positiveListener, negativeMsgId, negativeListener);
    }

    public static AlertDialog showConfirmDialog(Context context, int titleId, int msgId, int positiveMsgId,
            OnClickListener positiveListener, int negativeMsgId, OnClickListener negativeListener) {
        String title = SPACE_STR;
        // Only positive IDs are looked up, so 0 and -1 both mean no title.
        if (titleId > 0) {
            title = context.getString(titleId);
        }
        return showConfirmDialog(context, title, context.getString(msgId), positiveMsgId, positiveListener, negativeMsgId,
                negativeListener);
    }

    public static AlertDialog showConfirmDialog(Context context, String title, String msg, int positiveMsgId,
            OnClickListener positiveListener, int negativeMsgId, OnClickListener negativeListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }

        builder.setMessage(msg);
        builder.setPositiveButton(positiveMsgId, positiveListener);
        builder.setNegativeButton(negativeMsgId, negativeListener);
        AlertDialog dialog = builder.create();
        // Without a negative listener, the dialog closes on outside touch or back like a plain
        // dialog. With one, both are blocked, so the user must pick a button.
        if (negativeListener == null) {
            dialog.setCanceledOnTouchOutside(true);
        } else {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface d1, int keyCode, KeyEvent event) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            return true;
                    }
                    return false;
                };

            });
        }
        dialog.show();
        return dialog;
    }

    // Accepts null and ignores an IOException from close, so it can be called unconditionally in
    // finally blocks.
    public static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // do nothing
            }
        }
    }

    // Cursor overload with the same null check; close errors are not caught here.
    public static void close(Cursor c) {
        if (c != null) {
            c.close();
        }
    }

    /**
     * Initialize playback
     * 
     * @param position position [List->play]
     * @param playbackType playback type
     * @param activityType activity type[Other activity->play BaseCategoryActivity->play]
     * @param playId play ID
     * @param externalCondition external storage condition
     * @param sensMeId SensMe ID
     * @param radioStationId RadioStationID
     * @param isRadio flag(Radio)
     * @param radioService RadioService
     * @param playlistName playlist name
     * @param allPlay All Play
     * @param folderId folder ID
     * @param activity next Activity
     */
    public void initPlayback(Context context, int position, int playbackType, int activityType, int playId,
            String externalCondition, int sensMeId, String radioStationId, boolean isRadio, String radioService,
            String playlistName, boolean allPlay, int folderId, Activity activity) {
        // Starts playback preparation in the background. PLAYBACK_TYPE_HOMES starts nothing, and
        // neither does a request from the playback screen with position -1 or while in demo mode.
        switch (playbackType) {
            case Common.PLAYBACK_TYPE_HOMES:
                // do nothing
                break;
            default:
                // From the playback activity type, position -1 and demo mode are treated as
                // nothing to play, so no task is started and the current task keeps running.
                if (activityType == Common.ACTIVITY_TYPE_PLAYBACK && (position == -1 || CommonPreference.getInstance().isDemoMode(context))) {
                    break;
                }

                // A still-running older task is cancelled first. AsyncTask then skips its
                // onPostExecute, so it does not start a play queue.
                if (mPlayTask != null && mPlayTask.getStatus() == AsyncTask.Status.RUNNING) {
                    mPlayTask.cancel(true);
                }
                mPlayTask = new PlayTask(context, position, playbackType, playId, externalCondition, sensMeId, activityType,
                        radioStationId, isRadio, allPlay, radioService, playlistName, folderId, activity);
                mPlayTask.execute((Void[])null);
                break;
        }
    }

    /**
     * Play all tracks of the category
     */
    public boolean categoryPlay(final Context context, Activity activity, Handler handler, int categoryType, int id,
            CommonDispInfo dispInfo, boolean isSearch) {

        // Resolves genre, artist and album filters and stores them as the browse category-play
        // IDs. It starts playback only if at least one track matches. Example: with one artist
        // selected in dispInfo, categoryType ALBUM_TYPE and id 12, the query uses that artist,
        // album "12" and an empty genre.
        boolean isStartPlaybackActivity = false;

        ArrayList<ListAreaAudio> array = new ArrayList<ListAreaAudio>();
        String genreId = SPACE_STR;
        String artistId = SPACE_STR;
        String albumId = SPACE_STR;
        genreId = getCategoryId(GENRE_TYPE, dispInfo);
        artistId = getCategoryId(ARTIST_TYPE, dispInfo);
        albumId = getCategoryId(ALBUM_TYPE, dispInfo);

        // A negative id keeps the IDs taken from dispInfo. A non-negative one overrides only the
        // slot named by categoryType.
        if (id >= 0) {
            if (categoryType == GENRE_TYPE) {
                genreId = String.valueOf(id);
            } else if (categoryType == ARTIST_TYPE) {
                artistId = String.valueOf(id);
            } else if (categoryType == ALBUM_TYPE) {
                albumId = String.valueOf(id);
            }
        }

        // Must happen before playback starts, because PlayTask rebuilds the same list by reading
        // these slots through getIdCategoryPlay.
        setIdCategoryPlay(GENRE_TYPE, Common.BASE_TYPE_BROWSE, genreId);
        setIdCategoryPlay(ARTIST_TYPE, Common.BASE_TYPE_BROWSE, artistId);
        setIdCategoryPlay(ALBUM_TYPE, Common.BASE_TYPE_BROWSE, albumId);

        boolean unPlayableError = false;
        // Only the size of the filled list is used here; PlayTask runs the same query again when
        // it prepares playback.
        CommonDao.getInstance().getTrackIdOfCategory(context, BASE_TYPE_BROWSE, genreId, artistId, albumId, array,
                true, isSearch);
        if (array.size() <= 0) {
            unPlayableError = true;
        } else {
            startPlaybackActivityFromCategoryPlay(context, activity, true, isSearch);
            isStartPlaybackActivity = true;
        }

        final Context con = context;
        // The toast is posted to the handler so it runs on that handler's thread. With a null
        // handler, the only sign of failure is the false return.
        if (unPlayableError && handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    ToastUtil.showToast(con, R.string.MBAPID_UNPLAYABLEERR_MSG, Toast.LENGTH_SHORT);
                }
            });
        }

        return isStartPlaybackActivity;
    }

    /**
     * Start playback activity
     * 
     * @param context application context
     * @param activity activity
     * @param allPlay flag(Allplay)
     * @param isSearch isSearch
     */
    private void startPlaybackActivityFromCategoryPlay(Context context, Activity activity, boolean allPlay, boolean isSearch) {
        // The search flag selects PLAYBACK_TYPE_SEARCH_CATEGORY_ALL_PLAY, which makes PlayTask
        // repeat the category query in search mode.
        int playbackType = PLAYBACK_TYPE_CATEGORY_ALL_PLAY;
        if (isSearch == true) {
            playbackType = PLAYBACK_TYPE_SEARCH_CATEGORY_ALL_PLAY;
        }
        // Inside PlaybackActivity, playback starts directly with position 0 and activity type 0,
        // which passes initPlayback's guard except in demo mode. Elsewhere, a PlaybackActivity is
        // started for a result with the type, position 0 and the all-play flag as extras.
        if (activity instanceof PlaybackActivity) {
            final String externalCondition = CommonControl.getExternalStorageConditions(context);
            initPlayback(context, 0, playbackType, 0, 0, externalCondition, 0, SPACE_STR, false, SPACE_STR, SPACE_STR, allPlay, 0, activity);
        } else {
            Intent intent = new Intent(activity.getApplicationContext(), PlaybackActivity.class);
            intent.putExtra(Common.KEY_PLAYBACK_TYPE, playbackType);
            intent.putExtra(Common.KEY_POSITION, 0);
            intent.putExtra(Common.KEY_ALL_PLAY, allPlay);
            activity.startActivityForResult(intent, Common.REQUEST_PLAY);
            overridePendingTransition(activity, Common.ANIMATION_PUSH);
        }
    }

    // Browse sort order for tracks. It defaults to SORT_TYPE_TRACKNO_OF_ALBUM and takes one of the
    // SORT_TYPE_* values.
    public void setSortType(int sortType) {
        mSortType = sortType;
    }

    public int getSortType() {
        return mSortType;
    }

    public void setSortTypeFullBrowse(int sortTypeFullBrowse) {
        mSortTypeFullBrowse = sortTypeFullBrowse;
    }

    public int getSortTypeFullBrowse() {
        return mSortTypeFullBrowse;
    }

    public void setSortTypeAddTracks(int sortType) {
        mSortTypeAddTracks = sortType;
    }

    public int getSortTypeAddTracks() {
        return mSortTypeAddTracks;
    }

    // v must be attached to a window, because its window token tells the input method which input
    // to hide.
    public static void hideKeyBoard(final Context context, final View v) {
        InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Show error toast
     * 
     * @param context context
     * @param msgId message id
     * @param isNfc nfc flag
     */
    private static void showErrorToast(Context context, int msgId, boolean isNfc) {
        // Plays started from NFC report errors through NfcConstants.showMessage instead of a short
        // toast.
        if (isNfc) {
            NfcConstants.showMessage(context, 5, msgId);
        } else {
            ToastUtil.showToast(context, msgId, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Stop playtask
     */
    public void stopPlayTask() {
        // Only a running task is cancelled, but the reference is dropped in every case.
        if (mPlayTask != null && mPlayTask.getStatus() == AsyncTask.Status.RUNNING) {
            mPlayTask.cancel(true);
        }
        mPlayTask = null;
    }

    /**
     * Stop CreatePlayQueueTask
     */
    public void stopCreatePlayQueueTask() {
        if (mCreatePlayQueueTask != null && mCreatePlayQueueTask.getStatus() == AsyncTask.Status.RUNNING) {
            mCreatePlayQueueTask.cancel(true);
        }
        mCreatePlayQueueTask = null;
    }

    public void setUpdateAudio(boolean isUpdate) {
        mUpdateAudio = isUpdate;
    }

    public boolean isUpdateAudio() {
        return mUpdateAudio;
    }

    public void setUpdateAlbum(boolean isUpdate) {
        mUpdateAlbum = isUpdate;
    }

    public boolean isUpdateAlbum() {
        return mUpdateAlbum;
    }

    public void setUpdateArtist(boolean isUpdate) {
        mUpdateArtist = isUpdate;
    }

    public boolean isUpdateArtist() {
        return mUpdateArtist;
    }

    public void setUpdateGenre(boolean isUpdate) {
        mUpdateGenre = isUpdate;
    }

    public boolean isUpdateGenre() {
        return mUpdateGenre;
    }

    public void setUpdateFavorite(boolean isUpdate) {
        mUpdateFavorite = isUpdate;
    }

    public boolean isUpdateFavorite() {
        return mUpdateFavorite;
    }

    public void setUpdatePlaylist(boolean isUpdate) {
        mUpdatePlaylist = isUpdate;
    }

    public boolean isUpdatePlaylist() {
        return mUpdatePlaylist;
    }

    public void setUpdatePlaylistTrack(boolean isUpdate) {
        mUpdatePlaylistTrack = isUpdate;
    }

    public boolean isUpdatePlaylistTrack() {
        return mUpdatePlaylistTrack;
    }

    public void setUpdateFolder(boolean isUpdate) {
        mUpdateFolder = isUpdate;
    }

    public boolean isUpdateFolder() {
        return mUpdateFolder;
    }

    public void setUpdateSearch(boolean isUpdate) {
        mUpdateSearch = isUpdate;
    }

    public boolean isUpdateSensme() {
        return mUpdateSensme;
    }

    public void setUpdateSensme(boolean isUpdate) {
        mUpdateSensme = isUpdate;
    }

    public boolean isUpdateUnregisteredSensme() {
        return mUpdateUnregisteredSensme;
    }

    public void setUpdateUnregisteredSensme(boolean isUpdate) {
        mUpdateUnregisteredSensme = isUpdate;
    }

    public boolean isUpdateSearch() {
        return mUpdateSearch;
    }

    public void setFavoriteChanged(boolean changed) {
        mFavoriteChanged = changed;
    }

    public boolean isFavoriteChanged() {
        return mFavoriteChanged;
    }

    /**
     * set all update local DB flags true
     */
    public void setUpdateLocalDB() {

        // Marks every local table stale at once. updateByExternalStorage calls this when the
        // storage condition changes.
        mUpdateAudio = true;
        mUpdateAlbum = true;
        mUpdateArtist = true;
        mUpdateGenre = true;
        mUpdateFavorite = true;
        mUpdatePlaylist = true;
        mUpdatePlaylistTrack = true;
        mUpdateFolder = true;
        mUpdateSearch = true;
        mUpdateSensme = true;
        mUpdateUnregisteredSensme = true;
    }

    /**
     * set update local DB flag false
     */
    public void clearUpdateLocalDB() {
        // Lowers all eleven dirty flags together, the exact mirror of setUpdateLocalDB.
        mUpdateAudio = false;
        mUpdateAlbum = false;
        mUpdateArtist = false;
        mUpdateGenre = false;
        mUpdateFavorite = false;
        mUpdatePlaylist = false;
        mUpdatePlaylistTrack = false;
        mUpdateFolder = false;
        mUpdateSearch = false;
        mUpdateSensme = false;
        mUpdateUnregisteredSensme = false;
    }

    public void setDbUpdating(boolean updating) {
        mDbUpdating = updating;
    }

    public boolean isDbUpdating() {
        return mDbUpdating;
    }

    /**
     * Check generation
     * 
     * @return version check flag. <br>
     *         <ul>
     *         <li>NONE -> 0</li>
     *         <li>GENERATION_RECOMMEND_UPDATE_MOBILE -> 1</li>
     *         <li>GENERATION_RECOMMEND_UPDATE_ANAP -> 2</li>
     *         <li>GENERATION_NEED_UPDATE_MOBILE -> 3</li>
     *         <li>GENERATION_NEED_UPDATE_ANAP -> 4</li>
     *         </ul>
     */
    public static int checkGenerationAndDatabaseRefresh(Context con) {

        // Demo mode skips the version bookkeeping and every device check and returns
        // GENERATION_NONE.
        int check = GENERATION_NONE;

        if (CommonPreference.getInstance().isDemoMode(con)) {
            check = GENERATION_NONE;
        } else {
            String appVersion = SPACE_STR;
            try {
                // A failed lookup leaves appVersion empty. That still differs from any stored
                // non-empty version, so the database delete below runs.
                PackageInfo packageInfo = con.getPackageManager().getPackageInfo(con.getPackageName(),
                        PackageManager.GET_ACTIVITIES);
                appVersion = packageInfo.versionName;
            } catch (NameNotFoundException e) {
                // Do nothing
            }

            String recentVersion = CommonPreference.getInstance().getAppVersion(con);
            // When the installed version differs from the stored one, the local database is
            // deleted before the new version is recorded, so the delete happens once per version
            // change. CommonDao needs the context set before deleteLocalDatabase runs.
            if (!appVersion.equals(recentVersion)) {
                CommonDao.getInstance().setContext(con);
                CommonDao.getInstance().deleteLocalDatabase(false);
            }

            CommonPreference.getInstance().setAppVersion(con, appVersion);

            String recommendVersionString = CommonControl.getRecommendDeviceVesion(con);

            String[] systemInfo = CommonControl.getSystemGeneration(con);
            // systemInfo[0] is the device version string and systemInfo[1] its model. A null array
            // or an empty version yields GENERATION_ERROR without comparing anything.
            if (systemInfo != null && systemInfo[0] != null && !systemInfo[0].isEmpty()) {
                DevLog.i("AnapSystem MajorVer = " + systemInfo[0] + " RecommendVersion = " + recommendVersionString);
                String anapVersionString = systemInfo[0];

                // Pattern.quote is needed because split takes a regular expression, in which a
                // bare dot matches any character.
                String[] anapVersion = anapVersionString.split(Pattern.quote("."), 0);
                String[] recommendVersion = recommendVersionString.split(Pattern.quote("."), 0);

                int majorAnapVersion = -1;
                int majorRecommendVersion = -1;
                try {
                    majorAnapVersion = Integer.valueOf(anapVersion[0]);
                    majorRecommendVersion = Integer.valueOf(recommendVersion[0]);
                } catch (NumberFormatException e) {
                    check = GENERATION_ERROR;
                }

                // Major numbers decide first. A recommended major of 0 disables the check. A
                // device major below the recommended one gives GENERATION_NEED_UPDATE_ANAP, and
                // one above it gives GENERATION_NEED_UPDATE_MOBILE.
                if (majorAnapVersion == -1 || majorRecommendVersion == -1) {
                    check = GENERATION_ERROR;
                } else {
                    if (majorRecommendVersion == 0) {
                        DevLog.e("DebugMode Generation check");
                        check = GENERATION_NONE;
                    } else if (majorAnapVersion < majorRecommendVersion) {
                        check = GENERATION_NEED_UPDATE_ANAP;
                    } else if (majorRecommendVersion < majorAnapVersion) {
                        check = GENERATION_NEED_UPDATE_MOBILE;
                    } else {

                        // Model and version are stored in preferences only when the major numbers
                        // match; the minor numbers are then compared.
                        CommonPreference.getInstance().setANAPSystemModel(con, systemInfo[1]);
                        CommonPreference.getInstance().setANAPSystem(con, anapVersionString, "KeyANAPSysGeneration");

                        int minorAnapVersion = -1;
                        int minorRecommendVersion = -1;
                        try {
                            minorAnapVersion = Integer.valueOf(anapVersion[1]);
                            minorRecommendVersion = Integer.valueOf(recommendVersion[1]);
                        } catch (NumberFormatException e) {
                            check = GENERATION_ERROR;
                        }
                        if (minorAnapVersion == -1 || minorRecommendVersion == -1) {
                            check = GENERATION_ERROR;
                        } else {
                            // Equal minors keep GENERATION_NONE. Example: with equal majors,
                            // device minor 3 against recommended minor 1 gives
                            // GENERATION_RECOMMEND_UPDATE_MOBILE, and the reverse gives
                            // GENERATION_RECOMMEND_UPDATE_ANAP.
                            if (minorAnapVersion < minorRecommendVersion) {
                                check = GENERATION_RECOMMEND_UPDATE_ANAP;
                            } else if (minorRecommendVersion < minorAnapVersion) {
                                check = GENERATION_RECOMMEND_UPDATE_MOBILE;
                            }
                        }
                    }
                }

            } else {
                check = GENERATION_ERROR;
            }
        }

        return check;
    }

    // Returns false when no Wi-Fi service is available as well as when Wi-Fi is off.
    public static boolean isWifiEnabled(Context context) {
        boolean status = false;
        WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            status = wifi.isWifiEnabled();
        }
        return status;
    }

    public static void setImageBitmap(Context context, ImageView view, int res) {
        // inScaled false decodes the resource at its stored pixel size instead of scaling it for
        // screen density.
        BitmapFactory.Options bmfOptions = new BitmapFactory.Options();
        bmfOptions.inPurgeable = true;
        bmfOptions.inScaled = false;
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), res, bmfOptions);
            // The old image and background are cleared only after decoding succeeds. If decoding
            // throws, the view keeps what it showed; an OutOfMemoryError just requests garbage
            // collection.
            view.setImageDrawable(null);
            setBackgroundDrawable(view, null);
            view.setImageBitmap(bitmap);
        } catch (OutOfMemoryError e) {
            System.gc();
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * return display string of codec, sampling rate, bit width and bit rate
     */
    public static String getFormat(int format, int sampleRate, int bitWidth, int bitRate) {
        // Starts with the family label. It then appends rate and bit depth for PCM-like and
        // lossless families, a MHz figure for DSD, or a rounded kbps for lossy families. Example:
        // FLAC (0x30) at 96000 and 24 gives "FLAC 96.0kHz/24bit".
        StringBuilder formatSb = new StringBuilder();
        formatSb.append(getFormatString(format));
        switch (format & 0xF0) {
            case FILE_FORMAT_WAVPCM:
            case FILE_FORMAT_AIFFPCM:
            case FILE_FORMAT_FLAC:
            case FILE_FORMAT_ALAC:
                // A zero sample rate omits the kHz part, but the bit width is still appended, as
                // in "WAV/16bit".
                if (sampleRate != 0) {
                    formatSb.append(" " + String.valueOf(sampleRate / 1000.0f) + KHZ);
                }
                formatSb.append("/" + String.valueOf(bitWidth) + BIT);
                break;
            case FILE_FORMAT_DSD:
                // The rate shown is sampleRate times bitWidth in MHz with one decimal. Example:
                // 2822400 and 1 give "DSD 2.8MHz".
                formatSb.append(" " + String.format("%.1fMHz", (float)sampleRate * bitWidth / 1000000f));
                break;
            default:
                break;
        }
        switch (format & 0xF0) {
            case FILE_FORMAT_MP3:
            case FILE_FORMAT_AAC:
                // Rounds to the nearest kbps, so a bitRate of 127500 shows as "128kbps" and 320000
                // as "320kbps".
                formatSb.append(" " + String.valueOf(Math.round(bitRate / 1000.0f)) + KBPS);
                break;
            case FILE_FORMAT_ATRAC:
                // Within the ATRAC and WMA families, only the exact codes 0x73 and 0x83 show rate
                // and depth; other variants show a bitrate. Example: 0x73 at 44100 and 16 gives
                // "ATRAC 44.1kHz/16bit".
                if (format == FILE_FORMAT_ATRAC_DB_LOSLESS) {
                    formatSb.append(" " + String.valueOf(sampleRate / 1000.0f) + KHZ);
                    formatSb.append("/" + String.valueOf(bitWidth) + BIT);
                    break;
                }
                formatSb.append(" " + String.valueOf(Math.round(bitRate / 1000.0f)) + KBPS);
                break;
            case FILE_FORMAT_WMA:
                if (format == FILE_FORMAT_WMA_DB_LOSLESS) {
                    // Unlike the ATRAC lossless case, a zero sample rate is skipped here, leaving
                    // just the bit depth.
                    if (sampleRate != 0) {
                        formatSb.append(" " + String.valueOf(sampleRate / 1000.0f) + KHZ);
                    }
                    formatSb.append("/" + String.valueOf(bitWidth) + BIT);
                    break;
                }
                formatSb.append(" " + String.valueOf(Math.round(bitRate / 1000.0f)) + KBPS);
                break;
            default:
                break;
        }
        return formatSb.toString();
    }

    public void setSearchResultFragment(FunctionFragment fragment) {
        mSearchResultFragment = fragment;
    }

    public FunctionFragment getSearchResultFragment() {
        return mSearchResultFragment;
    }

    public void clearSearchResultFragment() {
        mSearchResultFragment = null;
    }

    public void setSearchCategoryFragment(FunctionFragment fragment) {
        mSearchCategoryFragment = fragment;
    }

    public FunctionFragment getSearchCategoryFragment() {
        return mSearchCategoryFragment;
    }

    public void clearSearchCategoryFragment() {
        mSearchCategoryFragment = null;
    }

    public boolean getShowConnection() {
        return mShowConnection;
    }

    public void setShowConnection(boolean value) {
        mShowConnection = value;
    }

    /**
     * return true when no track is playable (all disliked, initial or unplayable) and show the error toast
     */
    public static boolean isAllDislikeOrUnPlayable(final Context context, ArrayList<ListAreaAudio> array, Handler handler) {
        // Starts true, so an empty list also counts as unplayable and posts the toast, while a
        // null context or array returns true without a toast. The loop stops at the first track
        // that is not disliked, not marked by isUseInitial and playable.
        boolean unPlayableError = true;
        if (context != null && array != null) {
            int size = array.size();
            for (int i = 0; i < size; i++) {
                final ListAreaAudio a = array.get(i);
                if (a.getRatingType() != Common.RATING_TYPE_DISLIKE && !a.isUseInitial()
                        && a.getPlayable() == Common.PLAYABLE) {
                    unPlayableError = false;
                    break;
                }
            }
            // The toast goes through the handler so this check can run off the main thread.
            if (unPlayableError && handler != null) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtil.showToast(context, R.string.MBAPID_UNPLAYABLEERR_MSG, Toast.LENGTH_SHORT);
                    }
                });
            }
        }
        return unPlayableError;
    }

    // Walks from the end so removals never skip an element. It keeps only tracks that are
    // playable, not disliked and not isUseInitial entries.
    public static void removeDislikeOrUnPlayableAndInitial(ArrayList<ListAreaAudio> array) {
        if (array != null) {
            int size = array.size();
            for (int i = size - 1; i >= 0; i--) {
                final ListAreaAudio a = array.get(i);
                if (a.getRatingType() == Common.RATING_TYPE_DISLIKE || a.getPlayable() == Common.UNPLAYABLE
                        || a.isUseInitial()) {
                    array.remove(i);
                }
            }
        }
    }

    // Same walk as above but disliked tracks stay; only unplayable and isUseInitial entries go.
    public static void removeUnPlayableAndInitial(ArrayList<ListAreaAudio> array) {
        if (array != null) {
            int size = array.size();
            for (int i = size - 1; i >= 0; i--) {
                final ListAreaAudio a = array.get(i);
                if (a.getPlayable() == Common.UNPLAYABLE || a.isUseInitial()) {
                    array.remove(i);
                }
            }
        }
    }

    public void setRadioServiceList(ArrayList<ListRadioInfo> array) {
        mRadioServiceArray = array;
    }

    public ArrayList<ListRadioInfo> getRadioServiceList() {
        return mRadioServiceArray;
    }

    public static void showStationPlayingError(Context context, String errorType) {
        // Maps the four known error types to a long toast. null, empty or unrecognised types show
        // nothing.
        if (errorType != null && !errorType.isEmpty()) {
            int msgId = -1;
            if (STATION_PLAYING_ERROR_TYPE_CONNECTION.equals(errorType)) {
                msgId = R.string.MBAPID_NORESPONSEERR_MSG;
            } else if (STATION_PLAYING_ERROR_TYPE_DATA.equals(errorType)) {
                msgId = R.string.MBAPID_SERVERDATAERR_MSG;
            } else if (STATION_PLAYING_ERROR_TYPE_LOGIN.equals(errorType)) {
                msgId = R.string.MBAPID_SPOTIFY_LOGINERR_MSG;
            } else if (STATION_PLAYING_ERROR_TYPE_CONTROL.equals(errorType)) {
                msgId = R.string.MBAPID_SPOTIFY_UNKNOWNERR_MSG;
            }
            if (msgId != -1) {
                ToastUtil.showToast(context, msgId, Toast.LENGTH_LONG);
            }
        }
    }

    // Removes isUseInitial entries from the end backwards. Null elements are skipped and stay in
    // the list.
    public static void clearInitialForListCondition(ArrayList<ListCondition> array) {
        if (array != null) {
            int size = array.size();
            for (int i = size - 1; i >= 0; i--) {
                ListCondition con = array.get(i);
                if (con != null && con.isUseInitial()) {
                    array.remove(i);
                }
            }
        }
    }

    public static void clearInitialForListAreaAudio(ArrayList<ListAreaAudio> array) {
        if (array != null) {
            int size = array.size();
            for (int i = size - 1; i >= 0; i--) {
                final ListAreaAudio a = array.get(i);
                if (a != null && a.isUseInitial()) {
                    array.remove(i);
                }
            }
        }
    }

    // Cached per service ID. A null bitmap is ignored, and a second logo for the same service
    // replaces the first.
    public void setRadioLogo(ListRadioInfo info, Bitmap bm) {
        int key = info.getServiceId();
        if (bm != null) {
            mRadioLogoMap.put(key, bm);
        }
    }

    // Returns null when no logo was stored for that service ID.
    public Bitmap getRadioLogo(ListRadioInfo info) {
        int key = info.getServiceId();
        return mRadioLogoMap.get(key);
    }

    // Unknown category types are ignored. Any baseType other than BASE_TYPE_BROWSE writes the
    // full-browser slot.
    public void setIdCategoryPlay(int categoryType, int baseType, String id) {
        switch (categoryType) {
            case GENRE_TYPE:
                if (baseType == BASE_TYPE_BROWSE) {
                    mGenreIdForCategoryPlay = id;
                } else {
                    mFullBrowseGenreIdForCategoryPlay = id;
                }
                break;
            case ARTIST_TYPE:
                if (baseType == BASE_TYPE_BROWSE) {
                    mArtistIdForCategoryPlay = id;
                } else {
                    mFullBrowseArtistIdForCategoryPlay = id;
                }
                break;
            case ALBUM_TYPE:
                if (baseType == BASE_TYPE_BROWSE) {
                    mAlbumIdForCategoryPlay = id;
                } else {
                    mFullBrowseAlbumIdForCategoryPlay = id;
                }
                break;
            default:
                break;
        }
    }

    // Returns an empty string for an unknown category type; the baseType rule matches
    // setIdCategoryPlay.
    public String getIdCategoryPlay(int categoryType, int baseType) {
        String id = SPACE_STR;
        switch (categoryType) {
            case GENRE_TYPE:
                if (baseType == BASE_TYPE_BROWSE) {
                    id = mGenreIdForCategoryPlay;
                } else {
                    id = mFullBrowseGenreIdForCategoryPlay;
                }
                break;
            case ARTIST_TYPE:
                if (baseType == BASE_TYPE_BROWSE) {
                    id = mArtistIdForCategoryPlay;
                } else {
                    id = mFullBrowseArtistIdForCategoryPlay;
                }
                break;
            case ALBUM_TYPE:
                if (baseType == BASE_TYPE_BROWSE) {
                    id = mAlbumIdForCategoryPlay;
                } else {
                    id = mFullBrowseAlbumIdForCategoryPlay;
                }
                break;
            default:
                break;
        }
        return id;
    }

    /**
     * convert half-width alphanumerics to full-width
     */
    public static String hankakuToZenkaku(String str) {
        // Adds 0xFEE0 to ASCII digits and letters, moving them into the full-width block; for
        // example 'A' (0x41) becomes 0xFF21. Spaces, punctuation and other characters are left
        // alone, and null or empty input comes back unchanged.
        if (str == null || str.isEmpty()) {
            return str;
        }
        StringBuilder sb = new StringBuilder(str);
        int length = str.length();
        for (int i = 0; i < length; i++) {
            int c = sb.charAt(i);
            if (('0' <= c && c <= '9') || ('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z')) {
                sb.setCharAt(i, (char)(0xFEE0 + c));
            }
        }
        str = sb.toString();
        return str;
    }

    /**
     * convert full-width alphanumerics to half-width
     */
    public static String zenkakuToHankaku(String str) {
        // Inverse of hankakuToZenkaku for the same 62 characters. Full-width punctuation such as
        // 0xFF01 is not converted.
        if (str == null || str.isEmpty()) {
            return str;
        }
        StringBuilder sb = new StringBuilder(str);
        int length = str.length();
        for (int i = 0; i < length; i++) {
            int c = sb.charAt(i);
            if ((0xFF10 <= c && c <= 0xFF19) || (0xFF21 <= c && c <= 0xFF3A) || (0xFF41 <= c && c <= 0xFF5A)) {
                sb.setCharAt(i, (char)(c - 0xFEE0));
            }
        }
        str = sb.toString();
        return str;
    }

    /**
     * compare strings ignoring the case of ASCII letters only
     */
    public static boolean equalsIgnoreCase(String str1, String str2) {
        // Lowers only A to Z before comparing, so "ABC" equals "abc", but accented capitals do not
        // match their lowercase forms. null on either side returns false, even when both are null.
        if (str1 == null || str2 == null) {
            return false;
        }
        int length = str1.length();
        if (length != str2.length()) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            char c1 = str1.charAt(i);
            if (c1 >= 'A' && c1 <= 'Z') {
                c1 = Character.toLowerCase(c1);
            }
            char c2 = str2.charAt(i);
            if (c2 >= 'A' && c2 <= 'Z') {
                c2 = Character.toLowerCase(c2);
            }
            if (c1 != c2) {
                return false;
            }
        }
        return true;
    }

    public void setSearchStrForPlaybackAudio(String str) {
        mSearchStrForPlaybackAudio = str;
    }

    public String getSearchStrForPlaybackAudio() {
        return mSearchStrForPlaybackAudio;
    }

    public void setSearchStrForPlaybackStation(String str) {
        mSearchStrForPlaybackStation = str;
    }

    public String getSearchStrForPlaybackStation() {
        return mSearchStrForPlaybackStation;
    }

    public static void setFragmentAnimation(FragmentTransaction ft, int enter, int exit, int popEnter, int popExit) {
        ft.setCustomAnimations(enter, exit, popEnter, popExit);
    }

    // Uses the fade pair for enter, exit and both back-stack pops.
    public static void setFragmentAnimation(FragmentTransaction ft) {
        setFragmentAnimation(ft, R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
    }

    public static void startAnimation(Context context, View view) {
        startAnimation(context, view, R.anim.fade_in);
    }

    public static void startAnimation(Context context, View view, int resAnime) {
        // Skipped for null or non-visible views, so a hidden view never starts the animation.
        if (view != null && view.getVisibility() == View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(context, resAnime);
            view.startAnimation(anim);
        }
    }

    public static void overridePendingTransition(Activity activity) {
        overridePendingTransition(activity, ACTIVITY_FADE_IN_ANIMATION, ACTIVITY_FADE_OUT_ANIMATION);
    }

    public static void overridePendingTransition(Activity activity, int type) {
        // A type other than ANIMATION_FADE and ANIMATION_PUSH applies no override, leaving the
        // system default transition.
        if (type == ANIMATION_FADE) {
            overridePendingTransition(activity, ACTIVITY_FADE_IN_ANIMATION, ACTIVITY_FADE_OUT_ANIMATION);
        } else if (type == ANIMATION_PUSH) {
            overridePendingTransition(activity, ACTIVITY_PUSHUP_IN_ANIMATION, ACTIVITY_PUSHUP_OUT_ANIMATION);
        }
    }

    public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
        // A null activity is ignored, which lets callers pass activities that may already be gone.
        if (activity != null) {
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /**
     * fade out the current cover art, then fade in the new one
     */
    public static void setCoverArt(final Context con, final ImageView view, final Drawable drawable) {
        // A visible view fades out, gets the new drawable in onAnimationEnd, and then fades back
        // in, so the new art appears only after the fade-out. An invisible view just receives the
        // drawable.
        if (view != null) {
            if (view.getVisibility() == View.VISIBLE) {
                Animation anim = AnimationUtils.loadAnimation(con, R.anim.fade_out);
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        view.setImageDrawable(drawable);
                        Common.startAnimation(con, view, R.anim.fade_in);
                    }
                });
                view.startAnimation(anim);
            } else {
                view.setImageDrawable(drawable);
            }
        }
    }

    /**
     * return play time string (mm:ss or hh:mm:ss, up to 23:59:59)
     */
    public static String getTimeForDisp(long time) {
        // time is in seconds. Examples: 125 gives "02:05", 3725 gives "01:02:05", and anything of
        // 86400 or more shows "23:59:59". A negative time returns an empty string.
        String str = SPACE_STR;
        if (0 <= time) {
            long hour = time / 3600;
            long minute = time / 60 % 60;
            long sec = time % 60;
            if (hour == 0) {
                str = String.format(PLAY_TIME, minute, sec);
            } else if (hour < 24) {
                str = String.format(PLAY_TIME_LONG, hour, minute, sec);
            } else {
                str = String.format("23:59:59");
            }
        }
        return str;
    }

    public static String getDayTimeForDisp(Context context, long time) {
        String str = SPACE_STR;
        if (0 <= time) {
            // time is epoch milliseconds, as java.util.Date expects. The result joins the device's
            // own date and time formats with a space.
            DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
            DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
            Date date = new Date(time);
            str = dateFormat.format(date) + " " + timeFormat.format(date);
        }
        return str;
    }

    public static String getSizeForDisp(Context context, long size) {
        // -1 and -2 map to fixed message strings. Other values step through 1024-based units with
        // one decimal place. Example: 1536 gives "1.5KB", 5 * 1024 * 1024 gives "5.0MB", and 1023
        // gives "1023B".
        float value = size;
        String string;
        if (value == -1) {
            string = context.getString(R.string.MBAPID_MUSICTRANSFER_SUBTITLE9);
        } else if (value == -2) {
            string = context.getString(R.string.MBAPID_MUSICTRANSFER_BAR);
        } else if (value < 1024) {
            string = String.format("%dB", (int)value);
        } else {
            value /= 1024;
            if (value < 1024) {
                string = String.format("%.1fKB", value);
            } else {
                value /= 1024;
                if (value < 1024) {
                    string = String.format("%.1fMB", value);
                } else {
                    value /= 1024;
                    if (value < 1024) {
                        string = String.format("%.1fGB", value);
                    } else {
                        string = String.format("%.1fTB", value / 1024);
                    }
                }
            }
        }
        return string;
    }

    public static int getRatingResource(int ratingType) {
        // Any rating other than disliked or favorite, including RATING_TYPE_NOMAL and
        // RATING_TYPE_UNDEF, returns 0, meaning no image resource.
        int resourceId = 0;
        if (ratingType == RATING_TYPE_DISLIKE) {
            resourceId = ImgID.BROWSE_TRACK_UNFAVORITE;
        } else if (ratingType == RATING_TYPE_FAVORITE) {
            resourceId = ImgID.BROWSE_TRACK_FAVORITE;
        }
        return resourceId;
    }

    // Sets the text and starts scrolling. Each finished pass calls finishMarquee, which restarts
    // this view when flipper is null or asks the flipper to show its next child.
    public static void startMarquee(final Context context, final Handler handler, final MarqueeView marqueeView,
            String message, final ViewFlipper flipper) {
        marqueeView.setText(message);
        marqueeView.startSyncMarquee();
        marqueeView.setOnMarqueeListener(new MarqueeView.OnMarqueeListener() {

            @Override
            public void noExecMarquee() {
            }

            @Override
            public void finishExecMarquee() {
                Common.finishMarquee(context, handler, marqueeView, flipper);
            }
        });
    }

    private static void finishMarquee(final Context context, Handler handler, MarqueeView marqueeView,
            final ViewFlipper flipper) {
        // Cleared before either branch, so a restarted marquee begins from a fresh state.
        marqueeView.clearMarquee("");
        if (flipper == null) {
            marqueeView.startSyncMarquee();
        } else {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    flipper.setInAnimation(context, R.anim.fade_in);
                    flipper.setOutAnimation(context, R.anim.fade_out);
                    flipper.showNext();
                }
            });
        }
    }

    // Inside PlaybackActivity the content is set directly, and a showing SpotifyFragment is told
    // to refresh; a failure opens the service error dialog. From other activities a
    // PlaybackActivity is started with PLAYBACK_TYPE_INTERNET_RADIO_DOWNLOAD.
    public static void startSpotifyPlay(Context context, CommonFragmentActivity activity, String serviceName,
            String stationId, String playlistName) {
        if (activity instanceof PlaybackActivity) {
            // Calls CommonControl on the calling thread and uses its result code directly.
            int resCode = CommonControl.setPlayContent(context, serviceName, stationId, playlistName);
            if (resCode == HTTP_RESULT_CODE_SUCCESS) {
                PlaybackActivity playActivity = (PlaybackActivity)activity;
                if (playActivity.getCurrentFragment() != null
                        && playActivity.getCurrentFragment() instanceof SpotifyFragment) {
                    SpotifyFragment fragment = (SpotifyFragment)playActivity.getCurrentFragment();
                    fragment.notifyChanged();
                }
            } else {
                activity.showSpotifyErrorDialog(resCode);
            }
        } else {
            // The extras carry everything PlayTask needs to call setPlayContent later, since the
            // spotify_connect path there uses the service, station ID and playlist name.
            Intent intent = new Intent(context, PlaybackActivity.class);
            intent.putExtra(Common.KEY_SERVICE, serviceName);
            intent.putExtra(Common.KEY_STATION_ID, stationId);
            intent.putExtra(Common.KEY_PLAYLIST_NAME, playlistName);
            intent.putExtra(Common.KEY_PLAYBACK_TYPE, PLAYBACK_TYPE_INTERNET_RADIO_DOWNLOAD);
            intent.putExtra(Common.KEY_ALL_PLAY, false);
            intent.putExtra(Common.KEY_BASE_TYPE, BASE_TYPE_BROWSE);
            if (activity != null) {
                activity.startActivityForResult(intent, Common.REQUEST_PLAY);
                activity.overridePendingTransition(ACTIVITY_PUSHUP_IN_ANIMATION, ACTIVITY_PUSHUP_OUT_ANIMATION);
            }
        }
    }

    public static void startRadioPlay(Context context, CommonFragmentActivity activity, int playKind,
            String serviceName, String stationId, int playbackType, String playbackTypeForWebApi, String title,
            String path, String breadCrumb, String objectId, int layerMethod) {
        // Convenience overload that sends empty scope and search word.
        startRadioPlay(context, activity, playKind, serviceName, stationId, playbackType, playbackTypeForWebApi, title,
                path, SPACE_STR, SPACE_STR, breadCrumb, objectId, layerMethod);
    }

    /**
     * @param playKind 0: open playback screen, 1: quick play
     */
    public static void startRadioPlay(final Context context, CommonFragmentActivity activity, int playKind,
            String serviceName, String stationId, int playbackType, String playbackTypeForWebApi, String title,
            String path, String scope, String searchWord, String breadCrumb, String objectId, int layerMethod) {
        // playKind 0 opens the playback screen with all station details as extras. Any value other
        // than 0 or 1 does nothing.
        if (playKind == 0) {
            Intent intent = new Intent(context, PlaybackActivity.class);
            intent.putExtra(Common.KEY_SERVICE, serviceName);
            intent.putExtra(Common.KEY_STATION_ID, stationId);
            intent.putExtra(Common.KEY_PLAYBACK_TYPE, playbackType);
            intent.putExtra(Common.KEY_TITLE, title);
            intent.putExtra(Common.KEY_BREADCRUMB, breadCrumb);
            intent.putExtra(Common.KEY_PATH, path);
            intent.putExtra(Common.KEY_CONTENT_SCOPE, scope);
            intent.putExtra(Common.KEY_SEARCH_WORD, searchWord);
            intent.putExtra(Common.KEY_PATH, path);
            intent.putExtra(Common.KEY_OBJECT_ID_FOR_STATION_HISTORY, objectId);
            intent.putExtra(Common.KEY_LAYER_METHOD_FOR_STATION_HISTORY, layerMethod);
            intent.putExtra(Common.KEY_ALL_PLAY, false);
            intent.putExtra(Common.KEY_BASE_TYPE, BASE_TYPE_BROWSE);
            if (activity != null) {
                activity.startActivityForResult(intent, Common.REQUEST_PLAY);
                activity.overridePendingTransition(ACTIVITY_PUSHUP_IN_ANIMATION, ACTIVITY_PUSHUP_OUT_ANIMATION);
            }
        } else if (playKind == 1) {
            // Quick play calls CommonControl on the current thread. A negative list ID posts an
            // unexpected-error toast through the activity's handler, so activity must be non-null
            // on this path.
            int id = CommonControl.createPlayingListAndQuickPlayForRadio(context, stationId, playbackTypeForWebApi,
                    serviceName);
            if (id < 0) {
                activity.getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        String msg = context.getString(R.string.MBAPID_UNEXPECTEDERR_MSG);
                        ToastUtil.showToast(context, msg, Toast.LENGTH_LONG);
                    }
                });
            }
        }
    }

    /**
     * return "HH:mm-HH:mm" from start date time (ISO8601) and duration
     */
    public static String getDateTime(String startDateTime, double durationSec) {
        // Parses the start, formats its hour and minute, adds durationSec truncated to whole
        // seconds, and formats the end the same way. Example: a start at 23:30 with 3600 seconds
        // gives "23:30-00:30". Any parse failure returns an empty string.
        SimpleDateFormat sdf = new SimpleDateFormat(ISO8601);
        String time = SPACE_STR;
        try {
            Date d = sdf.parse(startDateTime);
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            String startTime = String.format(PLAY_TIME, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
            // The cast drops fractional seconds, so 59.9 adds 59 seconds.
            c.add(Calendar.SECOND, (int)durationSec);
            String endTime = String.format(PLAY_TIME, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
            time = startTime + "-" + endTime;
        } catch (Exception e) {
            // do nothing
        }
        return time;
    }

    public static void exclusiveFunction() {
        // Blocks the calling thread for 300 ms when Build.MODEL equals the model-name constant or
        // the API level is 19 or higher. Elsewhere it returns at once.
        if (SONY_TABLET_NAME.equals(Build.MODEL) || Build.VERSION.SDK_INT >= 19) {
            SystemClock.sleep(300);
        }
    }

    // Checking with queryIntentActivities first means startActivity below is only called when some
    // activity can take the intent. An unresolvable intent is silently dropped.
    private static boolean isReceivableActivity(Context context, Intent intent) {
        boolean exist = true;
        List<ResolveInfo> appInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        if (appInfo == null || appInfo.size() <= 0) {
            exist = false;
        }
        return exist;
    }

    public static void startActivity(Context context, Intent intent) {
        if (isReceivableActivity(context, intent)) {
            context.startActivity(intent);
        }
    }

    public void setNeedLogout(String serviceName, boolean value) {
        if (serviceName != null) {
            mNeedLogoutMap.put(serviceName, value);
        }
    }

    // Unknown service names and null both read as false.
    public boolean isNeedLogout(String serviceName) {
        Boolean need = null;
        if (serviceName != null) {
            need = mNeedLogoutMap.get(serviceName);
        }
        if (need == null) {
            need = false;
        }
        return need;
    }

    public void radioLogout(final Context context) {
        // Offline and demo modes skip both the logo cache clear and the logout calls.
        if (!CommonPreference.getInstance().isOfflineMode(context) && !CommonPreference.getInstance().isDemoMode(context)) {
            LogoCache.getInstance().clear();
            // Runs on a new thread so the finish requests do not block the caller. Each service in
            // InternetRadioConstant.SERVICE_NAMES is visited once.
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    int length = InternetRadioConstant.SERVICE_NAMES.length;
                    for (int i = 0; i < length; i++) {
                        String serviceName = InternetRadioConstant.SERVICE_NAMES[i];
                        if (isNeedLogout(serviceName)) {
                            CommonControl.getContentListSendFinish(context, serviceName);
                            // The flag is lowered after the finish request, so a service is not
                            // logged out twice by later calls.
                            setNeedLogout(serviceName, false);
                        }
                    }
                }
            });
            thread.start();
        }
    }

    // Runs CommonControl.addPlayQueue on a new thread. A non-success result is reported by posting
    // a toast to handler and is silent when handler is null.
    public static void addPlayQueue(final Context con, final Handler handler, final ArrayList<ListAreaAudio> audioList,
            final PlayingAudioInfo audio, final int addType, final int function) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                int result = CommonControl.addPlayQueue(con, audioList, audio, addType, function);
                if (result != HTTP_RESULT_CODE_SUCCESS && handler != null) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            ToastUtil.showToast(con, R.string.MBAPID_UNEXPECTEDERR_MSG, Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        });
        thread.start();
    }

    // Updates only the first entry that has a matching ID and is not an isUseInitial entry, then
    // stops. A null array or no match changes nothing.
    public static void setFavorite(ArrayList<ListAreaAudio> array, int id, int favoriteType) {
        if (array != null) {
            int size = array.size();
            for (int i = 0; i < size; i++) {
                ListAreaAudio item = array.get(i);
                if (item != null && !item.isUseInitial() && id == item.getId()) {
                    item.setRatingType(favoriteType);
                    return;
                }
            }
        }
    }

    // Applies the rating to both lists filled from CommonBoost. It then calls
    // CommonControl.updateBoostFavorite and raises the favorite-changed flag.
    public static void setFavorite(Context context, int id, int favoriteType) {
        ArrayList<ListAreaAudio> array = new ArrayList<ListAreaAudio>();
        CommonBoost.getInstance().getAreaAudio(array);
        setFavorite(array, id, favoriteType);
        ArrayList<ListAreaAudio> arrayForUi = new ArrayList<ListAreaAudio>();
        CommonBoost.getInstance().getAreaAudioForUI(arrayForUi);
        setFavorite(arrayForUi, id, favoriteType);
        CommonControl.updateBoostFavorite(context);
        Common.getInstance().setFavoriteChanged(true);
    }

    /**
     * return the category ID when exactly one is selected, otherwise ""
     */
    private static String getCategoryId(int categoryType, CommonDispInfo info) {
        // Returns the category ID only when exactly one ListCondition is selected for that type.
        // Zero, several or a null info give an empty string.
        String id = SPACE_STR;
        if (info != null) {
            ArrayList<ListCondition> array = info.getBeforeIds(categoryType);
            if (array != null && array.size() == 1) {
                ListCondition con = array.get(0);
                id = String.valueOf(con.getId());
            }
        }
        return id;
    }

    public void addChangeFavoriteStationIdArray(String stationId) {
        // Keeps station IDs unique, so repeated toggles of one station add it once.
        if (!mChangeFavoriteStationIdArray.contains(stationId)) {
            mChangeFavoriteStationIdArray.add(stationId);
        }
    }

    public void clearChangeFavoriteStationIdArray() {
        mChangeFavoriteStationIdArray.clear();
    }

    // Returns the stored list itself, so changes by the caller affect this singleton.
    public ArrayList<String> getChangeFavoriteStationIdArray() {
        return mChangeFavoriteStationIdArray;
    }

    @SuppressLint("NewApi")
    public static void setBackgroundDrawable(View view, Drawable drawable) {
        // setBackground exists from API 16; older levels use the older setBackgroundDrawable.
        if (16 <= Build.VERSION.SDK_INT) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static int getWidth(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        int width;
        // Display.getSize is used from API 13 and getWidth before it; both give pixels of the
        // default display.
        if (13 <= Build.VERSION.SDK_INT) {
            Point p = new Point();
            wm.getDefaultDisplay().getSize(p);
            width = p.x;
        } else {
            width = wm.getDefaultDisplay().getWidth();
        }
        return width;
    }

    public static int getHeight(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        int height;
        if (13 <= Build.VERSION.SDK_INT) {
            Point p = new Point();
            wm.getDefaultDisplay().getSize(p);
            height = p.y;
        } else {
            height = wm.getDefaultDisplay().getHeight();
        }
        return height;
    }

    @SuppressLint("NewApi")
    public static void setAlpha(ImageView view, int alpha) {
        // alpha runs from 0 to 255. setImageAlpha is available from API 16, and the older
        // setAlpha(int) is used below it.
        if (16 <= Build.VERSION.SDK_INT) {
            view.setImageAlpha(alpha);
        } else {
            view.setAlpha(alpha);
        }
    }

    public static String getStorageName(Context context, int storageId) {
        String name;
        // Storage 0 gets one label and every other ID the second.
        if (storageId == 0) {
            name = context.getString(R.string.MBAPID_FOLDERS_LIST3);
        } else {
            name = context.getString(R.string.MBAPID_FOLDERS_LIST4);
        }
        return name;
    }

    public static void setMaxLength(EditText edit, int maxLength) {
        // Replaces any filters already on the field with a single length limit counted in chars.
        InputFilter[] filter = {new InputFilter.LengthFilter(maxLength)};
        edit.setFilters(filter);
    }

    /**
     * check whether music info can be got for the scope (track / album / folder)
     */
    public static boolean checkGetMusicInfo(Context con, String scope, int id) {
        // Refuses while the database needs syncing. It then collects the track IDs for the scope
        // and allows at most SAVING_LIMIT tracks, all readable, playable and of one format family.
        // An empty ID list returns true without further checks.
        int dbStatus = CommonSoundInfo.getInstance().getDBStatus();
        boolean ret;
        if (dbStatus != DATABASE_STATUS_NOT_NEED_UPDATE) {
            showMessageDialog(con, R.string.MBAPID_GETMUSICINFO_SYNCERR_MSG, R.string.MBAPID_GETMUSICINFO_SYNCERR_BTN);
            ret = false;
        } else {
            ret = true;
            GetMusicInfoDao getMusicInfoDao = new GetMusicInfoDao();
            String sql = GetMusicInfoDao.SELECT_TRACK;
            ArrayList<Integer> trackIds = new ArrayList<Integer>();
            // Folder scope gathers the folder's tracks and album scope the album's; any other
            // scope treats id as a single track.
            if (scope.equals(SCOPE_FOLDER)) {
                ArrayList<GetMusicInfoDao.MusicInfoFolderItem> items = getMusicInfoDao.getAudioIdsOfFolder(con, id);
                for (int i = 0; i < items.size(); i++) {
                    trackIds.add(items.get(i).getTrackId());
                }
            } else if (scope.equals(SCOPE_ALBUM)) {
                trackIds = getMusicInfoDao.getAudioIdsOfAlbum(con, id);
            } else {
                trackIds.add(id);
            }
            if (trackIds.size() > 0) {
                // Example: an album of 120 tracks exceeds 99, so the limit dialog is shown and
                // false is returned.
                if (trackIds.size() <= SAVING_LIMIT) {
                    int storedFormat = -1;
                    boolean isMultiFormat = false;
                    String msg = getString(con, R.string.MBAPID_GETMUSICINFO_TEMPERR_MSG);
                    // A track with no info stops the loop, and the temporary-error text already in
                    // msg is shown.
                    for (int i = 0; i < trackIds.size(); i++) {
                        ArrayList<GetMusicInfoDao.MusicInfoTrackItem> infoList = getMusicInfoDao.getTrackInfo(
                                trackIds.get(i), sql);
                        if (infoList.size() <= 0) {
                            ret = false;
                            break;
                        }
                        GetMusicInfoDao.MusicInfoTrackItem track = infoList.get(0);
                        // Compares families, not exact codes, so two FLAC variants count as the
                        // same format. An unplayable track is forced to FILE_FORMAT_UNKNOWN and
                        // stops the loop with a content error.
                        int format = track.getFormat() & 0xF0;
                        if (track.getPlayable() == UNPLAYABLE) {
                            format = FILE_FORMAT_UNKNOWN;
                        }
                        if (format == FILE_FORMAT_UNKNOWN) {
                            int msgId = R.string.MBAPID_GETMUSICINFO_MULTICONERR_MSG;
                            if (SCOPE_TRACK.equals(scope)) {
                                msgId = R.string.MBAPID_GETMUSICINFO_CONTENTERR_MSG;
                            }
                            msg = getString(con, msgId);
                            ret = false;
                            break;
                        }
                        // The first track fixes the family. Example: FLAC, FLAC, MP3 stores 0x30,
                        // and 0x50 then sets the multi-format message. The loop keeps going after
                        // that.
                        if (storedFormat == -1) {
                            storedFormat = format;
                        }
                        if (format != storedFormat) {
                            msg = getString(con, R.string.MBAPID_GETMUSICINFO_MULTIFORMERR_MSG);
                            isMultiFormat = true;
                        }
                    }
                    // Success needs no failure and no mixed formats; otherwise the last chosen
                    // message is shown as a short toast.
                    if (ret && !isMultiFormat) {
                        return ret;
                    }
                    ToastUtil.showToast(con, msg, Toast.LENGTH_SHORT);
                    return false;
                }
                // Reached only when there are more than SAVING_LIMIT track IDs.
                showMessageDialog(con, R.string.MBAPID_GETMUSICINFO_LIMITERR_MSG, R.string.MBAPID_GETMUSICINFO_LIMITERR_BTN);
                ret = false;
            }
        }
        return ret;
    }

    public static void showGetMusicInfo(Context context, Activity activity, FragmentTransaction fr, String scope,
            int audioId, int albumId, int folderId, int searchPlace, MusicSearchFragment searchFragment) {
        // These three places open PlaybackActivity with the scope and IDs as extras; it must
        // handle KEY_GET_MUSIC_INFO to show the screen.
        if (searchPlace == SEARCH_PLACE_NONE || searchPlace == SEARCH_PLACE_LAUNCHER
                || searchPlace == SEARCH_PLACE_FULLBROWSER) {
            Intent intent = new Intent(context, PlaybackActivity.class);
            intent.putExtra(Common.KEY_GET_MUSIC_INFO, true);
            intent.putExtra(Common.KEY_GET_MUSIC_INFO_SCOPE, scope);
            intent.putExtra(Common.KEY_AUDIO_ID, audioId);
            intent.putExtra(Common.KEY_ALBUM_ID, albumId);
            intent.putExtra(Common.KEY_FOLDER_ID, folderId);
            if (activity != null) {
                activity.startActivity(intent);
                overridePendingTransition(activity, Common.ANIMATION_PUSH);
            }
        } else if (searchPlace == SEARCH_PLACE_PLAYBACK) {
            // Inside the playback screen, GetMusicInfoFragment replaces the content, is added to
            // the back stack so back returns, and the activity's own views are hidden.
            int frameLayoutId = R.id.fragment;
            GetMusicInfoFragment fragment = new GetMusicInfoFragment(scope, audioId, albumId, folderId, 0, searchFragment);
            setFragmentAnimation(fr);
            fr.replace(frameLayoutId, fragment);
            fr.addToBackStack(null);
            fr.commitAllowingStateLoss();
            ((PlaybackActivity)activity).setViewVisibility(false);
        }
    }

    public static void setThreadState(boolean start) {
        // Starting clears the busy flag before restarting the CommonSoundInfo thread. Stopping
        // sets it before stopping the thread.
        if (start) {
            CommonControl.setBusy(false);
            CommonSoundInfo.getInstance().startThread();
        } else {
            CommonControl.setBusy(true);
            CommonSoundInfo.getInstance().stopThread();
        }
    }

    public void setSupportedArray(ArrayList<String> array) {
        mSupportedArray = array;
    }

    public ArrayList<String> getSupportedArray() {
        return mSupportedArray;
    }

    public void setSupportedSleepArray(ArrayList<Integer> array) {
        mSupportedSleepArray = array;
    }

    public ArrayList<Integer> getSupportedSleepArray() {
        return mSupportedSleepArray;
    }

    public void setNfcDialog(Dialog dialog) {
        mNfcDialog = dialog;
    }

    // The reference is dropped even when the dialog was not showing.
    public void dismissNfcDialog() {
        if (mNfcDialog != null && mNfcDialog.isShowing()) {
            mNfcDialog.dismiss();
        }
        mNfcDialog = null;
    }

    // Besides enabling, text views switch between the white and 20 percent white colors, and image
    // views between alpha 255 and 64.
    public static void setEnable(Context context, View view, boolean value) {
        if (view != null) {
            view.setEnabled(value);
            if (view instanceof TextView) {
                if (value) {
                    ((TextView)view).setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    ((TextView)view).setTextColor(context.getResources().getColor(R.color.white_20));
                }
            }
            if (view instanceof ImageView) {
                // 64 of 255 dims a disabled image to about a quarter of full opacity.
                int alpha = 64;
                if (value) {
                    alpha = 255;
                }
                setAlpha((ImageView)view, alpha);
            }
        }
    }

    /**
     * return true when the UTF-8 length of path is over PATH_MAX_LENGTH
     */
    public static boolean isOverPath(String path) {
        // Counts UTF-8 bytes. Example: 400 characters of three bytes each make 1200 bytes, which
        // is over, while 1000 ASCII characters are exactly at the limit and are not.
        boolean result = false;
        if (path != null) {
            try {
                byte[] bytes = path.getBytes("UTF-8");
                if (bytes != null && PATH_MAX_LENGTH < bytes.length) {
                    result = true;
                }
            } catch (UnsupportedEncodingException e) {
                // do nothing
            }
        }
        return result;
    }

    // time is in seconds and seconds are dropped. Examples: 1800 gives "30" plus the minute word,
    // 7200 gives "2" plus the plural hour word, and 5400 gives "1", the singular hour word, "30"
    // and the minute word. A negative time returns the MENU1 string, and a null context returns an
    // empty string.
    public static String getSupportedTimeForDisp(Context context, long time) {
        String str = SPACE_STR;
        if (context != null) {
            Resources resources = context.getResources();
            if (0 <= time) {
                long hour = time / 3600;
                long minute = time / 60 % 60;
                if (hour == 0) {
                    String format = "%d " + resources.getString(R.string.MBAPID_SLEEP_MENU2);
                    str = String.format(format, minute);
                } else {
                    String hourString = resources.getString(R.string.MBAPID_SLEEP_MENU4);
                    if (hour == 1) {
                        hourString = resources.getString(R.string.MBAPID_SLEEP_MENU3);
                    }
                    if (minute == 0) {
                        String format = "%d " + hourString;
                        str = String.format(format, hour);
                    } else {
                        String format = "%d " + hourString + " %d " + resources.getString(R.string.MBAPID_SLEEP_MENU2);
                        str = String.format(format, hour, minute);
                    }
                }
            } else {
                str = resources.getString(R.string.MBAPID_SLEEP_MENU1);
            }
        }
        return str;
    }

    /**
     * CreatePlayQueueTask
     * 
     * create playqueue
     */
    private class CreatePlayQueueTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private int listId;
        private ArrayList<ListAreaAudio> array;

        /**
         * listId comes from PlayTask's createPlayingListAndQuickPlay result, and array is the
         * filtered track list that PlayTask prepared.
         */
        public CreatePlayQueueTask(Context context, int listId, ArrayList<ListAreaAudio> array) {
            this.context = context;
            this.listId = listId;
            this.array = array;
        }

        @Override
        protected Void doInBackground(Void... params) {
            int retry = 3;

            // A listId of -1 skips the work entirely. The radio and spotify_connect paths leave it
            // at that value.
            if (listId != -1) {
                // retry-- > 0 tests 3, 2 and 1, so createPlayinglist runs at most three times. A
                // one-second wait follows each failure, and cancellation ends the loop early.
                while (retry-- > 0) {
                    final int result = CommonControl.createPlayinglist(context, array, listId);
                    if (result == HTTP_RESULT_CODE_SUCCESS) {
                        break;
                    }
                    SystemClock.sleep(1000);
                    if (isCancelled()) {
                        break;
                    }
                }
            }
            return null;
        }
    };

    /**
     * PlayTask
     * 
     * play preparation
     */
    private class PlayTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private int position;
        private int playbackType;
        private int playId;
        private String externalCondition;
        private int sensMeId;
        private int activityType;
        private String radioStationId;
        private boolean isRadio;
        private boolean allPlay;
        private String radioService;
        private String playlistName;
        private int folderId;
        private Activity activity;
        /**
         * Set only by the category cases when nothing matches. onPostExecute then shows it and
         * skips both error handling and queue creation.
         */
        private int msgId = -1;
        /**
         * True only for the playFromNfc constructor. Errors then go through NfcConstants, and a
         * successful track play shows the read-complete message.
         */
        private boolean nfc = false;
        /**
         * Stays -1 when doInBackground returns early. onPostExecute treats that as a failure on
         * the non-radio, non-spotify_connect path.
         */
        private int listId = -1;
        private int radioListId = -1;
        private ArrayList<ListAreaAudio> array = new ArrayList<ListAreaAudio>();
        /**
         * Stays 0 for radio and spotify_connect plays, because the shuffle type is fetched only
         * for other plays.
         */
        private int shuffle;
        private int resCode = HTTP_RESULT_CODE_SUCCESS;

        /**
         * constructor
         * 
         * @param context context
         * @param position position [List->play]
         * @param playbackType playback type
         * @param activityType activity type[Other activity->play BaseCategoryActivity->play]
         * @param playId play ID
         * @param externalCondition external storage condition
         * @param sensMeId SensMe ID
         * @param radioStationId RadioStationID
         * @param isRadio flag(Radio)
         * @param radioService RadioService
         * @param playlistName playlist name
         * @param allPlay All Play
         * @param folderId folder ID
         * @param activity next Activity
         */
        public PlayTask(Context context, int position, int playbackType, int playId, String externalCondition, int sensMeId,
                int activityType, String radioStationId, boolean isRadio, boolean allPlay, String radioService,
                String playlistName, int folderId, Activity activity) {
            this.context = context;
            this.position = position;
            this.playbackType = playbackType;
            this.playId = playId;
            this.externalCondition = externalCondition;
            this.sensMeId = sensMeId;
            this.activityType = activityType;
            this.radioStationId = radioStationId;
            this.isRadio = isRadio;
            this.allPlay = allPlay;
            this.radioService = radioService;
            this.playlistName = playlistName;
            this.folderId = folderId;
            this.activity = activity;
        }

        /**
         * Uses id as play ID, SensMe ID and folder ID alike, so one value serves whatever
         * playbackType reads. It also sets position 0, no activity and the playback activity type.
         */
        private PlayTask(Context context, int playbackType, int id, String condition, boolean allPlay) {
            this.context = context;
            position = 0;
            this.playbackType = playbackType;
            playId = id;
            externalCondition = condition;
            sensMeId = id;
            activityType = Common.ACTIVITY_TYPE_PLAYBACK;
            radioStationId = SPACE_STR;
            isRadio = false;
            this.allPlay = allPlay;
            radioService = SPACE_STR;
            folderId = id;
            activity = null;
            this.nfc = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            int pos = position;

            // Reads the device's shuffle mode; the values 1, 2 and 3 then drive start position and
            // track choice below.
            if (!isRadio && !"spotify_connect".equals(radioService)) {
                shuffle = CommonControl.getTrackShuffleType(context);
            }
            // Folder play types turn shuffle value 2 into 3, and the track-list types turn 3 into
            // 2, so each group of types only ever carries one of the two.
            if (playbackType == Common.PLAYBACK_TYPE_FOLDER_FILES || playbackType == Common.PLAYBACK_TYPE_FOLDER_ALL_PLAY
                    || playbackType == Common.PLAYBACK_TYPE_SEARCH_FILES) {
                if (shuffle == 2) {
                    shuffle = 3;
                }
            } else if (playbackType == Common.PLAYBACK_TYPE_TRACKS || playbackType == Common.PLAYBACK_TYPE_PLAYLISTS_TRACKS
                    || playbackType == Common.PLAYBACK_TYPE_PLAYLISTS || playbackType == Common.PLAYBACK_TYPE_FULL_BROWSER
                    || playbackType == Common.PLAYBACK_TYPE_CATEGORY_ALL_PLAY
                    || playbackType == Common.PLAYBACK_TYPE_SEARCH_CATEGORY_ALL_PLAY
                    || playbackType == Common.PLAYBACK_TYPE_FAVORITE || playbackType == Common.PLAYBACK_TYPE_FAVORITE_NFC
                    || playbackType == Common.PLAYBACK_TYPE_SEARCH_TRACKS || playbackType == Common.PLAYBACK_TYPE_SENSMES
                    || playbackType == Common.PLAYBACK_TYPE_UNREGISTERED_SENSMES) {
                if (shuffle == 3) {
                    shuffle = 2;
                }
            }

            int count = -1;
            int id = -1;
            int startPos = -1;
            String type = SPACE_STR;
            String codecCondition = SPACE_STR;

            switch (playbackType) {
                case Common.PLAYBACK_TYPE_TRACKS:
                case Common.PLAYBACK_TYPE_UNREGISTERED_SENSMES:
                    CommonBoost.getInstance().getAreaAudioForUI(array);
                    count = CommonBoost.getInstance().getCountAreaAudioForUI();
                    type = Common.TRACK;
                    // position 0 becomes index 1, and any other position moves back by one.
                    // Example: position 5 reads the ID at UI index 4. With shuffle 1 the queue
                    // starts at 0; otherwise CommonBoost maps the index to the start position.
                    if (pos == 0) {
                        pos++;
                    } else {
                        pos--;
                    }
                    id = CommonBoost.getInstance().getIdAreaAudioForUI(pos);
                    if (shuffle == 1) {
                        startPos = 0;
                    } else {
                        startPos = CommonBoost.getInstance().getPosAreaAudioForUI(pos);
                    }
                    break;
                // The first SensMe track is the start. An empty result ends the task with listId
                // at -1, so onPostExecute shows the unexpected-error toast.
                case Common.PLAYBACK_TYPE_SENSMES:
                    final SensMeDao dao = new SensMeDao();
                    dao.selectTracks(context, sensMeId, array, externalCondition, codecCondition);
                    count = array.size();
                    if (count <= 0) {
                        return null;
                    }
                    id = array.get(0).getId();
                    startPos = 0;
                    type = Common.SENSME;
                    break;
                // PLAYBACK_TYPE_PLAYLISTS resets pos to 0 and falls through, with no break, into
                // the playlist-tracks case, so both load the playlist the same way.
                case Common.PLAYBACK_TYPE_PLAYLISTS: // 3
                    pos = 0;
                case Common.PLAYBACK_TYPE_PLAYLISTS_TRACKS: // 4
                    codecCondition = CommonControl.getCodecCondition(context, CommonDao.AUDIO_TBL_S);
                    PlayListDao.selectPlaylistObjects(context, playId, array, externalCondition, codecCondition);
                    count = array.size();
                    if (count <= 0) {
                        return null;
                    }
                    type = Common.TRACK;
                    // Example: pos 3 selects array index 2, and pos 0 stays 0.
                    if (pos > 0) {
                        pos--;
                    }
                    id = array.get(pos).getId();
                    if (shuffle == 1) {
                        startPos = 0;
                    } else {
                        startPos = pos;
                    }
                    break;
                // -1 is treated as UI index 1; other positions are used directly, unlike the
                // tracks case above.
                case Common.PLAYBACK_TYPE_FULL_BROWSER:
                    CommonBoost.getInstance().getAreaAudioForUI(array);
                    type = Common.TRACK;
                    count = CommonBoost.getInstance().getCountAreaAudioForUI();
                    if (pos == -1) {
                        pos = 1;
                    }
                    id = CommonBoost.getInstance().getIdAreaAudioForUI(pos);
                    if (shuffle == 1) {
                        startPos = 0;
                    } else {
                        startPos = CommonBoost.getInstance().getPosAreaAudioForUI(pos);
                    }
                    break;
                // Same index rule as PLAYBACK_TYPE_TRACKS, applied to the favorite list in
                // CommonBoost.
                case Common.PLAYBACK_TYPE_FAVORITE:
                    CommonBoost.getInstance().getAreaFavoriteForUI(array);
                    count = CommonBoost.getInstance().getCountAreaFavoriteForUI();
                    type = Common.TRACK;
                    if (pos == 0) {
                        pos++;
                    } else {
                        pos--;
                    }
                    id = CommonBoost.getInstance().getIdAreaFavoriteForUI(pos);
                    if (shuffle == 1) {
                        startPos = 0;
                    } else {
                        startPos = CommonBoost.getInstance().getPosAreaFavoriteForUI(pos);
                    }
                    break;
                // Only the list type is set here. count and id stay -1, so unless isRadio is true
                // the task ends at the check below.
                case Common.PLAYBACK_TYPE_INTERNET_RADIO_SELECT:
                    type = Common.SELECT_STATION;
                    break;
                case Common.PLAYBACK_TYPE_INTERNET_RADIO_FAVORITE:
                    type = Common.STATION_FAVORITE;
                    break;
                case PLAYBACK_TYPE_INTERNET_RADIO_HISTORY:
                    type = Common.STATION_HISTORY;
                    break;
                case PLAYBACK_TYPE_INTERNET_RADIO_DOWNLOAD:
                    type = Common.DOWNLOAD;
                    break;
                // A search play holds just the chosen track or file, so count is 1 and the start
                // is 0.
                case Common.PLAYBACK_TYPE_SEARCH_TRACKS:
                case Common.PLAYBACK_TYPE_SEARCH_FILES:
                    id = playId;
                    type = Common.TRACK;
                    if (playbackType == Common.PLAYBACK_TYPE_SEARCH_FILES) {
                        type = Common.FOLDER;
                    }
                    final ListAreaAudio audio = new ListAreaAudio();
                    audio.setId(id);
                    array.add(audio);
                    count = 1;
                    startPos = 0;
                    break;
                case Common.PLAYBACK_TYPE_CATEGORY_ALL_PLAY:
                case Common.PLAYBACK_TYPE_SEARCH_CATEGORY_ALL_PLAY:
                    // Chooses the full-browser slots when the request came from that activity
                    // type, mirroring where setIdCategoryPlay stored them.
                    int baseType = Common.BASE_TYPE_BROWSE;
                    if (activityType == Common.ACTIVITY_TYPE_FULLBROWSE) {
                        baseType = Common.BASE_TYPE_FULLBROWSE;
                    }
                    String genreId = Common.getInstance().getIdCategoryPlay(Common.GENRE_TYPE, baseType);
                    String artistId = Common.getInstance().getIdCategoryPlay(Common.ARTIST_TYPE, baseType);
                    String albumId = Common.getInstance().getIdCategoryPlay(Common.ALBUM_TYPE, baseType);

                    boolean isSearch = false;
                    if (playbackType == PLAYBACK_TYPE_SEARCH_CATEGORY_ALL_PLAY) {
                        isSearch = true;
                    }

                    CommonDao.getInstance().getTrackIdOfCategory(context, baseType, genreId, artistId, albumId, array,
                            true, isSearch);
                    count = array.size();
                    if (count > 0) {
                        id = array.get(0).getId();
                    } else {
                        msgId = R.string.MBAPID_UNPLAYABLEERR_MSG;
                    }
                    startPos = 0;
                    break;
                // The DAO fills the folder's files and returns where id sits among them. Shuffle 1
                // overrides that start to 0.
                case Common.PLAYBACK_TYPE_FOLDER_FILES:
                    id = playId;
                    type = Common.FOLDER;
                    codecCondition = CommonControl.getCodecCondition(context, CommonDao.AUDIO_TBL_S);

                    final FolderViewDao dao1 = new FolderViewDao();
                    startPos = dao1.getFileIdsAndStartPos(array, folderId, id, codecCondition);
                    if (shuffle == 1) {
                        startPos = 0;
                    }
                    count = array.size();
                    break;
                case Common.PLAYBACK_TYPE_FOLDER_ALL_PLAY:
                    type = Common.FOLDER;
                    codecCondition = CommonControl.getCodecCondition(context, "B");

                    final FolderViewDao dao2 = new FolderViewDao();
                    final Object[] obj = dao2.getFolderIdPath(folderId);
                    final String folderIdPath = (String)obj[0];
                    final int storageId = (Integer)obj[1];
                    // An empty or root folder path reads every file on the storage. Otherwise the
                    // files under the folder and its subfolders are read, and the first one is the
                    // start.
                    if (folderIdPath.isEmpty() || folderIdPath.equals(File.separator)) {
                        dao2.getFileContainsSubFolder(array, storageId, codecCondition);
                    } else {
                        dao2.getFileContainsSubFolder(array, storageId, folderIdPath, codecCondition);
                    }
                    startPos = 0;
                    count = array.size();
                    if (count > 0) {
                        id = array.get(0).getId();
                    }
                    break;

                // Reads the favorites directly from the database instead of CommonBoost, since NFC
                // plays can start without a browse screen.
                case Common.PLAYBACK_TYPE_FAVORITE_NFC:

                    ListAreaDao.getFavorite(context, array, externalCondition);
                    count = array.size();

                    if (count <= 0) {
                        return null;
                    }
                    type = Common.TRACK;

                    for (int i = 0; i < count; i++) {
                        final ListAreaAudio a = array.get(i);

                        if (a.getId() == playId) {
                            startPos = i;
                            id = playId;
                            break;
                        }

                    }

                    // No favorite matched playId, so playback starts at the first favorite.
                    if (id == -1) {
                        startPos = 0;
                        id = array.get(0).getId();
                    }

                    if (shuffle == 1) {
                        startPos = 0;
                    }
                    break;

                default:
                    // do nothing
                    break;
            }
            // Radio needs a station ID and spotify_connect needs nothing here. Everything else
            // needs at least one track and a chosen ID; a count of -1 from radio types passes, but
            // id stays -1 and stops the task.
            if (isRadio) {
                if (radioStationId == null || radioStationId.isEmpty()) {
                    return null;
                }
            } else if (radioService.equals("spotify_connect")) {
                // do nothing
            } else if (count == 0 || id == -1) {
                return null;
            }

            // Radio creates its own list and leaves listId at -1, so the queue task that
            // onPostExecute starts does no work.
            if (isRadio) {
                radioListId = CommonControl.createPlayingListAndQuickPlayForRadio(context, radioStationId, type, radioService);
                CommonSoundInfo.getInstance().callNotifyForGetPlayingInfoThread();
            } else if (radioService.equals("spotify_connect")) {
                resCode = CommonControl.setPlayContent(context, radioService, radioStationId, playlistName);
            } else {

                // Passes the working list to CommonBoost before the rating and playability filter
                // below runs.
                CommonBoost.getInstance().getNoInitialAreaAudioForUI(array);

                int size = array.size();
                int i = 0;
                // For all-play, the start ID becomes the first track that is neither disliked nor
                // unplayable. If none qualifies, id keeps the value chosen above.
                if (allPlay) {
                    for (i = 0; i < size; i++) {
                        final ListAreaAudio a = array.get(i);
                        if (a.getRatingType() != Common.RATING_TYPE_DISLIKE && a.getPlayable() == Common.PLAYABLE) {
                            id = a.getId();
                            break;
                        }
                        if (isCancelled()) {
                            return null;
                        }
                    }
                }
                boolean doDelete = false;
                int removeCnt = 0;

                // Walks from the end, removing unplayable tracks and disliked tracks other than
                // the selected one. removeCnt counts removals that lie before startPos.
                for (i = size - 1; i >= 0; i--) {
                    final ListAreaAudio a = array.get(i);

                    boolean dislikeRemoveCondition = false;
                    // Playlist tracks identify the selection by index pos, and other types by id.
                    if (playbackType == Common.PLAYBACK_TYPE_PLAYLISTS_TRACKS) {
                        if (pos != i) {
                            dislikeRemoveCondition = true;
                        }
                    } else {
                        if (a.getId() != id) {
                            dislikeRemoveCondition = true;
                        }
                    }

                    if ((a.getRatingType() == Common.RATING_TYPE_DISLIKE && dislikeRemoveCondition)
                            || a.getPlayable() == Common.UNPLAYABLE) {
                        array.remove(i);
                        count--;
                        doDelete = true;
                        // Counted only for positions before the start, since those are the
                        // removals that shift it.
                        if (i < startPos) {
                            removeCnt++;
                        }
                    }
                    if (isCancelled()) {
                        return null;
                    }
                }

                // Without all-play or shuffle, removals shift the start. Non-playlist lists find
                // the selected ID again, and playlist tracks subtract the earlier removals.
                if (allPlay == false && doDelete == true && shuffle == 0) {
                    if (playbackType != PLAYBACK_TYPE_PLAYLISTS_TRACKS) {
                        size = array.size();
                        int tempPos = 0;
                        for (i = 0; i < size; i++) {
                            final ListAreaAudio a = array.get(i);
                            if (a.getId() == id) {
                                startPos = tempPos;
                                break;
                            }
                            tempPos++;
                        }
                    } else {
                        // Example: startPos 5 with removals at indices 1 and 3 gives startPos 3.
                        if (removeCnt <= startPos) {
                            startPos -= removeCnt;
                        }
                    }
                }

                // Shuffle values 2 and 3 limit the choice to one album. Only id and startPos
                // change here; array and count keep the whole filtered list.
                if (shuffle == 2 || shuffle == 3) {
                    if (playbackType == Common.PLAYBACK_TYPE_TRACKS || playbackType == Common.PLAYBACK_TYPE_PLAYLISTS_TRACKS
                            || playbackType == Common.PLAYBACK_TYPE_PLAYLISTS || playbackType == Common.PLAYBACK_TYPE_FULL_BROWSER
                            || playbackType == Common.PLAYBACK_TYPE_CATEGORY_ALL_PLAY
                            || playbackType == Common.PLAYBACK_TYPE_SEARCH_CATEGORY_ALL_PLAY
                            || playbackType == Common.PLAYBACK_TYPE_FAVORITE
                            || playbackType == Common.PLAYBACK_TYPE_FAVORITE_NFC
                            || playbackType == PLAYBACK_TYPE_FOLDER_ALL_PLAY
                            || playbackType == Common.PLAYBACK_TYPE_UNREGISTERED_SENSMES) {

                        size = array.size();
                        ArrayList<ListAreaAudio> albumsArray = new ArrayList<ListAreaAudio>();
                        // All-play groups tracks by album ID, with each album ID entered once, and
                        // picks one album at random.
                        if (allPlay) {
                            SparseArray<ArrayList<ListAreaAudio>> allAlbumsArray = new SparseArray<ArrayList<ListAreaAudio>>();
                            ArrayList<Integer> albumIdArray = new ArrayList<Integer>();
                            for (i = 0; i < size; i++) {
                                final ListAreaAudio a = array.get(i);
                                final int albumId = a.getAlbumId();

                                ArrayList<ListAreaAudio> temp = allAlbumsArray.get(albumId);
                                if (temp == null) {
                                    albumIdArray.add(albumId);
                                    temp = new ArrayList<ListAreaAudio>();
                                }
                                temp.add(a);
                                allAlbumsArray.put(albumId, temp);
                            }

                            // pick a random album
                            int index = Common.getRandom(albumIdArray.size());

                            // The random index is drawn before sorting, and each album still has
                            // the same chance; sorting fixes which album ID that index names.
                            Collections.sort(albumIdArray);
                            index = albumIdArray.get(index);
                            albumsArray = allAlbumsArray.get(index);
                        } else {
                            // Without all-play, the album of the selected track is gathered from
                            // the list.
                            int albumId = CommonDao.getInstance().getAlbumIdOfTrackId(id);
                            for (i = 0; i < size; i++) {
                                final ListAreaAudio a = array.get(i);

                                if (albumId == a.getAlbumId()) {
                                    albumsArray.add(a);
                                }
                            }
                        }

                        if (albumsArray.size() > 0) {
                            // After sorting with ComparatorTrackNo(true), startPos becomes the
                            // selected track's place in the album. In all-play, id becomes the
                            // first track of the sorted album and startPos stays as it was.
                            Collections.sort(albumsArray, new ListAreaAudio.ComparatorTrackNo(true));
                            if (allPlay == false) {
                                size = albumsArray.size();
                                for (i = 0; i < size; i++) {
                                    final ListAreaAudio a = albumsArray.get(i);
                                    if (id == a.getId()) {
                                        startPos = i;
                                        break;
                                    }
                                }
                            } else {
                                id = albumsArray.get(0).getId();
                            }
                        }
                    }
                }

                // With shuffle 1 or a SensMe play, all-play picks a random start track from the
                // filtered list; otherwise the chosen id stands.
                if (shuffle == 1 || playbackType == PLAYBACK_TYPE_SENSMES) {

                    if (playbackType == Common.PLAYBACK_TYPE_TRACKS || playbackType == Common.PLAYBACK_TYPE_PLAYLISTS_TRACKS
                            || playbackType == Common.PLAYBACK_TYPE_PLAYLISTS || playbackType == Common.PLAYBACK_TYPE_FULL_BROWSER
                            || playbackType == Common.PLAYBACK_TYPE_CATEGORY_ALL_PLAY
                            || playbackType == Common.PLAYBACK_TYPE_SEARCH_CATEGORY_ALL_PLAY
                            || playbackType == Common.PLAYBACK_TYPE_FAVORITE
                            || playbackType == Common.PLAYBACK_TYPE_FAVORITE_NFC
                            || playbackType == Common.PLAYBACK_TYPE_SENSMES
                            || playbackType == Common.PLAYBACK_TYPE_FOLDER_ALL_PLAY
                            || playbackType == Common.PLAYBACK_TYPE_UNREGISTERED_SENSMES) {

                        if (allPlay) {
                            final int index = Common.getRandom(array.size());
                            id = array.get(index).getId();
                        }
                    }
                }
                // A negative result tells onPostExecute that list creation failed.
                listId = CommonControl.createPlayingListAndQuickPlay(context, id, startPos, count, type, sensMeId);
                CommonSoundInfo.getInstance().callNotifyForGetPlayingInfoThread();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // An error found in doInBackground is shown, and no queue task is started.
            if (msgId != -1) {
                showErrorToast(context, msgId, nfc);
            } else {
                // A radio failure shows the error and tells a PlaybackActivity the play failed,
                // returning before any queue task starts.
                if (isRadio) {
                    if (radioListId < 0) {
                        showErrorToast(context, R.string.MBAPID_UNEXPECTEDERR_MSG, nfc);
                        if (activity instanceof PlaybackActivity) {
                            ((PlaybackActivity)activity).playResultError();
                        }
                        return;
                    }
                } else if (radioService.equals("spotify_connect")) {
                    if (resCode != HTTP_RESULT_CODE_SUCCESS && activity instanceof CommonFragmentActivity) {
                        ((CommonFragmentActivity)activity).showSpotifyErrorDialog(resCode, true);
                    }
                } else {
                    // A negative listId also covers every early return from doInBackground on this
                    // path.
                    if (listId < 0) {
                        showErrorToast(context, R.string.MBAPID_UNEXPECTEDERR_MSG, nfc);
                        if (activity instanceof PlaybackActivity) {
                            ((PlaybackActivity)activity).playResultError();
                        }
                        return;
                    }
                    if (nfc) {
                        NfcConstants.showMessage(context, 4, R.string.MBAPID_READNFCCMP_MSG);
                    }
                }

                // Any still-running queue task is cancelled so only the newest list is pushed. The
                // spotify_connect path reaches here with listId -1, so its task returns without
                // work.
                if (mCreatePlayQueueTask != null && mCreatePlayQueueTask.getStatus() == AsyncTask.Status.RUNNING) {
                    mCreatePlayQueueTask.cancel(true);
                }
                mCreatePlayQueueTask = new CreatePlayQueueTask(context, listId, array);
                mCreatePlayQueueTask.execute((Void[])null);
            }
        }
    };

    // Each overload builds a NfcSettingDialog with different details and shows it at once.
    public static final void showNfcDialog(Context context, Handler handler, String tagType, String id, String title) {
        NfcSettingDialog dialog = new NfcSettingDialog(context, handler, tagType, id, title);
        dialog.show();
    }

    public static final void showNfcDialog(Context context, Handler handler, String id, String title, String serviceName,
            String playbackType) {
        NfcSettingDialog dialog = new NfcSettingDialog(context, handler, id, title, serviceName, playbackType);
        dialog.show();
    }

    public static final void showNfcDialog(Context context, Handler handler) {
        NfcSettingDialog dialog = new NfcSettingDialog(context, handler);
        dialog.show();
    }

    @SuppressLint("InlinedApi")
    public static void showNfcSettingApp(Context context) {
        // ACTION_NFC_SETTINGS is available from API 16; on older versions nothing opens.
        if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT) {// Build.VERSION_CODES.JELLY_BEAN = 16
            context.startActivity(new Intent(android.provider.Settings.ACTION_NFC_SETTINGS));
        }
    }

    public static boolean isNfcSupported(Context context) {
        boolean result = false;
        // Needs the NFC switch, API 16 or higher, and an NFC adapter on the device.
        if (isNfcExec()) {
            if (NfcAdapter.getDefaultAdapter(context) != null) {
                result = true;
            }
        }
        return result;
    }

    public static boolean isNfcState(Context context) {
        boolean result = false;
        // Ignores the NFC switch and only reports whether an adapter exists and is turned on.
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        if (adapter != null && adapter.isEnabled()) {
            result = true;
        }
        return result;
    }

    // With NFC off, NFC is never reported as supported. With it on, API 16 or later is also
    // required.
    private static boolean isNfcExec() {
        // Starts from the switch, so with NFC false the result is false on every device.
        boolean result = NFC;
        if (Common.NFC) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                result = false;
            }
        }

        return result;
    }

    public void playFromNfc(Context context, int playbackType, int id, String condition, boolean allPlay) {

        if (mPlayTask != null && mPlayTask.getStatus() == AsyncTask.Status.RUNNING) {
            mPlayTask.cancel(true);
        }

        // Built with the NFC constructor, so nfc is true and there is no activity to report
        // failures to.
        mPlayTask = new PlayTask(context, playbackType, id, condition, allPlay);
        mPlayTask.execute((Void[])null);
    }

    // Loads the SensMe tracks and classifies them with checkContents.
    public static int checkSensMe(Context context, int id, String externalCondition) {
        return checkSensMe(context, id, externalCondition, SPACE_STR);
    }

    public static int checkSensMe(Context context, int id, String externalCondition, String codecCondition) {
        ArrayList<ListAreaAudio> array = new ArrayList<ListAreaAudio>();
        SensMeDao dao = new SensMeDao();
        dao.selectTracks(context, id, array, externalCondition, codecCondition);
        return checkContents(array);
    }

    public static int checkPlaylist(Context context, int id, String condition) {
        return checkPlaylist(context, id, condition, SPACE_STR);
    }

    public static int checkPlaylist(Context context, int id, String externalCondition, String codecCondition) {
        ArrayList<ListAreaAudio> array = new ArrayList<ListAreaAudio>();
        PlayListDao.selectPlaylistObjects(context, id, array, externalCondition, codecCondition);
        return checkContents(array);
    }

    public static int checkFavorite(Context context, String condition) {
        ArrayList<ListAreaAudio> array = new ArrayList<ListAreaAudio>();
        ListAreaDao.getFavorite(context, array, condition);
        return checkContents(array);
    }

    // Returns CONTENTS_NONE unless condition is non-null and its text contains the folder's
    // storage ID.
    public static int checkFolder(Context context, int id, String condition) {

        int result = Common.CONTENTS_NONE;
        ArrayList<ListAreaAudio> array = new ArrayList<ListAreaAudio>();
        FolderViewDao dao = new FolderViewDao();
        Object[] obj = dao.getFolderIdPath(id);
        String folderIdPath = (String)obj[0];
        int storageId = (Integer)obj[1];
        String codecCondition = CommonControl.getCodecCondition(context, "B");

        if (condition != null) {
            // contains is a plain substring search on the storage ID's decimal text.
            if (condition.contains(String.valueOf(storageId))) {
                if (folderIdPath.isEmpty() || folderIdPath.equals(File.separator)) {
                    dao.getFileContainsSubFolder(array, storageId, codecCondition);
                } else {
                    dao.getFileContainsSubFolder(array, storageId, folderIdPath, codecCondition);
                }
                result = checkContents(array);
            }
        }
        return result;
    }

    // Returns CONTENTS_NONE for an empty list, and CONTENTS_NORMAL at the first track that is not
    // disliked, not isUseInitial and playable. Otherwise it returns CONTENTS_UNPLAYABLE. Example:
    // a disliked track and an unplayable one give UNPLAYABLE.
    private static int checkContents(ArrayList<ListAreaAudio> array) {
        int result = Common.CONTENTS_UNPLAYABLE;
        int size = array.size();

        if (size > 0) {
            result = Common.CONTENTS_UNPLAYABLE;
            for (int i = 0; i < size; i++) {
                final ListAreaAudio a = array.get(i);
                if (a.getRatingType() != Common.RATING_TYPE_DISLIKE && a.isUseInitial() == false
                        && a.getPlayable() == Common.PLAYABLE) {
                    result = Common.CONTENTS_NORMAL;
                    break;
                }
            }
        } else {
            result = Common.CONTENTS_NONE;
        }

        return result;
    }

    public static void showEditSensMe(Context context, Handler handler, FunctionFragment fragment, FragmentManager fragmentManager) {
        // -1 as type selects the dialog constructor that has no preselected item.
        showEditSensMe(context, handler, -1, "", -1, fragment, fragmentManager);
    }

    public static void showEditSensMe(Context context, Handler handler, int type, String title, int id,
            FunctionFragment fragment, FragmentManager fragmentManager) {
        // Editing is refused with a dialog while the database needs syncing.
        int dbStatus = CommonSoundInfo.getInstance().getDBStatus();
        if (dbStatus != Common.DATABASE_STATUS_NOT_NEED_UPDATE) {
            showMessageDialog(context, R.string.MBAPID_EDITSENSME_SYNCERR_MSG, R.string.MBAPID_EDITSENSME_SYNCERR_BTN);
        } else {
            EditSensMeDialog dialog;
            // A type of -1 opens the general dialog; any other type passes title and id to the
            // item-specific constructor.
            if (type == -1) {
                dialog = new EditSensMeDialog(context, handler, fragment, fragmentManager);
            } else {
                dialog = new EditSensMeDialog(context, handler, type, title, id, fragment, fragmentManager);
            }

            dialog.show(fragmentManager, EditSensMeDialog.class.getSimpleName());
        }
    }

    public static void goToGooglePlay(Context con) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + con.getPackageName()));
        con.startActivity(intent);
    }

    public static String getImageSearchUrl(String title, String artist) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.authority("www.google.com");
        builder.path("/search");
        // Uses the first locale in the user's list.
        Locale locale = LocaleList.getDefault().get(0);
        // Locale.equals compares language and country, so ja_JP and ja match the first branch.
        // Spanish is matched by language alone, and every locale that matches no branch asks for
        // "en".
        if (locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE)) {
            builder.appendQueryParameter("hl", "ja");
        } else if (locale.equals(Locale.GERMAN) || locale.equals(Locale.GERMANY)) {
            builder.appendQueryParameter("hl", "de");
        } else if (locale.getLanguage().equals("es")) {
            builder.appendQueryParameter("hl", "es");
        } else if (locale.equals(Locale.FRANCE) || locale.equals(Locale.FRENCH)) {
            builder.appendQueryParameter("hl", "fr");
        } else {
            builder.appendQueryParameter("hl", "en");
        }
        builder.appendQueryParameter("tbm", "isch");
        String query = SPACE_STR;
        // Title and artist are joined by a space when both are present. With neither, no q
        // parameter is added. Example: "Blue" and "Sky" give q=Blue Sky, which Uri.Builder
        // encodes.
        if (title != null && !title.isEmpty() && artist != null && !artist.isEmpty()) {
            query = title + " " + artist;
        } else if (title != null && !title.isEmpty()) {
            query = title;
        } else if (artist != null && !artist.isEmpty()) {
            query = artist;
        }

        if (!query.isEmpty()) {
            builder.appendQueryParameter("q", query);
        }
        builder.appendQueryParameter("gbv", "1");

        String url = builder.build().toString();
        return url;
    }

    public static Dialog createDialog(Builder builder, boolean isCanceledOnTouchOutside) {
        Dialog dialog = builder.create();
        // false makes the dialog modal: outside touches and the back key are both ignored. true
        // lets an outside touch cancel it.
        if (isCanceledOnTouchOutside == false) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        } else {
            dialog.setCanceledOnTouchOutside(true);
        }

        return dialog;

    }

    // Overload with no source fragment.
    public static void jumpTargetList(int type, int audioId, Activity activity) {
        jumpTargetList(type, audioId, activity, null);
    }

    /**
     * Jump to genre[Artist/Track] list
     * 
     * @param type type[genre/Artist/Album/Folder]
     * @param audioId audio ID
     * @param activity next activity
     * @param fragment import fragment
     */
    public static void jumpTargetList(int type, int audioId, Activity activity, FunctionFragment fragment) {
        String folderName = SPACE_STR;
        String breadCrumb = SPACE_STR;

        int id = -1;

        ArrayList<ListCondition> array = new ArrayList<ListCondition>();
        ListCondition con = new ListCondition();
        FunctionFragment parentFragment = null;
        FunctionFragment categoryFragment = null;

        // All three IDs are looked up for every type, even though each case uses only some of
        // them.
        int genreId = CommonDao.getInstance().getGenreIdOfTrackId(audioId);
        int artistId = CommonDao.getInstance().getArtistIdOfTrackId(audioId);
        int albumId = CommonDao.getInstance().getAlbumIdOfTrackId(audioId);
        DevLog.i("genre = " + genreId + " artist = " + artistId + " album = " + albumId);
        switch (type) {
            // Opens the artist list of the track's genre with its artist preselected, under a
            // genres list pointing at that genre. A missing genre name falls back to a fixed
            // string.
            case JUMP_GENRE:
                con.setId(genreId);
                con.setType(GENRE_TYPE);
                array.add(con);
                CommonDispInfo disp = new CommonDispInfo();
                disp.clearAll();
                disp.setBeforeIds(GENRE_TYPE, array);
                id = artistId;
                folderName = ListConditionDao.selectCategoryName(genreId, con.getType());
                if (folderName == null || folderName.isEmpty()) {
                    folderName = getString(activity, R.string.MBAPID_GENRES_LIST3);
                }
                breadCrumb = getString(activity, R.string.MBAPID_GENRES_TITLE);
                categoryFragment = new ArtistsFragment(folderName, breadCrumb, disp, false, null);
                categoryFragment.setJumpFragment(true);
                ((ArtistsFragment)categoryFragment).setId(id);
                parentFragment = new GenresFragment();
                ((GenresFragment)parentFragment).setId(genreId);
                break;
            // Opens the album list of the track's artist with its album preselected, under an
            // artists list pointing at that artist.
            case JUMP_ARTIST:
                con.setId(artistId);
                con.setType(ARTIST_TYPE);
                array.add(con);
                disp = new CommonDispInfo();
                disp.clearAll();
                disp.setBeforeIds(ARTIST_TYPE, array);
                id = albumId;
                folderName = ListConditionDao.selectCategoryName(artistId, con.getType());
                if (folderName == null || folderName.isEmpty()) {
                    folderName = getString(activity, R.string.MBAPID_ARTISTS_LIST3);
                }
                breadCrumb = getString(activity, R.string.MBAPID_ARTISTS_TITLE);
                categoryFragment = new AlbumsFragment(folderName, breadCrumb, disp, false, null);
                categoryFragment.setJumpFragment(true);
                ((AlbumsFragment)categoryFragment).setId(id);
                parentFragment = new ArtistsFragment();
                ((ArtistsFragment)parentFragment).setId(artistId);
                break;
            // Opens the track list of the album with the track as the first visible entry, under
            // an albums list pointing at that album.
            case JUMP_ALBUM:
                con.setId(albumId);
                con.setType(ALBUM_TYPE);
                array.add(con);
                disp = new CommonDispInfo();
                disp.clearAll();
                disp.setBeforeIds(ALBUM_TYPE, array);
                id = audioId;
                folderName = ListConditionDao.selectCategoryName(albumId, con.getType());
                if (folderName == null || folderName.isEmpty()) {
                    folderName = getString(activity, R.string.MBAPID_ALBUMS_LIST3);
                }
                breadCrumb = getString(activity, R.string.MBAPID_ALBUMS_TITLE);
                categoryFragment = new TracksFragment(folderName, breadCrumb, 1, false,
                        disp, false, null);
                categoryFragment.setJumpFragment(true);
                ((TracksFragment)categoryFragment).setFirstVisibleAudioId(id);
                ((TracksFragment)categoryFragment).setAlbumId(albumId);
                parentFragment = new AlbumsFragment();
                ((AlbumsFragment)parentFragment).setId(albumId);
                break;
            // Builds the folder name and breadcrumb from the track's folder path, and the folder
            // ID from its ID path.
            case JUMP_FOLDER:
                FolderViewDao dao = new FolderViewDao();
                Object[] obj = dao.getFolderIdPathOfTrack(audioId);
                String folderIdsPath = (String)obj[0];
                int storageId = (Integer)obj[1];
                folderName = SPACE_STR;
                breadCrumb = getString(activity, R.string.MBAPID_FOLDERS_TITLE);
                DeleteContentDao deleteDao = new DeleteContentDao();
                String path = deleteDao.getFolderPath(activity, folderIdsPath, storageId);
                // The last path part is the folder name and the rest extend the breadcrumb.
                // Example: "Music/Rock/Live" gives folder "Live" and a breadcrumb of the folders
                // title, " / Music" and " / Rock".
                String[] folders = path.split("/");
                for (int i = 0; i < folders.length; i++) {
                    if (i == folders.length - 1) {
                        folderName = folders[i];
                    } else {
                        breadCrumb += BREADCRUMB_SEPARATE + folders[i];
                    }
                }

                // The last ID in the path is the folder. Example: "/3/17" gives 17, while "/"
                // splits to nothing and falls back to the storage's root folder ID.
                String[] folderIds = folderIdsPath.split("/");
                if (folderIds == null || folderIds.length == 0 || folderIds[folderIds.length - 1].isEmpty()) {
                    id = dao.getFolderIdOfStorage(storageId);
                } else {
                    id = Integer.valueOf(folderIds[folderIds.length - 1]);
                }

                categoryFragment = new FolderViewContentsFragment(folderName, breadCrumb, folderIds, id, storageId);
                ((FolderViewContentsFragment)categoryFragment).setId(audioId);

                parentFragment = new FoldersFragment();
                break;
        }

        // Stored first, so an activity that finishes below leaves them for the launcher to pick
        // up.
        Common.getInstance().setSearchResultFragment(parentFragment);
        Common.getInstance().setSearchCategoryFragment(categoryFragment);

        // The result asks the launcher to go home and show the stored fragments.
        Intent data = new Intent();
        data.setAction(Common.ACTION_BACK_TO_LAUNCHER);
        data.putExtra(Common.KEY_PUSH_HOME_BUTTON, true);
        // Phones also ask for the search to close, while tablets keep it open.
        if (!isTablet(activity)) {
            data.putExtra(Common.KEY_CLOSE_SEARCH, true);
        }

        // Full browser and playback screens hand the jump to the launcher by finishing with
        // RESULT_OK.
        if ((activity instanceof FullBrowserActivity) || (activity instanceof PlaybackActivity)) {
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else if (activity instanceof LauncherActivity) {
            // The launcher shows both fragments itself, parent first, and clears the slots, since
            // no other activity will read them.
            LauncherActivity launcherActivity = (LauncherActivity)activity;
            launcherActivity.onClickHome();
            launcherActivity.showSearchResultFragment(parentFragment);
            launcherActivity.showSearchResultFragment(categoryFragment);
            Common.getInstance().clearSearchResultFragment();
            Common.getInstance().clearSearchCategoryFragment();
        }
    }

    public static void addToPlaylist(Context con, String title, ArrayList<ListAreaAudio> ids, CommonFragmentActivity activity,
            MusicSearchFragment fragment, int searchPlace) {
            addToPlaylist(con, title, ids, activity, fragment, searchPlace, null);
    }

    public static void addToPlaylist(Context con, String title, ArrayList<ListAreaAudio> ids, CommonFragmentActivity activity,
            MusicSearchFragment fragment, int searchPlace, FunctionFragment fromFragment) {

        // Refuses with a dialog while the database needs syncing. The fragment argument decides
        // whether the request comes from a search screen.
        int dbStatus = CommonSoundInfo.getInstance().getDBStatus();
        if (dbStatus != DATABASE_STATUS_NOT_NEED_UPDATE) {
            int msgId = R.string.MBAPID_ADDTOPLAYLIST_SYNCERR_MSG;
            int btnId = R.string.MBAPID_ADDTOPLAYLIST_SYNCERR_BTN;
            showMessageDialog(con, msgId, btnId, null);
        } else if (fragment != null) {
            // An empty or null ID list shows the no-playable-content toast and does nothing else.
            if (ids != null && ids.size() > 0) {
                MusicSearchFragment searchFragment = new MusicSearchFragment(fragment.getSearchStr(), 0, false);

                // From the launcher, search closes, the result list is shown again, and the
                // playlist picker opens directly.
                if (searchPlace == SEARCH_PLACE_LAUNCHER) {
                    fragment.finishSearchFragment();
                    ((LauncherActivity)activity).showSearchResultFragment(searchFragment);
                    activity.addPlaylist(ids, title, null, null);
                } else if (searchPlace == SEARCH_PLACE_FULLBROWSER
                        || searchPlace == SEARCH_PLACE_PLAYBACK) {
                    AddToPlaylistsFragment addFragment = new AddToPlaylistsFragment(ids, title, null);

                    Common.getInstance().setSearchResultFragment(searchFragment);
                    Common.getInstance().setSearchCategoryFragment(addFragment);

                    Intent data = new Intent();
                    // Tablets return to the launcher home; phones only ask for the search to
                    // close. In both cases the launcher reads the stored fragments after this
                    // activity finishes.
                    if (isTablet(activity)) {
                        data.setAction(Common.ACTION_BACK_TO_LAUNCHER);
                        data.putExtra(Common.KEY_PUSH_HOME_BUTTON, true);
                    } else {
                        data.putExtra(Common.KEY_CLOSE_SEARCH, true);
                    }

                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                }
            } else {
                ToastUtil.showToast(con, con.getString(R.string.MBAPID_NOPLAYABLECONTENTERR_MSG), Toast.LENGTH_SHORT);
            }
        } else {
            // Outside search, the playback screen supplies its current fragment; other activities
            // pass fromFragment through.
            activity.addPlaylist(ids, title, null,
                    activity instanceof PlaybackActivity ? ((PlaybackActivity)activity).getCurrentFragment() : fromFragment);
        }
    }

    public static void showResetCodecFilterError(Context context) {
        showMessageDialog(context, R.string.MBAPID_RESETCODECFILTERERR_MSG, R.string.MBAPID_RESETCODECFILTERERR_BTN);
    }

    public static void setEnableCodecFilterButton(CommonFragmentActivity activity, FunctionFragment fragment) {
        // Radio list, service, station search and terms screens always disable the codec filter
        // button.
        if (fragment instanceof InternetRadioFragment || fragment instanceof InternetRadioServiceFragment
                || fragment instanceof StationSearchFragment || fragment instanceof TermsOfUseFragment) {
            activity.setEnableCodecFilterButton(false);
        } else if (fragment instanceof VTunerFragment || fragment instanceof RadikoFragment
                || fragment instanceof TuneInFragment || fragment instanceof SpotifyFragment) {
            // Inside PlaybackActivity the button is left as it was for these service screens;
            // elsewhere it is disabled.
            if (!(activity instanceof PlaybackActivity)) {
                activity.setEnableCodecFilterButton(false);
            }
        } else if (fragment instanceof InputFragment || fragment instanceof AppSettingsFragment
                || fragment instanceof SettingConnectionFragment || fragment instanceof AboutFragment
                || fragment instanceof EulaFragment || fragment instanceof UsageSelectFragment
                || fragment instanceof EditPlaylistsFragment) {
            activity.setEnableCodecFilterButton(false);
        } else if (fragment instanceof AddTracksFragment) {
            AddTracksFragment addTracksFragment = (AddTracksFragment)fragment;
            if (addTracksFragment.isNewPlaylist()) {
                activity.setEnableCodecFilterButton(true);
            } else {
                activity.setEnableCodecFilterButton(false);
            }
        } else {
            activity.setEnableCodecFilterButton(true);
        }
    }

    public static void setSearchButton(CommonFragmentActivity activity, FunctionFragment fragment) {
        boolean visible = true;
        // These screens always hide the search button and the open search box.
        if (fragment instanceof InternetRadioFragment || fragment instanceof RadikoFragment
                || fragment instanceof SpotifyFragment || fragment instanceof MusicTransferMobileFragment) {
            visible = false;
        } else if (fragment instanceof TermsOfUseFragment) {
            TermsOfUseFragment f = (TermsOfUseFragment)fragment;
            String service = f.getServiceName();
            // For these two screen types, only the two service names tested here hide the search
            // button; other services keep it.
            if (service.equals("radiko") || service.equals("spotify_connect")) {
                visible = false;
            }
        } else if (fragment instanceof InternetRadioServiceFragment) {
            InternetRadioServiceFragment f = (InternetRadioServiceFragment)fragment;
            String service = f.getServiceName();
            if (service.equals("radiko") || service.equals("spotify_connect")) {
                visible = false;
            }
        }
        activity.setSearchButton(visible);
        // Hiding the button also closes any open search box, so it cannot remain without a way to
        // reopen it.
        if (!visible) {
            activity.hideSearchBox();
        }
    }

    // Call before a series of putAlbumCodec calls; finishAlbumCodec also resets, so one init per
    // series is enough.
    public void initAlbumCodec() {
        mAlbumCodec = null;
        mAlbumCodecUnmatched = false;
    }

    // The first value is kept. A later different value sets an empty codec and marks a mismatch,
    // after which values are ignored. Example: "FLAC", "MP3", "FLAC" ends empty.
    public void putAlbumCodec(String albumCodec) {
        if (mAlbumCodec == null) {
            mAlbumCodec = albumCodec;
        } else if (mAlbumCodecUnmatched == false && mAlbumCodec.equals(albumCodec) == false) {
            mAlbumCodec = SPACE_STR;
            mAlbumCodecUnmatched = true;
        }
    }

    // Returns the common codec, or an empty string when none was put or the values differed. It
    // also resets the state for the next album.
    public String finishAlbumCodec() {
        String s = (mAlbumCodec == null) ? SPACE_STR : mAlbumCodec;
        mAlbumCodec = null;
        mAlbumCodecUnmatched = false;
        return s;
    }

    // Counts only non-smart playlists and allows creation while fewer than PLAYLIST_SAVING_LIMIT
    // exist. Example: 99 regular playlists plus any number of smart ones still return true. A null
    // list returns false.
    public static boolean isCreatePlaylist(ArrayList<PlaylistInfo> array) {
        boolean ret = false;

        if (array != null) {
            int count = 0;

            for (int i = 0; i < array.size(); i++) {
                PlaylistInfo info = array.get(i);
                if (!info.isSmartList()) {
                    count++;
                }
            }

            DevLog.i("playlist count = " + count);

            if (count < Common.PLAYLIST_SAVING_LIMIT) {
                ret = true;
            }
        }

        return ret;
    }

    // Adapter for SensMe menu entries that reuses rows through a ViewHolder kept in the row's tag.
    // It hides each row's radio button and shows a subtitle header above the first three
    // positions.
    public static class SensMeAdapter extends ArrayAdapter<String> {

        private LayoutInflater mInflater;

        public SensMeAdapter(Context context, String[] data) {
            super(context, 0, data);
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflated only when there is no row to recycle. The holder lookups and the hidden
            // radio button are done once per row, not on each bind.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.context_list_item, null);
                holder = new ViewHolder();
                holder.initial = (TextView)convertView.findViewById(R.id.menu_initial);
                holder.name = (TextView)convertView.findViewById(R.id.menu_title);
                holder.button = convertView.findViewById(R.id.radioButton);
                holder.button.setVisibility(View.GONE);
                convertView.setBackgroundResource(R.drawable.bg_list_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            // A null item is shown as an empty name.
            String name = getItem(position);
            if (name == null) {
                name = "";
            }
            if (holder.name != null) {
                holder.name.setText(name);
            }

            // Positions 0, 1 and 2 get their own subtitle, and other positions get none.
            int initialStrId = 0;
            switch (position) {
                case 0:
                    initialStrId = R.string.MBAPID_PLAYSENSME_SUBTITLE1;
                    break;
                case 1:
                    initialStrId = R.string.MBAPID_PLAYSENSME_SUBTITLE2;
                    break;
                case 2:
                    initialStrId = R.string.MBAPID_PLAYSENSME_SUBTITLE3;
                    break;
            }
            if (initialStrId != 0) {
                holder.initial.setText(initialStrId);
                holder.initial.setVisibility(View.VISIBLE);
            } else {
                // Hiding the header here matters for recycled rows, which could otherwise keep a
                // header set for an earlier position.
                holder.initial.setVisibility(View.GONE);
            }

            return convertView;
        }

        private class ViewHolder {
            private TextView initial;
            private TextView name;
            private View button;
        }
    }
}
