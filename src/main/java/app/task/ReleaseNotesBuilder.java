/*
 * The notes sit inside a FixedHeightScrollView created with dp(110). The view gets a list-item
 * background and a focus listener. Inside is a vertical layout with a muted heading and the notes
 * text.
 */
package app.task;

import android.widget.LinearLayout;

import com.solveria.appstore.ui.MainActivity;

import app.ui.tasks.UiTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Builds the release-notes section into the LinearLayout passed to invoke(). When the update is
 * mandatory, a warning line follows it.
 */
public final class ReleaseNotesBuilder implements Function1 {
    public final MainActivity activity;
    public final String notes;
    public final boolean mandatory;

    public ReleaseNotesBuilder(MainActivity mainActivity, String notes, boolean mandatory) {
        this.activity = mainActivity;
        this.notes = notes;
        this.mandatory = mandatory;
    }

    @Override
    public final Object invoke(Object obj) {
        LinearLayout body = (LinearLayout) obj;
        MainActivity mainActivity = this.activity;
        FixedHeightScrollView fixedHeightScrollView = new FixedHeightScrollView(mainActivity, mainActivity.dp(110));
        fixedHeightScrollView.setBackground(mainActivity.listItemBackground(false));
        fixedHeightScrollView.setOnFocusChangeListener(new FocusBackgroundListener(mainActivity, 2));
        LinearLayout linearLayout = new LinearLayout(mainActivity);
        // 1 is LinearLayout.VERTICAL, so the heading sits above the notes.
        linearLayout.setOrientation(1);
        linearLayout.setPadding(mainActivity.dp(16), mainActivity.dp(12), mainActivity.dp(16), mainActivity.dp(12));
        MainActivity.addText(mainActivity, linearLayout, "CATATAN RILIS", 10.0f, MainActivity.colorTextMuted, true, 0, 0, false, false, 480);
        MainActivity.addText(mainActivity, linearLayout, this.notes, 12.0f, MainActivity.colorTextSecondary, false, 6, 0, false, false, 448);
        fixedHeightScrollView.addView(linearLayout);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width of body, height from the scroll
        // view itself.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.topMargin = mainActivity.dp(16);
        body.addView(fixedHeightScrollView, layoutParams);
        // Posted to the scroll view's queue, so the UiTask runs on a later pass after the view has
        // been added to body.
        fixedHeightScrollView.post(new UiTask(fixedHeightScrollView, 5, linearLayout));
        if (this.mandatory) {
            // Added to body, not to the scroll content, so the warning stays visible below the
            // scroll area.
            MainActivity.addText(mainActivity, body, "Pembaruan ini wajib dipasang.", 12.0f, MainActivity.colorWarning, true, 12, 0, true, false, 320);
        }
        return Unit.INSTANCE;
    }
}
