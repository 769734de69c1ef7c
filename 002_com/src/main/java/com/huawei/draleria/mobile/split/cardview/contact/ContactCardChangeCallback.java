package com.huawei.draleria.mobile.split.cardview.contact;

/**
 * 动画刷新完成回调
 *
 */

public interface ContactCardChangeCallback {
    /**
     * 动画刷新完成
     *
     */
    void finished();
}
