package app.task;

import android.app.Dialog;
import android.widget.ProgressBar;

import androidx.emoji2.text.DownloadProgressViews;
import app.download.DownloadSnapshot;
import app.download.Downloader;
import com.solveria.appstore.ui.MainActivity;

/**
 * Polls a download's state and reposts itself every 250 ms. Mode 0 tracks app downloads. Any other
 * mode tracks the update download.
 */
public final class DownloadProgressPoller implements Runnable {

    public final MainActivity activity;
    public final long downloadId;
    public final DownloadProgressViews progressHolder;
    public final int mode;

    public DownloadProgressPoller(MainActivity activity, long downloadId, DownloadProgressViews progressHolder, int mode) {
        this.activity = activity;
        this.downloadId = downloadId;
        this.progressHolder = progressHolder;
        this.mode = mode;
    }

    @Override
    public void run() {
        MainActivity activity = this.activity;
        long downloadId = this.downloadId;
        switch (this.mode) {
            case 0: {
                Downloader downloader = new Downloader(activity);
                DownloadSnapshot snapshot = downloader.getSnapshot(downloadId);
                // A missing snapshot is treated as finished, so polling stops.
                if (snapshot == null) {
                    MainActivity.handleDownloadComplete(activity, downloadId);
                    return;
                }
                DownloadProgressViews holder = this.progressHolder;
                int downloadStatus = snapshot.status;
                // Status 8 and status 16 both end polling. Only 8 first sets the progress view to
                // its full value of 1000.
                if (downloadStatus == 8 || downloadStatus == 16) {
                    if (downloadStatus == 8) {
                        Object progressView = holder.bar;
                        ((ProgressBar) progressView).setProgress(1000);
                    }
                    MainActivity.handleDownloadComplete(activity, downloadId);
                    return;
                }
                long bytesDownloaded = snapshot.bytesDownloaded;
                long totalBytes = snapshot.totalBytes;
                MainActivity.updateDownloadProgress(this.activity, holder, downloadStatus, bytesDownloaded, totalBytes);
                // Polling continues only while the id is still pending and the progress dialog is
                // showing. Otherwise the chain ends.
                if (activity.pendingDownloads.containsKey(downloadId)) {
                    Dialog overlay = activity.downloadDialog;
                    if (overlay != null && overlay.isShowing()) {
                        activity.mainHandler.postDelayed(this, 250L);
                    }
                }
                return;
            }
            default: {
                Downloader downloader2 = new Downloader(activity);
                DownloadSnapshot snapshot2 = downloader2.getSnapshot(downloadId);
                if (snapshot2 == null) {
                    int backdrop = MainActivity.colorBackdrop;
                    activity.onUpdateDownloadComplete(downloadId);
                    return;
                }
                DownloadProgressViews holder2 = this.progressHolder;
                int downloadStatus2 = snapshot2.status;
                if (downloadStatus2 == 8 || downloadStatus2 == 16) {
                    if (downloadStatus2 == 8) {
                        Object progressView2 = holder2.bar;
                        ((ProgressBar) progressView2).setProgress(1000);
                    }
                    int backdrop = MainActivity.colorBackdrop;
                    activity.onUpdateDownloadComplete(downloadId);
                    return;
                }
                long bytesDownloaded2 = snapshot2.bytesDownloaded;
                long totalBytes2 = snapshot2.totalBytes;
                MainActivity.updateDownloadProgress(this.activity, holder2, downloadStatus2, bytesDownloaded2, totalBytes2);
                Long pendingId = activity.pendingUpdateDownloadId;
                // The null check comes first because comparing the Long to a long unboxes it.
                if (pendingId != null && pendingId == downloadId) {
                    Dialog overlay2 = activity.updateDialog;
                    if (overlay2 != null && overlay2.isShowing()) {
                        activity.mainHandler.postDelayed(this, 250L);
                    }
                }
                return;
            }
        }
    }
}
