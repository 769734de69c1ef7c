package com.huawei.hiassistant.platform.base.bean;

/**
 * Parameters of an ability form card that an app returns with its result: which ability of which
 * bundle draws the form, its name, snapshot, size and call parameters. The field names are the JSON
 * keys Gson reads; unset values stay null.
 */
public class FaCardParams {
    private String bundleName;

    private String moduleName;

    private String abilityName;

    private String formName;

    private String snapshotUrl;

    private String dimension;

    private String callParams;

    public String getBundleName() {
        return bundleName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getAbilityName() {
        return abilityName;
    }

    public String getFormName() {
        return formName;
    }

    public String getSnapshotUrl() {
        return snapshotUrl;
    }

    public String getDimension() {
        return dimension;
    }

    public String getCallParams() {
        return callParams;
    }
}
