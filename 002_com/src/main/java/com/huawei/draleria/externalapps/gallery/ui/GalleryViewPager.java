/*
 * Extends ViewPager with a switch that turns off touch paging, arrow-key handling that moves focus
 * or pages right, and an elastic edge drag. On the first page, the last page or a one-page
 * adapter, a drag past the edge shifts the whole view by half the finger movement through
 * layout(), keeping the pre-drag bounds in originalBounds; on release it slides back over 300 ms.
 * The touch methods share lastTouchX, startPage and dragEnded: onInterceptTouchEvent sets the
 * first two on ACTION_DOWN, handleTouchMove reads them on each move, and dragEnded stays false
 * while an edge drag is in progress.
 */
package com.huawei.draleria.externalapps.gallery.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.util3.DraleRiaLog;

public class GalleryViewPager extends ViewPager {
    private static final String TAG = "onlineTheme: BaseViewPager ";

    /**
     * When false, touch paging and both page methods do nothing.
     */
    private boolean canScroll = true;
    /**
     * When true, the right arrow pages instead of moving focus.
     */
    private boolean needFocus = false;
    private int startPage = 0;
    /**
     * Empty means no edge drag is recorded; the first dragLayout fills it.
     */
    private Rect originalBounds = new Rect();
    private boolean dragEnded = true;
    private float lastTouchX = 0f;

    public GalleryViewPager(@NonNull Context context) {
        this(context, null);
    }

    public GalleryViewPager(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public boolean isNeedFocus() {
        return needFocus;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The parent gets the key first; executeKeyEvent runs only if the key was not consumed.
        return super.dispatchKeyEvent(event) || executeKeyEvent(event);
    }

    // 方向键：移动焦点或翻页
    @Override
    public boolean executeKeyEvent(@NonNull KeyEvent event) {
        if (event == null) {
            return false;
        }
        boolean result = false;
        View nextFocus = null;
        // Only key-down events are handled, so key-up returns false; codes 741 to 744 share the
        // branches of the matching DPAD keys.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case 741: // 额外的上方向键码
                    nextFocus = this.focusSearch(View.FOCUS_UP);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case 743: // 额外的左方向键码
                    nextFocus = this.focusSearch(View.FOCUS_LEFT);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case 744: // 额外的右方向键码
                    if (isNeedFocus()) {
                        result = pageRight();
                    } else {
                        nextFocus = this.focusSearch(View.FOCUS_RIGHT);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case 742: // 额外的下方向键码
                    nextFocus = this.focusSearch(View.FOCUS_DOWN);
                    break;
                default:
                    // Other keys keep ViewPager's own handling.
                    result = super.executeKeyEvent(event);
                    break;
            }
        }
        // A found focus target consumes the key.
        if (nextFocus != null) {
            nextFocus.requestFocus();
            return true;
        }
        if (result) {
            DraleRiaLog.info(TAG, "executeKeyEvent"
                    + " event.getAction: " + event.getAction()
                    + " event.getKeyCode: " + event.getKeyCode()
                    + " handled" + result);
        }
        return result;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setNeedFocus(boolean needFocus) {
        this.needFocus = needFocus;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canScroll) {
            // Returning false leaves every touch to the children.
            return false;
        }
        // Recorded at touch-down so the move handler knows which edge may stretch and where the
        // finger started.
        if (ev != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchX = ev.getX();
            startPage = getCurrentItem();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canScroll || event == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                handleTouchMove(event);
                // While an edge drag is active the move is consumed here so ViewPager does not
                // also scroll pages.
                if (!dragEnded) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel send any stretched view back before ViewPager runs its own
                // handling.
                resetPosition();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void handleTouchMove(MotionEvent event) {
        if (event == null || getAdapter() == null) {
            DraleRiaLog.warn(TAG, "onTouchActionMove event or adapter is null ");
            return;
        }
        float x = event.getX();
        // lastTouchX is updated on each handled move, so deltaX is the change since the previous
        // event, and 10 px is the threshold that starts or grows a drag.
        float deltaX = x - lastTouchX;
        int adapterCount = getAdapter().getCount();
        // A single page stretches both ways; smaller moves keep shifting an active drag by half,
        // skipping the layout when the left edge would land exactly on its original place.
        if (adapterCount == 1) {
            lastTouchX = x;
            if (deltaX > 10) {
                dragLayout(deltaX);
            } else if (deltaX < -10) {
                dragLayout(deltaX);
            } else if (!dragEnded) {
                float factor = 0.5f;
                if (getLeft() + (int) (deltaX * factor) != originalBounds.left) {
                    layout(getLeft() + (int) (deltaX * factor), getTop(), getRight() + (int) (deltaX * factor), getBottom());
                }
            }
        } else if (startPage == 0) {
            lastTouchX = x;
            if (deltaX > 10) {
                dragLayout(deltaX);
            } else if (!dragEnded) {
                float factor = 0.5f;
                if (getLeft() + (int) (deltaX * factor) >= originalBounds.left) {
                    layout(getLeft() + (int) (deltaX * factor), getTop(), getRight() + (int) (deltaX * factor), getBottom());
                } else {
                    layout(originalBounds.left, originalBounds.top, originalBounds.right, originalBounds.bottom);
                    originalBounds.setEmpty();
                    dragEnded = true;
                }
            }
        } else if (startPage == getAdapter().getCount() - 1) {
            lastTouchX = x;
            if (deltaX < -10) {
                dragLayout(deltaX);
            } else if (!dragEnded) {
                float factor = 0.5f;
                if (getRight() + (int) (deltaX * factor) <= originalBounds.right) {
                    layout(getLeft() + (int) (deltaX * factor), getTop(), getRight() + (int) (deltaX * factor), getBottom());
                } else {
                    layout(originalBounds.left, originalBounds.top, originalBounds.right, originalBounds.bottom);
                    originalBounds.setEmpty();
                    dragEnded = true;
                }
            }
        } else {
            // Middle pages never stretch.
            dragEnded = true;
        }
    }

    private void resetPosition() {
        // Only a drag that recorded bounds needs the return animation.
        if (!originalBounds.isEmpty()) {
            animateBack();
        }
    }

    private void animateBack() {
        // The view is laid out at its original place at once while the animation starts from the
        // old offset, so it appears to slide back: left 60 over original 0 animates from 60 to 0
        // in 300 ms.
        TranslateAnimation animation =
                new TranslateAnimation(getLeft() - originalBounds.left, 0, 0, 0);
        animation.setDuration(300);
        startAnimation(animation);
        layout(originalBounds.left, originalBounds.top, originalBounds.right, originalBounds.bottom);
        originalBounds.setEmpty();
        dragEnded = true;
    }

    private void dragLayout(float deltaX) {
        // Bounds are captured only on the first shift, so across many moves the return target
        // stays the pre-drag position.
        if (originalBounds.isEmpty()) {
            originalBounds.set(getLeft(), getTop(), getRight(), getBottom());
        }
        dragEnded = false;
        // The view moves half the finger distance, truncated to int: a delta of 40 shifts 20 px, a
        // delta of 15 shifts 7.
        float factor = 0.5f;
        layout(getLeft() + (int) (deltaX * factor), getTop(),
                getRight() + (int) (deltaX * factor), getBottom());
    }

    public boolean pageRight() {
        // Returns true even when scrolling is off or the last page is showing, so the key counts
        // as handled.
        if (!canScroll) {
            return true;
        }
        if (getAdapter() != null) {
            if (getCurrentItem() < getAdapter().getCount() - 1) {
                setCurrentItem(getCurrentItem() + 1, true);
            }
        }
        return true;
    }

    public boolean pageLeft() {
        if (!canScroll) {
            return true;
        }
        // Moves one page left only when not already on the first page; always reports the key as
        // handled.
        if (getCurrentItem() > 0) {
            setCurrentItem(getCurrentItem() - 1, true);
        }
        return true;
    }
}
