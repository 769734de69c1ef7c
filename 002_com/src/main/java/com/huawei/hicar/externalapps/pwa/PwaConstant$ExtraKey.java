/*
 * String constants that share one browser-package prefix, each naming a setting such as start URL,
 * scope, display mode, text zoom, user agent or navigation. The interface has no methods, so
 * implementing or importing it only exposes these values.
 */
package com.huawei.hicar.externalapps.pwa;

public interface PwaConstant$ExtraKey {
    public static final String BROWER_SOURCE_KEY = "com.huawei.browser.source";
    public static final String BROWER_START_URL_KEY = "com.huawei.browser.start_url";
    public static final String BROWER_SCOPE_KEY = "com.huawei.browser.scope";
    public static final String BROWER_DISPLAY_MODE_KEY = "com.huawei.browser.display_mode";
    public static final String BROWER_MANIFEST_URL_KEY = "com.huawei.browser.manifest_url";
    public static final String BROWER_TEXT_ZOOM_KEY = "com.huawei.browser.text_zoom";
    public static final String BROWER_USER_AGENT_KEY = "com.huawei.browser.user_agent";
    public static final String BROWER_NAVIGATION_KEY = "com.huawei.browser.force_navigation";
    public static final String BROWER_FRIEND_SCOPE_KEY = "com.huawei.browser.friend_scope";
}
