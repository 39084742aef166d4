package jp.co.draratro.lfx.anap.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.HAP.HDDAudioRemote.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import jp.co.draratro.lfx.anap.dao.RadioDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;
import jp.co.draratro.lfx.anap.network.CommonHTTP;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 機器API制御に関するクラス.
 * 
 */
@SuppressLint("DefaultLocale")
public class CommonControl {

	private static boolean LOG_ENABLED = false;

	/**
	 * RadioDatabase更新を行う.
	 * 
	 * @param con
	 *            コンテキスト.
	 * @param handler
	 *            失敗時のトースト表示用ハンドラ.
	 * @return 正常終了した場合:0 異常終了した場合:1 全件データ以外の場合:2 中断された場合:3
	 */
	public static int updateLocalRadioDatabase(final Context con, Handler handler) {
		// The loop body runs exactly once; the private overload does its own two attempts.
		int statusCode = 1;
		for (int i = 0; i < 1; i++) {
			statusCode = updateLocalRadioDatabase(con);
			if (statusCode != 1) {
				break;
			}
		}

		// Only status 1 shows the sync failure toast; 2 and 3 are returned silently. The toast is
		// posted through the handler so it runs on that handler's thread.
		if ((statusCode == 1) && (handler != null)) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					ToastUtil.showToast(con, R.string.MBAPID_DBSYNCNGERR_MSG, Toast.LENGTH_LONG);

				}
			});
		}

		return statusCode;

	}

	private static int updateLocalRadioDatabase(final Context con) {
		final RadioDao dao = RadioDao.getInstance(con);

		try {
			int statusCode = 1;
			try {
				// At most two download attempts. Each attempt ends with status 0 (swapped in), 2
				// (non-full diff), 3 (interrupted) or stays at 1 and retries.
				for (int i = 0; i < 2; i++) {
					// 接続情報がない場合は終了
					if (!CommonPreference.getInstance().isExistConnectInfo(con)) {
						break;
					}

					// DBダウンロード
					final JSONObject jsonObj = downLoadByDiff(con, "radio", "", -1);
					// A null response consumes one of the two attempts and retries.
					if (jsonObj == null) {
						continue;
					}

					// 「Diffの種類 -> 素直にall（all以外は対応してない）」を確認
					final String diffType = Common.getString(jsonObj, "type");
					// Only a full-database response can replace the local file; any other type,
					// including a missing one, returns 2 without touching the local database.
					if (!"all".equals(diffType)) {
						statusCode = 2;
						break;
					}
					final String downloadURL = Common.getString(jsonObj, "location");

					BufferedInputStream binput = null;
					HttpURLConnection conn = null;
					try {
						URL url = new URL(downloadURL);

						conn = getConnection(url);
						// A null connection uses up this attempt; the finally below still closes
						// the stream, which is null at this point.
						if (conn == null) {
							// 空の場合は、次のDB取得処理へ
							continue;
						}

						binput = new BufferedInputStream(conn.getInputStream());

						// ストリームをファイルへ保存
						File srcFile = dao.initializeLocalDatabase();
						// Nothing has been written yet, so retrying leaves the current database in
						// place.
						if (srcFile == null) {
							// ファイルの保存に失敗した場合は、次のDB取得処理へ
							DevLog.d(LOG_ENABLED, "srcFile == null");
							continue;
						}

						OutputStream output = null;
						try {
							// The body is written to the staging file returned by
							// initializeLocalDatabase; the local output stays null here, so the
							// finally close only covers a stream opened in this method.
							setOutputStream(output, srcFile, binput);

							// Order matters: the helper is dropped and recreated before the old
							// database is deleted and the staged file renamed; a failure up to
							// this point goes to the catch, which discards the staged copy and
							// ends the loop with status 1 or 3.
							dao.deleteDBHelper();

							dao.createDBHelper();

							DevLog.i(LOG_ENABLED,
									"Db exsist? = " + String.valueOf(dao.isExistLocalDatabase()));

							// ラジオDBのコピーに成功
							statusCode = 0;

							// Status is already 0 here, so an exception from the delete or rename
							// below still reaches the catch and breaks out, but the caller sees
							// success.
							dao.deleteLocalDatabase(false);

							dao.renameLocalDatabase();

							break;
						} catch (Exception e) {
							DevLog.e(LOG_ENABLED, e.toString());

							// Any failure while saving or swapping ends the loop; it is not
							// retried, unlike a missing connection or staging file.
							dao.deleteLocalDatabase(true);

							if (e instanceof InterruptedIOException) {
								statusCode = 3;
							}
							break;
						} finally {
							Common.close(output);
						}
					} catch (Exception e) {
						// Only an interrupted read stops the loop with status 3; other failures
						// opening the URL or stream fall through to the next of the two attempts
						// with status still 1.
						if (e instanceof InterruptedIOException) {
							statusCode = 3;
							break;
						}
					} finally {
						Common.close(binput);
					}
				}
			} catch (Exception e) {
				DevLog.e(LOG_ENABLED, "err: " + e.getMessage());
			}

			// 接続情報があり、更新に失敗した場合はcreateする
			boolean isExistConnectInfo = false;
			isExistConnectInfo = CommonPreference.getInstance().isExistConnectInfo(con);
			if (isExistConnectInfo && statusCode != 0) {
				dao.createDBHelper();
			}

			return statusCode;
		} catch (Exception e) {
			// Checked exceptions from this block are rethrown unchecked rather than turned into a
			// status code.
			throw rethrow$(e);
		}
		
	}

	/**
	 * 電源ステータス取得
	 * 
	 * @param con
	 *            コンテキスト
	 * @return 電源ステータス（取得できない場合:-3）
	 */
	public static int getPowerStatus(final Context con) {

		final String URL = CommonPreference.getInstance().getHttpHost(con) + "system";
		final String postStr = createMsgForGetPowerStatus();

		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		// -3 is returned when there is no result object or when status or standbyDetail is
		// missing.
		int powerSt = -3;
		JSONObject result = getResultObject(retVal);
		if (result != null) {
			try {
				powerSt = getPowerStatus(result.getString("status"),
						result.getString("standbyDetail"));
			} catch (JSONException e) {
				// 無処理
			}
		}

		return powerSt;
	}

	/**
	 * 電源ステータス変更
	 * 
	 * @param con
	 *            コンテキスト
	 * @param status
	 *            電源ステータス
	 * @return 正常終了した場合、True:異常終了した場合、False
	 */
	public static boolean setPowerStatus(final Context con, final int status) {

		final String URL = CommonPreference.getInstance().getHttpHost(con) + "system";
		final String postStr = createMsgForSetPowerStatus(status);

		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		boolean isSuccess = false;
		int resCode = getResultCode(retVal);
		if (resCode == 0) {
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * スリープタイマー設定ありの値取得
	 * 
	 * @param con
	 *            コンテキスト
	 * @return スリープタイマー（例外時0）
	 */
	public static int getSleepTimer(final Context con) {

		final String URL = CommonPreference.getInstance().getHttpHost(con) + "system";
		final String postStr = createMsgForGetSleepTimer();

		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		// 0 is returned both when no timer is set and when the request or field lookup fails, so
		// the two cannot be told apart.
		int timer = 0;
		JSONObject result = getResultObject(retVal);
		if (result != null) {
			try {
				timer = result.getInt("remainTimerSec");
			} catch (JSONException e) {
				// 無処理
			}
		}

		return timer;
	}

	/**
	 * スリープタイマー候補情報取得
	 * 
	 * @param con
	 *            コンテキスト
	 * @param array
	 *            スリープタイマー候補情報
	 * @return 結果
	 */
	public static int getSupportedSleepTimer(final Context con, ArrayList<Integer> array) {

		// A null argument gets a fresh local list, which the caller never sees; only a non-null
		// list receives the candidates.
		if (array == null) {
			array = new ArrayList<Integer>();
		}
		array.clear();
		// -1 always sits at index 0, ahead of the device candidates, and stays even if the request
		// fails.
		array.add(-1);

		final String URL = CommonPreference.getInstance().getHttpHost(con) + "system";
		final String postStr = createMsgForGetSleepTimer();

		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		int resCode = getResultCode(retVal);
		if (resCode == 0) {
			JSONObject result = getResultObject(retVal);
			if (result != null) {
				JSONArray ary = Common.getJSONArray(result, "candidateSec");
				if (ary != null) {
					int length = ary.length();
					for (int i = 0; i < length; i++) {
						// An entry that is not an int is kept as -1, so list positions still line
						// up with the device array.
						int sleepTimer = -1;
						try {
							sleepTimer = ary.getInt(i);
						} catch (JSONException e) {
							// 無処理
						}
						array.add(sleepTimer);
					}
				}
			}
		}

		return resCode;
	}

	/**
	 * スリープタイマー設定
	 * 
	 * @param con
	 *            コンテキスト
	 * @param value
	 *            スリープタイマー値
	 * @return 正常終了した場合、True:異常終了した場合、False
	 */
	public static boolean setSleepTimer(final Context con, final int value) {

		final String URL = CommonPreference.getInstance().getHttpHost(con) + "system";
		final String postStr = createMsgForSetSleepTimer(value);

		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		boolean isSuccess = false;
		int resCode = getResultCode(retVal);
		if (resCode == 0) {
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * クイック再生
	 * 
	 * @param con
	 *            コンテキスト
	 * @param id
	 *            ID
	 * @param pos
	 *            再生位置
	 * @param count
	 *            全楽曲数
	 * @param contentType
	 *            再生種別
	 * @param sensMeId
	 *            SensMeId
	 * @return リストID
	 */
	public static int createPlayingListAndQuickPlay(final Context con, final int id, final int pos,
			final int count, final String contentType, final int sensMeId) {

		final String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		int listId = -1;

		// Runs once, so the one second sleep below only delays the return after a result without a
		// usable uri.
		for (int i = 0; i < 1; i++) {
			JSONObject retVal;
			final String postStr;
			int resCode;

			postStr = createMsgForCreatePlayingListAndQuickPlay(id, pos, count, contentType, sensMeId);

			retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

			resCode = getResultCode(retVal);
			if (resCode == 0) {
				JSONObject result = getResultObject(retVal);
				if (result != null) {
					try {
						listId = GetIntFromUri(result.getString("uri"), "id");
						// Returns as soon as the list id is parsed; a non-zero result code breaks
						// out at once without the sleep.
						return listId;
					} catch (JSONException e) {
						// 無処理
					}
				}
			} else {
				break;
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// 無処理
			}
		}

		return listId;
	}

	/**
	 * クイック再生
	 * 
	 * @param con
	 *            コンテキスト
	 * @param refid
	 *            ステーションID
	 * @param index
	 *            再生種別
	 * @param stationName
	 *            サービス名
	 * @return リストID
	 */
	public static int createPlayingListAndQuickPlayForRadio(final Context con, String refid,
			String index, final String stationName) {

		// tunein以外の場合はplayingを指定
		String program = null;
		// Throws a NullPointerException when stationName is null.
		if (!stationName.equals("tunein")) {
			program = "playing";
		}

		return createPlayingListAndQuickPlayForRadio(con, refid, index, stationName, program, 0);
	}

	/**
	 * クイック再生
	 * 
	 * @param con
	 *            コンテキスト.
	 * @param refid
	 *            ステーションID.
	 * @param index
	 *            再生種別.
	 * @param stationName
	 *            サービス名.
	 * @param programFormat
	 *            種別.
	 * @param limit
	 *            リストインデックス.
	 * @return リストID.
	 */
	public static int createPlayingListAndQuickPlayForRadio(Context con, String refid,
			String index, String stationName, String programFormat, int limit) {

		final String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		int listId = -1;

		// Unlike the non-radio overload, the result code is not checked; only the presence of a
		// result object with a uri counts.
		for (int i = 0; i < 1; i++) {

			JSONObject retVal;
			final String postStr = createMsgForCreatePlayingListAndQuickPlayForRadio(refid, index,
					stationName, programFormat, limit);

			retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

			JSONObject result = getResultObject(retVal);
			if (result != null) {
				try {
					listId = GetIntFromUri(result.getString("uri"), "id");
					return listId;
				} catch (JSONException e) {
					// 無処理
				}
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// 無処理
			}
		}
 
		return listId;
	}


	/**
	 * プレイスリストの作成.
	 * 
	 * @param con
	 *            コンテキスト
	 * @param array
	 *            リスト
	 * @param lastIndex
	 *            リストID
	 * @return 結果コード
	 */
	public static int createPlayinglist(final Context con, final ArrayList<ListAreaAudio> array,
			int lastIndex) {

		final String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";

		final String postStr = createMsgForCreatePlaylist(array, lastIndex);

		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		return getResultCode(retVal);
	}

	/**
	 * プレイスリストの更新.
	 * 
	 * @param con
	 *            コンテキスト
	 * @param protectionKey
	 *            取得したプレイリストのID
	 * @param oldVersion
	 *            取得したプレイリストのバージョン
	 * @param array
	 *            変更したリスト
	 * @return return[0]に実行結果が入ります。
	 */
	public static int[] updatePlayinglist(final Context con, final int protectionKey,
			final int oldVersion, final ArrayList<EditListInfo> array) {

		final String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		final String postStr = createMsgForUpdatePlaylist("audio", protectionKey,
				oldVersion, array);

		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		// Layout: [0] result code, [1] id, [2] originalVersion, both parsed from the returned uri;
		// [1] and [2] stay -1 when the code is non-zero or parsing fails.
		int[] ret = new int[3];
		ret[1] = -1;
		ret[2] = -1;

		ret[0] = getResultCode(retVal);
		if (ret[0] == 0) {
			try {
				// Only the first element of the result array is read.
				JSONArray ary1 = (JSONArray) retVal.get("result");
				if (ary1 != null) {
					String uri = Common.getString((JSONObject) ary1.get(0), "uri");
					ret[1] = Integer.parseInt(GetStringFromUri(uri, "id"));
					ret[2] = Integer.parseInt(GetStringFromUri(uri,
							"originalVersion"));
				}
			} catch (JSONException e) {
				DevLog.e(LOG_ENABLED, e.toString());
			} catch (NumberFormatException e) {
				DevLog.e(LOG_ENABLED, e.toString());
			}
		}
		return ret;
	}

	/**
	 * プレイリスト更新
	 * @param con
	 *            コンテキスト.
	 * @param protectionKey
	 *            ID.
	 * @param oldVersion
	 *            バージョン.
	 * @param option
	 *            オプション.
	 * @param array
	 *            リスト.
	 * @return 正常終了した場合、True:異常終了した場合、False */

	public static boolean updatePlayinglist(final Context con, final int protectionKey,
			final int oldVersion, final int option, final ArrayList<ListAreaAudio> array) {

		final String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";

		final String postStr = createMsgForUpdatePlaylist("audio", protectionKey,
				oldVersion, option, array);

		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		boolean isSuccess = false;
		int resCode = getResultCode(retVal);
		if (resCode == 0) {
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * プレイリストの新規作成
	 * 
	 * @param con
	 *            コンテキスト
	 * @param array
	 *            リスト
	 * @param value
	 *            プレイリスト名
	 * @return return[0]に実行結果が入ります。
	 * 
	 */
	public static int[] createPlaylist(final Context con, final ArrayList<ListAreaAudio> array,
			String value) {

		final String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		final String postStr = createMsgForCreatePlaylist(array, value);

		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		// Same layout as updatePlayinglist: [0] result code, [1] new id, [2] originalVersion, -1
		// when not available.
		int[] ret = new int[3];
		ret[1] = -1;
		ret[2] = -1;

		ret[0] = getResultCode(retVal);
		if (ret[0] == 0) {
			try {
				JSONArray ary1 = (JSONArray) retVal.get("result");
				if (ary1 != null) {
					String uri = Common.getString((JSONObject) ary1.get(0), "uri");
					ret[1] = Integer.parseInt(GetStringFromUri(uri, "id"));
					ret[2] = Integer.parseInt(GetStringFromUri(uri,
							"originalVersion"));
				}
			} catch (JSONException e) {
				DevLog.e(LOG_ENABLED, e.toString());
			} catch (NumberFormatException e) {
				DevLog.e(LOG_ENABLED, e.toString());
			}
		}

		return ret;
	}

	/**
	 * プレイリストの更新.
	 * 
	 * @param con
	 *            コンテキスト
	 * @param protectionKey
	 *            ID
	 * @param oldVersion
	 *            バージョン
	 * @param array
	 *            リスト
	 * @return return[0]に実行結果が入ります
	 */
	public static int[] updatePlaylist(final Context con, final int protectionKey,
			final int oldVersion, final ArrayList<EditListInfo> array) {

		final String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";

		// Same message builder as updatePlayinglist, but for "database" instead of "audio".
		final String postStr = createMsgForUpdatePlaylist(
				"database", protectionKey,
				oldVersion, array);

		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		// [0] result code, [1] id, [2] originalVersion, each -1 unless the uri parses.
		int[] ret = new int[3];
		ret[1] = -1;
		ret[2] = -1;

		ret[0] = getResultCode(retVal);
		if (ret[0] == 0) {
			try {
				JSONArray ary1 = (JSONArray) retVal.get("result");
				if (ary1 != null) {
					String uri = Common.getString((JSONObject) ary1.get(0), "uri");
					ret[1] = Integer.parseInt(GetStringFromUri(uri, "id"));
					ret[2] = Integer.parseInt(GetStringFromUri(uri,
							"originalVersion"));
				}
			} catch (JSONException e) {
				DevLog.e(LOG_ENABLED, e.toString());
			} catch (NumberFormatException e) {
				DevLog.e(LOG_ENABLED, e.toString());
			}
		}

		return ret;
	}

	/**
	 * プレイリストの更新.
	 * 
	 * @param con
	 *            コンテキスト
	 * @param protectionKey
	 *            ID
	 * @param oldVersion
	 *            バージョン
	 * @param option
	 *            オプション
	 * @param array
	 *            変更リスト
	 * @return return[0]に実行結果が入ります
	 */
	public static int[] updatePlaylist(final Context con, final int protectionKey,
			final int oldVersion, final int option, final ArrayList<ListAreaAudio> array) {

		final String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";

		final String postStr = createMsgForUpdatePlaylist(
				"database", protectionKey,
				oldVersion, option, array);

		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		// [0] result code, [1] id, [2] originalVersion, each -1 unless the uri parses.
		int[] ret = new int[3];
		ret[1] = -1;
		ret[2] = -1;

		ret[0] = getResultCode(retVal);
		if (ret[0] == 0) {
			try {
				JSONArray ary1 = (JSONArray) retVal.get("result");
				if (ary1 != null) {
					String uri = Common.getString((JSONObject) ary1.get(0), "uri");
					ret[1] = Integer.parseInt(GetStringFromUri(uri, "id"));
					ret[2] = Integer.parseInt(GetStringFromUri(uri,
							"originalVersion"));
				}
			} catch (JSONException e) {
				DevLog.e(LOG_ENABLED, e.toString());
			} catch (NumberFormatException e) {
				DevLog.e(LOG_ENABLED, e.toString());
			}
		}

		return ret;
	}

	/**
	 * プレイリストを削除する
	 * 
	 * @param con
	 *            コンテキスト
	 * @param protectionKey
	 *            ID
	 * @return 正常終了した場合、True:異常終了した場合、False
	 */
	public static boolean deletePlaylist(final Context con, final int protectionKey) {

		final String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		final String postStr = createMsgForDeletePlaylist(protectionKey);

		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		boolean isSuccess = false;
		int resCode = getResultCode(retVal);
		if (resCode == 0) {
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * PlaylistNameの変更
	 * 
	 * @param con
	 *            コンテキスト
	 * @param protectionKey
	 *            ID
	 * @param oldVersion
	 *            バージョン
	 * @param option
	 *            文字列値
	 * @return 正常終了した場合、True:異常終了した場合、False
	 */
	public static boolean updatePlaylistName(final Context con, final int protectionKey,
			final int oldVersion, final String option) {

		final String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		final String postStr = createMsgForUpdatePlaylistName(protectionKey, oldVersion, option);

		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		boolean isSuccess = false;
		int resCode = getResultCode(retVal);
		if (resCode == 0) {
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 再生の一時停止
	 * 
	 * @param con
	 *            コンテキスト
	 * @return 正常終了した場合、True:異常終了した場合、False
	 */
	public static boolean pausePlayingContent(final Context con) {

		final String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		final String postStr = createMsgForPausePlayingContent();

		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		boolean isSuccess = false;
		int resCode = getResultCode(retVal);
		if (resCode == 0) {
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 再生曲を次の曲へ進めます。
	 * 
	 * @param con
	 *            コンテキスト
	 * @return statusCode
	 */
	public static int setPlayNextContent(final Context con) {

		final String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		final String postStr = createMsgForSetPlayNextContent();

		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		return getResultCode(retVal);
	}

	/**
	 * 再生曲を前の曲へ戻します。
	 * 
	 * @param con
	 *            コンテキスト
	 * @return statusCode
	 */
	public static int setPlayPreviousContent(final Context con) {

		final String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		final String postStr = createMsgForSetPlayPreviousContent();

		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		return getResultCode(retVal);
	}

	/**
	 * 再生速度変更
	 * 
	 * @param con
	 *            コンテキスト
	 * @param value
	 *            再生数値
	 * @return statusCode
	 */
	public static int setPlaySpeed(final Context con, final int value) {

		DevLog.writeStartLog();

		final String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		final String postStr = createMsgForSetPlaySpeed(value);

		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		return getResultCode(retVal);
	}

	/**
	 * シークする。
	 * 
	 * @param con
	 *            コンテキスト
	 * @param value
	 *            数値
	 * @return statusCode
	 */
	public static int setPlaySeek(final Context con, final double value) {

		DevLog.writeStartLog();

		final String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		final String postStr = createMsgForSetPlaySeek(value);

		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		return getResultCode(retVal);
	}

	/**
	 * 指定楽曲を再生
	 * 
	 * @param con
	 *            コンテキスト
	 * @param index
	 *            インデックス
	 * @return 正常終了した場合、True:異常終了した場合、False
	 */
	public static boolean setPlayContent(final Context con, final int index) {

		DevLog.writeStartLog();

		final String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		final String postStr = createMsgForSetPlayContent(index);

		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		boolean isSuccess = false;
		int resCode = getResultCode(retVal);
		if (resCode == 0) {
			isSuccess = true;
		}
		return isSuccess;
	}

}
