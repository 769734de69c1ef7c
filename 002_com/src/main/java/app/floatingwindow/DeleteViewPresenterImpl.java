/*
 * When the floating ball is deleted, it logs the exit, reports it as an exit from the floating
 * window, and then sends the stop-phone-app action to the shared mode switch context.
 */
package app.floatingwindow;

import com.huawei.draleria.common.report.helper.DrivingModeReportHelper;
import com.huawei.draleria.mobile.floatingwindow.presenter.IDeleteViewPresenter;
import com.huawei.draleria.mobile.modemanage.constant.UserAction;

import mode.ModeSwitchContext;

import app.util3.DraleRiaLog;

/**
 * view 层和Model层之间的业务内容
 *
 */
public class DeleteViewPresenterImpl implements IDeleteViewPresenter {
    @Override
    public void doDestroy() {
        DraleRiaLog.info("DeleteViewPresenter ", "exit app when delete float ball");
        DrivingModeReportHelper.reportExitUser(DrivingModeReportHelper.ExitUser.FLOAT_WIN);
        ModeSwitchContext.getInstance().acceptAction(UserAction.STOP_PHONE_APP);
    }
}
