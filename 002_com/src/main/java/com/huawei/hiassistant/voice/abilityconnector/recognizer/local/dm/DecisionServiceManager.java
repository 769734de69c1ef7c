/*
 * Forwards requests to the decision service obtained from the module factory. sendDecisionLog
 * wraps one learning record in a single-element JSON array and sends it as a log event.
 * callDecisionService unpacks a parameter bean into an event call with a callback and a timeout. A
 * lazily created singleton is the only way to reach these methods.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.local.dm;

import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.DecisionServiceParams;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.module.ability.DecisionCallbackAdapter;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.PropertyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DecisionServiceManager {
    private static final String TAG = "DecisionServiceManager";

    private static final Object LOCK = new Object();

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile DecisionServiceManager instance;

    public static DecisionServiceManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new DecisionServiceManager();
                }
            }
        }
        return instance;
    }

    public void sendDecisionLog(DecisionLearnParam learnParam) {
        KitLog.debug(TAG, "DecisionService log");
        if (learnParam == null) {
            return;
        }
        // Logging is skipped when the PropertyUtil version check fails, so nothing is sent and no
        // error reaches the caller.
        if (!PropertyUtil.isGreaterThanEmuiEleven()) {
            KitLog.info(TAG, "10.x not support dsLog");
            return;
        }
        String eventName = "com.huawei.intent.dis.log";
        // callingPkg stays null when no config or app context is available, and the event is still
        // sent with a null package.
        String callingPkg = null;
        if (IAssistantConfig.getInstance() != null && IAssistantConfig.getInstance().getAppContext() != null) {
            callingPkg = IAssistantConfig.getInstance().getAppContext().getPackageName();
        }
        // The record is wrapped in a list so that logData is a JSON array with one element.
        List<DecisionLearnParam> learnParams = new ArrayList<>(1);
        learnParams.add(learnParam);
        String logData = GsonUtils.toJson(learnParams);
        Map<String, Object> extras = new HashMap<String, Object>(1);
        extras.put("logData", logData);
        KitLog.debug(TAG, "logData:{}", logData);
        // This overload takes the calling package and a boolean set to false, and unlike
        // callDecisionService it passes no callback or timeout.
        ModuleInstanceFactory.Ability.decisionService().executeEvent(eventName, callingPkg, extras, false);
    }

    public void callDecisionService(DecisionServiceParams dsInfo) {
        KitLog.debug(TAG, "callDecisionService");
        if (dsInfo == null) {
            KitLog.warn(TAG, "callDecisionService dsInfo is null");
            return;
        }
        String eventName = dsInfo.getEventName();
        if (TextUtils.isEmpty(eventName)) {
            KitLog.warn(TAG, "callDecisionService eventName is null");
            return;
        }

        String dataId = dsInfo.getDataId();
        Map<String, Object> extras = dsInfo.getExtras();
        DecisionCallbackAdapter callback = dsInfo.getCallback();
        long timeout = dsInfo.getTimeout();
        // The whole bean is serialised only for the debug log; the values actually sent are the
        // fields read above.
        String callDsData = GsonUtils.toJson(dsInfo);
        KitLog.debug(TAG, "callDsData:{}", callDsData);
        ModuleInstanceFactory.Ability.decisionService().executeEvent(eventName, dataId, extras, callback, timeout);
    }


    private DecisionServiceManager() {
    }

}
