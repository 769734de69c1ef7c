/*
 * Chooses the platform adapter once and reuses it for the rest of the process. If either the EMUI
 * version property or the Harmony platform version property is set, the adapter is HarmonyOsProxy
 * when DeviceUtil reports HarmonyOS, HonorProxy when the manufacturer is HONOR, and EmuiProxy
 * otherwise. With neither property set, OpenHarmonyOsProxy is used only when the Harmony OS
 * version property is set and the ability utils class can be loaded. Every other device gets
 * ThirdPartyProxy.
 */
package com.huawei.hiassistant.platform.base.adapter.emuiadapter;

import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.hiassistant.platform.base.util.DeviceUtil;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.PluginUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemProxyFactory {
    private static final String EMUI_VERSION_PROP_KEY = "ro.build.version.emui";
    private static final String MANUFACTURER_HUAWEI = "HUAWEI";
    private static final String MANUFACTURER_HONOR = "HONOR";
    private static final String TAG = "SystemProxyFactory";
    private static SystemRelatedAdapter systemRelatedAdapter;
    private static final Object LOCK = new Object();

    private static final String HARMONY_OS_VERSION_PROP_KEY = "hw_sc.build.platform.version";
    private static final String HARMONY_OS_BUILD_OS_VERSION_KEY = "hw_sc.build.os.version";
    private static final String HARMONY_ABILITY_LIBS_CLASS = "com.huawei.ohos.localability.AbilityUtils";

    private SystemProxyFactory() {
    }

    /**
     * 获取代理类
     *
     * @return 系统代理类
     */
    public static SystemRelatedAdapter getProxy() {
        // The lock makes check-and-create one atomic step, so concurrent first callers share one
        // adapter and the system properties are read only on the first call.
        synchronized (LOCK) {
            if (systemRelatedAdapter != null) {
                return systemRelatedAdapter;
            }

            if (hasEmuiJar()) {
                if (DeviceUtil.isHarmonyOs()) {
                    systemRelatedAdapter = new HarmonyOsProxy();
                } else if (isHonor()) {
                    systemRelatedAdapter = new HonorProxy();
                } else {
                    systemRelatedAdapter = new EmuiProxy();
                }
            } else {
                if (isHarmonyOs() && hasHarmonyLibs()) {
                    systemRelatedAdapter = new OpenHarmonyOsProxy();
                } else {
                    systemRelatedAdapter = new ThirdPartyProxy();
                }
            }
            return systemRelatedAdapter;
        }
    }

    /**
     * Calls the hidden SystemProperties.get(String) through reflection. Any reflection failure, or
     * a result that is not a String, leaves the value as "", so callers treat it like an unset
     * property.
     */
    private static String getVersionName(String propKey) {
        String version = "";
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getDeclaredMethod("get", String.class);
            Object object = method.invoke(cls, propKey);
            if (object instanceof String) {
                version = (String) object;
            }
        } catch (ClassNotFoundException e) {
            KitLog.error(TAG, "ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            KitLog.error(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            KitLog.error(TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            KitLog.error(TAG, "InvocationTargetException");
        }
        KitLog.info(TAG, "version name: " + version);
        return version;
    }

    /**
     * Either property being non-empty counts, so a device reporting only the Harmony platform
     * version still takes the EMUI-family branch.
     */
    private static boolean hasEmuiJar() {
        if (!TextUtils.isEmpty(getVersionName(EMUI_VERSION_PROP_KEY))) {
            return true;
        }
        if (!TextUtils.isEmpty(getVersionName(HARMONY_OS_VERSION_PROP_KEY))) {
            return true;
        }

        return false;
    }

    private static boolean isHarmonyOs() {
        return !TextUtils.isEmpty(getVersionName(HARMONY_OS_BUILD_OS_VERSION_KEY));
    }

    private static boolean hasHarmonyLibs() {
        if (PluginUtil.hasClass(HARMONY_ABILITY_LIBS_CLASS)) {
            KitLog.info(TAG, "implementation HarmonyOS");
            return true;
        }
        KitLog.info(TAG, "not implementation HarmonyOS");
        return false;
    }

    /**
     * Defaulting to HUAWEI means a missing manufacturer property reads as not Honor.
     */
    private static boolean isHonor() {
        try {
            if (PluginUtil.hasClass("com.huawei.android.os.SystemPropertiesEx")) {
                return TextUtils.equals(MANUFACTURER_HONOR,
                    SystemPropertiesEx.get("ro.product.manufacturer", MANUFACTURER_HUAWEI));
            } else {
                return false;
            }
        } catch (Exception | Error e) {
            KitLog.error(TAG, "SystemPropertiesEx exception or error");
            return false;
        }
    }
}
