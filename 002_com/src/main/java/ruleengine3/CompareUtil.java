/*
 * Evaluates a single rule condition against live data. matchCondition parses the condition's data
 * id and picks the first data client whose client type value equals it. It then takes that
 * client's IndexedValue and requires the value's index to equal the condition type before
 * dispatching. compareByType routes on the type code: 0 is long and 1 is float (both use numeric
 * operators), 2 uses string operators, 3 is boolean equality or negation, and 4 is a time-of-day
 * window. Bad input, missing data, a caught parse error or an unknown operator all yield false.
 */
package ruleengine3;

import android.text.TextUtils;

import com.huawei.draleria.ruleengine.data.clients.AbstractDataClient;

import app.util3.DraleRiaLog;

import pair.IndexedValue;

import app.rule.engine.ConditionConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Optional;

/**
 * 比较工具
 */
public class CompareUtil {
    private static final String TAG = "--module_RuleEngine CompareUtil ";

    /**
     * 布尔类型比较
     */
    private static boolean compareBoolean(String method, String trigger, boolean curData) {
        if (TextUtils.isEmpty(trigger)) {
            return false;
        }
        boolean rightValue;
        // Only the exact texts "true" and "false" are accepted; anything else, such as "TRUE" or
        // "1", fails the condition instead of defaulting.
        if ("true".equals(trigger) || "false".equals(trigger)) {
            rightValue = "true".equals(trigger);
        } else {
            return false;
        }
        // Only "!" inverts; any other method string is treated as equality. Example: curData true,
        // trigger "false", method "!" gives true != false, so true.
        if ("!".equals(method)) {
            return curData != rightValue;
        }
        return curData == rightValue;
    }

    /**
     * 比较方法
     *
     * @param rule          规则条件
     * @param clientFactory 数据类集合
     *
     * @return boolean 比较结果
     */
    public static boolean matchCondition(ConditionConfig rule, List<AbstractDataClient> clientFactory) {
        if (rule == null) {
            DraleRiaLog.warn(TAG, "the compare data is not valid.");
            return false;
        }
        if (clientFactory == null || clientFactory.isEmpty()) {
            DraleRiaLog.warn(TAG, "the compare data is not valid.");
            return false;
        }

        int dataId;
        try {
            // The data id must be decimal text because clients are matched by an integer value;
            // "12" selects a client whose type value is 12, while "abc" fails here.
            dataId = Integer.parseInt(rule.getDataId());
        } catch (NumberFormatException e) {
            DraleRiaLog.error(TAG, "NumberFormatException");
            return false;
        }
        // Only the first client with that type value is consulted, and a client returning null
        // data also ends up empty here.
        Optional<IndexedValue> dataClient = findDataByType(dataId, clientFactory);
        IndexedValue data = dataClient.orElse(null);
        if (data == null) {
            DraleRiaLog.warn(TAG, "can not get data.");
            return false;
        }
        int type = rule.getType();
        // The condition's declared type must equal the data's index, so a type-1 (float) condition
        // against index-0 data fails before any parsing. This keeps the casts in compareByType
        // consistent with the data.
        if (type != data.getIndex()) {
            DraleRiaLog.warn(TAG, "data type not match.");
            return false;
        }

        return compareByType(type, data, rule);
    }

    /**
     * Both the trigger text and the data value must fit the type code. The instanceof checks guard
     * the casts, and a trigger that does not parse as the expected number throws
     * NumberFormatException, which is caught below and returned as false.
     */
    private static boolean compareByType(int type, IndexedValue data, ConditionConfig rule) {

        Object compareDate = data.getValue();
        if (compareDate == null) {
            DraleRiaLog.warn(TAG, "the dataObject is null.");
            return false;
        }

        Object activeValue = data.getValue();
        try {
            switch (type) {
                case 0 :
                    // Example: method ">=", trigger "100", value 120L gives 120.compareTo(100) >
                    // 0, so true; an Integer value fails the instanceof check instead.
                    return activeValue instanceof Long && numberCompare(rule.getMethod(),
                            Long.parseLong(rule.getTrigger()), (Long) activeValue);
                case 1 :
                    return activeValue instanceof Float && numberCompare(rule.getMethod(),
                            Float.parseFloat(rule.getTrigger()), (Float) activeValue);
                case 2 :
                    // Strings need no type check: any non-null value is compared through its
                    // toString form.
                    return stringCompare(rule.getMethod(), rule.getTrigger(), activeValue.toString());
                case 3 :
                    return activeValue instanceof Boolean
                            && compareBoolean(rule.getMethod(), rule.getTrigger(), (Boolean) activeValue);
                case 4 :
                    // Time windows ignore the trigger and use the rule's start and end times; the
                    // value's toString must be in HH:mm:ss form.
                    return dateCompare(rule.getStartTime(), rule.getEndTime(), activeValue.toString());
                default :
                    return false;
            }
        } catch (NumberFormatException | ClassCastException e) {
            DraleRiaLog.error(TAG, "NumberFormatException");
            return false;
        }
    }

    private static Optional<IndexedValue> findDataByType(int dataId, List<AbstractDataClient> clientFactory) {
        Optional<AbstractDataClient> dataClient = clientFactory.stream().filter(
                client -> isClientType(dataId, client)).findFirst();
        if (dataClient.isPresent()) {
            return Optional.ofNullable(dataClient.get().getData());
        }
        return Optional.empty();
    }

    /**
     * 判断first的时分秒是否不早于second
     *
     * @param first    参数1
     * @param second   参数2
     */
    private static boolean isTimeNotBefore(Calendar first, Calendar second) {
        // Compares hour, then minute, then second, returning at the first field that differs.
        // Equal times count as not before, so window bounds are inclusive. Example: 09:30:00
        // against 09:15:59 differs at the minute, and 30 > 15 gives true.
        if (first.get(Calendar.HOUR_OF_DAY) != second.get(Calendar.HOUR_OF_DAY)) {
            return first.get(Calendar.HOUR_OF_DAY) > second.get(Calendar.HOUR_OF_DAY);
        }
        if (first.get(Calendar.MINUTE) != second.get(Calendar.MINUTE)) {
            return first.get(Calendar.MINUTE) > second.get(Calendar.MINUTE);
        }
        if (first.get(Calendar.SECOND) != second.get(Calendar.SECOND)) {
            return first.get(Calendar.SECOND) > second.get(Calendar.SECOND);
        }
        return true;
    }

    /**
     * Both arguments are the same boxed type because compareByType parses the trigger into the
     * value's type. The method must be one of the five operator strings exactly.
     */
    private static <T extends Comparable> boolean numberCompare(String method, T trigger, T data) {
        switch (method) {
            case "=":
                return data.compareTo(trigger) == 0;
            case ">":
                return data.compareTo(trigger) > 0;
            case ">=":
                return data.compareTo(trigger) >= 0;
            case "<":
                return data.compareTo(trigger) < 0;
            case "<=":
                return data.compareTo(trigger) <= 0;
            default:
                DraleRiaLog.warn(TAG, "numberCompare : No match operator.");
                return false;
        }
    }

    private static boolean stringCompare(String method, String trigger, String data) {
        switch (method) {
            case "equals":
                return data.equals(trigger);
            case "contains":
                return data.contains(trigger);
            case "match":
                // matches requires the regular expression to cover the whole data string, not just
                // a substring.
                return data.matches(trigger);
            case "notEmpty":
                // notEmpty ignores the trigger entirely.
                return !TextUtils.isEmpty(data);
            default:
                DraleRiaLog.warn(TAG, "stringCompare : No match operator.");
                return false;
        }
    }

    private static boolean dateCompare(String start, String end, String data) {
        // Only time of day matters: isTimeNotBefore reads just hour, minute and second from the
        // parsed calendars.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        Calendar startTime = Calendar.getInstance();
        Calendar endTime = Calendar.getInstance();
        Calendar current = Calendar.getInstance();
        try {
            startTime.setTime(format.parse(start));
            endTime.setTime(format.parse(end));
            current.setTime(format.parse(data));
        } catch (ParseException e) {
            DraleRiaLog.error(TAG, "dateCompare : parse exception.");
            return false;
        }
        // Checks start <= current <= end inclusively. A window that wraps midnight, such as start
        // 22:00:00 and end 06:00:00, matches no time, since none is both after 22:00 and before
        // 06:00.
        return isTimeNotBefore(current, startTime) && isTimeNotBefore(endTime, current);
    }

    private static boolean isClientType(int dataType, AbstractDataClient client) {
        // Matches on the integer that the client type reports through getValue.
        return client.getClientType().getValue() == dataType;
    }
}
