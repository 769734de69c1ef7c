/*
 * Turns free scrolling of a RecyclerView into page-by-page snapping, where one page is the view's
 * full width or height. Scroll callbacks add up the total offset since attachment. Touch events
 * record the offset of the page a gesture starts from. When scrolling goes idle, the drag length
 * is turned into a synthetic fling velocity. The fling handler picks the previous, same or next
 * page, a ValueAnimator scrolls there in 200 ms, and the page listener then hears the page index.
 * attachToRecyclerView must run first, since every callback reads the stored view.
 */
package com.huawei.draleria.launcher.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util3.DraleRiaLog;

import com.huawei.draleria.base.BdReporter;

public class PageScrollHelper {
    /**
     * Optional; while null, finished page animations are not reported.
     */
    private OnPageChangeListener pageChangeListener;

    private RecyclerView recyclerView;

    private ScrollListener scrollListener;

    private FlingListener flingListener;

    private TouchListener touchListener;

    /**
     * Total horizontal scroll in pixels since the last reset, summed from each onScrolled delta;
     * animated scrolls feed it too, because RecyclerView.scrollBy reports through onScrolled.
     */
    private int offsetX;

    private int offsetY;

    /**
     * Offset of the page the current gesture began on. It is taken at the first touch after
     * settling and again when an animation ends, and page decisions are measured from it.
     */
    private int lastPageX;

    private int lastPageY;

    /**
     * At most one page animation runs at a time; starting a new one cancels this one.
     */
    private ValueAnimator animator;

    /**
     * Resolved from the layout manager at attach time; NULL switches off all snapping in the
     * scroll and fling handlers.
     */
    private Orientation orientation;

    /**
     * True between gestures, so that only the first touch event of a gesture takes the start-page
     * snapshot.
     */
    private boolean settled;

    // A drag longer than the page size divided by this value turns the page.
    private int swipeDivisor;

    private enum Orientation {
        HORIZONTAL,
        VERTICAL,
        NULL
    }

    public interface OnPageChangeListener {
        void onPageChange(int currentPage);
    }

    public PageScrollHelper() {
        this.recyclerView = null;
        this.scrollListener = new ScrollListener();
        this.flingListener = new FlingListener();
        this.touchListener = new TouchListener();
        this.offsetX = 0;
        this.offsetY = 0;
        this.lastPageX = 0;
        this.lastPageY = 0;
        this.animator = null;
        // Stays HORIZONTAL if attach finds no layout manager, because resetState then returns
        // before resolving.
        this.orientation = Orientation.HORIZONTAL;
        this.settled = true;
        this.swipeDivisor = 5;
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {
        @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (recyclerView == null) {
                DraleRiaLog.warn("PageScrollHelper ", "onScrollStateChanged error,recyclerView is null");
            } else if (newState == 0 && PageScrollHelper.this.orientation != Orientation.NULL) {
                int offsetVelocityX = 0;
                int offsetVelocityY = 0;
                switch (PageScrollHelper.this.orientation) {
                    case VERTICAL:
                        // With a height of 2000 and the default divisor 5 the threshold is 400. A
                        // drag from lastPageY 2000 to offsetY 2450 (difference 450) yields +1000,
                        // while one to 2300 yields 0 and the page snaps back.
                        if (Math.abs(PageScrollHelper.this.offsetY - PageScrollHelper.this.lastPageY) > recyclerView.getHeight() / PageScrollHelper.this.swipeDivisor) {
                            offsetVelocityY = PageScrollHelper.this.offsetY - PageScrollHelper.this.lastPageY < 0 ? -1000 : 1000;
                        }
                        break;
                    default:
                        if (Math.abs(PageScrollHelper.this.offsetX - PageScrollHelper.this.lastPageX) > recyclerView.getWidth() / PageScrollHelper.this.swipeDivisor) {
                            offsetVelocityX = PageScrollHelper.this.offsetX - PageScrollHelper.this.lastPageX < 0 ? -1000 : 1000;
                        }
                        break;
                }
                // onFling only looks at the sign of the velocity, so a fixed 1000 is enough;
                // passing 0 sends the view back to the start page.
                PageScrollHelper.this.flingListener.onFling(offsetVelocityX, offsetVelocityY);
            }
        }

        @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            PageScrollHelper.this.offsetX += dx;
            PageScrollHelper.this.offsetY += dy;
        }
    }

    private class FlingListener extends RecyclerView.OnFlingListener {
        @Override // androidx.recyclerview.widget.RecyclerView.OnFlingListener
        public boolean onFling(int velocityX, int velocityY) {
            if (PageScrollHelper.this.orientation == Orientation.NULL) {
                return false;
            }
            int lastPage = PageScrollHelper.this.getLastPage();
            int offset = 0;
            int ratio = lastPage;
            switch (PageScrollHelper.this.orientation) {
                case VERTICAL:
                    if (velocityY < 0) {
                        ratio = lastPage - 1;
                    } else if (velocityY > 0) {
                        ratio = lastPage + 1;
                    } else {
                        DraleRiaLog.debug("PageScrollHelper ", "Vertical sliding displacement is 0");
                    }
                    offset = PageScrollHelper.this.offsetY;
                    // ratio now holds the target offset rather than a page: lastPage 2, a forward
                    // velocity and a height of 2000 give page 3 and target 6000.
                    ratio = ratio * PageScrollHelper.this.recyclerView.getHeight();
                    break;
                default:
                    if (velocityX < 0) {
                        ratio = lastPage - 1;
                    } else if (velocityX > 0) {
                        ratio = lastPage + 1;
                    } else {
                        DraleRiaLog.debug("PageScrollHelper ", "Horizontal sliding displacement is 0");
                    }
                    offset = PageScrollHelper.this.offsetX;
                    ratio = ratio * PageScrollHelper.this.recyclerView.getWidth();
                    break;
            }
            // A backward move from page 0 would give a negative target, so it is held at offset 0.
            if (ratio < 0) {
                ratio = 0;
            }
            // If the target is already reached, only the start-page snapshot is refreshed;
            // otherwise the view animates from its current offset to the target.
            if (offset != ratio) {
                // Reports the horizontal velocity before the page animation starts.
                BdReporter.reportHomeTouchMotion(BdReporter.HomeType.HOME_APP_IMG_TYPE, velocityX, 0);
                PageScrollHelper.this.startPageAnimation(offset, ratio);
            } else {
                PageScrollHelper.this.lastPageX = PageScrollHelper.this.offsetX;
                PageScrollHelper.this.lastPageY = PageScrollHelper.this.offsetY;
            }
            return false;
        }
    }

    private class TouchListener implements View.OnTouchListener {
        @Override // android.view.View.OnTouchListener
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (view == null || motionEvent == null) {
                DraleRiaLog.warn("PageScrollHelper ", "onTouch fail, view or motionEvent is null");
                return false;
            }
            // The first event after settling, normally ACTION_DOWN, records where the gesture
            // starts; later MOVE events leave the snapshot alone.
            if (PageScrollHelper.this.settled) {
                PageScrollHelper.this.settled = false;
                PageScrollHelper.this.lastPageX = PageScrollHelper.this.offsetX;
                PageScrollHelper.this.lastPageY = PageScrollHelper.this.offsetY;
            }
            int action = motionEvent.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                PageScrollHelper.this.settled = true;
            }
            // Returning false lets RecyclerView handle the touch as usual; this listener only
            // observes.
            return false;
        }
    }

    private void startPageAnimation(int fromX, int toX) {
        // Cancelling the running animation first keeps two animators from issuing competing
        // scrollBy calls.
        ValueAnimator valueAnimator = this.animator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        setupAnimator(fromX, toX);
        this.animator.start();
    }

    /**
     * The animated value is an absolute offset along the active axis, not a delta.
     */
    private void setupAnimator(final int fromX, final int endPoint) {
        this.animator = new ValueAnimator();
        this.animator = ValueAnimator.ofInt(fromX, endPoint);
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                PageScrollHelper.this.scrollToAnimatedValue(valueAnimator);
            }
        });
        this.animator.addListener(new AnimatorListenerAdapter() {
            @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
            public void onAnimationEnd(Animator animation) {
                // Animator also calls onAnimationEnd after a cancel, so this block runs when
                // startPageAnimation replaces a running animation too.
                super.onAnimationEnd(animation);
                if (PageScrollHelper.this.pageChangeListener != null) {
                    PageScrollHelper.this.pageChangeListener.onPageChange(PageScrollHelper.this.getCurrentPage());
                }
                DraleRiaLog.debug("PageScrollHelper ", "onAnimationEnd scrollBy endPoint, mOffsetPointX:" + PageScrollHelper.this.offsetX + ",endPoint=" + endPoint);
                int currentOffset = PageScrollHelper.this.orientation == Orientation.VERTICAL ? PageScrollHelper.this.offsetY : PageScrollHelper.this.offsetX;
                // If the frames left the view short of endPoint, for example offset 5990 for
                // endPoint 6000, the remaining 10 px are scrolled directly so the view lands on
                // the page boundary.
                if (currentOffset != endPoint) {
                    PageScrollHelper.this.recyclerView.scrollBy(PageScrollHelper.this.orientation == Orientation.VERTICAL ? 0 : endPoint - currentOffset, PageScrollHelper.this.orientation == Orientation.VERTICAL ? endPoint - currentOffset : 0);
                }
                // Halts any scroll RecyclerView still has running, then moves the snapshot to the
                // new page so the next drag is measured from there.
                PageScrollHelper.this.recyclerView.stopScroll();
                PageScrollHelper.this.lastPageX = PageScrollHelper.this.offsetX;
                PageScrollHelper.this.lastPageY = PageScrollHelper.this.offsetY;
            }
        });
        this.animator.setDuration(200L);
    }

    private void scrollToAnimatedValue(ValueAnimator animation) {
        Object animatedValue = animation.getAnimatedValue();
        if (animatedValue == null) {
            DraleRiaLog.warn("PageScrollHelper ", "AnimatedValue is null");
            return;
        }
        // scrollBy takes a delta, so each step is the animated target minus the offset already
        // reached; onScrolled then brings the offset up to the value.
        int value = ((Integer) animatedValue).intValue();
        switch (this.orientation) {
            case VERTICAL:
                this.recyclerView.scrollBy(0, value - this.offsetY);
                return;
            default:
                this.recyclerView.scrollBy(value - this.offsetX, 0);
                return;
        }
    }

    private Orientation resolveOrientation(RecyclerView.LayoutManager layoutManager) {
        // Vertical wins when a layout manager can scroll both ways.
        if (layoutManager.canScrollVertically()) {
            return Orientation.VERTICAL;
        }
        if (layoutManager.canScrollHorizontally()) {
            return Orientation.HORIZONTAL;
        }
        return Orientation.NULL;
    }

    private int getLastPage() {
        // A zero size, as before the first layout, gives page 0 instead of a division by zero.
        // Pages come from integer division, so lastPageX 2300 with width 1080 is page 2.
        if (this.recyclerView.getHeight() == 0 || this.recyclerView.getWidth() == 0) {
            return 0;
        }
        switch (this.orientation) {
            case VERTICAL:
                return this.lastPageY / this.recyclerView.getHeight();
            default:
                return this.lastPageX / this.recyclerView.getWidth();
        }
    }

    /**
     * Same rule as getLastPage, but applied to the live offset instead of the snapshot.
     */
    private int getCurrentPage() {
        if (this.recyclerView.getHeight() == 0 || this.recyclerView.getWidth() == 0) {
            return 0;
        }
        switch (this.orientation) {
            case VERTICAL:
                return this.offsetY / this.recyclerView.getHeight();
            default:
                return this.offsetX / this.recyclerView.getWidth();
        }
    }

    /**
     * Without a layout manager nothing is reset. Otherwise every offset restarts at 0, so pages
     * are counted from wherever the view stood when attached.
     */
    private void resetState() {
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        if (layoutManager == null) {
            DraleRiaLog.debug("PageScrollHelper ", "reset fail layoutManager null");
            return;
        }
        this.orientation = resolveOrientation(layoutManager);
        ValueAnimator valueAnimator = this.animator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        this.lastPageX = 0;
        this.lastPageY = 0;
        this.offsetX = 0;
        this.offsetY = 0;
        this.settled = true;
    }

    public void setSwipeDivisor(int divisor) {
        // Values below 5 are raised to 5, so the threshold is never more than a fifth of the page:
        // setSwipeDivisor(2) still gives width / 5.
        if (divisor < 5) {
            divisor = 5;
        }
        this.swipeDivisor = divisor;
    }

    /**
     * Sets the view's fling and touch listeners, adds the scroll listener, then resets all
     * offsets. A null view is logged and leaves the previous state untouched.
     */
    public void attachToRecyclerView(RecyclerView recyclerView2) {
        if (recyclerView2 == null) {
            DraleRiaLog.warn("PageScrollHelper ", "setUpRecycleView fail recycleView null");
            return;
        }
        this.recyclerView = recyclerView2;
        this.recyclerView.setOnFlingListener(this.flingListener);
        this.recyclerView.addOnScrollListener(this.scrollListener);
        this.recyclerView.setOnTouchListener(this.touchListener);
        resetState();
    }

    /**
     * The listener receives getCurrentPage() each time a page animation ends; null turns reporting
     * off.
     */
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }
}
