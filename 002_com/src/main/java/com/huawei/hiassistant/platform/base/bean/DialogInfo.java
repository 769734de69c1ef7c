package com.huawei.hiassistant.platform.base.bean;

/**
 * Payload of the NLPRecognizer DialogInfo directive: the intent the dialog understood.
 */
public class DialogInfo {
    private String intentId;

    private String subDomainId;

    public String getIntentId() {
        return intentId;
    }

    public String getSubDomainId() {
        return subDomainId;
    }
}
