/*
 * Data-access singleton for the browse database. It turns hexadecimal table and field IDs into the
 * FTxxxx and PROPxxxx names used in SQL, builds SELECT text by concatenation, and runs it through
 * an SQLiteOpenHelper created lazily from the Context given to setContext. Every method that runs
 * rawQuery here holds the shared static lock mSyncObj, closes its cursor in finally and, on
 * failure, returns its initial default. Static rank fields order the genre, artist and album
 * filters, and getConditionSQL uses them with the stored name conditions to add only the filters
 * ranked above the requested list type. Other helpers manage the on-disk database files, whose
 * names depend on demo mode, and compose ORDER BY clauses from the stored sort settings.
 */
package jp.co.draratro.lfx.anap.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draratro.ANAP.common.hddbrowse.db.HDDBrowseDatabaseHelper;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;
import jp.co.draratro.lfx.anap.entity.ListCondition;

/**
 * Only one instance exists, the one returned by getInstance, and its constructor only logs memory
 * info, so setContext must be called before any method that opens the database, builds a path or
 * asks CommonControl for a condition, since all of them read the context field.
 */
public class CommonDao {

    /** テーブルＩＤ定義（フォルダ管理） */
    public static final int FOLDER_TBL = 0x0000;
    /** テーブルＩＤ定義（オーディオファイル管理） */
    public static final int AUDIO_TBL = 0x0002;
    /** テーブルＩＤ定義（オーディオアルバム管理） */
    public static final int AUDIOALBUM_TBL = 0x000A;
    /** テーブルＩＤ定義（アーティスト管理） */
    public static final int ARTIST_TBL = 0x5202;
    /** テーブルＩＤ定義（ジャンル管理） */
    public static final int GENRE_TBL = 0x4502;

    /** テーブルＩＤ定義（インターネットラジオ） */
    public static final int INTERNETRADIO_STATION_TBL = 0xF010;
    /**
     * Internet-radio genre and location tables; like every table ID here, each becomes a table
     * name through FT%04X, so 0xF011 gives FTF011.
     */
    public static final int INTERNETRADIO_GENRE_TBL = 0xF011;
    public static final int INTERNETRADIO_LOCATION_TBL = 0xF012;

    /**
     * Playlist tables, named the same way, e.g. 0xF003 gives FTF003.
     */
    public static final int PLAYLISTLIST_TBL = 0xF003;
    public static final int PLAYLISTOBJ_TBL = 0xF004;

    /**
     * Define, stored-statement and text-parameter tables; their names are derived further down
     * like the others.
     */
    public static final int DEFINE_TBL = 0xF0FF;
    public static final int SQLSTATEMENT_TBL = 0xF080;
    public static final int SQLTEXTPARAM_TBL = 0xF081;

    /** フィールドＩＤ定義（オブジェクトID） */
    public static final int OBJECTID_FLD = 0x3601;
    /** フィールドＩＤ定義（親オブジェクトID） */
    public static final int PARENTID_FLD = 0x3006;
    /** フィールドＩＤ定義（ファイル名） */
    public static final int FILENAME_FLD = 0x7007;
    /** フィールドＩＤ定義（名前） */
    public static final int NAME_FLD = 0x7020;
    /** フィールドＩＤ定義（名前のイニシャル） */
    public static final int NAMEINITIAL_FLD = 0x7221;
    /** フィールドＩＤ定義（パス文字列） */
    public static final int PHYSICALPATH_FLD = 0x7023;

    /** フィールドＩＤ定義（リリース日） */
    public static final int RELEASEDATE_FLD = 0x6844;
    /** フィールドＩＤ定義（ジャンル） */
    public static final int GENRE_FLD = 0x7045;
    /** フィールドＩＤ定義（ダウンロード回数(利用回数)） */
    public static final int USECOUNT_FLD = 0x3046;
    /** フィールドＩＤ定義（演奏時間） */
    public static final int DURATION_FLD = 0x3047;
    /** フィールドＩＤ定義（アーティストＩＤ） */
    public static final int ARTIST_FLD = 0x7052;
    /** フィールドＩＤ定義（トラック番号） */
    public static final int TRACKNO_FLD = 0x2053;
    /** フィールドＩＤ定義（ディスク番号） */
    public static final int DISCNO_FLD = 0x10A3;

    /** フィールドＩＤ定義（アルバムアーティスト名） */
    public static final int ALBUMARTIST_FLD = 0x7055;
    /** フィールドＩＤ定義（カバーアート画像ファイルのアドレス） */
    public static final int COVERARTPATH_FLD = 0x705C;
    /** フィールドＩＤ定義（アイテム種別(プロパティ識別)） */
    public static final int TYPE_FLD = 0x705E;
    /** フィールドＩＤ定義（ソート用のインデックス文字列） */
    public static final int SORTNAME_FLD = 0x7065;
    /** フィールドＩＤ定義（トラック総数） */
    public static final int TRACKNUM_FLD = 0x106E;
    /** フィールドＩＤ定義（更新フラグ） */
    public static final int UPDATEFLAG_FLD = 0x207B;

    /** フィールドＩＤ定義（参照ID（オーディオアルバムのＩＤ）） */
    public static final int REFERENCEID_FLD = 0xB2BB;
    /** フィールドＩＤ定義（再生可否フラグ(再生可/不可)） */
    public static final int POSSIBLEPLAYBACK_FLD = 0x58DF;
    /** フィールドＩＤ定義（DRMフラグ） */
    public static final int DRMFLAG_FLD = 0x58D3;
    /** フィールドＩＤ定義（Sens-me解析フラグ（オーディオステーション管理）） */
    public static final int SENSMECHANNEL1_FLD = 0x08E8;
    /** フィールドＩＤ定義（Sens-me解析フラグ（オーディオステーション管理）） */
    public static final int SENSMECHANNEL2_FLD = 0x08E9;
    /** フィールドＩＤ定義（Sens-me解析フラグ（オーディオステーション管理）） */
    public static final int SENSMECHANNEL3_FLD = 0x08EA;

    /** フィールドＩＤ定義（カタカナイニシャル）アルバムタイトルの読み */
    public static final int ALBUMYOMI_FLD = 0xAA11;
    /** フィールドＩＤ定義（カタカナイニシャル）トラック名の読み */
    public static final int TRACKYOMI_FLD = 0xAA00;
    /** フィールドＩＤ定義（分類(マーキング音楽ファイル分類)） */
    public static final int FILESORT_FLD = 0xAA07;
    /** フィールドＩＤ定義 ファイル名のイニシャル */
    public static final int FILEINITIAL_FLD = 0xAA08;
    /** フィールドＩＤ定義（Sens-me解析フラグ） */
    public static final int SENSMECHMASTER1_FLD = 0xAA0A;
    /** フィールドＩＤ定義 Sens-me解析フラグ */
    public static final int SENSMECHMASTER2_FLD = 0xAA0B;
    /** フィールドＩＤ定義 Sens-me解析フラグ */
    public static final int SENSMECHMASTER3_FLD = 0xAA0C;
    /** フィールドＩＤ定義 更新番号 */
    public static final int MODIFYNO_FLD = 0xAA70;
    /** フィールドＩＤ定義 （フォルダソート） */
    public static final int FOLDERSORT_FLD = 0xAA90;
    /** フィールドＩＤ定義 アーティスト読み */
    public static final int ARTISTYOMI_FLD = 0xAA30;
    /** フィールドＩＤ定義 仕入れ経路 */
    public static final int IMPORTTYPE_FLD = 0x1086;

    /**
     * Rating field read by getRatingType and used by the dislike filter in getTrackIdOfCategory,
     * which drops rows whose value is -1.
     */
    public static final int RATINGVALUE_FLD = 0x087E;

    /** フィールドＩＤ定義（サムネイル画像ファイル） */
    public static final int THUMBNAIL_FLD = 0x78D9;
    /** フィールドＩＤ定義 （作品紹介） */
    public static final int DESCRIPTION_FLD = 0x7061;
    /**
     * No PROP name constant is derived in this class from the 0xEEE0-range field IDs below.
     */
    public static final int UUID_FLD = 0xEEE0;
    public static final int CONDITION_FLD = 0xEEE2;
    public static final int SORTTYPE_FLD = 0xEEE3;
    public static final int AGENTID_FLD = 0xEEE4;
    public static final int LISTMODE_FLD = 0xEEE5;
    public static final int LASTTRACKPOS_FLD = 0xEEE7;
    public static final int LASTRADIOID_FLD = 0xEEE8;
    public static final int FAVORITETYPE_FLD = 0xEEE9;
    /**
     * History, statement and parameter fields, each with a matching PROP name constant further
     * down.
     */
    public static final int HISTORY_FLD = 0xC030;
    public static final int SQLSTATE_FLD = 0xC031;
    public static final int TEXTPARAM_FLD = 0xC032;
    public static final int BLOBPARAM_FLD = 0xC033;
    /** 再生回数フラグ */
    public static final int PLAYNUMBER_FLD = 0xAA0E;
    /** サムネイル有無フラグ */
    public static final int THUMBNAILFLAG_FLD = 0xAA10;

    /**
     * No PROP name is derived from these two IDs here; getOriginalArtistSQL and
     * getOriginalGenreSQL join on ARTIST_FLD_S and GENRE_FLD_S instead.
     */
    public static final int ORIGINAL_ARTIST_FLD = 0xDD52;
    public static final int ORIGINAL_GENRE_FLD = 0xDD45;

    /**
     * Integer and string value fields of the define table.
     */
    public static final int DEFINEINTVALUE_FLD = 0xFFF0;
    public static final int DEFINESTRVALUE_FLD = 0xFFF1;

    // インターネットラジオ
    public static final int STATCION_FLD = 0xAB00;
    /**
     * Internet-radio station fields; like STATCION_FLD they get PROP names such as PROPAB01.
     */
    public static final int ICONPATH_FLD = 0xAB01;
    public static final int PLAYPATH_FLD = 0xAB02;
    public static final int LOCATION_FLD = 0xAB03;
    public static final int BANDWIDTH_FLD = 0xAB05;
    public static final int MIMETYPE_FLD = 0xAB06;
    public static final int SORTINDEX_FLD = 0xAB09;

    /** オーディオコーデック */
    public static final int AUDIOCODECS_FLD = 0x304B;
    /** サンプリングレート */
    public static final int AUDIOSAMPLERATE_FLD = 0x3048;
    /** ビットレート */
    public static final int AUDIOBITRATE_FLD = 0x304C;
    /** 音声チャンネル数 */
    public static final int CHANNEL_NUM_FLD = 0x10DD;
    /** ビット幅 */
    public static final int AUDIOBITWIDTH_FLD = 0x10DE;

    /**
     * Lower bound for UPDATEFLAG_FLD: getOriginalSQL, getTrackIdOfCategory, getTrackIdOfAlbumId
     * and getAudioIdsOfAlbum keep only audio rows whose update flag is at least this value,
     * inserted as literal text into the SQL.
     */
    public static final int UNPARSED_LINE_VALUE = 752;

    // 音楽フルブラウズ 一覧ソートタイプ用
    public static final int AUDIO_IDS_SORT_TYPE_NONE = 0;
    /**
     * Selectors for getAudioIdsOfAlbum: TRACKNO orders by track number, AUDIOID by object ID, and
     * NONE or any other value adds no ORDER BY.
     */
    public static final int AUDIO_IDS_SORT_TYPE_TRACKNO = 1;
    public static final int AUDIO_IDS_SORT_TYPE_AUDIOID = 2;

    //////////////////////////////////////////////////////////////////
    /** フィールドＩＤ(S)定義（オブジェクトID） */
    public final static String OBJECTID_FLD_S = String.format("PROP%04X", OBJECTID_FLD);
    /** フィールドＩＤ(S)定義（親オブジェクトID） */
    public final static String PARENTID_FLD_S = String.format("PROP%04X", PARENTID_FLD);
    /** フィールドＩＤ(S)定義（ファイル名） */
    public final static String FILENAME_FLD_S = String.format("PROP%04X", FILENAME_FLD);
    /** フィールドＩＤ(S)定義（名前） */
    public final static String NAME_FLD_S = String.format("PROP%04X", NAME_FLD);
    /** フィールドＩＤ(S)定義（名前のイニシャル） */
    public final static String NAMEINITIAL_FLD_S = String.format("PROP%04X", NAMEINITIAL_FLD);

    /** フィールドＩＤ(S)定義（パス文字列） */
    public final static String PHYSICALPATH_FLD_S = String.format("PROP%04X", PHYSICALPATH_FLD);
    /** フィールドＩＤ(S)定義（リリース日） */
    public final static String RELEASEDATE_FLD_S = String.format("PROP%04X", RELEASEDATE_FLD);
    /** フィールドＩＤ(S)定義（ジャンル） */
    public final static String GENRE_FLD_S = String.format("PROP%04X", GENRE_FLD);
    /** フィールドＩＤ(S)定義（ダウンロード回数(利用回数)） */
    public final static String USECOUNT_FLD_S = String.format("PROP%04X", USECOUNT_FLD);
    /** フィールドＩＤ(S)定義（演奏時間） */
    public final static String DURATION_FLD_S = String.format("PROP%04X", DURATION_FLD);
    /** フィールドＩＤ(S)定義（アーティストＩＤ） */
    public final static String ARTIST_FLD_S = String.format("PROP%04X", ARTIST_FLD);
    /** フィールドＩＤ(S)定義（トラック番号） */
    public final static String TRACKNO_FLD_S = String.format("PROP%04X", TRACKNO_FLD);
    /** フィールドＩＤ(S)定義（ディスク番号） */
    public final static String DISCNO_FLD_S = String.format("PROP%04X", DISCNO_FLD);

    /** フィールドＩＤ(S)定義（アルバムアーティスト名） */
    public final static String ALBUMARTIST_FLD_S = String.format("PROP%04X", ALBUMARTIST_FLD);
    /** フィールドＩＤ(S)定義（カバーアート画像ファイルのアドレス） */
    public final static String COVERARTPATH_FLD_S = String.format("PROP%04X", COVERARTPATH_FLD);
    /** フィールドＩＤ(S)定義（アイテム種別(プロパティ識別)） */
    public final static String TYPE_FLD_S = String.format("PROP%04X", TYPE_FLD);
    /** フィールドＩＤ(S)定義（ソート用のインデックス文字列） */
    public final static String SORTNAME_FLD_S = String.format("PROP%04X", SORTNAME_FLD);
    /** フィールドＩＤ(S)定義（トラック総数） */
    public final static String TRACKNUM_FLD_S = String.format("PROP%04X", TRACKNUM_FLD);
    /** フィールドＩＤ(S)定義（更新フラグ） */
    public final static String UPDATEFLAG_FLD_S = String.format("PROP%04X", UPDATEFLAG_FLD);

    /** フィールドＩＤ(S)定義（参照ID（オーディオアルバムのＩＤ）） */
    public final static String REFERENCEID_FLD_S = String.format("PROP%04X", REFERENCEID_FLD);
    /** フィールドＩＤ(S)定義（再生可否フラグ(再生可/不可)） */
    public final static String POSSIBLEPLAYBACK_FLD_S = String.format("PROP%04X", POSSIBLEPLAYBACK_FLD);
    /** フィールドＩＤ(S)定義（DRMフラグ） */
    public final static String DRMFLAG_FLD_S = String.format("PROP%04X", DRMFLAG_FLD);
    /** フィールドＩＤ(S)定義（Sens-me解析フラグ（オーディオステーション管理）） */
    public final static String SENSMECHANNEL1_FLD_S = String.format("PROP%04X", SENSMECHANNEL1_FLD);
    /** フィールドＩＤ(S)定義（Sens-me解析フラグ（オーディオステーション管理）） */
    public final static String SENSMECHANNEL2_FLD_S = String.format("PROP%04X", SENSMECHANNEL2_FLD);
    /** フィールドＩＤ(S)定義（Sens-me解析フラグ（オーディオステーション管理）） */
    public final static String SENSMECHANNEL3_FLD_S = String.format("PROP%04X", SENSMECHANNEL3_FLD);

    /** フィールドＩＤ(S)定義（カタカナイニシャル） */
    public final static String ALBUMYOMI_FLD_S = String.format("PROP%04X", ALBUMYOMI_FLD);
    /** フィールドＩＤ(S)定義（カタカナイニシャル） */
    public final static String TRACKYOMI_FLD_S = String.format("PROP%04X", TRACKYOMI_FLD);
    /** フィールドＩＤ(S)定義（分類(マーキング音楽ファイル分類)） */
    public final static String FILESORT_FLD_S = String.format("PROP%04X", FILESORT_FLD);
    /** フィールドＩＤ(S)定義 */
    public final static String FILEINITIAL_FLD_S = String.format("PROP%04X", FILEINITIAL_FLD);
    /** フィールドＩＤ(S)定義（Sens-me解析フラグ） */
    public final static String SENSMECHMASTER1_FLD_S = String.format("PROP%04X", SENSMECHMASTER1_FLD);
    /** フィールドＩＤ(S)定義（Sens-me解析フラグ） */
    public final static String SENSMECHMASTER2_FLD_S = String.format("PROP%04X", SENSMECHMASTER2_FLD);
    /** フィールドＩＤ(S)定義（Sens-me解析フラグ） */
    public final static String SENSMECHMASTER3_FLD_S = String.format("PROP%04X", SENSMECHMASTER3_FLD);
    /** サムネイル有無フラグ */
    public final static String THUMBNAILFLAG_FLD_S = String.format("PROP%04X", THUMBNAILFLAG_FLD);
    /** フォルダソート */
    public final static String FOLDERSORT_FLD_S = String.format("PROP%04X", FOLDERSORT_FLD);
    /**  アーティスト読み */
    public final static String ARTISTYOMI_FLD_S = String.format("PROP%04X", ARTISTYOMI_FLD);
    /**  仕入れ経路 */
    public final static String IMPORTTYPE_FLD_S = String.format("PROP%04X", IMPORTTYPE_FLD);
    /** 評価値 */
    public final static String RATINGVALUE_FLD_S = String.format("PROP%04X", RATINGVALUE_FLD);

    /** オーディオコーデック */
    public final static String AUDIOCODECS_FLD_S = String.format("PROP%04X", AUDIOCODECS_FLD);
    /** サンプリングレート */
    public final static String AUDIOSAMPLERATE_FLD_S = String.format("PROP%04X", AUDIOSAMPLERATE_FLD);
    /** ビットレート */
    public final static String AUDIOBITRATE_FLD_S = String.format("PROP%04X", AUDIOBITRATE_FLD);
    /** 音声チャンネル数 */
    public final static String CHANNEL_NUM_FLD_S = String.format("PROP%04X", CHANNEL_NUM_FLD);
    /** ビット幅 */
    public final static String AUDIOBITWIDTH_FLD_S = String.format("PROP%04X", AUDIOBITWIDTH_FLD);

    /** サムネイル */
    public final static String THUMBNAIL_FLD_S = String.format("PROP%04X", THUMBNAIL_FLD);

    // 作品紹介
    public final static String DESCRIPTION_FLD_S = String.format("PROP%04X", DESCRIPTION_FLD);

    /**
     * PROP names use %04X, so an ID prints as at least four upper-case hex digits with zero
     * padding: 0xFFF0 gives PROPFFF0 and 0x087E gives PROP087E.
     */
    public final static String DEFINEINTVALUE_FLD_S = String.format("PROP%04X", DEFINEINTVALUE_FLD);
    public final static String DEFINESTRVALUE_FLD_S = String.format("PROP%04X", DEFINESTRVALUE_FLD);

    /**
     * Internet-radio field names, e.g. PROPAB00 for STATCION_FLD.
     */
    public final static String STATCION_FLD_S = String.format("PROP%04X", STATCION_FLD);
    public final static String ICONPATH_FLD_S = String.format("PROP%04X", ICONPATH_FLD);
    public final static String PLAYPATH_FLD_S = String.format("PROP%04X", PLAYPATH_FLD);
    public final static String LOCATION_FLD_S = String.format("PROP%04X", LOCATION_FLD);
    public final static String BANDWIDTH_FLD_S = String.format("PROP%04X", BANDWIDTH_FLD);
    public final static String MIMETYPE_FLD_S = String.format("PROP%04X", MIMETYPE_FLD);
    public final static String SORTINDEX_FLD_S = String.format("PROP%04X", SORTINDEX_FLD);

    /**
     * Column names for the history and stored-statement fields.
     */
    public final static String HISTORY_FLD_S = String.format("PROP%04X", HISTORY_FLD);
    public final static String SQLSTATE_FLD_S = String.format("PROP%04X", SQLSTATE_FLD);
    public final static String TEXTPARAM_FLD_S = String.format("PROP%04X", TEXTPARAM_FLD);
    public final static String BLOBPARAM_FLD_S = String.format("PROP%04X", BLOBPARAM_FLD);

    /**
     * Name of the update-number field, PROPAA70.
     */
    public final static String MODIFYNO_FLD_S = String.format("PROP%04X", MODIFYNO_FLD);
    /**  再生回数フラグ  */
    public final static String PLAYNUMBER_FLD_S = String.format("PROP%04X", PLAYNUMBER_FLD);

    //////////////////////////////////////////////////////////////////
    //テーブル名
    public static final String FOLDER_TBL_S = String.format("FT%04X", FOLDER_TBL);
    /**
     * Table names use FT%04X, so AUDIO_TBL (0x0002) becomes FT0002 and ARTIST_TBL (0x5202) becomes
     * FT5202; getConSQL rebuilds the same form from the int IDs, so both spellings must stay in
     * step.
     */
    public static final String AUDIO_TBL_S = String.format("FT%04X", AUDIO_TBL);
    public static final String AUDIOALBUM_TBL_S = String.format("FT%04X", AUDIOALBUM_TBL);
    public static final String ARTIST_TBL_S = String.format("FT%04X", ARTIST_TBL);
    public static final String GENRE_TBL_S = String.format("FT%04X", GENRE_TBL);
    public static final String INTERNETRADIO_STATION_TBL_S = String.format("FT%04X", INTERNETRADIO_STATION_TBL);
    public static final String INTERNETRADIO_GENRE_TBL_S = String.format("FT%04X", INTERNETRADIO_GENRE_TBL);
    public static final String INTERNETRADIO_LOCATION_TBL_S = String.format("FT%04X", INTERNETRADIO_LOCATION_TBL);

    public static final String PLAYLISTLIST_TBL_S = String.format("FT%04X", PLAYLISTLIST_TBL);
    public static final String PLAYLISTOBJ_TBL_S = String.format("FT%04X", PLAYLISTOBJ_TBL);

    public static final String DEFINE_TBL_S = String.format("FT%04X", DEFINE_TBL);
    public static final String SQLSTATEMENT_TBL_S = String.format("FT%04X", SQLSTATEMENT_TBL);
    public static final String SQLTEXTPARAM_TBL_S = String.format("FT%04X", SQLTEXTPARAM_TBL);


    /**
     * Column aliases shared between SQL text and cursor reads: getOriginalSQL emits ID, SORTNAME,
     * COUNT and INITIAL, setOriginalList reads ID, SORTNAME and INITIAL back, the ID lookups alias
     * their column as ID, and getRatingType uses RATINGTYPE, so renaming one side means renaming
     * the other.
     */
    private static final String COUNT = "COUNT";
    private static final String ID = "ID";
    private static final String INITIAL = "INITIAL";
    private static final String SORTNAME = "SORTNAME";
    private static final String RATINGTYPE = "RATINGTYPE";

    /**
     * Rank bounds returned by getMinRank and getMaxRank; getConditionSQL treats list type 0 as
     * rank _maxRank (3), above every rank initRank sets, so all three filters can apply.
     */
    private static final int _minRank = -1; // 最小ランク
    /**
     * The three rank fields start at 0 until initRank runs, so before that getType(0) returns 1
     * because the genre comparison is checked first.
     */
    private static int _genreRank; // ジャンルのランク
    private static int _artistRank; // アーティストのランク
    private static int _albumRank; // アルバムのランク

    /**
     * Counts beginUseRank calls not yet matched by endUseRank; isUsingRank reports true while it
     * is positive.
     */
    private static int _rankUserCount = 0; // ランクを使用している数
    /**
     * Shared instance created when the class loads; its constructor only writes memory info to the
     * log.
     */
    private final static CommonDao instance = new CommonDao();
    private static final int _maxRank = 3; // 最大ランク

    /**
     * Lock held by every method here that runs rawQuery, around both the query and the cursor
     * reads; being public and static, other code can hold it to keep its own database work from
     * interleaving with these queries.
     */
    public static Object mSyncObj = new Object();

    /**
     * Read by createDBHelper, the file-path helpers and the CommonControl condition calls, so it
     * must be set through setContext first.
     */
    private Context context = null;
    /**
     * Created lazily by createDBHelper or getDb, and closed and cleared by deleteDBHelper.
     */
    private HDDBrowseDatabaseHelper dbHelper = null;

    private CommonDao() {
        DevLog.writeMemoryInfo();
    }

    /**
     * Closes the helper before deleting the final, non temp_ database file, so no open connection
     * still refers to the file when it is removed.
     */
    public void clearAll() {
        deleteDBHelper();
        deleteLocalDatabase(false);
    }

    /**
     * When true, getOriginalSQL drops the caller's extra condition, so artist and genre lists are
     * not narrowed by other filters.
     */
    private boolean isBoostMode = false;

    public void setBoostMode(boolean isBoost) {
        isBoostMode = isBoost;
    }

    private ArrayList<ListCondition> selectAlbumList = new ArrayList<ListCondition>();
    /**
     * Adds an entry only if no stored one has the same ID, and stores a new ListCondition built
     * from con rather than con itself; adding IDs 5, 7 and 5 keeps two entries.
     */
    public void addSelectAlbum(ListCondition con) {
        boolean isExist = false;
        for (int i = 0; i < selectAlbumList.size(); i++) {
            if (con.getId() == selectAlbumList.get(i).getId()) {
                isExist =  true;
                break;
            }
        }
        if (!isExist) {
            selectAlbumList.add(new ListCondition(con));
        }

    }
    public void clearSelectAlbum() {
        selectAlbumList.clear();
    }

    private ArrayList<ListCondition> selectGenreList = new ArrayList<ListCondition>();
    /**
     * Same de-duplication by getId as addSelectAlbum, for the selected genres.
     */
    public void addSelectGenre(ListCondition con) {
        boolean isExist = false;
        for (int i = 0; i < selectGenreList.size(); i++) {
            if (con.getId() == selectGenreList.get(i).getId()) {
                isExist =  true;
                break;
            }
        }
        if (!isExist) {
            selectGenreList.add(new ListCondition(con));
        }
    }
    public void clearSelectGenre() {
        selectGenreList.clear();
    }

    private ArrayList<ListCondition> selectArtistList = new ArrayList<ListCondition>();
    /**
     * Same de-duplication by getId as addSelectAlbum, for the selected artists.
     */
    public void addSelectArtist(ListCondition con) {
        boolean isExist = false;
        for (int i = 0; i < selectArtistList.size(); i++) {
            if (con.getId() == selectArtistList.get(i).getId()) {
                isExist =  true;
                break;
            }
        }
        if (!isExist) {
            selectArtistList.add(new ListCondition(con));
        }
    }
    public void clearSelectArtist() {
        selectArtistList.clear();
    }

    /**
     * オブジェクトを取得
     *
     * @return
     */
    public static CommonDao getInstance() {
        return instance;
    }

    /**
     * Must come before createDBHelper and the file helpers, which pass this context to the helper
     * and to getDatabasePath.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Builds the helper only once; later calls reuse it and only log it.
     */
    public void createDBHelper() {
        if (dbHelper == null) {
            dbHelper = new HDDBrowseDatabaseHelper(context);
        }
        DevLog.i("createDBHelper = " + dbHelper.toString());
    }
    /**
     * Closes and forgets the helper so the next getDb call builds a new one; with no helper it
     * does nothing.
     */
    public void deleteDBHelper() {
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    /**
     * ランクを初期化します。
     */
    public void initRank() {

        // Default order genre 0, artist 1, album 2: getConditionSQL then adds the genre filter to
        // artist lists and the genre and artist filters to album lists.
        _genreRank = 0; // ジャンルが上
        _artistRank = 1;
        _albumRank = 2;
    }

    /**
     * 最小ランクの値を取得します。
     *
     * @return 最小のランクの値
     */
    public int getMinRank() {
        return _minRank;
    }

    /**
     * ジャンルのランクの値を取得します。
     *
     * @return ジャンルのランクの値
     */
    public int getGenreRank() {
        return _genreRank;
    }

    /**
     * アーティストのランクの値を取得します。
     *
     * @return アーティストのランクの値
     */
    public int getArtistRank() {
        return _artistRank;
    }

    /**
     * アルバムのランクの値を取得します。
     *
     * @return アルバムのランクの値
     */
    public int getAlbumRank() {
        return _albumRank;
    }

    /**
     * 最大のランクの値を取得します。
     *
     * @return 最大のランクの値
     */
    public int getMaxRank() {
        return _maxRank;
    }

    /**
     * ランクに対応する機能の種類を取得します。
     *
     * @param rank
     *            ランク
     * @return 機能の種類（該当なしは0）
     */
    public int getType(final int rank) {
        // Reverse of getRank: compares rank with the genre, artist and album ranks in that order,
        // so if two share a rank the earlier one wins; 1, 2 and 261 are the type codes getRank and
        // setRank accept, and a rank matching none gives 0.
        int type = 0;
        if (rank == _genreRank) {
            type = 1;
        } else if (rank == _artistRank) {
            type = 2;
        } else if (rank == _albumRank) {
            type = 261;
        } else {
            type = 0;
        }
        return type;
    }


    /**
     * ランクの使用を開始します。
     */
    public void beginUseRank() {
        // Each call should be paired with endUseRank; extra endUseRank calls drive the counter
        // below zero, and isUsingRank then stays false until enough begin calls follow.
        _rankUserCount++;
    }

    /**
     * ランクの使用を終了します。
     */
    public void endUseRank() {
        _rankUserCount--;
    }

    /**
     * 現在ランクが使用されているかを判断します。
     *
     * @return true(使用中) false(未使用)
     */
    public boolean isUsingRank() {
        return (_rankUserCount > 0);
    }

    /**
     * 機能の種類に対応するランクを取得します。
     *
     * @param type 機能の種類（1:ジャンル 2:アーティスト 261:アルバム）
     * @return ランク
     */
    public int getRank(final int type) {
        // Maps the type codes 1, 2 and 261 to the stored genre, artist and album ranks; any other
        // code returns 0.
        int rank = 0;
        switch (type) {
            case 1:
                rank = _genreRank;
                break;
            case 2:
                rank = _artistRank;
                break;
            case 261:
                rank = _albumRank;
                break;
            default:
                break;
        }
        return rank;
    }

    /**
     * 機能の種類に対応するランクを設定します。
     *
     * @param type 機能の種類（1:ジャンル 2:アーティスト 261:アルバム）
     * @param rank ランク
     */
    public void setRank(final int type, final int rank) {
        // Overwrites only the rank of the given type and leaves the other two as they are, so
        // keeping the three ranks distinct is up to the caller; unknown codes change nothing.
        switch (type) {
            case 1:
                _genreRank = rank;
                break;
            case 2:
                _artistRank = rank;
                break;
            case 261:
                _albumRank = rank;
                break;
            default:
                break;
        }
    }

    /**
     * Builds the helper on first use and returns its readable database, or null if opening throws;
     * callers run rawQuery inside their own try blocks, so a null here ends in their catch and
     * they return their default.
     */
    public SQLiteDatabase getDb(){
        SQLiteDatabase db = null;
        if (dbHelper == null) {
            createDBHelper();
        }
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception ex) {
        }
        return db;
    }

    /**
     * The filter values live in static fields and getConSQL inserts them verbatim inside IN (...),
     * so each must be a comma-separated ID list such as 3,5; null or empty adds no filter.
     */
    private static String _conArtist;
    /**
     * 一覧表示とジャンル検索のアーティストを設定する。
     *
     * @param conArtist
     *            の名前の条件.
     */
    public void setConArtist(String conArtist) {
        _conArtist = conArtist;
    }

    /**
     * 一覧表示とジャンル検索のアーティストを取得する。
     *
     * @return conArtist の名前の条件.
     */
    public String getConArtist() {
        return _conArtist;
    }

    private static String _conGenre;
    /**
     * 一覧表示とアーティスト検索のジャンルを設定する。
     *
     * @param conGenre
     *            の名前の条件.
     */
    public void setConGenre(String conGenre) {
        _conGenre = conGenre;
    }

    /**
     * 一覧表示とアーティスト検索のジャンルを取得する。
     *
     * @return conGenre の名前の条件.
     */
    public String getConGenre() {
        return _conGenre;
    }

    private static String _conAlbum;
    /**
     * 一覧表示のアルバムを設定する。
     *
     * @param conAlbum
     *            アルバム名条件.
     */
    public void setConAlbum(String conAlbum) {
        _conAlbum = conAlbum;
    }

    /**
     * 一覧表示のアルバムを取得する。
     *
     * @return conAlbum アルバム名条件.
     */
    public String getConAlbum() {
        return _conAlbum;
    }

    /**
     *アーティストジャンルアルバムの検索条件を初期化する
     */
    public void clearFilterCondition() {
        // Empty strings are treated by getConSQL the same as null, so after this call no filter is
        // added.
        _conArtist = "";
        _conGenre = "";
        _conAlbum = "";
    }

    /**
     *  オリジナルアーティストのリスト
     * @param condition
     * @return
     */
    public String getOriginalArtistSQL(final String condition) {
        return getOriginalSQL(ARTIST_TBL_S, ARTIST_FLD_S, condition);
    }
    /**
     * オリジナルジャンルリスト
     * @param condition
     * @return
     */
    public String getOriginalGenreSQL(final String condition) {
        return getOriginalSQL(GENRE_TBL_S, GENRE_FLD_S, condition);
    }
    /**
     * Builds the artist or genre list query: the LEFT JOINs and the IS NOT NULL test keep only
     * entries that at least one audio row points to, COUNT gives the number of matching tracks per
     * entry, and GROUP BY on the entry ID collapses them to one row each.
     */
    private String getOriginalSQL(final String table, final String field, final String condition) {
        // Reads the flag through getInstance, which is this same object; in boost mode the
        // caller's condition becomes an empty string.
        String s = getInstance().isBoostMode ? "" : condition;
        // The two %d and three %s slots are filled by the String.format call below, so the text
        // must contain no other percent signs.
        String sql = "SELECT "
              + table + "." + OBJECTID_FLD_S +" AS ID, "
               + table + "." + SORTNAME_FLD_S +" AS SORTNAME, "
               + "COUNT(" + table + "." + OBJECTID_FLD_S + ")"
               + " AS COUNT" + ", "
              + table + "." + NAMEINITIAL_FLD_S +" AS INITIAL "
              + "FROM " + table + " "
               + "LEFT JOIN "+ AUDIO_TBL_S + " ON " + table + "." + OBJECTID_FLD_S + " = " + AUDIO_TBL_S + "." + field + " "
               + "LEFT JOIN " + AUDIOALBUM_TBL_S + " ON " + AUDIO_TBL_S + "." + REFERENCEID_FLD_S + " = " + AUDIOALBUM_TBL_S + "." + OBJECTID_FLD_S + " "
                + "WHERE " + AUDIO_TBL_S + "." + OBJECTID_FLD_S + " IS NOT NULL "
                + " AND "  + table + "." + IMPORTTYPE_FLD_S + " IN (%d, %d)"
               + " AND " + AUDIO_TBL_S + "." + UPDATEFLAG_FLD_S + " >= " + UNPARSED_LINE_VALUE + " "
               + "%s "
               + " %s "
               + " %s "
               + " GROUP BY " + table + "." + OBJECTID_FLD_S
               + " ORDER BY " + table + "." + SORTNAME_FLD_S + " ASC ";
        // 仕入れ経路 0, 1 のもののみ取得
        sql = String.format(sql, 0, 1, CommonControl.getExternalStorageConditions(context), s, CommonControl.getCodecCondition(context, AUDIO_TBL_S));
        // Format arguments go in this order: import types 0 and 1, then the storage condition, the
        // caller's condition s, and the codec condition; since each %s directly follows a complete
        // AND term, every one must be empty or start with its own connecting keyword such as AND.
        return sql;
    }
    /**
     * Reads rows from the cursor's current position to its end, one ListCondition per row with the
     * given type; COUNT is not read, and the cursor is neither rewound nor closed, so the caller
     * owns it.
     */
    public static void setOriginalList(final Cursor cursor, final ArrayList<ListCondition> array, final int originalType) {
        while (cursor.moveToNext()) {
            ListCondition con = new ListCondition();
            con.setId(cursor.getInt(cursor.getColumnIndexOrThrow(ID)));
            con.setSortName(cursor.getString(cursor.getColumnIndexOrThrow(SORTNAME)));
            con.setInitial(cursor.getString(cursor.getColumnIndexOrThrow(INITIAL)));
            con.setType(originalType);
            array.add(con);
        }
    }
    /**
     * 検索条件追加
     * @param con
     * @param type
     * @return
     */
    public String getConditionSQL(String con, final int type) {
        // 自身より上のランクの条件を追加する
        int rank = 0;
        // Maps the list type to its rank; type 0 takes getMaxRank (3), and unknown types keep rank
        // 0, which adds no filter while every rank is 0 or more.
        switch (type) {
        case 1:
            rank = _genreRank;
            break;
        case 2:
            rank = _artistRank;
            break;
        case 261:
            rank = _albumRank;
            break;
        case 0:
            rank = getMaxRank();
            break;
        default:
            break;
        }

        // A filter is added only when the list's rank is greater than that filter's rank. Example
        // with the initRank values and _conGenre "3,5": for type 2 the rank is 1, only the genre
        // test passes, and with con "" the result is "where FT0002.PROP7045 in (3,5) ".
        if (rank > _genreRank) {
            con = getConGenreSQL(con, type);
        }
        if (rank > _artistRank) {
            con = getConArtistSQL(con, type);
        }
        if (rank > _albumRank) {
            con = getConAlbumSQL(con, type);
        }
        return con;
    }
    private String getConArtistSQL(final String con, final int type) {
        return getConSQL(con, type, AUDIO_TBL, ARTIST_FLD, 2, _conArtist);
    }
    private String getConGenreSQL(final String con, final int type) {
        return getConSQL(con, type, AUDIO_TBL, GENRE_FLD, 1, _conGenre);
    }
    private String getConAlbumSQL(final String con, final int type) {
        return getConSQL(con, type, AUDIO_TBL, REFERENCEID_FLD, 261, _conAlbum);
    }
    /**
     * Appends "<prefix> FTxxxx.PROPxxxx in (setCon) " unless setCon is null or empty or the list
     * being built is itself of setType; the prefix depends on the con passed in, and because
     * getConditionSQL feeds each result into the next call, the first filter added starts with
     * where and later ones with and.
     */
    private String getConSQL(String con, final int type, final int table, final int field, final int setType, final String setCon) {
        String strReturnCon = con;
        if (setCon != null && !setCon.isEmpty() && type != setType) {
            strReturnCon += String.format("%s FT%04X.PROP%04X in (%s) ", getConditionPrefix(con), table, field, setCon);
        }
        return strReturnCon;
    }
    /**
     * 条件句のプレフィックス
     * 文字列が空の場合は「where」、それ以外は「and」を付ける
     * @param chkString 文字列
     * @return 「"where"」もしくは「"and"」
     */
    private String getConditionPrefix(final String chkString) {
        return chkString.isEmpty() ? "where" : "and";
    }



    /**
     * ローカルにDBファイルを作成する。（一時ファイル生成）
     */
    public File initializeLocalDatabase() {
        // getDatabasePath("temp_") names a file temp_ inside the app's database folder: its parent
        // is that folder, and its path with the database name appended gives the temp_-prefixed
        // name, e.g. temp_hdd_browse.db.
        String folderPath = context.getDatabasePath("temp_").getParent();
        String filePath = context.getDatabasePath("temp_").getPath();
        if (CommonPreference.getInstance().isDemoMode(context)) {
            filePath += "demo_browse.db";
        } else {
            filePath += "hdd_browse.db";
        }
        // If the temp file already exists it is deleted and not recreated, so the returned File
        // names a path with nothing on disk; otherwise the folder and an empty file are created,
        // and null is returned only when createNewFile throws.
        File srcFile = new File(filePath);
        // 既存のファイルを削除
        if (srcFile.exists()) {
            DevLog.d("srcFile.delete()");
            srcFile.delete();
        } else {
            File folder = new File(folderPath);
            DevLog.d("srcFile create");
            try {
                if (!folder.exists()) {
                    boolean ret = folder.mkdir();
                    DevLog.d("folder.mkdir() ret = " + ret);
                }
                boolean ret = srcFile.createNewFile();
                DevLog.d("srcFile.createNewFile() ret = " + ret);
            } catch (IOException e) {
                DevLog.d("srcFile return null");
                return null;
            }
        }
        return new File(filePath);
    }
    /**
     * キャッシュにDBファイルが残っているかチェック
     * @return
     */
    public boolean isExistLocalDatabase() {
        // Checks only the final name without the temp_ prefix, so a file that exists only in temp_
        // form reports false.
        String filePath = context.getDatabasePath("temp_").getParent() + File.separator;
        if (CommonPreference.getInstance().isDemoMode(context)) {
            filePath += "demo_browse.db";
        } else {
            filePath += "hdd_browse.db";
        }
        File srcFile = new File(filePath);
        return srcFile.exists();
    }
    /**
     * ローカルにコピーしたファイルを削除する。
     * @param temp 一時ファイルを削除するかどうか
     */
    public void deleteLocalDatabase(boolean temp) {
        // temp selects the temp_-prefixed name used by initializeLocalDatabase; false selects the
        // final file that isExistLocalDatabase checks. A missing file is ignored.
        String filePath = context.getDatabasePath("temp_").getParent() + File.separator;
        if (CommonPreference.getInstance().isDemoMode(context)) {
            if (temp) {
                filePath += "temp_";
                filePath += "demo_browse.db";
            } else {
                filePath += "demo_browse.db";
            }
        } else {
            if (temp) {
                filePath += "temp_";
                filePath += "hdd_browse.db";
            } else {
                filePath += "hdd_browse.db";
            }
        }
        File srcFile = new File(filePath);
        if (srcFile.exists()) {
            srcFile.delete();
        }
    }

    /**
     *  一時ファイル（temp_）をリネームする。
     */
    public void renameLocalDatabase() {
        // Moves the temp_-prefixed file onto the name without the prefix; nothing happens when the
        // temp file is absent.
        String tempName = context.getDatabasePath("temp_").getPath();
        String targetName = context.getDatabasePath("temp_").getParent() + File.separator;
        // Demo mode is read on every call, so in demo mode these helpers work only on the
        // demo_browse.db names and never touch hdd_browse.db.
        if (CommonPreference.getInstance().isDemoMode(context)) {
            tempName += "demo_browse.db";
            targetName += "demo_browse.db";
        } else {
            tempName += "hdd_browse.db";
            targetName += "hdd_browse.db";
        }
        File srcFile = new File(tempName);
        if (srcFile.exists()) {
            srcFile.renameTo(new File(targetName));
        }
    }

    /**
     * 評価値の取得
     *
     * @param con
     * @param id
     * @return
     */
    public int getRatingType(final Context con, final int id) {
        // Returns 0 when the track ID has no row, the database cannot be opened or the query
        // fails.
        int value = 0;
        String sql = "SELECT "+RATINGVALUE_FLD_S+" AS " + RATINGTYPE + " FROM " + AUDIO_TBL_S + " WHERE " + OBJECTID_FLD_S + " = " + id ;
        Cursor cursor = null;
        // The return sits inside the synchronized block and runs after finally has closed the
        // cursor, so the lock covers the whole query and read.
        synchronized (mSyncObj) {
            try {
                cursor = getInstance().getDb().rawQuery(sql, null);
                if(cursor != null && cursor.moveToFirst()) {
                    value = cursor.getInt(cursor.getColumnIndexOrThrow(RATINGTYPE));
                }
           } catch (Exception e) {
               DevLog.e(e.toString());
           } finally {
               Common.close(cursor);
           }
            return value;
        }
    }

    /**
     * Sens-me値の取得
     *
     * @param con
     * @param id
     * @return
     */
    public int[] getSensMe(final Context con, final int id) {
        // The array always has three entries; they stay 0 when no row is found or the query fails.
        int[] sensme =new int[3];
        String sql = "SELECT "+SENSMECHANNEL1_FLD_S+" AS SENSME1,"+SENSMECHANNEL2_FLD_S+" AS SENSME2,"+SENSMECHANNEL3_FLD_S+" AS SENSME3 FROM " + AUDIO_TBL_S + " WHERE " + OBJECTID_FLD_S + " = " + id ;
        Cursor cursor = null;
        synchronized (mSyncObj) {
            try {
                cursor = getInstance().getDb().rawQuery(sql, null);
                if(cursor != null && cursor.moveToFirst()) {
                    sensme[0] = cursor.getInt(cursor.getColumnIndexOrThrow("SENSME1"));
                    sensme[1] = cursor.getInt(cursor.getColumnIndexOrThrow("SENSME2"));
                    sensme[2] = cursor.getInt(cursor.getColumnIndexOrThrow("SENSME3"));
                }
           } catch (Exception e) {
               DevLog.e(e.toString());
           } finally {
               Common.close(cursor);
           }
            return sensme;
        }
    }

    /**
     * 指定カテゴリの曲IDリストを取得<br>
     * SQL負荷軽減のためトラック1件ずつ問い合わせせず、指定条件のトラック情報を一括で取得して判定を行う
     *
     * @param context
     *            外部ストレージ参照判定用
     * @param baseType
     * @param genreId
     *            対象とするジャンルID<br>
     *            ※nullまたは空文字の場合はジャンル条件無し
     * @param artistId
     *            対象とするアーティストID<br>
     *            ※nullまたは空文字の場合はアーティスト条件無し
     * @param albumId
     *            対象とするアルバムID<br>
     *            ※nullまたは空文字の場合はアルバム条件無し
     * @param array
     *            取得したトラックを格納するリスト<br>
     *            ※nullを指定すると新規リストを生成する
     * @param removeDislike
     *            ディスライクと再生不可を取得結果から削除するかどうか
     */
    public void getTrackIdOfCategory(final Context context, final int baseType, final String genreId, final String artistId, final String albumId, ArrayList<ListAreaAudio> array,
            boolean removeDislike, boolean isSearch) {
        // Passes removeDislike for both the dislike and the unplayable filter, so one flag removes
        // or keeps both kinds of track together.
        getTrackIdOfCategory(context, baseType, genreId, artistId, albumId, array, removeDislike, removeDislike, isSearch);
    }

    /**
     * 指定カテゴリの曲IDリストを取得<br>
     * SQL負荷軽減のためトラック1件ずつ問い合わせせず、指定条件のトラック情報を一括で取得して判定を行う
     *
     * @param context
     *            外部ストレージ参照判定用
     * @param genreId
     *            対象とするジャンルID<br>
     *            ※nullまたは空文字の場合はジャンル条件無し
     * @param artistId
     *            対象とするアーティストID<br>
     *            ※nullまたは空文字の場合はアーティスト条件無し
     * @param albumId
     *            対象とするアルバムID<br>
     *            ※nullまたは空文字の場合はアルバム条件無し
     * @param array
     *            取得したトラックを格納するリスト<br>
     *            ※nullを指定すると新規リストを生成する
     * @param removeDislike
     *            ディスライクを取得結果から削除するかどうか
     * @param removeUnplayable
     *            再生不可を取得結果から削除するかどうか
     */
    public void getTrackIdOfCategory(final Context context, final int baseType, final String genreId, final String artistId, final String albumId, ArrayList<ListAreaAudio> array,
            boolean removeDislike, boolean removeUnplayable, boolean isSearch) {
        // 取得先となるリスト
        if (array == null) {
            // A null list is replaced by a new local one, and the rows are added to whichever list
            // array then holds.
            array = new ArrayList<ListAreaAudio>();
        }

        String tblA = AUDIOALBUM_TBL_S;
        String tblT = AUDIO_TBL_S;

        // Base query: tracks LEFT JOINed to their album, with aliases TRACKID, ALBUMID, TRACKNO,
        // TRACKSORT, RATINGTYPE and PLAYABLE for the reads below; it ends in WHERE, so a condition
        // must follow, and the update-flag test always provides one.
        String sql = new StringBuilder().append("SELECT ").append(tblT).append(".").append(OBJECTID_FLD_S).append(" AS ").append("TRACKID").append(",").append(tblA).append(".")
                .append(OBJECTID_FLD_S).append(" AS ").append("ALBUMID").append(",").append(tblT).append(".").append(TRACKNO_FLD_S).append(" AS ").append("TRACKNO").append(",").append(tblT)
                .append(".").append(SORTNAME_FLD_S).append(" AS ").append("TRACKSORT").append(",").append(tblT).append(".").append(RATINGVALUE_FLD_S).append(" AS ").append("RATINGTYPE")
                .append(",").append(tblT).append(".").append(POSSIBLEPLAYBACK_FLD_S).append(" AS ").append("PLAYABLE").append(" ").append(" FROM ").append(tblT).append(" LEFT JOIN ").append(tblA)
                .append(" ON ").append(tblT).append(".").append(REFERENCEID_FLD_S).append(" = ").append(tblA).append(".").append(OBJECTID_FLD_S).append(" WHERE ").toString();

        // 条件句作成
        String where = "";
        // ジャンル
        if (genreId != null && !genreId.isEmpty()) {
            where = new StringBuilder(where).append(tblT).append(".").append(GENRE_FLD_S).append(" = ").append(genreId).append(" ").toString();
        }
        // アーティスト
        if (artistId != null && !artistId.isEmpty()) {
            // Each condition after the first is preceded by AND, and the IDs go in as raw text, so
            // each must be a single SQL value such as 12. Example: genreId "12", artistId null and
            // albumId "40" give "FT0002.PROP7045 = 12  AND FT0002.PROPB2BB = 40 ".
            if (!where.isEmpty()) {
                where = new StringBuilder(where).append(" AND ").toString();
            }
            where = new StringBuilder(where).append(tblT).append(".").append(ARTIST_FLD_S).append(" = ").append(artistId).append(" ").toString();
        }
        // アルバム
        if (albumId != null && !albumId.isEmpty()) {
            if (!where.isEmpty()) {
                where = new StringBuilder(where).append(" AND ").toString();
            }
            where = new StringBuilder(where).append(tblT).append(".").append(REFERENCEID_FLD_S).append(" = ").append(albumId).append(" ").toString();
        }
        // 評価値ディスライク
        if (removeDislike) {
            // Excludes rows whose rating value is -1.
            if (!where.isEmpty()) {
                where = new StringBuilder(where).append(" AND ").toString();
            }
            where = new StringBuilder(where).append(tblT).append(".").append(RATINGVALUE_FLD_S).append(" <> ").append(" -1 ").toString();
        }
        // 再生可否(再生可/不可)
        if (removeUnplayable) {
            // Keeps only rows whose playable flag equals 1.
            if (!where.isEmpty()) {
                where = new StringBuilder(where).append(" AND ").toString();
            }
            where = new StringBuilder(where).append(tblT).append(".").append(POSSIBLEPLAYBACK_FLD_S).append(" = ").append(" 1 ").toString();
        }
        // TAGSがDBに反映されていなければ除外
        if (!where.isEmpty()) {
            where = new StringBuilder(where).append(" AND ").toString();
        }
        where = new StringBuilder(where).append(tblT).append(".").append(UPDATEFLAG_FLD_S).append(" >= ").append(UNPARSED_LINE_VALUE).append(" ").append(CommonControl.getExternalStorageConditions(context)).append(" ")
                .append(CommonControl.getCodecCondition(context, tblT)).append(getOrder(context, baseType, isSearch)).toString();
        // The storage and codec conditions and getOrder's clause are appended with no connector,
        // so they must bring their own leading AND or ORDER BY; when getOrder returns an empty
        // string the rows come back in no defined order.
        sql = new StringBuilder(sql).append(where).toString();

        Cursor cursor = null;
        synchronized (mSyncObj) {
            try {
                // getInstance().getDb() uses the same helper as this instance, under the shared
                // lock.
                cursor = getInstance().getDb().rawQuery(sql, null);
                if (cursor != null && cursor.moveToFirst()) {
                   // Walks exactly getCount rows from the first, advancing after each, so an empty
                   // result adds nothing.
                   int count = cursor.getCount();
                   for (int i = 0; i < count; i++) {
                       ListAreaAudio audio = new ListAreaAudio();

                       audio.setId(cursor.getInt(cursor.getColumnIndexOrThrow("TRACKID")));
                       audio.setAlbumId(cursor.getInt(cursor.getColumnIndexOrThrow("ALBUMID")));
                       audio.setTrackNo(cursor.getInt(cursor.getColumnIndexOrThrow("TRACKNO")));
                       audio.setNameSort(cursor.getString(cursor.getColumnIndexOrThrow("TRACKSORT")));
                       // Rating and playable values are set only when the matching filter is off;
                       // otherwise those fields keep whatever ListAreaAudio's constructor gives
                       // them.
                       if(!removeDislike) {
                           audio.setRatingType(cursor.getInt(cursor.getColumnIndexOrThrow("RATINGTYPE")));
                       }
                       if(!removeUnplayable) {
                           audio.setPlayable(cursor.getInt(cursor.getColumnIndexOrThrow("PLAYABLE")));
                       }
                       array.add(audio);
                       cursor.moveToNext();
                   }
                }
           } catch (Exception e) {
               DevLog.e(e.toString());
           } finally {
               Common.close(cursor);
           }
        }
    }

    /**
     * ソート順を取得<br>
     * baseTypeが0、1以外の場合はソート種別未設定として扱う
     *
     * @param context
     * @param baseType
     * @param orderByAlbumTrack アルバム・トラック順に並べるかどうか
     * @return ORDER BY句（該当なしは空文字）
     */
    public String getOrder(final Context context, final int baseType, boolean orderByAlbumTrack) {
        // Result is an ORDER BY clause starting with a space, or an empty string when the sort
        // types fall outside the handled cases.
        String ORDER = "";

        // ソート種別の取得
        int trackSort = -1;
        int albumSort = -1;
        // baseType 0 reads the normal list's track and album sort, 1 the full-browse ones; any
        // other baseType leaves both at -1, which gives no ORDER BY, and even when
        // orderByAlbumTrack forces track sort 2, album sort -1 matches no branch and the result is
        // still empty.
        if (baseType == 0) {
            trackSort = Common.getInstance().getSortType();
            albumSort = CommonPreference.getInstance().getSortAlbum(context);
        } else if (baseType == 1) {
            // ファイルブラウジング
            trackSort = Common.getInstance().getSortTypeFullBrowse();
            albumSort = CommonPreference.getInstance().getSortFullBrowseAlbum(context);
        }
        
        // アルバム・トラックの順番で並ばせる
        if (orderByAlbumTrack) {
            // Forcing 2 selects the album-then-track branch whatever the stored track sort is; the
            // album sort still comes from the preferences.
            trackSort = 2;
        }

        String tblA = AUDIOALBUM_TBL_S;
        String tblT = AUDIO_TBL_S;

        // Direction for track columns: 5, 6 and 7 give DESC and anything else ASC, so with track
        // sort 2 the album ID tie-breaker is always ascending.
        String order = getOrderType(trackSort);

        // トラック名順の場合、アルバムテーブルは参照せずAUDIO_TBLのみで並べる
        if (trackSort == 0 || trackSort == 5) {
            // Track-name sort: 0 is ascending and 5 descending, with the track number as
            // tie-breaker in the same direction.
            ORDER = " ORDER BY " + tblT + "." + SORTNAME_FLD_S + order + ", " + tblT + "." + TRACKNO_FLD_S + order;
        }
        // アルバム・トラックの場合
        else if (trackSort == 2) {
            // Order within an album: the first CASE puts rows with disc number 0 after the others,
            // then disc number sorts, then the second CASE does the same for track number 0, then
            // track number, then track name, all ascending.
            String COMMON_TRACK_ORDER = ", "
                    + "CASE WHEN " + tblT + "." + DISCNO_FLD_S + " = 0 THEN 2 ELSE 1 END "
                    + ", " + tblT + "." + DISCNO_FLD_S + " "
                    + ", "
                    + "CASE WHEN " + tblT + "." + TRACKNO_FLD_S + " = 0 THEN 2 ELSE 1 END "
                    + ", " + tblT + "." + TRACKNO_FLD_S + " "
                    + ", " + tblT + "." + SORTNAME_FLD_S + " ";

            String albumOrder = getOrderType(albumSort);

            if (albumSort == 0 || albumSort == 5) {
                // Album sort 0 or 5 orders albums by sort name in albumOrder's direction, with the
                // album ID as tie-breaker so tracks of albums sharing a name stay grouped by
                // album.
                ORDER = " ORDER BY " + tblA + "." + SORTNAME_FLD_S + albumOrder + ", " + tblA + "." + OBJECTID_FLD_S + order + COMMON_TRACK_ORDER;
            } else if (albumSort == 1 || albumSort == 6) {
                // Example: album sort 6 with track sort 2 gives " ORDER BY FT000A.PROP6844 DESC ,
                // FT000A.PROP7065 DESC , FT000A.PROP3601 ASC " followed by the within-album track
                // order.
                ORDER = " ORDER BY " + tblA + "." + RELEASEDATE_FLD_S + albumOrder + ", " + tblA + "." + SORTNAME_FLD_S + albumOrder + ", " + tblA + "." + OBJECTID_FLD_S + order + COMMON_TRACK_ORDER;
            } else if (albumSort == 3) {
                // アルバム登録日の逆順, トラック Disc No.（Tag Disc Noが無い場合は後回し）, トラック Track No.（Tag Track Noが無い場合は後回し）, トラックファイル名
                ORDER = " ORDER BY " + tblA + "." + OBJECTID_FLD_S + " DESC , " + tblA + "." + SORTNAME_FLD_S + " " + COMMON_TRACK_ORDER;
            } else if (albumSort == 4) {
                // Album sorts 3 and 4 order albums by object ID descending or ascending and do not
                // use albumOrder; any other album sort leaves ORDER empty.
                ORDER = " ORDER BY " + tblA + "." + OBJECTID_FLD_S + " ASC , " + tblA + "." + SORTNAME_FLD_S + " " + COMMON_TRACK_ORDER;
            }
        } else if (trackSort == 3) {
            // Track sorts 3 and 4 order tracks by object ID alone, descending or ascending.
            ORDER = " ORDER BY " + tblT + "." + OBJECTID_FLD_S + " DESC ";
        } else if (trackSort == 4) {
            ORDER = " ORDER BY " + tblT + "." + OBJECTID_FLD_S + " ASC ";
        } else if (trackSort == 1 || trackSort == 6) {
            // Track sort 1 or 6: release date, then sort name, then track number, all in the same
            // direction.
            ORDER = " ORDER BY " + tblT + "." + RELEASEDATE_FLD_S + order + ", " + tblT + "." + SORTNAME_FLD_S + order + ", " + tblT + "." + TRACKNO_FLD_S + order;
        }
        return ORDER;
    }

    // ASC or DESCの取得
    private static String getOrderType(final int sortType) {
        String order = "";
        switch (sortType) {
        case 5:
        case 6:
        case 7:
            order = " DESC ";
            break;
        default:
            order = " ASC ";
            break;
        }
        return order;
    }


    /** トラックIDに対応するジャンルIDを取得 */
    public int getGenreIdOfTrackId(final int trackId) {
        // Returns the genre table's object ID reached through a LEFT JOIN on the track's genre
        // field, not the raw field; -1 means no track row or a failed query, and exceptions are
        // dropped without logging.
        int id = -1;
        String sql = "SELECT B." + OBJECTID_FLD_S + " AS ID FROM " + AUDIO_TBL_S +  " AS A" + " LEFT JOIN " + GENRE_TBL_S + " AS B" + " ON A." + GENRE_FLD_S + " = B." + OBJECTID_FLD_S + " WHERE A."+ OBJECTID_FLD_S + " = " + trackId;

        Cursor cursor = null;
        synchronized (mSyncObj) {
            try {
                cursor = getInstance().getDb().rawQuery(sql, null);
                if (cursor != null && cursor.moveToFirst()) {
                    id = cursor.getInt(cursor.getColumnIndexOrThrow(ID));
                }
            } catch (Exception e) {
            } finally {
                Common.close(cursor);
            }
            return id;
        }
    }

    /** トラックIDに対応するアルバムIDを取得 */
    public int getAlbumIdOfTrackId(final int trackId) {
        // Reads the album reference straight from the track row; -1 when the track is missing or
        // the query fails.
        int id = -1;
        String sql = "SELECT " + REFERENCEID_FLD_S + " AS ID" + " FROM " + AUDIO_TBL_S + " WHERE " + OBJECTID_FLD_S + " = " + trackId;
        Cursor cursor = null;
        synchronized (mSyncObj) {
            try {
                cursor = getInstance().getDb().rawQuery(sql, null);
                if (cursor != null && cursor.moveToFirst()) {
                    id = cursor.getInt(cursor.getColumnIndexOrThrow(ID));
                }
            } catch (Exception e) {
            } finally {
                Common.close(cursor);
            }
            return id;
        }

    }

    /** トラックIDに対応するアーティストIDを取得 */
    public int getArtistIdOfTrackId(final int trackId) {
        // Unlike getGenreIdOfTrackId there is no join, so the stored artist ID is returned whether
        // or not an artist row matches it.
        int id = -1;
        String sql = "SELECT " + ARTIST_FLD_S + " AS ID" + " FROM " + AUDIO_TBL_S + " WHERE " + OBJECTID_FLD_S + " = " + trackId;
        Cursor cursor = null;
        synchronized (mSyncObj) {
            try {
                cursor = getInstance().getDb().rawQuery(sql, null);
                if (cursor != null && cursor.moveToFirst()) {
                    id = cursor.getInt(cursor.getColumnIndexOrThrow(ID));
                }
            } catch (Exception e) {
            } finally {
                Common.close(cursor);
            }
            return id;
        }
    }

    /**
     * アルバムID紐付くトラックIDリストを取得
     *
     * @param albumId
     * @return
     */
    public ArrayList<Integer> getTrackIdOfAlbumId(final int albumId) {
        // Track IDs of the album that pass the update-flag and storage conditions; unlike
        // getAudioIdsOfAlbum there is no codec condition and no ORDER BY.
        ArrayList<Integer> array = new ArrayList<Integer>();
        String sql = "SELECT " + OBJECTID_FLD_S + " AS ID" + " FROM " + AUDIO_TBL_S + " WHERE " + REFERENCEID_FLD_S + " = " + albumId + " AND " + UPDATEFLAG_FLD_S + ">=" + UNPARSED_LINE_VALUE + CommonControl.getExternalStorageConditions(context);
        Cursor cursor = null;
        synchronized (mSyncObj) {
            try {
                cursor = getInstance().getDb().rawQuery(sql, null);
                if (cursor != null && cursor.moveToFirst()) {
                   int count = cursor.getCount();
                   for (int i = 0; i < count; i++) {
                       array.add(cursor.getInt(cursor.getColumnIndexOrThrow(ID)));
                       cursor.moveToNext();
                   }
                }
            } catch (Exception e) {
            } finally {
                Common.close(cursor);
            }
            return array;
        }
    }

    /**
     * アルバムに属するオーディオIDリストを取得<br>
     * <p>sortOrderによって取得リストをソートします。
     * @param context
     * @param albumId アルバムID
     * @param sortOrder AUDIO_IDS_SORT_TYPE_xxx
     * @return
     */
    public ArrayList<Integer> getAudioIdsOfAlbum(final Context context, final int albumId, final int sortOrder) {
        ArrayList<Integer> list = new ArrayList<Integer>();

        // albumId is bound to the ? placeholder, while the other conditions are concatenated text.
        String sql =
                "SELECT " + OBJECTID_FLD_S + " AS AUDIOID"
                + " FROM " + AUDIO_TBL_S
                + " WHERE " + REFERENCEID_FLD_S + "=?"
                + " AND " + UPDATEFLAG_FLD_S + ">=" + UNPARSED_LINE_VALUE
                + CommonControl.getExternalStorageConditions(context)
                + CommonControl.getCodecCondition(context, AUDIO_TBL_S);

        // Example: sortOrder 1 appends "ORDER BY PROP2053", 2 appends "ORDER BY PROP3601", and 0
        // or any other value removes the clause.
        String sqlSort = " ORDER BY ";
        // トラック番号順またはOBJECTID順（データの登録順）に取得する
        if (sortOrder == AUDIO_IDS_SORT_TYPE_TRACKNO) {
            sqlSort += TRACKNO_FLD_S;
        } else if (sortOrder == AUDIO_IDS_SORT_TYPE_AUDIOID) {
            sqlSort += OBJECTID_FLD_S;
        } else {
            // ソートしない
            sqlSort = "";
        }
        sql += sqlSort;

        Cursor cursor = null;
        synchronized (mSyncObj) {
            try {
                // The list is empty when no rows match or anything fails.
                cursor = getDb().rawQuery(sql, new String[]{String.valueOf(albumId)});
                if (cursor != null && cursor.moveToFirst()) {
                    int count = cursor.getCount();
                    for (int i = 0; i < count; i++) {
                        list.add(cursor.getInt(cursor.getColumnIndexOrThrow("AUDIOID")));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            } finally {
                Common.close(cursor);
            }
            return list;
        }
    }

    /**
     * Built once as a constant; the folder ID is bound as its single argument.
     */
    private static final String SELECT_FOLDER_NAME = "SELECT " + NAME_FLD_S + " AS FOLDERNAME" + " FROM " + FOLDER_TBL_S + " WHERE " + OBJECTID_FLD_S + " = ?";
    /**
     * フォルダ名の取得
     *
     * @param folderId
     * @return
     */
    public String getFolderName(final int folderId) {
        // Returns an empty string when the folder ID is not found or the query fails.
        String str = "";
        Cursor cursor = null;
        synchronized (mSyncObj) {
            try {
                cursor = getDb().rawQuery(SELECT_FOLDER_NAME, new String[] {String.valueOf(folderId)});
                if (cursor != null && cursor.moveToFirst()) {
                    str = cursor.getString(cursor.getColumnIndexOrThrow("FOLDERNAME"));
                }
            } catch (Exception e) {
            } finally {
                Common.close(cursor);
            }
            return str;
        }
    }

}
