/*
 * Receives callbacks from the card host and turns them into actions on the device-AI engine, the
 * card manager and the state manager. callBackApp drops an empty action type or null params, then
 * dispatches either a button click or a card-removal notice. Clicks move the card between modes:
 * pause stops the engine and shows mode 1, continue starts it and shows mode 0, close remembers
 * the current mode and shows confirm mode 2, cancel restores the remembered mode, and confirm
 * turns the feature off. The auto-remove methods do nothing, and isConnected always returns true.
 */
package com.huawei.draleria.deviceai.card;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.listener.ICardConnector;
import com.huawei.draleria.deviceai.DeviceAiEngine;
import com.huawei.draleria.deviceai.state.DeviceAiStateManager;

import app.util3.DraleRiaLog;

import java.util.Collections;
import java.util.List;
import app.util3.BundleUtils2;

/**
 * 卡片连接回调类，用于接收卡片点击事件并进行处理
 *
 */
public class DeviceAiCardConnector implements ICardConnector {
    private static final String TAG = ":DeviceAiCardCon ";

    /**
     * The mode saved when ACTION_CLOSE is pressed, so that ACTION_CANCEL_CLOSE can return to it;
     * it stays 0 until a close has been pressed.
     */
    private int mCardShowMode;

    @Override
    public void addAutoRemoveCardId(List<Integer> list) {
        // do nothing
    }

    @Override
    public void disconnect() {
        DraleRiaLog.info(TAG, "disconnect");
    }

    @Override
    public void callBackApp(String actionType, Bundle params) {
        if (TextUtils.isEmpty(actionType)) {
            DraleRiaLog.warn(TAG, "event error!");
            return;
        }
        if (params == null) {
            DraleRiaLog.warn(TAG, "params error!");
            return;
        }
        DraleRiaLog.info(TAG, "callBackApp, event:" + actionType);
        switch (actionType) {
            case "DraleRiaCallBack":
                clickButtonCallback(params);
                break;
            case "DraleRiaRemoveCard":
                removeCard(params);
                break;
            default:
                break;
        }
    }

    @Override
    public List<Integer> getAutoRemoveCardList() {
        return Collections.emptyList();
    }

    @Override
    public String getPackageName() {
        // The identity given to the host is the app's own package name with .deviceai appended.
        return AppContext.getAppContext().getPackageName() + ".deviceai";
    }

    @Override
    public String getTag() {
        return "";
    }

    @Override
    public boolean isAutoRemove() {
        return false;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public void setAutoRemove(boolean isAutoRemove) {
        // do nothing
    }

    private void clickButtonCallback(Bundle params) {
        // The cases below match the action strings that DeviceAiCardMgr attaches to its card
        // buttons.
        String clickItemType = BundleUtils2.getString(params, "action");
        if (TextUtils.isEmpty(clickItemType)) {
            DraleRiaLog.warn(TAG, "action is null");
            return;
        }
        DraleRiaLog.info(TAG, "clickButtonCallback, action:" + clickItemType);
        // 卡片显示模式：0 开启，1 暂停，2 确认关闭
        switch (clickItemType) {
            case "ACTION_PAUSE":
                DeviceAiEngine.getInstance().stop();
                DeviceAiCardMgr.getInstance().updateCard(1);
                break;
            case "ACTION_CLOSE":
                // This must be read before updateCard(2) overwrites the manager's mode; otherwise
                // cancel would restore the confirm screen itself.
                mCardShowMode = DeviceAiCardMgr.getInstance().getCardShowMode();
                DeviceAiCardMgr.getInstance().updateCard(2);
                break;
            case "ACTION_CONTINUE":
                DeviceAiEngine.getInstance().start();
                DeviceAiCardMgr.getInstance().updateCard(0);
                break;
            case "ACTION_CONFIRM_CLOSE":
                // The on-car agreement flag is cleared first and then the feature is closed; the
                // card mode is not changed in this branch.
                DeviceAiStateManager.getInstance().setLorveDorAgreeOnCar(false);
                DeviceAiStateManager.getInstance().closeDeviceAi();
                break;
            case "ACTION_CANCEL_CLOSE":
                DeviceAiCardMgr.getInstance().updateCard(mCardShowMode);
                break;
            default:
                break;
        }
    }

    private void removeCard(Bundle params) {
        // A removal notice for another card id is ignored. Only a matching id makes the manager
        // forget its card, and only then can createCard build a new one.
        if (DeviceAiCardMgr.getInstance().getCardId() != BundleUtils2.getInt(params, "cardId")) {
            return;
        }
        DeviceAiCardMgr.getInstance().reset();
    }
}
