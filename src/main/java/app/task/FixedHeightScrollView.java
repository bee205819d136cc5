/*
 * ScrollView whose height is capped at a value given at construction.
 */
package app.task;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

import kotlin.jvm.internal.Intrinsics;

public final class FixedHeightScrollView extends ScrollView {

    public final int fixedHeight;

    public FixedHeightScrollView(Context context, int fixedHeight) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        this.fixedHeight = fixedHeight;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MIN_VALUE is MeasureSpec.AT_MOST, so the view may be shorter than fixedHeight
        // but never taller, whatever height the parent offered.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(this.fixedHeight, Integer.MIN_VALUE);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
