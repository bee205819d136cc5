/*
 * Runs one of four jobs picked by id, reading receiver, token and args as different types in each.
 * Job 0 checks that an activation token is present and starts an asynchronous activation check
 * whose result goes to ActivationCallback2 in mode 0. Job 1 obtains an EmojiConfig, hands the
 * given executor to its loader and starts loading. Job 2 moves focus into the first focusable view
 * of one of two layouts, and any other id either installs a downloaded APK or asks for install
 * permission. Failures in jobs 0 and 1 are passed to the caller's callback or delegate instead of
 * being thrown.
 */
package app.activation;

import activation.ActivationClient;
import app.session.ActivationSession;
import app.task.DialogResultCallback;
import app.util.result.Failure;
import app.util.result.Success;

import android.os.Build;
import android.support.v4.media.session.a_2;
import android.view.View;
import android.widget.LinearLayout;

import androidx.emoji2.text.i_2;
import androidx.emoji2.text.k_2;
import androidx.emoji2.text.p_2;

import emoji.EmojiConfig;

import com.solveria.appstore.ui.MainActivity;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import kotlin.text.StringsKt;

public final class ActivationTask implements Runnable {
    public final int id;
    public final Object receiver;
    public final Object token;
    public final Object args;

    public ActivationTask(Object receiver, Object token, Object args, int id) {
        this.id = id;
        this.receiver = receiver;
        this.token = token;
        this.args = args;
    }

    @Override
    public final void run() {
        int installPermitted = 0;
        switch (id) {
            case 0: {
                ActivationSession session = (ActivationSession) args;
                DialogResultCallback callback = (DialogResultCallback) token;
                String activationToken = (String) receiver;
                try {
                    // A null or blank token is reported as a rejected session without contacting
                    // the client.
                    if (activationToken == null || StringsKt.isBlank(activationToken)) {
                        callback.invoke(new Success(new Failure(new SessionRejectedException(
                                "Sesi aktivasi perangkat tidak tersedia."))));
                        return;
                    }
                    ((ActivationClient) session.client).checkActivationAsync(false,
                            new ActivationCallback2(callback, session, activationToken));
                } catch (Exception ex) {
                    // Any exception from the client call reaches the callback as a Failure, so run
                    // does not throw on this path.
                    callback.invoke(new Success(new Failure(ex)));
                }
                return;
            }
            case 1: {
                ActivationSession session = (ActivationSession) receiver;
                a_2 delegate = (a_2) token;
                ThreadPoolExecutor executor = (ThreadPoolExecutor) args;
                try {
                    EmojiConfig provider = a_2.j(session.client.context);
                    // A null provider is turned into an exception so it takes the same catch path
                    // as loader failures.
                    if (provider == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    i_2 loader = (i_2) provider.loader;
                    Object lock = ((p_2) loader).d;
                    // The executor is assigned while holding the loader's lock d, the same lock
                    // that TargetTask holds around p_2 state.
                    synchronized (lock) {
                        ((p_2) loader).f = executor;
                    }
                    i_2 delegateLoader = (i_2) provider.loader;
                    delegateLoader.f(new k_2(delegate, executor));
                } catch (Throwable te) {
                    delegate.C(te);
                    executor.shutdown();
                }
                return;
            }
            case 2: {
                LinearLayout container = (LinearLayout) token;
                LinearLayout holder = (LinearLayout) args;
                // The container is searched first and holder is the fallback; nothing is focused
                // when neither has a focusable view.
                View target = MainActivity.findFirstFocusable(container);
                if (target == null) {
                    target = MainActivity.findFirstFocusable(holder);
                }
                if (target != null) {
                    target.requestFocus();
                }
                return;
            }
            default: {
                MainActivity activity = (MainActivity) receiver;
                File apkFile = (File) token;
                AppItem continuation = (AppItem) args;
                // canRequestPackageInstalls exists from API 26, so on older versions installing is
                // treated as permitted without asking; installPermitted holds 1 or 0 as a boolean.
                if (Build.VERSION.SDK_INT >= 26) {
                    installPermitted = activity.getPackageManager().canRequestPackageInstalls() ? 1 : 0;
                } else {
                    installPermitted = 1;
                }
                if (installPermitted != 0) {
                    activity.installApk(apkFile, continuation);
                } else {
                    activity.showInstallPermissionDialog(apkFile, continuation);
                }
                return;
            }
        }
    }
}
