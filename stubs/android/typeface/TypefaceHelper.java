package typeface;

import android.content.Context;
import android.graphics.Typeface;

import fonts.FontResult;

/**
 * Stand-in for an internal of androidx.core (the typeface compat helper); just the members this
 * app's decompiled code calls.
 */
public class TypefaceHelper {
    public static final TypefaceHelper IMPL = new TypefaceHelper();

    // No fonts come from a provider here, so there is no typeface to build.
    public Typeface createFromFontInfo(Context context, FontResult[] fonts, int style) {
        return null;
    }
}
