package androidx.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Trace;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.TypefaceCompat;
import androidx.core.graphics.TypefaceCompatUtil;
import androidx.core.provider.FontsContractCompat;
import androidx.emoji2.text.DownloadProgressViews;
import androidx.emoji2.text.FontMetadataLoader;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleState;

import java.nio.ByteBuffer;

import kotlin.jvm.internal.Intrinsics;

/**
 * Runnable in which kind chooses the action and target is its only target. target must have the
 * type that case casts to.
 */
public final class TargetTask implements Runnable {
    public final int kind;
    public final Object target;

    public TargetTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((FragmentActivity) this.target).invalidateOptionsMenu();
                return;
            case 1: {
                FullyDrawnExecutor launch = (FullyDrawnExecutor) this.target;
                // The stored runnable runs at most once and is then cleared. If it throws, it
                // stays set.
                Runnable runnable = launch.runnable;
                if (runnable != null) {
                    runnable.run();
                    launch.runnable = null;
                    return;
                }
                return;
            }
            case 2: {
                FontMetadataLoader loader = (FontMetadataLoader) this.target;
                // With no callback to report to there is no point fetching, so the load stops here.
                synchronized (loader.lock) {
                    if (loader.callback == null) {
                        return;
                    }
                }
                try {
                    FontsContractCompat.FontInfo result = loader.retrieveFontInfo();
                    int resultCode = result.getResultCode();
                    if (resultCode == FontsContractCompat.Columns.RESULT_CODE_FONT_UNAVAILABLE) {
                        synchronized (loader.lock) {
                        }
                    }
                    // Any nonzero code is thrown and ends up in the handler below, which reports
                    // it to the callback.
                    if (resultCode != FontsContractCompat.Columns.RESULT_CODE_OK) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    DownloadProgressViews metadataRepo;
                    try {
                        // Each beginSection is paired with an endSection in a finally block, so
                        // the trace stays balanced when creation throws.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        Context context = loader.context;
                        loader.fontRequest.getClass();
                        Typeface typeface = TypefaceCompat.createFromFontInfo(context, null, new FontsContractCompat.FontInfo[]{result}, Typeface.NORMAL);
                        ByteBuffer buffer = TypefaceCompatUtil.mmap(loader.context, null, result.getUri());
                        // Both the typeface and the mapped buffer are required, and a null for
                        // either counts as failure.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadataRepo = new DownloadProgressViews(typeface, android.support.v4.media.session.EmojiLoadCallback.readMetadata(buffer));
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    synchronized (loader.lock) {
                        // callback is read again under the lock and checked for null before the result is
                        // delivered.
                        android.support.v4.media.session.EmojiLoadCallback delegate = loader.callback;
                        if (delegate != null) {
                            delegate.onLoaded(metadataRepo);
                        }
                    }
                    // cleanUp() runs on both the success and the failure path.
                    loader.cleanUp();
                } catch (Throwable th) {
                    synchronized (loader.lock) {
                        android.support.v4.media.session.EmojiLoadCallback delegate = loader.callback;
                        if (delegate != null) {
                            delegate.onFailed(th);
                        }
                    }
                    loader.cleanUp();
                }
                return;
            }
            case 3: {
                ProcessLifecycleState owner = (ProcessLifecycleState) this.target;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                int resumedCount = owner.resumedCounter;
                LifecycleRegistry registry = owner.registry;
                // ON_PAUSE is dispatched and pauseSent set only when resumedCounter is 0.
                if (resumedCount == 0) {
                    owner.pauseSent = true;
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                // ON_STOP needs startedCounter to be 0 and pauseSent set, so it is never sent before ON_PAUSE.
                if (owner.startedCounter == 0 && owner.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    owner.stopSent = true;
                }
                return;
            }
            case 4: {
                View view = (View) this.target;
                // If a plain focus request fails while attached, focus is requested from touch
                // instead. A detached view is left alone.
                if (view.isAttachedToWindow() && !view.requestFocus()) {
                    view.requestFocusFromTouch();
                    return;
                }
                return;
            }
            case 5:
                ((ImageView) this.target).setRotation(0.0f);
                return;
            default:
                // Nothing to run for this target.
                return;
        }
    }
}
