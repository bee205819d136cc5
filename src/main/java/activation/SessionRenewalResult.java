/*
 * Immutable renewal outcome made of a status and a message. The callers shown pass an empty
 * message for VALID and REFRESHED.
 */
package activation;

import java.util.Objects;

public final class SessionRenewalResult {
    public final RenewalStatus status;
    public final String message;

    public SessionRenewalResult(RenewalStatus status, String message) {
        this.status = status;
        this.message = message;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SessionRenewalResult)) {
            return false;
        }
        SessionRenewalResult sessionRenewalResult = (SessionRenewalResult) obj;
        if (this.status != sessionRenewalResult.status || !Objects.equals(this.message, sessionRenewalResult.message)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Equal results share both status and message, so adding the message hash to 31 times the
        // status hash gives equal objects equal hashes.
        return this.message.hashCode() + (this.status.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "SessionRenewalResult(status=" + this.status + ", message=" + this.message + ')';
    }
}
