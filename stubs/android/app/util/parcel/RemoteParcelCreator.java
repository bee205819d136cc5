package app.util.parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.IResultReceiver;

import app.remote.BinderParcelable;

/**
 * Stand-in for an internal of androidx.core (the CREATOR of the parcelable result receiver); just
 * the members this app's decompiled code calls.
 */
public class RemoteParcelCreator implements Parcelable.Creator<BinderParcelable> {
    public final int kind;

    public RemoteParcelCreator(int kind) {
        this.kind = kind;
    }

    // Reads back the binder that BinderParcelable.writeToParcel wrote; none gives null.
    @Override
    public BinderParcelable createFromParcel(Parcel source) {
        IBinder binder = source.readStrongBinder();
        // androidx.core's ResultReceiver CREATOR still builds a receiver when the parcel holds no
        // binder, just with no binder inside; this stub gives null instead.
        if (binder == null) {
            return null;
        }
        BinderParcelable receiver = new BinderParcelable();
        receiver.binder = IResultReceiver.Stub.asInterface(binder);
        return receiver;
    }

    @Override
    public BinderParcelable[] newArray(int size) {
        return new BinderParcelable[size];
    }
}
