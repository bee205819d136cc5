package parcel;

import androidx.collection.ArrayMap;

/**
 * Stand-in for an internal of androidx.versionedparcelable (the versioned parcel base); just the
 * members this app's decompiled code calls (ParcelWriter).
 */
public abstract class BaseParcel {
    public final ArrayMap readCache;
    public final ArrayMap writeCache;
    public final ArrayMap classCache;

    public BaseParcel(ArrayMap readCache, ArrayMap writeCache, ArrayMap classCache) {
        this.readCache = readCache;
        this.writeCache = writeCache;
        this.classCache = classCache;
    }

    public abstract BaseParcel createChild();

    public abstract boolean seekField(int id);

    public abstract void writeField(int id);
}
