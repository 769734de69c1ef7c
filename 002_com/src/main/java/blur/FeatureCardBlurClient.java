/*
 * Gives the launcher's feature cards in a LauncherRecyclerView backgrounds cut from a blurred
 * wallpaper. The card area is cut from the wallpaper and blurred once, with the theme's style,
 * into blurredWallpaper; every card slice is then cropped from that image. There are two kinds of
 * slice: a fixed set of preloaded slices, rows times columns, shared with CardMotionBlurManager,
 * and live slices matched to each card's position on screen. Scroll, over-scroll, page-scroll and
 * adapter-change callbacks redo the live crops, so backgrounds follow cards as they move. In dock
 * layout slices are taken from x = 0 and clipped only vertically; otherwise both axes are clipped,
 * with the dock width taken off in landscape.
 */
package blur;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.common.carfocus.baseview.LauncherRecyclerView;
import com.huawei.hicar.common.ui.motionblur.AbstractBlurClient;
import com.huawei.hicar.common.ui.motionblur.CardMotionBlurManager;
import com.huawei.draleria.launcher.card.AbstractDrasaFenView;
import com.huawei.draleria.launcher.card.adapter.DrasaFenAdapter;
import com.huawei.draleria.launcher.card.DrasaFenData;
import com.huawei.draleria.launcher.mapwindowcard.MapCardPositionMgr;
import com.huawei.hicar.launcher.mapwindowcard.MapFreeFormCardManager;
import com.huawei.draleria.launcher.views.BaseViewPager;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.uikit.hwcommon.widget.HwOutLineLayout;
import com.huawei.uikit.hwrecyclerview.widget.HwOnOverScrollListener;

import app.display6.CarDisplayUtils;
import app.util3.DraleRiaLog;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.hicar.common.ui.motionblur.BlurConstant$ClientType;

public class FeatureCardBlurClient extends AbstractBlurClient implements BaseViewPager.OnPageChangeListener {
    /**
     * True only in landscape when the floating map window is supported; it selects cropTopBitmap,
     * which cuts full slices from x = 0 and clips only vertically.
     */
    private boolean isDockLayout;
    private boolean isMapWindowInvisible;
    private LauncherRecyclerView recyclerView;
    /**
     * The blurred card area that every slice is cropped from. Its origin is the card area's edge,
     * not the screen's, which is why cropWallpaper shifts coordinates by the dock size.
     */
    private Bitmap blurredWallpaper;
    /**
     * Guards registerListeners and unregisterListeners, so repeated binds do not add the scroll
     * listener or the adapter observer twice.
     */
    private boolean listenersRegistered = false;
    /**
     * Copy-on-write, so getPreloadBlurSize and the data observer can read the list while
     * preloadBlurBitmaps rebuilds it.
     */
    private final List<Bitmap> preloadBitmaps = new CopyOnWriteArrayList<>();
    private ScrollListener scrollListener = new ScrollListener();
    /**
     * On any adapter change it reuses the preloaded slices when their count equals rows × columns;
     * otherwise it redoes a live crop for every card.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (FeatureCardBlurClient.this.mLayoutAttr != null) {
                int draggableCardsCount = FeatureCardBlurClient.this.mLayoutAttr.getRowNum() * FeatureCardBlurClient.this.mLayoutAttr.getColumnNum();
                // A zero or negative grid size would make the modulo in updateCardBackgrounds
                // divide by zero, so it returns early.
                if (draggableCardsCount <= 0) {
                    return;
                }
                DraleRiaLog.info(":Blur FeatureCardClient: ", "data set changed");
                if (draggableCardsCount != FeatureCardBlurClient.this.preloadBitmaps.size()) {
                    FeatureCardBlurClient.this.updateAllCardBackgrounds();
                } else {
                    FeatureCardBlurClient.this.updateCardBackgrounds(draggableCardsCount);
                }
            }
        }
    };

    /**
     * Only a LauncherRecyclerView is accepted. The layout flags are recomputed on each bind before
     * updatePreAttrIfNeed re-blurs, so the blurred area matches the current mode.
     */
    @Override
    public void bindItemView(View itemView) {
        if (itemView instanceof LauncherRecyclerView) {
            this.recyclerView = (LauncherRecyclerView) itemView;
            registerListeners();
            this.isMapWindowInvisible = !MapFreeFormCardManager.getInstance().isFloatSupported();
            this.isDockLayout = CarDisplayUtils.isLandscape() && !this.isMapWindowInvisible;
            updatePreAttrIfNeed();
        }
    }

    @Override
    protected Optional<Bitmap> getViewWallPaper(Bitmap wallPaper) {
        if (wallPaper == null || wallPaper.isRecycled() || this.mLayoutAttr == null) {
            DraleRiaLog.warn(":Blur FeatureCardClient: ", "no need get card wallpaper.");
            return Optional.empty();
        }
        // Default portrait region: full width, from the top down to the dock, e.g. raw height 1080
        // minus a 120 dock gives 960 rows.
        int bitmapLeft = 0;
        int bitmapWidth = CarDisplayUtils.getRawWidth();
        int bitmapHeight = CarDisplayUtils.getRawHeight() - this.mLayoutAttr.getDockSize();
        if (CarDisplayUtils.isLandscape() && this.isMapWindowInvisible) {
            // Landscape without the floating map: everything right of the dock, full height.
            bitmapLeft = this.mLayoutAttr.getDockSize();
            bitmapWidth = CarDisplayUtils.getRawWidth() - this.mLayoutAttr.getDockSize();
            bitmapHeight = CarDisplayUtils.getRawHeight();
        } else if (CarDisplayUtils.isLandscape() && !this.isMapWindowInvisible) {
            // Landscape with the floating map: only the items area. With cached position 1 it sits
            // at the right edge, e.g. width 1920, end margin 40 and items width 600 give left
            // 1280; otherwise it starts after the dock plus the start margin.
            bitmapLeft = MapCardPositionMgr.getInstance().getCachedPosition() == 1 ? (CarDisplayUtils.getRawWidth() - this.mLayoutAttr.getEndMargin()) - this.mLayoutAttr.getItemsAreaWidth() : this.mLayoutAttr.getDockSize() + this.mLayoutAttr.getStartMargin();
            bitmapWidth = this.mLayoutAttr.getItemsAreaWidth();
            bitmapHeight = CarDisplayUtils.getRawHeight();
        }
        return createBitmap(wallPaper, bitmapLeft, 0, bitmapWidth, bitmapHeight);
    }

    @Override
    public void init() {
        // The flags are set before the base init and updatePreAttrIfNeed, so the crop in
        // getViewWallPaper uses the current mode.
        this.isMapWindowInvisible = !MapFreeFormCardManager.getInstance().isFloatSupported();
        this.isDockLayout = CarDisplayUtils.isLandscape() && !this.isMapWindowInvisible;
        super.init();
        updatePreAttrIfNeed();
    }

    @Override
    public void onThemeModeChanged(boolean darkMode) {
        updateBlurBitmap();
        updateAllCardBackgrounds();
    }

    @Override
    public void recycle() {
        super.recycle();
        // blurredWallpaper is recycled and nulled only when it is still live; each live preload
        // slice is then recycled and the list emptied.
        Bitmap bitmap = this.blurredWallpaper;
        if (!(bitmap == null || bitmap.isRecycled())) {
            this.blurredWallpaper.recycle();
            this.blurredWallpaper = null;
        }
        for (Bitmap preloadBitmap : this.preloadBitmaps) {
            if (!(preloadBitmap == null || preloadBitmap.isRecycled())) {
                preloadBitmap.recycle();
            }
        }
        this.preloadBitmaps.clear();
    }

    /**
     * Crops a live background at the card's current screen position. Cards that are not measured
     * yet (zero width or height) are skipped.
     */
    public void updateCardBackground(AbstractDrasaFenView view) {
        if (view == null) {
            DraleRiaLog.warn(":Blur FeatureCardClient: ", "view is null");
            return;
        }
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            DraleRiaLog.warn(":Blur FeatureCardClient: ", "invalid size");
            return;
        }
        int[] locations = new int[2];
        view.getLocationOnScreen(locations);
        int left = 0;
        // In dock layout only the vertical position picks the slice, so left stays 0.
        if (!this.isDockLayout) {
            left = locations[0];
        }
        int top = locations[1];
        Bitmap bitmap = cropWallpaper(left, top, width, height).orElse(null);
        if (bitmap != null && !bitmap.isRecycled()) {
            // The scale type is chosen from the same coordinates, so it matches how the slice was
            // clipped.
            view.updateBackground(bitmap, getScaleType(left, top, width, height));
        }
    }

    @Override
    public void unBindItemView(View itemView) {
        unregisterListeners();
        this.recyclerView = null;
    }

    @Override
    public void updateBlurEffect(Bitmap wallPaper) {
        super.updateBlurEffect(wallPaper);
        // Until the load task finishes, the wallpaper only reaches the base class; after that the
        // blur and all card backgrounds are rebuilt.
        if (!isLoadTaskFinish()) {
            DraleRiaLog.warn(":Blur FeatureCardClient: ", "launcher is not ready");
        } else {
            updateBlurBitmap();
            updateAllCardBackgrounds();
        }
    }

    @Override
    protected void updatePreAttrIfNeed() {
        // After the base refreshes layout attributes, the blur is rebuilt so the slices match the
        // new sizes.
        super.updatePreAttrIfNeed();
        updateBlurBitmap();
    }

    /**
     * Each update is posted twice, first to the list and then to the card, so it runs after
     * messages already queued on both; updateCardBackground still skips cards whose size is zero.
     */
    private void updateAllCardBackgrounds() {
        LauncherRecyclerView launcherRecyclerView = this.recyclerView;
        if (launcherRecyclerView != null && (launcherRecyclerView.getAdapter() instanceof DrasaFenAdapter)) {
            List<DrasaFenData> cardDataList = ((DrasaFenAdapter) this.recyclerView.getAdapter()).getCards();
            if (!CommonUtil.isCollectionEmpty(cardDataList)) {
                for (DrasaFenData cardData : cardDataList) {
                    if (cardData == null) {
                        continue;
                    }
                    AbstractDrasaFenView remoteView = cardData.getRemoteView();
                    if (remoteView == null) {
                        continue;
                    }
                    // Null card data and cards without a remote view are skipped.
                    this.recyclerView.post(() -> postCardBackgroundUpdate(remoteView));
                }
            }
        }
    }

    // Queues the background update on the card view itself.
    private void postCardBackgroundUpdate(AbstractDrasaFenView drasaFenView) {
        drasaFenView.post(() -> updateCardBackgroundSafely(drasaFenView));
    }

    private void updateCardBackgroundSafely(AbstractDrasaFenView drasaFenView) {
        updateCardBackground(drasaFenView);
    }

    /**
     * Cuts the card area, blurs it with the theme style set first, stores the result in
     * blurredWallpaper, then rebuilds the preloaded slices from it. It stops early if the builder
     * or the cut is missing.
     */
    private void updateBlurBitmap() {
        if (this.mBlurBuilder == null) {
            DraleRiaLog.warn(":Blur FeatureCardClient: ", "blur builder error.");
            return;
        }
        Bitmap bitmap = getViewWallPaper(getWallPaper().orElse(null)).orElse(null);
        if (bitmap == null || bitmap.isRecycled()) {
            DraleRiaLog.warn(":Blur FeatureCardClient: ", "input error.");
            return;
        }
        this.mBlurBuilder = this.mBlurBuilder.style(ThemeConfigManager.getInstance().isDarkMode() ? 1 : 0);
        this.blurredWallpaper = this.mBlurBuilder.blur(bitmap).orElse(null);
        preloadBlurBitmaps();
    }

    /**
     * Computes where grid slot index sits in screen coordinates and crops one items-area-sized
     * slice there.
     */
    private Bitmap getPreloadBitmap(int index) {
        int left;
        int top = this.mLayoutAttr.getTopGap();
        if (this.isDockLayout) {
            // Dock layout stacks slots vertically: top = startMargin + index × (topGap +
            // itemsAreaHeight), e.g. 20 + 2 × (16 + 300) = 652 for index 2.
            top = this.mLayoutAttr.getStartMargin() + (this.mLayoutAttr.getTopGap() * index) + (this.mLayoutAttr.getItemsAreaHeight() * index);
            left = 0;
        } else {
            // Otherwise slots run horizontally: left = startMargin + index × (rowGap +
            // itemsAreaWidth). In landscape the dock width is added here and removed again in
            // cropWallpaper.
            int cardLeft = this.mLayoutAttr.getStartMargin() + (this.mLayoutAttr.getRowGap() * index) + (this.mLayoutAttr.getItemsAreaWidth() * index);
            if (CarDisplayUtils.isLandscape()) {
                left = cardLeft + this.mLayoutAttr.getDockSize();
            } else {
                left = cardLeft;
            }
            if (MapFreeFormCardManager.getInstance().isFloatSupported()) {
                Rect rect = MapFreeFormCardManager.getInstance().getCardRectOptional().orElse(null);
                if (rect != null) {
                    // When the floating map card exists, slots start one topGap below its bottom
                    // edge instead of at topGap.
                    top = rect.bottom + this.mLayoutAttr.getTopGap();
                }
            }
        }
        return cropWallpaper(left, top, this.mLayoutAttr.getItemsAreaWidth(), this.mLayoutAttr.getItemsAreaHeight()).orElse(null);
    }

    /**
     * Rebuilds one slice per grid slot, rows × columns. Nothing is rebuilt until the theme config
     * has finished initializing.
     */
    private void preloadBlurBitmaps() {
        if (!ThemeConfigManager.getInstance().isInitCompleted()) {
            return;
        }
        if (this.mLayoutAttr == null) {
            return;
        }
        // Old slices are dropped, not recycled: card views may still show them until their
        // deferred background update.
        this.preloadBitmaps.clear();
        int preloadBlurNum = this.mLayoutAttr.getRowNum() * this.mLayoutAttr.getColumnNum();
        DraleRiaLog.warn(":Blur FeatureCardClient: ", "create preload blur. preloadBlurNum=" + preloadBlurNum);
        for (int i = 0; i < preloadBlurNum; i++) {
            Bitmap preloadBitmap = getPreloadBitmap(i);
            if (preloadBitmap == null || preloadBitmap.isRecycled()) {
                DraleRiaLog.warn(":Blur FeatureCardClient: ", "preload blur is null");
            } else {
                List<Bitmap> list = this.preloadBitmaps;
                if (list != null) {
                    list.add(preloadBitmap);
                }
            }
        }
        // CardMotionBlurManager is notified only when every slot produced a slice, e.g. all 4 for
        // a 2 × 2 grid.
        if (this.preloadBitmaps.size() == preloadBlurNum) {
            CardMotionBlurManager.getInstance().notifyBlurGenerated(BlurConstant$ClientType.LAUNCHER_CARD.name(), this.preloadBitmaps);
        }
    }

    /**
     * Converts screen coordinates to blurredWallpaper coordinates and picks the crop mode. In
     * non-dock landscape the blurred image starts at the dock edge, hence left minus dock size.
     */
    private Optional<Bitmap> cropWallpaper(int left, int top, int bitmapWidth, int bitmapHeight) {
        if (this.blurredWallpaper == null || this.blurredWallpaper.isRecycled() || this.mLayoutAttr == null) {
            DraleRiaLog.warn(":Blur FeatureCardClient: ", "some param is not ready");
            return Optional.empty();
        } else if (this.isDockLayout) {
            return cropTopBitmap(left, top, bitmapWidth, bitmapHeight);
        } else {
            if (!CarDisplayUtils.isLandscape()) {
                return cropBitmap(left, top, bitmapWidth, bitmapHeight);
            }
            return cropBitmap(left - this.mLayoutAttr.getDockSize(), top, bitmapWidth, bitmapHeight);
        }
    }

    private Optional<Bitmap> cropBitmap(int left, int top, int bitmapWidth, int bitmapHeight) {
        // The rectangle is accepted when its start lies inside the image and its far end reaches
        // past 0 on each axis; partial overhang is clipped by the getValid helpers.
        if (((left >= 0 || left + bitmapWidth >= 1) && left <= this.blurredWallpaper.getWidth() - 1) && ((top >= 0 || top + bitmapHeight >= 1) && top <= this.blurredWallpaper.getHeight() - 1)) {
            // Example: left -50, width 200 on a 1000-wide image gives left 0, width 150; left 900,
            // width 200 gives left 900, width 100.
            return createBitmap(this.blurredWallpaper, getValidLeft(left, bitmapWidth), getValidTop(top, bitmapHeight), getValidWidth(left, bitmapWidth), getValidHeight(top, bitmapHeight));
        }
        return Optional.empty();
    }

    private int getValidLeft(int left, int bitmapWidth) {
        // Moves the start to 0 only when the rectangle begins before 0 but reaches into the image;
        // otherwise left is kept as is.
        if (left >= 0 || left + bitmapWidth < 1) {
            return left;
        }
        return 0;
    }

    private int getValidTop(int top, int bitmapHeight) {
        if (top >= 0 || top + bitmapHeight < 1) {
            return top;
        }
        return 0;
    }

    private int getValidHeight(int top, int bitmapHeight) {
        // Start clipped: only the part from 0 remains, top + height rows.
        if (top < 0 && top + bitmapHeight >= 1) {
            return top + bitmapHeight;
        }
        // Fully inside, or starting past the end: the requested height is kept.
        if (top > this.blurredWallpaper.getHeight() - 1 || top + bitmapHeight < this.blurredWallpaper.getHeight()) {
            return bitmapHeight;
        }
        // Overruns the bottom edge: trimmed to the rows left below top.
        return this.blurredWallpaper.getHeight() - top;
    }

    private int getValidWidth(int left, int bitmapWidth) {
        // Same three cases as getValidHeight, for the horizontal axis.
        if (left < 0 && left + bitmapWidth >= 1) {
            return bitmapWidth + left;
        }
        if (left > this.blurredWallpaper.getWidth() - 1 || left + bitmapWidth < this.blurredWallpaper.getWidth()) {
            return bitmapWidth;
        }
        return this.blurredWallpaper.getWidth() - left;
    }

    /**
     * Dock-layout crop: always starts at x = 0 with the requested width and clips only vertically.
     * Example: top -100 and height 300 keep rows 0–200; a slice overrunning the bottom keeps
     * height − top rows.
     */
    private Optional<Bitmap> cropTopBitmap(int left, int top, int bitmapWidth, int bitmapHeight) {
        if (left < 0) {
            DraleRiaLog.warn(":Blur FeatureCardClient: ", "left can not below zero");
            return Optional.empty();
        } else if ((top < 0 && top + bitmapHeight < 1) || top > this.blurredWallpaper.getHeight() - 1) {
            return Optional.empty();
        } else {
            if (top < 0 && top + bitmapHeight >= 1) {
                return createBitmap(this.blurredWallpaper, 0, 0, bitmapWidth, top + bitmapHeight);
            }
            if (top > this.blurredWallpaper.getHeight() - 1 || top + bitmapHeight < this.blurredWallpaper.getHeight()) {
                return createBitmap(this.blurredWallpaper, 0, top, bitmapWidth, bitmapHeight);
            }
            Bitmap bitmap = this.blurredWallpaper;
            return createBitmap(bitmap, 0, top, bitmapWidth, bitmap.getHeight() - top);
        }
    }

    /**
     * Picks how a clipped slice fills the card. FIT_END is used when the start was cut off, so the
     * shortened image meets the card's far end; CENTER_CROP when nothing was clipped; FIT_START
     * when the far edge was cut.
     */
    private ImageView.ScaleType getScaleType(int left, int top, int width, int height) {
        if (CarDisplayUtils.isLandscape()) {
            // Moves left into blurred-image coordinates, matching cropWallpaper; dock layout only
            // looks at top.
            left -= this.mLayoutAttr.getDockSize();
        }
        if (this.isDockLayout) {
            if (top < 0 && top + height >= 1) {
                return ImageView.ScaleType.FIT_END;
            }
            if (top > this.blurredWallpaper.getHeight() - 1 || top + height < this.blurredWallpaper.getHeight()) {
                return ImageView.ScaleType.CENTER_CROP;
            }
            return ImageView.ScaleType.FIT_START;
        } else if ((left < 0 && left + width >= 1) || (top < 0 && top + height >= 1)) {
            return ImageView.ScaleType.FIT_END;
        } else {
            if ((left > this.blurredWallpaper.getWidth() - 1 || left + width < this.blurredWallpaper.getWidth()) && (top > this.blurredWallpaper.getHeight() - 1 || top + height < this.blurredWallpaper.getHeight())) {
                return ImageView.ScaleType.CENTER_CROP;
            }
            return ImageView.ScaleType.FIT_START;
        }
    }

    /**
     * Assigns preloaded slices by list position cycling through the grid, e.g. 4 slices and
     * position 5 use slice 1, always with CENTER_CROP.
     */
    private void updateCardBackgrounds(int draggableCardsCount) {
        LauncherRecyclerView launcherRecyclerView = this.recyclerView;
        if (launcherRecyclerView != null && (launcherRecyclerView.getAdapter() instanceof DrasaFenAdapter)) {
            List<DrasaFenData> cardDataList = ((DrasaFenAdapter) this.recyclerView.getAdapter()).getCards();
            if (!CommonUtil.isCollectionEmpty(cardDataList)) {
                for (int position = 0; position < cardDataList.size(); position++) {
                    DrasaFenData cardData = cardDataList.get(position);
                    if (cardData != null) {
                        AbstractDrasaFenView remoteView = cardData.getRemoteView();
                        if (remoteView != null) {
                            int index = position % draggableCardsCount;
                            // The bounds check covers a list that was cleared or only partly
                            // rebuilt.
                            if (index >= 0 && index < this.preloadBitmaps.size()) {
                                remoteView.updateBackground(this.preloadBitmaps.get(index), ImageView.ScaleType.CENTER_CROP);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Redoes live crops only for attached children, and only those that wrap an
     * AbstractDrasaFenView as their first child inside an HwOutLineLayout.
     */
    private void updateVisibleCards() {
        View child;
        LauncherRecyclerView launcherRecyclerView = this.recyclerView;
        if (launcherRecyclerView == null || launcherRecyclerView.getChildCount() <= 0) {
            DraleRiaLog.warn(":Blur FeatureCardClient: ", "invalid param");
            return;
        }
        for (int i = 0; i < this.recyclerView.getChildCount(); i++) {
            View item = this.recyclerView.getChildAt(i);
            if (item != null && (item instanceof HwOutLineLayout) && (child = ((HwOutLineLayout) item).getChildAt(0)) != null && (child instanceof AbstractDrasaFenView)) {
                updateCardBackground((AbstractDrasaFenView) child);
            }
        }
    }

    /**
     * The adapter observer is registered only if an adapter is already set at bind time, yet the
     * flag is set either way, so a later bind does not register it.
     */
    private void registerListeners() {
        LauncherRecyclerView launcherRecyclerView = this.recyclerView;
        if (launcherRecyclerView != null && !this.listenersRegistered) {
            if (this.scrollListener != null) {
                launcherRecyclerView.addOnScrollListener(this.scrollListener);
                this.recyclerView.addOverScrollListener(this.scrollListener);
            }
            if (!(this.recyclerView.getAdapter() == null || this.dataObserver == null)) {
                this.recyclerView.getAdapter().registerAdapterDataObserver(this.dataObserver);
            }
            this.listenersRegistered = true;
        }
    }

    private void unregisterListeners() {
        LauncherRecyclerView launcherRecyclerView = this.recyclerView;
        if (launcherRecyclerView != null && this.listenersRegistered) {
            if (this.scrollListener != null) {
                launcherRecyclerView.removeOnScrollListener(this.scrollListener);
                this.recyclerView.removeOverScrollListener(this.scrollListener);
            }
            if (!(this.recyclerView.getAdapter() == null || this.dataObserver == null)) {
                this.recyclerView.getAdapter().unregisterAdapterDataObserver(this.dataObserver);
            }
            this.listenersRegistered = false;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updateVisibleCards();
    }

    /**
     * Both scrolling and over-scrolling move cards, so each offset change redoes the visible
     * crops; the start and end callbacks need no work.
     */
    private class ScrollListener extends RecyclerView.OnScrollListener implements HwOnOverScrollListener {
        private ScrollListener() {
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateVisibleCards();
        }

        @Override
        public void onOverScrollStart() {
        }

        @Override
        public void onOverScrolled(float offset) {
            updateVisibleCards();
        }

        @Override
        public void onOverScrollEnd() {
        }
    }

    @Override
    public int getPreloadBlurSize() {
        // Counts the slices currently preloaded; this can be below rows × columns when some crops
        // failed.
        return this.preloadBitmaps.size();
    }
}
