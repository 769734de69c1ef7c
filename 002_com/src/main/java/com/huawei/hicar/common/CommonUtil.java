/*
 * Static helpers for the car-screen side of the app: they resolve theme resources, query the
 * package and activity managers for packages and tasks, convert between bytes, hex, ints, strings
 * and JSON, mask text for logs, read device properties, and forward calls or messages to the car
 * through channel managers. Every member of CommonUtil is static; the nested EventRegistrar is the
 * only type with instance state. The shared state is small: two cached package names, one throttle
 * timestamp, one stored Optional string, and several system properties read once when the class
 * loads. The task helpers are layered, so getTaskInfoByPkgName feeds getTaskIdByPkg,
 * getTaskIdByPkgName and hasRunningTask, while getTaskInfos feeds getTaskInfoByPkg. Many methods
 * answer invalid input with a fallback value such as Optional.empty(), -1, 0, false or an empty
 * array instead of throwing.
 */
package com.huawei.hicar.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.app.HwRecentTaskInfoEx;
import com.huawei.android.app.StatusBarManagerEx;
import com.huawei.android.content.pm.ApplicationInfoEx;
import com.huawei.android.content.res.ResourcesEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.pc.HwPCManagerEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.base.entity.ApplicationType;
import com.huawei.draleria.base.entity.BaseAppInfo;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.draleria.common.anim.AnimManager;
import com.huawei.draleria.common.anim.leashanim.LeashAnimFactory;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.common.audio.change.AudioChangeController;
import com.huawei.draleria.common.auth.ThirdAppAuthMgr;
import com.huawei.draleria.externalapps.nav.client.CarMapController;
import com.huawei.draleria.launcher.app.AppsCustomManager;
import com.huawei.draleria.launcher.app.LauncherAppState;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.launcher.util.BaseAppInfoConverter;
import com.huawei.draleria.launcher.util.ThirdAppControllerUtil;
import com.huawei.draleria.launcher.wallpaper.WallpaperMgr;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.cardata.useractivedisconnect.interfaces.IUserActiveDisconnectMgr;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.mdmp.ui.PromptActivity;
import com.huawei.draleria.systemui.dock.DockSizeManager;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.perception.R;

import app.status.ThirdPartyAppStatusManager;
import app.transfer.AppTransManager;
import bitmap.util.BitmapHelper;
import app.vallavia.CallInNaviManager;
import app.camera.CameraServiceController;
import app.cardata.CarDataChannelManager;
import car.message.CarMessageImpl;
import car.message.ScreenToBackgroundImpl;
import app.config.ConfigurationStatusManager;
import app.devices.DeviceInfoManager;
import app.display6.CarDisplayUtils;
import drivingmode.DrivingModePreferenceMgr;
import app.exception.CarChannelNotFoundException;
import app.font.FontScaleUtils;
import app.hash.HashCalculator;
import mobile.app.MobileAppUtils;
import mode.ModeSwitchContext;
import app.notification.NotificationInfo2;
import app.connect.ActiveReconnectManager;
import app.thread.TaskExecutor;
import app.util3.BroadcastWrapperUtil;
import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用工具类
 */
public class CommonUtil {
    /**
     * Charset used by bytesToString and stringToBytes, so both directions encode and decode the
     * same way.
     */
    public static final Charset UTF8 = Charset.forName("UTF-8");

    private static final String TAG = "CommonUtil ";

    /**
     * Read once at class load. It is true unless the region property equals CN ignoring case, so
     * an unset property (read as empty) counts as not CN. It is not the exact complement of
     * IS_CN_REGION: for a lowercase "cn", both isCnRegion() and isNotCnRegionFlag() return false.
     */
    private static final boolean mIsNotCnRegion = !"CN".equalsIgnoreCase(
            SystemPropertiesEx.get("ro.product.locale.region", ""));

    /**
     * Filled by getMusicPkgName on the first successful lookup. While no candidate passes, it
     * stays empty, so every later call repeats the checks.
     */
    private static String sMusicPackageName = "";

    /**
     * Filled by getContactsPkgName once a candidate package passes the permission check. It stays
     * empty, and the lookup repeats, until one does.
     */
    private static String sContactsPackageName = "";

    /**
     * Both property values are read once at class load with an empty default and are returned
     * unchanged by getOemName and getBrand.
     */
    private static final String OEM_NAME = SystemPropertiesEx.get("ro.hw.oemName", "");

    private static final String BRAND = SystemPropertiesEx.get("ro.product.brand", "");

    /**
     * An exact, case-sensitive match of the brand property against a fixed literal, computed once
     * at class load.
     */
    private static final boolean IS_HONOR_BRAND = "HONOR".equals(
            SystemPropertiesEx.get("ro.product.brand"));

    /**
     * A case-sensitive comparison with CN, unlike mIsNotCnRegion which ignores case.
     */
    private static final boolean IS_CN_REGION = "CN".equals(
            SystemPropertiesEx.get("ro.product.locale.region"));

    /**
     * Written only by setOptionalStr and read only by getOptionalStr. It starts empty, and nothing
     * else in the class reads or changes it.
     */
    private static Optional<String> optionalStr = Optional.empty();

    /**
     * Loaded once from a string-array resource and wrapped unmodifiable. findAppInfo treats any
     * two names that both appear here as the same app.
     */
    private static final List<String> DRALERIA_APP_NAME_LIST = Collections.unmodifiableList(
            Arrays.asList(VoiceStringUtil.getStringArray(R.array.common_util_array)));

    /**
     * The elapsedRealtime value of the last call that isWithinThrottle let through. It starts at 0
     * and is shared by all callers, whatever interval each one passes.
     */
    private static long lastThrottleTime = 0L;

    /**
     * 根据主题颜色id和Context获取颜色
     *
     * @param appContext 上下文
     * @param colorResId 主题颜色id
     * @return 颜色值
     */
    public static int getThemeColor(@NonNull Context appContext, int colorResId) {
        // resolveThemeResId returns 0 when the attribute does not resolve to a resource. That case
        // and invalid input both come back as -1, and nothing else is checked before getColor.
        if (appContext == null || colorResId <= 0) {
            return -1;
        }
        // The attribute is first mapped through the current theme to the concrete color resource
        // it references, and only that resource id is passed to getColor.
        int colorId = resolveThemeResId(appContext, colorResId);
        if (colorId == 0) {
            return -1;
        }
        return appContext.getColor(colorId);
    }

    /**
     * 根据主题值Id和Context 获取值
     *
     * @param appContext 上下文
     * @param dimenResId 主题值Id
     * @return 值.
     */
    public static float getThemeDimension(@NonNull Context appContext, int dimenResId) {
        // Same resolve-then-read pattern as getThemeColor, but every failure returns 0. The early
        // return of themeResId below is also 0, because that branch runs only when it equals 0.
        if (appContext == null || dimenResId <= 0) {
            return 0;
        }
        int themeResId = resolveThemeResId(appContext, dimenResId);
        if (themeResId == 0) {
            return themeResId;
        }
        // getDimension returns the value scaled to pixels as a float, with no rounding.
        return appContext.getResources().getDimension(themeResId);
    }

    /**
     * 判断当前是否为车载UI模式.
     *
     * @param context 上下文
     * @return 是否是车载UI模式
     */
    public static boolean isNightMode(Context context) {
        // Tests only the UI mode type bits, not the night bits. The result is true only when the
        // type field of the current configuration is UI_MODE_TYPE_CAR, and a missing resources or
        // configuration object gives false.
        if (context == null) {
            return false;
        }
        return context.getResources() != null && context.getResources().getConfiguration() != null
                && ((context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_CAR);
    }

    /**
     * 根据主题值Id和Context 获取Int值
     *
     * @param appContext 上下文
     * @param dimenResId 主题值Id
     * @return 值.
     */
    public static int getThemeDimensionPixelSize(@NonNull Context appContext, int dimenResId) {
        // Same as getThemeDimension, but getDimensionPixelSize rounds to an int pixel size, and
        // any non-zero dimension yields at least 1 px. Failure gives 0.
        if (appContext == null || dimenResId <= 0) {
            return 0;
        }
        int themeResId = resolveThemeResId(appContext, dimenResId);
        if (themeResId == 0) {
            return themeResId;
        }
        return appContext.getResources().getDimensionPixelSize(themeResId);
    }

    /**
     * Resolves a theme attribute through the context's theme with resolveRefs true, so chained
     * references are followed to the final value. It returns that value's resourceId. The result
     * is 0 when the attribute is absent, and it can also be 0 when the attribute holds a literal
     * instead of a resource reference; all callers treat 0 as failure.
     */
    private static int resolveThemeResId(@NonNull Context context, int themeId) {
        if (context == null || themeId <= 0) {
            return 0;
        }
        TypedValue typedValue = new TypedValue();
        boolean resolved = context.getTheme().resolveAttribute(themeId, typedValue, true);
        if (resolved) {
            return typedValue.resourceId;
        }
        return 0;
    }

    /**
     * Uses the DEVICE_TYPE detail of the connected device when there is one, and DeviceInfoManager
     * only when no device is connected. The result is true only for the exact string "3". A
     * connected device whose detail is missing does not fall back.
     */
    public static boolean isCarType3() {
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        String carType = "";
        if (deviceInfo != null) {
            carType = deviceInfo.getDetail("DEVICE_TYPE");
            DraleRiaLog.info(TAG, "Car type is " + carType);
        } else {
            carType = DeviceInfoManager.getInstance().getDeviceType();
        }
        return "3".equals(carType);
    }

    /**
     * 获取车机能力信息
     * @return Bundle
     */
    public static Bundle getCarInfoBundle() {
        // Builds the capability bundle on each call from current state. isDarkMode comes from
        // ThemeConfigManager, orientation is 1 when the car display is not landscape and 0 when it
        // is, and isCarWithCamera comes from CameraServiceController. The log line reads the same
        // camera flag twice.
        Bundle data = new Bundle();
        data.putBoolean("isDarkMode", ThemeConfigManager.getInstance().isDarkMode());
        data.putInt("orientation", !CarDisplayUtils.isLandscape() ? 1 : 0);
        DraleRiaLog.info(TAG, "Car camera info : isCarWithCamera = "
                + CameraServiceController.getInstance().isCarWithCamera() + "; INTENT_CAR_WITH_CAMERA = "
                + CameraServiceController.getInstance().isCarWithCamera());
        data.putBoolean("isCarWithCamera", CameraServiceController.getInstance().isCarWithCamera());
        return data;
    }

    /**
     * 获取联系人ImportantPackageName
     *
     * @return 联系人ImportantPackageName
     */
    public static String getContactsPkgName() {
        // Returns the cached name once it is set. Otherwise it tries the older package name and
        // then the newer default constant, and it caches the first one that passes the strict
        // icon-access permission check. If neither passes, it returns the still-empty cache.
        // Unlike getMusicPkgName, it does not require a launcher activity.
        if (!TextUtils.isEmpty(sContactsPackageName)) {
            return sContactsPackageName;
        }
        // The order matters: when both packages pass, the older name wins and is the one cached.
        String oldContactsName = "com.android.contacts";
        if (ThirdAppAuthMgr.getInstance().isPermittedStrict(oldContactsName, null,
                ThirdPermissionEnum.ICON_ACCESS_PERMISSION)) {
            DraleRiaLog.info(TAG, "getHwContactsPkgName::hw contacts is old package name");
            sContactsPackageName = oldContactsName;
            return oldContactsName;
        }

        String newContactsName = CarDefaultAppManager.DEFAULT_CONTACTS_PACKAGE;
        if (ThirdAppAuthMgr.getInstance().isPermittedStrict(newContactsName, null,
                ThirdPermissionEnum.ICON_ACCESS_PERMISSION)) {
            DraleRiaLog.info(TAG, "getHwContactsPkgName:::hw contacts is new package name");
            sContactsPackageName = newContactsName;
            return newContactsName;
        }
        DraleRiaLog.warn(TAG, "getHwContactsPkgName::not find hw contacts!");
        return sContactsPackageName;
    }

    /**
     * 获取音乐Important Package Name
     *
     * @return 音乐Important Package Name
     */
    public static synchronized String getMusicPkgName() {
        // Synchronized, so concurrent first calls cannot interleave the lookup and the cache
        // write. A candidate must have a launcher activity and pass the strict icon-access
        // permission check. The older package is tried first, and the first match is cached for
        // all later calls.
        if (!TextUtils.isEmpty(sMusicPackageName)) {
            return sMusicPackageName;
        } else {
            String oldMusicName = "com.android.mediacenter";
            if (hasLauncherActivityExists(oldMusicName)
                    && ThirdAppAuthMgr.getInstance().isPermittedStrict(oldMusicName, null,
                    ThirdPermissionEnum.ICON_ACCESS_PERMISSION)) {
                DraleRiaLog.info(TAG, "hw music is old package name");
                sMusicPackageName = oldMusicName;
                return oldMusicName;
            }
            String newMusicName = "com.huawei.music";
            if (hasLauncherActivityExists(newMusicName)
                    && ThirdAppAuthMgr.getInstance().isPermittedStrict(newMusicName, null,
                    ThirdPermissionEnum.ICON_ACCESS_PERMISSION)) {
                DraleRiaLog.info(TAG, "hw music is new package name");
                sMusicPackageName = newMusicName;
                return newMusicName;
            }
            DraleRiaLog.warn(TAG, "not find hw music!");
            // Returns the empty cache when neither package qualifies, so the caller gets "" and
            // the next call searches again.
            return sMusicPackageName;
        }
    }

    /**
     * 判断是否节流时间以内。返回true则不允许执行时间
     *
     * @param intervalTime 节流的时间
     * @return true 说明不能执行
     */
    public static boolean isWithinThrottle(long intervalTime) {
        // A non-positive interval turns throttling off and leaves the stored timestamp alone.
        if (intervalTime <= 0) {
            return false;
        }
        // Example with an interval of 500: a call at 1000 ms passes and stores 1000. A call at
        // 1400 (difference 400, at most 500) is blocked and leaves the stamp at 1000. A call at
        // 1600 (difference 600) passes and stores 1600. Blocked calls therefore do not extend the
        // window.
        long tempTime = SystemClock.elapsedRealtime();
        if (tempTime - lastThrottleTime <= intervalTime) {
            return true;
        }
        lastThrottleTime = tempTime;
        return false;
    }

    /**
     * 获取{@link InputMethodManager}
     *
     * @param context 上下文
     * @return InputMethodManager
     */
    public static Optional<InputMethodManager> getInputMethodManager(Context context) {
        // The instanceof test also covers a null service, so any result other than an
        // InputMethodManager becomes empty.
        if (context == null) {
            DraleRiaLog.warn(TAG, "context is null, fail to getInputMethodManager");
            return Optional.empty();
        }
        Object serviceObj = context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!(serviceObj instanceof InputMethodManager)) {
            return Optional.empty();
        }
        return Optional.of((InputMethodManager) serviceObj);
    }

    /**
     * 是否是鸿蒙应用
     *
     * @param context 上下文
     * @param pkgName 包名
     * @return true 鸿蒙应用 反之 false
     */
    public static boolean isHarmonyApp(Context context, String pkgName) {
        // A missing package is logged and treated as false, in the same way as a null context or
        // an empty name.
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return false;
        }
        ApplicationInfo appInfo = null;
        try {
            appInfo = packageManager.getApplicationInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            DraleRiaLog.error(TAG, "isHarmonyApp NameNotFoundException");
        }
        if (appInfo == null) {
            return false;
        }
        // The platform-extension wrapper exposes extra flag bits. The result is true only when the
        // single bit tested below is set.
        ApplicationInfoEx appInfoEx = new ApplicationInfoEx(appInfo);
        boolean isHarmonyOsApp = (appInfoEx.getHwFlags() & 0x100000) != 0;
        DraleRiaLog.info(TAG, pkgName + " is harmony app = " + isHarmonyOsApp);
        return isHarmonyOsApp;
    }

    /**
     * 是否拥有状态栏权限.
     *
     * @return 是否拥有状态栏权限.
     */
    private static boolean hasStatusBarPermission() {
        // collapseStatusBar uses this check to choose between the extension API and the reflective
        // fallback.
        return CarApplication.getInstance().checkSelfPermission(
                "android.permission.STATUS_BAR") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 获取用户设置的手机名称
     *
     * @param context 上下文
     * @return 手机名称或者默认名称.
     */
    public static Optional<String> getDeviceName(Context context) {
        // Uses three levels of fallback: first the global unified_device_name setting, then the
        // marketing-name property, and finally the model property with a fixed default. Only a
        // null context produces an empty result.
        if (context == null) {
            return Optional.empty();
        }
        String unifiedDeviceNameKey = "unified_device_name";
        String deviceName = Settings.Global.getString(context.getContentResolver(), unifiedDeviceNameKey);
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = SystemPropertiesEx.get("ro.config.marketing_name");
        }
        return Optional.ofNullable(TextUtils.isEmpty(deviceName)
                ? SystemPropertiesEx.get("ro.product.model", "Example Device") : deviceName);
    }

    /**
     * 获取优化的图标.
     *
     * @param iconBitmap 原始图标.
     * @param context 上下文.
     * @return 优化以后的图标
     */
    public static Optional<Drawable> getOptimizedIcon(Bitmap iconBitmap, Context context) {
        // Recycled bitmaps are rejected before optimization. The optimization uses the
        // application's resources, not the passed context; the context is used only to turn the
        // resulting bitmap into a drawable.
        if (iconBitmap == null || iconBitmap.isRecycled() || context == null) {
            return Optional.empty();
        }
        Optional<Bitmap> optimizedBitmap = Optional.ofNullable(ResourcesEx.getOptimizationIcon(
                CarApplication.getInstance().getResources(), iconBitmap));
        if (optimizedBitmap.isPresent()) {
            return BitmapHelper.toDrawable(optimizedBitmap.get(), context);
        }
        return Optional.empty();
    }

    /**
     * 判断Launcher数据是否加载完成
     *
     * @return true 说明已加载完成
     */
    public static boolean isPhoneLauncherTop() {
        // Reports whether the launcher model has finished loading. The result is false while the
        // app state or its model is still missing.
        LauncherAppState instance = LauncherAppState.getInstance();
        if (instance != null && instance.getModel() != null) {
            return instance.getModel().isLoadFinished();
        }
        return false;
    }

    /**
     * 优化drawable
     *
     * @param drawable drawable
     * @return 优化后的drawable
     */
    public static Optional<Drawable> getOptimizedDrawable(Drawable drawable) {
        // Only a null drawable yields empty. If conversion to a bitmap or the optimization fails,
        // the original drawable is returned unchanged.
        if (drawable == null) {
            return Optional.empty();
        }
        Optional<Bitmap> iconBitmap = BitmapHelper.drawableToBitmap(drawable);
        if (!iconBitmap.isPresent()) {
            return Optional.of(drawable);
        }

        Optional<Drawable> optimized = getOptimizedIcon(iconBitmap.get(), CarApplication.getInstance());
        return Optional.of(optimized.isPresent() ? optimized.get() : drawable);
    }

    /**
     * 验证mac地址
     *
     * @param addr 地址
     * @return 是否是地址.
     */
    public static boolean isMacAddress(String addr) {
        // Accepts exactly six colon-separated pairs of hex digits, in either case. Dash
        // separators, a single-digit group, or surrounding spaces all fail the anchored pattern.
        if (TextUtils.isEmpty(addr)) {
            return false;
        }
        return addr.matches("^([A-Fa-f0-9]{2}[:]){5}[A-Fa-f0-9]{2}$");
    }

    /**
     * 获取Task文件中的包名.
     *
     * @param taskInfo RunningTaskInfo对象
     * @return 包名
     */
    public static String getTaskPackageName(ActivityManager.RunningTaskInfo taskInfo) {
        // Prefers the package of the base activity and falls back to the package set on the base
        // intent. When neither exists, it returns an empty string, not null, so callers can call
        // equals on the result.
        if (taskInfo == null) {
            return "";
        }
        if (taskInfo.baseActivity != null && !TextUtils.isEmpty(taskInfo.baseActivity.getPackageName())) {
            return taskInfo.baseActivity.getPackageName();
        }
        if (taskInfo.baseIntent != null && !TextUtils.isEmpty(taskInfo.baseIntent.getPackage())) {
            return taskInfo.baseIntent.getPackage();
        }
        return "";
    }

    /**
     * 根据包名获取APK版本号
     *
     * @param pkgManager PackageManager
     * @param pkgName 包名
     * @return 版本号
     */
    public static long getPkgVersionCode(PackageManager pkgManager, String pkgName) {
        // Returns -1 for bad arguments and for a missing package. getLongVersionCode combines the
        // major and minor version codes into one long.
        if (pkgManager == null || TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.error(TAG, "getPkgVersionCode is called, invalid input params");
            return -1;
        }
        long pkgVersionCode = -1;
        try {
            PackageInfo packageInfo = pkgManager.getPackageInfo(pkgName, 0);
            if (packageInfo != null) {
                pkgVersionCode = packageInfo.getLongVersionCode();
            }
        } catch (PackageManager.NameNotFoundException e) {
            DraleRiaLog.error(TAG, "getPkgVersionCode, package doesn't exist:" + pkgName);
        }
        return pkgVersionCode;
    }

    /**
     * apk的状态是否处于可用状态
     *
     * @param context 上下文
     * @param pkgName 包名
     * @return true 可用，反之 不可用.
     */
    public static boolean isPackageEnabled(Context context, String pkgName) {
        // Reports the enabled flag from ApplicationInfo. A missing package, a null context or an
        // empty name all give false.
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return false;
        }
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(pkgName, 0);
            if (appInfo == null) {
                return false;
            }
            return appInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            DraleRiaLog.error(TAG, "isPackageEnabled NameNotFoundException");
        }
        return false;
    }

    /**
     * 解析擦汗的Json中的值.
     *
     * @param propertyName 属性
     * @param jsonObject Json对象
     * @return 对象值
     */
    public static String getJsonProperty(String propertyName, JsonObject jsonObject) {
        // A missing member gives an empty string. An existing member is read with Gson's
        // getAsString, which turns a primitive into its text.
        if (TextUtils.isEmpty(propertyName) || jsonObject == null) {
            DraleRiaLog.warn(TAG, "getPropertyFromJson: propertyName = " + propertyName);
            return "";
        }
        DraleRiaLog.info(TAG, "property name is" + propertyName);
        return jsonObject.get(propertyName) != null ? jsonObject.get(propertyName).getAsString() : "";
    }

    /**
     * 获取指定长度的随机字符串.
     *
     * @param lenth 字符串长度
     * @return 字符串值
     */
    public static String generateRandomString(int lenth) {
        // A non-positive length falls back to 10. Each character is drawn on its own with
        // SecureRandom from the characters of a string resource, so repeats can occur. The
        // resource must not be empty, because nextInt needs a positive bound.
        final int defaultValueLength = 10;
        int length = lenth > 0 ? lenth : defaultValueLength;
        SecureRandom random = new SecureRandom();
        StringBuilder stringBuilder = new StringBuilder(length);
        String randomOption = CarApplication.getInstance().getString(R.string.bluetooth_key_random_characters);
        int optionsLength = randomOption.length();
        for (int i = 0; i < length; ++i) {
            stringBuilder.append(randomOption.charAt(random.nextInt(optionsLength)));
        }
        return stringBuilder.toString();
    }

    /**
     * 联系人的应用是否存在别名
     *
     * @param paramName paramName
     * @param appName appName
     * @return true 存在别名，反之不存在别名
     */
    private static boolean isContactsAlias(String paramName, String appName) {
        // Both names must be among the full and short contacts names from resources. So asking for
        // the short name matches an app labelled with the full name, and the reverse also holds.
        // Any other query returns false at once.
        String fullName = VoiceStringUtil.getString(R.string.careui_opening_contact_full_name_app);
        String shortName = VoiceStringUtil.getString(R.string.careui_opening_contact_short_name_app);
        if (!TextUtils.equals(paramName, fullName) && !TextUtils.equals(paramName, shortName)) {
            return false;
        }
        return TextUtils.equals(appName, fullName) || TextUtils.equals(appName, shortName);
    }

    /**
     * 简短信息
     *
     * @param pid pid
     * @return 简短信息
     */
    public static Optional<HwRecentTaskInfoEx> getRecentTaskInfo(int pid) {
        // A RemoteException becomes empty, and a null result from the extension manager also
        // becomes empty.
        HwRecentTaskInfoEx info = null;
        try {
            info = HwPCManagerEx.getHwRecentTaskInfo(pid);
        } catch (RemoteException e) {
            return Optional.empty();
        }
        return Optional.ofNullable(info);
    }

    /**
     * 获取外部的Drawable资源
     *
     * @param drawableRes drawable id
     * @param pkgName 包名
     * @return Drawable资源
     */
    public static Optional<Drawable> getRemoteDrawable(int drawableRes, String pkgName) {
        // createPackageContext with CONTEXT_IGNORE_SECURITY loads the other package's resources.
        // The id must therefore belong to that package, not to this app's R class.
        if (TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn(TAG, "package name is null");
            return Optional.empty();
        }
        try {
            Context remoteContext = CarApplication.getInstance().createPackageContext(pkgName,
                    Context.CONTEXT_IGNORE_SECURITY);
            return Optional.ofNullable(remoteContext.getDrawable(drawableRes));
        } catch (PackageManager.NameNotFoundException e) {
            DraleRiaLog.error(TAG, "NameNotFoundException at getRemoteDrawableRes");
        } catch (Resources.NotFoundException e) {
            DraleRiaLog.error(TAG, "NotFoundException at getRemoteDrawableRes");
        }
        return Optional.empty();
    }

    /**
     * 判断是否需要开启对应的设置开关
     *
     * @param itemKey key值
     * @param defaultValue 没有状态的默认值
     * @return true 开启，false不开启
     */
    public static boolean isSettingItemSwitchOpen(String itemKey, boolean defaultValue) {
        // An empty key or no connected device returns true, whatever defaultValue is. A missing
        // detail returns defaultValue.
        if (TextUtils.isEmpty(itemKey)) {
            DraleRiaLog.warn(TAG, "isSettingItemSwitchOpen itemKey is empty");
            return true;
        }
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo == null) {
            DraleRiaLog.warn(TAG, "isSettingItemSwitchOpen deviceInfo is null");
            return true;
        }
        String cur = deviceInfo.getDetail(itemKey);
        final int openStatus = 1;
        if (TextUtils.isEmpty(cur)) {
            return defaultValue;
        }
        // Seeded from defaultValue, so a value that does not parse keeps the default. Only 1
        // counts as open. For example, "1" gives true, "2" gives false, and "abc" with
        // defaultValue false stays 0 and gives false.
        int status = defaultValue ? 1 : 0;
        try {
            status = Integer.parseInt(cur);
        } catch (NumberFormatException e) {
            DraleRiaLog.error(TAG, "NumberFormatException status = " + cur);
        }
        if (status != openStatus) {
            return false;
        }
        return true;
    }

    /**
     * 获取外部的String资源
     *
     * @param strRes 资源id
     * @param pkgName 包名
     * @return String资源
     */
    public static Optional<String> getRemoteString(int strRes, String pkgName) {
        // Same approach as getRemoteDrawable: the string id is looked up in the other package's
        // resources, and a missing package or resource gives empty.
        if (TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn(TAG, "package name is null");
            return Optional.empty();
        }
        try {
            Context remoteContext = CarApplication.getInstance().createPackageContext(pkgName,
                    Context.CONTEXT_IGNORE_SECURITY);
            return Optional.ofNullable(remoteContext.getString(strRes));
        } catch (PackageManager.NameNotFoundException e) {
            DraleRiaLog.error(TAG, "NameNotFoundException at getRemoteStrRes");
        } catch (Resources.NotFoundException e) {
            DraleRiaLog.error(TAG, "NotFoundException at getRemoteStrRes");
        }
        return Optional.empty();
    }

    /**
     * 根据res名称和Id来获取id
     *
     * @param name 名称
     * @param resourceType 资源类型
     * @return Id
     */
    public static int getResourceId(String name, String resourceType) {
        // Returns -1 for empty arguments. getIdentifier itself returns 0 when no resource matches,
        // so callers must treat both values as not found.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(resourceType)) {
            return -1;
        }
        return CarApplication.getInstance().getResources().getIdentifier(name, resourceType,
                CarApplication.getInstance().getPackageName());
    }

    /**
     * 根据Window和WindowManager获取短线的长度.
     *
     * @param activity Activity
     * @param isForImageView 是否是为了ImageView
     * @return  短线的长度.
     */
    public static int getShortLineLength(Activity activity, boolean isForImageView) {
        // Returns -1 when the activity, its window, its window manager or its display is missing.
        if (activity == null) {
            DraleRiaLog.warn(TAG, "getShortLineForImageView, the activity is null.");
            return -1;
        }
        Window activityWindow = activity.getWindow();
        WindowManager activityWindowManager = activity.getWindowManager();
        if (activityWindow == null || activityWindowManager == null) {
            DraleRiaLog.warn(TAG, "activityWindow or activityWindowManager is null.");
            return -1;
        }
        // Comes from the layout params, so MATCH_PARENT (-1) or WRAP_CONTENT (-2) count as
        // non-positive and fall back to the real screen width below.
        int windowWidth = activityWindow.getAttributes().width;
        Display activityDisplay = activityWindowManager.getDefaultDisplay();
        if (activityDisplay == null) {
            DraleRiaLog.warn(TAG, "display is null.");
            return -1;
        }
        DisplayMetrics metric = new DisplayMetrics();
        activityDisplay.getRealMetrics(metric);

        int screenWidth = metric.widthPixels;
        int screenHeight = metric.heightPixels;
        DraleRiaLog.info(TAG, "screen width = " + screenWidth + ", screen height = " + screenHeight
                + ", window width = " + windowWidth);

        // Example: a 1920x1080 screen with window width -1 gives horizontal = max(1920, 1080) =
        // 1920 and vertical = min(1920, 1080) = 1080, so the plain result is 960.
        int horizontalWidth = windowWidth > 0 ? windowWidth : screenWidth;

        horizontalWidth = Math.max(horizontalWidth, screenHeight);
        int verticalWidth = Math.min(windowWidth > 0 ? windowWidth : screenWidth, screenHeight);

        int result = horizontalWidth / 2;
        if (isForImageView) {
            // For an image view, twice the padding dimension is removed and 0.4 of the rest is
            // kept. With 40 px padding this gives (1920 - 80) * 0.4 = 736.
            final double imageViewWidthScale = 0.4;
            int deltaGuideLinePadding = CarApplication.getInstance().getResources()
                    .getDimensionPixelSize(R.dimen.open_card_card_image_padding) * 2;
            result = (int) ((horizontalWidth - deltaGuideLinePadding) * imageViewWidthScale);
        }
        // The result is capped by the shorter side, so the line never exceeds the vertical width.
        if (result < verticalWidth) {
            return result;
        } else {
            return verticalWidth;
        }
    }

    /**
     * 应用是否支持HiCar的版本.
     *
     * @param packageName 包名
     * @param isAdaptUiMode 没有meta data时的返回值
     * @param draleriaVersion HiCar的版本
     * @return true 支持，反之不支持
     */
    public static boolean isSupportDraleRiaVersion(String packageName, boolean isAdaptUiMode, int draleriaVersion) {
        // A missing meta-data value returns isAdaptUiMode. Otherwise only the last character is
        // parsed as the version: for example "v3" and "1.3" both give 3, and "v12" gives 2.
        final int invalidVersion = 0;
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "packageName is empty.");
            return false;
        }

        String support = LauncherAppsCompat.getInstance(CarApplication.getInstance())
                .getApplicationMetaData(packageName, "com.huawei.hicar.support.version");
        if (TextUtils.isEmpty(support)) {
            DraleRiaLog.warn(TAG, "no such meta data");
            return isAdaptUiMode;
        }
        int version = invalidVersion;
        try {
            // A last character that is not a digit makes parseInt throw, which is reported as
            // unsupported (false).
            version = Integer.parseInt(support.substring(support.length() - 1));
        } catch (NumberFormatException e) {
            DraleRiaLog.error(TAG, "isSupportDraleRiaVersion, NumberFormatException");
            return false;
        }
        DraleRiaLog.info(TAG, packageName + " version = " + version);
        // The app is supported when its declared version is not above the given one. For example,
        // version 3 against 2 is false, and 2 against 3 is true.
        if (version > draleriaVersion) {
            DraleRiaLog.info(TAG, "draleria version is lower than app support vesion");
            return false;
        }
        return true;
    }

    /**
     * 获取关于InternetShareService的值
     *
     * @return value 值
     */
    public static int getObnoLioValue() {
        // The permission is checked before any reflection, so without it neither field is read and
        // the result is -1.
        if (!hasInternetPermission()) {
            DraleRiaLog.info(TAG, "no internet permission");
            return -1;
        }
        final int allowedValue = 6;
        // DEVICE_DRALERIA is tried before DEVICE_PC. Each must match its expected constant, and -1
        // means neither matched or the permission is missing.
        if (checkReflectInternetValue("DEVICE_DRALERIA", allowedValue)) {
            DraleRiaLog.info(TAG, "-internet use draleria value");
            return allowedValue;
        }
        final int pcValue = 2;
        if (checkReflectInternetValue("DEVICE_PC", pcValue)) {
            DraleRiaLog.info(TAG, "-internet use pc value");
            return pcValue;
        }
        return -1;
    }

    /**
     * 判断Task是不是处于最上层.
     *
     * @param packageName 包名.
     * @param taskId Id
     * @return true 不是、反之 是
     */
    public static boolean isTaskNotTop(String packageName, int taskId) {
        // Invalid input returns false. Otherwise the id is looked up with isExceptTop true, so
        // there is no fallback to the top task. A found task gives true when its package differs
        // from packageName, and a task that is not found gives true.
        if (TextUtils.isEmpty(packageName) || taskId == -1) {
            return false;
        }
        return findTaskById(taskId, true)
                .map(taskInfo -> isNotSameTask(packageName, taskInfo))
                .orElse(true);
    }

    /**
     * App 实现Kill操作
     *
     * @param pkgName 包名
     * @return kill操作是否正常.
     */
    public static boolean killApp(String pkgName) {
        // NoSuchMethodError is caught as well, so a platform without the extension method logs the
        // error and returns false instead of crashing. A true result means only that the call did
        // not throw.
        DraleRiaLog.info(TAG, "killApp " + pkgName);
        try {
            ActivityManagerEx.forceStopPackage(pkgName, UserHandleEx.myUserId());
            return true;
        } catch (SecurityException e) {
            DraleRiaLog.error(TAG, "killApp is SecurityException");
        } catch (RemoteException e) {
            DraleRiaLog.error(TAG, "killApp is RemoteException");
        } catch (NoSuchMethodError e) {
            DraleRiaLog.error(TAG, "killApp is NoSuchMethodError");
        }
        return false;
    }

    /**
     * 将地图应用移出车机屏幕
     *
     * @param pkgName 包名
     */
    public static void minimizeMapApp(String pkgName) {
        // Uses the id field of the first task whose package matches. Nothing happens when no task
        // matches.
        int taskId = getTaskIdByPkg(pkgName);
        if (taskId == -1) {
            DraleRiaLog.warn(TAG, "minimizeMapApp, no task of " + pkgName);
            return;
        }
        // The car display context is passed when one exists, and null otherwise.
        ActivityManagerEx.moveTaskByType(CarDisplayUtils.getCarDisplayContext().orElse(null), taskId, 0, null, 0);
    }

    /**
     * 通知巡航状态变化（退出巡航）
     *
     * @param pkgName 包名
     */
    public static void notifyCruiseExit(String pkgName) {
        // Sent through LocalBroadcastManager, so only receivers registered in this process get it.
        Intent intent = new Intent("com.huawei.draleria.launcher.ACTION_APP_CRUISE_STATE");
        intent.putExtra("appPackageName", pkgName);
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * 获取签名信息
     *
     * @param signs Signature
     * @return 信息
     */
    /**
     * 获取已安装应用的签名摘要，与getSignatureText的结果相同
     *
     * @param context 上下文
     * @param packageName 应用包名
     * @return 签名摘要，应用未安装时为空字符串
     */
    public static String getAppSignature(Context context, String packageName) {
        // The context must not be null. signingInfo is requested with GET_SIGNING_CERTIFICATES;
        // when it is absent the result is "", and otherwise the APK content signers are hashed
        // through getSignatureText.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNING_CERTIFICATES);
            if (packageInfo.signingInfo == null) {
                return "";
            }
            return getSignatureText(packageInfo.signingInfo.getApkContentsSigners());
        } catch (PackageManager.NameNotFoundException e) {
            DraleRiaLog.warn(TAG, "getAppSignature no package " + packageName);
            return "";
        }
    }

    /**
     * Appends the char-string form of every signature in array order and hashes the whole text
     * once. The order therefore affects the result, and null or empty input gives "" without
     * hashing.
     */
    public static String getSignatureText(Signature[] signs) {
        if (signs == null || signs.length == 0) {
            DraleRiaLog.warn(TAG, " getSignatureText fail null");
            return "";
        }
        StringBuilder text = new StringBuilder(2048);
        for (Signature sign : signs) {
            text.append(sign.toCharsString());
        }
        return HashCalculator.getInstance().hashText(text.toString());
    }

    /**
     * 初始化权限和准备数据.
     */
    private static void initAuthAndPrepareData() {
        // Permission setup runs first so that the later loading can rely on it. A launcher that is
        // neither customized nor themed starts the launcher model loader; otherwise only the
        // wallpaper load is started.
        ThirdAppAuthMgr.getInstance().initAuth();
        if (!AppsCustomManager.getInstance().isCustomizedLauncher()
                && !AppsCustomManager.getInstance().isCustomizedTheme()) {
            DraleRiaLog.info(TAG, "initAuthAndPrepareAppData: prepare Launcher Data");
            LauncherAppState.getInstance().getModel().startLoader();
        } else {
            WallpaperMgr.getInstance().startLoadWallpaperByConnect();
        }
    }

    /**
     * 获取状态栏的高度.
     *
     * @return 状态栏高度
     */
    public static int getStatusBarHeight() {
        // Looks up the framework dimension by name and returns 0 when it does not exist or cannot
        // be read.
        int result = 0;
        int resourceId = CarApplication.getInstance().getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            try {
                result = CarApplication.getInstance().getResources().getDimensionPixelSize(resourceId);
            } catch (Resources.NotFoundException e) {
                DraleRiaLog.error(TAG, "get mobile status bar height fail");
            }
        }
        return result;
    }

    /**
     * 获取应用支持的卡片窗口版本.
     *
     * @param packageName 包名
     * @return 卡片窗口的版本号
     */
    public static int getSupportCardWindowVersion(String packageName) {
        // Returns 0 for an empty name, for missing meta-data, and for a value of one character or
        // less.
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "packageName is empty.");
            return 0;
        }
        String support = LauncherAppsCompat.getInstance(CarApplication.getInstance())
                .getApplicationMetaData(packageName, "com.huawei.hicar.supportCardWindow");
        DraleRiaLog.info(TAG, "getSupportCardWindowVersion: versionStr = " + support);
        if (TextUtils.isEmpty(support) || support.length() <= 1) {
            return 0;
        }
        // The first character is dropped and every dot becomes 0. For example, "v1.2" becomes
        // "1.2", then "102", which parses to 102; "v10.1" becomes 1001.
        String validVersionStr = support.substring(1).replaceAll("\\.", "0");
        try {
            return Integer.parseInt(validVersionStr);
        } catch (NumberFormatException e) {
            DraleRiaLog.error(TAG, "get support card window version fail");
            return 0;
        }
    }

    /**
     * 通知电话在车机.
     */
    private static void notifyCallOnCar() {
        // The same bundle is passed through ThirdAppControllerUtil to two fixed packages, one
        // after the other. callInCallFromCarkit runs this on TaskExecutor.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCallOnCar", true);
        ThirdAppControllerUtil.callBack("com.android.incallui", bundle, "DraleRiaCallBack");
        ThirdAppControllerUtil.callBack("com.huawei.prilavia", bundle, "DraleRiaCallBack");
    }

    @SuppressLint("InvalidWakeLockTag")
    public static void setScreenOn(long timeVal) {
        // Negative timeouts are ignored, and nothing happens while the device is already
        // interactive.
        if (timeVal < 0) {
            return;
        }
        final Object service = CarApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        if (service instanceof PowerManager) {
            PowerManager powerManager = (PowerManager) service;
            if (powerManager.isInteractive()) {
                return;
            }
            DraleRiaLog.info(TAG, "setScreenOn");
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken. Acquiring with a
            // timeout releases the lock by itself, so no release call is needed. The tag is the
            // application class's simple name.
            PowerManager.WakeLock screenWakeLock = powerManager.newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK
                            | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    CarApplication.getInstance().getClass().getSimpleName());
            screenWakeLock.acquire(timeVal);
        }
    }

    /**
     * 获取Task的id.
     *
     * @param taskInfo RunningTaskInfo
     * @return Task的id
     */
    public static int getTaskId(ActivityManager.RunningTaskInfo taskInfo) {
        // Does not return taskInfo.taskId. It writes the task to a parcel, using taskId as the
        // flags argument, and reads one int at byte offset 12 on Android S or later and at offset
        // 16 before that. The result therefore depends on the layout writeToParcel produces. The
        // parcel is recycled after the read.
        if (taskInfo == null) {
            return -1;
        }
        Parcel parcel = Parcel.obtain();
        taskInfo.writeToParcel(parcel, taskInfo.taskId);
        final int index = 12;
        final int emuiIndex = 16;
        parcel.setDataPosition(CommonWrapperUtil.isAndroidSOrLater() ? index : emuiIndex);
        int taskId = parcel.readInt();
        parcel.recycle();
        return taskId;
    }

    /**
     * 将Task移至前面.
     *
     * @param taskId id
     */
    public static void moveTaskToFront(int taskId) {
        // A missing REORDER_TASKS permission surfaces as a SecurityException. It is logged, and
        // the call returns without moving the task.
        final Object service = CarApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        if (!(service instanceof ActivityManager)) {
            DraleRiaLog.warn(TAG, "moveTaskToFront, not ActivityManager, taskId: " + taskId);
            return;
        }
        ActivityManager activityManager = (ActivityManager) service;
        DraleRiaLog.info(TAG, "moveTaskToFront, taskId: " + taskId);
        try {
            activityManager.moveTaskToFront(taskId, 0);
        } catch (SecurityException e) {
            DraleRiaLog.error(TAG, "moveTaskToFront, no REORDER_TASKS permission");
        }
    }

    /**
     * Bitmap -> 字节数组
     *
     * @param bitmap bitmap
     * @return 字节数组
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        // A null or recycled bitmap gives an empty array. PNG is lossless, so the quality value
        // 100 has no effect on the output.
        if (bitmap == null || bitmap.isRecycled()) {
            return new byte[0];
        }
        try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100,
                    byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        } catch (IOException exception) {
            DraleRiaLog.error(TAG, "bitmapToBytes fail IOException.");
            return new byte[0];
        }
    }

    /**
     * 根据包名获取任务id
     *
     * @param pkgName 包名
     * @return 任务Id
     */
    public static int getTaskIdByPkg(String pkgName) {
        // Returns the public id field of the first task whose package matches, or -1.
        // getTaskIdByPkgName reads the id through the parcel in getTaskId instead.
        ActivityManager.RunningTaskInfo topRunningTask = getTaskInfoByPkgName(pkgName).orElse(null);
        return topRunningTask != null ? topRunningTask.id : -1;
    }

    /**
     * 智能家居是否需要授权
     *
     * @return true 需要授权，反之 不需要授权.
     */
    public static boolean isSmartHomeNeedAuth() {
        // Returns false when no device is connected. Otherwise the result is true only when the
        // device type detail is "3" and the fixed package is either not installed or fails the
        // strict icon-access check.
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo == null) {
            DraleRiaLog.warn(TAG, "device info is null");
            return false;
        }
        ApplicationInfo info = null;
        try {
            PackageManager pkgManager = CarApplication.getInstance().getPackageManager();
            if (pkgManager != null) {
                info = pkgManager.getApplicationInfo("com.huawei.smarthome", 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            DraleRiaLog.error(TAG, "get application info error");
        }
        return "3".equals(deviceInfo.getDetail("DEVICE_TYPE"))
                && (info == null
                || !ThirdAppAuthMgr.getInstance().isPermittedStrict("com.huawei.smarthome", null,
                ThirdPermissionEnum.ICON_ACCESS_PERMISSION));
    }

    /**
     * 字节拼接
     *
     * @param left 左边的字节数据.
     * @param right 右边的字节数据.
     * @param rightLen 右边的字节数据长度.
     * @return 进行字节拼接后的字节数据
     */
    public static byte[] concatBytes(byte[] left, byte[] right, int rightLen) {
        // Null or empty right, or a non-positive rightLen, returns left itself, which may be null.
        // rightLen must not exceed right.length, or arraycopy throws. Example: left {1,2}, right
        // {3,4,5} and rightLen 2 give {1,2,3,4}. A null left counts as length 0.
        if (right == null || right.length == 0) {
            return left;
        }
        int leftLen = left == null ? 0 : left.length;
        if (rightLen <= 0) {
            return left;
        }
        byte[] newByteArray = new byte[leftLen + rightLen];
        int startPos = 0;
        if (left != null) {
            System.arraycopy(left, startPos, newByteArray, startPos, leftLen);
        }
        int destPos = leftLen;
        System.arraycopy(right, startPos, newByteArray, destPos, rightLen);
        return newByteArray;
    }

    /**
     * 根据Id来获取TaskInfo
     *
     * @param targetId id
     * @param isExceptTop id 是否除了Top的Id
     * @return TaskInfo
     */
    public static Optional<ActivityManager.RunningTaskInfo> findTaskById(int targetId, boolean isExceptTop) {
        // Looks at no more than 50 tasks from ActivityManagerEx and needs both a matching id and a
        // non-null top activity.
        List<ActivityManager.RunningTaskInfo> taskList = ActivityManagerEx.getTasks(50);
        if (taskList == null || taskList.isEmpty()) {
            return Optional.empty();
        }
        // When no task matches, isExceptTop false falls back to the first task in the list, while
        // true yields empty.
        ActivityManager.RunningTaskInfo firstTask = isExceptTop ? null : taskList.get(0);
        for (ActivityManager.RunningTaskInfo task : taskList) {
            if (task != null && task.topActivity != null && targetId == task.id) {
                firstTask = task;
                break;
            }
        }
        return Optional.ofNullable(firstTask);
    }

    /**
     * call in call from carkit
     */
    public static void callInCallFromCarkit() {
        // The callbacks run on TaskExecutor instead of the calling thread.
        DraleRiaLog.info(TAG, "call incall from carkit");
        TaskExecutor.getInstance().submit(CommonUtil::notifyCallOnCar);
    }

    /**
     * 字节数据转String.
     *
     * @param bytes 字节数据.
     * @return 字符串
     */
    public static Optional<String> bytesToString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return Optional.empty();
        }
        // Decodes as UTF-8 and interns the result, so equal strings share the pooled instance.
        return Optional.ofNullable(new String(bytes, UTF8).intern());
    }

    /**
     * 获取最多50个合适的信息列表.
     *
     * @param taskId Id
     * @return 列表
     */
    public static List<ActivityManager.RunningTaskInfo> getTaskInfos(int taskId) {
        // -1 is rejected up front. Tasks are matched on the parcel-derived value from getTaskId,
        // not on the id field, and the returned list is always a new list.
        if (taskId == -1) {
            DraleRiaLog.warn(TAG, "getTaskInfo : param is not valid");
            return new ArrayList<>(0);
        }
        List<ActivityManager.RunningTaskInfo> tasks = ActivityManagerEx.getTasks(50);
        if (tasks == null || tasks.isEmpty()) {
            DraleRiaLog.warn(TAG, "getTaskInfo : tasks is empty.");
            return new ArrayList<>(0);
        }
        List<ActivityManager.RunningTaskInfo> optInfos = new ArrayList<>(50);
        for (ActivityManager.RunningTaskInfo optInfo : tasks) {
            if (optInfo == null) {
                continue;
            }
            if (taskId != CommonUtil.getTaskId(optInfo)) {
                continue;
            }
            optInfos.add(optInfo);
        }
        return optInfos;
    }

    /**
     * 反射检测内网值
     *
     * @param value string值
     * @param status 状态值
     * @return 是否正常.
     */
    private static boolean checkReflectInternetValue(String value, int status) {
        // Reads a public static int of the gateway manager class by reflection. For a static field
        // the receiver given to getInt is ignored. The result is true only when the value equals
        // status, and a missing class or field gives false.
        try {
            String targetInterExName = "com.huawei.distributedgw.DistributedGatewayManagerEx";
            Class<?> internetManager = Class.forName(targetInterExName);
            Field deviceIntenetValue = internetManager.getField(value);
            int targetInternetValue = deviceIntenetValue.getInt(internetManager);
            if (targetInternetValue == status) {
                DraleRiaLog.info(TAG, "-internet value = " + status);
                return true;
            }
        } catch (NoSuchFieldException | IllegalAccessException | ClassNotFoundException e) {
            DraleRiaLog.error(TAG, "-internet reflect internet share error : " + status);
        }
        return false;
    }

    /**
     * 是否拥有内网权限
     *
     * @return true 拥有权限，反之 没有权限.
     */
    private static boolean hasInternetPermission() {
        // Checks the distributed-gateway permission against this app and logs the result before
        // returning it.
        boolean hasInternetPermission = CarApplication.getInstance().checkSelfPermission(
                "com.huawei.permission.DISTRIBUTED_GATEWAY") == PackageManager.PERMISSION_GRANTED;
        DraleRiaLog.info(TAG, "-internet permission = " + hasInternetPermission);
        return hasInternetPermission;
    }

    /**
     * 根据Id和包名来获取TaskInfo
     *
     * @param taskId Id
     * @param pkgName 包名
     * @return TaskInfo
     */
    public static Optional<ActivityManager.RunningTaskInfo> getTaskInfoByPkg(int taskId, String pkgName) {
        // Returns the first task, among those getTaskInfos(taskId) returns, whose package from
        // getTaskPackageName equals pkgName. Tasks with no package are skipped.
        if (taskId == -1 || TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn(TAG, "getTaskInfo : param is not valid");
            return Optional.empty();
        }
        List<ActivityManager.RunningTaskInfo> tasks = getTaskInfos(taskId);
        ActivityManager.RunningTaskInfo result = null;
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (task == null) {
                continue;
            }
            String topPkgName = getTaskPackageName(task);
            if (TextUtils.isEmpty(topPkgName)) {
                continue;
            }
            if (pkgName.equals(topPkgName)) {
                result = task;
                break;
            }
        }
        return result == null ? Optional.empty() : Optional.of(result);
    }

    /**
     * 更新UI模式.
     *
     * @param configuration 配置
     */
    public static void updateUiMode(Configuration configuration) {
        // Copies the system night setting into the night bits and keeps the type bits. Any value
        // other than yes or no leaves uiMode unchanged.
        if (configuration == null) {
            return;
        }
        final Object service = CarApplication.getInstance().getSystemService(Context.UI_MODE_SERVICE);
        if (!(service instanceof UiModeManager)) {
            DraleRiaLog.warn(TAG, "uiMode is not UiModeManager");
            return;
        }
        UiModeManager uiModeManager = (UiModeManager) service;
        int nightMode = uiModeManager.getNightMode();
        if (nightMode == UiModeManager.MODE_NIGHT_YES) {
            // 状态为深色模式
            configuration.uiMode = Configuration.UI_MODE_NIGHT_YES
                    | (configuration.uiMode & Configuration.UI_MODE_TYPE_MASK);
        } else if (nightMode == UiModeManager.MODE_NIGHT_NO) {
            configuration.uiMode = Configuration.UI_MODE_NIGHT_NO
                    | (configuration.uiMode & Configuration.UI_MODE_TYPE_MASK);
        } else {
            DraleRiaLog.info(TAG, "ui mode is auto");
        }
    }

    /**
     * 车机是否为集成模式
     *
     * @return true 为 反之 false
     */
    public static boolean isIntegrationMode() {
        // A missing or null channel counts as not integration mode.
        try {
            AppTransManager appTransManager =
                    CarDataChannelManager.getInstance().getAcChannel();
            if (appTransManager == null) {
                return false;
            }
            return appTransManager.isIntegrationMode();
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(TAG, "AppTransMgr channel not found");
            return false;
        }
    }

    /**
     * 根据包名获取Task信息.
     *
     * @param pkgName 包名
     * @return TaskInfo
     */
    private static Optional<ActivityManager.RunningTaskInfo> getTaskInfoByPkgName(String pkgName) {

        // Returns the first task in list order whose package matches, using the base activity
        // first and then the base intent.
        if (TextUtils.isEmpty(pkgName)) {
            return Optional.empty();
        }
        List<ActivityManager.RunningTaskInfo> tasks = ActivityManagerEx.getTasks(50);
        if (tasks == null || tasks.isEmpty()) {
            DraleRiaLog.warn(TAG, "getTaskInfo : tasks is empty.");
            return Optional.empty();
        }
        ActivityManager.RunningTaskInfo result = null;
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (task == null || !pkgName.equals(getTaskPackageName(task))) {
                continue;
            }
            result = task;
            break;
        }
        return result == null ? Optional.empty() : Optional.of(result);
    }

    /**
     * 发送本地广播
     *
     * @param action action
     */
    public static void sendLocalBroadcast(String action) {
        // Sent through LocalBroadcastManager with no extras, so only in-process receivers
        // registered for the action get it.
        if (TextUtils.isEmpty(action)) {
            DraleRiaLog.warn(TAG, "action is empty");
            return;
        }
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(CarApplication.getInstance()).sendBroadcast(intent);
    }

    /**
     * 获取当前是否有App在车机上打开
     *
     * @return 当前是否有App在车机上打开
     */
    public static Optional<ActivityManager.RunningTaskInfo> getAppInCarScreenTask() {
        // NoSuchMethodError is caught so that platforms without the extension method return empty
        // instead of crashing.
        List<ActivityManager.RunningTaskInfo> tasks = null;
        try {
            tasks = ActivityManagerEx.getTasks(50);
        } catch (NoSuchMethodError e) {
            DraleRiaLog.error(TAG, "getVisibleTasks error, NoSuchMethodError");
        }
        if (tasks == null || tasks.isEmpty()) {
            DraleRiaLog.warn(TAG, "isAppOpenInCarScreen : tasks is empty.");
            return Optional.empty();
        }
        Field windowModeField = null;
        try {
            // windowMode is read by reflection. Without the field, the method returns empty
            // instead of scanning.
            windowModeField = ActivityManager.RunningTaskInfo.class.getField("windowMode");
        } catch (NoSuchFieldException e) {
            DraleRiaLog.error(TAG, "isAppOpenInCarScreen : can not find filed windowMode.");
            return Optional.empty();
        }
        ActivityManager.RunningTaskInfo result = null;
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (task == null) {
                continue;
            }
            int windowMode = -1;
            try {
                // A task whose field cannot be read is skipped. The first task whose mode equals
                // the fixed value is returned.
                windowMode = windowModeField.getInt(task);
            } catch (IllegalArgumentException | IllegalAccessException e) {
                continue;
            }
            // 车机屏幕上的窗口模式
            if (10 != windowMode) {
                continue;
            }

            result = task;
            break;
        }
        return result == null ? Optional.empty() : Optional.of(result);
    }

    /**
     * sendNotificationToCar
     *
     * @param notificationInfo notificationInfo
     * @param isNotificationPush isNotificationPush
     */
    public static void sendNotificationToCar(NotificationInfo2 notificationInfo, boolean isNotificationPush) {
        // Nothing is sent outside integration mode. isNotificationPush chooses between the open
        // and close messages on the same channel.
        if (!isIntegrationMode()) {
            DraleRiaLog.warn(TAG, "is not integration mode");
            return;
        }
        try {
            CarMessageImpl carMessageImpl = CarDataChannelManager.getInstance().getChannel531();
            if (carMessageImpl == null) {
                DraleRiaLog.warn(TAG, "carMessageImpl is null");
                return;
            }
            if (isNotificationPush) {
                carMessageImpl.sendNotificationOpenToCar(notificationInfo);
            } else {
                carMessageImpl.sendNotificationCloseToCar(notificationInfo);
            }
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(TAG, "CarMessageImpl channel not found");
        }
    }

    /**
     * Clip View
     * @param targetView 目标view
     * @param radius radius
     */
    public static void clipViewRadius(View targetView, int radius) {
        // A null view or a negative radius is rejected. A radius of 0 still clips to the view's
        // rectangle.
        if (targetView == null) {
            DraleRiaLog.warn(TAG, "clipViewRadius, view is null");
            return;
        }
        if (radius < 0) {
            DraleRiaLog.warn(TAG, "clipViewRadius, invalid radius");
            return;
        }
        ViewOutlineProvider viewOutlineProvider =
                new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        if (view == null || outline == null) {
                            return;
                        }
                        // The outline is read from the view's current size each time the system
                        // asks, so it follows later layout changes. The radius is captured once.
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                    }
                };
        targetView.setOutlineProvider(viewOutlineProvider);
        targetView.setClipToOutline(true);
    }

    /**
     * setScreenToBackground
     * @param isBackground 给车机的信息状态
     */
    public static void setScreenToBackground(boolean isBackground) {
        // Only in integration mode, and only when the channel exists, is the state forwarded.
        // Otherwise the call logs and returns.
        if (!isIntegrationMode()) {
            DraleRiaLog.warn(TAG, "not integration mode");
            return;
        }
        try {
            ScreenToBackgroundImpl screenToBackgroundImpl =
                    CarDataChannelManager.getInstance().getChannel532();
            if (screenToBackgroundImpl == null) {
                DraleRiaLog.warn(TAG, "screenToBackgroundImpl is null");
                return;
            }
            screenToBackgroundImpl.notifyScreenToBackground(isBackground);
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(TAG, "ScreenToBackgroundImpl channel not found");
        }
    }

    /**
     * 关闭状态栏
     */
    @SuppressLint("WrongConstant")
    public static void collapseStatusBar() {
        // On Android S or later with the status-bar permission, the extension API is used and the
        // reflective path below is skipped.
        if (CommonWrapperUtil.isAndroidSOrLater() && hasStatusBarPermission()) {
            DraleRiaLog.info(TAG, "collapseStatusBar S");
            StatusBarManagerEx.collapsePanels(CarApplication.getInstance());
            return;
        }
        Object service =
                CarApplication.getAppContext().getSystemService("statusbar");
        if (service == null) {
            return;
        }
        DraleRiaLog.info(TAG, "collapseStatusBar");
        try {
            // The fallback calls collapsePanels on the statusbar service by reflection. Any
            // reflection failure is logged and the panel stays as it is.
            Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
            final Method collapsePanels = statusBarManager.getMethod("collapsePanels");
            AccessController.doPrivileged(new PrivilegedAction() {
                @Override
                public Object run() {
                    collapsePanels.setAccessible(true);
                    return new Object();
                }
            });
            collapsePanels.invoke(service);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException e) {
            DraleRiaLog.error(TAG, "collapseStatusBar exception");
        }
    }

    /**
     * Keeps the input order. Entries that BaseAppInfoConverter cannot convert are dropped, so the
     * result may be shorter than the input.
     */
    public static List<BaseAppInfo> filterAppInfos(List<AppInfo> appInfos) {
        if (isCollectionEmpty(appInfos)) {
            DraleRiaLog.warn(TAG, "all app empty");
            return new ArrayList<>(0);
        }

        List<BaseAppInfo> results = new ArrayList<>(appInfos.size());
        for (AppInfo appInfo : appInfos) {
            BaseAppInfoConverter.toBaseAppInfo(appInfo).ifPresent(results::add);
        }
        return results;
    }

    /**
     * Empty or malformed text gives empty instead of a JSONException.
     */
    public static Optional<JSONObject> toJsonObject(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return Optional.empty();
        }
        JSONObject json;
        try {
            json = new JSONObject(jsonStr);
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "convertJsonObject json fail");
            return Optional.empty();
        }
        return Optional.ofNullable(json);
    }

    /**
     * getAppIconDrawable
     *
     * @return drawable
     */
    public static Drawable getAppIconDrawable() {
        // Prefers the car display context, so the icon is resolved with that display's
        // configuration. It falls back to the application.
        Optional<Context> optionalContext = CarDisplayUtils.getCarDisplayContext();
        if (!optionalContext.isPresent()) {
            return CarApplication.getInstance().getDrawable(R.drawable.ic_launcher);
        }
        return optionalContext.get().getDrawable(R.drawable.ic_launcher);
    }

    /**
     * getDeclaredField searches only the runtime class of the manager, not its superclasses, and a
     * field missing on this platform is logged and skipped. The field is cleared only when it
     * holds a View whose context is the very same object as the one passed in.
     */
    private static void clearInputMethodField(Context context, InputMethodManager imm, String fieldName) {
        try {
            Field field = imm.getClass().getDeclaredField(fieldName);

            if (!field.isAccessible()) {
                field.setAccessible(true);
            }

            Object fieldObj = field.get(imm);
            if (fieldObj instanceof View) {
                View view = (View) fieldObj;
                if (view.getContext() == context) {
                    // 被InputMethodManager持有引用的context是想要目标销毁的
                    field.set(imm, null); // 置空，破坏掉path to gc节点
                } else {
                    // 不是想要目标销毁的，即为又进了另一扇门的，不要处理
                    DraleRiaLog.info(TAG, "context is not the same. So do nothing");
                }
            }
        } catch (IllegalAccessException exception) {
            DraleRiaLog.error(TAG, "IllegalAccessException");
        } catch (NoSuchFieldException exception) {
            DraleRiaLog.error(TAG, "NoSuchFieldException");
        }
    }

    /**
     * Works on a copy of the configuration, so the original context is unchanged. A null or empty
     * country becomes "", and an empty language gives empty.
     */
    public static Optional<Context> createLocaleContext(@NonNull Context context, @NonNull String language,
            String country) {
        if (context == null || TextUtils.isEmpty(language)) {
            return Optional.empty();
        }
        String realCountry = TextUtils.isEmpty(country) ? "" : country;
        Resources resources = context.getResources();
        Configuration newConfiguration = new Configuration(resources.getConfiguration());
        newConfiguration.setLocale(new Locale(language, realCountry));
        return Optional.ofNullable(context.createConfigurationContext(newConfiguration));
    }

    public static int getCurrentTimeSeconds() {
        // Wall-clock milliseconds divided by 1000 and truncated to int, so it moves if the system
        // clock is changed.
        int currentTime = (int) (new Date().getTime() / 1000L);
        DraleRiaLog.info(TAG, "get time = " + currentTime);
        return currentTime;
    }

    /**
     * 设置Intent中的Uri
     * @param intent 待处理的Intent
     * @param packageName 启动应用的包名
     * @param isStartOnPhone 启动应用是否在手机上
     */
    public static void setAmapUri(Intent intent, String packageName, boolean isStartOnPhone) {
        // Acts only for one fixed package name. That package must be in the default-app list with
        // a non-empty version name.
        if (intent == null || TextUtils.isEmpty(packageName) || !TextUtils.equals("com.autonavi.minimap", packageName)) {
            DraleRiaLog.warn(TAG, "packageName or intent is null");
            return;
        }
        Optional<AppInfo> optional = CarDefaultAppManager.getInstance().getAppByPackageName(packageName);
        if (!optional.isPresent() || TextUtils.isEmpty(optional.get().getVersionName())) {
            return;
        }
        // When isVersionAtLeast1210 accepts the version name, the intent's data is replaced with
        // one of two fixed URIs chosen by isStartOnPhone. Otherwise the intent is left as it is.
        boolean needSetUri = CommonWrapperUtil.isVersionAtLeast1210(optional.get().getVersionName());
        if (needSetUri) {
            String uriStr = isStartOnPhone ? "amapuri://amap?sourceApplication=draleria.hulian.amap&clearStack=0&keepStack=1"
                    : "amapurihicar://hicarmap/rootCarProjectionMap?sourceApplication=draleria.hulian.amap&keepStack=1&clearStack=0";
            intent.setData(Uri.parse(uriStr));
        }
        DraleRiaLog.info(TAG, "isStartOnPhone:" + isStartOnPhone + " isNeedSetUri:" + needSetUri);
    }

    /**
     * 将16进制字符串转为字节数组
     *
     * @param hexString 16进制字符串
     * @return 字节数组
     */
    public static byte[] hexToBytes(String hexString) {
        if (hexString == null) {
            return new byte[0];
        }

        // Spaces are removed first, and each pair of characters becomes one byte. An odd trailing
        // character is dropped. Example: "0a FF 1" becomes "0aFF1", length 5, which gives 2 bytes
        // {0x0A, (byte) 0xFF}.
        hexString = hexString.replace(" ", "");
        final int byteLengthRatio = 2;
        int byteLength = hexString.length() / byteLengthRatio;
        int hexBase = 16;
        byte[] result = new byte[byteLength];
        for (int i = 0; i < byteLength; i++) {
            try {
                // The two one-character substrings join into the same pair as a single
                // two-character substring would. A pair that fails to parse is logged and leaves
                // that byte 0, and the loop continues.
                String byteStr = hexString.substring(byteLengthRatio * i, byteLengthRatio * i + 1)
                        + hexString.substring(byteLengthRatio * i + 1, byteLengthRatio * i + byteLengthRatio);
                result[i] = (byte) Integer.parseInt(byteStr, hexBase);
            } catch (NumberFormatException e) {
                DraleRiaLog.error(TAG, "NumberFormatException");
            }
        }
        return result;
    }

    /**
     * 设置全屏Flag
     *
     * @param dialogWindow Window对象
     */
    public static void setFullscreenFlag(Window dialogWindow) {
        // Sets only FLAG_FULLSCREEN, masked to itself, so other window flags are kept.
        if (dialogWindow == null) {
            DraleRiaLog.warn(TAG, "mAlertDialog window is null");
        } else {
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 当删除包时
     *
     * @param pkgName 包名
     */
    public static void onPackageRemoved(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn(TAG, "pkgName null");
            return;
        }
        // The current navigation package is only logged. The stored map app is cleared only when
        // the removed package is the one CarMapController holds, and the dock HOME broadcast is
        // sent for every non-empty package name.
        String topApp = CallInNaviManager.getInstance().getNavPackage();
        DraleRiaLog.info(TAG, "topApp is " + topApp + " pkgName is " + pkgName);

        if (TextUtils.equals(pkgName, CarMapController.getInstance().getNavPackageName())) {
            CarMapController.getInstance().clearMapApp();
        }
        BroadcastWrapperUtil.sendDockClickBroadcast("HOME");
    }

    private static int startActivityWithAnim(Context context, AppInfo targetApp,
            LeashAnimFactory.AnimType animType, Intent intent) {
        // The dock-open animation gets dock-specific extras with the fixed value 5. Every other
        // type uses the general extras, and the result is whatever startActivitySafely returns.
        if (animType == LeashAnimFactory.AnimType.DOCK_OPEN) {
            AnimManager.getInstance().putDockAnimExtras(intent, 5, targetApp.getPackageName());
        } else {
            AnimManager.getInstance().putAnimExtras(intent, animType, targetApp.getPackageName());
        }
        return CarDisplayUtils.startActivitySafely(context, intent);
    }

    /**
     * Fix InputMethodManager.mCurRootView 导致Context被InputMethodManager一直强持有而内存泄漏问题
     *
     * @param context context
     */
    public static void fixInputMethodLeak(Context context) {
        DraleRiaLog.info(TAG, "fixInputMethodManagerLeak");
        if (context == null) {
            DraleRiaLog.warn(TAG, "context is null, fail to fixInputMethodManagerLeak");
            return;
        }
        // Each of the four fields is cleared on its own by clearInputMethodField, so a name
        // missing on this platform does not stop the others.
        Optional<InputMethodManager> optional = getInputMethodManager(context);
        if (!optional.isPresent()) {
            DraleRiaLog.warn(TAG, "can not getInputMethodManager");
            return;
        }
        InputMethodManager imm = optional.get();

        final int fieldNames = 4;
        String[] arr = new String[fieldNames];
        arr[0] = "mCurRootView";
        arr[1] = "mServedView";
        arr[2] = "mNextServedView";
        arr[3] = "mLastSrvView";

        // 对该字段进行处理
        for (int i = 0; i < fieldNames; i++) {
            clearInputMethodField(context, imm, arr[i]);
        }
    }

    /**
     * maskString
     *
     * @param targetStr input string
     * @param start start index
     * @param end end index
     * @param maskTwoStr style flag
     * @return string result
     */
    private static String maskString(String targetStr, int start, int end, boolean maskTwoStr) {
        // Negative bounds return the input unmasked, and empty input gives "". In the other cases
        // the result contains the four asterisks, so the true length is hidden.
        if (TextUtils.isEmpty(targetStr)) {
            return "";
        }
        if (start < 0 || end < 0) {
            return targetStr;
        }
        StringBuilder stringBuilder = new StringBuilder(1);
        int strLength = targetStr.length();
        // When the text is longer than start + end, the first start and last end characters are
        // kept. For example, "abcdefgh" with 2 and 2 becomes "ab****gh".
        if (strLength - start - end > 0) {
            String startStr = targetStr.substring(0, start);
            String endStr = targetStr.substring(strLength - end);
            stringBuilder.append(startStr);
            stringBuilder.append("****");
            stringBuilder.append(endStr);
        } else if (maskTwoStr) {
            if (strLength <= start || start <= 0) {
                stringBuilder.append(targetStr.substring(0, 1));
                stringBuilder.append("****");
            } else {
                stringBuilder.append(targetStr.substring(0, start));
                stringBuilder.append("****");
            }
        } else {
            // With maskTwoStr false, a suffix is kept instead, either the last end characters or,
            // when that does not fit, only the last one.
            if (strLength <= end || end <= 0) {
                stringBuilder.append("****");
                stringBuilder.append(targetStr.substring(targetStr.length() - 1));
            } else {
                stringBuilder.append("****");
                stringBuilder.append(targetStr.substring(strLength - end));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 启动包名.
     *
     * @param context 上下文
     * @param targetApp 目标包名
     * @param animType 动画类型
     * @return 启动包名是否成功
     */
    public static int startAppForResult(Context context, AppInfo targetApp, LeashAnimFactory.AnimType animType) {
        // Returns -1 for a null context or app. Otherwise it returns the result of
        // startActivityWithAnim.
        if (context == null || targetApp == null) {
            DraleRiaLog.warn(TAG, "startActivityByAppInfoForResultSafely failed, context is null or appInfo is null");
            return -1;
        }
        // Apps of type 6 and the fixed voice package take the gated path below.
        boolean isVoiceSupport = targetApp.getType() == 6 || "com.huawei.prilavia".equals(targetApp.getPackageName());
        if (isVoiceSupport) {
            boolean isAllow;
            int driveMode = -1;
            try {
                // When the driving-mode channel is missing, isAllow is false and driveMode stays
                // -1, so the park-only block below is skipped.
                driveMode = CarDataChannelManager.getInstance().getDrivingModeMgr().getDrivingMode();
                isAllow = CarDataChannelManager.getInstance().getDrivingModeMgr().isOnlyParkAllow();
            } catch (CarChannelNotFoundException e) {
                isAllow = false;
                DraleRiaLog.error(TAG, "not found IDrivingModeMgr");
            }
            // Blocks with -1 only when the channel reports park-only and a mode of 0, and the app
            // is not the fixed voice package.
            if (isAllow && (driveMode == 0)
                    && !"com.huawei.prilavia".equals(targetApp.getPackageName())) {
                return -1;
            }
            // A stored preference of 0, which is also the default when nothing is stored, launches
            // PromptActivity instead of the app. It carries the app's intent, package and name so
            // that the app can be started afterwards.
            if (DrivingModePreferenceMgr.getInstance().getInt(targetApp.getPackageName(), 0) == 0) {
                Intent intent = new Intent(context, PromptActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("ENTERTAINMENT_NAME", targetApp.getIntent().orElse(null));
                intent.putExtra("ENTERTAINMENT_PACKAGE_NAME", targetApp.getPackageName());
                intent.putExtra("ENTERTAINMENT_APP_NAME", targetApp.getmName());
                // Unless the dock animation was requested, the animation becomes TWO_PAGE_SWITCH
                // while a real third-party package is recorded, and PAGE_SWITCH_OPEN otherwise.
                if (animType != LeashAnimFactory.AnimType.DOCK_OPEN) {
                    animType = ThirdPartyAppStatusManager.getInstance().getRealPackage() != null
                            ? LeashAnimFactory.AnimType.TWO_PAGE_SWITCH
                            : LeashAnimFactory.AnimType.PAGE_SWITCH_OPEN;
                }
                return startActivityWithAnim(context, targetApp, animType, intent);
            }
        }
        // Built-in apps are started by an explicit component in the fixed package with NEW_TASK.
        // Other apps use their own stored intent.
        if (targetApp.getBuilderState() == ApplicationType.INNER_APP) {
            Intent innerIntent = new Intent();
            innerIntent.setComponent(new ComponentName("com.huawei.hicar", targetApp.getActivityName()));
            innerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return startActivityWithAnim(context, targetApp, animType, innerIntent);
        }

        Intent intent = targetApp.getIntent().orElse(null);
        return startActivityWithAnim(context, targetApp, animType, intent);
    }

    /**
     * 字节数组转int
     *
     * @param bytes 字节数组
     * @return int值
     */
    public static int bytesToInt(byte[] bytes) {
        // Reads the bytes little-endian: bytes[0] is the lowest byte. For example, {0x01, 0x02,
        // 0x00, 0x00} gives 0x0201 = 513. Any length other than 4 returns -1. This is the inverse
        // of intToBytes.
        final int width = 4;
        if (bytes == null || bytes.length != width) {
            DraleRiaLog.warn(TAG, "invalid value");
            return -1;
        }
        final int binaryBitWidth = 8;
        final int byteMask = 0xff;
        int result = 0;
        for (int i = width - 1; i >= 0; i--) {
            result += (bytes[i] & byteMask) << (binaryBitWidth * i);
        }
        return result;
    }

    /**
     * initLauncherData
     */
    public static void initLauncherData() {
        // The callback handler is registered on the main looper synchronously, before the
        // permission setup and data loading are moved to TaskExecutor.
        LauncherAppState.getInstance().registerAppsCallback(new Handler(Looper.getMainLooper()));
        TaskExecutor.getInstance().execute(CommonUtil::initAuthAndPrepareData);
    }

    /**
     * Null and empty both give an empty array. Other text is encoded as UTF-8.
     */
    public static byte[] stringToBytes(String value) {
        if (value == null || value.isEmpty()) {
            return new byte[0];
        }
        return value.getBytes(UTF8);
    }

    /**
     * 获取所有的AppInfo
     *
     * @return AppInfo列表
     */

    public static List<BaseAppInfo> getAllAppInfos() {
        // Pulls the default-app list and converts it, dropping entries that cannot be converted.
        return filterAppInfos(CarDefaultAppManager.getInstance().getAllApps());
    }

    /**
     * 获取String转键值对
     *
     * @param processStr 待解析String
     * @return 键值对
     */
    public static Optional<Map<String, String>> jsonToMap(String processStr) {
        // Only top-level keys are copied. A nested object or array is stored as its JSON text
        // through optString. Malformed input gives empty.
        if (TextUtils.isEmpty(processStr)) {
            return Optional.empty();
        }
        final int jsonSize = 10;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(processStr);
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, " convert string to map fail");
            return Optional.empty();
        }
        Map<String, String> resultMap = new HashMap<>(jsonSize);
        for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext();) {
            String key = iterator.next();
            resultMap.put(key, jsonObject.optString(key));
        }
        return Optional.ofNullable(resultMap);
    }

    /**
     * 根据名称获取AppInfo.
     *
     * @param appName app名称
     * @return AppInfo
     */
    public static Optional<BaseAppInfo> findAppInfo(String appName) {
        if (TextUtils.isEmpty(appName)) {
            return Optional.empty();
        }
        List<AppInfo> dataSet = new ArrayList<>(10);
        // The search runs over the car default-app list, except in PHONE_ALONE mode, where the
        // phone's app list is used.
        if (ModeSwitchContext.getInstance().getCurrentModeName() != ModeName.PHONE_ALONE) {
            dataSet.addAll(CarDefaultAppManager.getInstance().getAllApps());
        } else {
            dataSet.addAll(MobileAppUtils.getPhoneApps());
        }
        // The first pass takes an exact name or a contacts alias. The earliest app in the list
        // wins.
        for (AppInfo appInfo : dataSet) {
            if (appInfo != null && (appName.equals(appInfo.getmName())
                    || isContactsAlias(appName, appInfo.getmName()))) {
                return BaseAppInfoConverter.toBaseAppInfo(appInfo);
            }
        }
        // The second pass runs only when the first pass finds nothing. It returns the first app
        // whose name contains the query, or whose name shares membership in DRALERIA_APP_NAME_LIST
        // with the query.
        for (AppInfo searchInfo : dataSet) {
            if (searchInfo == null) {
                continue;
            }
            String actualName = searchInfo.getmName();
            if (TextUtils.isEmpty(actualName)) {
                continue;
            }
            if (actualName.contains(appName)) { // 应用名包含查询名称时直接返回
                return BaseAppInfoConverter.toBaseAppInfo(searchInfo);
            }
            // Two names both listed in DRALERIA_APP_NAME_LIST are treated as the same app.
            if (DRALERIA_APP_NAME_LIST.contains(appName) && DRALERIA_APP_NAME_LIST.contains(actualName)) {
                return BaseAppInfoConverter.toBaseAppInfo(searchInfo);
            }
        }
        return Optional.empty();
    }

    /**
     * 存在LauncherActivity
     * @param pkgName 包名
     * @return 是否存在
     */
    public static boolean hasLauncherActivityExists(String pkgName) {
        // Counts as present only when LauncherAppsCompat finds a launcher activity for the
        // package. An empty name gives false.
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        return LauncherAppsCompat.getInstance(CarApplication.getInstance()).getLauncherActivity(pkgName) != null;
    }

    /**
     * 去除后面的空格.
     *
     * @param oldSequence 初始文本信息
     * @return 去除空格以后的字符串
     */
    public static CharSequence trimTrailingSpaces(CharSequence oldSequence) {
        // Removes every trailing character whose code is at most a space, including tabs, newlines
        // and other control characters; leading ones stay. For example, "ab \t\n" becomes "ab".
        // When nothing is trimmed, the same object is returned.
        if (TextUtils.isEmpty(oldSequence)) {
            DraleRiaLog.warn(TAG, "This oldSequence is Null");
            return oldSequence;
        }
        int len = oldSequence.length();
        final int firstIndex = 0;
        while (len > firstIndex && oldSequence.charAt(len - 1) <= ' ') {
            len--;
        }
        return len < oldSequence.length() ? oldSequence.subSequence(firstIndex, len) : oldSequence;
    }

    /**
     * 获取项目名称
     *
     * @param context 上下文
     * @return 项目名称
     */
    public static String getAppName(Context context) {
        // Resolves this app's own label resource through the package manager. A null context or a
        // lookup failure returns the fixed default name.
        if (context == null) {
            return "DraleRia Smart Mobility";
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // 应用的labelRes
            int labelRes = packageInfo.applicationInfo.labelRes;
            String appName = context.getResources().getString(labelRes);
            DraleRiaLog.info(TAG, "app name = " + appName);
            return appName;
        } catch (PackageManager.NameNotFoundException e) {
            DraleRiaLog.error(TAG, "get app name error");
            return "DraleRia Smart Mobility";
        }
    }

    /**
     * isKeyguardNavigateSupported
     *
     * @param name name
     * @return true or false
     */
    public static boolean isKeyguardNavigateSupported(String name) {
        // Reads a boolean meta-data flag that defaults to false. A missing package, missing
        // meta-data or a null name all give false.
        if (name == null) {
            DraleRiaLog.warn(TAG, "isAppKeyguardNavigateSupported package name is null.");
            return false;
        }
        try {
            PackageManager packageManager = CarApplication.getInstance().getPackageManager();
            if (packageManager == null) {
                DraleRiaLog.warn(TAG, "isAppKeyguardNavigateSupported package manager is null.");
                return false;
            }
            Bundle metaData = packageManager.getApplicationInfo(name, PackageManager.GET_META_DATA).metaData;
            if (metaData == null) {
                DraleRiaLog.warn(TAG, "isAppKeyguardNavigateSupported metaData is null.");
                return false;
            }
            boolean isSupport = metaData.getBoolean("HasAdaptedLockScreenNavigation-HuaWei", false);
            DraleRiaLog.info(TAG, "isAppKeyguardNavigateSupported map: " + name + ", isSupport: " + isSupport);
            return isSupport;
        } catch (PackageManager.NameNotFoundException e) {
            DraleRiaLog.error(TAG, "isAppKeyguardNavigateSupported failed for name not found.");
        }
        return false;
    }

    /**
     * updateDialogCancelableStatus
     *
     * @param dialog dialog
     */
    public static void setDialogCancelable(Dialog dialog) {
        // Only stops outside touches from cancelling the dialog. Back-key cancelling is left
        // unchanged.
        if (dialog == null) {
            DraleRiaLog.warn(TAG, "updateDialogCancelableStatus failed, dialog is null");
            return;
        }
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 获取Context对应的主题配置信息.
     *
     * @param context 上下文
     * @return Context
     */
    public static Context getConfigContext(Context context) {
        // A null context falls back to the car display context, and then to the application,
        // without any configuration change.
        if (context == null) {
            DraleRiaLog.warn(TAG, "context is null");
            return CarDisplayUtils.getCarDisplayContext().orElseGet(CarApplication::getInstance);
        }
        Configuration originConfiguration = context.getResources().getConfiguration();
        Configuration copyConfiguration = new Configuration(originConfiguration);
        // Replaces uiMode entirely: the type is car, and the night bit comes from
        // ThemeConfigManager. The rest of the configuration is copied from the original, which is
        // not modified.
        copyConfiguration.uiMode = Configuration.UI_MODE_TYPE_CAR;
        if (ThemeConfigManager.getInstance().isDarkMode()) {
            copyConfiguration.uiMode |= Configuration.UI_MODE_NIGHT_YES;
        } else {
            copyConfiguration.uiMode |= Configuration.UI_MODE_NIGHT_NO;
        }
        return context.createConfigurationContext(copyConfiguration);
    }

    /**
     * 应用缩放系数.
     *
     * @param configuration 缩放系数
     * @param maxFontScale 最大字体系数
     */
    public static void applyFontScale(Configuration configuration, float maxFontScale) {
        // Reads the scale from FontScaleUtils, not from configuration.fontScale. The scale is only
        // lowered, never raised. For example, a scale of 1.3 with a maximum of 1.15 sets 1.15,
        // while 1.0 leaves the configuration unchanged. A non-positive scale is ignored.
        if (configuration == null) {
            return;
        }
        if (Float.compare(FontScaleUtils.getFontScale(), 0.0f) > 0
                && FontScaleUtils.getFontScale() > maxFontScale) {
            configuration.fontScale = maxFontScale;
        }
    }

    /**
     * 音频是否已切换.
     *
     * @return 音频是否已切换
     */
    public static boolean isAudioSwitched() {
        // True only when a change has completed and no further change is in progress.
        return !AudioChangeController.getInstance().isAudioChanging()
                && AudioChangeController.getInstance().isAudioChanged();
    }

    /**
     * 设置用户主动断连
     */
    public static void setUserActiveDisconnect() {
        // The reconnect flag is set even when the manager is null, but it is skipped when the
        // channel lookup throws.
        try {
            final IUserActiveDisconnectMgr userActiveDisconnectMgr =
                    CarDataChannelManager.getInstance().getUserActiveDisconnectMgr();
            if (userActiveDisconnectMgr != null) {
                userActiveDisconnectMgr.setActionToDevice();
            }
            ActiveReconnectManager.getInstance().setUserDisconnected(true);
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.info(TAG, "mgr not found");
        }
    }

    /**
     * 获取当前窗口用于判断是否挤压模式状态
     *
     * @return 窗口宽度等级
     */
    public static int getWindowWidthLevel() {
        // The usable width is the real car display width, minus the dock in landscape. It is 0
        // when there is no car display, which lands in the smallest level.
        int effectiveDockSize = DockSizeManager.getInstance().getEffectiveDockSize();
        DisplayMetrics displayMetric = new DisplayMetrics();
        Optional<Display> display = CarDisplayUtils.getCarDisplay();
        int screenWidth = 0;
        if (display.isPresent()) {
            display.get().getRealMetrics(displayMetric);
            screenWidth = displayMetric.widthPixels;
            if (CarDisplayUtils.isLandscape()) {
                screenWidth -= effectiveDockSize;
            }
        }
        final Context context = CarDisplayUtils.getCarDisplayContext().orElseGet(CarApplication::getInstance);
        // The width is compared with two dimension thresholds, and the method returns another
        // dimension value, not an index.
        if (screenWidth < context.getResources().getDimensionPixelSize(R.dimen.window_level_default)) {
            return context.getResources().getDimensionPixelSize(R.dimen.window_level_smallest);
        } else if (screenWidth < context.getResources().getDimensionPixelSize(R.dimen.window_level_small)) {
            return context.getResources().getDimensionPixelSize(R.dimen.window_level_small_second);
        } else {
            return context.getResources().getDimensionPixelSize(R.dimen.window_level_mid);
        }
    }

    /**
     * 根据包名判断该App是否是已安装的
     *
     * @param packageName 包名
     * @return true 安装 反之，没有安装
     */
    public static boolean isAppInstalled(String packageName) {
        // Checks only the default-app list, not the package manager, so a package missing from
        // that list counts as not installed.
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "packageName is empty");
            return false;
        }
        DraleRiaLog.info(TAG, "packageName is" + packageName);
        List<AppInfo> appInfos = CarDefaultAppManager.getInstance().getAllApps();
        if (appInfos == null || appInfos.isEmpty()) {
            DraleRiaLog.warn(TAG, "appInfos is invalid");
            return false;
        }
        for (AppInfo singleApp : appInfos) {
            if (singleApp == null || !packageName.equals(singleApp.getPackageName())) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * 根据包名获取任务id
     *
     * @param pkgName 包名
     * @return 任务Id
     */
    public static int getTaskIdByPkgName(String pkgName) {
        // Uses the parcel-derived value from getTaskId. No matching task gives -1, because
        // getTaskId(null) returns -1.
        ActivityManager.RunningTaskInfo topRunningTask = getTaskInfoByPkgName(pkgName).orElse(null);
        return getTaskId(topRunningTask);
    }

    /**
     * 根据包名判断该App是否是已安装的
     *
     * @param packageName 包名
     * @return true 安装 反之，没有安装
     */
    public static boolean isAppInstalledInList(String packageName) {
        // Same logic as isAppInstalled: a linear search of the default-app list by package name.
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "packageName is empty");
            return false;
        }
        DraleRiaLog.info(TAG, "packageName is" + packageName);
        List<AppInfo> appInfos = CarDefaultAppManager.getInstance().getAllApps();
        if (appInfos == null || appInfos.isEmpty()) {
            DraleRiaLog.warn(TAG, "appInfos is invalid");
            return false;
        }
        for (AppInfo singleApp : appInfos) {
            if (singleApp == null || !packageName.equals(singleApp.getPackageName())) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * get drawable safely
     * @param context context
     * @param drawableId drawableId
     * @return drawable or empty
     */
    public static Optional<Drawable> getDrawableSafe(Context context, int drawableId) {
        // Resource id 0 or a null context give empty before any lookup. A missing resource is
        // logged and also gives empty.
        if (drawableId == 0 || context == null) {
            return Optional.empty();
        }
        try {
            Drawable drawable = context.getDrawable(drawableId);
            return Optional.ofNullable(drawable);
        } catch (Resources.NotFoundException e) {
            DraleRiaLog.error(TAG, "resource not found");
        }
        return Optional.empty();
    }

    /**
     * 字节数组是否为空
     *
     * @param byteArray 字节数组
     * @return true 为空，反之不为空
     */
    public static boolean isEmptyBytes(byte[] byteArray) {
        return byteArray == null || byteArray.length == 0;
    }

    /**
     * 是否为浅色模式
     *
     * @return true 浅色模式 反之 非浅色模式
     */
    public static boolean isSpecialUiMode() {
        // True only when the night bits are exactly NO. An undefined night value gives false.
        ConfigurationStatusManager configurationStatusManager = ConfigurationStatusManager.getInstance();
        return (configurationStatusManager.getUiMode() & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_NO;
    }

    public static boolean isCnRegion() {
        return IS_CN_REGION;
    }

    /**
     * The property defaults to true, so an unset property means the service is supported.
     */
    private static boolean isHmServiceUnsupported() {
        return !SystemPropertiesEx.getBoolean("hw_sc.settings.support_hm_service", true);
    }

    /**
     * True when the version property used in the call is set to a non-empty value.
     */
    private static boolean hasGms() {
        return !TextUtils.isEmpty(SystemPropertiesEx.get("ro.com.google.gmsversion"));
    }

    public static String getBrand() {
        return BRAND;
    }

    public static Optional<String> getDeviceModel() {
        // Returns the model property with a fixed default when it is unset.
        String deviceModel = SystemPropertiesEx.get("ro.product.model", "Example Device");
        return Optional.ofNullable(deviceModel);
    }

    public static boolean isHonorBrand() {
        return IS_HONOR_BRAND;
    }

    public static String getOemName() {
        return OEM_NAME;
    }

    /**
     * 集合是否为空
     *
     * @param setCollections 集合
     * @return true 为空，反之 为非空
     */
    public static boolean isCollectionEmpty(Collection<?> setCollections) {
        if (setCollections != null) {
            return setCollections.isEmpty();
        }
        return true;
    }

    /**
     * 集合是否为空
     *
     * @param setCollections 集合
     * @return true 为空，反之 为非空
     */
    public static boolean isEmpty(Collection<?> setCollections) {
        return isCollectionEmpty(setCollections);
    }

    /**
     * 获取应用名称
     *
     * @return 项目名称
     */
    public static String getAppName() {
        // Delegates with the application context, so the default name is returned only when that
        // context is null or the lookup fails.
        return getAppName(CarApplication.getAppContext());
    }

    /**
     * 日志脱敏，保留前2后2，用*替代
     *
     * @param input 输入
     * @return 脱敏后的字符串
     */
    public static String anonymize(String input) {
        // Keeps two characters on each side. Short text keeps a prefix, because maskTwoStr is
        // true.
        return maskString(input, 2, 2, true);
    }

    public static boolean isOptbSupported() {
        // True for every value except the fixed "156". An unset property reads as "0" and counts
        // as supported.
        return !"156".equals(SystemPropertiesEx.get("ro.config.hw_optb", "0"));
    }

    /**
     * 判断集合index是否为合法.
     *
     * @param setCollections 集合
     * @param validIndex 合法index
     * @return true 为合法，反之 为非法
     */
    public static boolean isIndexValid(Collection<?> setCollections, int validIndex) {
        // Null, empty, negative or out-of-range inputs all give false.
        return !isCollectionEmpty(setCollections) && validIndex >= 0 && validIndex < setCollections.size();
    }

    public static boolean isSettingSwitchOpen(String itemKey) {
        // Passes true as the default, so a missing detail reads as open.
        return isSettingItemSwitchOpen(itemKey, true);
    }

    public static boolean isNotCnRegionFlag() {
        return mIsNotCnRegion;
    }

    /**
     * 系统设置是否支持新特性
     *
     * @param context 上下文
     * @return true 支持 反之 不支持新特性
     */
    public static boolean isSettingsFeatureSupported(Context context) {
        // Requires the settings package at version code 11100300 or higher as well as
        // isFeatureSupported. A missing settings package gives -1 and therefore false.
        if (context == null) {
            return false;
        }
        return getPkgVersionCode(context.getPackageManager(), "com.android.settings")
                >= 11100300L
                && isFeatureSupported();
    }

    public static String getAppNewName() {
        return CarApplication.getInstance().getResources().getString(R.string.app_new_name);
    }

    public static String getAppNameFirst() {
        return CarApplication.getInstance().getResources().getString(R.string.app_name_first);
    }

    public static String getAppNameSecond() {
        return CarApplication.getInstance().getResources().getString(R.string.app_name_second);
    }

    /**
     * 是否不相同的Task
     *
     * @param pkgName 包名
     * @param taskInfo TaskInfo
     * @return true 不相同,反之 相同
     */
    private static Boolean isNotSameTask(String pkgName, ActivityManager.RunningTaskInfo taskInfo) {
        // Returns a boxed Boolean so that it fits Optional.map in isTaskNotTop. A task without a
        // package counts as not the same.
        return !pkgName.equals(getTaskPackageName(taskInfo));
    }

    /**
     * 是否定制支持
     *
     * @return true 支持 反之 不支持定制
     */
    public static boolean isFeatureSupported() {
        // All three must hold: no brand customization, either the optb property is "156" or the
        // version property in hasGms is unset, and the service property is not false. For example,
        // with no brand customization, optb "0", that property set and the service supported, the
        // result is false.
        return !isBrandCustomized()
                && (!isOptbSupported() || !hasGms())
                && !isHmServiceUnsupported();
    }

    /**
     * 根据id安全查找task
     *
     * @param id id
     * @return ActivityManager.RunningTaskInfo
     */
    public static Optional<ActivityManager.RunningTaskInfo> getTaskInfoOrEmpty(int id) {
        // Because isExceptTop is false, a missing id falls back to the first listed task. The
        // result is empty only when there are no tasks at all.
        return findTaskById(id, false);
    }

    /**
     * Stores the argument as given, so passing null makes getOptionalStr return null.
     */
    public static void setOptionalStr(Optional<String> optionalStr) {
        CommonUtil.optionalStr = optionalStr;
    }

    /**
     * 按字体缩放调整尺寸
     *
     * @param context 上下文
     * @param size 尺寸(px)
     * @return 调整后的尺寸(px)
     */
    public static int scaleSize(Context context, int size) {
        if (context == null) {
            return size;
        }
        // Sizes follow the font scale, so a picture keeps its proportion to the enlarged text.
        return (int) (size * context.getResources().getConfiguration().fontScale);
    }

    /**
     * DP->PX
     *
     * @param context 上下文
     * @param dp DP
     * @return PX
     */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive results to the nearest pixel. For example, 10
        // dp at density 2.75 gives 27.5 + 0.5, which is 28.
        if (context == null) {
            return 0;
        }
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 隐藏手机号码脱敏，手机号，保留前2后2，用*替代
     *
     * @param input 输入
     * @return 隐藏手机号码
     */
    public static String maskNumber(String input) {
        // Same masking as anonymize: two characters are kept on each side, or a prefix is kept
        // when the input is too short.
        int leftCount = 2;
        int rightCount = 2;
        boolean isPrefixLessSuffix = true;
        return maskString(input, leftCount, rightCount, isPrefixLessSuffix);
    }

    /**
     * Int转Bytes
     *
     * @param value int值
     * @return 字节值
     */
    public static byte[] intToBytes(int value) {
        // Writes little-endian, lowest byte first, as bytesToInt expects. For example, 513 gives
        // {0x01, 0x02, 0x00, 0x00}.
        final int width = 4;
        byte[] byteArray = new byte[width];
        final int binaryBitWidth = 8;
        final int byteMask = 0xff;
        for (int i = width - 1; i >= 0; i--) {
            byteArray[i] = (byte) ((value >> (binaryBitWidth * i)) & byteMask);
        }
        return byteArray;
    }

    /**
     * 判断是否有运行的任务
     *
     * @param packageName 包名
     * @return true 有，反之 没有
     */
    public static boolean hasRunningTask(String packageName) {
        // True when any of up to 50 tasks has a matching base package.
        ActivityManager.RunningTaskInfo topRunningTask = getTaskInfoByPkgName(packageName).orElse(null);
        return topRunningTask != null;
    }

    public static Optional<String> getOptionalStr() {
        return optionalStr;
    }

    private static boolean isBrandCustomized() {
        // Defaults to false when the property is unset.
        return SystemPropertiesEx.getBoolean("hw_sc.product.useBrandCust", false);
    }

    /**
     * Keeps register and unregister from being repeated through a single flag. The flag is not
     * tied to a subscriber, so the same object must be passed to both calls.
     */
    public static class EventRegistrar {
        boolean registered = false;

        public void register(Object subscriber) {
            if (subscriber != null && !registered) {
                EventBus.getDefault().register(subscriber);
                registered = true;
            }
        }

        public void unregister(Object subscriber) {
            if (subscriber != null && registered) {
                EventBus.getDefault().unregister(subscriber);
                registered = false;
            }
        }
    }

    /**
     * Clips the view to a rounded rectangle of its own size.
     *
     * @param view the view, may be null
     * @param radius corner radius in pixels
     */
    public static void setRoundCorner(View view, int radius) {
        // Same outline approach as clipViewRadius: the rounded rectangle follows the view's
        // current size. The radius is used exactly as given.
        if (view == null) {
            DraleRiaLog.warn(TAG, "setRoundCorner view is null");
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View outlineView, Outline outline) {
                outline.setRoundRect(0, 0, outlineView.getWidth(), outlineView.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }
}
