/*
 * Root of the configuration JSON as parsed by Gson: the applications array and a top-level
 * services array, which GrsAnalysisManager appends to the first application's custom services.
 */
package com.huawei.hiai.tts.common.grs;

import java.util.List;

public class GrsConfigBean {
    private List<ApplicationBean> applications;
    private List<CustomServiceBean> services;

    public List<ApplicationBean> getApplications() {
        return applications;
    }

    public List<CustomServiceBean> getServices() {
        return services;
    }

    public void setApplications(List<ApplicationBean> applications) {
        this.applications = applications;
    }

    public void setServices(List<CustomServiceBean> services) {
        this.services = services;
    }
}
