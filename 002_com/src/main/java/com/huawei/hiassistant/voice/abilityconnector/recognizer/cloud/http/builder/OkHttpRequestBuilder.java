package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.builder;

import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.request.RequestCall;

import java.util.Map;

/**
 * Collects what a request needs (address, tag, headers, id and event) for the builder of each
 * request kind.
 *
 * @param <T> the builder itself, so the setters chain
 */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {
    protected String requestUrl;

    protected Object requestTag;

    protected Map<String, String> requestHeaders;

    protected int requestId;

    protected String requestEvent;

    /**
     * Sets the address.
     *
     * @param url the address
     * @return this builder
     */
    public T url(String url) {
        this.requestUrl = url;
        return self();
    }

    /**
     * Sets the tag that the request can be cancelled by.
     *
     * @param tag the tag
     * @return this builder
     */
    public T tag(Object tag) {
        this.requestTag = tag;
        return self();
    }

    /**
     * Sets the headers.
     *
     * @param headers the headers
     * @return this builder
     */
    public T headers(Map<String, String> headers) {
        this.requestHeaders = headers;
        return self();
    }

    /**
     * Sets the id of the request.
     *
     * @param id the id
     * @return this builder
     */
    public T id(int id) {
        this.requestId = id;
        return self();
    }

    /**
     * Sets the event the request is for.
     *
     * @param event the event
     * @return this builder
     */
    public T event(String event) {
        this.requestEvent = event;
        return self();
    }

    /**
     * Builds the call.
     *
     * @return the call
     */
    public abstract RequestCall build();

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
