/*
 * Car-screen card and notification for one IoT device. createCard resolves the car display
 * context, allocates a random card id once, sends the card bundle (detail-activity intent,
 * device-type texts, one-level buttons), sends a notification for the top-level characteristic and
 * notifies listeners. onCardEvent routes a notification click to showTipActivity, which opens
 * TipActivity and registers tipReceiver for its button; any other bundle is a card button press
 * that becomes a control command. notificationBundle and mallBean hold the latest notification and
 * are shared by sendNotification, cancelNotification, showTipActivity and the receiver. removeCard
 * undoes createCard's registrations and clears the button and top-level caches.
 */
package com.huawei.draleria.mdmp.iot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.common.app.tip.TipActivity;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexCharacteristicBean;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexDescBean;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexMallBean;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexProductBean;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexValueBean;
import com.huawei.draleria.mdmp.iot.detail.IotCarDetailActivity;
import com.huawei.draleria.mdmp.iot.interfaces.AbstractIotDeviceCard;
import com.huawei.draleria.systemui.notification.CarNotificationManager;

import app.display6.CarDisplayUtils;
import app.zalrivex.CarIotDevice;
import app.zalrivex.ZalriVexUtil;
import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;
import bitmap.util.BitmapHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import com.huawei.hicar.common.CommonUtil;

public class IotDeviceCarCard extends AbstractIotDeviceCard {
    /**
     * Static, so it is shared by every card instance and serializes card-id creation and
     * pushZalriVex across all devices.
     */
    private static final Object sLock = new Object();

    /**
     * Device id of the card that showed the latest tip; shared by every card instance.
     */
    private static volatile String sTipDeviceId;

    /**
     * Filled only by getCarContext, which createCard calls; showTipActivity, refreshNotification
     * and updateCard read the field directly and do nothing while it is still null.
     */
    private Context carContext;

    /**
     * Guards registering tipReceiver in showTipActivity and unregistering it in removeCard, so
     * each happens at most once per registration.
     */
    private boolean isReceiverRegistered;

    /**
     * Set when createCard allocates cardId and reset by deleteCard, so the next createCard after a
     * removal gets a fresh id.
     */
    private boolean isCreateCard;

    private List<ZalriVexCharacteristicBean> oneLevelButtonList = new CopyOnWriteArrayList<>();

    private List<ZalriVexCharacteristicBean> oneLevelTextList = new CopyOnWriteArrayList<>();

    private List<ZalriVexCharacteristicBean> topLevelList = new CopyOnWriteArrayList<>();

    private List<ZalriVexCharacteristicBean> twoLevelList = new CopyOnWriteArrayList<>();

    /**
     * Replaced as a whole by each sendNotification; cancelNotification matches its title and
     * showTipActivity cancels it.
     */
    private Bundle notificationBundle = new Bundle();

    /**
     * Assigned only when sendNotification finds a mall for the characteristic.
     */
    private ZalriVexMallBean mallBean;

    /**
     * Zero until createCard assigns it; sendCardBundle and deleteCard address the card by this
     * value.
     */
    private int cardId;

    public IotDeviceCarCard(CarIotDevice carIotDevice, ZalriVexProductBean productsBean) {
        super(carIotDevice, productsBean);
    }

    /**
     * Handles the tip button only when both the action and tipId equal what showTipActivity sets
     * and the latest tip was shown by this card.
     * It opens the mall recorded by the latest notification that had one.
     */
    private BroadcastReceiver tipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || context == null) {
                return;
            }
            String action = intent.getAction();
            if (!"com.huawei.draleria.tipactivity.click.button.action".equals(action)) {
                DraleRiaLog.debug("IotDeviceCarCard ", "BroadcastReceiver action incorrect");
                return;
            }
            String tipId = IntentWrapperUtils.getStringExtra(intent, "tipId");
            // sTipDeviceId is static, so when several cards have receivers registered, each gets
            // the broadcast, but only the card whose device showed the latest tip goes on.
            if (!"iot_tip_id".equals(tipId) || !TextUtils.equals(sTipDeviceId, mDeviceId)) {
                DraleRiaLog.debug("IotDeviceCarCard ", "BroadcastReceiver tip id incorrect");
                return;
            }

            Optional<ZalriVexCharacteristicBean> characteristicBean = ZalriVexUtil.findTopLevelCharacteristic(
                    IotDeviceCarCard.this);
            // With no top-level characteristic left, the mall is not opened even when mallBean is
            // set.
            if (!characteristicBean.isPresent()) {
                return;
            }
            ZalriVexUtil.openMall(mallBean);
        }
    };

    /**
     * add mall buttons
     *
     * @param mallBean mall bean
     */
    private void addMallButtons(ZalriVexMallBean mallBean) {
        // mallBean is not null-checked; sendNotification only passes a value taken from a present
        // Optional.
        ZalriVexDescBean mallDescBean = mallBean.getMallDescBean();
        if (mallDescBean == null) {
            return;
        }
        if (notificationBundle == null) {
            return;
        }
        List<Bundle> buttons = new ArrayList<>();
        Bundle mallButton = new Bundle();
        // A single button is built, and the one-element array replaces any earlier "buttons" entry
        // in the bundle.
        mallButton.putInt("index", 2);
        mallButton.putString("text", mallDescBean.getDescString());
        Bundle mallAction = new Bundle();
        // The button's action is the device id; showTipActivity accepts a click only when the
        // incoming "action" equals mDeviceId, which routes the click back to this card.
        mallAction.putString("action", getDeviceId());
        mallButton.putBundle("action", mallAction);
        buttons.add(mallButton);
        Parcelable[] buttonArray = buttons.toArray(new Parcelable[0]);
        notificationBundle.putParcelableArray("buttons", buttonArray);
    }

    /**
     * add device type
     *
     * @param bundle notification bundle
     */
    private void addDeviceType(Bundle bundle) {
        if (TextUtils.isEmpty(mDeviceType)) {
            return;
        }
        ZalriVexUtil.fillCardTexts(bundle, mDeviceType, this);
    }

    /**
     * handle button event which click by user.
     *
     * @param bundle the click info
     */
    private void handleButtonClick(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        String serviceId = BundleUtils2.getString(bundle, "service_id_key");
        String characteristicId = BundleUtils2.getString(bundle, "characteristic_id_key");
        String deviceId = BundleUtils2.getString(bundle, "device_id_key");
        // The click must name this device and both ids; otherwise it is ignored.
        if (!TextUtils.equals(deviceId, mDeviceId) || TextUtils.isEmpty(serviceId)
                || TextUtils.isEmpty(characteristicId)) {
            return;
        }
        ZalriVexCharacteristicBean foundCharacteristic = null;
        List<ZalriVexCharacteristicBean> buttonList = getOneLevelButtonList();
        // Linear scan that takes the first button whose characteristic id and service id both
        // match, skipping null entries.
        for (ZalriVexCharacteristicBean button : buttonList) {
            if (button == null) {
                continue;
            }
            if (TextUtils.equals(characteristicId, button.getId()) && TextUtils.equals(serviceId,
                    button.getServiceId())) {
                foundCharacteristic = button;
                break;
            }
        }
        // A button that is not found or is in the NOT_CLICK state sends no command.
        if (foundCharacteristic == null || foundCharacteristic.getButtonState()
                == IotConstant.ZalriVexButtonState.IOT_CARD_BUTTON_STATE_NOT_CLICK.getValue()) {
            DraleRiaLog.debug("IotDeviceCarCard ", "this button not click");
            return;
        }
        ZalriVexController.getInstance().sendControlCommand(this.mCarIotDevice, foundCharacteristic);
    }

    /**
     * delete Mdmp card
     */
    private void deleteCard() {
        DraleRiaLog.debug("IotDeviceCarCard ", "deleteCard");
        // Because isCreateCard is reset, a later createCard pushes a new card rather than reusing
        // this id.
        CardDataCenter.getInstance().removeCardByThirdApp(cardId, "com.huawei.draleria.iot");
        isCreateCard = false;
    }

    /**
     * show tip when receiver notification click event
     *
     * @param notificationBundle notification data
     */
    private void showTipActivity(Bundle notificationBundle) {
        // Cancels the stored notification held in the field, not the click bundle passed in, and
        // does so before the checks, so even a rejected click dismisses it.
        CarNotificationManager.getInstance().cancelFromBundle(this.notificationBundle);
        String action = BundleUtils2.getString(notificationBundle, "action");
        if (carContext == null || !TextUtils.equals(mDeviceId, action)) {
            DraleRiaLog.warn("IotDeviceCarCard ", "car context is empty or the device id does not match.");
            return;
        }
        // Registered on the application-wide local broadcast manager and kept until removeCard
        // unregisters it.
        if (!isReceiverRegistered) {
            isReceiverRegistered = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.huawei.draleria.tipactivity.click.button.action");
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(
                    CarApplication.getAppContext());
            localBroadcastManager.registerReceiver(tipReceiver, intentFilter);
        }
        Intent intent = new Intent(carContext, TipActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("tipId", "iot_tip_id");
        String titleText = carContext.getString(R.string.iot_device_car_card_title_text);
        String content = carContext.getString(R.string.custom_connect_dialog_string_2);
        intent.putExtra("titleText", titleText);
        intent.putExtra("contentText", content);
        intent.putExtra("buttonTextId", R.string.more_app_manager_string_2);
        intent.putExtra("appType", DockState.CAR_APPONTOP.getDockStateValue());
        // Set before the activity starts, so when its button broadcast arrives the receiver's
        // device check matches this card.
        sTipDeviceId = mDeviceId;
        CarDisplayUtils.startActivitySafely(carContext, intent);
    }

    /**
     * send car notification.
     */
    private void sendCarNotification() {
        DraleRiaLog.debug("IotDeviceCarCard ", "iot send car notification");
        // Only the characteristic the utility picks as top level is notified; without one, nothing
        // is sent.
        Optional<ZalriVexCharacteristicBean> topLevelCharacteristic = ZalriVexUtil.findTopLevelCharacteristic(this);
        if (topLevelCharacteristic.isPresent()) {
            sendNotification(topLevelCharacteristic.get());
        }
    }

    /**
     * build and send the notification of a characteristic.
     *
     * @param bean iot card characteristic
     */
    private void sendNotification(ZalriVexCharacteristicBean bean) {
        // A fresh bundle, so the title, buttons and flags of the previous notification do not
        // carry over.
        notificationBundle = new Bundle();
        notificationBundle.putString("packageName", "com.huawei.draleria.iot");
        notificationBundle.putString("channelId", "iot_message_notification");
        ZalriVexDescBean descBean = bean.getDesc();
        if (descBean != null) {
            notificationBundle.putString("title", descBean.getDescString());
        }
        Optional<ZalriVexValueBean> valueOptional = ZalriVexUtil.getValueAt(bean.getValue(), bean.getSelectPos());
        // If there is no value at the selected position, nothing is sent, but the field keeps this
        // partial bundle with its title.
        if (!valueOptional.isPresent()) {
            return;
        }
        ZalriVexValueBean valueBean = valueOptional.get();
        int resId = CommonUtil.getResourceId(valueBean.getIcon(), "drawable");
        // The icon is drawn only when a positive drawable id is resolved and converted; otherwise
        // the notification has no large icon.
        if (resId > 0) {
            Optional<Bitmap> bitmapOptional = BitmapHelper.drawableToBitmap(
                    CarApplication.getAppContext().getDrawable(resId));
            if (bitmapOptional.isPresent()) {
                notificationBundle.putParcelable("large_icon", bitmapOptional.get());
            }
        }
        String descString = "";
        ZalriVexDescBean desc = valueBean.getDesc();
        if (desc != null) {
            descString = desc.getDescString();
        }
        if (TextUtils.isEmpty(descString)) {
            // A value without text is sent in title-only form, and its content is the empty
            // string.
            notificationBundle.putBoolean("only_title", true);
        }
        // The final id is this base plus the type: 30004 when a mall is found, 30005 otherwise,
        // the same two ids for every card.
        int notifyId = 30000;
        if ("aroma".equals(bean.getServiceId()) && "aromaAlarm".equals(bean.getId())
                && descString.contains("%s")) {
            // Only the aroma alarm fills its placeholder, with the consumable level; for example,
            // a level of 20 replaces "%s" with "20". Locale.ROOT keeps digit formatting
            // independent of the device locale.
            descString = String.format(Locale.ROOT, descString, String.valueOf(getConsumableLevel()));
        }
        notificationBundle.putString("content", descString);
        Optional<ZalriVexMallBean> mallBeanOptional = ZalriVexUtil.findMall(getProductsBean(), bean);
        if (mallBeanOptional.isPresent()) {
            mallBean = mallBeanOptional.get();
            addMallButtons(mallBean);
            int notifyTipType = 4;
            notificationBundle.putInt("type", notifyTipType);
            notifyId += notifyTipType;
        } else {
            int notifyContentType = 5;
            notificationBundle.putInt("type", notifyContentType);
            notifyId += notifyContentType;
        }
        notificationBundle.putInt("id", notifyId);
        CarNotificationManager.getInstance().sendNotification(notificationBundle);
    }

    /**
     * send car card bundle.
     */
    private void sendCardBundle() {
        // Without a product bean, no card bundle is sent.
        if (mProductsBean == null) {
            return;
        }
        Bundle bundle = new Bundle();
        putPendingIntent(bundle);
        addDeviceType(bundle);
        Parcelable[] buttonParcels = ZalriVexUtil.buildButtonParcels(carContext, mDeviceId, getOneLevelButtonList());
        bundle.putParcelableArray("buttons", buttonParcels);
        // Uses cardId, so the card must already have been pushed by createCard.
        ZalriVexUtil.updateCarCard(cardId, bundle, mProductsBean, mDeviceName);
    }

    private void putPendingIntent(Bundle bundle) {
        Intent intent = new Intent(carContext, IotCarDetailActivity.class);
        intent.putExtra("iot_device_id", mDeviceId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        bundle.putParcelable("pendingIntent", intent);
    }

    @Override
    public void createCard() {
        // getCarContext resolves and caches the display context here, which later methods depend
        // on.
        if (getCarContext() == null || mCarIotDevice == null) {
            DraleRiaLog.warn("IotDeviceCarCard ", "Parameter car context or CarIotDevice is empty.");
            return;
        }
        if (!this.mCarIotDevice.isConnected()) {
            DraleRiaLog.debug("IotDeviceCarCard ", "This iot device has been disconnected.");
            return;
        }
        DraleRiaLog.debug("IotDeviceCarCard ", "createCard deviceType=" + mDeviceType + " isCreateCard=" + isCreateCard);
        // Only the first call after creation or deleteCard allocates and pushes an id; repeated
        // calls just resend the bundle and the notification and notify listeners again.
        if (!isCreateCard) {
            isCreateCard = true;
            // The lock is static, so id creation and pushZalriVex run one at a time across all
            // cards.
            synchronized (sLock) {
                cardId = UUID.randomUUID().hashCode();
                ZalriVexUtil.pushZalriVex(cardId, mDeviceType);
            }
        }
        sendCardBundle();
        sendCarNotification();
        for (ZalriVexController.ZalriVexStateListener listener : mZalriVexStateListeners) {
            listener.addCard(this);
        }
    }

    @Override
    public List<ZalriVexCharacteristicBean> getOneLevelButtonList() {
        if (CommonUtil.isCollectionEmpty(oneLevelButtonList)) {
            // Same lazy caching as the other list getters, all under the "carLink" key; an empty
            // result is fetched again on the next call.
            oneLevelButtonList = ZalriVexUtil.getLevelCharacteristics(mProductsBean, "carLink", "onelevel");
        }
        return oneLevelButtonList;
    }

    @Override
    public List<ZalriVexCharacteristicBean> getOneLevelTextList() {
        if (CommonUtil.isCollectionEmpty(oneLevelTextList)) {
            oneLevelTextList = ZalriVexUtil.getLevelCharacteristics(mProductsBean, "carLink", "onetextlevel");
        }
        return oneLevelTextList;
    }

    @Override
    public List<ZalriVexCharacteristicBean> getTopLevelList() {
        if (CommonUtil.isCollectionEmpty(topLevelList)) {
            topLevelList = ZalriVexUtil.getLevelCharacteristics(mProductsBean, "carLink", "toplevel");
        }
        return topLevelList;
    }

    @Override
    public List<ZalriVexCharacteristicBean> getTwoLevelList() {
        if (CommonUtil.isCollectionEmpty(twoLevelList)) {
            twoLevelList = ZalriVexUtil.getLevelCharacteristics(mProductsBean, "carLink", "twolevel");
        }
        return twoLevelList;
    }

    public Context getCarContext() {
        if (carContext == null) {
            // If no display context is available, the field stays null and the lookup is retried
            // on the next call.
            CarDisplayUtils.getCarDisplayContext().ifPresent(this::setCarContext);
        }
        return carContext;
    }

    private void setCarContext(Context context) {
        carContext = context;
    }

    /**
     * manager the event of Mdmp card refresh the interface.
     *
     * @param bundle data
     */
    public void onCardEvent(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // Notification clicks carry "DraleRiaNotificationEvent"; everything else is treated as a card
        // button click.
        if (BundleUtils2.getBoolean(bundle, "DraleRiaNotificationEvent", false)) {
            showTipActivity(bundle);
        } else {
            handleButtonClick(bundle);
        }
    }

    /**
     * cancel notification.
     *
     * @param bean iot card characteristic
     */
    public void cancelNotification(ZalriVexCharacteristicBean bean) {
        if (notificationBundle == null || bean == null) {
            return;
        }
        ZalriVexDescBean desc = bean.getDesc();
        if (desc == null) {
            return;
        }
        String supportTitle = notificationBundle.getString("title", null);
        // Cancels only when the characteristic's description equals the title of the latest
        // notification, so a characteristic never notified does not clear another one's
        // notification.
        if (TextUtils.isEmpty(supportTitle) || !TextUtils.equals(supportTitle, desc.getDescString())) {
            return;
        }
        CarNotificationManager.getInstance().cancelFromBundle(notificationBundle);
    }

    /**
     * refresh notification.
     *
     * @param bean iot card characteristic
     */
    public void refreshNotification(ZalriVexCharacteristicBean bean) {
        // Does nothing until createCard has resolved a car context, although sendNotification
        // itself does not read it.
        if (carContext == null || bean == null) {
            return;
        }
        sendNotification(bean);
    }

    @Override
    public void removeCard() {
        // Removes the card from the platform first, then notifies listeners and drops them.
        deleteCard();
        for (ZalriVexController.ZalriVexStateListener listener : mZalriVexStateListeners) {
            listener.removeCard(this);
        }
        mZalriVexStateListeners.clear();
        if (isReceiverRegistered) {
            isReceiverRegistered = false;
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(
                    CarApplication.getAppContext());
            localBroadcastManager.unregisterReceiver(tipReceiver);
        }
        // Only the button and top-level caches are cleared here; the text and two-level lists keep
        // their contents.
        if (!CommonUtil.isCollectionEmpty(oneLevelButtonList)) {
            oneLevelButtonList.clear();
        }
        if (!CommonUtil.isCollectionEmpty(topLevelList)) {
            topLevelList.clear();
        }
    }

    @Override
    public void updateCard() {
        // Unlike createCard, this does not resolve the context, so an update before a successful
        // createCard sends nothing.
        if (carContext == null || mCarIotDevice == null) {
            return;
        }
        if (!isConnect()) {
            return;
        }
        // Resends only the card bundle; the notification is left as it is.
        sendCardBundle();
        for (ZalriVexController.ZalriVexStateListener listener : mZalriVexStateListeners) {
            listener.updateCard(this);
        }
    }
}
