package com.huawei.ids.pdk;

import java.util.Map;
import java.util.Optional;

/**
 * What the data service tells the server about its caller: the app, the access keys and the
 * device. It is set once through EnvironmentUtil.setIdsContext.
 */
public class IdsContext {
    private String appName;

    private String appVersion;

    private String accessUrl;

    private String environment;

    private String deviceCategory;

    private String accessAk;

    private String accessSk;

    private String token;

    private String language;

    private String locate;

    private String anonymousDeviceId;

    private Map<String, String> extensionHeadMap;

    /**
     * @return the calling app's package name
     */
    public String getAppName() {
        return appName;
    }

    /**
     * @return the calling app's version name
     */
    public String getAppVersion() {
        return appVersion;
    }

    /**
     * @return the access server url, null to look it up
     */
    public String getAccessUrl() {
        return accessUrl;
    }

    /**
     * @return the server environment, for the GRS service key
     */
    public String getEnvironment() {
        return environment;
    }

    /**
     * @return the device category sent to the server
     */
    public String getDeviceCategory() {
        return deviceCategory;
    }

    /**
     * @return the access key
     */
    public String getAccessAk() {
        return accessAk;
    }

    /**
     * @return the access secret
     */
    public String getAccessSk() {
        return accessSk;
    }

    /**
     * @return the access token
     */
    public String getToken() {
        return token;
    }

    /**
     * @return the language sent to the server
     */
    public String getLanguage() {
        return language;
    }

    /**
     * @return the region sent to the server
     */
    public String getLocate() {
        return locate;
    }

    /**
     * @return the anonymous device id, if there is one
     */
    public Optional<String> getAnonymousDeviceId() {
        return Optional.ofNullable(anonymousDeviceId);
    }

    /**
     * @return extra headers for the server request
     */
    public Map<String, String> getExtensionHeadMap() {
        return extensionHeadMap;
    }
}
