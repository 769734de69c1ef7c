/*
 * Row that shows the current theme display mode as secondary text, followed by an icon button, on
 * the right side of the base row. syncViewStatus reads the mode from ThemeConfigManager and
 * rewrites the text only when the mode differs from the last one shown.
 */
package com.huawei.draleria.settings.carsetting.home.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

/**
 * 通过activity获取结果的View
 *
 */
public class ActivityResultHomeView extends BaseHomeView {
    /**
     * -1 acts as "nothing shown yet", so the first sync always sets the text unless the manager
     * itself returns -1.
     */
    private int lastStatus = -1;

    private TextView statusText;

    public ActivityResultHomeView(Context context) {
        super(context);
    }

    /**
     * The TextView is created lazily and then reused, so addExtraViews and syncViewStatus always
     * work on the same instance.
     */
    private TextView getStatusText() {
        if (statusText == null) {
            statusText = new TextView(getContext());
            statusText.setClickable(false);
            statusText.setFocusable(false);
            statusText.setDefaultFocusHighlightEnabled(false);
            statusText.setTextColor(getContext().getColor(R.color.emui_color_text_secondary));
            // The dimension resource is already in pixels, so the size is set with COMPLEX_UNIT_PX
            // to avoid scaling it a second time.
            statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getContext().getResources().getDimension(R.dimen.pattern_layout_calculator_card_inset));
            statusText.setTypeface(Typeface.SANS_SERIF);
        }
        return statusText;
    }

    @Override
    protected void addExtraViews(LinearLayout rightLayout) {
        if (rightLayout == null) {
            return;
        }
        rightLayout.addView(getStatusText());
        // The status text is added before the icon button, so the button follows the text in the
        // right layout.
        rightLayout.addView(createIconButton(R.dimen.activity_result_home_view_dimen, R.dimen.base_home_view_dimen));
    }

    @Override
    public void syncViewStatus() {
        int currStatus = ThemeConfigManager.getInstance().getThemeDisplayMode();
        if (lastStatus == currStatus) {
            return;
        }
        lastStatus = currStatus;
        // Mode 1 maps to light and mode 2 to dark; any other value, such as 0, falls back to the
        // auto summary.
        int textId = R.string.theme_mode_summary_auto;
        if (currStatus == 1) {
            textId = R.string.theme_mode_summary_light;
        } else if (currStatus == 2) {
            textId = R.string.theme_mode_summary_dark;
        }
        getStatusText().setText(textId);
    }
}
