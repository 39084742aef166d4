/*
 * Looks up the display name of a genre, artist or album by its object ID, and counts the audio
 * rows linked to one of them. Each query joins the audio table to one category table and places
 * caller-supplied condition text in the %s slot with String.format. The object ID is bound as the
 * only parameter. Each query runs while holding CommonDao.mSyncObj, the lock the other DAO methods
 * share. Any exception yields "" or 0, and the cursor is closed in every case.
 */
package jp.co.draratro.lfx.anap.dao;

import android.database.Cursor;

import jp.co.draratro.lfx.anap.entity.Common;

public class FullBrowserRecentDao {
    /**
     * Must match the literal "AS NAME" alias written into the three name queries, because that
     * text does not use this constant; renaming one without the other makes getColumnIndexOrThrow
     * throw, and the caller gets "".
     */
    private static final String NAME = "NAME";
    /**
     * Must match the "AS COUNT" alias in the three count templates.
     */
    private static final String COUNT = "COUNT";

    /**
     * Get the name of genre.
     *
     * @param objectId  genre-ID
     * @return name of genre
     */
    public static String getGenreName(int objectId, String exCondition) {
        // Stays "" when nothing matches or the query fails, so callers cannot tell an empty name
        // from a missing genre.
        String name = "";
        // The %s sits between the ID test and the join test, so exCondition must be empty or start
        // with its own connector, for example " AND ...". The join yields one row per matching
        // audio track, so LIMIT 1 keeps the first. A genre with no track that passes the condition
        // returns "".
        String sql = "SELECT " +
                    CommonDao.GENRE_TBL_S + "." + CommonDao.NAME_FLD_S + " AS NAME" +
                " FROM " +
                    CommonDao.AUDIO_TBL_S + " , " + CommonDao.GENRE_TBL_S +
                " WHERE " +
                    CommonDao.GENRE_TBL_S + "." + CommonDao.OBJECTID_FLD_S + "=?" +
                     " %s " +
                    " AND " +
                    CommonDao.GENRE_TBL_S + "." + CommonDao.OBJECTID_FLD_S +
                        "=" + CommonDao.AUDIO_TBL_S + "." + CommonDao.GENRE_FLD_S +
                " LIMIT 1";
        Cursor cursor = null;
        // Holds the shared lock across both the query and the cursor read, so no other DAO call
        // that uses mSyncObj runs against the database in between.
        synchronized (CommonDao.mSyncObj) {
            try {
                sql = String.format(sql, exCondition);
                cursor = CommonDao.getInstance().getDb().rawQuery(sql,
                                                        new String[] { String.valueOf(objectId) });
                // moveToFirst is false for an empty result, which leaves name at "".
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(cursor.getColumnIndexOrThrow(NAME));
                }
            } catch (Exception e) {
                name = "";
            } finally {
                // Runs on success and on failure; cursor is still null if rawQuery threw.
                Common.close(cursor);
            }
        }
        return name;
    }

    /**
     * Get the name of artist.
     *
     * @param objectId  artist-ID
     * @return name of artist
     */
    public static String getArtistName(int objectId, String exCondition) {
        String name = "";
        // Same shape as the genre query, but it joins through the audio table's artist field.
        String sql = "SELECT " +
                    CommonDao.ARTIST_TBL_S + "." + CommonDao.NAME_FLD_S + " AS NAME" +
                " FROM " +
                    CommonDao.AUDIO_TBL_S + " , " + CommonDao.ARTIST_TBL_S +
                " WHERE " +
                CommonDao.ARTIST_TBL_S + "." + CommonDao.OBJECTID_FLD_S + "=?" +
                 " %s " +
                " AND " +
                CommonDao.ARTIST_TBL_S + "." + CommonDao.OBJECTID_FLD_S +
                    "=" + CommonDao.AUDIO_TBL_S + "." + CommonDao.ARTIST_FLD_S +
                " LIMIT 1";
        Cursor cursor = null;
        synchronized (CommonDao.mSyncObj) {
            try {
                sql = String.format(sql, exCondition);
                cursor = CommonDao.getInstance().getDb().rawQuery(sql,
                        new String[] { String.valueOf(objectId) });
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(cursor.getColumnIndexOrThrow(NAME));
                }
            } catch (Exception e) {
                name = "";
            } finally {
                Common.close(cursor);
            }
        }
        return name;
    }

    /**
     * Get the name of album.
     *
     * @param objectId  album-ID
     * @return name of album
     */
    public static String getAlbumName(int objectId, String exCondition) {
        String name = "";
        // Joins through the audio table's reference field, the same link the album count query
        // uses.
        String sql = "SELECT " +
                    CommonDao.AUDIOALBUM_TBL_S + "." + CommonDao.NAME_FLD_S + " AS NAME" +
                " FROM " +
                    CommonDao.AUDIO_TBL_S + " , " + CommonDao.AUDIOALBUM_TBL_S +
                " WHERE " +
                CommonDao.AUDIOALBUM_TBL_S + "." + CommonDao.OBJECTID_FLD_S + "=?" +
                 " %s " +
                " AND " +
                CommonDao.AUDIOALBUM_TBL_S + "." + CommonDao.OBJECTID_FLD_S +
                    "=" + CommonDao.AUDIO_TBL_S + "." + CommonDao.REFERENCEID_FLD_S +
                " LIMIT 1";
        Cursor cursor = null;
        synchronized (CommonDao.mSyncObj) {
            try {
                sql = String.format(sql, exCondition);
                cursor = CommonDao.getInstance().getDb().rawQuery(sql,
                        new String[] { String.valueOf(objectId) });
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(cursor.getColumnIndexOrThrow(NAME));
                }
            } catch (Exception e) {
                name = "";
            } finally {
                Common.close(cursor);
            }
        }
        return name;
    }

    /**
     * Get the number of tracks matching the conditions.
     *
     *
     * @param categoryId    category-ID (1: genre, 2: artist, 261: album)
     * @param objectId  object-ID
     * @param exStorageCondition    storage condition
     * @param exCodecCondition  codec condition
     * @return Number of specific codec file
     */
    public static int getShowTargetCodecCount(int categoryId, int objectId,
                                                    String exStorageCondition, String exCodecCondition) {
        // Returned unchanged when the result has no row; on failure the catch sets 0.
        int count = 0;

        // COUNT over the codec column counts only audio rows whose codec value is not NULL, not
        // every joined row.
        String sqlForGenre = "SELECT COUNT(" +
                CommonDao.AUDIO_TBL_S + "." + CommonDao.AUDIOCODECS_FLD_S + ") AS COUNT" +
                " FROM " +
                CommonDao.AUDIO_TBL_S + "," + CommonDao.GENRE_TBL_S +
                " WHERE " +
                CommonDao.GENRE_TBL_S + "." + CommonDao.OBJECTID_FLD_S + "=?" +
                " %s " +
                " AND " +
                CommonDao.GENRE_TBL_S + "." + CommonDao.OBJECTID_FLD_S + "=" +
                CommonDao.AUDIO_TBL_S + "." + CommonDao.GENRE_FLD_S;

        String sqlForArtist = "SELECT COUNT(" +
                CommonDao.AUDIO_TBL_S + "." + CommonDao.AUDIOCODECS_FLD_S + ") AS COUNT" +
                " FROM " +
                CommonDao.AUDIO_TBL_S + "," + CommonDao.ARTIST_TBL_S +
                " WHERE " +
                CommonDao.ARTIST_TBL_S + "." + CommonDao.OBJECTID_FLD_S + "=?" +
                " %s " +
                " AND " +
                CommonDao.ARTIST_TBL_S + "." + CommonDao.OBJECTID_FLD_S + "=" +
                CommonDao.AUDIO_TBL_S + "." + CommonDao.ARTIST_FLD_S;

        String sqlForAlbum = "SELECT COUNT(" +
                CommonDao.AUDIO_TBL_S + "." + CommonDao.AUDIOCODECS_FLD_S + ") AS COUNT" +
                " FROM " +
                CommonDao.AUDIO_TBL_S + " , " + CommonDao.AUDIOALBUM_TBL_S +
                " WHERE " +
                CommonDao.AUDIOALBUM_TBL_S + "." + CommonDao.OBJECTID_FLD_S + "=?" +
                " %s " +
                " AND " +
                CommonDao.AUDIOALBUM_TBL_S + "." + CommonDao.OBJECTID_FLD_S +
                "=" + CommonDao.AUDIO_TBL_S + "." + CommonDao.REFERENCEID_FLD_S;

        // The two fragments are joined with nothing between them, so each must carry its own
        // leading connector. For example, " AND s" + " AND c" gives " AND s AND c".
        String condition = exStorageCondition + exCodecCondition;
        String sql;
        // Picks the template by category. For example, 261 uses the album template joined on the
        // reference field. Any other value returns 0 at once, without taking the lock or touching
        // the database.
        switch (categoryId) {
            case 1:
                sql = String.format(sqlForGenre, condition);
                break;
            case 2:
                sql = String.format(sqlForArtist, condition);
                break;
            case 261:
                sql = String.format(sqlForAlbum, condition);
                break;
            default :
                return 0;
        }

        Cursor cursor = null;
        synchronized (CommonDao.mSyncObj) {
            try {
                cursor = CommonDao.getInstance().getDb().rawQuery(sql,
                        new String[] { String.valueOf(objectId) });
                if (cursor != null && cursor.moveToFirst()) {
                    // An aggregate query with no GROUP BY returns exactly one row, so moveToFirst
                    // succeeds whenever the query itself runs.
                    count = cursor.getInt(cursor.getColumnIndexOrThrow(COUNT));
                }
            } catch (Exception e) {
                count = 0;
            } finally {
                Common.close(cursor);
            }
        }
        return count;
    }
}
