/*
 * Implements the common router provider registered through the router's @Service annotation,
 * giving other modules one entry point to launcher, display, phone-state, dialog, full-duplex
 * voice and navigation services. Most methods forward to a singleton manager or a static utility
 * and return its answer unchanged. App lookups take internal AppInfo records and turn them into
 * BaseAppInfo, either one at a time through BaseAppInfoConverter or as a list through
 * CommonUtil.filterAppInfos. When the source has nothing, they answer with an empty Optional or an
 * empty list. Voice app control is handed to a new AppControlCenter on each call.
 */
package com.huawei.hicar.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.didi.drouter.annotation.Service;
import com.google.gson.JsonObject;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.entity.AppBean;
import com.huawei.draleria.base.entity.BaseAppInfo;
import com.huawei.draleria.base.listener.ConfigurationCallbacks;
import com.huawei.draleria.base.listener.OnPhoneStateChangedListener;
import com.huawei.draleria.base.listener.TopAppCallback;
import com.huawei.draleria.base.router.ICommonRouterProvider;
import com.huawei.draleria.base.router.INoProguard;
import com.huawei.draleria.base.voice.AppControlDirectiveListener;
import com.huawei.draleria.base.voice.FullduplexState;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.common.app.TopActivityManager;
import com.huawei.draleria.common.audio.change.AudioChangeController;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.common.constant.MapConstant;
import com.huawei.draleria.common.dialog.DialogWindowManager;
import com.huawei.draleria.externalapps.nav.client.CarMapController;
import com.huawei.draleria.externalapps.nav.cruise.CarCruiseManager;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.launcher.util.BaseAppInfoConverter;
import com.huawei.draleria.theme.logic.component.ComponentManager;

import app.config.ConfigurationStatusManager;
import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;
import app.vallavia.CallInNaviManager;
import app.vallavia.PhoneStateController;
import app.fullduplex.FullDuplexAudioConfigManager;
import app.fullduplex.FullDuplexConfigManager;
import app.fullduplex.LanguageUtils;
import app.router.ExternalUtils;
import app.music.MediaUtils;
import app.display6.CarDisplayUtils;
import app.status.ThirdPartyAppStatusManager;
import app.ui.permission.PermissionHelper;
import car.input.ViewInfo2;
import solvoto.SolvoToManager;
import mobile.app.MobileAppUtils;
import mobile.app.SupportedAppManager;
import privacymode.SuperPrivacyModeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import com.huawei.draleria.common.DraleRiaAppConfigsManager;

/**
 * 基础功能接口实现
 *
 */
@Service(function = ICommonRouterProvider.class)
public class CommonServiceImpl implements ICommonRouterProvider, INoProguard {
    private static final String TAG = "BaseServiceImpl ";

    @Override
    public Optional<Activity> getCurrentPhoneActivity() {
        // Wraps a possibly null top phone activity; the result is empty when no phone activity is
        // on top.
        Optional<Activity> result = Optional.ofNullable(TopActivityManager.getInstance().getTopPhoneActivity());
        return result.isPresent() ? result : Optional.empty();
    }

    @Override
    public List<BaseAppInfo> getCarMapAppList() {
        List<AppInfo> carMapList = CarDefaultAppManager.getInstance().getMapApps();
        // A new zero-capacity list is returned when there are no map apps. Otherwise each AppInfo
        // is converted and empty conversions are dropped, so the result can be shorter than the
        // source.
        if (CommonUtil.isCollectionEmpty(carMapList)) {
            DraleRiaLog.warn(TAG, "car map empty");
            return new ArrayList<>(0);
        }
        List<BaseAppInfo> baseAppInfos = new ArrayList<>(carMapList.size());
        for (AppInfo carMapInfo : carMapList) {
            BaseAppInfoConverter.toBaseAppInfo(carMapInfo).ifPresent(baseAppInfos::add);
        }
        return baseAppInfos;
    }

    @Override
    public Optional<BaseAppInfo> getDefaultCarMapAppInfo() {
        // Only the non-trial map app is considered; when none exists, the result is empty without
        // any conversion.
        AppInfo defaultMap = CarDefaultAppManager.getInstance().getNonTrialMapApp().orElse(null);
        if (defaultMap == null) {
            DraleRiaLog.warn(TAG, "default map empty");
            return Optional.empty();
        }
        return BaseAppInfoConverter.toBaseAppInfo(defaultMap);
    }

    @Override
    public Optional<BaseAppInfo> getDefaultCarMediaAppInfo() {
        // getDefaultMediaApp returns a nullable AppInfo rather than an Optional, hence the
        // explicit null check.
        AppInfo carMusic = CarDefaultAppManager.getInstance().getDefaultMediaApp();
        if (carMusic == null) {
            DraleRiaLog.warn(TAG, "appInfo empty");
            return Optional.empty();
        }
        return BaseAppInfoConverter.toBaseAppInfo(carMusic);
    }

    @Override
    public Optional<BaseAppInfo> getAppByPackageName(String pkgName) {
        // The package lookup is unwrapped to null and checked, logging "app empty" when nothing
        // matches.
        AppInfo appInfo = CarDefaultAppManager.getInstance().getAppByPackageName(pkgName).orElse(null);
        if (appInfo == null) {
            DraleRiaLog.warn(TAG, "app empty");
            return Optional.empty();
        }
        return BaseAppInfoConverter.toBaseAppInfo(appInfo);
    }

    @Override
    public Optional<BaseAppInfo> getMediaAppByPackageName(String pkgName) {
        // Searches the car media app records for the package; an empty lookup returns empty
        // without logging.
        Optional<AppInfo> appInfo = CarDefaultAppManager.getInstance().getCarMediaInfoByPackageName(pkgName);
        if (!appInfo.isPresent()) {
            return Optional.empty();
        }
        return BaseAppInfoConverter.toBaseAppInfo(appInfo.get());
    }

    @Override
    public Optional<BaseAppInfo> getLauncherActivity(String pkgName) {
        // Resolves the launcher record through MobileAppUtils.getLauncherApp, then converts it.
        Optional<AppInfo> appInfo = MobileAppUtils.getLauncherApp(pkgName);
        if (!appInfo.isPresent()) {
            return Optional.empty();
        }
        return BaseAppInfoConverter.toBaseAppInfo(appInfo.get());
    }

    @Override
    public int getPhoneSystemVersion() {
        // The platform version code is preferred; only -1 switches to the ROM version code. For
        // example, if the platform code is -1 and the ROM code is 12, the method returns 12.
        int phoneSystemVersion = CommonWrapperUtil.getPlatformVersionCode();
        if (phoneSystemVersion == -1) {
            phoneSystemVersion = CommonWrapperUtil.getRomVersionCode();
        }
        return phoneSystemVersion;
    }

    @Override
    public void showTipDialog(String info, Bundle bundle) {
        // Dialogs are keyed by the info string, so removeTipDialog must pass the same string that
        // was used to show the view.
        DialogWindowManager.getInstance().showViewWithBundle(info, bundle);
    }

    @Override
    public void removeTipDialog(String info) {
        DialogWindowManager.getInstance().removeView(info);
    }

    @Override
    public List<BaseAppInfo> getAllAppList() {
        return CommonUtil.getAllAppInfos();
    }

    @Override
    public String getPhoneUdid() {
        return CarApplication.getPhoneUdid();
    }

    @Override
    public Optional<FullduplexState> getDeviceFullduplexState() {
        return FullDuplexConfigManager.getInstance().getFullduplexState();
    }

    @Override
    public String getCurrentAsrLanguage() {
        return LanguageUtils.getCurrentLanguage();
    }

    @Override
    public String getAecDetectAudioPath() {
        return FullDuplexAudioConfigManager.getInstance().getAudioFilePath();
    }

    @Override
    public String getAecDetectAudioContent() {
        return FullDuplexAudioConfigManager.getInstance().getAudioContent();
    }

    @Override
    public Optional<BaseAppInfo> getMobileMediaAppByPackageName(String pkgName) {
        Optional<AppInfo> info = MobileAppUtils.getMediaApp(pkgName);
        if (!info.isPresent()) {
            return Optional.empty();
        }
        return BaseAppInfoConverter.toBaseAppInfo(info.get());
    }

    @Override
    public Optional<Context> getCarModeContext(int mode, boolean isCarScreenMirror) {
        return CarDisplayUtils.getCarDisplayContext();
    }

    @Override
    public int compareAppVersion(String versionA, String versionB) {
        return CommonWrapperUtil.compareVersions(versionA, versionB);
    }

    @Override
    public boolean isAppKeyguardNavigateSupported(String packageName) {
        return CommonUtil.isKeyguardNavigateSupported(packageName);
    }

    @Override
    public void addPhoneStateListener(OnPhoneStateChangedListener listener) {
        PhoneStateController.getInstance().addPhoneStateListener(listener);
    }

    @Override
    public void setIsCallByVoice(boolean isOnCall, int recentCallType) {
        // Forces CallInNaviManager to take the given call state and recent call type as reported
        // by voice.
        CallInNaviManager.getInstance().forceUpdateCallState(isOnCall, recentCallType);
    }

    @Override
    public void disableAiListenSwitch() {
        // Turns the listen switch off by writing a continue-speech time of "0".
        FullDuplexConfigManager.getInstance().updateContinueSpeechTime(String.valueOf(0));
    }

    @Override
    public void removePhoneStateListener(OnPhoneStateChangedListener listener) {
        PhoneStateController.getInstance().removePhoneStateListener(listener);
    }

    @Override
    public void setDockStateValue(int value) {
        ComponentManager.getInstance().setDockState(value);
    }

    @Override
    public void controlApp(int type, AppBean appBean, AppControlDirectiveListener listener) {
        // A fresh AppControlCenter per call keeps its single-use listener field separate from any
        // other directive still in flight.
        AppControlCenter appControlCenter = new AppControlCenter();
        appControlCenter.dispatchDirective(type, appBean, listener);
    }

    @Override
    public void addConfigurationCallbacks(ConfigurationCallbacks configurationCallback) {
        // Callbacks registered here are removed through removeConfigurationCallbacks with the same
        // object.
        ConfigurationStatusManager.getInstance().registerCallback(configurationCallback);
    }

    @Override
    public void addTopAppCallback(TopAppCallback topAppCallback) {
        // Callbacks added here are removed through removeTopAppCallback with the same object.
        ThirdPartyAppStatusManager.getInstance().addTopAppCallback(topAppCallback);
    }

    @Override
    public void exitNavigationAppAndBackHome(String packageName) {
        // Delegates to the package-removed handling in CommonUtil.
        CommonUtil.onPackageRemoved(packageName);
    }

    @Override
    public void hideAllAppActivity() {
        ThirdPartyAppStatusManager.getInstance().hideAllApps();
    }

    @Override
    public boolean isDeviceNeedDetect() {
        // Reports whether full duplex is supported, while isShowAiListen asks whether it is
        // currently available.
        return FullDuplexConfigManager.getInstance().isFullDuplexSupported();
    }

    @Override
    public boolean isShowAiListen() {
        return FullDuplexConfigManager.getInstance().isFullDuplexAvailable();
    }

    @Override
    public boolean isExtraMobileMedia(String pkgName) {
        return ExternalUtils.isSupportedMediaPackage(pkgName);
    }

    @Override
    public void loadPicFromUrl(ImageView imageView, String url) {
        // Glide.with(imageView) ties the request to the view's lifecycle and loads the URL
        // straight into the view.
        Glide.with(imageView).load(url).into(imageView);
    }

    @Override
    public void openOrCloseCruise(String packageName, boolean isTriggerFromVoice) {
        // Cruise is toggled through an instance from CarCruiseManager.create(), passing along
        // whether voice triggered it.
        CarCruiseManager.create().openOrCloseCruise(packageName, isTriggerFromVoice);
    }

    @Override
    public boolean operateWindowFocusChanged(Context context, String keyStr, ViewInfo2 viewInfo) {
        // Forwards knob focus handling to CarKnobUtils and returns its result.
        return CarKnobUtils.onWindowFocusChanged(context, keyStr, viewInfo);
    }

    @Override
    public void recoverScreen() {
        // Asks the screen controller to recover; refreshDockViewAndTopApp asks the same manager to
        // refresh it instead.
        ThirdPartyAppStatusManager.getInstance().recoverScreenController();
    }

    @Override
    public void refreshDockViewAndTopApp() {
        ThirdPartyAppStatusManager.getInstance().refreshScreenController();
    }

    @Override
    public void removeConfigurationCallbacks(ConfigurationCallbacks configurationCallback) {
        ConfigurationStatusManager.getInstance().unregisterCallback(configurationCallback);
    }

    @Override
    public void removeTopAppCallback(TopAppCallback topAppCallback) {
        ThirdPartyAppStatusManager.getInstance().removeTopAppCallback(topAppCallback);
    }

    @Override
    public void requestPermissions(String permission) {
        PermissionHelper.requestPermission(permission);
    }

    @Override
    public String getCurrentNavPkgName() {
        return CarMapController.getInstance().getNavPackageName();
    }

    @Override
    public String getTopRealAppPackageName() {
        // Returns the real package, which isDraleRiaActivityTop in AppControlCenter also relies
        // on; getTopAppPackageName returns the top package instead.
        return ThirdPartyAppStatusManager.getInstance().getRealPackage();
    }

    @Override
    public void setMapName(String mapName) {
        // Stores the map name as the navigation package in CallInNaviManager.
        CallInNaviManager.getInstance().setNavPackage(mapName);
    }

    @Override
    public String getTopAppPackageName() {
        return ThirdPartyAppStatusManager.getInstance().getTopPackage();
    }

    @Override
    public Map<String, String> getSupportedAppMap() {
        return SupportedAppManager.getInstance().getSupportedApps();
    }

    @Override
    public String getPhoneOemName() {
        return CommonUtil.getOemName();
    }

    @Override
    public String getDefaultVoiceAppPkg() {
        return CarDefaultAppManager.getInstance().getDefaultAudioPackage();
    }

    @Override
    public Optional<String> getDraleRiaAppConfigByKey(String key) {
        // A null config value becomes an empty Optional.
        return Optional.ofNullable(DraleRiaAppConfigsManager.getInstance().getConfig(key));
    }

    @Override
    public String getPropertyFromJson(String property, JsonObject jsonObject) {
        return CommonWrapperUtil.getJsonString(property, jsonObject);
    }

    @Override
    public Optional<View> getNavigationBarRootView() {
        return CarApplication.getNavigationBarRootView();
    }

    @Override
    public void removeCountDownDialogIfNeeded() {
        DialogWindowManager.getInstance().removeCountDownView();
    }

    @Override
    public void setRecentCallType(int type) {
        CarDefaultAppManager.getInstance().setCallType(type);
    }

    @Override
    public boolean isOnSuperPrivacyMode() {
        return SuperPrivacyModeUtils.isSuperPrivacyModeOn();
    }

    @Override
    public Optional<Display> getCarDisplay() {
        return CarDisplayUtils.getCarDisplay();
    }

    @Override
    public void showCountDownDialog(String tip) {
        // Shown with a new, empty Bundle, unlike showTipDialog, which forwards the caller's
        // bundle.
        DialogWindowManager.getInstance().showView(tip, new Bundle());
    }

    @Override
    public List<BaseAppInfo> getCarMediaAppList() {
        // Media apps go through the shared list conversion, not the per-entry converter used by
        // getCarMapAppList.
        return convertToBaseAppInfos(CarDefaultAppManager.getInstance().getMediaApps());
    }

    @Override
    public boolean isLoadAllAppFinished() {
        return CommonUtil.isPhoneLauncherTop();
    }

    @Override
    public boolean isMapApp(String packageName) {
        return MapConstant.isMapApp(packageName);
    }

    @Override
    public boolean isHwMusicSupportVoice() {
        return MediaUtils.isVersionSupported();
    }

    @Override
    public boolean isCarVisionDeviceBnetwork() {
        return AudioChangeController.getInstance().isSpecifiedHfpDevice();
    }

    @Override
    public String getHwMusicPkgName() {
        return CommonUtil.getMusicPkgName();
    }

    @Override
    public List<BaseAppInfo> getAllMobileMediaAppInfo() {
        // Mobile media and map lists below use the same shared list conversion.
        return convertToBaseAppInfos(MobileAppUtils.getCarMediaApps());
    }

    @Override
    public List<BaseAppInfo> getAllMobileMapAppInfo() {
        return convertToBaseAppInfos(MobileAppUtils.getCarMapApps());
    }

    @Override
    public boolean isSolvoToActivityShowing() {
        return SolvoToManager.getInstance().isCarActivityShowing();
    }

    @Override
    public String getPhoneBrand() {
        return CommonUtil.getBrand();
    }

    @Override
    public Optional<BaseAppInfo> getAppInfoByAppName(String appName) {
        return CommonUtil.findAppInfo(appName);
    }

    @Override
    public boolean isAvailableOnDraleRia(String pkgName) {
        return CommonUtil.isAppInstalled(pkgName);
    }

    @Override
    public int startActivityForResultSafely(Context context, Intent connectSettingIntent) {
        // Passes through the int returned by CarDisplayUtils.startActivitySafely.
        return CarDisplayUtils.startActivitySafely(context, connectSettingIntent);
    }

    /**
     * Shared list conversion for the car and mobile media and map lists; it delegates to
     * CommonUtil.filterAppInfos.
     */
    private List<BaseAppInfo> convertToBaseAppInfos(List<AppInfo> carMediaAppList) {
        return CommonUtil.filterAppInfos(carMediaAppList);
    }

    @Override
    public boolean isAutoCruiseSwitchOn() {
        // Reads the auto-cruise switch through an instance from CarCruiseManager.create();
        // setAutoCruiseState writes it the same way.
        return CarCruiseManager.create().isSwitchChecked();
    }

    @Override
    public void setAutoCruiseState(boolean isChecked) {
        CarCruiseManager.create().setSwitchChecked(isChecked);
    }
}
