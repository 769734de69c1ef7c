/*
 * Precompiled patterns over Chinese address text, exposed as static predicates and truncation
 * helpers with no shared mutable state. Predicates using matches() need the whole string to fit,
 * so their marker must end it, while those using find() accept it anywhere. Each truncation helper
 * returns null or unmatched input unchanged and otherwise cuts at a position taken from the first
 * match.
 */
package com.huawei.perception.reasoning;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 地址匹配类
 *
 */
public class AddressRegex {
    /**
     * A province or city marker, then later a city, district, county or banner marker that must be
     * the final character.
     */
    private static final Pattern provinceCityPattern = Pattern.compile(".*(省|市).*(市|区|县|旗)");
    private static final Pattern parkPattern = Pattern.compile(".*(公园|产后瑜伽)");
    private static final Pattern numberListPattern = Pattern.compile("\\d(、|,|，)\\d+");
    private static final Pattern roadPattern = Pattern.compile(".*(号|路|交叉口|街)");
    /**
     * Alternatives for room-level detail: lane or number tails, gates, corner directions, floors,
     * garages, distances in metres and rooms inside buildings.
     */
    private static final Pattern roomPattern = Pattern.compile("(弄|号).*|隔壁|内|(东|南|西|北)门|((东|西)(南|北)(\\d+|角))"
            + "|(\\d+|地下一|地下)(楼|栋|车库)|\\d+-\\d+层|(往)?(东|南|西|北)(约)?\\d+米|"
            + "(东|南|西|北|约)(边)?\\d+米|(底|\\d+)层|(座|大厦|栋|广场|幢|商场).*(室|楼|-)");
    private static final Pattern insidePattern = Pattern.compile("(弄|号).*内");
    private static final Pattern centerInsidePattern =
            Pattern.compile("(中心|商场|大厦|广场).*内");
    private static final Pattern houseNumberPattern = Pattern.compile(".*号.*");
    private static final Pattern roadEndingPattern = Pattern.compile(".*路");  /* 以”路“结尾 */
    /**
     * Route-style text anywhere: digits before 路, digits with an optional 号 before 线, or 专线.
     */
    private static final Pattern roadNumberPattern = Pattern.compile(".*(\\d+路|\\d+(号)?线|专线).*");
    private static final Pattern phasePattern =
            Pattern.compile("((居|园|苑|湾|庭|府|阁|院|轩)(\\d+|一|二|三|四|五|六|七|八|九)期)");
    private static final Pattern bracketPattern = Pattern.compile("(\\(.*\\))|(（.*）)");
    private static final Pattern floorPattern =
            Pattern.compile("(\\d+|一|二|三|四|五|六|七|八|九)(楼|层)\\d+、\\d+");
    private static final Pattern intersectionPattern = Pattern.compile("与.*(交汇处|交叉口)");
    private static final Pattern noPattern = Pattern.compile("(No|NO)\\.\\d+");
    private static final Pattern cityPattern = Pattern.compile(".*(市|省)");


    /**
     * predicate
     */
    public static boolean hasBrackets(String address) {
        return bracketPattern.matcher(address).find();
    }

    public static boolean isPhase(String address) {
        return phasePattern.matcher(address).find();
    }

    public static boolean isProvinceCity(String address) {
        // Any text after the final district-level marker makes this false, since matches() covers
        // the whole string.
        return provinceCityPattern.matcher(address).matches();
    }

    public static boolean isNotPlace(String address) {
        // True unless the whole string ends with one of the two listed suffixes; an empty string
        // gives true.
        return !parkPattern.matcher(address).matches();
    }

    public static boolean isRoad(String address) {
        return roadPattern.matcher(address).matches();
    }

    public static boolean isRoadNumber(String address) {
        return roadNumberPattern.matcher(address).matches();
    }

    public static boolean hasHouseNumber(String address) {
        return houseNumberPattern.matcher(address).matches();
    }

    public static boolean isRoadEnding(String address) {
        return roadEndingPattern.matcher(address).matches();
    }

    public static boolean isCity(String fuzzy) {
        return cityPattern.matcher(fuzzy).matches();
    }

    public static boolean isIntersection(String address) {
        return intersectionPattern.matcher(address).find();
    }

    /**
     * other
     */
    public static String stripNo(String tostrip) {
        if (tostrip == null) {
            return tostrip;
        }

        Matcher m = noPattern.matcher(tostrip);
        if (m.find()) {
            if (m.start() > tostrip.length()) {
                return tostrip;
            }

            // replace removes every copy of the first matched token only, e.g. 'A NO.5 B NO.5
            // No.6' loses both NO.5 but keeps No.6.
            tostrip = tostrip.replace(m.group(), "");

        }

        return tostrip;
    }


    public static String truncateAtFloor(String addr) {
        if (addr == null) {
            return addr;
        }

        Matcher m = floorPattern.matcher(addr);
        if (m.find()) {
            int start = m.start();
            if (start > addr.length()) {
                return addr;
            }
            // Cuts just before the floor token, e.g. 'X大厦3楼1、2' becomes 'X大厦'.
            addr = addr.substring(0, start);
        }

        return addr;
    }


    public static String truncateAfterPhase(String add) {
        if (add == null) {
            return add;
        }

        Matcher m = phasePattern.matcher(add);
        if (m.find()) {
            // end is just past the phase, and text after it is dropped, e.g. 'A苑2期5栋' becomes
            // 'A苑2期'; a phase already at the end returns the input.
            int end = m.start() + m.group().length();
            if (end >= add.length()) {
                return add;
            }

            add = add.substring(0, end);
        }

        return add;
    }

    public static String truncateAtNumberList(String add) {
        if (add == null) {
            return add;
        }

        Matcher m = numberListPattern.matcher(add);
        if (m.find()) {
            // start + 1 keeps the list's first digit, e.g. 'B座3、4室' becomes 'B座3'.
            add = add.substring(0, m.start() + 1);
        }

        return add;
    }

    public static String truncateAtRoom(String address) {
        if (address == null) {
            return address;
        }
        Matcher roomMatcher = roomPattern.matcher(address);
        if (roomMatcher.find()) {
            // start + 1 keeps the match's first character, e.g. '中山路5号3栋' matches at 号 and becomes
            // '中山路5号'.
            address = address.substring(0, roomMatcher.start() + 1);
        }
        return address;
    }

    public static String truncateAtHouse(String address) {
        if (address == null) {
            return address;
        }
        Matcher insideMatcher = insidePattern.matcher(address);
        Matcher centerInsideMatcher = centerInsidePattern.matcher(address);
        // The lane or number form is tried first and keeps its one-character marker; the building
        // form keeps two characters, the length of each of its markers, e.g. 'X大厦B1内' becomes
        // 'X大厦'.
        if (insideMatcher.find()) {
            address = address.substring(0, insideMatcher.start() + 1);
        } else if (centerInsideMatcher.find()) {
            address = address.substring(0, centerInsideMatcher.start() + 2);
        }

        return address;
    }

    private AddressRegex() {
    }
}
