/*
 * Runs one of several MainActivity jobs, chosen by the action code and sharing the activity's
 * fields. Code 0 re-runs an update check while activation is still in progress. Code 1 restores an
 * update download saved in preferences, validates it, and then keeps tracking it, schedules a
 * refresh, or discards it. Code 2 shows the splash and starts an activation request on a new
 * thread. Code 3 fades out the current toast layout. Code 4 and any unknown code route to the
 * initial screen. Code 5 matches Build.MODEL and the Android major version against the device list
 * and builds either a detected or a not-detected screen.
 */
package app.task;

import android.app.DownloadManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solveria.appstore.R;
import com.solveria.appstore.ui.MainActivity;

import activation.ActivationResultHandler;
import activation.ActivationTask;
import app.activation.AppUpdateInfo;
import app.activation.DeviceProfile;
import app.download.DownloadSnapshot;
import app.download.Downloader;
import app.ui.tasks.LayoutFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.text.StringsKt;

public final class MainActivityTask implements Runnable {
    public final MainActivity activity; public final int action;
    public MainActivityTask(MainActivity activity, int action) { this.activity = activity; this.action = action; }
    @Override
    public final void run() {
        switch(action){
            case 0:
            {
                    // A delayed post may arrive after the activity has gone. In that case nothing
                    // runs.
                    if (activity.isFinishing() || activity.isDestroyed()) return;
                    // The check happens only while activationInProgress is still true; once it is
                    // cleared, this posted run is a no-op.
                    if (!activity.activationInProgress) return;
                    activity.checkForUpdate(true);
                    return;
                }
            case 1:
            {
                    int n = 0;
                    // If an update is already held in memory, restoring from preferences would
                    // overwrite it, so the job stops.
                    if (activity.pendingUpdateDownloadId != null || activity.pendingUpdate != null) return;
                    long downloadId = activity.prefs().getLong("update_download_id", -1L);
                    // The saved id defaults to -1, so a missing key or any negative id means there
                    // is no download to restore.
                    if (downloadId < 0L) return;
                    int versionCode = activity.prefs().getInt("update_version_code", n);
                    String fileName = activity.prefs().getString("update_file_name", null);
                    if (fileName == null) fileName = "";

                    // When the stored name is blank, a name is built from the version code;
                    // 7 gives a name ending in "-7.apk".
                    if (StringsKt.isBlank(fileName)) fileName = "katalogku-update-" + versionCode + ".apk";
                    // getExternalFilesDir returns null when external storage is unavailable; the
                    // internal files directory is then used. The file is only deleted on failure
                    // or passed on for tracking.
                    File targetDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    if (targetDir == null) targetDir = activity.getFilesDir();
                    File pendingFile = new File(targetDir, fileName);

                    Downloader dl = new Downloader(activity);
                    DownloadSnapshot snapshot = dl.getSnapshot(downloadId);

                    // A null snapshot means the downloader has no usable record of this id. The
                    // saved update state is cleared and any partial file removed.
                    if (snapshot == null) {
                        activity.clearPendingUpdate();  //noinspection ResultOfMethodCallIgnored
                        pendingFile.delete(); return;
                    }

                    String sha256Lower = activity.prefs().getString("update_sha256", null);
                    if (sha256Lower == null) sha256Lower = "";
                    // Lower-casing with Locale.ROOT keeps hex letters plain ASCII whatever the
                    // device locale, so the lowercase-only pattern below can match.
                    sha256Lower = sha256Lower.toLowerCase(Locale.ROOT);

                    String apkUrl = activity.prefs().getString("update_apk_url", null);
                    if (apkUrl == null) apkUrl = "";
                    String versionName = activity.prefs().getString("update_version_name", null);
                    if (versionName == null) versionName = "";
                    int minVersion = activity.prefs().getInt("update_minimum_version_code", 1);
                    boolean mandatory = activity.prefs().getBoolean("update_mandatory", false);
                    String releaseNotes = activity.prefs().getString("update_release_notes", null);
                    if (releaseNotes == null) releaseNotes = "";

                    boolean isValid = versionCode > 4 && !StringsKt.isBlank(versionName) && StringsKt.startsWith(apkUrl, "https://", true);
                    if (isValid) {
                        // matches() needs the whole string to be exactly 64 lowercase hex digits.
                        // A 63-character value, or one with a trailing space, fails.
                        Pattern shaPattern = Pattern.compile("[0-9a-f]{64}");
                        isValid = shaPattern.matcher(sha256Lower).matches();
                    }

                    // When validation fails, the download is cancelled and then removed, the saved
                    // keys are cleared, and the file is deleted, leaving no pending update
                    // anywhere.
                    if (!isValid) {
                        Downloader activeDl = new Downloader(activity); activeDl.cancel(downloadId);
                        Downloader removeDl = new Downloader(activity); removeDl.remove(downloadId);
                        activity.clearPendingUpdate();  //noinspection ResultOfMethodCallIgnored
                        pendingFile.delete(); return;
                    }

                    // The validated values are rebuilt into an AppUpdateInfo and put into memory
                    // before any follow-up is posted, so later runs of case 1 stop at the first
                    // guard.
                    AppUpdateInfo pendingInfo = new AppUpdateInfo(versionName, versionCode, minVersion, apkUrl, sha256Lower, mandatory, releaseNotes);
                    activity.pendingUpdate = pendingInfo;
                    activity.pendingUpdateDownloadId = downloadId;

                    Handler handler = activity.mainHandler;
                    int status = snapshot.status;
                    // A download that is still running or queued is handed to DetectionResultTask
                    // on the main thread, with the id and target file.
                    if (status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PENDING) {
                        handler.post(new DetectionResultTask(activity, pendingInfo, downloadId, pendingFile)); return;
                    }
                    // Any other non-success status, such as failed or paused, resets the in-memory
                    // fields, removes the download, clears preferences and deletes the file.
                    if (status != DownloadManager.STATUS_SUCCESSFUL) {
                        activity.pendingUpdateDownloadId = null;
                        activity.pendingUpdate = null;
                        Downloader removeDl = new Downloader(activity); removeDl.remove(downloadId);
                        activity.clearPendingUpdate();  //noinspection ResultOfMethodCallIgnored
                        pendingFile.delete(); return;
                    }
                    // A finished download is passed by id to DelayedRefreshTask on the main
                    // thread.
                    handler.post(new DelayedRefreshTask(activity, downloadId));
                    return;
                }
            case 2:
            {
                    // The splash is shown on the calling thread before the network work starts.
                    activity.showSplash();
                    ResultHandler resultHandler = new ResultHandler(activity, 0);
                    ActivationResultHandler handler = new ActivationResultHandler(activity, resultHandler);
                    // The request for "api/devices" runs on a new background thread. Its result
                    // comes back through ActivationResultHandler, which wraps a ResultHandler with
                    // code 0.
                    new Thread(new ActivationTask("api/devices", null, null, activity, handler)).start();
                    return;
                }
            case 3:
            {
                    // With no toast showing, there is nothing to do.
                    LinearLayout layout = activity.toastLayout;
                    if (layout == null) return;
                    // The field is cleared before the 220 ms fade starts, so a second run finds
                    // null, and a new toast can be assigned while the old one is still fading.
                    activity.toastLayout = null;
                    layout.animate().alpha(0f).setDuration(220L).withEndAction(new ViewUpdater(activity, layout, 0)).start();
                    return;
                }
            case 4:
            {
                    activity.routeInitialScreen();
                    return;
                }
            case 5:
            {
                    // If the screen has moved on from DETECTING, the detection result is dropped
                    // without touching the UI.
                    if (activity.currentScreen != Screen.DETECTING) return;
                    // devices is treated as an Iterable of DeviceProfile. A non-iterable value
                    // would throw ClassCastException in the loop below.
                    Object devices = activity.devices;
                    DeviceProfile matchedDevice = null;
                    String modelId = Build.MODEL;
                    String modelIdClean;
                    // Build.MODEL and each identifier go through the same trim call, so both
                    // sides are compared in the same form.
                    if (modelId != null) modelIdClean = StringsKt.trim((CharSequence) modelId).toString(); else modelIdClean = null;

                    if (modelIdClean == null) modelIdClean = "";
                    // When the model is blank, no matching runs and the not-detected screen
                    // follows.
                    if (!StringsKt.isBlank(modelIdClean)) {
                        ArrayList<DeviceProfile> candidates = new ArrayList<>();
                        for (Object item : (Iterable<?>) devices) {
                            DeviceProfile profile = (DeviceProfile) item;
                            List<?> collection = profile.modelIdentifiers;
                            boolean matches = false;
                            // An empty identifier list can never match. Each identifier is trimmed
                            // and compared ignoring case, so " sm-x1 " matches a model "SM-X1".
                            if (!(collection instanceof Collection) || !collection.isEmpty()) {
                                ListIterator ituIterator = collection.listIterator();
                                while(ituIterator.hasNext()){
                                    String ituItem = (String) ituIterator.next();
                                    String ituModifiedItem = StringsKt.trim((CharSequence) ituItem).toString();
                                    boolean matched = modelIdClean.equalsIgnoreCase(ituModifiedItem);
                                    if (matched) {
                                        matches = true; break;
                                    }
                                }
                            }
                            // Every matching profile is kept in list order; the first one is not
                            // taken immediately, because the Android version decides between them
                            // below.
                            if (matches) candidates.add(profile);
                        }

                        if (!candidates.isEmpty()) {
                            String modelOS = Build.VERSION.RELEASE;
                            // The regex takes one or two leading digits after optional whitespace.
                            // "13" gives "13", "8.1.0" gives "8", "123" gives "12", and a release
                            // with no leading digit gives no match.
                            Pattern regex = Pattern.compile("^\\s*(\\d{1,2})");
                            if (modelOS == null) modelOS = "";
                            Matcher matcher = regex.matcher(modelOS);
                            MatchResult matchedRegex;
                            if (!matcher.find(0)) matchedRegex = null; else matchedRegex = matcher.toMatchResult();
                            String formattedOS = null;
                            if (matchedRegex != null){
                                String osMatchedValue = matchedRegex.group(1);
                                if (osMatchedValue != null) {
                                    Integer isolatedNumber = null;
                                    // Because the group holds only ASCII digits, the sign branches
                                    // are not reached here. Digits build up as a negative value
                                    // that is negated at the end: "13" goes 0, -1, -13, then 13. A
                                    // leading zero drops out, so "08" becomes 8.
                                    int length = osMatchedValue.length();
                                    // Decimal parse without overflow: digits are accumulated as a negative value
                                    parse:
                                    if (length != 0) {
                                        char first = osMatchedValue.charAt(0);
                                        int limit = -Integer.MAX_VALUE;
                                        int start;
                                        boolean negative;
                                        if (first < '0') {
                                            if (length == 1) break parse;
                                            if (first == '+') {
                                                negative = false;
                                                start = 1;
                                            } else if (first == '-') {
                                                limit = Integer.MIN_VALUE;
                                                negative = true;
                                                start = 1;
                                            } else {
                                                break parse;
                                            }
                                        } else {
                                            start = 0;
                                            negative = false;
                                        }
                                        int result = 0;
                                        int limitBeforeMultiply = -59652323;
                                        for (int index = start; ; index++) {
                                            if (index >= length) {
                                                isolatedNumber = negative ? result : -result;
                                                break;
                                            }
                                            int digit = Character.digit((int) osMatchedValue.charAt(index), 10);
                                            if (digit < 0) break;
                                            if (result < limitBeforeMultiply) {
                                                if (limitBeforeMultiply != -59652323) break;
                                                limitBeforeMultiply = limit / 10;
                                                if (result < limitBeforeMultiply) break;
                                            }
                                            int multiplied = result * 10;
                                            // This check keeps result * 10 - digit from passing
                                            // the limit. With at most two digits the loop always
                                            // ends through the index test.
                                            if (multiplied < limit + digit) break;
                                            result = multiplied - digit;
                                        }
                                    }
                                    // The number is turned back into a string because
                                    // androidVersions is searched with contains, which uses
                                    // equals. An entry must read exactly like "8", not "08" or
                                    // "8.1".
                                    formattedOS = isolatedNumber != null?isolatedNumber.toString():null;
                                }
                            }

                            // First pass: the first candidate, in list order, whose
                            // androidVersions contains the major version. When formattedOS is
                            // null, no candidate can match here.
                            Iterator osIterator = candidates.iterator();
                            do {
                                if (!osIterator.hasNext()) { matchedDevice = null; break; }
                                Object osItem = osIterator.next();
                                DeviceProfile osProfile = (DeviceProfile)osItem;
                                if (formattedOS != null){
                                    Collection<?> collection = osProfile.androidVersions;
                                    if(collection.contains(formattedOS)) {matchedDevice = (DeviceProfile) osItem; break;}
                                }
                            } while (true);
                            // Fallback: the first candidate with an empty androidVersions list,
                            // which this code accepts for any OS version. For example, with A
                            // ["11"] and B [] on Android 13, B is chosen. If neither pass finds
                            // one, the not-detected screen follows.
                            if (matchedDevice == null){
                                Iterator osItr = candidates.iterator();
                                do {
                                    if (!osItr.hasNext()) { matchedDevice = null; break; }
                                    Object osItem = osItr.next();
                                    DeviceProfile osProfile = (DeviceProfile)osItem;
                                    Collection<?> collection = osProfile.androidVersions;
                                    if(collection.isEmpty()) {matchedDevice = (DeviceProfile) osItem; break;}
                                } while (true);
                                if (matchedDevice == null) matchedDevice = null;
                            }
                        }
                    }

                    // Both branches set the same screen state and stop the loading animation
                    // before clearing and rebuilding the root layout.
                    Screen detectionResult = Screen.DETECTION_RESULT;
                    if (matchedDevice != null) {
                        activity.currentScreen = detectionResult;
                        activity.cancelLoadingAnimation();
                        ViewGroup rootLayout = activity.rootLayout;
                        // The whole screen depends on rootLayout, so an absent layout fails
                        // immediately instead of building views that cannot be attached.
                        if (rootLayout == null) throw new NullPointerException();
                        rootLayout.removeAllViews();

                        ViewGroup root = activity.createBackdrop();
                        LinearLayout container = LayoutFactory.create(activity,1,1);
                        container.setPadding(activity.dp(20), 0, activity.dp(20), 0);
                        activity.addBrandHeader(container);

                        ImageView mainIcon = new ImageView(activity);
                        mainIcon.setImageResource(R.drawable.mark_detected_device);
                        mainIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        LinearLayout.LayoutParams markParams = new LinearLayout.LayoutParams(activity.dp(145), activity.dp(60));
                        markParams.topMargin = activity.dp(8);
                        container.addView(mainIcon, markParams);

                        MainActivity.addText(activity, container, "Perangkat terdeteksi", 21.0f, MainActivity.colorTextPrimary, true, 0, 0, true, false, 320);
                        MainActivity.addText(activity, container, "Perangkat ini didukung oleh KATALOGKU.", 12.0f, MainActivity.colorTextMuted, false, 3, 0, true, false, 320);

                        // The card is fixed at 520 by 116 dp, with three lines: name, Android
                        // label, and the raw, untrimmed Build.MODEL.
                        LinearLayout deviceCard = activity.buildCard(activity.dp(520), activity.dp(116));
                        MainActivity.addText(activity, deviceCard, matchedDevice.displayName, 20.0f, MainActivity.colorTextPrimary, true, 0, 0, false, false, 480);
                        MainActivity.addText(activity, deviceCard, matchedDevice.androidLabel, 13.0f, MainActivity.colorAccentPale, true, 2, 0, false, false, 448);
                        MainActivity.addText(activity, deviceCard, "Model terdeteksi: " + Build.MODEL, 12.0f, MainActivity.colorTextSecondary, false, 4, 0, false, false, 448);
                        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(activity.dp(520), activity.dp(116));
                        cardParams.topMargin = activity.dp(6);
                        container.addView(deviceCard, cardParams);

                        LinearLayout actions = new LinearLayout(activity);
                        actions.setOrientation(LinearLayout.HORIZONTAL);
                        // 17 is Gravity.CENTER, so the buttons sit centred in the row.
                        actions.setGravity(17);
                        // Continue passes the matched device to DeviceAction with code 1. The
                        // secondary button uses MainActionTask code 6.
                        Button continueButton = activity.createPrimaryButton("Lanjutkan", new DeviceAction(activity, matchedDevice, 1));
                        LinearLayout.LayoutParams continueParams = new LinearLayout.LayoutParams(activity.dp(210), activity.dp(48));
                        continueParams.setMarginEnd(activity.dp(8));
                        continueParams.topMargin = activity.dp(4);
                        actions.addView(continueButton, continueParams);
                        Button changeButton = activity.createSecondaryButton( "Pilih perangkat lain", new MainActionTask(activity,6));
                        LinearLayout.LayoutParams changeParams = new LinearLayout.LayoutParams(activity.dp(235), activity.dp(48));
                        changeParams.topMargin = activity.dp(4);
                        actions.addView(changeButton, changeParams);
                        LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(-1, activity.dp(60));
                        actionParams.topMargin = activity.dp(2);
                        container.addView(actions, actionParams);

                        FrameLayout rootWrapper = new FrameLayout(activity);
                        rootWrapper.addView(container, new FrameLayout.LayoutParams(-1, -2, Gravity.CENTER));
                        root.addView(rootWrapper, new FrameLayout.LayoutParams(-1, -1));
                        ViewGroup layout = activity.rootLayout;
                        if (layout == null) throw new NullPointerException(); layout.addView(root);
                        // Initial focus goes to the continue button once the new views are
                        // attached.
                        MainActivity.requestFocusLater(continueButton);
                    } else {
                        activity.currentScreen = detectionResult;
                        activity.cancelLoadingAnimation();
                        ViewGroup rootLayout = activity.rootLayout;
                        if (rootLayout == null) throw new NullPointerException();
                        rootLayout.removeAllViews();

                        ViewGroup root = activity.createBackdrop();
                        LinearLayout container = LayoutFactory.create(activity,1,1);
                        container.setPadding(activity.dp(20), 0, activity.dp(20), 0);
                        activity.addBrandHeader(container);

                        ImageView mainIcon = new ImageView(activity);
                        mainIcon.setImageResource(R.drawable.mark_device_not_detected);
                        mainIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        LinearLayout.LayoutParams markParams = new LinearLayout.LayoutParams(activity.dp(145), activity.dp(60));
                        markParams.topMargin = activity.dp(8);
                        container.addView(mainIcon, markParams);

                        MainActivity.addText(activity, container, "Perangkat Tidak Terdeteksi", 21.0f, MainActivity.colorTextPrimary, true, 0, 0, true, false, 320);
                        MainActivity.addText(activity, container, "Perangkat ini tidak didukung oleh KATALOGKU.", 12.0f, MainActivity.colorTextMuted, false, 3, 0, true, false, 320);

                        // Unlike the detected card, this one wraps its content and has a 116 dp
                        // minimum height, because the long explanatory text can need more lines.
                        LinearLayout deviceCard = activity.buildCard(activity.dp(520), -2);
                        deviceCard.setMinimumHeight(activity.dp(116));
                        // The model label is kept to one line and ellipsized at the end, so a long
                        // model name cannot push the rest of the card down.
                        TextView title = MainActivity.addText(activity, deviceCard, MainActivity.deviceModelLabel(), 20.0f, MainActivity.colorTextPrimary, true, 0, 0, false, false, 480);
                        title.setMaxLines(1);
                        title.setEllipsize(TextUtils.TruncateAt.END);
                        MainActivity.addText(activity, deviceCard, MainActivity.androidVersionLabel(), 13.0f, MainActivity.colorAccentPale, true, 2, 0, false, false, 448);
                        MainActivity.addText(activity, deviceCard, "Perangkat Anda belum terdaftar di katalog kami. Silakan pilih model perangkat lain di bawah ini yang memiliki spesifikasi paling mirip dengan perangkat Anda.", 12.0f, MainActivity.colorTextSecondary, false, 8, 0, false, false, 448);
                        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(activity.dp(520), -2);
                        cardParams.topMargin = activity.dp(6);
                        container.addView(deviceCard, cardParams);

                        LinearLayout actions = new LinearLayout(activity);
                        actions.setOrientation(LinearLayout.HORIZONTAL);
                        actions.setGravity(17);
                        // In this branch the only action uses MainActionTask code 5, not the code
                        // 6 used on the detected screen, and it is the primary button.
                        Button changeButton = activity.createPrimaryButton("Pilih perangkat lain", new MainActionTask(activity,5));
                        LinearLayout.LayoutParams changeParams = new LinearLayout.LayoutParams(activity.dp(235), activity.dp(48));
                        changeParams.topMargin = activity.dp(4);
                        actions.addView(changeButton, changeParams);
                        LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(-1, activity.dp(60));
                        actionParams.topMargin = activity.dp(2);
                        container.addView(actions, actionParams);

                        FrameLayout rootWrapper = new FrameLayout(activity);
                        rootWrapper.addView(container, new FrameLayout.LayoutParams(-1, -2, Gravity.CENTER));
                        root.addView(rootWrapper, new FrameLayout.LayoutParams(-1, -1));
                        ViewGroup layout = activity.rootLayout;
                        if (layout == null) throw new NullPointerException(); layout.addView(root);
                        // Focus goes to the single action button, since this screen has no
                        // continue option.
                        MainActivity.requestFocusLater(changeButton);
                    }
                    return;
                }
            default:
            {
                // Unknown codes behave like code 4.
                activity.routeInitialScreen();
                return;
            }
        }
    }}
