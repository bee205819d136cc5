/*
 * Decides whether the current activation session can be kept or must be renewed, and reports the
 * outcome through the callback as a SessionRenewalResult. It reads the stored token expiry and
 * returns VALID early when no refresh is needed. Otherwise it rebuilds the device context from
 * stored values or Build fields and hands activation to the client. A mode-0
 * ActivationResultHandler then translates the client's result for the callback.
 */
package activation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class ActivationCheckTask implements Runnable {
    public final ActivationClient manager;
    /**
     * When true, the expiry check is skipped, so the task goes on to build the device context and
     * request activation even with a long-lived token.
     */
    public final boolean forceRefresh;
    /**
     * Receives the SessionRenewalResult, either directly from run or from the handler given to
     * activateAsync.
     */
    public final Function1 callback;

    public ActivationCheckTask(ActivationClient manager, boolean forceRefresh, Function1 callback) {
        this.manager = manager;
        this.forceRefresh = forceRefresh;
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String activationToken;
        long expiryDelta;
        ActivationClient activationClient = this.manager;
        activationToken = activationClient.getActivationToken();
        Context context = activationClient.context;
        String string = context.getSharedPreferences("solveria_activation", 0).getString("activation_token_expires_at", null);
        if (string != null) {
            try {
                // The stored expiry must be an ISO-style timestamp with milliseconds and a literal
                // Z. Because Z is matched as plain text, the zone is set to UTC explicitly;
                // without that the parse would use the device zone.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date parse = simpleDateFormat.parse(string);
                // This is the milliseconds left until expiry. An expiry ten minutes ahead gives
                // 600000, which passes the 300000 threshold; a past expiry gives a negative value.
                expiryDelta = parse != null ? parse.getTime() - System.currentTimeMillis() : -1;
            }
            catch (Exception e) {
                // -1 marks an unknown expiry. Since it is below the threshold, it forces the
                // renewal path.
                expiryDelta = -1;
            }
        }
        else {
            expiryDelta = -1;
        }
        // The current token is kept while it stays valid for more than five minutes.
        if (!this.forceRefresh && activationToken != null && expiryDelta > 300000L) {
            this.callback.invoke(new SessionRenewalResult(RenewalStatus.VALID, ""));
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("solveria_activation", 0);
        String defaultModel = Build.MODEL;
        if (defaultModel == null) {
            defaultModel = "";
        }
        // The device context prefers values stored at the last activation and falls back to the
        // current Build fields; each null is turned into an empty string.
        String model = sharedPreferences.getString("last_active_model", defaultModel);
        if (model == null) {
            model = "";
        }
        String defaultManufacturer = Build.MANUFACTURER;
        String manufacturer = sharedPreferences.getString("last_active_manufacturer", defaultManufacturer == null ? "" : defaultManufacturer);
        if (manufacturer == null) {
            manufacturer = "";
        }
        String defaultRelease = Build.VERSION.RELEASE;
        String androidVersion = sharedPreferences.getString("last_active_android_version", defaultRelease == null ? "" : defaultRelease);
        if (androidVersion == null) {
            androidVersion = "";
        }
        // Only the model is required. A blank model ends the run with NO_SESSION without
        // contacting the client, while a blank manufacturer or version is passed on as is.
        if (StringsKt.isBlank(model)) {
            this.callback.invoke(new SessionRenewalResult(RenewalStatus.NO_SESSION, "Konteks aktivasi perangkat belum tersedia."));
        }
        else {
            // The handler gets the callback as its target and the manager as its payload, so it
            // can check for a stored token when activation fails.
            this.manager.activateAsync(model, manufacturer, androidVersion, new ActivationResultHandler(this.callback, 0, this.manager));
        }
    }
}
