/*
 * Chooses a navigation app package: the default stored in DraleRiaSettings if that app is
 * installed, otherwise the first installed of three fixed map packages in the listed order,
 * otherwise "".
 */
package app.util3;

import android.text.TextUtils;

/**
 * 默认导航应用包名获取和判断工具类
 */
public class NavigationWrapperUtils {
    /**
     * 获取默认导航应用包名
     *
     * @return 默认导航包名
     */
    public static String getNavigationPackage() {
        String navigationPackageName = getDefaultNavigationPackage();
        DraleRiaLog.info("NavigationWrapperUtils ", "navigation app is" + navigationPackageName);
        // An empty or unset setting fails isAppInstalled's empty check and falls through to the
        // fixed list.
        if (MobileAppWrapperUtils.isAppInstalled(navigationPackageName)) {
            return navigationPackageName;
        }
        if (MobileAppWrapperUtils.isAppInstalled("com.autonavi.minimap")) {
            return "com.autonavi.minimap";
        } else if (MobileAppWrapperUtils.isAppInstalled("com.baidu.BaiduMap")) {
            return "com.baidu.BaiduMap";
        } else if (MobileAppWrapperUtils.isAppInstalled("com.sogou.map.android.maps")){
            return "com.sogou.map.android.maps";
        }
        return "";
    }

    public static String getDefaultNavigationPackage() {
        return DraleRiaSettings.getInstance()
                .getString("default_navigation_package_name", "");
    }

    /**
     * True only when CommonWrapperUtil.isOlderRom() holds and the stored default equals the first
     * fallback package; installation is not checked here.
     */
    public static boolean isAmapDefaultNavigation() {
        return CommonWrapperUtil.isOlderRom()
                && TextUtils.equals("com.autonavi.minimap", getDefaultNavigationPackage());
    }
}
