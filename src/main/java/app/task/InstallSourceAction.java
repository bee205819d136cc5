/*
 * Defers install-related work on MainActivity until invoke() is called. Kind 0 records the pending
 * file and app on the activity, then tries settings screens in order, from the per-app
 * unknown-sources page to general settings. If none of them opens, it deletes the pending file,
 * clears both pending fields and shows an error dialog.
 */
package app.task;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.solveria.appstore.ui.MainActivity;

import app.activation.AppItem;
import app.activation.DeviceProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * file and callback are untyped, and each kind casts them differently. Kind 0 takes a File and an
 * AppItem to request unknown-source permission. Kind 1 installs them. Other kinds take a
 * DeviceProfile and a query String for performDeviceSearch.
 */
public final class InstallSourceAction implements Function0 {
    public final int kind;
    public final MainActivity activity;
    public final Object file;
    public final Object callback;

    public InstallSourceAction(MainActivity mainActivity, Object file, Object callback, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.file = file;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                File file = (File) this.file;
                AppItem catalogItem = (AppItem) this.callback;
                // Both pending fields are set before any screen is started, so they are already in
                // place once a settings screen opens.
                this.activity.pendingInstallFile = file;
                this.activity.pendingInstallApp = catalogItem;
                List builder = new ArrayList(10);
                // The per-app unknown-sources screen exists only from API 26; the package URI
                // points it at this app's own entry.
                if (Build.VERSION.SDK_INT >= 26) {
                    builder.add(new android.content.Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + this.activity.getPackageName())));
                }
                // Fallbacks for older systems or when the screen above cannot start: security
                // settings, then the main settings screen.
                builder.add(new android.content.Intent("android.settings.SECURITY_SETTINGS"));
                builder.add(new android.content.Intent("android.settings.SETTINGS"));
                // The first settings screen that opens ends the action
                for (Object candidate : builder) {
                    Intent intent = (Intent) candidate;
                    // An exception from startActivity, such as no activity handling the intent, is
                    // swallowed so the next candidate is tried.
                    try {
                        this.activity.startActivity(intent);
                        return Unit.INSTANCE;
                    } catch (Exception unused) {
                    }
                }
                // Reached only when every startActivity call threw; deleting the file and clearing
                // both fields leaves no install pending.
                File pendingFile = this.activity.pendingInstallFile;
                if (pendingFile != null) {
                    pendingFile.delete();
                }
                this.activity.pendingInstallFile = null;
                this.activity.pendingInstallApp = null;
                MainActivity.showDialog(this.activity, "Pengaturan Tidak Dapat Dibuka", "Buka Pengaturan perangkat > Keamanan, lalu izinkan pemasangan aplikasi dari sumber tidak dikenal untuk Toko Aplikasi Contoh.", MessageType.ERROR, null, null, null, false, null, null, null, 2040);
                return Unit.INSTANCE;
            case 1:
                // Kind 1 hands the same file and app straight to installApk, with no permission
                // step.
                this.activity.installApk((File) this.file, (AppItem) this.callback);
                return Unit.INSTANCE;
            default:
                this.activity.performDeviceSearch((DeviceProfile) this.file, (String) this.callback);
                return Unit.INSTANCE;
        }
    }
}
