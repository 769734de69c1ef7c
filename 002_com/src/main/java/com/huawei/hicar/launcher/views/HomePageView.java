/*
 * Pages adapter-supplied views vertically, scrolling by Y, on top of BaseViewPager's shared state
 * (items, currentItem, firstOffset/lastOffset, listeners). Touch goes through
 * onInterceptTouchEvent and onTouchEvent, which decide when a vertical drag starts, move content
 * with performDragVertical and, on release, choose a page with determineTargetPage. Keys and focus
 * directions are turned into page moves or focus moves. Every page change runs through
 * setCurrentPageInternal, then populateItems (create or destroy pages around the current one and
 * recompute their offsets), then scrollToPageInternal, which either jumps or starts a Scroller
 * animation that computeScroll advances frame by frame. Scroll position, scroll state and
 * selection are reported to the base-class listeners and to OnPageSelectListener.
 */
package com.huawei.hicar.launcher.views;

import com.huawei.draleria.launcher.views.BaseViewPager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.VelocityTrackerCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.EdgeEffectCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.display6.CarDisplayUtils;
import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import car.input.ViewInfo2;

import com.huawei.draleria.CarApplication;
import com.huawei.hicar.R;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.common.carfocus.baseview.LauncherRecyclerView;
import com.huawei.draleria.common.layout.DateTimeView;
import com.huawei.hicar.launcher.adapter.BasePagerAdapter;
import com.huawei.draleria.launcher.card.DrasaFenView;
import com.huawei.draleria.launcher.card.DrasaFenManager;
import com.huawei.draleria.launcher.util.HomePageViewUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * 定制的HomePageView
 *
 */
public class HomePageView extends BaseViewPager {
    private static final String TAG = "HomePageView ";

    /**
     * Sentinel for activePointerId meaning no finger is tracked; endTouchSession resets to it and
     * onInterceptTouchEvent skips move handling while it is set.
     */
    private static final int INVALID_POINTER = -1;

    /**
     * Upper bound in milliseconds for an animated page scroll computed in animateScrollTo; the
     * quick mode uses its own fixed 30 ms and bypasses this cap.
     */
    private static final int MAX_DURATION = 600;

    /**
     * Scroll state values passed to setScrollState; the idle state is written as a literal 0
     * throughout.
     */
    private static final int DRAG = 1;

    private static final int SETTLING = 2;

    // 厂商自定义的翻页按键
    private static final int KEY_CODE_PREVIOUS_PAGE = 741;

    /**
     * Handled exactly like the down arrow in executeKeyEvent, so it pages only while
     * supportTouchToScroll is true.
     */
    private static final int KEY_CODE_NEXT_PAGE = 742;

    /**
     * Paging slop in pixels from ViewConfiguration; vertical movement must exceed it before a drag
     * starts, and the first drag step is reduced by it.
     */
    private int touchSlop;

    /**
     * Cap for edgeSize, set to 16 dp in initHomePage; at density 2.0 this is 32 px.
     */
    private int maxEdgeSize;

    /**
     * Pointer id whose Y drives the drag; replaced when a second finger goes down or the active
     * one lifts.
     */
    private int activePointerId = INVALID_POINTER;

    // 定义手指滑动距离和action active状态
    private boolean isDragging;

    /**
     * Set when a move is handed to a child that can scroll or when horizontal travel passes the
     * slop first; while set, later moves of the gesture are not intercepted, until endTouchSession
     * or the next down clears it.
     */
    private boolean isHorizontalDrag;

    /**
     * Last Y consumed by a drag step; performDragVertical subtracts the new Y from it and then
     * overwrites it.
     */
    private float lastMotionX;

    private float initialMotionX;

    private float lastMotionY;

    /**
     * Latest Y of the active pointer seen during a drag in handleTouchEvent; onTouchUp falls back
     * to it when the pointer index cannot be found, and onTouchDown resets it to 0.
     */
    private float lastTouchY = 0.0F;

    private float initialMotionY;

    /**
     * While true, shouldSkipPopulate makes populateItems return early; onTouchUp sets it so pages
     * are not rebuilt mid-settle, and completeScroll and the explicit page moves clear it.
     */
    private boolean needsPopulate;

    /**
     * Exact-width measure spec shared by all page children, built in measureContent from the width
     * left after decor views.
     */
    private int childWidthSpec;

    /**
     * Height in pixels of the top and bottom bands used by isEdgeDrag, recomputed each measure as
     * min(width / 10, maxEdgeSize).
     */
    private int edgeSize;

    private Scroller scroller;

    /**
     * Tells getScrY whether the scroller has advanced: false right after startScroll, true once
     * computeScroll or a down event has run, so a fresh animation is read from its start Y.
     */
    private boolean scrInProgress;

    /**
     * Posted by completeScroll(true) so the idle state and the repopulate happen on the next
     * animation frame; removed on detach.
     */
    private final Runnable endScrollRunnable = this::onEndScroll;

    /**
     * Y velocity of the last release in px/s (default 100); computeScroll reuses it when it
     * restarts an animation toward targetScrollY.
     */
    private int flingVelocity = 100;

    /**
     * One of 0 (idle), DRAG or SETTLING; only setScrollState writes it, so listeners hear each
     * change once.
     */
    private int scrollState = 0;

    /**
     * Obtained lazily by addVelocityMovement and recycled in endDrag, so each touch session starts
     * with an empty tracker.
     */
    private VelocityTracker velocityTracker;

    /**
     * 400 dp/s in pixels; determineTargetPage treats a release as a fling only above this speed
     * and above minFlingDistance.
     */
    private int minFlingVelocity;

    private int maxFlingVelocity;

    private PagerObserver pageObserver;

    /**
     * When true, animateScrollTo uses a fixed 30 ms duration; dispatchScrollStateChanged clears it
     * once the state returns to idle, so it lasts for one scroll.
     */
    private boolean scrollQuick = false;

    /**
     * When true, onInterceptTouchEvent claims every event before any other check, so children
     * receive nothing.
     */
    private volatile boolean interceptAllTouch = false;
    /**
     * Gates touch paging and also the down-arrow, next-page and Alt+Up key paging; the
     * previous-page key and plain up arrow are not gated.
     */
    private boolean supportTouchToScroll = true;

    /**
     * Set by transformChildPages at the end of each onPageScrolledInternal call;
     * dispatchScrollPosition clears it beforehand and logs an error if it stays false.
     */
    private boolean didCallSuper;

    /**
     * Destination Y of the last scrollToPageInternal for a known page; computeScroll re-animates
     * to it when a scroll update cannot be reported.
     */
    private int targetScrollY;

    /**
     * Null until the first addOnPageSelectListener call, then a list with initial capacity 10;
     * duplicates are kept and called once per entry.
     */
    private List<OnPageSelectListener> selectListeners;

    /**
     * 25 dp in pixels; total finger travel must exceed it for a release to count as a fling.
     */
    private int minFlingDistance;

    /**
     * 2 dp in pixels; a settling scroll closer than this to its end is finished on touch down
     * instead of being caught for a drag.
     */
    private int closeEnoughDistance;

    // 专门用于构建本地寻找ItemInfo的缓存
    private final ItemInfo tempPageInfo = new ItemInfo();

    // 缓存上一次的焦点view
    private View lastFocusView = null;

    /**
     * Foreground of lastFocusView taken when window focus was lost, passed along with it to
     * CarKnobUtils when focus changes again.
     */
    private Drawable lastForeground = null;

    /**
     * 内部接口
     */
    public interface OnPageSelectListener {
        /**
         * 切换后页面时回调
         *
         * @param pos 页面索引
         * @param fromUser true:滑动  false:代码设置
         */
        void onPageSelected(int pos, boolean fromUser);
    }

    /**
     * HomePageView
     *
     * @param context 上下文
     */
    public HomePageView(Context context) {
        this(context, null);
    }

    /**
     * HomePageView
     *
     * @param context 上下文
     * @param attrs   属性
     */
    public HomePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Creates the scroller, edge effects and thresholds that the touch and scroll code later
        // reads; several of those readers, such as onInterceptDown, use the scroller without a
        // null check.
        initHomePage();
        initViewPager();
    }

    /**
     * Schedules a redraw on the next animation frame only when the drag or edge-effect code
     * reports one is needed.
     */
    private void requestInvalidate(boolean needInvalidate) {
        if (needInvalidate) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    final void initHomePage() {
        // Drawing must be enabled because the pager itself renders the edge effects.
        setWillNotDraw(false);
        // Children get first chance at focus; the pager takes focus itself only when no descendant
        // accepts it.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setFocusable(true);
        Context context = getContext();
        scroller = new Scroller(context, BaseViewPager.sInterpolator);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = configuration.getScaledPagingTouchSlop();
        // Density-scaled thresholds; at density 2.0 this gives minFlingVelocity 800 px/s,
        // minFlingDistance 50 px, closeEnoughDistance 4 px and maxEdgeSize 32 px.
        minFlingVelocity = (int) (density * 400.0F);
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // leftEdge is pulled when a drag goes above the top bound and rightEdge when it goes below
        // the bottom bound, in performDragVertical.
        leftEdge = new EdgeEffectCompat(context);
        rightEdge = new EdgeEffectCompat(context);
        minFlingDistance = (int) (density * 25.0F);
        closeEnoughDistance = (int) (density * 2.0F);
        maxEdgeSize = (int) (density * 16.0F);
    }

    /**
     * 添加切换页面的监听器
     *
     * @param listener 监听器
     */
    public void addOnPageSelectListener(OnPageSelectListener listener) {
        // A null listener is ignored, so dispatchPageSelected never meets a null entry in
        // selectListeners.
        if (listener == null) {
            return;
        }
        if (selectListeners == null) {
            selectListeners = new ArrayList<OnPageSelectListener>(10);
        }
        selectListeners.add(listener);
    }

    @Override
    public void computeScroll() {
        // Called once per frame by the view system while invalidation is posted; marking progress
        // lets getScrY read the current Y instead of the start Y.
        this.scrInProgress = true;
        // When the animation is over, completeScroll(true) posts endScrollRunnable, which sets the
        // idle state and repopulates on the next frame.
        if (this.scroller.isFinished() || !this.scroller.computeScrollOffset()) {
            completeScroll(true);
            return;
        }
        int oldX = getScrollX();
        int oldY = getScrollY();
        int srcX = this.scroller.getCurrX();
        int srcY = this.scroller.getCurrY();
        // Only moves and reports when the scroller produced a new position, so repeated frames at
        // the same Y cost nothing.
        if (oldY != srcY || oldX != srcX) {
            scrollTo(srcX, srcY);
            // dispatchScrollPosition returns false only when no pages are loaded; the animation is
            // then restarted from the current Y toward targetScrollY with the last fling velocity.
            if (!dispatchScrollPosition(srcY)) {
                this.scroller.abortAnimation();
                animateScrollTo(srcX, this.targetScrollY, this.flingVelocity);
            }
        }
        // Keeps requesting frames until the scroller reports it is finished.
        ViewCompat.postInvalidateOnAnimation(this);
    }

    protected void onPageScrolledInternal(int position, float offset, int offsetPixels) {
        // Decor children are pinned to the viewport: each is moved by the scroll amount so it
        // stays in place while pages scroll under it.
        if (this.decorChildCount > 0) {
            int scrollY = getScrollY();
            int paddingTop = getPaddingTop();
            int paddingBottom = getPaddingBottom();
            int height = getHeight();
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                int vgrav;
                // Children with foreign layout params get vertical gravity 0 and are treated like
                // default decor placed at the current top padding.
                if (params instanceof LayoutParams) {
                    LayoutParams lp = (LayoutParams) params;
                    if (!lp.isDecor()) {
                        continue;
                    }
                    vgrav = lp.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
                } else {
                    vgrav = 0;
                }
                int childTop = paddingTop;
                switch (vgrav) {
                    case Gravity.TOP:
                        // Top decor views stack: each adds its height to the running top padding,
                        // so a second top view of the same pager sits below the first (heights 40
                        // then 30 give tops 0 and 40).
                        paddingTop += child.getHeight();
                        break;
                    case Gravity.BOTTOM:
                        // Bottom decor views stack upward from the bottom padding the same way.
                        childTop = height - paddingBottom - child.getMeasuredHeight();
                        paddingBottom += child.getMeasuredHeight();
                        break;
                    case Gravity.CENTER_VERTICAL:
                        childTop = Math.max((height - child.getMeasuredHeight()) / 2, paddingTop);
                        break;

                    default:
                        break;
                }
                // Offset that brings the child to childTop inside the scrolled viewport; for
                // scrollY 800, childTop 0 and current top 0 the child moves down by 800.
                int childOffset = childTop + scrollY - child.getTop();
                if (childOffset != 0) {
                    child.offsetTopAndBottom(childOffset);
                }
            }
        }
        // Listeners are told first, then the page transformer runs and sets didCallSuper.
        dispatchPageScrolled(position, offset, offsetPixels);
        transformChildPages();
    }

    /**
     * 获取当前纵向滚动位置；若滚动动画尚未结束，会先终止动画
     *
     * @return int 滑动距离
     */
    public int getScrY() {
        // Reading the position also stops a running animation at that point, so the caller can
        // start a new scroll from where the content really is.
        int scrollY;
        if (this.scroller == null || this.scroller.isFinished()) {
            scrollY = getScrollY();
        } else {
            // Before the first computeScroll the scroller has not advanced, so its start Y is the
            // true current position.
            scrollY = this.scrInProgress ? this.scroller.getCurrY() : this.scroller.getStartY();
            this.scroller.abortAnimation();
            setScrollingCacheEnabled(false);
        }
        return scrollY;
    }

    /**
     * 滚动到上一页
     *
     * @return true：移动成功    false：已经是第一页，无法移动
     */
    public boolean moveToPreviousPage() {
        // Page moves from here report fromUser as false through scrollToItem.
        if (currentItem > 0) {
            scrollToPageIndex(currentItem - 1, true);
            return true;
        }
        return false;
    }

    /**
     * 滚动到下一页
     *
     * @return true:移动成功    false:已经是最后一页，无法移动
     */
    public boolean moveToNextPage() {
        // With no adapter or on the last page nothing moves and the caller sees false.
        if (adapter != null && currentItem < adapter.getCount() - 1) {
            scrollToPageIndex(currentItem + 1, true);
            return true;
        }
        return false;
    }

    /**
     * 根据dir移动焦点或翻页
     *
     * @param dir FOCUS_UP, FOCUS_DOWN等常量
     *
     * @return 如果已处理返回true，否则返回false
     */
    public boolean arrowScroll(int dir) {
        // The focused view as resolved by HomePageViewUtil.findChildOfPage, or null; FocusFinder
        // then searches from it inside this pager.
        View currentFocused = HomePageViewUtil.findChildOfPage(this, findFocus()).orElse(null);
        // 从当前查看子项开始聚焦
        View nextFocused = FocusFinder.getInstance().findNextFocus(this, currentFocused, dir);

        boolean handled = false;
        // When another focus target exists, the helper decides whether focus moves or the page
        // changes.
        if (nextFocused != null && nextFocused != currentFocused) {
            handled = HomePageViewUtil.handlePageFocus(this, currentFocused, nextFocused, dir);
        } else if (dir == FOCUS_UP || dir == FOCUS_LEFT || dir == FOCUS_BACKWARD) {
            // 返回到上一个页面
            LauncherRecyclerView leftCardView = (LauncherRecyclerView) findViewById(R.id.home_page_view_left_card_view);
            if (leftCardView != null && leftCardView.hasFocus()) {
                handled = moveToPreviousPage();
            }
        } else if (dir == FOCUS_DOWN || dir == FOCUS_RIGHT || dir == FOCUS_FORWARD) {
            // With no further target downward, handleCardFocus may advance to the next page.
            handled = handleCardFocus(currentFocused);
        }

        // The focus-navigation click sound plays only for handled moves.
        if (handled) {
            playSoundEffect(SoundEffectConstants.getContantForFocusDirection(dir));
        }
        return handled;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending end-of-scroll callback and stops the animation so neither runs against a
        // detached view.
        removeCallbacks(this.endScrollRunnable);
        if (this.scroller != null && !this.scroller.isFinished()) {
            this.scroller.abortAnimation();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After reattach, setCurrentItem jumps instead of animating and setCurrentPageInternal
        // defers to the next layout.
        this.firstLayout = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Checked before the null check, so with this flag set even a null event is claimed.
        if (interceptAllTouch) {
            DraleRiaLog.warn(TAG, "intercept touch event");
            return true;
        }
        if (event == null) {
            return false;
        }
        if (!supportTouchToScroll) {
            return false;
        }
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        // Up and cancel close the touch session and are never intercepted.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            endTouchSession();
            return false;
        }
        // For any event after the down: once dragging, claim everything; once the gesture belongs
        // to a child or is horizontal, claim nothing.
        if (action != MotionEvent.ACTION_DOWN) {
            if (this.isDragging) {
                return true;
            }
            if (this.isHorizontalDrag) {
                return false;
            }
        }
        try {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    DraleRiaLog.info(TAG, "handleOnInterceptTouchEvent:0");
                    onInterceptDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // handleInterceptMove returns true only when a child can scroll the move; it
                    // then returns at once without recording velocity.
                    if (this.activePointerId != INVALID_POINTER && handleInterceptMove(event, this.activePointerId)) {
                        return false;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    reassignActivePointer(event);
                    break;
                default:
                    break;
            }
        } catch (IllegalArgumentException ex) {
            DraleRiaLog.error(TAG, "onInterceptTouchEvent fail pointerIndex=-1");
            return false;
        }
        // Every examined event feeds the velocity tracker; returning isDragging lets the pager
        // take over the stream as soon as a move crosses the slop.
        addVelocityMovement(event);
        return this.isDragging;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size offered by the parent specs with a minimum of 0; content size plays no
        // part.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = getMeasuredWidth();
        // For width 1000 px at density 2.0 this gives min(100, 32) = 32 px.
        this.edgeSize = Math.min(width / 10, this.maxEdgeSize);
        measureChildren(width);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only height changes matter because pages stack vertically; the same margin is passed as
        // old and new so only the height ratio rescales the scroll.
        if (h != oldh) {
            int margin = this.pageMargin;
            recomputeScrollPosition(h, oldh, margin, margin);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent == null) {
            DraleRiaLog.warn(TAG, "onTouchEvent error,motionEvent is null");
            return false;
        }
        // A down event flagged as touching a screen edge is refused.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && motionEvent.getEdgeFlags() != 0) {
            DraleRiaLog.info(TAG, "handleOnTouchEvent:0");
            return false;
        }
        // Without pages there is nothing to drag and the stream is refused.
        if (this.adapter == null || this.adapter.getCount() == 0) {
            return false;
        }
        // Velocity is recorded before handling so onTouchUp sees the latest movement.
        addVelocityMovement(motionEvent);
        try {
            // With touch paging off the event is still consumed (true is returned) without moving
            // anything.
            if (supportTouchToScroll) {
                handleTouchEvent(motionEvent);
            }
        } catch (IllegalArgumentException e) {
            // Same invalid pointer index case as in onInterceptTouchEvent; the event is reported
            // as unhandled.
            DraleRiaLog.warn(TAG, "onTouchEvent fail pointerIndex=-1");
            return false;
        }
        return true;
    }

    /**
     * Decides whether a downward focus move that found no target should advance the page; returns
     * false when it should not.
     */
    private boolean handleCardFocus(View currentFocused) {
        LauncherRecyclerView leftCardView = (LauncherRecyclerView) findViewById(R.id.card_left_recycler_view);
        // Portrait layouts hold the cards in a different recycler view, looked up by another id.
        if (!CarDisplayUtils.isLandscape()) {
            leftCardView = (LauncherRecyclerView) findViewById(R.id.card_recycler_view);
        }

        boolean handled = false;
        if (currentFocused instanceof DrasaFenView && leftCardView != null) {
            RecyclerView.LayoutManager layoutManager = leftCardView.getLayoutManager();
            View lastCardItemView = null;
            if (layoutManager != null) {
                // Position of the last valid card; findViewByPosition gives null when that item is
                // not laid out, which blocks paging.
                lastCardItemView = layoutManager.findViewByPosition(DrasaFenManager.getInstance().countValidCards() - 1);
            }
            // 获取最后一个布局，在最后一个布局里判断当前view是否为最后一个view，是则跳转下一个页面
            if (lastCardItemView != null && lastCardItemView.hasFocus() && ((DrasaFenView) currentFocused).isLastFocusView()) {
                handled = moveToNextPage();
            }
        }
        // 首页的时间卡片，点击向下键翻页
        if (currentFocused instanceof DateTimeView) {
            handled = moveToNextPage();
        }
        return handled;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Optional<View> tips = CarApplication.getLauncherRootView();
        if (!tips.isPresent()) {
            return;
        }
        // When window focus is lost while the launcher root view holds focus, the focused view and
        // its foreground are remembered for the focus helper.
        if (!hasFocus && tips.get().hasFocus()) {
            lastFocusView = tips.get().findFocus();
            lastForeground = lastFocusView == null ? null : lastFocusView.getForeground();
        }
        ViewInfo2 viewInfo = new ViewInfo2(hasFocus, tips.get(), this.lastFocusView, lastForeground);
        // The cache is cleared only when CarKnobUtils reports it handled the focus change;
        // otherwise it is kept for the next call.
        if (CarKnobUtils.onWindowFocusChanged(getContext(), ":Focus HomePage ", viewInfo)) {
            // 第一次处理完焦点后置空缓存避免影响下次使用
            lastFocusView = null;
            lastForeground = null;
        }
    }

    protected void scrollToPageInternal(int item, boolean smooth, int velocity, boolean dispatchSelected, boolean fromUser) {
        int destY = 0;
        // destY stays 0 and targetScrollY is unchanged when the page is not among the loaded
        // items.
        ItemInfo curInfo = findPageInfo(item).orElse(null);
        if (curInfo != null) {
            int height = getClientHeight();
            // Client height times the page offset clamped to [firstOffset, lastOffset]; height 600
            // and offset 1.0 with bounds 0 and 2.0 give 600.
            destY = (int) (height * Math.max(this.firstOffset, Math.min(curInfo.offset, this.lastOffset)));
            this.targetScrollY = destY;
        }
        // Smooth path starts the animation and then notifies selection; the jump path notifies
        // first, ends any scroll and reports the new position itself because no computeScroll
        // frames follow.
        if (smooth) {
            animateScrollTo(0, destY, velocity);
            if (dispatchSelected) {
                dispatchPageSelected(item, fromUser);
            }
        } else {
            if (dispatchSelected) {
                dispatchPageSelected(item, fromUser);
            }
            completeScroll(false);
            scrollTo(0, destY);
            dispatchScrollPosition(destY);
        }
    }

    public void setAdapter(BasePagerAdapter adapter) {
        DraleRiaLog.info(TAG, "setAdapter() in");
        // The old adapter is torn down inside a startUpdate/finishUpdate pair: observer detached,
        // each loaded page destroyed, items cleared, page children removed while decor children
        // stay, and the pager returned to item 0 at the top.
        if (this.adapter != null) {
            this.adapter.setViewPagerObserver(null);
            this.adapter.startUpdate(this);
            for (int i = 0; i < this.items.size(); i++) {
                ItemInfo ii = this.items.get(i);
                this.adapter.destroyItem(this, ii.position, ii.object);
            }
            this.adapter.finishUpdate(this);
            this.items.clear();
            removeNonPagerChildren();
            this.currentItem = 0;
            scrollTo(0, 0);
        }
        // Still the old adapter here; it is passed to adapter-change listeners as the previous
        // one.
        BasePagerAdapter oldAdapter = this.adapter;
        setAdapterInternal(adapter, oldAdapter);
    }

    @Override
    protected void populate() {
        // Always rebuilds around currentItem; populateItems changes currentItem only when given
        // another index.
        populateItems(this.currentItem);
    }

    @Override
    protected void scrollToItemWithVelocity(int item, boolean smooth, int velocity, boolean dispatchSelected) {
        // Base-class scroll requests are reported as not from the user.
        scrollToPageInternal(item, smooth, velocity, dispatchSelected, false);
    }

    @Override
    protected void scrollToItem(int position, boolean smooth, boolean always) {
        // A velocity of 0 makes animateScrollTo derive the duration from distance in pages.
        setCurrentPageInternal(position, smooth, always, 0, false);
    }

    @Override
    public void setCurrentItem(int pageIndex) {
        // Clearing the flag lets populateItems run; before the first layout the move is a jump
        // because nothing is drawn yet.
        needsPopulate = false;
        scrollToItem(pageIndex, !this.firstLayout, false);
    }

    public void setPageMargin(int margin) {
        int oldMargin = this.pageMargin;
        this.pageMargin = margin;
        int height = getHeight();
        // Height is unchanged, so recomputeScrollPosition rescales the scroll by the ratio of old
        // and new margin.
        recomputeScrollPosition(height, height, margin, oldMargin);
        requestLayout();
    }

    public void scrollToPageIndex(int pageIndex, boolean smoothScroll) {
        // Lets populate run even right after a release that set needsPopulate.
        this.needsPopulate = false;
        scrollToItem(pageIndex, smoothScroll, false);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Children and the base class get the key first; own paging keys are tried only if they
        // left it unconsumed.
        return super.dispatchKeyEvent(event) || executeKeyEvent(event);
    }

    /**
     * 设置是否拦截所有触摸事件
     *
     * @param touch 是否拦截
     */
    public void setIsInterceptTouchEvent(boolean touch) {
        this.interceptAllTouch = touch;
    }

    /**
     * 设置手势是否滑动应该顺滑或快速响应
     *
     * @param scrollQuick true:快速  false:顺滑
     */
    public void setScrollQuick(boolean scrollQuick) {
        this.scrollQuick = scrollQuick;
    }

    /**
     * 设置是否支持手势滑动切页
     *
     * @param support 是否支持
     */
    public void setSupportTouchToScroll(boolean support) {
        this.supportTouchToScroll = support;
    }

    /**
     * 通知各监听器页面已选中
     *
     * @param position 页面索引
     * @param fromUser true:滑动  false:代码设置
     */
    public void dispatchPageSelected(int position, boolean fromUser) {
        // Order is base-class listeners, then the internal listener, then selectListeners, which
        // alone receive fromUser.
        if (this.pageChangeListeners != null) {
            for (int i = 0, count = this.pageChangeListeners.size(); i < count; i++) {
                BaseViewPager.OnPageChangeListener listener = this.pageChangeListeners.get(i);
                if (listener != null) {
                    listener.onPageSelected(position);
                }
            }
        }
        if (this.internalPageChangeListener != null) {
            this.internalPageChangeListener.onPageSelected(position);
        }

        if (!CommonWrapperUtil.isListEmpty(selectListeners)) {
            for (HomePageView.OnPageSelectListener listener : selectListeners) {
                listener.onPageSelected(position, fromUser);
            }
        }
    }

    private void dispatchPageScrolled(int position, float offset, int offsetPixels) {
        if (this.pageChangeListeners != null) {
            for (int i = 0, count = this.pageChangeListeners.size(); i < count; i++) {
                BaseViewPager.OnPageChangeListener listener = this.pageChangeListeners.get(i);
                if (listener != null) {
                    listener.onPageScrolled(position, offset, offsetPixels);
                }
            }
        }
        if (this.internalPageChangeListener != null) {
            this.internalPageChangeListener.onPageScrolled(position, offset, offsetPixels);
        }
    }

    private void dispatchScrollStateChanged(int state) {
        // Reaching idle ends quick mode, so setScrollQuick affects a single scroll.
        if (state == 0) {
            this.scrollQuick = false;
        }
        if (this.pageChangeListeners != null) {
            for (int i = 0, count = this.pageChangeListeners.size(); i < count; i++) {
                BaseViewPager.OnPageChangeListener listener = this.pageChangeListeners.get(i);
                if (listener != null) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        }
        if (this.internalPageChangeListener != null) {
            this.internalPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    private boolean executeKeyEvent(KeyEvent event) {
        if (event == null) {
            DraleRiaLog.warn(":Focus HomePage ", "event is null");
            return false;
        }
        boolean handled = false;
        // Only key-down events act; the matching up events fall through unhandled.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
            // The previous-page key is not gated by supportTouchToScroll, unlike the next-page key
            // below.
            case KEY_CODE_PREVIOUS_PAGE:
                handled = moveToPreviousPage();
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                // 如果是alt+up，尝试向前翻页
                if (event.hasModifiers(KeyEvent.META_ALT_ON) && supportTouchToScroll) {
                    handled = moveToPreviousPage();
                } else {
                    handled = arrowScroll(FOCUS_UP);
                }
                break;
            // The down arrow never moves focus here, it only pages, and only when touch paging is
            // supported.
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KEY_CODE_NEXT_PAGE:
                 if (supportTouchToScroll) {
                     handled = moveToNextPage();
                 }
                break;
            // Tab键的处理
            case KeyEvent.KEYCODE_TAB:
                // Tab without modifiers moves focus forward and Shift+Tab backward; other modifier
                // combinations are not handled.
                if (event.hasNoModifiers()) {
                    handled = arrowScroll(FOCUS_FORWARD);
                } else if (event.hasModifiers(KeyEvent.META_SHIFT_ON)) {
                    handled = arrowScroll(FOCUS_BACKWARD);
                }
                break;
            default:
                break;
            }
            if (handled) {
                DraleRiaLog.info(":Focus HomePage ", "executeKeyEvent event.getAction: " + event.getAction()
                        + " event.getKeyCode: " + event.getKeyCode() + " handled");
            }
        }
        return handled;
    }

    void animateScrollTo(int x, int y, int velocity) {
        // With no children there is nothing to animate; the scroll state is left unchanged.
        if (getChildCount() == 0) {
            setScrollingCacheEnabled(false);
            return;
        }
        int oldX = getScrollX();
        // getScrY stops a running animation, so the new one starts from the true current point.
        int oldY = getScrY();
        int dx = x - oldX;
        int dy = y - oldY;
        // Already at the target: finish synchronously, repopulate and go idle without an
        // animation.
        if (dx == 0 && dy == 0) {
            completeScroll(false);
            populate();
            setScrollState(0);
            return;
        }
        setScrollingCacheEnabled(true);

        // SETTLING is set before startScroll so onInterceptDown can catch the moving page.
        setScrollState(2);

        int height = getClientHeight();
        int halfHeight = height / 2;
        float distanceRatio = Math.min(1.0F, (Math.abs(dy) * 1.0F) / height);
        // Distance is half the height, eased by interpolate of the covered fraction; for height
        // 600 and dy 600 the fraction is 1, interpolate gives about 0.233 and distance is about
        // 370.
        float distance = halfHeight
                + halfHeight * interpolate(distanceRatio);
        int duration;
        if (this.scrollQuick) {
            duration = 30;
        } else {
            velocity = Math.abs(velocity);
            if (velocity > 0) {
                // Four times the time to cover distance at the given speed; for distance 370 and
                // velocity 2000 px/s that is 4 * 185 = 740 ms, capped below to 600.
                duration = 4 * Math.round(1000.0F
                        * Math.abs(distance / velocity));
            } else {
                // Without velocity the duration is 100 ms per page plus 100; dy 600 with page
                // height 600 and margin 0 gives (1 + 1) * 100 = 200 ms.
                float pageHeight = height * this.adapter.getPageWidth(this.currentItem);
                duration = BigDecimal.valueOf(Math.abs(dy) / (pageHeight + this.pageMargin) + 1.0F)
                        .multiply(BigDecimal.valueOf(100L)).intValue();
            }
            duration = Math.min(duration, MAX_DURATION);
        }
        // Marks the scroller as not yet advanced so getScrY reads the start Y until the first
        // frame runs.
        this.scrInProgress = false;
        if (this.scroller != null) {
            this.scroller.startScroll(oldX, oldY, dx, dy, duration);
        }
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Maps a fraction in [0, 1] to sin((in - 0.5) * 0.15π), about -0.233 at 0, 0 at 0.5 and 0.233
     * at 1.
     */
    float interpolate(float in) {
        // 0.15 * π
        return (float) Math.sin((float) ((in - 0.5F) * 0.4712389167638204));
    }

    private int getClientHeight() {
        // Can be 0 before measurement; several callers check for that before dividing by it.
        return getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    }

    private boolean handleInterceptMove(MotionEvent ev, int activePointerId) {
        // An index of -1 makes getX throw IllegalArgumentException, which onInterceptTouchEvent
        // catches.
        int activePointerIndex = ev.findPointerIndex(activePointerId);

        float x = ev.getX(activePointerIndex);
        float y = ev.getY(activePointerIndex);

        float dy = y - this.lastMotionY;
        float yDiff = Math.abs(dy);

        boolean isEdgeDrag = false;
        // An edge drag starts within edgeSize of the top moving down or within edgeSize of the
        // bottom moving up; such drags are never offered to children.
        if (Float.compare(dy, 0.0f) != 0 && isEdgeDrag(this.lastMotionY, dy)) {
            isEdgeDrag = true;
        }

        // A non-edge drag that a child can scroll is left to the child. isHorizontalDrag then stops
        // interception until the next down.
        if (Float.compare(dy, 0.0f) != 0 && !isEdgeDrag
                && HomePageViewUtil.canScrollView(this, false, (int) dy, (int) x, (int) y)) {
            // The gesture is handed to the child: positions are kept current and the caller stops
            // intercepting.
            this.lastMotionX = x;
            this.lastMotionY = y;
            this.isHorizontalDrag = true;
            return true;
        }

        // Horizontal travel is measured from the down position while vertical travel is the step
        // since the last move.
        float xDiff = Math.abs(x - this.initialMotionX);
        // A drag needs a step larger than the slop with horizontal travel under half of it; with
        // slop 16 and step 20, xDiff 8 starts a drag but xDiff 12 does not.
        if (touchSlop < yDiff && xDiff < (0.5F * yDiff)) {
            this.isDragging = true;
            requestDisallowIntercept(true);
            setScrollState(1);
            if (Float.compare(dy, 0.0F) > 0) {
                // The anchor is set one slop from the down Y, so the first drag step moves the
                // content only by the movement beyond the slop.
                this.lastMotionY = this.initialMotionY + touchSlop;
            } else {
                this.lastMotionY = this.initialMotionY - touchSlop;
            }
            this.lastMotionX = x;
            setScrollingCacheEnabled(true);
        } else {
            if (touchSlop < xDiff) {
                this.isHorizontalDrag = true;
            } else {
                DraleRiaLog.warn(TAG, "handleOnInterceptMoveEvent execute empty else branch");
            }
        }

        // A drag that just started moves the content on this same event; false is still returned
        // so the caller returns isDragging.
        if (this.isDragging) {
            float scrollY = y;
            requestInvalidate(performDragVertical(scrollY));
        }
        return false;
    }

    private void onInterceptDown(MotionEvent event) {
        this.lastMotionX = event.getX();
        this.initialMotionX = this.lastMotionX;
        this.lastMotionY = event.getY();
        this.initialMotionY = this.lastMotionY;
        this.activePointerId = event.getPointerId(0);
        this.isHorizontalDrag = false;
        this.scrInProgress = true;
        // Refreshes the scroller so getCurrY and getFinalY below reflect the present frame.
        this.scroller.computeScrollOffset();
        // A page still settling farther than closeEnoughDistance from its end is caught: the
        // animation stops and a drag starts immediately under the finger.
        if (this.scrollState == SETTLING && Math.abs(this.scroller.getFinalY() - this.scroller.getCurrY()) > this.closeEnoughDistance) {
            this.scroller.abortAnimation();
            this.needsPopulate = false;
            populate();
            this.isDragging = true;
            requestDisallowIntercept(true);
            setScrollState(1);
        } else {
            // Otherwise the nearly finished scroll is completed at once and no drag is in
            // progress.
            completeScroll(false);
            this.isDragging = false;
        }
    }

    private void requestDisallowIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    /**
     * Reached for events the pager consumes itself, either after interception or when no child
     * took the down.
     */
    private void handleTouchEvent(MotionEvent ev) {
        boolean needInvalidate = false;
        int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            DraleRiaLog.info(TAG, "handleOnTouchEvent:" + action);
            onTouchDown(ev);
            break;
        case MotionEvent.ACTION_MOVE:
            if (!this.isDragging) {
                int pointerIndex = ev.findPointerIndex(this.activePointerId);
                // The active pointer is gone from the event, so the session ends instead of
                // reading an invalid index.
                if (pointerIndex == -1) {
                    needInvalidate = endTouchSession();
                    requestInvalidate(needInvalidate);
                    return;
                }
                checkDragStart(ev, pointerIndex);
            }
            // Runs on the same event that started the drag, so movement begins without waiting for
            // the next move.
            if (this.isDragging) {
                int pointerIndex = ev.findPointerIndex(this.activePointerId);
                if (pointerIndex != -1) {
                    lastTouchY = ev.getY(pointerIndex);
                    float scrollY = lastTouchY;
                    needInvalidate = performDragVertical(scrollY);
                }
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            // Must run before endTouchSession, since the snap back only happens while isDragging
            // is still true.
            finishPendingScroll();
            needInvalidate = endTouchSession();
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            onPointerDown(ev);
            break;
        case MotionEvent.ACTION_POINTER_UP:
            onPointerUp(ev);
            break;
        case MotionEvent.ACTION_UP:
            // An up without a drag does nothing, so taps on the pager itself neither snap nor
            // page.
            if (this.isDragging) {
                onTouchUp(ev);
                needInvalidate = endTouchSession();
            }
            break;
        default:
            break;
        }
        requestInvalidate(needInvalidate);
    }

    // 拖动中被取消时，回弹到当前页
    private void finishPendingScroll() {
        // Animates back to the current page with velocity 0 and without a selection callback.
        if (this.isDragging) {
            scrollToPageInternal(this.currentItem, true, 0, false, true);
        }
    }

    /**
     * Any running animation stops where it is and pages are rebuilt around the current item before
     * tracking starts.
     */
    private void onTouchDown(MotionEvent event) {
        lastTouchY = 0.0F;
        this.scroller.abortAnimation();
        this.needsPopulate = false;
        populate();
        this.lastMotionX = event.getX();
        this.initialMotionX = this.lastMotionX;
        this.lastMotionY = event.getY();
        this.initialMotionY = this.lastMotionY;
        this.activePointerId = event.getPointerId(0);
    }

    private void onPointerDown(MotionEvent ev) {
        int actionIndex = MotionEventCompat.getActionIndex(ev);
        // The new finger becomes the active one and the anchor jumps to its Y, so the content does
        // not jump when it starts driving the drag.
        this.lastMotionY = ev.getY(actionIndex);
        this.activePointerId = ev.getPointerId(actionIndex);
    }

    private void onPointerUp(MotionEvent ev) {
        // After a possible switch of active pointer the anchor is re-read from whichever pointer
        // is now active.
        reassignActivePointer(ev);
        int index = ev.findPointerIndex(this.activePointerId);
        this.lastMotionY = ev.getY(index);
    }

    private void onTouchUp(MotionEvent ev) {
        DraleRiaLog.info(TAG, "handleOnTouchEvent:1");
        // Velocity in px/s capped at maxFlingVelocity; positive means the finger moved down.
        this.velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
        int velocity = (int) VelocityTrackerCompat.getYVelocity(this.velocityTracker, this.activePointerId);
        this.flingVelocity = velocity;
        // Page building is deferred until the settle ends: populateItems only updates currentItem,
        // and completeScroll clears this flag so onEndScroll can rebuild.
        this.needsPopulate = true;
        int height = getClientHeight();
        int scrollY = getScrollY();
        ItemInfo ii = getCurrentPageInfo();
        if (ii == null) {
            return;
        }
        float marginOffset = this.pageMargin / (float) height;
        int currentPage = ii.position;
        // Fraction of the way through the page at the viewport top; height 600, scrollY 780 and
        // page offset 1.0 with width 1 and no margin give 0.3.
        float pageOffset = (scrollY / (float) height - ii.offset)
                / (ii.widthFactor + marginOffset);
        int activePointerIndex = ev.findPointerIndex(this.activePointerId);
        // Total travel since the down; lastTouchY stands in when the active pointer is no longer
        // in the event.
        int totalDelta = (int) ((activePointerIndex != -1 ? ev.getY(activePointerIndex) : this.lastTouchY) - this.initialMotionY);
        int nextPage = determineTargetPage(currentPage, pageOffset, velocity, totalDelta);
        setCurrentPageInternal(nextPage, true, true, velocity, true);
    }

    // 根据滑动速度、距离和偏移确定目标页
    private int determineTargetPage(int currentPage, float pageOffset, int velocity, int deltaY) {
        // currentPage is the page at the viewport top, which while dragging back is the page above
        // currentItem.
        int targetPage;
        // A fling needs both travel and speed above their thresholds; a downward fling keeps the
        // top page and an upward one takes the page after it.
        if (Math.abs(deltaY) > this.minFlingDistance && Math.abs(velocity) > this.minFlingVelocity) {
            targetPage = velocity > 0 ? currentPage : currentPage + 1;
        } else {
            // The truncator makes 20% of a page enough either way; with currentItem 2, page 2 at
            // offset 0.3 gives page 3, while page 1 at offset 0.7 gives (int) 0.9 = 0, so page 1,
            // and at 0.9 gives page 2.
            float truncator = currentPage >= this.currentItem ? 0.8F : 0.2F;
            targetPage = (int) (pageOffset + truncator) + currentPage;
            DraleRiaLog.info(TAG, "currentPage:" + currentPage + ",truncator:" + truncator + ",pageOffset=" + pageOffset
                    + ",targetPage=" + targetPage);
        }
        // The result is clamped to the positions of the first and last loaded pages.
        if (this.items.size() > 0) {
            ItemInfo firstItem = this.items.get(0);
            ItemInfo lastItem = this.items.get(this.items.size() - 1);
            targetPage = Math.max(firstItem.position, Math.min(targetPage, lastItem.position));
        }
        return targetPage;
    }

    private void setCurrentPageInternal(int item, boolean smooth, boolean always, int velocity, boolean fromUser) {
        if (this.adapter != null && this.adapter.getCount() > 0) {
            // Requires loaded items, so the very first population proceeds even for the current
            // index.
            boolean isSameItem = this.currentItem == item && this.items.size() != 0;
            if (!always && isSameItem) {
                setScrollingCacheEnabled(false);
                return;
            }
            // Out-of-range indexes are clamped to the first or last page.
            if (item < 0) {
                item = 0;
            } else if (item >= this.adapter.getCount()) {
                item = this.adapter.getCount() - 1;
            } else {
                DraleRiaLog.info(TAG, "current item is centre");
            }
            int pageLimit = this.offscreenPageLimit;
            // A jump beyond the offscreen limit marks every loaded page as scrolling so populate
            // does not destroy them during the animation; completeScroll clears the marks and
            // repopulates.
            if (item > this.currentItem + pageLimit || item < this.currentItem - pageLimit) {
                for (ItemInfo ii : this.items) {
                    ii.scrolling = true;
                }
            }
            // Selection is announced only when the index really changes.
            boolean dispatchSelected = this.currentItem != item;
            // Before the first layout the index is stored and applied by layout; nothing scrolls
            // now.
            if (this.firstLayout) {
                this.currentItem = item;
                if (dispatchSelected) {
                    dispatchPageSelected(item, fromUser);
                }
                requestLayout();
            } else {
                populateItems(item);
                scrollToPageInternal(item, smooth, velocity, dispatchSelected, fromUser);
            }
            return;
        }
        // Reached only with no adapter or no pages.
        setScrollingCacheEnabled(false);
    }

    // 获取当前页信息
    private ItemInfo getCurrentPageInfo() {
        // Finds the page under the current scroll, in units of client height; height 600 and
        // scrollY 900 give 1.5, which falls in the page with offset 1.0 and width 1.
        int height = getClientHeight();
        float scrollOffset = height > 0 ? this.getScrollY() / (float) height : 0f;
        float marginOffset = height > 0 ? this.pageMargin / (float) height : 0f;
        int lastPos = -1;
        float lastOffset = 0.f;
        float lastWidth = 0.f;
        ItemInfo info = null;
        boolean first = true;
        int maxPagLoop = items.size();
        for (int i = 0; i < maxPagLoop; i++) {
            ItemInfo ii = items.get(i);
            int currentPos;
            // A gap in positions is filled by the shared tempPageInfo placed right after the
            // previous page; i is stepped back so the real item is checked on the next pass. The
            // returned object may therefore be tempPageInfo, which the next call overwrites.
            if (!first && ii.position != (currentPos = lastPos + 1)) {
                ii = this.tempPageInfo;
                ii.offset = (lastOffset + lastWidth + marginOffset);
                ii.position = currentPos;
                ii.widthFactor = adapter.getPageWidth(currentPos);
                i--;
            }
            float offset = ii.offset;
            lastOffset = offset;
            float endOffset = offset + ii.widthFactor + marginOffset;
            if (first || scrollOffset >= offset) {
                // The last loaded page is returned even when the scroll is past its end.
                if (scrollOffset < endOffset || i == items.size() - 1) {
                    return ii;
                }
            } else {
                return info;
            }
            lastPos = ii.position;
            lastWidth = ii.widthFactor;
            first = false;
            info = ii;
        }
        return info;
    }

    private void checkDragStart(MotionEvent ev, int pointerIndex) {
        // 拖动到一定距离时请求禁止拦截
        float x = ev.getX(pointerIndex);
        float dx = Math.abs(x - this.lastMotionX);
        float y = ev.getY(pointerIndex);
        float dy = Math.abs(y - this.lastMotionY);
        // Movement is measured from the last position; vertical travel must exceed both the slop
        // and the horizontal travel.
        if (dy > touchSlop && dy > dx) {
            this.isDragging = true;
            requestDisallowIntercept(true);
            // Same slop offset as in handleInterceptMove, so the first step does not jump by the
            // slop.
            if (y - this.initialMotionY > 0) {
                this.lastMotionY = this.initialMotionY + touchSlop;
            } else {
                this.lastMotionY = this.initialMotionY - touchSlop;
            }
            this.lastMotionX = x;
            setScrollState(DRAG);
            setScrollingCacheEnabled(true);
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    private void addVelocityMovement(MotionEvent ev) {
        if (this.velocityTracker == null) {
            // A fresh tracker per session, since endDrag recycles it.
            this.velocityTracker = VelocityTracker.obtain();
        }
        this.velocityTracker.addMovement(ev);
    }

    /**
     * 触摸事件是否位于用于拖动的边缘区域内
     */
    private boolean isEdgeDrag(float oldY, float dy) {
        // Compares Y only: a start inside the top band moving down or inside the bottom band
        // moving up; with edgeSize 32 and height 720, Y 20 moving down and Y 700 moving up both
        // count.
        boolean isLeftEdge = oldY < this.edgeSize && Float.compare(dy, 0.0f) > 0;
        boolean isRightEdge = oldY > getHeight() - this.edgeSize && Float.compare(dy, 0.0f) < 0;
        return isLeftEdge || isRightEdge;
    }

    /**
     * 结束本次触摸：重置拖动状态并释放边缘效果
     *
     * @return 是否需要重绘
     */
    private boolean endTouchSession() {
        // Returns true when either edge effect is finished after release, which callers use as the
        // redraw flag.
        this.activePointerId = INVALID_POINTER;
        endDrag();
        this.leftEdge.onRelease();
        this.rightEdge.onRelease();
        return this.leftEdge.isFinished() || this.rightEdge.isFinished();
    }

    // 结束拖拽时做的处理
    private void endDrag() {
        this.isDragging = false;
        this.isHorizontalDrag = false;
        // Recycled trackers must not be reused, so the field is cleared for addVelocityMovement to
        // obtain a new one.
        if (this.velocityTracker != null) {
            this.velocityTracker.recycle();
            this.velocityTracker = null;
        }
    }

    private void onEndScroll() {
        // Idle first, so listeners see the end of scrolling before pages around the new current
        // item are rebuilt.
        setScrollState(0);
        populate();
    }

    private void completeScroll(boolean postEvents) {
        // Only a settling scroll needs the cache disabled and the content moved to where the
        // scroller stops.
        boolean needPopulate = this.scrollState == SETTLING;
        if (needPopulate) {
            setScrollingCacheEnabled(false);
            if (!this.scroller.isFinished()) {
                abortScrollerAndSync();
            }
        }
        // Clearing the flag lets the repopulate in onEndScroll build pages even after a release.
        this.needsPopulate = false;
        // Pages marked for a long jump are released here, which also forces a repopulate.
        for (ItemInfo ii : this.items) {
            if (ii.scrolling) {
                ii.scrolling = false;
                needPopulate = true;
            }
        }
        if (needPopulate) {
            // From computeScroll the end callback waits for the next animation frame; otherwise it
            // runs at once.
            if (postEvents) {
                ViewCompat.postOnAnimation(this, this.endScrollRunnable);
            } else {
                this.endScrollRunnable.run();
            }
        }
    }

    // 终止滚动动画并同步到滚动器的当前位置
    private void abortScrollerAndSync() {
        // Scroller.abortAnimation moves the current position to the final one, so this jumps the
        // content to the scroll's destination.
        this.scroller.abortAnimation();
        int oldX = getScrollX();
        int oldY = getScrollY();
        int x = this.scroller.getCurrX();
        int y = this.scroller.getCurrY();
        if (oldX != x || oldY != y) {
            scrollTo(x, y);
            if (y != oldY) {
                // Scroll callbacks fire only when Y changed, since paging is vertical.
                dispatchScrollPosition(y);
            }
        }
    }

    private void measureChildren(int parentWidth) {
        // Decor children are measured first, each taking its space out of what is left for the
        // pages.
        int clientWidthSize = parentWidth - getPaddingLeft() - getPaddingRight();
        int clientHeightSize = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params instanceof LayoutParams && ((LayoutParams) params).isDecor()) {
                LayoutParams lp = (LayoutParams) params;
                int hgrav = lp.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
                int vgrav = lp.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
                // Top or bottom decor consumes height and left or right decor consumes width;
                // other decor consumes neither.
                boolean consumeVertical = vgrav == Gravity.TOP || vgrav == Gravity.BOTTOM;
                boolean consumeHorizontal = hgrav == Gravity.LEFT || hgrav == Gravity.RIGHT;
                // 根据每个子view的header的配置，设置对应的view大小
                int widthMode = 1073741824;
                // Horizontal decor swaps the two modes; decor that consumes neither direction gets
                // Integer.MIN_VALUE for both.
                int heightMode = Integer.MIN_VALUE;
                if (!consumeVertical) {
                    if (consumeHorizontal) {
                        heightMode = 1073741824;
                        widthMode = Integer.MIN_VALUE;
                    } else {
                        DraleRiaLog.warn(TAG, "onMeasure execute empty else branch");
                        widthMode = Integer.MIN_VALUE;
                    }
                }
                HomePageViewUtil.measureView(child, widthMode, heightMode, clientWidthSize, clientHeightSize);
                // 扣除decor view占用后的剩余空间
                if (consumeVertical) {
                    clientHeightSize -= child.getMeasuredHeight();
                } else if (consumeHorizontal) {
                    clientWidthSize -= child.getMeasuredWidth();
                } else {
                    DraleRiaLog.warn(TAG, "onMeasure execute empty else branch");
                }
            }
        }
        measureContent(clientWidthSize, clientHeightSize);
    }

    private void measureContent(int width, int height) {
        int heightSize;
        // Every page gets the full remaining width.
        this.childWidthSpec = MeasureSpec.makeMeasureSpec(width, 1073741824);
        // Pages are created or destroyed inside the inLayout bracket before measuring, so the loop
        // below sees the current set.
        this.inLayout = true;
        populate();
        this.inLayout = false;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params instanceof LayoutParams) {
                    LayoutParams lp = (LayoutParams) params;
                    if (!lp.isDecor()) {
                        // The page's width factor scales its height because pages stack
                        // vertically; remaining height 600 and factor 0.5 give 300.
                        heightSize = MeasureSpec.makeMeasureSpec((int) (height * lp.widthFactor), 1073741824);
                        child.measure(this.childWidthSpec, heightSize);
                    }
                }
            }
        }
    }

    /**
     * 处理第二个pointer down的情况，
     * 将活跃的pointer切换到另一个位置
     *
     * @param ev event
     */
    private void reassignActivePointer(MotionEvent ev) {
        // Only when the lifted pointer is the active one is another chosen: index 1 if it was
        // index 0, else index 0.
        int index = MotionEventCompat.getActionIndex(ev);
        int pointerId = ev.getPointerId(index);
        if (pointerId == this.activePointerId) {
            // 取一个其他位置，这个位置变成了活跃的位置
            int newIndex = index == 0 ? 1 : 0;
            this.lastMotionY = ev.getY(newIndex);
            this.activePointerId = ev.getPointerId(newIndex);
            if (this.velocityTracker != null) {
                // Cleared so speeds of the old and new pointer are not mixed at release.
                this.velocityTracker.clear();
            }
        }
    }

    private boolean performDragVertical(float y) {
        boolean needsInvalidate;
        float scrollY;
        int height = getClientHeight();
        // Bounds in pixels from the offsets computed in recalculatePageOffsets.
        float topBound = height * this.firstOffset;
        float bottomBound = height * this.lastOffset;

        if (this.items.size() <= 0) {
            return false;
        }

        ItemInfo firstItem = this.items.get(0);
        ItemInfo lastItem = this.items.get(this.items.size() - 1);

        boolean topReached = true;
        // When page 0 is not loaded, the top bound is the first loaded page and no glow is shown
        // there.
        if (firstItem.position != 0) {
            topReached = false;
            topBound = firstItem.offset * height;
        }

        boolean bottomReached = true;
        // Same for the bottom: the last loaded page bounds the drag unless it is the adapter's
        // last page.
        if (lastItem.position != this.adapter.getCount() - 1) {
            bottomReached = false;
            bottomBound = lastItem.offset * height;
        }

        // Positive when the finger moves up, which scrolls content down; lastMotionY 500 and y 480
        // move scrollY from 600 to 620.
        float deltaY = this.lastMotionY - y;
        this.lastMotionY = y;

        scrollY = getScrollY() + deltaY;
        if (topBound > scrollY) {
            if (topReached) {
                // Overscroll above the top pulls the glow by the overshoot as a fraction of height
                // and pins the scroll at the bound.
                needsInvalidate = this.leftEdge.onPull(Math.abs(topBound - scrollY) / height);
            } else {
                needsInvalidate = false;
            }
        } else if (bottomBound < scrollY) {
            if (bottomReached) {
                needsInvalidate = this.rightEdge.onPull(Math.abs(scrollY - bottomBound) / height);
            } else {
                needsInvalidate = false;
            }
            // topBound is reused as the final scroll position in each branch: bound when clamped,
            // scrollY otherwise.
            topBound = bottomBound;
        } else {
            needsInvalidate = false;
            DraleRiaLog.warn(TAG, "performDragVertical empty else branch");
            topBound = scrollY;
        }

        // The fraction dropped by the int cast is carried into the anchor so slow drags do not
        // lose movement; target 100.6 scrolls to 100 and adds 0.6.
        this.lastMotionY += topBound - (int) topBound;
        scrollTo(getScrollX(), (int) topBound);
        dispatchScrollPosition((int) topBound);

        return needsInvalidate;
    }

    private void recomputeScrollPosition(int height, int oldHeight, int margin, int oldMargin) {
        // With a previous height and loaded pages the position is rescaled; otherwise it is placed
        // on the current page's offset.
        if (oldHeight > 0 && !this.items.isEmpty()) {
            if (!this.scroller.isFinished()) {
                // A running animation is retargeted to currentItem times the client height.
                this.scroller.setFinalY(getCurrentItem() * getClientHeight());
            } else {
                int heightWithMargin = height - getPaddingTop() - getPaddingBottom() + margin;
                int oldHeightWithMargin = oldHeight - getPaddingTop() - getPaddingBottom() + oldMargin;
                // Keeps the same fraction of the scroll range; scrollY 1200 with old 600 and new
                // 720 (no padding or margin) gives 1440.
                int yPos = (int) (((float) getScrollY() / (float) oldHeightWithMargin) * heightWithMargin);
                scrollTo(getScrollX(), yPos);
            }
        } else {
            ItemInfo ii = findPageInfo(this.currentItem).orElse(null);
            // The offset is capped at lastOffset; with no matching page the scroll goes to 0.
            float scrollOffset = ii != null ? Math.min(ii.offset, this.lastOffset) : 0.f;
            int scrollPos = (int) (scrollOffset * (height - getPaddingTop() - getPaddingBottom()));
            if (scrollPos != getScrollY()) {
                completeScroll(false);
                scrollTo(getScrollX(), scrollPos);
            }
        }
    }

    // 移除所有非decor的页面子view
    private void removeNonPagerChildren() {
        // Steps the index back after each removal because later children shift down by one.
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup.LayoutParams params = getChildAt(i).getLayoutParams();
            if (params instanceof LayoutParams && !((LayoutParams) params).isDecor()) {
                removeViewAt(i);
                i--;
            }
        }
    }

    private void setAdapterInternal(BasePagerAdapter adapter, BasePagerAdapter per) {
        this.adapter = adapter;
        // Recorded so verifyAdapterCount can detect count changes made without notification.
        this.expectedAdapterCount = 0;
        if (adapter != null) {
            if (this.pageObserver == null) {
                this.pageObserver = new BaseViewPager.PagerObserver();
            }
            this.adapter.setViewPagerObserver(this.pageObserver);
            this.needsPopulate = false;
            // Pending restored state is applied with a jump; otherwise an already laid-out pager
            // populates now and a fresh one waits for layout.
            boolean wasFirstLayout = this.firstLayout;
            this.firstLayout = true;
            this.expectedAdapterCount = this.adapter.getCount();
            this.currentItem = 0;
            if (this.restoredCurItem >= 0) {
                this.adapter.restoreState(this.restoredAdapterState, this.restoredClassLoader);
                scrollToItem(this.restoredCurItem, false, true);
                this.restoredCurItem = -1;
                this.restoredAdapterState = null;
                this.restoredClassLoader = null;
            } else if (!wasFirstLayout) {
                populate();
            } else {
                requestLayout();
            }
        }
        // Listeners hear about the change even when the new adapter is null.
        if (this.adapterChangeListeners != null && !this.adapterChangeListeners.isEmpty()) {
            for (int i = 0, count = this.adapterChangeListeners.size(); i < count; i++) {
                this.adapterChangeListeners.get(i).onAdapterChanged(this, per, adapter);
            }
        }
    }

    private void setScrollState(int newState) {
        // Repeated states are ignored so listeners see each change once.
        if (this.scrollState == newState) {
            return;
        }
        this.scrollState = newState;
        if (this.pageTransformer != null) {
            // With a page transformer, children use hardware layers while scrolling and drop them
            // when idle.
            enableLayers(newState != 0);
        }
        dispatchScrollStateChanged(newState);
    }

    private void enableLayers(boolean enable) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            int layerType = enable ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE;
            ViewCompat.setLayerType(getChildAt(i), layerType, null);
        }
    }

    private void setScrollingCacheEnabled(boolean enable) {
        if (this.scrollingCacheEnabled != enable) {
            this.scrollingCacheEnabled = enable;
        }
    }

    private boolean dispatchScrollPosition(int scrollTo) {
        // With no pages: before the first layout nothing is reported; otherwise page 0 at offset
        // 0. Both return false, which computeScroll treats as a cue to restart.
        if (this.items.size() == 0) {
            if (this.firstLayout) {
                return false;
            }
            this.didCallSuper = false;
            onPageScrolledInternal(0, 0.0F, 0);
            if (!this.didCallSuper) {
                DraleRiaLog.error(TAG, "onPageScrolled0 did not call superclass implementation");
            }
            return false;
        }
        ItemInfo ii = getCurrentPageInfo();
        if (ii != null) {
            int height = getClientHeight();
            int margin = this.pageMargin;
            int currentPage = ii.position;
            // Same page-fraction formula as in onTouchUp; scrollTo 780, height 600, offset 1.0,
            // width 1 and no margin give page fraction 0.3 and 180 px.
            float pageOffset = (scrollTo / (float) height - ii.offset)
                    / (ii.widthFactor + margin / (float) height);
            this.didCallSuper = false;
            onPageScrolledInternal(currentPage, pageOffset,
                    (int) ((height + margin) * pageOffset));
        }
        if (!this.didCallSuper) {
            DraleRiaLog.error(TAG, "onPageScrolled1 did not call superclass implementation");
        }
        return true;
    }

    // 判断是否需要跳过页面填充
    private boolean shouldSkipPopulate() {
        // No adapter or a deferred populate: only the drawing order is refreshed. Without a window
        // there is nothing to build for.
        if (this.adapter == null) {
            recordChildViews();
            return true;
        }
        if (this.needsPopulate) {
            recordChildViews();
            return true;
        }
        if (getWindowToken() == null) {
            return true;
        }
        return false;
    }

    private void updateChildLayoutParams() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) params;
                // Child indexes are refreshed for all children; page params still at width factor
                // 0 take width and position from their page info.
                lp.childIndex = i;
                if (!lp.isDecor() && lp.widthFactor == 0.0F) {
                    ItemInfo ii = infoForChild(child);
                    if (ii != null) {
                        lp.widthFactor = ii.widthFactor;
                        lp.position = ii.position;
                    }
                }
            }
        }

    }

    private boolean verifyAdapterCount() {
        String resName;
        int adapterCount = this.adapter.getCount();
        if (adapterCount != this.expectedAdapterCount) {
            try {
                resName = getResources().getResourceName(getId());
            } catch (Resources.NotFoundException e) {
                // Ids without a resource name are logged as hexadecimal.
                resName = Integer.toHexString(getId());
            }
            StringBuilder append = new StringBuilder();
            append.append("The application's PagerAdapter changed the adapter's contents without calling PagerAdapter#notifyDataSetChanged! Expected adapter item count: ");
            append.append(this.expectedAdapterCount);
            append.append(", found: ");
            append.append(adapterCount);
            append.append(" Pager id: ");
            append.append(resName);
            append.append(" Pager class: ");
            append.append(getClass());
            append.append(" Problematic adapter: ");
            append.append(this.adapter.getClass());
            DraleRiaLog.error(TAG, append.toString());
            return false;
        }
        return true;
    }

    Optional<ItemInfo> findPageForView(View view) {
        View currView = view;
        while (true) {
            // Walks up the parent chain until the direct child of this pager, whose page info is
            // returned; a view outside the pager gives empty.
            ViewParent parent = currView.getParent();
            if (parent == this) {
                return Optional.ofNullable(infoForChild(currView));
            }
            if (parent == null || !(parent instanceof View)) {
                break;
            }
            View newView = (View) parent;
            currView = newView;
        }
        return Optional.empty();
    }

    Optional<ItemInfo> findPageInfo(int pos) {
        // Linear scan of loaded pages; empty when the position is not loaded.
        for (ItemInfo ii : items) {
            if (ii.position == pos) {
                return Optional.of(ii);
            }
        }
        return Optional.empty();
    }

    void populateItems(int item) {
        ItemInfo oldCurInfo = null;
        // The old current page is remembered before currentItem changes so recalculatePageOffsets
        // can lay out from it; currentItem changes even when population is skipped.
        if (this.currentItem != item) {
            oldCurInfo = findPageInfo(this.currentItem).orElse(null);
            this.currentItem = item;
        }
        if (shouldSkipPopulate()) {
            return;
        }
        this.adapter.startUpdate(this);
        // 检测渲染的页数是否等于adapter返回的页数，否则打印错误日志
        if (!verifyAdapterCount()) {
            return;
        }
        int pageLimit = this.offscreenPageLimit;
        // Window of pages to keep; limit 1, current 0 and 5 pages give 0..1.
        int startPos = Math.max(0, this.currentItem - pageLimit);
        int itemCount = this.adapter.getCount();
        int endPos = Math.min(itemCount - 1, this.currentItem + pageLimit);
        int itemIndex = 0;
        ItemInfo curItem = null;
        // Stops at the first loaded page at or after currentItem; itemIndex is where the current
        // page is or must be inserted.
        while (itemIndex < this.items.size()) {
            ItemInfo ii = this.items.get(itemIndex);
            if (ii.position < this.currentItem) {
                itemIndex++;
                continue;
            }
            if (ii.position == this.currentItem) {
                curItem = ii;
            }
            break;
        }
        // The current page is created when it is not yet loaded.
        if (curItem == null && itemCount > 0) {
            curItem = addNewItem(this.currentItem, itemIndex);
        }
        if (curItem != null) {
            rebuildPageWindow(oldCurInfo, startPos, endPos, itemIndex, curItem);
        }
        this.adapter.setPrimaryItem(this, this.currentItem, curItem != null ? curItem.object : null);
        this.adapter.finishUpdate(this);

        // 检测子view的layoutParams信息，如果异常则进行修复，否则可能会导致子view的loutparams缺失
        updateChildLayoutParams();
        recordChildViews();
        // 如果有窗口焦点，说明当前页面是显性的，检查是否需要聚焦
        if (hasWindowFocus()) {
            restoreFocusToCurrentPage();
        }
    }

    // 焦点不在当前页时，将焦点移到当前页的子view上
    private void restoreFocusToCurrentPage() {
        // Acts only when focus is inside this pager; focus in another page, or in no page, moves
        // to the first child of the current page that accepts it.
        if (!hasFocus()) {
            return;
        }
        View focused = findFocus();
        ItemInfo ii = null;
        if (focused != null) {
            ii = findPageForView(focused).orElse(null);
        }
        if (ii == null || ii.position != this.currentItem) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                ItemInfo childInfo = infoForChild(child);
                if (childInfo != null && childInfo.position == this.currentItem && child.requestFocus(FOCUS_FORWARD)) {
                    return;
                }
            }
        }
    }

    private void recordChildViews() {
        // Only needed when a custom drawing order is set; children are then sorted with
        // sPositionComparator.
        if (this.drawingOrder != 0) {
            ArrayList<View> orderedChildren = this.drawingOrderedChildren;
            if (orderedChildren == null) {
                this.drawingOrderedChildren = new ArrayList<>(128);
            } else {
                orderedChildren.clear();
            }
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                this.drawingOrderedChildren.add(child);
            }
            Collections.sort(this.drawingOrderedChildren, BaseViewPager.sPositionComparator);
        }
    }

    private void rebuildPageWindow(ItemInfo oldCurInfo, int startPos, int endPos, int itemIndex, ItemInfo curItem) {
        int itemCount = this.adapter.getCount();
        // Walks from the page above the current one toward 0, keeping or creating pages until
        // enough height is covered above.
        int prevItemIndex = itemIndex - 1;
        ItemInfo ii = prevItemIndex >= 0 ? this.items.get(prevItemIndex) : null;
        int clientHeight = getClientHeight();
        float extraWidthTop = 0.0F;
        // Height to cover above, in page units: with width factor 1 and no top padding that is
        // 1.0.
        float extraWidthTopNeeded = clientHeight <= 0 ? 0.0F
                : 2.0F - curItem.widthFactor + (float) this.getPaddingTop() / clientHeight;

        for (int pos = this.currentItem - 1; pos >= 0; pos--) {
            // Past the covered height and outside the window, loaded pages are destroyed unless
            // marked as scrolling.
            if (extraWidthTop >= extraWidthTopNeeded && pos < startPos) {
                if (ii == null) {
                    break;
                }
                if (pos != ii.position || ii.scrolling) {
                    continue;
                }
                this.items.remove(prevItemIndex);
                this.adapter.destroyItem(this, pos, ii.object);
                prevItemIndex--;
                itemIndex--;
                ii = prevItemIndex >= 0 ? this.items.get(prevItemIndex) : null;
            } else if (ii != null && pos == ii.position) {
                extraWidthTop += ii.widthFactor;
                prevItemIndex--;
                ii = prevItemIndex >= 0 ? this.items.get(prevItemIndex) : null;
            } else {
                // Creating a page shifts the current page one place right in items.
                ii = addNewItem(pos, prevItemIndex + 1);
                extraWidthTop += ii.widthFactor;
                itemIndex++;
                ii = prevItemIndex >= 0 ? this.items.get(prevItemIndex) : null;
            }
        }
        float extraWidthBottom = curItem.widthFactor;
        // Pages below are filled only while the current page is shorter than two heights.
        if (extraWidthBottom < 2.0F) {
            fillPagesAfter(endPos, itemCount, itemIndex + 1, clientHeight, extraWidthBottom);
        }
        // 更新各页面的偏移量
        recalculatePageOffsets(curItem, itemIndex, oldCurInfo);
    }

    // 在当前页之后补齐所需页面，并销毁超出范围的页面
    private void fillPagesAfter(int endPos, int itemCount, int itemIndex, int clientHeight, float extraWidthBottom) {
        ItemInfo ii = itemIndex < this.items.size() ? this.items.get(itemIndex) : null;
        // Target coverage below is two heights plus the bottom padding share; the count starts
        // from the current page's height.
        float screenHeight = clientHeight <= 0 ? 0.0F : 2.0F + (float) getPaddingBottom() / clientHeight;
        int pos = this.currentItem;
        while (++pos < itemCount) {
            // Past that coverage and outside the window, loaded pages are destroyed unless marked
            // as scrolling.
            if (extraWidthBottom >= screenHeight && pos > endPos) {
                if (ii == null) {
                    return;
                }
                if (pos != ii.position || ii.scrolling) {
                    continue;
                }
                this.items.remove(itemIndex);
                this.adapter.destroyItem(this, pos, ii.object);
                ii = itemIndex < this.items.size() ? this.items.get(itemIndex) : null;
            } else if (ii != null && pos == ii.position) {
                extraWidthBottom += ii.widthFactor;
                itemIndex++;
                ii = itemIndex < this.items.size() ? this.items.get(itemIndex) : null;
            } else {
                ItemInfo newItem = addNewItem(pos, itemIndex);
                itemIndex++;
                extraWidthBottom += newItem.widthFactor;
                ii = itemIndex < this.items.size() ? this.items.get(itemIndex) : null;
            }
        }
    }

    private void recalculatePageOffsets(ItemInfo curItem, int itemIndex, ItemInfo oldCurInfo) {
        ItemInfo ii;
        int position;
        float offset;
        int clientHeight = getClientHeight();
        float marginOffset = clientHeight > 0 ? this.pageMargin / (float) clientHeight : 0f;
        // When the current page changed, pages between the old and new ones are first placed
        // relative to the old one, so the new current page gets its offset.
        if (oldCurInfo != null) {
            int oldCurPosition = oldCurInfo.position;
            int curPosition = curItem.position;
            if (oldCurPosition < curPosition) {
                layoutPagesAfter(curItem, oldCurInfo, marginOffset, oldCurPosition);
            } else if (oldCurPosition > curPosition) {
                layoutPagesBefore(curItem, oldCurInfo, marginOffset, oldCurPosition);
            } else {
                DraleRiaLog.info(TAG, "oldCurPosition equal position");
            }
        }
        float curOffset = curItem.offset;
        int curPosition = curItem.position;
        float topBound = curOffset;
        int topPosition = curPosition - 1;
        // Scrolling is bounded above only when page 0 is current; -3.4028235E38f leaves it
        // unbounded until the loop finds page 0.
        this.firstOffset = curPosition == 0 ? topBound : -3.4028235E38f;
        int count = this.adapter.getCount();
        int lastIndex = count - 1;
        // For the last page the bound leaves its bottom at the viewport bottom; offset 4 and width
        // 1 give lastOffset 4.
        this.lastOffset = curItem.position == lastIndex ? (curItem.offset + curItem.widthFactor) - 1.0F : Float.MAX_VALUE;

        for (int pos = itemIndex - 1; pos >= 0; pos--) {
            ii = this.items.get(pos);
            while (true) {
                position = ii.position;
                if (topPosition <= position) {
                    break;
                }
                // Positions not loaded still take space, using the adapter's page width plus
                // margin.
                topBound -= this.adapter.getPageWidth(topPosition) + marginOffset;
                topPosition--;
            }
            topBound -= ii.widthFactor + marginOffset;
            ii.offset = topBound;
            if (position == 0) {
                this.firstOffset = topBound;
            }
            topPosition--;
        }
        float bottomBound = (curItem.offset + curItem.widthFactor) + marginOffset;
        int bottomPosition = curItem.position + 1;
        int i = itemIndex + 1;
        int size = this.items.size();
        while (i < size) {
            ItemInfo nextItem = this.items.get(i);
            while (true) {
                offset = bottomBound;
                if (bottomPosition >= nextItem.position) {
                    break;
                }
                // Same for gaps below the current page.
                bottomBound = offset + this.adapter.getPageWidth(bottomPosition) + marginOffset;
                bottomPosition++;
            }
            if (nextItem.position == lastIndex) {
                this.lastOffset = (nextItem.widthFactor + offset) - 1.0F;
            }
            nextItem.offset = offset;
            bottomBound = (offset + nextItem.widthFactor) + marginOffset;
            i++;
            bottomPosition++;
        }
    }

    private void layoutPagesBefore(ItemInfo curInfo, ItemInfo oldCurInfo, float marginOffset, int oldCurPosition) {
        int itemIndex = this.items.size() - 1;
        float bottomBound = oldCurInfo.offset;
        // Walks up from the old current page toward the new one, placing each loaded page directly
        // above the previous, with margin.
        for (int pos = oldCurPosition - 1; pos >= curInfo.position && itemIndex >= 0; pos--) {
            ItemInfo ii = this.items.get(itemIndex);
            while (pos < ii.position && itemIndex > 0) {
                itemIndex--;
                ii = this.items.get(itemIndex);
            }
            while (pos > ii.position) {
                bottomBound -= this.adapter.getPageWidth(pos) + marginOffset;
                pos--;
            }
            float itemBottom = bottomBound - (ii.widthFactor + marginOffset);
            ii.offset = itemBottom;
            bottomBound = itemBottom;
        }
    }

    private void layoutPagesAfter(ItemInfo curInfo, ItemInfo oldCurInfo, float marginOffset, int oldCurPosition) {
        ItemInfo ii;
        float bottomBound = oldCurInfo.offset + oldCurInfo.widthFactor + marginOffset;
        int itemIndex = 0;
        // Walks down from the old current page toward the new one, placing each loaded page below
        // the previous, with margin.
        for (int pos = oldCurPosition + 1; pos <= curInfo.position && itemIndex < this.items.size(); pos++) {
            ii = this.items.get(itemIndex);
            while (pos > ii.position && itemIndex < this.items.size() - 1) {
                itemIndex++;
                ii = this.items.get(itemIndex);
            }
            while (pos < ii.position) {
                bottomBound += this.adapter.getPageWidth(pos) + marginOffset;
                pos++;
            }
            ii.offset = bottomBound;
            bottomBound += ii.widthFactor + marginOffset;
        }
    }

    private void transformChildPages() {
        if (this.pageTransformer != null) {
            int scrollOffset = getScrollY();
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (!(params instanceof LayoutParams) || !((LayoutParams) params).isDecor()) {
                    float transformPos = 1.0F;
                    if (getClientHeight() > 0) {
                        // Position relative to the viewport top in page heights: 0 at the top, 1
                        // one page below; top 1200 with scroll 600 and height 600 gives 1.
                        transformPos = (child.getTop() - scrollOffset) / (float) getClientHeight();
                    }
                    this.pageTransformer.transformPage(child, transformPos);
                }
            }
            // Set in both branches so dispatchScrollPosition logs no error.
            this.didCallSuper = true;
            return;
        }
        this.didCallSuper = true;
    }
}
