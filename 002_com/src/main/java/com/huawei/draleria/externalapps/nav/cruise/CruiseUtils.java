/*
 * Static helpers for map app cruise mode: building the intent that starts cruising in a supported
 * map app, swapping a launch intent for that cruise intent, reading a cruise capability from app
 * metadata, ending cruise state and sending action callbacks. buildCruiseIntent marks its intent
 * with IS_START_CRUISE, and handleCruiseIntent checks that mark so an intent it already built is
 * not rewritten. The class keeps no state of its own and works through CarMapController and other
 * singletons.
 */
package com.huawei.draleria.externalapps.nav.cruise;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.display6.CarDisplayUtils;
import app.dpi.MoreAppManager;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.base.entity.JobTaskData;
import com.huawei.draleria.base.entity.MapCapability;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.common.constant.MapConstant;
import com.huawei.draleria.externalapps.nav.client.CarMapController;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.hicar.launcher.mapwindowcard.MapFreeFormCardManager;
import com.huawei.draleria.launcher.util.ThirdAppControllerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

public class CruiseUtils {
    private static final String TAG = "CruiseUtils ";

    /**
     * 巡航结束，通知相关逻辑做处理
     *
     * @param packageName
     *            包名
     */
    public static void exitCruiseMode(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        CarMapController.getInstance().updateCruiseState(packageName, false);
        // The map state is refreshed only when the exiting package is the one shown in the
        // free-form map card.
        if (TextUtils.equals(packageName, MapFreeFormCardManager.getInstance().getCurrentPkg())) {
            CarMapController.getInstance().refreshMapState();
        }
        CommonUtil.notifyCruiseExit(packageName);
    }

    /** 获取地图巡航指令 */
    public static Optional<Intent> buildCruiseIntent(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return Optional.empty();
        }
        Intent intent = new Intent();
        intent.setPackage(packageName);
        // Only for this package, and only when it also started the current navigation, the
        // default-app launch intent is copied as the base, keeping its component and extras;
        // otherwise a bare intent with just the package is used.
        if (TextUtils.equals(packageName, CarMapController.getInstance().getNavStartPackageName())
            && TextUtils.equals(packageName, "com.autonavi.minimap")) {
            com.huawei.hicar.launcher.app.model.AppInfo appInfo = CarDefaultAppManager.getInstance()
                    .getAppByPackageName(packageName).orElse(null);
            if (appInfo != null) {
                Intent mapIntent = appInfo.getIntent().orElse(null);
                if (mapIntent != null) {
                    intent = new Intent(mapIntent);
                }
            }
        }
        switch (packageName) {
            case "com.autonavi.minimap":
                intent.setData(Uri.parse("androidamap://openFeature?featureName=openTrafficEdog&sourceApplication=com.huawei.draleria&sourceApplication=draleria.hulian.amap"));
                break;
            case "com.baidu.BaiduMap":
                intent.setData(Uri.parse("baidumap://map/navi/cruiser"));
                break;
            // Any other package gives empty, even when it is cruising or was copied from a launch
            // intent above.
            default:
                return Optional.empty();
        }
        // setFlags replaces any flags copied from the launch intent with NEW_TASK alone; the extra
        // flags below are added after that.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (TextUtils.equals(packageName, "com.baidu.BaiduMap")) {
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }

        IntentExEx.addHwFlags(intent, 16);
        if (MoreAppManager.getInstance().isMoreAppEnabledFor(packageName)) {
            intent.putExtra("isStartOnPhone", true);
        }
        intent.putExtra("IS_START_CRUISE", true);
        // intent is never null here, so the Optional is always present on this path.
        return Optional.ofNullable(intent);
    }

    /**
     * 地图app的巡航意图处理
     *
     * @param intent
     *            原始intent
     * @param isCruise
     *            是否处于巡航状态
     * @return 处理后的intent
     */
    public static Intent handleCruiseIntent(Intent intent, boolean isCruise) {
        if (intent == null || isCruise) {
            return intent;
        }
        // Intents from buildCruiseIntent carry this extra, so they pass through unchanged instead
        // of being rebuilt.
        if (IntentWrapperUtils.getBooleanExtra(intent, "IS_START_CRUISE", false)) {
            return intent;
        }
        String appPn = CarDisplayUtils.getPackageNameFromIntent(intent);
        if (TextUtils.isEmpty(appPn)) {
            return intent;
        }
        // Only the single package named here is rewritten, and only while it is cruising; if
        // building fails the original intent is returned.
        if (CarMapController.getInstance().isCruising(appPn) && MapConstant.isAdaptedMapApp(appPn)
            && "com.baidu.BaiduMap".equals(appPn)) {
            DraleRiaLog.info(TAG, "handle baidu cruise");
            Intent cruiseIntent = buildCruiseIntent(appPn).orElse(null);
            return cruiseIntent != null ? cruiseIntent : intent;
        }
        return intent;
    }

    /**
     * Reads a comma-separated metadata value and trims each entry, so "a, b" becomes a and b.
     * Missing or empty metadata gives false. Car map apps are checked for CAR_CRUISE_MODE, others
     * for CRUISE_MODE, by exact string match.
     */
    public static boolean hasCruiseCapability(String packageName, boolean isCarMapApp) {
        // from MetaData
        String appCapabilityInfo = LauncherAppsCompat.getInstance(CarApplication.getAppContext()).getApplicationMetaData(
                packageName, "com.huawei.draleria.map.capability");
        if (TextUtils.isEmpty(appCapabilityInfo)) {
            return false;
        }
        String[] capabilitys = appCapabilityInfo.split(",");
        List<String> capabilityList = new ArrayList<>(capabilitys.length);
        for (String str : capabilitys) {
            capabilityList.add(str.trim());
        }
        MapCapability capabilityToCheck = isCarMapApp ? MapCapability.CAR_CRUISE_MODE : MapCapability.CRUISE_MODE;
        return capabilityList.contains(capabilityToCheck.getValue());
    }

    public static void sendCruiseCallback(String packageName, String action, JobTaskData task, boolean isAutoStop) {
        // An empty package or action sends no callback at all.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(action)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("draleriaMapAction", action);
        Bundle params = new Bundle();
        String requestFrom;
        // An automatic stop always reports carAuto; otherwise the source is phone or car from the
        // current phone-mode state, and it travels in a nested params bundle next to the action.
        if (isAutoStop) {
            requestFrom = "carAuto";
        } else {
            requestFrom = MapConstant.isPhoneMode() ? "phone"
                    : "car";
        }
        params.putString("requestFrom", requestFrom);
        bundle.putParcelable("params", params);
        ThirdAppControllerUtil.callBack(packageName, bundle, "DraleRiaCallBack", task, ThirdPermissionEnum.CARD_ACCESS_PERMISSION);
    }
}
