/*
 * Runs one UI change tied to a LinearLayout. Kind 0 removes that layout from the activity's
 * rootLayout. Any other kind gives focus to the first focusable view that findFirstFocusable
 * returns for the layout. Nothing happens when none is found.
 */
package app.task;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solveria.appstore.ui.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ViewUpdater implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final LinearLayout layout;

    public ViewUpdater(MainActivity mainActivity, LinearLayout linearLayout, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.layout = linearLayout;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ViewGroup viewGroup = this.activity.rootLayout;
                if (viewGroup != null) {
                    viewGroup.removeView(this.layout);
                    return;
                } else {
                    // A null rootLayout never passes silently: it throws
                    // UninitializedPropertyAccessException.
                    Intrinsics.throwUninitializedPropertyAccessException("rootLayout");
                    // Never reached, since the call above always throws; it only ends the branch
                    // for the compiler.
                    throw null;
                }
            default:
                // When findFirstFocusable returns null, focus stays where it was.
                View focusTarget = MainActivity.findFirstFocusable(this.layout);
                if (focusTarget != null) {
                    focusTarget.requestFocus();
                    return;
                }
                return;
        }
    }
}
