/*
 * Gson-mapped payload naming an action, a package name and a callParams object; callParams stays a
 * raw Gson JsonObject, so no field in this class checks its keys or shape.
 */
package com.huawei.draleria.voicemodule.intent.video.bean;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.huawei.draleria.base.entity.Payload;

public class Messenger extends Payload {
    @SerializedName("action")
    private String mAction;

    /**
     * Any JSON object is accepted here without a fixed schema; a JSON null or an absent key leaves
     * it null.
     */
    @SerializedName("callParams")
    private JsonObject mCallParams;

    @SerializedName("packageName")
    private String mPackageName;

    /** action */
    public String getAction() {
        return this.mAction;
    }

    /** CallParams */
    public JsonObject getCallParams() {
        return this.mCallParams;
    }

    /** mPackageName */
    public String getPackageName() {
        return this.mPackageName;
    }

    /**
     * setAction
     *
     * @param action action
     */
    public void setAction(String action) {
        this.mAction = action;
    }

    /**
     * setCallParams
     *
     * @param callParams callParams
     */
    public void setCallParams(JsonObject callParams) {
        this.mCallParams = callParams;
    }

    /**
     * setPackageName
     *
     * @param packageName packageName
     */
    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }
}
