/*
 * Holds the fields common to the reporters built on BaseFaultReporter, and subclasses add their
 * own fields and extend reset.
 */
package com.huawei.hiassistant.platform.base.report.fault;

public class BaseFaultRecord {
    private String appPkgName;

    private String appVersion;

    private String description;

    /**
     * -1000 marks an error code that was never set, and reset returns to it.
     */
    private int errorCode = -1000;

    /**
     * reset does not touch this field, and like appPkgName and appVersion it keeps its value
     * across reports.
     */
    private String kitVersion = "11.2.5.309";

    /**
     * Restores the error code and description to their defaults.
     */
    public void reset() {
        errorCode = -1000;
        description = "";
    }

    public String getAppPkgName() {
        return appPkgName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDescription() {
        return description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getKitVersion() {
        return kitVersion;
    }

    /**
     * The setters here return BaseFaultRecord, so in a chain call the subclass setters before
     * these.
     */
    public BaseFaultRecord setAppPkgName(String appPkgNameParam) {
        appPkgName = appPkgNameParam;
        return this;
    }

    public BaseFaultRecord setAppVersion(String appVersionParam) {
        appVersion = appVersionParam;
        return this;
    }

    public BaseFaultRecord setDescription(String descriptionParam) {
        description = descriptionParam;
        return this;
    }

    public BaseFaultRecord setErrorCode(int errorCodeParam) {
        errorCode = errorCodeParam;
        return this;
    }
}
