/*
 * Sets up and tears down the assistant's abilities in the shared ModuleInstanceFactory.Ability
 * registry. initConnector loads eight voice ability proxies by class name through reflection. It
 * starts and registers each one that implements its expected interface, then registers five
 * service abilities built directly or through their factories. destroy asks each registry entry to
 * destroy itself and then clears the registry.
 */
package com.huawei.hiassistant.platform.framework.abilityconnector.manage;

import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.module.ability.AsrAbilityInterface;
import com.huawei.hiassistant.platform.base.module.ability.ManageAbilityInterface;
import com.huawei.hiassistant.platform.base.module.ability.ObsAbilityInterface;
import com.huawei.hiassistant.platform.base.module.ability.OperationAbilityInterface;
import com.huawei.hiassistant.platform.base.module.ability.RecognizeAbilityWrapperInterface;
import com.huawei.hiassistant.platform.base.module.ability.TtsAbilityInterface;
import com.huawei.hiassistant.platform.base.module.ability.UploadWakeupWordsAbilityInterface;
import com.huawei.hiassistant.platform.base.module.ability.VisibleAbilityInterface;
import com.huawei.hiassistant.platform.base.module.ability.WakeupAbilityInterface;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.framework.abilityconnector.AsrAbilityCallback;
import com.huawei.hiassistant.platform.framework.abilityconnector.RecognizeAbilityCallback;
import com.huawei.hiassistant.platform.framework.abilityconnector.TtsCallback2;
import com.huawei.hiassistant.platform.framework.abilityconnector.VisibleCallback;
import com.huawei.hiassistant.platform.framework.abilityconnector.donation.CaDonationsAbilityFactory;
import com.huawei.hiassistant.platform.framework.abilityconnector.dataservice.IdsServiceAbility;
import com.huawei.hiassistant.platform.framework.abilityconnector.decisionservice.DecisionServiceProxyFactory;
import com.huawei.hiassistant.platform.framework.abilityconnector.disservice.DisServiceProxyFactory;
import com.huawei.hiassistant.platform.framework.abilityconnector.externaldata.ExternalDataServiceAbilityProxyFactory;

// 能力管理类
public class ManageAbilityImpl implements ManageAbilityInterface {
    private static final String TAG = "ManageAbilityImpl";

    @Override
    public void initConnector() {
        KitLog.debug(TAG, "[platform init] init start");
        // All eight reflective steps share one try block, so the first exception skips every later
        // step. For example, if the recognize proxy class is missing, ASR, TTS and the rest stay
        // unregistered, and only the error is logged.
        try {
            initRecognizeAbility();
            initAsrAbility();
            initTtsAbility();
            initWakeupAbility();
            initOperationAbility();
            initObsAbility();
            initVisibleAbility();
            initUploadWakeupWordsAbility();
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException error) {
            KitLog.error(TAG, "init exception " + error.getMessage());
        }
        // These five registrations sit outside the try block, so they run even when a reflective
        // step failed.
        ModuleInstanceFactory.Ability.registerIdsServiceAbility(new IdsServiceAbility());
        ModuleInstanceFactory.Ability.registerDataServiceAbility(ExternalDataServiceAbilityProxyFactory.createDataService());
        // The factory returns the real donation proxy or the pseudo one, depending on whether the
        // awareness client is available.
        ModuleInstanceFactory.Ability.registerCaDonationServiceAbility(CaDonationsAbilityFactory.createDonationAbility());
        ModuleInstanceFactory.Ability.registerDecisionServiceAbility(DecisionServiceProxyFactory.createDecisionService());
        ModuleInstanceFactory.Ability.registerDisServiceAbility(DisServiceProxyFactory.createDisService());
    }

    @Override
    public void destroy() {
        // Each ability is destroyed through its registry accessor; unregisterAbilities runs last,
        // after all of these calls.
        ModuleInstanceFactory.Ability.recognize().destroy();
        ModuleInstanceFactory.Ability.asr().destroy();
        ModuleInstanceFactory.Ability.tts().destroy();
        ModuleInstanceFactory.Ability.wakeup().destroy();
        ModuleInstanceFactory.Ability.dataService().destroy();
        ModuleInstanceFactory.Ability.externalDataService().destroy();
        ModuleInstanceFactory.Ability.decisionService().destroy();
        ModuleInstanceFactory.Ability.disService().destroy();
        ModuleInstanceFactory.Ability.operation().destroy();
        ModuleInstanceFactory.Ability.obs().destroy();
        ModuleInstanceFactory.Ability.visible().destroy();
        ModuleInstanceFactory.Ability.upload().destroy();
        ModuleInstanceFactory.Ability.unregisterAbilities();
    }

    /**
     * Every init method follows the same pattern: load the proxy by its fully qualified name,
     * instantiate it, and register it only if it implements the expected interface. An object of
     * any other type is silently dropped.
     */
    private void initRecognizeAbility() throws IllegalAccessException, InstantiationException, ClassNotFoundException {
        // Class.newInstance needs an accessible no-argument constructor; otherwise
        // InstantiationException or IllegalAccessException propagates to initConnector and ends
        // the chain there.
        Object recognize = Class.forName(
                "com.huawei.hiassistant.voice.abilityconnector.recognizer.RecognizeAbilityProxy").newInstance();
        if (recognize instanceof RecognizeAbilityWrapperInterface) {
            RecognizeAbilityWrapperInterface recognizeAbility = (RecognizeAbilityWrapperInterface) recognize;
            // The callback is attached before initConnector is called; the ASR and TTS steps use
            // the same order.
            recognizeAbility.registerCallback(new RecognizeAbilityCallback());
            recognizeAbility.initConnector();
            ModuleInstanceFactory.Ability.registerRecognizeAbility(recognizeAbility);
        }
    }

    private void initAsrAbility() throws IllegalAccessException, InstantiationException, ClassNotFoundException {
        Object asr = Class.forName(
                "com.huawei.hiassistant.voice.abilityconnector.asr.AsrAbilityProxy").newInstance();
        if (asr instanceof AsrAbilityInterface) {
            AsrAbilityInterface asrAbility = (AsrAbilityInterface) asr;
            asrAbility.registerCallback(new AsrAbilityCallback());
            asrAbility.initConnector();
            ModuleInstanceFactory.Ability.registerAsrAbility(asrAbility);
        }
    }

    private void initTtsAbility() throws IllegalAccessException, InstantiationException, ClassNotFoundException {
        Object tts = Class.forName(
                "com.huawei.hiassistant.voice.abilityconnector.tts.TtsAbilityProxyWrapper").newInstance();
        if (tts instanceof TtsAbilityInterface) {
            TtsAbilityInterface ttsAbility = (TtsAbilityInterface) tts;
            // TtsCallback2 is passed together with the string INTENTION_EXECUTOR, before the
            // connector starts.
            ttsAbility.registerCallback(new TtsCallback2(), "INTENTION_EXECUTOR");
            ttsAbility.initConnector();
            ModuleInstanceFactory.Ability.registerTtsAbility(ttsAbility);
        }
    }

    private void initWakeupAbility() throws IllegalAccessException, InstantiationException, ClassNotFoundException {
        Object wakeUp = Class.forName(
                "com.huawei.hiassistant.voice.abilityconnector.wakeup.WakeupAbilityProxy").newInstance();
        if (wakeUp instanceof WakeupAbilityInterface) {
            WakeupAbilityInterface wakeupAbility = (WakeupAbilityInterface) wakeUp;
            // Wakeup, operation, OBS and upload abilities get no callback; they are only started
            // and registered.
            wakeupAbility.initConnector();
            ModuleInstanceFactory.Ability.registerWakeupAbility(wakeupAbility);
        }
    }

    private void initOperationAbility() throws IllegalAccessException, InstantiationException, ClassNotFoundException {
        Object operation = Class.forName(
                "com.huawei.hiassistant.voice.abilityconnector.operation.OperationAbilityProxy").newInstance();
        if (operation instanceof OperationAbilityInterface) {
            OperationAbilityInterface operationAbility = (OperationAbilityInterface) operation;
            operationAbility.initConnector();
            ModuleInstanceFactory.Ability.registerOperationAbility(operationAbility);
        }
    }

    private void initObsAbility() throws IllegalAccessException, InstantiationException, ClassNotFoundException {
        Object obs = Class.forName(
                "com.huawei.hiassistant.voice.abilityconnector.obs.ObsAbilityProxy").newInstance();
        if (obs instanceof ObsAbilityInterface) {
            ObsAbilityInterface obsAbility = (ObsAbilityInterface) obs;
            obsAbility.initConnector();
            ModuleInstanceFactory.Ability.registerObsAbility(obsAbility);
        }
    }

    private void initVisibleAbility() throws IllegalAccessException, InstantiationException, ClassNotFoundException {
        Object visible = Class.forName(
                "com.huawei.hiassistant.voice.abilityconnector.visible.VisibleAbilityProxy").newInstance();
        if (visible instanceof VisibleAbilityInterface) {
            VisibleAbilityInterface visibleAbility = (VisibleAbilityInterface) visible;
            visibleAbility.initConnector();
            // Here the callback is attached after initConnector, the reverse of the recognize, ASR
            // and TTS steps.
            visibleAbility.registerCallback(new VisibleCallback());
            ModuleInstanceFactory.Ability.registerVisibleAbility(visibleAbility);
        }
    }

    private void initUploadWakeupWordsAbility() throws IllegalAccessException, InstantiationException, ClassNotFoundException {
        Object upload = Class.forName(
                "com.huawei.hiassistant.voice.abilityconnector.upload.UploadWakeupWordsAbilityProxy").newInstance();
        if (upload instanceof UploadWakeupWordsAbilityInterface) {
            UploadWakeupWordsAbilityInterface uploadAbility = (UploadWakeupWordsAbilityInterface) upload;
            uploadAbility.initConnector();
            // This is the last step in initConnector, so it is reached only when all seven earlier
            // steps finished without an exception.
            ModuleInstanceFactory.Ability.registerUploadWakeupWordsAbility(uploadAbility);
        }
    }
}
