/*
 * Runnable that reports a finished update download by passing the stored download id to the
 * activity's onUpdateDownloadComplete when run.
 */
package app.task;

import com.solveria.appstore.ui.MainActivity;

public final class DelayedRefreshTask implements Runnable {

    public final MainActivity activity;
    public final long downloadId;

    public DelayedRefreshTask(MainActivity activity, long downloadId) {
        this.activity = activity;
        this.downloadId = downloadId;
    }

    @Override
    public void run() {
        activity.onUpdateDownloadComplete(downloadId);
    }
}
