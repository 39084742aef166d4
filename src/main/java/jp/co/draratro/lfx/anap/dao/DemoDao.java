/*
 * Loads one track by object id for a demo display, joining in its album and artist names, and
 * returns it as a ListAreaDemo. That type adds artist, file name, codec text and display time to
 * the ListAreaAudio fields. selectDemoInfo holds CommonDao.mSyncObj while it queries CommonDao's
 * shared database and copies the aliased columns. It then derives the codec text through
 * Common.getFormat and the time text through Common.getTimeForDisp. If no row is found or an
 * exception occurs, the object is returned as freshly constructed.
 */
package jp.co.draratro.lfx.anap.dao;

import android.content.Context;
import android.database.Cursor;

import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;

public class DemoDao {

    private static final String TRACKID    = "TRACKID";
    private static final String TRACKNAME  = "TRACKNAME";
    private static final String ALBUMNAME  = "ALBUMNAME";
    private static final String ARTISTNAME = "ARTISTNAME";
    private static final String FILENAME   = "FILENAME";
    private static final String RATINGTYPE = "RATINGTYPE";
    private static final String FORMAT     = "FORMAT";
    private static final String DURATION   = "DURATION";
    private static final String SAMPLERATE = "SAMPLERATE";
    private static final String BITRATE    = "BITRATE";
    private static final String BITWIDTH   = "BITWIDTH";

    /**
     * The left joins keep the track when its album or artist row is absent, and those names are
     * then read as null. The rating value column is exposed as RATINGTYPE and passed to
     * setRatingType.
     */
    private static final String SELECT_DEMO_INFO = "SELECT "
        + "A." + CommonDao.OBJECTID_FLD_S + " AS " + TRACKID + ","
        + "A." + CommonDao.NAME_FLD_S + " AS " + TRACKNAME + ","
        + "A." + CommonDao.FILENAME_FLD_S + " AS " + FILENAME + ","
        + "A." + CommonDao.AUDIOCODECS_FLD_S + " AS " + FORMAT + ","
        + "B." + CommonDao.NAME_FLD_S + " AS " + ALBUMNAME + ","
        + "C." + CommonDao.NAME_FLD_S + " AS " + ARTISTNAME + ","
        + "A." + CommonDao.RATINGVALUE_FLD_S + " AS " + RATINGTYPE + ","
        + "A." + CommonDao.DURATION_FLD_S + " AS " + DURATION + ","
        + "A." + CommonDao.AUDIOSAMPLERATE_FLD_S + " AS " + SAMPLERATE + ","
        + "A." + CommonDao.AUDIOBITRATE_FLD_S + " AS " + BITRATE + ","
        + "A." + CommonDao.AUDIOBITWIDTH_FLD_S + " AS " + BITWIDTH
        + " FROM " + CommonDao.AUDIO_TBL_S + " AS A"
        + " LEFT JOIN " + CommonDao.AUDIOALBUM_TBL_S + " AS B"
        + " ON A." + CommonDao.REFERENCEID_FLD_S + " = B." + CommonDao.OBJECTID_FLD_S
        + " LEFT JOIN " + CommonDao.ARTIST_TBL_S + " AS C"
        + " ON A." + CommonDao.ARTIST_FLD_S + " = C." + CommonDao.OBJECTID_FLD_S
        + " WHERE A." + CommonDao.OBJECTID_FLD_S + " = ?"
        + " ORDER BY A." + CommonDao.OBJECTID_FLD_S + " ASC";

    /**
     * A non-static inner class, so each instance is tied to a DemoDao, and outside this class it
     * can only be created through an existing DemoDao. Its own string fields are empty strings
     * until set.
     */
    public class ListAreaDemo extends ListAreaAudio {

        private String mArtistName = "";
        private String mFileName = "";
        private String mCodec = "";
        private String mTime = "";

        /**
         * アーティスト名を設定する
         *
         * @param name
         */
        public void setArtistName (String name) {
            mArtistName = name;
        }

        /**
         * アーティスト名を返す
         *
         * @return mArtistName アーティスト名
         */
        public String getArtistName () {
            return mArtistName;
        }

        /**
         * ファイルパスを設定する
         *
         * @param name
         */
        public void setFileName (String name) {
            mFileName = name;
        }

        /**
         * ファイルパスを返す
         *
         * @return mFileName ファイルパス
         */
        public String getFileName () {
            return mFileName;
        }

        /**
         * コーデック名を設定する
         *
         * @param codec
         */
        public void setCodec(String codec) {
            mCodec = codec;
        }

        /**
         * コーデック名を返す
         *
         * @return mCodec コーデック名
         */
        public String getCodec() {
            return mCodec;
        }

        /**
         * 再生時間を設定する
         *
         * @param time
         */
        public void setTime(String time) {
            mTime = time;
        }

        /**
         * 再生時間を返す
         *
         * @return mTime 再生時間
         */
        public String getTime() {
            return mTime;
        }
    }

    /**
     * トラック情報取得処理
     *
     * 引数のtrackIdに対応するトラック情報を取得する
     *
     * @param con
     *            Androidコンテキスト
     * @param trackId
     *            トラックID
     * @return オーディオアイテム (情報取得失敗の時は初期値のまま)
     */
    public ListAreaDemo selectDemoInfo(Context con, int trackId) {
        Cursor cursor = null;
        // Created before the query so that the caller always gets an object. With no matching row
        // or a failure, it keeps its initial values.
        ListAreaDemo audio = new ListAreaDemo();

        synchronized( CommonDao.mSyncObj ){
            try {
                // The single ? is bound to the track id. Only the first row of the result is read.
                cursor = CommonDao.getInstance().getDb().rawQuery(SELECT_DEMO_INFO, new String[] { String.valueOf(trackId) });
                if (cursor != null && cursor.moveToFirst()) {

                    // 1件しか取得できない
                    if (cursor.getCount() >= 1) {

                        audio.setId(cursor.getInt(cursor.getColumnIndexOrThrow(TRACKID)));
                        audio.setName(cursor.getString(cursor.getColumnIndexOrThrow(TRACKNAME)));
                        audio.setAlbumName(cursor.getString(cursor.getColumnIndexOrThrow(ALBUMNAME)));
                        audio.setArtistName(cursor.getString(cursor.getColumnIndexOrThrow(ARTISTNAME)));
                        audio.setFileName(cursor.getString(cursor.getColumnIndexOrThrow(FILENAME)));
                        audio.setRatingType(cursor.getInt(cursor.getColumnIndexOrThrow(RATINGTYPE)));

                        // フォーマット値
                        int format = cursor.getInt(cursor.getColumnIndexOrThrow(FORMAT));
                        // サンプリング周波数値
                        int samplerate = cursor.getInt(cursor.getColumnIndexOrThrow(SAMPLERATE));
                        // ビットレート値
                        int bitrate = cursor.getInt(cursor.getColumnIndexOrThrow(BITRATE));
                        // ビット幅
                        int bitwidth = cursor.getInt(cursor.getColumnIndexOrThrow(BITWIDTH));

                        audio.setFormat(format);
                        audio.setSampleRate(samplerate);
                        audio.setBitRate(bitrate);
                        audio.setBitWidth(bitwidth);

                        // コーデック名を設定
                        String codec = Common.getFormat(format, samplerate, bitwidth, bitrate);
                        // The codec text is derived from the raw format, sample rate, bit width
                        // and bit rate, which are also stored one by one above. Common.getFormat
                        // takes them as format, sample rate, bit width, bit rate, an order that
                        // differs from the setter calls.
                        audio.setCodec(codec);

                        // 再生時間を設定
                        int duration = cursor.getInt(cursor.getColumnIndexOrThrow(DURATION));
                        // The raw duration is kept alongside its display text, so both come from
                        // the same column value.
                        audio.setDuration(duration);

                        // 表示用の再生時間を設定
                        String time = Common.getTimeForDisp(duration);
                        audio.setTime(time);
                    }
                }
            } catch (Exception e) {
            } finally {
                // Closes the cursor on both paths. Because exceptions are discarded, the caller
                // sees a failed read only as an object still holding its initial values, the same
                // as a missing track.
                Common.close(cursor);
            }
        }

        return audio;
    }

}
