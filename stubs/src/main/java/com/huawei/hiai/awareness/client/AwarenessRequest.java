/*
 * Stand-in for the maker's context-awareness SDK: one request to the awareness service (register
 * or unregister a fence, run a command, read a snapshot, query a record).
 */
package com.huawei.hiai.awareness.client;

import android.app.PendingIntent;

/**
 * A request, dispatched through {@link AwarenessManager}.
 */
public class AwarenessRequest {
    enum Kind {
        REGISTER_FENCE, UNREGISTER_FENCE, COMMAND, SNAPSHOT, QUERY
    }

    final Kind kind;

    AwarenessFence fence;

    String identifier;

    PendingIntent pendingIntent;

    String action;

    OnEnvelopeReceiver receiver;

    AwarenessEnvelope command;

    AwarenessSnapshot snapshot;

    String queryName;

    QueryObject query;

    OnResultListener resultListener;

    private AwarenessRequest(Kind kind) {
        this.kind = kind;
    }

    /**
     * Registers a fence whose events are sent through a PendingIntent.
     *
     * @param fence the fence
     * @param pendingIntent sent with the fence when it fires
     * @return the request
     */
    public static AwarenessRequest registerFence(AwarenessFence fence, PendingIntent pendingIntent) {
        AwarenessRequest request = register(fence);
        request.pendingIntent = pendingIntent;
        return request;
    }

    /**
     * Registers a fence whose events start the app's service of that action.
     *
     * @param fence the fence
     * @param action the action of an {@link AbstractAwarenessEventListener} of the app
     * @return the request
     */
    public static AwarenessRequest registerFence(AwarenessFence fence, String action) {
        AwarenessRequest request = register(fence);
        request.action = action;
        return request;
    }

    /**
     * Registers a fence whose events go to a receiver.
     *
     * @param fence the fence
     * @param receiver told of each event
     * @return the request
     */
    public static AwarenessRequest registerFence(AwarenessFence fence, OnEnvelopeReceiver receiver) {
        AwarenessRequest request = register(fence);
        request.receiver = receiver;
        return request;
    }

    private static AwarenessRequest register(AwarenessFence fence) {
        AwarenessRequest request = new AwarenessRequest(Kind.REGISTER_FENCE);
        request.fence = fence;
        return request;
    }

    /**
     * Unregisters a fence: the same instance, or one of the same identifier.
     *
     * @param fence the fence
     * @return the request
     */
    public static AwarenessRequest unregisterFence(AwarenessFence fence) {
        AwarenessRequest request = new AwarenessRequest(Kind.UNREGISTER_FENCE);
        request.fence = fence;
        request.identifier = fence == null ? null : fence.getIdentifier();
        return request;
    }

    /**
     * Unregisters the fence of that identifier.
     *
     * @param identifier the identifier
     * @return the request
     */
    public static AwarenessRequest unregisterFence(String identifier) {
        AwarenessRequest request = new AwarenessRequest(Kind.UNREGISTER_FENCE);
        request.identifier = identifier;
        return request;
    }

    /**
     * Runs a command of the service, such as a subscription.
     *
     * @param command the command
     * @return the request
     */
    public static AwarenessRequest executeCommand(AwarenessEnvelope command) {
        AwarenessRequest request = new AwarenessRequest(Kind.COMMAND);
        request.command = command;
        return request;
    }

    /**
     * Reads a snapshot; the answer goes to the receiver.
     *
     * @param snapshot the snapshot query
     * @param receiver told of the answer
     * @return the request
     */
    public static AwarenessRequest getSnapshot(AwarenessSnapshot snapshot, OnEnvelopeReceiver receiver) {
        AwarenessRequest request = new AwarenessRequest(Kind.SNAPSHOT);
        request.snapshot = snapshot;
        request.receiver = receiver;
        return request;
    }

    /**
     * Queries a store of the service; the answer goes to the receiver.
     *
     * @param name the store, such as "short_term_memory"
     * @param query the query
     * @param receiver told of the answer
     * @return the request
     */
    public static AwarenessRequest buildQuery(String name, QueryObject query, OnEnvelopeReceiver receiver) {
        AwarenessRequest request = new AwarenessRequest(Kind.QUERY);
        request.queryName = name;
        request.query = query;
        request.receiver = receiver;
        return request;
    }

    /**
     * Sets the listener told whether the request was accepted.
     *
     * @param listener the listener
     * @return this request
     */
    public AwarenessRequest addOnResultListener(OnResultListener listener) {
        this.resultListener = listener;
        return this;
    }
}
