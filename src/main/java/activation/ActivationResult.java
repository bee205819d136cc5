/*
 * Immutable outcome of one activation attempt: a status, a device id, a message and two flags,
 * with equality based on all five fields.
 */
package activation;

import java.util.Objects;

public final class ActivationResult {
    public final ActivationStatus status;
    public final String deviceId;
    public final String message;
    public final boolean identityChanged;
    /**
     * Set only through the full constructor. ActivationResultHandler reports an ACTIVE result that
     * has this flag as UNAVAILABLE instead of REFRESHED.
     */
    public final boolean transientFailure;

    /**
     * In this defaults-style constructor, bit 8 of defaultsMask forces identityChanged to false;
     * for example, mask 8 with true gives false. transientFailure is always false here.
     */
    public ActivationResult(ActivationStatus status, String deviceId, String message, boolean identityChanged, int defaultsMask) {
        this(status, deviceId, message, (defaultsMask & 8) != 0 ? false : identityChanged, false);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ActivationResult)) {
            return false;
        }
        ActivationResult activationResult = (ActivationResult) obj;
        if (this.status != activationResult.status || !Objects.equals(this.deviceId, activationResult.deviceId) || !Objects.equals(this.message, activationResult.message) || this.identityChanged != activationResult.identityChanged || this.transientFailure != activationResult.transientFailure) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the five fields with the multiply-by-31 scheme, with each boolean contributing
        // 1231 or 1237 as Boolean.hashCode does.
        return ((((((this.status.hashCode() * 31) + this.deviceId.hashCode()) * 31) + this.message.hashCode()) * 31) + (this.identityChanged ? 1231 : 1237)) * 31 + (this.transientFailure ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        return "ActivationResult(status=" + this.status + ", deviceId=" + this.deviceId + ", message=" + this.message + ", identityChanged=" + this.identityChanged + ", transientFailure=" + this.transientFailure + ')';
    }

    public ActivationResult(ActivationStatus status, String deviceId, String message, boolean identityChanged, boolean transientFailure) {
        this.status = status;
        this.deviceId = deviceId;
        this.message = message;
        this.identityChanged = identityChanged;
        this.transientFailure = transientFailure;
    }
}
