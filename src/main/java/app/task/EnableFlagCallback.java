/*
 * Sets the shared boolean reference to true when invoked, so every holder of the same
 * Ref.BooleanRef sees the change; both variant branches do exactly the same thing.
 */
package app.task;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class EnableFlagCallback implements Function0 {
    public final int variant;
    public final Ref.BooleanRef flag;

    public EnableFlagCallback(Ref.BooleanRef dialogState, int variant) {
        this.variant = variant;
        this.flag = dialogState;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                this.flag.element = true;
                return Unit.INSTANCE;
            default:
                this.flag.element = true;
                return Unit.INSTANCE;
        }
    }
}
