package com.huawei.draleria.base.listener.voice;

/**
 * Result of a text recognition request.
 *
 * @param <T> type of the result
 */
public interface TextRecognizeCallBack<T> {
    /**
     * The recognition finished.
     *
     * @param errorCode error code, 0 on success
     * @param result the result
     */
    void onCallBack(int errorCode, T result);
}
