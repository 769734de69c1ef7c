/*
 * Serves connection, vehicle and call state to other modules through IMdmpRouterProvider,
 * registered by the router @Service annotation so callers obtain it by interface. Methods mostly
 * forward to singletons: ConnectionManager for the current device, CarDataChannelManager for car
 * data channels, VehicleStatusManager for status fields and CarControlCenter for control commands.
 * Query methods catch CarChannelNotFoundException and return a fallback of -1 or false, while the
 * command senders declare it and let the caller handle it.
 */
package app.connect;

import android.text.TextUtils;

import app.evlebex.EvleBexController;
import app.cardata.CarDataChannelManager;
import app.carcontrol3.CarControlCenter;
import app.carcontrol3.VehicleStatusManager;
import drivingmode.DrivingModePreferenceMgr;
import app.exception.CarChannelNotFoundException;
import app.util3.DraleRiaLog;

import com.didi.drouter.annotation.Service;
import com.huawei.draleria.CarApplication;
import com.huawei.hicar.R;
import com.huawei.draleria.base.entity.BaseAppInfo;
import com.huawei.draleria.base.entity.NewCarBean;
import com.huawei.draleria.base.entity.VehicleControlBean;
import com.huawei.draleria.base.listener.MiveniaCallback;
import com.huawei.draleria.base.listener.VoiceControlCallback;
import com.huawei.draleria.base.responsecallbck.ResponseCallback;
import com.huawei.draleria.base.router.IMdmpRouterProvider;
import com.huawei.draleria.base.router.INoProguard;
import com.huawei.draleria.base.voice.CarControlDirectiveListener;
import com.huawei.draleria.base.voice.CarControlNewDirectiveListener;
import com.huawei.hicar.common.AppControlUtil;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.cardata.voicephoto.interfaces.IOperVoicePhoto;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import solvoto.SolvoToManager;

import mivenia.MiveniaStateManager;

import privacymode.SuperPrivacyModeUtils;

import java.util.Arrays;
import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

@Service(function = IMdmpRouterProvider.class)
public class MdmpRouterServiceImpl implements IMdmpRouterProvider, INoProguard {
    private static final String TAG = "MdmpServiceImpl ";

    /**
     * isDongleB matches this and DONGLE_MODEL_B2 as substrings of the car model id.
     */
    private static final String DONGLE_MODEL_B = "0003EC";

    private static final String DONGLE_MODEL_B2 = "0003E8";

    /**
     * Key for DeviceInfo.getDetail; its value is compared with "2" in isCallInWakeUpEnabled and
     * with "3" in isNeedPlaySound.
     */
    private static final String DETAIL_KEY_DEVICE_TYPE = "DEVICE_TYPE";

    private static final String DETAIL_KEY_INPUT_FEATURES = "INPUT_FEATURES";

    @Override
    public Optional<String> getCurrentConnectDeviceId() {
        // Returns empty when no device is connected or its hashed id is null.
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo != null) {
            return Optional.ofNullable(deviceInfo.getHashedDeviceId());
        }
        return Optional.empty();
    }

    @Override
    public int getDrivingMode() {
        try {
            return CarDataChannelManager.getInstance().getDrivingModeMgr().getDrivingMode();
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(TAG, "getDrivingMode Exception");
            // -1 signals that the driving-mode channel is unavailable, not a real mode.
            return -1;
        }
    }

    @Override
    public boolean isCallInWakeUpEnabled() {
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        // Returns false when the device type detail is "2" or isSpecialDeviceConnected holds;
        // otherwise it returns whether a voice call is active. With no device, only the
        // special-device check applies.
        if ((deviceInfo != null && TextUtils.equals(deviceInfo.getDetail(DETAIL_KEY_DEVICE_TYPE),
                "2")) || isSpecialDeviceConnected()) {
            DraleRiaLog.info(TAG, "dongleB: isCallInWakeUpEnabled false");
            return false;
        }
        return EvleBexController.getInstance().isVoiceCallActive();
    }

    @Override
    public boolean isDongleB() {
        // An absent model id becomes an empty string; the substring test with both constants runs
        // first, then an exact match against the draleria_dongle_model_list resource array.
        String carModel = ConnectionManager.getInstance().getCarModeId().orElse("");
        if (carModel.contains(DONGLE_MODEL_B) || carModel.contains(DONGLE_MODEL_B2)) {
            return true;
        }
        return Arrays.asList(
            CarApplication.getAppContext().getResources().getStringArray(R.array.draleria_dongle_model_list))
            .contains(carModel);
    }

    @Override
    public boolean isKnobSupportOnly() {
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo == null) {
            DraleRiaLog.warn(TAG, "get type failed");
            return false;
        }
        // Returns false with no device; returns true only when the INPUT_FEATURES detail is
        // exactly "2".
        return TextUtils.equals("2", deviceInfo.getDetail(DETAIL_KEY_INPUT_FEATURES));
    }

    @Override
    public boolean isNeedPlaySound() {
        // Returns true when no device is connected. Returns false when the device type is "3" or
        // voice prompts are supported; thanks to short-circuiting, the prompt channel is queried
        // only for other types.
        boolean status = true;
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo == null) {
            DraleRiaLog.warn(TAG, "deviceInfo is null.");
            return true;
        }
        String devType = deviceInfo.getDetail(DETAIL_KEY_DEVICE_TYPE);
        if ("3".equals(devType) || isVoicePromptSupported()) {
            status = false;
        }
        return status;
    }

    /**
     * 发送拍照指令
     *
     * @return 是否发送成功
     */
    @Override
    public boolean operSymeVia(ResponseCallback callback, int operType) {
        DraleRiaLog.info(TAG, "takePhoto: " + operType);
        // Returns true whenever the channel lookup does not throw, even if getOperSymeVia returns
        // null and no command is sent; false only when the channel is missing.
        try {
            IOperVoicePhoto mOperSymeVia =
                CarDataChannelManager.getInstance().getOperSymeVia();
            if (mOperSymeVia != null) {
                mOperSymeVia.operSymeVia(callback, operType);
            }
            return true;
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(TAG, "operSymeVia Exception");
            return false;
        }
    }


    @Override
    public void sendCommandToCar(byte[] params, String packageName, String command, VoiceControlCallback callback) throws CarChannelNotFoundException {
        // CarChannelNotFoundException is not caught here, so the caller sees a missing command
        // channel.
        CarDataChannelManager.getInstance().getVehicleCommandMgr()
                .sendCommandToCar(params, packageName, command, callback);
    }

    @Override
    public void sendCommandToCarOnDevice(byte[] params, String packageName, String action, VoiceControlCallback callback) throws CarChannelNotFoundException {
        CarDataChannelManager.getInstance().getVehicleCommandMgr()
                .sendCommandToCarOnDevice(params, packageName, action, callback);
    }

    @Override
    public Optional<String> getCurrentConnectDeviceBrandName() {
        return ConnectionManager.getInstance().getCarBrand();
    }

    @Override
    public Optional<String> getCurrentConnectDeviceModelId() {
        return ConnectionManager.getInstance().getCarModeId();
    }

    @Override
    public String getFieldValue(String fieldKey) {
        return VehicleStatusManager.getInstance().getStatus(fieldKey);
    }

    @Override
    public void handleNewVehicleControlEvent(NewCarBean carBean,
            CarControlNewDirectiveListener directiveListener) {
        CarControlCenter.handleNewCarControl(carBean, directiveListener);
    }

    @Override
    public void handleVehicleControlEvent(VehicleControlBean carControlBean,
            CarControlDirectiveListener directiveListener) {
        CarControlCenter.handleOldCarControl(carControlBean, directiveListener);
    }

    @Override
    public boolean isAllowEntertainmentAppOpen(BaseAppInfo baseAppInfo) {
        return AppControlUtil.isAppAllowed(baseAppInfo);
    }

    @Override
    public boolean isCarVisionDevice() {
        return CommonUtil.isCarType3();
    }

    @Override
    public boolean isConnectCar() {
        // Connection is judged only by ConnectionManager having a current device.
        return ConnectionManager.getInstance().getCurrentDevice() != null;
    }

    @Override
    public boolean isNewVersion() {
        return CarControlCenter.isCarControlSupported();
    }

    @Override
    public boolean isNotificationShouldHide() {
        return EvleBexController.getInstance().isCallNotificationHidden();
    }

    @Override
    public void notifyInDraleRiaUi() {
        ConnectionManager.getInstance().notifyPhoneCallSwitch();
    }

    @Override
    public int readIntSharedPreference(String key, int defaultValue) {
        return DrivingModePreferenceMgr.getInstance().getInt(key, defaultValue);
    }

    @Override
    public void registerMiveniaCallback(MiveniaCallback callback) {
        MiveniaStateManager.getInstance().addCallback(callback);
    }

    @Override
    public void releaseVehicleStatus() {
        VehicleStatusManager.release();
    }

    @Override
    public void sendCarControlCommand(byte[] params,
            VoiceControlCallback callback) throws CarChannelNotFoundException {
        // Same as the other senders: the channel lookup may throw CarChannelNotFoundException to
        // the caller.
        CarDataChannelManager.getInstance().getChannel526().sendCommand(params, callback);
    }

    @Override
    public void unregisterMiveniaCallbacks(MiveniaCallback callback) {
        MiveniaStateManager.getInstance().removeCallback(callback);
    }

    @Override
    public void updateFieldValue(String fieldKey, String fieldValue) {
        VehicleStatusManager.getInstance().updateStatus(fieldKey, fieldValue);
    }

    /**
     * True if any one of the three states is active; isCallInWakeUpEnabled uses it to turn wake-up
     * off.
     */
    private boolean isSpecialDeviceConnected() {
        return SolvoToManager.getInstance().isActive() || SuperPrivacyModeUtils.isSuperPrivacyModeOn()
            || EvleBexController.getInstance().isCallingPromptShown();
    }

    private boolean isVoicePromptSupported() {
        // Any missing channel is logged and reported as unsupported (false).
        try {
            return CarDataChannelManager.getInstance().getVoicePromptOper().getVoicePromptSupportState();
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(TAG, "isDeviceVoicePromptSupport exception=" + e.getMessage());
        }
        return false;
    }
}
