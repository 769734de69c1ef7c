/*
 * Answers questions about the current cards using a DrasaFenAdapter set from outside, and for
 * navigation and per-package lookups, the clients held by CardDataCenter. Until setAdapter is
 * called, or after clearAdapter, the card list is empty and the queries return empty or false.
 * setAdapter also gives ComponentManager a callback that collects the first child view of each
 * card and forwards data-change notices to the adapter. The instance is reached through the
 * synchronized getInstance singleton.
 */
package com.huawei.draleria.launcher.card;

import android.text.TextUtils;
import android.view.View;

import app.util3.DraleRiaLog;

import com.huawei.draleria.base.entity.CardTypeEnum;
import com.huawei.draleria.launcher.card.adapter.DrasaFenAdapter;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.theme.logic.component.ComponentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片数据管理
 */
public class DrasaFenManager {
    private static final String TAG = "DrasaFenManager ";

    private DrasaFenAdapter mDrasaFenAdapter;

    private static DrasaFenManager sInstance = null;

    public static synchronized DrasaFenManager getInstance() {
        if (sInstance == null) {
            sInstance = new DrasaFenManager();
        }
        return sInstance;
    }

    /**
     * 获取卡片数据List
     *
     * @return 卡片数据list
     */
    public List<DrasaFenData> getRemoteCards() {
        if (mDrasaFenAdapter == null) {
            // Without an adapter an empty list is returned instead of null, so callers can iterate
            // it directly.
            return new ArrayList<>(1);
        }
        return mDrasaFenAdapter.getCards();
    }

    /**
     * 统计有效卡片数量
     *
     * @return 占位卡和有包名的卡片数量
     */
    public int countValidCards() {
        if (mDrasaFenAdapter == null) {
            return 0;
        }
        int validCardCount = 0;
        List<DrasaFenData> drasaFenDataList = mDrasaFenAdapter.getCards();
        for (DrasaFenData data : drasaFenDataList) {
            // Placeholders count even though they have no package name; null entries and
            // non-placeholder cards without a package are skipped.
            if (data == null || (!data.isPlaceholder() && data.getPackageName() == null)) {
                DraleRiaLog.warn(TAG, "drasaFen data is null or drasafen packageName is empty!");
                continue;
            }
            validCardCount++;
        }
        return validCardCount;
    }

    /**
     * 获取卡片数据
     *
     * @param cardType cardType
     * @return cardData
     */
    public DrasaFenData findCardByType(CardTypeEnum cardType) {
        // Both lookups below run only when the adapter list is non-empty.
        if (!hasCards()) {
            return null;
        }
        if (cardType == CardTypeEnum.CARD_TYPE_ONGOING_NAVI) {
            // For navigation, the first NAVIGATION client in CardDataCenter is checked first, and
            // the adapter list is searched only when there is none.
            List<AbstractDrasaFenDataClient> naviClientList =
                CardDataCenter.getInstance().getClientsByType(CardDataCenter.DrasaFenClientType.NAVIGATION);
            if (!naviClientList.isEmpty()) {
                return naviClientList.get(0).getDrasaFenData();
            }
        }
        List<DrasaFenData> remoteCards = new ArrayList<>(getRemoteCards());
        CardTypeEnum[] typeList = CardTypeEnum.values();
        for (DrasaFenData data : remoteCards) {
            // cardType is used as an index into CardTypeEnum.values(), so a match depends on the
            // enum's declaration order; values at or past its length never match.
            if (data != null && data.getCardType() < typeList.length
                && typeList[data.getCardType()] == cardType) {
                return data;
            }
        }
        return null;
    }

    /**
     * hasCards
     *
     * @return 是否有卡
     */
    public boolean hasCards() {
        DraleRiaLog.debug(TAG, "remote card data list is null or size is 0");
        // True only when an adapter is set and its card list is non-null and non-empty.
        return getRemoteCards() != null && getRemoteCards().size() != 0;
    }

    /**
     * hasCardForPackage
     *
     * @param packageName packageName
     * @return 是否有卡
     */
    public boolean hasCardForPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "packageName is empty!");
            return false;
        }
        // A CardDataCenter client for the package returns true without looking at the adapter's
        // list.
        if (!CardDataCenter.getInstance().getClientsByPkg(packageName).isEmpty()) {
            return true;
        }
        List<DrasaFenData> remoteCards = new ArrayList<>(getRemoteCards());
        if (remoteCards.size() == 0) {
            DraleRiaLog.warn(TAG, "no drasafen!");
            return false;
        }
        for (DrasaFenData data : remoteCards) {
            // Entries with no package name, such as placeholders, cannot match and are skipped.
            if (data == null || data.getPackageName() == null) {
                DraleRiaLog.warn(TAG, "drasaFen data is null or drasafen packageName is empty!");
                continue;
            }
            if (data.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 设置卡片适配器
     *
     * @param cardAdapter drasaFenAdapter
     */
    public void setAdapter(DrasaFenAdapter cardAdapter) {
        mDrasaFenAdapter = cardAdapter;
        // Registered again on every call. The callbacks read mDrasaFenAdapter each time, so
        // after clearAdapter they return an empty list or do nothing.
        ComponentManager.getInstance().setCardsAdapter(new ComponentManager.CardsAdapter() {
            @Override
            public List<View> getCurrentCardViewList() {
                if (mDrasaFenAdapter == null) {
                    DraleRiaLog.warn(TAG, "mDrasaFenAdapter is null.");
                    return new ArrayList<>(0);
                }
                List<DrasaFenData> drasaFenDataList = mDrasaFenAdapter.getCards();
                if (drasaFenDataList == null || drasaFenDataList.isEmpty()) {
                    DraleRiaLog.warn(TAG, "drasaFenDataList is empty.");
                    return new ArrayList<>(0);
                }
                List<View> viewList = new ArrayList<>(10);
                for (DrasaFenData data : drasaFenDataList) {
                    if (data == null) {
                        continue;
                    }
                    AbstractDrasaFenView cardView = data.getRemoteView();
                    if (cardView == null) {
                        continue;
                    }
                    // adjustBackground runs on each card view as it is collected, before its child
                    // is taken.
                    cardView.adjustBackground();
                    // Only the first child of each card view is handed out; cards without a view
                    // or a child are left out of the list.
                    View childView = cardView.getChildAt(0);
                    if (childView == null) {
                        continue;
                    }
                    viewList.add(childView);
                }
                return viewList;
            }

            @Override
            public void notifyDataChanged() {
                if (mDrasaFenAdapter == null) {
                    DraleRiaLog.warn(TAG, "mDrasaFenAdapter is null.");
                    return;
                }
                mDrasaFenAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * clearAdapter 清除卡片适配器数据
     */
    public void clearAdapter() {
        // Only the reference is dropped; the callback given to ComponentManager is not removed.
        mDrasaFenAdapter = null;
    }
}
