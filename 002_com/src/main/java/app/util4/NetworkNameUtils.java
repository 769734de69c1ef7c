/*
 * Rewrites network names, replacing every "Wi-Fi" with "WLAN" unless CommonUtil.isOptbSupported()
 * is true; for example "Car Wi-Fi" becomes "Car WLAN", and null or empty input is returned
 * unchanged.
 */
package app.util4;

import android.text.TextUtils;
import com.huawei.hicar.common.CommonUtil;


/**
 * 网络名称工具类
 */
public class NetworkNameUtils {
    /**
     * 按条件将名称中的Wi-Fi替换为WLAN
     *
     * @param name 名称
     * @return 处理后的名称
     */
    public static String replaceWifiName(String name) {
        if (!TextUtils.isEmpty(name) && !CommonUtil.isOptbSupported()) {
            // 转换成WLAN
            return name.replace("Wi-Fi", "WLAN");
        }
        return name;
    }
}
