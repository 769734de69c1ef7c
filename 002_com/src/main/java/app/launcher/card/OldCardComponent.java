/*
 * Builds the launcher's card page. init inflates a portrait or landscape layout and configures its
 * recycler view with a card layout manager, column snapping and per-column item offsets. It fills
 * a DrasaFenAdapter from every client in CardDataCenter and registers with the motion-blur
 * manager, the connection manager's display callbacks and AnimManager; destroy undoes these and
 * releases the adapter. The adapter's card-count callback switches between the recycler and an
 * empty-state container and records showCarRecycler, which onDisplayResume reads to decide whether
 * the recycler comes back. getView returns null until init has run.
 */
package app.launcher.card;

import app.display.DisplayInfo;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hicar.R;
import com.huawei.draleria.common.anim.AnimManager;
import com.huawei.draleria.common.anim.animinterface.IAnimLayoutHelper;
import com.huawei.draleria.common.anim.animinterface.LaunchMode;
import com.huawei.draleria.common.carfocus.baseview.LauncherRecyclerView;
import com.huawei.draleria.common.layout.CarLayoutBaseAttrImpl;
import com.huawei.hicar.common.ui.motionblur.CardMotionBlurManager;
import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;
import com.huawei.draleria.launcher.card.DrasaFenManager;
import com.huawei.draleria.launcher.card.adapter.DrasaFenAdapter;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.launchercomponent.ILauncherComponent;
import com.huawei.draleria.launcher.util.CardLayoutManager;
import com.huawei.draleria.launcher.util.LauncherSnapHelper;
import com.huawei.draleria.launcher.util.LauncherStatusManager;
import com.huawei.draleria.launcher.views.LauncherIndicator;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.connect.interfaces.DisplayStatusChangeCallback;

import app.display6.CarDisplayUtils;
import app.util3.DraleRiaLog;

import java.util.List;
import java.util.Optional;
import com.huawei.hicar.common.ui.motionblur.BlurConstant$ClientType;

/**
 * 卡片布局组件
 * 负责的卡片布局初始化，卡片item添加装饰等操作
 *
 */
public class OldCardComponent implements ILauncherComponent, DisplayStatusChangeCallback, IAnimLayoutHelper {
    private static final String TAG = "OldCardComponent ";

    /**
     * RecyclerView实例
     */
    private LauncherRecyclerView cardRecyclerView;

    /**
     * Context
     */
    private Context context;

    /**
     *Remote card main layout
     */
    private View rootView;

    /**
     * launcher view
     */
    private View launcherRootView;

    /**
     * 默认的卡片布局属性
     */
    private DefaultCardLayoutAttr layoutConfig;

    private DrasaFenAdapter adapter = null;

    /**
     * True only while the adapter reports cards; set by the count callback and reset by destroy.
     */
    private boolean showCarRecycler = false;

    private LauncherIndicator indicator = null;

    private View cardContainer;

    /**
     * Set in init before adjustIndicatorLayout reads it.
     */
    private int indicatorBottomMargin;

    /**
     * constructor
     */
    public OldCardComponent(Context context, DisplayInfo displayInfo, View launcherRootView) {
        this.context = context;
        this.launcherRootView = launcherRootView;
        // Layout attributes are derived from the display info once, here.
        this.layoutConfig = new DefaultCardLayoutAttr(new CarLayoutBaseAttrImpl(displayInfo));
        this.layoutConfig.init();
    }

    /**
     * Needs cardRecyclerView assigned first. The adapter is also published to DrasaFenManager, which
     * destroy clears.
     */
    private void setupAdapter(Context context) {
        adapter = new DrasaFenAdapter(context, true);
        cardRecyclerView.setAdapter(adapter);
        adapter.setAdapterCardStateListener(new CardStateListener());
        adapter.setLayoutAttr(layoutConfig);
        DrasaFenManager.getInstance().setAdapter(adapter);
        // Cards are created for the clients registered at this moment.
        List<AbstractDrasaFenDataClient> dataClientList = CardDataCenter.getInstance().getAllClients();
        adapter.createCards(dataClientList);
    }

    /**
     * Only FrameLayout params are adjusted. Both orientations span the raw display width.
     * Landscape lays the indicator out horizontally at the bottom centre, padded on the left by
     * the dock size. Portrait lifts it above the dock: a base margin of 20 plus a dock of 96 gives
     * a bottom margin of 116.
     */
    private void adjustIndicatorLayout(LauncherIndicator indicator) {
        ViewGroup.LayoutParams params = indicator.getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            ViewGroup.LayoutParams fparam = (FrameLayout.LayoutParams) params;
            fparam.width = CarDisplayUtils.getRawWidth();
            if (CarDisplayUtils.isLandscape()) {
                this.indicator.setOrientation(LinearLayout.HORIZONTAL);
                indicator.setPadding(layoutConfig.getDockSize(), 0, 0, 0);
                ((FrameLayout.LayoutParams) fparam).bottomMargin = indicatorBottomMargin;
                ((FrameLayout.LayoutParams) fparam).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                fparam.height = context.getResources().getDimensionPixelSize(R.dimen.douwn_pageindicator_height);
                ((FrameLayout.LayoutParams) fparam).leftMargin = 0;
            } else {
                ((FrameLayout.LayoutParams) fparam).bottomMargin = indicatorBottomMargin + layoutConfig.getDockSize();
            }
            indicator.setLayoutParams(fparam);
        } else {
            DraleRiaLog.warn(TAG, "mLauncherIndicator.getLayoutParams not FrameLayout.LayoutParams");
        }
    }

    @Override
    public void init() {
        // Orientation at init time picks both the layout and the recycler id to look up.
        if (!CarDisplayUtils.isLandscape()) {
            rootView = LayoutInflater.from(context).inflate(R.layout.launcher_card_layout, null);
            cardRecyclerView = rootView.findViewById(R.id.card_modes_recycler_view);
        } else {
            rootView = LayoutInflater.from(context).inflate(R.layout.launcher_horizontal_card_layout, null);
            cardRecyclerView = rootView.findViewById(R.id.horizontal_card_recycler_view);
        }
        // Returning here leaves the inflated view without adapter, indicator or any registration,
        // and getView still returns it.
        if (launcherRootView == null) {
            DraleRiaLog.warn(TAG, "launcherRootView IS NULL");
            return;
        }
        cardContainer = rootView.findViewById(R.id.empty_card_linearlayout);
        // 禁止RecyclerView预缓存
        cardRecyclerView.setItemViewCacheSize(0);
        cardRecyclerView.setFocusable(false);
        // item装饰
        addCardItemDecoration();

        // The indicator belongs to the launcher's root view, not to this component's layout.
        indicator = launcherRootView.findViewById(R.id.launcher_card_indicator);
        indicator.setIsVertical(false);
        DraleRiaLog.info(TAG, "mLauncherCardIndicator = " + indicator);
        indicator.setIsCardIndicator(true);
        // layout
        CardLayoutManager layoutManager = new CardLayoutManager(context, layoutConfig);
        // Page changes of the layout manager are reported to the indicator.
        layoutManager.setPageChangeListener(indicator);
        // With the zero view cache size above, no off-screen card views are kept or prepared
        // ahead.
        layoutManager.setItemPrefetchEnabled(false);
        cardRecyclerView.setLayoutManager(layoutManager);
        // 边界增加滑动属性
        LauncherSnapHelper launcherSnapHelper = new LauncherSnapHelper();
        // Snaps a page per column count; one column step is the items area width plus the row gap,
        // for example 300 plus 16 gives 316.
        launcherSnapHelper.setItemsPerPage(layoutConfig.getColumnNum());
        launcherSnapHelper.setColumnSpacing(layoutConfig.getItemsAreaWidth() + layoutConfig.getRowGap());
        launcherSnapHelper.setStartOffset(layoutConfig.getStartMargin());
        launcherSnapHelper.attachToRecyclerView(cardRecyclerView);
        // 初始化adapter
        setupAdapter(context);
        // 注册模糊
        CardMotionBlurManager.getInstance().bindView(cardRecyclerView, BlurConstant$ClientType.LAUNCHER_CARD.toString());
        // 添加display状态监听
        ConnectionManager.getInstance().addDisplayCallback(this);
        // 调整指示器LP
        indicatorBottomMargin = context.getResources().getDimensionPixelSize(R.dimen.launcher_indicator_bottom_margin);
        adjustIndicatorLayout(indicator);
        // Registered as a layout helper; destroy removes it.
        AnimManager.getInstance().addLayoutHelper(this);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void update() {
    }

    @Override
    public Optional<View> getAnimViewByPkgName(String pkgName, int id) {
        // Looks up the view in the card recycler through getCardRecyclerItemView.
        return getCardRecyclerItemView(pkgName, id, cardRecyclerView);
    }

    @Override
    public void onDisplayPause() {
        DraleRiaLog.info(TAG, "display pause, is show car recycler " + showCarRecycler);
        if (cardRecyclerView != null) {
            cardRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDisplayResume() {
        DraleRiaLog.info(TAG, "display resume, is show car recycler " + showCarRecycler);
        if (showCarRecycler && cardRecyclerView != null) {
            cardRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void destroy() {
        if (adapter != null) {
            adapter.release();
        }
        if (cardRecyclerView != null) {
            CardMotionBlurManager.getInstance().unbindView(cardRecyclerView, BlurConstant$ClientType.LAUNCHER_CARD.toString());
        }
        // Reset so that a later resume does not show the recycler.
        showCarRecycler = false;
        DrasaFenManager.getInstance().clearAdapter();
        ConnectionManager.getInstance().removeDisplayCallback(this);
        AnimManager.getInstance().removeLayoutHelper(this);
    }

    /**
     * Offsets depend on the column of each adapter position. With 3 columns, positions 0 and 3 get
     * the start margin on the left and the row gap on the right; 2 and 5 get no left offset and
     * the end margin on the right; 1 and 4 get no left offset and the row gap. With one column
     * every position takes the first case, while with 3 columns an unbound view's position of -1
     * falls to the middle case. Top and bottom gaps are the same for all positions.
     */
    private void addCardItemDecoration() {
        cardRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                    @NonNull RecyclerView.State state) {
                if (outRect == null || view == null || parent == null || state == null) {
                    DraleRiaLog.warn(TAG, "getItemOffsets fail, params are null");
                    return;
                }
                int position = parent.getChildAdapterPosition(view);
                DraleRiaLog.info(TAG, "getItemOffsets,position:" + position);
                if (position % layoutConfig.getColumnNum() == 0) {
                    outRect.set(layoutConfig.getStartMargin(), layoutConfig.getTopGap(), layoutConfig.getRowGap(),
                            layoutConfig.getBottomGap());
                } else if (position > 0 && layoutConfig.getColumnNum() > 0
                        && ((position + 1) % layoutConfig.getColumnNum()) == 0) {
                    outRect.set(0, layoutConfig.getTopGap(), layoutConfig.getEndMargin(), layoutConfig.getBottomGap());
                } else {
                    outRect.set(0, layoutConfig.getTopGap(), layoutConfig.getRowGap(), layoutConfig.getBottomGap());
                }
            }
        });
    }

    @Override
    public LauncherIndicator getIndicator() {
        return indicator;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public LaunchMode getMode() {
        return LaunchMode.CARD;
    }

    private class CardStateListener implements DrasaFenAdapter.AdapterCardStateListener {
        @Override
        public void onAdapterCardCountChange(boolean isEmpty) {
            DraleRiaLog.info(TAG, "onAdapterCardCountChange isEmpty:" + isEmpty);
            if (cardContainer != null) {
                cardContainer.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                cardContainer.findViewById(R.id.scrollview_container).setFocusable(isEmpty);
            }
            if (isEmpty && cardRecyclerView != null) {
                cardRecyclerView.removeAllViews();
            }
            showCarRecycler = !isEmpty;
            if (cardRecyclerView != null) {
                cardRecyclerView.setVisibility(showCarRecycler ? View.VISIBLE : View.GONE);
            }
            LauncherStatusManager.getInstance().setEnabled(isEmpty);
        }

        @Override
        public void onAdapterCardSmoothToFirst() {
            cardRecyclerView.smoothScrollToPosition(0);
            indicator.onCardCurrentPage(0);
        }
    }
}
