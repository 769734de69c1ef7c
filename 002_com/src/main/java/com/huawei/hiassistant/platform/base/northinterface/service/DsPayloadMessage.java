package com.huawei.hiassistant.platform.base.northinterface.service;

import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;

import java.util.List;

/**
 * An answer of the decision service (JSON): its session, which names the answer (e.g.
 * "registerRulesRsp"), and its content, a list of directives.
 */
public class DsPayloadMessage {
    private Session session;

    private Content content;

    public Session getSession() {
        return session;
    }

    public Content getContent() {
        return content;
    }

    /**
     * The session of the answer.
     */
    public static class Session {
        private String messageName;

        public String getMessageName() {
            return messageName;
        }
    }

    /**
     * The content of the answer.
     */
    public static class Content {
        private List<HeaderPayload> contentDatas;

        public List<HeaderPayload> getContentDatas() {
            return contentDatas;
        }
    }
}
