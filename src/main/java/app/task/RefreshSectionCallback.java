/*
 * Reruns the activity's catalog load for a stored profile and container when invoked, so it can be
 * handed out as a reload action, such as the one on CatalogResultHandler's offline warning toast.
 */
package app.task;

import android.widget.LinearLayout;

import app.activation.DeviceProfile;
import com.solveria.appstore.ui.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class RefreshSectionCallback implements Function0 {
    /**
     * A reference to the layout view, passed unchanged to loadAppsScreenCatalog each time the
     * callback runs.
     */
    public final LinearLayout container;
    public final DeviceProfile category;
    public final int variant;
    public final MainActivity activity;

    public RefreshSectionCallback(MainActivity mainActivity, DeviceProfile deviceProfile, LinearLayout linearLayout, int variant) {
        this.variant = variant;
        this.activity = mainActivity;
        this.category = deviceProfile;
        this.container = linearLayout;
    }

    @Override
    public final Object invoke() {
        // Both variants make the identical loadAppsScreenCatalog call, so the variant value does not
        // change behavior.
        switch (this.variant) {
            case 0:
                this.activity.loadAppsScreenCatalog(this.category, this.container);
                return Unit.INSTANCE;
            default:
                this.activity.loadAppsScreenCatalog(this.category, this.container);
                return Unit.INSTANCE;
        }
    }
}
