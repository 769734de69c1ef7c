/*
 * Keeps a list of anti-fake state callbacks and forwards each state change to them in registration
 * order. MiveNiaValidator calls notifyStateChanged when anti-faking starts and when it stops.
 */
package mivenia;

import com.huawei.draleria.base.listener.MiveniaCallback;
import com.huawei.draleria.base.listener.MiveniaState;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;

public class MiveniaStateManager {
    private static MiveniaStateManager instance;
    /**
     * Holds each callback at most once; addCallback rejects null.
     */
    private List<MiveniaCallback> callbacks;

    private MiveniaStateManager() {
        callbacks = new ArrayList<>(5);
    }

    public static synchronized MiveniaStateManager getInstance() {
        if (instance == null) {
            DraleRiaLog.info("MiveniaStateManager ", "init");
            instance = new MiveniaStateManager();
        }
        return instance;
    }

    /**
     * 添加防伪状态回调
     * @param callback 防伪状态回调
     */
    public void addCallback(MiveniaCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /**
     * 当防伪状态改变时，通知所有注册的回调
     * @param state 新的防伪状态
     */
    public void notifyStateChanged(MiveniaState state) {
        // Runs on the caller's thread. A callback must not add or remove callbacks from
        // onStateChanged, because the ArrayList iterator would then throw
        // ConcurrentModificationException.
        for (MiveniaCallback callback : callbacks) {
            callback.onStateChanged(state);
        }
    }

    /**
     * 移除防伪状态回调
     * @param callback 要移除的防伪状态回调
     */
    public void removeCallback(MiveniaCallback callback) {
        if (callback != null) {
            callbacks.remove(callback);
        }
    }
}
