/*
 * Offers one of two follow-ups when a Bluetooth device connects: opening the car start page on the
 * peer over a Bluetooth socket, or switching the phone into drive mode. startDeviceRecommend keeps
 * the device and a RemindInfoEntity builder merged from the local cache, then routes by the type
 * returned for the device name. Both offers are throttled through JSON records in settings, one
 * key each, that count refusals and keep the last reminder time. Socket callbacks exchange typed
 * packets: a version packet after connecting, an incoming version packet, then a showStartPage
 * command, with failed attempts retried on a background handler before falling back to the drive
 * mode offer. The agree and refuse methods either carry an offer on (start page, drive mode,
 * whitelisting) or record a refusal, and release ends each round by stopping the socket and
 * clearing the per-device state.
 */
package com.huawei.draleria.mdmp.deviceaware;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.app.IHwActivityNotifierEx;
import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.common.report.helper.DrivingModeReportHelper;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.deviceaware.ui.BluetoothRecommendActivity;
import com.huawei.draleria.mobile.ManagerActivity;
import com.huawei.draleria.mobile.MobileLifecycleManager;
import com.huawei.draleria.mobile.bluetooth.bean.BluetoothRecommendInfo;
import com.huawei.draleria.mobile.bluetooth.bean.RemindInfoEntity;
import com.huawei.draleria.settings.notice.StatementManager;

import app.btdata.BtDataPacket;
import app.bluetooth.BlueRecommendHagDeal;
import app.bluetooth.BluetoothAwarenessMgr;
import app.devices.DeviceInfoManager;
import app.mobile.MobileCommonManager;
import app.mobile.SettingsHelper;
import app.notify.NotificationUtil;
import app.remind.BluetoothRemindCache;
import app.remind.BluetoothInfoHelper;
import app.shortcut.ShortcutUtils;
import app.thread.TaskExecutor;
import app.util3.BundleUtils2;
import app.util3.ComponentUtils2;
import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;
import app.util3.IntentWrapperUtils;

import renvetra.RenveTraUtil;

import mode.ModeSwitchContext;

import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.hicar.common.CommonUtil;

/**
 * Lazily created singleton that works on one device at a time: mCurrentDevice and
 * mCurrentDeviceInfoBuilder describe the current round and stay set until release clears them. The
 * instance is also the listener of every BtSocketService it creates, so socket results come back
 * through the BtDataListener methods below.
 */
public class BluetoothRecommendManager implements BtDataListener {
    private static final String TAG = "BluetoothRecommendManager ";

    /**
     * Created under the class lock in getInstance and cleared by destroy, so a getInstance after
     * destroy builds a fresh instance with a new socket service.
     */
    private static BluetoothRecommendManager sInstance;

    /**
     * This action, TIPS_CLICK_NOTIF and the tips jump action are the three the click receiver
     * registers for; because it registers with a permission string, only senders holding that
     * permission can deliver them.
     */
    private static final String RECOMMEND_NOTIF = "com.huawei.draleria.RECOMMEND_LAUNCHER_MANAGER_ACTIVITY";

    private static final String TIPS_CLICK_NOTIF = "com.huawei.draleria.RECOMMEND_TIPS_ACTIVITY";

    /**
     * Settings keys, one per offer, each holding a JSON BluetoothRecommendInfo with the reject
     * count, the last reminder time and whether the offer was accepted.
     */
    private static final String CONNECTED_CAR_RECOMMEND_KEY = "connected_car_recommend_key";

    private static final String DRIVE_MODE_RECOMMEND_KEY = "drive_mode_recommend_key";

    // state while the pin code is being input
    private static final int CONNECTED_FAIL = 5;

    /**
     * Serves two limits: the number of reconnect attempts in retryConnect, and the reject count at
     * which isNeedsRecommend stops offering for good.
     */
    private static final int MAX_RETRY_COUNT = 3;

    /**
     * Milliseconds in a day, 86,400,000; seven days is 604,800,000, still below Integer.MAX_VALUE,
     * so the int product in isNeedsRecommend cannot overflow.
     */
    private static final int ONE_DAY = 24 * 60 * 60 * 1000;

    /**
     * These three extra keys are shared by the dialog intent built in showRecommendDialog and by
     * saveClickedDevice, which reads the same keys from a tapped notification.
     */
    private static final String NOTIF_CLICKED_DEVICE_NAME = "device_name";

    private static final String NOTIF_CLICKED_DEVICE_MAC = "device_mac";

    private static final String NOTIF_CLICKED_DEVICE_CLASS = "device_class";

    /**
     * Sent as the content of the type 2 packet once a socket connects.
     */
    private final String mAppVersion;

    /**
     * One receiver per manager; its own flag keeps repeated register or unregister calls from
     * reaching the framework twice.
     */
    private final NotifRecommendClickReceiver mClickReceiver = new NotifRecommendClickReceiver();

    /**
     * Two string resources joined with a fixed tail. UUID.fromString throws if the joined text is
     * not in UUID form, which would fail construction of the singleton, and it never returns null,
     * so this field is non-null in any existing instance.
     */
    private final UUID mSecureUuid =
            UUID.fromString(CarApplication.getInstance().getString(R.string.connect_security_uuid)
                    + CarApplication.getInstance().getString(R.string.connect_bluetooth_uuid) + "0800200C9A66");

    /**
     * Kept as one Runnable so retryConnect can remove a pending attempt with removeCallbacks
     * before posting a new one; a new lambda each time would not match the queued one.
     */
    private final Runnable mConnectTask = this::connectAndSend;

    /**
     * Reset to 0 by release, sendShowStartPage and onConnectSuccess, so each of those starts a
     * fresh series of retries; see retryConnect for how the count maps to attempts.
     */
    private AtomicInteger mRetryCount = new AtomicInteger(1);

    /**
     * Device of the current round: set by startDeviceRecommend, used as the connection target and
     * for the dialog extras, and nulled by release.
     */
    private BluetoothDevice mCurrentDevice;

    /**
     * Null until initCurrentDeviceInfo finds a BluetoothClass and again after release;
     * getRecommendType, updateDeviceInfo and processRemoteVersionData check for null, and
     * saveToWhiteList ignores a null builder.
     */
    private RemindInfoEntity.Builder mCurrentDeviceInfoBuilder;

    /**
     * Null after release until something needs it: sendShowStartPage, onConnectSuccess and
     * connectAndSend each call recreateSocketService first.
     */
    private BtSocketService mSocketService;

    /**
     * flag of whether is recommend
     */
    private boolean mIsOpen = true;

    /**
     * Creates the first socket service with this instance as its listener and initialises the
     * remind cache, which buildDeviceInfo queries later.
     */
    private BluetoothRecommendManager() {
        mSocketService = new BtSocketService(mSecureUuid);
        mSocketService.registerListener(this);
        mAppVersion = CarApplication.getAppVersion();
        initDatabase();
    }

    /**
     * Static so the same object is passed to both register and unregister; each callback goes
     * through getInstance, so one arriving after destroy creates a new manager.
     */
    private final static IHwActivityNotifierEx mIHwActivityNotifierEx = new IHwActivityNotifierEx() {
        @Override
        public void call(Bundle extras) {
            dispatchActivityState(BluetoothRecommendManager.getInstance(), extras);
        }
    };

    /**
     * Handles taps on the recommend notification. Whatever the action, even an unknown one, it
     * first cancels the notification and unregisters itself, so each registration serves a single
     * tap.
     */
    public static class NotifRecommendClickReceiver extends BroadcastReceiver {
        /**
         * Volatile so register and unregister see each other's writes; the flag keeps
         * unregisterReceiver, which throws IllegalArgumentException for a receiver that is not
         * registered, from being called twice.
         */
        private volatile boolean mRegistered = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                DraleRiaLog.warn(TAG, "NotifRecommendClickReceiver onReceive: intent or action is null!");
                return;
            }

            String action = intent.getAction();
            DraleRiaLog.info(TAG, "NotifRecommendClickReceiver:" + action);
            dismissRecommendNotification();
            unregister();
            // Accepting from the notification opens ManagerActivity with the Bluetooth start-user
            // bundle; FLAG_ACTIVITY_NEW_TASK is needed because the application context is not an
            // activity.
            if (RECOMMEND_NOTIF.equals(action)) {
                BdReporter.reportBluetoothRecommend(2, 1,
                        IntentWrapperUtils.getStringExtra(intent, NOTIF_CLICKED_DEVICE_NAME));
                Intent tipsIntent = new Intent(CarApplication.getInstance(), ManagerActivity.class);
                tipsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                tipsIntent.putExtra("drive_mode_extra_key", DrivingModeReportHelper.createUserBundle(
                        DrivingModeReportHelper.StartUser.CAR_BLUETOOTH,
                        DrivingModeReportHelper.LauncherUser.CAR_BLUETOOTH));
                ComponentUtils2.startActivitySafely(CarApplication.getInstance(), tipsIntent);

                // write whitelist
                saveClickedDevice(intent);
            } else if (TIPS_CLICK_NOTIF.equals(action)) {
                BdReporter.reportBluetoothRecommend(2, 2,
                        IntentWrapperUtils.getStringExtra(intent, NOTIF_CLICKED_DEVICE_NAME));
                RenveTraUtil.jumpToTipsDetail(CarApplication.getInstance(), "SF-10044619_f008");
            } else if ("com.huawei.tips.JUMP_TO_TIPS".equals(action)) {
                BdReporter.reportBluetoothRecommend(2, 2,
                        IntentWrapperUtils.getStringExtra(intent, NOTIF_CLICKED_DEVICE_NAME));
                RenveTraUtil.jumpToTipsByFeature(CarApplication.getInstance(), "SF-10044619_f008");
            } else {
                DraleRiaLog.warn(TAG, "receive unknown action:" + action);
            }
        }

        /**
         * Whitelists the tapped device only if the name, address and class extras are all
         * non-empty; otherwise the tap still opens the activity but stores nothing.
         */
        private void saveClickedDevice(Intent intent) {
            String deviceName = IntentWrapperUtils.getStringExtra(intent, NOTIF_CLICKED_DEVICE_NAME);
            String deviceAddr = IntentWrapperUtils.getStringExtra(intent, NOTIF_CLICKED_DEVICE_MAC);
            String deviceClass = IntentWrapperUtils.getStringExtra(intent, NOTIF_CLICKED_DEVICE_CLASS);
            if (TextUtils.isEmpty(deviceName) || TextUtils.isEmpty(deviceAddr) || TextUtils.isEmpty(deviceClass)) {
                return;
            }
            addDeviceToWhiteList(deviceName, deviceAddr, deviceClass);
        }

        /**
         * The flag is set only after registerReceiver returns, so a registration that throws
         * leaves the receiver marked as not registered.
         */
        public void register() {
            if (mRegistered) {
                DraleRiaLog.info(TAG, "NotifRecommendClickReceiver receiver is already registered");
                return;
            }
            DraleRiaLog.info(TAG, "NotifCtxClickRecevier receiver registered");
            IntentFilter filter = new IntentFilter();
            filter.addAction(RECOMMEND_NOTIF);
            filter.addAction("com.huawei.tips.JUMP_TO_TIPS");
            filter.addAction(TIPS_CLICK_NOTIF);
            CarApplication.getInstance().registerReceiver(this, filter,
                    "com.huawei.draleria.DRALERIA_NOTIFICATION_PERMISSION", null);
            mRegistered = true;
        }

        /**
         * Clears the flag before unregistering, so a second call returns early.
         */
        public void unregister() {
            if (!mRegistered) {
                return;
            }
            mRegistered = false;
            DraleRiaLog.info(TAG, "NotifRecommendClickReceiver receiver unregistered");
            CarApplication.getInstance().unregisterReceiver(this);
        }
    }

    /**
     * Stops the socket, clears the round and unregisters the activity notifier through release,
     * then drops the singleton.
     */
    public static void destroy() {
        DraleRiaLog.info(TAG, "destroy");
        if (sInstance != null) {
            sInstance.release();
        }
        sInstance = null;
    }

    public static synchronized BluetoothRecommendManager getInstance() {
        if (sInstance == null) {
            sInstance = new BluetoothRecommendManager();
        }
        return sInstance;
    }

    /**
     * Returns -1, which startDeviceRecommend treats as nothing to offer, when no builder exists,
     * when car mode is already active or when the builder yields no entity; otherwise the type
     * depends on the device name alone.
     */
    private int getRecommendType() {
        if (mCurrentDeviceInfoBuilder == null) {
            DraleRiaLog.warn(TAG, "getRecommendType mCurrentDeviceInfoBuilder is null.");
            return -1;
        }

        if (MobileCommonManager.isCarModeActive()) {
            DraleRiaLog.warn(TAG, "getRecommendType is ConnectedToCar");
            return -1;
        }

        RemindInfoEntity remindInfoEntity = mCurrentDeviceInfoBuilder.build();
        if (remindInfoEntity == null) {
            return -1;
        }

        return BlueRecommendHagDeal.getRecommendModelType(remindInfoEntity.getDeviceName());
    }


    /**
     * When the device reports no BluetoothClass the builder is left unchanged, so after a release
     * getRecommendType sees null and returns -1.
     */
    private synchronized void initCurrentDeviceInfo(@NonNull BluetoothDevice bluetoothDevice) {
        DraleRiaLog.info(TAG, "initCurrentDeviceInfo");
        BluetoothClass bluetoothClass = bluetoothDevice.getBluetoothClass();
        if (bluetoothClass == null) {
            DraleRiaLog.warn(TAG, "bluetooth class is null");
            return;
        }

        mCurrentDeviceInfoBuilder = buildDeviceInfo(bluetoothDevice.getName(), bluetoothDevice.getAddress(),
                String.valueOf(bluetoothClass));
    }

    /**
     * A reject count of 0 always allows the offer; 1 or 2 allow it only once more than seven days
     * have passed since the last reminder; negative counts and counts of 3 or more block it.
     * Example: count 2 with the last reminder eight days ago gives 691,200,000 ms, which exceeds
     * 604,800,000, so the offer is made.
     */
    private boolean isNeedsRecommend(BluetoothRecommendInfo bluetoothRecommendInfo) {
        int rejectTimes = bluetoothRecommendInfo.getRejectTimes();
        DraleRiaLog.info(TAG, "isRecommendDialog RejectTimes " + rejectTimes);
        if (rejectTimes < 0 || rejectTimes >= MAX_RETRY_COUNT) {
            return false;
        }
        if (rejectTimes == 0) {
            return true;
        }
        long refusedTime = bluetoothRecommendInfo.getLastRemindTime();
        return (System.currentTimeMillis() - refusedTime) > ONE_DAY * 7;
    }

    /**
     * No stored record means the offer was never made, so it is allowed; a record that fails to
     * parse blocks the offer rather than resetting it.
     */
    private boolean isConnectedCarRecommendNeeded(String recommendKey) {
        String recommendInfoStr = SettingsHelper.getString(recommendKey, "");
        if (TextUtils.isEmpty(recommendInfoStr)) {
            return true;
        }

        BluetoothRecommendInfo bluetoothRecommendInfo =
                GsonWrapperUtils.fromJsonString(recommendInfoStr, BluetoothRecommendInfo.class).orElse(null);
        if (bluetoothRecommendInfo == null) {
            DraleRiaLog.warn(TAG, "get recommend bean from SP failed");
            return false;
        }

        return isNeedsRecommend(bluetoothRecommendInfo);
    }

    /**
     * Devices already known to DeviceInfoManager by address are skipped. Otherwise, when
     * throttling allows, the start page is sent at once if any agreement is already accepted, or
     * dialog type 1 is shown first.
     */
    private void recommendConnectedCar() {
        if (mCurrentDevice != null && DeviceInfoManager.getInstance().hasDeviceByAddress(mCurrentDevice.getAddress())) {
            DraleRiaLog.info(TAG, "not recommend car for exist reconnect device");
            release();
            return;
        }
        DraleRiaLog.info(TAG, "recommendConnectedCar");
        if (isConnectedCarRecommendNeeded(CONNECTED_CAR_RECOMMEND_KEY)) {
            if (StatementManager.getInstance().hasAnyAgreement()) {
                sendShowStartPage();
            } else {
                showRecommendDialog(1);
            }
            // The refusal is counted as soon as the offer is made, whatever the user answers;
            // agreeRecommendCar does not undo it, so each offer raises the stored count by one.
            recordRefusal(CONNECTED_CAR_RECOMMEND_KEY);
        } else {
            release();
            DraleRiaLog.info(TAG, "no need to recommend");
        }
    }

    /**
     * Each failed guard ends the round through release: mode not IDLE, the Bluetooth switch
     * explicitly off, an unreadable record, throttling, a device on either list, or an offer
     * already accepted. Only the first-ever offer and a still unaccepted offer show dialog type 4.
     */
    private void recommendDriveMode() {
        if (ModeSwitchContext.getInstance().getCurrentModeName() != ModeName.IDLE) {
            DraleRiaLog.info(TAG, "not recommendDriveMode for current not IDLE");
            release();
            return;
        }
        // Only a stored false blocks the offer; when the key has never been written the check
        // passes.
        if (DraleRiaSettings.getInstance().contains(BluetoothInfoHelper.getSwitchKey())
                && !SettingsHelper.getBoolean(BluetoothInfoHelper.getSwitchKey(), false)) {
            DraleRiaLog.info(TAG, "not recommend drive mode for bluetooth switch is off");
            release();
            return;
        }

        String recommendInfoStr = SettingsHelper.getString(DRIVE_MODE_RECOMMEND_KEY, "");
        if (TextUtils.isEmpty(recommendInfoStr)) {
            DraleRiaLog.info(TAG, "recommendDriveMode Display the first pop-up dialog box");
            showRecommendDialog(4);
            // The first record starts at 0 rejects and not accepted, so a later connection passes
            // isNeedsRecommend at once and shows the dialog again unless the user has refused or
            // accepted in between.
            saveInitialRecommendInfo(DRIVE_MODE_RECOMMEND_KEY);
            return;
        }
        BluetoothRecommendInfo bluetoothRecommendInfo =
                GsonWrapperUtils.fromJsonString(recommendInfoStr, BluetoothRecommendInfo.class).orElse(null);
        if (bluetoothRecommendInfo == null) {
            DraleRiaLog.warn(TAG, "recommendDriveMode: bluetoothRecommendInfo is null.");
            release();
            return;
        }
        if (!isNeedsRecommend(bluetoothRecommendInfo)) {
            DraleRiaLog.warn(TAG, "recommendDriveMode: isNeedsRecommend is no.");
            release();
            return;
        }

        // The white and black list flags come from the cached record merged in buildDeviceInfo, so
        // they reflect earlier whitelisting of this address.
        RemindInfoEntity entity = mCurrentDeviceInfoBuilder.build();
        if (entity.isInWhiteList() || entity.isInBlackList()) {
            DraleRiaLog.info(TAG, "not recommend drive mode for this device is in white list or black list");
            release();
            return;
        }
        if (!bluetoothRecommendInfo.isRecommend()) {
            showRecommendDialog(4);
        } else {
            DraleRiaLog.info(TAG, "has recommend drive mode to user, not recommend again");
            release();
        }
    }

    /**
     * notification of recommend car
     */
    static void dismissRecommendNotification() {
        cancelNotification();
    }

    private static void cancelNotification() {
        NotificationUtil.cancelNotification(10099);
    }

    /**
     * Ends the round. The socket service is stopped and dropped, so the next send or connect
     * builds a new one; the device, builder and retry count are reset and the activity notifier
     * registered in startDeviceRecommend is removed.
     */
    private void release() {
        DraleRiaLog.info(TAG, "release");
        mRetryCount.set(0);
        if (mSocketService != null) {
            mSocketService.stop();
        }
        mSocketService = null;
        mRetryCount.set(0);
        mCurrentDevice = null;

        mCurrentDeviceInfoBuilder = null;
        ActivityManagerEx.unregisterHwActivityNotifier(mIHwActivityNotifierEx);
    }

    private void retryConnect() {
        Handler handler = TaskExecutor.getInstance().getBackgroundHandler();
        // Removing first keeps at most one queued attempt for mConnectTask.
        handler.removeCallbacks(mConnectTask);
        // The count is read and then raised. After a reset to 0, failures at counts 0, 1 and 2
        // each post one retry one second later. The failure at count 3 falls through to the
        // no-DraleRia path. Because the field starts at 1, the first round before any reset gets only
        // two retries.
        if (mRetryCount.getAndIncrement() < MAX_RETRY_COUNT) {
            handler.postDelayed(mConnectTask, 1000);
        } else {
            // Once the retries are used up the peer is treated as not supporting DraleRia and the
            // drive mode offer follows.
            processNotSupportDraleRia();
        }
    }

    /**
     * When a builder exists, the device is stored and reported before the drive mode checks, so
     * the cache holds this address whatever recommendDriveMode decides.
     */
    private void processNotSupportDraleRia() {
        DraleRiaLog.info(TAG, "processNotSupportDraleRia");
        updateDeviceInfo();
        recommendDriveMode();
    }

    /**
     * Subscribes to activity lifecycle events, which reach onActivityStateChanged through the
     * static notifier. Called on every startDeviceRecommend and undone by release.
     */
    public void registerActivityNotifier() {
        ActivityManagerEx.registerHwActivityNotifier(mIHwActivityNotifierEx, "activityLifeState");
    }

    /**
     * An existing record keeps its reject count and time and only gains the accepted flag; with no
     * record a new one is written with 0 rejects. Once accepted, recommendDriveMode does not offer
     * this key again.
     */
    private void handleAgreedRecommend(String key) {
        String bluetoothRecommendInfoSp = SettingsHelper.getString(key, "");
        if (!TextUtils.isEmpty(bluetoothRecommendInfoSp)) {
            BluetoothRecommendInfo bluetoothRecommendInfo = GsonWrapperUtils
                    .fromJsonString(bluetoothRecommendInfoSp, BluetoothRecommendInfo.class)
                    .orElse(null);
            if (bluetoothRecommendInfo != null) {
                bluetoothRecommendInfo.setRecommend(true);
                GsonWrapperUtils.toJsonString(bluetoothRecommendInfo).ifPresent(json -> saveDriveModeSp(key, json));
            }
        } else {
            saveRecommendInfo(key, true, 0);
        }
        dispatchRecommendResult(key);
    }

    /**
     * Overwrites any record under the key with a fresh one: 0 rejects, not accepted, last reminder
     * now.
     */
    public static void saveInitialRecommendInfo(String key) {
        BluetoothRecommendInfo bluetoothRecommendInfo = new BluetoothRecommendInfo();
        bluetoothRecommendInfo.setRecommend(false);
        bluetoothRecommendInfo.setLastRemindTime(System.currentTimeMillis());
        bluetoothRecommendInfo.setRejectTimes(0);
        GsonWrapperUtils.toJsonString(bluetoothRecommendInfo).ifPresent(json -> savePreferenceInfo(key, json));
    }

    /**
     * Marks the device as whitelisted, not blacklisted and never to be reminded, stamps the time,
     * then reports it, writes it to the remind cache and turns the Bluetooth switch setting on. A
     * null builder does nothing.
     */
    private static void saveToWhiteList(RemindInfoEntity.Builder infoBuilder) {
        if (infoBuilder == null) {
            return;
        }
        DraleRiaLog.info(TAG, "save bluetooth to white list and enable bluetooth switch");
        infoBuilder.lastRemindTime(System.currentTimeMillis())
                .isInWhiteNameList(true)
                .isInBlackNameList(false)
                .isNeverRemind(true);
        RemindInfoEntity saveDevice = infoBuilder.build();
        BluetoothAwarenessMgr.getInstance().reportDevice(saveDevice);
        BluetoothRemindCache.getInstance().saveRemindInfo(saveDevice);
        SettingsHelper.putBoolean(BluetoothInfoHelper.getSwitchKey(), true);
    }

    /**
     * Always replaces the stored record; retreatTime becomes the reject count.
     */
    private void saveRecommendInfo(String recommendKey, boolean isRecommend, int retreatTime) {
        BluetoothRecommendInfo bluetoothRecommendInfo = new BluetoothRecommendInfo();
        bluetoothRecommendInfo.setRecommend(isRecommend);
        bluetoothRecommendInfo.setLastRemindTime(System.currentTimeMillis());
        bluetoothRecommendInfo.setRejectTimes(retreatTime);
        GsonWrapperUtils.toJsonString(bluetoothRecommendInfo).
                ifPresent(json -> saveRecommendInfoSp(recommendKey, json));
    }

    /**
     * Raises the reject count and clears the accepted flag. Example: a stored count of 2 becomes
     * 3, after which isNeedsRecommend blocks this key for good. With no record the count starts at
     * 1; an unparsable record ends the round instead.
     */
    private void recordRefusal(String recommendKey) {
        String bluetoothRecommendInfoSp = SettingsHelper.getString(recommendKey, "");
        if (TextUtils.isEmpty(bluetoothRecommendInfoSp)) {
            saveRecommendInfo(recommendKey, false, 1);
            return;
        }
        BluetoothRecommendInfo bluetoothRecommendInfo = GsonWrapperUtils
                .fromJsonString(bluetoothRecommendInfoSp, BluetoothRecommendInfo.class)
                .orElse(null);
        if (bluetoothRecommendInfo == null) {
            DraleRiaLog.warn(TAG, "saveBluetoothRecommendSp bluetoothRecommendInfo is null.");
            release();
            return;
        }
        bluetoothRecommendInfo.setRejectTimes(bluetoothRecommendInfo.getRejectTimes() + 1);
        bluetoothRecommendInfo.setRecommend(false);
        bluetoothRecommendInfo.setLastRemindTime(System.currentTimeMillis());
        GsonWrapperUtils.toJsonString(bluetoothRecommendInfo).ifPresent(json -> saveRecommendSp(recommendKey, json));
    }

    /**
     * The connected-car key goes on to the start page; every other key jumps to drive mode and
     * then releases. The order matters: jumpDriveMode whitelists through
     * mCurrentDeviceInfoBuilder, which release sets to null.
     */
    private void dispatchRecommendResult(String key) {
        if (TextUtils.equals(key, CONNECTED_CAR_RECOMMEND_KEY)) {
            DraleRiaLog.info(TAG, "setRecommendDialog awareRemoteDevice");
            sendShowStartPage();
        } else {
            jumpDriveMode();
            release();
        }
    }

    /**
     * The entity is built once here, so the background database write still has it after a later
     * release clears the builder; reporting happens on the calling thread.
     */
    private synchronized void updateDeviceInfo() {
        DraleRiaLog.info(TAG, "updateDeviceInfo");
        if (mCurrentDeviceInfoBuilder == null) {
            DraleRiaLog.warn(TAG, "current deviceInfo builder is null");
            return;
        }
        RemindInfoEntity remindInfoEntity = mCurrentDeviceInfoBuilder.build();
        // save device info to db
        TaskExecutor.getInstance().getBackgroundHandler().post(() -> saveDeviceInfoToDb(remindInfoEntity));
        BluetoothAwarenessMgr.getInstance().reportDevice(remindInfoEntity);
    }

    /**
     * recreateSocketService only stops early when mSecureUuid is null, and that field is never
     * null, so write always has a service. The retry count is reset before sending so any retries
     * that follow start from 0.
     */
    public void sendShowStartPage() {
        DraleRiaLog.info(TAG, "send show start page");
        if (mSocketService == null) {
            DraleRiaLog.warn(TAG, "sendShowStartPageCmd is mSocketService null.");
            recreateSocketService();
        }
        mRetryCount.set(0);
        BtDataPacket showStartPage = new BtDataPacket(1, "showStartPage");
        mSocketService.write(showStartPage.toJsonString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Resets the retry count, then announces this app's version as a type 2 packet; an incoming
     * type 2 packet is handled in onDataReceive.
     */
    @Override
    public void onConnectSuccess() {
        mRetryCount.set(0);
        BtDataPacket connectSuccess = new BtDataPacket(2, mAppVersion);
        DraleRiaLog.info(TAG, "connect success, send data: " + connectSuccess.toJsonString());
        byte[] data = connectSuccess.toJsonString().getBytes(StandardCharsets.UTF_8);
        if (mSocketService == null) {
            recreateSocketService();
        }
        mSocketService.write(data);
    }

    /**
     * Socket creation failures and connection failures go through the same retry path; the logged
     * count is the value before retryConnect raises it.
     */
    @Override
    public void onSocketCreateFailed() {
        DraleRiaLog.info(TAG, "onSocketCreateFailed, fail times: " + mRetryCount.get());
        retryConnect();
    }

    @Override
    public void onConnectFail() {
        DraleRiaLog.info(TAG, "onConnectFail, fail times: " + mRetryCount.get());
        retryConnect();
    }

    /**
     * The service is stopped but kept, so the retried connectAndSend reuses the same object.
     */
    @Override
    public void onDataSendFailed() {
        DraleRiaLog.info(TAG, "onDataSendFailed");
        if (mSocketService != null) {
            mSocketService.stop();
        }
        retryConnect();
    }

    /**
     * Expects a UTF-8 JSON object with an integer dataType and a string dataContent; empty input,
     * bad JSON or a missing field are logged and ignored. Only type 2, the version packet, is
     * acted on.
     */
    @Override
    public void onDataReceive(byte[] data) {
        if (data == null || data.length == 0) {
            DraleRiaLog.warn(TAG, "onDataReceive, data is null");
            return;
        }

        Optional<JSONObject> jsonObjectOrNull = CommonUtil.toJsonObject(new String(data, StandardCharsets.UTF_8));
        if (!jsonObjectOrNull.isPresent()) {
            DraleRiaLog.warn(TAG, "onDataReceive, parse data error");
            return;
        }
        JSONObject jsonObject = jsonObjectOrNull.get();
        int dataType;
        String dataContent;
        try {
            dataType = jsonObject.getInt("dataType");
            dataContent = jsonObject.getString("dataContent");
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "onDataReceive, parse json data error");
            return;
        }

        DraleRiaLog.info(TAG, "receive dataType: " + dataType);
        if (dataType == 2) {
            processRemoteVersionData(dataContent);
        }
    }

    private void processRemoteVersionData(String dataContent) {
        if (TextUtils.isEmpty(dataContent)
                || !dataContent.matches("^[1-9]\\d*\\.\\d{1,}\\.\\d{1,}\\."
                + "(\\d*_patch\\d*|\\d*|\\d*\\.\\d*),[0-9A-Fa-f]{8}")) {
            DraleRiaLog.warn(TAG, "processRemoteVersionData, version data is invalid");
            // A missing or malformed version is handled as if the peer did not support DraleRia,
            // which moves on to the drive mode offer.
            processNotSupportDraleRia();
            return;
        }

        if (mCurrentDeviceInfoBuilder == null) {
            DraleRiaLog.warn(TAG, "current deviceInfo builder is null");
            return;
        }

        String[] split = dataContent.split(",");
        if (split.length != 2) {
            DraleRiaLog.warn(TAG, "split version data failed");
            return;
        }

        BluetoothAwarenessMgr.getInstance().reportDevice(mCurrentDeviceInfoBuilder.build());
        sendShowStartPage();
    }

    /**
     * Every caller checks for null first, so an existing service is never replaced here.
     */
    private void recreateSocketService() {
        if (mSecureUuid == null) {
            DraleRiaLog.warn(TAG, "secure uuid is null");
            return;
        }
        mSocketService = new BtSocketService(mSecureUuid);
        mSocketService.registerListener(this);
        DraleRiaLog.warn(TAG, "create new btSocket service");
    }

    /**
     * Body of mConnectTask, run on the background handler after a retry delay; it passes
     * mCurrentDevice to the device overload of connect and then calls the no-argument connect.
     */
    private void connectAndSend() {
        if (mSocketService == null) {
            recreateSocketService();
        }
        mSocketService.connect(mCurrentDevice);
        mSocketService.connect();
    }

    /**
     * This and the three helpers below all store the JSON string under the given key with the same
     * call; which one runs depends only on the caller.
     */
    private static void saveRecommendSp(String key, String content) {
        SettingsHelper.putString(key, content);
    }

    private static void saveDriveModeSp(String key, String content) {
        SettingsHelper.putString(key, content);
    }

    private static void savePreferenceInfo(String key, String content) {
        SettingsHelper.putString(key, content);
    }

    private static void saveRecommendInfoSp(String key, String content) {
        SettingsHelper.putString(key, content);
    }

    /**
     * Posted to the background handler by updateDeviceInfo so the cache write happens off the
     * calling thread.
     */
    private static void saveDeviceInfoToDb(RemindInfoEntity deviceInfo) {
        BluetoothRemindCache.getInstance().saveRemindInfo(deviceInfo);
    }

    private void initDatabase() {
        // Local database initialization
        BluetoothRemindCache.getInstance().init();
    }

    /**
     * A cached record for the address supplies reminder time, refusal count, list flags,
     * never-remind and macIv, while name and class always come from the arguments; without one the
     * builder starts clean with the current time and an empty macIv. Nothing is stored here.
     */
    private static RemindInfoEntity.Builder buildDeviceInfo(String deviceName, String deviceAddr, String deviceClass) {
        RemindInfoEntity.Builder infoBuilder = new RemindInfoEntity.Builder();
        Optional<RemindInfoEntity> entityOptional = BluetoothRemindCache.getInstance().queryEntity(deviceAddr);
        if (entityOptional.isPresent()) {
            RemindInfoEntity remindInfoEntity = entityOptional.get();
            infoBuilder.deviceName(deviceName)
                    .macAddress(deviceAddr)
                    .lastRemindTime(remindInfoEntity.getLastRemindTime())
                    .refusedTimes(remindInfoEntity.getRefusedTimes())
                    .isNeverRemind(remindInfoEntity.isNeverRemind())
                    .isInWhiteNameList(remindInfoEntity.isInWhiteList())
                    .isInBlackNameList(remindInfoEntity.isInBlackList())
                    .deviceClass(deviceClass)
                    .macIv(remindInfoEntity.getMacIv());

            DraleRiaLog.info(TAG, "Get database data");
            return infoBuilder;
        }
        infoBuilder.deviceName(deviceName)
                .macAddress(deviceAddr)
                .lastRemindTime(System.currentTimeMillis())
                .refusedTimes(0)
                .isNeverRemind(false)
                .isInWhiteNameList(false)
                .isInBlackNameList(false)
                .deviceClass(deviceClass)
                .macIv("");
        DraleRiaLog.info(TAG, "database not has this record");
        return infoBuilder;
    }

    /**
     * Sends the start page; the stored record was already updated when recommendConnectedCar made
     * the offer.
     */
    public void agreeRecommendCar() {
        DraleRiaLog.info(TAG, "agreeRecommendCar");
        sendShowStartPage();
    }

    /**
     * Only ends the round; the refusal was already counted when the offer was made.
     */
    public void refuseRecommendCar() {
        DraleRiaLog.info(TAG, "refuseRecommendCar");
        release();
    }

    /**
     * Marks the drive mode record as accepted, then jumps to drive mode and releases through
     * dispatchRecommendResult.
     */
    public void agreeRecommendDriveMode() {
        DraleRiaLog.info(TAG, "agreeRecommendDriveMode");
        handleAgreedRecommend(DRIVE_MODE_RECOMMEND_KEY);
    }

    /**
     * Counts the refusal, then ends the round.
     */
    public void refuseRecommendDriveMode() {
        DraleRiaLog.info(TAG, "refuseRecommendDriveMode");
        recordRefusal(DRIVE_MODE_RECOMMEND_KEY);
        release();
    }

    /**
     * Needs a ComponentName under comp and a state string; anything else is dropped. Only
     * components for which isIConnectPackage and isIConnectAlertDialog both hold matter: on resume
     * their dialog state is set and dismissRecommendDialogEvent is posted on the default EventBus,
     * on pause the state is cleared.
     */
    private void onActivityStateChanged(Bundle extras) {
        if (BundleUtils2.isEmpty(extras)) {
            DraleRiaLog.warn(TAG, "mIHwActivityNotifierEx call: extras is empty");
            return;
        }

        Parcelable parcelable = BundleUtils2.getParcelable(extras, "comp").orElse(null);
        if (!(parcelable instanceof ComponentName)) {
            return;
        }

        String state = BundleUtils2.getString(extras, "state");
        if (state == null) {
            return;
        }

        String curCompPackageName = ((ComponentName) parcelable).getPackageName();
        String curCompClassName = ((ComponentName) parcelable).getClassName();
        DraleRiaLog.info(TAG, "state : " + state + " curCompPackageName : "
                + curCompPackageName + " curCompClassName : " + curCompClassName);

        switch (state) {
            case "onResume":
                if (MobileCommonManager.isIConnectPackage(curCompPackageName)
                        && MobileCommonManager.isIConnectAlertDialog(curCompClassName)) {
                    AwareDialogStateUtil.setDialogState(
                            AwareDialogStateUtil.DialogType.DIALOG_ICONNECT_CONNECTED_CAR_OPEN);
                    DraleRiaLog.info(TAG, "SYSTEM_ONRESUME");
                    EventBus.getDefault().post("dismissRecommendDialogEvent");
                } else {
                    return;
                }
                break;
            case "onPause":
                if (MobileCommonManager.isIConnectPackage(curCompPackageName)
                        && MobileCommonManager.isIConnectAlertDialog(curCompClassName)) {
                    AwareDialogStateUtil.clearDialogState(
                            AwareDialogStateUtil.DialogType.DIALOG_ICONNECT_CONNECTED_CAR_OPEN);
                    DraleRiaLog.info(TAG, "SYSTEM_ONPAUSE");
                }
                break;
            default:
                DraleRiaLog.warn(TAG, " mIHwActivityNotifierEx unknown state=" + state);
                break;
        }
    }

    static void dispatchActivityState(BluetoothRecommendManager manager, Bundle extras) {
        manager.onActivityStateChanged(extras);
    }

    /**
     * Merges any cached record for the address and whitelists it; the notification receiver calls
     * this after a tap.
     */
    public static void addDeviceToWhiteList(String deviceName, String deviceAddr, String className) {
        saveToWhiteList(buildDeviceInfo(deviceName, deviceAddr, className));
    }

    /**
     * set open recommend car or not
     *
     * @param open
     *         open or not
     */
    public synchronized void setEnabled(boolean open) {
        mIsOpen = open;
    }

    public boolean isEnabled() {
        return mIsOpen;
    }

    public NotifRecommendClickReceiver getClickReceiver() {
        return mClickReceiver;
    }

    /**
     * Nothing is shown while the mobile app is in the foreground, and the round is left as it is.
     * Callers here pass 1 for the connected-car offer and 4 for drive mode; FLAG_ACTIVITY_NEW_TASK
     * is required when starting from the application context.
     */
    public void showRecommendDialog(int recommendType) {
        if (MobileLifecycleManager.getInstance().isMobileAppInForeground()) {
            DraleRiaLog.info(TAG, "not showRecommendDialog for isMobileAppForeground true, recommend type:" + recommendType);
            return;
        }

        DraleRiaLog.info(TAG, "showRecommendDialog, type: " + recommendType);
        Intent intent = new Intent(CarApplication.getInstance(), BluetoothRecommendActivity.class);
        intent.putExtra("dialog_type", recommendType);
        // The class extra is omitted when the device has no BluetoothClass.
        if (mCurrentDevice != null) {
            intent.putExtra(NOTIF_CLICKED_DEVICE_NAME, mCurrentDevice.getName());
            intent.putExtra(NOTIF_CLICKED_DEVICE_MAC, mCurrentDevice.getAddress());
            if (mCurrentDevice.getBluetoothClass() != null) {
                intent.putExtra(NOTIF_CLICKED_DEVICE_CLASS, String.valueOf(mCurrentDevice.getBluetoothClass()));
            }
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntentExEx.addHwFlags(intent, 16);
        ComponentUtils2.startActivitySafely(CarApplication.getInstance(), intent);
    }

    /**
     * Starts a round: registers the activity notifier, remembers the device, builds its info and
     * routes by type. The device is stored before the info is built so a dialog shown during
     * routing can read its extras.
     */
    public synchronized void startDeviceRecommend(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            DraleRiaLog.warn(TAG, "startDeviceRecommend, current device is null");
            return;
        }
        registerActivityNotifier();
        mCurrentDevice = bluetoothDevice;
        initCurrentDeviceInfo(bluetoothDevice);

        int result = getRecommendType();
        DraleRiaLog.info(TAG, "recommend type: " + result);
        // 0 offers drive mode, 1 the connected car, -1 releases; any other value only logs and
        // keeps the round's state until a later release.
        switch (result) {
            case 0:
                recommendDriveMode();
                break;
            case 1:
                recommendConnectedCar();
                break;
            case -1:
                release();
                break;
            default:
                DraleRiaLog.info(TAG, "startDeviceRecommend default");
                break;
        }
    }

    /**
     * Skips the launch when the connection manager's current device reports a screen width equal
     * to CONNECTED_FAIL, yet returns true on both paths, so jumpDriveMode still whitelists the
     * device.
     */
    private boolean startManagerActivity() {
        if (ConnectionManager.getInstance().getCurrentDevice() != null
                && ConnectionManager.getInstance().getCurrentDevice().getScreenWidth() == CONNECTED_FAIL) {
            DraleRiaLog.info(TAG, "current states is input pin code");
            return true;
        }
        DraleRiaLog.info(TAG, "start ManagerActivity");
        Intent tipsIntent = new Intent(CarApplication.getInstance(), ManagerActivity.class);
        tipsIntent.putExtra("drive_mode_extra_key", DrivingModeReportHelper.createUserBundle(
                DrivingModeReportHelper.StartUser.CAR_BLUETOOTH, DrivingModeReportHelper.LauncherUser.CAR_BLUETOOTH));
        tipsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentUtils2.startActivitySafely(CarApplication.getInstance(), tipsIntent);
        return true;
    }

    /**
     * Does nothing unless the mode is IDLE. Otherwise it opens ManagerActivity, whitelists the
     * device, which also turns the Bluetooth switch setting on, and adds the shortcut when a
     * device is still set.
     */
    private void jumpDriveMode() {
        if (ModeSwitchContext.getInstance().getCurrentModeName() != ModeName.IDLE) {
            DraleRiaLog.info(TAG, "not jump for current mode is not IDLE");
            return;
        }

        boolean isLaunchSucceed = startManagerActivity();
        DraleRiaLog.info(TAG, "jumpDriveMode isLaunchSucceed : " + isLaunchSucceed);
        if (!isLaunchSucceed) {
            return;
        }

        saveToWhiteList(mCurrentDeviceInfoBuilder);
        if (mCurrentDevice == null) {
            return;
        }
        ShortcutUtils.addShortcut(CarApplication.getInstance(), true);
    }
}
