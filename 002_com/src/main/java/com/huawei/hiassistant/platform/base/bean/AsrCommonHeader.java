package com.huawei.hiassistant.platform.base.bean;

import com.huawei.hiassistant.platform.base.bean.recognize.Session;

import java.util.List;

/**
 * The common head of a request to the ASR engine: the session it belongs to, which the engine
 * hands back with its results, and the user's context words (the ASR context of the latest IDS
 * data).
 */
public class AsrCommonHeader extends Session {
    private List<String> context;

    public AsrCommonHeader(Session session) {
        super(session);
    }

    public List<String> getContext() {
        return context;
    }

    public void setContext(List<String> context) {
        this.context = context;
    }
}
