/*
 * Checked exception for failed HTTP requests that keeps a numeric code beside the description,
 * which also becomes the exception message.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http;

public class HttpRequestException extends Exception {
    private int code;
    private String description;

    public HttpRequestException(int code, String description) {
        super(description);
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
