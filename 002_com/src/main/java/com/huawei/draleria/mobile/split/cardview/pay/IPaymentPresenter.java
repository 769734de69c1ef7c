/*
 * Contract the payment card view drives. init and destroy register and unregister it in both
 * listener roles, getPackageName and getAppList supply what it draws, and the click methods
 * receive its taps.
 */
package com.huawei.draleria.mobile.split.cardview.pay;

import android.view.View;

import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.draleria.mobile.split.cardview.ViewChangeListener;

import java.util.List;
import java.util.Optional;

public interface IPaymentPresenter {
    void clickEvent(String where);

    void clickMobileApp(View view);

    void destroy(ViewChangeListener viewChangeListener, IPaymentChangeListener iPaymentChangeListener);

    Optional<List<SpinnerAdapterData>> getAppList();

    String getPackageName();

    void init(ViewChangeListener viewChangeListener, IPaymentChangeListener iPaymentChangeListener);

    void updateArrow();
}
