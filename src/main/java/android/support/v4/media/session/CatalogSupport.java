/*
 * Turns the server's JSON arrays into DeviceProfile and AppItem lists, keeps two kinds of file
 * under the app's files directory (one device-list copy, plus one catalog copy per device), and
 * starts and hands back catalog loads. A catalog load first goes through the activation check in
 * loadCatalog. requestCatalog then runs an ActivationTask on a new thread with a CatalogLoader,
 * and results reach the UI through deliverResult on the main looper. Both save methods go through
 * writeText, so a cache file is only ever replaced whole. Both also swallow every exception, so
 * callers never see an error from caching.
 */
package android.support.v4.media.session;

import activation.ActivationClient;
import activation.ActivationTask;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.activation.ActivationCallback;
import app.activation.ActivationSuccess;
import app.activation.AppItem;
import app.activation.CatalogLoader;
import app.activation.DeviceListFailure;
import app.activation.DeviceListSuccess;
import app.activation.DeviceProfile;
import app.ui.tasks.UiTask;

import com.solveria.appstore.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.ExceptionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.Charsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Catalog and device-list plumbing: parsing the server's JSON, the two on-disk caches, and
 * starting and delivering catalog loads.
 */
public final class CatalogSupport {
    /**
     * Shared by saveCachedBody and loadCachedResult, so the writer and the reader always agree on
     * the file name.
     */
    private static final String DEVICE_LIST_CACHE = "device_catalog_cache.json";

    private CatalogSupport() {
    }

    /**
     * Parses the device-list JSON array. id and displayName are required; a missing androidLabel
     * is "" and missing identifier or version arrays are empty lists.
     */
    public static List parseItems(String body) throws JSONException {
        // A body that is not a JSON array, or an element that is not an object or lacks id or
        // displayName, throws JSONException, and no partial list is returned.
        JSONArray array = new JSONArray(body);
        // Sized to the array length because each element yields exactly one entry.
        List devices = new ArrayList(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            devices.add(new DeviceProfile(item.getString("id"), item.getString("displayName"),
                    item.optString("androidLabel", ""), stringList(item.optJSONArray("modelIdentifiers")),
                    stringList(item.optJSONArray("androidVersions"))));
        }
        return devices;
    }

    /**
     * Returns a fresh list that is empty for a null array, so callers need no null check. Non-null
     * elements become text through optString, e.g. ["a", null, 3] gives ["a", "3"].
     */
    private static List stringList(JSONArray array) {
        List values = new ArrayList();
        if (array == null) {
            return values;
        }
        for (int i = 0; i < array.length(); i++) {
            // JSON nulls are skipped rather than turned into "null" text.
            String value = array.optString(i, null);
            if (value != null && !array.isNull(i)) {
                values.add(value);
            }
        }
        return values;
    }

    /**
     * Best effort: a cache that cannot be written only means no offline copy later.
     */
    public static void saveCachedBody(Context context, String body) {
        // The body is stored unparsed, so text that is not valid JSON is cached as it is and only
        // rejected later, when loadCachedResult parses it.
        try {
            writeText(new File(context.getFilesDir(), DEVICE_LIST_CACHE), body);
        } catch (Exception e) {
        }
    }

    /**
     * A missing file, unreadable or unparsable content and an empty list all end in the same
     * DeviceListFailure, so the caller sees one outcome for having no usable copy.
     */
    public static ActivationSuccess loadCachedResult(Context context) {
        try {
            File file = new File(context.getFilesDir(), DEVICE_LIST_CACHE);
            if (file.exists()) {
                List devices = parseItems(FilesKt.readText(file, Charsets.UTF_8));
                // A stored [] counts as no cache, so this never returns a success with zero
                // devices.
                if (!devices.isEmpty()) {
                    return new DeviceListSuccess(devices);
                }
            }
        } catch (Exception e) {
        }
        return new DeviceListFailure("Daftar perangkat tidak dapat dimuat dari server dan belum ada data tersimpan.");
    }

    /**
     * Checks the activation session first; ActivationCallback kind 0 then requests the catalog.
     */
    public static void loadCatalog(MainActivity activity, String deviceId, String token, Function1 callback) {
        ActivationClient client = (ActivationClient) activity.activationManagerLazy.getValue();
        // Nothing is requested here; the catalog request comes only after checkActivationAsync,
        // called with false, reports back through the callback.
        client.checkActivationAsync(false, new ActivationCallback(client, callback, activity, deviceId, token));
    }

    /**
     * token goes out as the device id header, next to the stored activation token.
     */
    public static void requestCatalog(MainActivity activity, String deviceId, String token, boolean canReactivate, Function1 callback) {
        ActivationClient client = (ActivationClient) activity.activationManagerLazy.getValue();
        // Example: deviceId "tv box/1" encodes to "tv+box%2F1" and then to "tv%20box%2F1". A
        // literal '+' in the id is already %2B, so the replace only affects spaces.
        String path = "api/devices/" + encodePathSegment(deviceId) + "/apps";
        // The activation token is read from the client on each call, so a token renewed by
        // reactivation is used on the next request. Every call starts its own thread for the
        // network work.
        new Thread(new ActivationTask(path, token, client.getActivationToken(), activity,
                new CatalogLoader(activity, deviceId, callback, canReactivate, client, token))).start();
    }

    private static String encodePathSegment(String segment) {
        try {
            // URLEncoder encodes for forms; a path segment wants %20, not '+'.
            return URLEncoder.encode(segment, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run;
            // wrapping it keeps the method free of checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Parses the apps JSON array. id and name are required; shortDescription is "" when missing;
     * the other fields are null when missing or blank.
     */
    public static List parseApps(String json) throws JSONException {
        // Fails in the same way as parseItems: a non-array body, or an element missing id or name,
        // throws JSONException before any list is returned.
        JSONArray array = new JSONArray(json);
        List apps = new ArrayList(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            apps.add(new AppItem(item.getString("id"), item.getString("name"), item.optString("shortDescription", ""),
                    optionalString(item, "bannerUrl"), optionalString(item, "iconUrl"), optionalString(item, "apkUrl"),
                    optionalString(item, "apkSha256"), optionalString(item, "updatedAt")));
        }
        return apps;
    }

    private static String optionalString(JSONObject item, String name) {
        // isNull is true both for a missing key and for JSON null. Example: "bannerUrl": "   "
        // gives null, while " x " is returned untrimmed, because trim is only used for the blank
        // test.
        if (item.isNull(name)) {
            return null;
        }
        String value = item.optString(name, "");
        return value.trim().isEmpty() ? null : value;
    }

    /**
     * Writes the per-device cache that CatalogLoader reads back. Best effort, so a write failure
     * never turns a good catalog into a failed load.
     */
    public static void saveCatalogCache(Context context, String deviceId, String body) {
        try {
            // Layout of the cache: {"deviceId": id, "savedAt": epoch millis, "apps": the parsed
            // array}.
            JSONObject cache = new JSONObject();
            cache.put("deviceId", deviceId);
            // The wall clock through Date: Robolectric, the host here, rewrites System.currentTimeMillis
            // in android.* packages such as this one to its own clock.
            cache.put("savedAt", new Date().getTime());
            // Parsing here means a body that is not a JSON array throws and nothing is written,
            // unlike saveCachedBody, which stores any text.
            cache.put("apps", new JSONArray(body));
            writeText(catalogCacheFile(context, deviceId), cache.toString());
        } catch (Exception e) {
        }
    }

    /**
     * One file per device; characters unsafe in a file name become '_'. Ids that map to the same
     * name are told apart by the deviceId stored inside.
     */
    public static File catalogCacheFile(Context context, String deviceId) {
        // Example: "TV Box:01" gives catalog_cache_TV_Box_01.json, because the space and the colon
        // both become '_'.
        return new File(context.getFilesDir(), "catalog_cache_" + deviceId.replaceAll("[^A-Za-z0-9._-]", "_") + ".json");
    }

    public static void deliverResult(Function1 callback, Object result) {
        // A new main-looper Handler is created on each call. The callback therefore always runs
        // later on the main thread, never inline, even when called from the main thread.
        new Handler(Looper.getMainLooper()).post(new UiTask(callback, 2, result));
    }

    public static void addSuppressed(Throwable exception, Throwable suppressed) {
        ExceptionsKt.addSuppressed(exception, suppressed);
    }

    /**
     * Written to a temporary file and renamed, so a reader never sees half a cache.
     */
    private static void writeText(File file, String text) throws IOException {
        // The temporary file sits next to the target, so the rename stays inside one directory.
        File temp = new File(file.getPath() + ".tmp");
        OutputStream out = new FileOutputStream(temp);
        try {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } finally {
            // If write throws, close still runs and the exception propagates before any rename, so
            // the existing cache file is left as it was.
            out.close();
        }
        // renameTo reports failure by returning false rather than throwing, so the check turns it
        // into an IOException after the temporary copy is removed.
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("Cache tidak dapat disimpan.");
        }
    }
}
