/*
 * Reads playlists and their tracks from the SQLite database held by CommonDao. It covers both
 * stored playlists and four smart lists, which are computed from the audio table rather than read
 * from the playlist table. Smart lists use fixed negative ids from -1 to -4. selectPlaylist puts
 * them ahead of the stored playlists, and selectPlaylistInfo and selectPlaylistObjects branch on
 * those ids to pick a count or track query; any other id is handled as a stored playlist. Callers
 * pass SQL fragments that fill each query's %s slot to narrow the audio rows. Every query runs
 * under a lock on CommonDao.mSyncObj with its cursor closed in finally, and exceptions are caught
 * and discarded, so results fall back to defaults or to partly filled lists.
 */
package jp.co.draratro.lfx.anap.dao;

import android.content.Context;
import android.database.Cursor;

import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.functions.playlists.PlaylistInfo;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;

/**
 * プレイリスト用DAO
 *
 */
public class PlayListDao {

    // 最近再生リスト
    public static final int PLAYLIST_RECENTLY_PLAYED_ID = -1;
    // 無くなりそうなリスト
    public static final int PLAYLIST_LEAST_PLAYED_ID = -2;
    // 頻繁に再生されるリスト
    public static final int PLAYLIST_MOST_PLAYED_ID = -3;
    // 最近追加リスト
    public static final int PLAYLIST_NEWLY_ADDED_ID = -4;
    // プレイリスト以外
    public static final int PLAYLIST_NOTPLAYLIST = -100;

    /**
     * This value is both the LIMIT on every smart-list track query and the cap applied to
     * smart-list counts in selectPlaylistInfo, so the count shown agrees with the number of rows
     * the track query can return; for example, 250 matching tracks are reported as 100.
     */
    public static final int SMART_PLAYLIST_LIMIT_NUM = 100;

    /**
     * These are column aliases used both in the track SELECT text and in the cursor lookups in
     * selectPlaylistObjects; since both sides use the same constants they stay in step, but each
     * alias must stay unique within a query.
     */
    private static final String TRACKID = "TRACKID";
    private static final String ARTISTID = "ARTISTID";
    private static final String DURATION = "DURATION";
    private static final String FORMAT = "FORMAT";
    private static final String SAMPLERATE = "SAMPLERATE";
    private static final String BITRATE = "BITRATE";
    private static final String BITWIDTH = "BITWIDTH";
    private static final String RATINGTYPE = "RATINGTYPE";
    private static final String USECOUNT = "USECOUNT";
    private static final String PLAYABLE = "PLAYABLE";
    private static final String TRACKNO = "TRACKNO";
    private static final String TRACKNAME = "TRACKNAME";
    /**
     * PLAYLISTPOS is aliased only by the stored-playlist track query, which is why
     * selectPlaylistObjects reads it only when needPlaylistPos is set.
     */
    private static final String PLAYLISTPOS = "PLAYLISTPOS";
    private static final String ALBUMID = "ALBUMID";
    private static final String IMPORTTYPE = "IMPORTTYPE";

    /**
     * プレイリストリスト取得用SQL（プレイリスト名順(デフォルト)）
     */
    private static final String SELECT_PLAY_LIST_ORDERBY_NAME =
            " SELECT " + CommonDao.OBJECTID_FLD_S + ","
            + CommonDao.MODIFYNO_FLD_S + ","
            + CommonDao.NAME_FLD_S
            + " FROM " + CommonDao.PLAYLISTLIST_TBL_S
            + " ORDER BY " + CommonDao.SORTNAME_FLD_S + " %s, " // 第1ソート（昇順/降順指定）
            + CommonDao.OBJECTID_FLD_S + " ASC "; // 第2ソート（昇順）

    /**
     * プレイリストリスト取得用SQL（作成順）
     */
    private static final String SELECT_PLAY_LIST_ORDERBY_ID =
            " SELECT " + CommonDao.OBJECTID_FLD_S + ","
            + CommonDao.MODIFYNO_FLD_S + ","
            + CommonDao.NAME_FLD_S
            + " FROM " + CommonDao.PLAYLISTLIST_TBL_S
            + " ORDER BY " + CommonDao.OBJECTID_FLD_S + " %s, " // 第1ソート（昇順/降順指定）
            + CommonDao.SORTNAME_FLD_S + " ASC "; // 第2ソート（昇順）

    /**
     * プレイリストリスト取得用SQL（トラック数順）
     * ※SQLiteはINTEGER型をNULLのデータをソートするときは格納されている値にかかわらず小さい値として扱う
     */
    private static final String SELECT_PLAY_LIST_ORDERBY_TRACKNUM =
            " SELECT " + CommonDao.OBJECTID_FLD_S + ","
            + CommonDao.MODIFYNO_FLD_S + ","
            + CommonDao.NAME_FLD_S
            + " FROM " + CommonDao.PLAYLISTLIST_TBL_S
            + " ORDER BY " + CommonDao.TRACKNUM_FLD_S + " %s, " // 第1ソート（昇順/降順指定）
            + CommonDao.SORTNAME_FLD_S + " ASC "; // 第2ソート（昇順）

    /**
     * プレイリスト情報取得用SQL(通常のリストのみ)
     */
    private static final String SELECT_PLAYLIST_INFO =
            " SELECT " + CommonDao.NAME_FLD_S + ","
            + CommonDao.MODIFYNO_FLD_S
            + " FROM " + CommonDao.PLAYLISTLIST_TBL_S
            + " WHERE " + CommonDao.OBJECTID_FLD_S + " = ? ";

    /**
     * プレイリストのオブジェクト数取得用SQL(通常のリストのみ)
     */
    private static final String SELECT_PLAYLIST_OBJECT_NUM =
            " SELECT COUNT(" + CommonDao.PLAYLISTOBJ_TBL_S + "." + CommonDao.OBJECTID_FLD_S + ")"
            + " FROM " + CommonDao.PLAYLISTOBJ_TBL_S
            + " LEFT JOIN " + CommonDao.AUDIO_TBL_S
            + " ON " + CommonDao.PLAYLISTOBJ_TBL_S + "." + CommonDao.OBJECTID_FLD_S
            + " = " + CommonDao.AUDIO_TBL_S + "." + CommonDao.OBJECTID_FLD_S
            + " LEFT JOIN " + CommonDao.PLAYLISTLIST_TBL_S
            + " ON " + CommonDao.PLAYLISTOBJ_TBL_S + "." + CommonDao.OBJECTID_FLD_S
            + " = " + CommonDao.PLAYLISTLIST_TBL_S + "." + CommonDao.OBJECTID_FLD_S
            + " WHERE " + CommonDao.PLAYLISTOBJ_TBL_S + "." + CommonDao.PARENTID_FLD_S
            + " = ? %s"; // 可変SQL

    /**
     * 最近追加リストのオブジェクト数取得用SQL
     */
    private static final String SELECT_NEWLY_PLAYLIST_OBJECT_NUM =
            " SELECT COUNT(" + CommonDao.OBJECTID_FLD_S + ")"
            + " FROM " + CommonDao.AUDIO_TBL_S
            + " WHERE " + CommonDao.UPDATEFLAG_FLD_S + " >= "
            + 752
            + " %s"; // 可変SQL

    /**
     * 頻繁に再生されるリストのオブジェクト数取得用SQL
     */
    private static final String SELECT_MOST_PLAYLIST_OBJECT_NUM =
            // 使用回数が１回以上
            " SELECT COUNT(" + CommonDao.OBJECTID_FLD_S + ")"
            + " FROM " + CommonDao.AUDIO_TBL_S
            + " WHERE " + CommonDao.USECOUNT_FLD_S + " > 0 "
            + " AND "
            // 取込み済みの楽曲
            + CommonDao.UPDATEFLAG_FLD_S + " >= "
            + 752
            + " %s"; // 可変SQL

    /**
     * 無くなりそうなリストのオブジェクト数取得用SQL
     */
    private static final String SELECT_LEAST_PLAYLIST_OBJCECT_NUM =
            // 取込み済みの楽曲
            " SELECT COUNT(" + CommonDao.OBJECTID_FLD_S + ")"
            + " FROM " + CommonDao.AUDIO_TBL_S
            + " WHERE " + CommonDao.UPDATEFLAG_FLD_S + " >= "
            + 752
            + " AND "
            // 有効な楽曲
            + CommonDao.POSSIBLEPLAYBACK_FLD_S + " = "
            + 1
            + " %s"; // 可変SQL

    /**
     * 最近再生リストのオブジェクト数取得用SQL
     */
    private static final String SELECT_RECENTLY_PLAYED_OBJECT_NUM =
            // 再生された楽曲
            " SELECT COUNT(" + CommonDao.OBJECTID_FLD_S + ")"
            + " FROM " + CommonDao.AUDIO_TBL_S
            + " WHERE " + CommonDao.UPDATEFLAG_FLD_S + " >= "
            + 752
            + " AND "
            + CommonDao.PLAYNUMBER_FLD_S + " > 0 "
            + " %s"; // 可変SQL

    /**
     * 共通のプレイリスト楽曲リスト取得用フィールドSQL
     */
    private static final String COMMON_SELECT_PLAYLIST_OBJECTS =
            " SELECT " + CommonDao.AUDIO_TBL_S
            + "." + CommonDao.OBJECTID_FLD_S + " AS " + TRACKID + ","
            + CommonDao.AUDIO_TBL_S
            + "." + CommonDao.ARTIST_FLD_S + " AS " + ARTISTID + ","
            + CommonDao.AUDIO_TBL_S
            + "." + CommonDao.DURATION_FLD_S + " AS " + DURATION + ","
            + CommonDao.AUDIO_TBL_S
            + "." + CommonDao.AUDIOCODECS_FLD_S + " AS " + FORMAT + ","
            + CommonDao.AUDIO_TBL_S
            + "." + CommonDao.AUDIOSAMPLERATE_FLD_S + " AS " + SAMPLERATE + ","
            + CommonDao.AUDIO_TBL_S
            + "." + CommonDao.AUDIOBITRATE_FLD_S + " AS " + BITRATE + ","
            + CommonDao.AUDIO_TBL_S
            + "." + CommonDao.AUDIOBITWIDTH_FLD_S + " AS " + BITWIDTH + ","
            + CommonDao.AUDIO_TBL_S
            + "." + CommonDao.RATINGVALUE_FLD_S + " AS " + RATINGTYPE + ","
            + CommonDao.AUDIO_TBL_S
            + "." + CommonDao.USECOUNT_FLD_S + " AS " + USECOUNT + ","
            + CommonDao.AUDIO_TBL_S
            + "." + CommonDao.POSSIBLEPLAYBACK_FLD_S + " AS " + PLAYABLE + ","
            + CommonDao.AUDIO_TBL_S
            + "." + CommonDao.TRACKNO_FLD_S + " AS " + TRACKNO + ","
            + CommonDao.AUDIO_TBL_S
            + "." + CommonDao.NAME_FLD_S + " AS " + TRACKNAME + ","
            + CommonDao.AUDIO_TBL_S
            + "." + CommonDao.REFERENCEID_FLD_S + " AS " + ALBUMID + ","
            + CommonDao.AUDIO_TBL_S
            + "." + CommonDao.IMPORTTYPE_FLD_S + " AS " + IMPORTTYPE + " ";

    /**
     * 通常プレイリスト楽曲リスト取得用SQL
     */
    private static final String SELECT_PLAYLIST_OBJECTS =
            COMMON_SELECT_PLAYLIST_OBJECTS
            + "," + CommonDao.PLAYLISTOBJ_TBL_S
            + "." + CommonDao.TRACKNO_FLD_S + " AS " + PLAYLISTPOS
            + " "
            + " FROM " + CommonDao.AUDIO_TBL_S
            + " LEFT JOIN " + CommonDao.PLAYLISTOBJ_TBL_S
            + " ON " + CommonDao.PLAYLISTOBJ_TBL_S + "." + CommonDao.OBJECTID_FLD_S
            + " = " + CommonDao.AUDIO_TBL_S + "." + CommonDao.OBJECTID_FLD_S
            + " WHERE " + CommonDao.PLAYLISTOBJ_TBL_S + "." + CommonDao.PARENTID_FLD_S
            + " = ? "
            + " %s " // 可変SQL
            + " AND " + CommonDao.AUDIO_TBL_S + "." + CommonDao.UPDATEFLAG_FLD_S + " >= " + 752
            + " ORDER BY "
            + CommonDao.PLAYLISTOBJ_TBL_S + "." + CommonDao.TRACKNO_FLD_S + " ASC ";

    /**
     * 最近追加リストオブジェクトリスト取得用SQL
     */
    private static final String SELECT_NEWLY_PLAYLIST_OBJECTS =
            COMMON_SELECT_PLAYLIST_OBJECTS
            + " FROM " + CommonDao.AUDIO_TBL_S
            + " WHERE " + CommonDao.UPDATEFLAG_FLD_S + " >= " + 752
            + " %s " // 可変SQL
            + " ORDER BY "
            + CommonDao.OBJECTID_FLD_S + " DESC, "
            + CommonDao.SORTNAME_FLD_S + " ASC "
            + " LIMIT " + SMART_PLAYLIST_LIMIT_NUM;

    /**
     * 頻繁に再生されるリストオブジェクトリスト取得用SQL
     */
    private static final String SELECT_MOST_PLAY_LIST_OBJECTS =
            COMMON_SELECT_PLAYLIST_OBJECTS
            + " FROM " + CommonDao.AUDIO_TBL_S
            + " WHERE " + CommonDao.USECOUNT_FLD_S + " > 0 "
            + " AND " + CommonDao.UPDATEFLAG_FLD_S + " >= " + 752
            + " %s " // 可変SQL
            + " ORDER BY "
            + CommonDao.USECOUNT_FLD_S + " DESC,"
            + CommonDao.SORTNAME_FLD_S + " ASC "
            + " LIMIT " + SMART_PLAYLIST_LIMIT_NUM;

    /**
     * 無くなりそうなリストオブジェクトリスト取得用SQL
     */
    private static final String SELECT_LEAST_PLAY_LIST_OBJECTS =
            COMMON_SELECT_PLAYLIST_OBJECTS
            + " FROM " + CommonDao.AUDIO_TBL_S
            + " WHERE " + CommonDao.UPDATEFLAG_FLD_S + " >= " + 752
            + " AND "
            + CommonDao.POSSIBLEPLAYBACK_FLD_S + " = " + 1
            + " %s " // 可変SQL
            + " ORDER BY "
            + CommonDao.USECOUNT_FLD_S + " ASC,"
            + CommonDao.SORTNAME_FLD_S + " ASC "
            + " LIMIT " + SMART_PLAYLIST_LIMIT_NUM;

    /**
     * 最近再生リストオブジェクトリスト取得用SQL
     */
    private static final String SELECT_RECENTLY_PLAYED_LIST_OBJECTS =
            COMMON_SELECT_PLAYLIST_OBJECTS
            + " FROM " + CommonDao.AUDIO_TBL_S
            + " WHERE " + CommonDao.UPDATEFLAG_FLD_S + " >= " + 752
            + " AND "
            + CommonDao.PLAYNUMBER_FLD_S + " > 0 "
            + " %s " // 可変SQL
            + " ORDER BY "
            + CommonDao.PLAYNUMBER_FLD_S + " DESC,"
            + CommonDao.SORTNAME_FLD_S + " ASC "
            + " LIMIT " + SMART_PLAYLIST_LIMIT_NUM;

    /**
     * プレイリスト（スマートリスト込み）の取得
     *
     * @param playlistInfoList [OUT]プレイリスト
     * @param ind              [IN]ソート種別
     * @return 常にtrue
     */
    public static boolean selectPlaylist(ArrayList<PlaylistInfo> playlistInfoList, int ind) {
        // Delegates with smart lists included, so the resulting list starts with the four
        // smart-list entries.
        return selectPlaylist(playlistInfoList, true, ind);
    }

    /**
     * プレイリスト（スマートリスト込み、込まないが選択可）の取得
     *
     * @param playlistInfoList [OUT]プレイリスト
     * @param showSmartList    [IN]スマートリストを含むかどうか
     * @param ind              [IN]ソート種別
     * @return 常にtrue
     */
    public static boolean selectPlaylist(ArrayList<PlaylistInfo> playlistInfoList,
                                         boolean showSmartList, int ind) {
        // Fills the caller's list in place and returns true on every path, including when the
        // query throws, so the return value carries no success signal and callers can judge the
        // outcome only from the list contents.
        DevLog.writeStartLog();

        boolean rt = true;

        // プレイリストをクリア
        playlistInfoList.clear();

        // A single scratch object is overwritten for every cursor row and only passed to the
        // PlaylistInfo constructor before each add, so the list never holds this instance itself.
        PlaylistInfo playlistInfo = new PlaylistInfo();
        // Smart entries are added in the fixed order newly added, most played, least played,
        // recently played, ahead of all stored playlists and regardless of ind, so the sort type
        // only orders rows read from the playlist table.
        if (showSmartList) {
            // スマートリストを追加
            playlistInfoList.add(new PlaylistInfo(PLAYLIST_NEWLY_ADDED_ID, true));
            playlistInfoList.add(new PlaylistInfo(PLAYLIST_MOST_PLAYED_ID, true));
            playlistInfoList.add(new PlaylistInfo(PLAYLIST_LEAST_PLAYED_ID, true));
            playlistInfoList.add(new PlaylistInfo(PLAYLIST_RECENTLY_PLAYED_ID, true));
        }

        // フィールド名
        String id_fld = CommonDao.OBJECTID_FLD_S;
        String name_fld = CommonDao.NAME_FLD_S;

        // These direction keywords fill the first ORDER BY key of the chosen query; the second key
        // is always ascending.
        String sql_asc = " ASC ";
        String sql_desc = " DESC ";
        // Name ascending is preset so that ind 0 and any value outside 1 to 5 use it through the
        // default branch. For example, ind 4 yields ORDER BY track count DESC then sort name ASC,
        // ind 3 yields object id ASC then sort name ASC, and ties in name order break on object id
        // ascending.
        String sql = String.format(SELECT_PLAY_LIST_ORDERBY_NAME, sql_asc);

        // ソート種別で処理を分岐
        switch (ind) {
            // プレイリスト（名前の降順）
            case 1:
                sql = String.format(SELECT_PLAY_LIST_ORDERBY_NAME, sql_desc);
                break;
            // プレイリスト（作成順降順）
            case 2:
                sql = String.format(SELECT_PLAY_LIST_ORDERBY_ID, sql_desc);
                break;
            // プレイリスト（作成順昇順）
            case 3:
                sql = String.format(SELECT_PLAY_LIST_ORDERBY_ID, sql_asc);
                break;
            // プレイリスト（トラック数順降順）
            case 4:
                sql = String.format(SELECT_PLAY_LIST_ORDERBY_TRACKNUM, sql_desc);
                break;
            // プレイリスト（トラック数順昇順）
            case 5:
                sql = String.format(SELECT_PLAY_LIST_ORDERBY_TRACKNUM, sql_asc);
                break;
            // プレイリスト（名前順昇順）
            default:
                // 処理なし（デフォルトソート）
                break;
        }

        DevLog.d("sql: " + sql);

        Cursor cursor = null;
        // The lock on CommonDao.mSyncObj is held around every database call in this class, and the
        // cursor is closed before it is released.
        synchronized (CommonDao.mSyncObj) {
            try {
                // SQL文
                cursor = CommonDao.getInstance().getDb().rawQuery(sql, null);
                // moveToFirst returns false on an empty result, so with no stored playlists the
                // list holds only the smart entries, or nothing when showSmartList is false.
                if (cursor != null && cursor.moveToFirst()) {
                    DevLog.i("playlist num: " + cursor.getCount());
                    int count = cursor.getCount();
                    // The loop runs for the row count read up front and advances with moveToNext
                    // at the end of each pass, starting from the row that moveToFirst already
                    // positioned.
                    for (int i = 0; i < count; i++) {
                        // オブジェクトID
                        playlistInfo.setId(cursor.getInt(cursor.getColumnIndexOrThrow(id_fld)));
                        // プレイリスト名
                        playlistInfo.setListName(cursor.getString(cursor.getColumnIndexOrThrow(name_fld)));
                        // Rows from the playlist table are always marked as non-smart; the id and
                        // version come from the OBJECTID and MODIFYNO columns.
                        playlistInfo.setSmartList(false);
                        playlistInfo.setVersion(cursor.getInt(cursor.getColumnIndexOrThrow(CommonDao.MODIFYNO_FLD_S)));

                        // プレイリストリストに追加
                        playlistInfoList.add(new PlaylistInfo(playlistInfo));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            } finally {
                // Closing in finally releases the cursor even when a getColumnIndexOrThrow call
                // throws; such an exception is swallowed and the list keeps the rows added before
                // it.
                Common.close(cursor);
            }
        }

        DevLog.writeEndLog();
        return rt;
    }

    /**
     * プレイリスト情報の取得
     *
     * @param context
     * @param playlistId        [IN] プレイリストID
     * @param playlistInfo      [OUT]プレイリスト情報
     * @param whereSql          [IN]WHERE句生成用
     * @param whereImportTypeSqlcodec [IN]WHERE句(URN絞込生成用)
     * @return 常にtrue
     */
    public static boolean selectPlaylistInfo(Context context,
                                             int playlistId,
                                             PlaylistInfo playlistInfo,
                                             String whereSql,
                                             String whereImportTypeSqlcodec) {
        // Fills playlistInfo with the id, smart flag, name, track count and version of one list. A
        // count query is chosen by id, and only stored playlists need a second query for name and
        // version, while smart-list names come from string resources through context. playlistInfo
        // is written only when the count query yields exactly one row; otherwise it keeps the
        // caller's values, yet true is still returned.
        DevLog.writeStartLog();

        boolean rt = true;
        Cursor cursor = null;
        String listName = "";
        String sql = "";
        String[] str_array_arg = null;
        boolean isSmartList = false;
        // These defaults remain for smart lists (version -1) and for a stored playlist whose info
        // row is not found (empty name and version -1).
        int modifyNo = -1;

        // The import-type fragment is appended to the general filter, and the joined text fills
        // the single %s slot after the last WHERE condition of each count query. Both must
        // therefore be empty or clauses starting with a connective such as AND, and neither may be
        // null, since string concatenation would insert the text null.
        whereSql += whereImportTypeSqlcodec;

        // The four negative ids select smart-list counts over the audio table with no bound
        // parameters; every other id is taken as a stored playlist.
        switch (playlistId) {
            // 最近追加リスト
            case PLAYLIST_NEWLY_ADDED_ID:
                isSmartList = true;
                // Counts audio rows whose UPDATEFLAG is at least 752, narrowed by the caller's
                // filter.
                sql = String.format(SELECT_NEWLY_PLAYLIST_OBJECT_NUM, whereSql);
                listName = Common.getString(context, R.string.MBAPID_PLAYLISTS_LIST2);
                break;
            // 頻繁に再生される楽曲リスト
            case PLAYLIST_MOST_PLAYED_ID:
                isSmartList = true;
                // Counts rows with USECOUNT above 0 on top of the same UPDATEFLAG threshold.
                sql = String.format(SELECT_MOST_PLAYLIST_OBJECT_NUM, whereSql);
                listName = Common.getString(context, R.string.MBAPID_PLAYLISTS_LIST3);
                break;
            // 無くなりそうなリスト
            case PLAYLIST_LEAST_PLAYED_ID:
                isSmartList = true;
                // Counts rows with POSSIBLEPLAYBACK equal to 1 on top of the UPDATEFLAG threshold.
                sql = String.format(SELECT_LEAST_PLAYLIST_OBJCECT_NUM, whereSql);
                listName = Common.getString(context, R.string.MBAPID_PLAYLISTS_LIST4);
                break;
            // 最近再生リスト
            case PLAYLIST_RECENTLY_PLAYED_ID:
                isSmartList = true;
                // Counts rows with PLAYNUMBER above 0 on top of the UPDATEFLAG threshold.
                sql = String.format(SELECT_RECENTLY_PLAYED_OBJECT_NUM, whereSql);
                listName = Common.getString(context, R.string.MBAPID_PLAYLISTS_LIST6);
                break;
            default:
                // The id is bound as the one ? parameter and matched against PLAYLISTOBJ.PARENTID.
                // The query counts PLAYLISTOBJ rows of that parent, with the audio and playlist
                // tables LEFT JOINed on OBJECTID so the caller's filter can test their columns.
                str_array_arg = new String[]{String.valueOf(playlistId)};
                sql = String.format(SELECT_PLAYLIST_OBJECT_NUM, whereSql);
                break;
        }

        DevLog.d("sql: " + sql);

        synchronized (CommonDao.mSyncObj) {
            try {
                cursor = CommonDao.getInstance().getDb().rawQuery(sql, str_array_arg);
                // A COUNT query without GROUP BY yields one row, so this check mainly guards
                // against a null or empty cursor; column 0 holds the count.
                if (cursor != null && cursor.moveToFirst() && cursor.getCount() == 1) {
                    int listObjNum = cursor.getInt(0); // プレイリスト内オブジェクト数
                    // プレイリスト内オブジェクト数の取得

                    if (isSmartList) {
                        // プレイリスト内オブジェクト数が表示リミットより大きい場合、表示上は上限値に置換
                        if (listObjNum > SMART_PLAYLIST_LIMIT_NUM) {
                            listObjNum = SMART_PLAYLIST_LIMIT_NUM;
                        }
                    } else {
                        // 実プレイリスト情報の取得を行う
                        str_array_arg = new String[]{String.valueOf(playlistId)};
                        // The second query runs while the outer cursor is still open and inside
                        // the same lock. Its own finally closes it, and an exception there is
                        // swallowed, leaving the empty name and version -1.
                        Cursor cursor2 = null;
                        try {
                            // SQL文
                            cursor2 = CommonDao.getInstance().getDb().rawQuery(SELECT_PLAYLIST_INFO, str_array_arg);
                            if (cursor2 != null && cursor2.moveToFirst()) {
                                int num = cursor2.getCount();
                                DevLog.i("playlist num: " + num);
                                // Name and version are taken only when exactly one playlist row
                                // matches the id, and zero or duplicate rows keep the defaults.
                                // Index 0 is NAME and index 1 is MODIFYNO, following the column
                                // order of SELECT_PLAYLIST_INFO.
                                if (num == 1) {
                                    // プレイリスト名
                                    listName = cursor2.getString(0);
                                    // バージョン
                                    modifyNo = cursor2.getInt(1);
                                }
                            }
                        } catch (Exception e2) {
                        } finally {
                            if (cursor2 != null) {
                                cursor2.close();
                            }
                        }
                    }

                    // For a stored playlist, listObjNum is the raw join count with no cap, while
                    // for a smart list it is at most SMART_PLAYLIST_LIMIT_NUM.
                    playlistInfo.setId(playlistId);
                    playlistInfo.setSmartList(isSmartList);
                    // プレイリスト名
                    playlistInfo.setListName(listName);
                    playlistInfo.setListObjNum(listObjNum);
                    playlistInfo.setVersion(modifyNo);
                }
            } catch (Exception e) {
            } finally {
                Common.close(cursor);
            }
        }

        DevLog.writeEndLog();
        return rt;
    }

    /**
     * プレイリスト内楽曲リストの取得
     *
     * @param context
     * @param playListId           [IN] プレイリストID
     * @param listAreaAudioList    [OUT]楽曲リスト
     * @param whereSql             [IN]WHERE句生成用
     * @param whereImportTypeSqlcodec [IN]WHERE句(URN絞込生成用)
     * @return 楽曲を取得できた場合true
     */
    public static boolean selectPlaylistObjects(Context context,
                                                int playListId,
                                                ArrayList<ListAreaAudio> listAreaAudioList,
                                                String whereSql,
                                                String whereImportTypeSqlcodec) {
        // Replaces the caller's list with the tracks of one list and returns true only when the
        // chosen query returned at least one row and every row was read. An empty result, or an
        // exception before the first row is read, leaves the list empty and returns false; an
        // exception partway through keeps the tracks already added and also returns false.
        DevLog.writeStartLog();

        // 音楽リストをクリア
        listAreaAudioList.clear();

        boolean rt = false;
        // This flag is set only for the stored-playlist query, which is the one that aliases
        // PLAYLISTPOS; reading that column from a smart-list cursor would make
        // getColumnIndexOrThrow throw and end the loop.
        boolean needPlaylistPos = false;
        Cursor cursor = null;
        String sql = "";

        // The combined fragment fills one %s slot. In the stored-playlist query that slot sits
        // between the parent-id test and the UPDATEFLAG test, and in the smart queries it follows
        // the last WHERE condition, so in both cases it must be empty or begin with a connective
        // such as AND.
        whereSql += whereImportTypeSqlcodec;

        synchronized (CommonDao.mSyncObj) {
            try {
                // Smart lists read the audio table directly and each returns at most
                // SMART_PLAYLIST_LIMIT_NUM rows in its own order: newly added by object id
                // descending, most played by USECOUNT descending, least played by USECOUNT
                // ascending and recently played by PLAYNUMBER descending, with ties broken by sort
                // name ascending.
                switch (playListId) {
                    case PLAYLIST_NEWLY_ADDED_ID:
                        sql = String.format(SELECT_NEWLY_PLAYLIST_OBJECTS, whereSql);
                        cursor = CommonDao.getInstance().getDb().rawQuery(sql, null);
                        break;
                    case PLAYLIST_MOST_PLAYED_ID:
                        sql = String.format(SELECT_MOST_PLAY_LIST_OBJECTS, whereSql);
                        cursor = CommonDao.getInstance().getDb().rawQuery(sql, null);
                        break;
                    case PLAYLIST_LEAST_PLAYED_ID:
                        sql = String.format(SELECT_LEAST_PLAY_LIST_OBJECTS, whereSql);
                        cursor = CommonDao.getInstance().getDb().rawQuery(sql, null);
                        break;
                    case PLAYLIST_RECENTLY_PLAYED_ID:
                        sql = String.format(SELECT_RECENTLY_PLAYED_LIST_OBJECTS, whereSql);
                        cursor = CommonDao.getInstance().getDb().rawQuery(sql, null);
                        break;
                    default: // プレイリスト以外もこちらに流してしまう
                        // Because the parent-id test is on the LEFT JOINed PLAYLISTOBJ table,
                        // audio rows without a matching entry are dropped. Rows come back by the
                        // entry's TRACKNO ascending, limited to UPDATEFLAG of at least 752, with
                        // no row limit.
                        String[] str_array_arg = new String[]{String.valueOf(playListId)};
                        sql = String.format(SELECT_PLAYLIST_OBJECTS, whereSql);
                        cursor = CommonDao.getInstance().getDb().rawQuery(sql, str_array_arg);
                        needPlaylistPos = true;
                        break;
                }

                // moveToFirst is false for an empty result, which leaves rt false.
                if (cursor != null && cursor.moveToFirst()) {
                    int count = cursor.getCount();
                    DevLog.i("playlist object num: " + count);

                    // One scratch ListAreaAudio is overwritten for each row, and a new
                    // ListAreaAudio built from it is added. setPosOfPlaylist is called on every
                    // row for stored playlists and never for smart lists.
                    ListAreaAudio areaAudio = new ListAreaAudio();
                    for (int i = 0; i < count; i++) {
                        // ID
                        areaAudio.setId(cursor.getInt(cursor.getColumnIndexOrThrow(TRACKID)));
                        // アーティストID
                        areaAudio.setArtistId(cursor.getInt(cursor.getColumnIndexOrThrow(ARTISTID)));
                        // 再生時間
                        areaAudio.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow(DURATION)));
                        // フォーマット
                        areaAudio.setFormat(cursor.getInt(cursor.getColumnIndexOrThrow(FORMAT)));
                        // サンプリングレート
                        areaAudio.setSampleRate(cursor.getInt(cursor.getColumnIndexOrThrow(SAMPLERATE)));
                        // ビットレート
                        areaAudio.setBitRate(cursor.getInt(cursor.getColumnIndexOrThrow(BITRATE)));
                        // ビット幅
                        areaAudio.setBitWidth(cursor.getInt(cursor.getColumnIndexOrThrow(BITWIDTH)));
                        // レーティングタイプ
                        areaAudio.setRatingType(cursor.getInt(cursor.getColumnIndexOrThrow(RATINGTYPE)));
                        // 使用回数
                        areaAudio.setUseCount(cursor.getInt(cursor.getColumnIndexOrThrow(USECOUNT)));
                        // 再生可能フラグ
                        areaAudio.setPlayable(cursor.getInt(cursor.getColumnIndexOrThrow(PLAYABLE)));
                        // アルバムID
                        areaAudio.setAlbumId(cursor.getInt(cursor.getColumnIndexOrThrow(ALBUMID)));
                        // トラック番号
                        areaAudio.setTrackNo(cursor.getInt(cursor.getColumnIndexOrThrow(TRACKNO)));

                        // Values are read by alias: FORMAT comes from the audio codecs column,
                        // RATINGTYPE from the rating value column, ALBUMID from the reference id
                        // column and TRACKNAME from the audio NAME column, as set in
                        // COMMON_SELECT_PLAYLIST_OBJECTS.
                        areaAudio.setName(cursor.getString(cursor.getColumnIndexOrThrow(TRACKNAME)));

                        areaAudio.setImportType(cursor.getInt(cursor.getColumnIndexOrThrow(IMPORTTYPE)));

                        // 通常のプレイリストの場合は「PLAYLISTPOS」フィールドも存在する
                        if (needPlaylistPos) {
                            // リスト内の順序号
                            areaAudio.setPosOfPlaylist(cursor.getInt(cursor.getColumnIndexOrThrow(PLAYLISTPOS)));
                        }
                        // キャッシュ
                        areaAudio.setUseInitial(false);

                        // 音楽情報リストに追加
                        listAreaAudioList.add(new ListAreaAudio(areaAudio));

                        cursor.moveToNext();
                    }
                    // rt is set only after the loop finishes, so it is true only when every row
                    // was read without an exception.
                    rt = true;
                }
            } catch (Exception e) {
            } finally {
                Common.close(cursor);
            }
        }

        DevLog.writeEndLog();
        return rt;
    }

    /**
     * プレイリストIDごとの更新番号取得
     *
     * @param playlistId プレイリストID
     * @return プレイリストIDごとの更新番号
     */
    public static int getModifyNoOfPlaylistId(int playlistId) {
        // Returns MODIFYNO of the playlist row with this id, or -1 when no row matches or the
        // query throws; with duplicate rows only the first is used. The int id is written directly
        // into the SQL text, so rawQuery gets no arguments.
        int modify_no = -1;

        String sql =
                "SELECT " + CommonDao.MODIFYNO_FLD_S + " AS VERSION"
                        + " FROM " + CommonDao.PLAYLISTLIST_TBL_S
                        + " WHERE " + CommonDao.OBJECTID_FLD_S
                        + " = " + playlistId;

        Cursor cursor = null;
        synchronized (CommonDao.mSyncObj) {
            try {
                // SQL文
                cursor = CommonDao.getInstance().getDb().rawQuery(sql, null);
                if (cursor != null && cursor.moveToFirst()) {
                    modify_no = cursor.getInt(cursor.getColumnIndexOrThrow("VERSION"));
                }
            } catch (Exception e) {
            } finally {
                Common.close(cursor);
            }
        }

        return modify_no;
    }

}
