package app.task;

import android.view.View;

import com.solveria.appstore.ui.MainActivity;

import kotlin.jvm.functions.Function0;

/**
 * Forwards a click to target.invoke(). Codes 0 to 3 call it directly. Any other code first casts
 * target to CatalogActionTask, which throws ClassCastException if target is another type.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final Function0 target; public final int action;
    public ActionClickListener(Function0 target, int action) { this.target = target; this.action = action; }
    @Override
    public void onClick(View v) {
        Function0 task = this.target;
        switch (action) {
            case 0: {
            int colorBackdrop = MainActivity.colorBackdrop; task.invoke(); return; }
            case 1: {
            int colorBackdrop = MainActivity.colorBackdrop; task.invoke(); return; }
            case 2: {
            int colorBackdrop = MainActivity.colorBackdrop; task.invoke(); return; }
            case 3: {
            int colorBackdrop = MainActivity.colorBackdrop; task.invoke(); return; }
            default: {
            int colorBackdrop = MainActivity.colorBackdrop; ((CatalogActionTask) task).invoke(); return; }
        }
    }
}
