/*
 * Checks start-up: the activity opens on the SPLASH screen with an image as the root layout's
 * first child. After 1.8 seconds, a progress bar with a maximum of 1000 and the preparing text are
 * shown.
 */
package com.solveria.appstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ProgressBar;

import app.task.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends AppTestBase {
    @Test
    public void startShowsSplashImageThenSplashScreenWithProgress() {
        MainActivity activity = start();
        assertEquals(Screen.SPLASH, activity.currentScreen);
        ImageView image = (ImageView) activity.rootLayout.getChildAt(0);
        // The splash image must come from this exact drawable resource id.
        assertEquals(2131165336, shadowOf(image.getDrawable()).getCreatedFromResId());
        idleFor(1800);
        ProgressBar bar = activity.splashProgressBar;
        assertNotNull(bar);
        assertEquals(1000, bar.getMax());
        assertTrue(showing(activity, "Menyiapkan LUMORA APP STORE..."));
    }
}
