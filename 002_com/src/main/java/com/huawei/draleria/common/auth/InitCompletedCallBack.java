package com.huawei.draleria.common.auth;

/**
 * Init completed callback
 *
 */
public interface InitCompletedCallBack {
    /**
     * Callback for init completed.
     *
     * @param code init result code, 0 when the initialization succeeded
     */
    void onResult(int code);
}
