/*
 * Plain immutable holder whose fields are set once in the constructor; the two-argument form
 * delegates to the four-argument one with null for the last two slots.
 */
package androidx.emoji2.text;

import android.graphics.Typeface;

/**
 * Holder of four untyped slots. The download progress views use all four (bar, shimmer, animator,
 * label); the emoji loader keeps its typeface in bar and its metadata in shimmer.
 */
public final class DownloadProgressViews {
    public final Object bar;
    public final Object shimmer;
    public final Object animator;
    public final Object label;

    public DownloadProgressViews(Object bar, Object shimmer, Object animator, Object label) {
        this.bar = bar;
        this.shimmer = shimmer;
        this.animator = animator;
        this.label = label;
    }

    public DownloadProgressViews(Typeface typeface, Object metadata) {
        this(typeface, metadata, null, null);
    }
}
