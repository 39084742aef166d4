// Stand-in for the player, the networked HDD audio player the app drives. On 127.0.0.1 only it
// answers SSDP (Ssdp), serves the device and service descriptions, the JSON Web API (system,
// audio, avContent, database), the database files (Library, Radio), images and the cover-art
// upload. Every answer comes from the state below, which the requests change.
// Run: PlayerStandIn [http port] [ssdp port] (0 or none: ephemeral); it also starts Samba.
package player;

import com.draratro.ANAP.framework.util.CommonPreference;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Routes every HTTP request through one handler by path: the device and service XML, the cover-art
 * upload, album art read from the library, byte arrays kept in the files map, and POSTed JSON
 * calls to the endpoints in ENDPOINTS. A JSON call is run only when its method is listed for its
 * endpoint; otherwise it gets error 12. It runs under the instance lock after tick() has applied
 * the sleep timer and the end of the current track. The call() method returns null for an empty
 * result, an Integer for an error code, or the result itself, and an exception thrown inside it
 * becomes error 3. The public fields hold the playback state that calls read and change, and the
 * database and getPlaylistInfo calls refill the files map before giving out its URLs.
 */
public class PlayerStandIn {
    public static final String UUID = "uuid:00000000-0000-4000-8000-0000000000a1";
    public static final String MAC = "02:00:00:00:00:a1";
    static final String API = ":service:ScalarWebAPI:1";
    /** Endpoint, then the methods it answers. */
    private static final String[] ENDPOINTS = {
        "system", "getPowerStatus setPowerStatus getSystemInformation getSleepTimer setSleepTimer getStorageInformation"
            + " clearLastFunction",
        "audio", "getVolumeInformation setAudioVolume setAudioMute getSoundSettings setSoundSettings",
        "avContent", "getPlayingContentInfo setPlayContent pausePlayingContent setPlayNextContent setPlayPreviousContent"
            + " scanPlayingContent setRepeatType getRepeatType setShuffleType getShuffleType getBufferTime"
            + " setBufferTime setAudioInput createPlayingListAndQuickPlay getSupportedFileType getContentInfo"
            + " getContentList registerDevice createPlaylist updatePlaylist deletePlaylist getPlaylistInfo"
            + " editContentInfo getRichMetaInfo deleteContent",
        "database", "checkSameDatabase downloadByDiff"};

    /** Every request in arrival order: "endpoint body", "upload query", "ssdp ST" or "GET path". */
    public static final String NAME = "Loopback Player";
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public String model = CommonPreference.MODEL_NAME_ALLEGRO;
    public String generation = "1.0";
    public String power = "active", standbyDetail = "", mute = "off", input = "", state = "STOPPED", mode = "";
    public String repeat = "off", shuffle = "off", radioService = "", radioId = "", pinCode = "";
    public int volume = 20, bufferTime = 3, listId, listVersion, index, sensMeIndex, stream;
    public boolean tuneInRegistered;
    /** Off the network: no answer to HTTP or SSDP. */
    public volatile boolean gone;
    public final Map<String, String> sound = new LinkedHashMap<String, String>();
    /** The playing list (track ids). */
    public final List<Integer> playing = new ArrayList<Integer>();
    public Library library;
    public Radio radio;
    volatile String serviceType = "urn:schemas-upnp-org" + API;
    private long sleepUntil, since;
    /** The last getRichMetaInfo lookup: its content URI and the candidates found (title, artist, genre, year). */
    private String lookup = "";
    private final List<String[]> found = new ArrayList<String[]>();
    private int position, quickIndex;
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private HttpServer http;
    private ExecutorService pool;
    private Ssdp ssdp;
    private File dir;

    public static void main(String[] args) throws Exception {
        final PlayerStandIn p = new PlayerStandIn();
        p.start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("base " + p.baseUrl() + "\ndescription " + p.descriptionUrl() + "\nssdp 127.0.0.1:"
            + p.ssdpPort() + "\nuuid " + UUID);
        final Samba smb = new Samba();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                smb.stop();
            } catch (InterruptedException e) {
                // exiting anyway
            }
        }));
        try {
            smb.start();
            System.out.println("smb //127.0.0.1/HDD " + smb.hdd + "\nsmb //127.0.0.1/ExternalHDD " + smb.externalHdd);
        } catch (Exception e) {
            System.out.println("smb not started: " + e.getMessage());
        }
    }

    public void start(int httpPort, int ssdpPort) throws Exception {
        dir = Files.createTempDirectory("player").toFile();
        library = new Library(dir, "stubs/player/library.txt");
        radio = new Radio(dir, "stubs/player/radio.txt");
        String[] s = {"dseeHX", "off", "dsee", "off", "gaplessPlayback", "auto", "dsdRemastering", "off", "oversampling",
            "normal", "toneControlBypass", "on", "toneControlBass", "0", "toneControlTreble", "0", "volumeNormalization",
            "off"};
        for (int i = 0; i < s.length; i += 2) {
            sound.put(s[i], s[i + 1]);
        }
        files.put("/files/icon.jpg", jpeg(0x2060a0));
        files.put("/files/logo.jpg", jpeg(0xc06020));
        for (Radio.Entry e : radio.entries) {
            if (e.type.equals("ad")) {
                files.put("/files/ad-" + e.id + ".jpg", jpeg(0x30a050));
            }
        }
        files.put("/files/terms.html", "<html><body>Radio terms of the stand-in player.</body></html>".getBytes("UTF-8"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", ex -> handle(ex));
        http.setExecutor(pool = Executors.newCachedThreadPool());
        http.start();
        ssdp = new Ssdp(this, ssdpPort);
    }

    public void stop() {
        if (!dir.exists()) {
            return;
        }
        ssdp.socket.close();
        http.stop(0);
        pool.shutdownNow();
        for (File f : dir.listFiles()) {
            f.delete();
        }
        dir.delete();
    }

    /** X_ScalarWebAPI_BaseURL: the app adds "/" and the endpoint. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String descriptionUrl() {
        return baseUrl() + "/dd.xml";
    }

    public int ssdpPort() {
        return ssdp.socket.getLocalPort();
    }

    /** Value of a query parameter of a URI such as "audio:track?id=5" ("" when absent). */
    static String query(String uri, String key) {
        int q = uri.indexOf('?');
        for (String kv : q < 0 ? new String[0] : uri.substring(q + 1).split("&")) {
            if (kv.startsWith(key + "=")) {
                return kv.substring(key.length() + 1);
            }
        }
        return "";
    }

    static byte[] jpeg(int rgb) throws Exception {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 96 * 96; i++) {
            img.setRGB(i % 96, i / 96, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    private void handle(HttpExchange ex) {
        if (gone) {
            ex.close();
            return;
        }
        String path = ex.getRequestURI().getPath();
        String type = "application/json";
        int code = 200;
        byte[] out;
        try {
            String endpoint = path.substring(1);
            if (path.equals("/dd.xml") || path.equals("/scpd.xml")) {
                requests.add("GET " + path);
                out = (path.equals("/dd.xml") ? description() : "<?xml version=\"1.0\"?>\n<scpd xmlns=\"urn:schemas-upnp-org:"
                    + "service-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion><actionList></actionList>"
                    + "<serviceStateTable></serviceStateTable></scpd>\n").getBytes("UTF-8");
                type = "text/xml; charset=\"utf-8\"";
            } else if (path.equals("/upload")) {
                out = upload(ex).getBytes("UTF-8");
            } else if (path.startsWith("/files/art/")) {
                out = (byte[]) library.one("SELECT PROP78D9 FROM FT000A WHERE PROP3601 = ?", path.substring(11));
                type = "image/jpeg";
            } else if (files.containsKey(path)) {
                requests.add("GET " + path);
                out = files.get(path);
                type = path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".html") ? "text/html" : "application/octet-stream";
            } else if (Arrays.asList(ENDPOINTS).indexOf(endpoint) % 2 == 0 && ex.getRequestMethod().equals("POST")) {
                out = api(endpoint, new String(read(ex.getRequestBody()), "UTF-8")).getBytes("UTF-8");
            } else {
                out = null;
            }
            if (out == null) {
                code = 404;
                out = new byte[0];
            }
        } catch (Exception e) {
            code = 500;
            out = e.toString().getBytes();
        }
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
        } catch (Exception e) {
            // the app gave up on this request
        }
        ex.close();
    }

    private String description() {
        return "<?xml version=\"1.0\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major>"
            + "<minor>0</minor></specVersion><device><deviceType>urn:schemas-upnp-org:device:Basic:1</deviceType>"
            + "<friendlyName>" + NAME + "</friendlyName><manufacturer>Stand-in</manufacturer>"
            + "<modelName>Stand-in Player</modelName><UDN>" + UUID + "</UDN><iconList><icon><mimetype>image/jpeg"
            + "</mimetype><width>96</width><height>96</height><depth>24</depth><url>/files/icon.jpg</url></icon>"
            + "</iconList><serviceList><service><serviceType>" + serviceType + "</serviceType><serviceId>"
            + "urn:upnp-org:serviceId:ScalarWebAPI</serviceId><SCPDURL>/scpd.xml</SCPDURL><controlURL>/system"
            + "</controlURL><eventSubURL></eventSubURL></service></serviceList><X_ScalarWebAPI_DeviceInfo>"
            + "<X_ScalarWebAPI_Version>1.0</X_ScalarWebAPI_Version><X_ScalarWebAPI_BaseURL>" + baseUrl()
            + "</X_ScalarWebAPI_BaseURL></X_ScalarWebAPI_DeviceInfo><X_HAP_DeviceInfo><X_HAP_Version>1.0"
            + "</X_HAP_Version><X_HAP_MACAddr>" + MAC + "</X_HAP_MACAddr></X_HAP_DeviceInfo></device></root>\n";
    }

    /** Cover-art upload: multipart body with the JPEG in field "upload" becomes the track's album art. */
    private String upload(HttpExchange ex) throws Exception {
        String q = ex.getRequestURI().getRawQuery();
        requests.add("upload " + q);
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        String body = new String(read(ex.getRequestBody()), "ISO-8859-1");
        int crlf = body.indexOf("\r\n\r\n");
        int lf = body.indexOf("\n\n");
        int start = crlf >= 0 && (lf < 0 || crlf < lf) ? crlf + 4 : lf + 2;
        int end = body.lastIndexOf("\r\n--" + ct.substring(ct.indexOf("boundary=") + 9));
        if (lf < 0 && crlf < 0 || end < start) {
            return "{\"error\":[3,\"Illegal Argument\"],\"id\":1}";
        }
        library.setArt(Integer.parseInt(q.substring(q.lastIndexOf("id=") + 3)),
            body.substring(start, end).getBytes("ISO-8859-1"));
        return "{\"result\":[],\"id\":1}";
    }

    private String api(String endpoint, String body) throws Exception {
        requests.add(endpoint + " " + body);
        JSONObject req = new JSONObject(body);
        String method = req.getString("method");
        JSONObject res = new JSONObject().put("id", req.opt("id"));
        int at = Arrays.asList(ENDPOINTS).indexOf(endpoint);
        if (!Arrays.asList(ENDPOINTS[at + 1].split(" ")).contains(method)) {
            return res.put("error", new JSONArray().put(12).put("No Such Method")).toString();
        }
        JSONArray params = req.optJSONArray("params");
        Object r;
        synchronized (this) {
            try {
                tick();
                r = call(method, params != null && params.length() > 0 ? params.getJSONObject(0) : new JSONObject(), req);
            } catch (Exception e) {
                return res.put("error", new JSONArray().put(3).put("Illegal Argument: " + e)).toString();
            }
        }
        if (r instanceof Integer) {
            return res.put("error", new JSONArray().put(r).put(method)).toString();
        }
        return res.put("result", r == null ? new JSONArray() : new JSONArray().put(r)).toString();
    }

    private static JSONObject obj(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private Integer current() {
        return playing.isEmpty() ? null : playing.get(Math.min(index, playing.size() - 1));
    }

    private int position() {
        return state.equals("PLAYING") ? position + (int) ((System.currentTimeMillis() - since) / 1000) : position;
    }

    private void play(int at) {
        state = "PLAYING";
        position = at;
        since = System.currentTimeMillis();
    }

    /** Time passing: the sleep timer's end and the end of the playing track. */
    private void tick() throws Exception {
        if (sleepUntil > 0 && System.currentTimeMillis() >= sleepUntil) {
            sleepUntil = 0;
            power = "standby";
            standbyDetail = "networkReady";
            state = "STOPPED";
        }
        Integer id = current();
        Map<String, Object> t = id == null || !radioId.isEmpty() || !input.isEmpty() ? null : library.track(id);
        if (t != null && state.equals("PLAYING") && position() >= ((Number) t.get("duration")).intValue()) {
            if (!repeat.equals("one")) {
                index = index + 1 < playing.size() ? index + 1 : 0;
            }
            if (index == 0 && repeat.equals("off")) {
                state = "STOPPED";
                position = 0;
            } else {
                play(0);
            }
        }
    }

    private Object call(String m, JSONObject p, JSONObject req) throws Exception {
        String uri = p.optString("uri");
        long now = System.currentTimeMillis();
        switch (m) {
        case "getPowerStatus":
            return obj("status", power, "standbyDetail", standbyDetail);
        case "setPowerStatus":
            String status = p.optString("status");
            power = status.equals("off") || status.equals("standby") ? "standby" : "active";
            standbyDetail = status.equals("off") ? "networkReady" : p.optString("standbyDetail");
            if (!power.equals("active")) {
                position = position();
                state = "STOPPED";
            } else if (status.equals("play") && (current() != null || !radioId.isEmpty())) {
                play(position);
            }
            return null;
        case "getSystemInformation":
            return obj("model", model, "product", "HDD Audio Player", "macAddr", MAC, "name", NAME,
                "language", "en", "area", "none", "generation", generation, "region", "none", "cid", "standin",
                "serial", "0000001");
        case "getSleepTimer":
            return obj("remainTimerSec", sleepUntil > 0 ? (int) ((sleepUntil - now) / 1000) : 0, "candidateSec",
                new JSONArray().put(1800).put(3600).put(5400).put(7200));
        case "setSleepTimer":
            sleepUntil = p.optString("status").equals("on") ? now + p.getInt("sleepTimerSec") * 1000L : 0;
            return null;
        case "getStorageInformation":
            JSONArray st = new JSONArray();
            for (Map<String, Object> r : library.rows("SELECT DISTINCT PROP1086 FROM FT0000 WHERE PROP1086 != 0")) {
                st.put("external" + st.length() + "=" + r.get("PROP1086"));
            }
            return obj("storageInformation", st);
        case "clearLastFunction":
            input = radioService = radioId = mode = "";
            playing.clear();
            state = "STOPPED";
            return null;
        case "getVolumeInformation":
            return obj("volume", volume, "mute", mute, "minVolume", 0, "maxVolume", 74);
        case "setAudioVolume":
            String v = p.getString("volume");
            volume = Math.max(0, Math.min(74, (v.startsWith("+") || v.startsWith("-") ? volume : 0)
                + Integer.parseInt(v.replace("+", ""))));
            return null;
        case "setAudioMute":
            mute = p.getString("mute").equals("toggle") ? (mute.equals("on") ? "off" : "on") : p.getString("mute");
            return null;
        case "getSoundSettings":
            JSONArray ss = new JSONArray();
            for (Map.Entry<String, String> e : sound.entrySet()) {
                if (p.optString("target").isEmpty() || p.optString("target").equals(e.getKey())) {
                    ss.put(obj("target", e.getKey(), "currentValue", e.getValue()));
                }
            }
            return ss;
        case "setSoundSettings":
            JSONArray set = p.getJSONArray("settings");
            for (int i = 0; i < set.length(); i++) {
                if (!sound.containsKey(set.getJSONObject(i).getString("target"))) {
                    return 3;
                }
                sound.put(set.getJSONObject(i).getString("target"), set.getJSONObject(i).getString("value"));
            }
            return null;
        case "getBufferTime":
            return obj("bufferTimeSec", bufferTime, "candidate", new JSONArray().put(0).put(3).put(5).put(10));
        case "setBufferTime":
            bufferTime = p.getInt("bufferTimeSec");
            return null;
        case "setAudioInput":
            input = uri;
            radioId = mode = "";
            play(0);
            return null;
        case "getSupportedFileType":
            return new JSONArray(Arrays.asList("flac", "wav", "aiff", "mp3", "aac", "m4a", "dsf", "dff", "wma", "ogg"));
        case "getPlayingContentInfo":
            return uri.contains("otherStream") ? otherStream(query(uri, "id")) : playingInfo();
        case "setPlayContent":
            if (p.has("positionSec")) {
                position = (int) p.getDouble("positionSec");
                since = now;
            } else if (p.has("listIndex")) {
                index = Math.min(p.getInt("listIndex"), Math.max(playing.size() - 1, 0));
                play(0);
            } else {
                playRadio(uri, query(uri, "serviceName").equals("spotify_connect") ? "download" : "station");
            }
            return null;
        case "pausePlayingContent":
            if (state.equals("PLAYING")) {
                position = position();
                state = "PAUSED";
            } else if (current() != null || !radioId.isEmpty()) {
                play(position);
            }
            return null;
        case "setPlayNextContent":
        case "setPlayPreviousContent":
            if (!playing.isEmpty()) {
                index = (index + (m.equals("setPlayNextContent") ? 1 : playing.size() - 1)) % playing.size();
                play(0);
            }
            return null;
        case "scanPlayingContent":
            position = Math.max(0, position() + (p.optString("direction").equals("bwd") ? -10 : 10));
            since = now;
            return null;
        case "setRepeatType":
            repeat = p.getString("type");
            return null;
        case "getRepeatType":
            return obj("type", repeat);
        case "setShuffleType":
            shuffle = p.getString("type");
            return null;
        case "getShuffleType":
            return obj("type", shuffle);
        case "createPlayingListAndQuickPlay":
            listId++;
            listVersion = 1;
            if (uri.startsWith("netService:")) {
                playRadio(uri, p.optString("playbackControlMode"));
                stream = query(uri, "type").equals("otherStream") ? p.optInt("listIndex") : 0;
            } else {
                input = radioId = "";
                mode = p.optString("playbackControlMode");
                playing.clear();
                playing.add(Integer.parseInt(query(uri, "id")));
                sensMeIndex = query(uri, "sensMeIndex").isEmpty() ? 0 : Integer.parseInt(query(uri, "sensMeIndex"));
                quickIndex = p.optInt("listIndex");
                index = 0;
                play(0);
            }
            return obj("uri", "audio:list?id=" + listId);
        case "getContentInfo":
            return obj("coverArtUrl", baseUrl() + "/files/art/"
                + library.one("SELECT PROPB2BB FROM FT0002 WHERE PROP3601 = ?", query(uri, "id")));
        case "getContentList":
            return p.optBoolean("finish") ? new JSONArray() : radio.list(p, baseUrl());
        case "registerDevice":
            String rm = p.optString("method");
            tuneInRegistered = rm.equals("getPin") || (tuneInRegistered && !rm.equals("unregister"));
            pinCode = rm.equals("getPin") ? String.format("%06d", (now / 7) % 1000000) : pinCode;
            return rm.equals("check") ? obj("isRegistered", tuneInRegistered) : obj("pinCode", pinCode);
        case "createPlaylist":
            return createPlaylist(p, req.optString("data"));
        case "updatePlaylist":
            return updatePlaylist(p, uri, req.optString("data"));
        case "deletePlaylist":
            library.change("DELETE FROM FTF004 WHERE PROP3006 = ?", query(uri, "id"));
            library.change("DELETE FROM FTF003 WHERE PROP3601 = ?", query(uri, "id"));
            return null;
        case "getPlaylistInfo":
            if (query(uri, "id").equals(String.valueOf(listId)) && query(uri, "originalVersion").equals("" + listVersion)) {
                return obj("type", "none");
            }
            StringBuilder cmd = new StringBuilder("2"), ids = new StringBuilder("0"), pos = new StringBuilder("0");
            for (int i = 0; i < playing.size(); i++) {
                cmd.append(",0");
                ids.append(',').append(playing.get(i));
                pos.append(',').append(i);
            }
            files.put("/files/playlist.txt", ("version=" + listVersion + "&commands=" + cmd + "&trackIds=" + ids
                + "&positions=" + pos).getBytes("UTF-8"));
            return obj("type", "all", "location", baseUrl() + "/files/playlist.txt");
        case "editContentInfo":
            editContentInfo(p);
            return null;
        case "getRichMetaInfo":
            return richMetaInfo(p);
        case "deleteContent":
            JSONArray del = p.getJSONArray("uri");
            for (int i = 0; i < del.length(); i++) {
                library.delete(del.getString(i));
                if (del.getString(i).startsWith("audio:track")) {
                    playing.remove(Integer.valueOf(query(del.getString(i), "id")));
                }
            }
            return null;
        default:
            return database(m, uri);
        }
    }

    private void playRadio(String uri, String playbackMode) {
        input = "";
        mode = playbackMode;
        radioService = query(uri, "serviceName");
        radioId = query(uri, "id");
        stream = 0;
        playing.clear();
        index = 0;
        if (radioService.equals("vTuner")) {
            radio.history.add(radioId);
        }
        play(0);
    }

    private JSONObject playingInfo() throws Exception {
        JSONObject o = obj("state", state, "repeatType", repeat, "shuffleType", shuffle, "playbackControlMode", mode,
            "storageUri", "", "positionSec", position(), "listIndex", index, "playlistUri", "audio:list?id=" + listId,
            "playlistModifiedVersion", listVersion, "playlistName", "", "disallowInfo", new JSONArray(),
            "backgroundColorA", 255, "backgroundColorR", 32, "backgroundColorG", 48, "backgroundColorB", 64);
        Radio.Entry e = radio.station(radioService, radioId);
        Integer id = current();
        Map<String, Object> t = id == null ? null : library.track(id);
        if (!input.isEmpty()) {
            return o.put("uri", input).put("title", "");
        } else if (!radioId.isEmpty()) {
            String title = e != null ? e.title : radio.presets.containsKey(radioId) ? radio.presets.get(radioId) : radioId;
            boolean spotify = radioService.equals("spotify_connect");
            JSONArray ads = new JSONArray();
            for (Radio.Entry a : radio.entries) {
                if (a.type.equals("ad") && a.parent.equals(radioId)) {
                    ads.put(obj("iconUrl", baseUrl() + "/files/ad-" + a.id + ".jpg", "linkUrl", baseUrl() + "/ad/" + a.id));
                }
            }
            return o.put("uri", "netService:audio?serviceName=" + radioService + "&id=" + radioId).put("title", title)
                .put("coverArtUrl", baseUrl() + "/files/logo.jpg").put("audioCodec", new JSONArray().put("mp3"))
                .put("audioFrequency", new JSONArray().put("44100"))
                .put("bitrate", e == null ? 320000 : Integer.parseInt(e.streams[stream]) * 1000)
                .put("genre", e == null ? "" : e.genre).put("location", e == null ? "" : e.location)
                .put("favoriteType", (spotify ? radio.presets.containsKey(radioId)
                    : radio.favorites.contains(radioService + "|" + radioId)) ? "favorite" : "normal")
                .put("adInfo", ads).put("playlistName", spotify ? title : "")
                .put("playlistUri", spotify ? "netService:audio?serviceName=spotify_connect&id=" + radioId : o.get("playlistUri"));
        } else if (t == null) {
            return o.put("uri", "").put("state", "STOPPED");
        }
        String file = (String) t.get("fileName"), ext = file.substring(file.lastIndexOf('.') + 1);
        int rating = ((Number) t.get("rating")).intValue();
        return o.put("uri", "audio:track?id=" + id + (mode.equals("sensMe") ? "&sensMeIndex=" + sensMeIndex : ""))
            .put("albumID", "audio:album?id=" + t.get("albumId")).put("title", t.get("title"))
            .put("artist", t.get("artist")).put("albumName", t.get("album")).put("genre", t.get("genre"))
            .put("fileName", file).put("durationSec", t.get("duration"))
            .put("coverArtUrl", baseUrl() + "/files/art/" + t.get("albumId"))
            .put("audioCodec", new JSONArray().put(ext.equals("wav") || ext.equals("aiff") ? "lpcm" : ext))
            .put("format", ext).put("bandwidth", String.valueOf(t.get("bits")))
            .put("audioFrequency", new JSONArray().put(String.valueOf(t.get("rate")))).put("bitrate", t.get("bitrate"))
            .put("favoriteType", rating > 0 ? "favorite" : rating < 0 ? "dislike" : "normal");
    }

    private JSONObject otherStream(String id) throws Exception {
        Radio.Entry e = radio.station("tunein", id);
        JSONArray a = new JSONArray();
        for (String kbps : e == null ? new String[0] : e.streams) {
            a.put(obj("codec", "mp3", "frequency", "44100", "bitrate", kbps + "000", "bandwidth", kbps, "desc", e.title));
        }
        return obj("audioInfo", a);
    }

    private Object createPlaylist(JSONObject p, String data) throws Exception {
        List<Integer> ids = new ArrayList<Integer>();
        for (String s : query("?" + data, "trackIds").split(",")) {
            if (!s.isEmpty()) {
                ids.add(Integer.parseInt(s));
            }
        }
        if (!p.has("name")) {
            Integer cur = current();
            playing.clear();
            playing.addAll(ids);
            index = quickIndex < ids.size() && ids.get(quickIndex).equals(cur) ? quickIndex : Math.max(0, ids.indexOf(cur));
            listVersion++;
            return null;
        }
        int id = library.num("SELECT IFNULL(MAX(PROP3601), 0) + 1 FROM FTF003");
        int ver = library.savePlaylist(id, p.getString("name"), ids);
        return obj("uri", "database:list?id=" + id + "&originalVersion=" + ver);
    }

    private Object updatePlaylist(JSONObject p, String uri, String data) throws Exception {
        int id = Integer.parseInt(query(uri, "id"));
        if (uri.startsWith("audio:")) {
            Integer cur = current();
            Library.edit(playing, data, index);
            index = playing.contains(cur) ? playing.indexOf(cur) : Math.max(0, Math.min(index, playing.size() - 1));
            return obj("uri", "audio:list?id=" + listId + "&originalVersion=" + ++listVersion);
        }
        int ver;
        if (p.has("name")) {
            ver = library.num("SELECT PROPAA70 FROM FTF003 WHERE PROP3601 = ?", id) + 1;
            library.change("UPDATE FTF003 SET PROP7020 = ?, PROP7065 = ?, PROPAA70 = ? WHERE PROP3601 = ?",
                p.getString("name"), p.getString("name"), ver, id);
        } else {
            List<Integer> ids = library.playlist(id);
            Library.edit(ids, data, -1);
            ver = library.savePlaylist(id, "", ids);
        }
        return obj("uri", "database:list?id=" + id + "&originalVersion=" + ver);
    }

    private void editContentInfo(JSONObject p) throws Exception {
        String m = p.optString("method");
        JSONArray targets = p.optJSONArray("target");
        if (m.equals("resetPresetInfo")) {
            radio.presets.clear();
            return;
        }
        if (targets != null && targets.length() > 0 && targets.getJSONObject(0).has("candidateIndex")) {
            String[] c = found.get(targets.getJSONObject(0).getInt("candidateIndex"));
            library.tag(lookup, "album_artist", c[1]);
            library.tag(lookup, "album_year", c[3]);
            library.tag(lookup, "genre", c[2]);
            library.tag(lookup, "album", c[0]);
            targets = null;
        }
        for (int i = 0; targets != null && i < targets.length(); i++) {
            JSONObject t = targets.getJSONObject(i);
            String uri = t.optString("contentUri");
            JSONArray info = t.optJSONArray("editInfo");
            if (uri.startsWith("netService:")) {
                String fav = "", name = "";
                for (int j = 0; info != null && j < info.length(); j++) {
                    String tag = info.getJSONObject(j).getString("tagUri");
                    fav = tag.equals("meta:favorite") ? info.getJSONObject(j).getString("value") : fav;
                    name = tag.equals("meta:playlistName") ? info.getJSONObject(j).getString("value") : name;
                }
                radio.edit(query(uri, "serviceName"), query(uri, "id"), fav, name);
            } else if (m.endsWith("SensMe")) {
                library.sensMe(m, uri);
            } else {
                for (int j = 0; info != null && j < info.length(); j++) {
                    String tag = info.getJSONObject(j).getString("tagUri");
                    if (tag.startsWith("audio:track")) {
                        library.change("UPDATE FT0002 SET PROPB2BB = ? WHERE PROP3601 = ?", t.getString("albumID"),
                            query(tag, "id"));
                    } else {
                        library.tag(uri, tag.substring(5), info.getJSONObject(j).getString("value"));
                    }
                }
            }
        }
        library.prune();
    }

    /**
     * getRichMetaInfo: the candidates that the player's online lookup finds for the target's album (in
     * track scope the track's own tags first), one per candidateIndex, then "allAcquired" (or "noData").
     * The lookup is kept for editContentInfo to apply a chosen candidate.
     */
    private JSONObject richMetaInfo(JSONObject p) throws Exception {
        JSONArray targets = p.optJSONArray("target");
        JSONObject t = targets != null && targets.length() > 0 ? targets.getJSONObject(0) : p;
        String album = t.optString("albumID");
        boolean track = p.optString("scope").equals("track");
        lookup = track ? "audio:track?id=" + t.getJSONArray("trackID").getString(0) : "audio:album?id=" + album;
        found.clear();
        for (Map<String, Object> a : library.rows("SELECT A.PROP7020 AS t, A.PROP7055 AS a, G.PROP7020 AS g,"
            + " A.PROP6844 AS y FROM FT000A A, FT0002 T LEFT JOIN FT4502 G ON G.PROP3601 = T.PROP7045 WHERE"
            + " A.PROP3601 = ? AND T.PROPB2BB = A.PROP3601 LIMIT 1", album)) {
            String[] own = {"" + a.get("t"), "" + a.get("a"), "" + a.get("g"), "" + a.get("y")};
            if (track) {
                found.add(own);
            }
            for (String[] c : library.online) {
                if (c[0].equals(own[0])) {
                    found.add(Arrays.copyOfRange(c, 1, 5));
                }
            }
        }
        int i = p.optInt("candidateIndex");
        if (i < 0 || i >= found.size()) {
            return obj("annotation", found.isEmpty() ? "noData" : "allAcquired", "acquireErrorCode", 0);
        }
        String[] c = found.get(i);
        JSONArray tracks = new JSONArray();
        for (Map<String, Object> r : library.rows("SELECT PROP2053 AS number, PROP7020 AS title, PROP7007 AS fileName"
            + " FROM FT0002 WHERE " + Library.where(lookup)[0] + " ORDER BY PROP2053", Library.where(lookup)[1])) {
            tracks.put(new JSONObject(r).put("artist", c[1]).put("genre", c[2]).put("releaseYear", c[3])
                .put("updateType", "update"));
        }
        return obj("coverArtUrl", baseUrl() + "/files/art/" + album, "albumTitle", c[0], "albumArtist", c[1],
            "albumReleaseYear", c[3], "albumGenre", c[2], "albumTrackCount", String.valueOf(tracks.length()),
            "annotation", "acquired", "acquireErrorCode", 0, "trackInfo", tracks);
    }

    /** checkSameDatabase and downloadByDiff on "database:<uuid>?dbType=&dbSerial=&originalVersion=". */
    private Object database(String m, String uri) throws Exception {
        boolean name = query(uri, "dbSerial").equals(library.serial);
        int v = Integer.parseInt(query(uri, "originalVersion"));
        boolean diff = name && v >= 1 && v <= library.version;
        if (m.equals("checkSameDatabase")) {
            return obj("isSameVersion", v == library.version, "isSameName", name, "type",
                !diff ? "all" : v < library.version ? "diffAuto" : "none");
        }
        String file = query(uri, "dbType").equals("radio") ? "radio_browse.db" : diff ? "hdd_history.db" : "hdd_browse.db";
        files.put("/files/" + file, file.startsWith("radio") ? radio.db(files.get("/files/logo.jpg"))
            : diff ? library.history(v) : library.bytes());
        return obj("type", file.equals("hdd_history.db") ? "diffAuto" : "all", "location", baseUrl() + "/files/" + file);
    }
}
