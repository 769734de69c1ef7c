package com.huawei.draleria.systemui.dock.status.policy;

import android.os.Handler;
import android.os.Looper;
import android.telephony.SubscriptionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the network state on to the signal views that listen, on the main thread, whatever thread
 * the state comes from.
 */
public class CallbackHandler implements NetworkController.SignalCallback, NetworkController.EmergencyListener {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final List<NetworkController.SignalCallback> signalCallbacks = new CopyOnWriteArrayList<>();

    private final List<NetworkController.EmergencyListener> emergencyListeners = new CopyOnWriteArrayList<>();

    /**
     * Start or stop handing the state on to a callback.
     *
     * @param callback the callback; one that is also an EmergencyListener hears of emergency calls too
     * @param isListening true to start, false to stop
     */
    public void setListening(NetworkController.SignalCallback callback, boolean isListening) {
        if (callback == null) {
            return;
        }
        if (isListening) {
            if (!signalCallbacks.contains(callback)) {
                signalCallbacks.add(callback);
            }
            if (callback instanceof NetworkController.EmergencyListener
                    && !emergencyListeners.contains(callback)) {
                emergencyListeners.add((NetworkController.EmergencyListener) callback);
            }
        } else {
            signalCallbacks.remove(callback);
            emergencyListeners.remove(callback);
        }
    }

    private void post(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    @Override
    public void setEmergencyCallsOnly(boolean isEmergencyOnly) {
        post(() -> {
            for (NetworkController.EmergencyListener listener : emergencyListeners) {
                listener.setEmergencyCallsOnly(isEmergencyOnly);
            }
        });
    }

    @Override
    public void setIsAirplaneMode(NetworkController.IndicatorState airplaneMode) {
        post(() -> {
            for (NetworkController.SignalCallback callback : signalCallbacks) {
                callback.setIsAirplaneMode(airplaneMode);
            }
        });
    }

    @Override
    public void setMobileDataIndicators(NetworkController.IndicatorState statusIcon, int qsType, int phoneId,
            int subId) {
        post(() -> {
            for (NetworkController.SignalCallback callback : signalCallbacks) {
                callback.setMobileDataIndicators(statusIcon, qsType, phoneId, subId);
            }
        });
    }

    @Override
    public void setSubs(List<SubscriptionInfo> subs) {
        // The views get a copy, so a later change of the caller's list does not reach them.
        List<SubscriptionInfo> copy = subs == null ? new ArrayList<>() : new ArrayList<>(subs);
        post(() -> {
            for (NetworkController.SignalCallback callback : signalCallbacks) {
                callback.setSubs(copy);
            }
        });
    }

    @Override
    public void updateSubs(int phoneId, int subId) {
        post(() -> {
            for (NetworkController.SignalCallback callback : signalCallbacks) {
                callback.updateSubs(phoneId, subId);
            }
        });
    }

    @Override
    public void setNoSims(boolean noSim) {
        post(() -> {
            for (NetworkController.SignalCallback callback : signalCallbacks) {
                callback.setNoSims(noSim);
            }
        });
    }

    @Override
    public void setExtData(int phoneId, int subId, int inetCondition, boolean iconId, int[] extData) {
        post(() -> {
            for (NetworkController.SignalCallback callback : signalCallbacks) {
                callback.setExtData(phoneId, subId, inetCondition, iconId, extData);
            }
        });
    }
}
