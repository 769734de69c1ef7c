package com.huawei.deviceai.tts;

/**
 * 该接口描述了播报监听器: what the speech engine reports while it speaks.
 */
public interface ITtsListener {
    void onInit();

    void onTtsStart(String streamId);

    void onTtsProgressChanged(String streamId, int count);

    void onTtsDataProgress(String streamId, byte[] datas, int percentage);

    void onTtsDataFinish(String streamId);

    void onTtsComplete(String streamId);

    void onTtsError(int errorCode, String streamId, String message);

    void onDownloadTtsToneEngine(int speechKey, String errInfo);

    void onPhonemeProgress(String streamId, String errInfo, int speechKey, String phoneme);

    void onPhonemeFinish(String streamId, String phoneme);
}
