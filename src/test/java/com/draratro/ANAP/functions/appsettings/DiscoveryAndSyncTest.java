package com.draratro.ANAP.functions.appsettings;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import host.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryAndSyncTest {
    @Test
    public void discoveryFindsThePlayerAndTheSyncWritesItsLibrary() throws Exception {
        try (Session s = new Session().start().connect()) {
            File db = RuntimeEnvironment.getApplication().getDatabasePath("hdd_browse.db");
            assertTrue(s.host.waitFor(() -> db.exists() && count(db) == 12, 20000));
            assertTrue(s.player.requests.contains("ssdp urn:schemas-sony-com:service:ScalarWebAPI:1"));
            assertTrue(s.player.requests.contains("GET /files/hdd_browse.db"));
        }
    }

    private static int count(File db) {
        try (SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = d.rawQuery("SELECT COUNT(*) FROM FT0002", null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
