/*
 * Function0 that abandons the pending update in the same steps as InstallCancelListener. When
 * finishActivity is true, it then closes the activity.
 */
package app.task;

import app.download.Downloader;
import com.solveria.appstore.ui.MainActivity;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class InstallFinishTask implements Function0 {

    public final MainActivity activity;
    public final long downloadId;
    public final File apkFile;
    public final boolean finishActivity;

    public InstallFinishTask(MainActivity activity, long downloadId, File apkFile, boolean finishActivity) {
        this.activity = activity;
        this.downloadId = downloadId;
        this.apkFile = apkFile;
        this.finishActivity = finishActivity;
    }

    @Override
    public Object invoke() {
        // The download is cancelled first; the pending id and record are then cleared and the file
        // deleted, so no field is left pointing at a removed download.
        new Downloader(activity).cancel(downloadId);
        activity.pendingUpdateDownloadId = null;
        activity.pendingUpdate = null;
        activity.clearPendingUpdate();
        apkFile.delete();
        activity.dismissUpdateDialog(null);
        // finish runs last, after the update dialog has been dismissed.
        if (finishActivity) activity.finish();
        return Unit.INSTANCE;
    }
}
