package app.task;

import com.solveria.appstore.ui.MainActivity;

/**
 * Both variants return the same value and change no state, so the variant never affects the
 * result.
 */
public final class UnitCallback implements m0.a_2 {
    public final int variant;

    @Override
    public final Object a() {
        switch (this.variant) {
            case 0:
                int i = MainActivity.colorBackdrop;
                return d0.e_2.c;
            default:
                return d0.e_2.c;
        }
    }

    public UnitCallback(int i) {
        this.variant = i;
    }
}
