/*
 * Immutable description of a signing key: its public key as Base64, a security level label,
 * whether it is hardware-backed, and a fingerprint, compared field by field.
 */
package activation;

import java.util.Objects;

public final class SigningKeyInfo {
    public final String publicKeyBase64;
    public final String securityLevel;
    public final boolean hardwareBacked;
    public final String fingerprint;

    public SigningKeyInfo(String publicKeyBase64, String securityLevel, boolean hardwareBacked, String fingerprint) {
        this.publicKeyBase64 = publicKeyBase64;
        this.securityLevel = securityLevel;
        this.hardwareBacked = hardwareBacked;
        this.fingerprint = fingerprint;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SigningKeyInfo)) {
            return false;
        }
        SigningKeyInfo signingKeyInfo = (SigningKeyInfo) obj;
        if (!Objects.equals(this.publicKeyBase64, signingKeyInfo.publicKeyBase64) || !Objects.equals(this.securityLevel, signingKeyInfo.securityLevel) || this.hardwareBacked != signingKeyInfo.hardwareBacked || !Objects.equals(this.fingerprint, signingKeyInfo.fingerprint)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order with factor 31: ((publicKey*31 + securityLevel)*31
        // + flag)*31 + fingerprint. The flag contributes 1231 when true and 1237 when false, as
        // Boolean.hashCode does.
        return this.fingerprint.hashCode() + ((((this.securityLevel.hashCode() + (this.publicKeyBase64.hashCode() * 31)) * 31) + (this.hardwareBacked ? 1231 : 1237)) * 31);
    }

    @Override
    public final String toString() {
        return "SigningKeyInfo(publicKeyBase64=" + this.publicKeyBase64 + ", securityLevel=" + this.securityLevel + ", hardwareBacked=" + this.hardwareBacked + ", fingerprint=" + this.fingerprint + ')';
    }
}
