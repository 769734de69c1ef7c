package com.huawei.draleria.client.view.bridera;

import android.content.Context;

import com.huawei.draleria.client.control.bridera.BrideRaStatus;

public interface IBrideRaView {
    /**
     * Context the presenter works with; the card view returns its own context.
     */
    Context getViewContext();

    /**
     * set car name.
     *
     * @param carName car name
     */
    void setCarName(String carName);

    /**
     * set car id.
     *
     * @param carId car id
     */
    void setCarId(String carId);

    /**
     * switch car status.
     *
     * @param brideRaStatus car connect status.
     */
    void switchBrideRaStatus(BrideRaStatus brideRaStatus);
}
