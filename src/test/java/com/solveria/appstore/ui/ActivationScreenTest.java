/*
 * Drives MainActivity from launch to the activation screen against the stub server and checks what
 * each activation outcome shows. It covers a pending device, a repeated status check, a device
 * list served from cache, an unreachable server, and two kinds of refusal. Each test waits on
 * visible text through runUntil, so the app's background requests can finish between looper steps.
 */
package com.solveria.appstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.task.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivationScreenTest extends AppTestBase {
    /**
     * The pending-approval text the stub server returns. The first test expects it on screen word
     * for word.
     */
    private static final String PENDING = "Perangkat menunggu persetujuan admin. Hubungi admin untuk mengaktifkan perangkat ini.";

    @Test
    public void startEndsOnActivationScreenWithDeviceIdAndServerMessage() {
        MainActivity activity = start();
        // The status button appears once the check has answered, so the test waits for it before
        // reading the screen.
        runUntil(() -> showing(activity, "CEK STATUS AKTIVASI"));
        assertTrue(showing(activity, "Aktivasi Perangkat"));
        assertTrue(showing(activity, PENDING));
        assertTrue(showing(activity, "Model: HG680P"));
        // The shown id has the same MJA-XXXX-XXXX-XXXX form, with uppercase hex groups, that
        // ActivationRulesTest derives.
        assertTrue(activity.activationToken.matches("MJA-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}"));
        assertTrue(showing(activity, activity.activationToken));
        assertTrue(activity.devicesLoaded);
    }

    @Test
    public void checkStatusRunsTheCheckAgain() {
        MainActivity activity = start();
        runUntil(() -> showing(activity, "CEK STATUS AKTIVASI"));
        click(activity, "CEK STATUS AKTIVASI");
        // Pressing the button returns to the splash at once, before any network work is done.
        assertEquals(Screen.SPLASH, activity.currentScreen);
        assertTrue(showing(activity, "Menyiapkan LUMORA APP STORE..."));
        runUntil(() -> showing(activity, "CEK STATUS AKTIVASI"));
        // One register call comes from launch and one from the button.
        assertEquals(2, server.requests("/api/activation/register"));
    }

    @Test
    public void deviceListFallsBackToTheCopyCachedByTheLastGoodAnswer() {
        MainActivity first = start();
        runUntil(() -> showing(first, "CEK STATUS AKTIVASI"));
        // The first start's successful device list has been cached, so failing the endpoint now
        // leaves only that copy.
        server.failWith("/api/devices", 503);
        MainActivity second = start();
        runUntil(() -> showing(second, "CEK STATUS AKTIVASI"));
        assertTrue(second.devicesLoaded);
        assertEquals(first.devices, second.devices);
    }

    @Test
    public void serverDownWithoutCacheShowsCatalogErrorWithRetry() {
        // Port 1 on localhost refuses connections. The property stays set until the next @Before
        // points it back at the stub server.
        System.setProperty("solveria.server", "https://localhost:1");
        MainActivity activity = start();
        // A stored activation lets the app get past activation, so the failure that surfaces is
        // the device catalog, not the licence.
        storeActivation(activity);
        runUntil(() -> activity.currentScreen == Screen.CATALOG_ERROR);
        assertTrue(showing(activity, "Katalog Perangkat Tidak Dapat Dimuat"));
        assertTrue(showing(activity, activity.catalogError));
        assertTrue(showing(activity, "Coba Lagi"));
    }

    @Test
    public void disabledStatusShowsDisabledScreenWithoutButton() {
        // A plain "disabled" refusal must show the disabled screen with neither the status button
        // nor the retry button.
        server.setRegisterRefusal("disabled");
        MainActivity activity = start();
        runUntil(() -> showing(activity, "Perangkat Dinonaktifkan"));
        assertFalse(showing(activity, "CEK STATUS AKTIVASI"));
        assertFalse(showing(activity, "COBA LAGI"));
    }

    @Test
    public void deviceDisabledByAdminShowsReasonWithRetry() {
        // A 403 carrying DEVICE_DISABLED stays on the activation screen with the admin reason and
        // a retry button, unlike the plain refusal above.
        server.setRegisterRefusal("403:DEVICE_DISABLED");
        MainActivity activity = start();
        runUntil(() -> showing(activity, "COBA LAGI"));
        assertTrue(showing(activity, "Aktivasi Perangkat"));
        assertTrue(showing(activity, "Perangkat dinonaktifkan oleh admin."));
    }
}
