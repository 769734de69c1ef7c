/*
 * Maps a connection ability key to dongle connection texts read from the app's resources. Both
 * methods work in two steps: a switch on the key's hash code, confirmed with equals, turns the key
 * into an index, and a second switch turns that index into a string resource. Key "1" gets a
 * Bluetooth variant and "2" a Wi-Fi variant. Keys "3", "6" and "7", an empty or null key, and any
 * other key all get the general text.
 */
package connecttext;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.hicar.common.CommonUtil;

import app.util3.DraleRiaLog;

public class DongleDeviceStrings {
    private static String appName = CommonUtil.getAppNewName();
    /**
     * Read once when the class is first initialized and kept for every later call.
     */
    private static Context appContext = CarApplication.getAppContext();

    /**
     * Returns the connection-request dialog text. Example: "2" has hash 50 and passes equals("2"),
     * so it gets index 1, and the Wi-Fi request text is returned.
     */
    public static String getConnectDialogString(String ability) {
        if (TextUtils.isEmpty(ability)) {
            return appContext.getResources().getString(R.string.connect_dialog_connection_request);
        }
        char c;
        // A one-character string hashes to that character's code, so 49, 50, 51, 54 and 55 are the
        // hashes of "1", "2", "3", "6" and "7". The equals check rejects longer strings that
        // happen to share one of these hashes.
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
            // A key whose hash is not listed is logged here and gets the general request text
            // without reaching the second switch.
            default:
                DraleRiaLog.warn("DongleDevice", "getConnectDialogString ability invalid");
                return appContext.getResources().getString(R.string.connect_dialog_connection_request);
        }
        switch (c) {
            case 0:
                return appContext.getResources().getString(R.string.connect_dialog_connection_request_bt);
            case 1:
                return appContext.getResources().getString(R.string.connect_dialog_connection_request_wifi);
            // Keys "3", "6" and "7" are recognised but get the same general text as the fallback
            // cases.
            case 2:
            case 3:
            case 4:
                return appContext.getResources().getString(R.string.connect_dialog_connection_request);
            default:
                DraleRiaLog.warn("DongleDevice", "getConnectDialogString ability invalid");
                return appContext.getResources().getString(R.string.connect_dialog_connection_request);
        }
    }

    /**
     * Failure subtitle with the same key mapping: "1" gets the Bluetooth subtitle, "2" the Wi-Fi
     * subtitle, and every other key, empty included, the USB subtitle.
     */
    public static String getConnectFailSubTitle(String ability) {
        if (TextUtils.isEmpty(ability)) {
            return appContext.getResources().getString(R.string.connect_fail_hint_usb_subtitle);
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
                DraleRiaLog.warn("DongleDevice", "getConnectFailSubTitle ability invalid");
                return appContext.getResources().getString(R.string.connect_fail_hint_usb_subtitle);
        }
        switch (c) {
            case 0:
                return appContext.getResources().getString(R.string.connect_fail_hint_bt_subtitle);
            case 1:
                return appContext.getResources().getString(R.string.connect_fail_hint_wifi_subtitle);
            case 2:
            case 3:
            case 4:
                return appContext.getResources().getString(R.string.connect_fail_hint_usb_subtitle);
            default:
                DraleRiaLog.warn("DongleDevice", "getConnectFailSubTitle ability invalid");
                return appContext.getResources().getString(R.string.connect_fail_hint_usb_subtitle);
        }
    }
}
