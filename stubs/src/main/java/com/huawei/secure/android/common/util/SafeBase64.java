/*
 * Stand-in for the maker's secure-utility library: Base64 that answers empty instead of throwing.
 */
package com.huawei.secure.android.common.util;

import android.util.Base64;
import android.util.Log;

/**
 * Base64 without exceptions.
 */
public final class SafeBase64 {
    private static final String TAG = "SafeBase64";

    private SafeBase64() {
    }

    /**
     * Decodes Base64 text.
     *
     * @param text the text
     * @param flags android.util.Base64 flags
     * @return the bytes, empty when the text is not Base64
     */
    public static byte[] decode(String text, int flags) {
        if (text == null) {
            return new byte[0];
        }
        try {
            return Base64.decode(text, flags);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "decode: " + e.getMessage());
            return new byte[0];
        }
    }

    /**
     * Encodes bytes as Base64 text.
     *
     * @param data the bytes
     * @param flags android.util.Base64 flags
     * @return the text, empty for null
     */
    public static String encodeToString(byte[] data, int flags) {
        return data == null ? "" : Base64.encodeToString(data, flags);
    }
}
