package com.huawei.hiassistant.platform.base.module.ability;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.module.RecognizeAbilityMessageInterface;
import com.huawei.hiassistant.platform.base.northinterface.recognize.RealMachineTestListener;

/**
 * 识别能力适配
 */
public interface RecognizeAbilityInterface extends AbilityInterface {
    /**
     * 海雅能力类型
     */
    int ABILITY_TYPE_HIAI = 1;

    /**
     * 云侧识别能力
     */
    int ABILITY_TYPE_CLOUD = 2;

    /**
     * 模型协同能力
     */
    int ABILITY_TYPE_COORDINATION = 3;

    /**
     * 海雅端侧识别长录音能力.
     */
    int ABILITY_TYPE_HIAI_LONG_RECORDING = 4;

    /**
     * 适配初始化
     *
     * @param  intent 语音SDK传参
     */
    void initRecognizeEngine(final Intent intent);

    /**
     * 注册回调
     * @param callBack 识别回调
     */
    void registerCallback(RecognizeAbilityMessageInterface.CallBack callBack);

    /**
     * 会话开始
     * @param session 语音会话
     * @param intent 语音SDK传参
     */
    void startRecognize(Session session, Intent intent);

    /**
     * 写入录音
     *
     * @param date 音频数据
     */
    void writeAudio(byte[] date);

    /**
     * 停止识别
     */
    void cancelRecognize();

    /**
     * 会话结束
     * @param session 语音会话
     */
    void stopRecognize(Session session);

    /**
     * 发送长音频事件
     * @param session 语音会话
     * @param intent 意图
     */
    void sendFullDuplexStreamRequestBodyEvent(Session session, Intent intent);

    /**
     * 发送识别结果请求
     * @param session 语音会话
     */
    void sendFullDuplexAudioEvent(Session session);

    /**
     * 发送识别事件上下文更新
     * @param session 语音会话
     * @param context 上下文
     */
    void updateVoiceEvent(Session session, String context);

    /**
     * 发送意图上下文更新
     * @param session 语音会话
     * @param data 上下文
     */
    void updateVoiceContext(Session session,String data);

    /**
     * 启动云侧NLU
     * @param session 语音会话
     * @param intent 意图
     */
    void startNluAnalyze(Session session, Bundle intent);

    /**
     * 发送全双工全链路请求事件
     * @param session 语音会话
     */
    void sendFullDuplexRecognizeEvent(Session session);

    /**
     * 静音结束
     * @param session 语音会话
     */
    void onEnergyDetected(Session session);

    /**
     * 启动对话处理
     * @param session 语音会话
     * @param asrText 识别文本
     */
    void startDialogProcess(Session session, String asrText, Intent intent);

    /**
     * 切换真机测试模式
     *
     * @param isTestMode 是否为测试模式
     * @param data 传入数据
     * @param testListener 回调
     */
    void switchRealMachineTestMode(final boolean isTestMode,
            final Bundle data,
            final RealMachineTestListener testListener);

    /**
     * 上传唤醒词
     * @param wakeUpWordId 唤醒词id
     */
    void uploadWakeupWords(final String wakeUpWordId, String wakeWord);

    /**
     * 长录音重发Nlu请求
     * @param session 语音会话
     * @param jsonContext 意图请求上下文
     */
    void resendNlu(Session session, String jsonContext);

    /**
     * 识别资源释放
     */
    void clearRecognizeState();

    /**
     * 开关变化调用
     * @param switches 识别下发开关
     */
    void updateSwitch(Intent switches);

    /**
     * 获取当前订阅地址
     * @return 订阅返回地址
     */
    String getHiVoiceAddress();

    /**
     * 检查识别是否支持指定功能
     *
     * @param feature 字符串设置的功能标签
     * @return 如果支持返回true
     */
    boolean checkSupportFeature(String feature);

    /**
     * 获取海雅能力类型
     * @return 海雅能力类型
     */
    int getAbilityType();
}
