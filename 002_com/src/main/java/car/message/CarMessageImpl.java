/*
 * Carries notification and dialog messages between the phone and the car over data channel type
 * 531. The send methods turn a notification or dialog bundle into a MessageMetaDataBean, mark it
 * open (status 0) or closed (status 1), wrap it under "MessageData" and push it through
 * SocketDataChannel. Open notifications and dialog beans are kept in two copy-on-write lists. Car
 * replies arrive in onDataReceive and are parsed with fastjson from "MessageDataResp";
 * handleResponse routes type 1 to notification button handling and type 2 to dialog handling. Two
 * AtomicBoolean flags gate click handling so that a reply acts only after something was shown, and
 * releaseDataChannel clears all of this state.
 */
package car.message;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.launcher.util.ThirdAppControllerUtil;
import com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel;
import com.huawei.draleria.mdmp.cardata.metadata.interfaces.IInCallMetaDataOper;
import com.huawei.draleria.mdmp.message.bean.MessageMetaDataBean;
import com.huawei.draleria.mdmp.message.interfaces.ICarMessageOper;

import app.cardata.CarDataChannelManager;
import app.cardata.share.InCallMetaDataAuthManager;
import app.display6.CarDisplayUtils;
import app.exception.CarChannelNotFoundException;
import app.util3.GsonWrapperUtils;
import app.notification.NotificationInfo2;
import app.socketlog.SocketDataChannel;
import app.util3.DraleRiaLog;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import com.huawei.hicar.common.CommonUtil;

/**
 * 车机消息
 *
 */
public class CarMessageImpl implements ICarDataChannel, ICarMessageOper {
    private static final String TAG = ":CarMessageImpl ";

    /**
     * Notifications currently opened on the car. An entry leaves when a close with the same id is
     * sent, or on release; a click does not remove it.
     */
    private List<NotificationInfo2> notifications = new CopyOnWriteArrayList<>();

    /**
     * Dialog beans sent to the car. They stay here after closing with status 1, which
     * handleInCallClick uses to skip them, and are cleared only on release.
     */
    private List<MessageMetaDataBean> metaDataBeans = new CopyOnWriteArrayList<>();

    /**
     * Set when a dialog is sent and cleared by the first dialog reply, so a second reply to the
     * same showing is ignored.
     */
    private AtomicBoolean dialogShown = new AtomicBoolean();

    /**
     * Set when a notification is opened; cleared on a close or by the first notification reply.
     */
    private AtomicBoolean notificationShown = new AtomicBoolean();

    private void handleDialogClick(JSONObject responseData) {
        if (!dialogShown.get()) {
            DraleRiaLog.warn(TAG, "clickDialogButton: no show dialog");
            return;
        }
        // Cleared before the id check, so a reply with any other id still uses up the shown state.
        dialogShown.set(false);
        if (responseData.getIntValue("Id") == 1000) {
            DraleRiaLog.info(TAG, "clickDialogButton");
            handleInCallClick(responseData);
        }
    }

    /**
     * Handles every dialog bean that is still open (status not 1) with id 1000. The reply's
     * Button1 is the grant choice and Button3 is the remember choice. The grant is saved as
     * authorization only when remember is checked, but it always sets the current send permission;
     * for example, Button1 true with Button3 false lets data flow now without saving. Each handled
     * bean is then closed, which sets its status to 1.
     */
    private void handleInCallClick(JSONObject responseData) {
        for (MessageMetaDataBean metaDataBean : metaDataBeans) {
            if (metaDataBean.getStatus() == 1
                    || metaDataBean.getId() != 1000) {
                continue;
            }
            DraleRiaLog.info(TAG, "clickInCallAuthDialog");
            boolean notShowChecked = responseData.getBooleanValue("Button3");
            InCallMetaDataAuthManager.getInstance().setCurrentDeviceNotShowChecked(notShowChecked);
            boolean status = responseData.getBooleanValue("Button1");
            if (notShowChecked) {
                InCallMetaDataAuthManager.getInstance().setCurrentDeviceAuthorized(status);
            }
            InCallMetaDataAuthManager.getInstance().setCanSendMetadata(status);
            if (status) {
                sendInCallMetaData();
            }
            sendDialogClose(metaDataBean);
        }
    }

    private void handleNotificationClick(JSONObject responseData) {
        if (!notificationShown.get()) {
            DraleRiaLog.warn(TAG, "clickNotificationButton: no show notification");
            return;
        }
        notificationShown.set(false);
        // The reply's Id selects the stored notification; the shown flag is already cleared, so
        // only this reply acts on the current showing.
        int naviId = responseData.getIntValue("Id");
        for (NotificationInfo2 notification : notifications) {
            if (notification.getId() != naviId) {
                continue;
            }
            // Button1 maps to the first action button, or to the second when the first is absent;
            // Button2 maps to the third. If the pressed button has no action, the loop moves on to
            // later notifications with the same id.
            if (responseData.getBooleanValue("Button1")) {
                if (notification.getFirstButton() != null) {
                    sendNotificationCallback(notification, notification.getFirstButton());
                    return;
                } else if (notification.getSecondButton() != null) {
                    sendNotificationCallback(notification, notification.getSecondButton());
                    return;
                }
            }
            if (responseData.getBooleanValue("Button2") && notification.getThirdButton() != null) {
                sendNotificationCallback(notification, notification.getThirdButton());
                return;
            }
        }
    }

    private void sendNotificationCallback(NotificationInfo2 notification, NotificationInfo2.ActionButton button) {
        Bundle callbackBundle = new Bundle();
        // This bundle goes to the notification's package through "DraleRiaCallBack". The id and index
        // identify the pressed button.
        callbackBundle.putBoolean("DraleRiaNotificationEvent", true);
        callbackBundle.putInt("id", notification.getId());
        callbackBundle.putInt("index", button.getIndex());
        callbackBundle.putString("action", button.getAction());
        // The callback goes to the package that posted the notification, taken from the stored
        // NotificationInfo2.
        ThirdAppControllerUtil.callBack(notification.getPackageName(), callbackBundle,
                "DraleRiaCallBack");
    }

    /**
     * RespCode is only logged; routing depends on Type alone, and unknown types are ignored.
     */
    private void handleResponse(JSONObject response) {
        int respCode = response.getIntValue("RespCode");
        DraleRiaLog.info(TAG, "respCode = " + respCode);
        switch (response.getIntValue("Type")) {
            case 1:
                DraleRiaLog.info(TAG, "MessageConfigConstant.TYPE_NOTIFICATION");
                handleNotificationClick(response);
                break;
            case 2:
                DraleRiaLog.info(TAG, "MessageConfigConstant.TYPE_DIALOG");
                handleDialogClick(response);
                break;
            default:
                break;
        }
    }

    private void sendDialogClose(MessageMetaDataBean messageDataBean) {
        if (messageDataBean == null) {
            DraleRiaLog.warn(TAG, "sendCloseDialog: messageDataBean is null");
        }
        messageDataBean.setStatus(1);
        sendMetaDataToCar(messageDataBean);
    }

    /**
     * Pushes the current in-call data right after the user grants it; a missing channel or
     * operator is logged and the send is dropped.
     */
    private void sendInCallMetaData() {
        try {
            IInCallMetaDataOper inCallDataOper = CarDataChannelManager.getInstance().getInCallMetaDataOper();
            if (inCallDataOper == null) {
                DraleRiaLog.warn(TAG, "sendMetaDataAbility: inCallDataOper is null");
                return;
            }
            inCallDataOper.sendCurrentDataToCar();
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(TAG, "get metaDataAbilityOper CarChannelNotFoundException");
        }
    }

    /**
     * Builds {"MessageData": {...}}. The Gson string is re-parsed with org.json so that it nests
     * as an object rather than as a quoted string. The result is sent on type 531, and a
     * serialization or parse failure drops the message after a log entry.
     */
    private void sendMetaDataToCar(MessageMetaDataBean notificationMetaDataBean) {
        if (notificationMetaDataBean == null) {
            DraleRiaLog.warn(TAG, "sendMetaDataToCar: notificationMetaDataBean is null");
            return;
        }
        Optional<String> messageData = GsonWrapperUtils.toJsonString(notificationMetaDataBean);
        if (!messageData.isPresent()) {
            return;
        }
        org.json.JSONObject dataInfo = new org.json.JSONObject();
        try {
            dataInfo.put("MessageData", new org.json.JSONObject(messageData.get()));
        } catch (org.json.JSONException e) {
            DraleRiaLog.error(TAG, "json exception");
            return;
        }
        SocketDataChannel.getInstance().sendDataToRemote(531,
                dataInfo.toString());
    }

    /**
     * Accepts only data from a present device on channel 531; payloads that are empty, not JSON,
     * or missing MessageDataResp are logged and dropped.
     */
    public void onDataReceive(DMSDPDevice dorvotixDevice, int code, byte[] data) {
        DraleRiaLog.info(TAG, "onDataReceive");
        if (dorvotixDevice == null || code != 531) {
            DraleRiaLog.warn(TAG, "invalid device or type is not MESSAGE_DATA");
            return;
        }
        Optional<String> command = CommonUtil.bytesToString(data);
        if (!command.isPresent()) {
            DraleRiaLog.warn(TAG, "receive without data");
            return;
        }
        try {
            JSONObject statusJson = JSON.parseObject(command.get());
            JSONObject responseData = statusJson.getJSONObject("MessageDataResp");
            if (responseData == null) {
                DraleRiaLog.warn(TAG, "message data is null");
                return;
            }
            handleResponse(responseData);
        } catch (com.alibaba.fastjson.JSONException e) {
            DraleRiaLog.error(TAG, "get calender data status exception");
        }
    }

    @Override
    public void initDataChannel() {
        DraleRiaLog.info(TAG, "init message data channel");
    }

    @Override
    public int getDataChannelType() {
        return 531;
    }

    @Override
    public void releaseDataChannel() {
        DraleRiaLog.info(TAG, "release message data channel");
        if (notifications != null) {
            notifications.clear();
        }
        if (metaDataBeans != null) {
            metaDataBeans.clear();
        }
        dialogShown.set(false);
        notificationShown.set(false);
    }

    @Override
    public void sendDialogMessageToCar(Bundle dialogMessage, int state) {
        if (dialogMessage == null) {
            DraleRiaLog.warn(TAG, "sendDialogMessageToCar: bundle is null");
            return;
        }
        Optional<MessageMetaDataBean> dialogMetaDataBeanOptional =
                MessageMetaDataBean.fromBundle(dialogMessage, state);
        // A bundle that cannot be converted returns before the shown flag is set, so a later
        // dialog reply is still ignored.
        if (!dialogMetaDataBeanOptional.isPresent()) {
            DraleRiaLog.warn(TAG, "sendDialogMessageToCar: dialogMetaDataBeanOptional is null");
            return;
        }
        // The flag and list are updated before sending, so the bean is tracked even if
        // sendMetaDataToCar fails to serialize it.
        dialogShown.set(true);
        MessageMetaDataBean dialogMetaDataBean = dialogMetaDataBeanOptional.get();
        dialogMetaDataBean.setStatus(0);
        metaDataBeans.add(dialogMetaDataBean);
        sendMetaDataToCar(dialogMetaDataBean);
        DraleRiaLog.info(TAG, "sendDialogMessageToCar: send success");
    }

    @Override
    public void sendNotificationCloseToCar(NotificationInfo2 carNotification) {
        if (carNotification == null) {
            DraleRiaLog.warn(TAG, "sendNotificationCloseToCar: carNotification is null");
            return;
        }
        // The car display's context is preferred when building the bean; the application context
        // is used when no car display context exists.
        Optional<MessageMetaDataBean> notificationMetaDataBeanOptional = MessageMetaDataBean.fromCarNotification(
                CarDisplayUtils.getCarDisplayContext().orElseGet(CarApplication::getAppContext),
                carNotification);
        if (!notificationMetaDataBeanOptional.isPresent()) {
            DraleRiaLog.warn(TAG, "sendNotificationCloseToCar: notificationMetaDataBeanOptional is null");
            return;
        }
        notificationShown.set(false);
        MessageMetaDataBean notificationMetaDataBean = notificationMetaDataBeanOptional.get();
        notificationMetaDataBean.setStatus(1);
        sendMetaDataToCar(notificationMetaDataBean);
        DraleRiaLog.info(TAG, "sendNotificationCloseToCar: send success");
        // Removes the first stored notification whose id matches the bean. The copy-on-write list
        // iterates a snapshot, so removing inside the loop does not throw.
        for (NotificationInfo2 notification : notifications) {
            if (notification.getId() == notificationMetaDataBean.getId()) {
                notifications.remove(notification);
                break;
            }
        }
    }

    @Override
    public void sendNotificationOpenToCar(NotificationInfo2 carNotification) {
        if (carNotification == null) {
            DraleRiaLog.warn(TAG, "sendNotificationOpenToCar: carNotification is null");
            return;
        }
        Optional<MessageMetaDataBean> notificationMetaDataBeanOptional = MessageMetaDataBean.fromCarNotification(
                CarDisplayUtils.getCarDisplayContext().orElseGet(CarApplication::getAppContext),
                carNotification);
        if (!notificationMetaDataBeanOptional.isPresent()) {
            DraleRiaLog.warn(TAG, "sendNotificationOpenToCar: notificationMetaDataBeanOptional is null");
            return;
        }
        notificationShown.set(true);
        // The NotificationInfo2 itself is stored, not the bean, because click handling later needs
        // its action buttons and package name.
        notifications.add(carNotification);
        MessageMetaDataBean notificationMetaDataBean = notificationMetaDataBeanOptional.get();
        notificationMetaDataBean.setStatus(0);
        sendMetaDataToCar(notificationMetaDataBean);
        DraleRiaLog.info(TAG, "sendNotificationOpenToCar: send success");
    }
}
