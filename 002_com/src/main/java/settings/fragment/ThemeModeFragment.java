/*
 * Shows two checkable rows, auto and dark theme mode, acting as a single choice. The starting mode
 * is read from SettingsHelper (default auto) when the preferences are built. A click on either row
 * sets themeMode, reports the choice, and calls updateThemeMode, which checks the matching row and
 * passes the mode to ThemeManager.
 */
package settings.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import app.mobile.SettingsHelper;
import app.preference.BasePreferenceFragment;
import app.theme.ThemeManager;

import com.huawei.hicar.common.report.helper.SettingReportHelper;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.mobile.settings.fragment.ThemeModePreference;

import app.util3.DraleRiaLog;

/**
 * 主题模式设置页面
 *
 */
public class ThemeModeFragment extends BasePreferenceFragment implements
Preference.OnPreferenceClickListener {
    /**
     * Row keys are what onPreferenceClick switches on to tell the two rows apart.
     */
    private static final String PREFERENCE_KEY_AUTO_MODE = "preference_key_auto_mode";

    private static final String PREFERENCE_KEY_DARK_MODE = "preference_key_dark_mode";

    private static final String PHONE_THEME_DISPLAY_MODE = "phone_theme_display_mode";

    /**
     * A stored value other than 0 or 1 leaves both rows unchecked, but it is still passed to
     * ThemeManager.
     */
    private static final int THEME_AUTO_MODE = 0;

    private static final int THEME_DARK_MODE = 1;

    /**
     * Created once and reused, so a rebuild empties it instead of making a new screen.
     */
    private PreferenceScreen screen;

    private ThemeModePreference autoModePreference;

    private ThemeModePreference darkModePreference;

    private int themeMode;

    /**
     * 进入设置页面时，初始化页面
     *
     */
    private void initPreferences() {
        Context context = getContext();
        // removeAll on a reused screen keeps rebuilds from stacking duplicate rows.
        if (screen == null) {
            PreferenceManager pm = getPreferenceManager();
            screen = pm.createPreferenceScreen(context);
        } else {
            screen.removeAll();
        }

        autoModePreference = new ThemeModePreference(context, true);
        autoModePreference.setTitle(R.string.theme_mode_auto);
        autoModePreference.setKey(PREFERENCE_KEY_AUTO_MODE);
        autoModePreference.setOnPreferenceClickListener(this);

        darkModePreference = new ThemeModePreference(context, true);
        darkModePreference.setTitle(R.string.theme_mode_dark);
        darkModePreference.setKey(PREFERENCE_KEY_DARK_MODE);
        darkModePreference.setOnPreferenceClickListener(this);

        screen.addPreference(autoModePreference);
        screen.addPreference(darkModePreference);

        // The stored mode is loaded before updateThemeMode so that the check marks match it.
        themeMode = SettingsHelper.getInt(PHONE_THEME_DISPLAY_MODE,
            THEME_AUTO_MODE);
        updateThemeMode();

        setPreferenceScreen(screen);
    }

    /**
     * 记录并切换模式
     *
     */
    private void updateThemeMode() {
        DraleRiaLog.info("ThemeModeFragment: ", "updateThemeMode:currentThemeMode=" + themeMode);
        // Each row is checked only if its mode equals themeMode; for example, themeMode 1 unchecks
        // auto and checks dark. setDisplayMode runs once per non-null row, so it normally runs
        // twice with the same value.
        if (autoModePreference != null) {
            autoModePreference.setChecked(themeMode == THEME_AUTO_MODE);
            ThemeManager.getInstance().setDisplayMode(themeMode);
        }
        if (darkModePreference != null) {
            darkModePreference.setChecked(themeMode == THEME_DARK_MODE);
            ThemeManager.getInstance().setDisplayMode(themeMode);
        }
    }

    /**
     * 初始化数据
     *
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);

        initPreferences();
    }

    /**
     * 当Preference对应Item被点击时的回调
     *
     */
    @Override
    public boolean onPreferenceClick(@NonNull Preference preference) {
        if (preference == null) {
            DraleRiaLog.warn("ThemeModeFragment: ", "onPreferenceClick, the preference is null.");
            return false;
        }
        // Clicking the row that is already selected still reports and reapplies the mode.
        String key = preference.getKey();
        switch (key) {
            case PREFERENCE_KEY_AUTO_MODE:
                themeMode = THEME_AUTO_MODE;
                SettingReportHelper.reportScene(
                        SettingReportHelper.SceneEnum.PHONE.getValue(),
                        SettingReportHelper.SettingTypeEnum.THEMEMODE.getValue(),
                        SettingReportHelper.SettingDetailEnum.THEMEMODE_AUTO.getValue());
            updateThemeMode();
                break;

            case PREFERENCE_KEY_DARK_MODE:
                themeMode =  THEME_DARK_MODE;
                SettingReportHelper.reportScene(
                    SettingReportHelper.SceneEnum.PHONE.getValue(),
                    SettingReportHelper.SettingTypeEnum.THEMEMODE.getValue(),
                    SettingReportHelper.SettingDetailEnum.THEMEMODE_DARK.getValue());
                updateThemeMode();
                break;

            // An unknown key only logs; the method still returns true.
            default:
                DraleRiaLog.info("ThemeModeFragment: ", "This key is not defined");
                break;
        }

        return true;
    }

}
