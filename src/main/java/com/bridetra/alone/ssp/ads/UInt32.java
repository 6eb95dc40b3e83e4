/*
 * Wraps an unsigned 32-bit number held in a long and converts it to and from four little-endian
 * bytes. Equality uses the value, and the hash is its low 32 bits.
 */
package com.bridetra.alone.ssp.ads;

public final class UInt32 implements Cloneable {
    public static final int HIGH_BYTE_MASK = 65280;
    public static final byte MARKER = -1;
    private long value;

    public UInt32(byte[] bytes) {
        this(bytes, 0);
    }

    // Reads a little-endian 32-bit value starting at offset.
    public UInt32(byte[] data, int offset) {
        this.value = 0;
        // Each shifted byte is sign-extended, so each mask keeps only its own 8 bits. For example,
        // bytes 78 56 34 12 give 0x12345678 = 305419896, and 00 00 00 FF gives 4278190080.
        // offset+3 must lie inside the array.
        this.value += ((long) (data[offset + 3] << 24)) & 4278190080L;
        this.value += ((long) (data[offset + 2] << 16)) & 16711680;
        this.value += (long) ((data[offset + 1] << 8) & HIGH_BYTE_MASK);
        this.value += (long) (data[offset] & 0xff);
    }

    public UInt32(long value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof UInt32)) {
            return false;
        }
        if (this.value == ((UInt32) o).getValue()) {
            return true;
        }
        return false;
    }

    public byte[] toBytes() {
        // Writes the low byte first, the inverse of the byte-array constructor, so 305419896 gives
        // 78 56 34 12; bits above 32 are dropped.
        byte[] result = new byte[4];
        result[0] = (byte) ((int) (this.value & 255));
        result[1] = (byte) ((int) ((this.value & HIGH_BYTE_MASK) >> 8));
        result[2] = (byte) ((int) ((16711680 & this.value) >> 16));
        result[3] = (byte) ((int) ((((long) -16777216) & this.value) >> 24));
        return result;
    }

    public long getValue() {
        return this.value;
    }

    @Override
    public int hashCode() {
        return (int) this.value;
    }
}
