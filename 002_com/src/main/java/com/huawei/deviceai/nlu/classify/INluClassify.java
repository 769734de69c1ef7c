/*
 * Contract for an intent classifier: init prepares it and reports readiness through the init
 * listener, setNluResultListener supplies the listener that classify reports each Session's result
 * to, cancelRecognize and stopRecognize interrupt work, and release undoes init.
 */
package com.huawei.deviceai.nlu.classify;

import android.content.Context;
import android.content.Intent;

import com.huawei.deviceai.DeviceAiSdkConfig;
import com.huawei.deviceai.Session;
import com.huawei.deviceai.listener.IInitListener;
import com.huawei.deviceai.nlu.listener.INluListener;

public interface INluClassify {
    /**
     * 初始化方法
     */
    void init(Intent intent, IInitListener intentInitListener, Context context, DeviceAiSdkConfig deviceAiSdkConfig);

    /**
     * 设置nlu识别结果
     * @param nluListener
     */
    void setNluResultListener(INluListener nluListener);

    /**
     * 停止意图识别
     */
    void stopRecognize();

    /**
     * 识别用户的意图
     * @param session
     */
    void classify(Session session);

    /**
     * 取消识别
     */
    void cancelRecognize();

    /**
     * 反初始化
     */
    void release();
}
