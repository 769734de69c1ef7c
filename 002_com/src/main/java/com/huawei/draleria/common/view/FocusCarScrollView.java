package com.huawei.draleria.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.huawei.draleria.R;

import app.util3.DraleRiaLog;

/**
 * ScrollView defaultly support touch-to-scroll. To realize scrolling by press the car navi key or
 * touching real rocker, we provide the custom ScrollView layout.
 *
 */
public class FocusCarScrollView extends LinearLayout {
    private LinearLayout focusLayout;
    private LinearLayout contentLayout;
    private Context context;
    /**
     * Edge flags gate scrollByStep. The view starts at the top and is assumed not at the bottom
     * until layout checks.
     */
    private boolean atTop = true;
    private boolean atBottom = false;
    private ScrollView scrollView;

    public FocusCarScrollView(Context context) {
        this(context, null);
    }

    public FocusCarScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusCarScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FocusCarScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FocusCarScrollView, defStyleAttr,
                defStyleRes);
        initView(context, typedArray);
    }

    private void initView(Context context, TypedArray typedArray) {
        // The inflated layout must contain the three ids looked up below, as every later method
        // uses these fields.
        LayoutInflater.from(context).inflate(R.layout.focus_car_scrollview, this, true);
        focusLayout = findViewById(R.id.focus_scrollview_layouts);
        scrollView = findViewById(R.id.focus_scrollview);
        contentLayout = findViewById(R.id.focus_scrollview_main_group);
        // Must be set before setCustomView(int) below, which inflates with this field.
        this.context = context;
        scrollView.setDefaultFocusHighlightEnabled(false);
        bindListeners(context);

        if (typedArray != null) {
            // Styleable index 0 is a custom layout, 1 the left focus target and 2 the right focus
            // target. A value of 0 means unset, and each setter ignores it.
            int customViewId = typedArray.getResourceId(0, 0);
            int nextFocusId = typedArray.getResourceId(2, 0);
            int lastFocusId = typedArray.getResourceId(1, 0);
            setCustomView(customViewId);
            setNextFocusId(nextFocusId);
            setLastFocusId(lastFocusId);
            typedArray.recycle();
        }
    }

    private void bindListeners(Context context) {
        scrollView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY)
                -> onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY));
        scrollView.setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(context, v, hasFocus));
        scrollView.setOnKeyListener((view, keyCode, keyEvent) -> onKey(view, keyCode, keyEvent));
    }


    /**
     * At bottom when scrollY plus the visible height equals the child height. For example, height
     * 500, no padding and child 1200 reach bottom at scrollY 700. This is false without a child.
     */
    private boolean isScrollAtBottom() {
        return scrollView.getChildAt(0) != null
                && (scrollView.getScrollY()
                + scrollView.getHeight()
                - scrollView.getPaddingTop()
                - scrollView.getPaddingBottom()
                == scrollView.getChildAt(0).getHeight());
    }

    private void onScrollChanged(View view, int scrollX, int scrollY, int oldScrollX,
            int oldScrollY) {
        // A top position wins over the bottom check, so the two flags are never both true after a
        // scroll.
        if (scrollView.getScrollY() == 0) {
            atTop = true;
            atBottom = false;
        } else if (isScrollAtBottom()) {
            atBottom = true;
            atTop = false;
        } else {
            atTop = false;
            atBottom = false;
        }
    }

    private void onFocusChanged(Context context, View view, boolean hasFocus) {
        // Only the outer layout shows the focus outline, so the scroll view's own foreground is
        // cleared.
        scrollView.setForeground(null);
        if (hasFocus) {
            focusLayout.setForeground(context.getDrawable(R.drawable.edit_text_background_outline));
        } else {
            focusLayout.setForeground(null);
        }
    }

    private boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event == null) {
            DraleRiaLog.w("ScrollViewWithFocus ", "event is null");
            return false;
        }

        // Whether this event is consumed
        boolean eventResult = false;

        // Only key-down scrolls. Right acts like down and left like up. Unhandled keys return
        // false, so focus navigation can proceed.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    eventResult = scrollByStep(false);
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_UP: {
                    eventResult = scrollByStep(true);
                    break;
                }
                default:
            }
        }

        return eventResult;
    }

    /**
     * Called from layout when this view should assign a size and position to each of its children.
     *
     * @param changed Whether the layout is changed
     * @param left The left position
     * @param top The top position
     * @param right The right position
     * @param bottom The bottom position
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Content filling or shorter than the viewport counts as at bottom. For example, height 500 and
        // child 500 set atBottom at scrollY 0 while atTop stays true, so neither direction
        // scrolls.
        if ((scrollView.getHeight()
                - scrollView.getPaddingTop()
                - scrollView.getPaddingBottom()
                >= scrollView.getChildAt(0).getHeight())
                || isScrollAtBottom()) {
            atBottom = true;
        } else {
            atBottom = false;
        }
        if (scrollView.getScrollY() != 0) {
            atTop = false;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        scrollView.setForeground(null);
        // The outline shows only while the window has focus and the scroll view holds focus.
        if (hasWindowFocus && scrollView.hasFocus()) {
            focusLayout.setForeground(context.getDrawable(R.drawable.edit_text_background_outline));
        } else {
            focusLayout.setForeground(null);
        }
    }

    /**
     * Set the custom layout is shown preferentially
     *
     * @param layoutId The view layout id
     */
    public void setCustomView(int layoutId) {
        if (layoutId == 0) {
            DraleRiaLog.w("ScrollViewWithFocus ", "can not find the layout id.");
            return;
        }
        // With a null root, the layout's own root layout params are not applied, and addView gives
        // default params.
        View customView = LayoutInflater.from(context).inflate(layoutId,
                null);
        if (customView == null) {
            DraleRiaLog.w("ScrollViewWithFocus ", "can not inflate the layout.");
            return;
        }
        contentLayout.addView(customView);
    }

    /**
     * Set the custom layout is shown preferentially
     *
     * @param layoutView The layout view
     */
    public void setCustomView(View layoutView) {
        if (layoutView == null) {
            DraleRiaLog.w("ScrollViewWithFocus ", "childView is null.");
            return;
        }
        // addView throws if the view already has a parent, so it is detached first.
        ViewParent parent = layoutView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(layoutView);
        }
        contentLayout.addView(layoutView);
    }

    public View getScrollView() {
        return scrollView;
    }

    /**
     * Set the view to focus when focus moves left out of the scroll view.
     *
     * @param lastFocusId The last focus id
     */
    public void setLastFocusId(int lastFocusId) {
        // An id of 0 is ignored and keeps any earlier target.
        if (scrollView != null && lastFocusId != 0) {
            scrollView.setNextFocusLeftId(lastFocusId);
        }
    }

    /**
     * Set the view to focus when focus moves right out of the scroll view.
     *
     * @param nextFocusId The next focus id
     */
    public void setNextFocusId(int nextFocusId) {
        if (scrollView != null && nextFocusId != 0) {
            scrollView.setNextFocusRightId(nextFocusId);
        }
    }

    /**
     * Scroll by a step of the view height when the car navi key is pressed or the real rocker is touched
     *
     * @param canUp True if up and false if down
     */
    private boolean scrollByStep(boolean canUp) {
        // At an edge the key is not consumed, letting focus move on to the next or last focus
        // target.
        if ((atTop && canUp) || (atBottom && !canUp)) {
            return false;
        }
        if (scrollView == null) {
            return false;
        }
        // Each step is 80% of the visible height, so part of the previous page stays in view.
        // Height 500 scrolls 400 px.
        final float scale = 0.8f;
        int distance = (int) (scrollView.getHeight() * (scale));
        scrollView.scrollBy(0, canUp ? -distance : distance);
        return true;
    }
}
