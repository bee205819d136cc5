/*
 * Tests the routing rules behind activation by calling the activity's own steps directly instead
 * of clicking. It covers model and Android release matching against the shipped device list, the
 * choice of first screen from saved preferences, and where back leads from each screen.
 * withDevices loads stubs/data/devices.json straight into the activity, so the rules run without
 * waiting for the network.
 */
package com.solveria.appstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.media.session.CatalogSupport;

import app.task.MainActivityTask;
import app.task.Screen;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** The rules behind the first screens: model and version matching, routing, the back switch. */
@RunWith(RobolectricTestRunner.class)
public class BehindCheckRulesTest extends AppTestBase {
    private static MainActivity withDevices() throws Exception {
        MainActivity activity = start();
        // Parses the shipped file itself and marks the list loaded, so routing behaves as after a
        // successful download.
        activity.devices = CatalogSupport.parseItems(new String(Files.readAllBytes(Paths.get("stubs/data/devices.json")), "UTF-8"));
        activity.devicesLoaded = true;
        return activity;
    }

    private static String detect(MainActivity activity, String model, String release) {
        ShadowBuild.setModel(model);
        ShadowBuild.setVersionRelease(release);
        // Detection task kind 5 acts on the DETECTING screen, so the screen is set first.
        activity.currentScreen = Screen.DETECTING;
        new MainActivityTask(activity, 5).run();
        if (showing(activity, "Perangkat Tidak Terdeteksi")) {
            return null;
        }
        // On the detected screen, the fifth visible text is the matched device's display name.
        // Null stands for no match.
        return texts(activity).get(4);
    }

    @Test
    public void modelAndVersionMatching() throws Exception {
        MainActivity activity = withDevices();
        // The model is matched after trimming and ignoring case.
        assertEquals("Fiberhome HG680P", detect(activity, " hg680p ", "9"));
        // A release of "09.1.0" still matches a device listed for Android 9.
        assertEquals("Fiberhome HG680P", detect(activity, "HG680P", "09.1.0"));
        assertEquals("ZTE B860H v5", detect(activity, "B860H_V5.0", "9"));
        // A release the entry does not list, or one that is not numeric, gives no match.
        assertNull(detect(activity, "HG680P", "11"));
        assertNull(detect(activity, "HG680P", "Tiramisu"));
        assertEquals("ZTE B866F", detect(activity, "b866f", "14"));
        // A blank model matches nothing.
        assertNull(detect(activity, "  ", "9"));
        activity.currentScreen = Screen.HOME;
        // Run on HOME, the same task leaves the screen alone.
        new MainActivityTask(activity, 5).run();
        assertEquals(Screen.HOME, activity.currentScreen);
    }

    @Test
    public void firstRunAndSavedDeviceRouting() throws Exception {
        MainActivity activity = withDevices();
        // No saved device yet, so routing starts detection.
        activity.routeInitialScreen();
        assertEquals(Screen.DETECTING, activity.currentScreen);
        activity.prefs().edit().putString("selected_device", "b866f").putBoolean("initial_device_setup_completed", true).commit();
        // A saved device with setup completed goes straight home.
        activity.routeInitialScreen();
        assertEquals(Screen.HOME, activity.currentScreen);
        activity.deviceDetectPending = true;
        // A pending detection request takes precedence over the saved device.
        activity.routeInitialScreen();
        assertEquals(Screen.DETECTING, activity.currentScreen);
        activity.deviceDetectPending = false;
        // A saved id that is not in the device list is treated as if no device were saved.
        activity.prefs().edit().putString("selected_device", "removed-device").commit();
        activity.routeInitialScreen();
        assertEquals(Screen.DETECTING, activity.currentScreen);
        activity.devicesLoaded = false;
        // Without a loaded device list, routing always ends on the catalog error, whatever is
        // saved.
        activity.routeInitialScreen();
        assertEquals(Screen.CATALOG_ERROR, activity.currentScreen);
    }

    @Test
    public void backSwitch() throws Exception {
        MainActivity activity = withDevices();
        activity.prefs().edit().putString("selected_device", "hg680p").commit();
        // With a saved device, back from each of these screens leads home.
        for (Screen screen : new Screen[]{Screen.DETECTING, Screen.DETECTION_RESULT, Screen.DEVICE_SELECTION, Screen.APPS, Screen.SETTINGS,
                Screen.SEARCH}) {
            activity.currentScreen = screen;
            activity.onBackPressed();
            assertEquals(Screen.HOME, activity.currentScreen);
        }
        int[] runs = new int[1];
        activity.currentScreen = Screen.CATALOG_ERROR;
        // A Kotlin function, hence the Unit return. The counter shows how many times it ran.
        activity.pendingBackAction = () -> {
            runs[0]++;
            return kotlin.Unit.INSTANCE;
        };
        activity.onBackPressed();
        // The first back press clears the pending action.
        assertNull(activity.pendingBackAction);
        activity.onBackPressed();
        assertEquals(1, runs[0]);
        // By the second press the action has run exactly once, and the activity is finishing.
        assertTrue(activity.isFinishing());
        // Preferences are shared by every activity in the app, so the saved device is removed
        // before the next instance is made.
        activity.prefs().edit().remove("selected_device").commit();
        MainActivity other = withDevices();
        other.currentScreen = Screen.SETTINGS;
        // With no saved device there is no home to return to, so back from settings finishes the
        // activity.
        other.onBackPressed();
        assertFalse(other.currentScreen == Screen.HOME);
        assertTrue(other.isFinishing());
    }
}
