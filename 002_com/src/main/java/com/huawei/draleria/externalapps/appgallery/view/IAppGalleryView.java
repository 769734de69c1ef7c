package com.huawei.draleria.externalapps.appgallery.view;

/**
 * View层接口类
 */
public interface IAppGalleryView {
    /**
     * 页面加载数据失败
     *
     * @param mode 更新状态
     */
    void onAppsLoadFailed(int mode);

    /**
     * 应用下载失败
     *
     * @param packageName 包名
     * @param mode 更新状态
     */
    void onAppDownloadFailed(String packageName, int mode);

    /**
     * 页面加载数据结束
     */
    void onAppsLoadFinish();

    /**
     * 应用更新轮询成功
     */
    void onRollPollingSuccess(int size);

    /**
     * 与AppGallery连接失败
     *
     * @param errCode 错误码
     */
    void onConnectionFailed(int errCode);

    /**
     * 刷新App的状态
     *
     * @param packageName 包名
     */
    void onRefreshAppStatus(String packageName);

    /**
     * 应用市场版本发生变化
     */
    void onAppGalleryVersionChanged();

    /**
     * 判断activity是否是在前台显示状态
     *
     * @return activity状态
     */
    boolean isActivityResume();
}
