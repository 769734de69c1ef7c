/*
 * Manages two wifi features behind a permission checked once at construction. setWifiMode forwards
 * only two mode codes to WifiManagerEx on a background executor. recordRejection stores a per-SSID
 * reject flag and, when auto connect is enabled and entries exist, registers a hotspot state
 * receiver. When a hotspot broadcast reports any state other than enabling or enabled,
 * resetWifiApShow clears the flags and unregisters that receiver. The receiver's registered flag
 * makes repeated register and unregister calls do nothing.
 */
package com.huawei.draleria.mdmp.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.huawei.android.net.wifi.WifiManagerEx;
import com.huawei.draleria.CarApplication;
import app.util3.DraleRiaLog;
import app.thread.TaskExecutor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import app.util3.IntentWrapperUtils;

public class CarWifiAdapter {
    private static final String TAG = "CarWifiAdapter ";

    /**
     * Checked only in the constructor, so a permission granted later is not seen by an existing
     * instance.
     */
    private static final String WIFI_MODE_PERMISSION = "com.huawei.permission.DRALERIA_SET_WIFI_MODE";

    private static final String WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED";

    private static final String EXTRA_WIFI_AP_STATE = "wifi_state";

    /**
     * Default when the broadcast lacks the state extra; it counts as not enabled and triggers a
     * reset.
     */
    private static final int WIFI_AP_STATE_UNKNOWN = -1;

    /**
     * Enabling and enabled are the only states treated as the hotspot being on.
     */
    private static final int WIFI_AP_STATE_ENABLING = 12;

    private static final int WIFI_AP_STATE_ENABLED = 13;

    /**
     * setWifiMode forwards only these two codes; any other mode is logged and dropped.
     */
    private static final int WIFI_CMD_SET_AI_LIFE_MODE = 3006;

    private static final int WIFI_CMD_SET_AI_LIFE_AUTO_TURN_ON_AP = 3007;

    private boolean hasPermission;

    /**
     * One receiver per adapter instance. register and unregister pass this same field to the
     * application context.
     */
    private WifiApStateReceiver apStateReceiver = new WifiApStateReceiver();

    public class WifiApStateReceiver extends BroadcastReceiver {
        private boolean registered;

        private WifiApStateReceiver() {
        }

        /**
         * Unregistering a receiver the system does not hold throws IllegalArgumentException; it is
         * logged, and the flag is cleared either way.
         */
        private void unregister() {
            if (!registered) {
                return;
            }
            try {
                DraleRiaLog.info(TAG, "unregister ");
                CarApplication.getInstance().unregisterReceiver(apStateReceiver);
            } catch (IllegalArgumentException e) {
                DraleRiaLog.error(TAG, "unregister AP state receiver IllegalArgumentException");
            }
            registered = false;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents failing the wrapper's validity check are ignored.
            if (!IntentWrapperUtils.isValidIntent(intent)) {
                DraleRiaLog.warn(TAG, "intent is valid");
                return;
            }
            String action = intent.getAction();
            if (!TextUtils.equals(action, WIFI_AP_STATE_CHANGED_ACTION)) {
                return;
            }
            int wifiApState = IntentWrapperUtils.getIntExtra(intent, EXTRA_WIFI_AP_STATE,
                    WIFI_AP_STATE_UNKNOWN);
            boolean isWifiApEnable = (wifiApState == WIFI_AP_STATE_ENABLED)
                    || (wifiApState == WIFI_AP_STATE_ENABLING);
            DraleRiaLog.info(TAG, "isWifiApEnable = " + isWifiApEnable);
            // The -1 default and any state other than enabling or enabled reset the rejection map
            // and unregister this receiver.
            if (!isWifiApEnable) {
                resetWifiApShow();
            }
        }

        /**
         * Registers on the application context only once; the flag stays true until unregister
         * clears it.
         */
        public void register() {
            if (!registered) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(WIFI_AP_STATE_CHANGED_ACTION);
                DraleRiaLog.info(TAG, "register ");
                CarApplication.getInstance().registerReceiver(apStateReceiver, intentFilter);
            }
            registered = true;
        }
    }

    /**
     * Maps ssid to its last recorded reject flag. Any entry, including one recorded with false,
     * makes the map non-empty for handleAutoConnect.
     */
    private Map<String, Boolean> rejectedSsids = new ConcurrentHashMap<>(10);

    public CarWifiAdapter() {
        DraleRiaLog.info(TAG, "init");
        hasPermission = checkPermission();
    }

    private boolean checkPermission() {
        return CarApplication.getInstance().checkSelfPermission(WIFI_MODE_PERMISSION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void setWifiMode(int mode) {
        DraleRiaLog.info(TAG, "mode = " + mode);
        if (!hasPermission) {
            DraleRiaLog.warn(TAG, "not support");
            return;
        }
        if (mode == WIFI_CMD_SET_AI_LIFE_MODE || mode == WIFI_CMD_SET_AI_LIFE_AUTO_TURN_ON_AP) {
            // The mode change runs on the TaskExecutor, not the caller's thread.
            TaskExecutor.getInstance().execute(() -> WifiManagerEx.setWifiMode(CarApplication.getInstance(), mode));
        }
    }

    public void handleAutoConnect(boolean isWifiAutoConnectEnabled) {
        // Registration needs both auto connect enabled and at least one recorded ssid; otherwise
        // only a warning is logged.
        if (!isWifiAutoConnectEnabled || rejectedSsids.isEmpty()) {
            DraleRiaLog.warn(TAG, "not device open auto connect or not reject history");
        } else {
            apStateReceiver.register();
        }
    }

    public void resetWifiApShow() {
        DraleRiaLog.info(TAG, "setNeedResetWifiApShow");
        // Clearing the map first means a later handleAutoConnect will not re-register until a new
        // rejection is recorded.
        rejectedSsids.clear();
        unregisterApStateReceiver();
    }

    public void unregisterApStateReceiver() {
        apStateReceiver.unregister();
    }

    public void recordRejection(String ssid, boolean reject, boolean autoConnectEnabled) {
        // An empty or null ssid is neither stored nor allowed to trigger receiver registration.
        if (TextUtils.isEmpty(ssid)) {
            return;
        }
        // The flag is stored and isRejected reads it, so an ssid recorded with reject false does
        // not count as rejected.
        rejectedSsids.put(ssid, reject);
        handleAutoConnect(autoConnectEnabled);
    }

    public boolean isRejected(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        // An unknown ssid yields null, which Boolean.TRUE.equals treats as not rejected.
        return Boolean.TRUE.equals(rejectedSsids.get(ssid));
    }
}
