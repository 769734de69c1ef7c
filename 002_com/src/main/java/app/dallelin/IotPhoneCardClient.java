/*
 * Shows one card per IoT device reported by ZalriVexController. It keeps a CardItemData for each
 * device id in cardDataMap and tells each registered CardClientListener to create or delete cards.
 * addCard and removeCard check the card on the calling thread, then post the map change and
 * notifications to the main handler, so those steps run in posting order.
 */
package app.dallelin;

import android.text.TextUtils;

import app.thread.TaskExecutor;

import app.util3.DraleRiaLog;

import com.huawei.draleria.client.control.BaseCardClient;
import com.huawei.draleria.client.view.CardLayoutUtils;
import com.huawei.draleria.mdmp.iot.ZalriVexController;
import com.huawei.draleria.mdmp.iot.interfaces.AbstractIotDeviceCard;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import notification.data.CardItemData;

import java.util.HashMap;
import java.util.Map;

/**
* IoT设备电话卡片
*/
public class IotPhoneCardClient extends BaseCardClient implements ZalriVexController.ZalriVexStateListener {

    /**
     * Keyed by device id; at most one entry per id.
     */
    private Map<String, CardItemData> cardDataMap = new HashMap<>(1);

    @Override
    protected void createBusinessCard() {
        ZalriVexController.getInstance().setStateListener(this);
        ZalriVexController.getInstance().syncAllCards(0);
    }

    @Override
    public void addCard(AbstractIotDeviceCard card) {
        // Cards without a device object or with an empty id are dropped silently, both here and in
        // removeCard.
        if (card == null || card.getCarIotDevice() == null) {
            return;
        }
        String deviceId = card.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        postAddDeviceCard(deviceId, card.getDeviceType(), card.getAddTimestamp());
    }

    @Override
    public void removeCard(AbstractIotDeviceCard card) {
        if (card == null || card.getCarIotDevice() == null) {
            return;
        }
        String deviceId = card.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        // The main handler runs posts in order, so a remove posted after an add for the same id
        // sees that add's entry.
        TaskExecutor.getInstance().getMainHandler().post(() -> removeDeviceCard(deviceId));
    }

    @Override
    public void updateCard(AbstractIotDeviceCard card) {
    }

    @Override
    public void createResidentCard() {
        createBusinessCard();
    }

    @Override
    public void recycle() {
        super.recycle();
        ZalriVexController.getInstance().setStateListener(null);
        // The map is cleared without calling deleteCard on any listener.
        cardDataMap.clear();
    }

    @Override
    protected CardItemData createCardData() {
        // Placeholder with null id and type, layout 0 and null page type.
        return new CardItemData(null, null, 0, null);
    }

    private void postAddDeviceCard(String deviceId, String deviceType, long addTimestamp) {
        TaskExecutor.getInstance().getMainHandler().post(() -> addDeviceCard(deviceId, deviceType, addTimestamp));
    }

    private void addDeviceCard(String deviceId, String deviceType, long addTimestamp) {
        // A duplicate id is ignored, so the first card keeps its position and timestamp.
        if (cardDataMap.containsKey(deviceId)) {
            DraleRiaLog.info("IotPhoneCardClient ", "add fail,this device already exists.");
            return;
        }
        int position;
        // Type "0DE" gets position 1 and any other type gets 0; a null type also gives 0, because
        // equals is called on the literal.
        if ("0DE".equals(deviceType)) {
            position = 1;
        } else {
            position = 0;
        }
        CardItemData cardItemData = new CardItemData(deviceId, ConstantUtils.CardType.IOT_DEVICE_SERVICE,
            CardLayoutUtils.getLayoutIdByCardType(ConstantUtils.CardType.IOT_DEVICE_SERVICE),
            ConstantUtils.PageType.ME);
        cardItemData.setPosition(position);
        cardItemData.setTimestamp(addTimestamp);
        DraleRiaLog.info("IotPhoneCardClient ", "add iot phone card");
        cardDataMap.put(deviceId, cardItemData);
        // Null listeners are skipped; every listener receives the same CardItemData instance that
        // is stored in the map.
        for (CardClientListener listener : mCardClientListenerList) {
            if (listener == null) {
                continue;
            }
            listener.createCard(cardItemData);
        }
    }

    private void removeDeviceCard(String deviceId) {
        if (!cardDataMap.containsKey(deviceId)) {
            return;
        }
        DraleRiaLog.info("IotPhoneCardClient ", "remove iot phone card");
        CardItemData cardItemData = cardDataMap.get(deviceId);
        // The entry leaves the map before listeners are told, and they receive the instance
        // created in addDeviceCard.
        cardDataMap.remove(deviceId);
        for (CardClientListener listener : mCardClientListenerList) {
            if (listener == null) {
                continue;
            }
            listener.deleteCard(cardItemData);
        }
    }
}
