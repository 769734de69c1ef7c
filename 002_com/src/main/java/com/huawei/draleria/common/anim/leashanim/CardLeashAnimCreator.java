/*
 * Builds the leash animation between a card view and its app, and keeps the floating card state of
 * MapFreeFormCardManager in step with it. The constructor calls abortStartFreeForm(true) and sets
 * isPreviewing when floating is supported. For a closing animation, an extra update listener calls
 * abortStartMapFreeForm(false, true) once the fraction passes 0.3. cancelPreview makes the same
 * call if that point was never reached. The animation itself is a 500 ms animator driving
 * NewAppViewAnimListener from the card's screen rect, plus a launcher pager scale listener.
 */
package com.huawei.draleria.common.anim.leashanim;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.RectF;
import android.view.View;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.huawei.draleria.common.anim.animlistener.LauncherPagerAnimListener;
import com.huawei.draleria.common.anim.animlistener.NewAppViewAnimListener;
import com.huawei.draleria.deviceai.R;
import com.huawei.hicar.launcher.mapwindowcard.MapFreeFormCardManager;

import app.util3.DraleRiaLog;

import java.util.Optional;

/**
 * Create leash anim for card
 */
public class CardLeashAnimCreator extends BaseLeashAnimCreator {
    /**
     * This is the scale ratio handed to the launcher pager listener.
     */
    private static final float SCALE_DOWN = 0.1f;

    /**
     * Fraction threshold for ending the preview; it must be exceeded, not just reached.
     */
    private static final float FREEFORM_ENTER_RATIO = 0.3f;

    private View cardView;
    private boolean isOpening;
    /**
     * This flag is read by animator updates and by cancelPreview, and it is cleared by
     * updateCardState. volatile keeps each write visible to those other readers.
     */
    private volatile boolean isPreviewing = false;

    /**
     * constructor
     *
     * @param cardView card view
     * @param isOpening isOpening
     */
    public CardLeashAnimCreator(View cardView, boolean isOpening) {
        this.cardView = cardView;
        this.isOpening = isOpening;
        // The constructor has a side effect: creating the object enters preview even if
        // createLeashAnim later returns empty. cancelPreview is then the only way back.
        updateCardState(true);
    }

    private void addCardUpdateListener(ValueAnimator valueAnimator) {
        // Only closing animations on devices that support floating get the threshold listener.
        if (isOpening) {
            return;
        }
        if (!MapFreeFormCardManager.getInstance().isFloatSupported()) {
            return;
        }
        valueAnimator.addUpdateListener((animator -> onCardProgress(animator)));
    }

    private static float getCornerRadius(View view) {
        // Radius from the card corner dimension, clamped to non-negative.
        float radius = view.getResources().getDimensionPixelSize(R.dimen.emui_corner_radius_mediums);
        return Math.max(radius, 0.0f);
    }

    private void onCardProgress(ValueAnimator animator) {
        if (animator == null) {
            return;
        }
        if (!isPreviewing) {
            return;
        }
        // Float.compare returns 1 only for a fraction strictly above 0.3; for example, exactly 0.3
        // gives 0 and does not trigger. Because updateCardState(false) clears isPreviewing, the
        // check above makes this fire at most once.
        int percent = Float.compare(animator.getAnimatedFraction(), FREEFORM_ENTER_RATIO);
        if (percent == 1) {
            DraleRiaLog.info("CardLeashAnimCreator ", "anim percent is 0.3");
            updateCardState(false);
        }
    }

    private void updateCardState(boolean hide) {
        // Without floating support, neither the flag nor the manager changes, so isPreviewing
        // stays false and cancelPreview does nothing.
        if (!MapFreeFormCardManager.getInstance().isFloatSupported()) {
            return;
        }
        if (hide) {
            isPreviewing = true;
            MapFreeFormCardManager.getInstance().abortStartFreeForm(true);
        } else {
            isPreviewing = false;
            MapFreeFormCardManager.getInstance().abortStartMapFreeForm(false, true);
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
            DraleRiaLog.warn("CardLeashAnimCreator ", "targets is empty");
            return Optional.empty();
        }
        // A zero width or height means the card has not been laid out, so there is no rect to
        // animate from.
        if (cardView == null || cardView.getWidth() <= 0 || cardView.getHeight() <= 0) {
            DraleRiaLog.warn("CardLeashAnimCreator ", "card is null, or width or height is invalid");
            return Optional.empty();
        }
        // get the view's Rect on the screen
        Optional<RectF> rectFOptional = getViewRectF(cardView);
        if (!rectFOptional.isPresent()) {
            DraleRiaLog.warn("CardLeashAnimCreator ", "when getViewRectF, card view is null");
            return Optional.empty();
        }
        ValueAnimator valueAnimator = makePercentValueAnimator(500L, false);
        // Mode 3 is passed to the listener, whereas IconLeashAnimCreator passes its DOCK_TYPE or
        // LAUNCHER_TYPE here.
        NewAppViewAnimListener listener = new NewAppViewAnimListener(cardView, rectFOptional.get(),
                targets, 3, isOpening);
        // The card's corner radius is handed to the listener through setProgress.
        listener.setProgress(getCornerRadius(cardView));

        // The pager listener is added only when the workspace view is found. It is told to scale
        // down only when closing.
        getLauncherPagerAnimListener(SCALE_DOWN, false, !isOpening)
                .ifPresent(pagerListener -> addPagerListener(valueAnimator, pagerListener));
        addAnimListener(valueAnimator, listener);
        // Several listeners share the one animator: the pager listener, the app view listener and,
        // for closing only, the threshold listener.
        addCardUpdateListener(valueAnimator);
        AnimatorSet set = new AnimatorSet();
        set.play(valueAnimator);
        return Optional.of(set);
    }

    /**
     * cancel preview
     */
    public void cancelPreview() {
        // This only acts while the preview is still open, so it is harmless after the threshold
        // listener has already ended it.
        if (isPreviewing) {
            updateCardState(false);
        }
    }

    private static void addPagerListener(ValueAnimator valueAnimator, LauncherPagerAnimListener listener) {
        addAnimListener(valueAnimator, listener);
    }
}
