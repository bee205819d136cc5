package app.task;

import android.app.AlertDialog;

import app.activation.UpdateCheckTask;
import com.solveria.appstore.ui.MainActivity;
import app.util.result.Success;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

/**
 * Forwards a Success result to an UpdateCheckTask. Any other argument type fails the cast.
 */
public final class DialogResultCallback implements Function1 {
    public final AlertDialog dialog;
    public final MainActivity process;
    public final Ref.BooleanRef flag;
    public final boolean restoreFocus;

    public DialogResultCallback(MainActivity mainActivity, Ref.BooleanRef dialogState, AlertDialog alertDialog, boolean z) {
        this.process = mainActivity;
        this.flag = dialogState;
        this.dialog = alertDialog;
        this.restoreFocus = z;
    }

    @Override
    public final Object invoke(Object obj) {
        Success success = (Success) obj;
        MainActivity mainActivity = this.process;
        // Posted rather than run inline, so the check runs later on the handler's looper, after
        // this call has returned.
        mainActivity.mainHandler.post(new UpdateCheckTask(this.flag, this.dialog, success, mainActivity, this.restoreFocus));
        return Unit.INSTANCE;
    }
}
