/*
 * Registers plugin APKs bundled in the app's assets, copies them into internal storage, loads them
 * on demand and starts their service through a proxy, routing each reply back to its caller. The
 * single instance's constructor fills the plugins map from three parallel string-array resources,
 * keeping only entries whose asset exists. copyPluginApksAsync writes the asset files into the
 * files directory. callPluginApp later loads such a file into a class loader, package info and
 * resources, starts ProxyService with a fresh request id and keeps the callback in callbacks until
 * deliverResult removes and invokes it. Other methods answer lookups, signature checks and
 * launcher entries for registered plugins.
 */
package com.huawei.draleria.externalapps.media.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.common.auth.ThirdAppAuthMgr;
import com.huawei.draleria.externalapps.media.MediaBaseActivity;
import com.huawei.draleria.externalapps.media.plugin.ipc.ProxyService;
import com.huawei.draleria.externalapps.media.plugin.ipc.ProxyServiceConnector;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.hicar.launcher.app.model.AppInfo;

import app.plugin.PluginInfo;

import dalvik.system.DexClassLoader;

import app.thread.TaskExecutor;

import app.util3.DraleRiaLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import app.display6.CarDisplayUtils;

/**
 * Plugin Manager
 *
 */
public class PluginManager {
    /**
     * Result callback interface
     */
    public interface ResultCallback {
        /**
         * on result
         *
         * @param bundle result
         */
        void onResult(Bundle bundle);
    }

    /**
     * Created eagerly when the class loads, so getInstance's null branch only guards a later
     * reset.
     */
    private static PluginManager instance = new PluginManager();

    /**
     * Pending result callbacks keyed by the random request id from callPluginApp; an entry leaves
     * the map only through deliverResult.
     */
    private Map<String, ResultCallback> callbacks;

    /**
     * Registered plugins keyed by the name from the first resource array; concurrent because
     * copyPluginApksAsync iterates it on an executor thread while callers read it.
     */
    private Map<String, PluginInfo> plugins;

    private ProxyServiceConnector ipcClient;

    private PluginManager() {
        callbacks = new ConcurrentHashMap<>(8);
        plugins = new ConcurrentHashMap<>(8);
        ipcClient = new ProxyServiceConnector();
        Resources rs = CarApplication.getAppContext().getResources();
        String[] pkgName = rs.getStringArray(R.array.plugin_package_name);
        String[] pluginPkgName = rs.getStringArray(R.array.plugin_package_name_2);
        String[] apkPath = rs.getStringArray(R.array.plugin_apk_path);
        int len = pkgName.length;
        // The three arrays are read as parallel columns, so any length mismatch or an empty list
        // leaves plugins empty rather than pairing wrong entries.
        if (len <= 0 || len != pluginPkgName.length || pluginPkgName.length != apkPath.length) {
            DraleRiaLog.w("PluginManager ", "wrong list");
            return;
        }
        for (int i = 0; i < len; i++) {
            // An entry is registered only if its asset can be opened; for example, with three rows
            // where only the second asset exists, plugins holds one entry.
            if (checkApkExist(apkPath[i])) {
                plugins.put(pkgName[i], new PluginInfo(pkgName[i], pluginPkgName[i], apkPath[i]));
            }
        }
    }

    /**
     * Probes an asset by opening and closing it; any IOException, including a missing file, counts
     * as absent.
     */
    private static boolean checkApkExist(String apkName) {
        if (TextUtils.isEmpty(apkName)) {
            DraleRiaLog.w("PluginManager ", "checkApkExist, apkName is null");
            return false;
        }
        try (InputStream open = CarApplication.getInstance().getAssets().open(apkName)) {
            DraleRiaLog.i("PluginManager ", "checkApkExist, apkName " + apkName + " exists");
            return true;
        } catch (IOException e) {
            DraleRiaLog.e("PluginManager ", "checkApkExist, apkName " + apkName + " not exists");
            return false;
        }
    }

    /**
     * Copies the named asset byte for byte to a file with the same name in the app's files
     * directory; a failure is only logged, so callers cannot tell whether the copy succeeded.
     */
    private void copyApkFromAssets(String apkName) {
        if (TextUtils.isEmpty(apkName)) {
            DraleRiaLog.w("PluginManager ", "copyApkFromAssets, apkName is null");
            return;
        }
        File distFile;
        try {
            distFile = new File(
                    AppContext.getAppContext().getFilesDir() + File.separator + apkName);
            // If the target file already exists it is overwritten in place, because
            // FileOutputStream truncates it.
            ensureFileExists(distFile);
        } catch (IOException ex) {
            DraleRiaLog.e("PluginManager ", "IOException");
            return;
        }
        try (
                InputStream is = CarApplication.getInstance().getAssets().open(apkName);
                FileOutputStream fos = new FileOutputStream(distFile)
        ) {
            int count;
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream, which ends the loop; each chunk of up to 1024
            // bytes is written and flushed before the next read.
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
                fos.flush();
            }
            DraleRiaLog.i("PluginManager ", "copyApkFromAssets suc: " + apkName);
        } catch (IOException ex) {
            DraleRiaLog.e("PluginManager ", "copyApkFromAssets IOException " + ex.getMessage());
        }
    }

    /**
     * Creates the file and its parent directories when the file is absent. mkdirs also returns
     * false when the directory already exists, so that warning alone does not mean the file cannot
     * be created.
     */
    private void ensureFileExists(File file) throws IOException {
        if (file == null || file.exists()) {
            return;
        }
        if (file.getParentFile() == null) {
            DraleRiaLog.w("PluginManager ", "parent file not found");
            return;
        }
        if (!file.getParentFile().mkdirs()) {
            DraleRiaLog.w("PluginManager ", "create parent directory failed.");
        }
        if (!file.createNewFile()) {
            DraleRiaLog.w("PluginManager ", "create new file failed.");
        }
    }

    /**
     * get missing plugin package name
     *
     * @return List<String> missing plugin list
     */
    public static List<String> getMissingPluginNames() {
        // Rereads the resources instead of using plugins, so it also reports entries the
        // constructor skipped because the array lengths differed.
        Resources rs = CarApplication.getAppContext().getResources();
        String[] pkgName = rs.getStringArray(R.array.plugin_package_name);
        String[] apkPath = rs.getStringArray(R.array.plugin_apk_path);
        List<String> missingNames = new ArrayList<>();
        for (int i = 0; i < pkgName.length; i++) {
            // A name with no matching apkPath index counts as missing; for example, with three
            // names and two paths, the third name is always returned.
            if (i >= apkPath.length || !checkApkExist(apkPath[i])) {
                missingNames.add(pkgName[i]);
            }
        }
        return missingNames;
    }

    /**
     * get PluginManager instance
     *
     * @return PluginManager instance
     */
    public static synchronized PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    /**
     * Uses the first service declared in the plugin's package info as the target; returns an empty
     * string when the archive could not be parsed or declares no services.
     */
    private String getServiceName(PluginInfo pluginInfo) {
        if (pluginInfo.getPackageInfo() == null) {
            return "";
        }
        ServiceInfo[] services = pluginInfo.getPackageInfo().services;
        if (services == null || services.length == 0) {
            return "";
        }
        return services[0].name;
    }

    /**
     * Each asset is copied under the name returned by getPackageName(), which is the same file
     * name that loadPluginApk and getPluginApkPath use under the files directory.
     */
    private void copyPluginApks() {
        for (PluginInfo pluginInfo : plugins.values()) {
            DraleRiaLog.i("PluginManager ", "copyPluginApk: " + pluginInfo.getPackageName2());
            copyApkFromAssets(pluginInfo.getPackageName());
        }
        DraleRiaLog.i("PluginManager ", "copyPluginApk end");
    }

    /**
     * Turns the copied APK into a class loader, package info and resources stored on pluginInfo;
     * it expects copyPluginApks to have written the file at the path built here.
     */
    private void loadPluginApk(PluginInfo pluginInfo) {
        DraleRiaLog.i("PluginManager ", "loadPluginApk: " + pluginInfo.getPackageName2());
        String path = CarApplication.getAppContext().getFilesDir()
                + File.separator + pluginInfo.getPackageName();
        Context context = CarApplication.getAppContext();
        // Optimized dex output goes into the app-private "dex" directory (mode 0), and the app's
        // own class loader is the parent, so plugin classes can see host classes.
        DexClassLoader dexClassLoader = new DexClassLoader(path,
                context.getDir("dex", 0).getAbsolutePath(),
                null, context.getClassLoader());
        // Setting the class loader first marks the plugin as loaded, and callPluginApp uses that
        // to skip reloading on later calls.
        pluginInfo.setClassLoader(dexClassLoader);
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_SERVICES);
        pluginInfo.setPackageInfo(packageInfo);
        AssetManager assetManager = null;
        try {
            // addAssetPath is not public API, so it is reached by reflection; if this fails the
            // error is only logged and Resources is still built below with whatever assetManager
            // holds, possibly null.
            assetManager = AssetManager.class.newInstance();
            Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
            addAssetPath.invoke(assetManager, path);
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException
                | InvocationTargetException e) {
            DraleRiaLog.e("PluginManager ", "loadApk exception " + e.getMessage());
        }
        Resources resources = new Resources(assetManager, context.getResources().getDisplayMetrics(),
                context.getResources().getConfiguration());
        pluginInfo.setResources(resources);
    }

    /**
     * call plugin app
     *
     * @param pkgName package name
     * @param resultCallback callback
     */
    public void callPluginApp(String pkgName, ResultCallback resultCallback) {
        // Both the package name and the callback are required, because the callback is the only
        // path a result can take back to the caller.
        if (TextUtils.isEmpty(pkgName) || resultCallback == null) {
            DraleRiaLog.w("PluginManager ", "callMediaPluginApp, param is null");
            return;
        }
        DraleRiaLog.i("PluginManager ", "callMediaPluginApp: " + pkgName);
        PluginInfo pluginInfo = plugins.get(pkgName);
        if (pluginInfo == null) {
            DraleRiaLog.w("PluginManager ", "callMediaPluginApp, app not exist");
            return;
        }
        if (pluginInfo.getClassLoader() == null) {
            // Loading is lazy: the first call for a plugin builds its class loader and package
            // info, and the service name read next depends on that package info.
            loadPluginApk(pluginInfo);
        }
        Intent intent = new Intent(CarApplication.getAppContext(), ProxyService.class);
        intent.putExtra("serviceName", getServiceName(pluginInfo));
        // A random UUID keeps concurrent requests apart, since deliverResult matches replies only
        // by this id.
        String requestId = UUID.randomUUID().toString();
        intent.putExtra("requestId", requestId);
        intent.putExtra("realPkgName", pkgName);
        // The callback is stored before the service starts so a reply cannot arrive before its
        // entry exists.
        callbacks.put(requestId, resultCallback);
        if (ipcClient == null) {
            ipcClient = new ProxyServiceConnector();
        }
        ipcClient.setIntent(intent);
        DraleRiaLog.i("PluginManager ", "callMediaPluginApp send requestId " + requestId);
        ipcClient.startPluginService();
    }

    /**
     * check plugin app signature
     *
     * @return true if check pass
     */
    public boolean checkPluginAppSign(String packageName) {
        // Both the package name and the registered plugin's APK path must pass the same strict
        // permission check; an unregistered package is checked with an empty path.
        boolean isPluginSafe = ThirdAppAuthMgr.getInstance()
                .isPermittedStrict(packageName, null, ThirdPermissionEnum.ICON_ACCESS_PERMISSION);
        if (!isPluginSafe) {
            DraleRiaLog.w("PluginManager ", "checkPluginAppSign, " + packageName + " is fake");
            return false;
        }
        String pluginFilePath = "";
        PluginInfo pluginInfo = plugins.get(packageName);
        if (pluginInfo != null) {
            pluginFilePath = pluginInfo.getApkPath();
        }
        isPluginSafe = ThirdAppAuthMgr.getInstance().isPermittedStrict(pluginFilePath, null,
                ThirdPermissionEnum.ICON_ACCESS_PERMISSION);
        if (!isPluginSafe) {
            DraleRiaLog.w("PluginManager ", "checkPluginAppSign, plugin is fake");
            return false;
        }
        return true;
    }

    /**
     * create media app info from plugin apk
     *
     * @param packageName package name
     * @return plugin media app info
     */
    public Optional<AppInfo> createPluginAppInfo(String packageName) {
        // Returns empty unless the package has a launcher activity and passes checkPluginAppSign,
        // so only verified plugins get a launcher entry.
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.w("PluginManager ", "createPluginMusicAppInfo, param is null");
            return Optional.empty();
        }
        LauncherAppsCompat launcherCompat =
                LauncherAppsCompat.getInstance(CarApplication.getAppContext());
        ResolveInfo info = launcherCompat.getLauncherActivity(packageName);
        if (info == null) {
            DraleRiaLog.w("PluginManager ", "createPluginMusicAppInfo, app not install");
            return Optional.empty();
        }
        if (!getInstance().checkPluginAppSign(packageName)) {
            return Optional.empty();
        }
        DraleRiaLog.i("PluginManager ", "create music app: " + packageName);
        AppInfo appInfo = new AppInfo(info, launcherCompat.getActivityLabel(info),
                launcherCompat.getActivityIcon(info), 4,
                launcherCompat.getVersionName(info.activityInfo.packageName));
        // Voice-search support is read from the plugin APK's application meta-data, not from the
        // installed package.
        appInfo.setVoiceSearchMetaDataValue(getPluginApplicationMetaData(info.activityInfo.packageName,
                "com.huawei.draleria.support.voicesearch"));
        // plugin app intent包含packageName和realIntent
        Optional<Context> carDisplayContext = CarDisplayUtils.getCarDisplayContext();
        // Uses the car display's context when one is available, otherwise the application context.
        Intent intent = new Intent(carDisplayContext.orElseGet(CarApplication::getAppContext),
                MediaBaseActivity.class);
        // NEW_TASK is required when starting an activity from a non-activity context such as the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // MediaBaseActivity receives the plugin package name and an empty realIntent as extras.
        intent.putExtra("packageName", packageName);
        intent.putExtra("realIntent", new Intent());
        appInfo.setIntent(intent);
        return Optional.of(appInfo);
    }

    /**
     * deliver result
     *
     * @param requestId requestId
     * @param bundle result
     */
    public void deliverResult(String requestId, Bundle bundle) {
        if (TextUtils.isEmpty(requestId) || bundle == null) {
            DraleRiaLog.w("PluginManager ", "doResultToDraleRia, param is null");
            return;
        }
        // Removing before invoking means each callback runs at most once; an unknown or repeated
        // request id is silently ignored.
        ResultCallback resultCallback = callbacks.remove(requestId);
        if (resultCallback != null) {
            resultCallback.onResult(bundle);
        }
    }

    /**
     * get plugin apk path
     *
     * @param pluginPkgName plugin package name
     * @return apk path
     */
    public String getPluginApkPath(String pluginPkgName) {
        // Matches the argument against a plugin's apkPath or its second package name, not against
        // the map key, and returns the file path under the files directory, or an empty string
        // when nothing matches.
        if (TextUtils.isEmpty(pluginPkgName)) {
            return "";
        }
        for (PluginInfo info : plugins.values()) {
            if (TextUtils.equals(pluginPkgName, info.getApkPath())
                    || TextUtils.equals(pluginPkgName, info.getPackageName2())) {
                return CarApplication.getAppContext().getFilesDir() + File.separator + info.getPackageName();
            }
        }
        return "";

    }

    /**
     * get plugin package names
     *
     * @return List<String>
     */
    public List<String> getPluginPackageNames() {
        // Returns a copy of the keys, so later changes to plugins do not affect the list the
        // caller holds.
        Set<String> keys = plugins.keySet();
        return new ArrayList<>(keys);
    }

    /**
     * get plugin application meta data
     *
     * @param packageName  package name
     * @param metaDataName meta data name
     * @return meta data
     */
    public String getPluginApplicationMetaData(String packageName, String metaDataName) {
        // The archive path comes from getPluginApkPath, so packageName must be an apkPath or
        // second package name of a registered plugin. When the key is absent from the meta-data,
        // Bundle.getString returns null, not an empty string.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(metaDataName)) {
            return "";
        }
        try {
            PackageManager packageManager = CarApplication.getAppContext().getPackageManager();
            PackageInfo appPackageInfo = packageManager.getPackageArchiveInfo(
                    PluginManager.getInstance().getPluginApkPath(packageName),
                    PackageManager.GET_META_DATA);
            ApplicationInfo appInfo = (appPackageInfo == null ? null : appPackageInfo.applicationInfo);
            if (appInfo != null && appInfo.metaData != null) {
                return appInfo.metaData.getString(metaDataName);
            }
        } catch (UnsupportedOperationException e) {
            DraleRiaLog.e("PluginManager ", "getPluginApplicationMetaData UnsupportedOperationException " + packageName);
            return "";
        }
        return "";
    }

    /**
     * isPluginExist
     *
     * @param pluginApkPath plugin package name
     * @return boolean
     */
    public boolean isPluginExist(String pluginApkPath) {
        // Checks the argument against the plugins map keys, the names from the first resource
        // array.
        if (TextUtils.isEmpty(pluginApkPath)) {
            return false;
        }
        return plugins.containsKey(pluginApkPath);
    }

    /**
     * copy plugin apks from assets
     */
    public void copyPluginApksAsync() {
        // Runs the copy on the shared executor; loadPluginApk reads the files written here, so the
        // copy should finish before a plugin is first called.
        TaskExecutor.getInstance().execute(() -> copyPluginApks());
    }

    /**
     * Returns the shared PluginInfo for a map key, or null when that name is not registered.
     */
    public PluginInfo getPluginInfo(String packageName) {
        return plugins.get(packageName);
    }
}
