package com.huawei.draleria.mobile.modemanage.inf;

import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.mobile.modemanage.constant.UserAction;

/**
 * 维护模式切换的接口
 *
 */
public interface IModeSwitchContext {
    /**
     * get当前业务模式
     *
     * @return 当前业务模式的类型
     */
    ModeName getCurrentModeName();

    /**
     * 状态转移
     *
     * @param mode 下一转移状态
     */
    void switchToMode(IMode mode);

    /**
     * 模式切换时接受其他模块的通知并进行模式切换
     *
     * @param action 该action为模式切换的接口
     */
    void acceptAction(UserAction action);
}
