/*
 * Singleton that starts and stops the platform's modules by creating each from a fully qualified
 * class name through reflection and registering it on the framework message bus. startMinimal
 * brings up only the controller and the commander. startAll does the same, resets shared flow and
 * state, creates the ability connector and the remaining modules, then initialises resources. The
 * modules list records what has been started and, under LOCK, stops initModule from creating a
 * module twice. cleanupAll destroys the ability connector and the data-acquisition module, then
 * cleans up resources, leaving the other modules registered.
 */
package com.huawei.hiassistant.platform.framework.commander.bootstrap;

import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.commonrejection.CommonRejection;
import com.huawei.hiassistant.platform.base.fullduplex.FullDuplex;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.module.PlatformModule;
import com.huawei.hiassistant.platform.base.module.ability.ManageAbilityInterface;
import com.huawei.hiassistant.platform.base.module.ability.PseudoManageAbilityProxy;
import com.huawei.hiassistant.platform.base.northinterface.VoiceKitSdkListener;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.VisibleInfoCacheManager;
import com.huawei.hiassistant.platform.framework.bus.FrameworkBus;
import com.huawei.hiassistant.platform.framework.bus.msg.MessageHandlerInterface;
import com.huawei.hiassistant.platform.framework.commander.manager.ResourceManager;
import com.huawei.hiassistant.platform.framework.commander.flow.BusinessFlowStateManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 *  platform boot class
 *
 */
public class PlatformBootstrap {
    private static final String TAG = "HiAssistantPlatformBootstrap";

    /**
     * Static lock held around every read and change of modules, so concurrent starts cannot
     * register the same module twice.
     */
    private static final Object LOCK = new Object();

    /**
     * Module-to-class-name map, filled once in the constructor and never changed afterwards; as a
     * HashMap it iterates in no fixed order.
     */
    private Map<PlatformModule, String> moduleClassNames;
    /**
     * Modules counted as started; initModule, destroyModule and initAbilityConnector test
     * membership here, and the ability connector is listed without being registered on the bus.
     */
    private List<PlatformModule> modules;
    private VoiceKitSdkListener listener;

    public VoiceKitSdkListener getListener() {
        return listener;
    }

    public void setListener(VoiceKitSdkListener listener) {
        this.listener = listener;
    }

    private PlatformBootstrap() {
        moduleClassNames = new HashMap<>();
        modules = new ArrayList<>();
        initModuleClassNames();
    }

    /**
     * Holder idiom: the JVM initialises INSTANCE once, on the first getInstance call, with no
     * explicit locking.
     */
    private static class InstanceHolder {
        private static final PlatformBootstrap INSTANCE = new PlatformBootstrap();
    }

    public static PlatformBootstrap getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Each name is resolved with Class.forName, so a listed class that is renamed or moved makes
     * its module fail to start, with an error logged rather than thrown.
     */
    private void initModuleClassNames() {
        String assistantCommander = "com.huawei.hiassistant.platform.framework.commander.AssistantCommander";
        moduleClassNames.put(PlatformModule.ASSISTANT_COMMANDER, assistantCommander);

        String assistantController = "com.huawei.hiassistant.platform.framework.commander.AssistantController";
        moduleClassNames.put(PlatformModule.ASSISTANT_CONTROLLER, assistantController);

        String dataAcquisition = "com.huawei.hiassistant.platform.framework.dataacquisition.DataAcquisitionMgr";
        moduleClassNames.put(PlatformModule.DATA_ACQUISITION, dataAcquisition);

        String dataProcess = "com.huawei.hiassistant.platform.framework.dataprocess.DataProcess";
        moduleClassNames.put(PlatformModule.DATA_PROCESS, dataProcess);

        String intentionUnderstand = "com.huawei.hiassistant.platform.framework.intentionunderstand.IntentionUnderstand";
        moduleClassNames.put(PlatformModule.INTENTION_UNDERSTAND, intentionUnderstand);

        String intentionHandler = "com.huawei.hiassistant.platform.framework.intentionhandler.IntentionHandler";
        moduleClassNames.put(PlatformModule.INTENTION_HANDLER, intentionHandler);

        String intentionExecutor = "com.huawei.hiassistant.platform.framework.intentionexecutor.IntentionExecutor";
        moduleClassNames.put(PlatformModule.INTENTION_EXECUTOR, intentionExecutor);

        String abilityConnector = "com.huawei.hiassistant.platform.framework.abilityconnector.AbilityConnectorCreator";
        moduleClassNames.put(PlatformModule.ABILITY_CONNECTOR, abilityConnector);

        String northInterface = "com.huawei.hiassistant.platform.framework.northinterface.NorthInterface";
        moduleClassNames.put(PlatformModule.NORTH_INTERFACE, northInterface);

        String wakeUp = "com.huawei.hiassistant.platform.framework.wakeup.WakeupMgr";
        moduleClassNames.put(PlatformModule.WAKE_UP, wakeUp);

        String voiceKitService = "com.huawei.hiassistant.platform.framework.service.handle.VoiceKitServiceHandler";
        moduleClassNames.put(PlatformModule.VOICE_KIT_SERVICE, voiceKitService);
    }

    private static boolean isMessageHandler(Object object) {
        return object instanceof MessageHandlerInterface;
    }

    private static MessageHandlerInterface toMessageHandler(Object object) {
        return (MessageHandlerInterface) object;
    }

    /**
     * startMinimal runs first, so the controller and commander exist before the reset and the
     * other modules; calling startAll after startMinimal does not recreate them, because
     * initModule skips listed modules.
     */
    public void startAll() {
        KitLog.debug(TAG, "[platform init] startAll");
        startMinimal();
        resetEnv();
        initModules();
        initResources();
        KitLog.debug(TAG, "[platform init] start complete");
    }

    public void startMinimal() {
        KitLog.debug(TAG, "[platform init] startMinimal");
        initModule(moduleClassNames.get(PlatformModule.ASSISTANT_CONTROLLER), PlatformModule.ASSISTANT_CONTROLLER);
        initModule(moduleClassNames.get(PlatformModule.ASSISTANT_COMMANDER), PlatformModule.ASSISTANT_COMMANDER);
    }

    public void cleanupAll() {
        KitLog.debug(TAG, "[platform cleanup] cleanup start");
        destroyAbilityConnector();
        destroyResources();
        KitLog.debug(TAG, "[platform cleanup] cleanup complete");
    }

    /**
     * A failed creation yields an empty Optional, and an instance that is not a
     * MessageHandlerInterface is dropped. Either way the module stays unlisted, so a later call
     * tries again.
     */
    private void initModule(String className, PlatformModule module) {
        synchronized (LOCK) {
            if (modules.contains(module)) {
                return;
            }
            createInstance(className)
                    .filter(PlatformBootstrap::isMessageHandler)
                    .map(PlatformBootstrap::toMessageHandler)
                    .ifPresent(i -> registerModule(module, i));
        }
    }

    /**
     * Uses the declared no-argument constructor made accessible, so classes with private
     * constructors such as AssistantCommander can be built; the caught reflective exceptions,
     * including one thrown inside the constructor, are logged and give empty.
     */
    private Optional<Object> createInstance(String className) {
        try {
            Class<?> clzz = Class.forName(className);
            Constructor<?> constructor = clzz.getDeclaredConstructor();
            constructor.setAccessible(true);
            KitLog.debug(TAG, "[platform init] initObjectByReflection with " + className);
            return Optional.of(constructor.newInstance());
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            KitLog.error(TAG, "[platform init] initModules Encountered exception while initializing module " + className);
            return Optional.empty();
        }
    }

    /**
     * init runs before the handler goes onto the bus, and the module is listed only after both
     * calls return.
     */
    private void registerModule(PlatformModule module, MessageHandlerInterface messageHandler) {
        messageHandler.init();
        FrameworkBus.msg().registerHandler(module, messageHandler);
        modules.add(module);
    }

    /**
     * The connector is set up first through initAbilityConnector. The loop skips the controller,
     * which startMinimal starts, and the connector creator; the commander is not skipped, but
     * initModule returns early because it is already listed.
     */
    private void initModules() {
        KitLog.debug(TAG, "[platform init] initModules start");
        initAbilityConnector();

        for (Map.Entry<PlatformModule, String> entry : moduleClassNames.entrySet()) {
            boolean isControllerOrAbilityConnector =
                    TextUtils.equals("com.huawei.hiassistant.platform.framework.commander.AssistantController", entry.getValue())
                            || TextUtils.equals("com.huawei.hiassistant.platform.framework.abilityconnector.AbilityConnectorCreator", entry.getValue());
            if (!isControllerOrAbilityConnector) {
                initModule(entry.getValue(), entry.getKey());
            }
        }

        KitLog.debug(TAG, "[platform init] initModules end");
    }

    /**
     * The handler's destroy runs before it is removed from the bus and from modules; an unlisted
     * module is left untouched.
     */
    private void destroyModule(PlatformModule module) {
        synchronized (LOCK) {
            if (modules.contains(module)) {
                FrameworkBus.msg().getMessageHandlerByModule(module).destroy();
                FrameworkBus.msg().removeMessageHandlerByModule(module);
                modules.remove(module);
            }
        }
    }

    /**
     * Lists the connector after reflective creation; unlike other modules it is neither checked as
     * a message handler nor registered on the bus.
     */
    private void markAbilityConnectorLoaded(Object loadedModule) {
        modules.add(PlatformModule.ABILITY_CONNECTOR);
    }

    private void initAbilityConnector() {
        synchronized (LOCK) {
            if (modules.contains(PlatformModule.ABILITY_CONNECTOR)) {
                return;
            }

            ManageAbilityInterface proxy = ModuleInstanceFactory.Ability.manage();
            // A missing manager or the pseudo proxy means no real connector exists yet, so the
            // creator is built reflectively; otherwise the existing proxy reconnects through
            // initConnector.
            if (proxy == null || proxy instanceof PseudoManageAbilityProxy) {
                KitLog.debug(TAG, "[platform init] init AbilityConnector for the first time");
                createInstance("com.huawei.hiassistant.platform.framework.abilityconnector.AbilityConnectorCreator")
                        .ifPresent(this::markAbilityConnectorLoaded);
                return;
            }

            KitLog.debug(TAG, "[platform init] re-init AbilityConnector");
            proxy.initConnector();
            modules.add(PlatformModule.ABILITY_CONNECTOR);
        }
    }

    /**
     * The manager's destroy is called whether or not the connector is listed; data acquisition is
     * destroyed afterwards, outside this block, by destroyModule, which takes LOCK itself.
     */
    private void destroyAbilityConnector() {
        synchronized (LOCK) {
            KitLog.debug(TAG, "[platform cleanup] destroy ability connector");
            ModuleInstanceFactory.Ability.manage().destroy();
            modules.remove(PlatformModule.ABILITY_CONNECTOR);
        }

        destroyModule(PlatformModule.DATA_ACQUISITION);
    }

    private void initResources() {
        KitLog.debug(TAG, "[platform init] initResources");
        ResourceManager.getInstance().init();
    }

    private void destroyResources() {
        KitLog.debug(TAG, "[platform cleanup] destroyResources");
        ResourceManager.getInstance().cleanup();
    }

    /**
     * Clears flow flags, business-flow, full-duplex and common-rejection state and the
     * visible-info cache; startAll calls this after startMinimal and before the other modules are
     * created.
     */
    private void resetEnv() {
        KitLog.debug(TAG, "[platform cleanup] resetEnv");

        FrameworkBus.flowFlag().resetAllFlags();
        BusinessFlowStateManager.getInstance().resetState();
        FullDuplex.stateManager().resetState();
        CommonRejection.Helper.stateManager().resetState();
        VisibleInfoCacheManager.getInstance().clear();
    }
}
