package jp.co.draratro.lfx.anap.control;

import android.annotation.SuppressLint;
import android.content.Context;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.functions.internetradio.RadioComparator;
import com.draratro.ANAP.functions.internetradio.vtuner.VTunerDataCache;
import com.draratro.ANAP.functions.sensme.SensMeIds;
import com.draratro.HAP.HDDAudioRemote.R;
import java.util.ArrayList;
import java.util.Collections;
import jp.co.draratro.lfx.anap.dao.RadioDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.ListRadioInfo;
import jp.co.draratro.lfx.anap.network.CommonHTTP;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class CommonControl {
	private static boolean LOG_ENABLED = false;
	
	/**
	 * get supported file type
	 * @param con
	 * @return ArrayList
	 */
		public static ArrayList<String> getSupportedFileType(Context con) {

		ArrayList<String> array = new ArrayList<String>();
		
		// Offline mode, demo mode and any power status other than 1 each return an empty list
		// without contacting the device.
		if(CommonPreference.getInstance().isOfflineMode(con)) return array;
		if(CommonPreference.getInstance().isDemoMode(con)) return array;
		if(CommonSoundInfo.getInstance().getPowerStatus() != 1) return array;
		
		String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		String postStr = createMsgForGetSupportedFileType();
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");
		
		int ret = getResultCode(retVal);
		if (ret == 0) {
			try {
				JSONArray ary1 = retVal.getJSONArray("result");
				// The supported types are the first element of "result"; a missing or empty result
				// leaves the list empty.
				if (ary1 != null && 1 <= ary1.length()) {
					JSONArray ary2 = (JSONArray)ary1.get(0);
					if (ary2 != null) {
						for (int i = 0, length = ary2.length(); i < length; i++) {
							String[] exts = ary2.getString(i).split("\\.");
							// Only the text after the last dot is kept, lower-cased, so
							// "audio.FLAC" and "flac" both become "flac"; an entry with no dot is
							// kept whole.
							array.add(exts[exts.length-1].toLowerCase());
						}
					}
				}
				
			} catch (JSONException ex) {
				
			}
		}
		
		return array;
	}

	
	/**
	 * @param context
	 * @param array
	 * @return
	 */
	public static int getContentList(final Context context, ArrayList<ListRadioInfo> array) {
		return getContentList(context, array, "", "", 0);
	}
	
	/**
	 * @param context
	 * @param array
	 * @param serviceName
	 * @param scope
	 * @return
	 */

	public static int getContentList(final Context context, ArrayList<ListRadioInfo> array, String serviceName, String scope) {
		// Marks the service as needing logout before the request is sent, whatever the request's
		// outcome.
		Common.getInstance().setNeedLogout(serviceName, true);
		String postStr = createMsgForGetContentList(serviceName, scope);
		return execGetContentList(context, array, postStr);
	}
	/**
	 * @param context
	 * @param array
	 * @param serviceName
	 * @return
	 */

	public static int getContentList(final Context context, ArrayList<ListRadioInfo> array, String serviceName, String path, Integer stIdx) {
		// The logout flag is set here and in the four-argument scope overload, but not by the
		// seven-argument overload called directly.
		Common.getInstance().setNeedLogout(serviceName, true);
		return getContentList(context, array, serviceName, path, stIdx, "", "");
	}
	
	
	/**
	 * @param context
	 * @param array
	 * @param serviceName
	 * @param scope
	 * @param path
	 * @return
	 */

	public static int getContentList(final Context context, ArrayList<ListRadioInfo> array, String serviceName, String scope, String path, Integer stIdx) {
		Common.getInstance().setNeedLogout(serviceName, true);
		return getContentList(context, array, serviceName, path, stIdx, "", scope);
	}
	
	
	/**
	 * The path and start index select a page of the list; searchStr and scope are passed through
	 * to the request message.
	 */
	public static int getContentList(final Context context, ArrayList<ListRadioInfo> array, String serviceName, String path, int stIdx, String searchStr, String scope) {
		String postStr = createMsgForGetContentList(serviceName, path, stIdx, searchStr, scope);
		return execGetContentList(context, array, postStr);
	}
	
	private static int execGetContentList(final Context context, ArrayList<ListRadioInfo> array, String postStr) {
		// A null list is replaced locally, so the parsed entries are discarded and only the result
		// code reaches the caller.
		if (array == null) array = new ArrayList<ListRadioInfo>();
		
		String URL = CommonPreference.getInstance().getHttpHost(context) + "avContent";
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(context, URL, postStr, "", "");
		// The result code is returned even when parsing fails partway; entries added before a
		// JSONException stay in the list unsorted.
		int resCode = getResultCode(retVal);
		if (resCode == 0) {
			RadioDao dao = RadioDao.getInstance(context);
			try {
				JSONArray ary1 = (JSONArray)retVal.get("result");
				if (ary1 != null) {
					JSONArray ary2 = ary1.getJSONArray(0);
					for (int i = 0, length = ary2.length(); i < length; i++) {
						JSONObject obj = (JSONObject)ary2.get(i);
						ListRadioInfo info = new ListRadioInfo();
						info.setIndex(Common.getString(obj, "index"));
						info.setDesc(Common.getString(obj, "desc"));
						info.setIsPlayable(Common.getBoolean(obj, "isPlayable"));
						info.setLocation(Common.getString(obj, "location"));
						info.setLogoUrl(Common.getString(obj, "logoUrl"));
						info.setIsBrowsable(Common.getBoolean(obj, "isBrowsable"));
						info.setStationUrl(Common.getString(obj, "stationUrl"));
						info.setStationId(Common.getString(obj, "stationID"));
						info.setFormat(Common.getString(obj, "format"));
						
						String type = Common.getString(obj, "type");
						// Entries without a type are dropped before title, uri or rating are read,
						// so they never reach the list or the log.
						if (type == null || type.isEmpty()) continue;
						info.setType(type);

						String uri = Common.getString(obj, "uri");
						info.setUri(uri);
						String name = CommonControl.GetStringFromUri(uri, "serviceName");
						info.setServiceName(name);
						String playlistId = CommonControl.GetStringFromUri(uri, "id");
						info.setPlaylistId(playlistId);
						String serviceId = CommonControl.GetStringFromUri(uri, "serviceId");
						if (serviceId != null && !serviceId.isEmpty()) {
							try {
								// A service id that is not a valid integer is ignored and the
								// entry keeps its default service id.
								int sId = Integer.valueOf(serviceId);
								info.setServiceId(sId);
							} catch (NumberFormatException e) { ; }
						}

						String title = Common.getString(obj, "title");
						// An empty title drops the entry, except for spotify_connect, which gets a
						// localized fallback title instead.
						if (title == null || title.isEmpty()) {
							if (name.equals("spotify_connect")) {
								title = context.getString(R.string.MBAPID_SPOTIFYFAVORITES_LIST1);
							} else {
								continue;
							}
						}
						info.setTitle(title);

						Integer totalCount = Common.getInt(obj, "totalCount");
						info.setTotalCount(totalCount);
						// A totalCount of -1 is treated as absent, so no count text is set for it.
						if (totalCount != -1) {
							info.setCountText(context, totalCount);
						}
						
						info.setPath(Common.getString(obj, "path"));
						info.setScope(Common.getString(obj, "scope"));
						info.setLanguage(Common.getString(obj, "language"));
						info.setBandWidth(Common.getString(obj, "bandWidth"));
						info.setGenres( Common.getJSONArray(obj, "genre") );
						
						// vTuner station ratings come from the local RadioDao store by station id,
						// while tunein and spotify_connect take them from the response's
						// favoriteType, 1 for "favorite" and 0 otherwise.
						if ("vTuner".equals(name) && "station".equals(type)) {
							info.setRatingType(dao.getRatingType(info.getStationId()));
						}
						else if (
								"tunein".equals(name) ||
								"spotify_connect".equals(name)
								) {
							String favoriteType = Common.getString(obj, "favoriteType");
							int rating = favoriteType.equals("favorite")? 1 : 0;
							info.setRatingType(rating);
						}
						
						info.setNetworkConfirmationStatus(Common.getString(obj, "networkConfirmationStatus"));

						// DAB info
						info.setProgramTitle(Common.getString(obj, "programTitle"));
						info.setStartDateTime(Common.getString(obj, "startDateTime"));
						info.setDurationSec(Common.getDouble(obj, "durationSec"));

						// App menu URL
						info.setAppInfoUrl(Common.getString(obj, "appInfoUrl"));

						// For tunein, non-service entries are kept only when their type and flags
						// agree: playable stations, browsable directories, and all download or
						// message entries; anything else is logged and skipped.
						if (!info.getType().equals("service") && "tunein".equals(name) ) {
							if (info.getType().equals("station") && info.getIsPlayable()) {
								array.add(info);
							} else if (info.getType().equals("directory") && info.getIsBrowsable()) {
								array.add(info);
							} else if (info.getType().equals("download")) {
								array.add(info);
							} else if (info.getType().equals("message")) {
								array.add(info);
							} else {
								DevLog.e("Not add Radio Info("+i+") uri = " + info.getUri());
								continue;
							}
						} else {
							// Every other service, and tunein service entries, are added without
							// filtering.
							array.add(info);
						}

						DevLog.i("add Radio Info("+i+") = {\n" +
								"  index = " + info.getIndex() +
								" isPlayable = " + info.getIsPlayable() +
								" isBrowsable = " + info.getIsBrowsable() + "\n" +
								"  ServiceName = " + info.getServiceName() + " / ServiceId = " + info.getServiceId() + "\n" +
								"  type = " +  info.getType() + "\n" +
								"  stationId = " + info.getStationId() + "\n" +
								"  title = " + info.getTitle() + "\n" +
								"  dsec = " + info.getDesc() + "\n" +
								"  uri = " + info.getUri() + "\n" +
								"  path = " + info.getPath() + "\n" +
								"  scope = " + info.getScope() + "\n" +
								"  location = " + info.getLocation() + "\n" +
								"  logoUrl = " + info.getLogoUrl() + "\n" +
								"  stationUrl = " + info.getStationUrl() + "\n" +
								"  rating = " + info.getRatingType() + "\n" +
								"  genre = " + info.getGenres() + "\n" +
								"  lang = " + info.getLanguage() + "\n" +
								"  format = " + info.getFormat() + "\n" +
								"  bandwidth = " + info.getBandWidth() + "\n" +
								"  totalCount = " + info.getTotalCount() + "\n" +
								"  status = " + info.getNetworkConfirmationStatus() + "\n" +
								"  programTitle = " + info.getProgramTitle() + "\n" +
								"  startTime = " + info.getStartDateTime() + "\n" +
								"  duration = " + info.getDurationSec() + "\n" +
								"  appInfoUrl = " + info.getAppInfoUrl() + "\n" +
								"}");
					}
					
					// sort by index
					Collections.sort(array, new RadioComparator.ComparatorIndex());
				}
			} catch (JSONException e) {
				DevLog.e(LOG_ENABLED, e.toString());
			}
		}
		return resCode;
	}
	
	/**
	 * @param context
	 * @param serviceName
	 * @return
	 */
	public static int getContentListSendFinish(final Context context, String serviceName) {
		
		// For vTuner, the local station cache and pending favourite-change ids are cleared before
		// telling the device the listing is finished.
		if ("vTuner".equals(serviceName)) {
			VTunerDataCache.getInstance().clear();
			Common.getInstance().clearChangeFavoriteStationIdArray();
		}
	
		String URL = CommonPreference.getInstance().getHttpHost(context) + "avContent";
		String postStr = createMsgForGetContentListFinish(serviceName);
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(context, URL, postStr, "", "");
		return getResultCode(retVal);
	}
	
	/**
	 * @param serviceName
	 * @param stationId
	 * @return
	 */
	private static String createMsgForSetPlayContent(String serviceName, String stationId, String playlistName) {
		
		String postMsg = "";
		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();
		JSONObject paramsObjs = new JSONObject();
		try {
			// The content uri is built as "netService:audio?serviceName=<name>&id=<id>", e.g.
			// serviceName=vTuner and id=123 give "netService:audio?serviceName=vTuner&id=123".
			String contentUri =  String.format("netService:audio?serviceName=%s&id=%s", serviceName, stationId);
			
			paramsObjs.put("uri", contentUri);
			paramsObjs.put("playlistName", playlistName);
			params.put(paramsObjs);
			obj.put("method", "setPlayContent");
			obj.put("params", params);
			obj.put("id", 1);
			obj.put("version", "1.1");
			// On a JSONException the empty string is returned and sent as the request body.
			postMsg = obj.toString();
		} catch (JSONException ex) { ; }
		return postMsg;
	}
	
	/**
	 * @param con
	 * @param serviceName
	 * @param stationId
	 * @param playlistName
	 * @return
	 */
	public static int setPlayContent(Context con, String serviceName, String stationId, String playlistName) {
		String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		String postStr = createMsgForSetPlayContent(serviceName, stationId, playlistName);
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");
		int resCode = getResultCode(retVal);
		return resCode;
	}
	
	/**
	 * @param index
	 * @return
	 */
	private static String createMsgForSetPlayContent(int index) {
		
		String postMsg = "";
		JSONObject obj = new JSONObject();
		JSONArray params = new JSONArray();
		JSONObject paramsObjs = new JSONObject();
		try {
			// Selects content by its position in the current list rather than by uri.
			paramsObjs.put("listIndex", index);
			params.put(paramsObjs);
			obj.put("method", "setPlayContent");
			obj.put("params", params);
			obj.put("id", 1);
			obj.put("version", "1.1");
			postMsg = obj.toString();
		} catch (JSONException ex) { ; }
		return postMsg;
	}
	
	/**
	 * @param con
	 * @param volume
	 * @return
	 */
	public static boolean setAudioVolume(Context con, int volume) {
		DevLog.writeStartLog();
		boolean isSuccess = false;
		
		String URL = CommonPreference.getInstance().getHttpHost(con) + "audio";
		String postStr = createMsgForSetAudioVolume(con, volume);
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");
		int resCode = getResultCode(retVal);
		
		// The volume info thread is woken only after the device accepts the change, so it reads
		// the new state.
		if (resCode == 0) {
			// notify the volume info thread
			CommonSoundInfo.getInstance().callNotifyForGetVolumeInfoThread();
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * @param con
	 * @param muteStatus
	 * @return
	 */
	public static boolean setAudioMute(Context con, String muteStatus) {
		DevLog.writeStartLog();
		boolean isSuccess = false;
		
		String URL = CommonPreference.getInstance().getHttpHost(con) + "audio";
		String postStr = createMsgForSetAudioMute(con, muteStatus);
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");
		int resCode = getResultCode(retVal);
		
		// Same wake-up as for volume, done only on success.
		if (resCode == 0) {
			// notify the volume info thread
			CommonSoundInfo.getInstance().callNotifyForGetVolumeInfoThread();
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * @param con
	 * @return
	 */
	public static String getAudioMute(Context con) {
		DevLog.writeStartLog();
		String getMuteStatus = "";
		
		String URL = CommonPreference.getInstance().getHttpHost(con) + "audio";
		String postStr = createMsgForGetVolumeInformation();
		// Uses a 5000 timeout argument, unlike the other requests here, which use the default.
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "", 5000);
		JSONObject get = getResultObject(retVal);
		int resCode = getResultCode(retVal);
		
		// Returns the empty string when the request fails or the result object is absent.
		if (resCode == 0 && get != null) {
			getMuteStatus = Common.getString(get, "mute");
		}
		return getMuteStatus;
	}
	
	/**
	 * @param con
	 * @return
	 */
	public static int getRepeatType(Context con) {
		String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		String postStr = createMsgForGetRepeatType(con);
		// -1 is returned when the response lacks a result object or a "type" field.
		int repeat = -1;
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");
		JSONObject get = getResultObject(retVal);
		if (get != null) {
			try {
				repeat = getRepeatType(get.getString("type"));
			} catch (JSONException e) { ; }
		}
		return repeat;
	}
	
	/**
	 * @param con
	 * @param repeat
	 * @return
	 */
	public static int setRepeatType(Context con, int repeat) {
		String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		String postStr = createMsgForSetRepeatType(repeat);
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");
		int resCode = getResultCode(retVal);
		return resCode;
	}

	/**
	 * @param con
	 * @return
	 */
	public static int getShuffleType(Context con) {
		return getShuffleType(con, "");
	}

	/**
	 * @param con
	 * @return
	 */
	public static int getTrackShuffleType(Context con) {
		return getShuffleType(con, "track");
	}

	/**
	 * @param con
	 * @param target
	 * @return
	 */
	public static int getShuffleType(Context con, String target) {
		String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		String postStr = createMsgForGetShuffleType(con, target);
		// -1 is returned when the response lacks a result object or a "type" field; an empty
		// target asks for the default shuffle setting, "track" for track shuffle.
		int shuffle = -1;
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");
		JSONObject get = getResultObject(retVal);
		if (get != null) {
			try {
				shuffle = getShuffleType(get.getString("type"));
			} catch (JSONException e) { ; }
		}
		return shuffle;
	}

	/**
	 * @param con
	 * @param shuffle
	 * @return
	 */
	public static int setShuffleType(Context con, int shuffle) {
		String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		String postStr = createMsgForSetShuffleType(shuffle);
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");
		int resCode = getResultCode(retVal);
		return resCode;
	}

	/**
	 * @param con
	 * @param target
	 * @param value
	 * @return
	 */
	public static boolean setSoundSettings(Context con, String target, String value) {
		boolean isSuccess = false;
		
		String URL = CommonPreference.getInstance().getHttpHost(con) + "audio";
		String postStr = createMsgForSetSoundSettings(target, value);
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");
		int resCode = getResultCode(retVal);
		if (resCode == 0) {
			isSuccess = true;
		}
		return isSuccess;
	}
	
	/**
	 * @param con
	 * @param array
	 * @return
	 */
	public static int[] getBufferTime(Context con, ArrayList<Integer> array) {
		// The list is cleared first, so on failure it is left empty rather than holding stale
		// candidates.
		if (array == null) array = new ArrayList<Integer>();
		array.clear();
		
		String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		String postStr = createMsgForGetBufferTime(con);
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");
		int resCode = getResultCode(retVal);
		int value = -1;
		if (resCode == 0) {
			JSONObject get = getResultObject(retVal);
			if (get != null) {
				value = Common.getInt(get, "bufferTimeSec");
				JSONArray ary = Common.getJSONArray(get, "candidate");
				if (ary != null) {
					for (int i = 0, length = ary.length(); i < length; i++) {
						// A candidate that is not an integer is stored as -1, keeping positions
						// aligned with the response.
						int candidate = -1;
						try {
							candidate = ary.getInt(i);
						} catch (JSONException e) { ; }
						array.add(candidate);
					}
				}
			}
		}
		// Element 0 is the result code, element 1 the buffer time in seconds, or -1 when
		// unavailable.
		return new int[] {resCode, value};
	}

	/**
	 * @param con
	 * @param value
	 * @return
	 */
	public static boolean setBufferTime(Context con, int value) {

		boolean isSuccess = false;
		
		String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		String postStr = createMsgForSetBufferTime(value);
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");
		int resCode = getResultCode(retVal);
		if (resCode == 0) {
			isSuccess = true;
		}
		return isSuccess;
	}
	
	/**
	 * @param con
	 * @param id
	 * @param value
	 * @return
	 */
	public static int setFavorite(Context con, String id, String value) {
		// Shorthand for an audio favourite with no playlist name and a null service name.
		return setFavorite(con, id,"", value, true, null);
	}
	
	/**
	 * @param con
	 * @param id
	 * @param playlistName
	 * @param value
	 * @param isAudio
	 * @param serviceName
	 * @return
	 */
	public static int setFavorite(Context con, String id, String playlistName, String value, boolean isAudio, String serviceName) {
		String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		String postStr = createMsgForSetFavorite(con, id, playlistName, value, isAudio, serviceName);
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		return getResultCode(retVal);
	}
	
	/**
	 * @param con
	 * @param postStr
	 * @return
	 */
	public static int setEditMusicInfo(Context con, String postStr) {		
		String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		// Passes 0 as the timeout argument, unlike the default used by the other requests.
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "", 0);

		return getResultCode(retVal);
	}

	/**
	 * @param con
	 * @param editType
	 * @param methodType
	 * @param id
	 * @param ids
	 * @return
	 */
	public static int setEditSensMe(Context con, int editType, int methodType, int id, SensMeIds ids) {
		String URL = CommonPreference.getInstance().getHttpHost(con) + "avContent";
		String postStr = createMsgForEditSensMe(con, editType, methodType, id, ids);
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");

		return getResultCode(retVal);
	}

	/**
	 * @param con
	 * @return
	 */
	public static int[] getStorageInformation(Context con) {
		int[] externalIds = null;
		
		String URL = CommonPreference.getInstance().getHttpHost(con) + "system";
		String postStr = createMsgForGetStorageInformation();
		JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(con, URL, postStr, "", "");
		
		int resCode =  getResultCode(retVal);
		if(resCode == 0) {
			// Null is returned when the request fails, so callers must check before use.
			externalIds = getExternalIds(retVal);
		}
		
		return externalIds;
	}

}
