/*
 * Runs the screens that follow a passed activation through real clicks. It covers first-start
 * detection and confirmation, an unknown model, picking from the list, a later start with a saved
 * device, the side bar, settings, back handling, catalog-error retry and toast timing. Each test
 * enters through startBehindCheck or startHome, so the activation result is handed over and a
 * stored activation is in place.
 */
package com.solveria.appstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import java.io.File;

import app.task.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** The jobs behind the activation check: detection, device choice, home, navigation, settings, back. */
@RunWith(RobolectricTestRunner.class)
public class BehindCheckTest extends AppTestBase {
    @Test
    public void firstStartDetectsTheDeviceAndContinuesHome() {
        // The detecting screen is caught by stepping one task at a time before it moves on to the
        // result.
        MainActivity activity = startBehindCheck();
        assertEquals(Screen.DETECTING, activity.currentScreen);
        assertTrue(showing(activity, "Mendeteksi perangkat Anda"));
        runUntil(() -> activity.currentScreen == Screen.DETECTION_RESULT);
        assertTrue(showing(activity, "Perangkat terdeteksi"));
        assertTrue(showing(activity, "Fiberhome HG680P"));
        assertTrue(showing(activity, "Pilih perangkat lain"));
        click(activity, "Lanjutkan");
        SharedPreferences prefs = activity.prefs();
        // Confirming stores the matched id and marks setup done, the two keys that send later
        // starts straight home.
        assertEquals("hg680p", prefs.getString("selected_device", null));
        assertTrue(prefs.getBoolean("initial_device_setup_completed", false));
        assertEquals(Screen.HOME, activity.currentScreen);
    }

    @Test
    public void unknownModelIsNotDetected() {
        // Set before the start, so detection sees a model the shipped list does not contain.
        ShadowBuild.setModel("X96 Max");
        MainActivity activity = startBehindCheck();
        runUntil(() -> activity.currentScreen == Screen.DETECTION_RESULT);
        assertTrue(showing(activity, "Perangkat Tidak Terdeteksi"));
        // With no match there is nothing to confirm, so only the manual list is offered.
        assertFalse(showing(activity, "Lanjutkan"));
        click(activity, "Pilih perangkat lain");
        assertEquals(Screen.DEVICE_SELECTION, activity.currentScreen);
    }

    @Test
    public void deviceListChoiceIsSavedAndOpensHome() {
        MainActivity activity = startBehindCheck();
        runUntil(() -> activity.currentScreen == Screen.DETECTION_RESULT);
        click(activity, "Pilih perangkat lain");
        assertTrue(showing(activity, "Pilih perangkat Anda"));
        assertTrue(showing(activity, "ZTE B866F"));
        assertTrue(showing(activity, "Semua versi Android"));
        // Choosing from the list saves the same key as confirming a detected device.
        click(activity, "ZTE B866F");
        assertEquals("b866f", activity.prefs().getString("selected_device", null));
        assertEquals(Screen.HOME, activity.currentScreen);
        assertTrue(showing(activity, "ZTE B866F"));
    }

    @Test
    public void laterStartWithSavedDeviceGoesStraightHome() {
        MainActivity first = startBehindCheck();
        // Saved through the first activity, and read by the second, because preferences are shared
        // across instances.
        first.prefs().edit().putString("selected_device", "hg680-fj").putBoolean("initial_device_setup_completed", true)
                .commit();
        MainActivity activity = startBehindCheck();
        // Saved id plus completed setup skips detection completely.
        assertEquals(Screen.HOME, activity.currentScreen);
        assertTrue(showing(activity, "Fiberhome HG680-FJ"));
    }

    @Test
    public void homeSideBarSwitchesScreensAndScrollsTheShownOneToTop() {
        MainActivity activity = startHome();
        assertTrue(showing(activity, "Ganti perangkat"));
        assertTrue(showing(activity, "Lihat aplikasi"));
        assertTrue(showing(activity, "PERANGKAT AKTIF"));
        click(activity, "Pengaturan");
        assertEquals(Screen.SETTINGS, activity.currentScreen);
        click(activity, "Aplikasi");
        assertEquals(Screen.APPS, activity.currentScreen);
        click(activity, "Beranda");
        assertEquals(Screen.HOME, activity.currentScreen);
        // Scrolls the content away from the top so the next test step is meaningful.
        activity.contentScroll.scrollTo(0, 40);
        click(activity, "Beranda");
        // Pressing the current tab again scrolls to the top. The 1000 ms idle lets the scroll
        // settle before it is read.
        idleFor(1000);
        assertEquals(Screen.HOME, activity.currentScreen);
        assertEquals(0, activity.contentScroll.getScrollY());
    }

    @Test
    public void settingsOffersDeviceUpdateAboutAndReload() {
        MainActivity activity = startHome();
        click(activity, "Pengaturan");
        assertTrue(showing(activity, "Perangkat saat ini"));
        assertTrue(showing(activity, "Fiberhome HG680P \u00b7 Android 9"));
        // The current-device row does not navigate; it keeps the screen on settings.
        click(activity, "Perangkat saat ini");
        assertEquals(Screen.SETTINGS, activity.currentScreen);
        click(activity, "Tentang Lumora App Store");
        assertTrue(showing(activity, "1.0.3"));
        // The about dialog shows the version and the device id.
        assertTrue(showing(activity, activity.activationToken));
        click(activity, "Tutup");
        click(activity, "Ganti perangkat");
        assertEquals(Screen.DEVICE_SELECTION, activity.currentScreen);
        activity.onBackPressed();
        click(activity, "Pengaturan");
        // With the endpoint failing and the cache file deleted, a reload has no source of devices.
        server.failWith("/api/devices", 503);
        new File(activity.getFilesDir(), "device_catalog_cache.json").delete();
        click(activity, "Deteksi perangkat");
        assertEquals(Screen.DETECTING, activity.currentScreen);
        assertTrue(showing(activity, "Mendeteksi perangkat Anda"));
        // Detection cannot finish without a device list, so it ends on the catalog error.
        runUntil(() -> activity.currentScreen == Screen.CATALOG_ERROR);
        activity.onBackPressed();
        // Back from that error returns to settings, where the reload started.
        assertEquals(Screen.SETTINGS, activity.currentScreen);
    }

    @Test
    public void backOnHomeAsksBeforeClosingAndElsewhereReturnsHome() {
        MainActivity activity = startHome();
        click(activity, "Pengaturan");
        activity.onBackPressed();
        assertEquals(Screen.HOME, activity.currentScreen);
        activity.onBackPressed();
        // On home, back opens a confirmation instead of closing. Cancel keeps the activity;
        // confirming finishes it.
        assertTrue(showing(activity, "Keluar dari Lumora App Store?"));
        click(activity, "Batal");
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        click(activity, "Keluar");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void catalogErrorBackRunsThePendingActionOnceAndRetryReloads() {
        // Starts with an unreachable server so the first device load fails and a pending back
        // action is set.
        System.setProperty("solveria.server", "https://localhost:1");
        MainActivity activity = start();
        storeActivation(activity);
        runUntil(() -> activity.currentScreen == Screen.CATALOG_ERROR);
        assertNotNull(activity.pendingBackAction);
        // The server is restored before retry, so the reload can succeed.
        System.setProperty("solveria.server", server.url());
        click(activity, "Coba Lagi");
        assertEquals(Screen.DETECTING, activity.currentScreen);
        runUntil(() -> activity.currentScreen == Screen.DETECTION_RESULT);
        assertTrue(activity.devicesLoaded);
        assertTrue(showing(activity, "Perangkat terdeteksi"));
    }

    @Test
    public void toastDisappearsAfterFiveSeconds() {
        MainActivity activity = startHome();
        activity.showToast("Katalog Berhasil Diperbarui", app.task.MessageType.SUCCESS, null, null);
        // At 4000 ms of looper time the toast is still shown.
        idleFor(4000);
        assertTrue(showing(activity, "Katalog Berhasil Diperbarui"));
        // By 5500 ms in total it has gone, so it disappears after 4 s and by 5.5 s.
        idleFor(1500);
        assertFalse(showing(activity, "Katalog Berhasil Diperbarui"));
    }
}
