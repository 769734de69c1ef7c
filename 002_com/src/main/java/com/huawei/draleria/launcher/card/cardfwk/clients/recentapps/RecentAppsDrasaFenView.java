/*
 * Shows a recent-apps launcher card with three fixed slots, each holding an app icon and a parking
 * icon. initViews finds the slots, hides the card icon, removes the title's start margin, then
 * calls updateLayoutMargins to space the slots and give each a spring touch listener and a focus
 * outline. bindCardData reads the "recentApps" array from the card bundle and binds slot i to
 * element i, clearing slots that have no matching element. The first and third slots mark where
 * focus enters and leaves the card.
 */
package com.huawei.draleria.launcher.card.cardfwk.clients.recentapps;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.huawei.deviceai.R;
import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.launcher.card.CardConfig;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.cardfwk.base.BaseNewDrasaFenView;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;
import com.huawei.uikit.hwcommon.drawable.HwFocusedOutlineDrawable;
import com.huawei.uikit.hwcommon.drawable.HwOutlineDrawable;

import java.util.Optional;

import app.util3.BundleUtils2;
import utils.LogUtils2;

public class RecentAppsDrasaFenView extends BaseNewDrasaFenView {
    /**
     * Slots left to right; they receive the spacing from updateLayoutMargins and serve as the
     * first and last focus targets.
     */
    private RelativeLayout firstArea;

    private RelativeLayout secondArea;

    private RelativeLayout thirdArea;

    public RecentAppsDrasaFenView(@NonNull Context context, AbstractDrasaFenDataClient cardDataClient,
            CardConfig cardCfg) {
        super(context, cardDataClient, cardCfg);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.card_recent_apps_small;
    }

    @Override
    protected void initViews() {
        super.initViews();

        this.firstArea = findViewById(R.id.recent_app_1);
        this.secondArea = findViewById(R.id.recent_app_2);
        this.thirdArea = findViewById(R.id.recent_app_3);

        // 隐藏卡片图标
        findViewById(R.id.card_icon).setVisibility(View.GONE);

        HwTextView title = findViewById(R.id.card_title);
        if (title.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) title.getLayoutParams();
            // With the card icon hidden, the title's start margin is zeroed; the change applies
            // only when its parameters are LinearLayout ones.
            layoutParams.setMarginStart(0);
            title.setLayoutParams(layoutParams);
        }

        // Must follow the slot lookups, since updateLayoutMargins uses all three slots without
        // null checks.
        updateLayoutMargins();
    }

    @Override
    protected Optional<View> findFocusedChildFirst() {
        // Focus entering the card lands on the first slot, which isFirstFocusView checks; the
        // third slot plays the same role for the end.
        return Optional.ofNullable(this.firstArea);
    }

    @Override
    protected Optional<View> findFocusedChildLast() {
        return Optional.ofNullable(this.thirdArea);
    }

    @Override
    public boolean isFirstFocusView() {
        return this.firstArea != null && this.firstArea.hasFocus();
    }

    @Override
    public boolean isLastFocusView() {
        return this.thirdArea != null && this.thirdArea.hasFocus();
    }

    private void setFocusDrawable(View view) {
        // Sets a focused-outline drawable as the slot's foreground, rounded by the inner-margin
        // dimension, leaving the background untouched.
        HwOutlineDrawable backgroundDrawable = new HwFocusedOutlineDrawable(getContext(), null, view, view, true);
        backgroundDrawable.setOutlineRadius(getResources().getDimensionPixelSize(R.dimen.hwcolumn_lvl_inner_margin_start));
        view.setForeground(backgroundDrawable);
    }

    @Override
    protected void bindCardData(Bundle cardBundle, boolean isOnlyRefresh) {
        super.bindCardData(cardBundle, isOnlyRefresh);

        // Reads the bundle held by the base class, not the cardBundle argument.
        Bundle bundle = getCardBundle();
        if (bundle == null) {
            return;
        }

        Parcelable[] recentAppParcelables = BundleUtils2.getParcelableArray(bundle, "recentApps");
        if (recentAppParcelables == null) {
            LogUtils2.warn("RecentAppsDrasaFenView ", "recentAppParcelables is null");
            return;
        }

        View[] recentAppAreas = new View[] {firstArea, secondArea, thirdArea};
        // Always visits all three slots; e.g. an array with one app fills the first slot and binds
        // null to the other two, which clears them.
        for (int i = 0; i < 3; i++) {
            Parcelable parcelable = null;
            if (i < recentAppParcelables.length) {
                parcelable = recentAppParcelables[i];
            }
            bindRecentApp(recentAppAreas[i], parcelable);
        }
    }

    private void bindRecentApp(View recentAppArea, Parcelable parcelable) {
        if (recentAppArea == null) {
            return;
        }

        AppCompatImageView cardIcon = recentAppArea.findViewById(R.id.app_icon);
        AppCompatImageView parkingIcon = recentAppArea.findViewById(R.id.parking_icon);
        // 复位状态
        cardIcon.setImageBitmap(null);
        parkingIcon.setImageBitmap(null);
        recentAppArea.setOnClickListener(null);

        // 数据无效，直接返回
        if (!(parcelable instanceof Bundle)) {
            return;
        }

        Bundle appBundle = (Bundle) parcelable;
        Bitmap appIcon = getBitmapExtra(appBundle, "recentAppIcon");
        Bitmap parkingIconBitmap = getBitmapExtra(appBundle, "recentAppParkingIcon");
        // 更新卡片数据
        cardIcon.setImageBitmap(appIcon);
        parkingIcon.setImageBitmap(parkingIconBitmap);
        // The slot's click handling is bound from the same app bundle.
        bindItemClick(recentAppArea, appBundle);
    }

    /**
     * Returns the named Bitmap extra, or null when it is absent, not a Bitmap, or already
     * recycled, since a recycled Bitmap cannot be drawn.
     */
    private Bitmap getBitmapExtra(Bundle bundle, String cardKey) {
        Optional extra = BundleUtils2.getParcelableOptional(bundle, cardKey);
        Parcelable parcelable = (Parcelable) extra.orElse(null);
        if (parcelable instanceof Bitmap) {
            Bitmap iconBitmap = (Bitmap) parcelable;
            return iconBitmap.isRecycled() ? null : iconBitmap;
        }
        return null;
    }

    private void updateLayoutMargins() {
        int itemDividerMargin = getResources().getDimensionPixelSize(R.dimen.card_remote_item_padding);
        int cardWidth = this.mCardWidth;
        int topMargin;
        // Gap that spreads the three slots with four equal spaces; e.g. card width 400 and
        // dimension 80 give (400 - 240) / 4 = 40.
        int expectItemDividerMargin = (cardWidth - itemDividerMargin * 3) / 4;
        if (isCompactCard()) {
            topMargin = getResources().getDimensionPixelSize(R.dimen.card_remote_padding_top);
        } else {
            topMargin = getResources().getDimensionPixelOffset(R.dimen.card_remote_padding_start);
        }
        // If that gap is smaller than the edge margin, each edge keeps topMargin and the two inner
        // gaps share the rest; with topMargin 48 the example gives (400 - 96 - 240) / 2 = 32.
        if (expectItemDividerMargin < topMargin) {
            cardWidth = this.mCardWidth;
            expectItemDividerMargin = (cardWidth - 2 * topMargin - itemDividerMargin * 3) / 2;
        }
        // 更新中间区域左边距
        if (this.secondArea.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.secondArea.getLayoutParams();
            params.setMarginStart(expectItemDividerMargin);
            this.secondArea.setLayoutParams(params);
        }
        // 更新右侧区域左边距
        if (this.thirdArea.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.thirdArea.getLayoutParams();
            params.setMarginStart(expectItemDividerMargin);
            this.thirdArea.setLayoutParams(params);
        }

        // One SpringMotion instance is shared as the touch listener of all three slots.
        SpringMotion springMotion = new SpringMotion(SpringMotion.DefaultType.LIGHT);
        this.firstArea.setOnTouchListener(springMotion);
        this.secondArea.setOnTouchListener(springMotion);
        this.thirdArea.setOnTouchListener(springMotion);

        setFocusDrawable(this.firstArea);
        setFocusDrawable(this.secondArea);
        setFocusDrawable(this.thirdArea);
    }
}
