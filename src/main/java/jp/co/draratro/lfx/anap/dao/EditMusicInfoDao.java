/*
 * Reads track, album, folder and genre data for a music-info editing screen from the shared
 * database that CommonDao holds, and turns the cursor rows into EditMusicInfoItem objects or plain
 * strings and counts. The SQL templates join the audio table (A) to its album, artist, genre and
 * folder rows with LEFT JOINs, so a track with no matching row still comes back, with nulls in
 * those columns. Each template has a "%s" slot where extra condition text is spliced in by
 * String.format. Every query runs while holding CommonDao.mSyncObj, and every cursor is closed
 * through Common.close in a finally block.
 */
package jp.co.draratro.lfx.anap.dao;

import android.content.Context;
import android.database.Cursor;

import com.draratro.ANAP.functions.playback.edit.EditMusicInfoItem;
import com.draratro.HAP.HDDAudioRemote.R;

import java.io.File;
import java.util.ArrayList;

import jp.co.draratro.lfx.anap.entity.Common;

/**
 * 楽曲情報編集画面のDBアクセスクラス。
 */
public class EditMusicInfoDao {

	/** AUDIOID */
	private static final String AUDIOID = "AUDIOID";
	/** ALBUMID */
	private static final String ALBUMID = "ALBUMID";
	/** ALBUM */
	private static final String ALBUM = "ALBUM";
	/** ALBUMYOMI */
	private static final String ALBUMYOMI = "ALBUMYOMI";
	/** ALBUMARTIST */
	private static final String ALBUMARTIST = "ALBUMARTIST";
	/** ALBUMYEAR */
	private static final String ALBUMYEAR = "ALBUMYEAR";
	/** THUMBNAIL */
	private static final String THUMBNAIL = "THUMBNAIL";
	/** TITLE */
	private static final String TITLE = "TITLE";
	/** TITLEYOMI */
	private static final String TITLEYOMI = "TITLEYOMI";
	/** ARTIST */
	private static final String ARTIST = "ARTIST";
	/** ARTISTYOMI */
	private static final String ARTISTYOMI = "ARTISTYOMI";
	/** TRACKNO */
	private static final String TRACKNO = "TRACKNO";
	/** YEAR */
	private static final String YEAR = "YEAR";
	/** GENRE */
	private static final String GENRE = "GENRE";
	/** DISCNO */
	private static final String DISCNO = "DISCNO";
	/** STORAGEID */
	private static final String STORAGEID = "STORAGEID";
	/** FOLDERIDPATH */
	private static final String FOLDERIDPATH = "FOLDERIDPATH";
	/** FILENAME */
	private static final String FILENAME = "FILENAME";
	/** FORMAT */
	private static final String FORMAT = "FORMAT";
	/** SAMPLERATE */
	private static final String SAMPLERATE = "SAMPLERATE";
	/** BITWIDTH */
	private static final String BITWIDTH = "BITWIDTH";
	/** BITRATE */
	private static final String BITRATE = "BITRATE";
	/** FOLDERNAME */
	private static final String FOLDERNAME = "FOLDERNAME";

	/** 該当指定値を楽曲編集情報で取得するためのSQL文(楽曲選択) */
	private static final String COMMON_SELECTION =
			"SELECT " +
					"A." + CommonDao.OBJECTID_FLD_S + " AS " + AUDIOID + ", " +
					"A." + CommonDao.REFERENCEID_FLD_S + " AS " + ALBUMID + ", " +
					"B." + CommonDao.NAME_FLD_S + " AS " + ALBUM + ", " +
					"B." + CommonDao.ALBUMYOMI_FLD_S + " AS " + ALBUMYOMI + ", " +
					"B." + CommonDao.ALBUMARTIST_FLD_S + " AS " + ALBUMARTIST + ", " +
					"B." + CommonDao.RELEASEDATE_FLD_S + " AS " + ALBUMYEAR + ", " +
					"A." + CommonDao.NAME_FLD_S + " AS " + TITLE + ", " +
					"A." + CommonDao.TRACKYOMI_FLD_S + " AS " + TITLEYOMI + ", " +
					"C." + CommonDao.NAME_FLD_S + " AS " + ARTIST + ", " +
					"C." + CommonDao.ARTISTYOMI_FLD_S + " AS " + ARTISTYOMI + ", " +
					"A." + CommonDao.TRACKNO_FLD_S + " AS " + TRACKNO + ", " +
					"A." + CommonDao.RELEASEDATE_FLD_S + " AS " + YEAR + ", " +
					"D." + CommonDao.NAME_FLD_S + " AS " + GENRE + ", " +
					"A." + CommonDao.DISCNO_FLD_S + " AS " + DISCNO + ", " +
					"A." + CommonDao.IMPORTTYPE_FLD_S + " AS " + STORAGEID + ", " +
					"A." + CommonDao.FILENAME_FLD_S + " AS " + FILENAME + ", " +
					"E." + CommonDao.PHYSICALPATH_FLD_S + " AS " + FOLDERIDPATH + ", " +
					"A." + CommonDao.AUDIOCODECS_FLD_S + " AS " + FORMAT + ", " +
					"A." + CommonDao.AUDIOSAMPLERATE_FLD_S + " AS " + SAMPLERATE + ", " +
					"A." + CommonDao.AUDIOBITWIDTH_FLD_S + " AS " + BITWIDTH + ", " +
					"A." + CommonDao.AUDIOBITRATE_FLD_S + " AS " + BITRATE;

	/** 該当指定値を楽曲編集情報で取得するためのSQL文(結合条件) */
	private static final String COMMON_JOIN =
			" LEFT JOIN " +
					CommonDao.AUDIOALBUM_TBL_S +
					" AS B " +
					" ON B." + CommonDao.OBJECTID_FLD_S + " = A." + CommonDao.REFERENCEID_FLD_S +
					" LEFT JOIN " +
					CommonDao.ARTIST_TBL_S +
					" AS C " +
					" ON C." + CommonDao.OBJECTID_FLD_S + " = A." + CommonDao.ARTIST_FLD_S +
					" LEFT JOIN " +
					CommonDao.GENRE_TBL_S +
					" AS D " +
					" ON D." + CommonDao.OBJECTID_FLD_S + " = A." + CommonDao.GENRE_FLD_S +
					" LEFT JOIN " +
					CommonDao.FOLDER_TBL_S +
					" AS E " +
					" ON E." + CommonDao.OBJECTID_FLD_S + " = A." + CommonDao.PARENTID_FLD_S;

	/** 該当指定値を楽曲編集情報で取得するためのSQL文(ソート順) */
	public static final String COMMON_ORDER =
			" ORDER BY " +
					"CASE " + "WHEN A." + CommonDao.DISCNO_FLD_S + " = 0 " + "THEN 2 " + "ELSE 1 " + "END , " +
					"A." + CommonDao.DISCNO_FLD_S + " , " +
					"CASE " + "WHEN A." + CommonDao.TRACKNO_FLD_S + " = 0 " + "THEN 2 " + "ELSE 1 " + "END , " +
					"A." + CommonDao.TRACKNO_FLD_S + " , " +
					"A." + CommonDao.SORTNAME_FLD_S + " ";

	/**
	 * 選択アルバム内の楽曲リスト取得 SQL文
	 * PARAM:REFERENCEID
	 */
	public static final String SELECT_ALBUM =
			COMMON_SELECTION +
					" FROM " +
					CommonDao.AUDIO_TBL_S +
					" AS A" + COMMON_JOIN +
					" WHERE A." + CommonDao.REFERENCEID_FLD_S + " = ? " +
					" AND A." + CommonDao.UPDATEFLAG_FLD_S + " >= " + 752 + " %s " +
					COMMON_ORDER;

	/**
	 * 選択音楽ファイルの楽曲情報取得 SQL文
	 * PARAM:OBJECTID
	 */
	public static final String SELECT_TRACK =
			COMMON_SELECTION +
					" FROM " +
					CommonDao.AUDIO_TBL_S +
					" AS A " + COMMON_JOIN +
					" WHERE A." + CommonDao.OBJECTID_FLD_S + "= ? " +
					" AND A." + CommonDao.UPDATEFLAG_FLD_S + " >= " + 752 + " %s " +
					COMMON_ORDER;

	/**
	 * 選択フォルダ内の楽曲リスト取得 SQL文
	 * PARAM:PARENTID
	 */
	public static final String SELECT_FOLDER =
			COMMON_SELECTION +
					" FROM " +
					CommonDao.AUDIO_TBL_S +
					" AS A" + COMMON_JOIN +
					" WHERE A." + CommonDao.PARENTID_FLD_S + " = ? " +
					" AND A." + CommonDao.UPDATEFLAG_FLD_S + " >= " + 752 + " %s " +
					COMMON_ORDER;

	/**
	 * フォルダ&アルバム選択の楽曲リスト取得 SQL文
	 * PARAM:REFERENCEID,PARENTID
	 */
	public static final String SELECT_FOLDERALBUM =
			COMMON_SELECTION +
					" FROM " +
					CommonDao.AUDIO_TBL_S +
					" AS A" + COMMON_JOIN +
					" WHERE A." + CommonDao.REFERENCEID_FLD_S + " = ? " +
					" AND A." + CommonDao.PARENTID_FLD_S + " = ? " +
					" AND A." + CommonDao.UPDATEFLAG_FLD_S + " >= " + 752 + " %s " +
					COMMON_ORDER;

	/**
	 * 選択フォルダ内のアルバム情報 取得SQL文
	 * PARAM:PARENTID
	 */
	public static final String SELECT_FOLDER_ALBUM =
			"SELECT " +
					"A." + CommonDao.OBJECTID_FLD_S + " AS " + AUDIOID + ", " +
					"A." + CommonDao.REFERENCEID_FLD_S + " AS " + ALBUMID + ", " +
					"B." + CommonDao.NAME_FLD_S + " AS " + ALBUM + ", " +
					"B." + CommonDao.ALBUMYOMI_FLD_S + " AS " + ALBUMYOMI + ", " +
					"B." + CommonDao.ALBUMARTIST_FLD_S + " AS " + ALBUMARTIST + ", " +
					"B." + CommonDao.RELEASEDATE_FLD_S + " AS " + ALBUMYEAR + ", " +
					"B." + CommonDao.THUMBNAIL_FLD_S + " AS " + THUMBNAIL +
					" FROM " +
					CommonDao.AUDIO_TBL_S +
					" AS A " +
					" LEFT JOIN " +
					CommonDao.AUDIOALBUM_TBL_S +
					" AS B " +
					"ON B." + CommonDao.OBJECTID_FLD_S + " = A." + CommonDao.REFERENCEID_FLD_S +
					" WHERE A." + CommonDao.PARENTID_FLD_S + " = ? " +
					"AND A." + CommonDao.UPDATEFLAG_FLD_S + " >= " + 752 +
					" %s " +
					" GROUP BY " + ALBUMID +
					" ORDER BY " +
					"B." + CommonDao.SORTNAME_FLD_S + "," +
					ALBUMID +
					", A." + CommonDao.TRACKNO_FLD_S;

	/**
	 * 楽曲編集情報を取得する。
	 * @param con Context
	 * @param selectSql SQL条件
	 * @param obj 条件値
	 * @return EditMusicInfoItemリスト
	 */
	public ArrayList<EditMusicInfoItem> getEditMusicInfo(Context con, String selectSql,
			Integer... obj) {
		// Every exit path returns this same list, so callers get an empty list rather than null
		// when there are no bind values, no rows or an early failure.
		ArrayList<EditMusicInfoItem> list = new ArrayList<EditMusicInfoItem>();
		Cursor cursor = null;

		// Each "?" in the templates needs a bind value, so with no values the query is skipped;
		// obj is null only when a caller passes null explicitly to the varargs.
		if (obj == null || obj.length <= 0) {
			return list;
		}


		// rawQuery binds only strings, so each Integer is turned into text in order; for
		// SELECT_FOLDERALBUM the first value binds REFERENCEID and the second PARENTID.
		String[] items = new String[obj.length];
		for (int i = 0; i < obj.length; i++) {
			items[i] = String.valueOf(obj[i]);
		}

		// Holding the shared lock keeps this query and cursor read from interleaving with other
		// code that locks CommonDao.mSyncObj around the same database.
		synchronized (CommonDao.mSyncObj) {
			try {
				cursor = CommonDao.getInstance().getDb().rawQuery(selectSql, items);
				// moveToFirst returns false for an empty result; the early return still runs the
				// finally block, so the cursor is closed.
				if (cursor == null || !cursor.moveToFirst()) {
					return list;
				}
				int num = cursor.getCount();

				// Rows arrive in COMMON_ORDER: tracks with a nonzero disc number first, by disc,
				// then disc 0 last; within that, nonzero track numbers before 0, then sort name.
				// Discs 2, 0 and 1 therefore come back as 1, 2, 0.
				for (int i = 0; i < num; i++) {
					EditMusicInfoItem editItem = new EditMusicInfoItem();
					// Android's getInt yields 0 for a null column, so a track with no album
					// reference gets album id 0 rather than an error.
					editItem.setAudioId(cursor.getInt(cursor.getColumnIndexOrThrow(AUDIOID)));
					editItem.setAlbumId(cursor.getInt(cursor.getColumnIndexOrThrow(ALBUMID)));

					// Each editable text field is passed to both its plain setter and its
					// setInitial setter with the same value read from the row.
					String tmp = cursor.getString(cursor.getColumnIndexOrThrow(ALBUM));
					editItem.setAlbum(tmp);
					editItem.setInitialAlbum(tmp);

					tmp = cursor.getString(cursor.getColumnIndexOrThrow(ALBUMYOMI));
					editItem.setAlbumYomi(tmp);
					editItem.setInitialAlbumYomi(tmp);

					tmp = cursor.getString(cursor.getColumnIndexOrThrow(ALBUMARTIST));
					editItem.setAlbumArtist(tmp);
					editItem.setInitialAlbumArtist(tmp);

					tmp = cursor.getString(cursor.getColumnIndexOrThrow(ALBUMYEAR));
					editItem.setAlbumYear(tmp);
					editItem.setInitialAlbumYear(tmp);

					tmp = cursor.getString(cursor.getColumnIndexOrThrow(TITLE));
					editItem.setTitle(tmp);
					editItem.setInitialTitle(tmp);

					tmp = cursor.getString(cursor.getColumnIndexOrThrow(TITLEYOMI));
					editItem.setTitleYomi(tmp);
					editItem.setInitialTitleYomi(tmp);

					tmp = cursor.getString(cursor.getColumnIndexOrThrow(ARTIST));
					editItem.setArtist(tmp);
					editItem.setInitialArtist(tmp);

					tmp = cursor.getString(cursor.getColumnIndexOrThrow(ARTISTYOMI));
					editItem.setArtistYomi(tmp);
					editItem.setInitialArtistYomi(tmp);

					tmp = cursor.getString(cursor.getColumnIndexOrThrow(TRACKNO));
					editItem.setTrackNo(tmp);
					editItem.setInitialTrackNo(tmp);

					tmp = cursor.getString(cursor.getColumnIndexOrThrow(YEAR));
					editItem.setYear(tmp);
					editItem.setInitialYear(tmp);

					tmp = cursor.getString(cursor.getColumnIndexOrThrow(GENRE));
					// A null or empty genre, which the LEFT JOIN gives when the track's genre id
					// has no genre row, is replaced by the MBAPID_GENRES_LIST3 string resource.
					if (tmp == null || tmp.isEmpty()) {
						tmp = con.getString(R.string.MBAPID_GENRES_LIST3);
					}
					editItem.setGenre(tmp);
					editItem.setInitialGenre(tmp);

					// getString returns the integer disc column as text, which is why the zero
					// check compares against the string "0".
					tmp = cursor.getString(cursor.getColumnIndexOrThrow(DISCNO));
					if ("0".equals(tmp)) {
						// 0の場合は表記なし
						tmp = "";
					}
					editItem.setDiscNo(tmp);
					editItem.setInitialDiscNo(tmp);

					// The STORAGEID alias actually carries the IMPORTTYPE column;
					// Common.getStorageName turns that number into the display name stored on the
					// item.
					int storage = cursor.getInt(cursor.getColumnIndexOrThrow(STORAGEID));
					editItem.setStorageName(Common.getStorageName(con, storage));

					tmp = cursor.getString(cursor.getColumnIndexOrThrow(FOLDERIDPATH));
					editItem.setFolderIdPath(tmp);

					tmp = cursor.getString(cursor.getColumnIndexOrThrow(FILENAME));
					editItem.setFileName(tmp);

					// The four numeric audio columns are not stored separately; Common.getFormat
					// combines them into the single codec string set below.
					int fmt = cursor.getInt(cursor.getColumnIndexOrThrow(FORMAT));
					int sRate = cursor.getInt(cursor.getColumnIndexOrThrow(SAMPLERATE));
					int bWidth = cursor.getInt(cursor.getColumnIndexOrThrow(BITWIDTH));
					int bRate = cursor.getInt(cursor.getColumnIndexOrThrow(BITRATE));
					tmp = Common.getFormat(fmt, sRate, bWidth, bRate);
					editItem.setCodec(tmp);

					list.add(editItem);
					// The cursor is advanced only after the item is added; if any read throws, the
					// empty catch ends the loop and the rows already added are returned.
					cursor.moveToNext();
				}
			} catch (Exception e) {

			} finally {
				// Runs on normal completion, early return and exception alike; Common.close
				// receives the cursor even when it is still null.
				Common.close(cursor);
			}
		}
		return list;
	}

	/**
	 * 楽曲編集情報の件数を取得する。
	 * @param con Context
	 * @param selectKey 選択したキー
	 * @param selectSql SQL条件
	 * @return 件数
	 */
	public int getCount(Context con, int selectKey, String selectSql) {
		// Runs selectSql exactly as given, with the one bound value selectKey; no %s formatting
		// happens here.
		Cursor cursor = null;
		int count = 0;
		synchronized (CommonDao.mSyncObj) {
			try {
				cursor = CommonDao.getInstance().getDb()
						.rawQuery(selectSql, new String[]{String.valueOf(selectKey)});
				if (cursor != null) {
					// getCount counts all rows of the query, so for a grouped query the result is
					// the number of groups rather than the number of tracks.
					count = cursor.getCount();
				}
			} catch (Exception e) {
				// Any failure while querying or counting reports zero rows.
				count = 0;
			} finally {
				Common.close(cursor);
			}
		}
		return count;
	}

	/**
	 * フォルダに含まれるアルバム情報リストを取得する。
	 * @param con Context
	 * @param selectKey 選択したキー
	 * @param selectSql SQL条件
	 * @return EditMusicInfoItemリスト
	 */
	public ArrayList<EditMusicInfoItem> getAlbumInfoOfFolder(Context con, int selectKey,
			String selectSql) {
		ArrayList<EditMusicInfoItem> list = new ArrayList<EditMusicInfoItem>();
		Cursor cursor = null;

		// This method always uses SELECT_FOLDER_ALBUM; the selectSql argument only fills its %s
		// slot as extra condition text, and selectKey is bound to PARENTID.
		selectSql = String.format(SELECT_FOLDER_ALBUM, selectSql);

		synchronized (CommonDao.mSyncObj) {
			try {
				cursor = CommonDao.getInstance().getDb()
						.rawQuery(selectSql, new String[]{String.valueOf(selectKey)});
				// GROUP BY ALBUMID makes one row per album found in the folder; AUDIOID in such a
				// row comes from one of that album's tracks, with no aggregate choosing which.
				if (cursor == null || !cursor.moveToFirst()) {
					return list;
				}
				int num = cursor.getCount();

				for (int i = 0; i < num; i++) {
					EditMusicInfoItem info = new EditMusicInfoItem();
					info.setAudioId(cursor.getInt(cursor.getColumnIndexOrThrow(AUDIOID)));
					info.setAlbumId(cursor.getInt(cursor.getColumnIndexOrThrow(ALBUMID)));

					String tmp = cursor.getString(cursor.getColumnIndexOrThrow(ALBUM));
					info.setAlbum(tmp);
					info.setInitialAlbum(tmp);

					tmp = cursor.getString(cursor.getColumnIndexOrThrow(ALBUMYOMI));
					info.setAlbumYomi(tmp);
					info.setInitialAlbumYomi(tmp);

					tmp = cursor.getString(cursor.getColumnIndexOrThrow(ALBUMARTIST));
					info.setAlbumArtist(tmp);
					info.setInitialAlbumArtist(tmp);

					tmp = cursor.getString(cursor.getColumnIndexOrThrow(ALBUMYEAR));
					info.setAlbumYear(tmp);
					info.setInitialAlbumYear(tmp);

					// Only the thumbnail blob's presence is recorded: a non-null blob sets the
					// album-art flag, and a null blob leaves the item's flag untouched.
					byte[] thumb = cursor.getBlob(cursor.getColumnIndexOrThrow(THUMBNAIL));
					if (thumb != null) {
						info.setAlbumArtExist(true);
					}

					list.add(info);
					cursor.moveToNext();
				}
			} catch (Exception e) {

			} finally {
				Common.close(cursor);
			}
		}
		return list;
	}

	/**
	 * 取得した楽曲の中に含まれるジャンル一覧を取得する。
	 * @param con Context
	 * @param selectSql SQL条件
	 * @return EditMusicInfoItemリスト
	 */
	public ArrayList<EditMusicInfoItem> getGenres(Context con, String selectSql) {
		ArrayList<EditMusicInfoItem> list = new ArrayList<EditMusicInfoItem>();
		Cursor cursor = null;

		// The inner query restricts the audio table with the caller's %s text and groups by genre
		// id to get distinct ids; the outer LEFT JOIN looks up their names, regroups by genre
		// object id and sorts by name.
		String selectGenre = "SELECT " +
				"B." + CommonDao.NAME_FLD_S + " AS " + GENRE +
				" FROM (" +
				"SELECT " +
				CommonDao.GENRE_FLD_S +
				" FROM " +
				CommonDao.AUDIO_TBL_S +
				" %s" +
				" GROUP BY " +
				CommonDao.GENRE_FLD_S +
				") AS A " +
				" LEFT JOIN " +
				CommonDao.GENRE_TBL_S +
				" AS B " +
				" ON A." + CommonDao.GENRE_FLD_S + " = B." + CommonDao.OBJECTID_FLD_S +
				" GROUP BY B." + CommonDao.OBJECTID_FLD_S +
				" ORDER BY B." + CommonDao.NAME_FLD_S;

		// selectSql is spliced in as raw SQL text and carries its own conditions, so the query
		// below binds no arguments.
		selectGenre = String.format(selectGenre, selectSql);

		synchronized (CommonDao.mSyncObj) {
			try {
				cursor = CommonDao.getInstance().getDb().rawQuery(selectGenre, null);
				if (cursor == null || !cursor.moveToFirst()) {
					return list;
				}

				int num = cursor.getCount();

				for (int i = 0; i < num; i++) {
					EditMusicInfoItem info = new EditMusicInfoItem();
					String tmp = cursor.getString(cursor.getColumnIndexOrThrow(GENRE));
					// Genre ids with no genre row all have a null B object id, so GROUP BY puts
					// them into one row, which is shown as the MBAPID_GENRES_LIST3 text.
					if (tmp == null || tmp.isEmpty()) {
						tmp = con.getString(R.string.MBAPID_GENRES_LIST3);
					}
					info.setGenre(tmp);

					list.add(info);
					cursor.moveToNext();
				}
			} catch (Exception e) {

			} finally {
				Common.close(cursor);
			}
		}
		return list;
	}

	/**
	 * アルバムIDから含まれる、音楽ファイルIDリストを取得する。
	 * @param con Context
	 * @param referenceId アルバムID
	 * @return 楽曲IDリスト
	 */
	public ArrayList<Integer> getAudioIdsOfAlbum(Context con, int referenceId) {
		CommonDao dao = CommonDao.getInstance();
		// Delegates to CommonDao with a fixed third argument of 2; the id list comes entirely from
		// that call.
		return dao.getAudioIdsOfAlbum(con, referenceId, 2);
	}

	/**
	 * ディレクトリパス取得
	 *
	 * @param idpath id/id/id/id/・・・・
	 * @return フォルダ表示用文字列
	 */
	public String getFolderPath(String idpath) {

		// Starts empty, and each resolved folder name is appended followed by File.separator, so a
		// nonempty result always ends with a separator.
		String foldername = "";
		Cursor vCursor = null;
		synchronized (CommonDao.mSyncObj) {
			try {
				// For example, "3/15/42" gives three lookups, and names "Music", "Rock" and "Live"
				// become "Music/Rock/Live/" on a system whose separator is "/". A null idpath
				// throws here and leaves the result "".
				String[] folderIds = idpath.split("/");

				if (folderIds != null) {
					for (String id : folderIds) {
						// 前回のフォルダ検索で開いたカーソルを閉じる
						Common.close(vCursor);
						// Each id is looked up separately through SearchDao.SELECT_FOLDERPATH, and
						// the FOLDERNAME column is read from the first row only.
						vCursor = CommonDao.getInstance().getDb().rawQuery(
								SearchDao.SELECT_FOLDERPATH, new String[]{String.valueOf(id)});
						if (vCursor != null) {
							// An id with no matching row, such as the empty first element from a
							// leading "/", adds nothing, so the path just skips that level.
							if (vCursor.moveToFirst()) {
								foldername += vCursor.getString(vCursor
										.getColumnIndexOrThrow(FOLDERNAME)) + File.separator;
							}
						}
					}
				}

			} catch (Exception ex) {

			} finally {
				// Closes the cursor from the last loop pass; cursors from earlier passes were
				// already closed at the top of each pass.
				Common.close(vCursor);
			}


		}

		// If a lookup throws partway through, the names gathered before the failure are still
		// returned.
		return foldername;
	}

	/**
	 * フォルダ名取得
	 * @param folderId フォルダID
	 * @return フォルダ名
	 */
	public String getFolderName(int folderId) {
		CommonDao dao = CommonDao.getInstance();
		// Delegates the lookup entirely to CommonDao.getFolderName.
		return dao.getFolderName(folderId);
	}

}
