/*
 * Reads the data a delete confirmation shows: a track's names and audio attributes, an album's
 * name, artist, numbered track titles and cover, a readable folder path with a storage label in
 * front, and the number of folders under a folder path. Each public read holds the
 * CommonDao.mSyncObj lock while it runs a raw query on CommonDao's shared database. It then copies
 * columns by the aliases defined here and closes the cursor with Common.close in a finally block.
 * An exception from a query or a column read is swallowed, so the caller gets whatever was built
 * before it: an empty or partial list, a path with only a storage label, or a count of 0.
 */
package jp.co.draratro.lfx.anap.dao;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.entity.Common;

/**
 * Contents削除用DAO
 */
public class DeleteContentDao{

    /**
     * Column aliases shared by the SQL below and the cursor reads, which look columns up with
     * getColumnIndexOrThrow. Renaming only one side makes the read throw, and the catch blocks
     * swallow that, so the result comes back empty or partial.
     */
    private static final String TRACKNAME          = "TRACKNAME";
    private static final String ARTISTNAME         = "ARTISTNAME";
    private static final String ALBUMNAME          = "ALBUMNAME";
    private static final String GENRENAME          = "GENRENAME";
    private static final String FORMAT             = "FORMAT";
    private static final String SAMPLERATE         = "SAMPLERATE";
    private static final String BITWIDTH           = "BITWIDTH";
    private static final String BITRATE            = "BITRATE";
    private static final String FILENAME           = "FILENAME";
    private static final String FOLDERNAME         = "FOLDERNAME";
    private static final String ALBUMARTIST        = "ALBUMARTIST";
    private static final String TRACKNO            = "TRACKNO";
    private static final String COUNT              = "COUNT";
    private static final String AUDIOID            = "AUDIOID";
    private static final String NAME               = "NAME";
    private static final String STORAGEID          = "STORAGEID";
    private static final String FOLDERID           = "FOLDERID";

    /**
     * Query for getDeleteTrackInfo, with the single ? bound to the audio object id. The left joins
     * keep the track row even when its artist, album, folder or genre row is absent. Those names
     * then come back as SQL NULL and are stored as null, replacing the empty-string defaults of
     * DeleteTrackInfoItem. A track whose update flag is below 752 gives no row, so the result list
     * is empty.
     */
    public static final String SELECT_TRACK =   "SELECT" +
                                                " A." + CommonDao.NAME_FLD_S + " AS " + TRACKNAME + ", " +
                                                "B." + CommonDao.NAME_FLD_S + " AS " + ARTISTNAME + ", " +
                                                "C." + CommonDao.NAME_FLD_S + " AS " + ALBUMNAME + ", " +
                                                "E." + CommonDao.NAME_FLD_S + " AS " + GENRENAME + ", " +
                                                "A." + CommonDao.AUDIOCODECS_FLD_S + " AS " + FORMAT + ", " +
                                                "A." + CommonDao.AUDIOSAMPLERATE_FLD_S + " AS " + SAMPLERATE + ", " +
                                                "A." + CommonDao.AUDIOBITWIDTH_FLD_S + " AS " + BITWIDTH + ", " +
                                                "A." + CommonDao.AUDIOBITRATE_FLD_S + " AS " + BITRATE + ", " +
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
                                                " LEFT JOIN " + CommonDao.GENRE_TBL_S + " AS E " +
                                                " ON A." + CommonDao.GENRE_FLD_S + " = E." + CommonDao.OBJECTID_FLD_S +
                                                " WHERE A." + CommonDao.OBJECTID_FLD_S + " = ? AND " +
                                                "A." + CommonDao.UPDATEFLAG_FLD_S + " >= 752";

    /**
     * Passed as Select to getDeleteAlbumInfo, where the ? is the album object id and the two
     * aliases are the columns that method reads.
     */
    public static final String SELECT_ALBUM =   "SELECT " +
                                                CommonDao.NAME_FLD_S + " AS " + ALBUMNAME + "," +
                                                CommonDao.ALBUMARTIST_FLD_S + " AS " + ALBUMARTIST +
                                                " FROM " + CommonDao.AUDIOALBUM_TBL_S +
                                                " WHERE " + CommonDao.OBJECTID_FLD_S + " = ?";

    /**
     * setAlbumTrack runs this through String.format, which replaces %s with the external storage
     * condition text, so any other literal percent sign added here must be written as %%. The
     * ordering puts disc 0 after every numbered disc and track 0 after the numbered tracks within
     * a disc, then breaks ties by sort name. For example, discs 2, 0, 1 come out as 1, 2, 0.
     */
    public static final String SELECT_ALBUMTRACK =   "SELECT " +
                                                CommonDao.NAME_FLD_S + " AS " + TRACKNAME + "," +
                                                CommonDao.TRACKNO_FLD_S + " AS " + TRACKNO + "," +
                                                CommonDao.OBJECTID_FLD_S + " AS " + AUDIOID +
                                                " FROM " + CommonDao.AUDIO_TBL_S +
                                                " WHERE " +
                                                CommonDao.REFERENCEID_FLD_S + " = ?  AND " +
                                                CommonDao.UPDATEFLAG_FLD_S + " >= 752 %s " +
                                                " ORDER BY CASE WHEN " +
                                                CommonDao.DISCNO_FLD_S + " = 0 THEN 2" + " ELSE 1 END , " +
                                                    CommonDao.DISCNO_FLD_S + " , CASE WHEN " +
                                                    CommonDao.TRACKNO_FLD_S + " = 0 THEN 2" + " ELSE 1 END , " +
                                                    CommonDao.TRACKNO_FLD_S + " , " +
                                                    CommonDao.SORTNAME_FLD_S + " ";

    /**
     * getFolderPath runs this once per id. The import type column is read back as the storage id
     * that picks the internal or external label.
     */
    public static final String SELECT_FOLDERPATH =    "SELECT " +
                                                        CommonDao.NAME_FLD_S +
                                                        " AS " + NAME + "," +
                                                        CommonDao.IMPORTTYPE_FLD_S +
                                                        " AS " + STORAGEID +
                                                        " FROM " + CommonDao.FOLDER_TBL_S +
                                                        " WHERE " + CommonDao.OBJECTID_FLD_S + " = ?";

    /**
     * The bound value ends with a % added by getSubFolderCount, which makes LIKE a prefix match on
     * the physical path. The folder itself is counted along with everything beneath it, and any %
     * or _ inside the given path also acts as a wildcard.
     */
    public static final String SELECT_SUBFOLDER_COUNT =   "SELECT COUNT(*)" +
                                                        " AS " + COUNT + "" +
                                                        " FROM " + CommonDao.FOLDER_TBL_S +
                                                        " WHERE " + CommonDao.PHYSICALPATH_FLD_S + " LIKE ?";

    /**
     * トラック情報格納クラス
     */
    public static class DeleteTrackInfoItem {
        /**
         * Names start as empty strings and numbers as 0, but each setter stores what it is given,
         * so a value read from SQL NULL becomes null. The folder and file path fields have no
         * default and stay null until set.
         */
        private String mArtistName = "";
        private String mAlbumName = "";
        private String mGenreName = "";
        private String mTrackName = "";
        private String mFolderPath;
        private String mFilePath;
        private int mFormat = 0;
        private int mSampleRate = 0;
        private int mBitWidth = 0;
        private int mBitRate = 0;

        /**
         * アーティスト名設定処理
         *
         * @param artistName
         */
        public void setArtistName(String artistName) {
            this.mArtistName = artistName;
        }

        /**
         * アーティスト名取得処理
         *
         * @return アーティスト名
         */
        public String getArtistName() {
            return mArtistName;
        }

        /**
         * アルバム名設定処理
         *
         * @param albumName
         */
        public void setAlbumName(String albumName) {
            this.mAlbumName = albumName;
        }

        /**
         * アルバム名取得処理
         *
         * @return アルバム名
         */
        public String getAlbumName() {
            return mAlbumName;
        }

        /**
         * ジャンル名取得処理
         *
         * @return ジャンル名
         */
        public String getGenreName () {
            return mGenreName;
        }

        /**
         * ジャンル名設定処理
         *
         * @param GenreName
         */
        public void setGenreName(String GenreName) {
            this.mGenreName = GenreName;
        }

        /**
         * トラック名設定処理
         *
         * @param trackName
         */
        public void setTrackName(String trackName) {
            this.mTrackName = trackName;
        }

        /**
         * トラック名取得処理
         *
         * @return トラック名
         */
        public String getTrackName() {
            return mTrackName;
        }

        /**
         * フォルダーパス設定処理
         *
         * @param folderPath
         */
        public void setFolderPath(String folderPath) {
            this.mFolderPath = folderPath;
        }

        /**
         * フォルダーパス取得処理
         *
         * @return フォルダーパス
         */
        public String getFolderPath() {
            return mFolderPath;
        }

        /**
         * ファイルパス設定処理
         *
         * @param filePath
         */
        public void setFilePath(String filePath) {
            this.mFilePath = filePath;
        }

        /**
         * ファイルパス取得処理
         *
         * @return ファイルパス
         */
        public String getFilePath() {
            return mFilePath;
        }
        /**
         * フォーマット種別:フォーマット種別設定
         *
         * @param format フォーマット種別ID
         */
        public void setFormat(int format) {
            this.mFormat = format;
        }
        /**
         * フォーマット種別:フォーマット種別を返す
         *
         * @return format フォーマット種別の識別ID
         */
        public int getFormat() {
            return mFormat;
        }

        /**
         * サンプリングレート,ビットレート:サンプリングレート設定
         *
         * @param sampleRate サンプリングレート
         */
        public void setSampleRate(int sampleRate) {
            this.mSampleRate = sampleRate;
        }
        /**
         * サンプリングレート,ビットレート:サンプリングレートを返す
         *
         * @return samplerate サンプリングレート
         */
        public int getSampleRate() {
            return mSampleRate;
        }
        /**
         * サンプリングレート,ビットレート:ビット幅設定
         *
         * @param bitWidth ビット幅
         */
        public void setBitWidth(int bitWidth) {
            this.mBitWidth = bitWidth;
        }
        /**
         * サンプリングレート,ビットレート:ビット幅を返す
         *
         * @return bitwidth ビット幅
         */
        public int getBitWidth() {
            return mBitWidth;
        }
        /**
         * サンプリングレート,ビットレート:ビットレート設定
         *
         * @param bitRate ビットレート
         */
        public void setBitRate(int bitRate) {
            this.mBitRate = bitRate;
        }
        /**
         * サンプリングレート, ビットレート:ビットレートを返す
         *
         * @return bitrate ビットレート
         */
        public int getBitRate() {
            return mBitRate;
        }
    }

    /**
     * Track情報取得処理
     *
     * 引数のaudioIdに対応するTrack情報を取得する
     *
     * @param Select
     *            検索SQL
     * @param audioId
     *            オーディオID
     * @return トラックアイテムリスト
     */
    public ArrayList<DeleteTrackInfoItem> getDeleteTrackInfo (int audioId, String Select) {
        ArrayList<DeleteTrackInfoItem> list = new ArrayList<DeleteTrackInfoItem>();

        Cursor cursor = null;

        // Held for the whole query and cursor walk so that other reads locking CommonDao.mSyncObj
        // do not interleave on the database.
        synchronized (CommonDao.mSyncObj) {
            try {
                // The caller's SQL must bind exactly one ? and expose every alias read below, as
                // SELECT_TRACK does. Because SELECT_TRACK filters on the object id, the loop
                // normally sees one row or none.
                cursor = CommonDao.getInstance().getDb().rawQuery(Select, new String[]{String.valueOf(audioId)});
                if (cursor != null && cursor.moveToFirst()) {
                    int counter = cursor.getCount();
                    // Walks by row count rather than by the result of moveToNext. moveToFirst has
                    // already put the cursor on row 0, and each pass ends by stepping to the next
                    // row.
                    for (int i = 0; i < counter; i++) {
                        DeleteTrackInfoItem audio = new DeleteTrackInfoItem();
                        audio.setTrackName(cursor.getString(cursor.getColumnIndexOrThrow(TRACKNAME)));
                        audio.setArtistName(cursor.getString(cursor.getColumnIndexOrThrow(ARTISTNAME)));
                        audio.setAlbumName(cursor.getString(cursor.getColumnIndexOrThrow(ALBUMNAME)));
                        audio.setGenreName(cursor.getString(cursor.getColumnIndexOrThrow(GENRENAME)));
                        audio.setFormat(cursor.getInt(cursor.getColumnIndexOrThrow(FORMAT)));
                        // The folder path gets the name column of the track's parent folder row
                        // from the join, and the file path gets the audio row's file name column.
                        audio.setFolderPath(cursor.getString(cursor.getColumnIndexOrThrow(FOLDERNAME)));
                        audio.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow(FILENAME)));
                        audio.setSampleRate(cursor.getInt(cursor.getColumnIndexOrThrow(SAMPLERATE)));
                        audio.setBitWidth(cursor.getInt(cursor.getColumnIndexOrThrow(BITWIDTH)));
                        audio.setBitRate(cursor.getInt(cursor.getColumnIndexOrThrow(BITRATE)));

                        list.add(audio);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            } finally {
                // Runs on both success and failure. Since the catch above discards the exception,
                // a failure part-way returns the items added so far.
                Common.close(cursor);
            }
        }

        return list;
    }

    /**
     * 削除ダイアログ フォルダパス取得処理
     *
     * 引数のフォルダIDパスに対応したフォルダパスを作成する
     *
     * @param context コンテキスト
     * @param folderId スラッシュ区切りのフォルダIDパス
     * @return フォルダパス
     */
    public String getFolderPath(Context context, String folderId) {
        // Passes 0 as the fallback storage id, so the internal storage label is used when no
        // folder row is found.
        return getFolderPath(context, folderId, 0);
    }

    /**
     * 削除ダイアログ フォルダパス取得処理
     *
     * 引数のフォルダIDパスに対応したフォルダパスを作成する
     *
     * @param context コンテキスト
     * @param folderId スラッシュ区切りのフォルダIDパス
     * @param sId フォルダが取得できない場合の保存領域ID
     * @return フォルダパス
     */
    public String getFolderPath(Context context, String folderId, int sId) {
        String path = "";
        // Starts from the caller's fallback. Each folder row found overwrites it, so the label
        // follows the last id in the path that has a row.
        int storageId = sId;

        // コンテキスト確認
        if( context == null ){
            // A null context returns an empty string with no storage label, because the label
            // comes from the context's resources.
            return path;
        }

        Cursor cursor = null;

        synchronized( CommonDao.mSyncObj ){
            // The id path is split on '/' and each piece is queried in order. A null folderId
            // throws inside this try and leaves the path empty. Example: "5/12", where the rows
            // are named Music and Jazz and the second has import type 1, builds "Music/Jazz/" with
            // storage id 1.
            try {

                // fileIDはスラッシュ区切り
                String[] fileIds = (folderId).split("/");

                // タイトルを取得および作成
                for (int i = 0; i < fileIds.length; i++) {
                    // Closes the previous id's cursor before the variable is reused, because the
                    // finally block closes only the last one.
                    Common.close(cursor);
                    cursor = CommonDao.getInstance().getDb().rawQuery(SELECT_FOLDERPATH, new String[]{String.valueOf(fileIds[i])});
                    // An id with no folder row is skipped, adding neither a name nor a separator.
                    if (cursor != null && cursor.moveToFirst()) {
                        storageId = cursor.getInt(cursor.getColumnIndexOrThrow(STORAGEID));
                        path += cursor.getString(cursor.getColumnIndexOrThrow(NAME)) + "/";
                    }
                }

            } catch (Exception e) {
            } finally {
                Common.close(cursor);
            }
        }

        // 保存領域を確認
        if(storageId == 0) {
            // Storage id 0 selects the internal storage label and any other value the external
            // one. The label goes in front of the joined names, as in label + "Music/Jazz/".
            path = context.getResources().getString(R.string.MBAPID_DELETE_INTERNAL_STORAGE) + path;
        } else {
            path = context.getResources().getString(R.string.MBAPID_DELETE_EXTERNAL_STORAGE) + path;
        }

        return path;
    }

    /**
     * サブフォルダ数取得処理
     *
     * 引数のフォルダIDパス配下のフォルダ数を取得する
     *
     * @param folderIdPath フォルダIDパス
     * @return サブフォルダ数
     */
    public int getSubFolderCount(String folderIdPath) {
        int count = 0;
        Cursor cursor = null;
        // Appends % for the LIKE prefix match. concat runs before the try, so a null folderIdPath
        // throws to the caller instead of returning 0.
        String path = folderIdPath.concat("%");

        synchronized( CommonDao.mSyncObj ){
            try {
                cursor = CommonDao.getInstance().getDb().rawQuery(SELECT_SUBFOLDER_COUNT, new String[]{String.valueOf(path)});
                if (cursor != null && cursor.moveToFirst()) {
                    count = cursor.getInt(cursor.getColumnIndexOrThrow(COUNT));
                }
            } catch (Exception e) {
            } finally {
                Common.close(cursor);
            }

            // 指定フォルダ自身を除く
            if (count > 0) {
                // The folder whose path is the prefix matches its own pattern, so one is taken
                // off. A folder with two subfolders matches 3 rows and returns 2, and a count of 0
                // stays 0 instead of going to -1.
                count--;
            }
            return count;
        }
    }

    /**
     * アルバム情報格納クラス
     */
    public static class DeleteAlbumInfoItem {
        /**
         * Names default to empty strings. The track list stays null and the track count 0 until
         * setAlbumTrack finds tracks, and the thumbnail stays null unless the first track has
         * cover art.
         */
        private String mAlbumName = "";
        private String mAlbumArtistName = "";
        private int mAlbumTrackCount;
        private Bitmap mThumbnailBitmap;
        private ArrayList<String> mAlbumTrackArray;

        /**
         * アルバム名設定処理
         *
         * @param albumName
         */
        public void setAlbumName(String albumName) {
            this.mAlbumName = albumName;
        }

        /**
         * アルバム名取得処理
         *
         * @return アルバム名
         */
        public String getAlbumName() {
            return mAlbumName;
        }

        /**
         * アルバムアーティスト名設定処理
         *
         * @param albumArtistName
         */
        public void setAlbumArtistName(String albumArtistName) {
            this.mAlbumArtistName = albumArtistName;
        }

        /**
         * アルバムアーティスト名取得処理
         *
         * @return アルバムアーティスト名
         */
        public String getAlbumArtistName() {
            return mAlbumArtistName;
        }

        /**
         * Bitmap取得処理
         *
         * @return サムネイル
         */
        public Bitmap getThumbnail() {
            return mThumbnailBitmap;
        }

        /**
         * Bitmap設定処理
         *
         * @param thumbnailBitmap
         */
        public void setThumbnail(Bitmap thumbnailBitmap) {
            this.mThumbnailBitmap = thumbnailBitmap;
        }

        /**
         * アルバムトラック数取得処理
         *
         * @return アルバムトラック数
         */
        public int getAlbumTrackCount() {
            return mAlbumTrackCount;
        }

        /**
         * アルバムトラック数設定処理
         *
         * @param albumtrackCount
         */
        public void setAlbumTrackCount(int albumtrackCount) {
            this.mAlbumTrackCount = albumtrackCount;
        }

        /**
         * アルバムトラックリスト取得処理
         *
         * @return アルバムトラックリスト
         */
        public ArrayList<String> getAlbumTrackArray() {
            return mAlbumTrackArray;
        }

        /**
         * アルバムトラックリスト設定処理
         *
         * @param albumTrackArray
         */
        public void setAlbumTrackArray(ArrayList<String> albumTrackArray) {
            this.mAlbumTrackArray = albumTrackArray;
        }
    }

    /**
     * アルバム情報取得処理
     *
     * 引数のalbumIdに対応するアルバム情報を取得する
     *
     * @param Select
     *            検索SQL
     * @param albumId
     *            アルバムID
     * @return アルバムアイテムリスト
     */
    public ArrayList<DeleteAlbumInfoItem> getDeleteAlbumInfo (Context context, int albumId, String Select) {
        ArrayList<DeleteAlbumInfoItem> list = new ArrayList<DeleteAlbumInfoItem>();
        Cursor cursor = null;

        // One instance serves every album row and the fallback below. Each list entry is therefore
        // this same object, holding the last values written to it.
        DeleteAlbumInfoItem album = new DeleteAlbumInfoItem();

        synchronized( CommonDao.mSyncObj ){
            try {
                // The caller's SQL, such as SELECT_ALBUM, is bound to albumId. The lock taken
                // above also covers both setAlbumTrack calls.
                cursor = CommonDao.getInstance().getDb().rawQuery(Select, new String[]{String.valueOf(albumId)});
                if (cursor != null && cursor.moveToFirst()) {
                    int counter = cursor.getCount();
                    for (int i = 0; i < counter; i++) {

                        // 同一のalbumオブジェクトを使用する
                        album.setAlbumName(cursor.getString(cursor.getColumnIndexOrThrow(ALBUMNAME)));
                        album.setAlbumArtistName(cursor.getString(cursor.getColumnIndexOrThrow(ALBUMARTIST)));
                        // Fills in the track count, the formatted titles and the thumbnail for
                        // this album id; the return value is ignored here.
                        setAlbumTrack(context, album, albumId);
                        list.add(album);
                        cursor.moveToNext();
                    }
                }

                // トラック情報を再取得し、結果に応じてMBAPID_ALBUMS_LIST3の名称で追加
                boolean ret = setAlbumTrack(context, album, albumId);
                // The second setAlbumTrack call runs whether or not an album row was found. If no
                // album row matched but the album id still has tracks, one entry is added with the
                // MBAPID_ALBUMS_LIST3 label and an empty artist. With neither an album row nor
                // tracks, the list stays empty.
                if (ret && list.isEmpty()){
                    album.setAlbumName(context.getResources().getString(R.string.MBAPID_ALBUMS_LIST3));
                    album.setAlbumArtistName("");

                    list.add(album);
                }

            } catch (Exception e) {
            } finally {
                Common.close(cursor);
            }
        }

        return list;
    }

    /**
     * アルバムトラック情報設定処理
     *
     * アルバムトラック情報を設定する
     *
     * @param context コンテキスト
     * @param album 設定先のアルバム情報
     * @param albumIdMemo アルバムID
     * @return トラックが取得できなかった場合のみfalse
     */
    private boolean setAlbumTrack(Context context, DeleteAlbumInfoItem album, int albumIdMemo) {
        int trackNo;
        String trackName;

        // Becomes false only when the track query gives no cursor or no rows. In that case the
        // album's track count, list and thumbnail are left as they were.
        boolean ret = true;

        // 外部ストレージ設定
        String ext = CommonControl.getExternalStorageConditions(context);

        // The condition text from CommonControl goes in at the %s of SELECT_ALBUMTRACK, after the
        // update-flag test and before ORDER BY.
        String sql = String.format(SELECT_ALBUMTRACK, ext);

        // アルバムのトラックを取得
        Cursor cursor = null;
        // Takes no lock itself. Within this class it is called only from inside
        // getDeleteAlbumInfo's CommonDao.mSyncObj block.
        try {
            cursor = CommonDao.getInstance().getDb().rawQuery(sql, new String[] {
                String.valueOf(albumIdMemo) });

            if (cursor != null && cursor.moveToFirst()) {

                int counter = cursor.getCount();
                // The count is the number of rows that match the album id, the update flag and the
                // storage condition.
                album.setAlbumTrackCount(counter);
                ArrayList<String> trackList = new ArrayList<String>();

                for (int i = 0; i < counter; i++) {
                    // アルバムアートを取得　1曲目のみ
                    if (i == 0) {
                        // Only the first row in the disc and track order supplies the cover art. A
                        // null bitmap leaves any earlier thumbnail in place.
                        int trackId = cursor.getInt(cursor.getColumnIndexOrThrow(AUDIOID));
                        Bitmap bm = CommonControl.getContentCoverArt(context, trackId);
                        if (bm != null) {
                            album.setThumbnail(bm);
                        }
                    }

                    // リストにデータを追加
                    trackNo = cursor.getInt(cursor.getColumnIndexOrThrow(TRACKNO));
                    trackName = cursor.getString(cursor.getColumnIndexOrThrow(TRACKNAME));
                    // A track number of 0 or less gives the bare title. Any other number is put in
                    // front, so track 3 named Intro becomes "3. Intro".
                    if (trackNo <= 0) {
                        trackName = String.format("%s", trackName);
                    } else {
                        trackName = String.format("%d. %s", trackNo, trackName);
                    }
                    trackList.add(trackName);

                    cursor.moveToNext();
                }

                // The list is assigned only after every row is read, so an exception part-way
                // leaves the album's earlier track list in place.
                album.setAlbumTrackArray(trackList);
            } else {
                ret = false;
            }

        } catch (Exception e) {
        } finally {
            Common.close(cursor);
        }
        return ret;
    }
}
