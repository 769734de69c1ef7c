/*
 * Provides the base for card clients: a static registry maps each card type to a constructor, and
 * of() builds a new client for a given type. init() registers the instance with CardDataCenter.
 * That center's onCreateCard, onUpdateCard and onRemoveCard callbacks then record third-party card
 * data in a list and in a map keyed by card id. Each callback then hands the data to the
 * createCard, updateCardData or deleteCardData hooks, which are empty here and meant for
 * subclasses. Separately, createBusinessCard and deleteBusinessCard push the client's own resident
 * card data, built by createCardData, to every registered CardClientListener. recycle()
 * unregisters the client and drops all card state, and a LifecycleEventObserver attached through
 * addLifeCycleObserver forwards Android lifecycle events to the LifeCycleListener methods.
 */
package com.huawei.draleria.client.control;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import bridera.BrideRaCardClient;
import app.carcontrol2.CarControlCardClient;
import notification.data.CardItemData;
import car.service.client.CarInsuranceCardClient;
import car.service.client.CarMaintenanceCardClient;
import chips.card.ChipsCardClient;
import contacts.ContactsCardClient;
import app.dallelin.IotPhoneCardClient;
import app.locationservice.LocationServiceCardClient;
import app.util3.DraleRiaLog;
import app.media2.MediaCardClient;
import app.navigation.NavigationCardClient;
import app.payment.PaymentCardClient;
import app.recommendcard.RecommendCardClient;
import card.client.RecommendDownloadCardClient;

import com.huawei.draleria.client.control.park.ParkClient;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.DrasaFenData;
import com.huawei.draleria.launcher.card.listener.DrasaFenListener;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/**
 * 卡片控制基类
 */
public abstract class BaseCardClient implements DrasaFenListener, LifeCycleListener {

    /**
     * Used only as an initial sizing hint for both LinkedHashMaps, not as a limit; the registry
     * below already holds 14 entries.
     */
    private static final int CAPACITY = 10;

    private static final String TAG = "BaseCardClient ";

    // 卡片变更通知监听器
    public interface CardClientListener {
        // 创建端侧常驻卡片
        void createCard(CardItemData cardItemData);

        // 更新卡片
        void updateCardData(CardItemData cardItemData);

        // 删除端侧常驻卡片
        void deleteCard(CardItemData cardItemData);

        // 按卡片id删除卡片
        void deleteCard(final int cardId);
    }

    // 端侧creator容器
    private static final Map<ConstantUtils.CardType, Supplier<BaseCardClient>> CLIENTS = new LinkedHashMap<>(CAPACITY);

    static {
        // 小卡片及业务顺序添加在此处
        CLIENTS.put(ConstantUtils.CardType.NAVIGATION, NavigationCardClient::new);
        // LinkedHashMap keeps insertion order, so the supported-types list that of() logs for an
        // unknown type prints in the order of these put calls.
        CLIENTS.put(ConstantUtils.CardType.MEDIA, MediaCardClient::new);
        CLIENTS.put(ConstantUtils.CardType.CAR_CONTROL, CarControlCardClient::new);
        CLIENTS.put(ConstantUtils.CardType.CAR_CONNECT, BrideRaCardClient::new);
        CLIENTS.put(ConstantUtils.CardType.PAYMENT, PaymentCardClient::new);
        CLIENTS.put(ConstantUtils.CardType.PARK, ParkClient::new);
        CLIENTS.put(ConstantUtils.CardType.HEADER_CHIPS, ChipsCardClient::new);
        CLIENTS.put(ConstantUtils.CardType.CONTACTS, ContactsCardClient::new);
        CLIENTS.put(ConstantUtils.CardType.CAR_MAINTENANCE, CarMaintenanceCardClient::new);
        CLIENTS.put(ConstantUtils.CardType.CAR_INSURANCE, CarInsuranceCardClient::new);
        CLIENTS.put(ConstantUtils.CardType.LOCATION_SERVICE, LocationServiceCardClient::new);
        CLIENTS.put(ConstantUtils.CardType.RECOMMEND_DOWNLOAD_CARD, RecommendDownloadCardClient::new);
        CLIENTS.put(ConstantUtils.CardType.RECOMMEND_SERVICE, RecommendCardClient::new);
        CLIENTS.put(ConstantUtils.CardType.IOT_DEVICE_SERVICE, IotPhoneCardClient::new);
    }

    // 端侧常驻卡片数据
    protected CardItemData mCardData = null;
    // 卡片监听器
    protected CopyOnWriteArrayList<CardClientListener> mCardClientListenerList = new CopyOnWriteArrayList<>();

    // 是否已注册receiver监听
    private boolean mIsReceiverRegistered = false;
    // 记录已添加的卡片列表
    private CopyOnWriteArrayList<DrasaFenData> mDrasaFenList = new CopyOnWriteArrayList<>();

    /**
     * Keyed by card id for onRemoveCard and onUpdateCard. A repeated id replaces the entry here,
     * while mDrasaFenList appends a second record.
     */
    private Map<Integer, DrasaFenData> mDrasaFenDataMap = new LinkedHashMap<>(CAPACITY);

    /**
     * Only the id map is consulted, so an id with no stored record gives Optional.empty() and
     * callers stop there.
     */
    private Optional<DrasaFenData> findDrasaFenById(int cardId) {
        DrasaFenData cardData = mDrasaFenDataMap.get(cardId);
        return cardData == null ? Optional.empty() : Optional.ofNullable(cardData);
    }

    /**
     * 根据类型获取BaseCardClient实体
     *
     * @param cardType 客户端card类型
     * @return 对应的客户端
     */
    public static Optional<BaseCardClient> of(ConstantUtils.CardType cardType) {
        // A null type is rejected with its own message before the registry lookup.
        if (cardType == null) {
            DraleRiaLog.warn(TAG, "Invalid client, type null");
            return Optional.empty();
        }

        // The supplier runs on every call, so two calls with the same type give two separate
        // clients, each with its own listeners, registration flag and card records.
        final Supplier<BaseCardClient> supplier = CLIENTS.get(cardType);
        if (supplier == null) {
            DraleRiaLog.warn(TAG, "Invalid client, only supported:\t" + CLIENTS.keySet());
            return Optional.empty();
        } else {
            return Optional.ofNullable(supplier.get());
        }
    }

    /**
     * 提供默认init方法，外部调用
     */
    public void init() {
        // init can be called more than once; the flag check in registerCardReceiver keeps this
        // instance from being added to CardDataCenter twice.
        registerCardReceiver();
    }

    /**
     * 注册卡片receiver
     */
    private void registerCardReceiver() {
        // A repeated init only logs and returns, so CardDataCenter never receives this listener a
        // second time from here.
        if (mIsReceiverRegistered) {
            DraleRiaLog.warn(TAG, "receiver was registered!");
            return;
        }
        CardDataCenter.getInstance().addCardListener(this);
        mIsReceiverRegistered = true;
    }

    /**
     * 取消注册receiver
     */
    private void unregisterCardReceiver() {
        // Resetting the flag after removal lets a later init register the same instance again, for
        // example after recycle.
        CardDataCenter.getInstance().removeCardListener(this);
        mIsReceiverRegistered = false;
    }

    /**
     * 添加监听
     *
     * @param listener listener
     */
    public void addCardClientListener(CardClientListener listener) {
        if (listener == null) {
            return;
        }
        // The contains check keeps one entry per listener, so each listener is notified once per
        // create or delete. The copy-on-write list lets add and remove run while a notification
        // loop iterates its own snapshot.
        if (!mCardClientListenerList.contains(listener)) {
            mCardClientListenerList.add(listener);
        }
    }

    /**
     * 创建业务小卡片,由各client按需覆写
     */
    protected void createBusinessCard() {
        // 卡片数据为空时由子类创建, 否则重置已有数据
        if (mCardData == null) {
            // Card data is built by the subclass only on the first call; later calls reuse the
            // same object, so listeners keep receiving one instance.
            mCardData = createCardData();
        } else {
            // On repeated calls the existing data is reset by clearing its card instead of calling
            // createCardData again.
            mCardData.setCard(null);
        }
        for (CardClientListener listener : mCardClientListenerList) {
            DraleRiaLog.debug(TAG, "createResidentCard :" + listener);
            if (listener == null) {
                continue;
            }
            listener.createCard(mCardData);
        }
    }

    /**
     * 删除业务小卡片,由各client按需覆写
     */
    protected void deleteBusinessCard() {
        for (CardClientListener listener : mCardClientListenerList) {
            DraleRiaLog.debug(TAG, "deleteBusinessCard :" + listener);
            if (listener == null) {
                continue;
            }
            // mCardData is sent as is, so it is null if createBusinessCard never ran or recycle
            // has cleared it.
            listener.deleteCard(mCardData);
        }
    }

    /**
     * 是否需要卡片数据，默认为true
     *
     * @return 默认是true
     */
    @Override
    public boolean isNeedCardData() {
        return true;
    }

    /**
     * 卡片拥有方需要创建卡片时调用
     *
     * @param cardId     卡片id
     * @param appPkgName 上层应用包名
     * @param drasaFenDataClient 业务方实现
     */
    @Override
    public void onCreateCard(int cardId, String appPkgName, AbstractDrasaFenDataClient drasaFenDataClient) {
        if (drasaFenDataClient == null) {
            return;
        }

        // The record captures the Bundle the data client returns now; it is stored in both the
        // list and the map before the createCard hook runs.
        DrasaFenData drasaFenData = new DrasaFenData(cardId, appPkgName, drasaFenDataClient.getCardData());
        mDrasaFenList.add(drasaFenData);
        mDrasaFenDataMap.put(cardId, drasaFenData);
        createCard(drasaFenData);
    }

    /**
     * 卡片拥有方需要删除卡片时调用
     *
     * @param cardId     卡片id
     * @param appPkgName 上层应用包名
     */
    @Override
    public void onRemoveCard(int cardId, String appPkgName) {
        // An id that was never created, or was already removed, is logged and skipped, and
        // deleteCardData is not called for it.
        DrasaFenData drasaFenData = findDrasaFenById(cardId).orElse(null);
        if (drasaFenData == null) {
            DraleRiaLog.warn(TAG, "onRemoveCard fail:" + cardId);
            return;
        }
        mDrasaFenList.remove(drasaFenData);
        mDrasaFenDataMap.remove(cardId);
        // The hook runs only after the record has left both collections.
        deleteCardData(cardId);
    }

    /**
     * 卡片拥有方需要更新卡片时调用
     *
     * @param cardId     卡片id
     * @param drasaFenDataClient carData
     */
    @Override
    public void onUpdateCard(int cardId, AbstractDrasaFenDataClient drasaFenDataClient) {
        if (drasaFenDataClient == null) {
            return;
        }

        // Updates for unknown ids are ignored without logging, unlike removals.
        DrasaFenData drasaFenData = findDrasaFenById(cardId).orElse(null);
        if (drasaFenData == null) {
            return;
        }

        // A non-null bundle is applied in three steps. Its "cardLayout" sub-bundle goes to the
        // stored remote view together with the record's package name and id. The whole bundle is
        // then parsed into the record, and finally updateCardData is called. A null bundle only
        // logs.
        Bundle bundle = drasaFenDataClient.getCardData();
        if (bundle != null) {
            drasaFenData.getRemoteView().update(bundle.getBundle("cardLayout"),
                drasaFenData.getPackageName(), drasaFenData.getCardId());
            drasaFenData.parseBundle(bundle);
            updateCardData(drasaFenData);
        } else {
            DraleRiaLog.warn(TAG, "onUpdateCard " + drasaFenData);
        }
    }

    /**
     * Empty by default; subclasses override this and appDisconnect when they need to react.
     */
    @Override
    public void appUninstall(String pkgName) {
    }

    @Override
    public void appDisconnect(String pkg, int[] array) {
    }

    /**
     * 卡片销毁
     */
    public void recycle() {
        // Listeners in mCardClientListenerList are not cleared, so they stay attached. Setting
        // mCardData to null makes the next createBusinessCard call createCardData again.
        unregisterCardReceiver();
        mDrasaFenList.clear();
        mDrasaFenDataMap.clear();
        mCardData = null;
    }

    /**
     * 通知client解析并创建第三方卡片数据
     *
     * @param drasaFenData DrasaFenData
     */
    public void createCard(DrasaFenData drasaFenData) {
    }

    /**
     * 通知client解析并更新第三方卡片数据
     *
     * @param drasaFenData DrasaFenData
     */
    public void updateCardData(DrasaFenData drasaFenData) {
    }

    /**
     * 通知client解析并删除第三方卡片数据
     *
     * @param cardId cardId
     */
    public void deleteCardData(int cardId) {
    }

    /**
     * 移除监听
     *
     * @param listener listener
     */
    public void removeCardClientListener(CardClientListener listener) {
        if (listener == null) {
            return;
        }
        // add allows only one entry per listener, so one remove fully detaches it.
        mCardClientListenerList.remove(listener);
    }

    /**
     * 创建常驻卡片
     */
    public abstract void createResidentCard();

    /**
     * 创建端侧常驻卡片数据
     *
     * @return 端侧常驻卡片数据
     */
    protected abstract CardItemData createCardData();

    /**
     * 添加生命周期监听
     *
     * @param owner LifecycleOwner
     */
    public void addLifeCycleObserver(LifecycleOwner owner) {
        // The same observer instance is added for every owner, which is what lets
        // removeLifeCycleObserver detach it again.
        if (owner != null) {
            owner.getLifecycle().addObserver(mLifecycleObserver);
        }
    }

    /**
     * 删除生命周期监听
     *
     * @param owner LifecycleOwner
     */
    public void removeLifeCycleObserver(LifecycleOwner owner) {
        if (owner != null) {
            owner.getLifecycle().removeObserver(mLifecycleObserver);
        }
    }

    /**
     * Each handled Lifecycle.Event goes to the LifeCycleListener method of the same name; any
     * other event, such as ON_ANY, only logs.
     */
    private LifecycleEventObserver mLifecycleObserver = new LifecycleEventObserver() {
        @Override
        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            if (event == null) {
                return;
            }

            switch (event) {
                case ON_CREATE:
                    onCreate();
                    break;
                case ON_START:
                    onStart();
                    break;
                case ON_RESUME:
                    onResume();
                    break;
                case ON_PAUSE:
                    onPause();
                    break;
                case ON_STOP:
                    onStop();
                    break;
                case ON_DESTROY:
                    onDestroy();
                    break;
                default:
                    DraleRiaLog.warn(TAG, "get unknown event: " + event);
                    break;
            }
        }
    };
}
