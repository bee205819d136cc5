package androidx.emoji2.text;

import android.content.Context;
import android.support.v4.media.session.a_2;

import androidx.activity.TargetTask;
import androidx.core.provider.FontsContractCompat;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Stand-in for an internal of androidx.emoji2 (the font-request metadata loader); just the members
 * this app's decompiled code calls. There is no font provider here, so a fetch never finds a font.
 */
public class p_2 implements i_2 {
    public final Context a;
    public final Object c_2;
    public final Object d = new Object();
    public ThreadPoolExecutor f;
    public a_2 h;

    public p_2(Context context, Object request) {
        this.a = context;
        this.c_2 = request;
    }

    // Remembers whom to tell and runs the load (TargetTask case 2) on the executor, or here without
    // one.
    @Override
    public void f(k_2 callback) {
        ThreadPoolExecutor executor;
        synchronized (d) {
            h = callback.a;
            executor = f != null ? f : callback.b;
        }
        if (executor != null) {
            executor.execute(new TargetTask(2, this));
        } else {
            new TargetTask(2, this).run();
        }
    }

    // The font fetch: font not found, as no provider exists.
    public FontsContractCompat.FontInfo c() {
        return new FontsContractCompat.FontInfo(null, 0, 400, false,
                FontsContractCompat.Columns.RESULT_CODE_FONT_NOT_FOUND);
    }

    // Cleanup after a load: forgets the callback and the executor.
    public void a() {
        synchronized (d) {
            h = null;
            f = null;
        }
    }
}
