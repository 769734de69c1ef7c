/*
 * Settings screen that lists the enabled cards in a grid, each row with a switch. onCreate picks
 * the side margin from the content width, sets up the top bar and inflates the container, then
 * initRecyclerView sizes the grid, collects the enabled clients from
 * CardSettingsManager.cardClients and binds the adapter. updateMargin and the scaleRate read must
 * come before initRecyclerView, because the width math uses sideMargin and every dimension helper
 * uses scaleRate. Both the back key and the title's back area open SettingHomeActivity and finish
 * this screen.
 */
package com.huawei.draleria.settings.carsetting.cardmanager;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.router.UiHelper;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.common.anim.ActivityAnimUtils;
import com.huawei.draleria.settings.app.base.CarSettingBaseActivity;
import com.huawei.draleria.settings.carsetting.home.SettingHomeActivity;
import com.huawei.draleria.systemui.dock.DockSizeManager;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarView;

import huawei.android.widget.ScrollView;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.display6.CarDisplayUtils;

import app.display3.DensityUtils;

import app.cardsettings.CardSettingsManager;

/**
 * The adapter holds this same list. addCard changes it only on the UI thread, where the adapter
 * is notified.
 */
public class CardManagerSettingActivity extends CarSettingBaseActivity {
    private List<AbstractCardDataClient> cardList = new CopyOnWriteArrayList<>();

    private CardManagerAdapter adapter;
    /**
     * Stays at 1.0 until onCreate reads the display scale factor, so dimensions read before then
     * are unscaled.
     */
    private float scaleRate = 1.0f;
    /**
     * Set as a side effect of getItemWidth; the layout manager, item decoration and setGridSize
     * all read it afterwards, so getItemWidth must run first.
     */
    private int spanCount;

    /**
     * Adds the same parts that BaseCardItemView lays out: two icon vertical margins, the title top
     * margin, the content bottom margin, the icon height, and the measured heights of sp20 and
     * sp14 text. Example: margins 8, 8, 25 and 10 give 51; with an icon of 48 and texts of 27 and
     * 19 the cell is 145 pixels.
     */
    private int getItemHeight() {
        int margin = 2 * getDimenPixelSize(R.dimen.card_manager_item_icon_margin_vertical)
                + getDimenPixelSize(R.dimen.card_manager_item_margin_top)
                + getDimenPixelSize(R.dimen.card_manager_item_margin_bottom);
        int switchHeight = getDimenPixelSize(R.dimen.card_manager_item_height);
        int textTitleHeight = UiHelper.measureTextHeight(this,
                getDimenSize(R.dimen.dp_sp_20));
        int textContentHeight = UiHelper.measureTextHeight(this,
                getDimenSize(R.dimen.dp_sp_14));
        DraleRiaLog.debug("CardManagerSettingActivity ", "getItemHeight margin = " + margin
                + " switchHeight = " + switchHeight + " textTitleHeight = " + textTitleHeight
                + " textContentHeight = " + textContentHeight);
        return margin + switchHeight + textTitleHeight + textContentHeight;
    }

    /**
     * Example: width 1920, landscape dock 120 and sideMargin 48 give 1704. With a minimum card
     * width of 400 that fits 4 columns, clamped to 3. Two gaps of 16 leave 1672, and 1672 / 3
     * rounds to 557. In portrait no dock width is taken off.
     */
    private int getItemWidth() {
        int width = CarDisplayUtils.getRawWidth();
        int rightDockWidth = CarDisplayUtils.isLandscape()
                ? DockSizeManager.getInstance().getEffectiveDockSize()
                : 0;
        int cardMinWidth = getDimenPixelSize(R.dimen.card_manager_item_width_min);
        int space = getDimenPixelSize(R.dimen.card_manager_item_icon_margin_vertical);
        int cardWidth = width - rightDockWidth - sideMargin * 2;

        spanCount = cardWidth / cardMinWidth;
        spanCount = spanCount > 3 ? 3 : spanCount;
        spanCount = spanCount < 1 ? 1 : spanCount;

        cardWidth -= (spanCount - 1) * space;
        DraleRiaLog.debug("CardManagerSettingActivity ", "getItemWidth cardWidth = " + cardWidth
                + " mSpan = " + spanCount + " minCardWidth = " + cardMinWidth);
        return Math.round((float) cardWidth / spanCount);
    }

    /**
     * Tiers are checked in order, big_screen_width first and then small_screen_width, and the
     * first threshold the content width falls below picks the margin; otherwise
     * list_min_side_margin applies. With resources null, sideMargin is left unchanged.
     */
    private void updateMargin() {
        if (resources == null) {
            return;
        }
        int width = CarDisplayUtils.getContentWidth();
        if (width < resources.getDimensionPixelSize(R.dimen.big_screen_width)) {
            sideMargin = resources.getDimensionPixelSize(R.dimen.bigscreen_list_min_side_margin);
        } else if (width < resources.getDimensionPixelSize(R.dimen.small_screen_width)) {
            sideMargin = resources.getDimensionPixelSize(R.dimen.screen_list_min_side_margin);
        } else {
            sideMargin = resources.getDimensionPixelSize(R.dimen.list_min_side_margin);
        }
    }

    private void initRecyclerView() {
        BaseSettingsRecyclerView cardListBgView = findViewById(R.id.card_manager_list);
        // These margins match the sideMargin * 2 that getItemWidth takes from the screen width.
        UiHelper.setMargins(cardListBgView, sideMargin, 0, sideMargin, 0);
        // recyclerView item宽度值
        int itemWidth = getItemWidth();
        // A non-positive width leaves the list with no layout manager and no adapter, so addCard
        // does nothing afterwards.
        if (itemWidth <= 0) {
            DraleRiaLog.warn("CardManagerSettingActivity ", "invalid item width.");
            return;
        }
        cardListBgView.setLayoutManager(new GridLayoutManager(this, spanCount));
        HwScrollbarView rvScrollBar = findViewById(R.id.card_manager_list_scroll_bar);
        HwScrollbarHelper.bindRecyclerView(cardListBgView, rvScrollBar);

        cardListBgView.setFocusableInTouchMode(false);
        cardListBgView.setFocusable(true);
        cardListBgView.requestFocus();
        cardListBgView.setFocusedByDefault(true);
        int itemSpace = getDimenPixelSize(R.dimen.card_manager_item_icon_margin_vertical);
        cardListBgView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect rect, @NonNull View view,
                    @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(rect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                // Splits itemSpace across columns so every gap between cells is exactly itemSpace
                // and the outer edges get none. Example: with a space of 16 and 3 columns, the
                // offsets are column 0: 0 and 11, column 1: 5 and 6, column 2: 10 and 0; the gaps
                // are 11+5 and 6+10. RTL swaps the sides, and rows after the first get a top
                // offset.
                int columnIndex = position % spanCount;
                int left = (itemSpace * columnIndex) / spanCount;
                int right = itemSpace - (itemSpace * (columnIndex + 1) / spanCount);
                boolean rtl = DensityUtils.isRtlLayout();
                rect.left = rtl ? right : left;
                rect.right = rtl ? left : right;
                if (position >= spanCount) {
                    rect.top = itemSpace;
                }
            }
        });

        DraleRiaLog.debug("CardManagerSettingActivity ", "initShowItemsGroup.");
        // init runs on every registered client, including those that isEnable then leaves out. An
        // addCard call made during init returns early because adapter is still null here.
        for (AbstractCardDataClient client : CardSettingsManager.cardClients) {
            client.init(this);
            if (client.isEnable()) {
                cardList.add(client);
            }
        }

        int itemHeight = getItemHeight();
        adapter = new CardManagerAdapter(cardList, itemWidth, itemHeight);
        cardListBgView.setAdapter(adapter);
        // Gives the list the same span and height as the layout, so knob focus moves match the
        // grid.
        cardListBgView.setGridSize(spanCount, itemHeight);
    }

    private void backToHome() {
        Intent intent = new Intent(this, SettingHomeActivity.class);
        ComponentUtils2.startActivityWithBundleSafely(this, intent,
                ActivityAnimUtils.getDefaultAnimBundle());
        finish();
    }

    /**
     * 添加卡片
     *
     * @param cardClient 卡片
     */
    public void addCard(AbstractCardDataClient cardClient) {
        if (cardList == null || adapter == null || cardClient == null
                || cardList.contains(cardClient)) {
            return;
        }
        // Posted to the UI thread because the list must change where the adapter is notified.
        runOnUiThread(() -> {
            if (!cardList.contains(cardClient)) {
                cardList.add(cardClient);
                refreshCards();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backToHome();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            DraleRiaLog.warn("CardManagerSettingActivity ", "onClick view is null!");
            return;
        }
        // Only the title bar's back area acts; other clicks on contentLayout are ignored.
        if (view.getId() == R.id.view_action_bar_title_left_layout) {
            backToHome();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_manager_setting);

        updateMargin();
        // 初始化全局title栏
        initTopBar(true);
        if (resources != null) {
            titleView.setText(resources.getString(R.string.card_manager_settings));
        }
        contentLayout.setOnClickListener(this);

        // Pressing right from the action button moves focus into the card list.
        actionButton.setNextFocusRightId(R.id.card_manager_list);

        scaleRate = CarDisplayUtils.getScaleFactor(this);
        DraleRiaLog.debug("CardManagerSettingActivity ", "onCreate mScaleRate = " + scaleRate);
        // 卡片设置列表加载
        ScrollView hwScrollView = findViewById(R.id.settings_main_list_scroll_view);
        // Hides the default scroll list and shows the preference area. The container is inflated
        // without attaching and then added by hand, so initRecyclerView can find the list inside
        // it.
        hwScrollView.setVisibility(View.GONE);
        LinearLayout preferenceLayout = findViewById(R.id.preference);
        preferenceLayout.setVisibility(View.VISIBLE);
        View container = LayoutInflater.from(this).inflate(R.layout.pref_card_manager_container,
                preferenceLayout, false);
        preferenceLayout.addView(container);
        initRecyclerView();
    }

    /**
     * Truncates the scaled float, for example 24.8 becomes 24.
     */
    private int getDimenPixelSize(@DimenRes int resId) {
        return (int) getDimenSize(resId);
    }

    private float getDimenSize(@DimenRes int resId) {
        return CarDisplayUtils.getScaledDimension(this, scaleRate, resId);
    }

    /**
     * Passes the same shared list, so this mainly makes the adapter redraw.
     */
    private void refreshCards() {
        adapter.updateCards(cardList);
    }
}
