/*
 * Reads audio track rows from the main database through CommonDao into ListAreaAudio entities for
 * list screens. One query fills a single entity by id and another looks up a track's title or file
 * name. The remaining queries share one joined list query whose %s slot is filled with AND
 * conditions built from settings or supplied by the caller before it runs. Every query holds
 * CommonDao.mSyncObj for its whole run and closes its cursor in finally. A static cancel flag, set
 * through setAudioForBoostCancelled, lets another thread stop the plain list load between rows.
 */
package jp.co.draratro.lfx.anap.dao;

import android.content.Context;
import android.database.Cursor;

import com.draratro.ANAP.framework.util.DevLog;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;

public class ListAreaDao {

	/**
	 * Fetches the detail columns for one track by object id; LIMIT 1 keeps at most one row.
	 */
	private static final String SELECT_AUDIO_INFO = " SELECT " + CommonDao.ARTIST_FLD_S + " AS ARTISTID," + CommonDao.NAME_FLD_S
			+ " AS TRACKNAME," + CommonDao.TRACKNO_FLD_S + " AS TRACKNO," + CommonDao.DURATION_FLD_S + " AS DURATION,"
			+ CommonDao.RATINGVALUE_FLD_S + " AS RATINGTYPE," + CommonDao.USECOUNT_FLD_S + " AS USECOUNT,"
			+ CommonDao.AUDIOCODECS_FLD_S + " AS FORMAT," + CommonDao.AUDIOSAMPLERATE_FLD_S + " AS SAMPLERATE,"
			+ CommonDao.AUDIOBITRATE_FLD_S + " AS BITRATE," + CommonDao.AUDIOBITWIDTH_FLD_S + " AS BITWIDTH,"
			+ CommonDao.POSSIBLEPLAYBACK_FLD_S + " AS PLAYABLE," + CommonDao.IMPORTTYPE_FLD_S + " AS IMPORTTYPE FROM "
			+ CommonDao.AUDIO_TBL_S + " WHERE " + CommonDao.OBJECTID_FLD_S + " =? LIMIT 1 ";

	/**
	 * These aliases must match the AS names in the query strings, since getColumnIndexOrThrow
	 * throws when a name is not found.
	 */
	private static final String TRACKNAME = "TRACKNAME";
	private static final String TRACKNO = "TRACKNO";
	private static final String ARTISTID = "ARTISTID";
	private static final String DURATION = "DURATION";
	private static final String RATINGTYPE = "RATINGTYPE";
	private static final String USECOUNT = "USECOUNT";
	private static final String FORMAT = "FORMAT";
	private static final String SAMPLERATE = "SAMPLERATE";
	private static final String BITRATE = "BITRATE";
	private static final String BITWIDTH = "BITWIDTH";
	private static final String PLAYABLE = "PLAYABLE";
	private static final String IMPORTTYPE = "IMPORTTYPE";

	/**
	 * Tracks joined with album (B), artist (C) and genre (D); only album columns are selected from
	 * the joins, and the left joins keep a track whose album row is missing, with null album
	 * fields. The %s slot receives extra conditions starting with AND, placed after the fixed
	 * update-flag check, and results are ordered by track sort name, then by id.
	 */
	private static final String SELECT_AUDIO_FOR_BOOST = "SELECT A." + CommonDao.OBJECTID_FLD_S + " AS TRACKID,A."
			+ CommonDao.NAME_FLD_S + " AS TRACKNAME,A." + CommonDao.REFERENCEID_FLD_S + " AS ALBUMID,A." + CommonDao.TRACKNO_FLD_S
			+ " AS TRACKNO,A." + CommonDao.DISCNO_FLD_S + " AS DISCNO,A." + CommonDao.AUDIOCODECS_FLD_S + " AS FORMAT,A."
			+ CommonDao.RATINGVALUE_FLD_S + " AS RATINGTYPE,A." + CommonDao.ARTIST_FLD_S + " AS ARTISTID,A." + CommonDao.GENRE_FLD_S
			+ " AS GENREID,A." + CommonDao.RELEASEDATE_FLD_S + " AS TRACKYEAR,B." + CommonDao.NAME_FLD_S + " AS ALBUMNAME,A."
			+ CommonDao.DURATION_FLD_S + " AS DURATION,A." + CommonDao.NAMEINITIAL_FLD_S + " AS TRACKINITIAL,A."
			+ CommonDao.USECOUNT_FLD_S + " AS USECOUNT,A." + CommonDao.POSSIBLEPLAYBACK_FLD_S + " AS PLAYABLE,A."
			+ CommonDao.AUDIOSAMPLERATE_FLD_S + " AS SAMPLERATE,A." + CommonDao.AUDIOBITRATE_FLD_S + " AS BITRATE,A."
			+ CommonDao.AUDIOBITWIDTH_FLD_S + " AS BITWIDTH,B." + CommonDao.SORTNAME_FLD_S + " AS ALBUMSORT,A."
			+ CommonDao.SORTNAME_FLD_S + " AS TRACKSORT,A." + CommonDao.SENSMECHANNEL1_FLD_S + " AS SENSME1,A."
			+ CommonDao.SENSMECHANNEL2_FLD_S + " AS SENSME2,A." + CommonDao.SENSMECHANNEL3_FLD_S + " AS SENSME3,A."
			+ CommonDao.IMPORTTYPE_FLD_S + " AS IMPORTTYPE,B." + CommonDao.RELEASEDATE_FLD_S + " AS ALBUMYEAR FROM "
			+ CommonDao.AUDIO_TBL_S + " AS A LEFT JOIN " + CommonDao.AUDIOALBUM_TBL_S + " AS B ON A." + CommonDao.REFERENCEID_FLD_S
			+ " = B." + CommonDao.OBJECTID_FLD_S + " LEFT JOIN " + CommonDao.ARTIST_TBL_S + " AS C ON A." + CommonDao.ARTIST_FLD_S
			+ " = C." + CommonDao.OBJECTID_FLD_S + " LEFT JOIN " + CommonDao.GENRE_TBL_S + " AS D ON A." + CommonDao.GENRE_FLD_S
			+ " = D." + CommonDao.OBJECTID_FLD_S + " WHERE A." + CommonDao.UPDATEFLAG_FLD_S + " >= 752 %s " + " ORDER BY A."
			+ CommonDao.SORTNAME_FLD_S + ", A." + CommonDao.OBJECTID_FLD_S + " ASC";

	private static final String TRACKID = "TRACKID";
	private static final String ALBUMID = "ALBUMID";
	private static final String DISCNO = "DISCNO";
	private static final String GENREID = "GENREID";
	private static final String TRACKYEAR = "TRACKYEAR";
	private static final String ALBUMNAME = "ALBUMNAME";
	private static final String TRACKINITIAL = "TRACKINITIAL";
	private static final String ALBUMSORT = "ALBUMSORT";
	private static final String TRACKSORT = "TRACKSORT";
	private static final String ALBUMYEAR = "ALBUMYEAR";
	private static final String SENSME1 = "SENSME1";
	private static final String SENSME2 = "SENSME2";
	private static final String SENSME3 = "SENSME3";

	/**
	 * Returns both the title and the file name so selectAudioName can choose between them by
	 * playback type.
	 */
	private static final String SELECT_AUDIO_NAME = "SELECT " + CommonDao.NAME_FLD_S + " AS TRACKNAME," + CommonDao.FILENAME_FLD_S
			+ " AS FILENAME FROM " + CommonDao.AUDIO_TBL_S + " WHERE " + CommonDao.OBJECTID_FLD_S + " =? ";

	private static final String FILENAME = "FILENAME";

	/**
	 * Flag for audio for boost is cancelled or not.
	 */
	private static boolean mAudioForBoostCancelled = false;

	/**
	 * Fills the passed entity in place using its id; when no row matches or a read fails, the
	 * entity keeps its prior values and the error is only logged.
	 */
	public static void selectAudio(ListAreaAudio listAreaAudio) {
		String[] args = { String.valueOf(listAreaAudio.getId()) };
		Cursor cursor = null;
		synchronized (CommonDao.mSyncObj) {
			try {

				cursor = CommonDao.getInstance().getDb().rawQuery(SELECT_AUDIO_INFO, args);

				if (cursor != null && cursor.moveToFirst()) {
					listAreaAudio.setName(cursor.getString(cursor.getColumnIndexOrThrow(TRACKNAME)));
					listAreaAudio.setTrackNo(cursor.getInt(cursor.getColumnIndexOrThrow(TRACKNO)));
					listAreaAudio.setArtistId(cursor.getInt(cursor.getColumnIndexOrThrow(ARTISTID)));
					listAreaAudio.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow(DURATION)));
					listAreaAudio.setRatingType(cursor.getInt(cursor.getColumnIndexOrThrow(RATINGTYPE)));
					listAreaAudio.setUseCount(cursor.getInt(cursor.getColumnIndexOrThrow(USECOUNT)));
					listAreaAudio.setFormat(cursor.getInt(cursor.getColumnIndexOrThrow(FORMAT)));
					listAreaAudio.setSampleRate(cursor.getInt(cursor.getColumnIndexOrThrow(SAMPLERATE)));
					listAreaAudio.setBitRate(cursor.getInt(cursor.getColumnIndexOrThrow(BITRATE)));
					listAreaAudio.setBitWidth(cursor.getInt(cursor.getColumnIndexOrThrow(BITWIDTH)));
					listAreaAudio.setPlayable(cursor.getInt(cursor.getColumnIndexOrThrow(PLAYABLE)));
					listAreaAudio.setImportType(cursor.getInt(cursor.getColumnIndexOrThrow(IMPORTTYPE)));
				}
			} catch (Exception e) {
				DevLog.e(e.toString());
			} finally {
				Common.close(cursor);
			}
		}
	}

	/**
	 * Get audio list for boost.
	 *
	 * @param cont the application context
	 * @param listAreaAudio List of audio list area
	 * @return : boolean
	 */
	public static boolean selectAudioForBoost(Context cont, ArrayList<ListAreaAudio> listAreaAudio) {
		ListAreaAudio shareListAreaAudio;
		Cursor cursor = null;
		synchronized (CommonDao.mSyncObj) {
			try {
				// The strings built here are joined in the order storage, codec, rating and
				// inserted whole into the %s slot.
				String storePlace = CommonControl.getExternalStorageConditions(cont, false, "A");
				String codecInfo = CommonControl.getCodecCondition(cont, "A");
				String trackCondition;

				trackCondition = " AND A." + CommonDao.RATINGVALUE_FLD_S + " IN ";

				// Display type picks which rating values pass: 1 gives IN (1), 2 gives IN (-1), 3
				// gives IN (1, 0), and any other value drops the rating filter entirely; for
				// example, type 3 yields " AND A.<rating> IN (1, 0)".
				switch (Common.getTracksDisplayType()) {
				case 1:
					trackCondition = trackCondition.concat("(" + String.valueOf(1) + ")");
					break;
				case 2:
					trackCondition = trackCondition.concat("(" + String.valueOf(-1) + ")");
					break;
				case 3:
					trackCondition = trackCondition.concat("(" + String.valueOf(1) + ", "
							+ String.valueOf(0) + ")");
					break;
				default:
					trackCondition = "";
				}
				String mAudioForBoostConditon = storePlace + codecInfo + trackCondition;
				String selectQuery = String.format(SELECT_AUDIO_FOR_BOOST, mAudioForBoostConditon);
				cursor = CommonDao.getInstance().getDb().rawQuery(selectQuery, null);

				if (cursor != null && cursor.moveToFirst()) {
					int cnt = cursor.getCount();

					for (int i = 0; i < cnt; i++) {
						shareListAreaAudio = setListAreaAudio(cursor);
						listAreaAudio.add(shareListAreaAudio);
						cursor.moveToNext();
						// Checked after each row is added, so a cancelled load returns false with
						// a partial list; the finally block still closes the cursor.
						if (mAudioForBoostCancelled) {
							return false;
						}
					}
				}
			} catch (Exception e) {
				// Any error also reports false, and the rows added before it stay in the list.
				return false;
			} finally {
				Common.close(cursor);
			}
		}
		// Also true when the query returns no rows.
		return true;
	}

	/**
	 * Get favorite list for boost.
	 *
	 * @param cont the application context
	 * @param listAreaAudio List of audio list area
	 */
	public static void selectFavoriteForBoost(Context cont, ArrayList<ListAreaAudio> listAreaAudio) {
		ListAreaAudio shareListAreaAudio;
		String mAudioForBoostCondition;
		Cursor cursor = null;
		synchronized (CommonDao.mSyncObj) {
			try {
				String storePlace = CommonControl.getExternalStorageConditions(cont, false, "A");
				String trackCondition;
				String codecInfo = CommonControl.getCodecCondition(cont, "A");

				// Only rating 1 passes; here the rating part sits between the storage and codec
				// parts, and the column is not qualified with A.
				trackCondition = " AND " + CommonDao.RATINGVALUE_FLD_S + " = 1 ";

				mAudioForBoostCondition = storePlace + trackCondition + codecInfo;
				String selectQuery = String.format(SELECT_AUDIO_FOR_BOOST, mAudioForBoostCondition);
				cursor = CommonDao.getInstance().getDb().rawQuery(selectQuery, null);

				if (cursor != null && cursor.moveToFirst()) {
					int cnt = cursor.getCount();

					// No cancellation check and no result flag here: an error ends the load
					// silently and leaves the rows already added.
					for (int i = 0; i < cnt; i++) {
						shareListAreaAudio = setListAreaAudio(cursor);
						listAreaAudio.add(shareListAreaAudio);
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
	 * Get favorite audio list matching the given condition.
	 *
	 * @param cont the application context
	 * @param listAreaAudio List of audio list area
	 * @param trackFlag track condition
	 */
	public static void getFavorite(Context cont, ArrayList<ListAreaAudio> listAreaAudio, String trackFlag) {
		ListAreaAudio shareListAreaAudio;
		String mAudioForTransferCondition;
		Cursor cursor = null;
		synchronized (CommonDao.mSyncObj) {
			try {

				String trackCondition = " AND A." + CommonDao.RATINGVALUE_FLD_S + " = 1 ";

				// trackFlag is SQL supplied by the caller and placed first in the slot, so it must
				// fit inside the WHERE clause after the update-flag check; the favourite filter
				// follows it.
				mAudioForTransferCondition = trackFlag + trackCondition;
				String selectQuery = String.format(SELECT_AUDIO_FOR_BOOST, mAudioForTransferCondition);
				cursor = CommonDao.getInstance().getDb().rawQuery(selectQuery, null);

				if (cursor != null && cursor.moveToFirst()) {
					int cnt = cursor.getCount();

					for (int i = 0; i < cnt; i++) {
						shareListAreaAudio = setListAreaAudio(cursor);
						listAreaAudio.add(shareListAreaAudio);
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
	 * Set audio info to audio list area.
	 *
	 * @param cursor the cursor which contains info data
	 * @return the ListAreaAudio
	 * @throws Exception
	 */
	private static ListAreaAudio setListAreaAudio(Cursor cursor) throws Exception {

		// Builds one entity from the cursor's current row without moving the cursor; the caller
		// advances it.
		ListAreaAudio shareListAreaAudio = new ListAreaAudio();

		shareListAreaAudio.setId(cursor.getInt(cursor.getColumnIndexOrThrow(TRACKID)));
		shareListAreaAudio.setName(cursor.getString(cursor.getColumnIndexOrThrow(TRACKNAME)));
		shareListAreaAudio.setAlbumId(cursor.getInt(cursor.getColumnIndexOrThrow(ALBUMID)));
		shareListAreaAudio.setTrackNo(cursor.getInt(cursor.getColumnIndexOrThrow(TRACKNO)));
		shareListAreaAudio.setDiscNo(cursor.getInt(cursor.getColumnIndexOrThrow(DISCNO)));
		shareListAreaAudio.setFormat(cursor.getInt(cursor.getColumnIndexOrThrow(FORMAT)));
		// The rating column feeds both the check type and the rating type.
		shareListAreaAudio.setCheckType(cursor.getInt(cursor.getColumnIndexOrThrow(RATINGTYPE)));
		shareListAreaAudio.setArtistId(cursor.getInt(cursor.getColumnIndexOrThrow(ARTISTID)));
		shareListAreaAudio.setGenreId(cursor.getInt(cursor.getColumnIndexOrThrow(GENREID)));
		shareListAreaAudio.setReleaseYear(cursor.getInt(cursor.getColumnIndexOrThrow(TRACKYEAR)));
		shareListAreaAudio.setAlbumName(cursor.getString(cursor.getColumnIndexOrThrow(ALBUMNAME)));
		shareListAreaAudio.setRatingType(cursor.getInt(cursor.getColumnIndexOrThrow(RATINGTYPE)));
		shareListAreaAudio.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow(DURATION)));
		shareListAreaAudio.setInitial(cursor.getString(cursor.getColumnIndexOrThrow(TRACKINITIAL)));
		shareListAreaAudio.setUseCount(cursor.getInt(cursor.getColumnIndexOrThrow(USECOUNT)));
		shareListAreaAudio.setPlayable(cursor.getInt(cursor.getColumnIndexOrThrow(PLAYABLE)));
		shareListAreaAudio.setSampleRate(cursor.getInt(cursor.getColumnIndexOrThrow(SAMPLERATE)));
		shareListAreaAudio.setBitRate(cursor.getInt(cursor.getColumnIndexOrThrow(BITRATE)));
		shareListAreaAudio.setBitWidth(cursor.getInt(cursor.getColumnIndexOrThrow(BITWIDTH)));
		shareListAreaAudio.setAlbumSort(cursor.getString(cursor.getColumnIndexOrThrow(ALBUMSORT)));
		shareListAreaAudio.setNameSort(cursor.getString(cursor.getColumnIndexOrThrow(TRACKSORT)));
		shareListAreaAudio.setAlbumReleaseYear(cursor.getInt(cursor.getColumnIndexOrThrow(ALBUMYEAR)));
		shareListAreaAudio.setSensMe1(cursor.getInt(cursor.getColumnIndexOrThrow(SENSME1)));
		shareListAreaAudio.setSensMe2(cursor.getInt(cursor.getColumnIndexOrThrow(SENSME2)));
		shareListAreaAudio.setSensMe3(cursor.getInt(cursor.getColumnIndexOrThrow(SENSME3)));
		shareListAreaAudio.setImportType(cursor.getInt(cursor.getColumnIndexOrThrow(IMPORTTYPE)));

		return shareListAreaAudio;
	}

	/**
	 * Get audio name by audio ID.
	 *
	 * @param listAreaAudioId the audio Id
	 * @return audio name
	 */
	public static String selectAudioName(int listAreaAudioId) {
		// Defaults to the track title.
		return selectAudioName(listAreaAudioId, "track");
	}

	/**
	 * Get audio name by audio ID.
	 *
	 * @param listAreaAudioId the audio Id
	 * @return audio name
	 */
	public static String selectAudioName(int listAreaAudioId, String playBackType) {
		String name = "";
		String[] args = { String.valueOf(listAreaAudioId) };
		Cursor cursor = null;
		synchronized (CommonDao.mSyncObj) {
			try {

				cursor = CommonDao.getInstance().getDb().rawQuery(SELECT_AUDIO_NAME, args);

				if (cursor != null && cursor.moveToFirst()) {
					String tempName;
					// Only "folder" picks the file name; any other type, including null, reads the
					// title.
					if ("folder".equals(playBackType)) {
						tempName = cursor.getString(cursor.getColumnIndexOrThrow(FILENAME));
					} else {
						tempName = cursor.getString(cursor.getColumnIndexOrThrow(TRACKNAME));
					}
					// A null column value leaves the empty string, which is also returned when no
					// row matches or the query fails.
					if (tempName != null) {
						name = tempName;
					}
				}
			} catch (Exception e) {

			} finally {
				Common.close(cursor);
			}
		}
		return name;
	}

	/**
	 * Set whether query cancelled or not.
	 *
	 * @param cancelled cancelled or not
	 */
	public static void setAudioForBoostCancelled(boolean cancelled) {
		// Nothing else clears this flag, so it must be set back to false before a new load.
		mAudioForBoostCancelled = cancelled;
	}
}
