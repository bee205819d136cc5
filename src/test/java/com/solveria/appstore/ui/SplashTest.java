package com.solveria.appstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.task.Screen;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Test
    public void startShowsSplashImageThenSplashScreenWithProgress() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Screen.SPLASH, activity.currentScreen);
        ImageView image = (ImageView) activity.rootLayout.getChildAt(0);
        assertEquals(2131165336, shadowOf(image.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        ProgressBar bar = activity.splashProgressBar;
        assertNotNull(bar);
        assertEquals(1000, bar.getMax());
        assertTrue(Views.texts(activity.rootLayout).contains("Menyiapkan LUMORA APP STORE..."));
    }
}
