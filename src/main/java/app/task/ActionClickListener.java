package app.task;

import android.view.View;

import com.solveria.appstore.ui.MainActivity;

import m0.a_2;

/**
 * Forwards a click to target.a(). Codes 0 to 3 call it directly. Any other code first casts target
 * to CheckTask, which throws ClassCastException if target is another type.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final a_2 target; public final int action;
    public ActionClickListener(a_2 target, int action) { this.target = target; this.action = action; }
    @Override
    public void onClick(View v) {
        a_2 task = this.target;
        switch (action) {
            case 0: {
            int colorBackdrop = MainActivity.colorBackdrop; task.a(); return; }
            case 1: {
            int colorBackdrop = MainActivity.colorBackdrop; task.a(); return; }
            case 2: {
            int colorBackdrop = MainActivity.colorBackdrop; task.a(); return; }
            case 3: {
            int colorBackdrop = MainActivity.colorBackdrop; task.a(); return; }
            default: {
            int colorBackdrop = MainActivity.colorBackdrop; ((CheckTask) task).a(); return; }
        }
    }
}
