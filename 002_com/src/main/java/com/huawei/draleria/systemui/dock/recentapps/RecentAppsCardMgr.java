/*
 * Keeps a most-recent-first list of package names for the dock's recent-app button and launches
 * the package at its top. Foreground changes arrive through setTopActivityApp, which receives a
 * package name, and topCarActivityChange, which resolves one from the top car activity. Both keep
 * only packages that CarDefaultAppManager knows before updateRecentAppsQueue moves the package to
 * the front and tells the registered RecentAppsChangeCallback listeners. bindAppInfosRemoved drops
 * uninstalled packages, and initRecentApps seeds an empty list with the contacts package.
 * registerListeners must run before any updates arrive, and destroyInstance unregisters everything
 * and clears the lists.
 */
package com.huawei.draleria.systemui.dock.recentapps;

import android.app.Activity;
import android.text.TextUtils;

import com.huawei.draleria.base.listener.TopAppCallback;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.common.anim.leashanim.LeashAnimFactory;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.common.app.TopActivityManager;
import com.huawei.draleria.common.app.tip.TipActivity;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.externalapps.media.MediaActivity;
import com.huawei.draleria.launcher.LauncherModel;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.launcher.app.LauncherAppState;
import com.huawei.draleria.mdmp.ui.PromptActivity;
import com.huawei.draleria.systemui.dock.DockStateManager;

import app.adapter.AppListWindow;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import app.status.ThirdPartyAppStatusManager;

import app.display6.CarDisplayUtils;

/**
 * 最近任务栈管理
 */
public class RecentAppsCardMgr
        implements TopAppCallback, LauncherModel.Callbacks, TopActivityManager.TopActivityChangeCallback {
    private static final String TAG = "RecentAppsCardMgr ";

    /**
     * 需要排除的Activity列表
     */
    private static final Set<String> excludedActivities = Stream.of(
            "com.huawei.draleria.externalapps.moreapp.ui.MoreAppListActivity",
            "com.huawei.draleria.externalapps.moreapp.ui.MoreAppRestartActivity",
            "com.huawei.draleria.common.app.tip.TipActivity").collect(Collectors.toCollection(HashSet::new));

    /**
     * Activity类名关键字与对应包名的映射
     */
    private static final Map<String, String> externalPackageMap;

    static {
        // Keys are matched as substrings of the top activity's fully qualified class name in
        // getTopActivityPackage, and the first match found wins. HashMap iteration order is
        // unspecified, so a new key that is a substring of an existing key would make the result
        // depend on that order.
        externalPackageMap = new HashMap<>(5);
        externalPackageMap.put("com.huawei.draleria.externalapps.appgallery", "com.huawei.draleria.appgallery");
        externalPackageMap.put("com.huawei.draleria.externalapps.weather", "com.huawei.draleria.weather");
        externalPackageMap.put("com.huawei.draleria.externalapps.travel.life", "com.huawei.draleria.travel");
        // This entry maps a package to itself, so activities of that package report their own
        // package name.
        externalPackageMap.put("com.huawei.draleria.settings", "com.huawei.draleria.settings");
        externalPackageMap.put("com.huawei.draleria.externalapps.gallery", "com.huawei.draleria.gallery");

    }

    /**
     * 默认应用包名集合
     */
    private static final Set<String> defaultPackages = new HashSet<>(1);

    static {
        // The set holds one entry, the contacts package, which is also the package that
        // initRecentApps seeds and that getRecentTopAppInfo falls back to.
        defaultPackages.add(CommonUtil.getContactsPkgName());
    }

    // 最近任务栈回调，用于绑定视图的回调接口
    private final List<RecentAppsChangeCallback> callbacks;

    // 最近任务栈app列表
    private List<String> recentPackages;

    private final Object lock = new Object();

    // 进程的单实例
    private static RecentAppsCardMgr instance = null;

    // 构造函数
    private RecentAppsCardMgr() {
        // Both lists are copy-on-write, so the for-each loops over them work on a snapshot and
        // cannot throw ConcurrentModificationException when another thread edits the list. These
        // are the callbacks loop in updateRecentAppsQueue and the package loops in
        // indexOfRecentApp and findTopPackage.
        callbacks = new CopyOnWriteArrayList<>();
        recentPackages = new CopyOnWriteArrayList<>();
    }

    /**
     * Undoes the three registrations made by registerListeners and empties both lists;
     * destroyInstance calls it before it drops the singleton reference.
     */
    private void release() {
        ThirdPartyAppStatusManager.getInstance().removeTopAppCallback(this);
        TopActivityManager.getInstance().removeCallback(this);
        LauncherAppState.getInstance().removeCallbacks(this);
        callbacks.clear();
        recentPackages.clear();
    }

    /**
     * 从最近任务栈中的包名列表中，过滤出合法的包名
     *
     * @param stackApps 最近任务栈中的包名列表
     * @return 首个合法的包名
     */
    private String findTopPackage(List<String> stackApps) {
        // The result is the most recent stack entry that CarDefaultAppManager knows and that is
        // not a dock map or music app. For example, with stack [music, nav, contacts], nav a map
        // app and music a music app, the result is contacts.
        List<String> allDockApps = new ArrayList<>();
        allDockApps.addAll(DockStateManager.getInstance().getMapAppPackageNames());
        allDockApps.addAll(DockStateManager.getInstance().getMusicAppPackageNames());
        // When both dock lists are empty, no package is skipped, and the first known stack entry
        // wins.
        boolean isDockAppsEmpty = CommonUtil.isCollectionEmpty(allDockApps);
        for (String item : stackApps) {
            if (CarDefaultAppManager.getInstance().getAppByPackageName(item).isPresent()) {
                if (isDockAppsEmpty || !allDockApps.contains(item)) {
                    return item;
                }
            }
        }
        // When nothing qualifies, getRecentTopAppInfo falls back to the contacts app if its lookup
        // of this result finds nothing.
        return "";
    }

    /**
     * 获取RecentAppsCardMgr单例
     *
     * @return RecentAppsCardMgr单例
     */
    public static synchronized RecentAppsCardMgr getInstance() {
        // The instance is created lazily under the class lock. After destroyInstance, the next
        // call builds a fresh manager, and registerListeners must be called on it again.
        if (instance == null) {
            instance = new RecentAppsCardMgr();
        }
        return instance;
    }

    /**
     * Three activity types that host another app report their target package directly. Any other
     * activity is matched by class name against externalPackageMap, and the result is empty when
     * there is no top activity or no key matches.
     */
    private String getTopActivityPackage() {
        Activity activity = TopActivityManager.getInstance().getTopCarActivity();
        if (activity == null) {
            return "";
        }

        if (activity instanceof MediaActivity) {
            return ((MediaActivity) activity).getMediaPackage();
        }

        if (activity instanceof PromptActivity) {
            return ((PromptActivity) activity).getEntertainmentPackage();
        }

        if (activity instanceof TipActivity) {
            return (((TipActivity) activity).getTargetPackage());
        }

        // The match is a substring test, so any class whose name contains the weather key maps to
        // the weather package.
        String activityName = activity.getClass().getName();

        String res = "";
        for (Map.Entry<String, String> e : externalPackageMap.entrySet()) {
            if (activityName.contains(e.getKey())) {
                res = e.getValue();
                break;
            }
        }

        return res;
    }

    /**
     * 获取指定包名的app在最近任务栈中的位置
     *
     * @param packageName 包名
     * @return 位置下标，如果没有返回-1
     */
    private int indexOfRecentApp(final String packageName) {
        // TextUtils.equals compares null-tolerantly, so a null packageName yields -1 unless a null
        // entry is present; it does not throw.
        int pos = 0;
        for (String item : recentPackages) {
            if (TextUtils.equals(item, packageName)) {
                return pos;
            }
            pos += 1;
        }

        return -1;
    }

    /**
     * 初始化最近任务栈列表
     */
    private void initRecentApps() {
        // Only an empty list is seeded, so calling this again after packages have been recorded
        // (as loadAllAppFinish does) leaves the order unchanged.
        if (recentPackages.size() != 0) {
            return;
        }

        // 初始最近任务栈中只有默认的App
        recentPackages.add(CommonUtil.getContactsPkgName());
    }

    /**
     * 判断前台的Activity是否是被排除的Activity
     *
     * @return 如果在被排除的Activity列表中，返回true，否则返回false
     */
    private boolean isTopActivityExcluded() {
        // With no top car activity, nothing counts as excluded, so isInCarAndNotExcluded then
        // depends only on the dock state.
        Activity activity = TopActivityManager.getInstance().getTopCarActivity();
        if (activity == null) {
            return false;
        }

        // 获取最上层Activity的类名
        String topActivityName = activity.getClass().getName();
        // This is an exact class-name match, so other activities in the same packages are not
        // excluded.
        return !TextUtils.isEmpty(topActivityName) && excludedActivities.contains(topActivityName);
    }

    private boolean isInCarDockState() {
        // True only for the CAR_APPONTOP and CAR_PHONE dock states.
        return DockStateManager.getInstance().getCurrentDockState() == DockState.CAR_APPONTOP
                || DockStateManager.getInstance().getCurrentDockState() == DockState.CAR_PHONE;
    }

    /**
     * 释放单例
     */
    public static synchronized void destroyInstance() {
        // When no instance exists, this only resets the field.
        if (instance != null) {
            instance.release();
        }

        instance = null;
    }

    /**
     * Moves packageName to the front and keeps the other entries in order: [A, B, C] with C gives
     * [C, A, B], and with D gives [D, A, B, C]. Listeners are called only when the order changes,
     * so re-foregrounding the front app notifies nobody. The list has no size cap.
     */
    private void updateRecentAppsQueue(final String packageName) {
        DraleRiaLog.debug(TAG, "updateRecentAppsQueue, packageName: " + packageName);

        int pos = indexOfRecentApp(packageName);
        if (pos == 0) {
            // 如果已经在最前面，就不再继续更新列表
            return;
        } else if (pos == -1) {
            // 如果没有该APP，直接添加到队头
            recentPackages.add(0, packageName);
        } else {
            // 如果已经存在该APP，先在队列里删除该APP，然后添加到队头
            recentPackages.remove(pos);
            recentPackages.add(0, packageName);
        }

        // Listeners receive only the new front package, not the whole list.
        for (RecentAppsChangeCallback callback : callbacks) {
            callback.updateRecentApps(packageName);
        }
    }

    /**
     * 添加回调接口
     */
    public void addCallback(RecentAppsChangeCallback callback) {
        // Null and duplicate registrations are ignored, so each listener is called at most once
        // per change.
        if (callback == null) {
            return;
        }

        if (callbacks.contains(callback)) {
            return;
        }

        callbacks.add(callback);
    }

    @Override
    public void bindAppInfosRemoved(List<AppInfo> appInfos) {
        // A null or empty list only logs a warning.
        if (CommonUtil.isCollectionEmpty(appInfos)) {
            DraleRiaLog.warn(TAG, "bindApp appInfos is Empty");
            return;
        }

        for (AppInfo appInfo : appInfos) {
            String packageName = appInfo.getPackageName();
            // List.remove(Object) drops only the first occurrence. That is enough here because
            // updateRecentAppsQueue and initRecentApps add a package only when it is absent.
            // Removals do not notify listeners.
            if (!recentPackages.contains(packageName)) {
                continue;
            }

            recentPackages.remove(packageName);
        }
    }

    /**
     * 获取固定格式的最近任务列表字符串
     *
     * @return 格式化后的字符串
     */
    public String getRecentAppsString() {
        // Joins at most the first five packages, each followed by ';'. For example, [A, B] gives
        // "A;B;", and seven entries give only the first five.
        if (recentPackages == null || recentPackages.size() == 0) {
            return "";
        }

        StringBuilder s = new StringBuilder();
        for (int i = 0, count = 0; i < recentPackages.size() && count < 5; i++, count++) {
            s.append(recentPackages.get(i));
            s.append(";");
        }
        return s.toString();
    }

    /**
     * 获取最应该展示的快捷按钮
     */
    public Optional<AppInfo> getRecentTopAppInfo() {
        // 如果最近任务栈没有数据，就需要初始化
        if (recentPackages.size() == 0) {
            // Seeding with contacts gives findTopPackage a candidate even before loadAllAppFinish
            // has run.
            initRecentApps();
        }

        String topPackage = findTopPackage(this.recentPackages);
        DraleRiaLog.debug(TAG, "getRecentTopAppInfo, topPackageName: " + topPackage);
        // If the chosen package is unknown, contacts is looked up instead; the Optional is still
        // empty when contacts itself is unknown.
        Optional<AppInfo> appInfo = CarDefaultAppManager.getInstance().getAppByPackageName(topPackage);
        if (!appInfo.isPresent()) {
            // 默认展示默认应用
            appInfo = CarDefaultAppManager.getInstance().getAppByPackageName(CommonUtil.getContactsPkgName());
        }

        return appInfo;
    }

    /**
     * 注册监听
     */
    public void registerListeners() {
        // 获取上层最新app
        ThirdPartyAppStatusManager.getInstance().addTopAppCallback(this);

        // 获取前台Activity
        TopActivityManager.getInstance().addCallback(this);

        // 监听App列表
        LauncherAppState.getInstance().addCallbacks(this);
    }

    /**
     * 开始执行拉起最近任务栈的第一个APP
     */
    public void openRecentTopApp() {
        // When the dock is in a car state and the top page is not one of the excluded pages, the
        // request is ignored. Otherwise the top recent app is launched on the car display with the
        // dock-open animation.
        if (isInCarAndNotExcluded()) {
            DraleRiaLog.debug(TAG, "openRecentTopApp, open the same app ignore!");
            return;
        }

        // A missing app info or a missing car display context is passed on as null.
        AppInfo appInfo = getRecentTopAppInfo().orElse(null);

        CommonUtil.startAppForResult(CarDisplayUtils.getCarDisplayContext().orElse(null), appInfo,
                LeashAnimFactory.AnimType.DOCK_OPEN);
    }

    /**
     * 前台应用发生变化
     *
     * @param packageName 包名
     */
    @Override
    public void setTopActivityApp(String packageName, int isFull) {
        // This fixed package is recorded under the contacts package, so a call brings the contacts
        // shortcut to the front.
        String targetPackage = packageName;
        if ("com.android.incallui".equals(targetPackage)) {
            targetPackage = CommonUtil.getContactsPkgName();
        }

        DraleRiaLog.debug(TAG, "setTopActivity, packageName: " + packageName);
        // DraleRia's own package never enters the recent stack.
        if (TextUtils.equals("com.huawei.draleria", targetPackage)) {
            return;
        }

        // Only packages that CarDefaultAppManager knows enter the list.
        if (!CarDefaultAppManager.getInstance().getAppByPackageName(targetPackage).isPresent()) {
            return;
        }

        this.updateRecentAppsQueue(targetPackage);
    }

    /**
     * 获取最前端activity更新最近栈
     */
    @Override
    public void topCarActivityChange() {
        // The package comes from the top car activity through getTopActivityPackage rather than
        // being passed in; empty or unknown results are ignored.
        String realPkgName = getTopActivityPackage();
        if (TextUtils.isEmpty(realPkgName)) {
            return;
        }

        if (!CarDefaultAppManager.getInstance().getAppByPackageName(realPkgName).isPresent()) {
            return;
        }

        DraleRiaLog.debug(TAG, "realPkgName: " + realPkgName);
        this.updateRecentAppsQueue(realPkgName);

        // 如果切换到音乐应用，需要刷新应用列表
        if (DockStateManager.getInstance().getMusicAppPackageNames().contains(realPkgName)) {
            // After a music app moves to the front, the app list window is refreshed.
            AppListWindow.getInstance().refreshAppList(4);
        }
    }

    /**
     * apps数据加载完成刷新最近任务列表
     */
    @Override
    public void loadAllAppFinish() {
        // Called when the launcher finishes loading apps; it seeds contacts only if nothing has
        // been recorded yet.
        this.initRecentApps();
    }

    /**
     * 当前是否处于车机状态
     *
     * @return 处于车机状态，并且前台不展示被排除的页面返回true，否则返回false
     */
    public boolean isInCarAndNotExcluded() {
        // True in the CAR_APPONTOP or CAR_PHONE dock state when the top activity is not excluded;
        // openRecentTopApp skips launching when this is true.
        return isInCarDockState() && !isTopActivityExcluded();
    }

    /**
     * 移除回调函数
     */
    public void removeCallback(RecentAppsChangeCallback callback) {
        // Null is ignored, and removing a callback that was never added has no effect.
        if (callback == null) {
            return;
        }

        callbacks.remove(callback);
    }

    /**
     * 如果栈顶的app信息发生变化，上报给上层的回调接口
     */
    public interface RecentAppsChangeCallback {
        /**
         * 接收栈顶的app信息<br>
         *
         * @param packageName 当前栈顶的APP包名
         */
        void updateRecentApps(String packageName);
    }
}
