/*
 * Wraps Huawei ID account calls behind a lazily created singleton whose constructor builds one set
 * of sign-in parameters requesting an ID token, access token, uid and two smart-home scopes.
 * Access info is fetched by silent sign-in either through a listener (asynchronous) or by blocking
 * up to two seconds (synchronous); the blocking path caches the token and uid in fields and uses a
 * volatile flag plus a lock so concurrent callers reuse an in-flight fetch. Login state is read
 * from the account content provider, and an interactive sign-in activity can be launched.
 */
package com.huawei.hiassistant.platform.base.util;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.google.gson.JsonObject;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.api.entity.auth.Scope;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Hms api adapter.
 */
public class HmsDelegateUtil {
    private static final String HWID = "com.huawei.hwid";
    private static final String HMS_API_URI = "content://com.huawei.hwid.api.provider/";
    /**
     * Alternate provider path tried only on intelligent watches when the default provider cannot
     * be reached.
     */
    private static final String HMS_WATCH_API_URI = "content://com.huawei.hms.contentprovider/"
        + "com.huawei.hwid.api.provider/";
    private static final String TAG = "HmsDelegateUtil";
    private static final Scope SCOPE_SMARTHOME_SKILL = new Scope(
        "https://smarthome.com/auth/smarthome/skill");
    private static final Scope SCOPE_SMARTHOME_DEVICES = new Scope(
        "https://smarthome.com/auth/smarthome/devices");
    /**
     * True while requestAccessInfo runs; lets other callers of the synchronous method skip a
     * second sign-in and just read the cached values.
     */
    private volatile boolean isGettingAccessInfo;
    /**
     * Starts empty and is reset to empty on a failed sign-in, so callers receive "" rather than
     * null.
     */
    private String accessToken = "";
    private String uid = "";
    /**
     * Held for the whole blocking fetch, so a caller that sees the flag set blocks here until that
     * fetch finishes and then reads its results.
     */
    private final Object lockForGetAccessInfo = new Object();
    private HuaweiIdAuthParams authParam;

    /**
     * 获取实例。
     *
     * @return 返回实例
     */
    public static HmsDelegateUtil getInstance() {
        return HmsDelegateUtilHolder.INSTANCE;
    }

    /**
     * Performs the blocking fetch; must run under lockForGetAccessInfo, because it writes the
     * shared token and uid fields.
     */
    private JsonObject requestAccessInfo(Context context) {
        KitLog.info(TAG, "requestAccessInfo");
        isGettingAccessInfo = true;
        Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.getService(context, authParam)
            .silentSignIn();
        // A count of 1 is released by whichever of the failure or success listeners fires first.
        CountDownLatch latch = new CountDownLatch(1);
        authHuaweiIdTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                KitLog.warn(TAG, "requestAccessInfo fail.");
                accessToken = "";
                uid = "";
                latch.countDown();
            }
        }).addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
            @Override
            public void onSuccess(AuthHuaweiId authHuaweiId) {
                KitLog.info(TAG, "requestAccessInfo onSuccess");
                KitLog.debug(TAG,
                    String.format(Locale.ROOT, "uid:%s",
                        authHuaweiId.getUid()));
                accessToken = authHuaweiId.getAccessToken();
                uid = authHuaweiId.getUid();
                latch.countDown();
            }
        });
        try {
            // After the two-second timeout the result is built from whatever the fields already
            // hold, possibly values from an earlier call; a listener firing later still overwrites
            // them. An interrupt is only logged and follows the same path.
            latch.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            KitLog.error(TAG, "lock error");
        }
        JsonObject object = new JsonObject();
        object.addProperty("huaweiAT", accessToken);
        object.addProperty("uid", uid);
        // Cleared only after the result object is built, so waiting callers see the fields this
        // fetch set.
        isGettingAccessInfo = false;
        return object;
    }

    /**
     * Queries whether an account is logged in.
     *
     * @param context context
     * @return return loginStatus
     */
    public boolean getLoginStatus(Context context) {
        KitLog.info(TAG, "loginStatus");
        // A null context is reported as logged out instead of being queried.
        if (context == null) {
            KitLog.warn(TAG, "getLoginStatus context is null");
            return false;
        }
        Cursor cursor = null;
        ContentProviderClient hmsContentProviderClient = null;
        try {
            Uri uri = Uri.parse(HMS_API_URI + "has_login");
            hmsContentProviderClient = context.getContentResolver()
                .acquireUnstableContentProviderClient(uri);
            // The watch URI is used only when the default provider client is unavailable on a
            // watch; on other devices a missing client means logged out.
            if (hmsContentProviderClient == null && DeviceUtil.isIntelligentWatch()) {
                KitLog.warn(TAG, "client is null, try watch uri.");
                uri = Uri.parse(HMS_WATCH_API_URI + "has_login");
                hmsContentProviderClient = context.getContentResolver()
                    .acquireUnstableContentProviderClient(uri);
            }
            if (hmsContentProviderClient == null) {
                KitLog.warn(TAG, "client is null");
                return false;
            }
            cursor = hmsContentProviderClient.query(uri, null, null, null, null);
            if (cursor == null) {
                KitLog.warn(TAG, "curLogin is null");
                return false;
            }
            // Only the first row is read; an empty cursor falls through to false.
            if (cursor.moveToFirst()) {
                // The provider signals a logged-in account with 1 in the hasLogin column; any
                // other value counts as logged out.
                int loginS = cursor.getInt(cursor.getColumnIndex("hasLogin"));
                if (loginS == 1) {
                    KitLog.info(TAG, "Account logged in");
                    return true;
                } else {
                    KitLog.info(TAG, "Account logged out");
                }
            }
        } catch (RemoteException | SecurityException e) {
            KitLog.error(TAG, "loginStatus exception");
        } finally {
            // Cleanup runs on every return and exception path, closing the cursor before releasing
            // the client that produced it.
            if (cursor != null) {
                cursor.close();
            }
            if (hmsContentProviderClient != null) {
                hmsContentProviderClient.release();
            }
        }
        // Reached when no row was found, the value was not 1, or a RemoteException or
        // SecurityException was caught.
        return false;
    }

    /**
     * 通过回调的方式触发请求获取accessToken和uid。
     *
     * @param context Context
     * @param hmsListener HmsListener
     */
    public void requestAccessInfoAsynchronous(Context context,
                                              final HmsListener hmsListener) {
        KitLog.info(TAG, "requestAccessInfoAsynchronous");
        // Unlike the synchronous path, this neither waits nor stores the token and uid in the
        // fields; the listener receives the raw result.
        Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.getService(context, authParam)
            .silentSignIn();
        KitLog.debug(TAG, "silentSignIn end");
        authHuaweiIdTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                KitLog.warn(TAG, "requestAccessInfoAsynchronous fail.");
                hmsListener.onFail();
            }
        }).addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
            @Override
            public void onSuccess(AuthHuaweiId authHuaweiId) {
                KitLog.warn(TAG, "requestAccessInfoAsynchronous success");
                hmsListener.onSuccess(authHuaweiId);
            }
        });
    }

    /**
     * 同步获取accessToken，uid。
     *
     * @param context Context
     * @return JsonObject
     */
    public JsonObject requestAccessInfoSynchronize(Context context) {
        KitLog.info(TAG, "requestAccessInfoSynchronize");
        // The flag is checked without the lock, so a fetch that starts right after the check leads
        // this caller to start its own fetch once the lock frees.
        if (isGettingAccessInfo) {
            synchronized (lockForGetAccessInfo) {
                JsonObject object = new JsonObject();
                object.addProperty("huaweiAT", accessToken);
                object.addProperty("uid", uid);
                return object;
            }
        } else {
            synchronized (lockForGetAccessInfo) {
                return requestAccessInfo(context);
            }
        }
    }

    /**
     * 启动华为账号登录操作。
     *
     * @param activity Activity
     * @param enter_type enter_type
     */
    public void requestLogin(Activity activity, int enter_type) {
        KitLog.info(TAG, "requestLogin");
        if (activity == null) {
            KitLog.warn(TAG, "activity is null");
            return;
        }
        HuaweiIdAuthService service = HuaweiIdAuthManager.getService(activity, authParam);
        if (service != null) {
            Intent intent = service.getSignInIntent();
            intent.setPackage(HWID);
            // enter_type becomes the request code, so the calling activity can recognise the
            // result in onActivityResult.
            activity.startActivityForResult(intent, enter_type);
        }
    }

    /**
     * Private so the holder's single instance is the only one; the scopes and token options set
     * here apply to every sign-in call in the class.
     */
    private HmsDelegateUtil() {
        List<Scope> scopes = new ArrayList<>();
        scopes.add(SCOPE_SMARTHOME_SKILL);
        scopes.add(SCOPE_SMARTHOME_DEVICES);
        authParam = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
            .setIdToken()
            .setScopeList(scopes)
            .setAccessToken()
            .setUid()
            .createParams();
    }

    /**
     * Holder class so the singleton is created on first getInstance call, with JVM class
     * initialisation making that creation happen once.
     */
    private static class HmsDelegateUtilHolder {
        private static final HmsDelegateUtil INSTANCE = new HmsDelegateUtil();
    }
}
