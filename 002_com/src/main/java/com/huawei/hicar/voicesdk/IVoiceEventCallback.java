package com.huawei.hicar.voicesdk;

/**
 * 引擎结果回调
 */
public interface IVoiceEventCallback {
    /**
     * 失败
     */
    int FAILED = 0;

    /**
     * 成功
     */
    int SUCCESS = 1;

    /**
     * 初始完成
     * @param client VoiceClient
     */
    default void onResult(IVoiceClient client) {

    }

    /**
     * 结果码回调
     * @param error FAILED 或 SUCCESS
     */
    void onError(int error);

}
