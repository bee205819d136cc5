package app.task;

import android.view.View;

import com.solveria.appstore.ui.MainActivity;

/**
 * Recomputes the background on every focus change. The selected flag is fixed at construction, so
 * a selection change needs a new listener.
 */
public final class NavItemFocusListener implements View.OnFocusChangeListener {
    public final boolean selected;
    public final MainActivity activity;

    public NavItemFocusListener(MainActivity mainActivity, boolean selected) {
        this.activity = mainActivity;
        this.selected = selected;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        view.setBackground(this.activity.navItemBackground(hasFocus, this.selected));
    }
}
