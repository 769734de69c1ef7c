/*
 * Shows a guide screen that loops a Lottie animation above a fragment and passes that fragment the
 * device taken from the launching intent. onCreate reads the "dev_info" extra and picks a layout
 * by fold state and orientation. It then sets up the toolbar, sizes the animation view and starts
 * the animation loop. The loop is a runnable that reposts itself on the main handler until
 * onDestroy removes it. setupLayout must run after setContentView, because it looks up views in
 * the inflated layout.
 */
package com.huawei.draleria.settings.notice;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toolbar;

import app.display4.FoldScreenUtils;
import app.thread.TaskExecutor;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.huawei.draleria.R;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.settings.BaseActivity;

import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

/**
 * 导航跳转引导窗口Activity
 */
public class NavigationHoppingActivity extends BaseActivity {
    private DeviceInfo deviceInfo;
    private LottieAnimationView animationView;
    /**
     * Restarts the animation from frame zero and reposts itself every 4500 ms, so it plays in a
     * loop for as long as the activity lives. When animationView is still null, it returns without
     * reposting, which ends the loop.
     */
    private final Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            if (animationView == null) {
                return;
            }
            // Cancelling a play that is still running makes playAnimation start over from the
            // beginning instead of continuing.
            if (animationView.isAnimating()) {
                animationView.cancelAnimation();
            }
            animationView.playAnimation();
            TaskExecutor.getInstance().getMainHandler().postDelayed(this, 4500L);
        }
    };

    private void loadDeviceInfo(Intent intent) {
        // When the extra is missing, deviceInfo stays null and that null is later handed to the
        // fragment.
        Optional deviceInfoOptional = IntentWrapperUtils.getParcelableExtra(intent, "dev_info");
        if (deviceInfoOptional.isPresent()) {
            this.deviceInfo = (DeviceInfo) deviceInfoOptional.get();
        }
    }

    private int getLayoutId() {
        // Half-folded or portrait uses layout 437. Only landscape on a device that is not
        // half-folded uses layout 438.
        if (FoldScreenUtils.isHalfFoldedMode()
                || getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return R.layout.layout_navigation_hopping_activity_437;
        }
        return R.layout.layout_navigation_hopping_activity_438;
    }

    private void setupLayout() {
        // isFull is exactly the case that selected layout 438, so the sizing here matches the
        // layout that was inflated.
        boolean isFull = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && !FoldScreenUtils.isHalfFoldedMode();
        int animationWH = CommonUtil.getShortLineLength(this, isFull);
        View linearLayout = findViewById(R.id.setting_activity_mlinear);
        this.animationView = (LottieAnimationView) findViewById(R.id.navigation_hopping_activity_animation_view);
        ComponentUtils2.setViewSizeRatio(linearLayout, this.animationView, isFull, animationWH);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        // Without an intent there is no device to show, so the activity finishes before inflating
        // anything.
        if (intent == null) {
            DraleRiaLog.warn("NavigationHoppingActivity ", "null intent");
            finish();
            return;
        }
        loadDeviceInfo(intent);
        setContentView(getLayoutId());
        this.portraitInsetsEnabled = true;
        setActionBar((Toolbar) findViewById(R.id.base_activity_toolbar));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(getResources().getString(R.string.navigation_hopping_fragment_string_2));
        setupLayout();
        // The first run is posted at once, and each run schedules the next one 4.5 s later.
        TaskExecutor.getInstance().getMainHandler().post(this.animationRunnable);
        NavigationHoppingFragment navigationHoppingFrgment = new NavigationHoppingFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.id_navigation_hopping_activity_656, navigationHoppingFrgment).commit();
        // The device is set on the fragment after the replace is committed, and it may be null.
        navigationHoppingFrgment.setDeviceInfo(this.deviceInfo);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending post stops the loop, so the handler no longer runs the runnable
        // against this destroyed activity's view.
        TaskExecutor.getInstance().getMainHandler().removeCallbacks(this.animationRunnable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return handleHomeItem(menuItem);
    }
}
