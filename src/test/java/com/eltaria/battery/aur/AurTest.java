/*
 * Tests the anonymous usage report under Robolectric, using a local telemetry server that writes
 * each upload into a temporary folder. With aur.accepted set, BatteryService records per-package
 * battery rows and device events in an SQLite store. A Wi-Fi connection then packs the store into
 * a zip and sends it; after a successful send the events are cleared and aur.lastsubmit is set. A
 * failed send keeps the store, and without consent neither the store nor any upload exists. Setup
 * fakes a process list that holds this app, so there is a package to record.
 */
package com.eltaria.battery.aur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.eltaria.battery.Screens;
import com.eltaria.battery.core.BatteryService;
import com.sun.net.httpserver.HttpServer;

import org.calretro.common.Settings;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import stub.TelemetryService;

@RunWith(RobolectricTestRunner.class)
public class AurTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final Settings settings = new Settings(app);
    private File uploads;
    private HttpServer telemetry;

    @Before
    public void startTelemetry() throws Exception {
        uploads = temp.newFolder("uploads");
        // Port 0 picks a free port, and the app finds the server through the aur.address system
        // property.
        telemetry = TelemetryService.start(0, uploads);
        System.setProperty("aur.address", "http://127.0.0.1:" + telemetry.getAddress().getPort() + "/");

        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        // The fake process entry uses this JVM's real pid and the app's package name, giving the
        // service one running package to record.
        processes.add(new ActivityManager.RunningAppProcessInfo(app.getPackageName(),
                (int) ProcessHandle.current().pid(), new String[] {app.getPackageName()}));
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    @After
    public void stopTelemetry() {
        telemetry.stop(0);
        // Both are undone after each test, so no test's server or address reaches the next.
        System.clearProperty("aur.address");
    }

    /** Waits for a background job that is meant to change nothing. */
    private static void settle() throws Exception {
        // There is no condition to poll for here, so it sleeps a fixed 500 ms and then runs
        // whatever was posted to the main looper.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
    }

    private void connectWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's connectivity shadow reports a connected Wi-Fi network, and the broadcast
        // then tells registered receivers that connectivity changed.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    private static List<String> rows(File database, String sql, String... args) {
        List<String> rows = new ArrayList<>();
        // Opens the file read-only, so the check cannot change the store; each row yields the
        // string in column 0.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0));
            }
        }
        db.close();
        return rows;
    }

    private List<String> uploads() {
        String[] names = uploads.list();
        // File.list returns null when the folder cannot be listed, which counts as no uploads.
        return names == null ? Collections.emptyList() : List.of(names);
    }

    @Test
    public void acceptedReportIsRecordedSentOnWifiAndCleared() throws Exception {
        settings.setBoolean("aur.accepted", true);
        Robolectric.buildService(BatteryService.class).create();
        File store = app.getDatabasePath(AurDatabase.DATABASE_NAME);
        // Waits until the store holds a battery row for this package before the screen-off event
        // is sent.
        Screens.until(() -> rows(store, "SELECT package FROM battery").contains(app.getPackageName()));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();

        connectWifi();
        // Two waits: the upload lands first, then the events table is emptied.
        Screens.until(() -> uploads().size() == 1);
        Screens.until(() -> rows(store, "SELECT action FROM events").isEmpty());

        File pak = temp.newFolder("pak");
        // The upload is a zip, and each entry is copied out under its own name, giving the
        // database and a file named static.
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(new File(uploads, "data-0.pak").toPath()))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                Files.copy(zip, new File(pak, entry.getName()).toPath());
            }
        }
        File sent = new File(pak, AurDatabase.DATABASE_NAME);
        // Events are sent in insertion order: screen off first, then the Wi-Fi connection.
        assertEquals(List.of("screenoff", "connected"), rows(sent, "SELECT action FROM events ORDER BY id"));
        // SQLite returns the comparison as 1 when power equals 100 for this package.
        assertEquals(List.of("1"), rows(sent, "SELECT power = 100 FROM battery WHERE package = ?", app.getPackageName()));
        JSONObject device = new JSONObject(new String(Files.readAllBytes(new File(pak, "static").toPath()), "UTF-8"));
        assertTrue(device.has("cpuVersion") && device.has("totalRAM"));
        // A positive aur.lastsubmit marks the send as done.
        assertTrue(settings.getLong("aur.lastsubmit") > 0);

        // At most one report a day.
        connectWifi();
        settle();
        assertEquals(1, uploads().size());
    }

    @Test
    public void failedSendKeepsTheStore() throws Exception {
        settings.setBoolean("aur.accepted", true);
        telemetry.stop(0);
        Robolectric.buildService(BatteryService.class).create();

        connectWifi();
        // The packed file is still written before the send fails.
        Screens.until(() -> new File(app.getFilesDir(), "data.pak").exists());
        settle();

        File store = app.getDatabasePath(AurDatabase.DATABASE_NAME);
        assertEquals(List.of("connected"), rows(store, "SELECT action FROM events"));
        // After the failed send, the connection event stays in the store and aur.lastsubmit
        // remains 0.
        assertEquals(0, settings.getLong("aur.lastsubmit"));
    }

    @Test
    public void nothingIsRecordedOrSentWithoutConsent() throws Exception {
        Robolectric.buildService(BatteryService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));

        connectWifi();
        settle();

        // Without aur.accepted the database file is never created and nothing reaches the server.
        assertFalse(app.getDatabasePath(AurDatabase.DATABASE_NAME).exists());
        assertTrue(uploads().isEmpty());
    }
}
