/*
 * A singleton that tracks the lifecycle of one weather card in the card framework. createCard
 * registers a layout Bundle under a random id, updateCard replaces the layout for that id, and
 * removeCard unregisters the card and resets local state. An id of -1 with a false cardCreated
 * flag means there is no card. createCard refuses to run while either shows a card, and update or
 * remove do nothing while the id is -1. releaseInstance resets the state and drops the singleton,
 * so the next getInstance builds a fresh manager.
 */
package app.weathercard;

import android.os.Bundle;

import com.huawei.draleria.base.BdReporter;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;

import app.util3.DraleRiaLog;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 卡片管理类
 */
public class WeatherClientCardMgr {
    /**
     * Guards reads and writes of cardId; cardCreated is atomic on its own.
     */
    private static final Object lock = new Object();

    private static WeatherClientCardMgr instance;

    private AtomicBoolean cardCreated = new AtomicBoolean(false);

    /**
     * -1 means that no card is registered.
     */
    private int cardId = -1;

    private WeatherClientCardMgr() {

    }

    public static synchronized WeatherClientCardMgr getInstance() {
        if (instance == null) {
            instance = new WeatherClientCardMgr();
        }
        return instance;
    }

    /**
     * 释放单例并重置状态
     */
    public static synchronized void releaseInstance() {
        if (instance != null) {
            instance.resetState();
            instance = null;
        }
    }

    /**
     * 生成卡片,卡片生成上线
     */
    public void createCard(Bundle mCardData) {
        DraleRiaLog.debug(":WeatherClientCardMgr ", "createCard Id:" + getCardId());
        // A set flag or a valid id blocks re-creation, so createCard does nothing until removeCard
        // or resetState has run.
        if (cardCreated.get() || getCardId() != -1) {
            DraleRiaLog.warn(":WeatherClientCardMgr ", "weather card is created!");
            return;
        }
        synchronized (lock) {
            // The id is the hashCode of a random UUID and is kept for later update and remove
            // calls.
            this.cardId = UUID.randomUUID().hashCode();
        }
        Bundle bundle = new Bundle();
        // 创建卡片
        bundle.putInt("cardType", 9);
        bundle.putInt("priority", 0);
        bundle.putBundle("cardLayout", mCardData);
        CardDataCenter.getInstance().postRegisterCard(cardId, "com.huawei.draleria.weather", bundle);
        BdReporter.reportDrasaFenExistState(BdReporter.CardExistState.CARD_GENERATE,
                "com.huawei.draleria.weather");
        // The flag is set only after registration and reporting have been requested.
        cardCreated.set(true);
    }

    public int getCardId() {
        synchronized (lock) {
            return this.cardId;
        }
    }

    /**
     * 下线卡片
     */
    public void removeCard() {
        if (getCardId() == -1) {
            DraleRiaLog.warn(":WeatherClientCardMgr ", "removeCard, invalid Id");
            return;
        }
        CardDataCenter.getInstance().removeCardByThirdApp(getCardId(), "com.huawei.draleria.weather");
        // Local state is cleared after the removal request, which lets a later createCard register
        // a new card.
        resetState();
    }

    /**
     * 重置状态
     */
    public void resetState() {
        DraleRiaLog.debug(":WeatherClientCardMgr ", "reset");
        synchronized (lock) {
            // The id and the flag are cleared together under the lock.
            cardId = -1;
            cardCreated.set(false);
        }

    }

    /**
     * 更新卡片
     */
    public void updateCard(Bundle bundle) {
        if (getCardId() == -1) {
            DraleRiaLog.warn(":WeatherClientCardMgr ", "updateCard, invalid Id");
            return;
        }
        if (bundle == null) {
            DraleRiaLog.warn(":WeatherClientCardMgr ", "updateCard, bundle is null!");
            return;
        }
        DraleRiaLog.debug(":WeatherClientCardMgr ", "updateCard Id:" + getCardId());
        // 设置卡片类型
        bundle.putInt("cardType", 9);
        Bundle updateBundle = new Bundle();
        updateBundle.putBundle("cardLayout", bundle);
        CardDataCenter.getInstance().updateCard(getCardId(), "com.huawei.draleria.weather", updateBundle);
    }

    public boolean isCardCreated() {
        return cardCreated.get();
    }
}
