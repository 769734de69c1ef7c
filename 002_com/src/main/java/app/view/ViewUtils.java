/*
 * View helpers for reading a button's text as a String, sizing a view from dimension resources
 * scaled by DensityUtils, and setting margins on views whose layout params support them.
 */
package app.view;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DimenRes;

import com.huawei.draleria.CarApplication;
import com.huawei.uikit.car.hwbutton.widget.HwButton;

import app.display3.DensityUtils;

/**
 * view工具类.
 *
 */
public class ViewUtils {
    /**
     * 获取文本
     *
     * @param view 视图
     * @return 文本
     */
    public static String getButtonText(View view) {
        // A null view, or any view that is not this button type, gives an empty string.
        if (!(view instanceof HwButton)) {
            return "";
        }
        HwButton buttonView = (HwButton) view;
        // Null or empty text also gives an empty string, so callers never receive null.
        return TextUtils.isEmpty(buttonView.getText()) ? ""
                : buttonView.getText().toString();
    }

    /**
     * 根据给定的宽和高参数调整View的大小
     *
     * @param view    需设置大小的view
     * @param widthId   宽度id
     * @param heightId  高度id
     * @param rawWidth  原始宽度
     * @param rawHeight 原始高度
     */
    public static void setViewSizeFromResources(View view, @DimenRes int widthId,
                                                @DimenRes int heightId, float rawWidth, float rawHeight) {
        if (view == null) {
            return;
        }
        // Both sizes are read as pixels from the app context's resources, not the view's own
        // context, and then passed through DensityUtils.adjustPixels with rawWidth and rawHeight.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = DensityUtils.adjustPixels(CarApplication.getAppContext().getResources()
                        .getDimensionPixelSize(widthId),
                rawWidth, rawHeight);
        params.height = DensityUtils.adjustPixels(CarApplication.getAppContext().getResources()
                        .getDimensionPixelSize(heightId),
                rawWidth, rawHeight);
        // Setting the same params object again asks the view to lay out with the new size.
        view.setLayoutParams(params);
    }

    /**
     * 设置视图的Margin属性
     *
     * @param view   需要设置Margin的view
     * @param left   left方向尺寸
     * @param top    top方向尺寸
     * @param right  right方向尺寸
     * @param bottom bottom方向尺寸
     */
    public static void setViewMargins(View view, int left, int top, int right, int bottom) {
        if (view == null) {
            return;
        }

        // Views whose params lack margins are left unchanged. setMargins edits the params in
        // place, so requestLayout is what makes the new margins take effect.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }
}
