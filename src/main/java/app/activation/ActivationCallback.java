/*
 * Packs three callbacks into one Function1 class. The kind field picks which body invoke runs, and
 * the five shared fields hold different objects for each kind. Kinds 0 and 1 take a
 * SessionRenewalResult from an activation check. They either ask CatalogSupport for the catalog
 * again or hand an error result straight to the stored callback. Kind 2 takes the final catalog
 * result and closes a dialog. It then opens the main screen, shows it with an offline warning
 * toast, calls the activation-failure handler, or shows an error dialog with two buttons.
 */
package app.activation;

import android.app.AlertDialog;

import activation.ActivationClient;
import activation.RenewalStatus;
import activation.SessionRenewalResult;

import android.support.v4.media.session.CatalogSupport;

import app.task.DeviceAction;
import app.task.InstallSourceAction;
import app.task.MessageDialogConfig;
import app.task.MessageType;

import com.solveria.appstore.ui.MainActivity;

import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

/**
 * What each field holds depends on kind. For kinds 0 and 1, target is an ActivationClient, holder
 * is the result callback and payload is a token string. For kind 2, target is a Ref.BooleanRef,
 * holder is an AlertDialog and payload is a DeviceProfile. Every cast in invoke relies on the
 * constructor that set kind.
 */
public final class ActivationCallback implements Function1 {
    public final int kind;
    public final MainActivity activity;
    public final String deviceId;
    public final Object payload;
    public final Object holder;
    public final Object target;

    /**
     * Kind 0 constructor. Its parameter order is the only thing telling it apart from the kind 1
     * constructor, which takes the same five types.
     */
    public ActivationCallback(ActivationClient activationClient, Function1 resultCallback, MainActivity mainActivity, String deviceId, String token) {
        this.kind = 0;
        this.target = activationClient;
        this.holder = resultCallback;
        this.activity = mainActivity;
        this.deviceId = deviceId;
        this.payload = token;
    }

    public ActivationCallback(MainActivity mainActivity, String deviceId, String token, Function1 resultCallback, ActivationClient activationClient) {
        this.kind = 1;
        this.activity = mainActivity;
        this.deviceId = deviceId;
        this.payload = token;
        this.holder = resultCallback;
        this.target = activationClient;
    }

    /**
     * Kind 2 constructor. invoke dismisses the dialog only while the flag held in the dismissed
     * ref is still false.
     */
    public ActivationCallback(Ref.BooleanRef dismissed, AlertDialog dialog, MainActivity mainActivity, DeviceProfile profile, String deviceId) {
        this.kind = 2;
        this.target = dismissed;
        this.holder = dialog;
        this.activity = mainActivity;
        this.payload = profile;
        this.deviceId = deviceId;
    }

    @Override
    public final Object invoke(Object obj) {
        String message;
        // Any kind other than 0 or 1 goes to the default branch, which only the kind 2 constructor
        // produces.
        switch (this.kind) {
            case 0: {
                SessionRenewalResult renewal = (SessionRenewalResult) obj;
                Intrinsics.checkNotNullParameter(renewal, "renewal");
                Function1 callback = (Function1) this.holder;
                // A rejected or missing session never leads to another catalog request. The
                // server's message is used unless it is blank, in which case a fixed fallback text
                // is used.
                if (renewal.status == RenewalStatus.REJECTED || renewal.status == RenewalStatus.NO_SESSION) {
                    message = StringsKt.isBlank(renewal.message) ? "Sesi aktivasi perangkat tidak tersedia." : renewal.message;
                    CatalogSupport.deliverResult(callback, new NoSessionResult(message));
                } else {
                    // Even when renewal did not fail outright, a null or blank stored token is
                    // handled exactly like a missing session.
                    String activationToken = ((ActivationClient) this.target).getActivationToken();
                    if (activationToken == null || StringsKt.isBlank(activationToken)) {
                        message = StringsKt.isBlank(renewal.message) ? "Sesi aktivasi perangkat tidak tersedia." : renewal.message;
                        CatalogSupport.deliverResult(callback, new NoSessionResult(message));
                    } else {
                        // This is the only path in kind 0 that requests the catalog again. It
                        // passes true as the fourth argument, where kind 1 passes false.
                        CatalogSupport.requestCatalog(this.activity, this.deviceId, (String) this.payload, true, callback);
                    }
                }
                return Unit.INSTANCE;
            }
            case 1: {
                SessionRenewalResult renewal = (SessionRenewalResult) obj;
                Intrinsics.checkNotNullParameter(renewal, "renewal");
                // Statuses are told apart by their declaration order
                int ordinal = renewal.status.ordinal();
                Function1 callback = (Function1) this.holder;
                // Ordinal 0 or 1 requests the catalog. Ordinal 3 clears activation and uses the
                // server message or its fallback. Ordinal 2, or anything above 3, clears
                // activation with a fixed rejection text. Reordering RenewalStatus changes which
                // branch each status takes.
                if (ordinal != 0 && ordinal != 1) {
                    ActivationClient activationClient = (ActivationClient) this.target;
                    if (ordinal != 3) {
                        // In both unauthorized branches, clearActivation runs before the result is
                        // delivered to the callback.
                        activationClient.clearActivation();
                        CatalogSupport.deliverResult(callback, new UnauthorizedResult("Sesi aktivasi ditolak oleh server."));
                    } else {
                        activationClient.clearActivation();
                        message = StringsKt.isBlank(renewal.message) ? "Perangkat tidak lagi diizinkan oleh server." : renewal.message;
                        CatalogSupport.deliverResult(callback, new UnauthorizedResult(message));
                    }
                } else {
                    // The catalog is requested again with the same device id and token, but with
                    // false where kind 0 passes true.
                    CatalogSupport.requestCatalog(this.activity, this.deviceId, (String) this.payload, false, callback);
                }
                return Unit.INSTANCE;
            }
            default: {
                ActivationError result = (ActivationError) obj;
                int colorBackdrop = MainActivity.colorBackdrop;
                Intrinsics.checkNotNullParameter(result, "result");
                // When the flag is already true, the result is dropped: the dialog stays as it is,
                // nothing on screen changes, and Unit is still returned.
                if (!((Ref.BooleanRef) this.target).element) {
                    ((AlertDialog) this.holder).dismiss();
                    MainActivity mainActivity = this.activity;
                    DeviceProfile profile = (DeviceProfile) this.payload;
                    if (result instanceof CatalogSuccessResult) {
                        CatalogSuccessResult catalogSuccessResult = (CatalogSuccessResult) result;
                        // catalogApps is assigned before showSearchResults is called, the same
                        // order the offline branch follows.
                        mainActivity.catalogApps = catalogSuccessResult.apps;
                        mainActivity.showSearchResults(profile, this.deviceId);
                    } else {
                        MessageType warning = MessageType.WARNING;
                        // Offline data still opens the main screen, then a warning toast offers a
                        // reload through DeviceAction.
                        if (result instanceof OfflineCacheResult) {
                            OfflineCacheResult offlineCacheResult = (OfflineCacheResult) result;
                            mainActivity.catalogApps = offlineCacheResult.apps;
                            mainActivity.showSearchResults(profile, this.deviceId);
                            // savedAt comes from CatalogLoader: either the cache JSON's savedAt
                            // field or the cache file's last-modified time.
                            String offlineMessage = "Mode offline — data terakhir diperbarui " + MainActivity.relativeTime(offlineCacheResult.savedAt) + ".";
                            mainActivity.showToast(offlineMessage, warning, "Muat ulang", new DeviceAction(mainActivity, profile, 0));
                        } else if (result instanceof UnauthorizedResult) {
                            // Unauthorized and missing-session results both end in
                            // onActivationFailed with their own message, and neither retries here.
                            mainActivity.onActivationFailed(((UnauthorizedResult) result).message);
                        } else if (result instanceof NoSessionResult) {
                            mainActivity.onActivationFailed(((NoSessionResult) result).message);
                        } else {
                            if (!(result instanceof CatalogFailure)) {
                                // Any other ActivationError subclass throws
                                // NoWhenBranchMatchedException, so a new subclass needs its own
                                // branch above.
                                throw new NoWhenBranchMatchedException();
                            }
                            CatalogFailure failure = (CatalogFailure) result;
                            // The first button carries no action. The second runs an
                            // InstallSourceAction for the same profile and device id, built with 2
                            // as its last argument.
                            List buttonList = CollectionsKt.listOf(new MessageDialogConfig[]{new MessageDialogConfig(14, "Tutup", null, false),
                                    new MessageDialogConfig(4, "Coba lagi", new InstallSourceAction(mainActivity, profile, this.deviceId, 2), true)});
                            // failure.message becomes the dialog text under a fixed title, with
                            // the shared warning type and the two buttons above.
                            MainActivity.showDialog(mainActivity, "Katalog Tidak Dapat Dimuat", failure.message, warning, null, null, null, false,
                                    buttonList, null, null, 1912);
                        }
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
