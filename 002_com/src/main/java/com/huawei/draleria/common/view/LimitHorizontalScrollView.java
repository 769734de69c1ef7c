/*
 * Makes a horizontal scroll view settle on whole multiples of an item width once a drag and any
 * fling have stopped. A touch move marks the state as dragging and cancels any pending check.
 * Lifting the finger posts scrollCheckRunnable, which samples scrollX every 50 ms. When two
 * samples match, the state becomes IDLE and the view's own listener calls snapToItem, which
 * smooth-scrolls to the nearest item boundary. Snapping only happens after setItemWight has been
 * given a nonzero width.
 */
package com.huawei.draleria.common.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 这是一个横向滚动scrollView
 *
 */
public class LimitHorizontalScrollView extends HorizontalScrollView {
    /**
     * Sentinel far from any real offset, so the first check after the first release sees movement
     * and samples again; it keeps its last sampled value between gestures.
     */
    private int lastScrollPosition = -999999;
    private int itemWidth = 0;
    private ScrollType scrollType = ScrollType.IDLE;
    private final ScrollViewListener scrollListener = this::onScrollStateChanged;

    // 滑动监听任务
    private final Runnable scrollCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (getScrollX() == lastScrollPosition) {
                // 滚动位置未变化，表示滚动已停止
                scrollType = ScrollType.IDLE;
                if (scrollListener != null) {
                    scrollListener.onScrollChanged(scrollType);
                }
                // 移除任务
                handler.removeCallbacks(this);
            } else {
                scrollType = ScrollType.FLING;
                if (scrollListener != null) {
                    scrollListener.onScrollChanged(scrollType);
                }
                lastScrollPosition = getScrollX();
                // 继续检测
                handler.postDelayed(this, 50);
            }
        }
    };

    /**
     * new Handler() posts to the looper of the thread that builds the view. The runnable reads
     * this field only when it runs, after construction, so its place below the runnable does not
     * matter.
     */
    private final Handler handler = new Handler();

    public LimitHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void onScrollStateChanged(ScrollType type) {
        if (type == ScrollType.IDLE) {
            snapToItem();
        }
    }

    private void snapToItem() {
        if (itemWidth == 0) {
            return;
        }
        //平滑滑动到ItemWidth倍数
        int pos = getScrollX() / itemWidth;
        if (pos == 0) {
            if (getScrollX() > (itemWidth / 2)) {
                smoothScrollTo(itemWidth, 0);
            } else {
                smoothScrollTo(0, 0);
            }
        } else {
            // Rounds to the nearest boundary, with an exact half going back. With width 200 and
            // scrollX 530, pos is 2 and the remainder 130 exceeds 100, so the view snaps to 600;
            // at 450 the remainder is 50, so it snaps to 400.
            if ((getScrollX() - pos * itemWidth) > (itemWidth / 2)) {
                smoothScrollTo((pos + 1) * itemWidth, 0);
            } else {
                smoothScrollTo(pos * itemWidth, 0);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // 检测到触摸移动，表示正在拖动
                scrollType = ScrollType.TOUCH_SCROLL;
                scrollListener.onScrollChanged(scrollType);
                handler.removeCallbacks(scrollCheckRunnable);
                break;
            case MotionEvent.ACTION_UP:
                // 开始启动滚动检测任务
                handler.post(scrollCheckRunnable);
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }


    public void setItemWight(int itemViewWidth) {
        itemWidth = itemViewWidth;
    }

    /**
     * 滚动监听接口
     */
    public interface ScrollViewListener {
        /**
         * 检测当前是哪个状态
         *
         * @param scrollType 滑动类型
         */
        void onScrollChanged(ScrollType scrollType);
    }

    enum ScrollType {
        IDLE,
        TOUCH_SCROLL,
        FLING
    }
}
