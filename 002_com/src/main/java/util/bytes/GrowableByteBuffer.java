/*
 * Append-only byte accumulator: write copies the first length bytes of a source array into a
 * backing array that starts at 1024 bytes and grows when full. toByteArray returns a trimmed copy
 * of what has been written, and reset discards it and restores the initial capacity. toHex is an
 * independent helper that renders bytes as uppercase hexadecimal.
 */
package util.bytes;

public class GrowableByteBuffer {
    private byte[] buffer;
    private int count;
    private int initialCapacity;

    public GrowableByteBuffer() {
        int size = 1024;
        this.initialCapacity = size;
        this.count = 0;
        this.buffer = new byte[size];
    }

    /**
     * Emits two characters per byte, high nibble first; masking after the unsigned shift handles
     * negative bytes, so 0x3F gives "3F" and -1 gives "FF".
     */
    public static String toHex(byte[] data) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] hexChars = new char[data.length * 2];
        int i = 0;
        for (byte b : data) {
            int next = i + 1;
            hexChars[i] = hexDigits[(b >>> 4) & 15];
            i = next + 1;
            hexChars[next] = hexDigits[b & 15];
        }
        return new String(hexChars);
    }

    public void reset() {
        this.buffer = new byte[this.initialCapacity];
        this.count = 0;
    }

    /**
     * Lengths of zero or less are ignored; data must hold at least length bytes.
     */
    public void write(byte[] data, int length) {
        if (length <= 0) {
            return;
        }
        byte[] current = this.buffer;
        if (current.length - this.count >= length) {
            System.arraycopy(data, 0, current, this.count, length);
        } else {
            // Grow to twice the required size.
            byte[] grown = new byte[(current.length + length) << 1];
            System.arraycopy(current, 0, grown, 0, this.count);
            System.arraycopy(data, 0, grown, this.count, length);
            this.buffer = grown;
        }
        this.count += length;
    }

    /**
     * Returns a new empty array when nothing has been written, and otherwise a copy of exactly
     * count bytes, never the backing array.
     */
    public byte[] toByteArray() {
        int i = this.count;
        if (i <= 0) {
            return new byte[0];
        }
        byte[] result = new byte[i];
        System.arraycopy(this.buffer, 0, result, 0, i);
        return result;
    }

    public int size() {
        return this.count;
    }
}
