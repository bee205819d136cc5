/*
 * Each run either reposts itself 50 ms later or stops for good. It stops when the splash is gone
 * or has been replaced, or after it completes the splash itself, writing splashStartTime, which
 * the activity's other splash code also reads.
 */
package splash;

import android.widget.ProgressBar;
import android.widget.TextView;

import app.task.MainActivityTask;

import com.solveria.appstore.ui.MainActivity;

/**
 * Drives the splash bar (max 1000) and its percent text from splashStartTime, reposting itself on
 * mainHandler while the splash is up. It completes the splash the same way UiTask kind 6 does when
 * the activation result arrives first and the 1800 ms minimum has not yet passed.
 */
public final class SplashTicker implements Runnable {
    public final MainActivity activity;

    /**
     * The activity passes a lambda kind (10); this ticker has only the one behaviour.
     */
    public SplashTicker(int kind, MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        long startTime = activity.splashStartTime;
        // A zero start time means the splash was already completed; a different ticker means a
        // newer splash replaced this one.
        if (startTime == 0L || activity.splashTicker != this || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Uses the wall clock, so a clock change shifts elapsed; a negative value is clamped to 0
        // below.
        long elapsed = System.currentTimeMillis() - startTime;
        ProgressBar bar = activity.splashProgressBar;
        TextView percentText = activity.splashPercentText;
        // Completion needs all three conditions: activationInProgress and splashDone both true,
        // and at least 1800 ms since the start.
        if (activity.activationInProgress && activity.splashDone && elapsed >= 1800L) {
            if (bar != null) {
                bar.setProgress(1000);
            }
            if (percentText != null) {
                percentText.setText("100%");
            }
            // Zeroing the start time keeps a late UiTask result from completing the splash again.
            activity.splashStartTime = 0L;
            activity.dismissSplashProgress();
            // MainActivityTask kind 4 runs 160 ms later, after the bar has been shown at 100%.
            activity.mainHandler.postDelayed(new MainActivityTask(activity, 4), 160L);
            return;
        }
        // Linear to 900 over the first 1800 ms, then creeping toward 990 while activation is
        // still running, so the bar never shows full before the splash really ends.
        int progress;
        if (elapsed < 1800L) {
            // Example: elapsed 900 ms gives 450, shown as 45%.
            progress = (int) (Math.max(elapsed, 0L) * 900L / 1800L);
        } else {
            // Example: elapsed 4800 ms gives 900 + (int)(90 × (1 − e^−1)) = 900 + 56 = 956. The
            // cast keeps the added part at 89 or less, so the bar stops at 989 at most.
            progress = 900 + (int) (90.0 * (1.0 - Math.exp(-(elapsed - 1800L) / 3000.0)));
        }
        if (bar != null) {
            bar.setProgress(progress);
        }
        if (percentText != null) {
            // Integer division drops the last digit, e.g. 956 shows as 95%.
            percentText.setText((progress / 10) + "%");
        }
        // Reposting this same instance keeps activity.splashTicker == this true on the next run.
        activity.mainHandler.postDelayed(this, 50L);
    }
}
