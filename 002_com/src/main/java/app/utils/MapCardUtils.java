/*
 * Computes the screen rectangle left for the map window on the car display, after taking away the
 * compact card area, the dock and fixed margins. getMapCardSize chooses a layout by orientation.
 * It gets the card's width or height from getMapCardWidth or getMapCardHeight. Each of those
 * builds a fresh CompactCardLayoutAttr from the car display's real metrics through buildMapCard
 * and falls back to 0 when no car display is present. Nothing is cached, so every call reflects
 * the current display and dock size.
 */
package app.utils;

import app.display.DisplayInfo;
import app.display6.CarDisplayUtils;
import app.util3.DraleRiaLog;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;

import com.huawei.draleria.R;
import com.huawei.draleria.common.layout.CarLayoutBaseAttrImpl;
import com.huawei.draleria.launcher.card.CompactCardLayoutAttr;
import com.huawei.draleria.launcher.mapwindowcard.MapCardPositionMgr;
import com.huawei.draleria.systemui.dock.DockSizeManager;

import java.util.Optional;

/**
 * 地图卡片工具类
 */
public class MapCardUtils {
    private static final String LOG_TAG = "MapCardUtils";

    /**
     * 构建地图窗口类
     *
     * @return 紧凑型卡片
     */
    private static Optional<CompactCardLayoutAttr> buildMapCard() {
        // With no car display the caller gets empty, and the card dimension it asked for becomes
        // 0.
        Optional<Display> mapCardDisplay = CarDisplayUtils.getCarDisplay();
        if (!mapCardDisplay.isPresent()) {
            return Optional.empty();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        mapCardDisplay.get().getRealMetrics(metrics);
        DisplayInfo mapCardDisplayInfo = new DisplayInfo(metrics.widthPixels, metrics.heightPixels, metrics.density);
        CompactCardLayoutAttr compactCardLayoutAttr = new CompactCardLayoutAttr(
                new CarLayoutBaseAttrImpl(mapCardDisplayInfo));
        compactCardLayoutAttr.init();
        return Optional.of(compactCardLayoutAttr);
    }

    /**
     * 获取地图卡片尺寸
     *
     * @param context context
     * @return 地图卡片尺寸
     */
    public static Optional<Rect> getMapCardSize(Context context) {
        if (context == null) {
            DraleRiaLog.warn(LOG_TAG, "getMapCardSize: context is null.");
            return Optional.empty();
        }

        int spaceSize = context.getResources().getDimensionPixelSize(R.dimen.map_card_utils_space_size);
        int dockSize = DockSizeManager.getInstance().getDockSize();

        int mapLeft;
        // Top is the same single margin in both orientations; only left, right and bottom change.
        int mapTop = spaceSize;
        int mapRight;
        int mapBottom;

        // Landscape puts the card beside the map. Example: width 1920, height 720, space 16, dock
        // 100, card width 400 gives left 400+100+32=532, right 1904, bottom 704.
        if (CarDisplayUtils.isLandscape()) {
            int cardWidth = getMapCardWidth();
            mapLeft = cardWidth + dockSize + spaceSize * 2;
            mapRight = CarDisplayUtils.getRawWidth() - spaceSize;
            mapBottom = CarDisplayUtils.getRawHeight() - spaceSize;

            // When isPositionTop is true, the map starts right after the dock, and the card width
            // plus an extra margin is cut from the right instead; the same figures give left 116
            // and right 1488.
            if (MapCardPositionMgr.getInstance().isPositionTop()) {
                mapLeft = spaceSize + dockSize;
                mapRight = CarDisplayUtils.getRawWidth() - spaceSize * 2 - cardWidth;
            }
        } else {
            // Portrait stacks the card and dock below the map. Example: 1080x1920, dock 120, card
            // height 600, space 16 gives bottom 1920-120-600-32=1168.
            mapLeft = spaceSize;
            mapRight = CarDisplayUtils.getRawWidth() - spaceSize;
            mapBottom = CarDisplayUtils.getRawHeight() - dockSize - getMapCardHeight() - spaceSize * 2;
        }

        return Optional.of(new Rect(mapLeft, mapTop, mapRight, mapBottom));
    }

    private static int getMapCardHeight() {
        // Each call builds a new layout attribute; a result of 0 means the map rectangle is not
        // shrunk for the card.
        return buildMapCard().map(CompactCardLayoutAttr::getItemsAreaHeight).orElse(0);
    }

    private static int getMapCardWidth() {
        return buildMapCard().map(CompactCardLayoutAttr::getItemsAreaWidth).orElse(0);
    }

}
