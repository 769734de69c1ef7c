/*
 * Base class for one device card: the constructor stores the device and its product description
 * and calls init, which copies the device identity and looks up a battery characteristic and, for
 * one device type, a consumable characteristic. Getters return these cached values, or 0, an empty
 * string or false when they are missing. Command and notification calls pass the held device to
 * the ZalriVexController singleton. Subclasses supply the characteristic lists and the create,
 * update and remove steps of the card lifecycle.
 */
package com.huawei.draleria.mdmp.iot.interfaces;

import com.huawei.ailife.service.kit.model.HiLinkDeviceInfo;
import com.huawei.draleria.mdmp.iot.ZalriVexController;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexCharacteristicBean;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexProductBean;

import app.zalrivex.CarIotDevice;
import app.zalrivex.ZalriVexUtil;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base for one IoT device card. It caches the device's identity and its battery and consumable
 * characteristics once, at construction, and forwards commands through ZalriVexController.
 */
public abstract class AbstractIotDeviceCard {
    /**
     * Can be null; most accessors below check for null first and then return a default.
     */
    protected CarIotDevice mCarIotDevice;
    protected String mDeviceId;
    protected String mDeviceType;
    protected String mProductId;
    protected String mDeviceName;

    protected ZalriVexProductBean mProductsBean;
    /**
     * The copy-on-write list lets listeners be added or removed while another thread iterates it,
     * because each iteration sees a snapshot.
     */
    protected List<ZalriVexController.ZalriVexStateListener> mZalriVexStateListeners = new CopyOnWriteArrayList<>();
    /**
     * Stays null when the product has no battery characteristic, which is what hasBattery reports.
     */
    private ZalriVexCharacteristicBean mBatteryBean;
    private ZalriVexCharacteristicBean mConsumableBean;
    /**
     * Starts true and changes only through setIsShowReconnect.
     */
    private boolean mIsShowReconnect = true;

    public AbstractIotDeviceCard(CarIotDevice iotDevice, ZalriVexProductBean productsBean) {
        mCarIotDevice = iotDevice;
        mProductsBean = productsBean;
        // init runs inside the constructor, so an override in a subclass runs before that
        // subclass's own field initializers.
        init();
    }

    protected void init() {
        // If either input is null, the identity fields and both characteristic beans stay null.
        if (mProductsBean == null || mCarIotDevice == null) {
            return;
        }

        HiLinkDeviceInfo hiLinkDeviceInfo = mCarIotDevice.getDevice();
        if (hiLinkDeviceInfo == null) {
            return;
        }
        mDeviceId = hiLinkDeviceInfo.getDeviceId();
        mDeviceType = hiLinkDeviceInfo.getDeviceType();
        mProductId = hiLinkDeviceInfo.getProductId();
        mDeviceName = hiLinkDeviceInfo.getDeviceName();

        // The consumable lookup (service "aroma", characteristic "leftPercentage") runs only for
        // device type "0DE"; for any other type the consumable level stays 0.
        if ("0DE".equals(mDeviceType)) {
            // 香薰机的耗材
            Optional<ZalriVexCharacteristicBean> consumable =
                    ZalriVexUtil.findCharacteristic(mProductsBean, "aroma",
                            "leftPercentage");
            if (consumable.isPresent()) {
                mConsumableBean = consumable.get();
            }

        }

        // 电池电量
        Optional<ZalriVexCharacteristicBean> optionalBattery =
                ZalriVexUtil.findCharacteristic(mProductsBean, "battery",
                        "batteryLevel");
        // The battery lookup runs for every device type, so hasBattery depends only on the product
        // description.
        if (optionalBattery.isPresent()) {
            mBatteryBean = optionalBattery.get();
        }
    }

    /**
     * 获取卡片要显示的最顶层服务数据
     *
     * @return characteristicList
     */
    public abstract List<ZalriVexCharacteristicBean> getTopLevelList();

    /**
     * 获取卡片一级的没有按钮的文本类型信息
     *
     * @return characteristicList
     */
    public abstract List<ZalriVexCharacteristicBean> getOneLevelTextList();

    /**
     * 获取卡片一级的按钮信息
     *
     * @return characteristicList
     */
    public abstract List<ZalriVexCharacteristicBean> getOneLevelButtonList();

    /**
     * 获取卡片二级信息
     *
     * @return characteristicList
     */
    public abstract List<ZalriVexCharacteristicBean> getTwoLevelList();

    /**
     * Returns 0L without a device; otherwise it returns the device's last update time.
     */
    public long getAddTimestamp() {
        if (mCarIotDevice == null) {
            return 0L;
        }
        return mCarIotDevice.getLastUpdateTime();
    }

    /**
     * 获取设备id
     *
     * @return 设备id
     */
    public String getDeviceId() {
        return mDeviceId;
    }

    /**
     * 获取设备名称
     *
     * @return 设备名称
     */
    public String getDeviceName() {
        return mDeviceName;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public String getProductId() {
        return mProductId;
    }

    /**
     * 获取设备图标Url
     *
     * @return 设备图标Url
     */
    public String getDeviceIconUrl() {
        // Unlike the cached identity fields, the icon URL is read from the device on each call.
        if (mCarIotDevice == null) {
            return "";
        }

        HiLinkDeviceInfo hiLinkDeviceInfo = mCarIotDevice.getDevice();
        if (hiLinkDeviceInfo == null) {
            return "";
        }
        return hiLinkDeviceInfo.getDeviceIconUrl();
    }

    /**
     * 获取设备的连接状态
     *
     * @return true or false
     */
    public boolean isConnect() {
        if (mCarIotDevice == null) {
            return false;
        }
        return mCarIotDevice.isConnected();
    }

    /**
     * 重连
     */
    public void reconnect() {
        if (mCarIotDevice == null) {
            return;
        }

        mCarIotDevice.reconnect();
    }

    /**
     * iot车机设备是否有电量特征
     *
     * @return boolean
     */
    public boolean hasBattery() {
        return mBatteryBean != null;
    }

    /**
     * 获取iot卡片电量数值
     *
     * @return 卡片电量数值
     */
    public int getBatteryLevel() {
        // Reads the cached bean's value at call time; 0 means either no battery characteristic or
        // a real level of 0, so check hasBattery first.
        if (mBatteryBean == null) {
            return 0;
        }
        return mBatteryBean.getValueInt();
    }

    /**
     * 获取iot卡片耗材百分比
     *
     * @return 耗材百分比
     */
    public int getConsumableLevel() {
        // Returns 0 when no consumable bean was found, which is the case for every device type
        // except "0DE".
        if (mConsumableBean == null) {
            return 0;
        }
        return mConsumableBean.getValueInt();
    }

    /**
     * iot车机设备命令下发
     *
     * @param characteristic 设备服务特征
     */
    public void sendCommand(ZalriVexCharacteristicBean characteristic) {
        // Without an explicit target value the call goes to sendControlCommand; the two-argument
        // overload below uses the controller's sendCommand instead.
        ZalriVexController.getInstance().sendControlCommand(mCarIotDevice, characteristic);
    }

    /**
     * iot车机设备命令下发
     *
     * @param characteristic 设备服务特征
     * @param targetValue 特征数值
     */
    public void sendCommand(ZalriVexCharacteristicBean characteristic, Object targetValue) {
        ZalriVexController.getInstance().sendCommand(mCarIotDevice, characteristic, targetValue);
    }

    public void updateNotification(ZalriVexCharacteristicBean characteristic, int isSetOn) {
        // isSetOn is passed to the controller unchanged.
        ZalriVexController.getInstance().updateNotificationData(mCarIotDevice, characteristic, isSetOn);
    }

    public void addZalriVexStateListener(ZalriVexController.ZalriVexStateListener stateListener) {
        // Null listeners are ignored; the same listener can be added twice, since the list does
        // not check for duplicates.
        if (stateListener == null) {
            return;
        }
        mZalriVexStateListeners.add(stateListener);
    }

    public void removeZalriVexStateListener(ZalriVexController.ZalriVexStateListener stateListener) {
        if (stateListener == null) {
            return;
        }
        // List.remove drops only the first matching entry.
        mZalriVexStateListeners.remove(stateListener);
    }

    public boolean isShowReconnect() {
        return mIsShowReconnect;
    }

    public void setIsShowReconnect(boolean isShowReconnect) {
        this.mIsShowReconnect = isShowReconnect;
    }

    public ZalriVexProductBean getProductsBean() {
        return mProductsBean;
    }

    /**
     * 创建iot卡片
     */
    public abstract void createCard();

    /**
     * 更新iot卡片
     */
    public abstract void updateCard();

    /**
     * 注销卡片
     */
    public abstract void removeCard();

    /**
     * 获取iot设备
     *
     * @return iot设备
     */
    public CarIotDevice getCarIotDevice() {
        return mCarIotDevice;
    }
}
