/*
 * Stand-in for the maker's network framework: checks of IP address literals.
 */
package com.huawei.hms.framework.common;

import java.util.regex.Pattern;

/**
 * Address checks.
 */
public final class CheckParamUtils {
    private static final Pattern IPV4 =
        Pattern.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    private CheckParamUtils() {
    }

    public static boolean isIpV4(String address) {
        return address != null && IPV4.matcher(address).matches();
    }

    /**
     * Whether a text is an IPv6 literal (eight groups, or fewer with one "::").
     *
     * @param address the text
     * @return true for an IPv6 literal
     */
    public static boolean isIpV6(String address) {
        if (address == null || address.isEmpty() || !address.matches("[0-9a-fA-F:]+")) {
            return false;
        }
        int compressions = address.split("::", -1).length - 1;
        if (compressions > 1) {
            return false;
        }
        String[] groups = address.replace("::", ":x:").split(":", -1);
        int count = 0;
        for (String group : groups) {
            if (group.equals("x")) {
                continue;
            }
            if (group.isEmpty() || group.length() > 4) {
                return false;
            }
            count++;
        }
        return compressions == 1 ? count < 8 : count == 8;
    }
}
