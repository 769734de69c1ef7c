/*
 * A lazily created singleton that passes leave-sensing state changes to registered listeners and
 * sends a local broadcast carrying a tips flag. Listeners are held in a CopyOnWriteArrayList, so
 * notification runs over a snapshot and listeners may add or remove themselves during a callback.
 * destroyInstance empties and nulls the list. A reference kept from before then ignores every
 * call, while getInstance builds a new instance.
 */
package solvoto;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.mdmp.spatialaware.SolvoToStateChangeListener;
import com.huawei.draleria.mdmp.spatialaware.SolvoToStateType;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 离车感知状态变更的广播类
 *
 */
public class SolvoToStateNotifier {
    private static SolvoToStateNotifier instance;

    // 保存下所有注册的监听者
    private CopyOnWriteArrayList<SolvoToStateChangeListener> listeners = new CopyOnWriteArrayList<>();

    private SolvoToStateNotifier() {
    }

    /**
     * Setting the list to null makes every later call on this instance return early through its
     * null check.
     */
    private void clearListeners() {
        if (listeners == null) {
            return;
        }
        listeners.clear();
        listeners = null;
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized SolvoToStateNotifier getInstance() {
        if (instance == null) {
            instance = new SolvoToStateNotifier();
        }
        return instance;
    }

    public static synchronized void destroyInstance() {
        if (instance == null) {
            return;
        }
        instance.clearListeners();
        instance = null;
    }

    /**
     * 添加一个监听者
     *
     * @param listener 离车感知状态变化监听者
     */
    public void addListener(SolvoToStateChangeListener listener) {
        if (listener == null || listeners == null) {
            return;
        }
        // The contains check keeps each listener registered once, so it receives one call per
        // change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 通知感知到状态变化
     *
     * @param sensingState 异常状态
     */
    public void notifyStateChange(SolvoToStateType sensingState) {
        if (sensingState == null || listeners == null) {
            return;
        }
        // The loop walks a snapshot of the list, so listeners added or removed during notification
        // do not affect the current pass.
        for (SolvoToStateChangeListener listener : listeners) {
            if (listener != null) {
                listener.solvoToStateChange(sensingState);
            }
        }
    }

    /**
     * 删除一个监听者
     *
     * @param listener 离车感知状态变化监听者
     */
    public void removeListener(SolvoToStateChangeListener listener) {
        if (listener == null || listeners == null) {
            return;
        }
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * 发送离车感知提示文字变更广播
     */
    public void sendTipsBroadcast(boolean isChangeAllAudioToCar) {
        // The broadcast is delivered only to receivers inside this app through
        // LocalBroadcastManager.
        Intent starAISong = new Intent();
        starAISong.putExtra("isChangeAllAudioToCar", isChangeAllAudioToCar);
        starAISong.setAction("com.huawei.hicar.CHANGE_LEAVE_SENSING_TIPS_TEXT");
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).sendBroadcast(starAISong);
    }
}
