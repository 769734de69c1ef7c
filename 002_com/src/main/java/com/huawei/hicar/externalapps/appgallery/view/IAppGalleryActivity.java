package com.huawei.hicar.externalapps.appgallery.view;

/**
 * Interface of  View
 */
public interface IAppGalleryActivity {
    /**
     * 应用市场版本变化
     */
    void onAppGalleryVersionChanged();

    /**
     * 连接应用市场失败
     *
     * @param code reason value
     */
    void onConnectionFailed(int code);

    /**
     * 加载应用失败
     *
     * @param code error code
     */
    void onAppsLoadFailed(int code);

    /**
     * 加载应用成功
     */
    void onAppsLoadFinish();

    /**
     * 刷新应用状态
     *
     * @param packageName 应用包名
     */
    void onRefreshAppStatus(String packageName);

    /**
     * 下载应用失败
     *
     * @param reason Reason
     */
    void onAppDownloadFailed(int reason);

    /**
     * Activity是否在前台
     *
     * @return true 为在前台
     */
    boolean isActivityResume();

    /**
     * Roll polling 网络请求成功
     *
     * @param polingCount polling count
     */
    void onRollPollingSuccess(int polingCount);
}
