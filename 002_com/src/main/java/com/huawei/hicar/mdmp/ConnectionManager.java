/*
 * Drives a single phone-to-car connection from device selection to teardown. startConnect (or
 * checkConnectConditionAndExec once connect permission is in place) fixes currentDevice, starts
 * the nearby link and asks for authentication. An auth result that succeeds opens the DORVOTIX
 * session, and operDraleRiaShowRunning then marks the car UI as running. Failures, timeouts, the
 * power-saver broadcast and explicit disconnects all end in cleanupConnection. The notify* methods
 * only pack Bundles into Messages for handlers on two looper threads, using the same keys that
 * setAuthData, sendCommandToCar, handleDisconnectDevice and start/stopDeviceService read back, so
 * most state changes run in order on the control looper.
 */
package com.huawei.hicar.mdmp;

import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.activityorder.ActivityOrderControl;
import mivenia.MiveNiaValidator;
import mivenia.BetaVersionFloatWindowManager;
import audio.sensing.AudioChangeManager;
import app.broadcast.BroadcastUtil;
import app.vallavia.PhoneStateController;
import camera.status.FpsControlManager;
import app.landeren.AuthHandler;
import app.landeren.AuthenUtils;
import app.landeren.CarAuthenManager;
import app.landeren.NearbyConnectControl;
import car.config.CarConfig;
import car.config.CarConfigFactory;
import app.cardata.CarDataChannelManager;
import app.constant.ConfigFlags;
import app.connect.ActiveReconnectManager;
import app.connect.ConnectNotificationManager;
import app.connect.ConnectOperHandler;
import app.deviceprofile.DeviceProfileManager;
import app.devices.DeviceInfoManager;
import app.display6.CarDisplayUtils;
import dorvotix.CarDorvotixOperHandler;
import dorvotix.CarDorvotixStartDisplayHandler;
import dorvotix.DorvotixConnectControl;
import app.exception.CarChannelNotFoundException;
import app.faultreport.FaultReporter;
import app.fenreza.FenreZaWrapper;
import app.ixvafen.AppIxvaFenUtils;
import solvoto.SolvoToManager;
import app.mobile.SettingsHelper;
import mode.ModeSwitchContext;
import app.privacy.PhoneSettingsUtil;
import app.report.ConnectTimeReporter;
import app.router.ExternalUtils;
import app.socketlog.DataSocketManager;
import app.socketlog.SocketDataChannel;
import app.thread.TaskExecutor;
import app.ui.permission.PermissionHelper;
import draleria.config.DraleRiaUserConfig;
import app.util3.BundleUtils2;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;
import wifi.CarWifiAdapter;

import com.huawei.android.content.IntentExEx;
import com.huawei.dmsdpsdk2.DMSDPDeviceService;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.CarSessionManager;
import com.huawei.draleria.base.listener.OnPhoneStateChangedListener;
import com.huawei.draleria.launcher.LauncherModel;
import com.huawei.draleria.launcher.app.AppsCustomManager;
import com.huawei.draleria.launcher.mapwindowcard.MapCardPositionMgr;
import com.huawei.draleria.launcher.util.ThirdAppControllerUtil;
import com.huawei.draleria.mdmp.bluetooth.BluetoothManager;
import com.huawei.hicar.mdmp.connect.interfaces.DisplayStatusChangeCallback;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.mdmp.ui.DialogActivity;
import com.huawei.draleria.mobile.modemanage.constant.UserAction;
import com.huawei.draleria.settings.car.app.AppOrderManager;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.nearbysdk.IInternalSocketListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.hicar.common.CommonUtil;

/**
 * Process-wide singleton for one car connection at a time. It covers nearby discovery,
 * authentication, the DORVOTIX session and Bluetooth. startConnect and checkConnectConditionAndExec
 * refuse a new device while currentDevice is set. Only operationDisconnectDevice, reached through
 * cleanupConnection, clears currentDevice again.
 */
public class ConnectionManager {
    /**
     * Key into the current device's details map for the car model id. startConnect reads the same
     * literal directly when it builds the car config.
     */
    private static final String KEY_AUINT_MODEL_ID = "CAR_MODE_ID";
    /**
     * Settings key under which saveLastModelId stores the model id of the car that was connected
     * most recently.
     */
    private static final String LAST_CONNECT_DEVICE_MODEL_ID_KEY = "LastConnectDeviceModelId";
    /**
     * Connect-ability values that let operDraleRiaShowRunning wait for the Bluetooth peer. "2" is
     * decided separately in isConnectAbilitySupported.
     */
    static final ArrayList<String> supportedAbilities =
            new ArrayList<>(Arrays.asList(new String[]{"3", "6", "7", "1"}));
    /**
     * Created lazily by getInstance and never replaced, so every caller shares the handlers,
     * controllers and connection state below.
     */
    private static ConnectionManager instance = null;
    /**
     * In-memory copy of the value that saveLastModelId last persisted.
     */
    private String lastModelId = null;
    /**
     * Guards registerPowerReceiver and unregisterPowerReceiver. Android throws
     * IllegalArgumentException when an unregistered receiver is unregistered, and registering
     * twice would deliver each broadcast twice.
     */
    private boolean receiverRegistered;
    /**
     * The nearby, DORVOTIX, auth and Bluetooth controllers are built once with the singleton and
     * reused for every connection; startConnect calls initControllers to prepare them again each
     * time.
     */
    private NearbyConnectControl discoveryControl = new NearbyConnectControl();
    private DorvotixConnectControl dorvotixControl = new DorvotixConnectControl();
    private CarAuthenManager authControl = new CarAuthenManager();
    private BluetoothManager bluetoothManager = new BluetoothManager();
    /**
     * Audio session for the running car UI. operDraleRiaShowRunning creates it only when it is
     * null, and handleDisconnectDevice releases it and sets it back to null.
     */
    private AudioChangeManager connectSession = null;
    /**
     * Receives message codes 1 to 5 from the notify methods on the control looper: 1 disconnect, 2
     * connect exception, 3 connect complete, 4 auth channel disconnect, 5 auth channel exception.
     */
    private ConnectOperHandler mainHandler = null;
    private CarDorvotixStartDisplayHandler serviceHandler = null;
    private CarDorvotixOperHandler dorvotixHandler = null;
    private AuthHandler authHandler = null;
    private HandlerThread controlThread = null;
    private HandlerThread dorvotixThread = null;
    /**
     * Carries only connectTimeoutTask, so removeCallbacks on it cancels nothing else.
     */
    private Handler timeoutHandler = null;
    /**
     * Copy-on-write, so the notify loops can iterate while other threads add or remove callbacks
     * without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<Callback> callbacks = new CopyOnWriteArrayList<>();
    private Bitmap carPicture = null;
    /**
     * Written only inside synchronized methods. volatile also makes the current reference visible
     * to unsynchronized readers.
     */
    private volatile Bitmap brandIconBitmap = null;
    /**
     * Set by startConnect and cleared only through setCurrentDevice(null). Many methods read it
     * once into a local so that a concurrent clear cannot null it between their check and their
     * use.
     */
    private DeviceInfo currentDevice = null;
    /**
     * Atomic so that setDraleRiaShowRunning can swap in a value and return the old one in one
     * step.
     */
    private AtomicBoolean draleRiaShowRunning = new AtomicBoolean(false);
    /**
     * Incremented by handleAuthFailure and reset to zero by an auth success or by
     * cleanupConnection. The failure that brings it to 3 ends the connection.
     */
    private int authFailCount = 0;
    /**
     * Reported in hex by reportConnectFailure, so a reason of 255 is sent as "ff".
     * cleanupConnection resets it to 0.
     */
    private int connectFailReason = 0;
    /**
     * Non-null only while onOverlayPermissionMissing is watching the overlay app-op. This is what
     * stops a second watcher from being registered.
     */
    private AppOpsManager.OnOpChangedListener overlayPermissionWatcher = null;
    /**
     * While true, updateConnectStep shows no dialog and operationDisconnectDevice asks
     * ActiveReconnectManager to retry.
     */
    private boolean phoneConnected = false;
    /**
     * Set only by a successful remoteDeviceAuthResult. It decides whether a dropped auth channel
     * just closes the nearby link or counts as a connect failure.
     */
    private boolean authSuccess = false;
    /**
     * Starts as a default CarConfig and is replaced in startConnect only for an eight-character
     * model id. cleanupConnection does not touch it.
     */
    private Optional<CarConfig> carModeInfo = Optional.of(new CarConfig());
    /**
     * Tag of the timeout now pending, set by startConnectTimeout. cancelConnectTimeout cancels
     * only for this tag or for null.
     */
    private String operationId;
    /**
     * Runs on the control looper after the delay given to startConnectTimeout.
     */
    private Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            DraleRiaLog.infoConcat("ConnectionManager ", "-connect::", "connect timeout!!! oper:" + operationId);
            // Phone settings are restored first, so they recover even though handleConnectFailure
            // returns early when no device is current.
            PhoneSettingsUtil.recoverSettings();
            AuthenUtils.handleAuthAction(operationId);
            // The id is cleared before handleConnectFailure runs, which cancels the timer again
            // with a null id.
            operationId = null;
            handleConnectFailure();
        }
    };
    /**
     * Registered with PhoneStateController in operDraleRiaShowRunning. Ringing and off-hook both
     * queue message 6 on the DORVOTIX looper through notifyPhoneCallSwitch.
     */
    private OnPhoneStateChangedListener phoneStateListener = new OnPhoneStateChangedListener() {
        @Override
        public void onCallRing() {
            DraleRiaLog.info("ConnectionManager ", "phone is ring");
            notifyPhoneCallSwitch();
        }

        @Override
        public void onCallHook() {
            DraleRiaLog.info("ConnectionManager ", "phone is calling");
            // An empty config is treated like a standard model, so the switch is skipped only for
            // a present, non-standard car config.
            if (!carModeInfo.isPresent() || carModeInfo.get().isStandardModel()) {
                notifyPhoneCallSwitch();
            } else {
                DraleRiaLog.info("ConnectionManager ", "HMI no need switch to draleria UI");
            }
        }

        @Override
        public void onHangup() {
            DraleRiaLog.info("ConnectionManager ", "phone is onHangup");
        }
    };
    /**
     * Registered while the car UI runs, with a permission string, so only broadcasters holding
     * that permission reach it.
     */
    private final BroadcastReceiver powerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null && IntentWrapperUtils.hasAction(intent) && "huawei.intent.action.PG_EXTREME_ENABLE_FEATURE_ACTION".equals(intent.getAction())) {
                // The extra defaults to true, so a broadcast without "enable" does not disconnect.
                // Only an explicit false does.
                boolean isStartExtremeModeSwitch = IntentWrapperUtils.getBooleanExtra(intent, "enable", true);
                if (!isStartExtremeModeSwitch) {
                    DraleRiaLog.infoConcat("ConnectionManager ", "-connect:", "super power status, disconnect device");
                    notifyDisconnectCurrentDevice();
                }
            }
        }
    };

    /**
     * Listeners for device list and state changes. Each notify method below calls the matching
     * member on every registered callback, in the calling thread.
     */
    public interface Callback {
        void onBrandIconReceive(DeviceInfo deviceInfo);

        void onDeviceAdd(DeviceInfo deviceInfo);

        void onDeviceNameChanged(DeviceInfo deviceInfo);

        void onDeviceRemove(DeviceInfo deviceInfo);

        void onDeviceStatusChanged(DeviceInfo deviceInfo);
    }

    /**
     * Creates two looper threads. The connect, auth, display-start and timeout handlers share the
     * control looper, so their messages run one at a time in posting order. DORVOTIX commands get
     * their own looper, so a slow send to the car does not hold up connect handling.
     */
    private ConnectionManager() {
        DraleRiaLog.info("ConnectionManager ", "start ConnectionManager");
        // Priority 10 is Android's THREAD_PRIORITY_BACKGROUND value.
        this.controlThread = new HandlerThread("mdmp-ConnectionManager ", 10);
        // start must come before getLooper. getLooper blocks until the thread has prepared its
        // looper.
        this.controlThread.start();
        this.mainHandler = new ConnectOperHandler(this.controlThread.getLooper());
        this.authHandler = new AuthHandler(this.controlThread.getLooper());
        this.serviceHandler = new CarDorvotixStartDisplayHandler(this.controlThread.getLooper());
        this.timeoutHandler = new Handler(this.controlThread.getLooper());
        // DORVOTIX operations run on their own thread
        this.dorvotixThread = new HandlerThread("mdmp-dorvotix-ConnectionManager ", 10);
        this.dorvotixThread.start();
        Looper looper = this.dorvotixThread.getLooper();
        // getLooper returns null if the thread has already quit. dorvotixHandler then stays null, and
        // every method that posts to it checks for null and drops the request.
        if (looper != null) {
            this.dorvotixHandler = new CarDorvotixOperHandler(looper);
        }
    }

    /**
     * Idempotent through receiverRegistered, so repeated operDraleRiaShowRunning calls register
     * the receiver once.
     */
    private void registerPowerReceiver() {
        if (!this.receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("huawei.intent.action.PG_EXTREME_ENABLE_FEATURE_ACTION");
            CarApplication.getAppContext().registerReceiver(this.powerReceiver, filter, "com.huawei.powergenie.receiverPermission", null);
            this.receiverRegistered = true;
        }
    }

    /**
     * The method lock and the inner block lock the same class object. Java locks are reentrant, so
     * the inner block adds no second wait.
     */
    public static synchronized ConnectionManager getInstance() {
        ConnectionManager connectionManager;
        synchronized (ConnectionManager.class) {
            if (instance == null) {
                instance = new ConnectionManager();
            }
            connectionManager = instance;
        }
        return connectionManager;
    }

    /**
     * Builds the plugin channels and registers them with the DORVOTIX controller. restoreDisplay
     * releases and clears the same list.
     */
    public void syncAuthState() {
        CarDataChannelManager.getInstance().initPluginChannels();
        dorvotixControl.registerDataChannels(CarDataChannelManager.getInstance().getPluginChannels());
    }

    /**
     * Success needs both the flag and a session key; anything else goes to handleAuthFailure with
     * the optional PIN. On success the failure count resets, the key is stored on the device, and
     * the DORVOTIX connection starts.
     */
    public void remoteDeviceAuthResult(Bundle data) {
        boolean isUsbConnect;
        DraleRiaLog.info("ConnectionManager ", "remoteDeviceAuthResult enter");
        // A result that arrives after cleanup has cleared the device is reported and dropped, so
        // it cannot start DORVOTIX for no device.
        if (data == null || this.currentDevice == null) {
            DraleRiaLog.warn("ConnectionManager ", " auth result param is null!");
            ConnectTimeReporter.reportError(2, "auth param invalid");
            return;
        }
        boolean isAuthSuccess = BundleUtils2.getBoolean(data, "AUTHRESULT", false);
        byte[] sessionKey = BundleUtils2.getByteArray(data, "SESSIONKEY");
        String pin = data.getString("PIN");
        // A true flag with a missing key is still a failure. notifyAuthResult omits the key when
        // it is given null.
        if (!isAuthSuccess || sessionKey == null) {
            handleAuthFailure(pin);
            return;
        }
        DraleRiaLog.infoConcat("ConnectionManager ", "-connect::", " auth success");
        // Auth has succeeded, so the phone no longer waits for an unlock.
        PhoneSettingsUtil.enableWaitForUnlock(false);
        this.authFailCount = 0;
        this.authSuccess = true;
        this.currentDevice.setSessionKey(sessionKey);
        // Step 1 is shown only while the device status is non-zero.
        if (isDeviceConnecting()) {
            DraleRiaLog.info("ConnectionManager ", "show connecting dialog");
            updateConnectStep(1);
        }
        // Only connect type 6 keeps the Wi-Fi P2P group. Every other type removes it before DORVOTIX
        // connects.
        if (this.currentDevice.getScreenHeight() != 6) {
            isUsbConnect = false;
        } else {
            isUsbConnect = true;
        }
        if (!isUsbConnect) {
            AuthenUtils.removeWifiP2pGroup();
        }
        // The auth service is released before the DORVOTIX connect is started for the same device.
        this.authControl.disconnectAuthService();
        this.dorvotixControl.connect(this.currentDevice);
        ThemeConfigManager.getInstance().startThemeService();
    }

    /**
     * Handles a failed auth by device status. The failure that brings the count to 3 shows step 3
     * for connect type 6 and step 7 otherwise, then cleans up. Status 2 with no PIN resends auth,
     * shows step 5 and takes the count back down, so from 0 it goes to 1 and back to 0 and these
     * resends never add up. Status 2 with a PIN shows step 2 and reports. Status 3 resends. Status
     * 4 with no PIN resends and asks to connect again with the device model as PIN; with a PIN it
     * shows step 9 and reports. Any other status cleans up.
     */
    private void handleAuthFailure(String pin) {
        if (this.currentDevice == null) {
            return;
        }
        DraleRiaLog.infoConcat("ConnectionManager ", "-connect::", "auth fail,is discovery:" + this.currentDevice.getStatus());
        this.authFailCount++;
        if (this.authFailCount >= 3) {
            // The supplier delays building the message until the logger uses it.
            DraleRiaLog.infoLazy(() -> getAuthFailMessage());
            updateConnectStep(this.currentDevice.getScreenHeight() == 6 ? 3 : 7);
            cleanupConnection();
            return;
        }
        int status = this.currentDevice.getStatus();
        if (status != 2) {
            if (status == 3) {
                if (this.discoveryControl.hasSocket()) {
                    this.discoveryControl.sendAuth(true);
                }
            } else if (status != 4) {
                cleanupConnection();
            } else if (TextUtils.isEmpty(pin)) {
                if (this.discoveryControl.hasSocket()) {
                    this.discoveryControl.sendAuth(true);
                    DraleRiaLog.infoConcat("ConnectionManager ", "-connect::", "QR code auth fail");
                    notifyConnectDevice(this.currentDevice.getDeviceModel());
                }
            } else {
                DraleRiaLog.infoConcat("ConnectionManager ", "-connect::", "QR code connect fail");
                updateConnectStep(9);
                reportConnectFailure();
            }
        } else if (TextUtils.isEmpty(pin)) {
            if (this.discoveryControl.hasSocket()) {
                this.discoveryControl.sendAuth(true);
                updateConnectStep(5);
            }
            this.authFailCount--;
        } else {
            updateConnectStep(2);
            reportConnectFailure();
        }
    }

    /**
     * Fixed text for the lazy log call above.
     */
    private static String getAuthFailMessage() {
        return "ConnectionManager  auth fail count >= 3 ";
    }

    /**
     * Sends the reason as hex plus a generic fault report. Neither call clears the connection.
     */
    private void reportConnectFailure() {
        ConnectTimeReporter.reportError(2, Integer.toHexString(this.connectFailReason));
        FaultReporter.reportErrorType2();
    }

    /**
     * Requires currentDevice to be set. Returns false whenever wireless mode is off. With it on,
     * "3", "6", "7" or "1" pass. "2" passes only when AuthenUtils reports no virtual modem
     * support. Any other value, such as "5", fails.
     */
    private boolean isConnectAbilitySupported() {
        String connectAbility = this.currentDevice.getDetail("CONNECT_ABILITY_KEY");
        DraleRiaLog.info("ConnectionManager ", "connectAbility:" + connectAbility);
        boolean virtualModemAvail = "2".equals(connectAbility) && !AuthenUtils.isVirtualModemSupported();
        if (!DraleRiaUserConfig.WIRELESS_DRALERIA_MODE || (!supportedAbilities.contains(connectAbility) && !virtualModemAvail)) {
            return false;
        }
        return true;
    }

    /**
     * Safe to call when nothing is registered, which cleanupConnection relies on.
     */
    private void unregisterPowerReceiver() {
        if (this.receiverRegistered) {
            CarApplication.getAppContext().unregisterReceiver(this.powerReceiver);
            this.receiverRegistered = false;
        }
    }

    /**
     * Runs as the pending action once permission may have been granted. It checks again and
     * connects only if nothing more is needed. The only caller passes the same device twice.
     */
    private void startConnectDevice(DeviceInfo curDevice, DeviceInfo pendDevice) {
        if (!PermissionHelper.checkAndRequestConnectPermission(curDevice)) {
            DraleRiaLog.info("ConnectionManager ", "startConnectDevice result:" + startConnect(pendDevice));
        }
    }

    /**
     * Always started from a posted main-thread runnable. NEW_TASK is required because the context
     * is the application context. CLEAR_TOP drops any activities above an existing DialogActivity
     * in its task.
     */
    private static void showConnectDialog(DeviceInfo device) {
        Intent intent = new Intent(CarApplication.getAppContext(), DialogActivity.class);
        intent.putExtra("dev_info", device);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        IntentExEx.addHwFlags(intent, 16);
        ComponentUtils2.startActivitySafely(CarApplication.getAppContext(), intent);
    }

    /**
     * Runs on a TaskExecutor thread so that tearing down auth, nearby and DORVOTIX does not block
     * the caller. It takes the type as an int because currentDevice is cleared right after the
     * task is queued.
     */
    private void asyncDisconnectRemoteModule(int type) {
        DraleRiaLog.info("ConnectionManager ", "async disconnect remote module start");
        authControl.disconnectAuthService();
        discoveryControl.destroy();
        dorvotixControl.disconnectDevice(type);
        dorvotixControl.destroyConnect();
        DraleRiaLog.info("ConnectionManager ", "async disconnect remote module end");
    }

    /**
     * Requires currentDevice to be set. Acts only when the allow flag is present and the reminder
     * is "2" or "3": the reminder is reset to "0", and an allow flag of "true" is turned off and
     * broadcast if the phone no longer agrees. When the channel is missing, obnoLioOn stays false,
     * so a "true" flag is also turned off.
     */
    private void handleObnoLioSetting() {
        String allowObnoLio = currentDevice.getDetail("allowObnoLio");
        if (TextUtils.isEmpty(allowObnoLio)) {
            DraleRiaLog.info("ConnectionManager ", "wrong type");
            return;
        }
        String reminder = currentDevice.getDetail("obnoLioReminder");
        if ("2".equals(reminder) || "3".equals(reminder)) {
            currentDevice.putDetail("obnoLioReminder", "0");
            boolean obnoLioOn = false;
            try {
                obnoLioOn = CarDataChannelManager.getInstance().getObnoLioMgr().getIsAgreeOnPhone();
            } catch (CarChannelNotFoundException e) {
                DraleRiaLog.error("ConnectionManager ", "get internet mrg error");
            }
            if (Boolean.parseBoolean(allowObnoLio) && !obnoLioOn) {
                currentDevice.putDetail("allowObnoLio", String.valueOf(false));
                BroadcastUtil.sendUserObnoLio(false);
            }
        }
    }

    /**
     * Failure of the nearby start runs the whole failure path before returning false. Otherwise
     * status 2 marks connecting. A paired device shows step 1 and requests auth without a PIN. An
     * unpaired type-2 device with no model shows the PIN dialog (step 5); with a model, it uses
     * the model as the PIN. Other unpaired devices start no auth request here.
     */
    private boolean connectDevice() {
        if (currentDevice == null) {
            return false;
        }
        if (!discoveryControl.startNearbyConnect(currentDevice)) {
            DraleRiaLog.warn("ConnectionManager ", "connectDevice connect error!");
            handleConnectFailure();
            return false;
        }
        Settings.Global.putInt(CarApplication.getAppContext().getContentResolver(), "draleria_running_status", 2);
        if (DeviceInfoManager.getInstance().isPaired(currentDevice.getHashedDeviceId())) {
            updateConnectStep(1);
            notifyConnectDevice(null);
        } else if (currentDevice.getScreenHeight() == 2) {
            if (TextUtils.isEmpty(currentDevice.getDeviceModel())) {
                DraleRiaLog.info("ConnectionManager ", "connectDevice show pin dialog");
                updateConnectStep(5);
            } else {
                updateConnectStep(1);
                notifyConnectDevice(currentDevice.getDeviceModel());
            }
        }
        return true;
    }

    /**
     * Resets the auth fields, the running status and the Wi-Fi mode before the device check. These
     * always reset, even with no current device. The running status is read before 0 is written,
     * so media controllers are released only when status 1 was set by operDraleRiaShowRunning.
     */
    public synchronized void cleanupConnection() {
        this.authFailCount = 0;
        this.connectFailReason = 0;
        this.authSuccess = false;
        // Called before the device is cleared, because saveLastModelId reads the model id from
        // currentDevice.
        saveLastModelId();
        // Controllers are released only when status 1 was set, not for connecting (2) or idle (0).
        if (Settings.Global.getInt(CarApplication.getAppContext().getContentResolver(), "draleria_running_status", 0) == 1) {
            ExternalUtils.releaseMediaControllers();
        }
        Settings.Global.putInt(CarApplication.getAppContext().getContentResolver(), "draleria_running_status", 0);
        // The Wi-Fi mode given back here pairs with 3006, which operDraleRiaShowRunning requests.
        CarWifiAdapter.getInstance().requestWifiMode(3007);
        ConnectNotificationManager.getInstance().cleanNotification();
        if (currentDevice == null) {
            DraleRiaLog.warn("ConnectionManager ", "current connect device is ");
            return;
        }
        unregisterPowerReceiver();
        ActivityOrderControl.getInstance().clearAll();
        bluetoothManager.unregisterSwitchReceiver();
        handleObnoLioSetting();
        // updateConnectStep stores the last dialog step in the screen-width field, so 14 means
        // that step was the last one shown.
        if (currentDevice.getScreenWidth() == 14) {
            BroadcastUtil.sendCloseDialog(CarApplication.getAppContext(), "wifi_ap", true);
        }
        operationDisconnectDevice();
    }

    /**
     * Requires currentDevice to be set, which cleanupConnection has just checked. Version 1 is
     * written before the save, so a paired device is stored with state 1 and not the running state
     * 4. The type is read before the device is cleared, and the bonding cancel, listener removal
     * and module-id release all still use the old device. A reconnect is retried only when the
     * phone flag is set.
     */
    private void operationDisconnectDevice() {
        DraleRiaLog.info("ConnectionManager ", "operationDisconnectDevice start");
        ThemeConfigManager.releaseInstance();
        currentDevice.setVersion(1);
        if (DeviceInfoManager.getInstance().isPaired(currentDevice.getHashedDeviceId())) {
            DeviceInfoManager.getInstance().saveOrUpdateDevice(currentDevice);
        }
        DeviceInfoManager.getInstance().unregisterLaunchReceiver();
        int type = currentDevice.getScreenHeight();
        TaskExecutor.getInstance().execute(() -> asyncDisconnectRemoteModule(type));
        FpsControlManager.onDeviceInfoReceived(currentDevice);
        recycleBrandIconBitmap();
        DataSocketManager.getInstance().closeClients();
        DataSocketManager.getInstance().unregister();
        SocketDataChannel.release();
        FenreZaWrapper.getInstance().clearTraceIds();
        FenreZaWrapper.release();
        bluetoothManager.unregisterPeerReceiver();
        bluetoothManager.unregisterFindDeviceTimeoutRunnable();
        bluetoothManager.cancelBonding(currentDevice.getHashedDeviceName(), null);
        BetaVersionFloatWindowManager.destroy();
        MiveNiaValidator.destroy();
        DeviceProfileManager.getInstance().clearParams();
        AppOrderManager.getInstance().unregisterListener(currentDevice.getHashedDeviceId());
        setCurrentDevice(null);
        setBrandIcon(null);
        CarSessionManager.getInstance().releaseDeviceModuleId();
        if (this.phoneConnected) {
            ActiveReconnectManager.getInstance().retryReconnect();
        }
        DraleRiaLog.info("ConnectionManager ", "operationDisconnectDevice end");
    }

    /**
     * Synchronized with handleBrandIcon and getBrandIconDrawable, so a bitmap is not recycled
     * while another thread decodes or wraps it.
     */
    private synchronized void recycleBrandIconBitmap() {
        DraleRiaLog.info("ConnectionManager ", "recycleBrandIconBitmap");
        if (brandIconBitmap != null && !brandIconBitmap.isRecycled()) {
            DraleRiaLog.info("ConnectionManager ", "bitmap recycle");
            brandIconBitmap.recycle();
            brandIconBitmap = null;
        }
    }

    /**
     * Empty when no device is current or the device has no brand detail.
     */
    public Optional<String> getCarBrand() {
        DeviceInfo deviceInfo = this.currentDevice;
        if (deviceInfo != null) {
            return Optional.ofNullable(deviceInfo.getDetail("CAR_BRAND"));
        }
        return Optional.empty();
    }

    /**
     * Missing parts become empty strings, so a car with only a brand gives " " plus the brand.
     */
    public String getCarDisplayName() {
        return getCarModeId().orElse("") + " " + getCarBrand().orElse("");
    }

    /**
     * A null id cancels any pending timeout. Another id cancels only a timeout started with that
     * id. onBluetoothSwitchOn cancels with the same "open bluetooth switch" id that startConnect
     * used.
     */
    public void cancelConnectTimeout(String id) {
        if (id == null || id.equals(this.operationId)) {
            this.timeoutHandler.removeCallbacks(this.connectTimeoutTask);
            this.operationId = null;
        }
    }

    /**
     * The app-list files are deleted for any id. The user-disconnect mark and the report happen
     * only when the id is the current device, and this method does not disconnect it itself.
     */
    public void removeDevice(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            DraleRiaLog.info("ConnectionManager ", "removeDevice param is invalid");
            return;
        }
        AuthenUtils.deleteAppListFiles(deviceId);
        DraleRiaLog.info("ConnectionManager ", "removeDevice");
        DeviceInfo deviceInfo = this.currentDevice;
        if (deviceInfo != null && deviceId.equals(deviceInfo.getHashedDeviceId())) {
            CommonUtil.setUserActiveDisconnect();
            ConnectTimeReporter.reportDisconnect(3);
        }
        DeviceInfoManager.getInstance().removeDeviceById(deviceId);
    }

    /**
     * Empty when no device is current, the details map is null, or the key has no value.
     */
    public Optional<String> getCarModeId() {
        Map<String, String> details;
        DeviceInfo deviceInfo = this.currentDevice;
        if (!(deviceInfo == null || (details = deviceInfo.getDetails()) == null)) {
            return Optional.ofNullable(details.get(KEY_AUINT_MODEL_ID));
        }
        return Optional.empty();
    }

    /**
     * Accepts only type 1 or 2 with a non-empty id and bytes. The old picture is recycled before
     * decoding, so bad data leaves carPicture null. The bytes are stored in DeviceInfoManager only
     * after a successful decode.
     */
    public void setCarPicture(byte[] bytes, int type, String id) {
        if (TextUtils.isEmpty(id)) {
            DraleRiaLog.warn("ConnectionManager ", "id is null.");
        } else if (bytes == null || bytes.length == 0) {
            DraleRiaLog.warn("ConnectionManager ", "picture is null or not exist");
        } else if (type == 1 || type == 2) {
            Bitmap bitmap = this.carPicture;
            if (bitmap != null && !bitmap.isRecycled()) {
                this.carPicture.recycle();
                this.carPicture = null;
            }
            try {
                this.carPicture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (IllegalArgumentException e) {
                DraleRiaLog.error("ConnectionManager ", "bitmapFactory decodeByteArray wrong");
            }
            if (this.carPicture == null) {
                DraleRiaLog.warn("ConnectionManager ", "get car picture error, null bitmap!");
                return;
            }
            DraleRiaLog.info("ConnectionManager ", "get bitmap success,height:" + this.carPicture.getHeight() + ",width:" + this.carPicture.getWidth() + ",size:" + this.carPicture.getByteCount());
            DeviceInfoManager.getInstance().setCarPicture(bytes, type, id);
        } else {
            DraleRiaLog.warn("ConnectionManager ", "picture type is wrong");
        }
    }

    /**
     * Builds a type-3 auth message from the UTF-8 auth bytes and stamps it with the current time.
     * It adds failure reason 2101 for a current, unconnected status-1 device outside a manual
     * reconnect. The result is handed to setPendingData, not sent directly. A JSON error keeps
     * whatever was put before it.
     */
    public void sendThroughAuthData(Bundle customData) {
        if (customData == null) {
            DraleRiaLog.warn("ConnectionManager ", " through auth data is null!");
            return;
        }
        byte[] authData = BundleUtils2.getByteArray(customData, "AUTHDATA");
        if (authData == null) {
            DraleRiaLog.warn("ConnectionManager ", " through auth data is null!");
            return;
        }
        Optional<JSONObject> buildOptData = AuthenUtils.buildAuthSendData(3, new String(authData, CommonUtil.UTF8));
        if (buildOptData.isPresent()) {
            JSONObject authOperObj = buildOptData.get();
            try {
                authOperObj.put("oper_stamp", System.currentTimeMillis());
                DraleRiaLog.infoConcat("ConnectionManager ", "-connect:", "send auth stamp:" + authOperObj.optLong("oper_stamp"));
                DeviceInfo deviceInfo = this.currentDevice;
                if (deviceInfo != null && !deviceInfo.isConnected() && !this.discoveryControl.isManualReconnect() && this.currentDevice.getStatus() == 1) {
                    DraleRiaLog.info("ConnectionManager ", "ConnectionManager sendAuthData put reason");
                    authOperObj.put("connect_failed_reason", 2101);
                }
            } catch (JSONException e) {
                DraleRiaLog.warn("ConnectionManager ", " set auth oper stamp exception");
            }
            this.discoveryControl.setPendingData(authOperObj.toString().getBytes(CommonUtil.UTF8));
        }
    }

    /**
     * Returns false for null or empty data. Otherwise it returns the controller's own send result.
     */
    public boolean sendDataToCar(int type, byte[] tlv) {
        if (tlv == null || tlv.length == 0) {
            DraleRiaLog.warn("ConnectionManager ", "error data");
            return false;
        }
        DorvotixConnectControl dorvotixConnectControl = this.dorvotixControl;
        if (dorvotixConnectControl == null) {
            return false;
        }
        boolean result = dorvotixConnectControl.sendData(type, tlv);
        DraleRiaLog.info("ConnectionManager ", "send data to car,type=" + type + ",result=" + result);
        return result;
    }

    /**
     * Null and empty input both fall through to the final warning. The previous icon is recycled
     * first. What gets stored is the decoded bitmap encoded again by CommonUtil, not the raw
     * input.
     */
    public synchronized void handleBrandIcon(byte[] bytes) {
        if (bytes != null) {
            if (bytes.length != 0) {
                if (currentDevice == null) {
                    DraleRiaLog.warn("ConnectionManager ", "current device is null");
                    return;
                }
                recycleBrandIconBitmap();
                try {
                    brandIconBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } catch (IllegalArgumentException e) {
                    DraleRiaLog.error("ConnectionManager ", "handleBrandIcon bitmapFactory decodeByteArray wrong");
                }
                if (brandIconBitmap == null || brandIconBitmap.isRecycled()) {
                    DraleRiaLog.warn("ConnectionManager ", "handleBrandIcon get brand icon error, null bitmap");
                    return;
                }
                DraleRiaLog.info("ConnectionManager ", "handleBrandIcon: get bitmap success,height:" + brandIconBitmap.getHeight() + ",width:" + brandIconBitmap.getWidth() + ",size:" + brandIconBitmap.getByteCount());
                DeviceInfoManager.getInstance().setBrandIconParams(CommonUtil.bitmapToBytes(brandIconBitmap), currentDevice.getHashedDeviceId());
                return;
            }
        }
        DraleRiaLog.warn("ConnectionManager ", "handleBrandIcon bytes is null");
    }

    /**
     * The command is sent on whatever thread calls this; notifyCommandToCar queues it on the
     * DORVOTIX looper. A successful type-46 send also broadcasts that multi-audio is on.
     */
    public void sendCommandToCar(Bundle msgData) {
        if (msgData == null) {
            DraleRiaLog.warn("ConnectionManager ", "send command to car param is null!");
            return;
        }
        byte[] command = BundleUtils2.getByteArray(msgData, "command");
        if (command == null) {
            DraleRiaLog.warn("ConnectionManager ", "send command to car param is null!");
            return;
        }
        int type = BundleUtils2.getInt(msgData, "data_type");
        DorvotixConnectControl dorvotixConnectControl = this.dorvotixControl;
        if (dorvotixConnectControl != null) {
            boolean result = dorvotixConnectControl.sendData(type, command);
            DraleRiaLog.info("ConnectionManager ", "send data to car,type=" + type + ",result=" + result);
            if (type == 46 && result) {
                BroadcastUtil.sendMultiAudio(true);
            }
        }
    }

    /**
     * The auth controller is set up before it connects to its service.
     */
    public final void initAuthentication() {
        DraleRiaLog.info("ConnectionManager ", "initAuthentication");
        this.authControl.initAuthentication();
        this.authControl.connectAuthService();
    }

    /**
     * Discovery is set up before DORVOTIX. startConnect calls this for each new connection.
     */
    public void initControllers() {
        initDiscoveryControl();
        initDorvotixControl();
    }

    /**
     * Resumes only the Bluetooth-wait path of startConnect (status 4): it cancels that 10-second
     * timeout and connects. The switch receiver is unregistered in every case.
     */
    public void onBluetoothSwitchOn() {
        DeviceInfo deviceInfo = this.currentDevice;
        if (deviceInfo != null && deviceInfo.getStatus() == 4) {
            cancelConnectTimeout("open bluetooth switch");
            connectDevice();
        }
        bluetoothManager.unregisterSwitchReceiver();
    }

    public void initDorvotixControl() {
        DraleRiaLog.info("ConnectionManager ", "initDorvotixControl");
        this.dorvotixControl.createAdapter();
    }

    /**
     * ConfigFlags.USE_UUID picks whether sessions are keyed by UUID or by hashed device id.
     */
    private String getDeviceKey(DeviceInfo deviceInfo) {
        if (ConfigFlags.USE_UUID) {
            return deviceInfo.getUuid();
        }
        return deviceInfo.getHashedDeviceId();
    }

    /**
     * Clearing the device also sets the session module id to the empty string.
     */
    public void setCurrentDevice(DeviceInfo deviceInfo) {
        this.currentDevice = deviceInfo;
        CarSessionManager.getInstance().setModuleId(deviceInfo == null ? "" : getDeviceKey(deviceInfo));
    }

    public void initDiscoveryControl() {
        DraleRiaLog.info("ConnectionManager ", "initDiscoveryControl");
        this.discoveryControl.initConnectControl();
    }

    /**
     * Recycles the current car picture before replacing it with the given bitmap.
     * operationDisconnectDevice passes null to drop it.
     */
    public void setBrandIcon(Bitmap brandIcon) {
        Bitmap bitmap = this.carPicture;
        if (bitmap != null && !bitmap.isRecycled()) {
            this.carPicture.recycle();
        }
        this.carPicture = brandIcon;
    }

    /**
     * Nothing is written when the current device has no model id, so the stored value keeps the
     * previous car's id.
     */
    public void saveLastModelId() {
        if (!getCarModeId().isPresent()) {
            DraleRiaLog.warn("ConnectionManager ", "getModelId is null");
            return;
        }
        this.lastModelId = getCarModeId().get();
        SettingsHelper.putString(LAST_CONNECT_DEVICE_MODEL_ID_KEY, this.lastModelId);
    }

    /**
     * False with no device or with status 0. Any other status counts as connecting.
     */
    public boolean isDeviceConnecting() {
        DeviceInfo deviceInfo = this.currentDevice;
        return !(deviceInfo == null || deviceInfo.getStatus() == 0);
    }

    /**
     * With no PIN, it runs plain authentication for the current device; with a PIN, it runs
     * binding with that PIN.
     */
    public void startAuthRemoteDevice(Bundle msgData) {
        if (msgData == null) {
            DraleRiaLog.warn("ConnectionManager ", " set auth data is null!");
            return;
        }
        DeviceInfo deviceInfo = this.currentDevice;
        if (deviceInfo == null) {
            DraleRiaLog.warn("ConnectionManager ", " startAuthRemoteDevice current connect device is null!");
            return;
        }
        String pinCode = BundleUtils2.getString(msgData, "PIN");
        if (TextUtils.isEmpty(pinCode)) {
            this.authControl.startAuthentication(deviceInfo.getHashedDeviceId());
        } else {
            this.authControl.startBinding(deviceInfo.getHashedDeviceId(), pinCode);
        }
        CommonUtil.initLauncherData();
    }

    /**
     * Returns false without side effects when the device is null or another one is current.
     */
    public boolean startConnect(DeviceInfo deviceInfo) {
        if (deviceInfo == null || currentDevice != null) {
            DraleRiaLog.warn("ConnectionManager ", "params is null or current connecting.....");
            return false;
        }
        initControllers();
        String carId = deviceInfo.getDetail("CAR_MODE_ID");
        // Only an eight-character id is used, and its first six characters become the module id,
        // so "ABCDEF12" gives "ABCDEF".
        if (!TextUtils.isEmpty(carId) && carId.length() == 8) {
            CarSessionManager.getInstance().setDeviceModuleId(carId.substring(0, 6));
            this.carModeInfo = CarConfigFactory.createCarConfig(carId);
        }
        // Status 1 stores the device and returns without a nearby connect or auth.
        if (deviceInfo.getStatus() == 1) {
            DraleRiaLog.info("ConnectionManager ", " no perception connect ");
            setCurrentDevice(deviceInfo);
            ConnectTimeReporter.setReportType(2);
            return true;
        }
        // For a stored device, the saved record becomes current and takes the incoming details,
        // type, model and status, so stored pairing data is kept. Its screen width (last dialog
        // step) is copied before the record becomes current.
        DeviceInfo trustedDevice = DeviceInfoManager.getInstance().findDeviceById(deviceInfo.getHashedDeviceId());
        if (trustedDevice != null) {
            trustedDevice.setScreenWidth(deviceInfo.getScreenWidth());
            setCurrentDevice(trustedDevice);
            currentDevice.putAllDetails(deviceInfo.getDetails());
            currentDevice.setScreenHeight(deviceInfo.getScreenHeight());
            currentDevice.setDeviceModel(deviceInfo.getDeviceModel());
            currentDevice.setStatus(deviceInfo.getStatus());
            DraleRiaLog.infoConcat("ConnectionManager ", "-connect::", "trust peer device:" + CommonUtil.maskNumber(currentDevice.getAddress()) + ",is auto connect:" + trustedDevice.isConnected());
            ConnectTimeReporter.setReportType(1);
        } else {
            // An unknown device locks the map card position and is used as given.
            MapCardPositionMgr.getInstance().setPositionLocked(true);
            setCurrentDevice(deviceInfo);
            DraleRiaLog.infoConcat("ConnectionManager ", "-connect::", "new device:" + CommonUtil.maskNumber(currentDevice.getAddress()));
            ConnectTimeReporter.setReportType(0);
        }
        DraleRiaLog.infoConcat("ConnectionManager ", "-connect::", "device id:" + CommonUtil.maskNumber(currentDevice.getHashedDeviceId()));
        // When status 4 is set and Bluetooth is off, it arms a 10-second timeout, waits for the
        // switch through onBluetoothSwitchOn and returns enableBluetooth's result.
        if (deviceInfo.getStatus() != 4 || this.bluetoothManager.isBluetoothEnabled()) {
            return connectDevice();
        }
        startConnectTimeout(10000L, "open bluetooth switch");
        this.bluetoothManager.registerSwitchReceiver();
        return this.bluetoothManager.enableBluetooth();
    }

    /**
     * Unpacks the service that notifyStartDeviceService stored under "DEVICESERVICE" and starts it
     * on the DORVOTIX controller.
     */
    public void startDeviceService(Bundle msgData) {
        if (msgData == null) {
            DraleRiaLog.warn("ConnectionManager ", "start device services param is null!");
            return;
        }
        Optional service = BundleUtils2.getParcelable(msgData, "DEVICESERVICE");
        if (!service.isPresent()) {
            DraleRiaLog.warn("ConnectionManager ", "start device services param is null!");
            return;
        }
        DMSDPDeviceService dorvotixDeviceService = (DMSDPDeviceService) service.get();
        boolean ret = dorvotixControl.startService(dorvotixDeviceService);
        DraleRiaLog.infoConcat("ConnectionManager ", "-connect:", "start device services " + dorvotixDeviceService.getServiceType() + " result:" + ret);
    }

    /**
     * False with no current device. Otherwise it asks DeviceInfoManager whether the hashed id is
     * paired.
     */
    public boolean isCurrentDeviceTrusted() {
        DeviceInfo deviceInfo = this.currentDevice;
        if (deviceInfo == null) {
            return false;
        }
        return DeviceInfoManager.getInstance().isPaired(deviceInfo.getHashedDeviceId());
    }

    /**
     * Mirror of startDeviceService for stopping a service.
     */
    public void stopDeviceService(Bundle msgData) {
        if (msgData == null) {
            DraleRiaLog.warn("ConnectionManager ", "stop device services param is null!");
            return;
        }
        Optional service = BundleUtils2.getParcelable(msgData, "DEVICESERVICE");
        if (!service.isPresent()) {
            DraleRiaLog.warn("ConnectionManager ", "dorvotix device service is null");
            return;
        }
        DMSDPDeviceService dorvotixDeviceService = (DMSDPDeviceService) service.get();
        boolean ret = dorvotixControl.stopService(dorvotixDeviceService);
        DraleRiaLog.info("ConnectionManager ", "stop device services " + dorvotixDeviceService.getServiceType() + " result:" + ret);
    }

    /**
     * Sends update code 202 to the display service; switchToDraleRia sends 203. Both do nothing
     * when there is no display service.
     */
    public void switchToCarUi() {
        DMSDPDeviceService service = dorvotixControl.getDisplayService();
        if (service == null) {
            DraleRiaLog.warn("ConnectionManager ", "switch to car ui, but display service is null");
            return;
        }
        DraleRiaLog.info("ConnectionManager ", "switch to car ui result=" + dorvotixControl.updateService(service, 202));
    }

    public void switchToDraleRia() {
        DMSDPDeviceService service = dorvotixControl.getDisplayService();
        if (service == null) {
            DraleRiaLog.warn("ConnectionManager ", "display service is null");
            return;
        }
        DraleRiaLog.info("ConnectionManager ", "switch to draleria result=" + dorvotixControl.updateService(service, 203));
    }

    /**
     * Undoes syncAuthState: the plugin channels are released from DORVOTIX and then cleared.
     */
    public void restoreDisplay() {
        dorvotixControl.releaseDataChannels(CarDataChannelManager.getInstance().getPluginChannels());
        CarDataChannelManager.getInstance().clearPluginChannels();
    }

    /**
     * Messages 4 and 5 are posted only while a device is current, so late channel events after
     * cleanup are dropped.
     */
    public void notifyAuthChannelDisconnect() {
        DraleRiaLog.info("ConnectionManager ", "notifyAuthChannelDisconnect");
        if (currentDevice == null) {
            DraleRiaLog.warn("ConnectionManager ", "no current connect device");
        } else {
            mainHandler.obtainMessage(4).sendToTarget();
        }
    }

    public void notifyAuthChannelException() {
        DraleRiaLog.info("ConnectionManager ", "notifyAuthChannelException");
        if (currentDevice == null) {
            DraleRiaLog.warn("ConnectionManager ", "no current connect device");
        } else {
            mainHandler.obtainMessage(5).sendToTarget();
        }
    }

    /**
     * The Bundle keys match those that remoteDeviceAuthResult reads. A success runs at once. A
     * failure waits 200 ms on the control looper.
     */
    public void notifyAuthResult(boolean result, byte[] sessionKey, String pinCode) {
        Message msg = authHandler.obtainMessage(5);
        msg.getData().putBoolean("AUTHRESULT", result);
        if (sessionKey != null) {
            msg.getData().putByteArray("SESSIONKEY", sessionKey);
        }
        if (!TextUtils.isEmpty(pinCode)) {
            msg.getData().putString("PIN", pinCode);
        }
        if (result) {
            msg.sendToTarget();
        } else {
            authHandler.sendMessageDelayed(msg, 200L);
        }
    }

    /**
     * The keys "command" and "data_type" match those that sendCommandToCar reads, so the send runs
     * on the DORVOTIX looper.
     */
    public void notifyCommandToCar(int dataType, byte[] command) {
        Handler handler = dorvotixHandler;
        if (handler == null) {
            DraleRiaLog.warn("ConnectionManager ", "notifyCommandToCar mDorvotixHandler is null");
            return;
        }
        Message msg = handler.obtainMessage(2);
        msg.getData().putByteArray("command", command);
        msg.getData().putInt("data_type", dataType);
        msg.sendToTarget();
    }

    /**
     * Posts message 2 only while a device is current.
     */
    public void notifyConnectException() {
        DraleRiaLog.info("ConnectionManager ", "notifyConnectExpection");
        if (currentDevice == null) {
            DraleRiaLog.warn("ConnectionManager ", "no current connect device");
        } else {
            mainHandler.obtainMessage(2).sendToTarget();
        }
    }

    /**
     * The id is checked again by handleDisconnectDevice when the message runs, so if the device is
     * replaced before then, the new one is not torn down.
     */
    public void notifyDisconnectCurrentDevice() {
        DraleRiaLog.info("ConnectionManager ", "notifyDisconnectCurrentDevice");
        DeviceInfo deviceInfo = this.currentDevice;
        if (deviceInfo == null) {
            DraleRiaLog.warn("ConnectionManager ", "disconnect no current connect device");
            return;
        }
        String deviceId = deviceInfo.getHashedDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            DraleRiaLog.info("ConnectionManager ", "device id is empty");
            return;
        }
        Message msg = mainHandler.obtainMessage(1);
        msg.getData().putString("DEVICE", deviceId);
        msg.sendToTarget();
    }

    /**
     * Skips a callback that is already registered, so it is not notified twice.
     */
    public void addCallback(Callback callback) {
        if (!this.callbacks.contains(callback)) {
            this.callbacks.add(callback);
        }
    }

    /**
     * Ignores ids that are not the current device, then queues the same message 1 as
     * notifyDisconnectCurrentDevice.
     */
    public void notifyDisconnectDevice(String deviceId) {
        DraleRiaLog.infoConcat("ConnectionManager ", "-connect::", "notifyDisconnectDevice");
        if (TextUtils.isEmpty(deviceId)) {
            DraleRiaLog.warn("ConnectionManager ", "disconnect deviceId is empty");
            return;
        }
        DeviceInfo deviceInfo = this.currentDevice;
        if (deviceInfo == null || !deviceId.equals(deviceInfo.getHashedDeviceId())) {
            DraleRiaLog.warn("ConnectionManager ", "disconnect no current connect device");
            return;
        }
        Message msg = mainHandler.obtainMessage(1);
        msg.getData().putString("DEVICE", deviceId);
        msg.sendToTarget();
    }

    /**
     * The version field holds the state. State 4 also records the time and the car display's size
     * and density. A missing or "notsupport" brand resets the exit-app icon. A rename happens only
     * when the save returns true and the brand name is present and not "notsupport".
     */
    public void updateDeviceState(int state) {
        DeviceInfo deviceInfo = this.currentDevice;
        if (deviceInfo == null) {
            return;
        }
        deviceInfo.setVersion(state);
        if (state == 4) {
            this.currentDevice.setTimestamp(System.currentTimeMillis());
            this.currentDevice.setDeviceType(CarDisplayUtils.getRawWidth());
            this.currentDevice.setRawHeight(CarDisplayUtils.getRawHeight());
            this.currentDevice.setScreenScale(CarDisplayUtils.getCarDisplayDensity());
        }
        String brandStr = this.currentDevice.getDetail("CAR_BRAND");
        if ("notsupport".equals(brandStr) || TextUtils.isEmpty(brandStr)) {
            DraleRiaLog.info("ConnectionManager ", "not support brand icon,so update exit icon name to default");
            AppsCustomManager.getInstance().updateNamesOrIcons(LauncherModel.AppUpdateState.UPDATE_ICON);
        }
        String brandName = AuthenUtils.getBrandName(this.currentDevice);
        if (DeviceInfoManager.getInstance().saveOrUpdateDevice(this.currentDevice) && !TextUtils.isEmpty(brandName)) {
            if ("notsupport".equals(this.currentDevice.getDetail("CAR_BRAND")) || "notsupport".equals(brandName)) {
                DraleRiaLog.info("ConnectionManager ", "not support brand");
            } else {
                DeviceInfoManager.getInstance().renameDevice(this.currentDevice.getHashedDeviceId(), brandName);
            }
        }
    }

    /**
     * Posts message 3 to the control looper.
     */
    public void notifyConnectComplete() {
        mainHandler.obtainMessage(3).sendToTarget();
    }

    /**
     * The car's display link was dropped, so the current device is disconnected.
     */
    public void notifyDeviceUnlinked() {
        notifyDisconnectCurrentDevice();
    }

    /**
     * Tells the third-party apps that the car UI has started.
     */
    public void notifyThirdAppStatus() {
        ThirdAppControllerUtil.notificationThirdApp(1);
    }

    /**
     * Once auth has succeeded, the nearby link is no longer needed and is closed. Before that, the
     * disconnect is ignored.
     */
    public void handleAuthChannelDisconnect() {
        if (this.authSuccess) {
            DraleRiaLog.info("ConnectionManager ", "authChannelDisconnect auth success disconnect nearby");
            this.discoveryControl.destroy();
        }
    }

    /**
     * Posts message 5 to the DORVOTIX looper. It is dropped when that handler does not exist.
     */
    public void notifyInCarUi() {
        Handler handler = dorvotixHandler;
        if (handler == null) {
            DraleRiaLog.warn("ConnectionManager ", "notifyInCarUi mDorvotixHandler is null");
            return;
        }
        handler.obtainMessage(5).sendToTarget();
    }

    /**
     * Before auth success, losing the auth channel counts as a connect failure.
     */
    public void handleAuthChannelException() {
        if (this.authSuccess) {
            DraleRiaLog.info("ConnectionManager ", "authChannelExceptionHandler destroy nearby connection");
            this.discoveryControl.destroy();
            return;
        }
        handleConnectFailure();
    }

    /**
     * Posts message 6 to the DORVOTIX looper, the same message that both phone-state callbacks
     * use.
     */
    public void notifyPhoneCallSwitch() {
        Handler handler = dorvotixHandler;
        if (handler == null) {
            DraleRiaLog.warn("ConnectionManager ", "mDorvotixHandler is null");
            return;
        }
        handler.obtainMessage(6).sendToTarget();
    }

    /**
     * Fans out to every registered callback in the calling thread.
     */
    public void notifyDeviceAdd(DeviceInfo deviceInfo) {
        for (Callback callback : this.callbacks) {
            callback.onDeviceAdd(deviceInfo);
        }
    }

    /**
     * Codes 3 and 2 both carry the bytes under "AUTHDATA", the key that setAuthData and
     * sendThroughAuthData read.
     */
    public void notifyAuthDataReceived(byte[] authData) {
        Message msg = authHandler.obtainMessage(3);
        msg.getData().putByteArray("AUTHDATA", authData);
        msg.sendToTarget();
    }

    public void notifyThroughAuthData(byte[] authData) {
        Message msg = authHandler.obtainMessage(2);
        msg.getData().putByteArray("AUTHDATA", authData);
        msg.sendToTarget();
    }

    public void notifyDeviceRemove(DeviceInfo deviceInfo) {
        for (Callback callback : this.callbacks) {
            callback.onDeviceRemove(deviceInfo);
        }
    }

    /**
     * After notifying, the paired-device state is pushed to Wi-Fi only when no device is current.
     */
    public void notifyDeviceStatusChanged(DeviceInfo deviceInfo) {
        for (Callback callback : this.callbacks) {
            callback.onDeviceStatusChanged(deviceInfo);
        }
        if (currentDevice != null) {
            return;
        }
        if (DeviceInfoManager.getInstance().hasPairedDevice()) {
            CarWifiAdapter.getInstance().setPairedDeviceExist(DeviceInfoManager.getInstance().hasPairedDevice());
        } else {
            CarWifiAdapter.getInstance().clearPairedDeviceState();
        }
    }

    /**
     * Reads the stored bitmap by id, not the in-memory brand icon.
     */
    public Optional<Bitmap> getBrandIcon(@NonNull String deviceId) {
        return DeviceInfoManager.getInstance().getCarBitmap(deviceId);
    }

    public void addDisplayCallback(DisplayStatusChangeCallback callback) {
        this.dorvotixControl.addDisplayCallback(callback);
    }

    public void removeDisplayCallback(DisplayStatusChangeCallback callback) {
        this.dorvotixControl.removeDisplayCallback(callback);
    }

    /**
     * Never empty unless CarConfigFactory returns an empty Optional in startConnect.
     */
    public Optional<CarConfig> getCarModeInfo() {
        return this.carModeInfo;
    }

    /**
     * Only UPDATE_ICON notifies callbacks, and they get currentDevice, which may be null.
     */
    public void updateExitAppIcon(LauncherModel.AppUpdateState updateState) {
        DraleRiaLog.info("ConnectionManager ", "update exit app icon or name");
        AppsCustomManager.getInstance().updateNamesOrIcons(updateState);
        if (updateState == LauncherModel.AppUpdateState.UPDATE_ICON) {
            for (Callback callback : this.callbacks) {
                callback.onBrandIconReceive(this.currentDevice);
            }
        }
    }

    /**
     * Registers the service channels; pauseDisplayStatus releases the same list.
     */
    public void resumeDisplayStatus() {
        dorvotixControl.registerDataChannels(CarDataChannelManager.getInstance().getServiceChannels());
    }

    public void pauseDisplayStatus() {
        dorvotixControl.releaseDataChannels(CarDataChannelManager.getInstance().getServiceChannels());
    }

    /**
     * May be null. Callers that use it more than once should keep a local copy.
     */
    public DeviceInfo getCurrentDevice() {
        return this.currentDevice;
    }

    /**
     * Whether a car is current (connecting or connected).
     *
     * @return true while a device is current
     */
    public boolean isConnected() {
        return this.currentDevice != null;
    }

    public void notifyDeviceNameChanged(DeviceInfo deviceInfo) {
        for (Callback callback : this.callbacks) {
            callback.onDeviceNameChanged(deviceInfo);
        }
    }

    /**
     * The step is stored in the device's screen-width field. It is skipped with no device, when
     * that step is already stored, for status 1 unless the step is 14, and while the phone flag is
     * set. Showing step 5 twice in a row launches the dialog only once. The dialog gets the device
     * captured before the post.
     */
    public void updateConnectStep(int step) {
        if (this.currentDevice == null || this.currentDevice.getScreenWidth() == step || (this.currentDevice.getStatus() == 1 && step != 14)) {
            DraleRiaLog.info("ConnectionManager ", "current connect device is null or no perception when wifi ap close or connectDialog is showing:" + step);
        } else if (this.phoneConnected) {
            DraleRiaLog.info("ConnectionManager ", "current connect mIsPhoneConnect");
        } else {
            this.currentDevice.setScreenWidth(step);
            DraleRiaLog.infoConcat("ConnectionManager ", "-connect:", "connectDialog step:" + this.currentDevice.getScreenWidth());
            DeviceInfo device = this.currentDevice;
            TaskExecutor.getInstance().getMainHandler().post(() -> showConnectDialog(device));
        }
    }

    /**
     * The device id is checked against the current device when the message runs. Then, in order:
     * the connecting dialog is closed, any timeout is cancelled, the audio session and SolvoTo are
     * released, and cleanup runs.
     */
    public void handleDisconnectDevice(Bundle msgData) {
        if (msgData == null) {
            DraleRiaLog.warn("ConnectionManager ", "disconnect device param is null!");
            return;
        }
        String deviceId = BundleUtils2.getString(msgData, "DEVICE");
        if (deviceId == null) {
            DraleRiaLog.warn("ConnectionManager ", "disconnect device param is null!");
            return;
        }
        DeviceInfo deviceInfo = currentDevice;
        if (deviceInfo == null || !deviceId.equals(deviceInfo.getHashedDeviceId())) {
            DraleRiaLog.warn("ConnectionManager ", "disconnect is not current connect device");
            return;
        }
        DraleRiaLog.info("ConnectionManager ", "operDisconnectDeviceHandler, car name=" + CommonUtil.maskNumber(currentDevice.getAddress()));
        BroadcastUtil.sendCloseDialog(CarApplication.getAppContext(), "connecting", true);
        ConnectionManager.this.cancelConnectTimeout(null);
        AudioChangeManager audioChangeManager = connectSession;
        if (audioChangeManager != null) {
            audioChangeManager.release();
            connectSession = null;
        }
        SolvoToManager.release();
        cleanupConnection();
        DraleRiaLog.info("ConnectionManager ", "operDisconnectDeviceHandler finish");
    }

    /**
     * If permission is missing, the connect is stored as a pending action; the overlay watcher in
     * onOverlayPermissionMissing runs it once the overlay permission is granted. Otherwise it
     * connects at once.
     */
    public void checkConnectConditionAndExec(DeviceInfo newDevice) {
        DraleRiaLog.info("ConnectionManager ", "checkConnectConditionAndExec mCurrentConnectDevice:" + currentDevice);
        if (newDevice == null || currentDevice != null) {
            DraleRiaLog.warn("ConnectionManager ", "params is null or current connecting.....");
            return;
        }
        DeviceInfo finalNewDevice = newDevice;
        if (PermissionHelper.checkAndRequestConnectPermission(finalNewDevice)) {
            DraleRiaLog.info("ConnectionManager ", "wait notice or permission dialog enable");
            PermissionHelper.setPendingAction(() -> startConnectDevice(finalNewDevice, finalNewDevice));
            return;
        }
        boolean result = startConnect(finalNewDevice);
        DraleRiaLog.info("ConnectionManager ", "startConnectDevice result:" + result);
    }

    /**
     * Each call asks the nearby controller for a new listener.
     */
    public IInternalSocketListener getSocketListener() {
        return discoveryControl.createInternalListener();
    }

    /**
     * A failure step is shown only while connecting or while DraleRia show runs. By connect ability:
     * "2" gives step 3. "3" gives 4 in wireless mode, otherwise 3. "6" and "7" give 9 for status
     * 4, otherwise the same as "3". Any other value behaves like "3". The timer is always
     * cancelled and the connection cleaned up.
     */
    public void handleConnectFailure() {
        if (currentDevice == null) {
            DraleRiaLog.info("ConnectionManager ", "no connect device");
            return;
        }
        DraleRiaLog.info("ConnectionManager ", "isDiscovery:" + currentDevice.getStatus() + ",isDraleRiaShowRunning:" + draleRiaShowRunning.get() + ",connectType:" + currentDevice.getScreenHeight());
        if (isDeviceConnecting() || draleRiaShowRunning.get()) {
            String connectAbility = currentDevice.getDetail("CONNECT_ABILITY_KEY");
            switch (connectAbility) {
                case "2":
                    updateConnectStep(3);
                    break;
                case "3":
                    updateConnectStep(DraleRiaUserConfig.WIRELESS_DRALERIA_MODE ? 4 : 3);
                    break;
                case "6":
                case "7":
                    if (currentDevice.getStatus() == 4) {
                        updateConnectStep(9);
                        break;
                    }
                    updateConnectStep(DraleRiaUserConfig.WIRELESS_DRALERIA_MODE ? 4 : 3);
                    break;
                default:
                    DraleRiaLog.warn("ConnectionManager ", "CurrentDevice connect ability invalid use usb and wlan for default");
                    updateConnectStep(DraleRiaUserConfig.WIRELESS_DRALERIA_MODE ? 4 : 3);
                    break;
            }
        }
        cancelConnectTimeout(null);
        cleanupConnection();
    }

    /**
     * Returns the previous value, so a caller setting true sees false only on the first change.
     */
    public boolean setDraleRiaShowRunning(boolean draleRiaShowRun) {
        return draleRiaShowRunning.getAndSet(draleRiaShowRun);
    }

    /**
     * Marks DraleRia as running with status 1, Wi-Fi mode 3006 and the phone-state listener, then
     * records state 4. The channel queries share one try block, so a missing channel skips every
     * query after it.
     */
    public void operDraleRiaShowRunning() {
        DraleRiaLog.info("ConnectionManager ", "operDraleRiaShowRunning");
        // The car-connect action is accepted even when there is no current device and the method
        // returns early.
        ModeSwitchContext.getInstance().acceptAction(UserAction.CAR_CONNECT);
        if (currentDevice == null) {
            DraleRiaLog.warn("ConnectionManager ", "mCurrentConnectDevice is null");
            return;
        }
        Settings.Global.putInt(CarApplication.getAppContext().getContentResolver(), "draleria_running_status", 1);
        CarWifiAdapter.getInstance().requestWifiMode(3006);
        PhoneStateController.getInstance().addPhoneStateListener(phoneStateListener);
        // Records state 4 with the display metrics and saves the device before the capability
        // queries go out.
        updateDeviceState(4);
        dorvotixControl.stopGpsService();
        try {
            CarDataChannelManager.getInstance().getEvleBex().querySupportVirtualModem();
            CarDataChannelManager.getInstance().getBrandIconOper().askBrandIconData();
            CarDataChannelManager.getInstance().getHardwareDataMgr().askHardwareInfo();
            CarDataChannelManager.getInstance().getHardwareDataMgr().askNetworkInfo();
            CarDataChannelManager.getInstance().getVehicleCommandMgr().queryVehicleCapacity();
            CarDataChannelManager.getInstance().getOperDeviceScreen().queryScreenState();
            CarDataChannelManager.getInstance().getOperSymeVia().querySymeViaAbility();
            CarDataChannelManager.getInstance().getVoicePromptOper().queryVoicePromptAbility();
            CarDataChannelManager.getInstance().getChannel526().queryVehicleCapacity();
        } catch (CarChannelNotFoundException exp) {
            DraleRiaLog.error("ConnectionManager ", exp.getMessage());
        }
        SolvoToManager.getInstance().initSolvoTo();
        SolvoToManager.getInstance().requestSupportCheck();
        // Created once per connection; handleDisconnectDevice releases it.
        if (connectSession == null) {
            connectSession = new AudioChangeManager();
        }
        registerPowerReceiver();
        // Queues the auth-channel disconnect message now that the display session is running.
        notifyAuthChannelDisconnect();
        AuthenUtils.enableLocationMode();
        if (isConnectAbilitySupported()) {
            bluetoothManager.startWaitingForPeer(currentDevice.getHashedDeviceName(), currentDevice.getScreenHeight());
        }
        // An unconnected device shows step 6. A connected one closes the connecting dialog and
        // tells third-party apps off the looper thread.
        if (!currentDevice.isConnected()) {
            updateConnectStep(6);
        } else {
            BroadcastUtil.sendCloseDialog(CarApplication.getAppContext(), "connecting", true);
            TaskExecutor.getInstance().submit(() -> notifyAlertFinished());
        }
        AppIxvaFenUtils.checkUpdateOnConnect();
    }

    private static void notifyAlertFinished() {
        ThirdAppControllerUtil.draleriaAlertFinished();
    }

    /**
     * Hands the raw bytes to the auth controller for the current device's hashed id.
     */
    public void setAuthData(Bundle msgData) {
        if (msgData == null) {
            DraleRiaLog.warn("ConnectionManager ", "receive auth msgData is null!");
            return;
        }
        byte[] data = BundleUtils2.getByteArray(msgData, "AUTHDATA");
        if (data == null) {
            DraleRiaLog.warn("ConnectionManager ", "receive auth data is null!");
            return;
        }
        DeviceInfo deviceInfo = this.currentDevice;
        if (deviceInfo == null) {
            DraleRiaLog.warn("ConnectionManager ", " set auth data CurrentConnectDevice is null!");
        } else {
            this.authControl.processReceivedData(deviceInfo.getHashedDeviceId(), data);
        }
    }

    /**
     * Prefers the in-memory icon, then a stored valid icon for the current device, then the
     * default car drawable.
     */
    public synchronized Optional<Drawable> getBrandIconDrawable() {
        Optional<Bitmap> bitmap;
        DraleRiaLog.info("ConnectionManager ", "getBrandIconDrawable");
        if (this.brandIconBitmap != null) {
            DraleRiaLog.info("ConnectionManager ", "get brand mBrandIconBitmap != null");
            bitmap = Optional.ofNullable(this.brandIconBitmap);
        } else {
            DraleRiaLog.info("ConnectionManager ", "get brand mBrandIconBitmap is null");
            bitmap = this.currentDevice != null ? DeviceInfoManager.getInstance().getValidBrandIcon(this.currentDevice.getHashedDeviceId()) : Optional.empty();
        }
        if (bitmap.isPresent()) {
            DraleRiaLog.info("ConnectionManager ", "getBrandIconDrawable get Phone Theme Icon");
            return CommonUtil.getOptimizedIcon(bitmap.get(), CarApplication.getAppContext());
        }
        return DeviceInfoManager.getInstance().getDefaultCarDrawable();
    }

    /**
     * Read by updateConnectStep and operationDisconnectDevice.
     */
    public void setPhoneConnected(boolean connected) {
        this.phoneConnected = connected;
    }

    public boolean isPhoneConnected() {
        return this.phoneConnected;
    }

    /**
     * Read and reported by reportConnectFailure.
     */
    public void setConnectFailReason(int reason) {
        this.connectFailReason = reason;
    }

    /**
     * The connect waits while the overlay permission is missing: once the user grants it, the pending connect
     * action runs. Watching stops at that point, so a repeated call watches only once.
     */
    public void onOverlayPermissionMissing() {
        Context context = CarApplication.getAppContext();
        AppOpsManager appOpsManager = context.getSystemService(AppOpsManager.class);
        if (appOpsManager == null || overlayPermissionWatcher != null) {
            return;
        }
        overlayPermissionWatcher = new AppOpsManager.OnOpChangedListener() {
            @Override
            public void onOpChanged(String op, String packageName) {
                // The callback may fire when the permission is revoked too, so the grant is
                // checked before the watcher stops.
                if (Settings.canDrawOverlays(context)) {
                    DraleRiaLog.info("ConnectionManager ", "overlay permission granted");
                    appOpsManager.stopWatchingMode(this);
                    overlayPermissionWatcher = null;
                    PermissionHelper.runPendingAction();
                }
            }
        };
        appOpsManager.startWatchingMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, context.getPackageName(),
                overlayPermissionWatcher);
    }

    /**
     * Posts message 4 to the auth handler with the car's hashed id, this phone's UDID and, when
     * present, the PIN.
     */
    public void notifyConnectDevice(String pinCode) {
        if (currentDevice == null) {
            DraleRiaLog.warn("ConnectionManager ", "current connect device is null");
            return;
        }
        Message msg = authHandler.obtainMessage(4);
        msg.getData().putString("DEVICEID", currentDevice.getHashedDeviceId());
        msg.getData().putString("LOCALID", CarApplication.getPhoneUdid());
        if (!TextUtils.isEmpty(pinCode)) {
            msg.getData().putString("PIN", pinCode);
        }
        msg.sendToTarget();
    }

    /**
     * True from an auth success until cleanupConnection.
     */
    public boolean isAuthSuccess() {
        return this.authSuccess;
    }

    /**
     * Service type 8 goes to the display-start handler on the control looper. Other types go to
     * the DORVOTIX looper and are dropped without a log if that handler is missing.
     */
    public void notifyStartDeviceService(DMSDPDeviceService service) {
        Message msg;
        if (service == null) {
            DraleRiaLog.warn("ConnectionManager ", "notify start device service param is null");
            return;
        }
        if (service.getServiceType() == 8) {
            msg = serviceHandler.obtainMessage(3);
        } else {
            Handler handler = dorvotixHandler;
            if (handler == null) {
                return;
            }
            msg = handler.obtainMessage(3);
        }
        // The service travels under the key that startDeviceService reads.
        msg.getData().putParcelable("DEVICESERVICE", service);
        msg.sendToTarget();
    }

    /**
     * Any pending timeout is cancelled first, so at most one is queued. startConnect uses 10000
     * ms.
     */
    public void startConnectTimeout(long timeout, String id) {
        cancelConnectTimeout(null);
        this.operationId = id;
        this.timeoutHandler.postDelayed(this.connectTimeoutTask, timeout);
    }

    /**
     * Posts message 7 to the display-start handler on the control looper.
     */
    public void notifyDorvotixSessionEnd() {
        this.serviceHandler.obtainMessage(7).sendToTarget();
    }

    public void removeCallback(Callback callback) {
        this.callbacks.remove(callback);
    }

    /**
     * A null service and a missing DORVOTIX handler both end in the same warning.
     */
    public void notifyStopDeviceService(DMSDPDeviceService service) {
        if (service != null) {
            Handler handler = dorvotixHandler;
            if (handler != null) {
                Message msg = handler.obtainMessage(4);
                msg.getData().putParcelable("DEVICESERVICE", service);
                msg.sendToTarget();
                return;
            }
        }
        DraleRiaLog.warn("ConnectionManager ", "notify stop device service param is null");
    }

    /**
     * Reads the flag that setDraleRiaShowRunning swaps.
     */
    public boolean isDraleRiaShowRunning() {
        return draleRiaShowRunning.get();
    }

    public boolean isBluetoothEnabled() {
        return bluetoothManager.isBluetoothEnabled();
    }

    public void stopAuthControl() {
        this.authControl.runAuthentication();
    }

    public void notifyAuthSetup() {
        authHandler.obtainMessage(6).sendToTarget();
    }

    public void stopDorvotixControl() {
        dorvotixControl.connectPendingDevice();
    }

    /**
     * Returns the picture that setCarPicture decodes and setBrandIcon replaces. It may be null or,
     * when held by a caller across a later replacement, recycled.
     */
    public Bitmap getCarPicture() {
        return this.carPicture;
    }

    /**
     * Exposes the one Bluetooth manager shared across all connections.
     */
    public BluetoothManager getBluetoothManager() {
        return bluetoothManager;
    }
}
