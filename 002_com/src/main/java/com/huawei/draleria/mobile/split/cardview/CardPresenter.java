/*
 * Keeps the single ordered list of cards shown in the split card view and pushes every change of
 * it to one CardChangeListener. setCardChangeListener rebuilds the whole list from installed apps,
 * permissions, call records and a setting. After that, updateCard(int) adds or removes the media,
 * payment or contact card one at a time and keeps the list sorted by card index. cardDataList and
 * cardTypeList are parallel, so the same position holds the same card in both and every add or
 * remove touches both. A lifecycle observer attached with bindLifecycle forwards create, resume,
 * pause and destroy to the listener and owns a CardHelper from create to destroy.
 */
package com.huawei.draleria.mobile.split.cardview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.contact.ContactUtil;
import app.mobile.MobileCommonManager;
import app.mobile.SettingsHelper;
import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import com.huawei.draleria.client.view.CardLayoutUtils;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.common.util.pay.PaymentUtil;
import com.huawei.draleria.externalapps.weather.WeatherPageManager;
import com.huawei.draleria.mobile.split.cardview.applist.AppMenuWindowManager;
import com.huawei.draleria.mobile.utils.PermissionReqUtils;
import com.huawei.hicar.mobile.split.cardview.BaseCardPresenter;
import com.huawei.hicar.mobile.split.cardview.CardHelper;

import drivemode.CardItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Held in a static field, so its lists and listener outlive any single view until clearListener or
 * a new setCardChangeListener changes them.
 */
public class CardPresenter {
    private static final String TAG = "CardPresenter ";
    private static CardPresenter sInstance;
    /**
     * The one view that receives card list changes; every call on it is null-checked, so card
     * updates still apply to the lists while no view is attached.
     */
    private CardChangeListener cardChangeListener;
    /**
     * True after a non-visible state was reported, so that a later VISIBLE call wakes the
     * presenters only once.
     */
    private boolean isGone = false;
    /**
     * Cards in display order; this exact list object, not a copy, is handed to the listener.
     */
    private volatile CopyOnWriteArrayList<CardItem> cardDataList = new CopyOnWriteArrayList<>();
    /**
     * Card types at the same positions as cardDataList; the contains checks on this list decide
     * whether a card is present.
     */
    private List<Integer> cardTypeList = new ArrayList<>(5);

    // cardType 与 presenter 的对应关系
    private Map<Integer, IBasePresenter> presenterMap = new ConcurrentHashMap<>();
    /**
     * Null until the first ON_CREATE, which creates and registers it; ON_DESTROY unregisters it.
     */
    private CardHelper lifecycleHelper;
    // 生命周期变化
    private LifecycleEventObserver lifecycleObserver = new LifecycleEventObserver() {
        // Each event is forwarded to the listener first, then this class does its own work: resume
        // refreshes contact data through the helper and asks for a high-accuracy location, and
        // pause stops the app menu window from showing again.
        @Override
        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            if (event == null) {
                return;
            }
            DraleRiaLog.debug(TAG, "get event: " + event.name());
            switch (event) {
                case ON_CREATE:
                    if (cardChangeListener != null) {
                        cardChangeListener.onCreate();
                    }
                    createLifecycleHelper();
                    break;
                case ON_RESUME:
                    if (cardChangeListener != null) {
                        cardChangeListener.onResume();
                    }
                    if (lifecycleHelper != null) {
                        lifecycleHelper.refreshContactPresenter();
                    }
                    WeatherPageManager.getInstance().requestHighAccuracyLocation();
                    break;
                case ON_PAUSE:
                    if (cardChangeListener != null) {
                        cardChangeListener.onPause();
                    }
                    AppMenuWindowManager.setNeedShowAgain(false);
                    break;
                case ON_DESTROY:
                    if (cardChangeListener != null) {
                        cardChangeListener.onDestroy();
                    }
                    destroyLifecycleHelper();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 在卡片列表中增/减支付卡片
     */
    private void updatePaymentCard() {
        DraleRiaLog.debug(TAG, "updatePaymentCard");
        if (cardTypeList == null) {
            return;
        }
        // Type 1 is the payment card; it changes only when the installed state and the list
        // disagree, so repeated calls with nothing changed do nothing.
        boolean isPaymentCardExist = cardTypeList.contains(1);
        boolean isPaymentAppInstalled = PaymentUtil.isAnyPaymentAppInstalled();
        // 支付应用存在，且卡片不存在
        if (isPaymentAppInstalled && !isPaymentCardExist) {
            // The insert position comes from findCardIndex, e.g. indices [0, 3, 4] place index 1
            // at position 1, giving [0, 1, 3, 4].
            updateViewPager(1, 1, true);
        } else if (!isPaymentAppInstalled && isPaymentCardExist) {
            // 支付应用不存在，且卡片存在
            updateViewPager(1, 1, false);
        }
    }

    /**
     * Adds or removes one card in both lists and the presenter set, then pushes the whole list to
     * the listener. For an add, index is the card's sort key. For a remove, callers only come here
     * when the type is already listed, and because each card's index equals its type,
     * findCardIndex lands on that card.
     */
    private void updateViewPager(int cardType, int index, boolean isAdd) {
        DraleRiaLog.debug(TAG, "updateViewPager " + cardType + " " + isAdd);
        if (cardDataList == null || cardTypeList == null || presenterMap == null) {
            DraleRiaLog.warn(TAG, "updateViewPager::cardDataList or cardTypeValueList or cardPresenterMap null");
            return;
        }

        int indexCard = findCardIndex(cardType);
        // An empty list makes findCardIndex return -1, which add would reject, so position 0 is
        // used instead.
        if (isAdd && indexCard < 0) {
            indexCard = 0;
        }
        if (isAdd) {
            DraleRiaLog.debug(TAG, "updateViewPager::add cardType: " + cardType);
            // 添加
            cardDataList.add(indexCard, new CardItem(
                    cardType, index, CardLayoutUtils.getLayoutIdByIndex(cardType)));
            cardTypeList.add(indexCard, cardType);
            initCardPresenter(cardType);
        } else {
            DraleRiaLog.debug(TAG, "updateViewPager::remove cardType: " + cardType);
            // Both removes take a position, not a value: List<Integer>.remove(int) removes by
            // index, which keeps the two lists aligned.
            cardDataList.remove(indexCard);
            cardTypeList.remove(indexCard);
            removePresenter(cardType);
        }
        if (cardChangeListener != null) {
            cardChangeListener.updateCard(cardDataList);
        }
    }

    /**
     * Callers pass a card type; a type with no presenter is skipped without error.
     */
    private void initCardPresenter(int index) {
        IBasePresenter presenter = getInstance().getPresenter(index);
        if (presenter != null) {
            presenter.initPresenter();
        }
    }

    private void destroyLifecycleHelper() {
        if (lifecycleHelper != null) {
            lifecycleHelper.unregister();
        }
    }

    /**
     * Creates the shared instance on first use; synchronized so two threads cannot each create
     * one.
     */
    public static synchronized CardPresenter getInstance() {
        if (sInstance == null) {
            sInstance = new CardPresenter();
        }
        return sInstance;
    }

    /**
     * Returns the first position whose card index is at least cardType, so it serves both as a
     * sorted insert point and, for a type already present, as that card's position. Example:
     * indices [0, 2, 3, 4] give 1 for cardType 1 and 4, the list size, for cardType 6. An empty
     * list gives -1.
     */
    private int findCardIndex(int cardType) {
        if (CommonUtil.isCollectionEmpty(cardDataList)) {
            DraleRiaLog.warn(TAG, "cardDataList is null");
            return -1;
        }

        for (int i = 0; i < cardDataList.size(); i++) {
            if (cardDataList.get(i).getIndex() >= cardType) {
                return i;
            }
        }
        return cardDataList.size();
    }

    /**
     * A new helper is created and registered on each ON_CREATE.
     */
    private void createLifecycleHelper() {
        lifecycleHelper = new CardHelper();
        lifecycleHelper.register();
    }

    /**
     * Destroys the stored presenter for the type if there is one, then drops the entry; an absent
     * key changes nothing.
     */
    private void removePresenter(int cardType) {
        if (presenterMap == null) {
            DraleRiaLog.warn(TAG, "CardPresenterMap null");
            return;
        }
        if (presenterMap.containsKey(cardType)) {
            IBasePresenter presenter = presenterMap.get(cardType);
            if (presenter != null) {
                presenter.destoryPresenter();
            }
        }
        presenterMap.remove(cardType);
    }

    /**
     * Rebuilds both lists from scratch in ascending type order 0 to 5, which the later sorted
     * inserts rely on. Types 3 and 4 are always added; 0, 1, 2 and 5 depend on installed apps,
     * permissions, call records and a setting. The presenter map is emptied without calling
     * destoryPresenter on its entries.
     */
    private void reloadCards() {
        if (cardDataList == null || cardTypeList == null || presenterMap == null) {
            return;
        }

        cardDataList.clear();
        cardTypeList.clear();
        presenterMap.clear();

        if (MobileCommonManager.hasAnyCommonAppInstalled()) {
            cardDataList.add(new CardItem(0, 0,
                            CardLayoutUtils.getLayoutIdByIndex(0)));
            cardTypeList.add(0);
            initCardPresenter(0);
        }

        if (PaymentUtil.isAnyPaymentAppInstalled()) {
            cardTypeList.add(1);
            cardDataList.add(new CardItem(1, 1,
                            CardLayoutUtils.getLayoutIdByIndex(1)));
            initCardPresenter(1);
        }

        // The contact card is added when either the contacts or call-log permission is missing, or
        // when both are granted and at least one call record exists.
        if (!CommonWrapperUtil.hasReadContactsPermission() || !CommonWrapperUtil.hasReadCallLogPermission()) {
            DraleRiaLog.debug(TAG, "not permission");
            cardTypeList.add(2);
            cardDataList.add(new CardItem(2, 2,
                            CardLayoutUtils.getLayoutIdByIndex(2)));
            initCardPresenter(2);
        } else {
            if (ContactUtil.hasCallRecord()) {
                DraleRiaLog.debug(TAG, "has cal record");
                cardTypeList.add(2);
                cardDataList.add(new CardItem(2, 2,
                                CardLayoutUtils.getLayoutIdByIndex(2)));
                initCardPresenter(2);
            }
        }

        cardDataList.add(new CardItem(3, 3,
                        CardLayoutUtils.getLayoutIdByIndex(3)));
        cardTypeList.add(3);
        initCardPresenter(3);

        cardDataList.add(new CardItem(4, 4,
                        CardLayoutUtils.getLayoutIdByIndex(4)));
        cardTypeList.add(4);
        initCardPresenter(4);

        // The introduction card is shown when the setting has never been stored, since the default
        // is true.
        if (SettingsHelper.getBoolean("introduceCard", true)) {
            cardDataList.add(new CardItem(5, 5,
                            CardLayoutUtils.getLayoutIdByIndex(5)));
            cardTypeList.add(5);
            initCardPresenter(5);
        }
    }

    /**
     * Applies the type 2 rule as a single add or remove, checking permission through
     * PermissionReqUtils. Without permission the card is only ever added; with permission it
     * follows whether any call record exists.
     */
    private void updateContactCard() {
        DraleRiaLog.debug(TAG, "updateContactCard");
        if (cardTypeList == null) {
            return;
        }
        boolean isPhoneCardExist = cardTypeList.contains(2);

        if (!PermissionReqUtils.hasContactsPermissions()) {
            DraleRiaLog.debug(TAG, "not permission");
            if (!isPhoneCardExist) {
                updateViewPager(2, 2, true);
            }
        } else {
            if (ContactUtil.hasCallRecord()) {
                DraleRiaLog.debug(TAG, "has call record");
                if (!isPhoneCardExist) {
                    updateViewPager(2, 2, true);
                }
            } else {
                if (isPhoneCardExist) {
                    updateViewPager(2, 2, false);
                }
            }
        }
    }

    /**
     * Type 0 follows whether any common app is installed, with the same add-if-missing and
     * remove-if-present rule as the payment card.
     */
    private void updateMediaCard() {
        DraleRiaLog.debug(TAG, "updateMediaCard");
        if (cardTypeList == null) {
            return;
        }
        boolean isTabCardExist = cardTypeList.contains(0);
        boolean isCommonAppInstalled = MobileCommonManager.hasAnyCommonAppInstalled();
        // app存在，且卡片不存在
        if (isCommonAppInstalled && !isTabCardExist) {
            updateViewPager(0, 0, true);
        } else if (!isCommonAppInstalled && isTabCardExist) {
            // app不存在，且卡片存在
            updateViewPager(0, 0, false);
        }
    }

    /**
     * A newly added observer is brought up to the owner's current state, so binding an already
     * resumed owner runs the create and resume handling here at once.
     */
    public void bindLifecycle(LifecycleOwner lifecycleOwner) {
        if (lifecycleOwner != null && lifecycleOwner.getLifecycle() != null) {
            lifecycleOwner.getLifecycle().addObserver(lifecycleObserver);
        }
    }

    /**
     * True only for a position inside the current card list; an empty list rejects every position.
     * Views check the positions they hold against this latest list.
     */
    public boolean isValidCardItem(int index) {
        if (CommonUtil.isCollectionEmpty(cardDataList)) {
            DraleRiaLog.warn(TAG, "isValidCardItem::null CardDataList");
            return false;
        }

        if (index >= cardDataList.size() || index < 0) {
            DraleRiaLog.warn(TAG, "isValidCardItem::item is out of range. CardDataList.size(): "
                            + cardDataList.size() + " item: " + index);
            return false;
        }
        return true;
    }

    public void unbindLifecycle(LifecycleOwner lifecycleOwner) {
        if (lifecycleOwner != null && lifecycleOwner.getLifecycle() != null) {
            lifecycleOwner.getLifecycle().removeObserver(lifecycleObserver);
        }
    }

    /**
     * Attaching a listener always runs a full reloadCards and pushes the list at once; a null
     * listener leaves the previous one in place.
     */
    public void setCardChangeListener(CardChangeListener listener) {
        if (listener == null) {
            DraleRiaLog.warn(TAG, "setCardChangeListener::cardChangeListener null");
            return;
        }
        cardChangeListener = listener;
        reloadCards();
        if (cardChangeListener != null) {
            cardChangeListener.updateCard(cardDataList);
        }
    }

    /**
     * Takes a card type and moves the listener to that card's position. If the type is absent, the
     * position of the next card is used, and a type above every present one gives the list size,
     * which isValidCardItem rejects.
     */
    public void selectCardItem(int cardItem) {
        int index = findCardIndex(cardItem);
        if (cardChangeListener != null && isValidCardItem(index)) {
            cardChangeListener.updateCurrentCardItem(index);
        }
    }

    /**
     * Any value other than VISIBLE, INVISIBLE included, counts as gone and notifies the presenters
     * every time; VISIBLE notifies them only after a gone state.
     */
    public void onVisibilityChanged(int visibility) {
        if (visibility == View.VISIBLE) {
            if (isGone) {
                isGone = false;
                if (presenterMap == null) {
                    return;
                }
                for (IBasePresenter presenter : presenterMap.values()) {
                    if (presenter != null) {
                        presenter.onVisibleState();
                    }
                }
            }
        } else {
            isGone = true;
            if (presenterMap == null) {
                return;
            }
            for (IBasePresenter presenter : presenterMap.values()) {
                if (presenter != null) {
                    presenter.onGoneState();
                }
            }
        }
    }

    public void notifyCardChanged() {
        if (cardChangeListener != null) {
            cardChangeListener.updateCard(cardDataList);
        }
    }

    /**
     * 更新某张卡片
     *
     * @param cardType 卡片类型
     */
    public void updateCard(int cardType) {
        DraleRiaLog.debug(TAG, "updateCard");
        if (cardType < 0) {
            DraleRiaLog.error(TAG, "invalid card type");
            return;
        }
        // Only types 0, 1 and 2 can change after a reload; any other type is ignored.
        switch (cardType) {
            case 0:
                updateMediaCard();
                break;
            case 1:
                updatePaymentCard();
                break;
            case 2:
                updateContactCard();
                break;
            default:
                break;
        }
    }

    /**
     * Looks presenters up through BaseCardPresenter by card type, not through presenterMap.
     */
    public IBasePresenter getPresenter(int index) {
        return BaseCardPresenter.getPresenter(index);
    }

    /**
     * Returns the live map, so changes made by callers affect removePresenter and the visibility
     * notifications.
     */
    public Map<Integer, IBasePresenter> getPresenterMap() {
        return presenterMap;
    }

    /**
     * A null map makes reloadCards, updateViewPager, removePresenter and onVisibilityChanged
     * return early.
     */
    public void setPresenterMap(Map<Integer, IBasePresenter> map) {
        presenterMap = map;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Integer> getCardTypeList() {
        return cardTypeList;
    }

    /**
     * After this, card changes still update the lists but reach no view until
     * setCardChangeListener is called again.
     */
    public void clearListener() {
        cardChangeListener = null;
    }

}
