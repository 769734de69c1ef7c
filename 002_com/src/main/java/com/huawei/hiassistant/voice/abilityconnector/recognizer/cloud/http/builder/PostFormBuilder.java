/*
 * Collects named request bodies as form parts, plus a multipart flag, and hands both to a
 * PostRequest whose build returns a RequestCall. In PostRequest the flag chooses between a body
 * streamed by DuplexMultiPartBody and the library's ordinary multipart body.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.builder;

import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.request.PostRequest;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.request.RequestCall;
import com.huawei.hms.network.httpclient.RequestBody;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.Map;

/**
 * PostFormBuilder
 *
 */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

    private LinkedList<FormPart> parts = new LinkedList<>();
    private boolean multipart = false;

    /**
     * add request form part
     *
     * @param files files
     * @return PostFormBuilder
     */
    public PostFormBuilder addFormParts(Map<String, RequestBody> files) {
        // A null map keeps the current parts, while a non-null map replaces them all; calling this
        // twice keeps only the second map's entries, in that map's iteration order.
        if (files != null) {
            parts = new LinkedList<>();
            for (Map.Entry<String, RequestBody> entry : files.entrySet()) {
                parts.add(new FormPart(entry.getKey(), entry.getValue()));
            }
        }
        return this;
    }

    @Override
    public RequestCall build() {
        // If no parts were added, the list is empty and PostRequest sends an empty form body.
        return new PostRequest(requestUrl, requestTag, requestHeaders, requestId, requestEvent).setParts(parts).
                setMultipart(multipart).build();
    }

    /**
     * make part request
     *
     * @param multipart multipart
     * @return builder
     */
    public PostFormBuilder setMultipart(boolean multipart) {
        this.multipart = multipart;
        return this;
    }

    /**
     * FormPart
     *
     */

    public static final class FormPart implements Serializable {
        private static final long serialVersionUID = 8763232626451350L;

        /**
         * Part name, which PostRequest puts in the Content-Disposition header of this part.
         */
        private String name;
        private RequestBody body;

        FormPart(String name, RequestBody body) {
            this.name = name;
            this.body = body;
        }

        public String getName() {
            return name;
        }

        public RequestBody getBody() {
            return body;
        }
    }
}
