/*
 * Stand-in for the maker's plug-in framework: loads an installed plug-in apk and creates its entry
 * class, named in the apk's manifest meta-data "plugin_entry".
 */
package com.huawei.pluginmanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dalvik.system.DexClassLoader;

/**
 * Loads plug-ins.
 */
public final class PluginLoader {
    private static final String TAG = "PluginLoader";

    private static final Map<String, IPlugin> LOADED = new ConcurrentHashMap<>();

    private static final Map<String, String> INFO = new ConcurrentHashMap<>();

    private PluginLoader() {
    }

    /**
     * Loads an installed plug-in.
     *
     * @param context context
     * @param pluginName plug-in name
     * @return the plug-in, or null when it is not installed or can't be loaded
     */
    public static IPlugin loadPlugin(Context context, String pluginName) {
        IPlugin loaded = LOADED.get(pluginName);
        if (loaded != null) {
            return loaded;
        }
        if (!PluginManager.isInitialised() || context == null) {
            return null;
        }
        File apk = new File(PluginManager.pluginDir(context), pluginName + ".apk");
        PackageInfo info = apk.isFile()
            ? context.getPackageManager().getPackageArchiveInfo(apk.getPath(), PackageManager.GET_META_DATA) : null;
        ApplicationInfo app = info == null ? null : info.applicationInfo;
        String entry = app == null || app.metaData == null ? null : app.metaData.getString("plugin_entry");
        if (entry == null) {
            return null;
        }
        try {
            DexClassLoader loader = new DexClassLoader(apk.getPath(), context.getCodeCacheDir().getPath(), null,
                PluginLoader.class.getClassLoader());
            Object plugin = loader.loadClass(entry).getDeclaredConstructor().newInstance();
            if (!(plugin instanceof IPlugin)) {
                return null;
            }
            LOADED.put(pluginName, (IPlugin) plugin);
            INFO.put(pluginName, pluginName + " " + info.versionName);
            return (IPlugin) plugin;
        } catch (ReflectiveOperationException | LinkageError e) {
            Log.e(TAG, "loadPlugin " + pluginName + ": " + e);
            return null;
        }
    }

    /**
     * Name and version of a loaded plug-in.
     *
     * @param pluginName plug-in name
     * @return the text, or null when it is not loaded
     */
    public static String getPluginInfo(String pluginName) {
        return INFO.get(pluginName);
    }

    public static void releasePlugin(String pluginName) {
        LOADED.remove(pluginName);
        INFO.remove(pluginName);
    }
}
