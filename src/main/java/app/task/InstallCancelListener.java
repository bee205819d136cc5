/*
 * Dialog cancel listener that abandons a pending update. It cancels the download, clears the
 * activity's pending update id and record, deletes the APK file and dismisses the update dialog.
 */
package app.task;

import android.content.DialogInterface;

import app.download.Downloader;
import com.solveria.appstore.ui.MainActivity;

import java.io.File;

public final class InstallCancelListener implements DialogInterface.OnCancelListener {

    public final MainActivity activity;
    public final long downloadId;
    public final File apkFile;

    public InstallCancelListener(MainActivity activity, long downloadId, File apkFile) {
        this.activity = activity;
        this.downloadId = downloadId;
        this.apkFile = apkFile;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        new Downloader(activity).cancel(downloadId);
        // These fields are cleared before dismissUpdateDialog runs, so that call already finds no
        // pending update.
        activity.pendingUpdateDownloadId = null;
        activity.pendingUpdate = null;
        activity.clearPendingUpdate();
        apkFile.delete();
        activity.dismissUpdateDialog(null);
    }
}
