/*
 * Declares a dialog ability that extends AbilityInterface, with engine setup, cancelling a dialog,
 * and feeding in NLU result strings or event strings.
 */
package com.huawei.hiassistant.platform.base.hiaiplugin.dm;

import com.huawei.hiassistant.platform.base.module.ability.AbilityInterface;

public interface HiaiDmAbilityInterface extends AbilityInterface {
    /**
     * As an interface field, this -1 is implicitly public static final and is shared by every
     * implementation.
     */
    long INVALID_RESULT = -1;

    /**
     * 初始化dm引擎
     */
    void initDmEngine();

    /**
     * 取消dialog
     *
     */
    void cancelDialog();

    /**
     * 开始展开活动
     *
     *
     * @param nluResult nlu解析的结果
     */
    void doDialog(String nluResult);


    /**
     * 执行事件
     *
     * @param event 事件
     */
    void doEvent(String event);
}
