/*
 * Dialog body that builds its look from plain fields, which are filled in from a Bundle or a
 * locale change and then pushed to the child views. onFinishInflate creates the size calculator,
 * looks up the child views, fixes sizes and padding, and then runs updateUi. setDialogData and
 * onLocalChanged both resolve resource ids into text before calling updateUi again, which
 * reapplies every field in a fixed order and then posts focus work to the button and content
 * views. While attached, the view is registered with ConfigurationStatusManager so it receives
 * locale callbacks. onWindowFocusChanged keeps the focused child and its foreground so the knob
 * helper can restore them.
 */
package com.huawei.draleria.common.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import car.input.ViewInfo2;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.listener.ConfigurationCallbacks;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.externalapps.travel.life.view.DialogGridRecyclerView;
import com.huawei.uikit.car.hwbutton.widget.HwButton;
import com.huawei.uikit.car.hwcheckbox.widget.HwCheckBox;
import com.huawei.uikit.car.hwimageview.widget.HwImageView;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;
import com.huawei.uikit.hwcommon.drawable.HwFocusedOutlineDrawable;
import com.huawei.uikit.hwcommon.drawable.HwOutlineDrawable;

import app.config.ConfigurationStatusManager;

import app.util3.DraleRiaLog;
import app.util3.BundleUtils2;

import java.util.Locale;
import java.util.Optional;

import app.dialog.DialogSizeCalculator;

import app.display6.CarDisplayUtils;

public class DialogView extends LinearLayout implements ConfigurationCallbacks {
    private static final String TAG = "DialogView ";

    /**
     * Saved when the window loses focus while a child holds it, and handed to CarKnobUtils until
     * that call reports that it has dealt with it.
     */
    private View focusedView = null;

    private Drawable focusedForeground = null;

    private RelativeLayout checkboxLayout;

    private LinearLayout customLayout;

    private LinearLayout imageLayout;

    /**
     * Read only when there is no title: true keeps a top padding equal to the side margin, false
     * drops it to zero.
     */
    private boolean haveTitlePadding = true;

    private HwImageView imageView;

    private HwCheckBox checkBox;

    private HwTextView contentView;

    private HwButton leftButton;

    private HwButton rightButton;

    private HwTextView titleView;

    private boolean hasList;

    private boolean haveTitle;

    private String title = "";

    private String content = "";

    private String checkboxText = "";

    private String checkboxType = "";

    private String leftButtonType = "";

    private String rightButtonType = "";

    private String leftButtonText = "";

    private String rightButtonText = "";

    /**
     * Starts as the application context; updateUi replaces it with the car display context when
     * one exists, so later colour lookups use that context.
     */
    private Context appContext;

    private DialogSizeCalculator dialogSizeCalculator;

    /**
     * -1 means no image, and setImageInfo hides the image row for it.
     */
    private int imageInfo = -1;

    /**
     * Resource ids default to -1. The lookup for an id that has no resource fails, and
     * getStringById turns that into an empty string.
     */
    private int titleResId = -1;

    private int contentResId = -1;

    private int checkboxTextResId = -1;

    private int leftButtonTextResId = -1;

    private int rightButtonTextResId = -1;

    public DialogView(Context context) {
        this(context, null);
    }

    public DialogView(Context context, @Nullable AttributeSet attr) {
        this(context, attr, 0);
    }

    public DialogView(Context context, @Nullable AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        appContext = CarApplication.getAppContext();
    }

    private GradientDrawable createBackground(int color, float radius) {
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setColor(color);
        bgDrawable.setCornerRadius(radius);
        return bgDrawable;
    }

    /**
     * Returns an empty string when the id has no resource, so callers can treat empty as nothing
     * found.
     */
    private String getStringById(int strId) {
        String string = "";
        try {
            string = CarApplication.getAppContext().getString(strId);
        } catch (Resources.NotFoundException e) {
            DraleRiaLog.error(TAG, "getStringWithId, the res id not found");
        }
        return string;
    }

    /**
     * Must run before applyLayoutSize and updateUi, which dereference most of these views without
     * null checks.
     */
    private void findViews() {
        titleView = (HwTextView) findViewById(R.id.dialog_title);
        imageView = (HwImageView) findViewById(R.id.dialog_image);
        imageLayout = (LinearLayout) findViewById(R.id.dialog_image_layout);
        contentView = (HwTextView) findViewById(R.id.dialog_content);
        checkboxLayout = (RelativeLayout) findViewById(R.id.dialog_checkbox_layout);
        checkBox = (HwCheckBox) findViewById(R.id.checkbox);
        leftButton = (HwButton) findViewById(R.id.button_left);
        rightButton = (HwButton) findViewById(R.id.button_right);
        customLayout = (LinearLayout) findViewById(R.id.dialog_custom_layout);
    }

    private void requestButtonFocus() {
        leftButton.requestFocus();
        leftButton.invalidate();
    }

    /**
     * The content becomes a focus stop only when its text overflows in either direction, so the
     * knob can scroll it; it then gets an accent outline as its focus foreground. Short text stays
     * unfocusable, and focus moves past it.
     */
    private void updateContentFocus() {
        if (contentView.canScrollVertically(1) || contentView.canScrollVertically(-1)) {
            contentView.setFocusable(true);
            HwOutlineDrawable drawable = new HwFocusedOutlineDrawable(getContext(), null, contentView, contentView,
                    true);
            drawable.setOutlineColor(getContext().getColor(R.color.emui_accent));
            drawable.setOutlineRadius(getContext().getResources().getDimensionPixelSize(
                    R.dimen.emui_corner_radius_content));
            contentView.setForeground(drawable);
        } else {
            contentView.setFocusable(false);
        }
    }

    /**
     * Reapplies every stored field, so calling it again is how any change to the fields becomes
     * visible. The order matters: setCheckbox overrides the content max height set by
     * applyLayoutSize, and updateCustomLayout runs after setLayoutStyle because in list mode it
     * zeroes the padding that setLayoutStyle just set.
     */
    private void updateUi() {
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            setLayoutDirection(LAYOUT_DIRECTION_RTL);
        } else {
            setLayoutDirection(LAYOUT_DIRECTION_LTR);
        }

        // When a car display context exists, colours below are resolved against that display
        // instead of the application context.
        Optional<Context> screenContext = CarDisplayUtils.getCarDisplayContext();
        if (screenContext.isPresent()) {
            appContext = screenContext.get();
        }
        setBackground(createBackground(appContext.getColor(R.color.emui_dialog_bg),
                getResources().getDimensionPixelSize(R.dimen.emui_corner_radius_dialog)));
        setTitle(title);
        setLayoutStyle(haveTitle);
        setImageInfo(imageInfo);
        setContent(content);
        setCheckbox(checkboxText, checkboxType);
        setLeftButtonStyled(leftButtonText, leftButtonType);
        setRightButtonStyled(rightButtonText, rightButtonType);
        adjustLayoutGravity();
        updateCustomLayout();
        postFocusRequests();
    }

    private void adjustLayoutGravity() {
        LinearLayout contentLayout = findViewById(R.id.dialog_content_layout);
        // The params are copied from the current ones so that the size is kept and only the
        // gravity changes: centred when there is no title, start-aligned when there is one.
        LayoutParams llParam = new LayoutParams(contentLayout.getLayoutParams());
        if (!haveTitle) {
            llParam.gravity = Gravity.CENTER_HORIZONTAL;
        } else {
            llParam.gravity = Gravity.START;
        }
        contentLayout.setLayoutParams(llParam);
    }

    /**
     * Both calls are posted rather than run directly, so they run on a later turn of the UI
     * thread, after the current update has returned. The left button asks for focus first, which
     * makes it the default focus of the dialog.
     */
    private void postFocusRequests() {
        if (leftButton != null) {
            leftButton.post(() -> requestButtonFocus());
        }
        if (contentView != null) {
            contentView.post(() -> updateContentFocus());
        }
    }

    /**
     * In list mode the text is swapped for the custom layout and the grid is sized to the dialog
     * width less a margin on each side. For example, a width of 800 with a margin of 24 gives 800
     * - 24*2 = 752 for the grid. The margin part is skipped when either inner view is missing.
     */
    private void updateCustomLayout() {
        if (hasList) {
            setContentVisibility(GONE);
            setCustomLayoutVisibility(VISIBLE);
            setPadding(0, 0, 0, 0);
            int minSideMargin = getResources().getDimensionPixelSize(
                    R.dimen.emui_dimens_max_start);
            FrameLayout customContent = (FrameLayout) customLayout.findViewById(R.id.dialog_custom_content_layout);
            DialogGridRecyclerView griderView =
                    (DialogGridRecyclerView) customLayout.findViewById(R.id.dialog_travel_list);
            if ((customContent != null) && (griderView != null)) {
                LayoutParams customLlParams = new LayoutParams(customContent.getLayoutParams());
                customLlParams.setMarginStart(minSideMargin);
                customContent.setLayoutParams(customLlParams);
                griderView.getLayoutParams().width = dialogSizeCalculator.getDialogWidth() - minSideMargin * 2;
                griderView.refresh();
                LinearLayout outerScrollView = (LinearLayout) findViewById(R.id.dialog_custom_scroll_view);
                LayoutParams params = new LayoutParams(outerScrollView.getLayoutParams());
                params.setMargins(minSideMargin, 0, minSideMargin, 0);
                outerScrollView.setLayoutParams(params);
            }
        } else {
            setContentVisibility(VISIBLE);
            setCustomLayoutVisibility(GONE);
        }
    }

    /**
     * 应用大小尺寸设置
     */
    private void applyLayoutSize() {
        // The text area may use the dialog height minus the top spacing and the button bar. For
        // example, 600 - 48 - 80 = 472 px. setCheckbox later recomputes this value for the current
        // checkbox state.
        int maxContentHeight = dialogSizeCalculator.getDialogHeight()
                - getResources().getDimensionPixelSize(R.dimen.emui_dimens_max_top)
                - getResources().getDimensionPixelSize(
                        R.dimen.emui_dimens_btn_bar_height);
        contentView.setMaxHeight(maxContentHeight);
        // The custom area gets the full dialog height minus only the button bar, because it has no
        // top spacing.
        if (customLayout.getLayoutParams() instanceof LayoutParams) {
            LayoutParams customMatchParentLl = (LayoutParams) customLayout.getLayoutParams();
            customMatchParentLl.height = dialogSizeCalculator.getDialogHeight() - getResources().getDimensionPixelSize(
                    R.dimen.emui_dimens_btn_bar_height);
            customLayout.setLayoutParams(customMatchParentLl);
        }
        // A scrolling movement method is needed so that text longer than the max height can be
        // scrolled within the view.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        CarKnobUtils.applyCustomFocusDrawable(getContext(), contentView,
                getResources().getDimensionPixelSize(
                R.dimen.emui_corner_radius_content), true,
                        false);
        int minSize = getResources().getDimensionPixelSize(R.dimen.emui_dimens_max_start);
        setPadding(minSize, 0, minSize, 0);
        setBackground(createBackground(appContext.getColor(R.color.emui_dialog_bg),
                getResources().getDimensionPixelSize(R.dimen.emui_corner_radius_dialog)));
    }

    /**
     * Text from a resource id takes priority, but only when it resolves to a non-empty string;
     * otherwise the text set directly from the Bundle is kept. On a locale change this loads the
     * ids again in the new language, while plain strings stay as they were.
     */
    private void updateTextsFromResources() {
        // 通过资源ID更新标题和内容文本
        String titleTmp = getStringById(titleResId);
        title = TextUtils.isEmpty(titleTmp) ? title : titleTmp;
        String contentTmp = getStringById(contentResId);
        content = TextUtils.isEmpty(contentTmp) ? content : contentTmp;
        // 通过资源ID更新复选框和按钮文本
        String checkboxTextTmp = getStringById(checkboxTextResId);
        checkboxText = TextUtils.isEmpty(checkboxTextTmp) ? checkboxText : checkboxTextTmp;
        String leftBtnTmp = getStringById(leftButtonTextResId);
        leftButtonText = TextUtils.isEmpty(leftBtnTmp) ? leftButtonText : leftBtnTmp;
        String rightBtnTmp = getStringById(rightButtonTextResId);
        rightButtonText = TextUtils.isEmpty(rightBtnTmp) ? rightButtonText : rightBtnTmp;
    }

    private void setImageInfo(int resId) {
        // If the drawable lookup fails, the row is hidden as if no image had been given.
        if (resId == -1) {
            imageLayout.setVisibility(GONE);
        } else {
            Drawable imag;
            try {
                imag = CarApplication.getAppContext().getDrawable(resId);
            } catch (Resources.NotFoundException e) {
                DraleRiaLog.error(TAG, "setImageInfo, the res id not found");
                imageLayout.setVisibility(GONE);
                return;
            }
            imageView.setImageDrawable(imag);
            imageLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * The parameter shadows the field, although updateUi passes the field itself. Without a title,
     * the dialog needs its own top padding unless haveTitlePadding is false.
     */
    private void setLayoutStyle(boolean haveTitle) {
        if (titleView == null) {
            DraleRiaLog.warn(TAG, "setLayoutStyle, DialogTitle is null");
            return;
        }
        int minSideMargin = getResources().getDimensionPixelSize(R.dimen.emui_dimens_max_start);
        if (haveTitle) {
            titleView.setVisibility(VISIBLE);
            setPadding(minSideMargin, 0, minSideMargin, 0);
        } else {
            titleView.setVisibility(GONE);
            setPadding(minSideMargin, haveTitlePadding ? minSideMargin : 0, minSideMargin, 0);
        }
    }

    /**
     * When onFinishInflate has not run yet, a new calculator is returned each time and is not
     * stored.
     */
    public DialogSizeCalculator getDialogSizeCal() {
        if (dialogSizeCalculator == null) {
            return new DialogSizeCalculator(getContext());
        }
        return dialogSizeCalculator;
    }

    /**
     * 设置复选框的文本和状态
     *
     * @param text   内容文本
     * @param status 复选框状态
     */
    public void setCheckbox(final String text, final String status) {
        if ((text == null) || (checkBox == null) || (checkboxLayout == null)) {
            DraleRiaLog.warn(TAG, "setCheckbox, checkboxText is null");
            return;
        }
        if (TextUtils.isEmpty(text)) {
            // 为空，则取消显示文本
            int newContentHeight = dialogSizeCalculator.getDialogHeight()
                    - getResources().getDimensionPixelSize(R.dimen.emui_dimens_max_top)
                    - getResources().getDimensionPixelSize(R.dimen.emui_dimens_btn_bar_height);
            contentView.setMaxHeight(newContentHeight);
            checkboxLayout.setVisibility(GONE);
            checkBox.setFocusable(false);
        } else {
            // 不为空，显示文本
            int newContentHeight = dialogSizeCalculator.getDialogHeight()
                    - getResources().getDimensionPixelSize(R.dimen.emui_dimens_max_top)
                    - getResources().getDimensionPixelSize(R.dimen.emui_dimens_btn_bar_height)
                    - getResources().getDimensionPixelSize(R.dimen.emui_checkbox_text_offset);
            contentView.setMaxHeight(newContentHeight);
            checkBox.setText(text);
            checkBox.setTextColor(appContext.getColor(R.color.emui_color_text_primary));
            checkboxLayout.setVisibility(VISIBLE);
            checkBox.setFocusable(true);
            // 判断复选框状态
            final String checkboxDefaultCheck = "checkboxDefaultCheck";
            // Only the exact status "checkboxDefaultCheck" starts the box checked; a null or any
            // other status leaves it unchecked.
            String statusTmp = (status == null) ? "" : status;
            if (checkboxDefaultCheck.equals(statusTmp)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }
    }

    /**
     * 设置左侧按钮文本和样式
     *
     * @param text   内容文本
     * @param status 按钮状态
     */
    public void setLeftButtonStyled(String text, String status) {
        if (text == null || leftButton == null) {
            DraleRiaLog.warn(TAG, "setLeftButton, leftButtonText is null");
            return;
        }
        String statusTmp = (status == null) ? "" : status;
        // "warning" gives red text on the default background and "emphasize" gives white text on
        // the accent colour; null, empty or any other status falls back to the default style.
        switch (statusTmp) {
            case "warning":
                leftButton.setBackground(createBackground(appContext.getColor(
                        R.color.emui_button_default),
                        getResources().getDimensionPixelSize(R.dimen.emui_corner_radius_button)));
                leftButton.setTextColor(appContext.getColor(R.color.emui_functional_red));
                break;
            case "emphasize":
                leftButton.setBackground(createBackground(appContext.getColor(R.color.emui_accent),
                        getResources().getDimensionPixelSize(R.dimen.emui_corner_radius_button)));
                leftButton.setTextColor(appContext.getColor(R.color.emui_white));
                break;
            default:
                leftButton.setBackground(createBackground(appContext.getColor(
                        R.color.emui_button_default),
                        getResources().getDimensionPixelSize(R.dimen.emui_corner_radius_button)));
                leftButton.setTextColor(appContext.getColor(R.color.emui_color_text_primary));
                break;
        }
        leftButton.setText(text);
        // The button is always re-enabled here, so disabling it must happen after this call, as
        // setLeftButtonEnabled does.
        leftButton.setEnabled(true);
    }

    /**
     * 设置左侧按钮文本、样式和可用状态
     *
     * @param text    内容文本
     * @param status  按钮状态
     * @param nEnable 是否可用
     */
    public void setLeftButtonEnabled(String text, String status, boolean nEnable) {
        setLeftButtonStyled(text, status);
        if (leftButton != null) {
            leftButton.setEnabled(nEnable);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DraleRiaLog.info(TAG, "onAttachedToWindow");
        // The registration is paired with the unregister call in onDetachedFromWindow, so locale
        // callbacks arrive only while the view is attached.
        ConfigurationStatusManager.getInstance().registerCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DraleRiaLog.info(TAG, "onDetachedFromWindow");
        ConfigurationStatusManager.getInstance().unregisterCallback(this);
        // Clears the image when the view is detached; updateUi shows it again from imageInfo the
        // next time it runs.
        imageView.setImageDrawable(null);
        imageLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The calculator has to exist before updateUi, because setCheckbox uses it without a null
        // check.
        dialogSizeCalculator = new DialogSizeCalculator(getContext());
        findViews();
        applyLayoutSize();
        updateUi();
    }

    @Override
    public void onLocalChanged() {
        DraleRiaLog.info(TAG, "onLocalChanged");
        // Strings must be resolved again before updateUi, or the old-locale text would be applied.
        updateTextsFromResources();
        updateUi();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // 保存失去焦点时的焦点View和背景
        if (!hasWindowFocus && hasFocus()) {
            // 保存失去焦点的view和焦点
            focusedView = findFocus();
            focusedForeground = (focusedView == null) ? null : focusedView.getForeground();
        }
        ViewInfo2 viewInfo = new ViewInfo2(hasWindowFocus, this, focusedView,
                focusedForeground);
        // 传递给Utils类进行处理
        if (CarKnobUtils.onWindowFocusChanged(getContext(), ":Focus " + TAG, viewInfo)) {
            // 清除焦点状态
            focusedView = null;
            focusedForeground = null;
        }
    }

    /**
     * 设置右侧按钮文本和样式
     *
     * @param text   内容文本
     * @param status 按钮状态
     */
    public void setRightButtonStyled(String text, String status) {
        DraleRiaLog.info(TAG, "rightButtonText :" + text + ", rightButtonType:" + status);
        // With no status, the plain setRightButton path is used, which hides the button for empty
        // text. With a status, the button is always shown, even with empty text.
        if (TextUtils.isEmpty(status)) {
            setRightButton(text);
            return;
        }
        if (text == null || rightButton == null) {
            DraleRiaLog.warn(TAG, "setRightButton, rightButtonText is null");
            return;
        }
        switch (status) {
            case "warning":
                rightButton.setBackground(createBackground(appContext.getColor(
                        R.color.emui_button_default),
                        getResources().getDimensionPixelSize(R.dimen.emui_corner_radius_button)));
                rightButton.setTextColor(appContext.getColor(R.color.emui_functional_red));
                break;
            case "emphasize":
                rightButton.setBackground(createBackground(appContext.getColor(R.color.emui_accent),
                        getResources().getDimensionPixelSize(R.dimen.emui_corner_radius_button)));
                rightButton.setTextColor(appContext.getColor(R.color.emui_white));
                break;
            default:
                rightButton.setBackground(createBackground(appContext.getColor(
                        R.color.emui_button_default),
                        getResources().getDimensionPixelSize(R.dimen.emui_corner_radius_button)));
                rightButton.setTextColor(appContext.getColor(R.color.emui_color_text_primary));
                break;
        }
        rightButton.setVisibility(VISIBLE);
        rightButton.setText(text);
        rightButton.setEnabled(true);
    }

    public void setContent(String text) {
        if (text == null) {
            DraleRiaLog.warn(TAG, "setContent, contentText is null");
            return;
        }
        if (contentView != null) {
            // Scrolls back to the top first, so that new text does not open at the old scroll
            // offset.
            contentView.scrollTo(0, 0);
            contentView.setText(text);
            contentView.setTextColor(appContext.getColor(R.color.emui_color_text_primary));
        }
    }

    public void setContentVisibility(int visibility) {
        if (contentView != null) {
            contentView.setVisibility(visibility);
        }
    }

    public void setCustomLayoutVisibility(int visibility) {
        if (customLayout != null) {
            customLayout.setVisibility(visibility);
        }
    }

    public void setCustomView(View view) {
        if ((customLayout == null) || (view == null)) {
            DraleRiaLog.warn(TAG, "setCustomView, mCustomLayout is null");
            return;
        }
        // Any previous custom view is removed, so only one custom view is shown at a time.
        customLayout.removeAllViews();
        customLayout.addView(view);
    }

    /**
     * 通过bundle设置DialogView属性
     *
     * @param bundle 传递过来的bundle
     */
    public void setDialogData(Bundle bundle) {
        // Every field is overwritten from the Bundle, so values from an earlier call do not carry
        // over. Missing ids become -1, and the booleans default to true for the title and its
        // padding and to false for list mode. Resource texts are then resolved and the whole view
        // is redrawn.
        if (bundle == null) {
            DraleRiaLog.warn(TAG, "setDialogData, bundle is null");
            return;
        }

        // 获取资源id
        titleResId = BundleUtils2.getInt(bundle, "draleria.media.bundle.DIALOG_TITLE_ID", -1);
        contentResId = BundleUtils2.getInt(bundle, "draleria.media.bundle.DIALOG_CONTENT_ID", -1);
        checkboxTextResId = BundleUtils2.getInt(bundle, "draleria.media.bundle.DIALOG_CHECKBOX_TEXT_ID", -1);
        leftButtonTextResId = BundleUtils2.getInt(bundle, "draleria.media.bundle.DIALOG_LEFT_BUTTON_TEXT_ID", -1);
        rightButtonTextResId = BundleUtils2.getInt(bundle, "draleria.media.bundle.DIALOG_RIGHT_BUTTON_TEXT_ID", -1);
        // 标题
        title = BundleUtils2.getString(bundle, "draleria.media.bundle.DIALOG_TITLE");
        // 正文
        content = BundleUtils2.getString(bundle, "draleria.media.bundle.DIALOG_CONTENT");
        // 设置图片
        imageInfo = BundleUtils2.getInt(bundle, "draleria.media.bundle.DIALOG_IMAGE_INFO", -1);
        // 复选框
        checkboxText = BundleUtils2.getString(bundle, "draleria.media.bundle.DIALOG_CHECKBOX_TEXT");
        checkboxType = BundleUtils2.getString(bundle, "draleria.media.bundle.DIALOG_CHECKBOX_TYPE");
        // 左侧按钮
        leftButtonText = BundleUtils2.getString(bundle, "draleria.media.bundle.DIALOG_LEFT_BUTTON_TEXT");
        leftButtonType = BundleUtils2.getString(bundle, "draleria.media.bundle.DIALOG_LEFT_BUTTON_TYPE");
        // 右侧按钮
        rightButtonText = BundleUtils2.getString(bundle, "draleria.media.bundle.DIALOG_RIGHT_BUTTON_TEXT");
        rightButtonType = BundleUtils2.getString(bundle, "draleria.moreapp.bundle.DIALOG_RIGHT_BUTTON_TYPE");
        DraleRiaLog.info(TAG, "mRightButtonType : " + rightButtonType);
        haveTitle = BundleUtils2.getBoolean(bundle, "draleria.media.bundle.DIALOG_HAVE_TITLE", true);
        haveTitlePadding = BundleUtils2.getBoolean(bundle, "draleria.media.bundle.DIALOG_HAVE_TITLE_PADDING", true);
        hasList = BundleUtils2.getBoolean(bundle, "draleria.media.bundle.DIALOG_HAVE_LIST", false);
        updateTextsFromResources();
        updateUi();
    }

    /**
     * 设置右侧按钮
     *
     * @param text 内容文本
     */
    public void setRightButton(String text) {
        // Although only the right button is changed, this also requires the left button to exist,
        // and it returns without changes if it does not.
        if (text == null || leftButton == null || rightButton == null) {
            DraleRiaLog.warn(TAG, "setRightButton, rightButtonText is null");
            return;
        }
        if (TextUtils.isEmpty(text)) {
            rightButton.setVisibility(GONE);
        } else {
            rightButton.setVisibility(VISIBLE);
            rightButton.setText(text);
            // Always uses the default style; the coloured styles are only reachable through
            // setRightButtonStyled.
            rightButton.setBackground(createBackground(appContext.getColor(
                    R.color.emui_button_default),
                    getResources().getDimensionPixelSize(R.dimen.emui_corner_radius_button)));
            rightButton.setTextColor(appContext.getColor(R.color.emui_color_text_primary));
        }
    }

    public void setTitle(String text) {
        // An empty title is ignored, so the earlier title text stays in the view; hiding the title
        // is done through haveTitle in setLayoutStyle.
        if (TextUtils.isEmpty(text)) {
            DraleRiaLog.warn(TAG, "setTitle, titleText is null");
            return;
        }
        if (titleView != null) {
            titleView.setText(text);
            titleView.setTextColor(appContext.getColor(R.color.emui_color_text_primary));
        }
    }

    /**
     * Redraws from the stored fields without resolving resource ids again.
     */
    public void refresh() {
        updateUi();
    }
}
