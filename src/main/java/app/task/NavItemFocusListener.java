/*
 * Focus listener for one navigation item: on every focus change it asks
 * MainActivity.navItemBackground for the drawable that matches the new focus state and the item's
 * fixed selected flag, and sets it on the view.
 */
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

    public NavItemFocusListener(MainActivity mainActivity, boolean z) {
        this.activity = mainActivity;
        this.selected = z;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        MainActivity mainActivity = this.activity;
        view.setBackground(mainActivity.navItemBackground(z, this.selected));
    }
}
