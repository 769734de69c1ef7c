/*
 * Static entry points that send navigation commands to a BaseNavigationExecutor, which
 * NavigationExecutorFactory builds from the command's source tag or from a package name. When a
 * command cannot proceed, a numeric result code goes to the listener instead. dispatchAction
 * switches on the intent type. Control intents and preference updates check mode support and then
 * executor presence, while start and route queries check only the executor; unknown intents get
 * code 2. The executor is looked up once in the check and again to run the command, and ifPresent
 * guards the second lookup.
 */
package app.navigation2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.navigation.NavigationListener;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.hicar.coreplatform.R;
import com.huawei.hicar.coreplatform.navigation.executor.BaseNavigationExecutor;
import com.huawei.hicar.coreplatform.navigation.executor.NavigationExecutorFactory;

import model.command.CommandInfo;

import app.router2.ExternalFeatureProxy2;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;
import app.util3.NavigationWrapperUtils;

import mapnav.MapUtil;

import java.util.Optional;

/**
 * 导航指令分发中心
 */
public class NavigationCenter {
    /**
     * 触发导航, 在手机端发起导航"到家/公司"
     *
     * @param mapBean 参数构建
     * @param context     资源上下文
     * @param goHome      true 使用goHomeOrCompany, false 使用EMUI10方式
     * @param listener    导航过程中的状态回调
     */
    public static void navigateTo(
            CommandInfo mapBean, Context context, boolean goHome, NavigationListener listener) {
        // When any argument is null the call returns without a report, since the listener itself
        // may be the null one.
        if (mapBean == null || context == null || listener == null) {
            DraleRiaLog.warn(
                    "NavigationCenter ", "empty params, mapBean or context or listener is null");
            return;
        }
        Optional<BaseNavigationExecutor> executorOpt = NavigationExecutorFactory.createExecutor(mapBean.getSourceTag());
        if (!executorOpt.isPresent()) {
            DraleRiaLog.warn(
                    "NavigationCenter ",
                    "toNavigation fail basicUrl not in mapUrl, packageName:" + mapBean.getSourceTag());
            // Code 3 means no executor is registered for the source tag, the same code
            // isExecutorMissing reports.
            listener.onResult(3, null, null);
            return;
        }
        BaseNavigationExecutor executor = executorOpt.get();
        // The flag only picks which of the executor's two home-or-company methods runs.
        if (goHome) {
            executor.goHomeOrCompany(mapBean, context, listener);
        } else {
            executor.toHomeOrCompanyEmui10(mapBean, context, listener);
        }
    }

    /**
     * 进行Map控制操作
     *
     * @param mapInfo     参数构建
     * @param context     资源上下文
     * @param listener    导航过程中的状态回调
     */
    public static void dispatchAction(
            CommandInfo mapInfo, Context context, NavigationListener listener) {
        if (mapInfo == null || context == null || listener == null) {
            DraleRiaLog.warn(
                    "NavigationCenter ", "empty params, mapBean or context or listener is null");
            return;
        }
        DraleRiaLog.debug("NavigationCenter ", "action: " + mapInfo.getIntentType());
        // NaviExit, MapZoom, FullRoute, VolumeMute and TrafficStatus all share handleControl;
        // StartNavigation, PreferenceUpdate, RouteQuery and GoBack each have their own handler.
        switch (mapInfo.getIntentType()) {
            case "NaviExit":
                handleControl(mapInfo, context, listener);
                break;
            case "StartNavigation":
                startNavigation(mapInfo, context, listener);
                break;
            case "MapZoom":
                handleControl(mapInfo, context, listener);
                break;
            case "PreferenceUpdate":
                updatePreference(mapInfo, context, listener);
                break;
            case "FullRoute":
                handleControl(mapInfo, context, listener);
                break;
            case "RouteQuery":
                queryRoute(mapInfo, context, listener);
                break;
            case "VolumeMute":
                handleControl(mapInfo, context, listener);
                break;
            case "TrafficStatus":
                handleControl(mapInfo, context, listener);
                break;
            case "GoBack":
                goBack(mapInfo, context, listener);
                break;
            default:
                listener.onResult(2, null, null);
                break;
        }
    }

    /**
     * This and the next three helpers each forward their arguments unchanged to one executor
     * method; the lambdas below use them.
     */
    private static void controlNavigation(CommandInfo mapInfo, Context context, NavigationListener listener, BaseNavigationExecutor executor){
        executor.controlNavigation(mapInfo, context, listener);
    }

    private static void queryNavigationRoute(CommandInfo mapInfo, Context context, NavigationListener listener, BaseNavigationExecutor executor){
        executor.toQueryNavigationRoute(mapInfo, context, listener);
    }

    private static void routeNavigation(CommandInfo mapInfo, Context context, NavigationListener listener, BaseNavigationExecutor executor){
        executor.routeNavigation(mapInfo, context, listener);
    }

    private static void startNavigationExecutor(CommandInfo mapInfo, Context context, NavigationListener listener, BaseNavigationExecutor executor){
        executor.startNavigation(mapInfo, context, listener);
    }

    private static void goBack(CommandInfo mapBean, Context context, NavigationListener listener) {
        DraleRiaLog.debug("NavigationCenter ", "to Go back");
        // In phone-alone mode the map app is launched; otherwise control returns to navigation in
        // the given context. Code 0 is reported in both cases, without checking the outcome.
        if (mapBean.getMode() == ModeName.PHONE_ALONE) {
            MapUtil.launchMapApp();
        } else {
            MapUtil.goBackToNavigation(context);
        }
        listener.onResult(0, null, null);
    }

    /**
     * 触发导航, 在手机端发起导航"到XX"
     *
     * @param mapBean 参数构建
     * @param context     资源上下文
     * @param listener    导航过程中的状态回调
     */
    private static void startNavigation(CommandInfo mapBean, Context context, NavigationListener listener) {
        // In phone-alone mode, when the default-navigation check is true, code 4 is reported with
        // a "responseText" voice string, and no executor runs.
        if (mapBean.getMode() == ModeName.PHONE_ALONE && NavigationWrapperUtils.isAmapDefaultNavigation()) {
            // 阻止EMUI11下语音触发外部导航
            DraleRiaLog.debug("NavigationCenter ", "intercept Voice To Home Or Company under EMUI 11");
            Bundle bundle = new Bundle();
            bundle.putString("responseText",
                    VoiceStringUtil.getString(R.string.voice_amap_no_support));
            listener.onResult(4, bundle, null);
            return;
        }
        if (isExecutorMissing(mapBean, listener)) {
            return;
        }
        NavigationExecutorFactory.createExecutor(mapBean.getSourceTag()).ifPresent(value -> startNavigationExecutor(mapBean, context, listener, value));
    }

    /**
     * 触发导航, 进行导航中的查询目的地
     *
     * @param packageName 导航应用包名
     * @param context     资源上下文
     * @param listener    导航过程中的状态回调
     */
    public static void searchPlace(
            String packageName, Context context, NavigationListener listener) {
        // packageName is not checked here; a null or unknown name yields no executor and code 3.
        if (context == null || listener == null) {
            DraleRiaLog.warn(
                    "NavigationCenter ", "empty params, context or listener is null");
            return;
        }
        Optional<BaseNavigationExecutor> executorOpt = NavigationExecutorFactory.createExecutor(packageName);
        if (!executorOpt.isPresent()) {
            DraleRiaLog.warn(
                    "NavigationCenter ", "startSearch fail basicUrl not in mapUrl, packageName:" + packageName);
            listener.onResult(3, null, null);
            return;
        }
        BaseNavigationExecutor executor = executorOpt.get();
        executor.startSearch(context, listener);
    }

    /**
     * 触发导航, 在手机端发起导航"到家/公司", 按系统版本选择导航方式
     *
     * @param mapBean 参数构建
     * @param context     资源上下文
     * @param listener    导航过程中的状态回调
     */
    public static void navigateAuto(CommandInfo mapBean, Context context, NavigationListener listener) {
        // An older ROM sets goHome to false, so navigateTo takes the executor's other
        // home-or-company method.
        boolean goHome = !CommonWrapperUtil.isOlderRom();
        navigateTo(mapBean, context, goHome, listener);
    }

    private static void handleControl(CommandInfo info, Context context, NavigationListener listener) {
        if (isInvalidRequest(info, listener)) {
            return;
        }
        NavigationExecutorFactory.createExecutor(info.getSourceTag()).ifPresent(value -> controlNavigation(info, context, listener, value));
    }

    // 校验模式是否支持以及执行器是否存在
    private static boolean isInvalidRequest(CommandInfo info, NavigationListener listener) {
        // Short-circuit evaluation means an unsupported mode reports code 1 and skips the executor
        // lookup, so the listener gets at most one code.
        return isModeUnsupported(info, listener) || isExecutorMissing(info, listener);
    }

    private static boolean isModeUnsupported(CommandInfo info, NavigationListener listener) {
        if (!isModeSupported(info.getMode())) {
            listener.onResult(1, null, null);
            return true;
        }
        return false;
    }

    private static boolean isExecutorMissing(CommandInfo info, NavigationListener listener) {
        if (!NavigationExecutorFactory.createExecutor(info.getSourceTag()).isPresent()) {
            listener.onResult(3, null, null);
            return true;
        }
        return false;
    }

    /**
     * Every mode other than PHONE_ALONE is supported. In phone-alone mode, a non-empty current
     * navigation package is enough. Otherwise the selected navigation app must have a registered
     * executor.
     */
    public static boolean isModeSupported(ModeName mode) {
        if (mode == ModeName.PHONE_ALONE) {
            String carCardPkgName = ExternalFeatureProxy2.getInstance().getCurrentNavPkgName();
            String naviAppPkgName = NavigationWrapperUtils.getNavigationPackage();
            DraleRiaLog.debug("NavigationCenter ", "cardPkg = " + carCardPkgName + " selectPkg = " + naviAppPkgName);
            if (!TextUtils.isEmpty(carCardPkgName)) {
                return true;
            }
            Optional<BaseNavigationExecutor> executorOpt = NavigationExecutorFactory.createExecutor(naviAppPkgName);
            if (!executorOpt.isPresent()) {
                // 未注册到NavigationExecutorFactory, 返回默认不支持
                return false;
            }
            // The result is inverted. For example, when no current package is set and the selected
            // app's executor supports an on-going card, the mode counts as unsupported and code 1
            // is reported.
            return !executorOpt.get().isSupportOnGoingCard();
        }
        return true;
    }

    /**
     * 查询路线
     *
     * @param mapBean 参数构建
     * @param context     资源上下文
     * @param listener    导航过程中的状态回调
     */
    private static void queryRoute(CommandInfo mapBean, Context context, NavigationListener listener) {
        // Unlike updatePreference, a route query skips the mode check and needs only an executor.
        if (isExecutorMissing(mapBean, listener)) {
            return;
        }
        NavigationExecutorFactory.createExecutor(mapBean.getSourceTag()).ifPresent(value -> queryNavigationRoute(mapBean, context, listener, value));
    }

    /**
     * 路线偏好更新
     *
     * @param mapBean 参数构建
     * @param context     资源上下文
     * @param listener    导航过程中的状态回调
     */
    private static void updatePreference(CommandInfo mapBean, Context context, NavigationListener listener) {
        if (isInvalidRequest(mapBean, listener)) {
            return;
        }
        NavigationExecutorFactory.createExecutor(mapBean.getSourceTag()).ifPresent(value -> routeNavigation(mapBean, context, listener, value));
    }
}
