/*
 * Holds map package names, deep-link base URIs and action strings, plus two static tables that
 * link map packages to the base value used for them. One table is for car mode and one is for the
 * PHONE_ALONE mode. The static block fills both tables once when the class loads. getMapUrls and
 * getAmapSourceSuffix pick the phone variant only for ModeName.PHONE_ALONE. constructDeepLink
 * builds a URI from a package name's second segment, and getUriToPackageName maps a URI back to a
 * package through the car table.
 */
package com.huawei.draleria.base.constant;

import android.text.TextUtils;

import com.huawei.draleria.base.entity.ModeName;

import app.util3.DraleRiaLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * 地图常量
 *
 */
public abstract class BaseMapConstant {
    // 地图包名
    public static final String AMAP_PACKAGENAME = "com.autonavi.minimap";
    public static final String BAIDU_PACKAGENAME = "com.baidu.BaiduMap";

    /**
     * 百度地图车机版包名
     */
    private static final String BAIDU_HD_PACKAGENAME = "com.baidu.BaiduMap.auto";

    public static final String PETAL_PACKAGENAME = "com.huawei.maps.app";

    public static final String SOGOU_MAP_PACKAGENAME = "com.sogou.map.android.maps";

    public static final String TENCENT_PACKAGENAME = "com.tencent.map";

    // 行程开始从语音开始
    public static final String IS_START_FROM_VOICE = "IS_START_FROM_VOICE";

    // 是否开始导航
    public static final String IS_START_NAVIGATION = "IS_START_NAVIGATION";

    public static final String IS_START_CRUISE = "IS_START_CRUISE";

    // 高德巡航页面Activity
    public static final String AMAP_CRUISE_ACTIVITY = "com.autonavi.map.activity.NewMapActivity";

    // 百度巡航页面Activity
    public static final String BAIDU_CRUISE_ACTIVITY = "com.baidu.baidumaps.MapsActivity";

    // 智行版高德流转参数
    public static final String ZHIXING_REPORT_SUFFIXES = "&sourceApplication=draleria.zhixing.amap";

    // 适配新版本高德版本添加流转参数clearStack=1
    public static final String ZHIXING_REPORT_SUFFIXES_NEW_VERSION =
            ZHIXING_REPORT_SUFFIXES + "&clearStack=1";

    /**
     * Format template with one leading %s placeholder; it ends at coord_type=, so a value must be
     * appended.
     */
    public static final String MAP_URL = "%s/navi?src=com.huawei.draleria&coord_type=";

    // 多地图
    public static final String AMAP_INTENT = "amapuri://rootmap?sourceApplication=draleria.zhixing.amap";
    public static final String BAIDU_INTENT = "baidumap://map?src=HUAWEI.draleria.drivemode";
    public static final String MAP_STITCH = "&location=";

    // 高德
    public static final String CAR_AMAP_BASE_URL = "amapuri://hicarmap";

    // 百度
    public static final String CAR_BAIDU_BASE_URL = "baidumap://hicarmap";
    private static final String CAR_BAIDU_HD_BASE_URL = "baidumap://hdhicarmap";
    public static final String PHONE_BAIDU_BASE_URL = "baidumap://map";
    public static final String BAIDU_BASE_URL = "baidumap://hicarmap";

    // 搜狗
    public static final String CAR_SOGOU_BASE_URL = "sogoumap://hicarmap";
    public static final String PHONE_SOGOU_BASE_URL = "sogoumap://hicarmap";

    // 腾讯
    private static final String CAR_TENCENT_BASE_URL = "tencentmap://hicarmap";

    // 由包名构造deeplink时拼接的后缀
    private static final String DEEPLINK_STITCH = "map://hicarmap";

    // 出行方式参数
    public static final String DRIVE_MODE = "0";
    public static final String WALK_MODE = "1";
    public static final String RIDE_MODE = "2";
    public static final String BUS_MODE = "3";
    public static final String METRO_MODE = "4";

    // 地图包名的最少分段数
    private static final int MIN_MAP_PACKAGE_LENGTH = 2;

    // 地图列表的初始容量
    public static final int MAX_SIZE = 10;

    // 打开导航语音
    public static final String BAIDU_OPEN_NAVI_VOICE = "rg_open_navivoice";
    // 关闭导航语音
    public static final String BAIDU_CLOSE_NAVI_VOICE = "rg_close_navivoice";
    // 打开路径全览
    public static final String BAIDU_OPEN_LINE_OVERVIEW = "rg_open_lineoverview";
    // 关闭路径全览
    public static final String BAIDU_CLOSE_LINE_OVERVIEW = "rg_close_lineoverview";

    // 搜狗地图路线全览
    public static final String SOGOU_LINE_OVERVIEW_IN = "rg_overview_in";
    public static final String SOGOU_LINE_OVERVIEW_OUT = "rg_overview_out";

    // 巡航
    public static final String CRUISE_BAIDU = "baidumap://map/navi/cruiser";
    public static final String CRUISE_AMAP = "androidamap://openFeature?featureName=openTrafficEdog&sourceApplication=com.huawei.draleria";

    // 互联版流转sourceApplication
    public static final String HULIAN_REPORT_SUFFIXES = "&sourceApplication=draleria.hulian.amap";

    // 互联版流转头部deeplink
    public static final String HULIAN_DEEPLINK_AMAP_CAR_URI = "amapurihicar://hicarmap/rootCarProjectionMap?sourceApplication=draleria.hulian.amap&keepStack=1&clearStack=0";

    public static final String HULIAN_DEEPLINK_AMAP_PHONE_URI = "amapuri://amap?sourceApplication=draleria.hulian.amap&clearStack=0&keepStack=1";

    // 互联版高德版本号限制，副屏
    public static final int HULIAN_DEEPLINK_AMAP_MIN_VERSION_VICE = 10;

    // 互联版高德版本号限制，主屏流转
    public static final int HULIAN_DEEPLINK_AMAP_MIN_VERSION_HOST = 12;

    private static final String TAG = "MapConstant ";

    /**
     * 车机版三方地图的组件名和workUrl
     */
    private static Map<String, String> sCarMapUrl = new HashMap<>(MAX_SIZE);

    /**
     * phone三方地图的组件名和workUrl
     */
    private static Map<String, String> sPhoneMapUrl = new HashMap<>(MAX_SIZE);

    static {
        // 地图包名与访问地址的对应关系
        sCarMapUrl.put(BAIDU_PACKAGENAME, CAR_BAIDU_BASE_URL);
        // Keys are package names and values are base URIs; Petal is mapped to its own package name
        // instead of a URI.
        sCarMapUrl.put(BAIDU_HD_PACKAGENAME, CAR_BAIDU_HD_BASE_URL);
        sCarMapUrl.put(TENCENT_PACKAGENAME, CAR_TENCENT_BASE_URL);
        sCarMapUrl.put(AMAP_PACKAGENAME, CAR_AMAP_BASE_URL);
        sCarMapUrl.put(SOGOU_MAP_PACKAGENAME, CAR_SOGOU_BASE_URL);
        sCarMapUrl.put(PETAL_PACKAGENAME, PETAL_PACKAGENAME);

        // In the phone table, AMap and Petal map to their package names rather than a URI scheme;
        // Tencent and the Baidu car edition have no entry.
        sPhoneMapUrl.put(BAIDU_PACKAGENAME, PHONE_BAIDU_BASE_URL);
        sPhoneMapUrl.put(SOGOU_MAP_PACKAGENAME, PHONE_SOGOU_BASE_URL);
        sPhoneMapUrl.put(AMAP_PACKAGENAME, AMAP_PACKAGENAME);
        sPhoneMapUrl.put(PETAL_PACKAGENAME, PETAL_PACKAGENAME);
    }

    /**
     * 将地图包名转为通用地址，如com.baidu.BaiduMap转化为baidumap://hicarmap
     *
     * @param mapPackageName 原始地图包名
     * @return 返回Optional对象
     */
    public static Optional<String> constructDeepLink(String mapPackageName) {
        // Rejects null, empty, and names without a dot, e.g. "amap".
        if (TextUtils.isEmpty(mapPackageName) || !mapPackageName.contains(".")) {
            DraleRiaLog.warn(TAG, "package name invalid");
            return Optional.empty();
        }
        // Splits on a regex-escaped dot: com.baidu.BaiduMap gives [com, baidu, BaiduMap].
        String[] parts = mapPackageName.split("\\.");
        // 包名分段不足时视为非标准包名
        if (parts.length < MIN_MAP_PACKAGE_LENGTH) {
            // A name with a dot can still split into fewer than two parts, because split drops
            // trailing empty strings: "com." yields only [com].
            DraleRiaLog.warn(TAG, "package name not standard");
            return Optional.empty();
        }
        DraleRiaLog.info(TAG, "package name valid");
        return Optional.of(parts[1] + DEEPLINK_STITCH);
    }

    /**
     * 返回地图组件类名
     *
     * @param uri workUrl
     * @return 返回值为地图组件类名
     */
    public static Optional<String> getUriToPackageName(String uri) {
        // Stays empty if no base matches; the empty string equals no table value, so the result is
        // then Optional.empty().
        String urlType = "";
        if (TextUtils.isEmpty(uri)) {
            DraleRiaLog.warn(TAG, "uri null");
            return Optional.empty();
        }
        if (uri.contains(CAR_AMAP_BASE_URL)) {
            urlType = CAR_AMAP_BASE_URL;
        } else if (uri.contains(CAR_BAIDU_BASE_URL)) {
            urlType = CAR_BAIDU_BASE_URL;
        } else if (uri.contains(CAR_SOGOU_BASE_URL)) {
            urlType = CAR_SOGOU_BASE_URL;
        } else if (uri.contains(CAR_TENCENT_BASE_URL)) {
            urlType = CAR_TENCENT_BASE_URL;
        } else if (uri.contains(CAR_BAIDU_HD_BASE_URL)) {
            urlType = CAR_BAIDU_HD_BASE_URL;
        }

        for (Map.Entry<String, String> entry : sCarMapUrl.entrySet()) {
            if (urlType.equals(entry.getValue())) {
                return Optional.of(entry.getKey());
            }
        }
        return Optional.empty();
    }

    /**
     * 高德的流转参数不同
     *
     * @param name ModeName镜像名字
     * @return String 表示高德流转参数
     */
    public static String getAmapSourceSuffix(ModeName name) {
        // Any mode other than PHONE_ALONE, null included, gets the HULIAN suffix.
        return name == ModeName.PHONE_ALONE ? ZHIXING_REPORT_SUFFIXES : HULIAN_REPORT_SUFFIXES;
    }

    /**
     * 获取对应镜像的地图处理列表
     *
     * @param name ModeName镜像名字
     * @return map 表示对应镜像的地图组件名和workUrl列表
     */
    public static Map<String, String> getMapUrls(ModeName name) {
        // Returns the shared static map itself, so a change made by one caller is seen by all
        // later callers; null selects the car map.
        return name == ModeName.PHONE_ALONE ? sPhoneMapUrl : sCarMapUrl;
    }

    /**
     * 获取phone三方地图的组件名和workUrl
     *
     * @return 返回值
     */
    public static Map<String, String> getPhoneMapUrls() {
        // Same instance that getMapUrls returns for PHONE_ALONE.
        return sPhoneMapUrl;
    }
}
