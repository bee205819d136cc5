/*
 * Checks the download rules below the UI. It builds a DownloadEntry directly, runs it with
 * execute() against the local server, and reads the resulting DownloadSnapshot. Other tests cover
 * Downloader's URL and file-name handling, MainActivity's progress formatter, and the start-up
 * sweep of the downloads folder. Downloader.activeDownloads is a static map shared across tests,
 * so every entry a test adds is cancelled or removed before the test ends.
 */
package com.solveria.appstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import activation.ActivationClient;
import app.download.DownloadEntry;
import app.download.DownloadSnapshot;
import app.download.Downloader;

import androidx.emoji2.text.DownloadProgressViews;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The downloader's rules: status and reason codes, redirects, file names, cancel, progress, clean-up. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest extends AppTestBase {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * All runs share one target file and one part file in the app's external downloads folder.
     */
    private final File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

    /**
     * The cancelled flag is set before execute, so a cancelled run never starts transferring. The
     * snapshot is read right after execute returns, so the assertions rely on execute finishing on
     * the calling thread.
     */
    private DownloadSnapshot run(String url, boolean cancelled) {
        DownloadEntry entry = new DownloadEntry(1L, url, new File(dir, "t.apk"), new File(dir, "t.apk.part"),
                new ActivationClient(context));
        entry.cancelled = cancelled;
        entry.execute();
        return entry.snapshot;
    }

    private String files(String name) {
        return server.url() + "/files/" + name;
    }

    @Test
    public void statusAndReasonCodes() {
        DownloadSnapshot done = run(files("catatan-tv.apk"), false);
        assertEquals(8, done.status);
        // The total must equal the length of the finished file, which proves the part file was
        // fully written and moved into place.
        assertEquals(new File(dir, "t.apk").length(), done.totalBytes);
        server.failWith("/files/missing.apk", 404);
        // For an HTTP error status, the reason carries the status code itself.
        assertEquals(404, run(files("missing.apk"), false).reason);
        server.dropAfter("/files/pemutar-tv.apk", 2);
        DownloadSnapshot dropped = run(files("pemutar-tv.apk"), false);
        assertEquals(16, dropped.status);
        // A connection cut after two chunks fails with status 16 and reason 1004. An unreachable
        // port gives reason 1008, and none of these failures leave the part file behind.
        assertEquals(1004, dropped.reason);
        assertEquals(1008, run("https://localhost:1/files/x.apk", false).reason);
        assertFalse(new File(dir, "t.apk.part").exists());
    }

    @Test
    public void redirectsAreFollowedByHandOverHttpsOnly() {
        server.redirect("/files/moved.apk", "/files/catatan-tv.apk");
        assertEquals(8, run(files("moved.apk"), false).status);
        server.redirect("/files/loop.apk", "/files/loop.apk");
        assertEquals(1005, run(files("loop.apk"), false).reason);
        server.redirect("/files/plain.apk", "http://localhost:" + server.port() + "/files/catatan-tv.apk");
        assertEquals(1005, run(files("plain.apk"), false).reason);
        // Six requests hit the self-redirecting path before the entry gave up with 1005. A
        // redirect to plain http fails with the same reason and is not followed.
        assertEquals(6, server.requests("/files/loop.apk"));
    }

    @Test
    public void cancelledDownloadLeavesNoFileAndNoResult() {
        DownloadSnapshot snapshot = run(files("catatan-tv.apk"), true);
        assertEquals(1, snapshot.status);
        // A cancelled entry leaves the downloads folder completely empty, with neither the target
        // nor the part file present.
        assertEquals(0, dir.listFiles().length);
    }

    @Test
    public void fileNamesAreCleanedAndUrlsChecked() throws IOException {
        Downloader downloader = new Downloader(context);
        long id = downloader.download("https://www.dropbox.com/s/abc/app.apk?dl=0", "..\\evil/../x.apk");
        DownloadEntry entry = Downloader.activeDownloads.get(id);
        // The entry is read after cancel, so its fields stay readable after it leaves the map.
        Downloader.cancel(id);
        assertEquals("https://www.dropbox.com/s/abc/app.apk?dl=1", entry.url);
        // The expected name matches each ".." becoming one underscore and each slash or backslash
        // another. The name "..\" turns into "__" and "/../" turns into "___", so the file stays
        // directly in the downloads folder.
        assertEquals(new File(dir, "__evil___x.apk"), entry.targetFile);
        long plain = downloader.download("https://dl.dropboxusercontent.com/app.apk", "a.apk");
        // A link with no query gets dl=1 appended. An existing dl=0 is rewritten in place, as
        // shown above.
        assertEquals("https://dl.dropboxusercontent.com/app.apk?dl=1", Downloader.activeDownloads.get(plain).url);
        Downloader.cancel(plain);
        try {
            downloader.download("http://localhost/app.apk", "a.apk");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // The URL here is valid https, so the IOException can only come from the blank file
            // name.
            downloader.download(files("catatan-tv.apk"), "  ");
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void progressShowsPercentAndSizesOrBytesSoFar() {
        MainActivity activity = start();
        DownloadProgressViews progress = activity.createDownloadProgress(new LinearLayout(activity));
        // 3,500,000 of 10,000,000 bytes gives 350 on the bar, which is 35 percent in tenths. The
        // label uses powers of 1000, so it reads 3.5 MB / 10 MB.
        MainActivity.updateDownloadProgress(activity, progress, 2, 3500000L, 10000000L);
        assertEquals(350, ((android.widget.ProgressBar) progress.bar).getProgress());
        assertTrue(((TextView) progress.label).getText().toString().startsWith("35%  \u00b7  3.5 MB / 10 MB"));
        // An unknown total of -1 swaps the bar for the shimmer and shows only the bytes so far.
        // 2,048 bytes becomes 2.0 kB.
        MainActivity.updateDownloadProgress(activity, progress, 2, 2048L, -1L);
        assertEquals(View.VISIBLE, ((View) progress.shimmer).getVisibility());
        assertEquals(View.GONE, ((View) progress.bar).getVisibility());
        assertEquals("2.0 kB diunduh", ((TextView) progress.label).getText().toString());
        // Status 4 replaces the byte count with the waiting-for-connection message, even though
        // the same byte figures are passed.
        MainActivity.updateDownloadProgress(activity, progress, 4, 2048L, -1L);
        assertEquals("Menunggu koneksi internet...", ((TextView) progress.label).getText().toString());
    }

    @Test
    public void startRemovesPartFilesAndOldApksNoDownloadUses() throws IOException {
        // Four days ago, old enough to count as stale when start-up sweeps the folder.
        long old = System.currentTimeMillis() - 4 * 86400000L;
        File part = new File(dir, "a.apk.part");
        File stale = new File(dir, "stale.apk");
        File recent = new File(dir, "recent.apk");
        File used = new File(dir, "used.apk");
        for (File file : new File[]{part, stale, recent, used}) {
            assertTrue(file.createNewFile());
        }
        assertTrue(stale.setLastModified(old) && used.setLastModified(old));
        // Registers an active entry that targets used.apk, so that old file must survive the
        // sweep. The finally block removes it so the static map does not leak into other tests.
        Downloader.activeDownloads.put(-1L, new DownloadEntry(-1L, "https://localhost/", used, part, null));
        try {
            start();
        } finally {
            Downloader.activeDownloads.remove(-1L);
        }
        assertFalse(part.exists());
        assertFalse(stale.exists());
        // The part file goes regardless of age and the old unused APK goes. The recent APK and the
        // one in use stay.
        assertTrue(recent.exists() && used.exists());
    }
}
