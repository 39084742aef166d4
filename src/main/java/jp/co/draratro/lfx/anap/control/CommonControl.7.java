package jp.co.draratro.lfx.anap.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import com.draratro.ANAP.framework.util.BitmapUtil;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.functions.playback.combine.AlbumCombineItem;
import com.draratro.HAP.HDDAudioRemote.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.dao.GetMusicInfoDao;
import jp.co.draratro.lfx.anap.dao.HistoryDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.ListHistory;
import jp.co.draratro.lfx.anap.entity.MusicInfo;
import jp.co.draratro.lfx.anap.entity.RegisterDeviceInfo;
import jp.co.draratro.lfx.anap.network.CommonHTTP;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class CommonControl
{
	private static boolean LOG_ENABLED = false;
	private static boolean mIsBusy = false;

	/**
	 * Downloads a complete database from the "location" URL in the response and swaps it in for
	 * the local one. Returns 0 on success and 1 on any failure, including a missing connection or
	 * a failed file setup.
	 */
	private static int updateLocalDatabaseAll(JSONObject get, boolean isChagneSet) throws Exception
	{
		int rtn = 1;
		String location =  Common.getString(get, "location");
		BufferedInputStream input = null;
		try
		{
			URL url = new URL(location);
			HttpURLConnection conn = getConnection(url);

			if (conn == null) {
				return rtn;
			}
			input = new BufferedInputStream(conn.getInputStream());
			File srcFile = CommonDao.getInstance().initializeLocalDatabase();
			if (srcFile == null) {
				DevLog.d(LOG_ENABLED, "srcFile == null");
				return rtn;
			}

			OutputStream output = null;
			try
			{
				setOutputStream(output, srcFile, input);
				CommonDao.getInstance().deleteDBHelper();
				// The helper is dropped and rebuilt so it reopens the newly written database file
				// rather than keeping a handle to the old one.
				CommonDao.getInstance().createDBHelper();
				DevLog.i(LOG_ENABLED, "Db exsist? = " + CommonDao.getInstance().isExistLocalDatabase());

				// Success is recorded before the old file is deleted and the new one renamed; an
				// exception in those two steps still returns 0.
				rtn = 0;
				CommonDao.getInstance().deleteLocalDatabase(false);
				CommonDao.getInstance().renameLocalDatabase();
			}
			catch (Exception e)
			{
				DevLog.e(LOG_ENABLED, e.toString());
				// On a write or reopen failure the partially written file is removed; the current
				// database is also removed only when isChagneSet is true.
				CommonDao.getInstance().deleteLocalDatabase(true);
				if (isChagneSet)
				{
					CommonDao.getInstance().deleteLocalDatabase(false);
				}
			}
			finally
			{
				Common.close(output);
			}
		}
		catch (Exception e) {
		}
		finally
		{
			Common.close(input);
		}
		return rtn;
	}

	/**
	 * Asks the server for database changes newer than the local serial and number. The request
	 * times out after 10 seconds. Returns the result object, or whatever getResultObject yields on
	 * failure.
	 */
	private static JSONObject downLoadByDiff(Context con, String dbName, String localDbSerial, int localDbNo)
	{
		String URL = CommonPreference.getInstance().getHttpHost(con) + "database";
		String postStr = createMsgForDownloadByDiff(CommonPreference.getInstance().getUuId(con), dbName, localDbSerial, localDbNo);
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "", 10000);
		return getResultObject(retVal);
	}

	/**
	 * Downloads the history database, then replays every recorded statement newer than dbVersion
	 * on the main database, in the order selectHistory returns them.
	 */
	@SuppressWarnings("resource")
	private static int diffDbSync(Context context, JSONObject get, int dbVersion)
	{
		int rtn = 1;
		String location =  Common.getString(get, "location");
		HistoryDao historyDao = HistoryDao.getInstance(context);
		BufferedInputStream input = null;
		try
		{
			URL url = new URL(location);
			HttpURLConnection conn = getConnection(url);
			if (conn == null) {
				return rtn;
			}
			input = new BufferedInputStream(conn.getInputStream());
		} catch (Exception ex) {
			Common.close(input);
			return rtn;
		}

		try
		{
			File srcFile = historyDao.initializeLocalDatabase();
			if (srcFile == null) {
				return rtn;
			}

			OutputStream output = null;
			try
			{
				setOutputStream(output, srcFile, input);
				historyDao.deleteDBHelper();
				historyDao.createDBHelper();
			}
			catch (Exception ex)
			{
				DevLog.e(LOG_ENABLED, ex.toString());
			} finally {
				Common.close(output);
			}
			// Replay each recorded SQL statement with its parameters on the local database
			ArrayList<ListHistory> historyArray = new ArrayList<ListHistory>();
			historyDao.selectHistory(context, historyArray, dbVersion);
			int size = historyArray.size();
			for (int i= 0; i < size; i++) {
				ListHistory history = historyArray.get(i);
				ArrayList<ListHistory> paramArray = new ArrayList<ListHistory>();
				historyDao.selectParameter(context, paramArray, history.getHistoryId());

				int paramSize = paramArray.size();
				Object[] params = new Object[paramSize];
				for (int j = 0; j < paramSize; j++)
				{
					ListHistory param = paramArray.get(j);
					byte[] blob = param.getBlolbParam();

					// A non-empty blob takes precedence over text. When a parameter has neither,
					// its slot stays null and is bound as null.
					if (blob != null && blob.length > 0)
					{
						params[j] = blob;
					}
					else
					{
						String text = param.getTextParam();
						if (text != null)
						{
							params[j] = text;
						}
					}
				}
				// Statements run under the shared DAO lock so they do not interleave with other
				// users of the main database.
				synchronized (CommonDao.mSyncObj) {
					// Statements with no parameters use the plain execSQL overload rather than
					// passing an empty array.
					if (paramSize <= 0)
					{
						CommonDao.getInstance().getDb().execSQL(history.getSqlState());
					}
					else
					{
						CommonDao.getInstance().getDb().execSQL(history.getSqlState(), params);
					}
				}
			}
			// The version is advanced to the last history id in the list, so the next sync
			// requests only newer entries. This assumes the list is ordered by ascending id.
			if (size > 0) {
				int maxHistoryId = historyArray.get(size-1).getHistoryId();
				historyDao.updateDbVersion(maxHistoryId);
			}
			// Returning here skips the fallback below; any exception during the replay falls
			// through to return 1 instead.
			return 0;
		} catch (Exception ex) {
		}
		finally
		{
			Common.close(input);
		}
		return rtn;
	}

	public static int getRichMetaInfo(Context con, String scope, ArrayList<GetMusicInfoDao.MusicInfoFolderItem> folderTrackIds, int candidateIndex, MusicInfo info)
	{
		int rtn = 0;
		String postStr = "";
		postStr = createMsgForGetRichMetaInfo(scope, folderTrackIds, candidateIndex);
		rtn = execGetRichMetaInfo(con, postStr, candidateIndex, info);
		return rtn;
	}
	public static int getRichMetaInfo(Context con, String scope, int albumId, ArrayList<String> trackIdArray, int candidateIndex, MusicInfo info)
	{
		int rtn = 0;
		String postStr = "";
		postStr = createMsgForGetRichMetaInfo(scope, albumId, trackIdArray, candidateIndex);
		rtn = execGetRichMetaInfo(con, postStr, candidateIndex, info);
		return rtn;
	}

	/**
	 * Fills info from the server's rich metadata reply and returns 0 on success or the server's
	 * nonzero result code. The request timeout is 90 seconds. The thread state is cleared for the
	 * duration and set again before returning.
	 */
	private static int execGetRichMetaInfo(Context con, String postStr, int candidateIndex, MusicInfo info)
	{
		Common.setThreadState(false);
		int rtn = 0;
		int code;
		String URL = "";
		URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "", 90000);
		JSONObject get = getResultObject(retVal);
		if (get != null)
		{
			Bitmap baseImage = null;
			int size = 0;
			info.setCandidateIndex(candidateIndex);
			info.setCoverArtUrl(Common.getString(get, "coverArtUrl"));
			// Two sizes are fetched from the same URL: a list thumbnail and a larger selection
			// image.
			size = con.getResources().getDimensionPixelSize(R.dimen.get_music_info_list_coverart_size);
			baseImage = BitmapUtil.getImageUrl(info.getCoverArtUrl(), size);
			BitmapDrawable coverartThumbDrawable = null;
			if (baseImage != null) {
				coverartThumbDrawable = new BitmapDrawable(con.getResources(), baseImage);
			}
			info.setCoverArtThumbDrawable(coverartThumbDrawable);
			size = con.getResources().getDimensionPixelSize(R.dimen.get_music_info_select_coverart_size);
			baseImage = BitmapUtil.getImageUrl(info.getCoverArtUrl(), size);
			// Falls back to the thumbnail when the larger image is not available
			BitmapDrawable coverartDrawable = coverartThumbDrawable;
			if (baseImage != null) {
				coverartDrawable = new BitmapDrawable(con.getResources(), baseImage);
			}
			info.setCoverArtDrawable(coverartDrawable);
			info.setAlbumTitle(Common.getString(get, "albumTitle"));
			info.setAlbumGenre(Common.getString(get, "albumGenre"));
			info.setAlbumReleaseYear(Common.getString(get, "albumReleaseYear"));
			info.setAlbumArtist(Common.getString(get, "albumArtist"));
			info.setAlbumTrackCount(Common.getString(get, "albumTrackCount"));
			info.setAnnotation(Common.getString(get, "annotation"));
			info.setAcquireErrorCode(Common.getInt(get, "acquireErrorCode"));
			JSONArray trackInfoArray = Common.getJSONArray(get, "trackInfo");
			if (trackInfoArray != null) {
				JSONObject object = null;
				int length = trackInfoArray.length();
				for (int i = 0; i < length; i++) {
					try {
						// A malformed entry stops parsing, so the tracks read before it are kept
						// and the rest are dropped.
						object = trackInfoArray.getJSONObject(i);
					} catch (JSONException e) {
						break;
					}
					MusicInfo.TrackInfo trackInfo = info.new TrackInfo();
					int num = Common.getInt(object, "number");
					// A missing or zero number leaves the TrackInfo's own default in place.
					if (num != 0) {
						trackInfo.setNumber(num);
					}
					trackInfo.setTitle(Common.getString(object, "title"));
					trackInfo.setArtist(Common.getString(object, "artist"));
					trackInfo.setGenre(Common.getString(object, "genre"));
					trackInfo.setReleaseYear(Common.getString(object, "releaseYear"));
					trackInfo.setFileName(Common.getString(object, "fileName"));
					trackInfo.setUpdateType(Common.getString(object, "updateType"));
					if (trackInfo != null) {
						info.addTrackInfo(trackInfo);
					}
				}
			}
		} else {
			code = getResultCode(retVal);
			// A failure that still reports code 0 returns 0 and leaves info unfilled.
			if (code != 0){
				rtn = code;
			}
		}
		Common.setThreadState(true);
		return rtn;
	}

	public static int getRichMetaInfo(Context con, ArrayList<AlbumCombineItem> array)
	{
		int rtn = 0;
		String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		String postStr = "";
		postStr = createMsgForGetRichMetaInfo(array);
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");
		rtn = getResultCode(retVal);
		return rtn;
	}

	/**
	 * Builds one target for each run of consecutive items sharing an album id. For example, albums
	 * [5,5,7,5] yield three targets: 5 with two tracks, 7 with one, and 5 with one. Non-adjacent
	 * items of the same album are not merged, so callers should sort by album first. An empty list
	 * sends an empty target array.
	 */
	private static String createMsgForGetRichMetaInfo(
			String scope, ArrayList<GetMusicInfoDao.MusicInfoFolderItem> folderIdArray, int candidateIndex)
	{
		String postMsg = "";
		JSONObject obj = new JSONObject();

		JSONArray params = new JSONArray();

		JSONObject paramsObjs = new JSONObject();

		JSONArray targets = new JSONArray();
		JSONArray trackIds = new JSONArray();

		JSONObject targetObjs = new JSONObject();

		try
		{
			int albumId = 0;
			int nextAlbumId = 0;
			int size = folderIdArray.size();
			// Consecutive items of the same album are grouped into one target
			for (int i = 0; i < folderIdArray.size(); i++) {
				albumId = folderIdArray.get(i).getAlbumId();
				trackIds.put(String.valueOf(folderIdArray.get(i).getTrackId()));
				if (i+1 == size) {
					targetObjs = new JSONObject();
				} else {
					nextAlbumId = folderIdArray.get(i+1).getAlbumId();
					if (albumId != nextAlbumId) {
						targetObjs = new JSONObject();
					} else {
						continue;
					}
				}
				try
				{
					targetObjs.put("albumID", String.valueOf(albumId));
					targetObjs.put("trackID", trackIds);
					targets.put(targetObjs);
					trackIds = new JSONArray();
				}
				catch (JSONException e)
				{
					// A failure mid-build returns an empty string rather than a partial message.
					return postMsg;
				}
			}
			paramsObjs.put("target", targets);
			paramsObjs.put("scope", scope);
			paramsObjs.put("candidateIndex", candidateIndex);
			params.put(paramsObjs);
			obj.put("method", "getRichMetaInfo");
			obj.put("params", params);
			obj.put("id",1);
			obj.put("version", "1.0");
			postMsg = obj.toString();
		}
		catch (JSONException e)
		{
			return postMsg;
		}
		return postMsg;
	}

	/**
	 * The album and track ids appear both inside the single target and directly in params. A null
	 * track list sends an empty trackID array.
	 */
	private static String createMsgForGetRichMetaInfo(String scope, int albumId, ArrayList<String> trackIdArray, int candidateIndex)
	{
		String postMsg = "";
		JSONObject obj = new JSONObject();

		JSONArray params = new JSONArray();

		JSONObject paramsObjs = new JSONObject();

		JSONArray targets = new JSONArray();
		JSONArray trackIds = new JSONArray();

		JSONObject targetObjs = new JSONObject();
		int size = 0;
		if (trackIdArray != null)
		{
			size = trackIdArray.size();
		}

		for (int i = 0; i < size; i++)
		{
			trackIds.put(trackIdArray.get(i));
		}

		try
		{
			targetObjs.put("albumID", String.valueOf(albumId));
			targetObjs.put("trackID", trackIds);
			targets.put(targetObjs);
			paramsObjs.put("target", targets);
			paramsObjs.put("scope", scope);
			paramsObjs.put("albumID", String.valueOf(albumId));
			paramsObjs.put("trackID", trackIds);
			paramsObjs.put("candidateIndex", candidateIndex);
			params.put(paramsObjs);
			obj.put("method", "getRichMetaInfo");
			obj.put("params", params);
			obj.put("id",1);
			obj.put("version", "1.0");
			postMsg = obj.toString();
		}
		catch (JSONException e)
		{
			return postMsg;
		}
		return postMsg;
	}

	/**
	 * Uses the same run-based album grouping as the folder variant, with a fixed scope and
	 * candidate index 0.
	 */
	private static String createMsgForGetRichMetaInfo(ArrayList<AlbumCombineItem> array)
	{
		String postMsg = "";
		JSONObject obj = new JSONObject();

		JSONArray params = new JSONArray();

		JSONObject paramsObjs = new JSONObject();

		JSONArray targets = new JSONArray();
		JSONArray trackIds = new JSONArray();

		JSONObject targetObjs = new JSONObject();

		try
		{
			int albumId = 0;
			int nextAlbumId = 0;
			int size = array.size();
			// Consecutive items of the same album are grouped into one target
			for (int i = 0; i < size; i++)
			{
				albumId = array.get(i).getAlbumId();
				trackIds.put(String.valueOf(array.get(i).getTrackId()));
				if (i+1 == size) {
					targetObjs = new JSONObject();
				} else {
					nextAlbumId = array.get(i+1).getAlbumId();
					if (albumId != nextAlbumId) {
						targetObjs = new JSONObject();
					} else {
						continue;
					}
				}
				try
				{
					targetObjs.put("trackID", trackIds);
					targetObjs.put("albumID", String.valueOf(albumId));
					targets.put(targetObjs);
					trackIds = new JSONArray();
				}
				catch (JSONException e)
				{
					return postMsg;
				}
			}
			paramsObjs.put("target", targets);
			paramsObjs.put("scope", "combineAlbumInFolder");
			paramsObjs.put("candidateIndex", 0);
			params.put(paramsObjs);
			obj.put("method", "getRichMetaInfo");
			obj.put("params", params);
			obj.put("id",1);
			obj.put("version", "1.0");
			postMsg = obj.toString();
		}
		catch (JSONException e)
		{
			return postMsg;
		}
		return postMsg;
	}

	public static boolean isBusy()
	{
		return mIsBusy;
	}
	public static void setBusy(boolean isBusy)
	{
		mIsBusy = isBusy;
	}


	/**
	 * The sound info thread is paused and the busy flag is set for the whole request, then both
	 * are restored. A timeout of 0 is passed to the HTTP layer here.
	 */
	public static int deleteContent(Context con, int type, ArrayList<Integer> idArray)
	{
		int rtn = 0;
		String URL = "";
		String postStr = "";
		mIsBusy = true;
		CommonSoundInfo.getInstance().stopThread();
		URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		postStr = createMsgForDeleteContent(type, idArray);
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "", 0);
		int code = getResultCode(retVal);
		if (code != 0) {
			rtn = code;
		}
		mIsBusy = false;
		CommonSoundInfo.getInstance().startThread();
		return rtn;
	}


	private static String createMsgForDeleteContent(int type, ArrayList<Integer> idArray)
	{
		String postMsg = "";
		JSONObject obj = new JSONObject();

		JSONArray params = new JSONArray();

		JSONObject paramsObjs = new JSONObject();

		String stringType = "track";
		// Only type 1 is treated as a folder; every other value deletes tracks.
		if (type == 1)
		{
			stringType = "folder";
		}
		JSONArray trackIds = new JSONArray();
		int size = idArray.size();
		for (int pos = 0; pos < size; pos++)
		{
			// Each id becomes a URI such as "audio:track?id=42".
			String st = "audio:" + stringType + "?id=" + String.valueOf(idArray.get(pos));
			trackIds.put(st);
		}
		try
		{
			paramsObjs.put("uri", trackIds);
			params.put(paramsObjs);
			obj.put("method", "deleteContent");
			obj.put("params", params);
			obj.put("id",1);
			obj.put("version", "1.1");
			postMsg = obj.toString();
		}
		catch (JSONException e)
		{
		}
		return postMsg;
	}

	/**
	 * Returns the downloaded playlist file contents. An empty string means the request failed, the
	 * type is "none", or no location was given.
	 */
	public static String getPlaylistInfo(Context context, int listId, int listVer)
	{
		String URL = "";
		String postStr = "";
		URL = CommonPreference.getInstance().getHttpHost(context) + "avContent";
		postStr = createMsgForGetPlaylistInfo(listId, listVer);
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(context, URL, postStr, "", "");
		JSONObject get = getResultObject(retVal);

		String fileData = "";
		if (get != null)
		{
			String type = "";
			String path = "";
			try
			{
				type = get.getString("type");
				if ("none".equals(type))
				{
					return fileData;
				}
				path = get.getString("location");
			}
			catch (JSONException e)
			{
				path = "";
			}
			if (!path.isEmpty())
			{
				fileData = CommonHTTP.getInstance().getFile(path, false);
				if (!fileData.isEmpty())
				{

				}
			}
		}
		return fileData;
	}

	private static String createMsgForGetPlaylistInfo(int listId, int modifyVersion)
	{
		String postMsg = "";
		JSONObject obj = new JSONObject();

		JSONArray params = new JSONArray();

		JSONObject paramsObjs = new JSONObject();

		try
		{
			paramsObjs.put("uri", "audio:list?id=" + listId + "&originalVersion=" + modifyVersion);
			params.put(paramsObjs);
			obj.put("method", "getPlaylistInfo");
			obj.put("params", params);
			obj.put("id",1);
			obj.put("version", "1.0");
			postMsg = obj.toString();
		}
		catch (JSONException e)
		{
		}
		return postMsg;
	}
	public static String createMsgForGetSoundSettings(String target)
    {
        String postMsg = "";
        JSONObject obj = new JSONObject();

        JSONArray params = new JSONArray();

        JSONObject paramsObjs = new JSONObject();

        try
        {
            paramsObjs.put("target", target);
            params.put(paramsObjs);
            obj.put("method", "getSoundSettings");
            obj.put("params", params);
            obj.put("id",1);
            obj.put("version", "1.1");
            postMsg = obj.toString();
        }
        catch (JSONException e)
        {
        }
        return postMsg;
    }

	/**
	 * Always returns a non-null info object. When the result code is nonzero, only the result is
	 * set. An unknown method with result 0 is logged and leaves the registration fields unset.
	 */
	public static RegisterDeviceInfo registerDevice(Context context, String method) {
		RegisterDeviceInfo info = null;

		String postStr = createMsgForRegisterDevice(method);
        String URL = CommonPreference.getInstance().getHttpHost(context) + "avContent";
        JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(context, URL, postStr, "", "");
        JSONObject get = getResultObject(retVal);
        info = new RegisterDeviceInfo();
        info.setResult((getResultCode(retVal)));
        if(info.getResult() == 0) {
            if(method.equals("check")) {
                info.setIsRegistered(Common.getBoolean(get, "isRegistered"));
                info.setPinCode("");
            } else if(method.equals("getPin")) {
                info.setIsRegistered(true);
                info.setPinCode(Common.getString(get, "pinCode"));
            } else if(method.equals("unregister")) {
                info.setIsRegistered(false);
                info.setPinCode("");
            } else {
                DevLog.w("registerDevice: Detected unknown method -> " + method);
            }
		}
        return info;
	}

	private static String createMsgForRegisterDevice(String method) {
		String postMsg = "";
		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();
		JSONObject paramsObjs = new JSONObject();

		try {
			String uri = "netService:audio?serviceName=tunein";
			paramsObjs.put("uri", uri);
			paramsObjs.put("method", method);
			params.put(paramsObjs);
			obj.put("method", "registerDevice");
			obj.put("params", params);
			obj.put("id",1);
			obj.put("version", "1.0");
			postMsg = obj.toString();
		} catch (JSONException e) {

		}
		return postMsg;
	}
}
