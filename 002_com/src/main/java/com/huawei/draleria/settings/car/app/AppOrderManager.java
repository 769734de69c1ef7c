/*
 * Keeps a per-device order of app package names, both in memory (sortedOrders) and on disk in one
 * serialized file per hashed device id, and applies it to app lists. getSortedApps takes the order
 * from memory, else from the file, else saves the given list as the first order. applyOrder places
 * known apps in saved order and inserts new ones at positions taken from the launcher_sort
 * resource. Whenever packages were dropped or added, it rewrites the order and schedules a save.
 * Saves run on one HandlerThread with a per-device token, so only the latest pending save per
 * device runs. Static helpers sort AppInfo lists by the resource order or by name.
 */
package com.huawei.draleria.settings.car.app;

import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import app.util3.CommonWrapperUtil;
import app.util3.LocalFileUtils;
import app.util3.DraleRiaLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import com.huawei.hicar.common.CommonUtil;

/**
 * 应用排序管理类
 *
 */
public final class AppOrderManager {
    /**
     * Started in the static block below before handler is built, because the Handler needs this
     * thread's looper; that is why handler is declared after the block.
     */
    private static final HandlerThread workerThread = new HandlerThread("apporder-mgr");

    /**
     * isNotLaunchable treats these packages as launchable even without a launcher activity, so
     * removeUnlaunchable keeps them.
     */
    private static final Set<String> ignoredPackages = Stream.of("BackToCarPackage",
            "com.huawei.draleria.settings",
            "com.huawei.draleria.appgallery",
            "com.huawei.draleria.moreapp")
            .collect(Collectors.toCollection(HashSet::new));
    static {
        // Must run before the handler field initializer, which reads the looper.
        workerThread.start();
    }
    private static final Handler handler = new Handler(workerThread.getLooper());

    /**
     * Holds one listener per device id; registering again for the same id replaces the earlier
     * listener.
     */
    private Map<String, AppsOrderChangeListener> listeners = new HashMap<>(1);

    /**
     * Writes one device's package snapshot; a failed write is simply not logged as a success.
     */
    private static class SaveOrderTask implements Runnable {
        private String deviceId;

        private List<String> packages;

        SaveOrderTask(String deviceId, List<String> packages) {
            this.deviceId = deviceId;
            this.packages = packages;
        }

        @Override
        public void run() {
            if (writeOrderToDisk(deviceId, packages)) {
                DraleRiaLog.debug("AppOrderManager ", "save apps order success.");
            }
        }
    }

    /**
     * 应用排序变化监听器
     *
     */
    public interface AppsOrderChangeListener {
        /**
         * 排序变化
         */
        void onAppsOrderChange();
    }

    /**
     * Cached order per device id. When present it takes precedence over the file and is what
     * removeOrderEntries edits.
     */
    private ConcurrentHashMap<String, List<String>> sortedOrders = new ConcurrentHashMap<>(1);

    private static AppOrderManager instance = null;

    /**
     * Held while an order file is read.
     */
    private static final Object fileLock = new Object();

    /**
     * The interned device id is the message token. removeCallbacksAndMessages matches tokens by
     * identity, and interning gives equal ids the same object, so a save for that device that has
     * not yet run is cancelled before the new one is posted. The list is copied because callers
     * such as removeOrderEntries keep editing the cached list.
     */
    private void scheduleSave(String deviceId, List<String> packages) {
        handler.removeCallbacksAndMessages(deviceId.intern());
        List<String> copy = new ArrayList<>(packages.size());
        copy.addAll(packages);
        handler.postDelayed(new SaveOrderTask(deviceId, copy), deviceId.intern(), 0);
    }

    /**
     * 按配置文件排序
     *
     * @param tempList 待排序列表
     * @param appList 排序后列表
     */
    public static void sortByConfigOrder(List<AppInfo> appList, List<AppInfo> tempList) {
        // Moves the apps of tempList that appear in launcher_sort into appList, in the resource's
        // order; the rest stay in tempList, and appList is appended to, not cleared. appTempList
        // mirrors tempList index for index, with empty strings for null or unnamed apps, and both
        // lose the entry together to stay aligned. Example: resource [x, y] and tempList [y, z, x]
        // give appList x, y and leave tempList [z].
        if (appList == null || CommonUtil.isCollectionEmpty(tempList)) {
            DraleRiaLog.warn("AppOrderManager ", "appList or tempList is null.");
            return;
        }
        List<String> defaultOrderList =
            Arrays.asList(CarApplication.getAppContext().getResources().getStringArray(
            R.array.launcher_sort));
        if (defaultOrderList.isEmpty()) {
            return;
        }
        List<String> appTempList = new ArrayList<>(10);
        for (AppInfo tApp : tempList) {
            if (tApp == null || TextUtils.isEmpty(tApp.getPackageName())) {
                appTempList.add("");
            } else {
                appTempList.add(tApp.getPackageName());
            }
        }
        for (String packageName : defaultOrderList) {
            AppInfo app = null;
            if (!TextUtils.isEmpty(packageName) && appTempList.contains(packageName)) {
                app = tempList.get(appTempList.indexOf(packageName));
            }
            if (app != null) {
                appList.add(app);
                tempList.remove(app);
                appTempList.remove(packageName);
            }
        }
    }

    /**
     * 排序列表
     *
     * @param list 待排序列表
     */
    public static void sortList(List<AppInfo> list) {
        // Sorts by name with the Chinese collator when the default language code ends with "zh",
        // and with the English collator otherwise.
        if (CommonUtil.isCollectionEmpty(list)) {
            DraleRiaLog.warn("AppOrderManager ", "sortList, app list is empty");
            return;
        }
        Locale locale = Locale.getDefault().getLanguage().endsWith("zh") ? Locale.CHINESE :
            Locale.ENGLISH;
        Collections.sort(list, nameComparator(locale));

        // Identity comparison is enough because locale was assigned one of the two constants.
        if (locale == Locale.ENGLISH) {
            List<AppInfo> letterList = new ArrayList<>(list.size());
            List<AppInfo> chineseList = new ArrayList<>(list.size());
            // Under English, names starting with a CJK ideograph are split off. The list is
            // rebuilt only when such names exist: letter names first, then the ideograph names
            // re-sorted with the Chinese collator. Example: Music, Camera and one name starting
            // with an ideograph become Camera, Music, then the ideograph name.
            for (AppInfo app : list) {
                if (isChineseInitial(app.getmName())) {
                    chineseList.add(app);
                } else {
                    letterList.add(app);
                }
            }

            // 如果有以中文大写打头的字母，则需要二次排序
            if (!chineseList.isEmpty()) {
                list.clear();
                Collections.sort(chineseList, nameComparator(Locale.CHINESE));
                list.addAll(letterList);
                list.addAll(chineseList);
            }
        }
    }

    /**
     * Copies the order into an ArrayList before removeIf because Arrays.asList gives a fixed-size
     * list that cannot shrink. Packages without a launcher activity are dropped unless they are in
     * ignoredPackages.
     */
    private List<String> removeUnlaunchable(List<String> defaultOrder) {
        LauncherAppsCompat launcherApps =
            LauncherAppsCompat.getInstance(CarApplication.getAppContext());
        ArrayList<String> packageList = new ArrayList<>();
        Iterator it = defaultOrder.iterator();
        while (it.hasNext()) {
            String packageName = (String) it.next();
            packageList.add(packageName);
        }
        packageList.removeIf(packageName -> isNotLaunchable(launcherApps, packageName));
        return packageList;
    }

    /**
     * Returns the package's position, or -1 when it is absent.
     */
    private int indexOfPackage(List<String> list, String pack) {
        if (!list.contains(pack)) {
            return -1;
        }
        return list.indexOf(pack);
    }

    /**
     * 获取应用排序管理类实例
     *
     * @return 应用排序管理实例
     */
    public static synchronized AppOrderManager getInstance() {
        // The single instance is created lazily under the class lock.
        if (instance != null) {
            return instance;
        }
        instance = new AppOrderManager();
        return instance;
    }

    /**
     * Step 1 adds, for each saved package in order, the first app with that package; saved
     * packages with no app go to removedPackages. Step 2 takes each app missing from the saved
     * order and inserts it at its index in the launchable launcher_sort list when ret already has
     * more entries than that index, else appends it, and records it in addpackages. Example: saved
     * [a, b], apps {b, c, a}, c at resource index 0: step 1 gives [a, b], then c goes to 0, giving
     * [c, a, b].
     */
    private List<AppInfo> mergeOrder(List<String> list, List<AppInfo> allAppList,
                                     List<String> removedPackages, List<String> addpackages) {
        List<AppInfo> ret = new ArrayList<>(allAppList.size());

        // step 1, insert ordered apps.
        Iterator orderIt = list.iterator();

        while (orderIt.hasNext()) {
            String packageName = (String) orderIt.next();
            boolean appEnabled = false;
            Iterator it = allAppList.iterator();
            while (it.hasNext()) {
                AppInfo reinstalledAppInfo = (AppInfo) it.next();
                if (packageName.equals(reinstalledAppInfo.getPackageName())) {
                    ret.add(reinstalledAppInfo);
                    appEnabled = true;
                    break;
                }
            }
            if (!appEnabled) {
                removedPackages.add(packageName);
            }
        }

        // step 2, insert non-order apps to sortedApps
        List<String> unorderPackages = null;
        for (AppInfo app : allAppList) {
            boolean hasOrder = false;
            Iterator hasOrderIt = list.iterator();
            while (hasOrderIt.hasNext()) {
                String pack = (String) hasOrderIt.next();
                if (pack.equals(app.getPackageName())) {
                    hasOrder = true;
                    break;
                }
            }
            if (!hasOrder) {
                // The resource list is built once per call, and only when an app without a saved
                // position appears.
                if (unorderPackages == null) {
                    // 去掉不可深度启动的应用
                    unorderPackages =
                        removeUnlaunchable(
                            Arrays.asList(CarApplication.getAppContext().getResources().getStringArray(
                                R.array.launcher_sort)));
                }

                int idx = indexOfPackage(unorderPackages, app.getPackageName());
                if (idx > -1 && ret.size() >= idx + 1) {
                    ret.add(idx, app);
                } else {
                    ret.add(app);
                }
                addpackages.add(app.getPackageName());
            }
        }

        return ret;
    }

    /**
     * When any saved package had no app, or any app had no saved package, the caller's packages
     * list is rewritten in place to the merged order and a save is scheduled. getSortedApps then
     * caches that same list. Continuing the mergeOrder example, [a, b] becomes [c, a, b].
     */
    private List<AppInfo> applyOrder(String deviceId, List<String> packages, List<AppInfo> allApps) {
        boolean needToSave = false;
        List<String> removedPackages = new ArrayList<>(1);
        List<String> addpackages = new ArrayList<>(1);
        // step 1 & step 2
        List<AppInfo> sortedApps = mergeOrder(packages, allApps, removedPackages, addpackages);
        DraleRiaLog.debug("AppOrderManager ", "ret sortedApps, size=" + sortedApps.size());

        // step 3, to remove/add the packages.
        int removedNum = removedPackages.size();
        if (removedNum > 0) {
            DraleRiaLog.debug("AppOrderManager ", "removedPackages num=" + removedNum);
            refreshPackageList(sortedApps, packages);
            needToSave = true;
        }
        int addNum = addpackages.size();
        if (addNum > 0) {
            DraleRiaLog.debug("AppOrderManager ", "addpackages num=" + addNum);
            refreshPackageList(sortedApps, packages);
            needToSave = true;
        }
        if (needToSave) {
            scheduleSave(deviceId, packages);
        }
        return sortedApps;
    }

    /**
     * Keeps the first occurrence of each non-empty package name in list order; null apps and empty
     * names are skipped.
     */
    private List<String> extractPackageNames(List<AppInfo> appList) {
        if (CommonWrapperUtil.isListEmpty(appList)) {
            return new ArrayList<>(0);
        }

        List<String> retList = new ArrayList<>(appList.size());
        for (AppInfo app : appList) {
            if (app == null) {
                continue;
            }
            String packageName = app.getPackageName();
            if (TextUtils.isEmpty(packageName) || retList.contains(packageName)) {
                continue;
            }
            retList.add(packageName);
        }
        return retList;
    }

    /**
     * Checks for the order file under the app's private files directory, named after the device
     * id.
     */
    private boolean hasLocalOrder(String deviceId) {
        String fileName = deviceId + "_app_order";
        return CarApplication.getAppContext().getFileStreamPath(fileName).exists();
    }

    /**
     * 设备是否有对应的app列表文件
     *
     * @param deviceId 设备ID
     * @return true：有
     */
    public static boolean deviceHasOrderFile(String deviceId) {
        // Same file check as hasLocalOrder, exposed for other classes, with a guard for a null
        // File.
        String fileName = deviceId + "_app_order";
        File file = CarApplication.getAppContext().getFileStreamPath(fileName);
        return file != null && file.exists();
    }

    /**
     * 判断是否是中文打头
     *
     * @param string 需要判断的字符串
     * @return 中文打头返回true，否则返回false
     */
    private static boolean isChineseInitial(String string) {
        // Only the first character is tested against the basic CJK ideograph range; because the
        // matcher sees a single character, a found match equals that whole character.
        if (TextUtils.isEmpty(string)) {
            return false;
        }

        String firstChar = string.substring(0, 1);
        String regExp = "[\\u4e00-\\u9fa5]+";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(firstChar);
        return m.find() && m.group(0).equals(firstChar);
    }

    /**
     * Orders by the collation keys of each app's getmName under the given locale.
     */
    private static int compareNames(Locale locale, AppInfo first, AppInfo second) {
        Collator collator = Collator.getInstance(locale);
        CollationKey firstKey = collator.getCollationKey(first.getmName());
        CollationKey secondKey = collator.getCollationKey(second.getmName());

        return firstKey.compareTo(secondKey);
    }

    /**
     * Missing files, I/O errors, unknown classes and content that is not an ArrayList all yield an
     * empty list. getSortedApps treats an empty list as having no order and returns its input
     * unchanged.
     */
    private static ArrayList<String> readOrderFromDisk(String deviceId) {
        String fileName = deviceId + "_app_order";
        synchronized (fileLock) {
            try (ObjectInputStream is =
                     new ObjectInputStream(CarApplication.getAppContext().openFileInput(fileName))) {
                Object object = is.readObject();
                if (!(object instanceof ArrayList)) {
                    return new ArrayList<>(1);
                }
                return (ArrayList<String>) object;
            } catch (FileNotFoundException e) {
                DraleRiaLog.error("AppOrderManager ", "readAppOrdersFromLocal FileNotFoundException");
                return new ArrayList<>(1);
            } catch (IOException e) {
                DraleRiaLog.error("AppOrderManager ", "readAppOrdersFromLocal IOException");
                return new ArrayList<>(1);
            } catch (ClassNotFoundException e) {
                DraleRiaLog.error("AppOrderManager ", "readAppOrdersFromLocal ClassNotFoundException");
                return new ArrayList<>(1);
            }
        }
    }

    /**
     * Rewrites packages in place so that whoever holds the same list, such as getSortedApps, sees
     * the merged order.
     */
    private void refreshPackageList(List<AppInfo> sortedApps, List<String> packages) {
        packages.clear();
        packages.addAll(extractPackageNames(sortedApps));
    }

    /**
     * Reports not launchable only for packages outside ignoredPackages that have no launcher
     * activity.
     */
    private static boolean isNotLaunchable(LauncherAppsCompat launcherApps,
                                           String packageName) {
        if (ignoredPackages.contains(packageName)) {
            return false;
        }
        ResolveInfo activity = launcherApps.getLauncherActivity(packageName);
        if (activity == null) {
            return true;
        }
        return false;
    }

    /**
     * Returns whether LocalFileUtils reported the save as successful.
     */
    private static boolean writeOrderToDisk(String deviceId, List<String> packages) {
        String fileName = deviceId + "_app_order";
        return LocalFileUtils.saveStringList(CarApplication.getAppContext(), fileName, packages);
    }

    /**
     * update apps order for device
     *
     * @param deviceId   device id
     * @param sortedApps sorted apps
     */
    public synchronized void updateOrder(String deviceId, List<AppInfo> sortedApps) {
        if (TextUtils.isEmpty(deviceId) || CommonUtil.isCollectionEmpty(sortedApps)) {
            return;
        }
        List<String> sortedPackages = extractPackageNames(sortedApps);
        DraleRiaLog.debug("AppOrderManager ", "updateAppsOrderForDevice,sortedApp.size=" + sortedApps.size());
        sortedOrders.put(deviceId, sortedPackages);
        scheduleSave(deviceId, sortedPackages);
        AppsOrderChangeListener listener = listeners.get(deviceId);
        if (listener != null) {
            listener.onAppsOrderChange();
        }
    }

    /**
     * clear order for device
     *
     * @param deviceId device id
     */
    public synchronized void clearOrder(String deviceId) {
        // Drops the cache and cancels a queued save, so a pending write cannot recreate the file
        // after it is deleted. The listener is left registered.
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        sortedOrders.remove(deviceId);
        handler.removeCallbacksAndMessages(deviceId.intern());
        String fileName = deviceId + "_app_order";
        CarApplication.getAppContext().deleteFile(fileName);
    }

    /**
     * update apps order for device
     *
     * @param deviceId    device id
     * @param removedApps removed apps
     */
    public synchronized void removeOrderEntries(String deviceId, List<AppInfo> removedApps) {
        // Works only on the cached order; without a cache entry nothing changes and the file is
        // untouched. Matching packages are removed from the cached list in place before the save
        // and listener call. Example: cache [a, b, c] and removed apps {b, x} leave [a, c].
        if (TextUtils.isEmpty(deviceId) || CommonUtil.isCollectionEmpty(removedApps)) {
            DraleRiaLog.warn("AppOrderManager ", "deviceId or removedApps is null");
            return;
        }
        List<String> orderPacks = sortedOrders.get(deviceId);
        if (orderPacks == null) {
            return;
        }
        List<String> updateRemovedPackages = new ArrayList<>(removedApps.size());
        for (AppInfo app : removedApps) {
            for (String pkg : orderPacks) {
                if (pkg.equals(app.getPackageName())) {
                    updateRemovedPackages.add(pkg);
                    break;
                }
            }
        }

        if (updateRemovedPackages.size() > 0) {
            orderPacks.removeAll(updateRemovedPackages);
            scheduleSave(deviceId, orderPacks);
            AppsOrderChangeListener listener = listeners.get(deviceId);
            if (listener != null) {
                listener.onAppsOrderChange();
            }
        }
    }

    /**
     * 删除应用
     *
     * @param removedApps 删除的应用
     */
    public void removeApps(List<AppInfo> removedApps) {
        // Ignored when no device is connected.
        DeviceInfo currentDevice = ConnectionManager.getInstance().getCurrentDevice();
        if (currentDevice == null) {
            return;
        }
        removeOrderEntries(currentDevice.getHashedDeviceId(), removedApps);
    }

    /**
     * 获取当前设备应用顺序
     *
     * @param allAppList 应用顺序
     * @return 应用列表
     */
    public List<AppInfo> sortAppsForCurrentDevice(List<AppInfo> allAppList) {
        // Returns the input list itself when no device is connected.
        DeviceInfo currentDevice = ConnectionManager.getInstance().getCurrentDevice();
        if (currentDevice == null) {
            return allAppList;
        }
        return getSortedApps(currentDevice.getHashedDeviceId(), allAppList);
    }

    /**
     * get sorted apps
     *
     * @param deviceId   device id
     * @param allAppList all apps
     * @return sorted apps
     */
    public synchronized List<AppInfo> getSortedApps(String deviceId, List<AppInfo> allAppList) {
        // Empty input gives a new empty list rather than the input. The cached order, after
        // deduplication, goes through applyOrder and replaces the cache. With no file, the given
        // order is saved as the first order and returned unchanged. Otherwise the file is read: an
        // empty read returns the input without caching, so the next call reads again; a non-empty
        // one is deduplicated, applied and cached.
        if (TextUtils.isEmpty(deviceId) || CommonUtil.isCollectionEmpty(allAppList)) {
            DraleRiaLog.warn("AppOrderManager ", "deviceId or allAppList is null");
            return new ArrayList<>(1);
        }
        List<String> sortedAppPackages = sortedOrders.get(deviceId);

        DraleRiaLog.debug("AppOrderManager ", "getSortedAppsForDevice allAppList,size=" + allAppList.size());
        if (sortedAppPackages != null) {
            // Keeps the first occurrence of each package, so a duplicate cannot place the same app
            // twice in step 1 of mergeOrder.
            sortedAppPackages = sortedAppPackages.stream().distinct().collect(Collectors.toList());

            DraleRiaLog.debug("AppOrderManager ", "sortedAppPackages not null, size=" + sortedAppPackages.size());
            List<AppInfo> sortedApps = applyOrder(deviceId, sortedAppPackages, allAppList);
            sortedOrders.put(deviceId, sortedAppPackages);
            return sortedApps;
        }

        // 首次没有排序的, 进行初始化和持久化
        if (!hasLocalOrder(deviceId)) {
            DraleRiaLog.debug("AppOrderManager ", "save init app orders to disk, allAppList size="
                + allAppList.size());
            updateOrder(deviceId, allAppList);
            return allAppList;
        }

        // 获取本地存储的排序信息
        sortedAppPackages = readOrderFromDisk(deviceId);
        if (sortedAppPackages.size() == 0) {
            return allAppList;
        }
        sortedAppPackages =
            sortedAppPackages.stream().distinct().collect(Collectors.toList());
        DraleRiaLog.debug("AppOrderManager ", "sortedAppPackages read from local, size="
            + sortedAppPackages.size());

        List<AppInfo> sortedApps = applyOrder(deviceId, sortedAppPackages, allAppList);
        sortedOrders.put(deviceId, sortedAppPackages);
        return sortedApps;
    }

    /**
     * 获取排序后顺序
     *
     * @param deviceId 设备Id
     * @return 排序后顺序
     */
    public synchronized List<String> getOrderPackages(String deviceId) {
        // Returns a copy of the cached order when present, so callers cannot edit the cache.
        // Otherwise it reads the file without caching the result.
        if (TextUtils.isEmpty(deviceId)) {
            return Collections.emptyList();
        }
        if (sortedOrders.containsKey(deviceId)) {
            return new ArrayList<>(sortedOrders.get(deviceId));
        }

        return readOrderFromDisk(deviceId);
    }

    /**
     * 添加监听
     *
     * @param listener listener
     */
    public void addOrderListener(AppsOrderChangeListener listener) {
        // The listener is keyed by the connected device's hashed id and is not registered when no
        // device is connected.
        DeviceInfo currentDevice = ConnectionManager.getInstance().getCurrentDevice();
        if (currentDevice == null) {
            return;
        }
        registerListener(currentDevice.getHashedDeviceId(), listener);
    }

    /**
     * 取消监听
     *
     * @param deviceId 设备Id
     */
    public void unregisterListener(String deviceId) {
        // A null id is ignored.
        if (deviceId == null) {
            return;
        }

        listeners.remove(deviceId);
    }

    /**
     * 注册监听对象
     *
     * @param deviceId 设备Id
     * @param listener 监听对象
     */
    public void registerListener(String deviceId, AppsOrderChangeListener listener) {
        // A null id is ignored; a later registration for the same id replaces this one.
        if (deviceId == null) {
            return;
        }

        listeners.put(deviceId, listener);
    }

    /**
     * name comparator for the given locale.
     *
     * @param locale locale
     * @return comparator
     */
    private static Comparator<AppInfo> nameComparator(Locale locale) {
        // Builds a comparator that compares app names through compareNames with the given locale.
        return (first, second) -> {
            return compareNames(locale, first, second);
        };
    }
}
