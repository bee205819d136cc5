package app.task;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.solveria.appstore.ui.MainActivity;

/**
 * Clears the activity's dialog field only if that field still holds this dialog. A newer dialog
 * stored in the meantime is left in place.
 */
public final class DialogClearListener implements DialogInterface.OnDismissListener {
    public final AlertDialog dialog;
    public final int variant;
    public final MainActivity _then;

    public DialogClearListener(MainActivity mainActivity, AlertDialog alertDialog, int i) {
        this.variant = i;
        this._then = mainActivity;
        this.dialog = alertDialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.variant) {
            // Variant 0 tracks downloadDialog. Every other value tracks updateDialog.
            case 0:
                MainActivity mainActivity = this._then;
                if (mainActivity.downloadDialog == this.dialog) {
                    mainActivity.downloadDialog = null;
                }
                break;
            default:
                MainActivity owner = this._then;
                if (owner.updateDialog == this.dialog) {
                    owner.updateDialog = null;
                }
                break;
        }
    }
}
