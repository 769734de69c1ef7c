/*
 * Gives the voice module a single process-wide facade over nine router services, each looked up
 * once through FentaViaHelper in the private constructor and held for the life of the instance.
 * Nearly every method checks whether the router it needs was found and either delegates to it or
 * returns a fixed fallback: an empty Optional, a new empty list or map, false, 0, -1, an empty
 * string or a default enum value. Void methods with no router simply do nothing. A few methods
 * derive their answer from other methods here, such as the mode checks built on getCurrentModeName
 * and getCurrentAppInfo chaining the top package name into a package lookup. The device-AI router
 * is only looked up for one build flavor, so its method falls back everywhere else.
 */
package com.huawei.hicar.voicemodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.fentavia.FentaViaHelper;

import app.util3.DraleRiaLog;
import app.util3.ProductFlavorChecker;

import car.input.ViewInfo2;

import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.base.entity.AppBean;
import com.huawei.draleria.base.entity.BaseAppInfo;
import com.huawei.draleria.base.entity.CardTypeEnum;
import com.huawei.draleria.base.entity.ContactShowResult;
import com.huawei.draleria.base.entity.JobTaskData;
import com.huawei.draleria.base.entity.MediaControllerEx;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.entity.NavigationFindResultPayload;
import com.huawei.draleria.base.entity.NewCarBean;
import com.huawei.draleria.base.entity.VehicleControlBean;
import com.huawei.draleria.base.listener.ILocationCallback;
import com.huawei.draleria.base.listener.OnIxnoTroChangedListener;
import com.huawei.draleria.base.listener.OnPhoneStateChangedListener;
import com.huawei.draleria.base.listener.QueryAddressCallback;
import com.huawei.draleria.base.listener.TopAppCallback;
import com.huawei.draleria.base.listener.VoiceControlCallback;
import com.huawei.draleria.base.navigation.NavigationListener;
import com.huawei.draleria.base.responsecallbck.ResponseCallback;
import com.huawei.draleria.base.router.ICommonRouterProvider;
import com.huawei.draleria.base.router.IDeviceAiRouterProvider;
import com.huawei.draleria.base.router.IExternalAppRouterProvider;
import com.huawei.draleria.base.router.ILauncherRouterProvider;
import com.huawei.draleria.base.router.IMdmpRouterProvider;
import com.huawei.draleria.base.router.INavigationRouterProvider;
import com.huawei.draleria.base.router.ISuperAppRouterProvider;
import com.huawei.draleria.base.router.ISystemUiRouterProvider;
import com.huawei.draleria.base.router.IThemeRouterProvider;
import com.huawei.draleria.base.systemui.dock.DockCallback;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.base.voice.AppControlDirectiveListener;
import com.huawei.draleria.base.voice.CarControlDirectiveListener;
import com.huawei.draleria.base.voice.CarControlNewDirectiveListener;
import com.huawei.draleria.base.voice.FullduplexState;
import com.huawei.draleria.base.voice.media.MediaDirectiveListener;

import model.command.CommandInfo;


import voice.VoiceResult2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import app.exception.CarChannelNotFoundException;

/**
 * 外部依赖组件的功能代理类
 *
 */
public class ExternalFeatureProxy2 {
    /**
     * Router handles resolved once in the constructor and never reassigned afterwards. Any of them
     * may be null if the lookup yields nothing, which is why each delegating method tests its
     * router before use.
     */
    private IExternalAppRouterProvider externalAppRouter;
    private IMdmpRouterProvider mdmpRouter;
    private ISuperAppRouterProvider superAppRouter;
    private IThemeRouterProvider themeRouter;
    private ILauncherRouterProvider launcherRouter;
    private ISystemUiRouterProvider systemUiRouter;
    private ICommonRouterProvider commonRouter;
    /**
     * Stays null unless the build passes ProductFlavorChecker.isSuperHwMarketBuild(), so
     * isSupportAiEngineAndAgree returns false in other builds.
     */
    private IDeviceAiRouterProvider deviceAiRouter;
    private INavigationRouterProvider navigationRouter;

    /**
     * Runs only once, when SingletonHolder is first initialized, so every lookup result is fixed
     * for the lifetime of the process. The order of lookups does not matter because none of them
     * depends on another.
     */
    private ExternalFeatureProxy2() {
        externalAppRouter = FentaViaHelper
                .service(IExternalAppRouterProvider.class)
                .getService();
        mdmpRouter = FentaViaHelper
                .service(IMdmpRouterProvider.class)
                .getService();
        superAppRouter = FentaViaHelper
                .service(ISuperAppRouterProvider.class)
                .getService();
        themeRouter = FentaViaHelper
                .service(IThemeRouterProvider.class)
                .getService();
        launcherRouter = FentaViaHelper
                .service(ILauncherRouterProvider.class)
                .getService();
        systemUiRouter = FentaViaHelper
                .service(ISystemUiRouterProvider.class)
                .getService();
        commonRouter = FentaViaHelper
                .service(ICommonRouterProvider.class)
                .getService();
        // The lookup is skipped entirely for other flavors rather than attempted and discarded,
        // leaving the field at its default null.
        if (ProductFlavorChecker.isSuperHwMarketBuild()) {
            deviceAiRouter = FentaViaHelper
                    .service(IDeviceAiRouterProvider.class)
                    .getService();
        }
        navigationRouter = FentaViaHelper
                .service(INavigationRouterProvider.class)
                .getService();
    }

    /**
     * Holder idiom: INSTANCE is created when this nested class is first touched, which happens on
     * the first getInstance call, and the JVM's class-initialization lock makes that creation
     * happen once even under concurrent callers.
     */
    private static class SingletonHolder {
        private static final ExternalFeatureProxy2 INSTANCE = new ExternalFeatureProxy2();
    }

    /**
     * 获取ExternalFeatureProxy2 对象
     *
     * @return ExternalFeatureProxy2 对象
     */
    public static synchronized ExternalFeatureProxy2 getInstance() {
        // The first call triggers SingletonHolder initialization and therefore the router lookups;
        // later calls return the same object.
        return SingletonHolder.INSTANCE;
    }

    /**
     * 获取当前手机连接的设备的modelId
     *
     */
    public Optional<String> getCurrentConnectDeviceModelId() {
        // Without the connection router there is no device to report, so both device queries give
        // an empty Optional rather than a placeholder string.
        if (mdmpRouter != null) {
            return mdmpRouter.getCurrentConnectDeviceModelId();
        }
        return Optional.empty();
    }

    /**
     * 获取当前手机的连接设备的品牌信息
     *
     */
    public Optional<String> getCurrentConnectDeviceBrandName() {
        if (mdmpRouter != null) {
            return mdmpRouter.getCurrentConnectDeviceBrandName();
        }
        return Optional.empty();
    }

    /**
     * 查询设备是否在导航的判断入口
     *
     * @return true -> 正在导航; false -> 未导航
     */
    public boolean isInNavigatingOnPhone() {
        // Delegates the navigation-state query when the navigation router exists.
        if (navigationRouter != null) {
            return navigationRouter.isInNavigatingOnPhone();
        }
        // The fallback here is true, unlike most boolean queries in this class, so without a
        // navigation router callers see the phone as navigating.
        return true;
    }

    /**
     * 离开感知页面是否显示
     *
     */
    public boolean isSolvoToActivityShowing() {
        // Returns false when commonRouter is missing, so the page is treated as not showing.
        if (commonRouter != null) {
            return commonRouter.isSolvoToActivityShowing();
        }
        return false;
    }

    /**
     * 是否显示通话提示
     *
     */
    public boolean isCallingHintShowing() {
        // Both call-state queries below fall back to false, meaning no hint and no background call
        // are reported when the system UI router is absent.
        if (systemUiRouter != null) {
            return systemUiRouter.isCallingHintShowing();
        }
        return false;
    }

    /**
     * 通话是否在后台
     *
     */
    public boolean isCallInBackground() {
        if (systemUiRouter != null) {
            return systemUiRouter.isCallInBackground();
        }
        return false;
    }

    /**
     * Pairs with initPhoneFloatWindowResource; when no router exists, destroy is a silent no-op
     * while init logs a warning.
     */
    public void destroyPhoneFloatWindow() {
        if (superAppRouter != null) {
            superAppRouter.destroyPhoneFloatWindow();
        }
    }

    /**
     * Delegates resource setup when the router exists.
     */
    public void initPhoneFloatWindowResource() {
        if (superAppRouter != null) {
            superAppRouter.initPhoneFloatWindowResource();
        } else {
            // Only logs, so a caller cannot tell from the return that initialization did not
            // happen.
            DraleRiaLog.warn("ExternalFeatureProxy ", "initPhoneFloatWindowResource failed");
        }
    }

    /**
     * Reports the call wake-up setting as disabled whenever the connection router is absent.
     */
    public boolean isCallInWakeUpEnabled() {
        if (mdmpRouter != null) {
            return mdmpRouter.isCallInWakeUpEnabled();
        }
        return false;
    }

    /**
     * Package-private, so only classes in this package can ask whether a sound should play. It
     * falls back to false.
     */
    boolean isNeedPlaySound() {
        if (mdmpRouter != null) {
            return mdmpRouter.isNeedPlaySound();
        }
        return false;
    }

    /**
     * Delegates the animation setup when the router exists.
     */
    public void initQuameZoAnimation() {
        if (superAppRouter != null) {
            superAppRouter.initQuameZoAnimation();
        } else {
            // As with the float window, only init logs. destroyQuameZoAnimation skips silently.
            DraleRiaLog.warn("ExternalFeatureProxy ", "initQuameZoAnimation failed");
        }
    }

    /**
     * Pairs with initQuameZoAnimation.
     */
    public void destroyQuameZoAnimation() {
        if (superAppRouter != null) {
            superAppRouter.destroyQuameZoAnimation();
        }
    }

    /**
     * The next several void methods only forward when their router exists and otherwise do
     * nothing, with no log.
     */
    public void releaseVehicleStatus() {
        if (mdmpRouter != null) {
            mdmpRouter.releaseVehicleStatus();
        }
    }

    public void resetVoiceState() {
        if (superAppRouter != null) {
            superAppRouter.resetVoiceState();
        }
    }

    /**
     * Passes both the voice-initiated flag and the call type through unchanged.
     */
    public void setIsCallByVoice(boolean isCallByVoice, int callType) {
        if (commonRouter != null) {
            commonRouter.setIsCallByVoice(isCallByVoice, callType);
        }
    }

    public void showAsrInfo(String result) {
        if (superAppRouter != null) {
            superAppRouter.showAsrInfo(result);
        }
    }

    /**
     * 获取设备全双工状态
     *
     */
    public Optional<FullduplexState> getDeviceFullduplexState() {
        // Gives an empty Optional without commonRouter, so callers must handle an unknown state.
        if (commonRouter != null) {
            return commonRouter.getDeviceFullduplexState();
        }
        return Optional.empty();
    }

    /**
     * 设置最近通话类型
     * @param admitInputType 通话类型
     *
     */
    public void setRecentCallType(int admitInputType) {
        // Passes the type value through unchanged; nothing is stored here.
        if (commonRouter != null) {
            commonRouter.setRecentCallType(admitInputType);
        }
    }

    /**
     * 获取当前主题模式
     *
     * @return 主题模式
     */
    public int getThemeMode() {
        // Returns 0 as the theme mode when no theme router exists.
        if (themeRouter != null) {
            return themeRouter.getThemeMode();
        }
        return 0;
    }

    /**
     * 获取地点列表
     *
     * @return List<NavigationFindResultPayload>
     */
    public List<NavigationFindResultPayload> getViewPlaces() {
        // Each fallback builds a new, empty, mutable list, so callers may modify the result
        // without affecting later calls.
        if (superAppRouter != null) {
            return superAppRouter.getViewPlaces();
        }
        return new ArrayList<>(0);
    }

    /**
     * 获取联系人列表
     *
     * @return List<ContactShowResult>
     */
    public List<ContactShowResult> getViewContacts() {
        // Same fallback as getViewPlaces: a fresh empty list when superAppRouter is missing.
        if (superAppRouter != null) {
            return superAppRouter.getViewContacts();
        }
        return new ArrayList<>(0);
    }

    /**
     * 获取当前日夜模式
     *
     * @return true->dark mode;false->not dark mode
     */
    public boolean isDark() {
        // Reports light mode (false) when the theme router is absent.
        if (themeRouter != null) {
            return themeRouter.isDark();
        }
        return false;
    }

    /**
     * 发送控车指令到车机
     *
     * @param sourceBytes 待发送的指令
     * @param controlPackageName 待发送的包名
     * @param actionClass 车控指令 json
     * @param callback 结果回调
     * @throws CarChannelNotFoundException 发送接口调用失败则抛此异常
     *
     */
    public void sendCommandToCar(byte[] sourceBytes, String controlPackageName, String actionClass,
            VoiceControlCallback callback) throws CarChannelNotFoundException {
        // Only the router call can throw CarChannelNotFoundException. With no mdmpRouter nothing
        // is sent, nothing is thrown, and this method never touches the callback.
        if (mdmpRouter != null) {
            mdmpRouter.sendCommandToCar(sourceBytes, controlPackageName, actionClass, callback);
        }
    }

    /**
     * get current control mode from phone
     *
     */
    public ModeName getCurrentModeName() {
        // IDLE is the fallback mode, which makes both isCarModeActive and isDrivingSceneActive
        // return false when superAppRouter is missing.
        if (superAppRouter != null) {
            return superAppRouter.getCurrentModeName();
        }
        return ModeName.IDLE;
    }

    /**
     * 是否在车机模式下
     *
     * @return true when the car screen is in use
     */
    public boolean isCarModeActive() {
        // Reads the mode once into a local so both comparisons test the same value. For example,
        // CAR_WITH_PHONE or CAR_ALONE gives true, while PHONE_ALONE or IDLE gives false.
        ModeName modeName = getCurrentModeName();
        return modeName == ModeName.CAR_ALONE || modeName == ModeName.CAR_WITH_PHONE;
    }

    /**
     * 手机驾驶场景是否已启动
     *
     * @return true in the phone's own driving mode
     */
    public boolean isDrivingSceneActive() {
        // True only for PHONE_ALONE, so this can never be true at the same time as
        // isCarModeActive, since each checks a different, non-overlapping set of modes.
        return getCurrentModeName() == ModeName.PHONE_ALONE;
    }

    /**
     * 是否已连接车机
     *
     * @return true while a car is connected
     */
    public boolean isCarConnected() {
        // Short-circuit evaluation keeps isConnectCar from being called on a null router.
        return mdmpRouter != null && mdmpRouter.isConnectCar();
    }

    /**
     * 获取当前前台应用的信息
     *
     * @return the app on top, empty when none is known
     */
    public Optional<BaseAppInfo> getCurrentAppInfo() {
        // Chains two lookups. Without commonRouter, getTopAppPackageName returns "", and
        // getAppByPackageName turns an empty name into an empty Optional before reaching any
        // router, so the result is empty in that case.
        return getAppByPackageName(getTopAppPackageName());
    }

    /**
     * 语音拍照操作
     * @param action 结果回调
     * @param bundle 操作类型
     *
     */
    public boolean operSymeVia(ResponseCallback action, int bundle) {
        // Hands the callback and the int argument to the router unchanged. It returns false
        // without invoking the callback when mdmpRouter is absent.
        if (mdmpRouter != null) {
            return mdmpRouter.operSymeVia(action, bundle);
        }
        return false;
    }

    /**
     * 窗口焦点发生变化时的处理
     *
     * @param context 上下文
     * @param packageName 窗口包名
     * @param viewInfo 窗口信息
     * @return 处理结果
     */
    public boolean operateWindowFocusChanged(Context context, String packageName, ViewInfo2 viewInfo) {
        // Returns false when commonRouter is missing.
        if (commonRouter != null) {
            return commonRouter.operateWindowFocusChanged(context, packageName, viewInfo);
        }
        return false;
    }

    /**
     * 根据包名获取启动Activity信息
     *
     * @param packageName package name
     */
    public Optional<BaseAppInfo> getLauncherActivity(String packageName) {
        if (commonRouter != null) {
            return commonRouter.getLauncherActivity(packageName);
        }
        return Optional.empty();
    }

    /**
     * 获取顶层真实应用的包名
     *
     */
    public String getTopRealAppPackageName() {
        // The fallback is an empty string, not null, so callers can test with TextUtils.isEmpty or
        // equals without a null check.
        if (commonRouter != null) {
            return commonRouter.getTopRealAppPackageName();
        }
        return "";
    }

    /**
     * 处理文本识别的结果
     *
     */
    public void handleTextRecognize(String result) {
        // Forwards the recognized text to the router when it exists; otherwise the text is
        // dropped.
        if (superAppRouter != null) {
            superAppRouter.handleTextRecognize(result);
        }
    }

    /**
     * 调用截屏接口
     *
     * @return int
     */
    public int screenShot() {
        // Uses -1 as the result when externalAppRouter is absent; otherwise the value comes
        // straight from the router's screenShot.
        int result;
        if (externalAppRouter == null) {
            result = -1;
        } else {
            result = externalAppRouter.screenShot();
        }
        return result;
    }

    /**
     * 获取车机默认地图应用
     *
     */
    public Optional<BaseAppInfo> getDefaultCarMapAppInfo() {
        // Empty Optional when commonRouter is absent.
        if (commonRouter != null) {
            return commonRouter.getDefaultCarMapAppInfo();
        }
        return Optional.empty();
    }

    /**
     * Does nothing when the connection router is missing.
     */
    public void notifyInDraleRiaUi() {
        if (mdmpRouter != null) {
            mdmpRouter.notifyInDraleRiaUi();
        }
    }

    /**
     * 发送媒体控制指令
     *
     * @param voiceResult 语音结果
     * @param listener listener
     */
    public void sendMediaDirective(VoiceResult2 voiceResult,
            MediaDirectiveListener listener) {
        // Early return: without the router the directive is dropped and the listener is never
        // called from here.
        if (externalAppRouter == null) {
            return;
        }
        externalAppRouter.sendMediaDirective(voiceResult, listener);
    }

    /**
     * 显示多轮对话列表
     */
    public void showMultipleRoundLists(List<?> vrRoundBeanList) {
        // The list is passed through unchanged when the router exists.
        if (superAppRouter != null) {
            superAppRouter.showMultipleRoundLists(vrRoundBeanList);
        }
    }

    /**
     * 添加dock变化监听
     *
     * @param cb 回调
     */
    public void registerDockCallback(DockCallback cb) {
        // Registration and the matching unregisterDockCallbacks both go to the same
        // systemUiRouter. When it is null, neither happens, so the pair stays balanced.
        if (systemUiRouter != null) {
            systemUiRouter.registerDockCallback(cb);
        }
    }

    /**
     * 获取电话状态
     *
     */
    public int getPhoneState() {
        // Returns 0 when the system UI router is absent.
        if (systemUiRouter != null) {
            return systemUiRouter.getPhoneState();
        }
        return 0;
    }


    /**
     * 解注册dock变化监听
     *
     * @param cb 回调
     */
    public void unregisterDockCallbacks(DockCallback cb) {
        // Unregisters the callback through the same router used for registration.
        if (systemUiRouter != null) {
            systemUiRouter.unregisterDockCallbacks(cb);
        }
    }


    /**
     * 获取dock 高度
     *
     */
    public int getDockSize() {
        // The only fallback here that computes a value rather than returning a constant.
        if (systemUiRouter != null) {
            return systemUiRouter.getDockSize();
        } else {
            // Uses the application context because this singleton has no context of its own.
            Context context = AppContext.getAppContext();
            // Reads the pixel size of the dimension resource car_navigation_bar_default_size,
            // converted for the current display density.
            return context.getResources().getDimensionPixelSize(R.dimen.car_navigation_bar_default_size);
        }
    }

    /**
     * 获取当前dock状态的回调值
     *
     */
    public int getDockStateValue() {
        // Note the router method name differs from this one: it asks for the current dock state
        // value.
        if (systemUiRouter != null) {
            return systemUiRouter.getCurrentDockStateValue();
        }
        // Logs before falling back, unlike getDockState, which falls back silently.
        DraleRiaLog.warn("ExternalFeatureProxy ", "getDockStateValue");
        // Uses the value of DockState.DEFAULT so the fallback stays consistent with getDockState's
        // fallback enum.
        return DockState.DEFAULT.getDockStateValue();
    }

    /**
     * 获取当前dock状态
     *
     * @return dock状态
     */
    public DockState getDockState() {
        // DEFAULT is the fallback state when no system UI router exists.
        if (systemUiRouter != null) {
            return systemUiRouter.getDockState();
        }
        return DockState.DEFAULT;
    }


    /**
     * 查询当前的包名是否支持锁屏导航
     */
    public boolean isAppKeyguardNavigateSupported(String packageName) {
        // Returns false for any package when commonRouter is missing.
        if (commonRouter != null) {
            return commonRouter.isAppKeyguardNavigateSupported(packageName);
        }
        return false;
    }

    /**
     * 注册通话胶囊变化监听
     *
     * @param listener 通话胶囊变化监听器
     */
    public void addIxnoTroListener(OnIxnoTroChangedListener listener) {
        // Listener additions and removals go through systemUiRouter, while phone-state listeners
        // below go through commonRouter. Each add must be matched by a remove on the same method
        // pair.
        if (systemUiRouter != null) {
            systemUiRouter.addIxnoTroListener(listener);
        }    }

    /**
     * 取消注册通话胶囊变化监听
     *
     * @param listener 通话胶囊变化监听器
     */
    public void removeIxnoTroListener(OnIxnoTroChangedListener listener) {
        if (systemUiRouter != null) {
            // Removes the listener through the same router used to add it.
            systemUiRouter.removeIxnoTroListener(listener);
        }
    }

    /**
     * 添加电话通话监听
     *
     * @param listener 电话通话状态监听器
     */
    public void addPhoneStateListener(OnPhoneStateChangedListener listener) {
        // Phone-state listeners are registered through commonRouter, not systemUiRouter.
        if (commonRouter != null) {
            commonRouter.addPhoneStateListener(listener);
        }
    }

    /**
     * 移除电话通话监听
     *
     * @param listener 电话通话状态监听器
     */
    public void removePhoneStateListener(OnPhoneStateChangedListener listener) {
        if (commonRouter != null) {
            // Removes the listener through commonRouter, matching addPhoneStateListener.
            commonRouter.removePhoneStateListener(listener);
        }
    }

    /**
     * 获取当前驾驶状态
     *
     * @return 当前驾驶状态
     */
    public int getDrivingMode() {
        // Delegates the driving-mode query to mdmpRouter.
        if (mdmpRouter != null) {
            return mdmpRouter.getDrivingMode();
        }
        // -1 marks the unknown state when no connection router exists, distinct from any value the
        // router returns itself.
        return -1;
    }


    /**
     * Both vehicle-control handlers forward the bean and listener only when mdmpRouter exists.
     * Otherwise the listener is never called from here.
     */
    public void handleVehicleControlEvent(VehicleControlBean vehicleControlBean,
            CarControlDirectiveListener controlListener) {
        if (mdmpRouter != null) {
            mdmpRouter.handleVehicleControlEvent(vehicleControlBean, controlListener);
        }
    }

    /**
     * Same pattern as handleVehicleControlEvent, for the new bean and listener types.
     */
    public void handleNewVehicleControlEvent(NewCarBean vehicleControlBean,
            CarControlNewDirectiveListener controlNewListener) {
        if (mdmpRouter != null) {
            mdmpRouter.handleNewVehicleControlEvent(vehicleControlBean, controlNewListener);
        }
    }

    /**
     * 控制手机应用
     *
     * @param actionType 操作类型
     * @param appBean App 实体类
     */
    public void controlApp(int actionType, AppBean appBean, AppControlDirectiveListener listener) {
        // Early return drops the request without notifying the listener.
        if (commonRouter == null) {
            return;
        }
        commonRouter.controlApp(actionType, appBean, listener);
    }

    /**
     * 是否应该隐藏通知
     *
     */
    public boolean isNotificationShouldHide() {
        // Returns false without the connection router, so notifications are not hidden.
        if (mdmpRouter != null) {
            return mdmpRouter.isNotificationShouldHide();
        }
        return false;
    }

    /**
     * 查询当前手机是否处于SuperPrivacy模式
     */
    public boolean isOnSuperPrivacyMode() {
        // Reports the mode as off when commonRouter is missing.
        if (commonRouter != null) {
            return commonRouter.isOnSuperPrivacyMode();
        }
        return false;
    }

    /**
     * 是否Knob Only功能
     * 
     */
    public boolean isKnobSupportOnly() {
        // Returns false when mdmpRouter is absent.
        if (mdmpRouter != null) {
            return mdmpRouter.isKnobSupportOnly();
        }
        return false;
    }

    /**
     * 获取当前导航的包名
     *
     */
    public String getCurrentNavPkgName() {
        // An empty string when commonRouter is absent.
        if (commonRouter != null) {
            return commonRouter.getCurrentNavPkgName();
        }
        return "";
    }

    /**
     * 地址查询接口的调用
     *
     * @param address 查询关键词
     * @param category 类别
     * @param callback 结果回调
     */
    public void queryAddress(String address, String category, QueryAddressCallback callback) {
        // Without the navigation router, the query is not made and the callback is not invoked
        // here.
        if (navigationRouter != null) {
            navigationRouter.queryAddress(address, category, callback);
        }
    }

    /**
     * 获取当前位置
     *
     * @param callback 位置回调
     */
    public void getPosition(ILocationCallback callback) {
        // The callback is only reached through the router.
        if (navigationRouter != null) {
            navigationRouter.getPosition(callback);
        }
    }

    /**
     * 查询自动巡航开关是否开启
     *
     * @return 自动巡航功能是否开启
     */
    public boolean isAutoCruiseSwitchOn() {
        // Guard-clause form of the same fallback, returning false.
        if (commonRouter == null) {
            return false;
        }
        return commonRouter.isAutoCruiseSwitchOn();
    }

    /**
     * Set auto cruise state
     *
     * @param state cruise state
     */
    public void setAutoCruiseState(boolean state) {
        if (commonRouter == null) {
            // Logs and returns, so the state change is lost without an exception.
            DraleRiaLog.warn("ExternalFeatureProxy ", "setAutoCruiseState failed.");
            return;
        }
        commonRouter.setAutoCruiseState(state);
    }

    /**
     * open or close cruise
     *
     * @param pkgName apps package name
     * @param state   cruise state
     */
    public void openOrCloseCruise(String pkgName, boolean state) {
        if (commonRouter == null) {
            // Same log-and-return handling as setAutoCruiseState.
            DraleRiaLog.warn("ExternalFeatureProxy ", "openOrCloseCruise failed.");
            return;
        }
        commonRouter.openOrCloseCruise(pkgName, state);
    }

    /**
     * 获取手机上所有媒体应用信息
     *
     * @return 媒体应用列表
     */
    public List<BaseAppInfo> getAllMobileMediaAppInfo() {
        // A new empty list each call when commonRouter is absent.
        if (commonRouter != null) {
            return commonRouter.getAllMobileMediaAppInfo();
        }
        return new ArrayList<>(0);
    }

    /**
     * 根据包名获取手机媒体应用信息
     *
     * @param pkgName 包名
     *
     * @return 媒体应用信息
     */
    public Optional<BaseAppInfo> getMobileMediaAppByPackageName(String pkgName) {
        // The package name is passed unchanged; unlike getAppByPackageName, there is no empty
        // check before delegating.
        if (commonRouter != null) {
            return commonRouter.getMobileMediaAppByPackageName(pkgName);
        }
        return Optional.empty();
    }

    /**
     * 判断该app是否为地图应用
     *
     * @param packageName app包名
     * @return true 是地图应用
     */
    public boolean isMapApp(String packageName) {
        // Returns false for every package without commonRouter.
        if (commonRouter != null) {
            return commonRouter.isMapApp(packageName);
        }
        return false;
    }

    /**
     * 获取车机地图app列表
     *
     * @return mapAppList
     */
    public List<BaseAppInfo> getCarMapAppList() {
        // The car map and media lists both fall back to a fresh empty list.
        if (commonRouter != null) {
            return commonRouter.getCarMapAppList();
        }
        return new ArrayList<>(0);
    }

    /**
     * 获取车机媒体app列表
     *
     * @return mediaAppList
     */
    public List<BaseAppInfo> getCarMediaAppList() {
        if (commonRouter != null) {
            return commonRouter.getCarMediaAppList();
        }
        return new ArrayList<>(0);
    }

    /**
     * 根据应用名获取应用信息
     *
     * @param mediaPkg 应用名
     * @return BaseAppInfo
     */
    public Optional<BaseAppInfo> getAppInfoByAppName(String mediaPkg) {
        // Despite its name, the parameter is forwarded as the app name to look up.
        if (commonRouter != null) {
            return commonRouter.getAppInfoByAppName(mediaPkg);
        }
        return Optional.empty();
    }

    /**
     * 获取手机当前Activity
     *
     * @return 当前Activity
     */
    public Optional<Activity> getCurrentPhoneActivity() {
        // Empty Optional when commonRouter is absent.
        if (commonRouter != null) {
            return commonRouter.getCurrentPhoneActivity();
        }
        return Optional.empty();
    }

    /**
     * 获取当前导航的root view
     *
     * @return Optional<View>
     */
    public Optional<View> getNavigationBarRootView() {
        // Empty Optional when commonRouter is absent.
        if (commonRouter != null) {
            return commonRouter.getNavigationBarRootView();
        }
        return Optional.empty();
    }

    /**
     * 从url加载图片
     *
     */
    public void loadPicFromUrl(ImageView imageView, String url) {
        // Without commonRouter the image view is left untouched.
        if (commonRouter != null) {
            commonRouter.loadPicFromUrl(imageView, url);
        }
    }

    /**
     * 获取支持的应用映射
     *
     * @return 支持的应用映射
     */
    public Map<String, String> getSupportedAppMap() {
        // A new empty, mutable map of zero initial capacity is the fallback.
        if (commonRouter != null) {
            return commonRouter.getSupportedAppMap();
        }
        return new HashMap<>(0);
    }

    /**
     * 获取默认媒体控制器
     *
     * @return 媒体控制器
     */
    public Optional<MediaControllerEx> getDefaultController() {
        // The only query here besides screenShot that is served by externalAppRouter.
        if (externalAppRouter != null) {
            return externalAppRouter.getDefaultController();
        }
        return Optional.empty();
    }

    /**
     * 拨号信息视图是否显示
     */
    public boolean isDialInfoViewShow() {
        // Short-circuit form of the null check, equivalent to the if/else used by
        // isNavInfoViewShow.
        return superAppRouter != null && superAppRouter.isDialInfoViewShow();
    }

    /**
     * 导航信息视图是否显示
     *
     */
    public boolean isNavInfoViewShow() {
        // Returns false when superAppRouter is missing.
        if (superAppRouter != null) {
            return superAppRouter.isNavInfoViewShow();
        }
        return false;
    }

    /**
     * 处理跳转家或公司的请求
     *
     * @param commandBean 命令
     * @param context 上下文
     * @param navigationListener 监听器
     *
     */
    public void goHomeOrCompany(CommandInfo commandBean, Context context, NavigationListener navigationListener) {
        // Both navigation commands are forwarded only when the navigation router exists. Otherwise
        // the listener is never invoked from here.
        if (navigationRouter != null) {
            navigationRouter.goHomeOrCompany(commandBean, context, navigationListener);
        }
    }

    /**
     * 处理导航指令
     *
     * @param commandBean 命令
     * @param context 上下文
     * @param navigationListener 监听器
     */
    public void handleNavDirective(CommandInfo commandBean, Context context, NavigationListener navigationListener) {
        // Same forwarding rule as goHomeOrCompany.
        if (navigationRouter != null) {
            navigationRouter.handleNavDirective(commandBean, context, navigationListener);
        }
    }

    /**
     * 添加顶部Activity变化监听
     *
     * @param cb 回调
     */
    public void addTopAppCallback(TopAppCallback cb) {
        // Add and remove use the same commonRouter, so a missing router leaves both as no-ops.
        if (commonRouter != null) {
            commonRouter.addTopAppCallback(cb);
        }
    }

    /**
     * 移除顶部Activity变化监听
     *
     * @param cb 回调
     */
    public void removeTopAppCallback(TopAppCallback cb) {
        // Removes the callback through the same router used to add it.
        if (commonRouter != null) {
            commonRouter.removeTopAppCallback(cb);
        }
    }

    /**
     * Returns false when commonRouter is missing.
     */
    public boolean isCarVisionDeviceBnetwork() {
        if (commonRouter != null) {
            return commonRouter.isCarVisionDeviceBnetwork();
        }
        return false;
    }

    /**
     * 判断是否显示aiListen switch
     */
    public boolean isShowAiListen() {
        // Returns false when commonRouter is missing, so the switch is not shown.
        if (commonRouter != null) {
            return commonRouter.isShowAiListen();
        }
        return false;
    }

    /**
     * The four page-turn methods are independent no-ops without superAppRouter. Paging state lives
     * in the router, not here.
     */
    public void turnToPreviousNavPage() {
        if (superAppRouter != null) {
            superAppRouter.turnToPreviousNavPage();
        }
    }

    public void turnToPreviousDialPage() {
        if (superAppRouter != null) {
            superAppRouter.turnToPreviousDialPage();
        }
    }

    public void turnToNextNavPage() {
        if (superAppRouter != null) {
            superAppRouter.turnToNextNavPage();
        }
    }

    public void turnToNextDialPage() {
        if (superAppRouter != null) {
            superAppRouter.turnToNextDialPage();
        }
    }

    /**
     * Returns false when commonRouter is missing.
     */
    public boolean isDeviceNeedDetect() {
        if (commonRouter != null) {
            return commonRouter.isDeviceNeedDetect();
        }
        return false;
    }

    /**
     * Tip dialogs are shown and removed through commonRouter only.
     */
    public void showTipDialog(String confirm, Bundle bundle) {
        if (commonRouter != null) {
            commonRouter.showTipDialog(confirm, bundle);
        }
    }

    public void removeTipDialog(String packageDialog) {
        if (commonRouter != null) {
            commonRouter.removeTipDialog(packageDialog);
        }
    }

    /**
     * The permission string is passed through unchanged.
     */
    public void requestPermissions(String permission) {
        if (commonRouter != null) {
            commonRouter.requestPermissions(permission);
        }
    }

    /**
     * Does nothing when commonRouter is absent.
     */
    public void recoverScreen() {
        if (commonRouter != null) {
            commonRouter.recoverScreen();
        }
    }

    /**
     * The name is passed on to the router; nothing is cached here.
     */
    public void setMapName(String mapName) {
        if (commonRouter != null) {
            commonRouter.setMapName(mapName);
        }
    }

    /**
     * Delegates the app-loading status when commonRouter exists.
     */
    public boolean isLoadAllAppFinished() {
        if (commonRouter != null) {
            return commonRouter.isLoadAllAppFinished();
        }
        // Falls back to true, so callers that wait for app loading are not left waiting when
        // commonRouter is absent.
        return true;
    }

    public String getHwMusicPkgName() {
        if (commonRouter != null) {
            return commonRouter.getHwMusicPkgName();
        }
        // Falls back to a fixed package-name literal instead of an empty string, so callers always
        // receive a non-empty name.
        return "com.huawei.music";
    }

    /**
     * 获取指定字段的值
     *
     */
    public String getFieldValue(String fieldName) {
        // Checks the name before the router, so null or "" returns "" even when mdmpRouter exists
        // and is never asked.
        if (TextUtils.isEmpty(fieldName)) {
            return "";
        }
        if (mdmpRouter != null) {
            return mdmpRouter.getFieldValue(fieldName);
        }
        return "";
    }

    /**
     * 获取车机默认媒体app
     *
     * @return 媒体应用信息
     */
    public Optional<BaseAppInfo> getDefaultCarMediaAppInfo() {
        // Empty Optional when commonRouter is absent.
        if (commonRouter != null) {
            return commonRouter.getDefaultCarMediaAppInfo();
        }
        return Optional.empty();
    }

    /**
     * 根据包名获取app信息
     *
     * @param pkgName 包名
     *
     * @return BaseAppInfo
     */
    public Optional<BaseAppInfo> getAppByPackageName(String pkgName) {
        // A null or empty name returns an empty Optional before any router call. This is what
        // makes getCurrentAppInfo empty when no top package is known.
        if (TextUtils.isEmpty(pkgName)) {
            return Optional.empty();
        }

        if (commonRouter != null) {
            return commonRouter.getAppByPackageName(pkgName);
        }
        return Optional.empty();
    }

    /**
     * 获取当前所有app信息
     *
     * @return 所有app信息集合
     */
    public List<BaseAppInfo> getAllAppList() {
        // A fresh empty list when commonRouter is absent.
        if (commonRouter != null) {
            return commonRouter.getAllAppList();
        }
        return new ArrayList<>(0);
    }

    public boolean isSupportAiEngineAndAgree() {
        // Depends on the flavor-only lookup in the constructor; in other builds this always
        // reaches the false fallback.
        if (deviceAiRouter != null) {
            return deviceAiRouter.isSupportAiEngineAndAgree();
        }
        return false;
    }

    public boolean isHiCallNotificationShowing() {
        // Returns false when the system UI router is missing.
        if (systemUiRouter != null) {
            return systemUiRouter.isHiCallNotificationShowing();
        }
        return false;
    }

    public boolean isNewVersion() {
        // Returns false when mdmpRouter is missing.
        if (mdmpRouter == null) {
            return false;
        }
        return mdmpRouter.isNewVersion();
    }

    public int startActivityForResultSafely(Context context, Intent intent) {
        // Returns 0 when commonRouter is absent; otherwise the result is whatever the router
        // reports.
        if (commonRouter != null) {
            return commonRouter.startActivityForResultSafely(context, intent);
        }
        return 0;
    }

    public boolean isDongleB() {
        // Returns false when mdmpRouter is missing.
        if (mdmpRouter != null) {
            return mdmpRouter.isDongleB();
        }
        return false;
    }

    /**
     * 第三方应用控制回调
     *
     * @param jobController  JobController
     * @param bundle         bundle
     * @param pkgName        PkgName
     * @param jobTaskData    Callback data
     * @param thirdPermEnum  Permission Enum
     *
     */
    public void thirdAppControllerCallBack(String jobController, Bundle bundle, String pkgName, JobTaskData jobTaskData,
            ThirdPermissionEnum thirdPermEnum) {
        // All five arguments are forwarded unchanged to launcherRouter, one of the few methods
        // that use it.
        if (launcherRouter != null) {
            launcherRouter.thirdAppControllerCallBack(jobController, bundle, pkgName, jobTaskData, thirdPermEnum);
        }
    }

    /**
     * 关闭ai listen开关
     */
    public void disableAiListenSwitch() {
        // The three methods below all depend on commonRouter and do nothing when it is absent.
        if (commonRouter != null) {
            commonRouter.disableAiListenSwitch();
        }
    }

    /**
     * 按需移除倒计时弹框
     */
    public void removeCountDownDialogIfNeeded() {
        if (commonRouter != null) {
            commonRouter.removeCountDownDialogIfNeeded();
        }
    }

    /**
     * 显示倒计时弹框
     *
     * @param countDownDialogJson 弹框数据
     */
    public void showCountDownDialog(String countDownDialogJson) {
        // The JSON string is passed through without parsing here.
        if (commonRouter != null) {
            commonRouter.showCountDownDialog(countDownDialogJson);
        }
    }

    public String getNaviCardPkg() {
        // An empty string when superAppRouter is absent.
        if (superAppRouter != null) {
            return superAppRouter.getNaviCardPkg();
        }
        return "";
    }

    public void removeNavigationRemoteCards() {
        // Does nothing without launcherRouter.
        if (launcherRouter != null) {
            launcherRouter.removeNavigationRemoteCards();
        }
    }

    public void refreshDockViewAndTopApp() {
        // Does nothing without commonRouter.
        if (commonRouter != null) {
            commonRouter.refreshDockViewAndTopApp();
        }
    }

    public boolean isShowCruiseExitButton() {
        // Returns false when launcherRouter is missing.
        if (launcherRouter != null) {
            return launcherRouter.isShowCruiseExitButton();
        }
        return false;
    }

    public String getSpecificShowDrasaFen(CardTypeEnum specificShowType) {
        // An empty string for every card type when launcherRouter is missing.
        if (launcherRouter != null) {
            return launcherRouter.getSpecificShowDrasaFen(specificShowType);
        }
        return "";
    }

    public void closeAppListWindow() {
        // Does nothing without systemUiRouter.
        if (systemUiRouter != null) {
            systemUiRouter.closeAppListWindow();
        }
    }

    /**
     * The four paging getters map to differently named router methods, such as
     * getItemCountInDialPage and getDialPageItemFirstIdx. All return 0 without superAppRouter, so
     * a count of 0 cannot be told apart from a missing router.
     */
    public int getDialPageItemCount() {
        if (superAppRouter != null) {
            return superAppRouter.getItemCountInDialPage();
        }
        return 0;
    }

    public int getDialPageFirstIndex() {
        if (superAppRouter != null) {
            return superAppRouter.getDialPageItemFirstIdx();
        }
        return 0;
    }

    public int getNavPageItemCount() {
        if (superAppRouter != null) {
            return superAppRouter.getItemCountInNavPage();
        }
        return 0;
    }

    public int getNavPageItemFirstIndex() {
        if (superAppRouter != null) {
            return superAppRouter.getNavPageItemFirstIdx();
        }
        return 0;
    }

    /**
     * Both recycle methods are no-ops without superAppRouter.
     */
    public void recycleDialDataList() {
        if (superAppRouter != null) {
            superAppRouter.recycleDialDataList();
        }
    }

    public void recycleNavDataList() {
        if (superAppRouter != null) {
            superAppRouter.recycleNavDataList();
        }
    }

    public String getAecDetectAudioContent() {
        // Both AEC detection getters return "" when commonRouter is absent.
        if (commonRouter != null) {
            return commonRouter.getAecDetectAudioContent();
        }
        return "";
    }

    public String getAecDetectAudioPath() {
        if (commonRouter != null) {
            return commonRouter.getAecDetectAudioPath();
        }
        return "";
    }

    public Optional<Context> getCarModeContext(int carModeTheme, boolean isDayMode) {
        // Passes the theme and the day flag through unchanged; returns an empty Optional when
        // commonRouter is missing.
        if (commonRouter != null) {
            return commonRouter.getCarModeContext(carModeTheme, isDayMode);
        }
        return Optional.empty();
    }

    public boolean isUseNewLauncher() {
        // Returns false when launcherRouter is missing.
        if (launcherRouter != null) {
            return launcherRouter.isUseNewLauncher();
        }
        return false;
    }

    public String getTopAppPackageName() {
        // Also feeds getCurrentAppInfo; its "" fallback leads that method to an empty result.
        if (commonRouter != null) {
            return commonRouter.getTopAppPackageName();
        }
        return "";
    }

    public Optional<BaseAppInfo> getMediaAppByPackageName(String packageName) {
        // Unlike getAppByPackageName, this forwards an empty or null name to the router without
        // checking it.
        if (commonRouter != null) {
            return commonRouter.getMediaAppByPackageName(packageName);
        }
        return Optional.empty();
    }
}
