package fonts;

import android.net.Uri;

/**
 * Stand-in for an internal of androidx.core (one font-provider fetch result); just the members
 * this app's decompiled code calls.
 */
public class FontResult {
    public final int resultCode;
    public final Uri uri;

    public FontResult(int resultCode, Uri uri) {
        this.resultCode = resultCode;
        this.uri = uri;
    }
}
