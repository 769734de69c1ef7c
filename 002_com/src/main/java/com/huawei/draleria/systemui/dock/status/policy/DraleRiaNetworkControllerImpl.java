package com.huawei.draleria.systemui.dock.status.policy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.HandlerThread;
import android.os.Process;
import android.telephony.ServiceState;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util3.DraleRiaLog;

/**
 * The network controller of the car's dock bar: one instance, made when the dock bar starts, that
 * follows the SIMs and hands their state to the signal views.
 */
public class DraleRiaNetworkControllerImpl extends NetworkControllerImpl {
    private static final String TAG = "DraleRiaNetworkControllerImpl ";

    private static final String ACTION_SIGNAL_VIEW_ATTACH = "com.huawei.draleria.signalclusterview.onAttach";

    private static final String ACTION_SIM_INACTIVE = "com.huawei.draleria.sim_inactive_action";

    private static final String ACTION_UICC_RESULT = "com.huawei.intent.action.ACTION_SUBSCRIPTION_SET_UICC_RESULT";

    private static final int MAX_SLOT = 2;

    private static DraleRiaNetworkControllerImpl sInstance;

    /**
     * One flag per slot 0..2: set while that slot is switched.
     */
    private final boolean[] slotUpdating = new boolean[MAX_SLOT + 1];

    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleLocalBroadcast(intent);
        }
    };

    private DraleRiaNetworkControllerImpl(Context context, HandlerThread thread) {
        super(context, thread.getLooper());
    }

    /**
     * Make the instance, once.
     *
     * @param context the context
     */
    public static synchronized void init(Context context) {
        if (sInstance != null || context == null) {
            return;
        }
        HandlerThread thread = new HandlerThread("CarSignalUiBg", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        sInstance = new DraleRiaNetworkControllerImpl(context.getApplicationContext(), thread);
    }

    /**
     * The instance, null until init.
     *
     * @return the instance
     */
    public static synchronized DraleRiaNetworkControllerImpl getInstance() {
        return sInstance;
    }

    /**
     * Stop following the SIMs and drop the instance.
     */
    public static synchronized void release() {
        if (sInstance != null) {
            sInstance.onDestroy();
            sInstance = null;
        }
    }

    @Override
    public void registerLocalBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SIGNAL_VIEW_ATTACH);
        filter.addAction(ACTION_SIM_INACTIVE);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(localReceiver, filter);
    }

    @Override
    public void unRegisterLocalBroadcast() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(localReceiver);
    }

    @Override
    public void handleLocalBroadcast(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action) || ACTION_UICC_RESULT.equals(action)
                || ACTION_SIM_INACTIVE.equals(action)) {
            DraleRiaLog.info(TAG, "sim state may change: " + action);
            updateMobileControllers();
        } else if (ACTION_SIGNAL_VIEW_ATTACH.equals(action)) {
            // A view that attaches gets the last state again.
            initMobileState();
            notifyListeners();
            for (MobileSignalController controller : mMobileSignalControllers.values()) {
                controller.notifyListeners();
            }
        } else {
            DraleRiaLog.debug(TAG, "no local handling: " + action);
        }
    }

    @Override
    public void initMobileState() {
        for (MobileSignalController controller : mMobileSignalControllers.values()) {
            if (controller != null && controller.getlastState() != null) {
                controller.getlastState().copyFrom(controller.cleanState());
            }
        }
    }

    @Override
    public boolean isSuspend(int subId, int cardSubId, boolean isVirtSimPlugin, ServiceState testServiceState) {
        if (isVirtSimPlugin || subId < 0 || subId > MAX_SLOT) {
            return false;
        }
        if (slotUpdating[subId] || testServiceState == null || !isOtherSlotUpdating(subId)) {
            return false;
        }
        return testServiceState.getState() == ServiceState.STATE_IN_SERVICE
                || testServiceState.getDataRegistrationState() == ServiceState.STATE_IN_SERVICE;
    }

    private boolean isOtherSlotUpdating(int slotId) {
        for (int i = 0; i <= MAX_SLOT; i++) {
            if (i != slotId && slotUpdating[i]) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void updateOtherSubState(int slotId, int subId, int updateFlag) {
        if (slotId < 0 || slotId > MAX_SLOT) {
            return;
        }
        // A slot that ends switching replays the other SIMs' last state, so their icons come back.
        boolean isRefresh = updateFlag == 0;
        slotUpdating[slotId] = !isRefresh;
        DraleRiaLog.info(TAG, "updateOtherSubState slot=" + slotId + ", sub=" + subId + ", refresh=" + isRefresh);
        for (MobileSignalController controller : mMobileSignalControllers.values()) {
            if (controller.mSubscriptionInfo.getSubscriptionId() == subId
                    || controller.mSubscriptionInfo.getSimSlotIndex() == slotId) {
                continue;
            }
            if (isRefresh) {
                controller.mPhoneStateListener.onServiceStateChanged(controller.mServiceStateLast);
                controller.mPhoneStateListener.onSignalStrengthsChanged(controller.mSignalStrengthLast);
            }
            controller.notifyListeners();
        }
    }
}
