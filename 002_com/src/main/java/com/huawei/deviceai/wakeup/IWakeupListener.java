package com.huawei.deviceai.wakeup;

/**
 * 该接口描述了唤醒监听器
 *
 */
public interface IWakeupListener {
    /**
     * 唤醒类监听器init接口回调
     *
     * @param status 唤醒初始化是否成功
     */
    void onInit(String status);

    /**
     * 唤醒类监听器error接口回调
     *
     * @param errCode 唤醒状态码
     * @param errMsg  唤醒状态信息
     */
    void onError(int errCode, String errMsg);

    /**
     * 唤醒类识别结果监听器，唤醒成功的回调
     *
     * @param isWakeup 控制唤醒结果的状态
     * @param word 唤醒词
     */
    void onWakeup(boolean isWakeup, String word);
}
