/*
 * No-op action that does nothing and returns Unit for either variant, for use wherever a Function0
 * is required but no behaviour is wanted.
 */
package app.task;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class UnitCallback implements Function0 {
    public final int variant;

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return Unit.INSTANCE;
            default:
                return Unit.INSTANCE;
        }
    }

    public UnitCallback(int variant) {
        this.variant = variant;
    }
}
