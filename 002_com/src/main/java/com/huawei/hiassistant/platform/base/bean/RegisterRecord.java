package com.huawei.hiassistant.platform.base.bean;

/**
 * The registration of a resource with the data service: its id, version and the domain it is
 * registered for.
 */
public class RegisterRecord {
    private String resId;

    private int version;

    private String domain;

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
