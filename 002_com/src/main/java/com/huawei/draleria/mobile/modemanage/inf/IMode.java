package com.huawei.draleria.mobile.modemanage.inf;

import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.mobile.modemanage.constant.UserAction;

/**
 * 模式接口
 *
 */
public interface IMode {
    /**
     * Hdlmodechangeevent
     *
     * @param context IContext
     * @param action 事件
     */
    void handleAction(IModeSwitchContext context, UserAction action);

    /**
     * get模式类型
     *
     * @return 模式类型
     */
    ModeName getModeName();
}
