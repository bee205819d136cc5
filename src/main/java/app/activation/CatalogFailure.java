/*
 * Result carrying the text for a catalog load that failed. CatalogLoader builds it for unparseable
 * bodies, unexpected HTTP codes and an unreachable server with no usable cache, and
 * ActivationCallback kind 2 shows its message in a dialog.
 */
package app.activation;

import kotlin.jvm.internal.Intrinsics;

public final class CatalogFailure extends ActivationError {
    public final String message;

    public CatalogFailure(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        this.message = message;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CatalogFailure)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.message, ((CatalogFailure) obj).message)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return this.message.hashCode();
    }

    public final String toString() {
        return "Failure(message=" + this.message + ")";
    }
}
