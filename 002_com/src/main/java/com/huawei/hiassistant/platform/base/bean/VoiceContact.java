package com.huawei.hiassistant.platform.base.bean;

/**
 * A contact of the phone book that a voice request names.
 */
public class VoiceContact {
    private final long contactId;

    private final String displayName;

    public VoiceContact(long contactId, String displayName) {
        this.contactId = contactId;
        this.displayName = displayName;
    }

    public long getContactId() {
        return contactId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
