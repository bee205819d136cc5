package app.task;

import com.solveria.appstore.ui.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/**
 * Sets the flag to true. Both variants do exactly this, so repeated or mixed calls leave the same
 * state.
 */
public final class EnableFlagCallback implements Function0 {
    public final int variant;
    public final Ref.BooleanRef flag;

    public EnableFlagCallback(Ref.BooleanRef dialogState, int i) {
        this.variant = i;
        this.flag = dialogState;
    }

    @Override
    public final Object invoke() {
        Ref.BooleanRef dialogState = this.flag;
        switch (this.variant) {
            case 0:
                int i = MainActivity.colorBackdrop;
                dialogState.element = true;
                return Unit.INSTANCE;
            default:
                int i2 = MainActivity.colorBackdrop;
                dialogState.element = true;
                return Unit.INSTANCE;
        }
    }
}
