/*
 * A directive payload tagged ContactSelect in the Communication name space. It holds a list of
 * contacts, and each contact carries a contact id, a display name and a phone number id, all read
 * by Gson from their annotated keys.
 */
package com.huawei.deviceai.message.phone;

import com.google.gson.annotations.SerializedName;
import com.huawei.deviceai.message.Payload;
import com.huawei.deviceai.message.annotation.DirectiveInfo;

import java.util.List;

@DirectiveInfo(name = "ContactSelect", nameSpace = "Communication")
public class ContactNameFindResult extends Payload {
    /**
     * It has no annotation, so Gson reads it from the key contactList. It is null when that key is
     * absent.
     */
    private List<ContactName> contactList;

    public List<ContactName> getContactNames() {
        return contactList;
    }

    /**
     * The setter for contactList is named setPlaces, while its getter is getContactNames.
     */
    public void setPlaces(List<ContactName> contactList) {
        this.contactList = contactList;
    }

    public static class ContactName {
        @SerializedName("contactId")
        private String mContactId;

        @SerializedName("contactName")
        private String mContactName;

        @SerializedName("phoneNumberId")
        private String mPhoneNumberId;

        public String getContactId() {
            return mContactId;
        }

        public String getContactName() {
            return mContactName;
        }

        public String getPhoneNumberId() {
            return mPhoneNumberId;
        }

        public void setContactId(String mContactId) {
            this.mContactId = mContactId;
        }

        public void setContactName(String mContactName) {
            this.mContactName = mContactName;
        }

        public void setPhoneNumberId(String mPhoneNumberId) {
            this.mPhoneNumberId = mPhoneNumberId;
        }
    }
}
