package com.huawei.draleria.mobile.split.cardview;

import android.content.Context;

/**
 * Implementers refresh their content and recolour for the day or night theme.
 */
public interface ViewChangeListener {
    /**
     * update view
     */
    void updateView();
    /**
     * update day or night mode
     * @param context context
     */
    void updateDayOrNightColor(Context context);
}
