/*
 * Stand-in for the maker's app store installer service: base of its responses, with the result
 * code.
 */
package com.huawei.appgallery.marketinstallerservice.internal.framework.storekit.bean;

/**
 * A store response.
 */
public class ResponseBean {
    @InstallerNetTransmission
    private int rtnCode;
}
