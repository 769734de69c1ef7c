/*
 * Singleton that resolves and stores the default map, media and contact apps of the car launcher.
 * Apps come from the launcher's app list, optionally filtered by ThirdAppAuthMgr, and are grouped
 * by AppInfo type: 2 for map, 4 for media, 5 for contacts. Each getter rebinds its cached AppInfo
 * to the fresh entry with the same package, drops it when the package is gone, and then falls back
 * to a saved or configured package and finally to the first app of that type. setDefaultApp
 * persists a choice in the "default_app" preferences, updates the cache, refreshes AppListWindow
 * for map and media, and notifies listeners. Media packages also carry flags (1 music, 2 audio, 4
 * news) that decide which per-type preference keys they are written to.
 */
package com.huawei.draleria.common.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.common.auth.ThirdAppAuthMgr;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.launcher.LauncherModel;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.draleria.launcher.app.LauncherAppState;
import com.huawei.draleria.launcher.app.model.AllAppsList;
import com.huawei.hicar.launcher.app.model.AppInfo;

import app.adapter.AppListWindow;

import app.util3.DraleRiaLog;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import mobile.app.MobileAppUtils;

/**
 * 默认 app 管理
 *
 */
public class CarDefaultAppManager {
    /**
     * Read once when the class loads. When the system property is unset, the value falls back to
     * "com.android.contacts".
     */
    public static final String DEFAULT_CONTACTS_PACKAGE = SystemPropertiesEx.get(
            "ro.packagename.contacts", "com.android.contacts");

    private static CarDefaultAppManager instance;

    /**
     * Copy-on-write lets notifyDefaultAppChange iterate while listeners are added or removed,
     * without concurrent-modification errors.
     */
    private List<ICarDefaultAppChangeListen> listeners = new CopyOnWriteArrayList<>();

    /**
     * Cached default map app. It is replaced by the matching fresh entry, or set to null, on each
     * getDefaultMapApp call.
     */
    private AppInfo mapApp = null;

    // 非试用地图
    private AppInfo nonTrialApp = null;

    private AppInfo mediaApp = null;

    /**
     * Filled from string-array resources in the constructor, like the audio and news lists. They
     * supply the flag fallback in getMediaTypeFlags and the last-resort candidates in
     * getDefaultPackage, in resource order.
     */
    private List<String> musicTypePackages;

    private List<String> audioTypePackages;

    private List<String> newsTypePackages;

    /**
     * 记录非试用地图应用
     */
    private void setNonTrialApp(AppInfo appInfo) {
        if (appInfo == null || TextUtils.isEmpty(appInfo.getPackageName())) {
            DraleRiaLog.error("CarDefaultAppManager ", "empty appInfo");
            return;
        }
        // A trial app leaves any earlier non-trial app recorded.
        if (!appInfo.isTrialApp()) {
            nonTrialApp = appInfo;
        }
    }

    /**
     * 持久化联系人应用
     *
     * @param packageName 包名
     */
    private void saveContactPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.error("CarDefaultAppManager ", "setDefaultCarContactApp invalid param");
            return;
        }
        DraleRiaLog.debug("CarDefaultAppManager ", "setDefaultCarContactApp packageName = " + packageName);
        SharedPreferences sp = CarApplication.getAppContext().getSharedPreferences(
                "default_app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("default_car_contact", packageName);
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }

    private String carMapPackage = null;

    private String carMediaPackage = null;

    /**
     * 持久化地图应用
     *
     * @param packageName 包名
     */
    private void saveMapPackage(String packageName) {
        // carMapPackage only mirrors the last value this instance wrote and starts as null. The
        // first call after creation therefore always writes, even if the stored value is the same.
        if (packageName == null || packageName.equals(carMapPackage)) {
            DraleRiaLog.error("CarDefaultAppManager ", "no need update map package");
            return;
        }
        DraleRiaLog.error("CarDefaultAppManager ", "setDefaultCarMap packageName = " + packageName);
        carMapPackage = packageName;
        SharedPreferences sp = CarApplication.getAppContext().getSharedPreferences(
                "default_app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("default_car_map", packageName);
        editor.commit();
    }

    /**
     * 持久化多媒体应用
     *
     * @param packageName 包名
     */
    private void saveMediaPackage(String packageName) {
        if (packageName == null || packageName.equals(carMediaPackage)) {
            DraleRiaLog.error("CarDefaultAppManager ", "no need update media package");
            return;
        }
        carMediaPackage = packageName;
        SharedPreferences sp = CarApplication.getAppContext().getSharedPreferences(
                "default_app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("default_car_media", packageName);
        // Example: flags 3 (music plus audio) write the package under the music and audio keys but
        // not news. Flags 0 write only default_car_media.
        int mediaType = getMediaTypeFlags(packageName);
        DraleRiaLog.debug("CarDefaultAppManager ", "setDefaultCarMediaApp packageName = "
                + packageName + " mediaType: " + mediaType);
        if ((mediaType & 1) != 0) {
            editor.putString("default_car_media_music", packageName);
        }
        if ((mediaType & 2) != 0) {
            editor.putString("default_car_media_audio", packageName);
        }
        if ((mediaType & 4) != 0) {
            editor.putString("default_car_media_news", packageName);
        }
        editor.commit();
    }

    /**
     * Only in-memory state is reset, including every listener. The packages stored in
     * SharedPreferences stay.
     */
    private void clearDefaultApps() {
        mapApp = null;
        contactApp = null;
        mediaApp = null;
        nonTrialApp = null;
        if (listeners != null) {
            listeners.clear();
        }
    }

    private String getSavedMapPackage() {
        SharedPreferences sp = CarApplication.getAppContext().getSharedPreferences(
                "default_app", Context.MODE_PRIVATE);
        // Without a saved value, a fixed package name is returned, so this result is empty only if
        // an empty string was saved.
        return sp.getString("default_car_map", "com.baidu.BaiduMap");
    }

    /**
     * Synchronized on the class so concurrent first calls create a single instance.
     */
    public static synchronized CarDefaultAppManager getInstance() {
        if (instance == null) {
            instance = new CarDefaultAppManager();
        }
        return instance;
    }

    /**
     * Reads resources through CarApplication.getAppContext, so the application context must exist
     * before the first getInstance call.
     */
    private CarDefaultAppManager() {
        musicTypePackages = Arrays.asList(CarApplication.getAppContext()
                .getResources().getStringArray(R.array.media_type_music));
        audioTypePackages = Arrays.asList(CarApplication.getAppContext()
                .getResources().getStringArray(R.array.media_type_audio));
        newsTypePackages = Arrays.asList(CarApplication.getAppContext()
                .getResources().getStringArray(R.array.media_type_news));
    }

    public String getDefaultAudioPackage() {
        return "bubei.tingshu";
    }

    /**
     * 依次取已保存的、默认的、候选列表中的可用应用
     */
    private String getDefaultPackage(String soString, String defaultPkgName, List<String> typePackages) {
        // Each candidate must be installed (CommonUtil.isAppInstalled). When none does, the result is an
        // empty string, not null.
        String savedPackage = CarApplication.getAppContext().getSharedPreferences(
                "default_app", Context.MODE_PRIVATE).getString(soString, "");
        if (!TextUtils.isEmpty(savedPackage) && CommonUtil.isAppInstalled(savedPackage)) {
            return savedPackage;
        }

        if (!TextUtils.isEmpty(defaultPkgName) && CommonUtil.isAppInstalled(defaultPkgName)) {
            return defaultPkgName;
        }

        // The first installed package in resource order wins when neither the saved nor the
        // default package is installed.
        for (String packageName : typePackages) {
            if (CommonUtil.isAppInstalled(packageName)) {
                return packageName;
            }
        }
        return "";
    }

    /**
     * Example: mediaType 2 or 6 uses the audio key, list and fixed audio package, so 6 (audio plus
     * news) resolves as audio. 4 uses news. Any other value, such as 1, 3 or 7, uses music with
     * CommonUtil.getMusicPkgName.
     */
    public String getDefaultMediaPackage(int mediaType) {
        String defaultPkgName = CommonUtil.getMusicPkgName();
        List<String> typePackages = musicTypePackages;
        String soString = "default_car_media_music";

        switch (mediaType) {
            case 2:
            case 6:
                typePackages = audioTypePackages;
                soString = "default_car_media_audio";
                defaultPkgName = "bubei.tingshu";
                break;
            case 4:
                typePackages = newsTypePackages;
                soString = "default_car_media_news";
                defaultPkgName = "com.tencent.news";
                break;
            default:
                break;
        }
        return getDefaultPackage(soString, defaultPkgName, typePackages);
    }

    /**
     * 获取非试用的地图应用
     */
    public synchronized Optional<AppInfo> getNonTrialMapApp() {
        // A cached value is returned without checking it against the current map list. Without a
        // cache, the first non-trial map app is returned but not stored.
        if (nonTrialApp != null) {
            return Optional.of(nonTrialApp);
        }
        for (AppInfo appInfo : getMapApps()) {
            if (!appInfo.isTrialApp()) {
                return Optional.of(appInfo);
            }
        }
        return Optional.empty();
    }

    /**
     * 获取默认的导航应用
     */
    public synchronized AppInfo getDefaultMapApp() {
        List<AppInfo> mapAppList = getMapApps();
        if (mapApp != null && mapApp.getPackageName() != null) {
            boolean isContains = false;
            // Rebinding to the list's own entry keeps the cache in step with the latest AppInfo
            // for the same package.
            for (AppInfo appInfo : mapAppList) {
                if (mapApp.getPackageName().equals(appInfo.getPackageName())) {
                    mapApp = appInfo;
                    isContains = true;
                    break;
                }
            }
            if (!isContains) {
                mapApp = null;
            }
        }
        // 默认的导航应用未被初始化
        if (mapApp == null || mapApp.getPackageName() == null) {
            DraleRiaLog.debug("CarDefaultAppManager ", "default map app uninitialized");
            // Example: the saved package is missing from the list, so mapApp stays null and the
            // first map app is used. With an empty list, null is returned.
            String mapPackage = getSavedMapPackage();
            if (!TextUtils.isEmpty(mapPackage)) {
                Optional<AppInfo> appInfoOpt = getMapAppByPackageName(mapPackage);
                mapApp = appInfoOpt.isPresent() ? appInfoOpt.get() : null;
            }
            // 之前保存默认导航应用为null或不再安装
            if (mapApp == null && !mapAppList.isEmpty()) {
                DraleRiaLog.debug("CarDefaultAppManager ", "get the first map app as default CarMap application");
                mapApp = mapAppList.get(0);
            }
        }
        return mapApp;
    }

    /**
     * 获取默认的多媒体应用
     */
    public synchronized AppInfo getDefaultMediaApp() {
        // Despite its name, this list holds the media apps (type 4).
        List<AppInfo> mapAppList = getMediaApps();
        if (mediaApp != null && mediaApp.getPackageName() != null) {
            boolean isContains = false;
            for (AppInfo appInfo : mapAppList) {
                if (mediaApp.getPackageName().equals(appInfo.getPackageName())) {
                    mediaApp = appInfo;
                    isContains = true;
                    break;
                }
            }
            if (!isContains) {
                mediaApp = null;
            }
        }
        // 默认的多媒体应用未被初始化
        if (mediaApp == null || mediaApp.getPackageName() == null) {
            DraleRiaLog.debug("CarDefaultAppManager ", "default media app uninitialized");
            // Passing true makes the music package from CommonUtil.getMusicPkgName the fallback
            // when nothing is saved.
            String mediaPackage = getSavedMediaPackage(true);
            if (!TextUtils.isEmpty(mediaPackage)) {
                // 选取保存到列表中应用
                for (AppInfo appInfo : mapAppList) {
                    if (mediaPackage.equals(appInfo.getPackageName())) {
                        mediaApp = appInfo;
                        break;
                    }
                }
            } else {
                DraleRiaLog.error("CarDefaultAppManager ", "get default media app is null");
            }
            // 之前保存默认多媒体应用为null或不再安装
            if (mediaApp == null && !mapAppList.isEmpty()) {
                DraleRiaLog.debug("CarDefaultAppManager ", "get the first media app as default CarMedia application");
                mediaApp = mapAppList.get(0);
            }
        }
        return mediaApp;
    }

    /**
     * 根据包名查询地图应用
     *
     * @param packageName 包名
     * @return 找到为应用信息，未找到为empty
     */
    public Optional<AppInfo> getMapAppByPackageName(@NonNull String packageName) {
        // An empty string is rejected here, so callers get empty rather than a scan that cannot
        // match.
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.error("CarDefaultAppManager ", "getMapAppByPackageName,packageName is null");
            return Optional.empty();
        }
        for (AppInfo appInfo : getMapApps()) {
            if (packageName.equals(appInfo.getPackageName())) {
                return Optional.ofNullable(appInfo);
            }
        }

        return Optional.empty();
    }

    public String getSavedMediaPackage(boolean immediatelySave) {
        SharedPreferences sp = CarApplication.getAppContext().getSharedPreferences(
                "default_app", Context.MODE_PRIVATE);
        // With nothing saved, the result is the music package name when immediatelySave is true,
        // and an empty string otherwise.
        return sp.getString("default_car_media",
                immediatelySave ? CommonUtil.getMusicPkgName() : "");
    }

    /**
     * 获取多媒体类型组合的整型值
     */
    public int getMediaTypeFlags(String packageName) {
        Object mediaType = LauncherAppsCompat.getInstance(CarApplication.getAppContext())
                .getApplicationMetaDataObject(packageName, "com.huawei.draleria.support.voicesearch.type");
        // Metadata counts only when it is an Integer from 1 to 7. Any other type, including absent
        // metadata, becomes 0.
        int flagComponent = mediaType instanceof Integer ? (Integer) mediaType : 0;
        if (flagComponent >= 1 && flagComponent <= 7) {
            return flagComponent;
        }
        // Example: metadata 9 or absent, with the package in the music and news lists, gives 1 + 4
        // = 5. A package in no list gives 0.
        flagComponent = musicTypePackages.contains(packageName) ? 1 : 0;
        flagComponent += audioTypePackages.contains(packageName) ? 2 : 0;
        flagComponent += newsTypePackages.contains(packageName) ? 4 : 0;
        return flagComponent;
    }

    /**
     *根据应用包名, 获取应用信息
     * @param packageName 包名
     * @param modeName 模式
     * @return 匹配的应用信息,未匹配到为空
     */
    public Optional<AppInfo> getMediaInfoByPackageName(String packageName, ModeName modeName) {
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.error("CarDefaultAppManager ", "getMediaInfoByPackageName, null packageName");
            return Optional.empty();
        }

        List<AppInfo> periodAppList = new ArrayList<>(0);
        // PHONE_ALONE takes its candidates from MobileAppUtils. Every other mode searches the
        // launcher's media apps.
        if (modeName != ModeName.PHONE_ALONE) {
            periodAppList.addAll(getInstance().getMediaApps());
        } else {
            periodAppList.addAll(MobileAppUtils.getCarMediaApps());
        }
        for (AppInfo appInfo : periodAppList) {
            if (packageName.equals(appInfo.getPackageName())) {
                return Optional.ofNullable(appInfo);
            }
        }
        return Optional.empty();
    }

    /**
     * 基于第三方app鉴权机制, 鉴别是否有该app的访问权限
     * @param packageName 应用包名
     * @return 是否有权限
     */
    public boolean hasAccessPermission(String packageName) {
        // Either the icon permission or the card permission is enough. The icon check runs first
        // and decides the result alone when it passes.
        return ThirdAppAuthMgr.getInstance().isPermittedStrict(packageName, null,
                ThirdPermissionEnum.ICON_ACCESS_PERMISSION)
                || ThirdAppAuthMgr.getInstance().isPermittedStrict(packageName, null,
                ThirdPermissionEnum.CARD_ACCESS_PERMISSION);
    }

    public void registerListener(ICarDefaultAppChangeListen listen) {
        // Null and already-registered listeners are ignored, so each listener is called at most
        // once per change.
        if (listen == null || listeners.contains(listen)) {
            return;
        }
        DraleRiaLog.debug("CarDefaultAppManager ", "add DefaultAppChangeListen");
        listeners.add(listen);
    }

    public void unregisterListener(ICarDefaultAppChangeListen listen) {
        if (listen == null || !listeners.contains(listen)) {
            return;
        }
        DraleRiaLog.debug("CarDefaultAppManager ", "remove DefaultAppChangeListen");
        listeners.remove(listen);
    }

    /**
     * 发送应用变化通知
     *
     * @param appInfo 变化的应用
     */
    private void notifyDefaultAppChange(AppInfo appInfo) {
        // Runs on the caller's thread. When called from setDefaultApp, the manager's lock is still
        // held while listeners run.
        for (ICarDefaultAppChangeListen listen : listeners) {
            listen.onDefaultAppChange(appInfo);
        }
    }

    public static synchronized void release() {
        if (instance != null) {
            // Cached apps and listeners are cleared before the instance is dropped, so a later
            // getInstance rebuilds from preferences.
            instance.clearDefaultApps();
        }
        instance = null;
    }

    /**
     * 设置默认应用
     *
     * @param appInfo appInfo
     */
    public synchronized void setDefaultApp(AppInfo appInfo) {
        // The branch is chosen by AppInfo type. Other types are only logged, yet listeners are
        // still notified below.
        if (appInfo == null) {
            DraleRiaLog.error("CarDefaultAppManager ", "setDefaultApp invalid param");
            return;
        } else if (appInfo.getType() == 2) {
            // 更新默认地图应用
            saveMapPackage(appInfo.getPackageName());
            setNonTrialApp(appInfo);
            mapApp = appInfo;
            AppListWindow.getInstance().refreshAppList(2);
        } else if (appInfo.getType() == 4) {
            saveMediaPackage(appInfo.getPackageName());
            mediaApp = appInfo;
            AppListWindow.getInstance().refreshAppList(4);
        } else if (appInfo.getType() == 5) {
            saveContactPackage(appInfo.getPackageName());
            contactApp = appInfo;
        } else {
            DraleRiaLog.error("CarDefaultAppManager ", "setDefaultApp : " + appInfo.getPackageName()
                    + ", type:" + appInfo.getType());
        }
        notifyDefaultAppChange(appInfo);
    }

    /**
     * Volatile so a value set on one thread is seen by getDefaultContactApp on another. The value
     * 1 applies only to the next matching lookup and is then reset to -1.
     */
    private volatile int callType = -1;

    public void setCallType(int type) {
        callType = type;
    }

    public List<AppInfo> getContactApps() {
        return getAppsByType(5);
    }

    private AppInfo contactApp = null;

    /**
     * 获取默认的联系人应用
     */
    public synchronized AppInfo getDefaultContactApp() {
        List<AppInfo> contactAppList = getContactApps();
        DraleRiaLog.debug("CarDefaultAppManager ", "callType = " + callType);
        // Example: with callType 1 and a system contacts app in the list, that app is returned and
        // callType goes back to -1. The cached contactApp is not changed.
        if (callType == 1) {
            for (AppInfo appInfo : contactAppList) {
                if ("com.android.contacts".equals(appInfo.getPackageName())
                        || DEFAULT_CONTACTS_PACKAGE.equals(appInfo.getPackageName())) {
                    setCallType(-1);
                    return appInfo;
                }
            }
        }
        if (contactApp != null && contactApp.getPackageName() != null) {
            boolean isContains = false;
            for (AppInfo appInfo : contactAppList) {
                if (contactApp.getPackageName().equals(appInfo.getPackageName())) {
                    contactApp = appInfo;
                    isContains = true;
                    break;
                }
            }
            if (!isContains) {
                contactApp = null;
            }
        }
        if (contactApp == null || contactApp.getPackageName() == null) {
            DraleRiaLog.debug("CarDefaultAppManager ", "default contact app uninitialized");
            // The fallback uses CommonUtil.getContactsPkgName, not the package stored by
            // saveContactPackage.
            String contactPkgName = CommonUtil.getContactsPkgName();
            // With no contacts package configured, the current cache is returned unchanged, which
            // can be null.
            if (contactPkgName == null || contactPkgName.isEmpty()) {
                DraleRiaLog.error("CarDefaultAppManager ", "get default contact app is null");
                return contactApp;
            }
            for (AppInfo appInfo : contactAppList) {
                if (contactPkgName.equals(appInfo.getPackageName())) {
                    contactApp = appInfo;
                    break;
                }
            }
            // 如果联系人为null则设置为默认值
            if (contactApp == null && !contactAppList.isEmpty()) {
                DraleRiaLog.debug("CarDefaultAppManager ", "get the first contact app as default CarContact application");
                contactApp = contactAppList.get(0);
            }
        }
        return contactApp;
    }

    /**
     * 获取持久化默认联系人应用
     *
     * @return 包名
     */
    public String getSavedContactPackage() {
        SharedPreferences sp = CarApplication.getAppContext().getSharedPreferences(
                "default_app", Context.MODE_PRIVATE);
        // Falls back to DEFAULT_CONTACTS_PACKAGE when nothing was saved.
        return sp.getString("default_car_contact", DEFAULT_CONTACTS_PACKAGE);
    }

    public List<AppInfo> getMapApps() {
        return getAppsByType(2);
    }

    public List<AppInfo> getMediaApps() {
        return getAppsByType(4);
    }

    /**
     * 根据包名查询车载多媒体应用
     *
     * @param packageName 包名
     * @return 找到为应用信息，未找到为empty
     */
    public Optional<AppInfo> getCarMediaInfoByPackageName(@NonNull String packageName) {
        return getMediaInfoByPackageName(packageName, ModeName.CAR_ALONE);
    }

    public List<AppInfo> getAppsByType(int type) {
        // Each call rebuilds the full list through getAllApps and keeps only exact type matches.
        // An unloaded model yields an empty list.
        List<AppInfo> appList = new ArrayList<>(1);
        for (AppInfo appInfo : getAllApps()) {
            if (appInfo.getType() == type) {
                appList.add(appInfo);
            }
        }
        return appList;
    }

    /**
     * 获取所有普通应用
     */
    public List<AppInfo> getAllApps() {
        LauncherAppState appState = LauncherAppState.getInstance();
        // Each missing layer of the launcher model yields a new empty list instead of null.
        if (appState == null) {
            DraleRiaLog.error("CarDefaultAppManager ", "app data load error LauncherAppState null");
            return new ArrayList<>(1);
        }
        LauncherModel model = appState.getModel();
        if (model == null) {
            DraleRiaLog.error("CarDefaultAppManager ", "app data load error model null");
            return new ArrayList<>(1);
        }
        AllAppsList appsList = model.getAllAppsList();
        if (appsList == null) {
            DraleRiaLog.error("CarDefaultAppManager ", "app data load error allAppsList null");
            return new ArrayList<>(1);
        }

        // The model's data is copied, so the filter below gets this new list rather than the
        // model's own.
        ArrayList<AppInfo> allApps = new ArrayList<>(appsList.getData());
        Optional<String> token = CommonUtil.getOptionalStr();
        // Without a value from CommonUtil.getOptionalStr, all launcher apps are returned
        // unfiltered.
        if (token.isPresent()) {
            ThirdAppAuthMgr.getInstance().filterLauncherApps(token.get(), allApps);
        }
        return allApps;
    }

    /**
     * 根据包名查询应用
     *
     * @param packageName 包名
     * @return 找到为应用信息，未找到为empty
     */
    public Optional<AppInfo> getAppByPackageName(@NonNull String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.error("CarDefaultAppManager ", "getAppByPackageName,packageName is null");
            return Optional.empty();
        }
        for (AppInfo appInfo : getAllApps()) {
            if (packageName.equals(appInfo.getPackageName())) {
                return Optional.ofNullable(appInfo);
            }
        }
        return Optional.empty();
    }

    /**
     * 默认 app 变化监听
     */
    public interface ICarDefaultAppChangeListen {
        /**
         * 默认 app 变更回调
         *
         * @param appInfo 变更后的 app
         */
        void onDefaultAppChange(AppInfo appInfo);
    }
}
