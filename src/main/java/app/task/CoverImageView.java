/*
 * Draws a lazily built bitmap as a background that covers the activity's root layout like a
 * centre-crop, while this frame may sit anywhere inside that root. The bitmap comes from a
 * SynchronizedLazy whose initializer is a TargetCallback with code 4, so it is created on the
 * first getBitmap call. onDraw scales the image to the root and shifts it by this view's offset
 * within the root, so the image lines up with the root rather than with this frame. onSizeChanged
 * forces a redraw.
 */
package app.task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

import app.util.result.SynchronizedLazy;
import com.solveria.appstore.ui.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class CoverImageView extends FrameLayout {

    public final MainActivity activity;
    public final Paint paint;
    public final SynchronizedLazy bitmapCache;

    public CoverImageView(MainActivity activity, MainActivity context) {
        super(context);
        this.activity = activity;
        // Flags 3 combine ANTI_ALIAS_FLAG (1) and FILTER_BITMAP_FLAG (2), so the scaled bitmap is
        // smoothed.
        Paint paint = new Paint(3);
        this.paint = paint;
        androidx.activity.TargetCallback bitmapInitializer = new androidx.activity.TargetCallback(4, this);
        this.bitmapCache = new SynchronizedLazy(bitmapInitializer);
        // A ViewGroup skips onDraw by default; without this the bitmap would never be drawn.
        setWillNotDraw(false);
    }

    public final Bitmap getBitmap() {
        Object bitmap = this.bitmapCache.getValue();
        // Throws if the lazy produced null, so the cast below only ever sees a real bitmap.
        Intrinsics.checkNotNullExpressionValue(bitmap, "getValue(...)");
        return (Bitmap) bitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        View root = this.activity.rootLayout;
        // rootLayout must be assigned before the first draw, or this throws
        // UninitializedPropertyAccessException.
        if (root == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rootLayout");
            throw null;
        }
        int rW = root.getWidth();
        int rH = root.getHeight();
        // Skips the bitmap while the root is not laid out or the bitmap is empty, avoiding
        // division by zero; children are still drawn.
        if (rW > 0 && rH > 0 && getBitmap().getWidth() > 0 && getBitmap().getHeight() > 0) {
            // scale the bitmap to cover the root view, centred on it
            float scale = Math.max((float) rW / getBitmap().getWidth(), (float) rH / getBitmap().getHeight());
            // For example, a 1920x1080 root and a 1000x1000 bitmap give scale max(1.92, 1.08) =
            // 1.92, a 1920x1920 drawing and a top of (1080 - 1920) / 2 = -420.
            float drawW = getBitmap().getWidth() * scale;
            float drawH = getBitmap().getHeight() * scale;
            int[] rootLoc = new int[2];
            int[] myLoc = new int[2];
            root.getLocationOnScreen(rootLoc);
            getLocationOnScreen(myLoc);
            // Subtracting this view's offset inside the root makes a frame at (100, 200) show the
            // slice of the image the root would show at that spot.
            float offX = myLoc[0] - rootLoc[0];
            float offY = myLoc[1] - rootLoc[1];
            float drawLeft = ((rW - drawW) / 2.0f) - offX;
            float drawTop = ((rH - drawH) / 2.0f) - offY;
            canvas.drawBitmap(getBitmap(), drawLeft, drawTop, this.paint);
        }
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The draw offsets depend on size and position, so a resize needs a fresh draw.
        invalidate();
    }
}
