package jp.co.draratro.lfx.anap.dao;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.MusicInfo;

/**
 * This is a class for loading the music information.
 */
public class GetMusicInfoDao {

    // Database field key const
    private static final String TRACKNAME = "TRACKNAME";
    private static final String ARTISTNAME = "ARTISTNAME";
    private static final String ALBUMNAME = "ALBUMNAME";
    private static final String ALBUMARTIST = "ALBUMARTIST";
    private static final String TRACKNO = "TRACKNO";
    private static final String AUDIOID = "AUDIOID";
    private static final String FOLDERID = "FOLDERID";
    private static final String ALBUMID = "ALBUMID";
    private static final String TRACKID = "TRACKID";
    private static final String FORMAT = "FORMAT";
    private static final String SAMPLERATE = "SAMPLERATE";
    private static final String BITWIDTH = "BITWIDTH";
    private static final String BITRATE = "BITRATE";
    private static final String PLAYABLE = "PLAYABLE";
    private static final String FILENAME = "FILENAME";
    private static final String FOLDERNAME = "FOLDERNAME";
    // music info sql
    /** To get the audio info of this. */
    public static final String SELECT_TRACK = "SELECT " +
            "A." + CommonDao.NAME_FLD_S + " AS " + TRACKNAME + ", " +
            "B." + CommonDao.NAME_FLD_S + " AS " + ARTISTNAME + ", " +
            "C." + CommonDao.NAME_FLD_S + " AS " + ALBUMNAME + ", " +
            "A." + CommonDao.AUDIOCODECS_FLD_S + " AS " + FORMAT + ", " +
            "A." + CommonDao.AUDIOSAMPLERATE_FLD_S + " AS " + SAMPLERATE + ", " +
            "A." + CommonDao.AUDIOBITWIDTH_FLD_S + " AS " + BITWIDTH + ", " +
            "A." + CommonDao.AUDIOBITRATE_FLD_S + " AS " + BITRATE + "," +
            "A." + CommonDao.POSSIBLEPLAYBACK_FLD_S + " AS " + PLAYABLE + ", " +
            "A." + CommonDao.FILENAME_FLD_S + " AS " + FILENAME + ", " +
            "A." + CommonDao.OBJECTID_FLD_S + " AS " + FOLDERID + ", " +
            "D." + CommonDao.NAME_FLD_S + " AS " + FOLDERNAME +
        " FROM " + CommonDao.AUDIO_TBL_S + " AS A " +
            " LEFT JOIN " + CommonDao.ARTIST_TBL_S + " AS B " +
            " ON A." + CommonDao.ARTIST_FLD_S + " = B." + CommonDao.OBJECTID_FLD_S +
            " LEFT JOIN " + CommonDao.AUDIOALBUM_TBL_S + " AS C " +
            " ON A." + CommonDao.REFERENCEID_FLD_S + " = C." + CommonDao.OBJECTID_FLD_S +
            " LEFT JOIN " + CommonDao.FOLDER_TBL_S + " AS D " +
            " ON A." + CommonDao.PARENTID_FLD_S + " = D." + CommonDao.OBJECTID_FLD_S +
        " WHERE A." + CommonDao.OBJECTID_FLD_S + " = ?" +
            " AND A." + CommonDao.UPDATEFLAG_FLD_S + " >= 752";

    // music info sql
    /** To get the information of this album. */
    public static final String SELECT_ALBUM = "SELECT " +
            CommonDao.NAME_FLD_S + " AS " + ALBUMNAME + "," +
            CommonDao.ALBUMARTIST_FLD_S + " AS " + ALBUMARTIST +
        " FROM " + CommonDao.AUDIOALBUM_TBL_S +
        " WHERE " + CommonDao.OBJECTID_FLD_S + " = ?";
    // music info sql
    /** To get the track information of the album. */
    public static final String SELECT_ALBUMTRACK = "SELECT " +
            CommonDao.NAME_FLD_S + " AS " + TRACKNAME + "," +
            CommonDao.TRACKNO_FLD_S + " AS " + TRACKNO + "," +
            CommonDao.OBJECTID_FLD_S + " AS " + AUDIOID +
        " FROM " + CommonDao.AUDIO_TBL_S +
        " WHERE " + CommonDao.REFERENCEID_FLD_S + " = ? " +
        " AND " + CommonDao.UPDATEFLAG_FLD_S + " >= 752" + " %s " +
        " ORDER BY" +
        " CASE WHEN " + CommonDao.DISCNO_FLD_S + " = 0 THEN 2 ELSE 1 END , " + CommonDao.DISCNO_FLD_S + " ," +
        " CASE WHEN " + CommonDao.TRACKNO_FLD_S + " = 0 THEN 2 ELSE 1 END , " + CommonDao.TRACKNO_FLD_S + " , " +
        CommonDao.SORTNAME_FLD_S + " ";

    /**
     * This class is an item class of AlbumInfo.
     *
     */
    public static class AlbumInfoItem {

        private String mAlbumName = "";
        private String mAlbumArtistName = "";
        private Bitmap mThumbnailBitmap;
        private int mAlbumTrackCount;
        private ArrayList<MusicInfo.TrackInfo> mAlbumTrackArray;

        /**
         * To set the name of album.
         * @param albumName album name
         */
        public void setAlbumName(String albumName) {
            mAlbumName = albumName;
        }

        /**
         * Get the name of album.
         * @return albumName album name
         */
        public String getAlbumName() {
            return mAlbumName;
        }

        /**
         * To set the name of album's artist.
         * @param albumArtistName album's artist name
         */
        public void setAlbumArtistName(String albumArtistName) {
            mAlbumArtistName = albumArtistName;
        }

        /**
         * Get the name of the album's artist.
         * @return albumArtistName album's artist name
         */
        public String getAlbumArtistName() {
            return mAlbumArtistName;
        }

        /**
         * Get the thumbnail image.
         * @return thumbnail bitmap
         */
        public Bitmap getThumbnail() {
            return mThumbnailBitmap;
        }

        /**
         * To set the thumbnail image.
         * @param thumb thumbnail bitmap
         */
        public void setThumbnail(Bitmap thumb) {
            mThumbnailBitmap = thumb;
        }

        /**
         * Get the Number of songs of the album.
         * @return track count
         */
        public int getAlbumTrackCount() {
            return mAlbumTrackCount;
        }

        /**
         * To set a number of music of the album.
         * @param count track count
         */
        public void setAlbumTrackCount(int count) {
            mAlbumTrackCount = count;
        }

        /**
         * Get the music information array list of the album.
         * @return audio information array list
         */
        public ArrayList<MusicInfo.TrackInfo> getAlbumTrackArray() {
            return mAlbumTrackArray;
        }

        /**
         * To set the music information array list of the album.
         * @param trackInfoArray audio information array list
         */
        public void setAlbumTrackArray(ArrayList<MusicInfo.TrackInfo> trackInfoArray) {
            mAlbumTrackArray = trackInfoArray;
        }
    }

    /**
     * This class is an item class of MusicInfoFolderItem.
     *
     */
    public static class MusicInfoFolderItem {
        private int folderId = 0;
        private int albumId = 0;
        private int trackId = 0;

        public int getAlbumId() {
            return albumId;
        }
        public void setAlbumId(int albumId) {
            this.albumId = albumId;
        }
        public int getTrackId() {
            return trackId;
        }
        public void setTrackId(int trackId) {
            this.trackId = trackId;
        }
        public int getFolderId() {
            return folderId;
        }
        public void setFolderId(int folderId) {
            this.folderId = folderId;
        }
    }

    /**
     * This class is an item class of MusicInfo's track.
     *
     */
    public static class MusicInfoTrackItem {

        private String mArtistName = "";
        private String mAlbumName = "";
        private String mTrackName = "";
        private String mFolderPath;
        private String mFilePath;
        private int mFormat = 0;
        private int mSampleRate = 0;
        private int mBitWidth = 0;
        private int mBitRate = 0;
        private int mIsPlayable;

        /**
         * To set the name of artist.
         * @param artistName artist name
         */
        public void setArtistName(String artistName) {
            mArtistName = artistName;
        }

        /**
         * Get the name of artist.
         * @return artistName artist name
         */
        public String getArtistName() {
            return mArtistName;
        }

        /**
         * To set the name of album.
         * @param albumName album name
         */
        public void setAlbumName(String albumName) {
            mAlbumName = albumName;
        }

        /**
         * Get the name of album.
         * @return albumName album name
         */
        public String getAlbumName() {
            return mAlbumName;
        }

        /**
         * To set the title.
         * @param trackName track name
         */
        public void setTrackName(String trackName) {
            mTrackName = trackName;
        }

        /**
         * Get the name of the music.
         * @return trackName track name
         */
        public String getTrackName() {
            return mTrackName;
        }

        /**
         * To set the folder path.
         * @param folderPath folder path
         */
        public void setFolderPath(String folderPath) {
            mFolderPath = folderPath;
        }

        /**
         * To get the folder path.
         * @return folderPath folder path
         */
        public String getFolderPath() {
            return mFolderPath;
        }

        /**
         * To set the file path.
         * @param filePath file path
         */
        public void setFilePath(String filePath) {
            mFilePath = filePath;
        }

        /**
         * To get the file path.
         * @return filePath file path
         */
        public String getFilePath() {
            return mFilePath;
        }

        /**
         * To set the format.
         * @param format file format
         */
        public void setFormat(int format) {
            mFormat = format;
        }

        /**
         * Get the format.
         * @return format file format
         */
        public int getFormat() {
            return mFormat;
        }

        /**
         * To set the sample rate.
         * @param sampleRate sample rate
         */
        public void setSampleRate(int sampleRate) {
            mSampleRate = sampleRate;
        }

        /**
         * To get the sample rate.
         * @return sampleRate sample rate
         */
        public int getSampleRate() {
            return mSampleRate;
        }

        /**
         * To set the Bitwidth.
         * @param bitWidth bit width
         */
        public void setBitWidth(int bitWidth) {
            mBitWidth = bitWidth;
        }

        /**
         * Get the Bitwidth.
         * @return BitWidth bit width
         */
        public int getBitWidth() {
            return mBitWidth;
        }

        /**
         * To set the Bitrate.
         * @param bitRate bit rate
         */
        public void setBitRate(int bitRate) {
            mBitRate = bitRate;
        }

        /**
         * Get the Bitrate.
         * @return BitRate bit rate
         */
        public int getBitRate() {
            return mBitRate;
        }

        /**
         * Get the isPlayable.
         * @return IsPlayable [0: non playable]/[1: playable]
         */
        public int getPlayable() {
            return mIsPlayable;
        }

        /**
         * To set the isPlayable.
         * @param isPlayable IsPlayable [0: non playable]/[1: playable]
         */
        public void setPlayable(int isPlayable) {
            mIsPlayable = isPlayable;
        }
    }

    /**
     * Get the audio information.
     *
     * @param audioId             audio ID
     * @param sql       query to run, with the audio ID as its only parameter
     * @return list of track items
     */
    public ArrayList<MusicInfoTrackItem> getTrackInfo(int audioId, String sql) {

        // The list is never null. It is empty when there are no rows, and partial if an exception
        // occurs in the middle of reading.
        ArrayList<MusicInfoTrackItem> musicInfoTrackItemArray = new ArrayList<MusicInfoTrackItem>();
        Cursor cursor = null;
        synchronized (CommonDao.mSyncObj) {
        try {
            // The caller supplies the SQL (for example SELECT_TRACK). It must have exactly one "?"
            // and must return every column alias read below, or getColumnIndexOrThrow will end the
            // loop early.
            cursor = CommonDao.getInstance().getDb().rawQuery(sql, new String[] {String.valueOf(audioId)});
            if (cursor != null && cursor.moveToFirst()) {
                // The loop runs getCount() times and advances by hand after each row, starting
                // from the first row set by moveToFirst.
                int trackTotal = cursor.getCount();
                for (int i = 0; i < trackTotal; i++) {
                    MusicInfoTrackItem trackItem = new MusicInfoTrackItem();
                    trackItem.setTrackName(cursor.getString(cursor.getColumnIndexOrThrow(TRACKNAME)));
                    trackItem.setArtistName(cursor.getString(cursor.getColumnIndexOrThrow(ARTISTNAME)));
                    trackItem.setAlbumName(cursor.getString(cursor.getColumnIndexOrThrow(ALBUMNAME)));
                    trackItem.setFormat(cursor.getInt(cursor.getColumnIndexOrThrow(FORMAT)));
                    trackItem.setFolderPath(cursor.getString(cursor.getColumnIndexOrThrow(FOLDERNAME)));
                    trackItem.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow(FILENAME)));
                    trackItem.setSampleRate(cursor.getInt(cursor.getColumnIndexOrThrow(SAMPLERATE)));
                    trackItem.setBitWidth(cursor.getInt(cursor.getColumnIndexOrThrow(BITWIDTH)));
                    trackItem.setBitRate(cursor.getInt(cursor.getColumnIndexOrThrow(BITRATE)));
                    trackItem.setPlayable(cursor.getInt(cursor.getColumnIndexOrThrow(PLAYABLE)));

                    musicInfoTrackItemArray.add(trackItem);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // return what has been read so far
        } finally {
            Common.close(cursor);
        }
        }
        return musicInfoTrackItemArray;
    }

    /**
     * Get audio Id of the Album.
     * @param context   Context
     * @param albumId   album-ID
     * @return list of audio-ID
     */
    public ArrayList<Integer> getAudioIdsOfAlbum(Context context, int albumId) {
        // The last argument, 2, is passed on unchanged to CommonDao.
        return CommonDao.getInstance().getAudioIdsOfAlbum(context, albumId, 2);
    }

    /**
     * Get audio Id of the Folder.
     * @param context   Context
     * @param folderId     folder-ID
     * @return list of audio-ID
     */
    public ArrayList<MusicInfoFolderItem> getAudioIdsOfFolder(Context context, int folderId) {
        ArrayList<MusicInfoFolderItem> ret = new ArrayList<MusicInfoFolderItem>();
        // Filtering on B's object ID in the WHERE clause drops the rows the LEFT JOIN would keep
        // without a folder, so this works as an inner join. The condition strings from
        // CommonControl are added directly to the SQL and are expected to start with " AND ".
        // Results are ordered by album ID and then track ID.
        String query = "SELECT A." + CommonDao.REFERENCEID_FLD_S + " AS " + ALBUMID + ", " +
                        "A." + CommonDao.OBJECTID_FLD_S + " AS " + TRACKID + ", " +
                        "A." + CommonDao.NAME_FLD_S + " AS " + TRACKNAME +
                " FROM " + CommonDao.AUDIO_TBL_S + " AS A " +
                    " LEFT JOIN " + CommonDao.FOLDER_TBL_S + " AS B " +
                    " ON " +
                    "A." + CommonDao.PARENTID_FLD_S + " = B." + CommonDao.OBJECTID_FLD_S +
                " WHERE " + "B." + CommonDao.OBJECTID_FLD_S + " =?" +
                        CommonControl.getExternalStorageConditions(context, false, "A")
                        + CommonControl.getCodecCondition(context, "A") + " " +
                        "AND A." + CommonDao.UPDATEFLAG_FLD_S + " >= 752" +
                " ORDER BY ALBUMID, TRACKID";
        Cursor cursor = null;
        synchronized (CommonDao.mSyncObj) {
            try {
                cursor = CommonDao.getInstance().getDb().rawQuery(query,
                              new String[] {String.valueOf(folderId)});
                if (cursor != null && cursor.moveToFirst()) {
                    int trackTotal = cursor.getCount();
                    for (int i = 0; i < trackTotal; i++) {
                        MusicInfoFolderItem item = new MusicInfoFolderItem();
                        item.setAlbumId(cursor.getInt(cursor.getColumnIndexOrThrow(ALBUMID)));
                        item.setTrackId(cursor.getInt(cursor.getColumnIndexOrThrow(TRACKID)));
                        // The folder ID is copied from the argument rather than read from the row.
                        // The selected TRACKNAME column is not used.
                        item.setFolderId(folderId);

                        ret.add(item);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                // return what has been read so far
            } finally {
                Common.close(cursor);
            }
        }
        return ret;
    }

}
