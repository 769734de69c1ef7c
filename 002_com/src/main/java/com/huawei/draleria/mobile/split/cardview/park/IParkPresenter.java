/*
 * Contract between the parking card view and its data source: register and unregister a change
 * listener, read the parking record, and receive taps.
 */
package com.huawei.draleria.mobile.split.cardview.park;

import android.view.View;

import com.huawei.draleria.mobile.split.cardview.ViewChangeListener;
import com.huawei.draleria.services.provider.ParkInfo;

public interface IParkPresenter {
    void clickEvent(String where);

    void destroy(ViewChangeListener viewChangeListener);

    ParkInfo getParkInfo();

    void init(ViewChangeListener viewChangeListener);

    void startViewPicture(View view);
}
