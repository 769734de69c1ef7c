/*
 * Hosts one card built from a layout bundle and creates the layout builder lazily on its first
 * update, using the car display context. Button view ids from the builder drive focus navigation:
 * the entry at the lowest key is the first focus target and the entry at the highest key is the
 * last. Until a builder exists, the focus queries return empty or false and background updates are
 * dropped.
 */
package com.huawei.draleria.launcher.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.display6.CarDisplayUtils;
import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

import java.util.Optional;

/**
 * 用于承载服务卡片生态的卡片的容器
 *
 */
public class DrasaFenView extends AbstractDrasaFenView {

    /**
     * Null until update finds a car display context; every other method checks for null before
     * using it.
     */
    private CardLayoutCreator layoutCreator;

    public DrasaFenView(@NonNull Context context, AbstractDrasaFenDataClient client,
                          DefaultCardLayoutAttr cardAttr) {
        super(context, cardAttr);
        // mClient is inherited; getCardBundle reads the card data from it.
        mClient = client;
    }

    @Override
    protected Optional<View> findFocusedChildFirst() {
        if (layoutCreator == null) {
            return Optional.empty();
        }
        SparseIntArray buttonIds = layoutCreator.getButtonViewIds();
        int btnSize = buttonIds.size();
        if (btnSize <= 0) {
            DraleRiaLog.warn("DrasaFenHostView ", "findFocusedChildFirst, the card child button size is 0");
            return Optional.empty();
        }
        // SparseIntArray keeps its keys in ascending order, so keyAt(0) is the lowest key. For
        // keys {2, 5}, the view whose id is stored under key 2 is returned.
        return Optional.ofNullable(findViewById(buttonIds.get(buttonIds.keyAt(0))));
    }

    @Override
    protected Optional<View> findFocusedChildLast() {
        if (layoutCreator == null) {
            return Optional.empty();
        }
        SparseIntArray buttonIds = layoutCreator.getButtonViewIds();
        int btnSize = buttonIds.size();
        if (btnSize <= 0) {
            DraleRiaLog.warn("DrasaFenHostView ", "findFocusedChildLast, the card child button size is 0");
            return Optional.empty();
        }
        // keyAt(btnSize - 1) is the highest key; for keys {2, 5}, the id stored under 5 is used,
        // and a view that cannot be found yields an empty Optional.
        return Optional.ofNullable((findViewById(buttonIds.get(buttonIds.keyAt(btnSize - 1)))));
    }

    @Override
    public Bundle getCardBundle() {
        if (mClient == null) {
            return new Bundle();
        }
        // Returns only the "cardLayout" sub-bundle of the client's card data, or an empty Bundle
        // when there is no client.
        return BundleUtils2.getBundle(mClient.getCardData(), "cardLayout");
    }

    @Override
    public boolean isFirstFocusView() {
        if (layoutCreator == null) {
            return false;
        }
        SparseIntArray buttonIds = layoutCreator.getButtonViewIds();
        int btnSize = buttonIds.size();
        if (btnSize <= 0) {
            return false;
        }
        View firstView = findViewById(buttonIds.get(buttonIds.keyAt(0)));
        return (firstView != null && firstView.hasFocus());
    }

    @Override
    public boolean isLastFocusView() {
        if (layoutCreator == null) {
            return false;
        }
        SparseIntArray buttonIds = layoutCreator.getButtonViewIds();
        int btnSize = buttonIds.size();
        if (btnSize <= 0) {
            return false;
        }
        View lastView = findViewById(buttonIds.get(buttonIds.keyAt(btnSize - 1)));
        return (lastView != null && lastView.hasFocus());
    }

    @Override
    public void update(Bundle layout, String pkgName, int manageId) {
        if (layoutCreator == null) {
            Optional<Context> carContext = CarDisplayUtils.getCarDisplayContext();
            Context context = carContext.isPresent() ? carContext.get() : null;
            if (context == null) {
                return;
            }
            layoutCreator = new CardLayoutCreator(context, mCardHeight, mCardWidth, pkgName, manageId);
        }
        layoutCreator.setDayMode(ThemeConfigManager.getInstance().isDarkMode());
        // An empty container gets a full apply followed by layout-param setup; once children
        // exist, only reapply runs, so the layout params are configured a single time.
        if (getChildCount() == 0) {
            layoutCreator.apply(layout, this);
            configLayoutParams();
        } else {
            layoutCreator.reapply(layout, this);
        }
    }

    @Override
    public void updateBackground(Bitmap background, ImageView.ScaleType scaleType) {
        if (layoutCreator == null) {
            DraleRiaLog.warn("DrasaFenHostView ", "layout creator is null");
            return;
        }
        // Any background passed before the first successful update is dropped, because the builder
        // does not exist yet.
        layoutCreator.setBlurredBackground(background, scaleType, this);
    }

    @Override
    public int getStyleType() {
        return 0;
    }
}
