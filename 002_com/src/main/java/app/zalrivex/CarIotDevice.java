/*
 * Keeps one vehicle device reachable over BLE and turns its characteristic notifications into
 * service data for registered observers. startIotDevice posts reconnectRunner, which calls
 * reconnect up to MAX_COUNT times, DELAY_MILLIS apart, until the connect callback sets connected.
 * On the first successful connect the device card is registered with the controller, and the
 * device subscribes bleListener to events under the string that callback returned. Each
 * notification is parsed by parseCards and fanned out by dispatchData. An empty list is sent
 * whenever the link drops or a command times out. The connected, subscribed and subscribedUuid
 * flags are shared by all callbacks, and destroy clears them.
 */
package app.zalrivex;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.huawei.ailife.service.kit.callback.BleDeviceDataListener;
import com.huawei.ailife.service.kit.callback.DataCallback;
import com.huawei.ailife.service.kit.model.CommandParam;
import com.huawei.ailife.service.kit.model.HiLinkDevice;
import com.huawei.draleria.mdmp.iot.ZalriVexController;
import com.huawei.draleria.mdmp.iot.interfaces.DataChangeCallback;
import com.huawei.draleria.mdmp.iot.interfaces.IotDataCallback;
import com.huawei.draleria.mdmp.iot.interfaces.IotDeviceOpenCallback;
import com.huawei.draleria.mdmp.iot.interfaces.IotServiceData;
import com.huawei.draleria.mdmp.iot.interfaces.IotServiceList;

import app.thread.TaskExecutor;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 车载 IoT 设备：负责 BLE 连接、事件订阅与命令下发
 *
 */

public class CarIotDevice implements IotDeviceOpenCallback {
    // 数据观察者
    private List<DataChangeCallback> callbacks = new CopyOnWriteArrayList<DataChangeCallback>();

    // 用于连接的对象
    private HiLinkDevice hiLinkDevice;
    // 数据更新时间
    private long lastUpdateTime;
    // 是否连接成功
    private boolean connected = false;
    /**
     * True once bleListener is registered. It stays true across reconnects, so a later connect
     * only refreshes observers instead of adding the card again.
     */
    private boolean subscribed = false;
    /**
     * Key returned by the last successful connect. It is used for subscribe, unsubscribe and
     * disconnect calls, so it must stay set until destroy has used it.
     */
    private String subscribedUuid;
    // 是否已经销毁
    private volatile boolean destroyed = false;
    // 重连次数
    private int reconnectCount = 0;

    /**
     * Creating the device does not connect it; startIotDevice starts the connect loop.
     */
    public CarIotDevice(HiLinkDevice hiLinkDevice) {
        this.hiLinkDevice = hiLinkDevice;
    }

    /**
     * Null or duplicate observers are ignored, so each callback receives every dispatch at most
     * once.
     */
    public void addCallback(DataChangeCallback paramDataChangeCallback) {
        if ((paramDataChangeCallback == null) || (callbacks.contains(paramDataChangeCallback))) {
            DraleRiaLog.warn(TAG, "removeCallback:callback null||has existed" + hiLinkDevice.getProductId());
            return;
        }
        callbacks.add(paramDataChangeCallback);
    }

    /**
     * Does nothing while connected or without a device. Otherwise it starts one asynchronous BLE
     * connect whose result arrives on the callbacks below.
     */
    @Override
    public void reconnect() {
        if ((hiLinkDevice != null) && (!this.connected)) {
            DraleRiaLog.debug(TAG, "start reconnect:" + hiLinkDevice.getProductId());
            hiLinkDevice.connectBleDevice(new DataCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    DraleRiaLog.debug(TAG, "reconnect connectBle success" + getDevice().getDeviceType());
                    if (destroyed) {
                        DraleRiaLog.warn(TAG, "iot device has been destroyed");
                        return;
                    }
                    // Stops any pending retry and zeroes the counter so a later drop gets a full
                    // set of MAX_COUNT attempts.
                    resetReconnect(reconnectRunner);
                    connected = true;
                    // Not yet subscribed means this is the first connect, so the card is
                    // registered with the controller. After that, an empty dispatch tells
                    // observers the link is back.
                    if (!subscribed) {
                        lastUpdateTime = System.currentTimeMillis();
                        ZalriVexController.getInstance().addDeviceCard(CarIotDevice.this);
                    } else {
                        dispatchData(new ArrayList<>(10));
                    }
                    // The new key is stored only after subscribing, because
                    // subscribeDataChangeEvent compares it with the previous key to decide whether
                    // to re-subscribe.
                    subscribeDataChangeEvent(data);
                    subscribedUuid = data;
                }

                @Override
                public void onFailure(int errorCode, String failString) {
                    DraleRiaLog.warn(TAG, "reconnect connectBle failed:" + errorCode + ",failString:" + failString + getDevice().getDeviceType());
                    if (destroyed) {
                        DraleRiaLog.warn(TAG, "iot device has been destroyed");
                        return;
                    }
                    connected = false;
                    // Observers are told of the failure only once they have been receiving data,
                    // signalled by an empty list.
                    if (subscribed) {
                        dispatchData(new ArrayList<>(10));
                    }
                }
            });
            return;
        }
        DraleRiaLog.warn(TAG, "reconnect:mHiLinkDevice null||mIsConnect true");
    }

    /**
     * Asks every observer to drop this device's card; destroy calls this before clearing the
     * observer list.
     */
    public void removeAllCards() {
        for (DataChangeCallback data : callbacks) {
            data.removeCard(CarIotDevice.this);
        }
    }

    /**
     * Sends one command per map entry of the service data, all sharing one timeout task. Whichever
     * device reply comes first reports success or failure through the callback and cancels the
     * timeout.
     */
    @Override
    public void sendCommand(IotServiceData paramIotDeviceData, IotDataCallback paramIotCommandCallback) {
        if (paramIotCommandCallback == null) {
            DraleRiaLog.warn(TAG, "callback is null");
            return;
        }
        if ((paramIotDeviceData == null) || (this.hiLinkDevice == null)) {
            paramIotCommandCallback.onFailure("command is null,failed");
            DraleRiaLog.warn(TAG, "command null ||HiLinkDevice null");
            return;
        }


        // Fires only if no reply cancels it within DELAY_MILLIS. It marks the link down, sends
        // observers an empty list and tries one reconnect.
        Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                DraleRiaLog.warn(TAG, "send command timeout,failed" + getDevice().getDeviceType());
                paramIotCommandCallback.onFailure("send command timeout,failed");
                connected = false;
                dispatchData(new ArrayList<>(10));
                reconnect();
            }
        };
        // postDelayedTask removes any pending copy before posting, so with three entries only one
        // timeout is queued, counted from the last send.
        for (Map.Entry<String, Object> data : paramIotDeviceData.getData().entrySet()) {
            CommandParam.Builder builder = new CommandParam.Builder();
            builder.mode(2).type(0).serviceId(paramIotDeviceData.getServiceId()).addCharastic(data.getKey(), data.getValue());
            sendCommandParam(builder.build(), timeoutTask, paramIotCommandCallback);
            postDelayedTask(timeoutTask);
        }
    }

    /**
     * Forwards one built command to the device. After destroy, replies are only logged, so neither
     * the caller nor the timeout is touched.
     */
    private void sendCommandParam(CommandParam commandParam, Runnable paramRunnable, IotDataCallback paramIotCommandCallback) {
        this.hiLinkDevice.sendCommand(commandParam, new DataCallback<String>() {
            @Override
            public void onFailure(int errorCode, String paramAnonymousString) {
                DraleRiaLog.warn(TAG, "send Command failed:" + errorCode + "," + paramAnonymousString + getDevice().getDeviceType());
                if (destroyed) {
                    DraleRiaLog.warn(TAG, "iot device has been destroyed");
                    return;
                }
                // Cancelling first keeps the timeout from also reporting failure for this command.
                cancelDelayedTask(paramRunnable);
                paramIotCommandCallback.onFailure(errorCode + paramAnonymousString);
            }

            @Override
            public void onSuccess(String paramAnonymousString) {
                DraleRiaLog.debug(TAG, "send Command success:" + paramAnonymousString + getDevice().getDeviceType());
                if (destroyed) {
                    DraleRiaLog.warn(TAG, "iot device has been destroyed");
                    return;
                }
                cancelDelayedTask(paramRunnable);
                paramIotCommandCallback.onSuccess(paramAnonymousString);
            }
        });
    }

    /**
     * Needs a device; without one nothing is torn down. Each step below depends on state the
     * previous ones leave in place.
     */
    public void destroy() {
        if (hiLinkDevice == null) {
            DraleRiaLog.warn(TAG, "destroy:mHiLinkDevice is null");
            return;
        }
        // Set first so connect, command and notification callbacks still in flight return early
        // instead of reviving state.
        destroyed = true;
        DraleRiaLog.debug(TAG, "destroy" + hiLinkDevice.getDeviceType());
        removeAllCards();
        // Unsubscribe runs before disconnect and before subscribedUuid is cleared, since both
        // calls need that key.
        if (subscribed) {
            subscribed = false;
            hiLinkDevice.unsubscribeBleDeviceEvent(subscribedUuid, bleListener);
            bleListener = null;
        }
        if (connected) {
            connected = false;
            hiLinkDevice.disconnectBleDevice(subscribedUuid);
        }
        subscribedUuid = null;
        callbacks.clear();
        resetReconnect(reconnectRunner);
    }

    /**
     * Turns a notification's JSON into service entries. Malformed JSON, or input for which Gson
     * yields null, falls back to the services of a fresh empty IotServiceList.
     */
    private List<IotServiceData> parseCards(String data) {
        Gson gson = new Gson();
        IotServiceList fallbackServiceList = new IotServiceList();
        try {
            IotServiceList parsedServiceList = gson.fromJson(data, IotServiceList.class);
            // Gson returns null for empty input, so that case takes the fallback branch too.
            return parsedServiceList == null ? fallbackServiceList.getServices() : parsedServiceList.getServices();
        } catch (JsonSyntaxException ex) {
            DraleRiaLog.warn(TAG, "parseJson error" + hiLinkDevice.getDeviceType());
            return fallbackServiceList.getServices();
        }
    }

    /**
     * Subscribes on the first call. On later calls it moves the subscription only when the key
     * changed, and an unchanged key leaves the existing one alone.
     */
    private void subscribeDataChangeEvent(String mac) {
        DraleRiaLog.debug(TAG, "subscribeDataChangeEvent" + hiLinkDevice.getDeviceType());
        if (!this.subscribed) {
            hiLinkDevice.subscribeBleDeviceEvent(mac, bleListener);
            this.subscribed = true;
            return;
        }
        // Unsubscribing the old key first keeps one listener registration per device.
        if (!TextUtils.equals(subscribedUuid, mac)) {
            hiLinkDevice.unsubscribeBleDeviceEvent(subscribedUuid, bleListener);
            hiLinkDevice.subscribeBleDeviceEvent(mac, bleListener);
            this.subscribed = true;
        } else {
            DraleRiaLog.debug(TAG, "subscribeDataChangeEvent has existed" + hiLinkDevice.getDeviceType());
        }
    }

    /**
     * Shared listener for every subscription; destroy sets it to null after unsubscribing.
     */
    private BleDeviceDataListener bleListener = new BleDeviceDataListener(){
        @Override
        public void onCharacteristicChanged(String data) {
            super.onCharacteristicChanged(data);
            DraleRiaLog.debug(TAG, "onCharacteristicChanged:" + data);
            // Any notification proves the link is up, so the flag is set even if no reconnect
            // callback reported success.
            connected = true;
            List<IotServiceData> mList = parseCards(data);
            dispatchData(mList);
        }

        @Override
        public void onConnectionStateChange(String data, int status, int newStatus) {
            DraleRiaLog.debug(TAG, "status:" + status + ",newStatus:" + newStatus + getDevice().getDeviceType());
            // A new state of 0 is handled as a disconnect: observers get an empty list and the
            // retry loop restarts.
            if (newStatus == 0) {
                connected = false;
                dispatchData(new ArrayList<>(10));
                TaskExecutor.getInstance().execute(reconnectRunner);
            }
            super.onConnectionStateChange(data, status, newStatus);
        }
    };

    /**
     * Retry loop. With no success, runs at 0 s, 5 s and 10 s each call reconnect and raise the
     * count to 1, 2 and 3. The run at 15 s sees the count at MAX_COUNT, resets it to 0 and stops.
     */
    private Runnable reconnectRunner = new Runnable() {
        @Override
        public void run() {
            if (connected || (reconnectCount >= MAX_COUNT)) {
                reconnectCount = 0;
                DraleRiaLog.debug(TAG, "reconnect quit");
                return;
            } else {
                // Skips this run when another copy is already queued, so two triggers, such as a
                // state change during a pending retry, do not start a second loop.
                if (TaskExecutor.getInstance().getBackgroundHandler().hasCallbacks(reconnectRunner)) {
                    DraleRiaLog.debug(TAG, "mReconnectRunner has been started");
                    return;
                }
                reconnect();
                reconnectCount++;
                // Re-posts itself. A successful connect removes this pending run through
                // resetReconnect.
                postDelayedTask(this);
            }
        }
    };

    /**
     * Observers are read from a copy-on-write list, so a callback may add or remove observers
     * during the loop without breaking it.
     */
    private void dispatchData(List<IotServiceData> paramList) {
        if (paramList == null) {
            DraleRiaLog.warn(TAG, "updateCard params is null" + getDevice().getDeviceType());
            return;
        }
        for (DataChangeCallback callback : callbacks) {
            callback.onDataChange(CarIotDevice.this, paramList);
        }
    }

    /**
     * The device, its product id and its BLE MAC must all be present before the connect loop is
     * started.
     */
    public void startIotDevice() {
        if ((this.hiLinkDevice == null) || (hiLinkDevice.getProductId() == null) || (hiLinkDevice.getBleMac() == null)) {
            DraleRiaLog.warn(TAG, "hiLinkDevice||ProductId||BleMac is null");
            return;
        }
        DraleRiaLog.debug(TAG, "startIotDevice:" + getDevice().getDeviceType());
        TaskExecutor.getInstance().getBackgroundHandler().post(reconnectRunner);
    }


    /**
     * Removes any queued copy first, so reposting the same runnable restarts its delay instead of
     * queueing a duplicate.
     */
    private void postDelayedTask(Runnable paramRunnable) {
        if (paramRunnable == null) {
            return;
        }
        cancelDelayedTask(paramRunnable);
        TaskExecutor.getInstance().getBackgroundHandler().postDelayed(paramRunnable, DELAY_MILLIS);
    }

    /**
     * Used on success and on destroy to stop retries and restore the full retry budget.
     */
    private void resetReconnect(Runnable paramRunnable) {
        reconnectCount = 0;
        cancelDelayedTask(paramRunnable);
    }

    private void cancelDelayedTask(Runnable paramRunnable) {
        if (paramRunnable == null) {
            return;
        }
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(paramRunnable);
    }

    public HiLinkDevice getDevice() {
        return hiLinkDevice;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Null or unknown callbacks are only logged, so removing twice is harmless.
     */
    public void removeCallback(DataChangeCallback paramDataChangeCallback) {
        if ((paramDataChangeCallback == null) || (!callbacks.contains(paramDataChangeCallback))) {
            DraleRiaLog.warn(TAG, "removeCallback:callback null||is not exist" + hiLinkDevice.getProductId());
            return;
        }
        callbacks.remove(paramDataChangeCallback);
    }


    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * Delay used both between reconnect attempts and as the command reply timeout.
     */
    private static final String TAG = "CarIotDevice ";
    // 最大重连次数
    private static final int MAX_COUNT = 3;
    // 重连间隔与命令超时时间
    private static final long DELAY_MILLIS = 1000 * 5;
}
