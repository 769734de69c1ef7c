/*
 * Presents the bottom dock. updateDock sets the home icon, refreshes one app slot's icon from
 * SplitStartHelper and then rebinds the click listeners. States 1, 2 and 3 select the navigation,
 * media and common slots, and the same keys label the package map handed to the view. Listeners
 * are rebound only when the drive mode object changes or after changeView installs a new view.
 */
package com.huawei.hicar.mobile.split.dock;

import android.graphics.drawable.Drawable;

import com.huawei.draleria.mobile.split.constant.DriveConstant;
import com.huawei.draleria.mobile.split.drivestate.IDriveMode;

import id.SplitStartHelper;

import drivemode2.DriveModeContext;

import app.util3.DraleRiaLog;

import java.util.HashMap;
import java.util.Optional;

/**
 * The display dock of bottom dock manager
 */
public class BottomDockPresenter implements BottomDockContract.BottomPresenter {
    private BottomDockContract.BottomView view;

    /**
     * Set by changeView so that a newly attached view gets listeners even when the drive mode has
     * not changed.
     */
    private boolean needsIconRefresh = false;
    private SplitStartHelper dockRepository = SplitStartHelper.getInstance();

    /**
     * The drive mode whose listeners were last bound; it starts null, so the first updateDock
     * always binds.
     */
    private IDriveMode driveMode;

    public BottomDockPresenter(BottomDockView bottomDockView) {
        this.view = bottomDockView;
    }

    @Override
    public void updateDock(boolean isHomeDock, int state) {
        DraleRiaLog.info("BottomDockPresenter ", "isHome:" + isHomeDock);
        DraleRiaLog.info("BottomDockPresenter ", "type:" + state);
        // refresh main icon
        view.updateMainIcon(isHomeDock);
        // Icons are refreshed before the listeners, and only for the slot named by state.
        updateDockAppIcon(state);
        updateClickListeners();
    }

    @Override
    public void updateDockAppIcon(int state) {
        // Any other state, such as 0, leaves all icons as they are.
        switch (state) {
            case 2:
                updateMusicIcon();
                break;
            case 1:
                updateNavIcon();
                break;
            case 3:
                updateCustomIcon();
                break;
            default:
                break;
        }
    }

    private void updateNavIcon() {
        Optional<Drawable> mapIcon = dockRepository.getMapIcon();
        view.setDockAppIcon(1, mapIcon);
    }

    private void updateMusicIcon() {
        Optional<Drawable> mediaIcon = dockRepository.getMediaIcon();
        view.setDockAppIcon(2, mediaIcon);
    }

    private void updateCustomIcon() {
        Optional<Drawable> commonIcon = dockRepository.getCommonIcon();
        view.setDockAppIcon(3, commonIcon);
    }

    @Override
    public void changeView(BottomDockView bottomDockView) {
        this.view = bottomDockView;
        this.needsIconRefresh = true;
    }

    private void updateClickListeners() {
        DriveConstant.DriveState driveState = DriveModeContext.getInstance().getDriveState();
        // The card flag is true only for CARD_SPLIT_STATE and DOWNLOAD_CARD_STATE; the view uses
        // it to pick the home click report type.
        boolean isCard = driveState == DriveConstant.DriveState.CARD_SPLIT_STATE
                || driveState == DriveConstant.DriveState.DOWNLOAD_CARD_STATE;
        // Keys 1, 2 and 3 match the getNavPackage, getMusicPackage and getCommonPackage lookups in
        // BottomDockView.
        HashMap<Integer, String> packageNameMap = new HashMap<>(3);
        packageNameMap.put(1, dockRepository.getMapPackage());
        packageNameMap.put(2, dockRepository.getMediaPackage());
        packageNameMap.put(3, dockRepository.getCommonPackage());
        // 获取当前的drive mode
        IDriveMode driveModeNew = DriveModeContext.getInstance().getDriveMode();

        // 检查是否有变化
        if (driveMode != driveModeNew || needsIconRefresh) {
            // 更新view的监听器
            view.setIconClickListener(driveModeNew, packageNameMap, isCard);

            // 更新缓存
            driveMode = driveModeNew;
            needsIconRefresh = false;
        }
    }
}
