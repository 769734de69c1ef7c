/*
 * Flags results whose intent belongs to a fixed set for which the hiai result has low priority.
 * shouldIntercept reads the skill token and intent name from the response's IDS context. It
 * returns true on the first of three checks that matches, and holds no state beyond the constant
 * navigation list.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.interceptor;

import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.recognize.IdsContext;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class HiaiLowPriorityInterceptor {
    private static final String TAG = "HiaiLowPriorityInterceptor";

    /**
     * Navigation related intents.
     */
    private static final List<String> navigateIntents =
            Arrays.asList("NAVIGATE",
                    "SEARCH_LOCATION",
                    "SEARCH_ROUTE",
                    "ADD_PATH_POINT",
                    "SEARCH_LOCATION_ONTHEWAY",
                    "CHANGE_NAVIGATE_DESTINATION",
                    "CHANGE_DESTINATION",
                    "CHECK_MY_LOCATION");

    /**
     * shouldIntercept
     *
     * @param response response
     * @return true if the hiai result has low priority for this intent
     */
    public static boolean shouldIntercept(VoiceKitMessage response) {
        if (response == null) {
            KitLog.info(TAG, "response is null");
            return false;
        }
        // A missing IDS context or kvData becomes "", which matches none of the checks, so such
        // results return false.
        String skillToken = Optional.ofNullable(response.getIdsContext())
                .map(HiaiLowPriorityInterceptor::extractSkillToken).orElse("");
        String intentName = Optional.ofNullable(response.getIdsContext())
                .map(HiaiLowPriorityInterceptor::extractIntentName).orElse("");
        // SEARCH_LOCATION is also in the navigation list, so with any other skill token it still
        // returns true, only with a different log line. PLAY_MUSIC returns true only under this
        // clarify token.
        if (TextUtils.equals(skillToken, "huawei.intent.clarify")
                && (TextUtils.equals(intentName, "PLAY_MUSIC")
                || TextUtils.equals(intentName, "SEARCH_LOCATION"))) {
            KitLog.info(TAG, "active service.");
            return true;
        }
        // These four intents return true whatever the skill token is.
        if (TextUtils.equals(intentName, "CREATE_REMINDER")
                || TextUtils.equals(intentName, "CREATE_SCHEDULE")
                || TextUtils.equals(intentName, "CREATE_TODO")
                || TextUtils.equals(intentName, "UPDATE_APP")) {
            KitLog.info(TAG, "intentName=" + intentName);
            return true;
        }
        // Membership is an exact, case-sensitive string match against the navigation list.
        if (navigateIntents.contains(intentName)) {
            KitLog.info(TAG, "navigate business, intentName=" + intentName);
            return true;
        }
        return false;
    }

    private static String extractSkillToken(IdsContext idsContext) {
        if (idsContext.getKvData() == null) {
            return null;
        }
        return idsContext.getKvData().getSkillToken();
    }

    private static String extractIntentName(IdsContext idsContext) {
        if (idsContext.getKvData() == null) {
            return null;
        }
        return idsContext.getKvData().getIntentName();
    }
}
