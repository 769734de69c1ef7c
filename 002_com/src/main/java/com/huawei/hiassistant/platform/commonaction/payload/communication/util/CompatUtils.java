package com.huawei.hiassistant.platform.commonaction.payload.communication.util;

import android.text.TextUtils;

import com.huawei.android.util.NoExtAPIException;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

/**
 * Reflection helpers for looking up classes and methods and invoking them,
 * returning empty Optionals instead of throwing on failure.
 */
public class CompatUtils {
    private static final String TAG = "CompatUtils";

    private CompatUtils() {

    }

    /**
     * Returns the class with the given name, or an empty Optional if it is not present.
     *
     * @param className fully qualified class name
     * @return the class wrapped in an Optional
     */
    public static Optional<Class<?>> getClass(String className) {
        try {
            Class<?> temp = Class.forName(className);
            return Optional.of(temp);
        } catch (ClassNotFoundException e) {
            // Only ClassNotFoundException becomes an empty result; errors such as
            // ExceptionInInitializerError or LinkageError still propagate to the caller.
            KitLog.error(TAG, "className not found:" + className);
            return Optional.empty();
        }
    }

    /**
     * Returns the public method of the class, or an empty Optional if it is not present.
     *
     * @param clazz class to search
     * @param methodName method name
     * @param parameterTypes parameter types of the method
     * @return the method wrapped in an Optional
     */
    public static Optional<Method> getMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        // TextUtils.isEmpty already rejects null and "", and the trim check also rejects names
        // that are only whitespace, before any reflection is done.
        if (clazz == null || TextUtils.isEmpty(methodName) || methodName.trim().length() == 0) {
            return Optional.empty();
        }
        try {
            // Class.getMethod finds only public methods, including inherited ones, matched by
            // exact parameter types.
            return Optional.of(clazz.getMethod(methodName, parameterTypes));
        } catch (SecurityException e) {
            KitLog.error(TAG, "SecurityException");
        } catch (NoSuchMethodException e) {
            KitLog.error(TAG, methodName + ", not such method.");
        }
        return Optional.empty();
    }

    /**
     * Invokes the method on the receiver; returns an empty Optional if the method is null or the call fails.
     *
     * @param reciever object the method is invoked on
     * @param method method to invoke
     * @param params call arguments
     * @return the result wrapped in an Optional
     */
    public static Optional<Object> invoke(Object reciever, Method method, Object... params) {
        Object result;
        // A null method returns empty without logging. A null receiver is passed on as it is,
        // which is how static methods are invoked.
        if (method == null) {
            return Optional.empty();
        }
        try {
            result = method.invoke(reciever, params);
            return Optional.ofNullable(result);
        } catch (IllegalAccessException e) {
            KitLog.error(TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            KitLog.error(TAG, "InvocationTargetException");
        } catch (IllegalArgumentException e) {
            KitLog.error(TAG, "IllegalArgumentException");
        } catch (NoExtAPIException e) {
            KitLog.error(TAG, "NoExtAPIException");
        }
        return Optional.empty();
    }
}
