/*
 * Routes voice car-control requests and reports whether car control is available. New-style beans
 * go to a fresh VoiceControlExecutor on each call. Old-style beans go to the vehicle command
 * manager taken from the car data channel manager. Support is judged from the capability version
 * in VehicleStatusManager. Every method is static and keeps no state.
 */
package app.carcontrol3;

import app.util3.DraleRiaLog;
import app.util3.StringUtils2;

import com.huawei.draleria.base.entity.NewCarBean;
import com.huawei.draleria.base.entity.VehicleControlBean;
import com.huawei.draleria.base.voice.CarControlDirectiveListener;
import com.huawei.draleria.base.voice.CarControlNewDirectiveListener;

import app.cardata.CarDataChannelManager;
import app.exception.CarChannelNotFoundException;

/**
 * 车机智控管理控制器
 */
public class CarControlCenter {
    /**
     * handle new car control command
     * @param carControlInfo command info
     * @param listener response listener
     */
    public static void handleNewCarControl(NewCarBean carControlInfo, CarControlNewDirectiveListener listener) {
        DraleRiaLog.debug("CarControlCenter ", "new car control");
        // A new executor is built per request, so no executor state carries over between commands.
        VoiceControlExecutor commandExecutor = new VoiceControlExecutor();
        commandExecutor.execute(carControlInfo, listener);
    }

    /**
     * handle car control command
     * @param vehicleControlBean command info
     * @param listener response listener
     */
    public static void handleOldCarControl(VehicleControlBean vehicleControlBean, CarControlDirectiveListener listener) {
        DraleRiaLog.debug("CarControlCenter ", "old car control");
        try {
            CarDataChannelManager.getInstance()
                    .getVehicleCommandMgr()
                    .handleVehicleControlEvent(vehicleControlBean, listener);
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error("CarControlCenter ", "handleVehicleControlEvent Exception");
            // When no channel is found, the listener still gets an answer of -1 with a null
            // bundle, so the caller is not left waiting.
            if (listener != null) {
                listener.onResult(-1, null);
            }
        }
    }

    /**
     * if the car control ability version is valid
     * @return support car control
     */
    public static boolean isCarControlSupported() {
        String carControlVersion = VehicleStatusManager.getInstance().getStatus("version");
        DraleRiaLog.debug("CarControlCenter ", "car control ability version: " + carControlVersion);
        // A missing or non-numeric version parses to 0 and counts as unsupported; for example "2"
        // gives true, while "0" or "abc" give false.
        return StringUtils2.parseIntOrDefault(carControlVersion, 0) > 0;
    }
}
