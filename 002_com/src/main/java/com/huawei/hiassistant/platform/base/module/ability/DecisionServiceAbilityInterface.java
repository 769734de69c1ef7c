package com.huawei.hiassistant.platform.base.module.ability;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.hiassistant.platform.base.northinterface.postoperation.VoicekitCallback;

import java.util.Map;

/**
 * The ability that runs events of the decision service.
 */
public interface DecisionServiceAbilityInterface extends AbilityInterface {
    void initDecisionServiceEngine();

    void updateRuleGroupRegisterState(Bundle bundle);

    void updateRuleIdsRegisterState(Bundle bundle);

    void updateServiceRegisterState(Bundle bundle);

    void dispatchDsMessage(Intent intent, VoicekitCallback callback);

    boolean executeEvent(String eventName, String appName, Map<String, Object> extras, boolean isNeedCallback);

    boolean executeEvent(String eventName, String appName, Map<String, Object> extra,
            DecisionCallbackAdapter callback, long timeout);
}
