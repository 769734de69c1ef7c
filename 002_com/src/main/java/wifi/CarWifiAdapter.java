/*
 * Coordinates the phone's Wi-Fi hotspot with car connections through one lazily created singleton.
 * When a device rejects a hotspot connection, the rejection is kept in the in-memory connectStates
 * map and in a JSON map in settings, stamped with elapsedRealtime, and isWifiApRejected treats a
 * device as rejected for 30 minutes. Two broadcast receivers clear those records: one follows the
 * hotspot state, and one, registered in the constructor, follows the repeater state; clearing
 * happens when the hotspot is off and the repeater is off. The hotspot receiver is registered only
 * through handleAutoConnect, and only while some rejection history exists. closeWifiApHost stops
 * tethering by reflection and polls until the hotspot closes, then continues the connection
 * according to the device's discovery status. destroy unregisters both receivers and drops the
 * instance.
 */
package wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.huawei.android.net.wifi.WifiManagerEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.AppContext;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import app.thread.TaskExecutor;
import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;
import app.util3.IntentWrapperUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarWifiAdapter {
    private static final String TAG = "CarWifiAdapter ";

    /**
     * Both getInstance and destroy read and write this field under the class lock.
     */
    private static CarWifiAdapter instance;

    private WifiManager wifiManager;

    /**
     * This is checked once, at construction, so a permission change later is not seen until
     * destroy and a new getInstance.
     */
    private boolean hasWifiModePermission;

    private WifiApStateReceiver apStateReceiver = new WifiApStateReceiver();

    private WifiApRptStateReceiver apRptStateReceiver = new WifiApRptStateReceiver();

    /**
     * Maps a device address to the isOpenAuto flag given when it rejected. Any key present counts
     * as a rejection, whatever its value.
     */
    private Map<String, Boolean> connectStates = new ConcurrentHashMap<>(10);

    private boolean rptEnabled = false;

    private boolean supportSApCoexist = false;

    /**
     * The repeater receiver is registered before the capability query, so rptEnabled follows
     * broadcasts from the start. A JSONException during the query leaves supportSApCoexist false.
     * If the wifi service is not a WifiManager, wifiManager stays null; getWifiApState then
     * returns -1, and the hotspot reads as neither enabled nor enabling.
     */
    private CarWifiAdapter() {
        DraleRiaLog.debug(TAG, "init");
        hasWifiModePermission = checkWifiModePermission();
        apRptStateReceiver.register();
        try {
            supportSApCoexist = isSupportSApCoexist();
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "isSupportSApCoexistEnabled JSONException.");
        }
        DraleRiaLog.debug(TAG, "mIsSupportSApCoexist = " + supportSApCoexist);
        Object wifiManegerObj = CarApplication.getAppContext()
            .getSystemService("wifi");
        if (wifiManegerObj instanceof WifiManager) {
            wifiManager = (WifiManager) wifiManegerObj;
            return;
        }
        DraleRiaLog.warn(TAG, "get WifiManager failed.");
    }

    /**
     * 重置
     */
    private void reset() {
        // Only the in-memory state is cleared here; the rejection map stored in settings is left
        // in place.
        connectStates.clear();
        unregisterWifiApStateReceiver();
        apRptStateReceiver.unregister();
        rptEnabled = false;
        supportSApCoexist = false;
        wifiManager = null;
    }

    /**
     * 获取CarWifiAdapter实例
     *
     * @return CarWifiAdapter实例
     */
    public static synchronized CarWifiAdapter getInstance() {
        if (instance == null) {
            // Concurrent first callers get a single instance because the method is synchronized.
            instance = new CarWifiAdapter();
        }
        return instance;
    }

    /**
     * 销毁
     */
    public static synchronized void destroy() {
        if (instance != null) {
            // After this, the next getInstance builds a fresh adapter that re-reads the permission
            // and the coexist capability and registers the repeater receiver again.
            instance.reset();
            instance = null;
        }
    }

    /**
     * 设置需要重置wifi热点显示
     */
    public void setNeedResetWifiApShow() {
        DraleRiaLog.debug(TAG, "setNeedResetWifiApShow");
        // Clears both the stored and the in-memory rejection records, so afterwards
        // isWifiApRejected returns false for every address.
        DraleRiaSettings.getInstance().remove("wifi_ap_reject_map");
        connectStates.clear();
        // The hotspot receiver is dropped here only when coexistence is supported;
        // clearPairedDeviceState drops it in every case.
        if (supportSApCoexist) {
            unregisterWifiApStateReceiver();
        }
    }

    /**
     * 记录是否有已配对的车机: 有则按拒绝记录监听热点, 无则清除
     *
     * @param isExist 是否有已配对的车机
     */
    public void setPairedDeviceExist(boolean isExist) {
        DraleRiaLog.debug(TAG, "paired device exist = " + isExist);
        if (isExist) {
            // Passing true means the hotspot receiver is registered only if some rejection history
            // already exists.
            handleAutoConnect(true);
        } else {
            clearPairedDeviceState();
        }
    }

    /**
     * 没有已配对的车机: 清除拒绝记录并注销热点状态监听
     */
    public void clearPairedDeviceState() {
        setNeedResetWifiApShow();
        // Calling this again after setNeedResetWifiApShow is harmless, because unregister returns
        // early once the flag is cleared.
        unregisterWifiApStateReceiver();
    }

    /**
     * 注销wifi热点状态监听
     */
    public void unregisterWifiApStateReceiver() {
        apStateReceiver.unregister();
    }

    /**
     * 设置wifi模式
     *
     * @param mode wifi模式
     */
    public void requestWifiMode(int mode) {
        DraleRiaLog.debug(TAG, "mode = " + mode);
        if (!hasWifiModePermission) {
            DraleRiaLog.warn(TAG, "not support");
            return;
        }
        // Only modes 3006 and 3007 are passed on; any other value is ignored without logging. The
        // call runs on TaskExecutor, so the caller does not wait for setWifiMode.
        if (mode == 3006 || mode == 3007) {
            TaskExecutor.getInstance().execute(() -> setWifiMode(mode));
        }
    }

    /**
     * 关闭wifi热点
     *
     * @param info 设备信息
     */
    public void closeWifiApHost(DeviceInfo info) {
        if (info == null) {
            DraleRiaLog.warn(TAG, "info is null");
            return;
        }
        // Without tether privilege, a device with status 1 is reconnected straight away and the
        // hotspot is left alone.
        if (!isTetherPrivileged() && info.getStatus() == 1) {
            DraleRiaLog.debug(TAG, "normal mobile for reconnect");
            ConnectionManager.getInstance().notifyConnectDevice(null);
            return;
        }
        DraleRiaLog.debug(TAG, "closeWifiApHost start");
        boolean isCloseSucc;
        // A hotspot that is already off is treated as closed without calling stopTethering.
        // Otherwise, waitForWifiApClosed blocks the calling thread for up to about 5 s.
        if (!isWifiApEnabled() && !isWifiApEnabling()) {
            isCloseSucc = true;
        } else {
            stopWifiTethering();
            isCloseSucc = waitForWifiApClosed();
        }
        // The close result is only logged; the branch taken below depends only on the discovery
        // status, not on whether the close succeeded.
        DraleRiaLog.debug(TAG, "closeWifiApHost end," + "close success:" + isCloseSucc);
        int discoveryType = info.getStatus();
        switch (discoveryType) {
            case 2:
            case 4:
                ConnectionManager.getInstance().checkConnectConditionAndExec(info);
                return;
            case 1:
                ConnectionManager.getInstance().notifyConnectDevice(null);
                return;
            default:
                DraleRiaLog.debug(TAG, "is usb or other discovery type");
                return;
        }
    }

    /**
     * 停掉wifi热点
     */
    private void stopWifiTethering() {
        // TETHERING_WIFI is read by reflection. If the field cannot be read, 0 is passed to
        // stopTetheringByType.
        int tetheringWifi = 0;
        try {
            tetheringWifi = (int) ConnectivityManager.class
                .getField("TETHERING_WIFI").get(ConnectivityManager.class);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            DraleRiaLog.error(TAG, "tethering_wifi ERROR");
        }
        DraleRiaLog.debug(TAG, "tetheringWifi = " + tetheringWifi);
        stopTetheringByType(tetheringWifi);
    }

    /**
     * 确认wifi热点被关闭
     *
     * @return wifi热点是否被关闭
     */
    private boolean waitForWifiApClosed() {
        DraleRiaLog.debug(TAG, "waitingForWifiApClosed close start!");
        boolean isClosed = false;
        int loopCount = 0;
        // 10次，每次休眠500ms，最长等5s
        while (!isClosed) {
            // The counter is checked before each sleep, so at most 10 sleeps of 500 ms run, 5000
            // ms in all, before the eleventh check times out. Because the state is read only after
            // a sleep, even a hotspot that is already closed costs 500 ms.
            if (loopCount++ >= 10) {
                DraleRiaLog.error(TAG, "waitingForWifiApClosed timeout!!");
                break;
            }
            try {
                // 休眠500ms后再查询热点状态
                int sleepNum = 500;
                Thread.sleep(sleepNum);
            } catch (InterruptedException e) {
                DraleRiaLog.error(TAG, "waitingForWifiApClosed error");
                // An interruption ends the wait early, and the method reports the hotspot as not
                // closed.
                break;
            }
            // Only state 11 ends the loop. A -1 from a failed state lookup keeps the loop waiting
            // until the timeout.
            if (getWifiApState() == 11) {
                isClosed = true;
            }
        }
        DraleRiaLog.debug(TAG, "waitingForWifiApClosed close complete!");
        return isClosed;
    }

    /**
     * 是否支持SAP共存且具有热点控制权限
     *
     * @return 是否支持
     */
    public boolean isTetherPrivileged() {
        // Both conditions must hold: coexistence was detected at construction, and the tether
        // permission is granted now.
        return supportSApCoexist
            && CarApplication.getAppContext().checkSelfPermission("android.permission.TETHER_PRIVILEGED")
            == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isWifiApBusy() {
        // A running repeater makes the hotspot count as busy even when the hotspot itself is off.
        return isWifiApEnabled() || isWifiApEnabling() || rptEnabled;
    }

    private boolean checkWifiModePermission() {
        return CarApplication.getAppContext().checkSelfPermission("com.huawei.permission.DRALERIA_SET_WIFI_MODE")
            == PackageManager.PERMISSION_GRANTED;
    }

    private void stopTetheringByType(int tetheringWifi) {
        Object connectiveObject = AppContext.getAppContext()
            .getSystemService("connectivity");
        if (!(connectiveObject instanceof ConnectivityManager)) {
            DraleRiaLog.warn(TAG, "getSystemService instanceof fail");
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) connectiveObject;
        DraleRiaLog.debug(TAG, "stopTethering");
        try {
            // stopTethering is not public on ConnectivityManager, so it is called by reflection. A
            // failure is only logged, and waitForWifiApClosed then runs until it times out.
            Method method = ConnectivityManager.class.getDeclaredMethod("stopTethering", int.class);
            method.setAccessible(true);
            method.invoke(connectivityManager, tetheringWifi);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            DraleRiaLog.error(TAG, "stopTethering ERROR");
        }
    }

    private static void setWifiMode(int mode) {
        WifiManagerEx.setWifiMode(CarApplication.getAppContext(), mode);
    }

    private int getWifiApState() {
        if (wifiManager == null) {
            DraleRiaLog.warn(TAG, "getWifiApState mWifiManager is null");
            // -1 matches none of the states that callers compare against (11, 12 and 13), so an
            // unknown state reads as not enabled and not closed.
            return -1;
        }
        try {
            Method method = WifiManager.class.getDeclaredMethod("getWifiApState");
            DraleRiaLog.debug(TAG, "getWifiApState:" + (int) method.invoke(wifiManager));
            return (int) method.invoke(wifiManager);
        } catch (NoSuchMethodException | SecurityException | IllegalAccessException
                 | IllegalArgumentException | InvocationTargetException e) {
            DraleRiaLog.error(TAG, "getWifiApState ERROR");
        }
        return -1;
    }

    private void onWifiBridgeStateChanged(Intent intent) {
        int state = intent.getIntExtra("wifi_rpt_state", -1);
        DraleRiaLog.debug(TAG, " WifiBridgeStateChanged state = " + state);
        // Only state 1 counts as repeater on. A missing extra gives -1, which counts as off and
        // clears the rejection records.
        rptEnabled = state == 1;
        if (!rptEnabled) {
            setNeedResetWifiApShow();
        }
    }

    /**
     * 设备是否拒绝过热点连接
     *
     * @param address 设备地址
     * @return 是否拒绝过
     */
    public boolean isWifiApRejected(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        // A device is rejected if it has an in-memory record or a stored timestamp inside the
        // protection window.
        return connectStates.containsKey(address) || isInRejectProtectTime(address);
    }

    private boolean isInRejectProtectTime(String address) {
        // The stored map is parsed again on each call. An empty or unparseable setting gives null,
        // which means not rejected.
        Map<String, String> rejectMap =
            (Map<String, String>) GsonWrapperUtils.fromJsonString(
                    DraleRiaSettings.getInstance()
                        .getString("wifi_ap_reject_map", ""),
                    Map.class)
                .orElse(null);
        if (rejectMap == null || !rejectMap.containsKey(address)) {
            return false;
        }
        long interval;
        // Example: a stored time of 1000000 and a current time of 2000000 give an interval of
        // 1000000 ms, which is under 1800000, so the device is still protected. A timestamp stored
        // before a reboot can exceed the restarted elapsedRealtime; the interval is then negative
        // and the check fails.
        try {
            interval =
                SystemClock.elapsedRealtime() - Long.parseLong(rejectMap.get(address));
        } catch (NumberFormatException e) {
            // An unparseable timestamp is set to exactly the limit. Since the check below is a
            // strict less-than, this counts as outside the window.
            interval = 1800000L;
            DraleRiaLog.error(TAG, "isInWifiApDialogRejctProtectTime : NumberFormatException.");
        }
        // 30分钟内不再拉起
        return interval > 0 && interval < 1800000L;
    }

    private boolean hasNoRejectHistory() {
        // History is absent only when the in-memory map is empty and the settings key is missing.
        return connectStates.isEmpty()
            && !DraleRiaSettings.getInstance().contains("wifi_ap_reject_map");
    }

    private boolean isWifiApEnabled() {
        return getWifiApState() == 13;
    }

    private boolean isWifiApEnabling() {
        return getWifiApState() == 12;
    }

    /**
     * The capability string is a JSON array of arrays of objects. The result is true as soon as
     * any object has IF equal to "wlan1" and MODE equal to 2; for example,
     * [[{"IF":"wlan1","MODE":2}]] gives true. Entries that are not arrays are skipped, but an
     * inner element that is not an object makes getJSONObject throw, which reaches the
     * constructor.
     */
    private boolean isSupportSApCoexist() throws JSONException {
        String coexistCaps = queryIfaceCoexistCap();
        if (TextUtils.isEmpty(coexistCaps)) {
            return false;
        }
        JSONArray caps = new JSONArray(coexistCaps);
        if (caps.length() == 0) {
            return false;
        }
        for (int i = 0; i < caps.length(); i++) {
            JSONArray jsonArray = caps.optJSONArray(i);
            if (jsonArray == null || jsonArray.length() == 0) {
                continue;
            }
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject dct = jsonArray.getJSONObject(j);
                String iface = dct.optString("IF", "");
                if (TextUtils.isEmpty(iface)) {
                    continue;
                }
                int wifiMode = dct.optInt("MODE", 0);
                if (iface.equals("wlan1")
                    && wifiMode == 2) {
                    return true;
                }
            }
        }
        return false;
    }

    private String queryIfaceCoexistCap() {
        try {
            // getIfaceCoexistCap is a static method, so the class object passed as the receiver is
            // ignored. A result that is not a string, or any reflection failure, gives "", which
            // means not supported.
            Method method = WifiManagerEx.class
                .getMethod("getIfaceCoexistCap", Context.class);
            method.setAccessible(true);
            Object invoke = method
                .invoke(WifiManagerEx.class, AppContext.getAppContext());
            if (invoke instanceof String) {
                return (String) invoke;
            }
            return "";
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException
            | InvocationTargetException e) {
            DraleRiaLog.error(TAG, "getIfaceCoexistCap exception");
        }
        return "";
    }

    private void recordWifiApReject(String address) {
        Map<String, String> rejectMap = (Map<String, String>) GsonWrapperUtils
            .fromJsonString(
                DraleRiaSettings.getInstance()
                    .getString("wifi_ap_reject_map", ""),
                Map.class)
            .orElse(null);
        if (rejectMap == null) {
            rejectMap = new HashMap<>();
        }
        // A new rejection by the same address overwrites its earlier timestamp, which restarts its
        // 30-minute window.
        rejectMap.put(address, String.valueOf(SystemClock.elapsedRealtime()));
        String lastRejectMapStr =
            GsonWrapperUtils.toJsonString(rejectMap).orElse(null);
        // If serialization fails, the stored map is left unchanged, and only the in-memory record
        // marks the rejection.
        if (TextUtils.isEmpty(lastRejectMapStr)) {
            DraleRiaLog.warn(TAG, "latestString is empty");
            return;
        }
        DraleRiaSettings.getInstance()
            .putString("wifi_ap_reject_map", lastRejectMapStr);
    }

    /**
     * 有拒绝记录时注册wifi热点状态监听
     *
     * @param isNoTip 是否提示
     */
    public void handleAutoConnect(boolean isNoTip) {
        // register checks its own flag, so repeated calls while history exists do not register
        // twice.
        if (isNoTip && !hasNoRejectHistory()) {
            apStateReceiver.register();
            return;
        }
        DraleRiaLog.warn(TAG, "not device open auto connect or not reject history");
    }

    /**
     * 记录拒绝行为
     *
     * @param address    设备地址
     * @param isOpenAuto 是否开启自动连接
     * @param isNoTip    是否提示
     */
    public void addWifiApReject(String address, boolean isOpenAuto, boolean isNoTip) {
        if (TextUtils.isEmpty(address)) {
            return;
        }
        // The record is written first, so when handleAutoConnect checks for history it already
        // sees this rejection.
        connectStates.put(address, isOpenAuto);
        recordWifiApReject(address);
        handleAutoConnect(isNoTip);
    }

    /**
     * Registers itself through the outer apStateReceiver field, and the flag guards against
     * registering twice.
     */
    private class WifiApStateReceiver extends BroadcastReceiver {
        private boolean isReceiverRegistered;

        public void register() {
            if (!isReceiverRegistered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
                DraleRiaLog.debug(TAG, "register WifiApStateReceiver");
                CarApplication.getAppContext().registerReceiver(apStateReceiver, filter);
            }
            isReceiverRegistered = true;
        }

        private void unregister() {
            if (!isReceiverRegistered) {
                return;
            }
            // An IllegalArgumentException from unregisterReceiver is logged and swallowed, and the
            // flag is cleared either way.
            try {
                DraleRiaLog.debug(TAG, "unregister WifiApStateReceiver");
                CarApplication.getAppContext().unregisterReceiver(apStateReceiver);
            } catch (IllegalArgumentException e) {
                DraleRiaLog.error(TAG, "unregister AP state receiver IllegalArgumentException");
            }
            isReceiverRegistered = false;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!IntentWrapperUtils.hasAction(intent)) {
                DraleRiaLog.warn(TAG, "intent is valid");
                return;
            }
            String action = intent.getAction();
            if (!TextUtils.equals(action, "android.net.wifi.WIFI_AP_STATE_CHANGED")) {
                return;
            }
            // A missing extra gives -1, which counts as neither enabled nor enabling.
            int state = IntentWrapperUtils.getIntExtra(intent, "wifi_state", -1);
            boolean isWifiApEnable =
                state == 13 || state
                    == 12;
            DraleRiaLog.debug(TAG, "isWifiApEnable = " + isWifiApEnable + " mIsRptEnabled="
                + rptEnabled);
            if (!isWifiApEnable && !rptEnabled) {
                // If coexistence is supported, this call also unregisters this receiver.
                setNeedResetWifiApShow();
            }
        }
    }

    /**
     * Registered in the constructor and unregistered only in reset, so it follows repeater changes
     * for the whole life of the instance.
     */
    private class WifiApRptStateReceiver extends BroadcastReceiver {
        private boolean isReceiverRegistered;

        public void register() {
            if (!isReceiverRegistered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.huawei.android.net.wifi.p2p.action.WIFI_RPT_STATE_CHANGED");
                DraleRiaLog.debug(TAG, "register WifiApRptStateReceiver");
                CarApplication.getAppContext().registerReceiver(apRptStateReceiver, filter);
            }
            isReceiverRegistered = true;
        }

        private void unregister() {
            if (!isReceiverRegistered) {
                return;
            }
            try {
                DraleRiaLog.debug(TAG, "unregister WifiApRptStateReceiver");
                CarApplication.getAppContext().unregisterReceiver(apRptStateReceiver);
            } catch (IllegalArgumentException e) {
                DraleRiaLog.error(TAG, "unregister AP rpt state receiver IllegalArgumentException");
            }
            isReceiverRegistered = false;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!IntentWrapperUtils.hasAction(intent)) {
                DraleRiaLog.warn(TAG, "intent is valid");
                return;
            }
            String action = intent.getAction();
            if (!TextUtils.equals(
                action, "com.huawei.android.net.wifi.p2p.action.WIFI_RPT_STATE_CHANGED")) {
                return;
            }
            onWifiBridgeStateChanged(intent);
        }

    }
}
