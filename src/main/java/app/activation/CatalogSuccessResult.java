/*
 * Result for a catalog freshly loaded from the server, holding the parsed apps list. CatalogLoader
 * delivers it only after the body was parsed and saved to cache, and ActivationCallback kind 2
 * stores the list on the activity before showing search results.
 */
package app.activation;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class CatalogSuccessResult extends ActivationError {
    public final List apps;

    public CatalogSuccessResult(List apps) {
        Intrinsics.checkNotNullParameter(apps, "apps");
        this.apps = apps;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CatalogSuccessResult)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.apps, ((CatalogSuccessResult) obj).apps)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return this.apps.hashCode();
    }

    public final String toString() {
        return "Success(apps=" + this.apps + ")";
    }
}
