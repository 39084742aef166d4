/*
 * Keeps one shared record of the target unit's address and its control URLs, and performs the HTTP
 * calls made to that unit. setManualIPSetting derives every control URL from a single IP address.
 * The execMainUnit methods send a request to one stored URL and report only whether the unit
 * answered 200. Separate helpers post a body and parse a JSON reply, or download a text file. Most
 * state belongs to the instance returned by getInstance, while the four process flags are static
 * and are shared by every instance.
 */
package jp.co.draratro.lfx.anap.network;

import android.content.Context;
import android.os.StrictMode;

import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import jp.co.draratro.lfx.anap.entity.Common;

import org.json.JSONObject;

/**
 * アプリ内共通で使用するHTTP通信処理のクラス
 */
public class CommonHTTP {
    public static final String HTTP = "http";
    public static final String BASE64 = "base64";
    /**
     * The boolean request and getFile each try up to 2 times. The JSON request loops to this value
     * minus one, so it makes exactly one attempt.
     */
    private static final int RETRY_HTTP_REQUEST_NUM = 2;
    /**
     * Timeouts are in milliseconds, as HttpURLConnection expects; for example, TIMEOUT_2M is 2 *
     * 60 * 1000 = 120000.
     */
    private static final int SEC = 1000;

    /**
     * A zero timeout tells HttpURLConnection to wait without limit.
     */
    public static final int TIMEOUT_NONE = 0;
    public static final int TIMEOUT_2M = 2 * 60 * SEC; // 2M
    public static final int TIMEOUT_90S = 90 * SEC; // 90秒
    public static final int TIMEOUT_30S = 30 * SEC; // 30秒
    public static final int TIMEOUT_20S = 20 * SEC; // 20秒
    public static final int TIMEOUT_10S = 10 * SEC; // 10秒
    public static final int TIMEOUT_5S = 5 * SEC; // 5秒

    // サーバーステータス
    public static final int SERVER_STATUS_NOT_FOUND = 1;
    public static final int SERVER_STATUS_OK = 0;
    public static final int SERVER_STATUS_ERR = -1;

    //Debugログを出力する場合
    private static boolean LOG_ENABLED = false;

    /**
     * Created eagerly when the class loads. The constructor is public, so other instances can
     * exist; they would share only the static flags with this one.
     */
    private static final CommonHTTP instance = new CommonHTTP();
    public static CommonHTTP getInstance() {
        return instance;
    }

    /**
     * Resets the address, version and URLs to empty strings, so isSetMainunit returns false and
     * each execMainUnit call returns false until a new address is set. The flags cleared here are
     * static. aliveStatus, retValModNo and retValStr keep their values.
     */
    public void initialize() {
        uuid = "";
        httpHost = "";
        ip = "";
        anapVersion = "";
        turnOnUrl = "";
        turnOnReplayUrl = "";
        turnOnIntelligenceUrl = "";
        turnOffUrl = "";
        isProcessMTP = false;
        isProcessINotify = false;
        isProcessDB = false;
        isModifyPlaylist = false;
    }

    private String uuid = "";
    private String httpHost = "";
    private String ip = "";
    private String anapVersion = "";
    private String turnOnUrl = "";
    private String turnOnReplayUrl = "";
    private String turnOnIntelligenceUrl = "";
    private String turnOffUrl = "";
    /**
     * Static, so these flags are common to all instances; the getters below read them and
     * initialize clears them.
     */
    private static boolean isProcessMTP = false;
    private static boolean isProcessINotify = false;
    private static boolean isProcessDB = false;
    private static boolean isModifyPlaylist = false;
    int aliveStatus = -1;
    /**
     * The value returned by getModifyNo; it starts at -1.
     */
    private int retValModNo = -1;
    String retValStr = "";

    public CommonHTTP(){}

    /**
     * IPアドレス手動設定
     * @param setIP IPアドレス
     */
    public void setManualIPSetting(String setIP){
        ip = setIP;
        httpHost = "http://" + ip + ":60200/";
        anapVersion = "1.0";
        turnOnUrl = httpHost + "turnOn";
        turnOnReplayUrl = httpHost + "turnOn?type=replay";
        turnOnIntelligenceUrl = httpHost + "turnOn?type=intelligence";
        turnOffUrl = httpHost + "turnOff";
    }

    public void setUuId(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Replaces only the base; the turn-on and turn-off URLs built earlier keep the old host until
     * they are set again.
     */
    public void setHttpHost(String host) {
        this.httpHost = host;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getHttpHost() {
        return httpHost;
    }

    /**
     * True whenever ip is non-empty, even if the control URLs were never set; execMainUnit still
     * returns false for an empty URL.
     */
    public boolean isSetMainunit(){
        return !ip.isEmpty();
    }

    public String getUuId(){
        return uuid;
    }
    public String getIp(){
        return ip;
    }

    public String getAnapVersion() {
        return anapVersion;
    }

    public void setAnapVersion(String anapVersion) {
        this.anapVersion = anapVersion;
    }

    public String getTurnOnUrl() {
        return turnOnUrl;
    }

    public void setTurnOnUrl(String turnOnUrl) {
        this.turnOnUrl = turnOnUrl;
    }

    public String getTurnOnReplayUrl() {
        return turnOnReplayUrl;
    }

    public void setTurnOnReplayUrl(String turnOnReplayUrl) {
        this.turnOnReplayUrl = turnOnReplayUrl;
    }

    public String getTurnOnIntelligenceUrl() {
        return turnOnIntelligenceUrl;
    }

    public void setTurnOnIntelligenceUrl(String turnOnIntelligenceUrl) {
        this.turnOnIntelligenceUrl = turnOnIntelligenceUrl;
    }

    public String getTurnOffUrl() {
        return turnOffUrl;
    }

    public void setTurnOffUrl(String turnOffUrl) {
        this.turnOffUrl = turnOffUrl;
    }

    public boolean isProcessMTP() {
        return isProcessMTP;
    }

    public boolean isProcessINotify() {
        return isProcessINotify;
    }

    public boolean isProcessDB() {
        return isProcessDB;
    }

    public boolean isModifyPlaylist() {
        return isModifyPlaylist;
    }

    /**
     * Sends a GET without any proxy: no output is requested, so the default method applies. The
     * request carries the device id header read from preferences. It returns true as soon as an
     * attempt gets status 200. Any other status or any exception counts as a failure, and after 2
     * attempts false is returned. The response body is never read.
     */
    public boolean execHttpRequest(final Context con, String url_str) {

        boolean result = false;
        for (int i = 0; i < RETRY_HTTP_REQUEST_NUM; i++) {

            result = false;
            int status = 0;

            try {
                URL urlObj = new URL(url_str);
                HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection(Proxy.NO_PROXY);
                conn.setRequestProperty("Accept-Encoding", "*");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("x-hap-device-id", CommonPreference.getInstance().getXHapDeviceId(con));
                // Each attempt waits up to 20 s to connect and 5 s for the reply, so two failed
                // attempts can take about 50 s.
                conn.setReadTimeout(TIMEOUT_5S);
                conn.setConnectTimeout(TIMEOUT_20S);
                conn.connect();
                status = conn.getResponseCode();
                switch (conn.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                        result = true;
                        break;
                    default:
                        //エラーコード
                        DevLog.w(LOG_ENABLED, "error no: " + status);
                        result = false;
                        break;
                }
            } catch (Exception e) {
                result = false;
            }
            if (result) {
                break;
            }
        }
        return result;
    }

    /**
     * The same request with a 30 s read timeout.
     */
    public JSONObject execHttpRequest(final Context con, String url_str, String post_str, String propertyField, String propertyValue) {
        return execHttpRequest(con, url_str, post_str, propertyField, propertyValue, TIMEOUT_30S);
    }
    /**
     * Posts post_str and parses the whole reply as one JSON object. It returns null when the body
     * is empty, when a 4xx or 5xx status makes getInputStream throw, when the reply is not valid
     * JSON, or when the connection fails. connectionTimeout is applied as the read timeout, while
     * connecting is always limited to 10 s.
     */
    public JSONObject execHttpRequest(final Context con, String url_str, String post_str, String propertyField, String propertyValue, int connectionTimeout) {

        JSONObject result = null;

        //HTTP Responseを取得する
        for (int i = 0; i < RETRY_HTTP_REQUEST_NUM -1 ; i++) {

            OutputStream os = null;
            PrintStream ps = null;
            InputStream is = null;
            BufferedReader br = null;

            String json_str = "";
            try{
                if (!propertyField.isEmpty()) {
                }
                if (!propertyValue.isEmpty()) {
                }

                URL urlObj = new URL(url_str);
                HttpURLConnection con2 = (HttpURLConnection) urlObj.openConnection(Proxy.NO_PROXY);
                // Requesting output makes HttpURLConnection send the request as a POST.
                con2.setDoOutput(true);
                con2.setConnectTimeout(TIMEOUT_10S);
                con2.setReadTimeout(connectionTimeout);
                // The extra header is added only when both its name and its value are non-empty.
                if (!propertyField.isEmpty()) {
                    if (!propertyValue.isEmpty()) {
                        con2.setRequestProperty(propertyField,propertyValue);
                    }
                }
                con2.setRequestProperty("Accept-Encoding", "*");
                con2.setRequestProperty("Content-Type", "application/json");
                con2.setRequestProperty("x-hap-device-id", CommonPreference.getInstance().getXHapDeviceId(con));

                // Permits network and disk access on the calling thread, so a call from the main
                // thread does not raise NetworkOnMainThreadException. The relaxed policy stays in
                // force for that thread after this method returns.
                StrictMode.ThreadPolicy newPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(newPolicy);

                // The body is written through PrintStream with the platform default charset;
                // getInputStream then completes the request and waits for the reply.
                os = con2.getOutputStream();
                ps = new PrintStream(os);
                ps.print(post_str);

                is = con2.getInputStream();
                br = new BufferedReader(new InputStreamReader(is));

                String str;
                // Lines are joined without separators; a line break in JSON is only whitespace, so
                // parsing is unaffected.
                while ((str = br.readLine()) != null) {
                    json_str += str;
                }
                if (json_str.isEmpty()) {
                    DevLog.w(LOG_ENABLED, "return msg: empty");
                } else {
                    result = new JSONObject(json_str);
                }
                // Returning from inside try still runs the finally block, so the streams are
                // closed before the caller receives the result.
                return result;

            }  catch (Exception ex) {
                // The URL and body are logged, and result stays null.
                DevLog.w(LOG_ENABLED, "url: " + url_str);
                DevLog.w(LOG_ENABLED, "post: " + post_str);
                DevLog.e(LOG_ENABLED, "処理エラー: ");
            } finally{
                // ストリームを閉じる
                Common.close(is);
                Common.close(br);
                Common.close(os);
                Common.close(ps);
            }

            if (result != null) {
                break;
            }
        }
        return result;
    }

    /**
     * ファイル受信
     * @param urlPath URLパス
     * @param isUseProxy プロキシの利用の有無
     * @return レスポンス
     */
    public String getFile(String urlPath, boolean isUseProxy) {

        // With isUseProxy, the system's default proxy selection applies; otherwise any proxy is
        // bypassed. Lines are concatenated without separators, so the returned text loses its line
        // breaks. After two failed attempts, an empty string is returned.
        String fileData = "";
        InputStream is = null;
        BufferedReader br = null;

        // The first full read ends the loop; on an exception data read so far is discarded
        // before the retry.
        for (int i = 0; i < RETRY_HTTP_REQUEST_NUM; i++) {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(urlPath);
                if (isUseProxy) {
                    conn = (HttpURLConnection) url.openConnection();
                } else {
                    conn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
                }
                // Each attempt waits up to 20 s to connect and up to 10 s on each read.
                conn.setReadTimeout(TIMEOUT_10S);
                conn.setConnectTimeout(TIMEOUT_20S);
                conn.connect();
                is = conn.getInputStream();
                br = new BufferedReader(new InputStreamReader(is));

                String str;
                while ((str = br.readLine()) != null) {
                    fileData += str;

                }

            } catch (Exception e) {
                fileData = "";
                continue;
            } finally {
                Common.close(is);
                Common.close(br);
            }
            break;
        }
        return fileData;
    }

    /**
     * サーバーステータス取得
     * @return 常にSERVER_STATUS_OK
     */
    public int getServerStatus() {
        return SERVER_STATUS_OK;
    }

    /**
     * Returns the stored modification number.
     * @param context
     * @return
     */
    public int getModifyNo(Context context) {
        return this.retValModNo;
    }

    /**
     * 本体にHTTPリクエストを投げる
     * @param con Context
     * @param url URL
     * @return 成功可否
     */
    @SuppressWarnings("resource")
    public boolean execMainUnit(final Context con, final String url) {

        boolean result = false;
        // An empty URL means no unit address was configured, so no request is sent.
        if (url.isEmpty()) {
            DevLog.w(LOG_ENABLED, "not select upnp");
            result = false;
        }else{
            result = execHttpRequest(con, url);
        }
        return result;
    }

    // 本体電源ON
    public boolean execMainUnitON(final Context con) {

        // Writes a start log entry, then requests the turn-on URL; returns false at once if that
        // URL is still empty.
        DevLog.writeStartLog();
        boolean result = false;
        result = execMainUnit(con, turnOnUrl);
        return result;
    }

    // 本体電源OFF
    public boolean execMainUnitOFF(final Context con) {

        // Writes a start log entry, then requests the turn-off URL.
        DevLog.writeStartLog();
        boolean result = false;
        result = execMainUnit(con, turnOffUrl);
        return result;
    }

    public boolean execMainUnitPlay(final Context con) {

        boolean result = false;
        // Uses the turn-on URL with the replay type query.
        result = execMainUnit(con, turnOnReplayUrl);
        return result;
    }

    public boolean execMainUnitSmart(final Context con) {

        boolean result = false;
        // Uses the turn-on URL with the intelligence type query.
        result = execMainUnit(con, turnOnIntelligenceUrl);
        return result;
    }
}
