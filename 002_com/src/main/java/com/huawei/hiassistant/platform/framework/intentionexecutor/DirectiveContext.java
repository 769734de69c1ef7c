/*
 * Carries the state of one batch of directive execution: the session, a queue of pending
 * HeaderPayloads built from the list given, a sequence number, a message type and a continuous
 * flag. It also holds a separate, optional list that findHeaderPayload searches by namespace and
 * name. The queue is a fresh LinkedList, so polling it leaves the caller's list untouched. The
 * copy constructor shares that same queue and list with the source, so directives consumed through
 * one context are gone from every copy.
 */
package com.huawei.hiassistant.platform.framework.intentionexecutor;

import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;

import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

/**
 * 指令执行上下文：会话、待执行指令队列及序列号等信息。
 *
 */
public class DirectiveContext {

    private Session session;

    private Deque<HeaderPayload> payloadQueue;

    private int sequenceNumber;

    private int messageType = 1;

    /**
     * Null until setHeaderPayloads is called, and separate from payloadQueue; while it is null or
     * empty, findHeaderPayload returns Optional.empty().
     */
    private List<HeaderPayload> headerPayloads;

    private boolean continuous;

    public DirectiveContext(Session session, List<HeaderPayload> list, int sequenceNumber,
                            int messageType, boolean continuous) {
        this.session = session;
        this.payloadQueue = createQueue(list);
        this.sequenceNumber = sequenceNumber;
        this.messageType = messageType;
        this.continuous = continuous;
    }

    /**
     * The list must not be null, because the for-each would throw NullPointerException; order and
     * duplicates are kept as given.
     */
    private Deque<HeaderPayload> createQueue(List<HeaderPayload> list) {
        Deque<HeaderPayload> payloadQueue = new LinkedList<>();
        for (HeaderPayload headerPayload : list) {
            payloadQueue.add(headerPayload);
        }
        return payloadQueue;
    }

    public Session getSession() {
        return session;
    }

    public void setHeaderPayloads(List<HeaderPayload> headerPayloads) {
        this.headerPayloads = headerPayloads;
    }

    public Optional<HeaderPayload> findHeaderPayload(String namespace, String namespaceName) {
        // Searches a snapshot of headerPayloads rather than the list itself.
        List<HeaderPayload> payloadList = new ArrayList<>(1);
        if (headerPayloads != null && headerPayloads.size() > 0) {
            payloadList.addAll(headerPayloads);
        }
        for (HeaderPayload headerPayload : payloadList) {
            Header header = headerPayload.getHeader();
            // Entries without a header can never match and are skipped.
            if (header == null) {
                continue;
            }
            // TextUtils.equals treats two nulls as equal, so a null argument matches a header
            // whose field is also null; the first match in list order is returned.
            if (TextUtils.equals(header.getNamespace(), namespace) && TextUtils.equals(header.getName(), namespaceName)) {
                return Optional.of(headerPayload);
            }
        }
        return Optional.empty();
    }

    public Deque<HeaderPayload> getPayloadQueue() {
        return payloadQueue;
    }

    /**
     * Shallow copy: the queue and headerPayloads references are shared with the source, not
     * duplicated.
     */
    public DirectiveContext(DirectiveContext directiveContext) {
        this.session = directiveContext.session;
        this.payloadQueue = directiveContext.payloadQueue;
        this.sequenceNumber = directiveContext.sequenceNumber;
        this.messageType = directiveContext.messageType;
        this.headerPayloads = directiveContext.headerPayloads;
        this.continuous = directiveContext.continuous;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public int getMessageType() {
        return messageType;
    }

    public boolean isContinuous() {
        return continuous;
    }
}
