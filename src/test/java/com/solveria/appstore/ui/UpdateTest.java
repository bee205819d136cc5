/*
 * Checks the update flow seen by the user: the quiet check after the home screen, the manual check
 * from settings, the offer dialog and the mandatory rule. It also covers downloading, hash
 * verification and install, and cancelling. latest writes the server's answer with a fixed version
 * 1.0.4, code 5 and relative APK path, so each test adds only the fields it varies.
 * checkFromSettings lets the quiet check finish before starting the manual one, so request counts
 * and dialogs come from the second check only.
 */
package com.solveria.appstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import app.task.Screen;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Checking for, downloading, verifying and installing an update of the app. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTestBase {
    /**
     * fields is appended after the release notes, so it must be empty or start with a comma.
     */
    private static void latest(String fields) throws IOException {
        Files.write(data.resolve("update.json"), ("{\"latest\": {\"versionName\": \"1.0.4\", \"versionCode\": 5, "
                + "\"apkUrl\": \"/files/solveria-appstore-1.0.4.apk\", \"releaseNotes\": \"Perbaikan katalog.\"" + fields + "}}")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** Home with this update on the server, until the quiet check after it offers the update. */
    private static MainActivity offered(String fields) throws IOException {
        latest(fields);
        MainActivity activity = startHome();
        runUntil(() -> showing(activity, "Pembaruan Tersedia"));
        return activity;
    }

    /** Home, with the quiet check after it done, then "Cek Pembaruan" in settings. */
    private static MainActivity checkFromSettings() {
        MainActivity activity = startHome();
        // The quiet check starts after a delay. Waiting for its request and a further 200 ms lets
        // its answer land before the manual check begins.
        idleFor(700);
        runUntil(() -> server.requests("/api/update") == 1);
        idleFor(200);
        click(activity, "Pengaturan");
        click(activity, "Cek Pembaruan");
        assertTrue(showing(activity, "Memeriksa Pembaruan"));
        return activity;
    }

    @Test
    public void noNewerVersionIsSaidOnlyWhenAsked() throws IOException {
        Files.write(data.resolve("update.json"), "{\"latest\": null}".getBytes(StandardCharsets.UTF_8));
        MainActivity activity = checkFromSettings();
        // Right after the click, only the checking dialog shows, so the answer arrives later and
        // then replaces it.
        assertFalse(showing(activity, "Sudah Versi Terbaru"));
        runUntil(() -> showing(activity, "Sudah Versi Terbaru"));
        assertFalse(showing(activity, "Memeriksa Pembaruan"));
    }

    @Test
    public void cancellingTheCheckDropsTheAnswer() throws IOException {
        // Code 4 is not newer, so an uncancelled check would say the app is up to date. Seeing no
        // such dialog a second after the request arrived proves the answer was dropped.
        latest(", \"versionCode\": 4");
        MainActivity activity = checkFromSettings();
        click(activity, "Batal");
        runUntil(() -> server.requests("/api/update") == 2);
        idleFor(1000);
        assertFalse(showing(activity, "Sudah Versi Terbaru"));
    }

    @Test
    public void newerVersionIsOfferedWithItsNotes() throws IOException {
        MainActivity activity = offered("");
        assertTrue(showing(activity, "Versi 1.0.4 (kode 5) siap dipasang.\nVersi saat ini: 1.0.3"));
        assertTrue(showing(activity, "CATATAN RILIS"));
        assertTrue(showing(activity, "Perbaikan katalog."));
        assertTrue(showing(activity, "Nanti") && showing(activity, "Perbarui"));
        assertFalse(showing(activity, "Pembaruan ini wajib dipasang."));
    }

    @Test
    public void mandatoryUpdateCannotBeDismissed() throws IOException {
        MainActivity activity = offered(", \"minimumVersionCode\": 5");
        assertTrue(showing(activity, "Pembaruan ini wajib dipasang."));
        assertTrue(showing(activity, "Keluar"));
        assertFalse(showing(activity, "Nanti"));
        // Back on a mandatory offer leaves it showing, and Keluar is the only way out, finishing
        // the activity.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(showing(activity, "Pembaruan Tersedia"));
        click(activity, "Keluar");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badAnswersFailWithTheReasonAndRetry() throws IOException {
        String[][] cases = {
                {", \"apkUrl\": \"http://localhost/x.apk\"", "URL APK pembaruan tidak valid. Server harus memberikan URL HTTPS penuh."},
                {", \"sha256\": \"abc\"", "SHA-256 pembaruan tidak valid."},
                {"503", "Server pembaruan sementara tidak tersedia (HTTP 503)."},
                {"down", "Tidak dapat terhubung ke server. Periksa koneksi internet Anda lalu coba lagi."}};
        Files.write(data.resolve("update.json"), "{}".getBytes(StandardCharsets.UTF_8));
        MainActivity activity = checkFromSettings();
        // An empty answer object counts as nothing newer; the check button stays in settings for
        // the loop.
        runUntil(() -> showing(activity, "Sudah Versi Terbaru"));
        click(activity, "Tutup");
        for (String[] bad : cases) {
            // Cases starting with a comma are answer fields; the others use the plain answer and
            // inject a server fault.
            latest(bad[0].startsWith(",") ? bad[0] : "");
            if (bad[0].equals("503")) {
                server.failWith("/api/update", 503);
            } else if (bad[0].equals("down")) {
                // Points the client at an unreachable port. This case is last, so no later case is
                // affected.
                System.setProperty("solveria.server", "https://localhost:1");
            }
            click(activity, "Cek Pembaruan");
            runUntil(() -> showing(activity, "Cek Pembaruan Gagal"));
            assertTrue(showing(activity, bad[1]));
            assertTrue(showing(activity, "Coba lagi"));
            click(activity, "Tutup");
        }
    }

    @Test
    public void refusedSessionChecksTheActivationAgain() {
        // Set before start, so every update request in this test gets 401.
        server.failWith("/api/update", 401);
        MainActivity activity = checkFromSettings();
        runUntil(() -> showing(activity, "Aktivasi Perangkat"));
        assertTrue(showing(activity, "Perangkat menunggu persetujuan admin. Hubungi admin untuk mengaktifkan perangkat ini."));
    }

    @Test
    public void updateIsDownloadedVerifiedAndInstalled() throws IOException {
        MainActivity activity = offered("");
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        click(activity, "Perbarui");
        assertTrue(showing(activity, "Mengunduh versi 1.0.4"));
        // The version code is saved as soon as the download starts, so a restart can pick it up.
        // The saved id is removed once the installer is launched.
        assertEquals(5, activity.prefs().getInt("update_version_code", 0));
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content://com.solveria.appstore.fileprovider/downloads/lumora-update-5.apk", intent.getData().toString());
        assertFalse(activity.prefs().contains("update_download_id"));
    }

    @Test
    public void updateWithAnotherHashIsRejectedAndDeleted() throws IOException {
        // 32 repetitions of "ab" make a well-formed 64-character hash that does not match the
        // served file, so verification rejects the download and deletes it.
        MainActivity activity = offered(", \"sha256\": \"" + "ab".repeat(32) + "\"");
        click(activity, "Perbarui");
        runUntil(() -> showing(activity, "Pembaruan Ditolak"));
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "lumora-update-5.apk");
        assertFalse(file.exists());
    }

    @Test
    public void cancellingTheUpdateDownloadForgetsIt() throws IOException {
        MainActivity activity = offered("");
        // The transfer is set to drop, and Batal runs before it can finish. The saved id and
        // pending fields must be cleared, and an optional update must not close the app.
        server.dropAfter("/files/solveria-appstore-1.0.4.apk", 0);
        click(activity, "Perbarui");
        click(activity, "Batal");
        assertFalse(activity.prefs().contains("update_download_id"));
        assertTrue(activity.pendingUpdate == null && activity.pendingUpdateDownloadId == null);
        assertFalse(activity.isFinishing());
        assertEquals(Screen.HOME, activity.currentScreen);
    }
}
