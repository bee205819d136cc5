package emoji;

/**
 * Stand-in for an internal of androidx.emoji2 (the font-request emoji config); just the member
 * this app's decompiled code calls.
 */
public class EmojiConfig {
    public final Object loader;

    public EmojiConfig(Object loader) {
        this.loader = loader;
    }
}
