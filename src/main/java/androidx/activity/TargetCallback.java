/*
 * A Function0 whose kind picks one action on a single target: report the activity fully drawn,
 * delete a file, dismiss a held dialog, run another Function0, or decode the backdrop drawable
 * with a view's resources. target must have the type its case casts to, otherwise invoke throws
 * ClassCastException.
 */
package androidx.activity;

import android.app.Dialog;
import android.graphics.BitmapFactory;

import androidx.fragment.app.FragmentActivity;

import app.task.CoverImageView;
import app.util.DialogHolder;

import com.solveria.appstore.R;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Task whose kind chooses the action on target. Case 0 returns null, and the others return Unit or
 * a bitmap.
 */
public final class TargetCallback implements Function0 {
    public final int kind;
    public final Object target;

    public TargetCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        // Every kind other than 0 to 3, negatives included, falls through to the decode branch.
        switch (this.kind) {
            case 0:
                ((FragmentActivity) target).reportFullyDrawn();
                return null;
            case 1:
                ((File) target).delete();
                return Unit.INSTANCE;
            case 2: {
                // A holder whose dialog has not been created yet is a no-op, because the dialog is
                // set after the listeners that call this.
                Dialog dialog = ((DialogHolder) target).dialog;
                if (dialog != null) {
                    dialog.dismiss();
                    return Unit.INSTANCE;
                }
                return Unit.INSTANCE;
            }
            case 3:
                ((Function0) target).invoke();
                return Unit.INSTANCE;
            default:
                // BitmapFactory returns null when the resource cannot be decoded.
                return BitmapFactory.decodeResource(((CoverImageView) target).getResources(), R.drawable.backdrop_background);
        }
    }
}
