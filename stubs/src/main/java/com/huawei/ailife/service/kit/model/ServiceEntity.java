/*
 * Stand-in for the smart-home kit's service of a profile (com.huawei.ailife.service.kit.model.ServiceEntity).
 */
package com.huawei.ailife.service.kit.model;

/**
 * One service of a device profile: its id and its data as JSON text.
 */
public class ServiceEntity {
    private String serviceId;

    private String data;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
