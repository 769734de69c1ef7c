/*
 * Rewrites identifiers by replacing every HUAWEI_NAME substring with HONOR_NAME, but only for
 * values on one of four fixed lists. Anything else, including null or empty input, is returned
 * unchanged. Package names and actions must match a list entry exactly, while deep links and
 * provider URIs only need to start with a listed prefix.
 */
package com.huawei.hiassistant.platform.base.util.common;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class HonorNameManager {

    private static final String HUAWEI_NAME = "huawei";

    private static final String HONOR_NAME = "hihonor";

    /**
     * This list and ACTION_WHITE_LIST are matched exactly with List.contains, so comparison is
     * case-sensitive.
     */
    private static final List<String> PACKAGE_NAMES_WHITE_LIST = Arrays.asList("com.huawei.android.instantshare",
            "com.huawei.android.airsharing", "com.huawei.camera", "camera.huawei.com", "com.huawei.notepad",
            "com.huawei.android.FMRadio", "com.huawei.calendar", "com.huawei.email", "com.huawei.android.hwouc",
            "com.huawei.systemmanager", "com.huawei.fmradio.auto", "com.huawei.music.car");

    private static final List<String> ACTION_WHITE_LIST = Arrays.asList("com.huawei.settings.HiVoiceCommandService",
            "huawei.service.notepad.action.hivoiceinteraction", "huawei.intent.action.HwHiVoiceSearchService",
            "com.huawei.media.action.VOICE_CAPTURE");

    private static final List<String> DEEPLINK_WHITE_LIST = Arrays.asList(
            "hwfmradio://com.huawei.android.FMRadio/", "camera://camera.huawei.com/");

    private static final List<String> PROVIDER_WHITE_LIST = Arrays.asList("content://com.huawei.contacts.app/");

    /**
     * for honor distinguish
     *
     * @param action action
     * @return honorPackageName
     */
    public static String getHonorAction(String action) {
        if (!TextUtils.isEmpty(action) && ACTION_WHITE_LIST.contains(action)) {
            // String.replace changes every occurrence, not just the first.
            return action.replace(HUAWEI_NAME, HONOR_NAME);
        }
        return action;
    }

    /**
     * 获取honor的deepLink
     *
     * @param deeplink deepLink
     * @return honorPackageName
     */
    public static String getHonorDeepLinkUrl(String deeplink) {
        if (TextUtils.isEmpty(deeplink)) {
            return deeplink;
        }
        // Matches by prefix: any deep link beginning with a listed prefix is rewritten, whatever
        // path or query follows, and the replacement also applies to that trailing part.
        for (String prefix : DEEPLINK_WHITE_LIST) {
            if (deeplink.startsWith(prefix)) {
                return deeplink.replace(HUAWEI_NAME, HONOR_NAME);
            }
        }
        return deeplink;
    }

    /**
     * for honor distinguish
     *
     * @param packageName packageName
     * @return honorPackageName
     */
    public static String getHonorPackageName(String packageName) {
        if (!TextUtils.isEmpty(packageName) && PACKAGE_NAMES_WHITE_LIST.contains(packageName)) {
            return packageName.replace(HUAWEI_NAME, HONOR_NAME);
        }
        return packageName;
    }


    /**
     * 获取honor的ProviderUri
     *
     * @param uri uri
     * @return honorPackageName
     */
    public static String getHonorProviderUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return uri;
        }
        // Uses the same prefix rule as deep links; a URI that merely contains a listed entry
        // somewhere else is not rewritten.
        for (String prefix : PROVIDER_WHITE_LIST) {
            if (uri.startsWith(prefix)) {
                return uri.replace(HUAWEI_NAME, HONOR_NAME);
            }
        }
        return uri;
    }

    /**
     * The private constructor prevents instantiation, since only static methods are used.
     */
    private HonorNameManager() {
    }
}
