/*
 * Measures how long a launched package takes to reach its stop event, then reports the package
 * name, a result code and the elapsed milliseconds. onPackageStart records the start time and arms
 * a 5-second timeout on the shared background handler. onPackageStop is called externally or by
 * that timeout; it cancels the timeout, compares the package and reports, and reportResult then
 * clears the tracked state. Only one package is tracked at a time, and the fields are also touched
 * from the background handler's thread when the timeout fires.
 */
package app.utils;

import android.text.TextUtils;

import app.thread.TaskExecutor;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;

import java.util.Locale;

/**
 * 三方包耗时统计
 */
public class PackageLaunchTimer {
    /**
     * 统计列
     */
    private long mStartTime;
    private long mEndTime;
    private Runnable mTimeoutTask;
    private String mPkgName;

    public PackageLaunchTimer() {
        mStartTime = 0;
        mEndTime = 0;
        mPkgName = "";
        // A single Runnable instance is kept so that removeCallbacks cancels exactly the task
        // posted earlier.
        mTimeoutTask = () -> {
            onTimeout();
        };
    }

    /**
     * 上报统计结果
     */
    private void reportResult(String pkgName, int result, long costTime) {
        // Result codes used in this class: 0 stopped in time, 1 a different package stopped, 2
        // took 5 s or more.
        String reportJson = String.format(Locale.ENGLISH, "{\"pkgName\":\"%s\",\"costTime\":%d,\"result\":%d}", pkgName,
                costTime, result);
        // 上报数据
        BdReporter.reportE(CarApplication.getAppContext(), 150, reportJson);
        // 复位成员变量
        mStartTime = 0;
        mEndTime = 0;
        mPkgName = "";
    }

    /***
     * 包停止处理
     * @param pkgName 停止的包名称
     */
    public void onPackageStop(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        // 移除超时分支
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(mTimeoutTask);
        // Nothing is tracked, for example because it was already reported, so a late or repeated
        // stop reports nothing.
        if (TextUtils.isEmpty(mPkgName)) {
            return;
        }

        // 停止的不是当前的包名称
        if (!pkgName.equals(mPkgName)) {
            // The tracked package is reported with result 1 and cost 0; the package that actually
            // stopped is not recorded.
            reportResult(mPkgName, 1, 0);
            return;
        }

        mEndTime = System.currentTimeMillis();
        long costTime = mEndTime - mStartTime;

        // 启动耗时超过5s 认为是超时
        int result = costTime >= (5 * 1000) ? 2 : 0;
        reportResult(mPkgName, result, costTime);
    }

    /**
     * 包启动处理
     *
     * @param pkgName 放行的包名
     */
    public void onPackageStart(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        // 设置开始时间
        mStartTime = System.currentTimeMillis();
        mPkgName = pkgName;

        // 防止有多次启动，防止多次调用，造成上报事件丢失
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(mTimeoutTask);
        TaskExecutor.getInstance().getBackgroundHandler().postDelayed(mTimeoutTask, (5 * 1000));
    }

    private void onTimeout() {
        onPackageStop(mPkgName);
    }
}
