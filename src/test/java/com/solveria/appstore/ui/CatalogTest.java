/*
 * Checks the catalog flow end to end: the apps screen built from the served catalog, reloads, the
 * offline fallback to the saved copy, malformed answers, a refused session and search. Each test
 * first changes what the server returns or stores, then starts the activity through a base-class
 * helper. It then waits with runUntil for a condition on the visible texts, the request counters
 * or activity fields. The base class supplies the server, the data folder and the view helpers
 * used by every test.
 */
package com.solveria.appstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import android.support.v4.media.session.CatalogSupport;

import app.task.Screen;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** The catalog jobs: the apps screen, reload, offline mode, bad answers, a refused session, search. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest extends AppTestBase {
    @Test
    public void appsScreenListsTheCatalogWithIconsAndInstallButtons() {
        MainActivity activity = startApps();
        assertTrue(showing(activity, "Catatan TV"));
        assertTrue(showing(activity, "Pemutar video lokal dengan remote."));
        assertTrue(showingPart(activity, "Terakhir diperbarui "));
        assertTrue(showingPart(activity, " yang lalu"));
        // The served catalog holds three apps, and each row gets exactly one Install button.
        assertEquals(3, texts(activity).stream().filter("Install"::equals).count());
        // Icons load in the background, so the test waits for both cached entries. The third app
        // never gets one, even after the wait.
        runUntil(() -> activity.iconCache.containsKey("catatan-tv") && activity.iconCache.containsKey("pemutar-tv"));
        assertFalse(activity.iconCache.containsKey("radio-lokal"));
    }

    @Test
    public void emptyCatalogSaysSo() throws IOException {
        // Replacing the served file before the start means the first load already sees an empty
        // array. An empty array is a valid catalog with no entries, not a format error.
        Files.write(data.resolve("apps/hg680p.json"), "[]".getBytes(StandardCharsets.UTF_8));
        MainActivity activity = startApps();
        assertTrue(showing(activity, "Belum ada aplikasi yang tersedia"));
    }

    @Test
    public void reloadRunsOneLoadAtATimeAndSaysSo() {
        MainActivity activity = startApps();
        // startApps has already fetched the catalog once, so later counts are measured from this
        // baseline.
        int before = server.requests("/api/devices/hg680p/apps");
        ArrayList<View> refresh = new ArrayList<>();
        // The toolbar refresh control is found by its content description, not its text, so the
        // flag must be FIND_VIEWS_WITH_CONTENT_DESCRIPTION.
        activity.rootLayout.findViewsWithText(refresh, "Muat ulang katalog", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        refresh.get(0).performClick();
        // The second click lands while the first load is still running. The assertion below proves
        // it is ignored: only one extra request reaches the server.
        refresh.get(0).performClick();
        runUntil(() -> showing(activity, "Katalog Berhasil Diperbarui"));
        assertEquals(before + 1, server.requests("/api/devices/hg680p/apps"));
        click(activity, "Pengaturan");
        // The settings entry with the same label starts a separate load once the first has
        // finished, bringing the count to the baseline plus two.
        click(activity, "Muat ulang katalog");
        runUntil(() -> server.requests("/api/devices/hg680p/apps") == before + 2 && showing(activity, "Katalog Berhasil Diperbarui"));
    }

    /**
     * Clicks the first view whose content description matches the reload label; it throws if none
     * is found.
     */
    private static void refresh(MainActivity activity) {
        ArrayList<View> refresh = new ArrayList<>();
        activity.rootLayout.findViewsWithText(refresh, "Muat ulang katalog", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        refresh.get(0).performClick();
    }

    @Test
    public void serverDownShowsTheSavedCatalogOfflineElseSaysWhy() {
        MainActivity activity = startApps();
        // The catalog was already loaded once, so a saved copy exists before the server starts
        // failing.
        server.failWith("/api/devices/hg680p/apps", 503);
        refresh(activity);
        // The saved copy was just written, so the offline banner reports its age as just now.
        runUntil(() -> showing(activity, "Mode offline \u2014 data terakhir diperbarui baru saja."));
        assertTrue(showing(activity, "Catatan TV"));
        assertTrue(showing(activity, "Muat ulang"));
        // assertTrue also proves the cache file existed. Without it, the next reload has nothing
        // to fall back on and must show the error state with no app rows.
        assertTrue(CatalogSupport.catalogCacheFile(activity, "hg680p").delete());
        click(activity, "Muat ulang");
        runUntil(() -> showing(activity, "Katalog tidak tersedia"));
        assertTrue(showing(activity, "Server atau jaringan tidak dapat dihubungi."));
        assertFalse(showing(activity, "Catatan TV"));
    }

    @Test
    public void bodyThatIsNotACatalogIsReported() throws IOException {
        // Valid JSON whose apps field is a boolean rather than a list must be reported as an
        // invalid format, not shown as an empty catalog.
        Files.write(data.resolve("apps/hg680p.json"), "{\"apps\": true}".getBytes(StandardCharsets.UTF_8));
        MainActivity activity = startApps();
        assertTrue(showing(activity, "Katalog tidak tersedia"));
        assertTrue(showing(activity, "Format katalog aplikasi dari server tidak valid."));
    }

    @Test
    public void refusedSessionChecksTheActivationAgainAndOpensItsScreen() {
        MainActivity activity = startApps();
        server.failWith("/api/devices/hg680p/apps", 401);
        // Counts register calls before the refusal, so exactly one new activation check can be
        // asserted.
        int checks = server.requests("/api/activation/register");
        refresh(activity);
        runUntil(() -> showing(activity, "Aktivasi Perangkat"));
        assertEquals(checks + 1, server.requests("/api/activation/register"));
        assertTrue(showing(activity, "Perangkat menunggu persetujuan admin. Hubungi admin untuk mengaktifkan perangkat ini."));
        assertTrue(showing(activity, "COBA LAGI"));
    }

    @Test
    public void noStoredActivationOpensTheActivationScreen() {
        MainActivity activity = startHome();
        activity.getSharedPreferences("solveria_activation", 0).edit().clear().commit();
        click(activity, "Lihat aplikasi");
        runUntil(() -> showing(activity, "Aktivasi Perangkat"));
        assertEquals(0, server.requests("/api/devices/hg680p/apps"));
    }

    @Test
    public void searchLoadsTheCatalogFirstAndListsMatches() {
        MainActivity activity = startHome();
        click(activity, "Cari aplikasi...");
        assertTrue(showing(activity, "Cari Aplikasi"));
        click(activity, "Cari");
        // An empty query is rejected with a prompt, before any loading starts.
        assertTrue(showing(activity, "Masukkan kata kunci terlebih dahulu."));
        searchFor(activity, "tv");
        assertTrue(showing(activity, "Mencari Aplikasi"));
        runUntil(() -> activity.currentScreen == Screen.SEARCH);
        assertTrue(showing(activity, "Hasil pencarian"));
        // Two apps match "tv" and Radio Lokal does not, so the count line and the rows must agree.
        assertTrue(showing(activity, "2 aplikasi ditemukan untuk \"tv\""));
        assertTrue(showing(activity, "Catatan TV"));
        assertFalse(showing(activity, "Radio Lokal"));
        activity.onBackPressed();
        click(activity, "Cari aplikasi...");
        searchFor(activity, "XYZ");
        // Asserted without waiting: the second search is expected to answer at once from the
        // catalog already loaded by the first one.
        assertTrue(showing(activity, "Tidak ada aplikasi ditemukan"));
    }

    @Test
    public void cancellingTheSearchLoadDropsTheAnswer() {
        MainActivity activity = startHome();
        click(activity, "Cari aplikasi...");
        searchFor(activity, "tv");
        click(activity, "Batal");
        // Waits until the request has reached the server, then idles a second so a late answer
        // would have arrived. Staying on HOME with an empty catalogApps shows the answer was
        // dropped.
        runUntil(() -> server.requests("/api/devices/hg680p/apps") == 1);
        idleFor(1000);
        assertEquals(Screen.HOME, activity.currentScreen);
        assertTrue(activity.catalogApps.isEmpty());
    }

    /**
     * Types the query into the first text field of the most recently shown dialog, then presses
     * Cari.
     */
    private static void searchFor(MainActivity activity, String query) {
        field(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText(query);
        click(activity, "Cari");
    }

    /**
     * Depth-first search in child order that returns the first EditText found. A view that is not
     * a ViewGroup ends the loop at once, and the result is null when no field exists.
     */
    private static EditText field(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int index = 0; view instanceof ViewGroup && index < ((ViewGroup) view).getChildCount(); index++) {
            EditText found = field(((ViewGroup) view).getChildAt(index));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
