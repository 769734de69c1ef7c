/*
 * Chooses the user-facing connection text for a device. Each device-based method reads the
 * DEVICE_TYPE and CONNECT_ABILITY_KEY details from a DeviceInfo and passes the ability key to
 * DongleDeviceStrings, VisionDeviceStrings or PreinstallDeviceStrings, which look up the localized
 * resource. Type "3" also passes the CAR_BRAND detail, so the vision strings can name the vehicle.
 * A null DeviceInfo, an empty type or an unrecognised type falls back to PreinstallDeviceStrings,
 * so each of these methods still returns a text. getConnectSpannableTitle takes no device and
 * builds its title from the app names and the wireless-mode flag.
 */
package connecttext;

import android.text.SpannableString;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import draleria.config.DraleRiaUserConfig;
import app.util3.DraleRiaLog;

import java.util.Locale;

public class ConnectStringGenerator {
    /**
     * Dialog text for a connection request. Types "1" and "2" share the dongle text. An unknown
     * type is logged and gets the preinstall text for an empty ability, so its ability key is not
     * used; the empty-type branch below does pass the key on.
     */
    public static String getConnectDialogString(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return PreinstallDeviceStrings.getConnectDialogString("");
        }
        String deviceType = deviceInfo.getDetail("DEVICE_TYPE");
        String abilityKey = deviceInfo.getDetail("CONNECT_ABILITY_KEY");
        // TextUtils.isEmpty is true for null as well as "", so a device with no type detail takes
        // the preinstall route with whatever ability key it has.
        if (TextUtils.isEmpty(deviceType)) {
            return PreinstallDeviceStrings.getConnectDialogString(abilityKey);
        }
        switch (deviceType) {
            case "1":
            case "2":
                return DongleDeviceStrings.getConnectDialogString(abilityKey);
            case "3":
                return VisionDeviceStrings.getConnectDialogString(abilityKey, deviceInfo.getDetail("CAR_BRAND"));
            case "4":
                return PreinstallDeviceStrings.getConnectDialogString(abilityKey);
            default:
                DraleRiaLog.warn("ConnectStringGenerator", "getConnectDialogString connect ability invalid");
                return PreinstallDeviceStrings.getConnectDialogString("");
        }
    }

    /**
     * Failure subtitle. Routing matches getConnectDialogString, except that the unknown-type
     * branch passes the ability key on, and every preinstall branch uses the generic hint
     * subtitle.
     */
    public static String getConnectFailSubTitle(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return PreinstallDeviceStrings.getConnectHintSubTitle("");
        }
        String deviceType = deviceInfo.getDetail("DEVICE_TYPE");
        String abilityKey = deviceInfo.getDetail("CONNECT_ABILITY_KEY");
        if (TextUtils.isEmpty(deviceType)) {
            return PreinstallDeviceStrings.getConnectHintSubTitle(abilityKey);
        }
        switch (deviceType) {
            case "1":
            case "2":
                return DongleDeviceStrings.getConnectFailSubTitle(abilityKey);
            case "3":
                return VisionDeviceStrings.getConnectFailSubTitle(abilityKey, deviceInfo.getDetail("CAR_BRAND"));
            case "4":
                return PreinstallDeviceStrings.getConnectHintSubTitle(abilityKey);
            default:
                DraleRiaLog.warn("ConnectStringGenerator", "getConnectFailSubTitle connect ability invalid");
                return PreinstallDeviceStrings.getConnectHintSubTitle(abilityKey);
        }
    }

    /**
     * Builds the title without any device input. In wireless mode the format takes appNameFirst
     * twice and then the simple car name; otherwise it takes only the simple car name.
     * Locale.ENGLISH keeps placeholder formatting independent of the device locale. The returned
     * SpannableString carries no spans yet, so callers can style it.
     */
    public static SpannableString getConnectSpannableTitle() {
        String title;
        String appNewName = CommonUtil.getAppNewName();
        String appNameFirst = CommonUtil.getAppNameFirst();
        // app_name_car_simple is filled with the new app name, and the result becomes the last
        // format argument of either title below.
        String string = CarApplication.getAppContext().getResources().getString(R.string.app_name_car_simple, appNewName);
        if (DraleRiaUserConfig.WIRELESS_DRALERIA_MODE) {
            title = String.format(Locale.ENGLISH, CarApplication.getAppContext().getResources().getString(R.string.need_ble_nfc_opened_draleria_mobile), appNameFirst, appNameFirst, string);
        } else {
            title = String.format(Locale.ENGLISH, CarApplication.getAppContext().getResources().getString(R.string.need_ble_opened_draleria_mobile), string);
        }
        return new SpannableString(title);
    }

    /**
     * The QR flow ignores the device type: only the ability key decides the text, and a null
     * device is treated as an empty key.
     */
    public static String getQrConnectFailSubTitle(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return PreinstallDeviceStrings.getQrConnectFailSubTitle("");
        }
        return PreinstallDeviceStrings.getQrConnectFailSubTitle(deviceInfo.getDetail("CONNECT_ABILITY_KEY"));
    }

    /**
     * Three-failure subtitle. Types "1", "2" and "4" all share the preinstall text here, and only
     * type "3" brings in the car brand.
     */
    public static String getThreeTimeErrorSubTitle(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return PreinstallDeviceStrings.getThreeTimeErrorSubTitle("");
        }
        String deviceType = deviceInfo.getDetail("DEVICE_TYPE");
        String abilityKey = deviceInfo.getDetail("CONNECT_ABILITY_KEY");
        if (TextUtils.isEmpty(deviceType)) {
            return PreinstallDeviceStrings.getThreeTimeErrorSubTitle(abilityKey);
        }
        switch (deviceType) {
            case "1":
            case "2":
            case "4":
                return PreinstallDeviceStrings.getThreeTimeErrorSubTitle(abilityKey);
            case "3":
                return VisionDeviceStrings.getThreeTimeErrorSubTitle(abilityKey, deviceInfo.getDetail("CAR_BRAND"));
            default:
                DraleRiaLog.warn("ConnectStringGenerator", "getThreeTimeErrorSubTitle car type invalid");
                return PreinstallDeviceStrings.getThreeTimeErrorSubTitle(abilityKey);
        }
    }
}
