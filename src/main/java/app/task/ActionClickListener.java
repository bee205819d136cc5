package app.task;

import android.view.View;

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
        switch (action) {
            case 0: {
            target.invoke(); return; }
            case 1: {
            target.invoke(); return; }
            case 2: {
            target.invoke(); return; }
            case 3: {
            target.invoke(); return; }
            default: {
            ((CatalogActionTask) target).invoke(); return; }
        }
    }
}
