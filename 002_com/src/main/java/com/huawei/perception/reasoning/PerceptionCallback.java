package com.huawei.perception.reasoning;

import android.os.Bundle;

import com.huawei.perception.sdk.IPerceptionCallBack;

import java.util.List;

/**
 * 感知管理器回调函数
 */
public interface PerceptionCallback {
    /**
     * 注册成功回调
     *
     * @param speechId 语言ID
     * @param startCmd 起始命令
     * @param state    状态
     * @param callback 回调
     */
    void onStart(String speechId, String startCmd, boolean state, IPerceptionCallBack.TtsCompleteCallback2 callback);

    /**
     * 更新回调
     *
     * @param speechId 语言ID
     * @param state    状态
     * @param callback 回调
     */
    default void onUpdate(String speechId, String state, boolean success,
                          IPerceptionCallBack.TtsCompleteCallback2 callback) {
    }


    /**
     * 停止回调
     *
     * @param speechId 语言ID
     * @param stopCmd  停止命令
     * @param state    状态
     * @param callback 回调
     */
    void onStop(String speechId, String stopCmd, boolean state, IPerceptionCallBack.TtsCompleteCallback2 callback);

    /**
     * 请求回调
     *
     * @param speechId 语言ID
     * @param stopCmd  停止命令
     * @param callback 回调
     */
    default void onRequest(String speechId, String stopCmd,
                           IPerceptionCallBack.TtsCompleteCallback2 callback) {
    }

    /**
     * 识别回调
     *
     * @param sceneId     场景ID
     * @param category    类别
     * @param result      结果
     * @param matchResult 选择结果
     * @param state       状态
     */
    void onRecognized(String sceneId, int category, List<ReasoningResult> result, String matchResult, int state);

    /**
     * 运行信息
     *
     * @param type    类型
     * @param bundle  数据
     */
    void onData(String type, Bundle bundle);

    /**
     * 错误回调
     *
     * @param msg 消息
     */
    default void onMessage(String msg) {
    }
}
