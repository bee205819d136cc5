/*
 * Immutable two-value holder whose equality, hash and text all derive from both elements, with
 * null allowed in either slot.
 */
package app.util.result;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Pair implements Serializable {
    public final Object first;
    public final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public final boolean equals(Object obj) {
        boolean equal = false;
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair pair = (Pair) obj;
        if (Intrinsics.areEqual(this.first, pair.first) && Intrinsics.areEqual(this.second, pair.second)) {
            equal = true;
        }
        return equal;
    }

    public final int hashCode() {
        Object firstValue = this.first;
        // Null counts as 0; for example, first hash 2 and second hash 5 give 2*31+5 = 67, so
        // swapping the elements usually changes the hash.
        int hash = (firstValue == null ? 0 : firstValue.hashCode()) * 31;
        Object secondValue = this.second;
        return hash + (secondValue != null ? secondValue.hashCode() : 0);
    }

    public final String toString() {
        return "(" + this.first + ", " + this.second + ')';
    }
}
