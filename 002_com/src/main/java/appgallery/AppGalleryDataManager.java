/*
 * Holds the app store data as one process-wide instance, with a map of app entries keyed by
 * package name and a map of app lists keyed by category id. Callers fill it through addAppInfo and
 * addAppCategory. They read it back in one of three forms: a flat list with a title entry before
 * each stored category, a single category's list, or the entries that pass addIfValid. Status
 * updates reach the stored entry by package name. releaseInstance empties both maps and drops the
 * instance, so the next getInstance builds a fresh one.
 */
package appgallery;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.hicar.launcher.app.model.AppInfo;

import app.display2.AppGalleryUtils;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import com.huawei.hicar.common.CommonUtil;

/**
 * 应用商店数据集
 *
 */

public class AppGalleryDataManager {
    private static AppGalleryDataManager instance;

    /**
     * A second put for the same package name replaces the earlier entry.
     */
    private final Map<String, AppGalleryInfo> appInfoMap = new ConcurrentHashMap<>(40);

    /**
     * Lists are stored by reference, so later changes to a caller's list show up here.
     */
    private final Map<Integer, List<AppInfo>> categoryMap = new ConcurrentHashMap<>(7);

    private AppGalleryDataManager() {
    }

    /**
     * An empty name is logged and treated as absent, not looked up.
     */
    private boolean isAppInMap(String appPkgName) {
        if (TextUtils.isEmpty(appPkgName)) {
            DraleRiaLog.warn("AppGalleryDataManager ", "checkAppIsInMap, packageName is empty");
            return false;
        }
        return appInfoMap.containsKey(appPkgName);
    }

    private void clearData() {
        appInfoMap.clear();
        categoryMap.clear();
    }

    public static synchronized AppGalleryDataManager getInstance() {
        if (instance == null) {
            instance = new AppGalleryDataManager();
        }
        return instance;
    }

    /**
     * Only ids 101 to 107 have titles, and getAllCategories walks this same range; any other id
     * gives an empty title.
     */
    private String getCategoryTitle(int categoryId) {
        Context context = CarApplication.getAppContext();
        switch (categoryId) {
            case 101:
                return context.getString(R.string.hiapp_category_title_recommend);
            case 102:
                return context.getString(R.string.hiapp_category_title_navi);
            case 103:
                return context.getString(R.string.hiapp_category_title_charge);
            case 104:
                return context.getString(R.string.hiapp_category_title_music);
            case 105:
                return context.getString(R.string.hiapp_category_title_video);
            case 106:
                return context.getString(R.string.hiapp_category_title_voice);
            case 107:
                return context.getString(R.string.hiapp_category_title_others);
            default:
                return "";
        }
    }

    /**
     * Keeps an entry only when its package has a launcher activity and
     * AppGalleryUtils.isApkNewVersion returns false for it.
     */
    private static void addIfValid(List<AppGalleryInfo> list, AppGalleryInfo info) {
        if (CommonUtil.hasLauncherActivityExists(info.getPackageName())
                && !AppGalleryUtils.isApkNewVersion(info.getPackageName())) {
            list.add(info);
        }
    }

    /**
     * The maps are cleared before the reference is dropped, so a caller still holding the old
     * instance sees empty data.
     */
    public static synchronized void releaseInstance() {
        if (AppGalleryDataManager.instance != null) {
            instance.clearData();
        }
        AppGalleryDataManager.instance = null;
    }

    /**
     * Null entries and entries with an empty package name are skipped without a log.
     */
    public void addAppInfo(AppGalleryInfo info) {
        if (info == null || TextUtils.isEmpty(info.getPackageName())) {
            return;
        }
        appInfoMap.put(info.getPackageName(), info);
    }

    /**
     * 添加分类
     *
     * @param categoryId categoryId
     * @param appList    appList
     */
    public void addAppCategory(int categoryId, List<AppInfo> appList) {
        // Null or empty lists are refused, so an existing category is never replaced by an empty
        // one.
        if (appList == null || appList.isEmpty()) {
            DraleRiaLog.warn("AppGalleryDataManager ", "addAppCategory failed");
            return;
        }
        categoryMap.put(categoryId, appList);
    }

    public void forEachAppInfo(Consumer<AppGalleryInfo> consumer) {
        if (consumer == null) {
            DraleRiaLog.warn("AppGalleryDataManager ", "consumer is null");
            return;
        }
        // ConcurrentHashMap iteration order is not fixed, so consumers cannot rely on the order of
        // entries.
        appInfoMap.forEach((pkgName, info) -> consumer.accept(info));
    }

    public Optional<AppGalleryInfo> getAppInfo(String appPkgName) {
        if (TextUtils.isEmpty(appPkgName)) {
            DraleRiaLog.warn("AppGalleryDataManager ", "getAppInfo, appPkgName is empty");
            return Optional.empty();
        }

        return Optional.ofNullable(appInfoMap.get(appPkgName));
    }

    /**
     * 获取类目分类结果
     *
     * @return List<AppInfo>
     */
    @SuppressWarnings("checkstyle:MagicNumber")
    public List<AppInfo> getAllCategories() {
        List<AppInfo> allApp = new ArrayList<AppInfo>(0);

        //循环遍历分类
        for (int i = 101; i <= 107; i++) {
            // Ids are walked in fixed order, so output order does not depend on map order. If only
            // 102 with 3 apps and 105 with 2 apps are stored, the result has 7 entries: title, 3
            // apps, title, 2 apps.
            List<AppInfo> categoryApps = categoryMap.get(i);
            if (categoryApps != null) {
                allApp.add(new AppGalleryCategoryTitle(getCategoryTitle(i)));
                allApp.addAll(categoryApps);
            }
        }
        return allApp;
    }

    /**
     * 获取类目数据
     *
     * @param categoryId categoryId
     * @return List<AppInfo>
     */
    public List<AppInfo> getCategory(int categoryId) {
        // The stored list itself is returned, so edits by the caller change the stored category.
        // An unknown id gives a new empty list that is not stored.
        List<AppInfo> categoryApps = categoryMap.get(categoryId);
        if (categoryApps != null) {
            return categoryApps;
        }
        return new LinkedList<>();
    }

    /**
     * 获取有效的apk信息
     *
     * @return apk列表
     */
    public List<AppGalleryInfo> getValidAppInfos() {
        // A new list is built on each call, but it holds the same entry objects as the map.
        List<AppGalleryInfo> appInfoList = new ArrayList<>(0);
        forEachAppInfo(info -> addIfValid(appInfoList, info));
        return appInfoList;
    }

    /**
     * A known package is reset to status 0 with zero progress and discount, which also clears its
     * available flag. The return value tells whether the package was found.
     */
    public boolean refreshPackage(String pkgName) {
        if (isAppInMap(pkgName)) {
            DraleRiaLog.info("AppGalleryDataManager ", "refresh package: " + pkgName);
            refreshAppStatus(pkgName, 0, 0, 0);
            return true;
        }
        return false;
    }

    public void refreshAppStatus(String appPkgName, int status, int progress, int discount) {
        if (TextUtils.isEmpty(appPkgName)) {
            DraleRiaLog.warn("AppGalleryDataManager ", "refreshAppStatus, packageName is null");
            return;
        }

        // Packages not in the map are ignored without a log.
        AppGalleryInfo info = appInfoMap.get(appPkgName);
        if (info != null) {
            info.updateStatus(status, progress, discount);
        }
    }
}
