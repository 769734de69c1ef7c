/*
 * Main settings screen: it picks a layout by orientation and fold state, sizes the central block
 * from a short-line length, and runs a background update check only on a fresh start, not on a
 * recreation that restored saved state. Density is pinned both when the base context is attached
 * and on configuration changes, before BaseActivity's handling runs. The options menu sends items
 * to the update check, help, about and add-shortcut actions, and every finish is reported.
 */
package com.huawei.draleria.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.annotation.NonNull;

import app.display3.DensityUtils;
import app.display4.FoldScreenUtils;
import proxy.CommonFeatureProxy;
import proxy.DeviceAiProxy;
import app.shortcut.ShortcutUtils;
import app.update.UpdateCallback;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;
import app.util3.ProductFlavorChecker;

import com.huawei.draleria.base.BdReporter;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.common.app.update.UpdateUtils;
import com.huawei.hicar.common.report.helper.SettingReportHelper;
import com.huawei.draleria.settings.help.HelpActivity;
import com.huawei.draleria.settings.notice.AboutActivity;
import com.huawei.updatesdk.R;
import com.huawei.updatesdk.UpdateSdkAPI;

import report.FinishReporter;

public class SettingActivity extends BaseActivity {
    private static final String TAG = "SettingActivity ";

    /**
     * onSaveInstanceState writes true under this key, and onCreate reads it to skip the automatic
     * update check after a recreation.
     */
    private static final String IS_TO_RECREATE_KEY = "isToRecreate";

    /**
     * With a short line of 1000 pixels, the scaled width is 800.
     */
    private static final double RATIO_OF_SHORT_LINE = 0.8;

    /**
     * Used only in the non-fullscreen branch: a short line of 1000 pixels gives a height of 533.
     */
    private static final double LAND_RATIO = 0.533;

    /**
     * In half-folded mode it builds an UpdateCallback and shows a dialog: with a network it shows
     * a checking message and starts the update SDK check, without one it only shows the no-network
     * prompt. In any other mode it reports the click and hands the check to UpdateUtils.
     */
    private void checkForUpdates() {
        if (FoldScreenUtils.isHalfFoldedMode()) {
            UpdateCallback updateCallback = new UpdateCallback(this);
            if (CommonFeatureProxy.getInstance().isNetworkAvailable(this)) {
                updateCallback.showDialog(getResources().getString(R.string.setting_activity_string_2));
                UpdateSdkAPI.checkTargetAppUpdate(this, getPackageName(), updateCallback);
            } else {
                updateCallback.showDialog(
                    getResources().getString(com.huawei.updatesdk.R.string.upsdk_no_available_network_prompt_toast));
            }
        } else {
            BdReporter.reportClickCheckUpdate();
            UpdateUtils.checkAppUpdate(this, null);
        }
    }

    /**
     * Any orientation other than portrait, outside half-folded mode, picks the second layout;
     * portrait or half-folded picks the default.
     */
    private int getLayoutResId() {
        if (!FoldScreenUtils.isHalfFoldedMode()
                && getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            return R.layout.setting_activity_layout_2;
        }
        return R.layout.setting_activity_layout;
    }

    /**
     * Needs the content view to be set already, since it looks up the container and image views by
     * id. Fullscreen landscape: the image width becomes 0.8 of the short line, and the container
     * takes the full short line and the whole height. Otherwise the container is 0.8 by 0.533 of
     * the short line (800 by 533 for 1000).
     */
    private void adjustLayoutWidth() {
        boolean isWindowFullScreen = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE && !FoldScreenUtils.isHalfFoldedMode();

        int shortLine = CommonUtil.getShortLineLength(this, isWindowFullScreen);
        View mlinear = findViewById(R.id.setting_activity_mlinear);
        ViewGroup.LayoutParams lly = mlinear.getLayoutParams();
        if (isWindowFullScreen) {
            // The image's params are changed in place; only the container's params are set again.
            ImageView image = findViewById(com.bumptech.glide.R.id.image);
            ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
            layoutParams.width = (int) (shortLine * RATIO_OF_SHORT_LINE);
            lly.width = shortLine;
            lly.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mlinear.setLayoutParams(lly);
        } else {
            lly.width = (int) (shortLine * RATIO_OF_SHORT_LINE);
            lly.height = (int) (shortLine * LAND_RATIO);
            mlinear.setLayoutParams(lly);
        }
    }

    /**
     * The UI mode update and the density change both run before super.attachBaseContext, so they
     * act on the context before it is attached.
     */
    @Override
    protected void attachBaseContext(Context baseContext) {
        if (baseContext != null && baseContext.getResources() != null) {
            CommonUtil.updateUiMode(baseContext.getResources().getConfiguration());
        }
        DensityUtils.applyDensity(baseContext, false);
        super.attachBaseContext(baseContext);
    }

    /**
     * Reporting runs after super.finish, so every way out, including the home item and a finish
     * called from BaseActivity, sends the report.
     */
    @Override
    public void finish() {
        super.finish();
        new FinishReporter(this).report(2);
    }

    /**
     * A null config is logged and returned before super runs, so BaseActivity's orientation
     * handling is skipped too. Forcing densityDpi to the device's stable density keeps the
     * configuration passed on at that density before the density is applied again and BaseActivity
     * handles the change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig == null) {
            DraleRiaLog.warn(TAG, "configuration is null.");
            return;
        }
        CommonUtil.updateUiMode(newConfig);
        newConfig.densityDpi = DisplayMetrics.DENSITY_DEVICE_STABLE;
        DensityUtils.applyDensity(getBaseContext(), false);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * super.onCreate sets up the window first, setContentView then attaches the inset listener,
     * and only after that is portraitInsetsEnabled turned on, so this screen pads the decor view
     * for portrait insets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        portraitInsetsEnabled = true;
        if (ProductFlavorChecker.isSuperHwMarketBuild()
                && DeviceAiProxy.getInstance().isSupportAiEngineOnDevice()) {
            DraleRiaLog.info(TAG, "initPluginManager");
            DeviceAiProxy.getInstance().initPluginManager();
        }

        // The toolbar is coloured here as well as in BaseActivity.onResume, so it already has its
        // colour before the first resume.
        Toolbar mToolbar = findViewById(R.id.base_activity_toolbar);
        if (mToolbar != null) {
            mToolbar.setBackgroundColor(getColor(com.huawei.draleria.deviceai.R.color.emui_color_subbg));
        }
        setActionBar(mToolbar);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        adjustLayoutWidth();

        // Fresh start gives true; a restored bundle holding the key as true gives false; a bundle
        // without the key falls back to true.
        boolean isToCheck;
        if (savedInstanceState != null) {
            isToCheck = !savedInstanceState.getBoolean(IS_TO_RECREATE_KEY, false);
        } else {
            isToCheck = true;
        }
        if (isToCheck) {
            DraleRiaLog.info(TAG, "Auto Check Update Start!~");
            UpdateUtils.setAutoCheckEnabled(true);
            UpdateUtils.checkUpdateInBackground(this, 0, null);
        }
        // An errorDevice extra set to true on the launching intent only shows a short toast; the
        // screen still opens normally.
        if (IntentWrapperUtils.getBooleanExtra(getIntent(), "errorDevice", false)) {
            DraleRiaLog.info(TAG, "error device");
            Toast.makeText(this, R.string.setting_activity_string, Toast.LENGTH_SHORT).show();
        }
        SettingReportHelper.reportEmptyEvent();
    }

    /**
     * Besides the inflated menu, one build variant adds an item with id 16777215, and
     * onOptionsItemSelected matches that same literal to add the shortcut.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.setting_activity_menu, menu);
        if (ProductFlavorChecker.isSuperHwMarketVariant()) {
            menu.add(0, 16777215, 0, ShortcutUtils.getShortcutLabelResId());
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // The update callback is released only after the base teardown has run.
        super.onDestroy();
        UpdateUtils.releaseCallBack();
    }

    /**
     * The home item finishes directly instead of going through handleHomeItem; after each case,
     * the return value comes from the base implementation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            DraleRiaLog.warn(TAG, "item is null");
            return false;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.id_setting_activity_1857:
                checkForUpdates();
                break;
            case R.id.id_setting_activity_706:
                ComponentUtils2.startActivitySafely(this, new Intent(this, HelpActivity.class));
                break;
            case 16777215:
                ShortcutUtils.addShortcut(this, false);
                break;
            case R.id.setting_activity_id:
                BdReporter.reportClickAbout();
                ComponentUtils2.startActivitySafely(this, new Intent(this, AboutActivity.class));
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The key is written after super, into the same bundle that the next onCreate receives, so a
     * recreated screen does not run the update check again.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        DraleRiaLog.info(TAG, "onSaveInstanceState isToRecreate : true");
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_TO_RECREATE_KEY, true);
    }
}
