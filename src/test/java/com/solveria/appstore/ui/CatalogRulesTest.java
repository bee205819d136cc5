/*
 * Tests the catalog helpers directly: JSON parsing of apps and devices, when the offline catalog
 * cache may stand in for the server, how each HTTP answer becomes a result type, and icon
 * downloads across redirects. load feeds a ready-made HttpJsonResult to a CatalogLoader and waits
 * on the looper for its callback, so no catalog request is made. Activities come from
 * startQuietly, so start traffic does not mix with these calls.
 */
package com.solveria.appstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.support.v4.media.session.CatalogSupport;
import android.widget.ImageView;

import activation.ActivationClient;
import app.activation.AppItem;
import app.activation.CatalogFailure;
import app.activation.CatalogLoader;
import app.activation.DeviceProfile;
import app.activation.HttpJsonResult;
import app.activation.NoSessionResult;
import app.activation.OfflineCacheResult;
import app.activation.UnauthorizedResult;
import app.task.ImageTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import kotlin.Unit;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the catalog rests on: parsing, the offline cache's checks, the session branches, icons. */
@RunWith(RobolectricTestRunner.class)
public class CatalogRulesTest extends AppTestBase {
    /**
     * One app whose iconUrl is only a space, and which has no APK field.
     */
    private static final String APPS = "[{\"id\": \"a\", \"name\": \"A\", \"shortDescription\": \"d\", \"iconUrl\": \" \"}]";

    private static Object load(MainActivity activity, String deviceId, HttpJsonResult response, boolean canReactivate) {
        Object[] result = new Object[1];
        // The loader is given a callback, the reactivation flag, the activity's ActivationClient
        // and a fixed device id. It is then invoked with the given answer in place of a network
        // response.
        new CatalogLoader(activity, deviceId, r -> {
            result[0] = r;
            return Unit.INSTANCE;
        }, canReactivate, (ActivationClient) activity.activationManagerLazy.getValue(), "MJA-0000-0000-0000").invoke(response);
        // The result arrives through the main looper, so the looper is run until the callback has
        // fired.
        runUntil(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void catalogAndDeviceListParsing() throws Exception {
        AppItem app = (AppItem) CatalogSupport.parseApps(APPS).get(0);
        assertEquals("a", app.appId);
        // A blank icon URL parses as null, and so does a missing APK URL.
        assertNull(app.iconUrl);
        assertNull(app.apkUrl);
        DeviceProfile device = (DeviceProfile) CatalogSupport.parseItems(
                "[{\"id\": \"x\", \"displayName\": \"X\", \"modelIdentifiers\": [\"M1\"], \"androidVersions\": [9]}]").get(0);
        // Numeric Android versions are kept as strings, so 9 becomes "9".
        assertEquals("9", device.androidVersions.get(0));
        // An entry without model identifiers or versions still parses.
        assertTrue(CatalogSupport.parseItems("[{\"id\": \"x\", \"displayName\": \"X\"}]").size() == 1);
        // A top-level object, an entry without an id, and text that is not JSON each throw
        // JSONException.
        for (String bad : new String[]{"{\"apps\": []}", "[{\"name\": \"no id\"}]", "not json"}) {
            try {
                CatalogSupport.parseApps(bad);
                fail(bad);
            } catch (JSONException expected) {
            }
        }
    }

    @Test
    public void offlineCacheCountsOnlyForItsDeviceWithASaveTime() throws IOException {
        MainActivity activity = startQuietly();
        storeActivation(activity);
        HttpJsonResult down = new HttpJsonResult(503, "", null, 0);
        // Writing through the helper records this device id and the save time.
        CatalogSupport.saveCatalogCache(activity, "hg680p", APPS);
        OfflineCacheResult offline = (OfflineCacheResult) load(activity, "hg680p", down, true);
        assertEquals(1, offline.apps.size());
        // savedAt comes from the save just made, so it is within a minute of now.
        assertTrue(System.currentTimeMillis() - offline.savedAt < 60000L);
        File cache = CatalogSupport.catalogCacheFile(activity, "hg680p");
        // A cache written for a different device is ignored, and the network failure message is
        // returned instead.
        Files.write(cache.toPath(), ("{\"deviceId\": \"b866f\", \"savedAt\": 5, \"apps\": " + APPS + "}").getBytes("UTF-8"));
        assertEquals("Server atau jaringan tidak dapat dihubungi.", ((CatalogFailure) load(activity, "hg680p", down, true)).message);
        // A savedAt of 0 makes the cache not count.
        Files.write(cache.toPath(), ("{\"deviceId\": \"hg680p\", \"savedAt\": 0, \"apps\": " + APPS + "}").getBytes("UTF-8"));
        assertTrue(load(activity, "hg680p", down, true) instanceof CatalogFailure);
        // With no savedAt field the cache still counts, and the file's modification time becomes
        // the save time.
        Files.write(cache.toPath(), ("{\"deviceId\": \"hg680p\", \"apps\": " + APPS + "}").getBytes("UTF-8"));
        assertEquals(cache.lastModified(), ((OfflineCacheResult) load(activity, "hg680p", down, true)).savedAt);
    }

    @Test
    public void sessionAndErrorBranches() {
        MainActivity activity = startQuietly();
        // A 404 becomes a failure naming the status code.
        assertEquals("Server mengembalikan HTTP 404.",
                ((CatalogFailure) load(activity, "hg680p", new HttpJsonResult(404, "{}", null, 0), true)).message);
        // A connection failure with no stored activation gives NoSessionResult.
        assertTrue(load(activity, "hg680p", new HttpJsonResult(0, null, new IOException("refused"), 2), true)
                instanceof NoSessionResult);
        storeActivation(activity);
        // With reactivation off, a 403 gives the rejection message.
        assertEquals("Sesi aktivasi ditolak oleh server.",
                ((UnauthorizedResult) load(activity, "hg680p", new HttpJsonResult(403, "{}", null, 0), false)).message);
        // The same 403 also clears the stored token.
        assertNull(((ActivationClient) activity.activationManagerLazy.getValue()).getActivationToken());
        storeActivation(activity);
        // With reactivation on, a 401 triggers a new activation check, and the server's pending
        // text becomes the message.
        UnauthorizedResult rechecked = (UnauthorizedResult) load(activity, "hg680p", new HttpJsonResult(401, "{}", null, 0), true);
        assertEquals("Perangkat menunggu persetujuan admin. Hubungi admin untuk mengaktifkan perangkat ini.", rechecked.message);
        // The recheck is the only call that reaches the register endpoint in this test.
        assertEquals(1, server.requests("/api/activation/register"));
    }

    @Test
    public void iconsFollowHttpsRedirectsOnly() throws Exception {
        MainActivity activity = startQuietly();
        List apps = CatalogSupport.parseApps("[{\"id\": \"moved\", \"name\": \"M\"}, {\"id\": \"plain\", \"name\": \"P\"}]");
        // A relative redirect stays on the same HTTPS server.
        server.redirect("/files/moved.png", "/files/catatan-tv.png");
        // This redirect points to a plain http address on the same port.
        server.redirect("/files/plain.png", "http://localhost:" + server.port() + "/files/catatan-tv.png");
        new ImageTask(server.url() + "/files/moved.png", activity, (AppItem) apps.get(0), new ImageView(activity)).run();
        new ImageTask(server.url() + "/files/plain.png", activity, (AppItem) apps.get(1), new ImageView(activity)).run();
        // Only the icon reached over HTTPS is cached under its app id. The http redirect is not
        // followed, so the file is fetched once.
        assertTrue(activity.iconCache.containsKey("moved"));
        assertTrue(!activity.iconCache.containsKey("plain"));
        assertEquals(1, server.requests("/files/catatan-tv.png"));
    }
}
