/*
 * Keeps the mobile status of one subscription and reports it to signal callbacks. Telephony
 * callbacks from SubscriptionStateCallback, which layers on PhoneStateCallback, first store the
 * latest signal strength, service state, data state and data network type in shared fields. They
 * then call updateTelephony, which turns those fields into a level, an icon group, a data-enabled
 * flag and an emergency flag on mCurrentState before notifying. notifyListeners turns
 * mCurrentState into an IndicatorState and a type icon for one SignalCallback. Broadcasts,
 * connectivity changes and airplane or setup changes update single flags. An optional Timer polls
 * TelephonyManager and replays its values through the same listener on the listener's looper.
 */
package com.huawei.draleria.systemui.dock.status.policy;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkCapabilities;
import android.os.Handler;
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
import java.util.Timer;
import java.util.TimerTask;

/**
 * Tracks the signal state of one mobile subscription.
 */
public abstract class MobileSignalController
        extends SignalController<MobileSignalController.MobileState, MobileSignalController.MobileIcons>
        implements DraleRiaMobileSignalInterface {
    /**
     * Used by static-context logging and the poll timer; per-instance logs use mTag, which carries
     * the subscription id.
     */
    private static final String TAG = "MobileSignalController ";

    // timer task interval: 30 seconds
    private static final long TIMER_DELAY = 30000;

    // LTE network type reported while carrier aggregation is in use
    private static final int NETWORK_TYPE_LTE_CA = 19;

    /**
     * The phone.
     */
    protected final TelephonyManager mTelephonyPhone;

    /**
     * The phone state listener.
     */
    protected final PhoneStateListener mPhoneStateListener;

    /**
     * The phone subscription results
     */
    protected final SubscriptionInfo mSubscriptionInfo;

    /**
     * The last cached signal strength.
     */
    protected SignalStrength mSignalStrengthLast;

    /**
     * The last cached service state.
     */
    protected ServiceState mServiceStateLast;

    /**
     * The data network type
     */
    protected int mDataNetType = 0;

    /**
     * The signal strength
     */
    private SignalStrength mSignalStrength;

    /**
     * The service state
     */
    private ServiceState mServiceState;

    /**
     * The data state
     */
    private int mDataState = TelephonyManager.DATA_DISCONNECTED;

    /**
     * Cached Network Config
     */
    protected NetworkControllerImpl.NetworkConfig mConfig;
    /**
     * Source of the default data subscription id that updateDataSim compares against this
     * subscription.
     */
    private final NetworkControllerImpl.SubscriptionDefaults mDefaults;

    /**
     * Maps a TelephonyManager network type to its icon group. It is filled by mapIconSets, and
     * updateTelephony falls back to mDefaultIcons for any type not present.
     */
    private final SparseArray<MobileIcons> mNetworkToIconLookup = new SparseArray<>();
    /**
     * Fallback icon group for unmapped network types: typeG when showMin3G is off, type3G when it
     * is on.
     */
    private MobileIcons mDefaultIcons;

    /**
     * Non-null only between startRequestSignal and stopRequestSignal, so it doubles as the
     * polling-running flag.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * Runs polled values on the listener's looper so they do not race with telephony callbacks.
     */
    private final Handler mLooperHandler;

    /**
     * Constructor for the MobileSignalController class.
     *
     * @param context the context
     * @param params  the parameters
     * @param handler the CallbackHandler
     * @param impl    the impl
     */
    public MobileSignalController(Context context, ControllerParams params, CallbackHandler handler,
            NetworkControllerImpl impl) {
        // The tag embeds the subscription id, so subscription 3 logs as
        // "MobileSignalController(3)".
        super("MobileSignalController(" + params.getSubscriptionInfo().getSubscriptionId() + ")",
                NetworkCapabilities.TRANSPORT_CELLULAR, handler, impl);
        // mConfig must be set before mapIconSets reads showMin3G and hspaDataDistinguishable, so
        // params.setConfig must have been called beforehand; its config is null until then.
        mConfig = params.getConfig();
        mTelephonyPhone = params.getTelephonyManager();
        mDefaults = params.getDefaults();
        mSubscriptionInfo = params.getSubscriptionInfo();
        // The listener is bound to this subscription's slot and id and delivers callbacks on the
        // params looper.
        mPhoneStateListener = new SubscriptionStateCallback(params.getSubscriptionInfo().getSimSlotIndex(),
                params.getSubscriptionInfo().getSubscriptionId(), params.getLooper());
        // Uses the same looper as the listener, so values posted by the poll timer run on the same
        // thread as system telephony callbacks.
        mLooperHandler = new Handler(params.getLooper());

        // Must run before the icon group is set below, because it is what assigns mDefaultIcons.
        mapIconSets();
        // Both the last and the current snapshot get the same enabled flag and icon group, so they
        // start out alike.
        setMobileStateIsEnabled(mLastState, params.isEnabled());
        setMobileStateIsEnabled(mCurrentState, params.isEnabled());
        setMobileStateIsInconGroup(mLastState, mDefaultIcons);
        setMobileStateIsInconGroup(mCurrentState, mDefaultIcons);
        // Only mCurrentState receives the default-data flag here.
        updateDataSim();
    }

    /**
     * Get MobileState form signal state.
     *
     * @param cs signal state
     * @return MobileState
     */
    private Optional<MobileState> getMobileState(Object cs) {
        // instanceof is false for null, so a null state also yields an empty Optional.
        if (cs instanceof MobileState) {
            return Optional.ofNullable((MobileState) cs);
        }

        return Optional.empty();
    }

    /**
     * Power off gives false, and a missing state gives false. Out of service or emergency only
     * counts as in service only when data registration is in service. Every other voice state
     * gives true; for example, voice in service with data out of service still returns true.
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
     * Clearing first lets repeated calls rebuild the table without keeping stale entries from an
     * earlier config.
     */
    private void mapIconSets() {
        mNetworkToIconLookup.clear();

        mNetworkToIconLookup.put(TelephonyManager.NETWORK_TYPE_EVDO_0, NetworkTypeIcons.type3G);
        mNetworkToIconLookup.put(TelephonyManager.NETWORK_TYPE_EVDO_A, NetworkTypeIcons.type3G);
        mNetworkToIconLookup.put(TelephonyManager.NETWORK_TYPE_EVDO_B, NetworkTypeIcons.type3G);
        mNetworkToIconLookup.put(TelephonyManager.NETWORK_TYPE_EHRPD, NetworkTypeIcons.type3G);
        mNetworkToIconLookup.put(TelephonyManager.NETWORK_TYPE_UMTS, NetworkTypeIcons.type3G);

        // When showMin3G is off, slower types get their own icons. When it is on, EDGE, CDMA,
        // 1xRTT and unknown all show as type3G; for example, EDGE maps to typeE in the first case
        // and to type3G in the second.
        if (!mConfig.showMin3G) {
            mNetworkToIconLookup.put(TelephonyManager.NETWORK_TYPE_UNKNOWN, NetworkTypeIcons.typeUnknown);
            mNetworkToIconLookup.put(TelephonyManager.NETWORK_TYPE_EDGE, NetworkTypeIcons.typeE);
            mNetworkToIconLookup.put(TelephonyManager.NETWORK_TYPE_CDMA, NetworkTypeIcons.type1X);
            mNetworkToIconLookup.put(TelephonyManager.NETWORK_TYPE_1xRTT, NetworkTypeIcons.type1X);

            // Any type not put in the table here, such as NETWORK_TYPE_LTE, resolves to this
            // default in updateTelephony.
            mDefaultIcons = NetworkTypeIcons.typeG;
        } else {
            mNetworkToIconLookup.put(TelephonyManager.NETWORK_TYPE_UNKNOWN, NetworkTypeIcons.type3G);
            mNetworkToIconLookup.put(TelephonyManager.NETWORK_TYPE_EDGE, NetworkTypeIcons.type3G);
            mNetworkToIconLookup.put(TelephonyManager.NETWORK_TYPE_CDMA, NetworkTypeIcons.type3G);
            mNetworkToIconLookup.put(TelephonyManager.NETWORK_TYPE_1xRTT, NetworkTypeIcons.type3G);

            mDefaultIcons = NetworkTypeIcons.type3G;
        }
        // The HSPA family shows typeH only when the config says HSPA data is distinguishable.
        // Otherwise it shares the type3G group.
        MobileIcons hGroup = NetworkTypeIcons.typeH;
        if (!mConfig.hspaDataDistinguishable) {
            hGroup = NetworkTypeIcons.type3G;
        }
        mNetworkToIconLookup.put(TelephonyManager.NETWORK_TYPE_HSDPA, hGroup);
        mNetworkToIconLookup.put(TelephonyManager.NETWORK_TYPE_HSUPA, hGroup);
        mNetworkToIconLookup.put(TelephonyManager.NETWORK_TYPE_HSPA, hGroup);
        mNetworkToIconLookup.put(TelephonyManager.NETWORK_TYPE_HSPAP, hGroup);
        // Wi-Fi calling maps to typeWfc whatever the config says.
        mNetworkToIconLookup.put(TelephonyManager.NETWORK_TYPE_IWLAN, NetworkTypeIcons.typeWfc);
    }

    /**
     * Non-MobileState or null states are ignored without error.
     */
    private void setMobileStateIsEnabled(Object cs, boolean enable) {
        if (cs instanceof MobileState) {
            ((MobileState) cs).setSingleIconEnabled(enable);
        }
    }

    private void setMobileStateIsInconGroup(Object cs, IconGroup iconGroup) {
        if (cs instanceof MobileState) {
            ((MobileState) cs).setIconGroup(iconGroup);
        }
    }

    /**
     * If the default data subscription id is invalid, this controller marks itself as the default
     * data SIM. Otherwise it is the default only on an exact id match; for example, default 2
     * against this subscription 1 sets false.
     */
    private void updateDataSim() {
        MobileState ms = getMobileState(mCurrentState).orElse(null);
        if (ms == null) {
            return;
        }
        int defaultDataSub = mDefaults.getDefaultDataSubscriptionId();
        if (SubscriptionManagerEx.isValidSubscriptionId(defaultDataSub)) {
            ms.setDefaultDataSim(defaultDataSub == mSubscriptionInfo.getSubscriptionId());
        } else {
            ms.setDefaultDataSim(true);
        }
    }

    /**
     * handle the change of broadcast
     *
     * @param intent action
     */
    public void handleBroadcast(Intent intent) {
        // A missing intent or action is dropped before any string comparison.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        // Service-provider name updates change no state here; they only give listeners a chance to
        // refresh.
        if ("android.telephony.action.SERVICE_PROVIDERS_UPDATED".equals(action)
                || "com.huawei.vsim.action.SPN_STRINGS_UPDATED_VSIM".equals(action)) {
            notifyListenersIfNecessary();
        } else if ("android.intent.action.ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED".equals(action)) {
            // The default-data flag is recomputed before notifying, so listeners see the new
            // value.
            updateDataSim();
            notifyListenersIfNecessary();
        } else {
            // Any other action is only logged.
            DraleRiaLog.warn(TAG, "action: " + action);
        }
    }

    @Override
    public void notifyListeners(NetworkController.SignalCallback callback) {
        if (callback == null) {
            return;
        }
        // Without a MobileState there is nothing to report, so the callback is not invoked.
        MobileState ms = getMobileState(mCurrentState).orElse(null);
        if (ms == null) {
            DraleRiaLog.info(mTag, "notifyListeners mCurrentState is null");
            return;
        }

        // The type icon lives only on MobileIcons, so any other group, or null, ends the call
        // without notifying.
        IconGroup iconGroup = getIcons();
        if (!(iconGroup instanceof MobileIcons)) {
            DraleRiaLog.info(mTag, "notifyListeners getIcons is null");
            return;
        }
        MobileIcons mobileIconGroup = (MobileIcons) iconGroup;

        // The indicator is visible only when the state is emergency-only and airplane mode is off.
        // Its icon id comes from getCurrentIconId.
        NetworkController.IndicatorState md = new NetworkController.IndicatorState(
                ms.isEmergencyOnly2() && !ms.isAirplaneMode(), getCurrentIconId());
        // The group's typeIcon, the current hasService result and the data-enabled flag are handed
        // to getMobileTypeIcon to pick the final type icon.
        int typeIcon = getMobileTypeIcon(mSubscriptionInfo.getSimSlotIndex(), mSubscriptionInfo.getSubscriptionId(),
                mobileIconGroup.typeIcon, hasService(), ms.isDataEnabled());

        // The mobile signal listener is told first, then the callback receives the indicators with
        // the slot index as phoneId.
        notifyMobileSignalListener(callback, mobileIconGroup, typeIcon);

        callback.setMobileDataIndicators(md,
                typeIcon, mSubscriptionInfo.getSimSlotIndex(), mSubscriptionInfo.getSubscriptionId());
    }

    /**
     * Set the mobile status as whether the device is in the flight mode.
     *
     * @param airplaneMode the airplane mode
     */
    public void setAirplaneMode(boolean airplaneMode) {
        // Listeners are asked to refresh even when no MobileState was available to update.
        MobileState state = getMobileState(mCurrentState).orElse(null);
        if (state != null) {
            state.setAirplaneMode2(airplaneMode);
        }

        notifyListenersIfNecessary();
    }

    /**
     * Update whether the user setup is complete.
     *
     * @param isComplete whether the user setup is complete
     */
    public void setUserSetupComplete(boolean isComplete) {
        // Same pattern as setAirplaneMode: set the flag on the current state if present, then
        // notify.
        MobileState state = getMobileState(mCurrentState).orElse(null);
        if (state != null) {
            state.setUserSetupComplete2(isComplete);
        }
        notifyListenersIfNecessary();
    }

    /**
     * Start polling the signal periodically.
     */
    public void startRequestSignal() {
        // A second start while polling is running does nothing.
        if (mTimer != null) {
            return;
        }
        mTimer = new Timer();
        // Reads telephony values on the Timer's own thread, then pushes them on the listener's
        // looper through the same callbacks the system uses, in the order signal strength,
        // service state, then data state.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Both are final fields, but they are still checked before each poll.
                if (mTelephonyPhone != null && mPhoneStateListener != null) {
                    try {
                        // These reads run on the Timer thread. A SecurityException, which the
                        // TelephonyManager getters throw when the caller lacks phone-state
                        // permission, is logged and that poll is skipped.
                        final SignalStrength signalStrength = mTelephonyPhone.getSignalStrength();
                        final ServiceState serviceState = mTelephonyPhone.getServiceState();
                        final int dataState = mTelephonyPhone.getDataState();
                        final int networkType = mTelephonyPhone.getNetworkType();
                        // All four values are replayed in one posted runnable, so they arrive
                        // together. The data callback runs last, so its network type replaces the
                        // one the service-state callback derived, and its carrier-aggregation
                        // check uses the service state just stored.
                        mLooperHandler.post(() -> {
                            mPhoneStateListener.onSignalStrengthsChanged(signalStrength);
                            mPhoneStateListener.onServiceStateChanged(serviceState);
                            mPhoneStateListener.onDataConnectionStateChanged(dataState, networkType);
                        });
                    } catch (SecurityException e) {
                        DraleRiaLog.error(TAG, "SecurityException");
                    }
                }
            }
        };
        DraleRiaLog.info(TAG, "start timer");
        // The initial delay of 0 polls at once, then every TIMER_DELAY of 30000 ms.
        mTimer.schedule(mTimerTask, 0L, TIMER_DELAY);
    }

    /**
     * Stop polling the signal.
     */
    public void stopRequestSignal() {
        // Stopping when not started is a no-op.
        if (mTimer == null) {
            return;
        }
        // The fields are nulled after cancelling because a cancelled java.util.Timer cannot
        // schedule again, so the next start must create a new one.
        mTimer.cancel();
        mTimerTask.cancel();
        mTimer = null;
        mTimerTask = null;
        DraleRiaLog.info(TAG, "stop timer");
    }

    @Override
    public void updateConnectivity(BitSet connectedTransports, BitSet validatedTransports) {
        // A null bit set ends the call without notifying.
        if (connectedTransports == null || validatedTransports == null) {
            return;
        }
        // Reads the bit for this controller's transport type in both sets.
        boolean isValidated = validatedTransports.get(mTransportType);
        MobileState ms = getMobileState(mCurrentState).orElse(null);
        if (ms != null) {
            ms.setTransportActive(connectedTransports.get(mTransportType));
            // The data type is 0 only when cellular is connected but not validated. Connected and
            // validated, or not connected, gives 1.
            ms.setDataType(!isValidated && ms.isTransportActive() ? 0 : 1);
        }
        notifyListenersIfNecessary();
    }

    /**
     * Refresh the Mobile network status call the method when the signal strength or data
     * connection status changes.
     *
     * @param isForceRefresh whether to force an update view
     */
    protected final void updateTelephony(boolean isForceRefresh) {
        MobileState ms = getMobileState(mCurrentState).orElse(null);
        if (ms == null) {
            return;
        }
        boolean hasService = hasService();
        // Level icons need both service and a stored signal strength. When they are disabled the
        // previous level is kept, apart from the adjustment below.
        ms.setLevelIconsEnabled(hasService && mSignalStrength != null);

        if (ms.isLevelIconsEnabled()) {
            if (mSignalStrength == null) {
                ms.setLevel(0);
            } else if (mSignalStrength.isGsm() || !mConfig.showDataRatIcon) {
                ms.setLevel(mSignalStrength.getLevel());
            } else {
                ms.setLevel(SignalStrengthEx.getCdmaLevel(mSignalStrength));
            }
        }
        // indexOfKey is negative for unmapped types, such as LTE or the carrier-aggregation value
        // 19, which then get mDefaultIcons.
        if (mNetworkToIconLookup.indexOfKey(mDataNetType) >= 0) {
            ms.setIconGroup(mNetworkToIconLookup.get(mDataNetType));
        } else {
            ms.setIconGroup(mDefaultIcons);
        }
        // The level always passes through handleShowFiveSignalException, including when the level
        // icons were left disabled above.
        ms.setLevel(handleShowFiveSignalException(ms.getLevel2()));
        // Data counts as enabled only in the DATA_CONNECTED state; connecting or suspended counts
        // as not enabled.
        ms.setDataEnabled(mDataState == TelephonyManager.DATA_CONNECTED);

        // The network controller recalculates emergency state only when this subscription's
        // emergency flag actually flips.
        if (isEmergencyOnly() != ms.isEmergencyOnly2()) {
            ms.setEmergencyOnly(isEmergencyOnly());
            mNetworkController.recalculateEmergency();
        }

        // The caller decides between a forced notify and one that depends on whether the state
        // changed; the callbacks pass isDirty().
        if (isForceRefresh) {
            DraleRiaLog.info(mTag, "need to force refresh view");
            notifyListenersForce();
        } else {
            notifyListenersIfNecessary();
        }
    }

    @Override
    protected MobileState cleanState() {
        return new MobileState();
    }

    /**
     * Applies the same in-service rules as hasService() to a given state, so an incoming state can
     * be judged before it is stored.
     */
    private boolean hasService(ServiceState ss) {
        if (ss != null) {
            // Consider the device to be in service if either voice or data service is available.
            switch (ServiceStateEx.getVoiceRegState(ss)) {
                case ServiceState.STATE_POWER_OFF:
                    return false;
                case ServiceState.STATE_OUT_OF_SERVICE:
                case ServiceState.STATE_EMERGENCY_ONLY:
                    return ServiceStateEx.getDataState(ss) == ServiceState.STATE_IN_SERVICE;
                default:
                    return true;
            }
        } else {
            return false;
        }
    }

    public boolean isEmergencyOnly() {
        // With no stored service state yet, emergency-only is false.
        return mServiceState != null && ServiceStateEx.isEmergencyOnly(mServiceState);
    }

    /**
     * The parameters of the MobileSignalController class.
     */
    public static class ControllerParams {
        /**
         * Only these four are set by the constructor. config stays null and enabled stays false
         * until setConfig and setEnabled are called.
         */
        private TelephonyManager telephonyManager;
        private NetworkControllerImpl.NetworkConfig config;
        private Looper looper;
        private boolean enabled;
        private NetworkControllerImpl.SubscriptionDefaults defaults;
        private SubscriptionInfo subscriptionInfo;

        /**
         * Constructor for the ControllerParams class.
         *
         * @param telephonyManager TelephonyManager
         * @param defaults         SubscriptionDefaults
         * @param looper           Looper
         * @param subscriptionInfo Subscription Info
         */
        public ControllerParams(TelephonyManager telephonyManager, NetworkControllerImpl.SubscriptionDefaults defaults,
                Looper looper, SubscriptionInfo subscriptionInfo) {
            this.telephonyManager = telephonyManager;
            this.defaults = defaults;
            this.looper = looper;
            this.subscriptionInfo = subscriptionInfo;
        }

        /**
         * Get NetworkConfig
         *
         * @return NetworkConfig
         */
        public NetworkControllerImpl.NetworkConfig getConfig() {
            return config;
        }

        /**
         * The enabled state
         *
         * @return the enabled
         */
        public boolean isEnabled() {
            return enabled;
        }

        /**
         * Get Looper
         *
         * @return Looper
         */
        public Looper getLooper() {
            return looper;
        }

        /**
         * Get defaults
         *
         * @return SubscriptionDefaults
         */
        public NetworkControllerImpl.SubscriptionDefaults getDefaults() {
            return defaults;
        }

        /**
         * Get subscriptionInfo
         *
         * @return subscriptionInfo
         */
        public SubscriptionInfo getSubscriptionInfo() {
            return subscriptionInfo;
        }

        /**
         * Get Telephony Manager
         *
         * @return TelephonyManager
         */
        public TelephonyManager getTelephonyManager() {
            return telephonyManager;
        }

        /**
         * Set Network Config
         *
         * @param config NetworkConfig
         */
        public void setConfig(NetworkControllerImpl.NetworkConfig config) {
            this.config = config;
        }

        /**
         * Set the enabled state
         *
         * @param enabled the enabled state
         */
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /**
     * The mobile network status
     */
    public static class MobileState extends SignalState {
        /**
         * The seven per-subscription flags, on top of the superclass state, that copyFrom and
         * equals must both cover when a field is added.
         */
        private boolean dataEnabled;
        private boolean airplaneMode;
        private boolean emergencyOnly;
        private boolean hasSignal;
        private boolean userSetupComplete;
        private boolean transportActive;
        private boolean defaultDataSim;

        @Override
        public void copyFrom(SignalController.SignalState other) {
            // Superclass fields are always copied; the mobile flags are copied only from another
            // MobileState.
            super.copyFrom(other);
            if (other instanceof MobileState) {
                MobileState state = (MobileState) other;
                defaultDataSim = state.defaultDataSim;
                dataEnabled = state.dataEnabled;
                transportActive = state.transportActive;
                emergencyOnly = state.emergencyOnly;
                airplaneMode = state.airplaneMode;
                hasSignal = state.hasSignal;
                userSetupComplete = state.userSetupComplete;
            } else {
                DraleRiaLog.warn(TAG, "MobileState is null");
            }
        }

        @Override
        public boolean equals(Object o) {
            // Equal requires superclass equality plus all seven flags to match. Change
            // notification therefore fires when any of them changes, provided the superclass
            // compares snapshots with equals.
            return o != null && super.equals(o)
                    && o instanceof MobileState
                    && ((MobileState) o).defaultDataSim == defaultDataSim
                    && ((MobileState) o).dataEnabled == dataEnabled
                    && ((MobileState) o).emergencyOnly == emergencyOnly
                    && ((MobileState) o).airplaneMode == airplaneMode
                    && ((MobileState) o).hasSignal == hasSignal
                    && ((MobileState) o).userSetupComplete == userSetupComplete
                    && ((MobileState) o).transportActive == transportActive;
        }

        @Override
        public int hashCode() {
            // Objects equal here are also equal under super.equals, so reusing the superclass hash
            // keeps the equals/hashCode contract.
            return super.hashCode();
        }

        /**
         * Whether airplane mode is on.
         *
         * @return whether airplane mode is on
         */
        public boolean isAirplaneMode() {
            return airplaneMode;
        }

        /**
         * Whether data connection is allowed or not.
         *
         * @return whether data connection is allowed or not
         */
        public boolean isDataEnabled() {
            return dataEnabled;
        }

        /**
         * Whether the cellular transport is connected.
         *
         * @return whether the cellular transport is connected
         */
        public boolean isTransportActive() {
            return transportActive;
        }

        /**
         * Whether there are only emergency calls.
         *
         * @return whether there are only emergency calls
         */
        public boolean isEmergencyOnly2() {
            return emergencyOnly;
        }

        /**
         * Whether airplane mode is on.
         *
         * @param state airplane mode
         */
        public void setAirplaneMode2(boolean state) {
            airplaneMode = state;
        }

        /**
         * Whether data connection is allowed or not.
         *
         * @param state Whether data connection is allowed
         */
        public void setDataEnabled(boolean state) {
            dataEnabled = state;
        }

        /**
         * Whether the SIM card is the default dat SIM.
         *
         * @param state Whether the SIM card is the default dat SIM
         */
        public void setDefaultDataSim(boolean state) {
            defaultDataSim = state;
        }

        /**
         * Whether the cellular transport is connected.
         *
         * @param state Whether the cellular transport is connected
         */
        public void setTransportActive(boolean state) {
            transportActive = state;
        }

        /**
         * Whether there are only emergency calls.
         *
         * @param state Whether there are only emergency calls
         */
        public void setEmergencyOnly(boolean state) {
            emergencyOnly = state;
        }

        /**
         * Whether the user setup is complete.
         *
         * @param state whether the user setup is complete
         */
        public void setUserSetupComplete2(boolean state) {
            userSetupComplete = state;
        }
    }

    /**
     * The Mobile network icons
     */
    public static class MobileIcons extends IconGroup {
        /**
         * Type icon resource for the group, passed to getMobileTypeIcon when listeners are
         * notified.
         */
        final int typeIcon;

        /**
         * Constructor for the MobileIcons class.
         *
         * @param name         the name
         * @param sbr          the  sbr
         * @param qsIcons      the qsIcons
         * @param typeIcon     the typeIcon
         */
        public MobileIcons(String name, int[][] sbr, int qsIcons, int typeIcon) {
            super(name, sbr, qsIcons);
            this.typeIcon = typeIcon;
        }
    }

    /**
     * The call back by PhoneState change.
     */
    class PhoneStateCallback extends PhoneStateListenerEx {
        /**
         * The base callback only stores values in the outer fields. Refreshing is left to
         * SubscriptionStateCallback.
         */
        PhoneStateCallback(int subId, Looper looper) {
            super(subId, looper);
        }

        @Override
        public void onDataConnectionStateChanged(int state, int networkType) {
            // Both values are stored before the carrier-aggregation check, which relies on the
            // previously stored mServiceState.
            mDataState = state;
            mDataNetType = networkType;

            boolean isUsingCarrierAggregation =
                    mServiceState != null && ServiceStateEx.isUsingCarrierAggregation(mServiceState);
            // LTE is reported as NETWORK_TYPE_LTE_CA (19) when the stored service state uses
            // carrier aggregation. Any other type, or LTE without aggregation, stays as given.
            if (mDataNetType == TelephonyManager.NETWORK_TYPE_LTE && isUsingCarrierAggregation) {
                mDataNetType = NETWORK_TYPE_LTE_CA;
            }
        }

        @Override
        public void onServiceStateChanged(ServiceState state) {
            // A null state is logged and ignored, so the last good state and network type are
            // kept.
            if (state == null) {
                DraleRiaLog.error(mTag,
                        "onServiceStateChanged state == null, return !!");
                return;
            }
            mServiceState = state;
            // The data network type read from the service state replaces whatever the last
            // data-connection callback stored.
            mDataNetType = ServiceStateEx.getDataNetworkType(state);

            boolean isUsingCarrierAggregation =
                    mServiceState != null && ServiceStateEx.isUsingCarrierAggregation(mServiceState);
            if (mDataNetType == TelephonyManager.NETWORK_TYPE_LTE && isUsingCarrierAggregation) {
                mDataNetType = NETWORK_TYPE_LTE_CA;
            }
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            // Stored as given, including null, which disables level icons in updateTelephony.
            mSignalStrength = signalStrength;
        }
    }

    /**
     * The call back by SubscriptionState change.
     */
    class SubscriptionStateCallback extends PhoneStateCallback {
        /**
         * Captured at construction so logs and network-controller calls name this subscription.
         */
        private int slotIndex;
        private int subscriptionId;

        SubscriptionStateCallback(int slotIndex, int subId, Looper looper) {
            super(subId, looper);
            subscriptionId = subId;
            this.slotIndex = slotIndex;
        }

        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            DraleRiaLog.info(mTag, "mSimSubId:" + subscriptionId + ", mSlotIndex:" + slotIndex + " state:" + state);
            // Call state is handed on, the network controller is told about this slot's call
            // state, and then listeners are notified.
            updateCallState(state, phoneNumber);
            mNetworkController.updateOtherSubState(slotIndex, subscriptionId, state);
            notifyListeners();
        }

        @Override
        public void onDataConnectionStateChanged(int state, int networkType) {
            // super runs first so mDataState and mDataNetType are already current when the update
            // methods read them.
            super.onDataConnectionStateChanged(state, networkType);
            DraleRiaLog.info(mTag, "onDataConnectionStateChanged: state=" + state + " type=" + networkType);
            updateDataConnectionState(state, networkType);
            // isDirty() decides whether the refresh is forced.
            updateTelephony(isDirty());
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            if (serviceState == null) {
                DraleRiaLog.error(mTag,
                        "onServiceStateChanged state == null, return !!");
                return;
            }
            // Every non-null incoming state is cached here, even one dropped by the suspend check
            // below.
            mServiceStateLast = serviceState;
            boolean isSuspend = false;
            MobileState mobileState = getMobileState(mCurrentState).orElse(null);
            if (mobileState != null) {
                // The suspend check receives the previously stored mServiceState, because the
                // incoming state is not stored until super runs.
                isSuspend = mNetworkController.isSuspend(slotIndex, subscriptionId,
                        mobileState.isAirplaneMode(), mServiceState);
            }
            DraleRiaLog.info(mTag,
                    "onServiceStateChanged voiceState=" + ServiceStateEx.getVoiceRegState(serviceState)
                            + " dataState=" + ServiceStateEx.getDataState(serviceState)
                            + " isSuspend=" + isSuspend);
            // While suspended, only states without service are dropped; a state with service is
            // still applied.
            if (isSuspend && !hasService(serviceState)) {
                return;
            }
            super.onServiceStateChanged(serviceState);
            // mServiceState now holds the incoming state, since super stored it.
            updateServiceState(mServiceState);
            updateTelephony(isDirty());
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            // Cached before any suspend or null check, so it always holds the latest delivered
            // value.
            mSignalStrengthLast = signalStrength;
            boolean isDecrementLevel;
            MobileState mobileState = getMobileState(mCurrentState).orElse(null);
            if (mobileState == null) {
                DraleRiaLog.warn(TAG, "onSignalStrengthsChanged mobileState is null");
                return;
            }
            boolean isSuspend = mNetworkController.isSuspend(slotIndex, subscriptionId,
                    mobileState.isAirplaneMode(), mServiceState);
            // With no stored strength the old level counts as 0, so any non-null new strength is
            // not a decrement.
            int levelOld = mSignalStrength == null ? 0 : mSignalStrength.getLevel();
            DraleRiaLog.info(mTag, "onSignalStrengthsChanged signalStrength=" + signalStrength
                    + (signalStrength == null ? "" : " level=" + signalStrength.getLevel())
                    + " isSuspend=" + isSuspend
                    + (mSignalStrength == null ? "" : (" levelOld=" + levelOld))
                    + ",mSignalStrength level=" + levelOld);
            // A null strength, or one below the old level, counts as a decrement. For example, old
            // level 3 and new level 2 is a decrement, while a new level of 3 or 4 is not.
            if (signalStrength != null && signalStrength.getLevel() >= levelOld) {
                isDecrementLevel = false;
            } else {
                isDecrementLevel = true;
            }
            // While suspended, falling levels are ignored so the shown signal does not drop; equal
            // or rising levels still apply.
            if (isSuspend && isDecrementLevel) {
                return;
            }
            super.onSignalStrengthsChanged(signalStrength);
            updateSignalStrength(mSignalStrength);
            // getDataNetType may replace the stored type. The LTE carrier-aggregation mapping is
            // then reapplied so that a plain LTE result still becomes 19.
            mDataNetType = getDataNetType(slotIndex, subscriptionId, mDataNetType);
            boolean isUsingCarrierAggregation =
                    mServiceState != null && ServiceStateEx.isUsingCarrierAggregation(mServiceState);
            if (mDataNetType == TelephonyManager.NETWORK_TYPE_LTE && isUsingCarrierAggregation) {
                mDataNetType = NETWORK_TYPE_LTE_CA;
            }
            // Runs last so the level, icon group and flags are derived from everything stored
            // above.
            updateTelephony(isDirty());
        }
    }
}
