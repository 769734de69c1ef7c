package com.huawei.hiassistant.platform.base.northinterface.tts;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.Locale;

/**
 * Every callback has a default that only logs or does nothing, so a subclass overrides just the
 * events it needs and the rest stay no-ops.
 */
public class BaseTtsListener {
    private static final String TAG = "BaseTtsListener";

    /**
     * 音效下载状态的回调
     *
     * @param status 状态码
     * @param tag    音效名
     */
    public void onDownloadTtsToneEngine(int status, String tag) {
        // The tone name goes through KitLog.getSecurityString before logging; the status code is
        // logged as is.
        KitLog.debug(TAG, String.format(Locale.ROOT, "onDownloadTtsToneEngine::%s#%s", status, KitLog.getSecurityString(tag)));
    }

    /**
     * 错误通知
     *
     * @param errorCode 错误码
     * @param dataId    请求id
     * @param bundle    附带附加参数
     */
    public void onTtsError(int errorCode, String dataId, String bundle) {
        // Only the code and the masked bundle are logged; dataId is not written to the log.
        KitLog.error(TAG, String.format(Locale.ROOT, "onTtsError::%s#%s", errorCode, KitLog.getSecurityString(bundle)));
    }

    /**
     * 开始播放某个音频文件
     *
     * @param dataId 文本id
     */
    public void onTtsStart(String dataId) {
        KitLog.debug(TAG, "onTtsStart");
    }

    /**
     * 开始播放某个音频文件
     *
     * @param intent 请求内容
     */
    public void onTtsStart(Intent intent) {
        KitLog.debug(TAG, "onTtsStart");
    }

    /**
     * 输出音频的格式改变，告诉app，音频是哪种格式，比如8Kpcm,16Kbit等
     *
     * @param format 音频格式
     * @param bundle 一般可以设定为null
     */
    public void onFormatChange(String format, Bundle bundle) {
        KitLog.debug(TAG, String.format(Locale.ROOT, "onFormatChange::%s", format));
    }

    /**
     * 初始化文本播放成功，后续客户端可以调用播放字符串，播放数据接口
     */
    public void onInit() {
        KitLog.debug(TAG, "onInit success");
    }

    /**
     * 初始化文本播放失败
     */
    public void onInitFail() {
        KitLog.debug(TAG, "onInit fail");
    }

    /**
     * phoneme发音通知音素序列
     *
     * @param phoneme 音素序列
     * @param dataId  文本id
     */
    public void onPhonemeFinish(String phoneme, String dataId) {
        // The phoneme sequence is masked before logging, and dataId is not logged.
        KitLog.debug(TAG, String.format(Locale.ROOT, "onPhonemeFinish::%s", KitLog.getSecurityString(phoneme)));
    }

    /**
     * 音素级别播放进度回调
     *
     * @param phoneme     音素
     * @param dataId      dataId
     * @param progress    进度
     * @param isCompleted 是否播放完毕
     */
    public void onPhonemeProgress(String phoneme, String dataId, int progress, String isCompleted) {

    }

    /**
     * 该音频文件播放完成
     *
     * @param dataId dataId
     */
    public void onTtsComplete(String dataId) {
        KitLog.debug(TAG, "onTtsComplete");
    }

    /**
     * 输入文本块数据处理完毕(多半用于流式播放)
     *
     * @param dataId 文本id
     */
    public void onTtsDataFinish(String dataId) {
        // dataId is masked here, unlike onTtsStart and onTtsComplete, which log no id at all.
        KitLog.debug(TAG, String.format(Locale.ROOT, "onTtsDataFinish::%s", KitLog.getSecurityString(dataId)));
    }

    /**
     * 播放进度回调
     *
     * @param utteranceId utteranceId
     * @param data        音频文件数据
     * @param progress    进度
     */
    public void onTtsDataProgress(String utteranceId, byte[] data, int progress) {

    }

    /**
     * 播放进度更新
     *
     * @param utteranceId dataId
     * @param progress    progress
     */
    public void onTtsProgressChanged(String utteranceId, int progress) {

    }
}
