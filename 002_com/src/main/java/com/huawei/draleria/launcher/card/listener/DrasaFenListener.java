/*
 * Callback contract for card and app events, with cards keyed by an int card type and package name
 * and a data client passed on create and update. Implementers must handle create, update, remove,
 * uninstall and disconnect; the other callbacks default to no-ops.
 */
package com.huawei.draleria.launcher.card.listener;

import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;

public interface DrasaFenListener {

    /**
     * listener card is need data
     */
    default boolean isNeedCardData() {
        // Implementers that do not override this report that they need no card data.
        return false;
    }

    /**
     * listener onCreateCard
     */
    void onCreateCard(int cardType, String pkgName, AbstractDrasaFenDataClient abstractCardDataClient);

    /**
     * listener onUpdateCard
     */
    void onUpdateCard(int cardType, AbstractDrasaFenDataClient abstractCardDataClient);

    /**
     * listener onRemoveCard
     */
    void onRemoveCard(int cardType, String pkgName);

    /**
     * listener cardVisibleChanged
     */
    default void cardVisibleChanged(AbstractDrasaFenDataClient dataClient) {
    }

    /**
     * listener appInstall
     */
    default void appInstall(String pkgName) {}

    /**
     * listener appUninstall
     */
    void appUninstall(String pkgName);

    /**
     * listener appDisconnect
     */
    void appDisconnect(String pkgName, int[] cardTypes);

    /**
     * listener appChanged
     */
    default void appChanged(String pkgName) {}
}
