/*
 * Provides shared setup for the voice info lists shown inside the voice mask. initList reads the
 * mask's root view and list parents, computes a fixed row height, and works out how many rows fit
 * in the mask. setupRecyclerView then gives a recycler view rounded clipping, bottom spacing under
 * each item, and a paging scroll manager sized to that row count. It relies on layoutManager and
 * itemsInPage from initList, so initList must run first. Page turns and page queries go to the
 * scroll manager, and each page change asks FloatWindowManager to refresh its chip list.
 */
package app.voicelist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.base.carfocus.BaseListRecyclerView;
import com.huawei.draleria.base.entity.AlmeDexScrollManager;
import com.huawei.draleria.base.entity.VoiceScrollLinearLayoutManager;
import com.huawei.draleria.R;
import com.huawei.draleria.voicemodule.VoiceEngine;
import com.huawei.draleria.voicemodule.ui.floatwindow.VoiceMaskManager;

import app.util3.DraleRiaLog;

import java.util.Optional;

import app.display6.DisplayMetricsUtils;

/**
 * Common info list view base class
 *
 */
public class BaseInfoList {
    protected View rootView;

    protected LinearLayout navParent;

    protected LinearLayout dialParent;

    protected LinearLayout videoParent;

    protected BaseListRecyclerView recyclerView;

    protected LinearLayoutManager layoutManager;

    protected View maskView;

    protected Context context;

    protected Resources resources;

    /**
     * Read through isReady. Because the field is volatile, a write on one thread is seen by
     * readers on other threads.
     */
    protected volatile boolean ready = false;

    protected int itemHeight;

    protected int itemMargin;

    protected AlmeDexScrollManager scrollManager = new AlmeDexScrollManager();

    /**
     * The number of rows per page, also passed to the scroll manager as its page size.
     */
    protected int itemsInPage;

    protected int visibleRows;

    BaseInfoList() {}

    /**
     * Init info list
     */
    protected void initList() {
        DraleRiaLog.info("BaseInfoList ", " init info list ");
        // The resources field must be set before calcItemHeight runs, because that method reads
        // the field, not its argument.
        context = VoiceEngine.getInstance().getCurrentContext();
        resources = context.getResources();
        rootView = VoiceMaskManager.getInstance().getRootView();
        // Returning early leaves the parents, layoutManager, itemHeight and itemsInPage at their
        // defaults.
        if (rootView == null) {
            DraleRiaLog.warn("BaseInfoList ", "Voice mask root view is null");
            return;
        }
        navParent = rootView.findViewById(R.id.infoListNav_parent);
        dialParent = rootView.findViewById(R.id.infoListDial_parent);
        videoParent = rootView.findViewById(R.id.infoListVideo_parent);
        layoutManager = new VoiceScrollLinearLayoutManager(context);
        maskView = rootView.findViewById(R.id.voice_mask);
        itemHeight = calcItemHeight(context);
        itemMargin = context.getResources().getDimensionPixelSize(R.dimen.info_list_margin);
        // This counts full rows plus one more when the leftover space is at least half a row. With
        // a 700 px mask and 160 px rows there are 4 full rows and 60 px left, so 4. With a 740 px
        // mask, 100 px are left, so 5.
        itemsInPage =
            VoiceMaskManager.getInstance().getMaskHeight() / itemHeight + getPartialItemOffset();
        DraleRiaLog.info("BaseInfoList ", " mItemInPage/mItemHeight: " + itemsInPage
            + "/" + itemHeight);
    }

    /**
     * Setup recycler view
     */
    protected void setupRecyclerView(Optional<BaseListRecyclerView> optional) {
        if (!optional.isPresent()) {
            DraleRiaLog.info("BaseInfoList ", " recyclerView is null ");
            return;
        }
        recyclerView = optional.get();
        // The outline uses the list's size at the time it is computed and a 16-pixel corner
        // radius. Clipping to the outline rounds the list's corners.
        ViewOutlineProvider provider =
                new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        if (outline != null) {
                            outline.setRoundRect(
                                    0,
                                    0,
                                    recyclerView.getWidth(),
                                    recyclerView.getHeight(),
                                    16.0F);
                        }
                    }
                };
        recyclerView.setFocusable(false);
        recyclerView.setOutlineProvider(provider);
        recyclerView.setClipToOutline(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(
            new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(
                    @NonNull Rect outRect,
                    @NonNull View view,
                    @NonNull RecyclerView parent,
                    @NonNull RecyclerView.State state) {
                    if (outRect == null) {
                        DraleRiaLog.warn("BaseInfoList ", "getItemOffsets fail, outRect are null");
                        return;
                    }
                    // Only a bottom gap of itemMargin is added, below every item including the
                    // last.
                    outRect.set(0, 0, 0, itemMargin);
                }
            });
        // The scroll manager pages through the list using the same layout manager attached above,
        // itemsInPage rows at a time.
        scrollManager.init(recyclerView, layoutManager, itemsInPage);
        scrollManager.setOnPageChangeListener(this::onPageChanged);
    }

    /**
     * On page change
     *
     * @param index index
     * @param scroll is scroll or not
     */
    private void onPageChanged(int index, boolean scroll) {
        DraleRiaLog.info(
            "BaseInfoList ", " onPageChange index = " + index
                + " totalPage = " + scrollManager.getPageCount());
        FloatWindowManager.getInstance().refreshChipList();
    }

    public int getCurrentPageNumber() {
        // The scroll manager's index is zero-based, so one is added to give a one-based page
        // number.
        return scrollManager.getCurrentPageIndex() + 1;
    }

    public int getCurrentPageItemCount() {
        return scrollManager.getCurrentPageItemCount();
    }

    public int getItemsInPage() {
        return itemsInPage;
    }

    public int getPageCount() {
        return scrollManager.getPageCount();
    }

    public int getVisibleRows() {
        return visibleRows;
    }

    public boolean isReady() {
        return ready;
    }

    public void turnToNextPage() {
        scrollManager.turnToNextPage();
    }

    public void turnToPreviousPage() {
        scrollManager.turnToPrePage();
    }

    /**
     * Height is 32 dp + 28 dp + twice the vertical padding + the list margin. At density 2 with 8
     * px padding and a 12 px margin, that gives 64 + 56 + 16 + 12 = 148 px. Because the margin is
     * included, itemsInPage accounts for the spacing.
     */
    private int calcItemHeight(Context context) {
        int height = 0;
        height += DisplayMetricsUtils.dpToPx(context, 32.0F);
        height += DisplayMetricsUtils.dpToPx(context, 28.0F);
        height += resources.getDimensionPixelSize(R.dimen.hwlistpattern_layout_padding_vertical) * 2;
        height += resources.getDimensionPixelSize(R.dimen.info_list_margin);
        return height;
    }

    private int getPartialItemOffset() {
        int fullItems = VoiceMaskManager.getInstance().getMaskHeight() / itemHeight;
        int leftHeight =
            VoiceMaskManager.getInstance().getMaskHeight() - fullItems * itemHeight;
        if (leftHeight >= itemHeight / 2) {
            return 1;
        }
        return 0;
    }
}
