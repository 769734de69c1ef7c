/*
 * Wraps Java reflection in a chainable helper. The Builder loads a class by name or wraps an
 * existing object, and instance methods then pick a constructor, build an instance, select a
 * method and invoke it. The target class, chosen constructor, chosen method and receiver are kept
 * in four fields that later calls read, so call order matters: with must come before create when
 * arguments are passed, and call must come before invoke. A separate static helper builds an
 * instance through a public no-argument constructor and returns an Optional instead of throwing.
 */
package com.huawei.hiai.pdk.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

/**
 * 反射工具类
 *
 */
public class Reflect {
    private static final String TAG = Reflect.class.getSimpleName();

    /**
     * Class that every lookup runs against; it stays null if the single-argument String
     * constructor gets no loader.
     */
    private Class mClass;
    private Constructor mConstructor;
    private Method mMethod;
    /**
     * Receiver for invoke and get; it is set by on(Object) or by create.
     */
    private Object mObject;

    /**
     * builder
     *
     */
    public static class Builder {
        /**
         * on
         *
         * @param className classname
         * @return Reflect Reflect
         * @throws Exception Exception
         */
        public static Reflect on(String className) throws Exception {
            return new Reflect(className);
        }

        /**
         * on
         *
         * @param className className
         * @param classLoader classLoader
         * @return Reflect
         * @throws ReflectiveOperationException ReflectiveOperationException
         */
        public static Reflect on(String className, ClassLoader classLoader) throws ReflectiveOperationException {
            return new Reflect(className, classLoader);
        }

        /**
         * on
         *
         * @param object object
         * @return Reflect
         */
        public static Reflect on(Object object) {
            return new Reflect(object);
        }
    }

    private Reflect(String className) throws ReflectiveOperationException {
        // Uses the loader of the String class itself, not a caller-supplied loader; when that
        // loader is null, mClass is left null.
        ClassLoader classLoader = (className.getClass()).getClassLoader();
        if (classLoader != null) {
            mClass = classLoader.loadClass(className);
        }
    }

    private Reflect(String className, ClassLoader classLoader) throws ReflectiveOperationException {
        mClass = classLoader.loadClass(className);
    }

    private Reflect(Object object) {
        mObject = object;
        mClass = object.getClass();
    }

    /**
     * getDeclaredMethod
     *
     * @param name name
     * @param parameterTypes paramemterTypes
     * @return Method
     */
    private Method getDeclaredMethod(String name, Class<?>... parameterTypes) {
        // Returns null instead of throwing when the class does not itself declare the method,
        // which lets call fall back to getMethod.
        Method method = null;
        try {
            method = mClass.getDeclaredMethod(name, parameterTypes);
        } catch (ReflectiveOperationException e) {
            e.getLocalizedMessage();
        }
        return method;
    }

    /**
     * getMethod
     *
     * @param name name
     * @param parameterTypes parameterTypes
     * @return method
     */
    private Method getMethod(String name, Class<?>... parameterTypes) {
        Method method = null;
        try {
            // Unlike getDeclaredMethod, this finds only public methods, but it includes inherited
            // ones; it returns null when none matches.
            method = mClass.getMethod(name, parameterTypes);
        } catch (ReflectiveOperationException e) {
            e.getLocalizedMessage();
        }
        return method;
    }

    /**
     * call function
     *
     * @param name name
     * @param parameterTypes parameterTypes
     * @return Reflect
     * @throws ReflectiveOperationException ReflectiveOperationException
     */
    public Reflect call(String name, Class<?>... parameterTypes) throws ReflectiveOperationException {
        // Methods declared by the class are tried first so that non-public ones can be reached,
        // and only those get setAccessible. A public method found by the fallback needs no access
        // change. If both lookups fail, mMethod is null, so invoke needs a successful call first.
        mMethod = getDeclaredMethod(name, parameterTypes);
        if (mMethod == null) {
            mMethod = getMethod(name, parameterTypes);
        } else {
            mMethod.setAccessible(true);
        }
        return this;
    }

    /**
     * get function
     *
     * @param name name
     * @return field object
     * @throws ReflectiveOperationException ReflectiveOperationException
     */
    public Object get(String name) throws ReflectiveOperationException {
        final Field field;
        // getField sees only public fields, including inherited ones; mObject may be null only
        // when the field is static.
        field = mClass.getField(name);
        field.setAccessible(true);
        return field.get(mObject);
    }

    /**
     * with
     *
     * @param parameterTypes parameterTypes
     * @return Reflect
     * @throws ReflectiveOperationException ReflectiveOperationException
     */
    public Reflect with(Class<?>... parameterTypes) throws ReflectiveOperationException {
        // Stores the constructor that a later create with arguments will use.
        mConstructor = mClass.getDeclaredConstructor(parameterTypes);
        mConstructor.setAccessible(true);
        return this;
    }

    /**
     * create
     *
     * @param args args
     * @return Reflect
     * @throws ReflectiveOperationException ReflectiveOperationException
     */
    public Reflect create(Object... args) throws ReflectiveOperationException {
        // An existing instance is kept, so a second create, or create after on(Object), does
        // nothing. With no arguments, the no-arg declared constructor is looked up here and
        // replaces any constructor chosen by with. With arguments, with must have been called
        // first.
        if (mObject == null) {
            if (args.length == 0) {
                mConstructor = mClass.getDeclaredConstructor();
                mConstructor.setAccessible(true);
                mObject = mConstructor.newInstance();
            } else {
                mObject = mConstructor.newInstance(args);
            }
        }
        return this;
    }

    /**
     * invoke
     *
     * @param args args
     * @return object
     * @throws ReflectiveOperationException ReflectiveOperationException
     */
    public Object invoke(Object... args) throws ReflectiveOperationException {
        // Runs the method chosen by call on mObject; for a static method mObject may be null, as
        // after on(className) without create.
        return mMethod.invoke(mObject, args);
    }

    /**
     * getAllFields
     *
     * @return Field[]
     * @throws ReflectiveOperationException ReflectiveOperationException
     */
    public Field[] getAllFields() throws ReflectiveOperationException {
        // Returns declared fields of every access level, but none inherited from superclasses.
        return mClass.getDeclaredFields();
    }

    /**
     * getAllMethods
     *
     * @return Method[]
     * @throws ReflectiveOperationException ReflectiveOperationException
     */
    public Method[] getAllMethods() throws ReflectiveOperationException {
        return mClass.getDeclaredMethods();
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> getClassObject(String className) {
        try {
            // The cast to T is unchecked and erased, so a wrong type surfaces only at the caller.
            // Each caught reflective failure is logged and yields Optional.empty().
            return Optional.ofNullable((T) Class.forName(className).getConstructor().newInstance());
        } catch (ClassNotFoundException e) {
            HiAILog.e(TAG, "ClassNotFoundException class name is " + className);
        } catch (NoSuchMethodException e) {
            HiAILog.e(TAG, "NoSuchMethodException class name is " + className);
        } catch (IllegalAccessException e) {
            HiAILog.e(TAG, "IllegalAccessException newInstance");
        } catch (InstantiationException e) {
            HiAILog.e(TAG, "InstantiationException newInstance");
        } catch (InvocationTargetException e) {
            HiAILog.e(TAG, "InvocationTargetException newInstance");
        }
        return Optional.empty();
    }
}
