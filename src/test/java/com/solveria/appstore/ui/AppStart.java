/*
 * Runs one full start under Robolectric and prints the visible texts at each stage: after
 * onCreate, during the splash, on the activation screen, right after pressing the status button,
 * and once the screen returns.
 */
package com.solveria.appstore.ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): the stand-in server and MainActivity under Robolectric from onCreate,
 * through the splash, the device list and the activation check; prints what is on screen, then
 * presses "CEK STATUS AKTIVASI" once and prints the screen again. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestBase {
    @Test
    public void run() {
        MainActivity activity = AppTestBase.start();
        System.out.println("[start] " + texts(activity));
        // First waits for the splash bar to exist, then for it to show progress or be removed, so
        // the splash line shows the splash mid-way.
        runUntil(() -> activity.splashProgressBar != null);
        runUntil(() -> activity.splashProgressBar == null || activity.splashProgressBar.getProgress() > 0);
        System.out.println("[splash] " + texts(activity));
        runUntil(() -> showing(activity, "CEK STATUS AKTIVASI"));
        System.out.println("[screen] " + texts(activity));
        click(activity, "CEK STATUS AKTIVASI");
        // Printed straight after the click, before the looper runs, so this captures the immediate
        // switch.
        System.out.println("[check] " + texts(activity));
        runUntil(() -> showing(activity, "CEK STATUS AKTIVASI"));
        System.out.println("[screen] " + texts(activity));
    }
}
