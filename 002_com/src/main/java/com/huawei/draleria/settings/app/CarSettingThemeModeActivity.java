/*
 * Theme mode settings screen with three rows (auto, dark, light), each with a check icon. The
 * chosen mode is stored through ThemeConfigManager as an int: 0 for auto, 1 for dark, 2 for light,
 * as the log messages show. onCreate binds the views, then updateThemeModeState reads the stored
 * mode, shows only the matching icon and highlights its row. A click on a row or icon whose icon
 * is already visible does nothing; otherwise it writes the new mode. onThemeModeChanged repaints
 * every row in default colors from the car display context, then reapplies the visibility and
 * highlight for the current mode.
 */
package com.huawei.draleria.settings.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.display6.CarDisplayUtils;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.settings.app.base.CarSettingBaseActivity;
import com.huawei.draleria.settings.carsetting.home.SettingHomeActivity;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

import java.util.Optional;

/**
 * 主题模式设置页面
 */
public class CarSettingThemeModeActivity extends CarSettingBaseActivity {
    private static final String TAG = "CarSettingThemeModeActivity ";

    /**
     * Background container that is repainted in onThemeModeChanged.
     */
    private LinearLayout rootLayout;

    /**
     * Option rows; onThemeModeChanged and updateLightOptionVisibility check them for null before
     * use.
     */
    private LinearLayout autoOption = null;
    private LinearLayout darkOption = null;
    private LinearLayout lightOption = null;

    /**
     * Check icons. Their visibility records which mode is current, and onClick and
     * updateThemeModeState both read it.
     */
    private ImageView autoIcon = null;
    private ImageView darkIcon = null;
    private ImageView lightIcon = null;

    private TextView autoTitle;

    private TextView darkTitle;

    private TextView lightTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, since findViewById searches the content view.
        setContentView(R.layout.activity_set_theme_auto);
        initViews();
        initTopBar(true);
        titleView.setText(getString(R.string.theme_mode));
        // Routes clicks on the base class content area through onClick, where they reach the
        // default branch unless the id matches a case.
        contentLayout.setOnClickListener(this);
        // Runs last, so the icons and the highlight reflect the stored mode once every view
        // exists.
        updateThemeModeState();
    }

    private void initViews() {
        rootLayout = findViewById(R.id.set_laout);
        // actionButton and titleView are base class fields; they are assigned here before onCreate
        // sets the title text.
        actionButton = findViewById(R.id.car_setting_title_back_icon);
        titleView = findViewById(R.id.car_setting_title_text);

        autoOption = findViewById(R.id.set_theme_mode_auto);
        autoIcon = findViewById(R.id.set_theme_mode_auto_icon);
        autoTitle = findViewById(R.id.set_theme_mode_auto_title);
        darkOption = findViewById(R.id.set_theme_mode_dark);
        darkIcon = findViewById(R.id.set_theme_mode_dark_icon);
        darkTitle = findViewById(R.id.set_theme_mode_dark_title);

        lightOption = findViewById(R.id.set_theme_mode_light);
        lightIcon = findViewById(R.id.set_theme_mode_light_icon);
        lightTitle = findViewById(R.id.set_theme_mode_light_title);

        // Knob navigation moving right from the back icon lands on the auto row.
        actionButton.setNextFocusRightId(R.id.set_theme_mode_auto);

        // Both the row and its icon go to onClick, which treats the two ids of a mode the same
        // way.
        autoOption.setOnClickListener(this);
        autoIcon.setOnClickListener(this);
        darkOption.setOnClickListener(this);
        darkIcon.setOnClickListener(this);
        lightOption.setOnClickListener(this);
        lightIcon.setOnClickListener(this);
        // Runs before updateThemeModeState, so the light row is hidden unless light mode is
        // already stored.
        updateLightOptionVisibility();
        // Each row gets a knob focus drawable with the medium corner radius.
        applyCornerRadius(autoOption);
        applyCornerRadius(darkOption);
        applyCornerRadius(lightOption);

    }

    /**
     * Only adds a highlight; rows that don't match the mode keep their current background, so
     * onThemeModeChanged resets all rows first. A mode outside 0..2 hides all three icons and
     * highlights nothing.
     */
    private void updateThemeModeState() {
        int themeMode = ThemeConfigManager.getInstance().getThemeDisplayMode();
        autoIcon.setVisibility(themeMode == 0 ? View.VISIBLE : View.GONE);
        darkIcon.setVisibility(themeMode == 1 ? View.VISIBLE : View.GONE);
        lightIcon.setVisibility(themeMode == 2 ? View.VISIBLE : View.GONE);
        // Reads the visibility just set rather than comparing themeMode again, which keeps each
        // icon and its highlight in step.
        if (autoIcon.getVisibility() == View.VISIBLE) {
            autoOption.setBackground(getDrawable(R.drawable.set_theme_item_highlight_bg));
            autoTitle.setTextColor(getColor(R.color.emui_color_accent));
        }
        if (darkIcon.getVisibility() == View.VISIBLE) {
            darkOption.setBackground(getDrawable(R.drawable.set_theme_item_highlight_bg));
            darkTitle.setTextColor(getColor(R.color.emui_color_accent));
        }
        if (lightIcon.getVisibility() == View.VISIBLE) {
            lightOption.setBackground(getDrawable(R.drawable.set_theme_item_highlight_bg));
            lightTitle.setTextColor(getColor(R.color.emui_color_accent));
        }
    }

    private void applyCornerRadius(View view) {
        int mediumRadius = getResources().getDimensionPixelSize(
                com.huawei.draleria.deviceai.R.dimen.car_corner_radius_mediums);
        CarKnobUtils.applyCustomFocusDrawable(this, view, mediumRadius, false, false);
    }

    private void updateLightOptionVisibility() {
        if (lightOption != null) {
            // Example: a stored mode of 2 shows the light row, while 0 or 1 hides it.
            lightOption.setVisibility(
                    ThemeConfigManager.getInstance().getThemeDisplayMode() == 2 ?
                    View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            DraleRiaLog.warn(TAG, "onClick view is null!");
            return;
        }

        switch (view.getId()) {
            case R.id.set_theme_mode_auto:
            case R.id.set_theme_mode_auto_icon:
                // The visible icon marks the current mode, so clicking that mode again skips the
                // write.
                if (autoIcon.getVisibility() == View.VISIBLE) {
                    break;
                } else {
                    DraleRiaLog.info(TAG, "change theme mode to auto");
                    // Only stores the mode; this method redraws nothing on the screen.
                    setThemeMode(0);
                    break;
                }
            case R.id.set_theme_mode_dark:
            case R.id.set_theme_mode_dark_icon:
                if (darkIcon.getVisibility() == View.VISIBLE) {
                    break;
                } else {
                    DraleRiaLog.info(TAG, "change theme mode to dark");
                    setThemeMode(1);
                    break;
                }
            case R.id.set_theme_mode_light:
            case R.id.set_theme_mode_light_icon:
                if (lightIcon.getVisibility() == View.VISIBLE) {
                    break;
                } else {
                    DraleRiaLog.info(TAG, "change theme mode to light");
                    setThemeMode(2);
                    break;
                }
            // Back opens the settings home and tags the intent with this screen's name under
            // settingsAppIntentFlag.
            case R.id.car_setting_title_back_btn:
                Intent intent = new Intent(this, SettingHomeActivity.class);
                intent.putExtra("settingsAppIntentFlag", "CarSettingThemeModeActivity");
                ComponentUtils2.startActivitySafely(this, intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onThemeModeChanged(boolean isDarkMode) {
        // Colors and drawables are resolved against the car display context; if that context is
        // absent, the method returns without repainting anything.
        Optional<Context> context = CarDisplayUtils.getCarDisplayContext();
        if (!context.isPresent()) {
            DraleRiaLog.error(TAG, "display context is null.");
            return;
        }
        Context ctx = context.get();
        if (rootLayout != null) {
            rootLayout.setBackground(ctx.getDrawable(com.huawei.draleria.deviceai.R.color.emui_color_subbg));
        }
        if (actionButton != null) {
            actionButton.setImageDrawable(ctx.getDrawable(R.drawable.theme_ic_public_back));
        }
        // Every row gets the default background first, which clears any earlier highlight before
        // updateThemeModeState adds one back.
        Drawable normalBg = ctx.getDrawable(R.drawable.set_theme_item_default_bg);
        if (autoOption != null) {
            autoOption.setBackground(normalBg);
        }
        if (darkOption != null) {
            darkOption.setBackground(ctx.getDrawable(R.drawable.set_theme_item_default_bg));
        }
        if (lightOption != null) {
            lightOption.setBackground(ctx.getDrawable(R.drawable.set_theme_item_default_bg));
        }
        // All titles return to the primary text color; the current mode's title turns accent again
        // at the end.
        int textColor = ctx.getColor(com.huawei.draleria.deviceai.R.color.emui_color_text_primary);
        if (titleView != null) {
            titleView.setTextColor(textColor);
        }
        if (lightTitle != null) {
            lightTitle.setTextColor(textColor);
        }
        if (darkTitle != null) {
            darkTitle.setTextColor(textColor);
        }
        if (autoTitle != null) {
            autoTitle.setTextColor(textColor);
        }
        // All three icons get the same checked drawable; visibility, not the image, decides which
        // one shows.
        Drawable checkedDrawable = ctx.getDrawable(R.drawable.radio_button_checked);
        if (autoIcon != null) {
            autoIcon.setImageDrawable(checkedDrawable);
        }
        if (darkIcon != null) {
            darkIcon.setImageDrawable(checkedDrawable);
        }
        if (lightIcon != null) {
            lightIcon.setImageDrawable(checkedDrawable);
        }
        // These calls must come after the reset above, or no row would stay highlighted and the
        // light row's visibility could be stale.
        updateLightOptionVisibility();
        updateThemeModeState();
    }

    private void setThemeMode(int modeId) {
        ThemeConfigManager.getInstance().setThemeDisplayMode(modeId);
    }
}
