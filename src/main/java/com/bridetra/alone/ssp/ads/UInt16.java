package com.bridetra.alone.ssp.ads;

public final class UInt16 implements Cloneable {
    public static final int HIGH_BYTE_MASK = 65280;
    public static final byte MARKER = -1;
    private int value;

    public UInt16(byte[] bytes) {
        this(bytes, 0);
    }

    // Reads a little-endian 16-bit value starting at offset.
    public UInt16(byte[] data, int offset) {
        // The byte at offset+1 is the high byte, and HIGH_BYTE_MASK removes its sign extension.
        // Example: bytes 34 12 give 0x1234 = 4660. offset+1 must lie inside the array.
        this.value = 0;
        this.value += (data[offset + 1] << 8) & HIGH_BYTE_MASK;
        this.value += data[offset] & 0xff;
    }

    public UInt16(int value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof UInt16)) {
            return false;
        }
        if (this.value == ((UInt16) o).getValue()) {
            return true;
        }
        return false;
    }

    public byte[] toBytes() {
        byte[] result = new byte[2];
        // Lowest byte first, matching the byte constructor. Bits above 16 are dropped.
        result[0] = (byte) (this.value & 255);
        result[1] = (byte) ((this.value & HIGH_BYTE_MASK) >> 8);
        return result;
    }

    public int getValue() {
        return this.value;
    }

    @Override
    public int hashCode() {
        return this.value;
    }
}
