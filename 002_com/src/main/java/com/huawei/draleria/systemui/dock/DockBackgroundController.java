/*
 * Keeps the dock navigation bar's background color and light or dark theme in step with the dock
 * state and the foreground app. A singleton is bound to one navigation bar view and then gets
 * callbacks when the top car activity or the theme mode changes. While a bar is bound, both routes
 * lead to applyThemeMode, which picks a display context and refreshes the background and, when the
 * mode flips, the icons, date text, battery and signal views. Background changes run as an ARGB
 * color animation from the last target color to a color resolved from the new drawable; colors
 * picked from bitmaps are cached per component state. bindNavigationBar must run before any update
 * takes effect, and release unregisters the callbacks and drops the singleton.
 */
package com.huawei.draleria.systemui.dock;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.huawei.draleria.base.listener.ThemeCallBack;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.common.app.TopActivityManager;
import com.huawei.draleria.common.anim.AnimManager;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.externalapps.media.MediaPlayActivity;
import com.huawei.draleria.systemui.dock.status.BatteryView;
import com.huawei.draleria.systemui.dock.status.policy.CarBatteryManager;
import com.huawei.draleria.systemui.dock.status.signal.SignalClusterView;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.draleria.theme.logic.component.ComponentManager;

import huawei.android.hwcolorpicker.HwColorPicker;

import app.anim.AnimCallback;
import app.display6.CarDisplayUtils;
import app.status.ThirdPartyAppStatusManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class DockBackgroundController implements TopActivityManager.TopActivityChangeCallback, ThemeCallBack {
    /**
     * Fade length for theme-driven color changes; updateBackground uses 300 ms instead.
     */
    private static final int ANIMATION_UNIVERSAL_DURATION = 500;
    // Packages that force the dock theme mode; a value of 1 selects dark mode.
    private static final Map<String, Integer> appTypeMap = new HashMap(0);
    /**
     * Volatile so the unlocked first check in getInstance sees a fully built instance.
     */
    private static volatile DockBackgroundController sInstance;
    private ObjectAnimator backgroundAnimator;
    /**
     * Color the most recent animation was heading to, set when it starts, so the next fade begins
     * there even if the last one was cancelled midway; reset to -1 by release.
     */
    private volatile int backgroundColor = -1;
    /**
     * Drawable shown in the CAR_HOME state, kept even while another state is active.
     */
    private Drawable homeBackground;
    /**
     * Arguments of the latest animation, used to avoid restarting an identical one that is still
     * running.
     */
    private AnimationParams mAnimationParams;
    private boolean mDarkMode;
    private DockState mDockState;
    /**
     * Top package seen at the last handled update; a change forces the theme to be reapplied.
     */
    private String mLastAppPackage;
    /**
     * Only created when the animation manager was ready at binding time; when it is null, theme
     * changes apply at once.
     */
    private AnimCallback mThemeAnimCallback;
    private CarNavigationBarView navigationBar;
    /**
     * Both caches are keyed by component state: a hit needs the same drawable stored under the key
     * and a color for it.
     */
    private Map<Integer, Drawable> drawableCache = new HashMap(0);
    private Map<Integer, Integer> colorCache = new HashMap(0);

    /**
     * The start color is held in the field named matches; the drawable is compared by identity,
     * not equals.
     */
    private static class AnimationParams {
        private final int durationTime;
        private final Drawable drawableTemp;
        private final int endColor;
        private final int matches;

        AnimationParams(int matches, int endColor, int durationTime, Drawable drawable) {
            this.matches = matches;
            this.endColor = endColor;
            this.durationTime = durationTime;
            this.drawableTemp = drawable;
        }

        public boolean matches(int matches, int endColor, int durationTime, Drawable drawable) {
            return this.matches == matches && this.endColor == endColor && this.durationTime == durationTime && this.drawableTemp == drawable;
        }
    }

    static {
        appTypeMap.put("com.android.incallui", 1);
    }

    private DockBackgroundController() {
    }

    private void refreshBackground(Context context) {
        // Leaves the background alone while the music dock state is showing the media play
        // activity.
        if (this.mDockState != DockState.CAR_MUSIC || !(TopActivityManager.getInstance().getTopCarActivity() instanceof MediaPlayActivity)) {
            if (this.mDockState == DockState.CAR_HOME) {
                // If homeBackground is null, resolveColor falls back to the default color and no
                // drawable is set after the fade.
                updateBackground(this.homeBackground);
            } else {
                // The target color is read from the given context, so a context for a forced UI
                // mode yields that mode's color.
                animateBackground(this.backgroundColor, context.getColor(R.color.theme_color_down), ANIMATION_UNIVERSAL_DURATION, null);
            }
        }
    }

    /**
     * Plain color drawables return their color directly; anything that is neither a color nor a
     * bitmap, or any bitmap when the picker is disabled, gets the theme default.
     */
    private int resolveColor(Drawable drawable) {
        if (drawable instanceof ColorDrawable) {
            return ((ColorDrawable) drawable).getColor();
        }
        int color;
        HwColorPicker.PickedColor result;
        if (!(drawable instanceof BitmapDrawable) || !HwColorPicker.isEnable()) {
            return getDefaultColor();
        }
        int state = ComponentManager.getInstance().getState();
        // A repeat call with the same drawable in the same component state returns the stored
        // color without running the picker again.
        if (drawable.equals(this.drawableCache.get(Integer.valueOf(state))) && this.colorCache.containsKey(Integer.valueOf(state))) {
            return this.colorCache.get(Integer.valueOf(state)).intValue();
        }
        result = HwColorPicker.processBitmap(((BitmapDrawable) drawable).getBitmap(), HwColorPicker.ClientType.Extend);
        // State 2 takes the MergedRgb1 result; every other state apart from -1 and 1 takes the
        // Domain result.
        switch (result.getState()) {
            case -1:
            case 1:
                // Failed picks are not cached.
                return getDefaultColor();
            case 2:
                color = result.get(HwColorPicker.ResultType.MergedRgb1);
                break;
            default:
                color = result.get(HwColorPicker.ResultType.Domain);
                break;
        }
        // A newer drawable for the same state overwrites both entries, so each state holds at most
        // one drawable and its color.
        this.drawableCache.put(Integer.valueOf(state), drawable);
        this.colorCache.put(Integer.valueOf(state), Integer.valueOf(color));
        return color;
    }

    private boolean resolveThemeMode(boolean isDarkMode) {
        // The lookup uses the real package rather than the top package; packages not in the map
        // keep the given mode.
        String realPackage = ThirdPartyAppStatusManager.getInstance().getRealPackage();
        if (appTypeMap.containsKey(realPackage)) {
            return appTypeMap.get(realPackage).intValue() == 1;
        } else {
            return isDarkMode;
        }
    }

    /**
     * Returns the same instance until release clears it; after that the next call builds a new
     * one.
     */
    public static DockBackgroundController getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (DockBackgroundController.class) {
            if (sInstance == null) {
                sInstance = new DockBackgroundController();
            }
        }
        return sInstance;
    }

    private void applyTheme(Context context, boolean darkMode) {
        if (context != null) {
            refreshBackground(context);
            // The background is refreshed every time, but the dependent views only when the mode
            // differs from the stored one, which is updated before they are.
            if (darkMode != this.mDarkMode) {
                this.mDarkMode = darkMode;
                this.navigationBar.refreshDockIcons();
                updateDateTextColor(context);
                updateBatteryView(darkMode);
                updateSignalView(context, darkMode);
            }
        }
    }

    private void updateBatteryView(boolean darkMode) {
        View batteryView = this.navigationBar.findViewById(R.id.battery_view);
        if (batteryView instanceof BatteryView) {
            ((BatteryView) batteryView).setDarkMode(darkMode);
        }
        // Called whether or not the view was a BatteryView.
        CarBatteryManager.getInstance().notifyBatteryLevelChanged();
    }

    private void updateDateTextColor(Context context) {
        TextView dateTimeView = (TextView) this.navigationBar.findViewById(R.id.dateTimeView_time);
        if (dateTimeView != null) {
            // Resolving through the given context gives the primary text color of that context's
            // mode.
            dateTimeView.setTextColor(context.getColor(R.color.emui_color_text_primary));
        }
    }

    private void updateSignalView(Context context, boolean darkMode) {
        SignalClusterView signalView = (SignalClusterView) this.navigationBar.findViewById(R.id.signal);
        if (signalView != null) {
            signalView.onThemeChanged(context, darkMode);
        }
    }

    /**
     * When start and end colors are equal this returns early, setting drawableTemp directly if
     * one is given.
     */
    private void animateBackground(int matches, int endColor, int durationTime, Drawable drawableTemp) {
        // The parameter matches is the start color. Equal colors skip animating, so a drawable is
        // still applied when only the image changes.
        if (matches == endColor) {
            if (drawableTemp != null) {
                this.navigationBar.setBackground(drawableTemp);
            }
            return;
        }
        // A running animation with different arguments is cancelled and replaced; once the
        // previous animation has finished, any new arguments start a fresh one.
        if (this.mAnimationParams != null && this.backgroundAnimator != null && this.backgroundAnimator.isRunning()) {
            // The same animation is already running.
            if (this.mAnimationParams.matches(matches, endColor, durationTime, drawableTemp)) {
                return;
            }
            // Cancelling also fires the old listener's onAnimationEnd, which sets that animation's
            // drawable if it had one.
            this.backgroundAnimator.cancel();
        }
        this.mAnimationParams = new AnimationParams(matches, endColor, durationTime, drawableTemp);
        // Drives the view's backgroundColor property; ArgbEvaluator blends each channel
        // separately, so going from opaque black to opaque white passes through grays rather than
        // through arbitrary int values.
        this.backgroundAnimator = ObjectAnimator.ofInt(this.navigationBar, "backgroundColor", new int[]{matches, endColor});
        this.backgroundAnimator.setEvaluator(new ArgbEvaluator());
        this.backgroundAnimator.setDuration((long) durationTime);
        this.backgroundAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Recording the target at start rather than end keeps the next animation's start
                // color consistent after an interrupted fade.
                DockBackgroundController.this.backgroundColor = endColor;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After the color fade, the real drawable, such as a bitmap, replaces the plain
                // color.
                if (drawableTemp != null) {
                    DockBackgroundController.this.navigationBar.setBackground(drawableTemp);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        this.backgroundAnimator.start();
    }

    public void bindNavigationBar(CarNavigationBarView navigationBar) {
        // A null view is ignored and leaves any earlier binding in place. The start color is read
        // from the bar's current background, and the caches are cleared before the callbacks are
        // registered.
        if (navigationBar != null) {
            this.navigationBar = navigationBar;
            this.mDockState = DockStateManager.getInstance().getCurrentDockState();
            this.mDarkMode = ThemeConfigManager.getInstance().isDarkMode();
            this.mLastAppPackage = ThirdPartyAppStatusManager.getInstance().getTopPackage();
            this.backgroundColor = resolveColor(this.navigationBar.getBackground());
            this.colorCache.clear();
            this.drawableCache.clear();
            TopActivityManager.getInstance().addCallback(this);
            ThemeConfigManager.getInstance().addThemeCallback(this);
            if (AnimManager.getInstance().isAnimReady()) {
                // Applies the theme mode once the app switch animation starts.
                this.mThemeAnimCallback = new AnimCallback() {
                    @Override
                    public void onAnimStart(String name) {
                        // Unregisters itself first, so each registration applies the theme at most
                        // once.
                        AnimManager.getInstance().unregisterAnimCallback(this);
                        DockBackgroundController.this.applyThemeMode(ThemeConfigManager.getInstance().isDarkMode());
                    }
                };
            }
        }
    }

    public void updateDockState(DockState dockState, boolean forceChange) {
        if (isAttached()) {
            String newPackage = ThirdPartyAppStatusManager.getInstance().getTopPackage();
            // An empty top package counts as unchanged; for example, same dock state, no force,
            // and a top package going from one app to another still proceeds.
            boolean equals = TextUtils.isEmpty(newPackage) || TextUtils.equals(this.mLastAppPackage, newPackage);
            if (this.mDockState != dockState || forceChange || !equals) {
                this.mDockState = dockState;
                this.mLastAppPackage = newPackage;
                // When possible the theme change is deferred until the app switch animation named
                // by the manager's top app, or failing that by the last package, starts; a
                // successful registration returns here.
                if (AnimManager.getInstance().isAnimReady() && this.mThemeAnimCallback != null && this.mLastAppPackage != null) {
                    String topPackage = AnimManager.getInstance().getTopAppPkg();
                    AnimCallback animCallback = this.mThemeAnimCallback;
                    if (TextUtils.isEmpty(topPackage)) {
                        topPackage = this.mLastAppPackage;
                    }
                    animCallback.setAnimName(topPackage);
                    if (AnimManager.getInstance().registerAnimCallback(this.mThemeAnimCallback)) {
                        return;
                    }
                }
                // Reached when deferral is not possible or registration fails; calling onAnimStart
                // directly applies the mode at once.
                if (this.mThemeAnimCallback != null) {
                    this.mThemeAnimCallback.onAnimStart(this.mLastAppPackage);
                } else {
                    applyThemeMode(ThemeConfigManager.getInstance().isDarkMode());
                }
            }
        }
    }

    /**
     * Unregisters, cancels the animator and clears the caches and state, then drops the singleton;
     * the navigationBar field of this instance is not cleared.
     */
    public void release() {
        TopActivityManager.getInstance().removeCallback(this);
        ThemeConfigManager.getInstance().removeThemeCallback(this);
        if (this.mThemeAnimCallback != null) {
            AnimManager.getInstance().unregisterAnimCallback(this.mThemeAnimCallback);
        }
        this.backgroundColor = -1;
        this.mDockState = DockState.DEFAULT;
        this.homeBackground = null;
        this.mLastAppPackage = null;
        if (this.backgroundAnimator != null) {
            this.backgroundAnimator.cancel();
        }
        this.colorCache.clear();
        this.drawableCache.clear();
        this.mAnimationParams = null;
        sInstance = null;
    }

    public void setHomeBackground(Drawable background) {
        // Stored even outside the home state so a later return to CAR_HOME can use it.
        this.homeBackground = background;
        if (DockStateManager.getInstance().getCurrentDockState() == DockState.CAR_HOME) {
            updateBackground(background);
        }
    }

    @Override
    public void onThemeModeChanged(boolean isDarkMode) {
        if (isAttached()) {
            applyThemeMode(isDarkMode);
        }
    }

    private void applyThemeMode(boolean isDarkMode) {
        // For example, with the system in light mode and the mapped call package in front, the
        // target is dark, so a dark-mode context is used and applyTheme gets true.
        boolean targetDarkMode = resolveThemeMode(isDarkMode);
        if (targetDarkMode != ThemeConfigManager.getInstance().isDarkMode()) {
            applyTheme(CarDisplayUtils.getContextForUiMode(targetDarkMode).orElse(null), targetDarkMode);
        } else {
            applyTheme(CarDisplayUtils.getCarDisplayContext().orElse(null), isDarkMode);
        }
    }

    public void updateBackground(Drawable background) {
        // Skips when the drawable equals the current one; otherwise fades over 300 ms and then
        // sets the drawable.
        if (isAttached() && !Objects.equals(background, this.navigationBar.getBackground())) {
            animateBackground(this.backgroundColor, resolveColor(background), 300, background);
        }
    }

    private int getDefaultColor() {
        // Needs a bound navigation bar; resolveColor reaches this only after navigationBar is set.
        return this.navigationBar.getContext().getColor(R.color.theme_color_down);
    }

    private boolean isAttached() {
        return this.navigationBar != null;
    }

    @Override
    public String getCurrentName() {
        return getClass().getName();
    }

    public boolean isDarkMode() {
        // Before binding, falls back to the system theme setting.
        return isAttached() ? this.mDarkMode : ThemeConfigManager.getInstance().isDarkMode();
    }

    @Override
    public void topCarActivityChange() {
        // Keeps the current dock state but forces the theme to be reapplied.
        updateDockState(this.mDockState, true);
    }
}
