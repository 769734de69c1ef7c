/*
 * Measures a wallpaper bitmap for texture and brightness, and finds app-grid cells whose label
 * area contrasts poorly with a given text color. analyzeWallpaper reads the pixels once.
 * computeMetrics fills a gray matrix through accumulateColors while summing color, gray and
 * luminance, and a second pass then builds a gray histogram and mean squared deviations. The gray
 * matrix is passed to GlcmCalculator for four directions. findIconSlots rebuilds the grid layout
 * from the car display's real metrics and averages relative luminance over a box under each icon.
 * Every helper indexes the ARGB pixel array row-major as y * width + x.
 */
package app.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;

import com.huawei.draleria.common.layout.CarAppLayoutAttrImpl;
import com.huawei.draleria.common.layout.CarLayoutBaseAttr;
import com.huawei.draleria.common.layout.CarLayoutBaseAttrImpl;

import app.display.DisplayInfo;
import app.display6.CarDisplayUtils;
import app.util3.DraleRiaLog;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

public class WallpaperResolver {
    private static final String TAG = "WallpaperResolver";

    /**
     * Sums over the half-open box [left, right) by [top, bottom); the caller divides by the area.
     * The box must lie inside the bitmap, or the index leaves the array.
     */
    private static double sumLuminanceOfTextArea(int sourceWidth, int[] pixels, Region region) {
        double sumLuma = 0.0;
        for (int y = region.top; y < region.bottom; y++) {
            for (int x = region.left; x < region.right; x++) {
                int pixel = pixels[(y * sourceWidth) + x];
                int r = Color.red(pixel);
                int g = Color.green(pixel);
                int b = Color.blue(pixel);
                double luma = ContrastUtils.relativeLuminance(r, g, b);
                sumLuma += luma;
            }
        }
        return sumLuma;
    }

    /**
     * Returns empty only for a null bitmap.
     */
    public static Optional<AnalyseResult> analyzeWallpaper(Bitmap bitmap) {
        if (bitmap == null) {
            return Optional.empty();
        }

        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        int[] pixels = getPixels(bitmap);
        // Indexed [row][column] and filled as a side effect of computeMetrics, which therefore has
        // to run before the GLCM calls.
        int[][] graySample = new int[height][width];

        AnalyseSnapshot combined = computeMetrics(width, height, pixels, graySample);
        // The int argument selects a direction inside GlcmCalculator; results for 0, 2, 1 and 3
        // are passed to AnalyseResult in that order.
        AnalyseResult.GlcmFeatures rotV = GlcmCalculator.computeGlcmFeatures(graySample, 0);
        AnalyseResult.GlcmFeatures rotH = GlcmCalculator.computeGlcmFeatures(graySample, 2);
        AnalyseResult.GlcmFeatures rotLeft = GlcmCalculator.computeGlcmFeatures(graySample, 1);
        AnalyseResult.GlcmFeatures rotRight = GlcmCalculator.computeGlcmFeatures(graySample, 3);

        return Optional.of(
                new AnalyseResult(combined, rotV, rotH, rotLeft, rotRight));
    }

    // Shannon entropy (in bits) of the normalized gray-level histogram.
    private static double entropy(double[] hist, int totalPixels) {
        // Normalizes hist in place, so the array holds probabilities afterwards. Example: 4 pixels
        // split 2 and 2 between two bins give p = 0.5 each and 1 bit.
        for (int b = 0; b < 256; b++) {
            hist[b] = hist[b] / totalPixels;
        }
        double bits = 0.0;
        for (int b = 0; b < 256; b++) {
            // Empty bins are skipped because log(0) is negative infinity and 0 times that is NaN.
            if (Double.compare(hist[b], 0.0) != 0) {
                bits -= hist[b] * (Math.log(hist[b]) / Math.log(2.0));
            }
        }
        return bits;
    }

    // Mean squared deviation of each inner pixel from the mean of its 3x3 neighbourhood.
    private static double localVariance(int[][] gray, int totalPixels) {
        // Border rows and columns are skipped, so a 4x4 image yields 2x2 = 4 windows.
        int rows = gray.length;
        int cols = gray[0].length;
        int windowsCount = 0;
        double sumVar = 0.0;

        for (int r = 1; r < rows - 1; r++) {
            for (int c = 1; c < cols - 1; c++) {
                double sum3x3 = gray[r - 1][c - 1] + gray[r - 1][c] + gray[r - 1][c + 1]
                        + gray[r][c - 1] + gray[r][c] + gray[r][c + 1]
                        + gray[r + 1][c - 1] + gray[r + 1][c] + gray[r + 1][c + 1];
                double mean3x3 = sum3x3 / 9.0;
                // Example: a center of 90 among eight neighbours at 0 gives a mean of 10 and adds
                // 6400.
                sumVar += (gray[r][c] - mean3x3) * (gray[r][c] - mean3x3);
                windowsCount++;
            }
        }
        return sumVar / windowsCount;
    }

    /**
     * If reading fails, the array is still returned, with zeros wherever nothing was written, and
     * analysis goes on with those values.
     */
    private static int[] getPixels(Bitmap bitmap) {
        int scaledWidth = bitmap.getWidth();
        int scaledHeight = bitmap.getHeight();
        int[] pixels = new int[scaledWidth * scaledHeight];
        try {
            bitmap.getPixels(pixels, 0, scaledWidth, 0, 0, scaledWidth, scaledHeight);
        } catch (IllegalStateException | IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            DraleRiaLog.e(TAG, "getColorInfo:: get pixels from scaleBitmap exception: " + e.getMessage());
        }
        return pixels;
    }

    /**
     * First pass: sums the channels, gray and relative luminance, and writes each gray value into
     * gray for localVariance and the GLCM features.
     */
    private static ColorStats accumulateColors(int sourceWidth, int sourceHeight, int[] pixels, int[][] gray) {
        ColorStats stats = new ColorStats(0.0d, 0.0d, 0.0d, 0.0d, 0.0d);

        for (int y = 0; y < sourceHeight; y++) {
            for (int x = 0; x < sourceWidth; x++) {
                int idx = (y * sourceWidth) + x;
                int pixel = pixels[idx];
                int r = Color.red(pixel);
                int g = Color.green(pixel);
                int b = Color.blue(pixel);

                stats.sumR += (double) r;
                stats.sumG += (double) g;
                stats.sumB += (double) b;

                int grayValue = ContrastUtils.luma(r, g, b);
                stats.sumGray += (double) grayValue;
                gray[y][x] = grayValue;

                double luma = ContrastUtils.relativeLuminance(r, g, b);
                stats.sumLuminance += luma;
            }
        }

        return stats;
    }

    /**
     * The second loop needs the averages from the first pass, which is why the pixels are walked
     * twice.
     */
    private static AnalyseSnapshot computeMetrics(int sourceWidth, int sourceHeight, int[] pixels, int[][] grayData) {
        ColorStats stats = accumulateColors(sourceWidth, sourceHeight, pixels, grayData);

        int totalPixels = sourceWidth * sourceHeight;
        double averageGray = stats.sumGray / (double) totalPixels;
        double averageR = stats.sumR / (double) totalPixels;
        double averageG = stats.sumG / (double) totalPixels;
        double averageB = stats.sumB / (double) totalPixels;

        double[] hist = new double[256];
        // Accumulated as float; the mean squared deviations are truncated to int when stored.
        float colorMsd = 0.0F;
        float grayMsd = 0.0F;
        float edgePixels = 0.0F;
        for (int y = 0; y < sourceHeight; y++) {
            for (int x = 0; x < sourceWidth; x++) {
                int idx = (y * sourceWidth) + x;
                int pixel = pixels[idx];
                int r = Color.red(pixel);
                int g = Color.green(pixel);
                int b = Color.blue(pixel);
                // Example: pixel (255, 0, 0) against averages (85, 85, 85) adds 170² + 85² + 85² =
                // 43350.
                colorMsd += (float) (Math.pow((double) r - averageR, 2.0) + Math.pow((double) g - averageG, 2.0)
                        + Math.pow((double) b - averageB, 2.0));

                int grayValue = ContrastUtils.luma(r, g, b);
                // Counts pixels whose gray value is exactly 0; their share of all pixels is stored
                // as the edge ratio.
                if (grayValue == 0) {
                    edgePixels += 1.0F;
                }
                // Luma must stay within 0..255 here, since it indexes the 256-bin histogram.
                hist[grayValue] = hist[grayValue] + 1.0;

                grayMsd += (float) Math.pow((double) grayValue - averageGray, 2.0);
            }
        }
        // After this call hist holds probabilities, not counts.
        double entropy = entropy(hist, totalPixels);
        double consistency = localVariance(grayData, totalPixels);
        double averageLuminance = stats.sumLuminance / (double) totalPixels;
        double avgContrast = ContrastUtils.contrastWithWhite(averageLuminance);
        return new AnalyseSnapshot.Builder().setColorMsd((int) (colorMsd / (float) totalPixels))
                .setGrayMsd((int) (grayMsd / (float) totalPixels))
                .setEdgeRadio(edgePixels / (float) totalPixels).setInfoEntropy(entropy)
                .setConsistency(consistency).setAvgContrast(avgContrast)
                .setGrayAvg(averageGray).build();
    }

    /**
     * Pixel box with exclusive right and bottom edges, as read by sumLuminanceOfTextArea.
     */
    private static class Region {
        int left;
        int right;
        int top;
        int bottom;

        Region(int left, int right, int top, int bottom) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }
    }

    /**
     * Running sums that accumulateColors updates directly through the fields.
     */
    private static class ColorStats {
        double sumR;
        double sumG;
        double sumB;
        double sumGray;
        double sumLuminance;

        ColorStats(double sumR, double sumG, double sumB, double sumGray, double sumLuminance) {
            this.sumR = sumR;
            this.sumG = sumG;
            this.sumB = sumB;
            this.sumGray = sumGray;
            this.sumLuminance = sumLuminance;
        }
    }

    // Returns the (column, row) cells of the app grid whose label area has a contrast ratio
    // below 5 against the given color.
    public static Set<Pair<Integer, Integer>> findIconSlots(Bitmap rt, int systemNormalMaxMinContrastColor) {
        // Without a car display or a bitmap no cell is checked, and the empty set is returned the
        // same as when every cell passes.
        Optional<Display> displayOpt = CarDisplayUtils.getCarDisplay();
        if (!displayOpt.isPresent() || rt == null) {
            return new HashSet<>();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        displayOpt.get().getRealMetrics(metrics);
        DisplayInfo carDisplayInfo =
                new DisplayInfo(metrics.widthPixels, metrics.heightPixels, metrics.density);
        CarAppLayoutAttrImpl layoutAttr =
                new CarAppLayoutAttrImpl(new CarLayoutBaseAttrImpl(carDisplayInfo));
        layoutAttr.init();

        // With the dock on the left the grid shifts right by the dock size; otherwise the offset
        // is 0.
        int startMarginOffset = layoutAttr.getDockPosition() == CarLayoutBaseAttr.DockPosition.LEFT
                ? layoutAttr.getDockSize()
                : 0;
        int textMargin = layoutAttr.getAppNameTextMarginTop();
        int topOffset = layoutAttr.getTopMargin() + layoutAttr.getStatusBarHeight();
        int leftMargin = layoutAttr.getStartMargin() + startMarginOffset;
        int rowGap = layoutAttr.getRowGap();
        int gutterSize = layoutAttr.getGutterSize();
        int itemHeight = layoutAttr.getItemHeight();
        int itemWidth = layoutAttr.getItemWidth();
        int iconSize = layoutAttr.getIconSize();
        double contrastNorm = ContrastUtils.luminance(systemNormalMaxMinContrastColor);
        Set<Pair<Integer, Integer>> setRt = new HashSet<>();
        for (int y = 0; y < layoutAttr.getRowNum(); y++) {
            for (int x = 0; x < layoutAttr.getColumnNum(); x++) {
                // The sample box starts below the icon and the text margin, ends at the cell
                // bottom, and is half an icon wide and centered in the cell. Example: itemWidth
                // 200, iconSize 100, gutter 20 and leftMargin 30 give left = 220 + 75 + 30 = 325
                // and right 375 for column 1.
                int itemTop = (itemHeight + rowGap) * y + topOffset;
                int top = itemTop + iconSize + textMargin;
                int bottom = itemTop + itemHeight;
                int width = iconSize / 2;
                int left = (itemWidth + gutterSize) * x + (itemWidth - width) / 2 + leftMargin;
                int right = left + width;
                int[] pixels = getPixels(rt);

                // Coordinates come from the display metrics, not the bitmap size, so the bitmap
                // has to cover the whole grid.
                double imageLuminance =
                        sumLuminanceOfTextArea(rt.getWidth(), pixels, new Region(left, right, top, bottom))
                                / ((right - left) * (bottom - top));
                // The brighter of the two luminances is always passed to contrastRatio first.
                boolean needApplyMaxMinContrastColor = contrastNorm < imageLuminance;
                double ratio = needApplyMaxMinContrastColor
                        ? ContrastUtils.contrastRatio(imageLuminance, contrastNorm)
                        : ContrastUtils.contrastRatio(contrastNorm, imageLuminance);
                if (ratio < 5.0) {
                    // Keys are (column, row), so x comes first.
                    setRt.add(new Pair<>(x, y));
                }
            }
        }
        return setRt;
    }
}
