/*
 * Sorts launcher cards into four per-category lists (ongoing, intelligence, smart home, everything
 * else), each capped at 100 entries, by a numeric sort key built from a fixed type order plus the
 * card's priority. addCard computes the key, picks the list by card type and lets placeCard insert
 * the card, replace a same-type ongoing card or reject it, reporting the outcome through a
 * CardSortItem. removeCard picks the list the same way, so a card must keep its type between the
 * two calls. An ongoing card from a package other than this application's also gets that package
 * registered with ThirdAppControllerUtil.
 */
package com.huawei.hicar.launcher.card.sort;

import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import app.util3.DraleRiaLog;
import com.huawei.hicar.launcher.card.CardData;
import com.huawei.draleria.launcher.util.ThirdAppControllerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class DrasaFenSortManager {
    /**
     * Holds types 1 to 4; membership sends a card to the ongoing list in both addCard and
     * removeCard.
     */
    private static final Set<Integer> ongoingCardTypes = new HashSet(4);
    private static final List<Integer> cardTypeOrder;
    private List<CardData> normalCards = new ArrayList(100);
    private List<CardData> smartHomeCards = new ArrayList(100);
    private List<CardData> intelligenceCards = new ArrayList(100);
    private List<CardData> ongoingCards = new ArrayList(100);

    public enum CardTypeEnum {
        CARD_TYPE_NORMAL(0),
        CARD_TYPE_ONGOING_NAVI(1),
        CARD_TYPE_ONGOING_MEDIA(2),
        CARD_TYPE_ONGOING_CALL(3),
        CARD_TYPE_ONGOING_OTHER(4),
        CARD_TYPE_HW_MESSAGING(5),
        CARD_TYPE_HW_INTELLIGENCE(6),
        CARD_TYPE_HW_SMART_HOME(7);
        
        private int value;

        private CardTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    static {
        ongoingCardTypes.add(CardTypeEnum.CARD_TYPE_ONGOING_NAVI.getValue());
        ongoingCardTypes.add(CardTypeEnum.CARD_TYPE_ONGOING_MEDIA.getValue());
        ongoingCardTypes.add(CardTypeEnum.CARD_TYPE_ONGOING_CALL.getValue());
        ongoingCardTypes.add(CardTypeEnum.CARD_TYPE_ONGOING_OTHER.getValue());
        // Type order is navi, call, media, other, intelligence, smart home, normal; messaging (5)
        // is absent and so gets the fallback key in calculateSortKey.
        cardTypeOrder = Arrays.asList(new Integer[]{Integer.valueOf(CardTypeEnum.CARD_TYPE_ONGOING_NAVI.getValue()), Integer.valueOf(CardTypeEnum.CARD_TYPE_ONGOING_CALL.getValue()), Integer.valueOf(CardTypeEnum.CARD_TYPE_ONGOING_MEDIA.getValue()), Integer.valueOf(CardTypeEnum.CARD_TYPE_ONGOING_OTHER.getValue()), Integer.valueOf(CardTypeEnum.CARD_TYPE_HW_INTELLIGENCE.getValue()), Integer.valueOf(CardTypeEnum.CARD_TYPE_HW_SMART_HOME.getValue()), Integer.valueOf(CardTypeEnum.CARD_TYPE_NORMAL.getValue())});
    }

    // Sort key: position of the card type in cardTypeOrder times 100, plus the card's own priority.
    private int calculateSortKey(CardData cardData) {
        // Fallback base is 7 * 100 = 700: messaging with priority 3 gets 703, a call card (index
        // 1) with priority 3 gets 103, a normal card (index 6) gets 603. A priority of 100 or more
        // reaches into the next type's band.
        int size = cardTypeOrder.size() * 100;
        for (Integer cardType : cardTypeOrder) {
            int type = cardType.intValue();
            if (cardData.getCardType() == type) {
                return (cardTypeOrder.indexOf(Integer.valueOf(type)) * 100) + cardData.getPriority();
            }
        }
        return size + cardData.getPriority();
    }

    public Optional<CardSortItem> addCard(CardData cardData) {
        if (cardData == null) {
            return Optional.empty();
        }
        cardData.setSortKey(calculateSortKey(cardData));
        CardSortItem cardSortItem = new CardSortItem(cardData);
        if (ongoingCardTypes.contains(Integer.valueOf(cardData.getCardType()))) {
            cardSortItem.setReplacedCard(placeCard(cardSortItem, this.ongoingCards, 100));
            // Registration runs only when placeCard kept the card and its package differs from
            // this application's own package name.
            if (cardSortItem.isAdded() && !TextUtils.equals(CarApplication.getInstance().getPackageName(), cardData.getPackageName())) {
                ThirdAppControllerUtil.addAppConnector(cardData.getPackageName(), "com.huawei.hicar.CALLBACK_EVENT");
                ThirdAppControllerUtil.addOngoingCardId(cardData.getPackageName(), cardData.getCardId());
            }
        } else if (cardData.getCardType() == CardTypeEnum.CARD_TYPE_HW_INTELLIGENCE.getValue()) {
            cardSortItem.setReplacedCard(placeCard(cardSortItem, this.intelligenceCards, 100));
        } else if (cardData.getCardType() == CardTypeEnum.CARD_TYPE_HW_SMART_HOME.getValue()) {
            cardSortItem.setReplacedCard(placeCard(cardSortItem, this.smartHomeCards, 100));
        } else {
            cardSortItem.setReplacedCard(placeCard(cardSortItem, this.normalCards, 100));
        }
        return Optional.of(cardSortItem);
    }

    /**
     * Looks only in the ongoing list, so it returns false for cards of any other type even after
     * addCard stored them.
     */
    public boolean containsCard(CardData cardData) {
        return this.ongoingCards.contains(cardData);
    }

    public void removeCard(CardData cardData) {
        if (cardData == null) {
            DraleRiaLog.error("DrasaFenSortManager ", "removeRemoveCardData fail, removeCard is null");
        } else if (ongoingCardTypes.contains(Integer.valueOf(cardData.getCardType()))) {
            this.ongoingCards.remove(cardData);
        } else if (cardData.getCardType() == CardTypeEnum.CARD_TYPE_HW_INTELLIGENCE.getValue()) {
            this.intelligenceCards.remove(cardData);
        } else if (cardData.getCardType() == CardTypeEnum.CARD_TYPE_HW_SMART_HOME.getValue()) {
            this.smartHomeCards.remove(cardData);
        } else {
            this.normalCards.remove(cardData);
        }
    }

    // Inserts the card into the list; returns the card that was replaced or pushed out, if any.
    private CardData placeCard(CardSortItem cardSortItem, List<CardData> list, int maxSize) {
        // Replaced or evicted card, handed back to addCard as the replaced card; stays null when
        // nothing is displaced.
        CardData cardData = null;
        int insertIndex = -1;
        // The list is walked in order and whichever test matches first ends the walk, so a card
        // with an equal or higher key that comes before a same-type card stops the search for it.
        for (CardData existingCard : list) {
            // Only navi, media and other cards replace an existing card of their own type; call
            // cards go through key placement, so several can coexist.
            if (isSameCardType(cardSortItem, existingCard, CardTypeEnum.CARD_TYPE_ONGOING_NAVI) || isSameCardType(cardSortItem, existingCard, CardTypeEnum.CARD_TYPE_ONGOING_MEDIA) || isSameCardType(cardSortItem, existingCard, CardTypeEnum.CARD_TYPE_ONGOING_OTHER)) {
                // Appending while iterating is followed by an immediate break; the old card is
                // removed after the loop.
                list.add(cardSortItem.getCardData());
                cardSortItem.setAdded(true);
                cardData = existingCard;
                break;
            }
            if (existingCard.getSortKey() >= cardSortItem.getCardData().getSortKey()) {
                insertIndex = list.indexOf(existingCard);
                break;
            }
        }
        if (cardData != null) {
            list.remove(cardData);
        } else if (list.size() >= maxSize && insertIndex == -1) {
            cardSortItem.setAdded(false);
        } else if (list.size() < maxSize || insertIndex == -1) {
            list.add(cardSortItem.getCardData());
            cardSortItem.setAdded(true);
        } else {
            // Full list with an insertion point: the list briefly holds 101 cards, then its last
            // element is dropped and returned as the displaced card.
            list.add(insertIndex, cardSortItem.getCardData());
            cardSortItem.setAdded(true);
            cardData = list.remove(list.size() - 1);
        }
        // Reorders by CardData's natural ordering, which also positions appended cards.
        Collections.sort(list);
        return cardData;
    }

    private boolean isSameCardType(CardSortItem cardSortItem, CardData cardData, CardTypeEnum cardTypeEnum) {
        return cardSortItem.getCardData().getCardType() == cardTypeEnum.getValue() && cardData.getCardType() == cardTypeEnum.getValue();
    }
}
