/*
 * Click listener whose mode picks one of three actions on its target and payload. Mode 0 starts a
 * download for an app item. Mode 1 clears the activity's toast before running a callback. Every
 * other mode spins an icon one full turn and invokes a device action.
 */
package app.task;

import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import app.activation.AppItem;
import com.solveria.appstore.ui.MainActivity;

import kotlin.jvm.functions.Function0;

/**
 * mode chooses how target and payload are cast. 0 means MainActivity and AppItem. 1 means
 * MainActivity and Function0. Anything else means ImageView and DeviceAction.
 */
public final class MultiModeClickListener implements View.OnClickListener {

    public final KeyEvent.Callback target;
    public final Object payload;
    public final int mode;

    /**
     * target is typed as KeyEvent.Callback because both activities and views implement it. A
     * target that does not match the mode throws ClassCastException on click.
     */
    public MultiModeClickListener(KeyEvent.Callback target, Object payload, int mode) {
        this.target = target;
        this.payload = payload;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (this.mode) {
            case 0: {
                MainActivity activity = (MainActivity) this.target;
                AppItem app = (AppItem) this.payload;
                activity.startAppDownload(app);
                return;
            }
            case 1: {
                MainActivity activity = (MainActivity) this.target;
                activity.clearToast();
                Function0 task = (Function0) this.payload;
                task.invoke();
                return;
            }
            default: {
                ImageView icon = (ImageView) this.target;
                // Cancelling and resetting the rotation first makes a repeated click restart a
                // full turn from 0 instead of stacking on a turn in progress.
                icon.animate().cancel();
                icon.setRotation(0.0f);
                // The spin lasts 650 ms and slows toward its end; TargetTask code 5 runs on the
                // icon once it finishes.
                icon.animate().rotationBy(360.0f).setDuration(650L).setInterpolator(new DecelerateInterpolator()).withEndAction(new androidx.activity.TargetTask(5, icon)).start();
                DeviceAction action = (DeviceAction) this.payload;
                // The action runs at once and does not wait for the spin to end.
                action.invoke();
                return;
            }
        }
    }
}
