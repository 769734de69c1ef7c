package com.huawei.hiassistant.platform.base.module;

import com.huawei.hiassistant.platform.base.module.ability.AsrAbilityInterface;
import com.huawei.hiassistant.platform.base.module.ability.CaDonationsServiceAbilityInterface;
import com.huawei.hiassistant.platform.base.module.ability.DecisionServiceAbilityInterface;
import com.huawei.hiassistant.platform.base.module.ability.DisServiceAbilityInterface;
import com.huawei.hiassistant.platform.base.module.ability.ExternalDataServiceAbilityInterface;
import com.huawei.hiassistant.platform.base.module.ability.IdsAbilityInterface;
import com.huawei.hiassistant.platform.base.module.ability.ManageAbilityInterface;
import com.huawei.hiassistant.platform.base.module.ability.ObsAbilityInterface;
import com.huawei.hiassistant.platform.base.module.ability.OperationAbilityInterface;
import com.huawei.hiassistant.platform.base.module.ability.PseudoAsrAbilityProxy;
import com.huawei.hiassistant.platform.base.module.ability.PseudoCaDonationsServiceAbilityProxy;
import com.huawei.hiassistant.platform.base.module.ability.PseudoDataServiceAbilityProxy;
import com.huawei.hiassistant.platform.base.module.ability.PseudoExternalDataServiceAbilityProxy;
import com.huawei.hiassistant.platform.base.module.ability.PseudoManageAbilityProxy;
import com.huawei.hiassistant.platform.base.module.ability.PseudoOperationAbilityProxy;
import com.huawei.hiassistant.platform.base.module.ability.PseudoRecognizeAbilityWrapperProxy;
import com.huawei.hiassistant.platform.base.module.ability.PseudoTtsAbilityProxy;
import com.huawei.hiassistant.platform.base.module.ability.PseudoUploadAbilityProxy;
import com.huawei.hiassistant.platform.base.module.ability.PseudoVisibleAbilityProxy;
import com.huawei.hiassistant.platform.base.module.ability.PseudoWakeupAbilityProxy;
import com.huawei.hiassistant.platform.base.module.ability.RecognizeAbilityWrapperInterface;
import com.huawei.hiassistant.platform.base.module.ability.TtsAbilityInterface;
import com.huawei.hiassistant.platform.base.module.ability.UploadWakeupWordsAbilityInterface;
import com.huawei.hiassistant.platform.base.module.ability.VisibleAbilityInterface;
import com.huawei.hiassistant.platform.base.module.ability.WakeupAbilityInterface;
import com.huawei.hiassistant.platform.base.module.commander.networkcheck.NetworkCheckProviderInterface;
import com.huawei.hiassistant.platform.base.module.commander.networkcheck.PseudoNetworkCheckProvider;
import com.huawei.hiassistant.platform.base.module.state.PseudoPlatformState;
import com.huawei.hiassistant.platform.base.util.IassistantThreadPool;
import com.huawei.hiassistant.platform.base.util.KitLog;

/**
 * Where the modules of the platform find each other: the abilities that the ability connector
 * registers, the commanders, the platform state and the shared tools. Until a real one is
 * registered, each ability is its pseudo proxy.
 */
public class ModuleInstanceFactory {
    private static final String TAG = "ModuleInstanceFactory";

    private ModuleInstanceFactory() {
    }

    /**
     * The abilities.
     */
    public static class Ability {
        private static volatile ManageAbilityInterface manageAbility = new PseudoManageAbilityProxy();

        private static volatile RecognizeAbilityWrapperInterface recognizeAbility =
                new PseudoRecognizeAbilityWrapperProxy();

        private static volatile AsrAbilityInterface asrAbility = new PseudoAsrAbilityProxy();

        private static volatile TtsAbilityInterface ttsAbility = new PseudoTtsAbilityProxy();

        private static volatile WakeupAbilityInterface wakeupAbility = new PseudoWakeupAbilityProxy();

        private static volatile OperationAbilityInterface operationAbility = new PseudoOperationAbilityProxy();

        private static volatile ObsAbilityInterface obsAbility;

        private static volatile VisibleAbilityInterface visibleAbility = new PseudoVisibleAbilityProxy();

        private static volatile UploadWakeupWordsAbilityInterface uploadAbility = new PseudoUploadAbilityProxy();

        private static volatile IdsAbilityInterface idsServiceAbility = new PseudoDataServiceAbilityProxy();

        private static volatile ExternalDataServiceAbilityInterface externalDataServiceAbility =
                new PseudoExternalDataServiceAbilityProxy();

        private static volatile CaDonationsServiceAbilityInterface caDonationServiceAbility =
                new PseudoCaDonationsServiceAbilityProxy();

        private static volatile DecisionServiceAbilityInterface decisionServiceAbility;

        private static volatile DisServiceAbilityInterface disServiceAbility;

        private Ability() {
        }

        public static ManageAbilityInterface manage() {
            return manageAbility;
        }

        public static RecognizeAbilityWrapperInterface recognize() {
            return recognizeAbility;
        }

        public static AsrAbilityInterface asr() {
            return asrAbility;
        }

        public static TtsAbilityInterface tts() {
            return ttsAbility;
        }

        public static WakeupAbilityInterface wakeup() {
            return wakeupAbility;
        }

        public static OperationAbilityInterface operation() {
            return operationAbility;
        }

        public static ObsAbilityInterface obs() {
            return obsAbility;
        }

        public static VisibleAbilityInterface visible() {
            return visibleAbility;
        }

        public static UploadWakeupWordsAbilityInterface upload() {
            return uploadAbility;
        }

        public static IdsAbilityInterface dataService() {
            return idsServiceAbility;
        }

        public static ExternalDataServiceAbilityInterface externalDataService() {
            return externalDataServiceAbility;
        }

        public static CaDonationsServiceAbilityInterface caDonationService() {
            return caDonationServiceAbility;
        }

        public static DecisionServiceAbilityInterface decisionService() {
            return decisionServiceAbility;
        }

        public static DisServiceAbilityInterface disService() {
            return disServiceAbility;
        }

        public static void registerManageAbility(ManageAbilityInterface ability) {
            manageAbility = ability;
        }

        public static void registerRecognizeAbility(RecognizeAbilityWrapperInterface ability) {
            recognizeAbility = ability;
        }

        public static void registerAsrAbility(AsrAbilityInterface ability) {
            asrAbility = ability;
        }

        public static void registerTtsAbility(TtsAbilityInterface ability) {
            ttsAbility = ability;
        }

        public static void registerWakeupAbility(WakeupAbilityInterface ability) {
            wakeupAbility = ability;
        }

        public static void registerOperationAbility(OperationAbilityInterface ability) {
            operationAbility = ability;
        }

        public static void registerObsAbility(ObsAbilityInterface ability) {
            obsAbility = ability;
        }

        public static void registerVisibleAbility(VisibleAbilityInterface ability) {
            visibleAbility = ability;
        }

        public static void registerUploadWakeupWordsAbility(UploadWakeupWordsAbilityInterface ability) {
            uploadAbility = ability;
        }

        public static void registerIdsServiceAbility(IdsAbilityInterface ability) {
            idsServiceAbility = ability;
        }

        public static void registerDataServiceAbility(ExternalDataServiceAbilityInterface ability) {
            externalDataServiceAbility = ability;
        }

        public static void registerCaDonationServiceAbility(CaDonationsServiceAbilityInterface ability) {
            caDonationServiceAbility = ability;
        }

        public static void registerDecisionServiceAbility(DecisionServiceAbilityInterface ability) {
            decisionServiceAbility = ability;
        }

        public static void registerDisServiceAbility(DisServiceAbilityInterface ability) {
            disServiceAbility = ability;
        }

        /**
         * Puts back the pseudo proxy of every ability but the manage ability, which unregisters
         * them.
         */
        public static void unregisterAbilities() {
            KitLog.info(TAG, "unregisterAbilities");
            recognizeAbility = new PseudoRecognizeAbilityWrapperProxy();
            asrAbility = new PseudoAsrAbilityProxy();
            ttsAbility = new PseudoTtsAbilityProxy();
            wakeupAbility = new PseudoWakeupAbilityProxy();
            operationAbility = new PseudoOperationAbilityProxy();
            obsAbility = null;
            visibleAbility = new PseudoVisibleAbilityProxy();
            uploadAbility = new PseudoUploadAbilityProxy();
            idsServiceAbility = new PseudoDataServiceAbilityProxy();
            externalDataServiceAbility = new PseudoExternalDataServiceAbilityProxy();
            caDonationServiceAbility = new PseudoCaDonationsServiceAbilityProxy();
            decisionServiceAbility = null;
            disServiceAbility = null;
        }
    }

    /**
     * The commanders.
     */
    public static class Commander {
        private static volatile NetworkCheckProviderInterface networkCheckProvider = new PseudoNetworkCheckProvider();

        private Commander() {
        }

        public static NetworkCheckProviderInterface networkCheckProvider() {
            return networkCheckProvider;
        }

        public static void registerNetworkCheckProvider(NetworkCheckProviderInterface provider) {
            networkCheckProvider = provider;
        }

        /**
         * Puts back the pseudo network check provider.
         */
        public static void unregisterCommander() {
            networkCheckProvider = new PseudoNetworkCheckProvider();
        }
    }

    /**
     * The state of the platform.
     */
    public static class State {
        private static final String PLATFORM_STATE_CLASS =
                "com.huawei.hiassistant.platform.framework.commander.flow.PlatformStateImpl";

        private State() {
        }

        /**
         * The platform state of the framework, or the pseudo state when the framework is not
         * there.
         *
         * @return the platform state
         */
        public static PlatformStateInterface platformState() {
            return PlatformStateHolder.INSTANCE;
        }

        private static PlatformStateInterface createPlatformState() {
            try {
                Object state = Class.forName(PLATFORM_STATE_CLASS).getDeclaredConstructor().newInstance();
                if (state instanceof PlatformStateInterface) {
                    return (PlatformStateInterface) state;
                }
            } catch (ReflectiveOperationException e) {
                KitLog.error(TAG, "create platform state failed");
            }
            return PseudoPlatformState.getInstance();
        }

        private static class PlatformStateHolder {
            private static final PlatformStateInterface INSTANCE = createPlatformState();
        }
    }

    /**
     * Tools shared by the modules.
     */
    public static class Tools {
        /**
         * The thread pool of the platform.
         */
        public static final IassistantThreadPool THREAD_POOL = IassistantThreadPool.getInstance();

        private Tools() {
        }
    }
}
