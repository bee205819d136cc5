/*
 * Cancel listener that makes the same onDownloadCancelled call with a captured timestamp as
 * ReloadCallback, so cancelling a dialog and running that action lead to one path.
 */
package app.task;

import android.content.DialogInterface;

import com.solveria.appstore.ui.MainActivity;

public final class ReloadOnCancelListener implements DialogInterface.OnCancelListener {
    public final MainActivity activity;
    public final long timestamp;

    public ReloadOnCancelListener(MainActivity mainActivity, long timestamp) {
        this.activity = mainActivity;
        this.timestamp = timestamp;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.onDownloadCancelled(this.timestamp);
    }
}
