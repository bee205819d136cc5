package app.remote;

import android.os.Bundle;
import android.support.v4.os.IResultReceiver;

/**
 * Stand-in for an internal of androidx.core (the binder stub of the parcelable result receiver);
 * just the members this app's decompiled code calls.
 */
public class ResultReceiverStub extends IResultReceiver.Stub {
    public final BinderParcelable owner;

    public ResultReceiverStub(BinderParcelable owner) {
        this.owner = owner;
    }

    // A result sent through the binder goes straight to the owner.
    @Override
    public void send(int resultCode, Bundle resultData) {
        owner.onResult(resultCode, resultData);
    }
}
