/*
 * Keeps one shared access point to the local internet-radio SQLite database. It derives paths for
 * a main file and a "temp_"-prefixed staging file in the app's database folder, and lets callers
 * create, delete and rename those files. It opens the database through a lazily created helper.
 * Each query method builds SQL over the station table, runs it while holding the shared lock
 * CommonDao.mSyncObj, turns rows into counts or ListRadioInfo entries, and closes the cursor in
 * finally. Several queries keep only stations above the sort-index cutoff from
 * getSortIndexForLimit. Exceptions are logged and swallowed, so failures show up as 0, an
 * unchanged list or a null database.
 */
package jp.co.draratro.lfx.anap.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draratro.ANAP.common.radiobrowse.db.RadioBrowseDatabaseHelper;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.HAP.HDDAudioRemote.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.ListRadioInfo;

/**
 * ラジオ関連クラス
 *
 */
public class RadioDao {

    /**
     * Used as the OFFSET in getSortIndexForLimit, so the cutoff is the sort index of the row at
     * position 1001 in descending order.
     */
    private static final int STATION_OVER_LIMIT = 1000;
    /**
     * Prefix of the staging file name; also the name handed to getDatabasePath only to learn the
     * database folder.
     */
    private static final String TEMP = "temp_";
    /**
     * These aliases are written into SELECT ... AS clauses and read back with
     * getColumnIndexOrThrow, so each spelling (including BANDWIDH) must match on both sides or the
     * read throws and the method logs and returns early.
     */
    private static final String ID = "ID";
    private static final String STATIONID = "STATIONID";
    private static final String SERVICEID = "SERVICEID";
    private static final String THUMBNAIL = "THUMBNAIL";
    private static final String DESCRIPTION = "DESCRIPTION";
    private static final String RATINGTYPE = "RATINGTYPE";
    private static final String BANDWIDH = "BANDWIDH";
    private static final String MIMETYPE = "MIMETYPE";
    private static final String STATIONNAME = "STATIONNAME";
    private static final String SORTNAME = "SORTNAME";
    private static final String ICONPATH = "ICONPATH";
    private static final String PLAYPATH = "PLAYPATH";
    private static final String USECOUNT = "USECOUNT";
    private static final String SORTINDEX = "SORTINDEX";
    private static final String TOTALCOUNT = "TOTALCOUNT";
    private static final String TITLE = "TITLE";

    /** radioブラウザDBヘルパオブジェクト */
    private RadioBrowseDatabaseHelper mRadioDbHelper = null;
    /**
     * Main database file path, fixed in the constructor as <database folder>/radio_browse.db.
     */
    private String mDBFilePath = "";
    private String mFolderPath = "";
    /**
     * Staging file path in the same folder, <database folder>/temp_radio_browse.db;
     * renameLocalDatabase moves it onto mDBFilePath.
     */
    private String mTempDBFilePath = "";

    /**
     * Context captured from the first getInstance call; it is later used to build the database
     * helper.
     */
    private Context mContext = null;
    /**
     * Single shared instance; every query re-fetches it through getInstance(mContext), which
     * returns this same object once it exists.
     */
    private static RadioDao mInstance = null;

    private RadioDao(Context context) {
        mContext = context;
        // getDatabasePath only builds a path and does not need the file to exist; getParent yields
        // the app's database directory.
        mFolderPath = context.getDatabasePath(TEMP).getParent();
        mDBFilePath = new StringBuilder(mFolderPath).append(File.separator).append("radio_browse.db").toString();
        mTempDBFilePath = new StringBuilder(mFolderPath).append(File.separator).append(TEMP).append("radio_browse.db").toString();
    }

    /**
     * インスタンス取得
     * @param context 
     * @return  : RadioDao
     */
    public static RadioDao getInstance(Context context) {
        // Only the first caller's context is stored; contexts passed on later calls are ignored.
        if (mInstance == null) {
            mInstance = new RadioDao(context);
        }
        return mInstance;
    }

    /**
     * データベースオブジェクトを取得
     * @return  : SQLiteDatabase
     */
    public SQLiteDatabase getDb() {
        SQLiteDatabase db = null;
        // Recreates the helper on demand, so getDb still works after deleteDBHelper has closed and
        // cleared it.
        if (mRadioDbHelper == null) {
            createDBHelper();
        }
        try {
            db = mRadioDbHelper.getWritableDatabase();
        } catch (Exception e) {
            // On failure null is returned; the query methods below then hit an exception on
            // rawQuery, which their own catch blocks log.
            DevLog.e(e.toString());
        }
        return db;
    }

    /**
     * ローカルDBファイルの初期化
     * @return  : File
     */
    public File initializeLocalDatabase() {
        // Resets the staging file: an existing one is deleted, and a missing one is created empty
        // (making the folder first if needed).
        File srcFile = new File(mTempDBFilePath);
        if (srcFile.exists()) {
            DevLog.d("srcFile.delete() : " + srcFile.toString());
            // After this branch no file remains on disk, yet the method still returns a File for
            // the staging path, so callers get a path that does not currently exist.
            srcFile.delete();

        } else {
            File folder = new File(mFolderPath);
            DevLog.d("srcFile create() : " + srcFile.toString());
            try {
                if (!folder.exists()) {
                    // mkdir creates only the last directory level, so it fails if the parent of
                    // the database folder is also missing.
                    boolean ret = folder.mkdir();
                    DevLog.d("folder.mkdir() ret : " + ret);
                }
                boolean ret = srcFile.createNewFile();
                DevLog.d("srcFile.createNewFile() ret : " + ret);
            } catch (IOException e) {
                DevLog.e("srcFile : null : " + e.toString());
                // null is returned only when createNewFile throws; every other path returns a File
                // for mTempDBFilePath.
                return null;
            }
        }
        return new File(mTempDBFilePath);
    }

    /**
     * ラジオブラウザDBヘルパの破棄
     * @return  : void
     */
    public void deleteDBHelper() {
        if (mRadioDbHelper != null) {
            // close and clear the helper so the next getDb builds a fresh one against whatever
            // file is then on disk.
            mRadioDbHelper.close();
            mRadioDbHelper = null;
        }
    }

    /**
     * ラジオブラウザDBヘルパの生成
     * @return  : void
     */
    public void createDBHelper() {
        if (mRadioDbHelper == null) {
            mRadioDbHelper = new RadioBrowseDatabaseHelper(mContext);
        }
        // Logs the helper whether it was just created or already present.
        DevLog.i("createDBHelper = " + mRadioDbHelper.toString());
    }

    /**
     * ローカルDBファイルの存在チェック
     * @return  : boolean
     */
    public boolean isExistLocalDatabase() {
        boolean exist = false;
        // Checks only the main file; the staging file is not considered.
        File dbFile = new File(mDBFilePath);
        if (dbFile != null && dbFile.exists()) {
            exist = true;
        }
        return exist;
    }

    /**
     * ローカルDBファイルの削除
     * @param isTemp 
     * @return  : void
     */
    public void deleteLocalDatabase(boolean isTemp) {
        String filePath = "";
        // true targets the staging file, false the main file; nothing happens if the chosen file
        // is absent.
        if (isTemp) {
            filePath = mTempDBFilePath;
        } else {
            filePath = mDBFilePath;
        }
        File srcFile = new File(filePath);
        if (srcFile.exists()) {
            srcFile.delete();
        }
    }

    /**
     * ローカルDBファイルリネーム
     * @return  : void
     */
    public void renameLocalDatabase() {
        File srcFile = new File(mTempDBFilePath);
        if (srcFile.exists()) {
            // Moves the staging file onto the main path; the boolean result of renameTo is not
            // checked, so a failed rename leaves both files as they were.
            srcFile.renameTo(new File(mDBFilePath));
        }
    }

    /**
     * お気に入り局数、またはヒストリ局数の取得 <BR>
     * (ヒストリはSORTINDEXが局数制限の境界より大きいもの)
     * @param favorite 
     * @return  : int
     */
    public int getHistoryOrFavoriteCount(boolean favorite) {
        // Counts stations either by favorite rating or by the history cutoff; stays 0 when the
        // query returns no row or throws.
        int totalCount = 0;
        String sql = "SELECT COUNT("
            + CommonDao.OBJECTID_FLD_S
            + ") AS "
            + TOTALCOUNT
            + " FROM "
            + CommonDao.INTERNETRADIO_STATION_TBL_S;
        if (favorite) {
            // Favorites are rows whose rating value equals exactly 1.
            sql += " WHERE " + CommonDao.RATINGVALUE_FLD_S + "= 1";
        } else {
            sql += " WHERE "
                + CommonDao.SORTINDEX_FLD_S
                + " > "
                + getSortIndexForLimit();
        }

        Cursor cursor = null;
        // All database access in this class synchronizes on the shared CommonDao lock; Java
        // monitors are reentrant, so nested calls that take it again do not block.
        synchronized (CommonDao.mSyncObj) {
            try {
                cursor = getInstance(mContext).getDb().rawQuery(sql, null);
                if (cursor != null && cursor.moveToFirst()) {
                    totalCount = cursor.getInt(cursor.getColumnIndexOrThrow(TOTALCOUNT));
                }
            } catch (Exception e) {
                DevLog.e(e.toString());
            } finally {
                Common.close(cursor);
            }
        }
        return totalCount;
    }

    /**
     * グループ別 詳細取得
     */
    public void selectHistoryDetail(Context context, ArrayList<ListRadioInfo> radioArray,
        String gidTBLName, String rFLD) {
        // Groups the stations inside the cutoff by the NAME of a related row in gidTBLName. The
        // join is B.<rFLD> = A.OBJECTID, and groups are ordered by A's sort name. Each group
        // becomes a "directory" entry with its station count and A's object id. Results reach the
        // caller only through the list it passed; a null argument is swapped for a local list that
        // is not returned.
        ListRadioInfo con = null;
        // Reassigning the parameter does not change the caller's reference.
        if (radioArray == null) {
            radioArray = new ArrayList<ListRadioInfo>();
        }
        int station = 0;
        String sql = "SELECT COUNT(A."
            + CommonDao.NAME_FLD_S
            + ") AS "
            + TOTALCOUNT
            + ","
            + "A."
            + CommonDao.NAME_FLD_S
            + " AS "
            + TITLE
            + ","
            + "A."
            + CommonDao.OBJECTID_FLD_S
            + " AS "
            + ID
            + " FROM "
            + CommonDao.INTERNETRADIO_STATION_TBL_S
            + " AS B"
            + "  LEFT JOIN "
            + gidTBLName
            + " AS A"
            + " ON B." + rFLD + " = A." + CommonDao.OBJECTID_FLD_S
            + " WHERE " + CommonDao.SORTINDEX_FLD_S
            + " > "
            + getSortIndexForLimit()
            + " GROUP BY A." + CommonDao.NAME_FLD_S
            + " ORDER BY A." + CommonDao.SORTNAME_FLD_S;
        Cursor cursor = null;
        synchronized (CommonDao.mSyncObj) {
            try {
                cursor = getInstance(mContext).getDb().rawQuery(sql, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // The loop runs once per result row and advances the cursor manually after
                    // each row.
                    station = cursor.getCount();
                    for (int i = 0; i < station; i++) {
                        con = new ListRadioInfo();
                        int stationCount = cursor.getInt(cursor.getColumnIndexOrThrow(TOTALCOUNT));
                        con.setTotalCount(stationCount);
                        con.setCountText(context, stationCount);
                        con.setId(cursor.getInt(cursor.getColumnIndexOrThrow(ID)));
                        con.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(TITLE)));
                        con.setType("directory");
                        radioArray.add(con);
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
     * 帯域別 詳細取得
     */
    public void selectBandwidthDetail(Context context, ArrayList<ListRadioInfo> radioArray) {
        ListRadioInfo con = null;
        if (radioArray == null) {
            radioArray = new ArrayList<ListRadioInfo>();
        }
        int station = 0;
        // Groups the stations inside the cutoff by bandwidth, highest first, and appends one
        // "directory" entry per distinct value. The value is both the entry id and the start of
        // its title.
        String sql = "SELECT COUNT("
            + CommonDao.BANDWIDTH_FLD_S
            + ") AS "
            + TOTALCOUNT
            + ","
            + CommonDao.BANDWIDTH_FLD_S
            + " AS " + ID
            + " FROM "
            + CommonDao.INTERNETRADIO_STATION_TBL_S
            + " WHERE "
            + CommonDao.SORTINDEX_FLD_S
            + " > "
            + getSortIndexForLimit()
            + " GROUP BY "
            + CommonDao.BANDWIDTH_FLD_S
            + " ORDER BY "
            + CommonDao.BANDWIDTH_FLD_S
            + " DESC ";
        Cursor cursor = null;
        synchronized (CommonDao.mSyncObj) {
            try {
                cursor = getInstance(mContext).getDb().rawQuery(sql, null);
                if (cursor != null && cursor.moveToFirst()) {
                    station = cursor.getCount();
                    for (int i = 0; i < station; i++) {
                        con = new ListRadioInfo();
                        int listCount = cursor.getInt(cursor.getColumnIndexOrThrow(TOTALCOUNT));
                        con.setTotalCount(listCount);
                        con.setCountText(context, listCount);
                        int id = cursor.getInt(cursor.getColumnIndexOrThrow(ID));
                        con.setId(id);
                        // Title is the bandwidth number followed by a localized string resource;
                        // for example, 128 gives "128" plus that resource text.
                        con.setTitle(String.valueOf(id) + context.getResources()
                            .getString(R.string.MBAPID_VTUNERHSTR_LIST5));
                        con.setType("directory");
                        radioArray.add(con);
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

    /*
     * Radio DBデータ取得
     * type 0, 1: 局数制限内をSORTINDEX降順、2: SORTNAME昇順
     */
    public void selectBrowse(ArrayList<ListRadioInfo> radioArray, String objectid, int isTop) {
        ListRadioInfo con = null;
        if (radioArray == null) {
            radioArray = new ArrayList<ListRadioInfo>();
        }
        int station = 0;
        Cursor cursor = null;
        String sql = "SELECT " + CommonDao.OBJECTID_FLD_S + " AS " + ID + ","
            + CommonDao.STATCION_FLD_S + " AS " + STATIONID + ","
            + CommonDao.PARENTID_FLD_S + " AS " + SERVICEID + ","
            + CommonDao.NAME_FLD_S + " AS " + STATIONNAME + ","
            + CommonDao.SORTNAME_FLD_S + " AS " + SORTNAME + ","
            + CommonDao.ICONPATH_FLD_S + " AS " + ICONPATH + ","
            + CommonDao.PLAYPATH_FLD_S + " AS " + PLAYPATH + ","
            + CommonDao.THUMBNAIL_FLD_S + " AS " + THUMBNAIL + ","
            + CommonDao.DESCRIPTION_FLD_S + " AS " + DESCRIPTION + ","
            + CommonDao.RATINGVALUE_FLD_S + " AS " + RATINGTYPE + ","
            + CommonDao.BANDWIDTH_FLD_S + " AS " + BANDWIDH + ","
            + CommonDao.MIMETYPE_FLD_S + " AS " + MIMETYPE + ","
            + CommonDao.USECOUNT_FLD_S + " AS " + USECOUNT
            + " FROM " + CommonDao.INTERNETRADIO_STATION_TBL_S
            + objectid;
        if (1 == isTop
            || 0 == isTop) {
            // A non-empty objectid already holds a WHERE clause, so the cutoff is joined with AND;
            // otherwise it starts the WHERE clause.
            if (objectid != null && !objectid.isEmpty()) {
                sql += " AND ";
            } else {
                sql += " WHERE ";
            }
            sql += CommonDao.SORTINDEX_FLD_S
                + " > "
                + getSortIndexForLimit()
                + " ORDER BY "
                + CommonDao.SORTINDEX_FLD_S + " DESC";
        } else if (2 == isTop) {
            sql += " ORDER BY " + CommonDao.SORTNAME_FLD_S + " ASC";
        }
        synchronized (CommonDao.mSyncObj) {
            try {
                cursor = getInstance(mContext).getDb().rawQuery(sql, null);
                if (cursor != null && cursor.moveToFirst()) {
                    station = cursor.getCount();
                    for (int i = 0; i < station; i++) {
                        con = new ListRadioInfo();
                        con.setId(cursor.getInt(cursor.getColumnIndexOrThrow(ID)));
                        con.setStationId(cursor.getString(cursor
                            .getColumnIndexOrThrow(STATIONID)));
                        con.setServiceId(cursor.getInt(cursor
                            .getColumnIndexOrThrow(SERVICEID)));
                        con.setTitle(cursor.getString(cursor
                            .getColumnIndexOrThrow(STATIONNAME)));
                        con.setSortName(cursor.getString(cursor
                            .getColumnIndexOrThrow(SORTNAME)));
                        con.setIconPath(cursor.getString(cursor
                            .getColumnIndexOrThrow(ICONPATH)));
                        con.setPlayPath(cursor.getString(cursor
                            .getColumnIndexOrThrow(PLAYPATH)));
                        con.setThumbnail(cursor.getBlob(cursor
                            .getColumnIndexOrThrow(THUMBNAIL)));
                        con.setDesc(cursor.getString(cursor
                            .getColumnIndexOrThrow(DESCRIPTION)));
                        con.setRatingType(cursor.getInt(cursor
                            .getColumnIndexOrThrow(RATINGTYPE)));
                        // Bandwidth is stored as an integer column but kept as text on the entry.
                        int bandWith = cursor.getInt(cursor
                            .getColumnIndexOrThrow(BANDWIDH));
                        con.setBandWidth(String.valueOf(bandWith));
                        con.setFormat(cursor.getString(cursor
                            .getColumnIndexOrThrow(MIMETYPE)));
                        con.setUseCount(cursor.getInt(cursor
                            .getColumnIndexOrThrow(USECOUNT)));
                        // Every row read here becomes a playable "station" entry, unlike the
                        // grouped "directory" entries above.
                        con.setType("station");
                        con.setIsPlayable(true);
                        radioArray.add(con);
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
     * 局数制限時の使用局数が切れるソートインデックス取得
     * @return  : int
     */
    private int getSortIndexForLimit() {
        // Skips the first 1000 rows by descending sort index and takes one, the 1001st-highest.
        // Example: 1500 rows with indexes 1..1500 give 500, so "> 500" keeps exactly 1000 rows.
        // Ties at the cutoff can make the kept set smaller.
        String subSql = "SELECT " + CommonDao.SORTINDEX_FLD_S + " AS " + SORTINDEX
            + " FROM " + CommonDao.INTERNETRADIO_STATION_TBL_S
            + " ORDER BY " + CommonDao.SORTINDEX_FLD_S + " DESC LIMIT "
            + STATION_OVER_LIMIT + ", 1";
        Cursor cursor = null;
        // With 1000 or fewer rows the query returns nothing and -1 remains, so the callers' "> -1"
        // filter admits every row with a non-negative sort index.
        int sortIndex = -1;
        synchronized (CommonDao.mSyncObj) {
            try {
                cursor = getInstance(mContext).getDb().rawQuery(subSql, null);
                if (cursor != null && cursor.moveToFirst()) {
                    sortIndex = cursor.getInt(cursor.getColumnIndexOrThrow(SORTINDEX));
                }
            } catch (Exception e) {
                // 取得できない場合は -1 を返す
            } finally {
                Common.close(cursor);
            }
        }
        return sortIndex;
    }

    /**
     * 引数のstationIdのratingvalueで、<BR>
     * 登録されている情報を返す。
     * @param stationId 
     * @return  : int
     */
    public int getRatingType(String stationId) {
        // Returns the rating of the first row whose station id matches, or 0 if none matches or
        // the query fails.
        int ratingType = 0;
        String sql = "SELECT " + CommonDao.RATINGVALUE_FLD_S + " AS " + RATINGTYPE +
            " FROM " + CommonDao.INTERNETRADIO_STATION_TBL_S + " WHERE " +
            CommonDao.STATCION_FLD_S + " = ?";
        Cursor cursor = null;
        synchronized (CommonDao.mSyncObj) {
            try {
                // The station id is passed as a bound argument rather than spliced into the SQL
                // text.
                cursor = getInstance(mContext).getDb().rawQuery(sql, new String[] { stationId });
                if (cursor != null && cursor.moveToFirst()) {
                    ratingType = cursor.getInt(cursor.getColumnIndexOrThrow(RATINGTYPE));
                }
            } catch (Exception e) {
                DevLog.e(e.toString());
            } finally {
                Common.close(cursor);
            }
        }
        return ratingType;
    }

}
