package com.huawei.hicar.voicemodule.intent.navigation;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.huawei.draleria.base.entity.BaseAppInfo;
import com.huawei.draleria.base.entity.MapCapability;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;
import com.huawei.draleria.voicemodule.VoiceEngine;

import app.constants.AppConstants;
import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;
import app.util3.NavigationWrapperUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * Util for map.
 *
 */
public class MapUtil {
    private static final String TAG = "MapUtil ";

    /**
     * 判断地图包名是否合法，不合法取第一个
     * @param demandedPackageName demanded package name
     * @param isStartOnPhone is start on phone
     * @return application package name
     */
    public static String validateMapPackage(String demandedPackageName, String isStartOnPhone) {
        // A null or empty name returns "" and is not replaced by a default app.
        if (TextUtils.isEmpty(demandedPackageName)) {
            return "";
        }
        String ret = demandedPackageName;
        // Only the exact, case-sensitive string "true" enables the fallback. "TRUE", "1" or null
        // leave the demanded name unchanged.
        if (Boolean.TRUE.toString().equals(isStartOnPhone)) {
            List<String> availablePackage = Arrays.asList(AppConstants.MAP_PACKAGE_NAMES);
            // An unlisted package is replaced by the first entry of MAP_PACKAGE_NAMES, so that
            // list must not be empty or get(0) throws.
            ret = availablePackage.contains(ret) ? ret : availablePackage.get(0);
        }
        return ret;
    }

    /**
     * Get the package name of the current map application
     *
     * @return map application package name
     */
    public static Optional<String> getCurrentMapPackage() {
        // In phone-alone mode the result is always present. In other modes it comes from the voice
        // engine and may be empty.
        if (ExternalFeatureProxy2.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE) {
            return Optional.of(NavigationWrapperUtils.getNavigationPackage());
        } else {
            return VoiceEngine.getInstance().getCurrentPackageName();
        }
    }

    /**
     * Get the capability list of a specified map application
     *
     * @param packageName package name
     * @return the capability list
     */
    private static List<String> getMapCapabilityList(String packageName) {
        List<String> capabilityList = new ArrayList<>(10);
        String metaData = CommonWrapperUtil.getAppMetaData(packageName, "com.huawei.hicar.map.capability");
        // Missing meta-data gives an empty list, so supportsAsrVoice then returns false.
        if (TextUtils.isEmpty(metaData)) {
            return capabilityList;
        }
        // The meta-data holds a comma-separated list, and each entry is trimmed. For example, "a,
        // b" gives ["a", "b"].
        String[] capabilityArray = metaData.split(",");
        for (String capability : capabilityArray) {
            capabilityList.add(capability.trim());
        }
        return capabilityList;
    }

    /**
     * Whether the specified application supports the ASR voice capability.
     *
     * @param packageName package name
     * @return true if it supported
     */
    public static boolean supportsAsrVoice(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // Outside phone-alone mode, only apps flagged to start on the phone are checked for the
        // capability. All others are rejected without reading meta-data.
        if (ExternalFeatureProxy2.getInstance().getCurrentModeName() != ModeName.PHONE_ALONE
                && !isStartOnPhone(packageName)) {
            return false;
        }
        List<String> capabilityList = getMapCapabilityList(packageName);
        DraleRiaLog.debug(TAG, "get map capability:" + capabilityList);
        return capabilityList.contains(MapCapability.ASR_VOICE.getValue());
    }

    /**
     * Whether the position permission has been granted
     *
     * @return true if it granted
     */
    public static boolean isLocationPermissionGranted() {
        final boolean isCoarseLocationGranted =
                ContextCompat.checkSelfPermission(VoiceEngine.getInstance().getAppContext(), "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
        final boolean isFineLocationGranted =
                ContextCompat.checkSelfPermission(VoiceEngine.getInstance().getAppContext(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
        // Both coarse and fine location must be granted. Either one alone counts as not granted.
        if (isCoarseLocationGranted && isFineLocationGranted) {
            return true;
        } else {
            DraleRiaLog.warn(TAG, "isCoarseLocationGranted: " + isCoarseLocationGranted + ", isFineLocationGranted: "
                    + isFineLocationGranted);
            return false;
        }
    }

    /**
     * whether the map app should run on phone, read from the app's intent extras.
     *
     * @param currentPackageName package name
     * @return true if the app starts on phone
     */
    public static boolean isStartOnPhone(String currentPackageName) {
        if (TextUtils.isEmpty(currentPackageName)) {
            return false;
        }
        Optional<BaseAppInfo> baseAppInfo = ExternalFeatureProxy2.getInstance().getAppByPackageName(
            currentPackageName);
        // An unknown package and a missing extra both yield false.
        return baseAppInfo.isPresent()
                ? IntentWrapperUtils.getBooleanExtra(baseAppInfo.get().getIntent(),
                "isStartOnPhone", false) : false;
    }
}
