/*
 * More-dock state of the full-screen dock. init publishes its view status, hides the ongoing float
 * view and dismisses the mask after 400. Back exits drive mode only on a second press.
 */
package drivemode3;

import android.content.Context;
import android.widget.Toast;

import com.huawei.draleria.R;
import com.huawei.draleria.common.report.helper.DrivingModeReportHelper;
import com.huawei.draleria.mobile.floatingwindow.FloatingBoxManager;
import com.huawei.hicar.mobile.split.mask.MaskViewManager;

import app.briveno.ongoing.OnGoingFloatViewManager;
import app.mobile.MobileCommonManager;
import app.util3.DraleRiaLog;
import drivemode.DriveModeViewStatusBean;

import org.greenrobot.eventbus.EventBus;

public class MoreDockDriveMode extends FullScreenDockDriveMode {
    /**
     * Time of the last back press that only showed the toast, in milliseconds; the initial 0 makes
     * the first press show the toast.
     */
    private long lastBackPressTime = 0;

    @Override
    public void init() {
        if (this.driveModeContext == null) {
            return;
        }
        DraleRiaLog.i("MoreDockDriveMode ", "init ");
        EventBus.getDefault().post(new DriveModeViewStatusBean(false, true, true, 0, false));
        OnGoingFloatViewManager.getInstance().hideFloatView();
        MaskViewManager.getInstance().dismissMaskView(400);
    }

    @Override
    public void handleBackPressed() {
        exitOnDoubleBack();
    }

    // Exits only when back is pressed again within two seconds.
    private void exitOnDoubleBack() {
        // Example: presses at 10000 and 11500 differ by 1500, so the second press exits. A press
        // at 12500 after one at 10000 only shows the toast again and restarts the window.
        if (System.currentTimeMillis() - this.lastBackPressTime > 2000) {
            Context context = this.context;
            Toast.makeText(context, context.getString(R.string.toast_exit), Toast.LENGTH_SHORT).show();
            this.lastBackPressTime = System.currentTimeMillis();
            return;
        }
        MobileCommonManager.launchUniHomeLauncher(this.context);
        // Leaving also removes the floating box and reports BACK_PRESSED.
        FloatingBoxManager.getInstance().scheduleRemoveFloatingBox();
        sendExitBroadcast(DrivingModeReportHelper.ExitUser.BACK_PRESSED);
    }
}
