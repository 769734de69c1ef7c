/*
 * Carries an intent name, a URI and a Gson JsonElement of slots, set either through the bean's own
 * setters or through the nested Builder.
 */
package com.huawei.draleria.base.entity;

import com.google.gson.JsonElement;

public class NewCarBean {
    private String mIntentName;

    private JsonElement mSlots;

    private String mUri;

    public String getIntentName() {
        return mIntentName;
    }

    public JsonElement getSlots() {
        return mSlots;
    }

    public String getUri() {
        return mUri;
    }

    public void setIntentName(String intentName) {
        this.mIntentName = intentName;
    }

    public void setSlots(JsonElement slots) {
        mSlots = slots;
    }

    public void setUri(String uri) {
        this.mUri = uri;
    }

    public static class Builder {
        /**
         * The Builder writes straight into this one instance, so build() returns the same object
         * every time, and setter calls made after build() still change it.
         */
        private final NewCarBean mNewCarBean = new NewCarBean();

        public NewCarBean build() {
            return mNewCarBean;
        }

        public Builder setIntentName(String intentName) {
            mNewCarBean.mIntentName = intentName;
            return this;
        }

        /**
         * Any JsonElement is accepted, so the slots may be an object, array, primitive or null.
         */
        public Builder setSlots(JsonElement slots) {
            mNewCarBean.mSlots = slots;
            return this;
        }

        public Builder setUri(String uri) {
            mNewCarBean.mUri = uri;
            return this;
        }
    }
}
