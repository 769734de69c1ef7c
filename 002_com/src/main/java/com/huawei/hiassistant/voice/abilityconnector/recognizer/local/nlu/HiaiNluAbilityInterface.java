/*
 * Declares what a local NLU ability offers beyond AbilityInterface: engine setup, importing user
 * data, and analysing query text.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.local.nlu;

import com.huawei.hiassistant.platform.base.module.ability.AbilityInterface;

public interface HiaiNluAbilityInterface extends AbilityInterface {
    void analyzeAssistant(String queryText);

    void importUserData(String userDataInfo);

    void initNluEngine();
}
