/*
 * Declares the callbacks a speech-synthesis policy receives: init, start, progress, streamed audio
 * data and its end, completion, errors with a stream id, tone engine download results, and phoneme
 * progress and finish.
 */
package com.huawei.deviceai.policy;

/**
 * TTS回调处理策略
 *
 */
public interface ITtsControlPolicy {
    void processOnInit();

    void processOnTtsStart(String msg);

    void processOnTtsProgressChanged(String type, int progress);

    void processOnTtsDataProgress(String streamId, byte[] buffer, int len);

    void processOnTtsDataFinish(String streamId);

    void processOnTtsComplete(String msg);

    void processOnTtsError(int what, String streamId, String msg);

    void processOnDownloadTtsToneEngine(int ret, String msg);

    void processOnPhonemeProgress(String msg, String phoneme, int startPos, String str);

    void processOnPhonemeFinish(String msg, String phoneme);
}
