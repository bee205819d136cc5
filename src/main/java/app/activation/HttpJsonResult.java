/*
 * Holds the outcome of one HTTP request that returns JSON: the status code, an optional body text
 * and an optional error. CatalogLoader decides its branch from all three.
 */
package app.activation;

import kotlin.jvm.internal.Intrinsics;

public final class HttpJsonResult {
    public final int code;
    public final String body;
    public final Throwable error;

    /**
     * For example, mask 6 sets both body and error to null whatever was passed, mask 2 keeps only
     * error, and mask 0 keeps both.
     */
    public HttpJsonResult(int code, String body, Exception error, int mask) {
        // Bits 2 and 4 of the mask drop body and error to their null defaults
        String bodyOrDefault = (mask & 2) != 0 ? null : body;
        Exception errorOrDefault = (mask & 4) != 0 ? null : error;
        this.code = code;
        this.body = bodyOrDefault;
        this.error = errorOrDefault;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HttpJsonResult)) {
            return false;
        }
        HttpJsonResult httpJsonResult = (HttpJsonResult) obj;
        if (this.code != httpJsonResult.code || !Intrinsics.areEqual(this.body, httpJsonResult.body) || !Intrinsics.areEqual(this.error, httpJsonResult.error)) {
            return false;
        }
        return true;
    }

    /**
     * code enters the hash first with multiplier 31. A null body or error contributes 0.
     */
    public final int hashCode() {
        int base = this.code * 31;
        String bodyText = this.body;
        int i = 0;
        int withBody = (base + (bodyText == null ? 0 : bodyText.hashCode())) * 31;
        Throwable failure = this.error;
        if (failure != null) {
            i = failure.hashCode();
        }
        return withBody + i;
    }

    public final String toString() {
        return "HttpJsonResult(code=" + this.code + ", body=" + this.body + ", error=" + this.error + ")";
    }
}
