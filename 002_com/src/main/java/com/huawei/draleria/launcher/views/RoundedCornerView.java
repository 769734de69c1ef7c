/*
 * Draws a filled black patch in one screen corner whose inner edge is a rounded curve, and can
 * pass touches that land on it back to the system, moved slightly inward. The constructor derives
 * a set of pixel coordinates once from a 24 dp radius. onDraw picks one of four path builders by
 * the Position given at construction, and each builder traces the same curve into the shared Path,
 * mirrored for its corner. onMeasure fixes the view to a square of the computed side. Touch events
 * are always consumed, and down and up events are shifted and re-injected only after
 * setEnableTouch(true).
 */
package com.huawei.draleria.launcher.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

/**
 * Rounded corner view. This class takes 2 actions: 1. Draws a rounded corner. 2. Re-injects the touch events
 * that hit the rounded corner.
 */
public class RoundedCornerView extends View {
    /**
     * Selects both which path builder onDraw uses and the signs of the touch shift in
     * reInjectMotionEvent.
     */
    public enum Position {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
    }

    /**
     * Fixed at construction; a null value makes the switch statements in onDraw and
     * reInjectMotionEvent throw NullPointerException.
     */
    private final Position position;

    private Paint cornerPaint;

    // touch check
    private boolean touchEnabled = false;

    // touch offset to event
    private final float touchOffset;

    // Radius for corner
    private final float cornerRadius;

    // All others points' coordinates can be calculated by magic number and cornerRadius
    private final float arcStartX;

    private final float arcStartY;

    /**
     * Control points of the cubic that runs from the straight edge at x = 0 into the arc; they are
     * stated for the top-left corner, and the other builders mirror them.
     */
    private final float ctrlStartX;

    private final float ctrlStartY;

    private final float ctrlMidX;

    private final float ctrlMidY;

    private final float ctrlEndX;

    // Square's side, corner's width and height equals cornerSide - cornerBase
    private final float cornerSide;

    /**
     * Reused by every onDraw after reset(), so drawing allocates no new Path or RectF.
     */
    private Path cornerPath;

    private RectF cornerRect;

    /**
     * The end-side points are the start-side points with x and y swapped, so the curve is
     * symmetric about the corner's diagonal.
     */
    private final float arcEndX;

    private final float arcEndY;

    private final float ctrlNearX;

    private final float ctrlNearY;

    private final float ctrlFarX;

    private final float ctrlFarY;

    private final float cornerEdge;

    /**
     * Set once to 0, so cornerSide - cornerBase in the builders equals cornerSide.
     */
    private final float cornerBase;

    /**
     * Returned by the getters as the corner's size.
     */
    private final int measuredHeight;

    private final int measuredWidth;

    public RoundedCornerView(Context context, Position position) {
        super(context);
        // Density converts dp to px; at density 2.0 the radius is 48 px and the touch shift is 12
        // px.
        cornerRadius = 24 * context.getResources().getDisplayMetrics().density;
        touchOffset = 6 * context.getResources().getDisplayMetrics().density;

        // angles in radians: about 60 and 120 degrees
        arcStartX = (float) (cornerRadius - cornerRadius * Math.sin(1.0471975803375244));
        // At r = 48 the arc start is about (6.4, 24): 48 - 48 × 0.866 and 48 - 48 × 0.5, measured
        // from the corner of a circle centred at (r, r).
        arcStartY = (float) (cornerRadius - cornerRadius * Math.cos(1.0471975803375244));

        ctrlStartX = 0.0f;
        // Puts the first control point on the line through the arc start with slope tan(120
        // degrees) at x = 0; at r = 48 that is about 24 + 1.732 × 6.43 ≈ 35.1.
        ctrlStartY = (float) (arcStartY + Math.tan(2.0943950732522687) * (ctrlStartX - arcStartX));

        ctrlMidX = 0.0f;
        // Moves further along x = 0 from ctrlStartY by a term built from arcStartX and the radius,
        // so all three control points sit on the edge and the curve leaves it straight.
        ctrlMidY = (float) (ctrlStartY + (3 * arcStartX * arcStartX * cornerRadius * cornerRadius / (2 * Math.pow(
                Math.sqrt(cornerRadius * cornerRadius - (arcStartX - cornerRadius) * (arcStartX - cornerRadius)), 3))));

        ctrlEndX = 0.0f;

        // At r = 48 this is 64 px; the curve meets each straight edge at this distance from the
        // corner.
        cornerSide = 1.0f * 4 / 3 * cornerRadius * 1.0f;

        arcEndX = arcStartY;
        arcEndY = arcStartX;

        ctrlNearX = ctrlStartY;
        ctrlNearY = 0.0f;

        ctrlFarX = ctrlMidY;
        ctrlFarY = 0.0f;

        cornerEdge = cornerSide;

        cornerBase = 0.0f;

        // Floored to whole pixels; at density 2.0 the view is 64 x 64.
        measuredHeight = (int) Math.floor(cornerEdge);
        measuredWidth = (int) Math.floor(cornerEdge);

        initPaint();
        this.position = position;
    }

    /**
     * construct the path of bottom-left
     */
    private void buildBottomLeftPath() {
        // Bottom-left flips the top-left y values as cornerSide - y; it starts on the bottom edge
        // at (cornerEdge, cornerSide), passes through the arc, and reaches (0, 0) on the left
        // edge.
        cornerPath.moveTo(cornerEdge, cornerSide - cornerBase);
        cornerPath.cubicTo(ctrlFarX, cornerSide - ctrlFarY, ctrlNearX, cornerSide - ctrlNearY, arcEndX,
                cornerSide - arcEndY);

        cornerRect.set(0.0f, cornerSide - cornerRadius * 2, cornerRadius * 2, cornerSide);
        // arcTo without forceMoveTo joins the arc to the current point with a line if they differ;
        // the sweep is 30 degrees starting at 120.
        cornerPath.arcTo(cornerRect, 120.0f, 30.0f);

        cornerPath.cubicTo(ctrlStartX, cornerSide - ctrlStartY, ctrlMidX, cornerSide - ctrlMidY, ctrlEndX,
                0.0f);

        // Returns through the view's corner at (0, cornerSide), so the fill covers the area
        // between the curve and that corner.
        cornerPath.lineTo(0.0f, cornerSide - cornerBase);
        cornerPath.lineTo(cornerEdge, cornerSide - cornerBase);
        cornerPath.close();
    }

    /**
     * construct the path of bottom-right
     */
    private void buildBottomRightPath() {
        // Bottom-right mirrors both axes, with x becoming cornerEdge - x and y becoming cornerSide
        // - y.
        cornerPath.moveTo(cornerEdge - ctrlEndX, 0.0f);
        cornerPath.cubicTo(cornerEdge - ctrlMidX, cornerSide - ctrlMidY, cornerEdge - ctrlStartX,
                cornerSide - ctrlStartY, cornerEdge - arcStartX, cornerSide - arcStartY);

        cornerRect.set(cornerEdge - cornerRadius * 2, cornerSide - cornerRadius * 2, cornerEdge,
                cornerSide);

        cornerPath.arcTo(cornerRect, 30.0f, 30.0f);

        cornerPath.cubicTo(cornerEdge - ctrlNearX, cornerSide - ctrlNearY, cornerEdge - ctrlFarX,
                cornerSide - ctrlFarY, 0.0f, cornerSide - cornerBase);

        // Passes through the corner point (cornerEdge, cornerSide) before closing.
        cornerPath.lineTo(cornerEdge - ctrlEndX, cornerSide - cornerBase);
        cornerPath.lineTo(cornerEdge - ctrlEndX, 0.0f);
        cornerPath.close();
    }

    /**
     * construct the path of top-left
     */
    private void buildTopLeftPath() {
        // Top-left uses the coordinates as computed: from the corner (0, 0) down the left edge,
        // through the curve and the arc to (cornerEdge, 0) on the top edge, and back.
        cornerPath.moveTo(0.0f, 0.0f);
        cornerPath.lineTo(ctrlEndX, cornerSide);
        cornerPath.cubicTo(ctrlMidX, ctrlMidY, ctrlStartX, ctrlStartY, arcStartX, arcStartY);

        cornerRect.set(0.0f, 0.0f, cornerRadius * 2, cornerRadius * 2);
        cornerPath.arcTo(cornerRect, 210.0f, 30.0f);

        cornerPath.cubicTo(ctrlNearX, ctrlNearY, ctrlFarX, ctrlFarY, cornerEdge, cornerBase);
        cornerPath.lineTo(0.0f, 0.0f);
        cornerPath.close();
    }

    /**
     * construct the path of top-right
     */
    private void buildTopRightPath() {
        // Top-right mirrors only x, as cornerEdge - x, and closes through the corner (cornerEdge,
        // 0).
        cornerPath.moveTo(0.0f, cornerBase);
        cornerPath.cubicTo(cornerEdge - ctrlFarX, ctrlFarY, cornerEdge - ctrlNearX, ctrlNearY,
                cornerEdge - arcEndX, arcEndY);

        cornerRect.set(cornerEdge - cornerRadius * 2, 0, cornerEdge, cornerRadius * 2);
        cornerPath.arcTo(cornerRect, 300.0f, 30.0f);

        cornerPath.cubicTo(cornerEdge - ctrlStartX, ctrlStartY, cornerEdge - ctrlMidX, ctrlMidY,
                cornerEdge - ctrlEndX, cornerSide);

        cornerPath.lineTo(cornerEdge - ctrlEndX, 0.0f);
        cornerPath.lineTo(0.0f, cornerBase);
        cornerPath.close();
    }

    /**
     * Runs in the constructor, so cornerPath and cornerRect exist before any onDraw.
     */
    private void initPaint() {
        cornerPath = new Path();
        cornerRect = new RectF();
        cornerPaint = new Paint();
        cornerPaint.setColor(Color.BLACK);
        cornerPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * ReInject the touch action. step1: transfer the coordinate to original place. step2: re-inject to system for
     * responding.
     *
     * @param event motion event
     */
    private void reInjectMotionEvent(MotionEvent event) {
        // Raw coordinates are screen positions; getX and getY would only span this small view.
        float x = event.getRawX();
        float y = event.getRawY();
        switch (position) {
            case TOP_LEFT:
                // Each corner moves the point away from its named corner by touchOffset on both
                // axes; for example, a top-left tap at (3, 4) with a 12 px shift becomes (15, 16).
                event.setLocation(x + touchOffset, y + touchOffset);
                CommonWrapperUtil.injectMotionEvent(event);
                break;
            case TOP_RIGHT:
                event.setLocation(x - touchOffset, y + touchOffset);
                CommonWrapperUtil.injectMotionEvent(event);
                break;
            case BOTTOM_LEFT:
                event.setLocation(x + touchOffset, y - touchOffset);
                CommonWrapperUtil.injectMotionEvent(event);
                break;
            case BOTTOM_RIGHT:
                event.setLocation(x - touchOffset, y - touchOffset);
                CommonWrapperUtil.injectMotionEvent(event);
                break;
            default:
                DraleRiaLog.warn("RoundedCornerView ", "reInjectMotionEvent incorrect position");
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas == null) {
            DraleRiaLog.warn("RoundedCornerView ", "onDraw, canvas is null");
            return;
        }
        // The builders only append, so without reset() each frame would add another copy of the
        // outline.
        cornerPath.reset();
        switch (position) {
            case TOP_LEFT:
                buildTopLeftPath();
                break;
            case TOP_RIGHT:
                buildTopRightPath();
                break;
            case BOTTOM_LEFT:
                buildBottomLeftPath();
                break;
            case BOTTOM_RIGHT:
                buildBottomRightPath();
                break;
            default:
                DraleRiaLog.warn("RoundedCornerView ", "incorrect position");
                break;
        }
        // If no builder ran, the path stays empty after reset() and nothing is drawn.
        canvas.drawPath(cornerPath, cornerPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces whatever super.onMeasure set, so the size ignores the parent's measure specs.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            // Returning true while disabled still consumes the event, so views behind the corner
            // do not receive it.
            return true;
        }
        if (event == null) {
            DraleRiaLog.warn("RoundedCornerView ", "event is null");
            return true;
        }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                // Only down and up are re-injected; moves and other actions are consumed without
                // it.
                reInjectMotionEvent(event);
                break;
            default:
                DraleRiaLog.debug("RoundedCornerView ", "default onTouchEvent");
        }
        return true;
    }

    /**
     * get corner's height
     *
     * @return corner's height
     */
    public int getCornerHeight() {
        return measuredHeight;
    }

    /**
     * get corner's width
     *
     * @return return corner's width
     */
    public int getCornerWidth() {
        return measuredWidth;
    }

    /**
     * enable or disable touch handling on the corner
     *
     * @param enable true if enable touch
     */
    public void setEnableTouch(boolean enable) {
        // Read on every onTouchEvent, so a change applies from the next event.
        touchEnabled = enable;
    }
}
