package com.huawei.hiassistant.platform.base.module.ability;

import android.os.Bundle;

import java.util.List;

/**
 * 视觉通用能力
 */
public interface VisibleAbilityInterface extends AbilityInterface, ManageAbilityInterface {
    /**
     * 视觉回调
     */
    interface Callback {
        /**
         * 视觉初始话完成时回调
         */
        void onInit();

        /**
         * 视觉服务绑定成功时回调
         */
        void onStart();

        /**
         * 视觉服务被停止
         */
        void onStop();

        /**
         * 指令执行
         *
         * @param cacheId 缓存Id
         */
        void notifyUpdated(int cacheId, String spriteBundle);

        /**
         * 视觉开始执行指令时回调
         *
         * @param pageType 页面类型
         * @param cacheId 操作Id
         * @param spriteBundle 页面内容
         */
        void showExecuteUi(int pageType, int cacheId, Bundle spriteBundle);

        /**
         * 视觉服务发生错误时回调
         *
         * @param code 错误码
         * @param message 错误消息
         */
        void onError(int code, String message);
    }

    /**
     * visible初始化
     *
     * @param bundle 通用bundle
     * @param list 待展示的spriteid
     */
    void initVisible(Bundle bundle, List list);

    /**
     * visible能力执行
     *
     * @param data 通用bundle
     */
    Bundle execute(Bundle data);

    /**
     * 注册视觉回调
     *
     * @param callback 通知视觉回调
     */
    void registerCallback(Callback callback);

    /**
     * 获取视觉数据
     */
    void getVisibleInfo();

    /**
     * 同步获取视觉info
     */
    String syncGetVisibleInfo();

    /**
     * 获取缓存的视觉info
     */
    String getCachedVisibleInfo();

    /**
     * 获取缓存的完整视觉info
     */
    String getCachedVisibleFullInfo();

    /**
     * 开启视觉能力
     */
    void startVisible(final Bundle testData);

    /**
     * 停止视觉能力
     */
    void stopVisible();

    /**
     * 释放视觉能力
     */
    void releaseVisible();

    /**
     * Takes no arguments and returns nothing. Nothing in this interface says how it differs from
     * stopVisible or releaseVisible, so each implementation defines that.
     */
    void reset();

    /**
     *汽车映射模式区分
     */
    boolean isAutoMode();

    /**
     * 隐藏角标
     */
    void hideCornerMark();
}
