package app.task;

import com.solveria.appstore.ui.MainActivity;

import activation.ActivationResultHandler;
import app.activation.DeviceProfile;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * One action per device-screen transition, and kind picks the target. Kinds 0, 2 and 3 open the
 * apps screen. Kinds 4, 11 and 13, and any unlisted value, reload the apps catalog.
 */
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
                MainActivity mainActivity = this.activity;
                int i = MainActivity.colorBackdrop;
                mainActivity.showAppsScreen(this.device);
                return Unit.INSTANCE;
            case 1:
                MainActivity mainActivity2 = this.activity;
                int i2 = MainActivity.colorBackdrop;
                // Stores the chosen device id and marks first setup as complete before home is
                // shown. apply() writes in the background, so the values may reach storage after
                // home appears.
                mainActivity2.prefs().edit().putString("selected_device", this.device.id).putBoolean("initial_device_setup_completed", true).apply();
                mainActivity2.showHome(this.device);
                return Unit.INSTANCE;
            case 2:
                MainActivity mainActivity3 = this.activity;
                int i3 = MainActivity.colorBackdrop;
                mainActivity3.showAppsScreen(this.device);
                return Unit.INSTANCE;
            case 3:
                MainActivity mainActivity4 = this.activity;
                int i4 = MainActivity.colorBackdrop;
                mainActivity4.showAppsScreen(this.device);
                return Unit.INSTANCE;
            case 4:
                MainActivity mainActivity5 = this.activity;
                int i5 = MainActivity.colorBackdrop;
                mainActivity5.reloadAppList(this.device);
                return Unit.INSTANCE;
            case 5:
                MainActivity mainActivity6 = this.activity;
                int i6 = MainActivity.colorBackdrop;
                // Kinds 5, 6 and 7 differ only in the index passed to navigate: 0, 1 and 2.
                mainActivity6.navigate(this.device, 0);
                return Unit.INSTANCE;
            case 6:
                MainActivity mainActivity7 = this.activity;
                int i7 = MainActivity.colorBackdrop;
                mainActivity7.navigate(this.device, 1);
                return Unit.INSTANCE;
            case 7:
                MainActivity mainActivity8 = this.activity;
                int i8 = MainActivity.colorBackdrop;
                mainActivity8.navigate(this.device, 2);
                return Unit.INSTANCE;
            case 8:
                MainActivity mainActivity9 = this.activity;
                int i9 = MainActivity.colorBackdrop;
                mainActivity9.showHome(this.device);
                return Unit.INSTANCE;
            case 9:
                MainActivity mainActivity10 = this.activity;
                int i10 = MainActivity.colorBackdrop;
                // Set before detection opens, so going back from it runs kind 12 and shows
                // settings for this device.
                mainActivity10.pendingBackAction = new DeviceAction(mainActivity10, this.device, 12);
                mainActivity10.showDeviceDetection(true);
                return Unit.INSTANCE;
            case 10:
                final MainActivity mainActivity11 = this.activity;
                int i11 = MainActivity.colorBackdrop;
                // The about dialog's result goes to an ActivationResultHandler of kind 2 for this
                // same device.
                MainActivity.showDialog(mainActivity11, "Tentang Toko Aplikasi Contoh", "Katalog aplikasi bawaan untuk Android TV Box Contoh.", null, null, 2131165335, null, false, null, null, new ActivationResultHandler(mainActivity11, 2, this.device), 1004);
                return Unit.INSTANCE;
            case 11:
                MainActivity mainActivity12 = this.activity;
                int i12 = MainActivity.colorBackdrop;
                mainActivity12.reloadAppList(this.device);
                return Unit.INSTANCE;
            case 12:
                MainActivity mainActivity13 = this.activity;
                int i13 = MainActivity.colorBackdrop;
                mainActivity13.showSettings(this.device);
                return Unit.INSTANCE;
            case 13:
                MainActivity mainActivity14 = this.activity;
                int i14 = MainActivity.colorBackdrop;
                mainActivity14.reloadAppList(this.device);
                return Unit.INSTANCE;
            default:
                MainActivity mainActivity15 = this.activity;
                int i15 = MainActivity.colorBackdrop;
                mainActivity15.reloadAppList(this.device);
                return Unit.INSTANCE;
        }
    }
}
