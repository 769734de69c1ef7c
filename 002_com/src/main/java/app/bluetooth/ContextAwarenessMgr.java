/*
 * Manages awareness-service fences that open a reminder activity when a selected Bluetooth device,
 * or a car Bluetooth link, connects. start creates a background handler and an AwarenessManager,
 * then connects to the service. On the first onConnected, the handler runs refreshFences, which
 * subscribes the reboot-restore command and registers one device fence per selected entry plus the
 * car fence. Each register request carries a listener that records a successful device fence in
 * macFences, keyed by address. The post methods run sync, clear and device-fence removal on the
 * handler thread. release disconnects and nulls the manager and handler, so start must run again
 * before fences can change.
 */
package app.bluetooth;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.android.content.IntentExEx;
import com.huawei.hiai.awareness.client.AwarenessEnvelope;
import com.huawei.hiai.awareness.client.AwarenessFence;
import com.huawei.hiai.awareness.client.AwarenessManager;
import com.huawei.hiai.awareness.client.AwarenessRequest;
import com.huawei.hiai.awareness.client.AwarenessResult;
import com.huawei.hiai.awareness.client.AwarenessServiceConnection;
import com.huawei.hiai.awareness.client.OnResultListener;
import com.huawei.draleria.CarApplication;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.mobile.bluetooth.bean.RemindInfoEntity;

import app.mobile.SettingsHelper;
import app.remind.BluetoothInfoHelper;
import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Context Awareness Manager
 *
 */
public class ContextAwarenessMgr {
    private static final String TAG = "ContextAwarenessMgr ";

    /**
     * Fence names also prefix the intent action and decide, in the result listener, whether a
     * fence is tracked.
     */
    private static final String CAR_FENCE_NAME = "car_bluetooth_connect_fence";

    private static final String DEVICE_FENCE_NAME = "bluetooth_device_fence";

    private static final String REBOOT_RESTORE_KEY = "reboot_restore_notify";

    private static final String EVENT_FIELD_VALUE_CONNECTED = "connected";

    private static final String ARG_STATE = "state";

    private static final String ARG_ADDRESS = "address";

    private static final String ARG_TYPE = "type";

    private static final int VALUE_TYPE = 2;

    /**
     * Request codes passed to PendingIntent.getActivity, one for the car reminder and one for
     * device reminders.
     */
    private static final int TOKEN_CAR = 0;

    private static final int TOKEN_DEVICE = 1;

    private static ContextAwarenessMgr instance;

    /**
     * Address to fence, filled only when a device fence registration reports success in the
     * connected state. registerMacFence checks it to skip duplicates, and unregisterMacFence reads
     * it.
     */
    private ConcurrentHashMap<String, AwarenessFence> macFences;

    /**
     * Device fences that unregisterDeviceFences dispatches removals for before emptying the map.
     */
    private ConcurrentHashMap<String, AwarenessFence> deviceFences;

    private AwarenessManager mAwarenessManager;

    private Handler handler = null;

    /**
     * Set on the first onConnected and reset by onDisconnected and start. It keeps a repeated
     * connect callback from refreshing twice.
     */
    private boolean connected = false;

    private AwarenessServiceConnection mConnection = new AwarenessServiceConnection() {
        @Override
        public void onConnected() {
            DraleRiaLog.info(TAG, "connect CA success, original = " + connected);
            // The permission setting is written on every connect, including repeated ones.
            SettingsHelper.putBoolean(BluetoothInfoHelper.getPermissionKey(), true);
            if (connected) {
                return;
            }
            connected = true;

            // The refresh is posted so that all fence dispatches run on the handler thread, not on
            // the callback thread.
            if (handler != null) {
                handler.post(this::refreshOnConnect);
            }
        }

        @Override
        public void onDisconnected() {
            DraleRiaLog.warn(TAG, "connect CA fail");
            connected = false;
        }

        private void refreshOnConnect() {
            refreshFences();
        }
    };

    /**
     * One shared fence object, so unregisterCarFence removes the same fence that registerCarFence
     * registered.
     */
    private AwarenessFence carFence = AwarenessFence.create(CAR_FENCE_NAME)
            .putArg("states",
                    new String[] {EVENT_FIELD_VALUE_CONNECTED});

    private ContextAwarenessMgr() {
        this.macFences = new ConcurrentHashMap<>(10);
        this.deviceFences = new ConcurrentHashMap<>(10);
        this.mAwarenessManager = new AwarenessManager(CarApplication.getAppContext());
    }

    /**
     * Reboot-restore is subscribed first, then the MAC fences and the car fence are registered.
     * Only the two registration results are logged.
     */
    private void refreshFences() {
        subscribeRebootRestore();
        boolean resultMac = registerMacFences();
        boolean resultCar = registerCarFence();
        DraleRiaLog.info(TAG, "mac fence = " + resultMac + " ,car bluetooth fence = " + resultCar);
    }

    private boolean registerCarFence() {
        // An absent setting counts as disagreement here, so the car fence is registered only when
        // the setting is explicitly true.
        if (!SettingsHelper.getBoolean(BluetoothInfoHelper.getRemindTitle(), false)) {
            DraleRiaLog.info(TAG, "registerCarFence do not agree mac all");
            return false;
        }
        AwarenessRequest request =
                AwarenessRequest.registerFence(carFence, createRemindIntent(CAR_FENCE_NAME,
                        TOKEN_CAR, ""))
                        .addOnResultListener(createResultListener(CAR_FENCE_NAME, "", null));
        return mAwarenessManager.dispatch(request);
    }

    private boolean registerMacFences() {
        // Here an absent setting counts as agreement, unlike registerCarFence.
        if (!SettingsHelper.getBoolean(BluetoothInfoHelper.getRemindTitle(), true)) {
            DraleRiaLog.info(TAG, "do not agree mac all");
            return false;
        }
        String[] selectedMacList = getSelectedMacs();
        if (selectedMacList == null || selectedMacList.length == 0) {
            return false;
        }
        DraleRiaLog.info(TAG, "size = " + selectedMacList.length);
        if (selectedMacList.length <= 0) {
            return false;
        }
        if (mAwarenessManager == null) {
            return false;
        }
        // One register request is dispatched per selected entry. True is returned once all are
        // dispatched, whatever each dispatch returned; tracking happens later in the result
        // listener.
        for (String mac : selectedMacList) {
            if (mAwarenessManager != null) {
                mAwarenessManager.dispatch(buildRegisterRequest(mac, EVENT_FIELD_VALUE_CONNECTED));
            }
        }
        return true;
    }

    private void subscribeRebootRestore() {
        AwarenessRequest request = AwarenessRequest.executeCommand(AwarenessEnvelope.create(
                REBOOT_RESTORE_KEY).putArg(ARG_TYPE, VALUE_TYPE));
        boolean result = mAwarenessManager.dispatch(request);
        DraleRiaLog.info(TAG, "subscribe reboot result = " + result);
    }

    private void unregisterCarFence() {
        AwarenessRequest request = AwarenessRequest.unregisterFence(carFence);
        boolean result = mAwarenessManager.dispatch(request);
        DraleRiaLog.info(TAG, "un register car fence result = " + result);
    }

    private void unregisterDeviceFences() {
        if (deviceFences == null || deviceFences.isEmpty()) {
            return;
        }
        for (Map.Entry<String, AwarenessFence> entry : deviceFences.entrySet()) {
            AwarenessFence fence = entry.getValue();
            if (fence == null) {
                continue;
            }
            AwarenessRequest request = AwarenessRequest.unregisterFence(fence);
            mAwarenessManager.dispatch(request);
        }
        DraleRiaLog.info(TAG, "un register dis mac fence");
        deviceFences.clear();
    }

    private void unregisterMacFences() {
        for (Map.Entry<String, AwarenessFence> entry : macFences.entrySet()) {
            AwarenessFence fence = entry.getValue();
            if (fence == null) {
                continue;
            }
            AwarenessRequest request = AwarenessRequest.unregisterFence(fence);
            boolean result = mAwarenessManager.dispatch(request);
            DraleRiaLog.info(TAG, "un register mac fence result = " + result);
        }
        macFences.clear();
    }

    /**
     * The action is the fence name followed by the address, so each device gets a distinct
     * PendingIntent. FLAG_UPDATE_CURRENT then replaces extras only for the same fence and address.
     * The car intent uses an empty address, so its action is the bare fence name.
     */
    private PendingIntent createRemindIntent(String fenceName, int requestCode, String address) {
        Intent intent = new Intent();
        intent.setClassName("com.huawei.draleria",
                "com.huawei.draleria.mobile.bluetooth.ui.RemindAutoOpenActivity");
        intent.putExtra(ARG_STATE,
                EVENT_FIELD_VALUE_CONNECTED);
        intent.putExtra("fence_name", fenceName);
        intent.putExtra(ARG_ADDRESS, address);
        intent.setAction(fenceName + address);
        IntentExEx.addHwFlags(intent, 16);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(CarApplication.getAppContext(), requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * When already connected with a handler, only a refresh is posted. Otherwise the manager
     * connects, and the refresh waits for onConnected.
     */
    private void connectService() {
        if (connected && handler != null) {
            handler.post(this::refreshFences);
            return;
        }
        boolean result = mAwarenessManager.connectService(mConnection);
        DraleRiaLog.info(TAG, "connect impl result = " + result);
    }

    /**
     * Starts a background-priority thread. getLooper returns null only if the thread is not alive,
     * and in that case the handler stays null and every post method does nothing.
     */
    private Optional<Handler> createHandler() {
        HandlerThread handlerThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        if (looper == null) {
            return Optional.empty();
        }
        return Optional.of(new Handler(looper));
    }

    private AwarenessFence createMacFence(String address, String state) {
        DraleRiaLog.info(TAG, "createMacFence");
        return AwarenessFence.create(DEVICE_FENCE_NAME)
                .putArg(ARG_STATE, state)
                .putArg(ARG_ADDRESS, address);
    }

    /**
     * The reboot-restore command is dispatched after the disconnect call. The manager and handler
     * are then nulled so the next start recreates both, and quitSafely lets messages already due
     * run before the looper stops.
     */
    private void disconnectService() {
        boolean result = mAwarenessManager.disconnectService();
        DraleRiaLog.info(TAG, "dis connect result = " + result);
        subscribeRebootRestore();
        mAwarenessManager = null;
        this.handler.getLooper().quitSafely();
        this.handler = null;
    }

    public static synchronized ContextAwarenessMgr getInstance() {
        if (instance == null) {
            instance = new ContextAwarenessMgr();
        }
        return instance;
    }

    /**
     * The same fence object is given to both the request and its listener, so the listener reads
     * back the state argument set here.
     */
    private AwarenessRequest buildRegisterRequest(String address, String state) {
        AwarenessFence awarenessMacFence = createMacFence(address, state);
        return AwarenessRequest.registerFence(awarenessMacFence,
                createRemindIntent(DEVICE_FENCE_NAME, TOKEN_DEVICE, address))
                .addOnResultListener(createResultListener(DEVICE_FENCE_NAME,
                address, awarenessMacFence));
    }

    /**
     * Each element is BluetoothInfoHelper.combineNames of the stored MAC and its IV, not a bare
     * MAC. Null records are skipped, and an empty array is returned when there are no records.
     */
    private String[] getSelectedMacs() {
        List<RemindInfoEntity> infoEntityList = BluetoothInfoHelper.getRemindInfoList();
        if (CommonUtil.isCollectionEmpty(infoEntityList)) {
            return new String[0];
        }
        DraleRiaLog.info(TAG, "getSelectMac: size: " + infoEntityList.size());
        List<String> macList = new ArrayList<>(10);
        for (RemindInfoEntity infoEntity : infoEntityList) {
            if (infoEntity == null) {
                continue;
            }
            macList.add(BluetoothInfoHelper.combineNames(infoEntity.getMacAddress(),
                    infoEntity.getMacIv()));
        }
        return macList.toArray(new String[macList.size()]);
    }

    private void syncFences() {
        registerMacFences();
        registerCarFence();
    }

    private void clearFences() {
        unregisterMacFences();
        unregisterCarFence();
    }

    /**
     * The duplicate check depends on macFences, which gets the address only after the service
     * confirms registration. Nothing is dispatched once release has nulled the manager.
     */
    public void registerMacFence(String address) {
        if (TextUtils.isEmpty(address)) {
            DraleRiaLog.warn(TAG, "invalid mac");
            return;
        }
        if (macFences.containsKey(address)) {
            DraleRiaLog.info(TAG, "already contain");
            return;
        }
        if (mAwarenessManager != null) {
            mAwarenessManager.dispatch(buildRegisterRequest(address, EVENT_FIELD_VALUE_CONNECTED));
        }
    }

    /**
     * The map entry is removed after the unregister dispatch. If device fences also hold this
     * address, all device fences are queued for removal on the handler thread.
     */
    public void unregisterMacFence(String address) {
        if (TextUtils.isEmpty(address) || mAwarenessManager == null) {
            return;
        }
        AwarenessRequest request = AwarenessRequest.unregisterFence(macFences.get(address));
        boolean result = mAwarenessManager.dispatch(request);
        DraleRiaLog.info(TAG, "un register mac fence result = " + result);
        macFences.remove(address);
        if (deviceFences.containsKey(address)) {
            postUnregisterDeviceFences();
        }
    }

    /**
     * Each post method does nothing while the handler is null, that is, before start succeeds or
     * after release.
     */
    public void postSyncFences() {
        if (handler != null) {
            handler.post(this::syncFences);
        }
    }

    public void postUnregisterDeviceFences() {
        if (handler != null) {
            handler.post(this::unregisterDeviceFences);
        }
    }

    /**
     * Device-fence removal is queued after the clear on the same handler thread, so it runs after
     * the MAC and car fences are unregistered.
     */
    public void postClearFences() {
        if (handler != null) {
            handler.post(this::clearFences);
        }
        postUnregisterDeviceFences();
    }

    /**
     * Runs only when both the manager and the handler exist, so calling it twice does nothing the
     * second time.
     */
    public void release() {
        if (mAwarenessManager == null || handler == null) {
            return;
        }
        disconnectService();
    }

    public void start() {
        // Resetting the flag lets the next onConnected trigger a full refresh.
        connected = false;
        if (!BluetoothInfoHelper.isAutoSplitEnabled()) {
            DraleRiaLog.info(TAG, "no permission");
            return;
        }
        // The handler thread is created when absent and reused until release.
        if (handler == null) {
            createHandler().ifPresent(this::setHandler);
        }
        if (mAwarenessManager == null) {
            mAwarenessManager = new AwarenessManager(CarApplication.getAppContext());
        }
        connectService();
    }

    private void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * The listener ignores failed or null results and any fence other than the device fence.
     * Because of that name check, the null fence passed for the car fence is never read. The state
     * argument defaults to connected, and only that state is stored in macFences.
     */
    private OnResultListener createResultListener(String fenceName, String address,
            AwarenessFence fence) {
        return new OnResultListener.Stub() {
            @Override
            public void onResult(AwarenessResult result) throws RemoteException {
                if (result == null || !result.isSuccessful()) {
                    return;
                }
                // only device fences are tracked after registration
                if (!TextUtils.equals(DEVICE_FENCE_NAME, fenceName)) {
                    return;
                }
                Bundle bundle = fence.getArgs();
                if (bundle == null) {
                    DraleRiaLog.warn(TAG, "register args is null");
                    return;
                }
                String state = BundleUtils2.getString(bundle, ARG_STATE,
                        EVENT_FIELD_VALUE_CONNECTED);
                DraleRiaLog.info(TAG, "createRegisterReceiver, successful state : " + state);
                if (EVENT_FIELD_VALUE_CONNECTED.equals(state)) {
                    macFences.put(address, fence);
                }
            }
        };
    }
}
