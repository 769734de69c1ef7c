package com.huawei.draleria.ruleengine.actions.clients;

/**
 * getValue gives the client's string id, for example recommend_card_action_client.
 */
public enum ActionClientEnum {
    RECOMMEND_CARD_CLIENT("recommend_card_action_client");

    private String mValue;

    ActionClientEnum(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
