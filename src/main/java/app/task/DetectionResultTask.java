/*
 * Runnable that shows the update download for one catalog entry. When run, it asks MainActivity
 * whether the entry is mandatory, then passes the entry, the download id, the APK file and that
 * flag to showUpdateDownload.
 */
package app.task;

import app.activation.AppUpdateInfo;
import com.solveria.appstore.ui.MainActivity;

import java.io.File;

public final class DetectionResultTask implements Runnable {

    public final MainActivity activity;
    public final AppUpdateInfo catalogEntry;
    public final long downloadId;
    public final File apkFile;

    public DetectionResultTask(MainActivity activity, AppUpdateInfo catalogEntry, long downloadId, File apkFile) {
        this.activity = activity;
        this.catalogEntry = catalogEntry;
        this.downloadId = downloadId;
        this.apkFile = apkFile;
    }

    @Override
    public void run() {
        boolean mandatory = MainActivity.isMandatoryUpdate(catalogEntry);
        activity.showUpdateDownload(catalogEntry, downloadId, apkFile, mandatory);
    }
}
