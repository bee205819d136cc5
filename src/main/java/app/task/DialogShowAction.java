/*
 * Shows-listener that adjusts a dialog once it appears, using the AlertDialog stored at
 * construction rather than the DialogInterface passed to onShow. Kinds 0 to 3 call widenDialog,
 * and any other kind calls positionDialog with false.
 */
package app.task;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.solveria.appstore.ui.MainActivity;

public final class DialogShowAction implements DialogInterface.OnShowListener {
    public final int kind;
    public final MainActivity activity;
    public final AlertDialog dialog;

    public DialogShowAction(MainActivity mainActivity, AlertDialog alertDialog, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.dialog = alertDialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                this.activity.widenDialog(this.dialog);
                return;
            case 1:
                this.activity.widenDialog(this.dialog);
                return;
            case 2:
                this.activity.widenDialog(this.dialog);
                return;
            case 3:
                this.activity.widenDialog(this.dialog);
                return;
            // Every kind other than 0 to 3, negative numbers included, lands here.
            default:
                this.activity.positionDialog(this.dialog, false);
                return;
        }
    }
}
