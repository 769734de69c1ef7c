/*
 * Pager adapter that inflates one card layout per page from the layout ids of a CardItem list.
 * instantiateItem inflates a fresh view for the position, adds it to the container and returns the
 * view itself as the page key, which isViewFromObject matches by identity; destroyItem removes
 * that view again. A per-position counter tracks how many views of each page are alive.
 * getPageWidth lets pages take a fraction of the pager width when page scaling is on.
 */
package com.huawei.hicar.mobile.split.cardview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.hicar.common.CommonUtil;
import com.huawei.uikit.hwviewpager.widget.HwPagerAdapter;

import drivemode.CardItem;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * 首页卡片滑动的适配器
 */
public class CardPagerAdapter extends HwPagerAdapter {
    /**
     * 加载卡片布局使用的Context
     */
    private Context context;

    /**
     * 卡片数据列表
     */
    private CopyOnWriteArrayList<CardItem> mCardDataList = new CopyOnWriteArrayList<>();

    /**
     * Fraction of the pager width each page uses when usePageScale is true; it stays 0 until
     * setPageWidthRatio is called.
     */
    private float pageWidthRatio = 0F;

    // 标记每个页面被实例化(instantiateItem)的次数
    private List<Integer> mPageRefCount;

    /**
     * Set at construction. When false, every page is full width (1.0).
     */
    private boolean usePageScale;

    /**
     * CardPagerAdapter
     *
     * @param cardDataList cardDataList
     * @param context      context
     * @param usePageScale usePageScale
     */
    public CardPagerAdapter(List<CardItem> cardDataList, Context context, boolean usePageScale) {
        // An empty or null list returns before any other field is set, so context and
        // mPageRefCount stay null, and getCount reports 0 because the data list is still empty.
        if (CommonUtil.isCollectionEmpty(cardDataList)) {
            DraleRiaLog.w("CardPagerAdapter ", "cardDataList null");
            return;
        }
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // do not reach the adapter.
        this.mCardDataList.clear();
        this.mCardDataList.addAll(cardDataList);
        this.context = context;
        this.usePageScale = usePageScale;
        // One zero counter per card; for example, three cards give [0, 0, 0].
        mPageRefCount = new ArrayList<>(Collections.nCopies(cardDataList.size(), 0));
    }

    /**
     * Out-of-range indices yield an empty placeholder View instead of throwing. The layout is
     * inflated without a parent, so its root does not take layout params from the container.
     */
    private View inflateCardView(int cardIndex) {
        if (cardIndex < 0 || cardIndex >= getCount()) {
            DraleRiaLog.w("CardPagerAdapter ", "error position");
            return new View(this.context);
        }
        int layoutId = mCardDataList.get(cardIndex).getLayoutId();
        return LayoutInflater.from(this.context).inflate(layoutId, null);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Each destroy undoes one instantiate and removes the view it is given, since each
        // instantiate inflates a view of its own.
        if (object instanceof View) {
            DraleRiaLog.i("CardPagerAdapter ", "destroyItem " + position);
            // The count only tells whether other views of this page remain.
            mPageRefCount.set(position, mPageRefCount.get(position) - 1);
            if (mPageRefCount.get(position) > 0) {
                DraleRiaLog.i("CardPagerAdapter ", "page still has other views");
            }
            container.removeView((View) object);
        }
    }

    @Override
    public int getCount() {
        if (mCardDataList == null) {
            return 0;
        }
        return mCardDataList.size();
    }

    @NotNull
    @Override
    public Object instantiateItem(@NotNull ViewGroup container, int position) {
        // Invalid positions or a null container return a plain Object that is never added, so
        // isViewFromObject matches it to no view.
        if (position < 0 || position >= getCount() || container == null) {
            return new Object();
        }
        DraleRiaLog.i("CardPagerAdapter ", "instantiateItem " + position);
        // For example, if position 1 is instantiated twice before one destroy, its count goes 0 to
        // 1 to 2, then back to 1 after the destroy.
        mPageRefCount.set(position, mPageRefCount.get(position) + 1);
        View view = inflateCardView(position);
        container.addView(view);
        return view;
    }

    /**
     * 设置页面宽度比例
     *
     * @param ratio 页面宽度比例
     */
    public void setPageWidthRatio(float ratio) {
        pageWidthRatio = ratio;
    }

    /**
     * Reporting every page as no longer present makes a data change rebuild all pages instead of
     * keeping their old views.
     */
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE
        return -2;
    }

    @Override
    public float getPageWidth(int position) {
        // With scaling on and a ratio of 0.8, each page takes 80% of the pager width.
        if (usePageScale) {
            return pageWidthRatio;
        }
        return 1.0f;
    }
}
