/*
 * Extends ErrorResponse with car display metrics that CarDisplayClient.query fills through
 * setDisplayInfo; toBundle adds them as int entries to the base class's Bundle.
 */
package app.display5;

import android.os.Bundle;

import app.capability.callback.ErrorResponse;

public class DisplayInfoResponse extends ErrorResponse {
    private int widthPixels;

    private int heightPixels;

    private int dpi;

    /**
     * 0 means the dock is on the left and 1 means it is not; setDisplayInfo derives this from its
     * boolean.
     */
    private int dockPosition = 0;

    private int dockSizePixels;

    private int statusBarHeightPixels;

    public DisplayInfoResponse(int code, String message) {
        super(code, message);
    }

    public void setDisplayInfo(Size displaySize, int density,
            boolean isDockLeft, int dockSize, int statusBarHeight) {
        // A null size stores 0 for both width and height instead of failing.
        if (displaySize == null) {
            widthPixels = 0;
            heightPixels = 0;
        } else {
            widthPixels = displaySize.getWidth();
            heightPixels = displaySize.getHeight();
        }
        dpi = density;
        dockPosition = isDockLeft ? 0 : 1;
        dockSizePixels = dockSize;
        statusBarHeightPixels = statusBarHeight;
    }

    @Override
    public Bundle toBundle() {
        // The receiving app reads these keys by name, each spelled as its field.
        Bundle bundle = super.toBundle();
        bundle.putInt("widthPixels", widthPixels);
        bundle.putInt("heightPixels", heightPixels);
        bundle.putInt("dpi", dpi);
        bundle.putInt("dockPosition", dockPosition);
        bundle.putInt("dockSizePixels", dockSizePixels);
        bundle.putInt("statusBarHeightPixels", statusBarHeightPixels);
        return bundle;
    }

    /**
     * Width and height pair in pixels, used as the size input to setDisplayInfo.
     */
    public static class Size {
        private int width;

        private int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }
}
