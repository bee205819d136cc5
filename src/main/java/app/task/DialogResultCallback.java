package app.task;

import android.app.AlertDialog;

import app.activation.UpdateCheckTask;
import com.solveria.appstore.ui.MainActivity;
import app.util.result.Success;

/**
 * Forwards a Success result to an UpdateCheckTask. Any other argument type fails the cast.
 */
public final class DialogResultCallback implements m0.l_2 {
    public final AlertDialog dialog;
    public final MainActivity process;
    public final n0.e_2 flag;
    public final boolean restoreFocus;

    public DialogResultCallback(MainActivity mainActivity, n0.e_2 dialogState, AlertDialog alertDialog, boolean z) {
        this.process = mainActivity;
        this.flag = dialogState;
        this.dialog = alertDialog;
        this.restoreFocus = z;
    }

    @Override
    public final Object b(Object obj) {
        Success success = (Success) obj;
        MainActivity mainActivity = this.process;
        // Posted rather than run inline, so the check runs later on the handler's looper, after
        // this call has returned.
        mainActivity.mainHandler.post(new UpdateCheckTask(this.flag, this.dialog, success, mainActivity, this.restoreFocus));
        return d0.e_2.c;
    }
}
