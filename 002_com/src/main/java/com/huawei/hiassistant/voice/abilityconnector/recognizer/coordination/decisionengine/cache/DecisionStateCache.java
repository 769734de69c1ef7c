package com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.cache;

import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.decisionstatus.AbstractDecisionStatus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the onResult decision statuses of the dialog until the decision engine is reset.
 */
public class DecisionStateCache {
    private static final String TAG = "DecisionStateCache";

    private static final List<AbstractDecisionStatus> STATUSES = new CopyOnWriteArrayList<>();

    private DecisionStateCache() {
    }

    /**
     * Keeps a decided status.
     *
     * @param status the status
     */
    public static void cacheStatus(AbstractDecisionStatus status) {
        if (status == null) {
            return;
        }
        STATUSES.add(status);
        KitLog.debug(TAG, "cacheStatus size " + STATUSES.size());
    }

    /**
     * Drops every kept status.
     */
    public static void clear() {
        STATUSES.clear();
    }
}
