/*
 * Stand-in for the maker platform's colour picker (huawei.android.hwcolorpicker.HwColorPicker): the
 * bitmap is sampled, its colours counted in coarse buckets; the most common bucket's mean is the
 * domain colour, from which lighter and darker variants are made, and the mean of all samples is
 * the merged colour.
 */
package huawei.android.hwcolorpicker;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class HwColorPicker {
    private static final int MAX_SAMPLES = 64;

    private HwColorPicker() {
    }

    /** Tells whether colours can be picked. */
    public static boolean isEnable() {
        return true;
    }

    /** Picks the colours of the bitmap. */
    public static PickedColor processBitmap(Bitmap bitmap) {
        return processBitmap(bitmap, ClientType.Default);
    }

    /** Picks the colours of the bitmap for the client type. */
    public static PickedColor processBitmap(Bitmap bitmap, ClientType clientType) {
        PickedColor picked = new PickedColor();
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return picked;
        }
        int stepX = Math.max(1, bitmap.getWidth() / MAX_SAMPLES);
        int stepY = Math.max(1, bitmap.getHeight() / MAX_SAMPLES);
        Map<Integer, long[]> buckets = new HashMap<>();
        long[] all = new long[4];
        for (int y = 0; y < bitmap.getHeight(); y += stepY) {
            for (int x = 0; x < bitmap.getWidth(); x += stepX) {
                int c = bitmap.getPixel(x, y);
                if (Color.alpha(c) < 0x20) {
                    continue;
                }
                int key = ((Color.red(c) >> 5) << 6) | ((Color.green(c) >> 5) << 3) | (Color.blue(c) >> 5);
                long[] sum = buckets.computeIfAbsent(key, k -> new long[4]);
                add(sum, c);
                add(all, c);
            }
        }
        if (all[3] == 0) {
            return picked;
        }
        long[] best = null;
        for (long[] sum : buckets.values()) {
            if (best == null || sum[3] > best[3]) {
                best = sum;
            }
        }
        int domain = mean(best);
        picked.put(ResultType.Domain, domain);
        picked.put(ResultType.DomainLight, scale(domain, 0.3f, true));
        picked.put(ResultType.DomainDarkC, scale(domain, 0.4f, false));
        picked.put(ResultType.MergedRgb1, mean(all));
        // No colour holding half of the samples: the merged colour stands for the image.
        picked.state = best[3] * 2 < all[3] ? 2 : 0;
        return picked;
    }

    private static void add(long[] sum, int c) {
        sum[0] += Color.red(c);
        sum[1] += Color.green(c);
        sum[2] += Color.blue(c);
        sum[3]++;
    }

    private static int mean(long[] sum) {
        return Color.rgb((int) (sum[0] / sum[3]), (int) (sum[1] / sum[3]), (int) (sum[2] / sum[3]));
    }

    private static int scale(int color, float amount, boolean isLighter) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = isLighter ? hsv[2] + (1f - hsv[2]) * amount : hsv[2] * (1f - amount);
        return Color.HSVToColor(hsv);
    }

    /** The colours that can be asked for. */
    public enum ResultType {
        Domain, DomainLight, DomainDarkC, MergedRgb1
    }

    /** The kinds of callers. */
    public enum ClientType {
        Default, Extend
    }

    /** The colours picked from a bitmap. */
    public static class PickedColor {
        private final Map<ResultType, Integer> colors = new EnumMap<>(ResultType.class);

        private int state = -1;

        void put(ResultType type, int color) {
            colors.put(type, color);
        }

        /** Returns the colour of the type, or transparent when none was picked. */
        public int get(ResultType type) {
            Integer color = colors.get(type);
            return color == null ? Color.TRANSPARENT : color;
        }

        /** -1 when no colour was picked, 2 when no colour rules the image, else 0. */
        public int getState() {
            return state;
        }
    }
}
