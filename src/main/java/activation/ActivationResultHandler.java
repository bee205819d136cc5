/*
 * Implements one Function1 whose behaviour depends on mode, and the meaning of the two untyped
 * fields changes with it. Mode 0 turns an ActivationResult into a SessionRenewalResult. Mode 1
 * turns an HTTP response into a device list result, falls back to a cached catalog, and posts the
 * result to the main thread. Mode 2 appends a device info card to a given layout, and any other
 * mode applies a device list result to MainActivity state. Every branch returns Unit, so the
 * handler can serve as a Kotlin callback.
 */
package activation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.CatalogSupport;
import android.widget.LinearLayout;

import kotlin.jvm.functions.Function1;
import kotlin.collections.CollectionsKt;
import com.solveria.appstore.ui.MainActivity;
import app.activation.DeviceListFailure;
import app.activation.ActivationSuccess;
import app.activation.DeviceListSuccess;
import app.activation.DeviceProfile;
import app.activation.HttpJsonResult;
import kotlin.NoWhenBranchMatchedException;
import java.util.List;
import kotlin.Unit;
import app.task.DialogActionTask;
import app.task.MainActionTask;
import app.task.Screen;
import kotlin.text.StringsKt;
import app.ui.tasks.UiTask;

public final class ActivationResultHandler implements Function1 {
    /**
     * Selects the branch in invoke. payload and target must have the types that branch casts them
     * to, or the cast fails.
     */
    public final int mode;
    public final Object payload;
    public final Object target;

    /**
     * Mode 1 constructor: payload is the Context used for the catalog cache, and target is the
     * callback that receives the posted device list result.
     */
    public ActivationResultHandler(Context context, Function1 resultCallback) {
        this.mode = 1;
        this.payload = context;
        this.target = resultCallback;
    }

    // mode 0: activation result, 1: device list response, 2: device info card, otherwise: device list result
    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0: {
                ActivationResult activationResult = (ActivationResult) obj;
                Function1 callback = (Function1) this.target;
                // The transient check must come before the plain ACTIVE check; otherwise an ACTIVE
                // result with a transient failure would be reported as REFRESHED.
                if (activationResult.status == ActivationStatus.ACTIVE && activationResult.transientFailure) {
                    callback.invoke(new SessionRenewalResult(RenewalStatus.UNAVAILABLE, activationResult.message));
                }
                else if (activationResult.status == ActivationStatus.ACTIVE) {
                    callback.invoke(new SessionRenewalResult(RenewalStatus.REFRESHED, ""));
                }
                else if (activationResult.status == ActivationStatus.DISABLED || activationResult.status == ActivationStatus.PENDING) {
                    callback.invoke(new SessionRenewalResult(RenewalStatus.REJECTED, activationResult.message));
                }
                else {
                    // The remaining status, ERROR, becomes NO_SESSION when the client holds no
                    // token and UNAVAILABLE when a token still exists.
                    callback.invoke(new SessionRenewalResult(((ActivationClient) this.payload).getActivationToken() == null ? RenewalStatus.NO_SESSION : RenewalStatus.UNAVAILABLE, activationResult.message));
                }
                return Unit.INSTANCE;
            }
            case 1: {
                Context context = (Context) this.payload;
                HttpJsonResult response = (HttpJsonResult) obj;
                ActivationSuccess deviceResult;
                String body;
                try {
                    // Only 2xx responses with a body are parsed: code 299 is accepted and 300 is
                    // not. Other codes, an empty item list and any exception all fall back to the
                    // cached result.
                    if (response.code >= 200 && response.code < 300 && (body = response.body) != null) {
                        List devicesFromJson = CatalogSupport.parseItems(body);
                        if (!devicesFromJson.isEmpty()) {
                            // The raw body is cached only when it yields at least one item, so an
                            // empty response never overwrites a previously cached catalog.
                            CatalogSupport.saveCachedBody(context, body);
                            deviceResult = new DeviceListSuccess(devicesFromJson);
                        }
                        else {
                            deviceResult = CatalogSupport.loadCachedResult(context);
                        }
                    }
                    else {
                        deviceResult = CatalogSupport.loadCachedResult(context);
                    }
                } catch (Exception e) {
                    deviceResult = CatalogSupport.loadCachedResult(context);
                }
                // Delivery is posted to the main looper, so the callback runs on the UI thread
                // whichever thread ran this branch.
                new Handler(Looper.getMainLooper()).post(new UiTask((Function1) this.target, 1, deviceResult));
                return Unit.INSTANCE;
            }
            case 2: {
                String deviceId = null;
                LinearLayout linearLayout = (LinearLayout) obj;
                int backdrop = MainActivity.colorBackdrop;
                MainActivity mainActivity = (MainActivity) this.target;
                LinearLayout linearLayout2 = new LinearLayout(mainActivity);
                // Orientation 1 is vertical. Padding is 18 dp at the sides and 12 dp at the top
                // and bottom.
                linearLayout2.setOrientation(1);
                linearLayout2.setPadding(mainActivity.dp(18), mainActivity.dp(12), mainActivity.dp(18), mainActivity.dp(12));
                linearLayout2.setBackground(mainActivity.roundedBackground(MainActivity.colorCardRaised, 14, MainActivity.colorStroke));
                DeviceProfile deviceProfile = (DeviceProfile) this.payload;
                mainActivity.addInfoRow(linearLayout2, "Perangkat aktif", deviceProfile.displayName);
                mainActivity.addInfoRow(linearLayout2, "Sistem", deviceProfile.androidLabel);
                mainActivity.addInfoRow(linearLayout2, "Versi aplikasi", "1.0.3");
                String str = mainActivity.activationToken;
                // The ID row appears only when the activity's activation token is non-null and not
                // blank.
                if (str != null) {
                    if (!StringsKt.isBlank(str)) {
                        deviceId = str;
                    }
                    if (deviceId != null) {
                        mainActivity.addInfoRow(linearLayout2, "ID Perangkat", deviceId);
                    }
                }
                // -1 and -2 mean MATCH_PARENT width and WRAP_CONTENT height. The card sits 16 dp
                // below the previous child.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                layoutParams.topMargin = mainActivity.dp(16);
                linearLayout.addView(linearLayout2, layoutParams);
                return Unit.INSTANCE;
            }
            default: {
                ActivationSuccess deviceResult = (ActivationSuccess) obj;
                int backdrop = MainActivity.colorBackdrop;
                MainActivity mainActivity2 = (MainActivity) this.target;
                // Results that arrive after the activity has left the detecting screen are dropped
                // without touching any state.
                if (mainActivity2.currentScreen == Screen.DETECTING) {
                    if (deviceResult instanceof DeviceListSuccess) {
                        // State is updated before the payload task runs, so that task sees the
                        // loaded list and the cleared error.
                        mainActivity2.devices = ((DeviceListSuccess) deviceResult).devices;
                        mainActivity2.devicesLoaded = true;
                        mainActivity2.catalogError = null;
                        mainActivity2.pendingBackAction = null;
                        ((DialogActionTask) this.payload).invoke();
                    }
                    else if (deviceResult instanceof DeviceListFailure) {
                        mainActivity2.devices = CollectionsKt.emptyList();
                        mainActivity2.devicesLoaded = false;
                        mainActivity2.catalogError = ((DeviceListFailure) deviceResult).message;
                        // An existing back action is kept; a new one is created only when none is
                        // set.
                        if (mainActivity2.pendingBackAction == null) {
                            mainActivity2.pendingBackAction = new MainActionTask(mainActivity2, 1);
                        }
                        mainActivity2.showCatalogErrorScreen();
                    }
                    else {
                        // Raised for any ActivationSuccess subtype other than the two handled
                        // above.
                        throw new NoWhenBranchMatchedException();
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }

    public ActivationResultHandler(Object target, int mode, Object payload) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }
}
