package net.beltano;

public final class a_2 {

    public static final double a = Double.longBitsToDouble(4503599627370496L);

    public static final float b = Float.intBitsToFloat(8388608);

    // digit characters '0'..'9' followed by 'A'..'Z'
    private static final char[] c = new char[36];

    // for power-of-two radixes up to 32, the number of bits per digit
    private static final int[] d;

    // for each radix 2..36, number of digits of Integer.MIN_VALUE (without sign)
    private static final int[] e;

    // for each radix 2..36, number of digits of Long.MIN_VALUE (without sign)
    private static final int[] f;

    private static final double g;
    private static final double h;
    private static final double i;
    private static final double j;
    private static final double k;
    private static final double l;

    static {
        int char0 = (int) '0';
        int charA = (int) 'A';
        int cur = 0;
        for (int ch = char0; ch <= (int) '9'; ch++) {
            c[cur] = (char) ch;
            cur++;
        }
        for (int ch = charA; ch <= (int) 'Z'; ch++) {
            c[cur] = (char) ch;
            cur++;
        }
        // Indexed by radix. Only slots 2, 4, 8, 16 and 32 are set (1 to 5 bits); every other slot
        // stays 0.
        d = new int[33];
        int bits = 1;
        for (int radix = 2; radix <= 32; radix *= 2) {
            d[radix] = bits;
            bits++;
        }
        e = new int[37];
        f = new int[37];
        for (int radix = 2; radix <= 36; radix++) {
            // Subtracting one drops the '-' sign. For radix 10, "-2147483648" has 11 characters,
            // giving 10.
            e[radix] = Integer.toString(Integer.MIN_VALUE, radix).length() - 1;
            f[radix] = Long.toString(Long.MIN_VALUE, radix).length() - 1;
        }
        g = Double.longBitsToDouble(4609753056924401664L);
        h = Double.longBitsToDouble(4454258360616903473L);
        i = g * 2.0;
        j = 2.0 * h;
        k = g * 4.0;
        l = h * 4.0;
    }

    /*
     * Returns 2^exp as a double: subnormal or zero for small exponents,
     * positive infinity for too large ones.
     */
    public static double a(int exp) {
        if (exp > -1023) {//strictly normal
            if (exp <= 1023) {//strictly normal
                // Puts the biased exponent in the exponent field with a zero mantissa. For exp 0
                // this gives 1023 << 52, which is 1.0.
                return Double.longBitsToDouble(((long) (exp + 1023)) << 52);
            }
            else {
                return Double.POSITIVE_INFINITY;
            }
        }
        else {
            if (exp >= -1074) {//subnormal or zero
                // A single mantissa bit moves right one place per step below -1022. Exp -1023
                // keeps bit 51, and exp -1074 leaves only bit 0, the smallest subnormal.
                return Double.longBitsToDouble((2251799813685248L) >> -(exp + 1023));
            }
            else {
                return 0d;
            }
        }
    }
}
