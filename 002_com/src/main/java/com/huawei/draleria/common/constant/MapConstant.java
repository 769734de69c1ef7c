/*
 * Static checks that classify map navigation packages by fixed package names and by the current
 * mode. isMapApp and getMapUrls read the mode from ModeSwitchContext, so their answers change when
 * the mode switches. isAdaptedMapApp combines the fixed cruise list with MoreAppManager's
 * per-package state.
 */
package com.huawei.draleria.common.constant;

import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.constant.BaseMapConstant;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.common.app.CarDefaultAppManager;

import mode.ModeSwitchContext;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.dpi.MoreAppManager;

public abstract class MapConstant extends BaseMapConstant {
    /**
     * 判断地图是否是已适配的巡航地图应用
     * @param packageName: 包名
     * @return boolean
     */
    public static boolean isAdaptedMapApp(String packageName) {
        // True only for the two cruise-capable packages, and only while MoreAppManager has not
        // enabled its own handling for that package.
        return isSupportCruiseMapApp(packageName) && !MoreAppManager.getInstance()
                .isMoreAppEnabledFor(packageName);
    }

    /**
     * 是否是百度，搜狗或者高德地图
     * @param packageName: 包名
     * @return boolean
     */
    public static boolean isCustMapApp(String packageName) {
        // The literal is the receiver of equals, so a null package name returns false instead of
        // throwing.
        return ("com.baidu.BaiduMap".equals(packageName) || "com.sogou.map.android.maps".equals(packageName)
                || "com.autonavi.minimap".equals(packageName));
    }

    public static boolean isMapApp(String packageName) {
        // In standalone phone mode the list comes from a string-array resource; in every other
        // mode CarDefaultAppManager decides, and a package counts as a map app when its lookup
        // returns a present Optional.
        if (ModeSwitchContext.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE) {
            List<String> lstMapApp = Arrays.asList(CarApplication.getAppContext().getResources()
                    .getStringArray(R.array.map_constant_array));
            return lstMapApp.contains(packageName);
        }
        return CarDefaultAppManager.getInstance().getMapAppByPackageName(packageName).isPresent();
    }

    /**
     * 是否支持巡航
     * @param packageName: 包名
     * @return boolean
     */
    public static boolean isSupportCruiseMapApp(String packageName) {
        // TextUtils.equals accepts null on either side. The package set is two of the three names
        // checked by isCustMapApp.
        return TextUtils.equals(packageName,
                "com.baidu.BaiduMap") || TextUtils.equals(packageName, "com.autonavi.minimap");
    }

    public static Map<String, String> getMapUrls() {
        return BaseMapConstant.getMapUrls(ModeSwitchContext.getInstance().getCurrentModeName());
    }

    public static boolean isCruiseActivity(String activity) {
        // The argument must be a full activity class name; a short name never matches.
        return "com.baidu.baidumaps.MapsActivity".equals(activity);
    }

    public static boolean isPhoneMode() {
        return ModeSwitchContext.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE;
    }
}
