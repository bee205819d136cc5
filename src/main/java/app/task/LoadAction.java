package app.task;

import com.solveria.appstore.ui.MainActivity;

import app.activation.AppUpdateInfo;

/**
 * Deferred call to startUpdateDownload with the captured item and flag. Every kind value runs the
 * same call, so kind never changes the outcome.
 */
public final class LoadAction implements m0.a_2 {
    public final int kind;
    public final MainActivity activity;
    public final AppUpdateInfo item;
    public final boolean flag;

    public LoadAction(MainActivity mainActivity, AppUpdateInfo appUpdateInfo, boolean z, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.item = appUpdateInfo;
        this.flag = z;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = this.activity;
                int i = MainActivity.colorBackdrop;
                mainActivity.startUpdateDownload(this.item, this.flag);
                return d0.e_2.c;
            default:
                MainActivity mainActivity2 = this.activity;
                int i2 = MainActivity.colorBackdrop;
                mainActivity2.startUpdateDownload(this.item, this.flag);
                return d0.e_2.c;
        }
    }
}
