/*
 * Wraps Java reflection in a fluent chain. A Builder.on overload picks the target class by name,
 * by name with a given loader, or from an existing object; with and call look up and unlock a
 * declared constructor or method; create builds an instance when none is held; invoke and get then
 * act on the held object. The chosen constructor, method and instance are kept in fields, so each
 * step depends on the calls made before it.
 */
package com.huawei.hiai.cloudpdk.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helper. Obtains instances of classes, objects, and fields.
 */

public class Reflect {
    private static final String TAG = "Reflect";

    private Class mClass;
    private Object mObject;
    private Method mMethod;
    private Constructor mConstructor;

    /**
     * Loads through the class loader of the String argument's own class; when that loader is null,
     * mClass is left unset.
     */
    private Reflect(String className) throws ReflectiveOperationException {
        ClassLoader classLoader = className.getClass().getClassLoader();
        if (classLoader != null) {
            this.mClass = classLoader.loadClass(className);
        }
    }

    private Reflect(String className, ClassLoader classLoader) throws ReflectiveOperationException {
        this.mClass = classLoader.loadClass(className);
    }

    /**
     * Wrapping an existing object sets mObject, so a later create() keeps this object instead of
     * building a new one.
     */
    private Reflect(Object obj) {
        this.mObject = obj;
        this.mClass = obj.getClass();
    }


    private Method getDeclaredMethod(String methodName, Class<?>... params)
            throws ReflectiveOperationException, SecurityException {
        return this.mClass.getDeclaredMethod(methodName, params);
    }

    private Method getMethod(String methodName, Class<?>... params) throws ReflectiveOperationException, SecurityException {
        return this.mClass.getMethod(methodName, params);
    }

    /**
     * Declared members only, of any visibility, with none inherited from superclasses; the same
     * holds for getAllMethods.
     */
    public Field[] getAllFields() {
        return this.mClass.getDeclaredFields();
    }

    public Method[] getAllMethods() throws SecurityException
    {
        return this.mClass.getDeclaredMethods();
    }

    /**
     * Matches only methods declared on mClass itself by exact parameter types, and keeps the
     * result for invoke(); setAccessible lets private methods be called.
     */
    public Reflect call(String methodName, Class<?>... params)
            throws ReflectiveOperationException, SecurityException {
        this.mMethod = getDeclaredMethod(methodName, params);
        this.mMethod.setAccessible(true);
        return this;
    }

    /**
     * Keeps the matching declared constructor for a later create(args) with arguments, so this
     * call must come first.
     */
    public Reflect with(Class<?>... params) throws ReflectiveOperationException, SecurityException {
        this.mConstructor = this.mClass.getDeclaredConstructor(params);
        this.mConstructor.setAccessible(true);
        return this;
    }

    /**
     * Does nothing when an object is already held. With no arguments it finds and uses the
     * no-argument constructor itself; with arguments it uses the constructor chosen by with(),
     * e.g. with(String.class).create("x").
     */
    public Reflect create(Object... args) throws ReflectiveOperationException, SecurityException {
        if (mObject == null) {
            if (args.length == 0) {
                this.mConstructor = this.mClass.getDeclaredConstructor();
                this.mConstructor.setAccessible(true);
                this.mObject = this.mConstructor.newInstance();
            } else {
                this.mObject = this.mConstructor.newInstance(args);
            }
        }
        return this;
    }


    /**
     * Runs the method chosen by call() on the held object; Method.invoke ignores the receiver for
     * static methods, so mObject may be null then.
     */
    public Object invoke(Object... args) throws ReflectiveOperationException {
        return this.mMethod.invoke(this.mObject, args);
    }

    /**
     * getField finds only public fields, including inherited ones.
     */
    public Object get(String fieldName) throws ReflectiveOperationException {
        Field field = this.mClass.getField(fieldName);
        field.setAccessible(true);
        return field.get(this.mObject);
    }

    /**
     * Each call returns a fresh Reflect, so lookups and instances are never shared between chains.
     */
    public static class Builder {
        public static Reflect on(String className) throws ReflectiveOperationException {
            return new Reflect(className);
        }

        public static Reflect on(String className, ClassLoader classLoader) throws ReflectiveOperationException {
            return new Reflect(className, classLoader);
        }

        public static Reflect on(Object object) {
            return new Reflect(object);
        }
    }
}
