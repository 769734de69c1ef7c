/*
 * Turns event-bus updates into calls on SplitWindowMainView and its bottom dock presenter.
 * register subscribes through CommonUtil.EventRegistrar and fills the dock icons for codes 1, 2
 * and 3. After that, on the main thread, CodeBean events refresh one dock icon, and
 * DriveModeViewStatusBean events set the card, icon-app fragment, background, download page, dock
 * and upper background. The last dock visibility is kept so a fold relayout can re-apply it with
 * SplitStartHelper's recent package type; unregister ends the subscriptions.
 */
package com.huawei.draleria.mobile.split;

import com.huawei.hicar.mobile.split.dock.BottomDockContract;
import com.huawei.hicar.mobile.split.dock.BottomDockPresenter;

import drivemode.CodeBean;
import drivemode.DriveModeViewStatusBean;

import id.SplitStartHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.util3.DraleRiaLog;
import com.huawei.hicar.common.CommonUtil;

/**
 * 手机侧投屏页面的Presenter
 *
 */
public class SplitWindowMainPresenter implements SplitWindowMainContract.Presenter {
    private static final String TAG = "SplitWindowMainPresenter ";

    /**
     * Holds this presenter's event subscriptions between register and unregister.
     */
    private CommonUtil.EventRegistrar subscriptionHelper = new CommonUtil.EventRegistrar();

    /**
     * Created in the constructor from the view's bottom dock view when a view is given; otherwise
     * created in updateFoldAbleScreenState.
     */
    private BottomDockContract.BottomPresenter bottomPresenter;

    private SplitWindowMainView mainView;

    /**
     * Last dock visibility from a state event. It starts true, so a fold relayout before any event
     * shows the dock.
     */
    private boolean isDockShown = true;

    protected SplitWindowMainPresenter(SplitWindowMainView view) {
        mainView = view;
        if (mainView != null) {
            bottomPresenter = new BottomDockPresenter(mainView.getBottomDockView());
        }
    }

    private void updateDockIcons() {
        if (bottomPresenter != null) {
            bottomPresenter.updateDockAppIcon(1);
            bottomPresenter.updateDockAppIcon(2);
            bottomPresenter.updateDockAppIcon(3);
        }
    }

    /**
     * 0 hides the download page, and any other value is passed on as the code. Example: state 2
     * shows the page with code 2.
     */
    private void updateDownloadFragment(int downloadPageState) {
        if (downloadPageState == 0) {
            mainView.hideAppDownloadFragment();
        } else {
            mainView.showAppDownloadFragment(downloadPageState);
        }
    }

    private void updateBackgroundView() {
        if (mainView != null) {
            mainView.updateBackground();
        }
    }

    private void updateCardView(boolean state) {
        if (state) {
            mainView.showCardView();
        } else {
            mainView.hideCardView();
        }
    }

    private void updateIconAppFragment(boolean state) {
        if (state) {
            mainView.showIconAppFragment();
        } else {
            mainView.hideIconAppFragment();
        }
    }

    private void updateUpBackground(boolean state) {
        if (mainView != null) {
            mainView.updateUpBackground(state);
        }
    }

    /**
     * Subscribes first, then fills the dock icons immediately.
     */
    public void register() {
        if (subscriptionHelper != null) {
            subscriptionHelper.register(this);
        }
        updateDockIcons();
    }

    public void unregister() {
        if (subscriptionHelper != null) {
            subscriptionHelper.unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDockAppIconInfo(CodeBean updateInfo) {
        if (updateInfo == null) {
            return;
        }
        if (bottomPresenter != null) {
            bottomPresenter.updateDockAppIcon(updateInfo.getCode());
        }
    }

    /**
     * Events are dropped unless both the view and the bottom presenter exist. The dock visibility
     * is stored before it is applied, so updateFoldAbleScreenState can replay it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleStateInfo(DriveModeViewStatusBean bean) {
        if (bean == null) {
            DraleRiaLog.warn(TAG, "handleStateInfo bean is null!");
            return;
        }
        DraleRiaLog.info(TAG, "handleStateInfo getDownloadPageState:" + bean);
        if (mainView == null) {
            DraleRiaLog.warn(TAG, "handleStateInfo mSplitWindowMainView is null!");
            return;
        }
        if (bottomPresenter == null) {
            DraleRiaLog.warn(TAG, "handleStateInfo mBottomPresenter is null!");
            return;
        }
        updateCardView(bean.isCardShow());
        updateIconAppFragment(bean.isIconAppShow());
        updateBackgroundView();
        updateDownloadFragment(bean.getDownloadPageState());
        isDockShown = bean.isMainIconHome();
        updateDock(isDockShown);
        updateUpBackground(bean.isUpBackgroundShow());
    }

    @Override
    public boolean isViewInSplitWindow() {
        if (mainView == null) {
            return false;
        }
        return mainView.isViewInSplitWindow();
    }

    @Override
    public void updateDockAppIcon(int code) {
        if (bottomPresenter != null) {
            bottomPresenter.updateDockAppIcon(code);
        }
    }

    @Override
    public void updateFoldAbleScreenState() {
        if (mainView == null) {
            return;
        }
        mainView.updateFrameLayoutParams();
        mainView.updateBottomDockView();
        if (bottomPresenter != null) {
            bottomPresenter.changeView(mainView.getBottomDockView());
        } else {
            bottomPresenter = new BottomDockPresenter(mainView.getBottomDockView());
        }
        updateDockIcons();
        updateDock(isDockShown);
    }

    /**
     * Expects bottomPresenter to be set; both callers have checked or created it first.
     */
    private void updateDock(boolean state) {
        int recentPackageType = SplitStartHelper.getInstance().getRecentPackageType();
        bottomPresenter.updateDock(state, recentPackageType);
    }
}
