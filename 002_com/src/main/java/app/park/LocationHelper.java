/*
 * Static helpers for the parking location flow: they check whether device location is on and open
 * two prompt activities from the application context.
 */
package app.park;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.client.control.park.GuidMarketDialogActivity;
import com.huawei.draleria.client.control.park.RequestLocationPermissionActivity;

import app.util3.ComponentUtils2;

public class LocationHelper {
    public static boolean isLocationEnabled() {
        Context context = CarApplication.getAppContext();
        boolean isEnabled = true;
        try {
            // LOCATION_MODE 0 is the platform's off mode; any other mode counts as enabled, and a
            // missing setting counts as disabled.
            if (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE) == 0) {
                isEnabled = false;
            }
            return isEnabled;
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }

    public static void startGuideMarketDialog(int reason) {
        Context context = CarApplication.getAppContext();
        Intent intent = new Intent(context, GuidMarketDialogActivity.class);
        // The reason value is passed unchanged under this key for the dialog activity to read.
        intent.putExtra("GUIDE_HW_MARKET_CARD_TYPE_KEY", reason);
        // FLAG_ACTIVITY_NEW_TASK lets it start from the application context. The start result is
        // ignored.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ComponentUtils2.startActivitySafely(context, intent);
    }

    public static void startLocationPermissionRequest() {
        Context context = CarApplication.getAppContext();
        Intent intent = new Intent(context, RequestLocationPermissionActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if the activity is already in the task, the activities
        // above it are cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ComponentUtils2.startActivitySafely(context, intent);
    }
}
