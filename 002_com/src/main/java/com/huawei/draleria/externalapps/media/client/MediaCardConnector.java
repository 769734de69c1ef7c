/*
 * Handles callbacks from the card host for the media card. A button click goes to the focused
 * media controller. When there is no focused controller, or the card itself is tapped, the intent
 * carried in the button bundle is used instead. If that intent has a card title, a spoken prompt
 * is scheduled on the main handler 200 ms later; otherwise an activity is started on the car
 * display. A remove-card callback clears the card manager and all controllers, then builds an
 * empty card for the default media app. The other interface methods return fixed values: a
 * constant package, always connected and no auto-remove.
 */
package com.huawei.draleria.externalapps.media.client;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.listener.ICardConnector;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.externalapps.media.controller.IMediaClientControl;
import com.huawei.draleria.externalapps.media.controller.MediaClientControllerMgr;
import com.huawei.hicar.launcher.app.model.AppInfo;

import app.display6.CarDisplayUtils;
import app.thread.TaskExecutor;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import proxy.VoiceCapabilityProxy;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.hicar.common.voice.VoiceStringUtil;

/**
 * 媒体卡连接器
 */
public class MediaCardConnector implements ICardConnector {
    private static final String TAG = ":MediaCardCon ";

    /**
     * Shared list returned by getAutoRemoveCardList. Nothing in this class adds to it, and
     * addAutoRemoveCardId ignores its argument.
     */
    private static final List<Integer> AUTO_REMOVE_CARD_IDS = new ArrayList<>(0);
    /**
     * Title taken from the last tapped card intent. showSpeechPrompt reads it only when the
     * delayed task runs, so a second tap within 200 ms changes what is spoken.
     */
    private String pendingCardTitle = "";

    /**
     * Kept as one instance so removeCallbacks in handlePendingIntent can find and cancel the copy
     * already queued.
     */
    private Runnable refreshTask = null;

    public MediaCardConnector() {
        refreshTask = () -> {
            showSpeechPrompt();
        };
    }

    /**
     * With no focused controller, every click, including prev, play and next, falls back to the
     * button's intent and is not reported.
     */
    private void handleClickButton(Bundle cardButton) {
        IMediaClientControl controller =
            MediaClientControllerMgr.getInstance().getFocusController();
        if (controller == null) {
            DraleRiaLog.warn(TAG, "clickButtonCallback, focusMediaClient is null!");
            handlePendingIntent(cardButton);
            return;
        }
        String action = BundleUtils2.getString(cardButton, "action");
        DraleRiaLog.info(TAG, "clickButtonCallback, action:" + action);
        // Maps the action to the reported index: prev 0, play 1, next 2. An unknown action leaves
        // -1, and that value is still reported below.
        int clickIndex = -1;
        switch (action) {
            case "ACTION_CARD":
                // A card tap returns here and is not reported.
                handlePendingIntent(cardButton);
                return;
            case "ACTION_PREV":
                controller.skipPrev();
                clickIndex = 0;
                break;
            case "ACTION_PLAY":
                controller.play();
                clickIndex = 1;
                break;
            case "ACTION_NEXT":
                controller.skipNext();
                clickIndex = 2;
                break;
            default:
                break;
        }
        // For package "p" and ACTION_NEXT the formatted payload is "app":"p","click":2.
        BdReporter.reportE(
            CarApplication.getAppContext(),
            100,
            "\"app\":\"%s\",\"click\":%d",
            controller.getPackageName(), Integer.valueOf(clickIndex));
    }

    /**
     * Given to textToSpeak as its completion callback, so the assistant state goes back to 0 after
     * the prompt has been spoken.
     */
    private static void resetSpeechState() {
        VoiceCapabilityProxy.getInstance().setAssistantState(0);
    }

    private void handlePendingIntent(Bundle cardButton) {
        // A button without a "pendingIntent" parcelable is ignored.
        Optional<Parcelable> action = BundleUtils2.getParcelable(cardButton, "pendingIntent");
        if (!action.isPresent()) {
            return;
        }
        // Assumes the parcelable is an Intent; any other type throws ClassCastException.
        Intent intent = (Intent) action.get();
        pendingCardTitle = IntentWrapperUtils.getStringExtra(intent, "cardTitle");
        // A titled intent comes from fillCardIntent for an app with no launch intent, so a prompt
        // is spoken instead of starting an activity.
        if (!TextUtils.isEmpty(pendingCardTitle)) {
            // Remove a pending prompt task first so only one delayed task stays in the queue.
            TaskExecutor.getInstance().getMainHandler().removeCallbacks(refreshTask);
            TaskExecutor.getInstance().getMainHandler().postDelayed(refreshTask, 200);
            return;
        }
        // Works on a copy so that the extras added below do not change the intent held in the card
        // bundle.
        Intent activityIntent = new Intent(intent);
        boolean isFromEmptyCard = IntentWrapperUtils.getBooleanExtra(intent, 
            "emptyMediaCard", false);
        DraleRiaLog.info(TAG, " isFromEmptyCard = " + isFromEmptyCard);
        // Example: an intent without the empty-card flag while a controller has focus gets
        // "MediaFromCard"; otherwise it gets "emptyMediaCard".
        activityIntent.putExtra("startWhere",
            (isFromEmptyCard
                || MediaClientControllerMgr.getInstance().getFocusController() == null)
                ? "emptyMediaCard" : "MediaFromCard");
        // The flag lets the activity start from a context that is not an Activity.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CarDisplayUtils.startActivitySafely(
            CarDisplayUtils.getCarDisplayContext().orElse(null), activityIntent);
    }

    /**
     * An empty array makes nextInt throw IllegalArgumentException.
     */
    private static String pickRandom(String[] busis) {
        SecureRandom rand = new SecureRandom();
        int index = rand.nextInt(busis.length);
        return busis[index];
    }

    private void showSpeechPrompt() {
        // The chosen intro string is a format pattern that takes the card title as its argument.
        // Locale.ROOT keeps the result independent of the device locale.
        String prompt = String.format(Locale.ROOT, 
            pickRandom(VoiceStringUtil.getStringArray2(R.array.media_intro)),
             pendingCardTitle);
        VoiceCapabilityProxy.getInstance().clearCurrentChips();
        // Set assistant state before showing the voice mask
        VoiceCapabilityProxy.getInstance().setAssistantState(3);
        VoiceCapabilityProxy.getInstance().showVoiceMask();
        VoiceCapabilityProxy.getInstance().textToSpeak(prompt, MediaCardConnector::resetSpeechState);
    }

    @Override
    public String getPackageName() {
        return "com.huawei.draleria.media";
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public void disconnect() {
        DraleRiaLog.info(TAG, "disconnect");
    }

    @Override
    public void setAutoRemove(boolean needAutoRemove) {
    }

    @Override
    public boolean isAutoRemove() {
        return false;
    }

    @Override
    public void addAutoRemoveCardId(List<Integer> cardIdList) {
    }

    @Override
    public List<Integer> getAutoRemoveCardList() {
        return AUTO_REMOVE_CARD_IDS;
    }

    @Override
    public String getTag() {
        return "";
    }

    private void removeMediaCard(Bundle extras) {
        // Only a removal for the current card id resets state; a callback for an older id is
        // ignored here.
        if (MediaClientCardMgr.getInstance().getCardId() == BundleUtils2
            .getInt(extras, "cardId")) {
            // remove card
            MediaClientCardMgr.getInstance().reset();
            MediaClientControllerMgr.getInstance().resetAllControllers();
        }
    }

    @Override
    public void callBackApp(String methodName, Bundle extras) {
        if (TextUtils.isEmpty(methodName)) {
            DraleRiaLog.warn(TAG, "method error!");
            return;
        }
        if (extras == null) {
            DraleRiaLog.warn(TAG, "params error!");
            return;
        }
        DraleRiaLog.info(TAG, "callBackApp, method:" + methodName);
        if (methodName.equals("DraleRiaCallBack")) {
            handleClickButton(extras);
            return;
        }
        if (methodName.equals("DraleRiaRemoveCard")) {
            // The default card is rebuilt whether or not the id matched. If a card still exists,
            // createCard returns early and only the full update runs.
            removeMediaCard(extras);
            // create default media card for default media app
            if (CommonUtil.isCollectionEmpty(
                CarDefaultAppManager.getInstance().getMediaApps())) {
                DraleRiaLog.warn(TAG, "there is no media app");
                return;
            }
            AppInfo defaultMediaInfo = CarDefaultAppManager.getInstance().getDefaultMediaApp();
            // Without a default app, the music package name from CommonUtil is used.
            String defMediaAppPackage = (null == defaultMediaInfo)
                ? CommonUtil.getMusicPkgName() : defaultMediaInfo.getPackageName();
            MediaClientCardMgr.getInstance().createCardFor(defMediaAppPackage);
        }
    }
}
