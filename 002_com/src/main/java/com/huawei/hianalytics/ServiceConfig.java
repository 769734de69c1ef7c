/*
 * Mutable settings for one analytics service: switches, report endpoint and level, headers, region
 * data, retention and upload intervals, and a CacheConfig. Setters assign fields directly with no
 * checks. The copy constructor duplicates another instance through those setters.
 */
package com.huawei.hianalytics;

import java.util.Map;

public class ServiceConfig {
    /**
     * Starts non-null but can be set to null later; getCacheConfig covers that case.
     */
    public CacheConfig cacheConfig = new CacheConfig();

    /**
     * This is a boxed Boolean, as are maintEnabled and operEnabled, so these three flags can also
     * be null, unlike the primitive switches.
     */
    public Boolean collectEnabled;

    public String country;

    public boolean debugMode = false;

    public String extraInfo = "";

    public Map<String, String> headers;

    public Boolean maintEnabled;

    public Boolean operEnabled;

    public String region;

    public String reportUrl;

    public int reportLevel = 1;
    public boolean reportEnabled;

    public String channel;
    public String appId;
    public boolean cacheEnabled;
    public String packageName;
    public int retentionDays = 30;
    public int uploadIntervalDays = 7;
    public String serviceTag;
    public String serverUrl;

    public ServiceConfig() {
    }

    public void setCollectEnabled(Boolean collectEnabled) {
        this.collectEnabled = collectEnabled;
    }

    public void setMaintEnabled(Boolean maintEnabled) {
        this.maintEnabled = maintEnabled;
    }

    public void setOperEnabled(Boolean operEnabled) {
        this.operEnabled = operEnabled;
    }

    /**
     * There is no range check, so any int, including zero or a negative value, is stored as given.
     */
    public void setReportLevel(int reportLevel) {
        this.reportLevel = reportLevel;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setReportEnabled(boolean reportEnabled) {
        this.reportEnabled = reportEnabled;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public void setServiceTag(String serviceTag) {
        this.serviceTag = serviceTag;
    }

    public void setUploadIntervalDays(int uploadIntervalDays) {
        this.uploadIntervalDays = uploadIntervalDays;
    }

    public void setRetentionDays(int retentionDays) {
        this.retentionDays = retentionDays;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * When the field is null, a fresh CacheConfig is returned but not stored, so changes made to
     * it are lost and the next call returns another new object.
     */
    public CacheConfig getCacheConfig() {
        if (this.cacheConfig == null) {
            return new CacheConfig();
        }
        return this.cacheConfig;
    }

    /**
     * Shallow copy: cacheConfig and headers are shared by reference, so editing the source's
     * CacheConfig or header map also changes the copy. A null argument throws NullPointerException
     * at the first field read.
     */
    public ServiceConfig(ServiceConfig serviceConfig) {
        cacheConfig = serviceConfig.cacheConfig;
        setReportEnabled(serviceConfig.reportEnabled);
        setChannel(serviceConfig.channel);
        setAppId(serviceConfig.appId);
        setRegion(serviceConfig.region);
        setReportUrl(serviceConfig.reportUrl);
        setExtraInfo(serviceConfig.extraInfo);
        setServerUrl(serviceConfig.serverUrl);
        setCacheEnabled(serviceConfig.cacheEnabled);
        setRetentionDays(serviceConfig.retentionDays);
        setUploadIntervalDays(serviceConfig.uploadIntervalDays);
        setDebugMode(serviceConfig.debugMode);
        setHeaders(serviceConfig.headers);
        setServiceTag(serviceConfig.serviceTag);
        setMaintEnabled(serviceConfig.maintEnabled);
        setOperEnabled(serviceConfig.operEnabled);
        setCollectEnabled(serviceConfig.collectEnabled);
        setReportLevel(serviceConfig.reportLevel);
        setCountry(serviceConfig.country);
        // packageName has no setter, so it is assigned directly.
        packageName = serviceConfig.packageName;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
