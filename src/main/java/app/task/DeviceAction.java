/*
 * Maps a kind number to one screen or reload step on MainActivity for a single DeviceProfile, run
 * when invoke() is called. Kinds 0, 2 and 3 open the apps screen, kinds 5 to 7 call navigate with
 * 0, 1 and 2, and kinds 4, 11, 13 and any other unlisted number reload the app list. Kind 1 saves
 * the device choice before going home. Kind 9 sets up a back action before opening device
 * detection. Kind 10 opens an about dialog. Every branch returns Unit.INSTANCE, so callers only
 * use it for its side effects.
 */
package app.task;

import com.solveria.appstore.R;
import com.solveria.appstore.ui.MainActivity;

import activation.ActivationResultHandler;
import app.activation.DeviceProfile;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DeviceAction implements Function0 {
    public final int kind;
    public final MainActivity activity;
    public final DeviceProfile device;

    public DeviceAction(MainActivity mainActivity, DeviceProfile deviceProfile, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.device = deviceProfile;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.activity.showAppsScreen(this.device);
                return Unit.INSTANCE;
            case 1:
                // Saves the device id under selected_device and sets
                // initial_device_setup_completed to true before showHome runs for the same device.
                this.activity.prefs().edit().putString("selected_device", this.device.id).putBoolean("initial_device_setup_completed", true).apply();
                this.activity.showHome(this.device);
                return Unit.INSTANCE;
            case 2:
                this.activity.showAppsScreen(this.device);
                return Unit.INSTANCE;
            case 3:
                this.activity.showAppsScreen(this.device);
                return Unit.INSTANCE;
            case 4:
                this.activity.reloadAppList(this.device);
                return Unit.INSTANCE;
            case 5:
                this.activity.navigate(this.device, 0);
                return Unit.INSTANCE;
            case 6:
                this.activity.navigate(this.device, 1);
                return Unit.INSTANCE;
            case 7:
                this.activity.navigate(this.device, 2);
                return Unit.INSTANCE;
            case 8:
                this.activity.showHome(this.device);
                return Unit.INSTANCE;
            case 9:
                // The stored back action is a kind-12 DeviceAction, which calls showSettings for
                // this same device when it is invoked.
                this.activity.pendingBackAction = new DeviceAction(this.activity, this.device, 12);
                this.activity.showDeviceDetection(true);
                return Unit.INSTANCE;
            case 10:
                // The dialog's result handler is an ActivationResultHandler built with kind 2 and
                // this device.
                MainActivity.showDialog(this.activity, "Tentang Toko Aplikasi Contoh", "Katalog aplikasi bawaan untuk Android TV Box Contoh.", null, null, R.drawable.logo, null, false, null, null, new ActivationResultHandler(this.activity, 2, this.device), 1004);
                return Unit.INSTANCE;
            case 11:
                this.activity.reloadAppList(this.device);
                return Unit.INSTANCE;
            case 12:
                this.activity.showSettings(this.device);
                return Unit.INSTANCE;
            case 13:
                this.activity.reloadAppList(this.device);
                return Unit.INSTANCE;
            // Any kind outside 0 to 13 ends up here and reloads the app list.
            default:
                this.activity.reloadAppList(this.device);
                return Unit.INSTANCE;
        }
    }
}
