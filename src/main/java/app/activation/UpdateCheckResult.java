/*
 * Result of an update check: an optional AppUpdateInfo plus the running app's version, which is
 * fixed inside hashCode and toString rather than stored in fields. update may be null, and
 * hashCode counts that as 0.
 */
package app.activation;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateCheckResult {
    public final AppUpdateInfo update;

    public UpdateCheckResult(AppUpdateInfo appUpdateInfo) {
        this.update = appUpdateInfo;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UpdateCheckResult)) {
            return false;
        }
        // Only update is compared, since the current version is the same constant for every
        // instance.
        if (!Intrinsics.areEqual(this.update, ((UpdateCheckResult) other).update)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        AppUpdateInfo appUpdateInfo = this.update;
        // 46670520 is the hash of the current version name "1.0.3"; 4 is the current version code
        return ((((appUpdateInfo == null ? 0 : appUpdateInfo.hashCode()) * 31) + 46670520) * 31) + 4;
    }

    public final String toString() {
        return "UpdateCheckResult(update=" + this.update + ", currentVersionName=1.0.3, currentVersionCode=4)";
    }
}
