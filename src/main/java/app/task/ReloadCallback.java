package app.task;

import com.solveria.appstore.ui.MainActivity;

/**
 * Reports the download as cancelled for the timestamp captured at construction. This is the same
 * call that ReloadOnCancelListener makes.
 */
public final class ReloadCallback implements m0.a_2 {
    public final MainActivity process;
    public final long timestamp;

    public ReloadCallback(MainActivity mainActivity, long j) {
        this.process = mainActivity;
        this.timestamp = j;
    }

    @Override
    public final Object a() {
        MainActivity mainActivity = this.process;
        int i = MainActivity.colorBackdrop;
        mainActivity.onDownloadCancelled(this.timestamp);
        return d0.e_2.c;
    }
}
