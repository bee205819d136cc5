package android.support.v4.media.session;

import android.content.Context;

import androidx.emoji2.text.DownloadProgressViews;

import emoji.EmojiConfig;

import java.nio.ByteBuffer;

/**
 * Stand-in for an internal of androidx.emoji2 (the emoji loader callback and two helpers of the
 * font-request config); just the members this app's decompiled code calls.
 */
public class a_2 {
    // The load failed; nothing waits for emoji here.
    public void C(Throwable throwable) {
    }

    // The metadata loaded; nothing waits for emoji here.
    public void D(DownloadProgressViews metadataRepo) {
    }

    // The metadata read from a mapped font file: the buffer itself stands for it.
    public static Object J(ByteBuffer buffer) {
        return buffer;
    }

    // The font-request config: none, as no font provider is available here.
    public static EmojiConfig j(Context context) {
        return null;
    }
}
