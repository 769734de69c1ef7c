package com.huawei.deviceai.nlu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.deviceai.IBaseDataServiceListener;
import com.huawei.deviceai.IDeviceAiKitCallback;
import com.huawei.deviceai.IDeviceAiRecognizeListener;
import com.huawei.deviceai.tts.ITtsListener;
import com.huawei.deviceai.wakeup.IWakeupListener;

import java.util.Optional;

/**
 * 语音服务接口定义
 */
public interface IDeviceAssistant {
    /**
     * 取消识别
     */
    void cancelRecognize();

    /**
     * Cancel speak
     */
    void cancelSpeak();

    /**
     * 检查特性是否支持
     *
     * @param featureId 特征ID
     * @param option 选择
     * @return 返回特征
     */
    Bundle checkFeatures(String featureId, Intent option);

    /**
     * 删除数据
     *
     * @param intent 删除条件
     * @param dataListener 数据监听
     */
    void deleteData(Bundle intent, IBaseDataServiceListener dataListener);

    /**
     * 获取HiVoice地址
     *
     * @return 返回语音地址
     */
    String getHiVoiceAddress();

    /**
     * 初始化识别引擎
     *
     * @param identifyIntent 意图信息
     */
    void initRecognizeEngine(Intent identifyIntent);

    /**
     * 设置识别监听器
     */
    void initRecognizeListener(IDeviceAiRecognizeListener listener, Intent intent);

    /**
     * 初始化TTS播报能力
     *
     * @param identifyIntent 意图信息
     * @param ttsListener 监听
     */
    void initTtsEngine(Intent identifyIntent, ITtsListener ttsListener);

    /**
     * 初始化唤醒能力
     *
     * @param paramIntent 意图信息
     * @param wakeupListener 唤醒监听
     */
    void initWakeUpEngine(Intent paramIntent, IWakeupListener wakeupListener);

    /**
     * 判断云端识别能力是否可用
     *
     * @return true 可用，false 不可用
     */
    boolean isCloudRecognizeAvailable();

    /**
     * 是否识别已取消
     *
     * @return true 已取消，false 执行中
     */
    boolean isRecognizeCanceled();

    /**
     * 是否正在识别
     *
     * @return true 识别中，false 未识别
     */
    boolean isRecognizing();

    /**
     * 是否正在语音播报
     *
     * @return true 播报中，false 结束播报
     */
    boolean isSpeaking();

    /**
     * 识别闲置状态
     */
    void onIdle();

    /**
     * 预连接功能
     *
     * @param paramIntent 意图信息
     */
    void prepareHttpsConnect(Intent paramIntent);

    /**
     * 用户主动查询数据, 返回命中结果
     *
     * @param queryTrigger 命中条件
     * @return 查询数据
     */
    Optional<Bundle> queryData(Bundle queryTrigger);

    /**
     * 回收唤醒引擎
     */
    void recycleWakeupEngine();

    /**
     * 释放设备助手资源
     */
    void release();

    /**
     * 释放识别引擎
     */
    void releaseRecognizeEngine();

    /**
     * 释放TTS引擎
     *
     * @param paramIntent 意图信息
     */
    void releaseTtsEngine(Intent paramIntent);

    /**
     * 刷新会话
     *
     * @param paramIntent 意图信息
     */
    void renewSession(Intent paramIntent);

    /**
     * 开始识别
     *
     * @param startRecognize 引擎启动需要信息
     * @param context 上下文
     */
    void startRecognize(Intent startRecognize, Context context);

    /**
     * 全双工模式下开始识别
     *
     * @param paramIntent 意图信息
     * @param context 上下文
     */
    void startRecognizeForFullduplex(Intent paramIntent, Context context);

    /**
     * 开启全双工模式
     *
     * @param fullDuplexMod 引擎启动需要信息
     */
    void startRecognizeOnfullDuplexMod(Intent fullDuplexMod);

    /**
     * 停止业务
     *
     * @param paramIntent 意图信息
     */
    void stopBusiness(Intent paramIntent);

    /**
     * 停止识别
     */
    void stopRecognize();

    /**
     * Stop playing speaker
     */
    void stopSpeak();

    /**
     * 播放入口
     *
     * @param orderLists 需要播放的文本
     * @param ttsIntent 播放所需要信息
     */
    void textToSpeak(String orderLists, Intent ttsIntent);

    /**
     * 用户手动更新数据
     *
     * @param updateTrigger 更新条件
     * @param dataListener 更新回调
     */
    void updateData(Bundle updateTrigger, IBaseDataServiceListener dataListener);

    /**
     * 更新事件
     *
     * @param deviceAiText 事件信息
     */
    void updateEvent(String deviceAiText);

    /**
     * 更新开关
     *
     * @param deviceAiIntent 开关信息
     */
    void updateSwitch(Intent deviceAiIntent);

    /**
     * 更新用户数据
     *
     * @param deviceAiIntent 意图
     * @param packageName 包名
     * @param recognizeListener 监听
     */
    void updateUserData(Intent deviceAiIntent, String packageName, IDeviceAiKitCallback recognizeListener);

    /**
     * 更新语音上下文
     *
     * @param deviceAiText 上下文信息
     */
    void updateVoiceContext(String deviceAiText);

    /**
     * 更新语音事件
     *
     * @param deviceAiText 事件信息
     */
    void updateVoiceEvent(String deviceAiText);

    /**
     * 上传唤醒词
     *
     * @param address 地址信息
     * @param packageName 包名
     */
    void uploadWakeupWords(String address, String packageName);

    /**
     * 写入音频数据
     *
     * @param audio byte数组
     */
    void writeAudio(byte[] audio);
}
