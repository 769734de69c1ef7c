/*
 * Stand-in for the maker platform's blur (huawei.android.widget.effect.engine.HwBlurEngine): the
 * bitmap is scaled down, box-blurred with the radius and returned at the small size.
 */
package huawei.android.widget.effect.engine;

import android.graphics.Bitmap;

public class HwBlurEngine {
    private HwBlurEngine() {
    }

    /** Returns the bitmap blurred with the radius, after scaling it down by the factor. */
    public static Bitmap blur(Bitmap input, int radius, int downscale) {
        if (input == null) {
            return null;
        }
        int scale = Math.max(1, downscale);
        int width = Math.max(1, input.getWidth() / scale);
        int height = Math.max(1, input.getHeight() / scale);
        Bitmap small = Bitmap.createScaledBitmap(input, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int r = Math.max(0, radius);
        int[] pass = boxBlur(pixels, width, height, r, true);
        int[] result = boxBlur(pass, width, height, r, false);
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setPixels(result, 0, width, 0, 0, width, height);
        return out;
    }

    private static int[] boxBlur(int[] src, int width, int height, int radius, boolean isHorizontal) {
        int[] dst = new int[src.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                long a = 0;
                long red = 0;
                long green = 0;
                long blue = 0;
                int count = 0;
                for (int k = -radius; k <= radius; k++) {
                    int sx = isHorizontal ? x + k : x;
                    int sy = isHorizontal ? y : y + k;
                    if (sx < 0 || sy < 0 || sx >= width || sy >= height) {
                        continue;
                    }
                    int c = src[sy * width + sx];
                    a += c >>> 24;
                    red += (c >> 16) & 0xFF;
                    green += (c >> 8) & 0xFF;
                    blue += c & 0xFF;
                    count++;
                }
                dst[y * width + x] = (int) ((a / count) << 24 | (red / count) << 16 | (green / count) << 8
                        | (blue / count));
            }
        }
        return dst;
    }
}
