/*
 * Lists the kinds of home entry and maps a type string to one of them by each constant's value.
 */
package com.huawei.draleria.settings.carsetting.home.action;

import android.text.TextUtils;

/**
 * actionType type
 *
 */
public enum ActionType {
    /**
     * unknown type
     */
    UNKNOWN("unknown"),

    /**
     * activity type
     */
    ACTIVITY("activity"),

    /**
     * switch button type
     */
    SWITCH("switch"),

    /**
     * activity with result
     */
    ACTIVITY_RESULT("activity_result");

    private final String mValue;

    ActionType(String value) {
        this.mValue = value;
    }

    /**
     * Compares case-sensitively against each constant's value. Null, empty or unmatched input all
     * give ACTIVITY, so "Switch" yields ACTIVITY and only the exact string "unknown" yields
     * UNKNOWN.
     */
    public static ActionType getType(String value) {
        if (TextUtils.isEmpty(value)) {
            return ACTIVITY;
        }
        for (ActionType type : ActionType.values()) {
            if (value.equals(type.getValue())) {
                return type;
            }
        }
        return ACTIVITY;
    }

    public String getValue() {
        return mValue;
    }
}
