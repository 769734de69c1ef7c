package com.huawei.draleria.ruleengine.actions.clients;

import android.os.Bundle;

/**
 * 操作的监听器接口
 */
public interface RuleActionListener {
    /**
     * 具体的动作执行接口
     * @param value 输入的参数值
     */
    void onActionExecute(Bundle value);

    /**
     * Reports which action client type this listener belongs to.
     */
    ActionClientEnum getActionType();
}
