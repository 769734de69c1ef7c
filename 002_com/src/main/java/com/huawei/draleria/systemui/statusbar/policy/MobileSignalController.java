/*
 * Tracks the cellular state of one SIM subscription and turns it into status-bar signal
 * indicators. A nested telephony listener (SimStateListener on top of PhoneStateCallback) receives
 * service-state, signal-strength, data-connection and call-state events and stores the raw values
 * in this controller's fields. It then calls updateTelephony, which derives the level, icon group,
 * data activity and emergency-only flag into the current MobileState and asks for a notification.
 * notifyListeners reads that state and pushes DataIndicators and a type icon to a SignalCallback.
 * Events arrive after registerListener and stop after unregisterListener, while broadcasts,
 * airplane mode, setup and connectivity changes update the same current state from outside.
 */
package com.huawei.draleria.systemui.statusbar.policy;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import com.huawei.android.telephony.PhoneStateListenerEx;
import com.huawei.android.telephony.ServiceStateEx;
import com.huawei.android.telephony.SignalStrengthEx;
import com.huawei.android.telephony.SubscriptionManagerEx;
import app.util3.DraleRiaLog;

import java.util.BitSet;
import java.util.Optional;

/**
 * Mobile signal controller
 *
 */
public abstract class MobileSignalController extends SignalController<MobileSignalController.MobileState,
        MobileSignalController.MobileIcons> implements DraleRiaMobileSignalInterface {
    private static final String TAG = "MobileSignalController ";

    /** Network type reported for LTE with carrier aggregation. */
    private static final int NETWORK_TYPE_LTE_CA = 19;

    /**
     * Subscription this controller serves; its slot index and subscription id tag the listener,
     * the type-icon lookup and every callback sent to a SignalCallback.
     */
    protected final SubscriptionInfo mSubscriptionInfo;

    /**
     * Created in the constructor as a SimStateListener bound to this subscription id and looper;
     * events only flow once registerListener passes it to TelephonyManager.listen.
     */
    protected final PhoneStateListener mPhoneStateListener;

    protected final TelephonyManager mTelephonyPhone;

    /**
     * Source of the default data subscription id that updateDataSim compares against this
     * subscription.
     */
    private final NetworkControllerImpl.DefaultSubscription mDefaults;

    protected NetworkControllerImpl.NetworkConfig mConfig;

    /**
     * Key into mNetworkToIconLookup, written by the listener callbacks; LTE with carrier
     * aggregation is rewritten to NETWORK_TYPE_LTE_CA, which has no lookup entry and so falls back
     * to mDefaultIcons.
     */
    protected int mDataNetType = TelephonyManager.NETWORK_TYPE_UNKNOWN;

    /**
     * Last data connection state; updateTelephony keeps dataActive set only while this equals
     * DATA_CONNECTED.
     */
    private int mDataState = TelephonyManager.DATA_DISCONNECTED;

    /**
     * Latest accepted service state, null until the first non-null callback; while null,
     * hasService() and isEmergencyOnly() both return false.
     */
    private ServiceState mServiceState;
    /**
     * Latest accepted signal strength; while null, updateTelephony marks the state as not
     * signal-connected.
     */
    private SignalStrength mSignalStrength;
    /**
     * Icon group used when mDataNetType has no entry in the lookup; assigned by mapIconSets as
     * either DEFAULT or UNIFIED.
     */
    private MobileIcons mDefaultIcons;
    private final SparseArray<MobileIcons> mNetworkToIconLookup = new SparseArray<>();

    /**
     * Raw latest values, recorded before the suspend filter runs, so they can differ from
     * mSignalStrength and mServiceState when an update was dropped.
     */
    protected SignalStrength mSignalStrengthLast;
    protected ServiceState mServiceStateLast;

    public MobileSignalController(Context context, ControllerParams controllerParams, SignalHandler handler,
                                  NetworkControllerImpl networkController) {
        super("MobileSignalController(" + controllerParams.getSubscriptionInfo().getSubscriptionId() + ")",
                0, handler, networkController);
        // mConfig must be assigned before mapIconSets, which reads showUnifiedIcons and
        // distinguishHspa from it; a null config would fail there.
        mConfig = controllerParams.getConfig();
        mTelephonyPhone = controllerParams.getTelephonyManager();
        mDefaults = controllerParams.getDefaults();
        mSubscriptionInfo = controllerParams.getSubscriptionInfo();
        mPhoneStateListener = new SimStateListener(controllerParams.getSubscriptionInfo().getSimSlotIndex(),
                controllerParams.getSubscriptionInfo().getSubscriptionId(), controllerParams.getLooper());
        // mapIconSets also assigns mDefaultIcons, so it has to run before the two
        // setMobileStateIsInconGroup calls below, or they would store a null icon group.
        mapIconSets();
        // The previous and the current state receive identical starting values: enabled, the
        // airplane flag from the params and the default icon group.
        setMobileStateIsEnabled(mLastState, true);
        setMobileStateIsEnabled(mCurrentState, true);
        getMobileState(mLastState).ifPresent(state -> state.setAirplaneMode(controllerParams.isAirplaneMode()));
        getMobileState(mCurrentState).ifPresent(state -> state.setAirplaneMode(controllerParams.isAirplaneMode()));
        setMobileStateIsInconGroup(mLastState, mDefaultIcons);
        setMobileStateIsInconGroup(mCurrentState, mDefaultIcons);
        // Sets defaultDataSim before any broadcast or telephony event has arrived.
        updateDataSim();
    }

    /**
     * Narrows the superclass's generic state objects to MobileState; a null or non-MobileState
     * object yields an empty Optional because instanceof is false for both.
     */
    private Optional<MobileState> getMobileState(Object obj) {
        if (obj instanceof MobileState) {
            return Optional.ofNullable((MobileState) obj);
        }
        return Optional.empty();
    }

    /**
     * Voice powered off gives false; voice out of service or emergency-only counts as in service
     * only if data is in service, e.g. voice OUT_OF_SERVICE with data IN_SERVICE gives true; any
     * other voice state gives true.
     */
    private boolean hasService() {
        if (mServiceState != null) {
            // Consider the device to be in service if either voice or data
            // service is available.
            switch (ServiceStateEx.getVoiceRegState(mServiceState)) {
                case ServiceState.STATE_POWER_OFF:
                    return false;
                case ServiceState.STATE_OUT_OF_SERVICE:
                case ServiceState.STATE_EMERGENCY_ONLY:
                    return ServiceStateEx.getDataState(mServiceState) == ServiceState.STATE_IN_SERVICE;
                default:
                    return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Rebuilds the network-type-to-icon table from scratch; EVDO, EHRPD and UMTS always map to
     * UNIFIED, IWLAN always to its own set, and types absent from the table, such as LTE, resolve
     * to mDefaultIcons in updateTelephony.
     */
    private void mapIconSets() {
        mNetworkToIconLookup.clear();

        mNetworkToIconLookup.put(TelephonyManager.NETWORK_TYPE_EVDO_0, MobileIconSets.UNIFIED);
        mNetworkToIconLookup.put(TelephonyManager.NETWORK_TYPE_EVDO_A, MobileIconSets.UNIFIED);
        mNetworkToIconLookup.put(TelephonyManager.NETWORK_TYPE_EVDO_B, MobileIconSets.UNIFIED);
        mNetworkToIconLookup.put(TelephonyManager.NETWORK_TYPE_EHRPD, MobileIconSets.UNIFIED);
        mNetworkToIconLookup.put(TelephonyManager.NETWORK_TYPE_UMTS, MobileIconSets.UNIFIED);


        // With unified icons off, UNKNOWN, EDGE, CDMA and 1xRTT get their own sets and the
        // fallback is DEFAULT; with them on, those four and the fallback all become UNIFIED.
        if (!mConfig.showUnifiedIcons) {
            mNetworkToIconLookup.put(TelephonyManager.NETWORK_TYPE_UNKNOWN, MobileIconSets.UNKNOWN);
            mNetworkToIconLookup.put(TelephonyManager.NETWORK_TYPE_EDGE, MobileIconSets.EDGE);
            mNetworkToIconLookup.put(TelephonyManager.NETWORK_TYPE_CDMA, MobileIconSets.CDMA);
            mNetworkToIconLookup.put(TelephonyManager.NETWORK_TYPE_1xRTT, MobileIconSets.CDMA);
            mDefaultIcons = MobileIconSets.DEFAULT;
        } else {
            mNetworkToIconLookup.put(TelephonyManager.NETWORK_TYPE_UNKNOWN, MobileIconSets.UNIFIED);
            mNetworkToIconLookup.put(TelephonyManager.NETWORK_TYPE_EDGE, MobileIconSets.UNIFIED);
            mNetworkToIconLookup.put(TelephonyManager.NETWORK_TYPE_CDMA, MobileIconSets.UNIFIED);
            mNetworkToIconLookup.put(TelephonyManager.NETWORK_TYPE_1xRTT, MobileIconSets.UNIFIED);
            mDefaultIcons = MobileIconSets.UNIFIED;
        }

        MobileIcons hspaMobileIcons = MobileIconSets.UNIFIED;
        // The four HSPA variants share one choice: HSPA icons only when distinguishHspa is set,
        // otherwise UNIFIED.
        if (mConfig.distinguishHspa) {
            hspaMobileIcons = MobileIconSets.HSPA;
        }
        mNetworkToIconLookup.put(TelephonyManager.NETWORK_TYPE_HSDPA, hspaMobileIcons);
        mNetworkToIconLookup.put(TelephonyManager.NETWORK_TYPE_HSUPA, hspaMobileIcons);
        mNetworkToIconLookup.put(TelephonyManager.NETWORK_TYPE_HSPA, hspaMobileIcons);
        mNetworkToIconLookup.put(TelephonyManager.NETWORK_TYPE_HSPAP, hspaMobileIcons);

        mNetworkToIconLookup.put(TelephonyManager.NETWORK_TYPE_IWLAN, MobileIconSets.IWLAN);
    }

    /**
     * Leaves the object untouched when it is not a MobileState.
     */
    private void setMobileStateIsEnabled(Object obj, boolean isEnabled) {
        if (obj instanceof MobileState) {
            ((MobileState) obj).setEnabled(isEnabled);
        }
    }

    private void setMobileStateIsInconGroup(Object obj, SignalIconGroup signalIconGroup) {
        if (obj instanceof MobileState) {
            ((MobileState) obj).setIconGroup(signalIconGroup);
        }
    }

    /**
     * With a valid default data subscription id, this SIM is the data SIM only when the ids match,
     * e.g. default 2 and own id 2 gives true; with an invalid id, this controller marks itself as
     * the data SIM.
     */
    private void updateDataSim() {
        MobileState mobileState = getMobileState(mCurrentState).orElse(null);
        if (mobileState == null) {
            return;
        }
        int defaultDataPhoneId = mDefaults.getDefaultDataSubId();
        if (SubscriptionManagerEx.isValidSubscriptionId(defaultDataPhoneId)) {
            mobileState.setDefaultDataSim(defaultDataPhoneId == mSubscriptionInfo.getSubscriptionId());
        } else {
            mobileState.setDefaultDataSim(true);
        }
    }

    /**
     * SPN broadcasts change no state here and only request a notification; a default-data change
     * first recomputes defaultDataSim so the notification sees the new value; any other action is
     * only logged.
     */
    public void handleBroadcast(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        if ("android.provider.Telephony.SPN_STRINGS_UPDATED".equals(action)
                || "com.huawei.vsim.action.SPN_STRINGS_UPDATED_VSIM".equals(action)) {
            // 更新SPN运营商名称
            notifyListenersIfNecessary();
        } else if ("android.intent.action.ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED".equals(action)) {
            updateDataSim();
            notifyListenersIfNecessary();
        } else {
            DraleRiaLog.debug(TAG, "action: " + action);
        }
    }

    /**
     * Returns false while no service state has been accepted.
     */
    public boolean isEmergencyOnly() {
        return mServiceState != null && ServiceStateEx.isEmergencyOnly(mServiceState);
    }

    /**
     * Returns without calling the callback when it is null, when the current state is not a
     * MobileState or when the icon group is not MobileIcons.
     */
    @Override
    public void notifyListeners(NetworkController.SignalCallback signalCallback) {
        if (signalCallback == null) {
            return;
        }
        MobileState mobileState = getMobileState(mCurrentState).orElse(null);
        if (mobileState == null) {
            DraleRiaLog.info(mTag, "notifyListeners mCurrentState is null");
            return;
        }
        SignalIconGroup signalIconGroup = getIcons();
        if (!(signalIconGroup instanceof MobileIcons)) {
            DraleRiaLog.info(mTag, "notifyListeners getIcons is null");
            return;
        }

        MobileIcons mobileIcons = (MobileIcons) signalIconGroup;
        // Indicators count as enabled only when the state is enabled and airplane mode is off,
        // e.g. enabled with airplane mode on gives false.
        NetworkController.DataIndicators dataIndicators = new NetworkController.DataIndicators(
                mobileState.isEnabled() && !mobileState.isAirplaneMode(), getCurrentIconId());
        // The type icon is looked up from the slot, subscription, the icon group's dataTypeIcon,
        // current service availability and data activity, and the same value goes to both
        // callbacks below.
        int mobileTypeIcon = getMobileTypeIcon(mSubscriptionInfo.getSimSlotIndex(),
                mSubscriptionInfo.getSubscriptionId(), mobileIcons.dataTypeIcon, hasService(), mobileState.isDataActive());
        notifyMobileSignalListener(signalCallback, mobileIcons, mobileTypeIcon);
        signalCallback.setMobileDataIndicators(dataIndicators, mobileTypeIcon, mSubscriptionInfo.getSimSlotIndex(),
                mSubscriptionInfo.getSubscriptionId());
    }

    /**
     * 注册SIM卡状态监听
     */
    public void registerListener() {
        // A new mask replaces any earlier one for this listener; the service-state,
        // signal-strength, data-connection and call-state bits drive the callbacks overridden in
        // SimStateListener.
        mTelephonyPhone.listen(mPhoneStateListener, PhoneStateListenerEx.getListenCarrierNetwoekChange()
                | PhoneStateListener.LISTEN_DATA_ACTIVITY
                | PhoneStateListener.LISTEN_SERVICE_STATE
                | PhoneStateListener.LISTEN_CALL_STATE
                | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
    }

    /**
     * Only the current state changes; whether listeners hear about it is decided by
     * notifyListenersIfNecessary.
     */
    public void setAirplaneMode(boolean isAirplaneMode) {
        MobileState mobileState = getMobileState(mCurrentState).orElse(null);
        if (mobileState != null) {
            mobileState.setAirplaneMode(isAirplaneMode);
        }
        notifyListenersIfNecessary();
    }

    public void setUserSetupComplete(boolean isComplete) {
        MobileState mobileState = getMobileState(mCurrentState).orElse(null);
        if (mobileState != null) {
            mobileState.setUserSetupComplete(isComplete);
        }
        notifyListenersIfNecessary();
    }

    /**
     * 取消SIM卡状态的监听
     */
    public void unregisterListener() {
        // A mask of 0 stops every event for this listener.
        mTelephonyPhone.listen(mPhoneStateListener, 0);
    }

    @Override
    public void updateConnectivity(BitSet connectedTransports, BitSet validatedTransports) {
        // A null set on either side leaves the state unchanged and sends no notification.
        if (connectedTransports == null || validatedTransports == null) {
            return;
        }
        boolean isValidated = validatedTransports.get(mTransportType);
        MobileState mobileState = getMobileState(mCurrentState).orElse(null);
        if (mobileState != null) {
            // connected must be written before the next line, which reads it back; inetCondition
            // becomes 0 only when connected but not validated, e.g. connected and unvalidated
            // gives 0, disconnected gives 1.
            mobileState.setConnected(connectedTransports.get(mTransportType));
            mobileState.setInetCondition(!isValidated && mobileState.isConnected() ? 0 : 1);
        }
        notifyListenersIfNecessary();
    }


    /**
     * 更新信号格数
     *
     * @param isForceUpdate 是否强制更新
     */
    protected final void updateTelephony(boolean isForceUpdate) {
        MobileState mobileState = getMobileState(mCurrentState).orElse(null);
        if (mobileState == null) {
            return;
        }
        // Signal counts as connected only with service and a stored strength; when it is not, the
        // level keeps its previous value.
        boolean isSignalConnected = hasService() && mSignalStrength != null;
        mobileState.setSignalConnected(isSignalConnected);
        if (mobileState.isSignalConnected()) {
            if (mSignalStrength == null) {
                mobileState.setLevel(SignalStrength.SIGNAL_STRENGTH_NONE_OR_UNKNOWN);
            } else if (!mSignalStrength.isGsm() && mConfig.useCdmaLevel) {
                mobileState.setLevel(SignalStrengthEx.getCdmaLevel(mSignalStrength));
            } else {
                mobileState.setLevel(mSignalStrength.getLevel());
            }
        }
        // The key check matters because SparseArray.get returns null for a missing type, which
        // would leave the state without an icon group.
        if (mNetworkToIconLookup.indexOfKey(mDataNetType) >= 0) {
            mobileState.setIconGroup(mNetworkToIconLookup.get(mDataNetType));
        } else {
            mobileState.setIconGroup(mDefaultIcons);
        }
        mobileState.setLevel(handleShowFiveSignalException(mobileState.getLevel()));
        // This line can only keep or clear dataActive, never set it, and it clears it whenever the
        // data connection is not DATA_CONNECTED.
        mobileState.setDataActive(mobileState.isDataActive() && mDataState == TelephonyManager.DATA_CONNECTED);
        // The controller-wide emergency recalculation runs only when the emergency-only flag
        // actually flips.
        if (isEmergencyOnly() != mobileState.isEmergencyOnly()) {
            mobileState.setEmergencyOnly(isEmergencyOnly());
            mNetworkController.recalculateEmergency();
        }
        // A forced update notifies even when nothing compared as changed; otherwise
        // notifyListenersIfNecessary decides.
        if (isForceUpdate) {
            DraleRiaLog.info(mTag, "need to force refresh view");
            notifyListenersForce();
        } else {
            notifyListenersIfNecessary();
        }
    }

    /**
     * Supplies the superclass with a fresh, all-default MobileState.
     */
    @Override
    protected MobileState cleanState() {
        return new MobileState();
    }

    /**
     * Same service rule as hasService(), applied to an incoming state before it is stored, so a
     * candidate can be tested without replacing mServiceState.
     */
    private boolean hasService(ServiceState serviceState) {
        if (serviceState == null) {
            return false;
        }
        switch (ServiceStateEx.getVoiceRegState(serviceState)) {
            case ServiceState.STATE_POWER_OFF:
                return false;
            case ServiceState.STATE_OUT_OF_SERVICE:
            case ServiceState.STATE_EMERGENCY_ONLY:
                return ServiceStateEx.getDataState(serviceState) == ServiceState.STATE_IN_SERVICE;
            default:
                return true;
        }
    }

    /**
     * Parameter bundle for the constructor; config and airplane mode are set through setters after
     * construction, and config must be set before the controller is built because mapIconSets
     * reads it; airplane mode defaults to false.
     */
    public static class ControllerParams {
        private TelephonyManager telephonyManager;
        private NetworkControllerImpl.NetworkConfig config;
        private boolean airplaneMode;
        private Looper looper;
        private NetworkControllerImpl.DefaultSubscription defaults;
        private SubscriptionInfo subscriptionInfo;

        public ControllerParams(TelephonyManager telephonyManager,
                                NetworkControllerImpl.DefaultSubscription defaultSubscription,
                                Looper looper, SubscriptionInfo subscriptionInfo) {
            this.telephonyManager = telephonyManager;
            defaults = defaultSubscription;
            this.looper = looper;
            this.subscriptionInfo = subscriptionInfo;
        }

        public void setConfig(NetworkControllerImpl.NetworkConfig networkConfig) {
            config = networkConfig;
        }

        public boolean isAirplaneMode() {
            return airplaneMode;
        }

        public Looper getLooper() {
            return looper;
        }

        public NetworkControllerImpl.DefaultSubscription getDefaults() {
            return defaults;
        }

        public SubscriptionInfo getSubscriptionInfo() {
            return subscriptionInfo;
        }

        public TelephonyManager getTelephonyManager() {
            return telephonyManager;
        }

        public void setAirplaneMode(boolean isAirplaneMode) {
            airplaneMode = isAirplaneMode;
        }

        public NetworkControllerImpl.NetworkConfig getConfig() {
            return config;
        }
    }

    /**
     * Base listener that only records raw values into the outer fields and sends no notifications;
     * SimStateListener layers filtering and updates on top.
     */
    class PhoneStateCallback extends PhoneStateListenerEx {
        PhoneStateCallback(int subscriptionId, Looper looper) {
            super(subscriptionId, looper);
        }

        @Override
        public void onDataConnectionStateChanged(int state, int networkType) {
            mDataState = state;
            mDataNetType = networkType;
            // Carrier aggregation is read from the last stored service state, not from this event.
            boolean isUsingCarrierAggregation = mServiceState != null
                    && ServiceStateEx.isUsingCarrierAggregation(mServiceState);
            if (mDataNetType == TelephonyManager.NETWORK_TYPE_LTE && isUsingCarrierAggregation) {
                mDataNetType = NETWORK_TYPE_LTE_CA;
            }
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            if (serviceState == null) {
                DraleRiaLog.error(mTag, "onServiceStateChanged state == null, return !!");
                return;
            }
            mServiceState = serviceState;
            // The service state's data network type overrides any type stored earlier by a
            // data-connection event.
            mDataNetType = ServiceStateEx.getDataNetworkType(serviceState);
            boolean isUsingCarrierAggregation = mServiceState != null
                    && ServiceStateEx.isUsingCarrierAggregation(mServiceState);
            if (mDataNetType == TelephonyManager.NETWORK_TYPE_LTE && isUsingCarrierAggregation) {
                mDataNetType = NETWORK_TYPE_LTE_CA;
            }
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            // Stored as given, including null, which updateTelephony then treats as no signal.
            mSignalStrength = signalStrength;
        }
    }

    /**
     * Adds logging, suspend filtering and the update calls that turn recorded values into state
     * changes.
     */
    class SimStateListener extends PhoneStateCallback {
        private int subscriptionId;
        private int slotIndex;

        SimStateListener(int slotIndex, int subscriptionId, Looper looper) {
            super(subscriptionId, looper);
            this.subscriptionId = subscriptionId;
            this.slotIndex = slotIndex;
        }

        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            DraleRiaLog.info(mTag, "mSimSubId:" + subscriptionId + ", mSlotIndex:" + slotIndex + " state:" + state);
            updateCallState(state, phoneNumber);
            mNetworkController.updateOtherSubState(slotIndex, subscriptionId, state);
            notifyListeners();
        }

        @Override
        public void onDataConnectionStateChanged(int state, int networkType) {
            // super runs first so mDataState and mDataNetType are current before updateTelephony
            // reads them.
            super.onDataConnectionStateChanged(state, networkType);
            DraleRiaLog.info(mTag, "onDataConnectionStateChanged: state=" + state + " type=" + networkType);
            updateDataConnectionState(state, networkType);
            updateTelephony(isDirty());
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            if (serviceState == null) {
                DraleRiaLog.error(mTag, "onServiceStateChanged state == null, return !!");
                return;
            }
            // Recorded before the suspend check, so it holds states that are later dropped.
            mServiceStateLast = serviceState;
            boolean isSuspend = false;
            MobileState mobileState = getMobileState(mCurrentState).orElse(null);
            if (mobileState != null) {
                // Suspension is evaluated against the previously stored mServiceState, not the
                // incoming one.
                isSuspend = mNetworkController
                        .isSuspend(slotIndex, subscriptionId, mobileState.isAirplaneMode(), mServiceState);
            }
            DraleRiaLog.info(mTag, "onServiceStateChanged voiceState=" + ServiceStateEx.getVoiceRegState(serviceState)
                    + " dataState=" + ServiceStateEx.getDataState(serviceState) + " isSuspend=" + isSuspend);
            // While suspended, a state without service is dropped and the older state kept; a
            // state with service still passes, e.g. voice POWER_OFF while suspended returns here.
            if (isSuspend && !hasService(serviceState)) {
                return;
            }
            super.onServiceStateChanged(serviceState);
            updateServiceState(mServiceState);
            updateTelephony(isDirty());
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            // Recorded before both the null-state check and the suspend filter.
            mSignalStrengthLast = signalStrength;
            MobileState mobileState = getMobileState(mCurrentState).orElse(null);
            if (mobileState == null) {
                DraleRiaLog.debug(TAG, "onSignalStrengthsChanged mobileState is null");
                return;
            }
            boolean isSuspend = mNetworkController
                    .isSuspend(slotIndex, subscriptionId, mobileState.isAirplaneMode(), mServiceState);
            // With no stored strength the old level counts as 0, so any non-null update passes the
            // check below.
            int oldLevel = mSignalStrength == null ? 0 : mSignalStrength.getLevel();
            DraleRiaLog.info(mTag, "onSignalStrengthsChanged signalStrength=" + signalStrength + (signalStrength == null ? ""
                    : " level=" + signalStrength.getLevel()) + " isSuspend="
                    + isSuspend + (mSignalStrength != null ? " levelOld=" + oldLevel : "")
                    + ",mSignalStrength level=" + oldLevel);
            // While suspended, a null strength or a lower level is dropped, e.g. old 3 and new 2
            // returns here, while new 3 or 4 is accepted; when not suspended every update is
            // accepted.
            if (isSuspend && (signalStrength == null || signalStrength.getLevel() < oldLevel)) {
                return;
            }
            super.onSignalStrengthsChanged(signalStrength);
            updateSignalStrength(mSignalStrength);
            // The refreshed type may be plain LTE again, so the carrier-aggregation rewrite is
            // repeated before updateTelephony uses it.
            mDataNetType = getDataNetType(slotIndex, subscriptionId, mDataNetType);
            boolean isUsingCarrierAggregation = (mServiceState != null
                    && ServiceStateEx.isUsingCarrierAggregation(mServiceState));
            if (mDataNetType == TelephonyManager.NETWORK_TYPE_LTE && isUsingCarrierAggregation) {
                mDataNetType = NETWORK_TYPE_LTE_CA;
            }
            updateTelephony(isDirty());
        }
    }

    /**
     * Adds per-SIM flags to the base signal state; equals requires the base fields and all seven
     * flags to match.
     */
    public static class MobileState extends SignalState {
        private boolean airplaneMode;

        private boolean emergencyOnly;

        private boolean hasVoiceService;

        private boolean defaultDataSim;

        private boolean dataActive;

        private boolean userSetupComplete;

        private boolean connected;

        @Override
        public boolean equals(Object obj) {
            boolean isEqual = false;
            if (obj == null || !super.equals(obj)) {
                return false;
            }
            MobileState mobileState = (MobileState) obj;
            if (mobileState.defaultDataSim == defaultDataSim && mobileState.dataActive == dataActive
                    && mobileState.emergencyOnly == emergencyOnly && mobileState.airplaneMode == airplaneMode
                    && mobileState.hasVoiceService == hasVoiceService
                    && mobileState.userSetupComplete == userSetupComplete
                    && mobileState.connected == connected) {
                isEqual = true;
            }
            return isEqual;
        }

        public void setConnected(boolean isConnected) {
            connected = isConnected;
        }

        public boolean isDataActive() {
            return dataActive;
        }

        public boolean isConnected() {
            return connected;
        }

        @Override
        public int hashCode() {
            // Uses only the superclass fields, so states that are equal here, which also requires
            // super.equals, still share a hash as long as the superclass keeps its own pair
            // consistent.
            return super.hashCode();
        }

        public boolean isEmergencyOnly() {
            return emergencyOnly;
        }

        public void setAirplaneMode(boolean isAirplaneMode) {
            airplaneMode = isAirplaneMode;
        }

        public void setDataActive(boolean isDataActive) {
            dataActive = isDataActive;
        }

        public void setDefaultDataSim(boolean isDefaultDataSim) {
            defaultDataSim = isDefaultDataSim;
        }

        public boolean isAirplaneMode() {
            return airplaneMode;
        }

        public void setEmergencyOnly(boolean isEmergencyOnly) {
            emergencyOnly = isEmergencyOnly;
        }

        public void setUserSetupComplete(boolean isComplete) {
            userSetupComplete = isComplete;
        }

        @Override
        public void copyFrom(SignalState signalState) {
            // For a MobileState source all seven flags are copied; for any other source only the
            // base fields are copied and a debug line is logged.
            super.copyFrom(signalState);
            if (signalState instanceof MobileState) {
                MobileState mobileState = (MobileState) signalState;
                defaultDataSim = mobileState.defaultDataSim;
                dataActive = mobileState.dataActive;
                connected = mobileState.connected;
                emergencyOnly = mobileState.emergencyOnly;
                airplaneMode = mobileState.airplaneMode;
                hasVoiceService = mobileState.hasVoiceService;
                userSetupComplete = mobileState.userSetupComplete;
            } else {
                DraleRiaLog.debug(TAG, "MobileState is null");
            }
        }
    }

    /**
     * Icon group that also carries the data type icon, which notifyListeners passes to
     * getMobileTypeIcon.
     */
    public static class MobileIcons extends SignalIconGroup {
        final int dataTypeIcon;

        public MobileIcons(String name, int[][] icons, int iconId, int dataTypeIcon) {
            super(name, icons, iconId);
            this.dataTypeIcon = dataTypeIcon;
        }
    }
}
