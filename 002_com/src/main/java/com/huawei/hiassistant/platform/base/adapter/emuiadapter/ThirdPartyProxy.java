/*
 * Fallback adapter for devices without the vendor framework. Most methods only log and return
 * fixed neutral values such as false, 0, "", "CN" or an empty array, and callbacks are never
 * registered. A few methods call hidden Android APIs through reflection and fall back to a default
 * if the call fails. getUdid builds an identifier in this order: the configured device IMEI, the
 * vendor UDID, the serial number, and finally a random UUID kept in shared preferences.
 */
package com.huawei.hiassistant.platform.base.adapter.emuiadapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.huawei.android.os.BuildEx;
import com.huawei.hiassistant.platform.base.util.DeviceUtil;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SharedPreferencesUtil;
import com.huawei.hiassistant.platform.base.util.UuidUtils;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Optional;

/**
 * 第三方代理
 *
 */
class ThirdPartyProxy implements SystemRelatedAdapter {
    private static final String TAG = "ThirdPartyProxy";
    /**
     * UUID names the preferences file, and UUID_KEY is the entry inside it that holds the
     * generated id.
     */
    private static final String UUID_KEY = "uuidKey";
    private static final String UUID = "_uuid";

    /**
     * Reflectively invokes the static ActivityManager.getCurrentUser; on any failure the result
     * stays 0.
     */
    @Override
    public int getCurrentUser() {
        int user = 0;
        try {
            Class<?> activityManagerClass = Class.forName("android.app.ActivityManager");
            Method getCurrentUser = activityManagerClass.getDeclaredMethod("getCurrentUser");
            user = (int) getCurrentUser.invoke(null);
        } catch (Exception | Error e) {
            KitLog.debug(TAG, "pseudo getCurrentUser error");
        }
        return user;
    }

    @Override
    public int getHwFlags(Context context, String packageName) {
        KitLog.info(TAG, "pseudo getHwFlags");
        return 0;
    }

    @Override
    public Optional<Context> getSystemUserPackageContext(Context context) {
        // Hands back the caller's context unchanged; a null context gives an empty Optional.
        return Optional.ofNullable(context);
    }

    @Override
    public String getEmuiVersion() {
        // A device whose Build.VERSION.RELEASE is "13" reports "android_13".
        KitLog.info(TAG, "pseudo getEmuiVersion");
        // 拼接一个前缀返回
        return "android_" + Build.VERSION.RELEASE;
    }

    @Override
    public boolean isSupportSfpPolicy() {
        KitLog.info(TAG, "not supportSfpPolicy");
        return false;
    }

    @Override
    public void setSecurityLevel(Context context, String packageName) {
        KitLog.info(TAG, "pseudo setSecurityLevel");
    }

    @Override
    public boolean isProductComponentsSupportInterrupt() {
        KitLog.info(TAG, "pseudo isProductComponentsSupportInterrupt");
        return false;
    }

    @Override
    public void addStringSafelyFlag(Intent intent) {
        KitLog.info(TAG, "pseudo setStringSafelyFlag");
    }

    @Override
    public boolean isInWindowsCastMode() {
        KitLog.info(TAG, "pseudo isInWindowsCastMode");
        return false;
    }

    @Override
    public boolean isInPowerSaveWhitelist() {
        KitLog.info(TAG, "pseudo isInPowerSaveWhitelist");
        return false;
    }

    @Override
    public void addPowerSaveWhitelistApp(String packageName) {
        KitLog.info(TAG, "pseudo addPowerSaveWhitelistApp");
    }

    @Override
    public void removePowerSaveWhitelistApp(String packageName) {
        KitLog.info(TAG, "pseudo removePowerSaveWhitelistApp");
    }

    @Override
    public String getBrand() {
        KitLog.info(TAG, "pseudo getBrand");
        return "OTHER";
    }

    @Override
    public String getEmuiApiLevel() {
        KitLog.info(TAG, "pseudo getEmuiApiLevel");
        return "";
    }

    @Override
    public String getDeviceType() {
        KitLog.info(TAG, "pseudo getDeviceType");
        return "";
    }

    @Override
    public String getHisiPlatformVersion() {
        KitLog.info(TAG, "pseudo getHisiPlatformVersion");
        return "";
    }

    @Override
    public boolean isInDozeMode() {
        KitLog.info(TAG, "pseudo isInDozeMode");
        return false;
    }

    @Override
    public String getCountryIso(Context context) {
        KitLog.info(TAG, "pseudo getCountryIso");
        return "CN";
    }

    @Override
    public String getLocaleRegion() {
        KitLog.info(TAG, "pseudo getLocaleRegion");
        return "CN";
    }

    @Override
    public String getManufacturer() {
        KitLog.info(TAG, "pseudo getManufacturer");
        return "";
    }

    @Override
    public boolean isSupportQuic() {
        KitLog.info(TAG, "pseudo isSupportQuic");
        return false;
    }

    @Override
    public boolean isSourceActive(int type) {
        KitLog.info(TAG, "pseudo isSourceActive");
        return false;
    }

    /**
     * An empty or null key returns def without touching the system. Otherwise the two-argument
     * SystemProperties.get is called by reflection, and def is kept if the call fails.
     */
    @Override
    public String getSystemProperty(String key, String def) {
        if (TextUtils.isEmpty(key)) {
            return def;
        }
        String value = def;
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getDeclaredMethod("get", String.class, String.class);
            value = String.valueOf(getMethod.invoke(null, key, def));
        } catch (Exception | Error e) {
            KitLog.debug(TAG, "pseudo getSystemProperty error");
        }
        return value;
    }

    @Override
    public String getPropOfflineReportCaTimeFence() {
        KitLog.info(TAG, "pseudo getPropOfflineReportCaTimeFence");
        return "";
    }

    @Override
    public void reportEvent(int taskId, int eventId, @Nullable Map<String, ?> eventBody) {
        KitLog.info(TAG, "pseudo reportEvent");
    }

    @Override
    public void registerActivityChanged(ActivityListener listener) {
        KitLog.info(TAG, "pseudo registerActivityManagerService");
    }

    @Override
    public void unRegisterActivityChanged(ActivityListener listener) {
        KitLog.info(TAG, "pseudo unRegisterActivityChanged");
    }

    /**
     * Zero is returned unconditionally here.
     */
    @Override
    public int getDebugTokenExpireSeconds() {
        return 0;
    }

    @Override
    public String getPropTrsUrl() {
        // Both this and getDebugType read through getSystemProperty with an empty default, so a
        // missing property or a failed lookup yields "".
        return getSystemProperty("prop_trs_url", "");
    }

    @Override
    public String getUdid() {
        // Each source is tried only when the previous one produced nothing. A configured IMEI
        // short-circuits everything, including the vendor and serial lookups.
        String udid = null;

        // parameter device imei of sdkconfig
        String sdkUdid = IAssistantConfig.getInstance().sdkConfig()
            .getDeviceImei();
        if (!TextUtils.isEmpty(sdkUdid)) {
            return sdkUdid;
        }

        try {
            // Catches Error as well, because BuildEx may be absent on these devices; the failure
            // leaves udid null so the serial-number step runs.
            udid = BuildEx.getUDID();
        } catch (Exception | Error e) {
            KitLog.warn(TAG, "getUdid failed, Exception");
        }
        try {
            if (TextUtils.isEmpty(udid)) {
                KitLog.info(TAG, "getCompatUdid SN");
                udid = DeviceUtil.getSerialNumber(IAssistantConfig.getInstance().getAppContext());
            }
        } catch (Exception | Error e) {
            KitLog.warn(TAG, "get SN failed, Exception");
        }

        // A serial number of "unknown", in any letter case, is treated the same as no value.
        if (TextUtils.isEmpty(udid) || "unknown".equalsIgnoreCase(udid)) { //如果还是获取不到，自己来拼接
            udid = getRandomUuid();
        }
        return udid;
    }

    @Override
    public String getOsType() {
        return "android";
    }

    @Override
    public String getReporterUdid() {
        // The id used for reporting is exactly the one getUdid produces, including the persisted
        // random fallback.
        return getUdid();
    }

    @Override
    public String getWifiSsid() {
        KitLog.info(TAG, "pseudo getWifiSsid");
        // This fixed placeholder is returned instead of querying Wi-Fi.
        return "<unknown ssid>";
    }

    @Override
    public int[] getSplitVersionCodes(ApplicationInfo applicationInfo) {
        KitLog.info(TAG, "pseudo getSplitVersionCodes");
        return new int[0];
    }

    @Override
    public String getDebugType() {
        return getSystemProperty("ro.logsystem.usertype", "");
    }

    /**
     * Calls the static ContentProvider.maybeAddUserId by reflection; on failure, or when the
     * result is not a Uri, the input uri is returned untouched.
     */
    @Override
    public Uri maybeAddUserId(Uri uri, int userId) {
        Uri result = uri;
        try {
            Class<?> activityManagerClass = Class.forName("android.content.ContentProvider");
            Method getCurrentUser = activityManagerClass.getDeclaredMethod("maybeAddUserId",
                Uri.class, int.class);
            Object resultObject = getCurrentUser.invoke(null, uri, userId);
            if (resultObject instanceof Uri) {
                result = (Uri) resultObject;
            }
        } catch (Exception | Error e) {
            KitLog.debug(TAG, "pseudo maybeAddUserId error");
        }
        return result;
    }

    @Override
    public void registerNetworkQoe(String appId, String serviceId, Handler handler) {
        KitLog.info(TAG, "pseudo registerNetworkQoe");
    }

    @Override
    public void unRegisterNetworkQoe(String serviceId) {
        KitLog.info(TAG, "pseudo unRegisterNetworkQoe");
    }

    @Override
    public int getOhosApiVersion() {
        KitLog.info(TAG, "pseudo getOhosApiVersion");
        // Returns -1 rather than 0 as its fixed value.
        return -1;
    }

    /**
     * Reuses the stored UUID so the fallback id stays the same across calls. Only the first call,
     * or any call after the preferences are lost, generates and stores a new one.
     */
    private String getRandomUuid() {
        String cachedUuid = getCachedUuid();
        if (TextUtils.isEmpty(cachedUuid)) {
            cachedUuid = UuidUtils.getUuid();
            cacheUuid(cachedUuid);
        }
        return cachedUuid;
    }

    private void cacheUuid(String uuid) {
        // apply() writes asynchronously. If the preferences cannot be obtained nothing is stored,
        // so the next call generates a different UUID.
        SharedPreferencesUtil.getSharedPreferences(
                IAssistantConfig.getInstance().getAppContext(), UUID)
            .ifPresent(preferences -> preferences.edit().putString(UUID_KEY, uuid).apply());
    }

    private String getCachedUuid() {
        // Returns "" both when the preferences are unavailable and when no id has been stored yet.
        return SharedPreferencesUtil.getSharedPreferences(
                IAssistantConfig.getInstance().getAppContext(), UUID)
            .map(preferences -> preferences.getString(UUID_KEY, ""))
            .orElse("");
    }

    @Override
    public String getCompatPackageName(PackageType pkgType) {
        KitLog.info(TAG, "pseudo getCompatPackageName");
        return "com.huawei.vassistant";
    }
}
