package bluetooth;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;

/**
 * Setting keys of the Bluetooth auto launch.
 */
public final class BluetoothSettingKeys {
    private static final String AUTO_LAUNCH_PROMPT_KEY = "bluetooth_auto_launch_prompt";

    private BluetoothSettingKeys() {
    }

    /**
     * Key of the auto-launch switch, the one that the Bluetooth auto-start setting shows.
     *
     * @return the key
     */
    public static String getAutoLaunchSwitchKey() {
        return CarApplication.getAppContext().getString(R.string.device_draleria_switch_key_auto_by_BT);
    }

    /**
     * Key of the flag that the close prompt of the auto launch is still to be offered.
     *
     * @return the key
     */
    public static String getAutoLaunchPromptKey() {
        return AUTO_LAUNCH_PROMPT_KEY;
    }
}
