package androidx.emoji2.text;

/**
 * Stand-in for an internal of androidx.emoji2 (the metadata loader interface); just the member
 * this app's decompiled code calls.
 */
public interface i_2 {
    void f(k_2 callback);
}
