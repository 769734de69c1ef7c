/*
 * Static device and app helpers. hasNetworkConnection first goes through hasPermission, which
 * checks both the runtime permission and its app-op. isEmui caches the vendor version in the
 * global config, reading it through getSystemProperty. That method tries the platform property
 * class and then a vendor class, each via getSystemPropertyEx and invokeStaticMethod using
 * reflection. The debug helpers read plain Java system properties, and isDebugApp also records its
 * result in a shared static flag.
 */
package com.huawei.hianalytics;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Binder;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.hianalytics.core.log.HiLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DeviceUtil2 {
    /**
     * Holds whatever the last isDebugApp call with a non-null context computed. Until then it
     * stays false.
     */
    public static boolean debugMode;

    /**
     * Decides which vendor property class getSystemProperty falls back to. The manufacturer string
     * must equal "HONOR" exactly.
     */
    public static boolean isHonorSdk31Plus() {
        return "HONOR".equals(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /**
     * Returns "" for a null context or when the package lookup fails. Otherwise it returns
     * whatever versionName the package manager reports.
     */
    public static String getAppVersionName(Context context) {
        if (context == null) {
            return "";
        }
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager()
                                     .getPackageInfo(context.getPackageName(),
                                                     PackageManager.GET_CONFIGURATIONS);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            HiLog.e("DeviceUtil", "getVersion(): The package name is not correct!");
        } catch (RuntimeException e) {
            HiLog.e("DeviceUtil", "get app version RuntimeException e: " + e.getMessage());
        }
        return versionName;
    }

    /**
     * Checks the permission for the Binder calling pid and uid. A result other than denied is then
     * narrowed by the permission's app-op: permissions with no op count as granted. Permissions
     * with an op are granted only when noteProxyOpNoThrow reports MODE_ALLOWED.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (context == null) {
            return false;
        }
        int pid = Binder.getCallingPid();
        int uid = Binder.getCallingUid();
        int checkPermResult = context.checkPermission(permission, pid, uid);
        if (checkPermResult != PackageManager.PERMISSION_DENIED) {
            final String op = AppOpsManager.permissionToOp(permission);
            if (op == null) {
                checkPermResult = PackageManager.PERMISSION_GRANTED;
            } else {
                // The op needs a package name. The context's own package is used first, then the
                // first package owned by the uid. A uid with no packages makes the whole check
                // fail.
                String opPkgName = context.getPackageName();
                if (opPkgName == null) {
                    String[] packages = context.getPackageManager()
                                               .getPackagesForUid(uid);
                    if (packages == null || packages.length <= 0) {
                        return false;
                    } else {
                        opPkgName = packages[0];
                    }
                }
                // Any mode other than MODE_ALLOWED maps to denied. This includes the -2 used when
                // the service is absent.
                AppOpsManager appOpsManager = context.getSystemService(
                    AppOpsManager.class);
                // -2 stands for "no app ops service available"
                checkPermResult =
                    (appOpsManager == null ? -2
                                           : appOpsManager.noteProxyOpNoThrow(op,
                                                                              opPkgName))
                            == AppOpsManager.MODE_ALLOWED
                        ? PackageManager.PERMISSION_GRANTED
                        : PackageManager.PERMISSION_DENIED;
            }
        }
        return checkPermResult == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint({"WrongConstant", "MissingPermission"})
    public static boolean hasNetworkConnection(Context context) {
        if (!hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            HiLog.sw("DeviceUtil", "not have network state mobile_p permission!");
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(
                cm.getActiveNetwork());
            if (networkCapabilities != null) {
                // transport 7 is the test transport
                return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    || networkCapabilities.hasTransport(7)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                    || networkCapabilities.hasCapability(
                        NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            }
        } catch (Throwable e) {
            HiLog.e("DeviceUtil", "cannot get network state, ensure permission "
                                       + "android.permission.ACCESS_NETWORK_STATE in the "
                                       + "manifest: " + e.getMessage());
        }
        return false;
    }

    /**
     * The property is read only while the cached version is empty. A device without the property
     * therefore re-reads it on every call, while a found value is reused for the life of the
     * global config.
     */
    public static boolean isEmui() {
        ConfigData globalConfig = ConfigManager.getInstance()
                                               .getGlobalConfig();
        if (TextUtils.isEmpty(globalConfig.emuiVersion)) {
            globalConfig.emuiVersion = getSystemProperty("ro.build.version.emui", "");
        }
        return !TextUtils.isEmpty(globalConfig.emuiVersion);
    }

    /**
     * The vendor class is consulted only when the platform result is empty. With defValue "x" and
     * the property unset, the platform lookup returns "x" and no fallback happens. With defValue
     * "", as isEmui passes, an unset property triggers the fallback.
     */
    public static String getSystemProperty(String key, String defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        // android原生接口. 优先使用
        String value = getSystemPropertyEx("android.os.SystemProperties", key, defValue);
        if (TextUtils.isEmpty(value)) {
            // android原生接口不支持时,使用厂商提供接口,荣耀和华为机型有所不同
            if (isHonorSdk31Plus()) {
                value = getSystemPropertyEx("com.hihonor.android.os.SystemPropertiesEx", key,
                                            defValue);
            } else {
                value = getSystemPropertyEx("com.huawei.android.os.SystemPropertiesEx", key,
                                            defValue);
            }
        }
        return value;
    }

    /**
     * Calls the static get(String, String) of the named class by reflection. A missing class, a
     * shape error from invokeStaticMethod, or a null result all yield defValue.
     */
    public static String getSystemPropertyEx(String propFactoryCls, String key,
                                              String defValue) {
        final Class<?>[] paramsType = new Class<?>[]{String.class, String.class};
        final Object[] params = new Object[]{key, defValue};
        Object obj = null;
        try {
            Class<?> SystemPropertyEx = Class.forName(propFactoryCls);
            obj = invokeStaticMethod(SystemPropertyEx, "get", paramsType, params);
        } catch (ClassNotFoundException e) {
            HiLog.e("DeviceUtil", "invokeStaticFun() Not found class!");
        } catch (InvokeException e) {
            HiLog.e("DeviceUtil", "invokeStaticFun(): Static function call Exception ");
        }
        return obj != null ? (String) obj : defValue;
    }

    /**
     * Argument shapes must match: both arrays null, or both non-null with equal lengths. Otherwise
     * it throws; for example, lengths 2 and 1 give "paramsType len:2 should equal params.len:1". A
     * missing method and the three caught reflective failures are logged and return null, the same
     * as a method that returns null.
     */
    public static Object invokeStaticMethod(Class<?> cls, String methodName,
                                             Class<?>[] paramsType, Object[] params)
        throws InvokeException {
        Method method;
        if (paramsType == null) {
            if (params != null) {
                throw new InvokeException("paramsType is null, but params is not null");
            }
        } else {
            if (params == null) {
                throw new InvokeException("paramsType or params should be same");
            }
            if (paramsType.length != params.length) {
                throw new InvokeException(
                    "paramsType len:" + paramsType.length + " should equal params.len:"
                        + params.length);
            }
        }
        try {
            method = cls.getMethod(methodName, paramsType);
        } catch (NoSuchMethodException e) {
            HiLog.e("DeviceUtil", "invokeStaticFun(): cls.getMethod(),No Such Method !");
            return null;
        }
        try {
            // The null receiver is what makes this a static call.
            return method.invoke(null, params);
        } catch (IllegalAccessException e) {
            HiLog.e("DeviceUtil", "invokeStaticFun(): method invoke Exception!");
        } catch (IllegalArgumentException e) {
            HiLog.e("DeviceUtil", "invokeStaticFun(): Illegal Argument!");
        } catch (InvocationTargetException e) {
            HiLog.e("DeviceUtil", "invokeStaticFun(): Invocation Target Exception!");
        }
        return null;
    }

    /**
     * Checked exception thrown only by invokeStaticMethod for mismatched argument arrays.
     * getSystemPropertyEx catches it.
     */
    public static class InvokeException extends Exception {
        public InvokeException(String message) {
            super(message);
        }
    }

    /**
     * Compares the package name with the Java system property "debug.huawei.hianalytics.app" and
     * stores the outcome in debugMode. A null context returns false and leaves debugMode
     * unchanged.
     */
    public static boolean isDebugApp(Context context) {
        if (context == null) {
            return false;
        }
        String packageName = context.getPackageName();
        boolean result = TextUtils.equals(packageName,
                                          System.getProperty("debug.huawei.hianalytics.app"));
        debugMode = result;
        return result;
    }

    /**
     * Returns the Java system property "debug.huawei.hianalytics.app.url". When it is unset or
     * empty, it logs and returns "".
     */
    public static String getDebugUrl() {
        String url = System.getProperty("debug.huawei.hianalytics.app.url");
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        HiLog.si("DeviceUtil", "hianalytics debugMode url is empty.");
        return "";
    }
}
