/*
 * Function0 that bundles many small activity actions and lazy initializers, selected by mode.
 * Navigation modes run an update check, back handling, device selection or detection, the splash
 * followed by activation, or finishing the activity, and return Unit. Value modes return a
 * typeface loaded from a font resource with Typeface.DEFAULT as fallback, the solveria shared
 * preferences, or a new ActivationClient. Callers must cast the result to the type their mode
 * returns.
 */
package app.task;

import android.content.SharedPreferences;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import app.activation.DeviceProfile;
import activation.ActivationClient;
import com.solveria.appstore.R;
import com.solveria.appstore.ui.MainActivity;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class MainActionTask implements Function0 {

    public final MainActivity activity;
    public final int mode;

    public MainActionTask(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public Object invoke() {
        // Several modes share a target: 0 and 12 check for updates; 3, 4 and 7 finish; 5, 6, 8 and
        // 11 show device selection.
        switch (this.mode) {
            case 0: {
                activity.checkForUpdate(false);
                return Unit.INSTANCE;
            }
            case 1: {
                MainActivity.performDefaultBack(activity);
                return Unit.INSTANCE;
            }
            case 2: {
                // font resource id
                Typeface typeface = ResourcesCompat.getFont(activity, R.font.bold);
                // getFont may return null, so the fallback keeps the result non-null.
                return typeface != null ? typeface : Typeface.DEFAULT;
            }
            case 3: {
                activity.finish();
                return Unit.INSTANCE;
            }
            case 4: {
                activity.finish();
                return Unit.INSTANCE;
            }
            case 5: {
                activity.showDeviceSelection();
                return Unit.INSTANCE;
            }
            case 6: {
                activity.showDeviceSelection();
                return Unit.INSTANCE;
            }
            case 7: {
                activity.finish();
                return Unit.INSTANCE;
            }
            case 8: {
                activity.showDeviceSelection();
                return Unit.INSTANCE;
            }
            case 9: {
                MainActivity.performDefaultBackPress(activity);
                return Unit.INSTANCE;
            }
            case 10: {
                // With no saved id, the search is skipped and the back handling below runs.
                String selectedId = activity.prefs().getString("selected_device", null);
                DeviceProfile selectedDevice = null;
                if (selectedId != null) {
                    Iterator iterator = ((Iterable) activity.devices).iterator();
                    while (iterator.hasNext()) {
                        DeviceProfile device = (DeviceProfile) iterator.next();
                        // The first device whose id matches wins. A saved id that is no longer in
                        // devices also falls through to onBackPressed.
                        if (device.id.equals(selectedId)) {
                            selectedDevice = device;
                            break;
                        }
                    }
                }
                if (selectedDevice != null) {
                    activity.showHome(selectedDevice);
                } else {
                    activity.onBackPressed();
                }
                return Unit.INSTANCE;
            }
            case 11: {
                activity.showDeviceSelection();
                return Unit.INSTANCE;
            }
            case 12: {
                activity.checkForUpdate(false);
                return Unit.INSTANCE;
            }
            case 13: {
                MainActivity.runDefaultBack(activity);
                return Unit.INSTANCE;
            }
            case 14: {
                // 0 is Context.MODE_PRIVATE.
                SharedPreferences preferences = activity.getSharedPreferences("solveria", 0);
                return preferences;
            }
            case 15: {
                ActivationClient activationClient = new ActivationClient(activity);
                return activationClient;
            }
            case 16: {
                activity.showDeviceDetection(true);
                return Unit.INSTANCE;
            }
            case 17: {
                // Outside CATALOG_ERROR this mode does nothing and leaves pendingBackAction
                // untouched.
                if (activity.currentScreen == Screen.CATALOG_ERROR) {
                    Function0 backAction = activity.pendingBackAction;
                    if (backAction == null) {
                        // With no stored back action, it falls back to mode 20, which runs the
                        // default back handling.
                        backAction = new MainActionTask(activity, 20);
                    }
                    // Cleared before invoking, so a stored action is used only once; a later call
                    // falls back to mode 20.
                    activity.pendingBackAction = null;
                    backAction.invoke();
                }
                return Unit.INSTANCE;
            }
            case 18: {
                activity.showSplash();
                // The flag is set before activateDevice runs, so anything activateDevice triggers
                // already sees the splash as done.
                activity.splashDone = true;
                activity.activateDevice();
                return Unit.INSTANCE;
            }
            case 19: {
                // font resource id
                Typeface semiBold = ResourcesCompat.getFont(activity, R.font.body);
                return semiBold != null ? semiBold : Typeface.DEFAULT;
            }
            case 20: {
                MainActivity.runDefaultBackPress(activity);
                return Unit.INSTANCE;
            }
            default: {
                // font resource id
                Typeface typeface = ResourcesCompat.getFont(activity, R.font.label);
                // Any mode above 20, and any negative mode, loads the label font.
                return typeface != null ? typeface : Typeface.DEFAULT;
            }
        }
    }
}
