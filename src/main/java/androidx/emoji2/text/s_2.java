package androidx.emoji2.text;

import android.graphics.Typeface;

/**
 * Holder of four untyped slots. The download progress views use all four (b bar, c shimmer,
 * d animator, e label); the emoji loader keeps its typeface in b and its metadata in c.
 */
public final class s_2 {
    public final Object b;
    public final Object c;
    public final Object d;
    public final Object e;

    public s_2(Object b, Object c, Object d, Object e) {
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }

    public s_2(Typeface typeface, Object metadata) {
        this(typeface, metadata, null, null);
    }
}
