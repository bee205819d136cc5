package androidx.activity;

import android.app.Dialog;
import android.graphics.BitmapFactory;

import app.task.CoverImageView;
import app.util.args.DialogHolder;
import app.util.async.Task;
import app.util.result.Unit;

import java.io.File;

/**
 * Task whose a chooses the action on target b. Case 0 returns null, and the others return Unit or
 * a bitmap.
 */
public final class c implements Task {
    public final int a;
    public final Object b;

    public c(int i, Object obj) {
        this.a = i;
        this.b = obj;
    }

    @Override
    public final Object call() {
        Object target = this.b;
        switch (this.a) {
            case 0:
                ((androidx.fragment.app.g_2) target).reportFullyDrawn();
                return null;
            case 1:
                ((File) target).delete();
                return Unit.INSTANCE;
            case 2: {
                Dialog dialog = ((DialogHolder) target).dialog;
                if (dialog != null) {
                    dialog.dismiss();
                    return Unit.INSTANCE;
                }
                return Unit.INSTANCE;
            }
            case 3:
                ((Task) target).call();
                return Unit.INSTANCE;
            default:
                // BitmapFactory returns null when the resource cannot be decoded.
                return BitmapFactory.decodeResource(((CoverImageView) target).getResources(), 2131165355);
        }
    }
}
