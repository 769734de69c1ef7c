package log;

/**
 *
 * Parse number.
 *
 */
public class NumberUtil2 {

    /**
     * invoke Integer.parseInt and return default value if error occurs.
     *
     * @param value partial string to be parsed
     * @param def default value
     * @return parsed value or default number if occurs error
     */
    public static int parseIntOrDefault(String value, int def) {
        // Null, empty, non-numeric or out-of-range input such as "2147483648" all return def.
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
