/*
 * Tracks the business-flow state of each interaction, keyed by session and interaction id, and
 * decides whether a requested state switch may go ahead. switchTo is the entry point: it updates
 * the network-check idle status and READYING side effects, checks the transition against the
 * active-interaction deque and a table of abnormal transitions, records the new state and can push
 * a UI flow-state message. Some table entries refuse a switch, and some run a behavior that sends
 * a message to the data-acquisition module. The state, recognizing and app-recording maps hold at
 * most 20 entries and ignore interactions more than 20 ids behind the current one. Every mutating
 * method takes the static LOCK.
 */
package com.huawei.hiassistant.platform.framework.commander.flow;

import android.content.Intent;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.huawei.hiassistant.platform.base.bean.InteractionIdInfo;
import com.huawei.hiassistant.platform.base.bean.OmtInfo;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.bean.ui.UiMessageType;
import com.huawei.hiassistant.platform.base.bean.ui.UiPayload;
import com.huawei.hiassistant.platform.base.flow.BusinessFlowState;
import com.huawei.hiassistant.platform.base.fullduplex.FullDuplex;
import com.huawei.hiassistant.platform.base.fullduplex.FullDuplexUiStateUtil;
import com.huawei.hiassistant.platform.base.interrupt.InterruptInfo;
import com.huawei.hiassistant.platform.base.interrupt.InterruptTtsInfo;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.module.PlatformModule;
import com.huawei.hiassistant.platform.base.module.commander.networkcheck.NetworkCheckProviderInterface;
import com.huawei.hiassistant.platform.base.omt.OmtStateManager;
import com.huawei.hiassistant.platform.base.util.BusinessFlowId;
import com.huawei.hiassistant.platform.base.util.FixedLinkedBlockingDeque;
import com.huawei.hiassistant.platform.base.util.FixedLinkedHashMap;
import com.huawei.hiassistant.platform.base.util.InteractionIdInfoArrayMap;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.framework.bus.FrameworkBus;
import com.huawei.hiassistant.platform.framework.bus.flow.BusinessFlowStateManagerInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class BusinessFlowStateManager implements BusinessFlowStateManagerInterface {
    private static final String TAG = "BusinessFlowStateManager";

    private static final Object LOCK = new Object();

    /**
     * Last recorded state per interaction; getCurrentState turns a missing entry into READYING or
     * PSEUDO.
     */
    private InteractionIdInfoArrayMap<BusinessFlowState> stateMap = new InteractionIdInfoArrayMap<>(
            new ArrayMap<>(20));

    private InteractionIdInfoArrayMap<Boolean> recognizingMap = new InteractionIdInfoArrayMap<>(
            new ArrayMap<>(20));

    private InteractionIdInfoArrayMap<Boolean> appRecordingMap = new InteractionIdInfoArrayMap<>(
            new ArrayMap<>(20));

    /**
     * Synchronized wrapper, so getInterruptInfo can read it without taking LOCK.
     */
    private Map<InteractionIdInfo, InterruptInfo> interruptInfos = Collections.synchronizedMap(
            new FixedLinkedHashMap<>(20));

    /**
     * Only interactions in this deque may switch to a state other than READYING (see
     * isStateSwitchAllowed).
     */
    private volatile FixedLinkedBlockingDeque<InteractionIdInfo> activeInteractions =
            new FixedLinkedBlockingDeque<>(20);

    /**
     * Keyed by the from and to states joined with "->"; a transition with no entry is treated as
     * ordinary and allowed.
     */
    private Map<String, AbnormalStateSwitch> abnormalStateSwitches = createAbnormalStateSwitches();

    public static BusinessFlowStateManager getInstance() {
        return BusinessFlowStateHolder.INSTANCE;
    }

    private BusinessFlowStateManager() {
    }

    /**
     * The keys registered here are all distinct, so the order of these calls does not change the
     * table.
     */
    private Map<String, AbnormalStateSwitch> createAbnormalStateSwitches() {
        Map<String, AbnormalStateSwitch> abnormalStateSwitchMap = new HashMap<>();
        registerAcquireCancelSwitch(abnormalStateSwitchMap);
        registerDataProcessSwitch(abnormalStateSwitchMap);
        registerIntentionUnderstandCancelSwitch(abnormalStateSwitchMap);
        registerHandleCancelSwitch(abnormalStateSwitchMap);
        registerIntentionUnderstandPseudoSwitch(abnormalStateSwitchMap);
        registerIntentionHandlePseudoSwitch(abnormalStateSwitchMap);
        registerReadyingSwitches(abnormalStateSwitchMap);
        return abnormalStateSwitchMap;
    }

    /**
     * Applied from switchTo to the OMT info of an interaction whenever READYING is requested.
     */
    private static void markOmtInfoReady(OmtInfo omtInfo) {
        omtInfo.setStatus(1);
    }

    @Override
    public void addActiveInteraction(InteractionIdInfo interactionIdInfo) {
        synchronized (LOCK) {
            KitLog.info(TAG,
                    "addActiveInteraction " + interactionIdInfo.getInteractionId() + ",activeInteractions size " + activeInteractions.size());
            // Ids of 0 or below are never queued, so such interactions can only ever switch to
            // READYING.
            if (interactionIdInfo.getInteractionId() > 0) {
                activeInteractions.offer(interactionIdInfo);
            }
        }
    }

    @Override
    public void clearActiveInteraction() {
        synchronized (LOCK) {
            KitLog.info(TAG, "clearActiveInteraction");
            activeInteractions.clear();
        }
    }

    @Override
    public BusinessFlowState getCurrentState(InteractionIdInfo interactionIdInfo) {
        BusinessFlowState state = stateMap.get(interactionIdInfo);
        if (state != null) {
            return state;
        }
        // Interaction 0 with no recorded state is treated as idle.
        if (interactionIdInfo.getInteractionId() == 0) {
            return BusinessFlowState.READYING;
        }
        // 未指定初始状态时，缺省为伪流程状态
        return BusinessFlowState.PSEUDO;
    }

    @Override
    public boolean isAppRecording(InteractionIdInfo interactionIdInfo) {
        KitLog.debug(TAG, "isAppRecord sessionId={} interactionId={}",
                interactionIdInfo.getSessionId(), interactionIdInfo.getInteractionId());
        Boolean isAppRecord = appRecordingMap.get(interactionIdInfo);
        // A missing entry counts as not recording.
        return isAppRecord != null ? isAppRecord : false;
    }

    @Override
    public boolean isInteractionActive(InteractionIdInfo interactionIdInfo) {
        synchronized (LOCK) {
            return activeInteractions.contains(interactionIdInfo);
        }
    }

    @Override
    public boolean isRecognizing(InteractionIdInfo interactionIdInfo) {
        Boolean recognizing = recognizingMap.get(interactionIdInfo);
        boolean isRecognizing = recognizing != null && recognizing;
        KitLog.debug(TAG, "isRecognizing sessionId={} interactionId={} : {}",
                interactionIdInfo.getSessionId(), interactionIdInfo.getInteractionId(),
                isRecognizing);
        return isRecognizing;
    }

    @Override
    public void resetFullDuplexStatus() {
        synchronized (LOCK) {
            KitLog.info(TAG, "resetFullDuplexStatus");
            // Sessions are collected first and switched afterwards, because switchTo writes
            // stateMap through recordState while this iterator is still walking it.
            Iterator<Map.Entry<InteractionIdInfo, BusinessFlowState>> iterator =
                stateMap.getIterator();
            List<Session> sessions = new ArrayList<>();
            while (iterator.hasNext()) {
                Map.Entry<InteractionIdInfo, BusinessFlowState> entry = iterator.next();
                // Entries in INTENTION_HANDLE, READYING or PSEUDO are left alone; for example, an
                // interaction in DATA_PROCESS is pushed to READYING. READYING needs no
                // active-interaction check and has no abnormal-table entry, so the switch is
                // allowed.
                if (isResettableState(entry.getValue()) || entry.getKey() == null) {
                    continue;
                }
                KitLog.debug(TAG, "old state = {} ,new state = READYING，sessionId_interactionId = {}",
                        entry.getValue(), entry.getKey().getSessionId() + "_" + entry.getKey().getInteractionId());
                Session session = new Session();
                session.setSessionId(entry.getKey().getSessionId())
                        .setInteractionId(entry.getKey().getInteractionId());
                sessions.add(session);
            }
            for (Session session : sessions) {
                // switchTo takes LOCK again; Java monitors are reentrant, so this nested call does
                // not block.
                switchTo(BusinessFlowState.READYING, session);
            }
        }
    }

    @Override
    public void resetState() {
        KitLog.info(TAG, "resetState");
        // appRecordingMap is not cleared here, so app-recording flags survive a reset.
        synchronized (LOCK) {
            interruptInfos.clear();
            stateMap.clear();
            recognizingMap.clear();
            activeInteractions.clear();
        }
    }

    @Override
    public void saveInterruptInfo(InteractionIdInfo interactionIdInfo, InterruptTtsInfo interruptTtsInfo) {
        synchronized (LOCK) {
            KitLog.info(TAG, "recordInterruptInfo =" + interactionIdInfo.getInteractionId());
            interruptInfos.put(interactionIdInfo, new InterruptInfo(interruptTtsInfo));
        }
    }

    @Override
    public void setAppRecording(InteractionIdInfo interactionIdInfo, boolean isRecognizing) {
        synchronized (LOCK) {
            KitLog.debug(TAG, "setAppRecord sessionId={} interactionId={} recognizing={}",
                    interactionIdInfo.getSessionId(), interactionIdInfo.getInteractionId(), isRecognizing);
            int appRecordingMapSize = appRecordingMap.size();
            short discardInteractionThreshold = 20;
            // Stale interactions are dropped: with a current id of 30, id 5 (30 - 5 = 25 > 20) is
            // ignored, while id 10 (difference 20) is still stored.
            if (BusinessFlowId.getInstance().getInteractionId() - interactionIdInfo.getInteractionId()
                    > discardInteractionThreshold) {
                return;
            }
            // The size is read before put, so the oldest entry is evicted whenever the map already
            // holds 20 entries, even if this key is already present.
            if (appRecordingMapSize >= 20) {
                appRecordingMap.removeOldest();
            }
            appRecordingMap.put(interactionIdInfo, isRecognizing);
        }
    }

    @Override
    public void setRecognizing(InteractionIdInfo interactionIdInfo, boolean isRecognizing) {
        synchronized (LOCK) {
            KitLog.debug(TAG, "setRecognizing sessionId={} interactionId={} isRecognizing={}",
                    interactionIdInfo.getSessionId(), interactionIdInfo.getInteractionId(),
                    isRecognizing);
            int recognizingMapSize = recognizingMap.size();
            short discardInteractionThreshold = 20;
            // Uses the same age and size rule as setAppRecording.
            if (BusinessFlowId.getInstance().getInteractionId() - interactionIdInfo.getInteractionId()
                    > discardInteractionThreshold) {
                return;
            }
            if (recognizingMapSize >= 20) {
                recognizingMap.removeOldest();
            }
            recognizingMap.put(interactionIdInfo, isRecognizing);
        }
    }

    @Override
    public void switchTo(BusinessFlowState newState, Session session) {
        // Defaults to notifying the UI about the change.
        switchTo(newState, session, true);
    }

    @Override
    public void switchTo(BusinessFlowState newState, Session session, boolean isChangeState) {
        // Defaults to not forcing the UI state change.
        switchTo(newState, session, isChangeState, false);
    }

    @Override
    public void switchTo(BusinessFlowState newState, Session session, boolean isChangeState, boolean isForceChangeState) {
        synchronized (LOCK) {
            int interactionId = session.getInteractionId();
            // Session carries the id as an int, and it is narrowed to short to build the map key.
            InteractionIdInfo interactionIdInfo = InteractionIdInfo.build(session.getSessionId(), (short) interactionId);
            BusinessFlowState currentState = getCurrentState(interactionIdInfo);
            NetworkCheckProviderInterface networkCheckProvider = ModuleInstanceFactory.Commander.networkCheckProvider();
            // The idle status follows the requested state before the switch is validated, so it
            // changes even when the switch is then refused.
            networkCheckProvider.setIdleStatus(newState == BusinessFlowState.READYING ||
                    newState == BusinessFlowState.PSEUDO);
            // These READYING side effects also run ahead of validation, so recognizing is cleared
            // and the OMT info is marked even if the switch is rejected.
            if (newState == BusinessFlowState.READYING) {
                FrameworkBus.flowState().setRecognizing(interactionIdInfo, false);
                Optional.ofNullable(OmtStateManager.getInstance().getOmtInfo(interactionIdInfo)).ifPresent(BusinessFlowStateManager::markOmtInfoReady);
            }
            if (!isStateSwitchAllowed(currentState, newState, session)) {
                KitLog.warn(TAG, "invalid state switch from " + currentState + " to " + newState);
                return;
            }
            // The state is recorded before the UI is notified, so pickHighestPriorityState already
            // sees the new value for this interaction. recordState silently skips interactions
            // that are too old, but the notification still runs.
            recordState(interactionIdInfo, newState);
            if (isChangeState) {
                notifyQuameZoStateChange(currentState, newState, interactionIdInfo, isForceChangeState);
            }
            // TTS is cancelled only when entering DATA_ACQUISITION for a plain recognition: there
            // is no saved interrupt, the app is not recording, and full duplex is off.
            if (newState == BusinessFlowState.DATA_ACQUISITION
                    && getInterruptInfo(interactionIdInfo) == null
                    && !FrameworkBus.flowState().isAppRecording(interactionIdInfo)
                    && FullDuplex.stateManager().getCurrentState(interactionIdInfo) == FullDuplex.State.NONE) {
                KitLog.debug(TAG, "neither interrupt nor fullduplex , normal recognize cancel tts speak");
                ModuleInstanceFactory.Ability.tts().cancelSpeak();
            }
            KitLog.info(TAG, "success switch from " + currentState + " to " + newState);
        }
    }

    @Override
    public InterruptInfo getInterruptInfo(InteractionIdInfo interactionIdInfo) {
        return interruptInfos.get(interactionIdInfo);
    }

    private void notifyQuameZoStateChange(BusinessFlowState currentState, BusinessFlowState newState,
                                            InteractionIdInfo interactionIdInfo, boolean isForceChangeState) {
        // Outside full duplex, only the interaction BusinessFlowId currently points at may change
        // the UI state; older interactions are ignored.
        if (FullDuplex.stateManager().getCurrentState(interactionIdInfo) == FullDuplex.State.NONE
                && interactionIdInfo.getInteractionId() != BusinessFlowId.getInstance().getInteractionId()) {
            KitLog.info(TAG, "skip voice ball status changed while not current interaction");
            return;
        }
        // No UI message is sent if the current state has an empty string form or the same string
        // as the new state.
        if (!TextUtils.isEmpty(currentState.getBusinessFlowState())
                && !currentState.getBusinessFlowState().equals(newState.getBusinessFlowState())) {
            // The UI state comes from the full-duplex mapping and is then resolved against the
            // other recorded interactions.
            BusinessFlowState mappingState =
                    FullDuplexUiStateUtil.mappingState(currentState, newState, interactionIdInfo);
            mappingState = pickHighestPriorityState(mappingState, interactionIdInfo);
            KitLog.debug(TAG, "change voice ball state from {} to {} uiState {}, sessionId_interactionId = {}",
                    currentState.getBusinessFlowState(), newState.getBusinessFlowState(), mappingState,
                    interactionIdInfo.getSessionId() + "_" + interactionIdInfo.getInteractionId());
            UiPayload uiPayload = new UiPayload();
            uiPayload.setContent(mappingState.getBusinessFlowState());
            // The extra is attached only for forced changes; otherwise the payload carries no
            // intent.
            if (isForceChangeState) {
                Intent intent = new Intent();
                intent.putExtra("isForceChangeState", isForceChangeState);
                uiPayload.setIntent(intent);
            }
            VoiceKitMessage beHidVoiceKitMessage =
                    VoiceKitMessage.buildUiMessage(UiMessageType.SYS_FLOW_STATE, uiPayload);
            // Delivered as a SYS_FLOW_STATE UI message from the assistant controller to the north
            // interface module.
            FrameworkBus.msg().sendMsg(PlatformModule.ASSISTANT_CONTROLLER,
                    PlatformModule.NORTH_INTERFACE,
                    208002, beHidVoiceKitMessage);
        } else {
            KitLog.info(TAG, "skip voice ball state change and stay in " + currentState.getBusinessFlowState());
        }
    }

    /**
     * In full duplex, the UI shows the highest-priority state among the mapped state and every
     * state in stateMap. The order is DATA_ACQUISITION, DATA_PROCESS, INTENTION_UNDERSTAND,
     * READYING, INTENTION_HANDLE, and PSEUDO is the fallback. For example, a mapped
     * INTENTION_HANDLE while another interaction is still in DATA_PROCESS yields DATA_PROCESS.
     * Without full duplex, the mapped state is returned unchanged.
     */
    private BusinessFlowState pickHighestPriorityState(BusinessFlowState mappingState, InteractionIdInfo interactionIdInfo) {
        if (FullDuplex.stateManager().getCurrentState(interactionIdInfo) != FullDuplex.State.NONE) {
            Iterator<Map.Entry<InteractionIdInfo, BusinessFlowState>> iterator = stateMap.getIterator();
            Set<BusinessFlowState> sets = new HashSet<>(8);
            sets.add(mappingState);
            while (iterator.hasNext()) {
                sets.add(iterator.next().getValue());
            }
            if (sets.contains(BusinessFlowState.DATA_ACQUISITION)) {
                return BusinessFlowState.DATA_ACQUISITION;
            }
            if (sets.contains(BusinessFlowState.DATA_PROCESS)) {
                return BusinessFlowState.DATA_PROCESS;
            }
            if (sets.contains(BusinessFlowState.INTENTION_UNDERSTAND)) {
                return BusinessFlowState.INTENTION_UNDERSTAND;
            }
            if (sets.contains(BusinessFlowState.READYING)) {
                return BusinessFlowState.READYING;
            }
            if (sets.contains(BusinessFlowState.INTENTION_HANDLE)) {
                return BusinessFlowState.INTENTION_HANDLE;
            }
            return BusinessFlowState.PSEUDO;
        }
        return mappingState;
    }

    /**
     * Rules in order: an empty or unchanged state string is refused, a non-READYING target needs
     * an active interaction, and then the abnormal table decides. With no table entry, the switch
     * is allowed.
     */
    private boolean isStateSwitchAllowed(BusinessFlowState currentState, BusinessFlowState newState,
                                         Session session) {
        if (TextUtils.isEmpty(currentState.getBusinessFlowState())
                || currentState.getBusinessFlowState().equals(newState.getBusinessFlowState())) {
            return false;
        }
        if (newState != BusinessFlowState.READYING && !isInteractionActive(
                InteractionIdInfo.build(session.getSessionId(),
                        session.getInteractionId()))) {
            return false;
        }
        AbnormalStateSwitch abnormalStateSwitch =
                abnormalStateSwitches.get(AbnormalStateSwitch.buildKey(currentState, newState));
        if (abnormalStateSwitch == null) {
            return true;
        }
        // The behavior runs before the allowed flag is returned, so a refused transition can still
        // have side effects. For example, INTENTION_HANDLE to DATA_ACQUISITION sends the message
        // and still returns false.
        Optional.ofNullable(abnormalStateSwitch.behavior)
                .ifPresent(behavior -> runBehavior(session, behavior));
        return abnormalStateSwitch.allowed;
    }

    private static void runBehavior(Session session, AbnormalStateSwitch.Behavior behavior) {
        behavior.apply(session);
    }

    /**
     * Uses the same 20-id age limit and 20-entry cap as setRecognizing; callers already hold LOCK,
     * and re-entering it is harmless.
     */
    private void recordState(InteractionIdInfo interaction, BusinessFlowState newState) {
        synchronized (LOCK) {
            int stateMapSize = stateMap.size();
            short discardInteractionThreshold = 20;
            if (BusinessFlowId.getInstance().getInteractionId() - interaction.getInteractionId()
                    > discardInteractionThreshold) {
                return;
            }
            if (stateMapSize >= 20) {
                stateMap.removeOldest();
            }
            stateMap.put(interaction, newState);
        }
    }

    /**
     * States that resetFullDuplexStatus leaves untouched.
     */
    private boolean isResettableState(BusinessFlowState currentState) {
        return currentState == BusinessFlowState.INTENTION_HANDLE
                || currentState == BusinessFlowState.READYING
                || currentState == BusinessFlowState.PSEUDO;
    }

    /**
     * Allowed transition whose behavior sends message 108005 to the data-acquisition module. The
     * message is skipped when the session's interaction is older than the current one, so a late
     * switch from a past interaction does not affect the live one.
     */
    private void registerAcquireCancelSwitch(Map<String, AbnormalStateSwitch> abnormalStateSwitchMap) {
        AbnormalStateSwitch abnormalStateSwitch = new AbnormalStateSwitch(
                BusinessFlowState.DATA_ACQUISITION,
                BusinessFlowState.INTENTION_HANDLE, true, (session) -> {
            if (session.getInteractionId() < BusinessFlowId.getInstance().getInteractionId()) {
                KitLog.info(TAG, "skip abnormalStateSwitches from DATA_ACQUISITION to INTENTION_HANDLE");
                return;
            }
            FrameworkBus.msg().sendMsg(PlatformModule.ASSISTANT_CONTROLLER,
                    PlatformModule.DATA_ACQUISITION, 108005, session);
            KitLog.warn(TAG, "cancel acquisition for status switch from " +
                    BusinessFlowState.DATA_ACQUISITION + " to " +
                    BusinessFlowState.INTENTION_HANDLE);
        });
        abnormalStateSwitchMap.put(abnormalStateSwitch.getKey(), abnormalStateSwitch);
    }

    /**
     * Refused with no side effect.
     */
    private void registerIntentionUnderstandCancelSwitch(Map<String, AbnormalStateSwitch> abnormalStateSwitchMap) {
        AbnormalStateSwitch abnormalStateSwitch = new AbnormalStateSwitch(
                BusinessFlowState.INTENTION_UNDERSTAND,
                BusinessFlowState.DATA_PROCESS, false, null);
        abnormalStateSwitchMap.put(abnormalStateSwitch.getKey(), abnormalStateSwitch);
    }

    /**
     * Same allowed-with-message behavior as the DATA_ACQUISITION entry, applied when leaving
     * DATA_PROCESS.
     */
    private void registerDataProcessSwitch(Map<String, AbnormalStateSwitch> abnormalStateSwitchMap) {
        AbnormalStateSwitch abnormalStateSwitch = new AbnormalStateSwitch(
                BusinessFlowState.DATA_PROCESS,
                BusinessFlowState.INTENTION_HANDLE, true, (session) -> {
            if (session.getInteractionId() < BusinessFlowId.getInstance().getInteractionId()) {
                KitLog.info(TAG, "skip abnormalStateSwitches from DATA_PROCESS to INTENTION_HANDLE");
                return;
            }
            FrameworkBus.msg().sendMsg(PlatformModule.ASSISTANT_CONTROLLER,
                    PlatformModule.DATA_ACQUISITION, 108005, session);
            KitLog.warn(TAG, "cancel acquisition for status switch from " +
                    BusinessFlowState.DATA_PROCESS + " to " +
                    BusinessFlowState.INTENTION_HANDLE);
        });
        abnormalStateSwitchMap.put(abnormalStateSwitch.getKey(), abnormalStateSwitch);
    }

    /**
     * A same-state request is already refused by isStateSwitchAllowed before the table is
     * consulted.
     */
    private void registerIntentionUnderstandPseudoSwitch(Map<String, AbnormalStateSwitch> abnormalStateSwitchMap) {
        AbnormalStateSwitch abnormalStateSwitch = new AbnormalStateSwitch(BusinessFlowState.INTENTION_UNDERSTAND,
                BusinessFlowState.INTENTION_UNDERSTAND, false, null);
        abnormalStateSwitchMap.put(abnormalStateSwitch.getKey(), abnormalStateSwitch);
    }

    /**
     * Refused, yet still sends message 108005 to the data-acquisition module for the current or a
     * newer interaction.
     */
    private void registerHandleCancelSwitch(Map<String, AbnormalStateSwitch> abnormalStateSwitchMap) {
        AbnormalStateSwitch abnormalStateSwitch = new AbnormalStateSwitch(BusinessFlowState.INTENTION_HANDLE,
                BusinessFlowState.DATA_ACQUISITION, false, (session) -> {
            if (session.getInteractionId() < BusinessFlowId.getInstance().getInteractionId()) {
                KitLog.info(TAG, "skip abnormalStateSwitches from INTENTION_HANDLE to DATA_ACQUISITION");
                return;
            }
            FrameworkBus.msg().sendMsg(PlatformModule.ASSISTANT_CONTROLLER,
                    PlatformModule.DATA_ACQUISITION, 108005, session);
        });
        abnormalStateSwitchMap.put(abnormalStateSwitch.getKey(), abnormalStateSwitch);
    }

    /**
     * Refused with no side effect.
     */
    private void registerIntentionHandlePseudoSwitch(Map<String, AbnormalStateSwitch> abnormalStateSwitchMap) {
        AbnormalStateSwitch abnormalStateSwitch =
                new AbnormalStateSwitch(BusinessFlowState.INTENTION_HANDLE,
                        BusinessFlowState.INTENTION_UNDERSTAND, false, null);
        abnormalStateSwitchMap.put(abnormalStateSwitch.getKey(), abnormalStateSwitch);
    }

    /**
     * From READYING, a direct jump to INTENTION_UNDERSTAND or DATA_PROCESS is refused; other
     * targets fall through as allowed.
     */
    private void registerReadyingSwitches(Map<String, AbnormalStateSwitch> abnormalStateSwitchMap) {
        AbnormalStateSwitch toIntentionUnderstand =
                new AbnormalStateSwitch(BusinessFlowState.READYING,
                        BusinessFlowState.INTENTION_UNDERSTAND, false, null);
        abnormalStateSwitchMap.put(toIntentionUnderstand.getKey(), toIntentionUnderstand);
        AbnormalStateSwitch toDataProcess =
                new AbnormalStateSwitch(BusinessFlowState.READYING,
                        BusinessFlowState.DATA_PROCESS, false, null);
        abnormalStateSwitchMap.put(toDataProcess.getKey(), toDataProcess);
    }

    private static class BusinessFlowStateHolder {
        private static final BusinessFlowStateManager INSTANCE = new BusinessFlowStateManager();
    }

    /**
     * One abnormal-table entry: a from and to pair, whether the switch proceeds, and an optional
     * behavior run each time the pair is attempted, whatever the allowed flag says.
     */
    static class AbnormalStateSwitch {
        private BusinessFlowState fromState;

        private BusinessFlowState toState;

        private boolean allowed;

        private Behavior behavior;

        AbnormalStateSwitch(BusinessFlowState fromState, BusinessFlowState toState, boolean allowed,
                            Behavior behavior) {
            this.fromState = fromState;
            this.toState = toState;
            this.allowed = allowed;
            this.behavior = behavior;
        }

        /**
         * The table is filled through getKey and queried through this method, so both sides build
         * keys with the same concatenation of the states' string forms.
         */
        private static String buildKey(BusinessFlowState fromStatus, BusinessFlowState toStatus) {
            return fromStatus + "->" + toStatus;
        }

        String getKey() {
            return buildKey(fromState, toState);
        }

        /**
         * Side effect that receives the session whose switch is being checked.
         */
        @FunctionalInterface
        private interface Behavior {
            void apply(Session session);
        }
    }
}
