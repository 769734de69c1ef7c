/*
 * Gson-mapped contact choice list: an ArrayList of ContactBean entries plus a TurnPageInfoPayload
 * describing the paging of that list. Both are held by reference and are null when their keys are
 * missing, so callers must check them before use.
 */
package com.huawei.draleria.voicemodule.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

import java.util.ArrayList;

public class VoiceCallSelectPayload extends Payload {
    @SerializedName("contactList")
    private ArrayList<ContactBean> mContactList;

    @SerializedName("turnPageInfo")
    private TurnPageInfoPayload mTurnPageInfoPayload;

    public ArrayList<ContactBean> getContactList() {
        return mContactList;
    }

    public TurnPageInfoPayload getTurnPageInfoPayload() {
        return mTurnPageInfoPayload;
    }

    public void setContactList(ArrayList<ContactBean> contactList) {
        this.mContactList = contactList;
    }

    public void setTurnPageInfoPayload(TurnPageInfoPayload turnPageInfoPayload) {
        this.mTurnPageInfoPayload = turnPageInfoPayload;
    }
}
