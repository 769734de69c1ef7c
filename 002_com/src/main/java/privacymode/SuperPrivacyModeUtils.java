/*
 * Decides whether super privacy mode is supported and in effect, and reads or writes its value,
 * choosing the backend by platform version. On Android S or later, support means the sensor
 * privacy manager offers both microphone and camera toggles, and the mode is read and written for
 * the current user through a permission manager, both reached by reflection. Earlier releases take
 * support from a fold-screen system property and keep the value in system settings. The check
 * methods test support first, then treat mode 2 as active and mode 1 as active only while the fold
 * screen is expanded. Reflection failures are logged and yield off or unsupported.
 */
package privacymode;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.mdmp.privacymode.SuperPrivacyModeManager;

import app.display4.FoldScreenUtils;
import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 超级隐私
 *
 */
public class SuperPrivacyModeUtils {
    private static final String SUPER_PRIVACY_MODE = "SUPER_PRIVACY";
    private static final String SUPER_PRIVACY_MODE_PARAM = "super_privacymode_enabled";
    private static final String LAST_SUPER_PRIVACY_OPEN_MODE = "last_super_privacy_openmode";
    private static final int SUPER_PRIVACY_MODE_OFF = 0;
    private static final String HW_PERMISSION_MANAGER_CLASS = "com.huawei.securitycenter.HwPermissionManager";
    private static final String SENSOR_MANAGER_CLASS = "com.huawei.android.hardware.SensorPrivacyManagerEx";
    private static final String TAG = "SuperPrivacyModeUtils ";
    /**
     * Cached result of the pre-S support check: -1 not computed yet, 0 unsupported, 1 supported.
     */
    private static int foldScreenSupport = -1;

    /**
     * 检查是否开启超级隐私模式
     *
     */
    public static boolean isSuperPrivacyModeOn() {
        if (!isSuperPrivacyDeviceSupported()) {
            return false;
        }
        return isSuperPrivacyModeActive();
    }

    /**
     * 刷新并检查是否开启超级隐私模式
     *
     * @return true超级隐私处于生效的状态，否则false
     */
    public static boolean refreshAndCheckSuperPrivacyMode() {
        if (!isSuperPrivacyDeviceSupported()) {
            return false;
        }
        // Unlike isSuperPrivacyModeOn, this registers the manager's observers before reading the
        // mode.
        SuperPrivacyModeManager.getInstance().registerObservers();
        return isSuperPrivacyModeActive();
    }

    /**
     * 查询超级隐私的值
     *
     */
    public static int getSuperPrivacyMode() {
        // Both branches fall back to 0, which is off. The reflective query returns 0 on any
        // failure, and the settings read uses 0 when the key is absent.
        if (CommonWrapperUtil.isAndroidSOrLater()) {
            int value =  queryPermissionManagerMode();
            return value;
        } else {
            ContentResolver contentResolver = CarApplication.getAppContext().getContentResolver();
            int modeEnable =  Settings.Global.getInt(contentResolver,
                        SUPER_PRIVACY_MODE_PARAM, SUPER_PRIVACY_MODE_OFF);
            DraleRiaLog.info(TAG, "isSuperPrivacyModeOpen modeEnable =" + modeEnable);
            return modeEnable;
        }
    }

    /**
     * 超级隐私是否处于激活状态
     *
     */
    public static boolean isSuperPrivacyModeActive() {
        int superPrivacyMode = getSuperPrivacyMode();
        // Worked cases: mode 1 with the screen folded gives false, mode 1 expanded gives true,
        // mode 2 gives true in any fold state, and 0 or any other value gives false.
        return (superPrivacyMode == 1
                && FoldScreenUtils.isExpandedState())
                || superPrivacyMode == 2;
    }

    // 是否支持超级隐私
    public static boolean isSuperPrivacyDeviceSupported() {
        // The S-and-later result is not cached, so every call repeats the reflection in
        // hasSensorPrivacyToggle.
        if (CommonWrapperUtil.isAndroidSOrLater()) {
            return hasSensorPrivacyToggle();
        } else {
            if (!FoldScreenUtils.isFoldScreenApiAvailable()) {
                return false;
            }
            // 读取折叠屏配置判断是否支持，结果只计算一次
            if (foldScreenSupport == -1) {
                // The cache is set to 0 before the property is read, so an empty, short or
                // unparsable value is never read again; only a parsed 1 marks the device as
                // supported.
                foldScreenSupport = 0;
                String fullScreenCap = SystemPropertiesEx.get("ro.config.hw_fold_disp");
                if (TextUtils.isEmpty(fullScreenCap)) {
                    DraleRiaLog.warn(TAG, "isSupportPrivacyDevice screenSize is invalid");
                    return false;
                } else {
                    String[] screenSize = fullScreenCap.split(",");
                    // A property with fewer than nine comma-separated fields leaves the device
                    // unsupported, e.g. "a,b,c" splits into 3 fields.
                    if (screenSize.length >= 9) {
                        try {  // 第9项为1表示支持超级隐私
                            if (Integer.parseInt(screenSize[8]) == 1) {
                                foldScreenSupport = 1;
                            }
                        } catch (NumberFormatException e) {
                            DraleRiaLog.error(TAG, "parse screen size error");
                        }
                    }
                }
            }
            return foldScreenSupport == 1;
        }
    }

    // 通过麦克风和相机是否都有隐私开关来判断
    private static boolean hasSensorPrivacyToggle() {
        Object sensorMicMode;
        Object sensorCameraMode;
        try {
            Class<?> sensorPrivacyManagerClass = Class.forName(SENSOR_MANAGER_CLASS);
            Constructor<?> constructor = sensorPrivacyManagerClass.getConstructor(Context.class);
            Method supportsSensorToggle = sensorPrivacyManagerClass.getMethod(
                    "supportsSensorToggle", int.class);
            Object manager = constructor.newInstance(CarApplication.getAppContext());
            // The sensor type constants are read through reflection and passed back to
            // supportsSensorToggle, one call per sensor.
            int mic = sensorPrivacyManagerClass.getField("MICROPHONE").getInt(manager);
            int camera = sensorPrivacyManagerClass.getField("CAMERA").getInt(manager);
            sensorMicMode = supportsSensorToggle.invoke(manager, mic);
            sensorCameraMode = supportsSensorToggle.invoke(manager, camera);
            // Any non-Boolean result, including null, falls through to false.
            if (sensorMicMode instanceof Boolean && sensorCameraMode instanceof Boolean) {
                return (boolean) sensorMicMode && (boolean) sensorCameraMode;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException
                | IllegalAccessException | InvocationTargetException
                | InstantiationException e) {
            DraleRiaLog.error(TAG, "isSupportSuperPrivacyMode invoke error");
        } catch (Exception e) {
            DraleRiaLog.error(TAG, "isSupportSuperPrivacyMode unknown exception");
        }
        return false;
    }

    /**
     * 设置隐私的值，仅启动恢复时恢复上一次的超级隐私模式值， true恢复，false则只能关闭超级隐私。
     *
     */
    public static void setSuperPrivacyMode(int superPrivacyVauleOnOff, boolean isRestorePrivacy) {
        if (!isSuperPrivacyDeviceSupported()) {
            DraleRiaLog.warn(TAG, "not support or super privacy mode value not be is options to switch");
            return;
        }
        // Only two kinds of call get past these checks: a restore with 1 or 2, or a non-restore
        // call with 0. For example, (1, false) fails the next check.
        if (isRestorePrivacy && !isValidSuperPrivacyModeValue(superPrivacyVauleOnOff)) {
            DraleRiaLog.warn(TAG, "super privacy mode value not be is options to switch");
            return;
        }
        if (!isRestorePrivacy && superPrivacyVauleOnOff != SUPER_PRIVACY_MODE_OFF) {
            DraleRiaLog.warn(TAG, "switch off super privacy mode value is SUPER_PRIVACY_MODE_OFF");
            return;
        }
        if (CommonWrapperUtil.isAndroidSOrLater()) {
            setPermissionManagerMode(superPrivacyVauleOnOff);
        } else {
            ContentResolver contentResolver = CarApplication.getAppContext().getContentResolver();
            // The value is written to both the secure and global tables, while getSuperPrivacyMode
            // on this path reads only the global one.
            Settings.Secure.putInt(contentResolver, SUPER_PRIVACY_MODE_PARAM,
                    superPrivacyVauleOnOff);
            Settings.Global.putInt(contentResolver, SUPER_PRIVACY_MODE_PARAM,
                    superPrivacyVauleOnOff);
            // Only restore calls record the last opened mode, so switching off leaves the
            // previously saved mode in place.
            if (isRestorePrivacy) {
                Settings.Global.putInt(contentResolver, LAST_SUPER_PRIVACY_OPEN_MODE,
                        superPrivacyVauleOnOff);
            }
        }
    }

    public static boolean isValidSuperPrivacyModeValue(int superPrivacyVauleOnOff) {
        return superPrivacyVauleOnOff == 1
                || superPrivacyVauleOnOff == 2;
    }

    /**
     * Sends the value in a Bundle under the SUPER_PRIVACY key for the current user; failures are
     * only logged, so setSuperPrivacyMode cannot tell whether the write took effect.
     */
    private static void setPermissionManagerMode(int privacyMode) {
        try {
            Class clazz = Class.forName(HW_PERMISSION_MANAGER_CLASS);
            Method setAccessPrivacyMode = clazz.getMethod("setAccessPrivacyMode",
                    int.class, Bundle.class);
            Bundle modeBundle = new Bundle();
            modeBundle.putInt(SUPER_PRIVACY_MODE, privacyMode);
            // getInstance is static, so reflection ignores the clazz object passed as the invoke
            // target.
            Object target = clazz.getMethod("getInstance").invoke(clazz);
            setAccessPrivacyMode.invoke(target, ActivityManagerEx.getCurrentUser(), modeBundle);
        } catch (ClassNotFoundException | NoSuchMethodException
                | IllegalAccessException | InvocationTargetException e) {
            DraleRiaLog.error(TAG, "invoke error");
        } catch (Exception e) {
            DraleRiaLog.error(TAG, "unknown error");
        }
    }

    private static int queryPermissionManagerMode() {
        try {
            Class clazz = Class.forName(HW_PERMISSION_MANAGER_CLASS);
            Method getAccessPrivacyMode = clazz.getMethod("getAccessPrivacyMode",
                    int.class, String.class);
            Method getInstance = clazz.getMethod("getInstance");
            Object target = getInstance.invoke(clazz);
            Object value = getAccessPrivacyMode.invoke(target,
                    ActivityManagerEx.getCurrentUser(), SUPER_PRIVACY_MODE);
            // A null result throws NullPointerException and a non-Integer result throws
            // ClassCastException; both are caught below, and the method returns off.
            return (Integer) value;
        } catch (ClassNotFoundException | NoSuchMethodException |
                IllegalAccessException | InvocationTargetException e) {
            DraleRiaLog.error(TAG, "getAccessPrivacyMode invoke error");
        } catch (Exception e) {
            DraleRiaLog.error(TAG, "getAccessPrivacyMode unknown error"
                    + " return off status");
        }
        return SUPER_PRIVACY_MODE_OFF;
    }
}
