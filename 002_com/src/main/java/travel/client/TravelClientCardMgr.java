/*
 * Puts a travel recommendation card on the launcher and keeps it in step with a recommendation
 * manager's create, update and delete events. init stores the car display context and registers
 * for launcher callbacks. When all apps have loaded, queryAndCreateCard registers for
 * recommendation events and may start a query whose success leads to createCard. createCard
 * registers a card id once, then updateCard builds and posts the layout. Clicks and removal
 * requests come back through callBackApp, and release undoes the registrations and drops the
 * singleton.
 */
package travel.client;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.android.content.IntentExEx;
import com.huawei.hicar.R;
import com.huawei.draleria.base.entity.CardTypeEnum;
import com.huawei.draleria.base.listener.ICardConnector;
import com.huawei.draleria.client.control.recommend.QueryRecommendImageListener;
import com.huawei.hicar.common.hag.RecommendCardMgr;
import com.huawei.draleria.externalapps.travel.life.model.bean.RecommendListActivityEntryType;
import com.huawei.draleria.externalapps.travel.life.view.RecommendListActivity;
import com.huawei.draleria.launcher.LauncherModel;
import com.huawei.draleria.launcher.app.LauncherAppState;
import com.huawei.draleria.launcher.card.CardButtonStyleEnum;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;

import app.mobile.SettingsHelper;

import app.thread.TaskExecutor;

import app.display6.CarDisplayUtils;
import app.util3.DrawableUtil;
import app.util3.DraleRiaLog;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import app.cardsettings.CardSettingsManager;
import app.util3.BundleUtils2;
import com.huawei.hicar.launcher.util.ThirdAppConnectorStore;

/**
 * 卡片管理类
 *
 */
public class TravelClientCardMgr implements ICardConnector, RecommendCardMgr.RecommendCardCallBack,
    LauncherModel.Callbacks {
    /**
     * Static monitor held only around the id assignment in createCard.
     */
    private static final Object LOCK = new Object();

    private static final String TAG = "TravelClientCardMgr ";

    /**
     * Singleton made by getInstance and cleared by release; the query success callback checks it
     * so that a result arriving after release is dropped.
     */
    private static TravelClientCardMgr sCardMgr;

    /**
     * Set only by init; updateCard, loadCardBitmap and click handling read resources or start
     * activities through it, so init must have succeeded first.
     */
    private Context context;

    /**
     * -1 means no card is registered: createCard assigns a new id only in that state, and
     * removeCard puts it back.
     */
    private int cardId = -1;

    /**
     * Becomes true once updateCard has posted a layout; queryAndCreateCard skips querying while it
     * is true, and removeCard does nothing while it is false.
     */
    private AtomicBoolean isCardCreate = new AtomicBoolean(false);

    /**
     * If the callback arguments hold a "pendingIntent" parcelable, the recommendation list is
     * opened with the last saved location, name and card type. Otherwise the click goes to the
     * recommendation manager only when "isCardClick" is explicitly false; a missing flag defaults
     * to true and is ignored.
     */
    private void handleCardClick(Bundle callBackArgs) {
        if (BundleUtils2.getParcelable(callBackArgs, "pendingIntent").isPresent()) {
            Bundle bundle = new Bundle();
            // Values never stored come back as empty strings. They travel as a nested bundle under
            // the GPS info extra.
            String lat = SettingsHelper.getString("preference_last_latitude", "");
            String lon = SettingsHelper.getString("preference_last_longitude", "");
            String name = SettingsHelper.getString("preference_last_name", "");
            bundle.putString("draleria.travel.bundle.HOTEL_CARD_LATITUDE", lat);
            bundle.putString("draleria.travel.bundle.HOTEL_CARD_LONGITUDE", lon);
            bundle.putString("draleria.travel.bundle.HOTEL_CARD_NAME", name);

            Intent intent = new Intent(context, RecommendListActivity.class);
            intent.putExtra("draleria.travel.bundle.HOTEL_ENTRY_TYPE",
                RecommendListActivityEntryType.RECOMMEND_CARD.getValue());
            // True only when the stored card type is exactly "nearby"; "destination", empty or any
            // other value gives false.
            intent.putExtra("draleria.travel.bundle.HOTEL_CARD_TYPE",
                TextUtils.equals("nearby",
                    SettingsHelper.getString("preference_last_card_type", "")));
            intent.putExtra("draleria.travel.bundle.HOTEL_GPS_INFO", bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            IntentExEx.addHwFlags(intent, 16);
            CarDisplayUtils.startActivitySafely(context, intent);
            SettingsHelper.putLong("preference_last_click_time", System.currentTimeMillis());
        } else {
            if (!BundleUtils2.getBoolean(callBackArgs, "isCardClick", true)) {
                RecommendCardMgr.getInstance().onCardButtonClick();
            }
        }
    }

    @Override
    public void callBackApp(String method, Bundle callBackArgs) {
        if (TextUtils.isEmpty(method)) {
            DraleRiaLog.warn(TAG, "method error!");
            return;
        }
        if (callBackArgs == null) {
            DraleRiaLog.warn(TAG, "params error!");
            return;
        }
        DraleRiaLog.info(TAG, "callBackApp, method:" + method);
        switch (method) {
            case "DraleRiaCallBack":
                handleCardClick(callBackArgs);
                break;
            case "DraleRiaRemoveCard":
                removeCard();
                break;
            default:
                break;
        }
    }

    /**
     * Registers a new card only when none is registered, then always refreshes the layout. For
     * example, the first call with cardId -1 registers and updates, and a second call only updates
     * the content.
     */
    private void createCard(boolean isNearby) {
        if (cardId == -1) {
            DraleRiaLog.info(TAG, "createCard");
            synchronized (LOCK) {
                cardId = UUID.randomUUID().hashCode();
            }
            Bundle bundle = new Bundle();
            // Registration carries just the card type and priority 0; the visible content comes
            // from the following updateCard.
            bundle.putInt("cardType", CardTypeEnum.CARD_TYPE_HW_SMART_HOME.getValue());
            bundle.putInt("priority", 0);
            CardDataCenter.getInstance().postRegisterCard(cardId, "com.huawei.hicar.travel", bundle);
        }
        updateCard(loadCardBitmap(), isNearby);
    }

    /**
     * Only "destination" and "nearby" are accepted, and the string picks the main text; null or
     * any other value is logged and no card is made.
     */
    private void handleCardType(String cardType) {
        if (!TextUtils.equals(cardType, "destination")
            && !TextUtils.equals(cardType, "nearby")) {
            DraleRiaLog.warn(TAG, "invalid card type.");
            return;
        }
        createCard(TextUtils.equals("nearby", cardType));
    }

    @Override
    public void disconnect() {

    }

    /**
     * Unregisters from the launcher, the recommendation manager and the connector store, then
     * drops the instance, so the next getInstance starts with no id and no context. It does not
     * remove a card already shown.
     */
    public static synchronized void release() {
        if (sCardMgr != null) {
            sCardMgr.unregisterListeners();
            sCardMgr = null;
        }
    }

    /**
     * Wraps the layout bundle under "cardLayout" and posts it for the current id; it does nothing
     * when no id is registered. isNearby chooses between the nearby and destination main texts.
     */
    private void updateCard(Bitmap portrait, boolean isNearby) {
        DraleRiaLog.info(TAG, "updateCard");
        if (cardId == -1) {
            DraleRiaLog.warn(TAG, "updateCard, invalid Id");
            return;
        }
        Bundle bundle = new Bundle();

        bundle.putString("cardTitle", context.getResources().getString(R.string.travel_title));
        bundle.putParcelable("cardIcon",
            DrawableUtil.drawableToBitmap(context.getDrawable(R.drawable.ic_rec_card)));
        bundle.putInt("infoImageStyle", 0);
        // With a null portrait, no image or background keys are added at all.
        if (portrait != null) {
            bundle.putParcelable("infoImage", portrait);
            bundle.putParcelable("background", portrait);
            bundle.putInt("backgroundStyle", 0);
        }

        bundle.putString("mainText", isNearby
            ? context.getResources().getString(R.string.service_nearby) :
            context.getResources().getString(R.string.card_destination_text));
        bundle.putString("subText", context.getResources().getString(R.string.service_recommend_info));
        bundle.putBoolean("cardClickAction", true);
        // The card body's intent carries isCardClick true and the chip button's action carries
        // false; handleCardClick tells the two kinds of click apart by this flag.
        Intent pendingIntent = new Intent();
        pendingIntent.putExtra("isCardClick", true);
        bundle.putParcelable("pendingIntent", pendingIntent);
        bundle.putInt("cardType", CardTypeEnum.CARD_TYPE_HW_SMART_HOME.getValue());
        Bundle buttonBundle = new Bundle();
        buttonBundle.putInt("style", CardButtonStyleEnum.CHIPS.getValue());
        buttonBundle.putString("text",
            context.getResources().getString(R.string.travel_recommend_info_tips));
        Bundle actionBundle = new Bundle();
        actionBundle.putBoolean("isCardClick", false);
        buttonBundle.putParcelable("action", actionBundle);
        bundle.putParcelableArray("buttons", new Parcelable[] {buttonBundle});
        Bundle cardBundle = new Bundle();
        cardBundle.putBundle("cardLayout", bundle);
        CardDataCenter.getInstance().updateCard(cardId, "com.huawei.hicar.travel", cardBundle);
        // The card counts as created, and this object is a connector, only after a layout has been
        // posted.
        isCardCreate.set(true);
        ThirdAppConnectorStore.addConnector(this);
    }

    /**
     * A new createCard after this registers a fresh id, because the id is reset to -1.
     */
    public void removeCard() {
        if (!isCardCreate.get()) {
            DraleRiaLog.warn(TAG, "card not exist.");
            return;
        }
        DraleRiaLog.info(TAG, "delete Card");
        CardDataCenter.getInstance().removeCardByThirdApp(cardId, "com.huawei.hicar.travel");
        cardId = -1;
        isCardCreate.set(false);
        ThirdAppConnectorStore.removeConnector("com.huawei.hicar.travel");
    }

    /**
     * Reverses the registrations made by init and queryAndCreateCard, plus the connector added by
     * updateCard.
     */
    private void unregisterListeners() {
        LauncherAppState.getInstance().removeCallbacks(this);
        RecommendCardMgr.removeCallback(this);
        ThirdAppConnectorStore.removeConnector("com.huawei.hicar.travel");
    }

    private TravelClientCardMgr() {

    }

    /**
     * 卡片管理类初始化
     */
    public void init() {
        // Returns before storing a context or registering when the travel card setting is off or
        // no car display context exists, so loadAllAppFinish is then not delivered to this object.
        if (!CardSettingsManager.getInstance().isEnabled("com.huawei.hicar.travel")) {
            DraleRiaLog.warn(TAG, "No need init!");
            return;
        }
        Optional<Context> optionalContext = CarDisplayUtils.getCarDisplayContext();
        if (!optionalContext.isPresent()) {
            return;
        }
        context = optionalContext.get();
        LauncherAppState.getInstance().addCallbacks(this);
    }

    /**
     * Builds a bitmap from the image at the recommendation manager's picture path, then overlays
     * the card background color on it.
     */
    private Bitmap loadCardBitmap() {
        Bitmap portrait = DrawableUtil.drawableToBitmap(
            new BitmapDrawable(context.getResources(), RecommendCardMgr.getInstance().getPicturePath()));
        return DrawableUtil.overlayColor(context.getColor(R.color.card_background_color), portrait);
    }

    @Override
    public void addAutoRemoveCardId(List<Integer> cardIdList) {

    }

    /**
     * 对外，查询推荐信息
     */
    public void queryAndCreateCard() {
        // The callback is added before the guard, so create, update and delete events still arrive
        // when no query starts now. A query starts only if the manager allows recreating the card
        // and no card exists yet.
        RecommendCardMgr.getInstance().addCallback(this);
        if (!RecommendCardMgr.getInstance().canRecreateCard() || isCardCreate.get()) {
            DraleRiaLog.warn(TAG, "Not satisfy recreate card condition.");
            return;
        }
        RecommendCardMgr.getInstance().restoreAndQuery(new QueryRecommendImageListener() {
            @Override
            public void onSuccess() {
                if (sCardMgr == null) {
                    DraleRiaLog.warn(TAG, "getCardData released!");
                    return;
                }
                DraleRiaLog.info(TAG, "onSuccess.");
                // The card type comes from the stored setting, and the manager is told the card
                // exists after it is built.
                createCard(TextUtils.equals("nearby",
                    SettingsHelper.getString("preference_last_card_type", "")));
                RecommendCardMgr.getInstance().markCardCreated();
            }

            @Override
            public void onFail(String errorMsg) {
                DraleRiaLog.warn(TAG, "createResidentCard fail : " + errorMsg);
            }
        });
    }

    @Override
    public void loadAllAppFinish() {
        DraleRiaLog.info(TAG, "loadAllAppFinish.");
        // The launcher finishing its app load is what triggers the first query.
        queryAndCreateCard();
    }

    @Override
    public List<Integer> getAutoRemoveCardList() {
        return Collections.emptyList();
    }

    @Override
    public String getTag() {
        return "";
    }

    @Override
    public String getPackageName() {
        // Connector identity: a fixed package name, always connected, never auto-removed, with an
        // empty tag and an empty auto-remove list.
        return "com.huawei.hicar.travel";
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
    public void onCreateRecommendCard(final String cardType) {
        // Switches to the main thread before validating the type and building the card.
        TaskExecutor.runOnMainThread(() -> handleCardType(cardType));
    }

    @Override
    public void onUpdateRecommendCard() {
        // Runs on the caller's thread and rebuilds the layout with a fresh bitmap and the stored
        // card type; without a registered id, updateCard returns early.
        boolean isNearbyCard = TextUtils.equals("nearby",
            SettingsHelper.getString("preference_last_card_type", ""));
        updateCard(loadCardBitmap(), isNearbyCard);
    }

    @Override
    public void onDeleteRecommendCard() {
        removeCard();
    }

    @Override
    public void setAutoRemove(boolean isAuto) {

    }

    /**
     * Lazy synchronized singleton; after release a new, uninitialised instance is created here.
     */
    public static synchronized TravelClientCardMgr getInstance() {
        if (sCardMgr == null) {
            sCardMgr = new TravelClientCardMgr();
        }
        return sCardMgr;
    }
}
