/*
 * No-argument action that reports a cancelled download to the activity, passing along the
 * timestamp captured when the callback was built.
 */
package app.task;

import com.solveria.appstore.ui.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ReloadCallback implements Function0 {
    public final MainActivity activity;
    public final long timestamp;

    public ReloadCallback(MainActivity mainActivity, long timestamp) {
        this.activity = mainActivity;
        this.timestamp = timestamp;
    }

    @Override
    public final Object invoke() {
        this.activity.onDownloadCancelled(this.timestamp);
        return Unit.INSTANCE;
    }
}
