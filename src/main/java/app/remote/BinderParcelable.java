/*
 * Parcelable whose parcel holds only a binder: writeToParcel creates a ResultReceiverStub around
 * this object on first use and writes that stub's binder.
 */
package app.remote;

import app.util.parcel.RemoteParcelCreator;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.IResultReceiver;

public class BinderParcelable implements Parcelable {
    public static final Parcelable.Creator<BinderParcelable> CREATOR = new RemoteParcelCreator(5);
    public IResultReceiver binder;

    public final int describeContents() {
        return 0;
    }

    public void onResult(int i, Bundle resultData) {
    }

    public final void writeToParcel(Parcel dest, int flags) {
        // Locking on this makes concurrent writes create a single stub and reuse it afterwards.
        synchronized (this) {
            if (this.binder == null) {
                this.binder = new ResultReceiverStub(this);
            }
            dest.writeStrongBinder(this.binder.asBinder());
        }
    }
}
