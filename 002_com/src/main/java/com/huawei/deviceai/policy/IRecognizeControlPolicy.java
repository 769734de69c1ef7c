/*
 * Declares the callbacks a recognition policy receives: lifecycle and error events, recording and
 * speech boundaries, raw audio buffers and volume, partial and final ASR text, and Session-based
 * cloud and domain results, plus a query for the recognition context. Partial ASR results have two
 * overloads: text with extra data, or a Session.
 */
package com.huawei.deviceai.policy;

import com.huawei.deviceai.Session;

/**
 * 识别回调处理策略
 *
 */
public interface IRecognizeControlPolicy {
    /**
     * 获取识别Context
     *
     * @return 识别Context
     */
    String getRecognizeContext();

    void processOnInit();

    void processOnError(int errorCode);

    void processOnEnd();

    void processOnRecordStart();

    void processOnRecordEnd();

    void processOnRecognizeStart();

    void processStartRecord(Session session);

    void processStopRecord(Session session);

    void processOnSpeechStart(boolean refreshTime);

    void processOnSpeechEnd();

    void processOnBuffer(byte[] bytes);

    void processOnVolumeGet(int volume);

    void processOnAsrResult(String asrResult, String extraData);

    void processOnPartialAsrResult(String asrResult, String extraData);

    void processOnPartialAsrResult(Session session);

    void processOnCloudResult(Session session);

    void processOnDomainResult(Session session);
}
