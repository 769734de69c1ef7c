/*
 * Registers a single edit card with CardDataCenter and keeps its layout bundle current. One
 * process-wide instance comes from getInstance. start registers for configuration callbacks and
 * then creates the card, and releaseInstance unregisters and drops the instance. createCard picks
 * a random id once, posts the registration with priority and card type, then calls updateCard.
 * updateCard publishes a bundle whose nested cardLayout holds an Intent for
 * CardManagerSettingActivity. onLocalChanged republishes that bundle after a locale change.
 */
package com.huawei.draleria.launcher.card.cardfwk.clients.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.draleria.base.entity.CardTypeEnum;
import com.huawei.draleria.base.listener.ConfigurationCallbacks;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.settings.carsetting.cardmanager.CardManagerSettingActivity;

import app.config.ConfigurationStatusManager;
import app.display6.CarDisplayUtils;
import app.util3.DraleRiaLog;

import java.util.UUID;

public class EditCardManager implements ConfigurationCallbacks {
    /**
     * Created lazily under the class lock. releaseInstance sets it back to null, so the next
     * getInstance builds a fresh manager whose cardId is again -1.
     */
    private static EditCardManager instance;

    private static final String TAG = "EditCardMgr ";

    /**
     * Guards the check-and-set of cardId, so concurrent start calls register the card only once.
     */
    private final Object lock = new Object();

    /**
     * -1 means no card is registered yet, and updateCard refuses to send anything while it holds
     * that value.
     */
    private int cardId = -1;

    private EditCardManager() {
        // Nothing to do
    }

    public static synchronized EditCardManager getInstance() {
        if (instance == null) {
            instance = new EditCardManager();
        }
        return instance;
    }

    /**
     * Unregisters the callback before clearing the field, so a released manager no longer reacts
     * to locale changes.
     */
    public static synchronized void releaseInstance() {
        if (instance != null) {
            instance.stop();
            instance = null;
        }
    }

    /**
     * Start EditCardManager
     */
    public void start() {
        ConfigurationStatusManager.getInstance().registerCallback(this);
        createCard();
    }

    private void stop() {
        ConfigurationStatusManager.getInstance().unregisterCallback(this);
    }

    private void createCard() {
        synchronized (lock) {
            if (cardId != -1) {
                DraleRiaLog.warn(TAG, "edit card has already been created.");
                return;
            }
            // The id is the hash of a random UUID, so a clash with another card id is unlikely but
            // not excluded.
            cardId = UUID.randomUUID().hashCode();
        }
        Bundle cardBundle = new Bundle();
        // Priority goes only into the registration bundle. Later updates resend the card type but
        // not the priority.
        cardBundle.putInt("priority", 2);
        cardBundle.putInt("cardType", CardTypeEnum.CARD_TYPE_EDIT.getValue());
        CardDataCenter.getInstance().postRegisterCard(cardId, "com.huawei.draleria.editCard", cardBundle);
        // Pushing the layout right after registration gives the card its click Intent at once,
        // instead of waiting for a locale change.
        updateCard();
    }

    private void updateCard() {
        if (cardId == -1) {
            DraleRiaLog.warn(TAG, "updateCard, invalid Id");
            return;
        }
        Bundle cardBundle = new Bundle();
        cardBundle.putInt("cardType", CardTypeEnum.CARD_TYPE_EDIT.getValue());

        // Without a car display context no Intent can be built, so the update is skipped and the
        // card keeps its previous layout.
        Context carContext = CarDisplayUtils.getCarDisplayContext().orElse(null);
        if (carContext == null) {
            DraleRiaLog.warn(TAG, "updateCard, carContext is null");
            return;
        }

        DraleRiaLog.info(TAG, "updateCard");
        Intent intent = new Intent(carContext, CardManagerSettingActivity.class);
        // NEW_TASK lets the settings activity start from this context in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The Intent goes under "pendingIntent", the key EditDrasaFenClient copies out of
        // "cardLayout".
        cardBundle.putParcelable("pendingIntent", intent);
        Bundle updateBundle = new Bundle();
        // Nested under "cardLayout" to match what EditDrasaFenClient.getNewBundle reads.
        updateBundle.putBundle("cardLayout", cardBundle);
        CardDataCenter.getInstance().updateCard(cardId, "com.huawei.draleria.editCard", updateBundle);
    }

    @Override
    public void onLocalChanged() {
        // Rebuilds and resends the whole layout bundle, so the card follows the new configuration.
        DraleRiaLog.info(TAG, "onLanguageChange");
        updateCard();
    }
}
