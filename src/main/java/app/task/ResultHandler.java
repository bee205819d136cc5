/*
 * Handles the result passed to invoke() according to kind. Kind 0 takes a device-list result,
 * updates the device list, load flag and catalogError on MainActivity, then marks the splash done
 * and calls activateDevice. Any other kind wraps an ActivationResult in a kind-6 UiTask and posts
 * it to the activity's mainHandler, so the result is handled later on that handler's thread, not
 * here.
 */
package app.task;

import com.solveria.appstore.ui.MainActivity;

import activation.ActivationResult;
import app.activation.ActivationSuccess;
import app.activation.DeviceListFailure;
import app.activation.DeviceListSuccess;
import app.ui.tasks.UiTask;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class ResultHandler implements Function1 {
    public final int kind;
    public final MainActivity activity;

    public ResultHandler(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                ActivationSuccess activationSuccess = (ActivationSuccess) obj;
                if (activationSuccess instanceof DeviceListSuccess) {
                    this.activity.devices = ((DeviceListSuccess) activationSuccess).devices;
                    this.activity.devicesLoaded = true;
                    this.activity.catalogError = null;
                    // A successful load also drops any pending back action, including the one
                    // DeviceAction kind 9 sets before device detection.
                    this.activity.pendingBackAction = null;
                } else if (activationSuccess instanceof DeviceListFailure) {
                    // On failure, the device list becomes an empty list and the message is kept as
                    // catalogError for display.
                    this.activity.devices = CollectionsKt.emptyList();
                    this.activity.devicesLoaded = false;
                    this.activity.catalogError = ((DeviceListFailure) activationSuccess).message;
                } else {
                    // Any other subtype throws here, so splashDone stays unchanged and
                    // activateDevice is not called.
                    throw new NoWhenBranchMatchedException();
                }
                // Both the success and failure branches reach this point, so activateDevice runs
                // after a failed load too, with an empty list.
                this.activity.splashDone = true;
                this.activity.activateDevice();
                return Unit.INSTANCE;
            default:
                ActivationResult activationResult = (ActivationResult) obj;
                // invoke returns right after posting; the UiTask runs later on mainHandler's
                // thread.
                this.activity.mainHandler.post(new UiTask(this.activity, 6, activationResult));
                return Unit.INSTANCE;
        }
    }
}
