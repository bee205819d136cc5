/*
 * Turns one Byte into exactly two lower-case hex characters.
 */
package format;

import kotlin.jvm.functions.Function1;

/**
 * Formats one Byte as two lower-case hex digits, for ArraysKt.joinToString.
 */
public final class HexFormat implements Function1 {
    /**
     * The caller passes a lambda kind (6); this formatter has only the one behaviour.
     */
    public HexFormat(int kind) {
    }

    @Override
    public final Object invoke(Object o) {
        // Masking with 0xFF maps a negative byte into 0 to 255, e.g. -1 becomes 255, which prints
        // as "ff".
        int value = ((Byte) o).byteValue() & 0xFF;
        // The high nibble is always written, even when it is 0, e.g. 10 gives "0a".
        return new String(new char[]{Character.forDigit(value >>> 4, 16), Character.forDigit(value & 0xF, 16)});
    }
}
