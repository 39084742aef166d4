// Stand-in player's internet radio: the services, directories and stations of radio.txt answered
// as getContentList browses them, the favourites, presets and play history the requests change,
// and radio_browse.db (vTuner favourites and history) written from that state.
package player;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Radio {
    static class Entry {
        String service, parent, type, id, title, genre, location;
        int kbps;
        /** kbps of each stream, the first being the station's own. */
        String[] streams;
    }

    final List<Entry> entries = new ArrayList<Entry>();
    /** "service|station id" of the vTuner and TuneIn favourites. */
    public final Set<String> favorites = new LinkedHashSet<String>();
    /** vTuner station ids in the order they were played. */
    public final List<String> history = new ArrayList<String>();
    /** Spotify presets: id to name. */
    public final Map<String, String> presets = new LinkedHashMap<String, String>();
    private final File dir;

    Radio(File dir, String dataFile) throws Exception {
        this.dir = dir;
        BufferedReader in = new BufferedReader(new FileReader(dataFile));
        for (String line; (line = in.readLine()) != null; ) {
            String[] f = (line + "|||").split("\\|", -1);
            if (line.startsWith("#") || line.isEmpty()) {
                continue;
            }
            Entry e = new Entry();
            e.service = f[0];
            e.parent = f[1];
            e.type = f[2];
            e.id = f[3];
            e.title = f[4];
            e.genre = f[5];
            e.location = f[6];
            e.streams = f[7].split(",");
            e.kbps = f[7].isEmpty() ? 0 : Integer.parseInt(e.streams[0]);
            entries.add(e);
            if (e.type.equals("download")) {
                presets.put(e.id, e.title);
            }
        }
        in.close();
    }

    Entry station(String service, String id) {
        for (Entry e : entries) {
            if (e.service.equals(service) && e.id.equals(id) && !e.type.equals("directory")) {
                return e;
            }
        }
        return null;
    }

    /** getContentList: the services, a directory (path), the favourites (scope) or a title search. */
    JSONArray list(JSONObject p, String base) throws Exception {
        String uri = p.optString("uri");
        String service = PlayerStandIn.query(uri, "serviceName");
        String path = PlayerStandIn.query(uri, "path");
        JSONObject search = p.optJSONObject("search");
        String word = search == null ? "" : search.optString("word").toLowerCase();
        boolean favorite = "favorite".equals(p.optString("scope"));
        List<Entry> found = new ArrayList<Entry>();
        Set<String> ids = new LinkedHashSet<String>();
        if (favorite && service.equals("spotify_connect")) {
            for (Map.Entry<String, String> pr : presets.entrySet()) {
                Entry e = new Entry();
                e.service = service;
                e.type = "download";
                e.id = pr.getKey();
                e.title = pr.getValue();
                e.genre = e.location = "";
                found.add(e);
            }
        }
        for (Entry e : entries) {
            boolean station = !e.type.equals("directory") && !e.type.equals("service");
            if (!e.service.equals(service) || e.type.equals("ad") || (favorite && service.equals("spotify_connect"))) {
                continue;
            }
            if (!word.isEmpty() ? station && e.title.toLowerCase().contains(word)
                : favorite ? station && favorites.contains(service + "|" + e.id)
                : e.parent.equals(path.isEmpty() ? "/" : path)) {
                if (ids.add(e.type + e.id)) {
                    found.add(e);
                }
            }
        }
        JSONArray a = new JSONArray();
        int start = Math.max(p.optInt("stIdx", 0), 0);
        int end = Math.min(found.size(), start + p.optInt("cnt", found.size()));
        for (int i = start; i < end; i++) {
            Entry e = found.get(i);
            boolean station = !e.type.equals("directory") && !e.type.equals("service");
            JSONObject o = new JSONObject().put("type", e.type).put("title", e.title).put("index", String.valueOf(i))
                .put("totalCount", found.size()).put("isPlayable", station).put("isBrowsable", !station)
                .put("logoUrl", base + "/files/logo.jpg");
            if (e.type.equals("service")) {
                o.put("uri", "netService:audio?serviceName=" + e.id).put("networkConfirmationStatus", "connected");
            } else if (e.type.equals("directory")) {
                o.put("uri", "netService:audio?serviceName=" + service + "&path=" + e.id).put("path", e.id)
                    .put("scope", "");
            } else {
                o.put("uri", "netService:audio?serviceName=" + service + "&id=" + e.id).put("stationID", e.id)
                    .put("genre", e.genre.isEmpty() ? new JSONArray() : new JSONArray().put(e.genre)).put("location", e.location)
                    .put("bandWidth", String.valueOf(e.kbps)).put("format", "mp3")
                    .put("favoriteType", favorites.contains(service + "|" + e.id) || service.equals("spotify_connect")
                        ? "favorite" : "normal");
                if (service.equals("radiko")) {
                    o.put("appInfoUrl", base + "/files/terms.html");
                }
            }
            a.put(o);
        }
        return a;
    }

    /** editContentInfo on a station: meta:favorite adds or removes a favourite or a Spotify preset. */
    void edit(String service, String id, String value, String name) {
        boolean add = "favorite".equals(value);
        if (service.equals("spotify_connect")) {
            if (add) {
                presets.put(id, name);
            } else {
                presets.remove(id);
            }
        } else if (add) {
            favorites.add(service + "|" + id);
        } else {
            favorites.remove(service + "|" + id);
        }
    }

    /** radio_browse.db: the vTuner stations that are favourites or were played. */
    synchronized byte[] db(byte[] logo) throws Exception {
        File f = new File(dir, "radio_browse.db");
        f.delete();
        Connection c = Library.open(f);
        Library.create(c, "FTF010 3601I AB00T 3006I 7020T 7065T AB01T AB02T 78D9B 7061T 087EI AB05I AB06T 3046I AB09I"
            + " 7045I AB03I");
        Library.create(c, "FTF011 3601I 7020T 7065T");
        Library.create(c, "FTF012 3601I 7020T 7065T");
        Map<String, Integer> genres = new HashMap<String, Integer>();
        Map<String, Integer> locations = new HashMap<String, Integer>();
        Set<String> done = new LinkedHashSet<String>();
        for (Entry e : entries) {
            boolean fav = favorites.contains("vTuner|" + e.id);
            if (!e.service.equals("vTuner") || !e.type.equals("station") || !(fav || history.contains(e.id))
                || !done.add(e.id)) {
                continue;
            }
            int uses = 0;
            for (String h : history) {
                uses += h.equals(e.id) ? 1 : 0;
            }
            insert(c, "FTF010", done.size(), e.id, 1, e.title, e.title, "", "netService:audio?serviceName=vTuner&id=" + e.id,
                logo, e.genre + " / " + e.location, fav ? 1 : 0, e.kbps, "audio/mpeg", uses, history.lastIndexOf(e.id),
                id(c, "FTF011", genres, e.genre), id(c, "FTF012", locations, e.location));
        }
        c.close();
        return Files.readAllBytes(f.toPath());
    }

    private static int id(Connection c, String table, Map<String, Integer> ids, String name) throws Exception {
        Integer id = ids.get(name);
        if (id == null) {
            ids.put(name, id = ids.size() + 1);
            insert(c, table, id, name, name);
        }
        return id;
    }

    private static void insert(Connection c, String table, Object... v) throws Exception {
        StringBuilder sql = new StringBuilder("INSERT INTO " + table + " VALUES (?");
        for (int i = 1; i < v.length; i++) {
            sql.append(",?");
        }
        PreparedStatement st = c.prepareStatement(sql.append(")").toString());
        for (int i = 0; i < v.length; i++) {
            st.setObject(i + 1, v[i]);
        }
        st.executeUpdate();
        st.close();
    }
}
