/*
 * Draws a parking track map as a custom View. Track points in grid units become pixel points, are
 * filtered, and form a Path; that Path, a background grid, repeated direction text and a line
 * drawn by the subclass are all painted through one gesture matrix. Markers and a scale bar are
 * then painted in plain view pixels by mapping their points through that same matrix. Input
 * arrives through updateTrackLine and the add* methods, and updateData rebuilds bounds, scale,
 * matrix, path, indicator offsets and scale bar in that order. Pinch and drag edit the matrix, and
 * a tap on a picture gathers it and its neighbours for the marker's listener.
 */
package com.huawei.hicar.seekcar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.draleria.base.entity.seekcar.TrackPoint;
import com.huawei.hicar.seekcar.view.interfaces.Layer;
import com.huawei.uikit.hwtoast.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Optional;

import unnamed.BitmapUtils;
import app.util3.CollectionsUtil;
import app.display6.DisplayMetricsUtils;
import unnamed.ListUtils;
import app.util3.DraleRiaLog;
import unnamed.PictureViewer;
import unnamed.PointUtils;

/**
 * 绘制轨迹图
 *
 */
public abstract class BaseTrackLayer extends View implements Layer {
    // 文本过短时用于测量宽度的默认车位号
    private static final String DEFAULT_PARK_NO = "2B-04";

    /**
     * Icon height in dp. After conversion it sets getTopOffset, which keeps space above the
     * centered track.
     */
    private static final int ICON_HEIGHT = 59;

    /**
     * Icon width in dp. Half of it, times mRatioToScreen, is returned by getStartOffset and
     * getEndOffset.
     */
    private static final int ICON_WIDTH = 49;

    /**
     * Used twice: as the blur radius of the picture and text shadows, and as the divisor that
     * turns mMaxScale into mMinScale.
     */
    private static final int MASK_WIDTH = 20;

    /**
     * Text size in dp, shared by the indicator text along the path and the text markers.
     */
    private static final int INDICATE_TEXT_SIZE = 12;

    /**
     * Extra character widths added to a text marker's pill: width = boundsWidth * (len + 3) / len.
     * For example, 5 characters with 50 px bounds give 50 * 8 / 5 = 80 px.
     */
    private static final int TEXT_EXT_SPACE = 3;

    private static final int SCALE_BAR_TEXT_SIZE = 10;

    /**
     * The fill stroke is drawn over the 12 dp border stroke, so 1 dp of border shows on each side.
     * Both are divided by getScale() at draw time so their on-screen width stays fixed.
     */
    private static final int PATH_LINE_FILL_WIDTH = 10;

    private static final int PATH_LINE_STOKE_WIDTH = 12;

    /**
     * Height of the scale bar's end ticks. It is also the text offset from the bar path.
     */
    private static final int SCALE_BAR_HEIGHT = 5;

    private static final int INDICATE_STOKE_WIDTH = 2;

    /**
     * Side length of the square a picture marker is scaled to. It is also used as the hit box size
     * for taps.
     */
    private static final int PICTURE_WIDTH = 44;

    /**
     * Inset of the rounded photo inside its frame, and the stroke width of the text marker border.
     */
    private static final int PICTURE_BORDER = 2;

    private static final int PICTURE_RADIUS = 8;

    private static final int REVERT = -1;

    /**
     * One track unit in pixels after conversion (see getPointFromTrackPoint), and the smallest
     * on-screen spacing of a grid line.
     */
    private static final float GRID_MIN_WIDTH = 30;

    /**
     * Scale bar length in dp. initIndicators also uses this raw dp value to derive the indicator
     * spacing.
     */
    private static final float SCALE_BAR_WIDTH = 60;

    /**
     * Divisor in mMaxScale = scaleBarWidth / gridWidth / 5. Both widths are converted the same
     * way, so this gives about 60 / 30 / 5 = 0.4.
     */
    private static final float GRID_MAP_SCALE = 5F;

    /**
     * A parent grid cell spans 4 child cells, and the child spacing jumps by this factor while
     * zooming.
     */
    private static final float PARENT_GRID_SIZE = 4;

    /**
     * Fraction of a grid unit passed as the distance threshold to PointUtils.filterPoints: 0.2 *
     * 30 dp, or 6 dp in pixels.
     */
    private static final float FILTER_DISTANCE = 0.2f;

    /**
     * Padding above and below the text inside a text marker's pill.
     */
    private static final int TEXT_TOP_PADDING = 4;

    public static final int TEXT_TOP_MARGIN = 27;

    public static final int TEXT_TOP_MARGIN_MIN = 4;

    // 地库图标基于图片高度的上浮比例
    private static final float NORMAL_MARK_TOP_OFFSET = 56f / 60f;

    /**
     * Top-left of the area, in view pixels, that the track is centered in. The scale bar is placed
     * from this area's top edge.
     */
    protected final Point mAreaStart = new Point();

    /**
     * Bottom-right of that area. setArea sets it, and onLayout overwrites only x with the view
     * width.
     */
    protected final Point mAreaEnd = new Point();

    /**
     * Bounding box of the last points given to updateData, filled by calculateMinMaxPoint before
     * calculateScale runs.
     */
    protected final PointF mMinPoint = new PointF();

    protected final PointF mMaxPoint = new PointF();

    protected final float mIconWidth;

    protected final float mIconHeight;

    /**
     * Maps track pixels (grid units times mGridMindWidth) to view pixels. initMatrix rebuilds it,
     * and pinch and drag then post extra transforms onto it.
     */
    protected final Matrix mGuestureMatrix = new Matrix();

    /**
     * Inverse of the gesture matrix. Used to find which part of the track space is visible, so
     * only that part gets grid lines.
     */
    protected final Matrix mInvertMatrix = new Matrix();

    /**
     * Last filtered track points. onLayout and resetLocation rebuild everything from a copy of
     * this list.
     */
    protected final List<PointF> mLinePoints = new ArrayList<>();

    private final float mPictureWidth;

    private final float mPictureBorder;

    private final float mGridMindWidth;

    private final float mScaleBarWidth;

    private final float mScaleBarHeight;

    private final float mPathLineFillWidth;

    private final float mPathLineStokeWidth;

    private final float mIndicateTextSize;

    private final float mScaleBarTextSize;

    private final float mMarkerTextSize;

    private final float mMarkerTextTopPadding;

    private final float mPictureRadius;

    /**
     * mMaxScale and mMinScale bound getScale() during pinch. With the constants here they are
     * about 0.4 and 0.4 / 20 = 0.02.
     */
    private final float mMaxScale;

    private final float mMinScale;

    /**
     * Bracket-shaped scale bar, built by initScaleBar in view pixels. Its PathMeasure supplies the
     * length used to center the label.
     */
    private final Path mScaleBarPath = new Path();

    private final PathMeasure mScaleBarPathMeasure = new PathMeasure();

    /**
     * Pinch handler. It multiplies the gesture scale and the matrix by the same clamped factor, so
     * getScale() matches what the matrix shows.
     */
    private final ScaleGestureDetector.SimpleOnScaleGestureListener mOnScaleGestureListener =
            new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float scaleFactor;
                    // Clamps the factor so getScale() * factor stays inside [mMinScale,
                    // mMaxScale]. Example: scale 0.38 and factor 1.1 give 0.418, which is past
                    // 0.4, so the factor becomes 0.4 / 0.38 ≈ 1.053.
                    if (Float.compare(getScale() * detector.getScaleFactor(), mMinScale) <= 0) {
                        scaleFactor = mMinScale / getScale();
                    } else if (Float.compare(getScale() * detector.getScaleFactor(), mMaxScale) < 0) {
                        scaleFactor = detector.getScaleFactor();
                    } else {
                        scaleFactor = mMaxScale / getScale();
                    }

                    mGestureScale *= scaleFactor;
                    // Posted after the existing transform, so the zoom is about the finger focus
                    // in view pixels.
                    mGuestureMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
                    // Indicator spacing along the path depends on getScale(), so it is recomputed
                    // on each pinch step.
                    initIndicators();
                    invalidate();
                    return true;
                }
            };

    private final ScaleGestureDetector mScaleGestureDetector =
            new ScaleGestureDetector(getContext(), mOnScaleGestureListener);

    /**
     * Drag handler that pans the map by the finger movement.
     */
    private final GestureDetector.SimpleOnGestureListener simpleOnGestureListener =
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent event, @NonNull MotionEvent currentEvent, float distanceX, float distanceY) {
                    // The distances are the previous position minus the current one, so they are
                    // negated to make the map follow the finger.
                    mGuestureMatrix.postTranslate(-distanceX, -distanceY);
                    invalidate();
                    return true;
                }
            };

    private final GestureDetector mGestureDetector = new GestureDetector(getContext(), simpleOnGestureListener);

    /**
     * Picture paths gathered on the last tap. This same list instance is passed to the listener
     * and is cleared at the start of the next getClickMarker call.
     */
    private final ArrayList<String> mClickPicturePaths = new ArrayList<>();

    /**
     * Screen positions of the gathered pictures, in step with mClickPicturePaths. Used as seeds
     * for the neighbour search.
     */
    private final ArrayList<float[]> mClickPoints = new ArrayList<>();

    // 坐标系线条画笔
    private Paint mChildGridPaint;

    /**
     * Grid paints are created only when isDrawCoordinateSystem() returns true during initPaint.
     */
    private Paint mParentGridPaint;

    private Paint mLineFillPaint;

    /**
     * Created only when isDrawIndicate() returns true during initPaint.
     */
    private Paint mIndicatorPaint;

    private Paint mLineBorderPaint;

    private Paint mMarkerPaint;

    /**
     * Scale bar paints are created only when isDrawScaleBar() returns true during initPaint.
     */
    private Paint mScaleBarPaint;

    private Paint mScaleBarTextPaint;

    /**
     * This paint and the picture and text paints below are created only when isDrawParkInfo()
     * returns true.
     */
    private Paint mTextPaint;

    private Paint mPictureBgPaint;

    private Paint mPicturePaint;

    private Paint mTextShaderPaint;

    private Paint mTextBoundPaint;

    private Paint mTextBgPaint;

    /**
     * Base zoom before gestures. updateData resets it to mMaxScale, then calculateScale may lower
     * it.
     */
    protected float mAutoScale;

    /**
     * Rotation applied to the map when not in follow mode. The base calculateRotateDegrees sets it
     * to 0.
     */
    protected float mDefaultDegrees = 0;

    /**
     * initMatrix moves this track point onto the center of the area.
     */
    protected final PointF mTrackCenter = new PointF();

    /**
     * Car position in track pixels, or null when none has been added or it has been removed.
     * Follow mode centers on it.
     */
    protected PointF mCurrentLocation;

    /**
     * Multiplier for icon sizes, stroke widths, text size and the offsets that keep room for the
     * icon.
     */
    protected float mRatioToScreen = 1;

    /**
     * Latest heading from onDegreeChanged. Follow mode rotates the map by its negative; otherwise
     * it rotates the location icon.
     */
    protected float mCurDegrees = 0;

    /**
     * View bounds set in onLayout, before the zero-size check.
     */
    private final RectF mScreen = new RectF();

    private final RectF mViewPort = new RectF();

    /**
     * Distances along mLinePath, in track pixels, at which each copy of the indicator text starts.
     */
    private final List<Integer> mIndicators = new ArrayList<>();

    /**
     * Keyed by drawable id (anchor, circle, location), by source bitmap generation id (picture),
     * or by text hash plus point hash (text). Insertion order sets draw order within each pass and
     * hit-test order.
     */
    private final LinkedHashMap<Integer, Marker> mMarkers = new LinkedHashMap<>();

    private final PathMeasure mIndicatorPathMeasure = new PathMeasure();

    private final Path mLinePath = new Path();

    /**
     * Product of pinch factors since the last initMatrix, which resets it to 1.
     */
    private float mGestureScale = 1;

    public BaseTrackLayer(Context context) {
        this(context, null);
    }

    public BaseTrackLayer(Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public BaseTrackLayer(Context context, @Nullable AttributeSet attributeSet, int defStyle) {
        this(context, attributeSet, defStyle, 0);
    }

    /**
     * The shorter constructors chain here. Pixel sizes are converted once, and the scale limits
     * are derived from them before the paints are built.
     */
    public BaseTrackLayer(Context context, @Nullable AttributeSet attributeSet, int defStyle, int defStyleRes) {
        super(context, attributeSet, defStyle, defStyleRes);
        // Makes the view clickable, so the View.onTouchEvent fallback used by onClickEvent can
        // handle clicks and keep receiving the gesture.
        setClickable(true);
        setFocusable(true);
        mIconWidth = DisplayMetricsUtils.dpToPx(getContext(), ICON_WIDTH);
        mIconHeight = DisplayMetricsUtils.dpToPx(getContext(), ICON_HEIGHT);
        mPictureWidth = DisplayMetricsUtils.dpToPx(getContext(), PICTURE_WIDTH);
        mPictureBorder = DisplayMetricsUtils.dpToPx(getContext(), PICTURE_BORDER);
        mGridMindWidth = DisplayMetricsUtils.dpToPx(getContext(), GRID_MIN_WIDTH);
        mScaleBarWidth = DisplayMetricsUtils.dpToPx(getContext(), SCALE_BAR_WIDTH);
        mScaleBarHeight = DisplayMetricsUtils.dpToPx(getContext(), SCALE_BAR_HEIGHT);
        mPathLineFillWidth = DisplayMetricsUtils.dpToPx(getContext(), PATH_LINE_FILL_WIDTH);
        mPathLineStokeWidth = DisplayMetricsUtils.dpToPx(getContext(), PATH_LINE_STOKE_WIDTH);
        mIndicateTextSize = DisplayMetricsUtils.dpToPx(getContext(), INDICATE_TEXT_SIZE);
        mScaleBarTextSize = DisplayMetricsUtils.dpToPx(getContext(), SCALE_BAR_TEXT_SIZE);
        mMarkerTextSize = DisplayMetricsUtils.dpToPx(getContext(), INDICATE_TEXT_SIZE);
        mMarkerTextTopPadding = DisplayMetricsUtils.dpToPx(getContext(), TEXT_TOP_PADDING);
        mPictureRadius = DisplayMetricsUtils.dpToPx(getContext(), PICTURE_RADIUS);
        // Example: about 60 / 30 / 5 = 0.4, so at full zoom one grid unit (30 dp) covers 12 dp on
        // screen. The minimum is 0.4 / 20 = 0.02.
        mMaxScale = mScaleBarWidth / mGridMindWidth / GRID_MAP_SCALE;
        mMinScale = mMaxScale / MASK_WIDTH;
        // The map starts at maximum zoom until updateData and calculateScale run.
        mAutoScale = mMaxScale;
        initPaint();
    }

    /**
     * Adds or moves a marker drawn from drawable resource id; the id is also its map key. The
     * bitmap's point at 56/60 of its height, halfway across, is placed on the track point.
     */
    public void addAnchor(TrackPoint trackPoint, int id) {
        if (trackPoint == null) {
            DraleRiaLog.warn(getStrTag(), "addAnchor trackPoint is null");
            return;
        }
        addAnchor(id, getPointFromTrackPoint(trackPoint), MarkerType.ANCHOR);
        postInvalidate();
    }

    /**
     * Like addAnchor, but the bitmap is drawn centered on the point.
     */
    public void addCircle(TrackPoint trackPoint, int id) {
        if (trackPoint == null) {
            DraleRiaLog.warn(getStrTag(), "updateCurrentLocation trackPoint is null");
            return;
        }
        addAnchor(id, getPointFromTrackPoint(trackPoint), MarkerType.CIRCLE);
        postInvalidate();
    }

    /**
     * Stores the car position and places its icon under id. In follow mode the matrix is rebuilt
     * without force, so isEnableUpdate() can still block it.
     */
    public void addCurrentLocation(TrackPoint trackPoint, int id) {
        if (trackPoint == null) {
            DraleRiaLog.warn(getStrTag(), "updateCurrentLocation trackPoint is null");
            return;
        }
        mCurrentLocation = getPointFromTrackPoint(trackPoint);
        addAnchor(id, mCurrentLocation, MarkerType.LOCATION);
        if (isViewFollowMode()) {
            initMatrix(false);
        }
        postInvalidate();
    }

    /**
     * Scales the bitmap to a PICTURE_WIDTH square, rounds its corners, and keys it by the source
     * bitmap's generation id, so adding the same bitmap again replaces the marker.
     */
    public void addPicture(TrackPoint trackPoint, Bitmap bitmap, MarkerClickListener listener) {
        if (trackPoint == null || bitmap == null || bitmap.isRecycled()) {
            DraleRiaLog.warn(getStrTag(), "addPicture trackPoint or bitmap is invalid");
            return;
        }

        DraleRiaLog.debug(getStrTag(), "addPicture trackPoint = " + trackPoint);
        // If scaling yields an empty Optional, nothing is added and nothing is logged.
        BitmapUtils.scaleBitmap(bitmap, (int) mPictureWidth, (int) mPictureWidth).ifPresent(tempBitmap -> {
            Bitmap rountBitmap = getRoundCornerBitmap(tempBitmap, mPictureRadius);
            PictureMarker pictureMarker =
                    new PictureMarker(trackPoint.getPicturePath(), getPointFromTrackPoint(trackPoint), rountBitmap,
                            MarkerType.PICTURE);
            pictureMarker.width = mPictureWidth;
            pictureMarker.height = mPictureWidth;
            pictureMarker.mClickListener = listener;
            mMarkers.put(bitmap.getGenerationId(), pictureMarker);
            postInvalidate();
        });
    }

    /**
     * yOffset is in view pixels and is added to the mapped point's y when drawing. The same text
     * at an equal point hashes to the same key and replaces the earlier marker.
     */
    public void addText(TrackPoint trackPoint, String text, float yOffset) {
        if (trackPoint == null || TextUtils.isEmpty(text)) {
            DraleRiaLog.warn(getStrTag(), "addText trackPoint or text is invalid");
            return;
        }

        TextMarker textMarker = new TextMarker(getPointFromTrackPoint(trackPoint), text, MarkerType.TEXT);
        textMarker.yOffset = yOffset;
        mMarkers.put(text.hashCode() + trackPoint.hashCode(), textMarker);
        postInvalidate();
    }

    @Override
    public void onDegreeChanged(float degree) {
        // Rebuilding the matrix drops any pinch or drag, unless isEnableUpdate() returns false, in
        // which case the stored heading only affects the location icon on the next draw.
        mCurDegrees = degree;
        initMatrix(false);
        postInvalidate();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // Grid, path, indicators and the subclass line are drawn through the gesture matrix in
        // track coordinates. After restore, markers and the scale bar are drawn in view pixels, so
        // they neither grow nor rotate with the map.
        super.onDraw(canvas);
        canvas.save();
        // setMatrix replaces the canvas matrix instead of concatenating onto it.
        canvas.setMatrix(mGuestureMatrix);
        drawCoordinateSystem(canvas);
        drawTrackPath(canvas);
        drawIndicates(canvas);
        drawStraightLine(canvas);
        canvas.restore();
        drawMarks(canvas);
        drawScaleBar(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // A layout change rebuilds the map for the new width from the stored points.
        super.onLayout(changed, left, top, right, bottom);

        mScreen.set(0, 0, getWidth(), getHeight());

        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }

        mAreaEnd.x = getWidth();
        // A copy is needed because updateData clears mLinePoints before adding the given list;
        // passing mLinePoints itself would leave it empty.
        List<PointF> linePoints = ListUtils.copyOf(mLinePoints);
        if (CollectionsUtil.isListEmpty(linePoints)) {
            return;
        }

        // Not forced, so a subclass returning false from isEnableUpdate keeps its current matrix.
        updateData(linePoints, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees the event first. A scale event also counts as a scroll when
        // dragging is enabled, and click handling runs for every event.
        boolean isScaleEvent = false;
        boolean isScrollEvent = false;
        if (isScalable()) {
            isScaleEvent = mScaleGestureDetector.onTouchEvent(event);
        }
        if (isDraggable()) {
            isScrollEvent = mGestureDetector.onTouchEvent(event) || isScaleEvent;
        }
        boolean isClickEvent = onClickEvent(event);
        boolean result = isClickEvent || isScrollEvent || isScaleEvent;
        // Tells subclasses whether this view consumed the event.
        dispatchConsumeEvent(result);
        return result;
    }

    public void removeCurrentLocation() {
        // Removes only the marker stored under the car_sign drawable id, so it clears the icon
        // only if addCurrentLocation was given that id.
        mMarkers.remove(R.drawable.car_sign);
        mCurrentLocation = null;
        postInvalidate();
    }

    /**
     * Forced rebuild: the matrix is recomputed even when isEnableUpdate() returns false, which
     * drops all pinch and drag changes.
     */
    public void resetLocation() {
        List<PointF> linePoints = ListUtils.copyOf(mLinePoints);
        if (CollectionsUtil.isListEmpty(linePoints)) {
            return;
        }

        updateData(linePoints, true);
        postInvalidate();
    }

    /**
     * Only stores the area. It takes effect at the next initMatrix or initScaleBar call.
     */
    public void setArea(Point start, Point end) {
        mAreaStart.x = start.x;
        mAreaStart.y = start.y;
        mAreaEnd.x = end.x;
        mAreaEnd.y = end.y;
    }

    public void setRatioToScreen(float ratio) {
        mRatioToScreen = ratio;
        postInvalidate();
    }

    /**
     * Pictures are added from the raw points, then the points are converted, filtered and passed
     * to updateData. An empty list, or one with nothing left after filtering, changes nothing.
     */
    public void updateTrackLine(List<TrackPoint> trackPoints) {
        if (CollectionsUtil.isListEmpty(trackPoints)) {
            DraleRiaLog.warn(getStrTag(), "updateTrackLine linePoints is empty");
            return;
        }

        // Runs before filtering, so a photo on a point that filtering later drops is still shown.
        if (isDrawParkInfo()) {
            initPictures(trackPoints);
        }

        List<PointF> screenPoints = getScreenPoint(trackPoints);
        // With the 30 dp grid unit this is 6 dp in pixels.
        float distance = mGridMindWidth * FILTER_DISTANCE;
        List<PointF> filterPoints = PointUtils.filterPoints(screenPoints, distance);
        if (CollectionsUtil.isListEmpty(filterPoints)) {
            DraleRiaLog.warn(getStrTag(), "updateTrackLine valid points is empty");
            return;
        }
        updateData(filterPoints, false);
        postInvalidate();
    }

    /**
     * 是否支持跟随
     *
     */
    protected boolean isViewFollowMode() {
        // Default is no follow. When true, the matrix centers on mCurrentLocation and rotates by
        // -mCurDegrees, calculateScale is skipped, and the location icon is not rotated.
        return false;
    }

    protected abstract boolean isDraggable();

    protected abstract boolean isScalable();

    /**
     * 分发事件
     *
     */
    protected void dispatchConsumeEvent(boolean isConsume) {
    }

    /**
     * 返回沿轨迹绘制的指示文字
     *
     */
    protected abstract String getIndicators();

    protected abstract String getStrTag();

    /**
     * 绘制轨迹
     *
     */
    protected abstract void drawStraightLine(Canvas canvas);

    /**
     * 计算偏转角度
     *
     */
    protected void calculateRotateDegrees(List<PointF> linePoints) {
        // Base version leaves the map unrotated. Subclasses can derive mDefaultDegrees from the
        // points before bounds and scale are computed.
        mDefaultDegrees = 0;
    }

    /**
     * Axis-aligned bounds of the points. Example: (0, 0) and (30, -60) give min (0, -60) and max
     * (30, 0). With an empty list the box stays inverted, from Integer.MAX_VALUE to
     * Integer.MIN_VALUE.
     */
    protected void calculateMinMaxPoint(List<PointF> linePoints) {
        float maxX = Integer.MIN_VALUE;
        float minX = Integer.MAX_VALUE;
        float maxY = Integer.MIN_VALUE;
        float minY = Integer.MAX_VALUE;
        for (PointF pointF : linePoints) {
            float x = pointF.x;
            float y = pointF.y;

            if (x > maxX) {
                maxX = x;
            }

            if (x < minX) {
                minX = x;
            }

            if (y > maxY) {
                maxY = y;
            }

            if (y < minY) {
                minY = y;
            }
        }
        mMinPoint.set(minX, minY);
        mMaxPoint.set(maxX, maxY);
    }

    /**
     * 计算轨迹缩放比例
     *
     */
    protected abstract void calculateScale(List<PointF> linePoints);

    /**
     * force bypasses isEnableUpdate(). Any rebuild resets the gesture scale and the matrix,
     * discarding pinch and drag. Transforms are posted in order: translate, scale, flip, rotate,
     * all about the area center.
     */
    protected void initMatrix(boolean force) {
        if (!force && !isEnableUpdate()) {
            return;
        }
        mGestureScale = 1;
        mGuestureMatrix.reset();

        if (isViewFollowMode() && mCurrentLocation != null) {
            initMatrixForViewMode();
        } else {
            // 输出结果的中心点
            float areaCenterX = (mAreaEnd.x + mAreaStart.x) * 0.5f;
            // Moves the center down by half of (top offset - bottom offset) to leave room for the
            // icon above the track. Example: area y 0..600, top offset 150, bottom offset 30 gives
            // (600 + 150 - 30) / 2 = 360.
            float areaCenterY = (mAreaEnd.y + mAreaStart.y + getTopOffset() - getBottomOffset()) * 0.5f;

            // 中心调整
            float translateX = areaCenterX - mTrackCenter.x;
            // Moves mTrackCenter onto the area center before scaling, so the later scale and
            // rotation keep it there.
            float translateY = areaCenterY - mTrackCenter.y;
            mGuestureMatrix.postTranslate(translateX, translateY);

            // 比例调整
            mGuestureMatrix.postScale(mAutoScale, mAutoScale, areaCenterX, areaCenterY);

            // 镜像
            if (isRevertYaxis()) {
                // Flips y about the center, so larger track y values appear higher on screen.
                mGuestureMatrix.postScale(1, -1f, areaCenterX, areaCenterY);
            }

            // 角度调整
            mGuestureMatrix.postRotate(getRotateDegrees(), areaCenterX, areaCenterY);
        }
    }

    protected float getScale() {
        // Overall track-to-screen zoom. Stroke widths and text sizes are divided by it so they
        // keep a constant on-screen size.
        return mAutoScale * mGestureScale;
    }

    protected float getMaxScale() {
        return mMaxScale;
    }

    protected float getMinScale() {
        return mMinScale;
    }

    protected float getStartOffset() {
        return mIconWidth * mRatioToScreen * 0.5f;
    }

    protected float getEndOffset() {
        return mIconWidth * mRatioToScreen * 0.5f;
    }

    protected float getTopOffset() {
        // Full icon height times the ratio. It pushes the centered track down so an icon above the
        // highest point stays visible.
        return mIconHeight * mRatioToScreen;
    }

    protected float getBottomOffset() {
        return mPathLineStokeWidth * mRatioToScreen;
    }

    private boolean isRevertYaxis() {
        // Fixed to true, so both matrix builders always flip the y axis.
        return true;
    }

    /**
     * These switches are read once in the constructor to decide which paints exist, and again at
     * draw time.
     */
    protected boolean isDrawScaleBar() {
        return true;
    }

    protected boolean isDrawCoordinateSystem() {
        return true;
    }

    protected boolean isDrawIndicate() {
        return true;
    }

    protected boolean isDrawParkInfo() {
        return true;
    }

    protected boolean isEnableUpdate() {
        // When false, initMatrix runs only if forced (resetLocation), so new data and heading
        // changes keep the current view.
        return true;
    }

    protected void initIndicators() {
        // Indicator text repeats along the path at a constant on-screen spacing. Example: start =
        // 60 / 0.4 + 0.5 = 150.5, and at scale 0.4 space = 376 track pixels, which is about 150
        // screen pixels.
        if (!isDrawIndicate()) {
            return;
        }
        mIndicators.clear();
        // Measures mLinePath, so initPathByPoints must run first (see updateData).
        mIndicatorPathMeasure.setPath(mLinePath, false);
        int length = (int) mIndicatorPathMeasure.getLength();
        float start = (SCALE_BAR_WIDTH / mMaxScale + 0.5F);
        int space = (int) (start / getScale());

        for (int i = (int) start; i < length; i += space) {
            mIndicators.add(i);
        }
    }

    private void drawCoordinateSystem(Canvas canvas) {
        // Picks a child grid spacing whose on-screen size is at least mGridMindWidth and below 4
        // times it. Example at scale 0.4 with 30 px units: 12 px is too small and becomes 48, so
        // child lines fall every 120 track pixels and parent lines every 480.
        if (!isDrawCoordinateSystem()) {
            return;
        }

        float scale = getScale();
        float minGridWidth = mGridMindWidth;
        float maxGridWidth = minGridWidth * scale;
        while (maxGridWidth >= mGridMindWidth * PARENT_GRID_SIZE) {
            maxGridWidth /= PARENT_GRID_SIZE;
            minGridWidth = maxGridWidth / scale;
        }

        while (maxGridWidth < mGridMindWidth) {
            maxGridWidth *= PARENT_GRID_SIZE;
            minGridWidth = maxGridWidth / scale;
        }

        // The visible screen rectangle mapped back into track coordinates, so grid lines are
        // generated only where they can be seen.
        mGuestureMatrix.invert(mInvertMatrix);
        mInvertMatrix.mapRect(mViewPort, mScreen);

        drawGrid(canvas, minGridWidth, mChildGridPaint);
        drawGrid(canvas, minGridWidth * PARENT_GRID_SIZE, mParentGridPaint);
    }

    /**
     * Lines are drawn in track coordinates under the gesture matrix. min and max sort the corners
     * so the loops run from low to high.
     */
    private void drawGrid(Canvas canvas, float span, Paint paint) {
        PointF leftPoint = new PointF(Math.min(mViewPort.left, mViewPort.right), Math.min(mViewPort.top,
                mViewPort.bottom));

        PointF rightPoint = new PointF(Math.max(mViewPort.left, mViewPort.right), Math.max(mViewPort.top,
                mViewPort.bottom));

        // Snaps the first line to a multiple of span, so lines stay fixed to the track while
        // panning. Example: left 130 and span 120 start at 120.
        float currentStartX = leftPoint.x - leftPoint.x % span;

        // One extra line covers the partial cell at the far edge.
        int verticalLineCount = (int) (Math.abs(rightPoint.x - leftPoint.x) / span + 1);
        float[] lines = new float[4 * verticalLineCount];
        for (int i = 0; i < verticalLineCount; i++) {
            lines[i * 4] = currentStartX;
            lines[i * 4 + 1] = leftPoint.y;
            lines[i * 4 + 2] = currentStartX;
            lines[i * 4 + 3] = rightPoint.y;

            currentStartX += span;
        }
        canvas.drawLines(lines, paint);

        float currentStartY = leftPoint.y - leftPoint.y % span;
        int horizontalLineCount = (int) (Math.abs(rightPoint.y - leftPoint.y) / span + 1);
        float[] horizontalLines = new float[4 * horizontalLineCount];
        for (int i = 0; i < horizontalLineCount; i++) {
            horizontalLines[i * 4] = leftPoint.x;
            horizontalLines[i * 4 + 1] = currentStartY;
            horizontalLines[i * 4 + 2] = rightPoint.x;
            horizontalLines[i * 4 + 3] = currentStartY;

            currentStartY += span;
        }
        canvas.drawLines(horizontalLines, paint);
    }

    private void drawIndicates(Canvas canvas) {
        if (!isDrawIndicate()) {
            return;
        }
        // Divided by getScale() so the text keeps a fixed on-screen size after the matrix scales
        // it back up.
        mIndicatorPaint.setTextSize(mIndicateTextSize * mRatioToScreen / getScale());
        Paint.FontMetrics fontMetrics = mIndicatorPaint.getFontMetrics();

        // Half of (textSize - 2 * descent) is used as the vertical offset that centers the glyphs
        // on the path line.
        float length = mIndicatorPaint.getTextSize() - 2 * fontMetrics.descent;
        float offset = length * 0.5f;
        for (int startDistance : mIndicators) {
            canvas.drawTextOnPath(getIndicators(), mLinePath, startDistance, offset, mIndicatorPaint);
        }
    }

    private void drawMarks(Canvas canvas) {
        // First pass: anchors and circles. The second pass draws pictures, texts and the location
        // icon, so those appear on top.
        for (Marker marker : mMarkers.values()) {
            if (marker.mType == MarkerType.ANCHOR && marker instanceof BitmapMarker) {
                BitmapMarker bitmapMarker = (BitmapMarker) marker;
                bitmapMarker.matrix.reset();

                // Puts the bitmap point halfway across and 56/60 of its height down onto the
                // origin, then scales by the ratio and moves it to the mapped track point.
                // Example: a 60 px tall bitmap touches the point 56 px below its top.
                bitmapMarker.matrix.postTranslate(-bitmapMarker.width * 0.5f,
                        -NORMAL_MARK_TOP_OFFSET * bitmapMarker.height);
                bitmapMarker.matrix.postScale(mRatioToScreen, mRatioToScreen);

                float[] points = getMappingPoint(bitmapMarker.mPoint);
                bitmapMarker.matrix.postTranslate(points[0], points[1]);

                canvas.drawBitmap(bitmapMarker.bitmap, bitmapMarker.matrix, mMarkerPaint);
            } else if (marker.mType == MarkerType.CIRCLE && marker instanceof BitmapMarker) {
                BitmapMarker bitmapMarker = (BitmapMarker) marker;
                bitmapMarker.matrix.reset();

                bitmapMarker.matrix.postTranslate(-bitmapMarker.width * 0.5f, -bitmapMarker.height * 0.5f);
                bitmapMarker.matrix.postScale(mRatioToScreen, mRatioToScreen);

                float[] points = getMappingPoint(marker.mPoint);
                bitmapMarker.matrix.postTranslate(points[0], points[1]);
                canvas.drawBitmap(bitmapMarker.bitmap, bitmapMarker.matrix, mMarkerPaint);
            }
        }

        for (Marker marker : mMarkers.values()) {
            if (marker.mType == MarkerType.PICTURE && marker instanceof BitmapMarker) {
                drawPictureMarker(canvas, (BitmapMarker) marker);
            } else if (marker.mType == MarkerType.TEXT && marker instanceof TextMarker) {
                drawTextMarker(canvas, (TextMarker) marker);
            } else if (marker.mType == MarkerType.LOCATION && marker instanceof BitmapMarker) {
                BitmapMarker bitmapMarker = (BitmapMarker) marker;
                bitmapMarker.matrix.reset();

                bitmapMarker.matrix.postTranslate(-bitmapMarker.width * 0.5f, -bitmapMarker.height * 0.5f);
                bitmapMarker.matrix.postScale(mRatioToScreen, mRatioToScreen);

                // In follow mode the map itself turns, so the icon stays upright. Otherwise it
                // turns by heading plus map rotation.
                bitmapMarker.matrix.postRotate(isViewFollowMode() ? 0 : mCurDegrees + mDefaultDegrees);

                float[] points = getMappingPoint(marker.mPoint);
                bitmapMarker.matrix.postTranslate(points[0], points[1]);
                canvas.drawBitmap(bitmapMarker.bitmap, bitmapMarker.matrix, mMarkerPaint);
            }
        }
    }

    /**
     * Centers the picture on its mapped point. The blurred rounded background is drawn first so it
     * forms a shadow around the bitmap, and the size is not multiplied by mRatioToScreen.
     */
    private void drawPictureMarker(Canvas canvas, BitmapMarker marker) {
        float[] points = getMappingPoint(marker.mPoint);

        RectF backgroundRect = new RectF(0, 0, marker.width, marker.height);
        float xOffset = points[0] - marker.width * 0.5f;
        float yOffset = points[1] - marker.height * 0.5f;
        backgroundRect.offset(xOffset, yOffset);
        canvas.drawRoundRect(backgroundRect, mPictureRadius, mPictureRadius, mPictureBgPaint);

        canvas.drawBitmap(marker.bitmap, xOffset, yOffset, mPicturePaint);
    }

    /**
     * Draws a pill whose top edge sits yOffset below the mapped point, with the text centered
     * horizontally inside it. The shadow, border and fill are drawn in that order on the same
     * rectangle.
     */
    private void drawTextMarker(Canvas canvas, TextMarker marker) {
        float[] points = getMappingPoint(marker.mPoint);
        String text = marker.text;
        int textWidth = (int) mTextPaint.measureText(text);

        Rect rect = new Rect();
        int textLength = text.length();
        // Labels shorter than five characters are measured as the five-character DEFAULT_PARK_NO,
        // so short labels get the same minimum pill width.
        if (text.length() < 5) {
            mTextPaint.getTextBounds(DEFAULT_PARK_NO, 0, 5, rect);
            textLength = 5;
        } else {
            mTextPaint.getTextBounds(text, 0, text.length(), rect);
        }

        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();

        float textViewHeight = Math.abs(fontMetrics.top - fontMetrics.bottom) + 2 * mMarkerTextTopPadding;
        float textViewWidth = rect.width() * ((float) textLength + TEXT_EXT_SPACE) / textLength;
        // A corner radius of half the width rounds the ends fully.
        float radius = textViewWidth * 0.5f;

        float textHeight = mTextPaint.getTextSize() - 2 * fontMetrics.descent;
        float baseLine = textHeight * 0.5f + mMarkerTextTopPadding;

        RectF backgroundRect = new RectF(0, 0, textViewWidth, textViewHeight);
        float xOffset = points[0] - radius;
        float yOffset = points[1] + marker.yOffset;
        backgroundRect.offset(xOffset, yOffset);
        canvas.drawRoundRect(backgroundRect, radius, radius, mTextShaderPaint);
        canvas.drawRoundRect(backgroundRect, radius, radius, mTextBoundPaint);
        canvas.drawRoundRect(backgroundRect, radius, radius, mTextBgPaint);
        // Baseline = top + height - ((textSize - 2 * descent) / 2 + padding), which places the
        // glyphs between the two paddings.
        canvas.drawText(text, points[0] - textWidth * 0.5f, points[1] + marker.yOffset - baseLine + textViewHeight,
                mTextPaint);
    }

    private float getRotateDegrees() {
        // Follow mode rotates by the negative heading so the direction of travel points up.
        // Otherwise the subclass's default angle is used.
        return isViewFollowMode() ? -mCurDegrees : mDefaultDegrees;
    }

    private void drawScaleBar(Canvas canvas) {
        if (!isDrawScaleBar()) {
            return;
        }
        canvas.drawPath(mScaleBarPath, mScaleBarPaint);
        // The label is round(2 / scale) for the 60 dp bar over the 30 dp unit. Example: scale 0.4
        // gives 5 and scale 0.02 gives 100.
        int mapScale = Math.round(mScaleBarWidth / mGridMindWidth / getScale());
        String scaleBarText =
                getContext().getResources().getQuantityString(R.plurals.scale_bar_text, mapScale, mapScale);
        float length = mScaleBarPathMeasure.getLength() - mScaleBarTextPaint.measureText(scaleBarText);
        // The bracket is symmetric, so centering along its full length also centers the label over
        // the middle bar.
        float start = length * 0.5f;
        canvas.drawTextOnPath(scaleBarText, mScaleBarPath, start, -mScaleBarHeight, mScaleBarTextPaint);
    }

    private void drawTrackPath(Canvas canvas) {
        // The wider border is drawn first and the narrower fill over it, leaving a rim. Both are
        // divided by the scale to keep their screen width.
        mLineBorderPaint.setStrokeWidth(mPathLineStokeWidth * mRatioToScreen / getScale());
        canvas.drawPath(mLinePath, mLineBorderPaint);

        mLineFillPaint.setStrokeWidth(mPathLineFillWidth * mRatioToScreen / getScale());
        canvas.drawPath(mLinePath, mLineFillPaint);
    }

    private boolean onClickEvent(MotionEvent motionEvent) {
        // Down and up are hit-tested against clickable pictures. Other actions fall back to the
        // default View handling.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return isClickedInDown(motionEvent);
            case MotionEvent.ACTION_UP:
                return isClickedInUp(motionEvent);
            default:
                return super.onTouchEvent(motionEvent);
        }
    }

    /**
     * Consumes the down event when it lands inside a clickable picture's square, so the matching
     * up event follows. Otherwise View handles it.
     */
    private boolean isClickedInDown(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        for (Marker marker : mMarkers.values()) {
            if (marker.mClickListener == null || !(marker instanceof PictureMarker)) {
                continue;
            }

            PictureMarker pictureMarker = (PictureMarker) marker;
            float[] points = getMappingPoint(marker.mPoint);
            RectF rectF = new RectF(points[0] - 0.5f * pictureMarker.width, points[1] - 0.5f * pictureMarker.height,
                    points[0] + 0.5f * pictureMarker.width, points[1] + 0.5f * pictureMarker.height);
            if (rectF.contains(x, y)) {
                return true;
            }
        }
        return super.onTouchEvent(motionEvent);
    }

    private boolean isClickedInUp(MotionEvent motionEvent) {
        Marker markerEntity = getClickMarker(motionEvent);
        if (markerEntity != null) {
            // The listener receives the shared path list, which holds the tapped picture and all
            // chained neighbours.
            markerEntity.mClickListener.onMarkerClick(mClickPicturePaths);
            return true;
        }
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Takes the first clickable picture hit, in map order, as the tapped marker, then grows the
     * selection through neighbouring pictures.
     */
    private Marker getClickMarker(MotionEvent motionEvent) {
        mClickPicturePaths.clear();
        mClickPoints.clear();
        Marker returnMarker = null;
        for (Marker marker : mMarkers.values()) {
            if (marker.mClickListener == null || !(marker instanceof PictureMarker)) {
                continue;
            }

            PictureMarker pictureMarker = (PictureMarker) marker;
            float[] points = getMappingPoint(marker.mPoint);
            RectF rectF = new RectF(points[0] - 0.5f * pictureMarker.width, points[1] - 0.5f * pictureMarker.height,
                    points[0] + 0.5f * pictureMarker.width, points[1] + 0.5f * pictureMarker.height);
            // The contains check skips a hit whose path is already listed. Because the lists were
            // just cleared, the first hit is always taken.
            if (rectF.contains(motionEvent.getX(), motionEvent.getY()) && !mClickPicturePaths.contains(
                    pictureMarker.picturePath)) {
                returnMarker = marker;
                mClickPicturePaths.add(pictureMarker.picturePath);
                mClickPoints.add(points);
                break;
            }
        }

        // 从被点击的图片开始，逐步收集与已选点位相邻的图片
        boolean isFoundNearPoint = returnMarker != null;
        // Repeats until a pass adds nothing. Each successful pass adds a new distinct path, so the
        // loop ends after at most as many passes as there are pictures.
        while (isFoundNearPoint) {
            isFoundNearPoint = isFoundNearPoint();
        }
        return returnMarker;
    }

    /**
     * 查找附近的点位
     *
     */
    private boolean isFoundNearPoint() {
        // A picture is a neighbour when it lies within one picture width in x and one height in y
        // of any gathered point, so chains A–B–C are collected together. ListIterator.add inserts
        // without a concurrent-modification error, and the point is not visited again in that
        // inner loop.
        boolean isFound = false;
        for (Marker marker : mMarkers.values()) {
            if (marker.mClickListener == null || !(marker instanceof PictureMarker)) {
                continue;
            }
            PictureMarker pictureMarker = (PictureMarker) marker;
            float[] points = getMappingPoint(marker.mPoint);
            for (ListIterator<float[]> it = mClickPoints.listIterator(); it.hasNext(); ) {
                float[] clickPoint = it.next();
                if (Math.abs(clickPoint[0] - points[0]) > pictureMarker.width
                        || Math.abs(clickPoint[1] - points[1]) > pictureMarker.height) {
                    continue;
                }
                if (!mClickPicturePaths.contains(pictureMarker.picturePath)) {
                    mClickPicturePaths.add(pictureMarker.picturePath);
                    it.add(points);
                    isFound = true;
                    break;
                }
            }
        }
        return isFound;
    }

    /**
     * Order matters: bounds before calculateScale, matrix after the scale is known, path before
     * indicators (which measure it), and scale bar last using the current area. mAutoScale is
     * reset first, so a subclass that does not set it gets mMaxScale.
     */
    private void updateData(List<PointF> points, boolean isResetLocation) {
        mLinePoints.clear();
        mLinePoints.addAll(points);
        mAutoScale = mMaxScale;
        calculateRotateDegrees(points);
        calculateMinMaxPoint(points);
        if (!isViewFollowMode()) {
            calculateScale(points);
        }
        initMatrix(isResetLocation);
        initPathByPoints(points);
        initIndicators();
        initScaleBar();
    }

    private float[] getMappingPoint(PointF point) {
        // Maps track pixels to view pixels with the current gesture matrix, including pinch and
        // drag.
        float[] points = new float[]{point.x, point.y};
        mGuestureMatrix.mapPoints(points);
        return points;
    }

    private PointF getPointFromTrackPoint(TrackPoint point) {
        // Grid units times the pixel size of one unit. Example: (2.5, -1) with 30 px units gives
        // (75, -30).
        return new PointF((float) (point.getX() * mGridMindWidth), (float) (point.getY() * mGridMindWidth));
    }

    private void addAnchor(int id, PointF point, MarkerType type) {
        // An existing key only moves the marker. Its bitmap and type stay as first created, even
        // if a different type is requested.
        if (mMarkers.containsKey(id)) {
            Marker marker = mMarkers.get(id);
            if (marker != null) {
                marker.mPoint = point;
                return;
            }
        }

        // The id doubles as the drawable resource to load. If loading fails, no marker is added.
        Optional<Bitmap> optionalBitmap = BitmapUtils.loadResourceBitmap(getContext(), id);
        Bitmap bitmap = optionalBitmap.orElse(null);

        if (bitmap == null) {
            DraleRiaLog.warn(getStrTag(), "addMaker bitmap is null");
            return;
        }

        BitmapMarker bitmapMarker = new BitmapMarker(point, bitmap, type);
        bitmapMarker.width = bitmap.getWidth();
        bitmapMarker.height = bitmap.getHeight();
        mMarkers.put(id, bitmapMarker);
    }

    private void initPaint() {
        mLineBorderPaint = new Paint();
        mLineBorderPaint.setAntiAlias(true);
        mLineBorderPaint.setDither(true);
        mLineBorderPaint.setStrokeWidth(mPathLineStokeWidth);
        mLineBorderPaint.setColor(Color.parseColor("#0247CF"));
        mLineBorderPaint.setStyle(Paint.Style.STROKE);
        mLineBorderPaint.setStrokeCap(Paint.Cap.ROUND);
        mLineBorderPaint.setStrokeJoin(Paint.Join.ROUND);

        mLineFillPaint = new Paint();
        mLineFillPaint.setAntiAlias(true);
        mLineFillPaint.setDither(true);
        mLineFillPaint.setStrokeWidth(mPathLineFillWidth);
        mLineFillPaint.setColor(getContext().getColor(R.color.seek_location_path_color));
        mLineFillPaint.setStyle(Paint.Style.STROKE);
        mLineFillPaint.setStrokeCap(Paint.Cap.ROUND);
        mLineFillPaint.setStrokeJoin(Paint.Join.ROUND);

        initIndicatePaint();

        mMarkerPaint = new Paint();
        mMarkerPaint.setAntiAlias(true);
        mMarkerPaint.setDither(true);
        mMarkerPaint.setFilterBitmap(true);

        initGridPaint();
        initScaleBarPaint();
        initParkInfoPaint();
    }

    /**
     * 初始化指示画笔
     *
     */
    private void initIndicatePaint() {
        if (!isDrawIndicate()) {
            return;
        }
        mIndicatorPaint = new Paint();
        mIndicatorPaint.setAntiAlias(true);
        mIndicatorPaint.setDither(true);
        mIndicatorPaint.setColor(Color.WHITE);
        mIndicatorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mIndicatorPaint.setStrokeWidth(DisplayMetricsUtils.dpToPx(getContext(), INDICATE_STOKE_WIDTH));
    }

    private void initGridPaint() {
        if (!isDrawCoordinateSystem()) {
            return;
        }
        mChildGridPaint = new Paint();
        // Stroke width 0 is Android's hairline, drawn one pixel wide whatever the canvas matrix,
        // so grid lines do not thicken when zoomed.
        mChildGridPaint.setStrokeWidth(0);
        mChildGridPaint.setColor(getContext().getColor(R.color.seek_grid_child_color));

        // Copies the child paint's settings and changes only the color.
        mParentGridPaint = new Paint(mChildGridPaint);
        mParentGridPaint.setColor(getContext().getColor(R.color.seek_grid_parent_color));
    }

    private void initScaleBarPaint() {
        if (!isDrawScaleBar()) {
            return;
        }
        mScaleBarPaint = new Paint();
        mScaleBarPaint.setColor(getContext().getColor(R.color.monochrome));
        mScaleBarPaint.setStrokeWidth(0);
        mScaleBarPaint.setStyle(Paint.Style.STROKE);

        mScaleBarTextPaint = new Paint();
        mScaleBarTextPaint.setColor(getContext().getColor(R.color.monochrome));
        mScaleBarTextPaint.setTextSize(mScaleBarTextSize);
    }

    private void initParkInfoPaint() {
        if (!isDrawParkInfo()) {
            return;
        }
        mPictureBgPaint = new Paint();
        mPictureBgPaint.setStyle(Paint.Style.FILL);
        mPictureBgPaint.setColor(getContext().getColor(R.color.seek_picture_bg_color));
        // OUTER blur draws only the glow outside the shape, giving a shadow edge around the
        // rounded rectangle.
        mPictureBgPaint.setMaskFilter(new BlurMaskFilter(MASK_WIDTH, BlurMaskFilter.Blur.OUTER));

        mPicturePaint = new Paint();
        mPicturePaint.setAntiAlias(true);
        mPicturePaint.setDither(true);
        mPicturePaint.setFilterBitmap(true);

        mTextShaderPaint = new Paint();
        mTextShaderPaint.setStyle(Paint.Style.FILL);
        mTextShaderPaint.setColor(getContext().getColor(R.color.seek_picture_bg_color));
        mTextShaderPaint.setMaskFilter(new BlurMaskFilter(MASK_WIDTH, BlurMaskFilter.Blur.OUTER));

        mTextBoundPaint = new Paint();
        mTextBoundPaint.setStyle(Paint.Style.STROKE);
        mTextBoundPaint.setStrokeWidth(DisplayMetricsUtils.dpToPx(getContext(), PICTURE_BORDER));
        mTextBoundPaint.setColor(getContext().getColor(R.color.seek_location_picture_text_bound_color));

        mTextBgPaint = new Paint();
        mTextBgPaint.setStyle(Paint.Style.FILL);
        mTextBgPaint.setColor(getContext().getColor(R.color.seek_picture_text_bg_color));

        mTextPaint = new Paint();
        mTextPaint.setColor(getContext().getColor(R.color.emui_color_text_primary));
        mTextPaint.setFakeBoldText(true);
        mTextPaint.setTextSize(mMarkerTextSize);
    }

    private void initMatrixForViewMode() {
        // Puts the car at the origin, so the scale, flip and rotation happen about the car. It is
        // then moved to the area center, shifted down by half the scaled icon height.
        mGuestureMatrix.postTranslate(-mCurrentLocation.x, -mCurrentLocation.y);

        mGuestureMatrix.postScale(mAutoScale, mAutoScale);

        if (isRevertYaxis()) {
            mGuestureMatrix.postScale(1, -1);
        }

        mGuestureMatrix.postRotate(getRotateDegrees());

        float xOffset = (mAreaEnd.x + mAreaStart.x) * 0.5f;
        float yOffset = (mAreaEnd.y + mAreaStart.y + mIconHeight * mRatioToScreen) * 0.5f;
        mGuestureMatrix.postTranslate(xOffset, yOffset);
    }

    private void initScaleBar() {
        if (!isDrawScaleBar()) {
            return;
        }
        mScaleBarPath.reset();

        float width = mScaleBarWidth;
        float height = mScaleBarHeight;
        // The bracket is inset by the dimension resource from the area's top edge and from the
        // right end at mAreaEnd.x. In RTL layouts it sits at x = offset from the view's left
        // instead.
        float offset = getContext().getResources().getDimensionPixelSize(R.dimen.scale_bar_offset);
        float startX = mAreaEnd.x - offset - width;
        if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            startX = offset;
        }
        // Drawn as down tick, horizontal bar, up tick, so the ends point up.
        mScaleBarPath.moveTo(startX, mAreaStart.y + offset);
        mScaleBarPath.lineTo(startX, mAreaStart.y + offset + height);
        mScaleBarPath.lineTo(startX + width, mAreaStart.y + offset + height);
        mScaleBarPath.lineTo(startX + width, mAreaStart.y + offset);
        mScaleBarPathMeasure.setPath(mScaleBarPath, false);
    }

    private void initPathByPoints(List<PointF> points) {
        mLinePath.reset();

        // Needs at least one point: get(0) on an empty list throws, and each caller returns early
        // on empty input. The first point is also repeated as a zero-length first segment.
        mLinePath.moveTo(points.get(0).x, points.get(0).y);
        for (PointF pointF : points) {
            mLinePath.lineTo(pointF.x, pointF.y);
        }
    }

    private void initPictures(List<TrackPoint> trackPoints) {
        // Applies the same null, NaN and infinity checks as getScreenPoint. A path with a marker
        // already at the same point is skipped, so repeated updates do not reload it.
        for (TrackPoint trackPoint : trackPoints) {
            if (trackPoint == null) {
                DraleRiaLog.warn(getStrTag(), "getScreenPoint item is null");
                continue;
            }
            if (Double.isNaN(trackPoint.getX()) || Double.isNaN(trackPoint.getY())) {  // 点位无效时剔除
                DraleRiaLog.warn(getStrTag(), "getScreenPoint item is nan");
                continue;
            }
            if (Double.isInfinite(trackPoint.getX()) || Double.isInfinite(trackPoint.getY())) {
                DraleRiaLog.warn(getStrTag(), "getScreenPoint item is is infinite");
                continue;
            }
            String path = trackPoint.getPicturePath();
            if (TextUtils.isEmpty(path) || hasPictureMarker(path, getPointFromTrackPoint(trackPoint))) {
                continue;
            }

            Optional<Bitmap> optionalBitmap = BitmapUtils.loadScaledBitmap(path,
                    getContext().getResources().getDimensionPixelSize(R.dimen.picture_width));
            // A failed load passes null, which addPicture rejects with a warning. The listener
            // opens the gathered paths in PictureViewer.
            addPicture(trackPoint, optionalBitmap.orElse(null),
                    markerEntities -> PictureViewer.showPictures(getContext(), markerEntities));
        }
    }

    private boolean hasPictureMarker(String path, PointF point) {
        // Matches by path and exact float equality of the converted point. The same photo at a
        // different point counts as new.
        for (Marker marker : mMarkers.values()) {
            if (marker instanceof PictureMarker && path.equals(((PictureMarker) marker).picturePath)
                    && Float.compare(point.x, marker.mPoint.x) == 0 && Float.compare(point.y, marker.mPoint.y) == 0) {
                return true;
            }
        }
        return false;
    }

    private List<PointF> getScreenPoint(List<TrackPoint> trackPoints) {
        // Drops null, NaN and infinite points, then converts the rest to track pixels. It can
        // return an empty list.
        List<PointF> pointFS = new ArrayList<>();
        for (TrackPoint trackPoint : trackPoints) {
            if (trackPoint == null) {
                DraleRiaLog.warn(getStrTag(), "getScreenPoint item is null");
                continue;
            }
            if (Double.isNaN(trackPoint.getX()) || Double.isNaN(trackPoint.getY())) {  // 点位无效时剔除
                DraleRiaLog.warn(getStrTag(), "getScreenPoint item is nan");
                continue;
            }

            if (Double.isInfinite(trackPoint.getX()) || Double.isInfinite(trackPoint.getY())) {
                DraleRiaLog.warn(getStrTag(), "getScreenPoint item is is infinite");
                continue;
            }

            pointFS.add(getPointFromTrackPoint(trackPoint));
        }
        return pointFS;
    }

    private Bitmap getRoundCornerBitmap(Bitmap bitmap, float radius) {
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setColor(getContext().getColor(R.color.transparent));
        // Output matches the input size. A rounded rectangle is filled with the transparent color
        // resource, then a rounded copy of the photo is drawn inset by the border on every side.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);

        RectF rect = new RectF(mPictureBorder, mPictureBorder, bitmap.getWidth() - mPictureBorder,
                bitmap.getHeight() - mPictureBorder);
        paint.setColor(Color.WHITE);

        BitmapUtils.loadRoundBitmap(bitmap, (int) radius, getContext())
                .ifPresent(img -> canvas.drawBitmap(img, null, rect, paint));
        return output;
    }

    /**
     * drawMarks pairs each type with an instanceof check to choose the drawing rule, and
     * isClickedInDown/getClickMarker use PictureMarker for taps.
     */
    public enum MarkerType {

        /**
         * 车联网标志
         *
         */
        ANCHOR,

        /**
         * 车辆位置标志
         *
         */
        LOCATION,

        /**
         * 停车前标志
         *
         */
        PICTURE,

        /**
         * 停车点标志
         *
         */
        TEXT,

        /**
         * 轨迹起始点
         */
        CIRCLE
    }

    /**
     * 标志物
     *
     */
    public abstract static class Marker {

        /**
         * Position in track pixels, mapped at draw and tap time. It is not final, so addAnchor can
         * move an existing marker.
         */
        protected PointF mPoint;

        /**
         * Only PictureMarker instances with a non-null listener take part in tap hit tests.
         */
        protected MarkerClickListener mClickListener;

        protected final MarkerType mType;

        protected Marker(MarkerType type, PointF point) {
            mType = type;
            mPoint = point;
        }
    }

    /**
     * 位图标志物
     *
     */
    public static class BitmapMarker extends Marker {
        /**
         * width and height are in pixels and give the unscaled draw size and hit box. matrix is
         * reset and rebuilt on each draw of anchor, circle and location markers.
         */
        protected final Bitmap bitmap;

        protected float width;

        protected float height;

        protected final Matrix matrix = new Matrix();

        public BitmapMarker(PointF point, Bitmap bitmap, MarkerType type) {
            super(type, point);
            this.bitmap = bitmap;
        }
    }

    /**
     * 文本标志物
     *
     */
    public static class TextMarker extends Marker {
        private final String text;

        /**
         * Vertical offset in view pixels from the mapped point down to the top of the pill.
         */
        private float yOffset;

        public TextMarker(PointF point, String text, MarkerType type) {
            super(type, point);
            this.text = text;
        }
    }

    /**
     * 图片标志物
     *
     */
    public static class PictureMarker extends BitmapMarker {
        /**
         * Used to avoid duplicate markers in initPictures and to list pictures once per tap.
         */
        private final String picturePath;

        public PictureMarker(String picturePath, PointF point, Bitmap bitmap, MarkerType type) {
            super(point, bitmap, type);
            this.picturePath = picturePath;
        }
    }

    /**
     * 标志物点击事件
     *
     */
    public interface MarkerClickListener {
        /**
         * 点击事件函数
         */
        void onMarkerClick(ArrayList<String> picutsePaths);
    }
}
