/*
 * Shows a card panel that lists map apps as selectable items, with an apply button that saves the
 * chosen package. onFinishInflate builds three items in a fixed order, links knob focus to the
 * apply button, restores the stored choice and registers for configuration changes.
 * setupExpandedLayout switches to a wider layout sized from the map card rect and also changes how
 * apply and locale changes behave. Keys that no child consumes are passed on at the panel's edges
 * through IOnNextFocusListener.
 */
package com.huawei.draleria.settings.app.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.carfocus.IOnNextFocusListener;
import com.huawei.draleria.base.listener.ConfigurationCallbacks;
import com.huawei.draleria.common.dialog.DialogWindowManager;
import com.huawei.draleria.deviceai.R;
import com.huawei.hicar.launcher.mapwindowcard.MapFreeFormCardManager;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.uikit.car.hwbutton.widget.HwButton;
import com.huawei.uikit.car.hwcheckbox.widget.HwCheckBox;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

import app.config.ConfigurationStatusManager;

import app.display6.CarDisplayUtils;

import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import java.util.LinkedList;
import java.util.Optional;

public class MapCardAppSelectLayout extends LinearLayout
        implements View.OnClickListener, ConfigurationCallbacks, SettingItemView.SettingItemClickListener {
    private LinearLayout listLayout;

    private HwButton applyButton;

    /**
     * If set before inflation it replaces this panel as the apply handler, so onClick and
     * applyMapApp are not reached through the button.
     */
    private View.OnClickListener applyClickListener;

    /**
     * While null, edge keys are never consumed by this panel.
     */
    private IOnNextFocusListener nextFocusListener;

    // 当前选中的APP
    private String selectedPackage = "";

    /**
     * Set only by setupExpandedLayout. It allows the rebuild on locale change, keeps the apply
     * text as "apply" and stops the success dialog.
     */
    private boolean expanded = false;

    /**
     * Order matters: the first item gets default focus and marks the left edge, and the last
     * item's checkbox links right to the apply button.
     */
    private LinkedList<SettingItemView> itemViews = new LinkedList<>();

    public MapCardAppSelectLayout(Context context) {
        this(context, null);
    }

    public MapCardAppSelectLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapCardAppSelectLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event == null) {
            DraleRiaLog.w("MapCardAppSelectLayout ", "event is null");
            return false;
        }
        // Children get the key first; only keys they leave unconsumed reach executeKeyEvent.
        boolean handled = super.dispatchKeyEvent(event);
        return handled || this.executeKeyEvent(event);
    }

    // 获取第一个元素
    public Optional<View> getFirstFocusView() {
        return Optional.ofNullable(itemViews.getFirst());
    }

    // 获取最后一个元素
    public Optional<View> getLastFocusView() {
        return Optional.ofNullable(applyButton);
    }

    /**
     * Recolours the background, title and apply button, swaps the icon of the item tagged
     * multiMapApp by theme mode, then lets each item update itself. Returns early on a null
     * context.
     */
    public void updateTheme(Context context) {
        if (context == null) {
            return;
        }
        setBackgroundColor(context.getColor(R.color.draleria_base_card_bg_color));
        HwTextView title = findViewById(R.id.map_app_title);
        title.setTextColor(context.getColor(R.color.emui_color_primary));
        if (applyButton != null) {
            applyButton.setBackground(context.getDrawable(R.drawable.draleria_radius_48_button));
            applyButton.setTextColor(context.getColor(
                    com.huawei.uikit.car.hwbutton.R.color.hwbutton_normal_text_color));
        }
        for (SettingItemView settingItemView : itemViews) {
            if ("multiMapApp".equals(settingItemView.getTag())) {
                settingItemView.setImageResId(ThemeConfigManager.getInstance().isDarkMode()
                        ? R.drawable.hiai_icon_multi_map_day : R.drawable.hiai_icon_multi_map_night);
            }
            settingItemView.updateTheme(context);
        }
    }

    public void setupExpandedLayout() {
        // Set first, so setSelectedApp and applyMapApp act in expanded mode even if this method
        // returns early below.
        expanded = true;
        HwTextView title = findViewById(R.id.map_app_title);
        if (title != null) {
            title.setVisibility(VISIBLE);
            title.setText(CarApplication.getAppContext().getString(R.string.draleria_set_default_map_app));
        }
        View viewLine = findViewById(R.id.divider_selected_app_top);
        showView(viewLine);
        View msgTip = findViewById(R.id.message_tip_text);
        showView(msgTip);

        LinearLayout linearLayout = findViewById(R.id.bottom_button_layout);
        if (linearLayout == null || !(linearLayout.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            return;
        }
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        linearParams.setMargins(0, 0, 0, 0);
        linearParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.draleria_bottom_button_height);
        linearLayout.setLayoutParams(linearParams);

        int layoutWidth = getMapCardWidth();
        // With no card rect the width is 0, and the items and button keep their compact sizes.
        if (layoutWidth == 0) {
            return;
        }
        // 调整按钮位置
        for (SettingItemView settingItemView : itemViews) {
            settingItemView.setViewType(2);
            // Three slots across the card. With a 900px card and 160px items, each gap is (900 −
            // 480) / 4 = 105px.
            settingItemView.setLayoutParams(createItemParams(layoutWidth, 3));
        }
        if (applyButton == null) {
            return;
        }
        applyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getContext().getResources().getDimensionPixelSize(R.dimen.emui_text_size_button2));
        // Half of the card width minus the two apply margins. A 900px card with 40px margins gives
        // (900 − 80) / 2 = 410px.
        int maxButtonWidth = layoutWidth
                - getContext().getResources().getDimensionPixelSize(R.dimen.draleria_app_select_apply_margin) * 2;
        int saftyWidth = maxButtonWidth / 2;
        ViewGroup.LayoutParams applyButtonParams = applyButton.getLayoutParams();
        applyButtonParams.width = saftyWidth;
        applyButton.setLayoutParams(applyButtonParams);
    }
    
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        if (view.getId() == R.id.apply_map_app_button) {
            applyMapApp();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The same dialog name is used by showApplySuccessDialog, so a dialog still open on detach
        // is closed and its callback dropped.
        DialogWindowManager.getInstance().removeView("applyMapAppSuccess");
        DialogWindowManager.getInstance().unregisterCallback("applyMapAppSuccess");
        ConfigurationStatusManager.getInstance().unregisterCallback(this);
    }

    /**
     * Items use the car display context when there is one. The stored choice is restored last
     * because setSelectedApp needs applyButton.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Context context = CarDisplayUtils.getCarDisplayContext().orElseGet(this::getContext);
        listLayout = findViewById(R.id.map_apps_list_layout);
        // 按顺序添加地图图片
        itemViews.add(new SettingItemView(context, R.drawable.hiai_icon_map_baidu, R.string.draleria_baidu_map,
                1, "com.baidu.BaiduMap"));
        itemViews.add(new SettingItemView(context, R.drawable.hiai_icon_map_amap, R.string.draleria_amap,
                1, "com.autonavi.minimap"));
        SettingItemView multiMapItemView = new SettingItemView(context,
                ThemeConfigManager.getInstance().isDarkMode() ? R.drawable.hiai_icon_multi_map_day
                        : R.drawable.hiai_icon_multi_map_night,
                R.string.draleria_system_multi_map, 1, "multiMapApp");
        itemViews.add(multiMapItemView);
        for (SettingItemView settingItemView : itemViews) {
            // At this stage each item is laid out in five slots across the full content width.
            listLayout.addView(settingItemView, createItemParams(CarDisplayUtils.getContentWidth(), 5));
            settingItemView.setClickListener(this);
        }
        applyButton = findViewById(R.id.apply_map_app_button);
        if (applyClickListener != null) {
            applyButton.setOnClickListener(applyClickListener);
        } else {
            applyButton.setOnClickListener(this);
        }
        applyButton.setText(CarApplication.getAppContext().getString(R.string.draleria_apply));
        itemViews.getFirst().setFocusedByDefault(true);
        setFocusableInTouchMode(false);
        // Right from the last checkbox goes to apply, and left from apply comes back to it.
        itemViews.getLast().getCheckBox().ifPresent(MapCardAppSelectLayout::setCheckBoxRightFocus);
        applyButton.setNextFocusLeftId(itemViews.getLast().getCheckBoxId());
        // Right from the apply button targets the button itself rather than a view found by
        // search.
        applyButton.setNextFocusRightId(R.id.apply_map_app_button);
        // An empty stored value makes setSelectedApp fall back to the first item's package.
        setSelectedApp(DraleRiaSettings.getInstance().getString("SP_mapCardApp", ""));
        ConfigurationStatusManager.getInstance().registerCallback(this);
    }

    @Override
    public void onItemClick(String packageName) {
        setSelectedApp(packageName);
    }

    /**
     * Acts only in expanded mode. It rebuilds the items through onFinishInflate so the labels use
     * the new locale strings, then reapplies the expanded sizing.
     */
    @Override
    public void onLocalChanged() {
        if (!expanded) {
            return;
        }
        itemViews.clear();
        listLayout.removeAllViews();

        onFinishInflate();
        setupExpandedLayout();
    }

    /**
     * Stored for a later onFinishInflate and also applied at once if the button already exists.
     */
    public void setApplyBtnOnClickListener(View.OnClickListener listener) {
        this.applyClickListener = listener;
        if (applyButton != null) {
            applyButton.setOnClickListener(listener);
        }
    }

    public void setOnNextFocusListener(IOnNextFocusListener listener) {
        this.nextFocusListener = listener;
    }

    /**
     * Static so it can be passed as a method reference to Optional.ifPresent.
     */
    private static void setCheckBoxRightFocus(HwCheckBox hwCheckBox) {
        hwCheckBox.setNextFocusRightId(R.id.apply_map_app_button);
    }

    /**
     * Gives each item a start margin that splits the spare width into divide + 1 gaps. For
     * example, a 1000px width with 160px items and divide 5 gives (1000 - 800) / 6 = 33px. When
     * the items don't fit (no car screen gives a width of 0), they sit side by side with no gap.
     */
    private LinearLayout.LayoutParams createItemParams(int totalWidth, int divide) {
        int itemWidth = getContext().getResources().getDimensionPixelSize(R.dimen.draleria_setting_item_width);
        // 计算实际间距
        int itemMargin = Math.max(0, (totalWidth - itemWidth * divide) / (divide + 1));
        // Only a start margin is set, so the space left after the last item trails at the end.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
        params.setMarginStart(itemMargin);
        return params;
    }

    private void showView(View view) {
        if (view == null) {
            return;
        }
        view.setVisibility(VISIBLE);
    }

    /**
     * Down leaves the panel only from the apply button.
     */
    private boolean handleDownFocus() {
        if (applyButton.isFocused()) {
            if (nextFocusListener != null) {
                return nextFocusListener.onNextFocus(KeyEvent.KEYCODE_DPAD_DOWN);
            }
        }
        return false;
    }

    /**
     * Left leaves the panel only when the first item's checkbox has focus.
     */
    private boolean handleLeftFocus() {
        SettingItemView settingItemView = itemViews.getFirst();
        if (settingItemView == null) {
            return false;
        }
        Optional<HwCheckBox> hwCheckBox = settingItemView.getCheckBox();
        CheckBox checkBox = hwCheckBox.orElse(null);
        if (checkBox != null && checkBox.isFocused()) {
            if (nextFocusListener != null) {
                return nextFocusListener.onNextFocus(KeyEvent.KEYCODE_DPAD_LEFT);
            }
        }
        return false;
    }

    /**
     * Right leaves the panel only from the apply button.
     */
    private boolean handleRightFocus() {
        if (applyButton.isFocused()) {
            if (nextFocusListener != null) {
                return nextFocusListener.onNextFocus(KeyEvent.KEYCODE_DPAD_RIGHT);
            }
        }
        return false;
    }

    private boolean handleUpFocus() {
        // Up is handed on whenever any view inside the item list holds focus.
        View activeView = listLayout.findFocus();
        if (activeView == null) {
            return false;
        }
        if (nextFocusListener != null) {
            return nextFocusListener.onNextFocus(KeyEvent.KEYCODE_DPAD_UP);
        }
        return false;
    }

    /**
     * Acts only on ACTION_DOWN. It logs only the keys it handled and returns false for every other
     * key or action.
     */
    private boolean executeKeyEvent(KeyEvent event) {
        int action = event.getAction();
        boolean handled = false;
        if (action == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    handled = handleUpFocus();
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    handled = handleDownFocus();
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    handled = handleLeftFocus();
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    handled = handleRightFocus();
                    break;
                default:
                    break;
            }
            if (handled) {
                DraleRiaLog.i("MapCardAppSelectLayout ", "executeKeyEvent Action: " + event.getAction() + " KeyCode: " +
                        event.getKeyCode() + " handled");
            }
        }
        return handled;
    }

    /**
     * Returns 0 when the manager has no card rect; setupExpandedLayout treats that as "keep
     * current sizes".
     */
    private int getMapCardWidth() {
        Rect cardRect = MapFreeFormCardManager.getInstance().getCardRect();
        return cardRect == null ? 0 : cardRect.width();
    }

    private void applyMapApp() {
        MapFreeFormCardManager.getInstance().saveMapCardApp(selectedPackage);
        // Disabled after saving; setSelectedApp enables it again only for a choice that differs
        // from the value stored under SP_mapCardApp.
        applyButton.setEnabled(false);
        // In compact mode the success dialog shows only if the selection differs from the card
        // package, read after the save.
        if (!expanded && !TextUtils.equals(selectedPackage, MapFreeFormCardManager.getInstance().getMapCardPkg())) {
            applyButton.setText(CarApplication.getAppContext().getString(R.string.draleria_action_done));
            showApplySuccessDialog();
        }
    }

    private void setSelectedApp(String packageName) {
        // 异常校验
        if (TextUtils.isEmpty(packageName)) {
            setSelectedApp("com.baidu.BaiduMap");
            return;
        }
        this.selectedPackage = packageName;
        for (SettingItemView item : itemViews) {
            // An item is selected only when its tag equals packageName; all others are cleared.
            item.setSelected(TextUtils.equals(packageName, item.getTag()));
        }
        // 设置一个和存储内容不一样的值才能应用生效
        applyButton.setEnabled(!TextUtils.equals(packageName,
                DraleRiaSettings.getInstance().getString("SP_mapCardApp", "")));
        String freeformAppPkg = MapFreeFormCardManager.getInstance().getMapCardPkg();
        // Shows "apply" when expanded, when enabled, when no card package is set, or when the card
        // already shows the choice. Otherwise, in compact mode with a disabled button and a card
        // showing a different package, it shows "done". Example: stored A, card B, choose A gives
        // "done".
        if (expanded || applyButton.isEnabled() || TextUtils.isEmpty(freeformAppPkg)
                || TextUtils.equals(selectedPackage, freeformAppPkg)) {
            applyButton.setText(CarApplication.getAppContext().getString(R.string.draleria_apply));
            return;
        }
        applyButton.setText(CarApplication.getAppContext().getString(R.string.draleria_action_done));
    }

    /**
     * Builds a dialog with no title, a content line, one left button and an image. Its callback
     * unregisters itself by dialog name on dismiss, and onDetachedFromWindow removes it under the
     * same name.
     */
    private void showApplySuccessDialog() {
        String contentText = CarApplication.getAppContext().getString(R.string.widget_tips_confirm);
        Bundle bundle = new Bundle();
        bundle.putBoolean("draleria.media.bundle.DIALOG_HAVE_TITLE", false);
        bundle.putString("draleria.media.bundle.DIALOG_CONTENT", contentText);
        bundle.putString("draleria.media.bundle.DIALOG_LEFT_BUTTON_TEXT",
                CarApplication.getAppContext().getString(com.huawei.draleria.deviceai.R.string.draleria_button_ok));
        bundle.putInt("draleria.media.bundle.DIALOG_IMAGE_INFO", R.drawable.gles30_dialog_illustration_icon);
        DialogWindowManager.getInstance().registerCallback(new DialogWindowManager.DialogCallback() {
            @Override
            public void onDialogDismiss(String source, boolean isDeviceConnected,
                    String dialogName) {
                DialogWindowManager.getInstance().unregisterCallback(dialogName);
            }
        }, "applyMapAppSuccess");
        DialogWindowManager.getInstance().showViewWithBundle("applyMapAppSuccess", bundle);
    }
}
