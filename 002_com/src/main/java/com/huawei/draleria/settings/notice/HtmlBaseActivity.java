/*
 * Base activity for pages that show an HTML statement with an update date. Subclasses supply the
 * content view and toolbar through provideContentView and provideToolbar, and the date through
 * getYear, getMonth and getDayOfMonth. The base sets up the action bar, pads the content by screen
 * shape and reapplies that padding on each configuration change. StatementLoader reads the
 * statement HTML from assets on a background thread. Each finish is reported with code 2.
 */
package com.huawei.draleria.settings.notice;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.loader.content.AsyncTaskLoader;

import app.display4.FoldScreenUtils;
import report.FinishReporter;
import app.display6.CarDisplayUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.settings.BaseActivity;

import java.util.Calendar;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * Html文件显示和加载版本基类
 *
 */
public class HtmlBaseActivity extends BaseActivity {
    @Override
    public void finish() {
        super.finish();
        new FinishReporter(this).report(2);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // With the default empty view, configuration changes leave the padding untouched.
        Optional<View> window = provideContentView();
        if (window.isPresent()) {
            applyContentPadding(window.get());
        }
    }

    /**
     * 初始化 ActionBar
     */
    protected void initToolbar() {
        Optional<Toolbar> optional = provideToolbar();
        // Without a toolbar from the subclass, the action bar is not configured at all.
        if (!optional.isPresent()) {
            return;
        }
        setActionBar(optional.get());
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
    }

    /**
     * 设置整体页面内边距
     *
     * @param view 当前页面内容主体
     */
    protected void applyContentPadding(View view) {
        if (view == null) {
            return;
        }
        // The gutter is rounded to the nearest pixel, so 16.4 becomes 16. This padding is applied
        // first, so it stays in effect when a later step returns early.
        int paddingDefault = (int) (getGutter() + 0.5f);
        view.setPaddingRelative(paddingDefault, 0, paddingDefault, 0);
        // Multi-window mode keeps the default padding whatever the orientation.
        if (isInMultiWindowMode()) {
            return;
        }
        boolean isHalfFolded = FoldScreenUtils.isHalfFoldedMode();
        boolean isLargeView = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                || isHalfFolded;
        // Landscape or half-folded widens each side by one column plus two gutters: column 60.2
        // and gutter 16 give 92.2 + 0.5, truncated to 92.
        int padding = isLargeView
                ? (int) (getColumnWidth(1) + getGutter() * 2 + 0.5f)
                : paddingDefault;
        if (isHalfFolded) {
            // Deferred until after layout, because WidthPaddingAdjuster compares against the
            // view's measured width.
            view.post(() -> applyPaddingIfNarrow(view, paddingDefault, padding));
        } else {
            view.setPaddingRelative(padding, 0, padding, 0);
        }
    }

    protected void setDateText(TextView view) {
        if (view == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        // getMonth is passed straight to Calendar.set, so overrides must return a zero-based
        // month.
        calendar.set(getYear(), getMonth(), getDayOfMonth());
        int flagDate = DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
        String date = DateUtils.formatDateTime(this, calendar.getTimeInMillis(), flagDate);
        view.setText(String.format(Locale.ENGLISH, getResources().getString(R.string.announcement_update_time_state), date));
    }

    /**
     * Each of the three date parts returns 0 unless a subclass overrides it.
     */
    protected int getYear() {
        return 0;
    }

    protected int getMonth() {
        return 0;
    }

    protected int getDayOfMonth() {
        return 0;
    }

    /**
     * 提供页面的主要内容视图
     *
     * @return 返回页面主内容视图
     */
    protected Optional<View> provideContentView() {
        return Optional.empty();
    }

    /**
     * 提供页面的Toolbar，用于加载标题
     *
     * @return Toolbar 提供页面的Toolbar，用于加载标题
     */
    protected Optional<Toolbar> provideToolbar() {
        return Optional.empty();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return handleHomeItem(item);
    }

    private static void applyPaddingIfNarrow(View view, int defaultPadding, int customPadding) {
        // When no WindowManager is available, nothing changes and the default padding stays.
        CarDisplayUtils.getWindowManager(CarApplication.getAppContext())
                .ifPresent(new WidthPaddingAdjuster(view, defaultPadding, customPadding));
    }

    private static class WidthPaddingAdjuster implements Consumer<WindowManager> {
        private View targetView;
        private int horizontalMargin;
        private int padding;

        WidthPaddingAdjuster(View view, int margin, int customPadding) {
            targetView = view;
            horizontalMargin = margin;
            padding = customPadding;
        }

        @Override
        public void accept(WindowManager windowManager) {
            Display display = windowManager.getDefaultDisplay();
            Point realSize = new Point();
            display.getRealSize(realSize);
            int displayWidth = realSize.x;
            int contentWidth = targetView.getMeasuredWidth();
            // The wider padding is applied only when the display is no wider than the content plus
            // the default padding on both sides. Example: display 2200, content 2000 and default
            // 100 give 2200 <= 2200, so it is applied; with content 1900 it is not.
            if (displayWidth <= contentWidth + horizontalMargin + horizontalMargin) {
                targetView.setPaddingRelative(padding, 0, padding, 0);
            }
        }
    }

    public static class StatementLoader extends AsyncTaskLoader<String> {
        private String statementId;
        private String statementPrefix;

        public StatementLoader(Context context, String id, String prefix) {
            super(context);
            statementId = id;
            statementPrefix = prefix;
        }

        @Override
        public String loadInBackground() {
            // An empty id or prefix yields an empty string without touching assets.
            if (TextUtils.isEmpty(statementId) || TextUtils.isEmpty(statementPrefix)) {
                return "";
            }
            // The asset name is the prefix followed directly by the id.
            return StatementManager.getInstance().readHtmlFromAssets(getContext(), statementPrefix + statementId);
        }

        @Override
        protected void onStartLoading() {
            // No result is cached, so every start forces a fresh read of the asset.
            forceLoad();
        }
    }
}
