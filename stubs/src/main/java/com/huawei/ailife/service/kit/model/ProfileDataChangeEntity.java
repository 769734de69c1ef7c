/*
 * Stand-in for the smart-home kit's profile data change (com.huawei.ailife.service.kit.model.ProfileDataChangeEntity).
 */
package com.huawei.ailife.service.kit.model;

import java.util.List;

/**
 * The services of a profile whose data changed.
 */
public class ProfileDataChangeEntity {
    private List<ServiceEntity> services;

    public List<ServiceEntity> getServices() {
        return services;
    }

    public void setServices(List<ServiceEntity> services) {
        this.services = services;
    }
}
