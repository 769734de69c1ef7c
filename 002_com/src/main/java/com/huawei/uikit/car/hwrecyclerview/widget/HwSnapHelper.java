/*
 * Snaps RecyclerView children to a chosen edge or the center after drags and flings. On a fling,
 * SnapHelper calls findTargetSnapPosition first. It builds a HwDecelerateInterpolator from the
 * fling velocity, turns that interpolator's distance into an item jump by dividing by the average
 * visible child size, and returns the target adapter position. SnapSmoothScroller then scrolls
 * with that same interpolator and, once the target view is laid out, corrects the last stretch
 * with calculateDistanceToFinalSnap. findSnapViewForGravity records the chosen child's adapter
 * position in mSnapPosition, which dispatchScrollState passes to SnapListener when scrolling
 * becomes idle.
 */
package com.huawei.uikit.car.hwrecyclerview.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.math.MathUtils;
import androidx.core.text.TextUtilsCompat;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.huawei.dynamicanimation.interpolator.b_2;
import com.huawei.uikit.hwrecyclerview.widget.HwLinearLayoutManager;

import java.util.Locale;

/**
 * Snaps the content of a RecyclerView to the position given by the gravity
 * (START, END, TOP, BOTTOM or CENTER).
 */
public class HwSnapHelper extends SnapHelper {
    /**
     * The standard value of scroll factor.
     */
    private static final float DEFAULT_SCALE = 1.0f;

    /**
     * The default max number of items which could be scrolled.
     */
    private static final int DEFAULT_MAX_FLING_ITEM = 100;

    private static final String TAG = "HwSnapHelper";

    /**
     * Same value as RecyclerView.NO_POSITION, so it can be compared directly with positions
     * returned by the layout manager.
     */
    private static final int NO_POSITION = -1;

    /**
     * Sign unit for mScrollDirection: +1 forward, -1 backward.
     */
    private static final int DIRECTION_FORWARD = 1;

    // scale factor of the interim target vector
    private static final int VECTOR_SCALE = 10000;

    /**
     * Passed with the fling velocity and mVelocityScale to each new HwDecelerateInterpolator in
     * findTargetSnapPosition.
     */
    private static final float DEFAULT_FRICTION = 1.2f;

    private static final float DEFAULT_VELOCITY_SCALE = 1.0f;

    private static final float DEFAULT_STIFFNESS = 150.0f;

    private static final float DEFAULT_DAMPING = 25.0f;

    /**
     * Multiplies the RecyclerView height or width to cap the fling distance, so a fling covers at
     * most 100 view lengths before the item cap applies.
     */
    private static final int DEFAULT_SCROLL_FACTOR = 100;

    private static final int DEFAULT_SPAN_COUNT = 2;

    private static final int DEFAULT_VISIBLE_ITEMS = 2;

    /**
     * Registered in attachToRecyclerView and removed when the helper moves to another view; it
     * forwards state changes to dispatchScrollState.
     */
    private final RecyclerView.OnScrollListener mScrollListener = new SnapScrollListener(this);

    // the max number of items which can be scrolled
    private int mMaxFlingItem = DEFAULT_MAX_FLING_ITEM;

    /**
     * The constructor accepts only START, END, TOP, BOTTOM or CENTER. For any other value,
     * findSnapViewForGravity logs a warning and finds no view.
     */
    private int mGravity;

    /**
     * Cached per layout manager and rebuilt when the layout manager changes.
     * calculateFlingJumpCount also checks whether it is non-null to choose between height and
     * width.
     */
    @Nullable
    private OrientationHelper mVerticalHelper;

    @Nullable
    private OrientationHelper mHorizontalHelper;

    private RecyclerView mRecyclerView;

    private boolean mHasPendingSnap = false;

    /**
     * Both public constructors pass false. While it stays false, edge-checked searches return no
     * snap view once the last item is fully visible, so the end of the list is not pulled back.
     */
    private boolean mAllowEdgeSnap = false;

    /**
     * Computed from the default locale, and only at attach time when the gravity is START or END.
     */
    private boolean mIsRtl;

    /**
     * When true, every distance is measured against the padded start or end rather than the
     * half-padding thresholds used otherwise.
     */
    private boolean mReverseLayout = false;

    private int mPendingState = RecyclerView.SCROLL_STATE_IDLE;

    /**
     * True while the RecyclerView is not idle. It ensures the snap listener fires once per
     * transition from scrolling to idle, not for repeated idle states.
     */
    private boolean mScrolling = false;

    private View mSnapView;

    /**
     * Adapter position of the view last picked by findSnapViewForGravity, or -1 when none was
     * found.
     */
    private int mSnapPosition;

    /**
     * Package-private so SnapScrollListener can write it on every scroll step.
     * calculateFlingJumpCount overwrites it with the sign of the fling distance.
     */
    int mScrollDirection;

    // whether the view is scrolled vertically or not
    private boolean mVertical = false;

    /**
     * When true, onTargetFound builds its final interpolator from the fling interpolator's current
     * velocity rather than the original fling velocity.
     */
    private boolean mUseCurrentVelocity = true;

    /**
     * Created fresh for every fling in findTargetSnapPosition. SnapSmoothScroller reads its
     * distance, duration and current velocity, so it must exist before the scroller runs.
     */
    private HwDecelerateInterpolator mInterpolator = null;

    private b_2 mDampingInterpolator = null;

    private float mFriction = DEFAULT_FRICTION;

    private float mVelocityScale = DEFAULT_VELOCITY_SCALE;

    private int mFlingVelocity = 0;

    private float mStiffness = DEFAULT_STIFFNESS;

    private float mDamping = DEFAULT_DAMPING;

    /**
     * Number of view lengths a single fling may travel.
     */
    private int mScrollRangeFactor = DEFAULT_SCROLL_FACTOR;

    /**
     * May be null; callbacks are skipped then.
     */
    private SnapListener mSnapListener;

    /**
     * Holds the visible child count minus one while findTargetSnapPosition runs, and is reset to 0
     * before that method's two final returns.
     */
    private int lastChildIndex;

    /**
     * A constructor with HwSnapHelper.
     *
     * @param gravity Used to specify the position of where the cursor stopped
     */
    public HwSnapHelper(int gravity) {
        this(gravity, null);
    }


    /**
     * A constructor with an additional param.
     *
     * @param gravity Used to specify the position of where the cursor stopped
     * @param listener Notified with the snapped position when the RecyclerView has become idle
     */
    public HwSnapHelper(int gravity, @Nullable SnapListener listener) {
        this(gravity, false, listener);
    }

    /**
     * Rejects any gravity outside the five supported constants, for example Gravity.LEFT, by
     * throwing IllegalArgumentException before any field is set.
     */
    private HwSnapHelper(int gravity, boolean allowEdgeSnap, @Nullable SnapListener listener) {
        if (gravity != Gravity.START
                 && gravity != Gravity.END
                 && gravity != Gravity.BOTTOM
                 && gravity != Gravity.TOP
                 && gravity != Gravity.CENTER) {
            throw new IllegalArgumentException(
                    "Invalid gravity value. Use START | END | BOTTOM | TOP | CENTER constants"
            );
        }

        mAllowEdgeSnap = allowEdgeSnap;
        mGravity = gravity;
        mSnapListener = listener;
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        // Reattaching the same view (including null twice) is a no-op, which avoids registering
        // the scroll listener twice.
        if (mRecyclerView == recyclerView) {
            return; // nothing to do
        }

        if (mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(mScrollListener);
        }
        mRecyclerView = recyclerView;

        if (mRecyclerView != null) {
            // Clears any existing fling listener first, because super.attachToRecyclerView throws
            // IllegalStateException if one is already set.
            mRecyclerView.setOnFlingListener(null);

            if (mGravity == Gravity.START || mGravity == Gravity.END) {
                final int dir = TextUtilsCompat.getLayoutDirectionFromLocale(
                        Locale.getDefault());

                mIsRtl = dir == View.LAYOUT_DIRECTION_RTL;
            }
            mRecyclerView.addOnScrollListener(mScrollListener);
        }
        // A HwRecyclerView also receives a b_2 built from the current stiffness and damping
        // through setSmoothScrollInterpolator.
        if (mRecyclerView instanceof HwRecyclerView) {
            b_2 interpolator = new b_2(
                    mStiffness, mDamping);
            ((HwRecyclerView) mRecyclerView).setSmoothScrollInterpolator(interpolator);
        }
        // Runs last so SnapHelper registers its fling handling only after RTL, listener and
        // interpolator are in place; passing null detaches.
        super.attachToRecyclerView(mRecyclerView);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View view) {
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            if (mGravity == Gravity.CENTER) {
                out[0] = distanceToCenter(layoutManager, view, getHorizontalHelper(layoutManager));
            } else if ((mIsRtl && mGravity == Gravity.END)
                    || (!mIsRtl && mGravity == Gravity.START)) {
                out[0] = distanceToStart(view, getHorizontalHelper(layoutManager));
            } else {
                out[0] = distanceToEnd(view, getHorizontalHelper(layoutManager));
            }
        } else if (layoutManager.canScrollVertically()) {
            if (mGravity == Gravity.CENTER) {
                out[1] = distanceToCenter(layoutManager, view, getVerticalHelper(layoutManager));
            } else if (mGravity == Gravity.TOP) {
                out[1] = distanceToStart(view, getVerticalHelper(layoutManager));
            } else {
                out[1] = distanceToEnd(view, getVerticalHelper(layoutManager));
            }
        }
        return out;
    }

    @Override
    @Nullable
    protected LinearSmoothScroller createSnapScroller(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return null;
        }

        return new SnapSmoothScroller(mRecyclerView.getContext());
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return NO_POSITION;
        }

        final int itemCount = layoutManager.getItemCount();
        final View currentView = findSnapView(layoutManager);
        if (itemCount == 0 || currentView == null) {
            return NO_POSITION;
        }

        final int currentPosition = layoutManager.getPosition(currentView);
        if (currentPosition == NO_POSITION) {
            return NO_POSITION;
        }

        final RecyclerView.SmoothScroller.ScrollVectorProvider vectorProvider =
                (RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager;
        // deltaJumps sign comes from the velocity which may not match the order of children in
        // the LayoutManager. To overcome this, we ask for a vector from the LayoutManager to
        // get the direction.
        PointF vectorForEnd = vectorProvider.computeScrollVectorForPosition(itemCount - 1);
        if (vectorForEnd == null) {
            return NO_POSITION;
        }
        if (layoutManager.canScrollVertically()) {
            mVertical = true;
            mFlingVelocity = velocityY;
            mInterpolator = new HwDecelerateInterpolator(velocityY, mFriction, mVelocityScale);
        } else {
            mVertical = false;
            mFlingVelocity = velocityX;
            mInterpolator = new HwDecelerateInterpolator(velocityX, mFriction, mVelocityScale);
        }

        int deltaJump = getDeltaJump(layoutManager, velocityX, velocityY, vectorForEnd, mInterpolator);
        int childCount = Math.max(layoutManager.getChildCount()  - 1, 0);
        lastChildIndex = childCount;

        // Example: current position 10, five visible children (childCount 4), forward jump 3. The
        // range check uses 10+3+4 = 17 and the method returns 17-4 = 13. A forward fling is
        // rejected when that last visible child would pass itemCount-1, even if 13 itself exists.
        boolean isForward = (!mVertical && velocityX > 0) || (mVertical && velocityY > 0);
        if (isForward) {
            deltaJump += childCount;
        }
        int targetPosition = currentPosition + deltaJump;
        // Positions outside [0, itemCount) yield -1, so SnapHelper falls back to its non-fling
        // behaviour.
        if (targetPosition >= 0 && targetPosition < itemCount) {
            int position = targetPosition;
            if (isForward) {
                position -= childCount;
            }
            lastChildIndex = 0;
            return position;
        }
        lastChildIndex = 0;
        return NO_POSITION;
    }

    /**
     * Calculate the skip count during the fling gesture.
     *
     * @param layoutManager The {@link RecyclerView.LayoutManager} attached to the {@link RecyclerView}.
     * @param velocityX Fling velocity on the horizontal axis.
     * @param velocityY Fling velocity on the vertical axis.
     * @param vectorForEnd The scroll vector towards the last item, used for the direction.
     * @param interpolator The interpolator of the fling.
     *
     * @return The skip count when a fling happens.
     *
     */
    protected int getDeltaJump(RecyclerView.LayoutManager layoutManager, int velocityX,
                               int velocityY, PointF vectorForEnd,
                               HwDecelerateInterpolator interpolator) {
        int deltaJump = 0;

        if (layoutManager.canScrollHorizontally()) {
            final OrientationHelper horizontalHelper = getHorizontalHelper(layoutManager);
            deltaJump = calculateFlingJumpCount(layoutManager, horizontalHelper, interpolator);
            if (vectorForEnd.x < 0) {
                deltaJump = -deltaJump;
            }
        }

        if (layoutManager.canScrollVertically()) {
            final OrientationHelper verticalHelper = getVerticalHelper(layoutManager);
            deltaJump = calculateFlingJumpCount(layoutManager, verticalHelper, interpolator);
            if (vectorForEnd.y < 0) {
                deltaJump = -deltaJump;
            }
        }
        return layoutManager.canScrollVertically() ? deltaJump : deltaJump;
    }

    /**
     * Check if the current list has been scrolled to its end, i.e. the last item is completely visible.
     *
     * @param layoutManager The {@link RecyclerView.LayoutManager} attached to the {@link RecyclerView}.
     *
     * @return true         At this point, the list has been scrolled to its end.
     *         false        Not reach its end.
     */
    protected boolean isAtEdgeOfList(RecyclerView.LayoutManager layoutManager) {
        boolean isAtEdgeOfList = false;
        if (layoutManager instanceof HwLinearLayoutManager) {
            HwLinearLayoutManager linearLayoutManager = (HwLinearLayoutManager) layoutManager;
            isAtEdgeOfList = linearLayoutManager.findLastCompletelyVisibleItemPosition() ==
                    layoutManager.getItemCount() - 1;
        }
        return isAtEdgeOfList;
    }

    /**
     * The method to set the damping parameters.
     *
     * @param damping The damping parameters
     */
    public void setDamping(float damping) {
        mDamping = damping;
        if (mRecyclerView instanceof HwRecyclerView) {
            b_2 interpolator = new b_2(
                    mStiffness, mDamping);
            ((HwRecyclerView) mRecyclerView).setSmoothScrollInterpolator(interpolator);
        }
    }

    /**
     * To deal with the scrolling logic.
     *  The method could dynamically adjust the alignment position of the layout.
     *
     * @param gravity The alignment position of the current layout
     * @param needPendingSnap Whether to scroll smoothly to the new alignment position
     */
    public void setGravity(int gravity, boolean needPendingSnap) {
        if (mGravity != gravity) {
            mGravity = gravity;
            alignToSnapView(needPendingSnap, false);
        }
    }

    /**
     * The method to set the stiffness parameters.
     *
     * @param stiffness The stiffness parameters.
     */
    public void setStiffness(float stiffness) {
        mStiffness = stiffness;
        if (mRecyclerView instanceof HwRecyclerView) {
            b_2 interpolator = new b_2(
                    mStiffness, mDamping);
            ((HwRecyclerView) mRecyclerView).setSmoothScrollInterpolator(interpolator);
        }
    }

    /**
     * Smooth-scrolls the current snap view into its gravity position. Returns true only when a
     * non-zero scroll was started. It uses the edge-checked search, so it returns false at the
     * list end unless edge snapping is allowed.
     */
    public boolean snapToTargetExistingViewEx() {
        if (mRecyclerView == null) {
            return false;
        }

        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager == null) {
            return false;
        }

        View snapView = findSnapView(layoutManager);
        if (snapView == null) {
            return false;
        }

        int[] snapDistance = calculateDistanceToFinalSnap(layoutManager, snapView);
        if (snapDistance == null || snapDistance.length < 2) {
            return false;
        }

        if (snapDistance[0] != 0 || snapDistance[1] != 0) {
            mRecyclerView.smoothScrollBy(snapDistance[0], snapDistance[1]);
            return true;
        }

        return false;
    }

    /**
     * Non-reversed: a view starting before half the start padding snaps to the container edge,
     * otherwise to the padded start. With padding 40, start 10 returns 10 (moves to 0) and start
     * 100 returns 60 (moves to 40).
     */
    private int distanceToStart(View targetView, @NonNull OrientationHelper helper) {
        if (!mReverseLayout) {
            final int start = helper.getDecoratedStart(targetView);
            if (start < helper.getStartAfterPadding() / 2) {
                return start;
            } else {
                return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
            }
        }

        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    /**
     * Non-reversed: the threshold is halfway into the end padding. With getEnd 1000 and end
     * padding 40 the threshold is 980. An end at 900 returns -60 (aligned to 960), while an end at
     * 990 returns -10 (aligned to 1000).
     */
    private int distanceToEnd(@NonNull View targetView, @NonNull OrientationHelper helper) {
        if (!mReverseLayout) {
            final int end = helper.getDecoratedEnd(targetView);
            if (end < (helper.getEnd() - (helper.getEnd() - helper.getEndAfterPadding()) / 2)) {
                return end - helper.getEndAfterPadding();
            } else {
                 return helper.getDecoratedEnd(targetView) - helper.getEnd();
            }
        }

        return helper.getDecoratedEnd(targetView) - helper.getEndAfterPadding();
    }

    private OrientationHelper getVerticalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        if (mVerticalHelper == null || mVerticalHelper.getLayoutManager() != layoutManager) {
            mVerticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return mVerticalHelper;
    }

    /**
     * Uses the center of the full container, getEnd()/2, ignoring padding. A view at 300 with
     * width 200 in a 1000 container returns 400-500 = -100.
     */
    private int distanceToCenter(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView, OrientationHelper helper) {
        final int childCenter = helper.getDecoratedStart(targetView)
                + (helper.getDecoratedMeasurement(targetView) / 2);
        final int containerCenter = helper.getEnd() / 2;
        return childCenter - containerCenter;
    }

    /**
     * Whether the layout is treated as reversed.
     *
     * @return true if the layout is treated as reversed.
     */
    private boolean isReverseLayout() {
        return mReverseLayout;
    }

    /**
     * Calculate the number of elements that need to be skipped to respond to the fling operation.
     *
     * @param layoutManager The LayoutManager associated with the current Recyclerview.
     * @param helper The OrientationHelper obtained.
     * @param interpolator Friction interpolator that needed under fling.
     *
     * @return The number of elements that need to be skipped.
     */
    private int calculateFlingJumpCount(RecyclerView.LayoutManager layoutManager,
            OrientationHelper helper, HwDecelerateInterpolator interpolator) {
        // A non-positive average size or a missing interpolator means no jump at all.
        final float averageChildSize = computeAverageChildSize(layoutManager, helper);
        if (Float.compare(averageChildSize,0) <= 0 || interpolator == null) {
            return 0;
        }

        int distance = interpolator.getDistance();
        // The cap is the height when a vertical helper has been created, otherwise the width,
        // times mScrollRangeFactor. If neither exists the distance is left unbounded.
        int extraSpace = Integer.MAX_VALUE;
        if (mVerticalHelper != null) {
            extraSpace = mRecyclerView.getHeight() * mScrollRangeFactor;
        } else if (mHorizontalHelper != null) {
            extraSpace = mRecyclerView.getWidth() * mScrollRangeFactor;
        }

        distance = MathUtils.clamp(distance, -extraSpace, extraSpace);
        // Int divided by float, then rounded half up: 1500/200 = 7.5 gives 8, and -1500/200 = -7.5
        // gives -7. The count is then clamped to ±mMaxFlingItem.
        int snapCount = Math.round(distance / averageChildSize);
        mScrollDirection = getScrollDirection(distance);
        return MathUtils.clamp(snapCount, -mMaxFlingItem, mMaxFlingItem);
    }

    /**
     * Maps the sign of its argument to -1, 0 or +1.
     */
    private int getScrollDirection(int snapCount) {
        if (snapCount < 0) {
            return -DIRECTION_FORWARD;
        } else if (snapCount > 0) {
            return DIRECTION_FORWARD;
        }
        return 0;
    }

    private View findSnapViewForGravity(RecyclerView.LayoutManager layoutManager,
            boolean isNeedCheckEdge) {
        if (layoutManager == null) {
            return null;
        }
        View snapView = null;
        //Extract the alignment value specified by the developer
        switch (mGravity) {
            // CENTER is the only gravity that follows the layout axis. START/END always use the
            // horizontal helper, and TOP/BOTTOM reuse the START/END matching on the vertical
            // helper.
            case Gravity.CENTER:
                //Judge whether it can slide horizontally
                if (layoutManager.canScrollHorizontally()) {
                    snapView = findClosestChild(layoutManager, getHorizontalHelper(layoutManager),
                            Gravity.CENTER, isNeedCheckEdge);
                } else {
                    snapView = findClosestChild(layoutManager, getVerticalHelper(layoutManager),
                            Gravity.CENTER, isNeedCheckEdge);
                }
                break;
            case Gravity.START:
                snapView = findClosestChild(layoutManager, getHorizontalHelper(layoutManager),
                        Gravity.START, isNeedCheckEdge);
                break;
            case Gravity.END:
                snapView = findClosestChild(layoutManager, getHorizontalHelper(layoutManager),
                        Gravity.END, isNeedCheckEdge);
                break;
            case Gravity.TOP:
                snapView = findClosestChild(layoutManager, getVerticalHelper(layoutManager),
                        Gravity.START, isNeedCheckEdge);
                break;
            case Gravity.BOTTOM:
                snapView = findClosestChild(layoutManager, getVerticalHelper(layoutManager),
                        Gravity.END, isNeedCheckEdge);
                break;
            default:
                Log.w(TAG, "FindSnapView: gravity is illegal.");
                break;
        }
        // Every lookup refreshes mSnapPosition, so dispatchScrollState reports whichever view was
        // found last.
        if (snapView != null) {
            mSnapPosition = mRecyclerView.getChildAdapterPosition(snapView);
        } else {
            mSnapPosition = NO_POSITION;
        }
        return snapView;
    }

    private View findClosestChild(@NonNull RecyclerView.LayoutManager layoutManager,
            OrientationHelper helper, int gravity, boolean isNeedCheckEdge) {
        if (layoutManager.getChildCount() == 0) {
            return null;
        }
        // Runs after the empty check; once the last item is fully visible, snapping is suppressed
        // unless mAllowEdgeSnap is true.
        if (isNeedCheckEdge && isAtEdgeOfList(layoutManager) && !mAllowEdgeSnap) {
            return null;
        }

        View closestChild = null;
        int distanceClosest = Integer.MAX_VALUE;

        // With clipToPadding the center is taken inside the padded area, otherwise from the full
        // container.
        int containerCenter = layoutManager.getClipToPadding() ? helper.getStartAfterPadding()
                + helper.getTotalSpace() / 2 : helper.getEnd() / 2;
        // RTL swaps which physical edge START and END refer to; a gravity matching neither flag is
        // measured by centers.
        boolean isGravityStart = (gravity == Gravity.START && !mIsRtl)
                | (gravity == Gravity.END && mIsRtl);
        boolean isGravityEnd = (gravity == Gravity.START && mIsRtl)
                | (gravity == Gravity.END && !mIsRtl);

        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            int distance;
            // Non-reversed start distance is measured from coordinate 0, not from the padded
            // start.
            if (isGravityStart) {
                if (!mReverseLayout) {
                    distance = Math.abs(helper.getDecoratedStart(child));
                } else {
                    //distance from start
                    distance = Math.abs(helper.getStartAfterPadding()
                            - helper.getDecoratedStart(child));
                }
            } else if (isGravityEnd) {
                if (!mReverseLayout) {
                    distance = Math.abs(helper.getDecoratedEnd(child) - helper.getEnd());
                } else {
                    distance = Math.abs(helper.getEndAfterPadding() - helper.getDecoratedEnd(child));
                }
            } else {
                final int childCenter = helper.getDecoratedStart(child)
                        + (helper.getDecoratedMeasurement(child) / 2);
                if (!mReverseLayout) {
                    distance = Math.abs(childCenter - containerCenter);
                } else {
                    distance = Math.abs(childCenter - containerCenter);
                }
            }
            // Strict comparison keeps the lowest-index child on ties.
            if (distance < distanceClosest) {
                distanceClosest = distance;
                closestChild = child;
            }
        }

        return closestChild;
    }

    /**
     * Finds the snap view and scrolls it into place, either animated or immediately. It does
     * nothing when detached, when no layout manager is set, or when no view is found.
     */
    private void alignToSnapView(boolean needPendingSnap, boolean isNeedCheckEdge) {
        if (mRecyclerView == null || mRecyclerView.getLayoutManager() == null) {
            return;
        }

        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        View snapView = findSnapViewForGravity(layoutManager, isNeedCheckEdge);
        if (snapView == null) {
            return;
        }

        int[] snapDistance = calculateDistanceToFinalSnap(layoutManager, snapView);
        if (snapDistance == null || snapDistance.length < 2) {
            return;
        }

        if (needPendingSnap) {
            mRecyclerView.smoothScrollBy(snapDistance[0], snapDistance[1]);
        } else {
            mRecyclerView.scrollBy(snapDistance[0], snapDistance[1]);
        }
    }

    /**
     * Notifies only on the change from scrolling to idle and only with a listener set. It prefers
     * the cached mSnapPosition and otherwise recomputes the snap view.
     */
    void dispatchScrollState(int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE && mSnapListener != null && mScrolling) {
            if (mSnapPosition != NO_POSITION) {
                mSnapListener.onSnap(mSnapPosition);
            } else {
                notifySnapPosition();
            }
        }
        // Updated after the check so that the idle state that ends a scroll is still recognised as
        // a transition.
        mScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
    }

    private void notifySnapPosition() {
        final RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        // Searches without the edge check so a scroll ending at the list end still reports a
        // position; only called while mSnapListener is non-null.
        final View currentView = findSnapViewForGravity(layoutManager, false);

        if (currentView == null) {
            return;
        }
        final int position = mRecyclerView.getChildAdapterPosition(currentView);
        if (position != NO_POSITION) {
            mSnapListener.onSnap(position);
        }
    }

    /**
     * Measures the span from the lowest to the highest adapter position among the children and
     * divides it by the number of positions covered. Positions 5 to 9 spanning 0 to 1000 give
     * 1000/5 = 200.
     */
    private float computeAverageChildSize(RecyclerView.LayoutManager layoutManager,
            OrientationHelper helper) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            // Returns 1 instead of 0 when no usable span exists, so the division in
            // calculateFlingJumpCount is always by a positive value.
            return 1;
        }

        View minPosView = null;
        View maxPosView = null;
        int minPos = Integer.MAX_VALUE;
        int maxPos = Integer.MIN_VALUE;

        for (int i = 0; i < childCount; i++) {
            View child = layoutManager.getChildAt(i);
            if (child == null) {
                continue;
            }
            int pos = layoutManager.getPosition(child);
            if (pos == NO_POSITION) {
                continue;
            }
            if (pos < minPos) {
                minPos = pos;
                minPosView = child;
            }
            if (pos > maxPos) {
                maxPos = pos;
                maxPosView = child;
            }
        }

        if (minPosView == null || maxPosView == null) {
            return 1;
        }
        // Min and max of both views' edges keep the span positive whichever of the two lies first
        // on screen.
        int start = Math.min(helper.getDecoratedStart(minPosView),
                helper.getDecoratedStart(maxPosView));
        int end = Math.max(helper.getDecoratedEnd(minPosView), helper.getDecoratedEnd(maxPosView));
        int measure = end - start;
        if (measure == 0) {
            return 1;
        }
        final float avgSize = 1.0F * measure / (maxPos - minPos + 1);

        return avgSize;
    }

    private OrientationHelper getHorizontalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        if (mHorizontalHelper == null
                || mHorizontalHelper.getLayoutManager() != layoutManager) {
            mHorizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return mHorizontalHelper;
    }

    /**
     * Changing the flag immediately smooth-scrolls the current snap view to its new aligned place.
     */
    private void setReverseLayout(boolean isReverseLayout) {
        mReverseLayout = isReverseLayout;
        alignToSnapView(true, false);
    }

    @Override
    @Nullable
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        return findSnapViewForGravity(layoutManager, true);
    }

    /**
     * Get the damping parameters.
     *
     * @return returns the damping parameters.
     */
    public float getDamping() {
        return mDamping;
    }

    /**
     * Get the friction parameters.
     *
     * @return the friction parameters.
     */
    public float getFriction() {
        return mFriction;
    }

    /**
     * Get the alignment mode.
     *
     * @return returns the current alignment mode.
     */
    public int getGravity() {
        return mGravity;
    }

    /**
     * Get the maximum scroll items.
     *
     * @return returns the maximum scrolled items.
     */
    public int getMaxFlingItem() {
        return mMaxFlingItem;
    }

    /**
     * Get the listener.
     *
     * @return returns the listener.
     */
    public SnapListener getSnapListener() {
        return mSnapListener;
    }

    /**
     * Get the stiffness parameters.
     *
     * @return returns the stiffness parameters.
     */
    public float getStiffness() {
        return mStiffness;
    }

    /**
     * The method to set the  friction parameters.
     *
     * @param friction The friction parameters.
     */
    public void setFriction(float friction) {
        // Only affects the interpolator built on the next fling.
        this.mFriction = friction;
    }

    /**
     * The method to set the maximum number of scrollable items.
     *
     * @param maxFlingItem The maximum number of scrollable items.
     */
    public void setMaxFlingItem(int maxFlingItem) {
        // Zero and negative values are ignored and the previous limit stays.
        if (maxFlingItem > 0) {
            this.mMaxFlingItem = maxFlingItem;
        }
    }

    /**
     * Set the listener.
     *
     * @param listener The listener notified when scrolling has stopped.
     */
    public void setSnapListener(SnapListener listener) {
        this.mSnapListener = listener;
    }

    /**
     * A listener that will be notified when a RecyclerView finished scrolling.
     */
    public interface SnapListener {
        /**
         * Called when a RecyclerView has stopped scrolling.
         *
         * @param position  The adapter position of the snapped view.
         */
        void onSnap(int position);
    }

    /**
     * Inner class, so it reads the outer mInterpolator, mVertical and mFlingVelocity that
     * findTargetSnapPosition stored just before it starts. While the target is off screen it
     * scrolls with the fling interpolator; once the target view is found it retimes the remaining
     * snap distance.
     */
    private class SnapSmoothScroller extends LinearSmoothScroller {
        private SnapSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected void onSeekTargetStep(int dx, int dy, RecyclerView.State state, Action action) {

            // With no children there is nothing to seek toward, so the scroll stops.
            if (getChildCount() == 0) {
                stop();
                return;
            }
            // Check whether the scroll goes against the direction of the target.
            if (mTargetVector != null
                    && (mTargetVector.x * dx < 0 || mTargetVector.y * dy < 0)) {
                Log.e(TAG, "Scroll happened in the opposite direction of the target. Some "
                        + "calculations are wrong");
                return;
            }
            // Consumes the scrolled pixels from the interim target; a component that crosses zero
            // becomes 0.
            mInterimTargetDx = clampApplyScroll(mInterimTargetDx, dx);
            mInterimTargetDy = clampApplyScroll(mInterimTargetDy, dy);

            if (mInterimTargetDx == 0 && mInterimTargetDy == 0) {
                // The interim target is reached, keep scrolling towards the target.
                performSnapScroll(action);
            }
        }

        /**
         * Example: 10000 minus a 300 step leaves 9700; 200 minus 300 would change sign, so it
         * returns 0. A zero target stays 0.
         */
        private int clampApplyScroll(int tmpDt, int dt) {
            final int diff = tmpDt - dt;
            if (tmpDt * diff <= 0) {
                return 0;
            }
            return diff;
        }

        @Override
        protected void onTargetFound(@NonNull View targetView, @NonNull RecyclerView.State state, @NonNull Action action) {
            // Check if the RecyclerView exists first.
            if (mRecyclerView == null) {
                return;
            }

            int[] snapDistances = calculateDistanceToFinalSnap(
                    mRecyclerView.getLayoutManager(), targetView);
            if (snapDistances == null || snapDistances.length < 2) {
                return;
            }

            final int dx = snapDistances[0];
            final int dy = snapDistances[1];

            HwDecelerateInterpolator interpolator;
            // The final interpolator starts from the fling's current velocity and covers only the
            // remaining dx or dy on the active axis.
            if (mUseCurrentVelocity) {
                if (mInterpolator == null) {
                    return;
                }
                int velocity = mInterpolator.getCurrentVelocity();
                interpolator = mVertical ? new HwDecelerateInterpolator(velocity,
                                DEFAULT_VELOCITY_SCALE, dy)
                        : new HwDecelerateInterpolator(velocity,
                                DEFAULT_VELOCITY_SCALE, dx);
            } else {
                interpolator = mVertical ? new HwDecelerateInterpolator(mFlingVelocity,
                                mVelocityScale, dy)
                        : new HwDecelerateInterpolator(mFlingVelocity,
                                mVelocityScale, dx);
            }

            // When the duration is not positive the action is not updated, so no final correction
            // scroll is set.
            final int duration = mInterpolator.getDuration();
            if (duration > 0) {
                action.update(dx, dy, duration, interpolator);
            }
        }

        @Override
        public void setTargetPosition(int targetPosition) {
            super.setTargetPosition(targetPosition);
        }

        /**
         * Without a usable vector or fling interpolator, it jumps straight to the target position
         * and stops.
         */
        private void performSnapScroll(@NonNull Action action) {
            PointF pointF = computeScrollVectorForPosition(getTargetPosition());
            if (pointF == null || (pointF.x == 0 && pointF.y == 0) || mInterpolator == null) {
                action.jumpTo(getTargetPosition());
                stop();
                return;
            }

            normalize(pointF);
            mTargetVector = pointF;
            mUseCurrentVelocity = true;

            // The interim target keeps the direction of the targeted vector.
            mInterimTargetDx = (int) (mTargetVector.x * VECTOR_SCALE);
            mInterimTargetDy = (int) (mTargetVector.y * VECTOR_SCALE);

            int distance =  mInterpolator.getDistance();
            int duration =  mInterpolator.getDuration();
            // Reruns the fling's full distance and duration on the active axis only.
            if (mVertical) {
                action.update(0, distance,
                    duration, mInterpolator);
            } else {
                action.update(distance, 0,
                    duration, mInterpolator);
            }
        }
    }
}
