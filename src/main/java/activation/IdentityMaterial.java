/*
 * Immutable pair of an identity type and its value, compared on both fields.
 */
package activation;

import java.util.Objects;

public final class IdentityMaterial {
    public final String type;
    public final String value;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IdentityMaterial)) {
            return false;
        }
        IdentityMaterial identityMaterial = (IdentityMaterial) obj;
        if (!Objects.equals(this.type, identityMaterial.type) || !Objects.equals(this.value, identityMaterial.value)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is the value's hash plus 31 times the type's hash, so two objects that are
        // equal on both fields get equal hashes.
        return this.value.hashCode() + (this.type.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "IdentityMaterial(type=" + this.type + ", value=" + this.value + ')';
    }

    public IdentityMaterial(String type, String value) {
        this.type = type;
        this.value = value;
    }
}
