package drivemode;

/**
 * 卡片项：卡片类型、排序序号和布局
 */
public class CardItem {
    /**
     * cardType
     */
    private final int cardType;

    /**
     * index: the order of the card in the list
     */
    private final int index;

    /**
     * layoutId
     */
    private final int layoutId;

    /**
     * CardItem
     *
     * @param cardType card type
     * @param index order of the card
     * @param layoutId layout of the card
     */
    public CardItem(int cardType, int index, int layoutId) {
        this.cardType = cardType;
        this.index = index;
        this.layoutId = layoutId;
    }

    /**
     * getCardType
     *
     * @return card type
     */
    public int getCardType() {
        return cardType;
    }

    /**
     * getIndex
     *
     * @return order of the card
     */
    public int getIndex() {
        return index;
    }

    /**
     * getLayoutId
     *
     * @return layout of the card
     */
    public int getLayoutId() {
        return layoutId;
    }
}
