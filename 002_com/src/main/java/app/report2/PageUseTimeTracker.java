/*
 * Reports how long the user spent on a tab page as analytics event 105, in whole seconds. A lazily
 * created singleton holds four timestamps set by callers. reportPageLeave picks which pair to
 * subtract by which resume time is nonzero, then clears that resume time so it is used only once.
 * release drops the singleton, so the next getInstance starts with every timestamp at zero.
 */
package app.report2;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.common.UserActionsEnum$PageType;

/**
 * 页面使用时长的埋点
 *
 */
public class PageUseTimeTracker {
    /**
     * Created and cleared only inside the synchronized static methods.
     */
    private static PageUseTimeTracker instance;

    /**
     * 变量用于统计页面使用时长，该变量不为0时使用该变量进行统计，
     * 否则使用对应tab的变量进行统计
     */
    private long driveTabResumeTime = 0;
    /**
     * Zero means unused; the pair above is checked before the start-time fallback.
     */
    private long secondaryTabResumeTime = 0;
    private long driveTabStartTime = 0;
    private long mineTabStartTime = 0;

    private PageUseTimeTracker() {
    }

    /**
     * 释放实例对象
     */
    public static synchronized void release() {
        if (instance == null) {
            return;
        }
        instance = null;
    }

    /**
     * 获取PageUseTimeTracker实例对象
     *
     * @return PageUseTimeTracker 实例
     */
    public static synchronized PageUseTimeTracker getInstance() {
        if (instance == null) {
            instance = new PageUseTimeTracker();
        }
        return instance;
    }

    private void reportPageUseTime(int pageUseTime, int page) {
        BdReporter.reportE(CarApplication.getAppContext(), 105,
                "\"time\":%d,\"page\":%d", pageUseTime, page);
    }

    /**
     * 统计失去焦点页面使用时间
     *
     * @param tabEnum tab
     */
    public void reportPageLeave(int tabEnum) {
        // The drive resume time wins over the secondary one, and both win over the plain start
        // times.
        if (getDriveTabResumeTime() != 0) {
            reportDuration(getDriveTabStartTime(), getDriveTabResumeTime(), UserActionsEnum$PageType.DRIVE_TAB.getValue());
            setDriveTabResumeTime(0);
        } else if (getSecondaryTabResumeTime() != 0) {
            // tabEnum 0 attributes the time to the mine tab; any other value attributes it to the
            // drive tab.
            if (tabEnum == 0) {
                reportDuration(
                        getMineTabStartTime(), getSecondaryTabResumeTime(), UserActionsEnum$PageType.MINE_TAB.getValue());
            } else {
                reportDuration(
                        getDriveTabStartTime(), getSecondaryTabResumeTime(), UserActionsEnum$PageType.DRIVE_TAB.getValue());
            }
            setSecondaryTabResumeTime(0);
        } else {
            // Example: driveTabStartTime 10000, mineTabStartTime 25000 and tabEnum 0 give |10000 -
            // 25000| = 15000 ms, reported as 15 s for the mine tab.
            if (tabEnum == 0) {
                reportDuration(getMineTabStartTime(), getDriveTabStartTime(), UserActionsEnum$PageType.MINE_TAB.getValue());
            } else {
                reportDuration(getDriveTabStartTime(), getMineTabStartTime(), UserActionsEnum$PageType.DRIVE_TAB.getValue());
            }
        }
    }

    /**
     * 计算page的时间
     *
     * @param leaveTime  离开该页时的系统时间
     * @param resumeTime 返回到该页时的系统时间
     * @param page       页面
     */
    public void reportDuration(long leaveTime, long resumeTime, int page) {
        // abs makes argument order irrelevant, and the rounding goes half up to whole seconds:
        // 1500 ms gives 1.5 and then 2, while 1400 ms gives 1.
        int pageUseTime = Math.round(Math.abs(leaveTime - resumeTime) / 1000F);
        reportPageUseTime(pageUseTime, page);
    }

    private long getSecondaryTabResumeTime() {
        return secondaryTabResumeTime;
    }

    private long getMineTabStartTime() {
        return mineTabStartTime;
    }

    private long getDriveTabStartTime() {
        return driveTabStartTime;
    }

    public long getDriveTabResumeTime() {
        return driveTabResumeTime;
    }

    public void setDriveTabResumeTime(long driveTabResumeTime) {
        this.driveTabResumeTime = driveTabResumeTime;
    }

    public void setSecondaryTabResumeTime(long secondaryTabResumeTime) {
        this.secondaryTabResumeTime = secondaryTabResumeTime;
    }

    public void setMineTabStartTime(long mineTabStartTime) {
        this.mineTabStartTime = mineTabStartTime;
    }

    public void setDriveTabStartTime(long driveTabStartTime) {
        this.driveTabStartTime = driveTabStartTime;
    }
}
