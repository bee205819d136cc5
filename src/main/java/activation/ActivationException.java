/*
 * Checked exception that carries a numeric error code alongside its message.
 */
package activation;

public final class ActivationException extends Exception {
    public final int errorCode;

    public ActivationException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
