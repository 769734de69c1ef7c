/*
 * Tracks, for one package, which request types are active and how long the package has been in
 * use, and tells PowerKitManager when its grants can be dropped. apply marks a type active and
 * starts timing on the first one; release marks it inactive and returns true when none remain or
 * type 6 forces it. Type 4 also arms a delayed task that releases type 4 through the manager.
 */
package car.power;

import android.os.SystemClock;

import app.thread.TaskExecutor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 资源使用分类
 */
public class ResourceUsage {
    private String pkgName = "";

    // 应用场景的申请情况
    private boolean inUse = false;

    // 资源的申请情况
    private Map<Integer, Boolean> usageByType = new ConcurrentHashMap<>(3);

    private long startTime = 0L;

    private long totalUsingTime = 0L;

    private Runnable releaseTask = () -> unapplyDelayed();

    public ResourceUsage(String pkgName) {
        this.pkgName = pkgName;
    }

    public void apply(int type) {
        usageByType.put(type, true);
        if (type == 4) {
            // Each type 4 apply restarts the 60000 ms countdown.
            TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(releaseTask);
            TaskExecutor.getInstance().getBackgroundHandler().postDelayed(releaseTask, 60000L);
        }
        if (inUse) {
            return;
        }
        inUse = true;
        startTime = SystemClock.elapsedRealtime();
    }

    /**
     * 释放
     *
     * @param type 应用场景
     * @return true 需要释放
     */
    public boolean release(int type) {
        // Type -1 marks no type inactive and only rechecks whether any type remains active.
        if (type != -1) {
            usageByType.put(type, false);
        }
        long now = SystemClock.elapsedRealtime();
        if (!inUse) {
            return false;
        }
        if (type == 6) {
            inUse = false;
            // Time adds up across use periods; for example, periods of 3000 and 2000 ms give 5000.
            totalUsingTime += now - startTime;
            usageByType.clear();
            TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(releaseTask);
            return true;
        }

        if (noneActive()) {
            inUse = false;
            totalUsingTime += now - startTime;
            return true;
        }
        return false;
    }

    private boolean noneActive() {
        return usageByType.values()
                .stream()
                .noneMatch(Boolean::booleanValue);
    }

    private void unapplyDelayed() {
        PowerKitManager.getInstance().unapplyForPkg(pkgName, 4);
    }

    public String getPkgName() {
        return pkgName;
    }

    public long getUsingTime() {
        return totalUsingTime;
    }
}
