/*
 * Keeps a per-device consent for sending call state and contact data to the car, and asks the user
 * for it with a dialog. handleRequestInCallData runs checkAndShowDialog at once if the launcher
 * model has loaded; otherwise it registers a local broadcast receiver that runs it on the
 * load-finished action. checkAndShowDialog asks only for a device with no stored entry or no
 * not-show bit, sending the dialog to the car in integration mode and showing it locally
 * otherwise. The button callback stores the checkbox and consent bits plus an in-memory flag, and
 * on consent pushes current data to the car. release unregisters the callback and receiver, clears
 * the flag and drops the singleton.
 */
package app.cardata.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.common.dialog.DialogWindowManager;
import com.huawei.draleria.launcher.app.LauncherAppState;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.cardata.metadata.interfaces.IInCallMetaDataOper;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import app.util3.IntentWrapperUtils;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import app.cardata.CarDataChannelManager;

import version.VersionUpdateInfoMgr;

import app.exception.CarChannelNotFoundException;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import com.huawei.hicar.common.CommonUtil;

/**
 * 通话状态和联系人信息授权管理
 *
 */
public class InCallMetaDataAuthManager {
    /**
     * Per-device state is one int in DraleRiaSettings, keyed by the hashed device id. Bit 1 means
     * authorized, and bit 2 means the not-show box was checked. The field is volatile for the
     * double-checked locking in getInstance.
     */
    private static volatile InCallMetaDataAuthManager instance;

    /**
     * Guards the launcher receiver so it is registered at most once and unregistered only if it
     * was registered, using getAndSet on both paths.
     */
    private AtomicBoolean receiverRegistered = new AtomicBoolean(false);

    /**
     * In-memory consent from the latest button press; it is not persisted, it is ORed with the
     * stored bit in isCanSendMetadata, and release clears it.
     */
    private AtomicBoolean canSendMetadata = new AtomicBoolean(false);

    /**
     * Reacts only to the launcher load-finished action and is not unregistered after firing; it
     * stays registered until release.
     */
    private BroadcastReceiver launcherLoadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!IntentWrapperUtils.hasAction(intent) || context == null) {
                DraleRiaLog.warn("InCallMetaDataAuthMgr ", "Broadcast receiver intent or context is null");
                return;
            }
            if ("com.hauwei.draleria.ACTION_LAUNCHER_LOAD_FINISH".equals(intent.getAction())) {
                checkAndShowDialog();
            }
        }
    };

    private DialogWindowManager.DialogCallback authDialogCallback = new DialogWindowManager.DialogCallback() {
        @Override
        public void onButtonClick(String buttonName, boolean isChecked, Bundle reserved) {
            DraleRiaLog.info("InCallMetaDataAuthMgr ", "onButtonClick: " + buttonName + ", " + isChecked);
            // With no current device nothing is stored. The checkbox bit is written before the
            // consent bit because setAuthorized writes only when bit 2 is already set. Starting
            // from 0, checked plus "left" gives 0|2=2, then 2|1=3. Unchecked plus "left" gives
            // 0&1=0, and setAuthorized returns early, so only the in-memory flag records consent.
            Optional<DeviceInfo> deviceInfoOptional = Optional.ofNullable(ConnectionManager.getInstance()
                    .getCurrentDevice());
            if (!deviceInfoOptional.isPresent()) {
                DraleRiaLog.warn("InCallMetaDataAuthMgr ", "onButtonClick deviceInfo is null");
                return;
            }
            DeviceInfo deviceInfo = deviceInfoOptional.get();
            String udid = deviceInfo.getHashedDeviceId();
            setDialogChecked(udid, isChecked);
            // The left button carries the confirm text in buildDialogBundle; any other button name
            // counts as refusal.
            boolean isAuthorized = "left".equals(buttonName);
            setAuthorized(udid, isAuthorized);
            setCanSendMetadata(isAuthorized);
            if (!isAuthorized) {
                return;
            }
            // After consent, the current call data is pushed at once; a missing channel or a null
            // operator is only logged.
            try {
                IInCallMetaDataOper inCallDataOper = CarDataChannelManager.getInstance().getInCallMetaDataOper();
                if (inCallDataOper == null) {
                    DraleRiaLog.warn("InCallMetaDataAuthMgr ", "inCallDataOper is null");
                    return;
                }
                inCallDataOper.sendCurrentDataToCar();
            } catch (CarChannelNotFoundException e) {
                DraleRiaLog.error("InCallMetaDataAuthMgr ", "get metaDataAbilityOper CarChannelNotFoundException");
            }
        }

        @Override
        public void onDialogDismiss(String threadName, boolean isDisplayDismiss, String requestName) {
            // Unregisters by the request name used in showAuthorizationDialog, so a dismissed
            // dialog no longer reaches this callback.
            DialogWindowManager.getInstance().unregisterCallback(requestName);
        }
    };

    /**
     * Makes the dialog request name specific to this instance; release builds the same name to
     * unregister.
     */
    private int requestId = hashCode();

    private InCallMetaDataAuthManager() {
    }

    /**
     * Examples by stored value: no entry gives a dialog, 1 gives a dialog, and 2 or 3 give none;
     * an empty udid never shows one.
     */
    private boolean shouldShowAuthDialog(String udid) {
        if (TextUtils.isEmpty(udid)) {
            return false;
        }
        return !isDeviceExist(udid) || !isNotShowChecked(udid);
    }

    /**
     * get instance
     *
     * @return InCallMetaDataAuthManager
     */
    public static InCallMetaDataAuthManager getInstance() {
        // Double-checked locking: the second null check inside the lock stops two threads from
        // each creating an instance.
        if (instance == null) {
            synchronized (InCallMetaDataAuthManager.class) {
                if (instance == null) {
                    instance = new InCallMetaDataAuthManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only checks that an entry exists, whatever its bits; even a stored 0 counts, which is what
     * canShowSettingCategory relies on.
     */
    private boolean isDeviceExist(String udid) {
        if (TextUtils.isEmpty(udid)) {
            return false;
        }
        boolean isExist = DraleRiaSettings.getInstance().contains(udid);
        DraleRiaLog.info("InCallMetaDataAuthMgr ", "isDeviceExist: " + isExist);
        return isExist;
    }

    private boolean isNotShowChecked(String udid) {
        if (TextUtils.isEmpty(udid)) {
            return false;
        }
        int value = DraleRiaSettings.getInstance().getInt(udid, 0);
        // 标志位2表示已勾选不再提示
        boolean isChecked = (value & 2) == 2;
        DraleRiaLog.info("InCallMetaDataAuthMgr ", "isNotShowChecked: " + isChecked);
        return isChecked;
    }

    /**
     * The left button is the emphasized confirm button and the checkbox starts checked; the
     * content text is formatted with the app name.
     */
    private Bundle buildDialogBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("draleria.media.bundle.DIALOG_HAVE_TITLE", true);
        bundle.putString("draleria.media.bundle.DIALOG_TITLE",
                CarApplication.getAppContext().getString(R.string.call_match_title));
        bundle.putString("draleria.media.bundle.DIALOG_CHECKBOX_TEXT",
                CarApplication.getAppContext().getString(R.string.call_match_check_box_text));
        bundle.putString("draleria.media.bundle.DIALOG_CONTENT",
                CarApplication.getInstance().getString(R.string.call_match_content, CommonUtil.getAppNewName()));
        bundle.putString("draleria.media.bundle.DIALOG_LEFT_BUTTON_TEXT",
                CarApplication.getAppContext().getString(R.string.media_confirm));
        bundle.putString("draleria.media.bundle.DIALOG_RIGHT_BUTTON_TEXT",
                CarApplication.getAppContext().getString(R.string.media_cancel));
        bundle.putString("draleria.media.bundle.DIALOG_LEFT_BUTTON_TYPE", "emphasize");
        bundle.putString("draleria.media.bundle.DIALOG_CHECKBOX_TYPE", "checkboxDefaultCheck");
        return bundle;
    }

    /**
     * Integration-mode path: the same bundle goes over channel 531 with argument 1000, and no
     * dialog callback is registered on this path.
     */
    private void sendAuthDialogToCar() {
        try {
            Bundle bundle = buildDialogBundle();
            CarDataChannelManager.getInstance().getChannel531().sendDialogMessageToCar(bundle, 1000);
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error("InCallMetaDataAuthMgr ", "car channel not found");
        }
    }

    private void setDialogChecked(String udid, boolean isChecked) {
        if (TextUtils.isEmpty(udid)) {
            return;
        }
        DraleRiaLog.info("InCallMetaDataAuthMgr ", "setNotShowChecked: " + isChecked);
        int oldValue = DraleRiaSettings.getInstance().getInt(udid, 0);
        // Checking sets bit 2 and keeps bit 1; unchecking keeps only bit 1. For example, 1 checked
        // becomes 3, and 3 unchecked becomes 1.
        int newValue = isChecked ? oldValue | 2 :
                oldValue & 1;
        DraleRiaSettings.getInstance().putInt(udid, newValue);
    }

    private void showAuthorizationDialog() {
        DraleRiaLog.info("InCallMetaDataAuthMgr ", "showAuthorizationDialog");
        // Gives way when a version change is pending and the dialog manager's current name is the
        // version-update one; this request is then not retried here.
        if (VersionUpdateInfoMgr.getInstance().isVersionChanged()
                && "VersionUpdateInfoMgr ".equals(DialogWindowManager.getInstance().getCurrentName())) {
            DraleRiaLog.warn("InCallMetaDataAuthMgr ", "version update dialog is need show first");
            return;
        }
        String requestName = "call metadata authorization" + requestId;
        Bundle bundle = buildDialogBundle();
        // The callback is registered before the dialog is shown so the button press has a
        // receiver.
        DialogWindowManager.getInstance().registerCallback(authDialogCallback, requestName);
        DialogWindowManager.getInstance().showViewWithBundle(requestName, bundle);
    }

    /**
     * 设置中是否需要展示该类目
     *
     * @return true : 需要展示
     */
    public boolean canShowSettingCategory() {
        Optional<DeviceInfo> deviceInfoOptional = Optional.ofNullable(ConnectionManager.getInstance()
                .getCurrentDevice());
        if (!deviceInfoOptional.isPresent()) {
            DraleRiaLog.warn("InCallMetaDataAuthMgr ", "canShowSettingCategory deviceInfo is null");
            return false;
        }
        // The settings category appears only once some value has been stored for the current
        // device.
        return isDeviceExist(deviceInfoOptional.get().getHashedDeviceId());
    }

    /**
     * 检查并展示授权弹框
     */
    public void checkAndShowDialog() {
        DraleRiaLog.info("InCallMetaDataAuthMgr ", "checkAndShowDialog");
        Optional<DeviceInfo> deviceInfoOptional = Optional.ofNullable(ConnectionManager.getInstance()
                .getCurrentDevice());
        if (!deviceInfoOptional.isPresent()) {
            DraleRiaLog.warn("InCallMetaDataAuthMgr ", "checkAndShowDialog deviceInfo is null");
            return;
        }
        String udid = deviceInfoOptional.get().getHashedDeviceId();
        if (!shouldShowAuthDialog(udid)) {
            return;
        }
        if (CommonUtil.isIntegrationMode()) {
            sendAuthDialogToCar();
        } else {
            showAuthorizationDialog();
        }
    }

    /**
     * 处理请求通话数据的消息
     */
    public void handleRequestInCallData() {
        DraleRiaLog.info("InCallMetaDataAuthMgr ", "handleRequestInCallData");
        // Until the launcher model has loaded, the dialog is deferred to the load-finished
        // broadcast.
        boolean isLoadFinished = LauncherAppState.getInstance().getModel().isLoadFinished();
        DraleRiaLog.info("InCallMetaDataAuthMgr ", "is launcher load finished: " + isLoadFinished);
        if (isLoadFinished) {
            checkAndShowDialog();
        } else {
            // Only the first call registers the receiver; later calls made while loading return
            // here.
            if (receiverRegistered.getAndSet(true)) {
                return;
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.hauwei.draleria.ACTION_LAUNCHER_LOAD_FINISH");
            LocalBroadcastManager.getInstance(CarApplication.getAppContext())
                    .registerReceiver(launcherLoadReceiver, intentFilter);
        }
    }

    /**
     * 是否可以发送车机端需要的通话和联系人信息
     *
     * @return true: 表示发送相关的车机需要的metaData
     */
    public boolean isCanSendMetadata() {
        // True when either the stored bit 1 or the in-memory flag is set, so consent given with
        // the checkbox unchecked still allows sending until release.
        boolean isCan = isCurrentDeviceAuthorized() || canSendMetadata.get();
        DraleRiaLog.info("InCallMetaDataAuthMgr ", "isCanSendMetadata: " + isCan);
        return isCan;
    }

    /**
     * 获取当前设备是否已经授权
     *
     * @return true : 已经授权
     */
    public boolean isCurrentDeviceAuthorized() {
        Optional<DeviceInfo> deviceInfoOptional = Optional.ofNullable(ConnectionManager.getInstance()
                .getCurrentDevice());
        if (!deviceInfoOptional.isPresent()) {
            DraleRiaLog.warn("InCallMetaDataAuthMgr ", "isCurrentDeviceAuthorized deviceInfo is null");
            return false;
        }
        return isDeviceAuthorized(deviceInfoOptional.get().getHashedDeviceId());
    }

    /**
     * 当前车机是否可以显示授权弹框
     *
     * @return true：可以显示
     */
    public boolean isCurrentDeviceCanShowAuthDialog() {
        Optional<DeviceInfo> deviceInfoOptional = Optional.ofNullable(ConnectionManager.getInstance()
                .getCurrentDevice());
        if (!deviceInfoOptional.isPresent()) {
            DraleRiaLog.warn("InCallMetaDataAuthMgr ", "isCurrentDeviceCanShowAuthDialog deviceInfo is null");
            return false;
        }
        return shouldShowAuthDialog(deviceInfoOptional.get().getHashedDeviceId());
    }

    /**
     * 获取设备udid是否已经授权
     *
     * @param udid 设备udid
     * @return true：已经授权
     */
    public boolean isDeviceAuthorized(String udid) {
        if (TextUtils.isEmpty(udid)) {
            return false;
        }
        int value = DraleRiaSettings.getInstance().getInt(udid, 0);
        // 标志位1表示已授权
        boolean isAuthorized = (value & 1) == 1;
        DraleRiaLog.info("InCallMetaDataAuthMgr ", "isDeviceAuthorized: " + isAuthorized);
        return isAuthorized;
    }

    /**
     * 释放资源
     */
    public void release() {
        DraleRiaLog.info("InCallMetaDataAuthMgr ", "release resources");
        DialogWindowManager.getInstance().unregisterCallback("call metadata authorization" + requestId);
        if (receiverRegistered.getAndSet(false)) {
            LocalBroadcastManager.getInstance(CarApplication.getAppContext())
                    .unregisterReceiver(launcherLoadReceiver);
        }
        // The instance is discarded by clearInstance right after, so the next getInstance builds a
        // fresh one with a new callback and request id.
        authDialogCallback = null;
        setCanSendMetadata(false);
        clearInstance();
    }

    /**
     * Removes the whole entry, so both bits go: the dialog is offered again and
     * canShowSettingCategory returns false for this device.
     */
    public void removeDeviceSettings(String udid) {
        if (TextUtils.isEmpty(udid)) {
            return;
        }
        DraleRiaSettings.getInstance().remove(udid);
    }

    /**
     * 设置当前设备是否授权
     *
     * @param isAuthorized true : 授权
     */
    public void setCurrentDeviceAuthorized(boolean isAuthorized) {
        Optional<DeviceInfo> deviceInfoOptional = Optional.ofNullable(ConnectionManager.getInstance()
                .getCurrentDevice());
        if (!deviceInfoOptional.isPresent()) {
            DraleRiaLog.warn("InCallMetaDataAuthMgr ", "setCurrentDeviceAuthorized deviceInfo is null");
            return;
        }
        setAuthorized(deviceInfoOptional.get().getHashedDeviceId(), isAuthorized);
    }

    /**
     * 设置当前设备是否不再显示授权弹框
     *
     * @param isNotShow true: 不再显示
     */
    public void setCurrentDeviceNotShowChecked(boolean isNotShow) {
        Optional<DeviceInfo> deviceInfoOptional = Optional.ofNullable(ConnectionManager.getInstance()
                .getCurrentDevice());
        if (!deviceInfoOptional.isPresent()) {
            DraleRiaLog.warn("InCallMetaDataAuthMgr ", "setCurrentDeviceAuthorized deviceInfo is null");
            return;
        }
        setDialogChecked(deviceInfoOptional.get().getHashedDeviceId(), isNotShow);
    }

    /**
     * 设置设备是否已经授权
     *
     * @param udid         设备udid
     * @param isAuthorized true：已经授权
     */
    public void setAuthorized(String udid, boolean isAuthorized) {
        if (TextUtils.isEmpty(udid)) {
            return;
        }
        // Writes only when bit 2 is set; otherwise the call changes nothing. For example, 2
        // authorized becomes 3, 3 revoked becomes 3&2=2, and 1 stays 1.
        if (!isNotShowChecked(udid)) {
            return;
        }
        DraleRiaLog.info("InCallMetaDataAuthMgr ", "setAuthorized: " + isAuthorized);
        int oldValue = DraleRiaSettings.getInstance().getInt(udid, 0);
        int newValue = isAuthorized ? oldValue | 1 : oldValue &
                2;
        DraleRiaSettings.getInstance().putInt(udid, newValue);
    }

    private static void clearInstance() {
        instance = null;
    }

    public void setCanSendMetadata(boolean isCanSend) {
        canSendMetadata.set(isCanSend);
    }
}
