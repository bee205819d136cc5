package app.task;

import android.view.View;

import com.solveria.appstore.ui.MainActivity;

/**
 * Recomputes the background on every focus change. The selected flag is fixed at construction, so
 * a selection change needs a new listener.
 */
public final class FocusBackgroundListener2 implements View.OnFocusChangeListener {
    public final boolean selected;
    public final MainActivity this$0;

    public FocusBackgroundListener2(MainActivity mainActivity, boolean z) {
        this.this$0 = mainActivity;
        this.selected = z;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        MainActivity mainActivity = this.this$0;
        int i = MainActivity.colorBackdrop;
        view.setBackground(mainActivity.navItemBackground(z, this.selected));
    }
}
