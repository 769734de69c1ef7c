/*
 * Contract for the payment card's controller, which reports the primary and selected payment apps,
 * says whether scanning and showing a payment code are supported and triggers either one. It
 * builds the list of payment apps as spinner entries and holds one registered client listener for
 * app changes. It inherits the no-op initial and destroy lifecycle defaults of the base
 * controller.
 */
package com.huawei.draleria.client.control.payment;

import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.draleria.client.model.IBaseController;

import java.util.List;

public interface IPaymentController extends IBaseController {
    String getPrimaryPaymentApp();

    String getSelectedPaymentApp();

    boolean isSupportScan();

    boolean isSupportShow();

    void refreshAppListData();

    void registerClientListener(IPaymentClientChangeListener iPaymentClientChangeListener);

    void scanPaymentCode();

    void showPaymentCode();

    void unregisterClientListener();

    List<SpinnerAdapterData> updatePaymentAppList();

    void updateSelectedPaymentApp(String packageName);
}
