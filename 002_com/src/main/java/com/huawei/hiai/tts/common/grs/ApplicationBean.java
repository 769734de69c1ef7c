/*
 * Holds one entry of the applications array that Gson parses from the configuration JSON; the
 * getters and setters only read and store the fields, with no checks.
 */
package com.huawei.hiai.tts.common.grs;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ApplicationBean {
    private int cacheControl;
    private String name;
    private List<String> services;
    /**
     * Gson binds the JSON key customservices here, while the other fields bind by their own names;
     * GrsAnalysisManager appends the top-level services to this list in place.
     */
    @SerializedName("customservices")
    private List<CustomServiceBean> customServices;

    public int getCacheControl() {
        return cacheControl;
    }

    public List<CustomServiceBean> getCustomServices() {
        return customServices;
    }

    public String getName() {
        return name;
    }

    public List<String> getServices() {
        return services;
    }

    public void setCacheControl(int cacheControl) {
        this.cacheControl = cacheControl;
    }

    public void setCustomServices(List<CustomServiceBean> customServices) {
        this.customServices = customServices;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setServices(List<String> services) {
        this.services = services;
    }
}
