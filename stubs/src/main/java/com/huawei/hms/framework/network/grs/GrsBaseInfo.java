/*
 * Stand-in for the maker's routing SDK (GRS): who asks for routes, and for which country.
 */
package com.huawei.hms.framework.network.grs;

/**
 * The asking app and its countries.
 */
public class GrsBaseInfo {
    private String appName;
    private String serCountry;
    private String issueCountry;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setSerCountry(String serCountry) {
        this.serCountry = serCountry;
    }

    public void setIssueCountry(String issueCountry) {
        this.issueCountry = issueCountry;
    }
}
