package com.huawei.deviceai.asr.listener;

/**
 * asr听写监听器.
 */
public interface IAsrListener {
    /**
     * 录音机返回的原始的录音数据.
     *
     * @param buffer 返回的录音数据
     */
    void onBuffer(byte[] buffer);

    /**
     * 识别结束.
     */
    void onEnd();

    /**
     * 语音解析错误.
     *
     * @param errorId 错误码
     */
    void onError(int errorId);

    /**
     * 检测到说话开始.
     */
    void onSpeechStart();

    /**
     * asr最终结果.
     *
     * @param result       识别出来的文字
     * @param speakerRawId 附加数据
     */
    void onAsrResult(String result, String speakerRawId);

    /**
     * asr临时结果.
     *
     * @param result       识别出来的文字
     * @param speakerRawId 附加数据
     */
    void onPartialAsrResult(String result, String speakerRawId);

    /**
     * 录音开始.
     */
    void onRecordStart();

    /**
     * 录音结束.
     */
    void onRecordEnd();

    /**
     * 检测到说话结束.
     */
    void onSpeechEnd();

    /**
     * 实时返回录音音量.
     *
     * @param db 音量
     */
    void onVolumeGet(int db);

    /**
     * 错误码.
     */
    interface ErrorCode {
        /**
         * 录音失败.
         */
        int ERROR_RECORDING_FAIL = 3000;

        /**
         * 录音状态错误.
         */
        int ERROR_RECORDING_STATUS_ERROR = 3001;
    }
}
