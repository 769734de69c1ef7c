/*
 * Keeps one lazily created manager that places two corner overlay panels on the car display. The
 * constructor reads once whether the connected device allows rounded corners; when it does not,
 * init, setTouchEnabled and release return early. init creates both panels and shows the primary
 * one, and release swaps to the secondary one. destroy hides and frees whatever remains, then
 * clears the singleton so the next getInstance reads the device again.
 */
package app.launcher;

import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;

import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import app.display6.CarDisplayUtils;
import app.util3.DraleRiaLog;

public class RoundedCornerManager {
    private static RoundedCornerManager instance;
    private Context context;
    private RoundedCornerPanel primaryPanel;
    private RoundedCornerPanel secondaryPanel;
    private WindowManager windowManager;
    /**
     * Stays true when no device is connected at construction time.
     */
    private boolean supportRoundCorner = true;

    private RoundedCornerManager() {
        checkRoundCornerSupport();
    }

    private void releaseViews() {
        if (!supportRoundCorner) {
            return;
        }

        // Both panels are hidden before windowManager is cleared, because hiding removes their
        // views through that manager.
        releaseSecondaryPanel();
        releasePrimaryPanel();

        windowManager = null;
        context = null;
    }

    private void releasePanel(RoundedCornerPanel roundedCornerPanel) {
        if (roundedCornerPanel != null) {
            roundedCornerPanel.hide(windowManager);
            roundedCornerPanel.release();
        }
    }

    public static synchronized RoundedCornerManager getInstance() {
        if (instance == null) {
            instance = new RoundedCornerManager();
        }
        return instance;
    }

    private void checkRoundCornerSupport() {
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo == null) {
            return;
        }

        String isSupportRoundCorner = deviceInfo.getDetail("isSupportRoundCorner");
        // True only when the detail is missing, empty or exactly "0". Any other value, for example
        // "1", turns every panel operation off.
        supportRoundCorner = TextUtils.isEmpty(isSupportRoundCorner)
                || "0".equals(isSupportRoundCorner);
        DraleRiaLog.info(
                "RoundedCornerManager ", "is support rounded corner : " + supportRoundCorner);
    }

    public static void destroy() {
        if (instance != null) {
            instance.releaseViews();
        }
        // Cleared even when the views were not released, so a later getInstance builds a fresh
        // manager and re-reads support.
        instance = null;
    }

    private void releasePrimaryPanel() {
        releasePanel(primaryPanel);
        primaryPanel = null;
    }

    private void releaseSecondaryPanel() {
        releasePanel(secondaryPanel);
        secondaryPanel = null;
    }

    private void showPanel(RoundedCornerPanel roundedCornerPanel) {
        if (roundedCornerPanel == null) {
            DraleRiaLog.warn("RoundedCornerManager ", "rounded corner is null");
            return;
        }
        roundedCornerPanel.show(windowManager);
    }

    public void init() {
        if (!supportRoundCorner) {
            return;
        }

        context = CarDisplayUtils.getCarDisplayContext().orElse(null);
        // If the car display context or its window manager is missing, no panels are created.
        // Later calls to release and setTouchEnabled then meet null panels and only log or skip.
        if (context == null) {
            DraleRiaLog.warn("RoundedCornerManager ", "Context is null");
            return;
        }

        windowManager = CarDisplayUtils.getWindowManager(context).orElse(null);
        if (windowManager == null) {
            DraleRiaLog.warn("RoundedCornerManager ", "WindowManager is null");
            return;
        }

        primaryPanel = new RoundedCornerPanel(context);
        secondaryPanel = new RoundedCornerPanel(context);
        showPanel(primaryPanel);
    }

    public void setTouchEnabled(boolean isEnabled) {
        if (!supportRoundCorner) {
            return;
        }

        // Touch is changed only on the secondary panel, which ignores it until it is shown, so
        // this takes effect only after release.
        if (secondaryPanel != null) {
            secondaryPanel.setTouchEnabled(isEnabled);
        }
    }

    public void release() {
        if (!supportRoundCorner) {
            return;
        }

        // The secondary panel is shown first, and only then is the primary hidden and dropped.
        // After this call only the secondary panel remains.
        showPanel(secondaryPanel);
        releasePrimaryPanel();
    }
}
