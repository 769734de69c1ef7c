/*
 * Base row container for the weather templates. At construction it turns a set of dimension
 * resources into scaled pixel sizes and builds the layout parameters for its children. It also has
 * helpers that fit text to one line. Subclasses read the package-private sizes, count and
 * layoutParams, and override initLayoutParams and bindData. Both constructor paths call initDimens
 * before initLayoutParams, so an override already sees the scaled sizes. Unifying text size is
 * posted to the view's queue, and then one shared size is forced on a whole group of text views.
 */
package com.huawei.draleria.externalapps.weather.ui.layout.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.annotation.DimenRes;

import com.huawei.draleria.common.carfocus.baseview.BaseLinearLayout;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.externalapps.weather.bean.WeatherDataBean;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

import java.util.List;

import app.display6.CarDisplayUtils;

/**
 * 天气模版视图 ViewGroup 基类
 */
public class BaseWeatherLayout extends BaseLinearLayout {
    /**
     * 天气模版视图 宽度
     */
    int width;

    /**
     * 自动调节字体的最小字号
     */
    private int autoTextMinSize;

    /**
     * 天气模版视图显示数目
     */
    int count;

    float body2TextSize;

    float body3TextSize;

    int spacing;

    int doubleSpacing;

    int horizontalPadding;

    int tripleSpacing;

    int quadrupleSpacing;

    int sideMargin;

    int bottomMargin;

    int hourIconSize;

    int hourIconMargin;

    /**
     * 容器视图 复用的视图 布局参数
     */
    ViewGroup.LayoutParams layoutParams;

    /**
     * Multiplier passed to every dimension lookup; the XML constructors keep 1.0, so they use
     * unscaled sizes.
     */
    float scale = 1.0f;

    /**
     * 构造
     *
     * @param context 上下文
     */
    public BaseWeatherLayout(Context context) {
        this(context, null);
    }

    /**
     * 构造
     *
     * @param context 上下文
     * @param attrs 属性
     */
    public BaseWeatherLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造
     *
     * @param context 上下文
     * @param attrs 属性
     * @param defStyleAttr 风格属性
     */
    public BaseWeatherLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initLayoutParams can be overridden and is called from this constructor, so a subclass
        // override runs before the subclass's own field initializers and constructor body.
        initDimens();
        initLayoutParams();
    }

    /**
     * 构造
     *
     * @param context 上下文
     * @param count 显示视图数目
     * @param width 天气模版视图宽度
     * @param scale 数值放大倍率
     */
    public BaseWeatherLayout(Context context, int count, int width, float scale) {
        super(context);
        // The fields are assigned before the init calls, which read scale and width; on the XML
        // paths count and width stay 0, so layoutParams gets width 0.
        this.count = count;
        this.width = width;
        this.scale = scale;
        initDimens();
        initLayoutParams();
    }

    void initDimens() {
        body2TextSize = getDimenFloat(R.dimen.emui_text_size_body2);
        body3TextSize = getDimenFloat(R.dimen.emui_text_size_body3);
        autoTextMinSize = getDimenPixel(R.dimen.hos_text_size_caption);
        spacing = getDimenPixel(R.dimen.common_small_text_margin);
        doubleSpacing = 2 * spacing;
        horizontalPadding = getDimenPixel(R.dimen.common_text_margin);
        tripleSpacing = 3 * spacing;
        quadrupleSpacing = 4 * spacing;
        sideMargin = getDimenPixel(R.dimen.common_medium_text_margin);
        bottomMargin = getDimenPixel(R.dimen.common_large_margin);
        hourIconSize = getDimenPixel(R.dimen.weather_type_size);
        hourIconMargin = doubleSpacing;
    }

    void setNormalAutoTextSize(HwTextView hwTextView) {
        if (hwTextView == null) {
            return;
        }
        // Sets the auto-fit lower bound to the caption size and the starting size to body2.
        hwTextView.setAutoTextInfo(autoTextMinSize, 1, 0);
        hwTextView.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, body2TextSize);
    }

    private int getDimenPixel(@DimenRes int dimenRes) {
        // The cast truncates, e.g. a scaled 12.7 px becomes 12.
        return (int) getDimenFloat(dimenRes);
    }

    private float getDimenFloat(@DimenRes int dimenRes) {
        return CarDisplayUtils.getScaledDimension(getContext(), scale, dimenRes);
    }

    private void autoSizeTextViews(List list) {
        setTextViewListAuToTextSize(list);
    }

    protected void initLayoutParams() {
        this.layoutParams = new ViewGroup.LayoutParams(this.width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void bindData(WeatherDataBean weatherBean) {
    }

    void setWeatherTextArrayTxtSize(List<HwTextView> textViewList) {
        // Posted so the sizes are read on a later turn of the message queue, after the auto-fit
        // views have had a chance to lay out their text.
        post(() -> autoSizeTextViews(textViewList));
    }

    private void setTextViewListAuToTextSize(List<HwTextView> textViewList) {
        if (textViewList == null || textViewList.size() == 0) {
            return;
        }
        // 算出数组中自动调节字体最小的那个数，记录下来
        float textSize = 0;
        for (int i = 0; i < textViewList.size(); i++) {
            HwTextView hwTextView = textViewList.get(i);
            if (hwTextView == null) {
                continue;
            }
            float firstSize = hwTextView.getTextSize();
            // The first entry seeds the minimum; e.g. sizes 24, 20 and 22 px give 20.
            textSize = (i == 0) ? firstSize : Math.min(textSize, firstSize);
        }

        // 把自适应大小用固定字体先固定住，防止后面由于重新排版而改字体
        for (HwTextView hwTextView : textViewList) {
            // Passing the same smallest value to every view makes the whole group render at one
            // size.
            hwTextView.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }
}
