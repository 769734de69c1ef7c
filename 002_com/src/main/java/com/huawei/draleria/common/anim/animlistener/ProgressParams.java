/*
 * Holds the geometry for one view-to-window transition. The view (base) and window (target) rects'
 * sizes and centres are fixed at construction. The current progress, scaleRatio and animated
 * centre are rewritten by updatePosition each frame. isWidthDominant picks which axis the size and
 * ratio math in NewAppViewAnimListener uses.
 */
package com.huawei.draleria.common.anim.animlistener;

import android.graphics.RectF;

/**
 * 拟态动画参数类
 */
class ProgressParams {

    private final float baseCenterX;

    private final float baseCenterY;

    private final float targetCenterX;

    private final float targetCenterY;

    final float targetWidth;

    final float targetHeight;

    final float baseWidth;

    final float baseHeight;

    private final boolean isOpening;

    float progress;

    float scaleRatio;

    boolean isTargetPortrait;

    boolean isWidthDominant;

    float viewX;

    float viewY;

    public ProgressParams(RectF baseRect, RectF targetRect, boolean isOpening) {
        this.isTargetPortrait = targetRect.width() < targetRect.height();
        this.targetWidth = targetRect.width();
        this.targetHeight = targetRect.height();
        this.baseWidth = baseRect.width();
        this.baseHeight = baseRect.height();
        // True when the base is wider in aspect than the target (baseW/baseH > targetW/targetH),
        // written without division. Example: 200x100 against 1000x2000 gives 200000 > 100000.
        this.isWidthDominant = (baseWidth * targetHeight) > (baseHeight * targetWidth);
        this.isOpening = isOpening;
        this.baseCenterX = baseRect.centerX();
        this.baseCenterY = baseRect.centerY();
        this.targetCenterX = targetRect.centerX();
        this.targetCenterY = targetRect.centerY();
    }

    public void updatePosition(float newProgress, float newScaleRatio) {
        this.progress = newProgress;
        this.scaleRatio = newScaleRatio;
        // Opening moves the centre from base toward target as scaleRatio goes from 0 to 1, and
        // closing moves it from target toward base. Example: base x 100, target x 500, scaleRatio
        // 0.25 gives 200 when opening and 400 when closing.
        float deltaX = (this.targetCenterX - this.baseCenterX) * this.scaleRatio;
        this.viewX = this.isOpening ? (this.baseCenterX + deltaX) : (this.targetCenterX - deltaX);
        float deltaY = (this.targetCenterY - this.baseCenterY) * this.scaleRatio;
        this.viewY = this.isOpening ? (this.baseCenterY + deltaY) : (this.targetCenterY - deltaY);
    }
}
