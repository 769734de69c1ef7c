package com.huawei.hiassistant.platform.base.bean.recognize.common;

import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

import java.util.List;
import java.util.Optional;

/**
 * Payload of a command that the assistant hands to another app: the target, the action, its call
 * parameters and how to reply to its result.
 */
public class MessengerPayload extends Payload {
    private String packageName;

    private String packageVersion;

    private String action;

    private String actionConfig;

    private Object callParams;

    private String callParamsType;

    private String format;

    private int isDis;

    private Object retContent;

    private JsonObject retTemplate;

    private JsonObject retStrategy;

    private boolean needReplay;

    private String responseStrategy;

    private String returnConfig;

    private List<Response> responses;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageVersion() {
        return packageVersion;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getActionConfig() {
        return actionConfig;
    }

    public Object getCallParams() {
        return callParams;
    }

    public String getCallParamsType() {
        return callParamsType;
    }

    public String getFormat() {
        return format;
    }

    public int getIsDis() {
        return isDis;
    }

    public Optional<Object> getRetContent() {
        return Optional.ofNullable(retContent);
    }

    public JsonObject getRetTemplate() {
        return retTemplate;
    }

    public JsonObject getRetStrategy() {
        return retStrategy;
    }

    public boolean isNeedReplay() {
        return needReplay;
    }

    public String getResponseStrategy() {
        return responseStrategy;
    }

    public String getReturnConfig() {
        return returnConfig;
    }

    public List<Response> getResponses() {
        return responses;
    }
}
