/*
 * Drives the Install button through downloading an APK, confirming the install prompt and handing
 * the file to the system installer. It also covers the unknown-sources permission detour,
 * cancelling, declining and failure dialogs. Helpers locate a row's Install button by position in
 * the visible text list and wait for the Pasang prompt that marks a finished download. Files are
 * checked in the app's external downloads folder, under the names the prompt and installer intent
 * use.
 */
package com.solveria.appstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Downloading an app's APK from the stand-in and handing it to the installer. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends AppTestBase {
    /** Presses the Install button of the app with this name. */
    private static void install(MainActivity activity, String name) {
        // Counts the Install labels that appear before the app's name and uses that count as the
        // button index. This relies on each row's name coming before its own Install button in
        // text order.
        int row = texts(activity).indexOf(name);
        find(activity, "Install", texts(activity).subList(0, row).stream().filter("Install"::equals).count()).performClick();
    }

    /**
     * Returns the view at position skip among those showing this text; it throws if there are
     * fewer.
     */
    private static android.view.View find(MainActivity activity, String text, long skip) {
        java.util.ArrayList<android.view.View> views = new java.util.ArrayList<>();
        activity.rootLayout.findViewsWithText(views, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        return views.get((int) skip);
    }

    /** Installs Catatan TV and waits for its download to finish. */
    private static void downloaded(MainActivity activity) {
        install(activity, "Catatan TV");
        runUntil(() -> showing(activity, "Pasang Catatan TV?"));
    }

    private static File downloads(MainActivity activity) {
        return activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    @Test
    public void appWithoutApkUrlIsNotAvailable() {
        MainActivity activity = startApps();
        install(activity, "Radio Lokal");
        assertTrue(showing(activity, "Aplikasi Belum Tersedia"));
    }

    @Test
    public void downloadThenInstallThroughTheFileProvider() {
        MainActivity activity = startApps();
        // With install permission already granted, Pasang goes straight to the installer instead
        // of the permission dialog.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        install(activity, "Catatan TV");
        assertTrue(showing(activity, "Mengunduh Catatan TV"));
        assertTrue(showing(activity, "Batal"));
        runUntil(() -> showing(activity, "Pasang Catatan TV?"));
        assertTrue(new File(downloads(activity), "catatan-tv.apk").exists());
        click(activity, "Pasang");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The APK is exposed through the app's file provider under the downloads path, and the
        // read-URI flag lets the installer open it.
        assertEquals("content://com.solveria.appstore.fileprovider/downloads/catatan-tv.apk", intent.getData().toString());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void installWithoutPermissionOpensSettingsAndResumesOnReturn() {
        MainActivity activity = startApps();
        downloaded(activity);
        click(activity, "Pasang");
        assertTrue(showing(activity, "Izin Pemasangan Diperlukan"));
        click(activity, "Buka Pengaturan");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.getAction());
        assertEquals("package:com.solveria.appstore", settings.getData().toString());
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // Pausing and resuming after the permission is granted must resume the pending install by
        // itself. The short idle lets that posted work run before the intent is read.
        controller.pause().resume();
        idleFor(100);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void cancelledDownloadLeavesNoFile() {
        MainActivity activity = startApps();
        // The server is set to drop this transfer, yet after Batal no failure dialog may appear
        // once the second has passed. A cancelled download reports nothing.
        server.dropAfter("/files/catatan-tv.apk", 0);
        install(activity, "Catatan TV");
        click(activity, "Batal");
        assertTrue(activity.pendingDownloads.isEmpty());
        idleFor(1000);
        assertFalse(showing(activity, "Unduhan Gagal"));
        assertEquals(0, downloads(activity).listFiles().length);
    }

    @Test
    public void declinedInstallDeletesTheFile() {
        MainActivity activity = startApps();
        downloaded(activity);
        // Declining the install prompt must delete the downloaded APK.
        click(activity, "Batal");
        assertFalse(new File(downloads(activity), "catatan-tv.apk").exists());
    }

    @Test
    public void failuresSayWhyAndOfferRetry() {
        MainActivity activity = startApps();
        String[][] cases = {
                {"404", "Berkas tidak ditemukan di server (HTTP 404). Silakan hubungi admin."},
                {"500", "Server menolak unduhan (HTTP 500). Coba lagi nanti."},
                {"drop", "Koneksi terputus saat mengunduh. Periksa koneksi internet Anda lalu coba lagi."},
                {"http", "Tautan unduhan bermasalah. Silakan hubungi admin."}};
        // Each case clears the server first, so only one failure rule is active. The dialog is
        // closed before the next install.
        for (String[] failure : cases) {
            server.clear();
            if (failure[0].equals("drop")) {
                server.dropAfter("/files/catatan-tv.apk", 3);
            } else if (failure[0].equals("http")) {
                server.redirect("/files/catatan-tv.apk", "http://localhost:" + server.port() + "/files/catatan-tv.apk");
            } else {
                server.failWith("/files/catatan-tv.apk", Integer.parseInt(failure[0]));
            }
            install(activity, "Catatan TV");
            runUntil(() -> showing(activity, "Unduhan Gagal"));
            // The message joins the app name line and the case's reason with a newline; no partial
            // APK may remain.
            assertTrue(showing(activity, "Catatan TV tidak berhasil diunduh.\n" + failure[1]));
            assertFalse(new File(downloads(activity), "catatan-tv.apk").exists());
            click(activity, "Tutup");
        }
        server.clear();
        install(activity, "Catatan TV");
        // Waiting for either dialog lets a wrongly reported failure end the wait at once, so the
        // next assertion fails instead of the wait timing out.
        runUntil(() -> showing(activity, "Unduhan Gagal") || showing(activity, "Pasang Catatan TV?"));
        assertTrue(showing(activity, "Pasang Catatan TV?"));
    }

    @Test
    public void fileGoneBeforeInstallOffersDownloadAgain() {
        MainActivity activity = startApps();
        downloaded(activity);
        // Deleting the file between download and Pasang must lead to the not-found dialog, which
        // offers a fresh download.
        assertTrue(new File(downloads(activity), "catatan-tv.apk").delete());
        click(activity, "Pasang");
        assertTrue(showing(activity, "File Tidak Ditemukan"));
        click(activity, "Unduh ulang");
        assertTrue(showing(activity, "Mengunduh Catatan TV"));
    }
}
