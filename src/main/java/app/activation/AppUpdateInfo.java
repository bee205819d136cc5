/*
 * Value type describing an available update: version name and code, a minimum version code, APK
 * link and SHA-256 string, a mandatory flag and release notes. equals, hashCode and toString span
 * all seven fields. UpdateCheckResult wraps one, possibly null, beside its fixed current version.
 */
package app.activation;

import kotlin.jvm.internal.Intrinsics;

public final class AppUpdateInfo {
    public final String versionName;
    public final int versionCode;
    public final int minimumVersionCode;
    public final String apkUrl;
    public final String sha256;
    public final boolean mandatory;
    public final String releaseNotes;

    public AppUpdateInfo(String versionName, int versionCode, int minimumVersionCode, String apkUrl, String sha256, boolean mandatory, String releaseNotes) {
        // Only releaseNotes is checked here, but hashCode also calls methods on versionName,
        // apkUrl and sha256, so callers must pass those non-null.
        Intrinsics.checkNotNullParameter(releaseNotes, "releaseNotes");
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.minimumVersionCode = minimumVersionCode;
        this.apkUrl = apkUrl;
        this.sha256 = sha256;
        this.mandatory = mandatory;
        this.releaseNotes = releaseNotes;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AppUpdateInfo)) {
            return false;
        }
        AppUpdateInfo appUpdateInfo = (AppUpdateInfo) obj;
        if (!Intrinsics.areEqual(this.versionName, appUpdateInfo.versionName) || this.versionCode != appUpdateInfo.versionCode || this.minimumVersionCode != appUpdateInfo.minimumVersionCode || !Intrinsics.areEqual(this.apkUrl, appUpdateInfo.apkUrl) || !Intrinsics.areEqual(this.sha256, appUpdateInfo.sha256) || this.mandatory != appUpdateInfo.mandatory || !Intrinsics.areEqual(this.releaseNotes, appUpdateInfo.releaseNotes)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // The two ints enter the hash as their own values. With versionName hash v, versionCode 4
        // and minimumVersionCode 2, this gives ((v*31+4)*31+2)*31 before apkUrl's hash is added.
        int base = (this.apkUrl.hashCode() + (((((this.versionName.hashCode() * 31) + this.versionCode) * 31) + this.minimumVersionCode) * 31)) * 31;
        // 1231 and 1237 are what Boolean.hashCode returns for true and false. releaseNotes is
        // added last with no final multiply.
        return this.releaseNotes.hashCode() + ((((base + this.sha256.hashCode()) * 31) + (this.mandatory ? 1231 : 1237)) * 31);
    }

    public final String toString() {
        return "AppUpdateInfo(versionName=" + this.versionName + ", versionCode=" + this.versionCode + ", minimumVersionCode=" + this.minimumVersionCode + ", apkUrl=" + this.apkUrl + ", sha256=" + this.sha256 + ", mandatory=" + this.mandatory + ", releaseNotes=" + this.releaseNotes + ")";
    }
}
