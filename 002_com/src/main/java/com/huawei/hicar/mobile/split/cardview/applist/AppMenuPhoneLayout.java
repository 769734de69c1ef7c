/*
 * Floating app menu: a FrameLayout that fills an overlay window and holds a vertical RecyclerView
 * of app entries. Its window parameters, blur settings and themed background are built once in the
 * constructor. The owner adds it to a window using getWindowLayoutParams, feeds it a list and an
 * anchor x through updateData, and toggles it with show and hide, either at once or through alpha
 * and translation animations. A tap on an entry sends that entry's data to the click listener, and
 * a click on the layout itself reports the menu gone. updateResourceContext and refreshData
 * recolour or repopulate the list without rebuilding it.
 */
package com.huawei.hicar.mobile.split.cardview.applist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.view.ViewEx;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.mobile.split.cardview.applist.AppListDividerDecoration;
import com.huawei.draleria.mobile.split.cardview.applist.AppListIconAdapter;
import com.huawei.hicar.R;
import com.huawei.draleria.base.view.FeatureUtil;
import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

import app.display4.ScreenUtils;

import splitscreen.SplitScreenSizeHelper;

import app.theme.ThemeManager;

import app.util3.DraleRiaLog;
import app.util3.ComponentUtils2;

import java.util.List;
import java.util.Locale;

/**
 * 手机应用菜单view
 */
public class AppMenuPhoneLayout extends FrameLayout {
    /**
     * app列表view的窗口参数
     */
    private WindowManager.LayoutParams windowLayoutParams;

    /**
     * Inflated menu content. Its margins place and narrow the list, and the animations move and
     * fade it.
     */
    private View contentView;

    /**
     * Background container inside the content. Its bottom padding is subtracted from the side
     * margin in setParams, and a null value stops both animations.
     */
    private View backgroundView;

    private RecyclerView recyclerView;

    /**
     * Created anew on each setData and null until updateData first runs, so refreshData and
     * updateResourceContext skip it before then.
     */
    private AppListIconAdapter adapter;

    private IAppListWindowClickListener windowClickListener;

    /**
     * Both animator sets are built on first use and reused. Each show or hide replaces their child
     * animators through playTogether before starting.
     */
    private AnimatorSet showAnimatorSet;

    private AnimatorSet hideAnimatorSet;

    public AppMenuPhoneLayout(@NonNull Context context) {
        this(context, null);
    }

    public AppMenuPhoneLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so init runs exactly once per instance.
     */
    public AppMenuPhoneLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return windowLayoutParams;
    }

    /**
     * Only VISIBLE counts as showing; INVISIBLE and GONE do not. A hide animation that is still
     * running also counts as showing.
     */
    public boolean isShowing() {
        return getVisibility() == android.view.View.VISIBLE;
    }

    public void setWindowClickListener(IAppListWindowClickListener listener) {
        windowClickListener = listener;
    }

    /**
     * Margins are set before the adapter is replaced, so the new list lays out with the
     * anchor-based width. A posX of 0 or less keeps the old margins.
     */
    public void updateData(List<SpinnerAdapterData> spinnerDataList, float mAnchorViewPosX) {
        setParams(mAnchorViewPosX);
        setData(spinnerDataList);
    }

    /**
     * Does nothing while already visible and not hiding, so an animated show never restarts on a shown menu.
     */
    public void show(boolean isAnimation) {
        // A running hide animation makes the menu count as not yet shown, so show can take over
        // from it.
        boolean isHiding = hideAnimatorSet != null && hideAnimatorSet.isRunning();
        if (isShowing() && !isHiding) {
            return;
        }
        if (isAnimation) {
            playShowAnimation();
        } else {
            // Ending the hide animation first lets its end listener set GONE before VISIBLE is set
            // below. Without this order, the hide would finish later and hide the menu again.
            if (isHiding) {
                hideAnimatorSet.end();
            }
            // Jumps straight to the final state of the show animation: fully opaque and shifted up
            // 8 px.
            contentView.setAlpha(1f);
            contentView.setTranslationY(-8f);
            this.setVisibility(android.view.View.VISIBLE);
        }
    }

    /**
     * Does nothing when the menu is not visible. With animation, visibility drops to GONE only
     * when the hide animation ends.
     */
    public void hide(boolean isAnimation) {
       if (!isShowing()) {
           return;
       }
       if (isAnimation) {
           playHideAnimation();
       } else {
           this.setVisibility(android.view.View.GONE);
       }
    }

    public void refreshData(List<SpinnerAdapterData> spinnerDataList) {
        if (adapter != null) {
            adapter.updateData(spinnerDataList);
        }
    }

    /**
     * Re-applies the divider and background with the given context and passes it to the adapter
     * for its items. A null context or list only logs a warning.
     */
    public void updateResourceContext(Context colorContext) {
        if (colorContext == null || recyclerView == null) {
            DraleRiaLog.w("AppMenuPhoneLayout ", "updateResourceContext::null resourceContext or RecyclerView");
            return;
        }
        updateBackgroundColor(colorContext);
        if (adapter != null) {
            adapter.setContext(colorContext);
        }
    }

    /**
     * Order matters here. setupViews must run first because initWindowLayoutParams sets margins on
     * contentView, and the window params must exist before applyBlurEffect wraps them.
     */
    private void init() {
        setupViews();
        initWindowLayoutParams();
        applyBlurEffect(recyclerView);
    }

    private void setupViews() {
        setBackground(null);
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.app_menu_hovering_app_list, null);
        addView(contentView);
        backgroundView = contentView.findViewById(R.id.menu_bg_layout);
        recyclerView = contentView.findViewById(R.id.app_menu_recycler_view);
        // The minimum list width is one gutter plus the width of two columns, minus 12dp. For
        // example, an 8 px gutter, 200 px for two columns and 36 px for 12dp give 172 px.
        HwColumnSystem hwColumnSystem = new HwColumnSystem(getContext(), 12);
        // 设置RecyclerView的最小宽度
        int hwColumnSystemWidth = (int) (hwColumnSystem.getGutter() + hwColumnSystem.getColumnWidth(2)
            - getResources().getDimension(R.dimen.dimens_12dp));
        DraleRiaLog.i("AppMenuPhoneLayout ", "setMinimumWidth : " + hwColumnSystemWidth);
        recyclerView.setMinimumWidth(hwColumnSystemWidth);
        // A click that lands on the layout itself, outside the list, reports the menu gone.
        setOnClickListener(v -> onOutsideClick(v));
        // 初始化时，默认获取themed Context
        Context themedContext = ThemeManager.getInstance().createThemedContext();
        // Colours start from the themed context and can be replaced later through
        // updateResourceContext.
        updateBackgroundColor(themedContext);
    }

    /**
     * Runs only when the blur feature is enabled. It wraps the window params to add a window flag
     * and a blur style, then turns on blur for the given view with zero corner radii.
     */
    private void applyBlurEffect(View view) {
        // 针对磨砂样式更新
        if (!FeatureUtil.isBlurFeatureEnabled()) {
            return;
        }
        DraleRiaLog.i("AppMenuPhoneLayout ", "support blur feature");
        WindowManagerEx.LayoutParamsEx wlParamsEx = new WindowManagerEx.LayoutParamsEx(windowLayoutParams);
        wlParamsEx.addHwFlags(33554432);
        wlParamsEx.setBlurStyle(2);
        WindowManagerEx.setBlurMode(view, 2);
        // 启动模糊
        ViewEx.setBlurEnabled(view, true);
        // 设置圆角，方形模糊
        ViewEx.setBlurCornerRadius(view, 0, 0);
    }

    /**
     * Overlay window that takes no focus, passes touches outside it to the windows behind
     * (FLAG_NOT_TOUCH_MODAL), and is laid out across the full screen width from the top.
     */
    private void initWindowLayoutParams() {
        windowLayoutParams = new WindowManager.LayoutParams();
        // 悬浮窗口类型
        windowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        windowLayoutParams.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        ComponentUtils2.addHwFlag(windowLayoutParams);
        windowLayoutParams.format = PixelFormat.RGBA_8888;
        windowLayoutParams.x = 0;
        windowLayoutParams.y = 0;
        windowLayoutParams.gravity = Gravity.TOP;
        windowLayoutParams.width = ScreenUtils.getScreenWidth(CarApplication.getAppContext());
        int spliteScreenHeight = ScreenUtils.getScreenHeight(CarApplication.getAppContext());
        int topHeight = getResources().getDimensionPixelSize(R.dimen.intelligent_panel_top_offset_mobile);
        int statusBarHeight = getResources().getDimensionPixelSize(R.dimen.status_bar_height_mobile);
        // The window height is the screen height minus the top panel offset and the status bar.
        // For example, a 2340 px screen, a 120 px offset and an 80 px status bar give a 2140 px
        // window.
        int popWindowHeight = spliteScreenHeight - topHeight- statusBarHeight;  // 减掉状态栏高度
        // The content's top margin is 20% of the screen height less the split margin. With 2340 px
        // and a 40 px margin, that is (int)(2300 × 0.2) = 460 px.
        int splitScreenHeightNoMargin = spliteScreenHeight
                - SplitScreenSizeHelper.getSplitMargin(CarApplication.getAppContext(), true);
        windowLayoutParams.height = popWindowHeight;
        // The layout itself matches the parent width (-1) and takes the window height.
        setLayoutParams(new ViewGroup.LayoutParams(-1, windowLayoutParams.height));

        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        // The check guards the cast; only margin params can carry the top margin.
        if (lp instanceof MarginLayoutParams) {
            ((MarginLayoutParams) lp).topMargin = (int) (splitScreenHeightNoMargin * 0.2f);
            contentView.setLayoutParams(lp);
        }
    }

    private void onOutsideClick(View v) {
        if (windowClickListener != null) {
            windowClickListener.onViewGone();
        }
    }

    /**
     * Runs from a post after setAdapter, so the list has been laid out and getWidth reports its
     * real width rather than 0.
     */
    private void updateAdapterWidth() {
        DraleRiaLog.i("AppMenuPhoneLayout ", "setData::RecyclerView.getWidth() : " + recyclerView.getWidth());
        adapter.setItemWidth(recyclerView.getWidth());
    }

    /**
     * Returns false for an empty list or a position past its end, without calling the listener. A
     * valid position passes that entry's data to the listener and returns true, even when no
     * listener is set.
     */
    private boolean onItemClick(int position) {
        DraleRiaLog.i("AppMenuPhoneLayout ", "position: " + position);
        List<SpinnerAdapterData> adapterDataList = adapter.getDataList();
        if (CommonUtil.isCollectionEmpty(adapterDataList) || position >= adapterDataList.size()) {
            DraleRiaLog.w("AppMenuPhoneLayout ", "setData::position is error");
            return false;
        }
        if (windowClickListener != null) {
            windowClickListener.clickItemData(adapterDataList.get(position));
        }
        return true;
    }

    /**
     * Called before each animated show, so the margin follows the current navigation bar height.
     * The margin is top offset + bottom offset + navigation bar height − 8; for example, 120 + 60
     * + 100 − 8 = 272 px.
     */
    private void updateBottomMargin() {
        if (contentView == null) {
            return;
        }
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        if (lp instanceof MarginLayoutParams) {
            int topHeight = getResources().getDimensionPixelSize(R.dimen.intelligent_panel_top_offset_mobile);
            int bottomHeight = getResources().getDimensionPixelSize(R.dimen.intelligent_panel_bottom_offset_mobile);
            int navigationBarHeight = ScreenUtils.getNavigationBarHeight(CarApplication.getAppContext());
            ((MarginLayoutParams) lp).bottomMargin = topHeight + bottomHeight +
                    navigationBarHeight - 8;
            contentView.setLayoutParams(lp);
        }
    }

    /**
     * Removing all decorations first means repeated calls leave exactly one divider instead of
     * stacking them. With blur on and a GradientDrawable background, the fill becomes white at
     * alpha 191 of 255 (about 75% opaque), with saturation raised by the colour filter.
     */
    private void updateBackgroundColor(Context resourceContext) {
        if (resourceContext == null || recyclerView == null) {
            DraleRiaLog.w("AppMenuPhoneLayout ", "updateBackgroundColor::null resourceContext or ecyclerView");
            return;
        }
        DraleRiaLog.i("AppMenuPhoneLayout ", "updateBackgroundColor");
        while (recyclerView.getItemDecorationCount() > 0) {
            // 先删除默认有的decoration
            recyclerView.removeItemDecorationAt(0);
        }
        int dividerWidth = getResources().getDimensionPixelSize(R.dimen.divider_size_approval);
        int dividerHeight = getResources().getDimensionPixelSize(R.dimen.line_width_middle);
        int dividerMarginStart = getResources().getDimensionPixelSize(R.dimen.divider_margin_start_approval);
        AppListDividerDecoration dividerDecoration = new AppListDividerDecoration(resourceContext, dividerWidth,
                dividerHeight, dividerMarginStart);
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.setBackground(ContextCompat.getDrawable(resourceContext, R.drawable.bg_app_list_popup));
        if (!FeatureUtil.isBlurFeatureEnabled()) {
            DraleRiaLog.w("AppMenuPhoneLayout ", "updateBackgroundColor::isSupportSystemBlur false");
            return;
        }
        // For a state-based background, this picks the drawable for the current state, and that
        // drawable then becomes the whole background.
        Drawable drawable = recyclerView.getBackground().getCurrent();
        if (!(drawable instanceof GradientDrawable)) {
            return;
        }

        // 设置背景透明和磨砂效果(高饱和)
        GradientDrawable bgGradient = (GradientDrawable) drawable;
        bgGradient.setAlpha(191);
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(1.35f);
        bgGradient.setColorFilter(new ColorMatrixColorFilter(cm));
        bgGradient.setColor(ContextCompat.getColor(resourceContext, R.color.emui_white));
        recyclerView.setBackground(bgGradient);
    }

    /**
     * Each call replaces the layout manager and adapter with new ones. The items start from a
     * fresh themed context, not from one set earlier through updateResourceContext.
     */
    private void setData(List<SpinnerAdapterData> spinnerDataList) {
        if (recyclerView == null) {
            DraleRiaLog.w("AppMenuPhoneLayout ", "setData::RecyclerView null");
            return;
        }

        Context resourceContext = ThemeManager.getInstance().createThemedContext();
        recyclerView.setFocusableInTouchMode(false);
        // 管理recyclerView的布局
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AppListIconAdapter(spinnerDataList, resourceContext, R.layout.app_menu_device_name);
        recyclerView.setAdapter(adapter);
        recyclerView.post(() -> updateAdapterWidth());
        // Taps go to onItemClick with the adapter position of the tapped entry.
        adapter.setOnItemClickListener(position -> onItemClick(position));
    }

    /**
     * Narrows the list so it ends at the anchor. The side margin is the screen width minus posX,
     * less the background's bottom padding. It goes on the left in right-to-left locales and on
     * the right otherwise. For example, a 1080 px screen, posX 900 and 16 px padding give a 164 px
     * margin.
     */
    private void setParams(float posX) {
        if (Float.compare(posX, 0) <= 0) {
            return;
        }
        if (contentView == null) {
            return;
        }
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        if (lp instanceof MarginLayoutParams) {
            int aroundWidth = (int) (ScreenUtils.getScreenWidth(getContext()) - posX);
            if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                // 若为从右至左通过添加左边距的方法减短宽度
                ((MarginLayoutParams) lp).leftMargin = aroundWidth - backgroundView.getPaddingBottom();
            } else {
                // 若为从左至右通过添加右边距的方法减短宽度
                ((MarginLayoutParams) lp).rightMargin = aroundWidth - backgroundView.getPaddingBottom();
            }
        }
    }

    /**
     * Returns early while a show is running. A running hide is ended first, which lets its
     * listener set GONE, and then the bottom margin is refreshed. The set and its listener are
     * made once. VISIBLE is set in onAnimationStart, so the menu appears only as the fade begins.
     */
    private void playShowAnimation() {
        if (backgroundView == null) {
            return;
        }
        if (showAnimatorSet != null && showAnimatorSet.isRunning()) {
            return;
        }
        if (hideAnimatorSet != null && hideAnimatorSet.isRunning()) {
            hideAnimatorSet.end();
        }
        updateBottomMargin();
        if (showAnimatorSet == null) {
            showAnimatorSet = new AnimatorSet();
            Interpolator interpolator = AnimationUtils.loadInterpolator(CarApplication.getAppContext(),
                    R.anim.accelerate_decelerate_interpolator);
            showAnimatorSet.setInterpolator(interpolator);
            showAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    DraleRiaLog.i("AppMenuPhoneLayout ", "showAnimation onAnimationStart");
                    AppMenuPhoneLayout.this.setVisibility(View.VISIBLE);
                }
            });
        }
        // Each show builds new animators. contentView moves from -0.5 to -8 px over 250 ms while
        // its alpha goes from 0 to 1 in the first 100 ms, played together.
        ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(contentView, "translationY", -0.5f, -8f);
        translationYAnim.setDuration(250);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(contentView, "alpha", 0f, 1f);
        alphaAnim.setDuration(100);
        showAnimatorSet.playTogether(translationYAnim, alphaAnim);
        showAnimatorSet.start();
    }

    /**
     * Mirrors the show path. It returns if a hide is already running and ends a running show so
     * its final state is applied. The set is created once, with a 250 ms duration for all children
     * and a listener that sets GONE when it ends.
     */
    private void playHideAnimation() {
        DraleRiaLog.i("AppMenuPhoneLayout ", "hideAnimation");
        if (backgroundView == null) {
            return;
        }
        if (hideAnimatorSet != null && hideAnimatorSet.isRunning()) {
            return;
        }
        if (showAnimatorSet != null && showAnimatorSet.isRunning()) {
            showAnimatorSet.end();
        }
        if (hideAnimatorSet == null) {
            hideAnimatorSet = new AnimatorSet();
            Interpolator interpolator = AnimationUtils.loadInterpolator(CarApplication.getAppContext(),
                    R.anim.accelerate_decelerate_interpolator);
            hideAnimatorSet.setInterpolator(interpolator);
            hideAnimatorSet.setDuration(250);
            hideAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    DraleRiaLog.i("AppMenuPhoneLayout ", "hideAnimSet onAnimationEnd");
                    AppMenuPhoneLayout.this.setVisibility(View.GONE);
                }
            });
        }
        DraleRiaLog.i("AppMenuPhoneLayout ", "playTogether");
        // The translation animator has only an end value, so it starts from the current
        // translationY, normally -8 after a show, and moves to 8 px while alpha goes from 1 to 0.
        ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(contentView, "translationY", 8f);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(contentView, "alpha", 1f, 0f);
        hideAnimatorSet.playTogether(translationYAnim, alphaAnim);
        hideAnimatorSet.start();
    }
}
