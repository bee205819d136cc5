/*
 * Dismiss listener that clears the activity's stored reference to a dialog once it closes. A
 * variant of 0 targets downloadDialog, and any other value targets updateDialog.
 */
package app.task;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.solveria.appstore.ui.MainActivity;

public final class DialogClearListener implements DialogInterface.OnDismissListener {
    public final AlertDialog dialog;
    public final int variant;
    public final MainActivity activity;

    public DialogClearListener(MainActivity mainActivity, AlertDialog alertDialog, int variant) {
        this.variant = variant;
        this.activity = mainActivity;
        this.dialog = alertDialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.variant) {
            case 0:
                // Clears the field only while it still points at this dialog, so dismissing an
                // older dialog cannot drop a newer one stored since.
                if (this.activity.downloadDialog == this.dialog) {
                    this.activity.downloadDialog = null;
                }
                break;
            default:
                if (this.activity.updateDialog == this.dialog) {
                    this.activity.updateDialog = null;
                }
                break;
        }
    }
}
