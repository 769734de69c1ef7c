/*
 * Forwards recommend-card events to the rule engine. The event Bundle is posted with a null ID
 * list, so the default list that init sets, [5] for RECOMMEND_CARD_CLIENT, is used instead.
 */
package com.huawei.draleria.ruleengine.tigger.clients;

import android.os.Bundle;

import com.huawei.draleria.ruleengine.data.common.DataClientEnum;
import com.huawei.draleria.ruleengine.tigger.TriggerClientEnum;

/**
 * 推荐卡片触发Client
 */
public class RecommendCardTriggerClient extends AbstractTriggerClient {
    @Override
    public TriggerClientEnum getClientType() {
        return TriggerClientEnum.RECOMMEND_CARD_TRIGGER;
    }

    @Override
    public void init() {
        mDataIds.add(DataClientEnum.RECOMMEND_CARD_CLIENT.getValue());
    }

    @Override
    public void onEventChange(Bundle bundle) {
        notifyDataClients(bundle, null);
    }
}
