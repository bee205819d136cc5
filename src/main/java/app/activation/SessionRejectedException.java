/*
 * A checked exception that carries only its message, so callers must catch or declare it.
 */
package app.activation;

/**
 * The server or the stored state refused the activation session; the message is shown to the user.
 */
public final class SessionRejectedException extends Exception {
    public SessionRejectedException(String message) {
        super(message);
    }
}
