// Stand-in player's music library: writes hdd_browse.db (the tables and columns the app's DAOs
// read) from library.txt, applies each change to it and logs the change for hdd_history.db.
package player;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Library {
    /** Table, then columns PROPxxxx with type I (integer), T (text) or B (blob). */
    private static final String[] SCHEMA = {
        "FT0000 3601I 3006I 7020T 7221T 7023T AA90T 1086I",
        "FT0002 3601I 3006I B2BBI 7052I 7045I 7020T 7065T AA00T 7221T 7007T AA07T AA08T 2053I 10A3I 6844I"
            + " 3047I 3046I AA0EI 087EI 58DFI 58D3I 207BI 1086I 304BI 3048I 304CI 10DEI 10DDI 08E8I 08E9I 08EAI"
            + " AA0AI AA0BI AA0CI",
        "FT000A 3601I 7020T 7065T AA11T 7221T 7055T 6844I 78D9B AA10I",
        "FT5202 3601I 7020T 7065T 7221T AA30T 1086I",
        "FT4502 3601I 7020T 7065T 7221T 1086I",
        "FTF003 3601I 7020T 7065T AA70I 106EI",
        "FTF004 3601I 3006I 2053I",
        "FTF0FF 3601I FFF0I FFF1T"};
    /** Codec: code (Common.FILE_FORMAT_*), sample rate, bit width, bit rate. */
    private static final String CODECS = "FLAC:48:44100:16:900000 WAV:16:44100:16:1411200 MP3:80:44100:16:320000"
        + " AAC:96:44100:16:256000 DSD:144:2822400:1:5644800";
    static final String[] SENSME = {"morning", "daytime", "twilight", "night", "midnight", "active", "relax",
        "mellow", "upbeat", "emotional", "lounge", "dance", "extreme"};
    private static final int ROOT = 1;

    public final File file;
    public String serial = "S" + System.currentTimeMillis();
    public int version = 1;
    private final File dir;
    private final Connection db;
    private final List<Object[]> log = new ArrayList<Object[]>();
    /** What the player's online lookup knows: album, then a candidate's title, album artist, genre, year. */
    final List<String[]> online = new ArrayList<String[]>();

    Library(File dir, String dataFile) throws Exception {
        this.dir = dir;
        file = new File(dir, "hdd_browse.db");
        db = open(file);
        for (String t : SCHEMA) {
            create(db, t);
        }
        Map<String, String> paths = new HashMap<String, String>();
        Map<String, Integer> albums = new HashMap<String, Integer>();
        Map<String, Integer> storages = new HashMap<String, Integer>();
        exec("INSERT INTO FT0000 VALUES (?,?,?,?,?,?,?)", ROOT, 0x10000000, "HDD", "H", "/", "HDD", 0);
        BufferedReader in = new BufferedReader(new FileReader(dataFile));
        for (String line; (line = in.readLine()) != null; ) {
            String[] f = line.split("\\|", -1);
            if (f[0].equals("F")) {
                String parent = f[2].equals("0") ? "" : paths.get(f[2]);
                int storage = f.length > 4 ? Integer.parseInt(f[4]) : f[2].equals("0") ? 0 : storages.get(f[2]);
                if (storage != 0 && !storages.containsValue(storage)) {
                    exec("INSERT INTO FT0000 VALUES (?,?,?,?,?,?,?)", ROOT + storage, 0x10000000 + storage, "USB", "U",
                        "/", "USB", storage);
                }
                storages.put(f[1], storage);
                paths.put(f[1], parent + "/" + f[1]);
                exec("INSERT INTO FT0000 VALUES (?,?,?,?,?,?,?)", f[1], f[2].equals("0") ? ROOT + storage : f[2], f[3],
                    initial(f[3]), parent + "/" + f[1], f[3], storage);
            } else if (f[0].equals("T")) {
                Integer album = albums.get(f[5]);
                if (album == null) {
                    album = albums.size() + 1;
                    albums.put(f[5], album);
                    exec("INSERT INTO FT000A VALUES (?,?,?,?,?,?,?,?,?)", album, f[5], f[5], f[5], initial(f[5]), f[6],
                        f[9], PlayerStandIn.jpeg(0x305070 + album * 0x283c14), 1);
                }
                String[] c = codec(f[11]);
                String[] s = f[12].split(",");
                exec("INSERT INTO FT0002 VALUES (" + marks(34) + ")", f[1], f[2], album, ref("FT5202", f[4], false),
                    ref("FT4502", f[7], false), f[3], f[3], f[3], initial(f[3]), f[3] + "." + f[11].toLowerCase(),
                    f[3], initial(f[3]), f[8], 1, f[9], f[10], 0, 0, 0, 1, 0, 752, storages.get(f[2]), c[1], c[2], c[4], c[3], 2,
                    s[0], s[1], s[2], s[0], s[1], s[2]);
            } else if (f[0].equals("M")) {
                online.add(java.util.Arrays.copyOfRange(f, 1, 6));
            } else if (f[0].equals("P")) {
                String[] ids = f[3].split(",");
                exec("INSERT INTO FTF003 VALUES (?,?,?,?,?)", f[1], f[2], f[2], 1, ids.length);
                for (int i = 0; i < ids.length; i++) {
                    exec("INSERT INTO FTF004 VALUES (?,?,?)", ids[i], f[1], i);
                }
            }
        }
        in.close();
        exec("INSERT INTO FTF0FF VALUES (?,?,?)", 0, version, "");
        exec("INSERT INTO FTF0FF VALUES (?,?,?)", 1, 0, serial);
    }

    static void create(Connection c, String spec) throws Exception {
        String[] f = spec.split(" ");
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(f[0]).append(" (");
        for (int i = 1; i < f.length; i++) {
            char t = f[i].charAt(4);
            sql.append(i > 1 ? ", " : "").append("PROP").append(f[i], 0, 4)
                .append(t == 'I' ? " INTEGER" : t == 'T' ? " TEXT" : " BLOB");
        }
        c.createStatement().executeUpdate(sql.append(")").toString());
    }

    static String[] codec(String name) {
        for (String c : CODECS.split(" ")) {
            if (c.startsWith(name + ":")) {
                return c.split(":");
            }
        }
        return new String[] {name, "0", "0", "0", "0"};
    }

    private static String initial(String s) {
        return s.substring(0, 1).toUpperCase();
    }

    private static String marks(int n) {
        StringBuilder b = new StringBuilder("?");
        for (int i = 1; i < n; i++) {
            b.append(",?");
        }
        return b.toString();
    }

    /** Runs SQL on the library; values other than byte arrays are bound as text, as the app's replay binds them. */
    synchronized void exec(String sql, Object... args) throws Exception {
        PreparedStatement st = db.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof byte[]) {
                st.setBytes(i + 1, (byte[]) args[i]);
            } else {
                st.setString(i + 1, String.valueOf(args[i]));
            }
        }
        st.executeUpdate();
        st.close();
    }

    /** A change the app must see: applied here, logged with the next version as its history id. */
    public synchronized void change(String sql, Object... args) throws Exception {
        exec(sql, args);
        log.add(new Object[] {++version, sql, args});
        exec("UPDATE FTF0FF SET PROPFFF0 = ? WHERE PROP3601 = 0", version);
    }

    /** The library rebuilt: a new serial, which its history cannot bring a copy to. */
    public synchronized void renew() throws Exception {
        serial = "S" + System.nanoTime();
        exec("UPDATE FTF0FF SET PROPFFF1 = ? WHERE PROP3601 = 1", serial);
    }

    public synchronized List<Map<String, Object>> rows(String sql, Object... args) throws Exception {
        PreparedStatement st = db.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            st.setObject(i + 1, args[i]);
        }
        ResultSet r = st.executeQuery();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        while (r.next()) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            for (int i = 1; i <= r.getMetaData().getColumnCount(); i++) {
                row.put(r.getMetaData().getColumnLabel(i), r.getObject(i));
            }
            list.add(row);
        }
        st.close();
        return list;
    }

    /** First column of the first row, or null. */
    Object one(String sql, Object... args) throws Exception {
        List<Map<String, Object>> r = rows(sql, args);
        return r.isEmpty() ? null : r.get(0).values().iterator().next();
    }

    public int num(String sql, Object... args) throws Exception {
        Object o = one(sql, args);
        return o == null ? -1 : ((Number) o).intValue();
    }

    /** Track fields for the playing-content answer. */
    Map<String, Object> track(int id) throws Exception {
        List<Map<String, Object>> r = rows("SELECT T.PROP7020 AS title, A.PROP7020 AS artist, B.PROP7020 AS album,"
            + " G.PROP7020 AS genre, T.PROPB2BB AS albumId, T.PROP3047 AS duration, T.PROP7007 AS fileName,"
            + " T.PROP304B AS codec, T.PROP3048 AS rate, T.PROP304C AS bitrate, T.PROP10DE AS bits,"
            + " T.PROP087E AS rating FROM FT0002 T"
            + " LEFT JOIN FT5202 A ON A.PROP3601 = T.PROP7052 LEFT JOIN FT000A B ON B.PROP3601 = T.PROPB2BB"
            + " LEFT JOIN FT4502 G ON G.PROP3601 = T.PROP7045 WHERE T.PROP3601 = ?", id);
        return r.isEmpty() ? null : r.get(0);
    }

    synchronized byte[] bytes() throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    /** hdd_history.db holding the logged changes after version {@code from} (FTF080 SQL, FTF081 parameters). */
    synchronized byte[] history(int from) throws Exception {
        File f = new File(dir, "hdd_history.db");
        f.delete();
        Connection h = open(f);
        create(h, "FTF080 3601I C031T");
        create(h, "FTF081 3601I C030I C032T C033B");
        int n = 0;
        for (Object[] e : log) {
            if ((Integer) e[0] <= from) {
                continue;
            }
            PreparedStatement st = h.prepareStatement("INSERT INTO FTF080 VALUES (?,?)");
            st.setObject(1, e[0]);
            st.setString(2, (String) e[1]);
            st.executeUpdate();
            st.close();
            st = h.prepareStatement("INSERT INTO FTF081 VALUES (?,?,?,?)");
            for (Object a : (Object[]) e[2]) {
                st.setInt(1, ++n);
                st.setObject(2, e[0]);
                st.setString(3, a instanceof byte[] ? null : String.valueOf(a));
                st.setBytes(4, a instanceof byte[] ? (byte[]) a : null);
                st.executeUpdate();
            }
            st.close();
        }
        h.close();
        return Files.readAllBytes(f.toPath());
    }

    /** Id of the artist (FT5202) or genre (FT4502) of that name; a new row when there is none. */
    private int ref(String table, String name, boolean logged) throws Exception {
        int id = num("SELECT PROP3601 FROM " + table + " WHERE PROP7020 = ?", name);
        if (id < 0) {
            id = num("SELECT IFNULL(MAX(PROP3601), 0) + 1 FROM " + table);
            String sql = "INSERT INTO " + table + " VALUES (?,?,?,?," + (table.equals("FT5202") ? "?," : "") + "0)";
            Object[] args = table.equals("FT5202") ? new Object[] {id, name, name, initial(name), name}
                : new Object[] {id, name, name, initial(name)};
            if (logged) {
                change(sql, args);
            } else {
                exec(sql, args);
            }
        }
        return id;
    }

    /** The FT0002 condition for a content URI: a track, album or folder, or every track for "". */
    static Object[] where(String uri) {
        String id = PlayerStandIn.query(uri, "id");
        return uri.startsWith("audio:album") ? new Object[] {"PROPB2BB = ?", id}
            : uri.startsWith("audio:folder") ? new Object[] {"PROP3006 = ?", id}
            : uri.isEmpty() ? new Object[] {"PROP3601 > ?", 0} : new Object[] {"PROP3601 = ?", id};
    }

    /** Sets one editContentInfo tag (meta:field) on the tracks of a content URI. */
    synchronized void tag(String uri, String field, String value) throws Exception {
        Object[] w = where(uri);
        String tracks = "SELECT %s FROM FT0002 WHERE " + w[0];
        String[] own = {"track", "7020", "track_sort", "AA00", "track_number", "2053", "track_year", "6844",
            "disc_number", "10A3", "sensMe_basic", "08E8", "sensMe_style1", "08E9", "sensMe_style2", "08EA"};
        String[] album = {"album_sort", "AA11", "album_artist", "7055", "album_year", "6844"};
        Object v = value;
        if (field.startsWith("sensMe_")) {
            v = java.util.Arrays.asList(SENSME).indexOf(value);
        } else if (field.equals("favorite")) {
            v = value.equals("favorite") ? 1 : value.equals("dislike") ? -1 : 0;
            field = "rating";
            own = new String[] {"rating", "087E"};
        } else if (field.equals("artist") || field.equals("genre")) {
            v = ref(field.equals("artist") ? "FT5202" : "FT4502", value, true);
            own = new String[] {"artist", "7052", "genre", "7045"};
        } else if (field.equals("album")) {
            int id = num("SELECT PROP3601 FROM FT000A WHERE PROP7020 = ?", value);
            if (id < 0) {
                id = num("SELECT MAX(PROP3601) + 1 FROM FT000A");
                change("INSERT INTO FT000A SELECT ?, ?, ?, ?, ?, PROP7055, PROP6844, PROP78D9, PROPAA10 FROM FT000A"
                    + " WHERE PROP3601 IN (" + String.format(tracks, "PROPB2BB") + ") LIMIT 1",
                    id, value, value, value, initial(value), w[1]);
            }
            v = id;
            own = new String[] {"album", "B2BB"};
        }
        for (int i = 0; i < own.length; i += 2) {
            if (own[i].equals(field)) {
                change("UPDATE FT0002 SET PROP" + own[i + 1] + " = ? WHERE " + w[0], v, w[1]);
            }
        }
        for (int i = 0; i < album.length; i += 2) {
            if (album[i].equals(field)) {
                change("UPDATE FT000A SET PROP" + album[i + 1] + " = ? WHERE PROP3601 IN ("
                    + String.format(tracks, "PROPB2BB") + ")", v, w[1]);
            }
        }
    }

    /** deleteSensMe clears the SensMe channels, resetSensMe and editSensMe put back the analysed ones. */
    synchronized void sensMe(String method, String uri) throws Exception {
        Object[] w = where(uri);
        if (method.equals("deleteSensMe")) {
            change("UPDATE FT0002 SET PROP08E8 = ?, PROP08E9 = ?, PROP08EA = ? WHERE " + w[0], -1, -1, -1, w[1]);
        } else {
            change("UPDATE FT0002 SET PROP08E8 = PROPAA0A, PROP08E9 = PROPAA0B, PROP08EA = PROPAA0C WHERE " + w[0], w[1]);
        }
    }

    synchronized void setArt(int track, byte[] jpeg) throws Exception {
        change("UPDATE FT000A SET PROP78D9 = ?, PROPAA10 = ? WHERE PROP3601 = (SELECT PROPB2BB FROM FT0002"
            + " WHERE PROP3601 = ?)", jpeg, 1, track);
    }

    synchronized void delete(String uri) throws Exception {
        String id = PlayerStandIn.query(uri, "id");
        if (uri.startsWith("audio:folder")) {
            Object path = one("SELECT PROP7023 FROM FT0000 WHERE PROP3601 = ?", id);
            change("DELETE FROM FT0002 WHERE PROP3006 IN (SELECT PROP3601 FROM FT0000 WHERE PROP7023 = ?"
                + " OR PROP7023 LIKE ?)", path, path + "/%");
            change("DELETE FROM FT0000 WHERE PROP7023 = ? OR PROP7023 LIKE ?", path, path + "/%");
        } else {
            change("DELETE FROM FT0002 WHERE PROP3601 = ?", id);
        }
        prune();
    }

    /** Drops albums, artists, genres and playlist entries that no track refers to any more. */
    synchronized void prune() throws Exception {
        String[] t = {"FT000A", "PROPB2BB", "FT5202", "PROP7052", "FT4502", "PROP7045", "FTF004", "PROP3601"};
        for (int i = 0; i < t.length; i += 2) {
            String sql = " FROM " + t[i] + " WHERE PROP3601 NOT IN (SELECT " + t[i + 1] + " FROM FT0002)";
            if (num("SELECT COUNT(*)" + sql) > 0) {
                change("DELETE" + sql);
            }
        }
    }

    List<Integer> playlist(int id) throws Exception {
        List<Integer> ids = new ArrayList<Integer>();
        for (Map<String, Object> r : rows("SELECT PROP3601 FROM FTF004 WHERE PROP3006 = ? ORDER BY PROP2053", id)) {
            ids.add(((Number) r.get("PROP3601")).intValue());
        }
        return ids;
    }

    /** Stores a playlist's tracks; returns its new version (FTF003 modify no). */
    synchronized int savePlaylist(int id, String name, List<Integer> ids) throws Exception {
        int ver = num("SELECT PROPAA70 FROM FTF003 WHERE PROP3601 = ?", id) + 1;
        if (ver == 0) {
            ver = 1;
            change("INSERT INTO FTF003 VALUES (?,?,?,?,?)", id, name, name, ver, ids.size());
        } else {
            change("UPDATE FTF003 SET PROPAA70 = ?, PROP106E = ? WHERE PROP3601 = ?", ver, ids.size(), id);
            change("DELETE FROM FTF004 WHERE PROP3006 = ?", id);
        }
        if (!ids.isEmpty()) {
            List<Object> args = new ArrayList<Object>();
            StringBuilder sql = new StringBuilder("INSERT INTO FTF004 VALUES ");
            for (int i = 0; i < ids.size(); i++) {
                sql.append(i > 0 ? ",(?,?,?)" : "(?,?,?)");
                args.add(ids.get(i));
                args.add(id);
                args.add(i);
            }
            change(sql.toString(), args.toArray());
        }
        return ver;
    }

    /**
     * Applies updatePlaylist's data ("types=..&trackIds=..&positions=..", types 0 add at, 1 delete at,
     * 2 clear, 3 add after the current index, 4 add last; one type may stand for every id).
     */
    static void edit(List<Integer> list, String data, int current) {
        String[] types = PlayerStandIn.query("?" + data, "types").split(",");
        String[] ids = PlayerStandIn.query("?" + data, "trackIds").split(",");
        String[] pos = PlayerStandIn.query("?" + data, "positions").split(",");
        int next = current + 1;
        for (int i = 0; i < ids.length && !ids[i].isEmpty(); i++) {
            int type = Integer.parseInt(types[Math.min(i, types.length - 1)]);
            int id = Integer.parseInt(ids[i]);
            int at = i < pos.length ? Integer.parseInt(pos[i]) : -1;
            if (type == 0) {
                list.add(Math.min(Math.max(at, 0), list.size()), id);
            } else if (type == 1 && at >= 0 && at < list.size()) {
                list.remove(at);
            } else if (type == 2) {
                list.clear();
            } else if (type == 3) {
                list.add(Math.min(next++, list.size()), id);
            } else if (type == 4) {
                list.add(id);
            }
        }
    }

    /** The driver itself, not DriverManager: each Robolectric sandbox loads its own copy of it. */
    static Connection open(Object file) throws java.sql.SQLException {
        return new org.sqlite.JDBC().connect("jdbc:sqlite:" + file, new java.util.Properties());
    }
}
