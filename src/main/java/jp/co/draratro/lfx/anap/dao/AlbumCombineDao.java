/*
 * Reads the audio tables behind album combining: folders, the album ids and tracks inside a
 * folder, one album's detailed tracks with a codec summary, and album header data with a track
 * list and thumbnail. Each method that runs its own query holds CommonDao.mSyncObj while it runs a
 * raw query on CommonDao's shared database, copies each cursor row into result objects and closes
 * the cursor in a finally block. setAlbumTrack relies on its caller holding that lock. Every SQL
 * string defined here keeps only audio rows whose update flag is 752 or more. An exception is
 * caught, and the method returns what it collected up to that point.
 */
package jp.co.draratro.lfx.anap.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.draratro.ANAP.functions.playback.combine.AlbumCombineItem;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.MusicInfo;

public class AlbumCombineDao {

    /**
     * Result of getTracksDetail: the album's track items together with the codec summary that
     * Common returns after each track's codec has been passed to it.
     */
    public static class TracksDetail {

        public ArrayList<AlbumCombineItem> items;
        public String albumCodec;
    }

    //Combined albums
    public static final String SELECT_FOLDERS = "SELECT " + CommonDao.PARENTID_FLD_S + " AS FOLDERID" +
            " FROM " + CommonDao.AUDIO_TBL_S +
            " WHERE " + CommonDao.REFERENCEID_FLD_S + " %s " +
            " AND " + CommonDao.UPDATEFLAG_FLD_S + " >= 752" +
            " GROUP BY FOLDERID";
    /**
     * Aliases like this one must match the AS names in the SQL strings, because rows are read
     * through getColumnIndexOrThrow, which throws when a name is missing.
     */
    private static final String FOLDERID = "FOLDERID";    // folder id
    /**
     * Gives one row per distinct album reference id in a folder, in ascending order. Its single
     * placeholder is bound to the folder id.
     */
    private static final String SELECT_ALBUMS = "SELECT " + CommonDao.REFERENCEID_FLD_S + " AS ALBUMID" +
            " FROM " + CommonDao.AUDIO_TBL_S +
            " WHERE " + CommonDao.PARENTID_FLD_S + " = ?" +
            " AND " + CommonDao.UPDATEFLAG_FLD_S + " >= 752" +
            " GROUP BY ALBUMID" +
            " ORDER BY ALBUMID";
    private static final String ALBUMID = "ALBUMID";    // album id
    /**
     * Lists every qualifying track in a folder, ordered by album id and then object id, so the
     * tracks of one album come out together.
     */
    private static final String SELECT_TRACKS = "SELECT " + CommonDao.REFERENCEID_FLD_S + " AS ALBUMID, " +
            CommonDao.OBJECTID_FLD_S + " AS TRACKID, " +
            CommonDao.NAME_FLD_S + " AS TRACKNAME" +
            " FROM " + CommonDao.AUDIO_TBL_S +
            " WHERE " + CommonDao.PARENTID_FLD_S + " = ?" +
            " AND " + CommonDao.UPDATEFLAG_FLD_S + " >= 752" +
            " ORDER BY ALBUMID, TRACKID";
    private static final String TRACKID = "TRACKID";    // track id
    private static final String TRACKNAME = "TRACKNAME";    // track name

    /**
     * The left joins keep a track even when it has no matching album or artist row; the album,
     * album artist and artist columns are then null. The two placeholders are bound in order:
     * folder id first, then album id.
     */
    private static final String SELECT_TRACKS_DETAIL = "SELECT A." + CommonDao.OBJECTID_FLD_S + " AS TRACKID, " +
            "A." + CommonDao.REFERENCEID_FLD_S + " AS ALBUMID, " +
            "B." + CommonDao.NAME_FLD_S + " AS ALBUM, " +
            "B." + CommonDao.ALBUMARTIST_FLD_S + " AS ALBUMARTIST, " +
            "A." + CommonDao.NAME_FLD_S + " AS TRACKNAME, " +
            "C." + CommonDao.NAME_FLD_S + " AS ARTIST, " +
            "A." + CommonDao.TRACKNO_FLD_S + " AS TRACKNO, " +
            "A." + CommonDao.DURATION_FLD_S + " AS DURATION, " +
            "A." + CommonDao.AUDIOCODECS_FLD_S + " AS FORMAT, " +
            "A." + CommonDao.AUDIOSAMPLERATE_FLD_S + " AS SAMPLERATE, " +
            "A." + CommonDao.AUDIOBITWIDTH_FLD_S + " AS BITWIDTH, " +
            "A." + CommonDao.AUDIOBITRATE_FLD_S + " AS BITRATE" +
            " FROM " + CommonDao.AUDIO_TBL_S + " AS A" +
            " LEFT JOIN " + CommonDao.AUDIOALBUM_TBL_S + " AS B " +
            " ON B." + CommonDao.OBJECTID_FLD_S + " = A." + CommonDao.REFERENCEID_FLD_S +
            " LEFT JOIN " + CommonDao.ARTIST_TBL_S + " AS C " +
            " ON C." + CommonDao.OBJECTID_FLD_S + " = A." + CommonDao.ARTIST_FLD_S +
            " WHERE A." + CommonDao.PARENTID_FLD_S + " = ?" +
            " AND A." + CommonDao.REFERENCEID_FLD_S + " = ?" +
            " AND A." + CommonDao.UPDATEFLAG_FLD_S + " >= 752" +
            EditMusicInfoDao.COMMON_ORDER;
    private static final String ALBUMARTIST = "ALBUMARTIST";    // album artist
    /**
     * No query in this class produces this alias; it has to come from the query string passed to
     * getAlbumInfo.
     */
    private static final String ALBUMNAME = "ALBUMNAME";    // album name

    /**
     * Collapses the folder's tracks to one row per album and orders the rows by the album's sort
     * name, then by id.
     */
    private static final String SELECT_FOLDER_ALBUM = "SELECT A." + CommonDao.REFERENCEID_FLD_S + " AS ALBUMID, " +
            "B." + CommonDao.NAME_FLD_S + " AS ALBUM, " +
            "B." + CommonDao.ALBUMARTIST_FLD_S + " AS ALBUMARTIST" +
            " FROM " + CommonDao.AUDIO_TBL_S + " AS A " +
            " LEFT JOIN " + CommonDao.AUDIOALBUM_TBL_S + " AS B" +
            " ON B." + CommonDao.OBJECTID_FLD_S + " = A." + CommonDao.REFERENCEID_FLD_S +
            " WHERE A." + CommonDao.PARENTID_FLD_S + " = ?" +
            " AND A." + CommonDao.UPDATEFLAG_FLD_S + " >= 752" +
            " GROUP BY ALBUMID" +
            " ORDER BY B." + CommonDao.SORTNAME_FLD_S + ",ALBUMID, A." + CommonDao.TRACKNO_FLD_S;
    private static final String ALBUM = "ALBUM";    // album
    private static final String BITRATE = "BITRATE";    // bitrate
    private static final String SAMPLERATE = "SAMPLERATE";    // sample rate
    private static final String BITWIDTH = "BITWIDTH";    // bit width
    private static final String FORMAT = "FORMAT";    // format
    private static final String DURATION = "DURATION";    // duration
    private static final String TRACKNO = "TRACKNO";    // track no
    private static final String ARTIST = "ARTIST";    // artist
    /**
     * The track's object id; it is stored as the audio id and also used to look up cover art.
     */
    private static final String AUDIOID = "AUDIOID";    // audio id
    /**
     * The %s receives extra WHERE conditions from CommonControl.getExternalStorageConditions. The
     * CASE terms push zero values to the end: disc numbers 0, 1, 2 sort as 1, 2, 0, and track
     * numbers 0, 3, 1 within a disc sort as 1, 3, 0. Sort name breaks ties.
     */
    public static final String SELECT_ALBUMTRACK = "SELECT " + CommonDao.NAME_FLD_S + " AS TRACKNAME," +
            CommonDao.TRACKNO_FLD_S + " AS TRACKNO," +
            CommonDao.OBJECTID_FLD_S + " AS AUDIOID" +
            " FROM " + CommonDao.AUDIO_TBL_S +
            " WHERE " + CommonDao.REFERENCEID_FLD_S + " = ? " +
            " AND " + CommonDao.UPDATEFLAG_FLD_S + " >= 752 %s " +
            " ORDER BY CASE WHEN " + CommonDao.DISCNO_FLD_S + " = 0 THEN 2 ELSE 1 END " + ", " + CommonDao.DISCNO_FLD_S + " , " +
            "CASE WHEN " + CommonDao.TRACKNO_FLD_S + " = 0 THEN 2 ELSE 1 END " + ", " +
            CommonDao.TRACKNO_FLD_S + " , " +
            CommonDao.SORTNAME_FLD_S + " ";

    /**
     * Get folder ids from DB.
     *  
     * @param query The string of query.
     * @return List of folder ids.
     */
    public ArrayList<Integer> getFolderIds(String query) {
        // The query is run as given, with no bound arguments. It must select a FOLDERID column,
        // for example SELECT_FOLDERS once its %s is filled in.
        ArrayList<Integer> returnValue = new ArrayList<Integer>();

        Cursor c = null;

        // The lock is held across both the query and the cursor walk, so these reads do not
        // overlap other code that locks CommonDao.mSyncObj.
        synchronized (CommonDao.mSyncObj) {
            try {
                SQLiteDatabase db = CommonDao.getInstance().getDb();
                // Get Data.
                c = db.rawQuery(query, null);
                // moveToFirst is false for an empty result, which leaves the list empty. Otherwise
                // the loop visits getCount rows, advancing the cursor once per pass.
                if (c != null && c.moveToFirst()) {
                    int count = c.getCount();
                    for (int i = 0; i < count; i++) {
                        // If the query has no FOLDERID column, getColumnIndexOrThrow throws here
                        // and the catch ends the method with whatever ids were already read.
                        returnValue.add(c.getInt(c.getColumnIndexOrThrow(FOLDERID)));
                        c.moveToNext();
                    }
                }

            } catch (Exception e) {

            } finally {
                Common.close(c);
            }
        }

        return returnValue;
    }

    /**
     * Get album ids from DB.
     *  
     * @param folderId The folder id.
     * @return List of album ids.
     */
    public ArrayList<Integer> getAlbumIds(int folderId) {
        // Follows the same pattern as getFolderIds with SELECT_ALBUMS. It returns album ids in
        // ascending order, and an empty list for a folder with no qualifying tracks.
        ArrayList<Integer> returnValue = new ArrayList<Integer>();

        Cursor c = null;

        synchronized (CommonDao.mSyncObj) {
            try {
                SQLiteDatabase db = CommonDao.getInstance().getDb();
                // Get Data.
                c = db.rawQuery(SELECT_ALBUMS, new String[]{String.valueOf(folderId)});
                if (c != null && c.moveToFirst()) {
                    int count = c.getCount();
                    for (int i = 0; i < count; i++) {
                        returnValue.add(c.getInt(c.getColumnIndexOrThrow(ALBUMID)));
                        c.moveToNext();
                    }
                }

            } catch (Exception e) {

            } finally {
                Common.close(c);
            }
        }

        return returnValue;
    }

    /**
     * Get albume tracks from DB.
     *  
     * @param folderId The folder id.
     * @return List of album tracks.
     */
    public ArrayList<AlbumCombineItem> getTracks(int folderId) {
        // Builds lightweight items that carry only the album id, track id and track name; no other
        // field is set here.
        ArrayList<AlbumCombineItem> returnValue = new ArrayList<AlbumCombineItem>();

        Cursor c = null;

        synchronized (CommonDao.mSyncObj) {
            try {
                SQLiteDatabase db = CommonDao.getInstance().getDb();
                // Get Data.
                c = db.rawQuery(SELECT_TRACKS, new String[]{String.valueOf(folderId)});
                if (c != null && c.moveToFirst()) {
                    int count = c.getCount();
                    for (int i = 0; i < count; i++) {
                        AlbumCombineItem track = new AlbumCombineItem();
                        track.setAlbumId(c.getInt(c.getColumnIndexOrThrow(ALBUMID)));
                        track.setTrackId(c.getInt(c.getColumnIndexOrThrow(TRACKID)));
                        track.setTrackName(c.getString(c.getColumnIndexOrThrow(TRACKNAME)));

                        returnValue.add(track);
                        c.moveToNext();
                    }
                }

            } catch (Exception e) {

            } finally {
                Common.close(c);
            }
        }

        return returnValue;
    }

    /**
     * Get details of album tracks.
     *  
     * @param context A Context object.
     * @param folderId The folder id.
     * @param albumId The album id.
     * @return The detailed track data.
     */
    public TracksDetail getTracksDetail(Context context, int folderId, int albumId) {
        ArrayList<AlbumCombineItem> returnValue = new ArrayList<AlbumCombineItem>();

        Cursor c = null;

        // Codec accumulation starts before any row is read. Each track's codec is passed to
        // putAlbumCodec inside the loop, and finishAlbumCodec afterwards gives albumCodec, so this
        // order must be kept. The start call also runs when the query fails, and finish then
        // follows with nothing put.
        Common.getInstance().initAlbumCodec();
        synchronized (CommonDao.mSyncObj) {
            try {
                SQLiteDatabase db = CommonDao.getInstance().getDb();
                // Get Data.
                c = db.rawQuery(SELECT_TRACKS_DETAIL, new String[]{String.valueOf(folderId), String.valueOf(albumId)});
                if (c != null && c.moveToFirst()) {
                    int count = c.getCount();
                    for (int i = 0; i < count; i++) {
                        AlbumCombineItem track = new AlbumCombineItem();
                        track.setTrackId(c.getInt(c.getColumnIndexOrThrow(TRACKID)));
                        int rId = c.getInt(c.getColumnIndexOrThrow(ALBUMID));
                        track.setAlbumId(rId);
                        // The current album id and the initial album id both start from this row's
                        // album reference id.
                        track.setInitialAlbumId(rId);
                        track.setAlbum(context, c.getString(c.getColumnIndexOrThrow(ALBUM)), "");
                        track.setAlbumArtist(c.getString(c.getColumnIndexOrThrow(ALBUMARTIST)));
                        track.setTrackName(c.getString(c.getColumnIndexOrThrow(TRACKNAME)));
                        track.setArtist(context, c.getString(c.getColumnIndexOrThrow(ARTIST)));
                        track.setTrackNo(c.getString(c.getColumnIndexOrThrow(TRACKNO)));
                        track.setDuration(c.getInt(c.getColumnIndexOrThrow(DURATION)));
                        int format = c.getInt(c.getColumnIndexOrThrow(FORMAT));
                        int sampleRate = c.getInt(c.getColumnIndexOrThrow(SAMPLERATE));
                        int bitWidth = c.getInt(c.getColumnIndexOrThrow(BITWIDTH));
                        int bitRate = c.getInt(c.getColumnIndexOrThrow(BITRATE));
                        // Common.getFormat turns format, sample rate, bit width and bit rate into
                        // the codec value. The value is stored on the track and then added to the
                        // album summary.
                        track.setCodec(Common.getFormat(format, sampleRate, bitWidth, bitRate));
                        Common.getInstance().putAlbumCodec(track.getCodec());
                        // Track rows get display type 1; album header rows from
                        // getAlbumInfoOfFolder get 0.
                        track.setDispType(1);

                        returnValue.add(track);
                        c.moveToNext();
                    }
                }

            } catch (Exception e) {

            } finally {
                Common.close(c);
            }
        }

        // The result is assembled after the lock is released. If the loop failed partway, items
        // holds only the tracks read before the failure.
        TracksDetail ret = new TracksDetail();
        ret.items = returnValue;
        ret.albumCodec = Common.getInstance().finishAlbumCodec();

        return ret;
    }

    /**
     * Get details of album.
     *  
     * @param context A Context object.
     * @param folderId The folder id.
     * @return List of details of album.
     */
    public ArrayList<AlbumCombineItem> getAlbumInfoOfFolder(Context context, int folderId) {
        // Gives one header item per album in the folder, carrying only the album id, name and
        // album artist, in the order set by SELECT_FOLDER_ALBUM.
        ArrayList<AlbumCombineItem> returnValue = new ArrayList<AlbumCombineItem>();

        Cursor c = null;

        synchronized (CommonDao.mSyncObj) {
            try {
                SQLiteDatabase db = CommonDao.getInstance().getDb();
                // Get Data.
                c = db.rawQuery(SELECT_FOLDER_ALBUM, new String[]{String.valueOf(folderId)});
                if (c != null && c.moveToFirst()) {
                    int count = c.getCount();
                    for (int i = 0; i < count; i++) {
                        AlbumCombineItem track = new AlbumCombineItem();
                        track.setAlbumId(c.getInt(c.getColumnIndexOrThrow(ALBUMID)));
                        track.setAlbum(context, c.getString(c.getColumnIndexOrThrow(ALBUM)), "");
                        track.setAlbumArtist(c.getString(c.getColumnIndexOrThrow(ALBUMARTIST)));
                        track.setDispType(0);

                        returnValue.add(track);
                        c.moveToNext();
                    }
                }

            } catch (Exception e) {

            } finally {
                Common.close(c);
            }
        }

        return returnValue;
    }

    /**
     * Get the folder name.
     *  
     * @param folderId The folder id.
     * @return The folder name.
     */
    public String getFolderName(int folderId) {
        // Delegates to CommonDao without taking mSyncObj here.
        return CommonDao.getInstance().getFolderName(folderId);
    }

    /**
     * Set the album tracks.
     *  
     * @param item A GetMusicInfoDao.AlbumInfoItem object.
     * @param albumId The album id.
     * @return 'false' if no track is found, else 'true'.
     */
    private boolean setAlbumTrack(Context context, GetMusicInfoDao.AlbumInfoItem item, int albumId) {
        // This method does not lock by itself; its only caller here, getAlbumInfo, calls it while
        // holding CommonDao.mSyncObj.
        Cursor c = null;
        boolean ret = true;

        // The storage conditions are spliced into SELECT_ALBUMTRACK's %s with String.format before
        // the album id is bound to the placeholder.
        String where = CommonControl.getExternalStorageConditions(context);
        String query = String.format(SELECT_ALBUMTRACK, where);

        // data get.
        try {
            SQLiteDatabase db = CommonDao.getInstance().getDb();
            c = db.rawQuery(query, new String[]{String.valueOf(albumId)});
            if (c != null && c.moveToFirst()) {
                int count = c.getCount();
                // The track count is set from the full result size before any row is read.
                item.setAlbumTrackCount(count);
                ArrayList<MusicInfo.TrackInfo> trackList = new ArrayList<MusicInfo.TrackInfo>();
                for (int i = 0; i < count; i++) {
                    String title = c.getString(c.getColumnIndexOrThrow(TRACKNAME));
                    int trackno = c.getInt(c.getColumnIndexOrThrow(TRACKNO));
                    int audioId = c.getInt(c.getColumnIndexOrThrow(AUDIOID));

                    // Only the first track in sort order supplies the thumbnail. If that track has
                    // no cover art, the item's thumbnail is left as it was.
                    if (i == 0) {
                        // thumbnail setting.
                        Bitmap bm = CommonControl.getContentCoverArt(context, audioId);
                        if (bm != null) {
                            item.setThumbnail(bm);
                        }
                    }

                    // track info setting.
                    if (0 >= trackno) {
                        // Track numbers of zero or below keep the bare title.
                        title = String.format("%s", title);
                    } else {
                        // For example, track 5 titled Intro becomes "5. Intro".
                        title = String.format("%d. %s", trackno, title);
                    }

                    // TrackInfo is an inner class, so a MusicInfo instance is created to own each
                    // one.
                    MusicInfo mi = new MusicInfo();
                    MusicInfo.TrackInfo trackInfo = mi.new TrackInfo();
                    trackInfo.setAudioId(audioId);
                    trackInfo.setNumber(trackno);
                    trackInfo.setTitle(title);
                    trackList.add(trackInfo);
                    c.moveToNext();
                }
                item.setAlbumTrackArray(trackList);
            } else {
                // With no qualifying tracks, the count, thumbnail and track array stay untouched
                // and the method reports false.
                ret = false;
            }
        } catch (Exception e) {
        } finally {
            Common.close(c);
        }

        return ret;
    }

    /**
     * Get album info of one album.
     *  
     * @param context A Context object.
     * @param albumId The album id.
     * @param query The string of query.
     * @return The album info object of GetMusicInfoDao.AlbumInfoItem class.
     */
    public GetMusicInfoDao.AlbumInfoItem getAlbumInfo(Context context, int albumId, String query) {
        Cursor c = null;
        boolean ret;
        // The item is returned even when nothing is found or the query fails, so callers always
        // get an object whose fields may be unset.
        GetMusicInfoDao.AlbumInfoItem item = new GetMusicInfoDao.AlbumInfoItem();

        synchronized (CommonDao.mSyncObj) {
            try {
                SQLiteDatabase db = CommonDao.getInstance().getDb();
                // Get Data.
                c = db.rawQuery(query, new String[]{String.valueOf(albumId)});
                // The query must select ALBUMNAME and ALBUMARTIST and take one placeholder for the
                // album id. For each album row the names are copied and the track list is loaded
                // again, so with several rows the last row's values remain.
                if (c != null && c.moveToFirst()) {
                    int count = c.getCount();
                    for (int i = 0; i < count; i++) {
                        item.setAlbumName(c.getString(c.getColumnIndexOrThrow(ALBUMNAME)));
                        item.setAlbumArtistName(c.getString(c.getColumnIndexOrThrow(ALBUMARTIST)));
                        setAlbumTrack(context, item, albumId);

                        c.moveToNext();
                    }
                } else {
                    // With no album row, tracks may still point at this id. They are loaded first,
                    // and only if some exist is the album given the placeholder name from
                    // resources and an empty artist.
                    ret = setAlbumTrack(context, item, albumId);
                    // tracks exist without album information.
                    if (ret) {
                        item.setAlbumName(context.getResources().getString(R.string.MBAPID_ALBUMS_LIST3));
                        item.setAlbumArtistName("");
                    }
                }

            } catch (Exception e) {
            } finally {
                Common.close(c);
            }
        }

        return item;
    }

    /**
     * Get audio ids of an album.
     *  
     * @param context A Context object.
     * @param albumId The album id.
     * @return List of audio ids of an album.
     */
    public ArrayList<Integer> getAudioIdsOfAlbum(Context context, int albumId) {
        // Delegates to CommonDao with a fixed third argument of 1, without taking mSyncObj here.
        return CommonDao.getInstance().getAudioIdsOfAlbum(context, albumId, 1);
    }
}
