package com.huawei.hiassistant.platform.base.module.ability;

import android.content.Intent;

/**
 * 唤醒通用能力
 */
public interface WakeupAbilityInterface extends AbilityInterface, ManageAbilityInterface {
    /**
     * 唤醒回调
     */
    interface Callback {

        /**
         * 唤醒回调
         *
         * @param abilityId 能力栈ID
         */
        void onInit(String abilityId);

        /**
         * 唤醒成功回调
         *
         * @param isLocalService 是否为本地业务
         * @param bundleString 唤醒引擎返回的结果集
         */
        void onWakeup(boolean isLocalService, String bundleString);

        /**
         * 唤醒预确认回调
         *
         * @param consented 是否确认
         * @param bundleString 唤醒引擎返回的结果集
         */
        void onPreWakeup(boolean consented, String bundleString);


        /**
         * 唤醒服务断开链接回调
         */
        void onServiceDisconnected();

        /**
         * 唤醒引擎释放后回调
         */
        void onRecycleWakeupEngine();

        /**
         * 唤醒服务发生错误时回调
         *
         * @param code 错误码
         * @param message 错误消息
         */
        void onError(int code, String message);
    }

    /**
     * 唤醒引擎初始化
     *
     * @param bundle 透传字段
     */
    void initWakeupEngine(Intent bundle);

    /**
     * 注册唤醒回调
     */
    void registerCallback(Callback callback);

    /**
     * 通知写入唤醒录音
     *
     * @param date 录音数据
     */
    void writeAudio(byte[] date);

    /**
     * 释放唤醒引擎
     */
    void recycleWakeupEngine();
}
