package jp.co.draratro.lfx.anap.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import com.draratro.ANAP.framework.util.BitmapUtil;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.HAP.HDDAudioRemote.R;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;
import jp.co.draratro.lfx.anap.network.CommonHTTP;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class CommonControl {

	/**
	 * URIから入力端子を取得する
	 * @param url コンテンツのURI
	 * @return 入力端子の番号(該当しない場合は0)
	 */
	public static int getAudioInput(String url) {
		int audioInput;
		audioInput = 0;
		try {
			URI urlData = new URI(url);
			// The outer URI's scheme-specific part is parsed again as a URI, so only the nested
			// path and query are inspected; a malformed inner part ends in the URISyntaxException
			// catch and yields 0.
			URI contentInfo = new URI(urlData.getSchemeSpecificPart());
			String path = contentInfo.getPath();
			String query = contentInfo.getQuery();
			if ("hdd".equals(path) || "station".equals(path)) {
				audioInput = 0;
			} else if ("optical".equals(path)) {
				audioInput = 1;
			} else if ("coaxial".equals(path)) {
				audioInput = 2;
			} else if ("line".equals(path)) {
				// Reads the value of the first query parameter only, whatever its name. A missing
				// query, a first pair with no "=", or a non-numeric value throws an unchecked
				// exception that the catch below does not handle, so callers see it.
				int nPort = Integer.valueOf(query.split("&")[0].split("=")[1]);
				// Line port 1 maps to 3 and port 2 maps to 4; any other port number leaves the
				// result at 0, the same value returned for hdd, station and unrecognised paths.
				switch (nPort) {
				case 1:
					audioInput = 3;
					break;
				case 2:
					audioInput = 4;
					break;
				}
			}
		} catch (URISyntaxException e) {
		}
		// A return of 0 cannot be told apart from a parse failure or an unknown input, since all
		// of them produce 0.
		return audioInput;
	}

	/**
	 * 入力端子を変更する
	 * @param input
	 * @return
	 */
	public static boolean setAudioInput(Context con, int input) {
		boolean res = false;
		String url = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		String postStr = createMsgForSetAudioInput(input);
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, url, postStr, "", "");

		// 結果コード取得
		int resultCode = getResultCode(retVal);

		// Success means only a result code of 0 from getResultCode; any other code, including
		// whatever it returns for a null response, reports false.
		if (resultCode == 0) {
			res = true;
		} else {
			res = false;
		}

		return res;
	}

	/**
	 * CoverArt画像を取得
	 * @param con
	 * @param audioId 取得対象のAudioID
	 * @return
	 */
	public static Bitmap getContentCoverArt(Context con, int audioId) {
		// Defaults the decoded cover art to a maximum size of 400.
		return getContentCoverArt(con, audioId, 400);
	}

	/**
	 * CoverArt画像を取得
	 * @param con
	 * @param audioId 取得対象のAudioID
	 * @param maxSize 最大サイズ
	 * @return
	 */
	public static Bitmap getContentCoverArt(Context con, int audioId, int maxSize) {
		Bitmap res = null;
		String url = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		String postStr = createMsgForGetContentInfo(audioId);

		// When the request body cannot be built, no HTTP request is sent and null is returned.
		if (postStr == null) {
			res = null;
		} else {
			JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, url, postStr, "", "");
			JSONObject get = getResultObject(retVal);

			if (get != null) {
				try {
					// getString throws when "coverArtUrl" is absent, and that is swallowed below,
					// so a missing key and an empty value both lead to a null bitmap.
					String coverArtPath = get.getString("coverArtUrl");
					if (coverArtPath != null && !coverArtPath.isEmpty()) {
						res = BitmapUtil.getImageUrl(coverArtPath, maxSize);
					}
				} catch (JSONException e) {
					// nop
				}
			}
		}

		return res;
	}

	/**
	* リリース先判定
	* @param con Context
	* @return 常にfalse
	*/
	public static boolean isNeedUpdateDeviceVersion(Context con) {
		// The demo-mode branch is empty, so this method returns false in every mode.
		if (CommonPreference.getInstance().isDemoMode(con)) {

		}
		return false;
	};

	/**
	 * 推奨するデバイスのバージョン
	 * @return
	 */
	public static String getRecommendDeviceVesion(Context con) {
		String res = con.getResources().getString(R.string.RECOMMEND_DEVICE_VERSION);
		return res;
	}

	/**
	 * ホストの世代情報を取得する
	 * @param con
	 * @return [ホストの世代, 製品型番]を返す。
	 */
	public static String[] getSystemGeneration(Context con) {
		String url = CommonPreference.getInstance().getHttpHost(con) + "system";
		String postStr = createMsgForGetSystemInformation();
		// Passes a 10000 timeout to the request, unlike the other calls in this class, which use
		// the shorter overload.
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, url, postStr, "", "",
				10000);

		JSONObject get = getResultObject(retVal);

		// With no result object the array is returned with both slots null; if either key is
		// missing the whole result becomes null. Callers must handle both cases.
		String[] res = new String[2];
		if (get != null) {
			try {
				res[0] = get.getString("generation");
				res[1] = get.getString("model");
			} catch (JSONException e) {
				res = null;
			}
		}

		return res;
	}

	/**
	 * 最後に使用した機能の情報をクリアする
	 * @param con
	 * @return
	 */
	public static boolean clearLastFunction(Context con) {
		boolean res = false;
		String url = CommonPreference.getInstance().getHttpHost(con) + "system";
		String postStr = createMsgForClearLastFunction();
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, url, postStr, "", "");

		// 結果コード取得
		int resultCode = getResultCode(retVal);
		if (resultCode == 0) {
			res = true;
		} else {
			res = false;
		}

		return res;
	}

	public static String createMsgForGetSystemInformation() {
		// Every createMsg builder starts from an empty string and keeps it if a JSONException
		// occurs, so an empty body signals a build failure rather than null.
		String postMsg = "";

		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();

		JSONObject paramsObjs = new JSONObject();
		try {
			params.put(paramsObjs);
			obj.put("method", "getSystemInformation");
			obj.put("params", params);
			obj.put("id", 1);
			obj.put("version", "1.2");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}

		return postMsg;
	}

	public static String createMsgForClearLastFunction() {
		String postMsg = "";

		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();

		try {
			obj.put("method", "clearLastFunction");
			// Unlike the other requests, params is sent as an empty array with no inner object.
			obj.put("params", params);
			obj.put("id", 0);
			obj.put("version", "1.0");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}

		return postMsg;
	}

	/**
	 * 電源ステータス取得用のメッセージを生成する
	 * @return
	 */
	public static String createMsgForGetPowerStatus() {
		String postMsg = "";

		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();
		JSONObject paramsObjs = new JSONObject();

		try {
			params.put(paramsObjs);
			obj.put("method", "getPowerStatus");
			obj.put("params", params);
			obj.put("id", 1);
			obj.put("version", "1.1");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}

		return postMsg;
	}

	/**
	 * 電源ステータスを設定する
	 * @param value
	 * @return
	 */
	private static String createMsgForSetPowerStatus(int value) {
		String postMsg = "";
		// Setコマンドメッセージを生成する
		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();
		JSONObject paramsObjs = new JSONObject();

		try {
			// Only 0, 1, 2 and -2 are mapped. Any other value sends a params entry that is an
			// empty object, with no status field.
			switch (value) {
			case 0:
				paramsObjs.put("status", "off");
				paramsObjs.put("standbyDetail", "");
				break;
			case 1:
				paramsObjs.put("status", "active");
				break;
			case 2:
				paramsObjs.put("status", "play");
				break;
			case -2:
				paramsObjs.put("status", "standby");
				paramsObjs.put("standbyDetail", "databaseReady");
				break;
			}

			params.put(paramsObjs);
			obj.put("method", "setPowerStatus");
			obj.put("params", params);
			obj.put("id", 1);
			obj.put("version", "1.1");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}

		return postMsg;
	}

	/**
	 * スリープタイマー取得用のメッセージを生成する
	 * @return
	 */
	private static String createMsgForGetSleepTimer() {
		String postMsg = "";

		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();
		JSONObject paramsObjs = new JSONObject();

		try {
			params.put(paramsObjs);
			obj.put("method", "getSleepTimer");
			obj.put("params", params);
			obj.put("id", 1);
			obj.put("version", "1.0");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}

		return postMsg;
	}

	public static String createMsgForGetSupportedFileType() {
		String postMsg = "";

		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();
		JSONObject paramsObjs = new JSONObject();

		try {
			params.put(paramsObjs);
			obj.put("method", "getSupportedFileType");
			obj.put("params", params);
			obj.put("id", 11);
			obj.put("version", "1.0");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}

		return postMsg;
	}

	/**
	 * スリープタイマーを設定する
	 * @param value スリープタイマーの秒数(0以下でOFF)
	 * @return
	 */
	private static String createMsgForSetSleepTimer(int value) {
		String postMsg = "";

		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();
		JSONObject paramsObjs = new JSONObject();

		try {
			// Values of 0 or below turn the timer off, but the raw value is still sent as
			// sleepTimerSec, so a negative number goes through unchanged.
			if (value > 0) {
				paramsObjs.put("status", "on");
			} else {
				paramsObjs.put("status", "off");
			}
			paramsObjs.put("sleepTimerSec", value);

			params.put(paramsObjs);
			obj.put("method", "setSleepTimer");
			obj.put("params", params);
			obj.put("id", 1);
			obj.put("version", "1.0");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}

		return postMsg;
	}

	public static String createMsgForCheckSameDatabase(String uuId, String dbName, String dbSerial, int modifyNo) {
		String postMsg = "";

		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();
		JSONObject paramsObjs = new JSONObject();

		try {
			// Drops the first five characters of uuId, so it must be at least five characters long
			// and non-null; a shorter one throws StringIndexOutOfBoundsException, which the
			// JSONException catch does not handle. For example, "abcdeXYZ" becomes
			// "database:XYZ?dbType=...".
			paramsObjs.put("uri", "database:" + uuId.substring(5) + "?dbType=" + dbName + "&dbSerial=" + dbSerial
					+ "&originalVersion=" + modifyNo);

			params.put(paramsObjs);
			obj.put("method", "checkSameDatabase");
			obj.put("params", params);
			obj.put("id", 1);
			obj.put("version", "1.0");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}
		return postMsg;
	}

	private static String createMsgForDownloadByDiff(String uuId, String dbName, String dbSerial, int modifyNo) {
		String postMsg = "";

		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();
		JSONObject paramsObjs = new JSONObject();

		try {
			// Uses the same five-character substring rule on uuId as checkSameDatabase.
			paramsObjs.put("uri", "database:" + uuId.substring(5) + "?dbType=" + dbName + "&dbSerial=" + dbSerial
					+ "&originalVersion=" + modifyNo);

			params.put(paramsObjs);
			obj.put("method", "downloadByDiff");
			obj.put("params", params);
			obj.put("id", 1);
			obj.put("version", "1.0");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}
		return postMsg;
	}

	private static String createMsgForCreatePlayingListAndQuickPlay(int id, int playPos, int allCount,
			String playbackType, int sensMeId) {
		String postMsg = "";

		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();
		JSONObject paramsObjs = new JSONObject();

		try {

			String val = "audio:track" + "?" + "id" + "=" + id;
			// Throws NullPointerException when playbackType is null. sensMeIndex is appended only
			// for "sensMe", giving, for example, "audio:track?id=12&sensMeIndex=3".
			if (playbackType.equals("sensMe")) {
				val += "&" + "sensMeIndex" + "=" + sensMeId;
			}
			paramsObjs.put("uri", val);
			paramsObjs.put("listIndex", playPos);
			paramsObjs.put("listCount", allCount);
			paramsObjs.put("playbackControlMode", playbackType);

			params.put(paramsObjs);
			obj.put("method", "createPlayingListAndQuickPlay");
			obj.put("params", params);
			obj.put("id", 1);
			obj.put("version", "1.0");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}

		return postMsg;
	}

	private static String createMsgForCreatePlayingListAndQuickPlayForRadio(String stationId, String playbackType,
			String serviceName, String type, int listIndex) {
		String postMsg = "";

		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();
		JSONObject paramsObjs = new JSONObject();

		try {

			String val = "netService:audio" + "?" + "serviceName" + "=" + serviceName
					+ "&" + "id" + "=" + stationId;
			// The type parameter is omitted when it is null. The values are concatenated without
			// URL encoding.
			if (type != null) {
				val += "&" + "type" + "=" + type;
			}

			DevLog.i("playbackType = " + playbackType + " stationId = " + stationId);
			paramsObjs.put("uri", val);
			paramsObjs.put("listIndex", listIndex);
			paramsObjs.put("listCount", 1);
			paramsObjs.put("playbackControlMode", playbackType);

			params.put(paramsObjs);
			obj.put("method", "createPlayingListAndQuickPlay");
			obj.put("params", params);
			obj.put("id", 1);
			obj.put("version", "1.0");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}

		return postMsg;
	}

	private static String createMsgForCreatePlaylist(ArrayList<ListAreaAudio> array, int listId) {
		String postMsg = "";

		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();

		int count = array.size();
		// Reserves about ten characters per entry for the comma-joined lists, as a sizing hint
		// only.
		StringBuilder sbIds = new StringBuilder(count * 10);
		StringBuilder sbPos = new StringBuilder(count * 10);
		String data = "";

		for (int i = 0; i < count; i++) {
			if (i != 0) {
				sbIds.append(",");
			}
			if (i != 0) {
				sbPos.append(",");
			}
			sbIds.append(array.get(i).getId());
			// Positions are the list indices, so three tracks give "positions=0,1,2" alongside
			// their matching track ids.
			sbPos.append(i);
		}

		try {
			data = "playingListId" + "=" + listId + "&" + "trackIds" + "="
					+ sbIds.toString() + "&" + "positions" + "=" + sbPos.toString();

			// The playlist payload goes in a top-level "data" field beside an empty params array,
			// not inside params.
			obj.put("data", data);
			obj.put("method", "createPlaylist");
			obj.put("params", params);
			obj.put("id", 2);
			obj.put("version", "1.0");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}

		return postMsg;
	}

	private static String createMsgForUpdatePlaylist(String scheme, int id, int version, ArrayList<EditListInfo> array) {
		String postMsg = "";

		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();

		JSONObject paramsObjs = new JSONObject();

		int count = array.size();
		StringBuilder sbTypes = new StringBuilder(count * 10);
		StringBuilder sbIds = new StringBuilder(count * 10);
		StringBuilder sbPos = new StringBuilder(count * 10);
		String data = "";

		// The three comma-joined lists stay aligned one-to-one, so types, track ids and positions
		// at the same index describe the same entry.
		for (int i = 0; i < count; i++) {
			if (i != 0) {
				sbTypes.append(",");
			}
			if (i != 0) {
				sbIds.append(",");
			}
			if (i != 0) {
				sbPos.append(",");
			}
			sbTypes.append(array.get(i).getType());
			sbIds.append(array.get(i).getId());
			sbPos.append(array.get(i).getPos());
		}

		try {

			// String.valueOf makes a null scheme appear as the text "null" rather than throw.
			paramsObjs.put("uri", new StringBuilder(String.valueOf(scheme)).append(":").append("list")
					.append("?").append("id").append("=").append(id).append("&")
					.append("originalVersion").append("=").append(version).toString());

			params.put(paramsObjs);

			data = "types" + "=" + sbTypes.toString() + "&" + "trackIds" + "="
					+ sbIds.toString() + "&" + "positions" + "=" + sbPos.toString();

			obj.put("data", data);

			obj.put("method", "updatePlaylist");
			obj.put("params", params);
			obj.put("id", 2);
			obj.put("version", "1.0");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}

		return postMsg;
	}

	private static String createMsgForUpdatePlaylist(String scheme, int id, int version, int type,
			ArrayList<ListAreaAudio> array) {
		String postMsg = "";

		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();

		JSONObject paramsObjs = new JSONObject();

		int count = array.size();
		StringBuilder sbIds = new StringBuilder(count * 10);
		StringBuilder sbPos = new StringBuilder(count * 10);
		String data = "";

		for (int i = 0; i < count; i++) {
			// Entries flagged isUseInitial are skipped. Positions keep the original index i, so
			// they can have gaps; with entries 0 and 2 kept, the result is "positions=0,2".
			if (!array.get(i).isUseInitial()) {
				// The separator is based on whether the builder is still empty, not on i, because
				// skipped entries mean the first kept entry may not be at index 0.
				if (!sbIds.toString().isEmpty()) {
					sbIds.append(",");
				}
				if (!sbPos.toString().isEmpty()) {
					sbPos.append(",");
				}
				sbIds.append(array.get(i).getId());
				sbPos.append(i);
			}
		}

		try {

			paramsObjs.put("uri", new StringBuilder(String.valueOf(scheme)).append(":").append("list")
					.append("?").append("id").append("=").append(id).append("&")
					.append("originalVersion").append("=").append(version).toString());

			params.put(paramsObjs);

			// A single type value is sent for all tracks, unlike the EditListInfo overload, which
			// sends one type per entry.
			data = "types" + "=" + type + "&" + "trackIds" + "=" + sbIds.toString()
					+ "&" + "positions" + "=" + sbPos.toString();

			obj.put("data", data);

			obj.put("method", "updatePlaylist");
			obj.put("params", params);
			obj.put("id", 2);
			obj.put("version", "1.0");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}

		return postMsg;
	}

	private static String createMsgForCreatePlaylist(ArrayList<ListAreaAudio> array, String name) {
		String postMsg = "";

		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();

		JSONObject paramsObjs = new JSONObject();

		int count = 0;
		// A null list is treated as empty.
		if (array != null) {
			count = array.size();
		}

		StringBuilder sbIds = new StringBuilder(count * 10);
		StringBuilder sbPos = new StringBuilder(count * 10);
		String data = "";

		for (int i = 0; i < count; i++) {
			if (i != 0) {
				sbIds.append(",");
			}
			if (i != 0) {
				sbPos.append(",");
			}
			sbIds.append(array.get(i).getId());
			sbPos.append(i);
		}

		try {
			paramsObjs.put("name", name);

			params.put(paramsObjs);

			// With no tracks the "data" field is left out entirely, so the request creates an
			// empty, named playlist.
			if (count != 0) {
				data = "trackIds" + "=" + sbIds.toString() + "&" + "positions" + "="
						+ sbPos.toString();

				obj.put("data", data);
			}

			obj.put("method", "createPlaylist");
			obj.put("params", params);
			obj.put("id", 2);
			obj.put("version", "1.0");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}

		return postMsg;
	}

	private static String createMsgForDeletePlaylist(int id) {
		String postMsg = "";

		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();

		JSONObject paramsObjs = new JSONObject();

		try {
			paramsObjs.put("uri", "database:list" + "?" + "id" + "=" + id);

			params.put(paramsObjs);

			obj.put("method", "deletePlaylist");
			obj.put("params", params);
			obj.put("id", 2);
			obj.put("version", "1.0");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}

		return postMsg;
	}

	private static String createMsgForUpdatePlaylistName(int id, int version, String name) {
		String postMsg = "";

		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();

		JSONObject paramsObjs = new JSONObject();

		try {
			paramsObjs.put("uri", "database:list" + "?" + "id" + "=" + id
					+ "&" + "originalVersion" + "=" + version);
			paramsObjs.put("name", name);

			params.put(paramsObjs);

			obj.put("method", "updatePlaylist");
			obj.put("params", params);
			obj.put("id", 2);
			obj.put("version", "1.0");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}

		return postMsg;
	}

	/**
	 * 次の音楽へスキップする
	 * @return
	 */
	private static String createMsgForSetPlayNextContent() {
		String postMsg = "";
		// Setコマンドメッセージを生成する
		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();
		JSONObject paramsObjs = new JSONObject();

		try {
			params.put(paramsObjs);
			obj.put("method", "setPlayNextContent");
			obj.put("params", params);
			obj.put("id", 1);
			obj.put("version", "1.0");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}

		return postMsg;
	}

	/**
	 * 前の音楽へスキップする
	 * @return
	 */
	private static String createMsgForSetPlayPreviousContent() {
		String postMsg = "";
		// Setコマンドメッセージを生成する
		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();
		JSONObject paramsObjs = new JSONObject();

		try {
			params.put(paramsObjs);
			obj.put("method", "setPlayPreviousContent");
			obj.put("params", params);
			obj.put("id", 1);
			obj.put("version", "1.0");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}

		return postMsg;
	}

	/**
	 * 再生を一時停止する
	 * @return
	 */
	private static String createMsgForPausePlayingContent() {
		String postMsg = "";
		// Setコマンドメッセージを生成する
		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();
		JSONObject paramsObjs = new JSONObject();

		try {
			params.put(paramsObjs);
			obj.put("method", "pausePlayingContent");
			obj.put("params", params);
			obj.put("id", 1);
			obj.put("version", "1.0");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}

		return postMsg;
	}

	/**
	 * AudioVolumeを設定する setAudioVolume
	 * @param con
	 * @param volume
	 * @return
	 */
	private static String createMsgForSetAudioVolume(Context con, int volume) {
		String postMsg = "";
		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();
		JSONObject paramsObjs = new JSONObject();

		String setVolume = "";
		// Model type 1 sends the absolute volume. Type 2 sends only a relative step of one. Any
		// other type leaves the volume as an empty string.
		switch (CommonPreference.getInstance().getANAPSystemModelType(con, false)) {
		case 1:
			setVolume = String.valueOf(volume);
			break;
		case 2:
			// 1なら1段階上げ、それ以外は1段階下げる
			if (volume == 1) {
				setVolume = "+1";
			} else {
				setVolume = "-1";
			}
			break;
		}

		try {
			// The target is sent as an empty string.
			paramsObjs.put("target", "");
			paramsObjs.put("volume", setVolume);
			params.put(paramsObjs);

			obj.put("method", "setAudioVolume");
			obj.put("params", params);
			obj.put("id", 1);
			obj.put("version", "1.0");

			postMsg = obj.toString();

		} catch (JSONException e) {
			// nop
		}

		return postMsg;
	}
}
