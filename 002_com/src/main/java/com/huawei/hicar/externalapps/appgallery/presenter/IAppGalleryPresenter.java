package com.huawei.hicar.externalapps.appgallery.presenter;

import com.huawei.hicar.externalapps.appgallery.bean.AppGalleryUpdateAppInfo;
import com.huawei.hicar.launcher.app.model.AppInfo;

import java.util.List;

/**
 * Interface of  presenter
 */
public interface IAppGalleryPresenter {
    /**
     * 应用列表加载成功
     */
    void onLoadAppsSucceeded();

    /**
     * 应用列表加载失败
     *
     * @param code error code
     */
    void onLoadAppsFailed(int code);

    /**
     * View 销毁时进行的操作
     */
    void destroy();

    /**
     * view 初始化时进行的操作
     */
    void init();

    /**
     * 加载应用列表
     */
    void loadApps();

    /**
     * 下载应用列表
     *
     * @param list app download list
     */
    void startDownloadAppList(List<AppGalleryUpdateAppInfo> list);

    /**
     * Roll polling
     *
     * @param count polling count
     */
    void rollPolling(int count);

    /**
     * query download task
     */
    void queryDownloadTask();

    /**
     * download app
     *
     * @param pkgName pkgName of the app to be downloaded
     */
    void startDownload(String pkgName);

    /**
     * resume download app
     *
     * @param pkgName pkgName of the app to resume download
     */
    void resumeDownload(String pkgName);

    /**
     * pause download app
     *
     * @param pkgName pkgName of the app to pause download
     */
    void pauseDownload(String pkgName);

    /**
     * 获取需要展示的AppInfo列表
     *
     * @return appInfo 列表
     */
    List<AppInfo> getAppInfoList();

    /**
     * get UpdateAppInfo List
     *
     * @return app 列表
     */
    List<AppGalleryUpdateAppInfo> getUpdateAppInfoList();
}
