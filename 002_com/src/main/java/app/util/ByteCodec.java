package app.util;

/**
 * Turns bytes into their text form, two hex digits a byte.
 */
public final class ByteCodec {
    private static final char[] LOWER_DIGITS = "0123456789abcdef".toCharArray();
    private static final char[] UPPER_DIGITS = "0123456789ABCDEF".toCharArray();

    private ByteCodec() {
    }

    /**
     * Encodes the bytes as hex.
     *
     * @param data the bytes; null gives an empty text
     * @param isUpperCase true for the digits A-F, false for a-f
     * @return the hex text
     */
    public static String encode(byte[] data, boolean isUpperCase) {
        if (data == null) {
            return "";
        }
        char[] digits = isUpperCase ? UPPER_DIGITS : LOWER_DIGITS;
        StringBuilder text = new StringBuilder(data.length * 2);
        for (byte value : data) {
            text.append(digits[(value >> 4) & 0x0F]).append(digits[value & 0x0F]);
        }
        return text.toString();
    }
}
