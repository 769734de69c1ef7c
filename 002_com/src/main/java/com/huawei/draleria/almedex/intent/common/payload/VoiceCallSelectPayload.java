/*
 * Holds a list of ContactBean entries to pick a call target from. A nested TurnPageInfoPayload,
 * which Gson reads from the "turnPageInfo" JSON object, pages through them.
 */
package com.huawei.draleria.almedex.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

import java.util.ArrayList;

public class VoiceCallSelectPayload  extends Payload {
    /**
     * Declared as ArrayList rather than List, so the setter accepts only an ArrayList, and the
     * getter returns the stored list itself.
     */
    @SerializedName("contactList")
    private ArrayList<ContactBean>  mContactList;

    @SerializedName("turnPageInfo")
    private TurnPageInfoPayload mTurnPageInfoPayload;

    public ArrayList<ContactBean> getContactList() {
        return mContactList;
    }

    public void setContactList(
            ArrayList<ContactBean> contactList) {
        mContactList = contactList;
    }

    public TurnPageInfoPayload getTurnPageInfoPayload() {
        return mTurnPageInfoPayload;
    }

    public void setTurnPageInfoPayload(TurnPageInfoPayload turnPageInfoPayload) {
        mTurnPageInfoPayload = turnPageInfoPayload;
    }
}
