/*
 * Failure outcome under ActivationSuccess carrying one message, with equals, hashCode and toString
 * over that message alone. message is not checked when the object is built, but hashCode calls
 * message.hashCode directly, so hashing needs it non-null.
 */
package app.activation;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceListFailure extends ActivationSuccess {
    public final String message;

    public DeviceListFailure(String message) {
        this.message = message;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeviceListFailure)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.message, ((DeviceListFailure) obj).message)) {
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
