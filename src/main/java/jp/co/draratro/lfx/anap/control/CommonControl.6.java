package jp.co.draratro.lfx.anap.control;

import android.annotation.SuppressLint;
import android.content.Context;

import com.draratro.ANAP.framework.functions.FileTypeItem;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.functions.playback.edit.EditMusicInfoItem;
import com.draratro.HAP.HDDAudioRemote.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;

import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.dao.TableInfoDao;
import jp.co.draratro.lfx.anap.entity.Common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class CommonControl {

    private static boolean LOG_ENABLED = false;

    /**
     * Builds the tagUri/value pairs for only the fields whose current value differs from its
     * initial value; an unchanged item yields an empty array. Any null getter value throws
     * NullPointerException, which the JSONException catch does not stop.
     */
    private static JSONArray createChildForSetEditMusicInfo(Context con, EditMusicInfoItem initItem) {
        JSONArray childs = new JSONArray();
        try {
            // Album and album artist are sent as a pair: a change to either one emits both
            // entries, so the album is always written together with its artist.
            if (!initItem.getInitialAlbum().equals(initItem.getAlbum())
                    || !initItem.getInitialAlbumArtist().equals(initItem.getAlbumArtist())) {
                JSONObject childAlbum = new JSONObject();
                childAlbum.put("tagUri",    "meta:album");
                childAlbum.put("value",     initItem.getAlbum());
                childs.put(childAlbum);
            }
            if (!initItem.getInitialAlbumYomi().equals(initItem.getAlbumYomi())) {
                JSONObject childAlbumYomi = new JSONObject();
                childAlbumYomi.put("tagUri",    "meta:album_sort");
                childAlbumYomi.put("value",     initItem.getAlbumYomi());
                childs.put(childAlbumYomi);
            }
            // Mirror of the album condition above, so that editing only the album also resends the
            // album artist.
            if (!initItem.getInitialAlbumArtist().equals(initItem.getAlbumArtist())
                    || !initItem.getInitialAlbum().equals(initItem.getAlbum())) {
                JSONObject childAlbumArtist = new JSONObject();
                childAlbumArtist.put("tagUri",    "meta:album_artist");
                childAlbumArtist.put("value",     initItem.getAlbumArtist());
                childs.put(childAlbumArtist);
            }
            if (!initItem.getInitialAlbumYear().equals(initItem.getAlbumYear())) {
                JSONObject childAlbumYear = new JSONObject();
                childAlbumYear.put("tagUri",    "meta:album_year");
                childAlbumYear.put("value",     initItem.getAlbumYear());
                childs.put(childAlbumYear);
            }
            if (!initItem.getInitialTitle().equals(initItem.getTitle())) {
                JSONObject childTitle = new JSONObject();
                childTitle.put("tagUri",    "meta:track");
                childTitle.put("value",     initItem.getTitle());
                childs.put(childTitle);
            }
            if (!initItem.getInitialTitleYomi().equals(initItem.getTitleYomi())) {
                JSONObject childTitleYomi = new JSONObject();
                childTitleYomi.put("tagUri",    "meta:track_sort");
                childTitleYomi.put("value",     initItem.getTitleYomi());
                childs.put(childTitleYomi);
            }
            if (!initItem.getInitialArtist().equals(initItem.getArtist())) {
                JSONObject childArtist = new JSONObject();
                childArtist.put("tagUri",    "meta:artist");
                childArtist.put("value",     initItem.getArtist());
                childs.put(childArtist);
            }
            if (!initItem.getInitialArtistYomi().equals(initItem.getArtistYomi())) {
                JSONObject childArtistYomi = new JSONObject();
                childArtistYomi.put("tagUri",    "meta:artist_sort");
                childArtistYomi.put("value",     initItem.getArtistYomi());
                childs.put(childArtistYomi);
            }
            if (!initItem.getInitialTrackNo().equals(initItem.getTrackNo())) {
                JSONObject childTrackNo = new JSONObject();
                childTrackNo.put("tagUri",    "meta:track_number");
                childTrackNo.put("value",     initItem.getTrackNo());
                childs.put(childTrackNo);
            }
            if (!initItem.getInitialYear().equals(initItem.getYear())) {
                JSONObject childYear = new JSONObject();
                childYear.put("tagUri",    "meta:track_year");
                childYear.put("value",     initItem.getYear());
                childs.put(childYear);
            }
            if (!initItem.getInitialGenre().equals(initItem.getGenre())) {
                // Choosing the genre that matches the MBAPID_GENRES_LIST3 resource string is sent
                // as an empty genre. The item itself is changed, so callers see the cleared value
                // afterwards.
                if (con.getResources().getString(R.string.MBAPID_GENRES_LIST3).equals(initItem.getGenre())) {
                    initItem.setGenre("");
                }
                JSONObject childGenre = new JSONObject();
                childGenre.put("tagUri",    "meta:genre");
                childGenre.put("value",     initItem.getGenre());
                childs.put(childGenre);
            }
            if (!initItem.getInitialDiscNo().equals(initItem.getDiscNo())) {
                // A cleared disc number is sent as "0" instead of an empty string, and the item is
                // updated to "0".
                if ((initItem.getDiscNo() == null) || (initItem.getDiscNo().isEmpty())) {
                    initItem.setDiscNo("0");
                }
                JSONObject childDiscNo = new JSONObject();
                childDiscNo.put("tagUri",    "meta:disc_number");
                childDiscNo.put("value",     initItem.getDiscNo());
                childs.put(childDiscNo);
            }
        } catch (JSONException e) {
            // do nothing
        }
        return childs;
    }

    /**
     * Maps 1..4 to an external input URI. Any other value leaves the uri empty but still produces
     * a full setAudioInput request.
     */
    private static String createMsgForSetAudioInput(int input){

        String str="";

        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();

        try {

            String setUri="";

            switch(input){
                case 1:
                    setUri = "extInput:optical";
                    break;
                case 2:
                    setUri = "extInput:coaxial";
                    break;
                case 3:
                    setUri = "extInput:line?port=1";
                    break;
                case 4:
                    setUri = "extInput:line?port=2";
                    break;
                default:
                    break;
            }
            paramsObjs.put("uri",        setUri);
            params.put(paramsObjs);

            obj.put("method",       "setAudioInput");
            obj.put("params",       params);
            obj.put("id",           1);
            obj.put("version",      "1.0");

            str = obj.toString();

        } catch (JSONException e) {
            // do nothing
        }
        return str;
    }

    /**
     * The params array must hold one object even when it is empty, so an empty JSONObject is
     * added.
     */
    private static String createMsgForGetStorageInformation(){

        String str="";

        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();

        try {
            params.put(paramsObjs);

            obj.put("method",       "getStorageInformation");
            obj.put("params",       params);
            obj.put("id",           1);
            obj.put("version",      "1.0");

            str = obj.toString();

        } catch (JSONException e) {
            // do nothing
        }
        return str;
    }

    private static String createMsgForGetContentInfo(int audioId){

        String str="";

        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();

        try {
            String uri = "audio:track";
            uri += "?id=" + audioId;
            paramsObjs.put("uri", uri);
            params.put(paramsObjs);

            obj.put("method",       "getContentInfo");
            obj.put("params",       params);
            obj.put("id",           1);
            obj.put("version",      "1.1");

            str = obj.toString();

        } catch (JSONException e) {
            // do nothing
        }
        return str;
    }

    /**
     * Only the first query parameter is written with "?", so serviceName must come before any
     * other parameter.
     */
    private static String createMsgForGetContentList(String serviceName, String scope){

        String str="";

        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();

        try {
            String uri = "netService:audio";
            if (null != serviceName && !serviceName.isEmpty()) {
                uri += "?" + "serviceName" + "=" + serviceName;
            }
            paramsObjs.put("uri", uri);
            paramsObjs.put("scope", scope);
            params.put(paramsObjs);

            obj.put("method",       "getContentList");
            obj.put("params",       params);
            obj.put("id",           1);
            obj.put("version",      "1.3");

            str = obj.toString();

        } catch (JSONException e) {
            // do nothing
        }
        return str;
    }

    /**
     * The path parameter is appended with "&" whatever the serviceName is. A path without a
     * serviceName gives a URI such as "netService:audio&path=x".
     */
    private static String createMsgForGetContentList(String serviceName, String path, int stIdx, String searchStr, String scope){

        String str="";

        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();

        try {
            String uri = "netService:audio";
            if (null != serviceName && !serviceName.isEmpty()) {
                uri += "?" + "serviceName" + "=" + serviceName;
            }
            if(null != path && !path.isEmpty()) {
                uri += "&" + "path" + "=" + path;
            }
            paramsObjs.put("uri",   uri);
            paramsObjs.put("scope", scope);
            // A negative stIdx leaves out both stIdx and cnt; otherwise each page asks for 100
            // entries starting at stIdx.
            if (stIdx >= 0) {
                paramsObjs.put("stIdx", stIdx);
                paramsObjs.put("cnt",   100);
            }

            paramsObjs.put("finish", false);

            if(null != searchStr && !searchStr.isEmpty()){
                JSONObject searchObj = new JSONObject();
                searchObj.put("word", searchStr);
                paramsObjs.put("search", searchObj);
            }
            params.put(paramsObjs);

            obj.put("method",       "getContentList");
            obj.put("params",       params);
            obj.put("id",           1);
            obj.put("version",      "1.3");

            str = obj.toString();
        } catch (JSONException e) {
            // do nothing
        }
        return str;
    }

    /**
     * TuneIn stream lookup by content id. The id is concatenated unescaped, so it must not contain
     * "&" or "=".
     */
    private static String createMsgForGetContentList(String targetContentsId) {

        String str = "";
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();

        try {
            String      uri = "netService:audio";
            uri             += "?" + "serviceName"  + "=" + "tunein";
            uri             += "&" + "id"           + "=" + targetContentsId;
            uri             += "&" + "type"         + "=" + "streams";

            paramsObjs.put("uri",      uri);
            paramsObjs.put("finish",   false);
            params.put(paramsObjs);

            obj.put("method",       "getContentList");
            obj.put("params",       params);
            obj.put("id",           1);
            obj.put("version",      "1.3");

            str = obj.toString();

        } catch (JSONException e) {
            // do nothing
        }
        return str;
    }

    /**
     * With no serviceName the request carries only finish=true and no uri.
     */
    private static String createMsgForGetContentListFinish(String serviceName){

        String str="";

        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();

        try {

            if (null != serviceName && !serviceName.isEmpty()) {
                String uri = "netService:audio?" + "serviceName" + "=" + serviceName;
                paramsObjs.put("uri", uri);
            }
            paramsObjs.put("finish", true);
            params.put(paramsObjs);

            obj.put("method",       "getContentList");
            obj.put("params",       params);
            obj.put("id",           1);
            obj.put("version",      "1.3");

            str = obj.toString();
        } catch (JSONException e) {
            // do nothing
        }
        return str;
    }

    /**
     * Returns the value of the first "tag=value" pair in the query of the URI's scheme-specific
     * part, e.g. "netService:audio?serviceName=x&path=y" with tag "path" gives "y". Missing tags,
     * pairs whose value contains "=", or URIs without a query all give "".
     */
    public static String GetStringFromUri( String uri, String tag ) {

        String str = "";

        if (uri != null && !uri.isEmpty()) {

            try {
                URI next_SU = new URI(uri);
                URI schemeSpecific = new URI(next_SU
                        .getSchemeSpecificPart());

                // getQuery() is null when there is no "?"; the resulting NullPointerException is
                // caught below and the method returns "".
                String[] queries = schemeSpecific.getQuery().split("&");

                for (int i = 0; i < queries.length; i++) {
                    String[] bufs = queries[i].split("=");
                    if (bufs.length == 2 && bufs[0].equals(tag)) {

                        str = bufs[1];
                        break;
                    }
                }
            } catch (Exception e) {
                DevLog.e(LOG_ENABLED, e.toString());
            }
        }
        return str;
    }

    public static int GetIntFromUri( String uri, String tag ) {

        int id = -1;

        try {
            // An absent tag gives "", which fails to parse and leaves the result at -1. A real
            // value of -1 cannot be told apart from a missing one.
            id = Integer.valueOf(GetStringFromUri(uri,tag));
        } catch (NumberFormatException e) {
            // do nothing
        }
        return id;
    }

    public static int getPlayStatus(String str) {
        // Unknown or null states count as stopped (102).
        int    status     = 102;

        if ("PLAYING".equals(str)) {
            status = 101;
        } else if ("STOPPED".equals(str)) {
            status = 102;
        } else if ("PAUSED".equals(str)) {
            status = 103;
        }

        return status;
    }

    /**
     * Codes are 1 active, 0 standby with the network ready, -2 standby with the database ready,
     * and -1 for any other or unknown state.
     */
    public static int getPowerStatus(String str, String str2) {
        int    powerSt     = -1;

        if ("active".equals(str)) {
            powerSt = 1;
        } else if ("standby".equals(str)) {
            if ("databaseReady".equals(str2)) {
                powerSt = -2;
            } else if ("networkReady".equals(str2)) {
                powerSt = 0;
            } else {
                powerSt = -1;
            }
        }

        return powerSt;
    }

    /**
     * Returns 0 when the database is being updated or a diffAuto sync succeeded, and 1 when a sync
     * is needed or failed. It stays -1 when the diffAuto download returns null or an unknown type.
     * Outside diffAuto, 0 needs both ver and name to be true.
     */
    public static int getDatabaseStatus(Context con, boolean ver, boolean name, String str) {
        int    dbSt     = -1;

        if (Common.getInstance().isDbUpdating() ) {
            dbSt = 0;
        } else if ("diffAuto".equals(str)){
            int localDbNo = TableInfoDao.getModifyNo();
            String localDbSerial = TableInfoDao.getDBSerial();
            // This path performs network and database work, so it must not run on the UI thread.
            JSONObject get = downLoadByDiff(con, "hdd", localDbSerial, localDbNo);
            if (null != get) {
                String syncType = Common.getString(get, "type");
                if ("diffAuto".equals(syncType)) {
                    int result = diffDbSync(con, get, localDbNo);
                    if (result == 0) {
                        dbSt = 0;
                    } else {
                        dbSt = 1;
                    }
                } else if ("all".equals(syncType) || "diff".equals(syncType)) {
                    dbSt = 1;
                }
            }
        } else {
            if (ver && name) {
                dbSt = 0;
            } else {
                dbSt = 1;
            }
        }

        return dbSt;
    }

    /**
     * Unknown types fall back to 0 (off).
     */
    public static int getShuffleType(String type) {

        int shuffle = 0;

        if ("off".equals(type)) {
            shuffle = 0;
        } else if ("track".equals(type)) {
            shuffle = 1;
        } else if ("album".equals(type)) {
            shuffle = 2;
        } else if ("folder".equals(type)) {
            shuffle = 3;
        }
        return shuffle;
    }

    /**
     * Unknown types fall back to 0 (off).
     */
    public static int getRepeatType(String type) {

        int repeat = 0;

        if ("off".equals(type)) {
            repeat = 0;
        } else if ("one".equals(type)) {
            repeat = 1;
        } else if ("all".equals(type)) {
            repeat = 2;
        }
        return repeat;
    }

    /**
     * Unknown types fall back to 0 (normal).
     */
    public static int getRatingType(String type) {

        int rating = 0;

        if ("normal".equals(type)) {
            rating = 0;
        } else if ("favorite".equals(type)) {
            rating = 1;
        } else if ("dislike".equals(type)) {
            rating = -1;
        }
        return rating;
    }

    /**
     * A missing "error" array counts as success (code 0). Returns the first result object, or null
     * on error, empty result or null input.
     */
    public static JSONObject getResultObject(JSONObject retVal) {

        JSONObject obj = null;

        if (retVal != null) {

            int resCode = 0;

            try {
                resCode = retVal.getJSONArray("error").getInt(0);
            } catch (JSONException e) {
                // do nothing
            }

            try {
                if (resCode == 0) {
                    DevLog.d(LOG_ENABLED, "取得成功");
                    if (retVal.getJSONArray("result").length() != 0) {
                        obj = retVal.getJSONArray("result").getJSONObject(0);
                    } else {
                        DevLog.w(LOG_ENABLED, "取得データ無し");
                    }
                }
            } catch (JSONException e) {
                // do nothing
            }
        }
        return obj;
    }

    /**
     * Same as getResultObject, but the first element of "result" must itself be an array.
     */
    public static JSONArray getResultArray(JSONObject retVal) {

        JSONArray obj = null;

        if (retVal != null) {

            int resCode = 0;

            try {
                resCode = retVal.getJSONArray("error").getInt(0);
                DevLog.i(LOG_ENABLED, "取得データ: res code = " + resCode);

            } catch (JSONException e) {
                DevLog.e(LOG_ENABLED, "Error: = " + e.getMessage());
            }
            if (resCode == 0) {

                try {
                    DevLog.i(LOG_ENABLED, "取得成功");
                    if (retVal.getJSONArray("result").length() != 0) {
                        obj = retVal.getJSONArray("result").getJSONArray(0);
                    } else {
                        DevLog.i(LOG_ENABLED, "取得データ無し");
                    }
                } catch (JSONException e) {
                    DevLog.e(LOG_ENABLED, "Error: = " + e.getMessage());
                }
            }
        }
        return obj;
    }

    /**
     * Null input gives 1. A response without an "error" array gives 0.
     */
    public static int getResultCode(JSONObject retVal) {

        int resCode = 1;

        if (retVal != null) {
            resCode = 0;
            try {
                resCode = retVal.getJSONArray("error").getInt(0);
            } catch (JSONException e) {
                // do nothing
            }
        }

        return resCode;
    }

    /**
     * Storage entries are parsed as "key=value" strings. Unparsable entries stay 0, and any
     * structural error returns null, not a partial array.
     */
    private static int[] getExternalIds(JSONObject obj){

        int[] externalIds = null;
        try {
            JSONArray result1       = obj.getJSONArray("result");
            JSONObject storageInfo  = (JSONObject)result1.get(0);
            JSONArray storageInformation = storageInfo.getJSONArray("storageInformation");

            int externalCount = storageInformation.length();
            externalIds = new int[externalCount];
            for (int i = 0; i < externalCount; i++) {
                // Only the part after the first "=" is read; for example "x=3=4" gives 3.
                String[] split = storageInformation.get(i).toString().split("=");
                if (null != split && split.length >= 2) {
                    try {
                        externalIds[i] = Integer.parseInt(split[1]);
                    } catch (NumberFormatException e) {
                        /* do nothing */
                    }
                }
            }
        } catch (Exception e) {
            /* do nothing */
        }
        return externalIds;
    }

    public static String getExternalStorageConditions(Context con, boolean where, String alias) {
        String externalCondtion = getExternalStorageConditions(con, where);
        // replaceAll treats AUDIO_TBL_S as a regular expression and alias as a replacement
        // pattern, so "$" or "\\" in alias is interpreted, not copied.
        return externalCondtion.replaceAll(CommonDao.AUDIO_TBL_S, alias);
    }

    /**
     * getExternalStorageConditions
     * SQL Where/AND句を返す
     */
    public static String getExternalStorageConditions(Context con, boolean where) {
        String externalCondition = CommonPreference.getInstance().getExternalCondition(con);
        if (null != externalCondition && !externalCondition.isEmpty()) {
            if (where) {
                externalCondition = " WHERE " + externalCondition;
            } else {
                externalCondition = " AND " + externalCondition;
            }
        } else {
            externalCondition = "";
        }
        return externalCondition;
    }

    public static String getExternalStorageConditions(Context con) {
        return getExternalStorageConditions(con, false);
    }

    public static String getExternalStorageConditionsFromWebApi(Context con) {
        // Demo mode adds no storage condition at all.
        if(CommonPreference.getInstance().isDemoMode(con)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Produces " ( T.F = 0  OR T.F = 5 ) ". Import type 0 is always included, and each storage
        // id returned by the device adds an OR term.
        String column = new StringBuilder(CommonDao.AUDIO_TBL_S).append(".").append(CommonDao.IMPORTTYPE_FLD_S).append(" = ").toString();
        sb.append(" ( ");
        sb.append(column);
        sb.append("0");
        sb.append(" ");
        int[] ids = getStorageInformation(con);
        if (null != ids) {
            int len = ids.length;
            for (int i = 0; i < len; i++) {
                sb.append(" OR ");
                sb.append(column);
                sb.append(ids[i]);
                sb.append(" ");
                // The ids and their count are also saved to preferences as a side effect. Slots
                // above a smaller new count are not cleared.
                CommonPreference.getInstance().setExternalStorageId(con, i, ids[i]);
            }
            CommonPreference.getInstance().setExternalStorageCount(con, ids.length);
        }
        sb.append(") ");
        String apiQuery = sb.toString();
        return apiQuery;
    }

    public static String getCodecCondition(Context con, String audioTblAlias) {
        StringBuilder sb = new StringBuilder();
        ArrayList<FileTypeItem> codecArray = CommonPreference.getInstance().getCodec(con);
        HashSet<Integer> codecSet = new HashSet<Integer>();
        int unmatchedCount = 0;
        for (FileTypeItem item : codecArray) {
            if (item.isChecked() == false) {
                unmatchedCount++;
                continue;
            }
            codecSet.add(Common.getFormatInt(item.getName()));
        }
        // A filter is added only when the selection is partial. If every codec is checked, or none
        // is, no condition is added and all rows are kept.
        if (codecSet.size() > 0 && unmatchedCount > 0) {
            sb.append(" AND ");
            sb.append(audioTblAlias);
            sb.append(".");
            sb.append(CommonDao.AUDIOCODECS_FLD_S);
            // Only the bits selected by mask 240 in the codecs column are compared with the
            // checked formats. Duplicate format values are collapsed by the set.
            sb.append(" & ").append(240).append(" IN (");
            boolean first = true;
            for (int codec : codecSet) {
                sb.append(first ? "" : "," );
                sb.append(codec);
                first = false;
            }
            sb.append(")");
        }
        return sb.toString();
    }

    private static HttpURLConnection getConnection(URL url) throws IOException {
        // Proxy.NO_PROXY connects directly to the device, ignoring any system proxy. The connect
        // timeout is 20 s and the read timeout 120 s.
        HttpURLConnection conn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(120000);
        conn.connect();

        // A non-200 response returns null without disconnecting, so callers must check for null.
        if(conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            conn = null;
        }

        return conn;
    }

    /**
     * The output argument is replaced at once, so the caller's stream is never used or closed
     * here. The file is overwritten and closed even on error, but the input stream is left open.
     */
    private static int setOutputStream(OutputStream output, File srcFile, BufferedInputStream input) throws IOException {
        int totalLen = 0;
        output = new FileOutputStream(srcFile);

        byte[] buf = new byte[4096];
        int len = 0;

        try {
            // The int total overflows for files over about 2 GB.
            while ((len = input.read(buf)) != -1) {
                output.write(buf, 0, len);
                totalLen += len;
            }
        } finally {
            output.close();
        }
        return totalLen;
    }
}
