/*
 * Holds one dialog button's label, flags and click action, with the defaults mask applied in the
 * constructor.
 */
package app.task;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * defaultsMask bit 2 forces primary to false. Bit 8 replaces the given action with
 * UnitCallback(1).
 */
public final class MessageDialogConfig {

    public final String label;
    public final boolean primary;
    public final boolean dismissable;
    public final Function0 onClickAction;

    public MessageDialogConfig(int defaultsMask, String message, Function0 onClickAction, boolean cancelable) {
        // cancelable only sets primary, and dismissable is always true whatever is passed. For
        // example, mask 10 sets both bits, giving primary false and a UnitCallback(1) action.
        boolean cancelable2 = (defaultsMask & 2) != 0 ? false : cancelable;
        Function0 onClickAction2 = (defaultsMask & 8) != 0 ? new UnitCallback(1) : onClickAction;
        // Throws on a null action, so null is accepted only when bit 8 replaces it.
        Intrinsics.checkNotNullParameter(onClickAction2, "onClick");
        this.label = message;
        this.primary = cancelable2;
        this.dismissable = true;
        this.onClickAction = onClickAction2;
    }
}
