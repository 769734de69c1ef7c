/*
 * Shows the user's favorite galleries as a three-column grid. onCreate inflates the layout and
 * sizes the close icons, title and grid once, and every onResume builds a new adapter from
 * GalleryManager's favorite list. The grid therefore shows the favorites as they stand at each
 * resume. The column count of 3 and the 15dp spacing are used in initViews, calculateItemWidth and
 * the adapter's cover sizing, so they must be changed together.
 */
package com.huawei.hicar.externalapps.gallery.ui;

import com.huawei.draleria.externalapps.gallery.ui.BaseGalleryActivity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.huawei.hicar.R;
import app.util3.DraleRiaLog;
import com.huawei.hicar.common.util.AppLaunchUtils;
import com.huawei.hicar.externalapps.gallery.GalleryManager;
import com.huawei.draleria.externalapps.gallery.bean.GalleryConfigInfo;
import com.huawei.hicar.systemui.dock.DockInfoManager;
import com.huawei.hicar.view.ViewUtils;

import java.util.List;
import com.huawei.hicar.common.CommonUtil;

/**
 * 显示收藏的画廊列表界面
 *
 */
public class GalleryFavoriteActivity extends BaseGalleryActivity {
    private static final String TAG = "onlineTheme: GalleryFavoriteActivity";

    private GalleryGridRecyclerView gridView;

    /**
     * Splits the row's free width by three: the window width minus the dock (only when the dock is
     * shown), both side paddings and twice 15dp. The dp value is truncated to int before it is
     * doubled. Example: window 1920, dock 160, side padding 50 and density 2 give (1920 - 160 -
     * 100 - 60) / 3 = 533.33, rounded to 533.
     */
    private int calculateItemWidth() {
        boolean isDockShown = AppLaunchUtils.isDockVisible();
        int dockWidth = isDockShown ? DockInfoManager.getInstance().getDockWidth() : 0;
        int sizePoint = AppLaunchUtils.getWindowWidth();
        int sidePadding = getDimen(R.dimen.view_dimen_25);
        int contentPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics()) * 2;
        return Math.round((sizePoint - dockWidth - sidePadding * 2 - contentPadding) / 3.0f);
    }

    private void loadFavorites() {
        List<GalleryConfigInfo> galleryConfigInfoList = GalleryManager.getInstance().getFavoriteGalleries();
        // An empty or null favorite list makes the grid unfocusable.
        gridView.setFocusable(!CommonUtil.isEmptyCollection(galleryConfigInfoList));
        GalleryFavoriteAdapter adapter = new GalleryFavoriteAdapter(this, scale,
                galleryConfigInfoList);
        // The adapter is set before the width check, so the favorites still show when the width is
        // invalid; only the grid size is left unchanged.
        gridView.setAdapter(adapter);
        int width = calculateItemWidth();
        // A window no wider than the dock plus the paddings gives zero or less, and then the
        // column count and item width set earlier stay in effect.
        if (width <= 0) {
            DraleRiaLog.warn(TAG, "invalid item width.");
            return;
        }
        // 每行3列，传入缩放后的元素宽度
        gridView.setGridSize(3, Math.round(width * scale));
    }

    private void initViews() {
        View crossImg = findViewById(R.id.image_cancel_icon);
        int crossSize = getDimen(R.dimen.gallery_top_bar_cancel_icon_size);
        ViewUtils.setViewSize(crossImg, crossSize, crossSize);

        View topBarCrossImg = findViewById(R.id.cancel_icon);
        int topBarCrossSize = getDimen(R.dimen.view_dimen_30);
        ViewUtils.setViewSize(topBarCrossImg, topBarCrossSize, topBarCrossSize);
        topBarCrossImg.setOnClickListener(this);

        // 设置title
        TextView titleText = findViewById(R.id.title);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenFloat(R.dimen.text_size_6_dp));
        ViewUtils.setViewSize(titleText, 0, getDimen(R.dimen.gallery_main_layout_margin_top));
        titleText.setText(getString(R.string.gallery_favorite_title));

        int paddingSide = getDimen(R.dimen.view_dimen_25);
        int paddingBottom = getDimen(R.dimen.margin_dp_30);
        gridView = findViewById(R.id.grid_view);
        ViewUtils.setMargins(gridView, paddingSide, paddingBottom, paddingSide, 0);
        // The 15dp gap between cells is the same amount that calculateItemWidth subtracts twice
        // from the row.
        int decoration = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        gridView.setLayoutManager(layoutManager);
        gridView.addItemDecoration(new SpacingItemDecoration(this, decoration));
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first, and a null view then stops here.
        super.onClick(view);
        if (view == null) {
            return;
        }

        // Only the top-bar cancel icon gets this listener in this class; the other cross image is
        // sized but not wired here.
        if (view.getId() == R.id.cancel_icon) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views; initData from the base class
        // runs in between.
        setContentView(R.layout.activity_gallery_favorite);
        initData();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateState(4);
        // Runs after updateState, so each return to this screen reads the favorites again.
        loadFavorites();
    }
}
