/*
 * Holds a fixed whitelist of flight, express and logistics intent names and answers whether a
 * given intent is on it.
 */
package com.huawei.hiassistant.platform.commonaction.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class IntelligentUtil {
    /**
     * Initial capacity of the list, equal to the thirteen names added in the static block.
     */
    private static final int INTENT_NUMBER = 13;
    private static List<String> intentWhiteList = new ArrayList<>(INTENT_NUMBER);

    static {
        intentWhiteList.add("huawei.my.flight");
        intentWhiteList.add("flight.inquery");
        intentWhiteList.add("flight.departureTime");
        intentWhiteList.add("flight.gate");
        intentWhiteList.add("flight.checkIn");
        intentWhiteList.add("flight.terminal");
        intentWhiteList.add("flight.all");
        intentWhiteList.add("shopping.express");
        intentWhiteList.add("logistics.query");
        intentWhiteList.add("logistics.unsigned.query");
        intentWhiteList.add("logistics.signed.query");
        intentWhiteList.add("pendingorder.query");
        intentWhiteList.add("alllogistics.query");
    }

    private IntelligentUtil() {

    }

    /**
     * 判断是否是固定意图
     * @param intent 意图
     * @return 是否是固定意图
     */
    public static boolean isIntelligentIntent(String intent) {
        // Null and empty strings are rejected before the lookup; otherwise the match is exact and
        // case-sensitive, so "Flight.gate" returns false.
        if (TextUtils.isEmpty(intent)) {
            return false;
        }
        return intentWhiteList.contains(intent);
    }

}
