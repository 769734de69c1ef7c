/*
 * Decides whether a result names a skill token and intent that the hiai side does not support,
 * using a domain list read from an asset file. The list is read and parsed with Gson once, when
 * the class is initialized, and kept in a static field. shouldIntercept reads the skill token and
 * intent name from the response's IDS context and looks for a list entry that holds both.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.interceptor;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiassistant.platform.base.bean.recognize.IdsContext;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.util.FileUtil;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Intercepts results whose skill token and intent are not in the hiai supported domain list.
 */
public class CloudOnlyDomainInterceptor {
    private static final String TAG = "CloudOnlyDomainInterceptor";
    private static final String DOMAIN_LIST_ASSETS_PATH = "hiai_support_domain_list.json";
    private static List<SupportDomain> supportedDomains = new ArrayList<>();

    static {
        KitLog.debug(TAG, "load hiaiSupportDomainBeanList start.");
        // The app context from IAssistantConfig must be available before this class is first used,
        // since this static block runs at class initialization.
        String data = FileUtil.readConfigFromAsset(IAssistantConfig.getInstance().getAppContext(), DOMAIN_LIST_ASSETS_PATH);
        supportedDomains = GsonUtils.getGson().fromJson(data, new TypeToken<List<SupportDomain>>() {
        }.getType());
        KitLog.debug(TAG, "load hiaiSupportDomainBeanList end, size: " + supportedDomains.size());
    }

    /**
     * shouldIntercept
     *
     * @param response response
     * @return true if the skill token and intent name are set but not supported by hiai
     */
    public static boolean shouldIntercept(VoiceKitMessage response) {
        if (response == null) {
            KitLog.info(TAG, "response is null");
            return false;
        }
        String skillToken = Optional.ofNullable(response.getIdsContext()).map(CloudOnlyDomainInterceptor::extractSkillToken).orElse("");
        String intentName = Optional.ofNullable(response.getIdsContext()).map(CloudOnlyDomainInterceptor::extractIntentName).orElse("");
        // A result without a skill token or without an intent is never intercepted, whatever the
        // list holds.
        if (TextUtils.isEmpty(skillToken) || TextUtils.isEmpty(intentName)) {
            KitLog.info(TAG, "skillToken or intentName is empty.");
            return false;
        }
        // An entry matches only when its token equals the result's token and its intent names
        // contain the intent. Example: with an entry {token t, intents [A, B]}, the pair (t, A)
        // returns false and (t, C) returns true. With an empty list, every result that has both
        // values is intercepted.
        for (SupportDomain domain : supportedDomains) {
            if (TextUtils.equals(domain.getSkillToken(), skillToken) && domain.getIntentNames().contains(intentName)) {
                return false;
            }
        }
        KitLog.info(TAG, "intercept success: [skillToken: " + skillToken + ", intentName: " + intentName + "]");
        return true;
    }

    /**
     * Returning null makes the Optional in shouldIntercept empty, so a missing kvData ends up as
     * "".
     */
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

    /**
     * Entry of the supported domain list: a skill token and its intent names.
     */
    static class SupportDomain {
        @SerializedName("skillToken")
        private String skillToken;

        @SerializedName("intentNames")
        private List<String> intentNames = new ArrayList<>();

        public String getSkillToken() {
            return this.skillToken;
        }

        public List<String> getIntentNames() {
            return this.intentNames;
        }
    }
}
