/*
 * Turns navigation events into a request to the rule engine. Each event posts CURRENT_TIME_CLIENT
 * (2) plus an ID chosen by the event type, along with the event's own Bundle. init adds nothing,
 * and the explicit list here is never empty, so mDataIds is not used.
 */
package com.huawei.draleria.ruleengine.tigger.clients;

import android.os.Bundle;

import com.huawei.draleria.ruleengine.data.common.DataClientEnum;
import com.huawei.draleria.ruleengine.tigger.TriggerClientEnum;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航触发Client
 */
public class NavigationStatusTriggerClient extends AbstractTriggerClient {
    @Override
    public TriggerClientEnum getClientType() {
        return TriggerClientEnum.NAVIGATION_STATUS_TRIGGER;
    }

    @Override
    public void init() {

    }

    @Override
    public void onEventChange(Bundle bundle) {
        // A null bundle is logged and nothing is posted.
        if (bundle == null) {
            DraleRiaLog.warn("--module_RuleEngine NavigationStatusTriggerClient ", "the bundle is null.");
            return;
        }
        int navigationEventType = BundleUtils2.getInt(bundle, "navigation_evnet_type");
        List<Integer> dataListeners = new ArrayList<>(LIST_SIZE_DEFAULT);
        dataListeners.add(DataClientEnum.CURRENT_TIME_CLIENT.getValue());
        // Type 1 adds 3 and type 2 adds 4, while any other value leaves [2]. For example, type 2
        // gives [2, 4].
        if (navigationEventType == 1) {
            dataListeners.add(DataClientEnum.NAVIGATION_STATUS_CLIENT.getValue());
        }
        if (navigationEventType == 2) {
            dataListeners.add(DataClientEnum.DESTINATION_DISTANCE_CLIENT.getValue());
        }
        notifyDataClients(bundle, dataListeners);
    }
}
