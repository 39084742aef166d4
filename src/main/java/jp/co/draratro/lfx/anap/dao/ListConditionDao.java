/*
 * Reads music-library list and lookup data from the shared SQLite database reached through the
 * CommonDao singleton: genre, artist and album lists written into a caller-supplied list, an album
 * thumbnail decoded to a Bitmap, and single names looked up by id. Every method except selectGenre
 * runs its query inside a block synchronized on CommonDao.mSyncObj, and each closes its cursor in
 * a finally block through Common.close. Exceptions from a query are caught and dropped, so callers
 * get an empty list, a null bitmap or an empty string instead.
 */
package jp.co.draratro.lfx.anap.dao;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.ListCondition;

/**
 * 一覧表示情報を取得するDAO
 *
 */
public class ListConditionDao {

	private static final String ALBUMID     = "ALBUMID";

	private static final String ALBUMYEAR   = "ALBUMYEAR";

	private static final String ALBUMSORT   = "ALBUMSORT";

	private static final String ALBUMARTIST = "ALBUMARTIST";

	private static final String ALBUMINITIAL = "ALBUMINITIAL";

	private static final String THUMBNAIL    = "THUMBNAIL";

	private static final String THUMBNAILFLAG = "THUMBNAILFLAG";

	private static final String ARTISTNAME = "ARTISTNAME";

	private static final int EXIST_THUMBNAIL_IN_DB = 1;

	/**
	 * The %s slot is filled by String.format in selectAlbum with extra conditions on alias A.
	 * Grouping by ALBUMID yields one row per album, and rows are ordered by sort name, then by id.
	 * Because of the LEFT JOIN, tracks with no matching album row still produce a row, with null
	 * album columns.
	 */
	private static final String SELECT_ALBUM =
			"SELECT "  +
					"A." + CommonDao.REFERENCEID_FLD_S + " AS " + ALBUMID + "," +
					"B." + CommonDao.RELEASEDATE_FLD_S + " AS " + ALBUMYEAR + "," +
					"B." + CommonDao.SORTNAME_FLD_S + " AS " + ALBUMSORT + "," +
					"B." + CommonDao.THUMBNAILFLAG_FLD_S + " AS " + THUMBNAILFLAG + "," +
					"B." + CommonDao.NAMEINITIAL_FLD_S + " AS " + ALBUMINITIAL +
					" FROM " + CommonDao.AUDIO_TBL_S + " AS A " +
					" LEFT JOIN " + CommonDao.AUDIOALBUM_TBL_S + " AS B " +
					" ON A." + CommonDao.REFERENCEID_FLD_S + " = B." + CommonDao.OBJECTID_FLD_S +
					" %s " +
					" GROUP BY " + ALBUMID +
					" ORDER BY " + ALBUMSORT + "," + ALBUMID + " ASC";

	private static final String SELECT_ALBUM_ARTIST =
			" SELECT " +
					CommonDao.ALBUMARTIST_FLD_S + " AS " + ALBUMARTIST +
					" FROM " + CommonDao.AUDIOALBUM_TBL_S +
					" WHERE " + CommonDao.OBJECTID_FLD_S + " =?";

	private static final String SELECT_THUMBNAIL =
			"SELECT " +
					CommonDao.THUMBNAIL_FLD_S + " AS " + THUMBNAIL +
					" FROM " + CommonDao.AUDIOALBUM_TBL_S +
					" WHERE " + CommonDao.OBJECTID_FLD_S + " =?";

	/**
	 * The subquery finds the artist id of the audio row whose object id is bound to the parameter.
	 * The outer query returns that artist's name.
	 */
	private static final String SELECT_ARTIST_NAME =
			"SELECT " +
					CommonDao.NAME_FLD_S + " AS " + ARTISTNAME +
					" FROM " + CommonDao.ARTIST_TBL_S +
					" WHERE " +
					"(" +
					"SELECT " + CommonDao.ARTIST_FLD_S +
					" FROM " + CommonDao.AUDIO_TBL_S +
					" WHERE " + CommonDao.OBJECTID_FLD_S + " = ?" +
					") = " + CommonDao.OBJECTID_FLD_S;

	/**
	 * ジャンル一覧を取得
	 *
	 * @param list ジャンル一覧リスト
	 */
	public static void selectGenre(ArrayList<ListCondition> list){
		list = ((list == null) ? new ArrayList<ListCondition>() : list);
		// Clearing first means the list holds only this query's rows, even when the query fails.
		list.clear();

		// The type codes are 1 for genre, 2 for artist and 261 for album. selectCategoryName
		// switches on the same values.
		int type = 1;

		// getCondition(true, 1) passes a single-space prefix to getConditionSQL, so the genre SQL
		// is built with a leading space before the condition text.
		String sql = CommonDao.getInstance().getOriginalGenreSQL(getCondition(true, type));
		Cursor cursor = null;
		try{
			cursor = CommonDao.getInstance().getDb().rawQuery(sql, null);
			CommonDao.setOriginalList(cursor, list, type);
		}catch (Exception e) {
		}finally {
			Common.close(cursor);
		}
	}

	/**
	 * アーティスト一覧を取得
	 *
	 * @param list アーティスト一覧リスト
	 */
	public static void selectArtist(ArrayList<ListCondition> list){
		list = ((list == null) ? new ArrayList<ListCondition>() : list);
		list.clear();

		int type = 2;
		Cursor cursor = null;
		String sql = CommonDao.getInstance().getOriginalArtistSQL(getCondition(true, type));
		// Unlike selectGenre, this query and the list fill are serialized with the other DAO
		// reads.
		synchronized (CommonDao.mSyncObj) {
			try{
				cursor = CommonDao.getInstance().getDb().rawQuery(sql, null);
				CommonDao.setOriginalList(cursor, list, type);
			}catch (Exception e) {
			}finally {
				Common.close(cursor);
			}
		}
	}

	/**
	 * アルバム一覧を取得する
	 *
	 * @param context コンテキスト
	 * @param list アルバム一覧リスト
	 */
	public static void selectAlbum(Context context, ArrayList<ListCondition> list){

		list = ((list == null) ? new ArrayList<ListCondition>() : list);
		list.clear();
		Cursor cursor = null;
		synchronized (CommonDao.mSyncObj) {
			try {
			    // Both conditions target alias "A", the audio table alias in SELECT_ALBUM. The
			    // codec condition is appended directly after the storage condition.
			    final String exConStr = CommonControl.getExternalStorageConditions(context, true, "A");
			    final String condiStr = exConStr + CommonControl.getCodecCondition(context, "A");
                final String sql = String.format(SELECT_ALBUM, condiStr);
                cursor = CommonDao.getInstance().getDb().rawQuery(sql,null);
                // moveToFirst returns false on an empty result, which leaves the list empty.
                // Otherwise the loop reads exactly getCount rows and advances with moveToNext
                // after each one.
                if(cursor!=null && cursor.moveToFirst()) {
                    int size = cursor.getCount();
                    for (int i = 0; i < size; i++) {
                        ListCondition con = new ListCondition();
                        con.setId(cursor.getInt(cursor.getColumnIndexOrThrow(ALBUMID)));
                        con.setReleaseYear(cursor.getInt(cursor.getColumnIndexOrThrow(ALBUMYEAR)));
                        con.setType(261);
                        con.setInitial(cursor.getString(cursor.getColumnIndexOrThrow(ALBUMINITIAL)));
                        con.setSortName(cursor.getString(cursor.getColumnIndexOrThrow(ALBUMSORT)));
                        // Only a flag equal to 1 marks the thumbnail as stored. Any other value,
                        // including 0, gives false.
                        con.setThumbnailExist(cursor.getInt(cursor.getColumnIndexOrThrow(THUMBNAILFLAG)) == EXIST_THUMBNAIL_IN_DB);
                        list.add(con);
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
	 *
	 * 指定のアルバムIDのサムネイルを取得
	 *
	 * @param id アルバムID
	 */
	public static Bitmap selectThumbnailToBitmap(int id){

		byte[] buf = null;
		Cursor cursor = null;
		synchronized (CommonDao.mSyncObj) {
			try {
				// The id is bound as a string parameter rather than concatenated into the SQL.
				cursor = CommonDao.getInstance().getDb().rawQuery(SELECT_THUMBNAIL, new String[] { String.valueOf(id)});
				if(cursor!=null && cursor.moveToFirst()) {
					buf = cursor.getBlob(cursor.getColumnIndexOrThrow(THUMBNAIL));
				}
			} catch (Exception e) {
			} finally {
				Common.close(cursor);
			}
		}

		// A missing row, a failed query or an empty blob all give null without decoding.
		// decodeByteArray also returns null when the bytes are not a decodable image.
		if (buf == null || buf.length == 0) {
			return null;
		} else {
			return BitmapFactory.decodeByteArray(buf, 0, buf.length);
		}
	}

	/**
	 * idではなく、typeで処理を分岐させる。
	 *
	 */
	public static String selectCategoryName(int id, int type) {
		StringBuilder sql = new StringBuilder();
		String ret = "";

		//SQLの最低限の文字列を作成
		sql.append("SELECT " + CommonDao.NAME_FLD_S + " FROM ");
		//typeで分岐
		switch (type) {
			case 261:
				sql.append(CommonDao.AUDIOALBUM_TBL_S);
				break;
			case 2:
				sql.append(CommonDao.ARTIST_TBL_S);
				break;
			case 1:
				sql.append(CommonDao.GENRE_TBL_S);
				break;
			// An unknown type returns "" without running any query.
			default:
				//条件に合致しない場合は、空の文字列を返す
				return ret;
		}
		// The int id is appended directly. For example, type 2 with id 5 gives "SELECT <name> FROM
		// <artist table> WHERE <objectid> = 5".
		sql.append(" WHERE " + CommonDao.OBJECTID_FLD_S + " = " + id);

		Cursor cursor = null;

		synchronized (CommonDao.mSyncObj) {
			try {
				cursor = CommonDao.getInstance().getDb().rawQuery(sql.toString(), null);
				if(cursor!=null && cursor.moveToFirst()) {
					// Only the first column of the first row is used. ret stays "" when there are
					// no rows.
					ret = cursor.getString(0);
				}
			} catch(Exception e) {
			} finally {
				Common.close(cursor);
			}
		}
		return ret;
	}

	public static String selectAlbumArtistNameForAlbumID(int id){

		String ret = "";
		String[] selectionArgs = new String[] { String.valueOf(id) };
		Cursor cursor = null;
		synchronized ( CommonDao.mSyncObj ) {
			try{
				// The album id matches OBJECTID in the album table. ret stays "" when no row
				// exists or the query throws.
				cursor = CommonDao.getInstance().getDb().rawQuery(SELECT_ALBUM_ARTIST, selectionArgs);
				if(cursor!=null && cursor.moveToFirst()) {
					ret = cursor.getString(cursor.getColumnIndexOrThrow(ALBUMARTIST));
				}
			}catch (Exception e) {
			}finally {
				Common.close(cursor);
			}
		}
		return ret;
	}

	private static String getCondition(boolean was, int type){
		// When was is true, a single space is passed as the prefix. When it is false, an empty
		// prefix is passed.
		String con = (was) ? " " : "";
		return CommonDao.getInstance().getConditionSQL(con, type);
	}

	/**
	 * trackId is an audio-table object id, not an artist id. The artist is resolved through
	 * SELECT_ARTIST_NAME's subquery, and "" is returned if nothing matches.
	 */
	public static String getArtistName(int trackId){
		String ret = "";
		String[] selectionArgs = new String[] { String.valueOf(trackId) };
		Cursor cursor = null;
		synchronized ( CommonDao.mSyncObj ) {
			try{
				cursor = CommonDao.getInstance().getDb().rawQuery(SELECT_ARTIST_NAME, selectionArgs);
				if(cursor!=null && cursor.moveToFirst()) {
					ret = cursor.getString(cursor.getColumnIndexOrThrow(ARTISTNAME));
				}
			}catch (Exception e) {
			}finally {
				Common.close(cursor);
			}
		}
		return ret;
	}
}
