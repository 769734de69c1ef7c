/*
 * Hosts a grid of gallery cards inside a BaseGalleryActivity, choosing a themes layout or a
 * wallpaper layout from the gallery_type argument. onCreateView reads the arguments, picks three
 * or four columns from the raw display width and inflates the root view. onActivityCreated then
 * wires the grid, first the RecyclerView layout and spacing, then the adapter, and both rely on
 * rootView, columnCount, galleryType and scaleRate set earlier. Card data comes from
 * GalleryManager: the full config list for "carThemes", the favourite list otherwise.
 * onGalleryTypeChanged refreshes that data later without rebuilding the grid.
 */
package com.huawei.draleria.externalapps.gallery.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.display6.CarDisplayUtils;
import app.router.UiHelper;
import app.util3.DraleRiaLog;

import com.huawei.draleria.common.carfocus.baseview.BaseSubTabRecyclerView;
import com.huawei.draleria.deviceai.R;
import com.huawei.hicar.externalapps.gallery.GalleryManager;
import com.huawei.draleria.externalapps.gallery.bean.GalleryConfigInfo;
import com.huawei.draleria.systemui.dock.DockSizeManager;

import java.util.ArrayList;
import java.util.List;
import com.huawei.hicar.common.CommonUtil;

public class BaseGalleryFragment extends Fragment {
    private static final String TAG = "onlineTheme: BaseGalleryFragment ";

    /**
     * Scales the grid item width and is handed to the adapter for badge and stroke sizes; replaced
     * by the "scale_rate" argument whenever arguments exist.
     */
    private float scaleRate = 1.0f;
    private String galleryType = "carThemes";
    private BaseSubTabRecyclerView recyclerView;
    private int columnCount;
    private GalleryAdapter adapter;
    private View rootView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: setupAdapter returns early unless setupRecyclerView has already found the
        // RecyclerView in rootView.
        setupRecyclerView();
        setupAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int logicWidth = CarDisplayUtils.getRawWidth();
        // Only widths above 1100 get four columns, so 1100 itself gets three; GalleryAdapter's
        // view holder repeats this rule to size thumbnails, so the two must change together.
        columnCount = logicWidth > 1100 ? 4 : 3;
        if (getArguments() != null) {
            scaleRate = getArguments().getFloat("scale_rate");
            galleryType = getArguments().getString("gallery_type");
        }
        DraleRiaLog.info(TAG, "onCreateView mGalleryType = " + galleryType);
        int layoutResId = getLayoutResId();
        // A non-positive layout id yields a bare empty View as a placeholder.
        if (layoutResId <= 0) {
            return new View(getContext());
        }
        rootView = inflater.inflate(layoutResId, null);
        return rootView;
    }

    // 根据 galleryType 返回布局
    private int getLayoutResId() {
        if (TextUtils.equals(galleryType, "carThemes")) {
            return R.layout.gallery_fragment_theme;
        } else {
            return R.layout.gallery_fragment_wallpaper;
        }
    }

    private int getRecyclerViewId() {
        if (TextUtils.equals(galleryType, "carThemes")) {
            return R.id.rv_theme;
        } else {
            return R.id.rv_wallpaper;
        }
    }

    private void setupRecyclerView() {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof BaseGalleryActivity)) {
            DraleRiaLog.warn(TAG, "activity is null");
            return;
        }
        BaseGalleryActivity context = ((BaseGalleryActivity) activity);
        int leftRightMargin = context.getDimenPixelSize(R.dimen.theme_card_margin_horizontal);
        int topMargin = context.getDimenPixelSize(R.dimen.theme_card_margin_top);
        // The id comes from the same galleryType test as the layout, so it matches the view that
        // was inflated.
        recyclerView = rootView.findViewById(getRecyclerViewId());
        UiHelper.setMargins(recyclerView, leftRightMargin, topMargin, leftRightMargin, 0);
        // Guards the modulo and divisions by columnCount in the decoration below.
        if (columnCount == 0) {
            DraleRiaLog.warn(TAG, "column count is 0.");
            return;
        }
        GridLayoutManager layoutManage = new GridLayoutManager(activity, columnCount);
        recyclerView.setLayoutManager(layoutManage);
        recyclerView.setFocusableInTouchMode(false);
        int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                16,
                context.getResources().getDisplayMetrics()); // 内部间隔：16dp
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Splits the spacing so every item gives up the same total width while each gap
                // between neighbours is one full spacing: with spacing 32 px and 4 columns,
                // columns 0 to 3 get left/right of 0/24, 8/16, 16/8 and 24/0, so each gap is 24+8
                // or 16+16 = 32.
                int itemPosition = parent.getChildAdapterPosition(view);
                // 计算每个列的间距
                int column = itemPosition % columnCount;
                // 计算每列的左右间距
                outRect.left = spacing * column / columnCount;
                outRect.right = spacing - (column + 1) * spacing / columnCount;
                // 设置行间距
                if (itemPosition >= columnCount) {
                    outRect.top = spacing; // 第一行除外
                }
            }
        });
    }

    private void setupAdapter() {
        if (recyclerView == null) {
            DraleRiaLog.warn(TAG, "mRecyclerView is null");
            return;
        }
        FragmentActivity activity = getActivity();
        if (!(activity instanceof BaseGalleryActivity)) {
            DraleRiaLog.warn(TAG, "context is null");
            return;
        }
        BaseGalleryActivity context = (BaseGalleryActivity) activity;
        List<GalleryConfigInfo> galleryConfigs = getGalleryConfigs();
        // An empty list leaves the grid unfocusable.
        recyclerView.setFocusable(!CommonUtil.isCollectionEmpty(galleryConfigs));
        adapter = new GalleryAdapter(context, scaleRate, galleryConfigs, galleryType);
        recyclerView.setAdapter(adapter);
        int itemWidth = calculateItemWidth(((BaseGalleryActivity) activity));
        if (itemWidth <= 0) {
            DraleRiaLog.warn(TAG, "invalid item width.");
            return;
        }
        // The grid gets the column count and the item width scaled by scaleRate, e.g. 406 px at
        // 0.9 gives round(365.4) = 365.
        recyclerView.setGridSize(columnCount, Math.round(itemWidth * scaleRate));
    }

    private List<GalleryConfigInfo> getGalleryConfigs() {
        // Both lists are copied into a new ArrayList, so the adapter holds its own list and not
        // the manager's.
        return TextUtils.equals(galleryType, "carThemes")
                ? new ArrayList<>(GalleryManager.getInstance().getConfigList())
                : new ArrayList<>(GalleryManager.getInstance().getFavouriteList());
    }

    // 计算单个item的实际宽度（减去边距和间距）
    protected int calculateItemWidth(BaseGalleryActivity activity) {
        // Returning 0 makes setupAdapter treat the width as invalid and skip setGridSize.
        if (activity == null) {
            DraleRiaLog.warn(TAG, "activity is null");
            return 0;
        }

        // 1. 获取屏幕宽度
        int screenWidth = CarDisplayUtils.getRawWidth();

        // 2. 减去Dock宽度
        int dockWidth = CarDisplayUtils.isLandscape() ? DockSizeManager.getInstance()
                .getEffectiveDockSize() : 0;

        // 3. 减去RecyclerView左右总边距
        int recyclerMargin = activity.getDimenPixelSize(R.dimen.theme_card_margin_horizontal) * 2;

        // 4. 减去item之间的总间距
        int dividerSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                16,
                activity.getResources().getDisplayMetrics());
        // n columns have n - 1 gaps, the same total the item decoration hands out.
        int itemSpacing = dividerSpacing * (columnCount - 1);

        // 5. 计算单个item宽度
        int availableWidth =
                screenWidth - dockWidth - recyclerMargin - itemSpacing;
        // With a 1920 px screen, a 120 px dock in landscape, 40 px margins and 32 px spacing over
        // 4 columns: 1920 - 120 - 80 - 96 = 1624, and 1624 / 4 = 406.
        float width = (float) availableWidth / columnCount;
        return Math.round(width);
    }

    protected void onGalleryTypeChanged() {
        DraleRiaLog.info(TAG, "onGalleryTypeChanged mGalleryType = " + galleryType);
        // An existing adapter only gets the reloaded list; without one, the whole adapter setup
        // runs.
        if (adapter != null) {
            adapter.updateData(getGalleryConfigs());
        } else {
            setupAdapter();
        }
    }
}
