package androidx.emoji2.text;

import android.support.v4.media.session.EmojiLoadCallback;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Stand-in for an internal of androidx.emoji2 (the load callback that wraps the delegate and the
 * executor of one load); just the members this app's decompiled code calls.
 */
public class LoadCallback {
    public final EmojiLoadCallback delegate;
    public final ThreadPoolExecutor executor;

    public LoadCallback(EmojiLoadCallback delegate, ThreadPoolExecutor executor) {
        this.delegate = delegate;
        this.executor = executor;
    }
}
