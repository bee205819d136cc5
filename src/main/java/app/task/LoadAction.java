/*
 * Defers startUpdateDownload with a stored AppUpdateInfo and boolean until invoke() is called.
 */
package app.task;

import com.solveria.appstore.ui.MainActivity;

import app.activation.AppUpdateInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class LoadAction implements Function0 {
    public final int kind;
    public final MainActivity activity;
    public final AppUpdateInfo item;
    public final boolean flag;

    public LoadAction(MainActivity mainActivity, AppUpdateInfo appUpdateInfo, boolean flag, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.item = appUpdateInfo;
        this.flag = flag;
    }

    @Override
    public final Object invoke() {
        // Both branches make the same call with the same item and flag, so the kind does not
        // change what happens.
        switch (this.kind) {
            case 0:
                this.activity.startUpdateDownload(this.item, this.flag);
                return Unit.INSTANCE;
            default:
                this.activity.startUpdateDownload(this.item, this.flag);
                return Unit.INSTANCE;
        }
    }
}
