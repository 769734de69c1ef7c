/*
 * Callbacks that the more-apps page view implements so the download controller can push added,
 * updated and removed app lists to it.
 */
package com.huawei.draleria.launcher.extraapp.controller;

import com.huawei.hicar.launcher.app.model.AppInfo;

import java.util.List;

public interface IMoreAppViewOperate {
    /**
     * 应用新增或者更新，更多应用列表页面刷新adapter
     *
     * @param appInfoList 新增或者更新的应用列表
     */
    void onAppsAddedOrUpdated(List<AppInfo> appInfoList);

    /**
     * 应用移除后，更多应用列表页面刷新adapter
     *
     * @param appInfoList 移除的应用列表
     */
    void onAppsRemoved(List<AppInfo> appInfoList);
}
