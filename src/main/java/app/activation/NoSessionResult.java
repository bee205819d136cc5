/*
 * Result meaning there is no usable activation session, carrying the text for the user.
 * ActivationCallback kind 0 and CatalogLoader create it, and kind 2 passes its message to
 * onActivationFailed. hashCode calls message.hashCode directly, so message must be non-null.
 */
package app.activation;

import kotlin.jvm.internal.Intrinsics;

public final class NoSessionResult extends ActivationError {
    public final String message;

    public NoSessionResult(String message) {
        this.message = message;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NoSessionResult)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.message, ((NoSessionResult) obj).message)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return this.message.hashCode();
    }

    public final String toString() {
        return "NoSession(message=" + this.message + ")";
    }
}
