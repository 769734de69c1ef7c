/*
 * Describes one information card. Its id and card type are fixed at construction, while priority,
 * timestamp, position, sub-position and the card payload are filled in later through setters. The
 * two-argument constructor leaves subPosition at 0 and pageType null; the four-argument one also
 * sets those two.
 */
package notification.data;

import com.huawei.draleria.launcher.card.DrasaFenData;
import com.huawei.draleria.mobile.utils.ConstantUtils;

/**
 * info card data
 *
 */
public class CardItemData {
    private ConstantUtils.CardType cardType;
    private String id;
    /**
     * priority, timestamp and position stay 0 until their setters are called.
     */
    private int priority;
    private long timestamp;
    private int position;
    private int subPosition;
    /**
     * Has no setter, so only the four-argument constructor sets it.
     */
    private ConstantUtils.PageType pageType;
    /**
     * Null until setCard is called.
     */
    private DrasaFenData card;

    public CardItemData(String id, ConstantUtils.CardType cardType) {
        this.id = id;
        this.cardType = cardType;
    }

    public CardItemData(String id, ConstantUtils.CardType cardType, int subPosition, ConstantUtils.PageType pageType) {
        this.id = id;
        this.cardType = cardType;
        this.subPosition = subPosition;
        this.pageType = pageType;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getId() {
        return this.id;
    }

    public int getPriority() {
        return this.priority;
    }

    public ConstantUtils.CardType getCardType() {
        return this.cardType;
    }

    public int getPosition() {
        return this.position;
    }

    public int getSubPosition() {
        return this.subPosition;
    }

    public ConstantUtils.PageType getPageType() {
        return this.pageType;
    }

    public DrasaFenData getCard() {
        return this.card;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSubPosition(int subPosition) {
        this.subPosition = subPosition;
    }

    public void setCard(DrasaFenData card) {
        this.card = card;
    }
}
