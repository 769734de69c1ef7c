/*
 * Builds a POST request whose body comes from the form parts set on it. With no parts it sends an
 * empty form body. Otherwise each part becomes a form-data part under its name, written either in
 * the background by DuplexMultiPartBody or by the library's MultipartBody, depending on the
 * multipart flag.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.request;

import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.builder.PostFormBuilder;
import com.huawei.hms.network.base.common.FormBody;
import com.huawei.hms.network.base.common.Headers;
import com.huawei.hms.network.base.common.MultipartBody;
import com.huawei.hms.network.httpclient.Request;
import com.huawei.hms.network.httpclient.RequestBody;

import java.util.List;
import java.util.Map;

/**
 * PostRequest
 *
 */
public class PostRequest extends OkHttpRequest {
    private List<PostFormBuilder.FormPart> parts;

    private boolean multipart;

    public PostRequest setParts(List<PostFormBuilder.FormPart> parts) {
        // Stores the list itself, so later changes to it show up in the built body.
        this.parts = parts;
        return this;
    }

    /**
     * buildRequestBody
     *
     * @return RequestBody
     */
    @Override
    protected RequestBody buildRequestBody() {
        // A null or empty parts list still sends a body: an empty form.
        if (parts == null || parts.isEmpty()) {
            return new FormBody.Builder().build();
        }

        // Both branches use the fixed boundary "hivoice-boundary" and the form-data type; only the
        // duplex branch writes asynchronously.
        if (multipart) {
            DuplexMultiPartBody.DuplexMultiPartBodyBuilder duplexBuilder =
                new DuplexMultiPartBody.DuplexMultiPartBodyBuilder("hivoice-boundary")
                        .setType(MultipartBody.FORM);
            for (PostFormBuilder.FormPart part : parts) {
                // A part named "audio" gets the header Content-Disposition: form-data;
                // name="audio", and DuplexMultiPartBody adds Content-Type and Content-Length from
                // the part's body.
                duplexBuilder.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"" + part.getName() + "\""),
                        part.getBody());
            }

            return duplexBuilder.build();
        }

        MultipartBody.Builder builder = new MultipartBody.Builder("hivoice-boundary")
                .setType(MultipartBody.FORM);

        for (PostFormBuilder.FormPart part : parts) {
            builder.addPart(
                    Headers.of("Content-Disposition", "form-data; name=\"" + part.getName() + "\""),
                    part.getBody());
        }

        return builder.build();
    }

    public PostRequest setMultipart(boolean multipart) {
        this.multipart = multipart;
        return this;
    }

    public PostRequest(String url, Object tag, Map<String, String> headers, int id, String event) {
        super(url, tag, headers, id, event);
    }

    /**
     * buildRequest
     *
     * @param requestBody requestBody
     * @return Request
     */
    @Override
    protected Request buildRequest(RequestBody requestBody) {
        // Reuses the builder prepared in OkHttpRequest and only adds the method and body.
        return builder.method("POST").requestBody(requestBody).build();
    }
}
