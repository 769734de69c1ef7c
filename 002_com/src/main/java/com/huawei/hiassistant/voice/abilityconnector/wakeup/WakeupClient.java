/*
 * Binds to an external wakeup service and passes its events on to a BaseWakeupListener. start
 * validates the caller's intent and checks the service's version, and if the sound trigger setting
 * is off it queues error -2. It then builds the parameter intent, binds the service and watches
 * that setting. Once connected, the client fetches an event interface from the service's interface
 * pool and registers its binder listener under a random client id. Wakeup events are filtered and
 * reshaped into JSON before reaching the listener. A disconnect starts a five-second timer that
 * reports error -4 and releases the client unless the service reconnects first.
 */
package com.huawei.hiassistant.voice.abilityconnector.wakeup;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.hiassistant.platform.base.northinterface.wakeup.BaseWakeupListener;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.ziri.service.IWakeupEventInterface;
import com.huawei.ziri.service.IWakeupEventListener;
import com.huawei.ziri.service.IWakeupInterfacePool;

import java.lang.ref.WeakReference;
import java.util.Optional;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WakeupClient {
    private static final String WAKEUP_SERVICE_PKG = "com.huawei.vassistant";
    private static final String WAKEUP_SERVICE_CLS = "com.huawei.wakeup.services.WakeupService";
    private static final String INTENT_KEY_PKG_NAME = "package_name";
    private static final String INTENT_KEY_TYPE_LIST = "type_list";
    private static final String INTENT_KEY_WAKEUP_MODE = "wakeup_mode";
    private static final String INTENT_KEY_EXPERIENCE_PLAN = "isExperiencePlanOn";
    private static final String INTENT_KEY_VPR_CLOSE = "isVprClose";
    private static final String WAKEUP_MODE_DRIVE = "drive_mode";
    private static final String WAKEUP_MODE_NORMAL = "normal_mode";
    /**
     * Grace period in milliseconds after a disconnect before the client gives up and reports error
     * -4.
     */
    private static final long DELAY_TIME = 5000;
    /**
     * start rejects the service package when its version code is below this value.
     */
    private static final int MIN_SERVICE_VERSION = 10010200;
    private Context context;
    private String packageName;
    private String[] typeList;
    /**
     * Only parseIntentParams overwrites this, and only with normal_mode or drive_mode.
     */
    private String wakeupMode = WAKEUP_MODE_NORMAL;
    private boolean experiencePlanOn = false;
    /**
     * Defaults to true when the caller's intent does not set it. It is sent to the service only in
     * drive mode.
     */
    private boolean vprClose = true;
    private BaseWakeupListener wakeupListener;
    private ContentObserver settingObserver;
    private IWakeupEventInterface wakeupEventInterface;
    private ServiceConnection serviceConnection;
    private Intent wakeupIntent;
    /**
     * A new random value for each client instance. It identifies this client to the service both
     * when the event listener is registered and in recycle.
     */
    private String clientId;
    /**
     * True from a service disconnect until the service's next onInit, so the init that follows a
     * reconnect is not reported to the listener a second time.
     */
    private boolean reconnecting = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the client, so the
     * client must be created on a Looper thread. The disconnect timer, the disabled notice and the
     * setting observer all run there.
     */
    private Handler handler = new Handler();

    WakeupClient(@NonNull Context context) {
        this.context = context;
        clientId = UUID.randomUUID().toString();
    }

    /**
     * Returns false only for a bad intent (-3) or an unsupported service version (-1), in each
     * case after notifying the listener. A disabled sound trigger setting still returns true, and
     * its -2 is queued on the handler instead of being delivered from inside start.
     */
    boolean start(Intent intent, @NonNull BaseWakeupListener wakeupListener) {
        this.wakeupListener = wakeupListener;
        if (!parseIntentParams(intent)) {
            wakeupListener.onError(-3, "wrong parameter");
            return false;
        }
        if (!isVersionSupported()) {
            wakeupListener.onError(-1, "version not match");
            return false;
        }
        if (!isSoundTriggerEnabled()) {
            handler.post(() -> notifyWakeupDisabled(wakeupListener));
        }
        // The parameter intent must exist before binding, because initEventListener sends it once
        // the connection arrives.
        buildWakeupIntent();
        bindWakeupService();
        registerSettingObserver();
        return true;
    }

    /**
     * Removing all handler callbacks cancels a pending disconnect timeout and any undelivered
     * disabled notice. Clearing the listener before unbinding makes the null checks in the
     * forwarding code drop binder callbacks that arrive later. Unbind and unregister are guarded,
     * so a second release does nothing further.
     */
    void release() {
        reconnecting = false;
        handler.removeCallbacksAndMessages(null);
        wakeupIntent = null;
        wakeupListener = null;
        wakeupEventInterface = null;
        unbindWakeupService();
        unregisterSettingObserver();
    }

    private static void notifyWakeupDisabled(BaseWakeupListener wakeupListener) {
        wakeupListener.onError(-2, "wakeup disabled");
    }

    private static void notifyIncorrectInterface(BaseWakeupListener wakeupListener) {
        wakeupListener.onError(-6, "incorrect interface");
    }

    private static void notifyNoInterface(BaseWakeupListener wakeupListener) {
        wakeupListener.onError(-6, "no interface");
    }

    private static void notifyRemoteError(BaseWakeupListener wakeupListener) {
        wakeupListener.onError(-6, "remote error");
    }

    /**
     * Reads the secure sound trigger setting, where any value above zero means enabled. A null
     * resolver or a missing setting both count as disabled.
     */
    private boolean isSoundTriggerEnabled() {
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            KitLog.error("WakeupClient", "getContentResolver return null");
            return false;
        }
        boolean enable = false;
        try {
            int wakeupSwitch = Settings.Secure.getInt(context.getContentResolver(),
                    "hw_soundtrigger_enabled");
            KitLog.info("WakeupClient", "hw_soundtrigger_enabled: " + wakeupSwitch);
            if (wakeupSwitch > 0) {
                enable = true;
            }
        } catch (Settings.SettingNotFoundException e) {
            // a missing setting counts as disabled
        }
        return enable;
    }

    /**
     * Copies the parsed parameters into the intent sent to the service. isVprClose goes in only in
     * drive mode, and the type list only when the caller supplied one.
     */
    private void buildWakeupIntent() {
        Intent bundle = new Intent();
        bundle.putExtra(INTENT_KEY_PKG_NAME, packageName);
        bundle.putExtra(INTENT_KEY_EXPERIENCE_PLAN, experiencePlanOn);
        bundle.putExtra(INTENT_KEY_WAKEUP_MODE, wakeupMode);
        if (TextUtils.equals(wakeupMode, WAKEUP_MODE_DRIVE)) {
            bundle.putExtra(INTENT_KEY_VPR_CLOSE, vprClose);
        }
        if (typeList != null) {
            bundle.putExtra(INTENT_KEY_TYPE_LIST, typeList);
        }
        wakeupIntent = bundle;
    }

    /**
     * Fails for a null intent, or when wakeup_mode is anything other than exactly normal_mode or
     * drive_mode. A missing mode reads as an empty string and also fails. The other fields are
     * read before the mode check, so they are set even when it fails.
     */
    private boolean parseIntentParams(Intent intent) {
        if (intent == null) {
            return false;
        }
        packageName = context.getPackageName();
        typeList = SecureIntentUtil.getSecureIntentStringArray(intent, INTENT_KEY_TYPE_LIST);
        experiencePlanOn = SecureIntentUtil.getSecureIntentBoolean(intent, INTENT_KEY_EXPERIENCE_PLAN, false);
        vprClose = SecureIntentUtil.getSecureIntentBoolean(intent, INTENT_KEY_VPR_CLOSE, true);
        String bundleString = Optional.ofNullable(SecureIntentUtil.getSecureIntentString(
                intent, INTENT_KEY_WAKEUP_MODE)).orElse("");
        if (TextUtils.equals(bundleString, WAKEUP_MODE_NORMAL)
                || TextUtils.equals(bundleString, WAKEUP_MODE_DRIVE)) {
            wakeupMode = bundleString;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the JSON for the listener's onInit using the same keys and conditions as
     * buildWakeupIntent. For example, normal mode with no type list gives package_name,
     * wakeup_mode "normal_mode" and isExperiencePlanOn false. On a JSONException the keys already
     * put are kept and the string is still returned.
     */
    private String getInitResult() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(INTENT_KEY_PKG_NAME, packageName);
            jsonObject.put(INTENT_KEY_WAKEUP_MODE, wakeupMode);
            jsonObject.put(INTENT_KEY_EXPERIENCE_PLAN, experiencePlanOn);
            if (typeList != null) {
                jsonObject.put(INTENT_KEY_TYPE_LIST, new JSONArray(typeList));
            }
            if (TextUtils.equals(wakeupMode, WAKEUP_MODE_DRIVE)) {
                jsonObject.put(INTENT_KEY_VPR_CLOSE, vprClose);
            }
        } catch (JSONException e) {
            KitLog.error("WakeupClient", "JSONException: getInitResult");
        }
        return jsonObject.toString();
    }

    /**
     * When the wakeup type is empty or phoneMic, the result is rebuilt as JSON; any other type
     * passes extraInfo through unchanged. For example, {"wakeupType":"phoneMic","KeyWords":"hi"}
     * becomes {"wakeupType":"phoneMic","keyPhrase":"hi","startMode":"voice"}. Text that is not
     * JSON gives an empty type and an empty keyPhrase.
     */
    private String buildWakeupResult(String extraInfo) {
        String wakeupType = getWakeupType(extraInfo);
        if (TextUtils.isEmpty(wakeupType)
                || TextUtils.equals(wakeupType, "phoneMic")
        ) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("wakeupType", wakeupType);
                jsonObject.put("keyPhrase", getKeyWords(extraInfo));
                jsonObject.put("startMode", "voice");
            } catch (JSONException e) {
                KitLog.error("WakeupClient", "JSONException: getWakeupResult");
            }
            return jsonObject.toString();
        }
        return extraInfo;
    }

    /**
     * Returns the KeyWords string, or an empty string when the input is empty, is not JSON, or
     * lacks the key, since optString gives an empty string for a missing key.
     */
    private String getKeyWords(String asrResult) {
        if (TextUtils.isEmpty(asrResult)) {
            KitLog.error("WakeupClient", "asrResult is empty");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(asrResult);
                return jsonObject.optString("KeyWords");
            } catch (JSONException e) {
                KitLog.error("WakeupClient", "getKeyWords JSONException");
            }
        }
        return "";
    }

    /**
     * Parses the same way as getKeyWords but reads CmdWords. forwardWakeup holds an event back
     * when this result is non-empty.
     */
    private String getCmdWords(String asrResult) {
        if (TextUtils.isEmpty(asrResult)) {
            KitLog.error("WakeupClient", "asrResult is empty");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(asrResult);
                return jsonObject.optString("CmdWords");
            } catch (JSONException e) {
                KitLog.error("WakeupClient", "getKeyWords JSONException");
            }
        }
        return "";
    }

    /**
     * Parses the same way for wakeupType. An empty result sends buildWakeupResult down its JSON
     * rebuild path.
     */
    private String getWakeupType(String asrResult) {
        if (TextUtils.isEmpty(asrResult)) {
            KitLog.error("WakeupClient", "wakeupInfo is empty");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(asrResult);
                return jsonObject.optString("wakeupType");
            } catch (JSONException e) {
                KitLog.error("WakeupClient", "getWakeupType JSONException");
            }
        }
        return "";
    }

    /**
     * The guard prevents a second bind while serviceConnection is set. The intent targets the
     * service action inside its fixed package and names the calling package, and BIND_AUTO_CREATE
     * starts the service if it is not running.
     */
    private void bindWakeupService() {
        if (serviceConnection == null) {
            KitLog.info("WakeupClient", "bind " + WAKEUP_SERVICE_CLS
                    + " from " + context.getPackageName());
            Intent intent = new Intent(WAKEUP_SERVICE_CLS);
            intent.setPackage(WAKEUP_SERVICE_PKG);
            intent.putExtra(INTENT_KEY_PKG_NAME, context.getPackageName());
            serviceConnection = new WakeupServiceConnection();
            context.bindService(intent, serviceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * unbindService throws IllegalArgumentException for a connection that is not registered. That
     * case is logged, and serviceConnection is cleared in finally either way, so a later bind can
     * go ahead.
     */
    private void unbindWakeupService() {
        if (serviceConnection != null) {
            KitLog.info("WakeupClient", "unbind " + WAKEUP_SERVICE_CLS);
            try {
                context.unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                KitLog.error("WakeupClient", "IllegalArgumentException: unbindService");
            } finally {
                serviceConnection = null;
            }
        }
    }

    /**
     * A missing service package and a version code below MIN_SERVICE_VERSION both make start fail
     * with -1.
     */
    private boolean isVersionSupported() {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pkgInfo = pm.getPackageInfo(WAKEUP_SERVICE_PKG, 0);
            KitLog.debug("WakeupClient", "pkg:{}, versionName:{}, versionCode:{}",
                    WAKEUP_SERVICE_PKG,
                    pkgInfo.versionName,
                    pkgInfo.versionCode);
            if (pkgInfo.versionCode < MIN_SERVICE_VERSION) {
                KitLog.error("WakeupClient", "wakeup service version not match: " + MIN_SERVICE_VERSION);
                return false;
            } else {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            KitLog.error("WakeupClient", "PackageManager.NameNotFoundException: " + WAKEUP_SERVICE_CLS);
            return false;
        }
    }

    private void bindInterface(IBinder binder) {
        wakeupEventInterface = IWakeupEventInterface.Stub.asInterface(binder);
    }

    /**
     * Registers the binder event listener with the service under clientId, sending the parameter
     * intent and a new Binder token. A missing interface reports -6 no interface, a
     * RemoteException -6 remote error, and a SecurityException -6 incorrect interface. Each of
     * these is reported only if a listener is still set.
     */
    private void initEventListener() {
        if (wakeupEventInterface == null) {
            KitLog.error("WakeupClient", "mIWakeupEventInterface is null");
            Optional.ofNullable(wakeupListener).ifPresent(WakeupClient::notifyNoInterface);
        } else {
            try {
                wakeupEventInterface.initWakeupEventListener(
                        clientId, wakeupIntent, eventListener, new Binder());
            } catch (RemoteException e) {
                KitLog.error("WakeupClient", "RemoteException: initWakeupEventListener");
                Optional.ofNullable(wakeupListener).ifPresent(WakeupClient::notifyRemoteError);
            } catch (SecurityException e) {
                KitLog.error("WakeupClient", "SecurityException: incorrect interface initWakeupEventListener");
                Optional.ofNullable(wakeupListener).ifPresent(WakeupClient::notifyIncorrectInterface);
            }
        }
    }

    /**
     * Asks the pool for interface number 2 and keeps it only when it is non-null. A null pool, a
     * null result, or a remote or security exception leaves wakeupEventInterface unchanged, and
     * initEventListener then reports the missing interface.
     */
    private void fetchWakeupInterface(IBinder binder) {
        IWakeupInterfacePool iWakeupInterfacePool = IWakeupInterfacePool.Stub.asInterface(binder);
        if (iWakeupInterfacePool == null) {
            KitLog.error("WakeupClient", "interfacePool is null");
            return;
        }
        try {
            Optional.ofNullable(iWakeupInterfacePool.getInterface(2))
                    .ifPresent(this::bindInterface);
        } catch (RemoteException e) {
            KitLog.error("WakeupClient", "RemoteException: getWakeupInterface");
        } catch (SecurityException e) {
            KitLog.error("WakeupClient", "SecurityException: incorrect interface getInterface");
        }
    }

    /**
     * Watches the sound trigger setting, including descendant URIs, with callbacks delivered on
     * the client's handler. The guard means repeated calls register only once.
     */
    private void registerSettingObserver() {
        if (settingObserver == null) {
            settingObserver = new SoundTriggerSettingObserver(handler);
            context.getContentResolver().registerContentObserver(
                    Settings.Secure.getUriFor("hw_soundtrigger_enabled"),
                    true, settingObserver);
        }
    }

    private void unregisterSettingObserver() {
        if (settingObserver != null) {
            context.getContentResolver().unregisterContentObserver(settingObserver);
            settingObserver = null;
        }
    }

    private class SoundTriggerSettingObserver extends ContentObserver {
        SoundTriggerSettingObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            KitLog.info("WakeupClient", "receive wakeup setting change");
            // Only a change to disabled is reported, as -2; turning the setting back on sends
            // nothing.
            if (!isSoundTriggerEnabled()) {
                Optional.ofNullable(wakeupListener).ifPresent(SoundTriggerSettingObserver::notifyWakeupDisabled);
            }
        }

        private static void notifyWakeupDisabled(BaseWakeupListener wakeupListener) {
            wakeupListener.onError(-2, "wakeup is disabled");
        }
    }

    private class WakeupServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            KitLog.info("WakeupClient", "onServiceConnected, clientId: " + clientId);
            // Cancels a pending disconnect timeout, so a reconnect within DELAY_TIME keeps the
            // client alive. reconnecting stays true until the service's next onInit.
            handler.removeCallbacksAndMessages(null);
            fetchWakeupInterface(service);
            initEventListener();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            KitLog.info("WakeupClient", "onServiceDisconnected, clientId: " + clientId);
            // Cleared immediately so recycleClient skips the remote call while the service is
            // disconnected.
            wakeupEventInterface = null;
            reconnecting = true;
            // Android keeps the binding and may deliver onServiceConnected again when the service
            // returns. If that does not happen within DELAY_TIME, handleDisconnect reports -4 and
            // releases the client.
            handler.postDelayed(this::handleDisconnect, DELAY_TIME);
        }

        /**
         * The error must be sent before release, because release clears wakeupListener.
         */
        private void handleDisconnect() {
            Optional.ofNullable(wakeupListener).ifPresent(WakeupServiceConnection::notifyServiceDisconnected);
            release();
        }

        private static void notifyServiceDisconnected(BaseWakeupListener wakeupListener) {
            wakeupListener.onError(-4, "wakeup service disconnected");
        }
    }

    /**
     * The class is static and holds the client only through a weak reference, so the binder stub,
     * which the remote service may hold, does not keep the client reachable. Events that arrive
     * after the client is collected are dropped.
     */
    private static class WakeupEventListenerImpl extends IWakeupEventListener.Stub {
        private WeakReference<WakeupClient> clientRef;

        WakeupEventListenerImpl(WakeupClient client) {
            clientRef = new WeakReference<>(client);
        }

        @Override
        public void onError(int errorCode, String errorDesc) {
            KitLog.error("WakeupClient", "onError " + errorCode + ", " + errorDesc);
            Optional.ofNullable(clientRef.get())
                    .ifPresent(client -> forwardError(errorCode, errorDesc, client));
        }

        @Override
        public void onInit() {
            KitLog.info("WakeupClient", "onInit");
            Optional.ofNullable(clientRef.get()).ifPresent(WakeupEventListenerImpl::onInitReconnect);
        }

        @Override
        public void onWakeup(boolean isSucceed, String extraInfo) {
            KitLog.info("WakeupClient", "onWakeup " + isSucceed + ", " + extraInfo);
            Optional.ofNullable(clientRef.get())
                    .ifPresent(client -> forwardWakeup(extraInfo, isSucceed, client));
        }

        /**
         * After a reconnect the service sends onInit again. In that case only the reconnecting
         * flag is cleared, so the listener sees onInit once per start.
         */
        private static void onInitReconnect(WakeupClient client) {
            if (client.reconnecting) {
                KitLog.info("WakeupClient", "reconnect success");
                client.reconnecting = false;
            } else {
                if (client.wakeupListener != null) {
                    client.wakeupListener.onInit(client.getInitResult());
                }
            }
        }

        private static void forwardError(int errorCode, String errorDesc, WakeupClient client) {
            if (client.wakeupListener != null) {
                client.wakeupListener.onError(errorCode, errorDesc);
            }
        }

        private static void forwardWakeup(String extraInfo, boolean isSucceed, WakeupClient client) {
            BaseWakeupListener listener = client.wakeupListener;
            // Events whose extraInfo carries non-empty CmdWords are not forwarded at all. The rest
            // go through buildWakeupResult.
            if (listener != null && TextUtils.isEmpty(client.getCmdWords(extraInfo))) {
                listener.onWakeup(isSucceed, client.buildWakeupResult(extraInfo));
            }
        }
    }

    /**
     * Created during instance initialization, before the constructor body, and handed to the
     * service in initEventListener.
     */
    private IWakeupEventListener eventListener = new WakeupEventListenerImpl(this);

    /**
     * Tells the service to drop this client's registration, and must run before release, which
     * clears the interface. On a RemoteException the interface is kept and only the error is
     * logged.
     */
    void recycleClient() {
        if (wakeupEventInterface != null) {
            try {
                wakeupEventInterface.recycle(clientId, packageName);
                wakeupEventInterface = null;
            } catch (RemoteException e) {
                KitLog.error("WakeupClient", "RemoteException: call recycle");
            }
        }
    }
}
