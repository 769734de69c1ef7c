/*
 * Computes per-app scale factors for the car display and pushes them to a system resources API
 * reached through reflection. The reflected method and its target instance are resolved once,
 * during static initialization. If the lookup fails, both push methods return without sending, and
 * isFeatureAvailable reports false. Callers store package scales with putPhonePkg in a shared map.
 * pushPhonePkgs then converts each scale to a dpi value and sends the whole map. resetDpi empties
 * the map and pushes the result. getDpiScale picks one of three per-app scale settings based on
 * the screen height.
 */
package app.dpi;

import android.os.Bundle;
import android.text.TextUtils;

import app.display6.CarDisplayUtils;
import app.util3.DraleRiaLog;

import com.huawei.draleria.common.auth.BlockAndWhiteListInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DpiUtils {
    /**
     * loadFeatureMethod assigns hwPcUtilsInstance as a side effect of this initializer. That field
     * must therefore keep no initializer of its own, or that initializer would run later and
     * overwrite the value.
     */
    private static final Method setResourcesMethod = loadFeatureMethod();

    /**
     * Maps package name to scale. putPhonePkg stores only scales of 1 or more, and getPhonePkgs
     * returns this live map itself, not a copy.
     */
    private static final Map<String, Float> phonePkgDpi = new ConcurrentHashMap<>(2);

    // Set by loadFeatureMethod() while the static fields are initialized
    private static Object hwPcUtilsInstance;

    public static float getDpiScale(BlockAndWhiteListInfo.PhoneAppInfo appInfo) {
        if (appInfo == null) {
            return 1f;
        }
        // A height of zero or less means the display size is unknown, so no scaling is applied.
        int rawHeight = CarDisplayUtils.getRawHeight();
        if (rawHeight <= 0) {
            return 1f;
        }
        float carDisplayDensity = CarDisplayUtils.getCarDisplayDensity();
        // The 600 and 800 limits are dp values converted to pixels with rounding. For example, at
        // density 2.0 the limits are 1200 and 1600 px, so a 1080 px height uses the small size.
        // The result is clamped to 1..2, so a setting of 2.5 gives 2 and 0.8 gives 1.
        if (rawHeight < (int) (600.0f * carDisplayDensity + 0.5f)) {
            return Math.min(2f, Math.max(1f, appInfo.getSmallDpiSize()));
        }
        if (rawHeight < (int) (800.0f * carDisplayDensity + 0.5f)) {
            return Math.min(2f, Math.max(1f, appInfo.getDpiSize()));
        }
        return Math.min(2f, Math.max(1f, appInfo.getLargeDpiSize()));
    }

    public static boolean isFeatureAvailable() {
        return setResourcesMethod != null;
    }

    private static boolean isDisplaySupport() {
        int width;
        int height;

        // In landscape the raw height is taken as the height; otherwise the raw width is.
        if (CarDisplayUtils.isLandscape()) {
            width = CarDisplayUtils.getRawWidth();
            height = CarDisplayUtils.getRawHeight();
        } else {
            width = CarDisplayUtils.getRawHeight();
            height = CarDisplayUtils.getRawWidth();
        }
        float carDisplayDensity = CarDisplayUtils.getCarDisplayDensity();
        DraleRiaLog.debug("PhoneAppsDpiUtils ", "carDisplayDensity : " + carDisplayDensity);
        // Converts pixels to dp. For example, 960 px at density 2.0 is 480 dp, which is just
        // enough to pass the check below.
        float tempHeight = height / carDisplayDensity;
        DraleRiaLog.debug("PhoneAppsDpiUtils ", "isDisplaySupport : width = " + width / carDisplayDensity + " height = " + tempHeight + "carDisplayDensity : " + carDisplayDensity);
        return tempHeight >= 480.0f;
    }

    /**
     * The bundle sent after clearing has an empty DraleRiaDpi entry.
     */
    public static void resetDpi() {
        // Every stored scale is dropped, so later pushes carry only packages put after this call.
        phonePkgDpi.clear();
        pushPhonePkgs();
    }

    // Looks up the system's HwPCUtilsEx resources API by reflection; null when the device lacks it
    private static Method loadFeatureMethod() {
        Method method = null;
        try {
            Class<?> cls = Class.forName("com.huawei.android.util.HwPCUtilsEx");
            // The instance is created before the method lookup. A failed getMethod can therefore
            // leave hwPcUtilsInstance set while method stays null.
            hwPcUtilsInstance = cls.newInstance();
            Class<?>[] clsArr = new Class[1];
            clsArr[0] = Bundle.class;
            method = cls.getMethod("setDraleriaResourcesInfo", clsArr);
        } catch (NoSuchMethodException | ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            DraleRiaLog.error("PhoneAppsDpiUtils ", "getFeatureMethod : API not found." + String.valueOf(e.getClass()));
        }
        return method;
    }

    public static void setSelfHandle10sBackConnect(boolean selfHandle) {
        // Both fields are checked because, as above, the instance can be set while the method is
        // missing.
        if (setResourcesMethod == null || hwPcUtilsInstance == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // Type 1 tells this bundle apart from the type 0 bundle sent by pushPhonePkgs.
        bundle.putInt("type", 1);
        bundle.putBoolean("HiCarSelfHandle10sBackConnect", selfHandle);
        try {
            setResourcesMethod.invoke(hwPcUtilsInstance, bundle);
        } catch (IllegalAccessException | InvocationTargetException e) {
            DraleRiaLog.error("PhoneAppsDpiUtils ", "setDraleRiaSelfHandle10sBackLink error: " + String.valueOf(e.getClass()));
        }
    }

    /**
     * Sends a type 0 bundle whose nested DraleRiaDpi bundle maps each package to its scaled dpi. It
     * is sent even when the map is empty.
     */
    public static void pushPhonePkgs() {
        if (!isFeatureAvailable()) {
            DraleRiaLog.warn("PhoneAppsDpiUtils ", "can't enlarge");
            return;
        }

        Bundle mBundleTransmitted = new Bundle();
        mBundleTransmitted.putInt("type", 0);
        Bundle mBundle = new Bundle();
        Map<String, Float> map = phonePkgDpi;
        if (map.isEmpty()) {
            DraleRiaLog.warn("PhoneAppsDpiUtils ", "phonePkgs IS EMPTY");
        } else {
            for (Map.Entry<String, Float> next : map.entrySet()) {
                // Entries with an empty name or a null value are skipped and never reach the
                // nested bundle.
                if (!TextUtils.isEmpty(next.getKey()) && next.getValue() != null) {
                    mBundle.putInt(next.getKey(), scaleToPixels(next.getValue()));
                }
            }
        }

        mBundleTransmitted.putBundle("DraleRiaDpi", mBundle);
        try {
            setResourcesMethod.invoke(hwPcUtilsInstance, mBundleTransmitted);
        } catch (IllegalAccessException | InvocationTargetException e) {
            DraleRiaLog.error("PhoneAppsDpiUtils ", "setPhonePkgs error ");
        }
    }

    public static void putPhonePkg(String packageName, float scale) {
        if (!TextUtils.isEmpty(packageName)) {
            // A scale below 1 is ignored, and any earlier value stored for that package stays in
            // place.
            if (scale < 1.0f) {
                return;
            }
            phonePkgDpi.put(packageName, scale);
        }
    }

    private static int scaleToPixels(float scale) {
        // The cast truncates. For example, scale 1.5 at 320 dpi gives 480, and 1.25 at 213 dpi
        // gives 266.
        return (int) (scale * CarDisplayUtils.getCarDisplayDensityDpi());
    }

    public static Map<String, Float> getPhonePkgs() {
        return phonePkgDpi;
    }

    public static boolean isEnlargeSupported() {
        // Both conditions are needed: the reflected API must be present, and the display must be
        // at least 480 dp high.
        return isFeatureAvailable() && isDisplaySupport();
    }
}
