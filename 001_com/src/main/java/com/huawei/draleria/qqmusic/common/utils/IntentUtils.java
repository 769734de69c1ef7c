/*
 * Reads a String extra from an Intent and never returns null: a missing intent or key, an absent
 * value, or a read that throws all give an empty string.
 */
package com.huawei.draleria.qqmusic.common.utils;

import android.content.Intent;
import android.os.BadParcelableException;
import android.text.TextUtils;

/**
 * IntentUtils
 *
 */
public class IntentUtils {
    public static final String TAG = "IntentUtils ";

    /**
     * 通过key从Intent中获取String数据
     *
     * @param intent intent
     * @param key key
     * @return Intent数据
     */
    public static String getStringExtra(Intent intent, String key) {
        if (intent == null || TextUtils.isEmpty(key)) {
            LogUtils.warn(TAG, "getStringExtra intent is null");
            return "";
        }
        try {
            String result = intent.getStringExtra(key);
            // Maps a missing extra, or one stored under another type, to "" so callers can use the
            // result without a null check.
            return result == null ? "" : result;
        } catch (BadParcelableException e) {
            LogUtils.error(TAG, "getStringExtra BadParcelableException ");
        } catch (Exception e) {
            LogUtils.error(TAG, "getStringExtra has unknown exception");
        }
        return "";
    }
}
