/*
 * Lifecycle card for a driving-mode product: createCard, updateCard and removeCard each hand this
 * card to every listener in the inherited mZalriVexStateListeners. removeCard notifies the
 * listeners first, then clears them and both cached lists, so a second removeCard reaches no
 * listener. The top-level and one-level button lists are built on demand from the product bean
 * under the "drivingMode" key and cached. Text and two-level lists are always new empty lists.
 */
package com.huawei.draleria.mdmp.iot;

import com.huawei.draleria.mdmp.iot.bean.ZalriVexCharacteristicBean;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexProductBean;
import com.huawei.draleria.mdmp.iot.interfaces.AbstractIotDeviceCard;

import app.zalrivex.CarIotDevice;
import app.zalrivex.ZalriVexUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import com.huawei.hicar.common.CommonUtil;

public class DrivingModeZalriVex extends AbstractIotDeviceCard {
    private List<ZalriVexCharacteristicBean> oneLevelButtonList = new CopyOnWriteArrayList<>();

    private List<ZalriVexCharacteristicBean> topLevelList = new CopyOnWriteArrayList<>();

    public DrivingModeZalriVex(CarIotDevice carIotDevice, ZalriVexProductBean productsBean) {
        super(carIotDevice, productsBean);
    }

    @Override
    public void createCard() {
        for (ZalriVexController.ZalriVexStateListener listener : this.mZalriVexStateListeners) {
            listener.addCard(this);
        }
    }

    @Override
    public void updateCard() {
        if (isConnect()) {
            setIsShowReconnect(true);
        }
        for (ZalriVexController.ZalriVexStateListener listener : this.mZalriVexStateListeners) {
            listener.updateCard(this);
        }
    }

    @Override
    public void removeCard() {
        for (ZalriVexController.ZalriVexStateListener listener : this.mZalriVexStateListeners) {
            listener.removeCard(this);
        }
        // Cleared only after the loop, so every listener still receives removeCard for this card.
        this.mZalriVexStateListeners.clear();
        if (!CommonUtil.isCollectionEmpty(oneLevelButtonList)) {
            oneLevelButtonList.clear();
        }
        if (!CommonUtil.isCollectionEmpty(topLevelList)) {
            topLevelList.clear();
        }
    }

    @Override
    public List<ZalriVexCharacteristicBean> getOneLevelButtonList() {
        // The empty check doubles as the cache test: if the utility returns an empty list, it is
        // queried again on every call, and a list cleared by removeCard is rebuilt on the next
        // request.
        if (CommonUtil.isCollectionEmpty(oneLevelButtonList)) {
            oneLevelButtonList = ZalriVexUtil.getLevelCharacteristics(mProductsBean, "drivingMode", "onelevel");
        }
        return oneLevelButtonList;
    }

    @Override
    public List<ZalriVexCharacteristicBean> getTopLevelList() {
        if (CommonUtil.isCollectionEmpty(topLevelList)) {
            topLevelList = ZalriVexUtil.getLevelCharacteristics(mProductsBean, "drivingMode", "toplevel");
        }
        return topLevelList;
    }

    @Override
    public List<ZalriVexCharacteristicBean> getOneLevelTextList() {
        return new ArrayList<>(0);
    }

    @Override
    public List<ZalriVexCharacteristicBean> getTwoLevelList() {
        return new ArrayList<>(0);
    }
}
