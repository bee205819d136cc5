package app.task;

import android.content.DialogInterface;

import com.solveria.appstore.ui.MainActivity;

/**
 * Fires only when the dialog is cancelled, not on a plain dismiss. It passes the timestamp that
 * was captured when the listener was built.
 */
public final class ReloadOnCancelListener implements DialogInterface.OnCancelListener {
    public final MainActivity process;
    public final long timestamp;

    public ReloadOnCancelListener(MainActivity mainActivity, long j) {
        this.process = mainActivity;
        this.timestamp = j;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        MainActivity mainActivity = this.process;
        int i = MainActivity.colorBackdrop;
        mainActivity.onDownloadCancelled(this.timestamp);
    }
}
