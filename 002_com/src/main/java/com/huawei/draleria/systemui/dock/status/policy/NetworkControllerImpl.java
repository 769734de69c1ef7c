/*
 * Tracks mobile-network state for a status display, keeping one MobileSignalController per SIM
 * slot and pushing airplane-mode, no-SIM, emergency-only and connectivity state to a
 * CallbackHandler. The public constructor posts registerListeners onto the receiver looper, which
 * subscribes to subscription changes and telephony and connectivity broadcasts. onReceive then
 * either updates shared state or routes the intent to the controller for the matching slot.
 * Subscription changes go through updateMobileControllers, which reads the active list on a
 * background handler and posts checkToUpdate to the main handler, where controllers are kept or
 * rebuilt. mIsListening gates that rebuild path and lets unregisterListeners run only once per
 * registration.
 */
package com.huawei.draleria.systemui.dock.status.policy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.net.ConnectivityManagerEx;
import com.huawei.android.net.NetworkCapabilitiesEx;
import com.huawei.android.telephony.ServiceStateEx;
import com.huawei.android.telephony.SubscriptionManagerEx;
import com.huawei.android.telephony.TelephonyManagerEx;
import com.huawei.draleria.deviceai.R;
import com.huawei.internal.telephony.TelephonyIntentsEx;

import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;
import simcard.SimCardUtils;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 网络状态控制
 *
 */
public abstract class NetworkControllerImpl extends BroadcastReceiver implements
        NetworkController, DraleRiaNetworkInterface {
    private static final String TAG = "NetworkControllerImpl ";

    /**
     * Serves as the initial capacity of the controller map and the subscription list, and as the
     * upper bound in setCurrentSubscriptions, which rejects a list of more than 5 entries.
     */
    private static final int MOBILE_SIGNAL_SIZE = 5;

    /**
     * Last result of isEmergencyOnly, written only by recalculateEmergency.
     */
    private boolean mIsEmergency;

    /**
     * Taken from the most recent SERVICE_STATE broadcast; isEmergencyOnly reads it only when there
     * are no controllers.
     */
    private ServiceState mLastServiceState;

    /**
     * True between registerListeners and unregisterListeners; updateMobileControllers does nothing
     * while it is false, and new controllers start requesting signal only while it is true.
     */
    protected boolean mIsListening;

    protected final Context mContext;

    /**
     * Keyed by SIM slot index. It is read in onReceive on the receiver handler and rebuilt in
     * posts to the main handler, hence a concurrent map.
     */
    protected final Map<Integer, MobileSignalController> mMobileSignalControllers =
            new ConcurrentHashMap<>(new HashMap<>(MOBILE_SIGNAL_SIZE));

    protected final SubscriptionManager mSubscriptionManager;

    protected final CallbackHandler mCallbackHandler;

    protected NetworkConfig mConfig;

    /**
     * True only when the device supports mobile data and there are no controllers; kept up to date
     * by updateNoSims.
     */
    protected boolean mIsHasNoSims;

    protected boolean mIsAirplaneMode = false;

    /**
     * Controller for slot 0; updateSignalData clears it when that controller is dropped.
     */
    protected MobileSignalController mDefaultSignalController;

    /**
     * Stays false when the connectivity service is unavailable; it gates the no-SIM flag and is
     * passed as the enabled flag to every new controller.
     */
    private boolean mIsHasMobileDataFeature;

    private final TelephonyManager mPhone;

    private final SubscriptionDefaults mSubDefaults;

    private Locale mLocale;

    private final Handler mReceiverHandler;

    /**
     * Bits are indexed by NetworkCapabilities transport constants and rebuilt on each
     * updateConnectivity call.
     */
    private final BitSet mConnectedTransports = new BitSet();

    /**
     * Subset of the connected transports whose network also has NET_CAPABILITY_VALIDATED.
     */
    private final BitSet mValidatedTransports = new BitSet();

    private ConnectivityManager mConnectivityManager;

    /**
     * Sorted list last accepted by setCurrentSubscriptions; addCallback replays it to new
     * callbacks.
     */
    private List<SubscriptionInfo> mCurrentSubscriptionList = new ArrayList<>(MOBILE_SIGNAL_SIZE);

    /**
     * Compared in onReceive to trigger recalculateEmergency.
     */
    private static final String ACTION_DEFAULT_VOICE_SUBSCRIPTION_CHANGED =
            "android.intent.action.ACTION_DEFAULT_VOICE_SUBSCRIPTION_CHANGED";

    /**
     * Created lazily in registerListeners and reused across later register and unregister cycles.
     */
    private SubscriptionManager.OnSubscriptionsChangedListener mSubscriptionListener;

    /**
     * Registration is posted so it runs later on the given looper rather than inside the
     * constructor.
     */
    public NetworkControllerImpl(Context context, Looper looper) {
        this(context, looper, new CallbackHandler(), new SubscriptionDefaults());
        mReceiverHandler.post(mRegisterListeners);
    }

    /**
     * Handles actions that onReceive does not consume itself. The slot comes from the "slot" extra
     * if present, otherwise from the subscription id. An invalid id drops the intent. If the
     * slot's controller holds a different subscription, the intent is not delivered and a full
     * rebuild is requested instead; for example, subId 3 arriving for slot 1 whose controller has
     * subId 2 leads to updateMobileControllers.
     */
    private void handleReceiverAction(Intent intent) {
        // A missing extra yields -1, which the validity check below then rejects.
        int subId = IntentWrapperUtils.getIntExtra(intent, "subscription", -1);
        int slotId;
        if (intent.hasExtra("slot")) {
            slotId = IntentWrapperUtils.getIntExtra(intent, "slot", 0);
        } else {
            slotId = SimCardUtils.getSlotIndex(subId);
        }
        if (!SubscriptionManagerEx.isValidSubscriptionId(subId)) {
            return;
        }
        if (mMobileSignalControllers.containsKey(slotId)
                && mMobileSignalControllers.get(slotId).mSubscriptionInfo.getSubscriptionId()
                == subId) {
            MobileSignalController controller = mMobileSignalControllers.get(slotId);
            if (controller != null) {
                controller.handleBroadcast(intent);
            }
        } else {
            DraleRiaLog.info(TAG, "get subId " + subId
                    + " from receiver, but is not in show, so recreate it, act:"
                    + intent.getAction());
            updateMobileControllers();
        }
    }

    /**
     * Any subscription change triggers the same rebuild check as a SIM state broadcast.
     */
    private class SubscriptionListener extends SubscriptionManager.OnSubscriptionsChangedListener {
        @Override
        public void onSubscriptionsChanged() {
            DraleRiaLog.info(TAG, "OnSubscriptionsChangedListener onSubscriptionsChanged()");
            updateMobileControllers();
        }
    }

    /**
     * Kept as a field so onDestroy can remove the post if it has not run yet.
     */
    private final Runnable mRegisterListeners = () -> {
        DraleRiaLog.info(TAG, "registerListeners run");
        registerListeners();
    };

    /**
     * 提供默认数据SIM卡与语音SIM卡ID的访问
     */
    public static class SubscriptionDefaults {
        /**
         * 获得数据SIM卡ID
         *
         * @return 数据SIM卡ID
         */
        public int getDefaultDataSubscriptionId() {
            return SubscriptionManager.getDefaultDataSubscriptionId();
        }

        /**
         *  获得语音SIM卡ID
         *
         * @return  语音SIM卡ID
         */
        public int getDefaultVoiceSubscriptionId() {
            return SubscriptionManager.getDefaultVoiceSubscriptionId();
        }
    }

    /**
     * 构造函数之一，初始化参数
     *
     * @param context 上下文
     * @param looper looper
     * @param callbackHandler 回调 handler
     * @param subDefaults subDefaults
     */
    NetworkControllerImpl(Context context, Looper looper,
                          CallbackHandler callbackHandler, SubscriptionDefaults subDefaults) {
        mContext = context;
        // Loaded once here and handed to every controller created later.
        mConfig = NetworkConfig.load(context);
        // Broadcasts are delivered on this handler and registration runs on it, so both share the
        // given looper.
        mReceiverHandler = new Handler(looper);
        mCallbackHandler = callbackHandler;
        mSubscriptionManager = SubscriptionManager.from(context);
        mSubDefaults = subDefaults;

        // If the service is not a ConnectivityManager, mConnectivityManager stays null,
        // updateConnectivity returns early and mobile-data support stays false.
        Object connectManager = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectManager instanceof ConnectivityManager) {
            mConnectivityManager = (ConnectivityManager) connectManager;
            mIsHasMobileDataFeature =
                    ConnectivityManagerEx.isNetworkSupported(ConnectivityManager.TYPE_MOBILE,
                            mConnectivityManager);
        }
        mPhone = TelephonyManagerEx.from(mContext);

        // Baseline that refreshLocale compares against.
        mLocale = context.getResources().getConfiguration().locale;
        // Forced so callbacks receive the airplane state even when it matches the default false;
        // the controller map is still empty here, so only notifyListeners runs.
        updateAirplaneMode(true);
    }

    /**
     * 取消sim卡监听
     *
     */
    @Override
    public void onDestroy() {
        // Removing the pending post first means that if registration never ran, mIsListening is
        // still false and unregisterListeners returns without touching receivers.
        mReceiverHandler.removeCallbacks(mRegisterListeners);
        unregisterListeners();
    }

    /**
     * Pushes the global flags first, then each controller's own state to the default callback.
     */
    private void notifyAllListeners() {
        notifyListeners();
        for (MobileSignalController controller : mMobileSignalControllers.values()) {
            controller.notifyListeners();
        }
    }

    /**
     * Every controller receives the same two BitSet instances; the base SignalController reads
     * only the validated set.
     */
    private void pushConnectivityToSignals() {
        for (MobileSignalController control : mMobileSignalControllers.values()) {
            control.updateConnectivity(mConnectedTransports, mValidatedTransports);
        }
    }

    /**
     * Only notifies when the locale actually changed; it is checked only when an airplane-mode
     * broadcast arrives.
     */
    private void refreshLocale() {
        Locale current = mContext.getResources().getConfiguration().locale;
        if (!current.equals(mLocale)) {
            mLocale = current;
            notifyAllListeners();
        }
    }

    /**
     * Existing controllers start first, then the subscription listener and the broadcast receiver
     * are added. The receiver is registered on mReceiverHandler so onReceive runs on that looper.
     */
    private void registerListeners() {
        for (MobileSignalController mobileSignalController : mMobileSignalControllers.values()) {
            mobileSignalController.startRequestSignal();
        }
        if (mSubscriptionListener == null) {
            mSubscriptionListener = new SubscriptionListener();
        }
        mSubscriptionManager.addOnSubscriptionsChangedListener(mSubscriptionListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SIM_STATE_CHANGED");
        filter.addAction("android.intent.action.ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED");
        filter.addAction(TelephonyIntentsEx.getActionDefaultVoiceChanged());
        filter.addAction("android.intent.action.SERVICE_STATE");
        filter.addAction("android.telephony.action.SERVICE_PROVIDERS_UPDATED");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(ConnectivityManagerEx.getInetConditionAction());
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        filter.addAction("com.huawei.intent.action.ACTION_SUBSCRIPTION_SET_UICC_RESULT");
        mContext.registerReceiver(this, filter, null, mReceiverHandler);
        // Must be set before updateMobileControllers below, which returns early while it is false.
        mIsListening = true;
        registerLocalBroadcast();
        updateMobileControllers();
    }

    /**
     * Rebuilds the controller map from a new subscription list. The list is sorted in place by
     * slot, then by subscription id within a slot; for example (slot 1, sub 5), (slot 0, sub 7),
     * (slot 0, sub 3) becomes (0,3), (0,7), (1,5). Controllers whose slot and id still match are
     * reused, others are created, and any left over in the cache are stopped by updateSignalData.
     */
    private void setCurrentSubscriptions(List<SubscriptionInfo> subScriptionList) {
        if (subScriptionList == null || subScriptionList.size() > MOBILE_SIGNAL_SIZE) {
            DraleRiaLog.warn(TAG, "subScriptionList is null or subScriptionList.size exceeds default "
                    + "value");
            return;
        }
        Collections.sort(subScriptionList, (o1, o2) -> {
            int subOrderMin;
            int subOrderMax;
            if (o1.getSimSlotIndex() == o2.getSimSlotIndex()) {
                subOrderMin = o1.getSubscriptionId();
                subOrderMax = o2.getSubscriptionId();
            } else {
                subOrderMin = o1.getSimSlotIndex();
                subOrderMax = o2.getSimSlotIndex();
            }
            return subOrderMin - subOrderMax;
        });
        mCurrentSubscriptionList = subScriptionList;
        // The copy is taken before clearing so reusable controllers can still be looked up, and
        // whatever remains afterwards is exactly the set to stop.
        Map<Integer, MobileSignalController> cachedControllers = new HashMap<>(
                mMobileSignalControllers);
        mMobileSignalControllers.clear();
        DraleRiaLog.info(TAG, "setCurrentSubscriptions subScriptionList.size():"
                + subScriptionList.size());
        for (SubscriptionInfo info : subScriptionList) {
            int subId = info.getSubscriptionId();
            int slotId = info.getSimSlotIndex();
            // If this sub is already mapped in cachedControllers, then use it again.
            if (cachedControllers.containsKey(slotId)
                    && cachedControllers.get(slotId).mSubscriptionInfo.getSubscriptionId()
                    == subId) {
                // Removing from the cache keeps a reused controller from being stopped later as a
                // leftover.
                mMobileSignalControllers.put(slotId, cachedControllers.remove(slotId));
                continue;
            }

            MobileSignalController.ControllerParams controllerParams =
                    new MobileSignalController.ControllerParams(mPhone, mSubDefaults,
                            mReceiverHandler.getLooper(), info);
            controllerParams.setEnabled(mIsHasMobileDataFeature);
            controllerParams.setConfig(mConfig);
            MobileSignalController controller = new DraleRiaSignalController(mContext,
                    controllerParams, mCallbackHandler, this);
            // Every newly created controller starts with setUserSetupComplete(false).
            controller.setUserSetupComplete(false);
            mMobileSignalControllers.put(slotId, controller);
            // Only a newly created slot 0 controller becomes the default here; a reused one keeps
            // its earlier assignment through the continue above.
            if (info.getSimSlotIndex() == 0) {
                mDefaultSignalController = controller;
            }
            // While not listening, registerListeners starts these controllers later instead.
            if (mIsListening) {
                controller.startRequestSignal();
            }
        }
        initMobileState();
        // Stops leftovers, then publishes the new list and refreshes all state.
        updateSignalData(subScriptionList, cachedControllers);
    }

    /**
     * The guard keeps a second call away from Context.unregisterReceiver, which throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    private void unregisterListeners() {
        if (!mIsListening) {
            DraleRiaLog.info(TAG, "unregisterListeners mIsListening:" + mIsListening);
            return;
        }
        // Cleared first, so an updateMobileControllers call that arrives during teardown does
        // nothing.
        mIsListening = false;
        for (MobileSignalController mobileSignalController : mMobileSignalControllers.values()) {
            mobileSignalController.stopRequestSignal();
        }
        mSubscriptionManager.removeOnSubscriptionsChangedListener(mSubscriptionListener);
        mContext.unregisterReceiver(this);
        unRegisterLocalBroadcast();
    }

    /**
     * A global setting of 1 means airplane mode is on. With force false, nothing happens unless
     * the value changed; for example, a stored false and a setting of 1 flips the flag, tells each
     * controller setAirplaneMode(true) and notifies callbacks.
     */
    private void updateAirplaneMode(boolean force) {
        boolean value = Settings.Global.getInt(mContext.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
        if ((value != mIsAirplaneMode) || force) {
            mIsAirplaneMode = value;
            for (MobileSignalController controller : mMobileSignalControllers.values()) {
                controller.setAirplaneMode(mIsAirplaneMode);
            }
            notifyListeners();
        }
    }

    /**
     * Rebuilds both bit sets from the default networks of the current user. Every transport of
     * every network sets its connected bit, and also its validated bit if that network is
     * validated. For example, a validated Wi-Fi network plus an unvalidated cellular one sets both
     * connected bits but only the Wi-Fi validated bit.
     */
    private void updateConnectivity() {
        if (mConnectivityManager == null) {
            return;
        }
        mConnectedTransports.clear();
        mValidatedTransports.clear();
        for (final NetworkCapabilities nc: ConnectivityManagerEx
                .getDefaultNetworkCapabilitiesForUser(
                        mConnectivityManager, ActivityManagerEx.getCurrentUser())) {
            if (nc != null) {
                for (int type : NetworkCapabilitiesEx.getTransportTypes(nc)) {
                    mConnectedTransports.set(type);
                    if (nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                        mValidatedTransports.set(type);
                    }
                }
            }
        }
        pushConnectivityToSignals();
    }

    // Reads the active subscriptions off the receiver thread, then applies them on the main handler.
    private void doUpdateMobileControllers() {
        // A SecurityException is treated as an empty list, which makes checkToUpdate drop every
        // existing controller.
        TaskExecutor.getInstance().getBackgroundHandler().post(() -> {
            List<SubscriptionInfo> subscriptionList;
            try {
                subscriptionList = mSubscriptionManager.getActiveSubscriptionInfoList();
            } catch (SecurityException e) {
                DraleRiaLog.warn(TAG, "doUpdateMobileControllers has an exception");
                subscriptionList = null;
            }
            DraleRiaLog.info(TAG, "updateMobileControllers() subscriptionList:"
                    + (subscriptionList == null ? "null" : " size:" + subscriptionList.size()));
            checkToUpdate(subscriptionList == null
                    ? Collections.<SubscriptionInfo>emptyList() : subscriptionList);
        });
    }

    /**
     * 检查当前SignalController数量是否正确
     *
     * @param list 当前订阅列表
     */
    boolean hasCorrectMobileControllers(List<SubscriptionInfo> list) {
        // A null list counts as correct; checkToUpdate never receives null because the background
        // read maps it to an empty list.
        if (list == null) {
            return true;
        }
        // Size must match first, then every entry must find its slot holding the same subscription
        // id; for example, list [(0,3),(1,5)] against map {0: sub 3, 1: sub 6} returns false.
        if (list.size() != mMobileSignalControllers.size()) {
            return false;
        }
        for (SubscriptionInfo info : list) {
            int subId = info.getSubscriptionId();
            int slotId = info.getSimSlotIndex();
            if (!mMobileSignalControllers.containsKey(slotId)
                    || mMobileSignalControllers.get(slotId).mSubscriptionInfo.getSubscriptionId()
                    != subId) {
                return false;
            }
        }
        return true;
    }

    private void checkToUpdate(List<SubscriptionInfo> list) {
        // Posted to the main handler so the map is rebuilt there rather than on the background
        // thread that read the list.
        TaskExecutor.getInstance().getMainHandler().post(() -> {
            if (hasCorrectMobileControllers(list)) {
                // Keep and maintain existing controllers.
                DraleRiaLog.info(TAG, "hasCorrectMobileControllers");
                // Just update no sims
                updateNoSims();
            } else {
                // Every path through this branch rebuilds the map, then refreshes the no-SIM flag
                // and emergency state.
                DraleRiaLog.info(TAG,  "NOT hasCorrectMobileControllers, current size:"
                        + list.size());
                // Recreate the controllers.
                setCurrentSubscriptions(list);
                updateNoSims();
                // there is a configuration chage for network, so update emergency
                recalculateEmergency();
            }
        });
    }

    public boolean isEmergencyOnly() {
        // Worked case: with voice subscription 4 valid and the controller holding 4 reporting
        // emergency-only, the result is true; if no controller holds 4, the result is also true.
        int size = mMobileSignalControllers.size();
        if (size == 0) {
            // No controllers so use last known service state.
            // default is false if we don't know.
            return mLastServiceState != null && ServiceStateEx.isEmergencyOnly(mLastServiceState);
        }

        // Without a valid default voice subscription, any controller that is not emergency only
        // means a usable subscription is available.
        int id = mSubDefaults.getDefaultVoiceSubscriptionId();
        // With an invalid voice id, the first non-emergency controller returns false; if all are
        // emergency-only, the code falls through to the lookup by that id.
        if (!SubscriptionManagerEx.isValidSubscriptionId(id)) {
            for (MobileSignalController controller : mMobileSignalControllers
                    .values()) {
                if (controller.getState() != null
                        && !controller.getState()
                        .isEmergencyOnly2()) {
                    DraleRiaLog.info(TAG, "Found emergency " + controller.mTag);
                    return false;
                }
            }
        }

        // Use default voice as primary source where available.
        // Controllers are keyed by slot, so look up the one holding the voice subscription.
        MobileSignalController voiceController = null;
        for (MobileSignalController controller : mMobileSignalControllers.values()) {
            if (controller.mSubscriptionInfo.getSubscriptionId() == id) {
                voiceController = controller;
                break;
            }
        }
        if (voiceController != null) {
            DraleRiaLog.info(TAG, "Getting emergency from " + id);
            return voiceController.getState().isEmergencyOnly2();
        }
        DraleRiaLog.info(TAG, "Cannot find controller for voice sub: " + id);
        return true;
    }
    /**
     * 数据更新时的回调
     */
    public void notifyListeners() {
        // Sends only the no-SIM and airplane flags; per-controller state goes through
        // notifyAllListeners.
        mCallbackHandler.setNoSims(mIsHasNoSims);
        mCallbackHandler.setIsAirplaneMode(
                new IndicatorState(mIsAirplaneMode,
                        R.drawable.stat_sys_airplane_mode));
    }

    @Override
    public void addCallback(SignalCallback callback) {
        if (callback == null) {
            return;
        }
        // Current state is replayed to the new callback before it is registered, so it does not
        // wait for the next change.
        callback.setSubs(mCurrentSubscriptionList);
        callback.setIsAirplaneMode(new IndicatorState(mIsAirplaneMode,
                R.drawable.stat_sys_airplane_mode));
        callback.setNoSims(mIsHasNoSims);
        for (MobileSignalController signalController:mMobileSignalControllers.values()) {
            signalController.notifyListeners(callback);
        }
        mCallbackHandler.setListening(callback,true);
    }

    @Override
    public void removeCallback(SignalCallback callback) {
        mCallbackHandler.setListening(callback, false);
    }

    private void updateSignalData(List<SubscriptionInfo> subscriptionList,
                                  Map<Integer, MobileSignalController> cachedControllers) {
        // Leftover controllers are stopped only while listening; otherwise unregisterListeners has
        // already stopped them.
        if (mIsListening) {
            for (Map.Entry<Integer, MobileSignalController> entry : cachedControllers.entrySet()) {
                // The default reference is dropped if its controller is no longer in the map.
                if (entry.getValue() == mDefaultSignalController) {
                    mDefaultSignalController = null;
                }
                entry.getValue().stopRequestSignal();
            }
        }
        mCallbackHandler.setSubs(subscriptionList);
        notifyAllListeners();
        pushConnectivityToSignals();
        // Forced so newly created controllers receive setAirplaneMode even when the value did not
        // change.
        updateAirplaneMode(true);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null input is ignored before any dispatch.
        if (context == null || intent == null) {
            return;
        }
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
                || ConnectivityManagerEx.getInetConditionAction().equals(action)) {
            updateConnectivity();
        } else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
            // The locale is rechecked on airplane-mode broadcasts as well.
            refreshLocale();
            updateAirplaneMode(false);
        } else if (ACTION_DEFAULT_VOICE_SUBSCRIPTION_CHANGED.equals(
                action)) {
            recalculateEmergency();
        } else if ("android.intent.action.ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED".equals(action)) {
            // A default-data change goes to every controller, not only to the one for a single
            // slot.
            for (MobileSignalController signalController:mMobileSignalControllers.values()) {
                signalController.handleBroadcast(intent);
            }
        } else if ("android.intent.action.SIM_STATE_CHANGED".equals(action)) {
            updateMobileControllers();
        } else if ("android.intent.action.SERVICE_STATE".equals(action)) {
            // The cached state matters only when there are no controllers, so emergency state is
            // recomputed only in that case.
            mLastServiceState = ServiceStateEx.newFromBundle(intent.getExtras());
            if (mMobileSignalControllers.size() == 0) {
                recalculateEmergency();
            }
        } else {
            // Remaining registered actions, such as SERVICE_PROVIDERS_UPDATED, go to the
            // controller for their slot.
            handleReceiverAction(intent);
        }
        // Every non-null intent reaches handleLocalBroadcast, including those handled above.
        handleLocalBroadcast(intent);
    }

    void recalculateEmergency() {
        mIsEmergency = isEmergencyOnly();
        mCallbackHandler.setEmergencyCallsOnly(mIsEmergency);
    }

    protected void updateMobileControllers() {
        DraleRiaLog.info(TAG, "updateMobileControllers() mIsListening:" + mIsListening);
        // Before registration or after teardown, rebuild requests are dropped.
        if (!mIsListening) {
            return;
        }
        doUpdateMobileControllers();
    }

    protected void updateNoSims() {
        // For example, mobile data supported and no controllers gives true; on a device without
        // mobile data it is always false.
        boolean isHasNoSims = mIsHasMobileDataFeature && (mMobileSignalControllers.size() == 0);
        DraleRiaLog.info(TAG, "mIsHasMobileDataFeature:" + mIsHasMobileDataFeature
                + " mMobileSignalControllers.size():" + mMobileSignalControllers.size()
                + " isHasNoSims:" + isHasNoSims
                + " mIsHasNoSims:" + mIsHasNoSims);
        // The callback fires only when the value flips.
        if (isHasNoSims != mIsHasNoSims) {
            mIsHasNoSims = isHasNoSims;
            mCallbackHandler.setNoSims(mIsHasNoSims);
        }
    }

    static class NetworkConfig {
        boolean showMin3G = false;
        boolean showDataRatIcon = false;
        boolean hspaDataDistinguishable;
        /**
         * Reads two flags from resources; the other fields keep their declared defaults.
         */
        static NetworkConfig load(Context context) {
            NetworkConfig networkConfig = new NetworkConfig();
            Resources resources = context.getResources();
            networkConfig.showMin3G = resources.getBoolean(R.bool.config_showMin3G);
            networkConfig.hspaDataDistinguishable =
                    resources.getBoolean(R.bool.config_hspa_data_distinguishable);
            return networkConfig;
        }
    }

}
