package com.huawei.draleria.common;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.common.auth.ThirdAppAuthMgr;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.launcher.LauncherModel;
import com.huawei.draleria.launcher.app.LauncherAppState;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.draleria.launcher.app.model.AllAppsList;
import com.huawei.hicar.launcher.app.model.AppInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import constants.ExtraConstants;

import settings.CarSettingsManager;

import app.util3.DraleRiaLog;

/**
 * Default application management class.
 */
public class CarDefaultAppManager {
    /**
     * Common contact application package name
     */
    public static final String DEFAULT_CONTACT_PACKAGE = SystemPropertiesEx.get(
            "ro.packagename.contacts", "com.android.contacts");

    /**
     * Sharing Preferences
     */
    private static final String SHARED_PREFERENCES_NAME = "default_app";
    /**
     * All default-app keys live in the single "default_app" preferences file.
     */
    private static final String MAP_KEY_NAME = "default_car_map";
    private static final String MEDIA_KEY_NAME = "default_car_media";
    private static final String MUSIC_KEY_NAME = "default_car_media_music";
    private static final String AUDIO_KEY_NAME = "default_car_media_audio";
    private static final String NEWS_KEY_NAME = "default_car_media_news";
    private static final String CONTACT_KEY_NAME = "default_car_contact";
    private static final String DRALERIA_VOICE_SEARCH_TYPE = "com.huawei.draleria.support.voicesearch.type";
    private static final CarDefaultAppManager INSTANCE = new CarDefaultAppManager();
    private static final Object LISTENER_LOCK = new Object();
    /**
     * Holds the last package written in this process; it starts null, so the first call to
     * setDefaultCarMap always writes.
     */
    private String mapPackage = null;
    private String mediaPackage = null;

    /**
     * The listeners for default-application change
     */
    private List<ICarDefaultAppChangeListen> changeListeners = new ArrayList<>(
            1);
    // Call type; 1 makes the system contact app the default contact app
    private volatile int callType = -1;
    /**
     * These cached AppInfo objects are checked against the installed list on each resolve and
     * replaced by the list's instance.
     */
    private AppInfo mapApp = null;
    private AppInfo nonTrialMapApp = null;
    private AppInfo mediaApp = null;
    private AppInfo contactApp = null;
    /**
     * These resource lists give the media type bits (music 1, audio 2, news 4) when a package
     * declares no valid type in its metadata.
     */
    private List<String> musicApps = Arrays
            .asList(CarApplication.getInstance().getResources()
                    .getStringArray(R.array.media_type_music));
    private List<String> audioApps = Arrays
            .asList(CarApplication.getInstance().getResources()
                    .getStringArray(R.array.media_type_audio));
    private List<String> newsApps = Arrays
            .asList(CarApplication.getInstance().getResources()
                    .getStringArray(R.array.media_type_news));

    private CarDefaultAppManager() {
    }

    /**
     * Set the package names for the default Car map application.
     * @param packageName An instance of String represents package name.
     */
    private void setDefaultCarMap(String packageName) {
        // Null or unchanged packages skip the preference write.
        if (packageName == null || packageName.equals(mapPackage)) {
            DraleRiaLog.warn("CarDefaultAppManager ", "no need update map package");
            return;
        }
        DraleRiaLog.warn("CarDefaultAppManager ", "setDefaultCarMap packageName = " + packageName);
        mapPackage = packageName;
        SharedPreferences.Editor editor = CarApplication.getInstance().getSharedPreferences(
                SHARED_PREFERENCES_NAME, 0).edit();
        editor.putString(MAP_KEY_NAME, packageName);
        // commit writes synchronously, so the value is stored before this method returns.
        editor.commit();
    }

    /**
     * Set the package names for the default Car media application.
     *
     * @param packageName An instance of String represents package name.
     */
    private void setDefaultCarMediaApp(String packageName) {
        if (packageName == null || packageName.equals(mediaPackage)) {
            DraleRiaLog.warn("CarDefaultAppManager ", "no need update media package");
            return;
        }
        mediaPackage = packageName;
        SharedPreferences.Editor editor = CarApplication.getInstance().getSharedPreferences(
                SHARED_PREFERENCES_NAME, 0).edit();
        editor.putString(MEDIA_KEY_NAME, packageName);
        // Each bit writes one per-type key. For example, a type of 5 writes the music and news
        // keys and leaves the audio key holding whatever was there before.
        int mediaType = getMediaTypeFlags(packageName);
        DraleRiaLog.info("CarDefaultAppManager ", "setDefaultCarMediaApp packageName = "
                + packageName + " mediaType: " + mediaType);
        if ((mediaType & 1) != 0) {
            editor.putString(MUSIC_KEY_NAME, packageName);
        }
        if ((mediaType & 2) != 0) {
            editor.putString(AUDIO_KEY_NAME, packageName);
        }
        if ((mediaType & 4)!= 0) {
            editor.putString(NEWS_KEY_NAME, packageName);
        }
        editor.commit();
    }

    /**
     * Unlike map and media, there is no same-value check, so every non-empty package is written.
     */
    private void setDefaultCarContactApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn("CarDefaultAppManager ", "setDefaultCarContactApp invalid param");
            return;
        }
        DraleRiaLog.info("CarDefaultAppManager ", "setDefaultCarContactApp packageName = " + packageName);
        SharedPreferences.Editor editor = CarApplication.getInstance().getSharedPreferences(
                SHARED_PREFERENCES_NAME, 0).edit();
        editor.putString(CONTACT_KEY_NAME, packageName);
        editor.commit();
    }

    /**
     * Find installed apps of the given type.
     *
     * @param type App type
     * @return The list of the AppInfo of that type.
     */
    private List<AppInfo> getAppsByType(int type) {
        // Returns a new list that is empty when launcher data is not ready or no app has the type.
        List<AppInfo> appInfoArrayList = new ArrayList<>(1);
        for (AppInfo appInfo : getAllApps()) {
            if (appInfo.getType() == type) {
                appInfoArrayList.add(appInfo);
            }
        }
        return appInfoArrayList;
    }

    /**
     * get all installed Apps
     *
     * @return all AppInfo list
     */
    public List<AppInfo> getAllApps() {
        LauncherAppState launcherAppState = LauncherAppState.getInstance();
        if (launcherAppState == null) {
            DraleRiaLog.warn("CarDefaultAppManager ", "app data load error LauncherAppState null");
            return new ArrayList<>(1);
        }
        LauncherModel launcherModel = launcherAppState.getModel();
        if (launcherModel == null) {
            DraleRiaLog.warn("CarDefaultAppManager ", "app data load error model null");
            return new ArrayList<>(1);
        }
        AllAppsList allAppsList = launcherModel.getAllAppsList();
        if (allAppsList == null) {
            DraleRiaLog.warn("CarDefaultAppManager ", "app data load error allAppsList null");
            return new ArrayList<>(1);
        }
        // The authorization filter gets a copy, so any change it makes leaves the launcher's list
        // untouched. With no uid the full list is returned.
        List<AppInfo> appInfoArrayList = new ArrayList<>(allAppsList.getData());
        Optional<String> uid = DefaultAppConfig.getUid();
        if (uid.isPresent()) {
            ThirdAppAuthMgr.getInstance().filterAuthorizedApps(uid.get(), appInfoArrayList);
        }
        return appInfoArrayList;
    }

    /**
     * Find the application info which installed by package name.
     *
     * @param packageName The returned package name.
     * @return AppInfo represents the application info.
     */
    public Optional<AppInfo> getAppByPackageName(@NonNull String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn("CarDefaultAppManager ", "getAppByPackageName,packageName is null");
            return Optional.empty();
        }

        List<AppInfo> appInfoArrayList = getAllApps();
        for (AppInfo appInfo : appInfoArrayList) {
            // The application installed
            if (packageName.equals(appInfo.getPackageName())) {
                return Optional.ofNullable(appInfo);
            }
        }
        return Optional.empty();
    }

    /**
     * Get installed map apps if the default car map uninstall or can't find.
     *
     * @return The list of the AppInfo represents map app.
     */
    public synchronized Optional<AppInfo> findDefaultMapApp() {
        // The cached non-trial map app is returned as-is, without checking the installed list.
        if (nonTrialMapApp != null) {
            return Optional.of(nonTrialMapApp);
        }
        for (AppInfo appInfo : getMapApps()) {
            if (!appInfo.isTrialApp()) {
                return Optional.of(appInfo);
            }
        }
        return Optional.empty();
    }

    /**
     * get a default contact app
     *
     * @return AppInfo represents the application info.
     */
    public synchronized AppInfo getDefaultContactApp() {
        // Resolution order: a pending call type of 1, then the cached app if still installed, then
        // the saved package, then the first installed contact app. Returns null only when nothing
        // matches and the list is empty.
        List<AppInfo> appInfoArrayList = getContactApps();
        //获取到此时处于拨打电话的应用
        DraleRiaLog.info("CarDefaultAppManager ", "callType = " + callType);
        if (callType == 1) {
            for (AppInfo appInfo : appInfoArrayList) {
                if (DEFAULT_CONTACT_PACKAGE.equals(appInfo.getPackageName())
                        || ExtraConstants.DRALERIA_SETTINGS.equals(appInfo.getPackageName())) {
                    // Call type 1 is used once. Resetting it sends the next call through the
                    // normal path.
                    setCallType(-1);
                    return appInfo;
                }
            }
        }
        if (this.contactApp != null && this.contactApp.getPackageName() != null) {
            for (AppInfo app : appInfoArrayList) {
                if (this.contactApp.getPackageName().equals(app.getPackageName())) {
                    this.contactApp = app;
                    return app;
                }
            }
            // The cached app is no longer installed, so it is dropped before falling back to the
            // saved package.
            contactApp = null;
        }
        DraleRiaLog.info("CarDefaultAppManager ", "default contact app uninitialized");
        String packageName = getSavedContactPackage();
        if (packageName == null || packageName.isEmpty()) {
            DraleRiaLog.warn("CarDefaultAppManager ", "get default contact app is null");
            return contactApp;
        }
        for (AppInfo app : appInfoArrayList) {
            if (packageName.equals(app.getPackageName())) {
                this.contactApp = app;
                break;
            }
        }
        if (this.contactApp == null && !appInfoArrayList.isEmpty()) {
            DraleRiaLog.info("CarDefaultAppManager ", "get the first contact app as default CarContact application");
            this.contactApp = appInfoArrayList.get(0);
        }
        return contactApp;
    }

    /**
     * Get the saved contact app package name.
     *
     * @return An instance of String represents package name.
     */
    public String getSavedContactPackage() {
        SharedPreferences settings = CarApplication.getInstance().getSharedPreferences(
                SHARED_PREFERENCES_NAME, 0);
        // When nothing is saved, this falls back to the system contacts package from
        // ro.packagename.contacts.
        return settings.getString(CONTACT_KEY_NAME, DEFAULT_CONTACT_PACKAGE);
    }

    /**
     * Find the default map app of the car
     *
     * @return AppInfo represents the map app.
     */
    public synchronized AppInfo resolveDefaultMapApp() {
        // Uses the same order as contacts: cached if still installed, then saved package, then
        // first map app. Returns null only when no map app is installed.
        List<AppInfo> appInfoArrayList = getMapApps();
        if (mapApp != null && mapApp.getPackageName() != null) {
            for (AppInfo app : appInfoArrayList) {
                if (mapApp.getPackageName().equals(app.getPackageName())) {
                    mapApp = app;
                    return app;
                }
            }
            mapApp = null;
        }
        DraleRiaLog.info("CarDefaultAppManager ", "default map app uninitialized");
        String packageName = getSavedMapPackage();
        if (!TextUtils.isEmpty(packageName)) {
            Optional<AppInfo> appInfoOptional = getMapAppByPackage(packageName);
            // A saved package that is not an installed map app leaves mapApp null, so the
            // first-app fallback below applies.
            mapApp = appInfoOptional.isPresent() ? appInfoOptional.get() : null;
        }
        if (mapApp == null && !appInfoArrayList.isEmpty()) {
            DraleRiaLog.info("CarDefaultAppManager ", "get the first map app as default CarMap application");
            mapApp = appInfoArrayList.get(0);
        }
        return mapApp;
    }

    /**
     * Find the default media app of the car
     *
     * @return AppInfo represents the map app.
     */
    public synchronized AppInfo resolveDefaultMediaApp() {
        List<AppInfo> appInfoArrayList = getMediaApps();
        if (mediaApp != null && mediaApp.getPackageName() != null) {
            for (AppInfo app : appInfoArrayList) {
                if (mediaApp.getPackageName().equals(app.getPackageName())) {
                    mediaApp = app;
                    return app;
                }
            }
            mediaApp = null;
        }
        DraleRiaLog.info("CarDefaultAppManager ", "default media app uninitialized");
        // Passing true makes an unsaved value fall back to DefaultAppConfig's default media
        // package.
        String packageName = getSavedMediaPackage(true);
        // An empty saved package returns here and skips the first-app fallback.
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn("CarDefaultAppManager ", "get default media app is null");
            return mediaApp;
        }
        for (AppInfo app : appInfoArrayList) {
            if (packageName.equals(app.getPackageName())) {
                mediaApp = app;
                break;
            }
        }
        if (mediaApp == null && !appInfoArrayList.isEmpty()) {
            DraleRiaLog.info("CarDefaultAppManager ", "get the first media app as default CarMedia application");
            mediaApp = appInfoArrayList.get(0);
        }
        return mediaApp;
    }

    /**
     * Get fallback media app
     *
     * @return App package name
     */
    public String getFallbackMediaPackage() {
        // Default package for the audio media type when no audio app has been saved.
        return "bubei.tingshu";
    }

    /**
     * Get the saved map app package name.
     *
     * @return An instance of String represents package name.
     */
    private String getSavedMapPackage() {
        SharedPreferences settings = CarApplication.getInstance().getSharedPreferences(SHARED_PREFERENCES_NAME,
                        0);
        return settings.getString(MAP_KEY_NAME, "com.baidu.BaiduMap");
    }

    /**
     * Get the default car media app according to different type.
     *
     * @param type Media type
     * @return Package name
     */
    public String getMediaPackageForType(int type) {
        // Type 2 or 6 maps to the audio key, 4 to the news key, and anything else to the music
        // key. For example, type 6 reads "default_car_media_audio", falling back to the package
        // above.
        String keyName = MUSIC_KEY_NAME;
        String defaultPkg = DefaultAppConfig.getDefaultMediaPackage();
        switch (type) {
            case 2:
            case 6:
                keyName = AUDIO_KEY_NAME;
                defaultPkg = getFallbackMediaPackage();
                break;
            case 4:
                keyName = NEWS_KEY_NAME;
                defaultPkg = "com.tencent.news";
                break;
            default:
                break;
        }
        SharedPreferences settings = CarApplication.getInstance().getSharedPreferences(
                SHARED_PREFERENCES_NAME, 0);
        return settings.getString(keyName, defaultPkg);
    }

    /**
     * Get the default media app package name.
     *
     * @return An instance of String represents package name.
     */
    public String getSavedMediaPackage(boolean isChange) {
        SharedPreferences settings = CarApplication.getInstance().getSharedPreferences(
                SHARED_PREFERENCES_NAME, 0);
        // With isChange false an unsaved value reads as "", so callers can tell "never set" from a
        // stored package.
        return settings.getString(MEDIA_KEY_NAME, isChange ? DefaultAppConfig.getDefaultMediaPackage() : "");
    }

    /**
     * Find the application info which installed by package name.
     *
     * @param packageName The returned package name.
     * @return AppInfo represents the application info.
     */
    public Optional<AppInfo> getMapAppByPackage(@NonNull String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn("CarDefaultAppManager ", "getMapAppByPackageName,packageName is null");
            return Optional.empty();
        }
        List<AppInfo> appInfoArrayList = getMapApps();
        for (AppInfo appInfo : appInfoArrayList) {
            // The application installed
            if (packageName.equals(appInfo.getPackageName())) {
                return Optional.ofNullable(appInfo);
            }
        }
        return Optional.empty();
    }

    /**
     * Find the application info which installed by package name.
     *
     * @param packageName The returned package name.
     * @return AppInfo represents the application info.
     */
    public Optional<AppInfo> getMediaAppByPackage(@NonNull String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn("CarDefaultAppManager ", "getMediaAppByPackageName,packageName is null");
            return Optional.empty();
        }
        List<AppInfo> appInfoArrayList = getMediaApps();
        for (AppInfo appInfo : appInfoArrayList) {
            // The application installed
            if (packageName.equals(appInfo.getPackageName())) {
                return Optional.ofNullable(appInfo);
            }
        }
        return Optional.empty();
    }

    /**
     * Get the media app type of the application
     *
     * @param packageName The full path name of the application package file
     * @return An encoded number indicating the type of each bit.
     * Exp:  00000101: The application supports the music type and the news type.
     */
    public int getMediaTypeFlags(String packageName) {
        Object data = LauncherAppsCompat.getInstance(CarApplication.getInstance())
                .getApplicationMetaDataObject(packageName, DRALERIA_VOICE_SEARCH_TYPE);

        // Missing or non-Integer metadata counts as 0.
        int mediaType = data instanceof Integer ? (int) data : 0;
        // Use the declared type only when it is within the valid range
        if (mediaType >= 1 && mediaType <= 7) {
            return mediaType;
        }
        return (musicApps.contains(packageName) ? 1 : 0)
                + (audioApps.contains(packageName) ? 2 : 0)
                + (newsApps.contains(packageName) ? 4 : 0);
    }

    /**
     * Gets the notify icon Permissions and tile read permissions .
     *
     * @param packageName The returned package name.
     * @return true if the caller has third read permission,false otherwise.
     */
    public boolean hasThirdPartyPermission(String packageName) {
        // Either the icon or the card permission is enough.
        return ThirdAppAuthMgr.getInstance()
                .hasPermission(packageName, null, ThirdPermissionEnum.ICON_ACCESS_PERMISSION)
                || ThirdAppAuthMgr.getInstance()
                .hasPermission(packageName, null, ThirdPermissionEnum.CARD_ACCESS_PERMISSION);
    }

    /**
     * Remove the default application change listener.
     */
    public void removeDefaultAppChangeListener(ICarDefaultAppChangeListen listener) {
        // Null or absent listeners are ignored.
        if (listener == null || !changeListeners.contains(listener)) {
            return;
        }
        DraleRiaLog.info("CarDefaultAppManager ", "remove DefaultAppChangeListen");
        synchronized (LISTENER_LOCK) {
            changeListeners.remove(listener);
        }
    }

    /**
     * Send changes in the default application.
     */
    private void notifyDefaultAppChange(AppInfo appInfo) {
        // Listeners run on the caller's thread while LISTENER_LOCK is held.
        synchronized (LISTENER_LOCK) {
            for (ICarDefaultAppChangeListen listener : changeListeners) {
                listener.onDefaultAppChange(appInfo);
            }
        }
    }

    /**
     * Update nonTrialMapApp
     *
     * @param appInfo: App info
     */
    private void updateNonTrialMapApp(AppInfo appInfo) {
        // A trial app never replaces the cached non-trial map app.
        if (appInfo == null || TextUtils.isEmpty(appInfo.getPackageName())) {
            DraleRiaLog.warn("CarDefaultAppManager ", "empty appInfo");
            return;
        }
        if (!appInfo.isTrialApp()) {
            nonTrialMapApp = appInfo;
        }
    }

    /**
     * set default APP
     *
     * @param appInfo specified app info
     */
    public synchronized void setDefaultApp(AppInfo appInfo) {
        // Type 2 is map, 4 is media and 5 is contact, matching getMapApps, getMediaApps and
        // getContactApps. Each branch saves to preferences before updating the cache. Listeners
        // are notified for any non-null app, including unknown types.
        if (appInfo == null) {
            DraleRiaLog.warn("CarDefaultAppManager ", "setDefaultApp invalid param");
            return;
        }
        if (appInfo.getType() == 2) {
            setDefaultCarMap(appInfo.getPackageName());
            updateNonTrialMapApp(appInfo);
            mapApp = appInfo;
            // The package is committed before settings are told of the change. Contact changes do
            // not notify settings.
            CarSettingsManager.getInstance().onDefaultAppChanged(2);
        } else if (appInfo.getType() == 4) {
            setDefaultCarMediaApp(appInfo.getPackageName());
            mediaApp = appInfo;
            CarSettingsManager.getInstance().onDefaultAppChanged(4);
        } else if (appInfo.getType() == 5) {
            setDefaultCarContactApp(appInfo.getPackageName());
            contactApp = appInfo;
        } else {
            DraleRiaLog.warn("CarDefaultAppManager ", "setDefaultApp : "
                    + appInfo.getPackageName() + ", type:" + appInfo.getType());
        }
        notifyDefaultAppChange(appInfo);
    }

    public void addDefaultAppChangeListener(ICarDefaultAppChangeListen listener) {
        if (listener == null || changeListeners.contains(listener)) {
            return;
        }
        DraleRiaLog.info("CarDefaultAppManager ", "add DefaultAppChangeListen");
        synchronized (LISTENER_LOCK) {
            changeListeners.add(listener);
        }
    }

    public static synchronized CarDefaultAppManager getInstance() {
        return INSTANCE;
    }

    /**
     * A value of 1 is read and reset to -1 by the next getDefaultContactApp call.
     */
    public void setCallType(int callType) {
        this.callType = callType;
    }

    public List<AppInfo> getContactApps() {
        return getAppsByType(5);
    }

    public List<AppInfo> getMapApps() {
        return getAppsByType(2);
    }

    public List<AppInfo> getMediaApps() {
        return getAppsByType(4);
    }

    /**
     * Change of default applications.
     */
    public interface ICarDefaultAppChangeListen {
        void onDefaultAppChange(AppInfo appInfo);
    }
}
