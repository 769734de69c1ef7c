/*
 * Shared activity base that sets the theme and status-bar styling before the platform onCreate
 * runs. It then inflates the subclass layout and calls the subclass hooks in a fixed order:
 * getLayoutResId, initViews, registerListeners, initData. In between it turns on the ActionBar
 * back arrow and, when DeviceUtils asks for it, shifts the system action bar's margins once its
 * navigation icon has been laid out. It also tracks landscape state across configuration changes
 * to choose the requested orientation, and sends the home item to onBackPressed.
 */
package com.huawei.phoneservice.feedback.media.impl.ui;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.huawei.phoneservice.faq.base.util.FaqLogger;
import com.huawei.phoneservice.feedback.R;
import com.huawei.phoneservice.feedback.media.impl.utils.DeviceUtils;
import com.huawei.phoneservice.feedback.media.impl.utils.DisplayUtils;
import com.huawei.phoneservice.feedback.media.impl.utils.ViewMarginUtils;

/**
 * <p>应用基类，提供状态栏、ActionBar 和 ProgressDialog 的通用逻辑。</p>
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Only ever dismissed here; nothing in this class creates or shows it, so
     * dismissProgressDialog does nothing while it is null.
     */
    private ProgressDialog progressDialog;

    /**
     * Set by applyTheme when the named theme is not found; setupStatusBar changes status bar icon
     * colors only when this is true.
     */
    private boolean useFallbackTheme = false;

    /**
     * Last known landscape state; onConfigurationChanged compares against it so the requested
     * orientation changes only when the device actually flips.
     */
    private boolean isLandscape;

    public BaseActivity() {
    }

    /**
     * 调整导航图标边距，尚未布局完成时延迟重试
     *
     * @param actionBar ActionBar
     */
    private void animateNavigationIcon(View actionBar) {
        // First pass: a start margin of 0 is taken to mean layout is unfinished, and one retry is
        // scheduled 50 ms later.
        applyNavigationIconMargin(actionBar, true);
    }

    /**
     * 主动调整导航图标
     */
    private void adjustNavigationIcon(View actionBar) {
        // Second pass: applies the margin even if the start margin is still 0, so the retry never
        // repeats.
        applyNavigationIconMargin(actionBar, false);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void setupStatusBar() {
        int sdkVersion = Build.VERSION.SDK_INT;
        final Window window = getWindow();
        // Integer.MIN_VALUE sets the top bit, FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, which the window
        // needs before setStatusBarColor takes effect.
        window.addFlags(Integer.MIN_VALUE);
        window.setStatusBarColor(getResources().getColor(R.color.faq_emui_white_bg, null));

        //非媒体框架主题
        if (!useFallbackTheme) {
            return;
        }
        int flags = window.getDecorView().getSystemUiVisibility();
        // Dark icons on the white bar in every case except Android 10 and later in night mode,
        // where the light-status-bar flag is cleared.
        if (  (sdkVersion < Build.VERSION_CODES.Q || ! isNightMode()) )
            window.getDecorView().setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        else {
            window.getDecorView().setSystemUiVisibility(flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    protected void applyTheme() {
        // Looks the theme up by name; getIdentifier returns 0 when it does not exist, and the
        // bundled MediaActivityTheme is used instead.
        int themeResId = getResources().getIdentifier("androidhwext:style/Theme.Emui.NoActionBar", null, null);
        if (themeResId == 0) {
            themeResId = R.style.MediaActivityTheme;
            useFallbackTheme = true;
        }
        super.setTheme(themeResId);
    }

    protected boolean isPortraitLocked() {
        return false;
    }

    protected void setViewSize() {
        FaqLogger.e("model_medias", "BaseActivity setViewSize");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isLandscapeNew = DisplayUtils.isLandscape(this);
        FaqLogger.e("BaseActivity", "onConfigurationChanged newConfig.orientation:",
                newConfig.orientation);
        // setViewSize runs on every configuration change, even when the orientation did not flip.
        setViewSize();
        if (isLandscapeNew != isLandscape) {
            isLandscape = isLandscapeNew;
            // Entering landscape unlocks rotation unless a subclass returns true from
            // isPortraitLocked; going back to portrait locks it to portrait.
            setRequestedOrientation(isLandscape && !isPortraitLocked() ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Theme and status bar are set before super.onCreate and setContentView so they apply to
        // the window before any view is inflated.
        applyTheme();

        setupStatusBar();
        // If setRequestedOrientation throws IllegalStateException it is only logged, and creation
        // continues with the existing orientation.
        try {
            isLandscape = DisplayUtils.isLandscape(this);
            if(!DisplayUtils.isRotationAllowed(this)){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }else{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        } catch (IllegalStateException ex) {
            FaqLogger.e("model_medias", ex.getMessage());
        }

        super.onCreate(savedInstanceState);

        // Subclasses can rely on this order: initViews may use fields they set before calling
        // super.onCreate, and registerListeners may use views built in initViews.
        setContentView(getLayoutResId());
        initViews();
        registerListeners();
        // 设置 ActionBar 返回图标
        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.feedback_sdk_ic_back_public);
        }

        // 需要时调整系统 ActionBar 导航图标的边距
        View actionBarView = findViewById(Resources.getSystem().getIdentifier("action_bar", "id", "android"));
        // The system action bar is found by its framework id; the adjustment is posted so it runs
        // after the first layout pass.
        if (DeviceUtils.shouldAdjustActionBar() && actionBarView != null) {
            actionBarView.post(() -> animateNavigationIcon(actionBarView));
        }
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 找到 ActionBar 的导航图标并调整相关的 margin
     */
    private void applyNavigationIconMargin(View actionBarView, boolean animateThenAdjust) {
        if (actionBarView == null) {
            return;
        }
        try {
            ViewGroup vg = (ViewGroup) actionBarView;
            View navIcon = vg.getChildAt(0);
            if (!(navIcon instanceof ImageView)) {
                return;
            }
            int start =
                    ((ViewGroup.MarginLayoutParams) navIcon.getLayoutParams()).getMarginStart();
            if (start == 0 && animateThenAdjust) {
                navIcon.postDelayed(() -> adjustNavigationIcon(actionBarView), 50L);
            } else {
                int marginStart = (int) getResources().getDimension(R.dimen.feedback_sdk_common_4_dip);
                int space = (int) getResources().getDimension(R.dimen.feedback_sdk_common_8_dip);
                int barType = DisplayUtils.getNavigationBarType();
                // Shift is the 4dp resource minus the icon's current start margin, plus the 8dp
                // resource when getNavigationBarType returns 3. Example at density 3: 12 px minus
                // a 48 px margin gives -36 px, or -12 px with the extra 24 px.
                int startMargin = marginStart - start;
                if (3 == barType) {
                    startMargin += space;
                }
                // The same value is passed as both margins, and it is applied to the action bar
                // itself, not to the icon.
                ViewMarginUtils.setMargins(actionBarView, startMargin, startMargin);
            }
        } catch (Throwable throwable) {
            // Any failure, such as a ClassCastException when the view or its first child's layout
            // params have another type, is logged and the bar is left as it was.
            FaqLogger.e("model_medias", "BaseActivityinitActionBat Ex" + throwable.getMessage());
        }
    }

    protected boolean isNightMode() {
        Configuration configuration = getResources().getConfiguration();
        // Keeps only the night bits of uiMode; only UI_MODE_NIGHT_YES counts, so an undefined
        // night mode is treated as day.
        int nightMode = configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * 获取布局 ID
     *
     * @return 布局 ID
     */
    protected abstract int getLayoutResId();

    /**
     * 初始化视图
     */
    protected abstract void initViews();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 注册监听器
     */
    protected abstract void registerListeners();
}
