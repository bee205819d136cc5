/*
 * Checks the update rules. The helper check feeds a crafted update.json to checkForUpdate(false)
 * and reduces the resulting dialog to its title and message. Other tests cover the static
 * mandatory-update rule and restoring a saved update download. MainActivityTask with argument 1,
 * run on a fresh activity, reads the saved prefs and restores, verifies or drops the download, so
 * tests seed prefs and the static Downloader map before running it.
 */
package com.solveria.appstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import app.activation.AppUpdateInfo;
import app.download.DownloadEntry;
import app.download.Downloader;
import app.task.MainActivityTask;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The update rules: version and hash checks, the mandatory rule, restoring a saved download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateRulesTest extends AppTestBase {
    /**
     * 64 lowercase hex characters; tests derive invalid forms by cutting a character, swapping in
     * a non-hex letter, or appending non-hex text.
     */
    private static final String SHA = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";

    private static MainActivity activated() {
        MainActivity activity = startQuietly();
        storeActivation(activity);
        // Sets the token directly besides storing the activation, so update requests can be made
        // without a register round trip.
        activity.activationToken = "MJA-0000-0000-0000";
        return activity;
    }

    private static String check(MainActivity activity, String latest) throws IOException {
        Files.write(data.resolve("update.json"), ("{\"latest\": {" + latest + "}}").getBytes(StandardCharsets.UTF_8));
        int before = ShadowDialog.getShownDialogs().size();
        activity.checkForUpdate(false);
        // Waits for two more shown dialogs. The last one holds the answer, and its first two texts
        // are taken as the title and message.
        runUntil(() -> ShadowDialog.getShownDialogs().size() == before + 2);
        List<String> texts = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        ShadowDialog.getLatestDialog().dismiss();
        return texts.get(0) + ": " + texts.get(1);
    }

    @Test
    public void versionAndHashChecks() throws IOException {
        MainActivity activity = activated();
        String url = "\"apkUrl\": \"https://localhost/u.apk\", ";
        String latestAlready = "Sudah Versi Terbaru: Solveria App Store sudah menggunakan versi terbaru (1.0.3).";
        assertEquals(latestAlready, check(activity, url + "\"versionCode\": 4, \"sha256\": \"" + SHA + "\""));
        // A missing versionCode counts as nothing newer, the same as code 4.
        assertEquals(latestAlready, check(activity, url + "\"sha256\": \"" + SHA + "\""));
        assertEquals("Pembaruan Tersedia: Versi 5 (kode 5) siap dipasang.\nVersi saat ini: 1.0.3",
                check(activity, url + "\"versionCode\": 5, \"sha256\": \"" + SHA.toUpperCase() + "\""));
        String badHash = "Cek Pembaruan Gagal: SHA-256 pembaruan tidak valid.";
        assertEquals(badHash, check(activity, url + "\"versionCode\": 5, \"sha256\": \"" + SHA.substring(1) + "\""));
        // A 63-character hash and a 64-character one with the non-hex letter g both fail the hash
        // check.
        assertEquals(badHash, check(activity, url + "\"versionCode\": 5, \"sha256\": \"" + SHA.replace('a', 'g') + "\""));
        assertEquals("Cek Pembaruan Gagal: URL APK pembaruan tidak valid. Server harus memberikan URL HTTPS penuh.",
                check(activity, "\"apkUrl\": \"https:///u.apk\", \"versionCode\": 5, \"sha256\": \"" + SHA + "\""));
    }

    @Test
    public void mandatoryRule() {
        // With offered code 5, a third argument of 4 is optional and 5 is mandatory. A true flag
        // makes it mandatory even with 1.
        assertFalse(MainActivity.isMandatoryUpdate(new AppUpdateInfo("1.0.4", 5, 4, "https://x/u.apk", SHA, false, "")));
        assertTrue(MainActivity.isMandatoryUpdate(new AppUpdateInfo("1.0.4", 5, 5, "https://x/u.apk", SHA, false, "")));
        assertTrue(MainActivity.isMandatoryUpdate(new AppUpdateInfo("1.0.4", 5, 1, "https://x/u.apk", SHA, true, "")));
    }

    @Test
    public void savedDownloadIsPickedUpAtTheNextStart() throws IOException {
        // A server socket that accepts but never answers keeps the first download pending. The
        // next start must restore the saved update, showing code 5 and the dialog.
        try (ServerSocket silent = new ServerSocket(0)) {
            MainActivity first = activated();
            first.startUpdateDownload(new AppUpdateInfo("1.0.4", 5, 1,
                    "https://localhost:" + silent.getLocalPort() + "/u.apk", SHA, false, ""), false);
            MainActivity next = startQuietly();
            new MainActivityTask(next, 1).run();
            idleFor(100);
            assertEquals(5, next.pendingUpdate.versionCode);
            assertTrue(next.updateDialog.isShowing());
        }
        MainActivity first = activated();
        String apk = server.url() + "/files/solveria-appstore-1.0.4.apk";
        first.startUpdateDownload(new AppUpdateInfo("1.0.4", 5, 1, apk, SHA, false, ""), false);
        long id = first.pendingUpdateDownloadId;
        // The entry may leave the map once finished, so either a null snapshot or status 8 ends
        // the wait.
        runUntil(() -> Downloader.getSnapshot(id) == null || Downloader.getSnapshot(id).status == 8);
        MainActivity next = startQuietly();
        new MainActivityTask(next, 1).run();
        // The served file does not match the hash, so verifying the finished download at the next
        // start rejects it.
        runUntil(() -> showing(next, "Pembaruan Ditolak"));
    }

    @Test
    public void savedFieldsThatBreakTheRulesAreDroppedWithTheFile() throws IOException {
        MainActivity activity = activated();
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "lumora-update-5.apk");
        String apk = server.url() + "/files/solveria-appstore-1.0.4.apk";
        // Each record breaks one rule: code 4 is not newer, the URL is plain http, or the
        // 64-character hash ends in non-hex letters.
        String[][] broken = {{"4", apk, SHA}, {"5", apk.replace("https", "http"), SHA}, {"5", apk, SHA.substring(2) + "zz"}};
        for (String[] fields : broken) {
            // Re-added each round because the task removes it. The assertions check that prefs,
            // file, map entry and pendingUpdate are all cleared.
            Downloader.activeDownloads.put(7L, new DownloadEntry(7L, apk, file, file, null));
            activity.prefs().edit().putLong("update_download_id", 7L).putInt("update_version_code", Integer.parseInt(fields[0]))
                    .putString("update_version_name", "1.0.4").putString("update_apk_url", fields[1])
                    .putString("update_sha256", fields[2]).putString("update_file_name", file.getName()).commit();
            assertTrue(file.createNewFile());
            new MainActivityTask(activity, 1).run();
            assertFalse(activity.prefs().contains("update_download_id"));
            assertFalse(file.exists());
            assertFalse(Downloader.activeDownloads.containsKey(7L));
            assertTrue(activity.pendingUpdate == null);
        }
    }
}
