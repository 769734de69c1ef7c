/*
 * Reads and writes the connected device's dialect under "key_current_language" and maps it to a
 * position in a fixed list of three dialects. Index 0 ("mandarin") is the fallback when there is
 * no device, no value, or an unrecognised value.
 */
package app.fullduplex;

import android.text.TextUtils;

import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import app.util3.DraleRiaLog;
import app.devices.DeviceInfoManager;

/**
 * 全双工语言工具类
 */
public class LanguageUtils {
    /**
     * The order fixes the indices used by both methods: 0 is mandarin, 1 is sichuan, 2 is
     * cantonese.
     */
    private static final String[] dialects = new String[]{"mandarin", "sichuan", "cantonese"};

    /**
     * 获取当前语言
     *
     * @return 语言
     */
    public static String getCurrentLanguage() {
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo == null) {
            DraleRiaLog.warn("LanguageUtils", "getCurrentLanguage: deviceInfo is null");
            return "";
        }
        return deviceInfo.getDetails().get("key_current_language");
    }

    /**
     * 获取当前语言index
     *
     * @return 语言index
     */
    public static int getCurrentLanguageIndex() {
        String currentDialect = getCurrentLanguage();
        // TextUtils.isEmpty also treats a null result from the device details as empty.
        if (TextUtils.isEmpty(currentDialect)) {
            DraleRiaLog.warn("LanguageUtils", "getCurrentLanguageIndex: currentDialect is null.");
            return 0;
        }
        // The match is an exact, case-sensitive comparison. For example, "Sichuan" would not match
        // and would give 0.
        for (int i = 0; i < dialects.length; ++i) {
            String dialect = dialects[i];
            if (currentDialect.equals(dialect)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 保存语言
     *
     * @param index 语言index
     */
    public static void saveLanguageByIndex(int index) {
        DraleRiaLog.info("LanguageUtils", "saveLanguageByIndex: index = " + index);
        // Only 0 to 2 are accepted. For example, 3 or -1 is logged and nothing is written.
        if (index < 0 || index > dialects.length - 1) {
            DraleRiaLog.warn("LanguageUtils", "saveLanguageByIndex: index is out of range");
            return;
        }
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo == null) {
            DraleRiaLog.warn("LanguageUtils", "saveLanguageByIndex: deviceInfo is null");
            return;
        }
        // The value is saved against the hashed device id, under the same key that
        // getCurrentLanguage reads.
        DeviceInfoManager.getInstance().setDeviceParam(deviceInfo.getHashedDeviceId(), "key_current_language",
                dialects[index]);
    }
}
