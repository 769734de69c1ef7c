package com.huawei.hiassistant.platform.commonaction;

import com.huawei.hiassistant.platform.base.module.ActionsManagerInterface;
import com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.deeplink.DeeplinkActionGroup;
import com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.messenger.CourierExActionGroup;
import com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.messenger.MessengerActionGroup;
import com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.omt.OmtActionGroup;
import com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.provider.ProviderActionGroup;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The platform's own command actions (Command.Provider, Deeplink, Omt, Messenger, CourierEx,
 * CheckFaExist). AllActionsManager creates it by name and registers it before the app's managers,
 * so an app's action of the same name replaces the one here.
 */
public class CommonActionsManager implements ActionsManagerInterface {
    private Map<String, Method> actionMethods;

    @Override
    public void init() {
        actionMethods = new HashMap<>();
        actionMethods.putAll(collectActions(ProviderActionGroup.class));
        actionMethods.putAll(collectActions(DeeplinkActionGroup.class));
        actionMethods.putAll(collectActions(OmtActionGroup.class));
        actionMethods.putAll(collectActions(MessengerActionGroup.class));
        actionMethods.putAll(collectActions(CourierExActionGroup.class));
    }

    @Override
    public Map<String, Method> getActionMethods() {
        // Null until init() has run.
        return actionMethods;
    }
}
