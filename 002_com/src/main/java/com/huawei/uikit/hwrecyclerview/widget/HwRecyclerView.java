package com.huawei.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A RecyclerView whose over-scroll can be switched off and followed, and whose smooth scrolls
 * follow a set interpolator.
 */
public class HwRecyclerView extends RecyclerView {
    private final List<HwOnOverScrollListener> overScrollListeners = new CopyOnWriteArrayList<>();

    private Interpolator smoothScrollInterpolator;

    private float lastTouchPos;

    private float overScrollOffset;

    private boolean isOverScrolling;

    private boolean isAutoScrollEnabled = true;

    public HwRecyclerView(Context context) {
        super(context);
    }

    public HwRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Switch the over-scroll effect at the list's ends on or off.
     *
     * @param isEnabled true to show it
     */
    public void enableOverScroll(boolean isEnabled) {
        setOverScrollMode(isEnabled ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    /**
     * Switch on or off that the list scrolls by itself to show a child that asks to be on screen
     * (a focused item, for one).
     *
     * @param isEnabled true to let it scroll
     */
    public void setAutoScrollEnable(boolean isEnabled) {
        this.isAutoScrollEnabled = isEnabled;
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rect, boolean immediate) {
        return isAutoScrollEnabled && super.requestChildRectangleOnScreen(child, rect, immediate);
    }

    /**
     * Set the interpolator of the smooth scrolls.
     *
     * @param interpolator the interpolator, null for the default one
     */
    public void setSmoothScrollInterpolator(Interpolator interpolator) {
        this.smoothScrollInterpolator = interpolator;
    }

    @Override
    public void smoothScrollBy(int dx, int dy) {
        if (smoothScrollInterpolator == null) {
            super.smoothScrollBy(dx, dy);
        } else {
            super.smoothScrollBy(dx, dy, smoothScrollInterpolator);
        }
    }

    /**
     * Follow the drags past the ends of the list.
     *
     * @param listener the listener
     */
    public void addOverScrollListener(HwOnOverScrollListener listener) {
        if (listener != null && !overScrollListeners.contains(listener)) {
            overScrollListeners.add(listener);
        }
    }

    /**
     * Stop following the drags past the ends of the list.
     *
     * @param listener the listener
     */
    public void removeOverScrollListener(HwOnOverScrollListener listener) {
        overScrollListeners.remove(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            trackOverScroll(event);
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackOverScroll(event);
        return super.onTouchEvent(event);
    }

    private void trackOverScroll(MotionEvent event) {
        LayoutManager layoutManager = getLayoutManager();
        boolean isVertical = layoutManager == null || layoutManager.canScrollVertically();
        float pos = isVertical ? event.getY() : event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchPos = pos;
                break;
            case MotionEvent.ACTION_MOVE:
                float delta = pos - lastTouchPos;
                lastTouchPos = pos;
                // A drag towards the start at the first item, or towards the end at the last one.
                boolean isPastEnd = delta > 0 ? !canScroll(isVertical, -1) : delta < 0 && !canScroll(isVertical, 1);
                if (getOverScrollMode() == OVER_SCROLL_NEVER || !(isPastEnd || isOverScrolling)) {
                    break;
                }
                if (!isOverScrolling) {
                    isOverScrolling = true;
                    for (HwOnOverScrollListener listener : overScrollListeners) {
                        listener.onOverScrollStart();
                    }
                }
                overScrollOffset += delta;
                for (HwOnOverScrollListener listener : overScrollListeners) {
                    listener.onOverScrolled(overScrollOffset);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isOverScrolling) {
                    isOverScrolling = false;
                    overScrollOffset = 0;
                    for (HwOnOverScrollListener listener : overScrollListeners) {
                        listener.onOverScrollEnd();
                    }
                }
                break;
            default:
                break;
        }
    }

    private boolean canScroll(boolean isVertical, int direction) {
        return isVertical ? canScrollVertically(direction) : canScrollHorizontally(direction);
    }
}
