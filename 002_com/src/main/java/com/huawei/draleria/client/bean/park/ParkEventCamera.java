/*
 * Park event that adds a file name to the base type and result, and puts it in front of the base
 * text in toString.
 */
package com.huawei.draleria.client.bean.park;

public class ParkEventCamera extends ParkEventBase {
    /**
     * Null until setFileName is called.
     */
    private String fileName;

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String filename) {
        this.fileName = filename;
    }

    @Override
    public String toString() {
        return "ParkEventCamera->mFileName: " + this.fileName + super.toString();
    }

    /**
     * Caller picks the type, unlike the other park events, which fix theirs.
     */
    public ParkEventCamera(@ParkEventBase.ParkEventType int type) {
        super(type);
    }
}
