/*
 * Handles the voice directive that switches the car's screen on or off. control checks the bean,
 * the directive name and the action. It then passes 1 for open or 2 for close to the device-screen
 * channel, with the matching callback. Each of the callback's four outcomes maps to a result code
 * and spoken text through reportResult, which notifies the listener stored by control and then
 * clears it.
 */
package vehicle.control;

import app.exception.CarChannelNotFoundException;
import app.carcontrol3.CarControlMgrImpl;
import app.cardata.CarDataChannelManager;
import app.voice.directive.DirectiveCallbackUtil;
import app.util3.DraleRiaLog;

import com.huawei.hicar.R;
import com.huawei.draleria.base.entity.VehicleControlBean;
import com.huawei.draleria.base.responsecallbck.ResponseCallback;
import com.huawei.draleria.base.voice.CarControlDirectiveListener;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.hicar.common.voice.VoiceStringUtil;

/**
 * 车机语音中控屏幕类
 *
 */
public class DisplaySwitchManager {
    /**
     * Set by control and read by the callbacks when the channel answers; a new control call before
     * then replaces it.
     */
    private CarControlDirectiveListener listener;

    /**
     * Answers for open: 4 already on, 1 not supported, 2 failed, 0 success.
     */
    private ResponseCallback openCallback = new ResponseCallback() {
        @Override
        public void alreadyAtState() {
            reportResult(4,
                    VoiceStringUtil.getString2(R.string.draleria_display_screen_already_on));
        }

        @Override
        public void notSupport() {
            reportResult(1,
                    VoiceStringUtil.getString2(R.string.draleria_display_screen_not_support));
        }

        @Override
        public void operateFail() {
            reportResult(2,
                    VoiceStringUtil.getString2(R.string.draleria_display_screen_operate_failed));
        }

        @Override
        public void operateSuccess() {
            reportResult(0,
                    VoiceStringUtil.getString2(R.string.draleria_display_screen_operate_open_success));
        }
    };

    /**
     * Uses the same codes as openCallback, but its not-supported answer uses the generic reason
     * text rather than a screen-specific one.
     */
    private ResponseCallback closeCallback = new ResponseCallback() {
        @Override
        public void alreadyAtState() {
            reportResult(4,
                    VoiceStringUtil.getString2(R.string.draleria_display_screen_already_off));
        }

        @Override
        public void notSupport() {
            reportResult(1,
                    VoiceStringUtil.getString2(R.string.list_default_reason_not_support));
        }

        @Override
        public void operateFail() {
            reportResult(2,
                    VoiceStringUtil.getString2(R.string.draleria_display_screen_operate_failed));
        }

        @Override
        public void operateSuccess() {
            reportResult(0,
                    VoiceStringUtil.getString2(R.string.draleria_display_screen_operate_close_success));
        }
    };

    /**
     * 单例 Manager
     *
     * @return DisplaySwitchManage的实例
     */
    public static synchronized DisplaySwitchManager getInstance() {
        return InstanceHolder.get();
    }

    /**
     * Holder class: the instance is built when get is first called, and class initialisation makes
     * that creation happen once.
     */
    private static class InstanceHolder {
        private static final DisplaySwitchManager INSTANCE = new DisplaySwitchManager();

        static DisplaySwitchManager get() {
            return INSTANCE;
        }
    }

    private DisplaySwitchManager() {
    }

    /**
     * 执行对车机中控屏幕的操作
     *
     * @param deviceControl 车控信息
     * @param dataListener  车机指令语音回调
     */
    public void control(VehicleControlBean deviceControl, CarControlDirectiveListener dataListener) {
        // Stored first so each rejection below still reaches the caller.
        listener = dataListener;
        if (!CarControlMgrImpl.isVehicleControl(deviceControl)) {
            DraleRiaLog.warn("DisplaySwitchManager ", "vehicleControl invalid");
            reportResult(-1, "");
            return;
        }
        String name = deviceControl.getName();
        String action = CommonUtil.getJsonProperty("action", deviceControl.getPayload());
        DraleRiaLog.info("DisplaySwitchManager ", "Name-" + name + ",action-" + action);
        // A valid bean with any other name is rejected as -1, not reported as unsupported.
        if (!"DisplaySwitch".equals(name)) {
            DraleRiaLog.warn("DisplaySwitchManager ", "invalid header name");
            reportResult(-1, "");
            return;
        }
        // Action matching ignores case; anything but open or close is reported as -1 with empty
        // text.
        if ("open".equalsIgnoreCase(action) || "close".equalsIgnoreCase(action)) {
            try {
                int operate = "open".equalsIgnoreCase(action) ? 1 : 2;
                ResponseCallback callback = "open".equalsIgnoreCase(action) ? openCallback : closeCallback;
                // No result is reported here on success; the chosen callback reports once the
                // channel responds.
                CarDataChannelManager.getInstance().getOperDeviceScreen().operDeviceScreen(operate, callback);
            } catch (CarChannelNotFoundException exception) {
                DraleRiaLog.error("DisplaySwitchManager ", "channel exception");
                reportResult(-1, null);
            }
        } else {
            DraleRiaLog.warn("DisplaySwitchManager ", "invalid action");
            reportResult(-1, "");
        }
    }

    private void reportResult(int failed, String broadcastText) {
        DirectiveCallbackUtil.notifyResult(failed, broadcastText, listener);
        listener = null;
    }
}
