/*
 * Wraps a successful value, which may be null, with value-based equality and hashing.
 */
package app.util.result;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Success implements Serializable {
    public final Object value;

    public Success(Object obj) {
        this.value = obj;
    }

    public final boolean equals(Object obj) {
        return (obj instanceof Success) && Intrinsics.areEqual(this.value, ((Success) obj).value);
    }

    public final int hashCode() {
        Object obj = this.value;
        if (obj == null) {
            return 0;
        }
        return obj.hashCode();
    }

    public final String toString() {
        Object obj = this.value;
        // When the wrapped value is itself a Failure, that Failure's own text is printed without
        // the Success( wrapper.
        return obj instanceof Failure ? obj.toString() : "Success(" + obj + ')';
    }
}
