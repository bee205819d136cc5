/*
 * Deferred search submission: five values captured at construction are passed unchanged to
 * MainActivity.submitSearch on each invoke.
 */
package app.task;

import android.widget.EditText;
import android.widget.TextView;

import app.activation.DeviceProfile;
import app.util.DialogHolder;
import com.solveria.appstore.ui.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Wraps submitSearch as a Function0 so it can be handed to click listeners and dialog buttons. It
 * always returns Unit.INSTANCE.
 */
public final class SearchSubmitTask implements Function0 {

    /**
     * Holds the field itself rather than its text, so submitSearch receives the view as it is when
     * the task is invoked.
     */
    public final EditText searchField;
    public final TextView statusView;
    public final DialogHolder dialogHolder;
    public final MainActivity activity;
    public final DeviceProfile selectedDevice;

    public SearchSubmitTask(EditText searchField, TextView statusView, DialogHolder dialogHolder, MainActivity activity, DeviceProfile selectedDevice) {
        this.searchField = searchField;
        this.statusView = statusView;
        this.dialogHolder = dialogHolder;
        this.activity = activity;
        this.selectedDevice = selectedDevice;
    }

    @Override
    public Object invoke() {
        MainActivity.submitSearch(searchField, statusView, dialogHolder, activity, selectedDevice);
        return Unit.INSTANCE;
    }
}
