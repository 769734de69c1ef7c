/*
 * Describes one layer of a dynamic icon: a resource name, the number it shows and a pixel offset.
 * It also loads named drawables through a reflective call to getDrawableForDynamic on Resources.
 * CalendarDynamicUpdater builds these entries, and DynamicIconDrawer reads them either as layer
 * names with offsets or as day and weekday values.
 */
package com.huawei.draleria.launcher.app.dynamic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import app.util3.DraleRiaLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DynamicIconData {
    private static final String TAG = "DynamicIconData ";

    private String name;

    private int value;

    private int x;

    private int y;

    /**
     * value is the day or weekday number that DynamicIconDrawer.drawDate reads; x and y place the
     * top-left corner of the layer in drawLayer.
     */
    public DynamicIconData(String name, int value, int x, int y) {
        this.name = name;
        this.value = value;
        this.x = x;
        this.y = y;
    }

    /**
     * Returns null instead of propagating a Resources.NotFoundException, so callers only need a
     * null check.
     */
    public static Drawable loadDrawableSafely(Resources resources, String packageName, String iconName) {
        Drawable drawable = null;
        try {
            drawable = loadDrawableReflect(resources, packageName, iconName);
        } catch (Resources.NotFoundException e) {
            DraleRiaLog.error(TAG, "Get drawable Resources not FoundException");
        }
        return drawable;
    }

    public static Drawable loadDrawableReflect(Resources resources, String pkg, String iconName) {
        Method method;
        Drawable iconDrawable = null;
        Object execDrawable;
        try {
            // The method is looked up afresh on every call, so where it is absent each reflection
            // failure is logged and null is returned instead of an exception.
            method = Class.forName("android.content.res.Resources")
                    .getMethod("getDrawableForDynamic", String.class, String.class);
            execDrawable = method.invoke(resources, pkg, iconName);
            // A result that is null or not a Drawable is treated the same as a failure and yields
            // null.
            if (execDrawable instanceof Drawable) {
                iconDrawable = (Drawable) execDrawable;
            }
        } catch (ClassNotFoundException e) {
            DraleRiaLog.error(TAG, "Con not find method getDrawableForDynamic ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            DraleRiaLog.error(TAG, "Con not find method getDrawableForDynamic NoSuchMethodException");
        } catch (IllegalArgumentException e) {
            DraleRiaLog.error(TAG, "Con not find method getDrawableForDynamic IllegalArgumentException");
        } catch (IllegalAccessException e) {
            DraleRiaLog.error(TAG, "Con not find method getDrawableForDynamic IllegalAccessException");
        } catch (InvocationTargetException e) {
            DraleRiaLog.error(TAG, "Con not find method getDrawableForDynamic InvocationTargetException");
        }
        return iconDrawable;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    @Override
    public String toString() {
        return name + ":" + x + ", " + y + ", " + value;
    }
}
