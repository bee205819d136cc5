/*
 * Builds a new LinearLayout for the given context with the orientation and gravity already
 * applied; each call returns a separate instance.
 */
package app.ui.tasks;

import android.content.Context;
import android.widget.LinearLayout;

public final class LayoutFactory {
    private LayoutFactory() {
    }

    public static LinearLayout create(Context context, int orientation, int gravity) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(orientation);
        layout.setGravity(gravity);
        return layout;
    }
}
