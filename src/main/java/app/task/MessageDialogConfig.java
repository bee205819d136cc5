package app.task;

import app.callback.Task;
import app.util.ArgumentChecksKt;

/**
 * defaultsMask bit 2 forces cancelable to false. Bit 8 replaces the given action with
 * UnitCallback(1).
 */
public final class MessageDialogConfig {

    public final String message;
    public final boolean cancelable;
    public final boolean dismissable;
    public final Task onClickAction;

    public MessageDialogConfig(int defaultsMask, String message, Task onClickAction, boolean cancelable) {
        boolean cancelable2 = (defaultsMask & 2) != 0 ? false : cancelable;
        Task onClickAction2 = (defaultsMask & 8) != 0 ? new UnitCallback(1) : onClickAction;
        // The action that ends up chosen must be present.
        ArgumentChecksKt.requireArg(onClickAction2, "onClick");
        this.message = message;
        this.cancelable = cancelable2;
        // This is always true, so DialogActionTask mode 1 always dismisses the dialog.
        this.dismissable = true;
        this.onClickAction = onClickAction2;
    }
}
