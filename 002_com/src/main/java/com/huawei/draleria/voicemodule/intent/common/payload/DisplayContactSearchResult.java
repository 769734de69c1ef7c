/*
 * Contact search result payload: ContactBean entries from contactList plus an isYellowPage flag.
 * The getter returns the stored list itself, which is null when the key is missing; the flag is
 * then false.
 */
package com.huawei.draleria.voicemodule.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

import java.util.List;

public class DisplayContactSearchResult extends Payload {
    @SerializedName("contactList")
    private List<ContactBean> mContactList;

    @SerializedName("isYellowPage")
    private boolean mIsYellowPage;

    public List<ContactBean> getContactList() {
        return mContactList;
    }

    public void setContactList(List<ContactBean> contactList) {
        this.mContactList = contactList;
    }

    public boolean isYellowPage() {
        return mIsYellowPage;
    }

    public void setYellowPage(boolean yellowPage) {
        this.mIsYellowPage = yellowPage;
    }
}
