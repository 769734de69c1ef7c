/*
 * Android service whose bind and unbind bracket one connected-car session: onBind shows the in-car
 * UI and starts managers, while onUnbind and onDestroy tear them down. Setup runs as a chain.
 * draleRiaShow starts the core managers, then the privacy-mode check, the privacy statement dialog
 * and the OOBE screen each hand off through callbacks until startLoadCarMainSurface starts the
 * application services. Teardown in destroyDraleRia is guarded by mIsDestroyed so it runs once per
 * session. ConnectionManager's show-running flag decides whether connect-time setup and connection
 * release run. Most managers are process-wide singletons started here and released in
 * destroyManager and releaseInstance.
 */
package com.huawei.hicar.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Binder;
import android.os.IBinder;
import android.provider.Settings;
import android.view.WindowManager;

import app.adapter.AppListWindow;
import app.audio.AudioController;
import app.evlebex.EvleBexController;
import app.ixnotro.CallingPromptController;
import app.vallavia.CallInNaviManager;
import app.vallavia.DrivingCallSceneNotificationManager;
import app.vallavia.PhoneStateController;
import app.camera.CameraServiceController;
import app.cardsettings.CardSettingsManager;
import app.landeren.AuthenUtils;
import app.config.ConfigurationStatusManager;
import app.connect.ConnectNotificationManager;
import app.report.ConnectTimeReporter;
import app.devices.DeviceInfoManager;
import app.display6.CarDisplayUtils;
import app.dpi.DpiUtils;
import app.dpi.MoreAppManager;
import app.router.ExternalUtils;
import app.floatmenu.FloatWindowMediator;
import alrato.AlraToWindowManager;
import camera.status.FpsControlManager;
import app.fullduplex.FullDuplexAudioConfigManager;
import app.fullduplex.FullDuplexConfigManager;
import app.zalrivex.IotDevicesManager;
import app.log.file.HiLogZipOperateTool;
import app.veltelio.VelteLioManager;
import mobile.app.MobileAppUtils;
import mode.ModeSwitchContext;
import app.notice.CarSettingNoticeManager;
import app.notify.LiveNotificationHelper;
import app.park.ParkNotifier;
import app.ui.permission.PermissionHelper;
import app.plugin2.ThirdPluginTagStore;
import app.privacy.PhoneSettingsUtil;
import privacymode.SuperPrivacyModeUtils;
import app.launcher.RoundedCornerManager;
import app.shortcut.ShortcutUtils;
import app.socketlog.DataSocketManager;
import app.status.ScreenSwitchManager;
import app.status.ThirdPartyAppStatusManager;
import app.thermal.ThermalManager;
import app.thread.TaskExecutor;
import travel.client.TravelClientCardMgr;
import travel.client.TravelManager;
import draleria.config.DraleRiaUserConfig;
import app.util3.DraleRiaLog;
import app.util3.ProductFlavorChecker;
import version.VersionUpdateInfoMgr;
import app.voice.TextRecognizeManager;
import draleria.external.VoiceSessionController;
import wifi.CarWifiAdapter;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.CarSessionManager;
import com.huawei.draleria.client.bean.InvokerName;
import com.huawei.draleria.client.control.nss.NssManager;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.common.DraleRiaAppConfigsManager;
import com.huawei.draleria.common.anim.AnimManager;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.hicar.common.app.safedrive.SafeDrivingManager;
import com.huawei.draleria.common.app.update.UpdateUtils;
import com.huawei.hicar.common.auth.HagBlockWhiteManager;
import com.huawei.draleria.common.auth.ThirdAppAuthMgr;
import com.huawei.draleria.common.dialog.DialogWindowManager;
import com.huawei.draleria.common.report.helper.ReportHelperForApps;
import com.huawei.hicar.common.report.helper.SettingReportHelper;
import com.huawei.hicar.common.ui.motionblur.CardMotionBlurManager;
import com.huawei.draleria.common.util.date.DateTimeManager;
import com.huawei.draleria.externalapps.appgallery.controll.AppGalleryViewManager;
import com.huawei.hicar.externalapps.gallery.GalleryManager;
import com.huawei.draleria.externalapps.nav.client.CarMapController;
import com.huawei.draleria.externalapps.nav.client.NavClientCardMgr;
import com.huawei.draleria.externalapps.nav.cruise.CarCruiseManager;
import com.huawei.draleria.externalapps.nav.cruise.DraleRiaCruiseManager;
import com.huawei.draleria.externalapps.weather.WeatherPageManager;
import com.huawei.draleria.launcher.app.dynamic.DynamicIconUpdaterManager;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.clients.edit.EditCardManager;
import com.huawei.hicar.launcher.mapwindowcard.MapFreeFormCardManager;
import com.huawei.draleria.launcher.wallpaper.WallpaperMgr;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.datasocket.enums.LogType;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.mdmp.iot.ZalriVexController;
import com.huawei.draleria.mdmp.privacymode.SuperPrivacyModeManager;
import com.huawei.draleria.mdmp.ui.deviceversiondialog.DeviceVersionManager;
import com.huawei.draleria.mobile.modemanage.constant.UserAction;
import com.huawei.draleria.settings.notice.PrivacyStatementChangeTipManager;
import com.huawei.draleria.systemui.dock.DockSizeManager;
import com.huawei.draleria.systemui.dock.DockStateManager;
import com.huawei.draleria.systemui.dock.recentapps.RecentAppsCardMgr;
import com.huawei.draleria.systemui.dock.status.policy.CarBatteryManager;
import com.huawei.draleria.systemui.dock.status.policy.DraleRiaNetworkControllerImpl;
import com.huawei.draleria.systemui.dock.status.policy.LowBatteryManager;
import com.huawei.draleria.systemui.notification.CarNotificationManager;
import com.huawei.draleria.systemui.notification.msg.sms.SmsManager;
import com.huawei.draleria.systemui.oobe.OobeViewManager;
import com.huawei.draleria.theme.CarThemeManager;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Optional;

/**
 * CarService. 连接后开启后台服务
 *
 */
public class CarService extends Service {
    /**
     * Delay before the connect notification is cancelled on teardown, in milliseconds: 2000 ms
     * means two seconds after destroyDraleRia posts it.
     */
    private static final int DELAY_CLEAN_NTF_TIME = 2000;
    /**
     * dump acts only when its first argument equals this string.
     */
    private static final String HIVIEW_REQUEST = "hiview_request";
    private static final String TAG = "CarService ";
    /**
     * Values written into the "connect" field of report event 31: recordReport sends 0 on connect,
     * and destroyDraleRia sends 1 on disconnect.
     */
    private static final int STATUS_DISCONNECT = 1;
    private static final int STATUS_CONNECT = 0;
    /**
     * Connection type in report event 32: 0 when the device's screen height reads 6, otherwise 1.
     */
    private static final int TYPE_BR = 1;
    private static final int TYPE_USB = 0;

    /**
     * Set by scheduleUpdateLiveNtf once the foreground notification is shown, and handed back to
     * LiveNotificationHelper on teardown. It stays null if no notification was posted. It is never
     * reset here, so an empty prepareUpdateIntent result leaves the previous session's intent in
     * place.
     */
    private PendingIntent mUpdateLiveNtfPendingIntent;

    /**
     * Makes destroyDraleRia run once, so onUnbind followed by onDestroy tears down a single time.
     * onBind clears it so the next session can tear down again.
     */
    private boolean mIsDestroyed;

    /**
     * Neither check stops draleRiaShow, which goes on to start the privacy and OOBE chain; a
     * failed check only calls setScreenToBackground(false). The super-privacy check returns first,
     * so the privacy statement check is skipped while super privacy mode is on.
     */
    private void checkAuthorized() {
        if (SuperPrivacyModeUtils.refreshAndCheckSuperPrivacyMode()) {
            DraleRiaLog.warn(TAG, "checkAuthorized: super privacy not authorized");
            com.huawei.hicar.common.CommonUtil.setScreenToBackground(false);
            return;
        }

        if (PrivacyStatementChangeTipManager.showUpdateDialog(ConnectionManager.getInstance()
            .getCurrentDevice())) {
            DraleRiaLog.warn(TAG, "checkAuthorized: privacy statement change not authorized");
            com.huawei.hicar.common.CommonUtil.setScreenToBackground(false);
        }
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        // Null or empty args make dump a no-op. With "hiview_request" first, it pulls pending
        // socket log data and then zips the hilog directory, in that order.
        if (args != null && args.length > 0) {
            if (args[0].equals(HIVIEW_REQUEST)) {
                DataSocketManager.getInstance().receiveLogData();
                new HiLogZipOperateTool(LogType.HILOGZIP).zipLogDir();
                DraleRiaLog.info(TAG, "dumpsys success");
            }
        }
    }

    private void cancelUpdateLiveNtf() {
        // Passes the stored pending intent to scheduleUpdate; the field may still be null when no
        // live notification was ever scheduled.
        LiveNotificationHelper.scheduleUpdate(getApplicationContext(), mUpdateLiveNtfPendingIntent);
    }

    /**
     * When power saving is restricted, returns null and skips all setup. Otherwise shows DraleRia,
     * clears the destroyed flag, and returns a plain Binder that carries no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        DraleRiaLog.info(TAG, "onBind");
        MobileAppUtils.logAppVersion(InvokerName.CLASS_CARSERVICE);

        // The restricted check comes after the version log but before any setup, so mIsDestroyed
        // keeps its old value when null is returned.
        if (DraleRiaUserConfig.isPowerSaveRestricted()) {
            DraleRiaLog.warn(TAG, "no owner user");
            return null;
        }
        draleRiaShow();
        mIsDestroyed = false;
        // Foreground start needs ConnectionManager to already have a current device; see
        // setForegroundService.
        setForegroundService();
        PhoneSettingsUtil.recoverSettings();
        ConnectTimeReporter.reportError(4, "draleRia show");

        // Parking notifications left from earlier disconnects are cleared on each bind that gets
        // past the restriction check; onUnbind later posts the record-location tip through a fresh
        // ParkNotifier.
        new ParkNotifier().cancelAllNotifications();
        return new Binder();
    }

    /**
     * destroyDraleRia returns at once here if onUnbind has already run it.
     */
    @Override
    public void onDestroy() {
        DraleRiaLog.info(TAG, "onDestroy");
        destroyDraleRia();
        // These run on every destroy, even when destroyDraleRia returned at once because onUnbind
        // had already torn down.
        UpdateUtils.releaseCallBack();
        ConnectTimeReporter.reportDisconnect(0);
        super.onDestroy();
    }

    /**
     * The mode switch, parking location tip and NSS start run before destroyDraleRia releases the
     * connection and the managers.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        DraleRiaLog.info(TAG, "onUnbind");
        ModeSwitchContext.getInstance().acceptAction(UserAction.CAR_DISCONNECT);
        new ParkNotifier().sendRecordLocationTip();
        NssManager.getInstance().tryStartNss();
        destroyDraleRia();
        // Returns the base Service result, which is false, so onRebind is not requested for later
        // binds.
        return super.onUnbind(intent);
    }

    private void setForegroundService() {
        DeviceInfo currentDevice = ConnectionManager.getInstance().getCurrentDevice();
        // Without a current device the method returns before init, so no foreground notification,
        // live-update intent or driving-call receiver is set up.
        if (currentDevice == null) {
            return;
        }
        ConnectNotificationManager.getInstance().init();
        // showNotification returns an Optional. When it is empty the service is not promoted to
        // foreground and no live update is scheduled, but the receiver below still starts.
        ConnectNotificationManager.getInstance()
            .showNotification(CarApplication.getInstance(), currentDevice.getHashedDeviceId(),
                currentDevice.getAddress())
            .ifPresent(notification -> {
                // stopForeground(true) in destroyDraleRia removes this notification.
                startForeground(101, notification);
                scheduleUpdateLiveNtf();
            });
        DrivingCallSceneNotificationManager.getInstance().startReceiver();
    }

    private void scheduleUpdateLiveNtf() {
        // Only a present result overwrites mUpdateLiveNtfPendingIntent.
        LiveNotificationHelper.prepareUpdateIntent(getApplicationContext(), true)
            .ifPresent(intent -> mUpdateLiveNtfPendingIntent = intent);
    }

    /**
     * Show sequence on bind. prepareDraleRiaShow and recordReport run only when
     * setDraleRiaShowRunning(true) returns false. destroyDraleRia likewise releases only when
     * setDraleRiaShowRunning(false) returns true.
     */
    private void draleRiaShow() {
        DraleRiaLog.infoConcat(TAG, "-connect::", "start show draleria");
        PhoneStateController.getInstance().scheduleListenerRegistration();
        CarWifiAdapter.getInstance().setNeedResetWifiApShow();
        // Caches the car type of the current device in CommonUtil; destroyDraleRia resets it to
        // Optional.empty().
        com.huawei.hicar.common.CommonUtil.setOptionalStr(
            AuthenUtils.getCarType(ConnectionManager.getInstance().getCurrentDevice()));
        ConnectionManager.getInstance().cancelConnectTimeout(null);
        DockSizeManager.getInstance().saveDockBarInfo();
        if (!ConnectionManager.getInstance().setDraleRiaShowRunning(true)) {
            prepareDraleRiaShow();
            recordReport();
        }
        // Third-party app auth starts on the task executor, so it may still be running while the
        // steps below and the OOBE chain go ahead.
        TaskExecutor.getInstance().execute(() -> ThirdAppAuthMgr.getInstance().initAuth());
        RoundedCornerManager.getInstance().init();
        checkAuthorized();
        DeviceInfo currentDevice = ConnectionManager.getInstance().getCurrentDevice();
        // Starts the privacy, statement and OOBE chain that ends in startLoadCarMainSurface. That
        // last step may run later from a callback, after initInstance below has already run.
        showSuperPrivacyModeLayout(currentDevice);
        CarSessionManager.getInstance().updateTimestamp();
        DraleRiaCruiseManager.getInstance()
            .requestCarSpeed(CarCruiseManager.getSpeedCallback(), TAG);
        initInstance();
        PermissionHelper.requestPermissionsForConnectedDevice();
    }

    private void initInstance() {
        // Without a car display none of these managers start, and SMS listening and the shortcut
        // are skipped too; releaseInstance still releases them all on teardown.
        if (!CarDisplayUtils.getCarDisplay().isPresent()) {
            DraleRiaLog.warn(TAG, "initInstance fail, the car display is null");
            return;
        }
        // 启动CallInNaviManager监听
        CallInNaviManager.getInstance().startListening();
        AlraToWindowManager.getInstance().init();
        CarBatteryManager.getInstance().retainForStatus();
        CarSettingNoticeManager.getInstance().initLorveDorNotice();
        LowBatteryManager.getInstance().registerListeners();
        TravelManager.getInstance().initContext();
        TravelClientCardMgr.getInstance().init();
        IotDevicesManager.getInstance().evaluateMode();
        GalleryManager.getInstance().syncLocalGalleries();
        VersionUpdateInfoMgr.getInstance().unregisterListeners();
        DeviceVersionManager.getInstance().init();
        AppGalleryViewManager.getInstance().init();
        VoiceSessionController.getInstance().stopListening();
        // SMS listening starts only when isNotCnRegionFlag is true, the same check that guards
        // SmsManager.destroyInstance in releaseInstance.
        if (com.huawei.hicar.common.CommonUtil.isNotCnRegionFlag()) {
            SmsManager.getInstance().startMessageListener();
        }
        if (ProductFlavorChecker.isSuperHwMarketVariant()) {
            ShortcutUtils.addShortcut(this, true);
        }
    }

    /**
     * Runs only on the connect path where setDraleRiaShowRunning(true) returned false. Example: a
     * device with status 1, screen height 6, CAR_MODE_ID "M1" and no INPUT_FEATURES gives an
     * automatic trigger type and an event 32 payload starting
     * {"type":0,"moduleid":"M1","discovery":1,"inputfeatures":"" ...
     */
    private void recordReport() {
        DraleRiaLog.info(TAG, "recordReport begin.");
        ConnectTimeReporter.reportConnect(0);
        // Set true here and back to false in destroyDraleRia, so pending app reports bracket the
        // session.
        ReportHelperForApps.setPendingReports(true);
        // 获取信任设备数目
        int deviceNum = DeviceInfoManager.getInstance().getTrustedDevices().size();
        BdReporter.reportE(CarApplication.getInstance(), 30, "\"num\":%d", deviceNum);
        BdReporter.reportE(CarApplication.getInstance(), 31, "\"connect\":%d", STATUS_CONNECT);
        DeviceInfo info = ConnectionManager.getInstance().getCurrentDevice();
        // With no current device only events 30 and 31 and the card list are reported.
        if (info != null) {
            // Status 1 counts as an automatic connection; any other value, including 0, counts as
            // discovery.
            if (info.getStatus() == 1) {
                BdReporter.reportTriggerConnectType(
                    BdReporter.TriggerConnectType.AUTOMATIC_CONNECTION);
            } else {
                BdReporter.reportTriggerConnectType(
                    BdReporter.TriggerConnectType.DISCOVERY_CONNECTION);
            }
            // 类型是BR或USB
            int type = info.getScreenHeight() == 6 ? TYPE_USB : TYPE_BR;
            int discovery = info.getStatus();
            Map<String, String> details = info.getDetails();
            // Null details skip event 32 entirely. A missing CAR_MODE_ID or CAR_BRAND formats as
            // the text null, while a missing INPUT_FEATURES becomes an empty string.
            if (details != null) {
                String moduleId = details.get("CAR_MODE_ID");
                String inputFeatures = details.containsKey("INPUT_FEATURES") ? details.get(
                    "INPUT_FEATURES") : "";
                BdReporter.reportE(CarApplication.getInstance(), 32,
                    "\"type\":%d,\"moduleid\":\"%s\",\"discovery\":%d,\"inputfeatures\":\"%s\","
                        + "\"name\":\"%s\"", type, moduleId, discovery, inputFeatures,
                    details.get("CAR_BRAND"));
            }
        }
        SettingReportHelper.reportCardList();
    }

    private void startDraleRiaShow() {
        // The network controller is set up before application services start. The three caught
        // exceptions are only logged, so startLoadCarMainSurface still sets the screen state
        // afterwards; any other exception propagates out of it.
        try {
            DraleRiaNetworkControllerImpl.init(this);
            // startServices is skipped without a log when the application is not a CarApplication.
            if (getApplication() instanceof CarApplication) {
                ((CarApplication) getApplication()).startServices(true);
            }
            DraleRiaLog.infoConcat(TAG, "-connect::", "draleRia show finish");
        } catch (WindowManager.InvalidDisplayException e) {
            DraleRiaLog.warnConcat(TAG, "-connect:", "invalid display");
        } catch (Resources.NotFoundException e) {
            DraleRiaLog.warnConcat(TAG, "-connect:", "Resource NotFoundException");
        } catch (IllegalStateException e) {
            DraleRiaLog.warnConcat(TAG, "-connect:",
                "SystemUIService onBind has IllegalStateException");
        }
    }

    /**
     * Config loading runs on the task executor, and the rest runs on the calling thread. The
     * managers below may therefore start before app orders and full-duplex lists are loaded.
     * DraleRiaUserConfig is marked available only after notifyConnectComplete.
     */
    private void prepareDraleRiaShow() {
        TaskExecutor.getInstance().execute(() -> {
            AppListWindow.getInstance().loadAppOrders();
            DraleRiaAppConfigsManager.getInstance().checkOrUpdateConfigInfo();
            FullDuplexConfigManager.getInstance().initFullduplexWhiteList();
            FullDuplexAudioConfigManager.getInstance().initFullDuplexAudio();
        });
        MapFreeFormCardManager.getInstance().initCardManager();
        CardMotionBlurManager.getInstance().updateEnabled();
        CardDataCenter.getInstance().startCenter();
        ThirdPartyAppStatusManager.getInstance().init();
        ConnectionManager.getInstance().notifyConnectComplete();
        DraleRiaUserConfig.setAvailable(true);
        DynamicIconUpdaterManager.getInstance().register();
        SafeDrivingManager.getInstance().init();
        NavClientCardMgr.getInstance().init();
        ThermalManager.getInstance().init();
        VelteLioManager.getInstance().registerListeners();
        MoreAppManager.getInstance().init();
        DpiUtils.setSelfHandle10sBackConnect(true);
        FloatWindowMediator.getInstance().init();
        FpsControlManager.stopFpsControlCore();
    }

    /**
     * Teardown for one session, shared by onUnbind and onDestroy. It drops foreground state and
     * the live update first, posts the delayed notification cancel, and then releases managers in
     * groups. The running-status setting is read before it is written back to 0, so media
     * controllers are released only when it was 1.
     */
    private void destroyDraleRia() {
        if (mIsDestroyed) {
            return;
        }
        // Set before any release step, so a second call, even one that re-enters from a release,
        // returns at once.
        mIsDestroyed = true;
        stopForeground(true);
        cancelUpdateLiveNtf();
        CarWifiAdapter.getInstance()
            .handleAutoConnect(DeviceInfoManager.getInstance().hasAutoConnectDevice());
        // Posted rather than run at once, so the connect notification is cancelled two seconds
        // later on the background handler.
        TaskExecutor.getInstance().getBackgroundHandler()
            .postDelayed(() -> ConnectNotificationManager.getInstance().cancelNotification(),
                DELAY_CLEAN_NTF_TIME);
        DrivingCallSceneNotificationManager.getInstance().stopReceiver();
        FpsControlManager.requestFpsRefreshStatic();
        destroyManager();
        // The default of 0 means a missing setting skips the media controller release.
        if (Settings.Global.getInt(CarApplication.getInstance().getContentResolver(),
            "draleria_running_status", 0) == 1) {
            ExternalUtils.releaseMediaControllers();
        }
        // Always reset to 0, whatever value was read above.
        Settings.Global.putInt(CarApplication.getInstance().getContentResolver(),
            "draleria_running_status", 0);
        // Connection release and the disconnect report run only when setDraleRiaShowRunning(false)
        // returns true.
        if (ConnectionManager.getInstance().setDraleRiaShowRunning(false)) {
            DraleRiaLog.infoConcat(TAG, "-connect::", "draleria stop show");
            ThirdPartyAppStatusManager.releaseInstance();
            ScreenSwitchManager.release();
            PhoneStateController.release();
            ConnectionManager.getInstance().cleanupConnection();
            NavClientCardMgr.destroy();
            DockStateManager.release();
            BdReporter.reportE(CarApplication.getInstance(), 31, "\"connect\":%d",
                STATUS_DISCONNECT);
        }
        com.huawei.hicar.common.CommonUtil.setOptionalStr(Optional.empty());
        DraleRiaUserConfig.setAvailable(true);
        CallingPromptController.getInstance().destroyCallingPrompt();
        releaseInstance();
        DraleRiaNetworkControllerImpl.release();
        destroyAllServices();
        ConfigurationStatusManager.getInstance().clearCallbacks();
        TaskExecutor.getInstance().cancelPending();
        MoreAppManager.getInstance().destroy();
        HagBlockWhiteManager.getInstance().clearAndUpdate();
        SafeDrivingManager.getInstance().destroy();
        ReportHelperForApps.setPendingReports(false);
        DockSizeManager.release();
        WallpaperMgr.destroyInstance();
        VelteLioManager.destroyInstance();
        FloatWindowMediator.destroyInstance();
    }

    /**
     * Catches the same exceptions as startDraleRiaShow, so teardown continues past a failed stop.
     */
    private void destroyAllServices() {
        try {
            if (getApplication() instanceof CarApplication) {
                ((CarApplication) getApplication()).stopServices();
            }
        } catch (WindowManager.InvalidDisplayException e) {
            DraleRiaLog.warn(TAG, "invalid display.");
        } catch (Resources.NotFoundException e) {
            DraleRiaLog.warn(TAG, "Resource NotFoundException.");
        } catch (IllegalStateException e) {
            DraleRiaLog.warn(TAG, "SystemUIService onBind has IllegalStateException.");
        }
    }

    /**
     * First release group in destroyDraleRia, run before the running-status setting and the
     * connection release. It drops the full-duplex, card, session, OOBE, theme, date and text
     * recognition singletons set up on connect.
     */
    private void destroyManager() {
        FullDuplexConfigManager.releaseInstance();
        FullDuplexAudioConfigManager.releaseInstance();
        MapFreeFormCardManager.destroyInstance();
        CardMotionBlurManager.release();
        com.huawei.draleria.base.CarSessionManager.destroyInstance();
        PrivacyStatementChangeTipManager.getInstance().destroyTip();
        OobeViewManager.destroyInstance();
        AudioController.release();
        CarThemeManager.destroy();
        DateTimeManager.release();
        ThirdPluginTagStore.getInstance().clearTags();
        // Registers with PermissionHelper an action that calls cleanupConnection; when it runs is
        // decided inside PermissionHelper.
        PermissionHelper.setPendingAction(() -> ConnectionManager.getInstance().cleanupConnection());
        TextRecognizeManager.release();
    }

    /**
     * Second release group, run after the show-running flag is cleared. Most calls pair with a
     * start in initInstance, startLoadCarMainSurface or draleRiaShow, such as retainForStatus with
     * releaseForStatus and startCarLink with stopCarLink. It runs even when initInstance returned
     * early for a missing display.
     */
    private void releaseInstance() {
        DialogWindowManager.release();
        CarSettingNoticeManager.destroyInstance();
        CallInNaviManager.destroyInstance();
        AlraToWindowManager.release();
        CarBatteryManager.getInstance().releaseForStatus();
        CarNotificationManager.release();
        LowBatteryManager.destroy();
        WeatherPageManager.destroyInstance();
        TravelManager.release();
        TravelClientCardMgr.release();
        ZalriVexController.getInstance().stopCarLink();
        IotDevicesManager.release();
        GalleryManager.getInstance().release();
        DeviceVersionManager.releaseInstance();
        VersionUpdateInfoMgr.release();
        SuperPrivacyModeManager.destroyInstance();
        EvleBexController.destroyInstance();
        EditCardManager.releaseInstance();
        RecentAppsCardMgr.destroyInstance();
        CardDataCenter.releaseInstance();
        AppGalleryViewManager.releaseInstance();
        // Voice session listening is started here on teardown, the reverse of initInstance, which
        // stops it on connect.
        VoiceSessionController.getInstance().startListening();
        DraleRiaCruiseManager.releaseInstance(true);
        CarMapController.getInstance().stopCarLink();
        if (com.huawei.hicar.common.CommonUtil.isNotCnRegionFlag()) {
            SmsManager.destroyInstance();
        }
        CardSettingsManager.releaseInstance();
        CameraServiceController.release();
        ThermalManager.destroy();
        RoundedCornerManager.destroy();
        CarDefaultAppManager.release();
        AnimManager.releaseInstance();
    }

    private void showSuperPrivacyModeLayout(DeviceInfo currentDevice) {
        // With super privacy mode on, the statement dialog and OOBE wait until
        // SuperPrivacyModeManager runs the update callback; otherwise they start at once on this
        // thread.
        if (SuperPrivacyModeUtils.refreshAndCheckSuperPrivacyMode()) {
            SuperPrivacyModeManager.getInstance()
                .requestModeUpdate(() -> showPrivacyStatementChangeLayout(currentDevice));
        } else {
            showPrivacyStatementChangeLayout(currentDevice);
        }
    }

    private void showPrivacyStatementChangeLayout(DeviceInfo currentDevice) {
        // When a statement update is needed, OOBE starts from the tip manager's listener after the
        // tip is shown; otherwise OOBE starts directly. currentDevice is passed on as read,
        // without a null check.
        if (PrivacyStatementChangeTipManager.showUpdateDialog(currentDevice)) {
            PrivacyStatementChangeTipManager.getInstance().setListener(this::startOobe);
            PrivacyStatementChangeTipManager.getInstance().show();
        } else {
            startOobe();
        }
    }

    private void startOobe() {
        // The callback is registered before start, so a callback fired during start still reaches
        // startLoadCarMainSurface.
        OobeViewManager.getInstance().setListenCallback(this::startLoadCarMainSurface);
        OobeViewManager.getInstance().start();
    }

    /**
     * Last step of the chain, run from the OOBE callback. Card and map links start before
     * startDraleRiaShow, and the screen is set to background after it even when startDraleRiaShow logged
     * a failure.
     */
    private void startLoadCarMainSurface() {
        // 启动EditCardManager
        EditCardManager.getInstance().start();
        RecentAppsCardMgr.getInstance().registerListeners();
        // Marks car navigation as loading for SuperPrivacyModeManager before the weather page and
        // map link start.
        SuperPrivacyModeManager.setLoadingCarNavigation(true);
        WeatherPageManager.getInstance().init();
        CarMapController.getInstance().startCarLink();
        // 显示界面，服务等
        startDraleRiaShow();
        // Called with true after the show, whereas checkAuthorized calls it with false when a
        // check fails.
        CommonUtil.setScreenToBackground(true);
    }
}
