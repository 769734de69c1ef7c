/*
 * Wraps one paired car in a PreferenceEx row that uses the car record layout. Setting the type
 * updates the row: status 4 shows it as connected, status 1 as disconnected, and in both cases the
 * row is enabled. Clicks go to the shared click listener only while the car is in one of those two
 * states.
 */
package com.huawei.draleria.settings.car;

import android.content.Context;

import androidx.preference.Preference;

import app.util3.DraleRiaLog;

import com.huawei.draleria.R;
import com.huawei.draleria.settings.util.preference.PreferenceEx;

public class PairedCar extends BaseCar {
    public PairedCar(Context context, String key, String title) {
        super(key, title, new PreferenceEx(context, R.layout.pref_car_record, true));
    }

    @Override
    public void setType(int type) {
        DraleRiaLog.debug("PairedCar ", "set status from " + getType() + " to" + type);
        super.setType(type);
        // Any other type value leaves the row's enabled state and summary as they were.
        switch (type) {
            case 4:
                getPreference().setEnabled(true);
                getPreference().setSummary(R.string.mdmp_connected);
                break;

            case 1:
                getPreference().setEnabled(true);
                getPreference().setSummary(R.string.mdmp_disconnected);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        int type = getType();
        // Returns false only when no listener is set; every other path returns true, even for
        // types that trigger no action.
        if (clickListener == null) {
            DraleRiaLog.debug("PairedCar ", "mCarPrefClickListener == null");
            return false;
        }

        switch (type) {
            case 4:
                DraleRiaLog.debug("PairedCar ", "do disconnect action");
                // Both the connected and disconnected cases hand the same car to the listener,
                // which decides what the tap does.
                clickListener.onPreferenceClick(this);
                break;

            case 1:
                DraleRiaLog.debug("PairedCar ", "do connect action");
                clickListener.onPreferenceClick(this);
                break;

            default:
                break;
        }
        return true;
    }
}
