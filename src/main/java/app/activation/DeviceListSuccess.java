/*
 * Success outcome under ActivationSuccess carrying the devices list, which is null-checked when
 * the object is built. Equality uses List.equals, which depends on element order, so two results
 * are equal only when their lists hold equal devices in the same order. hashCode is the list's own
 * hash.
 */
package app.activation;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceListSuccess extends ActivationSuccess {
    public final List devices;

    public DeviceListSuccess(List devices) {
        Intrinsics.checkNotNullParameter(devices, "devices");
        this.devices = devices;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeviceListSuccess)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.devices, ((DeviceListSuccess) obj).devices)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return this.devices.hashCode();
    }

    public final String toString() {
        return "Success(devices=" + this.devices + ")";
    }
}
