/*
 * Packs integer codes whose lower decimal digit pairs are separate fields, as in
 * year*10000+month*100+day. It reads them back with division and remainder by 100, and it works on
 * digit strings for code expansion and dependency checks. For code 70512 the getters give year 7,
 * month 5, day 12 and prefix 705; several getters compute the same value under different names.
 * The string methods log through PerceptionLog when a digit cannot be parsed.
 */
package com.huawei.perception.reasoning;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * 日期code处理类
 *
 */
public class DateCodeUtil {
    private static final String TAG = "MB-UT";

    public static int getYear(int code) {
        return code / 10000;
    }

    /**
     * 将基准数的每一位按区间内的各个偏移量展开, 每位结果补足两位
     *
     * @param base   数字组成的基准串
     * @param ranges 偏移区间列表, 每项为 {起始偏移, 结束偏移}
     * @return 展开结果
     * 若输入null或空串则返回空List
     * 若基准数格式错误则返回空List
     * 若区间列表为空则返回空List
     */
    public static List<String> expandCodes(String base, int[][] ranges) {
        if (base == null) {
            return Collections.emptyList();
        }

        // 基准转数字
        int baseLength = base.length();
        if (baseLength == 0) {
            return Collections.emptyList();
        }

        if (ranges.length == 0) {
            return Collections.emptyList();
        }

        int[] baseNumbers = new int[baseLength];

        // Every character must be a single decimal digit; anything else, including a sign, aborts
        // with an empty list.
        for (int index = 0; index < baseLength; index++) {
            try {
                baseNumbers[index] = Integer.parseInt(base.substring(index, index + 1));
            } catch (NumberFormatException e) {
                PerceptionLog.warn(TAG, "get base number format exception");
                return Collections.emptyList();
            }
        }

        List<String> results = new ArrayList<>();

        // 展开代码
        for (int[] range : ranges) {
            // Each range needs at least two ints; a start above its end adds nothing.
            int start = range[0];
            int end = range[1];

            for (int offset = start; offset <= end; offset++) {
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < baseNumbers.length; i++) {
                    int baseNumber = baseNumbers[i];
                    // E.g. base '12' with ranges {{0, 1}} gives '0102' then '0203'; sums of 10 or
                    // more are appended unpadded, so '9' with offset 2 gives '11'.
                    int formattedNumber = baseNumber + offset;
                    if (formattedNumber < 10) {
                        stringBuilder.append(0);
                    }
                    stringBuilder.append(formattedNumber);
                }
                results.add(stringBuilder.toString());
            }
        }

        return results;
    }

    /**
     * 解析后续码依赖关系
     *
     * @param follow 每两位为一个数值的后续码
     * @return 末值不小于其前所有值且不全相等时, 返回两位的末值; 否则返回空Optional。
     * 后续码为空或长度不为偶数时返回空Optional
     */
    public static Optional<String> resolveDependency(String follow) {
        // Values come in two-digit pairs, so an odd length cannot split evenly and is rejected.
        if (TextUtils.isEmpty(follow) || follow.length() % 2 != 0) {
            return Optional.empty();
        }
        List<Integer> numbers = new ArrayList<>();
        for (int i = 0; i < follow.length(); i += 2) {
            try {
                // A non-numeric pair is skipped with a warning rather than aborting.
                numbers.add(Integer.parseInt(follow.substring(i, i + 2)));
            } catch (NumberFormatException e) {
                PerceptionLog.warn(TAG, "get follow number format exception");
            }
        }

        if (numbers.size() == 0) {
            PerceptionLog.warn(TAG, "deps size is zero");
            return Optional.empty();
        }

        // The last value is the anchor; incs counts earlier values not above it, and eqs counts
        // those equal to it. E.g. '030507' gives anchor 7 with incs 2 and eqs 0, returning '07'.
        // '0505' and any single pair return empty, because eqs equals the count of earlier values.
        int anchor = numbers.get(numbers.size() - 1);
        int incs = 0;
        int eqs = 0;
        for (int i = 0; i < numbers.size() - 1; i++) {
            if (anchor >= numbers.get(i)) {
                incs++;
            }
            if (anchor == numbers.get(i)) {
                eqs++;
            }
        }

        if (eqs == numbers.size() - 1) {
            return Optional.empty();
        }

        if (incs == numbers.size() - 1) {
            // Padding keeps the result two digits wide like the input pairs.
            return anchor < 10 ? Optional.of("0" + anchor): Optional.of(anchor + "");
        }

        return Optional.empty();
    }

    public static int toYearMonth(int year, int month) {
        return year * 100 + month;
    }

    /**
     * Month and day must stay below 100, or they spill into the next field.
     */
    public static int toYearMonthDay(int year, int month, int day) {
        return year * 10000 + month * 100 + day;
    }

    public static int getMonth(int code) {
        return code / 100 % 100;
    }

    public static int encodePair(int left, int right) {
        return left * 100 + right;
    }

    public static int getDay(int code) {
        return code % 100;
    }

    public static int getMonthPart(int value) {
        return value / 100 % 100;
    }

    public static int getDayOfMonth(int value) {
        return value % 100;
    }

    public static int getMonthValue(int value) {
        return value / 100 % 100;
    }

    public static int getDayValue(int value) {
        return value % 100;
    }

    public static int getPrefix(int value) {
        return value / 100;
    }

    private DateCodeUtil() {
    }
}
