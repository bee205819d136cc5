/*
 * Result built from the device's cache file when the server cannot be reached. It holds the parsed
 * apps and the savedAt time that CatalogLoader took from the cache JSON or from the file's
 * last-modified time. ActivationCallback kind 2 shows the apps and a warning that mentions
 * savedAt.
 */
package app.activation;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class OfflineCacheResult extends ActivationError {
    public final List apps;
    public final long savedAt;

    public OfflineCacheResult(List apps, long savedAt) {
        Intrinsics.checkNotNullParameter(apps, "apps");
        this.apps = apps;
        this.savedAt = savedAt;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OfflineCacheResult)) {
            return false;
        }
        OfflineCacheResult offlineCacheResult = (OfflineCacheResult) obj;
        if (!Intrinsics.areEqual(this.apps, offlineCacheResult.apps) || this.savedAt != offlineCacheResult.savedAt) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int hashCode = this.apps.hashCode() * 31;
        long saved = this.savedAt;
        // The long is folded to an int by XORing its high and low 32 bits, the same as
        // Long.hashCode. For example, savedAt 1 contributes 1, added to the apps hash times 31.
        return ((int) (saved ^ (saved >>> 32))) + hashCode;
    }

    public final String toString() {
        return "OfflineCache(apps=" + this.apps + ", savedAt=" + this.savedAt + ")";
    }
}
