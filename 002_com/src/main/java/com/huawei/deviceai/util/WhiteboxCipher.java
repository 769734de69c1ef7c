/*
 * Delegates decrypt4Aes unchanged to the platform's WhiteboxCipher of the same name.
 */
package com.huawei.deviceai.util;

public class WhiteboxCipher {
    public static String decrypt4Aes(String content) {
        return com.huawei.hiassistant.platform.base.util.WhiteboxCipher.decrypt4Aes(content);
    }
}
