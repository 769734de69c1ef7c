/*
 * Carries the result of sorting one card: the card, whether it was placed in a sorted list, and
 * the card pushed out to make room, if any.
 */
package app.launcher.cardsort;

import com.huawei.draleria.launcher.card.DrasaFenData;

public class CardSortEntry {
    /**
     * 卡片信息
     */
    private DrasaFenData card;

    /**
     * 是否被添加到了卡片分组中
     */
    private boolean isAdded;

    /**
     * 替换掉的卡片，没有则是Null
     */
    private DrasaFenData replacedCard;

    /**
     * 构造方法
     *
     * @param card 卡片信息
     */
    public CardSortEntry(DrasaFenData card) {
        // Starts as not added; the sort manager sets the flag when it tries to insert the card.
        this.isAdded = false;
        this.card = card;
    }

    public DrasaFenData getCard() {
        return card;
    }

    public DrasaFenData getReplacedCard() {
        return replacedCard;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public void setAdded(boolean added) {
        isAdded = added;
    }

    public void setReplacedCard(DrasaFenData replacedCard) {
        this.replacedCard = replacedCard;
    }
}
