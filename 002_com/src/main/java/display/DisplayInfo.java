package display;

import com.huawei.draleria.CarApplication;

import app.font.FontScaleUtils;

/**
 * Display facts that the phone's dialogs lay themselves out by.
 */
public final class DisplayInfo {
    private DisplayInfo() {
    }

    /**
     * Compact mode: the user's font is so large (1.75 and up) that dialogs drop their decoration.
     *
     * @return true in compact mode
     */
    public static boolean isCompactMode() {
        return FontScaleUtils.isFontScaleAtLeast175();
    }

    /**
     * Density scale of the phone's display.
     *
     * @return pixels per dp
     */
    public static float getDisplayScale() {
        return CarApplication.getAppContext().getResources().getDisplayMetrics().density;
    }
}
