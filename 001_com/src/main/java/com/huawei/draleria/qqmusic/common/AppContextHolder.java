/*
 * Stores a Context and a Resources in public static fields that the setters fill and the getters
 * return, so code anywhere in the process can reach them; until a setter runs or the field is
 * assigned directly, the matching getter returns null.
 */
package com.huawei.draleria.qqmusic.common;

import android.content.Context;
import android.content.res.Resources;

/**
 * 持有进程的context和resources，简化资源获取方式和适配测试代码
 *
 */
public class AppContextHolder {
    public static Context sContext;

    public static Resources sResources;

    public static Context getAppContext() {
        return sContext;
    }

    public static Resources getResources() {
        return sResources;
    }

    /**
     * 当Application初始化的时候进行初始化
     *
     * @param context app context
     */
    public static void setAppContext(Context context) {
        sContext = context;
    }

    /**
     * 当Application初始化的时候进行初始化
     *
     * @param resources qqMusicPLugin's resource
     */
    public static void setResources(Resources resources) {
        sResources = resources;
    }
}
