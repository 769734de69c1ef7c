/*
 * Applies resource type 3 to each app that has an ongoing navigation, call or other card, and
 * tracks per package the set of card types it has open. The first such card for a package applies
 * the resource, and later cards only add their type. Removing a card drops its type and releases
 * the package once the set is empty. Disconnect or uninstall releases the package at once. Card
 * ids containing the excluded package string are skipped, and a phone-uid name also acts on the
 * incall UI package.
 */
package resource.client;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.base.entity.CardTypeEnum;
import com.huawei.hicar.common.app.powerkit.client.AbstractResourceClient;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.listener.DrasaFenListener;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import car.power.PowerKitManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 卡片客户端实现
 */
public class OngoingCardAppResourceClient extends AbstractResourceClient implements DrasaFenListener {
    /**
     * Keyed by card id, which serves as the package name; the value sets are plain HashSets inside
     * the concurrent map.
     */
    private Map<String, Set<Integer>> cardAppPackages = new ConcurrentHashMap<>();

    public OngoingCardAppResourceClient(PowerKitManager.PowerKitFacade powerKitFacade) {
        super(powerKitFacade);
    }

    @Override
    public void init() {
        CardDataCenter.getInstance().addCardListener(this);
    }

    @Override
    public void destroy() {
        CardDataCenter.getInstance().removeCardListener(this);
    }

    @Override
    public void onCreateCard(int cardType, String cardId, AbstractDrasaFenDataClient dataClient) {
        if (!TextUtils.isEmpty(cardId) && dataClient != null && dataClient.getCardData() != null) {
            Bundle cardBundle = dataClient.getCardData();
            if (!BundleUtils2.isEmpty(cardBundle)) {
                // The type tested comes from the bundle under cardType, while the set records the
                // cardType argument.
                int typeIndex = BundleUtils2.getInt(cardBundle, "cardType");
                if (typeIndex == CardTypeEnum.CARD_TYPE_ONGOING_NAVI.getValue() || typeIndex == CardTypeEnum.CARD_TYPE_ONGOING_CALL.getValue() || typeIndex == CardTypeEnum.CARD_TYPE_ONGOING_OTHER.getValue()) {
                    DraleRiaLog.debug("OngoingCardAppResourceClient ", "ongoing card create: " + cardId);
                    if (!cardId.contains("com.huawei.hicar")) {
                        // For two cards with the same id and types 5 and 6, the first applies the
                        // resource and stores {5}, and the second only grows the set to {5, 6}.
                        if (!this.cardAppPackages.containsKey(cardId)) {
                            Set<Integer> indexSet = new HashSet<>();
                            indexSet.add(cardType);
                            this.cardAppPackages.put(cardId, indexSet);
                            applyResource(cardId, 3);
                        } else {
                            this.cardAppPackages.get(cardId).add(cardType);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onUpdateCard(int cardType, AbstractDrasaFenDataClient cardData) {
    }

    @Override
    public void onRemoveCard(int cardType, String packageName) {
        DraleRiaLog.debug("OngoingCardAppResourceClient ", "onRemoveCard: " + packageName);
        unApplyOngoingCard(cardType, packageName);
    }

    @Override
    public void appDisconnect(String packageName, int[] cardTypes) {
        DraleRiaLog.debug("OngoingCardAppResourceClient ", "appDisconnect: " + packageName);
        releaseOngoingApp(packageName);
    }

    @Override
    public void appUninstall(String packageName) {
        DraleRiaLog.debug("OngoingCardAppResourceClient ", "appUninstall: " + packageName);
        releaseOngoingApp(packageName);
    }

    private void releaseOngoingApp(String packageName) {
        // contains runs before the empty check, so packageName must be non-null. A phone-uid name
        // first releases the incall UI package, then its own entry.
        if (packageName.contains("android.uid.phone:1001")) {
            releaseOngoingApp("com.android.incallui");
        }
        if (!TextUtils.isEmpty(packageName) && this.cardAppPackages.containsKey(packageName)) {
            this.cardAppPackages.remove(packageName);
            releaseResource(packageName, 3);
        }
    }

    private void unApplyOngoingCard(int cardType, String packageName) {
        DraleRiaLog.debug("OngoingCardAppResourceClient ", "unApplyOngoingCardIfNeed: " + packageName);
        if (packageName.contains("android.uid.phone:1001")) {
            unApplyOngoingCard(cardType, "com.android.incallui");
        }
        if (!TextUtils.isEmpty(packageName) && this.cardAppPackages.containsKey(packageName)) {
            // Removes only this card type. {5, 6} minus 5 leaves {6} and keeps the resource; then
            // removing 6 empties the set and releases the package.
            this.cardAppPackages.get(packageName).remove(cardType);
            if (this.cardAppPackages.get(packageName).isEmpty()) {
                releaseOngoingApp(packageName);
            }
        }
    }
}
