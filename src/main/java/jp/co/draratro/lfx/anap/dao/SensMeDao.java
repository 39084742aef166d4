/*
 * Provides read-only queries over the audio table for a SensMe mood: counting the tracks linked to
 * a mood id or left unregistered, listing those tracks, reading one track's channel and master
 * ids, and picking random distinct genre, artist or album ids for a mood. Every query keeps only
 * rows whose update flag is at least 752, and callers can add their own SQL through extCond and
 * codecCond, which String.format splices into the statement text. Each method runs its query while
 * holding CommonDao.mSyncObj and closes the cursor in a finally block. Any exception is swallowed,
 * so callers get 0, an empty or partly filled list, or default ids.
 */
package jp.co.draratro.lfx.anap.dao;

import android.content.Context;
import android.database.Cursor;

import com.draratro.ANAP.functions.sensme.SensMeIds;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;

public class SensMeDao {
    
    /**
     * Aliases for the selected columns, so that cursor lookups by name do not depend on the field
     * names defined in CommonDao.
     */
    private static final String ID = "ID";
    
    private static final String ARTISTID = "ARTISTID";
    
    private static final String GENREID = "GENREID";
    
    private static final String DURATION = "DURATION";
    
    private static final String RATINGTYPE = "RATINGTYPE";
    
    private static final String COUNT = "COUNT";
    
    private static final String SENSMECHANNEL1 = "SENSMECHANNEL1";
    
    private static final String SENSMECHANNEL2 = "SENSMECHANNEL2";
    
    private static final String SENSMECHANNEL3 = "SENSMECHANNEL3";
    
    private static final String SENSMECHMASTER1 = "SENSMECHMASTER1";
    
    private static final String SENSMECHMASTER2 = "SENSMECHMASTER2";
    
    private static final String SENSMECHMASTER3 = "SENSMECHMASTER3";
    
    private static final String PLAYABLE = "PLAYABLE";
    
    private static final String ALBUMID = "ALBUMID";
    
    /**
     * A track matches a mood when any one of its three channel fields equals the bound value, so
     * each query that uses this fragment must pass the mood id three times, in the first three
     * argument positions.
     */
    private static final String COMMON_SENSME = " ("
        + CommonDao.SENSMECHANNEL1_FLD_S + " = ?  OR "
        + CommonDao.SENSMECHANNEL2_FLD_S + " = ?  OR "
        + CommonDao.SENSMECHANNEL3_FLD_S + " = ?) ";
    
    /**
     * Matches only tracks whose three channel fields all equal UNREGISTEREDID; the id is written
     * into the SQL text, so this fragment needs no bind arguments.
     */
    private static final String COMMON_UNREGISTERED = " ("
        + CommonDao.SENSMECHANNEL1_FLD_S + " = " + SensMeIds.UNREGISTEREDID + " AND "
        + CommonDao.SENSMECHANNEL2_FLD_S + " = " + SensMeIds.UNREGISTEREDID + " AND "
        + CommonDao.SENSMECHANNEL3_FLD_S + " = " + SensMeIds.UNREGISTEREDID + ") ";
    
    /**
     * The %s slot comes after the update-flag test and before LIMIT, so extCond + codecCond must
     * be empty or begin with a connective such as " AND ". LIMIT 1 does not change the result
     * because COUNT returns a single row.
     */
    private static final String SELECT_TRACK_COUNT = "SELECT COUNT(" 
        + CommonDao.OBJECTID_FLD_S + ") AS " + COUNT + " FROM "
        + CommonDao.AUDIO_TBL_S + " WHERE " + COMMON_SENSME + " AND "
        + CommonDao.UPDATEFLAG_FLD_S + " >= 752 %s "
        + " LIMIT 1 ";
    
    private static final String SELECT_UNREGISTERED_TRACK_COUNT = "SELECT COUNT(" 
        + CommonDao.OBJECTID_FLD_S + ") AS " + COUNT + " FROM "
        + CommonDao.AUDIO_TBL_S + " WHERE " + COMMON_UNREGISTERED + " AND "
        + CommonDao.UPDATEFLAG_FLD_S + " >= 752 %s "
        + " LIMIT 1 ";
    
    /**
     * Has no ORDER BY, so rows come back in whatever order SQLite returns them; the %s slot ends
     * the statement.
     */
    private static final String SELECT_TRACKS = "SELECT "
        + CommonDao.OBJECTID_FLD_S + " AS " + ID  + ","
        + CommonDao.ARTIST_FLD_S + " AS " + ARTISTID  + ","
        + CommonDao.DURATION_FLD_S + " AS " + DURATION + ","
        + CommonDao.RATINGVALUE_FLD_S + " AS " + RATINGTYPE + ","
        + CommonDao.POSSIBLEPLAYBACK_FLD_S + " AS " + PLAYABLE + " FROM "
        + CommonDao.AUDIO_TBL_S + " WHERE " + COMMON_SENSME + " AND "
        + CommonDao.UPDATEFLAG_FLD_S + " >= 752"
        + " %s ";
        
    /**
     * Looks up a single track by object id and needs exactly one bind argument.
     */
    private static final String SELECT_SENSMEID = "SELECT "
        + CommonDao.SENSMECHANNEL1_FLD_S + " AS " + SENSMECHANNEL1  + ","
        + CommonDao.SENSMECHANNEL2_FLD_S + " AS " + SENSMECHANNEL2  + ","
        + CommonDao.SENSMECHANNEL3_FLD_S + " AS " + SENSMECHANNEL3  + ","
        + CommonDao.SENSMECHMASTER1_FLD_S + " AS " + SENSMECHMASTER1  + ","
        + CommonDao.SENSMECHMASTER2_FLD_S + " AS " + SENSMECHMASTER2  + ","
        + CommonDao.SENSMECHMASTER3_FLD_S + " AS " + SENSMECHMASTER3  + " FROM "
        + CommonDao.AUDIO_TBL_S + " WHERE " + CommonDao.OBJECTID_FLD_S + " = ?";
    
    /**
     * GROUP BY gives one row per distinct genre, and RANDOM() shuffles them before LIMIT. The %s
     * slot here sits before the update-flag test, and the LIMIT placeholder is the fourth
     * argument, after the three mood ids.
     */
    private static final String SELECT_GENRE_FOR_RELATED = "SELECT "
        + CommonDao.GENRE_FLD_S + " AS " + GENREID + " FROM "
        + CommonDao.AUDIO_TBL_S + " WHERE " + COMMON_SENSME + " %s "
        + " AND " + CommonDao.UPDATEFLAG_FLD_S + " >= 752"
        + " GROUP BY " + CommonDao.GENRE_FLD_S + " ORDER BY RANDOM() LIMIT ?";
    
    /**
     * Same shape as the genre query, but it groups by artist field.
     */
    private static final String SELECT_ARTIST_FOR_RELATED = "SELECT "
        + CommonDao.ARTIST_FLD_S + " AS " + ARTISTID + " FROM "
        + CommonDao.AUDIO_TBL_S + " WHERE " + COMMON_SENSME + " %s "
        + " AND " + CommonDao.UPDATEFLAG_FLD_S + " >= 752"
        + " GROUP BY " + CommonDao.ARTIST_FLD_S + " ORDER BY RANDOM() LIMIT ?";
    
    /**
     * Same shape again, grouped by the reference id, which this class reads back under the ALBUMID
     * alias.
     */
    private static final String SELECT_ALBUM_FOR_RELATED = "SELECT "
        + CommonDao.REFERENCEID_FLD_S + " AS " + ALBUMID + " FROM "
        + CommonDao.AUDIO_TBL_S + " WHERE " + COMMON_SENSME + " %s "
        + " AND " + CommonDao.UPDATEFLAG_FLD_S + " >= 752"
        + " GROUP BY " + CommonDao.REFERENCEID_FLD_S + " ORDER BY RANDOM() LIMIT ?";
    
    /**
     * get tracks count
     * 
     * @param con
     * @return count
     */
    public int selectTracksCount(Context con, int moodId, String extCond, String codecCond) {
    	// Stays 0 when the cursor is null, has no row, or the query throws.
    	int ret = 0;
        String moodIdCond = String.valueOf(moodId);
        // One copy for each of the three placeholders in COMMON_SENSME. Because the array is fixed
        // at three, extCond and codecCond cannot add placeholders of their own.
        String[] selectArgs = {moodIdCond, moodIdCond, moodIdCond};
        String sql = String.format(SELECT_TRACK_COUNT, extCond + codecCond);
        Cursor cursor = null;
        
        // Every query in these DAOs takes this same lock before touching the database handle, so
        // they never run at the same time as each other.
        synchronized (CommonDao.mSyncObj) {
            try {
                cursor = CommonDao.getInstance().getDb().rawQuery(sql, selectArgs);
                if (cursor != null && cursor.moveToFirst()) {
                    // The column is looked up by its alias; if the alias were missing,
                    // getColumnIndexOrThrow would throw, and the catch below would leave ret at 0.
                    ret = cursor.getInt(cursor.getColumnIndexOrThrow(COUNT));
                }
            } catch (Exception e) {
            } finally {
                Common.close(cursor);
            }
        }
        
        return ret;
    }
    
    public int selectUnregisteredTracksCount(Context con, String extCond, String codecCond) {
        int ret = 0;
        // The conditions are appended as raw text in the same way as in selectTracksCount.
        String sql = String.format(SELECT_UNREGISTERED_TRACK_COUNT, extCond + codecCond);
        Cursor cursor = null;
        
        synchronized (CommonDao.mSyncObj) {
            try {
                // The arguments are null because the unregistered fragment carries no
                // placeholders.
                cursor = CommonDao.getInstance().getDb().rawQuery(sql, null);
                if (cursor != null && cursor.moveToFirst()) {
                    ret = cursor.getInt(cursor.getColumnIndexOrThrow(COUNT));
                }
            } catch (Exception e) {
            } finally {
                Common.close(cursor);
            }
        }
        
        return ret;
    }
    
    /**
     * Tracks List
     * 
     * @param con
     */
    public void selectTracks(Context con, int moodId, ArrayList<ListAreaAudio> data, String extCond, String codecCond) {
        
        // Clearing first means a failed query leaves the list empty. A failure in the middle of
        // the loop leaves only the rows added before it.
        data.clear();
        
        String moodIdCond = String.valueOf(moodId);
        String[] selectArgs = {moodIdCond, moodIdCond, moodIdCond};
        String sql = String.format(SELECT_TRACKS, extCond + codecCond);
        Cursor cursor = null;
        
        synchronized (CommonDao.mSyncObj) {
            try {
                cursor = CommonDao.getInstance().getDb().rawQuery(sql, selectArgs);
                
                // One entry object is refilled for each row, so each row must be added as a new
                // ListAreaAudio built from it; adding track itself would put the same object in
                // every slot.
                ListAreaAudio track = new ListAreaAudio();
                if (cursor != null && cursor.moveToFirst()) {
                    
                    // Starts at the first row and runs getCount() times; moveToNext at the end of
                    // the body moves to the next row. For example, 4 matching rows add 4 entries.
                    for (int i = 0; i < cursor.getCount(); i++) {
                        track.setId(cursor.getInt(cursor.getColumnIndexOrThrow(ID)));
                        track.setArtistId(cursor.getInt(cursor.getColumnIndexOrThrow(ARTISTID)));
                        track.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow(DURATION)));
                        track.setRatingType(cursor.getInt(cursor.getColumnIndexOrThrow(RATINGTYPE)));
                        track.setPlayable(cursor.getInt(cursor.getColumnIndexOrThrow(PLAYABLE)));
                        // Every listed track gets false here, whatever the row holds.
                        track.setUseInitial(false);
            
                        data.add(new ListAreaAudio(track));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            } finally {
                Common.close(cursor);
            }
        }
    }
    
    
    /**
     * get Track SensMe-ID(Channel 1,2,3 Master 1,2,3)
     * 
     * @param id
     * @return Track SensMe-ID
     */
    public SensMeIds getSensMeIds(int id) {
        
        // Returned unchanged, with the SensMeIds defaults, when no row has this id or the query
        // fails.
        SensMeIds ids = new SensMeIds();
        String idCond = String.valueOf(id);
        String[] selectArgs = {idCond};
        Cursor cursor = null;
        
        synchronized (CommonDao.mSyncObj) {
            try {
                // The cursor is closed in the finally block, like the other queries in this class.
                cursor = CommonDao.getInstance().getDb().rawQuery(SELECT_SENSMEID, selectArgs);
                
                if (cursor != null && cursor.moveToFirst()) {
                    // Reads only the first row; object id is used as the key, so one match is
                    // expected.
                    ids.setChannel1(cursor.getInt(cursor.getColumnIndexOrThrow(SENSMECHANNEL1)));
                    ids.setChannel2(cursor.getInt(cursor.getColumnIndexOrThrow(SENSMECHANNEL2)));
                    ids.setChannel3(cursor.getInt(cursor.getColumnIndexOrThrow(SENSMECHANNEL3)));
                    ids.setMaster1(cursor.getInt(cursor.getColumnIndexOrThrow(SENSMECHMASTER1)));
                    ids.setMaster2(cursor.getInt(cursor.getColumnIndexOrThrow(SENSMECHMASTER2)));
                    ids.setMaster3(cursor.getInt(cursor.getColumnIndexOrThrow(SENSMECHMASTER3)));
                }
            } catch (Exception e) {
            } finally {
                Common.close(cursor);
            }
        }
        
        return ids;
    }
    
    /**
     * get Related Genre ID List
     * 
     * @param con
     * @param moodId
     * @param limit
     * @return Related Genre ID List
     */
    public ArrayList<Integer> selectGenreForRelated(Context con, int moodId, int limit, String extCond, String codecCond) {
        
        // Holds at most limit ids. For example, with limit 5 and only 3 distinct genres matching,
        // it gets those 3 in random order.
        ArrayList<Integer> ids = new ArrayList<Integer>();
        String moodIdCond = String.valueOf(moodId);
        // The order must follow the placeholders: three mood ids for COMMON_SENSME, then the limit
        // for LIMIT ?.
        String[] selectArgs = {moodIdCond, moodIdCond, moodIdCond, String.valueOf(limit)};
        String sql = String.format(SELECT_GENRE_FOR_RELATED, extCond + codecCond);
        Cursor cursor = null;
        
        synchronized (CommonDao.mSyncObj) {
            try {
                cursor = CommonDao.getInstance().getDb().rawQuery(sql, selectArgs);
    
                if (cursor != null && cursor.moveToFirst()) {
                    // Walks every returned row; there are never more rows than the bound limit.
                    for (int i = 0; i < cursor.getCount(); i++) {
                        int id = cursor.getInt(cursor.getColumnIndexOrThrow(GENREID));
                        ids.add(id);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        
        return ids;
    }
    
    
    /**
     * get Related Artist ID List
     * 
     * @param con
     * @param moodId
     * @param limit
     * @return Related Artist ID List
     */
    public ArrayList<Integer> selectArtistForRelated(Context con, int moodId, int limit, String extCond, String codecCond) {
        
        // Filled the same way as the genre list, capped at limit distinct artist ids.
        ArrayList<Integer> ids = new ArrayList<Integer>();
        String moodIdCond = String.valueOf(moodId);
        String[] selectArgs = {moodIdCond, moodIdCond, moodIdCond, String.valueOf(limit)};
        String sql = String.format(SELECT_ARTIST_FOR_RELATED, extCond + codecCond);
        Cursor cursor = null;
        
        synchronized (CommonDao.mSyncObj) {
            try {
                cursor = CommonDao.getInstance().getDb().rawQuery(sql, selectArgs);
                
                if (cursor != null && cursor.moveToFirst()) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        int id = cursor.getInt(cursor.getColumnIndexOrThrow(ARTISTID));
                        ids.add(id);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        
        return ids;
    }
    
    
    /**
     * get Related Album ID List
     * 
     * @param con
     * @param moodId
     * @param limit
     * @return Related Album ID List
     */
    public ArrayList<Integer> selectAlbumForRelated(Context con, int moodId, int limit, String extCond, String codecCond) {
        
        // Filled the same way, capped at limit distinct reference ids, read back under the ALBUMID
        // alias.
        ArrayList<Integer> ids = new ArrayList<Integer>();
        String moodIdCond = String.valueOf(moodId);
        String[] selectArgs = {moodIdCond, moodIdCond, moodIdCond, String.valueOf(limit)};
        String sql = String.format(SELECT_ALBUM_FOR_RELATED, extCond + codecCond);
        Cursor cursor = null;
        
        synchronized (CommonDao.mSyncObj) {
            try {
                cursor = CommonDao.getInstance().getDb().rawQuery(sql, selectArgs);
    
                if (cursor != null && cursor.moveToFirst()) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        int id = cursor.getInt(cursor.getColumnIndexOrThrow(ALBUMID));
                        ids.add(id);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        
        return ids;
    }

}
