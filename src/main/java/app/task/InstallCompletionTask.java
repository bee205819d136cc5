/*
 * Function0 for a dialog button. It closes the dialog held in the DialogHolder, if one has been
 * set, then installs the given APK for the given app item through installApk.
 */
package app.task;

import android.app.Dialog;

import app.activation.AppItem;
import app.util.DialogHolder;
import com.solveria.appstore.ui.MainActivity;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class InstallCompletionTask implements Function0 {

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
        // The holder's dialog is read when invoked, not at construction, so it can be assigned
        // after this task is created.
        Dialog dialog = this.dialogHolder.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        activity.installApk(apkFile, appItem);
        return Unit.INSTANCE;
    }
}
