/*
 * Describes one device model: an id, a display name, an Android label, a list of model identifiers
 * and a list of Android versions. ActivationCallback kind 2 passes one to showSearchResults,
 * DeviceAction and InstallSourceAction alongside the device id.
 */
package app.activation;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Device profile with value equality over all five fields. Only the two List fields are checked at
 * construction, yet equals and hashCode call methods on id, displayName and androidLabel, so those
 * must be non-null too.
 */
public final class DeviceProfile {
    public final String androidLabel;
    public final List androidVersions;
    public final String displayName;
    public final String id;
    public final List modelIdentifiers;

    public DeviceProfile(String id, String displayName, String androidLabel, List modelIdentifiers, List androidVersions) {
        Intrinsics.checkNotNullParameter(modelIdentifiers, "modelIdentifiers");
        Intrinsics.checkNotNullParameter(androidVersions, "androidVersions");
        this.id = id;
        this.displayName = displayName;
        this.androidLabel = androidLabel;
        this.modelIdentifiers = modelIdentifiers;
        this.androidVersions = androidVersions;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeviceProfile)) {
            return false;
        }
        DeviceProfile deviceProfile = (DeviceProfile) obj;
        // The three strings are compared with plain equals and the lists with List.equals, which
        // depends on order. Model identifiers ["a","b"] and ["b","a"] therefore make two profiles
        // unequal.
        if (!this.id.equals(deviceProfile.id) || !this.displayName.equals(deviceProfile.displayName) || !this.androidLabel.equals(deviceProfile.androidLabel) || !Intrinsics.areEqual(this.modelIdentifiers, deviceProfile.modelIdentifiers) || !Intrinsics.areEqual(this.androidVersions, deviceProfile.androidVersions)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // id, displayName, androidLabel, modelIdentifiers and androidVersions are folded with
        // multiplier 31, in the same order equals compares them. androidVersions is added last
        // with no final multiply.
        return this.androidVersions.hashCode() + ((this.modelIdentifiers.hashCode() + ((this.androidLabel.hashCode() + ((this.displayName.hashCode() + (this.id.hashCode() * 31)) * 31)) * 31)) * 31);
    }

    public final String toString() {
        return "DeviceProfile(id=" + this.id + ", displayName=" + this.displayName + ", androidLabel=" + this.androidLabel + ", modelIdentifiers=" + this.modelIdentifiers + ", androidVersions=" + this.androidVersions + ")";
    }
}
