package com.huawei.hiassistant.platform.commonaction.payload.command;

import com.huawei.hiassistant.platform.base.bean.recognize.common.MessengerPayload;

/**
 * Command asking whether the ability (FA) of another app is installed: the app's package, the
 * module and the ability, and what to do with the answer (actionConfig).
 */
public class CheckFaExist extends MessengerPayload {
    private String moduleName;

    private String abilityName;

    public String getModuleName() {
        return moduleName;
    }

    public String getAbilityName() {
        return abilityName;
    }
}
