package com.huawei.draleria.systemui.notification.msg.sms;

import android.graphics.drawable.Drawable;

/**
 * 联系人信息：联系人id、名称、号码和头像
 */
public class Contact {
    private final long contactId;
    private String name;
    private final String number;
    private Drawable photo;

    /**
     * 构造联系人
     *
     * @param contactId 联系人id，不在通讯录中时为0
     * @param name 名称
     * @param number 号码
     */
    public Contact(long contactId, String name, String number) {
        this.contactId = contactId;
        this.name = name;
        this.number = number == null ? "" : number;
    }

    public long getContactId() {
        return contactId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public Drawable getPhoto() {
        return photo;
    }

    public void setPhoto(Drawable photo) {
        this.photo = photo;
    }
}
