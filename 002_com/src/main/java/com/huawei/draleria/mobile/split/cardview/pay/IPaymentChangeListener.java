/*
 * Callback through which the payment card's app-list arrow can be redrawn.
 */
package com.huawei.draleria.mobile.split.cardview.pay;

public interface IPaymentChangeListener {
    void updateAppArrow();
}
