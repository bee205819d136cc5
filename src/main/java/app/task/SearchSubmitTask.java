package app.task;

import android.widget.EditText;
import android.widget.TextView;

import app.activation.DeviceProfile;
import app.callback.Task;
import app.util.DialogHolder;
import app.util.result.Unit;
import com.solveria.appstore.ui.MainActivity;

/**
 * Wraps submitManualDevice as a Task so it can be handed to click listeners and dialog buttons. It
 * always returns Unit.INSTANCE.
 */
public final class SearchSubmitTask implements Task {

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
        MainActivity.submitManualDevice(searchField, statusView, dialogHolder, activity, selectedDevice);
        return Unit.INSTANCE;
    }
}
