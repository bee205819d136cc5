package app.task;

import com.solveria.appstore.ui.MainActivity;

/**
 * Sets the flag to true. Both variants do exactly this, so repeated or mixed calls leave the same
 * state.
 */
public final class EnableFlagCallback implements m0.a_2 {
    public final int variant;
    public final n0.e_2 flag;

    public EnableFlagCallback(n0.e_2 dialogState, int i) {
        this.variant = i;
        this.flag = dialogState;
    }

    @Override
    public final Object a() {
        n0.e_2 dialogState = this.flag;
        switch (this.variant) {
            case 0:
                int i = MainActivity.colorBackdrop;
                dialogState.a = true;
                return d0.e_2.c;
            default:
                int i2 = MainActivity.colorBackdrop;
                dialogState.a = true;
                return d0.e_2.c;
        }
    }
}
