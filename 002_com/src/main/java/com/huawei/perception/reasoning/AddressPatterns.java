package com.huawei.perception.reasoning;

import android.text.TextUtils;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * The patterns the address tasks check texts with: the shape of an address (AddressRegex) and five exclusion
 * patterns that the config's dictionary holds under "excludedType1" to "excludedType5". A type without a valid
 * pattern excludes nothing.
 */
public class AddressPatterns {
    private static final String TAG = "AddressPatterns";

    private static final String EXCLUDED_TYPE_KEY = "excludedType";

    private static final int EXCLUDED_TYPES = 5;

    private volatile Pattern[] excludedPatterns = new Pattern[EXCLUDED_TYPES];

    private AddressPatterns() {
        loadPatterns();
    }

    /**
     * the holder
     *
     * @return the single instance
     */
    public static AddressPatterns getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Reads the exclusion patterns from the config's dictionary again.
     */
    public void loadPatterns() {
        Pattern[] patterns = new Pattern[EXCLUDED_TYPES];
        for (int type = 1; type <= EXCLUDED_TYPES; type++) {
            String regex = ConfigLoader.getDictionaryValue(EXCLUDED_TYPE_KEY + type);
            if (TextUtils.isEmpty(regex)) {
                continue;
            }
            try {
                patterns[type - 1] = Pattern.compile(regex);
            } catch (PatternSyntaxException e) {
                PerceptionLog.warn(TAG, "bad pattern of type " + type);
            }
        }
        excludedPatterns = patterns;
    }

    /**
     * Whether a text has the shape of an address: a road or street, a house number, an intersection, or a
     * province and city.
     *
     * @param text the text
     * @return true when it looks like an address
     */
    public boolean matchesAddressShape(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        return AddressRegex.isRoad(text) || AddressRegex.hasHouseNumber(text) || AddressRegex.isIntersection(text)
                || AddressRegex.isProvinceCity(text);
    }

    /**
     * Checks a description.
     *
     * @param text the text
     * @return true when the type 1 pattern does not find it
     */
    public boolean isNotExcludedType1(String text) {
        return isNotExcluded(1, text);
    }

    /**
     * Checks an address of a chat page.
     *
     * @param text the text
     * @return true when the type 2 pattern does not find it
     */
    public boolean isNotExcludedType2(String text) {
        return isNotExcluded(2, text);
    }

    /**
     * Checks a name of a chat page.
     *
     * @param text the text
     * @return true when the type 3 pattern does not find it
     */
    public boolean isNotExcludedType3(String text) {
        return isNotExcluded(3, text);
    }

    /**
     * Checks an address.
     *
     * @param text the text
     * @return true when the type 4 pattern does not find it
     */
    public boolean isNotExcludedType4(String text) {
        return isNotExcluded(4, text);
    }

    /**
     * Checks a name.
     *
     * @param text the text
     * @return true when the type 5 pattern does not find it
     */
    public boolean isNotExcludedType5(String text) {
        return isNotExcluded(5, text);
    }

    private boolean isNotExcluded(int type, String text) {
        Pattern pattern = excludedPatterns[type - 1];
        return pattern == null || text == null || !pattern.matcher(text).find();
    }

    static class InstanceHolder {
        private static final AddressPatterns INSTANCE = new AddressPatterns();

        private InstanceHolder() {
        }
    }
}
