package com.huawei.draleria.base.router;

import com.huawei.draleria.base.entity.BaseAppInfo;
import com.huawei.draleria.base.entity.NewCarBean;
import com.huawei.draleria.base.entity.VehicleControlBean;
import com.huawei.draleria.base.listener.MiveniaCallback;
import com.huawei.draleria.base.listener.VoiceControlCallback;
import com.huawei.draleria.base.responsecallbck.ResponseCallback;
import com.huawei.draleria.base.voice.CarControlDirectiveListener;
import com.huawei.draleria.base.voice.CarControlNewDirectiveListener;

import app.exception.CarChannelNotFoundException;

import java.util.Optional;

/**
 * IMdmpRouterProvider: what the router hands out for this feature; MdmpRouterServiceImpl implements it.
 *
 */
public interface IMdmpRouterProvider {
    Optional<String> getCurrentConnectDeviceId();

    int getDrivingMode();

    boolean isCallInWakeUpEnabled();

    boolean isDongleB();

    boolean isKnobSupportOnly();

    boolean isNeedPlaySound();

    boolean operSymeVia(ResponseCallback callback, int operType);

    void sendCommandToCar(byte[] params, String packageName, String command, VoiceControlCallback callback) throws CarChannelNotFoundException;

    void sendCommandToCarOnDevice(byte[] params, String packageName, String action, VoiceControlCallback callback) throws CarChannelNotFoundException;

    Optional<String> getCurrentConnectDeviceBrandName();

    Optional<String> getCurrentConnectDeviceModelId();

    String getFieldValue(String fieldKey);

    void handleNewVehicleControlEvent(NewCarBean carBean, CarControlNewDirectiveListener directiveListener);

    void handleVehicleControlEvent(VehicleControlBean carControlBean, CarControlDirectiveListener directiveListener);

    boolean isAllowEntertainmentAppOpen(BaseAppInfo baseAppInfo);

    boolean isCarVisionDevice();

    boolean isConnectCar();

    boolean isNewVersion();

    boolean isNotificationShouldHide();

    void notifyInDraleRiaUi();

    int readIntSharedPreference(String key, int defaultValue);

    void registerMiveniaCallback(MiveniaCallback callback);

    void releaseVehicleStatus();

    void sendCarControlCommand(byte[] params, VoiceControlCallback callback) throws CarChannelNotFoundException;

    void unregisterMiveniaCallbacks(MiveniaCallback callback);

    void updateFieldValue(String fieldKey, String fieldValue);
}
