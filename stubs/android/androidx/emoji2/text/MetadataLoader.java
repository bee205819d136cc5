package androidx.emoji2.text;

/**
 * Stand-in for an internal of androidx.emoji2 (the metadata loader interface); just the member
 * this app's decompiled code calls.
 */
public interface MetadataLoader {
    void load(LoadCallback callback);
}
