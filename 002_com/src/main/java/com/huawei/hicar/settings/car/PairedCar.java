/*
 * Represents one paired car as a list entry backed by an arrow-layout PreferenceEx. Its status
 * sets the entry's summary and enabled state, and clicks reach the shared listener only in status
 * 4 or 1.
 */
package com.huawei.hicar.settings.car;

import android.content.Context;

import androidx.preference.Preference;

import com.huawei.hicar.R;
import app.util3.DraleRiaLog;
import com.huawei.draleria.settings.util.preference.PreferenceEx;

/**
 * 已配对的车机
 *
 */
public class PairedCar extends BaseCar {
    /**
     * 已配对的车机实例化
     *
     * @param context 上下文
     *
     * @param carBrand 品牌
     *
     * @param deviceId id
     */
    public PairedCar(Context context, String carBrand, String deviceId) {
        super(carBrand, deviceId, new PreferenceEx(context, R.layout.draleria_car_preference_arrow, true));
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returns false only when no listener is set. In status 4 or 1 the click is forwarded;
        // other states are consumed without action.
        int connectState = getStatus();
        if (carPrefClickListener == null) {
            DraleRiaLog.debug("PairedCar ", "mCarPrefClickListener == null");
            return false;
        }
        switch (connectState) {
            case 4:
                DraleRiaLog.info("PairedCar ", "do disconnect action");
                carPrefClickListener.onPreferenceClick(this);
                break;
            case 1:
                DraleRiaLog.info("PairedCar ", "do connect action");
                carPrefClickListener.onPreferenceClick(this);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void setStatus(int status) {
        DraleRiaLog.debug("PairedCar ", "set status from " + getStatus() + " to" + status);
        // The base stores the new status first, so getStatus already returns it. States 4 and 1
        // enable the entry and set a disconnect or connect summary; other states leave the enabled
        // state and summary unchanged.
        super.setStatus(status);
        switch (status) {
            case 4:
                getPreference().setEnabled(true);
                getPreference().setSummary(R.string.draleria_draleria_disconnect_car);
                break;
            case 1:
                getPreference().setEnabled(true);
                getPreference().setSummary(R.string.draleria_draleria_connect_car);
                break;
            default:
                break;
        }
    }
}
