package recommend.download;

import app.navigation.NavigationUtils;

import android.text.TextUtils;

import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.externalapps.nav.cruise.CruiseUtils;

import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import mobile.app.MobileAppUtils;

/**
 * deal with amap download strategy
 *
 */
public class RecommendDownloadUtils {
    /**
     * download policy
     *
     */
    public static boolean isDownloadNeeded() {
        if (!TextUtils.isEmpty(NavigationUtils.getDefaultNavigationPackage())) {
            DraleRiaLog.info("RecommendDownloadUtils", "has default nav");
            return false;
        }

        if (!MobileAppUtils.hasThirdPermission("com.autonavi.minimap", ThirdPermissionEnum.CARD_ACCESS_PERMISSION)) {
            DraleRiaLog.info("RecommendDownloadUtils", "amap not access");
            return true;
        }

        if (!CruiseUtils.hasCruiseCapability("com.autonavi.minimap", false)) {
            DraleRiaLog.info("RecommendDownloadUtils", "amap not has cruise capability");
            return true;
        }
        return false;
    }

    /**
     * no default nav, amap has card access permission and cruise capability
     */
    public static boolean isDownloadEligible() {
        return TextUtils.isEmpty(NavigationUtils.getDefaultNavigationPackage())
                && MobileAppUtils.hasThirdPermission("com.autonavi.minimap", ThirdPermissionEnum.CARD_ACCESS_PERMISSION)
                && CruiseUtils.hasCruiseCapability("com.autonavi.minimap", false);
    }

    /**
     * check whether the client is created for the first time
     */
    public static boolean isFirstCreate() {
        return DraleRiaSettings.getInstance().getBoolean("RECOMMEND_DOWNLOAD_CLIENT_IS_FIRST_CREATE", true);
    }

    /**
     * update whether the client is created for the first time
     */
    public static void setFirstCreate(boolean isFirstCreate) {
        DraleRiaSettings.getInstance().putBoolean("RECOMMEND_DOWNLOAD_CLIENT_IS_FIRST_CREATE", isFirstCreate);
    }
}
