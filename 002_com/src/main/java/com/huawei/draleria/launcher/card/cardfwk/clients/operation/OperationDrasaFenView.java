/*
 * Hosts an operation card carousel. updateBundle turns the incoming card list into an adapter and
 * a per-card duration list, and initViewPager wires the pager, dot indicator and page listener.
 * Auto-sliding posts one shared runnable that advances the page and reschedules itself by the next
 * card's duration. It runs only with two or more cards while the dock is in car-home state and the
 * launcher shows page 0; dock, launcher-page and touch callbacks pause, resume or re-check it.
 * D-pad keys and two extra key codes move focus inside the current page or slide pages, while page
 * views store their subtitle-fit result in a shared map keyed by operation card id.
 */
package com.huawei.draleria.launcher.card.cardfwk.clients.operation;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.draleria.R;
import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.base.listener.ConfigurationCallbacks;
import com.huawei.draleria.base.systemui.dock.DockCallback;
import com.huawei.draleria.base.systemui.dock.DockState;
import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.launcher.LauncherPageManager;
import com.huawei.draleria.launcher.card.DrasaFenData;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.cardfwk.base.BaseNewDrasaFenView;
import com.huawei.draleria.systemui.dock.DockStateManager;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.uikit.hwviewpager.widget.HwViewPager;
import com.huawei.uikit.phone.hwdotspageindicator.widget.HwDotsPageIndicator;

import config.ConfigChangeRegistry;
import appcontext.AppContextHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * operation基础卡片容器，包括跑马灯，兼容性
 */
public class OperationDrasaFenView extends BaseNewDrasaFenView implements
        DockCallback, LauncherPageManager.LauncherPageChangeListener, ConfigurationCallbacks {
    private static final String TAG = "OperationDrasaFenView ";
    /**
     * Floor for a resumed slide, so a touch released near the end of a card's time still leaves 3
     * s before the next slide.
     */
    private static final long MIN_SLIDE_DELAY = 3000L;
    private static final int INVALID_INDEX = -1;
    private static final int MAX_ITEM_COUNT = 3;
    /**
     * Wait after a page is selected, or after setup or a locale change, before that page's
     * subtitle animation is started.
     */
    private static final long SELECTED_DELAY = 1000L;
    private static final long REQUEST_FOCUS_DELAY = 200L;
    /**
     * Extra wait handed to the page view before its subtitle marquee starts.
     */
    private static final long CONTENT_DELAY = 4000L;
    /**
     * These two key codes are handled exactly like D-pad left (previous) and right (next) in
     * dispatchKeyEvent.
     */
    private static final int KEYCODE_PREVIOUS = 743;
    private static final int KEYCODE_NEXT = 744;
    // 轮播时间
    private List<Long> durations = new ArrayList<>();
    // 轮播卡片数量
    private int cardCount = 0;
    // 当前角标
    private int currentIndex;

    private OperationCardViewPager viewPager;
    private HwDotsPageIndicator pageIndicator;

    private OperationCardAdapter cardAdapter;
    private DrasaFenData cardConfig;
    private Context context;
    private AbstractDrasaFenDataClient dataClient;

    // 记录当前卡片主题
    private boolean lastThemeState;
    /**
     * slideStartTime and slideDelay together let cancelAutoSlide work out how much of the current
     * wait is left.
     */
    private long slideStartTime;
    private long slideDelay;
    /**
     * A single shared runnable, so removeCallbacks can drop the pending slide before a new one is
     * posted.
     */
    private Runnable autoSlideRunnable = this::advanceAutoSlide;
    /**
     * True only while the dock is in car-home state and the launcher is on page 0; recomputed on
     * every scheduleAutoSlide call.
     */
    private boolean needUpdateCard = false;

    // 记录每张运营卡片副标题的显示状态
    private final Map<Long, Integer> positionMap = new ConcurrentHashMap<>(MAX_ITEM_COUNT);
    /**
     * Given to every page view, so pressing any page pauses the carousel and releasing it resumes.
     */
    private SpringMotion.MotionCallBack motionCallback;
    private HwViewPager.OnPageChangeListener pageChangeListener;

    public OperationDrasaFenView(@NonNull Context context,
                                   AbstractDrasaFenDataClient dataClient, DrasaFenData cardConfig) {
        super(context, dataClient, cardConfig);
        this.context = context;
        this.cardConfig = cardConfig;
        this.dataClient = dataClient;
        // On touch down the pending slide is cancelled and its remaining time kept; on touch up it
        // restarts with that remainder but at least 3 s, e.g. a 10 s card touched after 8.5 s
        // resumes after 3 s, and one touched after 4 s resumes after 6 s.
        SpringMotion.MotionCallBack defaultCallback = new SpringMotion.MotionCallBack() {
            @Override
            public void actionDown() {
                cancelAutoSlide();
            }

            @Override
            public void actionUp() {
                scheduleAutoSlide(Math.max(slideDelay, MIN_SLIDE_DELAY));
            }
        };
        this.motionCallback = defaultCallback;
        // The container's own touch listener is cleared, and a click on the container is forwarded
        // to the current page view.
        setOnTouchListener(null);
        setOnClickListener(v -> onItemClick(v));
    }

    /**
     * Starts the delayed subtitle animation on the page the adapter reports as current; only the
     * two page view types are handled, and any other view is left alone.
     */
    private void startChildAnimation() {
        if (cardAdapter == null) {
            DraleRiaLog.error(TAG, "contentSetSelected mOperationCardAdapter is null");
            return;
        }
        View childLayoutView = cardAdapter.getCurrentView();
        if (childLayoutView == null) {
            DraleRiaLog.error(TAG, "contentSetSelected childLayoutView is null");
            return;
        }
        if (childLayoutView instanceof OperationRemoteNewCardItemView) {
            ((OperationRemoteNewCardItemView) childLayoutView).activateTextDelayed(CONTENT_DELAY);
        } else if (childLayoutView instanceof OperationRemoteOldCardItemView) {
            ((OperationRemoteOldCardItemView) childLayoutView).focusSubTextDelayed(CONTENT_DELAY);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.remote_card_operation;
    }

    @Override
    protected void initViews() {
        super.initViews();
        viewPager = findViewById(R.id.operation_view_pager);
        pageIndicator = findViewById(R.id.operation_page_indicator);
    }

    /**
     * Must run after updateBundle has set cardCount and cardAdapter. With one card, looping,
     * swiping and the indicator are switched off and no page listener is added.
     */
    private void initViewPager() {
        viewPager.setIsLand(AppContextHolder.isLandscape());
        viewPager.setAdapter(cardAdapter);
        // 只有一张或没有不需要轮播，所以禁用循环滑动，也能减少显示问题
        viewPager.setSupportLoop(cardCount > 1);
        viewPager.setIsCanSlide(cardCount > 1);
        viewPager.setOffscreenPageLimit(1);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setFocusable(false);
        pageIndicator.setFocusableInTouchMode(false);
        pageIndicator.setVisibility(cardCount <= 1 ? View.GONE : View.VISIBLE);
        if (cardCount > 0) {
            // currentIndex can grow past cardCount as auto-slide increments it, so it is reduced
            // modulo the card count; e.g. index 4 with 3 cards selects page 1.
            viewPager.setCurrentItem(currentIndex % cardCount);
            pageIndicator.onPageSelected(currentIndex % cardCount);
        }
        // One second after setup the current page's subtitle animation starts, and the auto-slide
        // timer restarts from the current card's own duration.
        postDelayed(this::onDelayedStart, SELECTED_DELAY);
        scheduleAutoSlide(0);
        // Any earlier listener is removed first, so repeated rebuilds do not stack listeners on
        // the same pager.
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
            pageChangeListener = null;
        }
        if (cardCount <= 1) {
            return;
        }
        pageChangeListener = new HwViewPager.OnPageChangeListener() {
            private void onSettled() {
                startChildAnimation();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // Every selection, even one matching the current index, queues the subtitle
                // animation one second later.
                postDelayed(this::onSettled, SELECTED_DELAY);
                // Only a real change of page restarts the timer; e.g. after auto-slide moves index
                // 2 to 3 with 3 cards, page 0 is shown, so when 0 is reported currentIndex becomes
                // 0 and the new wait is card 0's duration.
                if (currentIndex == position) {
                    return;
                }
                currentIndex = position;
                scheduleAutoSlide(0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    private void onDelayedStart() {
        startChildAnimation();
    }

    /**
     * Container clicks are replayed on the current page view so that the page's own click handling
     * runs.
     */
    private void onItemClick(View v) {
        if (cardAdapter == null) {
            return;
        }
        View childLayoutView = cardAdapter.getCurrentView();
        if (childLayoutView == null) {
            return;
        }
        childLayoutView.performClick();
    }

    /**
     * The AtomicInteger is a mutable holder captured by the posted lambda; its decremented value,
     * taken modulo cardCount, drives both the pager and the indicator.
     */
    private void slidePrevious(AtomicInteger itemPosition) {
        if (viewPager == null || pageIndicator == null || cardCount <= 0) {
            return;
        }
        requestFocus();
        viewPager.setCurrentItem(itemPosition.decrementAndGet() % cardCount);
        pageIndicator.onPageSelected(itemPosition.get() % cardCount);
    }

    private void slideNext(AtomicInteger itemPosition) {
        if (viewPager == null || pageIndicator == null || cardCount <= 0) {
            return;
        }
        requestFocus();
        viewPager.setCurrentItem(itemPosition.incrementAndGet() % cardCount);
        pageIndicator.onPageSelected(itemPosition.get() % cardCount);
    }

    private static void requestFocusSafely(View childLayoutView) {
        if (childLayoutView == null) {
            return;
        }
        childLayoutView.requestFocus();
    }

    /**
     * Registers for launcher-page, dock and configuration changes, all undone in
     * onDetachedFromWindow. A zero slideDelay starts from the card's duration, while a leftover
     * delay resumes after at least 3 s.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DraleRiaLog.info(TAG, "onAttachedToWindow");
        LauncherPageManager.getInstance().addPageChangeListener(this);
        DockStateManager.getInstance().registerDockCallback(this);
        ConfigChangeRegistry.getInstance().register(this);
        scheduleAutoSlide(slideDelay == 0 ? 0 : Math.max(slideDelay, MIN_SLIDE_DELAY));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DraleRiaLog.info(TAG, "onDetachedFromWindow");
        LauncherPageManager.getInstance().removePageChangeListener(this);
        DockStateManager.unregisterDockCallback(this);
        ConfigChangeRegistry.getInstance().unregister(this);
        cancelAutoSlide();
    }

    /**
     * After a locale change the pages are rebound and the subtitle animation is restarted one
     * second later; before the first bundle has built an adapter nothing happens.
     */
    @Override
    public void onLocalChanged() {
        if (cardAdapter != null) {
            cardAdapter.notifyDataSetChanged();
            postDelayed(this::refreshAfterLocalChange, SELECTED_DELAY);
        }
    }

    private void refreshAfterLocalChange() {
        startChildAnimation();
    }

    /**
     * Returns true when the key is consumed. If the page's first focusable child has focus, focus
     * goes back to this container; on item 0 or below the key is not consumed; otherwise the pager
     * slides back one page after 200 ms.
     */
    private boolean focusPreviousItem() {
        if (cardAdapter == null || viewPager == null) {
            return false;
        }
        View firstItemView = getItemFirstView().orElse(null);
        if (firstItemView != null && firstItemView.hasFocus()) {
            postDelayed(this::requestFocus, REQUEST_FOCUS_DELAY);
            return true;
        }
        AtomicInteger mCurrentItem = new AtomicInteger(viewPager.getCurrentItem());
        if (mCurrentItem.get() <= 0) {
            return false;
        }
        postDelayed(() -> slidePrevious(mCurrentItem), REQUEST_FOCUS_DELAY);
        return true;
    }

    /**
     * Returns true when the key is consumed. A visible, unfocused first child gets focus first; on
     * the adapter's last position focus returns to the container and the key is not consumed;
     * otherwise the pager slides forward after 200 ms.
     */
    private boolean focusNextItem() {
        if (cardAdapter == null || viewPager == null) {
            return false;
        }
        AtomicInteger mCurrentItem = new AtomicInteger(viewPager.getCurrentItem());
        View firstItemView = getItemFirstView().orElse(null);
        if (firstItemView != null && firstItemView.getVisibility() != View.GONE && !firstItemView.hasFocus()) {
            postDelayed(() -> requestFocusSafely(firstItemView), REQUEST_FOCUS_DELAY);
            return true;
        }
        if (mCurrentItem.get() == cardAdapter.getCount() - 1) {
            requestFocus();
            return false;
        }
        postDelayed(() -> slideNext(mCurrentItem), REQUEST_FOCUS_DELAY);
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event == null) {
            DraleRiaLog.error(TAG, "event is null");
            return false;
        }
        // Only the four direction key codes are intercepted; every other key goes through the
        // normal dispatch.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KEYCODE_NEXT:
                return focusNextItem();
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KEYCODE_PREVIOUS:
                return focusPreviousItem();
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Before an automatic slide, focus held by the outgoing page's first child is moved to the
     * container, so it is not left on the page being slid away.
     */
    private void keepFocusOnItem() {
        View firstItemView = getItemFirstView().orElse(null);
        if (firstItemView == null) {
            return;
        }
        if (firstItemView.hasFocus()) {
            requestFocus();
        }
    }

    /**
     * A delay of 0 means the current card's own duration, and any other value is used as given.
     * Nothing is posted with one card or fewer, with no durations, or outside car-home state and
     * launcher page 0; needUpdateCard is refreshed in every case.
     */
    private void scheduleAutoSlide(long delayMillis) {
        needUpdateCard = DockStateManager.getInstance().getCurrentDockState() == DockState.CAR_HOME
                && LauncherPageManager.getInstance().getCurrentPage() == 0;
        DraleRiaLog.info(TAG, "mCardSize:" + cardCount + ", mIsNeedUpdateCard:"
                + needUpdateCard + ", mCurrentItem:" + currentIndex);
        if (cardCount <= 1 || !needUpdateCard || CommonUtil.isEmpty(durations)) {
            return;
        }
        slideStartTime = System.currentTimeMillis();
        // For example, durations [10000, 5000, 8000] and currentIndex 4 select card 1, so the next
        // slide is 5 s away.
        slideDelay = delayMillis == 0 ? durations.get(currentIndex % cardCount) : delayMillis;
        // Dropping the pending runnable first keeps at most one slide queued.
        removeCallbacks(autoSlideRunnable);
        postDelayed(autoSlideRunnable, slideDelay);
    }

    /**
     * Keeps the remaining wait in slideDelay and treats a clock that went backwards as zero
     * elapsed time; e.g. a 10000 ms delay cancelled after 4000 ms leaves 6000 ms.
     */
    private void cancelAutoSlide() {
        removeCallbacks(autoSlideRunnable);
        if (slideStartTime != 0 && slideDelay != 0) {
            long alreadyRunTime = System.currentTimeMillis() - slideStartTime;
            alreadyRunTime = Math.max(alreadyRunTime, 0L);
            slideDelay -= alreadyRunTime;
        }
    }

    /**
     * Acts only when the car-home and page-0 condition flips. On becoming true it uses the card's
     * duration if slideDelay is zero, otherwise the remainder raised to at least 3 s; on becoming
     * false it cancels and keeps the remainder. With one card or no durations the stored flag is
     * left unchanged.
     */
    private void updateAutoSlideState() {
        boolean isNeedUpdateCard = DockStateManager.getInstance().getCurrentDockState() == DockState.CAR_HOME
                && LauncherPageManager.getInstance().getCurrentPage() == 0;
        DraleRiaLog.info(TAG, "mIsNeedUpdateCard:" + needUpdateCard + " ,isNeedUpdateCard:" + isNeedUpdateCard);
        if (needUpdateCard == isNeedUpdateCard) {
            return;
        }
        if (cardCount <= 1 || CommonUtil.isEmpty(durations)) {
            return;
        }
        needUpdateCard = isNeedUpdateCard;
        if (isNeedUpdateCard) {
            slideStartTime = System.currentTimeMillis();
            slideDelay = slideDelay == 0 ? durations.get(currentIndex % cardCount) : Math.max(slideDelay, MIN_SLIDE_DELAY);
            removeCallbacks(autoSlideRunnable);
            postDelayed(autoSlideRunnable, slideDelay);
        } else {
            cancelAutoSlide();
        }
    }

    /**
     * Increments currentIndex first, shows that card modulo cardCount, then schedules the next
     * slide from the new card's duration, which keeps the loop running.
     */
    private void advanceAutoSlide() {
        if (viewPager == null || pageIndicator == null || cardCount <= 0) {
            return;
        }
        keepFocusOnItem();
        viewPager.setCurrentItem(++currentIndex % cardCount);
        pageIndicator.onPageSelected(currentIndex % cardCount);
        scheduleAutoSlide(0);
    }

    /**
     * Finds the current page's first focusable child through the page view's own lookup; empty
     * when there is no adapter, no current view or an unknown view type.
     */
    private Optional<View> getItemFirstView() {
        if (cardAdapter == null) {
            return Optional.empty();
        }
        View childLayoutView = cardAdapter.getCurrentView();
        if (childLayoutView == null) {
            return Optional.empty();
        }
        if (childLayoutView instanceof OperationRemoteNewCardItemView) {
            return ((OperationRemoteNewCardItemView) childLayoutView).findFocusedChildFirst();
        } else if (childLayoutView instanceof OperationRemoteOldCardItemView) {
            return ((OperationRemoteOldCardItemView) childLayoutView).findFocusedChildFirst();
        }
        return Optional.empty();
    }

    /**
     * Returns the stored subtitle state for a card: 0 shown, 1 hidden, or -1 when that card has
     * not been measured yet.
     */
    public int getItemPosition(long operationCardId) {
        return positionMap.getOrDefault(operationCardId, INVALID_INDEX);
    }

    /**
     * 存储卡片位置
     *
     * @param operationCardId 卡片ID
     * @param position 卡片位置
     */
    public void putItemPosition(long operationCardId, int position) {
        positionMap.put(operationCardId, position);
    }

    @Override
    public void onStateChanged(DockState dockState) {
        updateAutoSlideState();
    }

    @Override
    public void onPageSelected(int pageType) {
        updateAutoSlideState();
    }

    /**
     * Rebuilds the carousel from the cardBundleList array. A null or empty list keeps the current
     * pages, and so does a list with the same card count while the dark-mode flag is unchanged,
     * even if its content differs. Non-Bundle entries are skipped, and each card's duration
     * defaults to 10000 ms.
     */
    @Override
    protected void updateBundle(Bundle bundle, boolean isUpdate) {
        if (bundle == null) {
            DraleRiaLog.error(TAG, "updateBundle is null");
            return;
        }
        this.cardBundle = bundle;
        Parcelable[] bundleList = BundleUtils2.getParcelableArray(bundle, "cardBundleList");
        boolean themeState = ThemeConfigManager.getInstance().isDarkMode();
        if (bundleList == null || bundleList.length == 0) {
            DraleRiaLog.error(TAG, "bundles is null");
            return;
        }
        if (cardCount == bundleList.length && lastThemeState == themeState) {
            DraleRiaLog.info(TAG, "the number of cards is not updated.");
            return;
        }
        // 记录当前卡片主题
        lastThemeState = themeState;
        List<Bundle> bundleList1 = new ArrayList<>();
        // Durations are cleared before the loop, so their indexes match the kept bundles one to
        // one. If no entry is a Bundle, durations stay empty while cardCount keeps its old value,
        // and auto-sliding stops until the next rebuild.
        durations.clear();
        for (Parcelable bundleTemp : bundleList) {
            if (!(bundleTemp instanceof Bundle)) {
                continue;
            }
            Bundle bundle1 = (Bundle) bundleTemp;
            bundleList1.add(bundle1);
            durations.add(BundleUtils2.getLong(bundle1, "operationDuration", 10000L));
        }
        if (CommonUtil.isEmpty(bundleList1)) {
            DraleRiaLog.error(TAG, "bundleList is null");
            return;
        }
        cardCount = bundleList1.size();
        cardAdapter = null;
        // Old page views are removed from the pager before the new adapter is attached in
        // initViewPager.
        viewPager.removeAllViews();
        cardAdapter = new OperationCardAdapter(bundleList1, context, dataClient, cardConfig);
        // The card id is read from the outer bundle, not from the per-card bundles.
        int cardId = BundleUtils2.getInt(bundle, "cardId");
        cardAdapter.bindCardInfo("com.huawei.draleria.operation", cardId, motionCallback, this);
        initViewPager();
    }
}
