/*
 * Adds three request values, distance, pagination and service type, to the coordinates inherited
 * from Location. Each setter stores the string it is given without parsing or checking it.
 */
package com.huawei.draleria.base.entity.recommendservice;

import com.huawei.draleria.base.entity.Location;

/**
 * Extends Location. RecommendRequestParams is request params.
 *
 */
public class RecommendRequestParams extends Location {
    /**
     * Only this field is protected rather than private, so subclasses can read or overwrite it
     * without going through the setter.
     */
    protected String mDistance;
    private String mPagination;
    private String mServiceType;

    public String getDistance() {
        return mDistance;
    }

    public String getPagination() {
        return mPagination;
    }

    public String getServiceType() {
        return mServiceType;
    }

    public void setDistance(String distance) {
        this.mDistance = distance;
    }

    public void setPagination(String pagination) {
        this.mPagination = pagination;
    }

    public void setServiceType(String serviceType) {
        this.mServiceType = serviceType;
    }
}
