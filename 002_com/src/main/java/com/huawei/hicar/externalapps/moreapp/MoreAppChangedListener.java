package com.huawei.hicar.externalapps.moreapp;

import com.huawei.draleria.common.auth.BlockAndWhiteListInfo.PhoneAppInfo;

/**
 * 监听更多应用列表变化
 */
public interface MoreAppChangedListener {
    /**
     * 增加更多应用
     *
     * @param pkgName 包名
     */
    default void onMoreAppAdd(String pkgName) {
    }

    /**
     * 移除更多应用
     *
     * @param pkgName 包名
     */
    default void onMoreAppRemove(String pkgName) {
    }

    /**
     * 刷新列表回调
     */
    default void onAllMoreAppRefresh() {
    }

    /**
     * 更新更多应用的信息
     *
     * @param phoneAppInfo 需要更新的应用
     */
    default void onMoreAppChange(PhoneAppInfo phoneAppInfo) {
    }
}
