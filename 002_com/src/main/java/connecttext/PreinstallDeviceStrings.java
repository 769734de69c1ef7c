/*
 * Supplies the connection texts that ConnectStringGenerator uses for type "4" and for any missing
 * device, missing type or unknown type. Each method reads a string resource through the Context
 * captured at class initialization, filling in the app name captured at the same time where the
 * resource takes it. The dialog and QR methods turn the ability key into an index with a
 * hash-then-equals switch and then map that index to a resource. The hint and three-time-error
 * methods only test whether the key is "2".
 */
package connecttext;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.hicar.common.CommonUtil;

import app.util3.DraleRiaLog;

public class PreinstallDeviceStrings {
    /**
     * Read once at class initialization, so later texts use the app name as it was returned then.
     */
    private static String appName = CommonUtil.getAppNewName();
    private static Context appContext = CarApplication.getAppContext();

    /**
     * Key "1" gives the Bluetooth request with the app name, and "2" gives the Wi-Fi request,
     * which takes no argument. Every other key, including null or empty, gets the general request
     * with the app name. The mapping uses the same hash-then-equals scheme as DongleDeviceStrings.
     */
    public static String getConnectDialogString(String ability) {
        if (TextUtils.isEmpty(ability)) {
            return appContext.getResources().getString(R.string.connection_request, appName);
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
                    c = 1;
                    break;
                }
                c = '\uffff';
                break;
            case 51:
                if (ability.equals("3")) {
                    c = 2;
                    break;
                }
                c = '\uffff';
                break;
            case 54:
                if (ability.equals("6")) {
                    c = 3;
                    break;
                }
                c = '\uffff';
                break;
            case 55:
                if (ability.equals("7")) {
                    c = 4;
                    break;
                }
                c = '\uffff';
                break;
            default:
                DraleRiaLog.warn("PreinstallDevice", "getConnectDialogString ability invalid");
                return appContext.getResources().getString(R.string.connection_request, appName);
        }
        switch (c) {
            case 0:
                return appContext.getResources().getString(R.string.connection_request_bt, appName);
            case 1:
                return appContext.getResources().getString(R.string.connection_request_wifi);
            case 2:
            case 3:
            case 4:
                return appContext.getResources().getString(R.string.connection_request, appName);
            default:
                DraleRiaLog.warn("PreinstallDevice", "getConnectDialogString ability invalid");
                return appContext.getResources().getString(R.string.connection_request, appName);
        }
    }

    /**
     * Both branches return the card hint formatted with the app name, so the result is the same
     * for any ability key, null included.
     */
    public static String getConnectHintSubTitle(String ability) {
        if (TextUtils.equals(ability, "2")) {
            return appContext.getResources().getString(R.string.connect_fail_hint_card, appName);
        }
        return appContext.getResources().getString(R.string.connect_fail_hint_card, appName);
    }

    /**
     * QR failure subtitle. Key "2" has no case here: its hash 50 goes to the first default, which
     * logs it as invalid and returns the generic subtitle. Only "1" gets the Bluetooth variant.
     */
    public static String getQrConnectFailSubTitle(String ability) {
        if (TextUtils.isEmpty(ability)) {
            return appContext.getResources().getString(R.string.qr_connect_fail_hint_subtitle);
        }
        char c;
        // Because "2" is absent, the indices here run from 0 to 3, and the second switch is keyed
        // on these same values.
        switch (ability.hashCode()) {
            case 49:
                if (ability.equals("1")) {
                    c = 0;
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
                    c = 3;
                    break;
                }
                c = '\uffff';
                break;
            default:
                DraleRiaLog.warn("PreinstallDevice", "getQrConnectFailSubTitle connect ability invalid");
                return appContext.getResources().getString(R.string.qr_connect_fail_hint_subtitle);
        }
        switch (c) {
            case 0:
                return appContext.getResources().getString(R.string.qr_connect_fail_hint_subtitle_bt);
            case 1:
            case 2:
            case 3:
                return appContext.getResources().getString(R.string.qr_connect_fail_hint_subtitle);
            default:
                DraleRiaLog.warn("PreinstallDevice", "getQrConnectFailSubTitle connect ability invalid");
                return appContext.getResources().getString(R.string.qr_connect_fail_hint_subtitle);
        }
    }

    /**
     * Key "2" gets the network error text without the app name. Any other key gets the
     * three-failure text with the app name, and TextUtils.equals lets a null key reach that branch
     * without throwing.
     */
    public static String getThreeTimeErrorSubTitle(String ability) {
        if (TextUtils.equals(ability, "2")) {
            return appContext.getResources().getString(R.string.maybe_network_error);
        }
        return appContext.getResources().getString(R.string.three_time_error_info_v2, appName);
    }
}
