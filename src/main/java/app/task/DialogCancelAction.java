package app.task;

import android.content.DialogInterface;

import java.io.File;

import kotlin.jvm.functions.Function0;

/**
 * Cancel listener whose kind decides how target is read. Kind 0 casts it to a File and deletes it.
 * Any other kind casts it to Function0 and calls invoke().
 */
public final class DialogCancelAction implements DialogInterface.OnCancelListener {
    public final int kind;
    public final Object target;

    public DialogCancelAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                ((File) this.target).delete();
                return;
            default:
                ((Function0) this.target).invoke();
                return;
        }
    }
}
