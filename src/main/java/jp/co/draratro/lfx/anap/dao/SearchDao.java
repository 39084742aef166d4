/*
 * Runs a library search for one search key. The constructor turns the key into three LIKE
 * patterns, and each get method fills a caller-supplied list with one result section for artists,
 * albums, tracks, folders or files. Every section query is a SQL template whose %s slot receives
 * caller-built condition text. It runs through rawQuery on the CommonDao database while
 * CommonDao.mSyncObj is held. A non-empty section starts with one header entry flagged as index,
 * followed by one entry per row in query order, and an empty result adds nothing. Album rows also
 * get a codec summary from getAlbumCodec, folder rows get a file count from FolderViewDao, and
 * getFolderPath turns a slash-separated id path into readable names.
 */
package jp.co.draratro.lfx.anap.dao;

import android.database.Cursor;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.ListSearchInfo;

/**
 * 検索DAO
 * @name SearchDao
 */
public class SearchDao {
    /**
     * Column aliases shared by the SQL AS clauses and the getColumnIndexOrThrow lookups in the get
     * methods. Both sides use the same constant, so a name changed in only one place would make
     * the lookup throw; the empty catch blocks swallow that, ending the section early.
     */
    private static final String ARTISTID        = "ARTISTID";
    private static final String ARTISTNAME      = "ARTISTNAME";
    private static final String ARTISTYOMI      = "ARTISTYOMI";
    private static final String COUNT           = "COUNT";
    private static final String ALBUMID         = "ALBUMID";
    private static final String ALBUMNAME       = "ALBUMNAME";
    private static final String ALBUMYOMI       = "ALBUMYOMI";
    private static final String TRACKID         = "TRACKID";
    private static final String TRACKNAME       = "TRACKNAME";
    private static final String TRACKYOMI       = "TRACKYOMI";
    private static final String TRACKNO         = "TRACKNO";
    private static final String DURATION        = "DURATION";
    private static final String FORMAT          = "FORMAT";
    private static final String SAMPLERATE      = "SAMPLERATE";
    private static final String BITWIDTH        = "BITWIDTH";
    private static final String BITRATE         = "BITRATE";
    private static final String FOLDERID        = "FOLDERID";
    private static final String FOLDERNAME      = "FOLDERNAME";
    private static final String FOLDERIDPATH      = "FOLDERIDPATH";
    private static final String PLAYABLE        = "PLAYABLE";
    private static final String RATINGTYPE      = "RATINGTYPE";
    private static final String FILENAME        = "FILENAME";
    private static final String STORAGEID       = "STORAGEID";

    /**
     * The inner subquery matches artists by name or reading, then an inner join to audio rows by
     * artist id keeps only artists with at least one audio row that passes the %s text and the
     * update flag bound of 752. COUNT(*) is the number of those joined audio rows per artist. The
     * %s text lands directly after the ON equality, so it must be empty or continue that
     * condition, for example by starting with AND.
     */
    private final static String SELECT_ARTIST =
            "SELECT A." + CommonDao.OBJECTID_FLD_S + " AS " + ARTISTID + ", "
                    + "A." + CommonDao.NAME_FLD_S + " AS " + ARTISTNAME + ", "
                    + "A." + CommonDao.ARTISTYOMI_FLD_S + " AS " + ARTISTYOMI + ", "
                    + "COUNT(*) AS " + COUNT + " "
                    + "FROM (SELECT " + CommonDao.OBJECTID_FLD_S + ","
                    + CommonDao.NAME_FLD_S + ","
                    + CommonDao.ARTISTYOMI_FLD_S + ","
                    + CommonDao.SORTNAME_FLD_S + " "
                    + "FROM " + CommonDao.ARTIST_TBL_S + " "
                    + "WHERE " + CommonDao.NAME_FLD_S + " LIKE ? OR " + CommonDao.ARTISTYOMI_FLD_S + " LIKE ? OR " + CommonDao.NAME_FLD_S + " LIKE ? OR "
                    + CommonDao.NAME_FLD_S + " LIKE ?) AS A "
                    + " INNER JOIN " + CommonDao.AUDIO_TBL_S + " AS B "
                    + "ON A." + CommonDao.OBJECTID_FLD_S + " = B." + CommonDao.ARTIST_FLD_S + " %s "
                    + " AND B." + CommonDao.UPDATEFLAG_FLD_S + " >= 752 "
                    + "GROUP BY "
                    + "A." + CommonDao.OBJECTID_FLD_S + " "
                    + "ORDER BY "
                    + "A." + CommonDao.SORTNAME_FLD_S;

    /**
     * This query has only three "?" placeholders, so it must be bound with exactly three values.
     * Here "%s" follows the closed WHERE group and receives only the storageCondition text, not the codec
     * text.
     */
    private final static String SELECT_FOLDER =
            "SELECT B." + CommonDao.OBJECTID_FLD_S + " AS " + FOLDERID + ","
                    + "B." + CommonDao.NAME_FLD_S + " AS " + FOLDERNAME + ","
                    + "B." + CommonDao.IMPORTTYPE_FLD_S + " AS " + STORAGEID + ","
                    + "B." + CommonDao.PHYSICALPATH_FLD_S + " AS " + FOLDERIDPATH +
                    " FROM " + CommonDao.FOLDER_TBL_S + " "
                    + " AS B "
                    + " WHERE (" + CommonDao.NAME_FLD_S + " LIKE ? OR "
                    + CommonDao.NAME_FLD_S + " LIKE ? OR "
                    + CommonDao.NAME_FLD_S + " LIKE ?) %s "
                    + " ORDER BY B." + CommonDao.FOLDERSORT_FLD_S;

    /**
     * Searches audio rows by name or reading with the same four bindings as the artist query. The
     * LEFT JOIN keeps tracks whose artist id has no artist row; ARTISTNAME is then null. The %s
     * text follows the closed OR group and comes before the update-flag condition, so it must be
     * empty or start with a connector such as AND.
     */
    private final static String SELECT_TRACK =
            "SELECT B." + CommonDao.OBJECTID_FLD_S + " AS " + TRACKID + ","
                    + "B." + CommonDao.NAME_FLD_S + " AS " + TRACKNAME + ","
                    + "B." + CommonDao.TRACKYOMI_FLD_S + " AS " + TRACKYOMI + ","
                    + "B." + CommonDao.TRACKNO_FLD_S + " AS " + TRACKNO + ","
                    + "B." + CommonDao.POSSIBLEPLAYBACK_FLD_S + " AS " + PLAYABLE + ","
                    + "B." + CommonDao.RATINGVALUE_FLD_S + " AS " + RATINGTYPE + ","
                    + "B." + CommonDao.DURATION_FLD_S + " AS " + DURATION + ","
                    + "B." + CommonDao.AUDIOCODECS_FLD_S + " AS " + FORMAT + ","
                    + "B." + CommonDao.AUDIOSAMPLERATE_FLD_S + " AS " + SAMPLERATE + ","
                    + "B." + CommonDao.AUDIOBITWIDTH_FLD_S + " AS " + BITWIDTH + ","
                    + "B." + CommonDao.AUDIOBITRATE_FLD_S + " AS " + BITRATE + ","
                    + "B." + CommonDao.ARTIST_FLD_S + " AS " + ARTISTID + ","
                    + "B." + CommonDao.REFERENCEID_FLD_S + " AS " + ALBUMID + ","
                    + "A." + CommonDao.NAME_FLD_S + " AS " + ARTISTNAME
                    + " FROM " + CommonDao.AUDIO_TBL_S + " AS B "
                    + " LEFT JOIN " + CommonDao.ARTIST_TBL_S + " AS A "
                    + " ON A." + CommonDao.OBJECTID_FLD_S + " = B." + CommonDao.ARTIST_FLD_S + " "
                    + " WHERE (B." + CommonDao.NAME_FLD_S + " LIKE ? "
                    + " OR B." + CommonDao.TRACKYOMI_FLD_S + " LIKE ? "
                    + " OR B." + CommonDao.NAME_FLD_S + " LIKE ? "
                    + " OR B." + CommonDao.NAME_FLD_S + " LIKE ?) %s "
                    + " AND B." + CommonDao.UPDATEFLAG_FLD_S + " >= 752 "
                    + " ORDER BY B." + CommonDao.SORTNAME_FLD_S;
    /**
     * Matches only the file name column, so it has three placeholders (plain pattern, then the two
     * converted ones) and no reading match. %s again sits between the closed OR group and the
     * update-flag bound, and results follow the file sort column. STORAGEID is read from the
     * import type column, as in the folder query.
     */
    private final static String SELECT_FILE =
        "SELECT  B." + CommonDao.OBJECTID_FLD_S + " AS " + TRACKID + ", "
            + "B." + CommonDao.FILENAME_FLD_S + " AS " + FILENAME + ", "
            + "B." + CommonDao.NAME_FLD_S + " AS " + TRACKNAME + ", "
            + "B." + CommonDao.AUDIOCODECS_FLD_S + " AS " + FORMAT + ", "
            + "B." + CommonDao.AUDIOSAMPLERATE_FLD_S + " AS " + SAMPLERATE + ", "
            + "B." + CommonDao.AUDIOBITRATE_FLD_S + " AS " + BITRATE + ", "
            + "B." + CommonDao.AUDIOBITWIDTH_FLD_S + " AS " + BITWIDTH + ", "
            + "B." + CommonDao.RATINGVALUE_FLD_S + " AS " + RATINGTYPE + ", "
            + "B." + CommonDao.DURATION_FLD_S + " AS " + DURATION + ", "
            + "B." + CommonDao.POSSIBLEPLAYBACK_FLD_S + " AS " + PLAYABLE + ", "
            + "B." + CommonDao.IMPORTTYPE_FLD_S + " AS " + STORAGEID
            + " FROM " + CommonDao.AUDIO_TBL_S +" AS B "
            + " WHERE (B." + CommonDao.FILENAME_FLD_S + " LIKE ?"
            + " OR B." + CommonDao.FILENAME_FLD_S + " LIKE ?"
            + " OR B." + CommonDao.FILENAME_FLD_S + " LIKE ?) %s"
            + " AND B." + CommonDao.UPDATEFLAG_FLD_S + " >= 752"
            + " ORDER BY " + " B." + CommonDao.FILESORT_FLD_S;
    /**
     * Same shape as the artist query, but over albums: reading and three name patterns in the
     * subquery, then an inner join to audio on the reference id. COUNT is therefore the number of
     * qualifying audio rows that point at each album. ARTISTNAME here comes from the album's own
     * album-artist column, not from the artist table.
     */
    private final static String SELECT_ALBUM =
            "SELECT A." + CommonDao.OBJECTID_FLD_S + " AS " + ALBUMID + ", "
                    + "A." + CommonDao.NAME_FLD_S + " AS " + ALBUMNAME + ", "
                    + "A." + CommonDao.ALBUMYOMI_FLD_S + " AS " + ALBUMYOMI + ", "
                    + "A." + CommonDao.ALBUMARTIST_FLD_S + " AS " + ARTISTNAME + ", "
                    + "COUNT(*) AS " + COUNT + " "
                    + "FROM (SELECT " + CommonDao.OBJECTID_FLD_S + ","
                    + CommonDao.NAME_FLD_S + ", "
                    + CommonDao.ALBUMYOMI_FLD_S + ","
                    + CommonDao.ALBUMARTIST_FLD_S + ","
                    + CommonDao.SORTNAME_FLD_S + " "
                    + "FROM " + CommonDao.AUDIOALBUM_TBL_S + " "
                    + "WHERE " + CommonDao.NAME_FLD_S + " LIKE ? OR " + CommonDao.ALBUMYOMI_FLD_S + " LIKE ? OR "
                    + CommonDao.NAME_FLD_S + " LIKE ? OR "
                    + CommonDao.NAME_FLD_S + " LIKE ?) AS A "
                    + " INNER JOIN " + CommonDao.AUDIO_TBL_S + " AS B "
                    + "ON A." + CommonDao.OBJECTID_FLD_S + " = B." + CommonDao.REFERENCEID_FLD_S + " %s "
                    + " AND B." + CommonDao.UPDATEFLAG_FLD_S + " >= 752 "
                    + "GROUP BY "
                    + "A." + CommonDao.OBJECTID_FLD_S + " "
                    + "ORDER BY "
                    + "A." + CommonDao.SORTNAME_FLD_S;

    /**
     * Looks up one folder name by object id; getFolderPath runs it once per path segment.
     */
    public static final String SELECT_FOLDERPATH = "SELECT " + CommonDao.NAME_FLD_S
            + " AS " + FOLDERNAME + " FROM " + CommonDao.FOLDER_TBL_S + " WHERE " + CommonDao.OBJECTID_FLD_S + " = ?";

    /**
     * Lists the codec columns of every audio row whose reference id equals the bound album id. It
     * adds no storage, codec or update-flag condition, so the summary covers all such rows.
     */
    private static final String SELECT_ALBUM_CODECS =
            "SELECT " + CommonDao.AUDIOCODECS_FLD_S
                    + " AS " + FORMAT + "," + CommonDao.AUDIOSAMPLERATE_FLD_S
                    + " AS " + SAMPLERATE + "," + CommonDao.AUDIOBITRATE_FLD_S
                    + " AS " + BITRATE + "," + CommonDao.AUDIOBITWIDTH_FLD_S
                    + " AS " + BITWIDTH +
                    " FROM " + CommonDao.AUDIO_TBL_S
                    + " WHERE " + CommonDao.REFERENCEID_FLD_S  + " = ? ";

    /**
     * The three LIKE patterns, built once by the constructor and reused unchanged by every query
     * on this instance.
     */
    private String mSearchStr = "";
    private String mSearchFull = "";
    private String mSearchHalf = "";

    /**
     * コンストラクタ<br>
     * 検索文字列をフィールドに保持し、全角/半角も変換することで検索時の利便性を上げる。
     * @param searchStr 検索キー
     */
    public SearchDao(String searchStr) {
        // Each pattern wraps its text in % on both sides, giving a substring match: the key "abc"
        // becomes "%abc%". The other two patterns wrap the outputs of the two Common conversions
        // the same way. Because the key sits inside a LIKE value, any % or _ it contains also acts
        // as a wildcard.
        mSearchStr = "%" + searchStr + "%";
        mSearchFull = "%" + Common.hankakuToZenkaku(searchStr) + "%";
        mSearchHalf = "%" + Common.zenkakuToHankaku(searchStr) + "%";
    }

    /**
     * @brief アーティスト検索<br>
     *        アーティスト名、アーティスト名読み仮名を検索値で前方一致又は部分一致検索を行う。<br>
     *        該当するレコードが存在した場合、リスト情報を生成する。<br>
     * @param list [Out]検索結果リスト
     * @param storageCondition 検索条件文字列(外部ストレージの除外条件付き)
     * @param codecStr 検索条件文字列(ハイレゾ、CD、その他指定)
     */
    public void getArtist(ArrayList<ListSearchInfo> list, String storageCondition, String codecStr) {
        // When list is null, a new local list is filled instead and dropped on return, so results
        // reach the caller only through a list it passes in. The other get methods handle null the
        // same way.
        if (list == null) {
            list = new ArrayList<ListSearchInfo>();
        }
        Cursor cursor = null;
        // The lock on CommonDao.mSyncObj is held across the query and the whole cursor walk, so
        // other code locking the same object cannot use the database in between. It is released
        // only after finally has closed the cursor.
        synchronized(CommonDao.mSyncObj) {
            try {
                // The storage and codec texts are joined with no separator and placed in the %s
                // slot, so each piece must carry its own leading space and connector. The template
                // holds no other % sign, so String.format needs no escaping.
                String sql = String.format(SELECT_ARTIST, storageCondition + codecStr);
                // Bind order follows the placeholders: the name and reading conditions both take
                // the plain pattern, then the two further name conditions take the two converted
                // patterns.
                cursor = CommonDao.getInstance().getDb().rawQuery(sql,
                        new String[]{mSearchStr, mSearchStr, mSearchFull, mSearchHalf});
                // moveToFirst returns false on an empty result, so a search with no matching
                // artist adds nothing, not even the header.
                if (cursor != null && cursor.moveToFirst()) {
                    int counter = 0;
                    int size = cursor.getCount();
                    // The header entry carries only the section type 2 and the index flag. It goes
                    // in before any row, so the section's rows follow it directly in the list.
                    ListSearchInfo ListInfo = new ListSearchInfo();
                    ListInfo.setType(2);
                    ListInfo.setIsIndex(true);
                    list.add(ListInfo);
                    // The loop runs getCount times and moves forward once per pass, so every row
                    // is visited exactly once starting from the first.
                    while (counter < size) {
                        ListSearchInfo info = new ListSearchInfo();
                        // getColumnIndexOrThrow throws if an alias is missing. That throw, like
                        // any other, lands in the empty catch and leaves the header and any rows
                        // already added in the list.
                        info.setArtistId(cursor.getInt(cursor.getColumnIndexOrThrow(ARTISTID)));
                        info.setArtistName(cursor.getString(cursor.getColumnIndexOrThrow(ARTISTNAME)));
                        info.setArtistYomi(cursor.getString(cursor.getColumnIndexOrThrow(ARTISTYOMI)));
                        info.setCount(cursor.getInt(cursor.getColumnIndexOrThrow(COUNT)));
                        // Rows get the same type as their header, with the index flag false.
                        info.setType(2);
                        info.setIsIndex(false);
                        list.add(info);
                        cursor.moveToNext();
                        counter++;
                    }
                }
            } catch (Exception e) {
            } finally {
                // Common.close receives null when rawQuery threw, and the open cursor otherwise.
                Common.close(cursor);
            }
        }
    }

    /**
     * @brief アルバム検索<br>
     *        アルバム名、アルバム名読み仮名を検索値で前方一致又は部分一致検索を行う。<br>
     *        該当するレコードが存在した場合、リスト情報を生成する。<br>
     * @param list [Out]検索結果リスト
     * @param storageCondition 検索条件文字列(外部ストレージの除外条件付き)
     * @param codecStr 検索条件文字列(ハイレゾ、CD、その他指定)
     */
    public void getAlbum(ArrayList<ListSearchInfo> list, String storageCondition, String codecStr) {
        if (list == null) {
            list = new ArrayList<ListSearchInfo>();
        }
        Cursor cursor = null;
        synchronized(CommonDao.mSyncObj) {
            try {
                // Same slot filling and four-value binding as getArtist, here against the album
                // query.
                String sql = String.format(SELECT_ALBUM, storageCondition + codecStr);
                cursor = CommonDao.getInstance().getDb().rawQuery(sql,
                        new String[]{mSearchStr, mSearchStr, mSearchFull, mSearchHalf});
                if (cursor != null && cursor.moveToFirst()) {
                    int counter = 0;
                    int size = cursor.getCount();
                    ListSearchInfo ListInfo = new ListSearchInfo();
                    // The album section uses type 261 for its header and for each of its rows.
                    ListInfo.setType(261);
                    ListInfo.setIsIndex(true);
                    list.add(ListInfo);
                    while (counter < size) {
                        ListSearchInfo info = new ListSearchInfo();
                        info.setAlbumId(cursor.getInt(cursor.getColumnIndexOrThrow(ALBUMID)));
                        info.setAlbumName(cursor.getString(cursor.getColumnIndexOrThrow(ALBUMNAME)));
                        info.setAlbumYomi(cursor.getString(cursor.getColumnIndexOrThrow(ALBUMYOMI)));
                        info.setArtistName(cursor.getString(cursor.getColumnIndexOrThrow(ARTISTNAME)));
                        info.setCount(cursor.getInt(cursor.getColumnIndexOrThrow(COUNT)));
                        info.setType(261);
                        info.setIsIndex(false);
                        // getAlbumCodec runs a second query per album while this cursor is still
                        // open and the lock is still held; it takes no lock of its own. Its result
                        // is stored on the entry before the entry is added.
                        String codec = getAlbumCodec(info.getAlbumId());
                        info.setAlbumCodec(codec);
                        list.add(info);
                        cursor.moveToNext();
                        counter++;
                    }
                }
            } catch (Exception e) {
            } finally {
                Common.close(cursor);
            }
        }
    }

    /**
     * @brief トラック検索<br>
     *        音楽名、音楽名読み仮名を検索値で前方一致又は部分一致検索を行う。<br>
     *        該当するレコードが存在した場合、リスト情報を生成する。<br>
     * @param list [Out]検索結果リスト
     * @param storageCondition 検索条件文字列(外部ストレージの除外条件付き)
     * @param codecStr 検索条件文字列(ハイレゾ、CD、その他指定)
     */
    public void getTrack(ArrayList<ListSearchInfo> list, String storageCondition, String codecStr) {
        if (list == null) {
            list = new ArrayList<ListSearchInfo>();
        }
        Cursor cursor = null;
        synchronized(CommonDao.mSyncObj) {
            try {
                // Same slot filling and four-value binding as getArtist, here against the track
                // query.
                String sql = String.format(SELECT_TRACK, storageCondition + codecStr);
                cursor = CommonDao.getInstance().getDb().rawQuery(sql,
                        new String[]{mSearchStr, mSearchStr, mSearchFull, mSearchHalf});
                if (cursor != null && cursor.moveToFirst()) {
                    int counter = 0;
                    int size = cursor.getCount();
                    ListSearchInfo ListInfo = new ListSearchInfo();
                    // The track section uses type 264 for its header and for each of its rows.
                    ListInfo.setType(264);
                    ListInfo.setIsIndex(true);
                    list.add(ListInfo);
                    while (counter < size) {
                        ListSearchInfo info = new ListSearchInfo();
                        info.setTrackId(cursor.getInt(cursor.getColumnIndexOrThrow(TRACKID)));
                        info.setTrackName(cursor.getString(cursor.getColumnIndexOrThrow(TRACKNAME)));
                        info.setTrackYomi(cursor.getString(cursor.getColumnIndexOrThrow(TRACKYOMI)));
                        info.setTrackNo(cursor.getInt(cursor.getColumnIndexOrThrow(TRACKNO)));
                        info.setPlayable(cursor.getInt(cursor.getColumnIndexOrThrow(PLAYABLE)));
                        info.setRatingType(cursor.getInt(cursor.getColumnIndexOrThrow(RATINGTYPE)));
                        info.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow(DURATION)));
                        // Format, sample rate, bit width and bit rate are stored as the raw
                        // integers from the audio row. Only getAlbumCodec turns such values into
                        // text, through Common.getFormat.
                        info.setFormat(cursor.getInt(cursor.getColumnIndexOrThrow(FORMAT)));
                        info.setSampleRate(cursor.getInt(cursor.getColumnIndexOrThrow(SAMPLERATE)));
                        info.setBitWidth(cursor.getInt(cursor.getColumnIndexOrThrow(BITWIDTH)));
                        info.setBitRate(cursor.getInt(cursor.getColumnIndexOrThrow(BITRATE)));
                        // ARTISTID and ALBUMID come from the audio row itself, so they are set
                        // even when the LEFT JOIN found no artist name.
                        info.setArtistId(cursor.getInt(cursor.getColumnIndexOrThrow(ARTISTID)));
                        info.setAlbumId(cursor.getInt(cursor.getColumnIndexOrThrow(ALBUMID)));
                        info.setArtistName(cursor.getString(cursor.getColumnIndexOrThrow(ARTISTNAME)));
                        info.setType(264);
                        info.setIsIndex(false);
                        list.add(info);
                        cursor.moveToNext();
                        counter++;
                    }
                }
            } catch (Exception e) {
            } finally {
                Common.close(cursor);
            }
        }
    }

    /**
     * @brief フォルダ検索<br>
     *        フォルダ名を検索値で前方一致又は部分一致検索を行う。<br>
     *        該当するレコードが存在した場合、リスト情報を生成する。<br>
     * @param list [Out]検索結果リスト
     * @param storageCondition 検索条件文字列(外部ストレージの除外条件付き)
     * @param codecStr 検索条件文字列(ハイレゾ、CD、その他指定)
     */
    public void getFolder(ArrayList<ListSearchInfo> list, String storageCondition, String codecStr) {
        if (list == null) {
            list = new ArrayList<ListSearchInfo>();
        }
        Cursor cursor = null;
        synchronized(CommonDao.mSyncObj) {
            try {
                // Only storageCondition is inserted into the SQL. codecStr is used below when counting
                // files, not when selecting folders.
                String sql = String.format(SELECT_FOLDER, storageCondition);
                // The plain pattern is bound only once here because the folder query has no
                // reading column to match.
                cursor = CommonDao.getInstance().getDb().rawQuery(sql,
                        new String[]{mSearchStr, mSearchFull, mSearchHalf});
                if (cursor != null && cursor.moveToFirst()) {
                    int counter = 0;
                    int size = cursor.getCount();
                    ListSearchInfo ListInfo = new ListSearchInfo();
                    // The folder section uses type 274 for its header and its rows.
                    ListInfo.setType(274);
                    ListInfo.setIsIndex(true);
                    list.add(ListInfo);

                    // One FolderViewDao instance serves every row of this call.
                    FolderViewDao dao = new FolderViewDao();

                    while (counter < size) {
                        ListSearchInfo info = new ListSearchInfo();
                        info.setFolderId(cursor.getInt(cursor.getColumnIndexOrThrow(FOLDERID)));
                        info.setFolderName(cursor.getString(cursor.getColumnIndexOrThrow(FOLDERNAME)));

                        // The storage id and id path read from the folder row are stored on the
                        // entry and also passed, with codecStr, to getFileCountContainsSubFolder.
                        // That call returns the entry's count and runs while the lock and this
                        // cursor are still held.
                        int storageId = cursor.getInt(cursor.getColumnIndexOrThrow(STORAGEID));
                        info.setStorageId(storageId);
                        String folderIdPath = cursor.getString(cursor.getColumnIndexOrThrow(FOLDERIDPATH));
                        info.setFolderIdPath(folderIdPath);
                        info.setCount(dao.getFileCountContainsSubFolder(storageId, folderIdPath, codecStr));
                        info.setType(274);
                        list.add(info);
                        cursor.moveToNext();
                        counter++;
                    }
                }
            } catch (Exception e) {
            } finally {
                Common.close(cursor);
            }
        }
    }

    /**
     * @brief ファイル検索<br>
     *        ファイル名を検索値で前方一致又は部分一致検索を行う。<br>
     *        該当するレコードが存在した場合、リスト情報を生成する。<br>
     * @param list [Out]検索結果リスト
     * @param storageCondition 検索条件文字列(外部ストレージの除外条件付き)
     * @param codecStr 検索条件文字列(ハイレゾ、CD、その他指定)
     */
    public void getFile(ArrayList<ListSearchInfo> list, String storageCondition, String codecStr) {
        if (list == null) {
            list = new ArrayList<ListSearchInfo>();
        }
        Cursor cursor = null;
        synchronized(CommonDao.mSyncObj) {
            try {
                // Unlike getFolder, both the storage and the codec text go into the slot. Three
                // values are bound to match the three file-name placeholders.
                String sql = String.format(SELECT_FILE, storageCondition + codecStr);
                cursor = CommonDao.getInstance().getDb().rawQuery(sql,
                        new String[]{mSearchStr, mSearchFull, mSearchHalf});
                if (cursor != null && cursor.moveToFirst()) {
                    int counter = 0;
                    int size = cursor.getCount();
                    ListSearchInfo ListInfo = new ListSearchInfo();
                    // The file section uses type 275 for its header and for each of its rows.
                    ListInfo.setType(275);
                    ListInfo.setIsIndex(true);
                    list.add(ListInfo);
                    while (counter < size) {
                        ListSearchInfo info = new ListSearchInfo();
                        info.setTrackId(cursor.getInt(cursor.getColumnIndexOrThrow(TRACKID)));
                        info.setFileName(cursor.getString(cursor.getColumnIndexOrThrow(FILENAME)));
                        info.setTrackName(cursor.getString(cursor.getColumnIndexOrThrow(TRACKNAME)));
                        info.setFormat(cursor.getInt(cursor.getColumnIndexOrThrow(FORMAT)));
                        info.setSampleRate(cursor.getInt(cursor.getColumnIndexOrThrow(SAMPLERATE)));
                        info.setBitWidth(cursor.getInt(cursor.getColumnIndexOrThrow(BITWIDTH)));
                        info.setBitRate(cursor.getInt(cursor.getColumnIndexOrThrow(BITRATE)));
                        info.setRatingType(cursor.getInt(cursor.getColumnIndexOrThrow(RATINGTYPE)));
                        info.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow(DURATION)));
                        info.setPlayable(cursor.getInt(cursor.getColumnIndexOrThrow(PLAYABLE)));
                        // The storage id here is the import type column of the audio row, aliased
                        // as STORAGEID in the query.
                        info.setStorageId(cursor.getInt(cursor.getColumnIndexOrThrow(STORAGEID)));
                        info.setType(275);
                        info.setIsIndex(false);
                        list.add(info);
                        cursor.moveToNext();
                        counter++;
                    }
                }
            } catch(Exception e) {
            } finally {
                Common.close(cursor);
            }
        }
    }

    /**
     * フォルダパス名を取得する。
     * @param folderIdPath フォルダIDパス
     * @return フォルダパス名
     */
    public String getFolderPath(String folderIdPath) {
        // The result starts empty and stays empty when the path has fewer than two segments or any
        // step throws; for example, a null path throws at split and is caught.
        String result = "";
        Cursor cursor = null;
        synchronized(CommonDao.mSyncObj) {
            try {
                // For example, "3/7/12" splits into three ids, and the loop stops before the last
                // one. It looks up 3 and 7 and gives "name of 3 / name of 7". String.split drops
                // trailing empty strings, so "3/7/12/" gives the same result.
                String[] split = folderIdPath.split("/");
                if (split != null) {
                    int size = split.length;
                    for (int i = 0; i < size - 1; i++) {
                        // The cursor from the previous segment is closed before the variable is
                        // reused, leaving only the last one for the finally block.
                        if (cursor != null) {
                            cursor.close();
                        }
                        cursor = CommonDao.getInstance().getDb().rawQuery(SELECT_FOLDERPATH, new String[] { String.valueOf(split[i]) });
                        // A segment with no folder row adds nothing, not even its own trailing
                        // separator.
                        if (cursor != null && cursor.moveToFirst()) {
                            result += cursor.getString(cursor.getColumnIndexOrThrow(FOLDERNAME));
                            // A separator follows every name found except the one at index size -
                            // 2, the last segment visited.
                            if (i < size - 2) {
                                result += " / ";
                            }
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                Common.close(cursor);
            }
        }
        return result;
    }

    /**
     * @brief アルバムに含まれるコーデック情報の取得<br>
     *        入力されたアルバムIDに一致するトラックを検索し、<br>
     *        存在した場合、コーデック毎の出力フォーマットを取得する。<br>
     * @param albumId アルバムID
     * @return コーデック毎の出力文字列
     */
    private String getAlbumCodec(int albumId) {
        // Returns an empty string when the album has no audio rows or any step throws.
        String result = "";
        Cursor cursor = null;
        // No lock is taken here; getAlbum calls this method while already holding
        // CommonDao.mSyncObj.
        try{
            cursor = CommonDao.getInstance().getDb().rawQuery(SELECT_ALBUM_CODECS,
                    new String[]{Integer.toString(albumId)});
            if (cursor != null && cursor.moveToFirst()) {
            	// initAlbumCodec runs only once a first row exists, and before any putAlbumCodec.
            	// The collected state lives in the Common singleton, so the init, put and finish
            	// sequence for one album must not interleave with another album's.
            	Common.getInstance().initAlbumCodec();
            	// getFormat takes format, sample rate, bit width and bit rate in that order.
            	// Columns are read by alias, so their different order in SELECT_ALBUM_CODECS does
            	// not matter.
            	String temp = Common.getFormat(cursor.getInt(cursor.getColumnIndexOrThrow(FORMAT)),
            			cursor.getInt(cursor.getColumnIndexOrThrow(SAMPLERATE)),
            			cursor.getInt(cursor.getColumnIndexOrThrow(BITWIDTH)),
            			cursor.getInt(cursor.getColumnIndexOrThrow(BITRATE)));
                Common.getInstance().putAlbumCodec(temp);
                // The first row is handled before the loop because moveToFirst already sits on it.
                // moveToNext then visits each further row once and returns false after the last.
                while(cursor.moveToNext()) {
                    temp = Common.getFormat(cursor.getInt(cursor.getColumnIndexOrThrow(FORMAT)),
                            cursor.getInt(cursor.getColumnIndexOrThrow(SAMPLERATE)),
                            cursor.getInt(cursor.getColumnIndexOrThrow(BITWIDTH)),
                            cursor.getInt(cursor.getColumnIndexOrThrow(BITRATE)));
                	Common.getInstance().putAlbumCodec(temp);
                }
                // finishAlbumCodec turns the strings passed to putAlbumCodec into the single text
                // stored on the album entry.
                result = Common.getInstance().finishAlbumCodec();
            }
        } catch(Exception e) {
            // Any failure yields an empty codec text for this album only; getAlbum still adds the
            // entry and goes on to the next row.
            result = "";
        } finally {
            Common.close(cursor);
        }
        return result;
    }
}
