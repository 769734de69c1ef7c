/*
 * Plain mutable record of a resource's origin id, id, URI and data version, with a toString for
 * logging.
 */
package com.huawei.hiassistant.platform.base.bean;

public class ResourceRecord {
    private int dataVersion;
    private long originId;
    private String resId;
    private String resUri;

    /**
     * Override this interface and return string info of resource record.
     *
     * @return this resource record string
     */
    public String toString() {
        // Capacity 0 just starts the builder empty; it grows as fields are appended. A record with
        // only originId 7 set prints "originId: 7, resUri: null, resId: null, dataVersion: 0",
        // since unset strings print as null.
        StringBuilder stringBuilder = new StringBuilder(0);
        stringBuilder.append("originId: ").append(this.originId);
        stringBuilder.append(", resUri: ").append(this.resUri);
        stringBuilder.append(", resId: ").append(this.resId);
        stringBuilder.append(", dataVersion: ").append(this.dataVersion);
        return stringBuilder.toString();
    }

    public int getDataVersion() {
        return this.dataVersion;
    }

    public long getOriginId() {
        return this.originId;
    }

    public String getResId() {
        return this.resId;
    }

    public String getResUri() {
        return this.resUri;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    public void setOriginId(long originId) {
        this.originId = originId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setResUri(String resUri) {
        this.resUri = resUri;
    }
}
