/*
 * Chooses a BaseEventExecutor for an incoming Intent by inspecting its "message" and "action"
 * extras. The checks run in a fixed order. An empty message yields NapEventExecutor. A
 * choiceInfo.choiceEventName of parkingSuggest yields ParkingSuggestEventExecutor. An action of
 * exitApp yields ActionReportEventExecutor. Otherwise the message's header name selects the
 * executor. A new instance is created on every call, and an unlisted header name yields null,
 * which callers must handle.
 */
package com.huawei.hiassistant.platform.framework.service.handle;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.platform.framework.decision.DecisionIntentBuilder;

/**
 * msg executor 工厂类
 */
public class EventExecutorFactory {
    /**
     * 创建对应需要处理msg
     *
     * @param intent intent
     * @return 不同的msgExecutor
     */
    public static BaseEventExecutor createExecutor(Intent intent) {
        String messageStr = SecureIntentUtil.getSecureIntentString(intent, "message", "");
        KitLog.debug("EventExecutorFactory", "message =" + messageStr);
        // Checked first so the JSON parsing below never receives an empty string.
        if (TextUtils.isEmpty(messageStr)) {
            KitLog.warn("EventExecutorFactory", "parseMsgType message is null, nap msg");
            return new NapEventExecutor();
        }
        if (isParkingSuggest(messageStr)) {
            KitLog.info("EventExecutorFactory", "parking suggest msg");
            return new ParkingSuggestEventExecutor();
        }
        // The exitApp action is tested after the parking check, so a parking-suggest message
        // carrying this action still goes to ParkingSuggestEventExecutor.
        if (TextUtils.equals(SecureIntentUtil.getSecureIntentString(intent, "action", ""), "exitApp")) {
            KitLog.info("EventExecutorFactory", "exit app msg");
            return new ActionReportEventExecutor();
        }
        String msgName = DecisionIntentBuilder.getHeaderName(messageStr);
        KitLog.info("EventExecutorFactory", "parseMsgType headerName msg is : " + msgName);
        // Matching is exact and case-sensitive: "FatigueDriving", "LowBattery" and "TriggerRule"
        // start with capitals, while "phoneForgetting" does not. Several names share one executor
        // class.
        switch (msgName) {
            case "phoneForgetting":
                return new PhoneForgettingEventExecutor();
            case "FatigueDriving":
            case "updateReminder":
                return new FatigueDrivingEventExecutor();
            case "LowBattery":
                return new FatigueDrivingEventExecutor();
            case "robotActiveInteraction":
            case "robotActiveChat":
            case "robotActiveTopicRecommendation":
                return new RobotEventExecutor();
            case "headlightReminder":
                return new HeadlightReminderEventExecutor();
            case "TriggerRule":
                return new TriggerRuleEventExecutor();
            case "ttsBroadcast":
                return new TtsEventExecutor();
            case "actionConfirm":
            case "actionChoice":
            case "navigationAddressSearch":
            case "navigationAddressShare":
            case "navigationRouteShare":
            case "navigationVolumeDetection":
                return new ActionReportEventExecutor();
            case "commutingRoadConditions":
                return new ActionReportEventExecutor();
            case "napMode":
                return new ActionReportEventExecutor();
            case "carChargingHabits":
                return new CarChargingHabitsEventExecutor();
            // Any header not listed returns null rather than a fallback executor.
            default:
                return null;
        }
    }

    /**
     * 判断是否是抢停车位推荐
     *
     * @param message 唤醒的msg
     * @return true of false
     */
    private static boolean isParkingSuggest(String message) {
        // Walks from the root to choiceInfo and then to choiceEventName. The chain ends in false
        // when parseJsonObject yields nothing, when a key is missing, or when a level has the
        // wrong JSON kind. For example, choiceInfo being a string or choiceEventName being an
        // object both fail a filter and give false.
        boolean isParkingSuggest = DecisionIntentBuilder.parseJsonObject(message)
            .map(EventExecutorFactory::getChoiceInfo)
            .filter(JsonElement::isJsonObject)
            .map(JsonElement::getAsJsonObject).map(EventExecutorFactory::getChoiceEventName)
            .filter(JsonElement::isJsonPrimitive)
            .map(JsonElement::getAsString)
            .map(EventExecutorFactory::isParkingSuggestEvent).orElse(false);
        if (!isParkingSuggest) {
            KitLog.info("EventExecutorFactory", "not parking suggest event");
        }
        return isParkingSuggest;
    }

    private static JsonElement getChoiceInfo(JsonObject rootObj) {
        return rootObj.get("choiceInfo");
    }

    private static JsonElement getChoiceEventName(JsonObject choiceInfo) {
        return choiceInfo.get("choiceEventName");
    }

    /**
     * Returns a boxed Boolean so it fits the Optional chain that ends in orElse(false). The
     * comparison is exact and case-sensitive.
     */
    private static Boolean isParkingSuggestEvent(String choiceEventName) {
        KitLog.info("EventExecutorFactory", "choiceEventName " + choiceEventName);
        return TextUtils.equals(choiceEventName, "parkingSuggest");
    }
}
