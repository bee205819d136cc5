/*
 * Value object describing one download's status, reason and byte counts, compared and hashed by
 * all four fields.
 */
package app.download;

public final class DownloadSnapshot {
    public final long bytesDownloaded;
    public final int reason;
    public final int status;
    public final long totalBytes;

    public DownloadSnapshot(int status, int reason, long bytesDownloaded, long totalBytes) {
        this.status = status;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytes = totalBytes;
        this.reason = reason;
    }

    /**
     * Without a reason argument, reason defaults to 1000.
     */
    public DownloadSnapshot(int status, long bytesDownloaded, long totalBytes) {
        this(status, 1000, bytesDownloaded, totalBytes);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DownloadSnapshot)) {
            return false;
        }
        DownloadSnapshot snapshot = (DownloadSnapshot) obj;
        return this.status == snapshot.status && this.bytesDownloaded == snapshot.bytesDownloaded && this.totalBytes == snapshot.totalBytes && this.reason == snapshot.reason;
    }

    public final int hashCode() {
        long downloaded = this.bytesDownloaded;
        long total = this.totalBytes;
        // Each long is folded to an int by XORing its high and low halves, then fields combine
        // with multiplier 31 in the order status, downloaded, total, reason. Example: status 2,
        // both counts 0, reason 1000 gives ((2*31)*31)*31+1000 = 60582.
        return (((((this.status * 31) + ((int) (downloaded ^ (downloaded >>> 32)))) * 31) + ((int) (total ^ (total >>> 32)))) * 31) + this.reason;
    }

    public final String toString() {
        return "Snapshot(status=" + this.status + ", bytesDownloaded=" + this.bytesDownloaded + ", totalBytes=" + this.totalBytes + ", reason=" + this.reason + ")";
    }
}
