package com.huawei.hiassistant.platform.base.bean.recognize;

/**
 * The dialog context that the cloud keeps for a session, as key-value data.
 */
public class IdsContext {
    private KvData kvData = new KvData();

    public KvData getKvData() {
        return kvData;
    }
}
