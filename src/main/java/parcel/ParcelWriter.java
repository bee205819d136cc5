/*
 * Writes and walks length-prefixed fields in an Android Parcel, where each field starts with an
 * 8-byte header holding its total length and then its id. writeField opens a field and
 * back-patches the previous field's length once the next one begins. seekField moves forward
 * header by header within startPosition and endPosition. createChild opens a nested writer on the
 * same parcel that shares the three caches.
 */
package parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

public final class ParcelWriter extends BaseParcel {
    public final Parcel parcel;
    public final int startPosition;
    public final int endPosition;
    /**
     * Id of the field whose length is still unpatched, or -1 when no field is open.
     */
    public int currentField;
    /**
     * Maps each field id to the parcel offset of its header; writing the same id again overwrites
     * the entry.
     */
    public final SparseIntArray positions;
    public int position;
    /**
     * Id from the last header read by seekField, or -1 before any header has been read.
     */
    public int fieldId;
    public final String indent;

    @Override
    public final ParcelWriter createChild() {
        Parcel parcel = this.parcel;
        int dataPosition = parcel.dataPosition();
        int end = this.position;
        // When no header has been read yet, the child is bounded by this writer's own end.
        if (end == this.startPosition) {
            end = this.endPosition;
        }
        String indent = this.indent + "  ";
        ArrayMap readCopy = this.readCache;
        ArrayMap writeCopy = writeCache;
        ArrayMap classCopy = this.classCache;
        return new ParcelWriter(parcel, dataPosition, end, indent, readCopy, writeCopy, classCopy);
    }

    // Walks the field headers until the requested id is found or passed.
    @Override
    public final boolean seekField(int id) {
        while (this.position < this.endPosition) {
            int current = this.fieldId;
            if (current != id) {
                // Ids are compared as decimal strings. With current 12 and id 3, the walk
                // continues, because "12" sorts before "3".
                if (String.valueOf(current).compareTo(String.valueOf(id)) <= 0) {
                    int start = this.position;
                    Parcel parcel = this.parcel;
                    parcel.setDataPosition(start);
                    int readInt = parcel.readInt();
                    this.fieldId = parcel.readInt();
                    // The stored length counts from the start of the header, so adding it to
                    // position lands on the next header.
                    this.position += readInt;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }
        return this.fieldId == id;
    }

    // Back-patches the length of the previous field, then writes the header of the new one.
    @Override
    public final void writeField(int id) {
        int previous = this.currentField;
        SparseIntArray positions = this.positions;
        Parcel parcel = this.parcel;
        if (previous >= 0) {
            int start = positions.get(previous);
            int dataPosition = parcel.dataPosition();
            parcel.setDataPosition(start);
            // For example, with a header at 100 and data now at 120, the value 20 is written at
            // offset 100 and the write position returns to 120.
            parcel.writeInt(dataPosition - start);
            parcel.setDataPosition(dataPosition);
        }
        this.currentField = id;
        positions.put(id, parcel.dataPosition());
        // A zero placeholder holds the length slot until the next writeField patches it.
        parcel.writeInt(0);
        parcel.writeInt(id);
    }

    public ParcelWriter(Parcel parcel, int startPosition, int endPosition, String indent, ArrayMap readCache, ArrayMap writeCache, ArrayMap classCache) {
        super(readCache, writeCache, classCache);
        this.positions = new SparseIntArray();
        this.currentField = -1;
        this.fieldId = -1;
        this.parcel = parcel;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.position = startPosition;
        this.indent = indent;
    }

    public ParcelWriter(Parcel parcel) {
        // The root writer spans from the current data position to the parcel's data size, with
        // empty caches.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap(0), new ArrayMap(0), new ArrayMap(0));
    }
}
