/*
 * Fetches an app's permission list and signature authorization from the kit service, stores the
 * results in the shared AccessAppData, and releases callers waiting on them. Each kind of request
 * has its own map of per-uid waiting lists and its own TaskScheduler keyed by uid. The first
 * request for a uid whose list is empty starts a fetch and a 3 second timeout, and later requests
 * only join the list. The service callback or the timeout, whichever comes first, drains the list.
 * A fetch can start only after addAppUid has created the uid's lists.
 */
package com.huawei.hwkitassistant.access;

import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.access.AccessAppData;
import com.huawei.hmskit.kit.api.ResponseEntity;
import com.huawei.hmskit.kitsupport.api.client.KitApiClient;
import com.huawei.hmskit.kitsupport.api.client.KitCallback;
import com.huawei.hwkitassistant.access.AccessController2.ResultNotifier;
import kit.connect.KitCheckAuthSignatureResponse;
import kit.connect.KitGetPermissionListResponse;
import log.LogUtil;
import voice.scheduler.TaskScheduler;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccessAgent {
    private static final String TAG = "AccessAgent";
    private AccessAppData store;
    private KitApiClient apiClient;
    private String appId;
    /**
     * timer for permission requests, tasks keyed by appUid
     */
    private final TaskScheduler permissionTimer;
    /**
     * timer for signature requests, tasks keyed by appUid
     */
    private final TaskScheduler signatureTimer;
    /**
     * permission callback listeners, when pull permission list finish, notifyResult
     * all appUid
     */
    private Map<Integer, CopyOnWriteArrayList<ResultNotifier>> permissionListeners = new ConcurrentHashMap<>();
    /**
     * signature callback listeners,when pull signature finish, notifyResult all
     * appUid
     */
    private Map<Integer, CopyOnWriteArrayList<ResultNotifier>> signatureListeners = new ConcurrentHashMap<>();

    public AccessAgent(@NonNull Looper looper, KitApiClient apiClient, AccessAppData store, String appId) {
        this.apiClient = apiClient;
        this.store = store;
        this.appId = appId;
        signatureTimer = new TaskScheduler(looper);
        permissionTimer = new TaskScheduler(looper);
    }

    /**
     * handles the permission list response
     */
    private void onPermissionsCallback(int code, ResponseEntity response) {
        // Anything other than a permission list response is dropped without touching the store, so
        // its waiters are released only by the timeout.
        if (!(response instanceof KitGetPermissionListResponse)) {
            LogUtil.warn(TAG, "onPermissionsCallback get unexpected entity type");
            return;
        }
        KitGetPermissionListResponse r = (KitGetPermissionListResponse) response;
        int appUid = r.getAppUid();
        LogUtil.info(TAG, "onPermissionsCallback result ", code, " appUid ", appUid);
        // The result is stored before the listeners run because they read it back from the store
        // in onComplete. It is stored even when the timeout has already fired, so later cache
        // checks can still use it.
        store.setPermissionList(appUid, code, r.getPermissionList());
        // notify only if the timeout task was still pending
        if (permissionTimer.cancelTask(appUid)) {
            notifyPermissionListeners(appUid);
        }
    }

    /**
     * Shared by both request kinds. A uid with no list, because it was never added or clearCache
     * removed it, is only logged.
     */
    private void notifyListeners(int appUid, Map<Integer, CopyOnWriteArrayList<ResultNotifier>> ltrsMaps) {
        CopyOnWriteArrayList<ResultNotifier> list = ltrsMaps.get(appUid);
        if (list == null) {
            LogUtil.info(TAG, "notifyResult appUid Error, appUid ", appUid);
            return;
        }
        // run and remove each waiting listener
        Iterator<ResultNotifier> iterator = list.iterator();
        LogUtil.debug(TAG, "notifyResult appUid begin, listeners exist ", iterator.hasNext());
        // A CopyOnWriteArrayList iterator is a snapshot, so when one runs out a fresh one is
        // taken. The loop ends only when a fresh snapshot is empty, which also runs listeners that
        // joined while earlier ones were being notified.
        while (iterator.hasNext() || (iterator = nextBatch(list)).hasNext()) {
            ResultNotifier ltr = iterator.next();
            // Removing each listener before running it leaves the list empty at the end, and that
            // empty list is what makes the next request start a new fetch instead of joining.
            list.remove(ltr);
            ltr.onComplete();
        }
    }

    /**
     * handles the signature check response
     */
    private void onSignatureCallback(int code, ResponseEntity response) {
        if (!(response instanceof KitCheckAuthSignatureResponse)) {
            LogUtil.warn(TAG, "onSignatureCallback get unexpected entity type");
            return;
        }
        KitCheckAuthSignatureResponse r = (KitCheckAuthSignatureResponse) response;
        int appUid = r.getAppUid();
        LogUtil.info(TAG, "onSignatureCallback result ", code, " appUid ", appUid);
        // Same order as in onPermissionsCallback: the store is updated first, then the waiters are
        // released.
        store.setAuthorizedSignature(appUid, code, r.isAuthorized());
        // notify only if the timeout task was still pending
        if (signatureTimer.cancelTask(appUid)) {
            notifySignatureListeners(appUid);
        }
    }

    /**
     * Until addAppUid is called again for a uid, both request methods complete their listener at
     * once without fetching.
     */
    public void clearCache() {
        permissionListeners.clear();
        signatureListeners.clear();
    }

    /**
     * register empty listener lists for the appUid
     *
     * @param appUid
     */
    public void addAppUid(int appUid) {
        // use CopyOnWriteArrayList to guarantee safe concurrency check
        CopyOnWriteArrayList<ResultNotifier> ltr = new CopyOnWriteArrayList<>();
        // An empty list marks the uid as known, with no fetch in flight.
        permissionListeners.put(appUid, ltr);
        CopyOnWriteArrayList<ResultNotifier> sigLtr = new CopyOnWriteArrayList<>();
        signatureListeners.put(appUid, sigLtr);
    }

    public void requestPermission(int appUid, ResultNotifier listener) {
        CopyOnWriteArrayList<ResultNotifier> listeners = permissionListeners.get(appUid);
        // The uid is unknown when it has no waiting list or no app id in the store. In that case,
        // or when a valid result is already cached, the listener completes at once and nothing is
        // fetched.
        boolean appUnknown = (listeners == null) || TextUtils.isEmpty(store.getAppId(appUid));
        boolean resultValid = store.isPermissionResultValid(appUid);
        if (appUnknown || resultValid) {
            if (listener != null) {
                listener.onComplete();
            }
            return;
        }
        // An empty list means no fetch is running for this uid, so this call starts one; otherwise
        // the listener just joins the running fetch.
        if (!joinIfWaiting(listeners, listener)) {
            if (listener != null) {
                listeners.add(listener);
            }
            // when timeout, AccessAgent will notifyResult appUid waited listeners
            permissionTimer.scheduleTask(appUid, 3000L, new Runnable() {
                @Override
                public void run() {
                    notifyPermissionListeners(appUid);
                }
            });
            // The timeout is scheduled before this call so that a quick callback finds the task
            // pending and can cancel it. The store's app id for the uid is sent together with this
            // agent's own appId.
            apiClient.getPermissionList(appId, appUid, store.getAppId(appUid), new KitCallback() {
                @Override
                public void onResult(int code, String message, ResponseEntity response) {
                    onPermissionsCallback(code, response);
                }
            });
            LogUtil.info(TAG, "pullPermissionList appUid ", appUid);
        } else if (listener == null) {
            LogUtil.debug(TAG, "listeners is null, appUid ", appUid);
        }
    }

    public void requestSignature(int appUid, ResultNotifier listener) {
        CopyOnWriteArrayList<ResultNotifier> listeners = signatureListeners.get(appUid);
        // Unlike requestPermission, this needs no stored app id; only the waiting list and a
        // cached result are checked.
        if (store.isSignatureResultValid(appUid) || (listeners == null)) {
            if (listener != null) {
                listener.onComplete();
            }
            return;
        }
        // Same start-or-join flow as requestPermission, but on its own scheduler, so a permission
        // timeout and a signature timeout for the same uid key do not touch each other.
        if (!joinIfWaiting(listeners, listener)) {
            if (listener != null) {
                listeners.add(listener);
            }
            // when timeout, AccessAgent will notifyResult appUid waiter
            signatureTimer.scheduleTask(appUid, 3000L, new Runnable() {
                @Override
                public void run() {
                    notifySignatureListeners(appUid);
                }
            });
            apiClient.checkAuthorizedSignature(appUid, new KitCallback() {
                @Override
                public void onResult(int code, String message, ResponseEntity response) {
                    onSignatureCallback(code, response);
                }
            });
            LogUtil.info(TAG, "pullSignature appUid ", appUid);
        } else if (listener == null) {
            LogUtil.debug(TAG, "listeners is null, appUid ", appUid);
        }
    }

    private void notifyPermissionListeners(int appUid) {
        notifyListeners(appUid, permissionListeners);
    }

    private void notifySignatureListeners(int appUid) {
        notifyListeners(appUid, signatureListeners);
    }

    /**
     * Adds the listener to a fetch in flight; returns false when the list is empty.
     */
    private static boolean joinIfWaiting(CopyOnWriteArrayList<ResultNotifier> listeners, ResultNotifier listener) {
        // This method and nextBatch hold the same lock. A listener therefore either joins before
        // the final snapshot and gets run, or finds the list empty and starts its own fetch.
        synchronized (listeners) {
            if (listeners.isEmpty()) {
                return false;
            }
            if (listener != null) {
                listeners.add(listener);
            }
            return true;
        }
    }

    private static Iterator<ResultNotifier> nextBatch(CopyOnWriteArrayList<ResultNotifier> list) {
        synchronized (list) {
            return list.iterator();
        }
    }
}
