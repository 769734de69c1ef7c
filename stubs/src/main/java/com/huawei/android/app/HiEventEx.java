/*
 * Stand-in for the maker's device event (com.huawei.android.app.HiEventEx): an id with JSON content.
 */
package com.huawei.android.app;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class HiEventEx {
    private final int eventId;
    private final JSONObject content;

    public HiEventEx(int eventId) {
        this(eventId, new JSONObject());
    }

    HiEventEx(int eventId, JSONObject content) {
        this.eventId = eventId;
        this.content = content;
    }

    /** Puts an int value. */
    public HiEventEx putInt(String key, int value) {
        try {
            content.put(key, value);
        } catch (JSONException e) {
            // the key is never null here
        }
        return this;
    }

    /** Puts the package name and version of the app. */
    public HiEventEx putAppInfo(Context context) {
        if (context == null) {
            return this;
        }
        try {
            content.put("PACKAGE", context.getPackageName());
            content.put("VERSION", context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (JSONException | android.content.pm.PackageManager.NameNotFoundException e) {
            // the event keeps what it has
        }
        return this;
    }

    public int getEventId() {
        return eventId;
    }

    /** Returns the content as JSON text. */
    public String getContent() {
        return content.toString();
    }
}
