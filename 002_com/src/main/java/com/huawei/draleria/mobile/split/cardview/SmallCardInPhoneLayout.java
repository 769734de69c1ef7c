/*
 * Shows CardPresenter's cards in a paging view with a dot indicator and reports how long each card
 * stays on screen. onFinishInflate wires up the pager and then registers with the presenter, which
 * at once pushes the card list into setViewPager. currentCardItem and lastTimeMillis are shared by
 * the page listener, the visibility changes and pause/resume. A card's stay is reported when it is
 * left, hidden or paused, and timing restarts on select, show or resume. Switching between
 * half-folded and normal mode changes the margins and page widths, converts the current position
 * and rebuilds the adapter after layout.
 */
package com.huawei.draleria.mobile.split.cardview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.display4.FoldScreenUtils;
import app.display4.ScreenUtils;
import app.util3.DraleRiaLog;

import com.huawei.draleria.R;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.common.report.helper.CardOperationReporterHelper;
import com.huawei.draleria.mobile.split.cardview.applist.AppMenuWindowManager;
import com.huawei.hicar.mobile.split.cardview.CardPagerAdapter;
import com.huawei.uikit.phone.hwdotspageindicator.widget.HwDotsPageIndicator;
import com.huawei.uikit.phone.hwviewpager.widget.HwViewPager;

import drivemode.CardItem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * cards layout: include all cards
 */
public class SmallCardInPhoneLayout extends RelativeLayout implements CardChangeListener {
    private static final String TAG = "SmallCardInPhoneLayout ";
    /**
     * True in half-folded mode; it decides the indicator visibility, the margins and the adapter's
     * page layout.
     */
    private boolean isFoldScreen = false;
    private HwViewPager viewPager;
    private HwDotsPageIndicator indicator;
    private CardPagerAdapter cardAdapter;
    /**
     * After the first update this is the presenter's own list object, so positions here match what
     * CardPresenter.isValidCardItem checks.
     */
    private List<CardItem> cardDataList = new CopyOnWriteArrayList<>();
    /**
     * Position of the page shown in the pager, also used to pick the card whose stay time is
     * reported.
     */
    private int currentCardItem;
    /**
     * Start of the current card's visible period, in wall-clock milliseconds.
     */
    private long lastTimeMillis;
    /**
     * Zero until computed for half-folded mode; once positive it is kept for the life of the view.
     */
    private float widthRatio = 0;

    public SmallCardInPhoneLayout(Context context) {
        this(context, null);
    }

    public SmallCardInPhoneLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmallCardInPhoneLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Needs both views found by onFinishInflate. Half-folded mode hides the indicator and uses the
     * half margin; the params are edited in place.
     */
    private void updateLayoutMargins() {
        // pointer icon visibility
        indicator.setVisibility(isFoldScreen ? GONE : VISIBLE);
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();

        // viewpager margin left-right
        if (params instanceof MarginLayoutParams) {
            MarginLayoutParams viewPagerParams = (MarginLayoutParams) params;
            int margin = this.getResources().getDimensionPixelSize(
                    isFoldScreen ? R.dimen.phone_viewpager_margin_half : R.dimen.phone_viewpager_margin);
            viewPagerParams.leftMargin = margin;
            viewPagerParams.rightMargin = margin;
        }
    }

    /**
     * Skips reporting when the position lies outside the presenter's list. The duration is the
     * time since lastTimeMillis as a string, e.g. "1500" for a card seen for 1.5 s.
     */
    private void reportCardStay() {
        if (!CardPresenter.getInstance().isValidCardItem(currentCardItem)) {
            return;
        }

        String stayTime = String.valueOf(System.currentTimeMillis() - lastTimeMillis);
        CardOperationReporterHelper.reportCardDuration(cardDataList.get(currentCardItem).getCardType(), stayTime);
    }

    /**
     * Example: screen width 1000, active width 200 and inactive width 100 give ((1000 - 200) /
     * (1000 - 100)) / 2, about 0.444.
     */
    private void calculateWidthRatio() {
        if (!isFoldScreen) {
            return;
        }

        if (Float.compare(widthRatio, 0f) > 0) {
            return;
        }

        float width = ScreenUtils.getScreenWidth(getContext());
        float inactiveItemWidth = this.getResources().getDimension(R.dimen.phone_viewpager_small_offscreen_size);
        float activeItemWidth = this.getResources().getDimension(R.dimen.phone_viewpager_big_offscreen_size);

        widthRatio = ((width - activeItemWidth) / (width - inactiveItemWidth)) / 2;
    }

    /**
     * Recomputes the current card position after the fold state changed and rebinds the pager.
     *
     * @param isExpandScreen whether the screen is expanded
     */
    public void onFoldStateChanged(boolean isExpandScreen) {
        // Doubles the position when not expanded and halves it when expanded, so position 3
        // becomes 6 or 1. If the result falls outside the list, updateCurrentCardItem rejects it
        // and the pager is not moved. applyFoldState passes the new half-folded flag as
        // isExpandScreen.
        if (viewPager == null) {
            return;
        }
        int position = viewPager.getCurrentItem();
        if (!isExpandScreen) {
            currentCardItem = position << 1;
        } else {
            currentCardItem = position >> 1;
        }
        DraleRiaLog.debug(TAG, "changeScreenFoldScreen isExpandScreen : " + isExpandScreen +
                "," + "position:" + position + ","
                + "mCurrentCardItem:" + currentCardItem);

        updateLayoutMargins();
        setViewPager(cardDataList);
    }

    @Override
    public void onDestroy() {
        DraleRiaLog.debug(TAG, "onDestroy");
        if (viewPager != null) {
            viewPager.removeAllViews();
            cardDataList.clear();
            viewPager = null;
        }
        CardPresenter.getInstance().clearListener();
        AppMenuWindowManager.release();
    }

    @Override
    protected void onFinishInflate() {
        DraleRiaLog.debug(TAG, "onFinishInflate");
        super.onFinishInflate();
        isFoldScreen = FoldScreenUtils.isHalfFoldedMode();
        viewPager = findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(1);
        indicator = findViewById(R.id.indicator);
        currentCardItem = 0;
        updateLayoutMargins();
        calculateWidthRatio();
        viewPager.addOnPageChangeListener(new HwViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                AppMenuWindowManager.setNeedShowAgain(false);
            }
            @Override
            public void onPageSelected(int position) {
                // Reports the stay of the card being left before currentCardItem moves, then
                // restarts timing for the new one; selecting the same page again changes nothing.
                if (currentCardItem == position) {
                    return;
                }
                reportCardStay();
                currentCardItem = position;
                lastTimeMillis = System.currentTimeMillis();
            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        });
        CardPresenter.getInstance().setCardChangeListener(this);
    }

    @Override
    public void onPause() {
        DraleRiaLog.debug(TAG, "onPause");
        if (viewPager == null) {
            DraleRiaLog.debug(TAG, "onPause::hwViewPager is null");
            return;
        }
        currentCardItem = viewPager.getCurrentItem();
        DraleRiaLog.debug(TAG, "onPause::currentCardItem is： " + currentCardItem);
        reportCardStay();
    }

    @Override
    public void onResume() {
        DraleRiaLog.debug(TAG, "onResume::currentCardItem : " + currentCardItem);
        if (viewPager == null || indicator == null) {
            DraleRiaLog.warn(TAG, "onResume::HwViewPager or Indicator is null.");
            return;
        }
        lastTimeMillis = System.currentTimeMillis();
        updateCurrentCardItem(currentCardItem);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        DraleRiaLog.debug(TAG, "onSizeChanged ");
        boolean isFoldNow = FoldScreenUtils.isHalfFoldedMode();

        // 只有状态变化才触发动作
        if (isFoldScreen == isFoldNow) {
            return;
        }
        isFoldScreen = isFoldNow;
        AppMenuWindowManager.release();
        calculateWidthRatio();
        post(() -> applyFoldState(isFoldNow));
    }

    /**
     * An empty list is ignored and the previous pages stay. Otherwise the adapter is rebuilt on
     * every call with the current fold mode and width ratio, the indicator is rebound, and the
     * stored position is restored if it still lies inside the list.
     */
    public void setViewPager(List<CardItem> listData) {
        if (CommonUtil.isCollectionEmpty(listData)) {
            DraleRiaLog.debug(TAG, "small card list is empty");
            return;
        }

        DraleRiaLog.debug(TAG, "setViewPager::CardDataList.size() : " + listData.size());
        cardDataList = listData;

        viewPager.removeAllViews();
        cardAdapter = null;
        int pageMargin = getResources().getDimensionPixelSize(R.dimen.phone_viewpager_margin_viewpager);
        viewPager.setPageMargin(pageMargin);
        cardAdapter = new CardPagerAdapter(cardDataList, getContext(), isFoldScreen);
        cardAdapter.setPageWidthRatio(widthRatio);
        viewPager.setAdapter(cardAdapter);
        indicator.setViewPager(viewPager);

        updateCurrentCardItem(currentCardItem);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != VISIBLE) {
            DraleRiaLog.debug(TAG, "setVisibility::not VISIBLE");
            reportCardStay();
            AppMenuWindowManager.setNeedShowAgain(true);
        } else {
            DraleRiaLog.debug(TAG, "setVisibility::VISIBLE");
            lastTimeMillis = System.currentTimeMillis();
            AppMenuWindowManager.onResume();
        }
        CardPresenter.getInstance().onVisibilityChanged(visibility);
    }

    @Override
    public void updateCard(List<CardItem> listData) {
        setViewPager(listData);
    }

    @Override
    public void updateCurrentCardItem(int item) {
        if (!CardPresenter.getInstance().isValidCardItem(item)) {
            return;
        }

        currentCardItem = item;
        DraleRiaLog.debug(TAG, "updateCurrentCardItem::currentCardItem : " + currentCardItem);
        if (viewPager == null || indicator == null) {
            DraleRiaLog.warn(TAG, "updateCurrentCardItem::null HwViewPager or Indicator");
            return;
        }
        viewPager.setCurrentItem(currentCardItem, false);
        indicator.setSelectedPage(currentCardItem);
    }

    private void applyFoldState(boolean isFoldNow) {
        onFoldStateChanged(isFoldNow);
    }
}
