package com.huawei.draleria.settings.car;

import androidx.preference.Preference;

import com.huawei.draleria.settings.util.preference.PreferenceEx;

/**
 * A car in the settings' list of cars: its key (the device id), its connection type and its sort value, shown as
 * one preference row whose clicks the subclass handles.
 */
public abstract class BaseCar implements Preference.OnPreferenceClickListener {
    /**
     * Told when the row of a car is clicked; null while nobody listens.
     */
    protected OnCarPrefenenceClickListenner clickListener;

    private final String key;

    private final PreferenceEx preference;

    private int type;

    private long extraValue;

    /**
     * A car shown in the given row.
     *
     * @param key the car's device id
     * @param title the car's name
     * @param preference the row
     */
    protected BaseCar(String key, String title, PreferenceEx preference) {
        this.key = key;
        this.preference = preference;
        preference.setKey(key);
        preference.setTitle(title);
        preference.setOnPreferenceClickListener(this);
    }

    public String getKey() {
        return key;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getExtraValue() {
        return extraValue;
    }

    public void setExtraValue(long extraValue) {
        this.extraValue = extraValue;
    }

    public PreferenceEx getPreference() {
        return preference;
    }

    public void setClickListener(OnCarPrefenenceClickListenner clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Shows the car's new name in its row.
     *
     * @param title the name
     */
    public void updateTitle(String title) {
        preference.setTitle(title);
    }

    /**
     * Listens for clicks on the row of a car.
     */
    public interface OnCarPrefenenceClickListenner {
        /**
         * The row of a car was clicked.
         *
         * @param car the car
         * @return whether the click was handled
         */
        boolean onPreferenceClick(BaseCar car);
    }
}
