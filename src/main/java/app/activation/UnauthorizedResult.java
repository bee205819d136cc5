/*
 * Result meaning the server refused the activation, carrying the text for the user. CatalogLoader
 * and ActivationCallback kind 1 deliver it right after clearActivation, and kind 2 passes its
 * message to onActivationFailed. hashCode needs message non-null.
 */
package app.activation;

import kotlin.jvm.internal.Intrinsics;

public final class UnauthorizedResult extends ActivationError {
    public final String message;

    public UnauthorizedResult(String message) {
        this.message = message;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UnauthorizedResult)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.message, ((UnauthorizedResult) obj).message)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return this.message.hashCode();
    }

    public final String toString() {
        return "Unauthorized(message=" + this.message + ")";
    }
}
