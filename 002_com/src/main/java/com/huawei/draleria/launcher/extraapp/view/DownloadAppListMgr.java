/*
 * Keeps the list of downloadable apps: entries of the special app list from AuthConfigManager that
 * have no launcher activity. init stores the listener and rebuilds the list on the background
 * executor. Install or update events drop matching entries. Removal events add an app back when it
 * is both in the support map and in the special list. The rebuild, add and remove paths each
 * notify the listener, if set, after updating the list. The list is a CopyOnWriteArrayList, so it
 * can be iterated while the background rebuild changes it.
 */
package com.huawei.draleria.launcher.extraapp.view;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.common.LayoutUtils;
import com.huawei.draleria.common.auth.AuthConfigManager;
import com.huawei.draleria.common.auth.BlockAndWhiteListInfo;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.hicar.launcher.app.model.AppInfo;

import executor.BackgroundExecutor;

import app.util3.DraleRiaLog;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import y4.SupportAppManager;

/**
 * 更多应用列表管理
 */
public class DownloadAppListMgr {
    private static final String TAG = "DownloadAppController ";

    private static final String NEW_CHAR = "_";

    private static final String OLD_CHAR = ".";

    /**
     * Pattern for icon resource names; the name derived from the package follows the mip_ prefix.
     */
    private static final String FORMAT_STRING = "mip_%1s";

    private static final String IMAGE_TYPE = "mipmap";

    // 可下载应用列表
    private List<AppInfo> mDownloadAppInfoList = new CopyOnWriteArrayList<>();

    // APP变更监听
    private IDownloadAppsListener mDownloadAppsListener = null;

    /**
     * Builds the icon name from the package: dots become underscores, the result is lowercased and
     * prefixed, so a.b.C becomes mip_a_b_c. A mipmap of that name is used if it exists. An id of 0
     * or -1 instead loads mip_a_b_c.png from the getHagFileDir directory. The placeholder remains
     * only when NotFoundException is thrown.
     */
    private Drawable getIconDrawable(String appPkgName) {
        Drawable drawable = CarApplication.getAppContext().getDrawable(R.drawable.ic_empty_place_holder);

        String iconName = appPkgName == null ? "" : appPkgName.replace(OLD_CHAR, NEW_CHAR);

        String iconResName = String.format(Locale.ENGLISH, FORMAT_STRING, iconName.toLowerCase(Locale.ENGLISH));

        try {
            int id = LayoutUtils.getResourceId(iconResName, IMAGE_TYPE);
            if (id == -1 || id == 0) {
                drawable = new BitmapDrawable(CarApplication.getAppContext().getResources(),
                        BitmapFactory.decodeFile(AuthConfigManager.getInstance().getHagFileDir()
                                + File.separator + iconResName + ".png"));
            } else {
                drawable = CarApplication.getAppContext().getDrawable(id);
            }
        } catch (Resources.NotFoundException e) {
            DraleRiaLog.error(TAG, "getIconDrawable, NotFoundException iconName: " + iconName);
        }
        // The converted drawable is used when conversion yields one; otherwise the unconverted
        // drawable is returned.
        return LayoutUtils.convertDrawable(drawable).orElse(drawable);
    }

    /**
     * A null or empty name never counts as present.
     */
    private boolean isDownloadAppContains(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn(TAG, "isDownloadAppContains, pkgName is null");
            return false;
        }
        for (AppInfo info : mDownloadAppInfoList) {
            if (pkgName.equals(info.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    private boolean isSpecialListContains(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn(TAG, "isSpecialListContains, pkgName is null");
            return false;
        }
        List<BlockAndWhiteListInfo.AuthListEntry> allAppListEntries =
                AuthConfigManager.getInstance().getSpecialAppList();
        for (BlockAndWhiteListInfo.AuthListEntry entry : allAppListEntries) {
            if (pkgName.equals(entry.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    private boolean isSupportListContains(String pkgName) {
        return SupportAppManager.getInstance().getSupportAppMap().containsKey(pkgName);
    }

    /**
     * Runs on the background executor. It clears the list and rebuilds it from the special app
     * list, keeping only packages with no launcher activity, then notifies the listener.
     */
    private void loadMoreAppsTask() {
        LauncherAppsCompat instance = LauncherAppsCompat.getInstance(CarApplication.getAppContext());
        List<BlockAndWhiteListInfo.AuthListEntry> appList = AuthConfigManager.getInstance().getSpecialAppList();
        mDownloadAppInfoList.clear();
        for (BlockAndWhiteListInfo.AuthListEntry entry : appList) {
            String pkgName = entry.getPackageName();
            String appName = entry.getAppName();
            if (instance.getLauncherActivity(pkgName) == null) {
                AppInfo info = new DownloadAppInfo(appName, pkgName, getIconDrawable(pkgName));
                mDownloadAppInfoList.add(info);
            }
        }

        if (mDownloadAppsListener != null) {
            DraleRiaLog.info(TAG, "loadMoreApps finish");
            mDownloadAppsListener.onAppsChanged();
        }
    }

    /**
     * Removes only the first entry with this package name.
     */
    private void removeDownloadApp(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn(TAG, "removeDownloadApp, pkgName is null");
            return;
        }
        AppInfo appInfo = null;
        for (AppInfo info : mDownloadAppInfoList) {
            if (pkgName.equals(info.getPackageName())) {
                appInfo = info;
                break;
            }
        }
        if (appInfo != null) {
            mDownloadAppInfoList.remove(appInfo);
        }
    }

    /**
     * 更多应用列表出现应用新增或者已有应用更新
     *
     * @param appInfos 更新应用列表
     */
    public void appsAddedOrUpdated(List<AppInfo> appInfos) {
        if (appInfos == null) {
            DraleRiaLog.warn(TAG, "appsAddedOrUpdated, appInfos is null");
            return;
        }
        // An installed or updated app is launchable, so its entry leaves the download list. The
        // listener is notified even when nothing was removed.
        for (AppInfo info : appInfos) {
            if (info == null) {
                DraleRiaLog.warn(TAG, "appsAddedOrUpdated, the app info is null");
                continue;
            }
            if (isDownloadAppContains(info.getPackageName())) {
                removeDownloadApp(info.getPackageName());
            }
        }
        if (mDownloadAppsListener != null) {
            mDownloadAppsListener.onAppsChanged();
        }
    }

    /**
     * 更多应用列表出现应用移除
     *
     * @param appInfos 移除应用列表
     */
    public void appsRemoved(List<AppInfo> appInfos) {
        if (appInfos == null) {
            DraleRiaLog.warn(TAG, "appsRemoved, appInfos is null");
            return;
        }
        // An app is re-added only if it is not already listed, which avoids duplicates, and it
        // must appear in both the support map and the special list. It reuses the removed app's
        // name and icon instead of building the icon from resources.
        for (AppInfo info : appInfos) {
            if (info == null) {
                DraleRiaLog.warn(TAG, "appsRemoved, the app info is null");
                continue;
            }
            String pkgName = info.getPackageName();
            if (isDownloadAppContains(pkgName)) {
                DraleRiaLog.info(TAG, "appsRemoved, the app already in list: " + pkgName);
            } else if (!isSupportListContains(pkgName)) {
                DraleRiaLog.info(TAG, "appsRemoved, the app not in DraleRia support list: " + pkgName);
                continue;
            } else if (!isSpecialListContains(pkgName)) {
                DraleRiaLog.info(TAG, "appRemoved, the app not in Special app list: " + pkgName);
                continue;
            } else {
                AppInfo aInfo = new DownloadAppInfo(info.getmName(), pkgName, info.getmIcon());
                mDownloadAppInfoList.add(aInfo);
            }
        }
        if (mDownloadAppsListener != null) {
            mDownloadAppsListener.onAppsChanged();
        }
    }

    /**
     * 去初始化
     */
    public void destroy() {
        // Drops the listener first so later events no longer call back, then empties the list.
        unRegisterAppListener();
        mDownloadAppInfoList.clear();
    }

    /**
     * 初始化
     *
     * @param listener 监听回调
     */
    public void init(IDownloadAppsListener listener) {
        // The listener is set before loading so the asynchronous load's completion callback
        // reaches it.
        registerAppListener(listener);
        loadMoreApps();
    }

    private void registerAppListener(IDownloadAppsListener listener) {
        mDownloadAppsListener = listener;
    }

    private void unRegisterAppListener() {
        mDownloadAppsListener = null;
    }

    /**
     * Returns the live list, not a copy, so callers see later changes and can modify it.
     */
    public List<AppInfo> getDownloadAppInfoList() {
        return mDownloadAppInfoList;
    }

    public void loadMoreApps() {
        BackgroundExecutor.getInstance().execute(this::loadMoreAppsTask);
    }

    /**
     * 应用变化监听
     */
    public interface IDownloadAppsListener {
        /**
         * 监听回调，应用变化
         */
        void onAppsChanged();
    }
}
