/*
 * Stand-in for the maker's context-awareness SDK: a message sent to the awareness service.
 */
package com.huawei.hiai.awareness.dataaccess.message;

/**
 * A session and its content.
 */
public class Message {
    private Session session;

    private Content content;

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }
}
