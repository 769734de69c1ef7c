/*
 * Builds connection texts that name both the app and the vehicle, for the devices
 * ConnectStringGenerator routes here together with their CAR_BRAND detail. getDisplayName supplies
 * the vehicle name and falls back to a generic manufacturer resource when no brand is given. All
 * three public methods share one key mapping. A hash-then-equals switch turns "1", "3", "6" and
 * "7" into indices 0, 1, 2 and 5 and turns "2" into 3, and a second switch picks the resource. "2"
 * gets a Wi-Fi or network text, the other four recognised keys get the Bluetooth variant, and
 * empty or unknown keys get a general text.
 */
package connecttext;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.hicar.common.CommonUtil;

import app.util3.DraleRiaLog;

public class VisionDeviceStrings {
    /**
     * The app name and Context are captured once at class initialization and shared by every
     * method.
     */
    private static String appName = CommonUtil.getAppNewName();
    private static Context appContext = CarApplication.getAppContext();

    /**
     * Null and "" both count as missing, so a blank brand still yields a readable vehicle name
     * instead of an empty slot in the formatted text.
     */
    private static String getDisplayName(String carBrand) {
        return TextUtils.isEmpty(carBrand) ? appContext.getResources().getString(R.string.non_scene_manufacturer) : carBrand;
    }

    /**
     * Example: ability "7" with an empty brand has hash 55 and passes equals, so it gets index 5.
     * The Bluetooth tips text is then formatted with the app name and the generic manufacturer
     * name.
     */
    public static String getConnectDialogString(String ability, String carBrand) {
        String vehicle = getDisplayName(carBrand);
        if (TextUtils.isEmpty(ability)) {
            DraleRiaLog.debug("VisionDevice", "getConnectDialogString connectAbility is null");
            return appContext.getResources().getString(R.string.connection_request_new, appName, vehicle);
        }
        char c;
        switch (ability.hashCode()) {
            case 49:
                if (ability.equals("1")) {
                    c = 0;
                    break;
                }
                c = '\uffff';
                break;
            // The indices are not in key order: "2" maps to 3 and "7" maps to 5. The second switch
            // is keyed on these values, so both switches must be changed together.
            case 50:
                if (ability.equals("2")) {
                    c = 3;
                    break;
                }
                c = '\uffff';
                break;
            case 51:
                if (ability.equals("3")) {
                    c = 1;
                    break;
                }
                c = '\uffff';
                break;
            case 54:
                if (ability.equals("6")) {
                    c = 2;
                    break;
                }
                c = '\uffff';
                break;
            case 55:
                if (ability.equals("7")) {
                    c = 5;
                    break;
                }
                c = '\uffff';
                break;
            default:
                DraleRiaLog.warn("VisionDevice", "getConnectDialogString ability invalid");
                return appContext.getResources().getString(R.string.connection_request_new, appName, vehicle);
        }
        switch (c) {
            case 0:
                return appContext.getResources().getString(R.string.connection_request_bt_new_tips, appName, vehicle);
            // The Wi-Fi tips take only the vehicle name, not the app name.
            case 3:
                return appContext.getResources().getString(R.string.connection_request_wifi_new_tips, vehicle);
            case 1:
            case 2:
            case 5:
                return appContext.getResources().getString(R.string.connection_request_bt_new_tips, appName, vehicle);
            default:
                DraleRiaLog.warn("VisionDevice", "getConnectDialogString ability invalid");
                return appContext.getResources().getString(R.string.connection_request_new, appName, vehicle);
        }
    }

    /**
     * Failure subtitle with the same key mapping. The Wi-Fi variant for "2" takes no format
     * arguments. Empty and unknown keys get the connect subtitle, which names both the app and the
     * vehicle.
     */
    public static String getConnectFailSubTitle(String ability, String carBrand) {
        String vehicle = getDisplayName(carBrand);
        if (TextUtils.isEmpty(ability)) {
            return appContext.getResources().getString(R.string.connect_fail_hint_connect_subtitle, appName, vehicle);
        }
        char c;
        switch (ability.hashCode()) {
            case 49:
                if (ability.equals("1")) {
                    c = 0;
                    break;
                }
                c = '\uffff';
                break;
            case 50:
                if (ability.equals("2")) {
                    c = 3;
                    break;
                }
                c = '\uffff';
                break;
            case 51:
                if (ability.equals("3")) {
                    c = 1;
                    break;
                }
                c = '\uffff';
                break;
            case 54:
                if (ability.equals("6")) {
                    c = 2;
                    break;
                }
                c = '\uffff';
                break;
            case 55:
                if (ability.equals("7")) {
                    c = 5;
                    break;
                }
                c = '\uffff';
                break;
            default:
                DraleRiaLog.warn("VisionDevice", "getConnectFailSubTitle ability invalid");
                return appContext.getResources().getString(R.string.connect_fail_hint_connect_subtitle, appName, vehicle);
        }
        switch (c) {
            case 0:
                return appContext.getResources().getString(R.string.connect_fail_hint_new_bt, appName, vehicle);
            case 3:
                return appContext.getResources().getString(R.string.connect_fail_hint_new_wifi);
            case 1:
            case 2:
            case 5:
                return appContext.getResources().getString(R.string.connect_fail_hint_new_bt, appName, vehicle);
            default:
                DraleRiaLog.warn("VisionDevice", "getConnectFailSubTitle ability invalid");
                return appContext.getResources().getString(R.string.connect_fail_hint_connect_subtitle, appName, vehicle);
        }
    }

    /**
     * Three-failure subtitle. "2" gets the plain network error, the same text
     * PreinstallDeviceStrings returns for "2". The other recognised keys get the Bluetooth variant
     * and the rest get the general text, both filled with the app and vehicle names.
     */
    public static String getThreeTimeErrorSubTitle(String ability, String carBrand) {
        String vehicle = getDisplayName(carBrand);
        if (TextUtils.isEmpty(ability)) {
            return appContext.getResources().getString(R.string.three_time_error_info_v2_new, appName, vehicle);
        }
        char c;
        switch (ability.hashCode()) {
            case 49:
                if (ability.equals("1")) {
                    c = 0;
                    break;
                }
                c = '\uffff';
                break;
            case 50:
                if (ability.equals("2")) {
                    c = 3;
                    break;
                }
                c = '\uffff';
                break;
            case 51:
                if (ability.equals("3")) {
                    c = 1;
                    break;
                }
                c = '\uffff';
                break;
            case 54:
                if (ability.equals("6")) {
                    c = 2;
                    break;
                }
                c = '\uffff';
                break;
            case 55:
                if (ability.equals("7")) {
                    c = 5;
                    break;
                }
                c = '\uffff';
                break;
            default:
                DraleRiaLog.warn("VisionDevice", "getThreeTimeErrorSubTitle ability invalid");
                return appContext.getResources().getString(R.string.three_time_error_info_v2_new, appName, vehicle);
        }
        switch (c) {
            case 0:
                return appContext.getResources().getString(R.string.three_time_error_info_v2_new_bt, appName, vehicle);
            case 3:
                return appContext.getResources().getString(R.string.maybe_network_error);
            case 1:
            case 2:
            case 5:
                return appContext.getResources().getString(R.string.three_time_error_info_v2_new_bt, appName, vehicle);
            default:
                DraleRiaLog.warn("VisionDevice", "getThreeTimeErrorSubTitle ability invalid");
                return appContext.getResources().getString(R.string.three_time_error_info_v2_new, appName, vehicle);
        }
    }
}
