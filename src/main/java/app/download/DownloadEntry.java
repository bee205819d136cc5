/*
 * Downloads one HTTPS URL into a temporary file and renames it into place, publishing progress
 * through the volatile snapshot field that other threads can poll. The constructor creates the
 * worker thread but does not start it. execute calls open, then copyBody, then does the rename.
 * Every failure becomes a DownloadException code, and fail records that code in snapshot.
 * Cancellation relies on two volatile fields: cancelled, which checkCancelled polls, and
 * connection, which a cancelling thread can close to unblock a pending read.
 */
package app.download;

import activation.ActivationClient;

import android.app.DownloadManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * One HTTPS download on its own thread. snapshot mirrors DownloadManager's statuses, with the HTTP
 * code or a DownloadManager error code as reason.
 */
public final class DownloadEntry {
    public final long id;
    public final String url;
    public final File targetFile;
    /**
     * Receives the bytes while the download runs; only a complete body is renamed onto targetFile.
     */
    public final File tempFile;
    public final ActivationClient client;
    public final Thread thread;
    /**
     * The connection of the current redirect hop, replaced on every hop; volatile so a cancelling
     * thread sees the newest one.
     */
    public volatile HttpURLConnection connection;
    public volatile boolean cancelled;
    /**
     * Always replaced by a new DownloadSnapshot rather than changed, and volatile so a reader on
     * another thread sees a whole update.
     */
    public volatile DownloadSnapshot snapshot;

    public DownloadEntry(long id, String url, File targetFile, File tempFile, ActivationClient client) {
        this.id = id;
        this.url = url;
        this.targetFile = targetFile;
        this.tempFile = tempFile;
        this.client = client;
        // Starts as pending, with a total of -1 for an unknown size.
        this.snapshot = new DownloadSnapshot(DownloadManager.STATUS_PENDING, 0, 0L, -1L);
        // Example: id 7 gives a thread named StoreApkDownload-7. The thread is not started here.
        this.thread = new Thread(new DownloadCancelTask(this, 0), "StoreApkDownload-" + id);
    }

    /**
     * Runs the whole download on the calling thread. A cancelled entry (see Downloader.cancel)
     * stops at the next check or when its connection is closed under it, and leaves no file.
     */
    public final void execute() {
        try {
            HttpURLConnection connection = open();
            // -1 when the server sends no usable length.
            long total = contentLength(connection);
            this.snapshot = new DownloadSnapshot(DownloadManager.STATUS_RUNNING, 0, 0L, total);
            long written = copyBody(connection, total);
            // Checked once more after the copy, so a cancel during the last read still stops the
            // rename.
            checkCancelled();
            // The target may only be left from an earlier run; one that cannot be removed blocks
            // the rename.
            if (this.targetFile.exists() && !this.targetFile.delete()) {
                throw new DownloadException(DownloadManager.ERROR_FILE_ALREADY_EXISTS);
            }
            if (!this.tempFile.renameTo(this.targetFile)) {
                throw new DownloadException(DownloadManager.ERROR_FILE_ERROR);
            }
            // With an unknown length the reported total equals the bytes written, e.g. a total of
            // -1 with 5000 bytes written is reported as 5000 of 5000.
            this.snapshot = new DownloadSnapshot(DownloadManager.STATUS_SUCCESSFUL, 0, written, total >= 0L ? total : written);
        } catch (DownloadException e) {
            // e.code is either an HTTP status or a DownloadManager error constant.
            fail(e.code);
        } catch (Exception e) {
            // Any other exception, such as a RuntimeException, is reported as ERROR_UNKNOWN.
            fail(DownloadManager.ERROR_UNKNOWN);
        } finally {
            // The field is read once into a local because another thread may also touch it; the
            // last hop's connection is disconnected whatever the outcome.
            HttpURLConnection connection = this.connection;
            if (connection != null) {
                connection.disconnect();
            }
            // Removing the target too means that a cancel arriving after the rename still leaves
            // no file behind.
            if (this.cancelled) {
                this.tempFile.delete();
                this.targetFile.delete();
            }
        }
    }

    /**
     * Connects, following redirects by hand so that every hop is checked for HTTPS and gets the
     * client's TLS trust. Returns a connection with a 2xx response.
     */
    private HttpURLConnection open() throws DownloadException {
        URL current;
        try {
            current = new URL(this.url);
        } catch (MalformedURLException e) {
            throw new DownloadException(DownloadManager.ERROR_TOO_MANY_REDIRECTS);
        }
        // Like DownloadManager, at most 5 redirects are followed.
        for (int redirects = 0; ; redirects++) {
            // Checked on every hop, so an HTTPS URL that redirects to plain HTTP fails instead of
            // being followed.
            if (!"https".equalsIgnoreCase(current.getProtocol())) {
                throw new DownloadException(DownloadManager.ERROR_TOO_MANY_REDIRECTS);
            }
            HttpURLConnection connection;
            int code;
            try {
                connection = (HttpURLConnection) current.openConnection();
                // Automatic redirects are off so that this loop sees each 3xx response and can
                // apply the scheme check and the hop limit.
                connection.setInstanceFollowRedirects(false);
                // Timeouts are in milliseconds: 15 s to connect and 30 s between reads.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                // No transparent gzip, so Content-Length is the size of the file written.
                connection.setRequestProperty("Accept-Encoding", "identity");
                this.client.applyTlsTrust(connection);
                // Published before the cancelled check, so a cancel either is seen here or finds
                // this connection to close.
                this.connection = connection;
                checkCancelled();
                // getResponseCode sends the request and blocks. If another thread disconnects the
                // connection, this throws IOException, which is mapped below.
                code = connection.getResponseCode();
            } catch (IOException e) {
                throw new DownloadException(DownloadManager.ERROR_CANNOT_RESUME);
            }
            // Only codes in Downloader.redirectCodes are followed; any other code goes on to the
            // range checks.
            if (Downloader.redirectCodes.contains(code)) {
                String location = connection.getHeaderField("Location");
                // The redirect response is dropped before the next hop opens, and this.connection
                // is overwritten on the next pass.
                connection.disconnect();
                // redirects counts the hops already followed. Passes 0 to 4 may redirect, and a
                // 3xx on the sixth pass (redirects == 5) fails.
                if (redirects >= 5 || location == null || location.trim().isEmpty()) {
                    throw new DownloadException(DownloadManager.ERROR_TOO_MANY_REDIRECTS);
                }
                try {
                    // A relative Location is resolved against the URL that answered.
                    current = new URL(current, location.trim());
                } catch (MalformedURLException e) {
                    throw new DownloadException(DownloadManager.ERROR_TOO_MANY_REDIRECTS);
                }
                continue;
            }
            // -1 means the response was not valid HTTP at all.
            if (code < 100) {
                throw new DownloadException(DownloadManager.ERROR_CANNOT_RESUME);
            }
            // A non-2xx status becomes the reason unchanged, e.g. 404 gives a failure with reason
            // 404; 1xx codes also end up here.
            if (code < 200 || code >= 300) {
                throw new DownloadException(code);
            }
            return connection;
        }
    }

    private static long contentLength(HttpURLConnection connection) {
        // Read from the header because getContentLengthLong needs API 24.
        String header = connection.getHeaderField("Content-Length");
        if (header == null) {
            return -1L;
        }
        try {
            long length = Long.parseLong(header.trim());
            // A negative length is treated the same as a missing one.
            return length >= 0L ? length : -1L;
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    /**
     * Writes the body to tempFile and returns the byte count.
     */
    private long copyBody(HttpURLConnection connection, long total) throws DownloadException {
        InputStream input;
        try {
            input = connection.getInputStream();
        } catch (IOException e) {
            throw new DownloadException(DownloadManager.ERROR_CANNOT_RESUME);
        }
        try {
            OutputStream output;
            try {
                // Opening the stream truncates any tempFile left over from an earlier run.
                output = new FileOutputStream(this.tempFile);
            } catch (IOException e) {
                throw new DownloadException(DownloadManager.ERROR_FILE_ERROR);
            }
            long written = 0L;
            try {
                byte[] buffer = new byte[8192];
                while (true) {
                    // Checked before every read, so a cancel takes effect within one 8192-byte
                    // chunk; a read that is already blocked is interrupted by closing the
                    // connection instead.
                    checkCancelled();
                    int read;
                    try {
                        read = input.read(buffer);
                    } catch (IOException e) {
                        throw new DownloadException(DownloadManager.ERROR_HTTP_DATA_ERROR);
                    }
                    if (read == -1) {
                        break;
                    }
                    try {
                        output.write(buffer, 0, read);
                    } catch (IOException e) {
                        throw new DownloadException(DownloadManager.ERROR_FILE_ERROR);
                    }
                    written += read;
                    // A new snapshot after each chunk, so readers see progress in steps of at most
                    // 8192 bytes.
                    this.snapshot = new DownloadSnapshot(DownloadManager.STATUS_RUNNING, 0, written, total);
                }
            } finally {
                // The output is closed before the length check, and any failure to close it is
                // ignored.
                closeQuietly(output);
            }
            // A body cut short without an error still counts as a dropped connection.
            if (total >= 0L && written < total) {
                // Example: a Content-Length of 10000 with the stream ending after 6000 bytes fails
                // here.
                throw new DownloadException(DownloadManager.ERROR_HTTP_DATA_ERROR);
            }
            return written;
        } finally {
            closeQuietly(input);
        }
    }

    private void checkCancelled() throws DownloadException {
        // The code is never reported: fail() ignores a cancelled entry.
        if (this.cancelled) {
            throw new DownloadException(DownloadManager.ERROR_UNKNOWN);
        }
    }

    private void fail(int reason) {
        this.tempFile.delete();
        // A cancelled entry keeps its last snapshot instead of being marked as failed.
        if (this.cancelled) {
            return;
        }
        DownloadSnapshot last = this.snapshot;
        // The byte counts come from the last snapshot, so a failed entry still shows how far it
        // got.
        this.snapshot = new DownloadSnapshot(DownloadManager.STATUS_FAILED, reason, last.bytesDownloaded, last.totalBytes);
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
        }
    }
}
