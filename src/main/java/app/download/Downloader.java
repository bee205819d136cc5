/*
 * Starts APK downloads into the app's external Downloads folder and keeps every running download
 * in a static map keyed by id, shared by all instances. download rewrites Dropbox share links,
 * insists on HTTPS, sanitizes the file name, then registers a DownloadEntry and starts its thread
 * before returning the id. The static methods read, drop or cancel entries by that id, and cancel
 * hands connection shutdown to a DownloadCancelTask on a separate thread.
 */
package app.download;

import activation.ActivationClient;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class Downloader {
    public static final ConcurrentHashMap<Long, DownloadEntry> activeDownloads = new ConcurrentHashMap<>();
    /**
     * Seeded from the clock with the sign bit masked off, so the first id is non-negative and
     * later ids count up from it.
     */
    public static final AtomicLong idGenerator = new AtomicLong(System.currentTimeMillis() & Long.MAX_VALUE);
    public static final Set<Integer> redirectCodes = SetsKt.setOf(new Integer[]{301, 302, 303, 307, 308});
    public final Context context;
    public final ActivationClient client;

    public Downloader(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Context app = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(app, "appContext");
        this.context = app;
        this.client = new ActivationClient(this.context);
    }

    public static final Set<Integer> getRedirectCodes() {
        return redirectCodes;
    }

    public static void remove(long downloadId) {
        activeDownloads.remove(Long.valueOf(downloadId));
    }

    public static DownloadSnapshot getSnapshot(long downloadId) {
        DownloadEntry entry = activeDownloads.get(Long.valueOf(downloadId));
        if (entry != null) {
            return entry.snapshot;
        }
        return null;
    }

    public static void cancel(long downloadId) {
        // Removing first means a second cancel for the same id finds nothing and returns, and
        // getSnapshot then yields null.
        DownloadEntry entry = activeDownloads.remove(Long.valueOf(downloadId));
        if (entry == null) {
            return;
        }
        entry.cancelled = true;
        entry.thread.interrupt();
        // Waiting for and closing the connection happens on its own thread, so cancel returns at
        // once.
        new Thread(new DownloadCancelTask(entry, 1), "StoreApkCancel-" + entry.id).start();
    }

    public final long download(String url, String fileName) throws IOException {
        Intrinsics.checkNotNullParameter(url, "url");
        CharSequence sb;
        // Force Dropbox share links to serve the file directly.
        if (StringsKt.contains(url, "dropbox.com", false) || StringsKt.contains(url, "dropboxusercontent.com", false)) {
            // Matching is case-sensitive: dl=0 is rewritten to dl=1, and a link with neither gets
            // dl=1 appended after ?, or after & when a query already exists.
            if (StringsKt.contains(url, "dl=0", false)) {
                url = StringsKt.replace(url, "dl=0", "dl=1", false);
            } else if (!StringsKt.contains(url, "dl=1", false)) {
                if (StringsKt.contains(url, "?", false)) {
                    sb = url + "&dl=1";
                } else {
                    sb = url + "?dl=1";
                }
                url = (String) sb;
            }
        }
        // Checked after the Dropbox rewrite; the protocol comparison ignores case, and an
        // unparsable URL throws from new URL.
        if (!StringsKt.equals(new URL(url).getProtocol(), "https", true)) {
            throw new IllegalArgumentException("APK hanya dapat diunduh melalui HTTPS.");
        }
        File dir = this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            throw new IOException("Penyimpanan perangkat tidak tersedia.");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Folder unduhan tidak dapat dibuat.");
        }
        // Backslashes and slashes become underscores, then each .. becomes one underscore, so the
        // name stays a single component; for example ../x/app.apk becomes __x_app.apk.
        String filteredName = StringsKt.replace(StringsKt.replace(fileName, '\\', '_', false), '/', '_', false);
        String replace = StringsKt.replace(filteredName, "..", "_", false);
        CharSequence value = StringsKt.trim((CharSequence) replace);
        String safeName = value.toString();
        if (StringsKt.isBlank(safeName)) {
            throw new IOException("Nama file unduhan tidak valid.");
        }
        long downloadId = idGenerator.incrementAndGet();
        File file = new File(dir,
                safeName);
        File part = new File(dir, safeName +
                ".part");
        // Any leftover partial file from an earlier attempt is removed, and the delete result is
        // not checked.
        part.delete();
        DownloadEntry entry = new DownloadEntry(downloadId, url, file, part, this.client);
        // The entry is registered before its thread starts, so getSnapshot and cancel can find it
        // by the returned id.
        activeDownloads.put(downloadId, entry);
        entry.thread.start();
        return downloadId;
    }
}
