/*
 * Computes sRGB relative luminance from 0 to 255 channel values, contrast ratios between two
 * luminances, and an integer luma.
 */
package app.wallpaper;

import android.graphics.Color;

public class ContrastUtils {
    public static double contrastWithWhite(double luminance) {
        // White has luminance 1.0, so this is 1.05 / (luminance + 0.05); black gives 21.
        return contrastRatio(relativeLuminance(255, 255, 255), luminance);
    }

    public static double luminance(int color) {
        return relativeLuminance(Color.red(color), Color.green(color), Color.blue(color));
    }

    public static double relativeLuminance(float red, float green, float blue) {
        double r = linearize(red / 255.0);
        double g = linearize(green / 255.0);
        double b = linearize(blue / 255.0);
        return r * 0.2126 + g * 0.7152 + b * 0.0722;
    }

    public static double contrastRatio(double l1, double l2) {
        // Expects l1 to be the lighter value; reversed arguments give a ratio below 1.
        return (l1 + 0.05) / (l2 + 0.05);
    }

    private static double linearize(double channelValue) {
        return (channelValue <= 0.03928) ? (channelValue / 12.92) : Math.pow((channelValue + 0.055) / 1.055, 2.4);
    }

    public static int luma(int r, int g, int b) {
        return (int) (0.299f * r + 0.587f * g + 0.114f * b);
    }
}
