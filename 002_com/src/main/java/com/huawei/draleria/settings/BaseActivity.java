/*
 * Base activity for the settings screens: it sets the window to fullscreen in landscape (except in
 * half-folded mode), applies the short-edge cutout mode and immersive layout flags, and keeps a
 * column-layout helper sized to the window. Every setContentView overload registers this activity
 * as a layout listener on the content root, so portrait insets can become horizontal padding on
 * the decor view when portraitInsetsEnabled is set. onResume paints the toolbar, status bar,
 * navigation bar and window background one theme colour, unless a subclass sets the flags that opt
 * out. The column getters delegate to columnSystem, which exists only after onCreate.
 */
package com.huawei.draleria.settings;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toolbar;

import androidx.annotation.Nullable;

import app.window.ActivityUtils;

import com.huawei.android.view.WindowManagerEx;
import com.huawei.draleria.base.app.SafeFragmentActivity;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.settings.util.LayoutDisplayModeUtil;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

import app.display4.FoldScreenUtils;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;

import huawei.android.widget.ActionBarEx;
import huawei.android.widget.HwToolbar;

public class BaseActivity extends SafeFragmentActivity implements LayoutDisplayModeUtil.LayoutListener {
    /**
     * When a subclass sets this to true, onResume leaves the decor view background alone; nothing
     * in this class sets it.
     */
    protected boolean backgroundApplied = false;

    /**
     * Last orientation seen; onConfigurationChanged compares against it so the fullscreen flag and
     * column system are only redone when the orientation actually changes.
     */
    protected int currentOrientation;

    /**
     * Null until onCreate creates it, so updateColumnSystem and the column getters can only run
     * after onCreate.
     */
    private HwColumnSystem columnSystem;

    /**
     * Off by default, so onApplyPortraitLayoutInsets ignores the insets unless a subclass turns
     * this on.
     */
    protected boolean portraitInsetsEnabled = false;

    /**
     * Read in every onResume, so a subclass must set this before its first resume, for example in
     * onCreate.
     */
    protected boolean isCustomToolbar = false;

    protected boolean isCustomStatusBar = false;

    /**
     * Set by screens that show only a dialog: their window keeps its own (see-through) background.
     */
    protected boolean isDialogActivity = false;

    /**
     * Window attribute sizes are MATCH_PARENT (-1) or WRAP_CONTENT (-2) for ordinary windows, so
     * any value of zero or less falls back to the display size; for example, width -1 on a display
     * 1080 pixels wide passes 1080 to the column system, together with the display density.
     */
    private void updateColumnSystem() {
        int width = getWindow().getAttributes().width;
        int height = getWindow().getAttributes().height;
        if (width <= 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        if (height <= 0) {
            height = getResources().getDisplayMetrics().heightPixels;
        }
        columnSystem.updateConfigation(this, width, height, getResources().getDisplayMetrics().density);
    }

    /**
     * Needs the content root to exist, which is why each setContentView overload calls this only
     * after the base call has set the content.
     */
    private void applyDisplayMode() {
        final View rootView = findViewById(android.R.id.content);
        LayoutDisplayModeUtil.attachLayoutListener(rootView, this);
    }

    /**
     * Compares thread ids: on the main thread finish runs at once; from any other thread it is
     * posted to the main handler, so finish always runs on the UI thread, just later.
     */
    protected void finishOnMainThread() {
        if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
            finish();
        } else {
            TaskExecutor.getInstance().getMainHandler().post(() -> finishActivity());
        }
    }

    /**
     * A null item returns false; the home item triggers onBackPressed, but the return value still
     * comes from the base implementation in both cases.
     */
    protected boolean handleHomeItem(MenuItem item) {
        if (item == null) {
            DraleRiaLog.warn("BaseActivity ", "item is null");
            return false;
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Changes only the start and end margins; views whose params are not MarginLayoutParams are
     * left untouched, and the params are set again so the change is applied.
     */
    protected void setViewMargins(View view, int start, int end) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) layoutParams;
            margins.setMarginStart(start);
            margins.setMarginEnd(end);
            view.setLayoutParams(margins);
        }
    }

    /**
     * Landscape insets are ignored here; subclasses override this to use them.
     */
    @Override
    public void onApplyLandscapeLayoutInsets(Rect landscapeInsets) {
    }

    /**
     * The left and right insets become the decor view's horizontal padding, and the top and bottom
     * padding are reset to zero; nothing changes unless portraitInsetsEnabled is true.
     */
    @Override
    public void onApplyPortraitLayoutInsets(Rect portraitInsets) {
        if (portraitInsets == null) {
            return;
        }
        if (getWindow() != null && portraitInsetsEnabled && getWindow().getDecorView() != null) {
            getWindow().getDecorView().setPadding(portraitInsets.left, 0, portraitInsets.right, 0);
        }
    }

    /**
     * Uses the same rule as onCreate (landscape and not half-folded means fullscreen), then
     * resizes the column system because the window size changes with orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig == null) {
            return;
        }
        int newOrientation = newConfig.orientation;
        if (newOrientation != currentOrientation) {
            currentOrientation = newOrientation;
            if (newOrientation == Configuration.ORIENTATION_LANDSCAPE
                    && !FoldScreenUtils.isHalfFoldedMode()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            updateColumnSystem();
        }
    }

    /**
     * Steps run in order: window flags, then the display side mode, then the orientation seed,
     * then the column system, which must exist before updateColumnSystem at the end.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
        ActivityUtils.setShortEdgeCutoutMode(window);
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE
                && !FoldScreenUtils.isHalfFoldedMode()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Wraps the window's own attribute object, so the side mode is set on the live window
        // attributes.
        WindowManagerEx.LayoutParamsEx wmpEx = new WindowManagerEx.LayoutParamsEx(windowLayoutParams);
        wmpEx.setDisplaySideMode(1);
        // Seeding with the starting orientation means the first configuration change only acts if
        // the orientation really differs.
        currentOrientation = getResources().getConfiguration().orientation;
        columnSystem = new HwColumnSystem(this);
        // ORs the immersive layout flags into the existing visibility bits so other bits are kept;
        // in half-folded mode the flags are left unchanged.
        if (!FoldScreenUtils.isHalfFoldedMode()) {
            int decorVisibility = getWindow().getDecorView().getSystemUiVisibility();
            decorVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            getWindow().getDecorView().setSystemUiVisibility(decorVisibility);
        }
        updateColumnSystem();
    }

    /**
     * All colours are applied before super.onResume; the navigation bar is always coloured,
     * whatever the flags.
     */
    @Override
    protected void onResume() {
        Toolbar mToolbar = findViewById(R.id.base_activity_toolbar);
        // Subclasses that set isCustomToolbar or isCustomStatusBar colour those bars themselves.
        if (mToolbar != null && !isCustomToolbar) {
            mToolbar.setBackgroundColor(getColor(R.color.emui_color_subbg));
        }
        if (!isCustomStatusBar) {
            getWindow().setStatusBarColor(getColor(R.color.emui_color_subbg));
        }
        getWindow().setNavigationBarColor(getColor(R.color.emui_color_subbg));
        // The background is painted only if no subclass has applied one and the screen is not
        // dialog-only, and only when a decor view exists.
        if (!backgroundApplied && !isDialogActivity && getWindow().getDecorView() != null) {
            getWindow().getDecorView().setBackgroundColor(getColor(R.color.emui_color_subbg));
        }
        super.onResume();
    }

    /**
     * After the base call makes the toolbar the action bar, an HwToolbar gets its start and end
     * icon settings applied with false and null arguments; other Toolbar types keep the plain base
     * behaviour.
     */
    @Override
    public void setActionBar(Toolbar toolbar) {
        super.setActionBar(toolbar);
        if (toolbar instanceof HwToolbar) {
            ActionBar actionBar = getActionBar();
            ActionBarEx.setStartIcon(actionBar, (HwToolbar) toolbar, false, null, null);
            ActionBarEx.setEndIcon(getActionBar(), (HwToolbar) toolbar, false, null, null);
        }
    }

    /**
     * Every setContentView overload follows the same pattern of base call then applyDisplayMode; a
     * new overload must do the same or the inset listener is never attached.
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        applyDisplayMode();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        applyDisplayMode();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        applyDisplayMode();
    }

    /**
     * Target of the lambda posted by finishOnMainThread.
     */
    private void finishActivity() {
        finish();
    }

    /**
     * This and the three getters below read the current column layout, which updateColumnSystem
     * refreshes on creation and on each orientation change.
     */
    protected int getColumnCount() {
        return columnSystem.getTotalColumnCount();
    }

    protected float getColumnWidth(int columnRefer) {
        return columnSystem.getColumnWidth(columnRefer);
    }

    protected int getGutter() {
        return columnSystem.getGutter();
    }

    protected int getMargin() {
        return columnSystem.getMargin();
    }
}
