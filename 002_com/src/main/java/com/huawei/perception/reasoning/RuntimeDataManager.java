package com.huawei.perception.reasoning;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Keeps the data of the running perception task: when it started, the version of the cloud config it uses, the
 * screenshot taken when its page was read, and that page with its app and text.
 */
public class RuntimeDataManager {
    private static final String TAG = "RuntimeDataManager";

    private volatile long startTime;

    private volatile long cloudVersion;

    private volatile Bitmap screenshot;

    private volatile ScreenNodeData screenPage;

    private volatile String packageName;

    private volatile String pageText;

    private volatile PageData secondaryPage;

    private RuntimeDataManager() {
    }

    /**
     * the holder
     *
     * @return the single instance
     */
    public static RuntimeDataManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Records when a task started.
     *
     * @param startTime the start, in ms since the epoch
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
        PerceptionLog.info(TAG, "start time " + startTime);
    }

    /**
     * Records the version of the cloud config, 0 when none was loaded.
     *
     * @param cloudVersion the version
     */
    public void setCloudVersion(long cloudVersion) {
        this.cloudVersion = cloudVersion;
        PerceptionLog.info(TAG, "cloud version " + cloudVersion);
    }

    /**
     * Takes a screenshot of the main display, in place of the last one; none when it cannot be taken.
     */
    public void captureScreenshot() {
        Context context = ConfigManager.getInstance().getAppContext();
        if (context == null) {
            screenshot = null;
            return;
        }
        screenshot = ScreenShotUtils.captureDisplay(ConfigManager.getInstance().getMainDisplay(),
                WindowUtil.getScreenWidth(context), WindowUtil.getScreenHeight(context)).orElse(null);
        PerceptionLog.info(TAG, "screenshot " + (screenshot != null));
    }

    /**
     * Records the page a task read.
     *
     * @param screenPage the screen page, null when none was read
     * @param packageName the app of the page, null when unknown
     * @param pageText the text of the page
     * @param secondaryPage the secondary page, may be null
     */
    public void setPageData(ScreenNodeData screenPage, String packageName, String pageText, PageData secondaryPage) {
        this.screenPage = screenPage;
        this.packageName = packageName;
        this.pageText = pageText;
        this.secondaryPage = secondaryPage;
        PerceptionLog.info(TAG, "page of " + packageName);
    }

    static class InstanceHolder {
        private static final RuntimeDataManager INSTANCE = new RuntimeDataManager();

        private InstanceHolder() {
        }
    }
}
