/*
 * Keeps one shared controller that turns IoT devices into two sets of cards: car-screen cards in
 * carCards and phone driving-mode cards in phoneCards, both keyed by device id. Devices come in
 * through addDeviceCard and removeCard, are recorded in deviceCards, and are then synced into
 * whichever mode is running. startCarLink, stopCarLink, startPhoneDriving and stopPhoneDriving
 * flip the mode flags and create or remove every card of that mode. Device data reaches
 * onDataChange, which updates productManager and then refreshes, creates, removes or updates
 * cards. User controls go out through sendCommand, which marks the characteristic as in flight,
 * posts the send to a background handler and clears the mark in the device callback.
 */
package com.huawei.draleria.mdmp.iot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.cardsettings.CardSettingsManager;
import app.zalrivex.CarIotDevice;
import app.zalrivex.IotDeviceData;
import app.thread.TaskExecutor;
import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import com.huawei.ailife.service.kit.model.HiLinkDevice;
import com.huawei.ailife.service.kit.model.HiLinkDeviceInfo;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.listener.ICardConnector;
import com.huawei.draleria.launcher.app.LauncherAppState;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexCharacteristicBean;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexProductBean;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexValueBean;
import com.huawei.draleria.mdmp.iot.interfaces.AbstractIotDeviceCard;
import com.huawei.draleria.mdmp.iot.interfaces.DataChangeCallback;
import com.huawei.draleria.mdmp.iot.interfaces.IotDataCallback;
import com.huawei.draleria.mdmp.iot.interfaces.IotServiceData;

import mode.ModeSwitchContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.hicar.launcher.util.ThirdAppConnectorStore;

/**
 * IoT卡片控制类，负责IoT卡片管理
 *
 */
public class ZalriVexController implements DataChangeCallback, ICardConnector {
    private static final String IOT_TAG = "ZalriVexController ";

    /**
     * Local broadcast action that launchFinishReceiver waits for before it starts car link.
     */
    private static final String ACTION_LAUNCHER_LOAD_FINISH = "com.hauwei.draleria.ACTION_LAUNCHER_LOAD_FINISH";

    /**
     * One id serves as the connector package name, the card-settings key checked in start and
     * createCardForDevice, and the key passed to removeConnector.
     */
    private static final String THIRD_APP_CONNECTOR_ID = "com.huawei.draleria.iot";

    private static final String EVENT_DRALERIA = "DraleRiaCallBack";

    /**
     * Boolean bundle flag read by callBackApp; when it is true, the device id is read from
     * BUNDLE_KEY_ACTION.
     */
    private static final String EVENT_DRALERIA_IOT_NOTIFICATION = "DraleRiaNotificationEvent";

    private static final String BUNDLE_KEY_ACTION = "action";

    private static final String BUNDLE_KEY_DEVICE_ID = "device_id_key";

    private static final String IOT_CHARACTER_FORMAT_INT = "int";

    private static final String IOT_CHARACTER_FORMAT_BOOL = "bool";

    private static final String IOT_CHARACTER_FORMAT_ENUM = "enum";

    /**
     * Action codes understood by handleDeviceChange and syncCard; any other value is only logged.
     */
    private static final int ACTION_TYPE_ADD = 0;

    private static final int ACTION_TYPE_REMOVE = 1;

    /**
     * uiType selects both the card map and the mode flag: CAR_MODE uses carCards and
     * isCarLinkStarted. The ternaries treat every other value as driving mode, which uses
     * phoneCards and isPhoneDrivingStarted.
     */
    private static final int UI_TYPE_DRIVING_MODE = 0;

    private static final int UI_TYPE_CAR_MODE = 1;

    private Map<String, AbstractIotDeviceCard> phoneCards = new ConcurrentHashMap<>(4);

    private Map<String, AbstractIotDeviceCard> carCards = new ConcurrentHashMap<>(4);

    /**
     * Prevents a second registration of launchFinishReceiver; destroy clears it when it
     * unregisters.
     */
    private boolean isReceiverRegistered;

    private boolean isCarLinkStarted;

    private boolean isPhoneDrivingStarted;

    /**
     * Set to null by destroy, so every method that uses it checks for null first and does nothing
     * once the controller is torn down.
     */
    private IotDeviceData productManager;

    /**
     * Passed to each new phone card and swapped on existing ones by setStateListener; car cards
     * never receive it, and it may be null.
     */
    private ZalriVexStateListener stateListener;

    // 已添加卡片的设备
    private List<CarIotDevice> deviceCards = new CopyOnWriteArrayList<>();

    // 已下发控制指令但还未返回结果的特征值
    private Map<String, List<ZalriVexCharacteristicBean>> requestingCharacteristics = new ConcurrentHashMap<>(4);

    /**
     * Registered only by registerLaunchReceiver. A repeated broadcast does no harm, because
     * startCarLink returns early once car link is running.
     */
    private BroadcastReceiver launchFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || context == null) {
                DraleRiaLog.warn(IOT_TAG, "Broadcast receiver intent is null");
                return;
            }
            String action = intent.getAction();
            if (ACTION_LAUNCHER_LOAD_FINISH.equals(action)) {
                DraleRiaLog.debug(IOT_TAG, "start car link");
                startCarLink();
            }
        }
    };

    /**
     * The controller never calls these methods itself; it only hands the listener to phone cards
     * through addZalriVexStateListener.
     */
    public interface ZalriVexStateListener {
        /**
         * 添加卡片
         *
         * @param card AbstractIotDeviceCard
         */
        void addCard(AbstractIotDeviceCard card);

        /**
         * 更新卡片
         *
         * @param card AbstractIotDeviceCard
         */
        void updateCard(AbstractIotDeviceCard card);

        /**
         * 移除卡片
         *
         * @param card AbstractIotDeviceCard
         */
        void removeCard(AbstractIotDeviceCard card);
    }

    /**
     * Created lazily under the class lock in getInstance and discarded by release, so a
     * getInstance call after release builds a fresh controller with empty maps.
     */
    private static ZalriVexController instance;

    private ZalriVexController() {
        productManager = new IotDeviceData();
    }

    /**
     * Undoes everything start and startCarLink set up: the connector registration, the receiver,
     * all four collections and productManager. The mode flags are not reset, but release drops the
     * instance anyway.
     */
    private void destroy() {
        DraleRiaLog.debug(IOT_TAG, "iot destroy");
        ThirdAppConnectorStore.removeConnector(THIRD_APP_CONNECTOR_ID);
        if (isReceiverRegistered) {
            isReceiverRegistered = false;
            LocalBroadcastManager.getInstance(CarApplication.getAppContext()).unregisterReceiver(launchFinishReceiver);
        }
        stateListener = null;
        carCards.clear();
        phoneCards.clear();
        deviceCards.clear();
        requestingCharacteristics.clear();
        if (productManager != null) {
            productManager.destroy();
            productManager = null;
        }
    }

    /**
     * 获取IotCardController 单例对象
     *
     * @return ZalriVexController
     */
    public static synchronized ZalriVexController getInstance() {
        if (instance == null) {
            instance = new ZalriVexController();
        }
        return instance;
    }

    /**
     * 桌面已加载时直接启动车联，否则注册桌面加载完成广播
     */
    private void registerLaunchReceiver() {
        // If the launcher model has already finished loading, car link starts at once; otherwise
        // the receiver waits for the load-finish broadcast. The receiver stays registered until
        // destroy.
        LauncherAppState appState = LauncherAppState.getInstance();
        if (appState != null && appState.getModel() != null && appState.getModel().isLoadFinished()) {
            // 桌面已经启动，直接车联启动IotCardController
            DraleRiaLog.debug(IOT_TAG, "has launched");
            startCarLink();
            return;
        }
        if (isReceiverRegistered) {
            return;
        }
        isReceiverRegistered = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_LAUNCHER_LOAD_FINISH);
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).registerReceiver(launchFinishReceiver,
                intentFilter);
    }

    /**
     * 清除IotCardController
     */
    public static synchronized void release() {
        DraleRiaLog.debug(IOT_TAG, "release");
        if (instance != null) {
            instance.destroy();
            instance = null;
        }
    }

    /**
     * Locks the device object, the same monitor that syncCard and createCardForDevice take, so add
     * and remove for one device cannot interleave. The lock is reentrant, so the nested syncCard
     * calls do not block.
     */
    private void handleDeviceChange(CarIotDevice device, int action) {
        HiLinkDeviceInfo hiLinkDevice = device.getDevice();
        if (productManager == null || hiLinkDevice == null) {
            return;
        }
        synchronized (device) {
            if (action == ACTION_TYPE_ADD) {
                DraleRiaLog.debug(IOT_TAG, "add iot card. product id=" + hiLinkDevice.getProductId());
                if (device.isDestroyed()) {
                    DraleRiaLog.warn(IOT_TAG, "has been destroyed");
                    return;
                }
                // A device that is already recorded is ignored, so calling addDeviceCard twice
                // does not register the callback twice or build duplicate cards.
                if (deviceCards.contains(device)) {
                    return;
                }
                device.addCallback(ZalriVexController.this);
                // 初始化产品信息
                if (!productManager.updateIot(device)) {
                    DraleRiaLog.warn(IOT_TAG, "add card fail, init product fail");
                    return;
                }
                if (!getProductData(device).isPresent()) {
                    DraleRiaLog.warn(IOT_TAG, "add card fail, get product fail");
                    return;
                }
                // The device is recorded before syncing, so a mode that is off now still gets its
                // card later through syncAllCards. createCardForDevice simply returns for the
                // inactive mode.
                deviceCards.add(device);
                syncCard(device, ACTION_TYPE_ADD, UI_TYPE_DRIVING_MODE);
                syncCard(device, ACTION_TYPE_ADD, UI_TYPE_CAR_MODE);
            } else if (action == ACTION_TYPE_REMOVE) {
                // Cards in both modes are removed before the product entry is dropped.
                deviceCards.remove(device);
                DraleRiaLog.debug(IOT_TAG, "remove iot card. product id=" + hiLinkDevice.getProductId());
                device.removeCallback(ZalriVexController.this);
                syncCard(device, ACTION_TYPE_REMOVE, UI_TYPE_DRIVING_MODE);
                syncCard(device, ACTION_TYPE_REMOVE, UI_TYPE_CAR_MODE);
                productManager.removeProduct(hiLinkDevice.getDeviceId());
            } else {
                DraleRiaLog.debug(IOT_TAG, "This type is not defined.");
            }
        }
    }

    /**
     * Requires a non-empty device id. It only dispatches to removal or creation; the mode and
     * connection checks for creation live in createCardForDevice.
     */
    private void syncCard(CarIotDevice device, int actionType, int uiType) {
        if (device == null || device.getDevice() == null || TextUtils
                .isEmpty(device.getDevice().getDeviceId())) {
            return;
        }
        synchronized (device) {
            if (actionType == ACTION_TYPE_REMOVE) {
                String deviceId = device.getDevice().getDeviceId();
                removeCardById(deviceId, uiType);
            } else if (actionType == ACTION_TYPE_ADD) {
                createCardForDevice(device, uiType);
            } else {
                DraleRiaLog.debug(IOT_TAG, "syncAddAndRemoveCard, This type is not defined.");
            }
        }
    }

    /**
     * Public entry point that rejects devices without an id before any locking or product work
     * takes place.
     */
    public void addDeviceCard(CarIotDevice device) {
        if (device == null || device.getDevice() == null || TextUtils
                .isEmpty(device.getDevice().getDeviceId())) {
            DraleRiaLog.warn(IOT_TAG, "add card fail, hiLinkDevice is null");
            return;
        }
        handleDeviceChange(device, ACTION_TYPE_ADD);
    }

    @Override
    public void removeCard(CarIotDevice device) {
        if (device == null || device.getDevice() == null || TextUtils
                .isEmpty(device.getDevice().getDeviceId())) {
            DraleRiaLog.warn(IOT_TAG, "remove card fail, hiLinkDevice is null");
            return;
        }
        handleDeviceChange(device, ACTION_TYPE_REMOVE);
    }

    /**
     * Entry point for every state report: device callbacks, a successful command in
     * sendCommandToDevice, and updateNotificationData all end here.
     */
    @Override
    public void onDataChange(CarIotDevice carIotDevice, List<IotServiceData> datas) {
        if (carIotDevice == null || carIotDevice.getDevice() == null || TextUtils.isEmpty(
                carIotDevice.getDevice().getDeviceId())) {
            DraleRiaLog.warn(IOT_TAG, "iot card data change fail");
            return;
        }
        if (productManager == null) {
            return;
        }
        // Product state is updated first, so the card refresh and the updates that follow read the
        // new values.
        productManager.updateDeviceState(carIotDevice, datas);
        String deviceId = carIotDevice.getDevice().getDeviceId();
        refreshCardData(deviceId, datas);
        updateCardState(carIotDevice, deviceId, datas);
        // The phone card is updated even when datas is empty; the car card is updated only when
        // datas is non-empty.
        updateCardByType(deviceId, UI_TYPE_DRIVING_MODE);
    }

    /**
     * Decides the car card's fate from the connection state. With no card and the device
     * connected, a card is created; when the device is disconnected, the card is removed;
     * otherwise the card is updated if new data arrived. For example, a device that reconnects
     * after its card was removed gets a new card on its next data change.
     */
    private void updateCardState(CarIotDevice carIotDevice, String deviceId, List<IotServiceData> datas) {
        // 更新车机端卡片
        if (!isCarLinkStarted) {
            return;
        }
        // 车机端卡不存在
        if (!carCards.containsKey(deviceId)) {
            // 设备已连接，创建车机端卡片
            if (carIotDevice.isConnected()) {
                syncCard(carIotDevice, ACTION_TYPE_ADD, UI_TYPE_CAR_MODE);
            }
            return;
        }

        AbstractIotDeviceCard card = carCards.get(deviceId);
        // 车机端卡为空且设备已连接，创建车机端卡片
        if (card == null && carIotDevice.isConnected()) {
            syncCard(carIotDevice, ACTION_TYPE_ADD, UI_TYPE_CAR_MODE);
            return;
        }

        // 设备断连，移除车机端卡片
        if (!carIotDevice.isConnected()) {
            syncCard(carIotDevice, ACTION_TYPE_REMOVE, UI_TYPE_CAR_MODE);
            return;
        }
        if (!CommonUtil.isCollectionEmpty(datas)) {
            updateCardByType(deviceId, UI_TYPE_CAR_MODE);
        }
    }

    /**
     * Asks productManager which top-level characteristic the incoming data touches, and passes it
     * to refreshNotification, but only for a car card of type IotDeviceCarCard. It runs before
     * updateCardState, so the card removed for a disconnect can still be refreshed first.
     */
    private void refreshCardData(String deviceId, List<IotServiceData> datas) {
        if (!isCarLinkStarted || !carCards.containsKey(deviceId)) {
            return;
        }
        AbstractIotDeviceCard card = carCards.get(deviceId);
        if (card == null) {
            return;
        }
        Optional<ZalriVexCharacteristicBean> childRefresh = productManager.findTopLevelCharacteristic(card, datas);
        if (childRefresh.isPresent() && card instanceof IotDeviceCarCard) {
            ((IotDeviceCarCard) card).refreshNotification(childRefresh.get());
        }
    }

    /**
     * 创建卡片
     */
    private void createCardForDevice(CarIotDevice carIotDevice, int uiType) {
        // 对应模式未启动时不创建卡片
        if (!(uiType == UI_TYPE_CAR_MODE ? isCarLinkStarted : isPhoneDrivingStarted)) {
            return;
        }
        // 车机端卡片需要设备已连接
        if (uiType == UI_TYPE_CAR_MODE && !carIotDevice.isConnected()) {
            return;
        }
        // Car cards also need the card setting for the connector id. This is checked only at
        // creation, so turning the setting off blocks new car cards but leaves existing ones in
        // place.
        if (isCarLinkStarted && uiType == UI_TYPE_CAR_MODE && !CardSettingsManager.getInstance()
                .isEnabled(THIRD_APP_CONNECTOR_ID)) {
            DraleRiaLog.warn(IOT_TAG, "this type car isn't show");
            return;
        }
        HiLinkDeviceInfo hiLinkDevice = carIotDevice.getDevice();
        if (hiLinkDevice == null || TextUtils.isEmpty(hiLinkDevice.getDeviceId())) {
            return;
        }
        String deviceId = hiLinkDevice.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            DraleRiaLog.warn(IOT_TAG, "add car card fail, device id is null");
            return;
        }
        Optional<ZalriVexProductBean> productData = getProductData(carIotDevice);
        if (!productData.isPresent()) {
            DraleRiaLog.warn(IOT_TAG, "add car card fail, get ProductData fail");
            return;
        }
        // Under the device lock, an existing card is recreated in place rather than replaced, so
        // the map keeps the same card object.
        synchronized (carIotDevice) {
            Map<String, AbstractIotDeviceCard> map = uiType == UI_TYPE_CAR_MODE ? carCards : phoneCards;
            if (map.containsKey(deviceId)) {
                AbstractIotDeviceCard card = map.get(deviceId);
                if (card != null) {
                    card.createCard();
                    return;
                }
            }
            // Car mode builds an IotDeviceCarCard and driving mode a DrivingModeZalriVex. Only the
            // phone card gets stateListener; if that is still null, setStateListener attaches it
            // later.
            AbstractIotDeviceCard card = uiType == UI_TYPE_CAR_MODE ? new IotDeviceCarCard(carIotDevice,
                    productData.get()) : new DrivingModeZalriVex(carIotDevice, productData.get());
            if (uiType != UI_TYPE_CAR_MODE) {
                card.addZalriVexStateListener(stateListener);
            }
            map.put(deviceId, card);
            card.createCard();
        }
    }

    /**
     * Does nothing when the mode is off or the device has no card in that mode.
     */
    private void updateCardByType(String deviceId, int uiType) {
        if (!(uiType == UI_TYPE_CAR_MODE ? isCarLinkStarted : isPhoneDrivingStarted)) {
            DraleRiaLog.debug(IOT_TAG, "update type " + uiType + " fail");
            return;
        }
        Map<String, AbstractIotDeviceCard> map = uiType == UI_TYPE_CAR_MODE ? carCards : phoneCards;
        if (!map.containsKey(deviceId)) {
            return;
        }
        AbstractIotDeviceCard card = map.get(deviceId);
        if (card != null) {
            card.updateCard();
        }
    }

    /**
     * The card's own removeCard runs before the entry leaves the map, and a null entry is left in
     * place.
     */
    private void removeCardById(String deviceId, int uiType) {
        Map<String, AbstractIotDeviceCard> map = uiType == UI_TYPE_CAR_MODE ? carCards : phoneCards;
        if (map.containsKey(deviceId)) {
            AbstractIotDeviceCard rmCard = map.get(deviceId);
            if (rmCard != null) {
                rmCard.removeCard();
                map.remove(deviceId);
            }
        }
    }

    /**
     * Returns true when the characteristic may be sent. Two requests are duplicates when both
     * service id and id match an entry that is still pending. For example, with service s and id a
     * pending, a second request for s/a returns false and is dropped, while s/b is added and
     * returns true.
     */
    private boolean markRequesting(HiLinkDevice hiLinkDevice, ZalriVexCharacteristicBean bean) {
        if (hiLinkDevice == null || bean == null || TextUtils.isEmpty(hiLinkDevice.getDeviceId())) {
            return false;
        }
        String deviceId = hiLinkDevice.getDeviceId();
        if (!requestingCharacteristics.containsKey(deviceId)) {
            List<ZalriVexCharacteristicBean> characteristics = new CopyOnWriteArrayList<>();
            characteristics.add(bean);
            requestingCharacteristics.put(deviceId, characteristics);
            return true;
        } else {
            List<ZalriVexCharacteristicBean> characteristics = requestingCharacteristics.get(deviceId);
            for (ZalriVexCharacteristicBean character : characteristics) {
                if (character == null || !TextUtils.equals(character.getServiceId(), bean.getServiceId())) {
                    continue;
                }
                if (TextUtils.equals(character.getId(), bean.getId())) {
                    DraleRiaLog.debug(IOT_TAG, "This " + bean.getId() + " is requesting");
                    return false;
                }
            }
            characteristics.add(bean);
            return true;
        }
    }

    /**
     * Removes at most one pending entry: the first whose service id matches data and whose id is
     * among data's keys. The per-device list stays in the map even when it becomes empty, so the
     * next markRequesting for that device appends to it.
     */
    private void clearRequestFlag(HiLinkDevice hiLinkDevice, IotServiceData data) {
        if (hiLinkDevice == null || data == null || TextUtils.isEmpty(hiLinkDevice.getDeviceId())) {
            return;
        }
        String deviceId = hiLinkDevice.getDeviceId();
        if (!requestingCharacteristics.containsKey(deviceId)) {
            return;
        }
        List<ZalriVexCharacteristicBean> characteristics = requestingCharacteristics.get(deviceId);
        for (ZalriVexCharacteristicBean character : characteristics) {
            if (character == null || !TextUtils.equals(character.getServiceId(), data.getServiceId())) {
                continue;
            }
            for (String key : data.getData().keySet()) {
                String id = character.getId();
                if (!TextUtils.equals(id, key)) {
                    continue;
                }
                DraleRiaLog.debug(IOT_TAG, "Remove the request flag of this " + id);
                // Removing while looping is allowed because CopyOnWriteArrayList iterates over a
                // snapshot; the method returns right after the removal.
                characteristics.remove(character);
                return;
            }
        }
    }

    /**
     * Empty for a blank or unknown id, and also when the entry vanished between containsKey and
     * get.
     */
    public Optional<AbstractIotDeviceCard> getCarCard(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return Optional.empty();
        }
        if (carCards.containsKey(deviceId)) {
            return Optional.ofNullable(carCards.get(deviceId));
        }
        return Optional.empty();
    }

    public Optional<AbstractIotDeviceCard> getPhoneCard(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return Optional.empty();
        }
        if (phoneCards.containsKey(deviceId)) {
            return Optional.ofNullable(phoneCards.get(deviceId));
        }
        return Optional.empty();
    }

    /**
     * Empty after destroy, because productManager is then null.
     */
    public Optional<ZalriVexProductBean> getProductData(CarIotDevice carIotDevice) {
        if (productManager == null) {
            return Optional.empty();
        }
        return productManager.getProductBean(carIotDevice);
    }

    /**
     * Car link is set up only when the card setting is enabled. If the current mode is PHONE_ALONE
     * or CAR_WITH_PHONE, phone driving starts whatever the setting says.
     */
    public void start() {
        if (CardSettingsManager.getInstance().isEnabled(THIRD_APP_CONNECTOR_ID)) {
            registerLaunchReceiver();
        }
        ModeName currentMode = ModeSwitchContext.getInstance().getCurrentModeName();
        if (currentMode == ModeName.PHONE_ALONE || currentMode == ModeName.CAR_WITH_PHONE) {
            // 服务启动的时候如果已经处于驾驶模式，直接启动手机端的卡片
            startPhoneDriving();
        }
    }

    /**
     * 发送用户对于产品的控制指令到设备
     *
     * @param carIotDevice CarIotDevice
     * @param bean      ZalriVexCharacteristicBean
     */
    public void sendControlCommand(CarIotDevice carIotDevice, ZalriVexCharacteristicBean bean) {
        // data stays 0 when the format is unknown, the value list is empty, or the chosen entry is
        // null, and 0 is still sent.
        int data = 0;
        if (carIotDevice == null || bean == null) {
            DraleRiaLog.warn(IOT_TAG, "send command fail");
            return;
        }
        String format = bean.getFormat();
        if (TextUtils.isEmpty(format)) {
            DraleRiaLog.warn(IOT_TAG, "This format is empty!");
            return;
        }
        switch (format) {
            case IOT_CHARACTER_FORMAT_BOOL:
            case IOT_CHARACTER_FORMAT_ENUM:
                List<ZalriVexValueBean> listValues = bean.getValue();
                if (CommonUtil.isCollectionEmpty(listValues)) {
                    break;
                }
                // bool and enum values cycle to the next entry and wrap around. With two values
                // and selectPos 1, the next index is 2, which wraps to 0, so the first value is
                // sent.
                int selectPos = bean.getSelectPos();
                selectPos += 1;
                if (selectPos >= listValues.size()) {
                    selectPos = 0;
                }
                ZalriVexValueBean values = listValues.get(selectPos);
                if (values == null) {
                    break;
                }
                data = values.getValue();
                break;
            case IOT_CHARACTER_FORMAT_INT:
                data = bean.getValueInt();
                break;
            default:
                DraleRiaLog.debug(IOT_TAG, "This format is not defined.");
                break;
        }
        sendCommand(carIotDevice, bean, data);
    }

    /**
     * 发送命令
     *
     * @param carDevice CarIotDevice
     * @param bean      ZalriVexCharacteristicBean
     * @param status    Object
     */
    public void sendCommand(CarIotDevice carDevice, ZalriVexCharacteristicBean bean, Object status) {
        // Returns as soon as the send is queued. status is put into the command unchanged, so the
        // caller picks its type; sendControlCommand passes an Integer.
        if (carDevice == null || bean == null) {
            DraleRiaLog.warn(IOT_TAG, "send command fail");
            return;
        }
        if (TextUtils.isEmpty(bean.getServiceId()) || TextUtils.isEmpty(bean.getId())) {
            DraleRiaLog.warn(IOT_TAG, "send command fail");
            return;
        }
        DraleRiaLog.debug(IOT_TAG, "sendCommand, serviceId = " + bean.getServiceId());
        HiLinkDevice hiLinkDevice = carDevice.getDevice();
        if (hiLinkDevice == null) {
            DraleRiaLog.warn(IOT_TAG, "send command fail, HiLinkDevice is null");
            return;
        }
        // A characteristic that already has a command in flight is skipped silently, so repeated
        // taps send nothing until the device callback clears the mark.
        if (!markRequesting(hiLinkDevice, bean)) {
            return;
        }
        // 后台线程下发指令
        TaskExecutor.getInstance().getBackgroundHandler().post(() -> sendCommandToDevice(bean, status, carDevice));
    }

    /**
     * Builds a one-entry command mapping the characteristic id to status under its service id.
     */
    private void sendCommandToDevice(ZalriVexCharacteristicBean bean, Object status, CarIotDevice carDevice) {
        IotServiceData data = new IotServiceData();
        data.setServiceId(bean.getServiceId());
        data.putData(bean.getId(), status);
        carDevice.sendCommand(data, new IotDataCallback() {
            @Override
            public void onSuccess(String serviceId) {
                // On success, the sent data is fed back through onDataChange as if the device had
                // reported it, so cards show the new value; only then is the in-flight mark
                // cleared.
                List<IotServiceData> datas = new ArrayList<>(4);
                datas.add(data);
                ZalriVexController.this.onDataChange(carDevice, datas);
                clearRequestFlag(carDevice.getDevice(), data);
            }

            @Override
            public void onFailure(String serviceId) {
                // On failure, only the mark is cleared; cards keep their previous state, and the
                // characteristic can be sent again.
                DraleRiaLog.debug(IOT_TAG, "onFailure " + serviceId);
                clearRequestFlag(carDevice.getDevice(), data);
            }
        });
    }

    /**
     * 通知卡片状态更新
     *
     * @param carIotDevice CarIotDevice
     */
    public void updateNotificationData(CarIotDevice carIotDevice, ZalriVexCharacteristicBean bean, int status) {
        // Wraps a single status value as device data and routes it through onDataChange, so cards
        // change exactly as they would for a real device report.
        if (carIotDevice == null || bean == null) {
            return;
        }
        DraleRiaLog.debug(IOT_TAG, "update notification data");
        IotServiceData data = new IotServiceData();
        data.setServiceId(bean.getServiceId());
        data.putData(bean.getId(), status);
        List<IotServiceData> listData = new ArrayList<>(1);
        listData.add(data);
        onDataChange(carIotDevice, listData);
    }

    /**
     * 处理卡片回调事件
     *
     * @param bundle data
     */
    @Override
    public void callBackApp(String method, Bundle bundle) {
        if (TextUtils.isEmpty(method)) {
            DraleRiaLog.warn(IOT_TAG, "method error!");
            return;
        }
        if (bundle == null) {
            DraleRiaLog.warn(IOT_TAG, "params error!");
            return;
        }
        DraleRiaLog.debug(IOT_TAG, "callBackApp, event = " + method);
        // Only the DraleRia callback event is handled. When the notification flag is set, the device
        // id is read from the "action" key instead of the device id key.
        if (!EVENT_DRALERIA.equals(method)) {
            return;
        }
        String deviceId;
        if (BundleUtils2.getBoolean(bundle, EVENT_DRALERIA_IOT_NOTIFICATION, false)) {
            deviceId = BundleUtils2.getString(bundle, BUNDLE_KEY_ACTION);
        } else {
            deviceId = BundleUtils2.getString(bundle, BUNDLE_KEY_DEVICE_ID);
        }
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        // Only car cards of type IotDeviceCarCard receive the event; phone cards and unknown ids
        // are ignored.
        if (carCards.containsKey(deviceId)) {
            AbstractIotDeviceCard card = carCards.get(deviceId);
            if (card instanceof IotDeviceCarCard) {
                ((IotDeviceCarCard) card).onCardEvent(bundle);
            }
        }
    }

    /**
     * Moves every existing phone card from the old listener to the new one; passing null only
     * detaches the old listener. Stores the listener for phone cards created later.
     */
    public void setStateListener(ZalriVexStateListener stateListener) {
        for (AbstractIotDeviceCard card : phoneCards.values()) {
            if (card == null) {
                continue;
            }
            card.removeZalriVexStateListener(this.stateListener);
            if (stateListener != null) {
                card.addZalriVexStateListener(stateListener);
            }
        }
        this.stateListener = stateListener;
    }

    /**
     * Idempotent. It registers this controller as a connector and then builds car cards for every
     * recorded device, each still subject to the connection and setting checks.
     */
    public void startCarLink() {
        DraleRiaLog.debug(IOT_TAG, "startCarLink IsStartCarLink=" + isCarLinkStarted);
        if (isCarLinkStarted) {
            return;
        }
        isCarLinkStarted = true;
        ThirdAppConnectorStore.addConnector(this);
        syncAllCards(UI_TYPE_CAR_MODE);
    }

    /**
     * The flag is cleared before removal, so data changes that arrive meanwhile stop creating car
     * cards. Iterating carCards while syncCard removes entries is allowed for ConcurrentHashMap
     * views.
     */
    public void stopCarLink() {
        DraleRiaLog.debug(IOT_TAG, "stopCarLink IsStartCarLink=" + isCarLinkStarted);
        if (!isCarLinkStarted) {
            return;
        }
        isCarLinkStarted = false;
        // removeConnector uses the same id that getPackageName returns.
        ThirdAppConnectorStore.removeConnector(THIRD_APP_CONNECTOR_ID);
        for (AbstractIotDeviceCard card : carCards.values()) {
            if (card != null) {
                syncCard(card.getCarIotDevice(), ACTION_TYPE_REMOVE, UI_TYPE_CAR_MODE);
            }
        }
    }

    /**
     * Removes every phone card while deviceCards keeps the devices, so startPhoneDriving can
     * rebuild the cards later.
     */
    public void stopPhoneDriving() {
        DraleRiaLog.debug(IOT_TAG, "stopPhoneDriving IsStartPhoneDriving=" + isPhoneDrivingStarted);
        if (!isPhoneDrivingStarted) {
            return;
        }
        isPhoneDrivingStarted = false;
        for (AbstractIotDeviceCard card : phoneCards.values()) {
            if (card != null) {
                syncCard(card.getCarIotDevice(), ACTION_TYPE_REMOVE, UI_TYPE_DRIVING_MODE);
            }
        }
    }

    public void startPhoneDriving() {
        DraleRiaLog.debug(IOT_TAG, "startPhoneDriving IsStartPhoneDriving=" + isPhoneDrivingStarted);
        if (isPhoneDrivingStarted) {
            return;
        }
        isPhoneDrivingStarted = true;
        syncAllCards(UI_TYPE_DRIVING_MODE);
    }

    /**
     * Tries to create a card in the given mode for each recorded device; createCardForDevice still
     * drops devices whose mode is off or, for car mode, devices that are disconnected or have the
     * setting disabled.
     */
    public void syncAllCards(int uiType) {
        for (CarIotDevice carIotDevice : deviceCards) {
            if (carIotDevice == null) {
                continue;
            }
            syncCard(carIotDevice, ACTION_TYPE_ADD, uiType);
        }
    }

    @Override
    public String getPackageName() {
        return THIRD_APP_CONNECTOR_ID;
    }

    @Override
    public String getTag() {
        return "";
    }

    /**
     * The auto-remove hooks keep no state: ids passed in are dropped, getAutoRemoveCardList
     * returns a new empty list each time, and isAutoRemove always returns false.
     */
    @Override
    public void addAutoRemoveCardId(List<Integer> list) {
        // do nothing
    }

    @Override
    public List<Integer> getAutoRemoveCardList() {
        return new ArrayList<>(0);
    }

    /**
     * disconnect does nothing, and isConnected returns true whether or not car link is running.
     */
    @Override
    public void disconnect() {
        // do nothing
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public void setAutoRemove(boolean isAutoRemove) {
        // do nothing
    }

    @Override
    public boolean isAutoRemove() {
        return false;
    }
}
