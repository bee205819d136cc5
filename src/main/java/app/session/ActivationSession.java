/*
 * Holds an ActivationClient for the update check and tests whether a URL is an absolute HTTPS
 * address. reactivate passes this session into UpdateCheckTask so the task can reach client again,
 * and runs the task synchronously on the caller's thread.
 */
package app.session;

import activation.ActivationClient;

import app.activation.UpdateCheckTask;
import app.task.DialogResultCallback;

import java.net.URL;

import kotlin.jvm.functions.Function1;

/**
 * Carries the ActivationClient through the update check and its reactivation round trips.
 */
public final class ActivationSession {
    /**
     * Not final and set from outside; it must be non-null before reactivate is called.
     */
    public ActivationClient client;

    /**
     * Runs the update check on the calling thread. token is the device id sent as
     * x-solveria-device-id; the stored activation token is read from the client at this point, so
     * a renewed token is used after reactivation.
     */
    public void reactivate(String token, boolean canReactivate, Function1 callback) {
        // callback is cast to DialogResultCallback, so any other Function1 fails here with
        // ClassCastException.
        new UpdateCheckTask(token, this.client.getActivationToken(), this, canReactivate, (DialogResultCallback) callback).run();
    }

    /**
     * Returns url when it is an absolute HTTPS URL with a non-blank host, otherwise null.
     */
    public static String secureUrlOrNull(String url) {
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        try {
            // java.net.URL, as the downloader and the update check use to open it.
            URL parsed = new URL(url);
            String scheme = parsed.getProtocol();
            String host = parsed.getHost();
            if (scheme == null || !scheme.equalsIgnoreCase("https") || host == null || host.trim().isEmpty()
                    || host.matches(".*\\s.*")) {
                return null;
            }
            // The input string is returned unchanged, not a normalised form of it.
            return url;
        } catch (Exception e) {
            return null;
        }
    }
}
