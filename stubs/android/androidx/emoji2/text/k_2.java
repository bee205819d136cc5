package androidx.emoji2.text;

import android.support.v4.media.session.a_2;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Stand-in for an internal of androidx.emoji2 (the load callback that wraps the delegate and the
 * executor of one load); just the members this app's decompiled code calls.
 */
public class k_2 {
    public final a_2 a;
    public final ThreadPoolExecutor b;

    public k_2(a_2 delegate, ThreadPoolExecutor executor) {
        this.a = delegate;
        this.b = executor;
    }
}
