/*
 * A singleton that owns the one device-AI card the host shows through ExternalFeatureProxy.
 * createCard registers for configuration callbacks and creates the card under a random id;
 * updateCard rebuilds its layout for a show mode; removeCard unregisters and deletes it; and reset
 * only clears the local id and flag. The show mode (0 on, 1 paused, 2 confirm close, 3 update)
 * picks the image, texts and buttons, and each button carries an action string that
 * DeviceAiCardConnector handles. An id of -1 means there is no card, and updateCard and removeCard
 * then do nothing.
 */
package com.huawei.draleria.deviceai.card;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;

import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.listener.ConfigurationCallbacks;
import com.huawei.hicar.deviceai.ExternalFeatureProxy;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.deviceai.constant.DeviceAiCardConstant;

import app.util3.DrawableUtil;
import app.util3.DraleRiaLog;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 车机小艺卡片管理类
 *
 */
public class DeviceAiCardMgr implements ConfigurationCallbacks {
    private static final String TAG = ":DeviceAiCardMgr ";

    /**
     * Passed with every create, update and remove call, so the host addresses the same card each
     * time.
     */
    private static final String PACKAGE_NAME = "com.huawei.draleria.deviceai";

    /**
     * The activity that the card's pendingIntent opens; see getIntent.
     */
    private static final String FREE_WAKE_UP_ACTIVITY = "com.huawei.draleria.settings.app.CarSettingLorveDorActivity";

    private static final int OTHER_TYPE = 4;

    private static final int DEFAULT_PRIORITY = 0;

    private static final int BUTTON_STYLE_ROUND = 1;

    /**
     * Created lazily inside the synchronized getInstance.
     */
    private static DeviceAiCardMgr sInstance;

    /**
     * Guards mCardId; reset also sets mIsCardCreated while holding this lock, so the two change
     * together.
     */
    private static final Object LOCK = new Object();
    private AtomicBoolean mIsCardCreated = new AtomicBoolean(false);
    /**
     * -1 means there is no card; any other value is the id given to the host.
     */
    private int mCardId = -1;
    /**
     * 卡片显示模式：0 开启，1 暂停，2 确认关闭，3 更新
     */
    private int mCardShowMode;

    private DeviceAiCardMgr() {
    }

    /**
     * Synchronized, so two threads making the first call at the same time cannot create two
     * managers.
     */
    public static synchronized DeviceAiCardMgr getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceAiCardMgr();
        }
        return sInstance;
    }

    public int getCardShowMode() {
        return mCardShowMode;
    }

    public boolean isCardCreated() {
        return mIsCardCreated.get();
    }

    /**
     * Rebuilds the layout in the current mode, so resource strings are read again. Before
     * createCard, or after reset, updateCard returns early because the id is -1.
     */
    @Override
    public void onLocalChanged() {
        updateCard(mCardShowMode);
    }

    /**
     * 创建卡片
     */
    public void createCard() {
        DraleRiaLog.info(TAG, "createCard Id:" + getCardId());
        // Either check blocks a second card. The id check also covers the gap after the id has
        // been assigned but before the flag is set.
        if (mIsCardCreated.get() || (getCardId() != -1)) {
            DraleRiaLog.warn(TAG, "device ai card is created!");
            return;
        }
        synchronized (LOCK) {
            // Each created card gets a new int id, taken from the hash of a random UUID.
            mCardId = UUID.randomUUID().hashCode();
        }
        // Registered before the card is created so that callbacks reach onLocalChanged; removeCard
        // unregisters this.
        ExternalFeatureProxy.getInstance().addConfigurationCallbacks(this);
        Bundle cardBundle = new Bundle();
        cardBundle.putInt("cardType", OTHER_TYPE);
        cardBundle.putInt("priority", DEFAULT_PRIORITY);
        // A new card always starts in the on layout, so the stored mode matches getBundle(0).
        mCardShowMode = 0;
        cardBundle.putBundle("cardLayout", getBundle(0));
        ExternalFeatureProxy.getInstance().createDrasaFen(mCardId, PACKAGE_NAME, cardBundle);
        // The flag is set only after the create call returns. If createDrasaFen throws, the id
        // stays set, and later createCard calls are refused until reset runs.
        mIsCardCreated.set(true);
    }

    public int getCardId() {
        synchronized (LOCK) {
            return mCardId;
        }
    }

    /**
     * remove card
     */
    public void removeCard() {
        DraleRiaLog.info(TAG, "removeCard");
        if (getCardId() == -1) {
            DraleRiaLog.warn(TAG, "removeCard, invalid Id");
            return;
        }
        // The callbacks are removed and the card is deleted before reset clears the id, because
        // both proxy calls need the current id.
        ExternalFeatureProxy.getInstance().removeConfigurationCallbacks(this);
        ExternalFeatureProxy.getInstance().removeDrasaFen(getCardId(), PACKAGE_NAME);
        reset();
    }

    /**
     * 重置
     */
    public void reset() {
        // Only clears local state and does not tell the host or unregister callbacks.
        // DeviceAiCardConnector calls it after the host reports that the card was removed.
        DraleRiaLog.info(TAG, "reset");
        synchronized (LOCK) {
            mCardId = -1;
            mIsCardCreated.set(false);
        }
    }

    /**
     * update card
     *
     * @param cardShowMode card show mode
     */
    public void updateCard(int cardShowMode) {
        if (getCardId() == -1) {
            DraleRiaLog.warn(TAG, "updateCard, invalid Id");
            return;
        }
        // A mode outside DeviceAiCardConstant.SUPPORT_CARD_SHOW_MODES is rejected before
        // mCardShowMode changes, so the stored mode stays the last accepted one.
        if (!DeviceAiCardConstant.SUPPORT_CARD_SHOW_MODES.contains(cardShowMode)) {
            DraleRiaLog.warn(TAG, "can not support card show mode, cardShowMode:" + cardShowMode);
            return;
        }
        // Stored before the update is sent, so onLocalChanged and the connector's close handling
        // see the new mode.
        mCardShowMode = cardShowMode;
        DraleRiaLog.info(TAG, "updateCard Id:" + getCardId() + ", cardShowMode :" + mCardShowMode);
        Bundle cardBundle = getBundle(cardShowMode);
        Bundle updateCardBundle = new Bundle();
        // An update sends only the layout bundle, while create also puts cardType and priority at
        // the top level.
        updateCardBundle.putBundle("cardLayout", cardBundle);
        ExternalFeatureProxy.getInstance().updateDrasaFen(getCardId(), PACKAGE_NAME, updateCardBundle);
    }

    private Bundle getBundle(int cardShowMode) {
        Bundle cardBundle = new Bundle();
        cardBundle.putInt("cardType", OTHER_TYPE);
        cardBundle.putInt("priority", DEFAULT_PRIORITY);
        cardBundle.putBoolean("needRecycle", false);
        cardBundle.putParcelable("pendingIntent", getIntent());
        // An empty Optional from the bitmap conversion simply leaves cardIcon out of the bundle.
        Optional<Bitmap> iconOptional = DrawableUtil.getBitmapFromDrawable(
            AppContext.getAppContext().getResources().getDrawable(
                com.huawei.draleria.deviceai.R.drawable.ic_card_icon_xiaoyi));
        if (iconOptional.isPresent()) {
            cardBundle.putParcelable("cardIcon", iconOptional.get());
        }
        cardBundle.putString("cardTitle",
            AppContext.getAppContext().getResources().getString(R.string.ai_voice) + " "
                + AppContext.getAppContext().getResources().getString(R.string.beta_label_name));
        Optional<Bitmap> imageOptional = getCardImage(cardShowMode);
        if (imageOptional.isPresent()) {
            cardBundle.putParcelable("infoImage", imageOptional.get());
        }
        cardBundle.putInt("infoImageStyle", BUTTON_STYLE_ROUND);
        cardBundle.putString("mainText", getMainText(cardShowMode));
        cardBundle.putString("subText", getSubText(cardShowMode));
        cardBundle.putBoolean("cardClickAction", false);
        // 根据当前的显示模式来切换按钮，更新模式不设置按钮
        if (cardShowMode != 3) {
            updateButtons(cardShowMode, cardBundle);
        }
        return cardBundle;
    }

    private Intent getIntent() {
        ComponentName componentName =
            new ComponentName(AppContext.getAppContext(), FREE_WAKE_UP_ACTIVITY);
        // ACTION_MAIN with the LAUNCHER category targets the settings activity by component.
        // FLAG_ACTIVITY_NEW_TASK is required by Android when an activity is started from a context
        // that is not an activity.
        return new Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setComponent(componentName)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    private Optional<Bitmap> getCardImage(int cardShowMode) {
        switch (cardShowMode) {
            // Modes 1 and 3 share the pause image; a mode with no case returns an empty Optional,
            // so infoImage is left out.
            case 2:
                return DrawableUtil.getBitmapFromDrawable(
                    AppContext.getAppContext().getResources().getDrawable(R.drawable.ic_car_question));
            case 1:
            case 3:
                return DrawableUtil.getBitmapFromDrawable(
                    AppContext.getAppContext().getResources().getDrawable(R.drawable.ic_card_info_image_pause));
            case 0:
                return DrawableUtil.getBitmapFromDrawable(
                    AppContext.getAppContext().getResources().getDrawable(R.drawable.ic_card_info_image));
            default:
                break;
        }
        return Optional.empty();
    }

    private String getMainText(int cardShowMode) {
        switch (cardShowMode) {
            case 1:
                return AppContext.getAppContext().getResources().getString(R.string.card_main_text_pause);
            case 2:
                return AppContext.getAppContext().getResources().getString(R.string.card_main_text_confirm_close);
            case 0:
                return AppContext.getAppContext().getResources().getString(R.string.card_main_text_open);
            case 3:
                return AppContext.getAppContext().getResources().getString(R.string.card_main_text_update);
            default:
                break;
        }
        return "";
    }

    private String getSubText(int cardShowMode) {
        switch (cardShowMode) {
            case 2:
                // Confirm-close mode has an empty subtitle, and any mode with no case also gives
                // an empty string.
                return "";
            case 1:
            case 0:
                return AppContext.getAppContext().getResources().getString(R.string.card_sub_text);
            case 3:
                return AppContext.getAppContext().getResources().getString(R.string.card_sub_text_update);
            default:
                break;
        }
        return "";
    }

    private void updateButtons(int cardShowMode, Bundle cardBundle) {
        Parcelable[] buttons = null;
        switch (cardShowMode) {
            case 1:
                buttons = getButtonsInfo("ACTION_CONTINUE", R.string.card_btn_text_continue,
                    "ACTION_CLOSE", R.string.card_btn_text_close);
                break;
            case 0:
                buttons = getButtonsInfo("ACTION_PAUSE", R.string.card_btn_text_pause,
                    "ACTION_CLOSE", R.string.card_btn_text_close);
                break;
            case 2:
                buttons = getButtonsInfo("ACTION_CANCEL_CLOSE",
                    R.string.card_btn_text_cancel, "ACTION_CONFIRM_CLOSE",
                    R.string.card_btn_text_confirm);
                break;
            default:
                break;
        }
        // For mode 3, updateButtons is not called at all; any other mode with no case here leaves
        // buttons null, and that null array is stored under buttons.
        cardBundle.putParcelableArray("buttons", buttons);
    }

    /**
     * Builds two round-style buttons in order, each with its label text and an action bundle
     * holding its action string. For example, mode 0 gives a pause button carrying ACTION_PAUSE,
     * then a close button carrying ACTION_CLOSE.
     */
    private Parcelable[] getButtonsInfo(String action1, int buttonName1, String action2, int buttonName2) {
        Bundle pendingIntent1 = new Bundle();
        Bundle button1 = new Bundle();
        button1.putInt("style", BUTTON_STYLE_ROUND);
        pendingIntent1.putInt("index", 0);
        pendingIntent1.putString("action", action1);
        button1.putString("text",
            AppContext.getAppContext().getResources().getString(buttonName1));
        button1.putParcelable("action", pendingIntent1);
        Bundle pendingIntent2 = new Bundle();
        Bundle button2 = new Bundle();
        button2.putInt("style", BUTTON_STYLE_ROUND);
        button2.putInt("index", 1);
        pendingIntent2.putString("action", action2);
        button2.putString("text",
            AppContext.getAppContext().getResources().getString(buttonName2));
        button2.putParcelable("action", pendingIntent2);
        return new Parcelable[] {button1, button2};
    }
}
