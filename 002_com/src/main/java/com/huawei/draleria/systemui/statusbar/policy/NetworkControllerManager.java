/*
 * Keeps one signal controller per SIM slot for the device's active subscriptions and passes
 * connectivity, airplane-mode, no-SIM and emergency-only state on to registered signal callbacks.
 * The constructor starts a private background thread, reads airplane mode and registers settings
 * observers, then posts a task that adds the subscription listener, the system broadcast receiver
 * and the local receiver, and asks for the first subscription fetch. Subscription lists are read
 * on a shared background handler and then compared and applied on the main handler: controllers
 * whose slot and subscription ID still match are reused, and the others are created or
 * unregistered. System broadcasts arrive on the private thread and are routed by action. onDestroy
 * undoes the registrations and quits that thread's looper.
 */
package com.huawei.draleria.systemui.statusbar.policy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.HwTelephonyManager;
import android.telephony.ServiceState;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.net.ConnectivityManagerEx;
import com.huawei.android.net.NetworkCapabilitiesEx;
import com.huawei.android.telephony.ServiceStateEx;
import com.huawei.android.telephony.SubscriptionManagerEx;
import com.huawei.android.telephony.TelephonyManagerEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.common.IntentExtras;
import app.util3.DraleRiaLog;
import com.huawei.draleria.common.ThreadHelper;
import com.huawei.draleria.systemui.statusbar.AirplaneModeHelper;
import com.huawei.draleria.systemui.statusbar.SimStatusHelper;
import com.huawei.internal.telephony.TelephonyIntentsEx;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NetworkControllerManager extends BroadcastReceiver implements NetworkController {
    private static final String TAG = "NetworkControllerImpl ";

    /**
     * Keyed by SIM slot index, not by subscription ID. setCurrentSubscriptions rebuilds it on the
     * main handler while broadcasts iterate it on the background thread, and the concurrent map
     * lets those iterations run during a rebuild.
     */
    final Map<Integer, MobileSignalController> mobileControllers = new ConcurrentHashMap(new HashMap(5));

    /**
     * Last airplane-mode value read from global settings; updateAirplaneMode compares against it
     * so unchanged broadcasts do nothing unless forced.
     */
    private boolean airplaneMode = false;

    /**
     * Transport types of the current default networks, cleared and rebuilt on every connectivity
     * broadcast and handed to each controller.
     */
    private final BitSet transportTypes = new BitSet();

    /**
     * Subset of transportTypes whose network reported capability 16; filled in the same pass as
     * transportTypes.
     */
    private final BitSet capableTransports = new BitSet();

    /**
     * Runs on the "CarSignalUiBg" thread: it receives system broadcasts and runs
     * registerListenersTask, and its looper is given to every new controller. onDestroy quits it,
     * so the instance cannot be reused afterwards.
     */
    private final Handler bgHandler;

    private final CallbackHandler callbackHandler;

    private SignalConfig signalConfig;

    private boolean emergencyCallsOnly;

    /**
     * Set only when the connectivity service is a ConnectivityManager that reports network type 0
     * as supported; while false, hasNoSims can never become true.
     */
    private boolean hasMobileData;

    private ConnectivityManager connectivityManager;

    /**
     * True only while hasMobileData is set and no controllers exist; callbacks are told only when
     * this flips.
     */
    private boolean hasNoSims;

    /**
     * Last SERVICE_STATE broadcast; hasEmergencyCalls reads it only when there are no controllers.
     */
    private ServiceState serviceState;

    private final TelephonyManager telephonyManager;

    private final DefaultSubscriptionProvider subscriptionIdProvider;

    /**
     * Sorted list last accepted by setCurrentSubscriptions, handed to each callback that
     * addCallback registers.
     */
    private List<SubscriptionInfo> subscriptions = new ArrayList<>(5);

    /**
     * True between registerListeners and unregisterListeners. It gates subscription fetches and
     * whether newly created controllers register their own listeners.
     */
    private boolean isListening;

    /**
     * Per-slot flags for slots 0 to 2, set and cleared by updateOtherSubState and read by
     * isSuspend and isValidCallSub; every index into it is first checked to lie in 0..2.
     */
    private boolean[] mSlotUpdating = new boolean[]{false, false, false};

    final SubscriptionManager subscriptionManager;

    private SubscriptionsListener subscriptionsListener;

    /**
     * Set only when a new slot-0 controller is created; applySubscriptions clears it if that
     * controller is dropped.
     */
    private MobileSignalController primaryController;

    private ContentObserver vsimObserver;

    private ContentObserver dualCardObserver;

    /**
     * Locale seen at construction or at the last change; onLocaleChanged refreshes callbacks only
     * when the current locale differs from it.
     */
    private Locale locale;

    /**
     * Posted to bgHandler by the public constructor, so all listener registration runs on the
     * background thread after construction has finished.
     */
    private final Runnable registerListenersTask = () -> {
        DraleRiaLog.info(TAG, "registerListeners run");
        registerListeners();
    };

    private BroadcastReceiver localReceiver = new LocalSignalReceiver(this);

    /**
     * Registered for the dual-card slot setting; its onChange only logs.
     */
    private static class DefaultSubscriptionObserver extends ContentObserver {
        DefaultSubscriptionObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            DraleRiaLog.info(NetworkControllerManager.TAG, "mDefaultSubscriptionObserver ");
        }
    }

    /**
     * The private constructor does all synchronous setup; registration is then posted rather than
     * called, so broadcasts start flowing only once the object is fully built.
     */
    public NetworkControllerManager() {
        this(new CallbackHandler(), new DefaultSubscriptionProvider());
        bgHandler.post(registerListenersTask);
    }

    /**
     * Both observers share a Handler bound to the calling thread's looper, so construction must
     * happen on a thread that has a Looper, and onChange runs on that thread.
     */
    private void initContentObservers() {
        Handler handler = new Handler();
        vsimObserver = new VsimObserver(this, handler);
        dualCardObserver = new DefaultSubscriptionObserver(handler);
    }

    /**
     * Reads active subscriptions on the shared background handler. A SecurityException or a null
     * result becomes an empty list, which removes all existing controllers downstream, since an
     * empty list only matches an empty map.
     */
    private void fetchSubscriptions() {
        ThreadHelper.getInstance().getBackgroundHandler().post(() -> {
            List<SubscriptionInfo> subscriptionList;
            try {
                subscriptionList = subscriptionManager.getActiveSubscriptionInfoList();
            } catch (SecurityException e) {
                DraleRiaLog.error(TAG, "doUpdateMobileControllers has an exception");
                subscriptionList = null;
            }
            DraleRiaLog.info(TAG, "doUpdateMobileControllers() subscriptionList:" + (subscriptionList == null ? "null" : " size:" + subscriptionList.size()));
            checkAndUpdateSubscriptions(subscriptionList == null ? Collections.emptyList() : subscriptionList);
        });
    }

    /**
     * A SecurityException while creating or registering the observers is logged and swallowed, so
     * construction still completes.
     */
    private void initialize() {
        try {
            initContentObservers();
            registerContentObservers();
        } catch (SecurityException e) {
            DraleRiaLog.warn(TAG, "init fail for HwNetworkController");
        }
    }

    /**
     * Pushes no-SIM and airplane state first, then asks each controller to re-notify, so callbacks
     * get every piece of state again.
     */
    private void refreshCallbacks() {
        updateCallbackState();
        for (MobileSignalController mobileSignalController : mobileControllers.values()) {
            mobileSignalController.notifyListeners();
        }
    }

    /**
     * Called after each connectivity update and after subscriptions are applied, so newly created
     * controllers also receive the current transport sets.
     */
    private void pushConnectivity() {
        for (MobileSignalController mobileSignalController : mobileControllers.values()) {
            mobileSignalController.updateConnectivity(transportTypes, capableTransports);
        }
    }

    /**
     * Called on airplane-mode broadcasts. For example, if the stored locale is en_US and the
     * configuration now reports de_DE, the field is updated and every callback is refreshed; if
     * they are equal, nothing happens.
     */
    private void onLocaleChanged() {
        Locale currentLocale = CarApplication.getInstance().getResources().getConfiguration().locale;
        if (!currentLocale.equals(locale)) {
            locale = currentLocale;
            refreshCallbacks();
        }
    }

    /**
     * Controllers register first, then the subscription listener, which is created once and reused
     * across calls. The system receiver is bound to bgHandler, so onReceive runs on the background
     * thread.
     */
    private void registerListeners() {
        for (MobileSignalController mobileSignalController : mobileControllers.values()) {
            mobileSignalController.registerListener();
        }
        if (subscriptionsListener == null) {
            subscriptionsListener = new SubscriptionsListener();
        }
        subscriptionManager.addOnSubscriptionsChangedListener(subscriptionsListener);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SIM_STATE_CHANGED");
        intentFilter.addAction("android.intent.action.ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED");
        intentFilter.addAction(TelephonyIntentsEx.getActionDefaultVoiceChanged());
        intentFilter.addAction("android.intent.action.SERVICE_STATE");
        intentFilter.addAction("android.provider.Telephony.SPN_STRINGS_UPDATED");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction(ConnectivityManagerEx.getInetConditionAction());
        intentFilter.addAction("android.intent.action.AIRPLANE_MODE");
        intentFilter.addAction("com.huawei.intent.action.ACTION_SUBSCRIPTION_SET_UICC_RESULT");
        CarApplication.getInstance().registerReceiver(this, intentFilter, null, bgHandler);
        // Must be set before updateMobileControllers below, because that method does nothing while
        // isListening is false.
        isListening = true;
        registerLocalBroadcast();
        updateMobileControllers();
    }

    /**
     * Both observers also watch descendant URIs because notifyForDescendants is true.
     */
    private void registerContentObservers() {
        CarApplication.getInstance().getContentResolver().registerContentObserver(Settings.System.getUriFor("vsim_enabled_subid"), true, vsimObserver);
        CarApplication.getInstance().getContentResolver().registerContentObserver(Settings.System.getUriFor("switch_dual_card_slots"), true, dualCardObserver);
    }

    /**
     * Repeat calls are ignored through isListening. The call also removes the local receiver and
     * both content observers through unRegisterLocalBroadcast.
     */
    private void unregisterListeners() {
        if (!isListening) {
            DraleRiaLog.info(TAG, "unregisterListeners mIsListening:" + isListening);
            return;
        }
        isListening = false;
        for (MobileSignalController mobileSignalController : mobileControllers.values()) {
            mobileSignalController.unregisterListener();
        }
        subscriptionManager.removeOnSubscriptionsChangedListener(subscriptionsListener);
        CarApplication.getInstance().unregisterReceiver(this);
        unRegisterLocalBroadcast();
    }

    /**
     * Only acts when airplane mode is off and at least one of slots 0 and 1 has no SIM. For
     * example, slot 0 inserted and slot 1 empty pushes no-SIM and airplane state again; both
     * inserted does nothing.
     */
    private void updateAirplaneSimState() {
        if (!(Settings.Global.getInt(CarApplication.getInstance().getContentResolver(), "airplane_mode_on", 0) == 1)) {
            TelephonyManager manager = TelephonyManagerEx.from(CarApplication.getInstance());
            boolean isSlot0Inserted = SimStatusHelper.isSimInserted(manager, 0);
            boolean isSlot1Inserted = SimStatusHelper.isSimInserted(manager, 1);
            if (!isSlot0Inserted || !isSlot1Inserted) {
                updateCallbackState();
            }
        }
    }

    /**
     * When connectivityManager is null, the sets are left as they were and controllers are not
     * notified. Null capability entries are skipped.
     */
    private void updateDefaultNetworkCapabilities() {
        if (connectivityManager != null) {
            transportTypes.clear();
            capableTransports.clear();
            for (NetworkCapabilities networkCapabilities : ConnectivityManagerEx.getDefaultNetworkCapabilitiesForUser(connectivityManager, ActivityManagerEx.getCurrentUser())) {
                if (networkCapabilities != null) {
                    // Every transport of a network is marked. For example, a network with
                    // transports {1} that reports capability 16 sets bit 1 in both sets, and
                    // without the capability only in transportTypes.
                    for (int i : NetworkCapabilitiesEx.getTransportTypes(networkCapabilities)) {
                        transportTypes.set(i);
                        // 16: validated network capability
                        if (networkCapabilities.hasCapability(16)) {
                            capableTransports.set(i);
                        }
                    }
                }
            }
            pushConnectivity();
        }
    }

    @Override
    public void addCallback(NetworkController.SignalCallback signalCallback) {
        if (signalCallback != null) {
            signalCallback.setSubs(subscriptions);
            signalCallback.setIsAirplaneMode(new NetworkController.AirplaneModeState(airplaneMode, R.drawable.stat_sys_signal_flightmode));
            signalCallback.setNoSims(hasNoSims);
            for (MobileSignalController mobileSignalController : mobileControllers.values()) {
                mobileSignalController.notifyListeners(signalCallback);
            }
            callbackHandler.setListening(signalCallback, true);
        }
    }

    /**
     * Sends the stored flags without re-reading settings, so they are only as current as the last
     * updateAirplaneMode and updateNoSimsState.
     */
    public void updateCallbackState() {
        callbackHandler.setNoSims(hasNoSims);
        callbackHandler.setIsAirplaneMode(new NetworkController.AirplaneModeState(airplaneMode, R.drawable.stat_sys_signal_flightmode));
    }

    /**
     * Recomputes from the controllers or the saved service state, and always pushes the result,
     * even if it is unchanged.
     */
    void updateEmergencyCallsOnly() {
        emergencyCallsOnly = hasEmergencyCalls();
        callbackHandler.setEmergencyCallsOnly(emergencyCallsOnly);
    }

    public void refreshMobileControllers() {
        updateMobileControllers();
    }

    /**
     * Calls made before registerListeners or after unregisterListeners are dropped instead of
     * queued.
     */
    protected void updateMobileControllers() {
        DraleRiaLog.info(TAG, "updateMobileControllers() mIsListening:" + isListening);
        if (isListening) {
            fetchSubscriptions();
        }
    }

    @Override
    public void initMobileState() {
        for (Map.Entry<Integer, MobileSignalController> entry : mobileControllers.entrySet()) {
            MobileSignalController value = entry.getValue();
            if (value == null) {
                continue;
            }
            SignalController.SignalState lastState = value.getlastState();
            if (lastState instanceof MobileSignalController.MobileState) {
                ((MobileSignalController.MobileState) lastState).copyFrom(value.cleanState());
            }
        }
    }

    @Override
    public boolean isSuspend(int subId, int cardSubId, boolean isVirtSimPlugin, ServiceState testServiceState) {
        if (isVirtSimPlugin) {
            return false;
        }
        if (!isValidCallSub(subId)) {
            return false;
        }
        // subId is used directly as a slot index here; isValidCallSub has already bounded it to
        // 0..2.
        if (this.mSlotUpdating[subId] || testServiceState == null) {
            return false;
        }
        return testServiceState.getState() == 0 || ServiceStateEx.getDataState(testServiceState) == 0;
    }

    @Override
    public void onDestroy() {
        unregisterListeners();
        bgHandler.getLooper().quitSafely();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null && intent != null) {
            String action = intent.getAction();
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action) || ConnectivityManagerEx.getInetConditionAction().equals(action)) {
                updateDefaultNetworkCapabilities();
            } else if ("android.intent.action.AIRPLANE_MODE".equals(action)) {
                // Locale is checked before the airplane update, so callbacks refreshed here
                // already use the new locale.
                onLocaleChanged();
                updateAirplaneMode(false);
            } else if ("android.intent.action.ACTION_DEFAULT_VOICE_SUBSCRIPTION_CHANGED".equals(action)) {
                // The voice default decides which controller supplies the emergency-only state.
                updateEmergencyCallsOnly();
            } else if ("android.intent.action.ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED".equals(action)) {
                // Each controller receives the data-default change and handles it itself.
                for (MobileSignalController mobileSignalController : mobileControllers.values()) {
                    mobileSignalController.handleBroadcast(intent);
                }
            } else if ("android.intent.action.SIM_STATE_CHANGED".equals(action)) {
                updateMobileControllers();
            } else if ("android.intent.action.SERVICE_STATE".equals(action)) {
                this.serviceState = ServiceStateEx.newFromBundle(intent.getExtras());
                // With controllers present, emergency state comes from them, so the raw service
                // state matters only when the map is empty.
                if (mobileControllers.size() == 0) {
                    updateEmergencyCallsOnly();
                }
            } else {
                // Any other registered action, such as SPN updates and the UICC result, is treated
                // as carrying subscription and slot extras.
                handleSubscriptionIntent(intent);
            }
            handleLocalBroadcast(intent);
        }
    }

    @Override
    public void registerLocalBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        if (AirplaneModeHelper.needsSimStateCheck(CarApplication.getInstance())) {
            updateAirplaneSimState();
        }
        intentFilter.addAction("com.huawei.draleria.signalclusterview.onAttach");
        intentFilter.addAction("com.huawei.draleria.sim_inactive_action");
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(CarApplication.getInstance());
        if (instance != null) {
            instance.registerReceiver(localReceiver, intentFilter);
        } else {
            DraleRiaLog.warn(TAG, "registerLocalBroadcast,localBroadcastManager is null");
        }
    }

    @Override
    public void removeCallback(NetworkController.SignalCallback signalCallback) {
        callbackHandler.setListening(signalCallback, false);
    }

    @Override
    public void handleLocalBroadcast(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            DraleRiaLog.warn(TAG, "handleLocalBroadcast::intent or action is null!");
            return;
        }
        String action = intent.getAction();
        DraleRiaLog.info(TAG, "onReceive: action = " + action);
        if ("android.intent.action.AIRPLANE_MODE".equals(action)) {
            handleUiccResult(subscriptionManager);
        } else if ("com.huawei.intent.action.ACTION_SUBSCRIPTION_SET_UICC_RESULT".equals(action)) {
            handleUiccResult(subscriptionManager);
        } else {
            DraleRiaLog.info(TAG, "receive unknow action = " + action);
        }
    }

    @Override
    public void unRegisterLocalBroadcast() {
        Context context = CarApplication.getInstance();
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(context);
        BroadcastReceiver broadcastReceiver = localReceiver;
        if (!(broadcastReceiver == null || instance == null)) {
            instance.unregisterReceiver(broadcastReceiver);
        }
        if (vsimObserver != null) {
            context.getContentResolver().unregisterContentObserver(vsimObserver);
            vsimObserver = null;
        }
        if (dualCardObserver != null) {
            context.getContentResolver().unregisterContentObserver(dualCardObserver);
            dualCardObserver = null;
        }
    }

    @Override
    public void updateOtherSubState(int slotId, int subId, int updateFlag) {
        if (slotId >= 0 && slotId <= 2) {
            boolean isNotifyListeners = true;
            boolean isRefresh = false;
            if (updateFlag != 0) {
                mSlotUpdating[slotId] = true;
            } else {
                mSlotUpdating[slotId] = false;
                isRefresh = true;
                isNotifyListeners = false;
            }
            DraleRiaLog.info(TAG, "updateOtherSubState() slotIndex=" + slotId + ", simSubId:" + subId + " isNotifyListeners=" + isNotifyListeners + " isRefresh=" + isRefresh);
            if (!isNotifyListeners && !isRefresh) {
                return;
            }
            for (MobileSignalController mobileSignalController : mobileControllers.values()) {
                int subscriptionId = mobileSignalController.mSubscriptionInfo.getSubscriptionId();
                int simSlotIndex = mobileSignalController.mSubscriptionInfo.getSimSlotIndex();
                // A controller is "other" only if both its subscription ID and its slot differ.
                // For example, with slotId 1 and subId 3, the controller for slot 0 and sub 2 is
                // refreshed, while slot 1 and sub 3 is skipped.
                if (subscriptionId != subId && simSlotIndex != slotId) {
                    if (isRefresh) {
                        mobileSignalController.mPhoneStateListener.onServiceStateChanged(mobileSignalController.mServiceStateLast);
                        mobileSignalController.mPhoneStateListener.onSignalStrengthsChanged(mobileSignalController.mSignalStrengthLast);
                    }
                    mobileSignalController.notifyListeners();
                }
            }
        }
    }

    /**
     * With no controllers, the saved service state decides, and it counts as false when none was
     * received. With an invalid default voice subscription, the first controller whose MobileState
     * is not emergency makes the result false. Otherwise the controller holding the default voice
     * subscription decides, and when none matches the result is true.
     */
    public boolean hasEmergencyCalls() {
        if (mobileControllers.size() == 0) {
            ServiceState state = this.serviceState;
            return state != null && ServiceStateEx.isEmergencyOnly(state);
        }
        int defaultVoiceSubId = subscriptionIdProvider.getDefaultVoiceSubId();
        if (!SubscriptionManagerEx.isValidSubscriptionId(defaultVoiceSubId)) {
            Iterator<MobileSignalController> it = mobileControllers.values().iterator();
            while (it.hasNext()) {
                MobileSignalController next = it.next();
                SignalController.SignalState state = next.getState();
                if (state instanceof MobileSignalController.MobileState && !((MobileSignalController.MobileState) state).isEmergency()) {
                    DraleRiaLog.info(TAG, "Found emergency " + next.mTag);
                    return false;
                }
            }
        }
        // Also reached with an invalid default voice ID when every controller reports emergency;
        // no controller then matches, so the method returns true.
        for (MobileSignalController voiceController : mobileControllers.values()) {
            if (voiceController.mSubscriptionInfo.getSubscriptionId() == defaultVoiceSubId) {
                DraleRiaLog.info(TAG, "Getting emergency from " + defaultVoiceSubId);
                SignalController.SignalState voiceState = voiceController.getState();
                if (voiceState instanceof MobileSignalController.MobileState) {
                    return ((MobileSignalController.MobileState) voiceState).isEmergency();
                }
            }
        }
        DraleRiaLog.info(TAG, "Cannot find controller for voice sub: " + defaultVoiceSubId);
        return true;
    }

    /**
     * Runs on the caller's thread. The background thread is started before anything uses
     * bgHandler. updateAirplaneMode(true) runs while the controller map is still empty, so it only
     * pushes callback state. initialize comes last and needs the caller's looper.
     */
    private NetworkControllerManager(CallbackHandler callbackHandler, DefaultSubscriptionProvider defaultSubscriptionProvider) {
        Context context = CarApplication.getInstance();
        signalConfig = SignalConfig.create(context);
        HandlerThread handlerThread = new HandlerThread("CarSignalUiBg", 10);
        handlerThread.start();
        bgHandler = new Handler(handlerThread.getLooper());
        this.callbackHandler = callbackHandler;
        subscriptionManager = SubscriptionManager.from(context);
        subscriptionIdProvider = defaultSubscriptionProvider;
        Object systemService = context.getSystemService("connectivity");
        if (systemService instanceof ConnectivityManager) {
            connectivityManager = (ConnectivityManager) systemService;
            hasMobileData = ConnectivityManagerEx.isNetworkSupported(0, connectivityManager);
        }
        telephonyManager = TelephonyManagerEx.from(context);
        locale = CarApplication.getInstance().getResources().getConfiguration().locale;
        updateAirplaneMode(true);
        initialize();
    }

    private void setCurrentSubscriptions(List<SubscriptionInfo> list) {
        // Null lists and lists of more than five entries are rejected, and the current controllers
        // are left untouched.
        if (list == null || list.size() > 5) {
            DraleRiaLog.warn(TAG, "subScriptionList is null or subScriptionList.size exceeds default value");
            return;
        }
        // Sorts the caller's list in place by slot and then by subscription ID. For example, (slot
        // 1, sub 7), (slot 0, sub 9), (slot 0, sub 3) becomes (0,3), (0,9), (1,7).
        Collections.sort(list, (subscriptionInfo, subscriptionInfo2) -> {
            if (subscriptionInfo.getSimSlotIndex() == subscriptionInfo2.getSimSlotIndex()) {
                return subscriptionInfo.getSubscriptionId() - subscriptionInfo2.getSubscriptionId();
            }
            return subscriptionInfo.getSimSlotIndex() - subscriptionInfo2.getSimSlotIndex();
        });
        subscriptions = list;
        // Snapshot of the old controllers. Reused ones are removed from it, so what remains
        // afterwards is exactly the set to unregister in applySubscriptions.
        Map<Integer, MobileSignalController> arrayMap = new HashMap<>(mobileControllers);
        mobileControllers.clear();
        DraleRiaLog.info(TAG, "setCurrentSubscriptions subScriptionList.size():" + list.size());
        for (SubscriptionInfo subscriptionInfo2 : list) {
            int subscriptionId = subscriptionInfo2.getSubscriptionId();
            int simSlotIndex = subscriptionInfo2.getSimSlotIndex();
            // A new controller is built when the slot had none or held a different subscription
            // ID.
            if (!arrayMap.containsKey(simSlotIndex) || arrayMap.get(Integer.valueOf(simSlotIndex)).mSubscriptionInfo.getSubscriptionId() != subscriptionId) {
                MobileSignalController.Builder mobileSignalControllerBuilder = new MobileSignalController.Builder(telephonyManager, subscriptionIdProvider, bgHandler.getLooper(), subscriptionInfo2);
                mobileSignalControllerBuilder.setHasMobileData(hasMobileData);
                mobileSignalControllerBuilder.setConfig(signalConfig);
                MobileSignalController simSignalController = new SimSignalController(mobileSignalControllerBuilder, callbackHandler, this);
                simSignalController.setUserSetupComplete(false);
                mobileControllers.put(simSlotIndex, simSignalController);
                if (subscriptionInfo2.getSimSlotIndex() == 0) {
                    primaryController = simSignalController;
                }
                // When not listening, the new controller's listener is left for registerListeners
                // to add later.
                if (isListening) {
                    simSignalController.registerListener();
                }
            } else {
                // reuse the controller that still matches this slot and subscription
                mobileControllers.put(simSlotIndex, arrayMap.remove(Integer.valueOf(simSlotIndex)));
            }
        }
        // Clean states are applied first, and then the dropped controllers are unregistered and
        // callbacks refreshed.
        initMobileState();
        applySubscriptions(list, arrayMap);
    }

    /**
     * Returns -1 when the setting does not exist.
     */
    public int getVirtSimSubId() {
        int i = -1;
        try {
            i = Settings.System.getInt(CarApplication.getInstance().getContentResolver(), "vsim_enabled_subid");
        } catch (Settings.SettingNotFoundException e) {
            DraleRiaLog.error(TAG, "getVirtSimEnabledSubId SettingNotFoundException");
        }
        return i;
    }

    private void handleSubscriptionIntent(Intent intent) {
        // Falls back to -1 when the extra is absent. The slot comes from the "slot" extra when
        // present, and otherwise is looked up from the subscription ID.
        int subId = IntentExtras.getIntExtra(intent, "subscription", -1);
        int slotId = intent.hasExtra("slot") ? IntentExtras.getIntExtra(intent, "slot", 0) : SimStatusHelper.getSlotIndex(subId);
        // Intents without a valid subscription ID are ignored.
        if (SubscriptionManagerEx.isValidSubscriptionId(subId)) {
            // A subscription not shown in its slot triggers a full refetch instead of delivery.
            // For example, sub 4 arriving for slot 1 while slot 1 holds sub 2 refetches, and the
            // intent itself is dropped.
            if (!mobileControllers.containsKey(slotId) || mobileControllers.get(Integer.valueOf(slotId)).mSubscriptionInfo.getSubscriptionId() != subId) {
                DraleRiaLog.info(TAG, "get a subId " + subId + " from receiver, but is not in show, so recreate it, act:" + intent.getAction());
                updateMobileControllers();
                return;
            }
            MobileSignalController mobileSignalController = mobileControllers.get(slotId);
            if (mobileSignalController != null) {
                mobileSignalController.handleBroadcast(intent);
            }
        }
    }

    private void checkAndUpdateSubscriptions(List<SubscriptionInfo> list) {
        // Posted to the main handler, so the controller map is compared and rebuilt on the main
        // thread. When the controllers already match, only the no-SIM state is rechecked.
        ThreadHelper.getInstance().getMainHandler().post(() -> {
            if (hasCorrectMobileControllers(list)) {
                DraleRiaLog.info(NetworkControllerManager.TAG, "checkToUpdate updateNoSims");
                updateNoSimsState();
                return;
            }
            DraleRiaLog.info(NetworkControllerManager.TAG, "NOT hasCorrectMobileControllers, current size:" + list.size());
            setCurrentSubscriptions(list);
            updateNoSimsState();
            updateEmergencyCallsOnly();
        });
    }

    protected void updateNoSimsState() {
        // For example, if hasMobileData is true and there are zero controllers, hasNoSims becomes
        // true and callbacks are told. Once a controller exists it flips back to false.
        boolean isHasNoSims = false;
        if (hasMobileData && mobileControllers.size() == 0) {
            isHasNoSims = true;
        }
        DraleRiaLog.info(TAG, "mIsHasMobileDataFeature:" + hasMobileData + " mMobileSignalControllers.size():" + mobileControllers.size() + " isHasNoSims:" + isHasNoSims + " mIsHasNoSims:" + hasNoSims);
        if (isHasNoSims != hasNoSims) {
            hasNoSims = isHasNoSims;
            callbackHandler.setNoSims(hasNoSims);
        }
    }

    private void handleUiccResult(SubscriptionManager manager) {
        // Ignored during airplane mode. Otherwise the active list is read in the background, and
        // only a list of exactly two makes it read sub states for slots 0 and 1 and pass them to
        // the callbacks.
        if (manager == null || callbackHandler == null) {
            DraleRiaLog.error(TAG, "subscriptionManager == null , mCallbackHandler == null, return!");
            return;
        }
        boolean isAirplaneMode = true;
        if (Settings.Global.getInt(CarApplication.getInstance().getContentResolver(), "airplane_mode_on", 0) != 1) {
            isAirplaneMode = false;
        }
        if (isAirplaneMode) {
            DraleRiaLog.info(TAG, "current is airplaneMode, and return");
        } else {
            ThreadHelper.getInstance().getBackgroundHandler().post(() -> {
                List<SubscriptionInfo> subscriptionInfos;
                try {
                    subscriptionInfos = manager.getActiveSubscriptionInfoList();
                } catch (SecurityException e) {
                    DraleRiaLog.error(TAG, "getActiveSubscriptionInfoList has an exception");
                    subscriptionInfos = null;
                }
                if (subscriptionInfos == null || subscriptionInfos.size() != 2) {
                    DraleRiaLog.info(NetworkControllerManager.TAG, " ACTION_SUBSCRIPTION_SET_UICC_RESULT, subscriptionInfos is null or subscriptionInfos size is not 2");
                    return;
                }
                DraleRiaLog.info(NetworkControllerManager.TAG, "ACTION_SUBSCRIPTION_SET_UICC_RESULT ,two cards are active");
                int subSate = HwTelephonyManager.getDefault().getSubState(0L);
                int subSate2 = HwTelephonyManager.getDefault().getSubState(1L);
                DraleRiaLog.info(NetworkControllerManager.TAG, "ACTION_SUBSCRIPTION_SET_UICC_RESULT sub1State:" + subSate + " sub2State:" + subSate2);
                // callbacks must be updated on the main thread
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    ThreadHelper.getInstance().getMainHandler().post(() -> callbackHandler.updateSubs(subSate, subSate2));
                } else {
                    callbackHandler.updateSubs(subSate, subSate2);
                }
            });
        }
    }

    public static void sendSimInactiveBroadcast(Context context) {
        // A null context is logged and nothing is sent. Otherwise an in-app local broadcast is
        // sent from the shared background handler, restricted to this app's package, and the local
        // receiver registered in registerLocalBroadcast picks it up.
        if (context == null) {
            DraleRiaLog.error(TAG, "sendSimInactiveBroadcast context == null, return");
        } else {
            ThreadHelper.getInstance().getBackgroundHandler().post(() -> {
                DraleRiaLog.info(NetworkControllerManager.TAG, "sendSimInactiveBroadcast");
                Intent intent = new Intent("com.huawei.draleria.sim_inactive_action");
                intent.setPackage(context.getPackageName());
                LocalBroadcastManager instance = LocalBroadcastManager.getInstance(context);
                if (instance != null) {
                    instance.sendBroadcast(intent);
                }
            });
        }
    }

    /**
     * Read from resource booleans once, in the constructor, and passed to every newly built
     * controller.
     */
    static class SignalConfig {
        boolean showNoSimIcon;
        boolean showAirplaneIcon = false;
        boolean dualSimEnabled = false;

        static SignalConfig create(Context context) {
            SignalConfig signalConfig = new SignalConfig();
            Resources resources = context.getResources();
            signalConfig.showAirplaneIcon = resources.getBoolean(R.bool.config_showAirplaneModeInSignalCluster);
            signalConfig.showNoSimIcon = resources.getBoolean(R.bool.config_showNoSimsIconInsteadOfCross);
            return signalConfig;
        }
    }

    private void applySubscriptions(List<SubscriptionInfo> list, Map<Integer, MobileSignalController> map) {
        // Dropped controllers are unregistered only while listening; when not listening, their
        // listeners were already removed by unregisterListeners.
        if (isListening) {
            for (Map.Entry<Integer, MobileSignalController> entry : map.entrySet()) {
                if (entry.getValue() == primaryController) {
                    primaryController = null;
                }
                entry.getValue().unregisterListener();
            }
        }
        callbackHandler.setSubs(list);
        refreshCallbacks();
        pushConnectivity();
        // Forced, because new controllers are created without an airplane-mode value, and this
        // pushes the current value to all of them.
        updateAirplaneMode(true);
    }

    boolean hasCorrectMobileControllers(List<SubscriptionInfo> list) {
        // A null list counts as matching. Otherwise every subscription must sit in its own slot
        // with the same ID. For example, controllers {0: sub 3} match [(0, 3)] but not [(0, 4)] or
        // [(0, 3), (1, 5)].
        if (list == null) {
            return true;
        }
        if (list.size() != mobileControllers.size()) {
            return false;
        }
        for (SubscriptionInfo subscriptionInfo : list) {
            int subscriptionId = subscriptionInfo.getSubscriptionId();
            int simSlotIndex = subscriptionInfo.getSimSlotIndex();
            if (!mobileControllers.containsKey(simSlotIndex) || mobileControllers.get(Integer.valueOf(simSlotIndex)).mSubscriptionInfo.getSubscriptionId() != subscriptionId) {
                return false;
            }
        }
        return true;
    }

    private void updateAirplaneMode(boolean force) {
        // force pushes the value to every controller and to the callbacks even when it has not
        // changed.
        boolean isAirplaneOn = Settings.Global.getInt(CarApplication.getInstance().getContentResolver(), "airplane_mode_on", 0) == 1;
        if (isAirplaneOn != airplaneMode || force) {
            airplaneMode = isAirplaneOn;
            for (MobileSignalController mobileSignalController : mobileControllers.values()) {
                mobileSignalController.setAirplaneMode(airplaneMode);
            }
            updateCallbackState();
        }
    }

    /**
     * Every subscription change triggers a refetch, which still depends on isListening being true.
     */
    private class SubscriptionsListener extends SubscriptionManager.OnSubscriptionsChangedListener {
        @Override
        public void onSubscriptionsChanged() {
            DraleRiaLog.info(NetworkControllerManager.TAG, "OnSubscriptionsChangedListener onSubscriptionsChanged()");
            NetworkControllerManager.this.updateMobileControllers();
        }
    }

    private boolean isValidCallSub(int index) {
        // True only for an index in 0..2 while at least one slot is updating and more than one
        // controller exists. The warning is logged when a slot is updating but at most one
        // controller exists.
        if (index >= 0 && index <= 2) {
            boolean[] zArr = mSlotUpdating;
            if (zArr[0] || zArr[1] || zArr[2]) {
                if (mobileControllers.size() > 1) {
                    return true;
                }
                DraleRiaLog.warn(TAG, "isValidCallSub() reset mCallSubscription");
            }
        }
        return false;
    }

    /**
     * Wraps the static SubscriptionManager defaults; it is given to each controller and used by
     * hasEmergencyCalls.
     */
    public static class DefaultSubscriptionProvider {
        public int getDefaultDataSubId() {
            return SubscriptionManager.getDefaultDataSubscriptionId();
        }

        public int getDefaultVoiceSubId() {
            return SubscriptionManager.getDefaultVoiceSubscriptionId();
        }
    }
}
