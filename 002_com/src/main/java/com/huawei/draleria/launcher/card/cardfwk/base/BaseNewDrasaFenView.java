/*
 * Base view for new-style cards. On the first update it inflates the subclass layout from
 * getLayoutResId(); on every update it refreshes the click binding, the title row and the card
 * title. update() receives the Bundle pushed by the data client, but text and icon are read from
 * cardBundle, the client's getCardData() copy; the pushed Bundle only decides which parts are
 * refreshed. The size flags computed in the constructor choose the paddings and whether the title
 * row is shown. A click either sends the card's action Bundle back to the third-party app or
 * starts the card's activity Intent.
 */
package com.huawei.draleria.launcher.card.cardfwk.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.display6.CarDisplayUtils;
import app.map.image.MapImageGetter;
import app.drasafen.DrasaFenUtil;
import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.common.anim.AnimManager;
import com.huawei.draleria.common.anim.leashanim.LeashAnimFactory;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.launcher.card.AbstractDrasaFenView;
import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;
import com.huawei.draleria.launcher.util.ThirdAppControllerUtil;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.uikit.car.hwimageview.widget.HwImageView;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

import java.util.Optional;

public class BaseNewDrasaFenView extends AbstractDrasaFenView {
    protected boolean isThemeDark;
    /**
     * The full card data fetched from the client on each update; titles and icons are read from
     * here.
     */
    protected Bundle cardBundle;
    /**
     * True when the card height reaches the threshold dimension; it makes the title row visible
     * and removes vertical content padding.
     */
    private boolean isCompactHeight;
    /**
     * True in landscape when the display's raw height reaches the large-screen dimension; it
     * selects the wider paddings.
     */
    private boolean isWideLayout;
    protected Context appContext;
    protected MapImageGetter imageLoader;
    protected View contentLayout;
    protected View titleLayout;
    protected HwImageView backgroundView;
    /**
     * Set at the start of initLayout(), so inflation is attempted at most once.
     */
    private boolean isLayoutInitialized;

    public BaseNewDrasaFenView(@NonNull Context context, AbstractDrasaFenDataClient dataClient,
        DefaultCardLayoutAttr defaultCardLayoutAttr) {
        super(context, defaultCardLayoutAttr);
        appContext = CarApplication.getAppContext();
        mClient = dataClient;
        isCompactHeight = mCardHeight >= getResources().getDimensionPixelSize(R.dimen.base_new_drasa_fen_view_is_compact_height);
        isWideLayout = CarDisplayUtils.isLandscape()
                && CarDisplayUtils.getRawHeight() >= getResources().getDimensionPixelSize(R.dimen.media_control_centre_large_screen);
        // Keyed by the client's package name, or by an empty name when there is no client;
        // update() replaces it when a car display context is available.
        imageLoader = new MapImageGetter(context, dataClient != null ? dataClient.getPackageName() : "");
    }

    /**
     * 获取布局id
     *
     * @return resid
     */
    protected int getLayoutResId() {
        // Subclasses override this to supply the layout that initLayout() inflates.
        return 0;
    }

    /**
     * 更新背景
     *
     * @param source 背景图片
     * @param scaleType scaleType
     */
    @Override
    public void updateBackground(Bitmap source, ImageView.ScaleType scaleType) {
        if (backgroundView == null) {
            return;
        }
        // A missing or recycled bitmap cannot be drawn, so the plain background colour is shown
        // instead.
        if (source == null || source.isRecycled()) {
            if (appContext != null) {
                backgroundView.setImageDrawable(appContext.getDrawable(R.color.card_image_background_color));
            }
        } else {
            backgroundView.setScaleType(scaleType);
            backgroundView.setImageBitmap(source);
        }
    }

    @Override
    public int getStyleType() {
        return 1;
    }

    @Override
    public Bundle getCardBundle() {
        return cardBundle;
    }

    private void refreshContext(String packageName, Context carDisplayCtx) {
        appContext = carDisplayCtx;
        imageLoader = new MapImageGetter(appContext, packageName);
    }

    @Override
    public void update(Bundle cardData, String packageName, int cardId) {
        // The context and image loader are refreshed on every update, and only when a car display
        // context exists.
        CarDisplayUtils.getCarDisplayContext().ifPresent(c -> refreshContext(packageName, c));
        // The layout is built before the empty check, so even an empty first update inflates it.
        if (!isLayoutInitialized) {
            initLayout();
        }
        if (BundleUtils2.isEmpty(cardData)) {
            DraleRiaLog.warn("BaseNewDrasaFenView ", "update card view fail. bundle is empty");
            return;
        }
        if (mClient == null) {
            return;
        }
        cardBundle = mClient.getCardData();

        isThemeDark = ThemeConfigManager.getInstance().isDarkMode();
        boolean isRenew = BundleUtils2.getBoolean(cardData, "renew", false);
        // Click handlers are bound before the views are filled, using the freshly fetched
        // cardBundle.
        dispatchCardAction();
        updateViews(cardData, isRenew);
    }

    /**
     * Subclasses override this to fill their own views; the base refreshes the title row and the
     * card title.
     */
    protected void updateViews(Bundle bundle, boolean isRenew) {
        updateTitleLayout(bundle);
        updateTitle(bundle);
    }

    private void dispatchCardAction() {
        Bundle bundle = getCardBundle();
        if (BundleUtils2.isEmpty(bundle)) {
            return;
        }

        // A click is bound only when the card data holds an intent. The card id is added to
        // cardBundle itself, so the bound handler can tell which card was clicked.
        if (bundle.containsKey("pendingIntent")
                || bundle.containsKey("activityIntent")) {
            bundle.putInt("cardId", mClient.getCardId());
            DrasaFenUtil.bindCardClick(this, mClient.getPackageName(), bundle);
        }
    }

    private void updateTitle(Bundle bundle) {
        if (BundleUtils2.isEmpty(bundle)) {
            DraleRiaLog.warn("BaseNewDrasaFenView ", "update card title fail. bundle is empty");
            return;
        }
        HwImageView cardIcon = findViewById(R.id.card_icon);
        if (cardIcon == null) {
            return;
        }
        // The icon is reloaded only when the pushed Bundle contains an icon key; the bitmap comes
        // from cardBundle.
        if (MapImageGetter.hasCardIcon(bundle.keySet())) {
            imageLoader.getCardIcon(cardBundle).ifPresent(cardIcon::setImageBitmap);
        }

        HwTextView cardTitle = findViewById(R.id.card_text);
        if (cardTitle == null) {
            return;
        }
        cardTitle.setTextColor(appContext.getColor(R.color.emui_color_text_primary));
        if (bundle.containsKey("cardTitle")) {
            cardTitle.setText(BundleUtils2.getString(cardBundle, "cardTitle"));
        }
    }

    /**
     * A non-empty action Bundle marks a third-party app card. Missing entries become an empty
     * Bundle or Intent, so the click handler never gets null.
     */
    protected void bindClickListener(View view, Bundle data) {
        if (view == null || BundleUtils2.isEmpty(data) || mClient == null) {
            return;
        }
        Intent pendingIntent = getIntentOrEmpty(data, "activityIntent");
        Bundle action = getBundleOrEmpty(data, "action");
        boolean isThirdApp = !action.isEmpty();
        view.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
        view.setOnClickListener(v -> handleCardClick(isThirdApp, action, pendingIntent, view, v));
    }

    protected void onCardClicked(View view) {
    }

    private void handleCardClick(boolean isThirdApp, Bundle action, Intent pendingIntent, View cardRoot, View onclick) {
        int cardId = mClient.getCardId();
        if (isThirdApp) {
            // The card id is added so the app's callback can tell which card was clicked.
            action.putInt("cardId", cardId);
            ThirdAppControllerUtil.callBack(mClient.getPackageName(), action, "DraleRiaCallBack");
        } else {
            // NEW_TASK lets the Intent start even when the view's context is not an Activity.
            pendingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AnimManager.getInstance().putAnimExtrasWithCardId(pendingIntent, LeashAnimFactory.AnimType.CARD_OPEN, mClient.getPackageName(), cardId);
            CarDisplayUtils.startActivitySafely(getContext(), pendingIntent);
        }
        // The subclass hook runs after either branch, with the card's root view.
        onCardClicked(cardRoot);
    }

    private Bundle getBundleOrEmpty(Bundle data, String key) {
        Optional<Parcelable> action = BundleUtils2.getParcelable(data, key);
        if (!action.isPresent()) {
            return new Bundle();
        }
        return (Bundle) action.get();
    }

    protected Intent getIntentOrEmpty(Bundle data, String key) {
        Optional<Parcelable> action = BundleUtils2.getParcelable(data, key);
        if (!action.isPresent()) {
            return new Intent();
        }
        return (Intent) action.get();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public boolean isFirstFocusView() {
        return false;
    }

    @Override
    public boolean isLastFocusView() {
        return false;
    }

    @Override
    protected Optional<View> findFocusedChildFirst() {
        return Optional.empty();
    }

    @Override
    protected Optional<View> findFocusedChildLast() {
        return Optional.empty();
    }

    public boolean isWideLayout() {
        return isWideLayout;
    }

    public boolean isCompactHeight() {
        return isCompactHeight;
    }

    /**
     * True only when the card is neither wide nor compact-height.
     */
    public boolean isStandardLayout() {
        return !isWideLayout && !isCompactHeight;
    }

    @Override
    protected void configLayoutParams() {
        super.configLayoutParams();
        // 圆角规格
        setRadius(getResources().getDimensionPixelSize(R.dimen.emui_corner_radius_mediums));
    }

    protected void updateTitleLayout(Bundle cardData) {
        if (titleLayout == null || titleLayout.getVisibility() == View.GONE) {
            return;
        }

        if (BundleUtils2.isEmpty(cardData)) {
            return;
        }

        // Wide layouts use the wider horizontal padding; the start and end padding are set alike,
        // keeping the existing top and bottom.
        int contextPadding = getResources().getDimensionPixelOffset(isWideLayout() ? R.dimen.base_new_drasa_fen_view_context_padding : R.dimen.base_new_drasa_fen_view_context_padding_2);
        titleLayout.setPaddingRelative(contextPadding, titleLayout.getPaddingTop(), contextPadding,
                titleLayout.getPaddingBottom());

        HwImageView cardIcon = findViewById(R.id.card_top_icon);
        HwTextView cardTitle = findViewById(R.id.card_top_text);
        if (cardIcon == null || cardTitle == null) {
            return;
        }
        cardTitle.setTextColor(appContext.getColor(R.color.emui_color_text_primary));
        if (cardData.containsKey("cardTitle")) {
            cardTitle.setText(BundleUtils2.getString(cardBundle, "cardTitle"));
        }
        if (MapImageGetter.hasCardIcon(cardData.keySet())) {
            imageLoader.getCardIcon(cardBundle).ifPresent(icon -> applyImageBitmap(cardIcon, icon));
        }

    }

    private static void applyImageBitmap(HwImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    protected void updateContentPadding() {
        if (contentLayout == null) {
            return;
        }
        // Wide: wide side padding, no top and a bottom padding. Compact height: narrow side
        // padding, no vertical padding. Otherwise: narrow side padding and equal top and bottom
        // padding.
        if (isWideLayout) {
            int leftRightPadding = getResources().getDimensionPixelOffset(R.dimen.base_new_drasa_fen_view_context_padding);
            int bottomPadding = getResources().getDimensionPixelOffset(R.dimen.base_new_drasa_fen_view_bottom_padding);

            contentLayout.setPaddingRelative(leftRightPadding, 0, leftRightPadding, bottomPadding);
        } else {
            int edPadding = getResources().getDimensionPixelOffset(R.dimen.base_new_drasa_fen_view_context_padding_2);
            int topBottom = 0;
            if (!isCompactHeight) {
                topBottom = getResources().getDimensionPixelOffset(R.dimen.other_drasa_fen_view_dimen);
            }
            contentLayout.setPaddingRelative(edPadding, topBottom, edPadding, topBottom);
        }
    }

    protected void initLayout() {
        if (mClient == null) {
            return;
        }

        // Set before inflating, so a failed inflation is not retried on later updates.
        isLayoutInitialized = true;
        this.configLayoutParams();
        View cardView = LayoutInflater.from(this.getContext()).inflate(getLayoutResId(), null);
        if (cardView == null) {
            return;
        }
        cardView.setFocusable(false);
        this.addView(cardView);
        this.contentLayout = this.findViewById(R.id.content_layout);
        this.backgroundView = findViewById(R.id.background_view);

        DraleRiaLog.debug("BaseNewDrasaFenView ", "initLayout packageName:" + mClient.getPackageName());
        this.updateContentPadding();

        titleLayout = findViewById(R.id.title_layout);
        if (titleLayout == null) {
            return;
        }
        // The title row is shown only for compact-height cards; updateTitleLayout() skips the row
        // while it is GONE.
        titleLayout.setVisibility(isCompactHeight ? View.VISIBLE : View.GONE);
    }
}
