/*
 * Builds a tip card shown inside the map card area, with a title, an optional icon, a scrollable
 * message, a check box and confirm and cancel buttons. It reports which button was pressed,
 * together with the check box state, to a TipViewCallBack. onFinishInflate runs initViews to find
 * the children and size the content from the map card rectangle, then binds clicks and registers
 * for configuration, theme and motion-blur updates; release undoes those registrations. The int
 * style picks one of two looks: 1 selects the small-window strings, the icon and a left-aligned
 * title, and any other value gives the centered emphasize look. Key dispatch is intercepted to
 * move focus from this card to the map card list or to the rocker.
 */
package com.huawei.draleria.launcher.mapwindowcard;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.ConfigurationStatusManager;
import app.display6.CarDisplayUtils;
import app.util3.DraleRiaLog;
import app.utils.MapCardUtils;

import car.input.RockerUtils;
import car.input.ViewInfo2;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.listener.ConfigurationCallbacks;
import com.huawei.draleria.base.listener.ThemeCallBack;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.common.carfocus.baseview.LauncherRecyclerView;
import com.huawei.hicar.common.ui.motionblur.CardMotionBlurManager;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.uikit.car.hwbutton.widget.HwButton;
import com.huawei.uikit.car.hwcheckbox.widget.HwCheckBox;
import com.huawei.uikit.hwcommon.drawable.HwFocusedOutlineDrawable;
import com.huawei.uikit.hwcommon.drawable.HwOutlineDrawable;

import huawei.android.widget.ImageView;

import java.util.Locale;
import java.util.Optional;
import com.huawei.hicar.common.ui.motionblur.BlurConstant$ClientType;

public class FreeFormTipView extends LinearLayout implements ConfigurationCallbacks, ThemeCallBack {
    private static final String TAG = ":FreeFormTipView: ";

    /**
     * Look selector. Only the value 1 is tested, and every other value gets the default look. It
     * starts at 0, so setStyle(0) on a fresh view returns early without touching any view.
     */
    private int style;

    private TipViewCallBack callback;

    private TextView titleText;

    private TextView contentText;

    private LinearLayout buttonContainer;

    private LinearLayout buttonLayout;

    private LinearLayout contentLayout;

    private ImageView titleIcon;

    private HwButton confirmButton;

    private HwButton cancelButton;

    private HwCheckBox checkBox;

    /**
     * Car display context, set in initViews and replaced on each theme change. When it is absent,
     * initViews stops before any lookup or sizing.
     */
    private Context context;

    /**
     * Form height threshold. At or above it, initViews applies updateItemStyle and
     * updateScrollHeight uses the second button height.
     */
    private int limitHeight;

    /**
     * Bottom spacing added to the check box height in updateScrollHeight. initViews sets it to
     * margin_l, and updateItemStyle overwrites it with the tip-view margin for tall forms.
     */
    private int margin;

    /**
     * Focused child and its foreground, saved when the window loses focus and handed to
     * CarKnobUtils to restore. Both are cleared once CarKnobUtils reports a reset.
     */
    private View lastFocusView = null;

    private Drawable lastFocusForeground = null;

    /**
     * Message used only by style 1; null or empty falls back to a built-in string.
     */
    private String scrollText;

    /**
     * Map card bounds from MapCardUtils. Every sizing step reads it, so initViews skips sizing
     * when it is null.
     */
    private Rect formRect;

    /**
     * Acts only in landscape on DPAD_LEFT and never consumes the event, so the key still reaches
     * the normal dispatch afterwards.
     */
    private void handleLeftKey(KeyEvent event, int focusViewId) {
        if (CarDisplayUtils.isLandscape() && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            // True when the message can move in either direction; a null text view counts as not
            // scrollable.
            boolean isScrollText = contentText == null ? false : contentText.canScrollVertically(1)
                    || contentText.canScrollVertically(-1);
            // move last card
            if (focusViewId == R.id.app_card_check_box && isScrollText) {
                return;
            }
            View carView = CarApplication.getLauncherRootView().orElse(null);
            if (carView == null || carView.findViewById(R.id.map_card_view) == null) {
                DraleRiaLog.info(TAG, "null card view");
                return;
            }
            LauncherRecyclerView mapCardView = carView.findViewById(R.id.map_card_view);
            // The list is made non-focusable whether or not focus is moved to one of its items
            // below.
            mapCardView.setFocusable(false);
            View lastFocusView = mapCardView.getLastFocusView().orElse(null);
            // Focus returns to the list's last focused item only when the map card sits at the
            // bottom position and such an item exists; otherwise focus stays where it is.
            boolean isFocused = MapCardPositionMgr.getInstance().isPositionBottom()
                    && lastFocusView != null;
            if (isFocused) {
                DraleRiaLog.info(TAG, "set current page left last.");
                lastFocusView.requestFocus();
            }
        }
    }

    /**
     * Portrait only: a DPAD_RIGHT press on the cancel button moves the rocker right by 20 and is
     * consumed. Releases and other keys are not consumed.
     */
    private boolean handleRightKey(KeyEvent event) {
        boolean isConsumed = !CarDisplayUtils.isLandscape() && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT;
        if (isConsumed) {
            RockerUtils.moveRockerRight(20);
        }
        return isConsumed;
    }

    /**
     * Converts 960 dp and 477 dp to pixels with rounding; for example, density 1.5 gives 1440 and
     * 716 px. Returns true for a raw display narrower than the first value and taller than the
     * second.
     */
    private boolean isLargeScreen() {
        int widthThreshold960Dp = (int) (CarDisplayUtils.getCarDisplayDensity() * 960 + 0.5f);
        int heightThreshold477Dp = (int) (CarDisplayUtils.getCarDisplayDensity() * 477 + 0.5f);
        return CarDisplayUtils.getRawWidth() < widthThreshold960Dp
                && CarDisplayUtils.getRawHeight() > heightThreshold477Dp;
    }

    /**
     * Sets the button's LinearLayout params. Style 1 on a large screen gets full width and a top
     * gap, so the buttons stack; otherwise the button gets zero width and a start margin for the
     * horizontal row. Params of any other type are left unchanged.
     */
    private void setButtonFullParams(HwButton button) {
        ViewGroup.LayoutParams cancelButtonLayoutParams = button.getLayoutParams();
        if (cancelButtonLayoutParams != null
                && cancelButtonLayoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearButtonParams = (LinearLayout.LayoutParams)
                    cancelButtonLayoutParams;
            if (style == 1 && isLargeScreen()) {
                linearButtonParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                linearButtonParams.setMarginStart(0);
                linearButtonParams.topMargin = getResources().getDimensionPixelSize(
                        R.dimen.free_form_tip_view_dimen);
            } else {
                linearButtonParams.width = 0;
                linearButtonParams.setMarginStart(getResources().getDimensionPixelSize(
                        R.dimen.free_form_tip_view_margin_start));
                linearButtonParams.topMargin = 0;
            }
        }
    }

    /**
     * Caps the message height so that the title, buttons, paddings and check box fit in the form.
     * For example, form 600, title 60, button 80, padding 2×20, button gap 16, and check box 40
     * plus margin 24 give 600-60-80-40-16-64 = 340 px. Needs formRect, contentText and context to
     * be non-null.
     */
    private void updateScrollHeight() {
        int titleHeight = context.getResources().getDimensionPixelSize(R.dimen.free_form_tip_view_title_height);
        int contentPadding = context.getResources().getDimensionPixelSize(R.dimen.free_form_tip_view_content_padding)
                * 2;
        int buttonTopMargin = context.getResources().getDimensionPixelSize(R.dimen.nav_client_card_mgr_icon_side);
        int buttonHeight;
        // Forms shorter than limitHeight use the first button height; all others use the second.
        if (formRect.height() < limitHeight) {
            buttonHeight = context.getResources().getDimensionPixelSize(R.dimen.free_form_tip_view_button_height);
        } else {
            buttonHeight = context.getResources().getDimensionPixelSize(R.dimen.free_form_tip_view_button_height_2);
        }
        int checkBoxHeight = context.getResources().getDimensionPixelSize(R.dimen.margin_l)
                + margin;
        int maxHeight = formRect.height() - titleHeight - buttonHeight - contentPadding
                - buttonTopMargin - checkBoxHeight;
        contentText.setMaxHeight(maxHeight);
        // The movement method lets the text view scroll its own content within the capped height.
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        CarKnobUtils.applyCustomFocusDrawable(getContext(), contentText,
                context.getResources().getDimensionPixelSize(R.dimen.base_linear_layout_radius), true,
                false);
        // Posted so that the scroll check runs after the new max height has had a chance to take
        // effect.
        postUpdateScroll();
        DraleRiaLog.info(TAG, "scrollView max height is: " + maxHeight);
    }

    /**
     * Makes the message focusable only when it can scroll, so the knob skips text that has nothing
     * to scroll. Scrollable text also gets an accent outline foreground with the card corner
     * radius.
     */
    private void updateScrollFocus() {
        if (!contentText.canScrollVertically(1) && !contentText.canScrollVertically(-1)) {
            contentText.setFocusable(false);
        } else {
            contentText.setFocusable(true);
            HwOutlineDrawable contentOutlineDrawable = new HwFocusedOutlineDrawable(getContext(),
                    null, contentText, contentText, true);
            contentOutlineDrawable.setOutlineColor(
                    getContext().getColor(R.color.emui_accent));
            contentOutlineDrawable.setOutlineRadius(context.getResources()
                    .getDimensionPixelSize(R.dimen.base_linear_layout_radius));
            contentText.setForeground(contentOutlineDrawable);
        }
    }

    private void postUpdateScroll() {
        if (contentText != null) {
            contentText.post(this::updateScrollFocus);
        } else {
            DraleRiaLog.warn(TAG, "scroll view is null");
        }
    }

    /**
     * Used only for forms at or above limitHeight. Switches margin to the tip-view value, which
     * updateScrollHeight then reads, and sets the button container's bottom margin. Gives both
     * buttons uniform auto-size text between the min and max sizes in 1 px steps, and fixed pixel
     * sizes to the check box, message and title.
     */
    private void updateItemStyle() {
        margin = context.getResources().getDimensionPixelSize(R.dimen.free_form_tip_view_margin);
        ViewGroup.LayoutParams layoutParams = buttonContainer.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams)
                    layoutParams;
            contentLayoutParams.setMargins(0, 0, 0, margin);
        }
        buttonContainer.setLayoutParams(layoutParams);
        confirmButton.setAutoSizeTextTypeUniformWithConfiguration(
                getResources().getDimensionPixelSize(R.dimen.free_form_tip_button_min_text_size),
                getResources().getDimensionPixelSize(R.dimen.free_form_tip_button_max_text_size),
                1, TypedValue.COMPLEX_UNIT_PX);
        cancelButton.setAutoSizeTextTypeUniformWithConfiguration(
                getResources().getDimensionPixelSize(R.dimen.free_form_tip_button_min_text_size),
                getResources().getDimensionPixelSize(R.dimen.free_form_tip_button_max_text_size),
                1, TypedValue.COMPLEX_UNIT_PX);
        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimension(R.dimen.free_form_tip_button_max_text_size));
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimension(R.dimen.free_form_tip_button_max_text_size));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimensionPixelSize(R.dimen.free_form_tip_view_text_size));
        DraleRiaLog.info(TAG, "update item style success");
    }

    /**
     * Does nothing when a button view or the confirm params are missing. Style 1 on a large screen
     * lays the buttons out vertically with a full-width confirm button; every other case is
     * horizontal with zero width.
     */
    private void updateButtons() {
        if (buttonLayout == null || confirmButton == null || cancelButton == null) {
            return;
        }
        ViewGroup.LayoutParams params = confirmButton.getLayoutParams();
        if (params == null) {
            return;
        }
        setButtonFullParams(cancelButton);
        // The buttons are shown in every style.
        buttonContainer.setVisibility(View.VISIBLE);
        if (style == 1 && isLargeScreen()) {
            buttonLayout.setOrientation(LinearLayout.VERTICAL);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            params.width = 0;
        }
        // The color steps need the display context; the layout changes above still apply without
        // it.
        if (context == null) {
            DraleRiaLog.warn(TAG, "car context is null");
            return;
        }
        if (style == 1) {
            confirmButton.setTextColor(context.getColor(R.color.emui_text_primary));
            confirmButton.setBackground(
                    context.getDrawable(R.drawable.free_form_tip_view_background));
        } else {
            // set with other style
            confirmButton.setTextColor(context.getColor(
                    com.huawei.uikit.hwbutton.R.color.hwbutton_selector_text_emphasize_emui));
            confirmButton.setBackground(context.getDrawable(
                    com.huawei.uikit.hwbutton.R.drawable.hwbutton_emphasize_emui));
        }
    }

    /**
     * Must run after inflation because it finds children by id. A missing context returns before
     * any lookup, so every view field stays null. A missing formRect keeps the lookups but skips
     * sizing. Order matters: updateItemStyle changes margin before updateScrollHeight reads it.
     */
    private void initViews() {
        context = CarDisplayUtils.getCarDisplayContext().orElse(null);
        if (context == null) {
            DraleRiaLog.warn(TAG, "can not get car context.");
            return;
        }
        formRect = MapCardUtils.getMapCardSize(context).orElse(null);
        contentLayout = findViewById(R.id.app_card_content_layout);
        buttonContainer = findViewById(R.id.app_card_button_container);
        confirmButton = findViewById(R.id.app_card_confirm_button);
        buttonLayout = findViewById(R.id.dialog_button_layout);
        cancelButton = findViewById(R.id.app_card_cancel_button);
        checkBox = findViewById(R.id.app_card_check_box);
        contentText = findViewById(R.id.app_card_tip_text);
        titleText = findViewById(R.id.app_card_header_text);
        titleIcon = findViewById(R.id.app_card_header_icon);
        limitHeight = context.getResources().getDimensionPixelSize(R.dimen.free_form_tip_view_limit_height);
        margin = context.getResources().getDimensionPixelSize(R.dimen.margin_l);
        if (formRect == null) {
            DraleRiaLog.warn(TAG, "can not get form rect");
            return;
        }
        updateContentSize();
        if (formRect.height() >= limitHeight) {
            updateItemStyle();
        }
        DraleRiaLog.info(TAG, "limit height is: " + limitHeight +
                ", form height is: " + formRect.height());
        updateScrollHeight();
    }

    /**
     * Width is 75% of the form, clamped to the min/max dimens, then capped at the form width minus
     * both paddings; height is the form height minus both paddings. For example, form 1000×600,
     * padding 20, min 400 and max 700 give 750 → 700, which is under 960, so 700×560.
     */
    private void updateContentSize() {
        if (!(contentLayout.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            DraleRiaLog.warn(TAG, "wrong layout params");
            return;
        }
        int formWidth = formRect.width();
        int minWidth = context.getResources().getDimensionPixelSize(
                R.dimen.free_form_tip_view_min_width);
        int maxWidth = context.getResources().getDimensionPixelSize(
                R.dimen.free_form_tip_view_max_width);
        int paddingWidth = formWidth - context.getResources().getDimensionPixelSize(
                R.dimen.free_form_tip_view_content_padding) * 2;
        float widthRate = 0.75f;
        int contentWidth = (int) (formWidth * widthRate);
        int layoutWidth = Math.min(Math.min(Math.max(contentWidth, minWidth),
                maxWidth), paddingWidth);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                contentLayout.getLayoutParams();
        layoutParams.width = layoutWidth;
        layoutParams.height = formRect.height() - context.getResources().getDimensionPixelSize(
                R.dimen.free_form_tip_view_content_padding) * 2;
        contentLayout.setLayoutParams(layoutParams);
        DraleRiaLog.info(TAG, "content width is: " + layoutWidth + ", max content wifth is: "
                + maxWidth);
    }

    /**
     * Refreshes all five labels from the current style, skipping any null view. It is called from
     * setStyle and after a locale change, so new scroll text shows only after one of these.
     */
    private void updateTexts() {
        if (context == null) {
            DraleRiaLog.warn(TAG, "car context is null");
            return;
        }
        if (titleText != null) {
            titleText.setText(getTitleText());
        }
        if (contentText != null) {
            contentText.setText(getScrollText());
        }
        if (checkBox != null) {
            checkBox.setText(CarApplication.getAppContext()
                    .getString(R.string.free_form_tip_view_string_5));
        }
        if (confirmButton != null) {
            confirmButton.setText(getButtonConfirmText());
        }
        if (cancelButton != null) {
            cancelButton.setText(getButtonCancelText());
        }
    }

    private void bindClickListeners() {
        // Both buttons share onButtonClick, which tells them apart by view id.
        View.OnClickListener clickListener = this::onButtonClick;
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    /**
     * 将按钮点击和勾选状态回调给业务
     */
    private void onButtonClick(View view) {
        if (callback == null) {
            DraleRiaLog.warn(TAG, "callback not set");
            return;
        }
        // Any click that does not come from the confirm id is reported as cancel.
        if (view.getId() == R.id.app_card_confirm_button) {
            callback.onTipConfirmClick(checkBox.isChecked());
        } else {
            callback.onTipCancelClick(checkBox.isChecked());
        }
    }

    /**
     * Style 1 switches the confirm, cancel and title strings to their small-window variants.
     */
    private String getButtonConfirmText() {
        return CarApplication.getAppContext().getString(
                style == 1
                        ? R.string.free_form_tip_confirm_small_window : R.string.free_form_tip_confirm);
    }

    private String getButtonCancelText() {
        return CarApplication.getAppContext().getString(
                style == 1
                        ? R.string.free_form_tip_title_small_window
                        : R.string.recommend_connect_car_fragment_string_2);
    }

    private String getTitleText() {
        return CarApplication.getAppContext().getString(
                style == 1
                        ? R.string.free_form_tip_view_string_2 : R.string.free_form_tip_view_string);
    }

    /**
     * Custom scroll text applies only to style 1; other styles always show the fixed string and
     * ignore setScrollText.
     */
    private String getScrollText() {
        if (style == 1) {
            return TextUtils.isEmpty(scrollText)
                    ? CarApplication.getAppContext().getString(R.string.free_form_tip_view_string_4)
                    : scrollText;
        }
        return CarApplication.getAppContext().getString(R.string.free_form_tip_view_string_3);
    }

    /**
     * Routes keys by the focused child's id: the cancel button goes to handleRightKey, and the
     * check box or message goes to handleLeftKey, which never consumes. Returns false when no
     * child has focus or another child is focused.
     */
    private boolean handleKeyEvent(KeyEvent event) {
        if (event == null) {
            DraleRiaLog.warn(TAG, "event is null");
            return false;
        }
        boolean isConsumed = false;
        if (findFocus() == null) {
            DraleRiaLog.warn(TAG, "no need handle");
            return isConsumed;
        } else if (findFocus().getId() == R.id.app_card_cancel_button) {
            isConsumed = handleRightKey(event);
        } else if (findFocus().getId() == R.id.app_card_check_box
                || findFocus().getId() == R.id.app_card_tip_text) {
            handleLeftKey(event, findFocus().getId());
        }
        return isConsumed;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A consumed key stops here; every other key continues through the normal dispatch.
        if (handleKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 释放所有资源，解绑所有listener
     */
    public void release() {
        // Counterpart of the registrations in onFinishInflate. With callback cleared, later clicks
        // only log a warning.
        callback = null;
        ConfigurationStatusManager.getInstance().unregisterCallback(this);
        ThemeConfigManager.getInstance().removeThemeCallback(this);
        CardMotionBlurManager.getInstance().unbindView(this,
                BlurConstant$ClientType.WINDOW_CARD.toString());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initViews runs first so bindClickListeners finds the button fields set.
        initViews();
        bindClickListeners();
        ConfigurationStatusManager.getInstance().registerCallback(this);
        ThemeConfigManager.getInstance().addThemeCallback(this);
        CardMotionBlurManager.getInstance().bindView(this,
                BlurConstant$ClientType.WINDOW_CARD.toString());
    }

    @Override
    public void onLocalChanged() {
        DraleRiaLog.info(TAG, "onLocalChanged");
        // Direction follows the default locale; any result other than RTL becomes LTR.
        int newDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                == View.LAYOUT_DIRECTION_RTL ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR;
        setLayoutDirection(newDirection);
        updateTexts();
    }

    @Override
    public void onThemeModeChanged(boolean isDarkMode) {
        DraleRiaLog.info(TAG, "theme changed");
        // Reloads the display context so colors and drawables resolve for the new theme; without a
        // context nothing changes.
        Optional<Context> carContext = CarDisplayUtils.getCarDisplayContext();
        if (!carContext.isPresent()) {
            DraleRiaLog.warn(TAG, "car context is null");
            return;
        }
        context = carContext.get();
        int title = context.getColor(R.color.emui_text_primary);
        if (titleText != null) {
            titleText.setTextColor(title);
        }
        if (contentText != null) {
            contentText.setTextColor(title);
        }
        if (checkBox != null) {
            checkBox.setTextColor(title);
        }
        if (confirmButton != null) {
            if (style == 1) {
                confirmButton.setTextColor(title);
                confirmButton.setBackground(
                        context.getDrawable(R.drawable.free_form_tip_view_background));
            } else {
                // set with other style
                confirmButton.setTextColor(context.getColor(
                        com.huawei.uikit.hwbutton.R.color.hwbutton_selector_text_emphasize_emui));
                confirmButton.setBackground(context.getDrawable(
                        com.huawei.uikit.hwbutton.R.drawable.hwbutton_emphasize_emui));
            }
        }
        // The cancel button uses the tip background in every style.
        if (cancelButton != null) {
            cancelButton.setTextColor(title);
            cancelButton.setBackground(
                    context.getDrawable(R.drawable.free_form_tip_view_background));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Focus is saved only when the window loses focus while this view holds it; otherwise the
        // values saved earlier are passed on.
        if (!hasWindowFocus && hasFocus()) {
            lastFocusView = findFocus();
            lastFocusForeground = lastFocusView == null ? null : lastFocusView.getForeground();
        }
        ViewInfo2 viewInfo = new ViewInfo2(hasWindowFocus, this, lastFocusView,
                lastFocusForeground);
        boolean isReset = CarKnobUtils.onWindowFocusChanged(getContext(), TAG, viewInfo);
        if (isReset) {
            lastFocusView = null;
            lastFocusForeground = null;
        }
    }

    /**
     * 设置样式，并同步到标题、图标、按钮和文本
     */
    public void setStyle(int style) {
        // Returns when the value is unchanged, so views are touched only on a real change; each
        // change also unchecks the check box.
        if (this.style == style) {
            return;
        }
        this.style = style;
        if (checkBox != null) {
            checkBox.setChecked(false);
        }
        if (titleIcon != null) {
            titleIcon.setVisibility(
                    this.style == 1 ? View.VISIBLE : View.GONE);
        }
        if (titleText != null) {
            titleText.setGravity(this.style == 1
                    ? Gravity.LEFT : Gravity.CENTER_HORIZONTAL);
            titleText.setTextAlignment(this.style == 1
                    ? View.TEXT_ALIGNMENT_TEXT_START : View.TEXT_ALIGNMENT_CENTER);
        }
        // Button layout is updated before the texts, and both read the new style.
        updateButtons();
        updateTexts();
    }

    /**
     * 设置按钮点击回调
     */
    public void setTipViewClickParam(TipViewCallBack callback) {
        // A null callback is rejected and leaves any earlier callback in place.
        if (callback == null) {
            DraleRiaLog.warn(TAG, "invalid param");
            return;
        }
        this.callback = callback;
        DraleRiaLog.info(TAG, "set param success");
    }

    public FreeFormTipView(Context context) {
        this(context, null);
    }

    public FreeFormTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FreeFormTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FreeFormTipView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public String getCurrentName() {
        // Identifies this callback by its full class name.
        return getClass().getName();
    }

    public void setTitleIcon(Drawable drawable) {
        // Ignored when the icon view was not found or the drawable is null; the icon's visibility
        // is set only by setStyle.
        if (titleIcon != null && drawable != null) {
            titleIcon.setImageDrawable(drawable);
        }
    }

    public void setScrollText(String text) {
        // Only stored; the text appears on the next updateTexts while style is 1.
        scrollText = text;
    }
}
