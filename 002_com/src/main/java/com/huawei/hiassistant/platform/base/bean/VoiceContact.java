package com.huawei.hiassistant.platform.base.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact of the phone book that a voice request names.
 */
public class VoiceContact {
    private final long contactId;

    private final String displayName;

    private final List<String> allNumber = new ArrayList<>(1);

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

    /**
     * The contact's phone numbers; callers that read the phone book add them.
     *
     * @return the numbers, in the order the phone book gives them
     */
    public List<String> getAllNumber() {
        return allNumber;
    }
}
