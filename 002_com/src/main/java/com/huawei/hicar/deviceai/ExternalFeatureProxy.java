/*
 * Acts as a process-wide singleton facade that forwards calls from this module to eight router
 * services: launcher, system UI, theme, voice, common, external apps, MDMP and super app. Each
 * service is looked up once through FentaViaHelper when the single instance is built, and no field
 * is reassigned afterwards, so a service that is missing then stays missing. Every forwarding
 * method first checks its service for null and, if it is absent, either does nothing or returns a
 * fixed fallback such as false, 0, an empty string, an empty collection or Optional, or a default
 * enum value or constant. A few methods add their own logic: isSupportVoiceSearch picks its app
 * lookup from the current mode, textToSpeak completes the callback itself when there is no voice
 * service, and getDockSize falls back to a dimension resource.
 */
package com.huawei.hicar.deviceai;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;

import com.google.gson.JsonObject;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.entity.BaseAppInfo;
import com.huawei.draleria.base.entity.CardTypeEnum;
import com.huawei.draleria.base.entity.MediaControllerEx;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.listener.MiveniaCallback;
import com.huawei.draleria.base.listener.ConfigurationCallbacks;
import com.huawei.draleria.base.listener.OnPhoneStateChangedListener;
import com.huawei.draleria.base.listener.OnVoiceStateListener;
import com.huawei.draleria.base.listener.ThemeCallBack;
import com.huawei.draleria.base.listener.TtsCompleteCallback;
import com.huawei.draleria.base.listener.VoiceControlCallback;
import com.huawei.hicar.externalapps.media.voicesearch.IPlayFromSearchListener;
import com.huawei.draleria.base.router.ICommonRouterProvider;
import com.huawei.draleria.base.router.IExternalAppRouterProvider;
import com.huawei.draleria.base.router.ILauncherRouterProvider;
import com.huawei.draleria.base.router.IMdmpRouterProvider;
import com.huawei.draleria.base.router.ISuperAppRouterProvider;
import com.huawei.draleria.base.router.ISystemUiRouterProvider;
import com.huawei.draleria.base.router.IThemeRouterProvider;
import com.huawei.draleria.base.router.IVoiceRouterProvider;
import com.huawei.draleria.base.systemui.dock.DockState;

import app.util3.DraleRiaLog;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import app.fentavia.FentaViaHelper;
import app.exception.CarChannelNotFoundException;

/**
 * 外部功能委托类
 *
 */
public class ExternalFeatureProxy {
    /**
     * Log tag used by the two warnings in this class; the trailing space is part of the tag text.
     */
    private static final String TAG = "ExternalFeatureProxy ";
    /**
     * Built once as a mutable ArrayList of four intent names. getVoicePlayIntents returns this
     * same instance, so every caller sees one shared list.
     */
    private static final List<String> VOICE_PLAY_INTENTS = Stream.of("LISTEN_VOICE", "SEARCH_VOICE",
            "PLAY_HISTORY_VOICE", "UPDATE_VOICE_PARAM").collect(Collectors.toCollection(ArrayList::new));
    /**
     * Package name returned by getDefaultVoiceAppPkg when the common service is absent, so that
     * method never yields an empty value.
     */
    private static final String DEFAULT_MEDIA_AUDIO_APP = "bubei.tingshu";
    private static final String SUCCESS = "success";
    private static final String FAILED = "failed";
    /**
     * Returned by compareAppVersion when the common service is absent, matching the documented -1
     * for a failed comparison.
     */
    private static final int DEFAULT_COMPARE_VERSION = -1;
    private static final int BUFFER = 10;

    /**
     * All eight service references below are resolved once in field initializers, during
     * construction of the singleton. Every method that uses one of them checks it for null before
     * calling it.
     */
    private IExternalAppRouterProvider mExternalAppModuleService =
            FentaViaHelper.service(IExternalAppRouterProvider.class).getService();
    private IMdmpRouterProvider mMdmpModuleService =
            FentaViaHelper.service(IMdmpRouterProvider.class).getService();
    private ISuperAppRouterProvider mSuperAppModuleService =
            FentaViaHelper.service(ISuperAppRouterProvider.class).getService();
    private IThemeRouterProvider mThemeModuleService =
            FentaViaHelper.service(IThemeRouterProvider.class).getService();
    private ILauncherRouterProvider mLauncherModuleService =
            FentaViaHelper.service(ILauncherRouterProvider.class).getService();
    private ISystemUiRouterProvider mSystemUiModuleService =
            FentaViaHelper.service(ISystemUiRouterProvider.class).getService();
    private ICommonRouterProvider mBaseService =
            FentaViaHelper.service(ICommonRouterProvider.class).getService();
    private IVoiceRouterProvider mVoiceCapabilityService =
            FentaViaHelper.service(IVoiceRouterProvider.class).getService();

    /**
     * Private so that the holder's INSTANCE is the only object ever created. This keeps the
     * service lookups from running more than once.
     */
    private ExternalFeatureProxy() {
    }

    /**
     * Holder idiom: INSTANCE is created when the JVM initializes this nested class, which happens
     * on the first getInstance call. Class initialization runs only once, so there is exactly one
     * instance.
     */
    private static class InstanceHolder {
        private static final ExternalFeatureProxy INSTANCE = new ExternalFeatureProxy();
    }

    /**
     * Get ExternalFeatureProxy instance
     *
     * @return ExternalFeatureProxy instance
     */
    public static synchronized ExternalFeatureProxy getInstance() {
        // The first call triggers holder class initialization, and with it all eight service
        // lookups. Later calls return the same object.
        return InstanceHolder.INSTANCE;
    }
    /**
     * 创建远程卡片
     *
     * @param mode mode
     */
    public void createDrasaFen(final int mode, final String pkgName, final Bundle cardMsg) {
        // The card create, update and remove methods only forward their arguments. Without a
        // launcher service they silently do nothing, so the caller gets no signal that the card
        // was not created.
        if (mLauncherModuleService != null) {
            mLauncherModuleService.createDrasaFen(mode, pkgName, cardMsg);
        }
    }

    /**
     * 获取远程卡片是否展示状态
     *
     * @return boolean true 卡片已经展示
     */
    public boolean isDrasaFenShow(final String cardName) {
        // Reports the card as not shown when there is no launcher service.
        return mLauncherModuleService != null ? mLauncherModuleService.isDrasaFenShow(cardName) : false;
    }

    /**
     * removeDrasaFen
     *
     * @param mode mode
     */
    public void removeDrasaFen(final int mode, final String pkgName) {
        if (mLauncherModuleService != null) {
            mLauncherModuleService.removeDrasaFen(mode, pkgName);
        }
    }

    /**
     * updateDrasaFen
     *
     * @param mode mode
     */
    public void updateDrasaFen(final int mode, final String pkgName, final Bundle cardMsg) {
        if (mLauncherModuleService != null) {
            mLauncherModuleService.updateDrasaFen(mode, pkgName, cardMsg);
        }
    }

    /**
     * changeViewPage
     *
     * @param pageId pageId
     */
    public void changeViewPage(final int pageId) {
        if (mLauncherModuleService != null) {
            mLauncherModuleService.changeViewPage(pageId);
        }
    }

    /**
     * Falls back to page 0 when there is no launcher service.
     */
    public int getCurrentViewPageNum() {
        return mLauncherModuleService != null ? mLauncherModuleService.getCurrentViewPageNum() : 0;
    }

    /**
     * get Specific Show Remote Card
     *
     * @param cardType card Type
     * @return CardName
     */
    public String getSpecificShowDrasaFen(final CardTypeEnum cardType) {
        // Returns an empty string rather than null when there is no launcher service, so callers
        // can use the result without a null check.
        return mLauncherModuleService != null ? mLauncherModuleService.getSpecificShowDrasaFen(cardType) : "";
    }

    /**
     * removeNavigationRemoteCards
     *
     */
    public void removeNavigationRemoteCards() {
        // No-op when the launcher service is missing.
        if (mLauncherModuleService != null) {
            mLauncherModuleService.removeNavigationRemoteCards();
        }
    }

    /**
     * 获取所有的app
     *
     * @return 所有app列表
     */
    public List<BaseAppInfo> getAllAppList() {
        // Each fallback call allocates a new empty list with capacity 0. Callers therefore always
        // get a non-null list they may modify without affecting other callers.
        return mBaseService != null ? mBaseService.getAllAppList() : new ArrayList<>(0);
    }
    /**
     * 获取手机上所有的媒体app
     *
     * @return 手机上所有的媒体app
     */
    public List<BaseAppInfo> getAllMobileMediaAppInfo() {
        return mBaseService != null ? mBaseService.getAllMobileMediaAppInfo() : new ArrayList<>(0);
    }

    /**
     * 获取所有的地图app
     *
     * @return 手机上的地图app
     */
    public List<BaseAppInfo> getAllMobileMapAppInfo() {
        return mBaseService != null ? mBaseService.getAllMobileMapAppInfo() : new ArrayList<>(0);
    }

    /**
     * 获取默认的地图app
     *
     * @return 默认的地图app
     */
    public Optional<BaseAppInfo> getDefaultCarMapAppInfo() {
        // Optional.empty() is the fallback for every Optional-returning lookup in this class.
        return mBaseService != null ? mBaseService.getDefaultCarMapAppInfo() : Optional.empty();
    }

    /**
     * 刷新Dock栏和顶层应用
     *
     */
    public void refreshDockViewAndTopApp() {
        // Only forwards to the common service; nothing is refreshed if that service is absent.
        if (mBaseService != null) {
            mBaseService.refreshDockViewAndTopApp();
        }
    }

    /**
     * Forwards the mode unchanged to the system UI service; no-op if that service is missing.
     */
    public void startToGuideInstallApp(int mode) {
        if (mSystemUiModuleService != null) {
            mSystemUiModuleService.startToGuideInstallApp(mode);
        }
    }

    /**
     * Close AppList Windows
     *
     */
    public void closeAppListWindow() {
        if (mSystemUiModuleService != null) {
            mSystemUiModuleService.closeAppListWindow();
        }
    }

    /**
     * 获取所有HiCar可显示的app
     *
     * @return 系统中车机可用的HiCar媒体app列表
     */
    public List<BaseAppInfo> getCarMediaAppList() {
        // The fallback is a new empty list, the same as getAllAppList.
        return mBaseService != null ? mBaseService.getCarMediaAppList() : new ArrayList<>(0);
    }

    /**
     * 获取默认媒体app
     *
     * @return app信息
     */
    public Optional<BaseAppInfo> getDefaultCarMediaAppInfo() {
        return mBaseService != null ? mBaseService.getDefaultCarMediaAppInfo() : Optional.empty();
    }

    /**
     * 获取音乐应用名字
     *
     * @param deducedIntent deducedIntent
     * @param appName 应用名称
     * @return 音乐应用名称
     */
    public String getRealMusicAppName(final String deducedIntent, final String appName) {
        // The empty-string fallback means "no app name resolved". Both arguments are passed
        // through unchecked.
        return mExternalAppModuleService != null ? mExternalAppModuleService.getRealMusicAppName(
                deducedIntent, appName) : "";
    }

    /**
     * 获取默认的音乐媒体控制器
     *
     * @return 媒体控制器
     */
    public Optional<MediaControllerEx> getDefaultMusicController() {
        // Delegates to the external-app service's getDefaultController under a different method
        // name here.
        return mExternalAppModuleService != null ? mExternalAppModuleService.getDefaultController() : Optional.empty();
    }

    /**
     * 判断播放状态
     *
     * @param packageName pkg name
     * @return 播放状态
     */
    public int getPlayStateData(final String packageName) {
        // Returns play state 0 when there is no external-app service.
        return mExternalAppModuleService != null ? mExternalAppModuleService.getPlayStateData(packageName) : 0;
    }

    /**
     * 获取当前导航应用包名
     *
     * @return 地图使用的包名
     */
    public String getCurrentNavPkgName() {
        return mBaseService != null ? mBaseService.getCurrentNavPkgName() : "";
    }

    /**
     * 添加主题回调
     *
     * @param callBack 主题的回调类
     * @return true,添加成功
     */
    public boolean addThemeCallBack(ThemeCallBack callBack) {
        // The && short-circuits, so without a theme service the callback is not registered and
        // false is returned. The remove, isDark, isSpeaking and similar boolean methods behave the
        // same way.
        return mThemeModuleService != null && mThemeModuleService.addThemeCallBack(callBack);
    }

    /**
     * 添加配置改变的回调
     *
     * @param mConfigurationCallbacks mConfigurationCallbacks
     */
    public void addConfigurationCallbacks(ConfigurationCallbacks mConfigurationCallbacks) {
        if (mBaseService != null) {
            mBaseService.addConfigurationCallbacks(mConfigurationCallbacks);
        }
    }

    /**
     * 取消注册主题回调
     *
     * @param callBack 主题的回调类
     * @return true,取消注册成功
     */
    public boolean removeThemeCallBack(ThemeCallBack callBack) {
        return mThemeModuleService != null && mThemeModuleService.removeThemeCallBack(callBack);
    }

    /**
     * 判断主题是否为深色
     *
     * @return true, 主题为深色
     */
    public boolean isDark() {
        return mThemeModuleService != null && mThemeModuleService.isDark();
    }

    /**
     * 获取主题的模式
     *
     * @return 主题的模式
     */
    public int getThemeMode() {
        // Returns theme mode 0 when there is no theme service.
        return mThemeModuleService != null ? mThemeModuleService.getThemeMode() : 0;
    }

    /**
     * 取消注册配置改变的回调
     *
     * @param mConfigurationCallbacks mConfigurationCallbacks
     */
    public void removeConfigurationCallbacks(ConfigurationCallbacks mConfigurationCallbacks) {
        if (mBaseService != null) {
            mBaseService.removeConfigurationCallbacks(mConfigurationCallbacks);
        }
    }

    /**
     * 获取支持的应用映射表
     *
     * @return 支持的应用映射表
     */
    public Map<String, String> getSupportedAppMap() {
        // Returns a new empty HashMap when there is no common service, never null.
        return mBaseService != null ? mBaseService.getSupportedAppMap() : new HashMap<>(0);
    }

    /**
     * get hi music pkg name
     *
     * @return hi music pkg name
     */
    public String getHwMusicPkgName() {
        // The fallback is a fixed package-name literal, not an empty string, so callers always
        // receive a non-empty name.
        return mBaseService != null ? mBaseService.getHwMusicPkgName() : "com.huawei.music";
    }

    /**
     * 获取默认的有声应用
     *
     * @return 默认的有声应用包名
     */
    public String getDefaultVoiceAppPkg() {
        // Uses DEFAULT_MEDIA_AUDIO_APP as the fallback package.
        return mBaseService != null ? mBaseService.getDefaultVoiceAppPkg() : DEFAULT_MEDIA_AUDIO_APP;
    }

    /**
     * 在所有app的List中通过pkg name找到对应的app
     *
     * @param pkgName 包名
     * @return 对应包名的app
     */
    public Optional<BaseAppInfo> getMediaAppByPackageName(String pkgName) {
        // Searches the list that the common service provides. isSupportVoiceSearch uses this
        // whenever the mode is not PHONE_ALONE.
        return mBaseService != null ? mBaseService.getMediaAppByPackageName(pkgName) :
                Optional.empty();
    }


    /**
     * 根据类型获取媒体app信息
     *
     * @param type 类型
     * @return 媒体app信息
     */
    public Optional<BaseAppInfo> getMediaAppInfoByType(int type) {
        // The type code is passed through unchanged to the external-app service.
        return mExternalAppModuleService != null ? mExternalAppModuleService.getMediaAppInfoByType(type) :
                Optional.empty();
    }

    /**
     * 在所有手机app的List中通过pkg name找到对应的app
     *
     * @param pkgName 包名
     * @return 对应包名的app
     */
    Optional<BaseAppInfo> getMobileMediaAppByPackageName(final String pkgName) {
        // Package-private. isSupportVoiceSearch calls it in PHONE_ALONE mode to search the
        // phone-side media app list instead.
        return mBaseService != null ? mBaseService.getMobileMediaAppByPackageName(pkgName) :
                Optional.empty();
    }

    /**
     * 获取匹配的包名
     *
     * @param packageName APP包名
     * @return 匹配的包名
     */
    public Optional<String> getMatchedPackageName(final String packageName) {
        // Resolved by the voice service, not the common service used by the other package lookups.
        return mVoiceCapabilityService != null ? mVoiceCapabilityService.getMatchedPackageName(packageName) :
                Optional.empty();
    }

    /**
     * 判断是不是车机多出来的音乐，视频类APP
     *
     * @param pkgName 包名
     * @return 车机可多出来的APP
     */
    public boolean isExtraMobileMedia(String pkgName) {
        // Returns false when there is no common service, treating every package as not extra.
        return mBaseService != null && mBaseService.isExtraMobileMedia(pkgName);
    }

    /**
     * 设置状态
     *
     * @param dockState DockState项
     */
    public void setClickDockState(DockState dockState) {
        // Only forwards the state; no-op without a system UI service.
        if (mSystemUiModuleService != null) {
            mSystemUiModuleService.setClickDockState(dockState);
        }
    }

    /**
     * 更新状态
     *
     * @param dockState 状态
     */
    public void updateDockState(DockState dockState) {
        if (mSystemUiModuleService != null) {
            mSystemUiModuleService.updateDockState(dockState);
        }
    }

    public DockState getCurrentDockState() {
        // Returns DockState.DEFAULT when there is no system UI service. getCurrentDockStateValue
        // returns that same default's numeric value.
        return mSystemUiModuleService != null ? mSystemUiModuleService.getDockState() : DockState.DEFAULT;
    }

    /**
     * setDockStateValue
     *
     * @param currentState DockState项值
     */
    public void setDockStateValue(int currentState) {
        // This setter writes through the common service, while getCurrentDockStateValue reads from
        // the system UI service, so the setter and the getter go through different services.
        if (mBaseService != null) {
            mBaseService.setDockStateValue(currentState);
        }
    }

    /**
     * getCurrentDockStateValue
     *
     * @return DockState项值
     */
    public int getCurrentDockStateValue() {
        // The only dock getter that logs when its service is missing.
        if (mSystemUiModuleService != null) {
            return mSystemUiModuleService.getCurrentDockStateValue();
        } else {
            DraleRiaLog.warn(TAG, "getDockStateValue");
            // Returns the numeric value of DockState.DEFAULT so that it agrees with
            // getCurrentDockState's fallback.
            return DockState.DEFAULT.getDockStateValue();
        }
    }

    /**
     * 通过appName查看app的信息
     *
     * @param appName 应用名称
     * @return 返回应用的信息
     */
    public Optional<BaseAppInfo> getAppInfoByAppName(String appName) {
        // Looks the app up by display name through the common service.
        return mBaseService != null ? mBaseService.getAppInfoByAppName(appName) : Optional.empty();
    }

    /**
     * handlePlayFromSearch
     *
     * @param appName    应用名字
     * @param extras     extras
     * @param data       data
     * @param callback   回调
     */
    public void handlePlayFromSearch(String appName, Bundle extras, String data,
            IPlayFromSearchListener callback) {
        if (mExternalAppModuleService != null) {
            // The callback is handed to the external-app service. When that service is absent, the
            // callback is never invoked.
            mExternalAppModuleService.handlePlayFromSearch(appName, extras, data, callback);
        }
    }

    /**
     * 语音播放接口意图
     *
     * @return 语音播放接口意图
     */
    public List<String> getVoicePlayIntents() {
        // Returns the shared static list itself, not a copy.
        return VOICE_PLAY_INTENTS;
    }

    /**
     * 语音助手结束执行语音播报
     *
     */
    public void transferToIdle() {
        // transferToIdle, transferToTts, transferToListening and transferToThinking each forward
        // one assistant state change. Without a voice service they have no effect.
        if (mVoiceCapabilityService != null) {
            mVoiceCapabilityService.transferToIdle();
        }
    }

    /**
     * 语音助手开始执行语音播报
     *
     */
    public void transferToTts() {
        if (mVoiceCapabilityService != null) {
            mVoiceCapabilityService.transferToTts();
        }
    }

    /**
     * 语音助手开始执行语音监听
     *
     */
    public void transferToListening() {
        if (mVoiceCapabilityService != null) {
            mVoiceCapabilityService.transferToListening();
        }
    }

    /**
     * 语音助手开始执行思考结果
     *
     */
    public void transferToThinking() {
        if (mVoiceCapabilityService != null) {
            mVoiceCapabilityService.transferToThinking();
        }
    }

    /**
     * 显示状态栏录制通知
     *
     */
    public void startShowStatusBarRecordNotify() {
        // The start and stop pair for the status-bar recording notice both go to the system UI
        // service.
        if (mSystemUiModuleService != null) {
            mSystemUiModuleService.startShowStatusBarRecordNotify();
        }
    }

    /**
     * 停止显示状态栏录制通知
     *
     */
    public void stopShowStatusBarRecordNotify() {
        if (mSystemUiModuleService != null) {
            mSystemUiModuleService.stopShowStatusBarRecordNotify();
        }
    }

    /**
     * 设置语音助手唤醒状态
     *
     * @param assistantType 唤醒类型
     */
    public void setAssistantState(int assistantType) {
        if (mVoiceCapabilityService != null) {
            // The wake type is forwarded unchanged.
            mVoiceCapabilityService.setAssistantState(assistantType);
        }
    }

    /**
     * 恢复屏幕
     *
     */
    public void recoverScreen() {
        if (mBaseService != null) {
            // Forwards to the common service; no-op if that service is missing.
            mBaseService.recoverScreen();
        }
    }

    /**
     * Speaks text through the voice service and passes isForegroundService through unchanged.
     */
    public void textToSpeak(String text, TtsCompleteCallback callback, boolean isForegroundService) {
        if (mVoiceCapabilityService != null) {
            mVoiceCapabilityService.textToSpeak(text, callback, isForegroundService);
        } else {
            // With no voice service, nothing is spoken, but the completion is still reported.
            DraleRiaLog.warn(TAG, "VoiceModuleService is null, not speak");
            if (callback != null) {
                // Calls onTtsComplete directly on the caller's thread, so code waiting for
                // completion is not left waiting. A null callback is tolerated.
                callback.onTtsComplete();
            }
        }
    }

    /**
     * stopSpeak
     *
     */
    public void stopSpeak() {
        // Only stops speech through the voice service; no-op if it is absent.
        if (mVoiceCapabilityService != null) {
            mVoiceCapabilityService.stopSpeak();
        }
    }

    /**
     * isSpeaking
     *
     * @return result
     */
    public boolean isSpeaking() {
        return mVoiceCapabilityService != null && mVoiceCapabilityService.isSpeaking();
    }

    /**
     * sendCommandToCarOnDevice
     *
     * @param command 发送给车机的指令
     * @param source 数据来源
     * @param packageName 包名
     * @param replyCommandCallBack 回复的指令
     */
    public void sendCommandToCarOnDevice(final byte[] command, final String source, final String packageName,
            final VoiceControlCallback replyCommandCallBack) throws CarChannelNotFoundException {
        // CarChannelNotFoundException can come only from the MDMP service. When that service is
        // absent, the method returns without throwing and without calling replyCommandCallBack.
        if (mMdmpModuleService != null) {
            mMdmpModuleService.sendCommandToCarOnDevice(command, source, packageName, replyCommandCallBack);
        }
    }

    /**
     * getPropertyFromJson
     *
     * @param key 需要获取的value
     * @param jsonObject 传入的json对象
     * @return value
     */
    public String getPropertyFromJson(final String key, final JsonObject jsonObject) {
        // Returns an empty string both when there is no common service and, presumably, when the
        // key is absent.
        return mBaseService != null ? mBaseService.getPropertyFromJson(key, jsonObject) : "";
    }

    /**
     * getFieldValue
     *
     * @param key 需要获取value
     * @return value
     */
    public String getFieldValue(final String key) {
        // A null or empty key returns an empty string before the MDMP service is consulted. For
        // example, key "" gives "" even when the service exists.
        return mMdmpModuleService != null && !TextUtils.isEmpty(key) ? mMdmpModuleService.getFieldValue(key) : "";
    }

    /**
     * getTopAppPackageName
     *
     * @return 顶层显示的包名
     */
    public String getTopAppPackageName() {
        // An empty string means no top app is known.
        return mBaseService != null ? mBaseService.getTopAppPackageName() : "";
    }

    /**
     * 获取电话状态
     *
     * @return 返回电话状态
     */
    public int getPhoneState() {
        // Returns TelephonyManager.CALL_STATE_IDLE when there is no system UI service, so callers
        // treat the phone as idle.
        return mSystemUiModuleService != null ? mSystemUiModuleService.getPhoneState() : TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * startActivityForResultSafely
     *
     * @param context context
     * @param intent 启动intent
     * @return flag
     */
    public int startActivityForResultSafely(Context context, Intent intent) {
        // Returns 0 when there is no common service; the context and intent are not used in that
        // case.
        return mBaseService != null ? mBaseService.startActivityForResultSafely(context, intent) : 0;
    }

    /**
     * 获取当前的模式
     *
     * @return 当前的模式
     */
    public ModeName getCurrentModeName() {
        // Returns ModeName.IDLE when there is no super app service. This also steers
        // isSupportVoiceSearch to the car-side lookup.
        return mSuperAppModuleService != null ? mSuperAppModuleService.getCurrentModeName() : ModeName.IDLE;
    }

    /**
     * 注册antifake回调方法
     *
     * @param miveniaCallback miveniaCallback
     */
    public void registerMiveniaCallback(final MiveniaCallback miveniaCallback) {
        // Registration and unregistration both go to the MDMP service, so they should be paired
        // against the same instance.
        if (mMdmpModuleService != null) {
            mMdmpModuleService.registerMiveniaCallback(miveniaCallback);
        }
    }

    /**
     * 注销antifake回调方法
     *
     * @param miveniaCallback miveniaCallback
     */
    public void unregisterMiveniaCallbacks(final MiveniaCallback miveniaCallback) {
        if (mMdmpModuleService != null) {
            mMdmpModuleService.unregisterMiveniaCallbacks(miveniaCallback);
        }
    }

    /**
     * 注册AssistantInteraction状态监听
     *
     * @param onVoiceStateListener onVoiceStateListener
     */
    public void registerVoiceStateListenerCallback(final OnVoiceStateListener onVoiceStateListener) {
        // The voice state listener register and unregister calls both go to the voice service.
        if (mVoiceCapabilityService != null) {
            mVoiceCapabilityService.registerVoiceStateListenerCallback(onVoiceStateListener);
        }
    }

    /**
     * 注销AssistantInteraction状态监听
     *
     * @param onVoiceStateListener onVoiceStateListener
     */
    public void unRegisterVoiceStateListenerCallback(final OnVoiceStateListener onVoiceStateListener) {
        if (mVoiceCapabilityService != null) {
            mVoiceCapabilityService.unRegisterVoiceStateListenerCallback(onVoiceStateListener);
        }
    }

    /**
     * 写入键值
     *
     * @param key 参数
     * @param text 值
     */
    public void writeValue(String key, String text) {
        if (mVoiceCapabilityService != null) {
            // Writes the key and value through the voice service; the write is dropped if that
            // service is absent.
            mVoiceCapabilityService.writeValue(key, text);
        }
    }

    /**
     * 获取本车communication id
     *
     * @return communication id
     */
    public String getOwnCommunicationId() {
        // Returns an empty string when there is no voice service.
        return mVoiceCapabilityService != null ? mVoiceCapabilityService.getOwnCommunicationId() : "";
    }

    /**
     * 是否已连接车机
     *
     * @return true 已连接车机
     */
    public boolean isConnectCar() {
        // Reports not connected when there is no MDMP service.
        return mMdmpModuleService != null && mMdmpModuleService.isConnectCar();
    }

    /**
     * 是否是车视项目
     *
     * @return true 车视项目，反之亦然
     */
    public boolean isCarVisionDevice() {
        // Returns false without an MDMP service.
        return mMdmpModuleService != null && mMdmpModuleService.isCarVisionDevice();
    }

    /**
     * 判断是否允许打开娱乐类app
     *
     * @param appInfo APP信息
     * @return boolean 是否允许
     */
    public boolean isAllowEntertainmentAppOpen(BaseAppInfo appInfo) {
        // The logic is inverted compared with the other booleans: without an MDMP service the app
        // is allowed (true). With the service present, the service decides.
        return mMdmpModuleService == null || mMdmpModuleService.isAllowEntertainmentAppOpen(appInfo);
    }

    /**
     * notifyInDraleRiaUi
     *
     */
    public void notifyInDraleRiaUi() {
        if (mMdmpModuleService != null) {
            // No-op when the MDMP service is missing.
            mMdmpModuleService.notifyInDraleRiaUi();
        }
    }

    /**
     * addPhoneStateListener
     *
     * @param listener listener
     */
    public void addPhoneStateListener(OnPhoneStateChangedListener listener) {
        if (mBaseService != null) {
            // Add and remove must use the same listener object; both go to the common service.
            mBaseService.addPhoneStateListener(listener);
        }
    }

    /**
     * removePhoneStateListener
     *
     * @param listener listener
     */
    public void removePhoneStateListener(OnPhoneStateChangedListener listener) {
        if (mBaseService != null) {
            mBaseService.removePhoneStateListener(listener);
        }
    }

    /**
     * handleTextRecognize
     *
     * @param textBuffer textBuffer
     */
    public void handleTextRecognize(String textBuffer) {
        if (mVoiceCapabilityService != null) {
            // The recognized text buffer goes to the voice service unchanged.
            mVoiceCapabilityService.handleTextRecognize(textBuffer);
        }
    }

    /**
     * querySaveAddress
     *
     * @return address
     */
    public String querySaveAddress(String address, boolean isSupportOnline) {
        // Returns an empty string when there is no voice service; isSupportOnline is forwarded
        // unchanged.
        return mVoiceCapabilityService != null ? mVoiceCapabilityService.querySaveAddress(address, isSupportOnline) :
            "";
    }

    /**
     * deleteSaveAddress
     *
     * @return 是否成功
     */
    public boolean deleteSaveAddress(String address) {
        // Returns false without calling anything when there is no voice service.
        return mVoiceCapabilityService != null && mVoiceCapabilityService.deleteSaveAddress(address);
    }

    /**
     * hideAllAppActivity
     *
     */
    public void hideAllAppActivity() {
        if (mBaseService != null) {
            // Forwards to the common service; no-op if that service is missing.
            mBaseService.hideAllAppActivity();
        }
    }

    /**
     * 获取导航栏的rootView
     *
     * @return 导航栏的rootView
     */
    public Optional<View> getNavigationBarRootView() {
        // Returns Optional.empty() when there is no common service.
        return mBaseService != null ? mBaseService.getNavigationBarRootView() : Optional.empty();
    }

    /**
     * 判断该app是否支持语音搜索
     *
     * @param pkg 包名
     */
    public boolean isSupportVoiceSearch(String pkg) {
        // The current mode selects which app list to search. For example, if the mode is
        // PHONE_ALONE, the package is searched among phone media apps. If the mode is IDLE (which
        // includes the case where there is no super app service) or any other mode, it is searched
        // among the media apps from getMediaAppByPackageName.
        Optional<BaseAppInfo> appOptional = getCurrentModeName() != ModeName.PHONE_ALONE ?
                getMediaAppByPackageName(pkg) : getMobileMediaAppByPackageName(pkg);
        // Returns false when no app matches, and otherwise the app's own voice-search flag.
        return appOptional.map(BaseAppInfo::isSupportVoiceSearch).orElse(false);
    }

    /**
     * 判断HiCar的音乐app是否支持语音搜索
     */
    public boolean isHwMusicSupportVoice() {
        // Returns false when there is no common service.
        return mBaseService != null && mBaseService.isHwMusicSupportVoice();
    }

    /**
     * 获取当前的carModeContext
     *
     * @param displayId 当前的displayId
     * @param reCreate 是否需要重新创建
     * @return carModeContext
     */
    public Optional<Context> getCarModeContext(int displayId, boolean reCreate) {
        // displayId and reCreate are passed through unchanged; the common service decides whether
        // to recreate the context.
        return mBaseService != null ? mBaseService.getCarModeContext(displayId, reCreate) : Optional.empty();
    }

    /**
     * 获取车机的display
     *
     * @return 车机的display
     */
    public Optional<Display> getCarDisplay() {
        // Returns Optional.empty() when there is no common service.
        return mBaseService != null ? mBaseService.getCarDisplay() : Optional.empty();
    }

    /**
     * 比较版本号: 返回当前版本与指定版本的比较结果
     *
     * @param current        当前版本
     * @param specifyVersion 指定版本
     * @return 比较结果 比较失败返回-1
     */
    public int compareAppVersion(String current, String specifyVersion) {
        // Delegates the comparison itself to the common service; only the missing-service case is
        // handled here.
        return mBaseService == null ? DEFAULT_COMPARE_VERSION : mBaseService.compareAppVersion(current, specifyVersion);
    }

    /**
     * getCurrent Dock Size
     *
     * @return 系统状态栏底部大小
     */
    public int getDockSize() {
        // Prefers the live dock size reported by the system UI service.
        if (mSystemUiModuleService != null) {
            return mSystemUiModuleService.getDockSize();
        }
        // Without a system UI service, reads the default navigation bar size from the application
        // context's resources, in pixels, so the result is never 0 merely because the service is
        // missing.
        Resources resources = AppContext.getAppContext().getResources();
        return resources.getDimensionPixelSize(R.dimen.car_navigation_bar_default_size);
    }
}
