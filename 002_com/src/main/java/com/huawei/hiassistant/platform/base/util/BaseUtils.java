/*
 * Static helpers for the SDK: reading and writing Bundle values with fallbacks for null bundles or
 * missing keys, masking exception names and IPv4 addresses for logs, finding the current process
 * name, and picking a header payload by namespace and name. getStringFromBundle and the sync
 * methods lock on the Bundle object itself, so callers sharing one bundle are serialized on that
 * monitor. The process name is looked up once and cached in a static field.
 */
package com.huawei.hiassistant.platform.base.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.VoiceKitSdkContext;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class BaseUtils {
    private static final String TAG = "BaseUtils";
    private static final int DEFAULT_CAPACITY = 128;
    private static final int IP_ADDRESS_SIZE = 4;
    /**
     * Matched against the exception's simple class name, so only these exact names are masked, not
     * subclasses with other names.
     */
    private static final List<String> SENSITIVE_EXCEPTION_LIST = Arrays.asList("FileNotFoundException",
            "JarException", "MissingResourceException", "NotOwnerException", "ConcurrentModificationException",
            "SQLException", "InsufficientResourcesException", "BindException", "OutOfMemoryError", "StackOverflowError");
    /**
     * Cache shared by all callers and set without locking; an empty value makes the next call look
     * it up again.
     */
    private static String sProcessName;

    /**
     * Linear scan of the running processes for the matching pid; returns "" for a null context, a
     * missing ActivityManager, a null process list or no match.
     */
    public static String getAppNameByPid(Context context, int pid) {
        if (context == null) {
            return "";
        }
        ActivityManager manager = context.getSystemService(ActivityManager.class);
        if (manager == null) {
            KitLog.error(TAG, "get activityManager fail");
            return "";
        }
        List<ActivityManager.RunningAppProcessInfo> processInfo = manager.getRunningAppProcesses();
        if (processInfo == null) {
            return "";
        }
        for (ActivityManager.RunningAppProcessInfo info : processInfo) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return "";
    }

    public static byte[] getByteArrayFromBundle(Bundle bundle, String key) {
        // Falls back to an empty array for a null bundle or a missing key; when the key exists,
        // whatever getByteArray returns is passed back as is.
        byte[] result = new byte[0];
        if (bundle != null && bundle.containsKey(key)) {
            try {
                result = bundle.getByteArray(key);
            } catch (ArrayIndexOutOfBoundsException e) {
                KitLog.error(TAG, "get byteArray error");
            }
        }
        return result;
    }

    public static int getIntegerFromBundle(Bundle bundle, String key) {
        // A missing key and a stored 0 both give 0, so callers cannot tell them apart.
        int result = 0;
        if (bundle != null && bundle.containsKey(key)) {
            result = bundle.getInt(key);
        }
        return result;
    }

    public static String getMyProcessName(Context context) {
        // The result is cached only if it is non-empty; a failed lookup is retried on the next
        // call.
        if (TextUtils.isEmpty(sProcessName)) {
            sProcessName = getAppNameByPid(context, android.os.Process.myPid());
        }

        return sProcessName;
    }

    public static String getSecureExceptionName(Exception e) {
        if (e == null) {
            return "";
        }
        // For example, java.io.FileNotFoundException yields "*", while IllegalStateException is
        // returned as its name.
        String exceptionName = e.getClass().getSimpleName();
        if (SENSITIVE_EXCEPTION_LIST.contains(exceptionName)) {
            return "*";
        }
        return exceptionName;
    }

    public static String getSecureIpAddress(String ipAddress) {
        if (TextUtils.isEmpty(ipAddress)) {
            return "";
        }
        String[] mArray = ipAddress.split("\\.");
        if (mArray == null || mArray.length != IP_ADDRESS_SIZE) {
            return "";
        }
        mArray[0] = "xxx";
        mArray[1] = "xxx";

        return String.join(".", mArray);
    }

    public static String getStringFromBundle(Bundle bundle, String key) {
        if (bundle == null) {
            return "";
        }
        String result = "";
        // Locking on the bundle keeps the containsKey check and the read atomic against the sync
        // put methods that lock on the same bundle.
        synchronized (bundle) {
            if (bundle.containsKey(key)) {
                result = bundle.getString(key);
            }
        }
        return result;
    }

    /**
     * Returns empty for a null object, a null class or a type mismatch; after isInstance passes,
     * the cast cannot throw.
     */
    public static <T, S> Optional<T> getTargetInstance(S object, Class<T> target) {
        if (object == null || target == null || !target.isInstance(object)) {
            return Optional.empty();
        }
        return Optional.ofNullable(target.cast(object));
    }

    /**
     * Whether the SDK runs in offline mode; false when not set.
     *
     * @return boolean
     */
    public static boolean isOfflineMode() {
        return (boolean) VoiceKitSdkContext.getInstance().get("isOffline", Boolean.class).orElse(Boolean.FALSE);
    }

    /**
     * Returns the first non-null item whose header matches both namespace and name, or null if
     * none does; TextUtils.equals treats two nulls as equal, so a null name matches a header whose
     * name is null.
     */
    public static HeaderPayload parseHeaderPayload(List<HeaderPayload> payloadList, String name, String nameSpace) {
        if (payloadList == null) {
            return null;
        }
        for (HeaderPayload item : payloadList) {
            if (item == null) {
                continue;
            }
            Header header = item.getHeader();
            if (header != null
                    && TextUtils.equals(header.getNamespace(), nameSpace)
                    && TextUtils.equals(header.getName(), name)) {
                return item;
            }
        }
        return null;
    }

    /**
     * A null bundle reports false instead of throwing.
     */
    public static boolean syncBundleContainsKey(Bundle bundle, String key) {
        boolean result = false;
        if (bundle == null) {
            return result;
        }
        synchronized (bundle) {
            result = bundle.containsKey(key);
        }
        return result;
    }

    public static void syncPutBooleanToBundle(Bundle bundle, String key, boolean value) {
        if (bundle == null) {
            return;
        }
        synchronized (bundle) {
            bundle.putBoolean(key, value);
        }
    }

    public static void syncPutStringToBundle(Bundle bundle, String key, String value) {
        if (bundle == null) {
            return;
        }
        synchronized (bundle) {
            bundle.putString(key, value);
        }
    }

    private BaseUtils() {
    }

    public static int getTtsMode() {
        // Returns 1 when the device is not overseas and 0 when it is.
        return !DeviceUtil.isOversea() ? 1 : 0;
    }

    public static void printExceptionInfo(final Exception ex) {
        if (ex == null) {
            return;
        }
        // The stack is formatted on the shared thread pool, so the caller does not wait; frames
        // are joined as "at frame;at frame;" and logged at debug level.
        ModuleInstanceFactory.Tools.THREAD_POOL.execute(() -> {
            StackTraceElement[] stackTraceElements = ex.getStackTrace();
            if (stackTraceElements == null || stackTraceElements.length == 0) {
                return;
            }
            StringBuilder sb = new StringBuilder(DEFAULT_CAPACITY);
            for (StackTraceElement it : stackTraceElements) {
                if (it != null) {
                    sb.append("at ").append(it.toString()).append(";");
                }
            }
            KitLog.debug(TAG, "Exception: {}", sb.toString());
        });
    }
}
