/*
 * Builds a card's view tree from a Bundle and later updates it in place. apply clears nothing: it
 * creates a RelativeLayout root inside the given DrasaFenView and adds, in drawing order, a
 * background, a title, an info image or text, main, sub and optional text, and either a button row
 * or a single-line region text. reapply either rebuilds the tree when "renew" is set, or finds the
 * existing views by the static generated ids and runs the update methods. During that partial
 * update each method skips unless the bundle's key set holds one of its keys. State shared between
 * these steps lives in fields: cardView, bundleKeys, isFullUpdate, hasButtons and buttonViewIds,
 * which maps button index to view id. Clicks are handed to TaskExecutor and then go either to
 * ThirdAppControllerUtil.callBack or to an activity launch.
 */
package com.huawei.draleria.launcher.card;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import bitmap.util.BitmapHelper;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.base.entity.NavigationType;
import com.huawei.draleria.common.anim.AnimManager;
import com.huawei.draleria.common.anim.leashanim.LeashAnimFactory;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.launcher.util.ThirdAppControllerUtil;
import com.huawei.draleria.launcher.views.EllipsizeTextView;
import com.huawei.uikit.car.hwbutton.widget.HwButton;
import com.huawei.uikit.car.hwimagebutton.widget.HwImageButton;
import com.huawei.uikit.car.hwimageview.widget.HwImageView;
import com.huawei.uikit.hwadvancedcardview.utils.HwAdvancedCardUtils;
import com.huawei.uikit.hwbutton.R;

import app.display6.CarDisplayUtils;

import app.map.image.MapImageGetter;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import app.drasafen.DrasaFenUtil;

import app.thread.TaskExecutor;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

/** Layout card Creator */
public class CardLayoutCreator {
    /**
     * View ids are generated once per process and shared by every instance. Each card's views live
     * in their own tree, so reapply and the update methods find them with findViewById on that
     * card's root.
     */
    private static final int rootLayoutId = View.generateViewId();
    private static final int backgroundViewId = View.generateViewId();
    private static final int titleViewId = View.generateViewId();
    private static final int infoImageViewId = View.generateViewId();
    private static final int mainTextViewId = View.generateViewId();
    private static final int subTextViewId = View.generateViewId();
    private static final int subImageViewId = View.generateViewId();
    private static final int optTextViewId = View.generateViewId();
    private static final int buttonLayoutId = View.generateViewId();
    private static final int mapArrivalLayoutId = View.generateViewId();
    private static final int buttonRegionTextViewId = View.generateViewId();
    private static final int blurBackgroundViewId = View.generateViewId();
    /**
     * Pixel sizes that loadDimensions reads from resources at construction. The layout-param
     * builders and getHalfContentHeight read them.
     */
    private int buttonHeight = 0;
    private int buttonMargin = 0;
    private int topMargin = 0;
    private int bottomMargin = 0;
    private int startMargin = 0;
    private int endMargin = 0;
    private int headerHeight = 0;
    private int subTextSize = 0;
    private int iconPadding = 0;
    private int infoTextSize = 0;
    private int minIconHeight = 0;
    private int minImageHeight = 0;
    private int contentTopMargin = 0;
    private int minAutoTextSize = 0;
    /**
     * Passed to the image loader, to the click callback and to the activity animation extras.
     * roundBitmap also checks it with NavigationType.fromText to decide on night sepia.
     */
    private String cardName;
    /**
     * Card size in pixels. It sizes the background image, feeds getHalfContentHeight and decides
     * the wide-card case in updateMapArrivalInfo.
     */
    private int cardHeight = 0;
    private int cardWidth = 0;
    /**
     * Starts true and is changed by setDayMode. It is read when views are created (alpha, info
     * text colour) and by roundBitmap, so views already built keep their alpha until the card is
     * rebuilt.
     */
    private boolean isDayMode = true;
    /**
     * Recomputed from the "buttons" array at the start of apply and reapply. It sets the sub-text
     * line count, whether opt text is filled and which bottom-row params are used.
     */
    private boolean hasButtons = false;
    /**
     * Maps each button's "index" value to the id generated for its view. createButtonView and
     * createTextButtonView add entries; updateButtonLayout and findFocusedButtonId read them. A
     * later put with the same index replaces the earlier id.
     */
    private SparseIntArray buttonViewIds = new SparseIntArray();
    /**
     * Read by updateMapArrivalInfo, with keys 0 to 2 for the first line's columns and 3 to 5 for
     * the second line's.
     */
    private SparseIntArray mapTextViewIds = new SparseIntArray();
    private MapImageGetter imageLoader;
    private Context context;
    /**
     * True during apply and false during a partial reapply. When true, each update method runs
     * unconditionally; when false, it runs only if bundleKeys holds one of its keys.
     */
    private boolean isFullUpdate = true;
    /**
     * Key set of the bundle currently being applied; it is consulted only when isFullUpdate is
     * false.
     */
    private Set<String> bundleKeys;
    /**
     * Last bitmap given to setBlurredBackground. fillBackgroundView shows it if it is present and
     * not recycled, and otherwise shows the default colour.
     */
    private Bitmap blurBitmap;
    /**
     * Root view of the most recent apply or reapply. bindPendingIntent uses it, and
     * updateBackgroundView does nothing while it is null.
     */
    private DrasaFenView cardView;
    /**
     * Put into every action bundle and pending-intent bundle as "cardId", and into the activity
     * animation extras.
     */
    private int cardId;

    // CHECKSTYLE:OFF Parameter Number is 5
    public CardLayoutCreator(Context context, int cardHeight, int cardWidth, String cardName, int cardId) {
        // Context is stored before loadDimensions runs, because that method reads resources
        // through it.
        this.context = context;
        this.cardHeight = cardHeight;
        this.cardWidth = cardWidth;
        this.cardName = cardName;
        this.cardId = cardId;
        // The image loader is keyed by the card name and keeps this initial context; setContext
        // does not replace it.
        imageLoader = new MapImageGetter(context, this.cardName);
        loadDimensions();
    }
    // CHECKSTYLE:ON

    private static Bitmap scaleBitmap(Bitmap originBitmap, int targetWidth, int targetHeight) {
        // Uses one uniform scale so the bitmap fits inside the target box: the smaller of the two
        // ratios wins. Example: 200x100 into 80x80 gives ratios 0.4 and 0.8, so 0.4 is used and
        // the result is 80x40. The result can also be larger than the source when both ratios
        // exceed 1.
        double scaleRatio = 1.0D;
        if (originBitmap.getWidth() > 0 && originBitmap.getWidth() > 0) {
            double widthRatio = (double) targetWidth / (double) originBitmap.getWidth();
            double heightRatio = (double) targetHeight / (double) originBitmap.getHeight();
            scaleRatio =
                    widthRatio < heightRatio
                            ? (double) targetWidth / (double) originBitmap.getWidth()
                            : (double) targetHeight / (double) originBitmap.getHeight();
        }
        // With filter set to false, createScaledBitmap samples without bilinear filtering. Sizes
        // are truncated to whole pixels.
        return Bitmap.createScaledBitmap(
                originBitmap,
                (int) ((double) originBitmap.getWidth() * scaleRatio),
                (int) ((double) originBitmap.getHeight() * scaleRatio),
                false);
    }

    /**
     * When the key is absent, this returns an empty Intent rather than null, so click handlers can
     * always add flags to it. A present value is cast to Intent.
     */
    private Intent getIntent(Bundle bundle, String key) {
        Optional<Parcelable> intent = BundleUtils2.getParcelable(bundle, key);
        if (!intent.isPresent()) {
            return new Intent();
        }
        return (Intent) intent.get();
    }

    /**
     * With buttons, the row spans the full width and has no side margins, because each button
     * carries its own. Without buttons, the region text is inset by the start and end margins.
     */
    private RelativeLayout.LayoutParams createButtonLayoutParams(boolean hasButtons) {
        return hasButtons ? createBottomLayoutParams() : createAboveBottomLayoutParams();
    }

    private RelativeLayout.LayoutParams createBottomLayoutParams() {
        // Full width and buttonHeight tall. Rule 12 is ALIGN_PARENT_BOTTOM with -1 meaning TRUE,
        // and bottomMargin lifts the row off the card's bottom edge.
        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(-1, buttonHeight);
        buttonLayoutParams.addRule(12, -1);
        buttonLayoutParams.setMargins(0, 0, 0, bottomMargin);
        return buttonLayoutParams;
    }

    private RelativeLayout.LayoutParams createAboveBottomLayoutParams() {
        // Same height and bottom margin as the button row, but inset by startMargin and endMargin,
        // since the region text has no inner margins of its own.
        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(-1, buttonHeight);
        buttonLayoutParams.addRule(12, buttonRegionTextViewId);
        buttonLayoutParams.setMargins(startMargin, 0, endMargin, bottomMargin);
        return buttonLayoutParams;
    }

    /**
     * Builds an icon button's view according to its "style" value. WIDGET and IMAGE give plain
     * ImageViews; ROUND and CHIPS inflate layouts expected to be HwImageButtons. A style matching
     * none of these leaves the container null, and wrapIconView then supplies an ImageView.
     * Returns null only when the icon is missing or recycled, and callers handle that case.
     */
    private View createButtonIcon(Bundle buttonBundle, int buttonIndex) {
        Bitmap icon = imageLoader.getButtonIconImage(buttonBundle);
        if (icon == null || icon.isRecycled()) {
            DraleRiaLog.warn("CardLayoutCreator ", "buttonIcon is null or has been recycled");
            return null;
        }
        // Default colour id passed to the icon-colouring helpers for the WIDGET and IMAGE styles.
        int buttonDefaultColor = imageLoader.getButtonIconId(buttonBundle);
        int buttonStyle = BundleUtils2.getInt(buttonBundle, "style");
        // hangUp chooses the alternate ROUND layout. For CHIPS it keeps the inflated background
        // instead of replacing it with the small default button drawable.
        boolean hangUp = BundleUtils2.getBoolean(buttonBundle, "hangUp", false);
        View iconContainer = null;
        if (buttonStyle == ButtonStyle.getStyleValue(ButtonStyle.WIDGET)) {
            ImageView imageView = new ImageView(context);
            iconContainer = imageView;
            DrasaFenUtil.setIconWithColor(imageView, buttonBundle, icon, buttonDefaultColor);
        }
        if (buttonStyle == ButtonStyle.getStyleValue(ButtonStyle.IMAGE)) {
            ImageView imageView = new ImageView(context);
            iconContainer = imageView;
            String cardDescription = BundleUtils2.getString(buttonBundle, "contentDescription");
            DrasaFenUtil.setIconWithDescription(imageView, icon, cardDescription, buttonDefaultColor);
        }
        if (buttonStyle == ButtonStyle.getStyleValue(ButtonStyle.ROUND)) {
            int id = hangUp ? R.layout.card_layout_creator_layout : R.layout.card_layout_creator_layout_2;
            iconContainer = View.inflate(context, id, null);
            Resources resources = CarApplication.getAppContext().getResources();
            int height = resources.getDimensionPixelSize(R.dimen.card_layout_creator_height);
            int width = resources.getDimensionPixelSize(R.dimen.card_layout_creator_width);
            // Fits the icon into the ROUND button's dimension box while keeping its aspect ratio;
            // see scaleBitmap.
            icon = scaleBitmap(icon, width, height);
            // If the inflated root is not an HwImageButton, the view is still returned but shows
            // no icon.
            if (iconContainer instanceof HwImageButton) {
                HwImageButton imageButton = (HwImageButton) iconContainer;
                imageButton.setImageBitmap(icon);
            }
        }
        if (buttonStyle == ButtonStyle.getStyleValue(ButtonStyle.CHIPS)) {
            iconContainer = View.inflate(context, R.layout.card_layout_creator_icon_container, null);
            BitmapDrawable drawable = new BitmapDrawable(CarApplication.getAppContext().getResources(), icon);
            if (iconContainer instanceof HwImageButton) {
                HwImageButton chipButton = (HwImageButton) iconContainer;
                chipButton.setImageDrawable(drawable);
            }
            if (!hangUp) {
                iconContainer.setBackground(context.getDrawable(R.drawable.hwbutton_default_small_emui));
            }
        }
        // Replaces the container only when it is null, that is, when no style matched.
        iconContainer = wrapIconView(iconContainer, icon);
        // Every icon button gets spring touch feedback, focusability and the action-or-intent
        // click routing.
        setupButtonClick(buttonBundle, iconContainer);
        return iconContainer;
    }

    /**
     * An info image counts as present when either the "infoImage" parcelable exists or
     * "infoImageId" is not -1. The same test is used in createInfoView and updateInfoView, so the
     * view type and its params always agree. Info text uses the fixed slot from
     * createIconLayoutParams.
     */
    private RelativeLayout.LayoutParams createInfoImageLayoutParams(Bundle bundle) {
        if (BundleUtils2.getParcelable(bundle, "infoImage").isPresent()
                || BundleUtils2.getInt(bundle, "infoImageId", -1) != -1) {
            int style = BundleUtils2.getInt(bundle, "infoImageStyle");
            return createInfoImageStyleParams(style);
        } else {
            return createIconLayoutParams();
        }
    }

    /**
     * Centres the image in the upper half of the content area, below the title. ICON takes 50% of
     * the half height and other styles take 65%, with the min heights as a floor. Example: half
     * height 200, ICON, minIconHeight 60 gives maxHeight 100 and a 12% gap of 24. bottomSpace is
     * (200-100-24)/2 = 38 and the top margin is 24+38 = 62, so 62+100+38 = 200 fills the half. A
     * floor larger than the fraction can make bottomSpace negative.
     */
    private RelativeLayout.LayoutParams createInfoImageStyleParams(int style) {
        int maxHeight;
        if (style == InfoImageStyle.getStyleValue(InfoImageStyle.ICON)) {
            maxHeight = Math.max((int) ((float) getHalfContentHeight() * 0.5F), minIconHeight);
        } else {
            maxHeight = Math.max((int) ((float) getHalfContentHeight() * 0.65F), minImageHeight);
        }
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(-1, maxHeight);
        // Rule 3 is BELOW, which anchors the image under the title.
        imageParams.addRule(3, titleViewId);
        int bottomSpace =
                (getHalfContentHeight() - maxHeight - (int) ((float) getHalfContentHeight() * 0.12F)) / 2;
        int margin = (int) ((float) getHalfContentHeight() * 0.12F) + bottomSpace;
        imageParams.setMargins(startMargin, margin, endMargin, bottomSpace);
        return imageParams;
    }

    /**
     * Sits below whichever info view exists; both the image and the text variant carry
     * infoImageViewId. The gap is 12% of the half content height.
     */
    private RelativeLayout.LayoutParams createMainTextLayoutParams() {
        RelativeLayout.LayoutParams mainTextParams =
                new RelativeLayout.LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT);
        mainTextParams.addRule(3, infoImageViewId);
        mainTextParams.setMargins(startMargin, (int) ((float) getHalfContentHeight() * 0.12F), endMargin, 0);
        return mainTextParams;
    }

    /**
     * Uses the same bottom margin as the button row. updateOptText leaves the text empty on a
     * fresh view when buttons exist.
     */
    private RelativeLayout.LayoutParams createOptTextLayoutParams() {
        RelativeLayout.LayoutParams optTextParams =
                new RelativeLayout.LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT);
        optTextParams.addRule(12, subTextViewId);
        optTextParams.setMargins(startMargin, 0, endMargin, bottomMargin);
        return optTextParams;
    }

    /**
     * Rule 3 (BELOW) places the sub image under the main text, and rule 8 (ALIGN_BOTTOM) lines up
     * its bottom with the sub text, so it shares that row. Only updateSubImage adds it.
     */
    private RelativeLayout.LayoutParams createSubImageLayoutParams() {
        RelativeLayout.LayoutParams subImageLayoutParams =
                new RelativeLayout.LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT);
        subImageLayoutParams.addRule(3, mainTextViewId);
        subImageLayoutParams.addRule(8, subTextViewId);
        subImageLayoutParams.setMargins(startMargin, contentTopMargin, endMargin, 0);
        return subImageLayoutParams;
    }

    /**
     * Below the main text, offset by contentTopMargin; createSubImageLayoutParams uses the same
     * offset.
     */
    private RelativeLayout.LayoutParams createSubTextLayoutParams() {
        RelativeLayout.LayoutParams subTextLayoutParams =
                new RelativeLayout.LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT);
        subTextLayoutParams.addRule(3, mainTextViewId);
        subTextLayoutParams.setMargins(startMargin, contentTopMargin, endMargin, 0);
        return subTextLayoutParams;
    }

    /**
     * Fixed minImageHeight slot under the title, centred vertically in the upper half. Example:
     * half height 200 and minImageHeight 80 give margins of 60 above and 60 below.
     */
    private RelativeLayout.LayoutParams createIconLayoutParams() {
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(-1, minImageHeight);
        iconParams.addRule(3, titleViewId);
        int margin = (getHalfContentHeight() - minImageHeight) / 2;
        iconParams.setMargins(startMargin, margin, endMargin, margin);
        return iconParams;
    }

    /**
     * Title row: headerHeight tall at the top of the card, with topMargin above it and the usual
     * side margins.
     */
    private RelativeLayout.LayoutParams createMapLayoutParams() {
        RelativeLayout.LayoutParams mapLayoutParams = new RelativeLayout.LayoutParams(-1, headerHeight);
        mapLayoutParams.setMargins(startMargin, topMargin, endMargin, 0);
        return mapLayoutParams;
    }

    /**
     * False for a missing or empty "buttons" array. A non-empty array counts even if none of its
     * items are Bundles.
     */
    private boolean hasButtonsIn(Bundle bundle) {
        Parcelable[] buttons = BundleUtils2.getParcelableArray(bundle, "buttons");
        return buttons != null && buttons.length != 0;
    }

    /** load the dimensions used by the card layout */
    private void loadDimensions() {
        // getDimensionPixelSize rounds each dimension to whole pixels. All later layout arithmetic
        // works on these ints.
        buttonHeight = context.getResources().getDimensionPixelSize(R.dimen.card_layout_creator_width);
        buttonMargin = context.getResources().getDimensionPixelSize(R.dimen.card_layout_creator_button_margin);
        topMargin = context.getResources().getDimensionPixelSize(R.dimen.card_layout_creator_top_margin);
        bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.card_layout_creator_bottom_margin);
        startMargin = context.getResources().getDimensionPixelSize(R.dimen.nav_client_card_mgr_dimen);
        endMargin = context.getResources().getDimensionPixelSize(R.dimen.card_layout_creator_end_margin);
        headerHeight = context.getResources().getDimensionPixelSize(R.dimen.card_layout_creator_header_height);
        subTextSize = context.getResources().getDimensionPixelSize(R.dimen.card_layout_creator_sub_text_size);
        iconPadding = context.getResources().getDimensionPixelSize(R.dimen.card_layout_creator_icon_padding);
        infoTextSize = context.getResources().getDimensionPixelSize(R.dimen.card_layout_creator_info_text_size);
        minIconHeight = context.getResources().getDimensionPixelSize(R.dimen.card_layout_creator_min_icon_height);
        minImageHeight = context.getResources().getDimensionPixelSize(R.dimen.card_layout_creator_min_image_height);
        contentTopMargin = context.getResources().getDimensionPixelSize(R.dimen.card_layout_creator_content_top_margin);
        minAutoTextSize = context.getResources().getDimensionPixelSize(R.dimen.card_layout_creator_min_auto_text_size);
    }

    /**
     * Runs on the TaskExecutor thread that postCardClick submits to; it logs the click and then
     * dispatches it.
     */
    private void onCardClicked(boolean isAction, Bundle actionBundle, Intent intent) {
        DraleRiaLog.info("CardLayoutCreator ", "Click card button, isAciton = " + isAction);
        performCardAction(isAction, actionBundle, intent);
    }

    /**
     * Id 0 means no registered button had focus, so nothing is requested. After a button update
     * this puts knob focus back on the same button id.
     */
    private void requestFocusOnView(int viewId, DrasaFenView rootView) {
        if (viewId == 0) {
            return;
        }
        View focusView = rootView.findViewById(viewId);
        if (focusView != null) {
            focusView.requestFocus();
        }
    }

    /**
     * A non-empty "action" bundle selects the callback route, and the card id is written into that
     * bundle here. An empty action falls back to the activity intent, which is an empty Intent
     * when the key is absent.
     */
    private void setupButtonClick(Bundle buttonBundle, View buttonView) {
        Bundle action = BundleUtils2.getBundleOrEmpty(buttonBundle, "action");
        boolean isAction = !action.isEmpty();
        if (isAction) {
            action.putInt("cardId", cardId);
        }
        Intent activityIntent = getIntent(buttonBundle, "activityIntent");
        buttonView.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
        buttonView.setFocusable(true);
        bindClickListener(buttonView, action, isAction, activityIntent);
    }

    /**
     * A positive "subTextColor" is treated as a colour resource id and resolved through the
     * context. Zero or a negative value falls back to the secondary text colour.
     */
    private void setSubTextColor(TextView subTextView, Bundle bundle) {
        int textColor = BundleUtils2.getInt(bundle, "subTextColor");
        if (textColor > 0) {
            subTextView.setTextColor(context.getColor(textColor));
        } else {
            subTextView.setTextColor(
                    context.getColor(com.huawei.draleria.deviceai.R.color.emui_color_text_secondary));
        }
    }

    /**
     * Re-fills the last applied card's background. setDayMode calls it so the default drawable is
     * resolved again through the new context.
     */
    private void updateBackgroundView() {
        if (cardView == null) {
            return;
        }
        RelativeLayout background = cardView.findViewById(backgroundViewId);
        if (background == null) {
            DraleRiaLog.warn("CardLayoutCreator ", "updateBackgroundView background is null");
            return;
        }
        fillBackgroundView(background);
    }

    /**
     * Clears the container and adds one centre-cropped ImageView sized to the card. Its fixed id
     * lets setBlurredBackground find and reuse it later.
     */
    private void fillBackgroundView(RelativeLayout relativeLayout) {
        relativeLayout.removeAllViews();
        ImageView imageView = new ImageView(context);
        imageView.setId(blurBackgroundViewId);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setForeground(null);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(cardWidth, cardHeight));
        if (blurBitmap != null && !blurBitmap.isRecycled()) {
            imageView.setImageBitmap(blurBitmap);
            DraleRiaLog.info("CardLayoutCreator ", "set new blur background: " + cardName);
        } else {
            imageView.setImageDrawable(context.getDrawable(R.color.card_image_background_color));
            DraleRiaLog.info("CardLayoutCreator ", "set default background: " + cardName);
        }
        relativeLayout.addView(imageView);
    }

    /**
     * Updates existing buttons in place, matching them by "index" through buttonViewIds. Indices
     * with no recorded id are skipped, so this method never adds new buttons. An HwButton is
     * updated in place. Any other view is replaced by a fresh icon view that keeps the same id, so
     * later lookups and focus restore still work. If createButtonIcon returns null, the old view
     * stays.
     */
    private void updateButtonLayout(LinearLayout buttonLayout, Bundle rootBundle) {
        if (!isFullUpdate && !bundleKeys.contains("buttons")) {
            return;
        }
        Parcelable[] buttons = BundleUtils2.getParcelableArray(rootBundle, "buttons");
        if (buttons == null || buttons.length == 0) {
            return;
        }
        DraleRiaLog.info("CardLayoutCreator ", "updateButtonLayout: buttons.length = " + buttons.length);
        for (Parcelable button : buttons) {
            if (!(button instanceof Bundle)) {
                continue;
            }
            Bundle bundle = (Bundle) button;
            int index = BundleUtils2.getInt(bundle, "index");
            if (buttonViewIds.indexOfKey(index) < 0) {
                continue;
            }
            int buttonId = buttonViewIds.get(index);
            View buttonView = buttonLayout.findViewById(buttonId);
            if (buttonView instanceof HwButton) {
                updateButton((HwButton) buttonView, bundle);
            } else {
                View newView = createButtonIcon(bundle, index);
                if (newView != null) {
                    newView.setId(buttonId);
                    HwAdvancedCardUtils.replaceView(buttonLayout, newView, buttonView, true);
                }
            }
        }
    }

    /**
     * Lane-image keys take priority: when either is present, only the lane image is updated.
     * Otherwise the two text lines are written, and each line needs at least three entries or
     * nothing changes. On a card at least as wide as the lane-width dimension, column 1 is left
     * untouched in both lines.
     */
    private void updateMapArrivalInfo(LinearLayout mapArrivalInfoView, Bundle bundle) {
        if (mapArrivalInfoView == null || bundle == null) {
            return;
        }
        if (bundle.containsKey("mapLaneImage") || bundle.containsKey("mapLaneImageId")) {
            HwImageView laneImage = mapArrivalInfoView.findViewById(4);
            Bitmap laneBitmap = imageLoader.getLaneImage(bundle);
            if (laneImage != null && laneBitmap != null) {
                laneImage.setImageBitmap(laneBitmap);
            }
        } else if (bundle.containsKey("mapArrivalInfoFirstLine") || bundle.containsKey("mapArrivalInfoSecondLine")) {
            List<String> firstLine = BundleUtils2.getStringArrayList(bundle, "mapArrivalInfoFirstLine");
            List<String> secondLine = BundleUtils2.getStringArrayList(bundle, "mapArrivalInfoSecondLine");
            // Only the first three entries of each line are used; longer lists are accepted but
            // the extra entries are ignored.
            if (firstLine.size() < 3 || secondLine.size() < 3) {
                DraleRiaLog.warn("CardLayoutCreator ", "nav text list size is invalid.");
                return;
            }
            int mapViewShowLaneWidth = context.getResources().getDimensionPixelOffset(R.dimen.card_layout_creator_map_view_show_lane_width);
            boolean isWideCard = cardWidth >= mapViewShowLaneWidth;
            for (int i = 0; i < 3; i++) {
                // the middle column is not updated on wide cards
                if (i == 1 && isWideCard) {
                    continue;
                }
                // Column i of the first line goes to key i, and the same column of the second line
                // goes to key i + 3.
                TextView firstTextView = mapArrivalInfoView.findViewById(mapTextViewIds.get(i));
                if (firstTextView != null) {
                    firstTextView.setText(firstLine.get(i));
                }
                TextView secondTextView = mapArrivalInfoView.findViewById(mapTextViewIds.get(i + 3));
                if (secondTextView != null) {
                    secondTextView.setText(secondLine.get(i));
                }
            }
        }
    }

    /**
     * Fallback for a style that matched nothing: a fit-centre ImageView showing the raw icon. It
     * gets a focus drawable whose radius is half the icon's shorter side, so a 48x32 icon gives
     * 16. Any non-null view passes through unchanged.
     */
    private View wrapIconView(View iconView, Bitmap icon) {
        if (iconView == null) {
            ImageView imageView = new ImageView(context);
            imageView.setImageBitmap(icon);
            float r = (float) (icon.getHeight() <= icon.getWidth() ? icon.getHeight() : icon.getWidth()) / 2.0F;
            CarKnobUtils.applyCustomFocusDrawable(context, imageView, r, true, true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return imageView;
        }
        return iconView;
    }

    /**
     * Partial-update path for the region text shown when a card has no buttons. It is skipped
     * unless "buttonRegionText" changed, and a null text keeps the current one. Images under the
     * "buttonTextImagesId" and "buttonTextImages" keys are inlined at the view's line height.
     */
    private void updateButtonRegionText(TextView regionText, Bundle bundle) {
        if (!isFullUpdate && !bundleKeys.contains("buttonRegionText")) {
            return;
        }
        String text = BundleUtils2.getString(bundle, "buttonRegionText", null);
        Bitmap[] icons = imageLoader.getBitmaps(bundle, "buttonTextImagesId", "buttonTextImages");
        if (text != null) {
            regionText.setText(
                    DrasaFenUtil.buildSpannableWithImages(text, icons, regionText.getLineHeight(), 191),
                    TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Same text handling as updateButtonRegionText, and it also sets the foreground text colour
     * whenever the key check passes. It is called when the view is first created.
     */
    private void updateRegionTextStyle(TextView regionText, Bundle bundle) {
        if (!isFullUpdate && !bundleKeys.contains("buttonRegionText")) {
            return;
        }
        String text = BundleUtils2.getString(bundle, "buttonRegionText", null);
        Bitmap[] icons = imageLoader.getBitmaps(bundle, "buttonTextImagesId", "buttonTextImages");
        if (text != null) {
            regionText.setText(
                    DrasaFenUtil.buildSpannableWithImages(text, icons, regionText.getLineHeight(), 191),
                    TextView.BufferType.SPANNABLE);
        }
        regionText.setTextColor(context.getColor(com.huawei.draleria.deviceai.R.color.emui_color_fg));
    }

    /**
     * Container that carries backgroundViewId. apply adds it first so it draws beneath every other
     * child.
     */
    private View createBackgroundView() {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setId(backgroundViewId);
        DraleRiaLog.info("CardLayoutCreator ", "createBackgroundView");
        fillBackgroundView(relativeLayout);
        return relativeLayout;
    }

    /**
     * Writes the card id into the root bundle itself and hands it to DrasaFenUtil.bindCardClick
     * with cardView. cardView must therefore be set before this runs, and apply and reapply both
     * set it first.
     */
    private void bindPendingIntent(Bundle bundle) {
        if (!isFullUpdate && !bundleKeys.contains("pendingIntent")) {
            return;
        }
        bundle.putInt("cardId", cardId);
        DrasaFenUtil.bindCardClick(cardView, cardName, bundle);
    }

    /**
     * Region text used when there is no button row: one line, ellipsized at the end. Uniform
     * auto-size runs in pixels from minAutoTextSize up to the button text size, stepping by the
     * granularity dimension. Auto-size is first enabled with defaults and then reconfigured with
     * these bounds.
     */
    private View createEllipsizeTextView(Bundle bundle) {
        TextView textView = new EllipsizeTextView(context);
        textView.setId(buttonRegionTextViewId);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setMaxLines(1);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        // Unit 0 is COMPLEX_UNIT_PX, so the resource dimension is used as raw pixels here and in
        // the other setTextSize calls.
        textView.setTextSize(0, context.getResources().getDimension(R.dimen.card_button_text_size));
        textView.setIncludeFontPadding(true);
        textView.setGravity(Gravity.CENTER);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, 1);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                textView,
                minAutoTextSize,
                context.getResources().getDimensionPixelSize(R.dimen.card_button_text_size),
                context.getResources().getDimensionPixelSize(R.dimen.card_layout_creator_dimen),
                TypedValue.COMPLEX_UNIT_PX);
        updateRegionTextStyle(textView, bundle);
        return textView;
    }

    /**
     * Runs when any of "infoText", "infoImage" or "infoImageId" changed. If the wanted kind, image
     * or text, matches the current view, that view is updated in place; otherwise it is swapped
     * inside its RelativeLayout parent. Both kinds carry infoImageViewId, so the main text's BELOW
     * rule keeps pointing at the replacement. A view whose parent is not a RelativeLayout is left
     * alone.
     */
    private void updateInfoView(View infoView, Bundle layoutBundle) {
        if (!isFullUpdate
                && !bundleKeys.contains("infoText")
                && !bundleKeys.contains("infoImage")
                && !bundleKeys.contains("infoImageId")) {
            return;
        }
        ViewParent parent = infoView.getParent();
        if (!(parent instanceof RelativeLayout)) {
            return;
        }
        RelativeLayout relativeLayout = (RelativeLayout) parent;
        if (BundleUtils2.getParcelable(layoutBundle, "infoImage").isPresent()
                || BundleUtils2.getInt(layoutBundle, "infoImageId", -1) != -1) {
            if (infoView instanceof ImageView) {
                updateInfoImage((ImageView) infoView, layoutBundle);
            } else {
                relativeLayout.removeView(infoView);
                relativeLayout.addView(
                        createInfoImageView(layoutBundle), createInfoImageLayoutParams(layoutBundle));
            }
        } else {
            if (infoView instanceof TextView) {
                updateInfoText((TextView) infoView, layoutBundle);
            } else {
                relativeLayout.removeView(infoView);
                relativeLayout.addView(
                        createInfoTextView(layoutBundle), createInfoImageLayoutParams(layoutBundle));
            }
        }
    }

    /**
     * Returns the region text view when there are no buttons. Otherwise it builds a horizontal row
     * of equal-weight cells. Outer edges get the full buttonMargin and inner edges half of it, so
     * neighbours end up one margin apart: with 3 buttons and margin 16 the spacing is 16|8 8|8
     * 8|16. Non-Bundle entries are skipped.
     */
    private View createButtonsLayout(Bundle bundle) {
        Parcelable[] buttons = BundleUtils2.getParcelableArray(bundle, "buttons");
        if (buttons == null || buttons.length == 0) {
            return createEllipsizeTextView(bundle);
        }
        LinearLayout buttonsLayout = new LinearLayout(context);
        buttonsLayout.setId(buttonLayoutId);
        buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonsLayout.setGravity(Gravity.CENTER);
        for (int index = 0; index < buttons.length; index++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -1);
            params.weight = 1.0F;
            if (index == 0) {
                params.setMarginStart(buttonMargin);
            } else {
                params.setMarginStart(buttonMargin / 2);
            }
            if (index == buttons.length - 1) {
                params.setMarginEnd(buttonMargin);
            } else {
                params.setMarginEnd(buttonMargin / 2);
            }
            if (!(buttons[index] instanceof Bundle)) {
                continue;
            }
            Bundle button = (Bundle) buttons[index];
            // Entries with a "text" key become text buttons. A lone icon button with index 2 or
            // the ROUND style wraps its width instead of stretching across the row.
            if (button.containsKey("text")) {
                buttonsLayout.addView(createTextButtonView(button), params);
            } else {
                int buttonIndex = BundleUtils2.getInt(button, "index");
                int buttonStyle = BundleUtils2.getInt(button, "style");
                if (buttons.length == 1
                        && (buttonIndex == 2 || buttonStyle == ButtonStyle.getStyleValue(ButtonStyle.ROUND))) {
                    params = new LinearLayout.LayoutParams(-2, -1);
                }
                buttonsLayout.addView(createButtonView(button), params);
            }
        }
        // Lets children draw outside their own bounds and over the padding area.
        buttonsLayout.setClipChildren(false);
        buttonsLayout.setClipToPadding(false);
        return buttonsLayout;
    }

    /**
     * ICON and unrecognised styles are passed to imageLoader.applyBitmapToView. ROUND and IMAGE
     * drop any colour filter and get rounded corners whose radius is the shorter side divided by 2
     * or by 10. A missing or recycled bitmap clears the view instead of keeping a stale image.
     */
    private void updateInfoImage(ImageView infoImageView, Bundle bundle) {
        Bitmap infoImage = imageLoader.getTurnImage(bundle);
        if (infoImage != null && !infoImage.isRecycled()) {
            int imageStyle = BundleUtils2.getInt(bundle, "infoImageStyle");
            if (InfoImageStyle.getStyleValue(InfoImageStyle.ICON) == imageStyle) {
                imageLoader.applyBitmapToView(bundle, infoImageView, infoImage);
            } else if (InfoImageStyle.getStyleValue(InfoImageStyle.ROUND) == imageStyle) {
                infoImageView.clearColorFilter();
                infoImage = roundBitmap(infoImage, 2.0F);
                infoImageView.setImageBitmap(infoImage);
            } else if (InfoImageStyle.getStyleValue(InfoImageStyle.IMAGE) == imageStyle) {
                infoImageView.clearColorFilter();
                infoImage = roundBitmap(infoImage, 10.0F);
                infoImageView.setImageBitmap(infoImage);
            } else {
                imageLoader.applyBitmapToView(bundle, infoImageView, infoImage);
            }
        } else {
            DraleRiaLog.warn("CardLayoutCreator ", "infoImage is null or infoImage isRecycled");
            infoImageView.setImageDrawable(null);
        }
    }

    /**
     * Binds the card-level click on cardView before the root layout has any children.
     */
    private RelativeLayout createRootLayout(Bundle bundle) {
        RelativeLayout rootLayout = new RelativeLayout(context);
        rootLayout.setId(rootLayoutId);
        bindPendingIntent(bundle);
        return rootLayout;
    }

    /**
     * Skipped on a partial update unless "mainText" changed. A null text keeps the old text, but
     * the colour is still reset.
     */
    private void updateMainText(TextView mainText, Bundle rootBundle) {
        if (!isFullUpdate && !bundleKeys.contains("mainText")) {
            return;
        }
        String mainTextContent = BundleUtils2.getString(rootBundle, "mainText", null);
        Bitmap[] mainTextImages = imageLoader.getBitmaps(rootBundle, "mainTextImagesId", "mainTextImages");
        if (mainTextContent != null) {
            mainText.setText(
                    DrasaFenUtil.buildSpannableWithImages(
                            mainTextContent, mainTextImages, mainText.getLineHeight(), 229));
        }
        mainText.setTextColor(context.getColor(com.huawei.draleria.deviceai.R.color.emui_color_fg));
    }

    /**
     * Chooses image or text with the same presence test as createInfoImageLayoutParams.
     */
    private View createInfoView(Bundle bundle) {
        if (BundleUtils2.getParcelable(bundle, "infoImage").isPresent()
                || BundleUtils2.getInt(bundle, "infoImageId", -1) != -1) {
            return createInfoImageView(bundle);
        } else {
            return createInfoTextView(bundle);
        }
    }

    /**
     * Images are fetched before the hasButtons check. With buttons present the text is left as it
     * is, which is empty on a fresh view. Alpha is 0.75 by day and 0.5 at night.
     */
    private void updateOptText(TextView optText, Bundle rootBundle) {
        if (!isFullUpdate && !bundleKeys.contains("optText")) {
            return;
        }
        String optTextContent = BundleUtils2.getString(rootBundle, "optText", null);
        Bitmap[] optTextImages = imageLoader.getBitmaps(rootBundle, "optTextImagesId", "optTextImages");
        if (hasButtons) {
            return;
        }
        if (optTextContent != null) {
            optText.setText(
                    DrasaFenUtil.buildSpannableWithImages(
                            optTextContent, optTextImages, optText.getLineHeight(), 127));
        }
        optText.setTextColor(context.getColor(com.huawei.draleria.deviceai.R.color.emui_color_text_secondary));
        optText.setAlpha(isDayMode ? 0.75F : 0.5F);
    }

    /**
     * Records a fresh id for the button's index before building its view. If there is no icon, a
     * placeholder View takes that id and keeps the button's slot in the row.
     */
    private View createButtonView(Bundle buttonBundle) {
        int buttonIndex = BundleUtils2.getInt(buttonBundle, "index");
        int correspondingViewId = View.generateViewId();
        buttonViewIds.put(buttonIndex, correspondingViewId);
        View button = createButtonIcon(buttonBundle, buttonIndex);
        if (button == null) {
            button = new View(context);
        }
        button.setId(correspondingViewId);
        return button;
    }

    /**
     * Only reapply calls this, so the sub image appears only after a partial update that carries a
     * sub-image key. It is created lazily under the root layout. A missing image makes it
     * INVISIBLE, which keeps its layout space.
     */
    private void updateSubImage(DrasaFenView cardView, Bundle bundle) {
        if (!isFullUpdate && !bundleKeys.contains("subImageId") && !bundleKeys.contains("subImage")) {
            return;
        }
        ImageView subImage = cardView.findViewById(subImageViewId);
        if (subImage == null && cardView.findViewById(rootLayoutId) instanceof ViewGroup) {
            ViewGroup rootLayout = cardView.findViewById(rootLayoutId);
            subImage = createSubImageView();
            rootLayout.addView(subImage, createSubImageLayoutParams());
        }
        if (subImage == null) {
            return;
        }
        Optional<Bitmap> result = imageLoader.getSubImage(bundle);
        if (!result.isPresent() || result.get() == null) {
            subImage.setImageDrawable(null);
            subImage.setVisibility(View.INVISIBLE);
        } else {
            subImage.setVisibility(View.VISIBLE);
            subImage.setImageBitmap(result.get());
        }
    }

    /**
     * FIT_CENTER keeps the whole image visible within the height set by
     * createInfoImageStyleParams.
     */
    private View createInfoImageView(Bundle bundle) {
        ImageView infoImageView = new ImageView(context);
        infoImageView.setId(infoImageViewId);
        infoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        updateInfoImage(infoImageView, bundle);
        return infoImageView;
    }

    /**
     * The line count follows hasButtons: a single line when buttons share the bottom, two lines
     * otherwise. The line count is set even when the text is null, but the colour is reapplied
     * only with new text.
     */
    private void updateSubText(TextView subTextView, Bundle rootBundle) {
        if (!isFullUpdate && !bundleKeys.contains("subText")) {
            return;
        }
        String subTextContent = BundleUtils2.getString(rootBundle, "subText", null);
        Bitmap[] subTextImages = imageLoader.getBitmaps(rootBundle, "subTextImagesId", "subTextImages");
        if (hasButtons) {
            subTextView.setSingleLine(true);
        } else {
            subTextView.setLines(2);
        }
        if (subTextContent != null) {
            subTextView.setText(
                    DrasaFenUtil.buildSpannableWithImages(
                            subTextContent, subTextImages, subTextView.getLineHeight(), 191));
            setSubTextColor(subTextView, rootBundle);
        }
    }

    /**
     * A single centred line, ellipsized at the end; alpha drops to 0.9 at night.
     */
    private View createMainTextView(Bundle bundle) {
        TextView mainTextView = new TextView(context);
        mainTextView.setId(mainTextViewId);
        mainTextView.setSingleLine(true);
        mainTextView.setEllipsize(TextUtils.TruncateAt.END);
        mainTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        mainTextView.setTextSize(0, context.getResources().getDimension(R.dimen.card_main_text_size));
        mainTextView.setTypeface(Typeface.create("HwChinese-medium", Typeface.NORMAL));
        mainTextView.setAlpha(isDayMode ? 1.0F : 0.9F);
        updateMainText(mainTextView, bundle);
        return mainTextView;
    }

    /**
     * Without a usable icon, the button shows plain text with the default colour, background and
     * focus colour. With an icon, a white-tinted copy is placed as an inline span before the text,
     * sized to 75% of the line height with the icon's aspect ratio. Example: line height 40 and a
     * 64x32 icon give ratio 2 and bounds 60x30. The click route is rebound in both cases.
     */
    private void updateButton(HwButton button, Bundle buttonBundle) {
        String buttonText = BundleUtils2.getString(buttonBundle, "text", null);
        Bitmap buttonIconBitmap = imageLoader.getButtonIconImage(buttonBundle);
        if (buttonIconBitmap == null || buttonIconBitmap.isRecycled()) {
            if (buttonText != null) {
                button.setText(buttonText);
            }
            button.setTextColor(context.getColor(com.huawei.draleria.deviceai.R.color.emui_color_text_primary));
            button.setBackground(context.getDrawable(R.drawable.hwbutton_default_emui_drawable));
            button.setFocusPathColor(context.getColor(R.color.hwbutton_focused_path_color));
        } else {
            Drawable iconDrawable = new BitmapDrawable(context.getResources(), buttonIconBitmap);
            // mutate gives this drawable its own state, so the white tint does not reach other
            // drawables that share it.
            iconDrawable.mutate();
            iconDrawable.setTint(Color.WHITE);
            int textHeight = button.getLineHeight();
            float aspectRatio =
                    iconDrawable.getIntrinsicHeight() > 0
                            ? (float) iconDrawable.getIntrinsicWidth() / iconDrawable.getIntrinsicHeight()
                            : 1.0F;
            DrasaFenUtil.scaleDrawableToHeight(iconDrawable, button.getLineHeight());
            int scaledWidth = (int) (aspectRatio * (float) textHeight * 0.75F);
            int scaledHeight = (int) ((float) textHeight * 0.75F);
            iconDrawable.setBounds(0, 0, scaledWidth, scaledHeight);
            // The first of the two leading spaces is covered by the image span and the second
            // separates it from the text. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
            Spannable s = Spannable.Factory.getInstance().newSpannable("  " + buttonText);
            s.setSpan(new DrasaFenUtil.CenteredImageSpan(iconDrawable, DynamicDrawableSpan.ALIGN_BASELINE), 0, 1, 33);
            button.setText(s, TextView.BufferType.SPANNABLE);
        }
        Intent activityIntent = getIntent(buttonBundle, "activityIntent");
        // A missing action gives an empty Bundle, so isAction is false and the activity route is
        // used.
        Bundle action = getBundle(buttonBundle, "action");
        boolean isAction = !action.isEmpty();
        if (isAction) {
            action.putInt("cardId", cardId);
        }
        bindClickListener(button, action, isAction, activityIntent);
    }

    /**
     * One centred line, ellipsized at the end and without font padding.
     */
    private View createOptTextView(Bundle bundle) {
        TextView optText = new TextView(context);
        optText.setId(optTextViewId);
        optText.setSingleLine(true);
        optText.setEllipsize(TextUtils.TruncateAt.END);
        optText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        optText.setTextSize(0, context.getResources().getDimension(R.dimen.card_button_text_size));
        optText.setIncludeFontPadding(false);
        updateOptText(optText, bundle);
        return optText;
    }

    /**
     * A null "infoText" leaves both the text and the colour unchanged. The day/night colour set by
     * createInfoTextView therefore stays until text arrives.
     */
    private void updateInfoText(TextView infoText, Bundle layoutBundle) {
        String infoTextContent = BundleUtils2.getString(layoutBundle, "infoText", null);
        if (infoTextContent != null) {
            infoText.setText(infoTextContent);
            infoText.setTextColor(context.getColor(com.huawei.draleria.deviceai.R.color.emui_color_text_primary));
        }
    }

    /**
     * Redraws the bitmap into a new ARGB_8888 bitmap through a clamped shader inside a rounded
     * rectangle. The corner radius is the shorter side divided by percents: for 100x60, a value of
     * 2 gives radius 30 and a value of 10 gives 6. The output density is set to the car display's
     * dpi. For navigation-type cards at night, a sepia copy replaces it when BitmapHelper returns
     * one.
     */
    private Bitmap roundBitmap(Bitmap bitmap, float percents) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float roundPx = (w > h ? h : w) / percents;
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(0.0F, 0.0F, w, h, roundPx, roundPx, paint);
        output.setDensity(CarDisplayUtils.getCarDisplayDensityDpi());
        if (NavigationType.fromText(cardName) != null && !isDayMode) {
            Optional<Bitmap> resultBitmap = BitmapHelper.applySepia(output);
            if (resultBitmap.isPresent()) {
                return resultBitmap.get();
            }
        }
        return output;
    }

    /**
     * Shows the card icon as the title's left compound drawable, scaled to the title line height
     * with its aspect ratio kept; a 48x24 icon on a 30px line gets bounds 60x30.
     * MapImageGetter.hasCardIcon decides from the changed keys whether this runs on a partial
     * update. A missing icon only logs and leaves any earlier icon in place.
     */
    private void updateCardIcon(TextView cardTitle, Bundle rootBundle) {
        if (!isFullUpdate && !MapImageGetter.hasCardIcon(bundleKeys)) {
            return;
        }
        Optional<Bitmap> cardIcon = imageLoader.getCardIcon(rootBundle);
        if (cardIcon.isPresent() && cardIcon.get() != null && !cardIcon.get().isRecycled()) {
            Drawable iconDrawable = new BitmapDrawable(context.getResources(), cardIcon.get());
            int textHeight = cardTitle.getLineHeight();
            float aspectRatio =
                    iconDrawable.getIntrinsicHeight() > 0
                            ? (float) iconDrawable.getIntrinsicWidth() / iconDrawable.getIntrinsicHeight()
                            : 1.0F;
            iconDrawable.mutate();
            iconDrawable.setBounds(0, 0, (int) (aspectRatio * (float) textHeight), textHeight);
            cardTitle.setCompoundDrawables(iconDrawable, null, null, null);
        } else {
            DraleRiaLog.warn("CardLayoutCreator ", "cardIcon is null or has been recycled");
        }
    }

    /**
     * Created without an image; updateSubImage fills it or hides it.
     */
    private ImageView createSubImageView() {
        ImageView subImageView = new ImageView(context);
        subImageView.setId(subImageViewId);
        subImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return subImageView;
    }

    /**
     * A null title keeps the old text, but the colour is reset on every run that passes the key
     * check.
     */
    private void updateCardTitle(TextView cardTitle, Bundle rootBundle) {
        if (!isFullUpdate && !bundleKeys.contains("cardTitle")) {
            return;
        }
        String cardTitleContent = BundleUtils2.getString(rootBundle, "cardTitle", null);
        if (cardTitleContent != null) {
            cardTitle.setText(cardTitleContent);
        }
        cardTitle.setTextColor(context.getColor(com.huawei.draleria.deviceai.R.color.emui_primary));
    }

    /**
     * The colour is set once here and again in updateSubText when text exists. Alpha stays at 0.75
     * in both day and night mode.
     */
    private View createSubTextView(Bundle bundle) {
        TextView subText = new TextView(context);
        subText.setId(subTextViewId);
        subText.setEllipsize(TextUtils.TruncateAt.END);
        subText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        setSubTextColor(subText, bundle);
        subText.setTextSize(0, context.getResources().getDimension(R.dimen.card_button_text_size));
        subText.setAlpha(0.75F);
        subText.setIncludeFontPadding(true);
        updateSubText(subText, bundle);
        return subText;
    }

    /**
     * The index is registered with a new id first, and that id is set only on an inflated
     * HwButton. A missing "text" gives a blank View, and an inflated root of any other type is
     * returned without configuration. hangUp switches to the capsule background. Clicks follow the
     * same action-or-intent rule as icon buttons.
     */
    private View createTextButtonView(Bundle textButtonBundle) {
        if (textButtonBundle == null) {
            return new View(context);
        }
        int buttonIndex = BundleUtils2.getInt(textButtonBundle, "index");
        int buttonId = View.generateViewId();
        buttonViewIds.put(buttonIndex, buttonId);
        String buttonText = BundleUtils2.getString(textButtonBundle, "text", null);
        View button = View.inflate(context, R.layout.card_layout_creator_button, null);
        if (buttonText == null) {
            return new View(context);
        }
        if (!(button instanceof HwButton)) {
            return button;
        }
        HwButton hwButton = (HwButton) button;
        hwButton.setText(buttonText);
        boolean hangUp = BundleUtils2.getBoolean(textButtonBundle, "hangUp", false);
        if (hangUp) {
            hwButton.setBackground(
                    context.getDrawable(com.huawei.draleria.deviceai.R.drawable.hwimagebutton_capsule_default_emui));
        }
        Intent activityIntent = getIntent(textButtonBundle, "activityIntent");
        Bundle action = BundleUtils2.getBundleOrEmpty(textButtonBundle, "action");
        boolean isAction = !action.isEmpty();
        if (isAction) {
            action.putInt("cardId", cardId);
        }
        bindClickListener(button, action, isAction, activityIntent);
        button.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
        ((HwButton) button).setId(buttonId);
        return button;
    }

    /**
     * Shares infoImageViewId with the image variant, so layout rules and lookups work for either.
     * It starts white by day and black at night; updateInfoText switches it to the primary text
     * colour once text is set.
     */
    private View createInfoTextView(Bundle bundle) {
        TextView infoTextView = new TextView(context);
        infoTextView.setId(infoImageViewId);
        infoTextView.setTextSize(0, infoTextSize);
        int color = isDayMode ? Color.WHITE : Color.BLACK;
        infoTextView.setTextColor(color);
        infoTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        infoTextView.setTypeface(Typeface.create("HwChinese-medium", Typeface.NORMAL));
        infoTextView.setSingleLine();
        infoTextView.setEllipsize(TextUtils.TruncateAt.END);
        infoTextView.setGravity(Gravity.CENTER);
        infoTextView.setAlpha(isDayMode ? 1.0F : 0.9F);
        updateInfoText(infoTextView, bundle);
        return infoTextView;
    }

    /**
     * Text size is set before updateCardIcon runs, because the icon is sized from the title's line
     * height.
     */
    private View createTitleView(Bundle rootBundle) {
        TextView cardTitle = new TextView(context);
        cardTitle.setId(titleViewId);
        cardTitle.setAlpha(isDayMode ? 1.0F : 0.9F);
        cardTitle.setTextSize(0, subTextSize);
        cardTitle.setCompoundDrawablePadding(iconPadding);
        cardTitle.setIncludeFontPadding(true);
        cardTitle.setGravity(Gravity.BOTTOM);
        cardTitle.setSingleLine(true);
        cardTitle.setEllipsize(TextUtils.TruncateAt.END);
        updateCardIcon(cardTitle, rootBundle);
        updateCardTitle(cardTitle, rootBundle);
        return cardTitle;
    }

    /**
     * Action clicks go to ThirdAppControllerUtil.callBack under the card name. Otherwise the
     * intent gets FLAG_ACTIVITY_NEW_TASK and card-open animation extras tagged with the card name
     * and id, and CarDisplayUtils then starts it.
     */
    private void performCardAction(boolean isAction, Bundle action, Intent activityIntent) {
        if (isAction) {
            ThirdAppControllerUtil.callBack(cardName, action, "DraleRiaCallBack");
        } else {
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AnimManager.getInstance()
                    .putAnimExtrasWithCardId(activityIntent, LeashAnimFactory.AnimType.CARD_OPEN, cardName, cardId);
            CarDisplayUtils.startActivitySafely(context, activityIntent);
        }
    }

    /**
     * Returns the id of the first registered button that is focused or contains focus, or 0 if
     * none does. reapply calls it before touching the bottom area so focus can be restored
     * afterwards.
     */
    private int findFocusedButtonId(DrasaFenView rootView) {
        if (buttonViewIds == null) {
            return 0;
        }
        for (int i = 0, count = buttonViewIds.size(); i < count; i++) {
            int key = buttonViewIds.keyAt(i), id = buttonViewIds.get(key);
            View v = rootView.findViewById(id);
            if (v != null && v.hasFocus()) {
                return id;
            }
        }
        return 0;
    }

    /**
     * An absent key gives an empty Bundle; a present value is cast to Bundle.
     */
    private Bundle getBundle(Bundle bundle, String key) {
        Optional<Parcelable> parcelable = BundleUtils2.getParcelable(bundle, key);
        if (!parcelable.isPresent()) {
            return new Bundle();
        }
        return (Bundle) parcelable.get();
    }

    /**
     * When "renew" is true, all children are removed and apply rebuilds the card. Otherwise a
     * partial update runs with isFullUpdate false, and each update method checks bundleKeys.
     * hasButtons must be set before the sub and opt text updates, and the focused id is captured
     * before the bottom area changes. Map keys win over buttons. A card that showed region text
     * gets a new button row in its place; otherwise existing buttons are updated. With neither map
     * keys nor buttons, only the region text is refreshed.
     */
    public void reapply(Bundle rootBundle, DrasaFenView rootView) {
        if (rootBundle == null || rootView == null) {
            DraleRiaLog.warn("CardLayoutCreator ", "reapply a card failed!");
            return;
        }
        cardView = rootView;
        if (BundleUtils2.getBoolean(rootBundle, "renew", false)) {
            rootView.removeAllViews();
            apply(rootBundle, rootView);
            return;
        }
        hasButtons = hasButtonsIn(rootBundle);
        isFullUpdate = false;
        // The update methods test against this bundle's own keys, so they see exactly the keys
        // this update carried.
        bundleKeys = rootBundle.keySet();
        bindPendingIntent(rootBundle);
        updateCardTitle(rootView.findViewById(titleViewId), rootBundle);
        updateCardIcon(rootView.findViewById(titleViewId), rootBundle);
        updateInfoView(rootView.findViewById(infoImageViewId), rootBundle);
        updateMainText(rootView.findViewById(mainTextViewId), rootBundle);
        updateSubText(rootView.findViewById(subTextViewId), rootBundle);
        updateSubImage(rootView, rootBundle);
        updateOptText(rootView.findViewById(optTextViewId), rootBundle);
        int focusButtonId = findFocusedButtonId(rootView);
        if (bundleKeys.contains("mapArrivalInfoFirstLine")
                || bundleKeys.contains("mapArrivalInfoSecondLine")
                || bundleKeys.contains("mapLaneImage")
                || bundleKeys.contains("mapLaneImageId")) {
            LinearLayout mapTextView = rootView.findViewById(mapArrivalLayoutId);
            updateMapArrivalInfo(mapTextView, rootBundle);
            requestFocusOnView(focusButtonId, rootView);
        } else if (hasButtons) {
            LinearLayout buttonsView = rootView.findViewById(buttonLayoutId);
            if (buttonsView == null && rootView.findViewById(rootLayoutId) instanceof ViewGroup) {
                ViewGroup rootLayout = rootView.findViewById(rootLayoutId);
                View regionTextView = rootView.findViewById(buttonRegionTextViewId);
                if (regionTextView != null) {
                    rootLayout.removeView(regionTextView);
                }
                // The params come from hasButtons, which is true here, so the new row is pinned to
                // the bottom.
                rootLayout.addView(createButtonsLayout(rootBundle), createButtonLayoutParams(hasButtons));
            } else {
                updateButtonLayout(buttonsView, rootBundle);
            }
            requestFocusOnView(focusButtonId, rootView);
        } else if (rootView.findViewById(buttonRegionTextViewId) != null) {
            updateButtonRegionText(rootView.findViewById(buttonRegionTextViewId), rootBundle);
        }
    }

    /**
     * Acts only on a real change: it switches to the car display context when one exists,
     * otherwise keeps the current one, and redraws the background through it. isDayMode is
     * assigned afterwards, and text views already built keep their alpha until the card is
     * rebuilt.
     */
    public void setDayMode(boolean isDay) {
        if (isDayMode != isDay) {
            setContext(CarDisplayUtils.getCarDisplayContext().orElse(context));
            updateBackgroundView();
        }
        isDayMode = isDay;
    }

    /**
     * Stores the bitmap first, so a later fillBackgroundView shows it even when this card has no
     * background yet. An existing image view is reused; otherwise the container is rebuilt with a
     * new card-sized one. A null or recycled bitmap shows the default colour. The scale type given
     * here lasts only until fillBackgroundView resets it to CENTER_CROP.
     */
    public void setBlurredBackground(Bitmap cardBackgroud, ImageView.ScaleType scaleType, DrasaFenView rootView) {
        blurBitmap = cardBackgroud;
        if (rootView.findViewById(backgroundViewId) == null) {
            DraleRiaLog.warn("CardLayoutCreator ", "get background error");
            return;
        }
        DraleRiaLog.info("CardLayoutCreator ", "updateBackgroundView");
        RelativeLayout background = rootView.findViewById(backgroundViewId);
        ImageView imageView = background.findViewById(blurBackgroundViewId);
        if (imageView == null) {
            background.removeAllViews();
            imageView = new ImageView(context);
            imageView.setId(blurBackgroundViewId);
            background.addView(imageView, new RelativeLayout.LayoutParams(cardWidth, cardHeight));
            imageView.setForeground(null);
        }
        imageView.setScaleType(scaleType);
        if (cardBackgroud != null && !cardBackgroud.isRecycled()) {
            imageView.setImageBitmap(cardBackgroud);
        } else {
            imageView.setImageDrawable(context.getDrawable(R.color.card_image_background_color));
        }
        DraleRiaLog.info("CardLayoutCreator ", "set blurred background: " + cardName);
    }

    /**
     * Fields are set before any create call, because bindPendingIntent needs cardView and the
     * update methods read isFullUpdate and hasButtons. Children are added in drawing order,
     * background first. Existing children are not removed here; reapply's renew path clears them
     * first.
     */
    public void apply(Bundle rootBundle, DrasaFenView rootView) {
        if (rootBundle == null || rootView == null) {
            DraleRiaLog.warn("CardLayoutCreator ", "apply a card failed!");
            return;
        }
        isFullUpdate = true;
        cardView = rootView;
        bundleKeys = rootBundle.keySet();
        hasButtons = hasButtonsIn(rootBundle);
        RelativeLayout rootLayout = createRootLayout(rootBundle);
        rootLayout.setClipChildren(false);
        rootLayout.setClipToPadding(false);
        rootView.addView(rootLayout);
        rootLayout.addView(createBackgroundView(), createFullLayoutParams());
        rootLayout.addView(createTitleView(rootBundle), createMapLayoutParams());
        rootLayout.addView(createInfoView(rootBundle), createInfoImageLayoutParams(rootBundle));
        rootLayout.addView(createMainTextView(rootBundle), createMainTextLayoutParams());
        rootLayout.addView(createSubTextView(rootBundle), createSubTextLayoutParams());
        rootLayout.addView(createOptTextView(rootBundle), createOptTextLayoutParams());
        // Either a button row or the region text view, depending on the "buttons" array.
        View buttonsLayout = createButtonsLayout(rootBundle);
        rootLayout.addView(buttonsLayout, createButtonLayoutParams(hasButtons));
    }

    private RelativeLayout.LayoutParams createFullLayoutParams() {
        return new RelativeLayout.LayoutParams(-1, -1);
    }

    /**
     * The click is handled asynchronously on TaskExecutor with the action and intent captured at
     * bind time, so every click reuses those same objects.
     */
    private void postCardClick(final boolean isAction, final Bundle actionBundle, final Intent intent, View v) {
        TaskExecutor.getInstance().submit(() -> onCardClicked(isAction, actionBundle, intent));
    }

    /**
     * Affects only the views and resources created afterwards; existing views and the image loader
     * keep their contexts.
     */
    private void setContext(Context newContext) {
        context = newContext;
    }

    /**
     * Returns the live map rather than a copy, so callers see later additions.
     */
    public SparseIntArray getButtonViewIds() {
        return buttonViewIds;
    }

    /**
     * The listener captures the action, isAction and intent at bind time; updateButton rebinds it
     * with fresh values.
     */
    private void bindClickListener(View view, Bundle action, boolean isAction, Intent activityIntent) {
        view.setOnClickListener(v -> postCardClick(isAction, action, activityIntent, v));
    }

    /**
     * Half of what remains after the title, the button row and the vertical margins; the info area
     * uses the upper half. Example: card 600, header 80, buttons 100, margins 20 and 20 give
     * (600-80-100-20-20)/2 = 190. A small card can make this negative.
     */
    private int getHalfContentHeight() {
        return (cardHeight - headerHeight - buttonHeight - topMargin - bottomMargin) / 2;
    }

    /**
     * Integer codes compared against the bundle's "infoImageStyle" value; getStyleValue returns a
     * constant's code.
     */
    private enum InfoImageStyle {
        IMAGE(0),
        ICON(1),
        ROUND(2);

        private int value = 0;

        InfoImageStyle(int value) {
            this.value = value;
        }

        static int getStyleValue(InfoImageStyle infoImageStyle) {
            return infoImageStyle.getValue();
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Codes compared against a button's "style" value in createButtonIcon and createButtonsLayout.
     * A value matching none of them ends in wrapIconView's plain image.
     */
    private enum ButtonStyle {
        CHIPS(0),
        ROUND(1),
        WIDGET(2),
        IMAGE(3);

        private int value = 0;

        ButtonStyle(int value) {
            this.value = value;
        }

        static int getStyleValue(ButtonStyle buttonStyle) {
            return buttonStyle.getValue();
        }

        public int getValue() {
            return value;
        }
    }
}
