/*
 * Intermediate screen shown while a phone app is restarted. It reads the package name and task id
 * from the intent, and shows the app icon over a blurred thumbnail of that task. After DELAY_TIME
 * it exits the app and relaunches its launch intent with an isRestartApp extra. MoreAppManager's
 * during-restart flag is true while the screen runs, and finish clears it. Top-app callbacks set
 * backToLauncher when the launcher or a different app comes forward; the app is then exited but
 * not relaunched.
 */
package com.huawei.draleria.externalapps.moreapp.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.huawei.android.pc.HwPCManagerEx;
import com.huawei.draleria.R;
import com.huawei.draleria.base.app.SafeFragmentActivity;
import com.huawei.draleria.base.listener.TopAppCallback;
import com.huawei.draleria.common.anim.AnimManager;
import com.huawei.draleria.common.anim.leashanim.LeashAnimFactory;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

import huawei.android.widget.ImageView;

import app.util3.IntentWrapperUtils;
import app.util3.DraleRiaLog;

import java.util.concurrent.atomic.AtomicBoolean;

import app.status.ThirdPartyAppStatusManager;

import app.display6.CarDisplayUtils;

import app.dpi.MoreAppManager;

import app.thread.TaskExecutor;

import app.blur.BlurBuilderFactory;

/**
 * 三方手机应用重启中间界面，响应封装重启逻辑
 *
 */
public class MoreAppRestartActivity extends SafeFragmentActivity implements TopAppCallback {

    private static final String TAG = ":MoreAppRestart ";

    private static final int DEFAULT_TASK_ID = -1;

    /**
     * Delay in milliseconds before the restart runs.
     */
    private static final int DELAY_TIME = 1000;

    /**
     * 目标应用的指定界面
     */
    private Intent launchIntent;

    /**
     * 目标应用包名
     */
    private String packageName;

    /**
     * 目标任务ID
     */
    private int taskId = DEFAULT_TASK_ID;

    /**
     * 重启应用时显示的图标
     */
    private ImageView iconView;

    /**
     * 背景图片
     */
    private ImageView backgroundView;

    /**
     * Written by the top-app callbacks and read when the delayed restart fires.
     */
    private final AtomicBoolean backToLauncher = new AtomicBoolean(false);

    /**
     * A single stored instance, so removeCallbacks and hasCallbacks can match the posted task.
     */
    private Runnable restartRunnable = () -> onDelayedRestart();

    private void restartApp() {
        // The exit always happens, even when the relaunch below is skipped.
        MoreAppManager.getInstance().exitApp(false, packageName);
        if (backToLauncher.get() || launchIntent == null) {
            return;
        }
        // The extras go on a copy, so launchIntent itself stays unchanged.
        Intent intent = new Intent(launchIntent);
        intent.putExtra("isRestartApp", true);

        AnimManager.getInstance().putAnimExtras(intent,
                LeashAnimFactory.AnimType.PAGE_SWITCH_OPEN, packageName);
        CarDisplayUtils.startActivitySafely(this, intent);
    }

    private void handleIntent(Intent intent) {
        // 解析应用包名
        packageName = IntentWrapperUtils.getStringExtra(intent, "appPackageName");
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "package is null");
            finish();
            return;
        }

        // 查询应用
        AppInfo info = CarDefaultAppManager.getInstance()
                .getAppByPackageName(packageName)
                .orElse(null);
        if (info == null) {
            DraleRiaLog.warn(TAG, "AppInfo is null");
            finish();
            return;
        }

        launchIntent = info.getIntent().orElse(null);
        iconView.setImageDrawable(info.getmIcon());

        // 定位应用的具体窗口
        taskId = IntentWrapperUtils.getIntExtra(intent, "taskId", DEFAULT_TASK_ID);
        // 显示背景图片
        try {
            // Without a taskId extra, -1 is passed to the thumbnail lookup.
            Bitmap screenshot = HwPCManagerEx.getTaskThumbnailEx(taskId);
            if (screenshot != null) {
                DraleRiaLog.info(TAG, "set background bitmap");
                // Blur style 1 is used in dark mode and 0 otherwise.
                int style = ThemeConfigManager.getInstance().isDarkMode() ? 1 : 0;
                Bitmap bitmap = BlurBuilderFactory.createBlurBuilder()
                        .style(style)
                        .blur(screenshot)
                        .orElse(null);
                if (bitmap != null) {
                    backgroundView.setImageBitmap(bitmap);
                }
            }
        } catch (RemoteException e) {
            // On failure the background keeps its layout default, and the restart is still
            // scheduled.
            DraleRiaLog.error(TAG, "background warning");
        }

        // 延迟重启应用
        TaskExecutor.getInstance().getMainHandler().removeCallbacks(restartRunnable);
        // Any pending run is removed first, so a repeat intent from onNewIntent restarts the
        // one-second countdown instead of queuing a second restart.
        TaskExecutor.getInstance().getMainHandler().postDelayed(restartRunnable, DELAY_TIME);
    }

    @Override
    public void finish() {
        super.finish();
        // A still-pending callback means the restart never ran, so the app is exited here. Once
        // the restart has run the callback is gone and no second exit happens.
        if (TaskExecutor.getInstance().getMainHandler().hasCallbacks(restartRunnable)) {
            TaskExecutor.getInstance().getMainHandler().removeCallbacks(restartRunnable);
            // 如果未重启完成退出时，执行退出应用任务
            MoreAppManager.getInstance().exitApp(false, packageName);
        }
        // Cleared on every finish, including early exits from onCreate and handleIntent.
        MoreAppManager.getInstance().setDuringRestart(false);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        DraleRiaLog.info(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // 监听前台应用切换
        ThirdPartyAppStatusManager.getInstance().addTopAppCallback(this);

        setContentView(R.layout.more_app_restart);

        iconView = findViewById(R.id.restart_icon);
        backgroundView = findViewById(R.id.restart_background);

        Intent intent = getIntent();
        // This finish runs before setDuringRestart(true), and finish still resets the flag to
        // false.
        if (intent == null) {
            DraleRiaLog.warn(TAG, "intent is null");
            finish();
            return;
        }

        MoreAppManager.getInstance().setDuringRestart(true);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ThirdPartyAppStatusManager.getInstance().removeTopAppCallback(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Lets later getIntent calls see the newest request.
        setIntent(intent);
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the foreground ends the screen; if the restart is still pending, finish cancels
        // it and exits the app.
        finish();
    }

    @Override
    public void setTopActivityApp(String pkgName, int userId) {
        // This package's own screens are ignored, so the restart screen coming forward is not
        // treated as leaving.
        if ("com.huawei.draleria".equals(pkgName)) {
            return;
        }
        // The target package coming forward resets the flag to false, and any other package sets
        // it to true.
        backToLauncher.set(!TextUtils.equals(packageName, pkgName));
    }

    private void onDelayedRestart() {
        restartApp();
    }

    @Override
    public void notifyBackToLauncher(int screenId, int launcherBackType) {
        // A return to the launcher always cancels the relaunch, leaving only the exit.
        backToLauncher.set(true);
    }

}
