package com.huawei.draleria.client.view;

import java.lang.ref.WeakReference;

/**
 * 权限请求能力
 */
public interface CardViewPerRequester {
    /**
     * 设置PerReqProvider
     *
     * @param viewWeakReference WeakReference
     */
    void setPerReqProvider(WeakReference<PerReqProvider> viewWeakReference);

    /**
     * 权限允许
     *
     * @param controlType int
     */
    default void onPermissionAgree(int controlType) {

    }

    /**
     * 页面回到前台
     */
    default void onActivityResume() {

    }

    /**
     * 请求类型
     * PerReqViewType
     */
    default int getPerReqViewType() {
        // Implementations that do not override this report type 0.
        return 0;
    }
}
