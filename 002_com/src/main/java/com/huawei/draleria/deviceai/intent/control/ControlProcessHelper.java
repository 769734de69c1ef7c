/*
 * Resolves a recognised app name to an installed package and launches it in car mode.
 * handleOpenAppEvent checks the AppLaunchBean, then openAppOnCar works in three steps. It starts
 * the install guide if the default map or media app is missing, then maps the name to a package,
 * then scans the full app list for that package and opens it. Results are codes: 2 for rejected
 * input, 3001 after the install guide, 3002 when no package, matching app or context is found,
 * 3003 when an entertainment app is blocked, and 3004 once a launch was requested.
 */
package com.huawei.draleria.deviceai.intent.control;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.entity.BaseAppInfo;
import com.huawei.hicar.deviceai.ExternalFeatureProxy;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.deviceai.bean.AppLaunchBean;
import com.huawei.draleria.deviceai.bean.NlpBean;

import innerapp.InnerAppConfig;

import app.util3.DraleRiaLog;
import app.util3.ProductFlavorChecker;

import java.util.Map;
import java.util.Optional;

/**
 * 意图处理帮助类，根据识别结果打开对应应用
 *
 */
abstract class ControlProcessHelper {
    private static final String TAG = "OnDeviceAi_ControlPhoneProcessHelper ";

    /**
     * These names are read from resources when the class loads, so AppContext must already hold a
     * context the first time this class is used.
     */
    private static final String APP_NAME_MAP = AppContext.getAppContext().getResources().getString(
            R.string.app_name_map);

    private static final String APP_NAME_HWMUSIC = AppContext.getAppContext().getResources().getString(
            R.string.app_name_hwmusic);

    private static final String APP_NAME_MUSIC = AppContext.getAppContext().getResources().getString(
            R.string.app_name_music);

    /**
     * 打开内置应用
     *
     * @param className className
     * @param context context
     */
    private static void enterInnerApp(String className, Context context) {
        // If the build check fails, nothing is started, and openApp still returns 3004.
        if (!ProductFlavorChecker.isSuperHwMarketBuild()) {
            return;
        }

        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.draleria", className));
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ExternalFeatureProxy.getInstance().startActivityForResultSafely(context, intent);
    }

    private static Optional<String> getAppPackageByName(
            String recognizeAppName, Map<String, String> appMap, String nlpStr) {
        DraleRiaLog.debug(TAG, "getAppPackageByName: " + nlpStr);
        // For the generic music name, the NLP payload decides. If its spoken app name equals
        // APP_NAME_HWMUSIC, that app's package comes from the proxy; otherwise the default car
        // media app's package is used. The map name resolves to the default car map app, and any
        // other name goes to getMatchedPackageName.
        if (APP_NAME_MUSIC.equals(recognizeAppName)) {
            Optional<String> realAppName = getRealAppName(nlpStr);
            if (realAppName.isPresent() && APP_NAME_HWMUSIC.equals(realAppName.get())) {
                return Optional.ofNullable(ExternalFeatureProxy.getInstance().getHwMusicPkgName());
            } else {
                return ExternalFeatureProxy.getInstance().getDefaultCarMediaAppInfo()
                        .map(BaseAppInfo::getPackageName);
            }
        }
        if (APP_NAME_MAP.equals(recognizeAppName)) {
            return ExternalFeatureProxy.getInstance().getDefaultCarMapAppInfo().map(BaseAppInfo::getPackageName);
        }
        return ExternalFeatureProxy.getInstance().getMatchedPackageName(recognizeAppName);
    }

    /**
     * Parses the JSON payload and follows: intent name "OPEN_APP", then the first slot, then that
     * slot's first value, then its name. Any null, empty list or other intent name yields an empty
     * Optional instead of an exception.
     */
    private static Optional<String> getRealAppName(String nlpStr) {
        if (TextUtils.isEmpty(nlpStr)) {
            DraleRiaLog.error(TAG, "nlp payload is null");
            return Optional.empty();
        }
        NlpBean nlpBean = GsonUtils.toBean(nlpStr, NlpBean.class);
        if (nlpBean == null || nlpBean.getSlots() == null || nlpBean.getSlots().isEmpty()
                || !"OPEN_APP".equals(nlpBean.getIntentName())) {
            return Optional.empty();
        }
        NlpBean.Slot slot = nlpBean.getSlots().get(0);
        if (slot == null || slot.getValue() == null || slot.getValue().isEmpty()) {
            DraleRiaLog.debug(TAG, "slots is null");
            return Optional.empty();
        }
        NlpBean.Value value = slot.getValue().get(0);
        if (value == null || TextUtils.isEmpty(value.getName())) {
            DraleRiaLog.debug(TAG, "slot value is null");
            return Optional.empty();
        }
        DraleRiaLog.debug(TAG, "realAppName: " + value.getName());
        return Optional.ofNullable(value.getName());
    }

    static int handleOpenAppEvent(AppLaunchBean recognize) {
        if (recognize == null || TextUtils.isEmpty(recognize.getAppName())) {
            DraleRiaLog.debug(TAG, "recognize is null or response text is null");
            return 2;
        }
        return ControlProcessHelper.openAppOnCar(recognize);
    }

    private static boolean isNeedGuideInstall(String recognizeAppName) {
        // appType stays 4 for music and becomes 2 for map, and that value is passed to
        // startToGuideInstallApp. Only these two names can trigger the guide; every other name
        // returns false.
        int appType = 4;
        Optional<BaseAppInfo> appInfoOptional;
        if (APP_NAME_MUSIC.equals(recognizeAppName)) {
            appInfoOptional = ExternalFeatureProxy.getInstance().getDefaultCarMediaAppInfo();
        } else if (APP_NAME_MAP.equals(recognizeAppName)) {
            appInfoOptional = ExternalFeatureProxy.getInstance().getDefaultCarMapAppInfo();
            appType = 2;
        } else {
            return false;
        }
        if (!appInfoOptional.isPresent()) {
            DraleRiaLog.debug(TAG, "app type : " + appType);
            ExternalFeatureProxy.getInstance().startToGuideInstallApp(appType);
            return true;
        }
        return false;
    }

    private static int openApp(BaseAppInfo appInfo, String packageName) {
        if (appInfo == null || TextUtils.isEmpty(packageName)) {
            return 2;
        }
        // openApp is called once per listed app, so a 2 here means "not this entry" and lets
        // openAppOnCar keep scanning.
        if (!packageName.equals(appInfo.getPackageName())) {
            return 2;
        }
        DraleRiaLog.debug(TAG, "openApp appInfo: " + appInfo.getPackageName() + ", packageName: " + packageName);
        if (!ExternalFeatureProxy.getInstance().isAllowEntertainmentAppOpen(appInfo)) {
            DraleRiaLog.debug(TAG, "not allow entertainment app open.");
            return 3003;
        } else {
            Intent intent = appInfo.getIntent();
            Optional<Context> context = ExternalFeatureProxy.getInstance().getCarModeContext(
                    ExternalFeatureProxy.getInstance().getThemeMode(),
                    ExternalFeatureProxy.getInstance().isDark());
            if (!context.isPresent()) {
                return 3002;
            }
            // Packages listed in InnerAppConfig.innerAppPackages are opened through an explicit
            // component built from the activity name, not through the app info's own intent.
            if (InnerAppConfig.innerAppPackages.contains(appInfo.getPackageName())) {
                DraleRiaLog.debug(TAG, "openApp open inner app");
                enterInnerApp(appInfo.getActivityName(), context.get());
            } else {
                ExternalFeatureProxy.getInstance().startActivityForResultSafely(context.get(), intent);
            }
            return 3004;
        }
    }

    private static int openAppOnCar(AppLaunchBean recognize) {
        String recognizeAppName = recognize.getAppName();
        DraleRiaLog.debug(TAG, "Open app-" + recognizeAppName);
        if (isNeedGuideInstall(recognizeAppName)) {
            DraleRiaLog.debug(TAG, "install app first");
            return 3001;
        }
        // The guide check runs first, so a missing default map app gives 3001. Without it, name
        // resolution would find no package and return 3002.
        Optional<String> appPackageOpt = getAppPackageByName(recognizeAppName,
                ExternalFeatureProxy.getInstance().getSupportedAppMap(), GsonUtils.toJson(recognize.getNlpBean()));
        if (!appPackageOpt.isPresent()) {
            return 3002;
        }
        // The first entry whose result is not 2 decides the outcome. A blocked app (3003) or a
        // missing context (3002) therefore stops the scan just as a launch (3004) does.
        for (BaseAppInfo appInfo : ExternalFeatureProxy.getInstance().getAllAppList()) {
            int openResult = openApp(appInfo, appPackageOpt.get());
            if (openResult != 2) {
                return openResult;
            }
        }
        return 3002;
    }
}
