package com.huawei.hiai.tts.common.grs;

/**
 * Service names, app name and key for lookups made through GrsClientHelper.
 */
public class GrsConstants {
    /**
     * grs服务名 grs 对应domain v2 服务
     */
    public static final String GRS_SERVICE_NAME_V2 = "aiengineTtsServicesV2";

    /**
     * grs应用名 domain v2 应用
     */
    public static final String GRS_APP_NAME_V2 = "commonService.aiengineTtsServices";

    /**
     * grs服务名 grs
     */
    public static final String GRS_SERVICE_NAME = "unifiedAccessService";

    /**
     * grs服务名应用key
     */
    public static final String GRS_SERVICE_KEY_V2 = "domainV2";
}
