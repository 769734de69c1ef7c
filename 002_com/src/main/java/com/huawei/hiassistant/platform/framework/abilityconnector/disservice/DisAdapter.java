/*
 * Wraps a single DisClient behind a lazily created singleton. The client starts as a placeholder
 * NullDisClient, which refuses every call, and init swaps in a real client and starts connecting
 * without waiting. getDevicesList runs one fetch at a time under deviceListLock: it connects on
 * demand and waits up to 300 ms, sends command 0 with the built filter JSON, and waits up to 2000
 * ms for the reply. The deep link, messenger and trans sends forward to command codes 1, 2 and 3
 * with a 5000 ms timeout, relaying the outcome to the caller's adapter. release disconnects and
 * puts the placeholder back.
 */
package com.huawei.hiassistant.platform.framework.abilityconnector.disservice;

import android.content.Context;
import android.os.RemoteException;

import com.huawei.dis.DisCallback;
import com.huawei.dis.DisClient;
import com.huawei.dis.DisServiceConnectCallback;
import com.huawei.hiassistant.platform.base.module.ability.DisCallbackAdapter;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.Utils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 适配DisClient接口
 */
class DisAdapter {
    private static final String TAG = "DisAdapter";

    private static final Object LOCK = new Object();

    private static volatile DisAdapter instance;

    /**
     * Counted down by connectClient when a connect attempt ends either way; waitForConnection
     * replaces it once it has reached zero, so each wait starts from a fresh count of one.
     */
    private CountDownLatch connectLatch = new CountDownLatch(1);

    private DisClient client;

    /**
     * Holds the last device list returned with result code 0, or the empty string after a failed
     * or timed-out fetch.
     */
    private String deviceList;

    /**
     * Set for the whole of fetchDeviceList so that concurrent callers of getDevicesList return its
     * result instead of starting another fetch.
     */
    private volatile boolean isFetching;

    private final Object deviceListLock = new Object();

    private DisAdapter() {
        client = new NullDisClient(IAssistantConfig.getInstance().getAppContext());
    }

    private String fetchDeviceList() {
        // The list is reset before the request, so a failure, an error result code or a timeout
        // all return the empty string rather than an older list.
        isFetching = true;
        final int responseOk = 0;
        deviceList = "";
        KitLog.debug(TAG, "getDisDeviceListLock");
        long beginTime = System.currentTimeMillis();
        CountDownLatch latch = new CountDownLatch(1);
        // The callback may run on another thread; the latch lets this thread block until onResult
        // or onTimeout fires.
        int result = getInstance().requestDeviceList(new DisCallback() {
            @Override
            public void onResult(int type, int resultCode, String data) throws RemoteException {
                KitLog.info(TAG, "Device list return resultCode is " + resultCode);
                if (resultCode == responseOk) {
                    KitLog.debug(TAG, "dis result data is {}", data);
                    deviceList = data;
                }
                latch.countDown();
            }

            @Override
            public void onTimeout() {
                super.onTimeout();
                KitLog.warn(TAG, "get deviceList timeout");
                latch.countDown();
            }
        });
        try {
            // The await result is ignored. If no callback arrives, for example because
            // requestDeviceList returned -1 without sending, the wait simply ends after 2000 ms
            // and the empty list is returned.
            latch.await(2000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            KitLog.error(TAG, "lock error");
        }
        long endTime = System.currentTimeMillis();
        KitLog.info(TAG, "get device result is " + result + " cost time " + (endTime - beginTime));
        isFetching = false;
        return deviceList;
    }

    private static String buildDeviceListCommand() {
        JSONObject jsonObject = new JSONObject();

        try {
            // Builds the request body: a devicesFilter of 0, four app entries with empty versions,
            // and one video play status entry.
            jsonObject.put("devicesFilter", 0);

            JSONObject videoAppInfo = new JSONObject();
            videoAppInfo.put("appName", "com.huawei.himovie");
            videoAppInfo.put("appVersion", "");

            JSONObject assistantAppInfo = new JSONObject();
            assistantAppInfo.put("appName", "com.huawei.vassistant");
            assistantAppInfo.put("appVersion", "");

            JSONObject assistantHdAppInfo = new JSONObject();
            assistantHdAppInfo.put("appName", "com.huawei.vassistanthd");
            assistantHdAppInfo.put("appVersion", "");

            JSONObject tvVideoAppInfo = new JSONObject();
            tvVideoAppInfo.put("appName", "com.huawei.himovie.tv");
            tvVideoAppInfo.put("appVersion", "");
            JSONArray appInfoArray = new JSONArray();
            appInfoArray.put(videoAppInfo);
            appInfoArray.put(tvVideoAppInfo);
            appInfoArray.put(assistantAppInfo);
            appInfoArray.put(assistantHdAppInfo);
            jsonObject.put("appInfo", appInfoArray); // 添加appinfo的字段

            JSONArray videoPlayStatusArray = new JSONArray();
            JSONObject videoPlayStatusObject = new JSONObject();
            // The video package name is chosen by Utils.isTv(), so the play status entry names the
            // TV variant on TV devices.
            videoPlayStatusObject.put("videoPlayPkgName", !Utils.isTv() ? "com.huawei.himovie" : "com.huawei.himovie.tv");
            videoPlayStatusArray.put(videoPlayStatusObject);
            jsonObject.put("videoPlayStatus", videoPlayStatusArray);
        } catch (JSONException e) {
            KitLog.error(TAG, "JSONException");
            // Returning the empty string makes requestDeviceList send an empty command body
            // instead of failing.
            return "";
        }
        String deviceListCommand = jsonObject.toString();
        KitLog.debug(TAG, "Send Command: {}", deviceListCommand);
        return deviceListCommand;
    }

    private void waitForConnection() {
        if (connectLatch.getCount() == 0) {
            connectLatch = new CountDownLatch(1);
        }
        // With needAwait set, connectClient counts the latch down on connect, on disconnect, or at
        // once if the client is already connected.
        connectClient(true);

        boolean isConnectSuccess = false;
        try {
            KitLog.info(TAG, "begin to wait");
            // The outcome is only logged; the caller checks hasConnected again itself, because a
            // countdown from onDisconnect also ends this wait.
            isConnectSuccess = connectLatch.await(
                300L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            KitLog.error(TAG, "CountDownLatch InterruptedException");
        }
        KitLog.info(TAG, "end binder resule is " + isConnectSuccess);
    }

    public void init() {
        KitLog.debug(TAG, "init");
        // The placeholder is replaced only once, so calling init again keeps the current real
        // client and just retries connecting.
        if (client == null || client instanceof NullDisClient) {
            client = new DisClient(IAssistantConfig.getInstance().getAppContext());
        }
        // Connects without waiting; callers that need the connection rely on requestDeviceList's
        // own wait.
        connectClient(false);
    }

    public String getDevicesList() {
        // A second caller arriving during a fetch blocks on the lock until that fetch finishes,
        // and then returns its cached result without fetching again.
        if (isFetching) {
            synchronized (deviceListLock) {
                return deviceList;
            }
        }
        synchronized (deviceListLock) {
            return fetchDeviceList();
        }
    }

    public void release() {
        KitLog.info(TAG, "disConnect");
        if (client != null) {
            client.disconnect();
            // Restoring the placeholder makes isConnected return false and the send methods return
            // -1, until init builds a new real client.
            client = new NullDisClient(IAssistantConfig.getInstance().getAppContext());
        }
    }

    public boolean isConnected() {
        if (client != null) {
            return client.hasConnected();
        } else {
            return false;
        }
    }

    public interface Callback {
        String onResult();
    }

    /**
     * Double-checked locking on LOCK together with the volatile field creates exactly one adapter.
     */
    public static DisAdapter getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new DisAdapter();
                }
            }
        }
        return instance;
    }

    /**
     * DeepLink
     *
     * @param dataJson 参数
     * @param adapter 回调
     * @return 发送结果
     */
    public int sendDeepLink(String dataJson,  DisCallbackAdapter adapter) {
        KitLog.info(TAG, "remoteDeepLink");

        // Returns -1 without sending when there is no adapter to report to or no connection;
        // otherwise it returns the client's sendCommand result.
        if (adapter == null) {
            return -1;
        }

        if (client == null || !client.hasConnected()) {
            KitLog.warn(TAG, "remoteDeepLink, client is not client");
            return -1;
        }
        // Command 1 carries the deep link payload; the anonymous callback only relays the result
        // and the timeout to the caller's adapter.
        return client.sendCommand(1, dataJson, new DisCallback() {
            @Override
            public void onResult(int type, int resultCode, String data) throws RemoteException {
                adapter.onResult(type, resultCode, data);
            }

            @Override
            public void onTimeout() {
                adapter.onTimeout();
            }
        }, 5000L);
    }

    /**
     * Messenger
     *
     * @param dataJson 参数
     * @param adapter 回调
     * @return 发送结果
     */
    public int sendMessenger(String dataJson, DisCallbackAdapter adapter) {
        KitLog.info(TAG, "remoteMessenger");

        if (adapter == null) {
            return -1;
        }

        if (!client.hasConnected()) {
            KitLog.warn(TAG, "remoteMessenger, client is not client");
            return -1;
        }
        // Same relay as sendDeepLink, but with command 2.
        return client.sendCommand(2, dataJson, new DisCallback() {
            @Override
            public void onResult(int type, int resultCode, String data) throws RemoteException {
                adapter.onResult(type, resultCode, data);
            }

            @Override
            public void onTimeout() {
                adapter.onTimeout();
            }
        }, 5000L);
    }

    private void connectClient(final boolean needAwait) {
        if (client == null) {
            KitLog.error(TAG, "dis client is null");
            return;
        }
        if (!client.hasConnected()) {
            // The connect callbacks touch the latch only when needAwait is set, so a connection
            // started by init leaves connectLatch alone.
            client.connect(new DisServiceConnectCallback() {
                @Override
                public void onConnect() {
                    KitLog.info(TAG, "init DisClint Success");
                    if (needAwait) {
                        connectLatch.countDown();
                    }
                }

                @Override
                public void onDisconnect() {
                    KitLog.info(TAG, "onDisconnect");
                    if (needAwait) {
                        connectLatch.countDown();
                    }
                }
            });
        } else {
            KitLog.info(TAG, "dis client has connected");
            if (needAwait) {
                connectLatch.countDown();
            }
        }
    }

    public int sendTrans(String dataJson,  DisCallbackAdapter adapter) {
        KitLog.info(TAG, "remoteTrans");

        if (adapter == null) {
            return -1;
        }

        if (client == null || !client.hasConnected()) {
            KitLog.warn(TAG, "remoteTrans, client is not client");
            return -1;
        }
        // Same relay as sendDeepLink, but with command 3.
        return client.sendCommand(3, dataJson, new DisCallback() {
            @Override
            public void onResult(int type, int resultCode, String data) throws RemoteException {
                adapter.onResult(type, resultCode, data);
            }

            @Override
            public void onTimeout() {
                adapter.onTimeout();
            }
        }, 5000L);
    }

    private int requestDeviceList(DisCallback disCallback) {
        KitLog.info(TAG, "getDeviceList");

        if (client == null || disCallback == null) {
            KitLog.error(TAG, "getDeviceList params error");
            return -1;
        }
        // Connects on demand and waits up to 300 ms, then checks again; if the client is still not
        // connected, it returns -1 without sending.
        if (!client.hasConnected()) {
            waitForConnection();
        }
        if (!client.hasConnected()) {
            KitLog.warn(TAG, "getDeviceList, client is not connect");
            return -1;
        }
        return client.sendCommand(0, buildDeviceListCommand(), disCallback, 5000L);
    }

    /**
     * Returns whatever the last fetch left, without connecting or waiting; this is null before the
     * first fetch.
     */
    public String getCachedDevicesList() {
        return deviceList;
    }

    private static class NullDisClient extends DisClient {
        private NullDisClient(Context context) {
            super(context);
        }

        @Override
        public int getVersionCode() {
            KitLog.error(TAG, "getVersionCode unexpected method call");
            return -1;
        }

        @Override
        public int sendCommand(int command, String data, DisCallback callback, long timeout) {
            KitLog.error(TAG, "sendCommand unexpected method call");
            return -1;
        }

        @Override
        public int log(String data) {
            KitLog.error(TAG, "log unexpected method call");
            return -1;
        }

        @Override
        public boolean connect(DisServiceConnectCallback callback) {
            KitLog.error(TAG, "connect unexpected method call");
            return false;
        }

        @Override
        public boolean disconnect() {
            KitLog.error(TAG, "disconnect unexpected method call");
            return false;
        }

        @Override
        public boolean hasConnected() {
            KitLog.error(TAG, "hasConnected unexpected method call");
            return false;
        }
    }
}
