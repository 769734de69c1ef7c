/*
 * Builds the launcher's card page: a paged card RecyclerView beside a big map card, plus a page
 * indicator taken from the parent view. The constructor prepares the grid metrics, then init()
 * inflates one of two layouts by landscape state and sizes the list and map card. It then wires
 * item spacing, indicator, snapping, adapter, focus routing and motion blur, and registers with
 * AnimManager; destroy() undoes the adapter, blur and AnimManager registrations. D-pad focus
 * between map card and list is routed by key, by isVertical and by layoutMode, which records on
 * which side the map card sits.
 */
package app.launcher.card;

import app.display.DisplayInfo;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.display6.CarDisplayUtils;
import com.huawei.draleria.R;
import com.huawei.draleria.launcher.card.adapter.DrasaFenAdapter;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.launchercomponent.ILauncherComponent;
import com.huawei.draleria.launcher.mapwindowcard.BigMapCardView;
import com.huawei.hicar.launcher.mapwindowcard.MapFreeFormCardManager;
import com.huawei.draleria.launcher.mapwindowcard.MapCardPositionMgr;
import com.huawei.draleria.launcher.util.CardLayoutManager;
import com.huawei.draleria.launcher.util.LauncherSnapHelper;
import com.huawei.draleria.launcher.views.BaseViewPager;
import com.huawei.draleria.launcher.views.LauncherIndicator;
import app.utils.MapCardUtils;
import app.util3.DraleRiaLog;
import car.input.RockerUtils;
import com.huawei.draleria.common.anim.AnimManager;
import com.huawei.draleria.common.anim.animinterface.IAnimLayoutHelper;
import com.huawei.draleria.common.anim.animinterface.LaunchMode;
import com.huawei.draleria.common.carfocus.baseview.LauncherRecyclerView;
import com.huawei.draleria.common.layout.CarLayoutBaseAttrImpl;
import com.huawei.hicar.common.ui.motionblur.CardMotionBlurManager;
import com.huawei.draleria.launcher.card.CompactCardLayoutAttr;
import com.huawei.draleria.launcher.card.DrasaFenManager;

import java.util.List;
import java.util.Optional;
import com.huawei.hicar.common.ui.motionblur.BlurConstant$ClientType;

/**
 * Acts as launcher component (init, getView, destroy), page-change listener and animation layout
 * helper. It stays registered with AnimManager from init() until destroy().
 */
public class NewCardComponent implements ILauncherComponent, BaseViewPager.OnPageChangeListener, IAnimLayoutHelper {
    private static final String TAG = "NewCardComponent ";

    // Map card placed at the start side, card list after it.
    private static final int LEFT_DOCK_CARD = 1;

    // Card list placed at the start side, map card after it.
    private static final int NORMAL_CARD = 2;

    /**
     * Root of whichever layout init() inflated; applyLayoutMode only rearranges it when it is a
     * RelativeLayout.
     */
    private View rootView;

    private BigMapCardView mapCardView;

    private Context context;

    private LauncherRecyclerView cardList;

    /**
     * Looked up in parentView, not in rootView, so the indicator belongs to the surrounding page
     * and is only configured here.
     */
    private LauncherIndicator indicator = null;

    private DrasaFenAdapter cardAdapter = null;
    /**
     * Grid metrics (rows, columns, gaps, margins, area sizes, dock size) read by the decoration,
     * snap helper, sizing code, indicator and adapter.
     */
    private CompactCardLayoutAttr layoutConfig;
    /**
     * Starts as NORMAL_CARD, so applyLayoutMode does nothing when the cached position is also
     * NORMAL_CARD; the focus handlers branch on it too.
     */
    private int layoutMode = NORMAL_CARD;
    /**
     * Assigned in init() from CarDisplayUtils.isLandscape(). True selects the card_page layout
     * with a vertically scrolling, row-based list; false selects the other layout with a
     * horizontal, column-based list.
     */
    private boolean isVertical = true;
    private View parentView;

    public NewCardComponent(Context context, DisplayInfo displayInfo, View parentView) {
        this.context = context;
        this.parentView = parentView;
        // Metrics are derived from the display and initialised here, before init() or the adapter
        // read them.
        layoutConfig = new CompactCardLayoutAttr(new CarLayoutBaseAttrImpl(displayInfo));
        layoutConfig.init();
    }

    @Override
    public void init() {
        CardLayoutManager cardLayoutManager;
        // Each branch inflates its own layout and looks up that layout's own ids, then fixes one
        // dimension of the list and map card: height when the list scrolls horizontally, width
        // when it scrolls vertically.
        isVertical = CarDisplayUtils.isLandscape();
        if (!isVertical) {
            rootView = LayoutInflater.from(context).inflate(R.layout.launcher_card_layout_card_page_vertical, null);
            cardList = rootView.findViewById(R.id.launcher_card_list_vertical);
            mapCardView = rootView.findViewById(R.id.bigMapCardVertical);
            cardLayoutManager = new CardLayoutManager(context, layoutConfig, RecyclerView.HORIZONTAL);
            updateHeightLayout();
        } else {
            rootView = LayoutInflater.from(context).inflate(R.layout.launcher_card_layout_card_page, null);
            cardList = rootView.findViewById(R.id.launcher_card_list);
            mapCardView = rootView.findViewById(R.id.bigMapCard);
            cardLayoutManager = new CardLayoutManager(context, layoutConfig, RecyclerView.VERTICAL);
            updateWidthLayout();
        }
        cardLayoutManager.setScrollEnabled(false);
        cardList.setItemViewCacheSize(-1);
        // The list container itself takes no focus; the focus handlers below move focus onto child
        // views or call requestFocus on the list directly.
        cardList.setFocusable(false);
        addItemDecoration();
        // parentView must contain this id; otherwise indicator is null and the next calls on it
        // throw.
        indicator = parentView.findViewById(R.id.rv_horizontal_indicator);
        DraleRiaLog.info(TAG, "mLauncherCardIndicator = " + indicator);
        indicator.setIsCardIndicator(true);
        if (isVertical) {
            indicator.setIsVertical(true);
            cardList.setIsLandView(false);
        }
        cardLayoutManager.setItemPrefetchEnabled(false);
        // Page changes from the layout manager are reported straight to the indicator, not to this
        // component.
        cardLayoutManager.setPageChangeListener(indicator);
        // Order matters: setupIndicator sets base gravity and margins, then applyLayoutMode may
        // override them for LEFT_DOCK_CARD.
        setupIndicator();
        applyLayoutMode(MapCardPositionMgr.getInstance().getCachedPosition());
        cardList.setLayoutManager(cardLayoutManager);
        bindFocusListeners();
        LauncherSnapHelper snapHelper = new LauncherSnapHelper();
        // Snap step is one page: with rowNum 3, itemsAreaHeight 600 and rowGap 20, each snap
        // covers 3 items and 620 px, starting after topGap. The other branch uses columns, width
        // and startMargin the same way.
        if (isVertical) {
            snapHelper.setItemsPerPage(layoutConfig.getRowNum());
            snapHelper.setColumnSpacing(layoutConfig.getItemsAreaHeight() + layoutConfig.getRowGap());
            snapHelper.setStartOffset(layoutConfig.getTopGap());
        } else {
            snapHelper.setItemsPerPage(layoutConfig.getColumnNum());
            snapHelper.setColumnSpacing(layoutConfig.getItemsAreaWidth() + layoutConfig.getRowGap());
            snapHelper.setStartOffset(layoutConfig.getStartMargin());
        }
        snapHelper.attachToRecyclerView(cardList);
        // The adapter is attached last, once the layout manager, decoration and snap helper are in
        // place.
        setupCardAdapter(context);
        // The client type string must match the one used in destroy() so the same binding is
        // removed.
        CardMotionBlurManager.getInstance().bindView(cardList, BlurConstant$ClientType.LAUNCHER_CARD.toString());
        AnimManager.getInstance().addLayoutHelper(this);
    }

    @Override
    public void onPageScrollStateChanged(int scrollState) {
        // Scroll-state changes are ignored entirely until AnimManager reports its animations
        // ready.
        if (!AnimManager.getInstance().isAnimReady()) {
            return;
        }
        DraleRiaLog.info(TAG, "onPageScrollStateChanged. state=" + scrollState);
        // The map card is hidden only while free-form card mode is working and the list is not
        // idle; in every other case it is made visible again.
        if (mapCardView != null) {
            mapCardView.setVisibility((MapFreeFormCardManager.getInstance().isCardModeWorking() && scrollState
                    != RecyclerView.SCROLL_STATE_IDLE) ? View.INVISIBLE : View.VISIBLE);
        }
        // Passes true while dragging or settling and false once idle, so the abort state follows
        // the scroll state.
        MapFreeFormCardManager.getInstance().abortStartFreeForm(scrollState != RecyclerView.SCROLL_STATE_IDLE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only the new free-form style tracks page scrolling.
        if (!MapFreeFormCardManager.getInstance().isNewStyle()) {
            return;
        }
        // Each page counts as one full raw screen height upward: position 2, raw height 1080 and
        // offset 300 px give -2160 - 300 = -2460.
        int positionY = -position * CarDisplayUtils.getRawHeight() - positionOffsetPixels;
        MapFreeFormCardManager.getInstance().updateCardPosition(0, positionY);
    }

    /**
     * Runs when focus leaves the map card; isVertical picks between the layout-mode-aware handler
     * and the older one.
     */
    private boolean handleMapCardNextFocus(int code) {
        return isVertical ? handleCurrentPageKey(code) : handleLegacyFocus(code);
    }

    /**
     * Runs when focus leaves the card list; the handler chosen by isVertical decides where focus
     * goes next.
     */
    private boolean handleListNextFocus(int code) {
        return isVertical ? handleMapCardKey(code) : handleMapCardVerticalKey(code);
    }

    /**
     * Right and down move focus into the card list. Every key, moved or not, returns true.
     */
    private boolean handleLegacyFocus(int code) {
        if (code == KeyEvent.KEYCODE_DPAD_RIGHT
                || code == KeyEvent.KEYCODE_DPAD_DOWN) {
            cardList.requestFocus();
        }
        return true;
    }

    private void addItemDecoration() {
        cardList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect,
                                       @NonNull View view,
                                       @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                // Logs and leaves outRect untouched if any argument is null.
                if (outRect == null || view == null || parent == null || state == null) {
                    DraleRiaLog.warn(TAG, "getItemOffsets fail, params are null");
                    return;
                }
                // Adapter position decides where an item falls within its page of rowNum or
                // columnNum items.
                int position = parent.getChildAdapterPosition(view);
                if (isVertical) {
                    computeRowOffsets(outRect, view, position);
                } else {
                    computeColumnOffsets(outRect, view, position);
                }
            }
        });
    }

    /**
     * Spacing within a page of rowNum items, for example rowNum 3: position 0 gets topGap above
     * and rowGap below, 1 gets rowGap below, 2 gets endMargin below, and 3 starts the next page.
     * With rowNum 1 every item takes the first branch and never gets endMargin.
     */
    private void computeRowOffsets(@NonNull Rect outRect, @NonNull View view, int position) {
        // Hidden items take no space, except that the last slot of a page still keeps endMargin so
        // the page height stays aligned.
        if (view.getVisibility() == View.GONE) {
            if (position > 0 && layoutConfig.getRowNum() > 0 && (position + 1) % layoutConfig.getRowNum() == 0) {
                outRect.set(0, 0, 0, layoutConfig.getEndMargin());
            } else {
                outRect.set(0, 0, 0, 0);
            }
            return;
        }
        // This modulo runs before any rowNum > 0 check, so rowNum must be non-zero.
        if (position % layoutConfig.getRowNum() == 0) {
            outRect.set(0, layoutConfig.getTopGap(), 0, layoutConfig.getRowGap());
        } else if (position > 0 && layoutConfig.getRowNum() > 0 && (position + 1) % layoutConfig.getRowNum() == 0) {
            outRect.set(0, 0, 0, layoutConfig.getEndMargin());
        } else {
            outRect.set(0, 0, 0, layoutConfig.getRowGap());
        }
    }

    /**
     * Same scheme across columns, for example columnNum 4: position 0 gets startMargin on the left
     * and rowGap on the right, 1 and 2 get rowGap, 3 gets endMargin. Hidden items get no offsets
     * at all, and columnNum must be non-zero for the first modulo.
     */
    private void computeColumnOffsets(@NonNull Rect outRect, @NonNull View view, int position) {
        if (view.getVisibility() == View.GONE) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        if (position % layoutConfig.getColumnNum() == 0) {
            // Use row gap between cards.
            outRect.set(layoutConfig.getStartMargin(), 0, layoutConfig.getRowGap(), 0);
        } else if (position > 0 && layoutConfig.getColumnNum() > 0 && (position + 1) % layoutConfig.getColumnNum() == 0) {
            outRect.set(0, 0, layoutConfig.getEndMargin(), 0);
        } else {
            // Use row gap between cards.
            outRect.set(0, 0, layoutConfig.getRowGap(), 0);
        }
    }

    private void setupCardAdapter(Context context) {
        // The adapter also becomes the shared one in DrasaFenManager, which destroy() clears.
        cardAdapter = new DrasaFenAdapter(context, false);
        cardAdapter.setLayoutAttr(layoutConfig);
        cardList.setAdapter(cardAdapter);
        DrasaFenManager.getInstance().setAdapter(cardAdapter);
        // Cards are built once from the clients CardDataCenter holds at this moment.
        List<AbstractDrasaFenDataClient> dataList = CardDataCenter.getInstance().getAllClients();
        cardAdapter.createCards(dataList);
    }

    /**
     * Only FrameLayout parameters are adjusted. In landscape the indicator becomes a full-height
     * vertical strip at the left, just past the dock; otherwise it keeps its gravity and is lifted
     * above the dock by the bottom margin.
     */
    private void setupIndicator() {
        if (indicator.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) indicator.getLayoutParams();
            if (isVertical) {
                indicator.setOrientation(LinearLayout.VERTICAL);
                layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.card_layout_vertical_indicator_width);
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.leftMargin = layoutConfig.getDockSize() + context.getResources().getDimensionPixelSize(
                        R.dimen.launcher_indicator_margin);
                layoutParams.bottomMargin = 0;
            } else {
                layoutParams.bottomMargin = layoutConfig.getDockSize() + context.getResources().getDimensionPixelSize(
                        R.dimen.launcher_indicator_margin);
            }
            indicator.setLayoutParams(layoutParams);
        }
        // Padding is cleared in every case, including when the parameters are not FrameLayout
        // ones.
        indicator.setPadding(0, 0, 0, 0);
    }

    private void bindFocusListeners() {
        // The two listeners route by isVertical, so isVertical must be set before any key event
        // arrives.
        mapCardView.setOnNextFocusListener(this::handleMapCardNextFocus);
        cardList.setOnNextFocusListener(this::handleListNextFocus);
    }

    /**
     * Leaving the map card: left reaches the list's last focused view only in NORMAL_CARD, and
     * fails when there is none; right enters the list only in LEFT_DOCK_CARD.
     */
    private boolean handleCurrentPageKey(int key) {
        if (key == KeyEvent.KEYCODE_DPAD_LEFT && layoutMode == NORMAL_CARD) {
            Optional<View> view = cardList.getLastFocusView();
            if (view.isPresent()) {
                DraleRiaLog.info(TAG, "set current page left last.");
                view.get().requestFocus();
                return true;
            }
            return false;
        } else if (key == KeyEvent.KEYCODE_DPAD_RIGHT && layoutMode == LEFT_DOCK_CARD) {
            DraleRiaLog.info(TAG, "set current page right first");
            cardList.requestFocus();
            return true;
        }
        // Up and down return true without moving focus; any other key returns false.
        return key == KeyEvent.KEYCODE_DPAD_DOWN || key == KeyEvent.KEYCODE_DPAD_UP;
    }

    /**
     * Leaving the card list towards the map card, with the list on the start side in NORMAL_CARD
     * and on the end side in LEFT_DOCK_CARD.
     */
    private boolean handleMapCardKey(int key) {
        if (MapFreeFormCardManager.getInstance().isCardModeWorking()
                || mapCardView.getVisibility() != View.VISIBLE) {
            DraleRiaLog.info(TAG, "set BigMapCardView next focus. map free form is show");
            // With the free-form card working or the map card not visible, nothing gets focus, and
            // only right in LEFT_DOCK_CARD returns true.
            return key == KeyEvent.KEYCODE_DPAD_RIGHT && layoutMode == LEFT_DOCK_CARD;
        }
        View targetView = null;
        if (key == KeyEvent.KEYCODE_DPAD_LEFT && layoutMode == LEFT_DOCK_CARD) {
            DraleRiaLog.info(TAG, "set BigMapCardView left last");
            targetView = mapCardView.getLastFocusView().orElse(null);
        } else if (key == KeyEvent.KEYCODE_DPAD_RIGHT && layoutMode == LEFT_DOCK_CARD) {
            // Right in LEFT_DOCK_CARD returns true without moving focus, since the list is already
            // at the end side.
            return true;
        } else if (key == KeyEvent.KEYCODE_DPAD_RIGHT && layoutMode == NORMAL_CARD) {
            DraleRiaLog.info(TAG, "set BigMapCardView right fast");
            targetView = mapCardView.getFirstFocusView().orElse(null);
        }
        if (targetView != null) {
            targetView.requestFocus();
            return true;
        }
        return false;
    }

    /**
     * Used when isVertical is false.
     */
    private boolean handleMapCardVerticalKey(int key) {
        if (MapFreeFormCardManager.getInstance().isCardModeWorking()
                || mapCardView.getVisibility() != View.VISIBLE) {
            DraleRiaLog.info(TAG, "set BigMapCardView next focus. map free form is show");
            // With the map card unavailable, left is turned into a rocker move with DPAD_UP and
            // returns true; every other key returns false.
            if (key == KeyEvent.KEYCODE_DPAD_LEFT) {
                RockerUtils.moveRockerRight(KeyEvent.KEYCODE_DPAD_UP);
                return true;
            } else {
                return false;
            }
        }
        // If the map card has no last focused view, left or up falls through and ends up returning
        // false.
        if (key == KeyEvent.KEYCODE_DPAD_LEFT || key == KeyEvent.KEYCODE_DPAD_UP) {
            Optional<View> cardView = mapCardView.getLastFocusView();
            if (cardView.isPresent()) {
                DraleRiaLog.info(TAG, "set BigMapCardView top last");
                cardView.get().requestFocus();
                return true;
            }
        }
        // Right always calls the rocker with DPAD_DOWN and returns true.
        if (key == KeyEvent.KEYCODE_DPAD_RIGHT) {
            RockerUtils.moveRockerRight(KeyEvent.KEYCODE_DPAD_DOWN);
            return true;
        }
        return false;
    }

    /**
     * Fixes the list width to the items area and the map card width to the size MapCardUtils
     * reports. If no size is reported, the map card keeps its inflated width.
     */
    private void updateWidthLayout() {
        ViewGroup.LayoutParams layoutParams = cardList.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = layoutConfig.getItemsAreaWidth();
            cardList.setLayoutParams(layoutParams);
        }
        ViewGroup.LayoutParams mapLayoutParams = mapCardView.getLayoutParams();
        if (mapLayoutParams != null) {
            Optional<Rect> mapCardBounds = MapCardUtils.getMapCardSize(context);
            mapCardBounds.ifPresent(rect -> applyMapWidth(mapLayoutParams, rect));
        }
    }

    /**
     * Counterpart of updateWidthLayout for the horizontal list, fixing heights instead of widths.
     */
    private void updateHeightLayout() {
        ViewGroup.LayoutParams layoutParams = cardList.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = layoutConfig.getItemsAreaHeight();
            cardList.setLayoutParams(layoutParams);
        }
        ViewGroup.LayoutParams mapLayoutParams = mapCardView.getLayoutParams();
        if (mapLayoutParams != null) {
            Optional<Rect> mapCardBounds = MapCardUtils.getMapCardSize(context);
            mapCardBounds.ifPresent(rect -> applyMapHeight(mapLayoutParams, rect));
        }
    }

    @Override
    public int getType() {
        // Constant type id 0 for this component.
        return 0;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void update() {
    }

    /**
     * init() must have run first: cardAdapter is dereferenced without a null check, while cardList
     * is checked.
     */
    @Override
    public void destroy() {
        if (cardList != null) {
            CardMotionBlurManager.getInstance().unbindView(cardList, BlurConstant$ClientType.LAUNCHER_CARD.toString());
        }
        cardAdapter.release();
        DrasaFenManager.getInstance().clearAdapter();
        AnimManager.getInstance().removeLayoutHelper(this);
    }

    @Override
    public Optional<View> getAnimViewByPkgName(String pkg, int cardType) {
        // Looks up the item view for a package and card type inside cardList through the
        // getCardRecyclerItemView helper.
        return getCardRecyclerItemView(pkg, cardType, cardList);
    }

    @Override
    public LauncherIndicator getIndicator() {
        return indicator;
    }

    @Override
    public LaunchMode getMode() {
        return LaunchMode.CARD;
    }

    /**
     * A repeated mode is ignored. Views are only rearranged in landscape with a RelativeLayout
     * root; LEFT_DOCK_CARD moves the map card to the start side, and any other mode restores the
     * default.
     */
    private void applyLayoutMode(int mode) {
        if (mode == layoutMode) {
            return;
        }
        // layoutMode is stored before the orientation check, so the focus handlers use the new
        // mode even when the views are left unchanged.
        layoutMode = mode;
        if (isVertical) {
            if (rootView instanceof RelativeLayout) {
                if (mode == LEFT_DOCK_CARD) {
                    int rightPadding = context.getResources().getDimensionPixelSize(R.dimen.card_layout_margin);
                    ((RelativeLayout) rootView).setPaddingRelative(rightPadding, 0, 0, 0);
                    context.getResources().getDimensionPixelSize(R.dimen.card_layout_margin);
                    // The list drops both parent alignments and is anchored after bigMapCard, with
                    // a start margin and no end margin.
                    ViewGroup.LayoutParams cardLayoutParams = cardList.getLayoutParams();
                    if (cardLayoutParams instanceof RelativeLayout.LayoutParams) {
                        ((RelativeLayout.LayoutParams) cardLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_END, 0);
                        ((RelativeLayout.LayoutParams) cardLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_START, 0);
                        ((RelativeLayout.LayoutParams) cardLayoutParams).addRule(RelativeLayout.END_OF, R.id.bigMapCard);
                        int leftMargin = context.getResources().getDimensionPixelSize(R.dimen.card_layout_margin);
                        ((RelativeLayout.LayoutParams) cardLayoutParams).setMarginStart(leftMargin);
                        ((RelativeLayout.LayoutParams) cardLayoutParams).setMarginEnd(0);
                        cardList.setLayoutParams(cardLayoutParams);
                    }
                    // The map card is pinned to the parent's start and no longer placed after the
                    // list.
                    ViewGroup.LayoutParams mapCardLayoutParams = mapCardView.getLayoutParams();
                    if (mapCardLayoutParams instanceof RelativeLayout.LayoutParams) {
                        ((RelativeLayout.LayoutParams) mapCardLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_END, 0);
                        ((RelativeLayout.LayoutParams) mapCardLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_START);
                        ((RelativeLayout.LayoutParams) mapCardLayoutParams).addRule(RelativeLayout.END_OF, 0);
                        mapCardView.setLayoutParams(mapCardLayoutParams);
                    }
                    // The indicator moves to the right edge, vertically centered.
                    if (indicator.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) indicator.getLayoutParams();
                        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                        layoutParams.rightMargin = context.getResources().getDimensionPixelSize(
                                R.dimen.launcher_indicator_margin);
                        indicator.setLayoutParams(layoutParams);
                    }
                    return;
                }
                applyDefaultLayout();
            }
        }
    }

    /**
     * Puts the list at the parent's start with an end margin, and anchors the map card after
     * launcher_card_list. For the indicator, only the left margin is recomputed from the dock
     * size; its gravity is left as it was.
     */
    private void applyDefaultLayout() {
        ViewGroup.LayoutParams cardLayoutParams = cardList.getLayoutParams();
        if (cardLayoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) cardLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_END, 0);
            ((RelativeLayout.LayoutParams) cardLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_START);
            ((RelativeLayout.LayoutParams) cardLayoutParams).addRule(RelativeLayout.END_OF, 0);
            ((RelativeLayout.LayoutParams) cardLayoutParams).setMarginStart(0);
            int rightMargin = context.getResources().getDimensionPixelSize(R.dimen.card_layout_margin);
            ((RelativeLayout.LayoutParams) cardLayoutParams).setMarginEnd(rightMargin);
            cardList.setLayoutParams(cardLayoutParams);
        }
        ViewGroup.LayoutParams mapCardLayoutParams = mapCardView.getLayoutParams();
        if (mapCardLayoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) mapCardLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_END, 0);
            ((RelativeLayout.LayoutParams) mapCardLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_START, 0);
            ((RelativeLayout.LayoutParams) mapCardLayoutParams).addRule(RelativeLayout.END_OF, R.id.launcher_card_list);
            mapCardView.setLayoutParams(mapCardLayoutParams);
        }
        if (indicator.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams indicatorLayoutParams = (FrameLayout.LayoutParams) indicator.getLayoutParams();
            indicatorLayoutParams.leftMargin = layoutConfig.getDockSize() + context.getResources().getDimensionPixelSize(
                    R.dimen.launcher_indicator_margin);
            indicator.setLayoutParams(indicatorLayoutParams);
        }
    }

    /**
     * Only the width changes; setLayoutParams is called again so the new size is applied to
     * mapCardView.
     */
    private void applyMapWidth(ViewGroup.LayoutParams mapLayoutParams, Rect mapCardBounds) {
        mapLayoutParams.width = mapCardBounds.width();
        mapCardView.setLayoutParams(mapLayoutParams);
    }

    private void applyMapHeight(ViewGroup.LayoutParams mapLayoutParams, Rect mapCardBounds) {
        mapLayoutParams.height = mapCardBounds.height();
        mapCardView.setLayoutParams(mapLayoutParams);
    }
}
