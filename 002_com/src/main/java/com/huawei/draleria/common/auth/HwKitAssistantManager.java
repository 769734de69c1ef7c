/*
 * Grants or refuses third-party apps an HMS permission by going through the HwKitAssistant kit.
 * The manager is a singleton. init builds the kit and wires two listeners: the init listener sets
 * the initialized flag and fires the callback, and the bind listener completes per-uid futures.
 * checkHmsAuth needs a successful init first. It then shares one bind future per uid, waits up to
 * 2 seconds for the bind result, and asks the kit for the permission or the signature. release
 * tears the kit down and forgets every pending bind.
 */
package com.huawei.draleria.common.auth;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.hwkitassistant.HwKitAssistant;

import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class HwKitAssistantManager {
    private static final String TAG = "HwKitAssistantMgr ";
    private static HwKitAssistantManager instance;

    /**
     * Static so the static completeBind can take it. It guards every read and write of the
     * non-thread-safe bindFutures map.
     */
    private static final Object lock = new Object();
    /**
     * One future per uid. A future that completes with 0 stays cached, so later checks reuse the
     * result without binding again. Only failed entries are removed, and release clears them all.
     */
    private static Map<Integer, CompletableFuture<Integer>> bindFutures = new HashMap<>(10);
    private InitCompletedCallBack initCallback;

    /**
     * Becomes true only when onInitFinish reports 0, and release resets it.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Volatile so checkHmsAuth sees the kit that init assigns and the null that release sets.
     */
    private volatile HwKitAssistant assistant = null;

    private HwKitAssistantManager() {
    }

    /**
     * The bind result arrives later through the bind listener and completeBind. When the kit is
     * null the request is only logged, so the waiting future never completes and the caller times
     * out.
     */
    private void requestAppBind(String pkgName, int appUid) {
        if (assistant != null) {
            assistant.addAppInfo(pkgName, appUid);
        } else {
            DraleRiaLog.warn(TAG, "mHwKitAssistant not init!");
        }
    }

    /**
     * Returns "" for an empty name, a missing PackageManager, an unknown package, or absent
     * meta-data or key. A non-string meta-data value is turned into a string with toString.
     */
    private String getHmsAppId(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn(TAG, "pkgName is empty!");
            return "";
        }

        PackageManager pm = CarApplication.getAppContext().getPackageManager();
        if (pm == null) {
            DraleRiaLog.warn(TAG, "cant find the PackageManager");
            return "";
        }
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                Object value = info.metaData.get("com.huawei.hms.client.appid");
                return value == null ? "" : value.toString();
            } else {
                DraleRiaLog.warn(TAG, "the ApplicationInfo is null");
            }
        } catch (PackageManager.NameNotFoundException e) {
            DraleRiaLog.warn(TAG, "cant find the ApplicationInfo! pkgName: " + pkgName);
        }
        return "";
    }

    private String getHmsAppIdByUid(int uid) {
        String pkgName = PackageNameUtil.getPackageName(uid);
        return getHmsAppId(pkgName);
    }

    /**
     * Lookup, creation and insertion all run under lock. Concurrent callers for the same uid
     * therefore share one future and start exactly one bind.
     */
    private CompletableFuture<Integer> getOrCreateBindFuture(int uid, String appPackage) {
        synchronized (lock) {
            CompletableFuture<Integer> future;
            if (bindFutures.containsKey(uid)) {
                future = bindFutures.get(uid);
            } else {
                future = new CompletableFuture<>();
                DraleRiaLog.info(TAG, "bind app! appuid: " + uid);
                bindFutures.put(uid, future);
                // Strips every "appid=" occurrence, so "appid=12345" becomes "12345". A null or
                // empty value becomes "".
                String pkg = TextUtils.isEmpty(appPackage) ? "" : appPackage.replaceAll("appid=", "");
                // The bind runs off the calling thread, so the caller can wait on the future with
                // a timeout.
                TaskExecutor.getInstance().execute(() -> doBindApp(pkg, uid));
            }
            return future;
        }
    }

    public static synchronized HwKitAssistantManager getInstance() {
        if (instance == null) {
            instance = new HwKitAssistantManager();
        }
        return instance;
    }

    private void notifyInitFailed() {
        if (initCallback != null) {
            initCallback.onResult(-1);
        }
    }

    private void notifyInitSuccess() {
        initialized.set(true);
        if (initCallback != null) {
            initCallback.onResult(0);
        }
    }

    /**
     * Called from the kit's bind listener. The future is fetched under lock but completed outside
     * it, so dependent actions never run while the lock is held. A uid with no future, for example
     * after release, is only logged.
     */
    private static void completeBind(int uid, int result) {
        DraleRiaLog.info(TAG, "bind result: " + result + " uid: " + uid);
        CompletableFuture<Integer> future;
        synchronized (lock) {
            future = bindFutures.get(uid);
        }
        if (future != null) {
            future.complete(result);
        } else {
            DraleRiaLog.warn(TAG, "can not get CompletableFuture uid: " + uid);
        }
    }

    /**
     * Returns true only if init succeeded, the uid's bind completes with 0 within 2 seconds, and
     * hasPermission passes, or hasSignature passes when hasSignature is set. Blocks the calling
     * thread up to 2 seconds. An empty appPackage falls back to the HMS app id in the uid's
     * package metadata.
     */
    public boolean checkHmsAuth(String appPackage, int uid, ThirdPermissionEnum permission,
            boolean hasSignature) {
        if (permission == null) {
            DraleRiaLog.warn(TAG, "permission is null!");
            return false;
        }
        if (!initialized.get() || assistant == null) {
            DraleRiaLog.warn(TAG, "the mHwKitAssistant had not been init!");
            return false;
        }

        // The fallback app id is computed even when a future for the uid already exists, and is
        // then ignored.
        final CompletableFuture<Integer> future = getOrCreateBindFuture(uid,
                TextUtils.isEmpty(appPackage) ? getHmsAppIdByUid(uid) : appPackage);
        try {
            // On timeout the pending future stays in the map, so a later call waits on the same
            // bind instead of starting a new one. A null result counts as success, because only a
            // non-zero value is rejected.
            Integer result = future.get(2, TimeUnit.SECONDS);
            if (result != null && result.intValue() != 0) {
                DraleRiaLog.warn(TAG, "HMS bind failed! uid: " + uid);
                synchronized (lock) {
                    // The two-argument remove drops the entry only if it still maps to this
                    // future, so a newer future created after release is kept. Removing the failed
                    // entry lets the next call retry the bind.
                    bindFutures.remove(uid, future);
                    return false;
                }
            }
        } catch (InterruptedException e) {
            DraleRiaLog.warn(TAG, "find a InterruptedException exception!");
            return false;
        } catch (ExecutionException e) {
            DraleRiaLog.warn(TAG, "find a ExecutionException exception!");
            return false;
        } catch (TimeoutException e) {
            DraleRiaLog.warn(TAG, "find a TimeoutException exception!");
            return false;
        }

        // The local copy keeps the null check and both kit calls on one instance, even if release
        // clears the field meanwhile.
        HwKitAssistant kit = assistant;
        // The signature is consulted only when hasSignature is true and the permission failed.
        boolean hasPermission = kit != null
                && (kit.hasPermission(uid, permission.getValue()) || (hasSignature
                        && kit.hasSignature(uid)));
        if (hasPermission) {
            DraleRiaLog.info(TAG, " the uid: " + uid + " hms auth success!");
            return true;
        }
        DraleRiaLog.info(TAG, " the uid: " + uid + " hms auth failed! pkgName:" + CarApplication.getAppContext()
                .getPackageManager()
                .getNameForUid(uid));
        return false;
    }

    /**
     * Resolves pkgName to its uid and delegates to checkHmsAuth. When appPackage is empty, the HMS
     * app id from pkgName's meta-data is used instead.
     */
    public boolean checkAuthByPackage(
            String appPackage, String pkgName, ThirdPermissionEnum permission,
            boolean signatureAlsoValid) {
        if (permission == null) {
            DraleRiaLog.warn(TAG, "permission is null!");
            return false;
        }
        if (TextUtils.isEmpty(appPackage) && TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn(TAG, "params is empty!");
            return false;
        }

        PackageManager pm = CarApplication.getAppContext().getPackageManager();
        if (pm == null) {
            DraleRiaLog.warn(TAG, "cant get PackageManager");
            return false;
        }

        String updatedAppPackage = TextUtils.isEmpty(appPackage) ? getHmsAppId(pkgName) : appPackage;
        try {
            // An unknown pkgName throws NameNotFoundException, which yields false.
            int appUid = pm.getPackageUid(pkgName, PackageManager.GET_ACTIVITIES);
            return checkHmsAuth(updatedAppPackage, appUid, permission, signatureAlsoValid);
        } catch (PackageManager.NameNotFoundException e) {
            DraleRiaLog.warn(TAG, "find a NameNotFoundException");
            return false;
        }
    }

    /**
     * Must run before any check, since checks fail until onInitFinish reports 0. Both listeners
     * are set right after the kit is constructed.
     */
    public void init() {
        Context context = CarApplication.getAppContext();
        String packageName = context.getPackageName();
        assistant = new HwKitAssistant(context, null, packageName);
        assistant.setAppBindListener((uid, result) -> completeBind(uid, result));

        assistant.setInitListener(new HwKitAssistant.IInitListener() {
            @Override
            public void onLoadCompatibleDataFinish(int result) {
            }

            @Override
            public void onInitFinish(int result) {
                DraleRiaLog.info(TAG, " onInitFinish " + result);
                // A non-zero result notifies -1 and leaves initialized false, so every check keeps
                // returning false.
                if (result != 0) {
                    notifyInitFailed();
                } else {
                    notifyInitSuccess();
                }
            }
        });
    }

    /**
     * Callers already blocked in future.get keep their own reference and fail by timeout, since
     * clearing the map does not complete their futures.
     */
    public void release() {
        DraleRiaLog.info(TAG, "release mHwKitAssistant!");
        if (assistant != null) {
            assistant.release();
        }
        initialized.set(false);
        synchronized (lock) {
            bindFutures.clear();
        }
        assistant = null;
    }

    private void doBindApp(String pkgName, int uid) {
        requestAppBind(pkgName, uid);
    }

    /**
     * The callback is not replayed, so one set after init has finished never hears the result.
     */
    public void setInitCompletedCallBack(InitCompletedCallBack initCallback) {
        this.initCallback = initCallback;
    }

}
