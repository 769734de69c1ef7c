package notify;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

/**
 * Tells service numbers (operator and business short codes, SMS gateway numbers) from personal phone
 * numbers.
 */
public class HwServiceNumberUtils {
    private static final int MAX_SHORT_CODE_LENGTH = 6;

    private static final String SMS_GATEWAY_PREFIX = "106";

    private static final String CHINA_PREFIX = "+86";

    private HwServiceNumberUtils() {
    }

    /**
     * Whether the number is a service number: a short code of at most six digits, or a number of the
     * SMS gateway range 106.
     *
     * @param number sender address of a message
     * @return true for a service number
     */
    public static boolean isHwServiceNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        String digits = PhoneNumberUtils.normalizeNumber(number);
        if (digits.startsWith(CHINA_PREFIX)) {
            digits = digits.substring(CHINA_PREFIX.length());
        }
        if (digits.isEmpty() || !TextUtils.isDigitsOnly(digits)) {
            return false;
        }
        return digits.length() <= MAX_SHORT_CODE_LENGTH || digits.startsWith(SMS_GATEWAY_PREFIX);
    }
}
