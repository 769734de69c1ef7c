/*
 * Holds the header of a wake-up message: the inherited name and namespace plus a message ID and a
 * dialog request ID, with equality and hashing based only on name and namespace.
 */
package com.huawei.hiassistant.platform.base.bean.recognize.payload;

import android.text.TextUtils;

/**
 * wakeup header
 */
public class WakeUpHeader extends Header {
    private String dialogRequestId;

    private String messageId;

    public WakeUpHeader() {
    }

    /**
     * WakeUpHeader constructor
     *
     * @param name             name
     * @param nameSpace        name space
     * @param messageId        message ID
     * @param dialogRequestId  dialog request ID
     */
    public WakeUpHeader(String name, String nameSpace, String messageId, String dialogRequestId) {
        // Writes straight into the name and namespace fields inherited from Header; the
        // no-argument constructor leaves all four null.
        this.name = name;
        this.namespace = nameSpace;
        this.messageId = messageId;
        this.dialogRequestId = dialogRequestId;
    }

    public String getDialogRequestId() {
        return dialogRequestId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setDialogRequestId(String dialogRequestId) {
        this.dialogRequestId = dialogRequestId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public boolean equals(Object obj) {
        // Any Header subclass can compare equal, and the two IDs are ignored; TextUtils.equals
        // counts two nulls as equal.
        if (obj instanceof Header) {
            return TextUtils.equals(this.name, ((Header) obj).name)
                    && TextUtils.equals(this.namespace, ((Header) obj).namespace);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Concatenation turns a null into the text null, so a null name with a null namespace
        // hashes the string nullnull; headers that are equal under equals always build the same
        // string.
        return (name + namespace).hashCode();
    }
}
