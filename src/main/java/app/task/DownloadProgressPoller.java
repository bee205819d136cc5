/*
 * Polls one DownloadManager download and mirrors its progress into a progress view, rescheduling
 * itself on the main handler every 250 ms. Each run takes a fresh snapshot through Downloader. A
 * null snapshot or a successful or failed status ends polling and hands the id to a completion
 * handler. Mode 0 serves app downloads: it ends in handleDownloadComplete and continues while the
 * id is in pendingDownloads and downloadDialog is showing. Every other mode serves the update
 * download: it ends in onUpdateDownloadComplete and continues while pendingUpdateDownloadId
 * matches and updateDialog is showing.
 */
package app.task;

import android.app.Dialog;
import android.app.DownloadManager;
import android.widget.ProgressBar;

import androidx.emoji2.text.DownloadProgressViews;
import app.download.DownloadSnapshot;
import app.download.Downloader;
import com.solveria.appstore.ui.MainActivity;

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
        switch (this.mode) {
            case 0: {
                Downloader downloader = new Downloader(activity);
                DownloadSnapshot snapshot = downloader.getSnapshot(downloadId);
                // A null snapshot ends polling the same way as a finished download does.
                if (snapshot == null) {
                    MainActivity.handleDownloadComplete(activity, downloadId);
                    return;
                }
                DownloadProgressViews holder = this.progressHolder;
                int downloadStatus = snapshot.status;
                // STATUS_SUCCESSFUL and STATUS_FAILED both end polling. Only STATUS_SUCCESSFUL first
                // sets the progress view to its full value of 1000.
                if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL || downloadStatus == DownloadManager.STATUS_FAILED) {
                    if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                        ((ProgressBar) holder.bar).setProgress(1000);
                    }
                    MainActivity.handleDownloadComplete(activity, downloadId);
                    return;
                }
                long bytesDownloaded = snapshot.bytesDownloaded;
                long totalBytes = snapshot.totalBytes;
                // Pending, running and paused states reach here and update the view from bytes
                // downloaded and total bytes.
                MainActivity.updateDownloadProgress(this.activity, holder, downloadStatus, bytesDownloaded, totalBytes);
                // Polling continues only while the download is still tracked and its dialog is
                // visible. Closing the dialog or removing the id stops the loop without any
                // further completion call.
                if (activity.pendingDownloads.containsKey(downloadId)) {
                    Dialog overlay = activity.downloadDialog;
                    if (overlay != null && overlay.isShowing()) {
                        // Reposts this same instance, so one poller object serves the whole
                        // download.
                        activity.mainHandler.postDelayed(this, 250L);
                    }
                }
                return;
            }
            default: {
                Downloader downloader = new Downloader(activity);
                DownloadSnapshot snapshot = downloader.getSnapshot(downloadId);
                if (snapshot == null) {
                    // As in mode 0, a missing snapshot is treated as completion, but here it is
                    // routed to the update handler.
                    activity.onUpdateDownloadComplete(downloadId);
                    return;
                }
                DownloadProgressViews holder = this.progressHolder;
                int downloadStatus = snapshot.status;
                if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL || downloadStatus == DownloadManager.STATUS_FAILED) {
                    if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                        ((ProgressBar) holder.bar).setProgress(1000);
                    }
                    activity.onUpdateDownloadComplete(downloadId);
                    return;
                }
                long bytesDownloaded = snapshot.bytesDownloaded;
                long totalBytes = snapshot.totalBytes;
                // Shares the progress update with mode 0; only the continue check below differs.
                MainActivity.updateDownloadProgress(this.activity, holder, downloadStatus, bytesDownloaded, totalBytes);
                Long pendingId = activity.pendingUpdateDownloadId;
                // pendingId is a boxed Long, so the null check must come before the comparison
                // unboxes it; otherwise a NullPointerException would be thrown.
                if (pendingId != null && pendingId == downloadId) {
                    Dialog overlay = activity.updateDialog;
                    if (overlay != null && overlay.isShowing()) {
                        activity.mainHandler.postDelayed(this, 250L);
                    }
                }
                return;
            }
        }
    }
}
