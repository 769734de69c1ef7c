/*
 * Builds a new comma-separated key=value settings string in which one boolean key is either set to
 * a value or removed, and reports the outcome in a KeyValueChange. Both builders parse the current
 * string with KeyValueParser. They return an invalid result with no string when the key is empty,
 * when the input cannot be parsed, or when no edit is needed. Otherwise they rebuild the string
 * from the remaining pairs. The result records whether a string was produced, whether the key was
 * present and what boolean it held before.
 */
package app.keyvalue;

import android.text.TextUtils;

import app.util3.DraleRiaLog;

/**
 * 键值对修改工具
 *
 */
public class KeyValueUtil {
    /**
     * 键值对修改方法
     *
     * @param settingValue 当前设置值
     * @param changedKey 修改键
     * @param changedValue 修改值
     * @return 是否成功；是否改变；变更情况下原始值；结果
     */
    public static KeyValueChange buildChangedSettings(String settingValue, String changedKey,
                                                      boolean changedValue) {
        KeyValueChange keyValueChange = new KeyValueChange();
        // Starts as invalid so that every early return reports that no new string was built.
        keyValueChange.setValid(false);
        if (TextUtils.isEmpty(changedKey)) {
            DraleRiaLog.debug("KeyValueUtil ", "changed key is null");
            return keyValueChange;
        }

        KeyValueParser parser = new KeyValueParser(',');
        // A null setting is treated as empty, which parses to no pairs and succeeds.
        if (!parser.parse(settingValue == null ? "" : settingValue)) {
            DraleRiaLog.error("KeyValueUtil ", "Bad device idle settings");
            return keyValueChange;
        }

        // No change is needed when the key exists and its parsed boolean already equals the
        // requested one; for example, "wifi=true" with true returns invalid. Any stored text other
        // than "true" reads as false, so requesting false on "wifi=on" also counts as unchanged.
        if (parser.getString(changedKey, null) != null
                && (parser.getBoolean(changedKey, false) == changedValue)) {
            return keyValueChange;
        }

        keyValueChange.setValid(true);
        keyValueChange.setKey(changedKey);
        StringBuilder builder = new StringBuilder();
        // Other pairs are copied in the parser's order, each followed by a comma, and the changed
        // key is appended last, which leaves no trailing comma. For example, "a=1,b=true" with key
        // b and value false becomes "a=1,b=false".
        for (int i = 0; i < parser.size(); i++) {
            String key = parser.keyAt(i);
            if (changedKey.equals(key)) {
                boolean originalValue = parser.getBoolean(key, false);
                keyValueChange.setOriginalValue(originalValue);
                // changed is set only when the key already existed, so a new key gives valid true,
                // changed false and originalValue false.
                keyValueChange.setChanged(true);
                DraleRiaLog.debug("KeyValueUtil ", "change original value:" + originalValue);
            } else {
                builder.append(key);
                builder.append("=");
                builder.append(parser.getString(key, ""));
                builder.append(",");
            }
        }
        builder.append(changedKey);
        builder.append("=");
        builder.append(changedValue);

        keyValueChange.setResult(builder.toString());
        return keyValueChange;
    }

    /**
     * 键值对移除方法
     *
     * @param settingValue 当前设置值
     * @param removedKey 移除键
     * @return 是否成功；是否改变；变更情况下原始值；结果
     */
    public static KeyValueChange buildRemovedSettings(String settingValue, String removedKey) {
        KeyValueChange keyValueChange = new KeyValueChange();
        keyValueChange.setValid(false);
        if (TextUtils.isEmpty(removedKey)) {
            DraleRiaLog.debug("KeyValueUtil ", "changed key is null");
            return keyValueChange;
        }

        KeyValueParser parser = new KeyValueParser(',');
        if (!parser.parse(settingValue == null ? "" : settingValue)) {
            DraleRiaLog.error("KeyValueUtil ", "Bad device idle settings");
            return keyValueChange;
        }

        // Removing a key that is absent produces no result and leaves the change invalid.
        if (parser.getString(removedKey, null) == null) {
            return keyValueChange;
        }
        keyValueChange.setValid(true);
        keyValueChange.setKey(removedKey);
        StringBuilder builder = new StringBuilder("");
        for (int i = 0; i < parser.size(); i++) {
            String key = parser.keyAt(i);
            if (removedKey.equals(key)) {
                // Removal never sets changed; only originalValue records what the key held.
                Boolean originalValue = parser.getBoolean(key, false);
                keyValueChange.setOriginalValue(originalValue);
                DraleRiaLog.debug("KeyValueUtil ", "delete original value:" + originalValue);
            } else {
                builder.append(key);
                builder.append("=");
                builder.append(parser.getString(key, ""));
                builder.append(",");
            }
        }
        // Removing the only key leaves an empty builder, so the result is an empty string rather
        // than null.
        String settingsResult = builder.toString();
        // 去掉末尾多余的逗号
        keyValueChange.setResult(settingsResult.endsWith(",")
                ? settingsResult.substring(0, settingsResult.length() - 1) : settingsResult);
        return keyValueChange;
    }

    /**
     * 键值修改结果类
     *
     */
    public static class KeyValueChange {
        private String key;

        /**
         * Holds the edited key's boolean from before the edit, read through isOriginalValue, and
         * stays false when the key was absent.
         */
        private boolean valueFlag;

        private String result;

        private boolean changed;

        private boolean valid;

        public String getResult() {
            return result;
        }

        public boolean isOriginalValue() {
            return valueFlag;
        }

        public boolean isChanged() {
            return changed;
        }

        public boolean isValid() {
            return valid;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public void setChanged(boolean changed) {
            this.changed = changed;
        }

        public void setOriginalValue(boolean value) {
            this.valueFlag = value;
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }
    }
}
