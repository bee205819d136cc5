/*
 * Immutable record for one app in the catalog: id, name, short description, banner and icon links,
 * APK link with its SHA-256 string, and an update stamp. equals, hashCode and toString cover all
 * eight fields in declaration order.
 */
package app.activation;

import kotlin.jvm.internal.Intrinsics;

public final class AppItem {
    /**
     * appId, name and shortDescription must be non-null because hashCode calls hashCode on them
     * directly, although the constructor does not check them.
     */
    public final String appId;
    public final String name;
    public final String shortDescription;
    public final String bannerUrl;
    /**
     * bannerUrl through updatedAt may be null, and both equals and hashCode allow for that.
     */
    public final String iconUrl;
    public final String apkUrl;
    public final String apkSha256;
    public final String updatedAt;

    public AppItem(String appId, String name, String shortDescription, String bannerUrl, String iconUrl, String apkUrl, String apkSha256, String updatedAt) {
        this.appId = appId;
        this.name = name;
        this.shortDescription = shortDescription;
        this.bannerUrl = bannerUrl;
        this.iconUrl = iconUrl;
        this.apkUrl = apkUrl;
        this.apkSha256 = apkSha256;
        this.updatedAt = updatedAt;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AppItem)) {
            return false;
        }
        AppItem appItem = (AppItem) obj;
        // Intrinsics.areEqual is a null-safe equals, so two items that both hold null in the same
        // optional field still compare equal there.
        if (!Intrinsics.areEqual(this.appId, appItem.appId) || !Intrinsics.areEqual(this.name, appItem.name) || !Intrinsics.areEqual(this.shortDescription, appItem.shortDescription) || !Intrinsics.areEqual(this.bannerUrl, appItem.bannerUrl) || !Intrinsics.areEqual(this.iconUrl, appItem.iconUrl) || !Intrinsics.areEqual(this.apkUrl, appItem.apkUrl) || !Intrinsics.areEqual(this.apkSha256, appItem.apkSha256) || !Intrinsics.areEqual(this.updatedAt, appItem.updatedAt)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Hashing uses a 31-multiplier fold, and int overflow simply wraps. If every field hash is
        // 1, base is ((1*31+1)*31+1)*31 = 30783. Each later field is then added, with null
        // counting as 0, and multiplied by 31. updatedAt is added last with no final multiply.
        int base = (this.shortDescription.hashCode() + ((this.name.hashCode() + (this.appId.hashCode() * 31)) * 31)) * 31;
        String banner = this.bannerUrl;
        int i = 0;
        int withBanner = (base + (banner == null ? 0 : banner.hashCode())) * 31;
        String icon = this.iconUrl;
        int withIcon = (withBanner + (icon == null ? 0 : icon.hashCode())) * 31;
        String apk = this.apkUrl;
        int withApk = (withIcon + (apk == null ? 0 : apk.hashCode())) * 31;
        String sha = this.apkSha256;
        int withSha = (withApk + (sha == null ? 0 : sha.hashCode())) * 31;
        String updated = this.updatedAt;
        if (updated != null) {
            i = updated.hashCode();
        }
        return withSha + i;
    }

    public final String toString() {
        // appId is printed under the label id.
        return "AppItem(id=" + this.appId + ", name=" + this.name + ", shortDescription=" + this.shortDescription + ", bannerUrl=" + this.bannerUrl + ", iconUrl=" + this.iconUrl + ", apkUrl=" + this.apkUrl + ", apkSha256=" + this.apkSha256 + ", updatedAt=" + this.updatedAt + ")";
    }
}
