/*
 * Stand-in for the maker's plug-in framework: the installed plug-ins are the plug-in apks in the
 * app's "plugins" folder (none unless something installs one there).
 */
package com.huawei.pluginmanager;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The plug-in framework.
 */
public final class PluginManager {
    /** Version of this framework. */
    public static final String VERSION = "1.0";

    private static volatile boolean initialised;

    private PluginManager() {
    }

    /**
     * Starts the framework.
     *
     * @param context context
     * @return true once started
     */
    public static boolean init(Context context) {
        if (context == null) {
            return false;
        }
        initialised = true;
        return true;
    }

    public static String getVersion() {
        return VERSION;
    }

    public static boolean hasPlugin(Context context) {
        return getPluginNames(context).length > 0;
    }

    /**
     * Names of the installed plug-ins: the apk files of the plug-in folder, without ".apk".
     *
     * @param context context
     * @return the names
     */
    public static String[] getPluginNames(Context context) {
        File[] files = context == null ? null : pluginDir(context).listFiles();
        List<String> names = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".apk")) {
                    names.add(file.getName().substring(0, file.getName().length() - 4));
                }
            }
        }
        return names.toArray(new String[0]);
    }

    static boolean isInitialised() {
        return initialised;
    }

    static File pluginDir(Context context) {
        return new File(context.getFilesDir(), "plugins");
    }
}
