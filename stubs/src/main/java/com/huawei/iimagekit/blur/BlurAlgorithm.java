/*
 * Stand-in for the maker's image kit blur: a box blur run three times (close to a Gaussian blur),
 * on the CPU, whatever algorithm type is asked for.
 */
package com.huawei.iimagekit.blur;

import android.graphics.Bitmap;

/**
 * Blurs bitmaps.
 */
public class BlurAlgorithm {
    private static final int PASSES = 3;

    public BlurAlgorithm() {
    }

    public BlurAlgorithm(int algorithmType) {
    }

    /**
     * Blurs a bitmap into another of the same size.
     *
     * @param input source
     * @param output target, as large as the source
     * @param radius blur radius in pixels
     * @return 0, or -1 when the bitmaps don't fit
     */
    public int blur(Bitmap input, Bitmap output, int radius) {
        if (input == null || output == null || input.getWidth() != output.getWidth()
            || input.getHeight() != output.getHeight() || radius < 1) {
            return -1;
        }
        int width = input.getWidth();
        int height = input.getHeight();
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        input.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < PASSES; pass++) {
            boxBlur(pixels, buffer, width, height, radius, true);
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        output.setPixels(pixels, 0, width, 0, 0, width, height);
        return 0;
    }

    private static void boxBlur(int[] src, int[] dst, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0;
                int r = 0;
                int g = 0;
                int b = 0;
                int count = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = src[horizontal ? line * width + k : k * width + line];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    count++;
                }
                dst[horizontal ? line * width + i : i * width + line] =
                    (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
