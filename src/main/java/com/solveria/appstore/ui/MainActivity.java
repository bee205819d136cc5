/*
 * Runs a single-activity app store for TV boxes by swapping whole screens inside rootLayout:
 * splash, activation, device detection and selection, home, app list, search, settings and catalog
 * error. Each screen records itself in currentScreen, and onBackPressed and navigate read that
 * value. Screens are built in code from a few helpers such as createText, addText, buildCard,
 * buildShell and the background factories, with every size going through dp. App downloads start
 * in startAppDownload, are tracked by id in pendingDownloads, and end in handleDownloadComplete or
 * onDownloadCancelled. Self-updates use pendingUpdate, pendingUpdateDownloadId and the update_*
 * preference keys. Dialogs, toasts and progress pollers run on mainHandler, and onDestroy stops
 * them and clears the handler queue.
 */
package com.solveria.appstore.ui;

import activation.ActivationClient;
import activation.ActivationResultHandler;

import app.activation.ActivationCallback;
import app.activation.AppItem;
import app.activation.AppUpdateInfo;
import app.activation.DeviceProfile;

import app.download.DownloadEntry;
import app.download.DownloadSnapshot;
import app.download.Downloader;

import app.install.InstallState;

import app.task.ActionClickListener;
import app.task.CatalogActionTask;
import app.task.CatalogResultHandler;
import app.task.ConditionalClickListener;
import app.task.CoverImageView;
import app.task.DeviceAction;
import app.task.DeviceDialogClickListener;
import app.task.DialogActionTask;
import app.task.DialogCancelAction;
import app.task.DialogClearListener;
import app.task.DialogResultCallback;
import app.task.DialogShowAction;
import app.task.DownloadProgressPoller;
import app.task.EnableFlagCallback;
import app.task.FixedHeightScrollView;
import app.task.FocusBackgroundListener;
import app.task.ImageTask;
import app.task.InstallCancelListener;
import app.task.InstallCompletionTask;
import app.task.InstallFinishTask;
import app.task.InstallSourceAction;
import app.task.LoadAction;
import app.task.MainActionTask;
import app.task.MainActivityTask;
import app.task.MessageDialogConfig;
import app.task.MessageType;
import app.task.MultiModeClickListener;
import app.task.NavItemFocusListener;
import app.task.RefreshSectionCallback;
import app.task.ReloadCallback;
import app.task.ReloadOnCancelListener;
import app.task.ResultHandler;
import app.task.Screen;
import app.task.UnitCallback;
import app.task.ViewUpdater;

import app.util.result.Pair;
import app.util.result.SynchronizedLazy;

import app.util.DialogHolder;

import app.ui.tasks.LayoutFactory;

import format.HexFormat;

import app.session.ActivationSession;

import splash.SplashTicker;

import android.support.v4.media.session.CatalogSupport;

import com.solveria.appstore.R;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.emoji2.text.DownloadProgressViews;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Many fields are public because task and listener objects receive this activity in their
 * constructors, and those objects may read or change the fields directly.
 */
public final class MainActivity extends FragmentActivity {
    /**
     * Shared palette. Color.rgb gives fully opaque colours; for example colorBackdrop is red 3,
     * green 8, blue 18.
     */
    public static final int colorBackdrop = Color.rgb(3, 8, 18);
    public static final int colorPanelDeep = Color.rgb(5, 12, 23);
    public static final int colorPanel = Color.rgb(11, 21, 38);
    public static final int colorCardRaised = Color.rgb(20, 36, 58);
    public static final int colorCardActive = Color.rgb(16, 41, 74);
    public static final int colorIconWell = Color.rgb(5, 12, 22);
    public static final int colorStroke = Color.rgb(41, 64, 93);
    public static final int colorAccentBlue = Color.rgb(22, 131, 255);
    public static final int colorAccentLight = Color.rgb(73, 161, 255);
    public static final int colorAccentPale = Color.rgb(122, 185, 255);
    public static final int colorTextPrimary = Color.rgb(247, 250, 255);
    public static final int colorTextSecondary = Color.rgb(195, 208, 227);
    public static final int colorTextMuted = Color.rgb(130, 147, 170);
    public static final int colorToastSurface = Color.rgb(10, 21, 38);
    public static final int colorSuccess = Color.rgb(54, 217, 139);
    public static final int colorWarning = Color.rgb(255, 181, 71);
    public static final int colorError = Color.rgb(255, 90, 104);
    /**
     * Passed to every catalog load and update check. onActivationFailed also shows it as the
     * device id on the activation screen, as an empty string when null.
     */
    public String activationToken;
    /**
     * When true, routeInitialScreen goes to device detection even if a device is already saved and
     * setup is complete.
     */
    public boolean deviceDetectPending;
    /**
     * Id of the self-update download in progress. onUpdateDownloadComplete ignores any other id,
     * and checkForUpdate uses this field together with pendingUpdate to reopen the progress dialog
     * instead of checking again.
     */
    public Long pendingUpdateDownloadId;
    public AppUpdateInfo pendingUpdate;
    public AlertDialog updateDialog;
    /**
     * Poller posted on mainHandler by showUpdateDownload. dismissUpdateDialog always removes it
     * before deciding whether to close the dialog.
     */
    public DownloadProgressPoller updateProgressTicker;
    public ObjectAnimator updateProgressAnimator;
    /**
     * Makes showHome schedule its delayed hint task at most once for the life of this activity
     * instance.
     */
    public boolean hintShown;
    /**
     * Scroll view of the current shell. navigate scrolls it to the top when the chosen section is
     * already shown, and showDeviceSelection sets it to null because that screen has no shell.
     */
    public ScrollView contentScroll;
    public LinearLayout appListLayout;
    /**
     * Guard for reloadAppList. While it is true, further reload requests return at once.
     */
    public boolean appListLoading;
    public LinearLayout toastLayout;
    /**
     * When non-null at onResume, this file and pendingInstallApp are taken, both fields are
     * cleared, and a task is posted with them, so the work happens once.
     */
    public File pendingInstallFile;
    public AppItem pendingInstallApp;
    /**
     * Only when this is true and devices is non-empty do detection, selection and routing proceed;
     * otherwise the catalog error screen is shown.
     */
    public boolean devicesLoaded;
    /**
     * Text for the catalog error screen. A null value falls back to a generic connection hint
     * there.
     */
    public String catalogError;
    /**
     * One-shot back handler for the screen whose ordinal is 3. onBackPressed clears it and runs
     * it, and routeInitialScreen sets it only when it is empty.
     */
    public Function0 pendingBackAction;
    /**
     * Progress dialog of the current app download. It is paired with downloadTicker and
     * downloadAnimator, and dismissDownloadDialog stops and clears all three together.
     */
    public AlertDialog downloadDialog;
    public DownloadProgressPoller downloadTicker;
    public ObjectAnimator downloadAnimator;
    /**
     * Wall-clock time, in milliseconds, at which showSplash was entered.
     */
    public long splashStartTime;
    public boolean splashDone;
    public ProgressBar splashProgressBar;
    public TextView splashPercentText;
    /**
     * Runnable posted by showSplash. dismissSplashProgress removes it and drops the splash view
     * references kept next to it.
     */
    public SplashTicker splashTicker;
    public ObjectAnimator loadingAnimator;
    public FrameLayout rootLayout;
    public boolean activationInProgress;
    /**
     * Built on first use. prefs() casts its value to SharedPreferences, and every read and write
     * of saved state goes through it.
     */
    public final SynchronizedLazy prefsLazy;
    /**
     * Lazy holder whose value the code casts to ActivationClient, both for activation and for
     * update checks.
     */
    public final SynchronizedLazy activationManagerLazy;
    /**
     * Maps a download id to a Pair of the AppItem and its target File. handleDownloadComplete and
     * onDownloadCancelled both remove the entry, so whichever runs second finds nothing and stops.
     */
    public final LinkedHashMap pendingDownloads;
    /**
     * Bitmaps keyed by appId. It is a concurrent map because loadAppIcon starts icon loading on
     * separate threads.
     */
    public final ConcurrentHashMap iconCache;
    /**
     * Home, apps and settings nav items, in that order. Each buildShell call refills the array and
     * selectNav reads it, so it always refers to the current shell.
     */
    public final View[] navViews;
    /**
     * Posted by showToast with a five-second delay. clearToast removes it before a new toast is
     * shown.
     */
    public final MainActivityTask hideToastTask;
    /**
     * Device list held as an untyped object. The code reads it as a List or Iterable of
     * DeviceProfile, and it starts as an empty list.
     */
    public Object devices;
    public final Handler mainHandler;
    /**
     * Catalog cache used by search. While it is empty, performDeviceSearch loads the catalog
     * before searching.
     */
    public List catalogApps;
    /**
     * Screen shown at the moment. navigate uses it to skip rebuilding, and onBackPressed switches
     * on its ordinal.
     */
    public Screen currentScreen;
    /**
     * Typefaces built on first use: body text, the search hint label, and bold for titles and
     * buttons.
     */
    public final SynchronizedLazy bodyFontLazy;
    public final SynchronizedLazy labelFontLazy;
    public final SynchronizedLazy boldFontLazy;

    /**
     * Creates only the lazy holders and the empty state; no view exists until onCreate. The same
     * empty list object starts both devices and catalogApps.
     */
    public MainActivity() {
        prefsLazy = new SynchronizedLazy(new MainActionTask(this, 14));
        activationManagerLazy = new SynchronizedLazy(new MainActionTask(this, 15));
        pendingDownloads = new LinkedHashMap<>();
        iconCache = new ConcurrentHashMap<>();
        navViews = new View[3];
        hideToastTask = new MainActivityTask(this, 3);
        List empty = CollectionsKt.emptyList();
        devices = empty;
        mainHandler = new Handler(Looper.getMainLooper());
        catalogApps = empty;
        currentScreen = Screen.HOME;
        bodyFontLazy = new SynchronizedLazy(new MainActionTask(this, 19));
        labelFontLazy = new SynchronizedLazy(new MainActionTask(this, 21));
        boldFontLazy = new SynchronizedLazy(new MainActionTask(this, 2));
    }

    /**
     * Chooses a device picture by matching known model keywords against the device id and display
     * name. Both are lowercased first, and every character that is not a letter or digit is
     * dropped. For example a display name "HG680-P" becomes "hg680p" and matches the second
     * keyword. Keywords are tested in the listed order and the first match wins, so a name
     * containing two keywords gets the picture of the earlier one. With no match the generic
     * picture is returned.
     */
    public static int deviceIconRes(DeviceProfile device) {
        List names = CollectionsKt.listOf(new String[]{device.id, device.displayName});
        ArrayList normalized = new ArrayList<>(names.size());
        Iterator iterator = names.iterator();
        while (iterator.hasNext()) {
            String lower = ((String) iterator.next()).toLowerCase(Locale.ROOT);
            StringBuilder builder = new StringBuilder();
            int length = lower.length();
            for (int index = 0; index < length; index++) {
                char character = lower.charAt(index);
                if (Character.isLetterOrDigit(character)) {
                    builder.append(character);
                }
            }
            normalized.add(builder.toString());
        }
        return containsKeyword(normalized, "hg680fj") ? R.drawable.device_hg680fj
                : containsKeyword(normalized, "hg680p") ? R.drawable.device_hg680p
                : containsKeyword(normalized, "b866f") ? R.drawable.device_b866f
                : containsKeyword(normalized, "b860hv5") ? R.drawable.device_b860hv5
                : containsKeyword(normalized, "b860hv2") ? R.drawable.device_b860hv2
                : containsKeyword(normalized, "b860hv1") ? R.drawable.device_b860hv1 : R.drawable.device_generic;
    }

    /**
     * Returns true when any entry contains the keyword as a substring. The match is
     * case-sensitive, so deviceIconRes passes lowercased entries and lowercase keywords. An empty
     * list returns false.
     */
    public static final boolean containsKeyword(ArrayList list, String keyword) {
        if (list.isEmpty()) {
            return false;
        }
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            if (StringsKt.contains((String) iterator.next(), keyword, false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns a DownloadManager failure reason or an HTTP status into a user message.
     * DownloadManager error constants are tested first. Any value from 400 to 599 is then quoted,
     * so 503 gives "(HTTP 503)", and anything else, including ERROR_UNKNOWN, gets the generic
     * connection hint.
     */
    public static String downloadErrorMessage(int reason) {
        // ERROR_DEVICE_NOT_FOUND is what startAppDownload passes when no external download directory
        // exists.
        if (reason == DownloadManager.ERROR_DEVICE_NOT_FOUND) {
            return "Penyimpanan perangkat tidak ditemukan.";
        }
        if (reason == DownloadManager.ERROR_FILE_ERROR || reason == DownloadManager.ERROR_FILE_ALREADY_EXISTS) {
            return "Berkas tidak dapat disimpan di perangkat.";
        }
        if (reason == DownloadManager.ERROR_CANNOT_RESUME || reason == DownloadManager.ERROR_HTTP_DATA_ERROR) {
            return "Koneksi terputus saat mengunduh. Periksa koneksi internet Anda lalu coba lagi.";
        }
        if (reason == DownloadManager.ERROR_TOO_MANY_REDIRECTS) {
            return "Tautan unduhan bermasalah. Silakan hubungi admin.";
        }
        // Tested before the 400 to 599 range so that 404 gets its own wording instead of the
        // generic server-refused text.
        if (reason == 404) {
            return "Berkas tidak ditemukan di server (HTTP 404). Silakan hubungi admin.";
        }
        if (400 <= reason && reason < 600) {
            return "Server menolak unduhan (HTTP " + reason + "). Coba lagi nanti.";
        }
        return "Periksa koneksi internet Anda lalu coba lagi.";
    }

    /**
     * Depth-first search, in child order, for the first view that is focusable, shown and not
     * fully transparent. A ViewGroup that matches is returned before its own children are
     * searched. Returns null when nothing matches.
     */
    public static View findFirstFocusable(ViewGroup group) {
        int childCount = group.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = group.getChildAt(index);
            if (child.isFocusable() && child.isShown() && child.getAlpha() > 0.0F) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = findFirstFocusable((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Posts a task holding the view onto the view's own queue, so it runs later on the UI thread.
     * Callers use it right after adding views or showing a dialog.
     */
    public static void requestFocusLater(View view) {
        view.post(new androidx.activity.TargetTask(4, view));
    }

    /**
     * Describes how long ago a millisecond timestamp was, using the largest unit whose threshold
     * has passed: minutes under an hour, hours under a day, days under a week, weeks under 30
     * days, and 30-day months after that. Times in the future count as zero, giving "baru saja".
     * Example: 5,400,000 ms is past one hour but under a day, and 5,400,000 / 3,600,000 = 1 gives
     * "1 jam lalu".
     */
    public static String relativeTime(long time) {
        long elapsed = System.currentTimeMillis() - time;
        if (elapsed < 0L) {
            elapsed = 0L;
        }
        return elapsed < 60000L ? "baru saja"
                : elapsed < 3600000L ? elapsed / 60000L + " menit lalu"
                : elapsed < 86400000L ? elapsed / 3600000L + " jam lalu"
                : elapsed < 604800000L ? elapsed / 86400000L + " hari lalu"
                : elapsed < 2592000000L ? elapsed / 604800000L + " minggu lalu"
                : elapsed / 2592000000L + " bulan lalu";
    }

    /**
     * Maps a MessageType by ordinal to an accent colour: 0 gives colorAccentLight, 1 colorSuccess,
     * 2 colorWarning and 3 colorError. Any other ordinal throws.
     */
    public static int dialogAccentColor(MessageType type) {
        switch (type.ordinal()) {
            case 0:
                return colorAccentLight;
            case 1:
                return colorSuccess;
            case 2:
                return colorWarning;
            case 3:
                return colorError;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Uses the same ordinal mapping as dialogAccentColor, so each icon is always tinted with its
     * matching accent.
     */
    public static int dialogIconRes(MessageType type) {
        switch (type.ordinal()) {
            case 0:
                return R.drawable.dialog_info;
            case 1:
                return R.drawable.dialog_success;
            case 2:
                return R.drawable.dialog_warning;
            case 3:
                return R.drawable.dialog_error;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * An update is mandatory when the server flag is set or when minimumVersionCode is greater
     * than 4. The result decides whether the update dialogs can be cancelled and whether the first
     * error action is "Keluar" or "Tutup".
     */
    public static boolean isMandatoryUpdate(AppUpdateInfo update) {
        return update.mandatory || 4 < update.minimumVersionCode;
    }

    /**
     * Returns the trimmed Build.VERSION.RELEASE prefixed with "Android ". A null or blank release
     * gives just "Android".
     */
    public static String androidVersionLabel() {
        String release = Build.VERSION.RELEASE;
        String trimmed;
        if (release != null) {
            trimmed = StringsKt.trim((CharSequence) release).toString();
        } else {
            trimmed = null;
        }
        if (trimmed == null) {
            trimmed = "";
        }
        return StringsKt.isBlank(trimmed) ? "Android" : "Android ".concat(trimmed);
    }

    /**
     * Returns the trimmed Build.MODEL, or a "not known" text when it is null or blank.
     */
    public static String deviceModelLabel() {
        String model = Build.MODEL;
        String trimmed;
        if (model != null) {
            trimmed = StringsKt.trim((CharSequence) model).toString();
        } else {
            trimmed = null;
        }
        if (trimmed == null) {
            trimmed = "";
        }
        return StringsKt.isBlank(trimmed) ? "Tidak diketahui" : trimmed;
    }

    /**
     * This helper and the three after it each call the private superOnBackPressed, which gives
     * objects outside this class a way to run the default back behaviour.
     */
    public static void performDefaultBack(MainActivity activity) {
        activity.superOnBackPressed();
    }

    public static void performDefaultBackPress(MainActivity activity) {
        activity.superOnBackPressed();
    }

    public static void runDefaultBack(MainActivity activity) {
        activity.superOnBackPressed();
    }

    public static void runDefaultBackPress(MainActivity activity) {
        activity.superOnBackPressed();
    }

    /**
     * Calls buildShell with the standard padding: 32dp left, 22dp top and 52dp right on the main
     * column, plus 42dp below the content.
     */
    public static FrameLayout buildShellDefault(MainActivity activity, DeviceProfile device, int selectedIndex, List topItems,
            LinearLayout content) {
        return activity.buildShell(device, selectedIndex, topItems, content, new int[]{32, 22, 52, 42});
    }

    /**
     * Finishes an app download. An id not found in pendingDownloads is ignored, so a repeated call
     * or an already cancelled download does nothing. The progress dialog is closed, and the
     * Downloader status is read and its record removed before any result is shown. On failure the
     * file is deleted and the failure dialog offers a retry. A success whose file has disappeared
     * is reported with reason 1001, DownloadManager.ERROR_FILE_ERROR. Otherwise an install prompt
     * opens.
     */
    public static final void handleDownloadComplete(MainActivity activity, long downloadId) {
        Pair entry = (Pair) activity.pendingDownloads.remove(Long.valueOf(downloadId));
        if (entry == null) {
            return;
        }
        activity.dismissDownloadDialog();
        new Downloader(activity);
        DownloadSnapshot snapshot = Downloader.getSnapshot(downloadId);
        Integer errorReason;
        // A missing snapshot counts as a failure with ERROR_UNKNOWN, which downloadErrorMessage
        // turns into the generic connection hint. STATUS_SUCCESSFUL is the only success; any other
        // status reports its own reason.
        if (snapshot == null) {
            errorReason = DownloadManager.ERROR_UNKNOWN;
        } else if (snapshot.status != DownloadManager.STATUS_SUCCESSFUL) {
            errorReason = snapshot.reason;
        } else {
            errorReason = null;
        }
        new Downloader(activity);
        Downloader.remove(downloadId);
        AppItem app = (AppItem) entry.first;
        File file = (File) entry.second;
        if (errorReason != null) {
            file.delete();
            activity.showDownloadFailed(app, errorReason);
        } else if (!file.exists()) {
            activity.showDownloadFailed(app, 1001);
        } else {
            Pair dialogView = activity.createAppDialogView(app, "Pasang " + app.name + "?");
            View holderView = (View) dialogView.first;
            LinearLayout box = (LinearLayout) dialogView.second;
            addText(activity, box, "Aplikasi sudah selesai diunduh.\nPasang sekarang pada perangkat ini?", 13.0F,
                    colorTextMuted, false, 4, 0, true, false, 320);
            // The holder gets the dialog only after it is created, so the button actions built
            // before the dialog can still reach it through the holder.
            DialogHolder holder = new DialogHolder();
            Button cancelButton = activity.createSecondaryButton("Batal", new DialogActionTask(holder, 0, file));
            Button installButton = activity.createPrimaryButton("Pasang", new InstallCompletionTask(holder, activity, file, app));
            activity.addDialogButtons(box, cancelButton, installButton);
            AlertDialog dialog = new AlertDialog.Builder(activity).setView(holderView).create();
            holder.dialog = dialog;
            activity.styleDialogWindow(dialog);
            dialog.setOnShowListener(new DialogShowAction(activity, dialog, 0));
            // Touching outside cannot close the install prompt. Back still cancels it, and the
            // cancel listener also receives the file.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogCancelAction(0, file));
            dialog.show();
            requestFocusLater(installButton);
        }
    }

    /**
     * Redraws one progress block after a poll. With a known total, the bar shows progress in
     * thousandths clamped to 0..1000 and the label shows percent and sizes; for example 25 MB of
     * 100 MB gives 250, shown as "25%". With a total of zero or less, the bar is hidden and the
     * looping shimmer runs, and the label shows the bytes so far if there are any. The animator is
     * started or cancelled only when its state has to change.
     */
    public static final void updateDownloadProgress(MainActivity activity, DownloadProgressViews holder, int status, long downloaded,
            long total) {
        ProgressBar bar = (ProgressBar) holder.bar;
        View shimmer = (FrameLayout) holder.shimmer;
        ObjectAnimator animator = (ObjectAnimator) holder.animator;
        TextView label = (TextView) holder.label;
        if (total > 0L) {
            // Multiplying by 1000L keeps the arithmetic in long before the division, and coerceIn
            // caps any count above the total at 1000.
            int progress = RangesKt.coerceIn((int) (1000L * downloaded / total), 0, 1000);
            if (animator.isStarted()) {
                animator.cancel();
            }
            // Visibility 8 is GONE and 0 is VISIBLE.
            shimmer.setVisibility(8);
            bar.setVisibility(0);
            bar.setProgress(progress);
            int percent = progress / 10;
            String downloadedSize = Formatter.formatShortFileSize(activity, downloaded);
            String totalSize = Formatter.formatShortFileSize(activity, total);
            label.setText(percent + "%  \u00b7  " + downloadedSize + " / " + totalSize);
        } else {
            bar.setVisibility(8);
            shimmer.setVisibility(0);
            if (!animator.isStarted()) {
                animator.start();
            }
            String text;
            if (downloaded > 0L) {
                text = Formatter.formatShortFileSize(activity, downloaded).concat(" diunduh");
            } else {
                text = "Menyiapkan unduhan...";
            }
            label.setText(text);
        }
        // STATUS_PENDING and STATUS_PAUSED replace whatever label was set above, regardless of the
        // byte counts.
        if (status != DownloadManager.STATUS_PENDING) {
            if (status == DownloadManager.STATUS_PAUSED) {
                label.setText("Menunggu koneksi internet...");
            }
        } else {
            label.setText("Menyiapkan unduhan...");
        }
    }

    /**
     * Streams the file through SHA-256 in 8 KiB reads and returns the digest as hex text with no
     * separators. The stream is closed on both paths by closeFinally; a failing read closes the
     * stream and then rethrows. An empty file gives the digest of zero bytes.
     */
    public static String sha256Hex(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        FileInputStream stream = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            while (true) {
                int read = stream.read(buffer);
                // read returns -1 at end of file. A return of 0 also ends the loop.
                if (read <= 0) {
                    break;
                }
                digest.update(buffer, 0, read);
            }
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                CloseableKt.closeFinally(stream, e);
            }
        }
        CloseableKt.closeFinally(stream, null);
        byte[] hash = digest.digest();
        return ArraysKt.joinToString(hash, "", "", "", -1, "...", new HexFormat(6));
    }

    // Bits of mask select the default values of the optional arguments.
    public static void showActivationScreen(MainActivity activity, String deviceId, String message, boolean disabled,
            boolean retry, int mask) {
        // Bit 4 forces disabled to false and bit 8 forces retry to false. The screen replaces
        // every view in rootLayout. A disabled device gets its own title and no button. Otherwise
        // the button reads "COBA LAGI" in retry mode or shows the status-check label, and it takes
        // focus at once.
        if ((mask & 4) != 0) {
            disabled = false;
        }
        boolean showRetry = (mask & 8) != 0 ? false : retry;
        // Uses the same SPLASH value as the splash screen, so back handling treats both screens
        // alike.
        activity.currentScreen = Screen.SPLASH;
        activity.rootLayout.removeAllViews();
        ViewGroup backdrop = activity.createBackdrop();
        LinearLayout layout = LayoutFactory.create(activity, 1, 1);
        layout.setPadding(activity.dp(40), 0, activity.dp(40), 0);
        ImageView logo = new ImageView(activity);
        logo.setImageResource(R.drawable.logo);
        ImageView.ScaleType centerInside = ImageView.ScaleType.CENTER_INSIDE;
        logo.setScaleType(centerInside);
        layout.addView(logo, new LinearLayout.LayoutParams(activity.dp(82), activity.dp(82)));
        String title = disabled ? "Perangkat Dinonaktifkan" : "Aktivasi Perangkat";
        addText(activity, layout, title, 24.0F, colorTextPrimary, true, 14, 0, true, false, 320);
        addText(activity, layout, message, 13.0F, colorTextMuted, false, 7, 0, true, false, 320);
        // The card shows the passed deviceId under a "DEVICE ID" label, followed by the
        // Build.MODEL value.
        LinearLayout idCard = activity.buildCard(activity.dp(560), activity.dp(128));
        addText(activity, idCard, "DEVICE ID", 10.0F, colorTextMuted, true, 0, 0, false, false, 352);
        addText(activity, idCard, deviceId, 22.0F, colorTextPrimary, true, 8, 0, false, false, 448);
        addText(activity, idCard, "Model: " + Build.MODEL, 12.0F, colorTextSecondary, false, 7, 0, false, false, 448);
        LinearLayout.LayoutParams idParams = new LinearLayout.LayoutParams(activity.dp(560), activity.dp(128));
        idParams.topMargin = activity.dp(18);
        layout.addView(idCard, idParams);
        LinearLayout contactCard = activity.buildCard(activity.dp(560), activity.dp(150));
        contactCard.setPadding(0, 0, 0, 0);
        LinearLayout contactRow = LayoutFactory.create(activity, 0, 16);
        contactRow.setPadding(activity.dp(16), activity.dp(12), activity.dp(16), activity.dp(12));
        ImageView contactImage = new ImageView(activity);
        contactImage.setImageResource(R.drawable.contact_admin);
        contactImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        contactImage.setAdjustViewBounds(true);
        contactRow.addView(contactImage, new LinearLayout.LayoutParams(activity.dp(100), activity.dp(100)));
        LinearLayout contactText = new LinearLayout(activity);
        contactText.setOrientation(1);
        contactText.setGravity(16);
        contactText.setPadding(activity.dp(18), 0, 0, 0);
        LinearLayout labelRow = LayoutFactory.create(activity, 0, 16);
        ImageView telegramIcon = new ImageView(activity);
        telegramIcon.setImageResource(R.drawable.ic_telegram);
        telegramIcon.setScaleType(centerInside);
        labelRow.addView(telegramIcon, new LinearLayout.LayoutParams(activity.dp(22), activity.dp(22)));
        addText(activity, labelRow, "Telegram Admin:", 15.0F, colorTextSecondary, false, 0, 0, false, false, 480)
                .setPadding(activity.dp(7), 0, 0, 0);
        contactText.addView(labelRow, new LinearLayout.LayoutParams(-1, activity.dp(26)));
        addText(activity, contactText, "@LUMORA_ADMIN", 24.0F, colorTextPrimary, true, 4, 0, false, false, 448);
        contactRow.addView(contactText, new LinearLayout.LayoutParams(0, -1, 1.0F));
        contactCard.addView(contactRow, new LinearLayout.LayoutParams(-1, -1));
        LinearLayout.LayoutParams contactParams = new LinearLayout.LayoutParams(activity.dp(560), activity.dp(150));
        contactParams.topMargin = activity.dp(12);
        layout.addView(contactCard, contactParams);
        if (!disabled) {
            View button = activity.createPrimaryButton(showRetry ? "COBA LAGI" : "CEK STATUS AKTIVASI",
                    new MainActionTask(activity, 18));
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(activity.dp(260), activity.dp(48));
            buttonParams.topMargin = activity.dp(18);
            layout.addView(button, buttonParams);
            button.requestFocus();
        }
        ViewGroup centered = new FrameLayout(activity);
        centered.addView(layout, new FrameLayout.LayoutParams(-1, -2, 17));
        backdrop.addView(centered, new FrameLayout.LayoutParams(-1, -1));
        activity.rootLayout.addView(backdrop);
    }

    // Bits of mask select the default values of the optional arguments.
    public static AlertDialog showDialog(MainActivity activity, String title, String message, MessageType type,
            Integer icon, Integer image, ProgressBar spinner, boolean cancelable, List buttons, Function0 onCancel,
            Function1 onCreated, int mask) {
        // Each mask bit replaces one argument with its default. 4 sets type INFO, 8 removes the
        // icon, 0x10 the image and 0x20 the spinner. 0x40 makes the dialog cancelable, 0x80 gives
        // a single primary "Tutup" button, and 0x100 focuses the first primary button. 0x200
        // removes the cancel action and 0x400 the created callback. Example: 2040 sets every bit
        // from 8 to 0x400, so only title, message and type come from the call.
        MessageType messageType = (mask & 4) != 0 ? MessageType.INFO : type;
        Integer iconRes = (mask & 8) != 0 ? null : icon;
        Integer imageRes = (mask & 0x10) != 0 ? null : image;
        ProgressBar progress = (mask & 0x20) != 0 ? null : spinner;
        boolean isCancelable = (mask & 0x40) != 0 ? true : cancelable;
        List buttonList;
        if ((mask & 0x80) != 0) {
            buttonList = CollectionsKt.listOf(new MessageDialogConfig(12, "Tutup", null, true));
        } else {
            buttonList = buttons;
        }
        // Without bit 0x100 focus stays on button 0. With it, focus goes to the first primary
        // button, or to index 0 when none is primary. So the 1652 mask in onBackPressed focuses
        // its first button, "Batal".
        int focusIndex = 0;
        if ((mask & 0x100) != 0) {
            int index = 0;
            int primaryIndex = -1;
            Iterator iterator = buttonList.iterator();
            while (iterator.hasNext()) {
                if (((MessageDialogConfig) iterator.next()).primary) {
                    primaryIndex = index;
                    break;
                }
                index++;
            }
            focusIndex = primaryIndex < 0 ? 0 : primaryIndex;
        }
        Function0 cancelAction = (mask & 0x200) != 0 ? null : onCancel;
        Function1 createdCallback = (mask & 0x400) != 0 ? null : onCreated;
        int accent = dialogAccentColor(messageType);
        LinearLayout box = LayoutFactory.create(activity, 1, 1);
        box.setPadding(activity.dp(28), activity.dp(20), activity.dp(28), activity.dp(18));
        // The top graphic is chosen in this order: spinner, then image, then an icon on a faint
        // circle. The circle uses the accent colour at alpha 40, and the icon comes from the
        // argument or from the message type and is tinted with the accent.
        if (progress != null) {
            box.addView(progress, new LinearLayout.LayoutParams(activity.dp(48), activity.dp(48)));
        } else if (imageRes != null) {
            ImageView imageView = new ImageView(activity);
            imageView.setImageResource(imageRes);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            box.addView(imageView, new LinearLayout.LayoutParams(activity.dp(48), activity.dp(48)));
        } else {
            FrameLayout iconFrame = new FrameLayout(activity);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(1);
            circle.setColor(Color.argb(40, Color.red(accent), Color.green(accent), Color.blue(accent)));
            iconFrame.setBackground(circle);
            ImageView iconView = new ImageView(activity);
            iconView.setImageResource(iconRes != null ? iconRes.intValue() : dialogIconRes(messageType));
            iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconView.setImageTintList(ColorStateList.valueOf(accent));
            iconFrame.addView(iconView, new FrameLayout.LayoutParams(activity.dp(26), activity.dp(26), 17));
            box.addView(iconFrame, new LinearLayout.LayoutParams(activity.dp(48), activity.dp(48)));
        }
        addText(activity, box, title, 20.0F, colorTextPrimary, true, 12, 0, true, false, 320);
        if (message != null && !StringsKt.isBlank(message)) {
            addText(activity, box, message.toString(), 13.0F, colorTextSecondary, false, 8, 0, true, false, 320)
                    .setLineSpacing(0.0F, 1.15F);
        }
        // Runs after the title and message are added, so the callback can append its own views to
        // the box before the buttons.
        if (createdCallback != null) {
            createdCallback.invoke(box);
        }
        // Each button action gets this holder, and the holder receives the dialog once it is
        // created, so any button can reach its dialog.
        DialogHolder holder = new DialogHolder();
        ArrayList buttonViews = new ArrayList<>(buttonList.size());
        for (MessageDialogConfig config : (List<MessageDialogConfig>) buttonList) {
            DialogActionTask action = new DialogActionTask(config, holder);
            String label = config.label;
            buttonViews.add(config.primary ? activity.createPrimaryButton(label, action)
                    : activity.createSecondaryButton(label, action));
        }
        // With an empty list, such as from showProgressDialog without a cancel action, no button
        // row is added and nothing gets focus.
        if (!buttonViews.isEmpty()) {
            ViewGroup row = LayoutFactory.create(activity, 0, 17);
            int index = 0;
            for (Object item : buttonViews) {
                Button button = (Button) item;
                ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(activity.dp(160), activity.dp(48));
                if (index > 0) {
                    params.setMarginStart(activity.dp(12));
                }
                row.addView(button, params);
                index++;
            }
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-2, activity.dp(48));
            rowParams.topMargin = activity.dp(18);
            box.addView(row, rowParams);
        }
        // FixedHeightScrollView receives 85% of the screen height as its limit and wraps the whole
        // box.
        int maxHeight = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.85F);
        ViewGroup container = new FixedHeightScrollView(activity, maxHeight);
        container.addView(box, new FrameLayout.LayoutParams(-1, -2));
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(container).create();
        holder.dialog = dialog;
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(false);
        activity.styleDialogWindow(dialog);
        dialog.setOnShowListener(new DialogShowAction(activity, dialog, 1));
        if (cancelAction != null) {
            dialog.setOnCancelListener(new DialogCancelAction(1, cancelAction));
        }
        // When the activity is finishing or destroyed, the dialog is still built and returned, but
        // it is not shown and no focus is requested.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            dialog.show();
            Button focusButton = (Button) (focusIndex >= 0 && focusIndex < buttonViews.size()
                    ? buttonViews.get(focusIndex) : null);
            if (focusButton != null) {
                requestFocusLater(focusButton);
            }
        }
        return dialog;
    }

    // Bits of mask select the default values of the optional arguments.
    public static TextView addText(MainActivity activity, LinearLayout layout, String text, float size, int color,
            boolean bold, int padTop, int padStart, boolean centered, boolean italic, int mask) {
        // Bit 0x20 zeroes padTop, 0x40 zeroes padStart, 0x80 turns off centering and 0x100 turns
        // off italics. Example: 480 sets all four, giving left-aligned, unpadded, upright text.
        // 320 keeps padTop and centered from the call, 448 keeps only padTop, 416 keeps only
        // padStart, and 352 keeps only centered.
        int top = (mask & 0x20) != 0 ? 0 : padTop;
        int start = (mask & 0x40) != 0 ? 0 : padStart;
        boolean center = (mask & 0x80) != 0 ? false : centered;
        boolean isItalic = (mask & 0x100) != 0 ? false : italic;
        // Gravity 17 is CENTER and 8388611 is START, so non-centred text follows the layout
        // direction.
        TextView view = activity.createText(text, size, color, bold, center ? 17 : 8388611);
        if (isItalic) {
            // Style 2 is Typeface.ITALIC, applied on top of the face that createText set.
            view.setTypeface(view.getTypeface(), 2);
        }
        // Both values are converted to dp. padStart is applied as left padding, and right and
        // bottom padding are set to zero.
        view.setPadding(activity.dp(start), activity.dp(top), 0, 0);
        layout.addView(view);
        return view;
    }

    /**
     * If the query is empty after trimming, errorView is shown, the input regains focus and the
     * dialog stays open. Otherwise the dialog is dismissed, if the holder has one, and the search
     * runs with the trimmed text.
     */
    public static final void submitSearch(EditText input, TextView errorView, DialogHolder holder, MainActivity activity,
            DeviceProfile device) {
        String query = StringsKt.trim((CharSequence) input.getText().toString()).toString();
        if (query.length() == 0) {
            errorView.setVisibility(0);
            input.requestFocus();
            return;
        }
        Dialog dialog = holder.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        activity.performDeviceSearch(device, query);
    }

    /**
     * Top bar of the home and apps screens. It holds the brand title with the device name, a
     * focusable text view styled like a search box whose click goes to a listener given the
     * device, and a square refresh control. The refresh icon is tagged "refresh_icon" and handed
     * to the click listener together with the reload action.
     */
    public final LinearLayout buildAppsHeader(DeviceProfile device) {
        LinearLayout top = LayoutFactory.create(this, 0, 16);
        LinearLayout brandBox = new LinearLayout(this);
        brandBox.setOrientation(1);
        brandBox.setGravity(16);
        brandBox.setClipChildren(false);
        TextView brandTitle = createText("LUMORA APP STORE", 20.0F, colorTextPrimary, true, 16);
        brandTitle.setSingleLine(true);
        brandTitle.setMaxLines(1);
        brandTitle.setIncludeFontPadding(false);
        brandBox.addView(brandTitle, new LinearLayout.LayoutParams(-1, dp(28)));
        TextView brandSub = createText("Perangkat: ".concat(device.displayName), 10.0F, colorTextMuted, false, 16);
        brandSub.setSingleLine(true);
        brandSub.setMaxLines(1);
        brandSub.setIncludeFontPadding(false);
        brandBox.addView(brandSub, new LinearLayout.LayoutParams(-1, dp(20)));
        ViewGroup.MarginLayoutParams brandParams = new LinearLayout.LayoutParams(dp(225), -1);
        brandParams.setMarginEnd(dp(10));
        top.addView(brandBox, brandParams);
        TextView fakeSearch = new TextView(this);
        fakeSearch.setText("Cari aplikasi...");
        fakeSearch.setTextSize(13.0F);
        fakeSearch.setTypeface((Typeface) labelFontLazy.getValue());
        fakeSearch.setTextColor(colorTextMuted);
        fakeSearch.setGravity(16);
        fakeSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_field_icon, 0, 0, 0);
        fakeSearch.setCompoundDrawablePadding(dp(12));
        fakeSearch.setPadding(dp(16), 0, dp(16), 0);
        fakeSearch.setFocusable(true);
        fakeSearch.setClickable(true);
        fakeSearch.setBackground(searchFieldBackground(false));
        fakeSearch.setOnClickListener(new DeviceDialogClickListener(this, device, 0));
        fakeSearch.setOnFocusChangeListener(new FocusBackgroundListener(this, 4));
        DeviceAction reload = new DeviceAction(this, device, 4);
        FrameLayout refreshFrame = new FrameLayout(this);
        refreshFrame.setFocusable(true);
        refreshFrame.setClickable(true);
        refreshFrame.setBackground(searchFieldBackground(false));
        refreshFrame.setContentDescription("Muat ulang katalog");
        ImageView refreshIcon = new ImageView(this);
        refreshIcon.setImageResource(R.drawable.ic_refresh);
        refreshIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        refreshIcon.setPadding(dp(14), dp(12), dp(14), dp(12));
        refreshIcon.setTag("refresh_icon");
        refreshFrame.addView(refreshIcon, new FrameLayout.LayoutParams(-1, -1));
        refreshFrame.setOnClickListener(new MultiModeClickListener(refreshIcon, reload, 2));
        refreshFrame.setOnFocusChangeListener(new FocusBackgroundListener(this, 6));
        ViewGroup.MarginLayoutParams searchParams = new LinearLayout.LayoutParams(0, dp(54), 1.0F);
        searchParams.setMarginEnd(dp(8));
        top.addView(fakeSearch, searchParams);
        top.addView(refreshFrame, new LinearLayout.LayoutParams(dp(52), dp(52)));
        return top;
    }

    /**
     * Builds the settings list inside the shell with nav index 2 selected. The first row only
     * shows the current device and Android label and is built disabled, so it cannot take focus or
     * react to clicks. Each other row carries its own action object, and every row is 78dp high.
     */
    public final void showSettings(DeviceProfile device) {
        currentScreen = Screen.SETTINGS;
        rootLayout.removeAllViews();
        LinearLayout header = buildHeader("Pengaturan", "Kelola perangkat dan informasi Lumora App Store",
                new DeviceAction(this, device, 8));
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(1);
        panel.setPadding(0, dp(8), 0, 0);
        LinearLayout currentDeviceRow = buildSettingRow("Perangkat saat ini",
                device.displayName + " \u00b7 " + device.androidLabel, false, new UnitCallback(0));
        LinearLayout.LayoutParams currentDeviceParams = new LinearLayout.LayoutParams(-1, dp(78));
        currentDeviceParams.bottomMargin = dp(10);
        panel.addView(currentDeviceRow, currentDeviceParams);
        LinearLayout changeDeviceRow = buildSettingRow("Ganti perangkat", "Pilih model Android TV Box lain", true,
                new MainActionTask(this, 11));
        LinearLayout.LayoutParams changeDeviceParams = new LinearLayout.LayoutParams(-1, dp(78));
        changeDeviceParams.bottomMargin = dp(10);
        panel.addView(changeDeviceRow, changeDeviceParams);
        LinearLayout detectRow = buildSettingRow("Deteksi perangkat", "Kenali perangkat secara otomatis", true,
                new DeviceAction(this, device, 9));
        LinearLayout.LayoutParams detectParams = new LinearLayout.LayoutParams(-1, dp(78));
        detectParams.bottomMargin = dp(10);
        panel.addView(detectRow, detectParams);
        LinearLayout updateRow = buildSettingRow("Cek Pembaruan", "Periksa versi terbaru Lumora App Store", true,
                new MainActionTask(this, 12));
        LinearLayout.LayoutParams updateParams = new LinearLayout.LayoutParams(-1, dp(78));
        updateParams.bottomMargin = dp(10);
        panel.addView(updateRow, updateParams);
        LinearLayout aboutRow = buildSettingRow("Tentang Lumora App Store", "Informasi aplikasi dan versi", true,
                new DeviceAction(this, device, 10));
        LinearLayout.LayoutParams aboutParams = new LinearLayout.LayoutParams(-1, dp(78));
        aboutParams.bottomMargin = dp(10);
        panel.addView(aboutRow, aboutParams);
        panel.addView(buildSettingRow("Muat ulang katalog", "Ambil daftar aplikasi terbaru dari server", true,
                new DeviceAction(this, device, 11)), new LinearLayout.LayoutParams(-1, dp(78)));
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(-1, dp(62));
        rootLayout.addView(buildShell(device, 2,
                CollectionsKt.listOf(new Pair(header, headerParams)), panel,
                new int[]{36, 24, 58, 42}));
        selectNav(2);
    }

    /**
     * Stops any earlier splash ticker before clearing the root, so two tickers never run together.
     * It then builds a 0..1000 progress bar and a percent label, stores them in fields where the
     * new ticker, which is given this activity, can reach them, and posts the ticker at once. The
     * start time is recorded before any of this view work.
     */
    public final void showSplash() {
        currentScreen = Screen.SPLASH;
        splashStartTime = System.currentTimeMillis();
        dismissSplashProgress();
        rootLayout.removeAllViews();
        ViewGroup container = new FrameLayout(this);
        ImageView background = new ImageView(this);
        background.setImageResource(R.drawable.splash_background);
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(background, new FrameLayout.LayoutParams(-1, -1));
        LinearLayout controls = new LinearLayout(this);
        controls.setOrientation(1);
        controls.setGravity(1);
        ProgressBar bar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(1000);
        bar.setProgress(0);
        bar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.progress_bar));
        splashProgressBar = bar;
        controls.addView(bar, new LinearLayout.LayoutParams(dp(430), dp(10)));
        LinearLayout progressRow = new LinearLayout(this);
        progressRow.setGravity(16);
        TextView caption = createText("Menyiapkan LUMORA APP STORE...", 13.0F, colorTextSecondary, false, 16);
        splashPercentText = createText("0%", 13.0F, colorTextPrimary, true, 16);
        progressRow.addView(caption, new LinearLayout.LayoutParams(0, dp(32), 1.0F));
        progressRow.addView(splashPercentText, new LinearLayout.LayoutParams(dp(55), dp(32)));
        LinearLayout.LayoutParams progressRowParams = new LinearLayout.LayoutParams(dp(430), dp(32));
        progressRowParams.topMargin = dp(10);
        controls.addView(progressRow, progressRowParams);
        FrameLayout.LayoutParams controlParams = new FrameLayout.LayoutParams(dp(430), dp(52), 81);
        controlParams.bottomMargin = dp(70);
        container.addView(controls, controlParams);
        rootLayout.addView(container);
        SplashTicker ticker = splashTicker = new SplashTicker(10, this);
        mainHandler.post(ticker);
    }

    /**
     * Replaces any open update dialog with a download progress dialog for this update and starts
     * polling downloadId on mainHandler. The shimmer animator and the poller are kept in fields so
     * dismissUpdateDialog can stop both later.
     */
    public final void showUpdateDownload(AppUpdateInfo update, long downloadId, File file, boolean mandatory) {
        dismissUpdateDialog(null);
        Pair dialogView = createAppDialogView(null, "Mengunduh versi ".concat(update.versionName));
        View holderView = (View) dialogView.first;
        LinearLayout box = (LinearLayout) dialogView.second;
        addText(this, box, mandatory ? "Pembaruan wajib. Tunggu sampai selesai diunduh."
                : "Tunggu sampai pembaruan selesai diunduh.", 13.0F, colorTextMuted, false, 4, 0, true, false, 320);
        DownloadProgressViews progress = createDownloadProgress(box);
        updateProgressAnimator = (ObjectAnimator) progress.animator;
        Button button = createSecondaryButton(mandatory ? "Keluar" : "Batal",
                new InstallFinishTask(this, downloadId, file, mandatory));
        addDialogButtons(box, button);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(holderView).create();
        updateDialog = dialog;
        styleDialogWindow(dialog);
        dialog.setOnShowListener(new DialogShowAction(this, dialog, 3));
        // A mandatory update cannot be cancelled with back and offers "Keluar". An optional one
        // can be cancelled, and that cancel is handled by InstallCancelListener.
        dialog.setCancelable(!mandatory);
        dialog.setCanceledOnTouchOutside(false);
        if (!mandatory) {
            dialog.setOnCancelListener(new InstallCancelListener(this, downloadId, file));
        }
        dialog.setOnDismissListener(new DialogClearListener(this, dialog, 1));
        dialog.show();
        requestFocusLater(button);
        DownloadProgressPoller poller = updateProgressTicker = new DownloadProgressPoller(this, downloadId, progress, 1);
        mainHandler.post(poller);
    }

    /**
     * Cancels the pending auto-hide and any running fade before removing the toast, so an old
     * timer cannot remove a newer toast. With no toast shown, it only clears the timer.
     */
    public final void clearToast() {
        mainHandler.removeCallbacks(hideToastTask);
        View toast = toastLayout;
        if (toast != null) {
            toast.animate().cancel();
            rootLayout.removeView(toast);
        }
        toastLayout = null;
    }

    /**
     * Sidebar entry. An active item gets a filled background, a fully opaque icon and bold primary
     * text. An inactive item gets a transparent background, an icon at 0.72 alpha and secondary
     * text. The focus listener is also given the active flag.
     */
    public final LinearLayout buildNavItem(int icon, String title, Function0 action, boolean active) {
        LinearLayout item = LayoutFactory.create(this, 0, 16);
        item.setPadding(dp(14), 0, dp(12), 0);
        item.setFocusable(true);
        item.setClickable(true);
        item.setBackground(navItemBackground(false, active));
        item.setOnClickListener(new ActionClickListener(action, 2));
        item.setOnFocusChangeListener(new NavItemFocusListener(this, active));
        ImageView iconView = new ImageView(this);
        iconView.setImageResource(icon);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iconView.setAlpha(active ? 1.0F : 0.72F);
        item.addView(iconView, new LinearLayout.LayoutParams(dp(28), dp(28)));
        // Mask 416 keeps padStart 14 from the call, so the title sits 14dp right of the icon.
        addText(this, item, title, 14.0F, active ? colorTextPrimary : colorTextSecondary, active, 0, 14, false, false, 416);
        return item;
    }

    /**
     * Downloads an app's APK to appId + ".apk" in the app's external Downloads folder. A missing
     * or blank URL shows a warning instead. A missing folder or a failing Downloader call shows
     * the download-failed dialog, and in those cases nothing is recorded. On success the id goes
     * into pendingDownloads before the progress dialog opens, and a poller is then posted to
     * update that dialog.
     */
    public final void startAppDownload(AppItem app) {
        String apkUrl = app.apkUrl;
        String name = app.name;
        if (apkUrl != null && !StringsKt.isBlank(apkUrl)) {
            File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            // With no external download directory the failure is reported as ERROR_DEVICE_NOT_FOUND,
            // "storage not found".
            if (dir == null) {
                showDownloadFailed(app, DownloadManager.ERROR_DEVICE_NOT_FOUND);
                return;
            }
            // The file is named after app.appId, so each app has one slot. An older copy is deleted
            // so the new download does not collide with it.
            File file = new File(dir, app.appId.concat(".apk"));
            if (file.exists()) {
                file.delete();
            }
            long downloadId;
            try {
                Downloader downloader = new Downloader(this);
                downloadId = downloader.download(apkUrl, file.getName());
            } catch (Exception e) {
                showDownloadFailed(app, DownloadManager.ERROR_UNKNOWN);
                return;
            }
            // Stored before any UI work so the completion and cancel paths can find the app and
            // file by this id.
            pendingDownloads.put(Long.valueOf(downloadId), new Pair(app, file));
            // The download fields hold a single download, so any splash ticker and any earlier
            // download dialog are stopped first.
            dismissSplashProgress();
            dismissDownloadDialog();
            Pair dialogView = createAppDialogView(app, "Mengunduh ".concat(name));
            View holderView = (View) dialogView.first;
            LinearLayout box = (LinearLayout) dialogView.second;
            addText(this, box, "Tunggu sampai aplikasi selesai diunduh.", 13.0F, colorTextMuted, false, 4, 0, true, false,
                    320);
            DownloadProgressViews progress = createDownloadProgress(box);
            downloadAnimator = (ObjectAnimator) progress.animator;
            Button button = createSecondaryButton("Batal", new ReloadCallback(this, downloadId));
            addDialogButtons(box, button);
            AlertDialog dialog = new AlertDialog.Builder(this).setView(holderView).create();
            downloadDialog = dialog;
            styleDialogWindow(dialog);
            dialog.setOnShowListener(new DialogShowAction(this, dialog, 2));
            dialog.setCanceledOnTouchOutside(false);
            // The "Batal" button and a back-cancel both receive the same id, so either one cancels
            // exactly this download.
            dialog.setOnCancelListener(new ReloadOnCancelListener(this, downloadId));
            dialog.setOnDismissListener(new DialogClearListener(this, dialog, 0));
            dialog.show();
            requestFocusLater(button);
            DownloadProgressPoller poller = downloadTicker = new DownloadProgressPoller(this, downloadId, progress, 0);
            mainHandler.post(poller);
            return;
        }
        // Mask 2040 keeps only title, message and type, which gives a cancelable dialog with one
        // focused "Tutup" button.
        showDialog(this, "Aplikasi Belum Tersedia", "APK " + name + " belum dikonfigurasi di server. Silakan hubungi admin.",
                MessageType.WARNING, null, null, null, false, null, null, null, 2040);
    }

    /**
     * Converts dp to pixels using the screen density and truncates the result. At density 1.5, 13
     * dp becomes 19.5 and then 19 px.
     */
    public final int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * Downloads an update APK to the file from updateApkFile, after deleting any old copy.
     * pendingUpdate is set before the download starts and cleared again if the Downloader throws;
     * in that case an error dialog offers a retry and is cancelable only when the update is not
     * mandatory. On success the id and every update field are saved under the update_* keys, the
     * same set clearPendingUpdate removes, and the progress dialog opens.
     */
    public final void startUpdateDownload(AppUpdateInfo update, boolean mandatory) {
        File file = updateApkFile(update);
        String apkUrl = update.apkUrl;
        if (file.exists()) {
            file.delete();
        }
        pendingUpdate = update;
        long downloadId;
        try {
            Downloader downloader = new Downloader(this);
            downloadId = downloader.download(apkUrl, file.getName());
        } catch (Exception e) {
            pendingUpdate = null;
            showDialog(this, "Pembaruan Gagal", "Unduhan pembaruan tidak dapat dimulai. Silakan coba lagi.",
                    MessageType.ERROR, null, null, null, !mandatory, buildUpdateActions(update), null, null, 1848);
            return;
        }
        pendingUpdateDownloadId = downloadId;
        String fileName = file.getName();
        prefs().edit().putLong("update_download_id", downloadId).putString("update_version_name", update.versionName)
                .putInt("update_version_code", update.versionCode)
                .putInt("update_minimum_version_code", update.minimumVersionCode)
                .putString("update_apk_url", apkUrl).putString("update_sha256", update.sha256)
                .putBoolean("update_mandatory", update.mandatory)
                .putString("update_release_notes", update.releaseNotes).putString("update_file_name", fileName).apply();
        showUpdateDownload(update, downloadId, file, mandatory);
    }

    /**
     * Cancels and forgets the loading animator. When none is running it only resets the field.
     */
    public final void cancelLoadingAnimation() {
        Animator animator = loadingAnimator;
        if (animator != null) {
            animator.cancel();
        }
        loadingAnimator = null;
    }

    /**
     * Stacks the given (view, layout params) pairs vertically inside a CoverImageView and returns
     * it. buildShell and showDeviceSelection use it for the fixed area above the scrolling
     * content. Each view's elevation is set to zero first.
     */
    public final CoverImageView buildAppList(List topItems) {
        CoverImageView container = new CoverImageView(this, this);
        container.setClipChildren(true);
        container.setClipToPadding(true);
        LinearLayout innerContent = new LinearLayout(this);
        innerContent.setOrientation(1);
        innerContent.setClipChildren(true);
        innerContent.setClipToPadding(true);
        for (Pair pair : (List<Pair>) topItems) {
            View view = (View) pair.first;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pair.second;
            view.setElevation(0.0F);
            innerContent.addView(view, params);
        }
        container.addView(innerContent, new FrameLayout.LayoutParams(-1, -2));
        return container;
    }

    /**
     * Stops the poller, cancels the shimmer and dismisses the dialog of the current app download.
     * Each field is cleared, so a second call does nothing.
     */
    public final void dismissDownloadDialog() {
        DownloadProgressPoller poller = downloadTicker;
        if (poller != null) {
            mainHandler.removeCallbacks(poller);
        }
        downloadTicker = null;
        Animator animator = downloadAnimator;
        if (animator != null) {
            animator.cancel();
        }
        downloadAnimator = null;
        Dialog dialog = downloadDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        downloadDialog = null;
    }

    /**
     * Requests focus on nav item 0, 1 or 2 later. An index outside the array or an empty slot is
     * ignored.
     */
    public final void selectNav(int index) {
        View[] views = navViews;
        View view;
        if (index >= 0 && index < views.length) {
            view = views[index];
        } else {
            view = null;
        }
        if (view != null) {
            requestFocusLater(view);
        }
    }

    /**
     * Removes the splash ticker from mainHandler and drops the splash view references, so later
     * updates find null instead of old views.
     */
    public final void dismissSplashProgress() {
        SplashTicker ticker = splashTicker;
        if (ticker != null) {
            mainHandler.removeCallbacks(ticker);
        }
        splashTicker = null;
        splashProgressBar = null;
        splashPercentText = null;
    }

    /**
     * The update poller is always removed. The animator and dialog are closed only when expectedId
     * is null or equals pendingUpdateDownloadId, so a call for a different id leaves the current
     * dialog open.
     */
    public final void dismissUpdateDialog(Long expectedId) {
        DownloadProgressPoller poller = updateProgressTicker;
        if (poller != null) {
            mainHandler.removeCallbacks(poller);
        }
        updateProgressTicker = null;
        if (expectedId == null || Objects.equals(pendingUpdateDownloadId, expectedId)) {
            Animator animator = updateProgressAnimator;
            if (animator != null) {
                animator.cancel();
            }
            updateProgressAnimator = null;
            Dialog dialog = updateDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
            updateDialog = null;
        }
    }

    /**
     * Gives the dialog window a 20dp rounded surface with a stroke, and dims the content behind it
     * to 72%.
     */
    public final void styleDialogWindow(AlertDialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(roundedBackground(colorToastSurface, 20, colorStroke));
        }
        Window window2 = dialog.getWindow();
        if (window2 != null) {
            window2.setDimAmount(0.72F);
        }
    }

    public final SharedPreferences prefs() {
        return (SharedPreferences) prefsLazy.getValue();
    }

    /**
     * Base text factory. The bold flag picks the bold face, otherwise the body face. Font padding
     * is turned off so the fixed row heights used by callers fit the glyphs.
     */
    public final TextView createText(String text, float size, int color, boolean bold, int gravity) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(size);
        view.setTextColor(color);
        view.setTypeface(bold ? (Typeface) boldFontLazy.getValue() : (Typeface) bodyFontLazy.getValue());
        view.setGravity(gravity);
        view.setIncludeFontPadding(false);
        return view;
    }

    /**
     * Card with 20dp side and 14dp vertical padding on a 16dp rounded, raised background. The
     * layout params set here are replaced whenever a caller adds the card with its own params.
     */
    public final LinearLayout buildCard(int width, int height) {
        LinearLayout card = LayoutFactory.create(this, 1, 16);
        card.setPadding(dp(20), dp(14), dp(20), dp(14));
        card.setBackground(roundedBackground(colorCardRaised, 16, colorStroke));
        card.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        return card;
    }

    /**
     * Clears the stored activation and returns to the activation screen in retry mode.
     * activationToken is used as the shown id, empty when null, and a blank message is replaced
     * with a default "invalid session" text. Mask 4 only forces disabled to false.
     */
    public final void onActivationFailed(String message) {
        activationInProgress = false;
        ((ActivationClient) activationManagerLazy.getValue()).clearActivation();
        String token = activationToken;
        showActivationScreen(this, token == null ? "" : token,
                StringsKt.isBlank(message) ? "Sesi aktivasi tidak valid. Silakan aktivasi kembali." : message, false,
                true, 4);
    }

    /**
     * Row with a focusable back image that runs the back action on click, followed by a title and
     * subtitle that take the remaining width after a 16dp margin.
     */
    public final LinearLayout buildHeader(String title, String subtitle, Function0 back) {
        LinearLayout header = LayoutFactory.create(this, 0, 16);
        ImageView backView = new ImageView(this);
        backView.setContentDescription("Kembali");
        backView.setImageResource(R.drawable.ic_back);
        backView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        backView.setFocusable(true);
        backView.setClickable(true);
        backView.setPadding(dp(14), dp(12), dp(14), dp(12));
        backView.setBackground(searchFieldBackground(false));
        backView.setOnClickListener(new ActionClickListener(back, 3));
        backView.setOnFocusChangeListener(new FocusBackgroundListener(this, 7));
        header.addView(backView, new LinearLayout.LayoutParams(dp(54), dp(54)));
        LinearLayout titleBox = new LinearLayout(this);
        titleBox.setOrientation(1);
        titleBox.setGravity(16);
        addText(this, titleBox, title, 25.0F, colorTextPrimary, true, 0, 0, false, false, 480);
        addText(this, titleBox, subtitle, 12.0F, colorTextMuted, false, 4, 0, false, false, 448);
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(0, -1, 1.0F);
        params.setMarginStart(dp(16));
        header.addView(titleBox, params);
        return header;
    }

    /**
     * Two buttons for update errors. The first is "Keluar" with its own action for a mandatory
     * update, or a plain "Tutup" otherwise. The second is a primary "Coba lagi" whose action
     * receives the update and the same mandatory flag.
     */
    public final List buildUpdateActions(AppUpdateInfo update) {
        boolean mandatory = isMandatoryUpdate(update);
        return CollectionsKt.listOf(new MessageDialogConfig[]{mandatory
                ? new MessageDialogConfig(6, "Keluar", new MainActionTask(this, 3), false)
                : new MessageDialogConfig(14, "Tutup", null, false),
                new MessageDialogConfig(4, "Coba lagi", new LoadAction(this, update, mandatory, 0), true)});
    }

    /**
     * The update file is named by version code, so 57 gives lumora-update-57.apk. When no external
     * Downloads folder exists it falls back to internal files, so it always returns a path.
     */
    public final File updateApkFile(AppUpdateInfo update) {
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return new File(dir == null ? getFilesDir() : dir, "lumora-update-" + update.versionCode + ".apk");
    }

    /**
     * Starts the system installer for an APK. A missing file shows the file-missing dialog. On API
     * 26 and later without permission to install from this source, a dialog explains how to grant
     * it and no install starts. Up to API 23 the intent carries a file URI; later versions use a
     * FileProvider URI under packageName + ".fileprovider". The outcome is then shown by
     * InstallState ordinal: 0 shows nothing, 1 the file-missing dialog, 2 a no-installer error, 3
     * an error with retry, and any other ordinal throws.
     */
    public final void installApk(File file, AppItem app) {
        if (!file.exists()) {
            showFileMissing(app);
            return;
        }
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 26 && !getPackageManager().canRequestPackageInstalls()) {
            showInstallPermissionDialog(file, app);
            return;
        }
        InstallState state;
        // Checked again after the permission step, so the result feeds the same ordinal switch as
        // the other outcomes.
        if (!file.exists()) {
            state = InstallState.FILE_MISSING;
        } else {
            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                // 268435456 is FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(268435456);
                if (sdk <= 23) {
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                } else {
                    Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    // 1 is FLAG_GRANT_READ_URI_PERMISSION. Together with the ClipData, it lets the
                    // installer read the content URI.
                    intent.addFlags(1);
                    intent.setClipData(ClipData.newRawUri("APK", uri));
                }
                startActivity(intent);
                state = InstallState.STARTED;
            } catch (ActivityNotFoundException e) {
                state = InstallState.NO_INSTALLER;
            } catch (Exception e) {
                state = InstallState.FAILED;
            }
        }
        int ordinal = state.ordinal();
        // Ordinal 0 falls through with no dialog. The two error dialogs share MessageType.ERROR.
        if (ordinal != 0) {
            if (ordinal != 1) {
                MessageType error = MessageType.ERROR;
                if (ordinal != 2) {
                    if (ordinal != 3) {
                        throw new NoWhenBranchMatchedException();
                    }
                    showDialog(this, "Tidak Dapat Memasang", "Pemasang aplikasi tidak dapat dibuka. Silakan coba lagi.",
                            error, null, null, null, false,
                            CollectionsKt.listOf(new MessageDialogConfig[]{new MessageDialogConfig(14, "Tutup", null, false),
                                    new MessageDialogConfig(4, "Coba lagi", new InstallSourceAction(this, file, app, 1),
                                            true)}),
                            null, null, 1912);
                } else {
                    showDialog(this, "Pemasang Tidak Tersedia",
                            "Perangkat ini tidak memiliki aplikasi pemasang paket (package installer), sehingga APK tidak dapat dipasang.",
                            error, null, null, null, false, null, null, null, 2040);
                }
            } else {
                showFileMissing(app);
            }
        }
    }

    /**
     * Sets a cached bitmap for the appId at once. Otherwise, when secureUrlOrNull returns a URL
     * for the icon, loading runs on a new thread; with no URL the placeholder stays.
     */
    public final void loadAppIcon(AppItem app, ImageView view) {
        String id = app.appId;
        Bitmap bitmap = (Bitmap) iconCache.get(id);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            return;
        }
        String iconUrl = ActivationSession.secureUrlOrNull(app.iconUrl);
        if (iconUrl == null) {
            return;
        }
        new Thread(new ImageTask(iconUrl, this, app, view)).start();
    }

    /**
     * Replaces the layout with a loading row, then asks CatalogSupport for this device's catalog
     * using activationToken. The result handler receives this layout to fill.
     */
    public final void loadAppsScreenCatalog(DeviceProfile device, LinearLayout layout) {
        layout.removeAllViews();
        LinearLayout loadingRow = new LinearLayout(this);
        loadingRow.setOrientation(0);
        loadingRow.setGravity(16);
        ProgressBar bar = new ProgressBar(this);
        bar.setIndeterminate(true);
        loadingRow.addView(bar, new LinearLayout.LayoutParams(dp(28), dp(28)));
        addText(this, loadingRow, "Memuat katalog...", 13.0F, colorTextMuted, false, 0, 12, false, false, 416);
        layout.addView(loadingRow, new LinearLayout.LayoutParams(-1, dp(70)));
        CatalogSupport.loadCatalog(this, device.id, activationToken, new CatalogResultHandler(this, device, layout));
    }

    /**
     * A focused or active item gets a blue fill, and only focus adds a 2dp light stroke. When
     * neither applies, colour 0 gives a transparent fill.
     */
    public final GradientDrawable navItemBackground(boolean focused, boolean active) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dp(12));
        drawable.setColor(!focused && !active ? 0 : Color.rgb(20, 55, 96));
        if (focused) {
            drawable.setStroke(dp(2), colorAccentLight);
        }
        return drawable;
    }

    /**
     * Index 0 is home, 1 is apps, and any other value is settings. When that section is already
     * shown, the screen is not rebuilt; its content scrolls back to the top and its nav item gets
     * focus.
     */
    public final void navigate(DeviceProfile device, int index) {
        boolean alreadyShown = index != 0
                ? (index != 1 ? currentScreen == Screen.SETTINGS : currentScreen == Screen.APPS)
                : currentScreen == Screen.HOME;
        if (alreadyShown) {
            ScrollView scroll = contentScroll;
            if (scroll != null) {
                scroll.smoothScrollTo(0, 0);
            }
            selectNav(index);
            return;
        }
        if (index != 0) {
            if (index != 1) {
                showSettings(device);
            } else {
                showAppsScreen(device);
            }
        } else {
            showHome(device);
        }
    }

    /**
     * Sets the window width to the smaller of 440dp and 92% of the screen width, with wrap-content
     * height. Gravity 49 is TOP|CENTER_HORIZONTAL with a 40dp offset, and 17 centres the window.
     */
    public final void positionDialog(AlertDialog dialog, boolean top) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        int maxWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.92F);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = Math.min(dp(440), maxWidth);
        attributes.height = -2;
        attributes.gravity = top ? 49 : 17;
        attributes.y = top ? dp(40) : 0;
        window.setAttributes(attributes);
    }

    /**
     * Adds one focusable 104dp row per app, with icon, name, short description, relative update
     * time and an Install button. The first row has no top margin and later rows have 10dp.
     */
    public final void addAppRows(LinearLayout layout, List apps) {
        Iterator iterator = apps.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            AppItem app = (AppItem) iterator.next();
            LinearLayout row = LayoutFactory.create(this, 0, 16);
            row.setPadding(dp(16), dp(12), dp(14), dp(12));
            row.setFocusable(true);
            row.setClickable(true);
            // 393216 is FOCUS_BLOCK_DESCENDANTS, so D-pad focus lands on the row and not on its
            // children.
            row.setDescendantFocusability(393216);
            row.setBackground(listItemBackground(false));
            row.setOnClickListener(new MultiModeClickListener(this, app, 0));
            row.setOnFocusChangeListener(new FocusBackgroundListener(this, 0));
            FrameLayout iconFrame = new FrameLayout(this);
            iconFrame.setBackground(roundedBackground(colorBackdrop, 12, null));
            iconFrame.setClipChildren(true);
            ImageView iconView = new ImageView(this);
            iconView.setImageResource(R.drawable.app_icon_placeholder);
            iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iconFrame.addView(iconView, new FrameLayout.LayoutParams(-1, -1));
            loadAppIcon(app, iconView);
            row.addView(iconFrame, new LinearLayout.LayoutParams(dp(72), dp(72)));
            LinearLayout textBlock = new LinearLayout(this);
            textBlock.setOrientation(1);
            textBlock.setGravity(16);
            addText(this, textBlock, app.name, 17.0F, colorTextPrimary, true, 0, 0, false, false, 480);
            addText(this, textBlock, app.shortDescription, 12.0F, colorTextSecondary, false, 6, 0, false, false, 448);
            String updatedAt = app.updatedAt;
            String updatedLabel;
            if (updatedAt != null && !StringsKt.isBlank(updatedAt)) {
                // The timestamp is tried against three patterns in order. Non-lenient parsing
                // rejects out-of-range fields, and a pattern that throws moves on to the next one.
                Iterator patterns = CollectionsKt.listOf(new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX",
                        "yyyy-MM-dd HH:mm:ss"}).iterator();
                Date date = null;
                while (patterns.hasNext()) {
                    String pattern = (String) patterns.next();
                    try {
                        DateFormat format = new SimpleDateFormat(pattern, Locale.US);
                        // Patterns without an X zone field read the text as UTC. X patterns take
                        // the zone from the text itself.
                        if (!StringsKt.contains(pattern, "X", false)) {
                            format.setTimeZone(TimeZone.getTimeZone("UTC"));
                        }
                        format.setLenient(false);
                        date = format.parse(updatedAt);
                        if (date != null) {
                            break;
                        }
                    } catch (Exception e) {
                        // Try the next pattern.
                    }
                }
                if (date != null) {
                    long elapsed = System.currentTimeMillis() - date.getTime();
                    if (elapsed < 0L) {
                        elapsed = 0L;
                    }
                    // Uses the same thresholds and units as relativeTime, with longer wording.
                    updatedLabel = "Terakhir diperbarui " + (elapsed < 60000L ? "baru saja"
                            : elapsed < 3600000L ? elapsed / 60000L + " menit yang lalu"
                            : elapsed < 86400000L ? elapsed / 3600000L + " jam yang lalu"
                            : elapsed < 604800000L ? elapsed / 86400000L + " hari yang lalu"
                            : elapsed < 2592000000L ? elapsed / 604800000L + " minggu yang lalu"
                            : elapsed / 2592000000L + " bulan yang lalu");
                } else {
                    updatedLabel = "Terakhir diperbarui: waktu tidak tersedia";
                }
            } else {
                updatedLabel = "Terakhir diperbarui: waktu tidak tersedia";
            }
            // Mask 192 keeps padTop 5 and the italic flag from the call, so this label is italic.
            addText(this, textBlock, updatedLabel, 10.0F, colorTextMuted, false, 5, 0, false, true, 192);
            ViewGroup.MarginLayoutParams textParams = new LinearLayout.LayoutParams(0, -2, 1.0F);
            textParams.setMarginStart(dp(18));
            textParams.setMarginEnd(dp(14));
            row.addView(textBlock, textParams);
            CatalogActionTask installAction = new CatalogActionTask(this, app, 0);
            Button button = new Button(this);
            button.setText("Install");
            button.setAllCaps(false);
            button.setTextSize(13.0F);
            button.setTypeface((Typeface) boldFontLazy.getValue());
            button.setFocusable(true);
            button.setClickable(true);
            button.setTextColor(colorTextPrimary);
            button.setBackground(buttonBackground(false, true));
            button.setPadding(dp(10), 0, dp(10), 0);
            button.setOnClickListener(new ActionClickListener(installAction, 4));
            button.setOnFocusChangeListener(new FocusBackgroundListener(this, 1));
            row.addView(button, new LinearLayout.LayoutParams(dp(128), dp(46)));
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, dp(104));
            rowParams.topMargin = index == 0 ? 0 : dp(10);
            layout.addView(row, rowParams);
            index++;
        }
    }

    /**
     * Filled blue button with white text (-1 is opaque white) that runs action on click. The focus
     * listener swaps in the focused background.
     */
    public final Button createPrimaryButton(String text, Function0 action) {
        Button button = new Button(this);
        button.setText(text);
        button.setAllCaps(false);
        button.setTextSize(13.0F);
        button.setTypeface((Typeface) boldFontLazy.getValue());
        button.setFocusable(true);
        button.setClickable(true);
        button.setTextColor(-1);
        button.setBackground(buttonBackground(false, true));
        button.setOnClickListener(new ActionClickListener(action, 0));
        button.setOnFocusChangeListener(new FocusBackgroundListener(this, 3));
        return button;
    }

    /**
     * Refills appListLayout with a fresh catalog. The guard is set before the load and is not
     * reset here, so calls return early until it is cleared again.
     */
    public final void reloadAppList(DeviceProfile device) {
        if (appListLoading) {
            return;
        }
        appListLoading = true;
        LinearLayout layout = appListLayout;
        CatalogSupport.loadCatalog(this, device.id, activationToken, new CatalogResultHandler(this, layout, device));
    }

    /**
     * Clears the layout and shows either an empty-state card when there are no apps, or one row
     * per app through addAppRows.
     */
    public final void showAppList(LinearLayout layout, List apps) {
        layout.removeAllViews();
        if (apps.isEmpty()) {
            LinearLayout emptyCard = LayoutFactory.create(this, 1, 17);
            emptyCard.setPadding(dp(20), dp(24), dp(20), dp(24));
            emptyCard.setBackground(roundedBackground(colorPanel, 18, colorStroke));
            ImageView emptyImage = new ImageView(this);
            emptyImage.setImageResource(R.drawable.empty_list);
            emptyImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            emptyCard.addView(emptyImage, new LinearLayout.LayoutParams(dp(190), dp(100)));
            addText(this, emptyCard, "Belum ada aplikasi yang tersedia", 18.0F, colorTextPrimary, true, 8, 0, true, false,
                    320);
            addText(this, emptyCard, "Periksa koneksi atau muat ulang katalog.", 13.0F, colorTextMuted, false, 6, 0, true,
                    false, 320);
            layout.addView(emptyCard, new LinearLayout.LayoutParams(-1, dp(250)));
        } else {
            addAppRows(layout, apps);
        }
    }

    /**
     * Replaces the layout with a warning card showing message and a reload button. The button's
     * callback receives the device and the layout, and the button takes focus at once.
     */
    public final void addCatalogEmptyState(LinearLayout layout, DeviceProfile device, String message) {
        layout.removeAllViews();
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(1);
        card.setGravity(17);
        card.setPadding(dp(28), dp(30), dp(28), dp(30));
        card.setBackground(roundedBackground(colorPanel, 18, colorStroke));
        ImageView infoIcon = new ImageView(this);
        infoIcon.setImageResource(R.drawable.dialog_warning);
        infoIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        infoIcon.setImageTintList(ColorStateList.valueOf(colorWarning));
        card.addView(infoIcon, new LinearLayout.LayoutParams(dp(42), dp(42)));
        addText(this, card, "Katalog tidak tersedia", 18.0F, colorTextPrimary, true, 10, 0, true, false, 320);
        addText(this, card, message, 13.0F, colorTextMuted, false, 7, 0, true, false, 320);
        View reloadButton = createPrimaryButton("Muat ulang", new RefreshSectionCallback(this, device, layout, 1));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(dp(170), dp(46));
        buttonParams.topMargin = dp(16);
        card.addView(reloadButton, buttonParams);
        layout.addView(card, new LinearLayout.LayoutParams(-1, dp(230)));
        reloadButton.requestFocus();
    }

    /**
     * List rows get the active card colour and a 2dp light stroke when focused, and the panel
     * colour with a 1dp stroke otherwise.
     */
    public final GradientDrawable listItemBackground(boolean focused) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dp(14));
        drawable.setColor(focused ? colorCardActive : colorPanel);
        drawable.setStroke(dp(focused ? 2 : 1), focused ? colorAccentLight : colorStroke);
        return drawable;
    }

    /**
     * The radius is in dp. A null stroke colour gives no border; any other value gives a 1dp
     * border.
     */
    public final GradientDrawable roundedBackground(int color, int radius, Integer strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(radius));
        if (strokeColor != null) {
            drawable.setStroke(dp(1), strokeColor.intValue());
        }
        return drawable;
    }

    /**
     * Builds the shared frame: a 245dp sidebar with brand, active device card and three nav items,
     * and a main column with the fixed top items above scrolling content. padding holds, in dp,
     * the left, top and right padding of the main column and the bottom padding added to content.
     * It refills navViews and contentScroll, which selectNav and navigate read.
     */
    public final FrameLayout buildShell(DeviceProfile device, int selectedIndex, List topItems, LinearLayout content,
            int[] padding) {
        FrameLayout shell = createBackdrop();
        LinearLayout appShell = new LinearLayout(this);
        appShell.setOrientation(0);
        appShell.setClipChildren(true);
        appShell.setClipToPadding(true);
        LinearLayout sidebar = new LinearLayout(this);
        sidebar.setOrientation(1);
        sidebar.setPadding(dp(20), dp(24), dp(14), dp(24));
        sidebar.setBackground(roundedBackground(colorPanelDeep, 0, null));
        ViewGroup brand = LayoutFactory.create(this, 0, 16);
        ImageView logo = new ImageView(this);
        logo.setImageResource(R.drawable.logo);
        logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        brand.addView(logo, new LinearLayout.LayoutParams(dp(50), dp(50)));
        LinearLayout brandText = new LinearLayout(this);
        brandText.setOrientation(1);
        brandText.setGravity(16);
        addText(this, brandText, "LUMORA", 19.0F, colorTextPrimary, true, 0, 0, false, false, 480);
        addText(this, brandText, "ANDROID TV APP STORE", 7.0F, colorTextMuted, false, 2, 0, false, false, 448);
        ViewGroup.MarginLayoutParams brandTextParams = new LinearLayout.LayoutParams(-2, -2);
        brandTextParams.setMarginStart(dp(10));
        brand.addView(brandText, brandTextParams);
        sidebar.addView(brand, new LinearLayout.LayoutParams(-1, dp(62)));
        LinearLayout deviceCard = buildCard(-1, dp(76));
        addText(this, deviceCard, "PERANGKAT AKTIF", 9.0F, colorTextMuted, true, 0, 0, false, false, 480);
        addText(this, deviceCard, device.displayName, 15.0F, colorTextPrimary, true, 5, 0, false, false, 448);
        addText(this, deviceCard, device.androidLabel, 10.0F, colorAccentPale, false, 3, 0, false, false, 448);
        LinearLayout.LayoutParams deviceCardParams = new LinearLayout.LayoutParams(-1, dp(76));
        deviceCardParams.topMargin = dp(22);
        sidebar.addView(deviceCard, deviceCardParams);
        LinearLayout homeItem = buildNavItem(R.drawable.nav_home, "Beranda", new DeviceAction(this, device, 5), selectedIndex == 0);
        LinearLayout appsItem = buildNavItem(R.drawable.nav_apps, "Aplikasi", new DeviceAction(this, device, 6), selectedIndex == 1);
        LinearLayout settingsItem = buildNavItem(R.drawable.nav_settings, "Pengaturan", new DeviceAction(this, device, 7),
                selectedIndex == 2);
        View[] views = navViews;
        views[0] = homeItem;
        views[1] = appsItem;
        views[2] = settingsItem;
        LinearLayout nav = new LinearLayout(this);
        nav.setOrientation(1);
        nav.setPadding(0, dp(28), 0, 0);
        LinearLayout.LayoutParams homeParams = new LinearLayout.LayoutParams(-1, dp(58));
        homeParams.bottomMargin = dp(8);
        nav.addView(homeItem, homeParams);
        LinearLayout.LayoutParams appsParams = new LinearLayout.LayoutParams(-1, dp(58));
        appsParams.bottomMargin = dp(8);
        nav.addView(appsItem, appsParams);
        nav.addView(settingsItem, new LinearLayout.LayoutParams(-1, dp(58)));
        sidebar.addView(nav);
        appShell.addView(sidebar, new LinearLayout.LayoutParams(dp(245), -1));
        LinearLayout main = new LinearLayout(this);
        main.setOrientation(1);
        main.setClipChildren(true);
        main.setClipToPadding(true);
        main.setPadding(dp(padding[0]), dp(padding[1]), dp(padding[2]), 0);
        main.addView(buildAppList(topItems), new LinearLayout.LayoutParams(-1, -2));
        ScrollView scroll = new ScrollView(this);
        scroll.setClipToPadding(true);
        scroll.setClipChildren(true);
        // 2 is OVER_SCROLL_NEVER.
        scroll.setOverScrollMode(2);
        scroll.setFillViewport(false);
        // Only the bottom padding of content is replaced; its left, top and right padding are
        // kept.
        content.setPadding(content.getPaddingLeft(), content.getPaddingTop(), content.getPaddingRight(), dp(padding[3]));
        scroll.addView(content, new FrameLayout.LayoutParams(-1, -2));
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(-1, 0, 1.0F);
        scrollParams.topMargin = dp(8);
        main.addView(scroll, scrollParams);
        contentScroll = scroll;
        appShell.addView(main, new LinearLayout.LayoutParams(0, -1, 1.0F));
        shell.addView(appShell);
        return shell;
    }

    /**
     * Searches the cached catalog at once when one exists. Otherwise it opens a cancelable
     * progress dialog and loads the catalog, handing the callback the dialog, the device and the
     * query.
     */
    public final void performDeviceSearch(DeviceProfile device, String query) {
        if (!catalogApps.isEmpty()) {
            showSearchResults(device, query);
            return;
        }
        // The same BooleanRef goes to the dialog's cancel action and to the load callback.
        Ref.BooleanRef cancelled = new Ref.BooleanRef();
        AlertDialog dialog = showProgressDialog("Mencari Aplikasi", "Memuat katalog...", new EnableFlagCallback(cancelled, 1));
        CatalogSupport.loadCatalog(this, device.id, activationToken,
                new ActivationCallback(cancelled, dialog, this, device, query));
    }

    /**
     * Dark outlined button with secondary text that runs action on click. It uses a different
     * focus listener mode from the primary button.
     */
    public final Button createSecondaryButton(String text, Function0 action) {
        Button button = new Button(this);
        button.setText(text);
        button.setAllCaps(false);
        button.setTextSize(13.0F);
        button.setTypeface((Typeface) boldFontLazy.getValue());
        button.setFocusable(true);
        button.setClickable(true);
        button.setTextColor(colorTextSecondary);
        button.setBackground(buttonBackground(false, false));
        button.setOnClickListener(new ActionClickListener(action, 1));
        button.setOnFocusChangeListener(new FocusBackgroundListener(this, 5));
        return button;
    }

    /**
     * Sets the window width to the smaller of 520dp and 92% of the screen width, with wrap-content
     * height. It does nothing when the dialog has no window.
     */
    public final void widenDialog(AlertDialog dialog) {
        int maxWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.92F);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(Math.min(dp(520), maxWidth), -2);
        }
    }

    /**
     * When idle: a dark fill with a 1dp stroke. When focused: a brighter blue fill with a 2dp
     * light stroke.
     */
    public final GradientDrawable searchFieldBackground(boolean focused) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dp(12));
        int green;
        int blue;
        int red;
        if (focused) {
            green = 65;
            blue = 112;
            red = 22;
        } else {
            green = 25;
            blue = 43;
            red = 11;
        }
        drawable.setColor(Color.rgb(red, green, blue));
        drawable.setStroke(dp(focused ? 2 : 1), focused ? colorAccentLight : colorStroke);
        return drawable;
    }

    /**
     * A disabled row cannot take focus or be clicked, is dimmed to 0.55 alpha and shows no
     * chevron. ConditionalClickListener also receives the enabled flag together with the action.
     */
    public final LinearLayout buildSettingRow(String title, String subtitle, boolean enabled, Function0 action) {
        LinearLayout row = LayoutFactory.create(this, 0, 16);
        row.setPadding(dp(20), dp(10), dp(18), dp(10));
        row.setFocusable(enabled);
        row.setClickable(enabled);
        row.setAlpha(enabled ? 1.0F : 0.55F);
        row.setBackground(listItemBackground(false));
        row.setOnClickListener(new ConditionalClickListener(enabled, action));
        row.setOnFocusChangeListener(new FocusBackgroundListener(this, 10));
        LinearLayout textBlock = new LinearLayout(this);
        textBlock.setOrientation(1);
        textBlock.setGravity(16);
        addText(this, textBlock, title, 16.0F, colorTextPrimary, true, 0, 0, false, false, 480);
        addText(this, textBlock, subtitle, 12.0F, colorTextMuted, false, 5, 0, false, false, 448);
        row.addView(textBlock, new LinearLayout.LayoutParams(0, -2, 1.0F));
        addText(this, row, enabled ? "\u203a" : "", 28.0F, colorTextPrimary, false, 0, 0, true, false, 352);
        return row;
    }

    /**
     * Adds a logo and "LUMORA" title block, used on the detection and catalog error screens that
     * have no sidebar.
     */
    public final void addBrandHeader(LinearLayout layout) {
        ViewGroup header = LayoutFactory.create(this, 0, 16);
        ImageView logo = new ImageView(this);
        logo.setImageResource(R.drawable.logo);
        logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        header.addView(logo, new LinearLayout.LayoutParams(dp(48), dp(48)));
        LinearLayout textBlock = new LinearLayout(this);
        textBlock.setOrientation(1);
        textBlock.setGravity(16);
        addText(this, textBlock, "LUMORA", 22.0F, colorTextPrimary, true, 0, 0, false, false, 480);
        addText(this, textBlock, "ANDROID TV APP STORE", 7.0F, colorTextMuted, false, 1, 0, false, false, 448);
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.setMarginStart(dp(10));
        header.addView(textBlock, params);
        layout.addView(header, new LinearLayout.LayoutParams(-2, dp(52)));
    }

    /**
     * A weighted empty view first takes the box's spare height, so the button row sits at the
     * bottom of the fixed-height box from createAppDialogView. Buttons are 150dp wide with a 12dp
     * gap between them.
     */
    public final void addDialogButtons(LinearLayout layout, Button... buttons) {
        layout.addView(new View(this), new LinearLayout.LayoutParams(-1, 0, 1.0F));
        ViewGroup row = LayoutFactory.create(this, 0, 17);
        int index = 0;
        for (Button button : buttons) {
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(dp(150), dp(48));
            if (index > 0) {
                params.setMarginStart(dp(12));
            }
            row.addView(button, params);
            index++;
        }
        layout.addView(row, new LinearLayout.LayoutParams(-1, dp(48)));
    }

    /**
     * Builds a 0..1000 bar to match the values from updateDownloadProgress, a hidden shimmer strip
     * and a label. It returns them with an animator that is not yet started and slides the strip
     * across 240dp.
     */
    public final DownloadProgressViews createDownloadProgress(LinearLayout layout) {
        ViewGroup holder = new FrameLayout(this);
        ProgressBar bar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(1000);
        bar.setProgress(0);
        bar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.progress_bar));
        holder.addView(bar, new FrameLayout.LayoutParams(-1, -1));
        FrameLayout shimmerBox = new FrameLayout(this);
        shimmerBox.setBackground(roundedBackground(Color.rgb(24, 42, 67), 8, null));
        shimmerBox.setVisibility(8);
        View barView = new View(this);
        GradientDrawable barShape = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{colorAccentBlue, colorAccentLight, colorAccentPale});
        barShape.setCornerRadius(dp(8));
        barView.setBackground(barShape);
        shimmerBox.addView(barView, new FrameLayout.LayoutParams(dp(120), -1));
        holder.addView(shimmerBox, new FrameLayout.LayoutParams(-1, -1));
        LinearLayout.LayoutParams holderParams = new LinearLayout.LayoutParams(dp(360), dp(8));
        holderParams.topMargin = dp(12);
        layout.addView(holder, holderParams);
        TextView label = createText("Menyiapkan unduhan...", 13.0F, colorTextSecondary, false, 17);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(-2, -2);
        labelParams.topMargin = dp(6);
        layout.addView(label, labelParams);
        ObjectAnimator animator = ObjectAnimator.ofFloat(barView, "translationX", new float[]{0.0F, dp(240)});
        animator.setDuration(1000L);
        // -1 repeats forever and mode 2 reverses direction on each repeat, so the strip moves back
        // and forth, one second each way.
        animator.setRepeatCount(-1);
        animator.setRepeatMode(2);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        return new DownloadProgressViews(bar, shimmerBox, animator, label);
    }

    /**
     * Label in a fixed 120dp column with the value beside it. Every row after the first gets an
     * 8dp top margin.
     */
    public final void addInfoRow(LinearLayout layout, String label, String value) {
        LinearLayout row = LayoutFactory.create(this, 0, 16);
        addText(this, row, label, 12.0F, colorTextMuted, false, 0, 0, false, false, 480)
                .setLayoutParams(new LinearLayout.LayoutParams(dp(120), -2));
        addText(this, row, value, 13.0F, colorTextPrimary, true, 0, 0, false, false, 480);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = layout.getChildCount() != 0 ? dp(8) : 0;
        layout.addView(row, params);
    }

    /**
     * Keeps the list layout in appListLayout so reloadAppList can refill it later. It then builds
     * the shell with nav index 1, starts the catalog load and focuses the apps nav item.
     */
    public final void showAppsScreen(DeviceProfile device) {
        currentScreen = Screen.APPS;
        rootLayout.removeAllViews();
        LinearLayout pageTitle = new LinearLayout(this);
        pageTitle.setOrientation(1);
        addText(this, pageTitle, "Daftar Aplikasi", 25.0F, colorTextPrimary, true, 0, 0, false, false, 480);
        addText(this, pageTitle, "Aplikasi yang telah disiapkan untuk " + device.displayName + ".", 13.0F, colorTextMuted,
                false, 5, 0, false, false, 448);
        LinearLayout appList = new LinearLayout(this);
        appList.setOrientation(1);
        appList.setClipChildren(false);
        appList.setPadding(0, dp(2), 0, 0);
        appListLayout = appList;
        LinearLayout header = buildAppsHeader(device);
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(-1, dp(62));
        Pair headerPair = new Pair(header, headerParams);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, dp(62));
        titleParams.topMargin = dp(18);
        rootLayout.addView(buildShellDefault(this, device, 1,
                CollectionsKt.listOf(new Pair[]{headerPair, new Pair(pageTitle, titleParams)}), appList));
        loadAppsScreenCatalog(device, appList);
        selectNav(1);
    }

    /**
     * Switches on the ordinal of currentScreen. Ordinals 1, 2, 4, 6, 7 and 8 go to home for the
     * saved device when devices contains it, or else to the default back handling. Ordinal 3 runs
     * the pending back action once, or a fixed task when there is none. Ordinal 5 asks for
     * confirmation before leaving, and every other ordinal uses the default.
     */
    @Override
    public final void onBackPressed() {
        int ordinal = currentScreen.ordinal();
        switch (ordinal) {
            case 1:
            case 2:
            case 4:
            case 6:
            case 7:
            case 8:
                {
                    String savedId = prefs().getString("selected_device", null);
                    DeviceProfile selected = null;
                    if (savedId != null) {
                        Iterator iterator = ((Iterable) devices).iterator();
                        while (iterator.hasNext()) {
                            DeviceProfile device = (DeviceProfile) iterator.next();
                            if (device.id.equals(savedId)) {
                                selected = device;
                                break;
                            }
                        }
                    }
                    if (selected != null) {
                        showHome(selected);
                        break;
                    }
                    super.onBackPressed();
                    break;
                }
            case 3:
                {
                    // The field is cleared before the action runs, so an action that sets a new
                    // pendingBackAction keeps it.
                    Function0 backAction = pendingBackAction;
                    Function0 action = backAction == null ? new MainActionTask(this, 13) : backAction;
                    pendingBackAction = null;
                    action.invoke();
                    break;
                }
            case 5:
                {
                    // Mask 1652 keeps the exit icon and the button list, forces the dialog to be
                    // cancelable, and leaves focus on the first button, "Batal".
                    showDialog(this, "Keluar dari Lumora App Store?", "Aplikasi akan ditutup.", null, R.drawable.dialog_exit, null,
                            null, false,
                            CollectionsKt.listOf(new MessageDialogConfig[]{new MessageDialogConfig(14, "Batal", null, false),
                                    new MessageDialogConfig(4, "Keluar", new MainActionTask(this, 7), true)}),
                            null, null, 1652);
                    break;
                }
            default:
                super.onBackPressed();
                break;
        }
    }

    /**
     * Sets up the root layout, removes leftover download files, shows a full-screen splash image,
     * and posts the start task 1.8 s later.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setStatusBarColor(0);
        Window window = getWindow();
        window.setNavigationBarColor(colorBackdrop);
        rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(colorBackdrop);
        setContentView(rootLayout);
        Set activeIds = Downloader.activeDownloads.keySet();
        // External Downloads and internal files are both scanned. A null folder is dropped, and a
        // path seen twice is scanned only once.
        File[] dirs = {getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), getFilesDir()};
        ArrayList existingDirs = new ArrayList<>();
        for (int index = 0; index < 2; index++) {
            File dir = dirs[index];
            if (dir != null) {
                existingDirs.add(dir);
            }
        }
        HashSet seenPaths = new HashSet<>();
        ArrayList uniqueDirs = new ArrayList<>();
        for (Object item : existingDirs) {
            if (seenPaths.add(((File) item).getAbsolutePath())) {
                uniqueDirs.add(item);
            }
        }
        // Leftover APKs older than three days are removed unless a tracked download still uses them.
        long cutoff = System.currentTimeMillis() - 259200000L;
        for (File dir : (ArrayList<File>) uniqueDirs) {
            File[] files = dir.listFiles();
            if (files != null) {
                fileLoop: for (File file : files) {
                    try {
                        String name = file.getName();
                        // A .part file is deleted whatever its age.
                        if (StringsKt.endsWith(name, ".part", false)) {
                            file.delete();
                        } else {
                            String fileName = file.getName();
                            // A lastModified of 0 means the time is unknown, so such files are
                            // kept.
                            if (StringsKt.endsWith(fileName, ".apk", false) && file.lastModified() > 0L
                                    && file.lastModified() < cutoff) {
                                Collection entries = Downloader.activeDownloads.values();
                                if (!entries.isEmpty()) {
                                    // Both the final and the temporary path of each tracked
                                    // download are compared, as absolute files.
                                    for (DownloadEntry entry : (Collection<DownloadEntry>) entries) {
                                        if (Objects.equals(entry.targetFile.getAbsoluteFile(), file.getAbsoluteFile())
                                                || Objects.equals(entry.tempFile.getAbsoluteFile(), file.getAbsoluteFile())) {
                                            continue fileLoop;
                                        }
                                    }
                                }
                                file.delete();
                            }
                        }
                    } catch (Exception e) {
                        // Files that cannot be inspected or deleted are left in place.
                    }
                }
            }
        }
        currentScreen = Screen.SPLASH;
        rootLayout.removeAllViews();
        ImageView splashImage = new ImageView(this);
        splashImage.setImageResource(R.drawable.splash_image);
        splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        rootLayout.addView(splashImage, new FrameLayout.LayoutParams(-1, -1));
        MainActivityTask startTask = new MainActivityTask(this, 2);
        mainHandler.postDelayed(startTask, 1800L);
    }

    @Override
    public final void onDestroy() {
        dismissSplashProgress();
        cancelLoadingAnimation();
        dismissDownloadDialog();
        dismissUpdateDialog(null);
        clearToast();
        // Delayed tasks still waiting, such as the start task after the splash image and the hint
        // after the first home screen, are dropped too.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Takes the pending install once. Both fields are cleared before the task is posted, so a
     * later resume does not repeat it.
     */
    @Override
    public final void onResume() {
        super.onResume();
        File file = pendingInstallFile;
        if (file == null) {
            return;
        }
        AppItem app = pendingInstallApp;
        pendingInstallFile = null;
        pendingInstallApp = null;
        mainHandler.post(new app.activation.ActivationTask(this, file, app, 3));
    }

    /**
     * Label in a fixed 105dp by 24dp cell, then the bold value in valueColor; each row is 24dp
     * high.
     */
    public final void addDetailRow(LinearLayout layout, String label, String value, int valueColor) {
        LinearLayout row = LayoutFactory.create(this, 0, 16);
        TextView labelView = addText(this, row, label, 13.0F, colorTextSecondary, false, 0, 0, false, false, 480);
        labelView.setGravity(16);
        labelView.setLayoutParams(new LinearLayout.LayoutParams(dp(105), dp(24)));
        addText(this, row, value, 13.0F, valueColor, true, 0, 0, false, false, 416);
        layout.addView(row, new LinearLayout.LayoutParams(-1, dp(24)));
    }

    /**
     * Shows one toast at a time, removing any earlier one first. The toast fades in over 180 ms at
     * the bottom centre (gravity 81), and hideToastTask is posted for five seconds later. The
     * action view is added only when both the label and the action are given.
     */
    public final void showToast(String message, MessageType type, String actionLabel, Function0 action) {
        clearToast();
        int accent = dialogAccentColor(type);
        LinearLayout toast = LayoutFactory.create(this, 0, 16);
        toast.setPadding(dp(18), dp(10), dp(12), dp(10));
        GradientDrawable surface = new GradientDrawable();
        surface.setCornerRadius(dp(28));
        surface.setColor(colorToastSurface);
        surface.setStroke(dp(1), accent);
        toast.setBackground(surface);
        toast.setAlpha(0.0F);
        toast.setElevation(dp(8));
        ImageView typeIcon = new ImageView(this);
        typeIcon.setImageResource(dialogIconRes(type));
        typeIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        typeIcon.setImageTintList(ColorStateList.valueOf(accent));
        toast.addView(typeIcon, new LinearLayout.LayoutParams(dp(22), dp(22)));
        addText(this, toast, message, 13.0F, colorTextPrimary, true, 0, 10, false, false, 416);
        if (actionLabel != null && action != null) {
            TextView actionView = new TextView(this);
            actionView.setText(actionLabel);
            actionView.setTextSize(12.0F);
            actionView.setTypeface((Typeface) boldFontLazy.getValue());
            actionView.setTextColor(colorAccentLight);
            actionView.setGravity(17);
            actionView.setFocusable(true);
            actionView.setClickable(true);
            actionView.setPadding(dp(14), 0, dp(14), 0);
            actionView.setOnClickListener(new MultiModeClickListener(this, action, 1));
            ViewGroup.MarginLayoutParams actionParams = new LinearLayout.LayoutParams(-2, dp(40));
            actionParams.setMarginStart(dp(10));
            toast.addView(actionView, actionParams);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, 81);
        params.bottomMargin = dp(36);
        rootLayout.addView(toast, params);
        toast.animate().alpha(1.0F).setDuration(180L).start();
        toastLayout = toast;
        mainHandler.postDelayed(hideToastTask, 5000L);
    }

    /**
     * Spinner dialog. Only when onCancel is given is it cancelable and given a non-primary "Batal"
     * button wrapping onCancel, and onCancel then also handles back-cancel. Mask 1308 forces type
     * INFO with no icon or image, and focus goes to index 0.
     */
    public final AlertDialog showProgressDialog(String title, String message, Function0 onCancel) {
        ProgressBar bar = new ProgressBar(this);
        bar.setIndeterminate(true);
        bar.setIndeterminateTintList(ColorStateList.valueOf(colorAccentLight));
        return showDialog(this, title, message, null, null, null, bar, onCancel != null,
                onCancel != null
                        ? CollectionsKt.listOf(
                                new MessageDialogConfig(6, "Batal", new androidx.activity.TargetCallback(3, onCancel), false))
                        : CollectionsKt.emptyList(),
                onCancel, null, 1308);
    }

    /**
     * Full-size background image with a 360dp glow at 35% opacity along the bottom edge (gravity
     * 80).
     */
    public final FrameLayout createBackdrop() {
        FrameLayout backdrop = new FrameLayout(this);
        ImageView background = new ImageView(this);
        background.setImageResource(R.drawable.backdrop_background);
        ImageView.ScaleType centerCrop = ImageView.ScaleType.CENTER_CROP;
        background.setScaleType(centerCrop);
        backdrop.addView(background, new FrameLayout.LayoutParams(-1, -1));
        ImageView glow = new ImageView(this);
        glow.setImageResource(R.drawable.backdrop_glow);
        glow.setScaleType(centerCrop);
        glow.setAlpha(0.35F);
        backdrop.addView(glow, new FrameLayout.LayoutParams(-1, dp(360), 80));
        return backdrop;
    }

    /**
     * Shows the detection screen with model, Android version and manufacturer. With reloadDevices,
     * the list is fetched from "api/devices" on a new thread, and the callbacks lead to the
     * finishing task, which receives the bar. Without it, an already loaded non-empty list
     * finishes at once, and an empty or unloaded list shows the catalog error screen.
     */
    public final void showDeviceDetection(boolean reloadDevices) {
        currentScreen = Screen.DETECTING;
        cancelLoadingAnimation();
        rootLayout.removeAllViews();
        ViewGroup backdrop = createBackdrop();
        LinearLayout layout = LayoutFactory.create(this, 1, 1);
        layout.setPadding(dp(20), 0, dp(20), 0);
        addBrandHeader(layout);
        ImageView deviceImage = new ImageView(this);
        deviceImage.setImageResource(R.drawable.device_detection);
        deviceImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(dp(150), dp(62));
        imageParams.topMargin = dp(8);
        layout.addView(deviceImage, imageParams);
        addText(this, layout, "Mendeteksi perangkat Anda", 21.0F, colorTextPrimary, true, 0, 0, true, false, 320);
        addText(this, layout, "Tunggu sebentar, kami sedang mengenali Android TV Box Anda.", 12.0F, colorTextMuted,
                false, 3, 0, true, false, 320);
        ProgressBar bar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(1000);
        bar.setProgress(0);
        bar.setFocusable(false);
        bar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.progress_bar));
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(dp(220), dp(6));
        barParams.topMargin = dp(10);
        layout.addView(bar, barParams);
        LinearLayout infoBox = buildCard(dp(520), dp(104));
        addDetailRow(infoBox, "Model", deviceModelLabel(), colorTextPrimary);
        addDetailRow(infoBox, "Sistem", androidVersionLabel(), colorTextPrimary);
        String manufacturer = Build.MANUFACTURER;
        String trimmed;
        if (manufacturer != null) {
            trimmed = StringsKt.trim((CharSequence) manufacturer).toString();
        } else {
            trimmed = null;
        }
        if (trimmed == null) {
            trimmed = "";
        }
        // The manufacturer is trimmed like the model, and null or blank is shown as "-".
        addDetailRow(infoBox, "Produsen", StringsKt.isBlank(trimmed) ? "-" : trimmed, colorTextPrimary);
        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(dp(520), dp(104));
        infoParams.topMargin = dp(10);
        layout.addView(infoBox, infoParams);
        ViewGroup centered = new FrameLayout(this);
        centered.addView(layout, new FrameLayout.LayoutParams(-1, -2, 17));
        backdrop.addView(centered, new FrameLayout.LayoutParams(-1, -1));
        rootLayout.addView(backdrop);
        DialogActionTask finishDetection = new DialogActionTask(this, 2, bar);
        if (reloadDevices) {
            ActivationResultHandler devicesCallback = new ActivationResultHandler(this, 3, finishDetection);
            ActivationResultHandler callback = new ActivationResultHandler(this, devicesCallback);
            new Thread(new activation.ActivationTask("api/devices", null, null, this, callback)).start();
        } else if (devicesLoaded && !((Collection) devices).isEmpty()) {
            finishDetection.invoke();
        } else {
            showCatalogErrorScreen();
        }
    }

    /**
     * Returns (holder, box). The holder becomes the dialog view and holds the box at a fixed 230dp
     * height, and callers add text and buttons to the box. A null app shows the store logo;
     * otherwise a placeholder is shown that loadAppIcon may replace.
     */
    public final Pair createAppDialogView(AppItem app, String title) {
        LinearLayout box = LayoutFactory.create(this, 1, 1);
        box.setPadding(dp(28), dp(16), dp(28), dp(14));
        ImageView iconView = new ImageView(this);
        iconView.setImageResource(app == null ? R.drawable.logo : R.drawable.app_icon_placeholder);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        box.addView(iconView, new LinearLayout.LayoutParams(dp(44), dp(44)));
        if (app != null) {
            loadAppIcon(app, iconView);
        }
        addText(this, box, title, 20.0F, colorTextPrimary, true, 8, 0, true, false, 320);
        ViewGroup holder = new FrameLayout(this);
        holder.addView(box, new FrameLayout.LayoutParams(-1, dp(230)));
        return new Pair(holder, box);
    }

    /**
     * Full-screen error for a device list that failed to load. It shows model, Android version,
     * and catalogError or a default hint, with a retry button that gets focus and a back button.
     */
    public final void showCatalogErrorScreen() {
        currentScreen = Screen.CATALOG_ERROR;
        cancelLoadingAnimation();
        rootLayout.removeAllViews();
        ViewGroup backdrop = createBackdrop();
        LinearLayout content = LayoutFactory.create(this, 1, 1);
        content.setPadding(dp(20), 0, dp(20), 0);
        addBrandHeader(content);
        ImageView iconImage = new ImageView(this);
        iconImage.setImageResource(R.drawable.catalog_error);
        iconImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(145), dp(62));
        iconParams.topMargin = dp(8);
        content.addView(iconImage, iconParams);
        addText(this, content, "Katalog Perangkat Tidak Dapat Dimuat", 21.0F, colorTextPrimary, true, 0, 0, true, false,
                352);
        addText(this, content, "Kami tidak dapat mengambil daftar perangkat dari server.", 12.0F, colorTextMuted, false, 3,
                0, true, false, 320);
        LinearLayout infoBox = buildCard(dp(520), -2);
        infoBox.setMinimumHeight(dp(116));
        TextView modelView = addText(this, infoBox, deviceModelLabel(), 20.0F, colorTextPrimary, true, 0, 0, false, false,
                480);
        modelView.setMaxLines(1);
        modelView.setEllipsize(TextUtils.TruncateAt.END);
        addText(this, infoBox, androidVersionLabel(), 13.0F, colorAccentPale, true, 2, 0, false, false, 448);
        String error = catalogError;
        addText(this, infoBox, error == null ? "Periksa koneksi internet dan coba lagi." : error, 12.0F,
                colorTextSecondary, false, 8, 0, false, false, 448);
        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(dp(520), -2);
        infoParams.topMargin = dp(6);
        content.addView(infoBox, infoParams);
        LinearLayout actionRow = new LinearLayout(this);
        actionRow.setOrientation(0);
        actionRow.setGravity(17);
        Button retryButton = createPrimaryButton("Coba Lagi", new MainActionTask(this, 16));
        LinearLayout.LayoutParams retryParams = new LinearLayout.LayoutParams(dp(235), dp(48));
        retryParams.topMargin = dp(4);
        actionRow.addView(retryButton, retryParams);
        Button backButton = createSecondaryButton("Kembali", new MainActionTask(this, 17));
        LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(dp(180), dp(48));
        backParams.setMarginStart(dp(8));
        backParams.topMargin = dp(4);
        actionRow.addView(backButton, backParams);
        LinearLayout.LayoutParams actionRowParams = new LinearLayout.LayoutParams(-1, dp(60));
        actionRowParams.topMargin = dp(2);
        content.addView(actionRow, actionRowParams);
        ViewGroup centered = new FrameLayout(this);
        centered.addView(content, new FrameLayout.LayoutParams(-1, -2, 17));
        backdrop.addView(centered, new FrameLayout.LayoutParams(-1, -1));
        rootLayout.addView(backdrop);
        requestFocusLater(retryButton);
    }

    /**
     * Primary buttons are blue and secondary ones dark. Focus gives a 2dp light stroke; otherwise
     * primary buttons get a 1dp accent stroke and secondary ones a 1dp border stroke.
     */
    public final GradientDrawable buttonBackground(boolean focused, boolean primary) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dp(10));
        int blue;
        int red;
        int green;
        if (primary) {
            blue = 224;
            red = 20;
            green = 111;
        } else {
            blue = 46;
            red = 16;
            green = 29;
        }
        drawable.setColor(Color.rgb(red, green, blue));
        int strokeWidth;
        int strokeColor;
        if (focused) {
            strokeWidth = dp(2);
            strokeColor = colorAccentLight;
        } else {
            strokeWidth = dp(1);
            strokeColor = primary ? colorAccentBlue : colorStroke;
        }
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /**
     * With a loaded, non-empty device list, shows one focusable 112dp row per device, with a
     * picture from deviceIconRes and a chevron. Otherwise it shows the catalog error screen.
     */
    public final void showDeviceSelection() {
        if (devicesLoaded && !((List) devices).isEmpty()) {
            currentScreen = Screen.DEVICE_SELECTION;
            rootLayout.removeAllViews();
            // This screen has no shell, so the old reference is dropped and navigate cannot scroll
            // a view from the previous screen.
            contentScroll = null;
            ViewGroup backdrop = createBackdrop();
            LinearLayout page = new LinearLayout(this);
            page.setOrientation(1);
            page.setClipChildren(true);
            page.setClipToPadding(true);
            page.setPadding(dp(64), dp(30), dp(64), 0);
            LinearLayout header = buildHeader("Pilih perangkat Anda", "Pilih model Android TV Box yang sedang digunakan.",
                    new MainActionTask(this, 10));
            LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(-1, -2);
            page.addView(buildAppList(CollectionsKt.listOf(new Pair(header, headerParams))),
                    new LinearLayout.LayoutParams(-1, -2));
            LinearLayout deviceList = new LinearLayout(this);
            deviceList.setOrientation(1);
            deviceList.setPadding(dp(2), dp(10), dp(2), dp(40));
            for (Iterator iterator = ((Iterable) devices).iterator(); iterator.hasNext();) {
                DeviceProfile device = (DeviceProfile) iterator.next();
                LinearLayout item = LayoutFactory.create(this, 0, 16);
                item.setPadding(dp(18), dp(12), dp(18), dp(12));
                item.setFocusable(true);
                item.setClickable(true);
                item.setBackground(listItemBackground(false));
                item.setOnClickListener(new DeviceDialogClickListener(this, device, 1));
                item.setOnFocusChangeListener(new FocusBackgroundListener(this, 8));
                FrameLayout imageFrame = new FrameLayout(this);
                imageFrame.setBackground(roundedBackground(colorIconWell, 12, null));
                imageFrame.setClipChildren(true);
                ImageView deviceImage = new ImageView(this);
                deviceImage.setImageResource(deviceIconRes(device));
                deviceImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageFrame.addView(deviceImage, new FrameLayout.LayoutParams(-1, -1));
                item.addView(imageFrame, new LinearLayout.LayoutParams(dp(132), dp(84)));
                LinearLayout textLayout = new LinearLayout(this);
                textLayout.setOrientation(1);
                textLayout.setGravity(16);
                addText(this, textLayout, device.displayName, 19.0F, colorTextPrimary, true, 0, 0, false, false, 480);
                addText(this, textLayout, device.androidLabel, 13.0F, colorTextSecondary, false, 6, 0, false, false, 448);
                addText(this, textLayout, "Aplikasi tersedia sesuai perangkat", 12.0F, colorTextMuted, false, 6, 0, false,
                        false, 448);
                ViewGroup.MarginLayoutParams textParams = new LinearLayout.LayoutParams(0, -2, 1.0F);
                textParams.setMarginStart(dp(20));
                item.addView(textLayout, textParams);
                item.addView(createText("\u203a", 28.0F, colorTextPrimary, false, 17),
                        new LinearLayout.LayoutParams(dp(40), dp(58)));
                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(-1, dp(112));
                itemParams.bottomMargin = dp(12);
                deviceList.addView(item, itemParams);
            }
            ScrollView listScroll = new ScrollView(this);
            listScroll.setClipToPadding(true);
            listScroll.setClipChildren(true);
            listScroll.setOverScrollMode(2);
            listScroll.addView(deviceList, new FrameLayout.LayoutParams(-1, -2));
            LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(-1, 0, 1.0F);
            scrollParams.topMargin = dp(8);
            page.addView(listScroll, scrollParams);
            backdrop.addView(page);
            rootLayout.addView(backdrop);
            // Posted so the update runs after the list has been laid out.
            deviceList.post(new ViewUpdater(this, deviceList, 1));
            return;
        }
        showCatalogErrorScreen();
    }

    /**
     * Removes the entry, cancels the Downloader job, deletes the partial file if the entry
     * existed, and closes the dialog. Because the entry is removed, a late completion for the same
     * id finds nothing and opens no install prompt.
     */
    public final void onDownloadCancelled(long downloadId) {
        Pair entry = (Pair) pendingDownloads.remove(Long.valueOf(downloadId));
        new Downloader(this);
        Downloader.cancel(downloadId);
        if (entry != null) {
            File file = (File) entry.second;
            if (file != null) {
                file.delete();
            }
        }
        dismissDownloadDialog();
    }

    /**
     * Mask 1912 makes the dialog cancelable even though false is passed, and focuses the primary
     * retry button.
     */
    public final void showDownloadFailed(AppItem app, int reason) {
        showDialog(this, "Unduhan Gagal", app.name + " tidak berhasil diunduh.\n" + downloadErrorMessage(reason),
                MessageType.ERROR, null, null, null, false,
                CollectionsKt.listOf(new MessageDialogConfig[]{new MessageDialogConfig(14, "Tutup", null, false),
                        new MessageDialogConfig(4, "Coba lagi", new CatalogActionTask(this, app, 2), true)}),
                null, null, 1912);
    }

    /**
     * Sends Build.MODEL, MANUFACTURER and VERSION.RELEASE to the activation client. The result
     * arrives asynchronously through the handler built from this activity.
     */
    public final void activateDevice() {
        ActivationClient client = (ActivationClient) activationManagerLazy.getValue();
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        String release = Build.VERSION.RELEASE;
        client.activateAsync(model, manufacturer, release, new ResultHandler(this, 1));
    }

    /**
     * Builds the home page inside the shell with nav index 0: a banner, a summary of the active
     * device with a change button, and an entry card that leads to the app list. It then focuses
     * the home nav item.
     */
    public final void showHome(DeviceProfile device) {
        currentScreen = Screen.HOME;
        rootLayout.removeAllViews();
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(1);
        page.setClipChildren(false);
        FrameLayout bannerFrame = new FrameLayout(this);
        bannerFrame.setClipChildren(true);
        bannerFrame.setClipToPadding(true);
        // -16777216 is opaque black, shown behind the banner.
        bannerFrame.setBackground(roundedBackground(-16777216, 18, colorStroke));
        ImageView banner = new ImageView(this);
        banner.setImageResource(R.drawable.home_banner);
        banner.setScaleType(ImageView.ScaleType.FIT_XY);
        banner.setAdjustViewBounds(true);
        banner.setContentDescription("Banner LUMORA APP STORE");
        bannerFrame.addView(banner, new FrameLayout.LayoutParams(-1, -2, 48));
        LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(-1, -2);
        bannerParams.topMargin = dp(8);
        page.addView(bannerFrame, bannerParams);
        LinearLayout deviceSummary = new LinearLayout(this);
        deviceSummary.setOrientation(0);
        deviceSummary.setGravity(16);
        deviceSummary.setBackground(roundedBackground(colorPanel, 16, colorStroke));
        deviceSummary.setPadding(dp(20), dp(10), dp(20), dp(10));
        ImageView deviceThumb = new ImageView(this);
        deviceThumb.setImageResource(deviceIconRes(device));
        deviceThumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
        deviceSummary.addView(deviceThumb, new LinearLayout.LayoutParams(dp(78), dp(64)));
        LinearLayout deviceText = new LinearLayout(this);
        deviceText.setOrientation(1);
        deviceText.setGravity(16);
        addText(this, deviceText, "Perangkat aktif", 11.0F, colorTextMuted, false, 0, 0, false, false, 480);
        addText(this, deviceText, device.displayName, 17.0F, colorTextPrimary, true, 3, 0, false, false, 448);
        addText(this, deviceText, device.androidLabel, 11.0F, colorAccentPale, false, 3, 0, false, false, 448);
        ViewGroup.MarginLayoutParams deviceTextParams = new LinearLayout.LayoutParams(0, -2, 1.0F);
        deviceTextParams.setMarginStart(dp(14));
        deviceSummary.addView(deviceText, deviceTextParams);
        deviceSummary.addView(createSecondaryButton("Ganti perangkat", new MainActionTask(this, 8)),
                new LinearLayout.LayoutParams(dp(190), dp(48)));
        LinearLayout.LayoutParams summaryParams = new LinearLayout.LayoutParams(-1, dp(88));
        summaryParams.topMargin = dp(16);
        page.addView(deviceSummary, summaryParams);
        LinearLayout appEntry = new LinearLayout(this);
        appEntry.setOrientation(0);
        appEntry.setGravity(16);
        appEntry.setBackground(roundedBackground(colorPanel, 16, colorStroke));
        appEntry.setPadding(dp(22), dp(14), dp(18), dp(14));
        LinearLayout appText = new LinearLayout(this);
        appText.setOrientation(1);
        appText.setGravity(16);
        addText(this, appText, "Daftar Aplikasi", 19.0F, colorTextPrimary, true, 0, 0, false, false, 480);
        addText(this, appText, "Lihat dan pasang aplikasi yang disiapkan untuk perangkat Anda.", 12.0F, colorTextMuted,
                false, 5, 0, false, false, 448);
        appEntry.addView(appText, new LinearLayout.LayoutParams(0, -2, 1.0F));
        appEntry.addView(createPrimaryButton("Lihat aplikasi", new DeviceAction(this, device, 3)),
                new LinearLayout.LayoutParams(dp(170), dp(48)));
        LinearLayout.LayoutParams appEntryParams = new LinearLayout.LayoutParams(-1, dp(82));
        appEntryParams.topMargin = dp(20);
        page.addView(appEntry, appEntryParams);
        LinearLayout header = buildAppsHeader(device);
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(-1, dp(62));
        rootLayout.addView(buildShellDefault(this, device, 0,
                CollectionsKt.listOf(new Pair(header, headerParams)), page));
        selectNav(0);
        if (!hintShown && !isFinishing() && !isDestroyed()) {
            hintShown = true;
            MainActivityTask hintTask = new MainActivityTask(this, 0);
            mainHandler.postDelayed(hintTask, 700L);
        }
    }

    /**
     * When an update download is already pending, a silent check returns and a visible one reopens
     * that download's progress dialog. Otherwise it starts a new check on a new thread, handing
     * the task the token, the shared cancel flag and the dialog.
     */
    public final void checkForUpdate(boolean silent) {
        Long downloadId = pendingUpdateDownloadId;
        AppUpdateInfo update = pendingUpdate;
        if (downloadId != null && update != null) {
            if (!silent) {
                showUpdateDownload(update, downloadId, updateApkFile(update), isMandatoryUpdate(update));
            }
            return;
        }
        // The same BooleanRef is handed to the cancel action and the callback.
        Ref.BooleanRef cancelled = new Ref.BooleanRef();
        // A silent check shows no dialog and passes null to the callback.
        AlertDialog dialog = silent ? null
                : showProgressDialog("Memeriksa Pembaruan", "Menghubungi server Lumora...", new EnableFlagCallback(cancelled, 0));
        ActivationClient client = (ActivationClient) activationManagerLazy.getValue();
        ActivationSession session = new ActivationSession();
        session.client = client;
        String token = activationToken;
        DialogResultCallback callback = new DialogResultCallback(this, cancelled, dialog, silent);
        app.activation.ActivationTask task = new app.activation.ActivationTask(token, callback, session, 0);
        new Thread(task).start();
    }

    /**
     * With an app, the dialog offers a primary "Unduh ulang"; with a null app there is only a
     * primary "Tutup". Mask 1912 makes it cancelable.
     */
    public final void showFileMissing(AppItem app) {
        List buttons = app != null
                ? CollectionsKt.listOf(new MessageDialogConfig[]{new MessageDialogConfig(14, "Tutup", null, false),
                        new MessageDialogConfig(4, "Unduh ulang", new CatalogActionTask(this, app, 1), true)})
                : CollectionsKt.listOf(new MessageDialogConfig(12, "Tutup", null, true));
        showDialog(this, "File Tidak Ditemukan", "File APK tidak ditemukan. Silakan unduh kembali.", MessageType.WARNING,
                null, null, null, false, buttons, null, null, 1912);
    }

    /**
     * Removes exactly the keys that startUpdateDownload writes. Only preferences change here; the
     * pendingUpdate fields are left for the caller to clear.
     */
    public final void clearPendingUpdate() {
        prefs().edit().remove("update_download_id").remove("update_version_name").remove("update_version_code")
                .remove("update_minimum_version_code").remove("update_apk_url").remove("update_sha256")
                .remove("update_mandatory").remove("update_release_notes").remove("update_file_name").apply();
    }

    /**
     * The primary button's action receives the file and app; the "Batal" button's action receives
     * the file. Mask 1848 keeps cancelable false, so back does not close the dialog.
     */
    public final void showInstallPermissionDialog(File file, AppItem app) {
        showDialog(this, "Izin Pemasangan Diperlukan",
                "Agar dapat memasang aplikasi, izinkan Lumora App Store memasang aplikasi dari sumber ini.\n\nTekan \"Buka Pengaturan\", aktifkan izinnya, lalu tekan Kembali untuk melanjutkan pemasangan.",
                MessageType.WARNING, null, null, null, false,
                CollectionsKt.listOf(new MessageDialogConfig[]{
                        new MessageDialogConfig(6, "Batal", new androidx.activity.TargetCallback(1, file), false),
                        new MessageDialogConfig(4, "Buka Pengaturan", new InstallSourceAction(this, file, app, 0), true)}),
                null, null, 1848);
    }

    /**
     * Handles only the pending update id; any other id, or a missing pendingUpdate, returns at
     * once. The id and the saved keys are cleared before the outcome, so a repeat call returns
     * early. A successful download with its file goes to a background task with a verifying
     * progress dialog, and pendingUpdate stays set. Any failure clears pendingUpdate, deletes the
     * file and shows the error with retry, cancelable unless mandatory.
     */
    public final void onUpdateDownloadComplete(long downloadId) {
        Long pendingId = pendingUpdateDownloadId;
        if (pendingId == null || pendingId.longValue() != downloadId) {
            return;
        }
        AppUpdateInfo update = pendingUpdate;
        if (update == null) {
            return;
        }
        dismissUpdateDialog(downloadId);
        pendingUpdateDownloadId = null;
        File file = updateApkFile(update);
        new Downloader(this);
        DownloadSnapshot snapshot = Downloader.getSnapshot(downloadId);
        boolean successful = snapshot != null && snapshot.status == DownloadManager.STATUS_SUCCESSFUL;
        // ERROR_UNKNOWN is used when there is no snapshot. After a successful status the reason only
        // matters if the file is missing, and then it gives the generic hint.
        int reason = snapshot != null && !successful ? snapshot.reason : 1000;
        new Downloader(this);
        Downloader.remove(downloadId);
        clearPendingUpdate();
        if (successful && file.exists()) {
            AlertDialog dialog = showProgressDialog("Memverifikasi Pembaruan",
                    "Memeriksa keaslian berkas sebelum dipasang...", null);
            new Thread(new ImageTask(this, file, dialog, update)).start();
            return;
        }
        pendingUpdate = null;
        file.delete();
        showDialog(this, "Pembaruan Gagal", "Pembaruan tidak berhasil diunduh.\n" + downloadErrorMessage(reason),
                MessageType.ERROR, null, null, null, !isMandatoryUpdate(update), buildUpdateActions(update), null, null,
                1848);
    }

    /**
     * Chooses the first real screen. With a loaded, non-empty device list: detection when it is
     * still pending, home plus a follow-up task 300 ms later when setup is complete and the saved
     * device exists, and detection otherwise. Without a list it shows the catalog error screen,
     * first setting a back action if none is set.
     */
    public final void routeInitialScreen() {
        boolean setupCompleted = prefs().getBoolean("initial_device_setup_completed", false);
        SharedPreferences preferences = prefs();
        DeviceProfile selected = null;
        String savedId = preferences.getString("selected_device", null);
        if (savedId != null) {
            Iterator iterator = ((Iterable) devices).iterator();
            while (iterator.hasNext()) {
                DeviceProfile device = (DeviceProfile) iterator.next();
                if (device.id.equals(savedId)) {
                    selected = device;
                    break;
                }
            }
        }
        if (devicesLoaded && !((List) devices).isEmpty()) {
            if (deviceDetectPending) {
                showDeviceDetection(false);
            } else if (setupCompleted && selected != null) {
                showHome(selected);
                mainHandler.postDelayed(new MainActivityTask(this, 1), 300L);
            } else {
                showDeviceDetection(false);
            }
            return;
        }
        if (pendingBackAction == null) {
            pendingBackAction = new MainActionTask(this, 9);
        }
        showCatalogErrorScreen();
    }

    /**
     * Filters catalogApps by a case-insensitive substring match on name or short description, and
     * shows the hit count in the header. A blank query returns to home instead.
     */
    public final void showSearchResults(DeviceProfile device, String query) {
        if (StringsKt.isBlank(query)) {
            showHome(device);
            return;
        }
        ArrayList results = new ArrayList<>();
        for (Object item : (Iterable) catalogApps) {
            AppItem app = (AppItem) item;
            if (StringsKt.contains(app.name, query, true) || StringsKt.contains(app.shortDescription, query, true)) {
                results.add(item);
            }
        }
        currentScreen = Screen.SEARCH;
        rootLayout.removeAllViews();
        LinearLayout header = buildHeader("Hasil pencarian", results.size() + " aplikasi ditemukan untuk \"" + query + "\"",
                new DeviceAction(this, device, 2));
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(1);
        content.setClipChildren(false);
        if (results.isEmpty()) {
            LinearLayout emptyCard = LayoutFactory.create(this, 1, 17);
            emptyCard.setBackground(roundedBackground(colorPanel, 18, colorStroke));
            ImageView emptyImage = new ImageView(this);
            emptyImage.setImageResource(R.drawable.empty_list);
            emptyImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            emptyCard.addView(emptyImage, new LinearLayout.LayoutParams(dp(190), dp(100)));
            addText(this, emptyCard, "Tidak ada aplikasi ditemukan", 18.0F, colorTextPrimary, true, 8, 0, true, false, 320);
            addText(this, emptyCard, "Coba kata kunci lain.", 13.0F, colorTextMuted, false, 6, 0, true, false, 320);
            LinearLayout.LayoutParams emptyParams = new LinearLayout.LayoutParams(-1, dp(260));
            emptyParams.topMargin = dp(16);
            content.addView(emptyCard, emptyParams);
        } else {
            LinearLayout listWrap = new LinearLayout(this);
            listWrap.setOrientation(1);
            listWrap.setPadding(0, dp(16), 0, 0);
            addAppRows(listWrap, results);
            content.addView(listWrap);
        }
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(-1, -2);
        rootLayout.addView(buildShell(device, 1, CollectionsKt.listOf(new Pair(header, headerParams)),
                content, new int[]{36, 28, 58, 46}));
        // Posted so the task runs after the content and header have been laid out.
        content.post(new app.activation.ActivationTask(this, content, header, 2));
    }

    /**
     * Private entry to the framework's default back handling, used by the static helpers above.
     */
    private void superOnBackPressed() {
        super.onBackPressed();
    }
}
