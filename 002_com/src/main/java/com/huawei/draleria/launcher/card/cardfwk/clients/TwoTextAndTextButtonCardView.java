/*
 * Renders a remote card with an optional info image, a main text, a sub text and up to two text
 * buttons, in one of three layouts chosen by the card's shape. After initLayout binds the child
 * views, each updateViews pass reads the bundle built by the data client, fills the texts and
 * image, then binds the buttons from its "buttons" array. A button whose "action" bundle is
 * non-empty sends that action, tagged with the card id, back through ThirdAppControllerUtil.
 * Otherwise the button starts its "activityIntent", limited to the package captured from the
 * client at construction.
 */
package com.huawei.draleria.launcher.card.cardfwk.clients;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.cardfwk.base.BaseNewDrasaFenView;
import com.huawei.draleria.launcher.util.ThirdAppControllerUtil;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.uikit.car.hwbutton.widget.HwButton;
import com.huawei.uikit.hwbutton.R;

import app.display6.CarDisplayUtils;
import app.thread.TaskExecutor;
import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import java.util.Optional;

/**
 * 支持文本和文本按钮，支持最多2个按钮
 */
public class TwoTextAndTextButtonCardView extends BaseNewDrasaFenView {
    private static final String TAG = "TwoTextAndTextButtonCardView ";

    /**
     * cardId and packageName are copied once from the client in the constructor; with a null
     * client packageName stays empty, which makes every intent button fail the package check.
     */
    private int cardId;

    private String packageName = "";

    private ImageView infoImageView;

    private TextView mainTextView;

    private TextView subTextView;

    private HwButton firstButton;

    private HwButton secondButton;

    private LinearLayout buttonLayout;

    public TwoTextAndTextButtonCardView(@NonNull Context context, AbstractDrasaFenDataClient cardDataClient,
            DefaultCardLayoutAttr layoutAttr) {
        super(context, cardDataClient, layoutAttr);
        if (cardDataClient != null) {
            cardId = cardDataClient.getCardId();
            packageName = cardDataClient.getPackageName();
        }
    }

    /**
     * Both focus-entry helpers return empty while the button row is GONE, so focus skips this
     * card's buttons.
     */
    @Override
    protected Optional<View> findFocusedChildFirst() {
        if (isButtonLayoutHidden()) {
            return Optional.empty();
        }
        return Optional.ofNullable(firstButton);
    }

    @Override
    protected Optional<View> findFocusedChildLast() {
        if (isButtonLayoutHidden()) {
            return Optional.empty();
        }
        if (secondButton != null && secondButton.getVisibility() == View.VISIBLE) {
            return Optional.ofNullable(secondButton);
        }
        return Optional.ofNullable(firstButton);
    }

    @Override
    protected int getLayoutResId() {
        if (isWideLayout()) {
            return R.layout.remote_card_view_wide_43;
        } else if (isCompactHeight()) {
            return R.layout.remote_card_view_43;
        } else {
            return R.layout.remote_card_view_169;
        }
    }

    @Override
    protected void initLayout() {
        // The child lookups run after the base class sets up the layout, and adjustButtonHeight
        // comes last because it resizes the two buttons just bound and reads contentLayout
        // padding.
        super.initLayout();

        infoImageView = findViewById(R.id.info_image_view);
        mainTextView = findViewById(R.id.main_text_view);
        subTextView = findViewById(R.id.sub_text_view);
        firstButton = findViewById(R.id.first_button);
        secondButton = findViewById(R.id.second_button);
        buttonLayout = findViewById(R.id.button_layout);

        adjustButtonHeight();
    }

    @Override
    public boolean isFirstFocusView() {
        if (isButtonLayoutHidden()) {
            return false;
        }
        return firstButton != null && firstButton.hasFocus();
    }

    @Override
    public boolean isLastFocusView() {
        // 如果按钮布局隐藏，不存在末位焦点
        if (isButtonLayoutHidden()) {
            return false;
        }
        if (secondButton != null && secondButton.getVisibility() == VISIBLE) {
            return secondButton.hasFocus();
        }
        return firstButton != null && firstButton.hasFocus();
    }

    @Override
    protected void updateViews(Bundle cardStyle, boolean isJustAlpha) {
        super.updateViews(cardStyle, isJustAlpha);

        Bundle cardBundle = getCardBundle();
        if (cardBundle == null) {
            return;
        }

        // A null main text, and likewise a null sub text below, leaves the text from an earlier
        // update in place rather than clearing it.
        final String mainText = BundleUtils2.getString(cardBundle, "mainText", (String) null);
        if (mainText != null) {
            mainTextView.setText(mainText);
        }
        // Only layouts that contain an info image give the main text a fixed primary colour.
        // Layouts without one let the image loader style it from the bundle.
        if (infoImageView != null) {
            mainTextView.setTextColor(
                    appContext.getColor(com.huawei.draleria.deviceai.R.color.emui_color_text_primary));
            updateInfoImage(cardBundle);
        } else {
            imageLoader.applyTextColor(cardBundle, mainTextView);
        }
        final String subText = BundleUtils2.getString(cardBundle, "subText", (String) null);
        if (subText != null) {
            subTextView.setText(BundleUtils2.getString(cardBundle, "subText", ""));
        }
        subTextView.setTextColor(appContext.getColor(com.huawei.draleria.deviceai.R.color.emui_color_text_secondary));
        updateButtons(cardBundle);
    }

    private void updateInfoImage(Bundle cardBundle) {
        final Optional<Context> carDisplayContext = CarDisplayUtils.getCarDisplayContext();
        final Bitmap infoImage = imageLoader.getTurnImage(cardBundle);
        // Without a bitmap the method returns before touching the view, so the previously shown
        // image stays.
        if (infoImage == null) {
            return;
        }

        final int infoImageStyle = BundleUtils2.getInt(cardBundle, "infoImageStyle");
        DraleRiaLog.debug(TAG, "updateInfoImage infoImageStyle " + infoImageStyle);
        // Style 1 hands the bitmap to the image loader untinted. The data client defaults the style
        // to 0, which takes the tinted path below.
        if (infoImageStyle == 1) {
            imageLoader.applyBitmapToView(cardBundle, infoImageView, infoImage);
            return;
        }

        // The tinted path needs the car display context for the foreground colour; without it the
        // image is left unchanged.
        if (!carDisplayContext.isPresent()) {
            DraleRiaLog.warn(TAG, "updateInfoImage carContext is null");
            return;
        }

        // 加载图片
        infoImageView.setColorFilter(
                carDisplayContext.get().getColor(com.huawei.draleria.deviceai.R.color.emui_color_fg));
        // Dark mode shows the tinted image at full opacity, light mode at 0.9.
        infoImageView.setAlpha(ThemeConfigManager.getInstance().isDarkMode() ? 1.0f : 0.9f);
        infoImageView.setImageBitmap(infoImage);
    }

    private void runCardAction(boolean isCardAction, Bundle action, Bundle button, View view) {
        // Replaces any earlier click listener on the view, so re-binding on each update does not
        // stack handlers; the click only submits handleCardAction to TaskExecutor and returns.
        view.setOnClickListener(v -> TaskExecutor.getInstance()
                .submit(() ->
                        handleCardAction(isCardAction, action, button)));
    }

    private void handleCardAction(boolean isCardAction, Bundle action, Bundle button) {
        DraleRiaLog.debug(TAG, "Click card button, isAction = " + isCardAction + ", mPkgName="
                + packageName);
        // Card actions go back to the card's package as a callback carrying the action bundle,
        // which bindButton has tagged with cardId.
        if (isCardAction) {
            ThirdAppControllerUtil.callBack(packageName, action, "DraleRiaCallBack");
        } else {
            Intent button_pi = getIntentOrEmpty(button, "activityIntent");
            // An intent naming another package is dropped here, before any of its fields are
            // changed.
            if (!isTargetInCardPackage(button_pi)) {
                DraleRiaLog.warn(TAG, "button intent target is outside card package");
                return;
            }
            // Clearing the selector and pinning an implicit intent to the card package keep
            // resolution inside that package; removing the URI grant flags stops the launch from
            // passing read or write access to URIs the intent carries.
            button_pi.setSelector(null);
            if (button_pi.getComponent() == null) {
                button_pi.setPackage(packageName);
            }
            button_pi.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
            // NEW_TASK lets the activity start from the view's context even when that context is
            // not an activity.
            button_pi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CarDisplayUtils.startActivitySafely(getContext(), button_pi);
        }
    }

    private boolean isTargetInCardPackage(Intent intent) {
        if (intent == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        ComponentName component = intent.getComponent();
        // An explicit component's package wins over the intent's package; for example component
        // com.a/.Main with card package com.a passes, while com.b/.Main fails even if the intent's
        // package says com.a.
        String targetPackage = component != null ? component.getPackageName() : intent.getPackage();
        // An intent with neither component nor package counts as inside; handleCardAction then
        // pins it with setPackage.
        return targetPackage == null || targetPackage.equals(packageName);
    }

    private void bindButton(HwButton button, Bundle buttonBundle) {
        // 设置卡片按钮 Text
        button.setText(BundleUtils2.getString(buttonBundle, "text", ""));
        // 设置卡片按钮 Action
        Bundle action = BundleUtils2.getBundleOrEmpty(buttonBundle, "action");
        // An empty or missing action bundle selects the activity-intent path; cardId is only added
        // to non-empty actions.
        final boolean isCardAction = !action.isEmpty();
        if (isCardAction) {
            action.putInt("cardId", cardId);
        }
        runCardAction(isCardAction, action, buttonBundle, button);
    }

    private void applyButtonStyle(HwButton button) {
        if (button == null || appContext == null) {
            return;
        }
        button.setBackground(appContext.getDrawable(R.drawable.hwbutton_default_small_emui));
        button.setTextColor(appContext.getColor(com.huawei.draleria.deviceai.R.color.emui_color_text_primary));
        button.setFocusedDrawable(appContext.getDrawable(R.drawable.hwbutton_focused_outer_stroke_small));
    }

    private void updateButtons(Bundle cardBundle) {
        Parcelable[] buttons = BundleUtils2.getParcelableArray(cardBundle, "buttons");
        // With no buttons the row is hidden and the method returns early, leaving the second
        // button's visibility as it was.
        if (buttons == null || buttons.length == 0) {
            DraleRiaLog.warn(TAG, "get buttons from bundle ret null!");
            if (buttonLayout != null) {
                buttonLayout.setVisibility(View.GONE);
            }
            return;
        }

        // The row is shown again when buttons return after an earlier update hid it.
        if (isButtonLayoutHidden()) {
            buttonLayout.setVisibility(VISIBLE);
        }

        // 初始化第一个按钮，设置第一个按钮文本，配置点击事件
        Parcelable firstButton = buttons[0];
        // A first entry that is not a Bundle skips binding, so the button keeps its earlier text
        // and listener, but it is still styled.
        if (firstButton instanceof final Bundle button) {
            // 设置卡片按钮 Text
            bindButton(this.firstButton, button);
        }

        applyButtonStyle(this.firstButton);

        if (buttons.length <= 1) {
            // In non-wide layouts the first button's down and right focus links point at the
            // second button only while that button is shown; a single button clears them so focus
            // does not move to a hidden view.
            if (!isWideLayout()) {
                this.firstButton.setNextFocusDownId(View.NO_ID);
                this.firstButton.setNextFocusRightId(View.NO_ID);
            }
            secondButton.setVisibility(View.GONE);
            return;
        }

        if (!isWideLayout()) {
            this.firstButton.setNextFocusDownId(R.id.second_button);
            this.firstButton.setNextFocusRightId(R.id.second_button);
        }
        secondButton.setVisibility(View.VISIBLE);

        // 初始化第二个按钮，设置第二个按钮文本，配置点击事件
        Parcelable secondButton = buttons[1];
        // Entries after index 1 are ignored.
        if (secondButton instanceof final Bundle button) {
            // 设置卡片按钮 Text
            bindButton(this.secondButton, button);
        }

        applyButtonStyle(this.secondButton);
    }

    private void setButtonHeight(HwButton button, int height) {
        ViewGroup.LayoutParams layoutParameters = button.getLayoutParams();
        layoutParameters.height = height;
        button.setLayoutParams(layoutParameters);
    }

    /**
     * Shrinks both buttons equally when the two of them plus the spacing would not fit the card's
     * content height. It never enlarges them, and it runs once from initLayout using mCardHeight
     * as it stands then.
     */
    private void adjustButtonHeight() {
        if (isWideLayout()) {
            return;
        }

        // Compact-height cards lose an extra fixed offset from the usable height.
        int cardHeightAdjustment = isCompactHeight() ?
                getContext().getResources().getDimensionPixelOffset(R.dimen.card_compact_height_adjust) : 0;
        int availableHeight = mCardHeight - cardHeightAdjustment - contentLayout.getPaddingTop()
                - contentLayout.getPaddingBottom();
        int buttonHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.button_small_36);
        int buttonSpacing = getContext().getResources().getDimensionPixelOffset(R.dimen.button_spacing_8);
        boolean isOverHeight = (int) (buttonHeight * 2.0f + buttonSpacing) > availableHeight;
        if (isOverHeight) {
            // Each button gives up half the overflow, rounded half up: with buttons of 36, spacing
            // 8 and 70 available, the need is 80 and the overflow 10, so each button shrinks by 5
            // to 31, and 31 * 2 + 8 fits exactly.
            int offsetHeight = (int) (((int) (buttonHeight * 2.0f + buttonSpacing) - availableHeight) / 2.0f + 0.5f);
            int adjustedButtonHeight = buttonHeight - offsetHeight;

            setButtonHeight(firstButton, adjustedButtonHeight);
            setButtonHeight(secondButton, adjustedButtonHeight);
        }
    }

    /**
     * Only GONE counts as hidden, and a layout without a button row is never treated as hidden.
     */
    private boolean isButtonLayoutHidden() {
        return buttonLayout != null && buttonLayout.getVisibility() == View.GONE;
    }
}
