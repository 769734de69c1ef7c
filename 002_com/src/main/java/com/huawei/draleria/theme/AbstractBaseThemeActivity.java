/*
 * Base activity that applies a dark-mode configuration to its context when one is available, and
 * closes itself when the car screen moves on. onCreate registers it with the dock, top-app,
 * top-activity, theme and configuration managers, and onDestroy removes it from each. It finishes
 * in three cases: when the dock returns to CAR_HOME, one second after another package becomes the
 * top app, and when a listed media activity of this app is on top while the dock is in CAR_MUSIC.
 * A change of theme mode recreates it.
 */
package com.huawei.draleria.theme;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.listener.ConfigurationCallbacks;
import com.huawei.draleria.base.listener.ThemeCallBack;
import com.huawei.draleria.base.listener.TopAppCallback;
import com.huawei.draleria.base.systemui.dock.DockCallback;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.common.anim.AnimActivity;
import com.huawei.draleria.common.app.TopActivityManager;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.systemui.dock.DockStateManager;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

import app.config.ConfigurationStatusManager;
import app.display6.CarDisplayUtils;
import car.input.ViewInfo2;
import app.status.ThirdPartyAppStatusManager;
import app.theme2.ThemeUtils;
import app.util3.DraleRiaLog;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Base theme activity, used for all activities that need to be theme
 *
 */
public abstract class AbstractBaseThemeActivity extends AnimActivity implements ThemeCallBack, DockCallback,
        TopAppCallback, TopActivityManager.TopActivityChangeCallback, ConfigurationCallbacks {
    private static final String TAG = ":Theme AbstractBase ";
    /**
     * Tag handed to CarKnobUtils on each window focus change; subclasses can replace it through
     * setFocusTag.
     */
    private String mFocusTag = ":Focus AbstractBaseThemeActivity ";
    private View mLastFocusedView = null;
    private Drawable mLastFocusedViewForeground = null;

    private static final long RUNNABLE_DELAY = 1000;
    /**
     * Canonical class names of the media activities that topCarActivityChange checks.
     */
    private static final Set<String> DRALERIA_MEDIA_BASE_ACTIVITY_SET = Stream.of("com.huawei.draleria.externalapps.media"
            + ".MediaBaseActivity",
            "com.huawei.draleria.externalapps.media.MediaHomeActivity", "com.huawei.draleria.externalapps.media"
            + ".MediaListActivity",
            "com.huawei.draleria.externalapps.media.MediaPlayActivity").collect(Collectors.toCollection(HashSet::new));
    /**
     * A single shared Runnable, so finishSelf can remove the pending finish before posting it
     * again.
     */
    private Runnable mFinishRunnable = this::finish;
    protected boolean mIsThemeChanged;

    @Override
    public void attachBaseContext(Context context) {
        // With no context, it falls back to the car display context when one is present and to the
        // application context otherwise, and it skips the dark-mode wrapping.
        if (context == null) {
            DraleRiaLog.warn(TAG, "context is null");
            Optional<Context> carContext = CarDisplayUtils.getCarDisplayContext();
            super.attachBaseContext(carContext.isPresent() ? carContext.get() : CarApplication.getAppContext());
            return;
        }
        Optional<Configuration> darkModeConfig = ThemeUtils.getDarkModeConfiguration(context);
        if (darkModeConfig.isPresent()) {
            // Wrapping the context here makes the dark-mode configuration apply to the resources
            // this activity loads.
            super.attachBaseContext(context.createConfigurationContext(darkModeConfig.get()));
        } else {
            super.attachBaseContext(context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts false for each instance; onThemeModeChanged sets it just before recreate.
        mIsThemeChanged = false;
        DockStateManager.getInstance().registerDockCallback(this);
        ThirdPartyAppStatusManager.getInstance().addTopAppCallback(this);
        TopActivityManager.getInstance().addCallback(this);
        ThemeConfigManager.getInstance().addThemeCallback(this);
        ConfigurationStatusManager.getInstance().registerCallback(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes each registration made in onCreate, so the managers stop calling this activity
        // once it is destroyed.
        DockStateManager.unregisterDockCallback(this);
        ThirdPartyAppStatusManager.getInstance().removeTopAppCallback(this);
        TopActivityManager.getInstance().removeCallback(this);
        ThemeConfigManager.getInstance().removeThemeCallback(this);
        ConfigurationStatusManager.getInstance().unregisterCallback(this);
    }

    @Override
    public void onPhoneThemeChanged() {
        if (getWindow() == null || getWindow().getDecorView() == null) {
            return;
        }
        // Invalidating the decor view redraws the whole window. Without a window or decor view,
        // nothing happens.
        getWindow().getDecorView().invalidate();
    }

    @Override
    public void onStateChanged(DockState state) {
        DraleRiaLog.info(TAG, "dock state:" + state);
        if (state != DockState.CAR_HOME) {
            return;
        }
        finish();
    }

    @Override
    public void onThemeModeChanged(boolean isDark) {
        mIsThemeChanged = true;
        recreate();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        View decorView = getWindow().getDecorView();
        // The focused view and its foreground are captured only when the window loses focus while
        // the decor view holds it. They are cleared once CarKnobUtils reports a match.
        if (!hasWindowFocus && decorView.hasFocus()) {
            mLastFocusedView = getCurrentFocus();
            mLastFocusedViewForeground = (mLastFocusedView == null) ? null : mLastFocusedView.getForeground();
        }
        ViewInfo2 viewInfo = new ViewInfo2(hasWindowFocus, decorView, mLastFocusedView, mLastFocusedViewForeground);
        boolean matched = CarKnobUtils.onWindowFocusChanged(getBaseContext(), mFocusTag, viewInfo);
        if (matched) {
            mLastFocusedView = null;
            mLastFocusedViewForeground = null;
        }
    }

    @Override
    public void setTopActivityApp(String pkgName, int type) {
        DraleRiaLog.info(TAG, "setTop: " + pkgName);
        // Empty names and this app's own package are ignored; any other top package schedules a
        // delayed finish.
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        if ("com.huawei.draleria".equals(pkgName)) {
            return;
        }
        finishSelf();
    }

    @Override
    public void topCarActivityChange() {
        Activity cur = TopActivityManager.getInstance().getTopCarActivity();
        if (cur == null) {
            DraleRiaLog.warn(TAG, "topCarChange, cur is null");
            return;
        }
        // Finishes only when all three hold: the top car activity belongs to this app, its
        // canonical class name is in the media set, and the dock is in CAR_MUSIC. It is this
        // activity that finishes, whichever activity is on top.
        if (!"com.huawei.draleria".equals(cur.getPackageName())) {
            DraleRiaLog.warn(TAG, "topCarChange, cur pkg is not DraleRia");
            return;
        }
        if (DRALERIA_MEDIA_BASE_ACTIVITY_SET.contains(cur.getClass().getCanonicalName())
                && DockStateManager.getInstance().getCurrentDockState() == DockState.CAR_MUSIC) {
            DraleRiaLog.info(TAG, "topCarChange, is media finish");
            finish();
        }
    }

    @Override
    public String getCurrentName() {
        // Uses the runtime class, so each subclass reports its own name.
        return getClass().getName();
    }

    public void setFocusTag(String focusTag) {
        this.mFocusTag = focusTag;
    }

    private void finishSelf() {
        View rootView = findViewById(R.id.theme_root);
        if (rootView != null) {
            // Removing the pending finish first means repeated calls restart the delay: calls at 0
            // ms and 400 ms leave one finish at 1400 ms. Without the theme_root view, the activity
            // finishes at once.
            rootView.removeCallbacks(mFinishRunnable);
            rootView.postDelayed(mFinishRunnable, RUNNABLE_DELAY);
        } else {
            finish();
        }
    }
}
