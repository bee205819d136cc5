/*
 * Turns one HttpJsonResult from a catalog request into a result for the stored callback. A 2xx
 * body is parsed, cached for the device and delivered as success. On 401 or 403, it either clears
 * activation or starts a renewal that a kind 1 ActivationCallback finishes. Other codes below 500
 * with no error become a CatalogFailure. Codes of 500 and up, and responses that carry an error,
 * fall back to this device's cache file while a token is still stored. Every path except renewal
 * ends in exactly one deliverResult call.
 */
package app.activation;

import com.solveria.appstore.ui.MainActivity;

import activation.ActivationClient;

import android.support.v4.media.session.CatalogSupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class CatalogLoader implements Function1 {
    public final MainActivity activity;
    public final String deviceId;
    public final Function1 callback;
    public final boolean canReactivate;
    public final ActivationClient client;
    public final String token;

    public CatalogLoader(MainActivity mainActivity, String deviceId, Function1 resultCallback, boolean canReactivate, ActivationClient activationClient, String token) {
        this.activity = mainActivity;
        this.deviceId = deviceId;
        this.callback = resultCallback;
        this.canReactivate = canReactivate;
        this.client = activationClient;
        this.token = token;
    }

    @Override
    public final Object invoke(Object obj) {
        HttpJsonResult response = (HttpJsonResult) obj;
        Intrinsics.checkNotNullParameter(response, "response");
        MainActivity mainActivity = this.activity;
        String deviceId = this.deviceId;
        Function1 resultCallback = this.callback;
        boolean canReactivate = this.canReactivate;
        ActivationClient activationClient = this.client;
        String token = this.token;
        int code = response.code;
        String body = response.body;
        // A 2xx response with a null body is not a success. For example, code 200 with no body and
        // no error ends as CatalogFailure reporting HTTP 200.
        if (200 <= code && code < 300 && body != null) {
            try {
                // Parsing comes first, so a body that fails to parse never reaches saveCatalogCache
                // and is reported as a format failure.
                List apps = CatalogSupport.parseApps(body);
                CatalogSupport.saveCatalogCache(mainActivity, deviceId, body);
                CatalogSupport.deliverResult(resultCallback, new CatalogSuccessResult(apps));
            } catch (Exception unused) {
                CatalogSupport.deliverResult(resultCallback, new CatalogFailure("Format katalog aplikasi dari server tidak valid."));
            }
        } else if (code == 401 || code == 403) {
            // canReactivate decides whether an auth failure may start a renewal. When it is false,
            // the loader gives up, clears activation and reports UnauthorizedResult.
            if (!canReactivate) {
                activationClient.clearActivation();
                CatalogSupport.deliverResult(resultCallback, new UnauthorizedResult("Sesi aktivasi ditolak oleh server."));
            } else {
                // The kind 1 ActivationCallback carries the same resultCallback and token, so
                // whatever the renewal leads to still reaches the original caller.
                activationClient.checkActivationAsync(true, new ActivationCallback(mainActivity, deviceId, token, resultCallback, activationClient));
            }
        } else if (code < 500 && response.error == null) {
            CatalogSupport.deliverResult(resultCallback, new CatalogFailure(response.error != null && response.error.getMessage() != null ? response.error.getMessage() : "Server mengembalikan HTTP " + code + '.'));
        } else {
            // This branch is reached for codes 500 and up, and for any other code not handled
            // above whose response carries an error.
            String activationToken = activationClient.getActivationToken();
            // Without a stored token the cache is never read, and the result is NoSessionResult.
            if (activationToken == null || StringsKt.isBlank(activationToken)) {
                CatalogSupport.deliverResult(resultCallback, new NoSessionResult("Sesi aktivasi perangkat sudah berakhir. Sambungkan internet untuk verifikasi ulang."));
            } else {
                // cacheSnapshot pairs the parsed apps with savedAt. It stays null when the file is
                // absent, holds another device's id or has savedAt of 0 or less. It also ends up
                // null when reading or parsing throws.
                Pair cacheSnapshot = null;
                try {
                    File cacheFile = CatalogSupport.catalogCacheFile(mainActivity, deviceId);
                    if (cacheFile.exists()) {
                        FileInputStream fileInputStream = new FileInputStream(cacheFile);
                        String cacheText;
                        try {
                            cacheText = TextStreamsKt.readText(new BufferedReader(new InputStreamReader(fileInputStream, Charsets.UTF_8), 8192));
                        } catch (Throwable readError) {
                            // Close the stream with the read error attached, then pass it on
                            CloseableKt.closeFinally(fileInputStream, readError);
                            throw readError;
                        }
                        // The stream is closed after a successful read, before any JSON parsing
                        // starts.
                        CloseableKt.closeFinally(fileInputStream, null);
                        JSONObject jsonObject = new JSONObject(cacheText);
                        // The cache is used only when its deviceId field equals this device id
                        // exactly.
                        if (Intrinsics.areEqual(jsonObject.optString("deviceId"), deviceId)) {
                            // When the JSON has no savedAt, the file's last-modified time is used.
                            // File.lastModified gives 0 when the time is unavailable, and such a
                            // value fails the check below.
                            long savedAt = jsonObject.optLong("savedAt", cacheFile.lastModified());
                            if (savedAt > 0) {
                                // getJSONArray throws when apps is missing. That lands in the
                                // catch, leaves cacheSnapshot null and ends in CatalogFailure.
                                String appsJson = jsonObject.getJSONArray("apps").toString();
                                Intrinsics.checkNotNullExpressionValue(appsJson, "toString(...)");
                                cacheSnapshot = new Pair(CatalogSupport.parseApps(appsJson), Long.valueOf(savedAt));
                            }
                        }
                    }
                } catch (Exception unused2) {
                    cacheSnapshot = null;
                }
                if (cacheSnapshot != null) {
                    CatalogSupport.deliverResult(resultCallback, new OfflineCacheResult((List) cacheSnapshot.getFirst(), ((Number) cacheSnapshot.getSecond()).longValue()));
                } else {
                    CatalogSupport.deliverResult(resultCallback, new CatalogFailure("Server atau jaringan tidak dapat dihubungi."));
                }
            }
        }
        return Unit.INSTANCE;
    }
}
