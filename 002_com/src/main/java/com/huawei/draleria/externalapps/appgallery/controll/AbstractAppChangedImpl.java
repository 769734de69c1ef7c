/*
 * Connects installed-app change events and the download proxy to every registered gallery view.
 * The public load, start and resume methods first register this object as the proxy's download
 * callback. If the proxy is connected they run the matching do helper at once; if not, they hand
 * it an AppGalleryRequest tagged with one of the constants below, with this object as the connect
 * callback, whose do overrides call the same helpers. Package events, query results and failures
 * are passed on to each view in mAppGalleryViews. init must run before loading, because it fills
 * mCardIdCategoryMap; destroy clears all three collections and unregisters both callbacks.
 */
package com.huawei.draleria.externalapps.appgallery.controll;

import android.content.res.Resources;
import android.os.UserHandle;
import android.text.TextUtils;

import appgallery.AppGalleryDataManager;
import appgallery.AppGalleryInfo;
import appgallery.AppGalleryRequest;

import com.huawei.appgallery.agd.api.ResultCallback;
import com.huawei.appmarket.service.externalservice.distribution.download.response.QueryTaskResponse;
import com.huawei.appmarket.service.externalservice.distribution.download.response.TaskInfo;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.externalapps.appgallery.agd.DraleRiaAgdProxy;
import com.huawei.draleria.externalapps.appgallery.view.IAppGalleryView;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.hicar.launcher.app.model.AppInfo;

import app.util3.DraleRiaLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import com.huawei.hicar.common.CommonUtil;

public abstract class AbstractAppChangedImpl implements LauncherAppsCompat.OnAppsChangedCallbackCompat,
    DraleRiaAgdProxy.ConnectCallback, DraleRiaAgdProxy.DownloadCallback {
    private static final String TAG = "AbstractAppChangedImpl ";

    /**
     * Tags given to AppGalleryRequest on the not-yet-connected path of the matching public method,
     * so the connect request says which operation it carries.
     */
    public static final String DOWNLOAD_APP_CONNECT_TAG = "download app ";

    public static final String DOWNLOAD_APP_LIST_CONNECT_TAG = "download app list ";

    public static final String RESUME_DOWNLOAD_APP_CONNECT_TAG = "resume download app ";

    public static final String RESUME_DOWNLOAD_APP_LIST_CONNECT_TAG = "resume download app list";

    public static final String LOAD_APPS_CONNECT_TAG = "loadApps";

    /**
     * A copy-on-write list, so the notify loops can iterate while views are added or removed
     * during a callback.
     */
    protected CopyOnWriteArrayList<IAppGalleryView> mAppGalleryViews = new CopyOnWriteArrayList<>();

    /**
     * Maps a card id to the category number it is loaded under. It is filled only by
     * initCardIdCategoryMap with three entries; a card id missing here is never loaded.
     */
    protected Map<String, Integer> mCardIdCategoryMap = new HashMap<>(7);

    /**
     * Card ids whose load has already succeeded; AppGalleryLoadTask adds them after parsing, and
     * doLoadAppsByCardIds skips them so a repeated load queries only new cards.
     */
    protected Set<String> mCardIdLoadedSet = new CopyOnWriteArraySet<>();

    /**
     * Receives the result of queryDownloadTask. It copies each task's values into the cached
     * AppGalleryInfo for that package and asks the views to refresh that package.
     */
    private final ResultCallback<QueryTaskResponse> mQueryTaskCallBack = status -> {
        if (status == null || status.getResponse() == null) {
            return;
        }
        QueryTaskResponse response = status.getResponse();
        Map<String, TaskInfo> taskList = response.getTaskList();
        if (taskList == null || taskList.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<String, TaskInfo>> iterator = taskList.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, TaskInfo> entry = iterator.next();
            String packageName = entry.getKey();
            TaskInfo taskInfo = entry.getValue();
            // Entries with an empty package name, a null task or status type 0 are skipped, so
            // only tasks with a nonzero status type reach the views.
            if (TextUtils.isEmpty(packageName) || taskInfo == null || taskInfo.getAppStatusType()
                == 0) {
                continue;
            }
            // Only packages already cached by an earlier card load are updated; tasks for any
            // other package are ignored.
            Optional<AppGalleryInfo> optional =
                AppGalleryDataManager.getInstance().getAppInfo(packageName);
            if (!optional.isPresent()) {
                continue;
            }
            AppGalleryInfo agInfo = optional.get();
            agInfo.setStatus(taskInfo.getAppStatusType());
            agInfo.setProgress(taskInfo.getStatus());
            agInfo.setDiscount(taskInfo.getProgress());
            // Only this pair of values sets the available flag; any other combination leaves the
            // flag as it was.
            if (taskInfo.getAppStatusType() == 2
                && taskInfo.getStatus() == 6) {
                agInfo.setAvailable(true);
            }
            notifyRefreshAppStatus(packageName);
        }
    };

    /**
     * The duplicate check makes sure each view gets one callback per event; null is ignored.
     */
    public void addAppGalleryView(IAppGalleryView appGalleryView) {
        if (appGalleryView != null && !mAppGalleryViews.contains(appGalleryView)) {
            mAppGalleryViews.add(appGalleryView);
        }
    }

    public void addLoadedCardId(String cardId) {
        mCardIdLoadedSet.add(cardId);
    }

    @Override
    public void appDownloadFailed(String appPkgName, int resultCode) {
        notifyAppDownloadFailed(appPkgName, resultCode);
    }

    /**
     * 取消下载
     *
     * @param appPkgName 应用包名
     */
    public void cancelDownload(String appPkgName) {
        if (TextUtils.isEmpty(appPkgName)) {
            DraleRiaLog.warn(TAG, "cancelDownload, appPkgName is empty");
            return;
        }
        // The cached info, if present, is marked unavailable after the cancel; for an uncached
        // package only the proxy is called.
        DraleRiaAgdProxy.getInstance().cancelDownload(appPkgName);
        Optional<AppGalleryInfo> optional =
            AppGalleryDataManager.getInstance().getAppInfo(appPkgName);
        optional.ifPresent(info -> info.setAvailable(false));
    }

    @Override
    public void clear() {
        clearAllTask();
    }

    /**
     * 初始化
     */
    public void init() {
        // Registers for package add, change and remove events before filling the card map. If the
        // map is empty, every card is skipped in doLoadAppsByCardIds and the view gets
        // onAppsLoadFinish without anything being loaded.
        LauncherAppsCompat.getInstance(CarApplication.getAppContext()).addOnAppsChangedCallback(
            this, null);
        initCardIdCategoryMap();
    }

    /**
     * 加载应用
     *
     * @param cardIds 应用cardId列表
     * @param view 依赖界面
     */
    public void loadAppsByCardIds(List<String> cardIds, IAppGalleryView view) {
        // A null or empty list, or a null view, returns after a warning and sends no callback to
        // the view.
        if (CommonUtil.isCollectionEmpty(cardIds) || view == null) {
            DraleRiaLog.warn(TAG, "cardId list is empty or appGalleryView is null");
            return;
        }
        // The download callback is registered before the branch, so download events from the proxy
        // reach this object on both paths.
        DraleRiaAgdProxy.getInstance().addDownloadCallback(this);
        if (DraleRiaAgdProxy.getInstance().isConnected()) {
            doLoadAppsByCardIds(cardIds, view);
        } else {
            AppGalleryRequest request = new AppGalleryRequest(LOAD_APPS_CONNECT_TAG,
                cardIds, view, this);
            DraleRiaAgdProxy.getInstance().connect(request);
        }
    }

    @Override
    public void notifyRefresh(String packageName) {
        notifyRefreshAppStatus(packageName);
    }

    @Override
    public void onPackageAdded(String packageName, UserHandle user) {
        // The views are refreshed only when refreshPackage returns true for the package.
        if (AppGalleryDataManager.getInstance().refreshPackage(packageName)) {
            notifyRefreshAppStatus(packageName);
        }
    }

    @Override
    public void onPackageChanged(String packageName, UserHandle user) {
        if (AppGalleryDataManager.getInstance().refreshPackage(packageName)) {
            notifyRefreshAppStatus(packageName);
            // Returning here means the fixed package-name check below runs only when
            // refreshPackage returned false.
            return;
        }
        // A change to this one package name is reported to the views as a gallery version change
        // rather than as an app status refresh.
        if ("com.huawei.appmarket".equals(packageName)) {
            notifyAppGalleryVersionChanged();
        }
    }

    @Override
    public void onPackageRemoved(String packageName, UserHandle user) {
        if (AppGalleryDataManager.getInstance().refreshPackage(packageName)) {
            notifyRefreshAppStatus(packageName);
        }
    }

    /**
     * 暂停下载
     *
     * @param appPkgName 应用包名
     */
    public void pauseDownload(String appPkgName) {
        if (TextUtils.isEmpty(appPkgName)) {
            DraleRiaLog.warn(TAG, "pauseDownload, appPkgName is empty");
            return;
        }
        DraleRiaAgdProxy.getInstance().pauseDownload(appPkgName);
        Optional<AppGalleryInfo> optional =
            AppGalleryDataManager.getInstance().getAppInfo(appPkgName);
        // Unlike cancelDownload, pausing leaves the cached info marked available.
        optional.ifPresent(info -> info.setAvailable(true));
    }

    /**
     * 继续下载
     *
     * @param appPkgName 应用包名
     */
    public void resumeDownload(String appPkgName) {
        if (TextUtils.isEmpty(appPkgName)) {
            DraleRiaLog.warn(TAG, "resumeDownload, appPkgName is empty");
            return;
        }
        // Same pattern as loadAppsByCardIds: run now if connected, otherwise connect with a tagged
        // request that ends in doResumeDownloadByPkgName.
        DraleRiaAgdProxy.getInstance().addDownloadCallback(this);
        if (DraleRiaAgdProxy.getInstance().isConnected()) {
            doResumeDownloadApp(appPkgName);
        } else {
            AppGalleryRequest request = new AppGalleryRequest(RESUME_DOWNLOAD_APP_CONNECT_TAG,
                appPkgName, this);
            DraleRiaAgdProxy.getInstance().connect(request);
        }
    }

    /**
     * 继续下载列表
     *
     * @param appList 下载列表
     */
    public void resumeDownloadAppList(List<AppGalleryInfo> appList) {
        // An empty or null list returns without logging or registering the callback.
        if (CommonUtil.isCollectionEmpty(appList)) {
            return;
        }
        DraleRiaAgdProxy.getInstance().addDownloadCallback(this);
        if (DraleRiaAgdProxy.getInstance().isConnected()) {
            doResumeDownloadAppList(appList);
        } else {
            AppGalleryRequest request = new AppGalleryRequest(
                RESUME_DOWNLOAD_APP_LIST_CONNECT_TAG, appList, this);
            DraleRiaAgdProxy.getInstance().connect(request);
        }
    }

    /**
     * 开始下载
     *
     * @param appPkgName 下载app包名
     */
    public void startDownload(String appPkgName) {
        if (TextUtils.isEmpty(appPkgName)) {
            DraleRiaLog.warn(TAG, "startDownload, appPkgName is empty");
            return;
        }
        DraleRiaAgdProxy.getInstance().addDownloadCallback(this);
        if (DraleRiaAgdProxy.getInstance().isConnected()) {
            doStartDownloadApp(appPkgName);
        } else {
            AppGalleryRequest request = new AppGalleryRequest(DOWNLOAD_APP_CONNECT_TAG, appPkgName,
                this);
            DraleRiaAgdProxy.getInstance().connect(request);
        }
    }

    @Override
    public void connectFailed(int resultCode) {
        notifyConnectionFailed(resultCode);
    }

    @Override
    public void doDownloadByCardIds(List<String> cardIds, IAppGalleryView appGalleryView) {
        doLoadAppsByCardIds(cardIds, appGalleryView);
    }

    @Override
    public void doResumeDownloadByPkgName(String appPkgName) {
        doResumeDownloadApp(appPkgName);
    }

    @Override
    public void doResumeDownloadList(List<AppGalleryInfo> appList) {
        doResumeDownloadAppList(appList);
    }

    @Override
    public void doStartDownloadByPkgName(String appPkgName) {
        doStartDownloadApp(appPkgName);
    }

    @Override
    public void doStartDownloadList(List<AppGalleryInfo> appList) {
        doStartDownloadAppList(appList);
    }

    @Override
    public void downloadFailed() {
        onDownloadFailed();
    }

    /**
     * 获取所有应用信息列表
     *
     * @return 所有应用的列表
     */
    public List<AppInfo> getAppInfoList() {
        // Returns whatever list the data manager holds; this method does no filtering.
        return AppGalleryDataManager.getInstance().getAllCategories();
    }

    /**
     * 获取指定应用类别集合
     *
     * @param category 应用类别
     * @return 指定应用类别集合
     */
    public List<AppInfo> getAppInfoListByCategory(int category) {
        return AppGalleryDataManager.getInstance().getCategory(category);
    }

    /**
     * 移除实例对象
     */
    public void destroy() {
        // After destroy, the card map is empty and package events are no longer received, so init
        // must run again before cards can load. The load and download methods register the
        // download callback again on their own.
        mCardIdLoadedSet.clear();
        mAppGalleryViews.clear();
        mCardIdCategoryMap.clear();
        LauncherAppsCompat.getInstance(CarApplication.getAppContext()).
            removeOnAppsChangedCallback(this);
        DraleRiaAgdProxy.getInstance().removeDownloadCallback(this);
    }

    /**
     * 暂停所有下载
     */
    public void pauseAllDownload() {
        // Pauses only entries with status 2 and progress 2. The progress field holds the task
        // status that mQueryTaskCallBack copied, so this depends on a prior query having filled
        // those fields.
        AppGalleryDataManager.getInstance().forEachAppInfo(appInfo -> {
            if (appInfo.getStatus() == 2
                && appInfo.getProgress() == 2) {
                DraleRiaAgdProxy.getInstance().pauseDownload(appInfo.getPackageName());
            }
        });
    }

    /**
     * 查询下载任务
     */
    public void queryDownloadTask() {
        // The result arrives asynchronously in mQueryTaskCallBack.
        DraleRiaAgdProxy.getInstance().queryTasks(mQueryTaskCallBack);
    }

    /**
     * 移除界面依赖
     *
     * @param appGalleryView 移除的界面&依赖视图
     */
    public void removeAppGalleryView(IAppGalleryView appGalleryView) {
        if (appGalleryView != null) {
            mAppGalleryViews.remove(appGalleryView);
        }
    }

    /**
     *  初始化cardId与应用类别的映射
     */
    protected void initCardIdCategoryMap() {
        // Card ids come from string resources, so the keys depend on the resource values. If two
        // resources held the same id, the later put would replace the earlier category.
        Resources defaultRes = CarApplication.getAppContext().getResources();
        mCardIdCategoryMap.put(defaultRes.getString(
                R.string.mirror_music_app_card_id), 101);
        mCardIdCategoryMap.put(defaultRes.getString(
                R.string.mirror_navi_app_card_id), 102);
        mCardIdCategoryMap.put(defaultRes.getString(
                R.string.mirror_phone_app_card_id), 103);
    }

    protected void clearAllTask() {
        // Every app with a nonzero status is reset to 0, 0, 0 and refreshed. Apps already at
        // status 0 are left alone, so the views get no redundant refresh.
        AppGalleryDataManager.getInstance().forEachAppInfo(appInfo -> {
            String appPkgName = appInfo.getPackageName();
            if (appInfo.getStatus() != 0) {
                AppGalleryDataManager.getInstance().refreshAppStatus(appPkgName,
                        0, 0,
                        0);
                notifyRefreshAppStatus(appPkgName);
            }
        });
    }

    protected void doResumeDownloadAppList(List<AppGalleryInfo> appList) {
        // Each entry makes its own proxy request; results arrive per package through separate
        // callbacks.
        for (AppInfo appInfo : appList) {
            doResumeDownloadApp(appInfo.getPackageName());
        }
    }

    protected void doStartDownloadAppList(List<AppGalleryInfo> appList) {
        for (AppInfo appInfo : appList) {
            doStartDownloadApp(appInfo.getPackageName());
        }
    }

    protected void notifyConnectionFailed(int resultCode) {
        for (IAppGalleryView appGalleryView : mAppGalleryViews) {
            appGalleryView.onConnectionFailed(resultCode);
        }
    }

    /**
     * Resuming goes through the proxy's startDownload. A nonzero code notifies the views of a
     * failure; code 0 marks the cached info unavailable; a null status is ignored.
     */
    protected void doResumeDownloadApp(String appPkgName) {
        DraleRiaAgdProxy.getInstance().startDownload(appPkgName, status -> {
            if (status == null) {
                return;
            }
            int resultCode = status.getStatusCode();
            if (resultCode != 0) {
                DraleRiaLog.warn(TAG, "result code = " + resultCode);
                notifyAppDownloadFailed(appPkgName, resultCode);
                return;
            }
            Optional<AppGalleryInfo> optional =
                    AppGalleryDataManager.getInstance().getAppInfo(appPkgName);
            optional.ifPresent(info -> info.setAvailable(false));
        });
    }

    /**
     * Unlike doResumeDownloadApp, success changes nothing here; only a nonzero code is reported to
     * the views.
     */
    protected void doStartDownloadApp(String appPkgName) {
        DraleRiaAgdProxy.getInstance().startDownload(appPkgName, status -> {
            if (status == null) {
                return;
            }
            int resultCode = status.getStatusCode();
            if (resultCode != 0) {
                DraleRiaLog.warn(TAG, "result code = " + resultCode);
                notifyAppDownloadFailed(appPkgName, resultCode);
            }
        });
    }

    protected void notifyAppDownloadFailed(String appPkgName, int resultCode) {
        for (IAppGalleryView appGalleryView : mAppGalleryViews) {
            appGalleryView.onAppDownloadFailed(appPkgName, resultCode);
        }
    }

    protected abstract void onDownloadFailed();

    /**
     * Queues one task per card that is mapped and not yet loaded. For example, with cards [music,
     * phone] where music is already loaded, only phone is queued; if all are skipped, the view
     * gets onAppsLoadFinish at once. Tasks are built with isLauncherCard false, so a success is
     * recorded on AppGalleryViewManager.
     */
    private void doLoadAppsByCardIds(List<String> cardIds, IAppGalleryView view) {
        AppGalleryLoadTaskQueue taskQueue = new AppGalleryLoadTaskQueue(view);

        for (String cardId : cardIds) {
            if (mCardIdCategoryMap != null && !mCardIdLoadedSet.contains(cardId)
                    && mCardIdCategoryMap.containsKey(cardId)) {
                taskQueue.addTask(new AppGalleryLoadTask(
                        cardId, mCardIdCategoryMap.get(cardId), false));
            }
        }
        if (taskQueue.isEmpty()) {
            view.onAppsLoadFinish();
            return;
        }
        // Only the first task is started here; the queue starts each later task from
        // onTaskFinished.
        taskQueue.runNextTask();
    }

    private void notifyAppGalleryVersionChanged() {
        for (IAppGalleryView appGalleryView : mAppGalleryViews) {
            appGalleryView.onAppGalleryVersionChanged();
        }
    }

    private void notifyRefreshAppStatus(String packageName) {
        for (IAppGalleryView appGalleryView : mAppGalleryViews) {
            appGalleryView.onRefreshAppStatus(packageName);
        }
    }
}
