/*
 * Builds the leash animation between an app and its dock or launcher icon. For dock mode the
 * constructor uses the given view as the icon; otherwise it looks up the child icon and title
 * views. createLeashAnim runs a 500 ms animator driving NewAppViewAnimListener from the icon's
 * screen rect and radius. It also adds launcher pager and wallpaper scale listeners when those
 * views exist. If the title is an ImageView with a drawable, an AnimatorSet listener hides it at
 * start and restores it at end or cancel.
 */
package com.huawei.draleria.common.anim.leashanim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.common.anim.animlistener.LauncherPagerAnimListener;
import com.huawei.draleria.common.anim.animlistener.NewAppViewAnimListener;
import com.huawei.draleria.common.anim.animlistener.WallpaperAnimListener;

import app.util3.DraleRiaLog;

import java.util.Optional;

/**
 * Create leash anim for icon
 */
public class IconLeashAnimCreator extends BaseLeashAnimCreator {

    /**
     * dock 区类型.
     */
    public static final int DOCK_TYPE = 2;

    /**
     * launcher 类型.
     */
    public static final int LAUNCHER_TYPE = 1;

    /**
     * This is the alpha the title is restored to.
     */
    private static final float FULL_ALPHA = 1.0f;

    /**
     * Scale ratio handed to the launcher pager listener.
     */
    private static final float SCALE_DOWN = 0.1f;

    /**
     * Length of the title fade-in after a closing animation.
     */
    private static final long ALPHA_DURATION = 250L;

    /**
     * Fraction of the icon's shorter side used as its corner radius. Example: a 46 px icon gives
     * 46 * 0.2173913 = 10 px.
     */
    private static final float ROUNDED_RATIO = 0.2173913f;

    private View iconView;
    private View titleView;
    private boolean isOpening;
    private int animMode;

    /**
     * constructor
     *
     * @param iconView  icon view
     * @param isOpening isOpening
     * @param animMode  动画的模式, dock, launcher
     */
    public IconLeashAnimCreator(View iconView, boolean isOpening, int animMode) {
        // A null view leaves iconView null, so createLeashAnim returns empty.
        if (iconView != null) {
            // Any animMode other than DOCK_TYPE is treated as the launcher layout.
            if (animMode == DOCK_TYPE) {
                this.iconView = iconView;
            } else {
                // Either lookup can return null. A missing icon makes createLeashAnim return
                // empty, and a missing title just skips the fade.
                this.iconView = iconView.findViewById(R.id.child_item_icon);
                titleView = iconView.findViewById(R.id.child_item_title);
            }
        }
        this.isOpening = isOpening;
        this.animMode = animMode;
    }

    private static void fadeInView(View view, boolean isOpening) {
        // Opening restores the alpha at once; closing fades it in.
        if (isOpening) {
            // opening, restore full alpha at once
            view.setAlpha(FULL_ALPHA);
        } else {
            // closing, show icon after leash anim end
            ObjectAnimator iconFadeAnim = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
            // This animator is started on its own, outside the leash AnimatorSet, so cancelling
            // the set does not stop it.
            iconFadeAnim.setDuration(ALPHA_DURATION);
            iconFadeAnim.start();
        }
    }

    /**
     * create leash anim
     *
     * @param targets animation targets
     * @return animation set
     */
    @Override
    public Optional<AnimatorSet> createLeashAnim(RemoteAnimationTargetCompat[] targets) {
        if (targets == null || targets.length == 0) {
            DraleRiaLog.warn("IconLeashAnimCreator ", "targets is empty");
            return Optional.empty();
        }
        // A zero size means the icon has not been laid out, so there is no rect to start from.
        if (iconView == null || iconView.getWidth() <= 0 || iconView.getHeight() <= 0) {
            DraleRiaLog.warn("IconLeashAnimCreator ", "icon is null, or width or height is invalid");
            return Optional.empty();
        }
        // get the view's Rect on the screen
        Optional<RectF> rectFOptional = getViewRectF(iconView);
        if (!rectFOptional.isPresent()) {
            DraleRiaLog.warn("IconLeashAnimCreator ", "when getViewRectF, icon view is null");
            return Optional.empty();
        }
        ValueAnimator valueAnimator = makePercentValueAnimator(500L, false);
        NewAppViewAnimListener listener = new NewAppViewAnimListener(iconView, rectFOptional.get(),
                targets, animMode, isOpening);
        // The corner radius from getIconRadius is handed to the listener through setProgress.
        listener.setProgress(getIconRadius(iconView));
        addAnimListener(valueAnimator, listener);

        // The pager listener is told to scale down only when closing.
        getLauncherPagerAnimListener(SCALE_DOWN, false, !isOpening)
                .ifPresent(pagerListener -> addPagerListener(valueAnimator, pagerListener));

        // The wallpaper listener gets the inverted flag. Closing therefore runs its shrink from
        // 1.05 to 1.0, and opening runs its growth from 1.0 to 1.05.
        getWallpaperAnimListener(!isOpening)
                .ifPresent(wallpaperAnimListener -> addWallpaperListener(valueAnimator,
                        wallpaperAnimListener));

        AnimatorSet set = new AnimatorSet();
        set.play(valueAnimator);
        // The instanceof check already rules out null; only an ImageView with a drawable gets the
        // title fade.
        if (titleView != null && titleView instanceof ImageView && ((ImageView) titleView).getDrawable() != null) {
            set.addListener(createFadeListener(titleView, isOpening));
        }
        return Optional.of(set);
    }

    /**
     * Package-private entry point to fadeInView, called by the fade listener.
     */
    static void fadeView(View view, boolean isOpening) {
        fadeInView(view, isOpening);
    }

    private static float getIconRadius(View view) {
        return Math.min(view.getWidth(), view.getHeight()) * ROUNDED_RATIO;
    }

    private static void addPagerListener(ValueAnimator valueAnimator, LauncherPagerAnimListener listener) {
        addAnimListener(valueAnimator, listener);
    }

    private static void addWallpaperListener(ValueAnimator valueAnimator, WallpaperAnimListener listener) {
        addAnimListener(valueAnimator, listener);
    }

    /**
     * The title is hidden at start and restored according to isOpening at end. On cancel it is set
     * straight to full alpha. Android also delivers onAnimationEnd after a cancel, so a cancelled
     * closing animation then replays the 0-to-1 fade.
     */
    private static AnimatorListenerAdapter createFadeListener(View view, boolean isOpening) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                view.setAlpha(FULL_ALPHA);
                view.invalidate();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                fadeView(view, isOpening);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                view.setAlpha(0.0f);
                view.invalidate();
            }
        };
    }
}
