/*
 * Shows one shared overlay dialog on the car display and keys it by string tags. Callers register
 * a DialogCallback under a tag, fill the content and buttons, then show the dialog; clicks,
 * cancels and dismissals go back to the callback stored under the current tag. The singleton
 * builds its view, window parameters and animators in init() on first use, and most public calls
 * post their work to the main thread through TaskExecutor. Showing adds the root view to the
 * WindowManager with a fade-and-scale animation, and hiding plays the reverse before removing the
 * view. A saved tag shields one dialog from removal, and showView's variant closes itself after a
 * two-second countdown or on a dock click.
 */
package com.huawei.draleria.common.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.android.view.LayoutParamsEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.base.listener.ThemeCallBack;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.common.anim.AnimInterpolators;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.systemui.dock.DockSizeManager;
import com.huawei.draleria.systemui.dock.DockStateManager;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.uikit.car.hwbutton.widget.HwButton;

import app.display6.CarDisplayUtils;
import app.thread.TaskExecutor;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 弹窗管理类
 */
public class DialogWindowManager implements View.OnClickListener, ThemeCallBack,
    DockStateManager.DockViewClickCallBack {
    private static final String TAG = "DialogWindowManager ";

    /**
     * Created lazily by getInstance and cleared by release; both are synchronized on the class, so
     * creation and teardown do not interleave.
     */
    private static DialogWindowManager sInstance;

    private WindowManager windowManager;

    /**
     * Starts as the application context and is replaced by the car display context in init,
     * initView and onThemeModeChanged, so inflation and colours follow that display.
     */
    private Context context;
    // 保存当前的弹窗tag
    private String currentTag;

    /**
     * Inflated once in initView and then added to and removed from the window on every show and
     * hide; it is never inflated again for the same instance.
     */
    private View rootView;

    /**
     * Built once in init and changed in place by updateLayoutParams; changes reach the window only
     * when showStartView next adds or updates the view.
     */
    private WindowManager.LayoutParams layoutParams;

    private DialogView dialogView;

    private ImageView backgroundImage;

    // 是否显示
    private boolean isShowing = false;

    /**
     * Holds the tag that was showing when saveInstanceState ran; while it is set, removeView and
     * unregisterCallback refuse that tag until clearSavedTag or removeSavedTag drops it.
     */
    private String savedTag;

    /**
     * One callback per tag; registering the same tag again replaces the earlier callback.
     */
    private ConcurrentHashMap<String, DialogCallback> callbacks = new ConcurrentHashMap<>(4);

    /**
     * Last bundle handed to a show call, passed back to every callback method; it stays null until
     * the first show with a ready dialog view.
     */
    private Bundle dialogData = null;

    /**
     * Both animator sets stay null when initView stops early, and then show and hide run without
     * animation; listeners are added per use and stripped in cancelAnimators.
     */
    private AnimatorSet showAnimator;

    private AnimatorSet hideAnimator;

    /**
     * Becomes true only after every step of init succeeds, so a failed init is retried by the next
     * public call.
     */
    private boolean initialized = false;

    public static synchronized DialogWindowManager getInstance() {
        if (sInstance == null) {
            sInstance = new DialogWindowManager();
        }
        return sInstance;
    }

    /**
     * Hides any visible dialog and unhooks the listeners, then drops the instance, so the next
     * getInstance returns a fresh, uninitialized manager.
     */
    public static synchronized void release() {
        DraleRiaLog.info(TAG, "release");
        if (sInstance != null) {
            sInstance.releaseInternal();
            sInstance = null;
        }
    }

    /**
     * Uses the application context until init finds the car display context.
     */
    private DialogWindowManager() {
        currentTag = "";
        isShowing = false;
        context = CarApplication.getAppContext();
    }

    @Override
    public String getCurrentName() {
        return DialogWindowManager.class.getName();
    }

    /**
     * Idempotent; every entry point calls it first. If the display context or WindowManager is
     * missing, it returns with fields still null, and callers then stop at their own null checks.
     * Dock and theme callbacks are registered only once because initialized is set after them.
     */
    private void init() {
        if (initialized) {
            return;
        }
        DraleRiaLog.info(TAG, "init");
        Optional<Context> carDisplayContext = CarDisplayUtils.getCarDisplayContext();
        if (!carDisplayContext.isPresent()) {
            DraleRiaLog.warn(TAG, " context is null");
            return;
        }
        // The context is switched before the WindowManager lookup so that the manager belongs to
        // the car display.
        context = carDisplayContext.get();
        windowManager = CarDisplayUtils.getWindowManager(context).orElse(null);
        if (windowManager == null) {
            DraleRiaLog.warn(TAG, "get WindowManager fail");
            return;
        }
        initView();
        layoutParams = getFloatViewLayoutParams();
        DockStateManager.getInstance().registerViewClickCallback(this);
        ThemeConfigManager.getInstance().addThemeCallback(this);
        initialized = true;
    }

    /**
     * recycleStartView only posts the hide, while the callbacks are cleared at once, so the
     * dismissal that follows finds no callback and reports nothing.
     */
    private void releaseInternal() {
        recycleStartView("no");
        callbacks.clear();
        DockStateManager.unregisterViewClickCallback(this);
        ThemeConfigManager.getInstance().removeThemeCallback(this);
        initialized = false;
    }

    private void initView() {
        // Falls back to the application context when no car display context is available.
        context = CarDisplayUtils.getCarDisplayContext().orElseGet(CarApplication::getAppContext);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        rootView = layoutInflater.inflate(R.layout.dialog_layout, null, false);
        backgroundImage = rootView.findViewById(R.id.background_layout);
        // 给背景图加上整体背景颜色
        backgroundImage.setBackgroundColor(context.getColor(R.color.color_popup_background_transparent));
        // Must run before the sizing below, because it assigns dialogView, whose size calculator
        // supplies the dimensions.
        bindButtons();
        RelativeLayout dialogParentLayout = rootView.findViewById(R.id.dialog_parent_layout);
        // When the parent is not inside a FrameLayout, sizing and initAnimators are skipped, so
        // the animator fields stay null and show and hide happen without animation.
        if (!(dialogParentLayout.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            DraleRiaLog.warn(TAG, "initView, dialogParentLayout.getLayoutParams is not FrameLayout");
            return;
        }
        int dialogWidth = dialogView.getDialogSizeCal().getDialogWidth();
        int dialogHeight = dialogView.getDialogSizeCal().getDialogHeight();
        // The parent is made about 1% larger than the dialog, rounded up, matching the 1.01 peak
        // scale of the show animation. Example: a 1000 px wide dialog gives 1010 px, so the
        // horizontal padding is 5 px per side.
        int outHorizontalLayoutWidth = (int) Math.ceil(dialogWidth * 1.01f);
        int outHorizontalLayoutHeight = (int) Math.ceil(dialogHeight * 1.01f);
        int outHorizontalLayoutPaddingHorizontal = (int) Math.ceil((outHorizontalLayoutWidth - dialogWidth) / 2f);
        int outHorizontalLayoutPaddingVertical = (int) Math.ceil((outHorizontalLayoutHeight - dialogHeight) / 2f);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dialogParentLayout.getLayoutParams();
        // The width is rebuilt as dialog width plus twice the padding; when the extra size is odd,
        // the rounded-up padding makes it even, so a 7 px excess becomes 4 px per side and 8 px in
        // total.
        params.width = dialogView.getDialogSizeCal().getDialogWidth() + 2 * outHorizontalLayoutPaddingHorizontal;
        params.height = dialogHeight + 2 * outHorizontalLayoutPaddingVertical;
        dialogParentLayout.setPadding(outHorizontalLayoutPaddingHorizontal, outHorizontalLayoutPaddingVertical,
            outHorizontalLayoutPaddingHorizontal, outHorizontalLayoutPaddingVertical);
        params.gravity = Gravity.CENTER;
        // Without knob support the centred dialog is moved by half the effective dock size:
        // rightwards via the left margin in landscape, upwards via the bottom margin in portrait.
        // With a 120 px dock the shift is 60 px.
        if (!CarKnobUtils.isKnobSupported()) {
            int effectiveDockSize = DockSizeManager.getInstance().getEffectiveDockSize();
            if (CarDisplayUtils.isLandscape()) {
                params.leftMargin = effectiveDockSize / 2;
            } else {
                params.bottomMargin = effectiveDockSize / 2;
            }
        }
        dialogParentLayout.setLayoutParams(params);
        dialogParentLayout.setGravity(Gravity.CENTER);
        initAnimators();
    }

    /**
     * All three clickable views route to onClick. Both buttons share one SpringMotion instance as
     * their touch listener for the press effect.
     */
    private void bindButtons() {
        dialogView = rootView.findViewById(R.id.dialog_content_layout);
        rootView.findViewById(R.id.checkbox).setOnClickListener(this);
        HwButton leftButton = rootView.findViewById(R.id.button_left);
        SpringMotion pressSpringMotion = new SpringMotion(SpringMotion.DefaultType.LIGHT);
        leftButton.setOnClickListener(this);
        leftButton.setOnTouchListener(pressSpringMotion);
        HwButton rightButton = rootView.findViewById(R.id.button_right);
        rightButton.setOnClickListener(this);
        rightButton.setOnTouchListener(pressSpringMotion);
    }

    private void initAnimators() {
        // The background image goes in the first slot, where it is only faded to half opacity; the
        // dialog view goes in the second slot, where it is faded and scaled.
        showAnimator = createShowAnimator(backgroundImage, dialogView).orElse(null);
        hideAnimator = createHideAnimator(backgroundImage, dialogView).orElse(null);
    }

    /**
     * Returns empty only when both views are null. The first view fades from 0 to 0.5. The second
     * fades from 0 to 1 and scales from 0.93 to 1.01, and a later pair of scale animators brings
     * it back from 1.01 to 1.0.
     */
    private static Optional<AnimatorSet> createShowAnimator(View iconView, View backgroundView) {
        int animatorSize = 6;
        List<Animator> animatorList = new ArrayList<>(animatorSize);
        AnimatorSet animatorSet = new AnimatorSet();
        // 图标显示动画
        if (iconView != null) {
            long iconAlphaDuration = 150L;
            ObjectAnimator iconAlphaAnim = ObjectAnimator.ofFloat(iconView, "alpha", 0f, 0.5f);
            iconAlphaAnim.setInterpolator(AnimInterpolators.secondaryInterpolator);
            iconAlphaAnim.setDuration(iconAlphaDuration);
            animatorList.add(iconAlphaAnim);
        }
        // 背景动画
        if (backgroundView != null) {
            long rollOutDuration = 150L;
            long rollSecondInDuration = 150L;
            long rollInDuration = 150L;
            ObjectAnimator backgroundAlphaAnim = ObjectAnimator.ofFloat(backgroundView, "alpha", 0f, 1f);
            backgroundAlphaAnim.setInterpolator(AnimInterpolators.tertiaryInterpolator);
            backgroundAlphaAnim.setDuration(rollOutDuration);
            animatorList.add(backgroundAlphaAnim);
            final float rollOutStartScale = 0.93f;
            final float rollOutEndScale = 1.01f;
            ObjectAnimator rollOutAnimX = ObjectAnimator.ofFloat(backgroundView, "scaleX",
                rollOutStartScale, rollOutEndScale);
            rollOutAnimX.setInterpolator(AnimInterpolators.primaryInterpolator);
            backgroundAlphaAnim.setDuration(rollSecondInDuration);
            animatorList.add(rollOutAnimX);
            ObjectAnimator rollOutAnimY = ObjectAnimator.ofFloat(backgroundView, "scaleY",
                rollOutStartScale, rollOutEndScale);
            rollOutAnimY.setInterpolator(AnimInterpolators.primaryInterpolator);
            rollOutAnimY.setDuration(rollInDuration);
            animatorList.add(rollOutAnimY);
            // 设置第二个动画，为scale回弹动画
            final float rollInStartScale = 1.01f;
            final float rollInEndScale = 1.0f;
            ObjectAnimator rollInAnimX = ObjectAnimator.ofFloat(backgroundView, "scaleX",
                rollInStartScale, rollInEndScale);
            rollOutAnimX.setInterpolator(AnimInterpolators.primaryInterpolator);
            backgroundAlphaAnim.setDuration(rollOutDuration);
            // after(long) delays this settle animation by 150 ms from the start of the set, so it
            // follows the first scale-up.
            animatorSet.play(rollInAnimX).after(rollSecondInDuration);
            ObjectAnimator rollInAnimY = ObjectAnimator.ofFloat(backgroundView, "scaleY",
                rollInStartScale, rollInEndScale);
            rollOutAnimY.setInterpolator(AnimInterpolators.primaryInterpolator);
            rollOutAnimY.setDuration(rollSecondInDuration);
            animatorSet.play(rollInAnimY).after(rollSecondInDuration);
        }
        if (animatorList.isEmpty()) {
            return Optional.empty();
        }
        animatorSet.playTogether(animatorList);
        // AnimatorSet.setDuration applies to every child animation, so all of them run for 300 ms
        // whatever durations were set on them above.
        long duration = 300L;
        animatorSet.setDuration(duration);
        return Optional.of(animatorSet);
    }

    /**
     * Mirrors the show animation: the first view fades from 0.5 to 0, and the second fades from 1
     * to 0 while shrinking from 1.0 to 0.93, all started together.
     */
    private static Optional<AnimatorSet> createHideAnimator(View iconView, View backgroundView) {
        int animatorSize = 6;
        List<Animator> animatorList = new ArrayList<>(animatorSize);
        if (iconView != null) {
            ObjectAnimator iconAlphaAnim = ObjectAnimator.ofFloat(iconView, "alpha", 0.5f, 0f);
            iconAlphaAnim.setInterpolator(AnimInterpolators.secondaryInterpolator);
            animatorList.add(iconAlphaAnim);
        }
        if (backgroundView != null) {
            ObjectAnimator backgroundAlphaAnim = ObjectAnimator.ofFloat(backgroundView, "alpha", 1f, 0f);
            backgroundAlphaAnim.setInterpolator(AnimInterpolators.secondaryInterpolator);
            animatorList.add(backgroundAlphaAnim);
            final float rollOutStartScale = 1.0f;
            final float rollOutEndScale = 0.93f;
            ObjectAnimator rollOutAnimX = ObjectAnimator.ofFloat(backgroundView, "scaleX",
                rollOutStartScale, rollOutEndScale);
            rollOutAnimX.setInterpolator(AnimInterpolators.primaryInterpolator);
            animatorList.add(rollOutAnimX);
            ObjectAnimator rollOutAnimY = ObjectAnimator.ofFloat(backgroundView, "scaleY",
                rollOutStartScale, rollOutEndScale);
            rollOutAnimY.setInterpolator(AnimInterpolators.primaryInterpolator);
            animatorList.add(rollOutAnimY);
        }
        if (animatorList.isEmpty()) {
            return Optional.empty();
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        // An interpolator set on an AnimatorSet is applied to its children, so this
        // accelerate-decelerate curve replaces the ones set on each animator, and every child runs
        // for 200 ms.
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        long duration = 200L;
        animatorSet.setDuration(duration);
        return Optional.of(animatorSet);
    }

    /**
     * Cancelling happens while listeners are still attached, so a cancelled hide still runs its
     * end handler and removes the view. The listeners are then removed so that handlers from
     * earlier shows and hides do not pile up and fire on the next start.
     */
    private void cancelAnimators() {
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }
        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }
        if (showAnimator != null) {
            showAnimator.removeAllListeners();
        }
        if (hideAnimator != null) {
            hideAnimator.removeAllListeners();
        }
    }

    /**
     * Builds a full-screen overlay window sized from the display's real metrics. With knob support
     * the window also covers the dock area; for example, a 1920x720 landscape display with a 100
     * px dock gives a 2020x720 window. In portrait the window instead grows taller by the dock
     * size and moves up by it.
     */
    private WindowManager.LayoutParams getFloatViewLayoutParams() {
        DraleRiaLog.info(TAG, " getFloatViewLayoutParams");
        // 将DockBar的高度动态管理
        DisplayMetrics offDis = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(offDis);
        WindowManager.LayoutParams layoutTemp = new WindowManager.LayoutParams();
        layoutTemp.setTitle("DialogWindow");
        layoutTemp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        layoutTemp.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_TOUCH_MODAL lets touches outside the window's bounds pass to the windows behind
        // it.
        layoutTemp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutTemp.gravity = Gravity.START | Gravity.TOP;
        layoutTemp.x = 0;
        int effectiveDockSize = DockSizeManager.getInstance().getEffectiveDockSize();
        if (CarKnobUtils.isKnobSupported()) {
            if (CarDisplayUtils.isLandscape()) {
                layoutTemp.y = 0;
                layoutTemp.width = offDis.widthPixels + effectiveDockSize;
                layoutTemp.height = offDis.heightPixels;
            } else {
                layoutTemp.y = -effectiveDockSize;
                layoutTemp.width = offDis.widthPixels;
                layoutTemp.height = offDis.heightPixels + effectiveDockSize;
            }
        } else {
            // Only the path without knob support makes the window unfocusable, so with knob
            // support the window can take key focus.
            layoutTemp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutTemp.y = 0;
            layoutTemp.width = offDis.widthPixels;
            layoutTemp.height = offDis.heightPixels;
        }
        new LayoutParamsEx(layoutTemp).addHwFlags(128);
        return layoutTemp;
    }

    /**
     * 根据Dock栏是否可见重新计算弹窗窗口的位置和大小
     *
     * @param isDockVisible Dock栏是否可见
     */
    public void updateLayoutParams(boolean isDockVisible) {
        init();
        if (layoutParams == null || windowManager == null) {
            return;
        }
        DisplayMetrics offDis = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(offDis);
        int effectiveDockSize = DockSizeManager.getInstance().getEffectiveDockSize();
        if (CarKnobUtils.isKnobSupported()) {
            if (CarDisplayUtils.isLandscape()) {
                layoutParams.y = 0;
                layoutParams.width = isDockVisible ? offDis.widthPixels : offDis.widthPixels + effectiveDockSize;
                layoutParams.height = offDis.heightPixels;
            } else {
                layoutParams.y = isDockVisible ? 0 : -effectiveDockSize;
                layoutParams.width = offDis.widthPixels;
                layoutParams.height = isDockVisible ? offDis.heightPixels : offDis.heightPixels + effectiveDockSize;
            }
        } else {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.y = 0;
            layoutParams.width = offDis.widthPixels;
            layoutParams.height = offDis.heightPixels;
        }
    }

    public void saveInstanceState() {
        // Records nothing while hidden, so savedTag then keeps whatever it held before.
        if (!isShowing) {
            return;
        }
        DraleRiaLog.info(TAG, "onSaveInstanceState tag:" + currentTag);
        this.savedTag = currentTag;
    }

    /**
     * 注册回调
     *
     * @param callback 回调
     * @param tag tag
     */
    public void registerCallback(DialogCallback callback, String tag) {
        // An empty tag or null callback is ignored; otherwise any callback already stored for the
        // tag is replaced.
        if (TextUtils.isEmpty(tag) || callback == null) {
            DraleRiaLog.warn(TAG, "registerCallback, param is null");
            return;
        }
        callbacks.put(tag, callback);
    }

    /**
     * 取消注册回调
     *
     * @param tag tag
     */
    public void unregisterCallback(String tag) {
        if (TextUtils.isEmpty(tag)) {
            DraleRiaLog.warn(TAG, "unregisterCallback, tag is null");
            return;
        }

        // A saved tag keeps its callback until clearSavedTag or removeSavedTag releases it.
        if (tag.equals(savedTag)) {
            DraleRiaLog.warn(TAG, "unregisterCallback, not unregister tag:" + tag);
            return;
        }

        callbacks.remove(tag);
    }

    /**
     * 设置自定义弹窗内容
     *
     * @param view 自定义视图
     */
    public void setCustomView(View view) {
        // Posted to the main thread; init and the null check run there.
        TaskExecutor.runOnMainThread(() -> setCustomViewDeferred(view));
    }

    private void setCustomViewDeferred(View view) {
        init();
        if (dialogView == null) {
            DraleRiaLog.warn(TAG, "setCustomView, dialog view is null");
            return;
        }
        dialogView.setCustomView(view);
    }

    /**
     * 设置弹窗左边按钮文本内容——普通
     *
     * @param text 文本内容
     */
    public void setLeftButton(String text, String extraText) {
        // Also called on each tick of the countdown timer to refresh the left button text.
        TaskExecutor.runOnMainThread(() -> setLeftButtonInternal(text, extraText));
    }

    private void setLeftButtonInternal(String text, String extraText) {
        init();
        if (dialogView == null) {
            DraleRiaLog.warn(TAG, "setDialogLeftButton, dialog view is null");
            return;
        }
        dialogView.setLeftButtonStyled(text, extraText);
    }

    /**
     * 设置弹窗左边按钮文本内容——动态
     *
     * @param text 文本内容
     */
    public void setLeftButtonChecked(String text, String extraText, boolean isEnabled) {
        TaskExecutor.runOnMainThread(() -> setLeftButtonCheckedInternal(text, extraText, isEnabled));
    }

    private void setLeftButtonCheckedInternal(String text, String extraText, boolean isEnabled) {
        init();
        // Unlike setLeftButton, this also ignores empty text, leaving the button unchanged.
        if (dialogView == null || TextUtils.isEmpty(text)) {
            DraleRiaLog.warn(TAG, "setDialogLeftButton, dialog view is null");
            return;
        }
        dialogView.setLeftButtonEnabled(text, extraText, isEnabled);
    }

    /**
     * 设置弹窗右边按钮文本内容
     *
     * @param text 文本内容
     */
    public void setRightButton(String text) {
        TaskExecutor.runOnMainThread(() -> setRightButtonInternal(text));
    }

    private void setRightButtonInternal(String text) {
        init();
        if (dialogView == null) {
            DraleRiaLog.warn(TAG, "setDialogRightButton, dialog view is null");
            return;
        }
        dialogView.setRightButton(text);
    }

    public void showView(String tag, Bundle bundle) {
        if (TextUtils.isEmpty(tag)) {
            DraleRiaLog.warn(TAG, "showView with bundle, tag is null");
            return;
        }

        // The duplicate check runs on the caller's thread before posting, so repeating a visible
        // tag starts no second countdown.
        if (isShowing && currentTag.equals(tag)) {
            DraleRiaLog.warn(TAG, "already show");
            return;
        }

        // Registers an EmptyDialogCallback under the tag, replacing any callback registered for it
        // before, then shows the dialog with a two-second countdown.
        TaskExecutor.runOnMainThread(() -> showWithCallback(bundle, tag));
    }

    /**
     * 只带bundle的弹窗显示
     *
     * @param tag 弹窗tag
     * @param bundle 数据
     */
    public void showViewWithBundle(String tag, Bundle bundle) {
        // Keeps the existing callback and starts no countdown; showing the tag that is already
        // visible only updates the window layout.
        if (TextUtils.isEmpty(tag)) {
            DraleRiaLog.warn(TAG, "showView with bundle, tag is null");
            return;
        }

        TaskExecutor.runOnMainThread(() -> showWithoutCallback(bundle, tag));
    }

    /**
     * 删除弹窗
     *
     * @param tag 弹窗tag
     */
    public void removeView(String tag) {
        if (TextUtils.isEmpty(tag)) {
            DraleRiaLog.warn(TAG, "removeView, tag is null");
            return;
        }

        if (tag.equals(savedTag)) {
            DraleRiaLog.warn(TAG, "removeView, not remove tag:" + tag);
            return;
        }

        // Only the tag on screen is closed; any other tag is a no-op.
        if (tag.equals(currentTag)) {
            recycleStartView("no");
        }
    }

    public void removeCountDownView() {
        // Closes the dialog only when it is showing under this exact tag literal.
        if (isShowing && "unableToRecordDialogTag".equals(currentTag)) {
            DraleRiaLog.info(TAG, "remove current count down view");
            recycleStartView("no");
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            DraleRiaLog.warn(TAG, "onClick, view is null!");
            return;
        }

        // The callback is looked up by the tag on screen at click time. Without one, a button
        // click still closes the dialog with action "no", while a checkbox toggle does nothing.
        DialogCallback callback = callbacks.get(currentTag);
        if (callback == null || rootView == null) {
            DraleRiaLog.warn(TAG, "onClick, callback is null!");
            if (view.getId() != R.id.checkbox) {
                recycleStartView("no");
            }
        } else {
            // CompoundButton toggles itself before calling its click listener, so isChecked
            // already gives the new state.
            CheckBox checkBox = rootView.findViewById(R.id.checkbox);
            DraleRiaLog.info(TAG, "onClick, view:" + view);
            switch (view.getId()) {
                case R.id.button_left:
                    // onButtonClick is sent before the hide starts, so it always reaches the
                    // callback ahead of onDialogDismiss with "left" or "right".
                    callback.onButtonClick("left", checkBox.isChecked(), dialogData);
                    recycleStartView("left");
                    break;
                case R.id.button_right:
                    callback.onButtonClick("right", checkBox.isChecked(), dialogData);
                    recycleStartView("right");
                    break;
                case R.id.checkbox:
                    callback.onCheckedChanged(checkBox.isChecked(), dialogData);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDockViewClick(DockState dockState) {
        // Any dock click closes a visible dialog with action "no".
        if (DialogWindowManager.getInstance().isShowing()) {
            DialogWindowManager.getInstance().recycleStartView("no");
        }
    }

    @Override
    public void onThemeModeChanged(boolean isDayMode) {
        DraleRiaLog.info(TAG, "theme changed.");
        Optional<Context> carDisplayContext = CarDisplayUtils.getCarDisplayContext();
        if (carDisplayContext.isPresent()) {
            context = carDisplayContext.get();
        }
        if (backgroundImage != null) {
            backgroundImage.setBackgroundColor(context.getColor(R.color.color_popup_background_transparent));
        }
        if (!initWindowManager()) {
            return;
        }
        if (dialogView != null) {
            dialogView.refresh();
        }
    }

    private boolean initWindowManager() {
        windowManager = CarDisplayUtils.getWindowManager(context).orElse(null);
        if (windowManager == null) {
            DraleRiaLog.warn(TAG, "get WindowManager fail");
            return false;
        }
        DisplayMetrics offDis = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(offDis);
        return true;
    }

    /**
     * All methods are no-op defaults, so an implementer overrides only what it needs.
     * onDialogCancel is sent when another tag replaces the one on screen; onDialogDismiss is sent
     * after the view leaves the window.
     */
    public interface DialogCallback {
        /**
         * 点击按钮触发
         *
         * @param clickAction 点击行为——左右按钮
         * @param checked 复选框是否选中
         * @param bundle 携带数据
         */
        default void onButtonClick(String clickAction, boolean checked, Bundle bundle) {
        }

        /**
         * 框选状态触发
         *
         * @param isChecked 是否选中
         * @param bundle 数据
         */
        default void onCheckedChanged(boolean isChecked, Bundle bundle) {
        }

        /**
         * 弹窗取消的时候触发
         *
         * @param bundle 弹窗数据
         */
        default void onDialogCancel(Bundle bundle) {
        }

        /**
         * 弹窗消失触发
         *
         * @param clickAction 原因
         * @param checked 复选框是否选中
         * @param tag 弹窗tag
         */
        default void onDialogDismiss(String clickAction, boolean checked, String tag) {
        }
    }

    /**
     * Gives a tag shown through showView a callback, so clicks take the normal path and close the
     * dialog with the button's action.
     */
    private static class EmptyDialogCallback implements DialogCallback {
    }

    /**
     * Data is set before the view is shown, so the content is in place when the window is added.
     */
    private void showWithCallback(Bundle bundle, String tag) {
        init();
        setDialogDataInternal(bundle);
        registerCallback(new EmptyDialogCallback(), tag);
        showTimedView(tag);
    }

    private void showWithoutCallback(Bundle bundle, String tag) {
        init();
        setDialogDataInternal(bundle);
        showViewInternal(tag);
    }

    private void setDialogDataInternal(Bundle bundle) {
        // When the view is missing, the bundle is not stored either, and dialogData keeps its
        // previous value.
        if (dialogView == null) {
            DraleRiaLog.warn(TAG, "setDialogData, dialog view is null");
            return;
        }
        dialogData = bundle;
        dialogView.setDialogData(bundle);
    }

    private void showTimedView(String countDownTag) {
        showViewInternal(countDownTag);
        // Each timer makes its fresh token the active one in its constructor. An older timer whose
        // token no longer matches will not close the dialog, so only the newest countdown closes a
        // re-shown dialog.
        String uniqueToken = UUID.randomUUID().toString();
        DialogCountDownTimer countDownTimer = new DialogCountDownTimer(countDownTag, uniqueToken);
        countDownTimer.start();
        // The timer also listens for dock clicks and unregisters itself in dismissIfActive.
        DockStateManager.getInstance().registerViewClickCallback(countDownTimer);
    }

    private void showViewInternal(String tag) {
        if (TextUtils.isEmpty(tag)) {
            DraleRiaLog.warn(TAG, "showView, tag is null");
            return;
        }

        // 如果没有绘制悬浮窗权限，直接return
        if (!Settings.canDrawOverlays(CarApplication.getAppContext())) {
            DraleRiaLog.warn(TAG, "start view fail, no drawOverlays permission");
            return;
        }

        // Switching tags while visible does not remove the window; the previous tag's callback
        // gets onDialogCancel, and the view is then updated in place.
        if (isShowing && !TextUtils.isEmpty(currentTag) && !currentTag.equals(tag)) {
            DraleRiaLog.info(TAG, "the dialog change, so need to send cancel to pre model");
            DialogCallback callback = callbacks.get(currentTag);
            if (callback != null) {
                callback.onDialogCancel(dialogData);
            }
        }
        // 保存操作的Tag
        currentTag = tag;
        TaskExecutor.runOnMainThread(() -> showStartViewNow());
    }

    private void showStartViewNow() {
        showStartView();
    }

    private void recycleStartViewNow(String clickAction) {
        recycleStartViewAnimated(clickAction);
    }

    // 关闭弹窗
    private void recycleStartViewAnimated(String clickAction) {
        DraleRiaLog.info(TAG, " recycle start view");
        cancelAnimators();
        // 执行关闭动画，动画结束后移除弹窗；无动画时直接移除
        if (hideAnimator != null) {
            hideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    DraleRiaLog.info(TAG, "onAnimationEnd");
                    applyHiddenState();
                    dismissView(clickAction);
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    applyShownState();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            hideAnimator.start();
        } else {
            // Without an animator the window is removed at once, and the views keep their current
            // alpha and scale.
            dismissView(clickAction);
        }
    }

    private void dismissView(String clickAction) {
        // A hidden or unbuilt dialog is ignored, so a second dismissal after the first does
        // nothing.
        if (windowManager == null || rootView == null || !isShowing) {
            return;
        }
        // The checkbox is read before the view is removed so the callback receives the state the
        // user left it in.
        CheckBox checkBox = rootView.findViewById(R.id.checkbox);
        boolean isChecked = checkBox.isChecked();
        ComponentUtils2.removeViewSafely(windowManager, rootView, true, true);
        // isShowing is cleared before the callback runs, so a show requested from onDialogDismiss
        // adds the view again.
        isShowing = false;
        DialogCallback callback = callbacks.get(currentTag);
        if (callback == null) {
            return;
        }
        callback.onDialogDismiss(clickAction, isChecked, currentTag);
    }

    private void recycleStartView(String clickAction) {
        // The check runs on the caller's thread; the hide itself is posted to the main thread.
        if (!isShowing || rootView == null) {
            DraleRiaLog.warn(TAG, " recycle start view but is not show");
            return;
        }
        TaskExecutor.runOnMainThread(() -> recycleStartViewNow(clickAction));
    }

    // 显示弹窗
    private void showStartView() {
        // On the first show the view is added and the show animation starts, and its start handler
        // sets the hidden values so the fade begins from transparent and shrunk. When the dialog
        // is already showing, a running hide is cancelled without its end handler, the views snap
        // to the shown state, and only the layout is updated.
        DraleRiaLog.info(TAG, " showStartView isShow = " + isShowing);
        if (rootView == null || windowManager == null || dialogView == null) {
            DraleRiaLog.warn(TAG, "showDialog, view is null");
            return;
        }

        if (!isShowing) {
            DraleRiaLog.info(TAG, "add view ");
            cancelAnimators();
            // 执行弹窗开启动画
            if (showAnimator != null) {
                showAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        applyHiddenState();
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        applyShownState();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                showAnimator.start();
            }
            // 插入弹窗
            ComponentUtils2.addWindowViewWithInsetsFit(windowManager, rootView, layoutParams, true);
            isShowing = true;
        } else {
            if (hideAnimator != null && hideAnimator.isRunning()) {
                // Listeners are removed before cancelling here, so the cancelled hide does not
                // remove the window.
                hideAnimator.removeAllListeners();
                hideAnimator.cancel();
                applyShownState();
            }
            // This branch also applies changes made by updateLayoutParams to a dialog already on
            // screen.
            ComponentUtils2.updateViewLayoutSafely(windowManager, rootView, layoutParams);
        }
    }

    private void applyHiddenState() {
        // 隐藏状态，用于执行动画
        backgroundImage.setAlpha(0f);
        dialogView.setAlpha(0f);
        dialogView.setScaleX(0.93f);
        dialogView.setScaleY(0.93f);
    }

    private void applyShownState() {
        // The background rests at half opacity, matching the end value of its show fade.
        backgroundImage.setAlpha(0.5f);
        dialogView.setAlpha(1f);
        dialogView.setScaleX(1.0f);
        dialogView.setScaleY(1.0f);
    }

    /**
     * 判断是否显示
     *
     * @return 是否显示
     */
    public boolean isShowing() {
        return isShowing;
    }

    public void clearSavedTag() {
        savedTag = null;
    }

    /**
     * Clears the saved tag only when it is the given one.
     *
     * @param tag tag
     */
    public void removeSavedTag(String tag) {
        if (tag != null && tag.equals(savedTag)) {
            savedTag = null;
        }
    }

    /**
     * 获取当前TAG
     *
     * @return 当前TAG
     */
    public String getCurrentTag() {
        return currentTag;
    }

    // 计数器
    private static class DialogCountDownTimer extends CountDownTimer
        implements DockStateManager.DockViewClickCallBack {
        /**
         * The countdown runs for 2 × 1000 = 2000 ms and ticks every 1000 ms.
         */
        private static final int INTERVAL_SECONDS = 1000;

        private static final int MILLISECOND_SECONDS = 1000;

        private static final int TOTAL_SECONDS = 2;

        // 用于同步Dialog创建者的Tag，如果两个都相同，即代表此Token在短时间内未被更改，即当前Dialog为创建者创建
        private String dialogToken;

        private String timerTag;

        /**
         * Static and shared by all timers, so the most recently constructed timer's token is the
         * active one.
         */
        private static String activeToken;

        private static final Object tokenLock = new Object();

        DialogCountDownTimer(String timerTag, String dialogToken) {
            super(TOTAL_SECONDS * MILLISECOND_SECONDS, INTERVAL_SECONDS);
            this.timerTag = timerTag;
            this.dialogToken = dialogToken;
            setActiveToken(dialogToken);
        }

        /**
         * Closes only when the dialog is visible, shows this timer's tag and still carries this
         * timer's token. It always unregisters the dock callback, so a dock click followed by
         * onFinish does no harm.
         */
        private void dismissIfActive() {
            if (DialogWindowManager.getInstance().isShowing()
                && TextUtils.equals(DialogWindowManager.getInstance().getCurrentTag(), timerTag)
                && TextUtils.equals(activeToken, dialogToken)) {
                DraleRiaLog.info(TAG, "remove count down timer dialog");
                DialogWindowManager.getInstance().recycleStartView("no");
            }
            DockStateManager.unregisterViewClickCallback(this);
        }

        private void setActiveToken(String token) {
            synchronized (tokenLock) {
                activeToken = token;
            }
        }

        @Override
        public void onDockViewClick(DockState dockState) {
            DraleRiaLog.info(TAG, "dock view change");
            dismissIfActive();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Rounded rather than truncated, so 1999ms shows 2 and 999ms shows 1. seconds picks
            // the plural form and is the format argument.
            int seconds = (int) Math.round((double) millisUntilFinished / MILLISECOND_SECONDS);
            // Each tick rewrites the left button through the public setter, which posts to the
            // main thread, and passes null as the extra text.
            DialogWindowManager.getInstance().setLeftButton(CarApplication.getAppContext().getResources()
                            .getQuantityString(R.plurals.second_dialog_title_btn2, seconds, seconds),
                            null);
        }

        @Override
        public void onFinish() {
            cancel();
            dismissIfActive();
        }
    }

    /**
     * 获取弹窗数据
     *
     * @return 弹窗数据
     */
    public Bundle createDialogBundle() {
        // Fills the title and content keys from string resources; nothing in this class reads
        // those keys.
        Bundle bundle = new Bundle();
        bundle.putString("draleria.media.bundle.DIALOG_TITLE",
                CarApplication.getAppContext().getString(R.string.flow_card_enter_main_menu));
        bundle.putString("draleria.media.bundle.DIALOG_CONTENT",
                CarApplication.getAppContext().getString(R.string.dock_and_status_bar_invisible));
        return bundle;
    }
}
