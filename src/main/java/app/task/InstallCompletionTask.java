package app.task;

import android.app.Dialog;

import app.activation.AppItem;
import app.callback.Task;
import app.util.DialogHolder;
import app.util.result.Unit;
import com.solveria.appstore.ui.MainActivity;

import java.io.File;

/**
 * Closes the install dialog, if there is one, and then installs the APK for the given app.
 */
public final class InstallCompletionTask implements Task {

    public final DialogHolder dialogHolder;
    public final MainActivity activity;
    public final File apkFile;
    public final AppItem appItem;

    public InstallCompletionTask(DialogHolder dialogHolder, MainActivity activity, File apkFile, AppItem appItem) {
        this.dialogHolder = dialogHolder;
        this.activity = activity;
        this.apkFile = apkFile;
        this.appItem = appItem;
    }

    @Override
    public Object invoke() {
        Dialog dialog = this.dialogHolder.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        // The dialog is dismissed before installApk runs.
        activity.installApk(apkFile, appItem);
        return Unit.INSTANCE;
    }
}
