package com.huawei.quamezo;

/**
 * 初始化完成监听器
 */
public interface OnInitCompleteListener {
    /**
     * 资源初始化完成回调
     */
    void onComplete();
}
