package com.huawei.hiassistant.platform.base.adapter.emuiadapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Handler;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.Optional;

/**
 * The system services that the assistant reads, on each kind of system.
 */
public interface SystemRelatedAdapter {
    /**
     * Is told when the activity in front changes.
     */
    interface ActivityListener {
    }

    int getCurrentUser();

    int getHwFlags(Context context, String packageName);

    Optional<Context> getSystemUserPackageContext(Context context);

    String getEmuiVersion();

    boolean isSupportSfpPolicy();

    void setSecurityLevel(Context context, String packageName);

    boolean isProductComponentsSupportInterrupt();

    void addStringSafelyFlag(Intent intent);

    boolean isInWindowsCastMode();

    boolean isInPowerSaveWhitelist();

    void addPowerSaveWhitelistApp(String packageName);

    void removePowerSaveWhitelistApp(String packageName);

    String getBrand();

    String getEmuiApiLevel();

    String getDeviceType();

    String getHisiPlatformVersion();

    boolean isInDozeMode();

    String getCountryIso(Context context);

    String getLocaleRegion();

    String getManufacturer();

    boolean isSupportQuic();

    boolean isSourceActive(int type);

    String getSystemProperty(String key, String def);

    String getPropOfflineReportCaTimeFence();

    void reportEvent(int taskId, int eventId, @Nullable Map<String, ?> eventBody);

    void registerActivityChanged(ActivityListener listener);

    void unRegisterActivityChanged(ActivityListener listener);

    int getDebugTokenExpireSeconds();

    String getPropTrsUrl();

    String getUdid();

    String getOsType();

    String getReporterUdid();

    String getWifiSsid();

    int[] getSplitVersionCodes(ApplicationInfo applicationInfo);

    String getDebugType();

    Uri maybeAddUserId(Uri uri, int userId);

    void registerNetworkQoe(String appId, String serviceId, Handler handler);

    void unRegisterNetworkQoe(String serviceId);

    int getOhosApiVersion();

    String getCompatPackageName(PackageType pkgType);
}
