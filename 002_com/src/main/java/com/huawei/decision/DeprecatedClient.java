/*
 * Runs legacy category/id events through the decision service's IDecision API and delivers each
 * result or a timeout to the caller's DeprecatedCallback. executeEvent merges the arguments and
 * hands DecisionServiceImpl.dispatchMessage a task. For a positive timeout, doExecuteEvent
 * registers a wrapper callback in callbackLists and schedules a timeout on the main looper.
 * Whichever of result or timeout removes the entry first wins, so a late result is not forwarded.
 */
package com.huawei.decision;

import android.os.Handler;
import android.os.RemoteException;
import android.util.ArrayMap;

import com.huawei.common.service.IDecision;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeprecatedClient {
    private static final String TAG = "DeprecatedClient";

    private static final String CATEGORY_KEY = "category";

    private static final String ID_KEY = "id";

    private final DecisionServiceImpl decisionService;

    /**
     * Holds only events that have a callback and a positive timeout; while an entry exists,
     * another event with the same callback key is refused.
     */
    private ConcurrentHashMap<String, DeprecatedCallback> callbackLists = new ConcurrentHashMap<>();

    private Handler looperHandler;

    DeprecatedClient(DecisionServiceImpl decisionService) {
        this.decisionService = decisionService;
        looperHandler = new Handler(decisionService.getContext().getMainLooper());
    }

    protected boolean executeEvent(String category, String id,
                                   Map<String, Object> args, DeprecatedCallback callback, long timeout) {
        ArrayMap<String, Object> allArgs = getExtras(category, id, args);
        return decisionService.dispatchMessage(connection ->
            doExecuteEvent(category, allArgs, callback, timeout, connection), callback);
    }

    /**
     * Example: args {a=1}, category "c", id "x" gives {a=1, id=x, category=c}. A null id becomes
     * an empty string; a null category, or one equal to id, adds no category key. The id and
     * category entries overwrite same-named keys from args.
     */
    private static ArrayMap<String, Object> getExtras(String category, String id, Map<String, Object> args) {
        ArrayMap<String, Object> allArgs = new ArrayMap<>();
        if (args != null) {
            allArgs.putAll(args);
        }
        allArgs.put(ID_KEY, id == null ? "" : id);
        if (category != null && !category.equals(id)) {
            allArgs.put(CATEGORY_KEY, category);
        }
        return allArgs;
    }

    private boolean doExecuteEvent(String category, ArrayMap<String, Object> allArgs,
                                   DeprecatedCallback callback, long timeout, RemoteServiceConnection connection) {
        // Pending events are keyed by the callback's toString, so callbacks with equal strings
        // count as the same event.
        String lockKey = callback != null ? callback.toString() : null;
        if (lockKey != null && callbackLists.get(lockKey) != null) {
            Logger.error(TAG, "The same event in calllist " + category);
            return false;
        }
        DeprecatedCallback wrappedCallback = buildInnerCallback(lockKey);
        wrappedCallback.setResultCallback(callback);
        // Without a callback, or with timeout <= 0, there is no entry, timer or duplicate check.
        if (callback != null && timeout > 0) {
            callbackLists.put(lockKey, wrappedCallback);
            postDelayed(timeout, lockKey, wrappedCallback);
        }
        IDecision decision = connection.getDecisionApi();
        if (decision == null) {
            // Removing by key and wrapper drops only this call's entry; the scheduled timer then
            // finds nothing and does nothing.
            releaseEntry(lockKey, wrappedCallback);
            return false;
        }
        try {
            decision.executeEvent(allArgs, wrappedCallback);
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "Exception in execute event");
            releaseEntry(lockKey, wrappedCallback);
            return false;
        }
    }

    private void releaseEntry(String lockKey, DeprecatedCallback wrappedCallback) {
        if (lockKey != null) {
            callbackLists.remove(lockKey, wrappedCallback);
        }
    }

    /**
     * The wrapper locks itself, the same monitor the timeout task uses, so the result and the
     * timeout cannot both reach the caller; the caller's callback runs outside the lock.
     */
    private DeprecatedCallback buildInnerCallback(String lockKey) {
        return new DeprecatedCallback() {
            @Override
            public void onResult(Map map) throws RemoteException {
                DeprecatedCallback callback;
                synchronized (this) {
                    if (lockKey != null) {
                        callbackLists.remove(lockKey, this);
                    }
                    callback = resultCallback;
                }
                if (callback != null) {
                    callback.onResult(map);
                }
            }
        };
    }

    private void postDelayed(long timeout, String lockKey, DeprecatedCallback wrappedCallback) {
        looperHandler.postDelayed(() -> {
            // Cleared when this event's entry is removed, so a result arriving after the timeout is
            // not passed to the caller's callback.
            DeprecatedCallback callback;
            synchronized (wrappedCallback) {
                // Fails when the result already took the entry or it was released, and the timeout
                // then does nothing.
                if (!callbackLists.remove(lockKey, wrappedCallback)) {
                    return;
                }
                callback = wrappedCallback.resultCallback;
                wrappedCallback.clearResultCallback();
            }
            if (callback != null) {
                callback.onTimeout();
            }
        }, timeout);
    }
}
