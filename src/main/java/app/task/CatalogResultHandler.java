/*
 * Turns one catalog load result into updates on the main activity. It stores the fetched app list,
 * redraws the list when the matching screen is showing, raises toasts that offer a reload action,
 * or passes auth errors to the activity's activation-failure path. The constructor's argument
 * order picks one of two behaviours, held in mode. Mode 0 also clears the activity's loading flag
 * and redraws only on the apps screen. Mode 1 acts only while the apps or search screen is current
 * and otherwise ignores the result.
 */
package app.task;

import android.view.View;
import android.widget.LinearLayout;

import app.activation.ActivationError;
import app.activation.CatalogFailure;
import app.activation.CatalogSuccessResult;
import app.activation.DeviceProfile;
import app.activation.NoSessionResult;
import app.activation.OfflineCacheResult;
import app.activation.UnauthorizedResult;
import com.solveria.appstore.ui.MainActivity;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class CatalogResultHandler implements Function1 {
    /**
     * Set by the constructor that was used: (activity, profile, container) gives 1 and (activity,
     * container, profile) gives 0; any value other than 0 runs the default branch.
     */
    public final int mode;
    public final MainActivity activity;
    public final DeviceProfile category;
    public final LinearLayout container;

    public CatalogResultHandler(MainActivity mainActivity, DeviceProfile deviceProfile, LinearLayout linearLayout) {
        this.mode = 1;
        this.activity = mainActivity;
        this.category = deviceProfile;
        this.container = linearLayout;
    }

    /**
     * Casts the argument to ActivationError, so any other type throws ClassCastException; the
     * instanceof chain below then covers the five handled result kinds.
     */
    @Override
    public final Object invoke(Object obj) {
        Screen screen = Screen.APPS;
        MainActivity mainActivity = this.activity;
        LinearLayout linearLayout = this.container;
        switch (this.mode) {
            case 0: {
                ActivationError activationError = (ActivationError) obj;
                Intrinsics.checkNotNullParameter(activationError, "result");
                // Cleared before any branching, so every result ends the loading state, even one
                // that later reaches the throw.
                mainActivity.appListLoading = false;
                DeviceProfile deviceProfile = this.category;
                if (activationError instanceof CatalogSuccessResult) {
                    // The list is stored even when nothing is redrawn, so catalogApps always holds
                    // the latest successful list.
                    List apps = mainActivity.catalogApps = ((CatalogSuccessResult) activationError).apps;
                    // Redraws only when the apps screen is current and a container was supplied; a
                    // null container skips drawing but still shows the success toast.
                    if (mainActivity.currentScreen == screen && linearLayout != null) {
                        // Rebuilding the list drops focus, so restore it if the list had it
                        boolean hadFocus = linearLayout.findFocus() != null;
                        mainActivity.showAppList(linearLayout, apps);
                        if (hadFocus) {
                            View view = MainActivity.findFirstFocusable(linearLayout);
                            if (view != null) {
                                view.requestFocus();
                            }
                        }
                    }
                    mainActivity.showToast("Katalog Berhasil Diperbarui", MessageType.SUCCESS, null, null);
                } else if (activationError instanceof OfflineCacheResult) {
                    OfflineCacheResult offlineCacheResult = (OfflineCacheResult) activationError;
                    List apps = mainActivity.catalogApps = offlineCacheResult.apps;
                    if (mainActivity.currentScreen == screen && linearLayout != null) {
                        mainActivity.showAppList(linearLayout, apps);
                    }
                    // The warning text includes MainActivity.relativeTime of the cache's savedAt,
                    // and the reload action is a DeviceAction built with code 13.
                    mainActivity.showToast("Mode offline — data terakhir diperbarui " + MainActivity.relativeTime(offlineCacheResult.savedAt) + ".", MessageType.WARNING, "Muat ulang", new DeviceAction(mainActivity, deviceProfile, 13));
                } else if (activationError instanceof UnauthorizedResult) {
                    // Both auth-related results take the same path: their message goes to
                    // onActivationFailed and nothing is drawn.
                    mainActivity.onActivationFailed(((UnauthorizedResult) activationError).message);
                } else if (activationError instanceof NoSessionResult) {
                    mainActivity.onActivationFailed(((NoSessionResult) activationError).message);
                } else {
                    // Any ActivationError subtype other than the five handled ones reaches this
                    // throw.
                    if (!(activationError instanceof CatalogFailure)) {
                        throw new NoWhenBranchMatchedException();
                    }
                    // A failure is shown inline as an empty state when the list is on screen;
                    // otherwise it becomes a warning toast whose reload action is DeviceAction
                    // code 14.
                    if (mainActivity.currentScreen == screen && linearLayout != null) {
                        mainActivity.addCatalogEmptyState(linearLayout, deviceProfile, ((CatalogFailure) activationError).message);
                    } else {
                        CatalogFailure catalogFailure = (CatalogFailure) activationError;
                        DeviceAction retry = new DeviceAction(mainActivity, deviceProfile, 14);
                        mainActivity.showToast(catalogFailure.message, MessageType.WARNING, "Muat ulang", retry);
                    }
                }
                return Unit.INSTANCE;
            }
            default:
                ActivationError activationError = (ActivationError) obj;
                Intrinsics.checkNotNullParameter(activationError, "result");
                Screen currentScreen = mainActivity.currentScreen;
                Screen searchScreen = Screen.SEARCH;
                // In this mode appListLoading is never changed, and results arriving on any other
                // screen are dropped.
                if (currentScreen == screen || currentScreen == searchScreen) {
                    boolean z = activationError instanceof CatalogSuccessResult;
                    DeviceProfile deviceProfile = this.category;
                    if (z) {
                        mainActivity.catalogApps = ((CatalogSuccessResult) activationError).apps;
                        mainActivity.showAppList(linearLayout, mainActivity.catalogApps);
                    } else if (activationError instanceof OfflineCacheResult) {
                        OfflineCacheResult offlineCacheResult = (OfflineCacheResult) activationError;
                        mainActivity.catalogApps = offlineCacheResult.apps;
                        mainActivity.showAppList(linearLayout, mainActivity.catalogApps);
                        // Unlike mode 0, the reload action here is a RefreshSectionCallback, which
                        // reruns loadAppsScreenCatalog for the same profile and container.
                        mainActivity.showToast("Mode offline — data terakhir diperbarui " + MainActivity.relativeTime(offlineCacheResult.savedAt) + ".", MessageType.WARNING, "Muat ulang", new RefreshSectionCallback(mainActivity, deviceProfile, linearLayout, 0));
                    } else if (activationError instanceof UnauthorizedResult) {
                        mainActivity.onActivationFailed(((UnauthorizedResult) activationError).message);
                    } else if (activationError instanceof NoSessionResult) {
                        mainActivity.onActivationFailed(((NoSessionResult) activationError).message);
                    } else {
                        if (!(activationError instanceof CatalogFailure)) {
                            throw new NoWhenBranchMatchedException();
                        }
                        // In this mode a failure always goes to the inline empty state, with no
                        // toast fallback.
                        mainActivity.addCatalogEmptyState(linearLayout, deviceProfile, ((CatalogFailure) activationError).message);
                    }
                }
                return Unit.INSTANCE;
        }
    }

    public CatalogResultHandler(MainActivity mainActivity, LinearLayout linearLayout, DeviceProfile deviceProfile) {
        this.mode = 0;
        this.activity = mainActivity;
        this.container = linearLayout;
        this.category = deviceProfile;
    }
}
