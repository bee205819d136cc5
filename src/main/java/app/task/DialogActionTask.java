/*
 * Function0 callbacks for dialog buttons and the detection screen; mode chooses how target and
 * payload are cast. Mode 0 dismisses the held dialog and deletes an APK file. Mode 1 dismisses the
 * dialog when the config allows it, then runs the config's action. Every other mode starts a 1.5
 * second progress animation on the detection screen and schedules the next step.
 */
package app.task;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import app.util.DialogHolder;
import com.solveria.appstore.ui.MainActivity;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DialogActionTask implements Function0 {

    public final Object target;
    public final Object payload;
    public final int mode;

    /**
     * Always sets mode 1, with the config as payload and the holder as target.
     */
    public DialogActionTask(MessageDialogConfig config, DialogHolder dialogHolder) {
        this.mode = 1;
        this.payload = config;
        this.target = dialogHolder;
    }

    /**
     * Mode must match the types passed: 0 needs a DialogHolder and a File, and values other than 0
     * and 1 need a MainActivity and a ProgressBar. A mismatch throws ClassCastException on invoke.
     */
    public DialogActionTask(Object target, int mode, Object payload) {
        this.target = target;
        this.mode = mode;
        this.payload = payload;
    }

    @Override
    public Object invoke() {
        switch (this.mode) {
            case 0: {
                DialogHolder dialogHolder = (DialogHolder) this.target;
                File apkFile = (File) this.payload;
                Dialog dialog = dialogHolder.dialog;
                // The holder may not have a dialog yet; the null check lets the file deletion go
                // ahead anyway.
                if (dialog != null) {
                    dialog.dismiss();
                }
                apkFile.delete();
                return Unit.INSTANCE;
            }
            case 1: {
                boolean dismissable = ((MessageDialogConfig) this.payload).dismissable;
                DialogHolder dh = (DialogHolder) this.target;
                // The config action runs whether or not the dialog was dismissed.
                if (dismissable) {
                    Dialog dialog = dh.dialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
                ((MessageDialogConfig) this.payload).onClickAction.invoke();
                return Unit.INSTANCE;
            }
            default: {
                MainActivity activity = (MainActivity) this.target;
                // Acts only while the screen is still DETECTING, so a late call after the user has
                // moved on does nothing.
                if (activity.currentScreen == Screen.DETECTING) {
                    ProgressBar bar = (ProgressBar) this.payload;
                    // The bar fills from 0 to 1000 over 1500 ms. MainActivityTask mode 5 is posted
                    // with the same 1500 ms delay, so it runs as the bar completes.
                    ObjectAnimator animator = ObjectAnimator.ofInt(bar, "progress", 0, 1000);
                    animator.setDuration(1500L);
                    animator.setInterpolator(new LinearInterpolator());
                    animator.start();
                    // Stored on the activity, replacing any earlier animator reference.
                    activity.loadingAnimator = animator;
                    activity.mainHandler.postDelayed(new MainActivityTask(activity, 5), 1500L);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
