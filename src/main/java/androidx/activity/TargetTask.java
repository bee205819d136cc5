/*
 * A Runnable whose kind picks one of several unrelated jobs on a single target. The jobs are:
 * refreshing an activity's options menu, running a stored runnable once, finishing an emoji font
 * load, moving a lifecycle registry to paused and then stopped, restoring focus to a view, or
 * resetting an image's rotation. Case 2 fetches a font, builds a Typeface and a memory-mapped
 * buffer from it, and hands either the resulting DownloadProgressViews or the failure to h while
 * holding the lock on d, calling a() in both branches. Case 3 reads the counters b and a to decide
 * which lifecycle events to send.
 */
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
import androidx.emoji2.text.p_2;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.y_2;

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
                i_2 launch = (i_2) this.target;
                // The stored runnable runs at most once and is then cleared. If it throws, it
                // stays set.
                Runnable runnable = launch.b;
                if (runnable != null) {
                    runnable.run();
                    launch.b = null;
                    return;
                }
                return;
            }
            case 2: {
                p_2 loader = (p_2) this.target;
                // With no h to report to there is no point fetching, so the load stops here.
                synchronized (loader.d) {
                    if (loader.h == null) {
                        return;
                    }
                }
                try {
                    // c() runs outside the lock, and whatever it throws lands in the Throwable
                    // handler below and is passed to C.
                    FontsContractCompat.FontInfo result = loader.c();
                    int resultCode = result.getResultCode();
                    if (resultCode == FontsContractCompat.Columns.RESULT_CODE_FONT_UNAVAILABLE) {
                        synchronized (loader.d) {
                        }
                    }
                    // Any nonzero code is thrown and ends up in the handler below, which reports
                    // it to h.
                    if (resultCode != FontsContractCompat.Columns.RESULT_CODE_OK) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    DownloadProgressViews metadataRepo;
                    try {
                        // Each beginSection is paired with an endSection in a finally block, so
                        // the trace stays balanced when creation throws.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        Context context = loader.a;
                        // getClass() is called only so that a null c_2 throws NullPointerException
                        // here, which the outer handler then reports.
                        loader.c_2.getClass();
                        // A one-element FontInfo array built from the fetched result, with
                        // Typeface.NORMAL style.
                        Typeface typeface = TypefaceCompat.createFromFontInfo(context, null, new FontsContractCompat.FontInfo[]{result}, Typeface.NORMAL);
                        // Maps the same font URI that the typeface was built from; a_2.J then
                        // turns the buffer into the metadata object.
                        ByteBuffer buffer = TypefaceCompatUtil.mmap(loader.a, null, result.getUri());
                        // Both the typeface and the mapped buffer are required, and a null for
                        // either counts as failure.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            // The typeface goes in the first slot and the metadata in the second,
                            // leaving the other two slots null.
                            metadataRepo = new DownloadProgressViews(typeface, android.support.v4.media.session.a_2.J(buffer));
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    synchronized (loader.d) {
                        // h is read again under the lock and checked for null before the result is
                        // delivered.
                        android.support.v4.media.session.a_2 delegate = loader.h;
                        if (delegate != null) {
                            delegate.D(metadataRepo);
                        }
                    }
                    // a() runs on both the success and the failure path.
                    loader.a();
                } catch (Throwable th) {
                    // Catching Throwable means Errors as well as the RuntimeExceptions thrown
                    // above reach C, and a() is still called afterwards.
                    synchronized (loader.d) {
                        android.support.v4.media.session.a_2 delegate = loader.h;
                        if (delegate != null) {
                            delegate.C(th);
                        }
                    }
                    loader.a();
                }
                return;
            }
            case 3: {
                y_2 owner = (y_2) this.target;
                // Throws NullPointerException for a null owner before any field is read.
                Intrinsics.checkNotNullParameter(owner, "this$0");
                int resumedCount = owner.b;
                LifecycleRegistry registry = owner.f;
                // ON_PAUSE is dispatched and c_2 set only when b is 0.
                if (resumedCount == 0) {
                    owner.c_2 = true;
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                // ON_STOP needs a to be 0 and c_2 set, so it is never sent before ON_PAUSE.
                if (owner.a == 0 && owner.c_2) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    // d is set true only right after ON_STOP is dispatched.
                    owner.d = true;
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
