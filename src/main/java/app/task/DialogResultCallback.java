/*
 * Receives a Success result and posts an UpdateCheckTask to the activity's main handler, carrying
 * the shared flag, the dialog, the result and the focus choice, so the follow-up work runs on that
 * handler's thread rather than the caller's.
 */
package app.task;

import android.app.AlertDialog;

import app.activation.UpdateCheckTask;
import com.solveria.appstore.ui.MainActivity;
import app.util.result.Success;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class DialogResultCallback implements Function1 {
    public final AlertDialog dialog;
    public final MainActivity activity;
    public final Ref.BooleanRef flag;
    public final boolean restoreFocus;

    public DialogResultCallback(MainActivity mainActivity, Ref.BooleanRef dialogState, AlertDialog alertDialog, boolean restoreFocus) {
        this.activity = mainActivity;
        this.flag = dialogState;
        this.dialog = alertDialog;
        this.restoreFocus = restoreFocus;
    }

    @Override
    public final Object invoke(Object obj) {
        // A non-Success argument throws ClassCastException before anything is posted.
        Success success = (Success) obj;
        this.activity.mainHandler.post(new UpdateCheckTask(this.flag, this.dialog, success, this.activity, this.restoreFocus));
        return Unit.INSTANCE;
    }
}
