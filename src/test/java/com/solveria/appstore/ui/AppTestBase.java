/*
 * Shared harness for the UI tests. It starts one StubServer per class over a temp data folder and
 * re-copies stubs/data into that folder before every test. It also resets the server's counters
 * and failures, the server property, keystore provider, model, Android release and install
 * permission. Helpers launch MainActivity, advance the main looper by time or task by task while
 * app threads talk to the server, and reach the later screens in a fixed order: startBehindCheck,
 * then startHome, then startApps. Texts are read and clicks found by walking visible views, with
 * open dialogs included.
 */
package com.solveria.appstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import activation.ActivationResult;
import activation.ActivationStatus;
import app.task.Screen;
import app.ui.tasks.UiTask;

import androidx.core.content.FileProvider;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import stub.AndroidKeyStoreProvider;
import stub.StubServer;

/**
 * Starts the stand-in server once per test class and drives MainActivity under Robolectric: the
 * main looper runs in steps while the app's own threads talk to the server.
 */
public abstract class AppTestBase {
    static StubServer server;
    /** The data the stand-in serves: a copy of stubs/data, laid anew before each test so a test may edit it. */
    static Path data;

    @BeforeClass
    public static void startServer() throws IOException {
        // The server serves from this folder, so edits a test makes under data are what the app
        // receives.
        data = Files.createTempDirectory("stub-data");
        server = StubServer.start(data.toFile());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetServer() throws IOException {
        // Relative path, so it resolves against the working directory the tests run in.
        Path shipped = Paths.get("stubs/data");
        try (Stream<Path> files = Files.walk(shipped)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // Skips targets that already exist as directories, such as data itself. Files.walk
                // lists a directory before its contents, so on the first run a subfolder is
                // created empty before its files are copied into it. Shipped files are
                // overwritten, but files a test added are left in place.
                if (!Files.isDirectory(data.resolve(shipped.relativize(file).toString()))) {
                    Files.copy(file, data.resolve(shipped.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // Clears request counts and configured failures, redirects and refusals so counts such as
        // the register total start at zero in each test.
        server.clear();
        // Restores the address after tests that point the app at an unreachable server.
        System.setProperty("solveria.server", server.url());
        AndroidKeyStoreProvider.install();
        // Every test starts as the model and Android release that the detection and activation
        // tests expect, unless a test overrides them before starting.
        ShadowBuild.setModel("HG680P");
        ShadowBuild.setVersionRelease("9");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
    }

    /** FileProvider keeps each authority's roots for the process; every test has its own folders. */
    @Before
    public void forgetFileProviderRoots() throws ReflectiveOperationException {
        // sCache is private and static, so it is reached by reflection and cleared with a static
        // get(null).
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Holds the most recent launch; each start() replaces it.
     */
    static ActivityController<MainActivity> controller;

    static MainActivity start() {
        // setup() runs create, start and resume, so the returned activity has already queued its
        // start work on the main looper.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** The activity without its start task, for the rules tests that run the looper themselves. */
    static MainActivity startQuietly() {
        MainActivity activity = start();
        // Drops every queued main-handler callback and message, including the start flow, leaving
        // the looper empty for the test.
        activity.mainHandler.removeCallbacksAndMessages(null);
        return activity;
    }

    /** Runs the main looper until the condition holds, failing after 20 seconds. */
    static void runUntil(BooleanSupplier condition) {
        // The deadline is wall-clock time, because the app's network threads run in real time.
        long deadline = System.currentTimeMillis() + 20000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // Each round advances the paused main looper by 50 ms of simulated time, then sleeps 5
            // ms of real time so background threads can post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A stored activation, as a device keeps it after its licence was confirmed. */
    static void storeActivation(Context context) {
        // UTC with milliseconds and a literal Z, the form ActivationRulesTest also uses for its
        // expired date.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The expiry is 30 days ahead: 86400000L × 30 = 2,592,000,000 ms. The L suffix keeps the
        // product out of int overflow.
        context.getSharedPreferences("solveria_activation", 0).edit().putString("activation_token", "stored-token")
                .putString("activation_token_expires_at", format.format(new Date(System.currentTimeMillis() + 86400000L * 30)))
                .commit();
    }

    /**
     * Starts the app, lets the licence stand-in refuse, then hands over an ACTIVE result the way
     * the app itself does (UiTask kind 6) with a stored activation: the run begins behind the check.
     */
    static MainActivity startBehindCheck() {
        MainActivity activity = start();
        // Waits for the refused check, with the device list already loaded, so the later routing
        // has devices to match.
        runUntil(() -> activity.devicesLoaded && showing(activity, "CEK STATUS AKTIVASI"));
        storeActivation(activity);
        // Compares wall-clock time against the activity's splashStartTime and waits until at least
        // 1800 ms have passed before handing over the result.
        runUntil(() -> System.currentTimeMillis() - activity.splashStartTime >= 1800L);
        activity.mainHandler.post(new UiTask(activity, 6,
                new ActivationResult(ActivationStatus.ACTIVE, activity.activationToken, "Perangkat aktif.", false, 0)));
        // Steps one task at a time, so the caller gets the first screen shown after the splash.
        stepUntil(() -> activity.currentScreen != Screen.SPLASH);
        return activity;
    }

    /** Starts behind the check and continues from the detected HG680P to its home screen. */
    static MainActivity startHome() {
        MainActivity activity = startBehindCheck();
        runUntil(() -> activity.currentScreen == Screen.DETECTION_RESULT);
        click(activity, "Lanjutkan");
        return activity;
    }

    /** From home to the apps screen, through its loading row, until the catalog answer is shown. */
    static MainActivity startApps() {
        MainActivity activity = startHome();
        click(activity, "Lihat aplikasi");
        assertEquals(Screen.APPS, activity.currentScreen);
        assertTrue(showing(activity, "Memuat katalog..."));
        runUntil(() -> !showing(activity, "Memuat katalog..."));
        return activity;
    }

    /**
     * Runs the main looper one task at a time until the condition holds, so that a screen an
     * animation replaces at once can still be seen.
     */
    static void stepUntil(BooleanSupplier condition) {
        // Gives up after 1001 tasks, counted in tasks rather than time.
        for (int step = 0; !condition.getAsBoolean(); step++) {
            if (step > 1000) {
                throw new AssertionError("timed out");
            }
            // If the queue is empty, runOneTask has nothing to do, so a condition that never comes
            // true reaches the step limit.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** What the activity and its open dialog show. */
    static List<String> texts(MainActivity activity) {
        List<String> texts = new ArrayList<>();
        // Activity texts come first in tree order, then each showing dialog in the order dialogs
        // were shown.
        collect(activity.rootLayout, texts);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), texts);
            }
        }
        return texts;
    }

    static boolean showing(MainActivity activity, String text) {
        // Needs an exact match of a whole text. showingPart below accepts a substring.
        return texts(activity).contains(text);
    }

    static boolean showingPart(MainActivity activity, String part) {
        for (String text : texts(activity)) {
            if (text.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /** Clicks the nearest clickable view holding this text, in the newest open dialog first. */
    static void click(MainActivity activity, String text) {
        View view = null;
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches dialogs from the last shown backwards, and stops at the first showing dialog
        // that holds the text.
        for (int index = dialogs.size() - 1; index >= 0 && view == null; index--) {
            if (dialogs.get(index).isShowing()) {
                view = find(dialogs.get(index).getWindow().getDecorView(), text);
            }
        }
        if (view == null) {
            // The activity tree is searched only when no showing dialog holds the text.
            view = find(activity.rootLayout, text);
        }
        if (view == null) {
            throw new AssertionError("not shown: " + text + " in " + texts(activity));
        }
        // The match is often a label inside a clickable row, so the walk climbs parents to the
        // first clickable view. The text must therefore have a clickable ancestor.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // GONE and INVISIBLE both hide the whole subtree, so hidden screens kept in the tree do
        // not match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The text must match exactly, and the first match in depth-first child order wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int index = 0; index < group.getChildCount(); index++) {
                View found = find(group.getChildAt(index), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void collect(View view, List<String> texts) {
        // Uses the same visibility rule as find, so texts() lists only what a click could reach.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int index = 0; index < group.getChildCount(); index++) {
                collect(group.getChildAt(index), texts);
            }
        }
    }
}
