package androidx.emoji2.text;

import android.content.Context;
import android.support.v4.media.session.EmojiLoadCallback;

import androidx.activity.TargetTask;
import androidx.core.provider.FontsContractCompat;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Stand-in for an internal of androidx.emoji2 (the font-request metadata loader); just the members
 * this app's decompiled code calls. There is no font provider here, so a fetch never finds a font.
 */
public class FontMetadataLoader implements MetadataLoader {
    public final Context context;
    public final Object fontRequest;
    public final Object lock = new Object();
    public ThreadPoolExecutor executor;
    public EmojiLoadCallback callback;

    public FontMetadataLoader(Context context, Object fontRequest) {
        this.context = context;
        this.fontRequest = fontRequest;
    }

    // Remembers whom to tell and runs the load (TargetTask case 2) on the executor, or here without
    // one.
    @Override
    public void load(LoadCallback loadCallback) {
        ThreadPoolExecutor runner;
        synchronized (lock) {
            callback = loadCallback.delegate;
            runner = executor != null ? executor : loadCallback.executor;
        }
        if (runner != null) {
            runner.execute(new TargetTask(2, this));
        } else {
            new TargetTask(2, this).run();
        }
    }

    // The font fetch: font not found, as no provider exists.
    public FontsContractCompat.FontInfo retrieveFontInfo() {
        return new FontsContractCompat.FontInfo(null, 0, 400, false,
                FontsContractCompat.Columns.RESULT_CODE_FONT_NOT_FOUND);
    }

    // Cleanup after a load: forgets the callback and the executor.
    public void cleanUp() {
        synchronized (lock) {
            callback = null;
            executor = null;
        }
    }
}
