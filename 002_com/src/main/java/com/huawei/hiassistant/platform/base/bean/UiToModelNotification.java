/*
 * Wraps an Android Bundle of string and boolean values plus an integer notification type. Values
 * are stored with addValue and read back with getStringValue or isGetValue, which fall back to ""
 * and false.
 */
package com.huawei.hiassistant.platform.base.bean;

import android.os.Bundle;

public class UiToModelNotification {
    /**
     * Each intent key string is paired with an id from 0 to 2; UI_CALL_BACK_ID (3) has no key
     * string.
     */
    public static final String UI_UPDATE_CONTENT_INTENT_KEY = "UPDATE_CONTENT";
    public static final int UI_UPDATE_CONTENT_ID = 0;
    public static final String UI_SELECT_CONTACT_INTENT_KEY = "SELECT_CONTACT";
    public static final int UI_SELECT_CONTACT_ID = 1;
    public static final String UI_SELECT_EMERGENCY_CALL_INTENT_KEY = "SELECT_EMERGENCY_CALL";
    public static final int UI_SELECT_EMERGENCY_CALL_ID = 2;
    public static final int UI_CALL_BACK_ID = 3;
    private Bundle notificationData = new Bundle();
    private int notificationType;

    public void addValue(String key, String value) {
        this.notificationData.putString(key, value);
    }

    public String getStringValue(String key) {
        if (this.notificationData != null) {
            return this.notificationData.getString(key, "");
        }
        return "";
    }

    public boolean isGetValue(String key) {
        if (this.notificationData != null) {
            // Bundle.getBoolean also returns the default false when the key holds a value of
            // another type, so a string "true" stored by the other addValue reads as false.
            return this.notificationData.getBoolean(key, false);
        }
        return false;
    }

    public void addValue(String key, boolean value) {
        this.notificationData.putBoolean(key, value);
    }

    public int getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }
}
