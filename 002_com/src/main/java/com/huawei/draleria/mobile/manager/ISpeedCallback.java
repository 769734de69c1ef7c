package com.huawei.draleria.mobile.manager;

/**
 * 测速回调接口
 *
 */
public interface ISpeedCallback {
    /**
     * 测速结果
     *
     * @param result 测速结果
     */
    void onSpeedSuccess(float result);

    /**
     * 测速失败
     *
     * @param error 错误码
     */
    void onSpeedFail(int error);
}
