package com.huawei.hiassistant.platform.framework.abilityconnector.decisionservice;

import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;

import java.util.List;

/**
 * A message to the decision service, as its "session" and "content" intent extras carry it in
 * JSON: who sends what to whom, and the directives it holds.
 */
public class DecisionMessageBean {
    /**
     * The session of a message.
     */
    public static class DecisionMessageSession {
        private String messageName;

        private String sessionId;

        private String version;

        private String sender;

        private String receiver;

        public DecisionMessageSession(String messageName, String sessionId, String version, String sender,
                String receiver) {
            this.messageName = messageName;
            this.sessionId = sessionId;
            this.version = version;
            this.sender = sender;
            this.receiver = receiver;
        }

        public String getMessageName() {
            return messageName;
        }

        public String getSessionId() {
            return sessionId;
        }

        public String getVersion() {
            return version;
        }

        public String getSender() {
            return sender;
        }

        public String getReceiver() {
            return receiver;
        }
    }

    /**
     * The content of a message: its version and its directives.
     */
    public static class DecisionMessageContent {
        private String contentVersion;

        private List<HeaderPayload> contentDatas;

        public DecisionMessageContent(String contentVersion, List<HeaderPayload> contentDatas) {
            this.contentVersion = contentVersion;
            this.contentDatas = contentDatas;
        }

        public String getContentVersion() {
            return contentVersion;
        }

        public List<HeaderPayload> getContentDatas() {
            return contentDatas;
        }
    }
}
