package com.huawei.draleria.base.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import car.input.ViewInfo2;
import com.google.gson.JsonObject;
import com.huawei.draleria.base.entity.AppBean;
import com.huawei.draleria.base.entity.BaseAppInfo;
import com.huawei.draleria.base.listener.ConfigurationCallbacks;
import com.huawei.draleria.base.listener.OnPhoneStateChangedListener;
import com.huawei.draleria.base.listener.TopAppCallback;
import com.huawei.draleria.base.voice.AppControlDirectiveListener;
import com.huawei.draleria.base.voice.FullduplexState;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * ICommonRouterProvider: what the router hands out for this feature; CommonServiceImpl implements it.
 *
 */
public interface ICommonRouterProvider {
    Optional<Activity> getCurrentPhoneActivity();

    List<BaseAppInfo> getCarMapAppList();

    Optional<BaseAppInfo> getDefaultCarMapAppInfo();

    Optional<BaseAppInfo> getDefaultCarMediaAppInfo();

    Optional<BaseAppInfo> getAppByPackageName(String pkgName);

    Optional<BaseAppInfo> getMediaAppByPackageName(String pkgName);

    Optional<BaseAppInfo> getLauncherActivity(String pkgName);

    int getPhoneSystemVersion();

    void showTipDialog(String info, Bundle bundle);

    void removeTipDialog(String info);

    List<BaseAppInfo> getAllAppList();

    String getPhoneUdid();

    Optional<FullduplexState> getDeviceFullduplexState();

    String getCurrentAsrLanguage();

    String getAecDetectAudioPath();

    String getAecDetectAudioContent();

    Optional<BaseAppInfo> getMobileMediaAppByPackageName(String pkgName);

    Optional<Context> getCarModeContext(int mode, boolean isCarScreenMirror);

    int compareAppVersion(String versionA, String versionB);

    boolean isAppKeyguardNavigateSupported(String packageName);

    void addPhoneStateListener(OnPhoneStateChangedListener listener);

    void setIsCallByVoice(boolean isOnCall, int recentCallType);

    void disableAiListenSwitch();

    void removePhoneStateListener(OnPhoneStateChangedListener listener);

    void setDockStateValue(int value);

    void controlApp(int type, AppBean appBean, AppControlDirectiveListener listener);

    void addConfigurationCallbacks(ConfigurationCallbacks configurationCallback);

    void addTopAppCallback(TopAppCallback topAppCallback);

    void exitNavigationAppAndBackHome(String packageName);

    void hideAllAppActivity();

    boolean isDeviceNeedDetect();

    boolean isShowAiListen();

    boolean isExtraMobileMedia(String pkgName);

    void loadPicFromUrl(ImageView imageView, String url);

    void openOrCloseCruise(String packageName, boolean isTriggerFromVoice);

    boolean operateWindowFocusChanged(Context context, String keyStr, ViewInfo2 viewInfo);

    void recoverScreen();

    void refreshDockViewAndTopApp();

    void removeConfigurationCallbacks(ConfigurationCallbacks configurationCallback);

    void removeTopAppCallback(TopAppCallback topAppCallback);

    void requestPermissions(String permission);

    String getCurrentNavPkgName();

    String getTopRealAppPackageName();

    void setMapName(String mapName);

    String getTopAppPackageName();

    Map<String, String> getSupportedAppMap();

    String getPhoneOemName();

    String getDefaultVoiceAppPkg();

    Optional<String> getDraleRiaAppConfigByKey(String key);

    String getPropertyFromJson(String property, JsonObject jsonObject);

    Optional<View> getNavigationBarRootView();

    void removeCountDownDialogIfNeeded();

    void setRecentCallType(int type);

    boolean isOnSuperPrivacyMode();

    Optional<Display> getCarDisplay();

    void showCountDownDialog(String tip);

    List<BaseAppInfo> getCarMediaAppList();

    boolean isLoadAllAppFinished();

    boolean isMapApp(String packageName);

    boolean isHwMusicSupportVoice();

    boolean isCarVisionDeviceBnetwork();

    String getHwMusicPkgName();

    List<BaseAppInfo> getAllMobileMediaAppInfo();

    List<BaseAppInfo> getAllMobileMapAppInfo();

    boolean isSolvoToActivityShowing();

    String getPhoneBrand();

    Optional<BaseAppInfo> getAppInfoByAppName(String appName);

    boolean isAvailableOnDraleRia(String pkgName);

    int startActivityForResultSafely(Context context, Intent connectSettingIntent);

    boolean isAutoCruiseSwitchOn();

    void setAutoCruiseState(boolean isChecked);
}
