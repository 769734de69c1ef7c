/*
 * Shows a full-screen window holding a small remove dialog beside an app icon, and removes it
 * again through a chain of animations. showPopupWindow places the dialog relative to the anchor
 * icon's screen position and adds the root view to the window manager. It then fades the root in
 * and scales the dialog from 0 to 1, with a bounce back to 0.95. While the popup is shown, a click
 * on the dialog goes to the registered OnRemoveClickListener, and a root click, the back key or a
 * drag that moves far enough all call dismissPopupWindow. Show and dismiss share the isAnimating
 * flag, so either one is ignored while the other's animations are running.
 */
package com.huawei.hicar.mobile.split.icon.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.view.WindowManagerEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.view.FeatureUtil;
import com.huawei.hicar.deviceai.R;
import com.huawei.draleria.mobile.split.icon.info.AppIconInfo;
import com.huawei.uikit.hwimageview.widget.HwImageView;

import app.display3.DensityUtils;
import app.display6.DisplayMetricsUtils;
import app.display4.ScreenUtils;
import app.theme.ThemeManager;
import app.view.ViewUtils;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.mobile.PhoneWallpaperHelper;

/**
 * 管理快捷卸载的弹窗popwindow视图
 */
public class RemoveDialogManager {
    private static final String TAG = "RemoveDialogManager ";

    /**
     * Receives the app info of the icon whose dialog was clicked; while it is null, clicks on the
     * dialog do nothing.
     */
    protected OnRemoveClickListener removeClickListener;

    /**
     * Length in milliseconds of the fade-in, the first scale-up and the final fade-out and shrink
     * when dismissing.
     */
    private final int animationDuration = 250;

    private WindowManager windowManager;

    private View rootView;

    private LinearLayout removeDialogLayout;

    private TextView titleView;

    private TextView labelView;

    private HwImageView removeIconView;

    private HwImageView iconView;

    private HwImageView highlightView;

    private LinearLayout tipLayout;

    /**
     * Drag start point; y includes the status bar height, the same shift handleDrag applies to
     * later positions.
     */
    private float downX;

    private float downY;

    /**
     * True from the end of showPopupWindow until a dismiss starts; onKeyPressed returns it, so it
     * also decides whether key events are consumed.
     */
    private boolean isInteractive;

    /**
     * Screen-size factor passed with density to every size adjustment, so the dialog, the icon and
     * the offsets scale together.
     */
    private float scale = 1.0f;

    private float density;

    /**
     * Set when a show or dismiss animation chain starts. It is cleared only when the chain ends,
     * which is after the 0.95 bounce or after the window is removed, or when adding the window
     * throws BadTokenException.
     */
    private boolean isAnimating = false;

    /**
     * With a null context nothing is inflated, so every view field stays null.
     */
    public RemoveDialogManager(Context context) {
        if (context == null) {
            DraleRiaLog.warn(TAG, "RemoveDialogManager context is null.");
            return;
        }
        // If the lookup does not return a WindowManager, the views are still inflated and
        // windowManager is left null.
        Object service = context.getSystemService(Context.WINDOW_SERVICE);
        if (service instanceof WindowManager) {
            windowManager = (WindowManager) service;
        } else {
            windowManager = null;
            DraleRiaLog.warn(TAG, "get WindowManager failed");
        }
        initViews(context);
    }

    /**
     * Inflates the dialog layout, sizes its views for the density and screen scale, then applies
     * the theme; the tip starts hidden and is shown only after a drag ends.
     */
    private void initViews(Context context) {
        rootView = View.inflate(context, R.layout.remove_view_dialog, null);
        // 从 rootView 中获取各控件
        highlightView = rootView.findViewById(R.id.app_wallpaper);
        removeDialogLayout = rootView.findViewById(R.id.dialog);
        labelView = rootView.findViewById(R.id.label);
        tipLayout = rootView.findViewById(R.id.tip);
        iconView = rootView.findViewById(R.id.icon);
        titleView = rootView.findViewById(R.id.title);
        removeIconView = rootView.findViewById(R.id.remove);

        // 初始化屏幕参数
        density = CarApplication.getAppContext().getResources().getDisplayMetrics().density;
        // Both values are read once here, and positionDialog reuses these stored values later.
        scale = DensityUtils.getScaleFactor(DisplayMetricsUtils.getRealDisplaySize(CarApplication.getAppContext()));

        // 应用缩放到各视图
        applyScaleToViews(density);
        // applyThemeStyle also sets the dialog and remove-icon sizes, so those sizes apply even
        // when no themed context is available.
        applyThemeStyle(density);

        tipLayout.setVisibility(View.GONE);
        // Clicks that reach the root instead of the dialog close the popup; the dialog gets its
        // own click listener in bindListeners.
        rootView.setOnClickListener(this::onRootClick);
        // Key events reach this listener only while the root has focus, which showPopupWindow
        // requests after adding the window.
        rootView.setOnKeyListener(this::onKeyPressed);
    }

    /**
     * Makes the icon a square of app_logo_widget_width and sets the title height to
     * menu_item_padding_size and its top margin to app_logo_margin_size; each value goes through
     * the same density and scale adjustment.
     */
    private void applyScaleToViews(float density) {
        // 设置图标尺寸
        ViewUtils.setViewSizeFromResources(iconView, R.dimen.app_logo_widget_width,
                                           R.dimen.app_logo_widget_width, density, scale);

        // 设置标题尺寸和边距
        ViewGroup.LayoutParams titleLayoutParams = titleView.getLayoutParams();
        int onlyHeight = CarApplication.getAppContext().getResources().getDimensionPixelSize(
                R.dimen.menu_item_padding_size);
        titleLayoutParams.height = DensityUtils.adjustPixels(onlyHeight, density, scale);
        titleView.setLayoutParams(titleLayoutParams);

        int topMargin = DensityUtils.adjustPixels(
                CarApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_logo_margin_size),
                density, scale);
        ViewUtils.setViewMargins(titleView, 0, topMargin, 0, 0);
    }

    /**
     * Sizes the dialog and the remove icon first. Only when ThemeManager returns a themed context
     * does it swap in the themed background, remove icon and label colour; otherwise the layout's
     * own drawables stay.
     */
    private void applyThemeStyle(float density) {
        ViewUtils.setViewSizeFromResources(removeDialogLayout, R.dimen.remove_dialog_view_width,
                                           R.dimen.remove_dialog_view_height, density, scale);

        ViewUtils.setViewSizeFromResources(removeIconView, R.dimen.menu_item_padding_size,
                                           R.dimen.menu_item_padding_size, density, scale);

        Context themeContext = ThemeManager.getInstance().createThemedContext();
        if (themeContext == null) {
            return;
        }

        removeDialogLayout.setBackground(themeContext.getDrawable(R.drawable.split_remove_dialog_bg));
        removeIconView.setImageDrawable(themeContext.getDrawable(R.drawable.split_remove_icon));
        labelView.setTextColor(themeContext.getColor(R.color.emui_color_primary));
    }

    /**
     * Needs a non-null anchorView and iconInfo. A call made while any show or dismiss animation is
     * running returns without doing anything.
     */
    public void showPopupWindow(View anchorView, Drawable appIcon, AppIconInfo iconInfo) {
        DraleRiaLog.debug(TAG, "showPopupWindow: " + isAnimating);
        if (isAnimating) {
            return;
        }
        isAnimating = true;
        try {
            int[] loc = new int[2];
            anchorView.getLocationOnScreen(loc);
            int selfLocationX = loc[0];
            int selfLocationY = loc[1];

            removeDialogLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            // Example: with the anchor at x 100, and if 24 dp converts to 72 px, dialogX is 172.
            // dialogY is the anchor's screen y minus the status bar height, and the tip is placed
            // at exactly this point.
            int dialogX = selfLocationX + DisplayMetricsUtils.dpToPx(CarApplication.getAppContext(), 24.0F);
            int dialogY = selfLocationY - ScreenUtils.getStatusBarHeight(CarApplication.getAppContext());
            tipLayout.setX(dialogX);
            tipLayout.setY(dialogY);

            titleView.setText(iconInfo.getName());
            iconView.setImageDrawable(appIcon);

            // Runs before the window is added, so the dialog is already at its final position when
            // it becomes visible.
            positionDialog(anchorView, selfLocationX, selfLocationY, dialogX, dialogY);

            // 设置壁纸
            PhoneWallpaperHelper.getInstance().applyWallpaperToImage(highlightView);

            // The root fades from 0 to 1 while the dialog scales from 0 to 1, both over
            // animationDuration; the scale chain then bounces to 0.95 and clears isAnimating.
            animateAlpha(rootView, 0, 1);
            WindowManager.LayoutParams params = createWindowLayoutParams();
            ComponentUtils2.addWindowView(windowManager, rootView, params);
            animateScale(removeDialogLayout, 0f, 1f, animationDuration, true);

            // Focus is requested so that the root's key listener receives the back key.
            rootView.setFocusable(true);
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
            rootView.requestFocusFromTouch();
            // Set only after the window has been added; if BadTokenException escapes this block,
            // the catch resets isAnimating and isInteractive stays false.
            isInteractive = true;
            bindListeners(iconInfo);
        } catch (WindowManager.BadTokenException e) {
            isAnimating = false;
            DraleRiaLog.error(TAG, "show remove dialog exception");
        }
    }

    /**
     * The anchor's x decides which screen half, and so which horizontal side, the dialog goes to.
     * For the vertical side, the anchor's screen y is compared with its width, and the dialog goes
     * below when the anchor is that close to the top.
     */
    private void positionDialog(View anchorView, int selfLocationX, int selfLocationY, int dialogX, int dialogY) {
        ViewGroup.LayoutParams params = removeDialogLayout.getLayoutParams();
        removeDialogLayout.setLayoutParams(params);

        int screenWidth = ScreenUtils.getScreenWidth(CarApplication.getAppContext());

        if (selfLocationX < screenWidth / 2) {
            removeDialogLayout.setX(dialogX);
        } else {
            // 位于右半屏时，按弹窗宽度与图标宽度之差左移弹窗
            int tipDimension = CarApplication.getAppContext().getResources().getDimensionPixelSize(
                    R.dimen.remove_dialog_view_width);
            int iconSize = CarApplication.getAppContext().getResources().getDimensionPixelSize(
                    R.dimen.app_logo_widget_width);
            // Example: with an adjusted dialog width of 600 px and icon width of 150 px, the
            // dialog starts 450 px left of dialogX, so its right edge sits 24 dp right of the
            // icon's right edge.
            int adjustedTipWidth = DensityUtils.adjustPixels(tipDimension, density, scale);
            int adjustedIconWidth = DensityUtils.adjustPixels(iconSize, density, scale);
            removeDialogLayout.setX(dialogX - (adjustedTipWidth - adjustedIconWidth));
        }
        // Example: an anchor 100 px wide at screen y 80 puts the dialog below, at dialogY plus the
        // layout height plus 18 dp; at y 300 it goes above, with its bottom at dialogY.
        if (selfLocationY < anchorView.getWidth()) {
            // 顶部空间不足，放到下方
            removeDialogLayout.setY(dialogY + params.height
                    + DisplayMetricsUtils.dpToPx(CarApplication.getAppContext(), 18.0F));
            titleView.setVisibility(View.INVISIBLE); // 下方弹窗隐藏标题
        } else {
            // 正常放到上方
            removeDialogLayout.setY(dialogY - params.height);
        }
    }

    /**
     * The dialog click passes the iconInfo captured at show time, and each show replaces the
     * root's drag listener.
     */
    private void bindListeners(AppIconInfo iconInfo) {
        removeDialogLayout.setOnClickListener(v -> handleRemoveClick(iconInfo, v));
        rootView.setOnDragListener((v, event) -> handleDrag(v, event));
    }

    /**
     * Returns true for every event, so the root keeps receiving the rest of the drag.
     */
    private boolean handleDrag(View view, DragEvent dragEvent) {
        int action = dragEvent.getAction();
        if (action == DragEvent.ACTION_DRAG_ENDED) {
            setTipVisibility(View.VISIBLE);
        } else if (action == DragEvent.ACTION_DRAG_STARTED) {
            downX = dragEvent.getX();
            // The start y is shifted by the status bar height just like the live positions below,
            // so the shift cancels out in the distance test.
            downY = dragEvent.getY() + ScreenUtils.getStatusBarHeight(CarApplication.getAppContext());
        } else if (action == DragEvent.ACTION_DRAG_LOCATION) {
            int statusBarHeight = ScreenUtils.getStatusBarHeight(CarApplication.getAppContext());
            float x = dragEvent.getX();
            float y = dragEvent.getY() + statusBarHeight;
            // Both the start point and y here are shifted by the status bar. Example: start y
            // 500, now 520 gives 20, so the popup stays open.
            if (Math.abs(downX - x) > 120.0f || Math.abs(downY - y) > 120.0f) {
                dismissPopupWindow();
            }
        }

        return true;
    }

    private void handleRemoveClick(AppIconInfo iconInfo, View view) {
        if (removeClickListener != null) {
            removeClickListener.onRemoveClick(iconInfo);
        }
    }

    /**
     * Showing means attached to a window and VISIBLE; after the final dismiss step rootView is
     * null, so this returns false.
     */
    public boolean isPopupShowing() {
        if (rootView == null) {
            return false;
        } else {
            return isViewShown(rootView);
        }
    }

    public boolean isViewAttached(View view) {
        return view != null && view.isAttachedToWindow();
    }

    public boolean isViewShown(View view) {
        return view != null && isViewAttached(view) && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns early when the popup is not showing or any animation is running, so a dismiss during
     * the show's 250 + 83 ms chain is dropped. The dialog first scales from 0.95 to 1.0 over 83
     * ms. finishDismiss(true) then fades the root and shrinks the dialog to 0, and
     * finishDismiss(false) removes the window.
     */
    public void dismissPopupWindow() {
        if (!isPopupShowing()) {
            return;
        }
        DraleRiaLog.debug(TAG, "dismissPopupWindow: " + isAnimating);
        if (isAnimating) {
            return;
        }
        isAnimating = true;
        // isInteractive is cleared first, so onKeyPressed stops consuming keys during the exit
        // animations.
        isInteractive = false;
        ValueAnimator dismissAnimator = ValueAnimator.ofFloat(0.95f, 1.0f).setDuration(83);
        startDismissAnimation(removeDialogLayout, dismissAnimator, true);
    }

    /**
     * handleDrag calls this with VISIBLE when a drag ends; a null tip layout is ignored.
     */
    public void setTipVisibility(int visibility) {
        if (tipLayout != null) {
            tipLayout.setVisibility(visibility);
        }
    }

    public void setOnItemClickListener(OnRemoveClickListener listener) {
        removeClickListener = listener;
    }

    public interface OnRemoveClickListener {
        void onRemoveClick(AppIconInfo iconInfo);
    }

    /**
     * When cancel is true, the end listener starts a second run from end to 0.95 over 83 ms with
     * cancel set to false, and only that second run clears isAnimating.
     */
    private void animateScale(View view, float start, float end, int duration, boolean cancel) {
        ValueAnimator animator = ValueAnimator.ofFloat(start, end).setDuration(duration);
        animator.addUpdateListener(animation -> scaleViewOnUpdate(view, animation));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancel) {
                    // 放大结束后回弹到 0.95 倍
                    animateScale(view, end, 0.95f, 83, false);
                } else {
                    isAnimating = false;
                }
            }
        });
        animator.start();
    }

    private void animateAlpha(View view, int startAlpha, int endAlpha) {
        ValueAnimator pictureAlphaAnimator = ValueAnimator.ofFloat(startAlpha, endAlpha).setDuration(animationDuration);
        pictureAlphaAnimator.addUpdateListener(animation -> setViewAlphaOnUpdate(view, animation));
        pictureAlphaAnimator.start();
    }

    /**
     * Builds a full-screen window anchored at the top left; FLAG_NOT_TOUCH_MODAL lets touches
     * outside its bounds pass to windows behind. The extended params, with their extra flag, blur
     * style and side mode, are applied only when the blur feature is on.
     */
    private WindowManager.LayoutParams createWindowLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        if (FeatureUtil.isBlurFeatureEnabled()) {
            // 开启窗口背景模糊
            WindowManagerEx.LayoutParamsEx windowManagerEx = new WindowManagerEx.LayoutParamsEx(params);
            windowManagerEx.addHwFlags(33554432);
            windowManagerEx.setBlurStyle(100);
            windowManagerEx.setDisplaySideMode(1);
        }
        return params;
    }

    /**
     * Returns isInteractive, so while the popup is interactive every key is consumed and only back
     * dismisses it; once a dismiss starts, keys pass through.
     */
    private boolean onKeyPressed(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isInteractive) {
            dismissPopupWindow();
        }
        return isInteractive;
    }

    private void onRootClick(View view) {
        dismissPopupWindow();
    }

    /**
     * Uses the same top-right pivot scaling as the show path and passes the dismiss flag to
     * finishDismiss when the animator ends.
     */
    private void startDismissAnimation(View view, ValueAnimator animator, boolean dismiss) {
        animator.addUpdateListener(animation -> scaleViewFromAnimator(view, animation));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onDismissAnimationEnd(dismiss, view);
            }
        });
        animator.start();
    }

    /**
     * true means the 0.95-to-1.0 step has just ended: fade the root out and shrink the dialog,
     * then come back here with false. false removes the root from the window manager and nulls
     * rootView, removeDialogLayout, iconView and highlightView before clearing isAnimating.
     */
    private void finishDismiss(boolean removeFromWindow, View floatView) {
        if (removeFromWindow) {
            animateAlpha(rootView, 1, 0);
            startDismissAnimation(floatView, ValueAnimator.ofFloat(1f, 0f).setDuration(animationDuration), false);
        } else {
            if (rootView != null) {
                ComponentUtils2.removeViewSafely(windowManager, rootView, true, false);
                rootView = null;
                removeDialogLayout = null;
                iconView = null;
                highlightView = null;
            }
            isAnimating = false;
        }
    }

    private static void setViewAlphaOnUpdate(View view, ValueAnimator animation) {
        float alpha = (float) animation.getAnimatedValue();
        view.setAlpha(alpha);
    }

    /**
     * The pivot is the view's top-right corner, so the view grows out of and shrinks into that
     * corner.
     */
    private static void scaleViewOnUpdate(View view, ValueAnimator animation) {
        float scale = (float) animation.getAnimatedValue();
        view.setPivotX(view.getWidth());
        view.setPivotY(0);
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    private static void scaleViewFromAnimator(View view, ValueAnimator animation) {
        float scale = (float) animation.getAnimatedValue();
        view.setPivotX(view.getWidth());
        view.setPivotY(0);
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    private void onDismissAnimationEnd(boolean dismiss, View view) {
        finishDismiss(dismiss, view);
    }
}
