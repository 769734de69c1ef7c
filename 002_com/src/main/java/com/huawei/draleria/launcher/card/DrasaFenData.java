/*
 * Holds one card's state for the card grid: id, provider package, and the type, priority and
 * auto-remove flag parsed from the card bundle, plus its sort order, creation time and attached
 * view. A card can also be a placeholder built from an id alone. changeWeight grows or shrinks a
 * card by adding placeholders to attachedCards or moving surplus ones to detachedCards, then
 * passes the new weight to the view. compareTo orders cards by sortOrder ascending and then newest
 * first.
 */
package com.huawei.draleria.launcher.card;

import android.os.Bundle;

import androidx.annotation.NonNull;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 卡片信息
 */
public class DrasaFenData implements Comparable<DrasaFenData> {
    private static final String TAG = "DrasaFenData ";

    private int cardId;

    /**
     * Set only by the placeholder constructor. A placeholder's cardId stays 0 and its packageName
     * stays null.
     */
    private int placeholderId;

    private String packageName;

    private int cardType = 0;

    private int priority = 0;

    private int sortOrder;

    /**
     * Used as the tie-breaker in compareTo.
     */
    private long createTime;

    private boolean autoRemove = false;

    private AbstractDrasaFenView remoteView = null;

    private boolean ready = false;

    private int weight = 1;

    /**
     * Holds the placeholders removed by the most recent shrink. It is cleared at the start of
     * every weight change, so it reflects only the last one.
     */
    private List<DrasaFenData> detachedCards = new ArrayList<>(0);

    private List<DrasaFenData> attachedCards = new ArrayList<>(0);

    private boolean placeholder;

    /**
     * DrasaFenData 构造函数
     *
     * @param cardId 携带有效卡片的cardId
     * @param packageName 携带有效卡片的packageName
     * @param data 卡片所携带的数据
     */
    public DrasaFenData(int cardId, String packageName, Bundle data) {
        this.cardId = cardId;
        this.packageName = packageName;
        this.createTime = System.currentTimeMillis();
        if (data != null) {
            parseBundle(data);
        }
    }

    /**
     * DrasaFenData 构造函数,生成占位卡
     *
     * @param placeholderId 占位卡的Id
     */
    public DrasaFenData(int placeholderId) {
        this.placeholderId = placeholderId;
        this.createTime = System.currentTimeMillis();
        placeholder = true;
    }

    /**
     * changeCardSize 尝试变换卡片的weight值
     *
     * @param weight 想要改变的weight值
     * @return true 卡片发生了改变，false 卡片没有发生改变
     */
    public boolean changeWeight(int weight) {
        if (this.weight == weight) {
            return false;
        }
        DraleRiaLog.debug(TAG, "change card size.weight=" + weight);
        detachedCards.clear();

        // The new list is built on a copy and assigned at the end. Example: shrinking from weight
        // 3 with two placeholders to weight 1 moves both to detachedCards; if there are fewer
        // placeholders than the drop, only those are moved.
        List<DrasaFenData> attachedCardsTmp = new ArrayList<>(attachedCards);

        if (this.weight > weight) {
            for (int i = 0; i < this.weight - weight; i++) {
                if (!attachedCardsTmp.isEmpty()) {
                    detachedCards.add(attachedCardsTmp.remove(0));
                }
            }
        } else {
            for (int i = 0; i < weight - this.weight; i++) {
                // Each new placeholder uses this card's id as its placeholderId.
                attachedCardsTmp.add(new DrasaFenData(cardId));
            }
        }

        attachedCards = attachedCardsTmp;
        this.weight = weight;
        // Without a view the weight is still stored, and setRemoteView applies it when a view is
        // attached.
        if (remoteView == null) {
            return true;
        }
        remoteView.changeViewWeight(weight);
        return true;
    }

    @Override
    public int compareTo(DrasaFenData another) {
        if (another == null) {
            // A null other card sorts after this one.
            DraleRiaLog.warn(TAG, "compare fail, other is null");
            return -1;
        }
        int orderCompare = Integer.compare(this.getSortOrder(), another.getSortOrder());
        if (orderCompare != 0) {
            return orderCompare;
        }

        // The arguments are reversed so the later createTime comes first. Example: with equal
        // sortOrder, this card created at 200 and the other at 100 gives Long.compare(100, 200) =
        // -1, so this card sorts first.
        int compareDate = Long.compare(another.getCreateTime(), this.getCreateTime());
        if (compareDate == 0) {
            return 0;
        }
        return compareDate;
    }

    /**
     * 获取卡片Id
     *
     * @return 卡片Id
     */
    public int getCardId() {
        return cardId;
    }

    /**
     * 获取当前卡片的类型
     *
     * @return 卡片类型
     */
    public int getCardType() {
        return cardType;
    }

    /**
     * 获取卡片的创建时间
     *
     * @return 卡片的创建时间
     */
    public long getCreateTime() {
        return createTime;
    }

    /**
     * 获取detachedCards
     *
     * @return 被detached的卡片List
     */
    public List<DrasaFenData> getDetachedCards() {
        // Returns a copy, so callers cannot change the card's own list.
        return new ArrayList<>(detachedCards);
    }

    /**
     * 获取卡片的卡片提供方包名
     *
     * @return 卡片提供方包名
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * 获取卡片的优先级
     *
     * @return 卡片的优先级
     */
    public int getPriority() {
        return priority;
    }

    /**
     * 获取作为卡片view的AbstractDrasaFenView类
     *
     * @return 作为卡片view的AbstractDrasaFenView类
     */
    public AbstractDrasaFenView getRemoteView() {
        return remoteView;
    }

    /**
     * 获取attachedCards
     *
     * @return 被attached的卡片List
     */
    public List<DrasaFenData> getAttachedCards() {
        // Returns a copy, so callers cannot change the card's own list.
        return new ArrayList<>(attachedCards);
    }

    /**
     * 获得卡片的weight值
     *
     * @return 卡片的weight值
     */
    public int getWeight() {
        return weight;
    }

    /**
     * 获得卡片的sortOrder值
     *
     * @return 卡片的sortOrder值
     */
    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * 是否是占位卡
     *
     * @return 是否是占位卡,true:占位卡,false:有效卡
     */
    public boolean isPlaceholder() {
        return placeholder;
    }

    /**
     * 卡片是否自动移除
     *
     * @return 卡片数据中的autoRemove值
     */
    public boolean isAutoRemove() {
        return autoRemove;
    }

    /**
     * setRemoteView
     *
     * @param remoteView 设置作为卡片view的AbstractDrasaFenView类
     */
    public void setRemoteView(AbstractDrasaFenView remoteView) {
        this.remoteView = remoteView;
        if (remoteView == null) {
            return;
        }
        // A newly attached view immediately takes the card's current weight.
        remoteView.changeViewWeight(weight);
    }

    /**
     * setStatus
     *
     * @param status 1 when the card's view has been made
     */
    public void setStatus(int status) {
        // Any status other than 1 marks the card as not ready.
        ready = status == 1;
    }

    /**
     * setSortOrder
     *
     * @param sortOrder 设置卡片的sortOrder值
     */
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * 解析Bundle获得RemoteCardData的具体数据
     *
     * @param cardData 卡片数据
     */
    public final void parseBundle(Bundle cardData) {
        // Declared final because the constructor calls it, so a subclass cannot override it and
        // run code on a partly built object.
        if (cardData == null) {
            return;
        }
        // The current value is passed as the default, so keys missing from the bundle leave
        // earlier values in place.
        cardType = BundleUtils2.getInt(cardData, "cardType", cardType);

        priority = BundleUtils2.getInt(cardData, "priority", priority);

        autoRemove = BundleUtils2.getBoolean(cardData, "autoRemove", autoRemove);
    }

    /**
     * toString 将RemoteCardData类进行toString
     *
     * @return 返回RemoteCardData类的toString
     */
    @Override
    @NonNull
    public String toString() {
        return String.format(Locale.getDefault(), "cardId = %d, packageName = %s, cardType = %d, priority = %d, "
            + "weight = %d", cardId, packageName, cardType, priority, sortOrder);
    }
}
