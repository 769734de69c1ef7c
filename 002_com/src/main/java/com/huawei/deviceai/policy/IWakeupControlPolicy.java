/*
 * Declares wakeup policy callbacks for init, errors and a detected keyword, whether local or not.
 */
package com.huawei.deviceai.policy;

/**
 * 唤醒回调处理策略
 *
 */
public interface IWakeupControlPolicy {
    void processOnInit(String msg);

    void processOnError(int errorCode, String msg);

    void processOnWakeup(boolean isLocal, String keyWord);
}
