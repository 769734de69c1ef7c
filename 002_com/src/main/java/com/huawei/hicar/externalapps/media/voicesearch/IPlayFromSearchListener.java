package com.huawei.hicar.externalapps.media.voicesearch;

/**
 * 搜索结果的回调接口
 */
public interface IPlayFromSearchListener {
    /**
     * 定义回调方法
     *
     * @param errorCode 错误码
     * @param packageName 包名
     * @param data 数据
     * @param command 回调的语音命令
     */
    void onPlayFromSearchCallback(int errorCode, String packageName, String data,
        IVoiceCommand command);
}
