/*
 * Provides a base activity for settings screens on the car display. It swaps in a configuration
 * context, inflates a shared layout, picks a side margin from the content width, and registers for
 * dock clicks and theme changes, which onDestroy removes again. initTopBar lays out the header,
 * with an optional back button that gets a focus outline and knob key handling, and then sets up
 * the title. onWindowFocusChanged saves the focused view and its foreground when the window loses
 * focus, and passes them to CarKnobUtils.
 */
package com.huawei.draleria.settings.app.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.base.listener.ThemeCallBack;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.common.anim.AnimActivity;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.systemui.dock.DockStateManager;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.uikit.hwcommon.drawable.HwFocusedOutlineDrawable;

import app.display6.CarDisplayUtils;

import car.input.ViewInfo2;

import app.status.ThirdPartyAppStatusManager;

import app.util3.DraleRiaLog;
import com.huawei.hicar.common.CommonUtil;

public class CarSettingBaseActivity extends AnimActivity implements DockStateManager.DockViewClickCallBack,
        View.OnClickListener, ThemeCallBack {
    /**
     * Set by updateSideMargin. Used as the header's end margin, as the title's start margin when
     * there is no back arrow, and as the base of the back button's start margin.
     */
    protected int sideMargin;

    /**
     * Cached in onCreate and null before it, so updateSideMargin, initTopBar and initTitle must
     * run after onCreate has set it.
     */
    protected Resources resources;

    protected LinearLayout contentLayout;

    protected LinearLayout headerLayout;

    /**
     * Assigned only when initTopBar runs with a back arrow and the container has LinearLayout
     * params; otherwise it stays null.
     */
    protected ImageButton actionButton;

    protected TextView titleView;

    private RelativeLayout topBarLayout;

    // 焦点（和CarKnobUtils.onWindowFocusChanged搭配使用,避免焦点丢失）
    private View focusedView = null;

    // 焦点背景（和CarKnobUtils.onWindowFocusChanged搭配使用,避免焦点丢失）
    private Drawable focusedForeground = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        DraleRiaLog.i("CarSettingBaseActivity ", "attachBaseContext");
        super.attachBaseContext(CommonUtil.getConfigContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.draleria_base_layout);
        resources = getResources();
        // Must follow the resources assignment above, because updateSideMargin reads dimensions
        // through that field.
        updateSideMargin();
        registerListeners();
    }

    /**
     * Compares the content width with two breakpoints: below the tiny one gives the tiny margin,
     * below the small one the small margin, anything else the full margin. With made-up
     * breakpoints of 600 and 840 px, a width of 700 gets the small margin.
     */
    protected void updateSideMargin() {
        int screenWidth = CarDisplayUtils.getContentWidth();
        if (screenWidth < resources.getDimensionPixelSize(R.dimen.emui_layout_mode_tiny)) {
            sideMargin = resources.getDimensionPixelSize(R.dimen.base_activity_edge_margin_tiny);
        } else if (screenWidth < resources.getDimensionPixelSize(R.dimen.emui_layout_mode_small)) {
            sideMargin = resources.getDimensionPixelSize(R.dimen.base_activity_edge_margin_small);
        } else {
            sideMargin = resources.getDimensionPixelSize(R.dimen.base_activity_edge_margin_full);
        }
    }

    /**
     * 注册监听
     */
    private void registerListeners() {
        // Both registrations are undone in onDestroy; the dock callback is removed there through a
        // static call.
        DockStateManager.getInstance().registerViewClickCallback(this);
        ThemeConfigManager.getInstance().addThemeCallback(this);
    }

    /**
     * Needs sideMargin, so call it after onCreate. The header fills the width at card height, and
     * the end margin is applied only when the header sits in a LinearLayout.
     */
    protected void initTopBar(boolean hasBackArrow) {
        topBarLayout = findViewById(R.id.header_main_layout);
        topBarLayout.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = topBarLayout.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = resources.getDimensionPixelSize(R.dimen.cruise_additional_feature_card_height);
        topBarLayout.setLayoutParams(layoutParams);
        if (topBarLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParamsThis = (LinearLayout.LayoutParams) topBarLayout.getLayoutParams();
            layoutParamsThis.setMarginEnd(sideMargin);
            topBarLayout.setLayoutParams(layoutParamsThis);
        }
        contentLayout = findViewById(R.id.header_main_content_layout);
        // Without a back arrow the back container is hidden; initTitle then uses sideMargin
        // instead of the fixed 128dp start.
        if (hasBackArrow) {
            if (contentLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams contentLayoutParams =
                        (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
                // The back container is a square of card height. Its start margin is sideMargin
                // minus half of (card height − 58dp), rounded by adding 0.5 and truncating, so a
                // 58dp-wide centre lines up with sideMargin. Example: card 100px, 58dp = 58px,
                // sideMargin 40 gives 40 − 21 = 19.
                contentLayoutParams.height = resources.getDimensionPixelSize(R.dimen.cruise_additional_feature_card_height);
                contentLayoutParams.width = resources.getDimensionPixelSize(R.dimen.cruise_additional_feature_card_height);
                contentLayoutParams.setMarginStart(sideMargin
                        - (int) ((resources.getDimension(R.dimen.cruise_additional_feature_card_height)
                        - resources.getDimension(R.dimen.draleria_dimens_58dp)) / 2.0f + 0.5f));
                contentLayout.setLayoutParams(contentLayoutParams);
                actionButton = findViewById(R.id.header_main_content_back_button);
                // Half the card height, rounded, gives a circular outline around the square
                // container; for example 100px gives 50.
                int margin = (int) (resources.getDimension(R.dimen.cruise_additional_feature_card_height) / 2.0f + 0.5f);
                setupFocusOutline(actionButton, contentLayout, margin);
            }
        } else {
            contentLayout.setVisibility(View.GONE);
        }
        initTitle(hasBackArrow);
    }

    /**
     * Does nothing if either view is null. The outline drawable becomes the view's foreground, and
     * the key listener enables Enter and Right but not Left. Enter clicks parent, not view.
     */
    protected void setupFocusOutline(View view, View parent, int radius) {
        if (view == null || parent == null) {
            return;
        }
        HwFocusedOutlineDrawable drawable = new HwFocusedOutlineDrawable(
                this.getBaseContext(),
                null,
                view,
                view,
                true);
        drawable.setOutlineRadius(radius);
        drawable.setOutlineDistance(getResources().getDimensionPixelSize(R.dimen.relative_focus_card_margin));
        drawable.setWindowFocusSensitive(false);
        view.setForeground(drawable);
        setupKeyListener(view, parent, true, false, true);
    }

    /**
     * The lambda captures parent and the flags. A null parent is accepted here, but handleKeyEvent
     * then returns false for every key.
     */
    protected void setupKeyListener(View view, View parent, boolean enableEnterKey, boolean enableLeftKey,
                                    boolean enableRightKey) {
        if (view == null) {
            DraleRiaLog.w("CarSettingBaseActivity ", "setButtonKeyListener, view is null");
            return;
        }
        view.setOnKeyListener((v, keyCode, event) -> handleKeyEvent(parent, enableEnterKey, view,
                enableLeftKey, enableRightKey, v, keyCode, event));
    }

    /**
     * Acts only on ACTION_DOWN and returns true only when it clicked parent or moved focus. Key-up
     * events and unmatched keys return false so other handlers still see them.
     */
    private static boolean handleKeyEvent(View parent, boolean enableEnterKey,
                                          View view, boolean enableLeftKey, boolean enableRightKey,
                                          View v, int keyCode, KeyEvent event) {
        if (event == null || parent == null) {
            DraleRiaLog.w("CarSettingBaseActivity ", "setButtonKeyListener, event or click view is null");
            return false;
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        View nextFocusView = null;
        // 741-744 分别向上、下、左、右移动焦点
        switch (keyCode) {
            // Up and down (742 and 741) are searched whatever the flags say; only left, right and
            // Enter are gated.
            case 742:
                nextFocusView = view.focusSearch(View.FOCUS_DOWN);
                break;
            case 741:
                nextFocusView = view.focusSearch(View.FOCUS_UP);
                break;
            case 743:
                if (!enableLeftKey) {
                    return false;
                } else {
                    nextFocusView = view.focusSearch(View.FOCUS_LEFT);
                }
                break;
            case 744:
                if (!enableRightKey) {
                    return false;
                } else {
                    nextFocusView = view.focusSearch(View.FOCUS_RIGHT);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            // Clicks parent rather than the focused view, so the container's own click handling
            // runs.
            case KeyEvent.KEYCODE_ENTER:
                if (!enableEnterKey) {
                    return false;
                } else {
                    parent.performClick();
                    return true;
                }
            default:

        }
        // If focusSearch finds no target, the key is not consumed.
        if (nextFocusView != null) {
            nextFocusView.requestFocus();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Finishes the activity for a click on the back container's id; every other id is ignored.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        if (view.getId() == R.id.header_main_content_layout) {
            finish();
        }
    }

    /**
     * The start margin is a fixed 128dp when a back arrow is shown, otherwise sideMargin. Margins
     * and size change only under LinearLayout params.
     */
    private void initTitle(boolean hasBackArrow) {
        titleView = findViewById(R.id.header_main_title_textview);
        if (titleView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            titleLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            titleLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (hasBackArrow) {
                titleLayoutParams.setMarginStart(resources.getDimensionPixelSize(R.dimen.draleria_dimens_128dp));
            } else {
                titleLayoutParams.setMarginStart(sideMargin);
            }
            titleView.setLayoutParams(titleLayoutParams);
        }
        // COMPLEX_UNIT_PX because the dimension is already in pixels; a scaled unit would scale it
        // a second time.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.settings_screen_header_size));
        titleView.setText(resources.getString(R.string.draleria_assistant_settings));
    }

    /**
     * Only CAR_HOME acts, hiding third-party apps before finishing this screen; other dock states
     * are ignored.
     */
    @Override
    public void onDockViewClick(DockState dockState) {
        if (dockState == null) {
            return;
        }
        if (dockState == DockState.CAR_HOME) {
            ThirdPartyAppStatusManager.getInstance().hideAllApps();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes both registrations so the managers no longer call back into a destroyed
        // activity.
        DockStateManager.unregisterViewClickCallback(this);
        ThemeConfigManager.getInstance().removeThemeCallback(this);
    }

    @Override
    public String getCurrentName() {
        // Uses the runtime class, so each subclass reports its own name rather than this base
        // class.
        return this.getClass().getName();
    }

    /**
     * recreate rebuilds the activity with resources for the new mode. onDestroy unregisters and
     * onCreate registers again.
     */
    @Override
    public void onThemeModeChanged(boolean isDarkMode) {
        // 主题变化重新绘制
        recreate();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        View decorView = getWindow().getDecorView();
        // Captures the view only when the window loses focus while the decor view still holds
        // focus. When focus returns, the pair saved at that loss is what gets passed on.
        if (!hasFocus && decorView.hasFocus()) {
            focusedView = getCurrentFocus();
            focusedForeground = focusedView == null ? null : focusedView.getForeground();
        }
        ViewInfo2 viewInfo = new ViewInfo2(hasFocus, decorView, focusedView, focusedForeground);
        // When CarKnobUtils returns true, the saved view and foreground are cleared so they are
        // not passed again.
        if (CarKnobUtils.onWindowFocusChanged(this.getBaseContext(), ":Focus CarSettingBaseActivity ",
                viewInfo)) {
            focusedView = null;
            focusedForeground = null;
        }
    }
}
