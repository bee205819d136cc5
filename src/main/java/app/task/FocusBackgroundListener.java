/*
 * Focus listener that swaps a view's background between focused and unfocused drawables built by
 * the activity. Mode chooses which style is used.
 */
package app.task;

import android.view.View;

import com.solveria.appstore.ui.MainActivity;

public final class FocusBackgroundListener implements View.OnFocusChangeListener {

    public final MainActivity activity;
    public final int mode;

    public FocusBackgroundListener(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Modes 0, 2 and 8, and any value outside 0 to 9, use listItemBackground. Modes 1 and 3
        // use buttonBackground with true, and mode 5 with false. Modes 4, 6 and 7 use
        // searchFieldBackground.
        switch (this.mode) {
            case 0: {
                v.setBackground(activity.listItemBackground(hasFocus));
                return;
            }
            case 1: {
                v.setBackground(activity.buttonBackground(hasFocus, true));
                return;
            }
            case 2: {
                v.setBackground(activity.listItemBackground(hasFocus));
                return;
            }
            case 3: {
                v.setBackground(activity.buttonBackground(hasFocus, true));
                return;
            }
            case 4: {
                v.setBackground(activity.searchFieldBackground(hasFocus));
                return;
            }
            case 5: {
                v.setBackground(activity.buttonBackground(hasFocus, false));
                return;
            }
            case 6: {
                v.setBackground(activity.searchFieldBackground(hasFocus));
                return;
            }
            case 7: {
                v.setBackground(activity.searchFieldBackground(hasFocus));
                return;
            }
            case 8: {
                v.setBackground(activity.listItemBackground(hasFocus));
                return;
            }
            case 9: {
                // Mode 9 builds a rounded background on colorCardRaised with 12 as its second
                // argument. Its stroke is colorAccentLight while focused and colorStroke
                // otherwise.
                Integer strokeColor = hasFocus ? MainActivity.colorAccentLight : MainActivity.colorStroke;
                v.setBackground(activity.roundedBackground(MainActivity.colorCardRaised, 12, strokeColor));
                return;
            }
            default: {
                v.setBackground(activity.listItemBackground(hasFocus));
                return;
            }
        }
    }
}
