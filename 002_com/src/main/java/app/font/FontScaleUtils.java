/*
 * Reads the system font scale and derives from it a stepped level, threshold checks and a text
 * size with the system scaling removed. Every helper calls getFontScale again, so each result
 * follows the current setting rather than a stored value.
 */
package app.font;

import android.content.res.Configuration;
import android.os.RemoteException;
import android.util.TypedValue;
import android.widget.TextView;

import com.huawei.android.app.ActivityManagerEx;

import app.util3.DraleRiaLog;

/**
 * 获取字体大小
 */
public class FontScaleUtils {
    /**
     * A RemoteException is only logged, so callers get the fontScale of the unfilled Configuration
     * instead of an error.
     */
    public static float getFontScale() {
        Configuration configuration = new Configuration();
        try {
            configuration.updateFrom(ActivityManagerEx.getConfiguration());
        } catch (RemoteException unused) {
            DraleRiaLog.error("HugeFontUtils ", "Unable to retrieve font size");
        }
        return configuration.fontScale;
    }

    /**
     * 设置TextView文字大小，先去除系统字体缩放，再乘以指定比例
     *
     * @param textView 目标TextView
     * @param currentSize 缩放比例
     */
    public static void setScaledTextSize(TextView textView, float currentSize) {
        if (textView == null) {
            return;
        }
        // Undoes the system scale, then applies currentSize: 30px at scale 1.5 with currentSize
        // 1.2 gives 30 / 1.5 * 1.2 = 24px. A zero scale is treated as 1 so the division stays
        // finite.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize()
                / (Float.compare(getFontScale(), 0.0f) == 0 ? 1.0f : getFontScale()) * currentSize);
    }

    /**
     * 获取字体缩放等级
     *
     * @return float
     */
    public static float getFontScaleLevel() {
        float fontScale = getFontScale();
        // Snaps the scale down to 1.0, 1.75, 2.0 or 3.2; for example, 1.9 gives 1.75 and 3.5 gives
        // 3.2.
        return fontScale < 3.2f ? fontScale < 2.0f ? fontScale < 1.75f ? 1.0f : 1.75f : 2.0f : 3.2f;
    }

    /**
     * 判断字体缩放等级，不小于2返回true
     *
     * @return boolean
     */
    public static boolean isFontScaleAtLeast2() {
        return !(getFontScale() < 2.0f);
    }

    /**
     * 判断字体缩放等级，不小于1.75返回true
     *
     * @return boolean
     */
    public static boolean isFontScaleAtLeast175() {
        return !(getFontScale() < 1.75f);
    }

    /**
     * 判断字体缩放等级，不小于3.2返回true
     *
     * @return boolean
     */
    public static boolean isFontScaleAtLeast32() {
        return !(getFontScale() < 3.2f);
    }

    /**
     * 判断字体缩放等级，小于1.75返回true
     *
     * @return boolean
     */
    public static boolean isFontScaleBelow175() {
        return getFontScale() < 1.75f;
    }
}
