/*
 * Wraps a Throwable as a failure value, with equality, hashing and text based on that exception.
 */
package app.util.result;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Failure implements Serializable {
    public final Throwable exception;

    public Failure(Throwable exception) {
        this.exception = exception;
    }

    public final boolean equals(Object obj) {
        if (obj instanceof Failure) {
            return Intrinsics.areEqual(this.exception, ((Failure) obj).exception);
        }
        return false;
    }

    public final int hashCode() {
        // Calls hashCode on the exception directly, so a Failure built with null throws here even
        // though equals accepts null.
        return this.exception.hashCode();
    }

    public final String toString() {
        return "Failure(" + this.exception + ')';
    }
}
