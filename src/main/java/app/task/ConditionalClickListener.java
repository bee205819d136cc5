/*
 * Click listener that runs a stored Function0 only if the enabled flag, fixed at construction, was
 * true; otherwise clicks do nothing.
 */
package app.task;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class ConditionalClickListener implements View.OnClickListener {

    public final boolean enabled;
    public final Function0 action;

    public ConditionalClickListener(boolean enabled, Function0 action) {
        this.enabled = enabled;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        if (enabled) action.invoke();
    }
}
