/*
 * Draws a horizontal route-progress line with a location marker from navigation traffic data.
 * setTrafficMessage stores the total distance, the distance reached and a list of road-condition
 * bundles, then invalidates. onDraw turns these into parallel lists of colours and positions, as
 * fractions of the total distance, painted as one LinearGradient with hard colour stops: the
 * travelled part first, then each condition still ahead in its traffic colour. The marker bitmap
 * is drawn on top at the current fraction, and the compact attribute, read once in the
 * constructor, selects the thinner stroke and the small marker size.
 */
package com.huawei.draleria.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.hicar.common.CommonUtil;

import app.util3.BundleUtils2;
import app.util3.DrawableUtil;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;

public class NavTrafficView extends View {
    private static final String TAG = ":NavTrafficView ";

    /**
     * Distance already covered, in the same units as totalDistance and each condition's start and
     * end.
     */
    private int currentDistance;

    private int totalDistance;

    /**
     * Bundles with int entries "start", "end" and "state"; replaced wholesale by
     * setTrafficMessage.
     */
    private List<Bundle> roadConditions;

    /**
     * Rebuilt on each onDraw; holds the gradient stop for each entry of segmentColors at the same
     * index, two entries per segment.
     */
    private List<Float> segmentPositions;

    private List<Integer> segmentColors;

    /**
     * Copied from the view size in onLayout; 0 until the first layout.
     */
    private int viewWidth;

    private int viewHeight;

    private Paint linePaint;

    private int strokeWidth;

    private boolean compact;

    private int colorTraveled;

    private int colorDeepRed;

    private int colorRed;

    private int colorYellow;

    private int colorGreen;

    private int colorDeepGreen;

    public NavTrafficView(Context context) {
        this(context, null);
    }

    public NavTrafficView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavTrafficView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public NavTrafficView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        totalDistance = 0;
        currentDistance = 0;
        roadConditions = new ArrayList<>(10);
        segmentColors = new ArrayList<>(10);
        segmentPositions = new ArrayList<>(10);
        viewWidth = 0;
        viewHeight = 0;
        strokeWidth = 0;
        // The colours come from the application context and are fixed at construction.
        colorTraveled = CarApplication.getAppContext().getColor(R.color.nav_traffic_color);
        colorDeepRed = CarApplication.getAppContext().getColor(R.color.nav_traffic_color_deep_red);
        colorRed = CarApplication.getAppContext().getColor(R.color.nav_traffic_color_red);
        colorYellow = CarApplication.getAppContext().getColor(R.color.nav_traffic_color_yellow);
        colorGreen = CarApplication.getAppContext().getColor(R.color.nav_traffic_color_green);
        colorDeepGreen =
                CarApplication.getAppContext().getColor(R.color.nav_traffic_color_deep_green);
        TypedArray typedArray =
                context.obtainStyledAttributes(
                        attrs, R.styleable.NavTrafficView, defStyleAttr, defStyleRes);
        initAttributes(context, typedArray);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas == null) {
            DraleRiaLog.warn(TAG, "onDraw, canvas is null");
            return;
        }
        segmentColors.clear();
        segmentPositions.clear();

        // With no total distance the whole line counts as travelled. For example current 300 of
        // total 1000 gives 0.3, so stops 0 and 0.3 in the travelled colour are added.
        float currPosRatio = totalDistance == 0 ? 1.0f : currentDistance * 1.0f / totalDistance;
        if (currPosRatio > 0) {
            // Each colour is added twice, at a segment's start and end, so the gradient holds it
            // flat across the segment and switches sharply at the next stop.
            segmentColors.add(colorTraveled);
            segmentColors.add(colorTraveled);
            segmentPositions.add(0.0f);
            segmentPositions.add(currPosRatio);
        }
        if (!CommonUtil.isCollectionEmpty(roadConditions)) {
            for (Bundle item : roadConditions) {
                int startPos = BundleUtils2.getInt(item, "start");
                // With no total distance every condition spans from 0 to 1.
                float startPosRatio =
                        totalDistance == 0 ? 0.0f : startPos * 1.0f / totalDistance;

                int endPos = BundleUtils2.getInt(item, "end");
                float endPosRatio = totalDistance == 0 ? 1.0f : endPos * 1.0f / totalDistance;

                int state = BundleUtils2.getInt(item, "state");
                TrafficState trafficState = TrafficState.getTrafficState(state);
                int color = getColorForState(trafficState);
                // Conditions wholly behind the current position are skipped: with the ratio at
                // 0.3, a condition ending at 0.2 is dropped.
                if (currPosRatio >= endPosRatio) {
                    continue;
                }
                // A condition that straddles the current position is clipped to start there: 200
                // to 500 of 1000 with the ratio at 0.3 gives stops 0.3 and 0.5.
                float start = currPosRatio > startPosRatio ? currPosRatio : startPosRatio;
                segmentColors.add(color);
                segmentColors.add(color);
                segmentPositions.add(start);
                segmentPositions.add(endPosRatio);
            }
        }

        int lineY = viewHeight / 2;
        // Empty only when the ratio is not above 0 and no condition lies ahead; then only the
        // marker is drawn. LinearGradient needs at least two colours, which the paired adds ensure
        // whenever the lists are not empty.
        if (segmentColors.isEmpty()) {
            drawCurrentMarker(currPosRatio, lineY, canvas);
            return;
        }
        // The gradient spans the full width while the line stops half a stroke short of each edge,
        // so its round caps stay inside the view; CLAMP keeps the end colours beyond the outer
        // stops.
        LinearGradient gradient =
                new LinearGradient(
                        0f,
                        (float) lineY,
                        (float) viewWidth,
                        (float) lineY,
                        getIntArrayByListObject(),
                        getFloatArrayByListObject(),
                        Shader.TileMode.CLAMP);
        linePaint.setShader(gradient);
        canvas.drawLine(
                strokeWidth / 2f,
                (float) lineY,
                viewWidth - strokeWidth / 2f,
                (float) lineY,
                linePaint);
        drawCurrentMarker(currPosRatio, lineY, canvas);
    }

    /**
     * Caches the size used for the gradient, line and marker coordinates.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewHeight = getHeight();
        viewWidth = getWidth();
    }

    /**
     * Reads the keys "whole", "current" and "roadConditions"; the invalidate redraws the line from
     * the new values.
     */
    public void setTrafficMessage(Bundle bundle) {
        totalDistance = BundleUtils2.getInt(bundle, "whole", 0);
        currentDistance = BundleUtils2.getInt(bundle, "current", 0);
        roadConditions = BundleUtils2.getParcelableArrayList(bundle, "roadConditions");
        invalidate();
    }

    /**
     * Centres the marker on the line at the current fraction of the width: width 400, ratio 0.3
     * and a 24-pixel icon give a target from x 108 to 132. The drawable is loaded and converted to
     * a bitmap on every call.
     */
    private void drawCurrentMarker(float currPosRatio, int lineY, Canvas canvas) {
        Drawable drawable = getContext().getDrawable(R.drawable.route_guidance_navline_mark);
        Bitmap currIcon = DrawableUtil.drawableToBitmap(drawable);
        if (currIcon == null || currIcon.isRecycled()) {
            return;
        }

        int iconWidth;
        int iconHeight;
        Rect src = null;
        // In compact mode src stays null, so the whole bitmap is scaled into the small square;
        // otherwise it is drawn at its own size.
        if (compact) {
            iconWidth =
                    getContext()
                            .getResources()
                            .getDimensionPixelSize(R.dimen.nav_traffic_icon_width_and_height_small);
            iconHeight =
                    getContext()
                            .getResources()
                            .getDimensionPixelSize(R.dimen.nav_traffic_icon_width_and_height_small);
        } else {
            iconWidth = currIcon.getWidth();
            iconHeight = currIcon.getHeight();
            src = new Rect(0, 0, iconWidth, iconHeight);
        }

        int startPos = (int) (viewWidth * currPosRatio);
        int startX = startPos - iconWidth / 2;
        int startY = lineY - iconHeight / 2;
        int endX = startPos + iconWidth / 2;
        int endY = lineY + iconHeight / 2;
        Rect target = new Rect(startX, startY, endX, endY);
        canvas.drawBitmap(currIcon, src, target, linePaint);
    }

    /**
     * GREEN and any state not listed use the green colour.
     */
    private int getColorForState(TrafficState state) {
        switch (state) {
            case DEEP_GREEN:
                return colorDeepGreen;
            case YELLOW:
                return colorYellow;
            case RED:
                return colorRed;
            case DEEP_RED:
                return colorDeepRed;
            case GREEN:
            default:
                return colorGreen;
        }
    }

    /**
     * compact defaults to false and is read before the stroke width, which depends on it; the
     * TypedArray is recycled once read.
     */
    private void initAttributes(Context context, TypedArray typedArray) {
        if (typedArray != null) {
            compact = typedArray.getBoolean(R.styleable.NavTrafficView_nav_traffic_compact, false);
            typedArray.recycle();
        }

        if (context != null) {
            strokeWidth =
                    compact
                            ? context
                                    .getResources()
                                    .getDimensionPixelSize(
                                            R.dimen.nav_traffic_stroke_width_small)
                            : context
                                    .getResources()
                                    .getDimensionPixelSize(R.dimen.nav_traffic_stroke_width);
        }

        linePaint = new Paint();
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setFilterBitmap(true);
    }

    /**
     * Unboxes the positions for LinearGradient, writing 0 for a null entry;
     * getIntArrayByListObject does the same for colours.
     */
    private float[] getFloatArrayByListObject() {
        float[] positions = new float[segmentPositions.size()];
        int index = 0;
        for (Float num : segmentPositions) {
            positions[index++] = num != null ? num : 0.0f;
        }
        return positions;
    }

    private int[] getIntArrayByListObject() {
        int[] colors = new int[segmentColors.size()];
        int index = 0;
        for (Integer num : segmentColors) {
            colors[index++] = num != null ? num : 0;
        }
        return colors;
    }

    public enum TrafficState {
        DEEP_GREEN(0),
        GREEN(1),
        YELLOW(2),
        RED(3),
        DEEP_RED(4);

        private final int mValue;

        TrafficState(int mValue) {
            this.mValue = mValue;
        }

        /**
         * Linear search over the five values; an unknown code falls back to GREEN.
         */
        public static TrafficState getTrafficState(int state) {
            for (TrafficState item : TrafficState.values()) {
                if (state == item.getValue()) {
                    return item;
                }
            }
            return GREEN;
        }

        public int getValue() {
            return mValue;
        }
    }
}
