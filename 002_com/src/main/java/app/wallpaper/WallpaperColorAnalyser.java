/*
 * Chooses text color styles for drawing over a wallpaper. analyse shrinks the bitmap tenfold and
 * has WallpaperResolver compute an AnalyseResult. It then classifies that result and stores the
 * wallpaper type with primary and secondary styles. updateInvertedArea records the cells that need
 * the secondary style, based on the current primary color, so it belongs after analyse. colorAt
 * reads all of this state for each cell.
 */
package app.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Pair;

import app.util3.DraleRiaLog;

import huawei.android.hwcolorpicker.HwColorPicker;

import java.util.Optional;
import java.util.Set;

public class WallpaperColorAnalyser {
    /**
     * Type 4 is used until an analysis succeeds; the field is volatile, so reads from other
     * threads see the latest type.
     */
    private volatile int wallpaperType = 4;
    private TextColorStyle primaryColor = TextColorStyle.TRANSLUCENT_WHITE_DEFAULT;
    private TextColorStyle secondaryColor = TextColorStyle.WHITE;

    /**
     * Pairs of cell coordinates as returned by WallpaperResolver.findIconSlots; null until
     * updateInvertedArea runs.
     */
    private Set<Pair<Integer, Integer>> invertedArea;


    public TextColorStyle colorAt(int x, int y) {
        // Only types 1 and 3 consult the inverted area; types 2, 4 and 5 always use the primary
        // style.
        if (wallpaperType == 2 || wallpaperType == 4 || wallpaperType == 5) {
            return primaryColor;
        }
        if (invertedArea != null && invertedArea.contains(new Pair<>(x, y))) {
            return secondaryColor;
        } else {
            return primaryColor;
        }
    }

    /**
     * Type 4 and any unlisted type fall to the default. The secondary style changes only for types
     * 1 and 3, so for other types the earlier value stays. The type is stored after the styles are
     * set.
     */
    private void applyResult(AnalyseResult result, Bitmap fullRes) {
        int type = result.classifyWallpaper();
        DraleRiaLog.info("AnalyseWallpaperColor ", "wallpaperType: " + type);
        switch (type) {
            case 5:
                this.primaryColor = TextColorStyle.TRANSLUCENT_WHITE_LIGHT;
                break;
            case 3:
                this.primaryColor = TextColorStyle.OPAQUE_WHITE;
                this.secondaryColor = TextColorStyle.TRANSLUCENT_WHITE_ALT;
                break;
            case 2:
                this.primaryColor = TextColorStyle.TRANSLUCENT_WHITE;
                break;
            case 1:
                pickColors(fullRes);
                break;
            default:
                this.primaryColor = TextColorStyle.TRANSLUCENT_WHITE_DEFAULT;
                break;
        }
        wallpaperType = type;
    }

    /**
     * When the color picker is enabled, takes the dark and light dominant colors and reshapes
     * them; otherwise uses plain black and white.
     */
    private void pickColors(Bitmap fullRes) {
        if (HwColorPicker.isEnable()) {
            HwColorPicker.PickedColor result = HwColorPicker.processBitmap(fullRes);
            int primary = result.get(HwColorPicker.ResultType.DomainDarkC);
            int secondary = result.get(HwColorPicker.ResultType.DomainLight);

            // Gives a dark primary and a pale secondary: saturation 0.6 and 0.3, brightness 0.2
            // and 0.9.
            primary = adjustHsv(primary, 0.6f, 0.2f);
            secondary = adjustHsv(secondary, 0.3f, 0.9f);
            this.primaryColor = new TextColorStyle(primary);
            this.secondaryColor = new TextColorStyle(secondary);
        } else {
            this.primaryColor = TextColorStyle.BLACK;
            this.secondaryColor = TextColorStyle.WHITE;
        }
    }

    /**
     * Keeps the hue, replaces saturation only when it is already nonzero so grays stay gray, and
     * always replaces brightness; a mid gray with value 0.2 becomes RGB 51, 51, 51.
     */
    private int adjustHsv(int color, float sat, float value) {
        float[] result = new float[3];
        Color.colorToHSV(color, result);
        if (Float.compare(result[1], 0.0f) != 0) {
            result[1] = sat;
        }
        result[2] = value;
        return Color.HSVToColor(result);
    }

    private Optional<AnalyseResult> analyseBitmap(Bitmap fullRes, int sampleRatio) {
        if (fullRes == null) {
            return Optional.empty();
        }
        Bitmap sample = fullRes;
        // Integer division sets the new size, so 1920 x 720 at ratio 10 becomes 192 x 72.
        if (sampleRatio > 1) {
            int w = sample.getWidth();
            int h = sample.getHeight();
            sample = Bitmap.createScaledBitmap(sample, w / sampleRatio, h / sampleRatio, true);
        }
        return WallpaperResolver.analyzeWallpaper(sample);
    }

    public void analyse(Bitmap wallpaper) {
        Optional<AnalyseResult> analyseResultOptional = analyseBitmap(wallpaper, 10);
        if (!analyseResultOptional.isPresent()) {
            return;
        }
        DraleRiaLog.info("AnalyseWallpaperColor ", "analyseResult " + analyseResultOptional);
        // The color picker gets the full-resolution bitmap, not the sample.
        applyResult(analyseResultOptional.get(), wallpaper);
    }
    public int getWallpaperType() {
        return wallpaperType;
    }

    public void updateInvertedArea(Bitmap wallpaper) {
        // Uses the current primary color, so it reflects the last successful analyse call.
        invertedArea = WallpaperResolver.findIconSlots(wallpaper, primaryColor.getColor());
        DraleRiaLog.info("AnalyseWallpaperColor ", "need inverted color area:" + invertedArea);
    }
}
