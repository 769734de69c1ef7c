package com.huawei.perception.reasoning;

/**
 * 活动监听类
 */
public interface ActionListener {
    /**
     * 功能实现方法
     *
     * @param request 活动请求
     */
    void onDetected(ActionRequest request);
}
