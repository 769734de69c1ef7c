/*
 * Static lookup data for card configuration: a map from category name to numeric code, and two
 * resizable lists of package identifiers.
 */
package app.cardconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 应用卡片相关常量
 *
 */
public final class AppCardConstants {
    /**
     * 分类名称与编码的对应关系
     */
    public static final HashMap<String, Integer> categoryCodes = new HashMap<String, Integer>() {
        {
            // Filled by the initializer block of an anonymous HashMap subclass; codes 1 and 3 have
            // no name.
            put("all", 0);
            put("map", 2);
            put("media", 4);
            put("contact", 5);
        }
    };

    /**
     * Copied into an ArrayList so that entries can be added or removed later, which the fixed-size
     * Arrays.asList view would not allow.
     */
    public static final List<String> blockedPackages = new ArrayList<>(
            Arrays.asList("com.autonavi.amapauto", "com.tencent.qqmusiccar",
                    "com.huawei.hicargesture", "com.huawei.drowsinessdetection",
                    "BackToCarPackage", "com.huawei.hicar.settings", "com.huawei.hicar.gallery"));

    public static final List<String> recommendedPackages = new ArrayList<>(
        Arrays.asList("com.huawei.hicar.weather",
            "com.huawei.hicar.moreapp", "com.huawei.hicar.travel", "com.huawei.hicar.appgallery"));
}
