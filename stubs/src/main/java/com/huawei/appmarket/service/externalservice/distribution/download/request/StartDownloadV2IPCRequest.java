/*
 * Stand-in for the maker's app store download service: a request to it.
 */
package com.huawei.appmarket.service.externalservice.distribution.download.request;

/**
 * A download service request.
 */
public class StartDownloadV2IPCRequest {
    private String packageName;

    public void setPackageName(String value) {
        packageName = value;
    }

    private String installType;

    public void setInstallType(String value) {
        installType = value;
    }
}
