/*
 * Turns reasoning results and fused address text into display strings. formatFull and formatShort
 * merge name and detail simply for most packages. For two hard-coded packages they go through
 * formatByMode to buildFullText or buildShortText. optimizeByApp and its fallback variant rework
 * fused text with optimizeFullText for the same two packages. Bracket stripping and AddressRegex
 * checks do the trimming, and the only fields are constants.
 */
package com.huawei.perception.reasoning;

import android.text.TextUtils;

/**
 * 文本优化工具
 */
public class TextOptimizer {
    private static final String LOG_PREFIX = "Optimize ";
    /**
     * Mode selectors for formatByMode; any other value falls back to short mode.
     */
    private static final int SHORT_MODE = 8001;
    private static final int FULL_MODE = 8002;

    static class TextOptimizerHolder {
        private static final TextOptimizer INSTANCE = new TextOptimizer();

        private TextOptimizerHolder() {}
    }

    /**
     * 单例实例
     *
     * @return 实例化对象
     */
    public static TextOptimizer getInstance() {
        return TextOptimizerHolder.INSTANCE;
    }

    /**
     * 优化融合文本详细地址优化
     *
     * @param fulladdress 详细地址融合后文本
     * @return 优化后的详细地址融合文本
     */
    private String optimizeFullText(String fulladdress) {
        // Text of the form name|detail is split at the first bar only when that bar is neither the
        // first nor the last character. For example, "A|B" gives name "A" and detail "B", while
        // "|B" or "A|" stays whole with an empty name.
        String addressStr;
        if (fulladdress.indexOf("|") > 0
            && fulladdress.indexOf("|") < fulladdress.length() - 1) {
            addressStr = fulladdress.substring(0, fulladdress.indexOf("|"));
            fulladdress = fulladdress.substring(fulladdress.indexOf("|") + 1);
        } else {
            addressStr = "";
        }
        fulladdress = stripTrailingBrackets(fulladdress);
        fulladdress = AddressRegex.truncateAtNumberList(fulladdress);
        // A bracketed name is appended after the cleaned detail. Otherwise road text is returned
        // as it is, and other text goes through truncateAtRoom and then truncateAtHouse.
        if (AddressRegex.hasBrackets(addressStr)) {
            return fulladdress + addressStr;
        } else if (AddressRegex.isRoad(fulladdress)) {
            return fulladdress;
        } else {
            fulladdress = AddressRegex.truncateAtRoom(fulladdress);
            fulladdress = AddressRegex.truncateAtHouse(fulladdress);
            return fulladdress;
        }
    }

    /**
     * 剥离尾部圆括号及其内容
     *
     * @param fulladdress 详细地址融合后文本
     * @return 优化后的详细地址融合文本
     */
    private String stripTrailingBrackets(String fulladdress) {
        // Cuts at the last opening bracket when the text ends with the matching closing bracket,
        // ASCII or full-width, or with "...". An opening bracket at index 0 is kept, so "(x)"
        // stays whole, while "Road 1(North)" becomes "Road 1". The checks run in sequence, so a
        // full-width group left at the end after an ASCII cut is removed too.
        if (fulladdress.endsWith(")")
            && fulladdress.lastIndexOf("(") > 0) {
            fulladdress = fulladdress.substring(0, fulladdress.lastIndexOf("("));
        }
        if (fulladdress.endsWith("）")
            && fulladdress.lastIndexOf("（") > 0) {
            fulladdress = fulladdress.substring(0, fulladdress.lastIndexOf("（"));
        }
        if (fulladdress.endsWith("...")
            && fulladdress.lastIndexOf("（") > 0) {
            fulladdress = fulladdress.substring(0, fulladdress.lastIndexOf("（"));
        }
        if (fulladdress.endsWith("...")
            && fulladdress.lastIndexOf("(") > 0) {
            fulladdress = fulladdress.substring(0, fulladdress.lastIndexOf("("));
        }

        return fulladdress;
    }

    /**
     * Like stripTrailingBrackets but cuts at the first opening bracket, then drops any bare
     * trailing "...". For example, "A(b)c(d)" becomes "A".
     */
    private String stripBrackets(String fulladdress) {
        if (fulladdress.endsWith(")")
            && fulladdress.indexOf("(") > 0) {
            fulladdress = fulladdress.substring(0, fulladdress.indexOf("("));
        }
        if (fulladdress.endsWith("）")
            && fulladdress.indexOf("（") > 0) {
            fulladdress = fulladdress.substring(0, fulladdress.indexOf("（"));
        }
        if (fulladdress.endsWith("...")
            && fulladdress.indexOf("（") > 0) {
            fulladdress = fulladdress.substring(0, fulladdress.indexOf("（"));
        }
        if (fulladdress.endsWith("...")
            && fulladdress.indexOf("(") > 0) {
            fulladdress = fulladdress.substring(0, fulladdress.indexOf("("));
        }

        if (fulladdress.endsWith("...")) {
            fulladdress = fulladdress.substring(0, fulladdress.length() - 3);
        }
        return fulladdress;
    }

    /**
     * With only one of name or detail non-empty, that one is returned trimmed; with both empty,
     * the name is returned unchanged. With both set, a string containing the other wins, and the
     * detail is checked first. Otherwise the two are joined, name first when AddressRegex.isCity
     * accepts the name, else detail first.
     */
    private String buildSimpleText(ReasoningResult result) {
        String addressname = result.getAddressName();
        String fulladdress = result.getDetailAddress();
        if (TextUtils.isEmpty(addressname) && !TextUtils.isEmpty(fulladdress)) {
            return fulladdress.trim();
        } else if (!TextUtils.isEmpty(addressname) && TextUtils.isEmpty(fulladdress)) {
            return addressname.trim();
        } else if (TextUtils.isEmpty(addressname) && TextUtils.isEmpty(fulladdress)) {
            return addressname;
        } else {
            // Containment compares the untrimmed values.
            if (fulladdress.contains(addressname)) {
                return fulladdress.trim();
            } else if (addressname.contains(fulladdress)) {
                return addressname.trim();
            } else {
                if (AddressRegex.isCity(addressname)) {
                    return addressname.trim() + fulladdress.trim();
                } else {
                    return fulladdress.trim() + addressname.trim();
                }
            }
        }
    }

    /**
     * Returns override when it is non-empty, otherwise base.
     */
    private String pickOverride(String base, String override) {
        if (!TextUtils.isEmpty(override)) {
            return override;
        }
        return base;
    }

    private String buildShortText(ReasoningResult result) {
        String fullAddress = result.getDetailAddress().trim();
        if (TextUtils.isEmpty(fullAddress)) {
            return fullAddress;
        }
        // 以“店)”结尾的地址保留括号内容
        if (!fullAddress.endsWith("店)") && !fullAddress.endsWith("店）")) {
            fullAddress = stripTrailingBrackets(fullAddress);
        }
        // Each pair of spaces becomes one, in a single pass, so three spaces collapse to two.
        String addressName = result.getAddressName().trim().replace("  ", " ");
        if (TextUtils.isEmpty(addressName)) {
            return fullAddress;
        }
        addressName = AddressRegex.stripNo(addressName);
        // When isNotPlace rejects the stripped name, only the detail is returned.
        if (!AddressRegex.isNotPlace(addressName)) {
            return fullAddress;
        }
        if (AddressRegex.isIntersection(fullAddress)) {
            return addressName;
        }
        // If truncateAtFloor shortens the detail, the shortened part is put before the name.
        // Otherwise the name is appended, unless it has brackets, in which case the result takes
        // the name|detail form that optimizeFullText splits.
        String firstPart = AddressRegex.truncateAtFloor(fullAddress);
        if (!TextUtils.equals(firstPart, fullAddress)) {
            return firstPart + addressName;
        }
        if (!AddressRegex.hasBrackets(addressName)) {
            return fullAddress + addressName;
        }
        return addressName + "|" + fullAddress;
    }

    private String buildFullText(ReasoningResult result) {
        String fullAddress = result.getDetailAddress().trim();
        if (TextUtils.isEmpty(fullAddress)) {
            return fullAddress;
        }
        // All content from the first opening bracket onward is removed; the collapsed name is then
        // appended when it is non-empty.
        fullAddress = stripBrackets(fullAddress);
        String addressName = result.getAddressName().trim().replace("  ", " ");
        if (TextUtils.isEmpty(addressName)) {
            return fullAddress;
        }
        return fullAddress + addressName;
    }

    private String formatByMode(ReasoningResult result, int mode) {
        switch (mode) {
            case SHORT_MODE:
                return buildShortText(result);
            case FULL_MODE:
                return buildFullText(result);
            default:
                return buildShortText(result);
        }
    }

    /**
     * 优化转化融合文本详细地址文本
     *
     * @param result 第一梯队详细地址文本
     * @param appString 应用包名称
     * @return 优化后的文本
     */
    public String formatFull(ReasoningResult result, String appString) {
        // A null result or package gives an empty string.
        if (result == null || appString == null) {
            return "";
        }
        String returnString;
        // Only the two hard-coded packages go through the mode-specific builders.
        if (!TextUtils.equals(appString, "com.dianping.v1")
            && !TextUtils.equals(appString, "com.sankuai.meituan")) {
            returnString = buildSimpleText(result);
        } else {
            returnString = formatByMode(result, FULL_MODE);
        }
        return returnString;
    }

    /**
     * 优化转化短文本详细地址文本
     *
     * @param result 第一梯队详细地址文本
     * @param appString 应用包名称
     * @return 优化后的文本
     */
    public String formatShort(ReasoningResult result, String appString) {
        if (result == null || appString == null) {
            return "";
        }
        String returnString;
        if (!TextUtils.equals(appString, "com.dianping.v1")
            && !TextUtils.equals(appString, "com.sankuai.meituan")) {
            returnString = buildSimpleText(result);
        } else {
            returnString = formatByMode(result, SHORT_MODE);
        }
        return returnString;
    }

    /**
     * 根据应用优化融合文本
     *
     * @param fulladdress 详细地址融合后文本
     * @param appString 应用包名称
     * @return 优化后的融合文本
     */
    public String optimizeByApp(String fulladdress, String appString) {
        // The text is returned unchanged unless it is non-empty, the package is non-null and the
        // package is one of the two hard-coded ones. A null text is returned as is.
        if (fulladdress != null && !TextUtils.isEmpty(fulladdress) && appString != null) {
            if (appString.equals("com.sankuai.meituan")
                || appString.equals("com.dianping.v1")) {
                fulladdress = optimizeFullText(fulladdress);
            }
        }
        return fulladdress;
    }

    /**
     * 根据应用优化融合文本
     *
     * @param fulladdress 详细地址融合后文本
     * @param appString 应用包名称
     * @param shortResult  高频结果缺省文本
     * @return 优化后的融合文本
     */
    public String optimizeByAppWithFallback(String fulladdress, String appString, String shortResult) {
        if (fulladdress != null && !TextUtils.isEmpty(fulladdress) && appString != null) {
            if (appString.equals("com.sankuai.meituan")
                || appString.equals("com.dianping.v1")) {
                fulladdress = optimizeFullText(fulladdress);
            } else {
                // For other packages a non-empty shortResult replaces the text; an empty one keeps
                // it.
                return pickOverride(fulladdress, shortResult);
            }
        }
        return fulladdress;
    }
}
