/*
 * Splits a value into bits 5–7 (high) and bits 0–4 (low): for example, 0xAB gives 0xA0 and 0x0B.
 */
package unnamed;

public final class PackedByte {
    public final byte high;
    public final byte low;

    public PackedByte(int value) {
        this.high = (byte) (value & 0xE0);
        this.low  = (byte) (value & 0x1F);
    }
}
