/*
 * Wraps Java reflection lookups and calls, so failures come back as an empty Optional, 0 or ""
 * with a log entry instead of as checked exceptions. The usual chain is: find the class, get a
 * constructor, create an instance, look up a member, then read or invoke it. Each method rejects
 * null arguments up front, so a caller can pass orElse(null) from the previous step and get an
 * empty result back. Field reads, invoke and newInstance call setAccessible(true) first, so
 * non-public members can be used.
 */
package com.huawei.hiai.tts.utils;

import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

/**
 * 反射工具类
 */
public class ReflectUtil {
    private static final String TAG = "ReflectUtil";

    private ReflectUtil() {
    }

    /**
     * Class.forName also initializes the class. Only ClassNotFoundException is caught, so an error
     * thrown during static initialization propagates.
     */
    public static Optional<Class<?>> forName(String className) {
        if (TextUtils.isEmpty(className)) {
            TLog.e(TAG, "forName className is null or empty");
            return Optional.empty();
        }
        try {
            return Optional.ofNullable(Class.forName(className));
        } catch (ClassNotFoundException e) {
            TLog.e(TAG, "forName Exception: " + e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * Finds a constructor of any visibility declared by this exact class, never an inherited one.
     * The parameter types must match exactly, and no varargs means the no-argument constructor.
     */
    public static Optional<Constructor<?>> getDeclaredConstructor(Class<?> modelClass, Class<?>... parameterTypes) {
        if (modelClass == null) {
            TLog.e(TAG, "getDeclaredConstructor clazz is null");
            return Optional.empty();
        }
        try {
            return Optional.ofNullable(modelClass.getDeclaredConstructor(parameterTypes));
        } catch (NoSuchMethodException | SecurityException e) {
            TLog.e(TAG, "getDeclaredConstructor Exception: " + e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * Looks only at fields declared by this class, whatever their visibility; fields inherited
     * from superclasses are not found.
     */
    public static Optional<Field> getDeclaredField(Class<?> modelClass, String fieldName) {
        if (modelClass == null || TextUtils.isEmpty(fieldName)) {
            TLog.e(TAG, "getDeclaredField clazz or fieldName is null");
            return Optional.empty();
        }
        try {
            return Optional.ofNullable(modelClass.getDeclaredField(fieldName));
        } catch (NoSuchFieldException e) {
            TLog.e(TAG, "getDeclaredField Exception: " + e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * Like getDeclaredField, this matches methods of any visibility declared by this class only,
     * by name plus exact parameter types.
     */
    public static Optional<Method> getDeclaredMethod(Class<?> modelClass, String methodName, Class<?>... parameterTypes) {
        if (modelClass == null || TextUtils.isEmpty(methodName)) {
            TLog.e(TAG, "getDeclaredMethod clazz or methodName is null");
            return Optional.empty();
        }
        try {
            return Optional.ofNullable(modelClass.getDeclaredMethod(methodName, parameterTypes));
        } catch (NoSuchMethodException | SecurityException e) {
            TLog.e(TAG, "getMethod Exception: " + e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * Unlike getDeclaredField, this finds only public fields, but it includes those inherited from
     * superclasses and interfaces.
     */
    public static Optional<Field> getField(Class<?> modelClass, String fieldName) {
        if (modelClass == null || TextUtils.isEmpty(fieldName)) {
            TLog.e(TAG, "getField clazz or fieldName is null");
            return Optional.empty();
        }
        try {
            return Optional.ofNullable(modelClass.getField(fieldName));
        } catch (NoSuchFieldException e) {
            TLog.e(TAG, "getField Exception: " + e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * Returns 0 for null arguments and for failures, so a caller cannot tell a failure from a
     * stored 0. getInt widens byte, short and char fields; a long or Object field raises
     * IllegalArgumentException, which also maps to 0.
     */
    public static int getFieldInt(Object newInstance, Field field) {
        if (newInstance == null || field == null) {
            TLog.e(TAG, "getFieldInt newInstance or field is null");
            return 0;
        }
        try {
            field.setAccessible(true);
            return field.getInt(newInstance);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            TLog.e(TAG, "get Exception: " + e.getMessage());
            return 0;
        }
    }

    /**
     * Returns "" when the lookup fails or the field holds null; otherwise it returns
     * String.valueOf of the value, so an Integer 5 becomes "5".
     */
    public static String getFieldString(Object newInstance, Field field) {
        Object value = getFieldValue(newInstance, field).orElse(null);
        if (value == null) {
            return "";
        }
        return String.valueOf(value);
    }

    /**
     * Primitive values come back boxed by Field.get. A null stored value and a failed read both
     * give an empty Optional.
     */
    public static Optional<Object> getFieldValue(Object newInstance, Field field) {
        if (newInstance == null || field == null) {
            TLog.e(TAG, "getFieldValue newInstance or field is null");
            return Optional.empty();
        }
        try {
            field.setAccessible(true);
            return Optional.ofNullable(field.get(newInstance));
        } catch (IllegalAccessException | IllegalArgumentException e) {
            TLog.e(TAG, "get Exception: " + e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * Matches public methods only, including inherited ones, by name plus exact parameter types.
     */
    public static Optional<Method> getMethod(Class<?> modelClass, String method, Class<?>... parameterTypes) {
        if (modelClass == null || TextUtils.isEmpty(method)) {
            TLog.e(TAG, "getMethod clazz or methodName is null");
            return Optional.empty();
        }

        try {
            return Optional.ofNullable(modelClass.getMethod(method, parameterTypes));
        } catch (NoSuchMethodException | SecurityException e) {
            TLog.e(TAG, "getMethod Exception: " + e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * A void method or a null return value gives an empty Optional, the same as a failure.
     * newInstance must be non-null even for a static method, because the check above rejects null.
     */
    public static Optional<Object> invoke(Object newInstance, Method method, Object... args) {
        if (newInstance == null || method == null) {
            TLog.e(TAG, "invoke newInstance or method is null");
            return Optional.empty();
        }
        try {
            method.setAccessible(true);
            return Optional.ofNullable(method.invoke(newInstance, args));
        } catch (IllegalAccessException | InvocationTargetException e) {
            TLog.e(TAG, "invoke Exception: " + e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * The result is typed Optional<?>, so callers cast the instance themselves. args must match
     * the constructor's parameter types in order.
     */
    public static Optional<?> newInstance(Constructor<?> constructor, Object... args) {
        if (constructor == null) {
            TLog.e(TAG, "newInstance constructor is null");
            return Optional.empty();
        }
        try {
            constructor.setAccessible(true);
            return Optional.ofNullable(constructor.newInstance(args));
        } catch (IllegalAccessException | IllegalArgumentException | InstantiationException | InvocationTargetException e) {
            TLog.e(TAG, "newInstance Exception: " + e.getMessage());
            return Optional.empty();
        }
    }
}
