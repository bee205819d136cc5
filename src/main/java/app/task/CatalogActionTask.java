/*
 * Defers starting a download for one catalog item as a Function0 callback. When invoked, it calls
 * startAppDownload on the held activity with the stored item and returns Unit.
 */
package app.task;

import app.activation.AppItem;
import com.solveria.appstore.ui.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CatalogActionTask implements Function0 {

    public final MainActivity activity;
    public final AppItem catalogItem;
    public final int mode;

    public CatalogActionTask(MainActivity activity, AppItem catalogItem, int mode) {
        this.activity = activity;
        this.catalogItem = catalogItem;
        this.mode = mode;
    }

    @Override
    public Object invoke() {
        // Modes 0 and 1 and every other value take the same path: startAppDownload on the stored
        // item. So mode does not change what this task does.
        switch (this.mode) {
            case 0: {
                activity.startAppDownload(catalogItem);
                return Unit.INSTANCE;
            }
            case 1: {
                activity.startAppDownload(catalogItem);
                return Unit.INSTANCE;
            }
            default: {
                activity.startAppDownload(catalogItem);
                return Unit.INSTANCE;
            }
        }
    }
}
