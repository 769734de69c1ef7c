/*
 * An NlpBean that also carries a Gson JsonObject payload. Its Builder swaps in a ControlBean
 * before any setter runs, so every NlpBean.Builder setter fills it; create returns it typed as
 * NlpBean, so callers must cast to reach getPayload.
 */
package com.huawei.draleria.deviceai.bean;

import com.google.gson.JsonObject;

public class ControlBean extends NlpBean {
    /** 控制对象 */
    private JsonObject mPayload;

    private ControlBean() {}

    public JsonObject getPayload() {
        return mPayload;
    }

    public void setPayload(JsonObject payload) {
        this.mPayload = payload;
    }

    public static class Builder extends NlpBean.Builder {
        public Builder() {
            mNlpBean = new ControlBean();
        }
    }
}
