/*
 * Carries one vehicle control command as a namespace, a name and a JsonObject payload. The bean
 * has only getters, so these values can be set only through the nested Builder.
 */
package com.huawei.draleria.base.entity;

import android.text.TextUtils;

import app.util3.DraleRiaLog;

import com.google.gson.JsonObject;

public class VehicleControlBean {
    private static final String TAG = "VehicleControlBean ";

    private String mName;

    private String mNameSpace;

    private JsonObject mPayload;

    public String getName() {
        return mName;
    }

    public String getNameSpace() {
        return mNameSpace;
    }

    public JsonObject getPayload() {
        return mPayload;
    }

    /**
     * The Builder fills one bean instance, so both create methods return the same object, and
     * later setter calls still change it.
     */
    public static class Builder {
        private VehicleControlBean mBean = new VehicleControlBean();

        /**
         * If the namespace or name is null or empty, or the payload is null, it logs a warning and
         * returns the bean unchanged. For example, create("", "x", obj) on a fresh Builder leaves
         * all three fields null.
         */
        public VehicleControlBean create(String nameSpace, String name, JsonObject payload) {
            if (TextUtils.isEmpty(nameSpace) || TextUtils.isEmpty(name) || payload == null) {
                DraleRiaLog.w(TAG, "payload is null");
                return mBean;
            }

            this.nameSpace(nameSpace).name(name).payload(payload);
            return mBean;
        }

        public VehicleControlBean create() {
            return mBean;
        }

        public Builder name(String name) {
            mBean.mName = name;
            return this;
        }

        public Builder nameSpace(String nameSpace) {
            mBean.mNameSpace = nameSpace;
            return this;
        }

        public Builder payload(JsonObject payload) {
            mBean.mPayload = payload;
            return this;
        }
    }
}
