/*
 * Gson-mapped payload that carries a list of ContactBean records under the JSON key datarecord and
 * a plain string under the key type.
 */
package com.huawei.draleria.voicemodule.intent.phone.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.draleria.voicemodule.intent.common.payload.ContactBean;

import java.util.ArrayList;

public class ContactInfo extends Payload {
    @SerializedName("datarecord")
    private ArrayList<ContactBean> mDatarecord;

    @SerializedName("type")
    private String mType;

    public ArrayList<ContactBean> getDatarecord() {
        return this.mDatarecord;
    }

    /**
     * Stores the list passed in, not a copy, so later changes to that list show through
     * getDatarecord.
     */
    public void setDatarecord(ArrayList<ContactBean> datarecord) {
        this.mDatarecord = datarecord;
    }

    public String getType() {
        return this.mType;
    }

    public void setType(String type) {
        this.mType = type;
    }
}
