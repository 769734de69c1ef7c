package com.huawei.voice.cs.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * The real size of the default display, system bars included.
 */
public class DisplayUtil {
    private DisplayUtil() {
    }

    public static int deviceHeightPixels(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    public static int deviceWidthPixels(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        Object manager = context.getSystemService(Context.WINDOW_SERVICE);
        if (manager instanceof WindowManager) {
            ((WindowManager) manager).getDefaultDisplay().getRealMetrics(metrics);
        } else {
            metrics.setTo(context.getResources().getDisplayMetrics());
        }
        return metrics;
    }
}
