/*
 * Sorts incoming cards into two bounded lists, one for ongoing navigation, call and media cards
 * and one for all other types. sortCard computes a sort key and stores it on the card, then
 * inserts the card through insertAndEvict, which pushes the last card out when a full list gains a
 * card; the outcome comes back as a CardSortEntry. An added card from another package also gets a
 * callback connector and an auto-remove card id registered. removeCard and containsCard read the
 * same two lists, so they rely on a card keeping the type it was sorted with.
 */
package app.launcher.cardsort;

import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.entity.CardTypeEnum;
import com.huawei.draleria.launcher.card.DrasaFenData;
import com.huawei.draleria.launcher.util.ThirdAppControllerUtil;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class DrasaFenSortManager {

    /**
     * 卡片类型的排序顺序
     */
    private static final List<Integer> PRIORITY_CARD_TYPES = Arrays.asList(
            CardTypeEnum.CARD_TYPE_ONGOING_NAVI.getValue(),
            CardTypeEnum.CARD_TYPE_MAP_IDLE_ROAD.getValue(),
            CardTypeEnum.CARD_TYPE_ONGOING_CALL.getValue(),
            CardTypeEnum.CARD_TYPE_ONGOING_MEDIA.getValue(),
            CardTypeEnum.CARD_TYPE_NORMAL.getValue());

    /**
     * 放入优先列表的卡片类型
     */
    private static final Set<Integer> PRIORITY_TYPE_SET = new HashSet<>(3);

    /**
     * Holds ongoing navigation, call and media cards, capped at 100 by insertAndEvict.
     */
    private List<DrasaFenData> priorityCards;

    /**
     * Holds every other card type, also capped at 100.
     */
    private List<DrasaFenData> normalCards;

    static {
        // Only these three types go to priorityCards; map idle road and normal cards, though
        // ranked in the key order, go to normalCards.
        PRIORITY_TYPE_SET.add(CardTypeEnum.CARD_TYPE_ONGOING_NAVI.getValue());
        PRIORITY_TYPE_SET.add(CardTypeEnum.CARD_TYPE_ONGOING_CALL.getValue());
        PRIORITY_TYPE_SET.add(CardTypeEnum.CARD_TYPE_ONGOING_MEDIA.getValue());
    }

    public DrasaFenSortManager() {
        priorityCards = new ArrayList<>(100);
        normalCards = new ArrayList<>(100);
    }

    /**
     * 计算卡片的排序键
     * 类型序号乘以100，再加上类型内的优先级
     * @param card 卡片
     * @return 排序键
     */
    private int computeSortKey(DrasaFenData card) {
        // The type's index in PRIORITY_CARD_TYPES is its rank, and unlisted types rank 5, after
        // all five listed. Example: an ongoing call card with priority 7 gets 2 * 100 + 7 = 207;
        // an unlisted type with priority 3 gets 5 * 100 + 3 = 503.
        int unknownCardTypeOrder = PRIORITY_CARD_TYPES.size();
        int cardType = card.getCardType();
        if (PRIORITY_CARD_TYPES.contains(cardType)) {
            return PRIORITY_CARD_TYPES.indexOf(cardType) * 100 + card.getPriority();
        }
        return unknownCardTypeOrder * 100 + card.getPriority();
    }

    /**
     * 插入卡片并且替换掉最后的卡片
     * @param cardSortEntry 插入的卡片
     * @param cards 卡片列表
     * @param capacity 列表容量
     * @return 被替换的卡片
     */
    private DrasaFenData insertAndEvict(CardSortEntry cardSortEntry, List<DrasaFenData> cards, int capacity) {
        int insertIndex = -1;
        // Finds the first real card whose key is at least the new card's; placeholders are skipped
        // and never chosen as the insert position.
        for (DrasaFenData nocitacard : cards) {
            if (!nocitacard.isPlaceholder() && nocitacard.getSortOrder() >= cardSortEntry.getCard().getSortOrder()) {
                insertIndex = cards.indexOf(nocitacard);
                break;
            }
        }

        DrasaFenData replaceCard = null;
        // A full list takes the card only if some card ranks at or after it: the card is inserted
        // there and the last element is removed and returned, keeping the size at capacity.
        // Example: capacity 100, new key 207, first key of at least 207 at index 40: insert at 40,
        // size 101, remove index 100.
        if (cards.size() >= capacity && insertIndex == -1) {
            // 无位置可插入，不进列表
            cardSortEntry.setAdded(false);
        } else if (cards.size() >= capacity && insertIndex != -1) {
            // 列表已满但有可替换的位置，先添加，再移除最后一个
            cards.add(insertIndex, cardSortEntry.getCard());
            cardSortEntry.setAdded(true);
            // 进去一个，出来一个
            replaceCard = cards.remove(cards.size() - 1);
        } else {
            // 卡片列表未满，直接添加
            cards.add(cardSortEntry.getCard());
            cardSortEntry.setAdded(true);
        }
        // 列表重新排序
        Collections.sort(cards);
        // Null unless the list was full and a card was evicted.
        return replaceCard;
    }

    /**
     * 返回卡片的排序结果
     * @param card 待排序卡片
     * @return 排序结果
     */
    public Optional<CardSortEntry> sortCard(DrasaFenData card) {
        // A null card yields an empty Optional and touches neither list.
        if (card == null) {
            return Optional.empty();
        }
        // 计算排序键
        card.setSortOrder(computeSortKey(card));

        CardSortEntry sortEntry = new CardSortEntry(card);
        if (PRIORITY_TYPE_SET.contains(card.getCardType())) {
            // 插入并且替换
            sortEntry.setReplacedCard(insertAndEvict(sortEntry, priorityCards, 100));
            // Only a card that was actually inserted and whose package is not this app's gets a
            // connector for the callback event and is registered for automatic removal.
            if (sortEntry.isAdded() && !TextUtils.equals(CarApplication.getAppContext().getPackageName(), card.getPackageName())) {
                ThirdAppControllerUtil.addAppConnector(card.getPackageName(), "com.huawei.draleria.CALLBACK_EVENT");
                ThirdAppControllerUtil.addAutoRemoveCardId(card.getPackageName(), card.getCardId());
            }
        } else {
            // 插入并且替换
            sortEntry.setReplacedCard(insertAndEvict(sortEntry, normalCards, 100));
            // In the normal list that registration also needs the card to be auto-remove or of the
            // ongoing-other type.
            boolean isOhterCards =
                    card.isAutoRemove() || (card.getCardType() == CardTypeEnum.CARD_TYPE_ONGOING_OTHER.getValue());
            if (sortEntry.isAdded() && isOhterCards && !TextUtils.equals(
                    CarApplication.getAppContext().getPackageName(), card.getPackageName())) {
                ThirdAppControllerUtil.addAppConnector(card.getPackageName(), "com.huawei.draleria.CALLBACK_EVENT");
                ThirdAppControllerUtil.addAutoRemoveCardId(card.getPackageName(), card.getCardId());
            }
        }
        return Optional.of(sortEntry);
    }

    /**
     * 将列表移除指定卡片
     * @param card 卡片
     */
    public void removeCard(DrasaFenData card) {
        if (card == null) {
            DraleRiaLog.warn("DrasaFenSortManager ", "removeRemoveCardData fail, removeCard is null");
            return;
        }
        // Picks the list by the same type test as sortCard; remove matches with equals and does
        // nothing when the card is absent.
        if (PRIORITY_TYPE_SET.contains(card.getCardType())) {
            priorityCards.remove(card);
        } else {
            normalCards.remove(card);
        }
    }

    /**
     * 优先列表中是否包含指定卡片
     * @param card 卡片
     * @return 是否存在
     */
    public boolean containsCard(DrasaFenData card) {
        // Only the priority list is searched, so a card held in normalCards gives false.
        return priorityCards.contains(card);
    }
}
