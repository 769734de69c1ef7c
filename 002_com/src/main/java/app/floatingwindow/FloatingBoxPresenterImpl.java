/*
 * Connects the floating box view to its model. On init it places the box using the saved location
 * and screen resolution, after a move it stores the new pair, and the home button launches the
 * mobile app.
 */
package app.floatingwindow;

import android.graphics.Point;

import com.huawei.draleria.common.report.helper.DrivingModeReportHelper;
import com.huawei.draleria.mobile.MobileLifecycleManager;
import com.huawei.draleria.mobile.floatingwindow.model.IFloatingBoxModel;
import com.huawei.draleria.mobile.floatingwindow.presenter.IFloatingBoxPresenter;
import com.huawei.draleria.mobile.floatingwindow.view.IFloatingBoxView;

/**
 * View层和Model层之间的业务内容
 *
 */
public class FloatingBoxPresenterImpl implements IFloatingBoxPresenter {
    private final IFloatingBoxView view;
    private final IFloatingBoxModel model;

    public FloatingBoxPresenterImpl(final IFloatingBoxView view, final IFloatingBoxModel model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void onHomeBtnClicked() {
        // The launch bundle is built from a null base and marks the floating window as the
        // launching user.
        MobileLifecycleManager.getInstance().launchMobileApp(
                this.view.getViewContext(),
                true,
                DrivingModeReportHelper.createUserBundle(
                        null, DrivingModeReportHelper.LauncherUser.FLOAT_WIN));
    }

    @Override
    public void onInit() {
        if (view != null) {
            // A saved location or resolution that is missing reaches the view as null, and a null
            // view skips placement entirely.
            view.setInitialLocation(model.getLocationPoint().orElse(null),
                    model.getScreenResolutionPoint().orElse(null));
        }
    }

    @Override
    public void onLocationAndResolutionChanged(final Point location, final Point resolution) {
        // The location and resolution are saved together, so the next onInit reads them back as a
        // matched pair.
        model.saveLocationAndResolutionPoint(location, resolution);
    }

}
