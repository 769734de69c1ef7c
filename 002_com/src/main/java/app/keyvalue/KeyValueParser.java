/*
 * Splits a delimited string of key=value pairs into a map that callers read by key or by position.
 * parse must run before the getters, and each call first clears the map. Reading by index through
 * keyAt and size follows ArrayMap's own ordering rather than the order of the input.
 */
package app.keyvalue;

import android.text.TextUtils;
import android.util.ArrayMap;

import app.util3.DraleRiaLog;

/**
 * Parses keyValue
 *
 */
public class KeyValueParser {
    private final ArrayMap<String, String> values = new ArrayMap<>();

    private final TextUtils.StringSplitter splitter;

    public KeyValueParser(char delim) {
        splitter = new TextUtils.SimpleStringSplitter(delim);
    }

    /**
     * 获取键值对中key对应的Boolean类型数值
     *
     * @param key          关键字
     * @param defaultValue 默认值
     * @return 返回默认值或key对应的Boolean类型数值
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        String v = values.get(key);
        if (v != null) {
            try {
                // Boolean.parseBoolean returns true only for "true" in any case, so any other
                // stored text, including an empty value, gives false. The default applies only
                // when the key is absent.
                return Boolean.parseBoolean(v);
            } catch (NumberFormatException e) {
                DraleRiaLog.error("KeyValueParser ", "getBoolean exception");
            }
        }
        return defaultValue;
    }

    /**
     * 解析键值对
     *
     * @param setting 字符串键值对
     * @return true: 解析成功; false: 解析失败
     */
    public boolean parse(String setting) {
        // Clearing first means a failed or empty parse leaves no pairs from an earlier call.
        values.clear();
        if (TextUtils.isEmpty(setting)) {
            return true;
        }

        splitter.setString(setting);
        for (String keyValue : splitter) {
            int equalsIndex = keyValue.indexOf('=');
            // A piece with no '=' rejects the whole string: the map is cleared and false is
            // returned. For example, "a=1,b" fails even though a=1 was already read.
            if (equalsIndex < 0) {
                values.clear();
                return false;
            }
            // The split is at the first '=' and both sides are trimmed, so "k = a=b" stores key
            // "k" with value "a=b". A repeated key keeps its last value.
            values.put(keyValue.substring(0, equalsIndex).trim(),
                    keyValue.substring(equalsIndex + 1).trim());
        }
        return true;
    }

    /**
     * 获取键值对中key对应的String类型数值
     *
     * @param key          关键字
     * @param defaultValue 默认值
     * @return 返回默认值或key对应的String类型数值
     */
    public String getString(String key, String defaultValue) {
        String v = values.get(key);
        return v != null ? v : defaultValue;
    }

    /**
     * 赋值
     *
     * @param index 索引
     * @return key
     */
    public String keyAt(int index) {
        // The index must lie from 0 to size()-1, and it is not checked here.
        return values.keyAt(index);
    }

    /**
     * 获取大小
     *
     * @return 结果
     */
    public int size() {
        return values.size();
    }
}
