/*
 * Gathers action managers found through VoiceServiceLoader and merges each one's name-to-Method
 * map into one shared map. The constructor only finds and orders the managers, putting any whose
 * simple class name is CommonActionsManager at the front, so getActionMethods stays empty until
 * initActionManagers has run. Managers are initialised in list order and putAll overwrites
 * existing keys. A method name supplied by both the common manager and a later manager therefore
 * resolves to the later manager's Method.
 */
package com.huawei.hiassistant.platform.framework.intentionexecutor;

import com.huawei.hiassistant.platform.base.VoiceServiceLoader;
import com.huawei.hiassistant.platform.base.module.ActionsManagerInterface;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 能力执行的Action执行器，每个能力有相应类名
 *
 */
public class AllActionsManager {

    private static final String TAG = "AllActionsManager";

    /**
     * Passed as the third argument of getServiceList, after the extension interface names; its
     * capacity of 1 matches the single entry added in the static block.
     */
    private static final List<String> commonActionsClassNames = new ArrayList<>(1);

    private static final List<String> extActionsClassNames = new ArrayList<>();

    static {
        commonActionsClassNames.add("com.huawei.hiassistant.platform.commonaction.CommonActionsManager");

        extActionsClassNames.add("com.huawei.hiassistant.platform.base.module.ExtActionsManagerInterface");
        extActionsClassNames.add("com.huawei.hiassistant.platform.base.module.ActionsManagerInterface");
    }

    private Map<String, Method> actionMethods = new HashMap<>();

    private List<ActionsManagerInterface> actionsManagers = new ArrayList<>();

    /**
     * constructor for ActionsManager
     */
    public AllActionsManager() {
        List<ActionsManagerInterface> serviceList = new VoiceServiceLoader<>(ActionsManagerInterface.class)
                .getServiceList(IAssistantConfig.getInstance().getAppContext(), extActionsClassNames, commonActionsClassNames);
        if (serviceList == null) {
            KitLog.warn(TAG, "AllActionsManager serviceList is null");
            return;
        }
        // When the loader returns null the list stays empty, so initActionManagers does nothing
        // and the method map remains empty.
        serviceList.forEach(this::registerActionManager);
    }

    /**
     * 注册ActionManager
     *
     * @param actionManager actionManager
     */
    private void registerActionManager(ActionsManagerInterface actionManager) {
        KitLog.debug(TAG, "registerActionManager, {}", actionManager.getClass().getSimpleName());
        // Matching is by simple name only, so a class with that name in any package is put at
        // index 0; if several match, the last one registered ends up first.
        if ("CommonActionsManager".equals(actionManager.getClass().getSimpleName())) {
            actionsManagers.add(0, actionManager);
        } else {
            actionsManagers.add(actionManager);
        }
    }

    /**
     * 初始化ActionManager
     */
    public void initActionManagers() {
        actionsManagers.forEach(this::initActionManager);
    }

    private void initActionManager(ActionsManagerInterface actionManager) {
        actionManager.init();
        // A null map is only logged, and that manager still counts as initialised;
        // getActionMethods is called twice, once for the check and once for the copy.
        if (actionManager.getActionMethods() != null) {
            actionMethods.putAll(actionManager.getActionMethods());
        } else {
            KitLog.warn(TAG, "methods is empty in ActionsManagerInterface: " + actionManager);
        }
    }

    /**
     * get ActionMethods
     *
     * @return return actionMethods
     */
    public Map<String, Method> getActionMethods() {
        // Returns the live internal map rather than a copy, so callers see and can change the
        // merged entries.
        return actionMethods;
    }
}
