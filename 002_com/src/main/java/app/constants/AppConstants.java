package app.constants;

import app.voice.constant.VoiceConstants;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 应用包名、类名等常量
 */
public final class AppConstants {
    /**
     * 使用技巧应用
     */
    public static final String TIPS_PACKAGE_NAME = "com.huawei.android.tips";

    /**
     * 新版使用技巧应用，替代旧的技巧包名
     */
    public static final String HW_USER_TIPS_PACKAGE = "com.huawei.tips";

    /**
     * 技巧卡片点击时拉起的三方应用
     */
    public static final String THIRD_APP_PKG = TIPS_PACKAGE_NAME;

    /**
     * 语音助手客户端
     */
    public static final String VOICE_CLIENT_PACKAGE_NAME = "com.huawei.vassistant";

    /**
     * 地图应用包名
     */
    public static final String[] MAP_PACKAGE_NAMES = {"com.baidu.BaiduMap", "com.sogou.map.android.maps",
        "com.autonavi.minimap"};

    /**
     * 本应用承载媒体界面的Activity
     */
    public static final Set<String> MEDIA_ACTIVITY_CLASS_NAMES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "com.huawei.draleria.externalapps.media.MediaActivity",
            "com.huawei.draleria.externalapps.media.MediaHomeActivity",
            "com.huawei.draleria.externalapps.media.MediaListActivity",
            "com.huawei.draleria.externalapps.media.MediaPlayActivity")));

    /**
     * 是否荣耀设备
     */
    public static final boolean isHonorDevice = VoiceConstants.isHonorBrand();

    /**
     * Whether the privacy page hides its data center button.
     */
    public static final boolean hideDataCenterButton = false;

    private AppConstants() {
    }
}
